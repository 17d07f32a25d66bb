/*
 * AsyncTask that posts one image file together with a UTF-8 "topic" text part to the address given
 * by requestType. The token is re-signed as in the other uploads: MD5 of token, et, uid and the
 * requestType keywords. Before the query string is built, "topic" is taken out of the shared
 * parameter map so that it travels only in the multipart body. While the body is written, the
 * progress listener converts bytes sent into a percentage and publishes it. onPostExecute parses
 * the response body as a Result and routes it to success or failure.
 */
package com.http.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.logcat.logger.LogUtil;
import com.network.http.Md5;
import com.network.http.fileloadwithClient.CustomMultipartEntity;
import com.network.http.result.Result;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpFindUpload extends AsyncTask<String, Integer, String> implements HttpCallback {
    private Context context;
    private Activity mActivity;
    private long totalSize;
    private HttpParamsBuild httpParams;
    private HttpURLConstant.RequestUrl requestType;
    private int code;
    private String path;

    public HttpFindUpload(Context context, String path, HttpParamsBuild httpParams, HttpURLConstant.RequestUrl requestType) {
        this.context = context;
        this.httpParams = httpParams;
        this.mActivity = (Activity) context;
        this.requestType = requestType;
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.i("info", "onPreExecute..................");
    }

    @Override
    protected String doInBackground(String... strings) {
        LogUtil.i("info", "doInBackground...........");
        String serverResponse = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        // Milliseconds: 2000 to connect and 16000 while waiting on socket reads.
        httpClient.getParams().setParameter("http.connection.timeout", 2 * 1000);//2秒
        httpClient.getParams().setParameter("http.socket.timeout", 16 * 1000);//16秒

        String tokenTemp = (String) httpParams.getMap().get("token");
        String uidTemp = (String) httpParams.getMap().get("uid");
        String token = Md5.md5(tokenTemp + httpParams.getMap().get("et") + uidTemp + requestType.getKeywords());
        httpParams.getMap().put("token", token);
        // A missing topic becomes the text "null" and is still sent as the topic part.
        String topic = String.valueOf(httpParams.getMap().get("topic"));
        // Removing the key keeps topic out of the query string. It also means the shared map no
        // longer holds it, so a second run with the same params would send "null".
        httpParams.getMap().remove("topic");
        String paramsData = httpParams.toString();
        String requestURL = requestType.getUrl() + "?" + paramsData;
        HttpPost httpPost = new HttpPost(requestURL);
        try {
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    // The float cast avoids integer division. For example, 512 of 2048 bytes gives
                    // 0.25 × 100 = 25.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });
            //创建分块
            multipartContent.addPart("image", new FileBody(new File(path)));
            multipartContent.addPart("topic", new StringBody(topic, Charset.forName("UTF-8")));
            // totalSize is set before execute starts writing, so the listener divides by the full
            // content length rather than 0.
            totalSize = multipartContent.getContentLength();
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            serverResponse = EntityUtils.toString(response.getEntity());
            code = response.getStatusLine().getStatusCode();
            // Called only after the response body has been read, and skipped when anything above
            // throws.
            multipartContent.consumeContent();
        } catch (Exception e) {
            LogUtil.i("info", "上传文件异常....");
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown(); //释放链接

        }
        return serverResponse;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(String s) {
        LogUtil.i("info", "onPostExecute.............");
        // A null body, a parse exception and a null Result all become failure code 1.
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

        }
    }

    @Override
    public void success(Map<String, Object> data) {
        if (mActivity != null && !mActivity.isFinishing()) {


        }
    }

    @Override
    public void error(VolleyError error) {

    }
}
