/*
 * Fetches the list of response types from the server over XMPP in a background task. It returns
 * null when the connection is not ready, on error or timeout, or when the reply is empty.
 * onPreExecute and onPostExecute only call their super methods, so nothing here uses the result
 * beyond returning it from doInBackground.
 */
package com.cms.activity.utils;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveTypePacket;
import com.cms.xmpp.packet.model.RestypeInfo;
import com.cms.xmpp.packet.model.RestypesInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class GetResponsiveTypeTask extends AsyncTask<Boolean, Void, List<RestypeInfo>> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	 
	@Override
	protected List<RestypeInfo> doInBackground(Boolean... params) {
		
		List<RestypeInfo> resultList = loadInfoRemote();
		if (resultList == null)
			resultList = null;
		return resultList;
	}

	@Override
	protected void onPostExecute(List<RestypeInfo> result) {
		super.onPostExecute(result);
	} 
		
		
	/**
	 * Sends one ResponsiveTypePacket holding an empty RestypesInfo and waits on the calling thread
	 * for the reply with the same packet ID.
	 */
	private List<RestypeInfo> loadInfoRemote() {
		PacketCollector collector = null;
		XmppManager xmppManager = XmppManager.getInstance();
		// xmppPreExecute runs first; the connection must then be both connected and authenticated,
		// or null is returned without sending.
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();
			IQ response = null;
			ResponsiveTypePacket loginUserPacket = new ResponsiveTypePacket();
			RestypesInfo loginUserInfo = new RestypesInfo();
			loginUserPacket.addItem(loginUserInfo);
			try {
				// The collector is registered before sending so a fast reply cannot be missed; it
				// is cancelled in finally on every path.
				collector = connection.createPacketCollector(new PacketIDFilter(loginUserPacket.getPacketID()));
				connection.sendPacket(loginUserPacket);
				// nextResult returns null if no reply arrives within the reply timeout, which
				// leads to the null return below.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				ResponsiveTypePacket rspacket = (ResponsiveTypePacket) response;
				if (rspacket.getItemCount() > 0) {
					loginUserInfo = rspacket.getItems().get(0);
					// Only the first item is read, and an empty type list is reported as null, the
					// same as a failure.
					return loginUserInfo.getRestypeInfo().size() > 0 ? loginUserInfo.getRestypeInfo() : null;
				} 
				 
			}
		}
		return null;
	}
	
}
