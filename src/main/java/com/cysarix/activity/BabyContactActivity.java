/*
 * Lists, adds, edits and deletes the phone contacts stored on the server for the baby device
 * currently cached. The activity and the adapter share one list: getBabyContacts refills it in
 * place from the contacts array of the get-contact response, then notifies the adapter on the UI
 * thread. A tap or long press on a row opens a small dialog offering edit or delete for that row
 * position, and the add row opens an input dialog. Each add, edit or delete that succeeds reloads
 * the whole list from the server rather than changing it locally.
 */
package com.cysarix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cysarix.adapter.BabyContactAdapter;
import com.cysarix.databeans.BabyContactDataBeans;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BabyContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private String TAG = BabyContactActivity.class.getSimpleName();
	private ListView safeListView;
	/**
	 * The adapter holds this list by reference, so it must be changed in place and never
	 * reassigned, or the adapter would keep showing the old contents.
	 */
	private List<BabyContactDataBeans> babyContactDataBeans = new ArrayList<BabyContactDataBeans>();
	private BabyContactAdapter babyContactAdapter;

	private LinearLayout add_contact;

	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_contact_layout);
		getActionBar().setHomeButtonEnabled(true);

		add_contact = (LinearLayout) findViewById(R.id.add_contact);
		add_contact.setOnClickListener(this);

		safeListView = (ListView) findViewById(R.id.baby_contact);
		babyContactAdapter = new BabyContactAdapter(this, babyContactDataBeans);
		safeListView.setAdapter(babyContactAdapter);
		safeListView.setOnItemClickListener(this);
		safeListView.setOnItemLongClickListener(this);

		getBabyContacts();
	}

	/**
	 * 加载宝贝的联系人
	 */
	private void getBabyContacts() {
			HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
					.putParam("did", BipApplication.getInstance().getCacheData("babyId")).build();
			HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.GET_CONTACT, params, new DefaultHttpCallback(this, true) {

				@Override
				public void success(Map<String, Object> data) {
					// fastjson wraps the response map; the contacts array is turned back into text
					// and then parsed again into beans.
					String jsonArrayStr = new JSONObject(data).getJSONArray("contacts").toString();
					List<BabyContactDataBeans> fbs = JSON.parseArray(jsonArrayStr, BabyContactDataBeans.class);
					// clear followed by addAll keeps the same list object the adapter holds, and
					// the change appears on screen only once notifyDataSetChanged runs on the UI
					// thread.
					babyContactDataBeans.clear();
					babyContactDataBeans.addAll(fbs);
					Log.e(TAG, String.valueOf(babyContactDataBeans) + " ");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							babyContactAdapter.notifyDataSetChanged();
						}
					});

				}

				@Override
				public void failure(int code) {
					super.failure(code);
				}
			});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar gets no items of its own; the
		// home button is still handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action-bar home button, enabled in onCreate, closes this screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 处理点击事件
	 * 
	 * @param arg2
	 */
	private void disposeItemClick(final int arg2) {
		// arg2 is the row position, captured when the dialog opens and later used to index the
		// current list for edit or delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.contact_do_dialog, null);
		Button editBtn = (Button) view.findViewById(R.id.edit_contact);
		Button deleteBtn = (Button) view.findViewById(R.id.delete_contact);
		final AlertDialog contactDialog = builder.setView(view).create();
		// Touching outside the dialog closes it without choosing an action.
		contactDialog.setCanceledOnTouchOutside(true);
		contactDialog.show();
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit dismisses first and then opens the edit dialog, whereas delete sends its
				// request before dismissing.
				contactDialog.dismiss();
				editContact(arg2);
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                deleteContact(arg2);
				contactDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		disposeItemClick(arg2);
		// consume the long press so the item click does not open a second dialog
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		disposeItemClick(arg2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_contact:
				addContact();
				break;

		}
	}

	/**
	 * 新增联系人
	 */
	private void addContact() {
			// The add and edit dialogs share the edit_contact layout; only the edit path sets
			// numeric input on the phone field.
			RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.edit_contact, null);
			final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
			final EditText et_phone_no = (EditText) layout.findViewById(R.id.et_phone_no);

			new AlertDialog.Builder(this).setView(layout).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = et_name.getText().toString().trim();
					String phoneNo = et_phone_no.getText().toString().trim();
					// An empty name or phone only shows a toast and sends nothing; the dialog
					// still closes, because the positive button dismisses it.
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNo)) {
						Toast.makeText(BabyContactActivity.this, R.string.contact_edit_tips, Toast.LENGTH_LONG).show();
					} else {
                        // A new contact is sent with id 0, device id 0 and an empty area code, and
                        // its phone and name are also sent as separate phone and nickName params.
                        BabyContactDataBeans babyContactBean=new BabyContactDataBeans(0L,0L,phoneNo,name,"");
                        String contactJson = JSON.toJSONString(babyContactBean);
						HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("contact", contactJson)
                                .putParam("phone", phoneNo).putParam("nickName", name)
                                .putParam("did", BipApplication.getInstance().getCacheData("babyId")).putBaseParams()
								.build();
						// Success only reloads the list, so the new row appears once
						// getBabyContacts completes.
						HttpRequest.httpCall(BabyContactActivity.this, HttpURLConstant.RequestUrl.ADD_CONTACT, params,
								new DefaultHttpCallback(BabyContactActivity.this, true) {
									@Override
									public void success(Map<String, Object> data) {
										getBabyContacts();
									}

									@Override
									public void failure(int code) {
										super.failure(code);
									}
								});
					}
				}
			}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * 删除联系人
	 * 
	 * @param index
	 */
	private void deleteContact(int index) {
		// The contact id comes from the row at index, so the list must still hold that row; the
		// cached babyId names the device.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("cid", babyContactDataBeans.get(index).getId())
				.putParam("did", BipApplication.getInstance().getCacheData("babyId")).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DELETE_CONTACT, params, new DefaultHttpCallback(this, true) {

			@Override
			public void success(Map<String, Object> data) {
					getBabyContacts();
			}

			@Override
			public void failure(int code) {
				super.failure(code);
			}
		});

	}

	/**
	 * 编辑联系人
	 * 
	 * @param index
	 */
	private void editContact(final int index) {

			RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.edit_contact, null);
			final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
			final EditText et_phone_no = (EditText) layout.findViewById(R.id.et_phone_no);
			et_phone_no.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_name.setText(babyContactDataBeans.get(index).getNickName());
			et_phone_no.setText(babyContactDataBeans.get(index).getPhone());
			new AlertDialog.Builder(this).setView(layout).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = et_name.getText().toString().trim();
					String phoneNo = et_phone_no.getText().toString().trim();
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNo)) {
						Toast.makeText(BabyContactActivity.this, R.string.contact_edit_tips, Toast.LENGTH_LONG).show();
					} else {
						// Editing keeps the row's id, device id and area code, replaces only phone
						// and name, and posts to the same ADD_CONTACT endpoint used for adding; it
						// differs from a new contact only in these carried values.
						BabyContactDataBeans babyContactBean = new BabyContactDataBeans(babyContactDataBeans.get(index).getId(),
								babyContactDataBeans.get(index).getDeviceId(), phoneNo, name,
								babyContactDataBeans.get(index).getAreaCode());
						String contactJson = JSON.toJSONString(babyContactBean);
						HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("contact", contactJson)
								.putParam("phone", phoneNo).putParam("nickName", name)
								.putParam("did", BipApplication.getInstance().getCacheData("babyId")).putBaseParams()
								.build();
						HttpRequest.httpCall(BabyContactActivity.this, HttpURLConstant.RequestUrl.ADD_CONTACT, params,
								new DefaultHttpCallback(BabyContactActivity.this, true) {

									@Override
									public void success(Map<String, Object> data) {
											getBabyContacts();
									}

									@Override
									public void failure(int code) {
										super.failure(code);
									}
								});
					}
				}
			}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * These lifecycle overrides only call through to the base class and add no behaviour of their
	 * own.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
