/*
 * Exercises the moments screens against a local test server. Moments are published through a
 * direct HTTP call to the server, the activities are built with Robolectric, and waitFor polls
 * until asynchronous loads settle. The tests cover listing and deleting your own moments,
 * commenting and liking, reporting another parent's moment, and the picture pager. Small helpers
 * publish moments, build the intent the feed would send, fake touch gestures and count list rows
 * apart from headers and footers.
 */
package com.cysarix.findmoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cysarix.databeans.CheckFindMomentBean;
import com.velneren.AppTestSupport;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The moments: my own list and deleting, a moment's comments and likes, reporting, the picture pager. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest extends AppTestSupport {
	/**
	 * A second account's phone, so that moments published under it count as another parent's.
	 */
	private static final String MUM = "13800000002";

	@Test
	public void myMomentsAreListedAndDeletedByLongPressOrSwipe() throws Exception {
		accountWithWatch();
		// Registers MUM as an account before anything is published under that phone.
		server.store.addAccount(MUM, "86", "x", "");
		logIn();
		topic(PHONE, "text=first");
		topic(MUM, "text=mine");
		topic(PHONE, "text=second&image=1");
		ListView list = (ListView) Robolectric.buildActivity(MyMomentActivity.class).setup().get().findViewById(R.id.lv_my_moment);
		// Three moments exist but only PHONE's two are listed. The next assertion shows the newest
		// is first.
		waitFor(() -> rows(list) == 2);
		assertEquals("second", ((CheckFindMomentBean) list.getItemAtPosition(0)).getContent());

		// A long press on row 0 asks for confirmation, and the positive button deletes second,
		// leaving first.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Also waits for a child view, because the swipe below needs a laid-out row.
		waitFor(() -> rows(list) == 1 && list.getChildCount() > 0);
		assertEquals("first", ((CheckFindMomentBean) list.getItemAtPosition(0)).getContent());

		// 向左滑过菜单宽度的一半, 菜单展开; 点"删除"
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Moves from x=300 to x=150, which is 150 pixels left and well past half of the 90-pixel
		// menu, so the row ends scrolled by exactly 90.
		swipe(list, row.getTop() + row.getHeight() / 2f, 300, 150);
		// The row's second child holds the menu, and its first child is the delete item.
		TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		assertEquals(90, delete.getWidth());
		assertEquals(90, row.getScrollX());
		assertEquals(list.getContext().getString(R.string.delete), delete.getText().toString());
		delete.performClick();
		waitFor(() -> rows(list) == 0);
		// Reads topics under the store's monitor. Only MUM's topic remains after both of PHONE's
		// are deleted.
		synchronized (server.store) {
			assertEquals(1, server.store.topics.size());
		}
	}

	@Test
	public void myMomentIsCommentedAndLiked() throws Exception {
		accountWithWatch();
		logIn();
		topic(PHONE, "text=hello");
		ListView list = (ListView) Robolectric.buildActivity(MyMomentActivity.class).setup().get().findViewById(R.id.lv_my_moment);
		waitFor(() -> rows(list) == 1);
		// A click on row 0 starts CommentActivity, and launch builds it from the captured intent.
		list.performItemClick(null, 0, 0);
		CommentActivity moment = launch(waitForStarted(CommentActivity.class));
		assertEquals("hello", ((TextView) moment.findViewById(R.id.content)).getText().toString());

		TextView commentNum = (TextView) moment.findViewById(R.id.tv_commentNum);
		// Tapping the comment count opens the input row. Publishing trims the text to nice and
		// hides the row again.
		commentNum.performClick();
		((EditText) moment.findViewById(R.id.et_comment_sms)).setText(" nice ");
		moment.findViewById(R.id.tv_comment_publish).performClick();
		ListView comments = (ListView) moment.findViewById(R.id.lv_comment);
		waitFor(() -> rows(comments) == 1);
		assertEquals("1", commentNum.getText().toString());
		assertEquals(View.GONE, moment.findViewById(R.id.ll_layout_input).getVisibility());
		// Position 1 is read because rows treats one position as a header and counts a single
		// comment.
		View comment = comments.getAdapter().getView(1, null, comments);
		assertEquals("nice", ((TextView) comment.findViewById(R.id.tv_comment_content)).getText().toString());
		// The commenter is shown by phone number with digits four to seven replaced by stars.
		assertEquals("138****0001", ((TextView) comment.findViewById(R.id.tv_comment_nickname)).getText().toString());

		TextView likes = (TextView) moment.findViewById(R.id.tv_likenum);
		likes.performClick();
		waitFor(() -> "1".equals(likes.getText().toString()));
		// A second tap undoes the like, so one user's likes toggle between 0 and 1.
		likes.performClick();
		waitFor(() -> "0".equals(likes.getText().toString()));
	}

	@Test
	public void anotherParentsMomentIsReportedOnce() throws Exception {
		CommentActivity moment = openFromTheFeed();
		// Keeps the current dialog so the wait below can spot the new one by identity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		report(moment, R.id.disu);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content);
		assertEquals(moment.getString(R.string.is_sure_report), text.getText().toString());
		// 每人只能举报一次
		report(moment, R.id.qita);
		// The second report uses a different reason and is still refused with error_172, so the
		// limit is per user, not per reason.
		waitFor(() -> moment.getString(R.string.error_172).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMomentsPictureOpensInThePager() throws Exception {
		CommentActivity moment = openFromTheFeed();
		moment.findViewById(R.id.iv_moment_img).performClick();
		Intent pager = waitForStarted(ImagePagerActivity.class);
		ImagePagerActivity images = launch(pager);
		assertEquals("1/1", ((TextView) images.findViewById(R.id.tv_image_indicator)).getText().toString());
		ViewGroup pages = (ViewGroup) images.findViewById(R.id.vp_image_pager);
		waitFor(() -> pages.getChildCount() == 1 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
		// 480 is the intrinsic width of the picture that the server returns for a moment published
		// with image=1.
		assertEquals(480, ((ImageView) pages.getChildAt(0)).getDrawable().getIntrinsicWidth());
	}

	/** Another parent's moment with a picture, opened as the moments feed opens it. */
	private CommentActivity openFromTheFeed() throws Exception {
		accountWithWatch();
		server.store.addAccount(MUM, "86", "x", "");
		logIn();
		// Parses the server's JSON for the published moment into the bean the feed would pass
		// along.
		CheckFindMomentBean bean = JSON.parseObject(topic(MUM, "text=look&image=1"), CheckFindMomentBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("type", "reportMoment").putExtra("findmoment_key", bean);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private static void report(CommentActivity moment, int reason) {
		shadowOf(moment).clickMenuItem(R.id.report_moment);
		// Found through the application shadow, because the menu opens the popup without returning
		// it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(reason).performClick();
		// Choosing a reason must close the popup.
		assertFalse(popup.isShowing());
	}

	private static void swipe(ListView list, float y, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t, and event times step by 50 ms. y stays fixed, so
		// the list sees purely horizontal motion.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static int rows(ListView list) {
		// Counts data rows only: an adapter count of 3 with one header and one footer gives 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A parent publishes a moment; returns it as the server lists it. */
	private String topic(String phone, String query) throws Exception {
		// Publishes through the test server's HTTP endpoint. The query is appended unencoded, so
		// its values must already be URL-safe.
		try (InputStream in = new URL(server.baseUrl() + "/standin/topic?phone=" + phone + "&" + query).openStream()) {
			// The \A delimiter makes next() return the whole response as one string.
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}
}
