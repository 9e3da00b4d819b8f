/*
 * Loads one page of work items for a user and day from the server. execute starts a Task on the
 * shared pool. Its getData sends a WorkPacket GET with a WorksInfo holding page size, page number,
 * user id and day, then waits for the reply with the same packet ID and returns that reply's
 * items. onPostExecute passes the list to the listener, which gets null whenever nothing usable
 * came back.
 */
package com.cms.activity.utils.overworktask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.WorkPacket;
import com.cms.xmpp.packet.model.WorksInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTask {

	/**
	 * Page size sent with every request.
	 */
	private final int PAGENUM = 10;

	private Task task;
	private OnWorkTaskCompleteListener onWorkCompleteListener;

	public WorkTask(OnWorkTaskCompleteListener onWorkCompleteListener) {
		this.onWorkCompleteListener = onWorkCompleteListener;
	}

	public void execute(int page, int userId, String day) {
		task = new Task(page, userId, day);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
			// Calling onCancelled directly stops the wait on the current collector right away.
			task.onCancelled();
		}
	}

	class Task extends AsyncTask<Void, Void, List<WorksInfo>> {

		private int page;
		private int userId;
		private String day;
		private PacketCollector collector = null;

		public Task(int page, int userId, String day) {
			this.page = page;
			this.userId = userId;
			this.day = day;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<WorksInfo> doInBackground(Void... params) {
			return getData(page, userId, day);
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private List<WorksInfo> getData(int page, int userId, String day) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				IQ response = null;
				collector = null;
				WorkPacket packet = new WorkPacket();
				packet.setType(IQ.IqType.GET);
				WorksInfo info = new WorksInfo();
				info.setSize(PAGENUM);
				info.setPage(page);
				info.setUserId(userId);
				info.setDay(day);
				packet.addItem(info);
				try {
					// The collector is registered before sendPacket, so a reply matched by packet
					// ID is captured even if it arrives at once.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Null covers several cases: no authenticated connection, an exception or timeout,
				// an ERROR reply, or a reply with zero items. The listener cannot tell these
				// apart.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return null;
				} else {
					WorkPacket resultPacket = (WorkPacket) response;
					int count = resultPacket.getItemCount();
					return count > 0 ? resultPacket.getItems() : null;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<WorksInfo> result) {
			if (onWorkCompleteListener != null) {
				onWorkCompleteListener.onWorkComplete(result);
			}
		}
	}

	public interface OnWorkTaskCompleteListener {

		void onWorkComplete(List<WorksInfo> result);
	}
}
