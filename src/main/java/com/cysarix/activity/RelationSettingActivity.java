/*
 * Lets the user set their relationship name to the current device, either by typing one or by
 * tapping a preset in a grid. init loads the cached user and device ids and the matching local
 * FamilyMbBean. setListenersAndAdapters fills the grid from the relation string array. Both paths
 * end in send, which posts the name to the server, copies it into the local record on success and
 * closes the screen.
 */
package com.cysarix.activity;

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

import com.cysarix.adapter.RelationAdapter;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.utils.InputUtils;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set the relationship
 * 
 */
public class RelationSettingActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,AdapterView.OnItemClickListener{

	private static final String TAG = RelationSettingActivity.class.getName();
	private Button send;
	private EditText content;
	private GridView gv_relation;
	private RelationAdapter adapter;
	private String[] mRelation;
	private int[] mRelationImage;
	private ScrollView sv;
	private String uid;
	private String bid;
	private FamilyMbBean familyMbBean;
	private RuntimeExceptionDao<FamilyMbBean, Long> familyMbDao;
	/**
	 * Scrolls sv to the bottom on any message; the message code is not checked.
	 */
	private Handler mHandler = new Handler(){
				
		@Override
		public void handleMessage(Message msg) {
				sv.fullScroll(ScrollView.FOCUS_DOWN);
				Log.i("info", "mhandler");
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_setting);
		init();
		initViews();
		setListenersAndAdapters();
	}

	/**
	 * Looks up the local family record for this user id and device id. Only the first match is
	 * kept, and familyMbBean stays null when none is found.
	 */
	private void init() {
		uid = BipApplication.getInstance().getCacheData("uid");
		bid = BipApplication.getInstance().getCacheData("babyId");
		familyMbDao = ((DBHelper) getHelper()).getFamilyMbDao();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userId", uid);
		map.put("deviceId", bid);

		List<FamilyMbBean> lst = familyMbDao.queryForFieldValues(map);
		if (lst != null && lst.size() > 0) {
			familyMbBean = lst.get(0);
		}
	}

	private void initViews() {
		send = (Button) findViewById(R.id.btn_relateName_send);
		gv_relation = (GridView) findViewById(R.id.gv_relation);
		content = (EditText) findViewById(R.id.et_relateName_content);
	}

	private void setListenersAndAdapters() {
		send.setOnClickListener(this);
		setRelationAdapter();
		gv_relation.setOnItemClickListener(this);
	}

	private void setRelationAdapter() {
		mRelation = getResources().getStringArray(R.array.relation);
		// Six relations use three columns with six backgrounds. Any other count uses two columns
		// and four backgrounds, which the adapter pairs by position with the names.
		if (mRelation != null && mRelation.length == 6) {
			mRelationImage = new int[] { R.drawable.family_bg1,
					R.drawable.family_bg2, R.drawable.family_bg3,
					R.drawable.family_bg1, R.drawable.family_bg2,
					R.drawable.family_bg3 };
			gv_relation.setNumColumns(3);
		} else {
			mRelationImage = new int[] { R.drawable.family_bg1,
					R.drawable.family_bg2, R.drawable.family_bg1,
					R.drawable.family_bg2 };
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
			break;
		case R.id.btn_relateName_send:
			// Surrounding spaces are trimmed before the check, so a name of only spaces counts as
			// empty.
			String contents = content.getText().toString().trim();
			if (checkContent(contents)) {
				send(contents);
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the text is non-empty, InputUtils.measure (called with 12 and 20)
	 * accepts it, and it has no special characters. Each failing check shows its own toast or
	 * none.
	 */
	private boolean checkContent(String contents) {
		boolean result = false;
		if (TextUtils.isEmpty(contents)) {
			Toast.makeText(this, R.string.empty_enter_tips, Toast.LENGTH_SHORT)
					.show();
		} else if (InputUtils.measure(this, contents, 12, 20)) {
			if (InputUtils.IsContainSpecialCharacters(contents)) {
				Toast.makeText(this, R.string.can_not_input_special_character,
						Toast.LENGTH_SHORT).show();
			}else{
				result = true;
			}
		}
		return result;
	}

	private void send(final String relateName) {
		// putBaseParams adds the shared request fields, and the device id is read again from the
		// cache here rather than from bid.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did", BipApplication.getInstance().getCacheData("babyId"))
				.putParam("relateName", relateName)
				.build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_FAMILY_BABY_SET, params, new DefaultHttpCallback(RelationSettingActivity.this ,true) {

				@Override
				public void success(Map<String, Object> data) {
					// The local copy is updated only if a record was found in init and the DAO
					// exists. The screen closes on success either way.
					if (familyMbBean != null) {
						familyMbBean.setRelateName(relateName);
						if (familyMbDao != null) {
							familyMbDao.update(familyMbBean);
						}
					}
					finish();
				}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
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
		// A preset name is sent as is, without checkContent.
		send(mRelation[position]);
	}
}
