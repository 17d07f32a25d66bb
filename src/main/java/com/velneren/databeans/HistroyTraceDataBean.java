/*
 * Maps one track point between server JSON and Java fields. @JsonProperty renames the JSON keys
 * positionTime, lat, lng and deviceId onto fields with different names, so code and JSON refer to
 * the same value by different names. Unknown keys are ignored, so extra server fields do not break
 * parsing. The class also implements DataBean.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 历史轨迹点
 * 服务器 locations 列表中的元素, 也是消息中的 location 对象.
 * 字段名对应 HistroyTrace 表的列名, JSON 名由 @JsonProperty 指定.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistroyTraceDataBean implements DataBean {

	/**
	 * Seconds, not milliseconds: multiply by 1000 before passing the value to java.util.Date or
	 * other millisecond-based time APIs.
	 */
	@JsonProperty("positionTime")
	private long histroyTraceTime;//定位时间, 单位秒
	@JsonProperty("lat")
	private double latitude;//纬度
	@JsonProperty("lng")
	private double longitude;//经度
	@JsonProperty("location")
	private String location;//地址
	/**
	 * Held as int, while BabyContactDataBeans keeps deviceId as long and MessageNetDataBean keeps
	 * it as String, so comparing ids across these beans needs a conversion.
	 */
	@JsonProperty("deviceId")
	private int babyId;//所属宝贝设备ID
	@JsonProperty("positionType")
	private String positionType;//定位方式
	@JsonProperty("accuracy")
	private String accuracy;//精度
	/**
	 * Reads 0 when the JSON has no stepCount, because an unset primitive field keeps its default
	 * value.
	 */
	@JsonProperty("stepCount")
	private int stepCount;//当天步数

	/**
	 * The only constructor, and it takes no arguments, which lets Jackson create an instance
	 * before filling it.
	 */
	public HistroyTraceDataBean() {
	}

	public long getHistroyTraceTime() {
		return histroyTraceTime;
	}

	public void setHistroyTraceTime(long histroyTraceTime) {
		this.histroyTraceTime = histroyTraceTime;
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

	public void setLocation(String location) {
		this.location = location;
	}

	public int getBabyId() {
		return babyId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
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
		return "HistroyTraceDataBean [histroyTraceTime=" + histroyTraceTime
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", location=" + location + ", babyId=" + babyId
				+ ", positionType=" + positionType + ", accuracy=" + accuracy
				+ ", stepCount=" + stepCount + "]";
	}
}
