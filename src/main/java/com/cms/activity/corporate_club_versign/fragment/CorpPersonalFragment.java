/*
 * Builds a home screen fragment with several parts: user info from a child
 * CorpPersonalFragmentFirst, an optional ad banner, a four-tile main grid, three more tile grids
 * on a ViewPager switched by three radio buttons, and four shortcut tiles with badges. Tile labels
 * come from a GetCompanyInfo taken from the application or, failing that, from the serialized
 * "company" file, with a fixed default label for any empty field. One item-click listener serves
 * every grid and turns a tile's funcId into either an activity launch or a ShowWebViewActivity
 * page. Two broadcast receivers keep badge counts and icons current. Both are registered on the
 * context stored in onAttach and unregistered from it in onDestroy.
 */
package com.cms.activity.corporate_club_versign.fragment;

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
import com.cms.activity.corporate_club_versign.YunNanCorpBanner;
import com.cms.activity.corporate_club_versign.ZhiboJianTangActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherActivity;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.tasks.LoadAdsTask;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.adapter.MyPagerAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.ViewPagerCustom;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Holds view references, tile lists and adapters that stay null until onCreateView runs, so any
 * callback touching them depends on the view having been created first.
 */
@Deprecated
public class CorpPersonalFragment extends Fragment {
    /**
     * Action names published for other classes. The receivers in this fragment filter on their own
     * literal strings, none of which equals these constants, so sending one of these actions does
     * not reach them.
     */
    public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
    public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
    public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
    public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
    public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
    public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";

    /**
     * Creates the fragment without an arguments bundle. The user id and company data are read from
     * singletons during onCreate and onCreateView rather than passed in.
     */
    public static CorpPersonalFragment newInstance() {
        CorpPersonalFragment newFragment = new CorpPersonalFragment();
        return newFragment;
    }

    /**
     * Created in onCreateView around the rl_net_tip layout, registered in onResume and
     * unregistered in onPause. onResume depends on onCreateView having run first, which the
     * fragment lifecycle gives when the fragment has a view.
     */
    private BaseConnectionListener baseConnectionListener;

    /**
     * Module ids are used in four ways: as FuncInfo funcId values, as the page id handed to
     * ShowWebViewActivity, as the id given to NotifyManager.cancelModule, and as the value matched
     * against the num_moduleId broadcast extra. They must stay distinct because they are case
     * labels in one switch in initEvent, and Java rejects duplicate labels.
     */
    public static final int MODULE_LIAOTIAN = 2;// 聊天
    public static final int MODULE_LUNTAN = 3;//论坛
    public static final int MODULE_GONGGAO = 8;// 公告
    public static final int MODULE_HYQ = 7;//会员圈
    public static final int MODULE_ZIXUN = 19;// 资讯
    public static final int MODULE_PZSH = 21;// 品质生活
    public static final int MODULE_XMXX = 22;// 项目信息
    public static final int MODULE_YANTAO = 23;// 研讨
    public static final int MODULE_FUWU = 24;//服務
    public static final int MODULE_XUQIU = 26;// 需求
    public static final int MODULE_SHANGTAN = 29;//商谈
    public static final int MODULE_QSMX = 31;// 每日一聚
    public static final int MODULE_YIQIBA = 32;// 一起吧
    public static final int MODULE_ZXUN = 35;// 资讯
    public static final int MODULE_HUATI = 65;// 话题
    /**
     * Opened both by the JULEBUYUANDI tile and by the jlbgk_layout click.
     */
    public static final int MODULE_JLBGK = 105;//俱乐部管控
    /**
     * Used only by the xshc_layout click and never listed as a tile.
     */
    public static final int MODULE_XSHC = 106;

    public static final int MODULE_SHANGCHENG = 114;//商城
    public static final int MODULE_ZHANSHI = 110;//展示
    public static final int MODULE_SHOUCANG = 113;// 收藏
    public static final int MODULE_MINGPIAN = 123;//名片
    public static final int MODULE_qianbao = 131;//钱包
    public static final int MODULE_qiangfuli = 122;// 抢福利
    public static final int MODULE_baoxiu = 121;// 报修
    public static final int MODULE_huiyuandongtai = 120;//会员动态
    public static final int MODULE_SETTING = 10;// 设置
    public static final int MODULE_tongzhi = 130;//通知

    public static final int MODULE_kecheng = 128;// 课程
    public static final int MODULE_qiyetuijiehui = 127;// 企业推介会
    public static final int MODULE_zhibo = 126;// 直播
    public static final int MODULE_QIANDAOYOUJIANG = 125;// 签到有奖
    public static final int MODULE_lingpan = 124;// 令盘
    public static final int MODULE_zhibojiangtang = 132;//直播讲堂
    public static final int MODULE_GRKJ = 117;//个人空间
    public static final int MODULE_JULEBUYUANDI = 118;//俱乐部园地
    public static final int MODULE_WEILINGDAXUE = 119;//微令大学
    public static final int MODULE_jinpushuipinceshi = 129;// 金普水品测试
    public static final int MODULE_JIAOLIUHUI = 133;// 交流会
    public static final int MODULE_GONGYIJIANGUO = 134;// 公益建国

