/*
 * Loads one consultation's details by id with a GET, and hands the parsed ZiXunBean to the
 * listener given at construction when the request ends.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadDetailTask {

    private String url = "/Api/Consult/GetConsultInfo";
    private String TAG = "GetConsultInfo";
    private Context context;
    NetManager netManager;
    private ZiXunBean ziXunBean;
      OnLoadFinishListener onLoadFinishListener;

    public LoadDetailTask(Context context,OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * The listener is called from onFinish, so it also runs after a failed request; it then
     * receives the bean from an earlier successful load, or null if none succeeded.
     */
    public void loadZiXunDetail(int consultId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("consultId", consultId + "");
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ziXunBean = res.toObject(ZiXunBean.class);
            }

            @Override
            public void onFinish() {
                onLoadFinishListener.onLoadFinish(ziXunBean);
            }
        });
    }

    /**
     * Cancels by tag through the manager created by the last loadZiXunDetail call.
     */
    public void cancel(){
        netManager.cancel(TAG);
    }

    public interface OnLoadFinishListener {

        public void onLoadFinish(ZiXunBean bean);
    }
}
