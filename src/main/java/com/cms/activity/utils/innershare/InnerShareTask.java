/*
 * Sends an inner share request to the server as a SET IQ in the background and tells a listener
 * whether the server accepted it. A progress dialog shows while the task runs. The listener gets
 * true only when a non-error reply arrives whose first item has result 1. No connection, a
 * timeout, an error reply or a reply with no items all give false.
 */
package com.cms.activity.utils.innershare;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InnerSharePacket;
import com.cms.xmpp.packet.model.InnerShareInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InnerShareTask {

	private ShareTask task;
	private OnInnerShareCompleteListener onInnerShareCompleteListener;
	private Context context;

	public InnerShareTask(Context context, OnInnerShareCompleteListener onInnerShareCompleteListener) {
		this.context = context;
		this.onInnerShareCompleteListener = onInnerShareCompleteListener;
	}

	public void execute(InnerShareInfo innerShareInfo) {
		if (null != innerShareInfo) {
			task = new ShareTask();
			task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, innerShareInfo);
		}
	}
	
	/**
	 * Calls onCancelled directly as well as cancel(true), so the dialog is dismissed at once.
	 */
	public void cancleTask() {
		if (null != task) {
			task.cancel(true);
			task.onCancelled();
		}
	}
	
	class ShareTask extends AsyncTask<InnerShareInfo, Void, Boolean> {

		private CProgressDialog dialog;
		private PacketCollector collector = null;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(InnerShareInfo... params) {

			XmppManager manager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			manager.xmppPreExecute(xmppParams);

			if (manager.isConnected() && manager.isAuthenticated()) {
				XMPPConnection connection = manager.getConnection();
				IQ resPacket = null;
				collector = null;

				InnerSharePacket packet = new InnerSharePacket();
				packet.setType(IQ.IqType.SET);
				// Only the first argument is sent; execute passes exactly one non-null info.
				packet.addItem(params[0]);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					resPacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != collector) {
						collector.cancel();
					}
				}
				if (resPacket != null && resPacket.getType() != IQ.IqType.ERROR) {
					InnerSharePacket userPacket = (InnerSharePacket) resPacket;
					int count = userPacket.getItemCount();
					if (count > 0) {
						// Example: a reply item with result 1 gives true, and a result of 0 or any
						// other value gives false.
						return userPacket.getItems().get(0).getResult() == 1 ? true : false;
					}
				}
			}

			return false;
		}

		/**
		 * Dismisses the dialog here because onPostExecute does not run after a cancel.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (null != onInnerShareCompleteListener) {
				onInnerShareCompleteListener.onInnerShareComplete(result);
			}
		}

	}

	public interface OnInnerShareCompleteListener {
		void onInnerShareComplete(boolean result);
	}

}
