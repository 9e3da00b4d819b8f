/*
 * Runs the app's main tabbed screen: a ChildrenViewPager of fragments kept in step with a
 * UIMainTabBarView, whose pages and tab layout initViewPager picks from the MainType flags each
 * time it runs. At creation, and on a company-change intent, loadMainDatas reads the stored root
 * ids from SharedPreferencesUtils. It then opens SeaMainActivity, loads data at once, or logs in
 * through the Login AsyncTask and SetSelectCompanyTask before loadDatas. loadDatas starts the
 * notification service and background loading, a ten-minute red-packet timer, and NetManager
 * requests for the indicator banner, maintenance tip and video-recording setting. Receivers
 * registered in onCreate let other components trigger refreshes, tab changes and red-packet
 * dialogs, and an MQTT listener opens video chat when an invitation topic arrives.
 */
package com.cms.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.club_versign.ClubMainFragment;
import com.cms.activity.community_versign.CommunityMainFragment;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.fragment.CorpOrganizationFragment;
import com.cms.activity.corporate_club_versign.fragment.CorpPersonalFragmentNew20190815;
import com.cms.activity.corporate_club_versign.fragment.CorpPersonalShouYeFragment20190815;
import com.cms.activity.fragment.ChatLastHistoryFragment;
import com.cms.activity.fragment.PersonalCommunityFragment;
import com.cms.activity.fragment.PersonalFragmentNew;
import com.cms.activity.fragment.PersonalShouYeFragment;
import com.cms.activity.jinpu.QiYeXinxiKuPersonalFragment;
import com.cms.activity.jinpu.XueYuanPersonalFragment;
import com.cms.activity.redpacket.PersonalQingHongBaoDialog2;
import com.cms.activity.redpacket2.WeilingQiangHongBaoDialog;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoginProcess;
import com.cms.activity.tasks.LogoutTask;
import com.cms.activity.tasks.MqttManager;
import com.cms.activity.tasks.WhenMainDataLoaded;
import com.cms.activity.utils.ChangeSysParams;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.activity.utils.indicatortask.IndicatorTask;
import com.cms.activity.utils.jumptask.MainJump;
import com.cms.activity.utils.overworktask.OverWorkTask;
import com.cms.activity.zixun.fragment.ZiXunPersonalFragmentFirst;
import com.cms.activity.zixun.fragment.ZiXunPersonalFragmentNew20190815;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.NetConnectionListener;
import com.cms.base.NetJump;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.MainProgressDialog;
import com.cms.base.widget.UIMainTabBarView;
import com.cms.base.widget.dialogfragment.DialogTempTipInfo;
import com.cms.base.widget.dialogfragment.DialogTicketExchangePic2;
import com.cms.bean.RedPacketBean;
import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ProviderFactory;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.service.DownloadApkService;
import com.cms.service.NotificationService;
import com.cms.service.PollingUtils;
import com.cms.videochat.VideoChatActivity;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.IndicatorInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements the chat-history search listener, so the tab bar hides while a search is open. Also
 * implements WhenMainDataLoaded's listener, which receives the invite-permission and ticket-score
 * results of the background loading that loadDatas starts.
 */
public class MainActivity extends BaseFragmentActivity implements ChatLastHistoryFragment.OnChatHistorySearchListener, WhenMainDataLoaded.OnMainBackgroundTaskFinishListener {
    public static final String BROADCAST_FILTER_GETDOWORK = "broadcastfilter_getdowork";
    private final String tag = MainActivity.class.getName();
    /**
     * The MOS_ACTION_* strings are broadcast actions. onCreate registers receivers here for
     * refresh_shouye, refresh_shouye_from_notification, refresh_indicate, goto.personal and both
     * red-packet reload actions.
     */
    public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";
    public static final String MOS_ACTION_refresh_shouye_from_notification = "mos.action.MOS_ACTION_refresh_shouye_from_notification";

    public static final String MOS_ACTION_refresh_indicate = "mos.action.MOS_ACTION_refresh_indicate";//主界面提示

    public static final String MOS_ACTION_GOTO_PERSONAL = "mos.action.goto.personal";
    public static final String MOS_ACTION_CloseHeadGuide = "mos.action.close.headguide";

    public static final String MOS_ACTION_reloadhongbaodialog = "mos.action.reloadhongbaodialog";
    public static final String MOS_ACTION_reloadweilinghongbaodialog = "mos.action.reloadweiinghongbaodialog";

    /**
     * NUM_* values and keys describe count broadcasts sent under ACTION_MOS_NOTICE_NUM.
     * initViewPager and the ACTION_CLEAR_TABNUM branch hand that action to the tab bar.
     */
    public static final int NUM_TYPE_PERSONAL = 1;
    public static final int NUM_TYPE_CHAT = 2;
    public static final int NUM_TYPE_MODULE = 3;
    public static final int NUM_TYPE_TOTALSYSMSG = 4;
    public static final int NUM_TYPE_PERSONAL2 = 5;
    public static final int NUM_TYPE_SHOUYE = 6;
    public static final String ACTION_MOS_NOTICE_NUM = "com.mos.action.NOTICE.NUM";
    public static final String NUM_TYPE = "num_type";
    public static final String NUM_DATAID = "num_dataid";
    public static final String NUM_NUM = "num_num";
    public static final String NUM_MODULEID = "num_moduleId";
    public static final String NUM_SHOW = "num_show";

    /**
     * Read once in onCreate from the "intentFrom" extra. getEnterRootId uses it to skip the
     * default root id when the user arrives from the invite-result or enterprise-creation screens.
     */
    private String intentFrom;
    private boolean isFromNotify;
    private boolean isfirstLoaded = true;
    /**
     * Progress dialog shared by the loading paths. loadMainDatas and jumpToActivityFromWeex each
     * create a new one, Login.onPreExecute relabels it, and loadDatas, the failure branches and
     * onPause (when finishing) dismiss it.
     */
    private MainProgressDialog loginLoading;
    private LogoutTask logoutTask;
    private OverWorkTask overWorkTask;
    /**
     * Assigned only when the activity was opened through a weex-scheme URI. While it is set,
     * getEnterRootId first tries the stored jump_rootid, and loadDatas may switch to the tab it
     * names.
     */
    NetJump netJump;
    MqttManager mqttManager;
    /**
     * Kept as a field so onDestroy can remove the same listener instance that mqttArrived added.
     */
    MqttManager.OnMessageArrivedListener messageArrivedListener;

