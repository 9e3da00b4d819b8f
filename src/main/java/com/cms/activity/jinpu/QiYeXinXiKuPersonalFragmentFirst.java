/*
 * Shows a user's profile header: avatar, name, signature, main department and role, company title,
 * an unread-notice dot and company expiry text. onAttach stores the context and onCreate resolves
 * the shown and logged-in user ids. onCreateView binds the views and wires click handlers that
 * open other screens. onViewCreated registers a refresh receiver, checks expiry and starts a
 * polling handler, which launches LoadUserPhotoTask once login and layout are done or its retries
 * run out. The task reads the database in the background into shared fields (mUserInfoImpl,
 * userDepartRoleListMenu), and onPostExecute fills the views; the isLoading flag keeps the polling
 * and broadcast paths from starting a second task while one runs.
 */
package com.cms.activity.jinpu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.MainActivity;
import com.cms.activity.NotificationActivity;
import com.cms.activity.PersonCenterView;
import com.cms.activity.R;
import com.cms.activity.SignChangeActivity;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.corporate_club_versign.CorpPersonalInfoViewActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.tasks.LoadDisplySpaceTask;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.LogoutTask;
import com.cms.base.BaseApplication;
import com.cms.base.UserIvSet;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.CorporateDisplySpaceInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一页开始页面，用户信息头像等
 */
public class QiYeXinXiKuPersonalFragmentFirst extends Fragment {
	public final static String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";
	/**
	 * User whose profile is shown; only when it equals iSelfUserId does tapping the header open
	 * the personal info screen.
	 */
	private int iUserId;
	/**
	 * Logged-in user's id, read from XmppManager in onCreate.
	 */
	private int iSelfUserId;
	private ImageView iv_personal_avator;
	private TextView center_company_logo_iv;
	private TextView tv_personal_sign;
	private TextView personal_username_tv;
	private TextView personal_duty_tv;
	private TextView position_tv;
	private ImageView right_mos_iv;
	private RelativeLayout top_header_rl;
	/**
	 * Stays null until a LoadUserPhotoTask fills it from the database. While it is null,
	 * onPostExecute shows cached preference values and signature editing is ignored.
	 */
	private UserInfoImpl mUserInfoImpl;
	private LogoutTask logoutTask;
	protected ImageLoader imageLoader;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Set in onAttach and used for shared preferences, dialogs and unregistering receivers in
	 * onDestroy.
	 */
	private Context context;
	/**
	 * Built by LoadUserPhotoTask: entry 0 is the main department-role pair and later entries are
	 * secondary ones. Each menu id is a department id and otherid is that department's enterprise
	 * id.
	 */
	private List<DialogUtils.Menu> userDepartRoleListMenu;
	/**
	 * Set true before a task starts and back to false in onPostExecute, so at most one load runs
	 * at a time.
	 */
	private boolean isLoading = false;
	ImageView notice_info_iv;
    ImageView space_info_iv;
	/**
	 * Red dot shown while there are unread announcements.
	 */
	TextView noticenum_tv;
	private ImageView left_arraw;
	private ImageView notice_iv;
	/**
	 * Hidden unless cached company info carries expiry text.
	 */
	private TextView user_used_remaintime_tv;
	private TextView logoImage;
	
