/*
 * Runs the app's self-update flow. download() checks the network setting and starts a
 * CheckVersionTask. onCheckFinish then either reuses an APK already saved at the download path or
 * broadcasts the update text. An ACTION_APP_DOWNLOAD broadcast whose operate extra is
 * OPERATE_DOWNLOAD starts a DownloadNewVersionTask, and its onDownloadFinish checks the file, then
 * installs or prompts. Both tasks run on the same serial executor. The version code, URL and
 * forced flag from the check are kept in fields so the receiver can start the download later, and
 * paths that broadcast version info leave the receiver registered for that request.
 */
package com.cms.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cms.activity.SettingActivity;
import com.cms.activity.sea.request.VersionUpdateInfoCache;
import com.cms.apppersonal.PersonalConfig;
import com.cms.common.FileMD5Utils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/***
 * 对于程序更新模块的封装.
 */
@SuppressWarnings("unused")
public class AppManager implements CheckVersionTask.OnCheckVersionListener, DownloadNewVersionTask.OnDownloadNewVersionListener {
    private Context context;
    private BroadcastReceiver downloadReceiver;
    public final static String ACTION_APP_DOWNLOAD = "com.cms.activity.tasks.AppManager.ACTION_APP_DOWNLOAD";
    private CheckVersionTask checkVersionTask;
    private DownloadNewVersionTask downloadTask;
    private String downloadUrl;
    /**
     * 1 means launch the installer at once; any other value broadcasts an install prompt instead.
     */
    private int forcedUpdate;

    /**
     * Version code from the last check, compared with a saved APK's code and handed to the
     * download task.
     */
    private int remoteVersionCode;
    /**
     * Read once in the constructor; when true the receiver skips the progress toast.
     */
    private boolean isPersonalVersion;

    private OnAppManagerFinishListener onAppManagerFinishListener;

    public OnAppManagerFinishListener getOnAppManagerFinishListener() {
        return onAppManagerFinishListener;
    }

    public void setOnAppManagerFinishListener(OnAppManagerFinishListener onAppManagerFinishListener) {
        this.onAppManagerFinishListener = onAppManagerFinishListener;
    }

    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Set when a download starts and cleared in onDownloadFinish, so repeated download broadcasts
     * do not start a second task meanwhile.
     */
    private boolean isDownloading;
    /**
     * Lets unregistering happen at most once and lets download() register again after an earlier
     * run finished.
     */
    private boolean receiverRegistered;

