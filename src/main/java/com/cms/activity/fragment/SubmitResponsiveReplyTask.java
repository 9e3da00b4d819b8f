/*
 * Submits a reply to a responsive item over the shared XMPP connection in the background, shows a
 * progress dialog while it runs, and reports the outcome through OnReplyListener.
 * submitResponsiveReply adds one reply, marked with client value 3, to the packet, sends it as an
 * IQ SET and waits for the matching response. Attachment sync runs inside the same try block. The
 * success check is repeated after the finally block, so the result depends only on the response.
 * Toasts are always shown here.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveReplyPacket;
import com.cms.xmpp.packet.model.ResRepliesInfo;
import com.cms.xmpp.packet.model.ResReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitResponsiveReplyTask extends AsyncTask<String, Void, String> {
	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context mContext;
	private OnReplyListener replyListener;

	public SubmitResponsiveReplyTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		if (!((Activity) mContext).isFinishing()) {
			try {
				dialog = new CProgressDialog(mContext,
						collector);
				dialog.setMsg("正在提交回复...");
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		// The context must be an Activity for this cast; if no dialog was shown, dismiss throws
		// and the exception is caught.
		if (!((Activity) mContext).isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Any non-null result means success; a listener must be set before execute, since it is
		// called without a null check.
		if (result != null) {
			Toast.makeText(mContext, "提交回复成功", Toast.LENGTH_SHORT).show();
			replyListener.replySuccess(result);
		} else if (result == null) {
			Toast.makeText(mContext, "提交回复失败", Toast.LENGTH_SHORT).show();
			replyListener.relyFailuer();
		}

		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is parsed as a long and must be numeric; params[1] and params[2] are required,
		// and params[3], when present, lists local paths separated by commas.
		long id = Long.parseLong(params[0]);
		String localPaths = null;
		if (params.length > 3) {
			localPaths = params[3];
		}
		return submitResponsiveReply(id, params[1], params[2], localPaths);
	}

	private String submitResponsiveReply(long responsiveId, String content,
			String attIds, String localPaths) {
		String result = null;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		// Returns the still-null result, reported as failure, when the connection is not
		// authenticated and connected.
		if (!xmppManager.isAuthenticated() || !xmppManager.isConnected())
			return result;
		XMPPConnection connection = xmppManager.getConnection();
		ResponsiveReplyPacket packet = new ResponsiveReplyPacket();
		packet.setType(IQ.IqType.SET);

		IQ response = null;
		// The collector listens for this packet's ID before sending, so the reply cannot be
		// missed.
		collector = connection.createPacketCollector(new PacketIDFilter(packet
				.getPacketID()));

		ResRepliesInfo replies = new ResRepliesInfo();
		ResReplyInfo reply = new ResReplyInfo();
		replies.setIsAdd(1);
		replies.setClient(3);
		reply.setResponsiveid(responsiveId);
		reply.setContent(content);
		reply.setAttids(attIds);
		replies.addReply(reply);
		packet.addItem(replies);

		try {
			connection.sendPacket(packet);
			response = (IQ) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// Attachment sync sits inside the try, so an exception from it is caught and logged,
			// and the check below still yields success for a valid response.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				/** 同步附件信息 **/
				LoadAttachments.loadRemoteAtts(collector, connection, attIds,
						20);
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
		// Repeats the response check outside the try, so a timeout or an ERROR reply leaves the
		// result null.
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
