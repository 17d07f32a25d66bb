/*
 * Bean for the server's reply envelope: a success flag, a numeric code and a data map, with
 * setters so a JSON mapper can fill it.
 */
package com.network.http.result;

import java.util.Map;

/**
 * 服务器返回结果：{"ok":true,"code":0,"data":{...}}
 */
public class Result {
	private boolean ok;
	private int code;
	private Map<String, Object> data;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
