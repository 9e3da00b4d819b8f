/*
 * Loads the status of one red packet by id through a GET request and hands the parsed bean to a
 * listener. onLoadRedPacketInfoFinish fires only when the response carries a "RedPacketInfo"
 * object, while onLoadFinish fires when the request ends either way. cancel uses the netManager
 * and TAG set by loadRedpacketInfos, so it needs a prior load call.
 */
package com.cms.activity.redpacket;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 红包信息请求任务
 *
 */
public class RedPacketInfoTask {
    private Context context;

    private String url = "/api/wallet/GetRedPacketInfo";
    /**
     * The same tag labels the request and is later used by cancel to stop it.
     */
    private String TAG = "loadRedpacketInfos";
    NetManager netManager;
    private OnLoadRedPacketInfoListener onLoadRedPacketInfoListener;

    public RedPacketInfoTask(Context context, OnLoadRedPacketInfoListener onLoadRedPacketInfoListener) {
        this.context = context;
        this.onLoadRedPacketInfoListener = onLoadRedPacketInfoListener;
    }

    /**
     * Each call creates a new NetManager and replaces the field, so cancel targets only the most
     * recent request.
     */
    public void loadRedpacketInfos(int redpacketid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", "" + redpacketid);

        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final NetManager.JSONResult res = new NetManager.JSONResult(
                        response.body());
                JSONObject jo = res.getJSONObject("RedPacketInfo");
                // When the object is missing, the listener gets no data callback, only
                // onLoadFinish.
                if (jo != null) {
                    // fastjson builds the bean from the JSON object's fields, so the server's key
                    // names have to match the bean's properties.
                    RedPacketInfoBean redPacketInfoBean = JSON.toJavaObject(jo,
                            RedPacketInfoBean.class);
                    onLoadRedPacketInfoListener.onLoadRedPacketInfoFinish(redPacketInfoBean);
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after both success and error, so the listener should reset
                // any loading state here, not in the data callback.
                onLoadRedPacketInfoListener.onLoadFinish();
            }

        });
    }


    public void cancel() {
        netManager.cancel(TAG);
    }

    /**
     * 红包信息对象
     */
    public static class RedPacketInfoBean {
        private int RedPacketId;// 【int】 抢红包ID，用于发起后查询红包进度信息接口查询使用

        private int GratuityNum;//【int 】 抢红包人数

        private int RedPacketMaxMoney;// 每轮最大红包额度，用于显示【int型 （单位:分）】

        private int RedPacketMoney;// 多个人总的钱数，【int】（单位:分）  如：红包金额为50红包数量为20，总金额为1000，单位为分

        private boolean IsGrabRedPacket;// 【bool】是否开始抢红包

        private String GrabStareTime;// 抢红包开始时间,如果IsGrabRedPacket为true显示红色进度条相关信息

        /**
         * Example: a value of 40 on a screen 1080 pixels wide gives a bar 40 * 1080 / 100 = 432
         * pixels wide.
         */
        private int RedPacketPercent;// 进度条百分比【int】，IsGrabRedPacket为true时使用，【进度条宽度=RedPacketPercent*手机宽度/100】

        private int CanGrabRedPacketCount;// 【int】抢红包剩余次数IsGrabRedPacket为true时显示

        private int CompletePercent;// 【int】完成百分比IsGrabRedPacket为false时使用(未开始抢红包)显示百分比用

        private int SurplusTime;// 剩余时间【int】显示时间：秒，2级单位是要求高精度用。（IsGrabRedPacket为true显示）

        private boolean IsGrabHaveRedPacket;// 【bool】是否抢到了红包IsGrabRedPacket为true时使用
        private int RedPacketStartDay;//第X天抢红包

        private int GratuityMoney;//礼金

        public int getGratuityNum() {
            return GratuityNum;
        }

        public void setGratuityNum(int gratuityNum) {
            GratuityNum = gratuityNum;
        }

        public int getRedPacketId() {
            return RedPacketId;
        }

        public void setRedPacketId(int redPacketId) {
            RedPacketId = redPacketId;
        }

        public int getRedPacketMaxMoney() {
            return RedPacketMaxMoney;
        }

        public void setRedPacketMaxMoney(int redPacketMaxMoney) {
            RedPacketMaxMoney = redPacketMaxMoney;
        }

        public int getRedPacketMoney() {
            return RedPacketMoney;
        }

        public void setRedPacketMoney(int redPacketMoney) {
            RedPacketMoney = redPacketMoney;
        }

        public boolean isGrabRedPacket() {
            return IsGrabRedPacket;
        }

        public void setIsGrabRedPacket(boolean isGrabRedPacket) {
            IsGrabRedPacket = isGrabRedPacket;
        }

        public String getGrabStareTime() {
            return GrabStareTime;
        }

        public void setGrabStareTime(String grabStareTime) {
            GrabStareTime = grabStareTime;
        }

        public int getRedPacketPercent() {
            return RedPacketPercent;
        }

        public void setRedPacketPercent(int redPacketPercent) {
            RedPacketPercent = redPacketPercent;
        }

        public int getCanGrabRedPacketCount() {
            return CanGrabRedPacketCount;
        }

        public void setCanGrabRedPacketCount(int canGrabRedPacketCount) {
            CanGrabRedPacketCount = canGrabRedPacketCount;
        }

        public int getCompletePercent() {
            return CompletePercent;
        }

        public void setCompletePercent(int completePercent) {
            CompletePercent = completePercent;
        }

        public int getSurplusTime() {
            return SurplusTime;
        }

        public void setSurplusTime(int surplusTime) {
            SurplusTime = surplusTime;
        }

        public boolean getIsGrabHaveRedPacket() {
            return IsGrabHaveRedPacket;
        }

        public void setIsGrabHaveRedPacket(boolean isGrabHaveRedPacket) {
            IsGrabHaveRedPacket = isGrabHaveRedPacket;
        }

        public int getRedPacketStartDay() {
            return RedPacketStartDay;
        }

        public void setRedPacketStartDay(int redPacketStartDay) {
            RedPacketStartDay = redPacketStartDay;
        }

        public int getGratuityMoney() {
            return GratuityMoney;
        }

        public void setGratuityMoney(int gratuityMoney) {
            GratuityMoney = gratuityMoney;
        }
    }

    /**
     * 信息加载侦听器
     */
    public interface OnLoadRedPacketInfoListener {
        /**
         * 信息加载完成
         */
        void onLoadRedPacketInfoFinish(RedPacketInfoBean redPacketInfoBean);


        /**
         * Called once per request when it ends, whether or not onLoadRedPacketInfoFinish was
         * called before it.
         */
        void onLoadFinish();
    }
}
