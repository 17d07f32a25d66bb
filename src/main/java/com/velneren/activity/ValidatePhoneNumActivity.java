/*
 * Collects a phone number and country for registration, checks the number with the server, and on
 * success opens RegisterActivity with the number and area code. The country comes from two
 * parallel resource arrays, names and dialing codes, both indexed by selectIndex. A text watcher
 * shows the clear button only while the field holds text, and a second button sends the number to
 * a clear-phone request.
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

import java.util.Map;

public class ValidatePhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int REGISTERED_START = 0;
	public static final int REGISTERED_PHONE = 1;

	private int registerStepState = REGISTERED_START;

	private EditText et_name;
	private Button mRegisterBtn;
	private Button mClearRegister;
	private Button bt_username_clear;

	private RelativeLayout countryselect;
	private TextView coutryName;
	private TextView coutry_phone_sn;
	private String[] coutry_name_array;
	private String[] coutry_phone_sn_array;

	/**
	 * Index into both country arrays; it starts at 1, so the second name is shown by default. The
	 * code label is written only after a confirmed choice, but requests always use the code at
	 * this index.
	 */
	int selectIndex = 1;
	/**
	 * Holds the dialog's pending choice until Yes copies it into selectIndex.
	 */
	int tempSelect = selectIndex;

	private TextWatcher watcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valite_phone_num);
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

		// Both arrays must have the same order and length, since one index reads both.
		coutry_phone_sn_array = getResources().getStringArray(
				R.array.country_sn_array);
		coutry_name_array = getResources().getStringArray(
				R.array.country_name_array);
		coutryName.setText(coutry_name_array[selectIndex]);

		initWatcher();
		bt_username_clear = (Button) findViewById(R.id.bt_username_clear);
		bt_username_clear.setOnClickListener(this);

		// The watcher is attached after the clear button is found, because afterTextChanged uses
		// it.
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
				// Shows the clear button for any text, including spaces, and hides it when the
				// field is empty.
				if (s.toString().length() > 0) {
					bt_username_clear.setVisibility(View.VISIBLE);
				} else {
					bt_username_clear.setVisibility(View.INVISIBLE);
				}

			}
		};
	}

	private void setCoutryName() {
		// Pending choice starts from the current one, which also discards a choice left by a
		// dialog that was dismissed without a button.
		tempSelect = selectIndex;
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_country_tips)
				.setSingleChoiceItems(coutry_name_array, selectIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tempSelect = which;
							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// For example, picking the third entry and pressing Yes sets
								// selectIndex to 2 and shows "+" plus the third code.
								selectIndex = tempSelect;
								coutry_phone_sn.setText("+"
										+ coutry_phone_sn_array[selectIndex]);
								coutryName
										.setText(coutry_name_array[selectIndex]);
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tempSelect=selectIndex;
								
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.countryselect_layout:
			setCoutryName();
			break;
		case R.id.bt_username_clear:
			// Clearing the text also runs the watcher, which hides the button as well.
			et_name.setText("");
			bt_username_clear.setVisibility(View.INVISIBLE);
			break;
		case R.id.register:
			final String userName = et_name.getText().toString();
			// Only an empty number is rejected; the format is left to the server.
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, R.string.phone_num_empty_tips,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Params params = Params.newBuilder()
					.putParam("phone", userName)
					.putParam("areaCode", coutry_phone_sn_array[selectIndex])
					.build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.VALIDATE_PHONE,
					params, new DefaultHttpCallback(this, true, null) {
						@Override
						public void success(Map<String, Object> data) {
							Intent intent = new Intent();
							intent.setClass(ValidatePhoneNumActivity.this,
									RegisterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("phoneNum", userName);
							// selectIndex is read when the reply arrives, so a country change made
							// while waiting is what gets passed on.
							bundle.putString("areaCode", coutry_phone_sn_array[selectIndex]);
							intent.putExtras(bundle);
							startActivity(intent);
						}

						@Override
						public void failure(int code) {
							// Makes the register button clickable again, then falls back to the
							// default failure handling.
							mRegisterBtn.setClickable(true);
							super.failure(code);
						}
					});

			break;
		case R.id.clear:
			final String userName1 = et_name.getText().toString();
			// Sends the text as typed, even when empty, and without an area code; success does
			// nothing.
			Params params1 = Params.newBuilder().putParam("phone", userName1)
					.build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.CLEAR_PHONE, params1,
					new DefaultHttpCallback(this, getResources(), true, null) {
						@Override
						public void success(Map<String, Object> data) {
						}

					});

			break;
		default:
			break;
		}

	}

	final Handler UiMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			super.handleMessage(msg);
		}
	};
}
