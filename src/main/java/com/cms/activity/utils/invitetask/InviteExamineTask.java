/*
 * Sends one accept-or-refuse decision for one invited user to the XMPP server as a SET IQ. When
 * the reply is not an error, it deletes that user from the local invite table. execute builds an
 * inner AsyncTask that shows a progress dialog, does the round trip on
 * ThreadUtils.THREAD_POOL_EXECUTOR and passes a boolean to the listener from onPostExecute. The
 * packet collector field is shared between the background work and onCancelled, so cancelling can
 * stop a pending wait.
 */
package com.cms.activity.utils.invitetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IInviteUserProvider;
import com.cms.db.provider.InviteUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteUserPacket;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InviteExamineTask
{
	private InviteTask					inviteTask;
	private Context						context;
	private OnInviteExamineCompleteListener		onInviteExamineCompleteListener;
	
	public InviteExamineTask(Context context, OnInviteExamineCompleteListener onInviteExamineCompleteListener)
	{
		this.context = context;
		this.onInviteExamineCompleteListener = onInviteExamineCompleteListener;
	}

	public interface OnInviteExamineCompleteListener
	{
		/**
		 * AsyncTask正常完成回调函数
		 * @param result 
		 */
		void onInviteExamineComplete(boolean result);
	}

	/**
	 * Each call replaces the held task, so cancleTask only reaches the most recent one.
	 */
	public void execute(boolean isActive, String userId)
	{
		inviteTask = new InviteTask(isActive, userId);
		inviteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so the listener
	 * gets no callback.
	 */
	public void cancleTask()
	{
		if (inviteTask != null)
		{
			inviteTask.cancel(true);
		}
	}

	class InviteTask extends AsyncTask<Void, Void, Boolean>
	{
		private PacketCollector		collector		= null;
		private boolean             isActive;
		private CProgressDialog		dialog;
		private String              userId;

		public InviteTask(boolean isActive, String userId)
		{
			this.isActive = isActive;
			this.userId = userId;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled()
		{
			if (collector != null)
			{
				collector.cancel();

			}
			if (dialog != null)
			{
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// loadRemoteData has no catch of its own, so any exception from the round trip or the
			// database delete ends here as a false result.
			try
			{
				return loadRemoteData();
			}
			catch (Exception e)
			{
				return false;
			}
		}

		private boolean loadRemoteData()
		{
			XmppManager xmppManager = XmppManager.getInstance();
			
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);

			if (xmppManager.isConnected() && xmppManager.isAuthenticated())
			{

				XMPPConnection connection = xmppManager.getConnection();

				InviteUserPacket inviteUserPacket = new InviteUserPacket();

				inviteUserPacket.setType(IQ.IqType.SET);
				
				InviteUsersInfo info = new InviteUsersInfo();
				info.setUserId(userId);
				// Exactly one flag is set on the item: the active flag when isActive is true, the
				// refuse flag otherwise.
				if( isActive )
				{
					info.setIsActive("1");
				}
				else 
				{
					info.setIsRefuse("1");
				}
				inviteUserPacket.addItem(info);
				IQ iq = null;

				try
				{
					// The collector is registered before sending, so a reply with this packet id
					// cannot arrive before it is being listened for.
					collector = connection.createPacketCollector(new PacketIDFilter(inviteUserPacket.getPacketID()));

					connection.sendPacket(inviteUserPacket);

					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}

				// The local row is removed only after a non-error reply, so a timeout (null iq) or
				// an ERROR reply leaves the invite in the table.
				if (iq != null && iq.getType() != IQ.IqType.ERROR)
				{
					InviteUserProviderImpl inviteUserProviderImpl = (InviteUserProviderImpl ) DBHelper.getInstance().getProvider(IInviteUserProvider.class);
					inviteUserProviderImpl.deleteInviteUser(userId);
					return true;
					
					
				}
				 
			}
			
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			dialog.dismiss();
			if (onInviteExamineCompleteListener != null)
			{
				onInviteExamineCompleteListener.onInviteExamineComplete(result);
			}
		}
	}
	
}
