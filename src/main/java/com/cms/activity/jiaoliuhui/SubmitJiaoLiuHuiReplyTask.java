/*
 * Sends a reply, or a state change, for an exchange meeting request over XMPP in the background,
 * shows a progress dialog meanwhile, and reports the outcome through OnReplyListener.
 * doInBackground parses the string params and passes them to submitRequestReply. That method
 * builds an ExchangemeetingReplyPacket, waits for the matching IQ, then syncs the attachments and
 * copies them to the download path. The string "success" or null carries the result to
 * onPostExecute, which dismisses the dialog, may show a state toast and calls the listener, so the
 * listener must be set before execute.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingReplyPacket;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitJiaoLiuHuiReplyTask extends
		AsyncTask<String, Void, String> {

	public int userId;//用户id
	private OnReplyListener replyListener;
	/**
	 * isShowToast and state are set only by the second constructor; with the first one they stay
	 * false and 0.
	 */
	private boolean isShowToast = false;
	private int state;
	
	/**
	 * A value of 3 sends the "state" action with the state field, and any other value sends an
	 * "add" reply.
	 */
	private final int replyType;
	//弹出框
	private CProgressDialog dialog;

	int canSendSms;//是否群发
	String receiveSmsUserids;//群发的人
	private Context mContext;
	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param replyType
	 *            3 修改状态，其他 新增回复
	 */
	public SubmitJiaoLiuHuiReplyTask(Context context, int replyType,
			int canSendSms, String receiveSmsUserids) {// canSendSms=是否群发
		this.mContext = context;
		this.replyType = replyType;
		this.canSendSms = canSendSms;
		this.receiveSmsUserids = receiveSmsUserids;
	}

	public SubmitJiaoLiuHuiReplyTask(Context context, int replyType,
			int state, boolean isShowToast, int canSendSms,
			String receiveSmsUserids) {
		this.mContext = context;
		this.replyType = replyType;
		this.isShowToast = isShowToast;
		this.state = state;
		this.canSendSms = canSendSms;
		this.receiveSmsUserids = receiveSmsUserids;
	}
	@Override
	protected void onPreExecute() {
		// The context is cast to Activity; the dialog is shown only while that activity is not
		// finishing, and a failure while showing it is printed and ignored.
		if (!((Activity) mContext).isFinishing()) {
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
	protected void onPostExecute(String replys) {
		// Uses the same finishing check as onPreExecute, so the dialog is dismissed only when it
		// could have been shown.
		if (!((Activity) mContext).isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (replys != null) {
			if (isShowToast) {
				// With isShowToast true, state 1 shows the accepted toast and any other state
				// shows the rejected one.
				if (state == 1) {
					Toast.makeText(mContext, "已接受", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, "已拒绝", Toast.LENGTH_SHORT)
							.show();
				}
			}
			replyListener.replySuccess(replys);
		} else {
			// A null result covers every failure path: no connection, a timeout, an error IQ or an
			// exception.
			Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
			replyListener.relyFailuer();
		}
		super.onPostExecute(replys);
	}

	/**
	 * 发送回复
	 */
	@Override
	protected String doInBackground(String... params) {
		// params[0] must parse as a long or parseLong throws. params[1] is the content, params[2]
		// the attachment ids, and an optional params[3] holds comma-separated download paths,
		// passed as null when absent.
		long requestId = Long.parseLong(params[0]);
		
		String replys = submitRequestReply(requestId, params[1], params[2],
				params.length > 3 ? params[3] : null);

		return replys;
	}

	private PacketCollector collector;

	private String submitRequestReply(long requestId, String replyContent,
			String attachmentIds1, String attDownPaths) {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// Without authentication and a connection the method returns null at once, which
		// onPostExecute reports as a failure.
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			ExchangemeetingReplyPacket replyPacket = new ExchangemeetingReplyPacket(
					SubjectListActivity.ModID);
			replyPacket.setType(IQ.IqType.SET);

			// The collector is created before sendPacket so that the reply with this packet ID is
			// caught.
			collector = conn.createPacketCollector(new PacketIDFilter(
					replyPacket.getPacketID()));
			SubjectRepliesInfo subjectRepliesInfo = new SubjectRepliesInfo();

			SubjectReplyInfo Subjectreplyinfo = new SubjectReplyInfo();

			// The flag is set to 1 for both the state and add actions.
			subjectRepliesInfo.setIsAdd(1);

			if (replyType == 3) {
				subjectRepliesInfo.setAction("state");
				Subjectreplyinfo.setState(state);
			} else {
				subjectRepliesInfo.setAction("add");
			}
			// userId is read at send time, so the public field has to be assigned before execute.
			Subjectreplyinfo.touserid = userId;
			Subjectreplyinfo.setRequestId(requestId);
			Subjectreplyinfo.setContent(replyContent);
			Subjectreplyinfo.setSystemmsg("");
			Subjectreplyinfo.setAttIds(attachmentIds1);
			Subjectreplyinfo.smsremindreplyer = canSendSms;
			Subjectreplyinfo.smsreminduserids = receiveSmsUserids;

			subjectRepliesInfo.setReply(Subjectreplyinfo);

			replyPacket.addItem(subjectRepliesInfo);

			IQ response = null;

			try {
				conn.sendPacket(replyPacket);

				// Waits up to Smack's reply timeout; a timeout leaves response null, and
				// exceptions are printed.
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

				// 同步附件文件
				LoadAttachments.loadRemoteAtts(collector, conn,
						attachmentIds1, 6);

				// 复制到下载目录
				String[] attIds = null;
				// For example, "a,b" splits into two entries; without paths attIds stays null and
				// is passed on as null.
				if (attDownPaths != null) {
					attIds = attDownPaths.split(",");
				}
				LoadAttachments.copyFileToDownloadPathBy(attIds,
						attachmentIds1);

				// This literal becomes the argument that onPostExecute passes to replySuccess.
				return "success";
			}
		}
		return null;
	}

	public interface OnReplyListener {
		void replySuccess(String replys);
		void relyFailuer();
	}

	/**
	 * @return the replyListener
	 */
	public OnReplyListener getReplyListener() {
		return replyListener;
	}

	/**
	 * @param replyListener
	 *            the replyListener to set
	 */
	public void setReplyListener(OnReplyListener replyListener) {
		this.replyListener = replyListener;
	}

}
