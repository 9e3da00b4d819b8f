/*
 * Posts a begin time, end time and manner to a consult endpoint, showing a progress dialog while
 * the request runs. The parsed TeachSlotDataBean goes to a listener, which has to be set before
 * the response arrives or the result is dropped.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.LoadConfigTask;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

//加载老师配置的时间段
public class LoadShishiConfigSlotsTask {
    private Context context;
    private String starttime;
    private String endtime;
    private int manner;
    private TeachSlotDataBean teachSlotDataBean;
    private CProgressDialog dialog;
    private LoadConfigTask.OnloadTeacherSlotFinishListener onloadTeacherSlotFinishListener;
    NetManager netManager;

    /**
     * Only stores the query; nothing is sent until loadSlots.
     */
    public LoadShishiConfigSlotsTask(Context context, String starttime, String endtime, int manner){
        this.context=context;
        this.starttime=starttime;
        this.endtime=endtime;
        this.manner=manner;
    }

    public void setOnloadTeacherSlotFinishListener(LoadConfigTask.OnloadTeacherSlotFinishListener onloadTeacherSlotFinishListener){
        this.onloadTeacherSlotFinishListener=onloadTeacherSlotFinishListener;
    }

    public void loadSlots(){
        // A new dialog is shown on every call, and each one is dismissed only by its own request's
        // onFinish.
        dialog = new CProgressDialog(context);
        dialog.show();
        String url="/Consult/GetTeacherSetDayListJson";
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("beginTime",starttime);
        params.put("endTime",endtime);
        // manner is sent as its decimal string, for example 2 becomes "2".
        params.put("manner",manner+"");
        netManager=new NetManager(context);
        netManager.post("GetTeacherSetDayListJson", url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res=new NetManager.JSONResult(response.body());
                // The whole body is parsed with no success-code check, so the listener gets
                // whatever toObject builds from it.
                teachSlotDataBean=res.toObject(TeachSlotDataBean.class);
                if(onloadTeacherSlotFinishListener!=null){
                    onloadTeacherSlotFinishListener.onloadTeacherSlotFinish(teachSlotDataBean);
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after success or error, so the dialog closes either way.
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }
}
