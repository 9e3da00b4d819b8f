/*
 * Confirms a tip ("打赏") for a card-pool entry and takes payment for it in one of three ways:
 * Alipay, WeChat Pay through WXPayEntryActivity, or the wallet balance passed in by the caller.
 * onCreate reads the amount and target ids from the Intent and asks MingPianChiRedPacketInfoTask
 * for the server's tip amount. It then builds the view so that one reason radio and one payment
 * radio are checked. Every successful route ends in daShang, which records the tip on the server
 * and opens MingPianChiPayResultActivity with type 1 or 0; the cancel paths open it with type -1.
 * Alipay first goes through PayTasks, a background PayTask.payV2 call, mHandler and a paySuccess
 * confirmation, and the fields jine, explain, dialog, payTasks and OutTradeNo are shared across
 * these callbacks.
 */
package com.cms.activity.mingpian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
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

import java.util.HashMap;
import java.util.Map;

public class MingPianChiPayConfirmActivity extends BaseFragmentActivity {
    /**
     * Used as the NetManager request tag for the record call in daShang.
     */
    private String TAG = "daShang";
    /**
     * Relative path of the server call that records the tip; daShang sends it as a GET with
     * toUserId, cardPoolId, money and explain.
     */
    private String durl = "/Api/Wallet/MakeCardGratuityRecord";

    NetManager netManager;

    private static final int MAX_PAGE_SIZE = 15;

    private int toUserId;
    private int cardPoolId;
    private String cardVideo;

    private UIHeaderBarView mHeader;
    /**
     * Tip amount in units of 1/100 yuan, since the UI divides it by 100 (500 becomes 5.0 yuan). It
     * starts from the Intent and is replaced by the server's gratuity amount when
     * loadRedpacketInfos returns.
     */
    private int jine;
    /**
     * Alipay order number from loadDaShangZhiFuBaoPay, kept so mHandler can confirm the same order
     * with paySuccess after the SDK reports success.
     */
    private String OutTradeNo;

    TextView danjia_tv,pay_tv;

    //explain=1, 赞他一下
    //explain=2, 鼓励一下
    int explain = 1;

    RadioButton zantayixia_rb,gulixia_rb;
    TextView zantayixia_txt_tv,guliyixia_txt_tv;
    View zhifubao_rl,weixin_rl,yue_rl;
    RadioButton zhifubao_rb,weixin_rb,yue_rb;
    TextView yue_tip_tv;

    //余额由上个页面传入
    private int yue = 0;

    /**
     * Shared by every step that shows progress; each step replaces it with a new dialog, so a
     * callback dismisses whichever dialog was created last.
     */
    CProgressDialog dialog;
    /**
     * Created in loadZhiFuBaoInfo and reused by mHandler, which swaps its finish listener before
     * calling paySuccess.
     */
    private PayTasks payTasks;

