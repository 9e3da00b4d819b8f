/*
 * Posts the same exchange-meeting audit request as LoadMeetingListTask, for a user's first page of
 * two with audit state 1, but parses the body into a YugaoBean and hands it to the listener from
 * onSuccess.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.util.Log;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.YugaoBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadYugaoListTask {

    private String url = "/ExchangeMeeting/AuditListJson";
    private String TAG = "AuditListJson";
    private Context context;
    NetManager netManager;
    private YugaoBean bean;
    OnLoadFinishListener onLoadFinishListener;

    public LoadYugaoListTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * userId goes under the key suserId, and the page keys are pagesize and pageIndex.
     */
    public void loadExchangeMeetingList(int userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", 2 + "");
        params.put("pageIndex", 1 + "");
        params.put("suserId", userId + "");
        params.put("auditState", 1 + "");
        netManager = new NetManager(context);
        netManager.post(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Set just before the listener call, so the catch block calls the listener with
                // null only when the failure came earlier, from JSONResult or toObject; the
                // listener runs at most once per response.
                boolean notified = false;
                try {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    bean = res.toObject(YugaoBean.class);
                    // A body that fails to parse reaches the listener as null. Exceptions from
                    // the listener end in printStackTrace, and the log line does not run.
                    notified = true;
                    onLoadFinishListener.onLoadFinish(bean);
                    Log.i("", bean.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!notified) {
                        onLoadFinishListener.onLoadFinish(null);
                    }
                }
            }

            // Left empty, so a request that fails before onSuccess never reaches the listener.
            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Cancels the request tagged AuditListJson through the manager of the last load.
     */
    public void cancel() {
        netManager.cancel(TAG);
    }

    public interface OnLoadFinishListener {

        public void onLoadFinish(YugaoBean bean);
    }
}