    public AppManager(Context context) {
        this.context = context;
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
        //申明广播接收者，接收下载点击的广播信息
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //接收下载点击的广播信息
                int operateType = intent.getIntExtra("operate", -1);
                if (operateType == OPERATE_DOWNLOAD) {
                    if (!isPersonalVersion)
                        Toast.makeText(context, "请到”我->通用“里面查看下载进度。", Toast.LENGTH_LONG).show();
                    if (!isDownloading)
                        downloadApk(forcedUpdate, remoteVersionCode, downloadUrl);
                }
            }
        };
        //注册广播
        IntentFilter amFilter = new IntentFilter();
        amFilter.addAction(ACTION_APP_DOWNLOAD);
        // Registered at construction, so the receiver stays live until cancel() or a finishing
        // callback unregisters it.
        context.registerReceiver(downloadReceiver, amFilter);
        receiverRegistered = true;
    }

    private void unregisterDownloadReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            // The flag is cleared before the call, and an IllegalArgumentException from a receiver
            // the context no longer holds is only logged.
            try {
                context.unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isCanDownload() {
        // Reads the saved network-type preference, 2 when none is stored, and lets SettingActivity
        // decide whether that setting allows downloading now.
        int networktype = sharedPrefsUtils.getParam("networktype", 2);
        return SettingActivity.isNetworkAllow(networktype);
    }

    public void download() {
        if (!isCanDownload())
            return;
        // Re-registers when an earlier run already unregistered the receiver, so a later download
        // request can still be heard.
        if (!receiverRegistered) {
            context.registerReceiver(downloadReceiver, new IntentFilter(ACTION_APP_DOWNLOAD));
            receiverRegistered = true;
        }
        checkVersionTask = new CheckVersionTask(context).setOnCheckVersionListener(this);
        // The result comes back through onCheckFinish on this object.
        checkVersionTask.executeOnExecutor(ThreadUtils.SERIAL_APP_VERSION_EXECUTOR);
    }

    /**
     * Cancels whichever tasks were created, unregisters the receiver and reports finish even when
     * nothing was running.
     */
    public void cancel() {
        if (checkVersionTask != null) {
            checkVersionTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        unregisterDownloadReceiver();
        if (onAppManagerFinishListener != null)
            onAppManagerFinishListener.onFinish();
    }

    /**
     * Stores the arguments in the fields so onDownloadFinish reads the same forcedUpdate, then
     * starts the download on the shared serial executor.
     */
    private void downloadApk(int forcedUpdate, int remoteVersionCode, String downloadUrl) {
        this.forcedUpdate = forcedUpdate;
        this.remoteVersionCode = remoteVersionCode;
        this.downloadUrl = downloadUrl;
        isDownloading = true;

        downloadTask = new DownloadNewVersionTask(context, remoteVersionCode, downloadUrl);
        downloadTask.setOnDownloadNewVersionListener(this);
        downloadTask.executeOnExecutor(ThreadUtils.SERIAL_APP_VERSION_EXECUTOR);
    }

    @Override
    public void onCheckPre() {

    }

    public static final int OPERATE_SHOWVERSION_INFO = 1;
    public static final int OPERATE_INSTALL_INFO = 2;
    public static final int OPERATE_DOWNLOAD = 3;


    @Override
    public void onCheckFinish(boolean result, int forcedUpdate, int remoteVersionCode, String updateinfo, String downloadUrl) {
        // A failed check ends the flow with no broadcast.
        if (!result) {
            unregisterDownloadReceiver();
            if (onAppManagerFinishListener != null)
                onAppManagerFinishListener.onFinish();
            return;
        }
        // 下载广播（OPERATE_DOWNLOAD）用这里检测到的版本与地址
        this.forcedUpdate = forcedUpdate;
        this.remoteVersionCode = remoteVersionCode;
        this.downloadUrl = downloadUrl;
        String path = DownloadNewVersionTask.getSavePath();
        File f = new File(path);
        // An APK already saved at the fixed save path may be reused instead of downloading again.
        if (f.exists()) {

            String md5_remote = checkVersionTask.getMd5();
            // With no MD5 from the server, or when hashing throws, the saved file is judged only
            // by its version code below.
            if (!TextUtils.isEmpty(md5_remote)) {
                FileMD5Utils fileMD5Utils = new FileMD5Utils();
                try {
                    String md5 = fileMD5Utils.getMD5(path);
                    // A mismatch deletes the saved file and offers the update as new; the receiver
                    // stays registered for the download request.
                    if (!md5.equals(md5_remote)) {
                        f.delete();
                        Intent i = new Intent(ACTION_APP_DOWNLOAD);
                        i.putExtra("contentTip", updateinfo);
                        i.putExtra("operate", OPERATE_SHOWVERSION_INFO);
                        i.putExtra("forcedUpdate", forcedUpdate);
                        context.sendBroadcast(i);
                        return;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //已有相关版本apk包
            int localVersionCode = Util.getApkVersionCode(
                    context, path);
            // Example: saved APK code 12 and remote 12 take the install path; saved 11 falls
            // through to the version-info broadcast and a fresh download.
            if (localVersionCode >= remoteVersionCode) {// 安装
                if (forcedUpdate == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(
                            Uri.fromFile(new File(path)),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    VersionUpdateInfoCache infoCache = new VersionUpdateInfoCache(context);
                    Intent i = new Intent(ACTION_APP_DOWNLOAD);
                    // Uses cached update text when present, otherwise a fixed prompt saying the
                    // new version is downloaded.
                    if (!Util.isNullOrEmpty(infoCache.get()))
                        i.putExtra("contentTip", infoCache.get());
                    else
                        i.putExtra("contentTip", "新版本已下载完成，点击确定安装!");
                    i.putExtra("operate", OPERATE_INSTALL_INFO);
                    context.sendBroadcast(i);
                }
                unregisterDownloadReceiver();
                if (onAppManagerFinishListener != null)
                    onAppManagerFinishListener.onFinish();
                return;
            }

        }

        // Reached when no saved APK exists or it is older than the remote version; the UI is asked
        // to show the update text.
        Intent i = new Intent(ACTION_APP_DOWNLOAD);
        i.putExtra("contentTip", updateinfo);
        i.putExtra("operate", OPERATE_SHOWVERSION_INFO);
        i.putExtra("forcedUpdate", forcedUpdate);
        context.sendBroadcast(i);
    }

    public interface OnAppManagerFinishListener {
        void onFinish();
    }

    @Override
    public void onDownloadFinish(boolean result, String filePath) {
        // Cleared first so a later download broadcast can start a new task whatever the result.
        isDownloading = false;
        if (result) {
            FileMD5Utils utils = new FileMD5Utils();
            String md5;
            try {
                // The downloaded file is checked against the MD5 from the check; a mismatching
                // file that exists is deleted and the method returns at once. Hash errors are only
                // logged and installation goes ahead.
                if (checkVersionTask != null) {
                    String md5_new = checkVersionTask.getMd5();
                    md5 = utils.getMD5(filePath);
                    if (!TextUtils.isEmpty(md5_new) && !md5_new.equals(md5)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // forcedUpdate here is the value stored by downloadApk for this download.
            if (forcedUpdate == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(
                        Uri.fromFile(new File(filePath)),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                VersionUpdateInfoCache infoCache = new VersionUpdateInfoCache(context);
                Intent i = new Intent(ACTION_APP_DOWNLOAD);
                if (!Util.isNullOrEmpty(infoCache.get()))
                    i.putExtra("contentTip", infoCache.get());
                else
                    i.putExtra("contentTip", "新版本已下载完成，点击确定安装!");
                i.putExtra("operate", OPERATE_INSTALL_INFO);
                context.sendBroadcast(i);
            }
        }
        // Runs after both successful and failed downloads.
        unregisterDownloadReceiver();
        if (onAppManagerFinishListener != null)
            onAppManagerFinishListener.onFinish();
    }

    @Override
    public void onDownloading(String percent) {

    }
}
