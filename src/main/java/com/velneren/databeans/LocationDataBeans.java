/*
 * Carries one location message as a read-only value. All eight fields are set once in the
 * constructor and are exposed only through getters, since there are no setters. Because the class
 * is Serializable, the whole object can go into an Intent extra. The fixed serialVersionUID keeps
 * an instance readable as long as the field layout stays compatible.
 */
package com.velneren.databeans;

import java.io.Serializable;

/**
 * 传给位置详情地图页面的位置消息 (经 Intent 以 Serializable 传递)
 */
public class LocationDataBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String flag;//来源标志: "PUSH" 推送, "MESSAGECENTRE" 消息中心
	/**
	 * A String here, unlike the numeric device ids in the Jackson beans, so callers convert when
	 * moving an id between the two.
	 */
	private String babyId;//宝贝设备ID
	private double latitude;//纬度
	private double longitude;//经度
	private String messTitle;//消息标题
	private String messContent;//消息内容
	private String addr;//地址
	private long time;//时间, 单位秒

	/**
	 * Nothing is validated: null strings and out-of-range coordinates are kept as given. The time
	 * argument is expected in seconds.
	 */
	public LocationDataBeans(String flag, String babyId, double latitude,
			double longitude, String messTitle, String messContent,
			String addr, long time) {
		this.flag = flag;
		this.babyId = babyId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.messTitle = messTitle;
		this.messContent = messContent;
		this.addr = addr;
		this.time = time;
	}

	public String getFlag() {
		return flag;
	}

	public String getBabyId() {
		return babyId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMessTitle() {
		return messTitle;
	}

	public String getMessContent() {
		return messContent;
	}

	public String getAddr() {
		return addr;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "LocationDataBeans [flag=" + flag + ", babyId=" + babyId
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", messTitle=" + messTitle + ", messContent=" + messContent
				+ ", addr=" + addr + ", time=" + time + "]";
	}
}
