package com.velneren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velneren.AppTestSupport;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.map.gmap.RealTimeTraceFragment_Gmap;
import com.velneren.watch.R;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstStartShowsTheIntroduction() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(IntroductionActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void logInOpensTheMainScreenWithTheWatch() throws Exception {
		accountWithWatch();
		DrawerMainActivity main = logIn();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RealTimeTraceFragment_Gmap);
		TextView babyName = (TextView) main.findViewById(R.id.tv_main_second);
		waitFor(() -> babyName.getText().toString().contains("小明"));
	}
}
