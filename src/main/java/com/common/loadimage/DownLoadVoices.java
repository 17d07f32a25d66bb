package com.common.loadimage;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.network.http.HttpURLConstant;
import com.velneren.databeans.MessageForBabyDatabean;

import java.io.File;
import java.util.ArrayList;

/**
 * 用系统 DownloadManager 批量下载语音留言.
 * 文件保存为 dir/发送时间(毫秒)-cysarix.amr, 与消息的 messageContent 一致;
 * 下载地址为 getServiceUrlHead() + "/" + url.
 * handler 记的是重新下载 (点了本地没有的语音) 那一条的下载ID; 批量下载的ID
 * 不发给它, 免得盖掉用户点的那一条, 下载完成时把别的语音当成它来播放.
 */
public class DownLoadVoices extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "DownLoadVoices";
	private Context context;
	private String dir;
	private ArrayList<MessageForBabyDatabean> messages;

	public DownLoadVoices(Context context, String dir,
			ArrayList<MessageForBabyDatabean> messages, Handler handler) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		this.dir = dir;
		// 复制一份, 调用者随后会清空自己的列表
		this.messages = messages == null ? new ArrayList<MessageForBabyDatabean>()
				: new ArrayList<MessageForBabyDatabean>(messages);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null || TextUtils.isEmpty(dir)) {
			return 0;
		}
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			Log.e(TAG, "can't create " + dir);
		}
		int count = 0;
		for (MessageForBabyDatabean bean : messages) {
			// 只下载语音
			if (bean == null || TextUtils.isEmpty(bean.getUrl())
					|| !MessageForBabyDatabean.MessageType.VOICE.getType().equals(
							bean.getMessageType())) {
				continue;
			}
			File file = new File(folder, bean.getSendTime() + "-cysarix.amr");
			// 已下载过的不再下载
			if (file.isFile() && file.length() > 0) {
				continue;
			}
			String url = HttpURLConstant.getServiceUrlHead() + "/" + bean.getUrl();
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				request.setTitle("Cysarix");// 标题
				request.setDestinationUri(Uri.fromFile(file));
				downloadManager.enqueue(request);
				count++;
			} catch (RuntimeException e) {
				// 非法地址或没有存储权限
				Log.e(TAG, "enqueue " + url + ": " + e);
			}
		}
		return count;
	}

	@Override
	protected void onPostExecute(Integer count) {
		Log.i(TAG, "voice downloads enqueued: " + count);
	}
}
