/*
 * Sends one edited vote to the server as an XMPP SET request flagged isedit=1, showing a progress
 * dialog while it waits. doInBackground blocks in editVote until the reply with the same packet ID
 * arrives or the Smack reply timeout passes, and onPostExecute dismisses the dialog and hands the
 * outcome to the listener on the UI thread. The outcome is true only for a non-error reply.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

public class CorpNeedVoteModifyTask extends AsyncTask<ForumVoteInfo, Void, Boolean>{

	private Context context;
	private OnVoteModifyCompleteListener onVoteModifyCompleteListener;
	/**
	 * Shared between editVote on the background thread and onCancelled on the UI thread.
	 */
	private PacketCollector collector = null;
	private CProgressDialog progress;
	
	public CorpNeedVoteModifyTask(Context context, OnVoteModifyCompleteListener onVoteModifyCompleteListener) {
		this.context = context;
		this.onVoteModifyCompleteListener = onVoteModifyCompleteListener;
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
		if(params == null || params.length == 0)
			return null;
		return editVote(params[0]);
	}
	
	/**
	 * Wraps the single vote in a ForumVotesInfo flagged isedit=1. Returns false without sending
	 * when the connection is not connected and authenticated, and false on timeout or an ERROR
	 * reply.
	 */
	private boolean editVote(ForumVoteInfo forumVoteInfo) {
		XmppManager xmppManager = XmppManager.getInstance();
		XmppParams p = new XmppParams();
		xmppManager.xmppPreExecute(p);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();
			
			CorpNeedVotePacket packet = new CorpNeedVotePacket();
			packet.setType(IqType.SET);
			ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
			forumVotesInfo.setIsedit(1);
			forumVotesInfo.addVote(forumVoteInfo);
			packet.addItem(forumVotesInfo);
			IQ result = null;
			try {
				// Registered before sending so the reply, matched by packet ID, cannot be missed.
				collector = connection
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));
				connection.sendPacket(packet);
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				
			} finally {
				// Unregisters the collector whether or not sending or waiting succeeded.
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
		if(collector != null)
			collector.cancel();
		// Cancellation skips onPostExecute, so the dialog must be closed here as well.
		progress.dismiss();
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		progress.dismiss();
		if(onVoteModifyCompleteListener!=null)
			onVoteModifyCompleteListener.onVoteMofiyComplete(result);
	}
	
	public interface OnVoteModifyCompleteListener {
		public void onVoteMofiyComplete(boolean result);
	}
}
