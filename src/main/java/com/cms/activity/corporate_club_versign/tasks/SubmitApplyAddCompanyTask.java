/*
 * Sends a CorporateSpaceJoinPacket as an IQ SET on a background thread while a progress dialog is
 * shown. It reports true to the TaskCallbackListener only when a reply with the same packet ID
 * arrives within Smack's reply timeout and is not of type ERROR. onPreExecute shows the dialog,
 * doInBackground does the request, and onPostExecute or onCancelled dismisses it. onCancelled also
 * cancels the collector.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateSpaceJoinPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 提交 申请加入俱乐部任务
 *
 */
public class SubmitApplyAddCompanyTask extends AsyncTask<Boolean, Void, Boolean> {

	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context context;
	/**
	 * The packet is supplied by the caller and sent as given, apart from its type being forced to
	 * SET.
	 */
	CorporateSpaceJoinPacket packet;
	TaskCallbackListener taskCallBackListener;

	public SubmitApplyAddCompanyTask(Context context,CorporateSpaceJoinPacket packet,TaskCallbackListener mtaskCallBackListener) {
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
		// If the connection is missing or not authenticated, nothing is sent and the listener gets
		// false.
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();

			packet.setType(IQ.IqType.SET);
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				// Returns null when the timeout passes, which falls through to false.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						// The reply replaces the field, but only the boolean reaches the listener.
						packet = (CorporateSpaceJoinPacket) response;
						return true;
					}
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so any failure also ends as false.
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
		}
		return false;
	}

}
