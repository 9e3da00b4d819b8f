/*
 * Deletes one meeting comment over XMPP in a background task, then mirrors the deletion in local
 * storage and in the reply list on screen. doInBackground sends a delete request and waits for the
 * matching reply. On a non-error reply it removes the comment from the local provider and returns
 * "success"; any failure returns null. onPostExecute shows a success or failure tip, strips the
 * comment from every loaded reply, and refreshes the adapter.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingCommentsPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectCommentsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JiaoLiuHuiReplyComment {

	private final Context mContext;

	/**
	 * The context must be an Activity, since tip casts it to find the window's decor view.
	 */
	public JiaoLiuHuiReplyComment(Context context) {
		mContext = context;
	}

	/**
	 * Expects three decimal-string parameters in order: comment id, module id, reply id.
	 */
	public class DeleteRequestCommentsTask extends
			AsyncTask<String, Void, String> {

		private ViewGroup parentView;
		private ExchangemeetingReplyAdapter replyAdapter;
		// 要删除的评论id
		private int commentId;
		private int moduleid;
		private int replyid;
		private CProgressDialog dialog;
		private PacketCollector collector;

		public DeleteRequestCommentsTask(ViewGroup parent,
				ExchangemeetingReplyAdapter adapter) {
			parentView = parent;
			replyAdapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();
			tip(result);

			// Comments are looked for in each reply's base reply when it has one, otherwise in the
			// reply itself, and also in its referenced replies. The adapter is refreshed even when
			// the delete failed.
			List<SubjectReplyInfoImpl> replyInfos = replyAdapter.getList();
			if (result != null && replyInfos != null) {
				for (SubjectReplyInfoImpl ri : replyInfos) {
					SubjectReplyInfoImpl comment = ri;
					if (ri.getBaseReplyInfoImpl() != null) {
						comment = ri.getBaseReplyInfoImpl();
					}
					removeComments(comment);
					List<SubjectReplyInfoImpl> refReplies = ri.getRefReplies();
					if (refReplies != null) {
						for (SubjectReplyInfoImpl r : refReplies) {
							removeComments(r);
						}
					}
				}
			}
			replyAdapter.notifyDataSetChanged();
		}

		/**
		 * Removes through the iterator, so the list can change while it is being walked; scanning
		 * continues, so every comment with a matching id goes.
		 */
		private void removeComments(SubjectReplyInfoImpl reply) {
			List<SubjectCommentInfoImpl> comments = reply.getComments();
			if (comments != null) {
				Iterator<SubjectCommentInfoImpl> it = comments.iterator();
				while (it.hasNext()) {
					SubjectCommentInfoImpl t = it
							.next();
					if (t.getId() == commentId) {
						it.remove();
						continue;
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// A non-numeric parameter throws NumberFormatException here, on the background thread.
			commentId = Integer.parseInt(params[0]);
			moduleid = Integer.parseInt(params[1]);
			replyid = Integer.parseInt(params[2]);

			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// Gives XmppManager a chance to prepare the connection before it is checked; no
			// connection or login means the task fails with null.
			xmppManager.xmppPreExecute(xmppParams);

			if (!(xmppManager.isAuthenticated()) || !(xmppManager.isConnected())) {
				return null;
			}

			XMPPConnection connection = xmppManager.getConnection();

			ExchangemeetingCommentsPacket packet = new ExchangemeetingCommentsPacket(
					SubjectListActivity.ModID);
			packet.setType(IQ.IqType.SET);

			// The collector is registered before sending, so a fast reply with this packet ID
			// cannot be missed.
			collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));

			// A SET request carrying isDel=1 and the comment and reply ids marks the request as a
			// deletion.
			SubjectCommentsInfo commentsInfo = new SubjectCommentsInfo(1);
			commentsInfo.setIsDel(1);
			SubjectCommentInfo commentInfo = new SubjectCommentInfo(1);
			commentInfo.setId(commentId);
			commentInfo.setReplyId(replyid);
			commentsInfo.setComments(commentInfo);

			packet.addItem(commentsInfo);

			IQ iq = null;

			try {
				connection.sendPacket(packet);
				// Waits at most Smack's packet reply timeout; a timeout leaves iq null and the
				// task reports failure. The collector is cancelled in every case.
				iq = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}

			// Local data is deleted only after the server answers without an error type.
			if (iq != null && iq.getType() != IQ.IqType.ERROR) {
				Log.d("RequestCommentPacket", iq.toXML());
				ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
				commentProvider.deleteRequestComment(commentId);
				return "success";
			}

			return null;
		}
	}

	/**
	 * 提示信息
	 */
	public void tip(String result) {
		// Any non-null result counts as success.
		if (result != null) {
			DialogUtils
					.showTips(((Activity) mContext).getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "操作成功");
		} else {
			DialogUtils
					.showTips(((Activity) mContext).getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "操作失败");
		}
	}

}
