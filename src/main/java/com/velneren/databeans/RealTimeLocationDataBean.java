/*
 * Carries the watch's latest position parsed from server JSON: coordinates, fix time, battery
 * level, accuracy, positioning method and address. The JSON keys lat and lng are mapped onto
 * latitude and longitude. Other fields keep their key names, and unknown keys are ignored.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 宝贝实时位置
 * LOCATION_INDEX / CURRENT_INDEX 返回的 location 对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RealTimeLocationDataBean {

	/**
	 * A missing lat or lng leaves 0.0, which is itself a valid coordinate, so a zero value alone
	 * cannot show that the key was absent.
	 */
	@JsonProperty("lat")
	private double latitude;//纬度
	@JsonProperty("lng")
	private double longitude;//经度
	/**
	 * Seconds, so multiply by 1000 for millisecond time APIs.
	 */
	@JsonProperty("positionTime")
	private long positionTime;//定位时间, 单位秒
	/**
	 * An int percentage that reads 0 when the key is absent, the same as an empty battery.
	 */
	@JsonProperty("power")
	private int power;//电量百分比
	@JsonProperty("accuracy")
	private String accuracy;//精度
	@JsonProperty("positionType")
	private String positionType;//定位方式
	/**
	 * The JSON key here is address, while HistroyTraceDataBean reads the same kind of text from
	 * location.
	 */
	@JsonProperty("address")
	private String address;//服务器解析的地址

	public RealTimeLocationDataBean() {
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

	public long getPositionTime() {
		return positionTime;
	}

	public void setPositionTime(long positionTime) {
		this.positionTime = positionTime;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String positionType) {
		this.positionType = positionType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "RealTimeLocationDataBean [latitude=" + latitude
				+ ", longitude=" + longitude + ", positionTime=" + positionTime
				+ ", power=" + power + ", accuracy=" + accuracy
				+ ", positionType=" + positionType + ", address=" + address
				+ "]";
	}
}
