/*
 * Shows a user's profile header with name, duty, signature, avatar, company name, expiry text and
 * a red packet icon, and turns its views into entry points to other screens. onCreateView inflates
 * the layout and wires the click targets. onViewCreated registers a refresh receiver, runs the
 * company expiry check and the trial tip dialog, then starts a handler poll that waits for login
 * and first layout before loading. LoadUserPhotoTask reads the user, sectors, departments and
 * roles from the local database off the main thread and fills the views in onPostExecute.
 * mUserInfoImpl, userDepartRoleListMenu, isLoading and isLayoutFinished are shared between the
 * task, the handler and the click listeners, and onDestroy cancels the task, drops pending
 * messages and unregisters the receivers.
 */
package com.cms.activity.fragment;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.NotificationActivity;
import com.cms.activity.PersonalInfoViewActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity;
import com.cms.activity.SignChangeActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.LogoutTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.UserIvSet;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.base.widget.DefaultCircleCornerDialog;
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
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */
@Deprecated
public class PersonalFragmentFirst extends Fragment {
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
	 * use it for the preferences lookup.
	 */
	private Context context;
	public final static String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

	private TextView logoImage;
	private SharedPreferencesUtils sharedPrefsUtils;
	private TextView personal_username_tv, personal_duty_tv;
	private TextView tv_personal_sign;
	private ImageView iv_personal_avator, edit_person_info_iv, left_arraw,
			notice_iv;

	private TextView user_used_remaintime_tv;
	private ImageView right_mos_iv;

	private TextView center_company_logo_iv;
	private List<DialogUtils.Menu> userDepartRoleListMenu;
	/**
	 * Id of the profile being shown, set only through newInstance. It is compared with iSelfUserId
	 * so the header opens the profile viewer only for the logged-in user's own page.
	 */
	private int iUserId;

	private int iSelfUserId;

	/**
	 * 我是否是个人版用户
	 */
	private boolean isPersonalVersion;

	/**
	 * ImageLoader
	 */
	protected ImageLoader imageLoader;

	/**
	 * Written by LoadUserPhotoTask on a background thread and read by click handlers and the
	 * signature receiver. It stays null until a load finishes, and also when the database has no
	 * row for iUserId.
	 */
	private UserInfoImpl mUserInfoImpl;

	/**
	 * 是否正在加载
	 */
	private boolean isLoading = false;
	/**
	 * 注销
	 */
	private LogoutTask logoutTask;
	/**
	 * 异步加载头像Task
	 */
	private LoadUserPhotoTask loadUserPhotoTask;

	/**
	 * Kept in a field so onViewCreated can unregister an earlier instance when the view is rebuilt
	 * and onDestroy can remove it.
	 */
	private BroadcastReceiver refreshReceiver;

	/**
	 * 用于定位头像居中位置
	 */
	private OnViewShowListener onViewShowListener;

	/**
	 * 获取实例
	 * 
	 * @param iUserId
	 * @return
	 */
	public static PersonalFragmentFirst newInstance(int iUserId) {
		// The id is stored straight on the instance rather than in an arguments bundle.
		PersonalFragmentFirst fragment = new PersonalFragmentFirst();
		fragment.iUserId = iUserId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// Uses context from onAttach, which has already run by this point.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * Becomes true once, on the avatar's first global layout pass. loadUserInfoHandler waits for
	 * it before loading with a remote roster refresh.
	 */
	private boolean isLayoutFinished;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_personal_item_first, container, false);
		logoImage = (TextView) view.findViewById(R.id.left_mos_tv);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		
		iv_personal_avator = (ImageView) view
				.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
		edit_person_info_iv = (ImageView) view
				.findViewById(R.id.edit_person_info_iv);
		