    /**
     * The main grid lives in the fragment layout. Each bottom grid sits in its own
     * widget_func_list page of the pager.
     */
    private GridView gv_personal_myfunc; // 功能列表
    private GridView gv_personal_myfunc_bottom_1; // 底部功能列表1
    private GridView gv_personal_myfunc_bottom_2; // 底部功能列表2
    private GridView gv_personal_myfunc_bottom_3; // 底部功能列表3

    /**
     * Each list is built once in initView and handed to the adapter with the same suffix. The
     * adapters later receive badge and icon updates keyed by module id.
     */
    private List<FuncInfo> mMainFuncList;
    private List<FuncInfo> mMainFuncListBottom_1;
    private List<FuncInfo> mMainFuncListBottom_2;
    private List<FuncInfo> mMainFuncListBottom_3;
    private FuncAdapter funcAdapter;
    private FuncAdapter funcAdapterBottom_1;
    private FuncAdapter funcAdapterBottom_2;
    private FuncAdapter funcAdapterBottom_3;

    /**
     * Shortcut tiles whose clicks are set in initEvent. The liaotian, yantao, shangtan and luntan
     * tiles each carry a badge on their text view.
     */
    private LinearLayout jlbgk_layout;
    private FrameLayout liaotian_layout;
    private FrameLayout luntan_layout;
    private FrameLayout shangtan_layout;
    private FrameLayout yantao_layout;
    private LinearLayout xshc_layout;

    private TextView discuss_tv, chat_tv, forum_tv, subject_tv;
    /**
     * The text of chat_num doubles as the stored chat count. mRefreshReceiver parses it back to
     * add one, so within this class it only holds digits, "99+" or "999+".
     */
    private BadgeView chat_num;
    private BadgeView subject_num;
    private BadgeView forum_num;
    private BadgeView discuss_num;

    /**
     * Set in onAttach. Receivers are registered and unregistered on this same context, so the
     * pairing holds only while it is not replaced.
     */
    private Context mContext;

    /**
     * Read once in onCreate and passed to the child info fragment. A later change of user is not
     * picked up until the fragment is created again.
     */
    private int mUserId;

    private TextView tvOverWork;
    /**
     * Looked up after initView. It is read only in initConvenientBanner, which runs from the
     * asynchronous ad-loading callback started after the child fragment reports its layout done.
     */
    ConvenientBanner convenientBanner;

    /**
     * guideContainer and rootView are handed to UserIvSet.showHeadGuide together with the view the
     * child fragment reports.
     */
    private LinearLayout guideContainer;

    private AbsoluteLayout rootView;

    private CorpPersonalFragmentFirst personalFrg;

    /**
     * Holds exactly three pages. Page index 0, 1 and 2 maps to rb_left_func, rb_2_func and
     * rb_right_func in both directions through the listeners set in initEvent.
     */
    private ViewPagerCustom main_viewpager;

    private RadioButton rb_left_func;
    private RadioButton rb_2_func;
    private RadioButton rb_right_func;

    /**
     * The order of this list fixes each page's index: view1 with the bottom_1 grid is page 0,
     * view3 is page 2.
     */
    private List<View> views;
    TextView host_unit_text;

    @Override
    public void onAttach(Activity activity) {
        // Stores the context before super so that mContext is ready for onCreate, where
        // SharedPreferencesUtils needs it.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = XmppManager.getInstance().getUserId();
        // Kept for initConvenientBanner, which reads the "rootid" preference from it.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);
    }

    @Override
    public void onResume() {
        // Paired with unRegister in onPause, so each resumed period registers the listener once.
        baseConnectionListener.register();
        super.onResume();
    }

    @Override
    public void onPause() {
        baseConnectionListener.unRegister();
        super.onPause();
    }

    /**
     * Public hook with a null check, because callers may reach it before onCreateView has created
     * the listener.
     */
    public void upDateNetState() {
        if (baseConnectionListener != null)
            baseConnectionListener.initNetLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main_personal_corp, container, false);

        main_viewpager = (ViewPagerCustom) view.findViewById(R.id.main_viewpager);

