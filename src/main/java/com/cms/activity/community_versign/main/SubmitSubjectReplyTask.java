/*
 * Submits a reply or an accept/reject state for a subject request over XMPP on a background
 * thread, showing a progress dialog meanwhile, then reports the outcome to a listener.
 * doInBackground parses the request id and passes the content, attachment ids and optional local
 * paths to submitRequestReply. That method sends a SET IQ packet, waits for the response with the
 * same packet id and, on a non-error response, loads remote attachments and copies local files.
 * onPostExecute dismisses the dialog, optionally toasts the accept/reject result, and calls
 * replySuccess or relyFailuer, so a listener must be set before execute.
 */
package com.cms.activity.community_versign.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitSubjectReplyTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	private final int replyType;
	private CProgressDialog dialog;
	private PacketCollector collector;
	/**
	 * Copied into the reply's target user id in the background, so it must be assigned before
	 * execute.
	 */
	public int userId;
	/**
	 * Only the six-argument constructor sets this; otherwise no accept/reject toast is shown.
	 */
	private boolean isShowToast = false;
	/**
	 * Sent only when replyType is 3; also picks the toast, where 1 shows accepted and any other
	 * value shows rejected.
	 */
	private int state;
	private int canSendSms;
	private String smsReceiveUserids;

	/**
	 * Leaves state at 0 and isShowToast false, so this form suits plain replies.
	 */
	public SubmitSubjectReplyTask(Context context, int replyType, int canSendSms, String smsReceiveUserids) {
		mContext = context;
		this.replyType = replyType;
		this.canSendSms = canSendSms;
		this.smsReceiveUserids = smsReceiveUserids;
	}

	/**
	 * 可设置状态并在成功后提示接受或拒绝
	 *
	 * @param context
	 * @param replyType
	 * @param state
	 * @param isShowToast
	 * @param canSendSms
	 * @param smsReceiveUserids
	 */
	public SubmitSubjectReplyTask(Context context, int replyType, int state, boolean isShowToast, int canSendSms, String smsReceiveUserids) {
		mContext = context;
		this.replyType = replyType;
		this.isShowToast = isShowToast;
		this.state = state;
		this.canSendSms = canSendSms;
		this.smsReceiveUserids = smsReceiveUserids;
	}

	@Override
	protected void onPreExecute() {
		// mContext must be an Activity or the cast throws; the dialog is skipped while the
		// activity is finishing.
		if (!((Activity) mContext).isFinishing()) {
			try {
				// collector is created later in the background, so it is still null when the
				// dialog is built here.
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
		if (!((Activity) mContext).isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Non-null only when submitRequestReply returned "success".
		if (result != null) {
			if (isShowToast) {
				if(state == 1)
					Toast.makeText(mContext, "已接受", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, "已拒绝", Toast.LENGTH_SHORT).show();
			}
			replyListener.replySuccess(result);
		} else {
			Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
			replyListener.relyFailuer();
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] must be a numeric id, [1] content, [2] attachment ids and an optional [3]
		// comma-separated local paths; fewer than three entries throws.
		long id = Long.parseLong(params[0]);
		String attIds = submitRequestReply(id, params[1], params[2], params.length > 3 ? params[3] : null);

		return attIds;
	}

	/**
	 * 提交会签反馈消息
	 *
	 * @param requsetId
	 * @param content
	 * @param attIds
	 * @param localPaths
	 * @return
	 */
	private String submitRequestReply(long requsetId, String content, String attIds, String localPaths) {
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		// 判断是否已认证
		if (!xmppManager.isAuthenticated() || !xmppManager.isConnected()) {
			return null;
		}
		XMPPConnection conn = xmppManager.getConnection();
		SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
		packet.setType(IQ.IqType.SET);

		// Collector is registered before sending so a fast response with this packet id is not
		// missed.
		collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

		SubjectRepliesInfo replies = new SubjectRepliesInfo();
		SubjectReplyInfo reply = new SubjectReplyInfo();
		replies.setIsAdd(1);

		// replyType 3 sends a state change with action "state"; every other type adds a reply.
		if (replyType == 3) {
			replies.setAction("state");
			reply.setState(state);
		} else {
			replies.setAction("add");
		}

		reply.touserid = this.userId;
		reply.setRequestId(requsetId);
		reply.setContent(content);
		reply.setSystemmsg("");
		reply.setAttIds(attIds);
		reply.smsreminduserids = smsReceiveUserids;
		reply.smsremindreplyer = canSendSms;

		replies.setReply(reply);
		packet.addItem(replies);

		IQ iq = null;
		try {
			conn.sendPacket(packet);
			// Waits up to Smack's configured reply timeout; on timeout or a swallowed exception iq
			// stays null.
			iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cancelling in finally releases the collector whether or not a response arrived.
			if (collector != null)
				collector.cancel();
		}
		if (iq != null && iq.getType() != IQ.IqType.ERROR) {
			// 下载或复制所有附件
			LoadAttachments.loadRemoteAtts(collector, conn,attIds,6);
			String []ttPaths = null;
			// For example "a.jpg,b.jpg" gives two paths; null local paths pass null on.
			if(localPaths != null)
				ttPaths = localPaths.split(",");
			LoadAttachments.copyFileToDownloadPathBy(ttPaths, attIds);
			return "success";
		}
		return null;
	}

	private SubmitSubjectReplyTask.OnReplyListener replyListener;

	public SubmitSubjectReplyTask.OnReplyListener getReplyListener() {
		return replyListener;
	}

	public void setReplyListener(SubmitSubjectReplyTask.OnReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	/**
	 * Callbacks run on the UI thread from onPostExecute; replySuccess receives the string
	 * "success".
	 */
	public interface OnReplyListener {
		void replySuccess(String resultReplyId);

		void relyFailuer();
	}
}
