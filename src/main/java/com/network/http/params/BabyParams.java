/*
 * Request body for one child profile, serialized by Jackson: each field is written under the JSON
 * key in its annotation rather than its Java name, so renaming a field leaves the wire format
 * unchanged but editing an annotation changes it. The getters and setters only read and write the
 * fields; no value is checked or converted.
 */
package com.network.http.params;

import com.velneren.databeans.DataBean;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BabyParams implements DataBean {
	@JsonProperty("id")
	private String bindWatchBabyId;
	@JsonProperty("nickName")
	private String babyLikeName;
	@JsonProperty("birthday")
	private String babyBirthdy;
	@JsonProperty("sex")
	private int babySex;
	@JsonProperty("bodyHeight")
	private float babyHigh;
	@JsonProperty("bodyWeight")
	private float babyWeith;
	@JsonProperty("grade")
	private int babyClassType;
	@JsonProperty("address")
	private String babyAddress;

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

}
