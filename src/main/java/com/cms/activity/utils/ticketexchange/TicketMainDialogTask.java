/*
 * Loads efficiency details over XMPP on a background thread. It stores them on the application
 * object and then passes them to a listener on the main thread. execute starts an inner AsyncTask
 * on the ThreadUtils.LOAD_SYS_NOTIFICATION executor. Its background step sends a TicketNewPacket
 * requesting the details and waits for the reply with the same packet ID. The isAutoConnectNet
 * flag decides whether xmppPreExecute runs first. cancleTask stops the latest task and releases
 * its reply collector.
 */
package com.cms.activity.utils.ticketexchange;

import android.os.AsyncTask;

import com.cms.base.BaseApplication;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

// 麒麟券首页内容
public class TicketMainDialogTask {

	private OnTicketMainDialogCompleteListener onTicketExchageCompleteListener;
	private TicketTask task;
	/**
	 * When false, the background step skips xmppPreExecute and proceeds only if a session is
	 * already authenticated and connected. The flag is read on the background thread, so set it
	 * before calling execute.
	 */
	public boolean isAutoConnectNet = true;
	public TicketMainDialogTask(OnTicketMainDialogCompleteListener onTicketExchageCompleteListener) {
		this.onTicketExchageCompleteListener = onTicketExchageCompleteListener;
	}

	public void execute() {
		task = new TicketTask();
		task.executeOnExecutor(ThreadUtils.LOAD_SYS_NOTIFICATION);
	}

	/**
	 * Invokes onCancelled directly after cancel(true) so the collector is cancelled immediately
	 * from the calling thread.
	 */
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
			task.onCancelled();
		}
	}

	class TicketTask extends AsyncTask<Void, Void, TicketEfficiencydetailsInfo> {

		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TicketEfficiencydetailsInfo doInBackground(Void... params) {
			return loadRemoteData();
		}

		@Override
		public void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		/**
		 * Returns null when there is no authenticated, connected session, when sending fails or
		 * the wait times out, or on an error reply.
		 */
		private TicketEfficiencydetailsInfo loadRemoteData() {
			XmppManager xmpp = XmppManager.getInstance();
			if(isAutoConnectNet){
				XmppManager.XmppParams params = new XmppManager.XmppParams();
				xmpp.xmppPreExecute(params);
			}

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				IQ response = null;
				collector = null;
				TicketNewPacket packet = new TicketNewPacket();
				// Asks for efficiency details by setting the request flag and attaching an empty
				// TicketEfficiencydetailsInfo for the reply to fill.
				packet.isgetefficiencydetails = 1;
				TicketEfficiencydetailsInfo dinfo = new TicketEfficiencydetailsInfo();
				packet.ticketEfficiencydetailsInfo = dinfo;
				
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					// Blocks for up to Smack's reply timeout; a timeout leaves response null.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TicketNewPacket ticketPacket = (TicketNewPacket) response;
					// Returns whatever details object the parsed reply carries, which may itself
					// be null.
					return ticketPacket.ticketEfficiencydetailsInfo;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(TicketEfficiencydetailsInfo result) {
			// The result is stored on the application object before the listener runs. It replaces
			// any earlier value even when the result is null, so code reading that field sees the
			// outcome of the latest load.
			BaseApplication.getInstance().efficiencydetailsInfo  = result;
			if (onTicketExchageCompleteListener != null) {
				onTicketExchageCompleteListener.onTicketExchageComplete(result);
			}
		}
	}

	public interface OnTicketMainDialogCompleteListener {
		public void onTicketExchageComplete(TicketEfficiencydetailsInfo result);
	}

}
