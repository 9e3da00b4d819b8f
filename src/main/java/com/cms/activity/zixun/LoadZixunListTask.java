/*
 * Fetches the first page of the consultation list from the server and hands the parsed result to a
 * listener. loadZiXunList builds a fixed query, clears ziXunBean and sends a GET through a new
 * NetManager. onSuccess parses the body into ziXunBean, and onFinish then passes that field to the
 * listener. cancel reuses the request's tag and the netManager created by loadZiXunList, so it
 * must be called after a load has started.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadZixunListTask {
    OnLoadFinishListener onLoadFinishListener;
    private String url = "/Api/Consult/GetConsultListJson";

    private String TAG = "GetConsultListJson";
    NetManager netManager;
    private Context context;
    private ZiXunListBean ziXunBean;

    public LoadZixunListTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    public void loadZiXunList(int fast, int toUserId, int status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fast", fast + "");
        // Only page 1 with two rows is requested; keyword, consultType and tagId take the same
        // values on every call.
        params.put("pageSize", "2");
        params.put("page", "1");
        params.put("toUserId", toUserId + "");
        params.put("consultType", "0");
        params.put("status", status + "");
        params.put("keyword", "");
        params.put("tagId", "0");
        // Cleared before each request so that a failed request reports null rather than the result
        // of an earlier call on this task.
        ziXunBean = null;

        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ziXunBean = res.toObject(ZiXunListBean.class);
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after success and after error alike. So the listener gets
                // null if this request did not succeed.
                onLoadFinishListener.onLoadFinish(ziXunBean);
            }

        });
    }

    public interface OnLoadFinishListener {
        void onLoadFinish(ZiXunListBean ziXunBean);
    }

    public void cancel() {
        netManager.cancel(TAG);
    }
}
