/*
 * Requests an invite link by sending an InviteLinkPacket as an IQ GET for the target given in
 * addto. It hands the first returned InviteLinkInfo to the TaskCallbackListener. A null result
 * covers every failure: no connection, timeout, an ERROR reply, an empty item list, or an
 * exception. As in the other tasks, a progress dialog is shown for the duration and dismissed on
 * completion or cancellation.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteLinkPacket;
import com.cms.xmpp.packet.model.InviteLinkInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 提交 获取邀请链接
 *
 */
public class SubmitInviteLinkTask extends AsyncTask<Boolean, Void, InviteLinkInfo> {

	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context context;
	public String realname;
	public String username;
	/**
	 * The only public field copied into the request; set it before executing.
	 */
	public int addto;
	TaskCallbackListener taskCallBackListener;

	public SubmitInviteLinkTask(Context context, TaskCallbackListener mtaskCallBackListener) {
		this.context = context;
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
	protected void onPostExecute(InviteLinkInfo result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// The listener receives null for every failure, so it must check for null before using the
		// link.
		if (taskCallBackListener != null)
			taskCallBackListener.callback(result);
	}

	@Override
	protected InviteLinkInfo doInBackground(Boolean... booleen) {
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(params);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();

			InviteLinkPacket packet = new InviteLinkPacket();
			packet.addto = addto;
			// This is a GET, unlike the submit tasks, which use SET.
			packet.setType(IQ.IqType.GET);

			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						packet = (InviteLinkPacket) response;
						int size = packet.getItemCount();
						// Only the first item is used; an empty list gives null.
						if(size>0){
							return packet.getItems().get(0);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
		}
		return null;
	}

}
