/*
 * Posts a request for a user's exchange meetings with audit state 1, asking for the first page of
 * two, and passes the parsed ExchangeMeetingListBean to the listener from onSuccess.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.util.Log;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.ExchangeMeetingListBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadMeetingListTask {

    private String url = "/ExchangeMeeting/AuditListJson";
    private String TAG = "AuditListJson";
    private Context context;
    NetManager netManager;
    private ExchangeMeetingListBean bean;
    OnLoadFinishListener onLoadFinishListener;

    public LoadMeetingListTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * userId is sent under the key suserId, and the page keys are pagesize and pageIndex, spelled
     * exactly as the request uses them.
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
                // Marks whether the listener has already run, so that an exception thrown after
                // the call, whether from the listener or from toString on a null bean, does not
                // call it a second time with null.
                boolean notified = false;
                try {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    bean = res.toObject(ExchangeMeetingListBean.class);
                    // The listener is called only here, on success; an error gives no callback. A
                    // body that fails to parse reaches the listener as null. An exception from the
                    // listener is caught and printed, and the log line after it does not run.
                    notified = true;
                    onLoadFinishListener.onLoadFinish(bean);
                    Log.i("",bean.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!notified) {
                        // Reached when building JSONResult or toObject throws; the listener then
                        // receives null once.
                        onLoadFinishListener.onLoadFinish(null);
                    }
                }
            }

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

        public void onLoadFinish(ExchangeMeetingListBean bean);
    }
}
