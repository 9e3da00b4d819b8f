/*
 * Renames a chat group: once setGroupId and setGroupName have been called, the task sends a SET
 * packet whose groups record carries the group id, the new name and isedit set to 1. It then waits
 * up to Smack's reply timeout for the answer with the same packet id. Any non-error reply yields
 * true. An error reply stores its message in errorMsg, and a timeout or exception leaves false,
 * which the listener sees through the Boolean.
 */
package com.cms.activity.sea.request;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 修改群名称
 */
public class ChatEditGroupNameTask extends BaseSeaAsyncTask<Boolean> {

	private String groupName;
	private int groupId;

	public ChatEditGroupNameTask(OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);

	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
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
			seachatracord.messagegroupid = groupId;
			seachatracord.isedit = 1;// 修改
			seachatracord.messagegroupname = groupName;
			seap.seaChatMessageGroupsInfo = seachatracord;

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
				// Removes the collector from the connection whether the wait succeeded, timed out
				// or threw.
				if (null != mCollector) {
					mCollector.cancel();
				}
			}

		}
		return f;
	}

}
