/*
 * Sends a recorded voice message as an AsyncTask and records the outcome on its chat row.
 * doInBackground posts the file whose path is the bean's message content to the caller-supplied
 * url, with the parameters appended unchanged as a query string and no token signing.
 * onPostExecute parses the reply into Result and calls this class's own success or failure, which
 * set the bean's status and persist it through the DAO.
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

public class HttpVoiceUpload extends AsyncTask<String, Integer, String> implements HttpCallback {
	
    private Context context;
    private Activity mActivity;
    private String url;
    private HttpParamsBuild httpParams;
    private boolean isResend;
    private RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao;
    private ChatMessageBean bean;    
    private long totalSize;
	
    public HttpVoiceUpload(Context context, ChatMessageBean bean,
			RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao, String url,
			HttpParamsBuild httpParams) {
		super();
		this.context = context;
		this.bean = bean;
		this.httpParams = httpParams;
		// Like the head-image upload, this requires an Activity; success and failure use it to
		// skip persisting once it is finishing.
		mActivity = (Activity) context;
		this.messageForBabyDao = messageForBabyDao;
		this.url = url;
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
		
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
		// A read timeout of 0 means Apache HttpClient waits indefinitely for data, so only the
		// 8000 ms connect timeout bounds a stalled server.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 0);	
		
		String paramsData = httpParams.toString();

		String requestURL = url + "?" + paramsData;
		HttpPost httpPost = new HttpPost(requestURL);
		
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {							
						}
					});

			// The bean's message content holds a file path, not text; that file goes out as the
			// multipart part "content".
			multipartContent.addPart("content",
					new FileBody(new File(bean.getMessageContent())));

			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			LogUtil.i("info", "上传语音异常....");
			e.printStackTrace();
		} finally {
			// The client is discarded after every attempt, so each task opens fresh connections.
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
				// A parse exception leaves rs null, which lands in the failure branch below.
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
		// Persistence happens only while the Activity is alive; if it is finishing, the status
		// change is dropped and the row keeps its previous status.
		if (mActivity != null &&  !mActivity.isFinishing()) {
			bean.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_FAILED.getStatus());
			messageForBabyDao.createOrUpdate(bean);
		}		
	}

	@Override
	public void success(Map<String, Object> data) {
		if (mActivity != null &&  !mActivity.isFinishing()) {
			bean.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
			// The server id becomes the message id; if the data map lacks "id", String.valueOf
			// stores the text "null". createOrUpdate then inserts or updates by the bean's id.
			bean.setMessageId(String.valueOf(data.get("id")));
			messageForBabyDao.createOrUpdate(bean);
		}		
	}

	@Override
	public void error(VolleyError error) {
	}

}
