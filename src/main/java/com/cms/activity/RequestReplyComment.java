/*
 * Deletes one request comment on the server, then removes it locally. DeleteRequestCommentsTask
 * reads the comment id from its first parameter on a background thread. It sends an IQ SET packet
 * flagged as a deletion and waits for the reply with the same packet id. On a non-error reply it
 * deletes the database row and returns "success". Back on the UI thread, onPostExecute shows a tip
 * through the outer tip method and, on success, strips the comment from the adapter's replies. The
 * context must be an Activity, because tip casts it to one.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.cms.adapter.RequestReplyAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.DBHelper;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestCommentPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestCommentsInfo;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestReplyComment {
	private final Context mContext;

	public RequestReplyComment(Context context) {
		this.mContext = context;
	}
	
	/**
	 * A non-null result means success; null covers every failure path of doInBackground: not
	 * connected, timeout, exception or an error reply.
	 */
	public void tip(String result)
	{
		if(result!=null)
		{
			DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_success,
		              "操作成功");
		}
		else
		{
			DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error,
		              "操作失败");
		}
	}
    /**
	 * 
	 * @说明：删除评论
	 */
	public class DeleteRequestCommentsTask extends AsyncTask<String, Void, String> {
		private ViewGroup parentView;
		private PacketCollector collector;
		private CProgressDialog dialog;
		/**
		 * Set in doInBackground and later read by removeComments on the UI thread, so both steps
		 * see the same id.
		 */
		private int commentId;
		private RequestReplyAdapter replyAdapter;
		public DeleteRequestCommentsTask(ViewGroup parentView, RequestReplyAdapter replyAdapter) {
			this.parentView = parentView;
			this.replyAdapter=replyAdapter;
		}
		@Override
		protected void onPreExecute() {
			// collector is assigned only later in doInBackground, so on this call the dialog
			// receives whatever collector holds now, null on a first run.
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			tip(result);
			if (result == null) {
				return;
			}
			List<RequestReplyInfoImpl> replies=replyAdapter.getList();
			if(replies!=null)
			{
				for(RequestReplyInfoImpl ri:replies)
				{
					// When a reply wraps a base reply, comments are removed from the base, while
					// referenced replies are still taken from the wrapper ri.
					RequestReplyInfoImpl reply = ri;
					if (ri.getBaseReplyInfoImpl() != null) {
						reply = ri.getBaseReplyInfoImpl();
					}
					removeComments(reply);
					List<RequestReplyInfoImpl> refReplies=ri.getRefReplies();
					if(refReplies!=null)
					{
						for(RequestReplyInfoImpl ref:refReplies)
						{
							removeComments(ref);
						}
					}
				}
			}
			replyAdapter.notifyDataSetChanged();
		}
		
		private void removeComments(RequestReplyInfoImpl ref) {
			List<RequestCommentInfoImpl> comments=ref.getComments();
			if(comments!=null)
			{
				// Removing through the iterator lets matching entries drop out mid-loop without a
				// ConcurrentModificationException; every comment with the id goes, not just the
				// first.
				Iterator<RequestCommentInfoImpl> it=comments.iterator();
				while(it.hasNext())
				{
					RequestCommentInfoImpl info=it.next();
					if(info.getId()==commentId)
					{
						it.remove();
					}
				}
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			XmppManager xmppManager = null;
			// A missing or non-numeric first parameter throws here, on the background thread.
			this.commentId = Integer.parseInt(params[0]);
			xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
					XMPPConnection connection = xmppManager.getConnection();
					RequestCommentPacket requestCommentPacket = new RequestCommentPacket();
					requestCommentPacket.setType(IQ.IqType.SET);
					// The collector is registered before sendPacket, so a quick reply carrying
					// this packet id is not missed.
					collector = connection.createPacketCollector(new PacketIDFilter(requestCommentPacket.getPacketID()));
					RequestCommentsInfo requestCommentsInfo=new RequestCommentsInfo();
					requestCommentsInfo.setIsDel(1);
					RequestCommentInfo requestCommentInfo=new RequestCommentInfo();
					requestCommentInfo.setId(commentId);
					requestCommentsInfo.setComments(requestCommentInfo);
					requestCommentPacket.addItem(requestCommentsInfo);
					IQ responsePacket = null;
					try {
						connection.sendPacket(requestCommentPacket);
						// nextResult returns null once the reply timeout passes, which leads to
						// the null return below.
						responsePacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						// Cancelling unregisters the collector from the connection whether or not
						// a reply arrived.
						if (collector != null)
							collector.cancel();
					}
					if (responsePacket != null && responsePacket.getType() != IQ.IqType.ERROR) {
						Log.d("RequestCommentPacket", responsePacket.toXML());
						IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(
								IRequestCommentProvider.class);
						// The local row is deleted only after the server answers without error, so
						// a failed request leaves local data unchanged.
						commentProvider.deleteRequestComment(commentId);
						return "success";
					}	
			
			}
			return null;
		}	
	}
}
