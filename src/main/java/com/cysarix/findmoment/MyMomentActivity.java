/*
 * Lists the current user's own moments (type "me") from TOPIC_LIST. It adds a swipe delete menu,
 * long-press delete with confirmation, tap to open CommentActivity, and paged loading at the
 * bottom. onCreate sets up the views and listeners and fetches once, then onResume fetches again,
 * so the list is requested twice on first start. All handlers share findMomentBeans, which the
 * adapter displays. Deletion calls DELETE_MYMOMENT, removes the matching local item, then reloads
 * the list from the server.
 */
package com.cysarix.findmoment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.VolleyError;
import com.cysarix.adapter.MyMomentAdapter;
import com.cysarix.databeans.CheckFindMomentBean;
import com.velneren.activity.BaseActivity;
import com.cysarix.swipelistview.SwipeMenu;
import com.cysarix.swipelistview.SwipeMenuCreator;
import com.cysarix.swipelistview.SwipeMenuItem;
import com.cysarix.swipelistview.SwipeMenuListView;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.velneren.utils.progressdialog.DialogUtils;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.logcat.logger.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMomentActivity extends BaseActivity
        implements SwipeMenuListView.OnLoadListener {
    /**
     * 上下拉ListView
     */
    private SwipeMenuListView mLvMyMoment;
    /**
     * 上下拉ListView数据适配器
     */

    private MyMomentAdapter myMomentAdapter;

    private String noMoreData;

    /**
     * Sent as the "type" extra to CommentActivity. This differs from the REPORT value the find
     * fragment sends.
     */
    protected static final String UNREPORT = "unReportMoment";
    //搜索的结果
    private List<CheckFindMomentBean> findMomentBeans = new ArrayList<CheckFindMomentBean>();
    protected static final String TAG = "MyMomentActivity";
    /**
     * Bundle key under which the tapped bean is passed as a Parcelable.
     */
    protected static final String MYMOMENTKEY = "mymoment_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymoment);
        initView();
        initEvent();
        //获取我的动态
        getMeTopicData();
    }

    /**
     * The adapter wraps findMomentBeans directly, so every change to that list needs a
     * notifyDataSetChanged call afterwards.
     */
    private void initView() {
        mLvMyMoment = (SwipeMenuListView) findViewById(R.id.lv_my_moment);
        // 没有更多数据
        noMoreData = getResources().getString(R.string.no_more_data);
        mLvMyMoment.setOnLoadListener(this);
        myMomentAdapter = new MyMomentAdapter(this, findMomentBeans);
        mLvMyMoment.setAdapter(myMomentAdapter);

    }

    /**
     * Each row gets a swipe menu with exactly one delete item at index 0. Tap and long-press
     * handlers are also attached here.
     */
    private void initEvent() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(R.string.delete);
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                String color = "#ffffff";
                int parseColor = Color.parseColor(color);
                deleteItem.setTitleColor(parseColor);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mLvMyMoment.setMenuCreator(creator);

        // listener item click event
        mLvMyMoment
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {

                        // Index 0 is the only menu item. Deleting from the swipe menu skips the
                        // confirmation dialog that long-press shows.
                        switch (index) {
                            case 0:
                                // delete
                                CheckFindMomentBean mData = findMomentBeans.get(position);
                                // The numeric id is turned into a string to form the tid
                                // parameter.
                                deleteMyMoment(mData.getId() + "", position);
                                break;
                        }
                        return false;
                    }
                });

        // set SwipeListener
        mLvMyMoment.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mLvMyMoment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size are ignored.
                if (position < findMomentBeans.size()) {
                    Intent intent = new Intent(MyMomentActivity.this, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    com.cysarix.databeans.CheckFindMomentBean mDatas = findMomentBeans.get(position);
                    bundle.putParcelable(MYMOMENTKEY, mDatas);
                    intent.putExtra("type", UNREPORT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mLvMyMoment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning true consumes the long press, so no item click follows. Rows without a
                // bean return false.
                if (position < findMomentBeans.size()) {

                    //自定义对话框
                    deleteMomentDialog(position);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * 是否删除舞台动态对话框
     */
    protected void deleteMomentDialog(final int position) {
        //自定义对话框
        android.app.AlertDialog.Builder builder = CustomAlertDialogUtil.obtainCysarixDialogBuilder(this,
                R.string.is_sure_delete);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bean is looked up when Yes is pressed, using the position captured when the
                // dialog opened.
                CheckFindMomentBean mData = findMomentBeans.get(position);
                deleteMyMoment(mData.getId() + "", position);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes on the server by tid. On success it removes the item with that tid locally, if it is
     * still listed, and then reloads the whole list.
     */
    protected void deleteMyMoment(final String tid, final int position) {

        HttpParamsBuild params = HttpParamsBuild.newBuilder()
                .putParam("tid", tid)
                .putBaseParams()
                .build();

        HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DELETE_MYMOMENT,
                params,
                new DefaultHttpCallback(this) {
                    @Override
                    public void success(Map<String, Object> data) {
                        // 本地删除
                        for (int i = 0; i < findMomentBeans.size(); i++) {
                            // Matches by id rather than by position, so the right item is removed
                            // even if the list changed while the request was in flight.
                            if (tid.equals(findMomentBeans.get(i).getId() + "")) {
                                findMomentBeans.remove(i);
                                break;
                            }
                        }
                        myMomentAdapter.notifyDataSetChanged();
                        mLvMyMoment.setAdapter(myMomentAdapter);

                        //刷新服务器数据
                        getMeTopicData();
                    }

                    @Override
                    public void failure(int code) {
                        // On failure nothing is removed; the list is only redrawn as it is.
                        myMomentAdapter.notifyDataSetChanged();

                        super.failure(code);
                    }

                    @Override
                    public void error(VolleyError error) {
                        myMomentAdapter.notifyDataSetChanged();
                        super.error(error);
                    }
                }
        );

    }

    /**
     * Shows a progress dialog, which each callback dismisses. It sends no page parameter, so the
     * server returns its first page.
     */
    private void getMeTopicData() {
        DialogUtils.showDialog(this, false, null, true);
        HttpParamsBuild params = HttpParamsBuild.newBuilder()
                .putParam("type", "me")
                .putBaseParams()
                .build();

        HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.TOPIC_LIST,
                params,
                new DefaultHttpCallback(this) {
                    @Override
                    public void success(Map<String, Object> data) {
                        DialogUtils.dismissDialog();
                        // Responses whose map string is shorter than 15 characters leave the list
                        // unchanged.
                        if ((data != null)
                                && !TextUtils.isEmpty(data.toString())
                                && data.toString().length() >= 15) {

                            com.alibaba.fastjson.JSONObject jsonObj =
                                    new com.alibaba.fastjson.JSONObject(data);
                            JSONArray jsonArray =
                                    jsonObj.getJSONArray("topics");
                            LogUtil.d(TAG, jsonArray.toString());
                            // An empty topics array leaves the list as it is. So when the last
                            // moment is deleted, the local removal in deleteMyMoment is what takes
                            // it off the screen.
                            if (!jsonArray.isEmpty()) {
                                if (!TextUtils.isEmpty(jsonArray.toString())) {
                                    // Clear followed by addAll replaces the list, which drops any
                                    // pages loaded earlier.
                                    findMomentBeans.clear();
                                    findMomentBeans.addAll(JSON.parseArray(jsonArray.toString(),
                                            CheckFindMomentBean.class));
                                }

                                myMomentAdapter.notifyDataSetChanged();
                            }

                        } else {
                            myMomentAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(int code) {
                        DialogUtils.dismissDialog();
                        myMomentAdapter.notifyDataSetChanged();
                        super.failure(code);
                    }

                    @Override
                    public void error(VolleyError error) {
                        DialogUtils.dismissDialog();
                        myMomentAdapter.notifyDataSetChanged();
                        super.error(error);
                    }
                }
        );
    }

    /**
     * Converts dp to pixels and truncates the result to an int. For example, 90 dp at density 2.0
     * gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        // Runs on every resume, including after returning from CommentActivity, so edits made
        // there show up.
        getMeTopicData();
        super.onResume();
    }

    /**
     * 分页加载监听
     */
    @Override
    public void onLoad() {
        // After 2000 ms it starts load-more and calls loadComplete at once, without waiting for
        // the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadMore();
                mLvMyMoment.loadComplete();
            }
        }, 2000);
    }

    /**
     * 分页加载请求网络数据
     */
    private void getLoadMore() {
        // With an empty list there is no last id to page from, so only the toast is shown.
        if (findMomentBeans.size() < 1) {
            Toast.makeText(getApplicationContext(),
                    noMoreData, Toast.LENGTH_SHORT).show();
        } else {
            // Pages after the last shown item, asking for 10 items with endId set to that item's
            // id.
            long endId = findMomentBeans.get(
                    findMomentBeans.size() - 1).getId();
            HttpParamsBuild params = buildParamsOfQueryMessageFormNet(10, endId);
            HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.TOPIC_LIST,
                    params,
                    new DefaultHttpCallback(
                            this) {
                        public void success(Map<String, Object> data) {
                            if ((data != null)
                                    && !TextUtils.isEmpty(data.toString())
                                    && (data.toString().length() >= 15)) {
                                com.alibaba.fastjson.JSONObject jsonObj =
                                        new com.alibaba.fastjson.JSONObject(data);
                                JSONArray jsonArray =
                                        jsonObj.getJSONArray("topics");
                                if (jsonArray.isEmpty()) {
                                    Toast.makeText(getApplicationContext(),
                                            noMoreData, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Fewer than 10 items marks the last page. The toast is shown,
                                    // but the items are still appended.
                                    if (jsonArray.size() < 10) {
                                        Toast.makeText(getApplicationContext(),
                                                noMoreData, Toast.LENGTH_SHORT).show();
                                    }
                                    if (!TextUtils.isEmpty(jsonArray.toString())) {
                                        findMomentBeans.addAll(JSON.parseArray(jsonArray.toString(),
                                                CheckFindMomentBean.class));
                                    }

                                    myMomentAdapter.notifyDataSetChanged();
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
     * Includes only the non-null page fields and always uses type "me", with no coordinates.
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
        HttpParamsBuild parmsBuild = HttpParamsBuild.newBuilder()
                .putBaseParams()
                .putParam("type", "me")
                .putParam("page", pageString)
                .build();
        return parmsBuild;
    }

    private HttpParamsBuild buildParamsOfQueryMessageFormNet(
            Integer pageSize, Long endId) {

        // Always passes a null pageId, so only size and endId reach the page JSON.
        return buildParamsOfQueryMessageFormNet3(null, pageSize, endId);
    }
}
