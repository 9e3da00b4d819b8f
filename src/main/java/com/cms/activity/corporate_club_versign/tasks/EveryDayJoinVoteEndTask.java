/*
 * Sends an EveryDayJoinVotePacket SET request over XMPP carrying one vote id and an isover flag,
 * showing a progress dialog while it waits for the reply or the Smack reply timeout. The flag is 2
 * when the public isshowrestart field is positive and 1 otherwise, and it is set on both the
 * wrapper and the vote. The outer class keeps the listener and the running task for cancellation;
 * execute stores the context the inner task's dialog uses. The listener receives true only for a
 * non-error reply.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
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

public class EveryDayJoinVoteEndTask {
	private Context context;
	private VoteEndTask societyVoteEndTask;
	private OnVoteEndCompleteListener onVoteEndCompleteListener;
	/**
	 * Read on the background thread when the packet is built, so it must be set before execute to
	 * take effect.
	 */
	public int isshowrestart;
	
	public EveryDayJoinVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener) {
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
	}
	
	/**
	 * The context must be stored before the task starts, because onPreExecute builds the dialog
	 * from it.
	 */
	public void execute(Context context, int voteId) {
		this.context = context;
		societyVoteEndTask = new VoteEndTask();
		societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteId);
	}
	
	/**
	 * cancel(true) routes the task to onCancelled, which closes the dialog, instead of
	 * onPostExecute.
	 */
	public void cancleTask() {
		if(societyVoteEndTask!=null)
			societyVoteEndTask.cancel(true);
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
			// Missing arguments report false without touching the network.
			if(params==null || params.length == 0)
				return false;
			return loadRemoteData(params[0]);
		}
		
		/**
		 * Returns false without sending unless the connection is connected and authenticated, and
		 * false on timeout or an ERROR reply.
		 */
		private boolean loadRemoteData(int voteId) {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppParams p = new XmppParams();
			xmppManager.xmppPreExecute(p);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				
				EveryDayJoinVotePacket packet = new EveryDayJoinVotePacket();
				packet.setType(IqType.SET);
				ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
				ForumVoteInfo forumVoteInfo = new ForumVoteInfo();
				forumVoteInfo.setVoteid(voteId);
				// For example, isshowrestart 1 sends isover 2 on both objects, while 0 or any
				// negative value sends isover 1.
				if(isshowrestart>0)
				{
					forumVotesInfo.setIsover(2);
					forumVoteInfo.setIsover(2);
				}
				else
				{
					forumVotesInfo.setIsover(1);
					forumVoteInfo.setIsover(1);
				}
				forumVotesInfo.addVote(forumVoteInfo);
				packet.addItem(forumVotesInfo);
				IQ result = null;
				try {
					// Registered before sending so the reply, matched by packet ID, cannot arrive
					// unobserved.
					collector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));
					connection.sendPacket(packet);
					result = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					
				} finally {
					// Unregisters the collector even when sending throws.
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
			// onPostExecute does not run after cancellation, so the dialog is closed here.
			dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(onVoteEndCompleteListener!=null)
				onVoteEndCompleteListener.onVoteEndComplete(result);
		}
	}
	
	public interface OnVoteEndCompleteListener {
		public void onVoteEndComplete(boolean result);
	}
}