    //获取我的可抢红包
    private PersonalQingHongBaoDialog2 hongBaodialog;
    /**
     * Replaced by a new NetManager on every loadRedpacketInfos or uploadingCheck call.
     */
    NetManager netManager;
    RelativeLayout hongbao_rl;

    //未令抢红包
    WeilingQiangHongBaoDialog weinglingHongBaoDialog;
    RelativeLayout hongbao2_rl;

    //未令主界面提示
    RelativeLayout indicate_rl;
    ImageView delete_iv;
    TextView indicate_content_tv;
    /**
     * True only when the last indicator result still had outstanding counts. The tab listener
     * reads it to show the banner on tab 0 and hide it on other tabs.
     */
    private boolean isShowIndicate;

    /**
     * Pages handed to CustomFragmentPagerAdapter and rebuilt by initViewPager, so a tab index is
     * the position of its fragment in this list.
     */
    private List<Fragment> fragmentList;
    private UIMainTabBarView mTabBar;
    private ChildrenViewPager mViewPager;
    private PersonalShouYeFragment personalShouYeFragment;
    private PersonalFragmentNew personalFragmentNew;
    private ClubMainFragment clubMainFragment;
    private CommunityMainFragment communityMainFragment;
    private PersonalCommunityFragment personalCommunityFragment;
    private CorpOrganizationFragment corpOrganizationFragment;
    private ChatLastHistoryFragment histroyFragment;
    private ZiXunPersonalFragmentFirst fragmentFirst;
    private ZiXunPersonalFragmentNew20190815 ziXunPersonalNewFragment;
    /**
     * Applied to both the tab bar and the pager in onResume and initViewPager, because the two
     * views are kept in step by hand. A company change resets it to 0.
     */
    private int selectedIndex = 0;//默认焦点受当前主界面默认的焦点索引控制
    private InviteUsersInfo inviteUsersInfo;

    //corp 新增主界面  CreateEnterpriseSuccessFragment 创建成功界面判断用
    private SharedPreferencesUtils sharedPrefsUtils;
    CorpPersonalShouYeFragment20190815 corpPersonalShouYeFragment;
    CorpPersonalFragmentNew20190815 corpPersonalFragmentNew;
    //金谱新增加的学员个人主界面和企业信息库个人主界面
    XueYuanPersonalFragment xueYuanPersonalFragment;
    QiYeXinxiKuPersonalFragment qiYeXinxiKuPersonalFragment;

    TextView host_unit_text;
    private LoginProcess loginProcess;
    private NetConnectionListener netConnectionListener;
    private WhenMainDataLoaded whenMainDataLoaded;
    /**
     * Snapshot of MainType's value, taken in onCreate before any later company switch can change
     * the type.
     */
    int oldMainType;

    public interface OnLayoutFinishListener {
        void onLayoutFinish(boolean isLayoutFinish);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selects the same index on the tab bar and the pager, so returning from a launched
        // activity shows the tab that was last switched to.
        this.mTabBar.setSelectedItem(selectedIndex);
        this.mViewPager.setCurrentItem(selectedIndex);
        BaseApplication.getInstance().isCurrentEnterMainActivity = 2;//主界面onResume()
        // Refreshes the launcher badge count from the server on every resume.
        getBadgeBykeys(); //显示桌面角标

        if (!isfirstLoaded) {
            isfirstLoaded = false;
            Intent i = new Intent(MOS_ACTION_refresh_shouye);
            sendBroadcast(i);
        }
        //如果此处已执行过退出操作或存在退出操作触发点，则需要判断此处是否为个人版
        isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
    }

