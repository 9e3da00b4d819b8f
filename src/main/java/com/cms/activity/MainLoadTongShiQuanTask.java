/*
 * Posts a paged article-list request and returns the parsed CircleSpaceBean items to a listener. A
 * new NetManager is created on each call. The "PageData" array is parsed only when the response
 * result code is positive; otherwise the listener receives null.
 */
package com.cms.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.bean.CircleSpaceBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class MainLoadTongShiQuanTask {
    NetManager netManager;
    String url="/Article/GetArticleListJson";
    private String TAG="GetArticleListJson";
    private Context context;
    private OnLoadTonshiQuanFinishListener onLoadTonshiQuanFinishListener;

    public MainLoadTongShiQuanTask(Context context,
                                   OnLoadTonshiQuanFinishListener onLoadTonshiQuanFinishListener){
        this.context=context;
        this.onLoadTonshiQuanFinishListener=onLoadTonshiQuanFinishListener;
    }

    public void loadTongShiQuan(int page, int pagesize, int userid){
        HashMap<String,String> params=new HashMap<>();
        params.put("page", ""+page);
        params.put("pagesize",""+pagesize);
        // A userid of 0 puts a null value under "id" instead of the string "0".
        params.put("id",userid==0?null:""+userid);
        params.put("isMe","0");
        params.put("keyword","");
        params.put("isInit","1");
        netManager=new NetManager(context);
        netManager.post(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res=new NetManager.JSONResult(response.body());
                List<CircleSpaceBean> list=null;
                int code=res.getResult();
                // Any code of 0 or below leaves list null, so listeners must handle a null list.
                if(code>0){
                    JSONArray jas = res.getJSONArrayData("PageData");
                    list = res.toList(jas,CircleSpaceBean.class);
                }

                // The listener is called only from onSuccess here, so a failed request produces no
                // callback from this class.
                if(onLoadTonshiQuanFinishListener!=null){
                    onLoadTonshiQuanFinishListener.onLoadTongshiquanFinish(list);
                }
            }
            @Override
            public void onFinish() {
            }
        });

    }

    public interface OnLoadTonshiQuanFinishListener{
        void onLoadTongshiquanFinish(List<CircleSpaceBean> circleSpaceBeen);
    }

}
