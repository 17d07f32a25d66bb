/*
 * Holds one family member as Jackson maps it from server JSON, with keys such as relateName,
 * isAdmin, userId, phone and deviceId renamed onto the Java fields and unknown keys skipped.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *
 * 家庭成员持久化对象
 *
 * @ignoreUnknown 忽略返回对象中存在但所需转换对象中没有的属性,
 * 当然, 如果没有指定也可以在{@link com.fasterxml.jackson.databind.ObjectMapper}中进行配置.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyMemberDataBean implements DataBean {

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @JsonProperty("relateName")
	private String familyMbRelation; //家庭成员关系
    @JsonProperty("isAdmin")
	private int familyAdmin;//  是否管理员
    /**
     * userId lands in a boxed Long, which stays null when the key is missing.
     */
    @JsonProperty("userId")
	private Long familyUserID;// 家庭员成员编号
    @JsonProperty("phone")
	private String familyMbPhone;//家庭成员电话号码
    /**
     * The JSON key "deviceId" fills babyId, stored as a boxed Long that stays null when absent.
     */
    @JsonProperty("deviceId")
	private Long babyId;// 当前孩子编号
	private int state;//家庭成员状态

	public String getFamilyMbRelation() {
		return familyMbRelation;
	}
	public void setFamilyMbRelation(String familyMbRelation) {
		this.familyMbRelation = familyMbRelation;
	}
	public int getFamilyAdmin() {
		return familyAdmin;
	}
	public void setFamilyAdmin(int familyAdmin) {
		this.familyAdmin = familyAdmin;
	}
	public Long getFamilyUserID() {
		return familyUserID;
	}
	public void setFamilyUserID(Long familyUserID) {
		this.familyUserID = familyUserID;
	}
	public String getFamilyMbPhone() {
		return familyMbPhone;
	}
	public void setFamilyMbPhone(String familyMbPhone) {
		this.familyMbPhone = familyMbPhone;
	}
	public Long getBabyId() {
		return babyId;
	}
	public void setBabyId(Long babyId) {
		this.babyId = babyId;
	}



}
