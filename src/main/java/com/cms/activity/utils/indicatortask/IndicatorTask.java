/*
 * Fetches indicator data for a module id from the server with an XMPP GET IQ. execute runs Task on
 * the shared thread pool. Its getData checks the XmppManager connection, sends an IndicatorPacket
 * and waits for the reply with the same packet id. The first item of that reply, or null, goes to
 * the listener on the UI thread. getIndicatorInfo runs the same query synchronously on a
 * connection the caller supplies, without checking the connection state.
 */
package com.cms.activity.utils.indicatortask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.IndicatorPacket;
import com.cms.xmpp.packet.model.IndicatorInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class IndicatorTask {

	private Task task;
	private OnIndicatorCompleteListener onIndicatorCompleteListener;
	public IndicatorTask(
			OnIndicatorCompleteListener onIndicatorCompleteListener) {
		this.onIndicatorCompleteListener = onIndicatorCompleteListener;
	}

	public void execute(int moduleId) {
		task = new Task(moduleId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Besides cancel(true), this calls onCancelled directly, so a pending collector is cancelled
	 * right away on the calling thread.
	 */
	public void cancleTask(){
		if (null != task) {
			task.cancel(true);
			task.onCancelled();
		}
	}

	class Task extends AsyncTask<Void, Void, IndicatorInfo> {

		/**
		 * Shared between getData and onCancelled so that a cancel can stop the wait for the reply.
		 */
		private PacketCollector collector = null;
		private int moduleId = 0;
		
		public Task(int moduleId) {
			this.moduleId = moduleId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected IndicatorInfo doInBackground(Void... params) {
			IndicatorInfo result = getData(moduleId);
			return result;
		}

		@Override
		protected void onCancelled() {
			if (null != collector) {
				collector.cancel();
			}
			super.onCancelled();
		}

		public IndicatorInfo getData(int moduleId) {
			XmppManager manager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			manager.xmppPreExecute(params);
			if (manager.isConnected() && manager.isAuthenticated()) {
				XMPPConnection connection = manager.getConnection();
				IQ resPacket = null;
				// Reset before the request so that onCancelled only sees the collector of this
				// request.
				collector = null;
				IndicatorPacket indicatorPacket = new IndicatorPacket();
				indicatorPacket.setType(IQ.IqType.GET);
				indicatorPacket.setModuleId(moduleId);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(indicatorPacket.getPacketID()));
					connection.sendPacket(indicatorPacket);
					resPacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != collector) {
						collector.cancel();
					}
				}
				if (resPacket == null || resPacket.getType() == IQ.IqType.ERROR) {
					return null;
				}
				// The reply is cast to IndicatorPacket. Only its first item is used, and a reply
				// with zero items gives null.
				IndicatorPacket packet = (IndicatorPacket) resPacket;
				int count = packet.getItemCount();
				IndicatorInfo indicatorInfo = null;
				if (count > 0) {
					indicatorInfo = packet.getItems().get(0);
				}
				return indicatorInfo;
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(IndicatorInfo result) {
			if (null != onIndicatorCompleteListener) {
				onIndicatorCompleteListener.onIndicatorComplete(result);
			}
		}
	}

	public interface OnIndicatorCompleteListener {
		void onIndicatorComplete(IndicatorInfo result);
	}

	/**
	 * Runs on the calling thread and blocks for up to the Smack reply timeout. The caller must
	 * pass a usable connection. An exception, a timeout, an error reply or a reply with no items
	 * all give null.
	 */
	public IndicatorInfo getIndicatorInfo(int moduleId, XMPPConnection connection){
		PacketCollector collector = null;
		IQ resPacket = null;
		IndicatorPacket indicatorPacket = new IndicatorPacket();
		indicatorPacket.setType(IQ.IqType.GET);
		indicatorPacket.setModuleId(moduleId);
		try {
			collector = connection.createPacketCollector(new PacketIDFilter(indicatorPacket.getPacketID()));
			connection.sendPacket(indicatorPacket);
			resPacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != collector) {
				collector.cancel();
			}
		}
		IndicatorInfo indicatorInfo = null;
		if (resPacket != null && resPacket.getType() != IQ.IqType.ERROR) {
			IndicatorPacket packet = (IndicatorPacket) resPacket;
			int count = packet.getItemCount();
			
			if (count > 0) {
				indicatorInfo = packet.getItems().get(0);
			}
		}
		return indicatorInfo;
	}
}
