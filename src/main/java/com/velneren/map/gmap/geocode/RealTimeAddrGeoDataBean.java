/*
 * Keeps only formatted_address from one geocoding result. The field and accessor names keep the
 * underscore of that JSON key, and the value stays null when a result has no such key.
 */
package com.velneren.map.gmap.geocode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 地理编码结果 (geocoder 返回的 results 元素), 只取完整地址, 其余字段忽略
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RealTimeAddrGeoDataBean {

	@JsonProperty("formatted_address")
	private String formatted_address;//完整地址

	public RealTimeAddrGeoDataBean() {
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	@Override
	public String toString() {
		return "RealTimeAddrGeoDataBean [formatted_address=" + formatted_address + "]";
	}
}
