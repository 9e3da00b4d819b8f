/*
 * Sends a forum vote to the server over XMPP in the background and reports success to a listener.
 * execute copies the vote id and each vote item's id into a ForumVoteInfo, wraps it in a
 * ForumVotesInfo with isadd set to 1, and sends it as a SET IQ. The task then waits up to the
 * Smack reply timeout for the reply that carries the same packet id. A progress dialog built from
 * the stored context shows from the start until the result or a cancel. The listener gets true
 * only when a reply arrives that is not an error.
 */
package com.cms.activity.utils.forumtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.db.model.ForumVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumrVoteTask {
	public interface OnVoteCompleteListener {
		void onVoteComplete(boolean result);
	}

	private Context context;
	private OnVoteCompleteListener onVoteCompleteListener;
	/**
	 * Holds the latest task so cancleTask can stop it; each execute replaces it.
	 */
	private SocietyVoteTask societyVoteTask;

	public ForumrVoteTask(OnVoteCompleteListener onVoteCompleteListener) {
		this.onVoteCompleteListener = onVoteCompleteListener;
	}

	/**
	 * A null vote starts nothing, so neither the dialog nor the listener runs. The context is
	 * stored first because onPreExecute reads it on the UI thread.
	 */
	public void execute(Context context, ForumVoteInfoImpl vote) {
		this.context = context;
		if (vote != null) {
			societyVoteTask = new SocietyVoteTask();
			societyVoteTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, vote);
		}
	}

	public void cancleTask() {
		if (null != societyVoteTask) {
			societyVoteTask.cancel(true);
		}
	}

	class SocietyVoteTask extends AsyncTask<ForumVoteInfoImpl, Void, Boolean> {

		private CProgressDialog dialog;
		/**
		 * Kept as a field so onCancelled can cancel a collector that is still waiting for the
		 * reply.
		 */
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ForumVoteInfoImpl... params) {
			if (null == params || params.length == 0) {
				return false;
			}
			boolean result = loadRemoteData(convertToVoteInfo(params[0]));
			return result;
		}

		private boolean loadRemoteData(ForumVoteInfo voteItem) {
			XmppManager manager = XmppManager.getInstance();
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			manager.xmppPreExecute(params);

			if (manager.isConnected() && manager.isAuthenticated()) {
				XMPPConnection connection = manager.getConnection();

				ForumVotePacket votePacket = new ForumVotePacket();
				votePacket.setType(IQ.IqType.SET);

				ForumVotesInfo vote = new ForumVotesInfo();
				vote.setIsadd(1);
				vote.addVote(voteItem);

				votePacket.addItem(vote);
				IQ resPacket = null;
				try {
					// The collector is created before sending, so a fast reply with a matching
					// packet id is not missed.
					collector = connection.createPacketCollector(new PacketIDFilter(votePacket.getPacketID()));
					connection.sendPacket(votePacket);
					resPacket = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (null != collector) {
						collector.cancel();
					}
				}
				// A timeout makes nextResult return null, which counts as failure just like an
				// ERROR reply. Not being connected and authenticated also yields false.
				if (resPacket == null
						|| resPacket.getType() == IQ.IqType.ERROR) {
					return false;
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			if (null != collector) {
				collector.cancel();
			}
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (null != onVoteCompleteListener) {
				onVoteCompleteListener.onVoteComplete(result);
			}
		}

		/**
		 * Only the vote id and each item's id are copied; no other field of the items is sent.
		 */
		private ForumVoteInfo convertToVoteInfo(
				ForumVoteInfoImpl voteInfoImpl) {
			ForumVoteInfo voteInfo = new ForumVoteInfo();
			voteInfo.setVoteid(voteInfoImpl.getVoteid());

			ArrayList<ForumVoteItemInfoImpl> voteItemInfoList = voteInfoImpl
					.getVoteItem();
			for (ForumVoteItemInfoImpl societyVoteItemInfoImpl : voteItemInfoList) {
				ForumVoteItemInfo voteItem = new ForumVoteItemInfo();
				voteItem.setItemid(societyVoteItemInfoImpl.getItemid());
				voteInfo.addItem(voteItem);
			}
			return voteInfo;
		}
	}
}
