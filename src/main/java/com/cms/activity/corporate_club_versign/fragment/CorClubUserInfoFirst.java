/*
 * Shows the header of a user profile: avatar, name with a sex icon, role, email, company name and
 * an expiry notice. In onViewCreated it registers refresh and notification receivers, checks the
 * stored company expiry, and starts LoadUserPhotoTask on a serial executor. That task's
 * doInBackground may first refresh the roster over XMPP, then reads the user, sectors, departments
 * and roles from the local database into fields. Its onPostExecute then fills the views from those
 * fields, so mUserInfoImpl and userDepartRoleListMenu are written off the UI thread and read on
 * it. Refresh broadcasts restart the load, and notification broadcasts start a task that
 * broadcasts the unread count; onDestroy unregisters the receivers.
 */
package com.cms.activity.corporate_club_versign.fragment;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.club_versign.ClubPersonalInfoViewActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.LogoutTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.provider.NotificationProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 用户信息
 *
 ***/
public class CorClubUserInfoFirst extends Fragment{

	/**
	 * Set in onAttach, which runs before onCreate; onCreate needs it for SharedPreferencesUtils,
	 * and the receivers are registered and unregistered through it.
	 */
	private Context context;

	private ImageView iv_personal_avator;// 用户头像
	private TextView tv_username;// 用户名
	private TextView iv_personal_type;// 用户类型
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_personal_sign;
	private TextView user_used_remaintime_tv;

	/**
	 * Built in doInBackground: index 0 holds the main department and role, and later entries hold
	 * the other sectors in order. onPostExecute only tests its size.
	 */
	private List<Menu> userDepartRoleListMenu;

	/**
	 * Set by newInstance and read back from the arguments in onCreate. Comparing it with
	 * iSelfUserId decides whether a header tap opens the own-profile screen and whether name and
	 * duty are saved to preferences.
	 */
	protected int iUserId;// 当前页面浏览个人（可能是自己）ID

	/**
	 * Read from XmppManager in onCreate, so it reflects the login at the time the fragment was
	 * created.
	 */
	private int iSelfUserId;// 当前登录用户ID

	private ImageView left_arraw;// 返回海岸
	private TextView tv_title;// 公司名称
	private TextView logoImage;
	private ImageView right_mos_iv;

	protected ImageLoader imageLoader;
	/**
	 * Written by LoadUserPhotoTask.doInBackground. It is null when the local database has no
	 * record for iUserId, and onPostExecute then falls back to the cached real name.
	 */
	private UserInfoImpl mUserInfoImpl;

	private boolean isPersonalVersion;

	/**
	 * Action that loginReceiver is registered for in onCreate; onDestroy unregisters it.
	 */
	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

	private SharedPreferencesUtils sharedPrefsUtils;

	/**
	 * The user id is kept in a field and in the arguments Bundle, so a fragment the framework
	 * rebuilds through the no-argument constructor reads it back in onCreate.
	 */
	public static CorClubUserInfoFirst newInstance(int userId) {// 直接传参数也可以
		final CorClubUserInfoFirst f = new CorClubUserInfoFirst();
		f.iUserId = userId;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		this.iSelfUserId = XmppManager.getInstance().getUserId();
		if (getArguments() != null) {
			// If the key is missing, the value already set in the field is kept as the default.
			iUserId = getArguments().getInt("userId", iUserId);
		}
		// Registered through getActivity() but unregistered through context in onDestroy; both are
		// the activity passed to onAttach.
		getActivity().registerReceiver(loginReceiver, new IntentFilter(BROADCAST_LOGIN_SUCCESS));
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.head_corclubmain, container, false);
		this.logoImage = (TextView) view.findViewById(R.id.left_mos_tv);
		this.left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		this.iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
		this.tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
		if (XmppManager.getInstance().hasArticlePower()) {

		}
		this.tv_username = (TextView) view.findViewById(R.id.personal_username_tv);
		this.iv_personal_type = (TextView) view.findViewById(R.id.personal_type_iv);
		this.tv_phone = (TextView) view.findViewById(R.id.personal_phone_tv);
		this.tv_address = (TextView) view.findViewById(R.id.personal_address_tv);

