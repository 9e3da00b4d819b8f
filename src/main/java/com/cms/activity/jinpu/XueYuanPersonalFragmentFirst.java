/*
 * Shows the header of a personal page for one user id: name, avatar, signature, department and
 * role, company title, expiry text and an unread-announcement dot, plus icons that open other
 * activities. onViewCreated registers a refresh receiver, checks company expiry and posts a
 * message to loadUserInfoHandler. That handler polls until login and the first layout are both
 * done, then calls loadUserInfo, which starts LoadUserPhotoTask. The task reads the user and their
 * sectors from the local database in the background and writes them into the views, mUserInfoImpl
 * and userDepartRoleListMenu. Broadcasts can restart the task, and onDestroy cancels the tasks,
 * drops pending handler messages and unregisters the receivers.
 */
package com.cms.activity.jinpu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class XueYuanPersonalFragmentFirst extends Fragment{

	protected ImageLoader imageLoader;

	private TextView personal_duty_tv,tv_personal_sign,personal_username_tv,position_tv;
	private ImageView iv_personal_avator, left_arraw;
	private ImageView right_mos_iv;
	private TextView center_company_logo_iv;
	private TextView logoImage;
	private LoadUserPhotoTask loadUserPhotoTask;
	private RelativeLayout top_header_rl;
	private TextView user_used_remaintime_tv;
	private OnViewShowListener onViewShowListener;
	/**
	 * Set to true by the one-shot layout listener in getHeadLocation. loadUserInfoHandler waits
	 * for it before loading with the remote roster allowed.
	 */
	private boolean isLayoutFinished;

	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";


	private Context context;

	private SharedPreferencesUtils sharedPrefsUtils;

	private LogoutTask logoutTask;

	private List<DialogUtils.Menu> userDepartRoleListMenu;

	/**
	 * iUserId is the user being shown and iSelfUserId is the logged-in user. When they are equal,
	 * the header opens the profile editor and saves name, duty and position to preferences.
	 */
	private int iUserId;
	private int iSelfUserId;
	
	private UserInfoImpl mUserInfoImpl;

	/**
	 * Set by loadUserInfo and cleared only in onPostExecute, so a second loadUserInfo call is
	 * ignored while a task is running.
	 */
	private boolean isLoading = false;

	/**
	 * The id goes into the arguments as well as the field, so onCreate can read it back when the
	 * framework re-creates the fragment through the no-arg constructor.
	 */
	public static XueYuanPersonalFragmentFirst newInstance(int iUserId) {

		XueYuanPersonalFragmentFirst f = new XueYuanPersonalFragmentFirst();
		f.iUserId = iUserId;
		Bundle args = new Bundle();
		args.putInt("iUserId", iUserId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context is already set here because onAttach runs before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();
		if (getArguments() != null) {
			// The current field value is the default, so a missing key keeps the id set by
			// newInstance.
			iUserId = getArguments().getInt("iUserId", iUserId);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Polls every 200 ms until login and the first layout are both finished, then loads with the
	 * remote roster fetch allowed. If the retry budget runs out first, it loads from the local
	 * database only.
	 */
	private Handler loadUserInfoHandler = new Handler() {

		// Retry budget: 100 retries at 200 ms each, about 20 seconds of waiting before the
		// fallback load.
		private int count = 100;

		@Override
		public void dispatchMessage(Message msg) {
			BaseApplication app = BaseApplication.getInstance();
			if (app.isLoginFinished() && isLayoutFinished) {
				loadUserInfo(true);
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
	ImageView space_info_iv;
	ImageView notice_info_iv;
	TextView noticenum_tv;
	private ImageView notice_iv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
					R.layout.fragment_main_personal_jinpu_xueyuan_first, container,
					false);
		
		logoImage = ((TextView) view.findViewById(R.id.left_mos_tv));
		left_arraw = ((ImageView) view.findViewById(R.id.left_arraw));
		iv_personal_avator = ((ImageView) view.findViewById(R.id.iv_personal_avator));
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
		notice_info_iv=(ImageView) view.findViewById(R.id.notice_info_iv);
		noticenum_tv=(TextView) view.findViewById(R.id.noticenum_tv);
		notice_iv = (ImageView) view.findViewById(R.id.notice_iv);
		personal_username_tv= (TextView) view.findViewById(R.id.personal_username_tv);
		personal_duty_tv= (TextView) view.findViewById(R.id.personal_duty_tv);
		center_company_logo_iv = ((TextView) view
				.findViewById(R.id.center_company_logo_iv));
		position_tv = (TextView) view.findViewById(R.id.position_tv);
		
		user_used_remaintime_tv = ((TextView) view
				.findViewById(R.id.user_used_remaintime_tv));
		// Hidden by default and shown only when the stored company info has expiry text.
		user_used_remaintime_tv.setVisibility(View.GONE);
		top_header_rl = (RelativeLayout) view.findViewById(R.id.top_header_rl);
		space_info_iv= (ImageView) view.findViewById(R.id.space_info_iv);
		ImageView  shejiao_iv=(ImageView) view.findViewById(R.id.shejiao_iv);
		// Opens SeaMainActivity on tab 0 and finishes the host activity. logoImage and left_arraw
		// below do the same with tab 3.
		shejiao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(getActivity(),
						SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right); // 页面切换动画
				getActivity().finish();
			}
		});
		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if(cinfo!=null&&!Util.isNullOrEmpty(cinfo.getExpiredtext()))
		{
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());
		}
		right_mos_iv = ((ImageView) view.findViewById(R.id.right_mos_iv));
		
		notice_info_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AnnouncementActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		
		View lll= view.findViewById(R.id.toplll);
		lll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the logged-in user's own header opens the personal info editor; a tap on
				// another user's header does nothing.
				if(iSelfUserId==iUserId)
				{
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
				intent.setClass(getActivity(),
						NotificationActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		tv_personal_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// mUserInfoImpl stays null until the first LoadUserPhotoTask finishes, so taps
				// before then are ignored.
				if (mUserInfoImpl == null) {
					return;
				}
				
				IntentFilter arg1 = new IntentFilter("broadcast_change_sign");
			
				// The sign receiver is registered on each tap and unregisters itself after one
				// update in its onReceive.
				getActivity().registerReceiver(receiver, arg1);
				
				Intent intent=new Intent(getActivity(), SignChangeActivity.class);
				intent.putExtra("sign", mUserInfoImpl.getDescription());		
			    startActivity(intent);
			}
		});
		logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(getActivity(),
						SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right); // 页面切换动画
				getActivity().finish();
			}
		});
		
		left_arraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(getActivity(),
						SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right); // 页面切换动画
				getActivity().finish();
			}
		});
		
		space_info_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the field, so the space page always opens for the logged-in
				// user, even when another user is shown.
				int iUserId = XmppManager.getInstance().getUserId();
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		// 获取头像位置
		getHeadLocation();
		return view;
	}

	/**
	 * Cancels any previous photo task, starts a new one on the shared executor and tells the
	 * layout listener whether the remote roster was allowed. The isLoading flag makes this a no-op
	 * until the running task posts its result.
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster) {
		if(!isLoading) {
			isLoading = true;
			if (loadUserPhotoTask != null) {
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	
			if (onLayoutFinishListener != null) {
				onLayoutFinishListener.onLayoutFinish(canLoadRemoteUserRoster);
			}
		}
	}

	private MainActivity.OnLayoutFinishListener onLayoutFinishListener;

	public void setOnLayoutFinishListener(
			MainActivity.OnLayoutFinishListener onLayoutFinishListener) {
		this.onLayoutFinishListener = onLayoutFinishListener;
	}
	
	/**
	 * Adds a global layout listener that removes itself on its first call. So isLayoutFinished
	 * flips only once, and onViewShowListener gets the avatar view after it has been laid out.
	 */
	private void getHeadLocation() {
		// 获取头像位置
		ViewTreeObserver vto2 = iv_personal_avator.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				isLayoutFinished = true;
				iv_personal_avator.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				if (onViewShowListener != null) {
					onViewShowListener.onViewShow(iv_personal_avator);
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// If the view is created again, the old receiver is unregistered before it is replaced, so
		// it is not registered twice.
		if (refreshReceiver != null)
			context.unregisterReceiver(refreshReceiver);
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The three user-info actions reload the header, the red-dot action recounts
				// unread announcements, and the prompt action can only turn the dot on.
				if (action
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE") || action
						.equals("root_refresh_all_datas")) {
					{
						// Unlike loadUserInfo, this path does not check or set isLoading. If the
						// extra is missing, it defaults to allowing the remote roster fetch.
						boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
						// Cancels the previous task and runs on loadUserInfo's single-thread
						// executor, so two loads never run at once.
						if (loadUserPhotoTask != null) {
							loadUserPhotoTask.cancel(true);
						}
						loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
						loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
					}
					
				} else if (action.equals("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT")){
					// 通告未读消息数
					AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
					// The count is read from the local database on the main thread, inside
					// onReceive.
					int announcementUnReadMsg = announcementProvider
							.getUnReadAnnouncementCount();
					if (announcementUnReadMsg > 0) {
						if(noticenum_tv!=null)
						noticenum_tv.setVisibility(View.VISIBLE);
					} else {
						if(noticenum_tv!=null)
						noticenum_tv.setVisibility(View.GONE);
					}

				}else if (action.equals("com.mos.client.SHOW_NOTIFICATION_PROMPT")) {

					ArrayList<NotificationPromptInfoImpl> results =  (ArrayList<NotificationPromptInfoImpl>) intent
							.getSerializableExtra("NOTIFICATION_PROMPT_RESULT");

					// Any prompt with module id 8 shows the dot. This branch never hides it and
					// does not check results or noticenum_tv for null.
					for(NotificationPromptInfoImpl notific: results)
					{
						int moduleId = notific.getModuleId();
						if(moduleId == 8)
						{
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
		getActivity().registerReceiver(refreshReceiver, mFilter);

		checkCompanyExpire();
		
		// what code 100 matches the code removed in onDestroy, which stops polling after the
		// fragment is destroyed.
		loadUserInfoHandler.sendEmptyMessage(100);
	}
	
	/**
	 * Applies the edited signature from SignChangeActivity, showing "-" when it is empty, then
	 * unregisters itself. It relies on mUserInfoImpl, which the sign click checked was non-null
	 * before registering.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
			tv_personal_sign.setText(Util.isNullOrEmpty(mUserInfoImpl.getDescription()) ? "-" : mUserInfoImpl.getDescription());
			getActivity().unregisterReceiver(receiver);
		}
	};

	/**
	 * Shows the stored expiry text again. If the text contains a specific phrase, it shows a modal
	 * dialog that neither back nor an outside tap can dismiss. Its only button opens
	 * SeaMainActivity without finishing the host activity.
	 */
	private void checkCompanyExpire() {

		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);

		if (cinfo != null
				&& !Util.isNullOrEmpty(cinfo.getExpiredtext())) {
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());

			if (cinfo.getExpiredtext().indexOf("禁止使用") != -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle("提示信息");
				builder.setMessage(cinfo.getExpiredtext());

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								SeaDbManager.openSeaDb(getActivity());
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.setClass(getActivity(),
										SeaMainActivity.class);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right); // 页面切换动画
							}
						});
				builder.setCancelable(false); // 返回键是否有效

				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false); // 点击对话框外部不关闭
				dialog.show();

			}
		}
	}

	public interface OnViewShowListener {
		void onViewShow(View view);
	}

	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}

	/**
	 * Cancels both tasks and pending poll messages before unregistering, so a late result does not
	 * reach a destroyed fragment.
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
		if (loadUserInfoHandler != null) {
			loadUserInfoHandler.removeMessages(100);
		}
		// Unregistering a receiver that is not currently registered throws, for example the sign
		// receiver after it unregistered itself. The catch keeps onDestroy going so
		// super.onDestroy still runs.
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

	private   BroadcastReceiver expiredReceiver;
	private BroadcastReceiver refreshReceiver;

	/**
	 * Reads the user, their department and role sectors, and the unread count in doInBackground.
	 * onPostExecute then publishes the results to the fragment fields and views on the main
	 * thread.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {

		public List<CorporateDisplySpaceInfo> spaces = new ArrayList<CorporateDisplySpaceInfo>();
		private String sDepartName;
		private String sRoleName;
		private int announcementUnReadMsg;
		private boolean canLoadRemoteUserRoster;
		private UserInfoImpl userInfo;
		private List<DialogUtils.Menu> menus;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared first, so a later loadUserInfo call can start a new task even if the rest of
			// this method takes an early branch.
			isLoading = false;
			mUserInfoImpl = userInfo;
			userDepartRoleListMenu = menus;
			
			// 通告未读消息数
			if (announcementUnReadMsg > 0) {
				noticenum_tv.setVisibility(View.VISIBLE);
			} else {
				noticenum_tv.setVisibility(View.GONE);
			}
			// No user row in the database: falls back to the name, duty and position that an
			// earlier load of the user's own profile saved in preferences.
			if (mUserInfoImpl==null) {

				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
				personal_duty_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));
				String position = sharedPrefsUtils.getParam("position", "");
				if(position!=null&&position.length()>0)
				{
					position_tv.setText(position);
					position_tv.setVisibility(View.VISIBLE);
					}else {
						position_tv.setVisibility(View.GONE);
				}

				BaseApplication app = (BaseApplication) BaseApplication.getInstance();
				GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
				if(getCompanyInfo==null)
				{
					// When the application holds no company info, the copy serialized under
					// "company" is used.
					getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
				}
				if (getCompanyInfo != null) {
					// The short company name is preferred; the full name is shown only when the
					// short name is null or empty.
					boolean f = Util.isNullOrEmpty(getCompanyInfo.getSmallname());
					center_company_logo_iv.setText(f ? getCompanyInfo.getCompanyname() : getCompanyInfo.getSmallname());
				}

			} else {
				// getActivity() and getFragmentManager() need the fragment to be attached, so a
				// result that arrives after detach leaves the views unchanged.
				if(isAdded()) {
					tv_personal_sign.setText(mUserInfoImpl.getDescription() == null ? "-" : mUserInfoImpl.getDescription());
					UserIvSet userIvSet = new UserIvSet(getActivity());
					userIvSet.setUserSexIv(personal_username_tv, mUserInfoImpl.getSex(), mUserInfoImpl.getUserName());
					userIvSet.setUserAvatarIv(iv_personal_avator, mUserInfoImpl.getSex(), mUserInfoImpl.getAvatar());

					// Duty is the main department name, or "无" when there is no main department.
					// With no department, position_tv also keeps its current visibility.
					String duty = "无";

					if (!Util.isNullOrEmpty(sDepartName)) {
						duty = sDepartName;
						if (!Util.isNullOrEmpty(sRoleName)) {
							// Only the logged-in user's own role is saved, so the null-user
							// fallback above shows their own position.
							if (iSelfUserId == iUserId) {
								sharedPrefsUtils.saveParam("position", sRoleName);
							}

							// A role equal to the compared literal is hidden, just like an empty
							// role.
							if (!Util.isNullOrEmpty(sRoleName) && !sRoleName.equals("成员")) {
								position_tv.setText(sRoleName);
								position_tv.setVisibility(View.VISIBLE);
							} else {
								position_tv.setVisibility(View.GONE);
							}
						} else {
							position_tv.setVisibility(View.GONE);
						}
					}
					personal_duty_tv.setText(duty);
					if (iSelfUserId == iUserId) {
						sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName());
						sharedPrefsUtils.saveParam("USER_DUTY", duty);
					}
					CompanyInfo getCompanyInfo = sharedPrefsUtils.getCompanyInfo(context);
					if (getCompanyInfo != null) {
						PersonCenterView personCenterView = new PersonCenterView(context, mUserInfoImpl);
						personCenterView.setTitle(center_company_logo_iv, getCompanyInfo.getCompanyname(), top_header_rl);
						right_mos_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Uri uri = Uri
										.parse("http://www.company.example");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}
						});
					}

					// Index 0 is always the main-sector entry, so size greater than 1 means there
					// is at least one other sector worth listing.
					if (userDepartRoleListMenu != null && userDepartRoleListMenu.size() > 1) {
						personal_duty_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (userDepartRoleListMenu != null) {

									// The submit callback is empty, so the dialog only displays
									// the list and changes nothing.
									DialogSingleChoice dlg = DialogSingleChoice.getInstance("我的部门和职位", userDepartRoleListMenu, new DialogSingleChoice.OnSubmitClickListener() {
										@Override
										public void onSubmitClick(DialogUtils.Menu selected) {
										}
									}, false);
									dlg.show(getFragmentManager(), "DialogSingleChoice");

								}
							}
						});

					}
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			// The remote roster refresh needs a connected, authenticated session and permission
			// from the caller. It loads the connection's own user id, not iUserId.
			if (xmpp.isConnected()
					&& xmpp
					.isAuthenticated()
					&& canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(xmpp.getConnection().getUserId());
			}

			// 读取用户信息
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			userInfo = userProvider.getUserById(iUserId);
			
			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();

			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			// Collects distinct department and role ids, so each is queried once even when several
			// sectors share them.
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}

			// The providers take Integer arrays, so the de-duplicated lists are copied into arrays
			// of the same length.
			Integer[] _departIds = new Integer[departIds.size()];
			int i = 0;
			for (; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider
					.getDepartments(_departIds).getList();

			Integer[] _roleIds = new Integer[roleIds.size()];
			for (i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds)
					.getList();

			menus = new ArrayList<DialogUtils.Menu>();
			int departid = 0;
			int enterpriseids=0;
			// Example: main sector (dept 5 "Sales", role 2 "Lead") and other sector (dept 7 "Ops",
			// role 3 "Staff") give sDepartName "Sales", sRoleName "Lead" and menus
			// [(7,"Ops-Staff")]. The main entry (5,"Sales-Lead") is inserted in front afterwards.
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (it.isMain()) {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							// Only the first matching department is taken. If several sectors are
							// marked main, the last one processed wins.
							sDepartName = dt.getDepartName();
							departid = dt.getDepartId();
							enterpriseids = dt.enterpriseid;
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
					int sdepartid = 0;
					int enterpriseid=0;
					StringBuilder s = new StringBuilder();
					// No break here, so every matching department and role is appended to the
					// label. If the department is missing, the entry keeps id 0 and its label
					// starts with "-".
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							s.append(dt.getDepartName());
							sdepartid = dt.getDepartId();
							enterpriseid = dt.enterpriseid;
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							s.append("-" + rl.getRoleName());
						}
					}
					// The menu id is the department id, and otherid carries that department's
					// enterprise id.
					DialogUtils.Menu menu = new DialogUtils.Menu(sdepartid, s.toString());
					menu.otherid = enterpriseid;
					menus.add(menu);
				}
			}

			// The main sector always goes at index 0. If there is no main sector, both names are
			// still null here, and the entry is labelled "无", as on the duty line.
			DialogUtils.Menu menu = new DialogUtils.Menu(departid, (sDepartName == null && sRoleName == null) ? "无" : sDepartName + "-" + sRoleName);
			menu.otherid = enterpriseids;
			menus.add(0, menu);
			return null;
		}

	}

}
