/*
 * Generic envelope for a push message: a namespace string and a body holding a home id, the push
 * date as text and a payload typed by T, such as PushDeviceBean or PushControllerBean.
 */
package com.veltaren.phone.bean;

public class PushInfoBean<T> {
    private String namespace;
    private BodyDTO<T> body;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public BodyDTO<T> getBody() {
        return body;
    }

    public void setBody(BodyDTO<T> body) {
        this.body = body;
    }

    /**
     * T is erased at runtime, so any code that fills data from text must be given the full
     * parameterized type.
     */
    public static class BodyDTO<T> {
        private String homeId;
        private String pushDate;
        private T data;

        public String getHomeId() {
            return homeId;
        }

        public void setHomeId(String homeId) {
            this.homeId = homeId;
        }

        public String getPushDate() {
            return pushDate;
        }

        public void setPushDate(String pushDate) {
            this.pushDate = pushDate;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

}
