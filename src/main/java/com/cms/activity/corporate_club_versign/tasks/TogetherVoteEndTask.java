/*
 * Ends one vote on the server. execute stores the caller's Context and starts a VoteEndTask on the
 * shared thread pool. That task shows a progress dialog, then sends a SET TogetherVotePacket that
 * marks the given vote id as over. It waits for the reply carrying the same packet id and passes
 * success or failure to the listener on the UI thread. cancleTask cancels the running task; its
 * onCancelled then cancels the reply collector and dismisses the dialog.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 结束投票
 */
public class TogetherVoteEndTask {

	/**
	 * Holds the most recent task so cancleTask can reach it; each call to execute replaces it with
	 * a new instance.
	 */
	private VoteEndTask societyVoteEndTask;

	/**
	 * Set by execute before the task starts, because onPreExecute builds the dialog from it.
	 */
	private Context context;
	private OnVoteEndCompleteListener onVoteEndCompleteListener;

	public interface OnVoteEndCompleteListener {
		void onVoteEndComplete(boolean bool);
	}

	public TogetherVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener) {
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
	}

	public void execute(Context context, int votedid) {
		this.context = context;

		societyVoteEndTask = new VoteEndTask();
		societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, votedid);
	}

	public void cancleTask() {
		if (societyVoteEndTask != null) {
			societyVoteEndTask.cancel(true);
		}
	}

	class VoteEndTask extends AsyncTask<Integer, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// With no vote id the task reports false without touching the network.
			if (null == params || params.length == 0) {
				return false;
			}
			return loadRemoteData(params[0]);
		}

		private boolean loadRemoteData(int votedid) {
			boolean result = false;
			final XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			// If the XMPP session is not both connected and authenticated, nothing is sent and the
			// result stays false.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection xmppConnection = xmppManager.getConnection();
				TogetherVotePacket TogetherVotePacket = new TogetherVotePacket();
				TogetherVotePacket.setType(IQ.IqType.SET);
				ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
				// The over flag is set to 1 on both the wrapper and the single vote entry that
				// carries the id.
				forumVotesInfo.setIsover(1);
				ForumVoteInfo forumVoteInfo = new ForumVoteInfo();
				forumVoteInfo.setIsover(1);
				forumVoteInfo.setVoteid(votedid);
				forumVotesInfo.addVote(forumVoteInfo);
				TogetherVotePacket.addItem(forumVotesInfo);
				try {
					// The collector is registered before sending so that a fast reply cannot
					// arrive unmatched.
					collector = xmppConnection.createPacketCollector(new PacketIDFilter(
							TogetherVotePacket.getPacketID()));
					xmppConnection.sendPacket(TogetherVotePacket);
					IQ response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// A null response (no reply within the timeout) or an ERROR IQ gives false;
					// any other IQ type counts as success.
					result = response != null && response.getType() != IQ.IqType.ERROR;
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				return result;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			// Cancellation skips onPostExecute, so the listener is not told about a cancelled end
			// request.
			if (collector != null) {
				collector.cancel();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onVoteEndCompleteListener != null) {
				onVoteEndCompleteListener.onVoteEndComplete(result);
			}
		}

	}
}
