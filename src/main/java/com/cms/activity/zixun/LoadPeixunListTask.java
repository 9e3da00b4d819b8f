/*
 * Fetches a list of courses from /api/ke/course/list with a GET, and hands the parsed PageData
 * items to the listener given at construction once the request ends.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.KechengListBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadPeixunListTask {

    private String url = "/api/ke/course/list";
    private String TAG = "GetCourseListJson";
    private Context context;
    NetManager netManager;
    private KechengListBean ziXunBean;
    OnLoadFinishListener onLoadFinishListener;
    /**
     * Starts as an empty list, so a request that fails before any success hands the listener an
     * empty list rather than null.
     */
    List<KechengListBean.PageData> list = new ArrayList<>();
    public String isBuy;

    public LoadPeixunListTask(Context context, OnLoadFinishListener onLoadFinishListener) {
        this.context = context;
        this.onLoadFinishListener = onLoadFinishListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The request carries only size 2 and page 1; rootId, teacherUserId and status do not reach
     * the parameters.
     */
    public void loadkechengList(int rootId, int teacherUserId, int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("size", 2 + "");
        params.put("page", 1 + "");
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // Reads the array under the key data, converts each element to PageData, and
                // replaces the previous list.
                list = res.toList(res.getJSONArrayData("data"), KechengListBean.PageData.class);
            }

            @Override
            public void onFinish() {

                onLoadFinishListener.onLoadFinish(list);
            }
        });
    }

    public void cancel() {
        netManager.cancel(TAG);
    }

    public interface OnLoadFinishListener {

        public void onLoadFinish(List< KechengListBean.PageData > list);
    }
}
