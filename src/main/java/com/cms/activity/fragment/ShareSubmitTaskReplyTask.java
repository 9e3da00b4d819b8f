/*
 * Shares content as a reply to a task over XMPP, addressing the reply to the user id given at
 * construction. The caller sets a listener, then executes the task with the task id, the text, the
 * attachment ids and optional comma-separated local paths. The worker thread sends an IQ SET
 * TaskReplyPacket, waits for the matching answer, and processes attachments when the answer is not
 * an error. The main thread then dismisses the progress dialog, optionally shows a toast and calls
 * the listener. The result is either "success" or null.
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
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ShareSubmitTaskReplyTask extends AsyncTask<String, Void, String>{

	private Context mContext;
	/**
	 * Sent as the reply's recipient after conversion to a string.
	 */
	private int singleTaskUserId;
	private boolean isShowToast = true;
	private SubmitTaskReplyTask.OnReplyListener replyListener;
	private PacketCollector collector;
	private CProgressDialog dialog;
	public ShareSubmitTaskReplyTask(Context context, int singleTaskUserId) {
		this.mContext = context;
		this.singleTaskUserId = singleTaskUserId;
	}

	public ShareSubmitTaskReplyTask(Context context, int singleTaskUserId, boolean isShowToast) {
		this.mContext = context;
		this.singleTaskUserId = singleTaskUserId;
		this.isShowToast = isShowToast;
	}

	@Override
	protected void onPreExecute() {
		// A null context skips the dialog; a non-null one must be an Activity because of the cast.
		if (mContext != null && !((Activity)mContext).isFinishing()) {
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
		if (mContext != null && !((Activity)mContext).isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(result != null){
			if(isShowToast){
				Toast.makeText(mContext, "提交回复成功", Toast.LENGTH_SHORT).show();
			}
			// replyListener must be set before execute, because both outcomes call it.
			replyListener.replySuccess(result);
		}else if(result == null){
			if(isShowToast){
				Toast.makeText(mContext, "提交回复失败", Toast.LENGTH_SHORT).show();
			}
			replyListener.relyFailuer();
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {		
		// Needs at least three params with a numeric first entry; a fourth entry, if present, is
		// the comma-separated path list.
		long taskId = Long.parseLong(params[0]);
		String content = params[1];
		String attachmentIds = params[2];
		String urlPath = null;
		if(params.length>3){
			urlPath = params[3];
		}
		String result = submitTaskReply(taskId,content,attachmentIds,urlPath);
		return result;
	}


	private String submitTaskReply(long taskId,String content,String attachmentIds,String urlPath){
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// After xmppPreExecute, the connection must be both authenticated and connected; otherwise
		// nothing is sent and null is returned.
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			TaskReplyPacket packet=new TaskReplyPacket();// 消息数据包
			packet.setType(IQ.IqType.SET);// 设置数据包类型
			IQ response = null; // 消息应答数据包
			// Registered before sending so that the answer carrying this packet id is captured.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			TaskRepliesInfo taskReplers=new TaskRepliesInfo();// 回复列表
			TaskReplyInfo replyInfo=new TaskReplyInfo();// 回复信息
			taskReplers.setIsAdd(1);
			// Only non-empty text gets the share marker prefix; empty text stays as it is.
			if(!Util.isNullOrEmpty(content)){
				content = "@@.@@" + "Share" + "||" + "来自网络的分享" + "||" + content;
			}
			replyInfo.setTaskId(taskId);  //任务ID 							
			replyInfo.setContent(content);								
			replyInfo.setRefContent("");
			// For example, a user id of 42 is sent as "42".
			replyInfo.setToUser(singleTaskUserId + ""); // 回复对象ID							
			replyInfo.setAttIds(attachmentIds);	
			// Overrides the empty refContent set above, so the share label is what gets sent.
			replyInfo.setRefContent("来自网络的分享");
			taskReplers.setReply(replyInfo);
			packet.addItem(taskReplers);
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// Attachment work happens inside the try. If it throws, the exception is only
				// logged, and because response is already set, the method still returns "success".
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attachmentIds, 6);
					// 把上传成功的图片从选择的目录引过来
					String[] ttPaths = null;
					if(urlPath!=null){
						ttPaths = urlPath.split(",");
					}
					LoadAttachments.copyFileToDownloadPathBy(ttPaths, attachmentIds);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs whether or not sending succeeded, so the collector is cancelled once it has
				// been created.
				if (collector != null)
					collector.cancel();// 停止请求results（是否成功的结果）
			}
			// A timeout, which leaves response null, and an ERROR reply both lead to null, which
			// onPostExecute reports as failure.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				return "success";
			}
		}
		return null;
	}

	public SubmitTaskReplyTask.OnReplyListener getReplyListener() {
		return replyListener;
	}

	public void setReplyListener(SubmitTaskReplyTask.OnReplyListener onReplyListener) {
		this.replyListener = onReplyListener;
	}

}
