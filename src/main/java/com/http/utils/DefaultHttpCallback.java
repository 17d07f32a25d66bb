/*
 * Abstract base HttpCallback that shows a progress dialog as soon as it is constructed and turns
 * failures into user feedback. The Context must be an Activity, because every dialog and toast
 * path casts it. failure() starts a relogin screen for a few server codes. It then looks up a
 * string resource named after the code by reflection and posts it as a toast. error() toasts the
 * Volley error's simple class name, with the HTTP status added when a response body arrived.
 * success() is left to subclasses.
 */
package com.http.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.velneren.watch.R;
import com.velneren.utils.progressdialog.DialogUtils;

import java.lang.reflect.Field;

@SuppressLint({"HandlerLeak"})
public abstract class DefaultHttpCallback implements HttpCallback {
    private String TAG = "DefaultHttpCallback";
    private Context context;

    // Passes false as the showDialog flag and true for canceledOnTouchOutside, with no message
    // text.
    public DefaultHttpCallback(Context context) {
        this.context = context;
        showDialog(context, false, true, null);
    }

    // isShow ends up as canceledOnTouchOutside, not as the showDialog flag, which these two
    // constructors always pass as true.
    public DefaultHttpCallback(Context context, boolean isShow) {
        this.context = context;
        showDialog(context, true, isShow, null);
    }

    public DefaultHttpCallback(Context context, boolean isShow, String message) {
        this.context = context;
        showDialog(context, true, isShow, message);
    }

    // A non-Activity Context throws ClassCastException at the cast, and a finishing Activity gets
    // no dialog. runOnUiThread runs the call at once on the UI thread and otherwise queues it
    // there, so constructors may run on any thread.
    public void showDialog(final Context context, final boolean showDialog, final boolean canceledOnTouchOutside, final String messageText) {
        if (!(context == null || ((Activity) context) == null || ((Activity) context).isFinishing())) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(context, canceledOnTouchOutside, messageText, showDialog);
                }
            });
        }
    }

    // Posts the dismissal to the UI thread and does nothing once the Activity is finishing.
    public void dismissDialog() {
        if (!(((Activity) this.context) == null || ((Activity) this.context).isFinishing() || this.context == null)) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog();
                }
            });
        }
    }

    public void failure(final int code) {
        Log.e(this.TAG, "failure code:  " + code);
        // Codes 108, 300, 303 and 309 open the login action with ISRELOGIN true and RELOGIN_CODE
        // set to the code, then still fall through to the toast below. Any other code only gets
        // the toast.
        switch (code) {
            case 108:
            case 300:
            case 303:
            case 309:
                if (this.context != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.cysarix.watch.intent.action.LOGIN");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ISRELOGIN", true);
                    bundle.putInt("RELOGIN_CODE", code);
                    intent.putExtras(bundle);
                    this.context.startActivity(intent);
                }
                break;
            default:
                break;
        }
        try {
            // The resource is found by name, so code 300 reads R.string.error_300. A code with no
            // matching resource throws NoSuchFieldException, which is logged, and no toast is
            // shown.
            Field declaredField = R.string.class.getDeclaredField("error_" + code);
            // getInt on a static field ignores its argument, so passing the Field object itself
            // still returns the resource id.
            final int filedId = declaredField.getInt(declaredField);
            if (this.context != null) {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DefaultHttpCallback.this.context, filedId, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
        }
    }

    // Unlike failure, this builds the toast on the calling thread, so it needs a thread with a
    // Looper. Example: a ServerError with a body and status 500 shows "ServerError-500" for the
    // long duration. Without a body it shows just "ServerError".
    public void error(VolleyError error) {
        if (this.context != null) {
            String msg = error.getClass().getSimpleName();
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse == null || networkResponse.data == null) {
                Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.context, msg + "-" + networkResponse.statusCode, Toast.LENGTH_LONG).show();
            }
        }
    }
}
