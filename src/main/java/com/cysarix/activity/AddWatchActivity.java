/*
 * Binds a watch to the account. The user enters the device number, which a qrString intent extra
 * can prefill, and the watch's SIM number, then picks a country whose dialing code is sent as the
 * area code. The country comes from CountryListActivity, whose returned index selects matching
 * entries in two parallel resource arrays. Tapping bind checks both fields and posts them, with a
 * random value and the device's hour offset, to the add-device endpoint; on success it requests a
 * first location, caches the new device id as babyId and opens BabyImformationActivity in binding
 * mode before closing.
 */
package com.cysarix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AddWatchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the country-picker result back to this screen in onActivityResult.
     */
    private static final int SELECT_COUNTRY_INDEX = 257;
    private RelativeLayout countryselect;
    private TextView coutryName;
    private TextView coutry_phone_sn;
    private String[] coutry_phone_sn_array;
    private String[] coutry_name_array;
    /**
     * Index into both country arrays; it starts at 1 and changes only when the picker returns a
     * result.
     */
    private int countrySelectIndex = 1;
    private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
    private EditText et_sim_no;
    private EditText et_deviceNo;
    private Button bindWatchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_watch);
        getActionBar().setHomeButtonEnabled(true);
        et_deviceNo = (EditText) findViewById(R.id.et_deviceNo);
        et_sim_no = (EditText) findViewById(R.id.et_watch_sim_number);
        bindWatchButton = (Button) findViewById(R.id.btn_bindWatch);
        bindWatchButton.setOnClickListener(this);
        countryselect=(RelativeLayout) findViewById(R.id.countryselect_layout);
        countryselect.setOnClickListener(this);
        coutry_phone_sn=(TextView) findViewById(R.id.contry_sn);
        coutryName=(TextView) findViewById(R.id.country_name);
        // Both arrays are read with the same index, so they must list the same countries in the
        // same order and have the same length.
        coutry_phone_sn_array=getResources().getStringArray(R.array.country_sn_array);
        coutry_name_array=getResources().getStringArray(R.array.country_name_array);
        // Only the name view is set here; the dialing-code view keeps its layout text until a
        // country is picked.
        coutryName.setText(coutry_name_array[countrySelectIndex]);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.countryselect_layout:
        	Intent i=new Intent();
    		i.setClass(this, CountryListActivity.class);
    		startActivityForResult(i, SELECT_COUNTRY_INDEX);
        	
			break;
        case R.id.btn_bindWatch:
            // The text is taken untrimmed, so a field holding only spaces passes the emptiness
            // checks below.
            String deviceNo = et_deviceNo.getText().toString();
            String sim_no = et_sim_no.getText().toString();
            // The SIM number is checked before the device number, and each break leaves the switch
            // without sending a request.
            if (TextUtils.isEmpty(sim_no)) {
                Toast.makeText(this, R.string.please_input_sim, Toast.LENGTH_SHORT).show();
                break;
            }
            if (TextUtils.isEmpty(deviceNo)) {
                Toast.makeText(this, R.string.please_input_device_no, Toast.LENGTH_SHORT).show();
                break;
            }

            // areaCode is the array entry for the selected country index, and r is a fresh
            // SecureRandom int, which can be negative.
            HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("device_sn", deviceNo)
                    .putParam("areaCode", coutry_phone_sn_array[countrySelectIndex])
                    .putParam("phone_num", sim_no).putParam("r", new SecureRandom().nextInt())
                    .putParam("timezone", getTimezone()).putBaseParams().build();

            final String s = getResources().getString(R.string.net_process_waiting);
            HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_ADD, params,
                    new DefaultHttpCallback(this, false, s) {

                        @Override
                        public void success(final Map<String, Object> data) {
                            LogUtil.i("info", "绑定成功 data=" + data);
                            // A null payload shows server_return_data_error, on the UI thread.
                            if (data == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AddWatchActivity.this, R.string.server_return_data_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // 获取设备的第一个位置
                                getFirstLocation(data.get("did").toString());
                                babyInfoDao = ((DBHelper) getHelper()).getBabyInfoDao();

                                // 跳转至宝贝信息界面
                                Map<String, String> tempMap = new HashMap<String, String>();
                                // The new device id replaces the cached babyId and the head image
                                // url is cleared, so screens that read babyId from the cache, such
                                // as the contact list, now use this device.
                                tempMap.put("babyId", data.get("did").toString());
                                tempMap.put("baby_headimg_url", "");
                                BipApplication.getInstance().putCacheData(tempMap);
                                Intent intent = new Intent(AddWatchActivity.this, BabyImformationActivity.class);
                                // Marks the next screen as opened from binding; this screen then
                                // finishes, so back does not return here.
                                intent.putExtra("isBindingBaby", true);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void failure(int code) {
                            super.failure(code);
                        }

                        @Override
                        public void error(VolleyError error) {
                            super.error(error);
                        }

                    });

            break;
        default:
            break;
        }
    }

    private int getTimezone() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving; integer division
        // turns it into whole hours and truncates toward zero, so +05:30 (19,800,000 ms) gives 5
        // and -03:30 gives -3.
        int timeZone = zoneOffset / 60 / 60 / 1000;
        return timeZone;
    }

    /**
     * 获取设备的第一个位置
     * 
     * @param bid
     */
    private void getFirstLocation(String bid) {
        // Sends the device id to the current-index endpoint; the empty success and failure
        // overrides ignore the result, and a failure shows nothing because super is not called.
        HttpParamsBuild params1 = HttpParamsBuild.newBuilder().putBaseParams()
                .putParam("did", bid).build();

        HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.CURRENT_INDEX, params1, new DefaultHttpCallback(this) {

            @Override
            public void success(Map<String, Object> data) {
            }

            @Override
            public void failure(int code) {
            }
        });
    }

    
    @Override
    public void onActivityResult(int requestCode,
    		 int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results from other requests, or a picker closed without RESULT_OK, leave the selection
    	// unchanged.
    	if((requestCode==SELECT_COUNTRY_INDEX)&&(resultCode==RESULT_OK))
    	{
    		// Falls back to index 1, the same default the field starts with, when the extra is
    		// absent.
    		countrySelectIndex= data.getIntExtra("CountryIndex", 1);
    		coutryName.setText(coutry_name_array[countrySelectIndex]);
    		// The view shows the dialing code with a leading plus, but the request sends the array
    		// value as it is.
    		coutry_phone_sn.setText("+"+coutry_phone_sn_array[countrySelectIndex]);
    	}
    
    }
    @Override
    public void onResume() {
        super.onResume();
        // The launch intent keeps this extra, so every resume writes it back into the device field
        // and replaces any edits made since.
        String qrString = getIntent().getStringExtra("qrString");
        if (qrString != null) {
            et_deviceNo.setText(qrString);
        }
    }
}
