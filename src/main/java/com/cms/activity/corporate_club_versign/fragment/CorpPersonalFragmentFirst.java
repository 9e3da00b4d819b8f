/*
 * Shows a user's personal-center header for the corporate edition: avatar, name, signature,
 * department and role, company title and an unread-notice dot, with icons that open other screens.
 * A polling Handler waits until login and the avatar's first layout have both finished, then
 * starts a LoadUserPhotoTask, and several broadcasts start fresh tasks later, each cancelling the
 * one before. The task reads the user, the user's sectors, departments and roles from the local
 * database in the background and builds a department-role menu with the main entry first.
 * onPostExecute then binds the results to the views through PersonCenterView. mUserInfoImpl and
 * userDepartRoleListMenu are written on the background thread and read on the UI thread.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.DialogUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业版个人中心首页
 * 
 */
@Deprecated
public class CorpPersonalFragmentFirst extends Fragment {


	/**
	 * Avatar view; its first global layout sets isLayoutFinished and is passed to
	 * onViewShowListener.
	 */
	private ImageView iv_personal_avator;
	/**
	 * All five are TextViews, including center_company_logo_iv, which receives the company title
	 * in onPostExecute.
	 */
	private TextView personal_username_tv, position_tv,
			user_used_remaintime_tv, personal_duty_tv, center_company_logo_iv;
	protected ImageLoader imageLoader;
	private TextView tv_personal_sign;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * One-shot receiver that the signature click registers for "broadcast_change_sign"; it copies
	 * the "sign" extra into the loaded user, redraws the signature line and unregisters itself.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Changes only the in-memory user object; nothing here writes it back to the database.
			mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
			// A null or empty description shows "-" after the prefix.
			tv_personal_sign.setText(!Util.isNullOrEmpty(mUserInfoImpl.getDescription())
					? "人生格言：" + mUserInfoImpl.getDescription()
					: "人生格言：-");
			// Unregistering after the first delivery lets a later signature click register it
			// again.
			getActivity().unregisterReceiver(receiver);
		}
	};
	/**
	 * Created and registered in onViewCreated, unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver;
	/**
	 * Only the latest task is kept; every start path cancels the previous one first.
	 */
	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Set by the avatar's global layout listener; the polling handler waits for it together with
	 * login.
	 */
	private boolean isLayoutFinished;
	/**
	 * The attaching Activity, stored in onAttach; onCreate uses it for SharedPreferencesUtils and
	 * onDestroy uses it to unregister both receivers.
	 */
	private Context context;
	/**
	 * loadUserInfo tells it, at the moment loading starts, whether the remote roster fetch was
	 * allowed.
	 */
	private MainActivity.OnLayoutFinishListener onLayoutFinishListener;

	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";// 发送广播通知登陆成功
	/**
	 * Polls for readiness: each message checks whether login has finished and layout is done, and
	 * reposts itself after 200 ms if not. With count at 100, after 100 retries (about 20 seconds)
	 * it stops waiting and loads with canLoadRemoteUserRoster false.
	 */
	private Handler load_user_info_handler = new Handler() {
		// Retries left; it is decremented on each repost and never reset.
		private int count = 100;
		@Override
		public void dispatchMessage(Message msg) {
			BaseApplication app = BaseApplication.getInstance();
			//完成登录且layout已经完成
			if (app.isLoginFinished() && isLayoutFinished) {
				loadUserInfo(true);
			} else {
				if (count <= 0) {
					loadUserInfo(false);
				} else {
					// Same what value (100) that onDestroy removes, so a pending retry is dropped
					// when the fragment is destroyed.
					load_user_info_handler.sendEmptyMessageDelayed(100, 200);
					count--;
				}
			}
		}
	};
	/**
	 * Red dot over the notice icon, shown while unread announcements exist.
	 */
	TextView noticenum_tv;
	private ImageView notice_iv;
	/**
	 * Signed-in user id, read in onCreate; the header click compares it with iUserId.
	 */
	private int iSelfUserId;
	/**
	 * Null until the first task finishes, and also null if the database has no row for iUserId.
	 */
	private UserInfoImpl mUserInfoImpl;
	private int iUserId;
	private TextView logoImage;
	private ImageView left_arraw;

	ImageView notice_info_iv;
	ImageView space_info_iv;
	/**
	 * Index 0 holds the main department-role; later entries are the non-main sectors in database
	 * order.
	 */
	private List<DialogUtils.Menu> userDepartRoleListMenu;

	private ImageView right_mos_iv;
	private RelativeLayout top_header_rl;

	/**
	 * Stores userId in both the field and the arguments; onCreate reads it back from the arguments
	 * so it survives fragment recreation.
	 */
	public static CorpPersonalFragmentFirst newInstance(int userId) {
		CorpPersonalFragmentFirst fragment = new CorpPersonalFragmentFirst();
		// The user to display is held in this field and in the arguments. The profile click
		// compares it with the signed-in id.
		fragment.iUserId = userId;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context is already set here because onAttach runs before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();
		if (getArguments() != null) {
			// Falls back to the field value if the argument key is missing.
			iUserId = getArguments().getInt("userId", iUserId);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_main_personal_item_first_corp, container,
				false);
		logoImage = (TextView) view.findViewById(R.id.left_mos_tv);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);

		notice_info_iv = (ImageView) view.findViewById(R.id.notice_info_iv);
		noticenum_tv = (TextView) view.findViewById(R.id.noticenum_tv);
		notice_iv = (ImageView) view.findViewById(R.id.notice_iv);
		personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
		personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);

		center_company_logo_iv = (TextView) view.findViewById(R.id.center_company_logo_iv);
		position_tv = (TextView) view.findViewById(R.id.position_tv);
		user_used_remaintime_tv = (TextView) view.findViewById(R.id.user_used_remaintime_tv);
		// Hidden by default; shown only when the stored company info has a non-empty expiry text.
		user_used_remaintime_tv.setVisibility(View.GONE);
		top_header_rl = (RelativeLayout) view.findViewById(R.id.top_header_rl);

		space_info_iv = (ImageView) view.findViewById(R.id.space_info_iv);

		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null && !Util.isNullOrEmpty(cinfo.getExpiredtext())) {
			//有剩余时间提示
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());
		}

		right_mos_iv = (ImageView) view.findViewById(R.id.right_mos_iv);

		ImageView shejiao_iv = (ImageView) view.findViewById(R.id.shejiao_iv);

		// Opens the SeaDbManager database, starts SeaMainActivity on tab 0 with
		// "isFromInnerCynelin" set, then finishes the host activity.
		shejiao_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});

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

		// The header opens the profile editor only when the fragment shows the signed-in user; for
		// other users the click does nothing.
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iSelfUserId == iUserId) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							CorpPersonalInfoViewActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}

			}
		});

		notice_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NotificationActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		tv_personal_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No signature can be edited before user data has loaded.
				if (mUserInfoImpl == null) {
					return;
				}
				IntentFilter filter = new IntentFilter(
						"broadcast_change_sign");
				// The receiver is registered before SignChangeActivity starts, so its result
				// broadcast is not missed.
				getActivity().registerReceiver(receiver, filter);
				Intent intent = new Intent(getActivity(),
						SignChangeActivity.class);
				intent.putExtra("sign", mUserInfoImpl.getDescription());
				startActivity(intent);
			}
		});

		// Same as the social icon, except SeaMainActivity opens on tab 3.
		logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});
		// Same action as logoImage: SeaMainActivity on tab 3.
		left_arraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});

		space_info_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local shadows the field, so the space opened is always the signed-in
				// user's, not the one displayed.
				int iUserId = XmppManager.getInstance().getUserId();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		// The layout watch starts only after all views are bound.
		getHeadLocation();
		return view;
	}

	/**
	 * True from loadUserInfo until onPostExecute; only the handler path checks it, not the
	 * broadcast path.
	 */
	private boolean isLoading = false;

	/**
	 * Starts a task unless one started here is still loading, then notifies onLayoutFinishListener
	 * right away instead of on completion.
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster){
		if (!isLoading) {
			isLoading = true;
			if (loadUserPhotoTask != null) {
				// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so its results
				// are never bound.
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
			if (onLayoutFinishListener != null) {
				onLayoutFinishListener
						.onLayoutFinish(canLoadRemoteUserRoster);
			}
		}
	}

	/**
	 * Set by the host; it is only called from loadUserInfo.
	 */
	public void setOnLayoutFinishListener(
			MainActivity.OnLayoutFinishListener onLayoutFinishListener) {
		this.onLayoutFinishListener = onLayoutFinishListener;
	}

	/**
	 * 监听头像控件布局完成
	 */
	private void getHeadLocation() {
		// 1 获取头像控件
		ViewTreeObserver vto2 = iv_personal_avator.getViewTreeObserver();
		// 2 监听
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 记录布局是否完成
				isLayoutFinished = true;
				// Removing the listener makes this run once, at the avatar's first layout.
				iv_personal_avator.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// Hands the laid-out avatar view to the host, for example to read its position.
				if(onViewShowListener!=null){
					onViewShowListener.onViewShow(iv_personal_avator);
				}
			}
		});
	}

	private OnViewShowListener onViewShowListener;

	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}

	/**
	 * Callback for the host when the avatar has its first layout.
	 */
	public interface OnViewShowListener{
		public void onViewShow(View v);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Receiver for refresh and notice broadcasts; it is registered on the host activity below
		// and removed in onDestroy.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The two user-refresh actions and root_refresh_all_datas below all start a new
				// task on DUAL_THREAD_EXECUTOR. Only the handler path uses DUAL_MAIN_EXECUTOR.
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")
						|| action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")) {
					//在加载所有群组之前先加载用户以及角色名称
					boolean canLoadRemoteUserRoster = intent
							.getBooleanExtra("canLoadRemoteUserRoster", true);
					// Refresh broadcasts start a new task directly, without the isLoading guard,
					// cancelling the previous task. The remote roster fetch defaults to enabled
					// when the extra is absent.
					if (loadUserPhotoTask != null) {
						loadUserPhotoTask.cancel(true);
					}
					loadUserPhotoTask = new LoadUserPhotoTask(
							canLoadRemoteUserRoster);
					loadUserPhotoTask
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else if (action.equals("root_refresh_all_datas")) {
					// 在加载所有群组之前先加载用户以及角色名称
					boolean canLoadRemoteUserRoster = intent
							.getBooleanExtra("canLoadRemoteUserRoster", true);
					// Same handling as the refresh actions above.
					if (loadUserPhotoTask != null) {
						loadUserPhotoTask.cancel(true);
					}
					loadUserPhotoTask = new LoadUserPhotoTask(
							canLoadRemoteUserRoster);
					loadUserPhotoTask
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else if (action
						.equals("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT")) {
					// Reads the unread announcement count from the local provider and shows the
					// dot when it is positive, hiding it otherwise.
					AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
					int announcementUnReadMsg = announcementProvider.getUnReadAnnouncementCount();
					if (announcementUnReadMsg > 0) {
						if (noticenum_tv != null) {
							noticenum_tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (noticenum_tv != null) {
							noticenum_tv.setVisibility(View.GONE);
						}
					}
				} else if (action.equals("com.mos.client.SHOW_NOTIFICATION_PROMPT")) {
					// This path can only show the dot; prompts for other modules are ignored.
					ArrayList<NotificationPromptInfoImpl> results = (ArrayList<NotificationPromptInfoImpl>) intent
							.getSerializableExtra("NOTIFICATION_PROMPT_RESULT");
					for (NotificationPromptInfoImpl notific : results) {
						int moduleId = notific.getModuleId();
						// 公告模块
						if (moduleId == 8) {
							noticenum_tv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");
		mFilter.addAction("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
		// Registered on the host activity; onDestroy unregisters through context, which is that
		// same activity.
		getActivity().registerReceiver(refreshReceiver, mFilter);
		// The first poll runs at once; later polls follow the handler's 200 ms delay.
		load_user_info_handler.sendEmptyMessage(100);
	}

	@Override
	public void onDestroy() {
		// Cancelling here keeps a late task from binding to views after the fragment is gone.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (load_user_info_handler != null) {
			load_user_info_handler.removeMessages(100);
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, as with the one-shot receiver after it has fired or was never used. The
		// catch covers that case.
		try {
			if (refreshReceiver != null) {
				context.unregisterReceiver(refreshReceiver);
			}
			if (receiver != null) {
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Loads the user, sectors, departments and roles off the UI thread and binds them in
	 * onPostExecute; each instance runs once.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {

		private boolean canLoadRemoteUserRoster;
		/**
		 * Set from the main sector in doInBackground; both stay null when no main sector is found.
		 */
		private String sRoleName;
		private String sDepartName;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			PersonCenterView personCenterView = new PersonCenterView(context,mUserInfoImpl);

			// Reset before binding so the handler path can start another load.
			isLoading = false;
			//判断用户数据是否加载成功
			if (mUserInfoImpl == null) {
				personCenterView.setEmptyUserInfo(personal_username_tv,position_tv,personal_duty_tv,center_company_logo_iv);
			}else {
				//避免Fragment退出后还没加载完成会导致getActivity()=null的问题
				if(isAdded()){
					// isAdded guards resource and startActivity use when the fragment was removed
					// while the task ran.
					personCenterView.setUserInfo(personal_username_tv, iv_personal_avator);
					personCenterView.setSign(tv_personal_sign);
					personCenterView.setRoleDutyInfo(sDepartName, sRoleName, position_tv, personal_duty_tv);
					CompanyInfo getCompanyInfo= sharedPrefsUtils.getCompanyInfo(context);

					if(getCompanyInfo!=null){
						personCenterView.setTitle(center_company_logo_iv,getCompanyInfo.getCompanyname(),top_header_rl);

						// The right icon opens a fixed web address in the browser. It gets its
						// listener only when company info exists.
						right_mos_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse("http://www.vendor.example");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}
						});
					}

					// doInBackground always inserts the main entry at index 0, so this holds after
					// any completed run.
					if(userDepartRoleListMenu.size()>0){
						final DialogUtils.Menu menu=userDepartRoleListMenu.get(0);
						// otherid is the main department's enterpriseid; it stays 0 when no main
						// department matched, and then no arrow or click is added.
						if(menu.otherid>0){
							Drawable drawableRight = getResources().getDrawable(
					                R.drawable.jiantou_icon);
							// setCompoundDrawables draws nothing unless the drawable's bounds are
							// set first.
							drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());  
							personal_duty_tv.setCompoundDrawables(null, null, drawableRight, null);
							personal_duty_tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent();
									// Passes module id 110 and the main department's enterpriseid
									// to the web view screen.
									i.putExtra("moduleid", 110);
									i.putExtra("id", menu.otherid);
									i.setClass(getActivity(), ShowWebViewActivity.class);// 企业经历
									startActivity(i);
								}
							});
						}
					}
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Locking on the fragment keeps tasks on the two executors from running their loads at
			// the same time and overwriting the shared fields mid-run.
			synchronized (CorpPersonalFragmentFirst.this) {
			XmppManager xmpp = XmppManager.getInstance();
			//加载该用户的集团
			if (xmpp.isConnected() && xmpp.isAuthenticated() && canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(xmpp.getConnection().getUserId());
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			// Read after the optional remote reload so any fresh data is picked up.
			mUserInfoImpl = userProvider.getUserById(iUserId);//获取最新的用户信息
			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			//获取用户角色部门
			List<UserSectorInfoImpl> mUserSectorInfoList=userSectorProvider.getSectors(iUserId).getList();
			//获取该角色部门下的所有部门id
			List<Integer> departIds=new ArrayList<Integer>();
			//获取该角色部门下的所有角色id
			List<Integer> roleIds=new ArrayList<Integer>();
			// Collects distinct department and role ids; for example sectors (5,2),(5,3),(7,2)
			// give departIds [5,7] and roleIds [2,3].
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if(!departIds.contains(it.getDepartId())){
					departIds.add(it.getDepartId());
				}
				if(!roleIds.contains(it.getRoleId())){
					roleIds.add(it.getRoleId());
				}
			}
			// Copied into arrays for the providers' id-list queries.
			Integer[] _departIds=new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i]=departIds.get(i);
			}
			//加载该用户的部门
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();
			Integer[] _roleIds=new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i]=roleIds.get(i);
			}
			//获取该用户所涉及到的所有角色
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();
			userDepartRoleListMenu=new ArrayList<DialogUtils.Menu>();
			//获取有效部门角色
			int departid=0;
			// Hold the main sector's department id and enterprise id; both stay 0 if no sector is
			// main.
			int enterpriseids=0;
			// Main sectors set the name fields, and with several main sectors the last one wins.
			// Every other sector becomes its own menu entry.
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if(it.isMain()){
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							sDepartName = dt.getDepartName();
							departid=dt.getDepartId();
							enterpriseids=dt.enterpriseid;
							break;
						}
					}
					for(RoleInfoImpl rl: mRoleInfoList){
						if(rl.getRoleId()==it.getRoleId()){
							sRoleName=rl.getRoleName();
							break;
						}
					}
				}else {//投影到兼任部门
					// Unlike the main branch there is no break, so a department or role matched
					// twice is appended twice to the label.
					int sdepartid=0;
					int enterpriseid=0;
					StringBuilder s=new StringBuilder();
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							s.append(dt.getDepartName());
							sdepartid=dt.getDepartId();
							enterpriseid=dt.enterpriseid;
						}
					}
					for(RoleInfoImpl rl: mRoleInfoList){
						if(rl.getRoleId()==it.getRoleId()){
							s.append("-").append(rl.getRoleName());
						}
					}
					// Entry id is the department id; the label reads "Department-Role", or just
					// the department name when no role matches.
					DialogUtils.Menu menu=new DialogUtils.Menu(sdepartid,s.toString());
					menu.otherid=enterpriseid;
					userDepartRoleListMenu.add(menu);
				}
			}
			// With no main sector both names are null, so string concatenation yields "null-null"
			// as the label.
			DialogUtils.Menu menu=new DialogUtils.Menu(departid, sDepartName+"-"+sRoleName);
			menu.otherid=enterpriseids;
			// Inserted at index 0 after the loop, so the main entry comes before all concurrent
			// entries.
			userDepartRoleListMenu.add(0,menu);//把主部门角色放到0
			return null;
			}
		}

	}

}
