/*
 * Holds one watch contact that Jackson reads from JSON and writes back to JSON. Each field is
 * bound to the JSON key of the same name through @JsonProperty, and unknown keys are skipped
 * instead of failing the parse. Jackson uses the no-argument constructor plus the fields or
 * setters. The five-argument constructor builds a contact directly in code.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 手表联系人
 * GET_CONTACT 返回的 contacts 元素, 也作为 ADD_CONTACT 的 contact 参数上传.
 * 新建联系人时 id 和 deviceId 为 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyContactDataBeans {

	@JsonProperty("id")
	private long id;//联系人ID
	@JsonProperty("deviceId")
	private long deviceId;//所属手表ID
	@JsonProperty("phone")
	private String phone;//电话号码
	@JsonProperty("nickName")
	private String nickName;//称呼
	@JsonProperty("areaCode")
	private String areaCode;//区号

	/**
	 * Jackson 需要无参构造
	 */
	public BabyContactDataBeans() {
	}

	/**
	 * Parameters follow field order and nothing is checked, so null strings and zero ids are
	 * stored exactly as passed.
	 */
	public BabyContactDataBeans(long id, long deviceId, String phone,
			String nickName, String areaCode) {
		this.id = id;
		this.deviceId = deviceId;
		this.phone = phone;
		this.nickName = nickName;
		this.areaCode = areaCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	@Override
	public String toString() {
		// Null strings print as the text null, so this output suits logging and not display.
		return "BabyContactDataBeans [id=" + id + ", deviceId=" + deviceId
				+ ", phone=" + phone + ", nickName=" + nickName
				+ ", areaCode=" + areaCode + "]";
	}
}
