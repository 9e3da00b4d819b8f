/*
 * Creates a daily-join vote by sending an EveryDayJoinVotePacket SET request flagged isadd=1 over
 * XMPP, with a progress dialog shown while it waits. doInBackground blocks in addVote until the
 * reply with the same packet ID arrives or the Smack reply timeout passes, and onPostExecute
 * closes the dialog and passes the outcome to the listener. The outcome is true only for a
 * non-error reply.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.EveryDayJoinVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

public class EveryDayJoinVoteCreateTask extends
		AsyncTask<ForumVoteInfo, Void, Boolean> {

	private Context context;
	private OnVoteCompleteListener onVoteCompleteListener;
	/**
	 * Shared between addVote on the background thread and onCancelled on the UI thread.
	 */
	private PacketCollector collector = null;
	private CProgressDialog progress;

	public EveryDayJoinVoteCreateTask(Context context,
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
	protected Boolean doInBackground(ForumVoteInfo... params) {
		// A missing argument yields a null Boolean rather than false.
		if (params == null || params.length == 0)
			return null;
		return addVote(params[0]);
	}

	/**
	 * Wraps the single vote in a ForumVotesInfo flagged isadd=1. Returns false without sending
	 * unless the connection is connected and authenticated, and false on timeout or an ERROR
	 * reply.
	 */
	private boolean addVote(ForumVoteInfo forumVoteInfo) {
		XmppManager xmppManager = XmppManager.getInstance();
		XmppParams p = new XmppParams();
		xmppManager.xmppPreExecute(p);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();

			EveryDayJoinVotePacket packet = new EveryDayJoinVotePacket();
			packet.setType(IqType.SET);
			ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
			forumVotesInfo.setIsadd(1);
			
			forumVotesInfo.addVote(forumVoteInfo);
			packet.addItem(forumVotesInfo);
			IQ result = null;
			try {
				// Registered before sending so the reply cannot be missed; the filter accepts only
				// this packet's ID.
				collector = connection
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));
				connection.sendPacket(packet);
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} finally {
				// Unregisters the collector whether sending and waiting succeed or throw.
				if (collector != null) {
					collector.cancel();
				}
			}
			if (result != null && result.getType() != IqType.ERROR)
				return true;
		}
		return false;
	}

	@Override
	protected void onCancelled() {
		// Unregisters any collector still attached to the connection when the task is cancelled.
		if (collector != null)
			collector.cancel();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progress.dismiss();
		if (onVoteCompleteListener != null)
			onVoteCompleteListener.onVoteComplete(result);
	}
	
	public interface OnVoteCompleteListener {
		public void onVoteComplete(boolean result);
	}
}
