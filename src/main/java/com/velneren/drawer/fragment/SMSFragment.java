/*
 * Shows the text messages saved locally for the current baby id in a list and sends new ones to
 * the server. onCreateView inflates the layout, wires views and listeners, then loads the records
 * from the local database and reverses them for display. A send trims and clears the input and
 * posts it over HttpUtils; success stores the message in the database and puts it at the top of
 * the list on the UI thread, while failure shows a toast chosen by error code. A text watcher
 * swaps the send and voice buttons, and the voice and keyboard controls switch between typing and
 * a press-to-talk button.
 */
package com.velneren.drawer.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.SMSSendToBabyDatabaseService;
import com.velneren.adapter.SMSAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.SMSToBabyDatabean;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SMSFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{
	private SMSAdapter adapter;
	private List<SMSToBabyDatabean> smsList;
	private ListView lv_sms;
	private SMSSendToBabyDatabaseService sds;
	private BindedWatchDatabaseService ads;
	private BabyDataBean babyDataBean;
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private IntentFilter smsFilter;
	private String mCurrentBabyId;
	private Button bt_send, bt_press_to_speak;
	private EditText et_sms;
	private ImageButton bt_voice;
	private TextWatcher watcher;
	private View rootView;
	private RelativeLayout layout_record_anim;
	private LinearLayout layout_input;
	private FrameLayout layout_keyboard;
	
	/**
	 * The baby id is read once here, so this instance keeps using it even if CurrentBabyId changes
	 * later.
	 */
	public SMSFragment() {
		super();
		mCurrentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.fragment_sms, null);
		initViews();
		setListeners();
		// Must run after initViews, because showSms needs lv_sms.
		showSms();
		return rootView;
	}
	
	private void showSms() {
		querySmsToBaby();
		if (smsList != null) {
			adapter = new SMSAdapter(getActivity(), smsList);
			lv_sms.setAdapter(adapter);
		}
	}

	private void initViews() {
		et_sms = (EditText) rootView.findViewById(R.id.et_sms);
		bt_send = (Button) rootView.findViewById(R.id.bt_send);
		bt_voice = (ImageButton) rootView.findViewById(R.id.bt_voice);
		bt_press_to_speak = (Button) rootView.findViewById(R.id.bt_press_to_speak);
		layout_keyboard = (FrameLayout) rootView.findViewById(R.id.layout_keyboard);
		layout_record_anim = (RelativeLayout) rootView.findViewById(R.id.recording_container);
		layout_input = (LinearLayout)rootView.findViewById(R.id.layout_input);
		initWatcher();

		smsFilter = new IntentFilter(SENT_SMS_ACTION);
		lv_sms = (ListView) rootView.findViewById(R.id.lv_sms);
	}
	
	/**
	 * Also creates sds, which saveSmsToDB reuses, so a send relies on this query having run first.
	 */
	private void querySmsToBaby(){
		sds = new SMSSendToBabyDatabaseService(getActivity());
		smsList = sds.getListRecord(SMSToBabyDatabean.class, "BabyId=?",
				mCurrentBabyId);
		// Reversed so that entries match updateAdapter, which inserts new messages at index 0.
		Collections.reverse(smsList);
	}
	
	private void setListeners() {
		bt_send.setOnClickListener(this);
		et_sms.addTextChangedListener(watcher);
		bt_voice.setOnClickListener(this);
		layout_keyboard.setOnClickListener(this);
		bt_press_to_speak.setOnTouchListener(this);
	}
	
	private void initWatcher() {
		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is only whitespace counts as empty: for example, "  " trims to "",
				// which shows the voice button and hides send.
				if ("".equals(s.toString().trim())) {
					bt_send.setVisibility(View.GONE);
					bt_voice.setVisibility(View.VISIBLE);
				} else {
					bt_send.setVisibility(View.VISIBLE);
					bt_voice.setVisibility(View.GONE);
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_voice:// 切换到按住说话界面
			bt_press_to_speak.setVisibility(View.VISIBLE);
			bt_voice.setVisibility(View.GONE);
			layout_keyboard.setVisibility(View.VISIBLE);
			et_sms.setVisibility(View.GONE);
			break;
		case R.id.layout_keyboard:// 切换到文字输入界面
			bt_press_to_speak.setVisibility(View.GONE);
			bt_voice.setVisibility(View.VISIBLE);
			layout_keyboard.setVisibility(View.GONE);
			et_sms.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_send://发送短信
			// Read before clearing; clearing the field fires the watcher, which hides send and
			// shows the voice button again.
			final String sms = et_sms.getText().toString().trim();
			et_sms.setText("");
			sendSmsByCysarix(sms);
			break;
		}
	}
	
	private void sendSmsByCysarix(final String sms) {
		// 发送短信到bipbip上
		Params params = Params
				.newBuilder()
				.putParam("did", mCurrentBabyId)
				.putParam(
						"content",
						sms).service().build();

		// Both callbacks are handled here: success records and displays the message, and failure
		// passes the code to showAllError with runOnUi set.
		HttpUtils.httpCall(
				HttpURLConstant.RequestUrl.SEND_SMS, params,
				new DefaultHttpCallback(getActivity(), false, "", true) {
					@Override
					public void success(Map<String, Object> data) {
						saveSmsToDB(sms);
						updateAdapter(sms);
					}

					@Override
					public void failure(int code) {
						showAllError(code, true);
					}
				});
	}

	/**
	 * Returns the result of addRecord, which the caller ignores. SmsType "1" matches the type used
	 * for the bean in updateAdapter.
	 */
	private boolean saveSmsToDB(String sms) {
		ContentValues cv = new ContentValues();
		cv.put("BabyId",mCurrentBabyId);
		cv.put("SendTime", System.currentTimeMillis());
		cv.put("SmsTitle", "");
		cv.put("SmsType", "1");//SMS sent to baby 
		cv.put("SmsContent", sms);
		return sds.addRecord(cv);
	}

	private void updateAdapter(String sms) {
		//追加短信
		final SMSToBabyDatabean smsBean = new SMSToBabyDatabean(mCurrentBabyId, System.currentTimeMillis(), "", "1", sms);
		//更新UI
		final Activity activity = getActivity();
		// If the fragment is detached, the list is left alone; the row saved just before still
		// appears on the next query.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Index 0 keeps the list's top-first order that the reversed query produced.
				smsList.add(0, smsBean);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Hides the soft keyboard using the window token of the focused view, and does nothing when no
	 * view has focus.
	 */
	private void MyHideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Looks up the bound watch record whose bindWatchBabyId equals the current baby id, and
	 * returns null when there is none.
	 */
	private String getBabySim() {
		ads = new BindedWatchDatabaseService(getActivity());
		babyDataBean = ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", mCurrentBabyId);

		return babyDataBean != null ? babyDataBean.getFullPhone() : null;
	}
	
	private void showAllError(int code, boolean runOnUi) {
		try {
			// The error text is found by name through reflection: code 404 needs a field error_404
			// in R.string. If no such field exists, the exception is printed and no toast appears.
			Field field = R.string.class.getDeclaredField("error_"+code);
			// R.string fields are static, so the argument passed to getInt is ignored.
			int filedId = field.getInt(field);
		    if(runOnUi){
		    	// The toast is posted to the main thread, so the calling thread needs no Looper.
		    	final Context context = getActivity();
		    	if (context == null) {
		    		return;
		    	}
		    	// The toast reads as the send_sms_failure text, then a comma, then the text for
		    	// the code.
		    	final String text = context.getResources().getString(R.string.send_sms_failure) + "," +
						context.getResources().getString(filedId);
		    	new Handler(Looper.getMainLooper()).post(new Runnable() {
		    		@Override
		    		public void run() {
		    			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		    		}
		    	});
		    }else{
		    	// This branch builds the toast directly on the calling thread.
		    	Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(R.string.send_sms_failure) + "," +
						getActivity().getResources().getString(filedId),
						Toast.LENGTH_LONG).show();
		    }
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按住说话按钮的按下/抬起状态切换
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.bt_press_to_speak) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bt_press_to_speak.setText(R.string.button_talk_stop);
				bt_press_to_speak.setBackgroundResource(R.drawable.voice_pressed);
				layout_record_anim.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				bt_press_to_speak.setText(R.string.button_pushtotalk);
				bt_press_to_speak.setBackgroundResource(R.drawable.voice_normal);
				layout_record_anim.setVisibility(View.GONE);
				break;
			}
		}
		// Returning true consumes every touch on the button, so only this handler reacts to it.
		return true;
	}
}
