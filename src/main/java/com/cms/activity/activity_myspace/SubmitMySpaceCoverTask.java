/*
 * A background task that sets the current user's space cover over XMPP. It sends a SET
 * UserDetailPacket whose detail carries the connection's user id and the attid set through
 * setAttid, then blocks until the reply with the same packet id arrives or the reply timeout ends.
 * A non-error reply yields true. An error reply stores its message in errorMsg, and a timeout, an
 * exception or a missing authenticated connection leaves the result null.
 */
package com.cms.activity.activity_myspace;

import android.content.Context;

import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.UserDetailInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitMySpaceCoverTask extends BaseSeaAsyncTask<Boolean> {

	private Context context;
	private int attid;

	/**
	 * Must be called before the task executes; otherwise attid keeps the int default 0, and 0 is
	 * what gets sent.
	 */
	public void setAttid(int attid) {
		this.attid = attid;
	}

	public SubmitMySpaceCoverTask(Context context,
			OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		xmppManager.xmppPreExecute(xmppParams);

		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {

			connection = xmppManager.getConnection();

			IQ iq = null;

			UserDetailPacket userSetPacket = new UserDetailPacket();
			userSetPacket.setType(IQ.IqType.SET);
			UserDetailInfo detail = new UserDetailInfo();
			detail.setUserId(connection.getUserId());
			detail.issetcirclebg = attid;
			userSetPacket.addItem(detail);
			// The collector is registered before sendPacket, so a fast reply cannot arrive before
			// anything is listening for its id.
			mCollector = connection.createPacketCollector(new PacketIDFilter(userSetPacket
					.getPacketID()));
			try {
				connection.sendPacket(userSetPacket);
				iq = (IQ) mCollector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			if (iq != null) {
				if (iq.getType() == IQ.IqType.ERROR) {
					errorMsg = iq.getError().getMessage();
				} else {
					return true;
				}
			}
		}

		// null, not false, reaches onFail: BaseSeaAsyncTask hands any non-null result to onSuccess.
		return null;
	}
}