	/**
	 * The user id is also kept in the arguments Bundle, so it is restored when the system
	 * recreates the fragment.
	 */
	public static QiYeXinXiKuPersonalFragmentFirst newInstance(int userId){
		QiYeXinXiKuPersonalFragmentFirst personalFragmentFirst = new QiYeXinXiKuPersonalFragmentFirst();
		// Also set directly, so the field holds the id even before onCreate re-reads it from the
		// arguments.
		personalFragmentFirst.iUserId = userId;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		personalFragmentFirst.setArguments(args);
		return personalFragmentFirst;
	}
	/**
	 * Runs after onAttach, so context is already set when the preferences helper is fetched.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();	
		if (getArguments() != null) {
			// The current field value is the default if the Bundle lacks the key.
			iUserId = getArguments().getInt("userId", iUserId);
		}
		super.onCreate(savedInstanceState);
	}
	/**
	 * Keeps the host activity; the same object is later used to unregister receivers that were
	 * registered through getActivity().
	 */
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds every view and attaches the click handlers; the user data itself arrives later
		// from LoadUserPhotoTask.
		View view = inflater.inflate(R.layout.fragment_main_personal_jinpu_qiyexinxiku_first, container,false);
		logoImage = (TextView) view.findViewById(R.id.left_mos_tv);		
		left_arraw=(ImageView) view.findViewById(R.id.left_arraw);
		iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
		notice_info_iv=(ImageView) view.findViewById(R.id.notice_info_iv);
		noticenum_tv=(TextView) view.findViewById(R.id.noticenum_tv);
		notice_iv =(ImageView) view.findViewById(R.id.notice_iv);		
		personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);	
		personal_duty_tv= (TextView) view.findViewById(R.id.personal_duty_tv);
		center_company_logo_iv=(TextView) view.findViewById(R.id.center_company_logo_iv);
		position_tv=(TextView) view.findViewById(R.id.position_tv);
		user_used_remaintime_tv = (TextView) view.findViewById(R.id.user_used_remaintime_tv);

		// Hidden by default and revealed only when cached company info has non-empty expiry text.
		user_used_remaintime_tv.setVisibility(View.GONE);
		top_header_rl=(RelativeLayout) view.findViewById(R.id.top_header_rl);
		space_info_iv = (ImageView) view.findViewById(R.id.space_info_iv);

		CompanyInfo cinfo = this.sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null) {
			if (!Util.isNullOrEmpty(cinfo.getExpiredtext())) {
				user_used_remaintime_tv.setVisibility(View.VISIBLE);
				user_used_remaintime_tv.setText(cinfo.getExpiredtext());
			}
		}
		right_mos_iv = (ImageView) view.findViewById(R.id.right_mos_iv);
		ImageView shejiao_iv = (ImageView)view.findViewById(R.id.shejiao_iv);
		// Opens the sea database, starts SeaMainActivity on tab 0 with clear-top and clear-task
		// flags, and finishes the host activity, so this screen is left entirely.
		shejiao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					    Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});
		
		//公告
		notice_info_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						   AnnouncementActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
		
		//打开我的信息页面
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Header taps on another user's profile do nothing.
				if(iSelfUserId == iUserId){
					Intent intent = new Intent();
					intent.setClass(getActivity(), CorpPersonalInfoViewActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
			}
		});
		this.notice_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(getActivity(), NotificationActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
		
		this.tv_personal_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until the first load has produced a user record, since the current
				// signature comes from it.
				if (mUserInfoImpl == null) {
					return;
				}
				// A receiver is registered on each tap; it unregisters itself after the first
				// "broadcast_change_sign" it receives.
				IntentFilter arg1 = new IntentFilter("broadcast_change_sign");
				getActivity().registerReceiver(receiver, arg1);
				Intent intent = new Intent(getActivity(),
						   SignChangeActivity.class);
				intent.putExtra("sign", mUserInfoImpl.getDescription());
				startActivity(intent);
			}
		});
		
		// Same switch as the social icon, but SeaMainActivity opens on tab 3.
		this.logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					    Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
				getActivity().finish();
			}
		});
		//点击箭头和标题进入企业号
		this.left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					    Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
				getActivity().finish();
			}
		});

		this.space_info_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the logged-in user's id from XmppManager, not the shown user's iUserId,
				// which this local variable shadows.
				int iUserId = XmppManager.getInstance().getUserId();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid",iUserId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
		// Registers the one-shot layout listener that sets isLayoutFinished, which the polling
		// handler waits for.
		getHeadLocation();
		return view;
	}

	/**
	 * Starts a LoadUserPhotoTask on DUAL_MAIN_EXECUTOR only if none is running, and tells
	 * onLayoutFinishListener each time a task starts, passing the same flag.
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster) {
		if(!isLoading) {
			isLoading = true;
			// Cancelling a task that has already finished has no effect; this call only acts on a
			// reference left from an earlier load.
			if (loadUserPhotoTask != null) {
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
			if (this.onLayoutFinishListener != null) {
				onLayoutFinishListener.onLayoutFinish(canLoadRemoteUserRoster);
			}
		}
	}

	private LoadUserPhotoTask loadUserPhotoTask;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Receives the new signature from SignChangeActivity, stores it on the loaded user and shows
	 * "-" when it is empty. It then unregisters itself, so each registration made by the signature
	 * click handles one broadcast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			QiYeXinXiKuPersonalFragmentFirst.this.mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
			tv_personal_sign.setText(Util.isNullOrEmpty(mUserInfoImpl.getDescription())?"-":""+mUserInfoImpl.getDescription());
			getActivity().unregisterReceiver(receiver);
		}
	};
	private MainActivity.OnLayoutFinishListener onLayoutFinishListener;
	/**
	 * Becomes true after the avatar's first global layout; the polling handler will not start a
	 * remote load before that.
	 */
	private boolean isLayoutFinished;
	private OnViewShowListener onViewShowListener;
	/**
	 * The listener is called from loadUserInfo each time a task is started, not from the
	 * broadcast-driven reloads.
	 */
	public void setOnLayoutFinishListener(MainActivity.OnLayoutFinishListener onLayoutFinishListener) {
		this.onLayoutFinishListener = onLayoutFinishListener;
	}
	/**
	 * Adds a global layout listener that removes itself on its first callback, so it fires once
	 * per created view. It records that layout is done and hands the avatar view to
	 * onViewShowListener if one was set by then.
	 */
	private void getHeadLocation() {
		ViewTreeObserver vto2 = iv_personal_avator.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				isLayoutFinished = true;
				iv_personal_avator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(onViewShowListener !=null) {
					onViewShowListener.onViewShow(iv_personal_avator);
				}
			}
		});

	}
	/**
	 * If an earlier refresh receiver exists (the view was recreated), it is unregistered first, so
	 * only one stays registered.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (refreshReceiver != null)
			context.unregisterReceiver(refreshReceiver);
		refreshReceiver=new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {				
				String action = intent.getAction();				
				// Any of these three actions reloads the profile; canLoadRemoteUserRoster defaults
				// to true when the extra is missing.
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE") || action.equals("root_refresh_all_datas")) {
					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
					// Like loadUserInfo, this path starts a task only when none is running; only
					// the last task stays referenced for cancellation in onDestroy.
					if (!isLoading) {
						isLoading = true;
						loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
						// Unlike loadUserInfo, this path uses DUAL_THREAD_EXECUTOR, does not
						// cancel an earlier reference and does not notify onLayoutFinishListener.
						loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
				else if(action.equals("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT")){
					// Counts unread announcements straight from the database on the UI thread and
					// shows or hides the dot to match.
					AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
					int announcementUnReadMsg = announcementProvider.getUnReadAnnouncementCount();
					if (announcementUnReadMsg > 0) {
						if(noticenum_tv!=null)
							noticenum_tv.setVisibility(View.VISIBLE);
					} else {
						if(noticenum_tv!=null)
							noticenum_tv.setVisibility(View.GONE);
					}
				}
				else if(action.equals("com.mos.client.SHOW_NOTIFICATION_PROMPT")){
					// Prompts only ever turn the dot on; hiding it again relies on the
					// unread-count refresh or the next load.
					ArrayList<NotificationPromptInfoImpl> results =  (ArrayList<NotificationPromptInfoImpl>)intent.getSerializableExtra ("NOTIFICATION_PROMPT_RESULT");
					for(NotificationPromptInfoImpl notific : results) {
						int moduleid = notific.getModuleId();
						// 8: 公告模块
						if(moduleid == 8) {
							noticenum_tv.setVisibility(View.VISIBLE);
						}
					}
				}
			}						
	    };
	    IntentFilter mFilter=new IntentFilter();  
	    mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");  
	    mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
	    mFilter.addAction("root_refresh_all_datas");
	    mFilter.addAction("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
	    mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
	    // Registered on the activity and unregistered in onDestroy through context, which holds
	    // the same activity.
	    getActivity().registerReceiver(refreshReceiver, mFilter);
	    //检测到期
		checkCompanyExpire();
		//加载界面信息
		loadUserInfoHandler.sendEmptyMessage(100);
	}

	/**
	 * Polls every 200 ms. It loads with a remote roster refresh once login and layout are both
	 * done; otherwise, after its 100 retries run out, it loads local data only. Trace: count 100,
	 * and each unready message re-posts and decrements, so the 101st message, about 20 s after the
	 * first, calls loadUserInfo(false).
	 */
	private Handler loadUserInfoHandler = new Handler() {
		private int count = 100;
		@Override
		public void dispatchMessage(Message msg) {
			// Overrides dispatchMessage, so every message reaching this handler runs the check,
			// whatever its what value.
			BaseApplication app = BaseApplication.getInstance();
			if(app.isLoginFinished() && isLayoutFinished) {
				loadUserInfo(true);
			} else if(count <=0){
				loadUserInfo(false);
			} else {
				loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
				count--;
			}
		}
	};



	/**
	 * Stops the running load, the logout task and any pending poll before unregistering receivers,
	 * so none of them touches this fragment after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (logoutTask != null) {
			logoutTask.cancel(true);
		}
		if(loadUserInfoHandler != null) {
			loadUserInfoHandler.removeMessages(100);
		}

		// Unregistering a receiver that is not registered throws IllegalArgumentException. The
		// signature receiver is registered only after a signature tap and removes itself after one
		// broadcast, so it is often not registered here.
		try {
			if (refreshReceiver != null) {
				context.unregisterReceiver(refreshReceiver);
			}
			if(receiver!=null)
				context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Shows the cached expiry text. If it contains "禁止使用" (use prohibited), it opens a dialog that
	 * cannot be cancelled or dismissed by an outside touch. Its only button opens SeaMainActivity
	 * with clear flags and no tab extra.
	 */
	private void checkCompanyExpire() {
		CompanyInfo cinfo = this.sharedPrefsUtils.getCompanyInfo(context);
		if(cinfo != null) {
			if(!Util.isNullOrEmpty(cinfo.getExpiredtext())) {
				user_used_remaintime_tv.setVisibility(View.VISIBLE);
				user_used_remaintime_tv.setText(cinfo.getExpiredtext());
				if(cinfo.getExpiredtext().indexOf("禁止使用") != -1){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("提示信息");
					builder.setMessage(cinfo.getExpiredtext());
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SeaDbManager.openSeaDb(getActivity());
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
											Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setClass(getActivity(), SeaMainActivity.class);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.in_from_left_half,
											R.anim.out_of_right);
								}
							});
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		}
	}
	/**
	 * Refreshes the user's data and department-role menu in the background, then fills the header
	 * on the UI thread. It writes mUserInfoImpl and userDepartRoleListMenu on the background
	 * thread, and onPostExecute reads them after doInBackground returns.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {

		private String sDepartName;
		private String sRoleName;
		private int announcementUnReadMsg;
		/**
		 * Display spaces loaded in the background; the department dialog uses them to decide
		 * whether a department has a page to open.
		 */
		public List<CorporateDisplySpaceInfo> spaces = new ArrayList<>();
		private boolean canLoadRemoteUserRoster;
		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Cleared first, so a later refresh broadcast or poll can start a new load.
			isLoading = false;
			if (announcementUnReadMsg > 0) {
				noticenum_tv.setVisibility(View.VISIBLE);
			} else {
				noticenum_tv.setVisibility(View.GONE);
			}
			// With no user record, it falls back to the name, duty and position cached in
			// preferences by an earlier successful load.
			if(QiYeXinXiKuPersonalFragmentFirst.this.mUserInfoImpl == null){
				QiYeXinXiKuPersonalFragmentFirst.this.personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
				QiYeXinXiKuPersonalFragmentFirst.this.personal_duty_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));
				String position = sharedPrefsUtils.getParam("position", "");
				if(position != null && position.length() > 0){
					position_tv.setText(position);
					position_tv.setVisibility(View.VISIBLE);
				}
				else{
					position_tv.setVisibility(View.GONE);
				}

				BaseApplication baseApplication = BaseApplication.getInstance();
				GetCompanyInfo getCompanyInfo = baseApplication.getGetCompanyInfo();
				if (getCompanyInfo == null) {
					// Falls back to the serialized "company" object when the application holds no
					// company info.
					getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
				}
				if (getCompanyInfo != null) {
					boolean f = Util.isNullOrEmpty(getCompanyInfo.getSmallname());
					// The company's short name is preferred; the full name is used when it is null
					// or empty.
					QiYeXinXiKuPersonalFragmentFirst.this.center_company_logo_iv.setText(!f ? getCompanyInfo.getSmallname() : getCompanyInfo.getCompanyname());
				}
			}
			else if(isAdded()){
				// The rest of this branch needs getActivity() and resources, so it runs only while
				// the fragment is attached.
				tv_personal_sign.setText((mUserInfoImpl.getDescription() !=null)?mUserInfoImpl.getDescription() :"-");
				UserIvSet userIvSet = new UserIvSet(getActivity());
				userIvSet.setUserSexIv(personal_username_tv,mUserInfoImpl.getSex(), mUserInfoImpl.getUserName());
				userIvSet.setUserAvatarIv(iv_personal_avator,mUserInfoImpl.getSex(),mUserInfoImpl.getAvatar());
				// "无" (none) stays as the duty when the user has no main department.
				String duty ="无";
				if(!Util.isNullOrEmpty(sDepartName)){
					duty =sDepartName;
					if(!Util.isNullOrEmpty(sRoleName)){
						// Saved so the fallback branch can show the role when no user record is
						// available.
						sharedPrefsUtils.saveParam("position", sRoleName);
						// The role "成员" (member) is hidden. Example: department "Sales" with role
						// "成员" gives duty "Sales" and no position, while role "Manager" shows
						// "Manager".
						if(!Util.isNullOrEmpty(sRoleName) && !sRoleName.equals("成员")){
							position_tv.setText(sRoleName);
							position_tv.setVisibility(View.VISIBLE);
						}
						else{							
							position_tv.setVisibility(View.GONE);
						}
					}
					else{							
						position_tv.setVisibility(View.GONE);
					}
				}
				personal_duty_tv.setText(duty);
				// Name and duty are cached for the null-user fallback on later loads.
				sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName());
				sharedPrefsUtils.saveParam("USER_DUTY", duty);
				
				CompanyInfo getCompanyInfo = sharedPrefsUtils.getCompanyInfo(context);
				if ( getCompanyInfo != null) {
					PersonCenterView personCenterView = new PersonCenterView(context,mUserInfoImpl);					
					// Builds the header title from the company's full name, then makes the right
					// icon open a web page in the browser.
					personCenterView.setTitle(center_company_logo_iv ,getCompanyInfo.getCompanyname(), top_header_rl);
					right_mos_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("http://www.company-site.example");
							Intent i=new Intent("android.intent.action.VIEW",uri);
				    		startActivity(i); 
						}
					});
				}
				// With more than one entry, tapping the duty opens a single-choice dialog. A
				// choice opens the web view (module 110, the enterprise id) only when both the
				// department and enterprise ids are positive and a display space exists for that
				// department.
				if (userDepartRoleListMenu != null && userDepartRoleListMenu
						.size() > 1) {
					personal_duty_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (userDepartRoleListMenu != null ) {

								DialogSingleChoice.getInstance("我的部门和职位", userDepartRoleListMenu, new DialogSingleChoice.OnSubmitClickListener() {
									@Override
									public void onSubmitClick(DialogUtils.Menu obj) {
										int departid = obj.id;
										if (departid > 0 && obj.otherid >0) {
											CorporateDisplySpaceInfo spaceInfo = LoadDisplySpaceTask.getCorporateDisplySpaceInfo(spaces, departid);
											if(spaceInfo!=null) {
												Intent i=new Intent();
												i.putExtra("moduleid",110);
												i.putExtra("id", obj.otherid);
                                                i.setClass(getActivity(), ShowWebViewActivity.class);
                                                startActivity(i);
											}
										}
									}
								}, false).show(getFragmentManager(), "DialogSingleChoice");
							}
						}
					});
				}
				else if(userDepartRoleListMenu.size() == 1){
					// Only the main entry exists. If its enterprise id is positive, the duty gets
					// a right arrow and opens that enterprise page directly.
					final DialogUtils.Menu menu = userDepartRoleListMenu.get(0);
					if(menu.otherid > 0) {
						Drawable drawableRight = getResources().getDrawable(R.drawable.jiantou_icon);
						drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
						personal_duty_tv.setCompoundDrawables(null, null, drawableRight, null);
						personal_duty_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i=new Intent();
								i.putExtra("moduleid",110);
								i.putExtra("id", menu.otherid);
                                i.setClass(getActivity(), ShowWebViewActivity.class);
                                startActivity(i);
							}
						});
					}
				}
			}			
			
		}

		/**
		 * Gathers everything from the local database; the optional roster call refreshes the user
		 * data from the server first.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			// The remote refresh runs only with a connected, authenticated session and when the
			// caller allowed it; the polling fallback passes false.
			if(xmpp.isConnected() && xmpp.isAuthenticated() && canLoadRemoteUserRoster)
				LoadRosterUtil.loadUserInfo(xmpp.getConnection().getUserId());
			spaces = LoadDisplySpaceTask.getDisplySpaceInfos();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			// Written off the UI thread; onPostExecute reads it only after this method returns.
			QiYeXinXiKuPersonalFragmentFirst.this.mUserInfoImpl = userProvider.getUserById(iUserId);			
			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
			List<Integer> departIds = new ArrayList<>();
			List<Integer> roleIds = new ArrayList<>();
			// Collects distinct department and role ids in first-seen order for the batched
			// lookups below.
			for(UserSectorInfoImpl it : mUserSectorInfoList){
				if(!departIds.contains(it.getDepartId())){
					departIds.add(it.getDepartId());
				}
				if(!roleIds.contains(it.getRoleId())){
					roleIds.add(it.getRoleId());
				}
			}
			Integer[] _departIds = new Integer[departIds.size()];
			for(int i = 0 ;i < departIds.size();i++){
				_departIds[i] = departIds.get(i);
			}
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();
			
			Integer[] _roleIds = new Integer[roleIds.size()];
			for(int i = 0 ;i < roleIds.size();i++){
				_roleIds[i] = roleIds.get(i);
			}
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();
			
			List<DialogUtils.Menu> menuList = new ArrayList<>();
			int departid = 0;
			int enterpriseids=0;
			for(UserSectorInfoImpl it : mUserSectorInfoList){
				// For a main sector, it takes the first matching department and role. If several
				// sectors are marked main, the later one overwrites the names and ids.
				if(it.isMain()){					
					for(DepartmentInfoImpl dt : mDepartInfoList){
						if(dt.getDepartId() == it.getDepartId()){
							sDepartName = dt.getDepartName();
							departid = dt.getDepartId();
							enterpriseids = dt.enterpriseid;
							break;
						}
					}
					for(RoleInfoImpl rl : mRoleInfoList){
						if(rl.getRoleId() == it.getRoleId()){
							sRoleName = rl.getRoleName();
							break;
						}
					}
				}
				else{
					// A secondary sector becomes a "Department-Role" label. Its id stays 0 when no
					// department matches, and that makes the dialog ignore the choice.
					int sdepartid = 0;
					int enterpriseid=0;
					StringBuilder s = new StringBuilder();
					for(DepartmentInfoImpl dt : mDepartInfoList){
						if(dt.getDepartId() == it.getDepartId()){
							s.append(dt.getDepartName());
							sdepartid = dt.getDepartId();
							enterpriseid = dt.enterpriseid;
						}
					}
					for(RoleInfoImpl rl : mRoleInfoList){
						if(rl.getRoleId() == it.getRoleId()){
							s.append("-").append(rl.getRoleName());
						}
					}
					DialogUtils.Menu menu = new DialogUtils.Menu(sdepartid,s.toString());
					menu.otherid = enterpriseid;
					menuList.add(menu);
				}
			}
			// The main entry is always put at index 0, even with no main sector, in which case its
			// label is "-" and its ids are 0. Example: main Sales/Manager plus secondary HR/成员
			// gives ["Sales-Manager", "HR-成员"].
			DialogUtils.Menu menu = new DialogUtils.Menu(departid,(sDepartName == null ? "" : sDepartName)+"-"+(sRoleName == null ? "" : sRoleName));
			menu.otherid = enterpriseids;
			menuList.add(0, menu);
			// Replaced as a whole only after the list is complete, so onPostExecute sees a
			// finished menu.
			userDepartRoleListMenu = menuList;
			return null;
		}
	}

	/**
	 * Must be set before the avatar's first layout: the one-shot layout callback is the only place
	 * the listener is read.
	 */
	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}

	public interface OnViewShowListener {
		void onViewShow(View view);
	}
	
}
