/*
 * Builds a personal home screen: a two-page pager of function grids, three tab shortcuts with
 * unread badges, a fixed image banner, a child fragment for the user header, and an ad banner that
 * appears once that header finishes layout. onCreateView inflates and wires everything, calling
 * initView (grid lists, child fragment, refresh receiver) and then initEvent (click and page
 * listeners) in that order. onViewCreated registers a second receiver that routes badge counts to
 * the tab badges or to the grid adapters. Both receivers are registered on the host activity's
 * context and unregistered in onDestroy.
 */
package com.cms.activity.yisuo.fragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.cms.activity.EmptyActivity;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.ForumActivity;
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
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.tasks.LoadAdsTask;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.adapter.MyPagerAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.UserIvSet;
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

public class YiSuoPersonalFragment extends Fragment{
    /**
     * Host activity, stored in onAttach; the badge views, grid adapters and both broadcast
     * receivers are created and registered with it.
     */
    private Context mContext;
	// 个人新 -----------------------Start
	public static final int MODULE_qianbao = 131;
	public static final int MODULE_lingpan = 120;
	public static final int MODULE_huiyuandongtai = 121;
	public static final int MODULE_qiangfuli = 122;
	public static final int MODULE_MINGPIAN = 123;
	public static final int MODULE_GRKJ = 117;
	public static final int MODULE_JULEBUYUANDI = 118;
	public static final int MODULE_WEILINGDAXUE = 119;
	public static final int MODULE_zhibo = 126;
	public static final int MODULE_qiyetuijiehui = 127;
	public static final int MODULE_tongzhi = 130;
	public static final int  MODULE_QIANDAOYOUJIANG= 125;//签到有奖
	public static final int  MODULE_ZHANSHI= 110;
	public static final int  MODULE_zhibojiangtang= 132;
	
	
    /**
     * MODULE_YANTAO, MODULE_SHANGTAN and MODULE_ZXUN also serve as notification module ids for the
     * three tab layouts and as the "moduleid" extra passed to the subject list.
     */
    public static final int MODULE_LIAOTIAN = 2; 
	public static final int MODULE_LUNTAN = 3;
	public static final int MODULE_HYQ = 7;
	public static final int MODULE_GONGGAO = 8;
	public static final int MODULE_SETTING = 10;
	public static final int MODULE_PZSH = 21;
	public static final int MODULE_ZIXUN = 19;
	public static final int MODULE_XMXX = 22; 
	public static final int MODULE_YANTAO = 23;
	public static final int MODULE_FUWU = 24;
	public static final int MODULE_XUQIU = 26;	
	public static final int MODULE_SHANGTAN = 29;
	public static final int MODULE_QSMX = 31;
	public static final int MODULE_YIQIBA = 32;
	public static final int MODULE_SHOUCANG = 113;
	public static final int MODULE_SHANGCHENG = 114;
	public static final int MODULE_JLBGK = 105;
	public static final int MODULE_XSHC = 106;

	public static final int MODULE_ZXUN = 35;	
	
	public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
	public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
	public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";

	public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
	public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
	
	public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
	
	/**
	 * Receives badge counts and notification triggers; created in onViewCreated, which unregisters
	 * any earlier instance first so only one stays registered.
	 */
	private BroadcastReceiver noticeNumReceiver;
	/**
	 * Receives the notice prompt and chat notification broadcasts; created by
	 * registRefreshNotificationBroadCastReceiver, called from initView.
	 */
	private BroadcastReceiver mRefreshReceiver;
	private GridView gv_personal_myfunc;
	private GridView gv_personal_myfunc_bottom_1;
	private GridView gv_personal_myfunc_bottom_2;
	private FrameLayout liaotian_layout;
	private FrameLayout yantao_layout;
	private FrameLayout shangtan_layout;
	private FrameLayout luntan_layout;
	private BadgeView chat_num;
	private BadgeView subject_num;
	private BadgeView discuss_num;
	private BadgeView forum_num;
	private TextView chat_tv;
	private TextView subject_tv;
	private TextView discuss_tv;
	private TextView forum_tv;
	private FuncAdapter funcAdapter;
	private FuncAdapter funcAdapterBottom_1;
	private FuncAdapter funcAdapterBottom_2;
	/**
	 * Grid entry lists; the grids map positions through these, so the order of add calls is the
	 * on-screen order.
	 */
	private List<FuncInfo> mMainFuncList;
	private List<FuncInfo> mMainFuncListBottom;
	private List<FuncInfo> mMainFuncListBottom_1;
	private List<FuncInfo> mMainFuncListBottom_2;
	
