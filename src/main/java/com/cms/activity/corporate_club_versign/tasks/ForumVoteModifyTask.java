/*
 * Sends one edited vote to the server over XMPP and reports whether the server accepted it. A
 * progress dialog is shown before the background step and dismissed on completion or cancel. The
 * background step sends a SET request with isedit set to 1 and waits for the reply that carries
 * the request's packet id. A non-error reply within the reply timeout counts as success.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/** 编辑投票 */
public class ForumVoteModifyTask extends
		AsyncTask<ForumVoteInfo, Void, Boolean> {

	/** 上下文对象 */
	private Context context;
	/** 包过滤器 */
	private PacketCollector collector = null;
	/** 对话框 */
	private CProgressDialog progress;

	/** 投票编辑完成监听器 */
	private OnVoteModifyCompleteListener onVoteModifyCompleteListener;

	/** 构造方法 */
	public ForumVoteModifyTask(Context context,
			OnVoteModifyCompleteListener onVoteModifyCompleteListener) {
		this.context = context;
		this.onVoteModifyCompleteListener = onVoteModifyCompleteListener;

	}

	@Override
	protected void onPreExecute() {
		// The dialog is built on the UI thread before doInBackground runs, so onCancelled and
		// onPostExecute can dismiss it.
		progress = new CProgressDialog(context, collector);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(ForumVoteInfo... params) {
		// Only the first vote passed in is sent; with no argument the result is null rather than
		// false.
		return params != null && params.length != 0 ? editVote(params[0])
				: null;
	}

	// 编辑投票
	private boolean editVote(ForumVoteInfo fVoteInfo) {
		// 获取xmpp管理类中实例对象
		XmppManager xmppManager = XmppManager.getInstance();
		// 获取服务器对应的属性
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());

		// Without a connected and authenticated session nothing is sent and false is returned.
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			// 获取服务器连接
			XMPPConnection subConnection = xmppManager.getConnection();
			// 获取服务器端数据
			CorporateServiceVotePacket requestPacket = new CorporateServiceVotePacket();
			requestPacket.setType(IQ.IqType.SET);

			// 投票数据对象
			ForumVotesInfo voteInfos = new ForumVotesInfo();
			// 标记为编辑操作
			voteInfos.setIsedit(1);
			// 添加投票对象
			voteInfos.addVote(fVoteInfo);

			requestPacket.addItem(voteInfos);

			IQ response = null;

			// The collector is registered before the packet is sent, so a quick reply is not lost;
			// finally releases it after a reply, a timeout or an exception.
			try {
				// 创建数据包过滤器和监听器
				collector = subConnection
						.createPacketCollector(new PacketIDFilter(requestPacket
								.getPacketID()));
				subConnection.sendPacket(requestPacket);
				// 获取服务返回的数据
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			}

			finally {
				if (collector != null) {
					collector.cancel();
				}
			}

			// nextResult yields null on timeout, so a timeout and an ERROR reply both give false.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		// On cancel onPostExecute is skipped, so the collector is released and the dialog closed
		// here instead.
		if (collector != null) {
			collector.cancel();
		}
		progress.dismiss();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progress.dismiss();
		if (onVoteModifyCompleteListener != null) {
			onVoteModifyCompleteListener.onVoteMofiyComplete(result);
		}
	}

	/** 投票编辑完成监听器 */
	public interface OnVoteModifyCompleteListener {
		void onVoteMofiyComplete(boolean modifyResult);
	}

}
