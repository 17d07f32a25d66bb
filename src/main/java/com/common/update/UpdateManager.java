/*
 * Offers an app update and carries it out: a prompt lets the user start a download, dismiss it, or
 * store the offered version under a config key. Starting a download records the URL and a fixed
 * external-storage path, sets an "updating" config flag, shows a progress dialog and starts a
 * worker thread. The worker streams the HTTP body to the file, posts progress messages to a
 * Handler that redraws the dialog, and rebuilds a status-bar notification directly. At end of
 * stream it asks the Handler to install. Installing, and the notification's tap action, both
 * require the archive's package name and signatures to match the installed app. The fields
 * progress, oldProgress, apkFile and notifiTime are written by the worker and read by the Handler
 * and notification code.
 */
package com.common.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velneren.config.AppConfig;
import com.velneren.constant.AppConstant;
import com.velneren.watch.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * APP升级管理器
 */
public class UpdateManager {

    /**
     * Message codes for mHandler: refresh the dialog progress, or install after the download
     * finishes.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Used to build dialogs, read resources, get the notification service and start the installer
     * activity.
     */
    private Context mContext;

    // 对话框
    private Dialog noticeDialog;
    /**
     * The worker thread dismisses this at end of stream if the user has not already sent it to the
     * background.
     */
    private Dialog downloadDialog;

    // 进度条
    private ProgressBar mProgress;
    /**
     * Both widgets are assigned in showDownloadDialog before the worker starts, so every
     * DOWN_UPDATE message finds them set.
     */
    private TextView mPregressText;

    // 下载APK的URL地址
    private String apkUrl = "";
    // 下载的本地APK存放的位置
    private String apkFile;

    /**
     * Whole percent from 0 to 100, written by the worker thread and read by the Handler and by
     * updateNotify.
     */
    private int progress;

    private Thread downLoadThread;

    /**
     * Last percent pushed to the notification, so the notification is rebuilt only when the whole
     * percentage rises.
     */
    private int oldProgress;

    private NotificationManager updateNotificationManager;
    private Notification updateNotification;

