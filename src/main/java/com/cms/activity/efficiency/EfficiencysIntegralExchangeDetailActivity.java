/*
 * Shows one exchange product passed in by Intent and submits an exchange or lottery draw for it
 * over XMPP. onCreate reads the product, the isdraw flag and the current EfficiencyExchangesInfo
 * from the extras before initView. initView needs all three to set the button text, disable the
 * button when the score is too low, and load the cover image as the header background. Pressing
 * the button opens a confirmation dialog whose submit callback starts SubmitExchangeDetail. That
 * task shows a progress dialog, sends a SET TicketNewPacket with the cycle and product IDs, and
 * returns the reply's state or 0, which is then shown in an IntegralResultDialog.
 */
package com.cms.activity.efficiency;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.ExchangeConfirmDialogFragment;
import com.cms.activity.efficiency.widget.IntegralResultDialog;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.cms.xmpp.packet.model.EfficiencyProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * <Fieldset><Legend>绩效版</Legend>积分兑换详情</Fieldset>
 */
public class EfficiencysIntegralExchangeDetailActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private CProgressDialog dialog;
    TextView ptitle_tv;
    TextView score_tv;
    TextView note_tv;
    RelativeLayout top_bg_rl;
    Button integral_btn;
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;
    /**
     * Submission task started from the confirm dialog; a new instance is created on every submit.
     */
    SubmitExchangeDetail submitExchangeDetail;
    ExchangeConfirmDialogFragment dialogFragment;
    /**
     * Taken from the "isdraw" extra and -1 when absent. A value of 1 switches the button to the
     * draw wording and is passed on to the result dialog and the record screen.
     */
    int isdraw;
    /**
     * Supplies the exchangeable score used for the button check and the cycle ID sent with the
     * submission.
     */
    EfficiencyExchangesInfo exchangesInfo;
    EfficiencyProductInfo productInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effciendcys_integral_exchangedetail);
        Intent i = getIntent();
        // initView dereferences productInfo and exchangesInfo, so both extras must be present.
        productInfo = (EfficiencyProductInfo) i.getSerializableExtra("product");
        isdraw = i.getIntExtra("isdraw", -1);
        exchangesInfo = (EfficiencyExchangesInfo) i.getSerializableExtra("exchangesInfo");

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.common_defalt_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.common_defalt_bg) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完成
        imageLoader = ImageLoader.getInstance();

        // Extras and imageLoader are assigned above because initView uses them immediately.
        initView();
        initEvent();
    }


    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        ptitle_tv = (TextView) findViewById(R.id.ptitle_tv);
        score_tv = (TextView) findViewById(R.id.score_tv);
        note_tv = (TextView) findViewById(R.id.note_tv);
        top_bg_rl = (RelativeLayout) findViewById(R.id.top_bg_rl);
        integral_btn = (Button) findViewById(R.id.integral_btn);
        if (isdraw == 1)
            integral_btn.setText("马上抽奖");
        // The low-score check runs after the draw label, so it overrides it. For example,
        // canexchangescore 80 and product score 100 show "积分不足" on a disabled button.
        if (exchangesInfo.canexchangescore < productInfo.score) {
            integral_btn.setText("积分不足");
            integral_btn.setEnabled(false);
        }
        // The cover URL is the fixed base plus the product's relative path, and the loaded bitmap
        // becomes the header background.
        imageLoader.loadImage(ImageFetcherFectory.HTTP_BASE
                + productInfo.coversurl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String loggname, View v) {

            }

            @Override
            public void onLoadingFailed(String loggname, final View v, FailReason msg) {
                // On failure the header falls back to a fixed colour instead of staying blank.
                top_bg_rl.setBackgroundColor(Color.parseColor("#56C4FF"));
            }

            @Override
            public void onLoadingComplete(String loggname, View v, final Bitmap bm) {
                // A completed load can still deliver no bitmap, which gets the same fallback
                // colour as a failure.
                if (bm != null) {
                    Drawable drawable = new BitmapDrawable(bm);
                    top_bg_rl.setBackgroundDrawable(drawable);
                } else {
                    top_bg_rl.setBackgroundColor(Color.parseColor("#56C4FF"));
                }
            }

            @Override
            public void onLoadingCancelled(String loggname, View v) {

            }
        });
        ptitle_tv.setText(productInfo.producttitle);
        score_tv.setText(productInfo.score + "");
        note_tv.setText(productInfo.rules);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View prevButton) {
                EfficiencysIntegralExchangeDetailActivity.this.finish();
                EfficiencysIntegralExchangeDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View nextButton) {

            }

            @Override
            public void onButtonLastClick(View lastButton) {

            }
        });

        integral_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only opens a confirmation; nothing is sent until the dialog's submit
                // callback runs.
                showExchangeDialog();
            }
        });
    }

    private void showExchangeDialog() {
        dialogFragment = ExchangeConfirmDialogFragment
                .getInstance(new ExchangeConfirmDialogFragment.OnSubmitClickListener() {

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSubmit() {
                        // The confirm dialog is closed before the task starts, so the task's
                        // progress dialog is the only one on screen.
                        dialogFragment.dismiss();
                        submitExchangeDetail = new SubmitExchangeDetail();
                        submitExchangeDetail.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onDismiss() {

                    }

                });
        // Text shown for confirmation, with the product's score as the points to be deducted.
        String content = "本次抽奖系统将抵消您" + productInfo.score + "分\n抽奖积分不影响令分排名！";
        dialogFragment.setContent(content);
        dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
    }

    /**
     * result is the state returned by the submission task, passed with isdraw so the dialog can
     * choose its message.
     */
    public void showResultDialog(int result) {
        IntegralResultDialog dlg = new IntegralResultDialog(this, new IntegralResultDialog.OnDialogButtonClickListener() {

            @Override
            public void onOk() {
                Intent intent = new Intent(EfficiencysIntegralExchangeDetailActivity.this, EfficiencysExchangeRecordActivity.class);
                // isdraw is forwarded so the record screen receives the same flag this screen was
                // opened with.
                intent.putExtra("isdraw", isdraw);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.setResult(isdraw, result);
        dlg.show();
    }

    class SubmitExchangeDetail extends AsyncTask<Boolean, Void, Integer> {

        private PacketCollector collector;
        String errorMsg;


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // A new progress dialog is created on the UI thread for each submission, replacing any
            // earlier one in the field.
            dialog = new CProgressDialog(EfficiencysIntegralExchangeDetailActivity.this);
            dialog.setMsg("正在提交数据...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // A state of 1 disables the button, so the same product cannot be submitted again from
            // this screen. Every state, including 0 for failure, still opens the result dialog.
            if (result == 1) {
                integral_btn.setEnabled(false);
            }
            showResultDialog(result);

        }

        @Override
        protected Integer doInBackground(Boolean... booleen) {

            // Never null: it is either the server's state or 0.
            Integer result = loadRemoteInfos();

            return result;
        }


        private Integer loadRemoteInfos() {

            XmppManager xm = XmppManager.getInstance();
            // Prepares the shared connection with default parameters before its state is checked
            // below.
            xm.xmppPreExecute(new XmppManager.XmppParams());

            if (xm.isConnected() && xm.isAuthenticated()) {

                XMPPConnection conn = xm.getConnection();

                TicketNewPacket packet = new TicketNewPacket();
                packet.isaddexchange = 1;
                // Unlike the detail request, which keeps the default IQ type (GET), the submission
                // is sent as SET.
                packet.setType(IQ.IqType.SET);

                EfficiencyExchangesInfo ticksInfo = new EfficiencyExchangesInfo();
                // Only the cycle and product IDs are sent; the cycle comes from the exchange info
                // the caller passed in.
                ticksInfo.cycleid = exchangesInfo.cycleid;
                ticksInfo.productid = productInfo.productid;
                // Registered before sending so the reply with this packet ID is not missed.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                packet.efficiencyExchangesInfo = ticksInfo;
                IQ response = null;
                try {
                    conn.sendPacket(packet);

                    // Waits at most the configured reply timeout and yields null if nothing
                    // arrives; exceptions are printed and leave response null.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (collector != null)
                        collector.cancel();
                }

                // A non-error reply with info supplies its state. An error reply records its
                // message in errorMsg, and the method still returns 0.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    TicketNewPacket tpacket = (TicketNewPacket) response;


                    if (tpacket.efficiencyExchangesInfo != null) {
                        return tpacket.efficiencyExchangesInfo.state;
                    }
                } else if (response != null) {
                    errorMsg = response.getError().getMessage();
                }
            }

            // 0 covers no session, a timeout, an error reply, and a reply without exchange info.
            return 0;
        }

    }


}
