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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.widget.BadgeView;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

public class XueYuanPersonalFragment extends Fragment {


	//功能模块id
	public static final int MODULE_HYQ = 7;
	public static final int MODULE_GRKJ = 117;
	public static final int MODULE_ZHANSHI = 110;
	public static final int MODULE_ZIXUN = 19;
	public static final int MODULE_LIAOTIAN = 2;
	public static final int MODULE_PZSH = 21;
	public static final int MODULE_XMXX = 22;
	public static final int MODULE_YANTAO = 23;
	public static final int MODULE_FUWU = 24;
	public static final int MODULE_XUQIU = 26;
	public static final int MODULE_QSMX = 31;
	public static final int MODULE_JULEBUYUANDI = 118;
	/** 一起吧 */
	public static final int MODULE_YIQIBA = 32;
	/** 商谈 */
	public static final int MODULE_SHANGTAN = 29;
	/** 论坛 */
	public static final int MODULE_LUNTAN = 3;
	/** 公告 */
	public static final int MODULE_GONGGAO = 8;
	public static final int MODULE_JLBGK = 105;
	public static final int MODULE_ZXUN = 35;
	public static final int MODULE_WEILINGDAXUE = 119;
	/** 设置 */
	public static final int MODULE_SETTING = 10;
	public static final int MODULE_SHOUCANG = 113;
	public static final int MODULE_SHANGCHENG = 114;
	public static final int MODULE_XSHC = 106;
	public static final int MODULE_baoxiu = 121;
	public static final int MODULE_qiangfuli = 122;
	public static final int MODULE_kecheng = 128;// 课程
	public static final int MODULE_MINGPIAN = 123;// 名片
	public static final int MODULE_lingpan = 124;// 零盘
	public static final int MODULE_huiyuandongtai = 120;
	public static final int MODULE_QIANDAOYOUJIANG = 125;// 签到有奖
	public static final int MODULE_zhibo = 126;// 直播
	public static final int MODULE_qiyetuijiehui = 127;// 企业推介会
	public static final int MODULE_jinpushuipinceshi = 129;// 水平测试
	public static final int MODULE_qianbao = 131;// 钱包

	private Context mContext;

	/**
	 * Creates a new instance of this fragment.
	 */
	public static XueYuanPersonalFragment newInstance() {
		// Takes no arguments; user id and version flag are read in onCreate.
		XueYuanPersonalFragment newFragment = new XueYuanPersonalFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Set before any view work; BadgeView, FuncAdapter and both receiver registrations use
		// this context.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here because initView, called later from onCreateView, hands it to the child
		// fragment.
		mUserId = XmppManager.getInstance().getUserId();
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();

	}

	public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED",
		ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE",
		ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO",
		ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION",
		ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION",
		ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";

	private BaseConnectionListener baseConnectionListener;

	@Override
	public void onResume() {
		// Created in onCreateView, which always runs before onResume, so it is non-null here.
		// Registration is held only while the fragment is resumed.
		baseConnectionListener.register();
		super.onResume();
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}

	public void upDateNetState() {
		// The listener is null until onCreateView has run, so calls arriving before that are
		// ignored.
		if (baseConnectionListener != null) {
			baseConnectionListener.initNetLayout();
		}
	}

	ConvenientBanner convenientBanner;

	private BadgeView chat_num, subject_num, discuss_num, forum_num;

	private TextView chat_tv, subject_tv, discuss_tv, forum_tv;

	private LinearLayout xshc_layout, jlbgk_layout;

