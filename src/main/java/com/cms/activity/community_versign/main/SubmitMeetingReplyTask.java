/*
 * Submits a reply to a meeting request on a worker thread while a progress dialog is shown, then
 * toasts and notifies a listener. Callers pass the request id as a decimal string, the reply text,
 * the attachment ids and optionally a comma-separated list of local file paths. submitRequestReply
 * sends a SET MeetingReplyPacket marked as an addition and waits for the reply. On a non-error
 * reply it fetches the remote attachments and copies the local files into the download path before
 * returning "success". Any other outcome yields null and the failure path.
 */
package com.cms.activity.community_versign.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingReplyPacket;
import com.cms.xmpp.packet.model.MeetingRepliesInfo;
import com.cms.xmpp.packet.model.MeetingReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 功能：回复会议的异步
 */
public class SubmitMeetingReplyTask extends AsyncTask<String, Void, String> {
	private PacketCollector collector;
	private final int replyType;
	private OnReplyListener replyListener;
	private CProgressDialog dialog;
	private Context mContext;
	/**
	 * True by default; only the three-argument constructor can turn the success and failure toasts
	 * off.
	 */
	private boolean isShowToast = true;

	public SubmitMeetingReplyTask(Context mContext, int replyType) {
		super();
		this.mContext = mContext;
		this.replyType = replyType;

	}

	public SubmitMeetingReplyTask(Context mContext, int replyType,
			boolean isShowToast) {
		super();
		this.mContext = mContext;
		this.replyType = replyType;
		this.isShowToast = isShowToast;

	}

	@Override
	protected void onPreExecute() {
		// mContext must be an Activity; the dialog is skipped if that Activity is already
		// finishing.
		if (!((Activity) mContext).isFinishing()) {
			try {
				dialog = new CProgressDialog(mContext, this.collector);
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

		if (result != null) {
			if (isShowToast) {
				Toast.makeText(mContext, "提交回复成功", Toast.LENGTH_SHORT).show();
			}

			// replyListener is called without a null check, so setReplyListener must be called
			// before execute.
			replyListener.replySuccess(result);
		} else {
			if (isShowToast) {
				Toast.makeText(mContext, "提交回复失败", Toast.LENGTH_SHORT).show();
			}

			replyListener.relyFailuer();
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		// A non-numeric first argument throws NumberFormatException here; at least three arguments
		// are required, and the fourth is optional.
		long id = Long.parseLong(params[0]);
		String ret = submitRequestReply(id, params[1], params[2],
				params.length > 3 ? params[3] : null);
		return ret;
	}

	private String submitRequestReply(long requestId, String content,
			String attIds, String localPaths) {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		IQ response = null;
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			MeetingReplyPacket packet = new MeetingReplyPacket();
			packet.setType(IQ.IqType.SET);
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			MeetingRepliesInfo replies = new MeetingRepliesInfo();
			replies.setIsAdd(1);
			
			MeetingReplyInfo reply = new MeetingReplyInfo();
			reply.setRequestId(requestId);
			reply.setContent(content);
			reply.setSystemmsg("");
			reply.setAttIds(attIds);
			replies.setReply(reply);
			packet.addItem(replies);
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				int catId = 6;
				// Runs only after the server accepted the reply, passing the fixed category id 6
				// with the attachment ids.
				LoadAttachments.loadRemoteAtts(collector, conn, attIds, catId);

				String[] ttPaths = null;
				if (localPaths != null) {
					// For example "a.jpg,b.jpg" gives two paths; with no fourth argument ttPaths
					// stays null when handed on.
					ttPaths = localPaths.split(",");
				}

				LoadAttachments.copyFileToDownloadPathBy(ttPaths, attIds);
				return "success";
			}
		}
		return null;
	}

	public interface OnReplyListener {
		public void replySuccess(String regidString);

		public void relyFailuer();
	}

	public OnReplyListener getReplyListener() {
		return replyListener;
	}

	public void setReplyListener(OnReplyListener replyListener) {
		this.replyListener = replyListener;
	}
}
