/*
 * Shows the "Me" tab: the signed-in user's head image, nickname and phone, a set of rows that open
 * other screens, and an app update check. When the view is created it reads the installed version,
 * binds the views and starts a server version check whose reply can light the "new" badge and arm
 * the update dialog. Each time the fragment resumes it reloads the user from the local database by
 * the cached uid, or opens the login screen if no row is found. Each time the tab becomes visible
 * it asks the server whether the user's email is activated and may show a reminder at most once
 * every seven days.
 */
package com.cysarix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.ImageLoader;
import com.cysarix.activity.AboutUsActivity;
import com.cysarix.activity.EmailActivity;
import com.cysarix.activity.FeedbackActivity;
import com.cysarix.activity.MyBabiesActivity;
import com.cysarix.activity.SettingActivity;
import com.cysarix.activity.UserImformationActivity;
import com.cysarix.config.AppConstant;
import com.cysarix.databeans.UserConfigBean;
import com.cysarix.databeans.VersionDataBean;
import com.cysarix.main.BaseFragmentWithDB;
import com.cysarix.main.BipApplication;
import com.cysarix.update.UpdateManager;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.google.zxing.client.android.CaptureActivity;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpCoreUtils;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.logcat.logger.LogUtil;

import java.util.Map;

/**
 * @ClassName: MeFragment
 * @Description: 与“我”相关的主界面部分
 */
public class MeFragment extends BaseFragmentWithDB<DBHelper> implements View.OnClickListener {
    private String TAG = MeFragment.class.getSimpleName();
    private ImageView iv_head;
    private TextView tv_nickname, tv_telephone_number;
    private String headImageNet, nickname, account;
    /**
     * Loaded from the local database in onResume; while it is null, showInformatons leaves the
     * views untouched.
     */
    private UserConfigBean userConfigBean;
    private RuntimeExceptionDao<UserConfigBean, Long> userDao;

    /**
     * Filled by init from the package manager; if the lookup fails, versionName stays null and
     * versionCode stays 0.
     */
    private String versionName;
    private int versionCode;

    private String email;

    private SharedPreferences sp;
    /**
     * Time in milliseconds of the last email reminder, read from and written back to the
     * "USERINFO" preferences.
     */
    private long activeEmailRemindTime;

    private RelativeLayout layout_head, layout_bind_new_watch, layout_setting,
            layout_my_babies, layout_version, layout_feedback, layout_about;

    /**
     * Latest version returned by the server, set by the autoCheckVersion callback and later read
     * for the download URL and code.
     */
    private VersionDataBean vdb;
    private TextView tv_version_content, tv_version_new;

    /**
     * Set only when the server reports a newer or forced version and the local versionCode is
     * known (not 0); chooses which dialog versionUpgrade builds.
     */
    private boolean isHaveNewVersion;
    private UpdateManager mUpdateManager;

    private boolean emailActive;

    /**
     * The order matters: init must read versionName before initViews puts it into
     * tv_version_content, and initViews must bind tv_version_new before the version check's
     * callback can show or hide it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.main_body_pager_d, null);
        init();
        initViews(v);
        setListeners();
        autoCheckVersion();
        return v;
    }

    /**
     * Gets the user DAO and the "USERINFO" preferences that queryInformatonFromLocal and
     * queryEmailFromNet depend on, then reads the installed version name and code.
     */
    private void init() {
        userDao = getHelper().getUserConfigDao();
        sp =  getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        try {// 获得包管理器
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),//得到包名
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;// 版本名
            versionCode = pinfo.versionCode;// 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fields set by queryInformatonFromLocal, so onResume calls that first. The head
     * image is loaded asynchronously, and pic_default is shown while loading and on error. An
     * empty nickname is shown as "--".
     */
    private void showInformatons() {
        if (userConfigBean != null) {
            LogUtil.i("info", "user="+userConfigBean.toString());
            ImageLoader imageLoader = HttpCoreUtils.getInstance(getActivity()).getImageLoader();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head, R.drawable.pic_default,
                    R.drawable.pic_default);
            imageLoader.get(userConfigBean.getHeadImage(), listener);
            if (TextUtils.isEmpty(nickname)) {
                nickname = "--";
            }
            tv_nickname.setText(nickname);
            tv_telephone_number.setText(account);
        }

    }