    /*
     * 当MainActivity再次被请求创建时将会调用此方法
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needed because jumpDetailActivity, jumpToActivityFromWeex and the getIntent() reads
        // below all use getIntent(); without this call they would keep seeing the intent that
        // first created the activity.
        setIntent(intent);
        boolean changedCompany = intent.getBooleanExtra("changedCompany", false);
        // A company change optionally rebuilds the pages, reloads data (logging in again if asked)
        // and returns to the first page. Any other new intent is treated as a notification or weex
        // deep link.
        if (changedCompany) {
            boolean isRelayoutViewPager = getIntent().getBooleanExtra("isRelayoutViewPager", false);
            if (isRelayoutViewPager) {
                initViewPager();       //重置界面
            }
            boolean needRelogin = getIntent().getBooleanExtra("needRelogin", false);
            loadMainDatas(needRelogin);
            //重置焦点
            mViewPager.setCurrentItem(0, true);
            // Resetting the stored index makes the next onResume also select tab 0 on the tab bar,
            // which this branch does not touch directly.
            selectedIndex = 0;
        } else {
            jumpDetailActivity();
            jumpToActivityFromWeex();
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("MainActivity onDestroy");
        if (netConnectionListener != null) {
            netConnectionListener.unRegister();
        }
        // Removes the listener that mqttArrived added, so later MQTT messages no longer call back
        // into this finished activity.
        if (messageArrivedListener != null) {
            mqttManager.removeMessageArrivedListener(messageArrivedListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // MainType.getObj() may return null; oldMainType then stays 0.
        MainType mainType = MainType.getObj();
        if (mainType != null) {
            oldMainType = mainType.get();
        }
        DBHelper mDBHelper = DBHelper.getInstance();
        // Content providers are created before any loading touches the database; creation is
        // skipped when no DBHelper instance exists.
        if (mDBHelper != null) {
            ProviderFactory.createAllProviders(mDBHelper);
        }
        //业务功能参数变更
        ChangeSysParams.change(this);
        //初始化ImageLoader
        UniversalImageLoader.init(this);
        loginProcess = new LoginProcess(this);
        //重新启动下载APK的轮询服务
        PollingUtils.stopPollingService(BaseApplication.getContext(), DownloadApkService.class, "com.mos.service.DOWNLOADAPK_SERVICE");
        PollingUtils.startPollingService(BaseApplication.getContext(), 10 * 60 * 60, DownloadApkService.class, "com.mos.service.DOWNLOADAPK_SERVICE");
        this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        //初始化主界面数据
        this.whenMainDataLoaded = WhenMainDataLoaded.getInstance(this);
        // initView must run first: initViewPager uses mTabBar and mViewPager, which initView looks
        // up.
        initView();
        initViewPager();
        // Read before loadMainDatas, since getEnterRootId may consult it during the login path.
        intentFrom = getIntent().getStringExtra("intentFrom");
        boolean needRelogin = getIntent().getBooleanExtra("needRelogin", false);
        loadMainDatas(needRelogin);
        //重置焦点
        IntentFilter filter1 = new IntentFilter(MOS_ACTION_GOTO_PERSONAL);
        // The receivers registered below let other components refresh the home page, change tabs,
        // reload the indicator and open red-packet dialogs.
        this.registerReceiver(gotoPersonalReceiver, filter1);

        //动态注册主界面 首页自动刷新广播
        IntentFilter filter2 = new IntentFilter();

        //主界面通过通知进来过时
        filter2.addAction(MOS_ACTION_refresh_shouye_from_notification);
        filter2.addAction(MOS_ACTION_refresh_shouye);
        filter2.addAction("ACTION_CLEAR_TABNUM");
        this.registerReceiver(refreshShouYeReceiver, filter2);

        IntentFilter filter3 = new IntentFilter(MOS_ACTION_reloadhongbaodialog);
        this.registerReceiver(reloadHongBaoDialogReceiver, filter3);

        IntentFilter filter4 = new IntentFilter(MOS_ACTION_reloadweilinghongbaodialog);
        this.registerReceiver(reloadWeilingHongBaoDialogReceiver, filter4);

        IntentFilter filter5 = new IntentFilter(MOS_ACTION_refresh_indicate);
        this.registerReceiver(refreshIndicateReceiver, filter5);
        //注册网络监测类
        this.netConnectionListener = new NetConnectionListener(this, false);
        this.netConnectionListener.register();
        //初始化
        mqttArrived();
        // Handles a weex-scheme launch intent after normal loading has started.
        jumpToActivityFromWeex();
    }

    /**
     * Sends GET /api/SystemMessage/GetBadgeByKeys with keys=badge and expects a JSON array whose
     * first object has key "badge" and an integer "badge". For example, the body
     * [{"key":"badge","badge":3}] sets the launcher badge to 3. An empty array, a non-array body
     * or a missing count throws inside the try, is printed, and leaves the badge unchanged.
     */
    private void getBadgeBykeys() {
        NetManager netManager = new NetManager(getApplicationContext());
        String url = "/api/SystemMessage/GetBadgeByKeys";
        HashMap<String, String> params = new HashMap<>();
        params.put("keys", "badge");
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONArray ja = JSON.parseArray(response.body());
                    JSONObject res = ja.getJSONObject(0);
                    //返回的结果key在使用前应判断该值是否存在
                    String key = res.getString("key");
                    if (!TextUtils.isEmpty(key) && key.equals("badge")) {
                        int badge = res.getInteger("badge");
                        ShortcutBadger.applyCount(getApplicationContext(), badge);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the startup path from three stored ids: rootid (default -1),
     * SEA_DEFAULT_SETTING_ROOT_ID and toplistrootid (default 0). If none is positive, the user
     * goes to SeaMainActivity. Without relogin, data loads at once. With relogin and an
     * unauthenticated XMPP session, Login runs. Otherwise the company from getEnterRootId is
     * selected when it is positive. Example: rootid -1, default 0 and toplist 57 takes the loading
     * path.
     */
    private void loadMainDatas(boolean needRelogin) {
        // A new dialog is built on each call and replaces the previous reference; later steps rely
        // on this field to dismiss it.
        loginLoading = new MainProgressDialog(this);
        loginLoading.setMsg("收取中...");
        loginLoading.show();

        int defaultRootId = this.sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
        int rootid = this.sharedPrefsUtils.getParam("rootid", -1);
        int selectRootid = this.sharedPrefsUtils.getParam("toplistrootid", 0);
        if (rootid <= 0 && defaultRootId <= 0 && selectRootid <= 0) {
            gotoSeaMainActivity();
        } else {
            if (!needRelogin) {
                loadDatas();
            } else {
                XmppManager xmppManager = XmppManager.getInstance();
                if (xmppManager != null && !xmppManager.isAuthenticated()) {
                    new Login().executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
                } else {
                    int enterRootid = getEnterRootId();
                    if (enterRootid > 0) {
                        setSelectCompany(enterRootid);
                    }
                }
            }
        }
    }

    /**
     * Acts only on intents with the "weex" scheme and a data URI. The query string goes to
     * NetJump.register, whose finish callback returns a root id: 0 starts Login, and any other
     * value selects that company.
     */
    private void jumpToActivityFromWeex() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        if (scheme != null && scheme.equals("weex")) {
            Uri uri = intent.getData();
            if (uri != null) {
                String queryString = uri.getQuery();
                System.out.println("queryString:" + queryString);
                // Replaces loginLoading, so the dialog dismissed after selecting the company is
                // this one.
                loginLoading = new MainProgressDialog(this);
                loginLoading.setMsg("正在执行操作...");
                loginLoading.show();
                netJump = new NetJump(this);
                netJump.setFinishListener(new NetJump.OnSetSelectCompanyFinishListener() {
                    @Override
                    public void onFinish(int rootId) {
                        if (rootId == 0) {//rootId为0的时候，说明用户需要登录
                            new Login().executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
                        } else {
                            setSelectCompany(rootId);
                        }
                    }
                });
                netJump.register(queryString);
            }
        }
    }

    /**
     * Reads the notification extras on every call and records isFromNotify. MainJump runs with the
     * stored module id and count only when the intent came from a notification and carries a
     * NotificationInfoImpl.
     */
    private void jumpDetailActivity() {
        Intent i = getIntent();
        isFromNotify = i.getBooleanExtra("isFromNotify", false);
        int count = i.getIntExtra("NOTIFICATION_COUNT", 0);
        int moduleid = i.getIntExtra("NOTIFICATION_MODULEID", 0);
        if (isFromNotify) {
            NotificationInfoImpl lastNotificationInfoImpl = (NotificationInfoImpl) i.getSerializableExtra("NOTIFICATION_LAST_IMPLINFO");
            if (lastNotificationInfoImpl != null) {
                MainJump jump = new MainJump(this, lastNotificationInfoImpl, count);
                jump.exec(moduleid);
            }
        }
    }

    /**
     * Looks up the tab bar, pager, host-unit label and indicator banner. Each red-packet dialog is
     * built around its container layout.
     */
    private void initView() {
        this.mTabBar = (UIMainTabBarView) findViewById(R.id.tbv_navigation);
        this.mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // Every layout built by initViewPager has at most four pages, so a limit of four keeps all
        // of them alive while tabs switch.
        this.mViewPager.setOffscreenPageLimit(4);

        this.host_unit_text = (TextView) findViewById(R.id.host_unit_text);
        hongbao_rl = (RelativeLayout) findViewById(R.id.hongbao_rl);
        hongBaodialog = new PersonalQingHongBaoDialog2(this, hongbao_rl);
        hongbao2_rl = (RelativeLayout) findViewById(R.id.hongbao2_rl);
        weinglingHongBaoDialog = new WeilingQiangHongBaoDialog(this, hongbao2_rl);
        indicate_rl = (RelativeLayout) findViewById(R.id.indicate_rl);
        delete_iv = (ImageView) findViewById(R.id.delete_iv);
        indicate_content_tv = (TextView) findViewById(R.id.indicate_content_tv);
        // The close icon only hides the banner. isShowIndicate keeps its value, so the tab
        // listener can show the banner again on tab 0.
        delete_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                indicate_rl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the pages for the current MainType. Old fragments are removed in one transaction
     * committed with state loss allowed, so this also works when called from async callbacks after
     * the state has been saved. The first page comes from the first MainType flag that matches, in
     * the order tested below.
     */
    private void initViewPager() {
        // -->重新创建时，先销毁原有的Fragment<--
        try {
            FragmentManager fm = this.getSupportFragmentManager();
            if (this.fragmentList != null && this.fragmentList.size() > 0) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment frg : this.fragmentList) {
                    ft.remove(frg);
                }
                ft.commitAllowingStateLoss();
                this.fragmentList.clear();
                this.fragmentList = null;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fragmentList = new ArrayList<Fragment>();

        // Example: a corporate-club type produces [CorpPersonalShouYe, CorpOrganization,
        // CorpPersonalFragmentNew, ChatLastHistory] with tab type 4. A null MainType takes the
        // last branch: [PersonalShouYe, CorpOrganization, PersonalFragmentNew, ChatLastHistory]
        // with tab type 9.
        MainType mainType = MainType.getObj();

        if (mainType != null && mainType.isZhuan_jia()) {
            //专家
            int iuserid = XmppManager.getInstance().getUserId();
            corpPersonalShouYeFragment = CorpPersonalShouYeFragment20190815.newInstance(iuserid);
            this.fragmentList.add(this.corpPersonalShouYeFragment);

            this.mTabBar.setTabButtonType(9);
            this.mTabBar.setLayout(R.layout.widget_main_bottom_tab_zhuanjia);
        } else if (mainType != null && mainType.isCommunity()) {
            //单人版新增社区
            communityMainFragment = CommunityMainFragment.newInstance();
            fragmentList.add(communityMainFragment);
            this.mTabBar.setTabButtonType(2);
            this.mTabBar.setLayout(R.layout.community_widget_main_bottom);
        } else if (mainType != null && mainType.isClub()) {
            //俱乐部版新增主界面
            clubMainFragment = ClubMainFragment.newInstance();
            fragmentList.add(clubMainFragment);
            this.mTabBar.setTabButtonType(3);
            this.mTabBar.setLayout(R.layout.club_widget_main_bottom);
        } else if (mainType != null && mainType.isCorporateClub()) {
            //企业网站版
            int iuserid = XmppManager.getInstance().getUserId();
            corpPersonalShouYeFragment = CorpPersonalShouYeFragment20190815.newInstance(iuserid);
            this.fragmentList.add(this.corpPersonalShouYeFragment);

            this.mTabBar.setTabButtonType(4);
            this.mTabBar.setLayout(R.layout.corp_widget_main_bottom3);
        } else if (mainType != null && mainType.isCorporateClubYiSuo()) {
            //一锁版主界面
            int iuserid = XmppManager.getInstance().getUserId();
            corpPersonalShouYeFragment = CorpPersonalShouYeFragment20190815.newInstance(iuserid);
            this.fragmentList.add(this.corpPersonalShouYeFragment);

            this.mTabBar.setTabButtonType(4);
            this.mTabBar.setLayout(R.layout.corp_widget_main_bottom3);
        } else if (mainType != null && mainType.isJinpu_xueYuan()) {
            //精谱学员版
            xueYuanPersonalFragment = XueYuanPersonalFragment.newInstance();
            fragmentList.add(xueYuanPersonalFragment);
            this.mTabBar.setTabButtonType(6);
            this.mTabBar.setLayout(R.layout.jinpu_xueyuan_widget_main_bottom);
        } else if (mainType != null && mainType.isJinpu_qiyexinxiku()) {
            //精谱企业信息库
            qiYeXinxiKuPersonalFragment = QiYeXinxiKuPersonalFragment.newInstance();
            fragmentList.add(qiYeXinxiKuPersonalFragment);
            this.mTabBar.setTabButtonType(7);
            this.mTabBar.setLayout(R.layout.corp_widget_main_bottom2);
        } else if (mainType != null && mainType.isPersonalCommmunity()) {
            //社区专家版
            personalCommunityFragment = PersonalCommunityFragment.newInstance();
            // This branch sets no tab button type or layout, so the tab bar keeps whatever it had
            // before.
            fragmentList.add(personalCommunityFragment);
        } else {
            //个人  个人专用
            personalShouYeFragment = PersonalShouYeFragment.newInstance(0);
            fragmentList.add(personalShouYeFragment);

            this.mTabBar.setTabButtonType(9);
            this.mTabBar.setLayout(R.layout.widget_main_bottom_tab_new);
        }
        // The tab bar listens for ACTION_MOS_NOTICE_NUM count broadcasts.
        this.mTabBar.initNumBroadcastReceiver(ACTION_MOS_NOTICE_NUM);
        //企业客户显示
        corpOrganizationFragment = CorpOrganizationFragment.newInstance();
        this.fragmentList.add(this.corpOrganizationFragment);
        if (mainType != null && mainType.isZhuan_jia()) {
            ziXunPersonalNewFragment = ZiXunPersonalFragmentNew20190815.newInstance(0);
            fragmentList.add(ziXunPersonalNewFragment);
            histroyFragment = ChatLastHistoryFragment.newInstance();
            this.fragmentList.add(histroyFragment);
        } else if (mainType == null || !mainType.isCommunity()) {
            if (mainType != null && (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo())) {
                //新的个人主界面
                corpPersonalFragmentNew = CorpPersonalFragmentNew20190815.newInstance();
                this.fragmentList.add(corpPersonalFragmentNew);
                histroyFragment = ChatLastHistoryFragment.newInstance();
                this.fragmentList.add(histroyFragment);
            } else if (mainType != null && mainType.isJinpu_xueYuan()) {
                histroyFragment = ChatLastHistoryFragment.newInstance();
                this.fragmentList.add(histroyFragment);
            } else {
                personalFragmentNew = PersonalFragmentNew.newInstance();
                this.fragmentList.add(personalFragmentNew);
                histroyFragment = ChatLastHistoryFragment.newInstance();
                this.fragmentList.add(histroyFragment);
            }
        }
        this.mViewPager.setAdapter(new CustomFragmentPagerAdapter(this.getSupportFragmentManager(), this.fragmentList));
        // Motion events are turned off on the pager, so in the code shown here pages change
        // through the tab listeners, the receivers and loadDatas.
        this.mViewPager.setEnableMotionEvent(false);
        this.mTabBar.setOnTabItemSelectedChangedListener(new OnTabItemClickListener());
        this.mTabBar.setOnTabItemClickedListener(new UIMainTabBarView.OnTabItemClickedListener() {

            @Override
            public void onTabItemClicked(int index) {
                // Index 2 is PersonalFragmentNew only in the layouts that add it; the null check
                // covers the layouts that never created it.
                if (index == 1) {
                    if (corpOrganizationFragment != null) {
                        corpOrganizationFragment.resetSlidingMenu();
                    }
                } else if (index == 2) {
                    if (personalFragmentNew != null) {
                        //切换到个人时，实时更新到当前时间
                        personalFragmentNew.onResume();
                    }
                }
            }
        });
        // Re-applies the stored index to the new adapter and tab bar after a rebuild.
        this.mTabBar.setSelectedItem(selectedIndex);
        this.mViewPager.setCurrentItem(selectedIndex);

    }

    /**
     * Set in onPause only when the activity is finishing. loadTipDialog's callback checks it so no
     * dialog is shown on a closing screen.
     */
    private boolean isActivityFinish;

    @Override
    protected void onPause() {
        // When finishing, the dialog is dismissed and running tasks are cancelled. The red-packet
        // timer is cancelled on every pause and starts again only through a later loadDatas.
        if (this.isFinishing()) {
            isActivityFinish = true;
            try {
                if (loginLoading != null) {
                    loginLoading.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.logoutTask != null) {
                logoutTask.cancel(true);
            }
            if (overWorkTask != null) {
                overWorkTask.cancleTask();
            }
            if (weilingRedPacketInfoTask != null) {
                weilingRedPacketInfoTask.cancel();
            }
        }
        if (redPacketTimer != null) {
            redPacketTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search in the chat history, then a search in the organization
        // page if that page is visible. The empty branches consume the press; only when neither
        // closed a search does the activity handle back.
        if (this.histroyFragment != null && this.histroyFragment.dismissSearch()) {

        } else if (this.corpOrganizationFragment != null && this.corpOrganizationFragment.isVisible() && this.corpOrganizationFragment.dismissSearch()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSearchStart() {
        // Hiding the tab bar gives the search UI the full screen until onSearchEnd shows it again.
        this.mTabBar.setVisibility(View.GONE);
    }

    @Override
    public void onSearchEnd() {
        this.mTabBar.setVisibility(View.VISIBLE);
    }

    /**
     * ip访问限制提示框
     */
    private void showIpErrorDialog() {
        AlertDialog dialog = DialogUtils.showSingleButtonAlterDialog(this, "提示", "您没有访问权限", new DialogUtils.DefaultOnDialogListener<Void>() {

            @Override
            public void onDialogSubmit(Void obj) {
                // 退出程序
                logoutTask = new LogoutTask(MainActivity.this, 2, true);
                logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

            }

            @Override
            public void onDialogCancel() {
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置公司，完成后重置界面并加载数据
     */
    private void setSelectCompany(int rootId) {
        Log.i(tag, "setSelectCompany()....");
        setSelectCompanyTask = new SetSelectCompanyTask(this, rootId, null, false);
        setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {

            @Override
            public void onSuccess() {
                //切换公司时，先重置当前界面，然后加载数据
                initViewPager();
                loadDatas();
            }

            @Override
            public void onFail(String result) {
                if (loginLoading != null) {
                    loginLoading.dismiss();
                }

                gotoSeaMainActivity();
            }
        });
        this.setSelectCompanyTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
    }

    private SetSelectCompanyTask setSelectCompanyTask;

    /**
     * Reacts to topics containing "create". If mqttManager derives a non-empty catalog id from the
     * topic, VideoChatActivity opens as the invitee with that id and the conversation id. The
     * listener is added before start(), so messages arriving once the connection opens reach it.
     */
    private void mqttArrived() {
        mqttManager = MqttManager.getInstance(this);
        messageArrivedListener = new MqttManager.OnMessageArrivedListener() {
            @Override
            public void messageArrived(String topic, String msg) {
                //收到视频会话邀请时打开视频界面
                if (topic.contains("create")) {
                    String catalogId = mqttManager.getCatalogId(topic);
                    if (!TextUtils.isEmpty(catalogId)) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, VideoChatActivity.class);
                        intent.putExtra("isInviter", false);
                        intent.putExtra("catalogId", catalogId);
                        intent.putExtra("convId", getVideoChatConvId(topic));
                        startActivity(intent);
                    }
                }
            }
        };
        mqttManager.addMessageArrivedListener(messageArrivedListener);
        mqttManager.start();
    }

    //会话id为topic最后一个"/"之后的部分
    private String getVideoChatConvId(String topic) {
        String convId = null;
        if (!TextUtils.isEmpty(topic) && topic.contains("create")) {
            convId = topic.substring(topic.lastIndexOf("/") + 1);
        }
        return convId;
    }

    /**
     * doInBackground runs loginProcess.processLogin off the main thread and maps success to 1 and
     * failure to 0. onPostExecute, on the main thread, selects the company on 1 and shows the IP
     * dialog on 2. Any other value shows XmppManager's login error, or the string resource when
     * that error is null.
     */
    private class Login extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            // On success with no positive entry root id, the user is sent to SeaMainActivity
            // instead of loading data.
            if (result == 1) {
                int enterRootid = getEnterRootId();
                if (enterRootid > 0) {
                    // 登录成功后 设置公司
                    setSelectCompany(enterRootid);
                } else {
                    // 当默认版块和权限列表为空时
                    if (loginLoading != null) {
                        loginLoading.dismiss();
                    }
                    gotoSeaMainActivity();
                }
            } else if (result == 2) {
                if (loginLoading != null) {
                    loginLoading.dismiss();
                }
                showIpErrorDialog();
            } else {
                if (loginLoading != null) {
                    loginLoading.dismiss();
                }

                String loginError;
                if (XmppManager.getInstance().getLoginError() == null) {
                    loginError = getResources().getString(R.string.str_login_failure);
                } else {
                    loginError = XmppManager.getInstance().getLoginError();
                }
                // An error text exactly equal to this literal logs the user out; any other text is
                // only shown as a short toast.
                if (loginError.equals("密码错误")) {
                    logoutTask = new LogoutTask(MainActivity.this, 2, true);
                    logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                } else {
                    Toast.makeText(MainActivity.this, loginError, Toast.LENGTH_SHORT).show();

                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (loginLoading != null) {
                loginLoading.setMsg("正在登录系统...");
            }
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.i(tag, "doLogin()....");
            boolean isLoginSuccess = loginProcess.processLogin();
            if (!isLoginSuccess) {

                return 0;
            }
            return 1;
        }


    }

    /**
     * Priority order: a positive jump_rootid when netJump exists; otherwise the default id; when
     * that is 0, rootid; when still not positive, toplistrootid. Arriving from the invite-result
     * or creation screens drops the default id. Example: default 0, rootid -1 and toplist 12
     * return 12. When all three are non-positive, the default (at most 0) is returned, which
     * callers treat as no company.
     */
    private int getEnterRootId() {
        int enterRootid = 0;
        if (netJump != null) {
            enterRootid = this.sharedPrefsUtils.getParam("jump_rootid", 0);
            if (enterRootid > 0) {
                return enterRootid;
            }
        }
        //默认版块
        int defaultRootId = this.sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
        enterRootid = defaultRootId;
        //用户上一次选择的公司
        int rootid = this.sharedPrefsUtils.getParam("rootid", -1);
        int selectRootid = this.sharedPrefsUtils.getParam("toplistrootid", 0);
        if (rootid > 0 || defaultRootId > 0 || selectRootid > 0) {
            if (intentFrom != null && (intentFrom.equals("InviteResultDisplayActivity") || intentFrom.equals("CreateEnterpriseSuccessFragment"))) {
                enterRootid = 0; //加入公司或通过连接注册、登录后不处理
            }
            if (enterRootid == 0) {
                enterRootid = rootid; //获取用户上次选择的连接rootid
            }
            if (enterRootid <= 0) {
                enterRootid = selectRootid; //获取用户最近更新的rootid
            }
        }
        return enterRootid;
    }

    /**
     * Does nothing in the personal version. Otherwise it opens the sea database and starts
     * SeaMainActivity on tab card 3 with CLEAR_TOP and CLEAR_TASK, which clears this task and this
     * activity with it.
     */
    private void gotoSeaMainActivity() {
        if (!isPersonalVersion) {
            SeaDbManager.openSeaDb(this);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, SeaMainActivity.class);
            intent.putExtra("defaultseltabcard", 3);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }

    /**
     * Post-login sequence. Steps: dismiss the dialog, start the notification service, run any
     * notification jump, start background loading, broadcast login success, and mark login
     * finished. Then it updates the network state of the activity and its fragments, starts
     * red-packet polling outside WeiLing mode, and fetches the video setting. Next it applies a
     * netJump tab, triggers the new-user dialog, and refreshes user info, the indicator and the
     * maintenance tip.
     */
    private void loadDatas() {
        if (loginLoading != null) {
            loginLoading.dismiss();
        }
        //设置通知
        Intent serviceIntent = NotificationService.getIntent();
        // Setting the package makes the service intent explicit, which newer Android versions
        // require for startService.
        serviceIntent.setPackage("com.cms.activity");
        startService(serviceIntent);
        jumpDetailActivity();

        if (whenMainDataLoaded != null) {
            whenMainDataLoaded.startBackgroundThread();
        }
        this.sendBroadcast(new Intent("broadcast_login_success"));
        BaseApplication.getInstance().setLoginFinished(true);
        this.updateNetState();
        if (corpOrganizationFragment != null) {
            corpOrganizationFragment.upDateNetState();
        }
        if (histroyFragment != null) {
            histroyFragment.upDateNetState();
        }
        //非未令版定时获取可抢红包
        MainType mainType = MainType.getObj();
        if (mainType == null || !mainType.isWeiLing()) {
            startGetRedPacketThread();
        }
        loadRecordVideoSetting();
        // When goDetailed() returns -1, the tab index NetJump holds is selected on both the tab
        // bar and the pager.
        if (netJump != null && netJump.goDetailed() == -1) {
            selectedIndex = netJump.tabbarIndex;
            mTabBar.setSelectedItem(selectedIndex);
            mViewPager.setCurrentItem(selectedIndex, true);
        }
        int iUserId = XmppManager.getInstance().getUserId();
        GetCompanyInfo info = BaseApplication.getInstance().getGetCompanyInfo();
        // Only for an experience company (isexperience == 1) whose admin is the current user:
        // other components get the new-user dialog broadcast with result -1.
        if (info != null && info.isexperience == 1 && info.getAdmin() == iUserId) {
            Intent i = new Intent("mos.action.reloadweilingNewUserDialog");
            i.putExtra("result", -1);
            this.sendBroadcast(i);
        }
        Intent i = new Intent("com.mos.activity.fragment.personal.REFRESH_USERINFO");
        this.sendBroadcast(i);
        loadINdicate();
        loadTipDialog();
    }

    /**
     * Only in WeiLing mode. Each remaining count is the target minus the completed count, and only
     * positive ones are added to the message. Example: taskcount 5/taskok 3 gives 2, askforcount
     * 1/askforok 1 gives 0, and askhelpcount 4/askhelpok 1 gives 3. The banner then asks for 2
     * tasks and 3 help requests, with those numbers in red.
     */
    private void loadINdicate() {
        MainType mainType = MainType.getObj();
        if (mainType != null && mainType.isWeiLing()) {
            IndicatorTask indicatorTask = new IndicatorTask(new IndicatorTask.OnIndicatorCompleteListener() {
                @Override
                public void onIndicatorComplete(IndicatorInfo indicatorInfo) {
                    // The banner starts hidden for each result, so a null result or all counts at
                    // zero leaves it hidden and isShowIndicate false.
                    isShowIndicate = false;
                    indicate_rl.setVisibility(View.GONE);
                    if (indicatorInfo != null) {
                        SpannableString spanTextTop;
                        StringBuffer sb = new StringBuffer();
                        sb.append("按规定，").append("在").append(indicatorInfo.getEnddate()).append("之前，");
                        int n1 = indicatorInfo.taskcount - indicatorInfo.taskok;
                        if (n1 > 0) {
                            sb.append("您还需下达").append(n1).append("个任务，");
                        }
                        int n2 = indicatorInfo.askforcount - indicatorInfo.askforok;
                        if (n2 > 0) {
                            sb.append("您还需提出").append(n2).append("个请示，");
                        }
                        int n3 = indicatorInfo.askhelpcount - indicatorInfo.askhelpok;
                        if (n3 > 0) {
                            sb.append("发起").append(n3).append("个求助，");
                        }
                        sb.append("请及时完成。");
                        String temp = sb.toString();
                        spanTextTop = new SpannableString(temp);
                        if (n1 > 0) {
                            // Each red span runs from just after its marker character (達/出/起 as
                            // written in the text) to the next "个", which covers exactly the
                            // appended number.
                            spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), temp.indexOf("达") + 1, temp.indexOf("个"), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        if (n2 > 0) {
                            int markerIndex = temp.indexOf("出");
                            spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), markerIndex + 1, temp.indexOf("个", markerIndex), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        if (n3 > 0) {
                            int markerIndex = temp.indexOf("起");
                            spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), markerIndex + 1, temp.indexOf("个", markerIndex), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        if (n1 > 0 || n2 > 0 || n3 > 0) {
                            isShowIndicate = true;
                            indicate_rl.setVisibility(View.VISIBLE);
                            indicate_content_tv.setText(spanTextTop);
                        }
                    }
                }
            });
            indicatorTask.execute(0);
        }
    }

    /**
     * Before the first onResume this holds its default false, so a gotoSeaMainActivity call
     * reached from onCreate takes the navigation branch.
     */
    private boolean isPersonalVersion;//依赖于此变量的判断, 可能随着公司类型的变化 而改变

    @Override
    public void onInvitePowerComplete(InviteUsersInfo isSuccess) {
        // The parameter is the invite-permission result, despite its name; it is stored and passed
        // to the organization page to set its invite button.
        inviteUsersInfo = isSuccess;
        if (corpOrganizationFragment != null) {
            corpOrganizationFragment.setInviteVisible(isSuccess);
        }
    }

    //工单评分
    @Override
    public void onTicketExchageComplete(TicketEfficiencydetailsInfo result) {
        if (result != null) {
            if (!Util.isNullOrEmpty(result.warningimg) && !this.isFinishing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogFragment fragment = DialogTicketExchangePic2.getInstance(result.warningscore, result.warningimg, true);
                        if (fragment != null) {
                            getSupportFragmentManager().beginTransaction().add(fragment, "ticketExchange").commitAllowingStateLoss();
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Shows the host unit label with the given name; the label is skipped if it was not found in
     * the layout.
     */
    public void showHostUnitName(String unitName) {
        if (host_unit_text != null) {
            host_unit_text.setVisibility(View.VISIBLE);
            host_unit_text.setText(unitName);
        }
    }

    /**
     * A "public/maintenance" topic only re-checks the maintenance tip. ACTION_CLEAR_TABNUM
     * re-subscribes the tab counts and then goes on to refresh the pages. The notification action
     * returns early while MQTT is connected, so refreshes come from notifications only when MQTT
     * is down. Each non-null page fragment is then refreshed, and exceptions are printed.
     */
    private BroadcastReceiver refreshShouYeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            if (topic != null && topic.equals("public/maintenance")) {
                loadTipDialog();
            } else {
                String action = intent.getAction();
                if (action.equals("ACTION_CLEAR_TABNUM")) {
                    mTabBar.initNumBroadcastReceiver(ACTION_MOS_NOTICE_NUM);
                }
                if (action.equals(MOS_ACTION_refresh_shouye_from_notification)) {
                    // MQTT已连接时不通过通知刷新首页
                    LogUtil.d("MainActivity shouye refresh", "xmpp shouye notification refresh");
                    boolean isConnection = mqttManager.isMqttConnected();
                    LogUtil.d("MainActivity shouye refresh", "mqtt connection is:" + isConnection);
                    if (isConnection) {
                        return;
                    }
                }
                try {
                    if (personalShouYeFragment != null) {
                        personalShouYeFragment.pulldownRefresh();
                    }

                    if (personalFragmentNew != null) {
                        personalFragmentNew.refreshOverWorkList();
                    }
                    if (corpPersonalShouYeFragment != null) {
                        corpPersonalShouYeFragment.pulldownRefresh();
                    }
                    if (fragmentFirst != null) {
                        fragmentFirst.refreshZixunList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Rebuilds the indicator banner; outside WeiLing mode loadINdicate does nothing.
     */
    private BroadcastReceiver refreshIndicateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadINdicate();
        }
    };
    /**
     * Moves to the "position" extra (default 0) with animation on both views and stores it, so
     * onResume keeps that tab.
     */
    private BroadcastReceiver gotoPersonalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);
            mViewPager.setCurrentItem(position, true);
            mTabBar.setSelectedItem(position);
            selectedIndex = position;
        }
    };

    /**
     * Some indices open separate screens instead of switching pages: tab 2 in the qiyexinxiku type
     * opens EmptyActivity, and tab 3 in either jinpu type, or tab 2 in community, opens
     * SysMessageActivity. In those cases selectedIndex is left unchanged, so onResume selects the
     * previous tab again on return. Community builds only pages 0 and 1, so its tab 2 must launch
     * a screen.
     */
    class OnTabItemClickListener implements UIMainTabBarView.OnTabItemSelectedChangedListener {

        @Override
        public void onTabItemSelectedChanged(int index, boolean isChecked) {
            MainType mainType = MainType.getObj();
            if (mainType != null && mainType.isJinpu_qiyexinxiku() && index == 2) {
                //精谱会员动态
                Intent intent = new Intent(getApplicationContext(), EmptyActivity.class);
                intent.putExtra("title", "会员动态");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            } else if ((mainType != null && (mainType.isJinpu_qiyexinxiku() || mainType.isJinpu_xueYuan()) && index == 3)
                    || (mainType != null && mainType.isCommunity() && index == 2)) {
                //系统消息
                Intent intent = new Intent(getApplicationContext(), SysMessageActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            } else {
                mViewPager.setCurrentItem(index, false);
                selectedIndex = index;
            }
            if (mainType != null && mainType.isJinpu_xueYuan() && index == 0) {
                //学员主界面隐藏单位名称
                host_unit_text.setVisibility(View.GONE);
            } else {
                host_unit_text.setVisibility(View.GONE);
            }

            // In WeiLing mode, with outstanding work, the banner appears only on the first tab.
            if (mainType != null && mainType.isWeiLing() && isShowIndicate) {
                //未令版 主界面提示
                if (index == 0) {
                    indicate_rl.setVisibility(View.VISIBLE);
                } else {
                    indicate_rl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Created by startGetRedPacketThread and cancelled in onPause.
     */
    private Timer redPacketTimer;

    /**
     * Created on the main thread with the activity, so the timer's messages make the network
     * request and the dialog run on that thread. No new fetch is made while the red-packet dialog
     * is already showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (hongBaodialog != null && hongBaodialog.isShowing()) {
            } else {
                loadRedpacketInfos();
            }
        }
    };

    /**
     * Cancels any previous timer, then posts message 100 at once and every 10 * 60 * 1000 = 600000
     * ms (ten minutes). Removing pending 100 messages before each send keeps at most one queued.
     */
    private void startGetRedPacketThread() {
        //定时获取可抢红包
        if (redPacketTimer != null) {
            redPacketTimer.cancel();
            redPacketTimer = null;
        }
        Log.d("StartGetRedPacketThread", "startCheckLoginState timer is null then create it.");
        redPacketTimer = new Timer();
        redPacketTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.removeMessages(100);
                handler.sendEmptyMessage(100);
            }

        }, 0, 10 * 60 * 1000L);
    }

    private String url = "/api/wallet/GetMyCanGrabRedPacket";
    private String TAG = "getMyCanGrabRedPacket";

    /**
     * Sends GET /api/wallet/GetMyCanGrabRedPacket with no parameters and converts the result
     * object into RedPacketBean. The dialog is filled and shown only when the bean's number is
     * above 0.
     */
    private void loadRedpacketInfos() {
        HashMap<String, String> params = new HashMap<>();
        netManager = new NetManager(this);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                RedPacketBean redPacketBean = JSONObject.toJavaObject(res.getJSONObject(), RedPacketBean.class);
                if (redPacketBean != null && redPacketBean.getNumber() > 0) {
                    hongBaodialog.setRedPacket(redPacketBean);
                    hongBaodialog.show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * A successful download of /updateing.js is taken to mean a system upgrade is in progress, and
     * a long toast says so; errors show nothing.
     */
    private void uploadingCheck() {
        HashMap<String, String> params = new HashMap<>();
        netManager = new NetManager(this);
        String url = "/updateing.js";
        netManager.getFile("", url, params, new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                //更新中提示
                Toast.makeText(getApplicationContext(), "系统正在升级中", Toast.LENGTH_LONG).show();
                return;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Cancelled in onPause when the activity finishes.
     */
    WeilingRedPacketInfoTask weilingRedPacketInfoTask;
    /**
     * Reloads only while the red-packet dialog is already showing and the mode is not WeiLing, so
     * the broadcast refreshes open content but does not open the dialog.
     */
    private BroadcastReceiver reloadHongBaoDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hongBaodialog != null && hongBaodialog.isShowing()) {
                MainType mainType = MainType.getObj();
                if (mainType == null || !mainType.isWeiLing()) {
                    loadRedpacketInfos();
                }
            }
        }
    };

    private CProgressDialog dialog;

    /**
     * Each call shows a new progress dialog and replaces the task. onLoadFinish dismisses the
     * dialog, and a non-null result opens the WeiLing red-packet dialog.
     */
    private void loadWeilingRedpacketInfos() {
        dialog = new CProgressDialog(this);
        dialog.show();
        weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(this, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
            @Override
            public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                if (redPacketInfoBean != null) {
                    weinglingHongBaoDialog.setRedPacket(redPacketInfoBean);
                    weinglingHongBaoDialog.show();
                }
            }

            @Override
            public void onLoadFinish() {
                dialog.dismiss();
            }
        });
        weilingRedPacketInfoTask.loadRedpacketInfos();
    }

    private BroadcastReceiver reloadWeilingHongBaoDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadWeilingRedpacketInfos();
        }
    };

    /**
     * Kept so loadTipDialog does not open a second tip while one is showing.
     */
    DialogTempTipInfo dialogTempTipInfo;
    private String TAG1 = "GetRecordVideoSetting";
    /**
     * Requests /Announcement/GetMaintenanceInfo; the result is ignored if the activity is
     * finishing or a tip is open. On code 1 the "phone" field is passed as the dialog's first
     * argument with "url". Exceptions from show, such as showing after the state has been saved,
     * are caught and printed.
     */
    private void loadTipDialog() {
        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(this);
        netManager.get(TAG1, "/Announcement/GetMaintenanceInfo", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isActivityFinish) {
                    return;
                }

                if (dialogTempTipInfo != null && dialogTempTipInfo.isShowing()) {
                    return;
                }

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                if (res.getCode() == 1) {//有返回infor
                    JSONObject jo = res.getJSONObject();
                    String picurl = jo.getString("phone");
                    String url = jo.getString("url");
                    try {
                        dialogTempTipInfo = DialogTempTipInfo.getInstance(picurl, url);
                        dialogTempTipInfo.show(getSupportFragmentManager(), "dialogTempTipInfo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    private String tturl = "/api/loginapi/GetRecordVideoSetting";
    /**
     * Reads "maxsecond" from the result object with getIntValue, which gives 0 when the key is
     * absent, and stores it as RECORD_VIDEO_TIME_LENGTH. Nothing is saved when the object is null.
     */
    private void loadRecordVideoSetting() {
        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(this);
        netManager.get(TAG1, tturl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                JSONObject jo = res.getJSONObject();
                if (jo != null) {
                    int maxsecond = jo.getIntValue("maxsecond");
                    sharedPrefsUtils.saveParam("RECORD_VIDEO_TIME_LENGTH", maxsecond);
                }
            }
        });
    }

}
