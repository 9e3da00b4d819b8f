/*
 * Fetches the current user's wallet each time load() is called and reports whether its Agreement
 * value equals 1. The constructor used decides which of the two listener types is stored. The
 * first listener type gets only the agreement result, and the second also gets IsHaveCmsGratuity.
 * If reading the response throws, for example because there is no Wallet object, the exception is
 * printed and neither listener is called. Because onFinish is empty, a failed request reports
 * nothing either.
 */
package com.cms.activity.redpacket2;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadMyWallet {
    private Context context;
    OnLoadMyWalletFinishListener onLoadMyWalletFinishListener;
    OnLoadWeilingMyWalletFinishListener onLoadWeilingMyWalletFinishListener;

    public LoadMyWallet(Context context,
                        OnLoadMyWalletFinishListener onLoadMyWalletFinishListener) {
        this.context = context;
        this.onLoadMyWalletFinishListener = onLoadMyWalletFinishListener;
    }

    public LoadMyWallet(Context context,
                        OnLoadWeilingMyWalletFinishListener onLoadMyWalletFinishListener) {
        this.context = context;
        this.onLoadWeilingMyWalletFinishListener = onLoadMyWalletFinishListener;
    }


    NetManager netManager;

    private String wwurl = "/api/wallet/GetMyWallet";
    private String wwTAG = "loadMyWallet";
    
    /**
     * Each call creates a new NetManager, so cancel() works through the manager from the most
     * recent load().
     */
    public void load() {

        netManager = new NetManager(context);
        netManager.get(wwTAG, wwurl, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());

                try {
                    // Any Agreement value other than 1 is reported as false.
                    int agreement = res.getJSONObject("Wallet").getIntValue("Agreement");
                    if (onLoadMyWalletFinishListener != null)
                        onLoadMyWalletFinishListener.onFinish(agreement == 1);

                    if (onLoadWeilingMyWalletFinishListener != null){
                        // IsHaveCmsGratuity is read only when the second listener type is set.
                        boolean f = res.getBooleanValue("IsHaveCmsGratuity");
                        onLoadWeilingMyWalletFinishListener.onFinish(agreement == 1,f);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Cancels requests tagged wwTAG. It relies on load() having run first, since netManager is
     * created there.
     */
    public void cancel(){
        netManager.cancel(wwTAG);
    }

    public interface OnLoadMyWalletFinishListener{
        public void onFinish(boolean agreed);
    }

    public interface OnLoadWeilingMyWalletFinishListener{
        public void onFinish(boolean agreed,boolean isHaveGratuity);
    }


}
