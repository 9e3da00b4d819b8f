/*
 * Shows a red-packet grab panel inside a host RelativeLayout and drives it from a
 * RedPacketInfoBean, which is either passed in through setRedPacket or loaded by
 * WeilingRedPacketInfoTask. show() inflates a fresh view and fills it with setViewValues(). Before
 * grabbing opens, a Timer posts one message a second to mHandler, which recounts the remaining
 * time; at zero it reloads the data, retrying a limited number of times until grabbing opens. Once
 * grabbing is open, the grab button sends a request and re-enables itself only while chances
 * remain or after an error. dismiss() hides the host and stops the timer.
 */
package com.cms.activity.redpacket2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage2;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a host container rather than being a Dialog: show() and dismiss() only change the
 * container's children and visibility.
 */
public class WeilingQiangHongBaoDialog {

    private Context context;

    RelativeLayout contentView;
    ImageView close_iv;

    CircularImage2 photo_iv;
    ImageView wawa_bg_iv;
    RelativeLayout yikaishi_rl;
    TextView yi_top_tip, yi_detail_tip, wei_detail_tip;
    TextView qianghongbao_btn;
    Button my_btn, see_more_btn, guize_btn;
    private ProgressBar loading_progressbar;

    private Timer mTimer;

    /**
     * One-shot guard so that the countdown reaching zero starts only one reload, even if more
     * ticks arrive.
     */
    private boolean isTimerViewSeted;
    /**
     * Mirrors the last loaded bean; loadDatas stops its retry chain once this turns true.
     */
    private boolean isGrabRedPacket;

    WeilingRedPacketInfoTask weilingRedPacketInfoTask;
    WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean;

    /**
     * The host container must already be in the layout; show() puts the inflated panel inside it,
     * centred.
     */
    public WeilingQiangHongBaoDialog(Context context, RelativeLayout contentView) {
        this.context = context;
        this.contentView = contentView;
        imageLoader = ImageLoader.getInstance();
        httpBase = ImageFetcherFectory.getImageHttpBase(context);
    }

    public void setRedPacket(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketBean) {
        redPacketInfoBean = redPacketBean;
    }

    /**
     * Inflates a new panel on each call and looks up every view before any data arrives, because
     * both setViewValues and the load callback write to these fields.
     */
    public void show() {

        View view = View.inflate(context, R.layout.view_personalcenter_weiling_hongbao_dialog, null);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.wawa_container);

        close_iv = (ImageView) view.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(mOnClickListener);

        photo_iv = (CircularImage2) view.findViewById(R.id.photo_iv);
        wawa_bg_iv = (ImageView) view.findViewById(R.id.wawa_bg_iv);
        yikaishi_rl = (RelativeLayout) view.findViewById(R.id.yikaishi_rl);
        yi_top_tip = (TextView) view.findViewById(R.id.yi_top_tip);
        yi_detail_tip = (TextView) view.findViewById(R.id.yi_detail_tip);
        wei_detail_tip = (TextView) view.findViewById(R.id.wei_detail_tip);
        qianghongbao_btn = (TextView) view.findViewById(R.id.qianghongbao_btn);
        // Stays hidden until setViewValues finds that grabbing has started.
        qianghongbao_btn.setVisibility(View.GONE);

