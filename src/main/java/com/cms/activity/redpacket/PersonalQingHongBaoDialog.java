/*
 * Runs a full-screen dialog in which the user spends red packet grab chances one at a time. show()
 * inflates the layout, and setViewValues fills in the chance count and wires the buttons. Tapping
 * the grab button takes the next packet from the RedPacketPool and sends MakeGrabRedPacket. The
 * response result decides the outcome: a negative value is a failure with the server message, zero
 * means nothing was won, and a positive value is the amount won in cents. The grab button loses
 * its listener on each tap and gets it back only when another grab is allowed, and dismissing the
 * dialog cancels requests sent under TAG.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiActivity;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.SeeMoreDetailctivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.bean.RedPacketBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

@Deprecated
public class PersonalQingHongBaoDialog {
    private Context context;
    private DefaultCircleCornerDialog appDialog;
    ImageView wawa_iv,close_iv;
    TextView top_twoline_tip,yiqiangzhong_tv,qianghongbao_btn;
    Button my_btn,see_more_btn,guize_btn;
    RedPacketBean redPacketBean;
    RedPacketPool packetPool;
    WaWaResource waWaResource;
    RelativeLayout wawa_container;
    private ProgressBar loading_progressbar;
    /**
     * Shared by the close icon and the rules button; the rules button opens the agreement screen
     * with the intentFrom and agreement extras.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_iv:
                    dismiss();
                    break;
                case R.id.guize_btn:
                    Intent intent = new Intent(context, MingPianChiXieYiActivity.class);
                    intent.putExtra("intentFrom", "SubjectListActivity");
                    intent.putExtra("agreement", true);
                    context.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only stores state; no views exist until show() is called.
     */
    public PersonalQingHongBaoDialog(Context context, RedPacketBean redPacketBean) {
        this.context = context;
        this.redPacketBean = redPacketBean;
        packetPool = new RedPacketPool(redPacketBean);
        waWaResource = new WaWaResource(context);
    }

    public void show() {
        View view = android.view.View.inflate(context, R.layout.view_personalcenter_qianghongbao_dialog,
                null);
        wawa_container = (RelativeLayout) view.findViewById(R.id.wawa_container);
        close_iv = (ImageView) view.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(mOnClickListener);
        wawa_iv = (ImageView) view.findViewById(R.id.wawa_iv);
        top_twoline_tip = (TextView) view.findViewById(R.id.top_twoline_tip);
        top_twoline_tip.setVisibility(View.VISIBLE);
        yiqiangzhong_tv = (TextView) view.findViewById(R.id.yiqiangzhong_tv);
        yiqiangzhong_tv.setVisibility(View.GONE);
        qianghongbao_btn = (TextView) view.findViewById(R.id.qianghongbao_btn);
        guize_btn = (Button) view.findViewById(R.id.guize_btn);
        guize_btn.setOnClickListener(mOnClickListener);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        my_btn = (Button) view.findViewById(R.id.my_btn);
        see_more_btn = (Button) view.findViewById(R.id.see_more_btn);
        setViewValues();
        // The dialog is built after setViewValues, so texts and listeners are in place before it
        // appears; a tap outside closes it.
        appDialog = new DefaultCircleCornerDialog(context,
                R.style.defaultPageDialog, view);
        appDialog.setCanceledOnTouchOutside(true);
        appDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // netManager stays null until the first grab request, so closing before any grab
                // has nothing to cancel.
                if (netManager != null) {
                    netManager.cancel(TAG);
                }
            }
        });
        appDialog.show();
        // The size is applied after show(), making the window fill the screen in both directions.
        WindowManager.LayoutParams lp = appDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        appDialog.getWindow().setAttributes(lp);
    }


    private void setViewValues() {
        // Starts with the fixed image and a tip showing the bean's number of chances.
        wawa_iv.setImageResource(waWaResource.getWaWaResId("wawa100"));
        top_twoline_tip.setText(formatText(redPacketBean.getNumber()));
        setQiangHongBaoBtnEvent();
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.my_btn:
                        showDetails();
                        break;
                    case R.id.see_more_btn:
                        context.startActivity(new Intent(context, SeeMoreDetailctivity.class));
                        break;

                    default:
                        break;
                }
            }
        };
        my_btn.setOnClickListener(onClickListener);
        see_more_btn.setOnClickListener(onClickListener);

    }

    private void setQiangHongBaoBtnEvent()
    {
        qianghongbao_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is removed before the request so repeated taps cannot send several
                // grabs; the response handlers restore it when allowed. If the pool yields no
                // packet, nothing restores it and the button stays unresponsive.
                qianghongbao_btn.setOnClickListener(null);
                qiangHongBao();
            }
        });
    }
    private SpannableString formatText(int num) {
        // The "#1" placeholder becomes the count, and the span runs from the character after 有 up
        // to 次, so the whole number is red, e.g. both digits of 12.
        String text = "快来抢红包啊！\n您有#1次机会！";
        text = text.replace("#1", "" + num);
        int i1 = text.indexOf("有");
        int i2 = text.indexOf("次");
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), i1 + 1, i2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    /**
     * Set when a packet is taken from the pool, before the response arrives; showDetails uses it
     * to choose the screen to open.
     */
    RedPacketBean.RedPacket currRedPacket;//当前正在抢的红包
    private void qiangHongBao() {
        RedPacketBean.RedPacket redPacket = packetPool.get();
        if (redPacket != null) {
            currRedPacket = redPacket;
            requestQiangHongBao(redPacket);

        }
    }

    private String qurl="/api/wallet/MakeGrabRedPacket";
    NetManager netManager;
    String TAG = "requestQiangHongBao";
    private CProgressDialog dialog;
    private void requestQiangHongBao(RedPacketBean.RedPacket redPacket) {
        // A progress dialog covers the screen until onFinish, which runs after success or error.
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", ""+redPacket.getRedPackeId());
        params.put("dataId", ""+redPacket.getSorce().getDataId());
        params.put("fromId", ""+redPacket.getSorce().getFromId());
        netManager = new NetManager(context);
        netManager.get(TAG, qurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int result = res.getResult();
                String msg = res.getMessage();
                // The result is both status and prize: negative means failure, 0 means no win,
                // positive is the amount in cents.
                if(result < 0)
                {
                    // Failure restores the button so the user can retry; notifyNum is not called,
                    // so the pool is left unchanged.
                    setQiangHongBaoBtnEvent();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Any non-negative result counts as a used chance; the result line and the my
                    // button become visible.
                    packetPool.notifyNum();
                    yiqiangzhong_tv.setVisibility(View.VISIBLE);
                    my_btn.setVisibility(View.VISIBLE);
                    // The button is restored only while chances remain; otherwise it turns grey
                    // with no listener, which ends grabbing in this dialog.
                    if(packetPool.getRedPacketTotalNum()>0)
                    {
                        setQiangHongBaoBtnEvent();
                        qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_yantao);
                        top_twoline_tip.setText(formatText(packetPool.getRedPacketTotalNum()));
                    }
                    else
                    {
                        top_twoline_tip.setText("您的抢红包次\n数已用完了！");
                        qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_huise_yantao);
                        qianghongbao_btn.setTextColor(Color.WHITE);
                    }
                    if(result==0)
                    {
                        yiqiangzhong_tv.setText("没有中奖");
                    }
                    else
                    {
                        // Cents to yuan with two decimals: 250 becomes 2.50.
                        String money = Util.fromatNumber((result*1.0f/100),2);
                        yiqiangzhong_tv.setText(formatMoneyText(money));
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                // A network error restores the button without changing the count or any text.
                setQiangHongBaoBtnEvent();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });


    }

    private SpannableString formatMoneyText(String money) {
        String text = "已抢中"+money+"元";
        // The span colours the amount between 中 and 元 yellow, e.g. 2.50 in 已抢中2.50元.
        int i1 = text.indexOf("中");
        int i2 = text.indexOf("元");
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FCFF00")), i1 + 1, i2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    private void showDetails() {
        // Before any grab, the packet at index 0 of the pool is used. A source fromId of 4 opens
        // the subject detail with moduleid 23, and 7 opens the card screen for the current user;
        // any other value opens nothing.
        RedPacketBean.RedPacket redPacket = packetPool.getRedPacket(0);
        if(currRedPacket==null)
        {
            currRedPacket = redPacket;
        }
        if(currRedPacket!=null)
        {
            if(currRedPacket.getSorce().getFromId()==4)
            {
                // The subject is built from the packet's id, title and data id so the detail
                // screen can load that subject.
                SubjectInfoImpl subjectInfoImpl = new SubjectInfoImpl();
                subjectInfoImpl.redpacketid = currRedPacket.getRedPackeId();
                subjectInfoImpl.setTitle(currRedPacket.getSorce().getTitle());
                subjectInfoImpl.setId(currRedPacket.getSorce().getDataId());
                Intent intent = new Intent();
                intent.putExtra("subjectInfoImpl", subjectInfoImpl);
                intent.putExtra("moduleid", 23);
                intent.setClass(context, SubjectDetailActivity.class);
                context.startActivity(intent);
            }
            else if(currRedPacket.getSorce().getFromId()==7)
            {
                CardReceivedInfo cardReceivedInfo= new CardReceivedInfo();
                cardReceivedInfo.userid = XmppManager.getInstance().getUserId();
                Intent intentCard=new Intent(context,MingPianChiActivity.class);
                CardReceivedInfo myCardReceivedInfo=new CardReceivedInfo();
                intentCard.putExtra("myCardReceivedInfo",cardReceivedInfo);
                context.startActivity(intentCard);
            }
        }
    }

    public void dismiss() {
        // Does nothing if show() has not run or the dialog is already closed.
        if (appDialog != null && appDialog.isShowing()) {
            appDialog.dismiss();
        }
    }

    public boolean isShowing() {
        // appDialog exists only after show(), so call this only after show().
        return appDialog.isShowing();
    }

}
