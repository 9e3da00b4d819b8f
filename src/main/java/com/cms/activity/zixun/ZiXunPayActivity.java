/*
 * Lets the user pay for the consultation described by the ziXunParams extra, by Alipay, WeChat or
 * wallet balance, and then submits it through ZiXunPay. onCreate reads the intent extras. initView
 * wires three mutually exclusive payment choices and the pay button, and loadMyWallet fetches the
 * balance to preselect one of them. confirmPay branches on the checked choice. Alipay fetches
 * order data through PayTasks, runs the SDK on a worker thread and returns the result through
 * mHandler. WeChat runs WXPayEntryActivity for a result, while balance or a zero price submits at
 * once. Every amount sent out is in hundredths of a yuan.
 */
package com.cms.activity.zixun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.wxapi.WXPayEntryActivity;
import com.cms.activity.zhifu.PayTasks;
import com.cms.activity.zhifu.ZhifubaoPayResult;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ZiXunPayActivity extends BaseFragmentActivity {
    private static final int MAX_PAGE_SIZE = 15;
    private UIHeaderBarView mHeader;
    TextView danjia_tv;
    TextView pay_tv;
    TextView zantayixia_txt_tv;
    TextView guliyixia_txt_tv;
    View zhifubao_rl;
    View weixin_rl;
    View yue_rl;
    RadioButton zhifubao_rb;
    RadioButton weixin_rb;
    RadioButton yue_rb;
    TextView yue_tip_tv;
    private ProgressBar loading_progressbar;
    /**
     * Wallet balance in hundredths of a yuan: it is compared against jine*100 and divided by 100
     * for display. It stays 0 until loadMyWallet succeeds.
     */
    private int yue;
    /**
     * Price in yuan copied from ziXunParams.Money; a price of exactly 0 skips online payment in
     * confirmPay.
     */
    private float jine;
    private CProgressDialog dialog;
    private PayTasks payTasks;
    /**
     * Order number from the Alipay order reply, kept so mHandler can pass it to paySuccess once
     * the SDK returns.
     */
    private String OutTradeNo;
    private ZiXunNewActivity.ZiXunParams ziXunParams;
    NetManager netManager;
    private String url = "/api/wallet/GetMyWallet";
    private String sTAG = "loadMyWallet";
    /**
     * Read from the intent (default 0) and handed unchanged to ZiXunPay with ziXunParams.
     */
    private int addType;
    private int mUserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_pay);
        Intent i = getIntent();
        // The ziXunParams extra is required: initView reads its Money straight away and would fail
        // on null.
        ziXunParams = (ZiXunNewActivity.ZiXunParams) i.getSerializableExtra("ziXunParams");
        mUserid=i.getIntExtra("userid", 0);
        addType=i.getIntExtra("addType", 0);
        initView();
        // Runs after initView because its callback writes into the radio buttons and tip view that
        // initView looks up.
        loadMyWallet();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        danjia_tv = (TextView) findViewById(R.id.danjia_tv);
        pay_tv = (TextView) findViewById(R.id.pay_tv);
        zantayixia_txt_tv = (TextView) findViewById(R.id.zantayixia_txt_tv);
        guliyixia_txt_tv = (TextView) findViewById(R.id.guliyixia_txt_tv);
        zhifubao_rl = findViewById(R.id.zhifubao_rl);
        weixin_rl = findViewById(R.id.weixin_rl);
        yue_rl = findViewById(R.id.yue_rl);
        zhifubao_rb = (RadioButton) findViewById(R.id.zhifubao_rb);
        weixin_rb = (RadioButton) findViewById(R.id.weixin_rb);
        yue_rb = (RadioButton) findViewById(R.id.yue_rb);
        yue_tip_tv = (TextView) findViewById(R.id.yue_tip_tv);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        // Stays visible until the wallet request ends, when onFinish hides it.
        loading_progressbar.setVisibility(View.VISIBLE);
        jine=ziXunParams.Money;
        // The price is shown in yuan as the float prints, for example 12.5 shows as 12.5元.
        danjia_tv.setText(jine + "元");
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                ZiXunPayActivity.this.finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        // The buttons are toggled by hand in every row and button handler so that exactly one
        // stays checked. confirmPay tests them in the order Alipay, WeChat, balance.
        zhifubao_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zhifubao_rb.setChecked(true);
                weixin_rb.setChecked(false);
                yue_rb.setChecked(false);
            }
        });
        weixin_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zhifubao_rb.setChecked(false);
                weixin_rb.setChecked(true);
                yue_rb.setChecked(false);
            }
        });
        yue_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zhifubao_rb.setChecked(false);
                weixin_rb.setChecked(false);
                yue_rb.setChecked(true);
            }
        });
        zhifubao_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zhifubao_rb.setChecked(true);
                weixin_rb.setChecked(false);
                yue_rb.setChecked(false);
            }
        });
        weixin_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zhifubao_rb.setChecked(false);
                weixin_rb.setChecked(true);
                yue_rb.setChecked(false);
            }
        });
        yue_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zhifubao_rb.setChecked(false);
                weixin_rb.setChecked(false);
                yue_rb.setChecked(true);
            }
        });
        pay_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmPay();
            }
        });
    }

    private void loadMyWallet(){
        netManager = new NetManager(ZiXunPayActivity.this);
        HashMap<String, Object> params = new HashMap<String, Object>();


        netManager.get(sTAG, url, params, new StringCallback() {

            public void onSuccess(Response<String> response) {
                // The balance is read as an integer count of hundredths of a yuan from the Wallet
                // object of the reply.
                JSONObject jo = new NetManager.JSONResult(response.body()).getJSONObject("Wallet");
                yue=jo.getIntValue("Balance");
                // jine*100 puts the price in the same unit. For jine 12.5 and Balance 1000, 1000 <
                // 1250, so Alipay is preselected and the tip shows 10.00 with a note that the
                // balance is short. Otherwise the balance option is preselected.
                if (yue<jine*100){
                    zhifubao_rb.setChecked(true);
                    weixin_rb.setChecked(false);
                    yue_rb.setChecked(false);
                    yue_tip_tv.setText("(可用余额:"+Util.fromatNumber(yue*1.0f/100,2)+"元,余额不足请选择在线支付)");
                }else{
                    zhifubao_rb.setChecked(false);
                    weixin_rb.setChecked(false);
                    yue_rb.setChecked(true);
                    yue_tip_tv.setText("(可用余额:"+Util.fromatNumber(yue*1.0f/100,2)+"元)");
                }

            }


            @Override
            public void onFinish() {
                // onFinish runs after success or error, so the spinner is hidden either way.
                loading_progressbar.setVisibility(View.GONE);
            }
        });
    }

    private void confirmPay() {
        // Converting through the float's decimal string moves the point exactly, so 12.5 becomes
        // 1250. Multiplying the float by 100 could land just below the whole number, and intValue
        // would then truncate it.
        if (zhifubao_rb.isChecked() && jine > 0) {
            loadZhiFuBaoInfo(new BigDecimal(String.valueOf(jine)).movePointRight(2).intValue());
        } else if (weixin_rb.isChecked() && jine > 0) {
            String tip = "咨询充值";
            int walletid = XmppManager.getInstance().getUserId();
            Intent intent = new Intent();
            intent.putExtra("walletid", walletid);
            intent.putExtra("iscompany", false);
            intent.putExtra("money", new BigDecimal(String.valueOf(jine)).movePointRight(2).intValue());
            intent.putExtra("type", WXPayEntryActivity.TYPE_MINGPIANCHI_REDPACKET);
            intent.putExtra("tip", tip);
            intent.setClass(this, WXPayEntryActivity.class);
            // Request code 1 is what onActivityResult matches to submit the consultation or report
            // failure.
            startActivityForResult(intent, 1);
        } else if (yue_rb.isChecked() || jine==0) {
            submitZiXun(true);
        }
    }
    private void submitZiXun(boolean isCreateProgressDialog){
       ZiXunPay ziXunPay=new ZiXunPay(ZiXunPayActivity.this,addType,ziXunParams);
        // ZiXunPay receives this activity, addType and ziXunParams, and the flag decides whether
        // it shows a progress dialog.
        ziXunPay.submitZiXun(isCreateProgressDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the WeChat payment, is handled: success submits the consultation,
        // and cancellation shows a failure dialog with -1.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                submitZiXun(true);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1) {
                showResultDialog(false, "充值失败", -1);
            }
        }
    }
    /**
     * recoedCount is used as the consultId of the detail screen only when isSuccess is true. On
     * failure it only goes to the dialog: -1 for a cancelled WeChat payment or Alipay status 6001,
     * 0 otherwise.
     */
    private void showResultDialog(final boolean isSuccess, String msg, final int recoedCount) {

        PayResultDialog dialog = PayResultDialog.getInstance(isSuccess, msg, recoedCount,
                new PayResultDialog.OnButtonClickedListener() {

                    @Override
                    public void onOk() {
                        // On success, broadcasts tell the consultation screens to finish and to
                        // refresh, and the detail screen opens for the new id. In every case this
                        // activity then closes.
                        if(isSuccess) {
                            Intent i = new Intent("ACTION_FINISH_ZIXUN_NEW_ACTIVITY");
                            ZiXunPayActivity.this.sendBroadcast(i);
                            Intent i1 = new Intent("ACTION_Refresh_ZIXUN_NEW_ACTIVITY");
                            ZiXunPayActivity.this.sendBroadcast(i1);
                            Intent intent = new Intent();
                            intent.setClass(ZiXunPayActivity.this, ZiXunDetailActivity.class);
                            intent.putExtra("consultId", recoedCount);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "SignDialog");
        // The dialog can be shown from onActivityResult or a handler message, possibly after state
        // was saved. A plain commit would throw there, so state loss is allowed.
        ft.commitAllowingStateLoss();
    }
    /**
     * First step of Alipay: PayTasks asks the server for order data for this wallet and amount.
     * The listener set here receives it and launches the SDK, and the progress dialog stays up
     * until that reply arrives.
     */
    private void loadZhiFuBaoInfo(float money) {
        dialog = new CProgressDialog(this);
        dialog.show();
        payTasks = new PayTasks(this);
        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
            @Override
            public void onFinish(PayTasks.PayInfo payInfo) {
                dialog.dismiss();
                // A negative result means the order request failed: its message is shown as a
                // toast and no payment starts.
                if (payInfo.getResult() < 0) {
                    Toast.makeText(ZiXunPayActivity.this, payInfo.getMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    OutTradeNo = payInfo.getOutTradeNo();
                    final String orderInfo = payInfo.getAlipayData();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the user leaves the payment screen, so it runs on
                            // a new thread. It posts the result map to mHandler for the main
                            // thread.
                            try {
                                PayTask alipay = new PayTask(ZiXunPayActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                ZiXunPayActivity.this.mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                // An exception here is only logged, so the user sees no result
                                // dialog.
                                e.printStackTrace();
                            }
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });
        // The listener above is set before this call because the order reply is delivered through
        // it.
        int walletid = XmppManager.getInstance().getUserId();
        String tip = "咨询充值";
        payTasks.loadDaShangZhiFuBaoPay(walletid, tip, false, money);
    }

    private final int SDK_PAY_FLAG = 1;

    /**
     * Created as a field on the main thread, so handleMessage runs on the main looper and may
     * touch views and dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    ZhifubaoPayResult payResult = new ZhifubaoPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        dialog = new CProgressDialog(ZiXunPayActivity.this);
                        dialog.show();
                        // The listener on the same payTasks is replaced before paySuccess, so the
                        // confirmation reply reaches this handler and not the one that starts the
                        // SDK.
                        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
                            @Override
                            public void onFinish(PayTasks.PayInfo payInfo) {
                                dialog.dismiss();
                                // Only a result of exactly 1 submits the consultation; any other
                                // value shows the failure dialog with 0.
                                if (payInfo.getResult() == 1) {
                                    submitZiXun(true);
                                } else {
                                    showResultDialog(false, "充值失败", 0);
                                }
                            }
                        });
                        payTasks.paySuccess(OutTradeNo, 2);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        int count = 0;
                        // Status 6001 gives -1 and every other status except 9000 gives 0. Since
                        // isSuccess is false, the value only reaches the dialog.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            count = -1;
                        }
                        showResultDialog(false, "充值失败", count);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
