/*
 * Sends an edited vote to the server. The task shows a progress dialog, then wraps the given
 * ForumVoteInfo in a SET TogetherVotePacket with the edit flag set to 1. It waits up to the packet
 * reply timeout for the reply with the matching id and reports success to the listener. It extends
 * AsyncTask directly, so callers create and execute an instance themselves, and each instance runs
 * once.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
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
 * 编辑投票
 */
public class TogetherVoteModifyTask extends AsyncTask<ForumVoteInfo, Void, Boolean> {
	private Context context;
	private CProgressDialog progress;

	private OnVoteModifyCompleteListener onVoteModifyCompleteListener;
	/**
	 * Assigned on the background thread in editVote and read again in onCancelled on the UI
	 * thread.
	 */
	private PacketCollector collector = null;

	public TogetherVoteModifyTask(Context context,
			OnVoteModifyCompleteListener onVoteModifyCompleteListener) {
		this.context = context;
		this.onVoteModifyCompleteListener = onVoteModifyCompleteListener;
	}

	@Override
	protected void onPreExecute() {
		// The collector is still null at this point, since it is assigned only inside editVote.
		progress = new CProgressDialog(context, collector);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(ForumVoteInfo... params) {
		if (null == params || params.length == 0) {
			return null;
		}
		return editVote(params[0]);
	}

	private boolean editVote(ForumVoteInfo forumVoteInfo) {
		boolean result = false;
		final XmppManager xmppManager = XmppManager.getInstance();
		XmppManager.XmppParams params = new XmppManager.XmppParams();
		xmppManager.xmppPreExecute(params);
		// Without a connected, authenticated session nothing is sent and the result is false.
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection xmppConnection = xmppManager.getConnection();
			TogetherVotePacket togetherVotePacket = new TogetherVotePacket();
			togetherVotePacket.setType(IQ.IqType.SET);
			ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
			forumVotesInfo.setIsedit(1);
			forumVotesInfo.addVote(forumVoteInfo);
			togetherVotePacket.addItem(forumVotesInfo);
			try {
				collector = xmppConnection.createPacketCollector(new PacketIDFilter(
						togetherVotePacket.getPacketID()));
				xmppConnection.sendPacket(togetherVotePacket);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// A null reply (timeout) or an ERROR IQ gives false; any other reply counts as a
				// successful edit.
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
		// Relies on onPreExecute having created the dialog; cancellation skips onPostExecute, so
		// the listener is not called.
		progress.dismiss();
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progress.dismiss();
		if (onVoteModifyCompleteListener != null) {
			onVoteModifyCompleteListener.onVoteMofiyComplete(result);
		}
	}

	public interface OnVoteModifyCompleteListener {
		void onVoteMofiyComplete(boolean bool);
	}
}
