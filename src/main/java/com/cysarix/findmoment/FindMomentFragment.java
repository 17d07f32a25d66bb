/*
 * Shows a list of moments fetched from the TOPIC_LIST endpoint for a type given to newInstance,
 * with swipe-to-refresh at the top and paged loading at the bottom. onCreateView starts AMap
 * location updates, binds the adapter to the shared findMomentBeans list, and reads the type.
 * initView then triggers the first refresh after one second. A refresh replaces the list contents,
 * while load-more appends items that come after the last item's id. Location callbacks store
 * coordinates in latitude and longitude, which are sent only when the type is "near". Location
 * updates stop in onPause and restart in onResume.
 */
package com.cysarix.findmoment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.cysarix.adapter.FindMonentAdapter;
import com.cysarix.databeans.CheckFindMomentBean;
import com.cysarix.main.BaseFragmentWithDB;
import com.pellenor.database.DatabaseHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class FindMomentFragment extends BaseFragmentWithDB<DatabaseHelper>
        implements OnLoadListView.OnLoadListener, AMapLocationListener {

    /**
     * Argument key for the type string; newInstance writes it and onCreateView reads it back into
     * type.
     */
    private static final String MOMENTTYPE = "position";
    protected static final String TAG = "FindMomentFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnLoadListView mMomentListView;
    protected static final String FINDMOMENTKEY = "findmoment_key";
    protected static final String REPORT = "reportMoment";
    private String noMoreData;
    //高德定位
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Set true by onPause so that onResume builds a new location proxy. initLocation resets it to
     * false, so the first onResume after onCreateView does not request location a second time.
     */
    private boolean locationPaused;

    /**
     * 上下拉ListView数据适配器
     */
    private FindMonentAdapter findMonentAdapter;
    // 舞台动态模型
    private CheckFindMomentBean mDatas;
    //搜索的结果
    private List<CheckFindMomentBean> findMomentBeans = new ArrayList<CheckFindMomentBean>();

    /**
     * Both stay at 0.0 until the first successful fix, so a "near" request sent before any fix
     * carries 0,0.
     */
    private double latitude;
    private double longitude;

    private String type;
    /**
     * Overwritten by every refresh; load-more builds its own local params instead.
     */
    HttpParamsBuild params;

    /**
     * The position string becomes type; "near" makes requests include the current coordinates.
     */
    public static FindMomentFragment newInstance(String position) { // 用于创建Fragment实例
        FindMomentFragment fragment = new FindMomentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MOMENTTYPE, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_findmoment,
                container, false);

        //请求位置
        initLocation();
        // 分页无刷新加载的ListView
        mMomentListView = (OnLoadListView) view
                .findViewById(R.id.lv_moment);
        // 没有更多数据
        noMoreData = getActivity().getResources().getString(R.string.no_more_data);
        // 是否显示更多
        mMomentListView.setOnLoadListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(
                android.R.color.holo_blue_dark,
                R.color.light_blue_main,
                android.R.color.holo_blue_dark,
                R.color.light_blue_main);

        // The adapter wraps findMomentBeans itself, so the callbacks change that list in place and
        // call notifyDataSetChanged instead of building a new adapter.
        findMonentAdapter = new FindMonentAdapter(getActivity(),
                findMomentBeans);

        mMomentListView.setAdapter(findMonentAdapter);
        mMomentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or past the data size are ignored, so a tap on a row with no bean
                // does nothing.
                if (position < findMomentBeans.size()) {
                    //点击事件相应
                    mDatas = findMomentBeans.get(position);
                    if (mDatas != null) {
                        // An entry with advise 1 opens its hyperlink through ACTION_VIEW. Any
                        // other entry opens CommentActivity with the bean as a Parcelable under
                        // FINDMOMENTKEY and the type extra REPORT.
                        if (mDatas.advise == 1) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            String hyperlink = mDatas.getHyperlink();
                            Uri advise_uri = Uri.parse(hyperlink);
                            intent.setData(advise_uri);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    CommentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(FINDMOMENTKEY, mDatas);
                            intent.putExtra("type", REPORT);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }

            }
        });
        // type is read before initView. The first fetch also runs a second later, so type is
        // always set before any request is built.
        type = getArguments().getString(MOMENTTYPE);
        initView();
        return view;
    }


    private void initLocation() {
        locationPaused = false;
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        mLocationManagerProxy.setGpsEnable(true); // 获取GPS数据
        // Uses the "lbs" provider with a 30 second interval and a 10 meter minimum move. Fixes
        // arrive in onLocationChanged(AMapLocation).
        mLocationManagerProxy.requestLocationData("lbs",
                30 * 1000, 10, this); // 每30秒定位一次，最小位移10米
    }

    /**
     * Sends no page parameter, so the server returns its first page. Only the "near" type adds lng
     * and lat.
     */
    private void getServerTopicData() {
        if ("near".equals(type)) {
            params = HttpParamsBuild.newBuilder()
                    .putParam("type", type)
                    .putParam("lng", longitude)
                    .putParam("lat", latitude)
                    .putBaseParams()
                    .build();
        } else {
            params = HttpParamsBuild.newBuilder()
                    .putParam("type", type)
                    .putBaseParams()
                    .build();
        }

        HttpRequest.httpCall(getActivity(),
                HttpURLConstant.RequestUrl.TOPIC_LIST,
                params,
                new DefaultHttpCallback(getActivity()) {
                    @Override
                    public void success(Map<String, Object> data) {
                        // The spinner is stopped first in every callback, so it ends whether or
                        // not the response holds data.
                        swipeRefreshLayout.setRefreshing(false);
                        // Responses whose map string is shorter than 15 characters count as no
                        // data and leave the list untouched.
                        if ((data != null)
                                && !TextUtils.isEmpty(data.toString())
                                && data.toString().length() >= 15) {
                            com.alibaba.fastjson.JSONObject jsonObj =
                                    new com.alibaba.fastjson.JSONObject(data);
                            JSONArray jsonArray =
                                    jsonObj.getJSONArray("topics");

                            // An empty topics array keeps the current items instead of clearing
                            // them, so a refresh that returns nothing still shows the old list.
                            if (!jsonArray.isEmpty()) {
                                if (!TextUtils.isEmpty(jsonArray.toString())) {
                                    // Clear followed by addAll replaces the whole list, which
                                    // restarts paging from the first page.
                                    findMomentBeans.clear();
                                    findMomentBeans.addAll(JSON.parseArray(jsonArray.toString(),
                                            CheckFindMomentBean.class));
                                }

                                findMonentAdapter.notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public void failure(int code) {
                        super.failure(code);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void error(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        super.error(error);
                    }
                }
        );
    }


    /**
     * Turns the spinner on by hand so it shows during the one-second delay of the first fetch. The
     * swipe gesture reuses the same pullToRefresh.
     */
    private void initView() {
        pullToRefresh();
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh();
            }
        });


    }

    /**
     * Posts the fetch after 1000 ms on a Handler bound to the calling thread's looper. The
     * getActivity check skips the request if the fragment was detached during the wait.
     */
    private void pullToRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getServerTopicData();
            }
        }, 1000);
    }


    /**
     * Called by OnLoadListView when the list reaches the bottom. After 2000 ms it starts the
     * load-more request and calls loadComplete at once, before the response arrives.
     */
    @Override
    public void onLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getLoadMore();
                mMomentListView.loadComplete();
            }
        }, 2000);
    }

    /**
     * 分页加载请求网络数据
     */
    protected void getLoadMore() {
        // With no items there is no last id to page from, so only the no-more-data toast is shown.
        if (findMomentBeans.size() < 1) {
            Toast.makeText(getActivity(),
                    noMoreData, Toast.LENGTH_SHORT).show();
        } else {
            // Pages from the id of the last shown item. For example, a last id of 57 sends a page
            // object holding size 10 and endId 57.
            long endId = findMomentBeans.get(
                    findMomentBeans.size() - 1).getId();
            HttpParamsBuild params = buildParamsOfQueryMessageFormNet(10, endId);
            HttpRequest.httpCall(getActivity(),
                    HttpURLConstant.RequestUrl.TOPIC_LIST,
                    params,
                    new DefaultHttpCallback(
                            getActivity()) {
                        public void success(Map<String, Object> data) {
                            if ((data != null)
                                    && !TextUtils.isEmpty(data.toString())
                                    && (data.toString().length() >= 15)) {
                                com.alibaba.fastjson.JSONObject jsonObj =
                                        new com.alibaba.fastjson.JSONObject(data);
                                JSONArray jsonArray =
                                        jsonObj.getJSONArray("topics");
                                if (jsonArray.isEmpty()) {
                                    Toast.makeText(getActivity(),
                                            noMoreData, Toast.LENGTH_SHORT).show();
                                } else {
                                    // A page with fewer than 10 items is treated as the last one.
                                    // The toast is shown, but those items are still appended.
                                    if (jsonArray.size() < 10) {
                                        Toast.makeText(getActivity(),
                                                noMoreData, Toast.LENGTH_SHORT).show();
                                    }
                                    if (!TextUtils.isEmpty(jsonArray.toString())) {
                                        // Appends to the list rather than replacing it, so earlier
                                        // pages stay in view.
                                        findMomentBeans.addAll(JSON.parseArray(jsonArray.toString(),
                                                CheckFindMomentBean.class));
                                    }

                                    findMonentAdapter.notifyDataSetChanged();
                                }


                            }

                        }

                        @Override
                        public void failure(int code) {
                            super.failure(code);
                        }

                        @Override
                        public void error(VolleyError error) {
                            super.error(error);
                        }
                    });
        }
    }

    /**
     * Puts only the non-null fields into the page JSON. The two-argument wrapper always passes a
     * null pageId, so no startId is sent from this class.
     */
    private HttpParamsBuild buildParamsOfQueryMessageFormNet3(Long pageId,
                                                              Integer pageSize,
                                                              Long endId) {
        com.alibaba.fastjson.JSONObject page = new com.alibaba.fastjson.JSONObject();
        if (pageId != null) {
            page.put("startId", pageId);
        }
        if (pageSize != null) {
            page.put("size", pageSize);
        }
        if (endId != null) {
            page.put("endId", endId);
        }
        String pageString = page.toString();
        HttpParamsBuild parmsBuild = null;
        // Matches getServerTopicData: coordinates go only with the "near" type.
        if ("near".equals(type)) {
            parmsBuild = HttpParamsBuild.newBuilder()
                    .putParam("type", type)
                    .putParam("lng", longitude)
                    .putParam("lat", latitude)
                    .putParam("page", pageString)
                    .putBaseParams()
                    .build();
        } else {
            parmsBuild = HttpParamsBuild.newBuilder()
                    .putBaseParams()
                    .putParam("type", type)
                    .putParam("page", pageString)
                    .build();
        }
        return parmsBuild;
    }

    private HttpParamsBuild buildParamsOfQueryMessageFormNet(
            Integer pageSize, Long endId) {

        return buildParamsOfQueryMessageFormNet3(null, pageSize, endId);
    }

    /**
     * Required by the listener interface; this one does nothing, and fixes are handled in the
     * AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only error code 0 updates the coordinates; a failed fix keeps the previous values.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            //获取位置信息
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();

            Log.d(TAG, "经纬度:+++" + amapLocation.getLatitude() + "-------" + amapLocation.getLongitude());

        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests location only after a pause, because initLocation already ran in
        // onCreateView.
        if (locationPaused) {
            initLocation();
        }
    }

    /**
     * 销毁定位
     */
    @Override
    public void onDestroy() {
        // Stops updates before destroying the proxy, so no callbacks reach a destroyed fragment.
        mLocationManagerProxy.removeUpdates(this);
        mLocationManagerProxy.destroy();
        super.onDestroy();
    }

    /**
     * 暂停生命周期
     */
    @Override
    public void onPause() {
        // The proxy is destroyed here, not just muted. That is why onResume must call initLocation
        // again to get a new instance.
        mLocationManagerProxy.removeUpdates(this);
        mLocationManagerProxy.destroy();
        locationPaused = true;
        super.onPause();
    }


}
