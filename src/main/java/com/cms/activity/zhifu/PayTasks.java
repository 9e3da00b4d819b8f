/*
 * Calls the wallet payment endpoints. Each load method, paySuccess and payCancel sends a GET
 * through a fresh NetManager, turns the reply's JSON into a PayInfo and passes it to the single
 * OnFinishListener field. All requests on one instance share that listener, so a caller must set
 * it before each request whose reply it wants, and a later setOnFinishListener redirects any reply
 * still pending. The four load methods differ only in order prefix, check-in name and payTypeId: 1
 * for the two WeiXin methods and 2 for the two ZhiFuBao ones.
 */
package com.cms.activity.zhifu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class PayTasks {
    Context context;
    NetManager netManager;
    /**
     * Passed as the tag of every request this class sends.
     */
    String TAG = "PayTasks";
    String aurl = "/api/Wallet/MakePayCheckin";
    String surl = "/api/Wallet/PayCheckinSuccess";
    String curl = "/api/Wallet/MakePayCheckin";
    /**
     * Holds only one listener at a time, and each reply goes to whichever listener is set when the
     * reply arrives.
     */
    OnFinishListener onFinishListener;

    public PayTasks(Context context) {
        this.context = context;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public interface OnFinishListener {
        void onFinish(PayInfo payInfo);
    }


    public void loadWeiXinPay(int walletId, boolean isCompany, float money) {
        getPayInfo("apwx", "支付", walletId, isCompany, money, 1);
    }

    public void loadZhiFuBaoPay(int walletId, boolean isCompany, float money) {
        getPayInfo("apzfb", "支付", walletId, isCompany, money, 2);
    }

    public void loadDaShangWeiXinPay(int walletId,String tip, boolean isCompany, float money) {
        getPayInfo("agwx",tip, walletId, isCompany, money, 1);
    }

    public void loadDaShangZhiFuBaoPay(int walletId, String tip,boolean isCompany, float money) {
        getPayInfo("agzfb", tip,walletId, isCompany, money, 2);
    }

    /**
     * Every parameter is sent as a string. For example walletId 7, isCompany true and money
     * 1235.0f become "7", "true" and "1235".
     */
    private void getPayInfo(String orderprefix, String payCheckinName, int walletId, boolean isCompany, float money, int payTypeId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("orderprefix", orderprefix);
        params.put("payCheckinName", payCheckinName);
        params.put("walletId", walletId + "");
        params.put("isCompany", isCompany + "");
        // The cast drops any fraction, so 12.7f is sent as "12". Callers pass whole hundredths.
        params.put("money", ((int) money) + "");
        params.put("payTypeId", payTypeId + "");

        // The field is overwritten on each request and keeps only the latest NetManager.
        netManager = new NetManager(context);
        netManager.get(TAG, aurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // fastjson maps the reply's JSON object onto PayInfo through its setters. A Result
                // missing from the reply stays 0.
                PayInfo payInfo = JSONObject.toJavaObject(res.getJSONObject(), PayInfo.class);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(payInfo);
                }

            }
        });
    }

    /**
     * Reports a completed payment. payTypeId should match the one used for the order, and
     * MyPayActivity sends 2.
     */
    public void paySuccess(String outTradeNo, int payTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        params.put("payTypeId", payTypeId + "");
        netManager = new NetManager(context);
        netManager.get(TAG, surl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                PayInfo payInfo = JSONObject.toJavaObject(res.getJSONObject(), PayInfo.class);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(payInfo);
                }

            }
        });
    }

    /**
     * Has the same shape as paySuccess and differs only in the path field it sends to.
     */
    public void payCancel(String outTradeNo, int payTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        params.put("payTypeId", payTypeId + "");
        netManager = new NetManager(context);
        netManager.get(TAG, curl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                PayInfo payInfo = JSONObject.toJavaObject(res.getJSONObject(), PayInfo.class);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(payInfo);
                }
            }
        });
    }


    /**
     * Holds every field any of the three replies may carry. The code shown reads only Result,
     * Message, OutTradeNo and AlipayData.
     */
    public static class PayInfo {
        int Result;
        String OutTradeNo;
        String Message;
        String AlipayData;
        String AppId;
        String PartnerId;
        String PrePayId;
        String Sign;
        String Package;
        String TimeStamp;
        String NonceStr;

        /**
         * MyPayActivity reads a negative value as a refused order, and only 1 as a confirmed
         * payment.
         */
        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public String getOutTradeNo() {
            return OutTradeNo;
        }

        public void setOutTradeNo(String outTradeNo) {
            OutTradeNo = outTradeNo;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public String getAlipayData() {
            return AlipayData;
        }

        public void setAlipayData(String alipayData) {
            AlipayData = alipayData;
        }

        public String getAppId() {
            return AppId;
        }

        public void setAppId(String appId) {
            AppId = appId;
        }

        public String getPartnerId() {
            return PartnerId;
        }

        public void setPartnerId(String partnerId) {
            PartnerId = partnerId;
        }

        public String getPrePayId() {
            return PrePayId;
        }

        public void setPrePayId(String prePayId) {
            PrePayId = prePayId;
        }

        public String getSign() {
            return Sign;
        }

        public void setSign(String sign) {
            Sign = sign;
        }

        public String getPackage() {
            return Package;
        }

        public void setPackage(String aPackage) {
            Package = aPackage;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public String getNonceStr() {
            return NonceStr;
        }

        public void setNonceStr(String nonceStr) {
            NonceStr = nonceStr;
        }
    }
}
