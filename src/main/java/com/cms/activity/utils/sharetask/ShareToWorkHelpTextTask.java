/*
 * Posts a reply to a help request over XMPP as an IQ set packet and reports true or false to an
 * OnSubmitReplayTaskComplete listener. One execute overload sends text wrapped in a share marker.
 * The other sends uploaded attachment ids and, on success, loads those attachments and copies the
 * local files by id. Each call replaces the task field, so cancleTask reaches only the latest one.
 */
package com.cms.activity.utils.sharetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ShareToWorkHelpTextTask {
	
	private SubmitTextReplyTask submitTextReplyTask;
	private Context context;
	private OnSubmitReplayTaskComplete onSubmitReplayTaskComplete;

	public ShareToWorkHelpTextTask(Context context, OnSubmitReplayTaskComplete onSubmitReplayTaskComplete){
		this.onSubmitReplayTaskComplete = onSubmitReplayTaskComplete;
		this.context = context;
	}

	public void execute(String content, long helpId){
		submitTextReplyTask = new SubmitTextReplyTask(content, helpId);
		submitTextReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	public void execute(long helpId, String attIds, String[] localPaths){
		submitTextReplyTask = new SubmitTextReplyTask(helpId, attIds, localPaths);
		submitTextReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	public void cancleTask(){
		if(submitTextReplyTask != null){
			submitTextReplyTask.cancel(true);
		}
	}
	
	public interface OnSubmitReplayTaskComplete{
		public void onSubmitReplayTaskComplete(boolean result);
	}
	
	class SubmitTextReplyTask extends AsyncTask<String, Void, String> {
		
		private PacketCollector collector;
		private CProgressDialog dialog;
		private String content;
		private String attIds;
		private String[] localPaths;
		private long helpId ;
		
		public SubmitTextReplyTask(String content, long helpId) {
			this.helpId = helpId;
			this.content = content;
		}

		public SubmitTextReplyTask(long helpId, String attids, String[] localPaths) {
			this.helpId = helpId;
			this.attIds = attids;
			this.localPaths = localPaths;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * Cancels the collector so it stops gathering packets for this request, closes the
		 * dialog and reports false to the listener.
		 */
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			if(onSubmitReplayTaskComplete != null){
				onSubmitReplayTaskComplete.onSubmitReplayTaskComplete(false);
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Anything but "success" reports false. That includes the null returned on
			// disconnection, an error reply or a timeout.
			if(result != null && result.equals("success")){
				if(onSubmitReplayTaskComplete != null){
					onSubmitReplayTaskComplete.onSubmitReplayTaskComplete(true);
				}
			}else{
				if(onSubmitReplayTaskComplete != null){
					onSubmitReplayTaskComplete.onSubmitReplayTaskComplete(false);
				}
			}			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			// If the connection is not both authenticated and connected after preparation, nothing
			// is sent and the result is null.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
				packet.setType(IQ.IqType.SET);
				// The collector filters on this packet's id and is created before sending, so only
				// the matching reply is taken and it cannot arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				SeekHelpRepliesInfo replies = new SeekHelpRepliesInfo();
				replies.setIsAdd(1);
				SeekHelpReplyInfo replyInfo = new SeekHelpReplyInfo();
				replyInfo.setAskhelpid(helpId);
				
				// Only the text overload sets content; for example, "hello" becomes
				// "@@.@@Share||来自网络的分享||hello". In the attachment overload content stays null and
				// attIds carries the payload.
				if(!Util.isNullOrEmpty(content)){
					content = "@@.@@Share||" + "来自网络的分享" + "||" + content;
				}
				replyInfo.setContent(content);
				replyInfo.setAttids(attIds);
				replyInfo.setSystemcontents("来自网络的分享");
				replies.addReply(replyInfo);
				packet.addItem(replies);
				
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's reply timeout. A timeout or a send exception leaves
					// response null, and the finally block cancels the collector on every path.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				} 
				// Only a non-null, non-error reply counts. The attachment load and file copy then
				// run before success is returned, using attIds and localPaths, which are both null
				// for a text reply.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, 6);
					LoadAttachments.copyFileToDownloadPathBy(localPaths, attIds);
					return "success";
				}
			}
			return null;
		}
	}
}
