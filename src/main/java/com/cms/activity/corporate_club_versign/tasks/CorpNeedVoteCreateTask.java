/*
 * Creates one new vote on the server by sending it in a CorpNeedVotePacket SET request with the
 * isadd flag set, and reports the outcome to a listener. The progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute before the listener is called. The background step
 * returns false without sending anything when the session is not connected and authenticated.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpNeedVoteCreateTask extends AsyncTask<ForumVoteInfo, Void, Boolean>
{
	private Context context;
	private PacketCollector collector = null;
	private CProgressDialog progress;

	private OnVoteCompleteListener onVoteCompleteListener;

	public CorpNeedVoteCreateTask(Context context, OnVoteCompleteListener onJoinCompleteListener){
		this.context = context;
		this.onVoteCompleteListener = onJoinCompleteListener;
	}

	@Override
	protected void onPreExecute()
	{
		progress = new CProgressDialog(context, collector);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(ForumVoteInfo... params)
	{
		// With no argument, the result is null rather than false.
		if (params == null || params.length == 0)
			return null;

		return addVote(params[0]);
	}

	/**
	 * 添加投票
	 */
	private boolean addVote(ForumVoteInfo voteInfo)
	{
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
			return false;
		XMPPConnection connection = xmppManager.getConnection();
		CorpNeedVotePacket requestPacket = new CorpNeedVotePacket();
		requestPacket.setType(IQ.IqType.SET);
		ForumVotesInfo forumVoteInfo = new ForumVotesInfo();
		// isadd=1 on the wrapper marks the request as creating the single wrapped vote.
		forumVoteInfo.setIsadd(1);
		forumVoteInfo.addVote(voteInfo);
		requestPacket.addItem(forumVoteInfo);
		IQ response;
		try
		{
			// Registered before sending and matched by packet ID, so only this request's reply is
			// collected.
			collector = connection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));
			connection.sendPacket(requestPacket);
			// Blocks for at most Smack's packet reply timeout and yields null if nothing arrives.
			response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		}
		finally
		{
			// Unregisters the collector even when sending throws.
			if(collector!=null)collector.cancel();
		}
		// A timeout and an IQ error reply are both reported as failure.
		if (response == null || response.getType() == IQ.IqType.ERROR)
			return false;
		else
			return true;
	}

	@Override
	protected void onCancelled()
	{
		// Releases the collector if the task is cancelled during the wait.
		if(collector!=null)collector.cancel();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		progress.dismiss();
		if(onVoteCompleteListener != null){
			onVoteCompleteListener.onVoteComplete(result);
		}
	}

	/**
	 * Called from onPostExecute with the success flag of the create request.
	 */
	public static interface OnVoteCompleteListener{
		void onVoteComplete(boolean isSuccess);
	}
}
