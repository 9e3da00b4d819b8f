/*
 * Ends a vote on the server and reports to a listener whether the server accepted it. execute
 * stores the context, then runs a fresh inner AsyncTask on the shared pool with the vote id and
 * thread id. That task keeps a progress dialog open while it sends a SET IQ whose vote entry
 * carries the over flag. It waits for the matching reply and passes true only for a non-error
 * reply.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyVoteEndTask {

	private OnVoteEndCompleteListener onVoteEndCompleteListener;
	private VoteEndTask societyVoteEndTask;
	/**
	 * Set by execute rather than the constructor, so the dialog in onPreExecute uses the context
	 * from the latest call.
	 */
	private Context context;

	public SocietyVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener) {
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
	}
	
	public void execute(Context context,int voteId, int threadId) {
		this.context = context;
		societyVoteEndTask = new VoteEndTask();
		// Arguments go in order: vote id first, then thread id, matching params[0] and params[1]
		// below.
		societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteId, threadId);
	}
	
	public void cancleTask() {
		if (societyVoteEndTask != null)
			societyVoteEndTask.cancel(true);
	}
	
	class VoteEndTask extends AsyncTask<Integer, Void, Boolean> {

		private PacketCollector collector = null;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// An empty argument list gives false without touching the network.
			return params ==null ||params.length == 0 ? 
					false:loadRemoteData(params[0],params[1]) ;
		}
		
		private boolean loadRemoteData(int voteId, int threadId){
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = xmpp.getConnection();

				SocietyVotePacket requestIQ = new SocietyVotePacket();
				requestIQ.setType(IQ.IqType.SET);
				SocietyVotesInfo votes = new SocietyVotesInfo();
				// The over flag is set on both the list wrapper and the single vote entry.
				votes.setIsover(1);
				SocietyVoteInfo vote = new SocietyVoteInfo();
				vote.setIsover(1);
				vote.setVoteid(voteId);
				vote.setThreadid(threadId);
				
				votes.addVote(vote);
				requestIQ.addItem(votes);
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
				// Null from a timeout or an ERROR reply counts as failure.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onVoteEndCompleteListener != null) {
				// Reached only after normal completion; after cancel the dialog is closed in
				// onCancelled and the listener is not told.
				onVoteEndCompleteListener.onVoteEndComplete(result);
			}
		}
	}

	public interface OnVoteEndCompleteListener {
		public void onVoteEndComplete(boolean result);
	}
	
}
