/*
 * Builds a home screen with a grid of function tiles, a two-page pager of more tiles, four
 * tappable sections (chat, 研讨, 商谈, 论坛), a child fragment in the top area and an ad banner. One
 * shared listener serves all three grids: it reads the tapped tile's funcId and either starts an
 * activity or opens ShowWebViewActivity with a module id. Two broadcast receivers keep badge
 * counts current, one from "com.mos.action.NOTICE.NUM" extras and one that adds one per prompt
 * broadcast. onCreateView finds the views, then runs initView and initEvent. The banner is filled
 * only after the child fragment reports its layout finished and the ad task returns ads.
 */
package com.cms.activity.jinpu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.CorpBanner;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.corporate_club_versign.CorpShopActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.tasks.LoadAdsTask;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.MyPagerAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.ViewPagerCustom;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The int constants are the ids stored in each FuncInfo.funcId and matched in the tile click
 * switch. Some also serve as notification module ids: they are sent in "moduleid" extras, passed
 * to NotifyManager.cancelModule, or compared with num_moduleId in badge broadcasts.
 */
public class QiYeXinxiKuPersonalFragment extends Fragment {
    /** 个人空间 */
    public static final int MODULE_GRKJ = 117;
    /** 模块 ：会员圈 */
    public static final int MODULE_HYQ = 7;
    /** 模块 ：公告 */
    public static final int MODULE_GONGGAO = 8;
    /** 模块 ：聊天 */
    public static final int MODULE_LIAOTIAN = 2;
    /** 论坛 */
    public static final int MODULE_LUNTAN = 3;
    /** 模块 ：设置 */
    public static final int MODULE_SETTING = 10;
    /** 模块 ： 资讯 */
    public static final int MODULE_ZIXUN = 19;

    /**
     * Handled in the tile switch by opening ShowWebViewActivity with this same id.
     */
    public static final int MODULE_PZSH = 21;
    public static final int MODULE_XMXX = 22;
    /** 模块 ： 研讨 */
    public static final int MODULE_YANTAO = 23;
    /** 模块 ： 服务 */
    public static final int MODULE_FUWU = 24;
    /** 模块 ： 需要 */
    public static final int MODULE_XUQIU = 26;
    /** 模块 ： 商谈 */
    public static final int MODULE_SHANGTAN = 29;
    /** 模块 ： 奇思妙想 */
    public static final int MODULE_QSMX = 31;
    /** 模块 ： 一起吧 */
    public static final int MODULE_YIQIBA = 32;
    /**
     * Module id of the 论坛 section, not MODULE_LUNTAN. Its click cancels notifications for 35 and
     * sends 35 as "moduleid". Badge broadcasts carrying 35 update forum_num.
     */
    public static final int MODULE_ZXUN = 35;
    /** 会员动态模块 */
    public static final int MODULE_huiyuandongtai = 120;
    /** 保修模块 */
    public static final int MODULE_baoxiu = 121;
    /** 抢福利 */
    public static final int MODULE_qiangfuli = 122;
    /** 钱包 */
    public static final int MODULE_qianbao = 131;
    /** 名片 */
    public static final int MODULE_MINGPIAN = 123;
    /** 零盘 */
    public static final int MODULE_lingpan = 124;
    /** 签到有奖 */
    public static final int MODULE_QIANDAOYOUJIANG = 125;
    /** 直播 */
    public static final int MODULE_zhibo = 126;
    /** 企业推介会 */
    public static final int MODULE_qiyetuijiehui = 127;
    /** 课程 */
    public static final int MODULE_kecheng = 128;
    /** 信息库园地 */
    public static final int MODULE_JULEBUYUANDI = 118;
    /**
     * Handled in the tile switch by opening ShowWebViewActivity with this id.
     */
    public static final int MODULE_WEILINGDAXUE = 119;
    /**
     * Sent to ShowWebViewActivity both by the jlbgk_layout click and by the 信息库园地 tile, whose own
     * funcId is MODULE_JULEBUYUANDI.
     */
    public static final int MODULE_JLBGK = 105;
    /** 展示 */
    public static final int MODULE_ZHANSHI = 110;
    /** 收藏 */
    public static final int MODULE_SHOUCANG = 113;
    /** 商城 */
    public static final int MODULE_SHANGCHENG = 114;
    /**
     * Sent to ShowWebViewActivity by the xshc_layout click.
     */
    public static final int MODULE_XSHC = 106;
    /**
     * action : 刷新试用版状态
     */
    public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
    /**
     * action : 帐号过期
     */
    public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
    public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
    /**
     * ACTION : 刷新用户信息
     */
    public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
    public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";