    private Intent updateIntent;
    /**
     * Stays null until a notification at 100 percent passes the signature check, and notifications
     * before that get this null value as their tap target.
     */
    private PendingIntent updatePendingIntent;
    private RemoteViews contentView;
    /**
     * updateNotify overwrites this with the current HH:mm on every call, so the time argument it
     * receives is not what gets displayed.
     */
    private String notifiTime; // 当前通知创建时间
    /**
     * The no-arg Handler binds to the constructing thread's looper. Build this class on the UI
     * thread so the widget updates run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // DOWN_UPDATE reads the shared progress field when it is handled, so several queued
            // messages all show the latest value rather than the one current when each was sent.
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mPregressText.setText(progress + " %");
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
        // Only the notification service is cached here, and the download fields stay unset until
        // download is called.
        updateNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 提示有新版本：立即更新、稍后提醒，或此版本不再提醒（记为leastVersion）
     */
    public void showUpdateNoticeDialog(final String downloadUrl, final String versionCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.apk_update_title);
        builder.setMessage(R.string.apk_update_message);
        builder.setPositiveButton(R.string.apk_update_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The version is passed along, but download does not use it to pick the file or
                // the URL.
                download(downloadUrl, versionCode);
            }
        });
        builder.setNeutralButton(R.string.apk_update_later, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.apk_update_ignore, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The version is only stored and flushed here. This class never reads it back, so
                // skipping later prompts depends on whoever checks this key.
                AppConfig.getInstance().setFileValue(AppConstant.NO_UPDATE_APP_LEAST_VERSION, versionCode).flush();
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    // 下载并安装新版本
    public void download(String apkUrl, String version) {
        // A fixed path, so every download overwrites the same file.
        apkFile = Environment.getExternalStorageDirectory().getPath() + "/VelnerenUpdate.apk";
        this.apkUrl = apkUrl;
        // Reset in the download thread's finally block, on success or failure.
        AppConfig.getInstance().setFileValue("updating", "true").flush();
        showDownloadDialog();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.apk_update_downloading_title);
        // The layout must contain the progress and progressText views, or the casts below yield
        // null widgets.
        View v = LayoutInflater.from(mContext).inflate(R.layout.update_layout, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mPregressText = (TextView) v.findViewById(R.id.progressText);
        builder.setView(v);
        builder.setNegativeButton(R.string.download_by_backgrund, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        downloadDialog = builder.create();
        // Only outside touches are blocked. Dismissing by button or back key leaves the worker
        // running.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        // The thread keeps running after the dialog's background button dismisses it.
        downloadApk();
        // 开启通知条显示下载进度，初始下载进度为0
        updateNotify(progress, notifiTime, "status");
    }

    private Runnable mdownApkRunnable = new Runnable() {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // A malformed or empty apkUrl throws here and lands in the catch block, which
                // shows the failure status.
                URL url = new URL(apkUrl);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // This is -1 when the server sends no length. Progress is then set only when
                // the stream ends.
                int length = conn.getContentLength();
                is = conn.getInputStream();

                // mkdir creates a single directory level, here the external storage root itself.
                File file = new File(Environment.getExternalStorageDirectory().getPath());
                if ( !file.exists() ) {
                    file.mkdir();
                }
                apkFile = Environment.getExternalStorageDirectory().getPath() + "/VelnerenUpdate.apk";
                File ApkFile = new File(apkFile);
                // FileOutputStream truncates any earlier copy at this path before the new bytes
                // are written.
                fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                while (true) {
                    int numread = is.read(buf);
                    // read returns -1 at end of stream, which ends the loop.
                    if ( numread <= 0 ) {
                        // With a known length, count reaches length, so progress is already 100
                        // (2048 of 2048 bytes gives 100). If the server sends fewer bytes than
                        // announced, progress stays below 100 and the final notification gets no
                        // install action.
                        if ( length <= 0 ) { progress = 100; }
                        // Sent before the flush and close below. FileOutputStream writes go
                        // straight to the file, so every chunk read so far is already on disk.
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        // 下载完成，隐藏对话框并更新通知条
                        if ( null != downloadDialog && downloadDialog.isShowing() ) {
                            downloadDialog.dismiss();
                        }
                        // When progress is 100, this final call also marks the notification
                        // auto-cancel and attaches the install intent.
                        updateNotify(progress, notifiTime, mContext.getResources()
                                .getString(R.string.download_success));
                        break;
                    }
                    // Progress counts the current chunk before it is written, so the displayed
                    // value runs one chunk ahead of the file.
                    count += numread;
                    // Example: length 2048, count 1024 gives 50.
                    if ( length > 0 ) { progress = (int) (((float) count / length) * 100); }
                    // 每上升1%显示
                    if ( progress > oldProgress ) {
                        updateNotify(progress, notifiTime,
                                mContext.getResources().getString(R.string.is_loading));
                        oldProgress = progress;
                    }

                    // 下载进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    fos.write(buf, 0, numread);
                }

                fos.flush();
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                updateNotify(progress, notifiTime,
                        mContext.getResources().getString(R.string.download_failure));
            } finally {
                // Cleared whether the download succeeded or threw.
                AppConfig.getInstance().setFileValue("updating", "false").flush();
                // On success the streams were already closed above. These calls cover the
                // exception path, where they are still open.
                closeQuietly(fos);
                closeQuietly(is);
                if ( null != conn ) { conn.disconnect(); }
            }
        }
    };

    /**
     * Ignores null and logs an IOException instead of throwing, so one failed close does not skip
     * the remaining cleanup in the finally block.
     */
    private static void closeQuietly(Closeable c) {
        if ( null == c ) { return; }
        try { c.close(); } catch (IOException e) { e.printStackTrace(); }
    }

    private void downloadApk() {
        // Each call starts a new thread on the shared runnable, which reads apkUrl at run time.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Runs on the Handler's thread when DOWN_OVER arrives, and returns silently when the file is
     * missing or fails the signature check.
     */
    private void installApk() {
        File apkfile = new File(apkFile);
        // Installs only a file that exists and carries this app's signature.
        if ( !apkfile.exists() || !hasSameSignature(apkfile) ) { return; }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // The archive is handed to the package installer as a file URI on the path built in
        // download.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * Reads the archive's signatures with getPackageArchiveInfo and the installed app's with
     * getPackageInfo. Arrays.equals compares them element by element, so the count and order must
     * match as well as the contents.
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // An unreadable or unsigned archive is rejected.
        if ( null == archive || null == archive.signatures || archive.signatures.length == 0 ) { return false; }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Both the package name and the full signature array must match the installed app.
            return mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a fresh Notification and RemoteViews on every call. It is called once from the UI
     * thread when the download starts and then from the worker thread.
     */
    private void updateNotify(int progress, String time, String status) {

        // 设置弹出的通知的显示图标、内容
        updateNotification = new Notification();
        updateNotification.icon = R.drawable.ic_launcher;
        updateNotification.tickerText = mContext.getResources().getString(R.string.download_tart); // 底部弹出的提示

        // 定义显示进度的进度条的样式
        contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_update);

        // 获取当前时间(系统)
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        // notifiTime is refreshed here and shown, so each notification shows the current time.
        notifiTime = df.format(new Date());
        // 设置点击通知的跳转目标
        updateNotification.contentIntent = updatePendingIntent;
        // 指定个性化视图
        contentView.setImageViewResource(R.id.iv_logo, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.tv_title, "Cysarix");
        contentView.setTextViewText(R.id.tv_time, notifiTime);
        contentView.setTextViewText(R.id.tv_status, status);
        // Only at exactly 100 does the notification auto-cancel and, if the signature check
        // passes, open the installer on tap.
        if ( progress == 100 ) {
            updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
            if ( hasSameSignature(new File(apkFile)) ) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse("file://" + apkFile),
                        "application/vnd.android.package-archive");
                // Request code 0 and flags 0 are used, so this PendingIntent matches any earlier
                // one with the same intent from this app.
                updatePendingIntent = PendingIntent.getActivity(mContext, 0, i, 0);
                updateNotification.contentIntent = updatePendingIntent;
            }
        }
        contentView.setTextViewText(R.id.tv_progress, progress + "%");

        // 指定个性化视图中的进度条
        contentView.setProgressBar(R.id.bar_progress, 100, progress, false);
        // 指定需要显示的特定视图
        updateNotification.contentView = contentView;
        // The fixed id 0 makes each call replace the single update notification.
        updateNotificationManager.notify(0, updateNotification);
    }
}
