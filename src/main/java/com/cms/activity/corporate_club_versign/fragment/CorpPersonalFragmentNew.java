/*
 * Builds a personal home page that shows the signed-in user's name, duty and signature, five main
 * menu entries with badges, a grid of further entries, and up to three card-pool previews.
 * onCreate reads the user id and settings. onCreateView binds the views, then initView builds the
 * menus and registers the refresh receiver, and initEvent wires the clicks. The first time the
 * page becomes visible, a background task reads the user, departments and roles from the local
 * database, and an HTTP request fills the previews. Several broadcast receivers registered on
 * mContext update the badges and the signature and reload user info. The isLoading flag is shared
 * by both loads and is cleared when each one completes.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.SettingActivity;
import com.cms.activity.SettingActivity2;
import com.cms.activity.SignChangeActivity;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.corporate_club_versign.CorpPersonalInfoViewActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.fragment.menus.BaseCorpMenus;
import com.cms.activity.corporate_club_versign.fragment.menus.MenuEvent;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusFactory;
import com.cms.activity.mingpian.MingPianChiActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.mingpian.MyCardDetailActivity;
import com.cms.activity.mingpian.adapter.MingPianChiAdapter;
import com.cms.activity.mingpian.adapter.MingPianChiAdapter.MinpianChiItem;
import com.cms.activity.mingpian.tasks.LoadCardDetailsTask;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.ShouYeFuncLineSplitAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.DepartHeadUsers;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CorpPersonalFragmentNew extends Fragment {
    public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
    public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION"; // 试用版广播
    public static final String ACTION_REFRESH_NOTICES_REDDOT = "com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT";// 公告红点刷新
    public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH"; // 数据推送刷新广播
    public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
    /**
     * Both this action and ACTION_REFRESH_USERINFO are in mRefreshReceiver's filter, and either
     * one starts a fresh LoadUserPhotoTask.
     */
    public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
    public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
    TextView username_tv;
    TextView duty_tv;
    TextView sign_tv;
    ImageView hongbao_iv,xingbie_iv;
    FrameLayout guakou_fl;
    CircularImage2 iv_personal_avator;
    /**
     * Built in onCreate with memory cache, disk cache and EXIF orientation enabled; every card
     * preview image in loadMingPianChis is displayed with these options.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader;
    TextView noreuslt_tv;
    LinearLayout photo1_fl;
    ImageView photo1_iv;
    ImageView playicon1_iv;
    TextView name1_tv;
    LinearLayout photo2_fl;
    ImageView photo2_iv;
    ImageView playicon2_iv;
    TextView name2_tv;
    LinearLayout photo3_fl;
    ImageView photo3_iv;
    ImageView playicon3_iv;
    TextView name3_tv;
    /**
     * Holds the user's own card from the last LoadCardDetailsTask result; both loadMyCardDetail
     * overloads overwrite it before starting an activity with it.
     */
    CardReceivedInfo cardReceivedInfo;
    /**
     * Set by loadRedpacketInfos before the card-detail load; when it is null,
     * loadMyCardDetail(taskItem) leaves the four red-packet extras out of the intent.
     */
    MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean;
    /**
     * Shared dialog: loadMyCardDetail() and loadRedpacketInfos each show a new one, and the
     * card-detail callbacks dismiss whichever one was stored last.
     */
    CProgressDialog progressDialog;
    private NoScrollListView daibanshixiang_lv;
    private SharedPreferencesUtils sharedPrefsUtils;
    private ProgressBar progress_bar_pb;
    private BaseConnectionListener baseConnectionListener;
    /**
     * Set to "down" or "up" by the pull listener in initEvent; it starts as "down".
     */
    private String pullType = "down";
    /**
     * Written by LoadUserPhotoTask.doInBackground on a worker thread and read on the main thread
     * afterwards; it stays null until the first task has run, so the signature click returns early
     * until then.
     */
    private UserInfoImpl mUserInfoImpl;
    /**
     * Snapshot of XmppManager's user id taken once in onCreate; every later database lookup in
     * LoadUserPhotoTask uses this value.
     */
    private int mUserId;
    /**
     * loadUserInfo cancels the task stored here before replacing it; the refresh receiver replaces
     * the reference without cancelling the previous task.
     */
    private LoadUserPhotoTask loadUserPhotoTask;
    private GridView gv_personal_myfunc;
    private ShouYeFuncLineSplitAdapter funcAdapter;
    /**
     * Set in onAttach and used to register and unregister every receiver except the signature one,
     * so registration and unregistration happen on the same Context.
     */
    private Context mContext;

    /**
     * One-shot receiver for the signature editor. It is registered on each signature tap and
     * unregistered after its first broadcast or in onDestroy. An empty or null sign shows "-".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new text comes from the "sign" extra of the editor's broadcast and replaces the
            // cached description in memory only.
            mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
            sign_tv.setText((!Util.isNullOrEmpty(mUserInfoImpl.getDescription()) ? mUserInfoImpl.getDescription() : "-"));
            getActivity().unregisterReceiver(receiver);
        }
    };

    /**
     * Badge views attached to the five main menu text views in initView; noticeNumReceiver picks
     * one of them by module id.
     */
    private BadgeView worktask_num;
    private BadgeView request_num;
    private BadgeView seekhelp_num;
    private BadgeView daily_num;
    private BadgeView guagoulianxika_num;
    /**
     * Replaced on every registRefreshNotificationBroadCastReceiver call, after the old instance is
     * unregistered, so at most one instance is registered at a time.
     */
    private BroadcastReceiver mRefreshReceiver;
    private TextView user_used_remaintime_tv;// 使用过期日期
    /**
     * One-way latch: once true it is never reset, so onViewVisiable runs only on the first visible
     * hint.
     */
    private boolean isVisible;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private TextView worktask_tv, request_tv,seekhelp_tv,worklog_tv,guagoulianxika_tv;
    private TextView chakanggengduo_tv;
    /**
     * Read in onCreate; the settings icon opens SettingActivity when true and SettingActivity2
     * otherwise.
     */
    private boolean isPersonalVersion;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CorpPersonalFragmentNew() {
        super();
    }

    /**
     * Creates the fragment with no arguments bundle; all setup happens in the lifecycle methods.
     */
    public static CorpPersonalFragmentNew newInstance() {
        CorpPersonalFragmentNew f = new CorpPersonalFragmentNew();
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach, so onCreate and everything after it can use mContext.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);
        mUserId = XmppManager.getInstance().getUserId();
        isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
        // Image loader setup runs before ImageLoader.getInstance below; the returned singleton is
        // later used by loadMingPianChis to draw previews.
        UniversalImageLoader.init(mContext);
        // 载入图片配置
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // 获取imageLoader 单例
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onResume() {
        // baseConnectionListener is created in onCreateView, so this relies on the view existing
        // before onResume; it is paired with unRegister in onPause.
        baseConnectionListener.register();
        super.onResume();
    }

    @Override
    public void onPause() {
        baseConnectionListener.unRegister();
        super.onPause();
    }
    /**
     * Public hook for the host; the null check covers calls that arrive before onCreateView has
     * created the listener.
     */
    public void upDateNetState() {
        if (baseConnectionListener != null)
            baseConnectionListener.initNetLayout();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_personal_corp_new, container, false);
        // The network-status tip lives in rl_net_tip, and BaseConnectionListener drives that
        // layout from the activity.
        baseConnectionListener = new BaseConnectionListener(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_net_tip));
        gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_personal_myfunc);
        worktask_tv = (TextView) view.findViewById(R.id.worktask_tv);
        request_tv = (TextView) view.findViewById(R.id.request_tv);
        seekhelp_tv = (TextView) view.findViewById(R.id.seekhelp_tv);
        worklog_tv = (TextView) view.findViewById(R.id.worklog_tv);
        guagoulianxika_tv = (TextView) view.findViewById(R.id.guagoulianxika_tv);
        guakou_fl = (FrameLayout) view.findViewById(R.id.guakou_fl);
        // Hidden by default; initView shows it only when the stored root id selects the YUNNAN
        // menu set.
        guakou_fl.setVisibility(View.GONE);
        chakanggengduo_tv = (TextView) view.findViewById(R.id.chakanggengduo_tv);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // Pulling is disabled here, so the refresh listener set in initEvent has no effect while
        // this mode holds.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
        xiaoxi_iv = (ImageView) view.findViewById(R.id.xiaoxi_iv);
        iv_personal_avator = (CircularImage2) view.findViewById(R.id.iv_personal_avator);
        saoyisao_iv = (ImageView) view.findViewById(R.id.saoyisao_iv);
        username_tv = (TextView) view.findViewById(R.id.username_tv);
        duty_tv = (TextView) view.findViewById(R.id.duty_tv);
        sign_tv = (TextView) view.findViewById(R.id.sign_tv);
        hongbao_iv = (ImageView) view.findViewById(R.id.hongbao_iv);
        xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);
        shejiao_iv = (ImageView) view.findViewById(R.id.shejiao_iv);
        noreuslt_tv = (TextView) view.findViewById(R.id.noreuslt_tv);
        // The "no result" text starts hidden and is shown only by loadMingPianChis on an empty or
        // failed result.
        noreuslt_tv.setVisibility(View.GONE);
        photo1_fl = (LinearLayout) view.findViewById(R.id.photo1_fl);
        photo1_iv = (ImageView) view.findViewById(R.id.photo1_iv);
        playicon1_iv = (ImageView) view.findViewById(R.id.playicon1_iv);
        name1_tv = (TextView) view.findViewById(R.id.name1_tv);
        photo2_fl = (LinearLayout) view.findViewById(R.id.photo2_fl);
        photo2_iv = (ImageView) view.findViewById(R.id.photo2_iv);
        playicon2_iv = (ImageView) view.findViewById(R.id.playicon2_iv);
        name2_tv = (TextView) view.findViewById(R.id.name2_tv);
        photo3_fl = (LinearLayout) view.findViewById(R.id.photo3_fl);
        photo3_iv = (ImageView) view.findViewById(R.id.photo3_iv);
        playicon3_iv = (ImageView) view.findViewById(R.id.playicon3_iv);
        name3_tv = (TextView) view.findViewById(R.id.name3_tv);
        // All three preview slots start GONE and are revealed by loadMingPianChis according to how
        // many items the server returns.
        photo1_fl.setVisibility(View.GONE);
        photo2_fl.setVisibility(View.GONE);
        photo3_fl.setVisibility(View.GONE);
        user_used_remaintime_tv = (TextView) view.findViewById(R.id.user_used_remaintime_tv);
        // Expiry text is read from the company info cached in shared preferences; the view is only
        // ever switched to VISIBLE, and only when the text is non-empty, otherwise it keeps its
        // layout visibility.
        CompanyInfo companyInfo = sharedPrefsUtils.
                getCompanyInfo(mContext);// 获取企业包过期日期
        if (companyInfo != null) {
            if (!Util.isNullOrEmpty(companyInfo
                    .getExpiredtext())) {
                user_used_remaintime_tv.setVisibility(View.VISIBLE);
                user_used_remaintime_tv.setText(companyInfo
                        .getExpiredtext());// 设置过期日期
            }
        }
        // Tapping the signature registers the one-shot receiver before the editor opens, so the
        // broadcast sent from SignChangeActivity is caught; the current description is passed as
        // the starting text.
        sign_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfoImpl == null) {
                    return;
                }
                IntentFilter filter = new IntentFilter("broadcast_change_sign");
                getActivity().registerReceiver(receiver, filter);
                Intent intent = new Intent(getActivity(), SignChangeActivity.class);
                intent.putExtra("sign", mUserInfoImpl.getDescription());
                startActivity(intent);
            }
        });
        // Opens either the user's card pool or card creation, depending on whether the user
        // already has a card.
        chakanggengduo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMyCardDetail();
            }
        });
        // initView runs after all views are bound, because it sets text, badges and listeners on
        // them; initEvent depends on the same bound views.
        initView();
        initEvent();
        DepartHeadUsers.getInstance().init(mContext);
        return view;
    }

    /**
     * Shows a dialog, then loads the user's own card on the thread pool. In the callback, a card
     * with cardid greater than zero opens MingPianChiActivity with that card. A null result or a
     * cardid of zero or less opens MpMainActivity to create a card; for example, info == null
     * takes the creation path.
     */
    private void loadMyCardDetail() {
        progressDialog = DialogUtils.showProgressDialog(getActivity(), "加载数据...");
        int currentUserId = XmppManager.getInstance().getUserId();
        LoadCardDetailsTask loadCardDetailsTask = new LoadCardDetailsTask(1, 4, currentUserId, 0, new LoadCardDetailsTask.OnLoadFinishListener() {
            @Override
            public void onFinish(CardReceivedInfo info) {
                progressDialog.dismiss();
                cardReceivedInfo = info;
                // The null check comes first so that a failed load leads to card creation rather
                // than a dereference of null.
                if (cardReceivedInfo != null && cardReceivedInfo.cardid > 0) {
                    //正常
                    Intent i = new Intent(getActivity(), MingPianChiActivity.class);
                    i.putExtra("myCardReceivedInfo", cardReceivedInfo);
                    startActivity(i);
                } else {
//创建名片
                    Class<?> toIntent = MpMainActivity.class;
                    Intent intent = new Intent();
                    intent.setClass(mContext, toIntent);
                    startActivity(intent);
                }
            }
        });
        // Uses the general thread pool; the result is delivered through
        // OnLoadFinishListener.onFinish, which dismisses the dialog shown above.
        loadCardDetailsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the menu set and fills the main entries, badges and grid, then wires the menu clicks.
     * Company info comes from the application object, with the serialized "company" copy as the
     * fallback. The same company info is passed to MenusFactory whichever menu type is chosen.
     */
    private void initView() {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo gmpi = app.getGetCompanyInfo();
        // Fallback to the serialized copy when the application object holds no company info.
        if (gmpi == null) {
            gmpi = (GetCompanyInfo) SerializableUtils.load("company");
        }
        MenusFactory menusFactory = MenusFactory.getInstance();
        BaseCorpMenus menus;
        // A stored root id of 8495 selects the YUNNAN menus and shows guakou_fl; any other value,
        // including the default -1 when nothing is stored, selects COMMON.
        if (sharedPrefsUtils.getParam("rootid", -1) == 8495) {
            menus = menusFactory.getCorpMenus(MenusContant.MenuType.YUNNAN, gmpi);
            guakou_fl.setVisibility(View.VISIBLE);
        } else {
            menus = menusFactory.getCorpMenus(MenusContant.MenuType.COMMON, gmpi);
        }
        // Main entries map to the five text views by index. Entries after index 4 are ignored.
        // With only three entries, for example, worklog_tv and guagoulianxika_tv keep their layout
        // text and icon, but still get badges and the shared listener below.
        for (int i = 0; i < menus.getMainMenu().size(); i++) {
            FuncAdapter.FuncInfo menu = menus.getMainMenu().get(i);
            Drawable top = getResources().getDrawable(menu.funcIcon);
            // Each entry's icon is drawn above its text, and its name replaces the layout text.
            if (i == 0) {
                worktask_tv.setText(menu.funcName);
                worktask_tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            } else if (i == 1) {
                request_tv.setText(menu.funcName);
                request_tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            } else if (i == 2) {
                seekhelp_tv.setText(menu.funcName);
                seekhelp_tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            } else if (i == 3) {
                worklog_tv.setText(menu.funcName);
                worklog_tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            } else if (i == 4) {
                guagoulianxika_tv.setText(menu.funcName);
                guagoulianxika_tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            }
        }
        // A single MATCH_PARENT params object is shared by all five views, so each fills its
        // parent cell.
        LinearLayout.LayoutParams params2= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        worktask_tv.setLayoutParams(params2);
        request_tv.setLayoutParams(params2);
        seekhelp_tv.setLayoutParams(params2);
        worklog_tv.setLayoutParams(params2);
        guagoulianxika_tv.setLayoutParams(params2);
        // Badges are attached after the layout params are set, each to one main view;
        // noticeNumReceiver later updates them through NotificationsManager.setViewBadge.
        worktask_num = new BadgeView(mContext, worktask_tv);
        request_num = new BadgeView(mContext, request_tv);
        seekhelp_num = new BadgeView(mContext, seekhelp_tv);
        daily_num = new BadgeView(mContext, worklog_tv);
        guagoulianxika_num = new BadgeView(mContext, guagoulianxika_tv);
        // All five badges use the same position value.
        worktask_num.setBadgePosition(2);
        request_num.setBadgePosition(2);
        seekhelp_num.setBadgePosition(2);
        daily_num.setBadgePosition(2);
        guagoulianxika_num.setBadgePosition(2);
        // The grid adapter is kept in funcAdapter because both receivers update its per-module
        // badges through showBadgeNum and getFuncNum.
        funcAdapter = new ShouYeFuncLineSplitAdapter(mContext, menus.getGridMenu());
        gv_personal_myfunc.setAdapter(funcAdapter);
        MenuEvent menuEvent = new MenuEvent(mContext);
        // One listener serves all five main views; MenuEvent receives daily_num along with it.
        OnClickListener onMainMenuClickListener = menuEvent.getMainMenuClickListener(daily_num);
        worktask_tv.setOnClickListener(onMainMenuClickListener);
        request_tv.setOnClickListener(onMainMenuClickListener);
        seekhelp_tv.setOnClickListener(onMainMenuClickListener);
        worklog_tv.setOnClickListener(onMainMenuClickListener);
        guagoulianxika_tv.setOnClickListener(onMainMenuClickListener);
        gv_personal_myfunc.setOnItemClickListener(menuEvent.getOnItemClickListener());
        // Registered at the end of initView, so it is re-registered on each onCreateView; the
        // method first unregisters any previous instance.
        registRefreshNotificationBroadCastReceiver();
    }

    /**
     * Shared by the social icon and the back arrow. It opens the Sea database, starts
     * SeaMainActivity on its first tab with the inner-entry flag, plays a slide animation, and
     * finishes the host activity.
     */
    private View.OnClickListener fonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The database is opened before SeaMainActivity starts.
            SeaDbManager.openSeaDb(getActivity()); // 打开应用嗨数据库
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(getActivity(), SeaMainActivity.class);
            intent.putExtra("isFromInnerCynelin",true);
            intent.putExtra("defaultseltabcard",0);
            startActivity(intent);
            // 动画切换
            getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            // 用户资料页点返回时销毁并到跳到应用嗨主页
            getActivity().finish();
        }
    };
    private ImageView left_arraw;
    private ImageView xiaoxi_iv;
    private ImageView saoyisao_iv;
    private ImageView shejiao_iv;

    /**
     * Wires header icons, the profile shortcuts, the pull listener and the three preview images.
     * The header icons open announcements, settings or the Sea main screen, and the name and
     * avatar open the info view. It must run after onCreateView has bound the views.
     */
    private void initEvent() {
        shejiao_iv.setOnClickListener(fonClickListener);
        left_arraw.setOnClickListener(fonClickListener);
        xiaoxi_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        mContext,
                        AnnouncementActivity.class);
                startActivity(intent);

            }
        });
        // The settings screen depends on isPersonalVersion, read once in onCreate.
        saoyisao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPersonalVersion) {
                    Intent intent = new Intent(mContext,
                            SettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext,
                            SettingActivity2.class);
                    startActivity(intent);
                }
            }
        });
        // Name and avatar share one listener that opens the personal info view with a slide-in
        // animation.
        OnClickListener oninterent = new OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(),
                        CorpPersonalInfoViewActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_of_left_half);
            }
        };
        username_tv.setOnClickListener(oninterent);
        iv_personal_avator.setOnClickListener(oninterent);
        // Neither callback starts a load here; each only records the direction in pullType and
        // marks isLoading when no load is running.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新操作
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新标签
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 上拉加载更多操作
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                }
            }
        });
        // Each preview image carries its card-pool item as its tag, set by loadMingPianChis when
        // the slot is filled; a click starts the red-packet-then-card-detail chain for that item.
        OnClickListener onClickListener=new OnClickListener(){

            @Override
            public void onClick(View v) {
                MinpianChiItem taskItem = (MingPianChiAdapter.MinpianChiItem) v.getTag();
                loadRedpacketInfos(taskItem);
            }
        };
        // One listener serves all three slots, because the item comes from the clicked view's tag.
        photo1_iv.setOnClickListener(onClickListener);
        photo2_iv.setOnClickListener(onClickListener);
        photo3_iv.setOnClickListener(onClickListener);
    }

    /**
     * Second step of the preview-click chain, run from loadRedpacketInfos' callback. It reloads
     * the user's own card and opens MyCardDetailActivity with both cards. The other person's card
     * is built from the clicked item's name, unit and discuss flag.
     */
    private void loadMyCardDetail(final MinpianChiItem taskItem) {
        int currentUserId = XmppManager.getInstance().getUserId();
        LoadCardDetailsTask loadCardDetailsTask = new LoadCardDetailsTask(1, 4, currentUserId, 0, new LoadCardDetailsTask.OnLoadFinishListener() {
            @Override
            public void onFinish(CardReceivedInfo myInfo) {
                // Dismisses the dialog opened by loadRedpacketInfos, so one dialog stays up across
                // both loads.
                progressDialog.dismiss();
                cardReceivedInfo = myInfo;
                // Only the three fields copied below are set on the other person's card; its
                // remaining fields keep their defaults.
                CardReceivedInfo other = new CardReceivedInfo();
                other.realname = taskItem.getRealName();
                other.unitname = taskItem.getUnitName();
                other.IsCanDiscuss = taskItem.getIsCanDiscuss();
                Intent intent = new Intent();
                intent.setClass(mContext, MyCardDetailActivity.class);
                intent.putExtra("myCardReceivedInfo", cardReceivedInfo);
                intent.putExtra("cardReceivedInfo", other);
                intent.putExtra("userid", taskItem.getUserId());
                // Red-packet extras are included only when the previous step produced a bean.
                if (mRedPacketInfoBean != null) {
                    intent.putExtra("myAgreeProto", mRedPacketInfoBean.isAgreement());
                    intent.putExtra("jine", mRedPacketInfoBean.getGratuityMoney());
                    intent.putExtra("yue", mRedPacketInfoBean.getBalance());
                    intent.putExtra("haveRedPacket", mRedPacketInfoBean.isHaveRedPacket());
                }
                intent.putExtra("toAgreeProto", taskItem.getAgreement());
                intent.putExtra("cardPoolId", taskItem.getCardPoolId());
                intent.putExtra("isEnshrine", taskItem.isEnshrine());
                // The detail screen receives position -1 and the intentFrom value
                // "MingPianChiActivity".
                intent.putExtra("position", -1);
                intent.putExtra("intentFrom", "MingPianChiActivity");
                startActivity(intent);
            }
        });
        loadCardDetailsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * 加载红包信息
     */
    private void loadRedpacketInfos(final MinpianChiItem taskItem) {
        // First step of the preview-click chain: the dialog shown here is dismissed later by
        // loadMyCardDetail(taskItem), after both loads finish.
        progressDialog = DialogUtils.showProgressDialog(getActivity(), "加载数据...");
        MingPianChiRedPacketInfoTask redPacketInfoTask = new MingPianChiRedPacketInfoTask(mContext,
                new MingPianChiRedPacketInfoTask.OnLoadRedPacketInfoListener() {
                    @Override
                    public void onLoadRedPacketInfoFinish(MingPianChiRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                        // The bean is stored before the next step starts, because loadMyCardDetail
                        // reads mRedPacketInfoBean when it builds its intent.
                        mRedPacketInfoBean = redPacketInfoBean;
                        loadMyCardDetail(taskItem);
                    }
                });
        redPacketInfoTask.loadRedpacketInfos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 通知
        super.onViewCreated(view, savedInstanceState);
        // Handles badge counts, notification refreshes and the motto text. Everything is
        // registered on mContext in onViewCreated and unregistered on the next onViewCreated or
        // in onDestroy.
        if (noticeNumReceiver != null)
            mContext.unregisterReceiver(noticeNumReceiver);
        // Count broadcasts carry num_type, num_num, num_moduleId and num_show. Only type 3 updates
        // badges; the other actions either rerun NotificationsManager or replace the shown
        // signature.
        noticeNumReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Missing extras default to type 0 (ignored), count 0, module id -1 and display
                // area 0.
                if (action.equals("com.mos.action.NOTICE.NUM")) {// 收到通知
                    if (intent.getIntExtra("num_type", 0) == 3) {// 通告类型
                        int num = intent.getIntExtra("num_num", 0);// 通告数目
                        int moduleId = intent.getIntExtra("num_moduleId", -1);// 模块id
                        int show = intent.getIntExtra("num_show", 0);// 显示区域
                        // Module ids 23, 38, 47, 48 and 43 go to the five main badges. For
                        // example, moduleId 47 with num 5 sets seekhelp_num to 5. Any other id,
                        // including the default -1, goes to the grid adapter together with its
                        // display area.
                        if (moduleId == 23) {// 工作任务
                            NotificationsManager.setViewBadge(num, worktask_num);
                        } else if (moduleId == 38) {
                            NotificationsManager.setViewBadge(num, request_num);
                        } else if (moduleId == 47) {// 寻求帮助
                            NotificationsManager.setViewBadge(num, seekhelp_num);
                        } else if (moduleId == 48) {// 工作日志
                            NotificationsManager.setViewBadge(num, daily_num);
                        } else if (moduleId == 43) {// 挂靠联系卡
                            NotificationsManager.setViewBadge(num,
                                    guagoulianxika_num);
                        } else {
                            // funcAdapter is null until initView has run, so grid updates are
                            // skipped before then.
                            if (funcAdapter != null) {
                                funcAdapter.showBadgeNum(moduleId, num, show);
                            }
                        }

                    }
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION")
                        || action.equals("ACTION_REFRESH_NOTIFICATION")
                        || action.equals("com.mos.client.ACTION_SHOW_refresh_module_num")) {
                    // Three actions share this branch; each reruns NotificationsManager with the
                    // host activity.
                    NotificationsManager notificationsManager = NotificationsManager
                            .getInstance(getActivity());
                    notificationsManager.execute();
                } else if (action.equals("com.mos.client.ACTION_SHOW_Geyan")) {
                    NotificationInfoImpl notify = (NotificationInfoImpl) intent
                            .getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
                    if (notify != null && notify.getJsonMessage() != null) {
                        sign_tv.setText(notify.getJsonMessage().getMessage());
                    }
                }
            }
        };

        // The filter must list exactly the action strings that onReceive compares against; an
        // action that is missing here never reaches its branch.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.action.NOTICE.NUM");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
        mFilter.addAction("com.mos.client.ACTION_SHOW_refresh_module_num");
        mFilter.addAction("com.mos.client.ACTION_SHOW_Geyan");
        // Registered on mContext, not on the fragment's view, so it stays registered until the
        // next onViewCreated replaces it or onDestroy.
        mContext.registerReceiver(noticeNumReceiver, mFilter);
    }

    /**
     * Declared after onViewCreated but null until the first onViewCreated, which is why that
     * method and onDestroy check it first.
     */
    private BroadcastReceiver noticeNumReceiver;

    /**
     * Called by the host pager or container. Only the first transition to visible triggers
     * loading; later hints change nothing because isVisible stays true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the stored hint back from the superclass rather than the parameter; both reflect
        // the value just set.
        if (getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    /**
     * Starts the local user-info load and then the preview request; loadMingPianChis sets
     * isLoading again without checking it first.
     */
    private void onViewVisiable() {
        loadUserInfo(true);
        loadMingPianChis();
    }

    /**
     * Public so the host can re-register it; it is also called from initView each time the view is
     * created.
     */
    public void registRefreshNotificationBroadCastReceiver() {
        // The previous instance must be unregistered first, otherwise both would receive the same
        // broadcasts.
        if (mRefreshReceiver != null)
            mContext.unregisterReceiver(mRefreshReceiver);
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each prompt broadcast adds one to module 8's grid badge; for example, a current
                // count of 2 becomes 3.
                if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {
                    if (funcAdapter != null) {
                        int num = funcAdapter.getFuncNum(8);
                        funcAdapter.showBadgeNum(8, ++num, 1);
                    }
                } else if ("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT".equals(action)) {
                    if (funcAdapter != null) {
                        funcAdapter.showBadgeNum(8, 0, 1);
                    }
                } else if (action.equals(ACTION_REFRESH_USERINFO) || action.equals(ACTION_REFRESH_PERSONALFIRST_PAGE) || action.equals("root_refresh_all_datas")) {
                    // The extra defaults to true, so a broadcast without it also refreshes the
                    // roster from the server when connected.
                    boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
                    // This path starts a task directly, bypassing the isLoading check and the
                    // cancellation in loadUserInfo, and it uses the dual-thread executor instead
                    // of the dual-main one.
                    loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }

        };
        // User-info refreshes respond to three actions, including "root_refresh_all_datas",
        // besides the two prompt actions.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ACTION_REFRESH_USERINFO);
        mFilter.addAction(ACTION_REFRESH_PERSONALFIRST_PAGE);
        mFilter.addAction("root_refresh_all_datas");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
        mFilter.addAction("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT");
        // Registered on mContext; onDestroy unregisters it.
        mContext.registerReceiver(mRefreshReceiver, mFilter);
    }
    /**
     * Relative endpoint for the card-pool list; it is passed to NetManager.get together with TAG
     * as the first argument.
     */
    private String url = "/Api/Card/GetCardPoolListJson";
    private String TAG = "loadITEMS";

    /**
     * Background work refreshes the roster when allowed, then reads the user, the user's sectors,
     * departments and roles from the local database. It builds the main department and role names
     * and a menu of all of the user's department-role pairs. The UI step shows them and caches the
     * name and duty in preferences.
     */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        private boolean canLoadRemoteUserRoster;
        private SharedPreferencesUtils sharedPrefsUtils;
        private String sDepartName;
        private String sRoleName;
        private List<DialogUtils.Menu> userDepartRoleListMenu;

        /**
         * Uses its own SharedPreferencesUtils reference, obtained from mContext when the task is
         * created.
         */
        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
            sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);
        }

        /**
         * Runs on the main thread after doInBackground; a task cancelled through loadUserInfo
         * never reaches here.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clearing isLoading here lets the next loadUserInfo call run.
            isLoading = false;
            // When the user is not in the local database, the name and duty cached by an earlier
            // successful run are shown instead, with empty strings as the defaults.
            if (mUserInfoImpl == null) {
                username_tv.setText((String) sharedPrefsUtils.getParam("USER_REALNAME", ""));
                duty_tv.setText((String) sharedPrefsUtils.getParam("USER_DUTY", ""));
                return;
            }
            // Views are touched only while the fragment is attached; getResources and getActivity
            // below depend on that.
            if(isAdded()){
                // A null description shows "—", while an empty one shows as empty text.
                sign_tv.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl.getDescription() : "—");
                username_tv.setText(mUserInfoImpl.getUserName());
                // Duty is "无" when there is no main department, the department alone when there is
                // no role, and otherwise "department-role"; for example, department "A" with role
                // "B" gives "A-B".
                String duty = "无";
                if (!Util.isNullOrEmpty(sDepartName)) {
                    duty = sDepartName;
                    if (!Util.isNullOrEmpty(sRoleName)) {
                        duty = duty + "-" + sRoleName;
                    }
                }
                duty_tv.setText(duty);
                // These two cached values feed the fallback at the top of this method on a later
                // run.
                sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName());
                sharedPrefsUtils.saveParam("USER_DUTY", duty);
                UserIvSet userIvSet = new UserIvSet(getActivity());
                userIvSet.setUserAvatarIv(iv_personal_avator, mUserInfoImpl.getSex(),
                        mUserInfoImpl.getAvatar());
                // Sex 2 and sex 1 each select an icon; any other value leaves the icon as it was.
                if (mUserInfoImpl.getSex() == 2) {
                    xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
                }else if(mUserInfoImpl.getSex() == 1){
                    xingbie_iv.setImageResource(R.drawable.zxnannv);
                }
                // doInBackground always puts the main entry at index 0, so a size above 1 means
                // there is at least one non-main sector; only then do the arrow and chooser
                // appear.
                if(userDepartRoleListMenu != null){
                    if(userDepartRoleListMenu.size()>1){
                        Drawable drawable= getResources().getDrawable(R.drawable.abc_list_item_arrow_down_light);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        duty_tv.setCompoundDrawables(null, null, drawable, null);
                        duty_tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (userDepartRoleListMenu != null) {
                                    // The chooser only displays the list; its submit callback does
                                    // nothing.
                                    DialogSingleChoice.getInstance("我的部门和职位",
                                            userDepartRoleListMenu, new DialogSingleChoice.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick(DialogUtils.Menu obj) {
                                        }
                                    }, false).show(getFragmentManager(), "DialogSingleChoice");
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Runs on the executor chosen by the caller and writes mUserInfoImpl, which is shared with
         * the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            // The server refresh runs only when connected, authenticated and allowed by the
            // caller; the local reads below always run.
            if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
                LoadRosterUtil.loadUserInfo(mUserId);
            }
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Replaces the shared field, possibly with null when the user is not stored locally.
            mUserInfoImpl = userProvider.getUserById(mUserId);
            IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
            List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(mUserId).getList();

            // Collects distinct department and role ids in first-seen order, so that each is
            // fetched once in the batch queries below.
            List<Integer> departIds = new ArrayList<Integer>();
            List<Integer> roleIds = new ArrayList<Integer>();
            for (UserSectorInfoImpl it : mUserSectorInfoList) {

                if (!departIds.contains(it.getDepartId())) {
                    departIds.add(it.getDepartId());
                }
                if (!roleIds.contains(it.getRoleId())) {
                    roleIds.add(it.getRoleId());
                }
            }
            // The providers take arrays, so the id lists are copied into Integer arrays.
            Integer[] _departIds = new Integer[departIds.size()];
            for (int i = 0; i < departIds.size(); i++) {
                _departIds[i] = departIds.get(i);
            }
            IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
            List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();

            Integer[] _roleIds = new Integer[roleIds.size()];
            for (int i = 0; i < roleIds.size(); i++) {
                _roleIds[i] = roleIds.get(i);
            }
            IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
            List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

            // Non-main sectors become menu entries, and main sectors set sDepartName and
            // sRoleName; when there are several main sectors, the last one wins.
            for (UserSectorInfoImpl it : mUserSectorInfoList) {
                // A non-main entry's text is the department name followed by "-" and the role
                // name; with no matching department, it starts with "-".
                if (!it.isMain()) {
                    StringBuilder s = new StringBuilder();
                    for (DepartmentInfoImpl dt : mDepartInfoList) {
                        if (dt.getDepartId() == it.getDepartId()) {
                            s.append(dt.getDepartName());
                        }
                    }
                    for (RoleInfoImpl rl : mRoleInfoList) {
                        if (rl.getRoleId() == it.getRoleId()) {
                            s.append("-").append(rl.getRoleName());
                        }
                    }
                    // Lazily created so the list exists only once there is something to add.
                    if (userDepartRoleListMenu == null) {
                        userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
                    }
                    // Entry ids count up from 1 in order, because size()+1 is read before the add.
                    userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size() + 1, s
                            .toString()));
                } else {
                    for (DepartmentInfoImpl dt : mDepartInfoList) {
                        if (dt.getDepartId() == it.getDepartId()) {
                            sDepartName = dt.getDepartName();
                            break;
                        }
                    }
                    for (RoleInfoImpl rl : mRoleInfoList) {
                        if (rl.getRoleId() == it.getRoleId()) {
                            sRoleName = rl.getRoleName();
                            break;
                        }
                    }
                }
            }
            // Guarantees a non-null list even when the user has no sectors.
            if (userDepartRoleListMenu == null) {
                userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
            }
            // The main entry is inserted at index 0 with id 0, ahead of the 1-based extra entries;
            // missing names become empty, so no sectors gives "-". For example, main A-B plus one
            // extra C-D gives [0:"A-B", 1:"C-D"].
            userDepartRoleListMenu.add(0, new DialogUtils.Menu(0, ((sDepartName == null ? "" : sDepartName) + "-" + (sRoleName == null ? "" : sRoleName))));
            return null;
        }


    }

    /**
     * Shared by the two loads and the pull listener. loadUserInfo skips while it is true; it is
     * cleared by LoadUserPhotoTask.onPostExecute and by the preview request's onFinish.
     */
    private boolean isLoading;

    /**
     * Requests page 1 with page size 4 and fills at most three preview slots from the result. A
     * positive result code with a non-empty array shows the slots, otherwise the no-result text
     * appears. Errors show a toast, and onFinish always clears isLoading and hides the progress
     * bar.
     */
    private void loadMingPianChis() {
        isLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // page and pageSize are sent as strings; with pageSize 4, a fourth item is received but
        // never shown.
        params.put("page", "" + page);
        params.put("pagesize", "" + pageSize);
        NetManager netManager = new NetManager(mContext);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Only a positive result code is treated as success; zero or a negative code shows
                // the no-result text.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData();
                    // A missing or empty data array is handled the same way as a failed code.
                    if (ja != null && ja.size() > 0) {
                        List<MingPianChiAdapter.MinpianChiItem> result = res.toList(ja, MingPianChiAdapter.MinpianChiItem.class);
                        String httpBase = ImageFetcherFectory.getImageHttpBase(mContext);
                        // Once any item arrives, slot 1 is shown and slots 2 and 3 become
                        // INVISIBLE, keeping their space. For example, with two items, slot 3
                        // stays invisible but still takes up room.
                        if(result.size()>0) {
                            photo1_fl.setVisibility(View.VISIBLE);
                            // Slots 2 and 3 are reset here before the size checks below decide
                            // whether to show them.
                            photo2_fl.setVisibility(View.INVISIBLE);
                            photo3_fl.setVisibility(View.INVISIBLE);
                            MinpianChiItem item = result.get(0);
                            photo1_iv.setTag(item);
                            photo1_iv.setImageResource(R.drawable.mingpian_weishangchuan);
                            playicon1_iv.setVisibility(View.GONE);
                            // Image priority is the video's image, then the card front, then the
                            // card back, and the play icon shows only for video. The placeholder
                            // drawn just before stays until the loader replaces it.
                            if(!Util.isNullOrEmpty(item.getCardVideo())){
                                playicon1_iv.setVisibility(View.VISIBLE);
                                // Only slot 1's URL carries this query suffix; slots 2 and 3 use
                                // the bare ".png" path.
                                imageLoader.displayImage(httpBase+item.getCardVideo()+".png?v=0012003", photo1_iv,options);
                            }else {
                                if (!Util.isNullOrEmpty(item.getCardFront())){
                                    imageLoader.displayImage(httpBase+item.getCardFront()+".png?v=0012003", photo1_iv,options);
                                }else{
                                    imageLoader.displayImage(httpBase+item.getCardBehind()+".png?v=0012003", photo1_iv,options);
                                }
                            }
                            name1_tv.setText(item.getRealName());
                        }
                        // Slots 2 and 3 repeat slot 1's logic for the second and third items.
                        if(result.size()>1) {
                            photo2_fl.setVisibility(View.VISIBLE);
                            MinpianChiItem item = result.get(1);
                            photo2_iv.setTag(item);
                            photo2_iv.setImageResource(R.drawable.mingpian_weishangchuan);
                            playicon2_iv.setVisibility(View.GONE);
                            if(!Util.isNullOrEmpty(item.getCardVideo())){
                                playicon2_iv.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(httpBase+item.getCardVideo()+".png", photo2_iv,options);
                            }else {
                                if (!Util.isNullOrEmpty(item.getCardFront())){
                                    imageLoader.displayImage(httpBase+item.getCardFront()+".png", photo2_iv,options);
                                }else{
                                    imageLoader.displayImage(httpBase+item.getCardBehind()+".png", photo2_iv,options);
                                }
                            }
                            name2_tv.setText(item.getRealName());
                        }
                        // The third item is the last one shown; anything after index 2 is ignored.
                        if(result.size()>2) {
                            photo3_fl.setVisibility(View.VISIBLE);
                            MinpianChiItem item = result.get(2);
                            photo3_iv.setTag(item);
                            photo3_iv.setImageResource(R.drawable.mingpian_weishangchuan);
                            playicon3_iv.setVisibility(View.GONE);
                            if(!Util.isNullOrEmpty(item.getCardVideo())){
                                playicon3_iv.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(httpBase+item.getCardVideo()+".png", photo3_iv,options);
                            }else {
                                if (!Util.isNullOrEmpty(item.getCardFront())){
                                    imageLoader.displayImage(httpBase+item.getCardFront()+".png", photo3_iv,options);
                                }else{
                                    imageLoader.displayImage(httpBase+item.getCardBehind()+".png", photo3_iv,options);
                                }
                            }
                            name3_tv.setText(item.getRealName());
                        }
                    } else {
                        // The preview slots are not hidden again here, so previews from an earlier
                        // load would stay on screen.
                        noreuslt_tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    noreuslt_tv.setVisibility(View.VISIBLE);
                }
            }

            // Server errors only show a toast; the slots and the no-result text keep their current
            // state.
            @Override
            public void onError(Response<String> response) {
                Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Clearing the flag here lets later loadUserInfo calls proceed once the request
                // has ended, whether it succeeded or failed.
                isLoading = false;
                progress_bar_pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Neither value changes anywhere in this class, so every request asks for page 1 of size 4.
     */
    private int page = 1;
    private int pageSize = 4;

    /**
     * Public entry point for reloading user info. It does nothing while isLoading is true. It
     * cancels any previous task before starting a new one on the dual-main executor.
     */
    public void loadUserInfo(boolean canLoadRemoteUserRoster) {
        if (!isLoading) {
            isLoading = true;
            // cancel(true) means the old task's onPostExecute does not run, so it cannot overwrite
            // the new task's result on screen.
            if (loadUserPhotoTask != null)
                loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
            loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
        }
    }

    /**
     * Unregisters every receiver this fragment registered; the signature receiver may already be
     * gone after its single broadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, so these calls are wrapped and
        // the exception is only logged.
        try {
            if (noticeNumReceiver != null)
                mContext.unregisterReceiver(noticeNumReceiver);
            if (mRefreshReceiver != null)
                mContext.unregisterReceiver(mRefreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature receiver gets its own try, because it is registered only after a signature
        // tap and removes itself after its first broadcast.
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
