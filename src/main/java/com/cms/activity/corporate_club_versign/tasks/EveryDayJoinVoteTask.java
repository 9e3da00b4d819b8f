/*
 * Sends one vote with its items to the server as an XMPP SET request flagged isadd=1 and tells the
 * listener whether the server accepted it. execute stores the context the progress dialog needs
 * and starts the inner task on the shared thread pool; cancleTask cancels it. The dialog is shown
 * before the request and dismissed on completion or cancel. The collector field lets onCancelled
 * end a pending wait.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EveryDayJoinVoteTask {
	/**
	 * Set by execute before the inner task starts, because onPreExecute needs it to build the
	 * dialog.
	 */
	private Context context;
	private SocietyVoteTask societyVoteTask;
	private OnVoteCompleteListener onVoteCompleteListener;
	
	public EveryDayJoinVoteTask(OnVoteCompleteListener onVoteCompleteListener){
		this.onVoteCompleteListener = onVoteCompleteListener;
	}
	
	public void execute(Context context,EveryDayJoinVoteInfoImpl everyDayJoinVoteInfoImpl) {
		this.context = context;
		// A null vote starts no task, so the listener is never called for it.
		if (everyDayJoinVoteInfoImpl != null){
			societyVoteTask = new SocietyVoteTask();
			societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, everyDayJoinVoteInfoImpl);
		}
	}
	
	/**
	 * 结束此任务的执行
	 */
	public void cancleTask(){
		if (societyVoteTask != null) {
			societyVoteTask.cancel(true);
		}
	}
	
	class SocietyVoteTask extends AsyncTask<EveryDayJoinVoteInfoImpl, Void, Boolean> {
		private PacketCollector collector = null;
		private CProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(EveryDayJoinVoteInfoImpl... params) {
			// Without an argument no request is made and false is reported.
			if (params != null && params.length != 0)
				return loadRemoteData(convertToVoteInfo(params[0]));
			else
				return false;
		}

		private boolean loadRemoteData(ForumVoteInfo voteItem) {
			XMPPConnection connection = null;
			// Stays true only if the connection is connected and authenticated and a non-ERROR
			// reply arrives before the timeout.
			boolean result = true;
			XmppManager.XmppParams paramsXmpp = new XmppManager.XmppParams();
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(paramsXmpp);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				connection = xmppManager.getConnection();
				EveryDayJoinVotePacket votePacket = new EveryDayJoinVotePacket();
				votePacket.setType(IQ.IqType.SET);
				ForumVotesInfo forumVotesInfo=new ForumVotesInfo();
				forumVotesInfo.setIsadd(1);
				forumVotesInfo.addVote(voteItem);
				votePacket.addItem(forumVotesInfo);
				IQ iq = null;
				try {
					// Created before sending and filtered by packet id so the reply cannot be
					// missed; nextResult returns null on timeout.
					collector = connection.createPacketCollector(new PacketIDFilter(votePacket.getPacketID()));
					connection.sendPacket(votePacket);
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}finally{
					// Runs whether the wait succeeded, timed out or threw.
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
			// onPostExecute is skipped after a cancel, so the dialog is dismissed here.
			dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onVoteCompleteListener != null)
				onVoteCompleteListener.onVoteComplete(result);
		}
		
		/**
		 * Only the vote id and each item's item id are copied. For example, vote 5 with items 11
		 * and 12 becomes a ForumVoteInfo with voteid 5 holding two ForumVoteItemInfo entries, 11
		 * and 12, in list order.
		 */
		private ForumVoteInfo convertToVoteInfo(EveryDayJoinVoteInfoImpl everyDayJoinVoteInfoImpl){
			ForumVoteInfo voteInfo = new ForumVoteInfo();
			voteInfo.setVoteid(everyDayJoinVoteInfoImpl.getVoteid());
			ForumVoteItemInfo voteItem = null;
			ArrayList<EveryDayJoinVoteItemInfoImpl> voteItemInfoList = everyDayJoinVoteInfoImpl.getVoteItem();
			for(EveryDayJoinVoteItemInfoImpl everyDayJoinVoteItemInfoImpl : voteItemInfoList){
				voteItem = new ForumVoteItemInfo();
				voteItem.setItemid(everyDayJoinVoteItemInfoImpl.getItemid());
				voteInfo.addItem(voteItem);
			}
			return voteInfo;
		}
	}

	public interface OnVoteCompleteListener{
		/**
		 * 帖子投票任务结束时回调
		 * @param result 是否成功
		 */
		void onVoteComplete(boolean result);
	}

}
