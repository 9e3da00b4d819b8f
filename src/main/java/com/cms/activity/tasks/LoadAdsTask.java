/*
 * Requests advertisement entries from the connected XMPP server with a custom IQ packet and passes
 * the returned list to the listener on the UI thread. The list is null when the connection is not
 * authenticated, the request throws or times out, the reply is an error, or it carries no ads
 * info.
 */
package com.cms.activity.tasks;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AdsPacket;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.AdsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadAdsTask extends AsyncTask<Void, Void, List<AdInfo>> {
	public interface OnLoadFinishListener {
		void onFinish(List<AdInfo> result);
	}

	private OnLoadFinishListener loadFinishListener;
	private PacketCollector collector = null;

	public LoadAdsTask(OnLoadFinishListener listener) {
		this.loadFinishListener = listener;
	}

	@Override
	protected void onPostExecute(List<AdInfo> result) {
		super.onPostExecute(result);
		// There is no null check here, so the listener given to the constructor must be non-null
		// and must accept a null list.
		loadFinishListener.onFinish(result);
	}

	@Override
	protected List<AdInfo> doInBackground(Void... params) {
		XmppManager xm = XmppManager.getInstance();
		if (xm.isConnected() && xm.isAuthenticated()) {
			XMPPConnection conn = xm.getConnection();

			AdsPacket packet = new AdsPacket();
			AdsInfo infos = new AdsInfo();
			packet.adsInfo = infos;
			// The collector is registered before sending, so a reply matching the packet ID cannot
			// arrive before anything is listening for it.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			IQ response = null;
			try {
				conn.sendPacket(packet);
				// Waits at most the Smack reply timeout; null means no matching reply arrived in
				// time.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					// Cancelling removes the collector from the connection whether or not a reply
					// came.
					collector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				packet = (AdsPacket) response;
				if (packet.adsInfo != null) {
					return packet.adsInfo.getAds();
				}
			}
		}
		return null;
	}

}
