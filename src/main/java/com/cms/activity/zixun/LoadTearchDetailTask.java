/*
 * Loads one teacher's details for a root id and a teacher user id with a GET, and returns the
 * parsed TearcherBean through the listener set at construction.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.TearcherBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadTearchDetailTask {

    private String url = "/api/ke/GetTeacherInfoJson";
    private String TAG = "GetTeacherInfoJson";
    private Context context;
    NetManager netManager;
    private TearcherBean ziXunBean;
      OnLoadFinishListener onLoadFinishListener;

    public LoadTearchDetailTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * Both ids are sent as decimal strings, e.g. rootId 3 and teacherUserId 42 give rootId="3" and
     * teacherUserId="42".
     */
    public void loadTearcher(int rootId,int teacherUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rootId", rootId + "");
        params.put("teacherUserId", teacherUserId+"");
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ziXunBean = res.toObject(TearcherBean.class);
            }

            // Called whether or not the request succeeded, so the listener must handle a null bean
            // when no load has succeeded.
            @Override
            public void onFinish() {
                onLoadFinishListener.onLoadFinish(ziXunBean);
            }
        });
    }

    /**
     * Cancels by tag through the manager created by the last loadTearcher call.
     */
    public void cancel(){
        netManager.cancel(TAG);
    }

    public interface OnLoadFinishListener {

        public void onLoadFinish(TearcherBean bean);
    }
}
