/*
 * Sends one edited vote to the server as an XMPP SET request flagged isedit=1 and reports to the
 * listener whether the server accepted it. A progress dialog is shown on the UI thread before the
 * request and dismissed when the task finishes or is cancelled. The collector field is shared
 * between the background request and onCancelled, so a cancel can end the wait for a reply.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EveryDayJoinVoteModifyTask extends AsyncTask<ForumVoteInfo, Void, Boolean>{
	private Context context;
	private OnVoteModifyCompleteListener onVoteModifyCompleteListener;
	private CProgressDialog progress;
	private PacketCollector collector = null;
	public  EveryDayJoinVoteModifyTask(Context context,OnVoteModifyCompleteListener onVoteModifyCompleteListener){
		this.context = context;
		this.onVoteModifyCompleteListener =  onVoteModifyCompleteListener;
	}
	
	@Override
	protected void onPreExecute() {
		progress = new CProgressDialog(context,collector);
		progress.show();
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(ForumVoteInfo... params) {
		Boolean result = null;
		if (params != null && params.length != 0)
			result = editVote(params[0]);
		return result;
	}

	private boolean editVote(ForumVoteInfo forumVoteInfo) {
		XMPPConnection connection = null;
		// Starts true and is cleared on a timeout, on an ERROR reply, or when the connection is
		// not both connected and authenticated.
		boolean result = true;
		XmppManager.XmppParams paramsXmpp = new XmppManager.XmppParams();
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(paramsXmpp);
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			connection = xmppManager.getConnection();
			EveryDayJoinVotePacket votePacket = new EveryDayJoinVotePacket();
			votePacket.setType(IQ.IqType.SET);
			ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
			forumVotesInfo.setIsedit(1);
			forumVotesInfo.addVote(forumVoteInfo);
			votePacket.addItem(forumVotesInfo);
			IQ iq = null;
			try {
				// Created before sending and matched by packet id so the reply is not missed;
				// nextResult returns null after the Smack reply timeout.
				collector = connection.createPacketCollector(new PacketIDFilter(votePacket.getPacketID()));
				connection.sendPacket(votePacket);
				iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			}finally{
				// Cancelled in every case so the collector does not stay registered on the
				// connection.
				if (collector != null)
					collector.cancel();
			}

			if (iq == null || iq.getType() == IQ.IqType.ERROR) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onCancelled() {
		// Cancelling the collector ends a pending wait, and the dialog is dismissed here because
		// onPostExecute does not run after a cancel.
		if (collector != null)
			collector.cancel();	
		progress.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progress.dismiss();
		if (onVoteModifyCompleteListener != null)
			onVoteModifyCompleteListener.onVoteMofiyComplete(result);
	}
	
	public interface OnVoteModifyCompleteListener {
		/**
		 * 投票修改任务结束时回调
		 * @param result 任务执行结果是完成还是失败
		 */
		void onVoteMofiyComplete(boolean result);
	}
}
