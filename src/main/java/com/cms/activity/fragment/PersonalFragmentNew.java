/*
 * Builds the home page: the signed-in user's name, department and role, an avatar, a grid of
 * module shortcuts with badge counts, a red-packet banner and a two-tab list of pending reminders.
 * onCreateView binds the views and listeners, builds the shortcut grid, registers a refresh
 * receiver and asks the server whether an attendance alert is due. onViewCreated registers a
 * second receiver that turns count broadcasts into badges. The first time the page becomes
 * visible, it loads user data in an AsyncTask, fetches the reminder list and loads red-packet
 * info. Reminder results are split into two field lists, which refreshDaibanList and MyHandler
 * show according to switch_index, and both receivers are unregistered when the view is destroyed.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ModuleGengDuoActivity;
import com.cms.activity.MyTicketListNewActivity;
import com.cms.activity.PersonalInfoViewActivity;
import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.SeekHelpActivity;
import com.cms.activity.SettingActivity;
import com.cms.activity.SettingActivity2;
import com.cms.activity.SignChangeActivity;
import com.cms.activity.SignNewActivity;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.memorandum.MemorandumListActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.review.activity.ReviewActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.ShouYeDaiBanShiXiangAdapter;
import com.cms.adapter.ShouYeFuncLineSplitAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseConnectionListener;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.bean.NewRemindBean;
import com.cms.common.DepartHeadUsers;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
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
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 微导航首页
 * */
public class PersonalFragmentNew extends Fragment {

	/**
	 * Public action strings. Of these, only ACTION_REFRESH_USERINFO and
	 * ACTION_REFRESH_PERSONALFIRST_PAGE are registered by this class, in
	 * registRefreshNotificationBroadCastReceiver, where either one reloads the user info.
	 */
	public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
	public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
	public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
	public static final String ACTION_REFRESH_NOTICES_REDDOT = "com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT";
	public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
	public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
	public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
	public static final int LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667 = 620823808;

	/**
	 * The host activity, stored in onAttach. It is the context for preferences, adapters, badges
	 * and network calls, and both receivers are registered on it and removed from it.
	 */
	private Context mContext;
	CircularImage2 iv_personal_avator;
	/**
	 * The current user-info task. A new load cancels the previous task before replacing this
	 * reference, and the running task's onPostExecute fills the header views.
	 */
	private LoadUserPhotoTask loadUserPhotoTask;
	private int mUserId;
	/**
	 * Main department name, written by LoadUserPhotoTask on its background thread. It is read when
	 * the duty text is built and when the daily log opens.
	 */
	private String sDepartName;
	private SharedPreferencesUtils sharedPrefsUtils;
	TextView username_tv;
	TextView sign_tv;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private String pullType = "down";
	private TextView worktask_tv;
	private TextView request_tv;
	private TextView worklog_tv;
	private TextView seekhelp_tv;
	private BroadcastReceiver mRefreshReceiver;
	private BroadcastReceiver noticeNumReceiver;
	/**
	 * One-shot receiver for the signature editor. sign_tv's click registers it for
	 * "broadcast_change_sign". On receipt it stores the new text in the user record, shows "-" for
	 * null or empty text, and unregisters itself so the next click can register it again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
			sign_tv.setText(!Util.isNullOrEmpty(mUserInfoImpl.getDescription()) ? mUserInfoImpl.getDescription() : "-");
			getActivity().unregisterReceiver(receiver);
		}
	};
	private GridView gv_personal_myfunc;
	/**
	 * Local user record loaded by LoadUserPhotoTask. It stays null until the first load finishes,
	 * which is why the signature click returns early on null.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Approval count, last received for MODULE_REVIEW through noticeNumReceiver and passed as
	 * "num" when the approval screen opens.
	 */
	int shenpi_num;
	/**
	 * Attendance counts arrive as separate notices for module ids 70 to 77. kaoqinCount counts the
	 * notices and kaoqinNum sums their numbers; once eight have arrived, the total goes to the
	 * attendance shortcut and both reset. Example: eight notices with nums 1,0,2,0,0,0,0,1 give
	 * one badge of 4.
	 */
	int kaoqinCount = 0;
	int kaoqinNum = 0; // 以8的倍数显示
	private BadgeView daily_num;
	private NoScrollListView xiaoxi_list_gv;
	/**
	 * Keeps loadUserInfo from starting a second load while one runs. It is set before the task
	 * starts and cleared in onPostExecute; the pull listener also sets it.
	 */
	private boolean isLoading = false;
	/**
	 * Holds reminders whose getHour() is zero or more. Both lists are cleared at the start of
	 * loadOverWork and filled on the main thread.
	 */
	List<NewRemindBean> notDueList = new ArrayList<NewRemindBean>();// 未到期事项
	List<NewRemindBean> notCompList = new ArrayList<NewRemindBean>();//未完成事项

	TextView noreuslt_tv;
	/**
	 * Set the first time the fragment is reported visible and never cleared in this class, so
	 * onViewVisiable runs once per fragment instance.
	 */
	private boolean isVisible;

	/**
	 * Takes no arguments; the fragment reads what it needs from singletons and preferences in
	 * onCreate.
	 */
	public static PersonalFragmentNew newInstance() {
		PersonalFragmentNew newFragment = new PersonalFragmentNew();
		return newFragment;
	}

	private ShouYeDaiBanShiXiangAdapter shouYeDaiBanShiXiangAdapter;
	/**
	 * Badges attached to the four shortcut text views in onCreateView. workproject_num sits on
	 * worklog_tv and gets the server work-project badge and, in the personal version, the
	 * daily-log count.
	 */
	private BadgeView worktask_num;
	private BadgeView request_num;
	private BadgeView seekhelp_num;
	private BadgeView workproject_num;

