/*
 * Asks the server whether the current user may send SMS and passes the code from the JSON reply to
 * the listener.
 */
package com.cms.activity.tasks;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

//检查是否有短信权限
public class CheckHasSmsAuth {

    private Context context;
    String TAG1 = "CheckHasSmsAuth";
    private String tturl = "/api/users/IsSendSmsJson";
    private OnCheckSmsAuthFinishListener onCheckSmsAuthFinishListener;

    public CheckHasSmsAuth(Context context, OnCheckSmsAuthFinishListener onCheckSmsAuthFinishListener) {
        this.context = context;
        this.onCheckSmsAuthFinishListener = onCheckSmsAuthFinishListener;
    }

    /**
     * Sends a GET with an empty parameter map through NetManager; the listener is called only from
     * onSuccess, with the JSONResult code as isHasAuth.
     */
    public void check() {
        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(context);
        netManager.get(TAG1, tturl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                onCheckSmsAuthFinishListener.onCheckSmsAuth(res.getCode());
            }
        });

    }

    /**
     * 短信权限监听
     */
    public interface OnCheckSmsAuthFinishListener {
        void onCheckSmsAuth(int isHasAuth);
    }


}
