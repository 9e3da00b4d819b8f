/*
 * Sends one XMPP IQ of type SET that carries a root id and a text in a CompanyGetPacket, then
 * waits for the reply with the same packet ID. Callers set both values with setParams before the
 * task runs. doInBackground returns true for a non-error reply, and false for an error reply after
 * copying its message into errorMsg. It returns null when the session is not authenticated and
 * connected, when no reply comes within the Smack reply timeout, or when sending throws.
 */
package com.cms.activity.sea.request;

import com.cms.xmpp.packet.CompanyGetPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitApplyCompanyTask extends BaseSeaAsyncTask<Boolean> {

	private int isseaapplyrootid;
	private String isseaapplytxt;
	private PacketCollector collector;

	public SubmitApplyCompanyTask(OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	public void setParams(int isseaapplyrootid, String isseaapplytxt) {
		this.isseaapplyrootid = isseaapplyrootid;
		this.isseaapplytxt = isseaapplytxt;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			connection = xmppManager.getConnection();

			CompanyGetPacket packet = new CompanyGetPacket();
			packet.setType(IQ.IqType.SET);
			packet.setIsseaapplyrootid(isseaapplyrootid);
			packet.setIsseaapplytxt(isseaapplytxt);

			// The collector is registered before sendPacket so that a fast reply is not missed,
			// and the finally block removes it on every path.
			collector = connection.createPacketCollector(new PacketIDFilter(
					packet.getPacketID()));
			try {
				connection.sendPacket(packet);

				IQ response = null;
				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				response = (IQ) collector.nextResult(timeOut);

				if (response != null && response.getType() != IQ.IqType.ERROR) {

					return true;

				} else if (response != null) {
					errorMsg = response.getError().getMessage();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(collector != null)
					collector.cancel();
			}
		}
		return null;
	}
}
