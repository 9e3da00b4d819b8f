/*
 * Invites one contact by sending a RosterPacket that carries a single UserInfo, built from the
 * public realname, username and addto fields, as an IQ SET. The caller must assign those fields
 * before executing the task. A non-error reply gives true. An ERROR reply stores the server's
 * message in errorMsg, which onPostExecute shows as a toast instead of calling the listener. A
 * timeout or exception leaves errorMsg empty, so the listener receives false.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.UserInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 提交 从手机通讯录或E-mail通讯录邀请加入服务
 *
 */
public class SubmitInviteFromPhoneEmailTask extends AsyncTask<Boolean, Void, Boolean> {

	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context context;
	public String realname;
	public String username;
	/**
	 * Copied into the packet's addto field; it is 0 unless the caller sets it.
	 */
	public int addto;
	TaskCallbackListener taskCallBackListener;
	/**
	 * Set only from an ERROR reply and read on the main thread in onPostExecute.
	 */
	public String errorMsg;

	public SubmitInviteFromPhoneEmailTask(Context context, TaskCallbackListener mtaskCallBackListener) {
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
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// The toast and the callback exclude each other: after a server error the listener is not
		// called at all.
		if(!Util.isNullOrEmpty(errorMsg)){
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			if (taskCallBackListener != null)
				taskCallBackListener.callback(result);
		}
	}

	@Override
	protected Boolean doInBackground(Boolean... booleen) {
		XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(params);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();

			RosterPacket packet = new RosterPacket();
			packet.addto = addto;
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(realname);
			userInfo.userName = username;
			// The packet carries exactly one user per task run.
			packet.addUser(userInfo);
			packet.setType(IQ.IqType.SET);

			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						packet = (RosterPacket) response;
						return true;
					}else{
						// Only an ERROR reply sets errorMsg; a timeout leaves it null, so the
						// callback path is taken with false.
						errorMsg=response.getError().getMessage();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
		}
		return false;
	}
}