    public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";

    /**
     * The grid in the fragment's own layout, backed by mMainFuncList and funcAdapter.
     */
    private GridView gv_personal_myfunc;
    /**
     * The grids on pager page 0 and page 1. Each is found inside its own inflated page view, so
     * they don't mix with the main grid that has the same id.
     */
    private GridView gv_personal_myfunc_bottom_1;
    private GridView gv_personal_myfunc_bottom_2;
    /**
     * The three adapters are kept as fields so the badge receivers can update each grid's counts.
     * Each is null-checked before use.
     */
    private FuncAdapter funcAdapter;
    private FuncAdapter funcAdapterBottom_1;
    private FuncAdapter funcAdapterBottom_2;
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    private List<FuncAdapter.FuncInfo> mMainFuncListBottom_1;
    private List<FuncAdapter.FuncInfo> mMainFuncListBottom_2;
    /**
     * Holds the two pages built in onCreateView. Page 0 holds bottom grid 1 and page 1 holds
     * bottom grid 2.
     */
    private ViewPagerCustom main_viewpager;

    private TextView chat_tv;
    private TextView discuss_tv;
    private TextView forum_tv;

    /**
     * Badge over chat_tv. The refresh receiver parses its current text as the running count, so
     * its text is also the badge state.
     */
    private BadgeView chat_num;
    private TextView subject_tv;
    private BadgeView subject_num;
    private BadgeView discuss_num;
    private BadgeView forum_num;

    /**
     * Both receivers are registered on mContext. The references are kept so a receiver can be
     * unregistered before it is replaced, and in onDestroy.
     */
    private BroadcastReceiver noticeNumReceiver;
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Kept in step with the pager: a click moves the pager, and a page change checks the matching
     * button.
     */
    private RadioButton rb_left_func;
    private RadioButton rb_right_func;
    private List<View> views;

    /**
     * Read once in onCreate and passed to the child fragment.
     */
    private int mUserId;

    private LinearLayout xshc_layout;
    private LinearLayout jlbgk_layout;
    TextView host_unit_text;

    /**
     * Takes no arguments and sets no Bundle; all setup happens in the lifecycle methods.
     */
    public static QiYeXinxiKuPersonalFragment newInstance() {
        QiYeXinxiKuPersonalFragment fragment = new QiYeXinxiKuPersonalFragment();
        return fragment;
    }

    /**
     * Child fragment shown in top_userInfo_fl. Its layout-finish callback starts loading ads for
     * the banner.
     */
    private QiYeXinXiKuPersonalFragmentFirst personalFrg;