	ImageView saoyisao_iv;
	ImageView xingbie_iv;
	ImageView shejiao_iv;
	ImageView hongbao_iv;
	ImageView xiaoxi_iv;
	ImageView left_arraw;
	ImageView xiaochengxu_iv;
	ImageView redpacket_bannel_iv;
	private ProgressBar progress_bar_pb;

	/* 切换数据源 */
	RelativeLayout switch_rl_1;
	RelativeLayout switch_rl_2;
	TextView switch_tv_1;
	TextView switch_tv_2;
	View switch_line1;
	View switch_line2;
	
	/**
	 * Read by refreshDaibanList, by the reminder parsing in loadOverWork and by MyHandler to
	 * choose which list to show.
	 */
	int switch_index = 0; // 切换index, 0未到期，1系统未完成，
	private boolean isPersonalVersion;

	/**
	 * Shortcut entries in display order. The grid click maps a tapped position to its module id
	 * through this list.
	 */
	private List<FuncAdapter.FuncInfo> mMainFuncList;

	private ShouYeFuncLineSplitAdapter funcAdapter;

	/**
	 * Replaced on every loadOverWork call; that request is tagged with TAG.
	 */
	NetManager netManager;
	private int size = 10;
	private int page = 1;
	/**
	 * Endpoint for the reminder list, posted with an empty parameter map in loadOverWork.
	 */
	private String url = "/Statistic/GetNewRemindList";
	private String TAG = "GetNewRemindList";
	
	private TextView user_used_remaintime_tv;  
	

	// 模块id
	public static final int MODULE_MEMORANDUM = 22; // 备忘录
	public static final int MODULE_REVIEW = 21; // 审批
	public static final int MODULE_ANNOUNCEMENT = 8; // 内部公告
	public static final int MODULE_SOCIETY = 17; // 内部社区

	public static final int MODULE_JIAOLIUHUI = 48;// 交流会议

	public static final int MODULE_TASK = 2; // 工作任务
	public static final int MODULE_WORKFLOW = 3; // 工作流
	public static final int MODULE_REQUEST = 4; // 请示/汇报
	public static final int	MODULE_ASKHELP=15;//求助
	public static final int MODULE_ATTENDANCE = 5; // 考勤
	public static final int MODULE_TICKET = 6; // 罚单
	public static final int MODULE_INVITEUSER = 20; // 邀请同事
	public static final int MODULE_DOCUMENT = 1; // 收发文
	public static final int MODULE_ARCHIVES = 7; // 档案
	public static final int MODULE_USERINFO = 11; // 独立版个人中心
	public static final int MODULE_DAILYANDCALENDAR = 9;//工作日志
	public static final int MODULE_CHAT = 10;
	public static final int MODULE_MEETING = 12;
	public static final int MODULE_ENSHRINE = 13;
	public static final int MODULE_FORUM = 14;
	public static final int MODULE_RESPONSIVE = 16;
	public static final int	MODULE_YANTAO=23;//研讨
	public static final int	MODULE_qianbao=131;//钱包
	public static final int	MODULE_saoyisao=132;//扫一扫
	public static final int	MODULE_danweidongtai=135;//单位动态
	public static final int	MODULE_dailiren=136;//V元伙伴
	public static final int	MODULE_persional=137;//伪个人首页
	public static final int	MODULE_guagou=138;
	public static final int	MODULE_LIVING=100;//微企直播
	public static final int	MODULE_WEILINGDAXUE=119;//微领大学
	public static final int	MODULE_lingpan=120;//微领盘
	public static final int	MODULE_zhibo=126;//微领直播
	public static final int	MODULE_MINGPIAN=123;//个人名片
	
	public static final int	MODULE_LEAN=18;//学习
	
	TextView duty_tv;

