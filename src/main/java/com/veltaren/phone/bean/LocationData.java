package com.veltaren.phone.bean;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so changing the fields can break reading data
 * that was serialized earlier.
 */
public class LocationData  implements Serializable {
	public String province;//省
	public String provinceId;
	public String city;//市
	public String cityId;
	public String district;//区
	public String districtId;//区id
	public String location;//		location	String	地址信息
	public String locationCN; //		locationCN	String	由location转化的中文地址
	public int scopeLong;//		scopeLong	int	查询范围
	public double latitude;//		latitude	double	纬度
	public double longitude;
}
