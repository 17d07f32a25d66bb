/*
 * Holds one recorded position sample for a device: its coordinates, a location text, a timestamp,
 * the device id, a position type, an accuracy string and a step count. Each field is exposed
 * through a plain getter and setter, and toString prints all of them.
 */
package com.db.dao;

public class HistroyTraceDataBean {
	
	private double lat;
	private double lng;
	private String location;
	/**
	 * Stored as a long, but nothing here fixes its unit or epoch.
	 */
	private long positionTime;
	private int deviceId;
	private String positionType;
	/**
	 * Kept as text rather than a number, so any caller that needs a numeric accuracy must parse
	 * it.
	 */
	private String accuracy;
	private int stepCount;

	public HistroyTraceDataBean() {
	}
	/**
	 * Copies each argument straight into its field with no checks, so null strings and
	 * out-of-range coordinates are stored as given.
	 */
	public HistroyTraceDataBean(double lat, double lng, String location,
			long positionTime, int deviceId, String positionType,
			String accuracy,int stepCount) {
		this.lat = lat;
		this.lng = lng;
		this.location = location;
		this.positionTime = positionTime;
		this.deviceId = deviceId;
		this.positionType = positionType;
		this.accuracy = accuracy;
		this.stepCount = stepCount;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public long getPositionTime() {
		return positionTime;
	}
	public void setPositionTime(long positionTime) {
		this.positionTime = positionTime;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public String getPositionType() {
		return positionType;
	}
	public void setPositionType(String positionType) {
		this.positionType = positionType;
	}
	public String getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public int getStepCount() {
		return stepCount;
	}
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
	@Override
	public String toString() {
		return "HistroyTraceDataBean [lat=" + lat + ", lng=" + lng
				+ ", location=" + location + ", positionTime=" + positionTime
				+ ", deviceId=" + deviceId + ", positionType=" + positionType
				+ ", accuracy=" + accuracy + ", stepCount=" + stepCount + "]";
	}
}
