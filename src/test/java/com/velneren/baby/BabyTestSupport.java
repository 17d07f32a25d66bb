/*
 * Shared steps for the baby tests. openBabyPage logs in, waits until the main screen names the
 * watch's baby, taps drawer row 5 and returns the BabyInfoFragment, leaving the activity in main.
 * confirm and waitForToast answer dialogs and match toasts by string resource. TextToastWithView
 * lets toast code that needs a view run under Robolectric.
 */
package com.velneren.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.AppTestSupport;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.watch.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Store;
import standin.server.WatchServer;

/** Opens the baby page as a user does: log in, then drawer row 5. */
abstract class BabyTestSupport extends AppTestSupport {
	protected DrawerMainActivity main;

	protected BabyInfoFragment openBabyPage() throws Exception {
		main = logIn();
		// Tapping the drawer before the baby data has loaded is avoided by waiting for the
		// nickname to appear in tv_main_second.
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_main_second)).getText().toString().contains(String.valueOf(watch.baby.get("nickName"))));
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.drawer_gridview);
		menu.performItemClick(null, 5, 5);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BabyInfoFragment);
		return (BabyInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The app targets SDK 21, where a text toast has a view (ToastUtils.picToast adds a picture to
	 * it); Robolectric's toasts have none.
	 */
	@Implements(Toast.class)
	public static class TextToastWithView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, int text, int duration) {
			// Resolves the string resource and goes through the CharSequence overload, so both
			// ways of making a text toast get a view.
			return makeText(context, context.getString(text), duration);
		}

		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Built by ShadowToast's own makeText, then given a LinearLayout that holds a single
			// TextView with the same text.
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}

	/** Answers the latest dialog with its positive button. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks results.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(int text) {
		// Only the latest toast is compared, so any later toast with other text hides an earlier
		// match.
		waitFor(() -> main().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Context main() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
