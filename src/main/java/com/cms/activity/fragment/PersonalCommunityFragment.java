package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.EnshrineActivity;
import com.cms.activity.FileActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.LivingAreaActivity;
import com.cms.activity.MyFootprintActivity;
import com.cms.activity.MyTicketListActivity;
import com.cms.activity.R;
import com.cms.activity.SeekHelpActivity;
import com.cms.activity.SettingActivity;
import com.cms.activity.SettingActivity2;
import com.cms.activity.SignNewActivity;
import com.cms.activity.SysMessageActivity;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.activity_invite.InviteMemberActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.adapter.FuncAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseConnectionListener;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.widget.BadgeView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class PersonalCommunityFragment  extends Fragment {

	/**
	 * 用户信息发生改变后的广播
	 */
	public static final String ACTION_REFRESH_USERINFO="com.mos.activity.fragment.personal.REFRESH_USERINFO";
	/**
	 * 总通知中心产生新通知的通知
	 */
	public static final String ACTION_MAIN_REFRESH_NOTIFICATION="com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
	/**
	 * 刷新个人中心页面
	 */
	public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
	/**
	 * 版本过期
	 */
	public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
	/**
	 * 指定刷新推送过来的数据
	 */
	public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
	/**
	 * 试用版到期
	 */
	public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
	/**
	 * 刷新消息
	 */
	public static final String ACTION_REFRESH_MESSAGE_MODULE = "com.mos.activity.fragment.personal.ACTION_REFRESH_MESSAGE_MODULE";

	/** 文档 */
	public static final int MODULE_DOCUMENT = 1;
	/** 工作流程 */
	public static final int MODULE_WORKFLOW = 3;
	/** 申请事宜 */
	public static final int MODULE_REQUEST = 4;
	/** 考勤*/
	public static final int MODULE_ATTENDANCE = 5;
	/** 票据*/
	public static final int MODULE_TICKET = 6;
	/** 工作任务*/
	public static final int MODULE_TASK = 2;
	/** 档案*/
	public static final int MODULE_ARCHIVES = 7;
	/** 公告*/
	public static final int MODULE_ANNOUNCEMENT = 8;
	/** 日程*/
	public static final int MODULE_DAILYANDCALENDAR = 9;
	/** 聊天*/
	public static final int MODULE_CHAT = 10;
	/** 用户*/
	public static final int MODULE_USERINFO = 11;
	/** 公司动态(会议)*/
	public static final int MODULE_MEETING = 12;
	/** 收藏*/
	public static final int MODULE_ENSHRINE = 13;
	/** 论坛*/
	public static final int MODULE_FORUM = 14;
	/**求助*/
	public static final int MODULE_ASKHELP = 15;
	/** 应酬模块 */
	public static final int MODULE_RESPONSIVE = 16;
	/** 舍交  */
	public static final int MODULE_SOCIETY = 17;
	/** 学习模块 */
	public static final int MODULE_LEAN = 18;
	/** 生活区 */
	public static final int MODULE_LIVING = 100;
	/** 邀请成员 */
	public static final int MODULE_INVITEUSER = 20;




	private boolean isLoading=false;// 是否正在加载数据

	private GridView gv_personal_myfunc;
	private Context mContext;
	private FuncAdapter funcAdapter;
	private List<FuncAdapter.FuncInfo> mMainFuncList;
	private BroadcastReceiver noticeNumReceiver;
	private BroadcastReceiver mRefreshReceiver;//更新系统通知数目
	private PersonalFragmentFirst personalFrg;

	private BaseConnectionListener baseConnectionListener;//网络监听适配器
	private LoadNotificationCatalogTask loadNotificationCatalogTask;//加载任务

	private BadgeView worktask_num,request_num,seekhelp_num;
	private TextView worktask_tv,request_tv,seekhelp_tv,worklog_tv;
	private int mUserId;
	private LinearLayout guideContainer;//操作指引父容器

	private TextView tvOverWork;

	private AbsoluteLayout rootView;
	
	private boolean isPersonalVersion;


	public static PersonalCommunityFragment newInstance() {
		PersonalCommunityFragment newFragment = new PersonalCommunityFragment();
		return newFragment;
	}


	@Override
	public void onAttach(Activity activity) {
		mContext=activity;
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mUserId = XmppManager.getInstance().getUserId();
		isPersonalVersion	=PersonalConfig.getInstance().isPersonalVersion();
	}

	@Override
	public void onResume() {
		baseConnectionListener.register();//注册网络监听
		super.onResume();
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}

	public void upDateNetState(){
		if(baseConnectionListener != null){
			baseConnectionListener.initNetLayout();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_community_personal, container, false);
		baseConnectionListener = new BaseConnectionListener(getActivity(), (RelativeLayout)view.findViewById(R.id.rl_net_tip));
		gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_personal_myfunc);
		this.tvOverWork = (TextView) view.findViewById(R.id.tvOverWork);
		this.worktask_tv = (TextView) view.findViewById(R.id.worktask_tv);
		this.request_tv = (TextView) view.findViewById(R.id.request_tv);
		this.seekhelp_tv = (TextView) view.findViewById(R.id.seekhelp_tv);
		this.worklog_tv = (TextView) view.findViewById(R.id.worklog_tv);
		this.guideContainer = (LinearLayout) view.findViewById(R.id.guideContainer);
		this.rootView = (AbsoluteLayout) view.findViewById(R.id.rootView);

		worktask_num = new BadgeView(mContext, worktask_tv);//工作任务角标
		request_num = new BadgeView(mContext, request_tv);//申请事宜角标
		seekhelp_num = new BadgeView(mContext, seekhelp_tv);//求助角标

		initView();//初始化界面
		initEvent();//初始化事件

		return view;
	}

	/**
	 *@Description: 初始化界面
	 */
	private void initView() {

		String[] moduleNames = getResources().getStringArray(
				R.array.module_name);
		mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(106,
				"系统通知", R.drawable.selector_main_center_messages));//系统通知
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_TICKET,
				moduleNames[MODULE_TICKET],
				R.drawable.selector_main_center_ticket));//票据
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ANNOUNCEMENT,
				moduleNames[MODULE_ANNOUNCEMENT],
				R.drawable.selector_main_center_notice));//公告
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(101,
				"考勤", R.drawable.selector_main_center_sign));//考勤

		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ENSHRINE,
				"收藏", R.drawable.selector_main_center_collection));//收藏
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_LIVING,
				"生活区", R.drawable.selector_main_center_living));//生活区
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_FORUM,
				"论坛", R.drawable.selector_main_center_forum));//论坛

		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(104,
				"足迹", R.drawable.selector_main_center_footer));//足迹
		
		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(103,
				"文件柜", R.drawable.selector_main_center_files));//文件柜

		mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(10,
				"设置", R.drawable.selector_main_center_setting));//设置

		if (noticeNumReceiver != null)
			mContext.unregisterReceiver(noticeNumReceiver);
		noticeNumReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.action.NOTICE.NUM")) {
					int type = intent.getIntExtra("num_type", 0);
					if (type == 3) {
						int num = intent.getIntExtra("num_num", 0);
						int moduleId = intent.getIntExtra("num_moduleId", -1);
						int show = intent.getIntExtra("num_show", 0);
						if(funcAdapter!=null)
							funcAdapter.showBadgeNum(moduleId, num, show);
					}
				}
			}
		};
		mContext.registerReceiver(noticeNumReceiver, new IntentFilter(
				"com.mos.action.NOTICE.NUM"));

		registRefreshNotificationBroadCastReceiver();

		this.funcAdapter = new FuncAdapter(mContext, mMainFuncList);
		gv_personal_myfunc.setAdapter(funcAdapter);

		FragmentManager fmanger = getChildFragmentManager();
		this.personalFrg = PersonalFragmentFirst.newInstance(mUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();

		personalFrg.setOnViewShowListener(new PersonalFragmentFirst.OnViewShowListener() {
			
			@Override
			public void onViewShow(View v) {
				showHeadGuide(v);
			}
		});
		

	}

	/**
	 *@Description: 初始化事件
	 */
	private void  initEvent(){

		gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> adapterView,
					View view, int position,
					long id) {
				NotifyManager notifyManager=NotifyManager.getInstance(getActivity());
				Class<?> c=null;
				Intent intent = new Intent();
				switch (mMainFuncList.get(position).funcId) {
				case MODULE_FORUM:
					c=ForumActivity.class;
					break;
				case MODULE_ENSHRINE:
					c=EnshrineActivity.class;
					break;
				case MODULE_LIVING://生活区
					c=LivingAreaActivity.class;
					break;
				case 18:
					c=FileManagerActivity.class;
					break;
				case MODULE_TICKET:
					c=MyTicketListActivity.class;
					notifyManager.cancelModule(MODULE_TICKET);
					break;
				case 101:
					c = SignNewActivity.class;
					break;
				case 10:
					if(isPersonalVersion){
						c=SettingActivity.class;
					}else{
						c=SettingActivity2.class;
					}
					break;
				case MODULE_ANNOUNCEMENT:// 公告
					c=AnnouncementActivity.class;
					notifyManager.cancelModule(MODULE_ANNOUNCEMENT);
					if(funcAdapter!=null)
						funcAdapter.showBadgeNum(MODULE_ANNOUNCEMENT, 0, 1);
					break;
				case 103:
					c=FileActivity.class;
					break;
				case 104:
					c= MyFootprintActivity.class;
					break;
				case 102:
					c = InviteMemberActivity.class;
					break;
				case 17:
					c=ColleagueCircleActivity.class;
					break;
				case 106://系统通知
					c = SysMessageActivity.class;
					break;
				case 105:
					int userId = XmppManager.getInstance().getUserId();
					intent = new Intent();
					intent.setClass(getActivity(), MySpaceActivity.class);
					intent.putExtra("userid", userId);
					startActivity(intent);
					getActivity()
							.overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
					break;
				default:
					break;
				}
				if(c!=null){
					intent.setClass(mContext, c);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right,
							R.anim.out_of_left_half);
				}

			}
		});

		//工作任务、申请事宜、求助、日志
		View.OnClickListener onClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id=v.getId();
				NotifyManager notifyManager=NotifyManager.getInstance(getActivity());
				Intent intent = new Intent();
				Class<?> c=null;
				if(id==R.id.worktask_tv){// 工作任务
					int userId = XmppManager.getInstance().getUserId();
					c=MySpaceActivity.class;
					intent.putExtra("userid", userId);
				}else if(id==R.id.request_tv){// 申请事宜
					c=ColleagueCircleActivity.class;
				}else if(id==R.id.seekhelp_tv){// 求助
					c=SeekHelpActivity.class;
					intent.putExtra("moduleid",MODULE_ASKHELP);
				}else if(id==R.id.worklog_tv){// 日志
					c=DailyAndPlanSelfActivity.class;
					notifyManager.cancelModule(MODULE_DAILYANDCALENDAR);
				}


				intent.setClass(mContext, c);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

			
			}
		};

		worktask_tv.setOnClickListener(onClickListener);

		request_tv.setOnClickListener(onClickListener);

		seekhelp_tv.setOnClickListener(onClickListener);

		worklog_tv.setOnClickListener(onClickListener);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadNotificationCatalogTask = new LoadNotificationCatalogTask();
		loadNotificationCatalogTask.executeOnExecutor(ThreadUtils.LOAD_SYS_NOTIFICATION,
				new Boolean[] { true });
	}

	/**
	 * 注册刷新通知数目的广播
	 */
	public void registRefreshNotificationBroadCastReceiver(){

		if (mRefreshReceiver != null)
			mContext.unregisterReceiver(mRefreshReceiver);
		mRefreshReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
						|| "ACTION_REFRESH_NOTIFICATION".equals(action)) {
					if(!isLoading){
						new LoadNotificationCatalogTask()
								.executeOnExecutor(ThreadUtils.LOAD_SYS_NOTIFICATION,
										new Boolean[] { false });
					}
				}else if(ACTION_MAIN_REFRESH_NOTIFICATION.equals(action)){
					loadNotificationCatalogTask = new LoadNotificationCatalogTask();
					loadNotificationCatalogTask.executeOnExecutor(ThreadUtils.LOAD_SYS_NOTIFICATION,
							new Boolean[] { true });
				} else if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {
					if(funcAdapter!=null){
						int num=funcAdapter.getFuncNum(8);
						funcAdapter.showBadgeNum(8, ++num, 1);
					}

				}

			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		mFilter.addAction(ACTION_MAIN_REFRESH_NOTIFICATION);
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
		mContext.registerReceiver(mRefreshReceiver, mFilter);
	}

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


	/**
	 * 读取通知分组数据
	 */
	public class LoadNotificationCatalogTask extends
			AsyncTask<Boolean, Void, List<NotificationInfoImpl.CatalogInfo>> {

		@Override
		protected void onPreExecute() {
			isLoading=true;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<NotificationInfoImpl.CatalogInfo> result) {
			super.onPostExecute(result);
			isLoading=false;
			worktask_num.hide();
			request_num.hide();
			seekhelp_num.hide();
			List<FuncAdapter.FuncInfo> fis=funcAdapter.getList();
			for(FuncAdapter.FuncInfo fi:fis){
				if(fi.funcId!=MODULE_ANNOUNCEMENT){
					funcAdapter.showBadgeNum(fi.funcId, 0, 1);
				}
			}
			int moduleTotalNum=0;
			int livingTotalNum=0;//生活区总数
			Intent intent=new Intent("com.mos.action.NOTICE.NUM");
			for(NotificationInfoImpl.CatalogInfo item:result){
				int moduleId=item.getCatalogModuleId();
				int counts=item.getEventsCount();
				if(moduleId!=MODULE_USERINFO){
					moduleTotalNum+=counts;
					String tipCount = counts+"";
					if(counts>999)
						tipCount = "999+";
					if(moduleId==MODULE_ASKHELP&&counts>0){//求助
						seekhelp_num.setText(tipCount);
						seekhelp_num.show();
					}else
					//生活区总数
					if(moduleId==MODULE_RESPONSIVE||moduleId==MODULE_SOCIETY||moduleId==MODULE_LEAN){
						livingTotalNum+=counts;
					}else if(counts>0){//未读数
						intent.putExtra("num_type", 3);
						intent.putExtra("num_moduleId", moduleId);
						intent.putExtra("num_num", counts);
						intent.putExtra("num_show", 1);
						mContext.sendBroadcast(intent);
					}
				}
			}
			//发送未读总数（生活区）
			intent.putExtra("num_type", 3);
			intent.putExtra("num_moduleId", 100);
			intent.putExtra("num_num", livingTotalNum);
			intent.putExtra("num_show", 1);
			mContext.sendBroadcast(intent);
			//发送未读总数
			intent.putExtra("num_type", 1);
			intent.putExtra("num_num", moduleTotalNum);
			intent.putExtra("num_show", 1);
			mContext.sendBroadcast(intent);
		}

		@Override
		protected List<NotificationInfoImpl.CatalogInfo> doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();
				if (params[0]) {
					loadCatalogFromRemote(connection);
				}

			}

			List<NotificationInfoImpl.CatalogInfo> catalogList = loadCatalogFromLocal();
			return catalogList;

		}

		/**
		 * @Description: 从远程服务器中加载公告分组数据
		 *
		 */
		private void loadCatalogFromRemote(XMPPConnection connection) {
			NotificationPacket packet = new NotificationPacket();
			packet.result = 1;
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			collector.cancel();
		}

		/**
		 * @Description: 从本地数据库中加载公告分组列表
		 *
		 */
		private List<NotificationInfoImpl.CatalogInfo> loadCatalogFromLocal() {
			INotificationProvider p = DBHelper.getInstance().getProvider(
					INotificationProvider.class);
			List<NotificationInfoImpl.CatalogInfo> cis = new ArrayList<NotificationInfoImpl.CatalogInfo>();
			DbResult<NotificationInfoImpl.CatalogInfo> cs = p.getNotificationCatalog(XmppManager
					.getInstance().getUserId());
			if (cs.getList() != null) {
				cis.addAll(cs.getList());
			}

			return cis;
		}

	}

	
	public void showHeadGuide(final View v){
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getActivity());
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_SEEPERSONINFO", true);
		if(toShow){
			guideContainer.setVisibility(View.VISIBLE);
			final ImageView headGuide= new ImageView(getActivity());
			headGuide.setImageResource(R.drawable.operationguide_seepersoninfo);
			headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1000, -1000));
			rootView.addView(headGuide);
			
			ViewTreeObserver vto = headGuide.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					headGuide.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
					int[] location =new int[2] ;
					v.getLocationOnScreen(location); 
					
					int vHeight = headGuide.getHeight();
					int vWidth = headGuide.getWidth();
					
					Rect frame = new Rect();  
					getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top; 
					int h =Util.dp2px(getActivity(), (int)getResources().getDimension(R.dimen.space_4_1));
					headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(vWidth, vHeight, location[0]-h, location[1]-statusBarHeight-h));
				}
			});
			
			
			guideContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
					rootView.removeView(headGuide);
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_SEEPERSONINFO", false);
		}else {
			guideContainer.setVisibility(View.GONE);
		}
		
	}
}
