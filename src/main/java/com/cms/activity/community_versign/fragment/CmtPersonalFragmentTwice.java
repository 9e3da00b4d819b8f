/*
 * Shows one user's profile card: avatar, signature, name and main department and role. When the
 * view is created, and on each REFRESH_USERINFO broadcast, LoadUserPhotoTask runs. It first syncs
 * the roster over XMPP if logged in, then reads the user, their sectors, departments and roles
 * from the local database, and its onPostExecute fills the views. It then starts
 * LoadOnLineStateTask, which asks the server who is online and loads the avatar image, greying it
 * when the user is offline. Both tasks share mUserInfoImpl with the fragment, and the online task
 * relies on the photo task having set it first.
 */
package com.cms.activity.community_versign.fragment;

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
import com.cms.activity.fragment.PersonalFragmentFirst;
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
import com.cms.xmpp.packet.RosterPacket;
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
import org.jivesoftware.smack.packet.IQ;

public class CmtPersonalFragmentTwice extends Fragment {

	/**
	 * Caches the real name under USER_REALNAME, so it can be shown when the database has no row
	 * for the user.
	 */
	private SharedPreferencesUtils sharedPrefsUtils;
	private ImageView iv_personal_avator;
	private TextView tv_personal_sign;
	private ImageView edit_person_info_iv;
	private TextView personal_username_tv;
	private TextView personal_duty_tv;
	private TextView user_used_remaintime_tv;
	protected ImageLoader imageLoader;
	/**
	 * Key for every lookup here: the database queries, the online-list match and the extra passed
	 * to MySpaceActivity.
	 */
	private int iUserId;
	/**
	 * Set in onAttach. It is used for preferences in onCreate and to start the image viewer.
	 */
	private Context context;
	/**
	 * Kept so it can be unregistered before a replacement is registered and again in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver;
	private PersonalFragmentFirst.OnViewShowListener onViewShowListener;
	
	/**
	 * The user ID is set straight on the field, not through an arguments Bundle.
	 */
	public static CmtPersonalFragmentTwice newInstance(int iUserId) {
		CmtPersonalFragmentTwice f = new CmtPersonalFragmentTwice();
		f.iUserId = iUserId;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is already set here, because onAttach runs before onCreate in the fragment
		// lifecycle.
		imageLoader = ImageLoader.getInstance();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_cmt_personal_item_twice, container,false);
		iv_personal_avator = (ImageView)view.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView)view.findViewById(R.id.tv_personal_sign);
		edit_person_info_iv = (ImageView)view.findViewById(R.id.edit_person_info_iv);
		personal_username_tv = (TextView)view.findViewById(R.id.personal_username_tv);
		personal_duty_tv = (TextView)view.findViewById(R.id.personal_duty_tv);
		user_used_remaintime_tv = (TextView)view.findViewById(R.id.user_used_remaintime_tv);
		// The remaining-time row is always hidden in this fragment.
		user_used_remaintime_tv.setVisibility(View.GONE);
		edit_person_info_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			}
		});
		tv_personal_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowPersonSignActivity.class);
				// Sends whatever text is shown, which may be the default placeholder when the user
				// has no description.
				intent.putExtra("person_sign", tv_personal_sign.getText().toString());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			}
		});
		
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mUserInfoImpl stays null until LoadUserPhotoTask finishes. A tap before then, or
				// on a user without an avatar, does nothing.
				if (mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null) {
					ArrayList<String> picUrlList = new ArrayList<String>();
					// The viewer receives the stored avatar path plus the suffix, without the
					// HTTP_BASE prefix that the online task adds.
					String picUrl = mUserInfoImpl.getAvatar()+".130.png";
					picUrlList.add(picUrl);
					Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position", 0);
					intent.putExtra("pic_list", picUrlList);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}
			}
		});
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onViewCreated can run again while the fragment lives, so the old receiver is dropped
		// first to avoid two live registrations.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction()
						.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					// Each broadcast starts a fresh load. The field keeps the latest task so
					// onDestroy can cancel it.
					loadUserPhotoTask = new LoadUserPhotoTask();
					loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		getActivity().registerReceiver(refreshReceiver,
				new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));

		// Initial load. Views are already bound by onCreateView, so onPostExecute can fill them.
		loadUserPhotoTask = new LoadUserPhotoTask();
		loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
	}
	
	private LoadUserPhotoTask loadUserPhotoTask;
	private LoadOnLineStateTask loadOnLineStateTask;
	
	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the background thread. The reference is then cleared.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (loadOnLineStateTask != null) {
			loadOnLineStateTask.cancel(true);
		}
		// Unregisters only while an activity is still attached, because getActivity() is needed
		// for the call.
		if (refreshReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Written on a background thread in doInBackground. It is read on the UI thread by
	 * onPostExecute, LoadOnLineStateTask and the avatar click handler.
	 */
	private UserInfoImpl mUserInfoImpl;
	private class LoadUserPhotoTask
			extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled only from the user's main sector. Both stay null if no sector is marked main.
		 */
		private String sDepartName;
		private String sRoleName;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// No database row for the user: only the cached name is shown, and no online check is
			// started.
			if (mUserInfoImpl == null) {
				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
			} else {
				// getResources() needs the fragment to be attached, so view updates are skipped
				// after detach.
				if (isAdded()) {
					Drawable sexAvatar = null;
					// Sex code 2 picks the woman drawable, 1 the man drawable and anything else
					// the neutral one. This stays as the avatar until LoadOnLineStateTask loads
					// the real image.
					if (mUserInfoImpl.getSex() == 2) {
						sexAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
					} else if (mUserInfoImpl.getSex() == 1) {
						sexAvatar = getResources().getDrawable(R.drawable.sex_man_default);
					} else {
						sexAvatar = getResources().getDrawable(R.drawable.sex_null);
					}
					iv_personal_avator.setImageDrawable(sexAvatar);
					tv_personal_sign.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl.getDescription() : "这个人很懒，什么都没写。");
					personal_username_tv.setText(mUserInfoImpl.getUserName());
					// Caches the name for the fallback path above. A null name is stored as an
					// empty string.
					sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName()==null?"":mUserInfoImpl.getUserName());
					// Example: department "Sales" and role "Lead" gives "Sales-Lead". A department
					// with no role gives "Sales". With no department the text stays "无", even when
					// a role exists.
					String deparAndRole = "无";
					if (!Util.isNullOrEmpty(this.sDepartName) ) {
						deparAndRole = this.sDepartName;
						if(!Util.isNullOrEmpty(this.sRoleName))
							deparAndRole = deparAndRole + "-" + this.sRoleName;
					}					
					personal_duty_tv.setText(deparAndRole);
					
					if (mUserInfoImpl != null) {
						// 读取在线状态
						if (loadOnLineStateTask != null) {
							loadOnLineStateTask.cancel(true);
						}
						loadOnLineStateTask = new LoadOnLineStateTask();
						loadOnLineStateTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams mXmppParams = new XmppManager.XmppParams();
			// Prepares the XMPP manager with fresh parameters before its connection state is
			// checked.
			xm.xmppPreExecute(mXmppParams);
			// When not logged in, the local database is read as it stands without a roster sync.
			if (xm.isConnected() && xm.isAuthenticated()) {// 已登录XMPP
				loadRosterFromRemote(xm.getConnection());
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			
			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(
					IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			
			// Collects the distinct department and role IDs across all of the user's sectors.
			// Duplicates are removed with contains().
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (!departIds.contains(it.getDepartId()))
					departIds.add(it.getDepartId());
				if (!roleIds.contains(it.getRoleId()))
					roleIds.add(it.getRoleId());
			}
			
			// The providers take arrays, so each list is copied into an Integer[] of the same
			// size.
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++)
				_departIds[i] = departIds.get(i);
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();
			
			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++)
				_roleIds[i] = roleIds.get(i);
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();
			
			// Only the first sector with isMain() counts. Its IDs are matched against the fetched
			// department and role lists.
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
					break;
				}
			}
			return null;
		}
		
		/**
		 * Sends a RosterPacket stamped with the latest stored time of the local user, role and
		 * department tables. It then blocks for up to three times the Smack reply timeout for the
		 * matching reply. The reply is not read here, and any exception is printed and swallowed,
		 * so the database read that follows still runs.
		 */
		private void loadRosterFromRemote(XMPPConnection connection) {
			PacketCollector localPacketCollector = null;
			RosterPacket rosterPacket = new RosterPacket();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);

			rosterPacket.setUserTime(userProvider.getMaxTime());
			rosterPacket.setRoleTime(roleProvider.getMaxTime());
			rosterPacket.setDepartTime(departProvider.getMaxTime());

			// The collector is created before sending, so a fast reply with the same packet ID
			// cannot be missed.
			localPacketCollector = connection
					.createPacketCollector(new PacketIDFilter(rosterPacket
							.getPacketID()));

			try {
				connection.sendPacket(rosterPacket);
				localPacketCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout() * 3);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling the collector releases it from the connection whether the wait
				// succeeded, timed out or threw.
				if (localPacketCollector != null) {
					localPacketCollector.cancel();
				}
			}
		}
	}
	
	/**
	 * Result is true only when iUserId appears in the server's online list.
	 */
	@SuppressWarnings("unused")
	private class LoadOnLineStateTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams mXmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(mXmppParams);
			return loadOnlineFromRemote(xm.getConnection());
		}

		private boolean loadOnlineFromRemote(XMPPConnection connection) {
			PacketCollector packetCollector = null;
			OnlinePacket onlinePacket = new OnlinePacket();
			packetCollector = connection.createPacketCollector(new PacketIDFilter(onlinePacket.getPacketID()));
			try {
				connection.sendPacket(onlinePacket);
				// nextResult returns null on timeout, which is treated as offline.
				IQ iqObj = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if(iqObj ==null )return false;
				OnlinePacket olPacket = (OnlinePacket)iqObj;
				List<UserOnlineInfo> onlinelist = olPacket.getItems();
				// Linear scan of the online users for iUserId. The first match returns true.
				for(UserOnlineInfo info : onlinelist){
					if(info.getUserId() ==iUserId)
					{
						return true;						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (packetCollector != null) {
					packetCollector.cancel();
				}
			}
			// Reached on timeout, when the user is absent from the list, or after an exception.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			Drawable sexAvatar = null;
			int sexAvatarResID = 0;
			// mUserInfoImpl is non-null here, because this task is started only after the photo
			// task found the user.
			if (mUserInfoImpl.getSex() == 2) {
				sexAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
				sexAvatarResID = R.drawable.sex_woman_default;
			} else if (mUserInfoImpl.getSex() == 1) {
				sexAvatar = getResources().getDrawable(R.drawable.sex_man_default);
				sexAvatarResID = R.drawable.sex_man_default;
			} else {
				sexAvatarResID = R.drawable.sex_null;
				sexAvatar = getResources().getDrawable(R.drawable.sex_null);
			}
			if(!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())){
				// If the URI is empty or loading fails, the sex drawable is shown instead. Results
				// are cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(sexAvatarResID)
				.showImageOnFail(sexAvatarResID).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
				Calendar ca = Calendar.getInstance();
				String s = ""+ca.getTimeInMillis();
				// The image URL is HTTP_BASE, then the avatar path, then the same suffix the
				// viewer uses.
				imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar()  + ".130.png",
						iv_personal_avator, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}
							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								// Offline users get a grey copy of the loaded bitmap. Online users
								// keep the image as the loader displayed it.
								if(!result && bitmap != null){
									Drawable  drawable = new BitmapDrawable(bitmap);
									drawable = Util.convertoGrayImage(drawable);
									iv_personal_avator.setImageDrawable(drawable);
								}
							}
							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
			}else{
				// With no avatar path, the sex drawable is shown, greyed when the user is offline.
				if(!result){
					Drawable  drawable = sexAvatar;
					drawable = Util.convertoGrayImage(drawable);
					iv_personal_avator.setImageDrawable(drawable);
				}else{
					iv_personal_avator.setImageDrawable(sexAvatar);
				}
			}
			
			super.onPostExecute(result);
		}		
	}

}