        // Three pages are inflated from one layout and each carries a GridView with the same id.
        // That is why each lookup runs on its own page view rather than on the fragment view.
        View view1 = inflater.inflate(R.layout.widget_func_list, container, false);
        View view2 = inflater.inflate(R.layout.widget_func_list, container, false);
        View view3 = inflater.inflate(R.layout.widget_func_list, container, false);
        gv_personal_myfunc_bottom_1 = (GridView) view1.findViewById(R.id.gv_personal_myfunc);
        gv_personal_myfunc_bottom_2 = (GridView) view2.findViewById(R.id.gv_personal_myfunc);
        gv_personal_myfunc_bottom_3 = (GridView) view3.findViewById(R.id.gv_personal_myfunc);

        views = new ArrayList<>();
        views.add(view1);
        views.add(view2);
        views.add(view3);

        // The pager shows the three page views in list order.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(views);
        main_viewpager.setAdapter(myPagerAdapter);

        baseConnectionListener = new BaseConnectionListener(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_net_tip));
        gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_personal_myfunc);
        tvOverWork = (TextView) view.findViewById(R.id.tvOverWork);
        chat_tv = (TextView) view.findViewById(R.id.liaotian_tv);
        subject_tv = (TextView) view.findViewById(R.id.yantao_tv);
        discuss_tv = (TextView) view.findViewById(R.id.shangtan_tv);
        forum_tv = (TextView) view.findViewById(R.id.luntan_tv);
        guideContainer = (LinearLayout) view.findViewById(R.id.guideContainer);
        rootView = (AbsoluteLayout) view.findViewById(R.id.rootView);
        liaotian_layout = (FrameLayout) view.findViewById(R.id.liantan_layout);
        yantao_layout = (FrameLayout) view.findViewById(R.id.yantao_layout);
        shangtan_layout = (FrameLayout) view.findViewById(R.id.shangtan_layout);
        luntan_layout = (FrameLayout) view.findViewById(R.id.luntan_layout);
        xshc_layout = (LinearLayout) view.findViewById(R.id.xshc_layout);
        jlbgk_layout = (LinearLayout) view.findViewById(R.id.jlbgk_layout);
        host_unit_text = (TextView) view.findViewById(R.id.host_unit_text);
        // Each badge anchors to its tile's text view with position 1 and a 30 dp horizontal margin
        // converted through dipToPixels, so the four badges sit alike.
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
        rb_2_func = (RadioButton) view.findViewById(R.id.rb_2_func);
        rb_right_func = (RadioButton) view.findViewById(R.id.rb_right_func);

        // Order matters here. initView fills the grids found above and registers mRefreshReceiver,
        // which reads chat_num. initEvent wires the layouts and radio buttons. All lookups and
        // badges must therefore precede these two calls.
        initView();
        initEvent();
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);

        return view;

    }

    /**
     * Shows the banner and picks the banner class from the "rootid" preference, which is -1 when
     * unset. For example, a stored 8495 gives YunNanCorpBanner, while 0, -1 or any other value
     * gives CorpBanner. This value comes from shared preferences, while initView takes its rootid
     * from GetCompanyInfo.
     */
    private void initConvenientBanner(List<AdInfo> ads) {
        convenientBanner.setVisibility(View.VISIBLE);
        if (sharedPrefsUtils.getParam("rootid",-1) == 8495){
            YunNanCorpBanner corpBanner = new YunNanCorpBanner(getActivity(), ads);
            corpBanner.init(convenientBanner);
        }
        else {
            CorpBanner corpBanner = new CorpBanner(getActivity(), ads);
            corpBanner.init(convenientBanner);
        }
    }

    SharedPreferencesUtils sharedPrefsUtils;

    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver noticeNumReceiver;

    /**
     * Registered from initView through registRefreshNotificationBroadCastReceiver and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Fills the four tile grids from company data, registers the refresh receiver, attaches the
     * child info fragment and sets the host-unit text. Tile placement depends on the company
     * config and root id, so the same module can appear on different pages for different
     * companies.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        BaseApplication app = BaseApplication.getInstance();

        // Uses the application's cached copy first, then the serialized "company" file. Both can
        // be null, so every label below checks for null before reading a field.
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null)
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");

        // 主功能
        mMainFuncList = new ArrayList<FuncInfo>();
        // Each label uses the company field when it is non-empty and the fixed default literal
        // otherwise. For example, clubinfoname null or "" gives the default label.
        mMainFuncList.add(FuncInfo.newInstance(MODULE_JULEBUYUANDI,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.clubinfoname : null) ? getCompanyInfo.clubinfoname : "俱乐部园地", R.drawable.icon_geren_julebu));
        mMainFuncList.add(FuncInfo.newInstance(MODULE_YIQIBA,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.together : null) ? getCompanyInfo.together : "一起吧", R.drawable.icon_geren_yiqiba));
        // A config of 0 puts the HYQ tile here. Any other config puts the tongzhi tile here and
        // moves HYQ to the second pager page. With no company data, the tongzhi tile is shown and
        // no HYQ tile appears at all, because the second-page check also requires a non-null
        // company.
        if (getCompanyInfo != null && getCompanyInfo.config == 0)
            mMainFuncList.add(FuncInfo.newInstance(MODULE_HYQ, !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.clubcenter : null) ? getCompanyInfo.clubcenter : "会员圈", R.drawable.icon_huiyuanquan));
        else
            mMainFuncList.add(FuncInfo.newInstance(MODULE_tongzhi, "挂钩联系卡", R.drawable.abc_yn_gglxr));

        // The main grid therefore holds four tiles in every case.
        mMainFuncList.add(FuncInfo.newInstance(MODULE_WEILINGDAXUE, !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.collagename : null) ? getCompanyInfo.collagename : "微令大学", R.drawable.icon_geren_daxue));
        funcAdapter = new FuncAdapter(mContext, mMainFuncList);
        gv_personal_myfunc.setAdapter(funcAdapter);

        // #################################################
        // 個人隨身功能
        mMainFuncListBottom_1 = new ArrayList<FuncInfo>();

        // First pager page: eight tiles in fixed order.
        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_zhibo,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.live : null) ? getCompanyInfo.live : "专家讲座直播", R.drawable.icon_zhibo));
        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_FUWU,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.service : null) ? getCompanyInfo.service : "服务", R.drawable.icon_fuwu));
        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_XUQIU,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.ganji : null) ? getCompanyInfo.ganji : "需要", R.drawable.icon_xuqiu));

        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_ZHANSHI, "展示", R.drawable.icon_zhanshi));
        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_qiyetuijiehui,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.liveother : null) ? getCompanyInfo.liveother : "企业主题直播", R.drawable.qiyetuijiehui_icon));
        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_MINGPIAN,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.card : null) ? getCompanyInfo.card : "名片", R.drawable.icon_mingpian));

        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_QIANDAOYOUJIANG, "签到有奖", R.drawable.corp_qiandao_icon));
        // Uses the animated icon when company data is missing or welfarenumber is above zero, and
        // the static icon when it is zero or negative. The initial value is overwritten in both
        // branches.
        int resid = R.drawable.anim_qiangful;
        if (getCompanyInfo == null || getCompanyInfo.welfarenumber > 0) {
            resid = R.drawable.anim_qiangful;
        } else {
            resid = R.drawable.qiangfuli_icon;
        }
        mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_qiangfuli,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.welfare : null) ? getCompanyInfo.welfare : "抢福利",
                resid));

        funcAdapterBottom_1 = new FuncAdapter(mContext, mMainFuncListBottom_1);
        gv_personal_myfunc_bottom_1.setAdapter(funcAdapterBottom_1);

        // #################################################
        // 個人公共資訊功能
        mMainFuncListBottom_2 = new ArrayList<FuncInfo>();

        // Second pager page: seven tiles, or eight when the HYQ tile is added for a non-zero
        // config.
        mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_QSMX,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.gathering : null) ? getCompanyInfo.gathering : "每日一聚", R.drawable.icon_meiriyiju));
        mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_ZIXUN,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.newsname : null) ? getCompanyInfo.newsname : "资讯", R.drawable.icon_zixuan));

        if (getCompanyInfo != null && getCompanyInfo.config != 0)
            mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_HYQ,
                    !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.clubcenter : null) ? getCompanyInfo.clubcenter : "会员圈", R.drawable.icon_huiyuanquan));

        mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_GRKJ,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.articleName : null) ? getCompanyInfo.articleName : "个人空间", R.drawable.icon_kongjian));

        // rootid stays 0 without company data and is reused for the third page. With 8495, this
        // page gets the kecheng tile and the lingpan tile moves to the third page. Any other value
        // keeps lingpan here, so exactly one lingpan tile exists either way.
        int rootid = 0;
        if (getCompanyInfo != null) {
            rootid = getCompanyInfo.getRootid();
            if (rootid == 8495)
                mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_kecheng,
                        !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.course : null) ? getCompanyInfo.course : "金普课程", R.drawable.icon_jinpukecheng));
            else
                mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_lingpan,
                        !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.disk : null) ? getCompanyInfo.disk : "令盘", R.drawable.icon_lingpan));
        }else
            mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_lingpan,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.disk : null) ? getCompanyInfo.disk : "令盘", R.drawable.icon_lingpan));

        mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_GONGGAO,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.announcementlist : null) ? getCompanyInfo.announcementlist : "公告", R.drawable.icon_gonggao));

        mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_PZSH,
                !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.qualitylife : null) ? getCompanyInfo.qualitylife : "品质生活", R.drawable.icon_pinzhishenghuo));
        mMainFuncListBottom_2.add(FuncInfo.newInstance(MODULE_SHOUCANG, "收藏", R.drawable.icon_shoucang));

        funcAdapterBottom_2 = new FuncAdapter(mContext, mMainFuncListBottom_2);
        gv_personal_myfunc_bottom_2.setAdapter(funcAdapterBottom_2);

        //############################################
        //个人公共通知功能
        mMainFuncListBottom_3 = new ArrayList<FuncInfo>();
        // Third pager page: four tiles, or five when rootid is 8495.
        mMainFuncListBottom_3.add(FuncInfo.newInstance(MODULE_qianbao, "微令钱包", R.drawable.weiling_qiaobao));
        if (rootid == 8495)
            mMainFuncListBottom_3.add(FuncInfo.newInstance(MODULE_lingpan,
                    !Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.disk : null) ? getCompanyInfo.disk : "令盘", R.drawable.icon_lingpan));

        mMainFuncListBottom_3.add(FuncInfo.newInstance(MODULE_zhibojiangtang, "课程培训", R.drawable.icon_zhibojiangtang));

        mMainFuncListBottom_3.add(FuncInfo.newInstance(MODULE_SETTING, "设置", R.drawable.abc_module_10_53));
        mMainFuncListBottom_3.add(FuncInfo.newInstance(MODULE_JIAOLIUHUI, "会议", R.drawable.jiaoliuhui_icon));//交流会

        funcAdapterBottom_3 = new FuncAdapter(mContext, mMainFuncListBottom_3);
        gv_personal_myfunc_bottom_3.setAdapter(funcAdapterBottom_3);

        // The registering method first unregisters any earlier receiver, so running initView again
        // on a recreated view does not leave two registered.
        registRefreshNotificationBroadCastReceiver();

        personalFrg = CorpPersonalFragmentFirst.newInstance(mUserId); // 个人公共信息
        // Runs once the child fragment reports its layout done; the isLoadRemoteData flag is
        // ignored. It starts ad loading and picks the QSMX icon from app.gatheringtwinkle: 1
        // selects anim_meiriyiju_kuai, 2 selects anim_meiriyiju_man, and any other value leaves
        // the current icon.
        personalFrg.setOnLayoutFinishListener(new MainActivity.OnLayoutFinishListener() {
            @Override
            public void onLayoutFinish(boolean isLoadRemoteData) {
                LoadAdsTask loadAdsTask = new LoadAdsTask(new LoadAdsTask.OnLoadFinishListener() {
                    @Override
                    public void onFinish(List<AdInfo> ads) {
                        // A null or empty result leaves the banner untouched, so the banner is
                        // made visible only when there are ads to show.
                        if (ads != null && ads.size() > 0) {
                            initConvenientBanner(ads);
                        }
                    }
                });
                // Runs the ad load on the shared DUAL_MAIN_EXECUTOR rather than the default
                // AsyncTask executor.
                loadAdsTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
                if (app.gatheringtwinkle == 1)
                    funcAdapterBottom_2.changeFuncIcon(MODULE_QSMX, R.drawable.anim_meiriyiju_kuai);
                else if (app.gatheringtwinkle == 2)
                    funcAdapterBottom_2.changeFuncIcon(MODULE_QSMX, R.drawable.anim_meiriyiju_man);
            }
        });
        // The child fragment manager ties the info fragment to this fragment's lifecycle. commit
        // is asynchronous, so the child's view and its listeners fire only after onCreateView
        // returns.
        FragmentManager fmanger = getChildFragmentManager();
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.top_userInfo_fl, personalFrg);
        ft.commit();
        // Host text priority is organizer, then smallname, then fullname, each prefixed with
        // "主办单位：". smallname and fullname get "互动俱乐部" replaced by "服务中心", while organizer is used
        // as is. For example, empty smallname and organizer with fullname "A互动俱乐部" shows
        // "主办单位：A服务中心". Without company data, the text view keeps its layout text.
        if (getCompanyInfo != null) {
            boolean f = false;
            String smallname = getCompanyInfo.getSmallname();

            String fullname = getCompanyInfo.getCompanyname();
            if (!Util.isNullOrEmpty(smallname)) {
                f = true;
                smallname = "主办单位：" + smallname.replace("互动俱乐部", "服务中心");
            }
            if (!Util.isNullOrEmpty(fullname)) {
                fullname = "主办单位：" + fullname.replace("互动俱乐部", "服务中心");
            }
            if (!Util.isNullOrEmpty(getCompanyInfo.organizer)) {
                f = true;
                smallname = "主办单位：" + getCompanyInfo.organizer;
            }
            host_unit_text.setText(f ? smallname : fullname);
        }

        // When the child fragment reports its view, UserIvSet shows the head guide using rootView
        // and guideContainer.
        personalFrg.setOnViewShowListener(new CorpPersonalFragmentFirst.OnViewShowListener() {
            @Override
            public void onViewShow(View v) {
                UserIvSet userIvSet = new UserIvSet(getActivity());
                userIvSet.showHeadGuide(v,rootView,guideContainer);

            }
        });


    }

    /**
     * Wires four things: one shared item-click listener to all four grids, two-way sync between
     * the pager and its radio buttons, and direct click handlers for the six shortcut layouts.
     */
    private void initEvent() {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked grid's own adapter resolves the item, so the one listener works for
                // any of the four grids.
                FuncAdapter adapter = (FuncAdapter) parent.getAdapter();
                FuncInfo info = adapter.getItem(position);
                Intent intent = new Intent();
                Class<?> cls = null;
                // Tiles launch in one of two ways. Cases that set cls are started after the switch
                // with the slide-in transition. Cases that call ShowWebViewActivity.getInstance
                // open a web page at once and leave cls null. An id without a case does nothing.
                switch (info.funcId) {
                    case MODULE_MINGPIAN:
                        cls = MpMainActivity.class;
                        break;

                    case MODULE_ZHANSHI:
                        ShowWebViewActivity.getInstance(mContext, MODULE_ZHANSHI, 0);

                        break;
                    case MODULE_tongzhi:
                        ShowWebViewActivity.getInstance(mContext, MODULE_tongzhi, 0);
                        break;
                    case MODULE_XMXX://项目信息
                        ShowWebViewActivity.getInstance(mContext, MODULE_XMXX, 0);
                        break;
                    case MODULE_SETTING:
                        cls = SettingActivity2.class;
                        break;
                    case MODULE_SHANGCHENG:// 商城
                        cls = CorpShopActivity.class;
                        break;
                    case MODULE_ZIXUN:// 资讯
                        ShowWebViewActivity.getInstance(mContext, MODULE_ZIXUN, 0);
                        break;
                    case MODULE_PZSH: //品質生活

                        ShowWebViewActivity.getInstance(mContext, MODULE_PZSH, 0);
                        break;
                    case MODULE_YIQIBA:
                        cls = TogetherActivity.class;
                        break;
                    case MODULE_HYQ:// 会员圈
                        cls = ColleagueCircleActivity.class;
                        break;
                    case MODULE_SHOUCANG://收藏
                        cls = EnshrineActivity.class;
                        break;
                    case MODULE_GRKJ://个人空间
                        // Builds and starts its own intent with the userid extra, leaving cls null
                        // so the common launch after the switch does not start a second activity.
                        int userId = XmppManager.getInstance().getUserId();
                        intent = new Intent();
                        intent.setClass(getActivity(),
                                MySpaceActivity.class);
                        intent.putExtra("userid",
                                userId);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                        break;
                    case MODULE_JULEBUYUANDI://俱乐部园地
                        // Opens the page for MODULE_JLBGK, not the tile's own id, which is the
                        // same page the jlbgk_layout click opens.
                        ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK, 0);
                        break;
                    case MODULE_WEILINGDAXUE: //微令大学
                        ShowWebViewActivity.getInstance(mContext, MODULE_WEILINGDAXUE, 0);
                        break;
                    case MODULE_QSMX: // 天天一聚
                        cls = FancyIdeasActivity.class;
                        break;
                    case MODULE_QIANDAOYOUJIANG: //签到有奖
                        ShowWebViewActivity.getInstance(mContext, MODULE_QIANDAOYOUJIANG, 0);
                        break;
                    case MODULE_GONGGAO:// 公告
                        cls = AnnouncementActivity.class;
                        break;
                    case MODULE_lingpan:
                        cls = DiskActivity.class;
                        break;

                    case MODULE_kecheng:
                        ShowWebViewActivity.getInstance(mContext, MODULE_kecheng, 0);
                        break;
                    case MODULE_qiyetuijiehui:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qiyetuijiehui, 0);
                        break;
                    case MODULE_zhibo:
                        ShowWebViewActivity.getInstance(mContext, MODULE_zhibo, 0);
                        break;
                    case MODULE_baoxiu:
                        cls = CorpBaoXiuActivity.class;
                        break;

                    case MODULE_FUWU://服务
                        cls = CorporateServiceActivity.class;
                        break;
                    case MODULE_XUQIU: //需求
                        cls = CorpNeedActivity.class;
                        break;
                    case MODULE_qianbao:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qianbao, 0);
                        break;
                    case MODULE_zhibojiangtang:
                        cls = ZhiboJianTangActivity.class;
                        break;
                    case MODULE_qiangfuli:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qiangfuli, 0);
                        break;
                    case MODULE_JIAOLIUHUI:
                        cls = JiaoLiuHuiListActivity.class;
                        break;
                    default:
                        break;
                }

                // Reuses the extra-free intent created at the top of the listener and only sets
                // its target class.
                if (cls != null) {
                    intent.setClass(mContext, cls);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }

        };

        gv_personal_myfunc.setOnItemClickListener(onItemClickListener);
        gv_personal_myfunc_bottom_1.setOnItemClickListener(onItemClickListener);
        gv_personal_myfunc_bottom_2.setOnItemClickListener(onItemClickListener);
        gv_personal_myfunc_bottom_3.setOnItemClickListener(onItemClickListener);

        rb_left_func.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager to page 0 only when the press leaves this button checked. The
                // two handlers below do the same for pages 1 and 2.
                if (((RadioButton)v).isChecked())
                    main_viewpager.setCurrentItem(0);
            }
        });
        rb_2_func.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((RadioButton)v).isChecked())
                    main_viewpager.setCurrentItem(1);
            }
        });
        rb_right_func.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((RadioButton)v).isChecked())
                    main_viewpager.setCurrentItem(2);
            }
        });

        main_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors page changes into the radio buttons. Any position other than 0 or 1
                // checks the right button, which covers page 2 of the three.
                if (position == 0)
                    rb_left_func.setChecked(true);
                else if (position == 1)
                    rb_2_func.setChecked(true);
                else
                    rb_right_func.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // 聊天
        liaotian_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A plain launch with no extras, no notification cancel and no custom transition,
                // unlike the other shortcut tiles.
                Intent intent = new Intent(getActivity(), CorpChatActivity.class);
                startActivity(intent);
            }
        });

        // 论坛
        luntan_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears pending MODULE_ZXUN notifications before opening. ZiXunActivity receives
                // the module id and a fixed title.
                NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
                notifyManager.cancelModule(MODULE_ZXUN);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ZiXunActivity.class);
                intent.putExtra("moduleid", MODULE_ZXUN);
                intent.putExtra("title", "我咨询别人的");
                startActivity(intent);
            }
        });

        // 研讨
        yantao_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clears MODULE_YANTAO notifications. SubjectListActivity serves both this tile
                // and the shangtan tile, and the moduleid extra tells them apart.
                NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
                notifyManager.cancelModule(MODULE_YANTAO);
                Intent intent = new Intent();
                intent.putExtra("moduleid", MODULE_YANTAO);
                intent.setClass(getActivity(), SubjectListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        // 商谈
        shangtan_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
                // Same flow as the yantao tile, with MODULE_SHANGTAN as both the cancelled module
                // and the moduleid extra.
                notifyManager.cancelModule(MODULE_SHANGTAN);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SubjectListActivity.class);
                intent.putExtra("moduleid", MODULE_SHANGTAN);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        jlbgk_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both web shortcuts open ShowWebViewActivity directly with their module id and 0.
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

    /**
     * Registers noticeNumReceiver once the activity exists. Any earlier instance is unregistered
     * first, so a repeated call does not register twice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (noticeNumReceiver != null)
            mContext.unregisterReceiver(noticeNumReceiver);
        noticeNumReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // 刷新chat、论坛通知红点数字
                if (action.equals("com.mos.action.NOTICE.NUM")) {

                    // Type 3 updates module badges and type 2 updates the chat badge. Any other
                    // type changes nothing. The other actions do not read num_type.
                    int num_type = intent.getIntExtra("num_type", 0);
                    //联系人消息
                    if (num_type == 3) {
                        int num = intent.getIntExtra("num_num", 0);

                        int moduleId = intent.getIntExtra("num_moduleId", -1);
                        // show is forwarded unchanged to each adapter's showBadgeNum.
                        int show = intent.getIntExtra("num_show", 0);
                        // The three shortcut tiles have their own badges. Every other module id is
                        // passed to the main grid adapter and to the bottom pages.
                        if (moduleId == MODULE_YANTAO) {//研讨
                            NotificationsManager.setViewBadge(num, subject_num);
                        } else if (moduleId == MODULE_SHANGTAN) {//商谈
                            NotificationsManager.setViewBadge(num, discuss_num);
                        } else if (moduleId == MODULE_ZXUN) {//资讯
                            NotificationsManager.setViewBadge(num, forum_num);
                        } else {
                            if (funcAdapter != null) {
                                funcAdapter.showBadgeNum(moduleId, num, show);
                            }
                            if (funcAdapterBottom_1 != null) {
                                funcAdapterBottom_1.showBadgeNum(moduleId, num, show);
                            }
                            if (funcAdapterBottom_2 != null) {
                                funcAdapterBottom_2.showBadgeNum(moduleId, num, show);
                            }
                        }
                    }
                    //聊聊消息
                    else if (num_type == 2) {
                        int num = intent.getIntExtra("num_num", 0);
                        int show = intent.getIntExtra("num_show", 0);
                        // Shows the count capped at "99+": for example, 150 shows "99+" and 7
                        // shows "7". Zero or a negative count hides the badge and resets its text
                        // to "0", so later increments in mRefreshReceiver can still parse it. It
                        // also clears the launcher icon count through ShortcutBadger.
                        if (num > 0) {
                            String tipCount = num + "";
                            if (num > 99) {
                                tipCount = "99+";
                            }

                            chat_num.setText(tipCount);
                            chat_num.show();
                        } else {
                            chat_num.setText("0");
                            chat_num.hide();
                            ShortcutBadger.removeCount(context);
                        }
                    }

                    //显示通知，比如点击模块推送后面消息变图片提示
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION") || action.equals("ACTION_REFRESH_NOTIFICATION")) {
                    // Either of these two actions re-runs the NotificationsManager bound to the
                    // current activity.
                    NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
                    notificationsManager.execute();

                }
                //消除通知红点-不再使用，用通知模块+图片代替红点
                else if (action.equals("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT")) {
                }
            }

        };
        // Four actions are registered. The reddot action is received but produces no change.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.action.NOTICE.NUM");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
        mFilter.addAction("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
        mContext.registerReceiver(noticeNumReceiver, mFilter);

    }

    /**
     * Public so callers can register again. It unregisters the previous receiver on mContext
     * before creating a new one. The receiver handles announcement prompts, chat increments and
     * the QSMX icon refresh.
     */
    public void registRefreshNotificationBroadCastReceiver() {
        if (mRefreshReceiver != null)
            mContext.unregisterReceiver(mRefreshReceiver);
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Raises the GONGGAO badge by one on each of the first three adapters, reading the
                // current count first. For example, a count of 2 becomes 3 with show flag 1.
                if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) // 显示主界面通知图标
                {
                    if (funcAdapter != null) {
                        int num = funcAdapter.getFuncNum(MODULE_GONGGAO);
                        funcAdapter.showBadgeNum(MODULE_GONGGAO, ++num, 1);
                    }
                    if (funcAdapterBottom_1 != null) {
                        int num = funcAdapterBottom_1.getFuncNum(MODULE_GONGGAO);
                        funcAdapterBottom_1.showBadgeNum(MODULE_GONGGAO, ++num, 1);
                    }
                    if (funcAdapterBottom_2 != null) {
                        int num = funcAdapterBottom_2.getFuncNum(MODULE_GONGGAO);
                        funcAdapterBottom_2.showBadgeNum(MODULE_GONGGAO, ++num, 1);
                    }
                } else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action) || "com.mos.client.SHOW_CHAT_refresh".equals(action)) {
                    // Increments the chat count from the badge's own text, capping at "999+" here
                    // while noticeNumReceiver caps at "99+". A capped or empty text stops further
                    // increments. For example, "998" becomes "999" and "999" becomes "999+".
                    // Within this class the text holds only digits or those caps, so parseInt
                    // always gets a number.
                    String n = chat_num.getText().toString();
                    // 已封顶的计数（"99+"/"999+"）不再累加
                    if (!Util.isNullOrEmpty(n) && !"999+".equals(n) && !"99+".equals(n)) {
                        int num = Integer.parseInt(n);
                        String tipCount = (++num) + "";
                        if (num > 999) {
                            tipCount = "999+";
                        }
                        chat_num.setText(tipCount);
                        chat_num.show();
                    }
                } else if ("com.mos.client.ACTION_refresh_meiriyiju_icon".equals(action)) {
                    // Makes the same icon choice as the layout-finish listener in initView, so a
                    // broadcast can update the QSMX tile later.
                    BaseApplication app = BaseApplication.getInstance();
                    if (app.gatheringtwinkle == 1)
                        funcAdapterBottom_2.changeFuncIcon(MODULE_QSMX, R.drawable.anim_meiriyiju_kuai);
                    else if (app.gatheringtwinkle == 2)
                        funcAdapterBottom_2.changeFuncIcon(MODULE_QSMX, R.drawable.anim_meiriyiju_man);
                }
            }
        };

        // These four actions match the branches of the receiver above one for one.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
        mFilter.addAction("com.mos.client.SHOW_CHAT_NOTIFICATION");
        mFilter.addAction("com.mos.client.SHOW_CHAT_refresh");
        mFilter.addAction("com.mos.client.ACTION_refresh_meiriyiju_icon");

        mContext.registerReceiver(mRefreshReceiver, mFilter);
    }

    /**
     * Unregisters both receivers from mContext. The try block catches the IllegalArgumentException
     * Android throws for a receiver that is not registered, so destruction continues. Both fields
     * are left set afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (noticeNumReceiver != null)
                mContext.unregisterReceiver(noticeNumReceiver);
            if (mRefreshReceiver != null)
                mContext.unregisterReceiver(mRefreshReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
