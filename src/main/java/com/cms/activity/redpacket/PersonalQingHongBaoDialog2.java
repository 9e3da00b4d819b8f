/*
 * Shows a grab-red-packet panel inside a host layout and drives one grab request per button press.
 * setRedPacket must run before show, because show fills the views from redPacketBean and the grab
 * flow draws packets from packetPool. A press removes the button's listener, takes a packet from
 * the pool and sends its ids to the grab endpoint. The integer result of the response then decides
 * whether the button is re-armed or greyed out, and whether a prize in cents or a no-win line is
 * shown. The details button opens a screen chosen from the pool's card-pool packet, or else from
 * the source id of the last grabbed packet.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.mingpian.MingPianChiActivity;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.SeeMoreDetailctivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.bean.RedPacketBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 抢红包对话框
 *
 */
public class PersonalQingHongBaoDialog2 {
    /**
     * Host container owned by the caller: show replaces its children, and dismiss and isShowing
     * work only through its visibility.
     */
    RelativeLayout contentView;

    RelativeLayout wawa_container;
    ImageView close_iv;
    ImageView wawa_iv;
    TextView top_twoline_tip;
    TextView yiqiangzhong_tv;
    TextView qianghongbao_btn;
    Button guize_btn;

    private ProgressBar loading_progressbar;
    Button my_btn;
    Button see_more_btn;

    WaWaResource waWaResource;
    RedPacketBean redPacketBean;

    RedPacketPool packetPool;
    /**
     * Set on each grab attempt and read by showDetails; if no grab has happened yet, showDetails
     * falls back to the pool's packet at index 0.
     */
    RedPacketBean.RedPacket currRedPacket;//当前所抢的红包

    NetManager netManager;
    private CProgressDialog dialog;

    private Context context;


    /**
     * Only stores references; nothing is inflated until show, so the view fields stay null before
     * that call.
     */
    public PersonalQingHongBaoDialog2(Context context, RelativeLayout contentView) {
        this.context = context;
        this.contentView = contentView;
        waWaResource = new WaWaResource(context);
    }

    /**
     * 设置红包
     */
    public void setRedPacket(RedPacketBean redPacketBean) {
        this.redPacketBean = redPacketBean;
        // A new pool is built on every call, so any grab count already used up in the old pool is
        // dropped.
        packetPool = new RedPacketPool(redPacketBean);
    }

    public void show() {
        // A fresh layout is inflated on each show, and every view field below is rebound to it, so
        // listeners and state from an earlier show are left with the discarded views.
        View view = View.inflate(context, R.layout.view_personalcenter_qianghongbao_dialog, null);

        wawa_container = (RelativeLayout) view.findViewById(R.id.wawa_container);
        close_iv = (ImageView) view.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(mOnClickListener);

        wawa_iv = (ImageView) view.findViewById(R.id.wawa_iv);
        top_twoline_tip = (TextView) view.findViewById(R.id.top_twoline_tip);
        top_twoline_tip.setVisibility(View.VISIBLE);

        yiqiangzhong_tv = (TextView) view.findViewById(R.id.yiqiangzhong_tv);
        // Stays hidden until a grab succeeds; the success branch makes it visible and fills in the
        // prize text.
        yiqiangzhong_tv.setVisibility(View.GONE);

        qianghongbao_btn = (TextView) view.findViewById(R.id.qianghongbao_btn);
        guize_btn = (Button) view.findViewById(R.id.guize_btn);
        guize_btn.setOnClickListener(mOnClickListener);

        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);

        my_btn = (Button) view.findViewById(R.id.my_btn);
        see_more_btn = (Button) view.findViewById(R.id.see_more_btn);

        // Must come after all the lookups above, since it writes to wawa_iv and top_twoline_tip
        // and wires my_btn and see_more_btn.
        setViewValues();

