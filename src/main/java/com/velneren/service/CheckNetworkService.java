package com.velneren.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.network.http.HttpURLConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckNetworkService extends Service {
    public static String urlStr = "https://static.servers.example/server.json";
    private URL mUrl;
    private HttpURLConnection mConn;
    private InputStream mIs;
    private BufferedReader mBr;
    /**
     * Probe results keyed by server URL: elapsed milliseconds for an HTTP 200 answer, 0 otherwise;
     * written only from onPostExecute, which runs on the main thread.
     */
    private Map map = new HashMap();
    /**
     * Server URLs in list order; fastestServer indexes map through this list.
     */
    private List lst = new ArrayList();
    private String morenServer = "http://appapi.servers.example";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("info", "");
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("info", "onCreate");
        getServers();
        super.onCreate();
    }

    /**
     * Runs the list download off the main thread; all further work chains from
     * GetServersTask.onPostExecute.
     */
    private void getServers() {
        Log.i("info", "getServers");
        GetServersTask getServersTask = new GetServersTask();
        getServersTask.execute(urlStr);
    }

    /**
     * 获取服务器请求
     *
     * @param urlStr
     */
    private String sendGet(String urlStr) {
        // Reads the whole body line by line and joins the lines without separators; after any
        // exception it returns null, which GetServersTask treats as a signal to use the fallback
        // server.
        Log.i("info", "sendGet");
        try {
            mUrl = new URL(urlStr);
            mConn = (HttpURLConnection) mUrl.openConnection();
            mConn.connect();
            mIs = mConn.getInputStream();
            mBr = new BufferedReader(new InputStreamReader(mIs));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = mBr.readLine()) != null)
                sb.append(line);
            Log.i("info", "sb=" + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mConn.disconnect();
            try {
                if (mBr != null) {
                    mBr.close();
                    mBr = null;
                }
                if (mIs != null) {
                    mIs.close();
                    mIs = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Applies fastURL through HttpURLConstant and saves it as currentServer in currentServerSP,
     * along with each probed URL's time stored as a string under the URL itself, e.g. "120" or
     * "0".
     */
    private void setFastestServer(String fastURL) {
        HttpURLConstant.setTestUrl(fastURL);
        SharedPreferences sp = getSharedPreferences("currentServerSP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("currentServer", fastURL);
        for (int i = 0; i < lst.size(); i++) editor.putString(String.valueOf(lst.get(i)), String.valueOf(map.get(lst.get(i))));
        editor.commit();
    }

    private String fastestServer() {
        int mm = 0;
        // Seeds t with the first server's time; if that is 0, the first nonzero time replaces it.
        // E.g. times [0, 120, 80] give t=120 at index 1, then 80 at index 2, so lst.get(2) wins.
        // If every time is 0, mm stays 0 and the caller sees a 0 time.
        int t = Integer.parseInt(String.valueOf(map.get(lst.get(0))));
        for (int i = 0; i < map.size(); i++) {
            // 0 表示该服务器连接失败
            if (Integer.parseInt(String.valueOf(map.get(lst.get(i)))) == 0) continue;
            if (t == 0 || Integer.parseInt(String.valueOf(map.get(lst.get(i)))) < t) {
                mm = i;
                t = Integer.parseInt(String.valueOf(map.get(lst.get(i))));
             }
        }
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        Log.i("info", "最快的服务器" + lst.get(mm) + "=========》" + t + "毫秒");
        return String.valueOf(lst.get(mm));
    }

    class GetServersTask extends AsyncTask<String, Long, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.i("info", "GetServersTask.doInBackground");
            String urlStr = params[0];
            return sendGet(urlStr);
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                Log.i("info", "GetServersTask.onPostExecute");

                // 去掉首尾的中括号，再去掉每项的引号
                s = s.substring(1, s.length() - 1);
                String[] arr = s.split(",");
                String str;
                for (int i = 0; i < arr.length; i++) {
                    String a = arr[i];
                    if (a.length() < 2) continue;
                    str = a.substring(1, a.length() - 1);
                    str = "http://" + str;
                    lst.add(str);
                }
                // With no usable entries the fallback is applied at once, and the probe loop below
                // runs zero times.
                if (lst.isEmpty()) {
                    setFastestServer(morenServer);
                    stopSelf();
                }
                // One probe per URL; the probes may report in any order, and the one that
                // completes the map triggers the choice.
                for (int j = 0; j < lst.size(); j++) {
                    ConnectServersTask connectServersTask = new ConnectServersTask();
                    connectServersTask.execute(lst.get(j).toString());
                }
                super.onPostExecute(s);
            } else {
                setFastestServer(morenServer);
                stopSelf();
            }
        }
    }

    /**
     * Returns the HTTP status code, not a time; the caller measures the time itself. A connection
     * that is not made within 7000 ms surfaces as an exception.
     */
    private long sendGetForTime(String urlStr) throws Exception {
        Log.i("info", "sendGetForTime");
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(7000);
        try {
            conn.connect();
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    class ConnectServersTask extends AsyncTask<String, Long, Long> {
        private long preTime;
        private long postTime;
        private int connTime;
        private String[] params;

        @Override
        protected void onPreExecute() {
            preTime = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... urlLst) {
            Log.i("info", "ConnectServersTask.doInBackground");
            params = urlLst;
            String urlStr = urlLst[0];
            // Restarts the clock on the worker thread, so the recorded time spans from here to
            // onPostExecute, including any delay before delivery on the main thread.
            preTime = System.currentTimeMillis();
            try {
                return sendGetForTime(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception yields 999, which is not 200 and is therefore recorded as a failed
            // probe (0).
            return Long.parseLong(String.valueOf(999));
        }

        @Override
        protected void onPostExecute(Long l) {
            String temp ;
            Log.i("info", "ConnectServersTask.onPostExecute");
            // Only a 200 counts as reachable; any other code, including the 999 failure marker, is
            // stored as 0 so fastestServer skips it.
            if (l != null && l == 200) {
                postTime = System.currentTimeMillis();
                connTime = (int) (postTime - preTime);
                map.put(params[0], connTime);
            } else {
                map.put(params[0], 0);
            }
            // With distinct URLs, the map reaches lst's size when the last probe reports, and only
            // then is a server chosen.
            if (map.size() == lst.size()) {
                temp = fastestServer();
                // A chosen server whose time is 0 means every probe failed, so the fallback is
                // applied instead.
                if (temp != null && (Integer.parseInt(String.valueOf(map.get(temp))) != 0)) {
                    setFastestServer(temp);
                    Log.i("info", "网络访问url头=========" + HttpURLConstant.getServiceUrlHead());
                    Log.i("info", "网络访问url头=========" + HttpURLConstant.getServiceUrlHead());
                    Log.i("info", "网络访问url头=========" + HttpURLConstant.getServiceUrlHead());
                    Log.i("info", "网络访问url头=========" + HttpURLConstant.getServiceUrlHead());
                    Log.i("info", "网络访问url头=========" + HttpURLConstant.getServiceUrlHead());
                } else {
                    setFastestServer(morenServer);
			    }
                stopSelf();
            } else {
                Log.i("info", "等待其他服务器响应...");
                Log.i("info", "等待其他服务器响应...");
                Log.i("info", "等待其他服务器响应...");
                Log.i("info", "等待其他服务器响应...");
            }
            super.onPostExecute(l);
        }
    }

}
