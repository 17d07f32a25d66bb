/*
 * Drives the chat screen end to end through the test server. The watch's side is played by
 * multipart HTTP posts, and the app sends texts and recorded voices. Failed texts are resent after
 * rebinding. Received voice files are downloaded by hand through Robolectric's DownloadManager and
 * played through the screen's SoundPool. The main field keeps the logged-in main screen for the
 * whole test, so a second openChat only taps the grid again. Helpers read messages from the chat
 * list's adapter and rows from its laid-out children.
 */
package com.velneren.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pellenor.database.service.MessageForBabyDatabaseService;
import com.velneren.AppTestSupport;
import com.velneren.databeans.MessageForBabyDatabean;
import com.velneren.drawer.DrawerMainActivity;
import com.velneren.utils.SoundUtils;
import com.velneren.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {
	/**
	 * The same bytes are uploaded as the watch's voice and written into the app's recording, so
	 * the server's stored file can be compared byte for byte.
	 */
	private static final byte[] VOICE = "#!AMR\n voice".getBytes();
	private DrawerMainActivity main;

	/** Logs in and opens the chat from the map's function grid (item 3). */
	private MessageForBabyActivity openChat() throws Exception {
		// Only the first call in a test logs in; later calls reuse main.
		if (main == null) {
			// Tests that need a message before login create the account themselves, and this skips
			// creating it twice.
			if (watch == null) {
				accountWithWatch();
			}
			main = logIn();
			TextView babyName = (TextView) main.findViewById(R.id.tv_main_second);
			// The nickname appears once the watch list has arrived, which is needed before the
			// function grid acts on the current watch.
			waitFor(() -> babyName.getText().toString().contains("小明"));
			// 手表列表到达后, 从菜单重新打开实时定位页
			Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			((ListView) main.findViewById(R.id.drawer_gridview)).performItemClick(null, 0, 0);
			// A different fragment instance shows the map screen was rebuilt after the watch list
			// arrived.
			waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != first);
		}
		((GridView) main.findViewById(R.id.main_function_griditem)).performItemClick(null, 3, 3);
		return launch(waitForStarted(MessageForBabyActivity.class));
	}

	/** What the watch does: sends a voice message through the stand-in. */
	private void watchSendsVoice() throws Exception {
		// The watch is named by its serial number in the query.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/standin/msg?sn=" + watch.sn).openConnection();
		c.setDoOutput(true);
		// The body holds a single part named content with a file name, ended by the closing
		// boundary "--b0--".
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream out = c.getOutputStream();
		out.write("--b0\r\nContent-Disposition: form-data; name=\"content\"; filename=\"v.amr\"\r\n\r\n".getBytes());
		out.write(VOICE);
		out.write("\r\n--b0--\r\n".getBytes());
		// Reading the response code sends the body and waits for the server's answer.
		assertEquals(200, c.getResponseCode());
	}

	private static ListView list(MessageForBabyActivity chat) {
		return (ListView) chat.findViewById(R.id.lv_sms);
	}

	private static MessageForBabyDatabean message(MessageForBabyActivity chat, int position) {
		return (MessageForBabyDatabean) list(chat).getAdapter().getItem(position);
	}

	private static View row(MessageForBabyActivity chat, int position) {
		ListView list = list(chat);
		// Child indexes count from the first visible row, so position 0 with first visible 0 is
		// child 0. It waits until the list has laid that row out.
		waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void showsTheConversationAndFetchesOnlyNewMessages() throws Exception {
		accountWithWatch();
		watchSendsVoice();
		MessageForBabyActivity chat = openChat();
		// The message posted before login is the only one.
		waitFor(() -> list(chat).getCount() == 1);
		// A message from the watch carries the watch's id as its sender.
		assertEquals(watch.id, message(chat, 0).getSenderId());
		chat.finish();
		watchSendsVoice();
		// 重新打开: 先显示本地保存的, 再只取最后一条之后的
		MessageForBabyActivity again = openChat();
		waitFor(() -> list(again).getCount() == 2);
		// Reopening shows the stored message plus the newly fetched one, and the test expects the
		// new message's id to be "2".
		assertEquals("2", message(again, 1).getMessageId());
	}

	@Test
	public void sendsATextAndThenGetsTheAnswer() throws Exception {
		MessageForBabyActivity chat = openChat();
		EditText input = (EditText) chat.findViewById(R.id.et_sms);
		View send = chat.findViewById(R.id.bt_send);
		input.setText("   ");
		// A message of only spaces keeps the send button hidden.
		assertEquals(View.GONE, send.getVisibility());
		input.setText("你好");
		send.performClick();
		waitFor(() -> MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus().equals(message(chat, 0).getStatus()));
		// 五分钟内的第一条消息带时间
		assertEquals("true", message(chat, 0).getShowTime());
		// The server records what the watch received, in arrival order.
		assertEquals("你好", watch.messages.get(0).get("content"));
		assertEquals("你好", ((TextView) row(chat, 0).findViewById(R.id.tv_content)).getText().toString());
		watchSendsVoice();
		chat.finish();
		MessageForBabyActivity again = openChat();
		// The stored text plus the watch's reply make two rows after reopening.
		waitFor(() -> list(again).getCount() == 2);
	}

	@Test
	public void resendsATextThatFailed() throws Exception {
		MessageForBabyActivity chat = openChat();
		// With no members the server refuses the send, and the app shows the error_111 text in a
		// toast.
		watch.members.clear();
		((EditText) chat.findViewById(R.id.et_sms)).setText("在哪");
		chat.findViewById(R.id.bt_send).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(chat.getString(R.string.error_111)));
		// Binding again before the resend lets the second attempt succeed.
		server.store.bind(watch, account, "爸爸");
		// The failed message keeps its row with a failure icon, and tapping the icon resends it.
		View resend = row(chat, 0).findViewById(R.id.iv_status_send_failure);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		waitFor(() -> watch.messages.size() == 1);
		assertEquals("在哪", watch.messages.get(0).get("content"));
	}

	@Test
	public void recordsAndSendsAVoice() throws Exception {
		MessageForBabyActivity chat = openChat();
		// 录音的 15 秒时限动画只随时钟走, 不让 Robolectric 一口气放完
		ShadowChoreographer.setPaused(true);
		chat.findViewById(R.id.layout_voice).performClick();
		View speak = chat.findViewById(R.id.bt_press_to_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		// Pressing the button starts recording; the one-second idle lets the recorder create its
		// file under the voice directory.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// 没有麦克风: 录音机建好的文件里写入录音内容
		File[] recorded = new File(Environment.getExternalStorageDirectory(), "voice").listFiles();
		// The directory is expected to hold exactly this one recording.
		assertEquals(1, recorded.length);
		try (OutputStream out = new FileOutputStream(recorded[0])) {
			out.write(VOICE);
		}
		Thread.sleep(400);// 录音时长按真实时间计, 短于 0.3 秒的不发送
		// Releasing the button ends the recording and sends it.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus().equals(message(chat, 0).getStatus()));
		// The message content is the uploaded file's path on the server; the store keys files by
		// that path with a leading slash.
		assertArrayEquals(VOICE, server.store.files.get("/" + watch.messages.get(0).get("content")).bytes);
		TextView seconds = (TextView) row(chat, 0).findViewById(R.id.tv_sec);
		assertEquals(View.VISIBLE, seconds.getVisibility());
		// The seconds label shows the message's extra content followed by a double quote.
		assertEquals(message(chat, 0).getMessageContentMore() + "\"", seconds.getText().toString());
		// 宝贝回了话, 回到聊天界面时取到
		watchSendsVoice();
		// Resuming the screen is what makes it fetch new messages.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
		waitFor(() -> list(chat).getCount() == 2);
	}

	/** The platform's download manager, as Robolectric keeps it: it only records the requests. */
	private static ShadowDownloadManager downloads() {
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// Robolectric 的下载号从 0 起, 而平台从 1 起 (0 是聊天界面"没有重新下载"的值)
		manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")));
		// The dummy request takes id 0, so the app's first real request gets id 1. This must run
		// before the chat opens.
		return shadowOf(manager);
	}

	/** Does what the download service would: fetches the file, saves it, broadcasts the end. */
	private static String download(ShadowDownloadManager downloads, long id) throws Exception {
		// Waits until the request with this id exists; ids equal their index, so a count above id
		// means it has been made.
		waitFor(() -> downloads.getRequestCount() > id);
		DownloadManager.Request request = downloads.getRequest(id);
		String path = shadowOf(request).getDestination().getPath();
		try (OutputStream out = new FileOutputStream(path)) {
			// Fetches the URL the app asked for and writes it to the destination the app chose.
			out.write(new URL(shadowOf(request).getUri().toString()).openStream().readAllBytes());
		}
		// The id extra lets the app's receiver match the finished download.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling delivers the broadcast to the app on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return path;
	}

	private static boolean played(MessageForBabyActivity chat, String path) throws Exception {
		Field field = MessageForBabyActivity.class.getDeclaredField("soundUtils");
		field.setAccessible(true);
		android.media.SoundPool speaker = ((SoundUtils) field.get(chat)).soundPool;
		// The shadow SoundPool is told the path finished loading, and only then is it asked
		// whether that path was played.
		shadowOf(speaker).notifyPathLoaded(path, true);
		return shadowOf(speaker).wasPathPlayed(path);
	}

	private static String storedStatus(MessageForBabyActivity chat, String messageId) {
		// Reads the status from the local database; get(0) fails if no row has this id.
		return new MessageForBabyDatabaseService<MessageForBabyDatabean>(chat)
				.getListRecord(MessageForBabyDatabean.class, "messageId=?", messageId).get(0).getStatus();
	}

	@Test
	public void playsAReceivedVoiceOnceDownloadedAndMarksItRead() throws Exception {
		ShadowDownloadManager downloads = downloads();
		accountWithWatch();
		watchSendsVoice();
		MessageForBabyActivity chat = openChat();
		// Id 1 is the app's download of the received voice, started when the chat fetched it.
		String path = download(downloads, 1);
		View row = row(chat, 0);
		// A voice not yet played shows the unread icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_status_unread).getVisibility());
		row.findViewById(R.id.tv_content).performClick();
		assertTrue(played(chat, path));
		// Playing marks the message read in the local database.
		waitFor(() -> MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD.getStatus().equals(storedStatus(chat, "1")));
	}

	@Test
	public void downloadsAgainAVoiceTappedBeforeItArrived() throws Exception {
		ShadowDownloadManager downloads = downloads();
		accountWithWatch();
		watchSendsVoice();
		MessageForBabyActivity chat = openChat();
		// Two requests means the dummy one plus the app's, so the file is still missing when the
		// row is tapped.
		waitFor(() -> downloads.getRequestCount() == 2);
		row(chat, 0).findViewById(R.id.tv_content).performClick();
		// The tap queued a second download, id 2, and completing it plays the file.
		String path = download(downloads, 2);
		assertTrue(played(chat, path));
		// The read status is already stored once the second download has played.
		assertEquals(MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD.getStatus(), storedStatus(chat, "1"));
	}
}
