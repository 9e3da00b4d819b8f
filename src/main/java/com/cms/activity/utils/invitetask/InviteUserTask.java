/*
 * Loads the invited-user list in two phases: first straight from the local invite table, then
 * again after a server round trip. execute starts InviteLocalTask, which shows a progress dialog,
 * reads the database in the background and delivers that list. Its onPostExecute then starts
 * InviteTask, which sends a GET IQ, rereads the table and delivers the list with each creation
 * time passed through Util.showTime. The listener is therefore called up to twice per execute, and
 * cancleTask cancels whichever of the two tasks exists.
 */
package com.cms.activity.utils.invitetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IInviteUserProvider;
import com.cms.db.model.InviteUserInfoImpl;
import com.cms.db.provider.InviteUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteUserPacket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InviteUserTask
{
	private InviteTask						inviteTask;
	private InviteLocalTask inviteLocalTask;
	private Context							context;
	private OnInviteUserCompleteListener	onInviteUserCompleteListener;
	
	public InviteUserTask(Context context, OnInviteUserCompleteListener onInviteUserCompleteListener)
	{
		this.context = context;
		this.onInviteUserCompleteListener = onInviteUserCompleteListener;
	}

	public interface OnInviteUserCompleteListener
	{
		/**
		 * AsyncTask正常完成回调函数
		 * @param result - ArrayList< InviteUserInfoImpl >
		 */
		void onInviteUserComplete(ArrayList<InviteUserInfoImpl> result);
	}

	public void execute()
	{
	    inviteLocalTask = new InviteLocalTask();
	    inviteLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * If the local task is cancelled before it finishes, the remote task never starts, because
	 * only the local task's onPostExecute creates it.
	 */
	public void cancleTask()
	{
		if (inviteTask != null)
		{
			inviteTask.cancel(true);
		}
		
		if( inviteLocalTask != null )
		{
		    inviteLocalTask.cancel(true);
		}
	}

	/**
	 * Shows no dialog; it runs after the local list has already been delivered.
	 */
	class InviteTask extends AsyncTask<Void, Void, ArrayList<InviteUserInfoImpl> >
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
		protected ArrayList< InviteUserInfoImpl > doInBackground(Void... params)
		{
			// The list returned below comes from the local table, read after this round trip has
			// finished or timed out.
			loadRemoteData();
			
			InviteUserProviderImpl privoder = (InviteUserProviderImpl ) DBHelper
			.getInstance()
			.getProvider(IInviteUserProvider.class);

			// getInviteUser() is called separately for each check and for the read, so the
			// provider is queried up to three times. A null holder or a null list gives null to
			// the listener.
			if( privoder.getInviteUser() != null && privoder.getInviteUser().getList() != null )
	 		{
	 		    return handleTime((ArrayList<InviteUserInfoImpl>)privoder.getInviteUser().getList());
	 		}
			else
			{
				return null; 
			}
					
		} 

		private void loadRemoteData()
		{
			XmppManager xmppManager = XmppManager.getInstance();
			
			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);

			if (xmppManager.isConnected() && xmppManager.isAuthenticated())
			{

				XMPPConnection connection = xmppManager.getConnection();

				InviteUserPacket inviteUserPacket = new InviteUserPacket();

				inviteUserPacket.setType(IQ.IqType.GET);
				
				IQ iq = null;

				try
				{
					collector = connection.createPacketCollector(new PacketIDFilter(inviteUserPacket.getPacketID()));

					connection.sendPacket(inviteUserPacket);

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

				if (iq != null && iq.getType() != IQ.IqType.ERROR)
				{
				}
			}
		}

		/** 处理邀请时间 */
		private ArrayList<InviteUserInfoImpl> handleTime(ArrayList<InviteUserInfoImpl> result)
		{
			if( result != null )
			{
				// parse reads from the start of each string and needs this pattern there. A
				// createdate that fails to parse becomes an empty string instead of keeping its
				// old value.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				for( InviteUserInfoImpl info : result )
				{
					// A null createdate also becomes "", so after this pass no item holds null
					// there.
					if( info.getCreatedate() != null )
					{
						try
						{
							// Items are changed in place, so the returned list is the same object
							// that was passed in.
							Date time = sdf.parse(info.getCreatedate());
							Calendar c = Calendar.getInstance();
							c.setTime(time);
							info.setCreatedate(Util.showTime(c, ""));
						}
						catch (ParseException e)
						{
							e.printStackTrace();
							info.setCreatedate("");
						}
					}
					else
					{
						info.setCreatedate("");
					}
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<InviteUserInfoImpl> result)
		{
			if( onInviteUserCompleteListener != null )
			{
				onInviteUserCompleteListener.onInviteUserComplete(result);
			}
		}
	}
	
	class InviteLocalTask extends AsyncTask<Void, Void, ArrayList< InviteUserInfoImpl >>
	{
		private PacketCollector		collector		= null;
		private CProgressDialog		dialog;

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
			if (dialog != null)
			{
				dialog.dismiss();
			}
			if (collector != null)
			{
				collector.cancel();

			}
			super.onCancelled();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<InviteUserInfoImpl> doInBackground(Void... params)
		{
			InviteUserProviderImpl privoder = (InviteUserProviderImpl ) DBHelper
			.getInstance()
			.getProvider(IInviteUserProvider.class);

			if( privoder.getInviteUser() != null && privoder.getInviteUser().getList() != null )
	 		{
	 		    // This list is passed on unchanged, so the first callback carries createdate
	 		    // values that have not gone through handleTime.
	 		    return (ArrayList<InviteUserInfoImpl>)privoder.getInviteUser().getList();
	 		}
			else
			{
				return null; 
			}
		}

		
		@Override
		protected void onPostExecute(ArrayList< InviteUserInfoImpl > result)
		{
			dialog.dismiss();
			if( onInviteUserCompleteListener != null )
			{
			    ArrayList<InviteUserInfoImpl> inviteUserList = result;
				onInviteUserCompleteListener.onInviteUserComplete(inviteUserList);
			}
			// 先展示本地数据，再从服务器刷新
			inviteTask = new InviteTask();
			// Runs even when the local read returned null, so the server refresh still happens. It
			// is skipped only when this task was cancelled, since onPostExecute then never runs.
			inviteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}
}
