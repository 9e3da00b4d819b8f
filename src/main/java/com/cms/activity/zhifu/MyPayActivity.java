/*
 * Lets the user pay or top up an amount with one of three choices. onCreate reads the intent
 * extras into fields, builds the views and asks the server for the wallet balance. pay() then
 * finishes with RESULT_OK for qianbao_rb when the balance suffices, or starts WXPayEntryActivity
 * for weixin_rb. For zhifubao_rb it asks PayTasks for order data, runs the Alipay SDK on a worker
 * thread and passes its result to mHandler on the main thread, which confirms it with the server
 * through the same PayTasks before showing a result dialog. Amounts are integers in hundredths of
 * the displayed unit.
 */
package com.cms.activity.zhifu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.wxapi.WXPayEntryActivity;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class MyPayActivity extends BaseFragmentActivity {

    String title;
    UIHeaderBarView header;
    Button pay_btn;
    EditText amount_et;
    TextView tip1_tv;
    LinearLayout ll_info;
    TextView tv_name;
    TextView tv_orderid;
    TextView tv_time;

    RadioButton zhifubao_rb;
    RadioButton weixin_rb;
    RadioButton qianbao_rb;
    TextView tv_balance;
    String name;
    String orderid;
    String time;


    //钱包相关
    private int walletid;
    /**
     * Only the value 1 becomes true when it is passed on to PayTasks or WXPayEntryActivity; any
     * other value becomes false.
     */
    private int iscompany;

    private PayTasks payTasks;
    CProgressDialog dialog;
    /**
     * Set from the order reply in loadZhiFuBaoInfo and read by mHandler when it confirms with the
     * server, so it holds a value only after an order request succeeded.
     */
    private String OutTradeNo;
    RelativeLayout rl_qianbao;
    boolean showQianbao = false;
    boolean canChangeMoney = true;
    /**
     * Preset amount in hundredths from the intent, where 0 means none. getBalance compares the
     * balance with this value, not with the amount typed later.
     */
    int money = 0;
    boolean showInfo = false;
    int balance = 0;
    /**
     * Set to true only inside getBalance's reply and never reset. It stays false until that reply
     * arrives.
     */
    boolean balanceNotEnough = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay);
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        walletid = intent.getIntExtra("walletid", 0);
        iscompany = intent.getIntExtra("iscompany", 0);
        showQianbao = intent.getBooleanExtra("showQianbao", false);
        canChangeMoney = intent.getBooleanExtra("canChangeMoney", true);
        money = intent.getIntExtra("money", 0);
        showInfo = intent.getBooleanExtra("showInfo", false);
        name = intent.getStringExtra("name");
        orderid = intent.getStringExtra("orderid");
        time = intent.getStringExtra("time");
        initView();
        // Must follow initView, because the reply callback writes to tv_balance and reads
        // qianbao_rb.
        getBalance();
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        if (!Util.isNullOrEmpty(title)) {
            header.setTitle(title);
        }
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }
        });
        amount_et = (EditText) findViewById(R.id.amount_et);
        amount_et.requestFocus();
        if (money > 0) {
            // Shows the preset in whole units, for example money 1500 gives "15.0" and 1234 gives
            // "12.34".
            amount_et.setText(money / 100.0f + "");
        }
        tip1_tv = (TextView) findViewById(R.id.tip1_tv);
        if (!canChangeMoney) {
            tip1_tv.setVisibility(View.GONE);
        }
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_time = (TextView) findViewById(R.id.tv_time);
        if (showInfo) {
            ll_info.setVisibility(View.VISIBLE);
            tv_name.setText(name);
            tv_orderid.setText(orderid);
            tv_time.setText(time);
        }
        zhifubao_rb = (RadioButton) findViewById(R.id.zhifubao_rb);
        weixin_rb = (RadioButton) findViewById(R.id.weixin_rb);
        qianbao_rb = (RadioButton) findViewById(R.id.qianbao_rb);
        rl_qianbao = (RelativeLayout) findViewById(R.id.rl_qianbao);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        if (showQianbao) {
            rl_qianbao.setVisibility(View.VISIBLE);
        }
        // A fixed amount can be neither focused nor edited, which pairs with hiding tip1_tv above.
        if (!canChangeMoney) {
            amount_et.setFocusable(false);
            amount_et.setFocusableInTouchMode(false);
        }
        // The three radio buttons are kept exclusive by hand: each listener unchecks the other
        // two. Those uncheck calls fire the other listeners with false, which do nothing, so the
        // calls do not loop.
        zhifubao_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    weixin_rb.setChecked(false);
                    qianbao_rb.setChecked(false);
                    pay_btn.setText("确认充值");
                    // Re-enables the button, because choosing qianbao_rb with too small a balance
                    // may have made it unclickable.
                    pay_btn.setClickable(true);
                }
            }
        });

        weixin_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    zhifubao_rb.setChecked(false);
                    qianbao_rb.setChecked(false);
                    pay_btn.setText("确认充值");
                    pay_btn.setClickable(true);
                }
            }
        });

        qianbao_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    weixin_rb.setChecked(false);
                    zhifubao_rb.setChecked(false);
                    // When the balance is short, the button is disabled and the reason goes into
                    // tv_balance. A later choice of another radio button re-enables the button.
                    if (balanceNotEnough) {
                        pay_btn.setClickable(false);
                        tv_balance.setText("余额不足，请选择其他支付方式");
                    }
                    pay_btn.setText("支付");

                }
            }
        });

        // Looked up after the listeners are registered. This works because the listeners only
        // touch pay_btn when a check state changes, and registering a listener does not fire it.
        pay_btn = (Button) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

    }

    private void getBalance() {
        NetManager netManager = new NetManager(this);
        String url = "/Wallet/GetMyWalletInfo";
        // Sent with an empty tag and no parameters. The reply arrives later, and until then
        // balanceNotEnough stays false.
        netManager.get("", url, new HashMap<String, String>(), new StringCallback() {


            @Override
            public void onSuccess(Response<String> response) {
                try {

                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int result = res.getResult();
                    // Only a positive result is read as success. On any other result the balance
                    // text stays as laid out.
                    if (result > 0) {
                        JSONObject wallet = JSON.parseObject(response.body()).getJSONObject("WalletInfo");
                        // Balance is in hundredths, so 2050 is shown as "余额:20.5元".
                        balance = wallet.getInteger("Balance");
                        tv_balance.setText("余额:" + balance / 100f + "元");
                        // Compares with the preset money. With no preset (0), a balance of 0 or
                        // more never counts as short.
                        if (balance < money) {
                            balanceNotEnough = true;
                            if (qianbao_rb.isChecked()) {
                                tv_balance.setText("余额不足，请选择其他支付方式");
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void pay() {

        // The qianbao_rb path ignores the typed amount and only reports RESULT_OK to the caller,
        // which does the charge.
        if (qianbao_rb.isChecked()) {
            if (balanceNotEnough) {

            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            String amount = amount_et.getText().toString();
            if (Util.isNullOrEmpty(amount)) {
                Toast.makeText(this, "请输入充值金额,金额最少0.01元！", Toast.LENGTH_SHORT).show();
            } else {
                Double amountValue;
                try {
                    amountValue = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    amountValue = 0d;
                }
                // The second test alone covers the first. Text that does not parse has already
                // become 0 and lands here, so "abc" gets this toast.
                if (amountValue <= 0 || amountValue < 0.01) {
                    Toast.makeText(this, "金额必须大于0,最少0.01元！", Toast.LENGTH_SHORT).show();
                } else {
                    // Rounding instead of truncating keeps float error from losing a hundredth:
                    // 0.29 * 100 is 28.999999999999996, which a plain cast turns into 28 but
                    // Math.round turns into 29.
                    int amountFen = (int) Math.round(amountValue * 100);
                    // If no radio button is checked, none of these branches runs and the tap does
                    // nothing.
                    if (zhifubao_rb.isChecked()) {
                        //支付宝充值
                        loadZhiFuBaoInfo(amountFen);
                    } else if (weixin_rb.isChecked()) {
                        //微信充值
                        Intent intent = new Intent();
                        intent.putExtra("walletid", walletid);
                        intent.putExtra("iscompany", iscompany == 1 ? true : false);
                        intent.putExtra("money", amountFen);
                        intent.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);
                        intent.setClass(this, WXPayEntryActivity.class);
                        // Request code 1 is the one onActivityResult matches to close this screen
                        // when the weixin flow returns RESULT_OK.
                        startActivityForResult(intent, 1);
                    } else if (qianbao_rb.isChecked()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Shows a progress dialog and creates a fresh PayTasks that mHandler reuses later for the
     * confirmation. The listener is set before the request so the order reply reaches it.
     */
    private void loadZhiFuBaoInfo(int amountFen) {
        dialog = new CProgressDialog(this);
        dialog.show();
        payTasks = new PayTasks(this);
        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
            @Override
            public void onFinish(PayTasks.PayInfo payInfo) {
                dialog.dismiss();
                // A negative Result means the server refused the order, and its Message is shown.
                // Otherwise AlipayData carries the order string for the SDK.
                if (payInfo.getResult() < 0) {
                    Toast.makeText(MyPayActivity.this, payInfo.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    MyPayActivity.this.OutTradeNo = payInfo.getOutTradeNo();
                    final String orderInfo = payInfo.getAlipayData();   // 订单信息
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                PayTask alipay = new PayTask(MyPayActivity.this);
                                // payV2 blocks until the checkout ends, so it runs on its own
                                // thread. The result map is sent to mHandler rather than handled
                                // here, because views may only be touched on the main thread.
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

                    // 在子线程中调用支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });
        // amountFen widens to the float parameter, and PayTasks casts it back to int for the
        // request, so whole hundredths pass through unchanged. iscompany becomes true only when it
        // is 1.
        payTasks.loadZhiFuBaoPay(walletid, iscompany == 1 ? true : false, amountFen);
    }

    /**
     * The what code that the worker thread puts on its Message and that handleMessage switches on.
     */
    private final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    ZhifubaoPayResult payResult = new ZhifubaoPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 通知服务端确认支付结果
                        dialog = new CProgressDialog(MyPayActivity.this);
                        dialog.show();
                        // Replaces the order listener set in loadZhiFuBaoInfo, so the paySuccess
                        // reply below comes here instead.
                        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
                            @Override
                            public void onFinish(PayTasks.PayInfo payInfo) {
                                dialog.dismiss();
                                // Only a Result of exactly 1 counts as confirmed. Any other value,
                                // including a Result missing from the reply, shows the failure
                                // dialog and keeps the screen open.
                                if (payInfo.getResult() == 1) {
                                    PayResultDialog dialog = PayResultDialog.getInstance(true, "充值成功", null, new PayResultDialog.OnDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // The caller gets RESULT_OK only after the user closes
                                            // the success dialog.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                    dialog.show(getSupportFragmentManager(), "handleMessage");
                                } else {
                                    PayResultDialog dialog = PayResultDialog.getInstance(false, "充值失败", null, new PayResultDialog.OnDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    dialog.show(getSupportFragmentManager(), "handleMessage");
                                }
                            }
                        });
                        // Uses payTypeId 2, the same type loadZhiFuBaoPay sent when the order was
                        // made.
                        payTasks.paySuccess(OutTradeNo, 2);

                    } else {
                        // Any status other than 9000 shows failure at once, and the server is not
                        // told.
                        PayResultDialog dialog = PayResultDialog.getInstance(false, "充值失败", null, new PayResultDialog.OnDialogDismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                        dialog.show(getSupportFragmentManager(), "handleMessageFail");


                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the weixin flow closes this screen, and it closes without calling
        // setResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
        }
    }


}
