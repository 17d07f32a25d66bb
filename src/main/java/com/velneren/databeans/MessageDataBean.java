/*
 * Holds one pushed message: its type and detail come from the JSON keys locKey and locArgs.
 * setHistroyTraceDataBean spreads a position into flat latitude, longitude, address, time, baby
 * id, position type and accuracy fields. Unknown JSON keys are skipped, and readFlag is excluded
 * from JSON and only set by app code.
 */
package com.velneren.databeans;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDataBean implements DataBean {

	@JsonProperty("location")

	private HistroyTraceDataBean histroyTraceDataBean;

	public HistroyTraceDataBean getHistroyTraceDataBeanNoNeesUSE() {
		return histroyTraceDataBean;
	}

	/**
	 * Values are read from the trace once here; later setters on this bean change only the flat
	 * copies.
	 */
	public void setHistroyTraceDataBean(HistroyTraceDataBean histroyTraceDB) {
		if (histroyTraceDB != null) {
			this.histroyTraceDataBean = histroyTraceDB;
			this.latitude = histroyTraceDataBean.getLatitude();
			this.longitude = histroyTraceDataBean.getLongitude();
			this.location = histroyTraceDataBean.getLocation();
			this.positionTime = histroyTraceDataBean.getHistroyTraceTime();
			this.babyId = histroyTraceDB.getBabyId();
			this.positionType = histroyTraceDB.getPositionType();
			this.accuracy = histroyTraceDB.getAccuracy();
		} else {

			this.latitude = 0;
			this.longitude = 0;
			this.location = "unknow address";
			this.positionTime = 0;
			positionType = "mix";
			accuracy = "0";
		}
	}

	@JsonProperty("locKey")
	private String messageType;

	@JsonProperty("locArgs")
	private String messageDetail;

	/**
	 * Filled by setHistroyTraceDataBean or set directly; it holds 0 both for an unknown position
	 * and when never set.
	 */
	private double latitude;

	private double longitude;

	@JsonIgnore
	private String location;

	private long positionTime;

	private int babyId;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageDetail() {
		return messageDetail;
	}

	public void setMessageDetail(String messageDetail) {
		this.messageDetail = messageDetail;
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

	public String getLocation() {
		return location;
	}

	/**
	 * Also logs each value it receives at error level.
	 */
	public void setLocation(String location) {
		this.location = location;
		Log.e("@@@", "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7location" + location);

	}

	public long getPositionTime() {

		return positionTime;
	}

	public void setPositionTime(long positionTime) {
		this.positionTime = positionTime;
		Log.e("@@@", "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7PositionTime" + positionTime);
	}

	public int getBabyId() {
		return babyId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	private String positionType;
	private String accuracy;
	/**
	 * Kept out of JSON in both directions, and stays 0 until app code sets it.
	 */
	@JsonIgnore
	private int readFlag;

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

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
