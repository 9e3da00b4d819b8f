/*
 * Shows one user's profile home page: name, duty text, signature, avatar, company name and an
 * expiry notice, with taps that open settings, notifications, the signature editor, the own-info
 * screen, or return to SeaMainActivity. LoadUserPhotoTask does the data work off the UI thread: it
 * can first refresh the user from the server over XMPP, then reads the user, sector, department
 * and role rows from the local database, and finally fills the views in onPostExecute, caching
 * name and duty in shared preferences for later fallback. Broadcasts drive updates: refresh
 * actions restart that task, notification actions start LoadLocalNoticeCountTask, which
 * rebroadcasts an unread count, and a login broadcast re-enables the settings icon. Each receiver
 * registration is paired with an unregister in the matching teardown callback (onCreate with
 * onDestroy, onViewCreated with onDestroyView), so those registrations must stay in step. Build
 * the fragment through newInstance so the viewed user id is set.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.NotificationActivity;
import com.cms.activity.PersonalInfoViewActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity;
import com.cms.activity.SignChangeActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.LogoutTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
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
import com.cms.xmpp.packet.model.CompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 用户中心主页Fragment
 */
public class PersonalFamilyFragmentFirst extends Fragment {
	/**
	 * Stores the profile owner's id directly in the field; a fragment built any other way keeps
	 * the default id 0.
	 */
	public static PersonalFamilyFragmentFirst newInstance(int userId) {

		PersonalFamilyFragmentFirst fragment = new PersonalFamilyFragmentFirst();

		fragment.iUserId = userId;
		return fragment;
	}

	/**
	 * Id of the user whose profile is shown; compared with iSelfUserId to decide whether tapping
	 * the header opens the own-info screen.
	 */
	private int iUserId;

	/**
	 * Host activity captured in onAttach; onAttach runs before onCreate, so onCreate can already
	 * pass it to SharedPreferencesUtils.
	 */
	private Context context;
	/**
	 * 返回到主列表的按钮
	 */
	private TextView logoImage;

	private TextView center_company_logo_iv;
	/**
	 * 个人头像
	 */
	private ImageView iv_personal_avator;

	private ImageView edit_person_info_iv;
	/**
	 * 返回框
	 */
	private ImageView left_arraw;

	private ImageView msg_iv;
	private ImageView notice_iv;

	private ImageView right_mos_iv;
	/**
	 * 用户签名的控件
	 */
	private TextView tv_personal_sign;
	/**
	 * 用户头像图片加载器
	 */
	protected ImageLoader imageLoader;
	/**
	 * 广播刷新
	 */
	private BroadcastReceiver refreshReceiver;
	private LoadUserPhotoTask loadUserPhotoTask;
	private UserInfoImpl mUserInfoImpl;

	private TextView personal_duty_tv;

	private TextView personal_username_tv;

	private TextView user_used_remaintime_tv;

	/**
	 * Logged-in user's id, read from XmppManager in onCreate.
	 */
	private int iSelfUserId;

	private SharedPreferencesUtils sharedPrefsUtils;

	private LogoutTask logoutTask;

	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

	/**
	 * Registered in onCreate for the login-success action and unregistered in onDestroy; it only
	 * makes the settings icon visible and enabled again.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			setMySpaceVisible();

		}
	};

	private BroadcastReceiver mNoticeRefreshReceiver;

	private boolean isLoading = false;

	private LoadLocalNoticeCountTask loadLocalNoticeCountTask;

	private boolean isPersonalVersion;

	/**
	 * Filled by LoadUserPhotoTask: entry 0 is the main department-role pair, and each later entry
	 * is one non-main sector; the picker on the duty label appears only when there is more than
	 * one entry.
	 */
	private List<DialogUtils.Menu> userDepartRoleListMenu;

