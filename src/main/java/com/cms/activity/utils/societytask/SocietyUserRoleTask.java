/*
 * Sends a role change for one society member to the server over XMPP and reports the outcome to a
 * listener. Each execute call builds a new inner AsyncTask and runs it on the shared thread pool.
 * The class keeps only that task, so cancleTastk can stop it. The inner task shows a progress
 * dialog and sends a SET IQ holding one user entry with the edit-type flag set. It waits for the
 * reply with the matching packet id and reports true only for a non-error reply that arrives in
 * time.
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

public class SocietyUserRoleTask {

	private Context mContext;
	private OnRoleChangeCompleteListener onRoleChangeCompleteListener;
	/**
	 * Only the latest task is kept; another execute call replaces it, so cancleTastk reaches only
	 * that one.
	 */
	private UserRoleTask userStateTask;

	public SocietyUserRoleTask(Context context,
			OnRoleChangeCompleteListener onRoleChangeCompleteListener) {
		mContext = context;
		this.onRoleChangeCompleteListener = onRoleChangeCompleteListener;
	}

	public void execute(SocietyUserInfo userinfo) {
		userStateTask = new UserRoleTask();
		userStateTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
				userinfo);
	}

	public void cancleTastk() {
		if (userStateTask != null) {
			// Passing true lets the worker be interrupted while it waits for the reply;
			// onCancelled then runs instead of onPostExecute, so the listener is not told.
			userStateTask.cancel(true);
		}
	}

	class UserRoleTask extends AsyncTask<SocietyUserInfo, Void, Boolean> {

		private CProgressDialog dialog;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext);
			dialog.show();
			super.onPreExecute();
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
			return existAssociation(temp.getUserid(), temp.getUsertype(),temp.getSocietyid());
		}

		private boolean existAssociation(int userid, int userrole, int societyid) {
			XmppManager xmpp = XmppManager.getInstance();
			// Lets the manager connect or log in first; if it is still not connected and
			// authenticated afterwards, nothing is sent and the result is false.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = xmpp.getConnection();

				SocietyUserPacket requestIQ = new SocietyUserPacket();
				requestIQ.setType(IQ.IqType.SET);
				SocietyUsersInfo itemUsers = new SocietyUsersInfo();
				itemUsers.setIsedittype(1);
				SocietyUserInfo itemUserInfo = new SocietyUserInfo();
				itemUserInfo.setUserid(userid);
				itemUserInfo.setUsertype(userrole);
				itemUserInfo.setSocietyid(societyid);
				itemUsers.addUser(itemUserInfo);

				requestIQ.addItem(itemUsers);
				IQ response = null;
				try {
					// The collector is registered before sending so a quick reply carrying this
					// packet id is not missed.
					collector = conn.createPacketCollector(new PacketIDFilter(
							requestIQ.getPacketID()));
					conn.sendPacket(requestIQ);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}  finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// A timeout, which leaves response null, or an ERROR reply means failure; any
				// other reply type means success.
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
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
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
			if (onRoleChangeCompleteListener != null) {
				onRoleChangeCompleteListener.onRoleChangedComplete(result);
			}
		}
	}

	public interface OnRoleChangeCompleteListener {
		void onRoleChangedComplete(boolean result);
	}
}
