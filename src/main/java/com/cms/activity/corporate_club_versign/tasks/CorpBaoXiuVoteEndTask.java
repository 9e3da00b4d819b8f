/*
 * Wraps an inner AsyncTask that asks the server over XMPP to close a vote by id, showing a
 * progress dialog meanwhile, and reports the outcome to the listener given to the constructor.
 * execute stores the context for the dialog and starts a new inner task on
 * ThreadUtils.THREAD_POOL_EXECUTOR; cancleTask cancels the most recent one. The request marks both
 * the wrapper ForumVotesInfo and its single ForumVoteInfo with isover 1 and sends them as an IQ
 * SET. Success needs a non-error reply matching the packet id within the Smack reply timeout.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 结束投票
 *
 */
public class CorpBaoXiuVoteEndTask {
	
	private VoteEndTask societyVoteEndTask;
	private OnVoteEndCompleteListener onVoteEndCompleteListener;
	/**
	 * Assigned by execute and read by the inner task's onPreExecute, so it must be set before the
	 * dialog is built. A later execute replaces it.
	 */
	private Context context;
	public CorpBaoXiuVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener){
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
	}

	public void execute(Context context, int voteId){
		this.context = context;
		// Each call creates a fresh inner task and overwrites this reference, so cancleTask only
		// reaches the latest one.
		societyVoteEndTask = new VoteEndTask();
		societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteId);
	}
	
	public void cancleTask(){
		if(societyVoteEndTask != null){
			// cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled
			// instead of onPostExecute, so the listener is not notified for a cancelled request.
			societyVoteEndTask.cancel(true);
		}
	}
	
	class VoteEndTask extends AsyncTask<Integer, Void, Boolean>{
		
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
			// With no vote id the task reports false without touching the connection.
			return params!=null&&params.length!=0? loadRemoteData(params[0]) : false;
		}
		
		private boolean loadRemoteData(int voteId) {
			boolean result = false;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected()&&xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				CorpBaoXiuVotePacket votePacket = new CorpBaoXiuVotePacket();
				votePacket.setType(IQ.IqType.SET);
				
				ForumVotesInfo info = new ForumVotesInfo();
				// Both the wrapper and the single vote carry isover 1, and the vote id selects
				// which vote is ended.
				info.setIsover(1);
				
				ForumVoteInfo voteInfo = new ForumVoteInfo();
				voteInfo.setIsover(1);
				voteInfo.setVoteid(voteId);
				info.addVote(voteInfo);
				
				votePacket.addItem(info);
				
				try {
					// As in the create task, the collector is registered before sending, and the
					// finally block below removes it on every path.
					collector = connection.createPacketCollector(new PacketIDFilter(votePacket.getPacketID()));
					connection.sendPacket(votePacket);
					// A timeout returns null, and that, like an ERROR reply, leaves the result
					// false.
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (null != response && response.getType() != IQ.IqType.ERROR) {
						result =  true;
					}
					
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			// Dismissed here because onPostExecute, which would otherwise close it, does not run
			// after a cancel.
			dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// The listener belongs to the outer object and was set once in its constructor, so
			// every run reports to the same one.
			if(CorpBaoXiuVoteEndTask.this.onVoteEndCompleteListener != null){
				CorpBaoXiuVoteEndTask.this.onVoteEndCompleteListener.onVoteEndComplete(result);
			}
		}
	}

	public interface OnVoteEndCompleteListener {
		public void onVoteEndComplete(boolean result);
	}
}
