/*
 * AsyncTask that uploads the image at path as a multipart "image" part to the DEVICE_BABY_IMAGE
 * address, with every parameter sent in the query string. doInBackground first signs the request.
 * When a token exists, it is replaced by the MD5 of token, et, uid and the address keywords. The
 * task then posts the request on a worker thread and returns the response body, or null on any
 * exception. onPostExecute runs on the UI thread, parses the body as a Result and routes it to
 * success or failure. The HttpParamsBuild map is changed in place, so running again with the same
 * object would hash an already hashed token.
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

public class HttpBabyHeadImageUpload extends AsyncTask<String, Integer, String> implements HttpCallback {
    private Context context;
    private Activity mActivity;
    private RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao;
    private HttpParamsBuild httpParams;
    private long totalSize;
    private String path;

    public HttpBabyHeadImageUpload(Context context, String path, HttpParamsBuild httpParams) {
        this.context = context;
        this.httpParams = httpParams;
        // The cast requires an Activity, and any other Context throws ClassCastException during
        // construction.
        this.mActivity = (Activity) context;
        this.path = path;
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
        // Both timeouts are in milliseconds: 5000 to connect and 28000 while waiting on socket
        // reads.
        httpClient.getParams().setParameter("http.connection.timeout", 5 * 1000);//5秒
        httpClient.getParams().setParameter("http.socket.timeout", 28 * 1000);//28秒

        String tokenTemp = (String) httpParams.getMap().get("token");
        String etTemp = (String) httpParams.getMap().get("et");
        // Without a token the request is sent unsigned. A missing et or uid is concatenated as the
        // text "null".
        if (tokenTemp != null) {
            httpParams.getMap().put("token", Md5.md5(tokenTemp + etTemp + httpParams.getMap().get("uid") + HttpURLConstant.RequestUrl.DEVICE_BABY_IMAGE.getKeywords()));
        }
        String paramsData = httpParams.toString();
        // The URL is the base address, "?" and the encoded parameters. The body carries only the
        // image.
        String requestURL = HttpURLConstant.RequestUrl.DEVICE_BABY_IMAGE.getUrl() + "?" + paramsData;
        HttpPost httpPost = new HttpPost(requestURL);
        String serverResponse = null;
        try {
            // The listener ignores transfer counts and publishProgress is never called, so
            // onProgressUpdate never runs for this task.
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            });
            //创建分块
            multipartContent.addPart("image", new FileBody(new File(path)));
            totalSize = multipartContent.getContentLength();
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            // The body is returned whatever the HTTP status, so an error page with a body still
            // reaches onPostExecute as text.
            serverResponse = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            LogUtil.i("info", "上传头像异常....");
            e.printStackTrace();
        } finally {
            // A new client is built for each run, and shutting down its connection manager here
            // releases its connections on both success and error paths.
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
        if (s != null) {
            // A body that is not JSON is logged and reported as failure 200, like a null response.
            Result rs;
            try {
                rs = JSON.parseObject(s, Result.class);
            } catch (Exception e) {
                LogUtil.i("info", "onPostExecute parse exception: " + e);
                failure(200);
                return;
            }
            // A Result that is not ok passes on its own code. Only a null Result falls back to
            // 200.
            if (rs != null && rs.isOk()) {
                success(rs.getData());
            } else {
                failure(rs != null ? rs.getCode() : 200);
            }
        } else {
            failure(200);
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
