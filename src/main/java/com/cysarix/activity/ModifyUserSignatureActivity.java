/*
 * Edits the user's signature, keeps a character counter updated, and returns the new text to the
 * caller. The original comes from the "signature" extra; a text watcher stores the trimmed field
 * contents in signatureNew and shows its length against 80. The OK menu item returns the text with
 * result code 112 when it is non-empty and differs from the original; the home button asks for
 * confirmation in that case. All other exits finish without a result.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.activity.BaseActivity;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.watch.R;

/**
 * 修改签名
 * 
 */
public class ModifyUserSignatureActivity extends BaseActivity {

	private EditText et_signature;
	private TextView tv_count;

	private String signature;		// 原签名
	/**
	 * Set by the text watcher on every edit and again when a menu item is selected, always
	 * trimmed.
	 */
	private String signatureNew;	// 新签名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_signature);

		init();
		initViews();
		// Listeners are attached before showSignature() so the setText there fires the watcher,
		// which fills signatureNew and the counter for the initial text.
		setListeners();
		showSignature();
	}
	
	/**
	 * 设置监听
	 */
	private void setListeners(){
		et_signature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取输入框中的内容，计算输入个数
				signatureNew = s.toString().trim();
				if(signatureNew != null){
					tv_count.setText(signatureNew.length() + "/" + "80");
				}
			}
		});
	}
	
	/**
	 * 设置签名显示
	 */
	private void showSignature(){
		// signatureNew is still null here unless the watcher has already run, so the original
		// signature is normally the one shown.
		if(signatureNew != null){
			et_signature.setText(signatureNew);
			et_signature.setSelection(signatureNew.length());
		}else{
			et_signature.setText(signature);
			et_signature.setSelection(signature.length());
		}
	}

	private void init() {
		// Maps null or empty extras to "" so later equals and length calls always have a string.
		signature = TextUtils.isEmpty(getIntent().getStringExtra("signature")) ? "" : getIntent().getStringExtra("signature");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		et_signature = (EditText) findViewById(R.id.et_signature);
		tv_count = (TextView) findViewById(R.id.tv_count);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.modify_signature, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Read before branching so both the home and OK paths compare the current trimmed text
		// with the original.
		signatureNew = et_signature.getText().toString().trim();
		if (id == android.R.id.home) {
			// A changed but empty signature skips the dialog and exits without returning anything.
			if(!signature.equals(signatureNew)){
				if(!TextUtils.isEmpty(signatureNew)){
					// 有资料修改
					CustomAlertDialogUtil
					.obtainCysarixDialogBuilder(this, R.string.is_save_has_modify_information)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 保存，并退出
									saveSignature();
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 取消，并退出
									finish();
								}
							}).create().show();
				}else{
					// 签名为空，直接退出
					finish();
				}
			}else{
				// 未修改签名
				finish();
			}
			// Consumes the home event in every branch so the default up handling does not also
			// run.
			return true;
		} else if (id == R.id.ok) {
			// An empty field keeps the screen open with a prompt instead of returning a blank
			// signature.
			if(TextUtils.isEmpty(signatureNew)){
				Toast.makeText(ModifyUserSignatureActivity.this, R.string.please_enter_signature, Toast.LENGTH_SHORT).show();
				return true;
			}else{
				// An unchanged signature finishes without setting a result, so the caller gets
				// nothing to save.
				if(signature.equals(signatureNew)){
					// 签名未修改
					finish();
				}else{
					// 点击确定
					saveSignature();
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 保存签名
	 */
	private void saveSignature() {
		// 结果返回
		Intent data = new Intent();
		data.putExtra("signatureNew", signatureNew);
		// Result code 112 with the key "signatureNew" is what the caller reads.
		setResult(112, data);
		finish();
	}
}
