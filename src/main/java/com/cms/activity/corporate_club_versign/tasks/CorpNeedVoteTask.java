/*
 * Submits a user's vote: converts a stored vote with its chosen items into the packet model and
 * sends it as an XMPP SET request flagged isadd=1, with a progress dialog shown until the reply or
 * the Smack reply timeout. The outer class holds the listener and the running task so the caller
 * can cancel it, and execute stores the context that the inner task's dialog needs. The listener
 * receives true only for a non-error reply.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

public class CorpNeedVoteTask {
	/**
	 * Set by execute before the task starts, because onPreExecute builds the dialog from it.
	 */
	private Context context;
	/**
	 * Kept only so cancleTask can cancel the task that execute started.
	 */
	private SocietyVoteTask societyVoteTask;
	private OnVoteCompleteListener onVoteCompleteListener;
	
	public CorpNeedVoteTask(OnVoteCompleteListener onVoteCompleteListener) {
		this.onVoteCompleteListener = onVoteCompleteListener;
	}
	
	/**
	 * A null vote returns without starting a task or calling the listener; the context is still
	 * stored.
	 */
	public void execute(Context context, CorpNeedVoteInfoImpl corpNeedVoteInfoImpl) {
		this.context = context;
		if(corpNeedVoteInfoImpl==null)return;
		societyVoteTask = new SocietyVoteTask();
		societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, corpNeedVoteInfoImpl);
	}
	
	/**
	 * cancel(true) routes the task to onCancelled, which closes the dialog, instead of
	 * onPostExecute.
	 */
	public void cancleTask() {
		if(societyVoteTask!=null)
			societyVoteTask.cancel(true);
	}
	
	class SocietyVoteTask extends AsyncTask<CorpNeedVoteInfoImpl, Void, Boolean> {
		
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(CorpNeedVoteInfoImpl... params) {
			// Missing arguments report false without touching the network.
			if(params==null || params.length == 0)
				return false;
			ForumVoteInfo itemInfo = convertToVoteInfo(params[0]);
			return loadRemoteData(itemInfo);
		}
		
		/**
		 * Wraps the converted vote in a ForumVotesInfo flagged isadd=1. Returns false without
		 * sending unless the connection is connected and authenticated, and false on timeout or an
		 * ERROR reply.
		 */
		private boolean loadRemoteData(ForumVoteInfo forumVoteInfo) {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppParams p = new XmppParams();
			xmppManager.xmppPreExecute(p);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				
				CorpNeedVotePacket packet = new CorpNeedVotePacket();
				packet.setType(IqType.SET);
				ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
				forumVotesInfo.setIsadd(1);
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
			if(onVoteCompleteListener!=null)
				onVoteCompleteListener.onVoteComplete(result);
		}
		
		/**
		 * Copies only the vote id and each item's id. For example, vote 5 holding items 11 and 12
		 * becomes a ForumVoteInfo with voteid 5 and two ForumVoteItemInfo entries with itemid 11
		 * and 12. getVoteItem must not be null, since the loop iterates it directly.
		 */
		private ForumVoteInfo convertToVoteInfo(
				CorpNeedVoteInfoImpl corpNeedVoteInfoImpl) {
			ForumVoteInfo forumVoteInfo = new ForumVoteInfo();
			forumVoteInfo.setVoteid(corpNeedVoteInfoImpl.getVoteid());
			ArrayList<CorpNeedVoteItemInfoImpl> corpNeedVoteItemInfoImpls = corpNeedVoteInfoImpl
					.getVoteItem();
			for (CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl : corpNeedVoteItemInfoImpls) {
				ForumVoteItemInfo itemInfo = new ForumVoteItemInfo();
				itemInfo.setItemid(societyVoteItemInfoImpl.getItemid());
				forumVoteInfo.addItem(itemInfo);
			}
			return forumVoteInfo;
		}	
	}
	
	public interface OnVoteCompleteListener {
		public void onVoteComplete(boolean result);
	}
}
