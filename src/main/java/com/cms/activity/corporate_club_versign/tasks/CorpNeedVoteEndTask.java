/*
 * Ends one vote on the server over XMPP and reports success to a listener. execute stores the
 * context and starts a background task on the shared pool for the given vote id. That task shows a
 * progress dialog and sends a SET request in which the wrapper and its single vote both carry the
 * isover flag, with the vote id on the vote. It waits for the reply with the same packet ID and
 * dismisses the dialog on completion or on cancellation. Each execute creates a new task, and
 * cancleTask cancels only the latest one.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpNeedVoteEndTask {
	
	private Context context;//上下文对象
	private VoteEndTask societyVoteEndTask;//结束投票的任务
	private OnVoteEndCompleteListener onVoteEndCompleteListener;//结束投票完成的回调接口
	
	
	public CorpNeedVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener){
		this.onVoteEndCompleteListener=onVoteEndCompleteListener;
	}
	
	/**
	 * 执行结束投票的任务
	 */
	public void execute(Context context,int voteId){
		// Stored first, because the task's onPreExecute builds its dialog from this context.
		this.context=context;
		societyVoteEndTask = new VoteEndTask();
		societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteId);
	}
	
	/**
	 * 取消结束投票的任务
	 */
	public void cancleTask(){
		// After cancel(true), onCancelled runs instead of onPostExecute, so the listener is not
		// called.
		if(societyVoteEndTask!=null){
			societyVoteEndTask.cancel(true);
		}
	}
	
	
	/**
	 * 结束投票任务
	 */
	class VoteEndTask extends AsyncTask<Integer, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		protected void onPreExecute() {
			dialog=new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			// Missing input counts as failure.
			if(params==null||params.length==0)return false;
			//执行远程调用任务
			return loadRemoteData(params[0]);
		}
		/**
		 * 向服务器发送结束投票请求
		 */
		private boolean loadRemoteData(int voteId) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected and authenticated session nothing is sent and false is returned.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
				return false;

			XMPPConnection connection = xmppManager.getConnection();
			CorpNeedVotePacket requestPacket = new CorpNeedVotePacket();
			requestPacket.setType(IQ.IqType.SET);
			ForumVotesInfo forumVoteInfo = new ForumVotesInfo();
			// The isover flag is set on both the wrapper and the vote, and only the vote carries
			// the id of the vote to end.
			forumVoteInfo.setIsover(1);
			ForumVoteInfo info=new ForumVoteInfo();
			info.setIsover(1);
			info.setVoteid(voteId);
			forumVoteInfo.addVote(info);
			requestPacket.addItem(forumVoteInfo);
			IQ response;
			try {
				// Registered before sending so the matching reply, selected by packet ID, cannot
				// be missed.
				collector = connection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));
				connection.sendPacket(requestPacket);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				// Unregisters the collector even when sending throws.
				if(collector!=null)collector.cancel();;
			}
			// A null response, after the reply timeout, and an IQ error both give false.
			if (response == null || response.getType() == IQ.IqType.ERROR)
				return false;
			else
				return true;
		}
		@Override
		protected void onCancelled() {
			// Releases the collector in case cancel(true) interrupted the wait for the reply.
			if(collector!=null)collector.cancel();
			dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(onVoteEndCompleteListener!=null){
				onVoteEndCompleteListener.onVoteEndComplete(result);
			}
		}
	}
	
	
	/**
	 * Receives true only when the server answered the end request without an IQ error.
	 */
	public static interface OnVoteEndCompleteListener{
		void onVoteEndComplete(boolean isSuccess);
	}
	
	
}
