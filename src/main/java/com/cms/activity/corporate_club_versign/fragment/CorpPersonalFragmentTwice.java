/*
 * Shows one user's profile page, built by newInstance for a given user id. On view creation it
 * registers a refresh broadcast receiver and starts LoadUserPhotoTask, which may ask XMPP to
 * refresh the user, then reads the user, the main sector's department and the role from the local
 * database and fills the views. When the user has an avatar, that task's onPostExecute starts
 * LoadOnLineStateTask, which asks the XMPP server for the online list and greys the avatar when
 * the user is absent. A separate HTTP query sets the follow button, and taps post follow or
 * unfollow requests that switch its Integer tag between 0 and 1. The tasks share iUserId and
 * mUserInfoImpl, onDestroyView unregisters the receiver, and onDestroy cancels the tasks.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.ShowPersonSignActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.PersonalFragmentFirst;
import com.cms.activity.tasks.LoadRosterUtil;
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
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 用户信息主页
 */
@Deprecated
public class CorpPersonalFragmentTwice extends Fragment {

	/**
	 * 刷新用户信息广播接收
	 */
	private BroadcastReceiver refreshReceiver;

	/**
	 * Replaced on each refresh broadcast, so onDestroy cancels only the newest load.
	 */
	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Started from LoadUserPhotoTask.onPostExecute, and a running one is cancelled before a new
	 * one replaces it.
	 */
	private LoadOnLineStateTask loadOnLineStateTask;

	// 头像
	private ImageView iv_personal_avator;
	// 用户个性签名
	private TextView tv_personal_sign;

	private ImageView edit_person_info_iv;
	/**
	 * Written on a background thread by LoadUserPhotoTask and read on the UI thread by click
	 * handlers and both onPostExecute methods. It stays null until the first load finishes, or
	 * when the database has no row for the id.
	 */
	private UserInfoImpl mUserInfoImpl;

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreate uses it.
	 */
	private Context context;

	private TextView personal_duty_tv;
	private TextView personal_username_tv;

	/**
	 * Stores the profile owner's id in a field, and every query, intent and task in this class
	 * reads it.
	 */
	public static CorpPersonalFragmentTwice newInstance(int userId) {
		CorpPersonalFragmentTwice f = new CorpPersonalFragmentTwice();
		f.iUserId = userId;
		return f;
	}

	private SharedPreferencesUtils sharedPrefsUtils;

	private PersonalFragmentFirst.OnViewShowListener onViewShowListener;

