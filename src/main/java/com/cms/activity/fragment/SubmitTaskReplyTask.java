/*
 * Submits a reply to a task over the shared XMPP connection in the background and reports the
 * outcome through OnReplyListener, with a progress dialog and optional toasts. The reply carries
 * the task ID, the text, the attachment IDs, a target user ID and the SMS reminder settings from
 * the constructor. submitTaskReply sends it as an IQ SET, waits for the response that matches its
 * packet ID, and on a non-error reply syncs attachment data and copies local files. It returns
 * "success" only for such a reply and null otherwise, which onPostExecute reports as failure.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitTaskReplyTask extends AsyncTask<String, Void, String> {
	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context mContext;
	private OnReplyListener replyListener;
	/**
	 * Sent as the reply's target user, converted to a string in submitTaskReply, e.g. 15 becomes
	 * "15".
	 */
	private int singleTaskUserId;
	private boolean isShowToast = true;
	private int canSendSms;
	private String smsUserIds;

	public SubmitTaskReplyTask(Context context, int singleTaskUserId,int canSendSms,String smsUserIds) {
		super();
		this.mContext = context;
		this.singleTaskUserId = singleTaskUserId;
		this.smsUserIds = smsUserIds;
		this.canSendSms = canSendSms;
	}

	public SubmitTaskReplyTask(Context context, int singleTaskUserId,
			boolean isShowToast,int canSendSms,String smsUserIds) {
		super();
		this.mContext = context;
		this.singleTaskUserId = singleTaskUserId;
		this.isShowToast = isShowToast;
		this.smsUserIds = smsUserIds;
		this.canSendSms = canSendSms;
	}

	@Override
	protected void onPreExecute() {
		// The null check skips the dialog when no context was given; a context that is not null
		// must still be an Activity.
		if (mContext != null
				&& !((Activity) mContext).isFinishing()) {
			try {
				dialog = new CProgressDialog(mContext,
						collector);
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
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// replyListener must be set before execute; both branches call it without checking for
		// null.
		if (result != null) {
			if (isShowToast)
				Toast.makeText(mContext, "提交回复成功", Toast.LENGTH_SHORT).show();
			replyListener.replySuccess(result);
		} else if (result == null) {
			if (isShowToast)
				Toast.makeText(mContext, "提交回复失败", Toast.LENGTH_SHORT).show();
			replyListener.relyFailuer();
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] must parse as a long and becomes the task ID; params[1] is the text, params[2]
		// the attachment IDs, and the optional params[3] holds comma-separated local paths.
		long id = Long.parseLong(params[0]);
		String localPaths = null;
		if (params.length > 3) {
			localPaths = params[3];
		}

		String result = submitTaskReply(id, params[1], params[2], localPaths);
		return result;
	}

	private String submitTaskReply(long taskId, String content, String attIds,
			String localPaths) {
		String result = null;

		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		// Returns null, reported as failure, when preparation leaves the connection
		// unauthenticated or disconnected.
		if (!xmppManager.isAuthenticated() || !xmppManager.isConnected())
			return result;
		XMPPConnection connection = xmppManager.getConnection();
		TaskReplyPacket packet = new TaskReplyPacket();
		packet.setType(IQ.IqType.SET);

		IQ response = null;
		// The ID filter is registered before sendPacket, so a reply that arrives quickly is still
		// captured.
		collector = connection.createPacketCollector(new PacketIDFilter(packet
				.getPacketID()));

		TaskRepliesInfo replies = new TaskRepliesInfo();
		TaskReplyInfo reply = new TaskReplyInfo();
		replies.setIsAdd(1);
		reply.setTaskId(taskId);
		reply.setContent(content);
		reply.setRefContent("");
		reply.setToUser(singleTaskUserId + "");
		reply.setAttIds(attIds);
		reply.smsremindreplyer=canSendSms;
		reply.smsreminduserids=smsUserIds;

		replies.setReply(reply);
		packet.addItem(replies);

		try {
			connection.sendPacket(packet);
			response = (IQ) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// Attachment sync runs inside the try, so an exception from it is caught and logged,
			// and the check after finally still returns success for a valid response.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				/** 同步附件信息 **/
				LoadAttachments.loadRemoteAtts(collector, connection, attIds,
						6);
				String[] ttPaths = null;
				if (localPaths != null) {
					ttPaths = localPaths.split(",");
				}
				LoadAttachments.copyFileToDownloadPathBy(ttPaths, attIds);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}
		// A timeout gives a null response and a rejected request gives an ERROR type; both leave
		// the result null.
		if (response != null && response.getType() != IQ.IqType.ERROR)
			result = "success";
		return result;
	}

	public OnReplyListener getReplyListener() {
		return replyListener;
	}

	public void setReplyListener(OnReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	public interface OnReplyListener {
		public void replySuccess(String result);

		public void relyFailuer();
	}
}
