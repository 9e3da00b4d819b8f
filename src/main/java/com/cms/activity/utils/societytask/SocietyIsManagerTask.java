/*
 * Asks the XMPP server whether the current user has society management rights and passes a code to
 * a listener. The code is 0 for no connection, a timeout or an error reply, 1 for a manager, and 2
 * otherwise. execute starts one IsManagerTask on the shared thread pool. That task sends a GET
 * society packet flagged with checkpower and waits for the reply matching its packet ID. The local
 * database is not touched.
 */
package com.cms.activity.utils.societytask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 判断当前用户是否是管理员的任务
 * 
 */
public class SocietyIsManagerTask {
	/**
	 * Holds the last started task so cancleTask can cancel it; each execute replaces it.
	 */
	private IsManagerTask IsManagerTask;
	private OnIsManagerCompleteListener onIsManagerCompleteListener;

	public SocietyIsManagerTask(
			OnIsManagerCompleteListener IsManagerCompleteListener) {
		onIsManagerCompleteListener = IsManagerCompleteListener;
	}

	public void execute() {
		IsManagerTask = new IsManagerTask();
		IsManagerTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (IsManagerTask != null)
			IsManagerTask.cancel(true);
	}

	
	class IsManagerTask extends AsyncTask<Void, Void, Integer> {
		

		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// The int result is boxed here, and onPostExecute unboxes it for the listener.
			return loadRemoteData();
		}

		/**
		 * 加载远程数据
		 * 
		 * @return 0 连接或请求失败，1 是管理员，2 不是管理员
		 */
		private int loadRemoteData() {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			// 连接未创建
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				return 0;
			}
			XMPPConnection mConn = xmppManager.getConnection();

			SocietyPacket societyPacket = new SocietyPacket();
			// The type is set to GET explicitly, unlike the detail and type requests in this
			// package.
			societyPacket.setType(IQ.IqType.GET);
			// 记录一行的数据
			SocietiesInfo sinfo = new SocietiesInfo();
			// Only checkpower is set on the item, and the reply is checked for checkpower 1 below.
			sinfo.setCheckpower(1);
			societyPacket.addItem(sinfo);
			IQ result = null;
			try {
				collector = mConn.createPacketCollector(new PacketIDFilter(
						societyPacket.getPacketID()));
				// Send the packet
				mConn.sendPacket(societyPacket);// 等待返回结果。
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (result == null || result.getType() == IQ.IqType.ERROR)
				return 0;

			SocietyPacket upacket = (SocietyPacket) result;
			int count = upacket.getItemCount();

			// A manager only when the first item has checkpower 1 and p_manage 1. For example,
			// p_manage 0 or a reply with no items gives 2, not 0.
			if (count > 0
					&& upacket.getItems().get(0).getCheckpower() == 1
					&& upacket.getItems().get(0).getP_manage() == 1) {
				// 是管理员
				return 1;
			}

			return 2;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Called even for code 0, so the listener must handle the failure case itself.
			if (onIsManagerCompleteListener != null)
				onIsManagerCompleteListener.onIsManagerComplete(result);

		}


	}

	/***
	 * 加载任务完成的事件
	 * 
	 */
	public interface OnIsManagerCompleteListener {

		/**
		 * Receives 0, 1 or 2 as listed above loadRemoteData.
		 */
		public void onIsManagerComplete(int result);

	}
}
