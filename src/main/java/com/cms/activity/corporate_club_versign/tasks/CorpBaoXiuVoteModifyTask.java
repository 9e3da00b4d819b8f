/*
 * Sends one edited vote to the server as an XMPP SET request with the isedit flag, then reports
 * success to a listener. onPreExecute shows a progress dialog on the UI thread, and doInBackground
 * sends the request and waits for the reply. onPostExecute dismisses the dialog before calling the
 * listener, while onCancelled dismisses it without calling the listener. The collector field is
 * shared between the background wait and onCancelled, so a cancel can release it.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * An AsyncTask instance can run only once, so each edit needs a new instance.
 */
public class CorpBaoXiuVoteModifyTask extends AsyncTask<ForumVoteInfo, Void, Boolean>
{
	private Context context;
	private PacketCollector collector = null;
	private CProgressDialog progress;

	private OnVoteModifyCompleteListener onVoteModifyCompleteListener;

	public CorpBaoXiuVoteModifyTask(Context context, OnVoteModifyCompleteListener onVoteModifyCompleteListener){
		this.context = context;
		this.onVoteModifyCompleteListener = onVoteModifyCompleteListener;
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

		return editVote(params[0]);
	}

	/**
	 * 编辑投票信息
	 */
	private boolean editVote(ForumVoteInfo forumVoteInfo)
	{
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		// Without a connected and authenticated session nothing is sent and the edit reports
		// failure.
		if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
			return false;
		XMPPConnection connection = xmppManager.getConnection();
		CorpBaoXiuVotePacket requestPacket = new CorpBaoXiuVotePacket();
		requestPacket.setType(IQ.IqType.SET);
		ForumVotesInfo infos = new ForumVotesInfo();
		// isedit=1 marks the request as an edit; the create tasks set isadd on the same wrapper
		// type instead.
		infos.setIsedit(1);
		infos.addVote(forumVoteInfo);
		requestPacket.addItem(infos);
		IQ response;
		try
		{
			// Registered before sending and matched by packet ID, so only the reply to this
			// request is taken.
			collector = connection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));
			connection.sendPacket(requestPacket);
			response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		}
		finally
		{
			// Released in finally so the collector is unregistered even if sending throws.
			if(collector != null) collector.cancel();
		}
		// A null response, meaning the reply timeout passed, and an IQ error both give false.
		if (response == null || response.getType() == IQ.IqType.ERROR)
			return false;
		else
			return true;
	}

	@Override
	protected void onCancelled()
	{
		// cancel(true) can interrupt the wait, so the collector is released here as well.
		if(collector != null) collector.cancel();
		if(progress != null) progress.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		progress.dismiss();
		if(onVoteModifyCompleteListener != null)
			onVoteModifyCompleteListener.onVoteMofiyComplete(result);
	}

	public static interface OnVoteModifyCompleteListener{
		void onVoteMofiyComplete(boolean isSuccess);
	}
}
