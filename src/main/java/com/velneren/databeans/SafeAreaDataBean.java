/*
 * Describes one safe area (geofence) around a baby's device: a centre point, a radius in metres,
 * entry and exit alert intervals in seconds, the owning device and user, and an effective-day
 * string. Jackson maps it to and from server JSON through the field annotations, which rename most
 * properties to short keys such as lat, lng and deviceId. Java serialization is also allowed.
 * Callers build it with or without a server id, while Jackson uses the empty constructor and then
 * fills properties by name.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Keys in incoming JSON that match no property are skipped instead of failing the read, so the
 * server can add fields without breaking this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SafeAreaDataBean implements DataBean, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key "id" renames the whole property, including getSafeAreaId and setSafeAreaId, because
	 * their implicit name matches this field. It is a boxed Long, so an area not yet stored reads
	 * null rather than 0.
	 */
	@JsonProperty("id")
	private Long safeAreaId;//在服务器中才会有的ID值
	@JsonProperty("name")
	private String safeAreaName;//安全区域地址名称	
	@JsonProperty("lat")
	private double latitude;//纬度
	@JsonProperty("lng")
	private double longitude;//经度
	/**
	 * Without an annotation this travels under its own name, address, through getAddress and
	 * setAddress.
	 */
	private String address;//在服务器中才会有的详细具体的地址
	@JsonProperty("radius")
	private double safeAreaRadius; //半径，单位：米
	/**
	 * Ignored for both reading and writing JSON, so this value moves only through the
	 * constructors, the setter and Java serialization.
	 */
	@JsonIgnore
	private String safeAreaMangerName;	//安全区域联系人名称 可为空	
	@JsonProperty("remarks")
	private String safeAreaMangerRemark; //安全区域联系人联系方式 可为空	
	/**
	 * Primitive int, so a payload without intoTime leaves 0 seconds here; the same holds for
	 * leaveTime below.
	 */
	@JsonProperty("intoTime")
	private int safeAreaInTime ; //进出区域警告的时间间隔单位 秒 	
	@JsonProperty("leaveTime")
	private int safeAreaOutTime ; //离开区域警告的时间间隔单位 秒	
	@JsonProperty("deviceId")
	private String babyId;//所属那个宝贝设备	
	@JsonProperty("userId")
	private String safeAreaMangerUseId;// 对应宝贝的管理用户	
	@JsonProperty("effectiveDay")
	private String safeAreaEDate;// 安全区域具体的生效日期	


	/**
	 * Leaves safeAreaId null, for an area the server has not stored yet; otherwise it matches the
	 * next constructor argument for argument.
	 */
	public SafeAreaDataBean(String safeAreaName, double latitude, double longitude,
			String address, double safeAreaRadius, String safeAreaMangerName,
			String safeAreaMangerRemark, int safeAreaInTime, 
			int safeAreaOutTime, String babyId, String safeAreaMangerUseId,
			String safeAreaEDate) {
		this.safeAreaName = safeAreaName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.safeAreaRadius = safeAreaRadius;
		this.safeAreaMangerName = safeAreaMangerName;
		this.safeAreaMangerRemark = safeAreaMangerRemark;
		this.safeAreaInTime = safeAreaInTime;
		this.safeAreaOutTime = safeAreaOutTime;
		this.babyId = babyId;
		this.safeAreaMangerUseId = safeAreaMangerUseId;
		this.safeAreaEDate = safeAreaEDate;
	}

	public SafeAreaDataBean(Long safeAreaId, String safeAreaName,
			double latitude, double longitude, String address,
			double safeAreaRadius, String safeAreaMangerName,
			String safeAreaMangerRemark,  int safeAreaInTime,
			int safeAreaOutTime, String babyId, String safeAreaMangerUseId,
			String safeAreaEDate) {
		this.safeAreaId = safeAreaId;
		this.safeAreaName = safeAreaName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.safeAreaRadius = safeAreaRadius;
		this.safeAreaMangerName = safeAreaMangerName;
		this.safeAreaMangerRemark = safeAreaMangerRemark;
		this.safeAreaInTime = safeAreaInTime;
		this.safeAreaOutTime = safeAreaOutTime;
		this.babyId = babyId;
		this.safeAreaMangerUseId = safeAreaMangerUseId;
		this.safeAreaEDate = safeAreaEDate;
	}

	/**
	 * Jackson needs this no-argument constructor because the other two carry no creator
	 * annotation; it creates the object empty and then sets each property it finds.
	 */
	public SafeAreaDataBean() {
	}

	public Long getSafeAreaId() {
		return safeAreaId;
	}

	public void setSafeAreaId(Long safeAreaId) {
		this.safeAreaId = safeAreaId;
	}

	public String getSafeAreaName() {
		return safeAreaName;
	}

	public void setSafeAreaName(String safeAreaName) {
		this.safeAreaName = safeAreaName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getSafeAreaRadius() {
		return safeAreaRadius;
	}

	public void setSafeAreaRadius(double safeAreaRadius) {
		this.safeAreaRadius = safeAreaRadius;
	}

	public String getSafeAreaMangerName() {
		return safeAreaMangerName;
	}

	public void setSafeAreaMangerName(String safeAreaMangerName) {
		this.safeAreaMangerName = safeAreaMangerName;
	}

	public String getSafeAreaMangerRemark() {
		return safeAreaMangerRemark;
	}

	public void setSafeAreaMangerRemark(String safeAreaMangerRemark) {
		this.safeAreaMangerRemark = safeAreaMangerRemark;
	}

	public int getSafeAreaInTime() {
		return safeAreaInTime;
	}

	public void setSafeAreaInTime(int safeAreaInTime) {
		this.safeAreaInTime = safeAreaInTime;
	}

	public int getSafeAreaOutTime() {
		return safeAreaOutTime;
	}

	public void setSafeAreaOutTime(int safeAreaOutTime) {
		this.safeAreaOutTime = safeAreaOutTime;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public String getSafeAreaMangerUseId() {
		return safeAreaMangerUseId;
	}

	public void setSafeAreaMangerUseId(String safeAreaMangerUseId) {
		this.safeAreaMangerUseId = safeAreaMangerUseId;
	}

	public String getSafeAreaEDate() {
		return safeAreaEDate;
	}

	public void setSafeAreaEDate(String safeAreaEDate) {
		this.safeAreaEDate = safeAreaEDate;
	}

	/**
	 * Prints safeAreaMangerName too, although JSON never carries it.
	 */
	@Override
	public String toString() {
		return "SafeAreaDataBean [safeAreaId=" + safeAreaId
				+ ", safeAreaName=" + safeAreaName + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", address=" + address
				+ ", safeAreaRadius=" + safeAreaRadius + ", safeAreaMangerName="
				+ safeAreaMangerName + ", safeAreaMangerRemark="
				+ safeAreaMangerRemark + ", safeAreaInTime=" + safeAreaInTime
				+ ", safeAreaOutTime=" + safeAreaOutTime + ", babyId=" + babyId
				+ ", safeAreaMangerUseId=" + safeAreaMangerUseId
				+ ", safeAreaEDate=" + safeAreaEDate + "]";
	}

}