        my_btn = (Button) view.findViewById(R.id.my_btn);
        my_btn.setOnClickListener(mOnClickListener);
        see_more_btn = (Button) view.findViewById(R.id.see_more_btn);
        see_more_btn.setOnClickListener(mOnClickListener);
        guize_btn = (Button) view.findViewById(R.id.guize_btn);
        guize_btn.setOnClickListener(mOnClickListener);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);

        // A bean given through setRedPacket is shown at once; otherwise a single load runs with
        // retry off.
        if (redPacketInfoBean != null) {
            setViewValues();
        } else {
            loadDatas(false);
        }

        contentView.setVisibility(View.VISIBLE);
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);

        // Clears whatever an earlier show() left in the container, so only one panel exists at a
        // time.
        contentView.removeAllViews();
        contentView.addView(view, lp);
    }

    /**
     * When isRepeat is true, onLoadFinish starts another load after each finish, as long as
     * grabbing has not begun and maxRepeatCount stays positive. Starting at 5, that allows at most
     * five extra loads in the whole life of the object.
     */
    private void loadDatas(final boolean isRepeat) {
        loading_progressbar.setVisibility(View.VISIBLE);
        weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(context,
                new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
                    @Override
                    public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redInfoBean) {
                        loading_progressbar.setVisibility(View.GONE);
                        if (redInfoBean != null) {
                            redPacketInfoBean = redInfoBean;
                            setViewValues();
                        } else {
                            Toast.makeText(context, "加载数据出错,请检查网络！", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onLoadFinish() {
                        // onLoadRedPacketInfoFinish sets isGrabRedPacket through setViewValues, so
                        // this check sees the newest state only if that callback ran first.
                        if (isRepeat && isGrabRedPacket == false && maxRepeatCount > 0) {
                            maxRepeatCount--;
                            loadDatas(true);
                        }
                    }
                });
        weilingRedPacketInfoTask.loadRedpacketInfos();
    }

    /**
     * Fills userName and roleName from the first sender, which both text builders then read. It
     * then picks one of two layouts: the grab state with a button, or the countdown state with a
     * timer.
     */
    private void setViewValues() {

        List<WeilingRedPacketInfoTask.FaHongBaoUser> lists = redPacketInfoBean.getSendRedPacketUser();
        if (lists != null && lists.size() > 0) {
            WeilingRedPacketInfoTask.FaHongBaoUser user = lists.get(0);
            userName = user.getRealName();
            roleName = user.getRoleName();
            roleName = roleName == null ? "" : roleName;
            String avatar = user.getAvatar();
            avatar = avatar == null ? "" : avatar;

            // When the sex is neither 1 nor 2, the avatar placeholder falls back to the neutral
            // image, which is shown for an empty or failed URL.
            int dsexresid = R.drawable.sex_null;
            int dsex = user.getSex();
            if (dsex == 1) {
                dsexresid = R.drawable.sex_man_default;
            } else if (dsex == 2) {
                dsexresid = R.drawable.sex_woman_default;
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(dsexresid)
                    .showImageOnFail(dsexresid)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            imageLoader.displayImage(httpBase + avatar + ".300.png?v=0012003", photo_iv, options);
        }

        // 是否已开始
        isGrabRedPacket = redPacketInfoBean.isGrabRedPacket();
        // Grab state. The button text depends on the remaining chances and gratuityNum. For
        // example, 0 chances with gratuityNum 3 gives "used up", 2 chances with gratuityNum 0
        // gives "no chance", and 2 chances with gratuityNum 3 arms the button.
        if (isGrabRedPacket) {
            qianghongbao_btn.setVisibility(View.VISIBLE);
            wawa_bg_iv.setImageResource(R.drawable.weiling_personal_wawa_kaishi);
            wei_detail_tip.setVisibility(View.GONE);
            yikaishi_rl.setVisibility(View.VISIBLE);
            yi_top_tip.setText("开始抢红包喽！");

            int canGrabRedPacketCount = redPacketInfoBean.getCanGrabRedPacketCount();

            SpannableString tip = formatText("您总共有<font color='red' size='24'>"
                    + canGrabRedPacketCount + "</font>次");

            // The shown text is parsed from the HTML markup in the string, so the font tags decide
            // the colouring.
            yi_detail_tip.setText(Html.fromHtml(tip.toString()));

            int gratuityNum = redPacketInfoBean.getGratuityNum();
            if (canGrabRedPacketCount <= 0 && gratuityNum > 0) {
                // 打赏不为0
                qianghongbao_btn.setText("机会用完了!");
                qianghongbao_btn.setTextColor(Color.parseColor("#6D6D6D"));
                qianghongbao_btn.setOnClickListener(null);
                qianghongbao_btn.setBackgroundResource(R.drawable.weiling_personal_btn_disable);
            } else if (gratuityNum <= 0) {
                qianghongbao_btn.setText("没有抢红包机会!");
                qianghongbao_btn.setTextColor(Color.parseColor("#6D6D6D"));
                qianghongbao_btn.setOnClickListener(null);
                qianghongbao_btn.setBackgroundResource(R.drawable.oz_bunengqiang);
            } else {
                qianghongbao_btn.setText("马上抢!");
                qianghongbao_btn.setBackgroundResource(R.drawable.weiling_personal_btn);
                setQiangHongBaoBtnEvent();
            }

        } else {

            if (redPacketInfoBean.getSendRedPacketUser() != null
                    && redPacketInfoBean.getSendRedPacketUser().size() > 0) {
                qianghongbao_btn.setVisibility(View.GONE);
                qianghongbao_btn.setOnClickListener(null);
                wawa_bg_iv.setImageResource(R.drawable.weiling_personal_wawa_weikaishi);
                yikaishi_rl.setVisibility(View.GONE);
                wei_detail_tip.setVisibility(View.VISIBLE);

                // mSurplusTime is in seconds. For example, 90000 is above 86400, so it shows as
                // 90000 / 86400 = 1 day; 3600 goes through Util.formatSeconds instead.
                mSurplusTime = redPacketInfoBean.getSurplusTime();
                String time;
                if (mSurplusTime > 24 * 60 * 60) {
                    int day = mSurplusTime / 86400;
                    time = day + "天";
                } else {
                    time = Util.formatSeconds(mSurplusTime) + "\n";
                }

                // The timer starts only for a positive remaining time, and mTimeStart anchors the
                // handler's elapsed-time sum.
                if (mSurplusTime > 0) {
                    mTimeStart = System.currentTimeMillis();
                    setTimerTask();
                }

                SpannableString text = formatTimeText(time);
                wei_detail_tip.setText(Html.fromHtml(text.toString()));
            } else {
                // No sender in the bean means the activity is shown as ended, and no timer starts.
                wei_detail_tip.setText("          活动已结束");
            }

        }
    }

    /**
     * Builds the grab-state sentence: the sender, the total amount and the times fragment passed
     * in. The amount is stored in cents, so 12345 becomes 123.45 before Util.fromatNumber formats
     * it with 2 places.
     */
    private SpannableString formatText(String times) {

        int redPacketMoney = redPacketInfoBean.getRedPacketMoney();// 红包总金额

        String money = Util.fromatNumber(redPacketMoney / 100.0F, 2);
        StringBuffer sb = new StringBuffer();

        try {
            // Names longer than 3 characters are cut to 3 plus "...". This changes the field
            // itself, so later calls see the shortened name.
            if (userName.length() > 3) {
                userName = userName.substring(0, 3) + "...";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(userName + roleName + "正在给大家发红包!");

        sb.append("<font color='red' size='24'>本期红包总金额:");
        sb.append(money);
        sb.append("元</font>,");
        sb.append(times);
        sb.append("抢红包机会。");

        String text = sb.toString();

        // Two red span ranges are found by searching the built string. The first runs from "本" up
        // to the first comma; the second runs from after the "有" that follows that comma up to the
        // next "次".
        int i1 = text.indexOf("本");
        int i2 = text.indexOf(",");
        int i3 = text.indexOf("有", i2);
        int i4 = text.indexOf("次", i3);

        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), i1, i2,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), i3 + 1, i4,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spanText;
    }

    /**
     * Same pattern as formatText, but for the countdown: total amount, then the time left. Spans
     * run from "当" to the following comma, and from after "有" to the comma after it.
     */
    private SpannableString formatTimeText(String time) {
        int redPacketMoney = redPacketInfoBean.getRedPacketMoney();// 红包总金额

        String money = Util.fromatNumber(redPacketMoney / 100.0F, 2);
        StringBuffer sb = new StringBuffer();
        sb.append(userName + roleName + "就要给大家发红包了,");

        sb.append("<font color='red' size='24'>当前红包总金额:");
        sb.append(money);
        sb.append("元</font>");

        sb.append(",距发红包时间还有");
        sb.append("<font color='red' size='24'>");
        sb.append(time);
        sb.append("</font>");

        sb.append(",打赏几次就可以抢几次。");

        String text = sb.toString();
        int i1 = text.indexOf("当");
        int i2 = text.indexOf(",", i1);
        int i3 = text.indexOf("有", i2);
        int i4 = text.indexOf(",", i3);

        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), i1, i2,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), i3 + 1, i4,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    /**
     * One shared listener for close, "about me", "see more" and rules; it picks the action by view
     * id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_iv:
                    dismiss();
                    break;
                case R.id.my_btn: {
                    Intent i = new Intent(context, WeilingAboutMeActivity.class);
                    context.startActivity(i);
                }
                    break;
                case R.id.see_more_btn: {
                    Intent i = new Intent(context, SeeMoreDetailctivity.class);
                    context.startActivity(i);
                }
                    break;
                case R.id.guize_btn:
                    Intent i = new Intent(context, MingPianChiXieYiActivity.class);
                    // The extras tell the agreement screen which entry point opened it.
                    i.putExtra("intentFrom", "weiling");
                    i.putExtra("agreement", true);
                    context.startActivity(i);
                    break;
            }

        }
    };

    /**
     * Budget of follow-up reloads for loadDatas(true); it is only decremented and never reset.
     */
    private int maxRepeatCount = 5;

    /**
     * Filled in setViewValues from the first sender. They stay empty when the bean has no senders.
     */
    String userName = "";
    String roleName = "";

    /**
     * Created on the thread that builds this object, so the updates posted by the Timer thread
     * touch views there. Each tick recomputes the time left as the starting seconds minus whole
     * elapsed seconds, instead of counting ticks.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    long nowTime = System.currentTimeMillis();
                    long diff = (nowTime - mTimeStart) / 1000;
                    long surplusTime = (mSurplusTime - diff);
                    // At zero the timer stops, and one repeating load checks whether grabbing has
                    // opened.
                    if (surplusTime <= 0) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (!isTimerViewSeted) {
                            isTimerViewSeted = true;
                            loadDatas(true);
                        }

                    } else {
                        String time;
                        if (surplusTime > 24 * 60 * 60) {
                            int day = (int) (surplusTime / 86400);
                            time = day + "天";
                        } else {
                            time = Util.formatSeconds(surplusTime) + "\n";
                        }

                        wei_detail_tip.setText(Html.fromHtml(formatTimeText(time).toString()));
                    }
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Remaining seconds taken from the bean; together with mTimeStart (wall-clock milliseconds) it
     * drives the countdown.
     */
    private int mSurplusTime;
    private long mTimeStart;
    private CProgressDialog dialog;

    private String qurl = "/api/wallet/MakeGrabRedPacket";
    String TAG = "requestQiangHongBao";

    // 加载头像
    protected ImageLoader imageLoader;

    String httpBase;

    NetManager netManager;

    /**
     * Shows a progress dialog, sends the grab request for the current packet, and updates the
     * button and tips from the JSON reply.
     */
    private void requestQiangHongBao() {
        dialog = new CProgressDialog(context);
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();// 请求参数
        params.put("redPacketId", "" + redPacketInfoBean.getRedPacketId());
        // dataId is sent as a fixed 0.
        params.put("dataId", "0");
        params.put("fromId", "8");// 表示从微领界面拆红包

        netManager = new NetManager(context);
        netManager.get(TAG, qurl, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int result = res.getResult();
                String msg = res.getMessage();
                // A negative result counts as a failure: the button is re-armed and the server
                // message is shown.
                if (result < 0) {
                    setQiangHongBaoBtnEvent();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The reply's remaining count decides whether the button is re-armed
                    // ("continue") or disabled.
                    int canGrabRedPacketCount = res.getIntValue("CanGrabRedPacketCount");

                    // result=0时为未中奖

                    if (canGrabRedPacketCount > 0) {
                        setQiangHongBaoBtnEvent();
                        qianghongbao_btn.setText("继续抢!");
                    } else {
                        qianghongbao_btn.setText("机会用完了！");
                        qianghongbao_btn.setTextColor(Color.parseColor("#6D6D6D"));
                        qianghongbao_btn.setOnClickListener(null);
                        qianghongbao_btn.setBackgroundResource(R.drawable.weiling_personal_btn_disable);
                    }

                    SpannableString times = formatText("您还有<font color='red' size='24'>"
                            + canGrabRedPacketCount + "</font>次");
                    yi_detail_tip.setText(Html.fromHtml(times.toString()));
                    // A positive result is the amount won in cents. For example, a result of 250
                    // becomes 2.5 for formatting, and a GrabTotalMoney of 1050 is shown as the
                    // float 10.5.
                    if (result == 0) {
                        yi_top_tip.setText("没有中奖!");
                    } else {
                        String money = Util.fromatNumber(result * 1.0F / 100.0F, 2);
                        // 累计抢中金额
                        int grabTotalMoney = res.getIntValue("GrabTotalMoney");
                        float gmoney = grabTotalMoney * 1.0F / 100.0F;
                        yi_top_tip.setText("您本次抢中" + money + "元!\n已累计抢中" + gmoney + "元!");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network error re-arms the button so the user can try again.
                setQiangHongBaoBtnEvent();
            }

            // Runs on success or error, so the progress dialog is always closed.
            public void onFinish() {
                dialog.dismiss();

            };
        });

    }

    /**
     * The listener removes itself before sending, so repeated taps cannot send a second request
     * while one is pending. Only the response paths attach it again.
     */
    private void setQiangHongBaoBtnEvent() {
        qianghongbao_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                qianghongbao_btn.setOnClickListener(null);

                requestQiangHongBao();
            }
        });

    }

    /**
     * Replaces any running timer and ticks right away, then every 1000 ms.
     */
    private void setTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Drops a tick that has not been handled yet, so at most one update waits in the
                // queue.
                mHandler.removeMessages(1);
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Only hides the container; the inflated panel stays in it until the next show() replaces it.
     */
    public void dismiss() {
        contentView.setVisibility(View.GONE);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Any visibility other than GONE counts as showing, including INVISIBLE.
     */
    public boolean isShowing() {
        return contentView.getVisibility() != View.GONE;
    }

}
