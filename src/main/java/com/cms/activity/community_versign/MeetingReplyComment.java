/*
 * Deletes a single meeting comment on the server over XMPP and then removes it from local storage
 * and from the list on screen. The wrapped Context must be an Activity, because tip casts it to
 * show its messages. DeleteRequestCommentsTask takes the comment id as its first parameter. Its
 * doInBackground sends an IQ SET and, after a non-error reply, deletes the comment from the local
 * provider. onPostExecute shows a tip, removes every comment with that id from the replies shown
 * by the adapter, and refreshes the adapter.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.community_versign.adapter.MeetingReplyAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.IMeetingCommentProvider;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
import com.cms.db.provider.MeetingCommentProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingCommentsPacket;
import com.cms.xmpp.packet.model.MeetingCommentInfo;
import com.cms.xmpp.packet.model.MeetingCommentsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 会议日志评论
 */
public class MeetingReplyComment  {
	
	private final Context mContext;

	public MeetingReplyComment(Context mContext) {
		this.mContext=mContext;
	}
	
	
	/**
	 * Any non-null result counts as success; null shows the failure tip.
	 */
	public void tip(String result) {
		if (result!=null) {
			DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
		}else {
			DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
		}
	}

		public class DeleteRequestCommentsTask extends AsyncTask<String, Void, String> {
			
			private CProgressDialog dialog;
			private PacketCollector collector;
			private MeetingReplyAdapter replyAdapter;
			private ViewGroup parentView;
			/**
			 * Set in doInBackground and read in onPostExecute, which AsyncTask always runs after
			 * doInBackground returns.
			 */
			private int commentId;

			public DeleteRequestCommentsTask(ViewGroup parentView,MeetingReplyAdapter replyAdapter) {
				this.parentView=parentView;
				this.replyAdapter=replyAdapter;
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
				List<MeetingReplyInfoImpl> replies = replyAdapter.getList();
				// The list is pruned only after a confirmed deletion and only when the adapter
				// holds replies.
				if (result!=null && replies!=null) {
					for (MeetingReplyInfoImpl ri : replies) {
						MeetingReplyInfoImpl parentReply=ri;
						// When a reply answers another reply, its comments are searched on the
						// base reply; the reply's own referenced replies are then searched as
						// well.
						if (ri.getBaseReplyInfoImpl()!=null) {//回复某个回复的情况
							parentReply=ri.getBaseReplyInfoImpl();
						}
						
						removeComments(parentReply);
						List<MeetingReplyInfoImpl> refReplies = ri.getRefReplies();
						if (refReplies!=null) {
							for (MeetingReplyInfoImpl r:refReplies) {
								
								removeComments(r);
							}
						}
					}
				}
				
				// The adapter is refreshed even on failure, which leaves the list unchanged.
				replyAdapter.notifyDataSetChanged();
				
			}
			
			private void removeComments(MeetingReplyInfoImpl reply){
				List<MeetingCommentInfoImpl> comments = reply.getComments();
				if (comments!=null) {
					// Iterator.remove lets matching comments be removed during the loop without a
					// ConcurrentModificationException; every comment with the id is removed, not
					// just the first.
					for (Iterator<MeetingCommentInfoImpl> it = comments.iterator();it.hasNext();) {
						MeetingCommentInfoImpl t=it.next();
						if (t.getId()==commentId) {
							it.remove();
						}
					}
				}
			}

			@Override
			protected String doInBackground(String... params) {
				
				// params[0] must be a decimal integer; anything else makes Integer.parseInt throw
				// NumberFormatException.
				commentId = Integer.parseInt(params[0]);
				XmppManager xmppManager = XmppManager.getInstance();
				XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
				xmppManager.xmppPreExecute(xmppParams);
				if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
					XMPPConnection conn = xmppManager.getConnection();
					
					
					MeetingCommentsPacket packet = new MeetingCommentsPacket();
					packet.setType(IQ.IqType.SET);
					// The collector is registered before sending, so the reply matched by packet
					// id cannot be missed.
					collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

					
					MeetingCommentsInfo comments = new MeetingCommentsInfo();
					comments.setIsDel(1);
					
					MeetingCommentInfo comment = new MeetingCommentInfo();
					comment.setId(commentId);
					
					comments.setComments(comment);
					
					packet.addItem(comments);
					
					IQ response = null;
					try {
						conn.sendPacket(packet);
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (collector != null)
							collector.cancel();
					}
					// The local copy is deleted only after the server replies without an error, so
					// the local database never drops a comment the server still holds.
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						Log.d("RequestCommentPacket", response.toXML());
						IMeetingCommentProvider commentProvider=new MeetingCommentProviderImpl();
						commentProvider.deleteRequestComment(commentId);
						return "success";
					} else {
						
						// An error reply or a timeout returns null, which leads to the failure
						// tip.
						return null;
					}
				}
				return null;
			}

		}
	
	
}
