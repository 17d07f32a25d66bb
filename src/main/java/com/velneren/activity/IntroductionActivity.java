/*
 * Shows a four-page swipeable guide built from fixed fragment instances and reveals the start
 * button only once the last page is selected. Tapping the button opens the login screen and
 * finishes this activity, so Back does not return to the guide.
 */
package com.velneren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.velneren.fragment.guidepage.GuidePage1;
import com.velneren.fragment.guidepage.GuidePage2;
import com.velneren.fragment.guidepage.GuidePage3;
import com.velneren.fragment.guidepage.GuidePage4;
import com.velneren.watch.R;

/**
 * 首次使用的引导页，滑到最后一页后进入登录
 */
public class IntroductionActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager guidePager;
	private Button startButton;
	/**
	 * The fragments are created with the activity and getItem hands them out, but
	 * FragmentPagerAdapter reuses any page the fragment manager already holds at a position
	 * instead of asking again.
	 */
	private final Fragment[] pages = { new GuidePage1(), new GuidePage2(), new GuidePage3(), new GuidePage4() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		guidePager = (ViewPager) findViewById(R.id.guide_pager);
		startButton = (Button) findViewById(R.id.btn_start_login);
		startButton.setOnClickListener(this);
		guidePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		guidePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示“立即体验”
				startButton.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
