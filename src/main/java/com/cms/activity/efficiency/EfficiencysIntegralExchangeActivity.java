/*
 * Shows the user's exchangeable score, a punishment line and a reward line, and a tabbed pager of
 * exchange items, all filled from one XMPP request made when the screen opens. onCreate binds the
 * views and wires navigation to the detail-search, exchange-record, reward-record and
 * punishment-record screens. It then shows a progress dialog and starts LoadExchangeDetail. The
 * task sends a TicketNewPacket asking for exchange details, waits for the reply carrying the same
 * packet ID, and hands the returned EfficiencyExchangesInfo to onPostExecute on the UI thread.
 * There the pager is built and the notice lines are composed; tapping a line opens an
 * ExchangeDialogFragment with that line's text, rule and details.
 */
package com.cms.activity.efficiency;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.TabPageExchangeAdapter;
import com.cms.activity.efficiency.fragment.ExchangeDialogFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.viewpagerindicator.TabPageIndicator;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * <Fieldset><Legend>绩效版</Legend>积分兑换首界面</Fieldset>
 */
public class EfficiencysIntegralExchangeActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    /**
     * Running load task, kept so onPause can cancel it when the screen is finishing.
     */
    private LoadExchangeDetail detail;
    /**
     * Progress dialog shown in initEvent and dismissed when the task delivers its result.
     */
    private CProgressDialog dialog;
    TextView score_tv;
    /**
     * Punishment summary line, which becomes clickable only after a result with punishment
     * settings arrives.
     */
    TextView notice_tv;
    /**
     * Reward summary line, hidden in initView and shown only when the result carries reward
     * settings.
     */
    TextView notice2_tv;
    TextView exrecord_tv;
    FrameLayout jianglijilu_fl;
    FrameLayout chufajilu_fl;
    FragmentPagerAdapter tabAdapter;
    TabPageIndicator indicator;
    ViewPager pager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effciendcys_integral_exchange);
        // Views must be bound before initEvent, because initEvent attaches listeners to them and
        // the task's result writes into them.
        initView();
        initEvent();


    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        score_tv = (TextView) findViewById(R.id.score_tv);
        notice_tv = (TextView) findViewById(R.id.notice_tv);
        exrecord_tv = (TextView) findViewById(R.id.exrecord_tv);
        jianglijilu_fl = (FrameLayout) findViewById(R.id.jianglijilu_fl);
        chufajilu_fl = (FrameLayout) findViewById(R.id.chufajilu_fl);
        notice2_tv = (TextView) findViewById(R.id.notice2_tv);
        // Stays gone unless onPostExecute finds reward settings, so a result without them leaves
        // no empty line on screen.
        notice2_tv.setVisibility(View.GONE);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    /**
     * Called only from onPostExecute with a non-null result, so the tabs do not exist until the
     * server has answered.
     */
    private void initBottomViewPager(EfficiencyExchangesInfo result) {
        tabAdapter = new TabPageExchangeAdapter(this.getSupportFragmentManager(), result);
        pager.setAdapter(tabAdapter);
        indicator.setViewPager(pager);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View prevButton) {
                EfficiencysIntegralExchangeActivity.this.finish();
                // Runs after finish so the closing screen uses the slide-out animation instead of
                // the default one.
                EfficiencysIntegralExchangeActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View nextButton) {
                Intent intent = new Intent(EfficiencysIntegralExchangeActivity.this, EfficiencysMyIntegralDetailSearchActivity.class);
                startActivity(intent);
            }

            @Override
            public void onButtonLastClick(View lastButton) {

            }
        });
        exrecord_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EfficiencysIntegralExchangeActivity.this, EfficiencysExchangeRecordActivity.class);
                startActivity(intent);
            }
        });
        jianglijilu_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EfficiencysIntegralExchangeActivity.this, EfficiencysRewardRecordActivity.class);
                startActivity(intent);
            }
        });
        chufajilu_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EfficiencysIntegralExchangeActivity.this, EfficiencysPunishsetRecordActivity.class);
                startActivity(intent);
            }
        });
        // The loading dialog is shown before the task starts and is closed in onPostExecute
        // whether or not a result arrived.
        dialog = new CProgressDialog(this);
        dialog.setMsg("正在加载数据...");
        dialog.show();
        detail = new LoadExchangeDetail();
        detail.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

    }

    /**
     * Most recently shown details dialog; each call to showExchangeDialog replaces it.
     */
    ExchangeDialogFragment dialogFragment;

    /**
     * type is 1 for the punishment line and 2 for the reward line. content and rule are the texts
     * built in onPostExecute, and note is the settings' details or a placeholder when those are
     * empty.
     */
    private void showExchangeDialog(int type, String content, String rule, String note) {
        dialogFragment = ExchangeDialogFragment
                .getInstance(new ExchangeDialogFragment.OnSubmitClickListener() {

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
        dialogFragment.setContent(content, rule, note, type);
        dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The task is cancelled only when the activity is really finishing, not on a plain pause.
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no views are touched
        // after the screen closes.
        if (isFinishing()) {
            if (detail != null) {
                detail.cancel(true);
            }
        }
    }

    /**
     * Background load of the exchange summary: doInBackground does the XMPP round trip off the UI
     * thread, and onPostExecute fills the views.
     */
    class LoadExchangeDetail extends AsyncTask<Boolean, Void, EfficiencyExchangesInfo> {

        /**
         * Created per request and cancelled in the finally block so it is detached from the
         * connection after one reply or a timeout.
         */
        private PacketCollector collector;


        @Override
        protected void onPostExecute(final EfficiencyExchangesInfo result) {
            super.onPostExecute(result);
            StringBuffer sb;
            StringBuffer rulesb;
            // The dialog is dismissed before the null check, so a failed load still clears the
            // spinner and simply leaves the views at their layout defaults.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result != null) {
                initBottomViewPager(result);
                score_tv.setText("" + result.canexchangescore);
                if (result.punishsetInfo != null) {
                    sb = new StringBuffer();
                    rulesb = new StringBuffer();
                    // A positive punishrequest states the amount already incurred. For example,
                    // iscurrentcycle 1, punishtypeid 1 and punishrequest 3 give "截至目前为止您已暂被罚款3元".
                    // In that case rulesb stays empty, so the dialog's rule text is empty.
                    if (result.punishrequest > 0) {
                        sb.append("截至目前为止您已").append(result.iscurrentcycle == 1 ? "暂" : "").append("被");

                        if (result.punishsetInfo != null) {
                            if (result.punishsetInfo.punishtypeid == 1) {
                                sb.append("罚款").append(result.punishrequest).append("元");
                            } else if (result.punishsetInfo.punishtypeid == 2) {
                                sb.append("罚写检讨").append(result.punishrequest).append("份");
                            } else {
                                sb.append("罚处分").append(result.punishrequest).append("次");
                            }
                        }
                    } else {
                        // With no punishment yet, the line shows the conversion rule instead. For
                        // example, score 10, multiple 5 and punishtypeid 2 give the rule
                        // "处罚规则:10分等于5份".
                        int score = result.punishsetInfo.score;
                        int multiple = result.punishsetInfo.multiple;
                        sb.append(result.iscurrentcycle == 1 ? "截至目前为止您暂无处罚信息。" : "本考核周期您无处罚信息。");
                        rulesb.append("处罚规则:").append(score).append("分等于").append(multiple);

                        if (result.punishsetInfo != null) {
                            if (result.punishsetInfo.punishtypeid == 1) {
                                rulesb.append("元");
                            } else if (result.punishsetInfo.punishtypeid == 2) {
                                rulesb.append("份");
                            } else {
                                rulesb.append("次");
                            }
                        }
                    }
                    // The visible line is the summary followed directly by the rule, with no
                    // separator; the dialog receives the two parts separately.
                    String all = sb.toString() + rulesb.toString();
                    notice_tv.setText(all);
                    // The buffers are copied into final locals because the listener below captures
                    // them. sb and rulesb are then reassigned to new buffers for the reward
                    // section, so these captured buffers keep the punishment text.
                    final StringBuffer punishContent = sb;
                    final StringBuffer punishRule = rulesb;
                    notice_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // result is effectively final and punishsetInfo was non-null when this
                            // branch ran, so details is read only at click time.
                            showExchangeDialog(1, punishContent.toString(), punishRule.toString(), Util.isNullOrEmpty(result.punishsetInfo.details) ? "暂无" : result.punishsetInfo.details);
                        }
                    });

                }

                // Same construction as the punishment block, using the reward fields and unit
                // words, and writing into notice2_tv.
                if (result.rewardsetInfo != null) {
                    sb = new StringBuffer();
                    rulesb = new StringBuffer();
                    if (result.rewardrequest > 0) {
                        // The reward summary begins with a line break, unlike the punishment
                        // summary.
                        sb.append("\n截至目前为止您已").append(result.iscurrentcycle == 1 ? "暂" : "").append("被");

                        if (result.rewardsetInfo != null) {
                            if (result.rewardsetInfo.rewardtypeid == 1) {
                                sb.append("奖励").append(result.rewardrequest).append("元");
                            } else if (result.rewardsetInfo.rewardtypeid == 2) {
                                sb.append("罚写检讨").append(result.rewardrequest).append("份");
                            } else {
                                sb.append("罚处分").append(result.rewardrequest).append("次");
                            }
                        }
                    } else {
                        // For example, score 20, multiple 1 and rewardtypeid 1 give
                        // "奖励规则:20分等于1元".
                        int score = result.rewardsetInfo.score;
                        int multiple = result.rewardsetInfo.multiple;
                        sb.append(result.iscurrentcycle == 1 ? "截至目前为止您暂无奖励信息。" : "本考核周期您无奖励信息。");
                        rulesb.append("奖励规则:").append(score).append("分等于").append(multiple);

                        if (result.rewardsetInfo != null) {
                            if (result.rewardsetInfo.rewardtypeid == 1) {
                                rulesb.append("元");
                            } else if (result.rewardsetInfo.rewardtypeid == 2) {
                                rulesb.append("份检讨");
                            } else {
                                rulesb.append("次处分");
                            }
                        }
                    }
                    String all = sb.toString() + rulesb.toString();
                    // The reward line is made visible here, the only place that reverses the GONE
                    // set in initView.
                    notice2_tv.setVisibility(View.VISIBLE);
                    notice2_tv.setText(all);
                    final StringBuffer rewardContent = sb;
                    final StringBuffer rewardRule = rulesb;
                    notice2_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showExchangeDialog(2, rewardContent.toString(), rewardRule.toString(), Util.isNullOrEmpty(result.rewardsetInfo.details) ? "暂无" : result.rewardsetInfo.details);
                        }
                    });


                }

            }
        }

        @Override
        protected EfficiencyExchangesInfo doInBackground(Boolean... booleen) {

            // Returns null when not connected or authenticated, on a timeout, on an error reply,
            // or when the reply carries no exchange info.
            EfficiencyExchangesInfo result = loadRemoteInfos();

            return result;
        }

        /**
         * 通过XMPP获取兑换详情
         *
         * @return
         */
        private EfficiencyExchangesInfo loadRemoteInfos() {

            XmppManager xm = XmppManager.getInstance();
            // Prepares the shared connection with default parameters before its state is checked
            // below.
            xm.xmppPreExecute(new XmppManager.XmppParams());

            // Without a connected, authenticated session the request is not sent at all and the
            // method falls through to return null.
            if (xm.isConnected() && xm.isAuthenticated()) {

                XMPPConnection conn = xm.getConnection();

                TicketNewPacket packet = new TicketNewPacket();
                // Flag on the request that asks for the exchange details; the empty info object
                // attached below is the payload slot for the reply.
                packet.isgetexchangedetails = 1;

                EfficiencyExchangesInfo ticksInfo = new EfficiencyExchangesInfo();
                // The collector is registered before sendPacket, so a fast reply with this packet
                // ID cannot arrive before anyone is listening.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                packet.efficiencyExchangesInfo = ticksInfo;
                IQ response = null;
                try {
                    conn.sendPacket(packet);

                    // nextResult blocks for at most the configured reply timeout and yields null
                    // if nothing arrives. Any exception is printed and leaves response null.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (collector != null)
                        collector.cancel();
                }

                // Only a non-error reply is cast to TicketNewPacket; its info object is returned
                // as the load result.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    TicketNewPacket tpacket = (TicketNewPacket) response;

                    if (tpacket.efficiencyExchangesInfo != null) {
                        return tpacket.efficiencyExchangesInfo;
                    }
                }
            }

            return null;
        }
    }

}
