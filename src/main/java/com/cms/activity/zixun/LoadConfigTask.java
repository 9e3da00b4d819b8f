/*
 * Fetches three consultation setups from the server: the general consult configuration, one
 * teacher's configuration, and that teacher's slot days between a begin and an end date. The
 * constructor fixes the date range and teacher id that the two teacher calls send. Each load makes
 * a fresh NetManager and issues a GET. On success it parses the body into its bean and hands it to
 * the matching listener. When the request ends it fires the shared OnLoadFinishListener. A
 * listener left null is skipped, and the callbacks read the listener fields only when the response
 * arrives.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.text.TextUtils;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.CorpConfigDataBean;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.HashMap;

public class LoadConfigTask {

    /**
     * Endpoint paths are paired with request tags, and each load passes its tag together with its
     * path to NetManager.get.
     */
    private String url = "/Api/Consult/GetConsultConfigJson";
    private String TAG = "GetConsultConfigJson";
    private String turl = "/Api/Consult/GetTeacherConfigJson";
    private String tTAG = "GetTeacherConfigJson";
    private String tsurl = "/Api/Consult/GetTeacherSlotDayListJson";
    private String tsTAG = "GetTeacherSlotDayListJson";
    private Context context;
    private CorpConfigDataBean corpConfigDataBean;
    private TeachConfigDataBean teachDataBean;
    private TeachSlotDataBean teachSlotDataBean;
    /**
     * Replaced by every load call, so it refers only to the manager of the most recent request.
     */
    NetManager netManager;
    private int teacherUserId;
    private String beginTime;
    private String endTime;
    /**
     * Per-request listeners, called only from onSuccess with the bean parsed from that response.
     */
    private OnLoadCorpConfigFinishListener onLoadCorpConfigFinishListener;
    private OnLoadTeacheConfigFinishListener onLoadTeacheConfigFinishListener;
    private OnloadTeacherSlotFinishListener onloadTeacherSlotFinishListener;

    public void setOnLoadCorpConfigFinishListener(OnLoadCorpConfigFinishListener onLoadCorpConfigFinishListener) {
        this.onLoadCorpConfigFinishListener = onLoadCorpConfigFinishListener;
    }

    public void setOnLoadTeacheConfigFinishListener(OnLoadTeacheConfigFinishListener onLoadTeacheConfigFinishListener) {
        this.onLoadTeacheConfigFinishListener = onLoadTeacheConfigFinishListener;
    }

    public void setOnloadTeacherSlotFinishListener(OnloadTeacherSlotFinishListener onloadTeacherSlotFinishListener) {
        this.onloadTeacherSlotFinishListener = onloadTeacherSlotFinishListener;
    }

    public OnLoadFinishListener getOnLoadFinishListener() {
        return onLoadFinishListener;
    }

    public void setOnLoadFinishListener(OnLoadFinishListener onLoadFinishListener) {
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * Shared by all three loads and called from each request's onFinish, so starting all three
     * loads fires it three times, once per finished request.
     */
    private OnLoadFinishListener onLoadFinishListener;

    /**
     * A null or empty beginTime becomes today and a null or empty endTimeTime becomes today plus
     * seven days, both formatted by Util.formatDate2. The end default counts from today even when
     * a beginTime is given.
     */
    public LoadConfigTask(Context context, String beginTime, String endTimeTime, int teacherUserId) {

        this.context = context;

        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(beginTime)) {
            this.beginTime = Util.formatDate2(calendar, "");
        } else {
            this.beginTime = beginTime;
        }
        if (TextUtils.isEmpty(endTimeTime)) {
            // This add moves the same calendar that produced beginTime, so it must stay after
            // beginTime is formatted; reversed, a default begin would also land a week ahead.
            calendar.add(Calendar.DATE, 7);
            endTime = Util.formatDate2(calendar, "");
        } else {
            endTime = endTimeTime;
        }
        this.teacherUserId = teacherUserId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Sends no parameters; the parsed CorpConfigDataBean is kept in its field and passed to the
     * corp listener.
     */
    public void loadCorpConfig() {
        HashMap<String, String> params = new HashMap<>();

        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                corpConfigDataBean = res.toObject(CorpConfigDataBean.class);
                if (null != onLoadCorpConfigFinishListener) {
                    onLoadCorpConfigFinishListener.onLoadCorpConfigFinish(corpConfigDataBean);
                }
            }

            @Override
            public void onFinish() {
                if (null != onLoadFinishListener) {
                    onLoadFinishListener.onFinish();
                }
            }
        });
    }

    /**
     * Sends the constructor's teacherUserId as a decimal string, e.g. 42 goes out as "42".
     */
    public void loadTeacherConfig() {
        HashMap<String, String> params = new HashMap<>();
        params.put("teacherUserId", teacherUserId + "");
        netManager = new NetManager(context);
        netManager.get(tTAG, turl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                teachDataBean = res.toObject(TeachConfigDataBean.class);
                if (null != onLoadTeacheConfigFinishListener) {
                    onLoadTeacheConfigFinishListener.onLoadTeacherConfigFinish(teachDataBean);
                }
            }

            @Override
            public void onFinish() {
                if (null != onLoadFinishListener) {
                    onLoadFinishListener.onFinish();
                }
            }
        });
    }

    /**
     * Sends the date range fixed in the constructor with the teacher id, so loading a different
     * range needs a new task.
     */
    public void loadTeacherSlot() {
        HashMap<String, String> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("teacherUserId", teacherUserId + "");

        netManager = new NetManager(context);
        netManager.get(tsTAG, tsurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                teachSlotDataBean = res.toObject(TeachSlotDataBean.class);

                if (null != onloadTeacherSlotFinishListener) {
                    onloadTeacherSlotFinishListener.onloadTeacherSlotFinish(teachSlotDataBean);
                }
            }

            @Override
            public void onFinish() {
                if (null != onLoadFinishListener) {
                    onLoadFinishListener.onFinish();
                }
            }
        });
    }

    /**
     * Called for loadCorpConfig on success only, with whatever toObject produced from the body.
     */
    public interface OnLoadCorpConfigFinishListener {

        public void onLoadCorpConfigFinish(CorpConfigDataBean dataBean);
    }

    public interface OnLoadTeacheConfigFinishListener {

        public void onLoadTeacherConfigFinish(TeachConfigDataBean dataBean);
    }

    public interface OnloadTeacherSlotFinishListener {

        public void onloadTeacherSlotFinish(TeachSlotDataBean dataBean);
    }

    public interface OnLoadFinishListener {

        public void onFinish();
    }
}