	private int mUserId;
	private BaseConnectionListener baseConnectionListener;
	private LinearLayout guideContainer;
	/**
	 * Ad banner, shown only once LoadAdsTask returns at least one ad.
	 */
	ConvenientBanner adsBanner;
	private AbsoluteLayout rootView;
	/**
	 * Read once in onCreate from PersonalConfig.
	 */
	private boolean isPersonalVersion;
	/**
	 * Child fragment placed in top_userInfo_fl; its layout-finish callback starts the ad load and
	 * its view-show callback starts the head guide.
	 */
	private YiSuoPersonalFragmentFirst personalFrg;
	/**
	 * Holds the two grid pages; kept in step with rb_left_func and rb_right_func in both
	 * directions by initEvent.
	 */
	private ViewPagerCustom main_viewpager;
	private List<View> views;
	private RadioButton rb_left_func;
	private RadioButton rb_right_func;
	
	private TextView  tvOverWork;
	TextView host_unit_text;
	/**
	 * Banner with one local image, set up by initConvenientBanner.
	 */
	ConvenientBanner convenientBanner;
	/**
	 * Creates the fragment with no arguments; the user id comes from XmppManager in onCreate
	 * instead.
	 */
	public static YiSuoPersonalFragment newInstance() {
		YiSuoPersonalFragment newFragment = new YiSuoPersonalFragment();
		return newFragment;
	}

	@Override
    public void onAttach(Activity activity)
    {
    	// mContext is set before super so every later lifecycle step can rely on it.
    	mContext = activity;
    	super.onAttach(activity);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id is read once here and later handed to the child header fragment in initView.
		mUserId = XmppManager.getInstance().getUserId();
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
	}

	@Override
	public void onResume() {
		// baseConnectionListener is created in onCreateView, which runs before onResume, so it is
		// non-null here; registration is paired with unRegister in onPause.
		baseConnectionListener.register();
		super.onResume();
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}
	
