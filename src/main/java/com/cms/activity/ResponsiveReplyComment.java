/*
 * Deletes a single comment on the server over XMPP, then removes it from the local database and
 * from the reply list an adapter shows. The outer class keeps the Context, which must be an
 * Activity because tip casts it to reach the window. The inner task does the network round trip on
 * a background thread and returns a non-null string only when the server answered without an
 * error. onPostExecute then shows the result popup, removes the deleted comment from every loaded
 * reply and refreshes the adapter.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.adapter.ResponsiveReplyAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.DBHelper;
import com.cms.db.IResponsiveCommentProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResCommentPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResCommentsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ResponsiveReplyComment {

	private final Context mContext;

	public ResponsiveReplyComment(final Context context) {
		mContext = context;
	}

	/**
	 * The popup is chosen by nullness alone: any non-null result counts as success, not just one
	 * particular string.
	 */
	public void tip(String result) {
		if (result != null) {
			DialogUtils.showTips(((Activity) mContext).getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_success,
					"操作成功");
		} else {
			DialogUtils.showTips(((Activity) mContext).getWindow()
					.getDecorView(), R.drawable.abc_popupwindow_icon_error,
					"操作失败");
		}
	}

	public class SubmitTaskCommentTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Set in doInBackground from the first parameter and read later in onPostExecute on the UI
		 * thread.
		 */
		private int commentId;
		private CProgressDialog dialog;
		/**
		 * Waits for the server answer whose packet ID matches the request; it is cancelled after
		 * the wait and again if the task is cancelled.
		 */
		private PacketCollector collector;
		private ResponsiveReplyAdapter replyAdapter;
		public int responsiveType;

		public SubmitTaskCommentTask(int resType, ResponsiveReplyAdapter replyAdapter) {
			responsiveType=resType;
			this.replyAdapter=replyAdapter;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			tip(result);
			List<ResponsiveReplyInfoImpl> replies=replyAdapter.getList();
			// On failure the list is left as it is, so it still shows the comment the server kept.
			if(replies!=null && result!=null){
				for (ResponsiveReplyInfoImpl ri:replies) {
					ResponsiveReplyInfoImpl reply=ri;
					// Comments are held on the base reply when one exists, so that list is the one
					// searched.
					if(ri.getBaseReply()!=null){
						reply=ri.getBaseReply();
					}
					removeComments(reply);
				}
			}
			replyAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		private void removeComments(ResponsiveReplyInfoImpl reply){
			List<ResponsiveCommentInfoImpl> comments=reply.getComments();
			if(comments!=null){
				// Removal goes through the iterator so the list can shrink while it is walked;
				// every comment with the matching id is dropped.
				Iterator<ResponsiveCommentInfoImpl> it=comments.iterator();
				while(it.hasNext()){
					ResponsiveCommentInfoImpl t=it.next();
					if(t.getId()==commentId){
						it.remove();
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// params[0] must be a decimal comment id; a non-numeric value throws here.
			commentId = Integer.parseInt(params[0]);
			XmppManager instance = XmppManager.getInstance();
			instance.xmppPreExecute(new XmppManager.XmppParams());
			if (!instance.isAuthenticated() || !instance.isConnected()) {
				return null;
			}

			XMPPConnection conn = instance.getConnection();
			ResCommentPacket packet = new ResCommentPacket();
			packet.setType(IQ.IqType.SET);
			IQ response = null;

			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			ResCommentsInfo tasks = new ResCommentsInfo();
			ResCommentInfo taskComment = new ResCommentInfo();
			tasks.setComments(taskComment);
			// isDel set to 1 marks the item as a deletion request for the single comment id set
			// below.
			tasks.setIsDel(1);
			taskComment.setId(commentId);
			packet.addItem(tasks);
			try {
				conn.sendPacket(packet);
				// Blocks for up to Smack's packet reply timeout; a timeout leaves response null
				// and a send failure is only logged, so both end as failure below.
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return null;
			}

			IResponsiveCommentProvider taskProvider = DBHelper.getInstance()
					.getProvider(IResponsiveCommentProvider.class);
			// The local row is deleted only after the server has confirmed.
			taskProvider.deleteResponsiveComment(Integer.parseInt(params[0]));
			return "success";
		}
	}

}
