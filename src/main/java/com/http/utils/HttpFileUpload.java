/*
 * AsyncTask that uploads a chat message's file and records whether the send worked. doInBackground
 * treats the bean's message content as a local file path and sends it as the multipart "content"
 * part to the address given by requestType. The token is always re-signed as the MD5 of token, et,
 * uid and the requestType keywords. The response body comes back on the UI thread in
 * onPostExecute, which parses it as a Result. success then saves the bean through the DAO with
 * status STATUS_SEND_SUCCESSFUL and the server's id, and failure saves it with STATUS_SEND_FAILED.
 * Neither writes anything once the Activity is finishing.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpFileUpload extends AsyncTask<String, Integer, String> implements HttpCallback {
    private Context context;
    private Activity mActivity;
    private long totalSize;
    private ChatMessageBean bean;
    private RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao;
    private HttpParamsBuild httpParams;
    private HttpURLConstant.RequestUrl requestType;
    private int code;
    private String keyWords;
    private boolean isResend;

    public HttpFileUpload(Context context, ChatMessageBean bean, RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao, HttpParamsBuild httpParams, HttpURLConstant.RequestUrl requestType) {
        this.context = context;
        this.bean = bean;
        this.httpParams = httpParams;
        // Context must be an Activity; any other Context throws ClassCastException here.
        this.mActivity = (Activity) context;
        this.messageForBabyDao = messageForBabyDao;
        this.requestType = requestType;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.i("info", "onPreExecute..................");
    }

    @Override
    protected String doInBackground(String... strings) {
        LogUtil.i("info", "doInBackground...........");
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        // Timeouts are in milliseconds: 2000 to connect, and 0 on the socket, which HttpClient
        // treats as no read timeout. A stalled server can therefore keep this task running
        // indefinitely.
        httpClient.getParams().setParameter("http.connection.timeout", 2 * 1000);// 2秒
        httpClient.getParams().setParameter("http.socket.timeout", 0);// 不限时
        String tokenTemp = (String) httpParams.getMap().get("token");
        String uidTemp = (String) httpParams.getMap().get("uid");
        // Unlike the head-image upload, the token is hashed even when absent, and null values join
        // the string as the text "null".
        String token = Md5.md5(tokenTemp + httpParams.getMap().get("et") + uidTemp + requestType.getKeywords());
        // The signed token overwrites the original in the shared map, so executing again with the
        // same HttpParamsBuild would hash the hash.
        httpParams.getMap().put("token", token);
        String paramsData = httpParams.toString();
        String requestURL = requestType.getUrl() + "?" + paramsData;
        HttpPost httpPost = new HttpPost(requestURL);
        String serverResponse = null;
        try {
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            });// 创建分块
            // If the file cannot be read, the request throws inside this try. The exception is
            // caught below, the task returns null, and onPostExecute calls failure(1).
            multipartContent.addPart("content", new FileBody(new File(bean.getMessageContent())));
            totalSize = multipartContent.getContentLength();
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            serverResponse = EntityUtils.toString(response.getEntity());
            // The HTTP status is stored separately from the body. Routing below depends only on
            // the parsed Result.
            code = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            LogUtil.i("info", "上传文件异常....");
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        LogUtil.i("info", "onProgressUpdate.............");
    }

    @Override
    protected void onPostExecute(String s) {
        LogUtil.i("info", "onPostExecute.............");
        // A null body, a parse exception and a null Result all map to failure code 1. Otherwise
        // the Result's own code is used.
        if (s != null) {
            Result rs;
            try {
                rs = JSON.parseObject(s, Result.class);
            } catch (Exception e) {
                e.printStackTrace();
                failure(1);
                return;
            }
            if (rs != null && rs.isOk()) {
                success(rs.getData());
            } else {
                failure(rs != null ? rs.getCode() : 1);
            }
        } else {
            failure(1);
        }
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void failure(int code) {
        if (mActivity != null && !mActivity.isFinishing()) {
            // The status is set before createOrUpdate so the saved row carries the outcome. A
            // finishing Activity skips both, and the stored message keeps its earlier status.
            bean.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_FAILED.getStatus());
            messageForBabyDao.createOrUpdate(bean);
        }
    }

    @Override
    public void success(Map<String, Object> data) {
        if (mActivity != null && !mActivity.isFinishing()) {
            bean.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
            // String.valueOf turns a missing "id" into the text "null" rather than a null message
            // id.
            bean.setMessageId(String.valueOf(data.get("id")));
            messageForBabyDao.createOrUpdate(bean);
        }
    }

    @Override
    public void error(VolleyError error) {

    }
}
