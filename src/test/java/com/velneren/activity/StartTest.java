package com.velneren.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velneren.AppTestSupport;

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
}
