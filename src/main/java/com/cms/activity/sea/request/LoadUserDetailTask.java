/*
 * Requests a user profile over XMPP with a SeaFriedsPacket and keeps only the first user in the
 * reply. With ismyinfos at 1 that profile is also written in four places: the friends table as the
 * user's own row, the users table, the in-memory UserInfoImpl in BaseApplication, and
 * SeaUserInfoCache. When the request fails or no user info comes back, the cached profile fills
 * the in-memory user instead. The result is true only when the reply carried user info.
 * mCollector, connection, xmppManager, errorMsg and iUserId are inherited fields.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 异步加载当前用户详细信息
 */
public class LoadUserDetailTask extends
		BaseSeaAsyncTask<Boolean> {
	/**
	 * Stores the latest own profile and supplies the fallback when the request fails.
	 */
	private SeaUserInfoCache seaUserInfoCache;
	private SeaFriendUserInfo friendUserInfo;
	private Context context;
	private int ismyinfos;
	/**
	 * These circle fields are filled only when ismyinfos is 1 and the reply contains a user.
	 */
	public String circlenewavatar;
	public int circlenewnums;
	public String circleavatar;
	private int sysmsgid;

	/**
	 * The context is used only to build the cache; the other constructor uses the application
	 * context.
	 */
	public LoadUserDetailTask(Context context,
							  OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
		seaUserInfoCache = new SeaUserInfoCache(context);
	}

	public LoadUserDetailTask(
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
		seaUserInfoCache = new SeaUserInfoCache(BaseApplication.getContext());
	}


	public void setIsmyinfos(int ismyinfos) {
		this.ismyinfos = ismyinfos;
	}
	public SeaFriendUserInfo getFriendUserInfo() {
		return friendUserInfo;
	}


	public void setSysmsgid(int sysmsgid) {
		this.sysmsgid = sysmsgid;
	}

	/**
	 * Cancelling the task also cancels the pending collector so it does not stay on the
	 * connection.
	 */
	@Override
	public void onCancelled() {
		super.onCancelled();
		if (mCollector != null)
			mCollector.cancel();
	}
	/**
	 * Runs the request and the database and memory updates on the background thread; false also
	 * covers the cache fallback.
	 */
	@Override
	public Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();
			SeaFriedsPacket seaFriedsPacket = new SeaFriedsPacket();
			seaFriedsPacket.setType(IQ.IqType.GET);
			seaFriedsPacket.setIsmyinfos(ismyinfos);
			seaFriedsPacket.setSystemmessageid(sysmsgid);
			mCollector = connection.createPacketCollector(new PacketIDFilter(seaFriedsPacket.getPacketID()));
			try {

				connection.sendPacket(seaFriedsPacket);
				// Waits 20 times the Smack reply timeout. Example: 5000 ms becomes 100000 ms.
				int timeOutParam = SmackConfiguration.getPacketReplyTimeout()*20;
				IQ result = (IQ) mCollector.nextResult(timeOutParam);
				if (result != null && result.getType() != IQ.IqType.ERROR) {

					SeaFriedsPacket responsePack = (SeaFriedsPacket) result;
					SeaFriendUsersInfo userInfo = responsePack.seaFriendUsersInfo;
					if(userInfo!=null){
						ISeaFriendsProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
						List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
						// Takes the first user only. An empty list leaves friendUserInfo
						// unchanged, which is null on a fresh task, so the own-profile update is
						// skipped.
						for (SeaFriendUserInfo info : userInfo.getFriendUsers()) {
							// 只取第一个用户
							friendUserInfo = info;
							break;
						}

						//如果是我自己 那么更新一下 我的信息

						if(ismyinfos==1&&friendUserInfo !=null){
							circlenewavatar = friendUserInfo.circlenewavatar;
							circlenewnums = friendUserInfo.circlenewnums;
							circleavatar= friendUserInfo.circleavatar;
							SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
							// Both ids are the current user's id, which together with friendid -1
							// marks this row as the user's own.
							seaFirendInfoImpl.setUserid(iUserId);
							seaFirendInfoImpl.setFrienduserid(iUserId);
							seaFirendInfoImpl.setAvatar(friendUserInfo.avatar);
							seaFirendInfoImpl.setFriendid(-1);// 设置用户类型为自己
							seaFirendInfoImpl.setSex(friendUserInfo.sex);
							seaFirendInfoImpl.setFriendusername(friendUserInfo.username);
							seaFirendInfoImpl.setFriendrealname(friendUserInfo.realname);
							seaFirendInfoImpl.setDesc(friendUserInfo.description);
							// 设置 好友备注
							seaFirendInfoImpl.setFriendremarks(friendUserInfo.remarkname);
							// 设置主页背景
							seaFirendInfoImpl.setAlbumbg(friendUserInfo.albumbg);
							seaFriendsProvider.updateFriendUser(seaFirendInfoImpl);
							//更新内存
							UserInfoImpl tempUserDetailInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
							if(tempUserDetailInfo==null){
								tempUserDetailInfo = new UserInfoImpl();
								BaseApplication.getInstance().setSeaUserDetailInfoImpl(tempUserDetailInfo);
							}
							// Updates the shared object in place, so every holder of it sees the
							// new profile.
							convertTo(friendUserInfo, tempUserDetailInfo);
							// 更新数据库中的用户资料
							listUser.add(tempUserDetailInfo);
							IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
							// The same in-memory object is also written to the users table.
							dbUserProvider.updateUsers(listUser);
							// 缓存到本地
							seaUserInfoCache.put(friendUserInfo);
						}
						// True whenever the reply carried user info, even when ismyinfos is not 1
						// and nothing was stored.
						return true;
					}
				} else if (result != null && result.getType() == IQ.IqType.ERROR) {
					// The error text is kept for the caller, and execution then falls through to
					// the cached profile below.
					errorMsg = result.getError().getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null)
					mCollector.cancel();
			}
		}
		// 此处拿本地缓存的信息用于展示 更新基本用户信息
		friendUserInfo = seaUserInfoCache.get();
		// 跟新内存用户信息
		if (friendUserInfo != null) {
			UserInfoImpl tempUserDetailInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
			if(tempUserDetailInfo==null){
				tempUserDetailInfo = new UserInfoImpl();
				BaseApplication.getInstance().setSeaUserDetailInfoImpl(tempUserDetailInfo);
			}
			convertTo(friendUserInfo, tempUserDetailInfo);
		}
		// False even when the cache supplied a profile, so callers can tell fresh data from cached
		// data.
		return false;
	}

	/**
	 *
	 * @param from 获取信息
	 * @param to 存储信息
	 */
	private void convertTo(SeaFriendUserInfo from, UserInfoImpl to) {
		// Copies the profile fields onto the target and stores a reference to the source object
		// itself in to.friendUserInfo, not a copy.
		to.setUserId(from.userid);
		to.setUserName(from.username);
		to.setRealname(from.realname);
		to.setSex(from.sex);
		to.setMobile(from.mobilephone);
		to.setEmail(from.email);
		to.setAvatar(from.avatar);
		to.isUploadedPhone = from.isuploadPhone;
		to.setDescription(from.description);
		to.seadefaultrootid = from.defaultrootid;
		to.seadefaultCompanyname = from.companyname;
		to.seaNewFriendCount = from.systemessagecount;
		to.remarkname = from.remarkname;
		to.albumbg = from.albumbg;
		to.friendUserInfo = from;
	}
}
