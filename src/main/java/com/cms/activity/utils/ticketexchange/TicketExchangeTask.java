/*
 * Loads a single exchange record from the server over XMPP on a background thread and delivers it
 * to a listener on the main thread. execute starts an inner AsyncTask on the
 * ThreadUtils.LOAD_SYS_NOTIFICATION executor. Its background step sends a TicketExchangePacket,
 * waits for the reply with the same packet ID and picks the first record. onPostExecute then hands
 * that record, or null, to the listener, and cancleTask stops the latest task along with its
 * pending reply wait.
 */
package com.cms.activity.utils.ticketexchange;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketExchangePacket;
import com.cms.xmpp.packet.model.TicketExchangeRecord;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

// 麒麟券兑换获取数据接口
public class TicketExchangeTask {

	private OnTicketExchageCompleteListener onTicketExchageCompleteListener;
	
	/**
	 * Only the most recently started task is kept, so after two execute calls cancleTask reaches
	 * only the second.
	 */
	private TicketTask task;

	public TicketExchangeTask(OnTicketExchageCompleteListener onTicketExchageCompleteListener) {
		this.onTicketExchageCompleteListener = onTicketExchageCompleteListener;
	}

	public void execute() {
		task = new TicketTask();
		task.executeOnExecutor(ThreadUtils.LOAD_SYS_NOTIFICATION);
	}

	/**
	 * Calls onCancelled directly as well as cancel(true) so the reply collector is released at
	 * once, without waiting for the framework's own cancellation callback.
	 */
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
			task.onCancelled();
		}
	}

	class TicketTask extends AsyncTask<Void, Void, TicketExchangeRecord> {

		/**
		 * Held in a field while a reply is awaited so onCancelled can cancel it from another
		 * thread.
		 */
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TicketExchangeRecord doInBackground(Void... params) {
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
		 * Returns null when the session is not authenticated and connected, when the wait fails or
		 * times out, on an error reply, or when the reply lists no records.
		 */
		private TicketExchangeRecord loadRemoteData() {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(params);

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				IQ response = null;
				collector = null;
				TicketExchangePacket packet = new TicketExchangePacket();
				packet.setIsnow(1);
				
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// The response is examined after the finally block, so the collector has already
				// been cancelled by this point.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TicketExchangePacket ticketPacket = (TicketExchangePacket) response;
					if(ticketPacket.getTickets() != null && ticketPacket.getTickets().size() > 0){
						// Only the first record is used; any further records in the reply are
						// ignored.
						return ticketPacket.getTickets().get(0);
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(TicketExchangeRecord result) {
			// This does not run for a cancelled task; otherwise the listener receives null results
			// too and must handle them.
			if (onTicketExchageCompleteListener != null) {
				onTicketExchageCompleteListener.onTicketExchageComplete(result);
			}
		}
	}

	public interface OnTicketExchageCompleteListener {
		public void onTicketExchageComplete(TicketExchangeRecord ticketExchangeRecord);
	}

}
