/*
 * Uploads one recorded voice message on a background thread and records the result in the local
 * message database. doInBackground signs the request, posts the audio file as multipart data, and
 * returns the raw response body or null. onPostExecute parses that body on the UI thread and calls
 * success or failure. Each of those either updates the existing row when isResend is true, or
 * inserts the bean as a new row with its send status and, on success, the server-assigned id.
 */
package com.velneren.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.data.json.JsonUtil;
import com.pellenor.database.service.AbstractDatabaseService;
import com.pellenor.database.service.MessageForBabyDatabaseService;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.MessageForBabyDatabean;
import com.velneren.databeans.MessageForBabyDatabean.MessageStatus;
import com.network.http.HttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpURLConstant.RequestUrl;
import com.network.http.Md5;
import com.network.http.fileloadwithClient.CustomMultipartEntity;
import com.network.http.params.Params;
import com.network.http.result.Result;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpVoiceUpload extends AsyncTask<String, Integer, String> implements HttpCallback{

	private Params httpParams;
	private long totalSize;
	private Context context;
	private MessageForBabyDatabean bean;
	private AbstractDatabaseService<BabyDataBean> mds;
	private Activity mActivity;
	private boolean isResend;

	// isResend 表示是否为发送失败后的重新发送
	public HttpVoiceUpload(Context context, MessageForBabyDatabean bean,boolean isResend ,Params params) {
		this.context = context;
		this.bean = bean;
		httpParams = params;
		mActivity = (Activity) context;
		this.isResend = isResend;
	}

	@Override
	protected void onPreExecute() {
		Log.i("info", "onPreExecute..................");
	}

	@Override
	protected String doInBackground(String... params) {
		Log.i("info", "doInBackground...........");
		String serverResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		// Connecting gives up after 8000 ms, while an SO_TIMEOUT of 0 lets the read wait for the
		// reply without limit.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 0);
		// Params is changed in place, so each task needs its own Params. et is removed from the
		// map because it goes straight after COMMON_PARAMS in the query. token is replaced by the
		// MD5 of token, et, uid and the endpoint keyword. With no token, no signature is added.
		String token = (String) httpParams.getMap().get("token");
		String et = (String) httpParams.getMap().get("et");
		httpParams.getMap().remove("et");
		if (token != null) {
			httpParams.getMap().put("token", Md5.md5(token + et + httpParams.getMap().get("uid") + RequestUrl.DEVICE_MSG_MEDIA.getKeywords()));
		}
		String paramsData = HttpURLConstant.COMMON_PARAMS + et + httpParams.toString();
		String requestURL = RequestUrl.DEVICE_MSG_MEDIA.getUrl() + "?" + paramsData;
		HttpPost httpPost = new HttpPost(requestURL);
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			});
			// The bean's message content holds the local path of the voice file, which is sent as
			// the "content" part.
			multipartContent.addPart("content", new FileBody(new File(bean.getMessageContent()))); // 语音文件的路径
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both paths so the client's connections are released.
			httpClient.getConnectionManager().shutdown();
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.i("info", "onProgressUpdate.............");
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("info", "onPostExecute.............");
		if (result != null) {
			Result rs = (Result) JsonUtil.jsonToObject(result, Result.class);
			if (rs != null && rs.isOk()) {
				success(rs.getData());
			} else {
				// With no parsed Result there is no server code to pass, so 200 is used; a null
				// response takes the same route below.
				failure(rs != null ? rs.getCode() : 200);
			}
		} else {
			failure(200);
		}
	}

	@Override
	public void success(Map<String, Object> data) {
		//初始化数据库，并执行插入或更新操作
		if(mActivity != null && mActivity.isFinishing()){
			mds = new MessageForBabyDatabaseService<BabyDataBean>(context);
			// The row is found by the message's current id, and its MessageId column is
			// overwritten with the id returned in data, along with the success status and the
			// times.
			if (isResend) {  //如果是重新发送  那么就更新数据库
				ContentValues values = new ContentValues();
				values.put("Status", MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
				values.put("SendTime", bean.getSendTime());
				values.put("ShowTime", bean.getShowTime());
				values.put("MessageId", String.valueOf(data.get("id")));
				mds.updateRecord(values, "messageId=?", bean.getMessageId());
			}else{  //如果不是重新发送  那么就插入数据库
				bean.setStatus(MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
				bean.setMessageId(String.valueOf(data.get("id")));
				mds.addRecord(bean);
			}
		}
	}

	@Override
	public void failure(int arg0) {
		if(mActivity != null && mActivity.isFinishing()){
			mds = new MessageForBabyDatabaseService<BabyDataBean>(context);
			if(isResend){ //如果是重新发送
				ContentValues values = new ContentValues();
				values.put("Status",MessageStatus.STATUS_SEND_FAILED.getStatus());
				values.put("SendTime",bean.getSendTime());
				values.put("ShowTime",bean.getShowTime());	
				mds.updateRecord(values, "messageId=?", bean.getMessageId());
			}else{  //如果不是重新发送
				bean.setStatus(MessageStatus.STATUS_SEND_FAILED.getStatus());
				mds.addRecord(bean);
			}
		}
	}

	@Override
	public void dismissDialog() {
		
	}


}