    LinearLayout bootom_viewpager_container;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_jinpu_xueyuan_personal, container, false);

        bootom_viewpager_container = (LinearLayout) view.findViewById(R.id.bootom_viewpager_container);
        baseConnectionListener = new BaseConnectionListener(getActivity(),(RelativeLayout) view.findViewById(R.id.rl_net_tip));
        gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_personal_myfunc);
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

		// All four tab badges share the same position and 30 dp horizontal margin; keep them in
		// step when changing one.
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

		initView();

		initEvent();

		// Assigned after initView, which works only because the banner is first touched from the
		// ad-load callback. That callback runs after the child fragment, committed asynchronously,
		// has finished its layout.
		convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);

		return view;
	}

	/**
	 * Called only with a non-empty ad list; with no ads the banner's visibility is left untouched.
	 */
	private void initConvenientBanner(List<AdInfo> ads){
		convenientBanner.setVisibility(View.VISIBLE);
		CorpBanner corpBanner = new CorpBanner(getActivity(),ads);
		corpBanner.init(convenientBanner);
	}

	private void initView() {
		mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_HYQ, "学员圈", R.drawable.icon_huiyuanquan));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_GRKJ, "个人空间", R.drawable.icon_kongjian));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_SHOUCANG, "收藏", R.drawable.icon_shoucang));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_MINGPIAN, "名片", R.drawable.icon_mingpian));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_QIANDAOYOUJIANG, "签到有奖", R.drawable.corp_qiandao_icon));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_GONGGAO, "公告", R.drawable.icon_gonggao));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_jinpushuipinceshi, "星河水平测试", R.drawable.jinpushuipingceshi));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_qianbao, "云杉钱包", R.drawable.weiling_qiaobao));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_SETTING, "设置", R.drawable.abc_module_10_53));

		funcAdapter = new FuncAdapter(mContext, mMainFuncList);
		gv_personal_myfunc.setAdapter(funcAdapter);
		// Needs mContext and funcAdapter, both set before this call.
		registRefreshNotificationBroadCastReceiver();
		FragmentManager fmanger = getChildFragmentManager();
	    personalFrg = XueYuanPersonalFragmentFirst.newInstance(mUserId);
		// The listener is set before the commit below, so it is in place when the child lays out.
		// Ads load only after the top area is laid out.
		personalFrg.setOnLayoutFinishListener(new MainActivity.OnLayoutFinishListener() {
 			@Override
 			public void onLayoutFinish(boolean isLoadRemoteData) {
 				// 顶部布局完成后加载广告轮播
 				LoadAdsTask loadAdsTask = new LoadAdsTask(new LoadAdsTask.OnLoadFinishListener() {
 					@Override
 					public void onFinish(List<AdInfo> ads) {
 						if (ads != null && ads.size() > 0) {
 							initConvenientBanner(ads);
 						}
 					}
 				});
 				loadAdsTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
 			}
        });   
		FragmentTransaction ft = fmanger.beginTransaction();
		// The child fragment fills top_userInfo_fl and is owned by the child fragment manager.
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
	}

	private int mUserId;

	private BroadcastReceiver mRefreshReceiver;

	private BroadcastReceiver noticeNumReceiver;

	private FuncAdapter funcAdapter;

	private GridView gv_personal_myfunc;

	private List<FuncAdapter.FuncInfo> mMainFuncList;

	private FrameLayout liaotian_layout, yantao_layout, shangtan_layout, luntan_layout;

    //引导界面
    private LinearLayout guideContainer;

    private AbsoluteLayout rootView;

	private boolean isPersonalVersion;

	private XueYuanPersonalFragmentFirst personalFrg;

	TextView host_unit_text;

	/** 初始化事件监听 */
	private void initEvent() {
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FuncAdapter funcAdapter = (FuncAdapter) parent.getAdapter();
				FuncAdapter.FuncInfo item = funcAdapter.getItem(position);
				Class<?> cls = null;
				Intent intent = new Intent();
				switch (item.funcId) {
					case MODULE_PZSH:
						ShowWebViewActivity.getInstance(mContext, MODULE_PZSH, 0);
						break;
					case MODULE_FUWU:
						cls = CorporateServiceActivity.class;
						break;
					case MODULE_GONGGAO:
						cls = AnnouncementActivity.class;
						// Opening the notice list resets its grid badge to 0, the same count the
						// prompt receiver increments.
						funcAdapter.showBadgeNum(MODULE_GONGGAO, 0, 1);
						break;
					case MODULE_ZHANSHI:
						ShowWebViewActivity.getInstance(mContext, MODULE_ZHANSHI, 0);
						break;//展示
					case MODULE_ZIXUN:
						ShowWebViewActivity.getInstance(mContext, MODULE_ZIXUN, 0);
						break;//资讯展示
					case MODULE_XUQIU:
						cls = CorpNeedActivity.class;
						break;//需求
					case MODULE_HYQ:
						cls = ColleagueCircleActivity.class;
						break;//同事圈
					case MODULE_QSMX:
						cls = FancyIdeasActivity.class;
						break;//奇思妙想
					case MODULE_YIQIBA:
						cls = TogetherActivity.class;
						break;//一起吧
					case MODULE_XMXX:
						ShowWebViewActivity.getInstance(mContext, MODULE_XMXX, 0);
						break;
					case MODULE_JULEBUYUANDI:
						// This tile opens the web page for MODULE_JLBGK rather than for its own
						// id, the same page as the shangtan and jlbgk layouts.
						ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK, 0);
						break;//聚乐部园地
					case MODULE_WEILINGDAXUE:
						ShowWebViewActivity.getInstance(mContext, MODULE_WEILINGDAXUE, 0);
						break;
					case MODULE_GRKJ:
						// Reads the user id at tap time instead of using mUserId cached in
						// onCreate.
						int iUserId = XmppManager.getInstance().getUserId();
						intent = new Intent();
						intent.setClass(getActivity(), MySpaceActivity.class);
						intent.putExtra("userid", iUserId);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						break;//个人主页
					case MODULE_SHANGCHENG:
						cls = CorpShopActivity.class;
						break;//商城
					case MODULE_baoxiu:
						cls = CorpBaoXiuActivity.class;
						break;//报修
					case MODULE_qiangfuli:
						ShowWebViewActivity.getInstance(mContext, MODULE_qiangfuli, 0);
						break;//抢福利
					case MODULE_lingpan:
						cls = DiskActivity.class;
						break;//零盘

					case MODULE_MINGPIAN:
						cls = MpMainActivity.class;
						break; // 名片
				case MODULE_SHOUCANG:
					cls = EnshrineActivity.class;
					break;
					case MODULE_SETTING:
					cls = SettingActivity2.class;
					break;
					case MODULE_QIANDAOYOUJIANG:
						// 签到有奖
					ShowWebViewActivity.getInstance(mContext, MODULE_QIANDAOYOUJIANG, 0);
					break;
					case MODULE_zhibo:
						ShowWebViewActivity.getInstance(mContext, MODULE_zhibo, 0);
						break;
					case MODULE_jinpushuipinceshi:
						ShowWebViewActivity.getInstance(mContext, MODULE_jinpushuipinceshi, 0);
						break;
					case MODULE_qiyetuijiehui://企业推介会
						ShowWebViewActivity.getInstance(mContext, MODULE_qiyetuijiehui, 0);
						break;
					case MODULE_qianbao://钱包
						ShowWebViewActivity.getInstance(mContext, MODULE_qianbao, 0);
						break;
				}
				// A null cls means the case already launched its own screen (a web view, or the
				// personal space) or the id matched no case. Only cases that set cls use this
				// shared intent and transition, so an unknown tile does nothing.
				if (cls != null) {
					intent.setClass(mContext, cls);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		};
		gv_personal_myfunc.setOnItemClickListener(onItemClickListener);
		liaotian_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The liaotian tile opens the course web page, not a chat screen.
				ShowWebViewActivity.getInstance(mContext, MODULE_kecheng, 0);
			}
		});
		yantao_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				// Clears pending system notifications for the module before opening its list.
				notifyManager.cancelModule(MODULE_YANTAO);
				Intent intent = new Intent();
				// SubjectListActivity receives the module under the "moduleid" extra; the luntan
				// tile uses the same key.
				intent.putExtra("moduleid", MODULE_YANTAO);
				intent.setClass(getActivity(), SubjectListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		shangtan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK, 0);
			}
		});
		luntan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				notifyManager.cancelModule(MODULE_ZXUN);
				Intent intent = new Intent();
				intent.setClass(getActivity(), SubjectListActivity.class);
				intent.putExtra("moduleid", MODULE_ZXUN);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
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
		if (noticeNumReceiver != null)
			mContext.unregisterReceiver(noticeNumReceiver);
		// 接收新通知未读数广播
		noticeNumReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.action.NOTICE.NUM")) {
					int type = intent.getIntExtra("num_type", 0);
					// 单个模块的未读数
					if (type == 3) {
						int num = intent.getIntExtra("num_num", 0);
						// A missing module id falls back to -1, which matches none of the three
						// tab ids and is passed to the grid adapter.
						int moduleId = intent.getIntExtra("num_moduleId", -1);
						int show = intent.getIntExtra("num_show", 0);
						// These three ids drive the badges on the fixed tabs; every other module
						// id goes to the grid adapter.
						if (moduleId == MODULE_YANTAO) {
							NotificationsManager.setViewBadge(num, subject_num);
						} else if (moduleId == MODULE_SHANGTAN) {
							NotificationsManager.setViewBadge(num, discuss_num);
						} else if (moduleId == MODULE_ZXUN) {
							NotificationsManager.setViewBadge(num, forum_num);
						} else {
							if (funcAdapter != null) {
								funcAdapter.showBadgeNum(moduleId, num, show);
							}
						}
					}
				} else if (action.equals("com.mos.client.SHOW_NOTIFICATION") || action.equals("ACTION_REFRESH_NOTIFICATION")) {
					NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
					notificationsManager.execute();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.action.NOTICE.NUM");
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		// Registered on the activity context and unregistered in onDestroy.
		mContext.registerReceiver(noticeNumReceiver, mFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity)getActivity()).showHostUnitName("主办单位：星河研修社");
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// Falls back to the company info serialized under "company" when the in-memory copy is
		// absent.
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		if(getCompanyInfo != null) {
			// The default host name set above stays unless a non-empty organizer is found.
			if(!Util.isNullOrEmpty(getCompanyInfo.organizer)) {
				((MainActivity)getActivity()).showHostUnitName("主办单位："+ getCompanyInfo.organizer);
			}
		}
	}


	public void registRefreshNotificationBroadCastReceiver() {
		if (mRefreshReceiver != null)
			mContext.unregisterReceiver(mRefreshReceiver);
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {
					if (funcAdapter != null) {
						// Each prompt broadcast adds one to the current notice badge, so a badge
						// showing 2 becomes 3.
						int num = funcAdapter.getFuncNum(MODULE_GONGGAO) + 1;
						funcAdapter.showBadgeNum(MODULE_GONGGAO, num, 1);
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
		mContext.registerReceiver(mRefreshReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered; the catch keeps
		// onDestroy from failing.
		try {
			if (noticeNumReceiver != null) {
				mContext.unregisterReceiver(noticeNumReceiver);
			}
			if (mRefreshReceiver != null) {
				mContext.unregisterReceiver(mRefreshReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
