package com.velneren.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.velneren.AppTestSupport;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.drawer.fragment.BabyInfoFragment;
import com.velneren.watch.R;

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
		familyListIfMissing();
		main = logIn();
		waitFor(() -> ((android.widget.TextView) main.findViewById(R.id.tv_main_second)).getText().toString().contains(String.valueOf(watch.baby.get("nickName"))));
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.drawer_gridview);
		menu.performItemClick(null, 5, 5);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BabyInfoFragment);
		return (BabyInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The family list is the family area's key; the page reads the user's relation from it. */
	private void familyListIfMissing() {
		if (server.signedPaths().contains("/device/family/list")) {
			return;
		}
		server.signed("/device/family/list", call -> {
			Store.Device d = call.device(server.store);
			List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();
			for (Store.Member m : d.members) {
				invites.add(WatchServer.map("relateName", m.relation, "isAdmin", m.uid.equals(d.adminUid) ? 1 : 0,
						"userId", Long.valueOf(m.uid), "phone", m.phone, "deviceId", Long.valueOf(d.id), "state", m.state));
			}
			return WatchServer.map("invites", invites);
		});
	}

	/** Answers the latest dialog with its positive button. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(int text) {
		waitFor(() -> main().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static android.content.Context main() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
