/*
 * Sends a state change for one society member to the server over XMPP and tells a listener whether
 * it succeeded. The flow matches SocietyUserRoleTask: execute starts a fresh inner AsyncTask on
 * the shared pool and keeps it for cancleTastk. The task shows a progress dialog and sends a SET
 * IQ with one user entry and the edit-state flag. It waits for the matching reply and reports true
 * only for a non-error reply.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyUserPacket;
import com.cms.xmpp.packet.model.SocietyUserInfo;
import com.cms.xmpp.packet.model.SocietyUsersInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyUserStateTask {

	private Context context;
	private OnStateChangeCompleteListener onStateChangeCompleteListener;
	private UserStateTask userStateTask;

	public SocietyUserStateTask(Context context,
			OnStateChangeCompleteListener onStateChangeCompleteListener) {
		this.context = context;
		this.onStateChangeCompleteListener = onStateChangeCompleteListener;
	}

	public void execute(SocietyUserInfo userinfo) {
		userStateTask = new UserStateTask();
		userStateTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				userinfo);
	}

	public void cancleTastk() {
		if (userStateTask != null) {
			userStateTask.cancel(true);
		}
	}

	class UserStateTask extends AsyncTask<SocietyUserInfo, Void, Boolean> {
		private PacketCollector collector = null;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(context, collector);
			dialog.show();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(SocietyUserInfo... params) {
			
			if (params == null || params.length == 0) {
				return false;
			}
			SocietyUserInfo temp = params[0];
			// Only the id, state and society id of the argument are used; a new entry is built
			// from them rather than sending the argument object.
			return existAssociation(temp.getUserid(), temp.getUserstate(),temp.getSocietyid());
		}

		private boolean existAssociation(int userid, int userstate, int societyid) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = xmpp.getConnection();

				SocietyUserPacket requestIQ = new SocietyUserPacket();
				requestIQ.setType(IQ.IqType.SET);
				SocietyUsersInfo itemUsers = new SocietyUsersInfo();
				// Marks the request as a state edit, whereas SocietyUserRoleTask sets the
				// edit-type flag and sends the user type.
				itemUsers.setIseditstate(1);
				SocietyUserInfo itemUserInfo = new SocietyUserInfo();
				itemUserInfo.setUserid(userid);
				itemUserInfo.setUserstate(userstate);
				itemUserInfo.setSocietyid(societyid);
				itemUsers.addUser(itemUserInfo);

				requestIQ.addItem(itemUsers);
				IQ response = null;
				try {
					collector = conn.createPacketCollector(new PacketIDFilter(
							requestIQ.getPacketID()));
					conn.sendPacket(requestIQ);
					// Waits up to Smack's packet reply timeout for the reply with the same id; on
					// timeout response stays null and the task reports false.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}  finally {
					if (collector != null) {
						// Runs even if sending throws, so the collector is removed from the
						// connection however the request ends.
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			// The collector is also released here, because cancellation can come while the worker
			// is still inside the wait.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onStateChangeCompleteListener != null) {
				// Reached only after normal completion; a cancelled task closes its dialog in
				// onCancelled and never reaches the listener.
				onStateChangeCompleteListener.onStateChangedComplete(result);
			}
		}
	}

	public interface OnStateChangeCompleteListener {
		void onStateChangedComplete(boolean result);
	}

}
