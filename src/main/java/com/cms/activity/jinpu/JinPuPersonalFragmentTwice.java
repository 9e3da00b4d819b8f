/*
 * A support-library fragment that shows one user's profile header: avatar, name, signature, main
 * department with role, and an online-state shading of the avatar. newInstance stores the user id,
 * and onViewCreated starts LoadUserPhotoTask, which reads the user, sectors, departments and roles
 * from the local database on a worker thread and fills the views in onPostExecute. When the user
 * has an avatar, that step then starts LoadOnLineStateTask, which asks the XMPP server who is
 * online and grays the avatar when this user is absent. A broadcast receiver reruns the whole
 * chain, and mUserInfoImpl is the state shared by the tasks and the click handlers.
 */
package com.cms.activity.jinpu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ShowPersonSignActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.fragment.PersonalFragmentFirst;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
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
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;

public class JinPuPersonalFragmentTwice extends Fragment {
	/**
	 * Id of the profile being shown; newInstance sets it, and it drives every database query,
	 * every click extra and the online check.
	 */
	private int iUserId;
	private LoadUserPhotoTask loadUserPhotoTask;
	private LoadOnLineStateTask loadOnLineStateTask;

	private ImageView iv_personal_avator;

	private TextView tv_personal_sign;
	private ImageView edit_person_info_iv;
	private PersonalFragmentFirst.OnViewShowListener onViewShowListener;
	private SharedPreferencesUtils sharedPrefsUtils;
	private Context context;
	private TextView personal_username_tv;
	private TextView user_used_remaintime_tv;
	private TextView personal_duty_tv;

	TextView position_tv;

	protected ImageLoader imageLoader;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Written by LoadUserPhotoTask on a worker thread and read on the UI thread afterwards; it
	 * stays null until a load finishes, or when the database has no row for iUserId.
	 */
	private UserInfoImpl mUserInfoImpl;

	public static JinPuPersonalFragmentTwice newInstance(int mUserId) {
		JinPuPersonalFragmentTwice fragment = new JinPuPersonalFragmentTwice();
		fragment.iUserId = mUserId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context was set in onAttach, which the framework calls before onCreate, so the
		// preferences helper gets the hosting activity.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View model = paramLayoutInflater.inflate(
				R.layout.fragment_main_jinpu_personal_item_twice,
				paramViewGroup, false);

