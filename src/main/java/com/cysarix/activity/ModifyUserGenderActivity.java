/*
 * Lets the user choose male or female and returns the choice at once. The current gender comes in
 * as the string extra "gender" ("0" male, "1" female) and decides which tick icon is shown.
 * Tapping either row shows its tick, sets result code 105 with the extra "genderNew" and finishes.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velneren.activity.BaseActivity;
import com.velneren.watch.R;

/**
 * 选择用户性别
 * 
 */
public class ModifyUserGenderActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layout_man;
	private RelativeLayout layout_woman;
	private ImageView iv_man_selected;
	private ImageView iv_woman_selected;
	
	/**
	 * "0" marks male and "1" marks female; null or any other value leaves both tick icons as the
	 * layout defines them.
	 */
	private String gender;
	private String genderNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender_user_modify);
		init();
		initViews();
		// Must follow init() and initViews() because it reads gender and changes the tick views.
		showGender();
		setListeners();
	}

	/**
	 * 显示已有性别
	 */
	private void showGender() {
		// With genderNew empty, the ticks follow the gender passed in by the caller.
		if(TextUtils.isEmpty(genderNew)){
			if ("0".equals(gender)) {
				iv_man_selected.setVisibility(View.VISIBLE);
				iv_woman_selected.setVisibility(View.GONE);
			} else if ("1".equals(gender)) {
				iv_man_selected.setVisibility(View.GONE);
				iv_woman_selected.setVisibility(View.VISIBLE);
			}
		}else{
			if ("0".equals(genderNew)) {
				iv_man_selected.setVisibility(View.VISIBLE);
				iv_woman_selected.setVisibility(View.GONE);
			} else if ("1".equals(gender)) {
				iv_man_selected.setVisibility(View.GONE);
				iv_woman_selected.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		gender = getIntent().getStringExtra("gender");
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		layout_man.setOnClickListener(this);
		layout_woman.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		layout_man = (RelativeLayout) findViewById(R.id.layout_man);
		layout_woman = (RelativeLayout) findViewById(R.id.layout_woman);
		iv_man_selected = (ImageView) findViewById(R.id.iv_man_selected);
		iv_woman_selected = (ImageView) findViewById(R.id.iv_woman_selected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_man:
			// 选择男
			selectMan();
			break;
		case R.id.layout_woman:
			// 选择女
			selectWoman();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择男
	 */
	private void selectMan() {
		iv_man_selected.setVisibility(View.VISIBLE);
		iv_woman_selected.setVisibility(View.GONE);
		// 结果返回
		Intent data = new Intent();
		// Returns the same "0"/"1" encoding the screen received, under the key "genderNew".
		data.putExtra("genderNew", "0");
		// Both selections use result code 105; the caller tells them apart only by the "genderNew"
		// value.
		setResult(105, data);
		finish();
	}

	/**
	 * 选择女
	 */
	private void selectWoman() {
		iv_man_selected.setVisibility(View.GONE);
		iv_woman_selected.setVisibility(View.VISIBLE);
		// 结果返回
		Intent data = new Intent();
		data.putExtra("genderNew", "1");
		setResult(105, data);
		finish();
	}
}
