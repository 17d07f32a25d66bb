/*
 * Runs a registration screen that signs up with a phone number, verification code, email and
 * password. onCreate wires the fields, country picker, clear and show-password buttons and a
 * clickable terms link, then posts a first FLAG tick. The code button (et_flag) asks the server
 * for a code and starts a countdown on UiMangerHandler; the register button checks the input and
 * sends it. A successful registration reaches the handler as REGISTERED_SUCCESS, which opens
 * LoginActivity. Both requests take the area code from coutry_phone_sn_array at
 * countrySelectIndex, so the country list and the picker result must stay index-aligned.
 */
package com.cysarix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.http.utils.Md5;

import java.util.Map;

/**
 * Use account and password to register
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText et_pass;
	private EditText et_name;
	private EditText et_email;
	private String userName;
	/**
	 * Seconds left on the code countdown shown in et_flag. It starts at -1 so the first FLAG tick
	 * goes straight to the reset branch.
	 */
	public int flagNum=-1;
	private EditText et_flag;
	
	private EditText valicode;
	private Button mRegisterBtn;
	/**
	 * Message code for one countdown tick on UiMangerHandler.
	 */
	public static final int FLAG = 9999;
	private String areaCode;
	/**
	 * Request code for the country picker, matched in onActivityResult.
	 */
	private static final int SELECT_COUNTRY_INDEX = 257;
	/**
	 * Index into both country arrays. It starts at entry 1, and the picker falls back to 1 too.
	 */
	int countrySelectIndex = 1;
	
	private TextView coutry_phone_sn;
	private TextView coutryName;
	private Context ctx;
	
	/**
	 * Parallel to coutry_name_array, so one index gives both a country's dialing code and its
	 * name.
	 */
	private String[] coutry_phone_sn_array;
	private String[] coutry_name_array;
	
	private Button bt_username_clear ;
	private Button bt_email_clear ;
	private Button bt_pwd_clear ;
	private Button bt_pwd_eye ;
	
	private TextView register_tips_text ;
	private String tips;
	/**
	 * Message code that a successful registration callback posts so the handler can leave this
	 * screen.
	 */
	public static final int REGISTERED_SUCCESS = 0x003;
	private TextView tv_protocol;
	
	private TextWatcher watcher; 
	private TextWatcher email_watcher; 
	private TextWatcher password_watcher; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		ctx = this;
		setContentView(R.layout.activity_register);
		getActionBar().setHomeButtonEnabled(true);
		valicode = (EditText) this.findViewById(R.id.valicode);
		et_pass = (EditText) this.findViewById(R.id.password);
		et_email = (EditText) this.findViewById(R.id.email_edit);
		mRegisterBtn = (Button) this.findViewById(R.id.register);
		et_name = (EditText) findViewById(R.id.username);
		
		RelativeLayout countryselect = (RelativeLayout)this.findViewById(R.id.countryselect_layout);
		countryselect.setOnClickListener(this);
		
		coutry_phone_sn = (TextView)findViewById(R.id.contry_sn);
		coutryName = (TextView)findViewById(R.id.country_name);	
		coutry_phone_sn_array = this.getResources().getStringArray(R.array.country_sn_array);
		coutry_name_array = this.getResources().getStringArray(R.array.country_name_array);
		coutryName.setText(coutry_name_array[countrySelectIndex]);
		
		bt_username_clear = (Button)this.findViewById(R.id.bt_username_clear);
		bt_username_clear.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		et_flag = (EditText) this.findViewById(R.id.et_flag);
		
		String s1=this.getResources().getString(R.string.protocol_detail_1);
		String s2=this.getResources().getString(R.string.protocol_detail_2);
		String url = getUrl();
		// Builds the terms text as HTML: the first string, then the second string as a coloured
		// anchor to the URL from getUrl.
		String htmlTxt=s1+"<font color=#1ca9a6>"+"<a href="+url+">"+s2+"</a>"+"</font>";
		tv_protocol = (TextView)findViewById(R.id.tv_protocol);
		tv_protocol.setText(Html.fromHtml(htmlTxt));  
		// LinkMovementMethod lets a tap on the anchor open its link instead of being ignored by
		// the TextView.
		tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());  
		// The first tick is a reset: flagNum goes from -1 to -2, fails the >-1 test, so et_flag
		// shows the get-key label and flagNum is set to 120.
		UiMangerHandler.sendEmptyMessageDelayed(FLAG, 1000);
		
		bt_email_clear = (Button)this.findViewById(R.id.bt_email_clear);
		bt_pwd_clear = (Button)this.findViewById(R.id.bt_pwd_clear);
		bt_pwd_eye = (Button)this.findViewById(R.id.bt_pwd_eye);
		bt_email_clear.setOnClickListener(this);
		bt_pwd_clear.setOnClickListener(this);
		bt_pwd_eye.setOnClickListener(this);
		// The watchers must exist before they are attached below; each one shows its field's clear
		// button only while that field is not empty.
		initWatcher();
		et_name.addTextChangedListener(watcher);
		et_pass.addTextChangedListener(password_watcher);
		et_email.addTextChangedListener(email_watcher);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker (not RESULT_OK) keeps the current country.
		if(requestCode == SELECT_COUNTRY_INDEX && resultCode ==  RESULT_OK) {
			// The index returned by the picker is used directly in both arrays, so it must be in
			// range for each.
			countrySelectIndex = data.getIntExtra("CountryIndex", 1);
			coutryName.setText(coutry_name_array[countrySelectIndex]);		
			coutry_phone_sn.setText("+" + coutry_phone_sn_array[countrySelectIndex]);
		}
	}

	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		 case R.id.countryselect_layout:
			 Intent intent =new Intent();
			 intent.setClass(this, CountryListActivity.class);
			 startActivityForResult(intent, SELECT_COUNTRY_INDEX);
			break;
		case R.id.register:
			 final String identifyCode = valicode.getText().toString();	
			 String email = et_email.getText().toString();
			 final String userPass = et_pass.getText().toString();
			// The code and password are checked before the email. The password must be 6 to 12
			// characters: 5 is rejected and 12 is accepted.
			if (TextUtils.isEmpty(identifyCode)||TextUtils.isEmpty(userPass)) {
				Toast.makeText(this, R.string.validate_code_empty_tips , Toast.LENGTH_LONG).show();
				return;
			} else if (userPass.length() < 6|| userPass.length() > 12) {
				Toast.makeText(this, R.string.validate_code_length_error , Toast.LENGTH_LONG).show();
				return;
			} 
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(this, R.string.email_empty_tips , Toast.LENGTH_LONG).show();
				return;
			}
			// The email must have a local part, an @ and at least one dot-separated domain part;
			// anything else shows error_150 and sends nothing.
			if (!email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")){
				Toast.makeText(this, R.string.error_150, Toast.LENGTH_SHORT).show();
				return;
			}

			// The password is passed through Md5.GetCodeMd5 before sending, and the area code
			// comes from the selected country index.
			HttpParamsBuild params = HttpParamsBuild.newBuilder().
						putParam("phone", et_name.getText().toString())
					 .putParam("password", Md5.GetCodeMd5(userPass))
					 .putParam("code", identifyCode)
					 .putParam("email", email)
					 .putParam("areaCode", coutry_phone_sn_array[countrySelectIndex]).build();
			 HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.REGIRSTER_PASSWORD, params, new DefaultHttpCallback(RegisterActivity.this, false, null) {
				@Override
				public void success(Map<String, Object> data) {
					// The callback only posts a message, so the toast and activity switch run in
					// the handler.
					UiMangerHandler.sendEmptyMessage(REGISTERED_SUCCESS);	
				}
			 });
			break;
		case R.id.bt_pwd_eye:
			// Switches between the masked and the plain text input type and swaps the eye icon to
			// match.
			if (et_pass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
				bt_pwd_eye.setBackgroundResource(R.drawable.button_eye_s);
			    et_pass.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else {
				bt_pwd_eye.setBackgroundResource(R.drawable.button_eye_n);
				et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Puts the cursor after the last character so typing goes on at the end after the
			// switch.
			et_pass.setSelection(et_pass.getText().toString().length());
			break;
			
		case R.id.bt_pwd_clear:
			et_pass.setText("");
			break;
		// Asks for a verification code. The phone number must not be empty.
		case R.id.et_flag:
			userName = et_name.getText().toString();
			areaCode = coutry_phone_sn_array[countrySelectIndex];
			if(TextUtils.isEmpty(userName)) {
				Toast.makeText(this, R.string.phone_num_empty_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			SendVerificationCode(areaCode, userName);
			// Blocks repeated taps. The countdown reset or a failed request makes the button
			// clickable again.
			et_flag.setClickable(false);
			break;
		case R.id.bt_email_clear:
			et_email.setText("");
			break;
		default :
			break;
		}

	}
	
	private void initWatcher()
	{
		watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() > 0){
					bt_username_clear.setVisibility(View.VISIBLE);
				}else{
					bt_username_clear.setVisibility(View.INVISIBLE);
				}
				
			}
		};
		
		email_watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() > 0){
					bt_email_clear.setVisibility(View.VISIBLE);
				}else{
					bt_email_clear.setVisibility(View.INVISIBLE);
				}
				
			}
		};
		
		password_watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() > 0){
					bt_pwd_clear.setVisibility(View.VISIBLE);
				}else{
					bt_pwd_clear.setVisibility(View.INVISIBLE);
				}
				
			}
		};

	}

	/**
	 * Sends the phone number and area code to the validate-phone endpoint.
	 * HttpURLConstant.setUrlHead is given the area code first, before the request is built.
	 */
	private void SendVerificationCode(String areaCode, String userName) {
		HttpURLConstant.setUrlHead(areaCode);
		HttpParamsBuild params = HttpParamsBuild.newBuilder()
		 		.putParam("phone", userName)
		 		.putParam("areaCode", areaCode).build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.VALIDATE_PHONE, params, new DefaultHttpCallback(RegisterActivity.this, false, null) {
			@Override
			public void success(Map<String, Object> data) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Sets the visible countdown to 120 on the UI thread.
						flagNum = 120;
						et_flag.setText(String.valueOf(flagNum));
					}
				});
				// Removing any queued tick first keeps a single tick chain running, so the
				// countdown still drops one per second.
				UiMangerHandler.removeMessages(FLAG);
				UiMangerHandler.sendEmptyMessageDelayed(FLAG, 1000);
			}
			@Override
			public void failure(int code) {
				super.failure(code);
				// A failed request lets the user tap for a code again.
				et_flag.setClickable(true);	
			}
			@Override
			public void error(VolleyError error) {
				super.error(error);
			}
		});
	}
	
	/**
	 * Returns the terms link from the protocol_website string resource.
	 */
	private String getUrl(){
		String privacy=this.getResources().getString(R.string.protocol_website); 
		return privacy;
	}
	
	/**
	 * Runs on the thread that created the activity, so it may touch views directly. It is shared
	 * by the countdown and the registration result.
	 */
	final Handler UiMangerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REGISTERED_SUCCESS:
            	Toast.makeText(RegisterActivity.this, R.string.register_success_tips, Toast.LENGTH_LONG).show();
            	Intent intent = new Intent();
            	intent.setClass(RegisterActivity.this, LoginActivity.class);
            	RegisterActivity.this.startActivity(intent);
            	// finish removes this screen so Back from login does not return to the filled-in
            	// form.
            	RegisterActivity.this.finish();
            	break;
            case FLAG:
            	// Counts down by one each second. After a request the field shows 119, 118 and so
            	// on to 0, then the next tick makes flagNum -1, shows the get-key label,
            	// re-enables the button and rearms 120.
            	et_flag.setText(String.valueOf(--flagNum));
            	if(flagNum>-1){
            		UiMangerHandler.sendEmptyMessageDelayed(FLAG, 1000);	
            	}else{
            		et_flag.setText(R.string.get_key);
            		et_flag.setClickable(true);
            		flagNum=120;
            	}
            	break;
            }
            super.handleMessage(msg);
        }
    };
    
     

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
		// Drops queued ticks and results so the handler does not touch views after the activity is
		// gone.
		UiMangerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
