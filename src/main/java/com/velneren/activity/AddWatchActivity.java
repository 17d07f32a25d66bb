/*
 * Binds a watch to the current user. The user types a device number and a SIM number, or the
 * device number arrives as a "qrString" extra filled in on resume, and picks a country whose phone
 * prefix comes from two parallel string arrays. A device-add request is then sent. When it
 * succeeds, the returned "did" is saved as a local bound-watch record and as CurrentBabyId, the
 * detail screen opens and this one finishes. selectIndex is the state shared between the country
 * dialog and the bind request.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.security.SecureRandom;
import java.util.Map;

@SuppressLint("HandlerLeak") public class AddWatchActivity extends BaseActivity implements
		View.OnClickListener{
	private EditText et_deviceNo,et_sim_no;
	private Button bindWatchButton;
	private RelativeLayout countryselect;
	private TextView  coutryName,coutry_phone_sn;
	/**
	 * Indexes both country arrays, which must therefore be in the same order. It starts at 1, so
	 * the arrays need at least two entries. Until the user confirms a country, the prefix label
	 * stays unset, but the bind request still sends the prefix at index 1.
	 */
	private int selectIndex = 1;
	/**
	 * Holds the radio choice while the dialog is open. It is copied to selectIndex only by the
	 * positive button, so pressing No keeps the previous country.
	 */
	private int tempSelect = selectIndex;
	private String[] coutry_name_array,coutry_phone_sn_array;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_watch);
		getActionBar().setHomeButtonEnabled(true);
		et_deviceNo = (EditText) findViewById(R.id.et_deviceNo);
		et_sim_no = (EditText) findViewById(R.id.et_watch_sim_number);
		bindWatchButton = (Button) findViewById(R.id.btn_bindWatch);
		bindWatchButton.setOnClickListener(this);
		countryselect = (RelativeLayout) findViewById(R.id.countryselect_layout);
		countryselect.setOnClickListener(this);
		coutry_phone_sn = (TextView) findViewById(R.id.contry_sn);
		coutryName = (TextView) findViewById(R.id.country_name);
		coutry_phone_sn_array = getResources().getStringArray(R.array.country_sn_array);
		coutry_name_array = getResources().getStringArray(R.array.country_name_array);
		coutryName.setText(coutry_name_array[selectIndex]);
	}

	private void setCoutryName(){
		// Reset to the confirmed choice so an earlier pick that was cancelled does not carry over
		// into this dialog.
		tempSelect = selectIndex;
		new AlertDialog.Builder(this).setTitle(R.string.select_country_tips).setSingleChoiceItems(coutry_name_array, selectIndex,new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tempSelect = which;
			}}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectIndex = tempSelect;
					// The label shows the prefix with a leading "+", while the areaCode parameter
					// sends the raw array value without it.
					coutry_phone_sn.setText("+"+coutry_phone_sn_array[selectIndex]);
					coutryName.setText(coutry_name_array[selectIndex]);
					
				}}).setNegativeButton(R.string.no, null).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.countryselect_layout:
			setCoutryName();
			break;
		case R.id.btn_bindWatch:
			final String deviceNo = et_deviceNo.getText().toString();
			String sim_no =et_sim_no.getText().toString();
			// The SIM number is checked first, so when both fields are empty only the SIM message
			// appears. Each break leaves the switch without sending a request.
			if(TextUtils.isEmpty(sim_no)){
				Toast.makeText(this,
						R.string.please_input_sim,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(deviceNo)) {
				Toast.makeText(this,
						R.string.please_input_device_no,
						Toast.LENGTH_SHORT).show();
				break;
			}
		String areaCode = coutry_phone_sn_array[selectIndex];
			
			Params params = Params.newBuilder().
					putParam("device_sn", deviceNo).
					putParam("areaCode",areaCode).
					putParam("phone_num", sim_no).
					putParam("r", new SecureRandom().nextInt()).service().build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_ADD, params, new DefaultHttpCallback(this,true,null){
				@Override
				public void success(Map<String, Object> data) {
					 // Both toasts in this callback are posted through runOnUiThread rather than
					 // shown directly from success.
					 if(data == null){
					       runOnUiThread(new Runnable() {
					    	   @Override
					    	   public void run() {
					    		   Toast.makeText(AddWatchActivity.this,
					    				   R.string.server_return_data_error,
					    				   Toast.LENGTH_SHORT).show();
					    	   }
					       });
        				   
					  }else {
						BindedWatchDatabaseService ads = new BindedWatchDatabaseService(
								AddWatchActivity.this);
						// Apart from the typed device number, the server's did and the current
						// user id, every constructor argument is a fixed literal.
						BabyDataBean babyDataBean = new BabyDataBean(deviceNo, data.get("did").toString(), "Baby", "2015-6-1", 1, 100.0f, 20.0f, 1,"",Long.valueOf(AppConfig.getUserId()),"");
						// The bind time is stored in whole seconds as a string. For example,
						// 1700000000123 ms becomes "1700000000".
						babyDataBean.setBindTime(System.currentTimeMillis() / 1000+"");
						boolean flag = ads.addRecord(babyDataBean);
						// Only a successful local insert stores the new did through putValue and
						// AppConfig. AppConfig is flushed before the next screen starts; if the
						// insert fails, the user stays here and sees a toast.
						if (flag) {
							putValue("bid", data.get("did").toString());
							putValue("fromBind", "1");
							AppConfig.getInstance().setDBValue("CurrentBabyId", data.get("did").toString());
							AppConfig.getInstance().flush();
							AddWatchActivity.this.startActivity(BabyInfoDetailActivity.class);
							AddWatchActivity.this.finish();
						} else {
							// TIP:手表添加失败
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AddWatchActivity.this, R.string.add_watch_failed_tips, Toast.LENGTH_SHORT).show();
								}
							});
						}
					  }
				}
			});
			break;

		default:
			break;
		}

	   
	}


	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume. If the extra is present, it overwrites whatever was typed into the
		// device field.
		String qrString = getIntent().getStringExtra("qrString");
		if (qrString != null) {
			et_deviceNo.setText(qrString);
		}
	}
}
