/*
 * Data holder for a product class offered when adding a device: its name plus the network
 * configuration methods available for it. Each method entry pairs the product's info with a list
 * of link entries.
 */
package com.veltaren.phone.bean;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceBean {
    private String productClassName;
    private List<DeviceConfigNetworkBean> distributionNetworkMethods;

    public String getProductClassName() {
        return productClassName;
    }

    public void setProductClassName(String productClassName) {
        this.productClassName = productClassName;
    }

    public List<DeviceConfigNetworkBean> getDistributionNetworkMethods() {
        return distributionNetworkMethods;
    }

    public void setDistributionNetworkMethods(List<DeviceConfigNetworkBean> distributionNetworkMethodsDTO) {
        this.distributionNetworkMethods = distributionNetworkMethodsDTO;
    }

    /**
     * One configuration method. The links list is typed as ArrayList, so setLinks rejects other
     * List implementations at compile time.
     */
    public static class DeviceConfigNetworkBean {
        private AddDeviceInfoBean productInfo;
        private ArrayList<AddDeviceMethodBean> links;

        public AddDeviceInfoBean getProductInfo() {
            return productInfo;
        }

        public void setProductInfo(AddDeviceInfoBean productInfo) {
            this.productInfo = productInfo;
        }

        public ArrayList<AddDeviceMethodBean> getLinks() {
            return links;
        }

        public void setLinks(ArrayList<AddDeviceMethodBean> links) {
            this.links = links;
        }
    }
}
