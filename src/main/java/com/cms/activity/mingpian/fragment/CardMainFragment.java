/*
 * Shows the user's business-card home screen: text entries that open received cards, sent cards,
 * the user's own card and the card pool, plus a tip entry that plays a frame animation.
 * onCreateView builds the view. onViewCreated then wires one shared click listener, registers a
 * broadcast receiver and starts the first card load. loadMyCardDetail fills cardReceivedInfo in
 * the background, and the click handlers read that field, so a click made before the load ends
 * sees null or stale data. Broadcasting ACTION_REFRESH_MY_DETAIL_INFO reruns the load while the
 * view exists.
 */
package com.cms.activity.mingpian.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.mingpian.MingPianChiActivity;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MyCardDetailActivity;
import com.cms.activity.mingpian.MyCardEditActivity;
import com.cms.activity.mingpian.MyReceivedCardActivity;
import com.cms.activity.mingpian.MySendCardActivity;
import com.cms.activity.mingpian.tasks.LoadCardDetailsTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CardReceivedInfo;

public class CardMainFragment extends Fragment {

    /**
     * Any broadcast carrying exactly this action string makes the registered receiver reload the
     * card.
     */
    public static final String ACTION_REFRESH_MY_DETAIL_INFO = "ACTION_REFRESH_MY_DETAIL_INFO";

    private BroadcastReceiver mRefreshReceiver;
    /**
     * Holds the Activity given to onAttach; registering and unregistering the receiver both go
     * through it, so they rely on onAttach having run first.
     */
    private Context context;

    TextView my_received_tv;
    TextView my_send_tv;
    TextView my_tv;
    TextView my_chi_tv;
    TextView mingpianchi_tip_tv;

    View mychi_line_v;
    View my_received_line;
    View my_send_line;
    CProgressDialog progressDialog;

    /**
     * Stays null until the first load finishes; the click handlers read it at click time.
     */
    CardReceivedInfo cardReceivedInfo;//用户名片信息


