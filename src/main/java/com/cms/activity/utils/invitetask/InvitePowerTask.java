/*
 * Sends a GET IQ whose single item has checkPower set to 1, and passes the first InviteUsersInfo
 * in the reply, or null, to the listener. The inner AsyncTask shows no dialog and runs on
 * ThreadUtils.SERIAL_EXECUTOR, not the thread pool used by the sibling invite tasks. The public
 * isAutoConnectNet flag decides whether the connection pre-execute step runs before the
 * connected-and-authenticated check.
 */
package com.cms.activity.utils.invitetask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteUserPacket;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InvitePowerTask
{
	private InviteTask						inviteTask;
	private OnInvitePowerCompleteListener	    onInvitePowerCompleteListener;
	/**
	 * When false, the task relies on a session that is already connected and authenticated;
	 * otherwise it returns null without sending anything.
	 */
	public boolean                             isAutoConnectNet = true;
	
	public InvitePowerTask(OnInvitePowerCompleteListener onInvitePowerCompleteListener)
	{
		this.onInvitePowerCompleteListener = onInvitePowerCompleteListener;
	}

	public interface OnInvitePowerCompleteListener
	{
		/**
		 * AsyncTask正常完成回调函数
		 * @param inviteUsersInfo 
		 */
		void onInvitePowerComplete(InviteUsersInfo inviteUsersInfo);
	}

	public void execute()
	{
		inviteTask = new InviteTask();
		inviteTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	public void cancleTask()
	{
		if (inviteTask != null)
		{
			inviteTask.cancel(true);
		}
	}

	/**
	 * Without a dialog or result field, the only state is the collector, which onCancelled uses to
	 * stop a pending wait.
	 */
	class InviteTask extends AsyncTask<Void, Void, InviteUsersInfo>
	{
		private PacketCollector		collector		= null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onCancelled()
		{
			if (collector != null)
			{
				collector.cancel();

			}
			super.onCancelled();
		}

		@Override
		protected InviteUsersInfo doInBackground(Void... params)
		{
			return loadRemoteData();
					
		} 

		private InviteUsersInfo loadRemoteData()
		{
			XmppManager xmppManager = XmppManager.getInstance();
			if(isAutoConnectNet)
			{
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);
			}

			if (xmppManager.isConnected() && xmppManager.isAuthenticated())
			{

				XMPPConnection connection = xmppManager.getConnection();

				IQ iq = null;
				InviteUserPacket inviteUserPacket = new InviteUserPacket();

				inviteUserPacket.setType(IQ.IqType.GET);
			
				InviteUsersInfo info = new InviteUsersInfo();
				info.setCheckPower(1);
				inviteUserPacket.addItem(info);
				try
				{
					collector = connection.createPacketCollector(new PacketIDFilter(inviteUserPacket.getPacketID()));

					connection.sendPacket(inviteUserPacket);

					// A timeout leaves iq null, and the listener receives null.
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch( Exception e )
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

				if (iq != null && iq.getType() != IQ.IqType.ERROR)
				{
					inviteUserPacket = (InviteUserPacket) iq;
					// Only the first item is returned. A reply with no items yields null, the same
					// as a failure, so the listener cannot tell the two apart.
					if( inviteUserPacket.getItemCount() > 0 )
					{
					    return inviteUserPacket.getItems().get(0);
					}
				}
			}
			
			
			return null;
		}

		@Override
		protected void onPostExecute(InviteUsersInfo result)
		{
			if (onInvitePowerCompleteListener != null)
			{
				onInvitePowerCompleteListener.onInvitePowerComplete(result);
			}
		}
	}
	
}