	/**
	 * May be called from outside before onCreateView has run, hence the null check.
	 */
	public void upDateNetState(){
		if (baseConnectionListener != null){
			baseConnectionListener.initNetLayout();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without attaching to the container; the fragment framework attaches the
		// returned view.
		View view = inflater.inflate(R.layout.fragment_main_personal_yisuo,
				container, false);
		main_viewpager = (ViewPagerCustom) view.findViewById(R.id.main_viewpager);
		// The two grid pages both come from widget_func_list, so each one's GridView is found
		// under the same id gv_personal_myfunc within its own page view.
		View view_1 = inflater.inflate(R.layout.widget_func_list, container, false);
		View view_2 = inflater.inflate(R.layout.widget_func_list, container, false);
		
		gv_personal_myfunc_bottom_1 = (GridView) view_1.findViewById(R.id.gv_personal_myfunc);
		gv_personal_myfunc_bottom_2 = (GridView) view_2.findViewById(R.id.gv_personal_myfunc);
		
		
		rb_left_func = (RadioButton) view.findViewById(R.id.rb_left_func);
		rb_right_func = (RadioButton) view.findViewById(R.id.rb_right_func);
		
		// Page 0 is view_1 (the first bottom grid) and page 1 is view_2; the radio button handlers
		// and onPageSelected rely on this order.
		views = new ArrayList<View>();
		views.add(view_1);
		views.add(view_2);
		MyPagerAdapter adapter = new MyPagerAdapter(views);
		main_viewpager.setAdapter(adapter);
		
		// Shows network state in the rl_net_tip layout; register and unregister follow onResume
		// and onPause.
		baseConnectionListener = new BaseConnectionListener(getActivity(),
			    (RelativeLayout) view.findViewById(R.id.rl_net_tip));	    		
		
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
		
		host_unit_text = (TextView) view.findViewById(R.id.host_unit_text);
		host_unit_text.setVisibility(View.GONE);
		
		// Each of the four tab badges sits at position 1 with a 30 dp horizontal margin; counts
		// are set later by the receivers.
		chat_num =  new BadgeView(mContext, chat_tv);
		chat_num.setBadgePosition(1);
		chat_num.setBadgeMarginH(chat_num.dipToPixels(30));
		
		subject_num =  new BadgeView(mContext, subject_tv);
		subject_num.setBadgePosition(1);
		subject_num.setBadgeMarginH(subject_num.dipToPixels(30));
		
		discuss_num =  new BadgeView(mContext, discuss_tv);
		discuss_num.setBadgePosition(1);
		discuss_num.setBadgeMarginH(discuss_num.dipToPixels(30));
		
		forum_num =  new BadgeView(mContext, forum_tv);
		forum_num.setBadgePosition(1);
		forum_num.setBadgeMarginH(forum_num.dipToPixels(30));
		
		// initView and initEvent both need the views found above; initEvent also needs the grid
		// adapters that initView sets, so the order matters.
		initView();
		initEvent();
		initConvenientBanner(view);
		// Looked up after initView; initAdsBanner reads this field, so the ad callback registered
		// in initView must not fire before this assignment.
		adsBanner = (ConvenientBanner) view.findViewById(R.id.adsBanner);
		return view;
	}
	/**
	 * 初始化广告
	 * @param view
	 */
	private void initConvenientBanner(View view) {
		//本地图片例子
		List<Integer> mImageList = new ArrayList<>();
		// One local drawable only; with looping turned off below, the banner shows a single static
		// page and its item click does nothing.
		mImageList.add(R.drawable.yisuo_guanggao);
        convenientBanner =  (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        convenientBanner.setPages(
                new CBViewHolderCreator<ImageViewHolder>() {
                    @Override
                    public ImageViewHolder createHolder() {
                        return new ImageViewHolder();
                    }
                }, mImageList)
                .setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
					}
				});
        convenientBanner.setCanLoop(false);
	}
	/**
	 * 首页图片
	 */
	public class ImageViewHolder implements Holder<Integer> {
	    /**
	     * Set in createView and reused by UpdateUI, so each holder is bound to the one view it
	     * created.
	     */
	    private ImageView imageView;
	    /**
	     * Builds the page view in code; FIT_XY stretches the image to fill the page.
	     */
	    @Override
	    public View createView(Context context) {
	        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
	        imageView = new ImageView(context);
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        return imageView;
	    }
	    /**
	     * data is the drawable resource id taken from the page list, here
	     * R.drawable.yisuo_guanggao.
	     */
	    @Override
	    public void UpdateUI(Context context, int position, Integer data) {
	    	imageView.setImageResource(data);
	    }
	}
	/**
	 * 广告设置
	 * @param ads
	 */
	private void initAdsBanner(List<AdInfo> ads) {
		// The banner is made visible here and filled by CorpBanner from the loaded ad list.
		adsBanner.setVisibility(View.VISIBLE);
		CorpBanner corpBanner = new CorpBanner(getActivity(), ads);
        corpBanner.init(adsBanner);
	}

	/**
	 * Builds the two bottom grid lists, attaches adapters, registers the refresh receiver, and
	 * places the child header fragment with its callbacks.
	 */
	private void initView() {
		mMainFuncList = new ArrayList<FuncInfo>();
		BaseApplication baseApp = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = baseApp.getGetCompanyInfo();
		// Falls back to the copy stored under "company" when the application holds none; if both
		// are null, every entry below uses its built-in default label.
		if (getCompanyInfo == null){
			getCompanyInfo = (GetCompanyInfo)SerializableUtils.load("company");
		}
		// Each label is the matching company field when it is non-empty, otherwise the default
		// text; for example a null or empty clubinfoname gives the default club label.
		mMainFuncListBottom_1 = new ArrayList<FuncInfo>();
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_JULEBUYUANDI,
				Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.clubinfoname : null)) ? "俱乐部园地" : getCompanyInfo.clubinfoname, R.drawable.geren_icon_julebu_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_WEILINGDAXUE,
				Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.collagename : null)) ? "微令大学" : getCompanyInfo.collagename, R.drawable.geren_icon_weilingdaxue_yisuo));
		
		
		
		// Entries with a literal label ignore company settings.
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_ZHANSHI, "展示", R.drawable.geren_icon_zhanshi_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_zhibo,Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.live : null)) ? "专家讲座直播" : getCompanyInfo.live, R.drawable.geren_icon_zhibo_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_FUWU, Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.service : null)) ? "服务" : getCompanyInfo.service, R.drawable.geren_icon_fuwu_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_XUQIU, Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.ganji : null)) ? "需要" : getCompanyInfo.ganji, R.drawable.geren_icon_xuqiu_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_YIQIBA, Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.together : null)) ? "一起吧" : getCompanyInfo.together, R.drawable.geren_icon_yiqiba_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_qiyetuijiehui,Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.liveother : null)) ? "企业主题直播" : getCompanyInfo.liveother, R.drawable.qiyetuijiehui_icon_yishuo));
		
		
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_MINGPIAN, Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.card : null)) ? "名片" : getCompanyInfo.card, R.drawable.geren_icon_mingpian_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_qiangfuli, Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.welfare : null)) ? "抢福利" : getCompanyInfo.welfare, R.drawable.geren_icon_qiangfuli_yisuo));
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_QIANDAOYOUJIANG, "签到有奖", R.drawable.geren_icon_qiandao_yisuo));
		
		mMainFuncListBottom_1.add(FuncInfo.newInstance(MODULE_QSMX, Util.isNullOrEmpty((getCompanyInfo != null ? getCompanyInfo.gathering : null)) ? "每日一聚" : getCompanyInfo.gathering, R.drawable.geren_icon_meiriyiju_yisuo));
		 
		// The first bottom grid holds 12 entries, shown on page 0 of the pager.
		funcAdapterBottom_1 = new FuncAdapter(mContext, mMainFuncListBottom_1);
		gv_personal_myfunc_bottom_1.setAdapter(funcAdapterBottom_1);
		
		// The second bottom grid holds 10 entries, shown on page 1, ending with the settings
		// entry.
		mMainFuncListBottom_2 = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_HYQ, Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.clubcenter : null) ? "会员圈" : getCompanyInfo.clubcenter, R.drawable.geren_icon_huiyuanquan_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_ZIXUN, "资讯", R.drawable.geren_icon_zixun_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_GONGGAO, Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.announcementlist : null) ? "公告" : getCompanyInfo.announcementlist, R.drawable.geren_icon_gonggao_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_LUNTAN, "论坛", R.drawable.geren_icon_luntan_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_SHOUCANG, "收藏" , R.drawable.geren_icon_shucang_yisuo)));	
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_GRKJ, Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.articleName : null) ? "个人空间" : getCompanyInfo.articleName, R.drawable.geren_icon_gerenkongjian_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_lingpan, Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.disk : null) ? "令盘" : getCompanyInfo.disk, R.drawable.geren_icon_lingpan_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_qianbao, "微令钱包", R.drawable.geren_icon_qianbao_yisuo)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_zhibojiangtang, "课程培训", R.drawable.icon_zhibojiangtang)));
		mMainFuncListBottom_2.add((FuncInfo.newInstance(MODULE_SETTING, "设置" , R.drawable.geren_icon_shezhi_yisuo)));
		
		funcAdapterBottom_2 = new FuncAdapter(mContext, mMainFuncListBottom_2);
		gv_personal_myfunc_bottom_2.setAdapter(funcAdapterBottom_2);
		// Registered here, during onCreateView, before onViewCreated registers the other receiver.
		registRefreshNotificationBroadCastReceiver();
		FragmentManager fm = getChildFragmentManager();
		// The child receives the user id read in onCreate.
		personalFrg = YiSuoPersonalFragmentFirst.newInstance(mUserId);
			// Set before the transaction commits so the callback is in place when the child
			// finishes its layout.
			personalFrg.setOnLayoutFinishListener(new MainActivity.OnLayoutFinishListener() {
				@Override
				public void onLayoutFinish(boolean isLoadRemoteData) {
					// Loads ads on ThreadUtils.DUAL_MAIN_EXECUTOR; onFinish shows the banner only
					// for a non-null, non-empty list, so a null or empty result leaves adsBanner
					// as it was.
					LoadAdsTask ads= new LoadAdsTask(new LoadAdsTask.OnLoadFinishListener() {
						@Override
						public void onFinish(List<AdInfo> ads) {
							if (ads != null && ads.size()>0){
								initAdsBanner(ads);
							}
						}
					});
					ads.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
				}
			});
		// replace puts personalFrg into top_userInfo_fl, swapping out any fragment already in that
		// container.
		FragmentTransaction ft = fm.beginTransaction();
		
			ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
		
		// When the child reports its view, UserIvSet shows the head guide over rootView inside
		// guideContainer.
		personalFrg.setOnViewShowListener(new YiSuoPersonalFragmentFirst.OnViewShowListener() {
			@Override
			public void onViewShow(View v) {
				UserIvSet userSet = new UserIvSet(getActivity());
				userSet.showHeadGuide(v, rootView, guideContainer);
			}
		});
	}

	/**
	 * Wires grid item clicks, the page radio buttons, pager swipes, and the three tab layouts.
	 */
	private void initEvent(){
		// One listener serves all three grids; it reads the entry from whichever adapter raised
		// the click, so the same func id acts the same in any grid.
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FuncAdapter funcAdapter = (FuncAdapter)parent.getAdapter();
				FuncInfo funcInfo = funcAdapter.getItem(position);
				// A case either sets this class, to be launched after the switch with the slide
				// animation, opens a web view directly, starts its own activity, or does nothing.
				Class<?> activity = null;
				// Created before the switch so extras added in a case, such as the "title" for
				// MODULE_huiyuandongtai, travel with the launch below.
				Intent intent = new Intent();
				switch(funcInfo.funcId){
				case MODULE_HYQ:   					// 会员圈
					activity = ColleagueCircleActivity.class;
					break;

				case MODULE_GONGGAO:				// 公告
					activity = AnnouncementActivity.class;
					break;
				
				case MODULE_LUNTAN:				// 论坛
					activity = ForumActivity.class;
					break;
					
				case MODULE_SETTING: 				// 设置
					activity = SettingActivity2.class;
					break;
					
				// Web view cases pass the func id and 0 to ShowWebViewActivity.getInstance and
				// leave activity null, so no second launch follows.
				case MODULE_ZIXUN:
					ShowWebViewActivity.getInstance(mContext, MODULE_ZIXUN, 0);
					break;
				case MODULE_LIAOTIAN: 
					break;
				
				case MODULE_FUWU:
					activity = CorporateServiceActivity.class;
					break;
				case MODULE_XUQIU:
					activity = CorpNeedActivity.class;
					break;
				
				case MODULE_SHANGCHENG:
					
					break;
				case MODULE_YIQIBA:
					activity = TogetherActivity.class;
					break;
				// Starts MySpaceActivity itself with the current user id as "userid"; activity
				// stays null, so the common launch below is skipped.
				case MODULE_GRKJ:
					int uid = XmppManager.getInstance().getUserId();
					intent = new Intent();
					intent.setClass(getActivity(), MySpaceActivity.class);
					intent.putExtra("userid", uid);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				
				case MODULE_WEILINGDAXUE:
					ShowWebViewActivity.getInstance(mContext, MODULE_WEILINGDAXUE, 0);
					break;
				case MODULE_SHOUCANG:
					activity = EnshrineActivity.class;
					break;
					
				case MODULE_QSMX:
					activity = FancyIdeasActivity.class;
					break;
				case MODULE_ZXUN:
					break;
				case MODULE_PZSH:
					break;
				case MODULE_XMXX:
					break;
				case MODULE_lingpan:
					activity = DiskActivity.class;
					break;
				case MODULE_huiyuandongtai:
					activity = EmptyActivity.class;
					intent.putExtra("title", "会员动态");
					
					break;
				case MODULE_JLBGK:
					break;
				// This entry opens the web view under MODULE_JLBGK, not under its own id.
				case MODULE_JULEBUYUANDI:
					ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK, 0);
					break;
				case MODULE_XSHC:
					break;
					
				case MODULE_qiangfuli:
					ShowWebViewActivity.getInstance(mContext, MODULE_qiangfuli, 0);
					break;
				  
				case MODULE_MINGPIAN:
					activity = MpMainActivity.class;
					
					break;
					
				case MODULE_QIANDAOYOUJIANG:
					ShowWebViewActivity.getInstance(mContext, MODULE_QIANDAOYOUJIANG, 0);
					break;
				case MODULE_ZHANSHI:
					ShowWebViewActivity.getInstance(mContext,MODULE_ZHANSHI, 0);
					break;
				
				case MODULE_zhibo:
					ShowWebViewActivity.getInstance(mContext,MODULE_zhibo, 0);
					break;
				case MODULE_qiyetuijiehui:
					ShowWebViewActivity.getInstance(mContext,MODULE_qiyetuijiehui, 0);
					break;
					
				case MODULE_tongzhi:
					ShowWebViewActivity.getInstance(mContext,MODULE_tongzhi, 0);
					break;
				case MODULE_qianbao:
					ShowWebViewActivity.getInstance(mContext,MODULE_qianbao, 0);
					break;
				case MODULE_zhibojiangtang:
					ShowWebViewActivity.getInstance(mContext,MODULE_zhibojiangtang, 0);
					break;
				default:
					break;
				}

				// Only cases that set activity reach here; ids with empty cases or no matching
				// case launch nothing.
				if (activity != null) {
					intent.setClass(mContext, activity);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
				
			}
		};
		// Three grids share the listener; gv_personal_myfunc is looked up in the main layout and
		// the other two in the pager pages.
		gv_personal_myfunc.setOnItemClickListener(onItemClickListener);
		gv_personal_myfunc_bottom_1.setOnItemClickListener(onItemClickListener);
		gv_personal_myfunc_bottom_2.setOnItemClickListener(onItemClickListener);
		
		// A radio click moves the pager only when the button ends up checked: left goes to page 0,
		// right to page 1.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.rb_left_func:
					if(((RadioButton) v).isChecked()){
						main_viewpager.setCurrentItem(0);
						
					}
					
					break;
				case R.id.rb_right_func:
					if(((RadioButton) v).isChecked()){
						main_viewpager.setCurrentItem(1);
						
					}
					break;
				}
			}
		};
		
		rb_left_func.setOnClickListener(onClickListener);
		rb_right_func.setOnClickListener(onClickListener);
		
		// Keeps the radio buttons in step with swipes: page 0 checks the left button and any other
		// page checks the right one.
		main_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					rb_left_func.setChecked(true);
				}else{
					rb_right_func.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Opens CorpChatActivity with no extras and no custom transition.
		liaotian_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CorpChatActivity.class);
				startActivity(intent);
			}
		});
		
		yantao_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The module's pending notification is cleared before the list for
				// the same module id opens.
				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				notifyManager.cancelModule(MODULE_YANTAO);
				Intent intent = new Intent();
				intent.putExtra("moduleid", MODULE_YANTAO);
				intent.setClass(getActivity(), SubjectListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		shangtan_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// MODULE_SHANGTAN is used both to clear the notification and as the list's
				// module id.
				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				notifyManager.cancelModule(MODULE_SHANGTAN);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), SubjectListActivity.class);
				intent.putExtra("moduleid", MODULE_SHANGTAN);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		luntan_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// MODULE_ZXUN is used both to clear the notification and as the list's
				// module id.
				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				notifyManager.cancelModule(MODULE_ZXUN);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), SubjectListActivity.class);
				intent.putExtra("moduleid", MODULE_ZXUN);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
	}

	/**
	 * Registers the badge receiver; it runs after onCreateView, so the badge views and grid
	 * adapters already exist.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Drops any earlier instance so a second view creation does not leave two receivers
		// registered.
		if (noticeNumReceiver != null)
			mContext.unregisterReceiver(noticeNumReceiver);
		noticeNumReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				// "com.mos.action.NOTICE.NUM" carries num_type: 3 updates one module's badge, 2
				// updates the chat count, and any other type is ignored.
				if(action.equals("com.mos.action.NOTICE.NUM")){
					// A missing num_type reads as 0 and matches neither branch.
					int type = intent.getIntExtra("num_type", 0);
					if(type==3){
						int num = intent.getIntExtra("num_num", 0);
						int moduleId = intent.getIntExtra("num_moduleId", -1);
						int show  = intent.getIntExtra("num_show", 0);
						
						// Module ids 23, 29 and 35 have their own badges on the three tab layouts.
						// Any other id, including -1 when the extra is missing, goes to
						// funcAdapter and the two bottom grid adapters, each when it is non-null.
						if(moduleId==MODULE_YANTAO){	
							NotificationsManager.setViewBadge(num, subject_num);
						}else if(moduleId == MODULE_SHANGTAN){
							NotificationsManager.setViewBadge(num, discuss_num);
						}else if(moduleId == MODULE_ZXUN){
							NotificationsManager.setViewBadge(num, forum_num);
						}else{
							if(funcAdapter != null){
								funcAdapter.showBadgeNum(moduleId, num, show);
							}
							if(funcAdapterBottom_1 != null){
								funcAdapterBottom_1.showBadgeNum(moduleId, num, show);
							}
							if(funcAdapterBottom_2 != null){
								funcAdapterBottom_2.showBadgeNum(moduleId, num, show);
							}
						}
					}else if(type==2){
						// num_show is read but not used in the chat branch.
						int num = intent.getIntExtra("num_num", 0);
						int show  = intent.getIntExtra("num_show", 0);
						
						// The chat badge is capped at two digits: for example 150 shows "99+", 42
						// shows "42", and 0 or a negative count sets "0" and hides the badge.
						if(num>0){
							String tipCount = "";
							if(num > 99){
								tipCount = "99+";								
							}else{
								tipCount = "" + num;
							}
							
							chat_num.setText(tipCount);
							chat_num.show();
							
						}else{
							// Setting "0" keeps the text numeric, so a later
							// SHOW_CHAT_NOTIFICATION can parse it and add one.
							chat_num.setText("0");
							chat_num.hide();
						}
					}
				}else if(action.equals("com.mos.client.SHOW_NOTIFICATION") || action.equals("ACTION_REFRESH_NOTIFICATION")){
					
					// Both refresh actions run NotificationsManager.execute with the host
					// activity.
					NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
					notificationsManager.execute();
				}
			}
		};

        // The filter covers exactly the three actions tested in onReceive.
        IntentFilter mFilter = new IntentFilter();
        
        mFilter.addAction("com.mos.action.NOTICE.NUM");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		// Registered on the activity context, so the receiver outlives this fragment's view until
		// onDestroy unregisters it.
		mContext.registerReceiver(noticeNumReceiver, mFilter);

		// Refreshes the first bottom grid 300 ms after view creation; funcAdapterBottom_1 was set
		// in initView, so it is non-null here.
		gv_personal_myfunc_bottom_1.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				funcAdapterBottom_1.notifyDataSetChanged();
				
			}
		}, 300);
		
		// super is called last, after the receiver is in place.
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Replaces any earlier refresh receiver and registers a new one for the notice prompt and chat
	 * notification actions.
	 */
	public void registRefreshNotificationBroadCastReceiver() {
		// Unregistering first keeps a single instance registered if this is called again.
		if (mRefreshReceiver != null)
			mContext.unregisterReceiver(mRefreshReceiver);
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Adds one to the MODULE_GONGGAO badge and shows it with show set to 1; this only
				// happens when funcAdapter is non-null.
				if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)){
					if(funcAdapter != null){
						// The count is read back from the adapter, so consecutive prompts
						// accumulate: 2 becomes 3.
						int num = funcAdapter.getFuncNum(MODULE_GONGGAO);
						funcAdapter.showBadgeNum(MODULE_GONGGAO, num+1, 1);
					}
				}
				else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action)){
					// The chat count is kept only as the badge text, so incrementing means parsing
					// that text back.
					String countText = chat_num.getText().toString();
					// capped counts ("99+", "999+") are not numbers
					if (!Util.isNullOrEmpty(countText) && !"999+".equals(countText) && !"99+".equals(countText)){
						// Text that is not a capped label is expected to be a plain integer, as
						// written by this class: "0", a number up to 99, or up to 999 here.
						int num = Integer.parseInt(countText);
						String tipCount = "";
						final int maxCount = 999;
						num++;
						// The cap here is three digits: "999" becomes 1000 and shows "999+", while
						// "42" becomes "43"; once the text is "999+" or "99+" further chat
						// notifications leave it unchanged.
						if (num > maxCount){
							tipCount = "999+";
						}else{
							tipCount = "" + num;
						}
						chat_num.setText(tipCount);
						chat_num.show();
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
		mFilter.addAction("com.mos.client.SHOW_CHAT_NOTIFICATION");
		mContext.registerReceiver(mRefreshReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered on mContext, so both are unregistered here rather than in
		// onDestroyView.
		super.onDestroy();
		// An exception from either unregister call is caught and printed, not rethrown, so
		// fragment destruction still completes.
		try{
			if (noticeNumReceiver != null)
				mContext.unregisterReceiver(noticeNumReceiver);
			if (mRefreshReceiver != null)
				mContext.unregisterReceiver(mRefreshReceiver);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