		iv_personal_avator = (ImageView) model
				.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) model.findViewById(R.id.tv_personal_sign);
		edit_person_info_iv = (ImageView) model
				.findViewById(R.id.edit_person_info_iv);
		personal_username_tv = (TextView) model
				.findViewById(R.id.personal_username_tv);
		personal_duty_tv = (TextView) model
				.findViewById(R.id.personal_duty_tv);
		user_used_remaintime_tv = (TextView) model
				.findViewById(R.id.user_used_remaintime_tv);
		// This view is always hidden here, while position_tv stays hidden until onPostExecute
		// finds a role worth showing.
		user_used_remaintime_tv.setVisibility(View.GONE);

		position_tv = (TextView) model.findViewById(R.id.position_tv);
		position_tv.setVisibility(View.GONE);

		edit_person_info_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		tv_personal_sign.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				Intent intent = new Intent(getActivity(),
						ShowPersonSignActivity.class);
				// Passes whatever the label holds, which is the fixed placeholder text when the
				// user has no description.
				intent.putExtra("person_sign", tv_personal_sign.getText()
						.toString());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		model.findViewById(R.id.toplll).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Before the first load finishes, or when the user has no avatar, the tap
						// does nothing; otherwise the image viewer opens on a one-entry list at
						// position 0.
						if (mUserInfoImpl != null
								&& mUserInfoImpl.getAvatar() != null) {

							ArrayList<String> picUrlList = new ArrayList<String>();
							picUrlList.add(mUserInfoImpl.getAvatar()
									+ ".130.png");
							Intent intent = new Intent(context,
									MySpaceImageDetailActivity.class);
							intent.putExtra("pic_position", 0);
							intent.putExtra("pic_list", picUrlList);
							context.startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						}
					}
				});
		return model;
	}

	public void onViewCreated(View paramView, Bundle paramBundle) {
		// Any component broadcasting this action makes the fragment reload the profile; each
		// broadcast starts a new task and overwrites loadUserPhotoTask, so onDestroy cancels the
		// latest one.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					loadUserPhotoTask = new LoadUserPhotoTask();
					loadUserPhotoTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR,
							(Void[]) null);
				}
			}
		};
		// Registered on the activity and paired with the unregister in onDestroyView, so the
		// receiver lives only as long as the view.
		getActivity().registerReceiver(refreshReceiver,
				new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));

		loadUserPhotoTask = new LoadUserPhotoTask();
		loadUserPhotoTask.executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR, (Void[]) null);
		super.onViewCreated(paramView, paramBundle);
	}

	public void onDestroyView() {
		// The null check and reset keep a second onDestroyView from unregistering the same
		// receiver twice, which would throw.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroyView();
	}

	public void onDestroy() {
		if (this.loadUserPhotoTask != null) {
			// cancel(true) also interrupts the worker thread, and onPostExecute is skipped for a
			// cancelled task.
			this.loadUserPhotoTask.cancel(true);
			this.loadUserPhotoTask = null;
		}

		if (this.loadOnLineStateTask != null) {
			this.loadOnLineStateTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Gathers profile data off the UI thread; the fields below carry the chosen department and
	 * role from doInBackground to onPostExecute.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {

		BaseApplication app = BaseApplication.getInstance();
		private String sDepartName;
		private String sRoleName;
		private int departId;
		int enterpriseid;

		protected Void doInBackground(Void... params) {

			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams localXmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(localXmppParams);

			// LoadRosterUtil.loadUserInfo is called only on a connected, authenticated session;
			// either way the shown data is then read from the local database.
			if (xm.isConnected() && xm.isAuthenticated()) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);

			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			// contains() drops repeats so each id is queried once; for example, sectors (depart 3,
			// role 5) and (depart 3, role 7) give departIds [3] and roleIds [5, 7].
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
			// The providers take Integer arrays, so the lists are copied element by element.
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
			// Only the first main sector is used
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				// If no sector is main, all four fields keep their defaults (null names, zero
				// ids), and the header shows the placeholder duty with no role.
				if (it.isMain()) {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							sDepartName = dt.getDepartName();
							departId = dt.getDepartId();
							// enterpriseid stays 0 when the main department is not in the list,
							// which turns the duty click into a no-op.
							enterpriseid = dt.enterpriseid;
							break;
						}
					}

					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							sRoleName = rl.getRoleName();
							// Returning here, and at the next return, ends the search after the
							// first main sector even when its role or department was not found.
							return null;
						}
					}
					return null;
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With no user row, the name saved by an earlier successful load is shown, or an empty
			// string.
			if (mUserInfoImpl == null) {
				personal_username_tv.setText(sharedPrefsUtils.getParam(
						"USER_REALNAME", ""));
			} else {
				// Fragment.getResources throws when the fragment is not attached, so the view
				// updates are skipped if it was detached while the task ran.
				if (isAdded()) {
					int defsex = 0;
					Drawable drawable = null;

					// Sex code 2 picks the woman placeholder avatar and badge, 1 the man ones; any
					// other value gets the neutral avatar and no badge, since defsex stays 0.
					if (mUserInfoImpl.getSex() == 2) {
						drawable = getResources().getDrawable(
								R.drawable.sex_woman_default);
						defsex = R.drawable.sex_nv;
					} else if (mUserInfoImpl.getSex() == 1) {
						drawable = getResources().getDrawable(
								R.drawable.sex_man_default);
						defsex = R.drawable.sex_nan;
					} else {
						drawable = getResources().getDrawable(
								R.drawable.sex_null);
					}

					// A placeholder only; LoadOnLineStateTask later replaces it with the real or
					// grayed avatar.
					iv_personal_avator.setImageDrawable(drawable);
					tv_personal_sign
							.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl
									.getDescription() : "这个人很懒，什么都没写。");

					personal_username_tv.setText(mUserInfoImpl.getUserName());
					// Stores the name for the no-row fallback above, with null saved as an empty
					// string.
					sharedPrefsUtils.saveParam("USER_REALNAME",
							mUserInfoImpl.getUserName() == null ? "" : mUserInfoImpl.getUserName());
					if (defsex != 0) {
						Drawable sdrawable = getResources().getDrawable(defsex);
						// setCompoundDrawables draws using the drawable's own bounds, so without
						// setBounds the badge would have zero size and not appear.
						sdrawable.setBounds(0, 0,
								sdrawable.getMinimumWidth(),
								sdrawable.getMinimumHeight());
						personal_username_tv.setCompoundDrawablePadding(10);
						personal_username_tv.setCompoundDrawables(null, null,
								sdrawable, null);
					}

					// Duty falls back to a fixed placeholder; the role label shows only with a
					// department, a non-empty role and a role other than the fixed generic member
					// string; without a department, position_tv keeps its previous visibility.
					String duty = "无";
					if (!Util.isNullOrEmpty(sDepartName)) {
						duty = sDepartName;

						if (!Util.isNullOrEmpty(sRoleName)
								&& !sRoleName.equals("成员")) {
							position_tv.setText(sRoleName);
							position_tv.setVisibility(View.VISIBLE);
						} else {
							position_tv.setVisibility(View.GONE);
						}
					}
					personal_duty_tv.setText(duty);
					personal_duty_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only a main department with a positive enterprise id opens the web
							// page.
							if (enterpriseid > 0) {
								Intent i = new Intent();
								i.putExtra("moduleid", 110);
								i.putExtra("id", enterpriseid);
								i.setClass(getActivity(),
										ShowWebViewActivity.class);
								startActivity(i);
							}
						}
					});
					if (mUserInfoImpl.getAvatar() != null) {
						// Cancels any earlier check so two tasks cannot both write to
						// iv_personal_avator after repeated refreshes.
						if (loadOnLineStateTask != null) {
							loadOnLineStateTask.cancel(true);
						}
						loadOnLineStateTask = new LoadOnLineStateTask();
						loadOnLineStateTask
								.executeOnExecutor(
										ThreadUtils.THREAD_POOL_EXECUTOR,
										(Void[]) null);
					}
				}
			}
		}
	}

	/**
	 * Decides whether iUserId is online and then shows the avatar, in color when online and grayed
	 * when offline.
	 */
	private class LoadOnLineStateTask extends
			AsyncTask<Void, Void, Boolean> {

		protected Boolean doInBackground(Void... params) {

			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams localXmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(localXmppParams);
			return loadOnlineFromRemote(xm.getConnection());
		}

		private boolean loadOnlineFromRemote(XMPPConnection connection) {
			boolean bOnLine = false;
			OnlinePacket packet = new OnlinePacket();
			// The collector, filtered on this packet's id, is created before sending, so a fast
			// reply cannot arrive before anything is listening for it.
			PacketCollector localPacketCollector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				connection.sendPacket(packet);
				// nextResult returns null after the reply timeout, which leaves bOnLine false; for
				// example, a reply listing user ids 4 and 9 with iUserId 9 gives true.
				packet = (OnlinePacket) localPacketCollector
						.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
				if (packet != null) {
					for (UserOnlineInfo userInfo : packet.getItems()) {
						if (userInfo.getUserId() == iUserId) {
							bOnLine = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any send or parse failure counts as offline.
				e.printStackTrace();
			} finally {
				if (localPacketCollector != null) {
					// Cancelling removes the collector from the connection whether the query
					// succeeded or failed.
					localPacketCollector.cancel();
				}
			}
			return bOnLine;
		}

		protected void onPostExecute(Boolean result) {
			@SuppressWarnings("deprecation")
			Drawable drawable = null;
			// defaltId is the sex placeholder that the image loader shows for an empty URI or a
			// failed download.
			int defaltId = R.drawable.sex_null;
			if (mUserInfoImpl.getSex() == 2) {
				drawable = getResources().getDrawable(
						R.drawable.sex_woman_default);
				defaltId = R.drawable.sex_woman_default;
			} else if (mUserInfoImpl.getSex() == 1) {
				drawable = getResources().getDrawable(
						R.drawable.sex_man_default);
				defaltId = R.drawable.sex_man_default;
			} else {
				defaltId = R.drawable.sex_null;
				drawable = getResources().getDrawable(R.drawable.sex_null);
			}
			if (!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(defaltId)
						// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(defaltId).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true).build();// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				Calendar.getInstance();
				// The image is cached in memory and on disk; a failed download shows the
				// placeholder in color whatever the online state, because only onLoadingComplete
				// grays the image.
				imageLoader.displayImage(
						ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar()
								+ ".130.png", iv_personal_avator, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// Offline users are shown with a gray avatar
								if (!result && bitmap != null) {
									Drawable ad = new BitmapDrawable(bitmap);
									ad = Util.convertoGrayImage(ad);
									iv_personal_avator
											.setImageDrawable(ad);
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			} else {
				// Without an avatar path, the sex placeholder itself is grayed for an offline user
				// and shown unchanged for an online one.
				if (!result) {
					drawable = Util.convertoGrayImage(drawable);
					iv_personal_avator.setImageDrawable(drawable);
				}else{
					iv_personal_avator.setImageDrawable(drawable);
				}
			}

			super.onPostExecute(result);
		}
	}
}
