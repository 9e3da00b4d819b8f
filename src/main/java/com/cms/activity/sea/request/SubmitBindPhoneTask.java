/*
 * Sends a SeaFriedsPacket holding a phone number and an optional code over the inherited XMPP
 * connection, then waits up to the Smack reply timeout for the matching reply. The result is true
 * for a non-error reply and null otherwise. An error reply also leaves its message in errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.common.Util;
import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitBindPhoneTask extends BaseSeaAsyncTask<Boolean> {
	private  Context context;
	private String phone;
	private String code;

	public SubmitBindPhoneTask(Context context,OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
			// GET is the default, and the type switches to SET only when Util.isNullOrEmpty
			// reports the code non-empty. This lets the same task send either a phone number alone
			// or a phone number with a code.
			friedsPacket.setType(IQ.IqType.GET);
			if (!Util.isNullOrEmpty(code)) {
				friedsPacket.setType(IQ.IqType.SET);
			}
			friedsPacket.issetphone = phone;
			friedsPacket.code = code;

			mCollector = connection.createPacketCollector(new PacketIDFilter(
					friedsPacket.getPacketID()));
			IQ response = null;
			try {
				connection.sendPacket(friedsPacket);

				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				response = (IQ) mCollector.nextResult(timeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(mCollector != null)
					mCollector.cancel();
			}
			// The reply is examined after the finally block, so the collector is already cancelled
			// whatever the outcome.
			if (response != null && response.getType() != IQ.IqType.ERROR) {

				return true;

			} else if (response != null) {
				errorMsg = response.getError().getMessage();
			}
		}
		return null;
	}
}
