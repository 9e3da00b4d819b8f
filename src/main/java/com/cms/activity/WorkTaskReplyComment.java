/*
 * Deletes one task comment by sending an XMPP IQ SET with the delete flag set to 1. doInBackground
 * sends the packet and waits for the reply that matches its packet ID. If a non-error reply
 * arrives, it deletes the comment from the local database and returns "success"; otherwise it
 * returns null. onPostExecute shows a success or failure tip based on that result. On success it
 * also removes comments with the same ID from each reply in the adapter list, from its base reply,
 * and from its referenced replies.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.adapter.TaskReplyAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.bean.TaskReplyBean;
import com.cms.db.DBHelper;
import com.cms.db.ITaskCommentProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskCommentPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskCommentsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskReplyComment {
	private final Context mContext;

	public WorkTaskReplyComment(Context context) {
		this.mContext = context;
	}

	/**
	 * Any non-null result counts as success, and null as failure. mContext must be an Activity,
	 * because the tip is attached to its decor view.
	 */
	public void tip(String result) {
		if (null != result) {
			DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_success, "操作成功");
		} else {
			DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "操作失败");
		}
	}
	public class SubmitTaskCommentTask extends AsyncTask<String, Void, String> {
		public int requestType;
		private CProgressDialog dialog;
		private TaskReplyAdapter replyAdapter;
		private int commentId;
		/**
		 * Assigned in doInBackground and cancelled there once a reply arrives, the wait fails or
		 * the wait ends.
		 */
		private PacketCollector collector;

		public SubmitTaskCommentTask(int requestType, TaskReplyAdapter adapter) {
			this.requestType = requestType;
			this.replyAdapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext,collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter list is pruned only when the delete succeeded.
			dialog.dismiss();
			tip(result);
			List<TaskReplyBean.ReplyData> replies = replyAdapter.getList();
			if(result != null && replies != null){
				for(TaskReplyBean.ReplyData ri: replies){
					// When baseId differs from replyId, comments are removed from baseReplyData
					// instead. For example, baseId 5 and replyId 9 prune reply 5's comments rather
					// than reply 9's.
					TaskReplyBean.ReplyData reply = ri.getBaseId() != ri.getReplyId() ? ri.baseReplyData : ri;
					removeComments(reply);
					List<TaskReplyBean.ReplyData> refReplies = ri.refReplyDatas;
					if(refReplies != null){
						for(TaskReplyBean.ReplyData r : refReplies){
							removeComments(r);
						}
					}
				}
			}
			replyAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		private void removeComments(TaskReplyBean.ReplyData reply) {
			if(reply != null){
				List<TaskReplyBean.Comment> comments = reply.getTaskComments();
				if(comments != null){
					for(Iterator<TaskReplyBean.Comment> it = comments.iterator();it.hasNext();){
						TaskReplyBean.Comment t = it.next();
						// commentId was set in doInBackground from params[0]. Every matching
						// comment is removed through the iterator, so the list is never changed
						// directly while it is being looped over.
						if(t.getCommentId() == commentId){
							it.remove();
						}
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			//不能为空
			commentId = Integer.parseInt(params[0]);
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// If there is no authenticated connection, the method falls through to return null, so
			// the failure tip shows and nothing is pruned.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TaskCommentPacket packet = new TaskCommentPacket();
				packet.setType(IQ.IqType.SET);
				IQ response = null;
				// The collector is created before the packet is sent, so a quick reply cannot be
				// missed.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				TaskCommentsInfo comments = new TaskCommentsInfo();
				TaskCommentInfo comment = new TaskCommentInfo();
				comments.setComments(comment);
				comments.setIsDel(1); //删除是否?是1 否则取消
				comment.setId(commentId);
				packet.addItem(comments);
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's packet reply timeout; on timeout, response stays null.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					// Cancelling in finally removes the collector from the connection even when
					// sending or waiting throws.
					if (null != collector) {
						collector.cancel();
					}
				}
				// The local row is deleted only after the server confirms with a reply that is not
				// an error.
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					ITaskCommentProvider taskProvider = DBHelper.getInstance().getProvider(ITaskCommentProvider.class);
					taskProvider.deleteTaskComment(Integer.parseInt(params[0]));
					return "success";
				}
			}

			return null;
		}
	}
}
