/*
 * Contract for detecting touch gestures, including scaling, and reporting them to a listener.
 */
package com.cysarix.findmoment;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
