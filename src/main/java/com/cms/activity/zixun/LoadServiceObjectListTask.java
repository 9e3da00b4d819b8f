/*
 * Posts to the GetMyMaybeServerUserJson endpoint for page 1 with page size 2, and passes the
 * parsed ServiceObjectListBean to the listener given at construction once the request ends.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.ServiceObjectListBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadServiceObjectListTask {

    private String url = "/Ke/GetMyMaybeServerUserJson";
    private String TAG = "GetMyMaybeServerUserJson";
    private Context context;
    NetManager netManager;
    private ServiceObjectListBean bean;
    OnLoadFinishListener onLoadFinishListener;
    public  String isBuy;

    public LoadServiceObjectListTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * Takes no arguments: the page keys are fixed at pagesize 2 and page 1.
     */
    public void loadServiceObjectList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", 2 + "");
        params.put("page", 1 + "");
        netManager = new NetManager(context);
        netManager.post(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                bean = res.toObject(ServiceObjectListBean.class);
            }

            // Runs after success or failure; a failure hands over the bean from an earlier load,
            // or null if none succeeded.
            @Override
            public void onFinish() {
                onLoadFinishListener.onLoadFinish(bean);
            }
        });
    }

    /**
     * Cancels by tag through the manager of the last load.
     */
    public void cancel(){
        netManager.cancel(TAG);
    }

    public interface OnLoadFinishListener {

        public void onLoadFinish(ServiceObjectListBean bean);
    }
}
