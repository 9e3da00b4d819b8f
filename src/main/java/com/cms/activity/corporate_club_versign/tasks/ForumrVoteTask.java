/*
 * Submits a user's vote to the server and reports success to a listener. execute stores the
 * context and, for a non-null entity, starts a background task that shows a progress dialog. The
 * task copies the vote into a transport object that holds only the vote id and the ids of the
 * items attached to the vote. It sends that object in an XMPP SET request with isadd set to 1. A
 * non-error reply within the reply timeout yields true; every other outcome yields false.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceVotePacket;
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
 * 投票任务功能实现
 */
public class ForumrVoteTask {

	/** 上下文对象 */
	private Context context;

	/** 投票任务完成监听器 */
	private OnVoteCompleteListener onVoteCompleteListener;

	/** 投票任务 */
	private SocietyVoteTask societyVoteTask;

	/** 构造方法 */
	public ForumrVoteTask(OnVoteCompleteListener onVoteCompleteListener) {
		// The context is not taken here; execute supplies it.
		this.onVoteCompleteListener = onVoteCompleteListener;
	}

	/** 执行投票任务 */
	public void execute(Context context, CorporateServiceVoteInfoImpl entity) {
		// Must be set before the task starts, because onPreExecute builds the dialog from it.
		this.context = context;
		// A null entity starts no task, so the listener is never called.
		if (entity != null) {
			societyVoteTask = new SocietyVoteTask();
			societyVoteTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, entity);
		}
	}

	/** 结束投票任务 */
	public void cancleTask() {
		// Only the most recently started task is tracked and cancelled.
		if (societyVoteTask != null) {
			societyVoteTask.cancel(true);
		}
	}

	/** 投票任务 */
	class SocietyVoteTask extends
			AsyncTask<CorporateServiceVoteInfoImpl, Void, Boolean> {

		/** 过滤器设置 */
		private PacketCollector collector = null;

		/** 对话框 */
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(
				CorporateServiceVoteInfoImpl... entities) {
			// Only the first entity is sent; a call with no entity returns false.
			if (entities != null && entities.length != 0) {
				// 只针对单个投票操作
				return loadRemoteData(convertToVoteInfo(entities[0]));
			} else {
				return false;
			}
		}

		// 提交投票数据到服务器
		private boolean loadRemoteData(ForumVoteInfo entity) {
			// 获取xmpp管理类中实例对象
			XmppManager xmppManager = XmppManager.getInstance();
			// 获取服务器对应的属性
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());

			// When the session is not connected and authenticated, false is returned without
			// sending anything.
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				// 获取服务器连接
				XMPPConnection subConnection = xmppManager.getConnection();
				// 创建请求数据包
				CorporateServiceVotePacket requestPacket = new CorporateServiceVotePacket();
				requestPacket.setType(IQ.IqType.SET);

				// 投票数据对象
				ForumVotesInfo voteInfos = new ForumVotesInfo();
				// isadd is set to 1 here, where the edit request sets isedit instead.
				voteInfos.setIsadd(1);
				// 添加投票对象
				voteInfos.addVote(entity);
				requestPacket.addItem(voteInfos);

				IQ response = null;

				// The collector is created before sending, so the reply with the same packet id is
				// captured; finally releases it on every exit path.
				try {
					// 创建数据包过滤器和监听器
					collector = subConnection
							.createPacketCollector(new PacketIDFilter(
									requestPacket.getPacketID()));
					subConnection.sendPacket(requestPacket);
					// 获取服务返回的数据
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// A null result from a timeout and an ERROR type both mean failure.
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
			// onPostExecute is skipped after a cancel, so the dialog must be dismissed here.
			dialog.dismiss();
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// 将结果传递给外部监听器
			if (onVoteCompleteListener != null) {
				onVoteCompleteListener.onVoteComplete(result);
			}
		}

		/** 将CorporateServiceVoteInfoImpl类转化为ForumVoteInfo类直接用于传输 */
		private ForumVoteInfo convertToVoteInfo(
				CorporateServiceVoteInfoImpl voteInfoImpl) {
			// Only ids are copied, the vote id and each item's id; no other field is sent.
			ForumVoteInfo voteInfo = new ForumVoteInfo();
			voteInfo.setVoteid(voteInfoImpl.getVoteid());

			ArrayList<CorporateServiceVoteItemInfoImpl> voteItemInfoImpls = voteInfoImpl
					.getVoteItem();

			// For a vote whose item list holds items 11 and 12, the result carries two items with
			// those ids; the loop needs a non-null item list.
			for (CorporateServiceVoteItemInfoImpl voteItemInfoImpl : voteItemInfoImpls) {
				ForumVoteItemInfo voteItem = new ForumVoteItemInfo();

				voteItem.setItemid(voteItemInfoImpl.getItemid());
				voteInfo.addItem(voteItem);
			}

			return voteInfo;
		}
	}

	/** 投票结束监听器 */
	public interface OnVoteCompleteListener {
		/** 任务结束后回调函数 */
		void onVoteComplete(boolean voteresult);
	}
}
