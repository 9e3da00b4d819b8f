/*
 * Fetches the appraisal and score record for one consultation and teacher, showing a progress
 * dialog while the GET runs. load builds the dialog and the request. onSuccess parses the List
 * array and keeps its first element. onFinish closes the dialog and hands that element to the
 * listener. The listener field is read only when the request ends, so it can be set after load is
 * called, as long as that happens before the response arrives.
 */
package com.cms.activity.zixun;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class LoadTousuPingjiaTask {

    private Context context;
    NetManager netManager;
    private int consultId;
    private int teacherUserId;
    /**
     * Created by each load call and closed when that request finishes.
     */
    private CProgressDialog dialog;
    private int state;
    private OnLoadFinishListener onLoadFinishListener;
    /**
     * Holds the first parsed record; it stays null when the List array is empty or parsing fails,
     * and keeps an earlier value if the task is loaded again.
     */
    TouSuPingJiaBean touSuPingJiaBean;

    public OnLoadFinishListener getOnLoadFinishListener() {
        return onLoadFinishListener;
    }

    public void setOnLoadFinishListener(OnLoadFinishListener onLoadFinishListener) {
        this.onLoadFinishListener = onLoadFinishListener;
    }

    /**
     * One element of the List array: its text, score and creation time, an IsAppraise flag, the
     * ids and names of the writing user and the target user, a type id and name, and the
     * consultation id both as a number and as a string.
     */
    public static class TouSuPingJiaBean{
        private String Contents;
        private int ConsultId;
        private String ConsultIdStr;
        private String CreateTime;
        private boolean IsAppraise;
        private String RealName;
        private int Score;
        private String ToRealName;
        private int ToUserId;
        private int TypeId;
        private String TypeName;
        private int UserId;

        public String getContents() {
            return Contents;
        }

        public void setContents(String contents) {
            Contents = contents;
        }

        public int getConsultId() {
            return ConsultId;
        }

        public void setConsultId(int consultId) {
            ConsultId = consultId;
        }

        public String getConsultIdStr() {
            return ConsultIdStr;
        }

        public void setConsultIdStr(String consultIdStr) {
            ConsultIdStr = consultIdStr;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public boolean isAppraise() {
            return IsAppraise;
        }

        public void setAppraise(boolean appraise) {
            IsAppraise = appraise;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String realName) {
            RealName = realName;
        }

        public int getScore() {
            return Score;
        }

        public void setScore(int score) {
            Score = score;
        }

        public String getToRealName() {
            return ToRealName;
        }

        public void setToRealName(String toRealName) {
            ToRealName = toRealName;
        }

        public int getToUserId() {
            return ToUserId;
        }

        public void setToUserId(int toUserId) {
            ToUserId = toUserId;
        }

        public int getTypeId() {
            return TypeId;
        }

        public void setTypeId(int typeId) {
            TypeId = typeId;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String typeName) {
            TypeName = typeName;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }
    }

    private String tsurl = "/Api/Consult/GetAppraiseScoreListJson";
    private String tsTAG = "GetTeacherSlotDayListJson";

    /**
     * The three values are stored here and sent unchanged on every load, each as a decimal string.
     */
    public LoadTousuPingjiaTask( Context context, int state, int consultId, int teacherUserId) {
        this.context = context;
        this.state = state;
        this.consultId = consultId;
        this.teacherUserId = teacherUserId;
    }

    /**
     * The dialog is shown before the request starts, so it covers the whole wait.
     */
    public void load() {
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("state", state + "");
        params.put("consultId", consultId + "");
        params.put("teacherUserId", teacherUserId + "");
        netManager = new NetManager(context);
        netManager.get(tsTAG, tsurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // The try covers a missing List key or a failed conversion; the exception is
                // printed and onFinish still runs, reporting whatever the field already held.
                try {
                    JSONArray jas = res.getJSONArrayData("List");
                    List<TouSuPingJiaBean> r = res.toList(jas, TouSuPingJiaBean.class);
                        // Only the first element is kept and any further records are dropped,
                        // while an empty array leaves the field unchanged.
                        if (r.size()>0) {
                            touSuPingJiaBean = r.get(0);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Dismissed first, so the dialog is gone by the time the listener acts on the
                // result.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (null != onLoadFinishListener) {
                    onLoadFinishListener.onFinish(touSuPingJiaBean);
                }
            }
        });
    }

    /**
     * Receives the first record or null, after success and failure alike.
     */
    public interface OnLoadFinishListener {
        public void onFinish(TouSuPingJiaBean bean);
    }
}