	/**
	 * The ImageLoader singleton, fetched in onCreate and used by LoadOnLineStateTask to download
	 * the avatar.
	 */
	protected ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context is already the host activity here, because onAttach runs before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	private TextView user_used_remaintime_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_personal_item_twice, container, false);

		iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
		edit_person_info_iv = (ImageView) view.findViewById(R.id.edit_person_info_iv);

		personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
		personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);

		user_used_remaintime_tv = (TextView) view.findViewById(R.id.user_used_remaintime_tv);
		user_used_remaintime_tv.setVisibility(View.GONE);

		position_tv = (TextView) view.findViewById(R.id.position_tv);
		// It starts hidden, and onPostExecute shows it only for a main-sector role name other than
		// "成员".
		position_tv.setVisibility(View.GONE);

		guanzhu_iv = (ImageView) view.findViewById(R.id.guanzhu_iv);
		// Tag 0 means not followed until loadGuanzhu answers. The tag is the only record of follow
		// state that the click handler reads.
		guanzhu_iv.setTag(0);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		};
		edit_person_info_iv.setOnClickListener(clickListener);

		tv_personal_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ShowPersonSignActivity.class);
				// Passes the text currently shown, which is the placeholder sentence when the user
				// has no description.
				intent.putExtra("person_sign", tv_personal_sign.getText()
						.toString());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});


		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a one-image viewer on the avatar and does nothing before the user row
				// loads or without an avatar. The path gets the same ".130.png" suffix the avatar
				// loader uses, but without the HTTP_BASE prefix.
				if(mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null) {

					ArrayList<String> picUrlList  = new ArrayList<String>();
					picUrlList.add(mUserInfoImpl.getAvatar() + ".130.png");

					Intent intent = new Intent(context,
							MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position",
							0);
					intent.putExtra("pic_list",
							picUrlList);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
		guanzhu_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unboxes the Integer tag set in onCreateView and by the network callbacks.
				int tt = (int) guanzhu_iv.getTag();
				// Tag 0 means not followed, so a tap sends a follow (1). Any other tag sends an
				// unfollow (2). loadGuanzhu stores only 0 or 1.
				guanzhu(tt==0?1:2);
			}
		});
		return view;
	}

	ImageView guanzhu_iv;

	/**
	 * Relative path that NetManager sends the request to. TAG is passed with the request, and
	 * guanzhu passes the same TAG.
	 */
	String url="/Api/Users/IsFollowUserJson";
	private String TAG = "IsFollowUserJson";

	/**
	 * Runs once from onViewCreated with a GET carrying toUserId. Response code 1 sets tag 1 and
	 * the followed icon, and any other code sets tag 0 and the add-follow icon.
	 */
	private void loadGuanzhu() {
		HashMap<String, String> params = new HashMap<>();
		params.put("toUserId",iUserId + "");
		// Each call replaces the shared netManager field, and guanzhu does the same.
		netManager = new NetManager(context);
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				guanzhu_iv.setTag(code == 1 ? 1 : 0);
				if(code ==1) {
					guanzhu_iv.setImageResource(R.drawable.yiguanzhu_icon);
				} else {
					guanzhu_iv.setImageResource(R.drawable.jiaguanzhu_icon);
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}
	String aaurl="/personal/AddFollowUserJson";
	String delurl="/personal/DeleteFollowUserJson";
	private String adTAG = "AddFollowUserJsonIsFollowUserJson";
	private ProgressDialog dialog;
	NetManager netManager;
	// isadd 1：关注  其他：取消关注
	private void guanzhu(final int isadd) {
		// The progress dialog stays up until onFinish dismisses it, whether the response reports
		// success or not.
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在提交...");
		dialog.show();
		HashMap<String, String> params = new HashMap<>();
		// The follow endpoints take the id as "uids", while the status query uses "toUserId".
		params.put("uids",iUserId + "");
		String url;
		if(isadd ==1) {
			url = aaurl;
		} else {
			url = delurl;
		}
		netManager = new NetManager(context);
		netManager.post(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// Success is judged by getResult() rather than getCode(). For example, a result of
				// 1 with isadd 1 sets tag 1 and the followed icon. A result of 0 leaves the tag as
				// it was and shows getMessage2() as a toast.
				int code = res.getResult();
				if(code > 0) {
					if(isadd ==1){
						guanzhu_iv.setTag(1);
						guanzhu_iv.setImageResource(R.drawable.yiguanzhu_icon);
					}else{
						guanzhu_iv.setTag(0);
						guanzhu_iv.setImageResource(R.drawable.jiaguanzhu_icon);
					}
				} else {
					Toast.makeText(context,res.getMessage2(),Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				// Dismisses whatever dialog the field holds now, which a later tap may already
				// have replaced.
				if(dialog != null)
					dialog.dismiss();
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Each refresh broadcast starts a new LoadUserPhotoTask in the same field without
		// cancelling the previous one.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent
						.getAction()
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					loadUserPhotoTask = new LoadUserPhotoTask();
					loadUserPhotoTask
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		// Registered on the host activity and unregistered in onDestroyView. That method nulls the
		// field, so a recreated view registers a fresh receiver.
		getActivity().registerReceiver(refreshReceiver, filter);
		loadUserPhotoTask = new LoadUserPhotoTask();
		// First load of the profile, before the follow status query below.
		loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
		loadGuanzhu();
	}

	private int iUserId;

	/**
	 * Gathers the profile in the background. Only onPostExecute touches views, and that work runs
	 * on the UI thread.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		private String sDepartName;
		private int departId;

		private String sRoleName;

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the shared XMPP manager before its state is checked. Without a live,
			// authenticated session, the local database copy is used as it stands.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}
			IUserProvider userProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			// The database read runs whether or not XMPP is connected, so cached data still shows
			// offline.
			mUserInfoImpl = userProvider.getUserById(iUserId);


			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			// Collects the distinct department and role ids from the user's sectors. For example,
			// sectors (dept 5, role 2) and (dept 5, role 3) give departIds [5] and roleIds [2, 3].
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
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
			// The department and role providers take Integer arrays, so the lists are copied into
			// arrays.
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}
			IDepartmentProvider departProvider = DBHelper
					.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider
					.getDepartments(_departIds).getList();
			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}
			IRoleProvider roleProvider = DBHelper.getInstance()
					.getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds)
					.getList();

			// 取主岗位的部门和角色
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				// Only the first sector flagged main is used. If none is main, sDepartName and
				// sRoleName stay null and enterpriseid stays 0.
				if (it.isMain()) {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							sDepartName = dt.getDepartName();
							departId = dt.getDepartId();
							// This task's enterpriseid field, read later by the department click
							// handler.
							enterpriseid = dt.enterpriseid;
							break;
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							sRoleName = rl.getRoleName();
							break;
						}
					}
					break;
				}
			}
			return null;
		}

		int enterpriseid;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no user row, only the name changes, taken from the cached USER_REALNAME
			// preference, and no online check starts.
			if (mUserInfoImpl == null) {
				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
			} else {
				// getResources() throws once the fragment is detached, so a late result is dropped
				// here.
				if (!isAdded()) {
					return;
				}

				Drawable drawableRight = null;
				int nReourcesId = 0;
				// Sex 2 selects the woman placeholder and the sex_nv badge, and 1 selects the man
				// ones. Any other value gives sex_null with badge id 0, which skips the name
				// badge.
				if (mUserInfoImpl.getSex() == 2) {
					drawableRight = getResources().getDrawable(
							R.drawable.sex_woman_default);
					nReourcesId = R.drawable.sex_nv;
				} else if (mUserInfoImpl.getSex() == 1) {
					drawableRight = getResources().getDrawable(
							R.drawable.sex_man_default);
					nReourcesId = R.drawable.sex_nan;
				} else {
					drawableRight = getResources().getDrawable(
							R.drawable.sex_null);
					nReourcesId = 0;
				}
				iv_personal_avator.setImageDrawable(drawableRight);
				tv_personal_sign
						.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl
								.getDescription()
								: "这个人很懒，什么都没写。");
				personal_username_tv.setText(mUserInfoImpl.getUserName());
				// Caches the name so the null-user branch can show it on a later load.
				sharedPrefsUtils.saveParam("USER_REALNAME",
						mUserInfoImpl.getUserName() == null ? "" : mUserInfoImpl.getUserName());
				if (nReourcesId != 0) {
					drawableRight = getResources().getDrawable(nReourcesId);
					// setCompoundDrawables draws using the drawable's own bounds, so they must be
					// set first or the badge gets zero size.
					drawableRight.setBounds(0, 0,
							drawableRight.getMinimumWidth(),
							drawableRight.getMinimumHeight());
					personal_username_tv.setCompoundDrawablePadding(10);
					personal_username_tv.setCompoundDrawables(null, null,
							drawableRight, null);
				}
				// For example, department "A" with role "成员" shows "所在单位:A" and hides position_tv.
				// No main department shows "所在单位:无" and leaves position_tv as it was.
				String departName = "无";
				if(!Util.isNullOrEmpty(sDepartName)) {
					departName =  sDepartName ;
					if(!Util.isNullOrEmpty(sRoleName) && !sRoleName.equals("成员")) {
						position_tv.setText(sRoleName);
						position_tv.setVisibility(View.VISIBLE);
					} else {
						position_tv.setVisibility(View.GONE);
					}
				}
				personal_duty_tv.setText("所在单位:" + departName);
				personal_duty_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// enterpriseid is 0 when no main department matched, and then the tap does
						// nothing.
						if(enterpriseid > 0) {
							Intent i = new Intent();
							i.putExtra("moduleid", 110);
							i.putExtra("id", enterpriseid);
							i.setClass(getActivity(), ShowWebViewActivity.class);
							startActivity(i);
						}
					}
				});

				// Starts only for a non-null avatar. An empty string still starts the task, which
				// then takes its placeholder branch.
				if (mUserInfoImpl.getAvatar() != null) {
					if (loadOnLineStateTask != null) {
						loadOnLineStateTask.cancel(true);
					}
					loadOnLineStateTask = new LoadOnLineStateTask();
					loadOnLineStateTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Returns whether iUserId appears in the server's online list, then shows the avatar in colour
	 * or grey.
	 */
	private class LoadOnLineStateTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			return loadOnlineFromRemote(xm.getConnection());
		}

		// 查询在线用户列表，判断当前用户是否在线
		private boolean loadOnlineFromRemote(XMPPConnection connection) {
			IQ packet = new OnlinePacket();
			// The collector is created before sendPacket so a fast reply matching the packet id
			// cannot be missed.
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				connection.sendPacket(packet);
				// Waits at most Smack's reply timeout, and null on timeout falls through to false.
				IQ p = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (p != null) {
					OnlinePacket onlinePacket = (OnlinePacket) p;
					for (UserOnlineInfo it : onlinePacket.getItems()) {
						// Returns true as soon as the id appears in the list. Exceptions and an
						// empty list give false.
						if (it.getUserId() == iUserId) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					// Cancelling removes the collector from the connection, whichever path was
					// taken.
					collector.cancel();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Drawable drawableRight;
			int nReourcesId=0;
			// Here nReourcesId is the placeholder avatar itself, which the image loader shows for
			// an empty URI or a failed load.
			if (mUserInfoImpl.getSex() == 2) {
				drawableRight = getResources().getDrawable(
						R.drawable.sex_woman_default);
				nReourcesId = R.drawable.sex_woman_default;
			} else if (mUserInfoImpl.getSex() == 1) {
				drawableRight = getResources().getDrawable(
						R.drawable.sex_man_default);
				nReourcesId = R.drawable.sex_man_default;
			} else {
				nReourcesId = R.drawable.sex_null;
				drawableRight = getResources().getDrawable(
						R.drawable.sex_null);
			}

			 if(!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {
				 DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(nReourcesId)
						.showImageOnFail(nReourcesId).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true).build();

				 Calendar cal = Calendar.getInstance();
				 // The full URL is HTTP_BASE + avatar + ".130.png", with memory and disk caching
				 // on.
				 imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar() + ".130.png", iv_personal_avator, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						// 离线时头像显示为灰色
						if (!result) {
							// Greying happens only on a completed load. After a failed load the
							// placeholder stays in colour even when the user is offline.
							if (bitmap != null) {
								Drawable drawableRight = new BitmapDrawable(bitmap);
								drawableRight = Util.convertoGrayImage(drawableRight);
								iv_personal_avator.setImageDrawable(drawableRight);
							}
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			}else{
				// Without an avatar the sex placeholder is shown directly, greyed when offline.
				if (!result) {
					drawableRight = Util.convertoGrayImage(drawableRight);
					iv_personal_avator.setImageDrawable(drawableRight);
				}else{
					iv_personal_avator.setImageDrawable(drawableRight);
				}
			 }

			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroyView() {
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (loadUserPhotoTask != null) {
			// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no view
			// is touched after destruction.
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (loadOnLineStateTask != null) {
			loadOnLineStateTask.cancel(true);
		}
		super.onDestroy();
	}

	TextView position_tv;
}
