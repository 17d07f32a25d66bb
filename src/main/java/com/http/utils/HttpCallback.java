/*
 * Contract for request outcomes: dismiss dialog, failure code, result map, transport error.
 */
package com.http.utils;

import com.android.volley.VolleyError;

import java.util.Map;

public interface HttpCallback {

    void dismissDialog();

    void failure(int errorStatus);

    void success(Map<String, Object> map);

    void error(VolleyError volleyError);

}
