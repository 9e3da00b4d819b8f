/*
 * Sends a new vote to the server as a SET IQ and reports success to a listener. Unlike the other
 * tasks here, the class is itself the AsyncTask, so the caller starts it directly and each
 * instance runs only once. A progress dialog covers the request. The result is true only when a
 * non-error reply with the same packet id arrives within Smack's reply timeout.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyVoteCreateTask extends
		AsyncTask<SocietyVoteInfo, Void, Boolean> {

	private OnVoteCompleteListener onVoteCompleteListener;
	private CProgressDialog progress;
	/**
	 * Kept as a field so onCancelled can release it if the task is cancelled while waiting for the
	 * reply.
	 */
	private PacketCollector collector = null;
	private Context context;

	public SocietyVoteCreateTask(Context context,
			OnVoteCompleteListener onJoinCompleteListener) {
		this.context = context;
		this.onVoteCompleteListener = onJoinCompleteListener;
	}

	@Override
	protected void onPreExecute() {
		progress = new CProgressDialog(context, collector);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(SocietyVoteInfo... params) {
		SocietyVoteInfo info = null;
		if (params != null && params.length != 0) {
			info = params[0];
			return addVote(info);
		}
		return null;
	}

	private boolean addVote(SocietyVoteInfo info) {
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection conn = xmpp.getConnection();
			SocietyVotePacket requestIQ = new SocietyVotePacket();
			requestIQ.setType(IQ.IqType.SET);

			SocietyVotesInfo items = new SocietyVotesInfo();
			// Flags the request as adding a vote; SocietyVoteEndTask sets the over flag instead.
			items.setIsadd(1);
			
			// The caller's vote object goes into the packet as given; no fields are filled in
			// here.
			items.addVote(info);
			requestIQ.addItem(items);
			IQ response = null;
			try {
				collector = conn.createPacketCollector(new PacketIDFilter(
						requestIQ.getPacketID()));
				conn.sendPacket(requestIQ);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// Null from a timeout or an ERROR reply means failure; any other reply means the vote
			// was accepted.
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return false;
			}
		} else
			return false;
		return true;
	}

	@Override
	protected void onCancelled() {
		if (collector != null)
			collector.cancel();
		progress.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progress.dismiss();
		if (onVoteCompleteListener != null) {
			onVoteCompleteListener.onVoteComplete(result);
		}
	}

	public interface OnVoteCompleteListener {
		void onVoteComplete(boolean result);
	}

}
