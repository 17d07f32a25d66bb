/*
 * Lists the contacts of the current watch and lets the user add one, or edit or delete one through
 * a long press. Each change is a server request, and on success the whole list is fetched again
 * through getBabyContacts rather than patched locally. Every request takes the device id from
 * AppConfig's "CurrentBabyId". babyContactDataBeans is the list backing the adapter, and the
 * positions passed from a long press index into it.
 */
package com.velneren.activity;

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

import com.data.json.JsonUtil;
import com.velneren.adapter.BabyContactAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyContactDataBeans;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BabyContactActivity extends BaseActivity implements  View.OnClickListener ,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private LinearLayout add_contact;
	private Menu mMenu;
	private ListView safeListView;
	private String TAG = BabyContactActivity.class.getSimpleName();

	private BabyContactAdapter babyContactAdapter;
	/**
	 * The adapter is built on this same list object, so refreshes must clear and refill it in
	 * place. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<BabyContactDataBeans> babyContactDataBeans = new ArrayList<BabyContactDataBeans>();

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

		// The only load at creation. Later loads happen only after an add, edit or delete
		// succeeds.
		getBabyContacts();
	}

	private void getBabyContacts() {
		Params params = Params.newBuilder().service().putParam("did",AppConfig.getInstance().getDBValue("CurrentBabyId")).build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.GET_CONTACT, params, new DefaultHttpCallback(this, true, null,true) {
			@Override
			public void success(Map<String, Object> data) {

				// The "contacts" value is serialized back to JSON and read again with a parametric
				// JavaType. Type erasure leaves no List<BabyContactDataBeans>.class that could be
				// passed to readValue directly.
				String json = JsonUtil.objectToJson(data.get("contacts"));
				TypeFactory tf = JsonUtil.getMapper().getTypeFactory(); 
				JavaType javaType = tf
						.constructParametricType(List.class, BabyContactDataBeans.class);
				// Parsed into a new list, which replaces the adapter's on the UI thread. If parsing
				// throws, the exception is only printed, the list ends up empty, and the adapter is
				// still refreshed.
				final List<BabyContactDataBeans> contacts = new ArrayList<BabyContactDataBeans>();
				try {
					// JsonParseException and JsonMappingException are subclasses of IOException,
					// so they must be caught before it for the code to compile.
					contacts.addAll((Collection<? extends BabyContactDataBeans>) JsonUtil.getMapper()
							.readValue(json, javaType));
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Log.e(TAG, contacts+" ");
				
				// success is called from a thread where the adapter's list must not change, so the
				// list and the refresh are posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					    babyContactDataBeans.clear();
					    babyContactDataBeans.addAll(contacts);
					    babyContactAdapter.notifyDataSetChanged();						
					}
				});
			}

			@Override
			public void failure(int errorCode) {
				super.failure(errorCode);
			}

		});
	}

	/**
	 * No menu is inflated. Returning true still enables the options menu, so the action bar
	 * carries only the home button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button enabled in onCreate closes this screen.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The position is captured in final fields of the listeners and used when a button is pressed.
	 * Returning false leaves the long press unconsumed, so a normal item click may also be
	 * delivered; onItemClick ignores it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View dialogView = View.inflate(this, R.layout.contact_do_dialog, null);
		Button editBtn = (Button) dialogView.findViewById(R.id.edit_contact);
		Button deleteBtn = (Button) dialogView.findViewById(R.id.delete_contact);
		final AlertDialog contactDialog = builder.setView(dialogView).create();
		contactDialog.setCanceledOnTouchOutside(true);
		contactDialog.show();
		editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The menu dialog closes before the edit dialog opens, so the two never show at
				// once.
				contactDialog.dismiss();
				editContact(position);
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteContact(position);
				contactDialog.dismiss();
			}
		});
		return false;
	}

	/**
	 * Taps on a row do nothing; every row action goes through the long press.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
	 * Uses the same layout as editContact, but starts with empty fields and keeps the layout's
	 * default input type for the phone field.
	 */
	private void addContact() {
		RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.edit_contact, null);
		final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
		final EditText et_phone_no = (EditText) layout.findViewById(R.id.et_phone_no);

		new AlertDialog.Builder(this).setView(layout).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Both values are trimmed, so input made only of spaces counts as empty and leads
				// to the toast.
				String name = et_name.getText().toString().trim();
				String phoneNo = et_phone_no.getText().toString().trim();
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNo)) {
					// A new contact is sent with id and device id 0 and an empty area code.
					// editContact instead copies these three from the existing row.
					BabyContactDataBeans babyContactBean = new BabyContactDataBeans(0L,0L,phoneNo,name,"");
					String contactJson = JsonUtil.objectToJson(babyContactBean);
					// The contact is sent twice: as a JSON object and as separate phone and
					// nickName fields, alongside the current did.
					Params params = Params.newBuilder().putParam("contact",contactJson).putParam("phone", phoneNo).putParam("nickName", name).putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId")).service().build();
					HttpUtils.httpCall(HttpURLConstant.RequestUrl.ADD_CONTACT, params, new DefaultHttpCallback(BabyContactActivity.this, true, null,false) {
						@Override
						public void success(Map<String, Object> data) {
							// On success the list is reloaded from the server, so the new row's id
							// is whatever the server returns.
							getBabyContacts();
						}

						@Override
						public void failure(int errorCode) {
							super.failure(errorCode);
						}

					});

				} else {
					// AlertDialog buttons dismiss the dialog, so after this toast the typed input
					// is lost and the user must open the dialog again.
					Toast.makeText(BabyContactActivity.this, R.string.contact_edit_tips, Toast.LENGTH_LONG).show();
				}
			}

		}).setNegativeButton(R.string.no, null).show();
	}
	
	private void deleteContact(final int index) {
		// The server id of the contact at the long-pressed position is sent as "cid". The position
		// must still be valid in babyContactDataBeans when this runs.
		Params params = Params.newBuilder().service().putParam("cid", babyContactDataBeans.get(index).getId()).putParam("did",AppConfig.getInstance().getDBValue("CurrentBabyId")).build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DELETE_CONTACT, params, new DefaultHttpCallback(this, true, null,false) {

			@Override
			public void success(Map<String, Object> data) {
				getBabyContacts();
			}
			@Override
			public void failure(int errorCode) {
				super.failure(errorCode);
			}
			
		});
	}
	
	/**
	 * Edits reuse the ADD_CONTACT request. What separates an edit from an add is that the JSON
	 * carries the row's existing id, device id and area code.
	 */
	private void editContact(final int index ) {
		RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.edit_contact, null);
		final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
		final EditText et_phone_no = (EditText) layout.findViewById(R.id.et_phone_no);
		// Only the edit dialog restricts the phone field to digits.
		et_phone_no.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_name.setText(babyContactDataBeans.get(index).getNickName());
		et_phone_no.setText(babyContactDataBeans.get(index).getPhone());

		new AlertDialog.Builder(this).setView(layout).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String name = et_name.getText().toString().trim();
				String phoneNo = et_phone_no.getText().toString().trim();
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNo)) {
					BabyContactDataBeans babyContactBean = new BabyContactDataBeans(babyContactDataBeans.get(index).getId(),babyContactDataBeans.get(index).getDeviceId(),phoneNo,name, babyContactDataBeans.get(index).getAreaCode());
					String contactJson = JsonUtil.objectToJson(babyContactBean);
					Params params = Params.newBuilder().putParam("contact",contactJson).putParam("phone", phoneNo).putParam("nickName", name).putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId")).service().build();
					HttpUtils.httpCall(HttpURLConstant.RequestUrl.ADD_CONTACT, params, new DefaultHttpCallback(BabyContactActivity.this, true, null,false) {
						@Override
						public void success(Map<String, Object> data) {
							getBabyContacts();
						}

						@Override
						public void failure(int errorCode) {
							super.failure(errorCode);
						}

					});

				} else {
					Toast.makeText(BabyContactActivity.this, R.string.contact_edit_tips, Toast.LENGTH_LONG).show();
				}
			}

		}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * These lifecycle overrides only call super, so the list is not reloaded on resume or restart.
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
