/*
 * Fetches JSON from the /api/Wallet/GetLoseGratuityUser endpoint through NetManager and hands the
 * parsed object to a listener. action() sends a GET with an empty parameter map. The listener
 * fires only when the body parses into an object whose Result field is non-empty, and a failed
 * request reports nothing because only onSuccess is overridden.
 */
package com.cms.activity.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class GetLoseGratuityUserTask {
    public interface OnResultListener {
        void onResult(JSONObject json);
    }

    public OnResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    Context context;

    public GetLoseGratuityUserTask(Context context) {
        this.context = context;
    }

    OnResultListener onResultListener;

    public void action() {
        String url = "/api/Wallet/GetLoseGratuityUser";
        NetManager netManager = new NetManager(context);
        HashMap<String, String> map = new HashMap<>();
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonString = response.body();
                JSONObject jsonObject = JSON.parseObject(jsonString);
                // The listener is read when the response arrives, so it can still be set after
                // action() as long as that happens before the reply; if it is null the result is
                // dropped.
                if (jsonObject != null && onResultListener != null) {
                    String result = jsonObject.getString("Result");
                    if (!TextUtils.isEmpty(result)) {
                        onResultListener.onResult(jsonObject);
                    }
                }
            }
        });
    }
}
