/*
 * Holds one child and watch binding record as Jackson maps it from server JSON. Most fields carry
 * @JsonProperty, so the JSON names (realNo, id, nickName, bodyHeight and so on) differ from the
 * Java names. Version and the flower, reward and phone fields bind under their own names through
 * their getters and setters. Unknown JSON keys are skipped because of ignoreUnknown, and
 * headImgLocalPath is app-only data that never passes through JSON. Jackson builds instances
 * through the no-argument constructor and setters; the eleven-argument constructor is for code
 * that fills a record by hand.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * Baby持久化对象
 * @ignoreUnknown 忽略返回对象中存在但所需转换对象中没有的属性, 
 * 当然, 如果没有指定也可以在{@link com.fasterxml.jackson.databind.ObjectMapper}中进行配置. 
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyDataBean implements DataBean {
	/**
	 * This accessor pair belongs to the ignored property, so Jackson neither reads nor writes it;
	 * only app code sets the local path.
	 */
	public String getHeadImgLocalPath() {
		return headImgLocalPath;
	}
	public void setHeadImgLocalPath(String headImgLocalPath) {
		this.headImgLocalPath = headImgLocalPath;
	}
	/**
	 * The watch number arrives under the JSON key "realNo".
	 */
	@JsonProperty("realNo")
	private String bindWatchNo;//1 绑定家庭ID
	/**
	 * The JSON "id" lands here, not in a field named id.
	 */
	@JsonProperty("id")
	private String bindWatchBabyId;//2 绑定家庭成员ID
	@JsonProperty("bindTime")
	private String bindTime;//3 绑定时间
	@JsonProperty("headImage")
	private String headImage;//4 头像
	private String version;//5 版本号
	
	@JsonProperty("nickName")
	private String babyLikeName;//7 昵称
	@JsonProperty("birthday")
	private String babyBirthdy;//8 生日
	/**
	 * Sex and grade are plain ints, so when absent from JSON they stay 0, which callers cannot
	 * tell apart from a sent 0.
	 */
	@JsonProperty("sex")
	private int babySex;//9 性别
	/**
	 * Height and weight bind from bodyHeight and bodyWeight as floats.
	 */
	@JsonProperty("bodyHeight")
	private float babyHigh;//10 身高
	@JsonProperty("bodyWeight")
	private float babyWeith;//10 体重
	@JsonProperty("grade")
	private int babyClassType;//11 班级
	@JsonProperty("address")
	private String babyAddress;//12 住址
	/**
	 * Boxed Long, so a missing userId stays null rather than 0.
	 */
	@JsonProperty("userId")
	private Long babyAdminUserId;//13 管理员ID
	@JsonIgnore
	private String headImgLocalPath;//本地头像缓存地址
	private int flowerIndex;//14 默认红花的 编号
	private int flowerCount;//15 当前第几朵红花，或总共获得多少栋红花 
	private String rewards;//16 第二排 七朵红花具体奖励情况
	private String fullPhone;//17 完整电话号码
	
	
	public BabyDataBean() {
		
	}
	
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	/**
	 * Leaves bindTime, headImage, headImgLocalPath, the flower and reward fields and fullPhone at
	 * their defaults (null or 0); version is the last argument though it is stored third.
	 */
	public BabyDataBean(String bindWatchNo, String bindWatchBabyId,
			String babyLikeName, String babyBirthdy, int babySex,
			float babyHigh, float babyWeith, int babyClassType,
			String babyAddress, Long babyAdminUserId, String version) {
		super();
		this.bindWatchNo = bindWatchNo;
		this.bindWatchBabyId = bindWatchBabyId;
		this.version = version;
		this.babyLikeName = babyLikeName;
		this.babyBirthdy = babyBirthdy;
		this.babySex = babySex;
		this.babyHigh = babyHigh;
		this.babyWeith = babyWeith;
		this.babyClassType = babyClassType;
		this.babyAddress = babyAddress;
		this.babyAdminUserId = babyAdminUserId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getBindWatchNo() {
		return bindWatchNo;
	}
	public void setBindWatchNo(String bindWatchNo) {
		this.bindWatchNo = bindWatchNo;
	}
	public String getBindWatchBabyId() {
		return bindWatchBabyId;
	}
	public void setBindWatchBabyId(String bindWatchBabyId) {
		this.bindWatchBabyId = bindWatchBabyId;
	}
	public String getBabyLikeName() {
		return babyLikeName;
	}
	public void setBabyLikeName(String babyLikeName) {
		this.babyLikeName = babyLikeName;
	}
	public String getBabyBirthdy() {
		return babyBirthdy;
	}
	public void setBabyBirthdy(String babyBirthdy) {
		this.babyBirthdy = babyBirthdy;
	}
	public int getBabySex() {
		return babySex;
	}
	public void setBabySex(int babySex) {
		this.babySex = babySex;
	}
	public float getBabyHigh() {
		return babyHigh;
	}
	public void setBabyHigh(float babyHigh) {
		this.babyHigh = babyHigh;
	}
	public float getBabyWeith() {
		return babyWeith;
	}
	public void setBabyWeith(float babyWeith) {
		this.babyWeith = babyWeith;
	}
	public int getBabyClassType() {
		return babyClassType;
	}
	public void setBabyClassType(int babyClassType) {
		this.babyClassType = babyClassType;
	}
	public String getBabyAddress() {
		return babyAddress;
	}
	public void setBabyAddress(String babyAddress) {
		this.babyAddress = babyAddress;
	}
	public Long getBabyAdminUserId() {
		return babyAdminUserId;
	}
	public void setBabyAdminUserId(Long babyAdminUserId) {
		this.babyAdminUserId = babyAdminUserId;
	}

	public String getBindTime() {
		return bindTime;
	}
	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}
	public String getFullPhone() {
		return fullPhone;
	}
	public void setFullPhone(String fullPhone) {
		this.fullPhone = fullPhone;
	}
	public int getFlowerIndex() {
		return flowerIndex;
	}
	public void setFlowerIndex(int flowerIndex) {
		this.flowerIndex = flowerIndex;
	}
	public int getFlowerCount() {
		return flowerCount;
	}
	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}
	public String getRewards() {
		return rewards;
	}
	public void setRewards(String rewards) {
		this.rewards = rewards;
	}
	
	/**
	 * Lists every field, including the local image path and the full phone number.
	 */
	@Override
	public String toString() {
		return "BabyDataBean [bindWatchNo=" + bindWatchNo
				+ ", bindWatchBabyId=" + bindWatchBabyId + ", bindTime="
				+ bindTime + ", headImage=" + headImage + ", version="
				+ version + ", babyLikeName=" + babyLikeName + ", babyBirthdy="
				+ babyBirthdy + ", babySex=" + babySex + ", babyHigh="
				+ babyHigh + ", babyWeith=" + babyWeith + ", babyClassType="
				+ babyClassType + ", babyAddress=" + babyAddress
				+ ", babyAdminUserId=" + babyAdminUserId
				+ ", headImgLocalPath=" + headImgLocalPath + ", flowerIndex="
				+ flowerIndex + ", flowerCount=" + flowerCount + ", rewards="
				+ rewards + ", fullPhone="+fullPhone+"]";
	}
	
	
}