    private FrameLayout liaotian_layout, shangtan_layout, yantao_layout,
            luntan_layout;
    private LinearLayout guideContainer;
    private AbsoluteLayout rootView;
    /**
     * The host activity, stored in onAttach. It is used for adapters, badges and receiver
     * registration, and it is cast back to Activity in the settings case.
     */
    private Context mContext;
    /**
     * Created in onCreateView. onResume and onPause call it without a null check, so the view must
     * exist before they run.
     */
    private BaseConnectionListener baseConnectionListener;
    private TextView tvOverWork;
    private boolean isPersonalVersion;


    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so mContext is set before any later lifecycle step needs
        // it.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id and the version flag are read once, when the fragment is created.
        mUserId = XmppManager.getInstance().getUserId();
        isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
    }

    @Override
    public void onResume() {
        // Registered while the fragment is visible and paired with unRegister in onPause.
        baseConnectionListener.register();
        super.onResume();

    }

    @Override
    public void onPause() {
        baseConnectionListener.unRegister();
        super.onPause();
    }

    /**
     * Null-guarded so callers may use it before onCreateView has created the listener. When the
     * listener exists, it redraws the network tip layout.
     */
    public void upDateNetState() {
        if (baseConnectionListener != null)
            baseConnectionListener.initNetLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(
                R.layout.fragment_main_jinpu_qiyexinxiku_personal, container,
                false);

        main_viewpager = (ViewPagerCustom) view
                .findViewById(R.id.main_viewpager);
        // The same layout is inflated twice to give two independent page views. Each has its own
        // GridView with id gv_personal_myfunc.
        View views_item_main = inflater.inflate(
                R.layout.widget_jinpu_xinxiku_func_list, container, false);
        View views_item_main_2 = inflater.inflate(
                R.layout.widget_jinpu_xinxiku_func_list, container, false);
        gv_personal_myfunc_bottom_1 = (GridView) views_item_main
                .findViewById(R.id.gv_personal_myfunc);
        gv_personal_myfunc_bottom_2 = (GridView) views_item_main_2
                .findViewById(R.id.gv_personal_myfunc);

        // List order sets page index: views_item_main is page 0 and views_item_main_2 is page 1.
        // The radio buttons and onPageSelected rely on this order.
        views = new ArrayList<View>();
        views.add(views_item_main);
        views.add(views_item_main_2);

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(views);
        main_viewpager.setAdapter(pagerAdapter);

        // 添加网络监听的布局
        baseConnectionListener = new BaseConnectionListener(getActivity(),
                (RelativeLayout) view.findViewById(R.id.rl_net_tip));

        gv_personal_myfunc = (GridView) view
                .findViewById(R.id.gv_personal_myfunc);
        tvOverWork = (TextView) view.findViewById(R.id.tvOverWork);
        chat_tv = (TextView) view.findViewById(R.id.liaotian_tv);
        subject_tv = (TextView) view.findViewById(R.id.yantao_tv);
        discuss_tv = (TextView) view.findViewById(R.id.shangtan_tv);
        forum_tv = (TextView) view.findViewById(R.id.luntan_tv);
        guideContainer = (LinearLayout) view
                .findViewById(R.id.guideContainer);

        rootView = (AbsoluteLayout) view.findViewById(R.id.rootView);
        liaotian_layout = (FrameLayout) view
                .findViewById(R.id.liantan_layout);
        yantao_layout = (FrameLayout) view
                .findViewById(R.id.yantao_layout);
        shangtan_layout = (FrameLayout) view
                .findViewById(R.id.shangtan_layout);
        luntan_layout = (FrameLayout) view.findViewById(R.id.luntan_layout);
        xshc_layout = (LinearLayout) view.findViewById(R.id.xshc_layout);
        jlbgk_layout = (LinearLayout) view.findViewById(R.id.jlbgk_layout);
        host_unit_text = (TextView) view.findViewById(R.id.host_unit_text);

        // All four section badges use the same placement: position 1 with a 30dp horizontal
        // margin, converted to pixels by the badge.
        chat_num = new BadgeView(mContext, chat_tv);
        chat_num.setBadgePosition(1);
        chat_num.setBadgeMarginH(chat_num.dipToPixels(30));

        subject_num = new BadgeView(mContext, subject_tv);
        subject_num.setBadgePosition(1);
        subject_num.setBadgeMarginH(subject_num.dipToPixels(30));

        discuss_num = new BadgeView(mContext, discuss_tv);
        discuss_num.setBadgePosition(1);
        discuss_num.setBadgeMarginH(discuss_num.dipToPixels(30));

        forum_num = new BadgeView(mContext, forum_tv);
        forum_num.setBadgePosition(1);
        forum_num.setBadgeMarginH(forum_num.dipToPixels(30));

        rb_left_func = (RadioButton) view.findViewById(R.id.rb_left_func);
        rb_right_func = (RadioButton) view.findViewById(R.id.rb_right_func);

        // initView must run before initEvent, which sets listeners on views found above. Both run
        // after every findViewById they depend on, including host_unit_text, which initView sets.
        initView();
        initEvent();

        // Found after initView. It is read only in initConvenientBanner, which runs from the ad
        // task's finish callback.
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        return view;
    }

    /**
     * Called only with a non-empty ad list. It makes the banner visible and lets CorpBanner set up
     * the banner with those ads.
     */
    private void initConvenientBanner(List<AdInfo> adInfoList) {
        convenientBanner.setVisibility(View.VISIBLE);


        CorpBanner holderCreator = new CorpBanner(getActivity(), adInfoList);
        holderCreator.init(convenientBanner);
    }

    ConvenientBanner convenientBanner;// 滑动控件

    /**
     * Fills the three tile lists and their adapters, registers the refresh receiver, and puts the
     * child fragment in place with its ad-loading callback.
     */
    private void initView() {

        // Company info comes from the application object first. If that is null, it falls back to
        // the serialized "company" object, which may also be null; later code allows for that.
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo company = app.getGetCompanyInfo();
        if (company == null) {
            company = (GetCompanyInfo) SerializableUtils
                    .load("company");
        }

        mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
        // The main grid has four tiles, shown in the order they are added.
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_JULEBUYUANDI, "信息库园地", R.drawable.icon_geren_julebu));

        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_XUQIU, "需要", R.drawable.icon_xuqiu));

        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ZHANSHI, "展示", R.drawable.icon_zhanshi));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_FUWU, "服务", R.drawable.icon_fuwu));

        funcAdapter = new FuncAdapter(mContext, mMainFuncList);
        gv_personal_myfunc.setAdapter(funcAdapter);


        mMainFuncListBottom_1 = new ArrayList<FuncAdapter.FuncInfo>();
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_zhibo, "专家讲座直播", R.drawable.icon_zhibo));
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_qiyetuijiehui, "企业主题直播", R.drawable.qiyetuijiehui_icon));
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_MINGPIAN, "名片", R.drawable.icon_mingpian));
        // Title rule: if company is non-null and company.newsname is not null or empty, the title
        // is newsname. Otherwise it is "资讯". For example, a null company or an empty newsname
        // gives "资讯".
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_ZIXUN, !Util.isNullOrEmpty(company != null ? company.newsname : null) ? company.newsname : "资讯", R.drawable.icon_zixuan));
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_HYQ, "会员圈", R.drawable.icon_huiyuanquan));
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_GRKJ, "个人空间", R.drawable.icon_kongjian));
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_GONGGAO, "公告", R.drawable.icon_gonggao));
        mMainFuncListBottom_1.add(FuncAdapter.FuncInfo.newInstance(MODULE_SHOUCANG, "收藏", R.drawable.icon_shoucang));

        funcAdapterBottom_1 = new FuncAdapter(mContext, mMainFuncListBottom_1);
        gv_personal_myfunc_bottom_1.setAdapter(funcAdapterBottom_1);



        // Page 1 holds only the wallet and settings tiles.
        mMainFuncListBottom_2 = new ArrayList<FuncAdapter.FuncInfo>();
        mMainFuncListBottom_2.add(FuncAdapter.FuncInfo.newInstance(MODULE_qianbao, "示例钱包", R.drawable.weiling_qiaobao));
        mMainFuncListBottom_2.add(FuncAdapter.FuncInfo.newInstance(MODULE_SETTING, "设置", R.drawable.abc_module_10_53));

        funcAdapterBottom_2 = new FuncAdapter(mContext, mMainFuncListBottom_2);
        gv_personal_myfunc_bottom_2.setAdapter(funcAdapterBottom_2);


        // This receiver is registered while the view is being created. noticeNumReceiver is
        // registered later, in onViewCreated.
        registRefreshNotificationBroadCastReceiver();

        // The listener ignores isLoadRemoteData, so ads load every time the child fragment reports
        // its layout finished.
        personalFrg = QiYeXinXiKuPersonalFragmentFirst
                .newInstance(mUserId);
        personalFrg
                .setOnLayoutFinishListener(new MainActivity.OnLayoutFinishListener() {
                    @Override
                    public void onLayoutFinish(boolean isLoadRemoteData) {

                        // 加载广告
                        LoadAdsTask loadAdsTask = new LoadAdsTask(new LoadAdsTask.OnLoadFinishListener() {
                            @Override
                            public void onFinish(List<AdInfo> adInfoList) {
                                // 展示广告
                                if (adInfoList != null && adInfoList.size() > 0) {
                                    initConvenientBanner(adInfoList);//设置广告
                                }
                            }
                        });
                        // The ad load runs on ThreadUtils.DUAL_MAIN_EXECUTOR instead of the
                        // default AsyncTask executor.
                        loadAdsTask.executeOnExecutor(
                                ThreadUtils.DUAL_MAIN_EXECUTOR);

                    }
                });

        // The child fragment manager ties personalFrg to this fragment's lifecycle. replace swaps
        // out whatever is in top_userInfo_fl. commit is asynchronous, so the child is added after
        // this method returns.
        FragmentManager fmanger = getChildFragmentManager();
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.top_userInfo_fl, personalFrg);
        ft.commit();

        host_unit_text.setText("示例单位 主办\n示例公司 承办");

    }

    /**
     * Sets one shared tile listener on all three grids, the radio-button and pager sync, and the
     * click handlers of the four sections and two link layouts.
     */
    private void initEvent() {
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter is taken from the tapped grid, so one listener finds the right
                // FuncInfo whichever of the three grids was tapped.
                FuncAdapter adapter = (FuncAdapter) parent.getAdapter();
                FuncAdapter.FuncInfo funcInfo = adapter.getItem(position);
                Intent intent = new Intent();

                // Tiles route by funcId. Some open their own activity with a slide-in transition;
                // others go to ShowWebViewActivity with a module id. Ids without a case do
                // nothing.
                switch (funcInfo.funcId) {
                    case MODULE_HYQ:
                        intent.setClass(mContext, ColleagueCircleActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_GONGGAO:
                        // Clears the 公告 badge (count 0, show flag 1) only in the adapter of the
                        // grid that was tapped, then opens the announcements screen.
                        adapter.showBadgeNum(MODULE_GONGGAO, 0, 1);
                        intent.setClass(mContext, AnnouncementActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_ZIXUN:
                        ShowWebViewActivity.getInstance(mContext, MODULE_ZIXUN, 0);
                        break;
                    case MODULE_JULEBUYUANDI:
                        // Sends MODULE_JLBGK (105) instead of the tile's own id (118), so it opens
                        // the same page as the jlbgk_layout click.
                        ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK, 0);
                        break;
                    case MODULE_PZSH:
                        ShowWebViewActivity.getInstance(mContext, MODULE_PZSH, 0);
                        break;
                    case MODULE_XMXX:
                        ShowWebViewActivity.getInstance(mContext, MODULE_XMXX, 0);
                        break;
                    case MODULE_zhibo:
                        ShowWebViewActivity.getInstance(mContext, MODULE_zhibo, 0);
                        break;
                    case MODULE_qiyetuijiehui:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qiyetuijiehui, 0);
                        break;
                    case MODULE_baoxiu:
                        intent.setClass(mContext, CorpBaoXiuActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_qianbao:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qianbao, 0);
                        break;
                    case MODULE_qiangfuli:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qiangfuli, 0);
                        break;
                    case MODULE_QIANDAOYOUJIANG:
                        ShowWebViewActivity.getInstance(mContext, MODULE_QIANDAOYOUJIANG, 0);
                        break;
                    case MODULE_SETTING:
                        // 打开设置页面
                        intent.setClass(mContext, SettingActivity2.class);

                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_GRKJ:
                        // 我的空间
                        int userId = XmppManager.getInstance().getUserId();
                        intent = new Intent();
                        intent.setClass(getActivity(), MySpaceActivity.class);
                        intent.putExtra("userid", userId);

                        startActivity(intent);
                        getActivity()
                                .overridePendingTransition(R.anim.in_from_right,
                                        R.anim.out_of_left_half);
                        break;
                    case MODULE_WEILINGDAXUE:
                        ShowWebViewActivity.getInstance(mContext, MODULE_WEILINGDAXUE, 0);
                        break;
                    case MODULE_SHOUCANG:
                        intent.setClass(mContext, EnshrineActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_MINGPIAN:
                        intent.setClass(mContext, MpMainActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_FUWU:
                        intent.setClass(mContext, CorporateServiceActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_ZHANSHI:
                        ShowWebViewActivity.getInstance(mContext, MODULE_ZHANSHI, 0);
                        break;
                    case MODULE_XUQIU:
                        intent.setClass(mContext, CorpNeedActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_lingpan:
                        intent.setClass(mContext, DiskActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_SHANGCHENG:
                        intent.setClass(mContext, CorpShopActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_QSMX:
                        //奇思妙想
                        intent.setClass(mContext, FancyIdeasActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_YIQIBA:
                        //一起吧
                        intent.setClass(mContext, TogetherActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    default:
                        break;
                }
            }
        };

        gv_personal_myfunc.setOnItemClickListener(clickListener);
        gv_personal_myfunc_bottom_1.setOnItemClickListener(clickListener);
        gv_personal_myfunc_bottom_2.setOnItemClickListener(clickListener);


        // Switches the pager only if the button is checked after the click: left goes to page 0,
        // right goes to page 1.
        rb_left_func.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb = (RadioButton) view;
                if (rb.isChecked()) {
                    main_viewpager.setCurrentItem(0);
                }
            }
        });
        rb_right_func.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb = (RadioButton) view;
                if (rb.isChecked()) {
                    main_viewpager.setCurrentItem(1);
                }
            }
        });


        main_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 checks the left button. Any other index checks the right one, and with
                // two pages that index can only be 1.
                if (i == 0) {
                    rb_left_func.setChecked(true);
                } else {
                    rb_right_func.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens the chat screen directly, with no notification clearing and no custom transition,
        // unlike the other three sections.
        liaotian_layout.setOnClickListener(new View.OnClickListener() {// 聊天

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        CorpChatActivity.class);
                startActivity(intent);
            }
        });

        yantao_layout.setOnClickListener(new View.OnClickListener() {// 研讨

            @Override
            public void onClick(View view) {
                // 清除消息提示
                NotifyManager notifyManager = NotifyManager
                        .getInstance(getActivity());
                // Clears pending notifications for this module before opening the list.
                // SubjectListActivity receives the module through the "moduleid" extra.
                notifyManager.cancelModule(MODULE_YANTAO);
                Intent intent = new Intent();
                intent.putExtra("moduleid", MODULE_YANTAO);
                intent.setClass(getActivity(), SubjectListActivity.class);

                startActivity(intent);
                getActivity()
                        .overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);

            }
        });

        shangtan_layout.setOnClickListener(new View.OnClickListener() {// 商谈

            @Override
            public void onClick(View view) {
                // 清除消息提示
                NotifyManager notifyManager = NotifyManager
                        .getInstance(getActivity());
                // Same flow as 研讨, but with MODULE_SHANGTAN (29) as the cancelled and passed
                // module.
                notifyManager.cancelModule(MODULE_SHANGTAN);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SubjectListActivity.class);
                intent.putExtra("moduleid", MODULE_SHANGTAN);
                startActivity(intent);
                getActivity()
                        .overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);
            }
        });

        luntan_layout.setOnClickListener(new View.OnClickListener() {// 论坛

            @Override
            public void onClick(View view) {
                // 清除消息提示
                NotifyManager notifyManager = NotifyManager
                        .getInstance(getActivity());
                // The 论坛 section uses MODULE_ZXUN (35), so it matches the id checked for forum_num
                // in the badge receiver.
                notifyManager.cancelModule(MODULE_ZXUN);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SubjectListActivity.class);
                intent.putExtra("moduleid", MODULE_ZXUN);
                startActivity(intent);
                getActivity()
                        .overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);
            }
        });

        jlbgk_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK, 0);
            }
        });
        xshc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowWebViewActivity.getInstance(mContext, MODULE_XSHC, 0);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If onViewCreated runs again, the previous receiver is unregistered first, so only one
        // noticeNumReceiver stays registered on mContext.
        if (noticeNumReceiver != null)
            mContext.unregisterReceiver(noticeNumReceiver);
        noticeNumReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Only the three actions added to the filter below reach this receiver. Each is
                // handled by one of the two branches.
                if (action.equals("com.mos.action.NOTICE.NUM")) {
                    // 更新角标数量
                    int type = intent.getIntExtra("num_type", 0);// 范围类型

                    // num_type 3 carries a module badge and num_type 2 carries the chat badge. Any
                    // other type, or a missing one (default 0), changes nothing.
                    if (type == 3) {//应用模块
                        int num_num = intent.getIntExtra("num_num", 0);
                        // A missing module id defaults to -1. It matches none of the three section
                        // ids, so it goes to the adapters.
                        int num_moduleId = intent.getIntExtra("num_moduleId", -1);
                        int num_show = intent.getIntExtra("num_show", 0);

                        // The three section ids update their own badges through
                        // NotificationsManager.setViewBadge. Every other id goes to all three tile
                        // adapters, whichever grid holds the tile.
                        if (num_moduleId == MODULE_YANTAO) {// 研讨
                            NotificationsManager.setViewBadge(num_num, subject_num);
                        } else if (num_moduleId == MODULE_SHANGTAN) {// 商谈
                            NotificationsManager.setViewBadge(num_num, discuss_num);
                        } else if (num_moduleId == MODULE_ZXUN) {// 论坛
                            NotificationsManager.setViewBadge(num_num, forum_num);
                        } else {
                            if (funcAdapter != null) {
                                funcAdapter.showBadgeNum(num_moduleId, num_num, num_show);
                            }
                            if (funcAdapterBottom_1 != null) {
                                funcAdapterBottom_1.showBadgeNum(num_moduleId, num_num, num_show);
                            }
                            if (funcAdapterBottom_2 != null) {
                                funcAdapterBottom_2.showBadgeNum(num_moduleId, num_num, num_show);
                            }
                        }

                    } else if (type == 2) { // 聊天角标

                        int num_num = intent.getIntExtra("num_num", 0);
                        int num_show = intent.getIntExtra("num_show", 0);
                        // Chat badge capping: 7 shows "7", 150 shows "99+", and 0 or a negative
                        // count sets "0" and hides the badge.
                        if (num_num > 0) {
                            String text = num_num + "";
                            if (num_num > 99)
                                text = "99+";
                            chat_num.setText(text);
                            chat_num.show();
                        } else {
                            chat_num.setText("0");
                            chat_num.hide();
                        }
                    }
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION")
                        || action.equals("ACTION_REFRESH_NOTIFICATION")) {

                    // The other two actions don't carry a count. They make NotificationsManager
                    // run its execute step for the host activity.
                    NotificationsManager notificationsManager = NotificationsManager
                            .getInstance(getActivity());
                    notificationsManager.execute();
                }
            }

        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.action.NOTICE.NUM");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
        // Registered on the activity context, so it stays active until onDestroy unregisters it,
        // not just while the view exists.
        mContext.registerReceiver(noticeNumReceiver, mFilter);
    }

    /**
     * Public, so it can be called again. It unregisters any earlier mRefreshReceiver before
     * registering the new one, which keeps a single instance.
     */
    public void registRefreshNotificationBroadCastReceiver() {
        if (mRefreshReceiver != null)
            mContext.unregisterReceiver(mRefreshReceiver);
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {

                    if (funcAdapter != null) {
                        // 8 is MODULE_GONGGAO. Each prompt broadcast adds one to the 公告 badge in
                        // every adapter, reading the adapter's current count first. For example, 2
                        // becomes 3 with the show flag 1.
                        int notifyNum = funcAdapter.getFuncNum(8);
                        funcAdapter.showBadgeNum(8, notifyNum + 1, 1);
                    }
                    if (funcAdapterBottom_1 != null) {
                        int notifyNum = funcAdapterBottom_1.getFuncNum(8);
                        funcAdapterBottom_1.showBadgeNum(8, notifyNum + 1, 1);
                    }
                    if (funcAdapterBottom_2 != null) {
                        int notifyNum = funcAdapterBottom_2.getFuncNum(8);
                        funcAdapterBottom_2.showBadgeNum(8, notifyNum + 1, 1);
                    }
                } else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action)) {
                    // The chat count is taken from the badge's own text, so it continues from the
                    // value the NOTICE.NUM receiver last set.
                    String nums = chat_num.getText().toString();
                    // 角标已显示为上限文字时不再累加
                    if (Util.isNullOrEmpty(nums) || "999+".equals(nums) || "99+".equals(nums)) {
                        return;
                    }

                    // Increment example: "5" becomes "6", and "999" becomes 1000, which displays
                    // "999+". From then on, further broadcasts return early. Text that is neither
                    // empty, a cap string nor an integer makes parseInt throw.
                    int num = Integer.parseInt(nums);
                    num = num + 1;
                    String text = num + "";
                    if (num > 999)
                        text = "999+";

                    chat_num.setText(text);
                    chat_num.show();
                }

            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
        mFilter.addAction("com.mos.client.SHOW_CHAT_NOTIFICATION");
        mContext.registerReceiver(mRefreshReceiver, mFilter);
    }

    /**
     * Both receivers are unregistered together. Any exception from unregisterReceiver, such as one
     * for a receiver that is not registered, is caught and printed, so the rest of destruction is
     * not affected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (noticeNumReceiver != null)
                mContext.unregisterReceiver(noticeNumReceiver);
            if (mRefreshReceiver != null) {
                mContext.unregisterReceiver(mRefreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
