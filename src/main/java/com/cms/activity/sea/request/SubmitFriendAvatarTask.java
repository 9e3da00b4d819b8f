/*
 * Sends an IQ SET packet that sets the issetavatar value for one friend user id, then waits for
 * the reply with the same packet id. A non-error reply returns true, and an error reply puts its
 * text in errorMsg. A timeout, an exception or a missing connection returns null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitFriendAvatarTask extends BaseSeaAsyncTask<Boolean> {

	private Context context;
	private int frienduserid;
	private int friendId;
	private int issetavatar;

	public SubmitFriendAvatarTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public void setIssetavatar(int issetavatar) {
		this.issetavatar = issetavatar;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		// Unless the session is both authenticated and connected, nothing is sent and the result
		// is null.
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();
			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			friedsPacket.setType(IQ.IqType.SET);
			friedsPacket.setFrienduserid(frienduserid);
			// The int from setIssetavatar is written straight into the packet; if it is unset, 0
			// is sent.
			friedsPacket.issetavatar = issetavatar;
			// Created before sending so that a fast reply carrying this packet id is still
			// collected.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);
				// Waits the configured reply timeout, and the worker thread blocks until the
				// reply comes or the wait ends.
				response = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (mCollector != null) {
					// Cancelling in finally removes the collector from the connection even when
					// sending throws.
					mCollector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				return true;
			} else if (response != null) {
				errorMsg = response.getError().getMessage();
			}
		}
		return null;
	}
}
