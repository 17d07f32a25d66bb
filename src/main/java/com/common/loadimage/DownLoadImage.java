package com.common.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载宝贝头像, 保存为 外部存储根目录/babyId (无扩展名), 地图页面从该路径读取头像.
 * 用法: new DownLoadImage(context, imageView或null, babyId).execute(headImageUrl)
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "DownLoadImage";
	private static final int TIMEOUT = 10000;

	private Context context;
	private ImageView imageView;//下载完成后显示头像, 可为null
	private String babyId;

	public DownLoadImage(Context context, ImageView imageView, String babyId) {
		this.context = context;
		this.imageView = imageView;
		this.babyId = babyId;
	}

	/**
	 * 头像的本地保存路径
	 */
	private static String getLocalPath(String babyId) {
		return Environment.getExternalStorageDirectory().getPath() + "/" + babyId;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])
				|| TextUtils.isEmpty(babyId)) {
			return null;
		}
		File file = new File(getLocalPath(babyId));
		// 先写临时文件, 下载完整后再替换, 避免留下半个头像
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download failed, code=" + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			if (file.exists() && !file.delete()) {
				Log.e(TAG, "can't replace " + file);
			}
			if (!tmp.renameTo(file)) {
				Log.e(TAG, "can't rename " + tmp + " to " + file);
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + params[0] + ": " + e);
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (tmp.exists()) {
				tmp.delete();
			}
		}
		// 只有需要显示时才解码
		return imageView != null ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