	private BroadcastReceiver expiredReceiver;
	/**
	 * 签名点击事件的广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver is registered just before SignChangeActivity starts and unregisters
			// itself here after the first broadcast, so each tap on the signature registers it
			// once; a null or empty "sign" extra shows the default text.
			mUserInfoImpl.setDescription(intent.getStringExtra("sign"));// 对个性签名设置
			tv_personal_sign.setText(Util.isNullOrEmpty(mUserInfoImpl
					.getDescription()) ? "这个人很懒，什么都没写。"
					: mUserInfoImpl.getDescription());
			getActivity().unregisterReceiver(receiver);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context is already set here because onAttach precedes onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();

		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_login_success");
		// Registered on the host activity; onDestroy unregisters it from the same activity.
		getActivity().registerReceiver(loginReceiver, filter);

		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_personal_item_first,
				container, false);
		logoImage = (TextView) view.findViewById(R.id.left_mos_tv);
		iv_personal_avator = (ImageView) view
				.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);

		edit_person_info_iv = (ImageView) view
				.findViewById(R.id.edit_person_info_iv);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		notice_iv = (ImageView) view.findViewById(R.id.notice_iv);
		personal_username_tv = (TextView) view
				.findViewById(R.id.personal_username_tv);
		personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);
		center_company_logo_iv = (TextView) view
				.findViewById(R.id.center_company_logo_iv);
		user_used_remaintime_tv = (TextView) view
				.findViewById(R.id.user_used_remaintime_tv);

		// Hidden by default and shown only when the stored company info has non-empty expiry text;
		// checkCompanyExpire repeats this check later and may also block the page.
		user_used_remaintime_tv.setVisibility(View.GONE);
		CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
		if (cinfo != null
				&& !Util.isNullOrEmpty(cinfo.getExpiredtext())) {
			user_used_remaintime_tv.setVisibility(View.VISIBLE);
			user_used_remaintime_tv.setText(cinfo.getExpiredtext());
		}

		right_mos_iv = (ImageView) view.findViewById(R.id.right_mos_iv);

		edit_person_info_iv
				.setImageResource(R.drawable.selector_main_family_center_setting);

		// 打开设置界面
		edit_person_info_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SettingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		// 回到个人信息界面
		view.findViewById(R.id.toplll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the owner's own profile opens the info editor; on someone else's
						// profile, tapping the header does nothing.
						if (iSelfUserId == iUserId) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									PersonalInfoViewActivity.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						}
					}
				});

		// 打开通知界面
		notice_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						NotificationActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		// 对个人签名设置监听
		tv_personal_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to edit until LoadUserPhotoTask has loaded the user.
				if (mUserInfoImpl == null) {
					return;
				}
				// The receiver is registered before the editor starts so that the change broadcast
				// sent from the editor is caught; the receiver removes itself once it has handled
				// that broadcast.
				final IntentFilter signFilter = new IntentFilter(
						"broadcast_change_sign");
				// 设置签名修改界面
				getActivity().registerReceiver(receiver, signFilter);
				Intent intent = new Intent(getActivity(),
						SignChangeActivity.class);
				intent.putExtra("sign", mUserInfoImpl.getDescription());
				startActivity(intent);
			}
		});

		// 返回主界面
		logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sea database before switching to SeaMainActivity; the flags clear
				// existing activities, and the extra tells SeaMainActivity where the user came
				// from.
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		// 返回主界面
		left_arraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same navigation as the logo text above, so both back controls behave
				// identically.
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		// Registers the avatar layout callback before the view is returned, so it fires on the
		// first layout pass.
		getHeadLocation();
		return view;
	}

	/**
	 * The global layout listener removes itself on its first call, so onViewShow fires once per
	 * created view, after the avatar has its final size and position.
	 */
	private void getHeadLocation() {
		ViewTreeObserver vto2 = iv_personal_avator.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Three actions trigger a reload: the two personal-page refreshes and the app-wide
				// refresh-all broadcast.
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")||action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")||action.equals("root_refresh_all_datas")) {
					
					// The extra defaults to true; a sender can pass false to reload from the local
					// database only, skipping the server roster fetch.
					boolean canLoadRemoteUserRoster =  intent.getBooleanExtra("canLoadRemoteUserRoster", true);
					
					// The previous task is cancelled before it is replaced; a cancelled AsyncTask
					// gets onCancelled instead of onPostExecute, so a stale load does not write to
					// the views.
					if (loadUserPhotoTask != null) {
						loadUserPhotoTask.cancel(true);
					}
					loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
					loadUserPhotoTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");// 广播用于刷新数据
		// Paired with the unregister in onDestroyView.
		getActivity().registerReceiver(refreshReceiver, mFilter);

		registRefreshNotificationPromptBroadCastReceiver();

		// Runs after the view exists because it writes to user_used_remaintime_tv and may show a
		// dialog.
		checkCompanyExpire();

		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
		}
		// The first load always allows the remote roster fetch.
		loadUserPhotoTask = new LoadUserPhotoTask(true);
		loadUserPhotoTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(refreshReceiver);
		// mNoticeRefreshReceiver was registered on context, which is the host activity, so it is
		// unregistered there as well.
		context.unregisterReceiver(mNoticeRefreshReceiver);
		super.onDestroyView();
	}

	/**
	 * Shows the expiry text again; if that text contains the forbidden-use phrase, it also shows a
	 * dialog that cannot be cancelled or dismissed by touch, and whose only button sends the user
	 * back to SeaMainActivity. Any other non-empty text only updates the label.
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
							public void onClick(
									DialogInterface dialog,
									int which) {
								SeaDbManager.openSeaDb(getActivity());
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.setClass(getActivity(), SeaMainActivity.class);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
							}
						});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}

	/**
	 * Builds a new receiver on every call; onViewCreated calls it once per view, which matches the
	 * single unregister in onDestroyView.
	 */
	public void  registRefreshNotificationPromptBroadCastReceiver() {
		mNoticeRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The constant is compared via equals on the literal, so a null action simply
				// fails the test.
				if (("com.mos.client.SHOW_NOTIFICATION".equals(action))
						|| ("ACTION_REFRESH_NOTIFICATION").equals(action)) {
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
		// Registered on the host activity.
		context.registerReceiver(mNoticeRefreshReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops a still-running load from calling onPostExecute on views of a destroyed
		// fragment.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (logoutTask != null) {
			logoutTask.cancel(true);
		}
		// Matches the registration made in onCreate.
		getActivity().unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/**
	 * The null check covers a login broadcast that arrives before onCreateView has bound the icon.
	 */
	public void setMySpaceVisible() {
		if (edit_person_info_iv != null) {
			edit_person_info_iv.setVisibility(View.VISIBLE);
			edit_person_info_iv.setEnabled(true);
		}
		
	}

	/**
	 * Callback that receives the avatar view after its first layout pass; see getHeadLocation.
	 */
	public interface OnViewShowListener {
		public void onViewShow(View v);
	}

	private OnViewShowListener onViewShowListener;

	/**
	 * Must be set before the first layout pass, because the layout listener fires only once.
	 */
	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public View getNoticeiv() {
		return notice_iv;
	}

	public View getComanyName() {
		return center_company_logo_iv;
	}

	/**
	 * Loads the viewed user's profile and sector data in the background, then fills the header
	 * views on the UI thread; instances are replaced and cancelled by the refresh receiver and by
	 * onDestroy.
	 */
	private class LoadUserPhotoTask
			extends
				AsyncTask<Void, Void, Void> {

		/**
		 * Department and role names of the main sector; written in doInBackground and read in
		 * onPostExecute.
		 */
		private String sDepartName;
		private String sRoleName;
		/**
		 * When false, doInBackground skips the server fetch and uses local rows only.
		 */
		private boolean canLoadRemoteUserRoster;
		


		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}



		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// No local user row: falls back to the name and duty cached by the last successful
			// load.
			if (mUserInfoImpl == null) {
				personal_username_tv
						.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
				personal_duty_tv
						.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));
				CompanyInfo getCompanyInfo = sharedPrefsUtils
						.getCompanyInfo(context);
				if (getCompanyInfo != null) {
					// The company label prefers the short name and falls back to the full company
					// name when the short name is empty.
					boolean f = Util.isNullOrEmpty(getCompanyInfo
							.getSmallname());
					center_company_logo_iv
							.setText(f
									? getCompanyInfo
											.getCompanyname()
									: getCompanyInfo
											.getSmallname());
				}
			} else {
				// The fragment may be detached by the time the task finishes; getResources would
				// throw when it is not added.
				if (!isAdded()) {
					return;
				}
				Drawable defaultAvatar;
				int headResid;
				// Sex 2 selects the woman default, 1 the man default, and any other value the
				// neutral image; headResid holds the same image for the image loader.
				if (mUserInfoImpl.getSex() == 2) {
					defaultAvatar = getResources()
							.getDrawable(
									R.drawable.sex_woman_default);
					headResid = R.drawable.sex_woman_default;
				} else if (mUserInfoImpl.getSex() == 1) {
					defaultAvatar = getResources()
							.getDrawable(
									R.drawable.sex_man_default);
					headResid = R.drawable.sex_man_default;
				} else {
					headResid = R.drawable.sex_null;
					defaultAvatar = getResources()
							.getDrawable(
									R.drawable.sex_null);
				}
				// 设置用户的个性签名，若为null，设置默认签名
				tv_personal_sign
						.setText(mUserInfoImpl
								.getDescription() != null
										? mUserInfoImpl
												.getDescription()
										: "这个人很懒，什么都没写。");
				// 设置用户名
				personal_username_tv.setText(mUserInfoImpl
						.getUserName());
				
				// Duty rules: "无" when there is no department, the department alone when there is
				// no role, and "department-role" when both exist. For example, "Sales" and
				// "Manager" give "Sales-Manager"; a role without a department still gives "无".
				String duty="无";
				if (!Util.isNullOrEmpty(sDepartName)) {
					duty=sDepartName;
					if (!Util.isNullOrEmpty(sRoleName)) {
						duty+="-"+sRoleName;
					}
				}
				personal_duty_tv.setText(duty);
				
				// Cached so that the no-user branch above can show something on a later load.
				sharedPrefsUtils.saveParam("USER_REALNAME",mUserInfoImpl.getUserName());
				sharedPrefsUtils.saveParam("USER_DUTY",duty);

				// These three server paths count as no avatar, so the local default for the user's
				// sex is shown.
				String defaultRemoteAvatar="/images/avatar/0.png";
				String defaultRemoteAvatar1="/images/avatar/1.png";
				String defaultRemoteAvatar2="/images/avatar/2.png";
				// 设置用户头像
				if (Util.isNullOrEmpty(mUserInfoImpl
						.getAvatar())
						||defaultRemoteAvatar.equals(mUserInfoImpl
								.getAvatar())
						||defaultRemoteAvatar1.equals(mUserInfoImpl
								.getAvatar())
						||defaultRemoteAvatar2.equals(mUserInfoImpl
								.getAvatar())) {
					iv_personal_avator
							.setImageDrawable(defaultAvatar);
				} else {
					// headResid is shown when the URI is empty or loading fails; successful images
					// are cached in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(headResid)
							.showImageOnFail(headResid)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true).build();// 设置图片加载失败时的显示图片
					// The millisecond timestamp makes every load a distinct URL, so a changed
					// avatar is fetched instead of reusing a cached copy. For example, avatar
					// "/images/a" becomes HTTP_BASE + "/images/a.130.png?temp=" followed by the
					// current millis.
					Calendar cal=Calendar.getInstance();
					String temp=""+cal.getTimeInMillis();
					imageLoader.displayImage(
							ImageFetcherFectory.HTTP_BASE
									+ mUserInfoImpl
											.getAvatar() + ".130.png"
									+ "?temp=" + temp,
							iv_personal_avator,
							options);
				}

				CompanyInfo getCompanyInfo = sharedPrefsUtils
						.getCompanyInfo(context);
				if (getCompanyInfo != null) {
					boolean f = Util.isNullOrEmpty(getCompanyInfo
							.getSmallname());
					center_company_logo_iv
							.setText(f
									? getCompanyInfo
											.getCompanyname()
									: getCompanyInfo
											.getSmallname());
					center_company_logo_iv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
				}
				
				// The arrow and picker appear only when there are at least two entries, meaning at
				// least one non-main sector beside entry 0.
				if (userDepartRoleListMenu!=null
						&&userDepartRoleListMenu.size()>1){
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
								// Lists all of the user's department-role pairs in a single-choice
								// dialog.
								DialogSingleChoice dialog = DialogSingleChoice
										.getInstance("我的部门和职位", userDepartRoleListMenu,
												new DialogSingleChoice.OnSubmitClickListener() {

													@Override
													public void onSubmitClick(DialogUtils.Menu dataSource) {

													}
												}, false);
								dialog.show(getFragmentManager(),
										"DialogSingleChoice");
							}
						}
					});
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			//加载远程用户花名册
			XmppManager xm=XmppManager.getInstance();
			// The server roster is fetched only when XMPP is both connected and authenticated and
			// the caller allowed it.
			if (xm.isConnected() && xm.isAuthenticated()
					&&canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}
			
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			
			// Written on the background thread, then read on the UI thread in onPostExecute and in
			// the signature click handlers.
			mUserInfoImpl = userProvider.getUserById(iUserId);

			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();

			// Ids are de-duplicated with a linear contains, so each provider query receives
			// distinct ids.
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			Iterator<UserSectorInfoImpl> iterator = mUserSectorInfoList
					.iterator();
			while (iterator.hasNext()) {
				UserSectorInfoImpl it = iterator.next();
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}

			// The providers take arrays, so the lists are copied element by element.
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}

			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds)
					.getList();

			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}

			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds)
					.getList();
			// Rebuilt on every run. A main sector sets sDepartName and sRoleName from its first
			// matching department and role; each non-main sector appends one entry. Example: main
			// (d1,r1) plus non-main (d2,r2) and (d3,r3) gives ids 1 "D2-R2" and 2 "D3-R3", and
			// then id 0 "D1-R1" is inserted at the front.
			userDepartRoleListMenu=new ArrayList<DialogUtils.Menu>();
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (it.isMain()) {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							sDepartName=dt.getDepartName();
							break;
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							sRoleName=rl.getRoleName();
							break;
						}
					}
				}else {
					// For a non-main sector with no matching department, the label starts with "-"
					// followed by the role name.
					StringBuilder s=new StringBuilder();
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
					userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size()+1, s.toString()));
				}
			}
			// Entry 0 is always inserted, even with no sectors, in which case its label is just
			// "-"; the menu therefore never ends up empty.
			userDepartRoleListMenu.add(0,new DialogUtils.Menu(0, (sDepartName == null ? "" : sDepartName)+"-"+(sRoleName == null ? "" : sRoleName)));
			return null;
		}

	}

	/**
	 * Counts system messages from the local database and broadcasts the count as a badge number.
	 */
	private class LoadLocalNoticeCountTask extends AsyncTask<Void, Void, Integer> {

			private int unReadMsg;
			
			@Override
			protected void onPostExecute(Integer result) {
				if (result > 0) {
					String unRead = result + "";
					if (result > 999) {
					}
				}
				// A positive count is broadcast with show flag 1 and type 3 for receivers
				// elsewhere in the app; a count of zero sends nothing.
				if (unReadMsg > 0) {
					String unRead = unReadMsg + "";
					if (unReadMsg > 999) {
					}
					Intent i = new Intent("com.mos.action.NOTICE.NUM");
					i.putExtra("num_num", unReadMsg);
					i.putExtra("num_show", 1);
					i.putExtra("num_type", 3);
					BaseApplication.getContext().sendBroadcast(i);
				}
				super.onPostExecute(result);
			}
			
			@Override
			protected Integer doInBackground(Void... params) {
				// The count is the size of the returned list.
				List<NotificationInfoImpl> infos = ((NotificationProviderImpl) DBHelper.getInstance()
						.getProvider(INotificationProvider.class))
						.getSysMessage(0, 0, null, 0);
				
				// A null list leaves unReadMsg at 0, so doInBackground returns 0 and no broadcast
				// is sent.
				if (infos != null) {
					unReadMsg=infos.size();
				}

			return unReadMsg;
		}

	}

}
