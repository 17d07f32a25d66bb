/*
 * Settings screen for three notification switches, receive new messages, sound and shake, stored
 * in the "USERINFO" SharedPreferences. init reads the three flags, each defaulting to true, and
 * showStatus draws the switch images and shows or hides the sound/shake panel. Each click flips a
 * flag, redraws its switch and commits the new value at once. Turning the master switch off or on
 * sets both sub-switches the same way, and turning off the last of sound and shake also turns the
 * master off through noName.
 */
package com.cysarix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;

public class MessageNotifyActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton ib_receive_new_message;
	private ImageButton ib_sound;
	private ImageButton ib_shake;
	/**
	 * These defaults are overwritten in init from the stored preferences before anything reads
	 * them.
	 */
	private boolean receive_new_message = true;
	private boolean receive_new_message_sound = true;
	private boolean receive_new_message_shake = true;
	private LinearLayout layout_sound_shake;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notify);
		init();
		// showStatus must follow init, because it depends on the flags and views that init loads.
		showStatus();
		setListeners();		
	}

	/**
	 * 根据消息提醒设置初始化界面
	 */
	private void showStatus() {

		if (receive_new_message) {
			layout_sound_shake.setVisibility(View.VISIBLE);
			ib_receive_new_message
					.setBackgroundResource(R.drawable.switch_open);
		} else {
			layout_sound_shake.setVisibility(View.GONE);
			ib_receive_new_message
					.setBackgroundResource(R.drawable.switch_closeed);
		}
		// The visibility set here wins over the first block: for example, with receive false,
		// sound true and shake false, the first block sets GONE and the last branch sets VISIBLE.
		// The four branches cover every combination of the two flags.
		if (receive_new_message_shake && receive_new_message_sound) {
			layout_sound_shake.setVisibility(View.VISIBLE);
			ib_sound.setBackgroundResource(R.drawable.switch_open);
			ib_shake.setBackgroundResource(R.drawable.switch_open);
		} else if (!receive_new_message_shake && !receive_new_message_sound) {
			ib_sound.setBackgroundResource(R.drawable.switch_closeed);
			ib_shake.setBackgroundResource(R.drawable.switch_closeed);
			layout_sound_shake.setVisibility(View.GONE);
		} else if (receive_new_message_shake && !receive_new_message_sound) {
			layout_sound_shake.setVisibility(View.VISIBLE);
			ib_sound.setBackgroundResource(R.drawable.switch_closeed);
			ib_shake.setBackgroundResource(R.drawable.switch_open);
		} else if (!receive_new_message_shake && receive_new_message_sound) {
			layout_sound_shake.setVisibility(View.VISIBLE);
			ib_sound.setBackgroundResource(R.drawable.switch_open);
			ib_shake.setBackgroundResource(R.drawable.switch_closeed);
		}
	}

	private void setListeners() {
		ib_receive_new_message.setOnClickListener(this);
		ib_shake.setOnClickListener(this);
		ib_sound.setOnClickListener(this);
	}

	private void init() {
		ib_receive_new_message = (ImageButton) this
				.findViewById(R.id.ib_receive_new_message);
		ib_sound = (ImageButton) this.findViewById(R.id.ib_sound);
		ib_shake = (ImageButton) this.findViewById(R.id.ib_shake);
		layout_sound_shake = (LinearLayout) this
				.findViewById(R.id.layout_sound_shake);
		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		//初始化消息提醒设置
		receive_new_message = sp.getBoolean("receive_new_message", true);
		receive_new_message_shake = sp.getBoolean("receive_new_message_shake", true);
		receive_new_message_sound = sp.getBoolean("receive_new_message_sound", true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_receive_new_message:
			receiveNewMessageSwitch();
			break;
		case R.id.ib_sound:
			soundSwitch();
			break;
		case R.id.ib_shake:
			shakeSwitch();
			break;
		}
	}

	private void shakeSwitch() {
		// Only turning shake off calls noName; turning it on cannot leave both sub-switches off.
		if (receive_new_message_shake) {
			closeShake();
			noName();
		} else {
			// 打开shake
			openShake();
		}
	}

	/**
	 * 关闭振动提醒
	 */
	private void closeShake() {
		ib_shake.setBackgroundResource(R.drawable.switch_closeed);
		receive_new_message_shake = false;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("receive_new_message_shake", receive_new_message_shake);
		editor.commit();
	}
	
	/**
	 * 打开振动提醒
	 */
	private void openShake(){
		ib_shake.setBackgroundResource(R.drawable.switch_open);
		receive_new_message_shake = true;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("receive_new_message_shake", receive_new_message_shake);
		editor.commit();
	}
	
	private void soundSwitch() {
		if (receive_new_message_sound) {
			// 关闭sound
			closeSound();
		} else {
			// 打开sound
			openSound();
		}
		// noName runs after either direction, but it acts only after a close, since an open leaves
		// sound true.
		noName();
	}
	
	/**
	 * 关闭声音提醒
	 */
	private void closeSound() {
		ib_sound.setBackgroundResource(R.drawable.switch_closeed);
		receive_new_message_sound = false;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("receive_new_message_sound", receive_new_message_sound);
		editor.commit();
	}
	
	/**
	 * 打开声音提醒
	 */
	private void openSound(){
		ib_sound.setBackgroundResource(R.drawable.switch_open);
		receive_new_message_sound = true;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("receive_new_message_sound", receive_new_message_sound);
		editor.commit();
	}
	
	private void receiveNewMessageSwitch() {
		if (receive_new_message) {
			//关闭receive
			closeReceive();
			closeShake();
			closeSound();
		} else {
			//打开 receive
			openReceive();
			// Re-enabling the master turns both sound and shake on, whatever they were before it
			// was closed.
			openShake();
			openSound();
		}

	}
	
	/**
	 * 关闭消息接收提醒
	 */
	private void closeReceive(){
		receive_new_message = false;
		ib_receive_new_message.setBackgroundResource(R.drawable.switch_closeed);
		// The exit animation is set before GONE, so hiding the panel plays the scale-out.
		layout_sound_shake.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_exit));
		layout_sound_shake.setVisibility(View.GONE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("receive_new_message", receive_new_message);
		// commit writes synchronously on the calling thread, so the value is stored before the
		// click handler returns.
		editor.commit();
	}
	/**
	 * 打开消息接收提醒
	 */
	private void openReceive(){
		receive_new_message = true;
		ib_receive_new_message
				.setBackgroundResource(R.drawable.switch_open);
		layout_sound_shake.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_enter));
		layout_sound_shake.setVisibility(View.VISIBLE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("receive_new_message", receive_new_message);
		editor.commit();
	}

	/**
	 * 判断消息个提醒是否全部关闭，如若，则关闭此功能
	 */
	private void noName() {
		// Example: sound is off and shake is on, and the user taps shake. closeShake sets shake to
		// false, this check sees both flags false, and closeReceive turns the master off and hides
		// the panel.
		if (!receive_new_message_shake && !receive_new_message_sound) {
			closeReceive();
		}
	}
}
