/*
 * Lets the user set the relation name a bound watch uses for them, either typed into the text box
 * or picked from a grid of preset names. Both paths end in send, which posts the device id from
 * getValue("bid") and the chosen name to the family-baby-set URL. Only typed text is checked first
 * by checkContent. On success, the local family-member row for the current user and that baby is
 * updated and the screen closes. Tapping or focusing the text box posts a handler message that
 * scrolls the page to the bottom.
 */
package com.velneren.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pellenor.database.service.FamilyMemberDatabaseService;
import com.velneren.adapter.RelationAdapter;
import com.velneren.config.AppConfig;
import com.velneren.utils.ChenJinShi;
import com.velneren.utils.inputlimit.InputUtils;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.Map;

/**
 * 亲情称呼设置页面
 */
public class RelateNameSettingActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	private static final String TAG=RelateNameSettingActivity.class.getName();

	private EditText content;// 亲情称呼文本输入框
	private Button send;// 发送按钮

	private GridView gv_relation;// 亲情称呼的gridview控件声明

	private RelationAdapter adapter;

	private String[] mRelation;// 数据

	private int[] mRelationImage;// 背景
	private ScrollView sv;
	/**
	 * Any message, whatever its what value, scrolls the ScrollView to its bottom; both onClick and
	 * onFocusChange send message 0 here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			sv.fullScroll(ScrollView.FOCUS_DOWN);
			 Log.i("info", "mhandler");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate_name);
		getActionBar().setHomeButtonEnabled(true);
		initViews();
		setListenersAndAdapters();
	}

	private void initViews() {
		send = (Button) findViewById(R.id.btn_relateName_send);
		gv_relation = (GridView) findViewById(R.id.gv_relation);
		content = (EditText) findViewById(R.id.et_relateName_content);
		sv = (ScrollView) findViewById(R.id.sv_relate_name);
	}

	private void setListenersAndAdapters() {
		send.setOnClickListener(this);
		content.setOnClickListener(this);
		content.setOnFocusChangeListener(this);
		setRelationAdapter();
		gv_relation.setOnItemClickListener(this);
	}

	private void setRelationAdapter() {
		// The array length picks the grid shape: exactly 6 names get three columns, with the three
		// backgrounds repeated twice; any other count gets two columns and four backgrounds.
		mRelation = getResources().getStringArray(R.array.relation);

		if (null != mRelation && mRelation.length == 6){
			mRelationImage = new int[] { R.drawable.family_bg1,
					R.drawable.family_bg2, R.drawable.family_bg3,
					R.drawable.family_bg1, R.drawable.family_bg2,
					R.drawable.family_bg3, };
			gv_relation.setNumColumns(3);
		}
		else{
			mRelationImage = new int[] { R.drawable.family_bg1,
					R.drawable.family_bg2, R.drawable.family_bg1,
					R.drawable.family_bg2};
			gv_relation.setNumColumns(2);
		}
		
		adapter = new RelationAdapter(this, mRelation, mRelationImage);
		gv_relation.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_relateName_content:
			mHandler.sendEmptyMessage(0);
			// 滚动条设置到最尾部
			break;
		case R.id.btn_relateName_send:
			// Trimming makes a name of only spaces count as empty in checkContent.
			String contents = content.getText().toString().trim();
			if (checkContent(contents))
				send(contents);
			break;
		}
	}

	/**
	 * Returns true only for non-empty text that passes InputUtils.measure with limits 12 and 20
	 * and has no special characters. Empty input and special characters each show a toast here; a
	 * failed measure returns false with no toast from this method.
	 */
	private boolean checkContent(String contents) {
		if (TextUtils.isEmpty(contents)) {
			Toast.makeText(this, R.string.empty_enter_tips, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			if (InputUtils.measure(this, contents, 12, 20)) {
				if (InputUtils.IsContainSpecialCharacters(contents)) {
					Toast.makeText(this, R.string.can_not_input_special_character,
							Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 发送亲情称呼
	 */
	private void send(final String val) {
		// 日志记录
		Log.d(TAG, "Will set value = " + val);
		// The service is created before the request so the success callback can write through it.
		final FamilyMemberDatabaseService memberService = new FamilyMemberDatabaseService(RelateNameSettingActivity.this);
		// The device id is sent as "did" but read from the "bid" value.
		Params params = Params.newBuilder()
				.putParam("did", getValue("bid"))
				.putParam("relateName", val).service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_FAMILY_BABY_SET, params,
				new DefaultHttpCallback(this, true, null) {
					@Override
					public void success(Map<String, Object> data) {	
						ContentValues cv = new ContentValues();
						cv.put("FamilyMbRelation", val);
						// Only the row matching both the logged-in user id and this baby id gets
						// the new relation; the user id becomes a String by concatenation with an
						// empty string.
						memberService.updateRecord(cv, "familyUserID = ? and BabyId = ?",
								AppConfig.getUserId() + "",
								getValue("bid"));
						
						// 日志记录
						Log.d("setRelateName", "SET RelateName success.");
						// 发送亲情昵称结束
						RelateNameSettingActivity.this.finish();
					}
				});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus gained or lost on the text box scrolls the page, the same as a tap on it.
		switch (v.getId()) {
		case R.id.et_relateName_content:
			mHandler.sendEmptyMessage(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid taps skip checkContent and send the preset name at the tapped position unchanged.
		send(mRelation[position]);
	}

}
