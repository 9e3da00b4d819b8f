/*
 * Shares content to QQ through the Tencent SDK. sendMsg sends a link-style share with a title,
 * target URL, summary and image URL, and sendQRMsg shares a local image file. Both create a new
 * Tencent instance into the static mTencent, fill a Bundle, and post the shareToQQ call to the
 * SDK's main-thread handler. Results go to the caller's IUiListener.
 */
package com.cms.base;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShareUtils {
    public static Tencent mTencent;
    public static String mAppid = "YOUR_QQ_APP_ID";

    /**
     * sendMsg sends req_type 1 while sendQRMsg sends 5; cflag 0 adds no extra flags.
     */
    private static int shareType = 1;
    private static int mExtarFlag = 0x00;

    public static void sendMsg(Activity activity, String title, String targetUrl,
                               String content, String appName, String imageUrl, IUiListener qqShareListener) {
        mTencent = Tencent.createInstance(mAppid, activity);
        final Bundle params = new Bundle();
        params.putInt("req_type", shareType);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", content);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", appName);
        params.putInt("cflag", mExtarFlag);
        // The runnable reads the static mTencent only when it runs, so a later call that replaces
        // it first makes both posted shares use the newer instance.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQQ(activity, params, qqShareListener);
            }
        });
    }

    public static void sendQRMsg(Activity activity,
                                 String localUrl, String appName, IUiListener qqShareListener) {
        mTencent = Tencent.createInstance(mAppid, activity);
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localUrl);
        params.putString("appName", appName);
        params.putInt("cflag", mExtarFlag);
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQQ(activity, params, qqShareListener);
            }
        });
    }
}
