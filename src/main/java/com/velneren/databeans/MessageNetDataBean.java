/*
 * Maps one server-side voice message from JSON into Java fields, each bound to its JSON key by
 * @JsonProperty, and skips unknown keys. Ids stay Strings. sendTime is in seconds, so copying it
 * into MessageForBabyDatabean, whose sendTime is in milliseconds, needs a factor of 1000.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务器留言 (DEVICE_MSG_LIST 返回的 messages 元素)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageNetDataBean {

	@JsonProperty("id")
	private String id;//留言ID
	@JsonProperty("deviceId")
	private String deviceId;//手表ID
	@JsonProperty("userId")
	private String userId;//用户ID
	/**
	 * Compared as a string. Values other than "1" and "2" are not rejected and pass through
	 * unchanged.
	 */
	@JsonProperty("sendType")
	private String sendType;//"1" 用户发给手表, "2" 手表发给用户
	@JsonProperty("sendTime")
	private long sendTime;//发送时间, 单位秒
	/**
	 * Corresponds to MessageForBabyDatabean.url, which also holds a relative server path rather
	 * than a full address.
	 */
	@JsonProperty("content")
	private String content;//语音文件的相对路径

	public MessageNetDataBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "MessageNetDataBean [id=" + id + ", deviceId=" + deviceId
				+ ", userId=" + userId + ", sendType=" + sendType
				+ ", sendTime=" + sendTime + ", content=" + content + "]";
	}
}
