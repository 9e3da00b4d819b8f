/*
 * Fetches friend-related system messages with an IQ GET that carries isapply, and waits up to
 * 100000 ms for the matching reply. On a non-error reply, it saves the first message's ID to
 * shared preferences. It then turns any phone-book address entries in the reply into
 * SeaFriendSysmsgInfo items and appends them after the server's messages. It returns null when the
 * session is not authenticated or connected, when no reply arrives, or on an ERROR reply, which
 * also sets errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载好友申请人
 */
public class LoadApplyFriendTask extends BaseSeaAsyncTask<List<SeaFriendSysmsgInfo>>{
	private Context context;
	/**
	 * Filled from the connection's user ID during doInBackground.
	 */
	private int iUserId;
	private SharedPreferencesUtils sharedPrefsUtils;
	
	/**
	 * 是否申请好友
	 */
	private int isapply;
	
	public LoadApplyFriendTask(Context context, OnRequestEvent<List<SeaFriendSysmsgInfo>> onRequestListener) {
		super(onRequestListener);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
	}

	public int getIsapply() {
		return isapply;
	}

	public void setIsapply(int isapply) {
		this.isapply = isapply;
	}

	@Override
	protected List<SeaFriendSysmsgInfo> doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if(xmppManager.isAuthenticated()&&xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			iUserId = connection.getUserId();
			
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.GET);
			friedsPacket.setIsapply(isapply);
			mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				// The wait is given explicitly in milliseconds here, not taken from
				// SmackConfiguration.
				response = (IQ) mCollector.nextResult(100000);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(mCollector!=null){
					mCollector.cancel();
				}
			}
			// A null response (timeout or exception) and an ERROR reply both fall to the else
			// branch.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				friedsPacket = (SeaFriedsPacket) response;
				SeaFriendSysmsgsInfo finfos = friedsPacket.getSeaFriendSysmsgsInfo();
				List<SeaFriendSysmsgInfo> friendSysmsgs = finfos.getFriendSysmsgs();
				// Only the first entry's ID is saved; an empty list leaves the stored value
				// unchanged.
				if(friendSysmsgs.size() > 0){
					int id = friendSysmsgs.get(0).getId();
					sharedPrefsUtils.saveSeaNewFriendSysMsgid(id);
				}
				// Address entries are optional in the reply; without them the server messages are
				// returned alone.
				if(friedsPacket.seaFriendAddressesInfo != null){
					List<SeaFriendSysmsgInfo> tinfos = new ArrayList<SeaFriendSysmsgInfo>();
					List<SeaFriendAddressInfo> ainfos = friedsPacket.seaFriendAddressesInfo.getFriendAddressInfos();
					for (SeaFriendAddressInfo addressInfo : ainfos) {
						SeaFriendSysmsgInfo sysmsgInfo = new SeaFriendSysmsgInfo();
						sysmsgInfo.avatar = addressInfo.avatar;
						// Both sender and receiver are set to the address user's ID.
						sysmsgInfo.setReceiveuserid(addressInfo.userid);//自定义使用此字段
						sysmsgInfo.setSenduserid(addressInfo.userid);//自定义使用此字段
						sysmsgInfo.friendrealusername = addressInfo.realname;
						sysmsgInfo.friendusername = addressInfo.username;
						sysmsgInfo.remarkname = addressInfo.remarkname;
						sysmsgInfo.sex = addressInfo.sex;
						sysmsgInfo.phoneUserName = addressInfo.name;
						sysmsgInfo.phoneNum = addressInfo.phone;
						// Every synthesized entry gets the same constant message text.
						sysmsgInfo.setSystemmessage("添加");//自定义使用此字段
						tinfos.add(sysmsgInfo);
					}
					// Appended after the server messages, so converted address entries always come
					// last.
					friendSysmsgs.addAll(tinfos);
				}
				return friendSysmsgs;
			} else {
				// Only an ERROR reply has an error to read; a missing reply leaves errorMsg
				// untouched.
				if(response != null) {
					errorMsg = response.getError().getMessage();
				}
				return null;
			}
		}
		return null;
	}

}
