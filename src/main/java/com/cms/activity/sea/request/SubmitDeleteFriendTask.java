/*
 * Asks the server to remove a friend by sending an IQ SET packet with its delete flag set to 1 and
 * the friend's user id. It then waits for the reply with the same packet id. Success yields true,
 * and an error reply stores its message in errorMsg. Every other outcome, including an error
 * reply, a timeout or a missing connection, returns null rather than false.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitDeleteFriendTask extends BaseSeaAsyncTask<Boolean> {

	private Context context;
	/**
	 * Must be set before the task runs; if it is left unset, 0 is sent.
	 */
	private int frienduserid;

	public SubmitDeleteFriendTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public int getFrienduserid() {
		return frienduserid;
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.SET);
			// The value 1 marks the packet as a delete request.
			friedsPacket.setIsdel(1);
			friedsPacket.setFrienduserid(frienduserid);
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				response = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			// A null response means a timeout or an exception during send; that path leaves
			// errorMsg unchanged.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				return true;
			} else if (response != null) {
				errorMsg = response.getError().getMessage();
			}
		}
		return null;
	}
}
