/*
 * Sets the friend-circle cover image by sending an IQ SET packet whose issetcirclebg field holds
 * the attachment id. It then waits for the reply with the same packet id. The error test is
 * written the other way round from the other tasks here but gives the same outcome. A non-error
 * reply returns true, and an error reply fills errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriendCirclePacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitFriendCircleCoverTask extends BaseSeaAsyncTask<Boolean> {

	private Context context;
	private int attid;

	public SubmitFriendCircleCoverTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setAttid(int attid) {
		this.attid = attid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();
			SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();
			friedsPacket.setType(IQ.IqType.SET);
			// The id from setAttid goes into issetcirclebg; if it is unset, 0 is sent.
			friedsPacket.issetcirclebg = attid;

			// Registered before sendPacket so that the reply matching this packet id is not
			// missed.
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
			// A null response skips both branches and leaves errorMsg unchanged.
			if (response != null && response.getType() == IQ.IqType.ERROR) {
				errorMsg = response.getError().getMessage();
			} else if (response != null) {
				return true;
			}
		}
		// An error reply, a timeout or an exception returns null, which reaches onFail.
		return null;
	}

}
