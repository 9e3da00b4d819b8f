/*
 * Submits a new reply to an assembly item over the shared XMPP connection in the background, shows
 * a progress dialog while it runs, and reports the outcome through OnReplyListener. doInBackground
 * unpacks the string parameters and passes them to submitRequestReply, which sends an IQ SET
 * packet and waits for the response with the same packet ID. On a non-error response it syncs
 * attachment data, copies local files and returns "success". onPostExecute treats any non-null
 * result as success and null as failure.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyReplyPacket;
import com.cms.xmpp.packet.model.AssemblyRepliesInfo;
import com.cms.xmpp.packet.model.AssemblyReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Both UI callbacks cast the context to Activity, so it must be one, and a listener must be set
 * before execute because onPostExecute calls it without a null check.
 */
public class SubmitAssemblyReplyTask extends AsyncTask<String, Void, String> {
	private PacketCollector collector;
	private CProgressDialog dialog;
	private Context mContext;
	private OnReplyListener replyListener;
	private final int replyType;

	/**
	 * When false, the success and failure toasts are skipped, but the listener is still called.
	 */
	private boolean isShowToast = true;

	public SubmitAssemblyReplyTask(Context context, int replyType) {
		super();
		this.mContext = context;
		this.replyType = replyType;
	}

	public SubmitAssemblyReplyTask(Context context, int replyType,
			boolean isShowToast) {
		super();
		this.mContext = context;
		this.replyType = replyType;
		this.isShowToast = isShowToast;
	}

	@Override
	protected void onPreExecute() {
		if (!((Activity) mContext).isFinishing()) {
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
		if (!((Activity) mContext).isFinishing()) {
			try {
				// If onPreExecute created no dialog, dismiss throws, and the exception is caught
				// and printed.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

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
		// params[0] must be a numeric ID, or a NumberFormatException is thrown; params[1] is the
		// reply text, params[2] the attachment IDs, and params[3] is optional, e.g.
		// {"42","ok","7","/sd/a.jpg,/sd/b.jpg"} sends ID 42 and later splits the paths into two.
		long id = Long.parseLong(params[0]);
		String localPaths = null;
		if (params.length > 3) {
			localPaths = params[3];
		}
		String result = submitRequestReply(id, params[1], params[2], localPaths);
		return result;
	}

	private String submitRequestReply(long requestId, String content,
			String attIds, String localPaths) {
		String result = null;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		// Returns null, which is reported as failure, when the connection is still unauthenticated
		// or disconnected after the preparation call.
		if (!xmppManager.isAuthenticated() || !xmppManager.isConnected())
			return null;
		XMPPConnection connection = xmppManager.getConnection();
		AssemblyReplyPacket packet = new AssemblyReplyPacket();
		packet.setType(IQ.IqType.SET);
		IQ response = null;

		// The collector is registered by packet ID before sending, so a fast reply cannot arrive
		// before anything listens for it.
		collector = connection.createPacketCollector(new PacketIDFilter(packet
				.getPacketID()));

		AssemblyRepliesInfo replies = new AssemblyRepliesInfo();
		replies.setIsAdd(1);
		replies.setAction("add");

		AssemblyReplyInfo reply = new AssemblyReplyInfo();
		reply.setRequestId(requestId);
		reply.setContent(content);
		reply.setRefContent("");
		reply.setAttIds(attIds);
		replies.setReply(reply);

		packet.addItem(replies);

		try {
			connection.sendPacket(packet);
			// nextResult returns null when no reply arrives within Smack's reply timeout, and that
			// leaves the result null.
			response = (IQ) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}
		// Only a received IQ that is not ERROR counts as success; timeouts, send exceptions and
		// ERROR replies all leave the result null.
		if (response != null && response.getType() != IQ.IqType.ERROR) {
			/** 同步附件信息 **/
			LoadAttachments.loadRemoteAtts(collector, connection, attIds,
					6);
			String[] ttPaths = null;
			if (localPaths != null) {
				ttPaths = localPaths.split(",");
			}
			LoadAttachments.copyFileToDownloadPathBy(ttPaths, attIds);
			result = "success";
		}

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