		notice_iv = (ImageView) view.findViewById(R.id.notice_iv);
		personal_username_tv = (TextView) view
				.findViewById(R.id.personal_username_tv);
		personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);
		center_company_logo_iv = (TextView) view
				.findViewById(R.id.center_company_logo_iv);

		user_used_remaintime_tv = (TextView) view
				.findViewById(R.id.user_used_remaintime_tv);
		// The expiry label is hidden unless stored company info has non-empty expired text.
		// checkCompanyExpire shows the same text again and may also block the screen.
		user_used_remaintime_tv.setVisibility(View.GONE);
		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null
				&& !Util.isNullOrEmpty(cinfo.getExpiredtext())) {
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());
		}
		
		right_mos_iv = (ImageView) view.findViewById(R.id.right_mos_iv);
		// Declared near the end of the class. It becomes visible only when the red packet info
		// lists at least one sender.
		hongbao_iv = (ImageView) view.findViewById(R.id.hongbao_iv);
		//显示微领红包
		hongbao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click only sends this broadcast and shows nothing by itself.
				Intent i = new Intent("mos.action.reloadweiinghongbaodialog");
				context.sendBroadcast(i);
			}
		});
		ImageView shejiao_iv=(ImageView) view.findViewById(R.id.shejiao_iv);
		shejiao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the sea database before the launch, clears the application's cached
				// GetCompanyInfo, opens tab 0 and finishes the hosting activity.
				SeaDbManager.openSeaDb(getActivity());
				BaseApplication.getInstance().setGetCompanyInfo(null);
				Intent intent=new Intent();
				//一定需要先设置Flag，再跳转到sea界面
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(getActivity(),
						SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});
		// 设置右上角功能入口
		boolean isFamilyAccount = sharedPrefsUtils.getParam(
				"USER_NORMAL_" + iUserId, false);
		// Right-hand button priority: a family account (per-user flag keyed by "USER_NORMAL_" plus
		// the id) opens settings, otherwise the personal version opens the user's space, otherwise
		// the button opens the QR scanner.
		if (isFamilyAccount) {
			edit_person_info_iv
					.setImageResource(R.drawable.selector_main_family_center_setting);
			edit_person_info_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SettingActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});
		} else if (isPersonalVersion) {
			// 个人版用户，右上角进入我的空间
			logoImage.setVisibility(View.GONE);
			// Passes iUserId so the space screen opens for the profile being shown.
			edit_person_info_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							MySpaceActivity.class);
					intent.putExtra("userid", iUserId);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});

		} else {
			// The scanner icon replaces the layout's default image only in this branch.
			edit_person_info_iv.setImageResource(R.drawable.scan_qr_code);
			// 扫一扫QRCode
			edit_person_info_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CaptureActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});
		}

		// 跳转查看个人资料
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header of another user's profile does nothing.
				if (iSelfUserId == iUserId) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							PersonalInfoViewActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});

		// 右上角跳转我的消息中心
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

		// 跳转到签名
		tv_personal_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The receiver is registered on each tap once the user is loaded and unregisters
				// itself after receiving one new signature.
				if (mUserInfoImpl == null) {
					return;
				}
				// Listens for the new signature on the receiver field declared at the end of the
				// class.
				IntentFilter arg1 = new IntentFilter("broadcast_change_sign");
				getActivity().registerReceiver(receiver, arg1);
				Intent intent1 = new Intent(getActivity(), SignChangeActivity.class);
				// Hands over the current signature so the edit screen starts from it.
				intent1.putExtra("sign", mUserInfoImpl.getDescription());
				startActivity(intent1);
			}
		});

		// 跳转到sea界面
		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same jump as the left arrow, to tab 3, except that the cached company info in
				// BaseApplication is not cleared here.
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				//一定需要先设置Flag，再跳转到sea界面
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(getActivity(),
						SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});
		left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the cached company info, opens tab 3 and finishes the host activity.
				SeaDbManager.openSeaDb(getActivity());
				BaseApplication.getInstance().setGetCompanyInfo(null);
				Intent intent=new Intent();
				//一定需要先设置Flag，再跳转到sea界面
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(getActivity(),
						SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});
		
		// Must run after the avatar view is found, since the layout listener is attached to it.
		getHeadLocation();
		return view;
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster) {
		// Calls made while a load is in flight are dropped. onPostExecute clears the flag.
		if (!isLoading) {
			isLoading = true;
			if (loadUserPhotoTask != null) {
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			// Runs on ThreadUtils.DUAL_MAIN_EXECUTOR rather than the default AsyncTask executor.
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
		}
	}

	/**
	 * 异步加载微领用户红包信息
	 */
	WeilingRedPacketInfoTask weilingRedPacketInfoTask;
	/**
	 * 异步加载Task
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * When true, the remote roster is refreshed before the local database is read.
		 */
		private boolean canLoadRemoteUserRoster;
		private String sDepartName;
		private String sRoleName;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// The remote refresh happens only when the connection is up, authenticated and
			// allowed. It targets the connection's own user id, not iUserId, and it finishes
			// before the database reads below, so they see refreshed data.
			if (xm.isConnected() && xm.isAuthenticated()) {
				// 当前登录用户,完善个人信息
				if (canLoadRemoteUserRoster) {
					LoadRosterUtil.loadUserInfo(xm.getConnection().getUserId());
				}

			}

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			// Null when the user is not in the local database. onPostExecute then falls back to
			// cached preferences.
			mUserInfoImpl = userProvider.getUserById(iUserId);

			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();
			// Collects distinct ids. Example: sectors (dept 1, role 5, main), (1, 7) and (2, 5)
			// give departIds [1, 2] and roleIds [5, 7].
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
			// The providers take Integer arrays, so the lists are copied element by element.
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}

			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider
					.getDepartments(_departIds).getList();

			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}

			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider
					.getRoles(_roleIds).getList();

			// The main sector fills sDepartName and sRoleName, taking the first name match in each
			// list. Each other sector becomes "department-role" with an id equal to the list size
			// plus one at the time it is added. With the sectors above this gives ids 1 "D1-R7"
			// and 2 "D2-R5".
			userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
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
					// A missing department yields "-Role", and a missing role yields just the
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

					userDepartRoleListMenu.add(new DialogUtils.Menu(
							userDepartRoleListMenu.size() + 1, s.toString()));
				}
			}

			// The main entry is inserted at index 0 with id 0. Without a main sector its text is
			// just "-", so the list always has at least one entry.
			userDepartRoleListMenu.add(
					0,
					new DialogUtils.Menu(0, (sDepartName == null ? "" : sDepartName) + "-" + (sRoleName == null ? "" : sRoleName)));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoading = false;
			// No database row: the name and duty cached by the last successful load are shown,
			// along with the preference-stored company short name or, if that is empty, the full
			// name.
			if (mUserInfoImpl == null) {
				personal_username_tv.setText(sharedPrefsUtils.getParam(
						"USER_REALNAME", ""));
				personal_duty_tv.setText(sharedPrefsUtils.getParam(
						"USER_DUTY", ""));

				CompanyInfo getCompanyInfo = sharedPrefsUtils
						.getCompanyInfo(context);
				if (getCompanyInfo != null) {
					boolean f = Util.isNullOrEmpty(getCompanyInfo
							.getSmallname());
					center_company_logo_iv
							.setText(f ? getCompanyInfo.getCompanyname()
									: getCompanyInfo.getSmallname());
				}

			} else {
				// The task can finish after the fragment is detached. getActivity and getResources
				// below need it attached.
				if (PersonalFragmentFirst.this.isAdded()) {
					tv_personal_sign.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl
							.getDescription() : "-");
					personal_username_tv.setText(mUserInfoImpl.getUserName());

					// "无" is shown when there is no department, and the role is appended only when
					// a department exists. Example: department "Sales" with an empty role gives
					// "Sales", and with role "Lead" gives "Sales-Lead".
					String duty = "无";
					if (!Util.isNullOrEmpty(sDepartName)) {
						duty = sDepartName;
						if (!Util.isNullOrEmpty(sRoleName)) {
							duty += "-" + sRoleName;
						}
					}

					personal_duty_tv.setText(duty);

					// Cached so the null-user branch can show these values on a later load.
					sharedPrefsUtils.saveParam("USER_REALNAME",
							mUserInfoImpl.getUserName());
					sharedPrefsUtils.saveParam("USER_DUTY", duty);

					//头像的设置
					UserIvSet userIvSet = new UserIvSet(getActivity());
					userIvSet.setUserAvatarIv(iv_personal_avator,
							mUserInfoImpl.getSex(), mUserInfoImpl.getAvatar());


					BaseApplication app = BaseApplication.getInstance();
					// The in-memory copy in BaseApplication is preferred, and the serialized
					// "company" object is read only when that copy is null.
					GetCompanyInfo cnfo = app.getGetCompanyInfo();
					if(cnfo ==null){
						cnfo = (GetCompanyInfo) SerializableUtils.load("company");
					}
					// cnfo is assigned twice, so this single-assignment copy is what the anonymous
					// listeners below capture.
					GetCompanyInfo getCompanyInfo = cnfo;

					if (getCompanyInfo != null) {
						boolean f = Util.isNullOrEmpty(getCompanyInfo
								.getSmallname());
						center_company_logo_iv
								.setText(f ? getCompanyInfo.getCompanyname()
										: getCompanyInfo.getSmallname());
						center_company_logo_iv
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A company name containing the fixed marker text opens a
										// fixed page. Otherwise the company website opens only
										// when it is non-empty.
										String cn = getCompanyInfo.getCompanyname();
										if (cn != null
												&& cn.indexOf("示例科技") != -1) {
											Uri uri = Uri
													.parse("http://m.company.example");
											Intent i = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(i);

										} else {
											if (!Util.isNullOrEmpty(getCompanyInfo.website)) {
												Uri uri = Uri.parse(getCompanyInfo.website);
												Intent i = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(i);
											}
										}
									}
								});

						// This icon is wired only when company info was found. Otherwise it has no
						// click action.
						right_mos_iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse("http://www.company.example");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}
						});
					}

					// The arrow and the picker appear only when there are entries beyond the main
					// one at index 0.
					if (userDepartRoleListMenu != null
							&& userDepartRoleListMenu.size() > 1) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.abc_list_item_arrow_down_light);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						personal_duty_tv.setCompoundDrawables(null, null,
								drawable, null);
						personal_duty_tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (userDepartRoleListMenu != null) {
											DialogSingleChoice
													.getInstance(
															"我的部门和职位",
															userDepartRoleListMenu,
															new DialogSingleChoice.OnSubmitClickListener() {
																// The submit callback is empty, so the dialog only
																// displays the department and role list.
																@Override
																public void onSubmitClick(
																		DialogUtils.Menu obj) {

																}
															}, false)
													.show(getFragmentManager(),
															"DialogSingleChoice");
										}
									}
								});
					}
				}
			}
		}
	}

	/**
	 * 设置头像位置
	 */
	private void getHeadLocation() {
		// On the first layout pass it marks the layout finished and removes itself, so the
		// callback runs once. It then passes the avatar view to onViewShowListener for
		// positioning.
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
		// Unregisters the receiver from an earlier view of this fragment so the same actions are
		// not handled twice.
		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
		}
		// Any of the three actions restarts the load. Unlike loadUserInfo, this path does not
		// check isLoading.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") ||
				// 刷新用户信息
						action
								.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
						|| action.equals("root_refresh_all_datas")) {

					boolean canLoadRemoteUserRoster = intent.getBooleanExtra(
							"canLoadRemoteUserRoster", true);
					// This path ignores isLoading. It cancels the earlier task and runs on the
					// single-thread DUAL_MAIN_EXECUTOR like loadUserInfo, so two loads never run
					// at once. A missing extra counts as permission to refresh the remote roster.
					if (loadUserPhotoTask != null) {
						loadUserPhotoTask.cancel(true);
					}
					loadUserPhotoTask = new LoadUserPhotoTask(
							canLoadRemoteUserRoster);
					loadUserPhotoTask
							.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");
		// Registered on the activity. onDestroy removes it through context, which is the same
		// activity.
		getActivity().registerReceiver(refreshReceiver, mFilter);

		// The expiry check and the trial tip run before the load poll starts, so a blocking expiry
		// dialog appears right away.
		checkCompanyExpire();
		showTryVersionTipDialog();

		// Starts the poll in loadUserInfoHandler. The message number is only removed again in
		// onDestroy.
		loadUserInfoHandler.sendEmptyMessage(100);
	}

	/**
	 * The label is always refreshed from stored company info. Only expired text containing the
	 * blocking phrase opens the dialog.
	 */
	private void checkCompanyExpire() {

		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null
				&& !Util.isNullOrEmpty(cinfo.getExpiredtext())) {
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());

			if (cinfo.getExpiredtext().indexOf("禁止使用") != -1) {
				// The dialog cannot be cancelled by back or an outside touch. OK opens the sea
				// screen without finishing the host activity, unlike the other sea jumps.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示信息");
				builder.setMessage(cinfo.getExpiredtext());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SeaDbManager.openSeaDb(getActivity());
						Intent intent = new Intent();
						//一定需要先设置Flag，再跳转到sea界面
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(getActivity(),
								SeaMainActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.in_from_left_half, R.anim.out_of_right);
					}
				});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}

	DefaultCircleCornerDialog trydialog;

	private void showTryVersionTipDialog() {

		// The tip is shown only for one specific stored rootid. The default of -1 never matches.
		int rootid = sharedPrefsUtils.getParam("rootid", -1);
		if (rootid == 3028) {
			View view = View.inflate(getActivity(), R.layout.activity_try_text,
					null);
			Button dbtn = (Button) view.findViewById(R.id.ok_btn);
			// A new dialog is created only when none is showing, so repeated view creation does
			// not stack tips.
			if (trydialog == null || !trydialog.isShowing()) {
				trydialog = new DefaultCircleCornerDialog(
						context, R.style.defaultPageDialog, view);
				trydialog.show();
				dbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trydialog.dismiss();
					}
				});
			}
		}

	}

	/**
	 * Polls every 200 ms for up to 100 retries, about 20 seconds. Example: once login and layout
	 * are both done it loads with a roster refresh. If count reaches 0 first, the next message
	 * loads local data only. count is never reset, and dispatchMessage is overridden, so every
	 * message is handled this way.
	 */
	private Handler loadUserInfoHandler = new Handler() {
		private int count = 100;

		@Override
		public void dispatchMessage(Message msg) {
			BaseApplication app = BaseApplication.getInstance();
			if (app.isLoginFinished() && isLayoutFinished) {
				loadUserInfo(true);
				loadWeilingRedpacketInfos();
			} else if (count <= 0) {
				loadUserInfo(false);
				loadWeilingRedpacketInfos();
			} else {
				loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
				count--;
			}
		}
	};

	/**
	 * 加载用户红包信息
	 */
	private void loadWeilingRedpacketInfos() {
		// The listener runs when the red packet info has loaded. A non-empty sender list makes the
		// icon visible. The image follows isGrabRedPacket even when the icon stays hidden.
		weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(context,
				new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
					@Override
					public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
						if (redPacketInfoBean != null) {
							if (redPacketInfoBean.getSendRedPacketUser() != null && redPacketInfoBean.getSendRedPacketUser().size() > 0) {
								if (hongbao_iv != null) {
									hongbao_iv.setVisibility(View.VISIBLE);
								}
							}
							if (hongbao_iv != null) {
								if (redPacketInfoBean.isGrabRedPacket()) {
									hongbao_iv.setImageResource(R.drawable.weiling_xiaowawa_huang);
								}else{
									hongbao_iv.setImageResource(R.drawable.weiling_xiaowawa_hong);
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is dismissed both here and in onDetach so it does not outlive the view or its
		// attachment.
		if (trydialog != null) {
			trydialog.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (trydialog != null) {
			trydialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {

		// Cancelling the task keeps onPostExecute from touching views after destroy, because
		// AsyncTask skips onPostExecute once a task is cancelled.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}

		if (logoutTask != null) {
			logoutTask.cancel(true);
		}

		if (loadUserInfoHandler != null) {
			// Drops a pending poll so loadUserInfo is not called after destroy.
			loadUserInfoHandler.removeMessages(100);
		}

		// unregisterReceiver throws when a receiver is not registered. The signature receiver is
		// registered only after a tap and removes itself after one broadcast, so this case is
		// common.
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
	 * 定位头像居中的接口
	 */
	public interface OnViewShowListener {
		/**
		 * Receives the avatar view once its first layout is done.
		 */
		public void onViewShow(View view);
	}

	/**
	 * Must be set before the first layout pass, because the layout listener fires only once.
	 */
	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}
	/**
	 * Red packet icon. Its click and visibility are set in onCreateView and
	 * loadWeilingRedpacketInfos.
	 */
	ImageView hongbao_iv;
	/*** 接收个性签名 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
			tv_personal_sign.setText((!Util.isNullOrEmpty(mUserInfoImpl
					.getDescription())) ? mUserInfoImpl.getDescription() : "-");
			getActivity().unregisterReceiver(receiver);
		}
	};
}
