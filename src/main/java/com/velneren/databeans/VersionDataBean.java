/*
 * Holds the newest app version reported by the server: a versionCode to compare with the installed
 * one, whether the update is mandatory, and the download URL. Fields are bound by @JsonProperty,
 * and unknown keys are ignored.
 */
package com.velneren.databeans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务器最新版本信息 (VERSION_LAST 返回的 version 对象)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionDataBean {

	@JsonProperty("versionCode")
	private int versionCode;//版本号
	/**
	 * Defaults to false when the key is absent, so a missing flag is read as an optional update.
	 */
	@JsonProperty("forceUpdate")
	private boolean forceUpdate;//是否强制升级
	@JsonProperty("downloadUrl")
	private String downloadUrl;//apk下载地址

	public VersionDataBean() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String toString() {
		return "VersionDataBean [versionCode=" + versionCode
				+ ", forceUpdate=" + forceUpdate + ", downloadUrl="
				+ downloadUrl + "]";
	}
}
