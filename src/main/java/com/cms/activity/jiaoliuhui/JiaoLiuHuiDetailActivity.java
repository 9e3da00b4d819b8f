/*
 * Shows the detail screen for one exchange meeting, identified by the "meetingid" intent extra.
 * onCreate runs initView, then initEvent, which registers the broadcast receiver and the header
 * listeners on the views initView found. It then starts a permission check, builds the sliding
 * menu around a two-page ViewPager (base-info fragment and replies fragment) in initRootView, and
 * starts a background XMPP load of the meeting detail, attachments and tags. When that load
 * finishes, the menu, header title, red packet widget and both fragments are refreshed from the
 * shared subjectInfoImpl. Later broadcasts keep that model, the agreement flag and the menu's
 * enabled state in step.
 */
package com.cms.activity.jiaoliuhui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.community_versign.LoadPower;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket.HongBaoWaWaDialog;
import com.cms.activity.redpacket.RedPacketInfoTask;
import com.cms.activity.redpacket.WaWaResource;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.JiaoLiuHuiButtonClick;
import com.cms.activity.utils.detailtask.JiaoLiuHuiButtonFactory;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.ExchangeMeetingPacketListener;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.ExchangemeetingTagPacket;
import com.cms.xmpp.packet.PowerPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTagInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTagsInfo;
import com.cms.xmpp.packet.model.LiveInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JiaoLiuHuiDetailActivity extends BaseFragmentActivity {
    /**
     * Meeting model shared by the whole screen. It starts as an empty instance seeded only with
     * the intent's id and isdirect flag. The background load, the title-refresh broadcast or
     * setSubjectInfoImpl replace it wholesale, so anything holding the earlier reference does not
     * see the new one; that is why onPostExecute pushes the loaded model to both fragments
     * explicitly.
     */
    private SubjectInfoImpl subjectInfoImpl = new SubjectInfoImpl();


    public SubjectInfoImpl getSubjectInfoImpl() {
        return subjectInfoImpl;
    }

    /**
     * Swaps the shared model without touching any view; the header title and the menu only reflect
     * it on their next rebuild.
     */
    public void setSubjectInfoImpl(SubjectInfoImpl subjectInfoImpl) {
        this.subjectInfoImpl = subjectInfoImpl;
    }

    private Context context;
    /**
     * Id sent in the detail request and used as the model id before the load completes; it is 0
     * when the extra is absent.
     */
    private long meetingid;
    private UIHeaderBarView mHeader;
    private TextView mTitle;
    /**
     * User state received through onActivityResult (result code 100) and pushed to the replies
     * fragment when the state-refresh broadcast arrives.
     */
    private int requestState;
    private List<Fragment> fragmentList;
    private JiaoLiuHuiRepliesItemFragment replyFragment;
    private JiaoLiuHuiBaseInfoFragment baseFragment;
    /**
     * Chooses which permission GetPowerTask queries (29, 35, 23 or 133) and is passed to the menu,
     * button factory and red packet dialog.
     */
    private int moduleid;
    private UITabBarView mTabBar;
    private boolean isNeedReloadParentViewList;
    private SlidingMenu mSlidingMenu;
    private ViewPager mViewPager;
    private int iUserId;
    /**
     * Asker user id from the intent, default 0, handed to the button factory on every menu
     * rebuild.
     */
    private int mUserId;
    /**
     * Count from the intent; when it is above zero, leaving the screen broadcasts a notification
     * refresh.
     */
    private int tipCount;
    private LoadRequestOtherInfoTask loadRequestAttachTask;
    TextView close_v_btn;
    WebView zhibovideo_wv;
    private CustomRootLayout customRootLayout;
    /**
     * Agreement flag, filled from the power packet, the wallet response or the protocol-accepted
     * broadcast, and passed to the replies fragment and every new red packet dialog.
     */
    private int agreement;
    int isdirect = 0;
    private ProgressBar loading_progressbar;
    private RelativeLayout redpacket_rl;
    private ImageView redpacket_iv;
    private TextView small_redpacket_tv;
    private HongBaoWaWaDialog dialog;
    /**
     * Guards against overlapping red packet reloads triggered by ACTION_REFRESH_HONGBAO;
     * onLoadFinish clears it.
     */
    private boolean isloadingRedpacket;
    private TextView percent_redpacket_tv;
    private ImageView ivOperationGuide;
    boolean isMove;
    int lastDownX;
    int lastDownY;
    int lastX;
    int lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Root is inflated as a CustomRootLayout so getMenuContentView can install the listener
        // that asks the replies fragment for its panel root view.
        customRootLayout = (CustomRootLayout) View.inflate(this,
                R.layout.activity_subject_detail, null);
        setContentView(customRootLayout);

        context = this;
        iUserId = XmppManager.getInstance().getUserId();

        Intent intent = getIntent();
        // Same key is read again in getMenuContentView with default -1, so a missing extra gives 0
        // to the button factory but -1 to the fragments.
        mUserId = intent.getIntExtra(SubjectListFragment.ASK_USERID_KEY, 0);

        meetingid = intent.getLongExtra("meetingid", 0);
        isdirect = intent.getIntExtra("isdirect", 0);
        // Seeding id and isdirect on the placeholder model lets the fragments and menu built
        // before the detail arrives already know which meeting they show.
        subjectInfoImpl.setId(meetingid);
        subjectInfoImpl.isdirect = isdirect;
        tipCount = getIntent().getIntExtra("tipCount", 0);

        // initView must come before initEvent, because initEvent attaches the header button
        // listener to the mHeader that initView looks up.
        initView();
        initEvent();
        getPowerTask = new GetPowerTask();
        // Permission check runs on the shared pool in parallel with the detail load; nothing
        // orders the two tasks against each other.
        getPowerTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        initRootView();

        // Started after initRootView; its onPostExecute runs on the main thread after onCreate
        // returns and uses the sliding menu and both fragments that initRootView created.
        loadRequestAttachTask = new LoadRequestOtherInfoTask();
        loadRequestAttachTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        waWaResource = new WaWaResource(context);

    }


    GetPowerTask getPowerTask;

    /**
     * Looks up the header, the close-video button, the progress bar and the floating red packet
     * widget. Both the close button and the red packet widget start hidden until a video plays or
     * the loaded meeting enables red packets.
     */
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mTitle = mHeader.getTitleTextView();
        close_v_btn = (TextView) findViewById(R.id.close_v_btn);
        close_v_btn.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);


        redpacket_rl = (RelativeLayout) findViewById(R.id.redpacket_rl);
        redpacket_rl.setVisibility(View.GONE);
        redpacket_iv = (ImageView) findViewById(R.id.redpacket_iv);
        small_redpacket_tv = (TextView) findViewById(R.id.small_redpacket_tv);
        percent_redpacket_tv = (TextView) findViewById(R.id.percent_redpacket_tv);
        // Only one red packet dialog can be open at a time; a click while one is showing does
        // nothing.
        redpacket_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                // A new dialog is built on every open so it gets the current model, moduleid and
                // agreement rather than the values from the last open.
                dialog = new HongBaoWaWaDialog(context, subjectInfoImpl,
                        moduleid, agreement, "jiaoliuhui");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        redpacket_rl.setVisibility(View.VISIBLE);
                    }
                });
                dialog.show();
                // INVISIBLE rather than GONE keeps the widget's layout space while the dialog
                // covers the screen; the dismiss listener above makes it visible again.
                redpacket_rl.setVisibility(View.INVISIBLE);
            }
        });
    }

    WaWaResource waWaResource;

    /**
     * Embeds a live stream page in web_video_fl, building a new WebView on each call; a null
     * liveInfo leaves the screen unchanged. The page address is the webinar id with an embed=video
     * query appended.
     */
    public void playZhiBoVideo(LiveInfo liveInfo) {
        if (liveInfo != null) {
            String url = "https://e.vhall.com/webinar/inituser/" + liveInfo.webinarid + "?embed=video";
            zhibovideo_wv = new WebView(context);
            final ViewGroup parentview = (ViewGroup) findViewById(R.id.web_video_fl);
            parentview.setVisibility(View.VISIBLE);
            // Clearing the container first keeps repeated calls from stacking players, and also
            // drops a player that was destroyed by the close button.
            parentview.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentview.addView(zhibovideo_wv, lp);
            close_v_btn.setVisibility(View.VISIBLE);

            // Fully transparent background lets the container show through until the page paints.
            zhibovideo_wv
                    .setBackgroundColor(Color.parseColor("#00000000"));
            //可以进行相关的配置
            WebSettings websetting = zhibovideo_wv.getSettings();
            websetting.setUseWideViewPort(true);
            websetting.setLoadWithOverviewMode(true);
            websetting.setJavaScriptEnabled(true);
            websetting.setPluginState(WebSettings.PluginState.ON);
            websetting.setDomStorageEnabled(true);
            // Every navigation is loaded in the same WebView and reported as handled, so links
            // inside the player page never leave the app.
            zhibovideo_wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                    view.loadUrl(newUrl);
                    return true;
                }
            });
            //设置webview加载的页面的地址
            zhibovideo_wv.loadUrl(url);
            // Closing destroys the current WebView and hides both the button and the container;
            // the destroyed view stays attached until the next playZhiBoVideo call clears it.
            close_v_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (zhibovideo_wv != null) {
                        zhibovideo_wv.destroy();
                    }
                    close_v_btn.setVisibility(View.GONE);
                    parentview.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Writes the title with newlines removed and trimmed, measures its natural width, and compares
     * it with the screen width minus two dimension margins. A title that does not fit is cut to
     * its first 5 and last 4 characters around "..." and gets a dropdown icon. Tapping the icon
     * shows the full title in a TitleDialog. Example: 1080 px screen, margins 150 and 330 px,
     * maxWidth 600; a title measuring 700 px is shortened.
     */
    private void setmHeaderTitle() {
        if (subjectInfoImpl != null) {
            // Clears any dropdown icon from an earlier call, so a title that now fits is shown
            // without it.
            mTitle.setCompoundDrawables(null, null, null, null);
            if (subjectInfoImpl != null && subjectInfoImpl.getTitle() != null) {
                mTitle.setText(subjectInfoImpl.getTitle().replaceAll("\n", "").trim());
            }
            //计算标题的长度
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mTitle.measure(spec, spec);
            int measuredWidth = mTitle.getMeasuredWidth();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            float maxWidth = w_screen - getResources().getDimension(R.dimen.space_50) - getResources().getDimension(R.dimen.space_110);
            //如果标题太长，显示为标题内容前5个字符+...+后4个字符
            if (measuredWidth >= maxWidth) {
                String name = subjectInfoImpl.getTitle();
                String start = name.substring(0, 5);
                // Cut from the raw title, not the newline-stripped text, e.g. "ABCDEFGHIJKL"
                // becomes "ABCDE...IJKL".
                String end = name.substring(name.length() - 4, name.length());
                name = start + "..." + end;
                mTitle.setText(name);
                Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
                // setCompoundDrawables draws with the bounds already set on the drawable, so the
                // bounds must be set first or the icon has no size.
                drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable_n, null);
                mTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On tap the icon switches to the other dropdown drawable before the
                        // full-title dialog opens.
                        Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
                        drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                        mTitle.setCompoundDrawables(null, null, drawable_n, null);
                        ArrayList<String> strArr = new ArrayList<String>();
                        strArr.add(subjectInfoImpl.getTitle());
                        TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
                        dlg.show();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is turned back on at every resume; the LockAppReceiver callback with type 2
        // turns it off again.
        setNeedLockApp(true);
    }

    private Timer mTimer;
    private int mSurplusTime;
    private long mTimeStart;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (redPacketInfoTask != null) {
            redPacketInfoTask.cancel();
        }
        // Set only after an ACTION_QiangHongBao broadcast; the reload broadcast lets receivers of
        // mos.action.reloadhongbaodialog refresh their red packet dialog.
        if (isQiangHongBao) {
            Intent i = new Intent("mos.action.reloadhongbaodialog");
            sendBroadcast(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the screen is actually closing, not on every pause.
        if (isFinishing()) {
            if (null != loadRequestAttachTask) {
                // Calls the task's onCancelled directly, which cancels whichever packet collector
                // it is currently waiting on.
                loadRequestAttachTask.onCancelled();
            }
            if (tipCount > 0) {
                Intent intent2 = new Intent();
                intent2.setAction("ACTION_REFRESH_NOTIFICATION");
                sendBroadcast(intent2);
            }

        }

    }

    /**
     * Records that a red packet was grabbed on this screen; read in onDestroy.
     */
    private boolean isQiangHongBao;
    boolean isloadingRedpacketFinish;
    RedPacketInfoTask redPacketInfoTask;
    /**
     * Broadcast actions handled by the receiver registered in initEvent, which is also reached by
     * the broadcast sent from onActivityResult and from the menu's confirm callback.
     */
    public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
    public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";
    public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
    public static final String ACTION_REFRESH_HONGBAO = "ACTION_REFRESH_HONGBAO";
    public static final String ACTION_SHOW_QIANGHONGBAO_DIALOG = "ACTION_qianghongbao_dialog";
    public static final String ACTION_QiangHongBao = "ACTION_ACTION_QiangHongBao";

    private BroadcastReceiver mRefreshReceiver;

    /**
     * Registers the refresh receiver, the lock-app callback and the header navigation listener,
     * each on the main thread.
     */
    private void initEvent() {
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("ACTION_NOTIFICATION_EVENT_jiaoliuhui")) {
                    // only the menu below is rebuilt
                } else if ("ACTION_refresh_xieyi_state".equals(action)) {
                    // Protocol-accepted broadcast: the flag is forced to 1 and handed to the
                    // replies fragment so it can allow actions that depend on it.
                    agreement = 1;
                    if (replyFragment != null) {
                        replyFragment.setAgreement(agreement);
                    }
                } else if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
                    // Replaces the whole model with the serialized one carried in the broadcast,
                    // then recomputes the header title from it.
                    subjectInfoImpl = (SubjectInfoImpl) intent
                            .getSerializableExtra("subjectInfoImpl");
                    setmHeaderTitle();
                } else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
                    if (baseFragment != null) {
                        // Marks the parent list for reloading, re-reads the detail in the base
                        // fragment, then passes the stored requestState to the replies fragment
                        // for its state and its reply box.
                        isNeedReloadParentViewList = true;
                        baseFragment.refreshDetailInfo();

                        if (replyFragment != null) {
                            replyFragment
                                    .setSubjectInfoImplUserState(requestState);
                            replyFragment.setSendReplyViewVisibile(requestState);
                        }

                        // A showReplyView value of 1 comes from the confirm callback in
                        // rebuildSlidingMenu after the user confirms attendance.
                        if (intent.getIntExtra("showReplyView", 0) == 1) {
                            replyFragment.setSendReplyViewVisable();
                        }
                    }
                } else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {
                    baseFragment.refreshDetailInfo();
                } else if (ACTION_SHOW_QIANGHONGBAO_DIALOG.equals(action)) {
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    dialog = new HongBaoWaWaDialog(context, subjectInfoImpl,
                            moduleid, agreement, "jiaoliuhui");
                    dialog.show();
                } else if (ACTION_QiangHongBao.equals(action)) {
                    isQiangHongBao = true;
                } else if (ACTION_REFRESH_HONGBAO.equals(action)) {
                    // A reload already in progress makes this broadcast a no-op.
                    if (!isloadingRedpacket) {
                        isloadingRedpacket = true;
                        loadRedpacketInfos();
                    }
                }
                // Reached after every branch except the early return when a red packet dialog is
                // already showing. The rebuilt menu is not installed here; only its visible-button
                // count decides whether sliding and the header's next button are enabled.
                BottomButtonView menu = rebuildSlidingMenu();
                if (menu.getVisiableBtnCount() <= 0) {
                    mSlidingMenu.setSlidingEnabled(false);
                    mHeader.setButtonNextVisible(false);
                } else {
                    mSlidingMenu.setSlidingEnabled(true);
                    mHeader.setButtonNextVisible(true);

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
        filter.addAction(ACTION_REFRESH_REQUEST_TITLE);
        filter.addAction(ACTION_REFRESH_REQUEST_STATE);
        filter.addAction(ACTION_SHOW_QIANGHONGBAO_DIALOG);
        filter.addAction(ACTION_REFRESH_HONGBAO);
        filter.addAction(ACTION_QiangHongBao);
        filter.addAction("ACTION_refresh_xieyi_state");
        filter.addAction("ACTION_NOTIFICATION_EVENT_jiaoliuhui");

        registerReceiver(mRefreshReceiver, filter);
        LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
            @Override
            public void onLockApp(int lockType) {
                // Lock type 2 turns the app lock off until the next onResume turns it back on.
                if (lockType == 2) {
                    setNeedLockApp(false);
                }
            }
        });


        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // Hides the soft keyboard before leaving so it does not stay on screen over the
                // previous activity.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    Util.hideSoftInputWindow(JiaoLiuHuiDetailActivity.this, focusView);
                }
                if (replyFragment != null) {
                    // While the replies fragment reports an upload in progress, leaving needs
                    // confirmation; the confirmed exit finishes without the list-refresh
                    // broadcast.
                    boolean f = replyFragment.hasFileIsUplading();
                    if (f) {
                        DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                                overridePendingTransition(R.anim.in_from_left_half,
                                        R.anim.out_of_right);
                            }
                        }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
                    } else {
                        // Tells list screens listening for cms.cynelin.cn.refreshList to reload
                        // before this screen slides out.
                        Intent intent = new Intent(
                                "cms.cynelin.cn.refreshList");
                        sendBroadcast(intent);

                        finish();
                        overridePendingTransition(R.anim.in_from_left_half,
                                R.anim.out_of_right);
                    }
                } else {
                    Intent intent = new Intent(
                            "cms.cynelin.cn.refreshList");
                    sendBroadcast(intent);

                    finish();
                    // Without a replies fragment the exit uses the "none" enter animation instead
                    // of the half slide from the left.
                    overridePendingTransition(R.anim.none, R.anim.out_of_right);
                }

            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
    }

    /**
     * Fetches the user's permission packet for the current module off the main thread: 29 uses
     * "Discuss", 35 "Consultation", 23 "Subject", 133 "ExchangeMeeting", and any other id queries
     * nothing. powerResult stays 1 when no packet comes back.
     */
    class GetPowerTask extends AsyncTask<String, Void, String> {
        private int powerResult = 1;
        private String gratuityfailuser;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The missed-reward dialog appears only for module 133 with a non-empty
            // gratuityfailuser. OK opens the protocol activity with intentFrom "tongyixieyi", and
            // cancel just closes the dialog.
            if (moduleid == 133 && !Util.isNullOrEmpty(gratuityfailuser)) {
                MingPianChiNoAgreeDialog enterDialog;
                String tip2 = "很遗憾！\n因您还未同意参与活动，故而不能接受他人的打赏。\n" +
                        "截止目前，您已错过了" + gratuityfailuser + "的打赏。\n为了减少您的损失，请尽快参与活动。";
                enterDialog = new MingPianChiNoAgreeDialog(
                        JiaoLiuHuiDetailActivity.this, "我要参加\n(查看活动协议)", "知道了", tip2,
                        new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                            @Override
                            public void onOk() {
                                Intent i = new Intent(JiaoLiuHuiDetailActivity.this, MingPianChiXieYiActivity.class);
                                i.putExtra("intentFrom", "tongyixieyi");
                                startActivity(i);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                enterDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            if (moduleid == 29) {
                PowerPacket packet = LoadPower.has("Discuss");
                if (packet != null) {
                    powerResult = packet.result;
                }
            } else if (moduleid == 35) {
                PowerPacket packet = LoadPower.has("Consultation");
                if (packet != null) {
                    powerResult = packet.result;
                }
            } else if (moduleid == 23) {
                PowerPacket packet = LoadPower.has("Subject");
                if (packet != null) {
                    powerResult = packet.result;
                    // Only modules 23 and 133 copy the agreement and missed-reward names; this
                    // write happens on the worker thread before onPostExecute reads them.
                    agreement = packet.agreement;
                    gratuityfailuser = packet.gratuityfailuser;
                }
            } else if (moduleid == 133) {
                PowerPacket packet = LoadPower.has("ExchangeMeeting");
                if (packet != null) {
                    powerResult = packet.result;
                    agreement = packet.agreement;
                    gratuityfailuser = packet.gratuityfailuser;
                }
            }
            return null;
        }

    }

    /**
     * Starts a new red packet task on each call and keeps only the latest reference, which is the
     * one onDestroy cancels. The callback either shows the grab state or a completion percent with
     * a countdown, and passes the grab flag to the replies fragment. A null result only shows a
     * toast.
     */
    private void loadRedpacketInfos() {
        redPacketInfoTask = new RedPacketInfoTask(context, new RedPacketInfoTask.OnLoadRedPacketInfoListener() {
            @Override
            public void onLoadRedPacketInfoFinish(RedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                loading_progressbar.setVisibility(View.GONE);
                if (redPacketInfoBean != null) {
                    // The text below is updated while this view stays hidden.
                    small_redpacket_tv.setVisibility(View.GONE);
                    if (redPacketInfoBean.isGrabRedPacket()) {
                        small_redpacket_tv.setText("快来抢红包啊");
                        percent_redpacket_tv.setText("抢");
                        redpacket_iv.setImageResource(R.drawable.wawa_xiaotu_huang);
                    } else {
                        int percent = redPacketInfoBean.getCompletePercent();
                        percent_redpacket_tv.setText(percent + "%");
                        redpacket_iv.setImageResource(R.drawable.wawa_xiaotu_lv);

                        mSurplusTime = redPacketInfoBean.getSurplusTime();
                        String time;
                        // Remaining time is in seconds; above one day, whole days are shown by
                        // integer division, e.g. 200000 s gives 2天. Otherwise the formatted
                        // duration is used with a trailing newline.
                        if (mSurplusTime > 24 * 3600) {
                            time = mSurplusTime / (24 * 3600) + "天";
                        } else {
                            time = Util.formatTimeLengthShow(mSurplusTime) + "\n";
                        }
                        // Records when the countdown value was taken, alongside mSurplusTime.
                        mTimeStart = System.currentTimeMillis();
                        small_redpacket_tv.setText(formatTimeText(time));
                    }


                    if (replyFragment != null) {
                        replyFragment.setIsGrabRedPacket(redPacketInfoBean.isGrabRedPacket());
                    }
                } else {
                    Toast.makeText(context, "无法加载红包信息", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFinish() {
                isloadingRedpacketFinish = true;
                // Runs whatever the result was, so a failed load still lets ACTION_REFRESH_HONGBAO
                // start a new one.
                isloadingRedpacket = false;//是否重新加载红包信息
            }
        });
        // Uses the model's redpacketid, so it is only meaningful once the detail load has filled
        // the model; the first call comes from onPostExecute.
        redPacketInfoTask.loadRedpacketInfos(subjectInfoImpl.redpacketid);
    }

    /**
     * Colors the text between the first "有" and the first "发" red. Example: time "2天" gives
     * "还有2天发红包哦！"; i1 is 1 and i2 is 4, so the span covers indexes 2 to 3, exactly "2天".
     */
    private SpannableString formatTimeText(String time) {
        String text = "还有" + time + "发红包哦！";
        int i1 = text.indexOf("有");
        int i2 = text.indexOf("发");
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(0xffff0000), i1 + 1, i2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    @Override
    public void onBackPressed() {
        // With the menu open, back closes it only when sliding is enabled; if sliding is disabled
        // the press is consumed and nothing happens.
        if (null != mSlidingMenu && mSlidingMenu.isMenuShowing()) {
            if (mSlidingMenu.isSlidingEnabled()) {
                mSlidingMenu.toggle();
            }
        } else {
            // Reuses the header back button's logic, so the upload confirmation and refresh
            // broadcast apply to the system back key too.
            mHeader.getButtonPrev().performClick();
        }
    }

    private String wwurl = "/api/wallet/GetMyWallet";
    private String wwTAG = "loadMyWallet";

    /**
     * Requests the user's wallet and takes its Agreement value as the agreement flag, then passes
     * it to the replies fragment; onFinish does nothing.
     */
    private void loadMyWallet() {
        NetManager netManager = new NetManager(this);
        netManager.get(wwTAG, wwurl, new HashMap<>(), new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jo = new NetManager.JSONResult(response.body())
                        .getJSONObject("Wallet");
                agreement = jo.getIntValue("Agreement");
                if (replyFragment != null) {
                    replyFragment.setAgreement(agreement);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Result code 100 carries the new user state in "state". The model is updated and the
        // state broadcast makes the receiver refresh the fragments and the menu. Every other
        // result is forwarded to the replies fragment.
        if (arg1 == 100) {
            requestState = arg2.getIntExtra("state", 0);
            subjectInfoImpl.setUserState(requestState);
            Intent intent = new Intent(ACTION_REFRESH_REQUEST_STATE);
            context.sendBroadcast(intent);
        } else {
            replyFragment.onActivityResult(arg0, arg1, arg2);
        }

        // The base class also sees the result, after either branch.
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Lets other code set the same flag that the state-refresh broadcast sets to true.
     */
    public void needReloadParentViewList(boolean reload) {
        isNeedReloadParentViewList = reload;
    }

    public int getRequestState() {
        return requestState;
    }


    /**
     * Inflates the tab bar and pager and keeps them in step in both directions. It gives both
     * fragments one shared Bundle holding the model, tipCount, moduleid and the asker id. The base
     * fragment is page 0 and replies page 1, matching the tab indexes.
     */
    private View getMenuContentView() {
        View view = View.inflate(this, R.layout.fragment_request_detail, null);
        mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_container);
        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

            @Override
            public void onTabItemSelectedChanged(int index, boolean right) {
                mViewPager.setCurrentItem(index, true);
            }
        });

        // Attaches the custom scroller to the pager before the adapter is set.
        ViewPagerScroller.attachTo(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching pages also hides the replies fragment's keyboard so it does not stay
                // over the base page.
                mTabBar.setSelectedItem(position);
                if (replyFragment != null) {
                    replyFragment.hiddeKeyboard();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("subjectInfoImpl", subjectInfoImpl);
        bundle.putInt("tipCount", tipCount);
        bundle.putInt("moduleid", moduleid);
        bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent()
                .getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));
        fragmentList = new ArrayList<Fragment>();
        baseFragment = new JiaoLiuHuiBaseInfoFragment();
        baseFragment.setArguments(bundle);
        replyFragment = new JiaoLiuHuiRepliesItemFragment();
        replyFragment.setArguments(bundle);
        fragmentList.add(baseFragment);
        fragmentList.add(replyFragment);
        // The root layout asks the replies fragment for its panel root view each time it needs
        // one, instead of keeping a reference.
        customRootLayout
                .setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {

                    @Override
                    public View getPanelLayoutRootView() {
                        View v = replyFragment.getPanelLayoutRootView();
                        return v;
                    }
                });
        //打开后直接显示回复列表
        final int selectedReplayTab = getIntent()
                .getIntExtra("SELECT_REPLYTAB", 0);
        // When SELECT_REPLYTAB is non-zero, the pager jumps to that page 300 ms after the replies
        // fragment reports its view is created.
        if (selectedReplayTab != 0) {
            replyFragment.setOnCreatedViewListener(new WorkTaskShowRepliesItemFragment.OnCreatedViewListener() {
                @Override
                public void onCreatedViewFinish() {
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(selectedReplayTab);

                        }
                    }, 300);
                }
            });
        }
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList));
        if (mViewPager.getCurrentItem() < 0)
            mViewPager.setCurrentItem(0);
        return view;
    }


    /**
     * Builds the sliding menu with the page content above it. The behind offset is the screen
     * width minus a dimension; e.g. 1080 px minus 300 px gives 780. The content takes the theme's
     * windowBackground so it paints over the menu. The menu is rebuilt each time it opens, so its
     * buttons match the current model.
     */
    private void initRootView() {
        BottomButtonView menu;
        int offset = (int) getResources().getDimension(
                R.dimen.worktask_slidingmenu_offset); // 留出多少像素作为显示content
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Subtraction turns the dimension into an offset measured from the full screen width.
        offset = outMetrics.widthPixels - offset;
        mSlidingMenu = new SlidingMenu(this);
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = array.getResourceId(0, 0);
        // The TypedArray is recycled right after the resource id is read, as the API requires.
        array.recycle();
        View contentView = getMenuContentView();
        contentView.setBackgroundResource(background);
        menu = rebuildSlidingMenu();
        mSlidingMenu.setMenu(menu);
        mSlidingMenu.setContent(contentView);
        mSlidingMenu.setBehindOffset(offset);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setMode(1);
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                Log.i("requestDetailActivity", "OnOpenListener(");
                mSlidingMenu.setMenu(rebuildSlidingMenu());
            }
        });
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container_rl);
        container.addView(mSlidingMenu);

        setmHeaderTitle();
        // The header's next button only toggles the menu while sliding is enabled.
        mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSlidingMenu.isSlidingEnabled()) {
                    mSlidingMenu.toggle();
                }
            }
        });
    }

    /**
     * Loads the meeting detail, its attachments and its tags over XMPP on a worker thread,
     * replacing and filling subjectInfoImpl. If the connection is not authenticated and connected,
     * nothing is requested and onPostExecute still runs with the old model.
     */
    class LoadRequestOtherInfoTask extends
            AsyncTask<Integer, Void, String> {
        private PacketCollector collector;
        /**
         * Triggers the dot broadcast in onPostExecute when it is above zero.
         */
        private int isNewRead;

        @Override
        protected void onCancelled() {
            // Cancels whichever collector is current, detail or tag, so a pending wait returns.
            if (null != collector)
                collector.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null model only shows a toast. Otherwise the menu is rebuilt and installed, the
            // header updated, and the red packet icon shown when isopenredpacket is 1. Red packet
            // and wallet loads start, and both fragments get the loaded model.
            loading_progressbar.setVisibility(View.GONE);
            if (subjectInfoImpl == null) {
                Toast.makeText(JiaoLiuHuiDetailActivity.this, "获取数据错误",
                        Toast.LENGTH_SHORT).show();
            } else {
                BottomButtonView menu = rebuildSlidingMenu();
                mSlidingMenu.setMenu(menu);

                // The next button is shown first and hidden again below if the rebuilt menu has no
                // visible buttons.
                mHeader.setButtonNextVisible(true);
                setmHeaderTitle();

                if (menu.getVisiableBtnCount() <= 0) {
                    mSlidingMenu.setSlidingEnabled(false);
                    mHeader.setButtonNextVisible(false);
                }
                //显示红包
                if (subjectInfoImpl.isopenredpacket == 1) {
                    redpacket_rl.setVisibility(View.VISIBLE);
                } else {
                    redpacket_rl.setVisibility(View.GONE);
                }
                loadRedpacketInfos();
                loadMyWallet();
                baseFragment.refreshBaseInfoUi(subjectInfoImpl);
                replyFragment.refreshSubjectInfo(subjectInfoImpl);
                if (isNewRead > 0) {
                    Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
                    intent.putExtra("showTabDotView", true);
                    context.sendBroadcast(intent);
                }

                super.onPostExecute(result);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {

            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmpp_params = new XmppManager.XmppParams();
            // Prepares the shared XMPP connection before the authenticated and connected check
            // below.
            xm.xmppPreExecute(xmpp_params);
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                IQ response = null;
                ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
                // The collector is registered before the packet is sent, so a fast reply matching
                // the packet id cannot be missed.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        packet.getPacketID()));
                ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();
                requests.setId(meetingid);
                // Marks the request as a detail query for this one meeting id.
                requests.setIsdetail(1);
                packet.addItem(requests);
                try {
                    conn.sendPacket(packet);
                    // Waits at most the library's reply timeout; on a timeout or exception
                    // response stays null and the model is left unchanged.
                    response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    if (null != collector) {
                        collector.cancel();
                    }
                }

                if (response != null
                        && response.getType() != IQ.IqType.ERROR) {
                    packet = (ExchangeMeetingPacket) response;
                    if (packet.getItemCount() > 0) {
                        ExchangeMeetingsInfo requests1 = packet
                                .getItems().get(0);
                        for (ExchangeMeetingInfo entry : requests1.getRequests()) {
                            // Only the first entry with a positive id becomes the model; later
                            // entries are ignored.
                            if (entry.getId() > 0) {
                                subjectInfoImpl = ExchangeMeetingPacketListener
                                        .convertTo(entry);
                                break;
                            }
                        }
                    }
                }
                // Joins both attachment id lists with a comma, e.g. "12,13" and "20" give
                // "12,13,20", so one remote request covers both.
                StringBuffer sb = new StringBuffer();
                if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
                    sb.append(subjectInfoImpl.getAttachmentIds());
                }
                if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(subjectInfoImpl.getSummarizeattids());
                }
                if (sb.length() > 0) {
                    LoadAttachments.loadRemoteAtts(collector,
                            conn, sb.toString(), (int) subjectInfoImpl.getId());
                    // After the remote load, each list is read back separately so body attachments
                    // and summary attachments stay apart.
                    if (!Util.isNullOrEmpty(subjectInfoImpl
                            .getAttachmentIds())) {
                        List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getAttachmentIds());
                        subjectInfoImpl.attachmentAtts = taskAtts;
                    }
                    if (!Util.isNullOrEmpty(subjectInfoImpl
                            .getSummarizeattids())) {
                        List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getSummarizeattids());
                        subjectInfoImpl.summarizeAtts = taskAtts;
                    }
                }

                //标签
                ExchangemeetingTagPacket tagPacket = new ExchangemeetingTagPacket();
                tagPacket.setType(IQ.IqType.GET);
                // A new collector for the tag request replaces the detail one; the finally block
                // below cancels it.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        tagPacket.getPacketID()));
                ExchangemeetingTagsInfo tags = new ExchangemeetingTagsInfo();
                tags.setSubjectid(subjectInfoImpl.getId());
                tagPacket.addItem(tags);
                try {
                    conn.sendPacket(tagPacket);
                    response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());

                    if (response != null
                            && response.getType() != IQ.IqType.ERROR) {
                        tagPacket = (ExchangemeetingTagPacket) response;
                        if (tagPacket.getItemCount() > 0) {
                            ExchangemeetingTagsInfo requestTags = tagPacket
                                    .getItems().get(0);
                            List<SubjectTagInfoImpl> ttags = new ArrayList<>();
                            // Each returned tag is copied into a SubjectTagInfoImpl, and the list
                            // replaces the model's tags only when the reply has at least one item.
                            for (ExchangemeetingTagInfo entry : requestTags.getSubjecttags()) {
                                SubjectTagInfoImpl tagInfo = new SubjectTagInfoImpl();
                                tagInfo.setId(entry.getId());
                                tagInfo.setTagId(entry.getTagId());
                                tagInfo.setName(entry.getName());
                                tagInfo.setUserId(entry.getUserId());
                                tagInfo.setObjectid(entry.getId());
                                ttags.add(tagInfo);
                            }
                            subjectInfoImpl.setTags(ttags);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    if (null != collector) {
                        collector.cancel();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Builds a new click handler, button factory and BottomButtonView from the current model,
     * moduleid and mUserId on every call. Any button click toggles the sliding menu. The caller
     * decides whether to install the result or only read its visible-button count.
     */
    private BottomButtonView rebuildSlidingMenu() {
        JiaoLiuHuiButtonClick buttonClick = new JiaoLiuHuiButtonClick(this,
                subjectInfoImpl, moduleid);
        buttonClick
                .setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
                    @Override
                    public void onButtonClick(View v) {
                        if (null != mSlidingMenu) {
                            mSlidingMenu.toggle();
                        }
                    }

                });
        buttonClick
                .setListener(new JiaoLiuHuiButtonClick.ConfirmListener() {
                    @Override
                    public void confirmListener(int isconfirm, int code, String msg) {
                        // Negative codes do nothing. Otherwise the model's isconfirm is updated
                        // and the state-refresh broadcast is sent. showReplyView is 1 after a
                        // confirmation and 0 after a decline, and it is absent, so read as 0, for
                        // any other isconfirm value.
                        if (code >= 0) {
                            Intent intent = new Intent();
                            subjectInfoImpl.isconfirm = isconfirm;
                            if (isconfirm == 1) {
                                Toast.makeText(context, "已确认参会", Toast.LENGTH_SHORT).show();
                                intent.putExtra("showReplyView", 1);
                            } else if (isconfirm == 0) {
                                Toast.makeText(context, "确认不参会", Toast.LENGTH_SHORT).show();
                                intent.putExtra("showReplyView", 0);
                            }
                            intent.setAction(ACTION_REFRESH_REQUEST_STATE);
                            sendBroadcast(intent);
                        }

                    }
                });
        ButtonFactory buttonFactory = new JiaoLiuHuiButtonFactory(this,
                subjectInfoImpl, moduleid, mUserId);

        BottomButtonView buttonView = new BottomButtonView(this, buttonFactory,
                buttonClick);
        buttonView.initLayout();

        return buttonView;
    }

    /**
     * Disables the sliding menu and hides the header's next button together, the same pair the
     * receiver sets when no menu button is visible.
     */
    public void HideMenu() {
        mHeader.setButtonNextVisible(false);
        mSlidingMenu.setSlidingEnabled(false);
    }
}
