/*
 * Shows one day of the current baby's location history, together with step, distance and calorie
 * figures. onCreateView fetches weight and height, sets the day to today and requests that day's
 * trace; picking a date in the CalendarView requests another day. Each trace reply is parsed into
 * hTraceList and passed through UiMangerHandler to updateHistroyTrace, which fills the list and
 * takes stepCount from the last entry. The grid switches tv_bushu between steps and calories or
 * opens a history map for timeFrom. weight, height, stepCount, timeFrom and date are fields shared
 * by all these paths.
 */
package com.velneren.drawer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.BaseActivity;
import com.velneren.adapter.HistroyFunctionListAdapter;
import com.velneren.adapter.HistroyLocationListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.HistroyTraceDataBean;
import com.velneren.databeans.RealTimeLocationDataBean;
import com.velneren.map.amap.HistoryMapMessActivity_Amap;
import com.velneren.map.gmap.HistoryMapMessActivity_Gmap;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 历史轨迹碎片
 */
public class HistroyTraceFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int UPDATE_REALTIME_LOCATION = 1;
    private static final int UPDATE_HISTRACE_LOCATION = 2;
    private ListView his_location_Listview;
    private HistroyLocationListAdapter hisLocationListAdapter;
    private GridView histroy_trace_gridview;
    private ImageView time_select;
    private CalendarView calendarView;
    private Context mContext;
    /** 宝贝基本信息 */
    private BabyDataBean babyInfo;
    private BindedWatchDatabaseService ads;
    // 默认为今天
    private long timeFrom;
    private List<HistroyTraceDataBean> hTraceList = null;
    private String TAG = "HistroyTraceFragment";
    /**
     * weight and height stay 0 until getBabyInfo gets a reply, so any distance or calories
     * computed before then use zeros.
     */
    private float weight;
    private float height;
    /**
     * Step count of the shown day. It is 0 when the day has no trace entries.
     */
    private int stepCount;
    /**
     * isSelected is set by a calendar pick and cleared when the button closes the calendar.
     * isClose records whether the last button press closed it.
     */
    private boolean isSelected;
    private boolean isClose;
    private TextView tv_odometer;
    private TextView tv_bushu;
    /**
     * Display text of the chosen day. getTimeFrom overwrites this default before the first
     * showTrack.
     */
    String date = "请选择时间";
    private TextView timeText;
    private RealTimeLocationDataBean realTimeLocationDataBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.histroy_trace_fragment_layout, container, false);
        getActivity().setTitle(R.string.histroy_location_label);
        // mContext must be the Activity, because setSteps and setCalorie cast it to Activity to
        // reach runOnUiThread.
        mContext = getActivity();

        histroy_trace_gridview = (GridView) rootView.findViewById(R.id.histroy_trace_gridview);
        histroy_trace_gridview.setAdapter(new HistroyFunctionListAdapter(mContext));
        histroy_trace_gridview.setOnItemClickListener(this);

        hisLocationListAdapter = new HistroyLocationListAdapter(mContext);
        his_location_Listview = (ListView) rootView.findViewById(R.id.histroy_location_list);
        his_location_Listview.setAdapter(hisLocationListAdapter);

        time_select = (ImageView) rootView.findViewById(R.id.his_location_time_select);
        time_select.setOnClickListener(this);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.enter);
        time_select.startAnimation(animation);

        timeText = (TextView) rootView.findViewById(R.id.time_show);

        // 初始化日历
        calendarView = (CalendarView) rootView.findViewById(R.id.his_calendarView);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                isSelected = true;
                // CalendarView months are 0-based, so a pick of month 0 shows as 1 in the text.
                // dateToMillis receives the 0-based value, just as getTimeFrom passes it.
                date = year + "-" + (month + 1) + "-" + dayOfMonth;
                timeFrom = DateUtils.dateToMillis(year, month, dayOfMonth);
                // Every pick sends its own request right away, and isSelected marks the day as
                // chosen.
                getHistroyTrace(timeFrom);
                // 选定后消失此页面
                calendarView.setVisibility(View.INVISIBLE);
                // 将选定的日期显示在日期选择的位置
                timeText.setText(date);
            }
        });
        // 激活日历
        calendarView.performClick();

        // 步数、公里数、卡路里...
        tv_bushu = (TextView) rootView.findViewById(R.id.bushu);
        tv_odometer = (TextView) rootView.findViewById(R.id.bushu1);
        // 获取宝贝信息
        getBabyInfo();
        // 设置默认时间来源
        getTimeFrom();
        // 显示当天轨迹
        showTrack(timeFrom);

        return rootView;
    }

    /**
     * Fetches weight and height for the distance and calorie figures. On failure it falls back to
     * the locally stored record of the current baby. Both paths end in setSteps so the odometer
     * uses the new height.
     */
    private void getBabyInfo() {

        babyInfo = new BabyDataBean();
        Params params = Params.newBuilder().putParam("bid", BaseActivity.getValue("bid")).service().build();
        HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_BABY_INFO, params, new DefaultHttpCallback(mContext,
                false, "") {

            @Override
            public void success(Map<String, Object> map) {

                if (map != null) {
                    // The babyProfile entry is turned back into JSON and mapped to BabyDataBean,
                    // which replaces the empty placeholder.
                    String json = JsonUtil.objectToJson(map.get("babyProfile"));
                    babyInfo = JsonUtil.jsonToObject(json, BabyDataBean.class);

                    // 判断一下返回的身高和体重是否为空
                    String w = String.valueOf(babyInfo.getBabyWeith());
                    String h = String.valueOf(babyInfo.getBabyHigh());
                    if (w != null && h != null) {
                        weight = Float.parseFloat(w);
                        height = Float.parseFloat(h);
                    }
                }
                setSteps();
            }

            @Override
            public void failure(int code) {
                super.failure(code);
                // The local record is looked up by CurrentBabyId. If there is none, weight and
                // height keep their earlier values.
                ads = new BindedWatchDatabaseService(mContext);
                babyInfo = (BabyDataBean) ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig
                        .getInstance().getDBValue("CurrentBabyId"));
                if (babyInfo != null) {
                    weight = babyInfo.getBabyWeith();
                    height = babyInfo.getBabyHigh();
                }
                setSteps();
            }
        });

    }

    // 设置步数
    private void setSteps() {
        // Distance in km is steps × height (cm) × 0.45 × 0.01 × 0.001, rounded half-up to 2 decimals.
        // For example, 2000 steps at height 120 gives 1.08 km.
        final double distance = stepCount * height * 0.45 * 0.01 * 0.001;
        // 保留2位小数
        double roundedDistance = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        final String odometer = String.valueOf(roundedDistance);
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tv_bushu.setText(stepCount + mContext.getResources().getString(R.string.step));
                tv_odometer.setText(odometer + " km");
            }
        });
    }

    // 设置卡路里
    private void setCalorie() {
        // Calories are 0.53 × height + 0.58 × weight + 0.04 × steps − 100, rounded half-up to 2
        // decimals. For height 120, weight 25 and 2000 steps this gives 63.6 + 14.5 + 80 − 100 =
        // 58.1.
        double calorieValue = 0.53 * height + 0.58 * weight + 0.04 * stepCount - 100;
        double roundedCalorie = new BigDecimal(calorieValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Small inputs give a negative value. For example, 0 steps at height 100 and weight 20
        // gives −35.4, which is shown as 0.
        if (roundedCalorie < 0) {
            roundedCalorie = 0;
        }
        final String calorie = String.valueOf(roundedCalorie);
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Calories are written into tv_bushu, the same view as steps, and replace the step
                // text until setSteps runs again.
                tv_bushu.setText(calorie + mContext.getResources().getString(R.string.calorie));
            }
        });
    }

    /**
     * 刷新历史轨迹列表及步数
     */
    private void updateHistroyTrace() {
        // An empty or null list only adds a toast first. The adapter is still handed the list, and
        // the step line is reset to 0.
        if (hTraceList == null || hTraceList.size() == 0) {
            Toast.makeText(mContext, R.string.NO_HIS_LOACTION_TIPS, Toast.LENGTH_SHORT).show();
        }
        hisLocationListAdapter.setMessageDataBeans(hTraceList);
        hisLocationListAdapter.notifyDataSetChanged();
        if (hTraceList == null || hTraceList.size() == 0) {
            stepCount = 0;
        } else {
            // The step figure is the stepCount of the list's last entry, not a sum over all
            // entries.
            stepCount = hTraceList.get(hTraceList.size() - 1).getStepCount();
        }
        setSteps();
    }

    /**
     * 用于获取宝贝的历史轨迹
     * 
     * @param timeFrom 开始时间
     */
    public void getHistroyTrace(long timeFrom) {
        // tto is tfrom plus 24 × 60 × 60 = 86400, in the same unit as timeFrom.
        Log.e(TAG, "tFrom:" + timeFrom + "+++++++++tto:" + (timeFrom + 24 * 60 * 60));

        Params params = Params.newBuilder().service().putParam("tto", timeFrom + 24 * 60 * 60)
                .putParam("tfrom", timeFrom).putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId"))
                .build();
        HttpUtils.httpCall(HttpURLConstant.RequestUrl.LOCATION_LIST, params, new DefaultHttpCallback(getActivity(),
                true, null) {

            @Override
            public void success(Map<String, Object> data) {

                // The locations entry is mapped to List<HistroyTraceDataBean> through a Jackson
                // parametric type. A plain List.class would give maps instead of beans.
                String json = JsonUtil.objectToJson(data.get("locations"));
                TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
                JavaType jt = tf.constructParametricType(List.class, HistroyTraceDataBean.class);
                try {
                    // On a parse error the exception is only printed, and hTraceList keeps its
                    // earlier value, which the refresh then shows again.
                    hTraceList = (List<HistroyTraceDataBean>) JsonUtil.getMapper().readValue(json, jt);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The refresh goes through UiMangerHandler, so updateHistroyTrace, which touches
                // the adapter and shows a toast, runs on the handler's thread.
                UiMangerHandler.sendEmptyMessage(UPDATE_HISTRACE_LOCATION);
            }

            @Override
            public void failure(int code) {
                // The earlier result is cleared in place; this path sends no refresh message.
                if (hTraceList != null) {
                    hTraceList.clear();
                }
                super.failure(code);
            }

        });

    }

    /**
     * UI管理handler，用于更新ui
     */
    final Handler UiMangerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_HISTRACE_LOCATION:
                    // 更新历史轨迹
                    updateHistroyTrace();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions 0 and 1 switch tv_bushu between steps and calories, position 2 opens a
        // map activity, and any other position does nothing.
        switch (position) {
            case 0:
                // 点击步数，将步数情况显示在列表上
                setSteps();
                break;
            case 1:
                // 点击热量，将卡路里情况显示在列表上
                setCalorie();
                break;
            case 2:
                // 点击历史轨迹，切换到历史轨迹地图上(查看什么类型的地图)
                Intent intent = new Intent();
                // A CurrentMap value of "0" selects the _Amap activity. Any other value, including
                // null, selects the _Gmap activity.
                if ("0".equals(AppConfig.getInstance().getDBValue("CurrentMap"))) {
                    intent.setClass(mContext, HistoryMapMessActivity_Amap.class);
                } else {
                    intent.setClass(mContext, HistoryMapMessActivity_Gmap.class);
                }
                Bundle bundle = new Bundle();
                // The map activity receives the start of the day last requested here, under the
                // key LocationTimeFrom.
                bundle.putLong("LocationTimeFrom", timeFrom);
                intent.putExtras(bundle);
                startActivity(intent);

                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 时间选择
            case R.id.his_location_time_select:
                // Toggles the calendar. Closing it clears isSelected just before the check below,
                // so every close reloads the day in timeFrom and every open only shows the
                // calendar.
                if (calendarView.getVisibility() == View.VISIBLE) {
                    isSelected = false;
                    isClose = true;
                    // 时间选择列表消失
                    calendarView.setVisibility(View.INVISIBLE);
                } else {
                    isClose = false;
                    // 显示时间选择的日期
                    calendarView.setVisibility(View.VISIBLE);
                }
                if (isClose && !isSelected) {
                    // 展示当天的轨迹
                    showTrack(timeFrom);
                }

                break;

            default:
                break;
        }

    }

    // 展示某一天的轨迹，参数为某一天的时间值
    private void showTrack(long timeFrom) {
        // 获取该天的轨迹表
        getHistroyTrace(timeFrom);
        // 隐藏日历
        calendarView.setVisibility(View.INVISIBLE);
        // 显示日期
        timeText.setText(date);
    }

    // 获取时间
    private void getTimeFrom() {

        // Today's year, month and day come from the default time zone and locale; the month stays
        // 0-based for dateToMillis and is shown as month + 1.
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        date = year + "-" + (month + 1) + "-" + dayOfMonth;
        timeFrom = DateUtils.dateToMillis(year, month, dayOfMonth);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        Log.i("info", "onResume");

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
