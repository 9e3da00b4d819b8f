/*
 * Posts shared content as a reply to a request over XMPP and reports the outcome to a listener.
 * Callers set a listener, then execute the task with the request id, the text, the attachment ids
 * and optionally comma-separated local file paths. onPreExecute shows a progress dialog, and
 * doInBackground sends an IQ SET packet and waits for the matching answer. onPostExecute dismisses
 * the dialog, optionally shows a toast and calls replySuccess or relyFailuer. The result is
 * "success" after a non-error reply and null otherwise.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ShareSubmitRequestReplyTask extends AsyncTask<String, Void, String>{

	private Context mContext;
	private final int replyType;
	private boolean isShowToast = true;
	private PacketCollector collector;
	private CProgressDialog dialog;
	private SubmitRequestReplyTask.OnReplyListener replyListener;
	public ShareSubmitRequestReplyTask(Context context, int replyType) {
		this.mContext = context;
		this.replyType = replyType;
	}
	
	public ShareSubmitRequestReplyTask(Context context, int replyType, boolean isShowToast) {
		this.mContext = context;
		this.replyType = replyType;
		this.isShowToast = isShowToast;
	}
	
	@Override
	protected void onPreExecute() {
		// mContext is cast to Activity, so the task must be created with an Activity context.
		if (!((Activity)mContext).isFinishing()) {
			try {
				dialog = new CProgressDialog(mContext, collector);
				dialog.setMsg("正在操作...");
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (!((Activity)mContext).isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The listener must be set before execute, because both branches call it.
		if(result != null){
			if(isShowToast){
				Toast.makeText(mContext, "提交回复成功", Toast.LENGTH_SHORT).show();
			}
			replyListener.replySuccess(result);
		}else{
			if(isShowToast){
				Toast.makeText(mContext, "提交回复失败", Toast.LENGTH_SHORT).show();
			}
			replyListener.relyFailuer();
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected String doInBackground(String... params) {
		// params must hold at least three entries, and the first must parse as a long; otherwise
		// parseLong or the array access throws on the worker thread.
		long requestId = Long.parseLong(params[0]);
		String content = params[1];
		String attachmentIds = params[2];
		String urlPath = null;
		// The fourth entry is optional; without it, no local paths are passed on for copying.
		if(params.length>3){
			urlPath = params[3];
		}
		String result = submitRequestReply(requestId,content,attachmentIds,urlPath);		
		return result;
	}
	
	private String submitRequestReply(long requestId,String content,String attachmentIds,String urlPath){
		XmppManager xm = XmppManager.getInstance();
		// Gives XmppManager a chance to prepare the connection before the state check. If the
		// connection is still not both authenticated and connected, the method returns null
		// without sending.
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			RequestReplyPacket packet=new RequestReplyPacket();
			packet.setType(IQ.IqType.SET);
			IQ response = null;
			// The collector is registered before sending, so the reply, matched by packet id,
			// cannot arrive unnoticed.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			
			RequestRepliesInfo requests=new RequestRepliesInfo();
			requests.setIsAdd(1);
			RequestReplyInfo replyInfo=new RequestReplyInfo();
			replyInfo.setRequestId(requestId);
			
			// Non-empty text is wrapped with a share marker and label, separated by "||"; null or
			// empty text is sent unchanged.
			if(!Util.isNullOrEmpty(content)){
				content = "@@.@@" + "Share" + "||" + "来自网络的分享" + "||" + content;
			}
			
			replyInfo.setContent(content);
			replyInfo.setRefContent("");
			replyInfo.setAttIds(attachmentIds);
			// This second call replaces the empty refContent set above, so the reply carries the
			// share label.
			replyInfo.setRefContent("来自网络的分享");
			requests.setReply(replyInfo);
			packet.addItem(requests);
			try {
				conn.sendPacket(packet);
				// Blocks for at most Smack's configured reply timeout; a timeout yields null and
				// therefore failure.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			
			} catch (Exception e) {
				e.printStackTrace();
				// A send or wait failure reports failure, and the finally block still cancels the
				// collector.
				return null;
			}finally{
				if (collector != null)
                    collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				// Attachment handling runs only after the server accepted the reply. For example,
				// urlPath "a.jpg,b.jpg" becomes two paths passed along with the attachment ids.
				LoadAttachments.loadRemoteAtts(collector, conn, attachmentIds, 6);
				String[] ttPaths = null;
				if(urlPath!=null){
					ttPaths = urlPath.split(",");
				}
				LoadAttachments.copyFileToDownloadPathBy(ttPaths, attachmentIds);
				return "success";
			}
		}
		return null;
	}
	
	public SubmitRequestReplyTask.OnReplyListener getReplyListener() {
		return replyListener;
	}

	public void setReplyListener(SubmitRequestReplyTask.OnReplyListener replyListener) {
		this.replyListener = replyListener;
	}
	
}
