/*
 * Sends a caller-built CorporateSpaceApplyPacket as an IQ SET over the XMPP connection from a
 * background thread while a progress dialog is shown. The TaskCallbackListener receives true only
 * for a reply that matches the packet ID, arrives within the reply timeout and is not an ERROR IQ.
 * Every other outcome gives false. The dialog is dismissed in onPostExecute, or in onCancelled,
 * which also cancels any pending collector.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateSpaceApplyPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 *协同空间申请服务加入
 *
 */
public class SubmitApplySpaceTask extends AsyncTask<Boolean, Void, Boolean> {

	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context context;
	CorporateSpaceApplyPacket packet;
	TaskCallbackListener taskCallBackListener;

	public SubmitApplySpaceTask(Context context,CorporateSpaceApplyPacket packet,TaskCallbackListener mtaskCallBackListener) {
		this.context = context;
		this.packet = packet;
		this.taskCallBackListener = mtaskCallBackListener;
	}

	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context);
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (collector != null)
			collector.cancel();
		if (dialog != null)
			dialog.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (taskCallBackListener != null) {
			taskCallBackListener.callback(result);
		}
	}

	/**
	 * 1.当xmpp未连接时执行任务,则返回. 2.提交请求至服务器
	 */

	@Override
	protected Boolean doInBackground(Boolean... booleen) {
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(params);
		// Connection and authentication are both required. Otherwise no packet is sent and the
		// result is false.
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();

			packet.setType(IQ.IqType.SET);
			// The collector is filtered on this packet's ID and created before sending, so the
			// matching reply cannot slip past it.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				// A null result here means the timeout passed without a reply.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						// The cast assumes the reply packet has the apply packet's type; a
						// ClassCastException would be caught below and give false.
						packet = (CorporateSpaceApplyPacket) response;
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled in finally on every path, including after the return
				// inside try.
				if (collector != null)
					collector.cancel();
			}
		}
		return false;
	}

}
