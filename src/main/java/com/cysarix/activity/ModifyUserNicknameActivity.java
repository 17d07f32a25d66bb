/*
 * Edits the user's nickname and returns it to the caller. The incoming "nickname" extra fills the
 * text field; the OK menu item, or the home button after confirmation, hands the trimmed text back
 * with result code 104. Leaving with an empty field, with unchanged text, or by declining the
 * dialog finishes without setting a result.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velneren.activity.BaseActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.watch.R;

/**
 * 用户修改昵称界面
 * 
 */
public class ModifyUserNicknameActivity extends BaseActivity implements View.OnClickListener {
	/**昵称输入框*/
	private EditText et_nickname;
	private ImageView iv_cancel;
	
	
	private String nickname;
	/**
	 * Always trimmed before use; compared against nickname to decide whether to ask about saving.
	 */
	private String nicknameNew;		// 新输入的昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_nickname);
		init();
		setListeners();
	}
	
	/**
	 * 设置监听
	 */
	private void setListeners(){
		iv_cancel.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	private void init() {
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		// 昵称
		nickname = getIntent().getStringExtra("nickname");
		// Replacing null with "" keeps the setSelection and equals calls below from working on
		// null.
		if(TextUtils.isEmpty(nickname)){
			nickname = "";
		}
		et_nickname.setText(nickname);
		// Puts the cursor after the last character so typing continues the existing nickname.
		et_nickname.setSelection(nickname.length());
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.modify_nickname, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Back/home path: an empty field exits without a result, unchanged text exits directly,
		// and changed text asks whether to save first.
		if (id == android.R.id.home) {
			// 返回
			nicknameNew = et_nickname.getText().toString().trim();
			if(TextUtils.isEmpty(nicknameNew)){
				// 昵称为空，直接退出
				finish();
			}  else {
				// Comparison uses the trimmed input, so only added leading or trailing spaces
				// count as no change.
				if(!nickname.equals(nicknameNew)){
					// 用户资料已修改
					CustomAlertDialogUtil
					.obtainCysarixDialogBuilder(this, R.string.is_save_has_modify_information)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 保存，并退出
									saveNickname();
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 取消，并退出
									finish();
								}
							}).create().show();
					// Returns here so the activity stays open while the dialog waits for an
					// answer.
					return true;
				}else{
					// 用户资料未修改
					finish();
				}
			}
		}else if (id == R.id.ok) {
			// 保存昵称
			saveNickname();
		}

		// Reached after finish() or saveNickname() for both items; finish() has already been
		// requested by then.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 保存昵称信息
	 */
	private void saveNickname(){
		nicknameNew = et_nickname.getText().toString().trim();
		// An empty trimmed value keeps the screen open with a prompt instead of returning a blank
		// nickname.
		if(TextUtils.isEmpty(nicknameNew)){
			Toast.makeText(ModifyUserNicknameActivity.this, R.string.please_enter_nickname, Toast.LENGTH_SHORT).show();
		}else{
			// 结果返回
			Intent data = new Intent();
			data.putExtra("nicknameNew", nicknameNew);
			// Result code 104 with the key "nicknameNew" is what the caller reads.
			setResult(104, data);
			finish();
		} 
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel:
			// 清除昵称
			et_nickname.setText("");
			break;
		default:
			break;
		}
	}
}
