/*
 * Collects request parameters into a map and renders them as a URL query string. Builder.putParam
 * adds single values, and putBaseParams adds the cached uid and token. build() stamps et with the
 * current Unix time in seconds, then merges the cached commonParams JSON. The built object exposes
 * that same live map, and upload tasks change it in place before calling toString.
 */
package com.http.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velneren.application.VelnerenWatchApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpParamsBuild {


    private final Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Removes whichever key is passed, not only a uid.
     */
    public void remove(String uid) {
        map.remove(uid);
    }

    public static class Builder {

        private Map<String, Object> map = null;

        public Builder() {
            map = new HashMap<>();
        }

        public Builder putParam(String keyWords, Object value) {
            map.put(keyWords, value);
            return this;
        }

        public Builder putBaseParams() {
            String userId = VelnerenWatchApplication.getInstance().getCacheData("uid");
            map.put("uid", userId);
            String token = VelnerenWatchApplication.getInstance().getCacheData("token");
            map.put("token", token);
            return this;

        }

        public HttpParamsBuild build() {
            // Whole seconds since the epoch as text, e.g. 1234567890123 ms becomes "1234567890".
            String et = (System.currentTimeMillis() / 1000) + "";
            map.put("et", et);
            String commonParams = VelnerenWatchApplication.getInstance().getCacheData("commonParams");
            if (!TextUtils.isEmpty(commonParams)) {
                // The merge runs after et is set, so commonParams entries replace any same-named
                // keys, et, uid and token included.
                map.putAll(JSON.parseObject(commonParams, Map.class));
            }
            return new HttpParamsBuild(map);
        }
    }

    /**
     * The builder's map is kept without copying, so later putParam calls on the same Builder also
     * change this object.
     */
    private HttpParamsBuild(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        // An empty or null map yields "", so callers still append a bare "?".
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Set<String> set = map.keySet();
        for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Order follows HashMap and is unspecified. Keys and values are URL-encoded, and
            // null values appear as "null".
            sb.append("&").append(Uri.encode(String.valueOf(key))).append("=")
                    .append(Uri.encode(String.valueOf(map.get(key))));
        }
        // Every pair is prefixed with "&", and the first one is dropped, e.g. "&a=1&b=2" becomes
        // "a=1&b=2".
        return sb.toString().substring(1);
    }
}
