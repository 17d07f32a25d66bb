/*
 * Keeps a local ORMLite cache of the user's watches, baby profiles and family members in step with
 * the server, as a bound service. Clients call SyncServerData on the binder, which runs
 * getBabyList. That request replaces the cached watch list and stores the first watch as the
 * default in the application cache. For each watch it then requests the baby profile and refetches
 * the family members. The DAOs are opened in onCreate and set to null in onDestroy, and each
 * success callback checks the DAO it writes through before writing. An empty watch list opens the
 * bind-watch screen, and some failure codes open the login screen.
 */
package com.cysarix.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.databeans.UserConfigBean;
import com.cysarix.main.BipApplication;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSyncService extends OrmLiteBaseService<DBHelper> {

    private String TAG = DataSyncService.class.getSimpleName();

    /**
     * These four DAOs share the service lifecycle: they are assigned in onCreate and cleared in
     * onDestroy, so a response that arrives later finds them null.
     */
    private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
    private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
    private RuntimeExceptionDao<FamilyMbBean, Long> familyMbDao;
    private RuntimeExceptionDao<UserConfigBean, Long> userConfigDao;
    /**
     * onBind returns this binder, and it is set to null in onDestroy.
     */
    private BipBinder mBinder = new BipBinder();

    /**
     * Its methods run against the enclosing service, so they use its DAOs, its context for HTTP
     * calls and its startActivity.
     */
    public class BipBinder extends Binder {

        // 同步服务端数据
        public void SyncServerData() {
            // All syncing work follows from this single call, because the watch-list response
            // triggers the per-watch requests.
            getBabyList();
        }

        public String getUserHeadImg() {
            // This needs the cached "uid" to be a numeric string and a matching config row to
            // exist. Otherwise the parse or the getHeadImage call throws.
            UserConfigBean userConfigBean = userConfigDao.queryForId(Long.parseLong(BipApplication
                    .getInstance().getCacheData(
                            "uid")));
            return userConfigBean.getHeadImage();
        }

        @Deprecated
        public String getBabyDefHeadImg() {
            // Fetches the DAO again if it is unset, for example after onDestroy has cleared it.
            if ( null == babyListDao ) {
                babyListDao = getHelper().getBabyListDao();
            }
            String currentBid = BipApplication.getInstance().getCacheData("babyId");
            // A null or empty babyId returns null without a query, and so does an id with no
            // cached row.
            if ( !TextUtils.isEmpty(currentBid) ) {
                BabyListBean bt = babyListDao.queryForId(Long.parseLong(currentBid));
                if ( null != bt ) { return bt.getHeadImage(); }
            }
            return null;
        }

        /**
         * 获取当前用户指定手表的设备共管用户
         * 
         * @param did
         *            手表主键
         */
        private void getFamilyMembers(long did) {
            // The request sends the base params plus the watch id under the key "did".
            HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("did", did)
                    .build();
            HttpRequest.httpCall(DataSyncService.this, HttpURLConstant.RequestUrl.DEVICE_FAMILY_LIST,
                    params, new DefaultHttpCallback(null, true, null) {

                        @Override
                        public void success(Map<String, Object> data) {
                            JSONObject j1 = new JSONObject(data);
                            // The members come from the "invites" array. It is serialized back to
                            // text so fastjson can bind it to FamilyMbBean.
                            JSONArray jsonArray = j1.getJSONArray("invites");
                            String jsonArrayStr = jsonArray.toString();
                            List<FamilyMbBean> fbs = JSON.parseArray(jsonArrayStr, FamilyMbBean.class);
                            // Writes are skipped once the service is destroyed. createOrUpdate
                            // inserts new rows and overwrites rows that share an id.
                            if ( null != familyMbDao && !fbs.isEmpty() ) {
                                for (FamilyMbBean fb : fbs) {
                                    familyMbDao.createOrUpdate(fb);
                                }
                            }
                        }

                        @Override
                        public void failure(int code) {
                            LogUtil.e(TAG, " " + code);
                            // Failures share the relogin handling with the watch-list request.
                            disposeFailure(code);
                        }
                    });
        }

        /**
         * 获取当前用户所绑定的手表列表信息 (先删除数据库缓存,然后重新写入)
         */
        public void getBabyList() {
            HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().build();
            HttpRequest.httpCall(DataSyncService.this, HttpURLConstant.RequestUrl.DEVICE_LIST, params,
                    new DefaultHttpCallback(null, true, null) {

                        @Override
                        public void success(Map<String, Object> data) {
                            // The response nests the list as devices.content.
                            JSONObject j1 = new JSONObject(data).getJSONObject("devices");
                            JSONArray jsonArray = j1.getJSONArray("content");
                            String jsonArrayStr = jsonArray.toString();
                            List<BabyListBean> babyList = JSON.parseArray(jsonArrayStr, BabyListBean.class);
                            if ( null != babyListDao ) {
                                // The whole table is cleared first, so a watch unbound on the
                                // server disappears locally rather than lingering.
                                babyListDao.delete(babyListDao.queryForAll());
                                if ( !babyList.isEmpty() ) {
                                    for (BabyListBean b : babyList) {
                                        babyListDao.createOrUpdate(b);
                                    }

                                    // 遍历写入缓存之后，将下标0的手表默认为数据展示默认手表。并更新其他信息
                                    Map<String, String> tempmap = new HashMap<String, String>();
                                    // The first watch becomes the default. For example, the list
                                    // [12, 30] stores babyId "12". A null head image is stored as
                                    // the text "null" by the string concatenation.
                                    tempmap.put("babyId", babyList.get(0).getId() + "");
                                    tempmap.put("baby_headimg_url", babyList.get(0).getHeadImage() + "");

                                    BipApplication.getInstance().putCacheData(tempmap);

                                    for (BabyListBean b : babyList) {
                                        // Each watch gets its own profile request. That request
                                        // has no failure handling, so a failed profile leaves the
                                        // old cached row in place.
                                        updateBabyInfo(b.getId());

                                        // 删除该手表本地缓存的共管成员，再重新获取
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("deviceId", b.getId());
                                        // This removes only the rows whose deviceId matches this
                                        // watch. The delete comes before getFamilyMembers so
                                        // members dropped on the server are not kept.
                                        List<FamilyMbBean> lst = familyMbDao.queryForFieldValues(map);
                                        familyMbDao.delete(lst);
                                        getFamilyMembers(b.getId());
                                    }
                                } else {
                                    Log.e(TAG, "DatasyncService 请求跳转到绑定手表！");
                                    // With no bound watch, the user is told and sent to the bind
                                    // screen instead of seeing empty data.
                                    Toast.makeText(DataSyncService.this, R.string.no_watch_bind_tips,
                                            Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.setAction("com.velneren.watch.intent.action.BIND_NEW_WATCH");
                                    // The flag is needed because startActivity is called from a
                                    // Service context, not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void failure(int code) {
                            // Unlike getFamilyMembers, this failure is passed on without logging.
                            disposeFailure(code);
                        }
                    });
        }

        private void updateBabyInfo(long currentBabyId) {
            // The watch id is sent under the key "bid".
            HttpParamsBuild params = HttpParamsBuild.newBuilder().putParam("bid", currentBabyId)
                    .putBaseParams().build();
            HttpRequest.httpCall(DataSyncService.this, HttpURLConstant.RequestUrl.DEVICE_BABY_INFO,
                    params, new DefaultHttpCallback(null, true, null) {

                        @Override
                        public void success(Map<String, Object> data) {
                            // The "babyProfile" value is turned into text and parsed as a single
                            // BabyInfoBean.
                            String userJson = data.get("babyProfile").toString();
                            BabyInfoBean babyInfoBean = JSON.parseObject(userJson, BabyInfoBean.class);

                            // If the service is destroyed, the parsed profile is dropped.
                            if ( null != babyInfoDao ) {
                                babyInfoDao.createOrUpdate(babyInfoBean);
                            }
                        }

                        // Profile failures are ignored and never trigger a relogin.
                        @Override
                        public void failure(int code) {
                        }
                    });
        }

        // 登录失效类错误码：跳转到重新登录
        private void disposeFailure(int code) {

            // Only codes 108, 300, 303 and 309 open the login screen, and all other codes do
            // nothing.
            switch (code) {
                case 108:
                case 300:
                case 303:
                case 309:
                    Intent intent = new Intent();
                    intent.setAction("com.cysarix.watch.intent.action.LOGIN");
                    Bundle bundle = new Bundle();
                    // The extras tell the login screen that this is a relogin and which code
                    // caused it.
                    bundle.putBoolean("ISRELOGIN", true);
                    bundle.putInt("RELOGIN_CODE", code);
                    intent.putExtras(bundle);
                    // A new task is required when launching from the service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The DAOs are read after super.onCreate, which is where OrmLiteBaseService obtains the
        // helper that getHelper returns.
        babyListDao = getHelper().getBabyListDao();
        babyInfoDao = getHelper().getBabyInfoDao();
        familyMbDao = getHelper().getFamilyMbDao();
        userConfigDao = getHelper().getUserConfigDao();
        LogUtil.e(TAG, "DataSyncService     onCreate!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "DataSyncService     onStartCommand!");
        // The superclass's default restart behaviour is kept unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the DAOs makes callbacks that finish after destruction skip their writes.
        babyListDao = null;
        babyInfoDao = null;
        familyMbDao = null;
        userConfigDao = null;
        mBinder = null;
        LogUtil.e(TAG, "DataSyncService     onDestroy!");
    }

}
