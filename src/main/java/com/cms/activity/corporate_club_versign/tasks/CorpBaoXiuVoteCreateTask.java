/*
 * Sends one vote-creation request over the shared XMPP connection on a background thread while a
 * progress dialog is shown, then reports the result to a listener. The ForumVoteInfo passed to
 * execute is wrapped in a ForumVotesInfo marked as an add and sent as an IQ SET packet. Success
 * means a non-error reply with the same packet id arrived within the Smack reply timeout. The
 * collector field is shared by the worker and onCancelled so either can release it.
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
 * 创建投票
 *
 */
public class CorpBaoXiuVoteCreateTask extends AsyncTask<ForumVoteInfo, Void, Boolean> {
	
	private CProgressDialog progress;
	/**
	 * Set on the worker thread in addVote and read in onCancelled; null until a request is
	 * actually sent.
	 */
	private PacketCollector collector = null;
	private OnVoteCompleteListener onVoteCompleteListener;
	private Context context;
	public CorpBaoXiuVoteCreateTask(Context context, OnVoteCompleteListener onJoinCompleteListener){
		this.context = context;
		this.onVoteCompleteListener = onJoinCompleteListener;
	}
	
	@Override
	protected void onPreExecute() {
		progress = new CProgressDialog(context, collector);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(ForumVoteInfo... params) {
		return params!=null&&params.length!=0 ? addVote(params[0]) : null;
	}

	private boolean addVote(ForumVoteInfo addForumVoteInfo) {
		boolean result = false;
		XmppManager xmppManager = XmppManager.getInstance();
		// The preparation call runs before the checks. If the connection is still not both
		// connected and authenticated afterwards, nothing is sent and the result stays false.
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if (xmppManager.isConnected()&&xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();
			CorpBaoXiuVotePacket packet = new CorpBaoXiuVotePacket();
			packet.setType(IQ.IqType.SET);
			
			ForumVotesInfo item = new ForumVotesInfo();
			// An isadd of 1 marks the item as a creation. Only params[0] reaches this method; any
			// further arguments are ignored.
			item.setIsadd(1);
			item.addVote(addForumVoteInfo);
			packet.addItem(item);
			try {
				// The collector is registered before sending so that a fast reply matching this
				// packet id cannot be missed.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				// Blocks up to the reply timeout. A null result (no reply in time) or an ERROR
				// type leaves the result false.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					result =  true;
				}
			} finally {
				if (collector != null) {
					// Running in finally removes the collector from the connection even if sending
					// throws.
					collector.cancel();
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onCancelled() {
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is closed before the listener runs, so the listener can open new UI without
		// the dialog in the way.
		progress.dismiss();
		if (onVoteCompleteListener != null) {
			onVoteCompleteListener.onVoteComplete(result);
		}
	}

	public interface OnVoteCompleteListener {
		public void onVoteComplete(boolean result);
	}
}
