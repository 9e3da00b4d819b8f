/*
 * Sends an end request for one vote as an XMPP SET CorporateServiceVotePacket and tells the
 * listener whether the server accepted it. The public isshowrestart field chooses the isover flag,
 * and it is read on the background thread, so it must be set before execute. execute keeps the
 * context for the progress dialog and starts the inner task on the shared pool; cancleTask cancels
 * it.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumVoteEndTask {

	private Context context;
	private VoteEndTask societyVoteEndTask;

	/**
	 * Any value above 0 sends isover=2, and 0 or below sends 1. Example: isshowrestart=1 gives
	 * isover 2, and isshowrestart=0 gives isover 1.
	 */
	public int isshowrestart = 0;
	private OnVoteEndCompleteListener onVoteEndCompleteListener;
	
	public ForumVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener){
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
	}
	
	public void execute(Context context,int voteId) {
		this.context = context;
		// Each call replaces the stored task, so cancleTask reaches only the most recent one.
		societyVoteEndTask = new VoteEndTask();
		societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteId);
	}
	
	/**
	 * 结束此任务执行
	 */
	public void cancleTask(){
		if (societyVoteEndTask != null) {
			 societyVoteEndTask.cancel(true);
		}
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
			// Without an argument no request is made and false is reported.
			if (params != null && params.length != 0){
				return loadRemoteData(params[0]);
			}else{
				return false;
			}
		}
		private boolean loadRemoteData(int voteId) {
			XMPPConnection connection = null;
			// Cleared on a timeout, on an ERROR reply, or when the connection is not both
			// connected and authenticated.
			boolean result = true;
			XmppManager.XmppParams paramsXmpp = new XmppManager.XmppParams();
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(paramsXmpp);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				connection = xmppManager.getConnection();
				CorporateServiceVotePacket votePacket = new CorporateServiceVotePacket();
				votePacket.setType(IQ.IqType.SET);
				ForumVotesInfo forumVotesInfo=new ForumVotesInfo();
				ForumVoteInfo forumVoteInfo = new ForumVoteInfo();
				forumVoteInfo.setVoteid(voteId);
				// The same flag value is set on the wrapper and on the vote, so both levels of the
				// packet carry it.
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
				votePacket.addItem(forumVotesInfo);
				IQ iq = null;
				try {
					// Registered before sending and matched by packet id. nextResult returns null
					// after the Smack reply timeout, and the finally block cancels the collector
					// on every path.
					collector = connection.createPacketCollector(new PacketIDFilter(votePacket.getPacketID()));
					connection.sendPacket(votePacket);
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}finally{
					if (collector != null)
						collector.cancel();
				}

				if (iq == null || iq.getType() == IQ.IqType.ERROR) {
					result = false;
				}
			}else{
				result = false;
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();	
			// onPostExecute does not run after a cancel, so the dialog is dismissed here.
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
	
	public interface OnVoteEndCompleteListener{
		/**
		 * 结束投票任务结束时回调
		 * @param result 任务执行结果是否成功
		 */
		void onVoteEndComplete(boolean result);
	}

}