        // Clearing first keeps a single panel in the container when show is called again.
        contentView.removeAllViews();
        contentView.addView(view);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置各种值
     */
    private void setViewValues() {
        wawa_iv.setImageResource(waWaResource.getWaWaResId("wawa100"));
        top_twoline_tip.setText(formatText(redPacketBean.getNumber()));
        setQiangHongBaoBtnEvent();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.my_btn) {
                    showDetails();
                } else if (id == R.id.see_more_btn) {
                    context.startActivity(new Intent(context, SeeMoreDetailctivity.class));
                }
            }
        };

        my_btn.setOnClickListener(onClickListener);
        see_more_btn.setOnClickListener(onClickListener);
    }

    /**
     * 设置【抢红包】按钮点击事件
     */
    private void setQiangHongBaoBtnEvent() {
        qianghongbao_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dropping the listener before the request blocks double submission while a grab
                // is in flight; every path that should allow another try has to call
                // setQiangHongBaoBtnEvent again.
                qianghongbao_btn.setOnClickListener(null);
                qiangHongBao();
            }
        });
    }

    private SpannableString formatText(int num) {
        // With num = 3 the text reads "...您有3次机会！". The span runs from the character after 有 up
        // to, but not including, 次, so only "3" turns red; a value of 12 colours "12".
        String text = "快来抢红包啊！\n您有#1次机会！".replace("#1", "" + num);
        int startIndex = text.indexOf("有");
        int endIndex = text.indexOf("次");

        SpannableString spanText = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spanText.setSpan(span, startIndex + 1, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    /**
     * 请求抢红包接口
     */
    private void qiangHongBao() {
        // When the pool yields null, no request is sent and the listener removed on click is not
        // put back.
        RedPacketBean.RedPacket redPacket = packetPool.get();
        if (redPacket != null) {
            currRedPacket = redPacket;
            requestQiangHongBao(redPacket);
        }
    }

    private String qurl = "/api/wallet/MakeGrabRedPacket";
    String TAG = "requestQiangHongBao";

    /**
     * 请求抢红包接口
     */

    private void requestQiangHongBao(RedPacketBean.RedPacket redPacket) {
        // A new progress dialog is shown for each request and closed in onFinish.
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", "" + redPacket.getRedPackeId());//抢红包ID
        params.put("dataId", "" + redPacket.getSorce().getDataId());//记录Id或者主题id
        params.put("fromId", "" + redPacket.getSorce().getFromId());//红包来源

        netManager = new NetManager(context);
        netManager.get(TAG, qurl, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                final NetManager.JSONResult res = new NetManager.JSONResult(
                        response.body());
                final int result = res.getResult();
                final String msg = res.getMessage();

                // The same integer serves as a status code when negative and as the prize amount
                // in cents when zero or positive.
                if (result < 0) {
                    if (result == -3) {
                        // The -3 branch does not re-arm the button, so it stays inert and greyed.
                        top_twoline_tip.setText("您抢红包的机会已经用完了!");
                        qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_huise_yantao);
                        qianghongbao_btn.setTextColor(Color.WHITE);
                    } else {
                        // Any other failure re-arms the button so the user can retry, and shows
                        // the server message.
                        setQiangHongBaoBtnEvent();

                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Has to run before the count check below, so that the remaining-chances text
                    // reflects this grab.
                    packetPool.notifyNum();//抢红包成功，次数减１

                    yiqiangzhong_tv.setVisibility(View.VISIBLE);
                    my_btn.setVisibility(View.VISIBLE);

                    if (packetPool.getRedPacketTotalNum() > 0) {
                        setQiangHongBaoBtnEvent();

                        qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_yantao);

                        top_twoline_tip.setText(formatText(packetPool.getRedPacketTotalNum()));
                    } else {
                        top_twoline_tip.setText("您的抢红包次\n数已用完了！");
                        qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_huise_yantao);
                        qianghongbao_btn.setTextColor(Color.WHITE);
                    }

                    if (result == 0) {
                        yiqiangzhong_tv.setText("没有中奖");
                    } else {
                        // The result is read as cents: 1234 becomes 12.34f, which is passed to
                        // Util.fromatNumber with 2 as the second argument.
                        String money = Util.fromatNumber(result * 1f / 100f, 2);
                        yiqiangzhong_tv.setText(formatMoneyText(money));
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {

                // A network error restores the listener so that a retry is possible.
                setQiangHongBaoBtnEvent();
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the progress dialog opened in
                // requestQiangHongBao is always closed.
                dialog.dismiss();
            }

        });
    }

    private SpannableString formatMoneyText(String money) {
        // For money "12.34" the text is "已抢中12.34元", and the yellow span covers exactly "12.34",
        // between 中 and 元.
        String text = "已抢中" + money + "元";
        int startIndex = text.indexOf("中");
        int endIndex = text.indexOf("元");

        SpannableString spanText = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FCFF00"));
        spanText.setSpan(span, startIndex + 1, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    /**
     * 关闭及规则按钮点击事件
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.close_iv:
                    // Only hides the host; the inflated views stay attached until the next show
                    // replaces them.
                    PersonalQingHongBaoDialog2.this.dismiss();
                    break;
                case R.id.guize_btn:
                    Intent i = new Intent(context, MingPianChiXieYiActivity.class);
                    i.putExtra("intentFrom", "SubjectListActivity");
                    i.putExtra("agreement", true);
                    context.startActivity(i);
                    break;
            }
        }
    };

    /**
     * 显示明细
     */
    private void showDetails() {

        // A packet from the card pool takes priority over the packet that was just grabbed when
        // choosing the details screen.
        RedPacketBean.RedPacket mingpianchiPacket = packetPool.getMingPianChiRedPacket();//取得名片池的红包作优先展示
        if (mingpianchiPacket != null) {
            CardReceivedInfo cardReceivedInfo = new CardReceivedInfo();
            cardReceivedInfo.userid = XmppManager.getInstance().getUserId();

            Intent i = new Intent(context, MingPianChiActivity.class);
            i.putExtra("myCardReceivedInfo", cardReceivedInfo);
            context.startActivity(i);
        } else {
            // If no grab happened in this panel, the first packet in the pool decides which screen
            // opens.
            RedPacketBean.RedPacket redPacket = packetPool.getRedPacket(0);
            if (currRedPacket == null) {
                currRedPacket = redPacket;
            }
            // If the source id matches none of the three branches below, the click does nothing.
            if (currRedPacket != null) {

                //主题
                if (currRedPacket.getSorce().getFromId() == 4) {
                    SubjectInfoImpl subjectInfoImpl = new SubjectInfoImpl();
                    subjectInfoImpl.redpacketid = currRedPacket.getRedPackeId();
                    subjectInfoImpl.setTitle(currRedPacket.getSorce().getTitle());
                    subjectInfoImpl.setId(currRedPacket.getSorce().getDataId());

                    Intent intent = new Intent();
                    intent.putExtra("subjectInfoImpl", subjectInfoImpl);
                    intent.putExtra("moduleid", 23);
                    intent.setClass(context, SubjectDetailActivity.class);
                    context.startActivity(intent);
                } else if (currRedPacket.getSorce().getFromId() == 7) {//名片
                    CardReceivedInfo cardReceivedInfo = new CardReceivedInfo();
                    cardReceivedInfo.userid = XmppManager.getInstance().getUserId();
                    Intent i = new Intent(context, MingPianChiActivity.class);
                    i.putExtra("myCardReceivedInfo", cardReceivedInfo);
                    context.startActivity(i);
                } else if (currRedPacket.getSorce().getFromId() == 9) {//交流会
                    Intent i = new Intent(context, JiaoLiuHuiLivingDetailActivity.class);
                    // The data id is widened and put in the intent as a long extra.
                    i.putExtra("meetingid", (long) currRedPacket.getSorce().getDataId());
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * 当前是否显示
     */
    public boolean isShowing() {
        // Any state other than GONE, including INVISIBLE, counts as showing.
        return contentView.getVisibility() != View.GONE;
    }
}
