/*
 * Submits a user's choices for one vote over XMPP and reports success to a listener. execute
 * stores the context and, for a non-null vote, starts a background task on the shared pool.
 * onPreExecute then shows a progress dialog built from that context. In the background the stored
 * vote model is reduced to a request carrying only the vote id and the chosen item ids, sent as a
 * SET with the isadd flag, and the task waits for the reply with the matching packet ID. The
 * dialog is dismissed in onPostExecute or onCancelled.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpBaoXiuVoteTask {
	
	private Context context;//上下文对象
	private SocietyVoteTask societyVoteTask;//执行投票的任务
	private OnVoteCompleteListener onVoteCompleteListener;//投票完成的回调接口
	
	
	public CorpBaoXiuVoteTask(OnVoteCompleteListener onVoteCompleteListener){
		this.onVoteCompleteListener=onVoteCompleteListener;
	}
	
	/**
	 * 执行投票的任务
	 */
	public void execute(Context context,CorpBaoXiuVoteInfoImpl impl){
		// Must be set before the task starts, because onPreExecute builds the dialog from it.
		this.context=context;
		// A null vote starts nothing, and the listener is never called.
		if(impl!=null){
			societyVoteTask = new SocietyVoteTask();
			societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, impl);
		}
	}
	
	/**
	 * 取消投票的任务
	 */
	public void cancleTask(){
		// After cancel(true), onCancelled runs instead of onPostExecute, so the listener is not
		// called.
		if(societyVoteTask!=null){
			societyVoteTask.cancel(true);
		}
	}
	
	
	/**
	 * 投票任务
	 */
	class SocietyVoteTask extends AsyncTask<CorpBaoXiuVoteInfoImpl, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		protected void onPreExecute() {
			dialog=new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(CorpBaoXiuVoteInfoImpl... params) {
			// Missing input counts as a failed vote.
			if(params==null||params.length==0)return false;
			//执行远程调用任务
			return loadRemoteData(convertToVoteInfo(params[0]));
		}
		/**
		 * 加载远程数据
		 */
		private boolean loadRemoteData(ForumVoteInfo info) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected and authenticated session nothing is sent.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
				return false;
			XMPPConnection connection = xmppManager.getConnection();
			CorpBaoXiuVotePacket requestPacket = new CorpBaoXiuVotePacket();
			requestPacket.setType(IQ.IqType.SET);
			ForumVotesInfo forumVoteInfo = new ForumVotesInfo();
			// isadd=1 marks the request as adding the wrapped vote's choices.
			forumVoteInfo.setIsadd(1);
			forumVoteInfo.addVote(info);
			requestPacket.addItem(forumVoteInfo);
			IQ response;
			try {
				// The collector is registered before sending so the reply cannot arrive unseen,
				// and it matches only this request's packet ID.
				collector = connection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));
				connection.sendPacket(requestPacket);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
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
			if(dialog!=null)dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(onVoteCompleteListener!=null){
				onVoteCompleteListener.onVoteComplete(result);
			}
		}
		
		/**
		 * 转化为实体
		 */
		private ForumVoteInfo convertToVoteInfo(CorpBaoXiuVoteInfoImpl infoImpl){
			// Copies only the vote id and each item's id. For example, a vote with items 11 and 12
			// becomes one vote holding two items that carry just those ids. getVoteItem must
			// return a non-null list, or the loop throws.
			ForumVoteInfo info=new ForumVoteInfo();
			info.setVoteid(infoImpl.getVoteid());
			ArrayList<CorpBaoXiuVoteItemInfoImpl> itemInfoImpls=infoImpl.getVoteItem();
			for(CorpBaoXiuVoteItemInfoImpl itemInfoImpl:itemInfoImpls){
				ForumVoteItemInfo itemInfo=new ForumVoteItemInfo();
				itemInfo.setItemid(itemInfoImpl.getItemid());
				info.addItem(itemInfo);
			}
			return info;
		}
		
	}
	
	
	/**
	 * Receives true only when the server answered without an IQ error.
	 */
	public static interface OnVoteCompleteListener{
		void onVoteComplete(boolean isSuccess);
	}
	
	
}
