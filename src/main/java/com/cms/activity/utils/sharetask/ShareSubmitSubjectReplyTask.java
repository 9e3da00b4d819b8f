/*
 * Sends shared content as a new reply to a subject request over XMPP while a progress dialog is
 * shown. doInBackground reads the request id, content and attachment ids from its arguments and
 * calls submitRequestReply, which returns "success" or null. onPostExecute closes the dialog and
 * calls the listener's success or failure method. setReplyListener must be called before execute,
 * since onPostExecute calls the listener without a null check.
 */
package com.cms.activity.utils.sharetask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.fragment.SubmitTaskReplyTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * 质疑回复
 * @category [分享内容提交到质疑回复]
 *  
 */
public class ShareSubmitSubjectReplyTask extends AsyncTask<String, Void, String>
{

	private PacketCollector collector;
	private Context mContext;

	private CProgressDialog dialog;
	private SubmitTaskReplyTask.OnReplyListener replyListener;

	private int singleTaskUserId;

	public ShareSubmitSubjectReplyTask(Context mContext, int singleTaskUserId)
	{
		this.mContext = mContext;
		this.singleTaskUserId = singleTaskUserId;
	}

	public ShareSubmitSubjectReplyTask(Context mContext, int singleTaskUserId, boolean isShowToast)
	{
		this.mContext = mContext;
		this.singleTaskUserId = singleTaskUserId;
	}

	@Override
	protected void onPreExecute()
	{
		// The context is cast to Activity, so it must be one; the dialog is only shown while that
		// activity is not finishing.
		if (mContext != null && !((Activity) mContext).isFinishing())
		{
			try
			{
				dialog = new CProgressDialog(mContext, collector);
				dialog.setMsg("正在操作...");
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (null != mContext && !((Activity) mContext).isFinishing())
		{
			// The try also covers the case where the dialog was never created.
			try
			{
				dialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (null != result)
		{
			replyListener.replySuccess(result);
		}
		else if (null == result)
		{
			replyListener.relyFailuer();
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params)
	{
		// params[0] must parse as a long or the task throws; params[1] and params[2] are required,
		// and params[3] is optional.
		long id = Long.parseLong(params[0]);
		String ret = submitRequestReply(id, params[1], params[2], params.length > 3 ? params[3] : null);
		return ret;
	}

	private String submitRequestReply(long requestId, String content, String attIds, String localPaths)
	{
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (xm.isAuthenticated() && xm.isConnected())
		{
			XMPPConnection conn = xm.getConnection();
			// 切换moduleid
			SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
			packet.setType(IQ.IqType.SET);

			// The collector is registered before the packet is sent, so the reply with this id
			// cannot be missed.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			SubjectRepliesInfo replies = new SubjectRepliesInfo();
			SubjectReplyInfo reply = new SubjectReplyInfo();

			// The reply is marked as an addition and addressed to singleTaskUserId with an empty
			// system message.
			replies.setIsAdd(1);
			replies.setAction("add");

			String s = content;
			// Non-empty content gets the share marker prefix; null or empty content is sent
			// unchanged.
			if (!Util.isNullOrEmpty(content))
			{
				s = "@@.@@Share||来自网络的分享||" + content;
			}

			reply.touserid = singleTaskUserId;
			reply.setRequestId(requestId);
			reply.setContent(s);
			reply.setSystemmsg("");
			reply.setAttIds(attIds);
			replies.setReply(reply);
			packet.addItem(replies);
			IQ response = null;
			try
			{
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null)
				{
					if (response.getType() == IQ.IqType.ERROR)
					{
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (collector != null)
				{
					collector.cancel();
				}
			}

			// Any reply but an ERROR counts as success. Null means no connection, a timeout or an
			// exception.
			if (response != null && response.getType() != IQ.IqType.ERROR)
			{
				return "success";
			}
		}
		return null;
	}

	public void setReplyListener(SubmitTaskReplyTask.OnReplyListener onReplyListener)
	{
		this.replyListener = onReplyListener;
	}

}
