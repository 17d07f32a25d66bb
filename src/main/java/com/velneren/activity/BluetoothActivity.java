/*
 * Shows an image that replays the alpha_anim animation every two seconds. onCreate starts the
 * first run and queues message 0 on UiHandler. Each message restarts the animation and queues the
 * next message, so the loop keeps going until onDestroy clears the queue.
 */
package com.velneren.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

@SuppressLint("HandlerLeak")
public class BluetoothActivity extends BaseActivity {

	private ImageView welcomeImg;
	Animation animation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(BluetoothActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		this.getActionBar().setHomeButtonEnabled(true);
		
		welcomeImg = (ImageView) this.findViewById(R.id.welcome);
		animation = AnimationUtils.loadAnimation(this,R.anim.alpha_anim);
		welcomeImg.startAnimation(animation);
		// Starts the self-renewing loop; each handled message schedules the next one.
		UiHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removing every pending message ends the loop; without this, the handler would keep
		// animating a destroyed screen.
		UiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler UiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				welcomeImg.startAnimation(animation);;
				UiHandler.sendEmptyMessageDelayed(0, 2000);
				break;
			}
		}
		
	};
}