	@Override
	public void onAttach(Activity activity) {
		// Stored here because onCreate and every later callback use mContext as their context.
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id read here is the one LoadUserPhotoTask looks up in the local database.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);
		mUserId = XmppManager.getInstance().getUserId();
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
	}

	@Override
	public void onResume() {
		// The listener is built in onCreateView, which runs before onResume. It is registered
		// while the fragment is resumed and unregistered in onPause.
		baseConnectionListener.register();
		super.onResume();
		// Badges are fetched again on each resume, so counts changed on other screens show on
		// return.
		getBadge();
		
		hintKeyBoard();
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}

	/**
	 * 
	 * @Title: hideInput
	 * @Description: 隐藏输入法
	 * @return void
	 */
	protected void hideInput() {
		// peekDecorView returns null while the window has no decor view yet; in that case nothing
		// is hidden.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().getWindow().peekDecorView();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Asks the server for two badge counts in one GET and routes them by key. The work-project
	 * count goes to the badge on worklog_tv, and the daily-log count goes to the grid entry
	 * MODULE_DAILYANDCALENDAR.
	 */
	private void getBadge() {

		String url = "/api/systemmessage/GetBadgeByKeys?keys=";
		String keys = "";
		try {
			int rootid = sharedPrefsUtils.getParam("rootid", -1);
			// Both keys are joined by a comma and URL-encoded as one value; with rootid 7 the raw
			// text is badge:rootid:7:workproject,badge:rootid:7:dailyandcalendar. A missing rootid
			// puts -1 in both keys. If encoding throws, keys stays empty and the request is still
			// sent.
			keys = URLEncoder.encode("badge:rootid:" + rootid + ":workproject,badge:rootid:" + rootid
					+ ":dailyandcalendar", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		NetManager netManager = new NetManager(getActivity());
		netManager.get("", url + keys, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// {"badge" : 0, "key" : "badge:rootid:30091:dailyandcalendar"
				Log.i("----", response.body());
				try {
					// The reply is a JSON array of {key, badge} objects, and each key is matched
					// by substring. Any parse error, including a missing badge value, is printed,
					// and the rest of the array is skipped.
					JSONArray array = JSON.parseArray(response.body());
					if (array != null && array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							JSONObject object = array.getJSONObject(i);
							String key = object.getString("key");
							int badge = object.getInteger("badge");
							if (key.contains("workproject")) {
								NotificationsManager.setViewBadge(badge, workproject_num);
							}
							if (key.contains("dailyandcalendar")) {
								funcAdapter.showBadgeNum(MODULE_DAILYANDCALENDAR, badge, 1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Hides the keyboard only when the input method is active and a view in the host has focus and
	 * a window token. Called on every resume.
	 */
	public void hintKeyBoard() {
		// 拿到InputMethodManager
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private BaseConnectionListener baseConnectionListener;

	/**
	 * Lets the host redraw the network tip. Does nothing before onCreateView has built the
	 * listener.
	 */
	public void upDateNetState() {
		if (baseConnectionListener != null) {
			baseConnectionListener.initNetLayout();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_personal_new, container, false);
		/**
		 * 网络监听
		 * */
		baseConnectionListener = new BaseConnectionListener(getActivity(),(RelativeLayout)view.findViewById(R.id.rl_net_tip));

		gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_personal_myfunc);

		worktask_tv = (TextView) view.findViewById(R.id.worktask_tv);
		request_tv = (TextView) view.findViewById(R.id.request_tv);
		seekhelp_tv = (TextView) view.findViewById(R.id.seekhelp_tv);
		worklog_tv = (TextView) view.findViewById(R.id.worklog_tv);
		xiaoxi_list_gv = (NoScrollListView) view.findViewById(R.id.xiaoxi_list_gv);
		
		// In the personal version the work-log shortcut gets its own icon and label; otherwise the
		// layout's defaults stay.
		if (PersonalConfig.getInstance().isPersonalVersion()) {
			worklog_tv.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.shouye_rizhi), null, null);
			worklog_tv.setText("工作日志");
		}
		// Each BadgeView is tied to its text view here, and these are the objects
		// NotificationsManager.setViewBadge updates later.
		worktask_num = new BadgeView(mContext, worktask_tv);
		request_num = new BadgeView(mContext, request_tv);
		seekhelp_num = new BadgeView(mContext, seekhelp_tv);
		workproject_num = new BadgeView(mContext, worklog_tv);
		/**
		 * 切换数据源
		 * */
		switch_rl_1 = (RelativeLayout) view.findViewById(R.id.switch_rl_1);
		switch_rl_2 = (RelativeLayout) view.findViewById(R.id.switch_rl_2);
		switch_tv_1 = (TextView) view.findViewById(R.id.switch_tv_1);
		switch_tv_2 = (TextView) view.findViewById(R.id.switch_tv_2);
		switch_line1 = view.findViewById(R.id.switch_line1);
		switch_line2 = view.findViewById(R.id.switch_line2);
		
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
		// Pull gestures are set to DISABLED. Data is refreshed by broadcasts, onResume and first
		// visibility instead.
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
		redpacket_bannel_iv = (ImageView) view.findViewById(R.id.redpacket_bannel_iv);
		// The banner starts with the ended images. loadWeilingRedpacketInfos swaps them when
		// red-packet senders exist.
		redpacket_bannel_iv.setBackgroundResource(R.drawable.hongbao_jieshu_bg);
		redpacket_bannel_iv.setImageResource(R.drawable.hongbao_jieshu);
		redpacket_bannel_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click only broadcasts the reload action with the host as sender; no dialog
				// is opened here.
				Intent i = new Intent("mos.action.reloadweiinghongbaodialog");
				mContext.sendBroadcast(i);
			}

		});
		user_used_remaintime_tv = (TextView)view.findViewById(R.id.user_used_remaintime_tv);
		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(mContext);
		// The expiry text from the cached company info is shown only when it is non-empty;
		// otherwise the view keeps its layout visibility.
		if(cinfo != null && !Util.isNullOrEmpty(cinfo.getExpiredtext())){
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());
		}
		sign_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no user record there is nothing to edit, so clicks are ignored until
				// LoadUserPhotoTask has run.
				if (mUserInfoImpl == null)
					return;
				IntentFilter filter = new IntentFilter();
				filter.addAction("broadcast_change_sign");
				// The one-shot receiver is registered before the editor opens, so its result
				// broadcast is not missed.
				getActivity().registerReceiver(receiver, filter);
				Intent intent = new Intent(getActivity(), SignChangeActivity.class);
				intent.putExtra("sign", mUserInfoImpl.getDescription());
				startActivity(intent);
			}
		});
		// The personal version hides the left arrow's parent and the social icon with INVISIBLE,
		// so the header keeps its layout.
		if (isPersonalVersion) {
			((View) left_arraw.getParent()).setVisibility(View.INVISIBLE);
			shejiao_iv.setVisibility(View.INVISIBLE);
		}

		// initView must run first: it creates funcAdapter and mMainFuncList, which initEvent's
		// grid click and checkAttendance's callback both use.
		initView();
		initEvent();

		checkAttendance();
		
		DepartHeadUsers.getInstance().init(mContext);
		// Shows the current, initially empty, reminder list at once; loadOverWork fills the lists
		// later.
		refreshDaibanList();
		return view;
	}

	/**
	 * Builds the grid with eight entries. The third slot is the work log in the company version
	 * and personal space (id 105) in the personal version. Id 10 is the "more" entry handled by
	 * the grid click.
	 */
	private void initView() {
		mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_JIAOLIUHUI, "会议", R.drawable.shouye_huiyi));

		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_REVIEW, "审批", R.drawable.shouye_shenpi));

		if (!isPersonalVersion) {
			mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_DAILYANDCALENDAR, "工作日志", R.drawable.rizhi));
		} else {
			mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(105, "个人空间",
					R.drawable.shouye_kongjian));
		}
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ATTENDANCE, "考勤", R.drawable.shouye_kaoqing));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_TICKET, "罚单", R.drawable.shouye_fadan));

		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ANNOUNCEMENT, "公告", R.drawable.shouye_gonggao));

		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_lingpan, "令盘",R.drawable.shouye_lingpan));
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(10, "更多",R.drawable.shouye_gengduo));

		// The refresh receiver is registered each time the view is built and unregistered in
		// onDestroyView.
		registRefreshNotificationBroadCastReceiver();
		// The adapter receives mMainFuncList. checkAttendance later changes the attendance icon
		// through the adapter and also in this list.
		funcAdapter = new ShouYeFuncLineSplitAdapter(mContext, mMainFuncList);
		gv_personal_myfunc.setAdapter(funcAdapter);
		
		shouYeDaiBanShiXiangAdapter = new ShouYeDaiBanShiXiangAdapter(mContext);
	}

	private void initEvent() {

		// Both sea listeners open the sea database, start SeaMainActivity with clear-top and
		// clear-task flags, and finish the host. They differ only in the tab requested: 3 for the
		// left arrow and 0 for the social icon.
		View.OnClickListener fonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		View.OnClickListener fonClickListener2 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();

			}

		};

		left_arraw.setOnClickListener(fonClickListener);

		shejiao_iv.setOnClickListener(fonClickListener2);

		xiaoxi_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnnouncementActivity.class);
				startActivity(intent);

			}
		});

		saoyisao_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings icon opens SettingActivity in the personal version and
				// SettingActivity2 otherwise, passing the current user record.
				if (isPersonalVersion) {
					Intent intent = new Intent(mContext, SettingActivity.class);
					intent.putExtra("mUserInfoImpl", mUserInfoImpl);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, SettingActivity2.class);
					intent.putExtra("mUserInfoImpl", mUserInfoImpl);
					startActivity(intent);
				}

			}
		});

		View.OnClickListener pinfo = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalInfoViewActivity.class);
				startActivity(intent);

			}
		};

		username_tv.setOnClickListener(pinfo);
		iv_personal_avator.setOnClickListener(pinfo);

		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 数据刷新中，更新最近更新label
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// These callbacks only stamp the label, set the loading flag and record the
				// direction; no request is started from here.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";

				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";

				}
			}
		});

		gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				Class<?> cls = null;
				Intent intent = new Intent();
				// Routes by the tapped entry's module id. Cases that set cls reach the shared
				// start below. Cases handed to ToWx return early, and case 105 starts its own
				// activity and leaves cls null.
				switch (mMainFuncList.get(position).funcId) {

				case MODULE_DAILYANDCALENDAR:
					cls = DailyAndPlanSelfActivity.class;
					intent.putExtra("sDepartName", sDepartName);
					intent.putExtra("userName", mUserInfoImpl.getUserName());
					NotifyManager.getInstance(getActivity()).cancelModule(MODULE_DAILYANDCALENDAR);
					break;
				case MODULE_JIAOLIUHUI:
					// Meetings open the local list only in the personal version; otherwise ToWx
					// handles "clubmeeting" and no activity starts here.
					if (PersonalConfig.getInstance().isPersonalVersion()) {
						cls = JiaoLiuHuiListActivity.class;
						intent.putExtra("intentfrom", "weiling");
					} else {
						ToWx.getInstance(mContext).go("clubmeeting", null, null);
						return;
					}
					break;
				case MODULE_MEMORANDUM:
					cls = MemorandumListActivity.class;
					break;
				case MODULE_REVIEW:
					Bundle bundle = new Bundle();
					// The approval count last seen in a badge notice is passed to the approval
					// screen as "num".
					bundle.putInt("num", shenpi_num);
					intent.putExtras(bundle);
					cls = ReviewActivity.class;
					break;
				case MODULE_ANNOUNCEMENT:
					cls = AnnouncementActivity.class;
					break;
				case MODULE_SOCIETY:
					cls = ColleagueCircleActivity.class;
					break;
				case 10:
					cls = ModuleGengDuoActivity.class;
					break;
				case MODULE_lingpan:
					cls = DiskActivity.class;
					break;
				case 105:// 个人空间
					int iUserId = XmppManager.getInstance().getUserId();
					intent = new Intent();
					intent.setClass(getActivity(), MySpaceActivity.class);
					intent.putExtra("userid", iUserId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case MODULE_TICKET:
					cls = MyTicketListNewActivity.class;
					notifyManager.cancelModule(MODULE_TICKET);
					break;
				case MODULE_ATTENDANCE:
					// The attendance notification is cleared before either route, so it is cleared
					// even when ToWx takes over.
					notifyManager.cancelModule(MODULE_ATTENDANCE);
					if (PersonalConfig.getInstance().isPersonalVersion()) {
						cls = SignNewActivity.class;
					} else {
						ToWx.getInstance(getActivity()).go("attendance", null, null);
						return;
					}
					break;
				case 111:
					if (isPersonalVersion) {
						cls = SettingActivity.class;
					} else {
						cls = SettingActivity2.class;
					}
					break;
				default:
					break;
				}
				// Only cases that set cls reach this start; ids with no case do nothing.
				if (cls != null) {
					intent.setClass(mContext, cls);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});

		// One listener serves the four shortcut text views and the two tab headers, told apart by
		// view id. Tab clicks return before the activity start at the end.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
				Intent intent = new Intent();
				Class<?> cls = null;
				if (id == R.id.worktask_tv) {// 工作任务
					cls = WorkTaskActivity.class;
					intent.putExtra("moduleid", MODULE_TASK);
					notifyManager.cancelModule(MODULE_TASK);
				} else if (id == R.id.request_tv) {// 请示/汇报
					cls = RequestActivity.class;
					intent.putExtra("moduleid", MODULE_REQUEST);
					notifyManager.cancelModule(MODULE_REQUEST);
				} else if (id == R.id.seekhelp_tv) {
					cls = SeekHelpActivity.class;
					intent.putExtra("moduleid", MODULE_ASKHELP);
				} else if (id == R.id.worklog_tv) {
					// In the company version this view hands off to ToWx "taskMatter"; only the
					// personal version opens the daily log locally.
					if (!PersonalConfig.getInstance().isPersonalVersion()) {
						ToWx.getInstance(getActivity()).go("taskMatter", null, null);
						return;
					}
					cls = DailyAndPlanSelfActivity.class;
					intent.putExtra("sDepartName", sDepartName);
					intent.putExtra("userName", mUserInfoImpl.getUserName());
				}
				else if(id == R.id.switch_rl_1){
					switchChangeView1();
					return;
				}
				else if(id == R.id.switch_rl_2){
					switchChangeView2();
					return;
				}
				intent.setClass(mContext, cls);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		};
		
		/**  切换监听  */
		switch_rl_1.setOnClickListener(onClickListener);
		switch_rl_2.setOnClickListener(onClickListener);
		
		
		worktask_tv.setOnClickListener(onClickListener);
		request_tv.setOnClickListener(onClickListener);
		seekhelp_tv.setOnClickListener(onClickListener);
		worklog_tv.setOnClickListener(onClickListener);
	}
	
	/**
	 * Selects the first tab with blue text and its underline, then redraws from the already loaded
	 * notDueList without a new request.
	 */
	private void switchChangeView1() {
		switch_index = 0;
		switch_tv_1.setTextColor(getResources().getColor(R.color.color_blue));
		switch_tv_2.setTextColor(getResources().getColor(R.color.black));
		switch_line1.setVisibility(View.VISIBLE);
		switch_line2.setVisibility(View.GONE);
		refreshDaibanList();
	}
	
	/**
	 * Selects the second tab the same way and redraws from notCompList.
	 */
	private void switchChangeView2() {
		switch_index = 1;
		switch_tv_1.setTextColor(getResources().getColor(R.color.black));
		switch_tv_2.setTextColor(getResources().getColor(R.color.color_blue));
		switch_line1.setVisibility(View.GONE);
		switch_line2.setVisibility(View.VISIBLE);
		refreshDaibanList();
	}
	
	/**刷新数据 */
	private void refreshDaibanList() {
		shouYeDaiBanShiXiangAdapter = new ShouYeDaiBanShiXiangAdapter(mContext);
		xiaoxi_list_gv.setAdapter(shouYeDaiBanShiXiangAdapter);
		if(switch_index == 0){
			if (notDueList != null && notDueList.size() > 0) {
				shouYeDaiBanShiXiangAdapter.setList(notDueList);
				shouYeDaiBanShiXiangAdapter.setType(0);//未到期事项
				noreuslt_tv.setVisibility(View.GONE);

			}else{
				noreuslt_tv.setVisibility(View.VISIBLE);
			}
		}else if(switch_index == 1){
			if (notCompList != null && notCompList.size() > 0) {
				shouYeDaiBanShiXiangAdapter.setList(notCompList);
				shouYeDaiBanShiXiangAdapter.setType(1);//未完成
				noreuslt_tv.setVisibility(View.GONE);
			}else{
				noreuslt_tv.setVisibility(View.VISIBLE);
			}
		}
		if(shouYeDaiBanShiXiangAdapter != null)
			shouYeDaiBanShiXiangAdapter.notifyDataSetChanged();
	} 
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// For "com.mos.action.NOTICE.NUM" only num_type 3 is handled. Modules 2, 4 and 15 update
		// the text-view badges, and ids 70 to 77 are batched into the attendance badge. Every
		// other id, including 2, 4 and 15, also goes to the grid adapter.
		noticeNumReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.action.NOTICE.NUM")) {
					// 接收新通知数提醒
					int numType = intent.getIntExtra("num_type", 0);
					if (numType == 3) {
						int num = intent.getIntExtra("num_num", 0);

						int moduleId = intent.getIntExtra("num_moduleId", -1);
						int show = intent.getIntExtra("num_show", 0);
						if (moduleId == MODULE_TASK)
							NotificationsManager.setViewBadge(num, worktask_num);
						else if (moduleId == MODULE_REQUEST)
							NotificationsManager.setViewBadge(num, request_num);
						else if (moduleId == MODULE_ASKHELP)
							NotificationsManager.setViewBadge(num, seekhelp_num);

						// Daily-log counts land on worklog_tv only in the personal version, where
						// that view is labelled as the work log.
						if (isPersonalVersion && moduleId == MODULE_DAILYANDCALENDAR)
							// 现在的日报/计划变为 工作日志
							NotificationsManager.setViewBadge(num, workproject_num, true);

						if (moduleId == 70 || moduleId == 71 || moduleId == 72 || moduleId == 73 || moduleId == 74
								|| moduleId == 75 || moduleId == 76 || moduleId == 77) {
							kaoqinCount++;
							kaoqinNum = kaoqinNum + num;
							if (kaoqinCount >= 8) {
								kaoqinCount = 0;
								funcAdapter.showBadgeNum(MODULE_ATTENDANCE, kaoqinNum, show);
								kaoqinNum = 0;
							}

						} else {
							if (funcAdapter != null) {
								funcAdapter.showBadgeNum(moduleId, num, show);
								// Kept for the next launch of the approval screen.
								if (moduleId == MODULE_REVIEW) {
									shenpi_num = num;
								}
							}

						}

					}
				} else if (action.equals("com.mos.client.SHOW_NOTIFICATION")
						|| action.equals("ACTION_REFRESH_NOTIFICATION")
						|| action.equals("com.mos.client.ACTION_SHOW_refresh_module_num")) {
					// These three actions each call NotificationsManager.execute, and no data is
					// read from the intent.
					NotificationsManager notificationsManager = NotificationsManager
							.getInstance(getActivity());
					notificationsManager.execute();

				}
				else if (action.equals("com.mos.client.ACTION_SHOW_Geyan")) {
					NotificationInfoImpl notify = (NotificationInfoImpl) intent
							.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
					   if (notify != null && notify.getJsonMessage() != null) {
						  // Only the displayed signature changes; the stored user description is
						  // left as it is.
						  sign_tv.setText(notify.getJsonMessage().getMessage());
					   }				
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.action.NOTICE.NUM");
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		mFilter.addAction("com.mos.client.ACTION_SHOW_refresh_module_num");
		mFilter.addAction("com.mos.client.ACTION_SHOW_Geyan");
		// Registered on the host activity's context and unregistered in onDestroyView.
		mContext.registerReceiver(noticeNumReceiver, mFilter);


	}


	/**
	 * Asks the server for the user's check-in records of state 6 from now until the end of today,
	 * two per page. A positive result swaps the attendance icon for the alert version. Example: at
	 * 08:30:00, stime is that moment and etime is the same day at 23:59:59.
	 */
	private void checkAttendance() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String currentDate = sdf.format(date);
		// The formatted time has exactly one space, so times[0] is the date part.
		String[] times = currentDate.split(" ");
		String etime = times[0] + " 23:59:59";
		String url = "/Checkins/GetUserCheckinsSetUsersListJson";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("pageSize", "2");
		params.put("userId", XmppManager.getInstance().getUserId() + "");
		params.put("stime", currentDate);
		params.put("etime", etime);
		params.put("state", "6");

		NetManager netManager = new NetManager(getActivity());
		netManager.post("", url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult result = new NetManager.JSONResult(response.body());
				int r = result.getResult();
				// A zero or negative result, or a failed request, leaves the default icon.
				if (r > 0)
					for (int i = 0; i < mMainFuncList.size(); i++) {
						if (mMainFuncList.get(i).funcId == MODULE_ATTENDANCE) {
							funcAdapter.changeFuncIcon(MODULE_ATTENDANCE, R.drawable.kaoqin_alert);
							mMainFuncList.get(i).funcIcon = R.drawable.kaoqin_alert;
						}
					}
			}
		});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Later hint changes are ignored once isVisible is true.
		if (getUserVisibleHint()) {
			if (!isVisible) {
				isVisible = true;
				onViewVisiable();
			}
		}
	}

	/**
	 * Starts the three loads for the page: user info with a remote roster fetch allowed, the
	 * reminder list and the red-packet info.
	 */
	private void onViewVisiable() {
		
		loadUserInfo(true);
		loadOverWork();
		loadWeilingRedpacketInfos();

	}

	/**
	 * Called from initView on each view build. The receiver from the previous view is removed in
	 * onDestroyView before the next one is made.
	 */
	public void registRefreshNotificationBroadCastReceiver() {
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {
					if (funcAdapter != null) {
						// Each prompt adds one to the announcement badge, so three prompts on a
						// badge of 2 show 5; the refresh prompt resets it to 0.
						int num = funcAdapter.getFuncNum(MODULE_ANNOUNCEMENT);
						funcAdapter.showBadgeNum(MODULE_ANNOUNCEMENT, ++num, 1);
					}
				} else if ("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT".equals(action)) {
					if (funcAdapter != null) {
						funcAdapter.showBadgeNum(MODULE_ANNOUNCEMENT, 0, 1);
					}

				} else if (action.equals(ACTION_REFRESH_USERINFO)
						|| action.equals(ACTION_REFRESH_PERSONALFIRST_PAGE)
						|| action.equals("root_refresh_all_datas")) {
					// The extra defaults to true, so senders that omit it allow a remote roster
					// fetch.
					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster",
							true);
					// This path starts a new task whatever the isLoading state is. It cancels the
					// earlier task and runs on the single-thread executor of loadUserInfo, so two
					// loads never run at once.
					if (loadUserPhotoTask != null) {
						loadUserPhotoTask.cancel(true);
					}
					loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
					loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);

				} else if (action.equals("mos.action.MOS_ACTION_refresh_shouye")){ // 切换到首页
					// Switching to the home tab fetches the server badges again.
					getBadge();
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_REFRESH_USERINFO);
		mFilter.addAction(ACTION_REFRESH_PERSONALFIRST_PAGE);
		mFilter.addAction("root_refresh_all_datas");
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
		mFilter.addAction("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT");
		mFilter.addAction("mos.action.MOS_ACTION_refresh_shouye");
		mContext.registerReceiver(mRefreshReceiver, mFilter);

	}

	/**
	 * 刷新超时事宜列表
	 */
	public void refreshOverWorkList() {
		loadOverWork();
	}

	/**
	 * Clears both lists and hides the empty text before posting, so nothing shows until the reply
	 * is parsed. No parameters are sent.
	 */
	private void loadOverWork() {

		HashMap<String, String> params = new HashMap<String, String>();

		if (noreuslt_tv != null) {
			noreuslt_tv.setVisibility(View.GONE);
		}
		if (notDueList != null) {
			notDueList.clear();
		}
		if (notCompList != null) {
			notCompList.clear();
		}

		netManager = new NetManager(mContext);
		netManager.post(TAG, url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				try {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					// The spinner hides on any successful reply. When the result is not positive,
					// no list is filled and noreuslt_tv stays hidden.
					progress_bar_pb.setVisibility(View.GONE);
					int r = res.getResult();
					if (r > 0) {
						// Parsing runs off the main thread, and the lists are filled on the main
						// thread. The lists are shown only through the handler. Message 100
						// rebuilds the adapter, and -1 shows the empty-result text.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								JSONArray jas = res.getJSONArrayData("ReceivedList");
								List<NewRemindBean> rbs = new ArrayList<NewRemindBean>();
								rbs = res.toList(jas, NewRemindBean.class);
								final List<NewRemindBean> parsed = rbs;
								handler.post(new Runnable() {
								@Override
								public void run() {
								for (int i = 0; i < parsed.size(); i++) {
									NewRemindBean bean = parsed.get(i);
									// Split by hours: 3 goes to the not-due list and -2 to the
									// not-complete list. contains keeps a bean out when an equal
									// one is already there.
									if (bean.getHour() >= 0) {
										if (!notDueList.contains(bean)) {
											notDueList.add(bean);
										}
									} else {
										if (!notCompList.contains(bean)) {
											notCompList.add(bean);
										}
									}
								}
								// Only the visible tab picks the message: 100 if its list has
								// rows, -1 if not, even when the other list was filled.
								if(switch_index == 0){
									if (notDueList != null && notDueList.size() > 0) {
										handler.sendEmptyMessage(100);
									}
									else{
										handler.sendEmptyMessage(-1);
									}
								}
								else if(switch_index == 1){
									if (notCompList != null && notCompList.size() > 0) {
										handler.sendEmptyMessage(100);
									}
									else{
										handler.sendEmptyMessage(-1);
									}
								}
								}
								});
							}
						});
						thread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	WeilingRedPacketInfoTask weilingRedPacketInfoTask;

	/**
	 * Shows the banner only when the info lists at least one sender. It uses the grab images when
	 * isGrabRedPacket is true and the in-progress images otherwise; null info leaves the banner as
	 * built.
	 */
	private void loadWeilingRedpacketInfos() {
		weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(mContext,
				new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
					@Override
					public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
						if (redPacketInfoBean != null) {
							if (redPacketInfoBean.getSendRedPacketUser() != null
									&& redPacketInfoBean.getSendRedPacketUser().size() > 0 && hongbao_iv != null)
								redpacket_bannel_iv.setVisibility(View.VISIBLE);
							if (hongbao_iv != null && redPacketInfoBean.getSendRedPacketUser() != null
									&& redPacketInfoBean.getSendRedPacketUser().size() > 0) {
								if (redPacketInfoBean.isGrabRedPacket()) {
									redpacket_bannel_iv.setBackgroundResource(R.drawable.shouye_hongbao_kaiqiang_bg);
									redpacket_bannel_iv.setImageResource(R.drawable.shouye_hongbao_kaiqiang);
								} else {
									redpacket_bannel_iv.setBackgroundResource(R.drawable.shouye_hongbao_jinxing_bg);
									redpacket_bannel_iv.setImageResource(R.drawable.shouye_hongbao_jinxing);
								}
							}
						}
					}

					@Override
					public void onLoadFinish() {

					}
				});
		weilingRedPacketInfoTask.loadRedpacketInfos();
	}

	/**
	 * Starts a load only when isLoading is false, cancelling any earlier task before replacing the
	 * reference.
	 */
	public void loadUserInfo(boolean canLoadRemoteUserRoster) {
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
	 * Reads the user and their sectors, departments and roles from the local database in the
	 * background, optionally refreshing the roster from the server first. The header is then
	 * filled on the main thread.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		private boolean canLoadRemoteUserRoster;
		private SharedPreferencesUtils sharedPrefsUtils;
		private String sRoleName;
		private List<DialogUtils.Menu> userDepartRoleListMenu;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
			this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Cleared first, so a later load can start even when the view updates below are
			// skipped.
			isLoading = false;
			if (mUserInfoImpl == null) {
				// With no local user record, the header falls back to the name and duty saved by
				// an earlier load, or to empty text.
				username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
				duty_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));
			} else {
				// isAdded is checked before resources and getActivity are used, since both need an
				// attached fragment.
				if (isAdded()) {

					sign_tv.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl.getDescription() : "—");
					username_tv.setText(mUserInfoImpl.getUserName());
					// Department and role are joined by a dash: Sales and Manager give
					// Sales-Manager, and a department alone gives Sales. With no department the
					// text is 无, even when a role exists.
					String duty = "无";
					if (!Util.isNullOrEmpty(sDepartName)) {
						duty = sDepartName;
						if (!Util.isNullOrEmpty(sRoleName))
							duty = duty + "-" + sRoleName;
					}
					duty_tv.setText(duty);
					// Saved so the null-user fallback above has text next time.
					sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName());
					sharedPrefsUtils.saveParam("USER_DUTY", duty);
					// 设置用户头像
					UserIvSet userIvSet = new UserIvSet(getActivity());
					userIvSet.setUserAvatarIv(iv_personal_avator, mUserInfoImpl.getSex(), mUserInfoImpl.getAvatar());

					// Sex 2 and 1 each pick an icon; other values keep the layout's image.
					if (mUserInfoImpl.getSex() == 2) {
						xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
					} else if (mUserInfoImpl.getSex() == 1) {
						xingbie_iv.setImageResource(R.drawable.zxnannv);
					}

					// More than one entry means at least one sector besides the main entry at
					// index 0. The duty line then gets a down arrow and opens a list of all of
					// them; the choice callback does nothing.
					if (userDepartRoleListMenu != null && userDepartRoleListMenu.size() > 1) {
						// 您隶属于多个部门
						Drawable drawable = getResources().getDrawable(R.drawable.abc_list_item_arrow_down_light);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						duty_tv.setCompoundDrawables(null, null, drawable, null);
						duty_tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (userDepartRoleListMenu != null) {

									DialogSingleChoice.getInstance("我的部门和职位", userDepartRoleListMenu,
											new DialogSingleChoice.OnSubmitClickListener() {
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

		@Override
		protected Void doInBackground(Void... params) {

			XmppManager xm = XmppManager.getInstance();
			// The remote fetch runs first, and only when connected, authenticated and allowed, so
			// the database reads below see any refreshed data.
			if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(mUserId);
			}

			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(mUserId);

			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(mUserId).getList();
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			// Collects distinct ids; contains keeps each department and role once, so two sectors
			// in one department query it once.
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (!departIds.contains(it.getDepartId()))
					departIds.add(it.getDepartId());
				if (!roleIds.contains(it.getRoleId()))
					roleIds.add(it.getRoleId());
			}

			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++)
				_departIds[i] = departIds.get(i);

			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			// Departments and roles are each fetched in one query by id array; a user with no
			// sectors passes empty arrays.
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();

			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}

			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

			userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
			for (UserSectorInfoImpl it : mUserSectorInfoList) {

				// A main sector sets sDepartName and sRoleName, and if several sectors are main,
				// the last one wins. Other sectors become menu entries numbered from 1 in order.
				if (it.isMain()) {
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
				} else {
					// Builds "department-role". A missing department gives "-role", and a missing
					// role gives just the department.
					StringBuilder s = new StringBuilder();
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId())
							s.append(dt.getDepartName());
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId())
							s.append("-").append(rl.getRoleName());
					}

					userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size() + 1, s.toString()));
				}
			}
			// The main entry goes first with id 0. If no main department or role has been found,
			// it reads "-".
			userDepartRoleListMenu.add(0, new DialogUtils.Menu(0, ((sDepartName == null ? "" : sDepartName) + "-" + (sRoleName == null ? "" : sRoleName))));
			return null;
		}
	}

	/**
	 * Created with the fragment, so it uses the looper of the thread that constructs it;
	 * loadOverWork's posts and messages run there.
	 */
	MyHandler handler = new MyHandler(this);

	// 弱引用持有 Fragment，刷新待办列表
	class MyHandler extends Handler {
		/**
		 * Weak reference, so queued messages do not keep the fragment alive. Messages are dropped
		 * once the fragment is gone or being removed.
		 */
		protected WeakReference<Fragment> fragmentWeakReference;

		public MyHandler(Fragment fragment) {
			fragmentWeakReference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fragmentWeakReference == null || fragmentWeakReference.get() == null
					|| fragmentWeakReference.get().isRemoving())
				return;

			switch (msg.what) {
			case 100: {
				// Rebuilds the adapter for the visible tab and shows noreuslt_tv when that list is
				// empty.
				shouYeDaiBanShiXiangAdapter = new ShouYeDaiBanShiXiangAdapter(mContext);
				xiaoxi_list_gv.setAdapter(shouYeDaiBanShiXiangAdapter);
				if(switch_index == 0){
					if (notDueList.size() > 0) {
						shouYeDaiBanShiXiangAdapter.setList(notDueList);
					}
					else{
						noreuslt_tv.setVisibility(View.VISIBLE);
					}
				}else if(switch_index == 1){
					if (notCompList.size() > 0) {
						shouYeDaiBanShiXiangAdapter.setList(notCompList);
						shouYeDaiBanShiXiangAdapter.setType(1);//未完成
					}
					else{
						noreuslt_tv.setVisibility(View.VISIBLE);
					}
				}
				shouYeDaiBanShiXiangAdapter.notifyDataSetChanged();
				break;
			}
			case -1:
				noreuslt_tv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}



	@Override
	public void onDestroyView() {
		try {
			// Both receivers are nulled after unregistering, so onDestroy skips them. The try
			// block catches the exception unregisterReceiver throws for a receiver that is not
			// registered.
			if (noticeNumReceiver != null) {
				mContext.unregisterReceiver(noticeNumReceiver);
				noticeNumReceiver = null;
			}
			if (mRefreshReceiver != null) {
				mContext.unregisterReceiver(mRefreshReceiver);
				mRefreshReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops messages and runnables already queued on the handler before the fragment is torn
		// down.
		handler.removeCallbacksAndMessages(null);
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
		super.onDestroy();
	}

}
