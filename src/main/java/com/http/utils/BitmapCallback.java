/*
 * Two callbacks: one takes a loaded Bitmap, the other a Volley error.
 */
package com.http.utils;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

public interface BitmapCallback {

    void success(Bitmap bitmap);

    void error(VolleyError error);

}
