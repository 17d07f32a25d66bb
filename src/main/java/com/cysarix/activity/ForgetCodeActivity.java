/*
 * Starts password recovery for a phone number. The user picks a country, enters the number and
 * submits; on success the screen moves to RepasswordActivity with the phone, area code, returned
 * email and an operateFlag of ForgetCode. The country choice comes back from CountryListActivity
 * as an index into two parallel string arrays of names and area codes, so both arrays must keep
 * the same order. A text watcher shows a clear button only while the field has text. A second
 * button posts the phone to a separate clear endpoint and ignores the reply.
 */
package com.cysarix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.security.SecureRandom;
import java.util.Map;

public class ForgetCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mRegisterBtn;
	private Button bt_username_clear;
	private EditText et_name;
	private Button mClearRegister;
	private TextWatcher watcher;
	private TextView coutry_phone_sn;
	private String[] coutry_phone_sn_array;
	private String[] coutry_name_array;
	/**
	 * Index 1 is the starting choice in both arrays and also the fallback when the result lacks
	 * CountryIndex.
	 */
	private int countrySelectIndex = 1;
	/**
	 * Request code used to recognize the country picker's result in onActivityResult.
	 */
	private static final int SELECT_COUNTRY_INDEX = 257;
	private TextView coutryName;
	private RelativeLayout countryselect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_code);
		getActionBar().setHomeButtonEnabled(true);
		et_name = (EditText) findViewById(R.id.username);

		mRegisterBtn = (Button) findViewById(R.id.register);
		mClearRegister = (Button) findViewById(R.id.clear);
		mRegisterBtn.setOnClickListener(this);
		mClearRegister.setOnClickListener(this);
		countryselect = (RelativeLayout) findViewById(R.id.countryselect_layout);
		countryselect.setOnClickListener(this);
		coutry_phone_sn = (TextView) findViewById(R.id.contry_sn);

		coutryName = (TextView) findViewById(R.id.country_name);

		coutry_phone_sn_array = getResources().getStringArray(
				R.array.country_sn_array);
		coutry_name_array = getResources().getStringArray(
				R.array.country_name_array);

		// Only the name label is set at start; the area code label is updated once a country is
		// picked.
		coutryName.setText(coutry_name_array[countrySelectIndex]);
		bt_username_clear = (Button) findViewById(R.id.bt_username_clear);
		bt_username_clear.setOnClickListener(this);
		initWatcher();
		et_name.addTextChangedListener(watcher);
	}

	private void initWatcher() {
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
				// INVISIBLE rather than GONE keeps the button's space, so the layout does not
				// shift while typing.
				if (s.toString().length() > 0) {
					bt_username_clear.setVisibility(View.VISIBLE);
				} else {
					bt_username_clear.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.countryselect_layout:
			Intent i = new Intent();
			i.setClass(ForgetCodeActivity.this, CountryListActivity.class);
			startActivityForResult(i, SELECT_COUNTRY_INDEX);
			break;
		case R.id.bt_username_clear:
			et_name.setText("");
			break;
		case R.id.register:

			final String userName = et_name.getText().toString();

			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(ForgetCodeActivity.this,
						R.string.phone_num_empty_tips, Toast.LENGTH_LONG)
						.show();
			} else {
				// Disabled to block repeated submits while the request runs. It is re-enabled only
				// on failure, because success closes the screen.
				mRegisterBtn.setClickable(false);
				HttpParamsBuild params = HttpParamsBuild
						.newBuilder()
						.putParam("phone",
								userName)
						.putParam("r",
								new SecureRandom().nextInt())
						.putParam("areaCode",
								coutry_phone_sn_array[countrySelectIndex]).build();
				// The URL head is set from the same area code on every submit, so a changed
				// country applies to the next request.
				HttpURLConstant
						.setUrlHead(coutry_phone_sn_array[countrySelectIndex]);
				HttpRequest.httpCall(ForgetCodeActivity.this,
						HttpURLConstant.RequestUrl.REPASSWORD, params,
						new DefaultHttpCallback(this, false) {
							@Override
							public void success(Map<String, Object> data) {
								Intent intent = new Intent();
								intent.setClass(ForgetCodeActivity.this,
										RepasswordActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("phoneNum", userName);
								bundle.putString("areaCode",
										coutry_phone_sn_array[countrySelectIndex]);
								// The response must carry an email entry; its string form is
								// passed on to the next screen.
								bundle.putString("email", data.get("email")
										.toString());
								bundle.putString("operateFlag", "ForgetCode");
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}

							@Override
							public void failure(final int code) {
								// For code 156 a two-step dialog is posted. The first step offers
								// contact or cancel, and the contact button opens a second dialog
								// built from dialog_prompt that closes on an outside touch. Other
								// codes show no dialog here.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (code == 156) {// 需要联系客服
											AlertDialog.Builder builder = new AlertDialog.Builder(
													ForgetCodeActivity.this);
											builder.setCancelable(true);
											builder.setTitle(getResources()
													.getString(
															R.string.re_password_prompt))
													.setMessage(
															getResources()
																	.getString(
																			R.string.re_password_prompt_content))
													.setPositiveButton(
															getResources()
																	.getString(
																			R.string.contact_customer_service),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			ForgetCodeActivity.this);
																	View view = View
																			.inflate(
																					ForgetCodeActivity.this,
																					R.layout.dialog_prompt,
																					null);
																	AlertDialog d = builder
																			.setView(
																					view)
																			.create();
																	d.setCanceledOnTouchOutside(true);
																	d.show();
																}
															})
													.setNegativeButton(
															getResources()
																	.getString(
																			R.string.head_img_save_cancel),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create().show();
										}
									}
								});
								// Runs right after the dialog is posted. It re-enables submit, and
								// super.failure applies the default handling for every code, 156
								// included.
								mRegisterBtn.setClickable(true);
								super.failure(code);
							}
						});
			}
			break;
		case R.id.clear:
			// Sends whatever is typed, even an empty string, without base params; the success
			// callback does nothing.
			String userName1 = et_name.getText().toString();
			HttpParamsBuild p = HttpParamsBuild.newBuilder()
					.putParam("phone", userName1)
					.build();
			HttpRequest.httpCall(this,
					HttpURLConstant.RequestUrl.CLEAR_PHONE, p, new DefaultHttpCallback(
							this, false) {
						@Override
						public void success(Map<String, Object> data) {
						}
					});
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SELECT_COUNTRY_INDEX && resultCode == RESULT_OK) {
			// The fallback of 1 matches the starting index, and both labels are refreshed from the
			// same index.
			countrySelectIndex = data.getIntExtra("CountryIndex", 1);
			coutryName.setText(coutry_name_array[countrySelectIndex]);
			coutry_phone_sn.setText("+"
					+ coutry_phone_sn_array[countrySelectIndex]);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// Home simply closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
