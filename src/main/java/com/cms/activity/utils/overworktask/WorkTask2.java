/*
 * Fetches a user's work items and their timed-out work in one WorkPacket2 GET request. execute
 * runs a Task on the shared pool and sets isLoading, which onPostExecute clears before handing the
 * reply items to the listener. getWorkDatas runs the same request synchronously. getData puts a
 * WorksInfo2 and a WorksTimeOutInfo2 for the user into one packet, waits for the reply with the
 * same packet ID, and returns its items or null.
 */
package com.cms.activity.utils.overworktask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.WorkPacket2;
import com.cms.xmpp.packet.model.WorksInfo2;
import com.cms.xmpp.packet.model.WorksTimeOutInfo2;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * WorkTask2对应WorkPacket2
 */

@Deprecated
public class WorkTask2 {

	private final int PAGENUM = 10;

	private Task task;
	private OnWorkTaskCompleteListener onWorkCompleteListener;

	/**
	 * True from execute until onPostExecute runs. A cancelled task gets onCancelled instead of
	 * onPostExecute, so the flag is not cleared in that case.
	 */
	public boolean isLoading;

	public WorkTask2(OnWorkTaskCompleteListener onWorkCompleteListener) {
		this.onWorkCompleteListener = onWorkCompleteListener;
	}

	public void execute(int page, int userId, String day) {
		isLoading = true;
		task = new Task(page, userId, day);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
			// Calling onCancelled directly stops waiting on the current collector at once.
			task.onCancelled();
		}
	}

	public List<WorksInfo2> getWorkDatas(int userId) {
		// The Task is built only to reuse getData and is never executed, so this call blocks the
		// calling thread for up to the reply timeout.
		Task wt = new Task(0, userId, null);
		return wt.getData(0, userId, null);
	}

	class Task extends AsyncTask<Void, Void, List<WorksInfo2>> {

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
		protected List<WorksInfo2> doInBackground(Void... params) {
			return getData(page, userId, day);
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		public List<WorksInfo2> getData(int page, int userId, String day) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				IQ response = null;
				collector = null;
				WorkPacket2 packet = new WorkPacket2();
				packet.setType(IQ.IqType.GET);
				WorksInfo2 info = new WorksInfo2();
				info.setUserId(userId);
				packet.addItem(info);
				WorksTimeOutInfo2 timeoutWorkInfo = new WorksTimeOutInfo2();
				timeoutWorkInfo.setUserId(userId);
				// Both items travel in the same packet, so a single reply answers the two queries.
				packet.addItem(timeoutWorkInfo);

				try {
					// Registered before sending, so a reply with this packet ID cannot slip past
					// unseen.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					int timeOut = SmackConfiguration.getPacketReplyTimeout();
					response = (IQ) collector.nextResult(timeOut);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return null;
				} else {
					WorkPacket2 resultPacket = (WorkPacket2) response;
					int count = resultPacket.getItemCount();
					// Zero items, an ERROR reply, a timeout or an exception all give null here.
					return count > 0 ? resultPacket.getItems() : null;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<WorksInfo2> result) {
			isLoading = false;
			if (onWorkCompleteListener != null) {
				onWorkCompleteListener.onWorkComplete(result);
			}
		}
	}

	public interface OnWorkTaskCompleteListener {

		void onWorkComplete(List<WorksInfo2> result);
	}
}
