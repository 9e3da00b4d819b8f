/*
 * Requests a page of courses with a GET, filtered by root id, teacher, state and optionally
 * purchase status, and returns the parsed KechengListBean through the listener passed at
 * construction once the request finishes.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.KechengListBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadKechengListTask {

    private String url = "/api/ke/GetCourseListJson";
    private String TAG = "GetCourseListJson";
    private Context context;
    NetManager netManager;
    private KechengListBean ziXunBean;
    OnLoadFinishListener onLoadFinishListener;
    /**
     * Set before loading; only the exact string "true" adds an isBuy parameter, while any other
     * value or null leaves it out.
     */
    public  String isBuy;

    public LoadKechengListTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * Replaces the endpoint for later loads; the tag stays GetCourseListJson.
     */
    public void setUrl(String url){
        this.url = url;
    }

    /**
     * Asks for page 1 with page size 2; the status argument is sent under the key state.
     */
    public void loadkechengList(int rootId, int teacherUserId, int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rootId", rootId + "");
        params.put("pageSize", 2 + "");
        params.put("page", 1 + "");
        params.put("state", status+"");
        params.put("teacherUserId",teacherUserId+"");
        if (isBuy != null&&"true".equals(isBuy)) {
            params.put("isBuy", isBuy);
        }
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ziXunBean = res.toObject(KechengListBean.class);
            }

            // Runs after success or failure; on failure the listener gets the field's earlier
            // value, which is null before any successful load.
            @Override
            public void onFinish() {
                onLoadFinishListener.onLoadFinish(ziXunBean);
            }
        });
    }

    public void cancel(){
        netManager.cancel(TAG);
    }

    public interface OnLoadFinishListener {

        public void onLoadFinish(KechengListBean bean);
    }
}