    public static CardMainFragment newInstance() {
        CardMainFragment frg = new CardMainFragment();
        return frg;
    }


    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.card_main_frg, container, false);
        my_received_tv = (TextView) v.findViewById(R.id.my_received_tv);
        my_send_tv = (TextView) v.findViewById(R.id.my_send_tv);
        my_tv = (TextView) v.findViewById(R.id.my_tv);
        my_chi_tv = (TextView) v.findViewById(R.id.my_chi_tv);
        mingpianchi_tip_tv = (TextView) v.findViewById(R.id.mingpianchi_tip_tv);
        mychi_line_v = v.findViewById(R.id.mychi_line_v);
        my_received_line = v.findViewById(R.id.my_received_line);
        my_send_line = v.findViewById(R.id.my_send_line);

        // When isWeiLing holds, only the my_tv entry stays visible: the received, sent, pool and
        // tip entries and their divider lines are hidden, though the tip's background animation is
        // still started below.
        MainType mainType = MainType.getObj();
        if (mainType.isWeiLing()) {
            my_received_line.setVisibility(View.GONE);
            my_received_tv.setVisibility(View.GONE);
            my_send_line.setVisibility(View.GONE);
            my_send_tv.setVisibility(View.GONE);
            mingpianchi_tip_tv.setVisibility(View.GONE);
            my_chi_tv.setVisibility(View.GONE);
            mychi_line_v.setVisibility(View.GONE);
        }

        //获取要进行动画的，动画播放的地方，动画效果的实体类
        AnimationDrawable animationDrawable = (AnimationDrawable) mingpianchi_tip_tv.getBackground();
        //启动动画
        animationDrawable.start();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener serves all five entries and branches on the clicked view's id; both pool
        // entries go through the same card check.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vid = v.getId();
                if (vid == R.id.my_received_tv) {
                    Intent intent = new Intent(getActivity(), MyReceivedCardActivity.class);
                    // cardReceivedInfo is passed as it is at click time, so it is null if the load
                    // has not finished.
                    intent.putExtra("myCardReceivedInfo", cardReceivedInfo);
                    startActivity(intent);
                } else if (vid == R.id.my_send_tv) {
                    Intent intent = new Intent(getActivity(), MySendCardActivity.class);
                    intent.putExtra("myCardReceivedInfo", cardReceivedInfo);
                    startActivity(intent);
                } else if (vid == R.id.my_tv) {
                    int userid = XmppManager.getInstance().getUserId();
                    // A card counts as filled in only when it is loaded and has a non-empty
                    // realname; then its detail screen opens with requestid and state, otherwise
                    // the edit screen opens with this fragment named as its origin.
                    if (cardReceivedInfo != null && !Util.isNullOrEmpty(cardReceivedInfo.realname)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MyCardDetailActivity.class);
                        intent.putExtra("userid", userid);
                        intent.putExtra("requestid", cardReceivedInfo.requestid);
                        intent.putExtra("state", cardReceivedInfo.state);
                        startActivity(intent);
                    } else {
                        Intent mydetail = new Intent(getActivity(), MyCardEditActivity.class);
                        mydetail.putExtra("intentfrom", "CardMainFragment");
                        startActivity(mydetail);
                    }
                } else if (vid == R.id.my_chi_tv) {
                    checkHasMingPian(R.id.my_chi_tv);
                } else if (vid == R.id.mingpianchi_tip_tv) {
                    checkHasMingPian(R.id.mingpianchi_tip_tv);
                }
            }
        };

        my_received_tv.setOnClickListener(clickListener);
        my_send_tv.setOnClickListener(clickListener);
        my_tv.setOnClickListener(clickListener);
        my_chi_tv.setOnClickListener(clickListener);
        mingpianchi_tip_tv.setOnClickListener(clickListener);

        // Registered each time the view is created and removed in onDestroyView, so refresh
        // broadcasts only reload while the view exists.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_REFRESH_MY_DETAIL_INFO.equals(action)) {
                    loadMyCardDetail();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_MY_DETAIL_INFO);
        context.registerReceiver(mRefreshReceiver, filter);
        // Initial load; after this, loads come only from refresh broadcasts.
        loadMyCardDetail();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so both calls must stay tied to the view
        // lifecycle.
        context.unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * 加载我的名片信息
     */
    private void loadMyCardDetail() {
        // Each call shows a new dialog and replaces the field. The callback dismisses the dialog
        // shown by its own call.
        final CProgressDialog dialog = DialogUtils.showProgressDialog(getActivity(), "加载数据...");
        progressDialog = dialog;
        int userid = XmppManager.getInstance().getUserId();
        // Runs LoadCardDetailsTask for the current user on ThreadUtils' shared pool; the
        // listener's onFinish receives the loaded card.
        LoadCardDetailsTask loadCardDetailsTask = new LoadCardDetailsTask(1, 4, userid, 0, new LoadCardDetailsTask.OnLoadFinishListener() {
            @Override
            public void onFinish(CardReceivedInfo info) {
                dialog.dismiss();
                // If loads overlap, whichever finishes last decides the stored card.
                cardReceivedInfo = info;
            }
        });
        loadCardDetailsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }


    /**
     * 点击进入名片池，检测是否已上传名片
     */
    private void checkHasMingPian(int resId) {
        // A positive cardid means a card has been uploaded; with no card loaded yet, or cardid 0
        // or below, the user gets a confirm dialog instead of the pool.
        if (cardReceivedInfo != null && cardReceivedInfo.cardid > 0) {//有名片
            Intent intent = new Intent(getActivity(), MingPianChiActivity.class);
            intent.putExtra("myCardReceivedInfo", cardReceivedInfo);
            startActivity(intent);
        } else {
            // OK opens the same edit screen that my_tv opens when no card exists; cancel only
            // closes the dialog.
            MingPianChiEnterDialog dialog = new MingPianChiEnterDialog(getActivity(), "确定", "取消", "您还没有名片信息，请先上传名片", new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                @Override
                public void onOk() {
                    Intent mydetail = new Intent(getActivity(), MyCardEditActivity.class);
                    mydetail.putExtra("intentfrom", "CardMainFragment");
                    startActivity(mydetail);
                }

                @Override
                public void onCancel() {
                }
            });

            dialog.show();
        }
    }
}
