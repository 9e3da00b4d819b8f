/*
 * Creates a chat group from a name and a user id list, and afterwards exposes the new group id
 * through getGroupid. doInBackground sends a SET packet whose groups record has isadd set to 1,
 * then waits up to Smack's reply timeout for the reply that matches its packet id. A non-error
 * reply makes the result true. The new id is taken from the receiveuserid of the first chat
 * message in that reply, and it stays 0 when the reply carries no messages.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 建群
 */
public class ChatCreateGroupTask extends BaseSeaAsyncTask<Boolean> {

	private String groupName;
	private int groupid;
	private String userIds;
	private Context context;

	public ChatCreateGroupTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
		this.context = context;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Only meaningful after doInBackground has finished, for example from onSuccess; before that,
	 * or when the reply had no messages, it returns 0.
	 */
	public int getGroupid() {
		return groupid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean f = false;
		xmppManager.xmppPreExecute(xmppParams);

		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			IQ iq = null;
			SeaChatMessagePacket seap = new SeaChatMessagePacket();
			seap.setType(IQ.IqType.SET);
			SeaChatMessageGroupsInfo seachatracord = new SeaChatMessageGroupsInfo();
			seachatracord.isadd = 1;// 新增
			seachatracord.userids = userIds;
			seachatracord.messagegroupname = groupName;
			seap.seaChatMessageGroupsInfo = seachatracord;

			// Registered before sending so the reply keyed by this packet id is not missed.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					seap.getPacketID()));
			try {
				connection.sendPacket(seap);
				iq = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (iq.getType() == IQ.IqType.ERROR) {
					errorMsg = iq.getError().getMessage();
				} else {
					f = true;
					SeaChatMessagePacket result = (SeaChatMessagePacket) iq;
					SeaChatMessagesInfo seaChatMessagesInfo = result.seaChatMessagesInfo;
					if (seaChatMessagesInfo != null
							&& seaChatMessagesInfo.chatMsgs != null
							&& seaChatMessagesInfo.chatMsgs.size() > 0) {
						SeaChatMessageInfo msginfo = seaChatMessagesInfo.chatMsgs
								.get(0);
						groupid = msginfo.receiveuserid;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != mCollector) {
					mCollector.cancel();
				}
			}

		}
		return f;
	}

}
