/*
 * Plain record, without Jackson annotations, of a baby's id and nickname, when its messages were
 * last fetched, and a new-message flag.
 */
package com.velneren.databeans;

public class BabyMessLastGetTime implements DataBean {

	private String babyId;
	private String nickName;
	/**
	 * Boxed, so it stays null until set, unlike hasNewMessage, which defaults to 0.
	 */
	private Long  lastMessGetTime;
	private int hasNewMessage;

	public int getHasNewMessage() {
		return hasNewMessage;
	}
	public void setHasNewMessage(int hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getBabyId() {
		return babyId;
	}
	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}
	public Long getLastMessGetTime() {
		return lastMessGetTime;
	}
	public void setLastMessGetTime(Long lastMessGetTime) {
		this.lastMessGetTime = lastMessGetTime;
	}
	public BabyMessLastGetTime() {
		super();
	}

	/**
	 * Argument order follows the field order; the no-argument constructor leaves every field at
	 * its default.
	 */
	public BabyMessLastGetTime(String babyId,String nickName, Long lastMessGetTime,
			int hasNewMessage) {
		this.babyId = babyId;
		this.nickName = nickName;
		this.lastMessGetTime = lastMessGetTime;
		this.hasNewMessage = hasNewMessage;
	}
	@Override
	public String toString() {
		return "BabyMessLastGetTime [babyId=" + babyId + ", nickName="
				+ nickName + ", lastMessGetTime=" + lastMessGetTime
				+ ", hasNewMessage=" + hasNewMessage + "]";
	}
	
	
}
