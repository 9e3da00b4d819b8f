/*
 * Casts a vote. execute stores the Context and, only for a non-null vote, starts a SocietyVoteTask
 * on the shared thread pool. That task shows a progress dialog and converts the vote into a
 * ForumVoteInfo carrying its id and item ids. It sends this as a SET TogetherVotePacket with the
 * add flag set, then waits for the reply with the same packet id. The outcome goes to the listener
 * on the UI thread. cancleTask cancels the running task, which cancels the collector and dismisses
 * the dialog.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.TogetherVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 投票
 */
public class TogetherVoteTask {

	/**
	 * Holds the latest task for cancleTask; it is replaced only when execute gets a non-null vote.
	 */
	private SocietyVoteTask societyVoteTask;

	private Context context;
	private OnVoteCompleteListener onVoteCompleteListener;

	public interface OnVoteCompleteListener {
		void onVoteComplete(boolean bool);
	}

	public TogetherVoteTask(OnVoteCompleteListener onVoteCompleteListener) {
		this.onVoteCompleteListener = onVoteCompleteListener;
	}

	public void execute(Context context, TogetherVoteInfoImpl togetherVoteInfoImpl) {
		this.context = context;

		// A null vote starts no task, so the listener is never called for it.
		if (null != togetherVoteInfoImpl) {
			societyVoteTask = new SocietyVoteTask();
			societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
					togetherVoteInfoImpl);
		}
	}

	public void cancleTask() {
		if (societyVoteTask != null) {
			societyVoteTask.cancel(true);
		}
	}

	class SocietyVoteTask extends AsyncTask<TogetherVoteInfoImpl, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(TogetherVoteInfoImpl... params) {
			if (null == params || params.length == 0) {
				return false;
			}
			// The conversion runs on the background thread, just before the request is built.
			return loadRemoteData(convertToVoteInfo(params[0]));
		}

		private boolean loadRemoteData(ForumVoteInfo forumVoteInfo) {
			boolean result = false;
			final XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			// Without a connected, authenticated session nothing is sent and false is reported.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection xmppConnection = xmppManager.getConnection();
				TogetherVotePacket TogetherVotePacket = new TogetherVotePacket();
				TogetherVotePacket.setType(IQ.IqType.SET);
				ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
				// The add flag, rather than the over or edit flags used by the end and modify
				// requests, marks this SET as casting a vote.
				forumVotesInfo.setIsadd(1);
				forumVotesInfo.addVote(forumVoteInfo);
				TogetherVotePacket.addItem(forumVotesInfo);
				try {
					collector = xmppConnection.createPacketCollector(new PacketIDFilter(
							TogetherVotePacket.getPacketID()));
					xmppConnection.sendPacket(TogetherVotePacket);
					IQ response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// A null reply within the timeout or an ERROR IQ means failure; any other IQ
					// type is success.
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
			if (collector != null) {
				collector.cancel();
			}
			// The dialog exists because onPreExecute ran first; a cancelled vote skips
			// onPostExecute, so the listener gets no result.
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (onVoteCompleteListener != null) {
				onVoteCompleteListener.onVoteComplete(result);
			}
		}

		/**
		 * Copies only the vote id and each item's id, so getVoteItem must return a non-null list.
		 * Items 11 and 12 become two ForumVoteItemInfo entries with ids 11 and 12, and an empty
		 * list sends a vote with no items.
		 */
		private ForumVoteInfo convertToVoteInfo(TogetherVoteInfoImpl togetherVoteInfoImpl) {
			ForumVoteInfo forumVoteInfo = new ForumVoteInfo();
			forumVoteInfo.setVoteid(togetherVoteInfoImpl.getVoteid());
			ArrayList<TogetherVoteItemInfoImpl> togetherVoteItemInfos = togetherVoteInfoImpl
					.getVoteItem();
			ForumVoteItemInfo forumVoteItemInfo;
			for (TogetherVoteItemInfoImpl societyVoteItemInfoImpl : togetherVoteItemInfos) {
				forumVoteItemInfo = new ForumVoteItemInfo();
				forumVoteItemInfo.setItemid(societyVoteItemInfoImpl.getItemid());
				forumVoteInfo.addItem(forumVoteItemInfo);
			}
			return forumVoteInfo;
		}
	}
}
