/*
 * Callback contract for request results: success map, failure code, dialog dismissal.
 */
package com.network.http;

import java.util.Map;

/**
 * api result callback interface
 *
 */
public interface HttpCallback {
	public void success(final Map<String, Object> results);

	public void failure(int code);
	
	public void dismissDialog();
}
