/*
 * Starts a password reset by phone number. The user picks a country in a single-choice dialog,
 * enters a number, and the register button posts the number, a random value and the country's area
 * code to the REPASSWORD endpoint. On success it passes the number, the area code, the email
 * returned by the server and the flag "ForgetCode" to RepasswordActivity, then finishes. The clear
 * button sends the typed number to CLEAR_PHONE and ignores the reply. selectIndex is shared state:
 * it indexes both country arrays in the dialog, the request and the success handler.
 */
package com.velneren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.security.SecureRandom;
import java.util.Map;

public class ForgetCodeActivity extends BaseActivity implements View.OnClickListener {

	private Button mRegisterBtn,mClearRegister,bt_username_clear;
	private EditText et_name;
	/**
	 * coutry_phone_sn_array and coutry_name_array are read by the same index. The two resource
	 * arrays must list countries in the same order and hold at least two entries, because the
	 * default index is 1.
	 */
	private String []coutry_phone_sn_array;
	private String []coutry_name_array;
	private TextView coutry_phone_sn,coutryName;
	private RelativeLayout countryselect;
	
	private int registerStepState = REGISTERED_START;
	public final static int REGISTERED_START = 0;// 注册用户和电话
	public final static int REGISTERED_PHONE = 1;// 验证手机号
	// 国家选择
	int selectIndex = 1; // 用来记录用户选择
	int tempSelect = selectIndex;
	private TextWatcher watcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forget_code);
		getActionBar().setHomeButtonEnabled(true);
		et_name =  (EditText)findViewById(R.id.username);
		
		mRegisterBtn= (Button) findViewById(R.id.register);
		mClearRegister = (Button) findViewById(R.id.clear);
		mRegisterBtn.setOnClickListener(this);
		mClearRegister.setOnClickListener(this);
		
		countryselect = (RelativeLayout) findViewById(R.id.countryselect_layout);
		countryselect.setOnClickListener(this);
		coutry_phone_sn = (TextView) findViewById(R.id.contry_sn);
		coutryName = (TextView) findViewById(R.id.country_name);
		coutry_phone_sn_array = getResources().getStringArray(R.array.country_sn_array);
		coutry_name_array = getResources().getStringArray(R.array.country_name_array);
		coutryName.setText(coutry_name_array[selectIndex]);
		
		bt_username_clear = (Button) findViewById(R.id.bt_username_clear);
		bt_username_clear.setOnClickListener(this);
		initWatcher();
		et_name.addTextChangedListener(watcher);
	}
	
	private void initWatcher(){
		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text. INVISIBLE keeps its space
				// in the layout, so the row does not shift while the user types.
				if (s.toString().length() > 0) {
					bt_username_clear.setVisibility(View.VISIBLE);
				} else {
					bt_username_clear.setVisibility(View.INVISIBLE);
				}
			}
		};
	}
	
	private void setCoutryName() {
		// Resetting tempSelect here discards any choice left over from a dialog dismissed without
		// pressing a button.
		tempSelect = selectIndex;
		new AlertDialog.Builder(ForgetCodeActivity.this)
				.setTitle(R.string.select_country_tips)
				.setSingleChoiceItems(coutry_name_array, selectIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tempSelect = which;
							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The pending choice is committed only on the positive button. For
								// example, from selectIndex 1, tapping item 3 and confirming sets
								// selectIndex to 3, and the labels show "+" plus entry 3 of the
								// code array and name 3. Cancelling instead puts tempSelect back
								// to 1 and leaves the labels unchanged.
								selectIndex = tempSelect;
								coutry_phone_sn.setText("+" + coutry_phone_sn_array[selectIndex]);
								coutryName.setText(coutry_name_array[selectIndex]);
							}

						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tempSelect = selectIndex;
							}
						}).show();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.countryselect_layout:
			setCoutryName();
			break;
		case R.id.bt_username_clear:
			et_name.setText("");
			break;
		case R.id.register:
			final String userName = et_name.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, R.string.phone_num_empty_tips, Toast.LENGTH_LONG).show();
				break;
			}
			// The button is disabled while the request is in flight. It becomes clickable again
			// only in failure, because success finishes the activity.
			mRegisterBtn.setClickable(false);
			// Each request carries a fresh random int, which can be negative, under the key "r".
			final int randNum = new SecureRandom().nextInt();
			// 提交找回密码请求
			Params params = Params.newBuilder()
					.putParam("phone", userName)
					.putParam("r", randNum)
					.putParam("areaCode", coutry_phone_sn_array[selectIndex])
					.build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.REPASSWORD, params,new DefaultHttpCallback(this, true, null) {
						@Override
						public void success(Map<String, Object> data) {
							Intent intent = new Intent();
							intent.setClass(ForgetCodeActivity.this, RepasswordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("phoneNum", userName);
							// selectIndex is read again when the response arrives. The area code
							// passed on is therefore the country selected at that moment.
							bundle.putString("areaCode",coutry_phone_sn_array[selectIndex]);
							bundle.putString("email", data.get("email").toString());
							bundle.putString("operateFlag", "ForgetCode");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
						@Override
						public void failure(final int code) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only server code 156 gets the extra dialog. Every failure
									// still re-enables the button and calls super.failure.
									if (code == 156) {
										AlertDialog.Builder builder = new AlertDialog.Builder(ForgetCodeActivity.this);
										builder
												.setCancelable(true)
												.setTitle(
														getResources().getString(
																R.string.re_password_prompt))
												.setMessage(
														getResources()
																.getString(
																		R.string.re_password_prompt_content))
												.setPositiveButton(
														getResources().getString(
																R.string.contact_customer_service),
														new DialogInterface.OnClickListener() {
															// Choosing the contact option opens a second dialog
															// showing the dialog_prompt layout, which also
															// closes on a touch outside it.
															public void onClick(DialogInterface arg0,
																	int arg1) {
																AlertDialog.Builder builder = new AlertDialog.Builder(ForgetCodeActivity.this);
																View view = View.inflate(ForgetCodeActivity.this,R.layout.dialog_prompt, null);
																AlertDialog d = builder.setView(view).create();
																d.setCanceledOnTouchOutside(true);
																d.show();
															}
														})
												.setNegativeButton(
														getResources().getString(
																R.string.head_img_save_cancel),
														new DialogInterface.OnClickListener() {
															// The cancel choice adds nothing; AlertDialog closes
															// itself when either button is pressed.
															public void onClick(DialogInterface arg0,
																	int arg1) {

															}
														}).create().show();
									}
								}
							});
							mRegisterBtn.setClickable(true);
							super.failure(code);
						}
			});
			break;
		case R.id.clear:
			// The clear request is sent with whatever the field holds, including an empty string,
			// and success does nothing with the reply.
			String userName1 = et_name.getText().toString();
			/**清除手机号*/
			Params params2 = Params.newBuilder()
					.putParam("phone", userName1)
					.build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.CLEAR_PHONE, params2,
					new DefaultHttpCallback(this,getResources(), false, null) {
						@Override
						public void success(Map<String, Object> data) {
						}
					});
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}
	};
}
