/*
 * Fetches the number of pending applications to join one society and hands it to a listener as an
 * int. execute starts a new inner AsyncTask on the ThreadUtils executor with the society id.
 * doInBackground sends a society request carrying that id, waits for the reply that matches its
 * packet ID, and reads regnums from the first returned item. No dialog is shown. Each failure path
 * (no connection, a timeout, an ERROR reply or an empty item list) yields 0, so the listener
 * cannot tell a failure from zero applicants.
 */
package com.cms.activity.utils.societytask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 获取申请加入社团的人数信息
 * 
 */
public class SocietyApplyingJoinNumTask {
	private OnGetApplyingNumCompleteListener onGetApplyingNumCompleteListener;

	private SocietyGetApplyingJoinNumTask societyGetApplyingJoinNumTask;

	public SocietyApplyingJoinNumTask(
			OnGetApplyingNumCompleteListener onGetApplyingNumCompleteListener) {
		this.onGetApplyingNumCompleteListener = onGetApplyingNumCompleteListener;
	}

	public void execute(int societyid) {

		societyGetApplyingJoinNumTask = new SocietyGetApplyingJoinNumTask();
		societyGetApplyingJoinNumTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, societyid);
	}

	public void cancleTask() {
		if (societyGetApplyingJoinNumTask != null) {
			societyGetApplyingJoinNumTask.cancel(true);
		}
	}

	class SocietyGetApplyingJoinNumTask extends AsyncTask<Integer, Void, Integer> {
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (params != null && params.length != 0) {
				return loadRemoteData(params[0]);
			} else {
				return 0;
			}
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private int loadRemoteData(int societyid) {
			int result = 0;
			IQ result1 = null;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection con = xmppManager.getConnection();
				// The packet type is not set, so it goes out with Smack's IQ default, GET, rather
				// than the SET used by the add and delete tasks.
				SocietyPacket societyPacket = new SocietyPacket();
				SocietiesInfo societyinfo = new SocietiesInfo();
				societyinfo.setSocietyid(societyid);
				societyPacket.addItem(societyinfo);
				try {
					collector = con.createPacketCollector(new PacketIDFilter(
							societyPacket.getPacketID()));
					con.sendPacket(societyPacket);
					result1 = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null){
						collector.cancel();
						}
				}
				if ( result1 == null) {
					return 0;
				} else if (result1.getType() == IQ.IqType.ERROR) {
					return 0;
				} else {
					SocietyPacket resultPacket = (SocietyPacket) result1;
					// Only the first item is read; for example, a reply whose first item has
					// regnums 3 makes the listener receive 3.
					List<SocietiesInfo> temp = resultPacket.getItems();
					if (temp == null || temp.size() == 0) {
						return 0;
					} else {
						result = temp.get(0).getRegnums();
					}
				}
			}
			return result;
		}

		/**
		 * Runs on the UI thread; a cancelled task skips this method, so the listener is not
		 * called.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			if (onGetApplyingNumCompleteListener != null) {
				onGetApplyingNumCompleteListener
						.onGetApplyingNumComplete(result);
			}
		}
	}

	public interface OnGetApplyingNumCompleteListener {
		public void onGetApplyingNumComplete(int num);
	}
}
