/*
 * Uploads a user's head image as an AsyncTask: doInBackground signs the token, posts the file as a
 * multipart part to the USER_HEAD_IMAGE endpoint with the other parameters in the query string,
 * and returns the response body. onPostExecute then parses it into Result and routes to this
 * object's own success or failure, which it implements as an HttpCallback.
 */
package com.http.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.cysarix.databeans.ChatMessageBean;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;
import com.network.http.Md5;
import com.network.http.fileloadwithClient.CustomMultipartEntity;
import com.network.http.result.Result;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUserHeadImageUpload extends AsyncTask<String, Integer, String> implements HttpCallback{

	private Context context;
	private Activity mActivity;
	private String path;
	private HttpParamsBuild httpParams;
	private ChatMessageBean bean;
	private int code;
	private boolean isResend;
	private RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao;
	private long totalSize;
	
	public HttpUserHeadImageUpload(Context context, String path, HttpParamsBuild httpHeadImageParams) {
		this.context = context;
		this.httpParams = httpHeadImageParams;
		// The context must be an Activity; any other Context makes this cast throw.
		this.mActivity = (Activity) context;
		this.path = path;
	}
	
	@Override
	protected void onPreExecute() {
		LogUtil.i("info", "onPreExecute..................");
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i("info", "doInBackground...........");
		
		String serverResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		// Both connect and read timeouts are 8000 ms; a stalled upload ends in the catch block,
		// leaving a null result.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 8000);
		
		/** 添加Token **/
		String token = (String) httpParams.getMap().get("token");
		// Unlike HttpRequest, signing here triggers on a non-null token value rather than on the
		// key being present, and it overwrites the token in the caller's map, so running again
		// with the same params re-signs the signed value.
		String et = (String) httpParams.getMap().get("et");
		if (token != null) {
			httpParams.getMap().put("token", Md5.md5(token + et + httpParams.getMap().get("uid")
					+ HttpURLConstant.RequestUrl.USER_HEAD_IMAGE.getKeywords()));
		}
		String requestURL = HttpURLConstant.RequestUrl.USER_HEAD_IMAGE.getUrl()  + "?" + httpParams.toString();

		HttpPost httpPost = new HttpPost(requestURL);
		
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});

			// The file is sent under the part name "image".
			multipartContent.addPart("image", new FileBody(new File(path)));

			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
			code = response.getStatusLine().getStatusCode();

		} catch (Exception e) {
			LogUtil.i("info", "上传头像异常....");
			e.printStackTrace();
		} finally {
			// Each run builds its own client and shuts its connection manager down here, whether
			// the upload succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}

		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		LogUtil.i("info", "onProgressUpdate.............");
	}

	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(String result) {
		LogUtil.i("info", "onPostExecute.............");
		if (result != null) {
			Result rs = null;
			try {
				// A parse exception is only printed, leaving rs null so the reply takes the
				// failure branch.
				rs = JSON.parseObject(result, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (rs != null && rs.isOk()){
				success(rs.getData());
			}else{
				failure(rs != null ? rs.getCode() : HttpStatus.SC_OK);
			}
		}else{
			failure(HttpStatus.SC_OK);
		}
		
	}

	@Override
	public void dismissDialog() {	
	}

	@Override
	public void failure(int statusCode) {
		if (mActivity != null &&  mActivity.isFinishing()) {
		}
		
	}

	@Override
	public void success(Map<String, Object> data) {
		if (mActivity != null &&  mActivity.isFinishing()) {
		}
		
	}

	@Override
	public void error(VolleyError error) {
		
	}

}
