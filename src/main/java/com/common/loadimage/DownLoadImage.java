package com.common.loadimage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载宝贝头像, 保存为 外部存储根目录/babyId (无扩展名), 地图页面从该路径读取头像.
 * 用法: new DownLoadImage(context, null, babyId).execute(headImageUrl)
 */
public class DownLoadImage extends AsyncTask<String, Void, Void> {

	private static final String TAG = "DownLoadImage";

	private String babyId;

	public DownLoadImage(Context context, ImageView imageView, String babyId) {
		this.babyId = babyId;
	}

	@Override
	protected Void doInBackground(String... params) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + babyId;
		String tmpPath = path + ".tmp";
		try (InputStream in = new URL(params[0]).openStream(); OutputStream out = new FileOutputStream(tmpPath)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			if (!new File(tmpPath).renameTo(new File(path))) {
				throw new IOException("rename " + tmpPath + " failed");
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + params[0] + ": " + e);
			new File(tmpPath).delete();
		}
		return null;
	}
}
