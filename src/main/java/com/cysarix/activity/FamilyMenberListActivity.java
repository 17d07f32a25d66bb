/*
 * Shows the family members linked to the cached baby id, lets an admin promote or remove other
 * members, and keeps a local ORMLite table in step with the server. onCreate loads the cached rows
 * into familyList, which the adapter shares. onResume then replaces those rows with the server
 * list. A long press opens an action dialog only when the current user is admin and the pressed
 * member is not, and each action asks for confirmation before calling the server. Promotion
 * refetches the whole list, while removal edits the shared list and the table in place.
 */
package com.cysarix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cysarix.adapter.FamilyMBListAdapter;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.main.BipMainActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamilyMenberListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * Holds the last parsed server list and is read only inside the fetch callback.
	 */
	private List<FamilyMbBean> familyListNet;
	private ListView lv_family_menber;
	private FamilyMBListAdapter adapter;
	/**
	 * The adapter is given this same list instance, so it is changed in place with clear, addAll
	 * and remove rather than reassigned; a new list would leave the adapter showing stale rows.
	 */
	private List<FamilyMbBean> familyList;
	private String bid;
	private String uid;

	private RuntimeExceptionDao<FamilyMbBean, Long> familyMbDao;
	private boolean isBindingBaby;
	private AlertDialog mLongClickDialog;
	/**
	 * True when a member with isAdmin 1 has a userId whose string form equals the cached uid. It
	 * gates both the long-press dialog and the promote confirmation.
	 */
	private boolean isAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_menber_list);

		init();
		initViews();
		setListeners();
	}

	private void setListeners() {
		lv_family_menber.setAdapter(adapter);
		lv_family_menber.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		// Fetching on every resume also picks up members added on AddFamilyActivity once the user
		// returns here.
		queryFamilyFromNet();
		super.onResume();
	}
	/**
	 * 从网络获取家庭成员数据
	 */
	private void queryFamilyFromNet() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did", bid).build();
		HttpRequest.httpCall(FamilyMenberListActivity.this,
				HttpURLConstant.RequestUrl.DEVICE_FAMILY_LIST, params, new DefaultHttpCallback(
						FamilyMenberListActivity.this) {
					@Override
					public void success(Map<String, Object> data) {
						LogUtil.i("info", "家庭成员列表="+data.toString());
						try {
							// The invites value is serialized back to JSON and parsed as a
							// FamilyMbBean list. A parse failure or a null result returns early
							// and leaves both the list and the table as they were.
							String json = JSON.toJSONString(data.get("invites"));
							familyListNet = JSON.parseArray(json,
									FamilyMbBean.class);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						if (familyListNet == null) {
							return;
						}
						// Reset before the scan so a user who is no longer admin on the server
						// loses the actions. For example, uid "42" matches only a bean with userId
						// 42 and isAdmin 1.
						isAdmin = false;
						for (FamilyMbBean b : familyListNet) {
							if (b.getIsAdmin() == 1
									&& uid.equals(String.valueOf(b.getUserId()))) {
								isAdmin = true;
							}
						}
						// Deletes the rows currently shown and inserts every fetched bean, so the
						// table ends up with exactly the server set: 3 cached rows and 2 fetched
						// ones leave 2.
						familyMbDao.delete(familyList);
						for (FamilyMbBean bean : familyListNet) {
							familyMbDao.create(bean);
						}
						familyList.clear();
						familyList.addAll(familyListNet);
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void init() {
		bid = BipApplication.getInstance().getCacheData("babyId");
		uid = BipApplication.getInstance().getCacheData("uid");
		familyMbDao = ((DBHelper) getHelper()).getFamilyMbDao();
		// Cached rows whose deviceId equals the baby id are shown before the network answers.
		familyList = familyMbDao.queryForEq("deviceId", bid);
		if (familyList == null) {
			familyList = new ArrayList<FamilyMbBean>();
		}
		adapter = new FamilyMBListAdapter(this, familyList);

		// Derives the admin state from cached rows, so the long-press actions work before the
		// first fetch completes.
		for (FamilyMbBean b : familyList) {
			if (b.getIsAdmin() == 1 && uid.equals(String.valueOf(b.getUserId()))) {
				isAdmin = true;
			}
		}

		// When true, home goes to BipMainActivity and the flag is forwarded to AddFamilyActivity.
		isBindingBaby = getIntent().getBooleanExtra("isBindingBaby", false);
	}

	private void initViews() {
		lv_family_menber = (ListView) findViewById(R.id.lv_family_menber);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.family_menber_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean ret = true;
		// 添加家庭成员
		if (id == R.id.family_menber) {
			Intent data = new Intent(FamilyMenberListActivity.this,
					AddFamilyActivity.class);
			data.putExtra("isBindingBaby", isBindingBaby);
			startActivity(data);
		}
		// 返回主页面
		else if (id == android.R.id.home && isBindingBaby) {
			startActivity(BipMainActivity.class);
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	protected void setAdmin(int position) {
		// The position is read when the user confirms, so it must still point at the same row. The
		// server identifies the member by phone.
		String phone = familyList.get(position).getPhone();
		// The switch-admin request sends the id under "bid", while the list query sends it under
		// "did". It also adds the cached areaCode.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("bid", bid).putParam("phone", phone).putParam("areaCode",BipApplication.getInstance().getCacheData("areaCode")).build();
		HttpRequest.httpCall(FamilyMenberListActivity.this,
				HttpURLConstant.RequestUrl.INVITE_SWITCHADMIN, params,
				new DefaultHttpCallback(FamilyMenberListActivity.this, true) {
					@Override
					public void success(Map<String, Object> data) {
						// Refetches instead of editing locally, so the admin flags and isAdmin
						// come from the server's view after the switch.
						queryFamilyFromNet();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(FamilyMenberListActivity.this,
										R.string.set_admin_successful, Toast.LENGTH_SHORT).show();	
							}
						});
					}
				});
	}

	protected void removeFamily(final int position) {
		final String phone = familyList.get(position).getPhone();
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("bid", bid).putParam("phone", phone).build();
		HttpRequest.httpCall(FamilyMenberListActivity.this,
				HttpURLConstant.RequestUrl.INVITE_REMOVE, params,
				new DefaultHttpCallback(FamilyMenberListActivity.this, true) {
					@Override
					public void success(Map<String, Object> data) {
						// The position was captured when the row was long-pressed. The row is
						// found again by its phone after the server confirms, and is removed
						// locally without a fresh fetch.
						for (int i = familyList.size() - 1; i >= 0; i--) {
							if (TextUtils.equals(phone, familyList.get(i).getPhone())) {
								familyMbDao.deleteById(familyList.get(i).getId());
								familyList.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(FamilyMenberListActivity.this,
										R.string.remove_success, Toast.LENGTH_SHORT).show();	
							}
						});
					}
				});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// Rows of admins, and any press by a non-admin user, get no dialog. Returning true
		// consumes the long press in every case.
		if (familyList.get(position).getIsAdmin() != 1 && isAdmin) {
			AlertDialog.Builder b = new AlertDialog.Builder(
					FamilyMenberListActivity.this);
			// 取view
			View v = View.inflate(FamilyMenberListActivity.this,
					R.layout.family_long_click_dialog_bg, null);
			TextView tv_set_admin = (TextView) v
					.findViewById(R.id.tv_set_admin);
			TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);
			// 监听
			tv_set_admin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action dialog is closed before the confirmation dialog opens, so only
					// one dialog is visible at a time.
					mLongClickDialog.dismiss();
					setAdminDialog(position);
				}
			});

			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLongClickDialog.dismiss();
					removeFamilyDialog(position);
				}
			});
			b.setView(v);
			mLongClickDialog = b.create();
			mLongClickDialog.show();
		}
		return true;
	}

	private void removeFamilyDialog(final int position) {
		CustomAlertDialogUtil.obtainCysarixDialogBuilder(this,
				R.string.really_remove_success)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeFamily(position);
							}
						}).setNegativeButton(R.string.no, null).create()
				.show();
	}

	private void setAdminDialog(final int position) {
		// isAdmin is checked again because a fetch may have cleared it since the long press.
		if (isAdmin) {
			CustomAlertDialogUtil
					.obtainCysarixDialogBuilder(this, R.string.set_admin_reminder)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setAdmin(position);
								}
							}).setNegativeButton(R.string.no, null).create()
					.show();
		}
	}
}
