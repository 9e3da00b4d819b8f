package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.SocietyVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVoteItemInfo;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 协会投票任务
 */
public class SocietyrVoteTask {

	/**
	 * Each call to execute creates a new AsyncTask, because an AsyncTask can run only once.
	 */
	private OnVoteCompleteListener onVoteCompleteListener;
	private SocietyVoteTask societyVoteTask;
	private Context context;

	public SocietyrVoteTask(
			OnVoteCompleteListener onVoteCompleteListener) {
		this.onVoteCompleteListener = onVoteCompleteListener;
	}

	/** 执行任务 */
	public void execute(Context context, SocietyVoteInfoImpl voteInfoImpl) {
		// Stored before the task starts because the inner onPreExecute builds its dialog from this
		// context.
		this.context = context;
		// A null vote starts nothing, so the listener is never called.
		if (voteInfoImpl != null) {
			societyVoteTask = new SocietyVoteTask();
			// Runs on the shared pool instead of the default serial executor, so it does not wait
			// behind other AsyncTasks.
			societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
					voteInfoImpl);
		}
	}

	/** 取消任务的执行 */
	public void cancleTask() {
		// cancel(true) may interrupt the wait for the reply; onCancelled then runs instead of
		// onPostExecute, so the listener is not called.
		if (societyVoteTask != null)
			societyVoteTask.cancel(true);
	}

	/**
	 * 异步投票任务
	 */
	class SocietyVoteTask extends AsyncTask<SocietyVoteInfoImpl, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(SocietyVoteInfoImpl... params) {
			if (params != null && params.length != 0) {
				return loadRemoteData(convertToVoteInfo(params[0]));
			}
			// Empty input reports failure without touching the network.
			return false;
		}

		/** 向服务器提交投票 */
		private boolean loadRemoteData(SocietyVoteInfo societyVoteInfo) {
			boolean isvote = false;

			XmppManager xmppTask = XmppManager.getInstance();
			xmppTask.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmppTask.isConnected() || !xmppTask.isAuthenticated()) {
				return false;
			}
			XMPPConnection conn = xmppTask.getConnection();
			SocietyVotePacket societyVotePacket = new SocietyVotePacket();
			societyVotePacket.setType(IQ.IqType.SET);

			SocietyVotesInfo societyVotesInfo = new SocietyVotesInfo();
			// Marks the request as an add, where SocietyVoteModifyTask sets isedit.
			societyVotesInfo.setIsadd(1);
			societyVotesInfo.addVote(societyVoteInfo);

			societyVotePacket.addItem(societyVotesInfo);
			try {
				// Registered before sending so an immediate reply is still caught.
				collector = conn.createPacketCollector(new PacketIDFilter(
						societyVotePacket.getPacketID()));
				conn.sendPacket(societyVotePacket);

				// A null result means the reply timed out.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return false;
				}
				isvote = true;
			} finally {
				// Cancels on every path, including the early return above.
				if (collector != null) {
					collector.cancel();
				}
			}
			return isvote;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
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

		/** 投票信息的转换 */
		private SocietyVoteInfo convertToVoteInfo(SocietyVoteInfoImpl voteInfoImpl) {
			// Only the vote id and each chosen item's id are copied. The item list must not be
			// null; an empty list sends a vote with no items.
			SocietyVoteInfo societyVoteInfo = new SocietyVoteInfo();
			
			societyVoteInfo.setVoteid(voteInfoImpl.getVoteid());

			ArrayList<SocietyVoteItemInfoImpl> itemInfoImpls = voteInfoImpl.getVoteItem();
			for (SocietyVoteItemInfoImpl itemInfoImpl : itemInfoImpls) {
				SocietyVoteItemInfo voteItemInfo = new SocietyVoteItemInfo();
				voteItemInfo.setItemid(itemInfoImpl.getItemid());
				societyVoteInfo.addItem(voteItemInfo);
			}

			return societyVoteInfo;
		}
	}
	
	/**
	 * 投票完成后的回调接口
	 */
	public interface OnVoteCompleteListener {
		public void onVoteComplete(boolean isSuccess);
	}
}