    /**
     * 从本地数据库中查询用户的信息，查不到则跳转到登录界面
     */
    private void queryInformatonFromLocal() {
        // Long.parseLong throws NumberFormatException if the cached uid is null or not a number.
        userConfigBean = userDao.queryForId(Long.parseLong(BipApplication.getInstance().getCacheData("uid")));
        if (userConfigBean != null) {
            nickname = userConfigBean.getNickname();
            account = userConfigBean.getPhone();
            // Any other outcome leads to the login screen with ISRELOGIN set to true;
            // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
            headImageNet = "";
        } else {
            Intent intent = new Intent();
            intent.setAction("com.cysarix.watch.intent.action.LOGIN");
            Bundle bundle=new Bundle();
            bundle.putBoolean("ISRELOGIN", true);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void setListeners() {
        layout_head.setOnClickListener(this);
        layout_bind_new_watch.setOnClickListener(this);
        layout_setting.setOnClickListener(this);
        layout_my_babies.setOnClickListener(this);
        layout_version.setOnClickListener(this);
        layout_feedback.setOnClickListener(this);
        layout_about.setOnClickListener(this);

    }

    /**
     * Must run after init so that versionName is already known when the version row is filled.
     */
    private void initViews(View v) {
        layout_head = (RelativeLayout) v.findViewById(R.id.layout_head);
        layout_bind_new_watch = (RelativeLayout) v.findViewById(R.id.layout_bind_new_watch);
        layout_my_babies = (RelativeLayout) v.findViewById(R.id.layout_my_babies);
        layout_setting = (RelativeLayout) v.findViewById(R.id.layout_setting);
        tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
        tv_telephone_number = (TextView) v.findViewById(R.id.tv_telephone_number);
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        layout_version = (RelativeLayout) v.findViewById(R.id.layout_version);
        layout_feedback = (RelativeLayout) v.findViewById(R.id.layout_feedback);
        layout_about = (RelativeLayout) v.findViewById(R.id.layout_about);
        tv_version_content = (TextView) v.findViewById(R.id.tv_version_content);
        tv_version_new = (TextView) v.findViewById(R.id.tv_version_new);
        tv_version_content.setText(versionName);
    }

    /**
     * The row ids map one-to-one to the listeners set in setListeners; the version, feedback and
     * about rows go through helper methods, and the others start their activities directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_head:
                Intent it = new Intent(getActivity(), UserImformationActivity.class);
                startActivity(it);
                break;
            case R.id.layout_bind_new_watch:
                Intent intent = new Intent(getActivity(),CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_babies:
                Intent it_my_babies = new Intent(getActivity(),MyBabiesActivity.class);
                startActivity(it_my_babies);
                break;
            case R.id.layout_setting:
                Intent it_setting = new Intent(getActivity(),SettingActivity.class);
                startActivity(it_setting);
                break;
            case R.id.layout_version:
                versionUpgrade();
                break;
            case R.id.layout_feedback:
                feedback();
                break;
            case R.id.layout_about:
                aboutUs();
                break;
            default:
                break;
        }
    }

    /**
     * While AppConstant.isUpdating is set, a toast replaces the dialog so a second download is not
     * started. If the server check has not yet marked a newer version, this shows the "already
     * latest" dialog.
     */
    private void versionUpgrade() {
        if (AppConstant.isUpdating) {
            Toast.makeText(getActivity(), R.string.is_loading, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder b;
            if (isHaveNewVersion) {
                b = CustomAlertDialogUtil.obtainCysarixDialogBuilder(getActivity(), R.string.apk_update_tips_title,
                        R.string.apk_update_tips_mess);
                //设置点击监听器
                b.setPositiveButton(R.string.apk_update_yes, new DialogInterface.OnClickListener() {

                    // A new UpdateManager is created on each confirm and given the server's
                    // download URL and version code as a string, e.g. code 12 becomes "12".
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 当点击确认更新时执行
                        mUpdateManager = new UpdateManager(getActivity());
                        //开启后台下载线程
                        mUpdateManager.download(vdb.getDownloadUrl(), "" + vdb.getVersionCode());
                    }
                });
                b.setNegativeButton(R.string.apk_update_no, null);//添加取消按钮

            } else {
                b = CustomAlertDialogUtil.obtainCysarixDialogBuilder(getActivity(), R.string.version_last);
                //设置点击监听器
                b.setPositiveButton(R.string.yes, null);
            }
            b.create().show();
        }
    }

    /**
     * The reply's "version" entry is serialized back to JSON and parsed into a VersionDataBean. If
     * parsing yields null, a failure toast is posted. Otherwise the badge is updated on the UI
     * thread, and only while the fragment still has an activity.
     */
    private void autoCheckVersion() {
        LogUtil.i("info", "检查版本....");
        HttpParamsBuild params = HttpParamsBuild.newBuilder()
                .putBaseParams()
                .build();
        HttpRequest.httpCall(getActivity(), HttpURLConstant.RequestUrl.VERSION_LAST, params, new DefaultHttpCallback(null) {
            @Override
            public void success(Map<String, Object> data) {
                String json = JSON.toJSONString(data.get("version"));
                vdb = JSON.parseObject(json, VersionDataBean.class);
                if (vdb == null) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.get_version_failure, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vdb != null) {
                                    // Example: server code 12 with local 10 shows the badge and
                                    // sets isHaveNewVersion. Server code 9 with local 10 does the
                                    // same if isForceUpdate is true. If local versionCode is 0
                                    // because the package lookup failed, the badge is hidden and
                                    // no update is offered.
                                    if ((vdb.getVersionCode() > versionCode) || vdb.isForceUpdate()) {
                                        if (versionCode == 0) {
                                            tv_version_new.setVisibility(View.GONE);
                                        } else {
                                            isHaveNewVersion = true;
                                            tv_version_new.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        tv_version_new.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            }
            @Override
            public void failure(int code) {
                // Logs the code before handing it to the default failure handling.
                Log.i("info","失败code="+code);
                super.failure(code);
            }
        });

    }

    private void feedback() {
        Intent it = new Intent(getActivity(),FeedbackActivity.class);
        startActivity(it);
    }

    private void aboutUs() {
        Intent it = new Intent(getActivity(),AboutUsActivity.class);
        startActivity(it);
    }

    /**
     * The lifecycle overrides from here on only log, except for onResume, which refreshes the user
     * data every time the fragment returns to the foreground.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        queryInformatonFromLocal();
        showInformatons();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * The check runs before super is called and repeats on every switch to this tab, so the server
     * is asked again each time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            queryEmailFromNet();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The reminder dialog is shown only if the email is not active and more than seven days (7 ×
     * 24 × 3600 × 1000 = 604800000 ms) have passed since the stored remind time. A missing time
     * defaults to 0, so the first check always reminds.
     */
    private void queryEmailFromNet() {
        HttpParamsBuild params = HttpParamsBuild.newBuilder()
                .putBaseParams()
                .build();
        HttpRequest.httpCall(getActivity(), HttpURLConstant.RequestUrl.GET_EMAIL_STATE, params, new DefaultHttpCallback(null) {
            @Override
            public void success(Map<String, Object> map) {
                LogUtil.i("info", "checkEmail--success  map=" + map);

                if (map != null) {
                    email = String.valueOf(map.get("email"));
                    // If "emailActive" is missing, String.valueOf gives "null" and parseBoolean
                    // returns false, so the account is treated as not activated.
                    emailActive = Boolean.parseBoolean(String.valueOf(map.get("emailActive")));
                    if (!emailActive) {
                        activeEmailRemindTime = sp.getLong("activeEmailRemindTime",0);
                        // 未激活邮箱时，距上次提醒超过七天则再次提醒
                        if (System.currentTimeMillis() - activeEmailRemindTime > 604800000L) {
                            activeEmailDialog();
                            // The reminder time is saved as soon as the dialog is shown, whichever
                            // button the user later presses, and commit writes it synchronously.
                            SharedPreferences.Editor e = sp.edit();
                            e.putLong("activeEmailRemindTime", System.currentTimeMillis());
                            e.commit();
                        }
                    }
                }
            }

            @Override
            public void failure(int code) {
                super.failure(code);
                LogUtil.i("info", "checkEmail--failure code=" + code);
            }
        });
    }

    /**
     * The positive button opens EmailActivity to activate the email; the negative button only
     * dismisses the dialog.
     */
    private void activeEmailDialog() {
        CustomAlertDialogUtil.obtainCysarixDialogBuilder(getActivity(), R.string.email_prompt, R.string.email_prompt_message)
                .setPositiveButton(R.string.email_prompt_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), EmailActivity.class));
                    }
                }).setNegativeButton(R.string.email_prompt_negative, null).create().show();
    }
}
