/*
 * Fetches the current user's pending counts for three modules and reports them as OverWorkInfo
 * entries. execute runs an OverTask on the notification executor, and no dialog is shown.
 * doInBackground asks getData for the items of a WorkPacket2 GET reply that carries a
 * WorksRemindNumsInfo for the user. It then expands each remind-count item into one entry per
 * module. The listener receives the list on the UI thread, and the list is empty rather than null
 * when the query fails.
 */
package com.cms.activity.utils.overworktask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.WorkPacket2;
import com.cms.xmpp.packet.model.OverWorkInfo;
import com.cms.xmpp.packet.model.WorksInfo2;
import com.cms.xmpp.packet.model.WorksRemindNumsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class OverWorkTask {

	private OverTask task;
	private OnOverWorkTaskCompleteListener onOverWorkCompleteListener;

	public OverWorkTask(
			OnOverWorkTaskCompleteListener onOverWorkCompleteListener) {
		this.onOverWorkCompleteListener = onOverWorkCompleteListener;
	}

	public void execute() {
		task = new OverTask();
		// Runs on ThreadUtils.LOAD_SYS_NOTIFICATION rather than the general pool the sibling tasks
		// use.
		task.executeOnExecutor(ThreadUtils.LOAD_SYS_NOTIFICATION);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
			task.onCancelled();
		}
	}

	class OverTask extends AsyncTask<Void, Void, ArrayList<OverWorkInfo>> {

		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<OverWorkInfo> doInBackground(Void... params) {
			// Starts empty and is returned even when getData gives null, so the listener never
			// receives null.
			ArrayList<OverWorkInfo> owis = new ArrayList<OverWorkInfo>();
			List<WorksInfo2> list = getData(XmppManager.getInstance().getUserId());

			if (list != null && list.size() > 0) {
				for (WorksInfo2 wi : list) {
					// Items of any other WorksInfo2 type in the reply are skipped.
					if (wi instanceof WorksRemindNumsInfo) {
						WorksRemindNumsInfo info = (WorksRemindNumsInfo) wi;
						OverWorkInfo w = new OverWorkInfo();
						// Module ids map 1 to task counts, 2 to ask-for counts and 3 to ask-help
						// counts. For example, a reply item with 4, 0 and 2 yields the entries
						// (1,4), (2,0) and (3,2).
						w.setModuleId(1);
						w.setNums(info.getTasknums());
						owis.add(w);
						OverWorkInfo w1 = new OverWorkInfo();
						w1.setModuleId(2);
						w1.setNums(info.getAskfornums());
						owis.add(w1);
						OverWorkInfo w2 = new OverWorkInfo();
						w2.setModuleId(3);
						w2.setNums(info.getAskhelpnums());
						owis.add(w2);
					}
				}
			}

			return owis;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		public List<WorksInfo2> getData(int userId) {
			XmppManager xmpp = XmppManager.getInstance();

			// No xmppPreExecute call is made here, so an unconnected or unauthenticated manager
			// simply yields null.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				IQ response = null;
				collector = null;
				WorkPacket2 packet = new WorkPacket2();
				packet.setType(IQ.IqType.GET);
				WorksRemindNumsInfo remindNumsInfo = new WorksRemindNumsInfo();
				remindNumsInfo.setUserId(userId);

				packet.addItem(remindNumsInfo);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					// Waits twenty times the Smack reply timeout; a 5000 ms setting gives 100000
					// ms.
					int timeOut = SmackConfiguration.getPacketReplyTimeout() * 20;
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
					// A reply with no items is reported as null, the same as a failure.
					return count > 0 ? resultPacket.getItems() : null;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<OverWorkInfo> result) {
			if (onOverWorkCompleteListener != null) {
				onOverWorkCompleteListener.onOverWorkComplete(result);
			}
		}
	}

	public interface OnOverWorkTaskCompleteListener {

		void onOverWorkComplete(ArrayList<OverWorkInfo> result);
	}
}
