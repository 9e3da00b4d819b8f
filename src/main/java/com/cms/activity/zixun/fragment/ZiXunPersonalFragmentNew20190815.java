/*
 * Builds a scrolling profile home screen. onCreateView inflates the layout, attaches click
 * handlers that either start activities or pass a path to ToWx, builds a five-column function grid
 * from the company's menu set, and then starts the first loads through initData and getBadge. Each
 * loader calls the server or runs a task, and its callback fills an adapter and shows or hides the
 * matching empty view. onViewCreated registers two broadcast receivers and sends message 100 to
 * loadUserInfoHandler, which waits for login before loading user info, the consult list and the
 * course list. Message paging lives in the shared page, pullType, module and isLoading fields,
 * which are reset by the pull handlers, the module filter row and the refresh receiver before they
 * call loadXiaoXiList.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.ShouYeXiaoXiTask;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_announcement.AnnouncementDetialActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.chengguozhanshi.ChengGuoZhanShiActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpShouYeXiaoxiAdapter;
import com.cms.activity.corporate_club_versign.adapter.HuiyuanQuanAdapter;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.fragment.menus.BaseCorpMenus;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusFactory;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.zixun.JibenQingkuangYuLanActivity;
import com.cms.activity.zixun.LoadPeixunListTask;
import com.cms.activity.zixun.LoadServiceObjectListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.ZhuanjiaModuleGengDuoActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.ZiXunSheZhiActivity;
import com.cms.activity.zixun.bean.HuiyuanQuanItem;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.ServiceObjectListBean;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.bean.AnnouncementItem;
import com.cms.adapter.bean.HuodongYugaoItem;
import com.cms.adapter.newPersonalFragment.HuodongYugaoAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.ExpandableGridView;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZiXunPersonalFragmentNew20190815 extends Fragment {

	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

	private TextView personal_username_tv;
	/**
	 * refreshReceiver listens for this action and, when it arrives, reloads the consult list and
	 * the first page of messages.
	 */
	public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";
	/**
	 * noticeNumReceiver listens for this action and calls loadTearchdetail when it arrives.
	 */
	public static final String refresh_zhuanjia_introduction = "refresh_zhuanjia_introduction";
	private static final int ZIXUN_ADD = 1;
	private static final int ZIXUN_SETTING = 0;
	/**
	 * Id of the user whose profile data is requested. newInstance stores a value here, but
	 * onCreate replaces it with the logged-in user's id, so once onCreate has run it equals
	 * iSelfUserId.
	 */
	private int iUserId;
	private int iSelfUserId;
	private boolean isLayoutFinished;
	/**
	 * Written on a background thread by LoadUserPhotoTask.doInBackground. onPostExecute reads it
	 * to decide whether to fall back to the cached real name.
	 */
	private UserInfoImpl mUserInfoImpl;
	private String gonggaoId;
	private ImageView iv_personal_avator;
	protected ImageLoader imageLoader;
	/**
	 * At most one task is kept here. loadUserInfo cancels the previous task before storing a new
	 * one, and onDestroy cancels it and clears the field.
	 */
	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Assigned in onAttach, which runs before onCreate, so it already holds the host Activity when
	 * onCreate and onCreateView use it.
	 */
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	private TextView enterprisename_tv;
	DefaultCircleCornerDialog trydialog;
	private FuncAdapter funcAdapter;
	private List<FuncAdapter.FuncInfo> mMainFuncList;
	private GridView gv_personal_myfunc;
	PersonalNewKechengAdapter personalKechengAdapter;
	PersonalNewZixunAdapter personalZixunAdapter;
	LinearLayout zixunbtns_ll;
	ImageView left_arraw;
	ImageView saoyisao_iv;
	RadioButton zixun_wode_rb;
	RadioButton zixun_bieren_rb;
	TextView zixun_guanli_tv;
	TextView zixun_add_new_tv;
	TextView duty_tv;
	TextView mykecheng_tv;
	TextView noreuslt_tv;
	TextView noreuslt2_tv;

	TextView tv_gonggao_title;
	LinearLayout ll_gonggao;
	TextView tv_gonggao_more;

	PersonalServiceObjectAdapter serviceObjectAdapter;
	/**
	 * Request tag and path used by getBadge for its GET call that returns the three counts.
	 */
	String TAG = "GetListCount";
	private String url = "/api/ke/GetListCount";
	TextView zixun_more_tv;
	NoScrollListView zixun_listv;
	LinearLayout menus_ll;
	RelativeLayout rl_xiaoshouxiangqing;
	RelativeLayout rl_gongzuozhuli;
	TextView yugao_more_tv;
	private NoScrollListView huodongYugaoListView;
	private HuodongYugaoAdapter huodongYugaoAdapter;
	/**
	 * Item source for the activity-preview list. getYugaoDatas replaces this reference and hands
	 * the same list to the adapter, so the click handler's get(i) matches the rows on screen.
	 */
	private List<HuodongYugaoItem> yugaoItemList = new ArrayList<>();
	private HuiyuanQuanAdapter huiyuanQuanAdapter;
	TextView no_service_object_reuslt_tv;

	NoScrollListView kecheng_listv;
	NoScrollListView huiyuanquan_listv;
	NoScrollListView service_object_listv;
	private int kechengStatus;
	/**
	 * Last status filter chosen on the consult tabs (0, 1, 2, 3 or 4). It is reused when the type
	 * toggle is clicked, by refreshZixunList, and as the "status" extra for ZiXunActivity.
	 */
	private int zixunSelectStatus;
	/**
	 * Consult direction: 2 for the "wode" button and 1 for the "bieren" button, starting at 2. It
	 * is copied into personalZixunAdapter, sent as the first argument to loadZiXunList, and sent
	 * as the "fast" extra.
	 */
	private int zixunType = 2;
	NoScrollListView xiaoxi_list_gv;
	CorpShouYeXiaoxiAdapter shouYeXiaoxiAdapter;
	TextView xiaoxi_chakanggengduo_tv;
	List<ShouYeXiaoXiBean> xiaoxiList = new ArrayList<ShouYeXiaoXiBean>();
	LinearLayout pingji_ll;
	TextView tv_service_object_more;
	private boolean isexpend;
	TextView tv_huiyuanquan_more;
	/**
	 * Replaced on each successful getGonggaoList response. Only its first element is ever read.
	 */
	private List<AnnouncementItem> gonggaoList = new ArrayList<AnnouncementItem>();
	/**
	 * Built once, from the first announcement of the first successful load, and never rebuilt. The
	 * title click handler does nothing while it is still null.
	 */
	private AnnouncementInfoImpl announcementInfo;
	/**
	 * "down" makes the message callback clear the adapter before adding results; "up" appends the
	 * results to the rows already shown.
	 */
	private String pullType = "down";
	/**
	 * One guard shared by message paging and by loadUserInfo. It is set before a load starts and
	 * cleared by refreshComplete, by the up-pull branch of the message callback, or by
	 * LoadUserPhotoTask.onPostExecute.
	 */
	boolean isLoading;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Next message page to request. Refreshes and filter changes reset it to 1, and each non-empty
	 * result raises it by one.
	 */
	int page = 1;
	TextView noreuslt_tv2;
	TextView center_company_logo_iv;
	/**
	 * Message filter id passed to loadXiaoXi. It starts at 0 and the buttons in menus_ll change
	 * it.
	 */
	int module = 0;
	FrameLayout gerendongtai_fl;
	TextView tvHarvest;
	TextView tvArticle;
	TextView tvLive;

	FrameLayout gongyijiangzuo_fl;
	FrameLayout chengguozhanshi_fl;

	/**
	 * Only sets iUserId; onCreate later overwrites that value with the logged-in user's id.
	 */
	public static ZiXunPersonalFragmentNew20190815 newInstance(int userId) {
		ZiXunPersonalFragmentNew20190815 f = new ZiXunPersonalFragmentNew20190815();
		f.iUserId = userId;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		imageLoader = ImageLoader.getInstance();
		// Uses the context captured in onAttach, since onAttach runs earlier in the fragment
		// lifecycle.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);

		iSelfUserId = XmppManager.getInstance().getUserId();
		// From here on the fragment always shows the logged-in user, so the toplll click check
		// iSelfUserId == iUserId compares two equal ids.
		iUserId = iSelfUserId;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_zixun_personal_new190815, container, false);
		kecheng_listv = view.findViewById(R.id.kecheng_listv);
		zixun_listv = view.findViewById(R.id.zixun_listv);
		saoyisao_iv = view.findViewById(R.id.saoyisao_iv);
		personalKechengAdapter = new PersonalNewKechengAdapter(context);
		kecheng_listv.setAdapter(personalKechengAdapter);
		personalZixunAdapter = new PersonalNewZixunAdapter(context);
		zixun_listv.setAdapter(personalZixunAdapter);

		zixunbtns_ll = view.findViewById(R.id.zixunbtns_ll);
		zixun_wode_rb = view.findViewById(R.id.zixun_wode_rb);
		zixun_bieren_rb = view.findViewById(R.id.zixun_bieren_rb);

		xiaoxi_chakanggengduo_tv = view.findViewById(R.id.xiaoxi_chakanggengduo_tv);
		xiaoxi_chakanggengduo_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
				startActivity(intent);
			}
		});
		yugao_more_tv = view.findViewById(R.id.yugao_more_tv);
		yugao_more_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// ToWx receives a page path rather than an Activity class; the same pattern is
				// used for the other path strings below.
				ToWx.getInstance(getActivity()).go("/pages/club/forenotice/forenotice-list");

			}
		});

		center_company_logo_iv = view.findViewById(R.id.center_company_logo_iv);
		left_arraw = view.findViewById(R.id.left_arraw);
		tvArticle = view.findViewById(R.id.tvArticle);
		tvHarvest = view.findViewById(R.id.tvHarvest);
		tvLive = view.findViewById(R.id.tvLive);
		noreuslt_tv2 = view.findViewById(R.id.noreuslt_tv2);
		tv_service_object_more = view.findViewById(R.id.tv_service_object_more);
		tv_service_object_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToWx.getInstance(getActivity()).go("/pages/club/expert-assistant/server-list");
			}
		});

		menus_ll = view.findViewById(R.id.menus_ll);
		rl_xiaoshouxiangqing = view.findViewById(R.id.rl_xiaoshouxiangqing);
		rl_xiaoshouxiangqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToWx.getInstance(getActivity()).go("/pages/club/sales/list");
			}
		});
		rl_gongzuozhuli = view.findViewById(R.id.rl_gongzuozhuli);
		rl_gongzuozhuli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToWx.getInstance(getActivity()).go("/pages/club/expert-assistant/list");
			}
		});

		tv_huiyuanquan_more = view.findViewById(R.id.tv_huiyuanquan_more);
		tv_huiyuanquan_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(context, ColleagueCircleActivity.class);
				startActivity(intent);

			}
		});

		// The two radio buttons act as a hand-made toggle. Each click sets zixunType, restyles
		// both buttons, relabels the three status tabs, and reloads the list with the current
		// zixunSelectStatus. The adapter gets the new type before the reload so the rows are drawn
		// for it.
		zixun_wode_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zixunType = 2;
				zixun_wode_rb.setTextColor(Color.parseColor("#000000"));
				zixun_wode_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_bieren_rb.setChecked(false);
				zixun_bieren_rb.setTextColor(Color.parseColor("#999999"));
				((TextView) view.findViewById(R.id.daijieshou_tv)).setText("待我接受的");
				((TextView) view.findViewById(R.id.yijieshou_tv)).setText("我已接受的");
				((TextView) view.findViewById(R.id.yijujue_tv)).setText("我已拒绝的");
				personalZixunAdapter.zixunType = zixunType;
				// 0 shows the management entry and hides the add-new entry; setZixunIconDisp(1) in
				// the other handler does the reverse.
				setZixunIconDisp(0);
				loadZixunList(zixunSelectStatus);
			}
		});
		zixun_bieren_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zixunType = 1;
				zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_wode_rb.setChecked(false);
				zixun_wode_rb.setTextColor(Color.parseColor("#999999"));
				zixun_bieren_rb.setTextColor(Color.parseColor("#000000"));
				zixun_bieren_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				personalZixunAdapter.zixunType = zixunType;
				((TextView) view.findViewById(R.id.daijieshou_tv)).setText("等待接受的");
				((TextView) view.findViewById(R.id.yijieshou_tv)).setText("已经接受的");
				((TextView) view.findViewById(R.id.yijujue_tv)).setText("已被拒绝的");
				setZixunIconDisp(1);
				loadZixunList(zixunSelectStatus);
			}
		});

		ll_gonggao = view.findViewById(R.id.ll_gonggao);
		tv_gonggao_more = view.findViewById(R.id.tv_gonggao_more);
		tv_gonggao_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AnnouncementActivity.class);
				startActivity(intent);
			}
		});
		tv_gonggao_title = view.findViewById(R.id.tv_gonggao_title);
		tv_gonggao_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The detail screen opens only after getGonggaoList has built announcementInfo.
				// Before that, taps on the title are ignored.
				if (announcementInfo != null) {
					Intent intent = new Intent();
					intent.putExtra("announcementId", announcementInfo.getAnnouncementId());
					intent.putExtra("createtime", announcementInfo.getCreatetime());
					intent.setClass(getActivity(), AnnouncementDetialActivity.class);
					intent.putExtra("isNeedListRefresh", true);
					// Position 0 matches the single announcement that getGonggaoList requests.
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			}
		});
		zixun_more_tv = view.findViewById(R.id.zixun_more_tv);
		zixun_more_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZiXunActivity.class);
				intent.putExtra("status", zixunSelectStatus);
				intent.putExtra("fast", zixunType);
				// The title is chosen from zixunType; any value other than 1 or 2 sends no title
				// extra.
				if (zixunType == 2) {
					intent.putExtra("title", "别人咨询我的");
				} else if (zixunType == 1) {
					intent.putExtra("title", "我咨询别人的");
				}
				startActivity(intent);
			}
		});
		kecheng_more_tv = view.findViewById(R.id.kecheng_more_tv);
		kecheng_more_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 跳转到我的授课

				ToWx.getInstance(getActivity()).go("/pages/modules/training/my-training-list?isExperts=true");
			}
		});

		gerendongtai_fl = view.findViewById(R.id.gerendongtai_fl);
		gerendongtai_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This local variable hides the field and reads the logged-in id at the moment of
				// the click.
				int iUserId = XmppManager.getInstance().getUserId();
				Intent intent = new Intent();
				intent.putExtra("title", "个人动态");
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});

		duty_tv = view.findViewById(R.id.duty_tv);

		gongyijiangzuo_fl = view.findViewById(R.id.gongyijiangzuo_fl);
		gongyijiangzuo_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowWebViewActivity.getInstance(context, 134, iUserId, "代表课程");
			}
		});
		chengguozhanshi_fl = view.findViewById(R.id.chengguozhanshi_fl);
		chengguozhanshi_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChengGuoZhanShiActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});

		// Company info comes from the application object, or from the serialized "company" store
		// when the application has none; the same fallback is repeated in several methods below.
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			String storePath = "company";
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load(storePath);
		}
		MenusFactory factory = MenusFactory.getInstance();
		BaseCorpMenus menus = factory.getCorpMenus(MenusContant.MenuType.ZHUAN_JIA, getCompanyInfo);
		// The grid's items come from the ZHUAN_JIA menu set of the factory. Clicks on them are
		// handled in initEvent by funcId.
		funcAdapter = new FuncAdapter(context, menus.getGridMenu());

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The grid is created in code and added to myfunc_fl. It has five columns, 1 dp spacing
		// and a transparent selector so that pressed cells show no highlight.
		gv_personal_myfunc = new GridView(context);
		gv_personal_myfunc.setLayoutParams(lp);
		gv_personal_myfunc.setNumColumns(5);
		gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1));
		gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1));
		gv_personal_myfunc.setAdapter(funcAdapter);
		gv_personal_myfunc.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Called after setAdapter, so the helper can see the grid's items when it sets the height.
		ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);

		FrameLayout myfunc_fl = view.findViewById(R.id.myfunc_fl);
		myfunc_fl.addView(gv_personal_myfunc);
		personal_username_tv = view.findViewById(R.id.personal_username_tv);

		iv_personal_avator = view.findViewById(R.id.iv_personal_avator);
		xingbie_iv = view.findViewById(R.id.xingbie_iv);

		enterprisename_tv = view.findViewById(R.id.enterprisename_tv);
		mykecheng_tv = view.findViewById(R.id.mykecheng_tv);

		// 请求焦点
		mykecheng_tv.setFocusable(true);
		mykecheng_tv.setFocusableInTouchMode(true);
		mykecheng_tv.requestFocus();
		noreuslt_tv = view.findViewById(R.id.noreuslt_tv);
		noreuslt2_tv = view.findViewById(R.id.noreuslt2_tv);
		pingji_ll = view.findViewById(R.id.pingji_ll);

		//活动预告列表
		huodongYugaoListView = view.findViewById(R.id.yugao_list);

		// The adapter starts with the same (empty) list object as yugaoItemList; getYugaoDatas
		// later swaps both references.
		huodongYugaoAdapter = new HuodongYugaoAdapter(getActivity(), yugaoItemList);

		huodongYugaoListView.setAdapter(huodongYugaoAdapter);

		huodongYugaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Types 1 and 2 use the poster URL when it is non-empty and otherwise open a
				// detail page by dataId; type 2 also appends the company RootId. Example: type 2,
				// no poster, dataId 5, rootid 9 gives
				// "/pages/modules/training/training-detail?CourseId=5&RootId=9". Type 3 opens a
				// news detail page. Any other type leaves url as "" and ToWx is still called with
				// it.
				HuodongYugaoItem item = yugaoItemList.get(i);
				String url = "";
				item.getDataId();
				if (item.getDataType() == 1) {
					if(!TextUtils.isEmpty(item.getPosterUrl())){
						url = "/pages/home/webview?title=查看海报&url=" +item.getPosterUrl();
					}else{
						url = "/pages/club/clubmeeting/newDetail?clubMeetingId=" +item.getDataId();
					}
				} else if (item.getDataType() == 2) {
					if(!TextUtils.isEmpty(item.getPosterUrl())){
						url = "/pages/home/webview?title=查看海报&url=" +item.getPosterUrl();
					}else{
						BaseApplication app = BaseApplication.getInstance();
						GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
						if (getCompanyInfo == null) {
							String storePath = "company";
							getCompanyInfo = (GetCompanyInfo) SerializableUtils.load(storePath);
						}
						url = "/pages/modules/training/training-detail?CourseId=" + item.getDataId() + "&RootId=" + getCompanyInfo.getRootid() ;
					}
				} else if (item.getDataType() == 3) {
					url = "/pages/cms/unitnews/detail?newsid=" + item.getDataId();
				}

				ToWx.getInstance(getActivity()).go(url);

			}
		});

		xiaoxi_list_gv = view.findViewById(R.id.xiaoxi_list_gv);
		// 需要iUserId来获取消息列表
		pullToRefreshScrollView = view.findViewById(R.id.pullToRefreshScrollView);
		// The pull mode is set to DISABLED here. The listener below still defines what each pull
		// direction does.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A down pull is ignored while isLoading is set. Otherwise it restarts at page 1
				// in "down" mode, so the callback clears the old rows, and it broadcasts the
				// refresh_indicate action.
				if (!isLoading) {
					page = 1;
					pullType = "down";
					isLoading = true;
					loadXiaoXiList();
					Intent i = new Intent("mos.action.MOS_ACTION_refresh_indicate");
					context.sendBroadcast(i);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// An up pull keeps the current page, so the next page is appended; page rises only
				// when that page returns rows.
				if (!isLoading) {

					pullType = "up";
					isLoading = true;
					loadXiaoXiList();
				}
			}
		});

		shouYeXiaoxiAdapter = new CorpShouYeXiaoxiAdapter(getActivity());
		xiaoxi_list_gv.setAdapter(shouYeXiaoxiAdapter);
		xiaoxi_list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The item's new-message flag is cleared and the list redrawn before navigating.
				// Module 47 opens consult detail, 29 and 23 run JumpCorpClubTask on the thread
				// pool, and 48 opens the living-detail screen with the data id widened to long.
				// Any other module only clears the flag.
				ShouYeXiaoXiBean bean = shouYeXiaoxiAdapter.getItem(position);
				int moduleId = bean.getModuleId();
				bean.setNewMsg(0);
				shouYeXiaoxiAdapter.notifyDataSetChanged();
				if (moduleId == 47) {

					Intent intent = new Intent();
					intent.setClass(context, ZiXunDetailActivity.class);
					intent.putExtra("consultId", bean.getDataId());
					startActivity(intent);

				} else if (moduleId == 29 || moduleId == 23) {
					JumpCorpClubTask jtask = new JumpCorpClubTask(getActivity(), moduleId, bean.getDataId());
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				} else if (moduleId == 48) {

					Intent intent = new Intent();
					intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
					intent.putExtra("meetingid", (long) bean.getDataId());
					intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
					startActivity(intent);
				}
			}
		});

		no_service_object_reuslt_tv = view.findViewById(R.id.no_service_object_reuslt_tv);

		// initEvent attaches listeners to the grid, the list views, saoyisao_iv, left_arraw,
		// menus_ll and zixunbtns_ll, so it must run after every one of them has been found above.
		initEvent();
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The preview screen opens only when the profile shown belongs to the logged-in
				// user.
				if (iSelfUserId == iUserId) {
					Intent intent = new Intent();
					intent.putExtra("userid", iUserId);
					intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
					startActivity(intent);
				}
			}
		});
		zixun_guanli_tv = view.findViewById(R.id.zixun_guanli_tv);
		zixun_guanli_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ZiXunSheZhiActivity.class);
				startActivity(i);
			}
		});
		zixun_add_new_tv = view.findViewById(R.id.zixun_add_new_tv);
		zixun_add_new_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ZiXunNewActivity.class);
				ZiXunPersonalFragmentNew20190815.this.getActivity().startActivity(intent);
			}
		});

		Util.dp2Pixel(context, 20);

		service_object_listv = view.findViewById(R.id.service_object_listv);

		serviceObjectAdapter = new PersonalServiceObjectAdapter(context);
		service_object_listv.setAdapter(serviceObjectAdapter);
		service_object_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ServiceObjectListBean.PageData item = serviceObjectAdapter.getItem(i);
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalDetailActivity.class);
				// PersonalDetailActivity reads the target user's id under this extra key.
				intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",item.getUserId());
				startActivity(intent);
			}
		});

		huiyuanquan_listv = view.findViewById(R.id.huiyuanquan_listv);
		// huiyuanQuanItems is declared lower in the class but initialized when the object is
		// built, so it is already a non-null list here.
		huiyuanQuanAdapter = new HuiyuanQuanAdapter(getActivity(), huiyuanQuanItems);
		huiyuanquan_listv.setAdapter(huiyuanQuanAdapter);

		huiyuanquan_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				HuiyuanQuanItem item = huiyuanQuanAdapter.getItem(i);

				String url = "/pages/cms/unitnews/detail?newsid=" + item.getArticleId();
				ToWx.getInstance(getActivity()).go(url);
			}
		});

		// The loads start last, so every view their callbacks write to has already been found.
		initData();
		getBadge();
		return view;
	}

	/**
	 * Starts six independent requests whose callbacks can finish in any order. The consult and
	 * course lists are not loaded here; loadUserInfoHandler loads them once login has finished.
	 */
	private void initData() {

		getYugaoDatas();
		loadXiaoXiList();
		loadServiceObjectList();
		getArticleListJson();
		getGonggaoList();
		getUserDepartInfo();
	}

	/**
	 * Asks for page 1 with pagesize 1. On a result code of zero or more, it shows the first item's
	 * title and builds announcementInfo only if none exists yet. An empty or null list leaves the
	 * title unchanged.
	 */
	private void getGonggaoList() {
		NetManager netManager = new NetManager(getActivity());
		String url = "/Announcement/ListJson";
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "1");
		params.put("pagesize", "1");
		netManager.post("Announcement", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code >= 0) {
					gonggaoList = res.toList(res.getJSONArrayData("PageData"), AnnouncementItem.class);
					if (gonggaoList != null && gonggaoList.size() > 0) {
						AnnouncementItem item = gonggaoList.get(0);
						tv_gonggao_title.setText(item.getTitle());

						if (announcementInfo == null) {
							announcementInfo = new AnnouncementInfoImpl();
							announcementInfo.setAnnouncementId(item.getAnnouncementId());
							announcementInfo.setCreatetime(item.getCreateTime());
							announcementInfo.setIsRead(item.getReaded());
						}
					}

				}

			}
		});
	}

	/**
	 * Requests page `page`, ten per page, for iUserId filtered by module. Example: after a refresh
	 * page is 1; ten rows arrive, page becomes 2, and the next up pull asks for page 2. An empty
	 * result leaves page unchanged, so another up pull asks for the same page again. The empty
	 * view follows the adapter's total count, not the size of the last batch.
	 */
	private void loadXiaoXiList() {
		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(context, new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {
			@Override
			public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> list) {
				if (pullType.equals("down")) {
					shouYeXiaoxiAdapter.clear();
				}
				if (list != null && list.size() > 0) {
					shouYeXiaoxiAdapter.addAll(list);
					page++;
				}
				shouYeXiaoxiAdapter.notifyDataSetChanged();

				if (shouYeXiaoxiAdapter.getCount() <= 0) {
					noreuslt_tv2.setVisibility(View.VISIBLE);
				} else {
					noreuslt_tv2.setVisibility(View.GONE);
				}

				// Both branches end the refresh animation and clear isLoading; the down path goes
				// through the synchronized refreshComplete.
				if (pullType.equals("up")) {
					ZiXunPersonalFragmentNew20190815.this.isLoading = false;
					pullToRefreshScrollView.onRefreshComplete();
				} else {
					refreshComplete();
				}
			}
		});
		xiaoXiTask.loadXiaoXi(page, 10, iUserId, module);
	}

	/**
	 * Synchronized on the fragment instance. It clears the shared loading guard and stops the
	 * pull-to-refresh indicator.
	 */
	private synchronized void refreshComplete() {

		isLoading = false;
		pullToRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Any type other than 0 or 1 leaves both entries as they are.
	 */
	private void setZixunIconDisp(int type) {
		if (type == 0) {
			zixun_guanli_tv.setVisibility(View.VISIBLE);
			zixun_add_new_tv.setVisibility(View.GONE);
		} else if (type == 1) {
			zixun_guanli_tv.setVisibility(View.GONE);
			zixun_add_new_tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a GET to url with no parameters. On a result code of zero or more, it reads three
	 * counts that arrive as strings and attaches a new BadgeView to a tab for each count above
	 * zero. Example: HarvestCount "3" puts a badge with 3 on tvHarvest, while "0" adds none. A
	 * missing or non-numeric count makes parseInt throw; the catch logs it and the badges after
	 * that count are skipped.
	 */
	private void getBadge() {
		// 获取徽章的数量
		HashMap<String, String> params = new HashMap<String, String>();
		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code >= 0) {
					try {
						JSONObject jsonObject = res.getJSONObject();
						int HarvestCount = Integer.parseInt(jsonObject.getString("HarvestCount"));
						int LiveCount = Integer.parseInt(jsonObject.getString("LiveCount"));
						int ArticleCount = Integer.parseInt(jsonObject.getString("ArticleCount"));
						if (HarvestCount > 0) {
							BadgeView harvest_num = new BadgeView(getActivity(), tvHarvest);
							NotificationsManager.setViewBadge(HarvestCount, harvest_num);
						}
						if (LiveCount > 0) {
							BadgeView live_num = new BadgeView(getActivity(), tvLive);
							NotificationsManager.setViewBadge(LiveCount, live_num);
						}
						if (ArticleCount > 0) {
							BadgeView article_num = new BadgeView(getActivity(), tvArticle);
							NotificationsManager.setViewBadge(ArticleCount, article_num);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Maps a grid funcId to an action. 23 opens SubjectListActivity with moduleid 23, 123 opens
	 * MpMainActivity, 888 opens ZhuanjiaModuleGengDuoActivity, and 65 and 48 go through ToWx. Any
	 * other id does nothing.
	 */
	private void initEvent() {
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter from the clicked parent. It is the same FuncAdapter that
				// onCreateView attached to the grid.
				FuncAdapter funcAdapter = (FuncAdapter) parent.getAdapter();
				Class<?> cls = null;
				Intent intent = new Intent();
				FuncAdapter.FuncInfo funcInfo = funcAdapter.getItem(position);
				switch (funcInfo.funcId) {
				case 23://研讨
					cls = SubjectListActivity.class;
					intent.putExtra("moduleid", 23);
					break;
				case 65:
					ToWx.getInstance(getActivity()).go("/pages/club/topic/list");
					break;
				case 123:
					cls = MpMainActivity.class;
					break;
				case 48: //会议
					ToWx.getInstance(getActivity()).go("clubmeeting", null, null);

					break;
				case 888: {//更多
					cls = ZhuanjiaModuleGengDuoActivity.class;
				}
					break;
				}

				// The ToWx branches leave cls null, so only class-based entries start an activity
				// and play the slide-in animation.
				if (cls != null) {
					intent.setClass(context, cls);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		};
		gv_personal_myfunc.setOnItemClickListener(onItemClickListener);

		// 点击咨询列表的某一项
		zixun_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZiXunListBean.PageData pageData = personalZixunAdapter.getItem(position);
				// The row's badge is cleared and redrawn before the detail screen opens, so it is
				// already gone when the user returns.
				pageData.setBadge(0);
				ZiXunPersonalFragmentNew20190815.this.personalZixunAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(context, ZiXunDetailActivity.class);				
				intent.putExtra("consultId", pageData.getConsultId() );
				startActivity(intent);
			}
		});
		kecheng_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KechengListBean.PageData pageData = personalKechengAdapter.getItem(position);
				String url = "/pages/modules/training/training-detail?CourseId=" + pageData.getCourseId();
				ToWx.getInstance(getActivity()).go(url);
			}
		});
		saoyisao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity2.class);
				startActivity(intent);
			}
		});
		
		
		// Opens the sea database and starts SeaMainActivity on tab 3 with clear-top and clear-task
		// flags. It then plays a slide animation and finishes the host activity.
		View.OnClickListener fonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打开公海的界面
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		};

		left_arraw.setOnClickListener(fonClickListener);


		// Filter row handler. It resets every TextView in menus_ll to the default color, restarts
		// paging at page 1 in "down" mode, sets isLoading, maps the clicked id to module and
		// reloads. chat_tv and liaotian_tv both map to 10. An id with no case keeps the previous
		// module. Because isLoading is set here, pull gestures are ignored until the load callback
		// clears it.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = menus_ll.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if (child instanceof TextView) {
						((TextView) child).setTextColor(ZiXunPersonalFragmentNew20190815.this.getResources().getColor(R.color.abc_text_black_color2));
					}
				}
				page = 1;
				pullType = "down";
				isLoading = true;
				int id = v.getId();
				switch (id) {
					case R.id.quanbu_tv:
						module = 0;
						break;
					case R.id.qiuzhu_tv:
						module = 15;
						break;
					case R.id.renwu_tv:
						module = 2;
						break;
					case R.id.huiyi_tv:
						module = 48;
						break;
					case R.id.shenpi_tv:
						module = 21;
						break;
					case R.id.zixun_tv:
						module = 47;
						break;
					case R.id.jiaoliuhui_tv:
						module = 69;
						break;
					case R.id.chat_tv:
						module = 10;
						break;
					case R.id.liaotian_tv:
						module = 10;
						break;
					case R.id.yantao_tv:
						module = 23; //研讨
						break;
					case R.id.qingshi_tv:
						module = 4;
						break;
				}

				loadXiaoXiList();

				// The matching child is always a TextView, because only TextView children were
				// given this listener.
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if (child.getId() == id) {
						((TextView) child).setTextColor(Color.parseColor("#316BFF"));
					}
				}
			}
		};

		// Every TextView child except xiaoxi_tv gets the filter listener; views of other types are
		// skipped.
		int count = menus_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = menus_ll.getChildAt(i);
			int id = child.getId();
			if (child instanceof TextView) {
				if (id != R.id.xiaoxi_tv) {
					child.setOnClickListener(onClickListener);
				}
			}
		}

		// Maps each status tab to a filter: all_tv 0, daijieshou_tv 1, yijieshou_tv 2, yijujue_tv
		// 3, yijieshu_tv 4. loadZixunList reads its argument rather than the field, so storing
		// zixunSelectStatus after the call still loads the right status.
		View.OnClickListener zixunBtnsOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.all_tv) {// 全部
					loadZixunList(0);
					zixunSelectStatus = 0;
				} else if (id == R.id.yijieshou_tv) { // 已接受
					loadZixunList(2);
					zixunSelectStatus = 2;
				} else if (id == R.id.daijieshou_tv) {
					loadZixunList(1);
					zixunSelectStatus = 1;
				} else if (id == R.id.yijieshu_tv) {
					loadZixunList(4);
					zixunSelectStatus = 4;
				} else if (id == R.id.yijujue_tv) { // 已拒绝
					loadZixunList(3);
					zixunSelectStatus = 3;
				}
				changeBtnsSelector(zixunbtns_ll, id);
			}
		};

		int childCount = zixunbtns_ll.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = zixunbtns_ll.getChildAt(i);
			if (v instanceof TextView) {
				v.setOnClickListener(zixunBtnsOnClickListener);
			}
		}

	}

	/**
	 * Posts the logged-in user's id and parses the raw body with fastjson instead of JSONResult.
	 * The labels change only when "basedepart" is present. An empty enterprise name is shown as
	 * "无". The duty shown is the first entry's RoleName from "userdeparts", or "无" when that array
	 * is missing or empty, so basedepart's own Duties value is always replaced. Any parse error is
	 * caught and logged.
	 */
	private void getUserDepartInfo() {
		NetManager netManager = new NetManager(getActivity());
		String url = "/Account/getUserDepartInfo";
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", "" + XmppManager.getInstance().getUserId());
		netManager.post("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject object = JSON.parseObject(response.body());
					JSONObject basedepart = object.getJSONObject("basedepart");
					JSONArray userdeparts = object.getJSONArray("userdeparts");
					if (basedepart != null) {
						String EnterpriseName = basedepart.getString("EnterpriseName");
						String Duties = basedepart.getString("Duties");
						basedepart.getString("RoleName");
						if (TextUtils.isEmpty(EnterpriseName)) {
							EnterpriseName = "无";
						}
						enterprisename_tv.setText("工作单位:  " + EnterpriseName);
						if (userdeparts == null || userdeparts.size() == 0) {
							Duties = "无";
						} else {
							JSONObject object1 = userdeparts.getJSONObject(0);
							Duties = object1.getString("RoleName");
						}
						duty_tv.setText("社会职务:  " + Duties);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * Asks for page 1 with size 2. Success here is tested with getCode() > 0, unlike the
	 * getResult() checks used by the other requests. On success the field and the adapter both
	 * receive the new list.
	 */
	private void getYugaoDatas() {
		NetManager netManager = new NetManager(getActivity());
		String url = "/api/leader/forenotice/list";
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "1");
		params.put("size", "2");
		netManager.get("Getforenotice", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0) {
					yugaoItemList = res.toList(res.getJSONArrayData("data"), HuodongYugaoItem.class);

					huodongYugaoAdapter.setList(yugaoItemList);
					huodongYugaoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Gives the TextView with id currResid the selected color and every other TextView child the
	 * default color; children of other types are left alone.
	 */
	private void changeBtnsSelector(ViewGroup parent, int currResid) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = parent.getChildAt(i);
			if (v instanceof TextView) {
				int id = v.getId();
				if (id == currResid ) {
					((TextView) v).setTextColor(Color.parseColor("#0069BA"));
				} else {
					((TextView) v).setTextColor(Color.parseColor("#333333"));
				}
			}
		}
	}

	/**
	 * Does nothing while isLoading is set, which includes any message load still running.
	 * Otherwise it claims the guard, cancels an earlier photo task and starts a new one on
	 * DUAL_MAIN_EXECUTOR; onPostExecute releases the guard.
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster) {
		if (!isLoading) {
			isLoading = true;
			if (loadUserPhotoTask != null) {
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
		}
	}

	/**
	 * Public entry point for reloading the consult list with the status the user last chose.
	 */
	public void refreshZixunList() {
		loadZixunList(zixunSelectStatus);
	}

	/**
	 * Requests consults for the current zixunType and the given status, with a fixed 0 as the
	 * middle argument. A null bean keeps the adapter's current rows. The empty view and the "more"
	 * link always follow the adapter's count, so exactly one of them is visible.
	 */
	private void loadZixunList(int status) {
		LoadZixunListTask listTask = new LoadZixunListTask(context, new LoadZixunListTask.OnLoadFinishListener() {
			@Override
			public void onLoadFinish(ZiXunListBean ziXunBean) {
				if (ziXunBean != null) {
					List<ZiXunListBean.PageData> list = ziXunBean.getPageData();
					personalZixunAdapter.setList(list);
					personalZixunAdapter.notifyDataSetChanged();
				}
				if (personalZixunAdapter.getCount() <= 0) {
					noreuslt2_tv.setVisibility(View.VISIBLE);
					zixun_more_tv.setVisibility(View.GONE);
				} else {
					noreuslt2_tv.setVisibility(View.GONE);
					zixun_more_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		listTask.loadZiXunList(zixunType, 0, status); // 咨询列表
	}

	/**
	 * Loads the course list for rootid and iUserId with the given status. A null list keeps the
	 * current rows, and the empty view follows the adapter's count.
	 */
	private void loadkechengList(int status) {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		int rootid = getCompanyInfo.rootid;
		LoadPeixunListTask listTask = new LoadPeixunListTask(context,
				new LoadPeixunListTask.OnLoadFinishListener() {
					@Override
					public void onLoadFinish(List<KechengListBean.PageData> list) {
						if (list != null) {
							personalKechengAdapter.setList(list);
							personalKechengAdapter.notifyDataSetChanged();
						}
						if (personalKechengAdapter.getCount() <= 0) {
							noreuslt_tv.setVisibility(View.VISIBLE);
						} else {
							noreuslt_tv.setVisibility(View.GONE);
						}
					}
				});
		listTask.loadkechengList(rootid, iUserId, status);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		// The receivers are replaced each time the view is created while the fragment instance
		// lives on. Unregistering the old receiver first stops the same kind of receiver from
		// being registered twice.
		if (refreshReceiver != null)
			context.unregisterReceiver(refreshReceiver);
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The three user-info actions call loadUserInfo, and the extra defaults to true
				// when absent. The two consult-refresh actions reload the consult list and the
				// first message page; they reset page and pullType but do not change isLoading.
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")
						|| action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
						|| action.equals("root_refresh_all_datas")) {

					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
					loadUserInfo(canLoadRemoteUserRoster);

				}else if(action.equals("refresh_zixun_list_action") || action.equals(MOS_ACTION_refresh_shouye)){
					refreshZixunList();
					page = 1;
					pullType = "down";
					loadXiaoXiList();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");
		mFilter.addAction("refresh_zixun_list_action");
		mFilter.addAction(MOS_ACTION_refresh_shouye);
		getActivity().registerReceiver(refreshReceiver, mFilter);

		if (noticeNumReceiver != null)
			context.unregisterReceiver(noticeNumReceiver);
		noticeNumReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.action.NOTICE.NUM")) {
					int type = intent.getIntExtra("num_type", 0);
					// Type 3 forwards the count and the show flag to the grid badge for the module
					// id given in the extra.
					if (type == 3) {
						int num = intent.getIntExtra("num_num", 0);
						int moduleId = intent.getIntExtra("num_moduleId", -1);
						int show = intent.getIntExtra("num_show", 0); // 是否立即显示
						if (funcAdapter != null) {
							funcAdapter.showBadgeNum(moduleId, num, show);
						}
					} else if (type == 2) {
						int num = intent.getIntExtra("num_num", 0);
						int show = intent.getIntExtra("num_show", 0);
						if (num > 0) {
							String s = num + "";
						}
					}
				}else if(action.equals("com.mos.client.SHOW_NOTIFICATION") || action.equals("ACTION_REFRESH_NOTIFICATION")){

					// Both notification actions hand the refresh to the shared
					// NotificationsManager.
					NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
					notificationsManager.execute();

				}else if("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action) || "com.mos.client.SHOW_CHAT_refresh".equals(action)){

				}else if("ACTION_REFRESH_REQUEST_STATE".equals(action)){
					// Both extras default to 0. Only the first row with a matching consultId gets
					// the new status, and the list is redrawn even when no row matches.
					int zixunstate = intent.getIntExtra("zixunstate",0);
					int consultId = intent.getIntExtra("consultId",0);
					List<ZiXunListBean.PageData> ps = personalZixunAdapter.getList();
					for(int i=0;i<ps.size();i++){
						ZiXunListBean.PageData pageData = ps.get(i);
						if(pageData.getConsultId() == consultId){
							pageData.setStatus(zixunstate);
							break;
						}
					}
					personalZixunAdapter.notifyDataSetChanged();
				}else if(refresh_zhuanjia_introduction.equals(action)){
					 loadTearchdetail();

				}
			}
		};

		IntentFilter mFilter2 = new IntentFilter();
		mFilter2.addAction("com.mos.action.NOTICE.NUM");
		mFilter2.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter2.addAction("ACTION_REFRESH_NOTIFICATION");
		mFilter2.addAction("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
		mFilter2.addAction("com.mos.client.SHOW_CHAT_NOTIFICATION");
		mFilter2.addAction("com.mos.client.SHOW_CHAT_refresh");
		mFilter2.addAction("ACTION_REFRESH_REQUEST_STATE");
		mFilter2.addAction(refresh_zhuanjia_introduction);
		context.registerReceiver(noticeNumReceiver, mFilter2);

		// Starts the login poll. Message 100 is the only message this handler is sent, and
		// onDestroy removes it.
		loadUserInfoHandler.sendEmptyMessage(100);

		
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (trydialog != null)
			trydialog.dismiss();
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (trydialog != null)
			trydialog.dismiss();
		
	}

	/**
	 * Cancels the photo task and removes any pending poll message so no callback runs after
	 * destruction. unregisterReceiver throws if a receiver is not registered, so both calls sit
	 * inside the try.
	 */
	@Override
	public void onDestroy() {
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}

		if (loadUserInfoHandler != null) {
			loadUserInfoHandler.removeMessages(100);
		}

		try {
			if (refreshReceiver != null) {
				context.unregisterReceiver(refreshReceiver);
			}
			if(noticeNumReceiver != null){
				context.unregisterReceiver(noticeNumReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		super.onDestroy();
	}

	private BroadcastReceiver refreshReceiver;
	private BroadcastReceiver noticeNumReceiver;

	/**
	 * dispatchMessage is overridden, so every message runs this check. When login has finished it
	 * loads user info, the consult list (status 0) and the course list (status 0). Otherwise it
	 * retries every 200 ms while count is positive. With count starting at 100, that is about 100
	 * × 200 ms = 20 s of retries before loadUserInfo(false) runs, and the consult and course lists
	 * are then not loaded.
	 */
	private Handler loadUserInfoHandler = new Handler() {

		private int count = 100;

		@Override
		public void dispatchMessage(Message msg) {

			BaseApplication app = BaseApplication.getInstance();
			boolean isLoinFinished = app.isLoginFinished();
			if (isLoinFinished) {
				loadUserInfo(true);
				loadZixunList(0);
				loadkechengList(0);
			} else {
				if (count <= 0) {
					loadUserInfo(false);
				} else {
					loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
					count--;
				}
			}
		}
	};
	/**
	 * Backs the member-circle list. getArticleListJson replaces it and passes the same list to the
	 * adapter, so item clicks read the rows on screen.
	 */
	private List<HuiyuanQuanItem> huiyuanQuanItems = new ArrayList<>();

	/**
	 * Uses the same company-info fallback as onCreateView and returns early when no company info
	 * can be found. When it succeeds it fills the name, stars, avatar and sex icon, and saves the
	 * real name and role name to preferences, where LoadUserPhotoTask reads the name back as a
	 * fallback.
	 */
	private void loadTearchdetail() {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			String storePath = "company";
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load(storePath);
		}
		if (getCompanyInfo == null) {
			return;
		}
		int rootid = getCompanyInfo.rootid;

		LoadTearchDetailTask listTask = new LoadTearchDetailTask(context,
				new LoadTearchDetailTask.OnLoadFinishListener() {
					@Override
					public void onLoadFinish(TearcherBean ziXunBean) {
						if (ziXunBean != null) {
							TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();
							if (pageData != null) {
								// Shows the real name, or the user name when the real name is null
								// or empty.
								personal_username_tv.setText(
										Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName()
												: pageData.getRealName());
								// Lights the first grade children of pingji_ll. Example: grade 3
								// sets children 0, 1 and 2 to the star icon. pingji_ll must have
								// at least grade ImageView children, because getChildAt returns
								// null past the end.
								if (ziXunBean.getGrade() > 0) {
									for (int i = 0; i < ziXunBean.getGrade(); i++) {
										ImageView imageView = (ImageView) pingji_ll.getChildAt(i);
										imageView.setImageResource(R.drawable.xingji_icon);
									}
								}
								View.OnClickListener onClickListener = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("userid", iUserId);
										intent.putExtra("position", pageData.getPosition());
										intent.putExtra("introduction", pageData.getIntroduction());
										intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
										startActivity(intent);
									}
								};
								UserIvSet userIvSet = new UserIvSet(getActivity());
								userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());

								// Sex 2 and 1 each set their own icon; any other value keeps the
								// icon already shown.
								if (pageData.getSex() == 2) {
									xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
								} else if (pageData.getSex() == 1) {
									xingbie_iv.setImageResource(R.drawable.zxnannv);
								}

								sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getRealName());
								sharedPrefsUtils.saveParam("USER_DUTY", pageData.getRoleName());
							}
						}
					}
				});
		listTask.loadTearcher(rootid, iUserId);
	}

	/**
	 * Replaces the adapter's rows only when the bean is non-null. The empty view follows the
	 * adapter's count in both cases.
	 */
	private void loadServiceObjectList() {
		LoadServiceObjectListTask listTask = new LoadServiceObjectListTask(context,
				new LoadServiceObjectListTask.OnLoadFinishListener() {

					@Override
					public void onLoadFinish(ServiceObjectListBean bean) {
						if (bean != null) {
							List<ServiceObjectListBean.PageData> list = bean.getPageData();
							serviceObjectAdapter.setList(list);
							serviceObjectAdapter.notifyDataSetChanged();
						}
						if (serviceObjectAdapter.getCount() <= 0) {
							no_service_object_reuslt_tv.setVisibility(View.VISIBLE);
						} else {
							no_service_object_reuslt_tv.setVisibility(View.GONE);
						}
					}
				});
		listTask.loadServiceObjectList();

	}

	/**
	 * Posts page 1, pagesize 2, isMe 0 and an empty keyword. Only a result code above zero
	 * replaces the member-circle rows, which is stricter than the zero-or-more test used for
	 * announcements.
	 */
	private void getArticleListJson() {
		NetManager netManager = new NetManager(getActivity());
		String url = "/Article/GetArticleListJson";
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "1");
		params.put("pagesize", "2");
		params.put("isMe", "0");
		params.put("keyword", "");
		netManager.post("GetMyMaybeServerUserJson", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				if (result > 0) {
					huiyuanQuanItems = res.toList(res.getJSONArrayData("PageData"), HuiyuanQuanItem.class);
					huiyuanQuanAdapter.setList(huiyuanQuanItems);
					huiyuanQuanAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * Runs roster and database access off the main thread, then updates the UI on the main thread.
	 * canLoadRemoteUserRoster is false only when the login poll has run out of retries, or when a
	 * broadcast passes false.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		private boolean canLoadRemoteUserRoster;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Releases the shared guard first, so that a later loadUserInfo or pull can proceed
			// whatever the rest of this method does.
			isLoading = false;
			loadTearchdetail();
			// With no local user record, the name falls back to the real name cached in
			// preferences by loadTearchdetail, or "" if none was cached.
			if (mUserInfoImpl == null) {
				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));

			} else {
				if (isAdded()) {
					BaseApplication app = BaseApplication.getInstance();
					GetCompanyInfo cnfo = app.getGetCompanyInfo();
					if (cnfo == null) {
						String storePath = "company";
						cnfo = (GetCompanyInfo) SerializableUtils.load(storePath);
					}
					GetCompanyInfo getCompanyInfo = cnfo;
					if (getCompanyInfo != null) {
						Util.isNullOrEmpty(getCompanyInfo.getSmallname());
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// The remote roster is loaded only when the connection is up and authenticated and the
			// caller allowed it. The local database is read in every case.
			if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(xm.getConnection().getUserId());
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);

			return null;
		}
	}

	public interface OnViewShowListener {
		void onViewShow(View view);
	}

	TextView kecheng_more_tv;
	ImageView xingbie_iv;

}