		this.tv_title = (TextView) view.findViewById(R.id.center_company_logo_iv);
		this.user_used_remaintime_tv = (TextView) view.findViewById(R.id.user_used_remaintime_tv);
		// Hidden by default and shown only when the stored CompanyInfo has non-empty expiry text;
		// checkCompanyExpire repeats this check later and may also block the screen.
		this.user_used_remaintime_tv.setVisibility(View.GONE);
		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null) {
			if (!Util.isNullOrEmpty(cinfo.getExpiredtext())) {
				user_used_remaintime_tv.setVisibility(View.VISIBLE);
				user_used_remaintime_tv.setText(cinfo.getExpiredtext());
			}
		}
		this.right_mos_iv = (ImageView) view.findViewById(R.id.right_mos_iv);
		// A tap on the header opens the personal info screen only when the viewed user is the
		// logged-in user; for anyone else it does nothing.
		view.findViewById(R.id.toplll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iSelfUserId == iUserId) {// 查看本人
					Intent intent = new Intent();
					intent.setClass(getActivity(), ClubPersonalInfoViewActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
		// The logo and the back arrow behave the same: open the sea database, then start
		// SeaMainActivity with the task cleared, passing isFromInnerCynelin.
		logoImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				// The two flags are separate bits, so adding them gives the same value as OR-ing
				// them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		left_arraw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		// Called before the view is attached, so the layout listener fires on the first layout
		// pass after it is added to the hierarchy.
		getHeadLocation();
		return view;
	}

	private OnViewShowListener onViewShowListener;

	public interface OnViewShowListener {
		public void onViewShow(View v);
	}

	/**
	 * Adds a one-shot global layout listener: it removes itself on the first pass, so onViewShow
	 * gets the laid-out avatar once per created view. A listener set after that pass is never
	 * called for this view.
	 */
	private void getHeadLocation() {
		final ViewTreeObserver vto2 = iv_personal_avator.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				iv_personal_avator.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				if (onViewShowListener != null) {
					onViewShowListener.onViewShow(iv_personal_avator);
				}
			}
		});

	}

	/**
	 * 加载用户资料及部门角色，并显示头像
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Taken from the sector marked main. Both stay null when no sector is main or no matching
		 * department or role is found.
		 */
		private String sRoleName;
		private String sDepartName;
		private boolean canLoadRemoteUserRoster;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no local record, only the name and the company title are filled from
			// preferences; the other views keep what they showed before.
			if (mUserInfoImpl == null) {
				tv_username
						.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
				CompanyInfo getCompanyInfo = sharedPrefsUtils
						.getCompanyInfo(context);
				if (getCompanyInfo != null) {
					boolean f = Util.isNullOrEmpty(getCompanyInfo
							.getSmallname());
					tv_title.setText(f ? getCompanyInfo.getCompanyname()
							: getCompanyInfo.getSmallname());
				}
			} else {
				// getResources needs the fragment to be attached, so a result that arrives after
				// detaching is dropped.
				if (!isAdded()) {
					return;
				}
				Drawable defaultAvatar;
				Drawable defaultSex;
				final int headResid;
				// Sex code 2 picks the female images, 1 the male ones, and any other value the
				// neutral avatar with the male sex icon. headResid becomes the loader's
				// placeholder for an empty URI and for a failed load.
				if (mUserInfoImpl.getSex() == 2) { // 女人
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_woman_default);
					defaultSex = getResources().getDrawable(
							R.drawable.community_sex_woman);
					headResid = R.drawable.sex_woman_default;
				} else if (mUserInfoImpl.getSex() == 1) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_man_default);
					defaultSex = getResources().getDrawable(
							R.drawable.community_sex_man);
					headResid = R.drawable.sex_man_default;

				} else {
					headResid = R.drawable.sex_null;
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_null);
					defaultSex = getResources().getDrawable(
							R.drawable.community_sex_man);
				}

				tv_username.setText(mUserInfoImpl.getUserName()); // username
				// setCompoundDrawables draws with the bounds the drawable already has, so they are
				// set to its minimum size first.
				defaultSex.setBounds(0, 0, defaultSex.getMinimumWidth(),
						defaultSex.getMinimumHeight());
				tv_username.setCompoundDrawables(null, null, defaultSex, null);

				tv_phone.setText("示例商会");
				iv_personal_type.setText(this.sRoleName);// 用户类型

				tv_address.setText("个人邮箱："
						+ (mUserInfoImpl.getEmail() == null ? "" : mUserInfoImpl
						.getEmail()));
				// Example: department "Sales" and role "Lead" give "Sales-Lead"; department alone
				// gives "Sales"; an empty department gives the default even if a role exists.
				String duty = "无";
				if (!Util.isNullOrEmpty(sDepartName)) {
					duty = sDepartName;
					if (!Util.isNullOrEmpty(sRoleName)) {
						duty = duty + "-" + sRoleName;
					}
				}
				// These keys are written only when the loaded record is the logged-in user's.
				if (iUserId == iSelfUserId) {
					sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName());//当前登录人姓名
					sharedPrefsUtils.saveParam("USER_DUTY", duty);//当前登录人职位
				}

				// An empty avatar path, or one of these three server paths, shows the local
				// default drawable with no network request.
				String defaultRemoteAvatar = "/images/avatar/0.png";
				String defaultRemoteAvatar1 = "/images/avatar/1.png";
				String defaultRemoteAvatar2 = "/images/avatar/2.png";
				if (Util.isNullOrEmpty(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar())) {
					iv_personal_avator.setImageDrawable(defaultAvatar);
				} else {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(headResid).showImageOnFail(headResid)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true)
							.build();
					// The query value is the current time in millis, so each load asks for a new
					// URL; avatar "/a/7" with millis 12345 becomes HTTP_BASE +
					// "/a/7.130.png?temp=12345".
					Calendar cal = Calendar.getInstance();
					String temp = cal.getTimeInMillis() + "";
					imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar() + ".130.png?temp=" + temp, iv_personal_avator, options);
				}

				// The title prefers the short name, but companyname prefers the full name and uses
				// the short name only when the full name is empty.
				String companyname = null;
				//获取当前登录公司信息
				final CompanyInfo getCompanyInfo = sharedPrefsUtils.getCompanyInfo(context);
				if (getCompanyInfo != null) {
					boolean f = Util.isNullOrEmpty(getCompanyInfo.getSmallname());
					tv_title.setText(f ? getCompanyInfo.getCompanyname() : getCompanyInfo.getSmallname());
					// If the full company name contains a fixed substring, a tap opens a fixed
					// address; otherwise it opens the company website when one is set, and does
					// nothing when none is set.
					tv_title.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String cn = getCompanyInfo.getCompanyname();
							if (cn != null && cn.indexOf("微令信息") != -1) {
								Uri uri = Uri.parse("http://www.company.example");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							} else {
								if (!Util.isNullOrEmpty(getCompanyInfo.website)) {
									Uri uri = Uri.parse(getCompanyInfo.website);
									Intent i = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(i);
								}
							}
						}
					});
					// Opens a fixed address no matter which company is stored; this listener is
					// only set when CompanyInfo exists.
					right_mos_iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("http://www.vendor.example");
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					});
					if (!Util.isNullOrEmpty(getCompanyInfo.getCompanyname())) {
						companyname = getCompanyInfo.getCompanyname();
					} else
						companyname = getCompanyInfo.getSmallname();
				}
				//所属多个部门
				if (userDepartRoleListMenu != null && userDepartRoleListMenu.size() > 1) {
					Drawable drawable = getResources().getDrawable(R.drawable.abc_list_item_arrow_down_light);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				}
                // When no CompanyInfo is stored, companyname stays null and an empty name is
                // shown.
                tv_personal_sign.setText("所在企业：" + (companyname == null ? "" : companyname));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// xmppPreExecute runs first; the remote roster load runs only when the connection is
			// both connected and authenticated and the caller allowed it.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());

			if (xm.isConnected() && xm.isAuthenticated()) {
				if (canLoadRemoteUserRoster) {
					LoadRosterUtil.loadUserInfo(xm.getConnection().getUserId());
				}
			}
			/**
			 * 从本地数据库获取用户信息
			 */
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);

			// The local reads come after the optional remote load, all on this background thread.
			mUserInfoImpl = userProvider.getUserById(iUserId);
			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();
			// Removes duplicate ids in order of first appearance: sectors (d1,r1) and (d1,r2) give
			// departIds [d1] and roleIds [r1,r2].
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}
			// 部门
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider
					.getDepartments(_departIds).getList();
			// 角色
			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds)
					.getList();
			// Main sectors set the names and are skipped. Each other sector is appended with id
			// size+1, then the main entry goes to index 0 with id 0. Example: main (Sales,Lead)
			// and other (HR,Clerk) give [(0,"Sales-Lead"),(1,"HR-Clerk")]. When several sectors
			// are main, the last match overwrites the names.
			userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (it.isMain()) {// 主部门
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							this.sDepartName = dt.getDepartName();
							break;
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							this.sRoleName = rl.getRoleName();
							break;
						}
					}
					continue;
				}
				// A missing department leaves only "-Role", and a missing role leaves only the
				// department name.
				StringBuilder s = new StringBuilder();
				for (DepartmentInfoImpl dt : mDepartInfoList) {
					if (dt.getDepartId() == it.getDepartId()) {
						s.append(dt.getDepartName());
					}
				}
				for (RoleInfoImpl rl : mRoleInfoList) {
					if (rl.getRoleId() == it.getRoleId()) {
						s.append("-").append(rl.getRoleName());
					}
				}
				userDepartRoleListMenu.add(new Menu(userDepartRoleListMenu
						.size() + 1, s.toString()));
			}
			userDepartRoleListMenu.add(0, new Menu(0, sDepartName + "-"
					+ sRoleName));

			return null;
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Receivers left from an earlier view of this fragment are unregistered first, so
		// recreating the view does not register them twice.
		super.onViewCreated(view, savedInstanceState);

		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if (mNoticeRefreshReceiver != null) {
			context.unregisterReceiver(mNoticeRefreshReceiver);
			mNoticeRefreshReceiver = null;
		}

		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
						|| action.equals("root_refresh_all_datas")) {
					// Defaults to true when the broadcast carries no such extra.
					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
					// Each matching broadcast cancels the running task and queues a new one after it.
					if (loadUserPhotoTask != null)
						loadUserPhotoTask.cancel(true);
					loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
					loadUserPhotoTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");
		getActivity().registerReceiver(refreshReceiver, mFilter);
		registRefreshNotificationPromptBroadCastReceiver();
		// Runs before the first load, so the blocking dialog can appear at once when the company
		// is marked as disabled.
		checkCompanyExpire();

		if (loadUserPhotoTask != null)
			loadUserPhotoTask.cancel(true);
		// The first load always allows the remote roster refresh.
		loadUserPhotoTask = new LoadUserPhotoTask(true);

		loadUserPhotoTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * Shows the expiry text. If it contains a fixed phrase, it also shows a modal dialog whose
	 * only button returns to SeaMainActivity with the task cleared.
	 */
	private void checkCompanyExpire() {
		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null) {
			if (!Util.isNullOrEmpty(cinfo.getExpiredtext())) {
				user_used_remaintime_tv.setVisibility(View.VISIBLE);
				user_used_remaintime_tv.setText(cinfo.getExpiredtext());
				if (cinfo.getExpiredtext().indexOf("禁止使用") != -1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("提示信息");
					builder.setMessage(cinfo.getExpiredtext());
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									SeaDbManager.openSeaDb(getActivity());
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setClass(getActivity(), SeaMainActivity.class);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

								}
							});
					// Back and outside taps cannot dismiss it, so the button is the only way out.
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		}
	}

	private class LoadLocalNoticeCountTask extends
			AsyncTask<Void, Void, Integer> {
		private int unReadMsg;

		/**
		 * Counts the system messages returned by the provider, or 0 when the list is null. The
		 * cast assumes DBHelper returns NotificationProviderImpl; any other implementation throws
		 * ClassCastException.
		 */
		protected Integer doInBackground(Void... params) {
			INotificationProvider getProvider = DBHelper.getInstance()
					.getProvider(INotificationProvider.class);
			List<NotificationInfoImpl> infos = ((NotificationProviderImpl) getProvider)
					.getSysMessage(0, 0, null, 0);
			if (infos != null) {
				unReadMsg = infos.size();
			}
			return unReadMsg;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 更新通知数量
			if (result > 0) {
				String mNotifyCount = "" + result;
				if (result > 999) {
				}
			}
			if (unReadMsg > 0) {
				String mNotifyCount2 = "" + unReadMsg;
				if (unReadMsg > 999) {
				}
				// Sent only when the count is above zero, with fixed module id 106 and type 3, so
				// a count that falls to zero sends no broadcast.
				Intent i = new Intent("com.mos.action.NOTICE.NUM");
				i.putExtra("num_num", unReadMsg);
				i.putExtra("num_show", 1);
				i.putExtra("num_moduleId", 106);
				i.putExtra("num_type", 3);
				BaseApplication.getContext().sendBroadcast(i);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 消息数角标
	 */
	private boolean isLoading = false;

	/**
	 * 注册接收新通知
	 */
	public void registRefreshNotificationPromptBroadCastReceiver() {
		// Each matching broadcast starts a new count task on the serial executor, so counts run
		// one after another.
		mNoticeRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
						|| "ACTION_REFRESH_NOTIFICATION".equals(action)) {
					if (!isLoading) {
						loadLocalNoticeCountTask = new LoadLocalNoticeCountTask();
						loadLocalNoticeCountTask
								.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		// Unregistered in onDestroy, or at the start of the next onViewCreated.
		context.registerReceiver(mNoticeRefreshReceiver, mFilter);
	}

	private BroadcastReceiver mNoticeRefreshReceiver;

	private BroadcastReceiver refreshReceiver;

	@Override
	public void onDestroy() {
		// Cancelling stops a pending load from calling onPostExecute after the fragment is gone.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (logoutTask != null) {
			logoutTask.cancel(true);
		}
		// 注销本页面注册的广播接收器
		if (context != null) {
			// Paired with the registration in onCreate; it is unregistered with no null check
			// because it is built when the fragment is constructed.
			context.unregisterReceiver(loginReceiver);
			if (refreshReceiver != null) {
				context.unregisterReceiver(refreshReceiver);
				refreshReceiver = null;
			}
			if (mNoticeRefreshReceiver != null) {
				context.unregisterReceiver(mNoticeRefreshReceiver);
				mNoticeRefreshReceiver = null;
			}
		}
		super.onDestroy();
	}

	private LoadUserPhotoTask loadUserPhotoTask;
	private LoadLocalNoticeCountTask loadLocalNoticeCountTask;

	private LogoutTask logoutTask;

	private BroadcastReceiver expiredReceiver;


	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Must be set before the avatar's first layout pass, because the layout listener removes
	 * itself after firing once.
	 */
	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}

	/**
	 * Returns the company title view, which is null until onCreateView has run.
	 */
	public View getComanyName() {
		return this.tv_title;
	}
}
