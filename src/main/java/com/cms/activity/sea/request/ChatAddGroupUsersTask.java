/*
 * Adds users to an existing chat group: after setUserIds and setGroupId, the task sends one SET
 * packet carrying a group-users record with isadd set to 1, then waits for the reply with the same
 * packet id. Any non-error reply within Smack's reply timeout gives true. An error reply copies
 * its message into errorMsg, and a timeout or exception leaves the result false.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 添加群成员
 */
public class ChatAddGroupUsersTask extends BaseSeaAsyncTask<Boolean> {

	private String userIds;
	private int groupId;
	private Context context;

	public ChatAddGroupUsersTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
		this.context = context;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean f = false;
		// Prepares the connection with xmppParams before the authentication and connection check
		// below.
		xmppManager.xmppPreExecute(xmppParams);

		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			IQ iq = null;
			SeaChatMessagePacket seap = new SeaChatMessagePacket();
			seap.setType(IQ.IqType.SET);
			SeaChatMessageGroupUsersInfo seachatgroupuser = new SeaChatMessageGroupUsersInfo();
			seachatgroupuser.messagegroupid = groupId;
			seachatgroupuser.isadd = 1;// 添加
			seachatgroupuser.userids = userIds;
			seap.seaChatMessageGroupUsersInfo = seachatgroupuser;

			// Created before sendPacket so a fast reply cannot arrive before the collector is
			// listening.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					seap.getPacketID()));
			try {
				connection.sendPacket(seap);
				iq = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (null == iq) {

				} else if (iq.getType() != IQ.IqType.ERROR) {
					f = true;

				} else {
					errorMsg = iq.getError().getMessage();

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
