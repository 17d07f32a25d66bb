/*
 * Carries one text message bound for a baby's device: the target device id, a send time as a
 * millisecond timestamp, and title, type and content strings. It is a plain mutable holder for the
 * DataBean contract. Values arrive through the five-argument constructor or the setters, and none
 * of them are checked. toString prints each field for logging.
 */
package com.velneren.databeans;

/**
 * 用户发送给宝贝的短信
 */
public class SMSToBabyDatabean implements DataBean {

	private String babyId;//宝贝ID	5
	private long sendTime;// 发送毫秒时间戳 35264554834
	private String smsTitle;// 标题 路上小心 
	private String smsType;// 类型	提醒
	private String smsContent;// 内容	麻麻很爱你！
	
	/**
	 * With this constructor sendTime starts at 0 rather than null, since it is a primitive long,
	 * and the four strings start as null.
	 */
	public SMSToBabyDatabean() {
		
	}
	public SMSToBabyDatabean(String babyId, long sendTime, String smsTitle,
			String smsType, String smsContent) {
		this.babyId = babyId;
		this.sendTime = sendTime;
		this.smsTitle = smsTitle;
		this.smsType = smsType;
		this.smsContent = smsContent;
	}
	public String getBabyId() {
		return babyId;
	}
	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public String getSmsTitle() {
		return smsTitle;
	}
	public void setSmsTitle(String smsTitle) {
		this.smsTitle = smsTitle;
	}
	public String getSmsType() {
		return smsType;
	}
	public void setSmsType(String smsType) {
		this.smsType = smsType;
	}
	public String getSmsContent() {
		return smsContent;
	}
	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}
	@Override
	public String toString() {
		return "SMSToBabyDatabean [babyId=" + babyId + ", sendTime=" + sendTime
				+ ", smsTitle=" + smsTitle + ", smsType=" + smsType
				+ ", smsContent=" + smsContent + "]";
	}
	
	
}
