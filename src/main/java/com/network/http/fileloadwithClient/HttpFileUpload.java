/*
 * Uploads an image file as a multipart POST on an AsyncTask worker while a horizontal progress
 * dialog shows the percent sent, then records the result locally. The query string is signed the
 * same way as in HttpUtils.httpConnect, against DEVICE_BABY_IMAGE. On a successful Result the file
 * is copied to external storage under the current baby id, and the database record gets the server
 * image path plus the new local path. The source is deleted if the copy worked, and the hosting
 * Activity is finished.
 */
package com.network.http.fileloadwithClient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.network.http.HttpURLConstant;
import com.network.http.Md5;
import com.network.http.params.Params;
import com.network.http.result.Result;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpFileUpload extends AsyncTask<String, Integer, String> {

	/**
	 * Created in onPreExecute, then updated and dismissed only from UI-thread callbacks.
	 */
	private ProgressDialog pd;
	private Context context;
	private String filePath;
	/**
	 * Length of the multipart body in bytes. It is set before execute so that progress callbacks
	 * can divide by it.
	 */
	private long totalSize;
	private Params httpParams;

	/**
	 * context must be an Activity, because onPostExecute casts it in order to finish the screen.
	 */
	public HttpFileUpload(Context context, String path, Params params) {
		this.context = context;
		filePath = path;
		httpParams = params;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("Uploading Picture...");
		pd.setCancelable(true);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// 定义返回结果
		String serverResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();

		String token = (String) httpParams.getMap().get("token");
		String et = (String) httpParams.getMap().get("et");
		// Like HttpUtils.httpConnect, this removes "et" and rehashes "token" in the caller's
		// Params, so one Params object serves a single upload.
		httpParams.getMap().remove("et");

		if (token != null) {
			httpParams.getMap()
					.put("token",
							Md5.md5(token + et + httpParams.getMap().get("uid")
									+ HttpURLConstant.RequestUrl.DEVICE_BABY_IMAGE.getKeywords()));
		}
		String paramsData = HttpURLConstant.COMMON_PARAMS + et + httpParams.toString();
		String requestURL = HttpURLConstant.RequestUrl.DEVICE_BABY_IMAGE.getUrl() + "?" + paramsData;

		HttpPost httpPost = new HttpPost(requestURL);
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

				@Override
				public void transferred(long num) {
					// Converts bytes written into a percentage; for example, 51200 of 204800 bytes
					// gives 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});

			multipartContent.addPart("image", new FileBody(new File(filePath)));

			totalSize = multipartContent.getContentLength();

			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			serverResponse = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connections whether the
			// request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}

		return serverResponse;

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress((int) (progress[0]));
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();

		if (result != null) {
			Result rs = JsonUtil.jsonToObject(result, Result.class);
			if (rs != null && rs.isOk()) {
				String temp = rs.getData().toString();
				// Drops the first 11 characters and the last one from the data's string form to
				// get the stored image path.
				String imagePath = temp.substring(11, temp.length() - 1);
				BindedWatchDatabaseService ads = new BindedWatchDatabaseService(context);
				// The destination file is named after CurrentBabyId directly under the external
				// storage root, so each upload for that id overwrites the previous copy.
				String newPath = Environment.getExternalStorageDirectory().getPath() + "/"
						+ AppConfig.getInstance().getDBValue("CurrentBabyId");

				boolean copied = false;
				try {
					// A failed copy is only printed; the record keeps its old local path and the
					// source is kept.
					copyFile(new File(filePath), new File(newPath));
					copied = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				ContentValues cv = new ContentValues();
				Log.e("@@@", readFromSD(filePath) + "--");
				cv.put("HeadImage", imagePath);
				if (copied) {
					cv.put("headImgLocalPath", newPath);
				}

				ads.updateRecord(cv, "bindWatchBabyId=?",
						AppConfig.getInstance().getDBValue("CurrentBabyId"));
				File temp_F = new File(filePath);
				if (copied) {
					temp_F.delete();
				}
			}

			// Runs for any non-null response, successful or not. A null result leaves the dialog
			// dismissed and the Activity open.
			Activity activity = (Activity) context;
			activity.finish();
		}

	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}

	/**
	 * Streams src into dst in 5 KB chunks, truncating any existing dst. Both streams are closed in
	 * finally even when the copy throws, and the IOException still reaches the caller.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(src));
			bos = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] b = new byte[5 * 1024];// 5K
			int len = -1;
			while ((len = bis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			bos.flush();
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}

		}

	}

	/**
	 * Returns the whole file as bytes, or null when the file is missing or reading fails. The
	 * array is sized from available() and filled by a single read call.
	 */
	public byte[] readFromSD(String sdFile) {

		File file = new File(sdFile);
		if (!file.exists()) {

			return null;
		}

		InputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(file));
			byte[] data = new byte[stream.available()];
			stream.read(data);
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
