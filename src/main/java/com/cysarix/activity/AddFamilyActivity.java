/*
 * Invites a family member for the current baby through the add action in the options menu.
 * addFamily checks that phone and relation are filled in and that the phone differs from the
 * signed-in account kept in the application cache. It then posts both values, with the cached baby
 * id, to the invite endpoint. On success it shows a toast, optionally texts the invitee when the
 * checkbox was ticked, and closes the screen; failure code 146 gets its own message and other
 * codes go to the default handler.
 */
package com.cysarix.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.List;
import java.util.Map;

public class AddFamilyActivity extends BaseActivity {
    private boolean isBindingBaby;

    private EditText et_phone, et_relateName;
    private CheckBox cb_send_msg;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family);
        init();
    }

    /**
     * 初始化页面控件
     */
    private void init() {
        // 获得所有控件
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_relateName = (EditText) findViewById(R.id.et_relateName);
        cb_send_msg = (CheckBox) findViewById(R.id.cb_send_msg);

        isBindingBaby = getIntent().getBooleanExtra("isBindingBaby", false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_family, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.add_family:
            addFamily();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 添加成员
     */
    private void addFamily() {
        String phone = et_phone.getText().toString().trim();
        String relateName = et_relateName.getText().toString().trim();
        // Captured as a final local so the callback uses the checkbox state from the moment of the
        // tap, not from when the response arrives.
        final boolean isSendMsg = cb_send_msg.isChecked();
        // Checks run in order and stop at the first failure, each with its own toast; the phone is
        // compared after trimming, so surrounding spaces cannot make the user's own number pass.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.Please_enter_the_phone_number, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(relateName)) {
            Toast.makeText(this, R.string.Please_enter_the_relation_with_baby, Toast.LENGTH_SHORT).show();
        } else if (phone.equals(BipApplication.getInstance().getCacheData("currentAccount"))) {
            Toast.makeText(this, R.string.can_not_add_self, Toast.LENGTH_SHORT).show();
        } else {
            // The same cached babyId is sent as both bid and did.
            HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("phone", phone)
                    .putParam("relateName", relateName).putParam("bid", BipApplication.getInstance().getCacheData("babyId"))
                    .putParam("did", BipApplication.getInstance().getCacheData("babyId")).build();
            HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.INVITE_ADD, params, new DefaultHttpCallback(this, false) {

                @Override
                public void success(Map<String, Object> data) {
                    // Only the toast is posted to the UI thread; the optional SMS and finish
                    // follow straight away in the callback without waiting for it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(AddFamilyActivity.this, R.string.invite_successful, Toast.LENGTH_SHORT).show();
                        }
                    });
                    if (isSendMsg) {
                        sendMessage(phone);
                    }

                    // Closes the screen only on success; on failure the form stays open with its
                    // input.
                    finish();
                }

                @Override
                public void failure(int code) {
                    // Code 146 maps to the family-members-limit message, and any other code falls
                    // through to the base callback's handling.
                    if (code == 146) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(AddFamilyActivity.this, R.string.family_members_limmit, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        super.failure(code);
                    }
                }

            });
        }
    }

    /**
     * 发送短信对方
     * 
     * @param member
     */
    private void sendMessage(String member) {
        String sms = getResources().getString(R.string.sms_content);
        // The literal token zone in the template is replaced by the cached area code; parsing it
        // as an int drops leading zeros, so "0086" becomes "86".
        sms = sms.replace("zone", String.valueOf(Integer.parseInt(BipApplication.getInstance().getCacheData("areaCode"))));
        // A broadcast PendingIntent wrapping an empty intent is given as the sent notification for
        // every part; nothing in this class registers to receive it.
        PendingIntent mPI = PendingIntent.getBroadcast(AddFamilyActivity.this, 0, new Intent(), 0);
        SmsManager smsManager = SmsManager.getDefault();
        // Texts of 70 characters or more go through divideMessage, which picks the part count from
        // the text's encoding, and each part is sent separately to the same number; shorter texts
        // go out in one call.
        if (sms.length() >= 70) {
            List<String> ms = smsManager.divideMessage(sms);

            for (String str : ms) {
                smsManager.sendTextMessage(member, null, str, mPI, null);
            }
        } else {

            smsManager.sendTextMessage(member, null, sms, mPI, null);
        }
    }
}