    /**
     * The what code of the Message the Alipay thread posts to mHandler.
     */
    private final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_chi_payconfirm);


        // Missing extras fall back to 0, and cardVideo to null, which initView treats as having no
        // media.
        Intent i = getIntent();
        jine = i.getIntExtra("jine",0);
        yue = i.getIntExtra("yue",0);
        toUserId=i.getIntExtra("toUserId",0);
        cardPoolId=i.getIntExtra("cardPoolId",0);
        cardVideo = i.getStringExtra("cardVideo");

        // The load is started before initView, and the balance check there uses jine as it stands
        // at that moment; a later server value updates danjia_tv and the amount charged but does
        // not redo the check.
        loadRedpacketInfos();
        initView();

    }
    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        danjia_tv=(TextView)findViewById(R.id.danjia_tv);
        pay_tv=(TextView)findViewById(R.id.pay_tv);

        zantayixia_rb = (RadioButton) findViewById(R.id.zantayixia_rb);
        gulixia_rb = (RadioButton) findViewById(R.id.gulixia_rb);
        zantayixia_txt_tv=(TextView)findViewById(R.id.zantayixia_txt_tv);
        guliyixia_txt_tv=(TextView)findViewById(R.id.guliyixia_txt_tv);



        //没有音视频时只能选择“鼓励一下”，有音视频时只能选择“赞他一下”
        if(Util.isNullOrEmpty(cardVideo)){
            // setChecked here runs before the change listeners are attached below, so explain is
            // set directly.
            explain = 2;
            zantayixia_rb.setEnabled(false);
            zantayixia_rb.setChecked(false);
            gulixia_rb.setChecked(true);
        }else {
            gulixia_rb.setEnabled(false);
            gulixia_rb.setChecked(false);
            zantayixia_rb.setChecked(true);
        }


        zhifubao_rl = findViewById(R.id.zhifubao_rl);
        weixin_rl = findViewById(R.id.weixin_rl);
        yue_rl = findViewById(R.id.yue_rl);

        zhifubao_rb = (RadioButton) findViewById(R.id.zhifubao_rb);
        weixin_rb = (RadioButton) findViewById(R.id.weixin_rb);
        yue_rb= (RadioButton) findViewById(R.id.yue_rb);
        yue_tip_tv=(TextView) findViewById(R.id.yue_tip_tv);


        // With yue=300 and jine=500 the balance cannot cover the tip, so Alipay is preselected and
        // the hint shows 300/100 = 3.0 yuan with a note to pay online; with yue>=jine the wallet
        // radio is preselected instead.
        if(yue<jine){
            zhifubao_rb.setChecked(true);
            yue_tip_tv.setText("(可用余额:"+Util.fromatNumber(yue*1.0f/100,2)+"元,余额不足请选择在线支付)");
        }else {
            yue_rb.setChecked(true);
            yue_tip_tv.setText("(可用余额:"+Util.fromatNumber(yue*1.0f/100,2)+"元)");
        }

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });


        // The two reason buttons clear each other on check, keeping explain at 1 or 2 to match the
        // checked one; an uncheck event alone changes nothing.
        zantayixia_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    explain = 1;
                    gulixia_rb.setChecked(false);
                }
            }
        });
        gulixia_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    explain = 2;
                    zantayixia_rb.setChecked(false);
                }
            }
        });


        // Rows set all three payment radios by hand so only one stays checked, which lets
        // confirmPay pick a single route.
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

        // The radios repeat the row logic so that tapping the button itself also clears the other
        // two.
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

    private void loadRedpacketInfos(){
        MingPianChiRedPacketInfoTask redPacketInfoTask = new MingPianChiRedPacketInfoTask(this, new MingPianChiRedPacketInfoTask.OnLoadRedPacketInfoListener() {
                    @Override
                    public void onLoadRedPacketInfoFinish(MingPianChiRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                        if(redPacketInfoBean!=null){
                            jine = redPacketInfoBean.getGratuityMoney();
                            danjia_tv.setText(""+Util.fromatNumber(jine*1.0f/100f, 2)+"元");
                        }
                    }
                });
        redPacketInfoTask.loadRedpacketInfos();
    }

    /**
     * Routes by the checked payment radio. Alipay charges jine first. WeChat hands the amount to
     * WXPayEntryActivity with request code 1 and waits for onActivityResult. The wallet route
     * records the tip straight away with no client-side charge.
     */
    private void confirmPay() {
        if(zhifubao_rb.isChecked()){
            loadZhiFuBaoInfo(jine);
        }else if(weixin_rb.isChecked()){
            String tip = "名片池打赏";
            // The current chat user id serves as the wallet id here, as it does in the Alipay
            // route.
            int walletid =  XmppManager.getInstance().getUserId();
            Intent intent = new Intent();
            intent.putExtra("walletid", walletid);
            intent.putExtra("iscompany", false);
            intent.putExtra("money", jine);
            intent.putExtra("type", WXPayEntryActivity.TYPE_MINGPIANCHI_REDPACKET);
            intent.putExtra("tip", tip);
            intent.setClass(this, WXPayEntryActivity.class);
            startActivityForResult(intent, 1);
        }else if(yue_rb.isChecked()){
            daShang(true);
        }
    }

    /**
     * Only request code 1 from WXPayEntryActivity is handled: RESULT_OK records the tip, and
     * RESULT_CANCELED opens the result page with type -1 and closes; any other result code leaves
     * this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                daShang(true);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1) {
                Intent i = new Intent(this,MingPianChiPayResultActivity.class);
                i.putExtra("type",-1);
                startActivity(i);
                finish();
            }

        }
    }


    /**
     * Records the tip for toUserId and cardPoolId with the current jine and explain, all sent as
     * strings. A result above 0 broadcasts ACTION_refresh_redpacket_info and opens the result page
     * with type 1; 0 or below opens it with type 0. Both branches pass the server message and
     * finish this screen. A failed request never reaches onSuccess, so only the dialog is
     * dismissed and the user stays here.
     */
    private void daShang(boolean isCreateProgressDialog) {
        // With false no new dialog is made, and onFinish dismisses whatever dialog the field still
        // holds.
        if (isCreateProgressDialog) {
            dialog = new CProgressDialog(this);
            dialog.show();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("toUserId",""+toUserId);
        params.put("cardPoolId",""+cardPoolId);
        params.put("money",""+jine);
        params.put("explain",""+explain);
        netManager = new NetManager(this);
        netManager.get(TAG, durl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int result = res.getResult();
                String msg = res.getMessage();
                res.getIntValue("RecoedCount");

                if(result>0){
                    Intent intent = new Intent("ACTION_refresh_redpacket_info");
                    sendBroadcast(intent);

                    Intent i = new Intent(MingPianChiPayConfirmActivity.this,MingPianChiPayResultActivity.class);
                    i.putExtra("type",1);
                    i.putExtra("msg",msg);
                    startActivity(i);
                    finish();
                }else {

                    Intent i = new Intent(MingPianChiPayConfirmActivity.this,MingPianChiPayResultActivity.class);
                    i.putExtra("type",0);
                    i.putExtra("msg",msg);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }


    /**
     * Alipay runs in two phases. loadDaShangZhiFuBaoPay creates the order on the server, and then
     * its listener runs PayTask.payV2 on a new thread, because payV2 blocks while the Alipay UI is
     * up. The raw result map is handed to mHandler on the main thread. The listener is set before
     * the load call so it is in place when the task finishes.
     */
    private void loadZhiFuBaoInfo(int money) {
        dialog = new CProgressDialog(this);
        dialog.show();
        payTasks = new PayTasks(this);
        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
            @Override
            public void onFinish(PayTasks.PayInfo payInfo) {
                dialog.dismiss();
                // A negative result means no order was created; the message is shown and the user
                // stays on this screen to try again.
                if (payInfo.getResult() < 0) {
                    Toast.makeText(MingPianChiPayConfirmActivity.this, payInfo.getMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    OutTradeNo = payInfo.getOutTradeNo();

                    final String orderInfo = payInfo.getAlipayData();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PayTask alipay = new PayTask(MingPianChiPayConfirmActivity.this);
                                // The true argument lets the SDK show its own loading UI.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    //异步处理支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });

        // money is the jine passed from confirmPay, in the same 1/100-yuan units.
        int walletid =  XmppManager.getInstance().getUserId();
        String tip ="名片池打赏充值";
        payTasks.loadDaShangZhiFuBaoPay(walletid,tip,false,money);
    }



    /**
     * Created on the main thread, so handleMessage runs there and may touch views and start
     * activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    ZhifubaoPayResult payResult = new ZhifubaoPayResult(
                            (Map<String, String>) msg.obj);
                    payResult.getResult();
                    // resultStatus is compared as text: 9000 leads to a server check of
                    // OutTradeNo, 6001 to the cancel page (type -1), and any other code to the
                    // failure page (type 0).
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //打赏记录
                        dialog = new CProgressDialog(MingPianChiPayConfirmActivity.this);
                        dialog.show();
                        // Replacing the listener on the same PayTasks sends the paySuccess answer
                        // here instead of to the order-creation listener in loadZhiFuBaoInfo. A
                        // result of exactly 1 records the tip; anything else opens the failure
                        // page without a message.
                        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
                            @Override
                            public void onFinish(PayTasks.PayInfo payInfo) {
                                dialog.dismiss();
                                if (payInfo.getResult() == 1) {
                                    daShang(true);
                                } else {
                                    Intent i = new Intent(MingPianChiPayConfirmActivity.this,MingPianChiPayResultActivity.class);
                                    i.putExtra("type",0);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        });
                        payTasks.paySuccess(OutTradeNo, 2);
                    } else {
                        Intent i = new Intent(MingPianChiPayConfirmActivity.this,MingPianChiPayResultActivity.class);
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户中途取消
                            i.putExtra("type",-1);
                        }else {
                            i.putExtra("type",0);
                        }
                        startActivity(i);
                        finish();

                    }
                    break;
                default:
                    break;
            }
        }
    };

}
