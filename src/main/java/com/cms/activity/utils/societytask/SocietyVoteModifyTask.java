package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 修改协会投票信息
 */
public class SocietyVoteModifyTask extends AsyncTask<SocietyVoteInfo, Void, Boolean> {

	private OnVoteModifyCompleteListener onVoteModifyCompleteListener;
	private CProgressDialog progress;
	private PacketCollector collector = null;
	private Context context;

	public SocietyVoteModifyTask(Context context,
			OnVoteModifyCompleteListener onVoteModifyCompleteListener) {
		this.context = context;
		this.onVoteModifyCompleteListener = onVoteModifyCompleteListener;
	}

	@Override
	protected void onPreExecute() {
		progress = new CProgressDialog(context, collector);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(SocietyVoteInfo... voteInfos) {
		// Only the first vote is sent; any further arguments are ignored.
		if (voteInfos != null && voteInfos.length != 0) {
			return editVote(voteInfos[0]);
		}
		return null;
	}

	/** 修改投票信息 */
	private boolean editVote(SocietyVoteInfo voteInfo) {
		boolean isEditVoteComplete = false;

		XmppManager xmppTask = XmppManager.getInstance();
		// The XMPP manager is prepared before its state is read, and no packet is sent unless it
		// is both connected and authenticated.
		xmppTask.xmppPreExecute(new XmppManager.XmppParams());
		if (!xmppTask.isConnected() || !xmppTask.isAuthenticated()) {
			return false;
		}
		XMPPConnection conn = xmppTask.getConnection();
		SocietyVotePacket societyVotePacket = new SocietyVotePacket();
		societyVotePacket.setType(IQ.IqType.SET);

		SocietyVotesInfo societyVotesInfo = new SocietyVotesInfo();
		// The edit flag is the only difference from the add request in SocietyrVoteTask, which
		// sets isadd instead.
		societyVotesInfo.setIsedit(1);
		societyVotesInfo.addVote(voteInfo);

		societyVotePacket.addItem(societyVotesInfo);
		try {
			// The collector is registered before sending so that a fast reply cannot arrive
			// unmatched.
			collector = conn.createPacketCollector(new PacketIDFilter(
					societyVotePacket.getPacketID()));
			conn.sendPacket(societyVotePacket);

			// nextResult returns null on timeout; a timeout and an ERROR reply both count as
			// failure.
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return false;
			}
			isEditVoteComplete = true;
		} finally {
			// Runs on every path, including the early return above, so the collector stops queuing
			// packets.
			if (collector != null) {
				collector.cancel();
			}
		}
		return isEditVoteComplete;
	}

	@Override
	protected void onCancelled() {
		if (collector != null) {
			collector.cancel();
		}
		progress.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread; the dialog is dismissed before the listener is told the result.
		progress.dismiss();
		if (onVoteModifyCompleteListener != null) {
			onVoteModifyCompleteListener.onVoteMofiyComplete(result);
		}
	}

	/**
	 * 投票修改完成后的回调接口
	 */
	public interface OnVoteModifyCompleteListener {
		public void onVoteMofiyComplete(boolean isSuccess);
	}
}
