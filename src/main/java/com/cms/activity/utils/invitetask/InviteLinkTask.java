/*
 * Asks the XMPP server for an invite link and sign for a given department, role and verify value,
 * and hands both strings to the listener. The inner AsyncTask shows a progress dialog and sends a
 * GET IQ from ThreadUtils.THREAD_POOL_EXECUTOR. It copies the first item of the reply into its
 * link and sign fields, which onPostExecute then reads. Every failure path leaves both fields
 * null, so the listener receives (null, null) instead of an error.
 */
package com.cms.activity.utils.invitetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteLinkPacket;
import com.cms.xmpp.packet.model.InviteLinkInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InviteLinkTask
{
	private InviteTask					inviteTask;
	private Context						context;
	private OnInviteLinkCompleteListener		onInviteLinkCompleteListener;
	
	public InviteLinkTask(Context context, OnInviteLinkCompleteListener onInviteLinkCompleteListener)
	{
		this.context = context;
		this.onInviteLinkCompleteListener = onInviteLinkCompleteListener;
	}

	public interface OnInviteLinkCompleteListener
	{
		/**
		 * AsyncTask正常完成回调函数
		 * @param code - String
		 */
		void onInviteLinkComplete(String code, String sign);
	}

	public void execute(int departid, int roleId, int verify)
	{
		inviteTask = new InviteTask(departid, roleId, verify);
		inviteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask()
	{
		if (inviteTask != null)
		{
			inviteTask.cancel(true);
		}
	}

	/**
	 * Results travel through the link and sign fields, because the AsyncTask result type is Void.
	 */
	class InviteTask extends AsyncTask<Void, Void, Void>
	{
		private PacketCollector		collector		= null;
		private CProgressDialog		dialog;
		private String              link;
		private String              sign;
		private int                 departid;
		private int                 roleid;
		private int                 verify;
		
		public InviteTask(int departid, int roleid, int verify)
		{
			this.departid = departid;
			this.roleid = roleid;
			this.verify = verify;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * After cancellation onPostExecute does not run, so the listener is never told about a
		 * cancelled request.
		 */
		@Override
		protected void onCancelled()
		{
			if (collector != null)
			{
				collector.cancel();

			}
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			loadRemoteData();
			return null;
		} 

		private void loadRemoteData()
		{
			XmppManager xmppManager = XmppManager.getInstance();
			
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);

			if (xmppManager.isConnected() && xmppManager.isAuthenticated())
			{

				XMPPConnection connection = xmppManager.getConnection();

				InviteLinkPacket inviteLinkPacket = new InviteLinkPacket();

				inviteLinkPacket.setType(IQ.IqType.GET);
				inviteLinkPacket.setDepartid(departid);
				inviteLinkPacket.setRoleid(roleid);
				inviteLinkPacket.setVerify(verify);
				
				IQ iq = null;

				try
				{
					collector = connection.createPacketCollector(new PacketIDFilter(inviteLinkPacket.getPacketID()));

					connection.sendPacket(inviteLinkPacket);

					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}

				// A timeout gives a null iq and an ERROR reply is skipped, so both cases end with
				// null link and sign.
				if (iq != null && iq.getType() != IQ.IqType.ERROR)
				{
					inviteLinkPacket = (InviteLinkPacket) iq;
					List<InviteLinkInfo> infoList = inviteLinkPacket.getItems();
					// Only the first item is read, so a reply with two items yields the first
					// item's link and sign. A null or empty list leaves both null.
					if( infoList != null &&  infoList.size() != 0 )
					{
						link = infoList.get(0).getLink();
						sign = infoList.get(0).getSign();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();
			if (onInviteLinkCompleteListener != null)
			{
				onInviteLinkCompleteListener.onInviteLinkComplete(link, sign);
			}
		}
	}
	
}
