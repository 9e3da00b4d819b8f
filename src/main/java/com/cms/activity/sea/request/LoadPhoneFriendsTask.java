/*
 * Produces the phone-book contact list with friend-request state. It first requests the
 * apply-related friend data (isapply 1) from the server, and a missing or error reply leaves both
 * the system-message and invitation sections null. Each contact, except the current user's own
 * number, becomes one entry. Its status is taken from a matching system message, then from a
 * matching invitation, and otherwise it is a bare entry named after the contact. Search mode, set
 * through setSearch and setKeyword before execution, removes the header row and keeps only
 * contacts whose number or name contains the keyword.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.sea.common.PhoneBook;
import com.cms.adapter.PhoneBookInfo;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgsInfo;
import com.cms.xmpp.packet.model.SeaUserInvitationInfo;
import com.cms.xmpp.packet.model.SeaUserInvitationsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class LoadPhoneFriendsTask extends BaseSeaAsyncTask<List<SeaFirendInfoImpl>>{
	private PhoneBook phoneBook;
	/**
	 * Controls the leading header row and, together with a non-empty keyword, the filtering.
	 */
	private boolean isSearch;
	private String keyword;

	public LoadPhoneFriendsTask(Context context, OnRequestEvent<List<SeaFirendInfoImpl>> onRequestListener) {
		super(onRequestListener);
		phoneBook=new PhoneBook(context);
	}

	public void setSearch(boolean isSearch){
		this.isSearch=isSearch;
	}

	public void setKeyword(String keyword){
		this.keyword=keyword;
	}

	@Override
	public List<SeaFirendInfoImpl> doInBackground(Void... params) {
		ISeaFriendsProvider provider=DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
		provider.getFriendUsers().getList();
		xmppManager.xmppPreExecute(xmppParams);
		SeaFriendSysmsgsInfo finfos = null;
		SeaUserInvitationsInfo inInfo=null;
		// Without an authenticated, connected session nothing is sent, and contacts are listed
		// without server status.
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.GET);
			friedsPacket.setIsapply(1);
			// Registering the ID-filtered collector before sendPacket keeps an immediate reply
			// from being lost.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				// The wait is bounded by Smack's packet reply timeout. A timeout gives null, and
				// exceptions are printed and swallowed.
				response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(mCollector!=null){
					// Always unregisters the collector, including after an exception.
					mCollector.cancel();
				}
			}

			// A null response or an ERROR reply leaves both sections null rather than failing the
			// task.
			if (response != null&&response.getType() != IQ.IqType.ERROR) {
				friedsPacket=(SeaFriedsPacket)response;
				finfos=friedsPacket.getSeaFriendSysmsgsInfo();
				inInfo=friedsPacket.invitationsInfo;
			}
		}

		List<SeaFirendInfoImpl> allList=new ArrayList<SeaFirendInfoImpl>();
		IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl mUserInfoImpl=userProvider.getUserById(iUserId);
		if (!isSearch) {
			SeaFirendInfoImpl i = new SeaFirendInfoImpl();
			/**给这条type=1标示是用户数据，需要显示在最上方**/
			i.viewType = 1;
			allList.add(i);
		}
		List<PhoneBookInfo> infos=phoneBook.get();
		if (infos!=null) {
			for (PhoneBookInfo b:infos) {
				// The current user's own number, compared against their stored user name, never
				// appears in the list.
				if (mUserInfoImpl.getUserName()!=null&&mUserInfoImpl.getUserName().equals(b.getPhoneNumber())) {
					continue;
				}
				// With isSearch set but keyword empty or null, this branch is skipped and the
				// contact is handled unfiltered.
				if (isSearch&&!Util.isNullOrEmpty(keyword)) {
					String phoneNum=b.getPhoneNumber();
					String username=b.getContactName();
					// Plain substring test on either field, case-sensitive. For example, keyword
					// "Li" matches contact name "Lily" and drops "Tom" with number "139".
					if ((phoneNum!=null&&phoneNum.indexOf(keyword)!=-1)||(username!=null&&username.indexOf(keyword)!=-1)) {
						SeaFirendInfoImpl info = null;
						// System messages take priority over invitations, and a bare entry is the
						// last resort.
						if (finfos!=null) {
							info=getFriendInfoFromSysmsg(finfos.getFriendSysmsgs(), b);
						}
						if (info==null&&inInfo!=null) {
							info=getFriendInfoFromInitations(inInfo.getSeainvitations(), b);
						}
						if (info==null) {
							info=new SeaFirendInfoImpl();
							info.setFriendusername(b.getContactName());
						}
						// Applied to every entry regardless of its source.
						info.phoneNum=b.getPhoneNumber();
						info.viewType = 0;
						allList.add(info);
					}
					continue;
				}
				SeaFirendInfoImpl info = null;
				if (finfos!=null) {
					info=getFriendInfoFromSysmsg(finfos.getFriendSysmsgs(), b);
				}
				if (info==null&&inInfo!=null) {
					info=getFriendInfoFromInitations(inInfo.getSeainvitations(), b);
				}
				if (info==null) {
					info=new SeaFirendInfoImpl();
					info.setFriendusername(b.getContactName());
				}
				info.phoneNum=b.getPhoneNumber();
				/**给这条type=0标示是通讯录数据，在界面上显示为通讯录列表**/
				info.viewType = 0;
				allList.add(info);
			}
		}
		return allList;
	}

	/**
	 * Scans for the first system message whose friendusername equals the contact's number and
	 * builds a new entry from it. It uses the contact's name, the server avatar and the server
	 * message. When the sender is the current user and the message is null or empty, a fixed
	 * pending-status text replaces it. Returns null for a null list or no match.
	 */
	private SeaFirendInfoImpl getFriendInfoFromSysmsg(List<SeaFriendSysmsgInfo> flist,PhoneBookInfo b){
		if (flist!=null) {
			for (SeaFriendSysmsgInfo i:flist) {
				if (i.friendusername!=null&&i.friendusername.equals(b.getPhoneNumber())) {
					SeaFirendInfoImpl info=new SeaFirendInfoImpl();
					info.setFriendusername(b.getContactName());
					info.setAvatar(i.getAvatar());
					if (i.getSenduserid()==iUserId&&Util.isNullOrEmpty(i.getSystemmessage())) {
						info.systemmessage="等待验证";
					}else{
						info.systemmessage=i.getSystemmessage();
					}
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * The first invitation whose phone equals the contact's number yields an entry with that phone
	 * as friendusername and the fixed pending-status text, with no avatar.
	 */
	private SeaFirendInfoImpl getFriendInfoFromInitations(List<SeaUserInvitationInfo> flist,PhoneBookInfo b){
		if (flist!=null) {
			for (SeaUserInvitationInfo i:flist) {
				if (i.phone!=null&&i.phone.equals(b.getPhoneNumber())) {
					SeaFirendInfoImpl info=new SeaFirendInfoImpl();
					info.setFriendusername(i.phone);
					info.systemmessage="等待验证";
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the list's own element whose friendusername equals the contact's number, or null.
	 * Nothing in this class calls it.
	 */
	@SuppressWarnings("unused")
	private SeaFirendInfoImpl getFriendInfo(List<SeaFirendInfoImpl> flist,PhoneBookInfo b){
		if (flist!=null) {
			for (SeaFirendInfoImpl i:flist) {
				if (i.getFriendusername()!=null&&i.getFriendusername().equals(b.getPhoneNumber())) {
					return i;
				}
			}
		}
		return null;
	}

}
