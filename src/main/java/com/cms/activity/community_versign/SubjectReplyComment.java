/*
 * Deletes one comment on a subject reply through the XMPP server, then mirrors the removal in the
 * local store and in the reply list shown by an adapter. The outer class holds the context used
 * for the progress dialog and for the success or failure tip. In doInBackground,
 * DeleteRequestCommentsTask sends an IQ SET packet flagged as a deletion. Only when the server
 * answers without an error does it delete the stored comment and return a non-null result.
 * onPostExecute then shows the tip and, on success, strips the comment from the replies in the
 * adapter before refreshing it.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.community_versign.adapter.SubjectReplyAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectCommentsPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectCommentsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubjectReplyComment
{
	private final Context mContext;

	public SubjectReplyComment(Context context)
	{
		mContext = context;
	}

	
	/**
	 * Any non-null result counts as success. mContext must be an Activity because the tip is
	 * anchored to its window decor view; any other Context type fails the cast.
	 */
	public void tip(String result){
		if (result != null) {
			DialogUtils.showTips(
					((Activity) mContext).getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_success, "操作成功");
		} else {
			DialogUtils.showTips(
					((Activity) mContext).getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "操作失败");
		}
	}

	 /**
	  * Run it with three numeric strings, in this order: comment id, module id and reply id.
	  */
	 public class DeleteRequestCommentsTask extends AsyncTask<String, Void, String>
	 {
	        private PacketCollector collector;

	        private SubjectReplyAdapter replyAdapter;

	        
	        private int commentId;
	        private int moduleid;
	        private int replyid;
	        private ViewGroup parentView;
	        private CProgressDialog dialog;
	        
	        public DeleteRequestCommentsTask(ViewGroup parentView, SubjectReplyAdapter adapter){
	        	this.parentView = parentView;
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
	        	// On success the comment id is removed from every reply in the list, not only from
	        	// its owner. When a reply has a base reply, the base reply's comments are edited
	        	// instead of its own, and referenced replies are cleaned too. The adapter is
	        	// refreshed even on failure.
	        	List<SubjectReplyInfoImpl> replies = replyAdapter.getList();
	        	if(result != null && replies != null){
	        		for(SubjectReplyInfoImpl r : replies){
	        			SubjectReplyInfoImpl reply = r;
	        			if(r.getBaseReplyInfoImpl()!=null){
	        				reply = r.getBaseReplyInfoImpl();
	        			}
	        			removeComments(reply);
	        			List<SubjectReplyInfoImpl> refReplies = r.getRefReplies();
	        			if(refReplies != null){
	        				for(SubjectReplyInfoImpl tr : refReplies){
	        					removeComments(tr);
	        				}
	        			}
	        		}
	        	}
	        	replyAdapter.notifyDataSetChanged();
	        }
	        
	        private void removeComments(SubjectReplyInfoImpl reply){
        		List<SubjectCommentInfoImpl> comments = reply.getComments();
        		if(comments != null){
        			// Removing through the iterator avoids ConcurrentModificationException. Every
        			// comment matching commentId is dropped; for example, ids [5, 7, 7] with
        			// commentId 7 become [5].
        			Iterator<SubjectCommentInfoImpl> iterator = comments.iterator();
	        		while(iterator.hasNext()){
	        			SubjectCommentInfoImpl t = iterator.next();
	        			if(t.getId() == commentId){
	        				iterator.remove();
	        			}
	        		}
        		}
	        }
	        
	        @SuppressWarnings("unused")
			@Override
	        protected String doInBackground(String... params) {
	            // A non-numeric param throws NumberFormatException, and fewer than three params
	            // throws ArrayIndexOutOfBoundsException; neither is caught here.
	            commentId = Integer.parseInt(params[0]);
	            moduleid = Integer.parseInt(params[1]);
	            replyid = Integer.parseInt(params[2]);
	            
	            
	            XmppManager xm = XmppManager.getInstance();
	        	xm.xmppPreExecute(new XmppManager.XmppParams());
	            // Without an authenticated, connected session nothing is sent, and the null result
	            // reports failure.
	            if (xm.isAuthenticated() && xm.isConnected()) {
	                XMPPConnection conn = xm.getConnection();
	                SubjectCommentsPacket packet = new SubjectCommentsPacket(
	            			SubjectListActivity.ModID);
	                packet.setType(IQ.IqType.SET);
	                // The collector filters by this packet's ID so it takes only the reply to this
	                // request. It is created before sending so the reply cannot arrive before
	                // anything is listening.
	                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
	                SubjectCommentsInfo comments = new SubjectCommentsInfo();
	                comments.setIsDel(1);
	                SubjectCommentInfo comment = new SubjectCommentInfo();
	                comment.setId(commentId);
	                comment.setReplyId(replyid);
	                comments.setComments(comment);
	                packet.addItem(comments);
	                IQ response = null;
					try {					
						conn.sendPacket(packet);
						// nextResult waits up to Smack's reply timeout and yields null on timeout,
						// which leads to the failure path. The finally block cancels the collector
						// whether sending succeeds or throws.
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if (collector != null)
							collector.cancel();
					}
					// The local row is deleted only after the server confirms, so the store never
					// drops a comment the server still holds.
					if (response != null
							&& response.getType() != IQ.IqType.ERROR) {
						Log.d("RequestCommentPacket", response.toXML());
						ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
						commentProvider.deleteRequestComment(commentId);
						return "success";
					}
	            }
	            return null;
	        }
	    }
}
