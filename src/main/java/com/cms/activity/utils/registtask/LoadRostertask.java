/*
 * Fetches the contact roster over the existing XMPP connection as an IQ request, off the main
 * thread and with a progress dialog. doInBackground sends a RosterPacket carrying the newest local
 * user, role and department timestamps unless isfirstload is set, then waits for the reply matched
 * by packet id. The outcome (a reply, an error packet or null) goes to OnLoadRosterListener on the
 * main thread.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 联系人加载
 * 
 * 
 */
public class LoadRostertask
{
	/**
	 * Copied into the request packet when the task runs, so it must be set before execute.
	 */
	public int isgetexperiencecompanyroles;
	private Context context;
	private Task task;
	private OnLoadRosterListener onCreateDepartListener;
	private boolean isfirstload;

	public LoadRostertask(Context context, OnLoadRosterListener onCreateDepartListener)
	{
		this.context = context;
		this.onCreateDepartListener = onCreateDepartListener;
	}

	public void setIsfirstload(boolean isfirstload)
	{
		this.isfirstload = isfirstload;
	}

	public void execute()
	{
		task = new Task();
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	class Task extends AsyncTask<Void, Void, RosterPacket>
	{
		private CProgressDialog dialog;

		public Task()
		{
			super();
		}

		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(context);
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected RosterPacket doInBackground(Void... params)
		{
			XmppManager xm = XmppManager.getInstance();
			// Without a connected, authenticated session nothing is sent and the listener gets
			// null.
			if (xm.isConnected() && xm.isAuthenticated())
			{
				XMPPConnection connection = xm.getConnection();
				IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
				IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
				String usertime = userProvider.getMaxTime();
				String roletime = roleProvider.getMaxTime();
				String departtime = departProvider.getMaxTime();
				RosterPacket packet = new RosterPacket();
				packet.isgetexperiencecompanyroles = isgetexperiencecompanyroles;
				// 第一次登录获取所有用户信息，以后登录去时间戳后的新数据
				if (!isfirstload)
				{
					packet.setUserTime(usertime);
					packet.setRoleTime(roletime);
					packet.setDepartTime(departtime);
				}
				// The collector is registered before sending, so a fast reply with this packet id
				// is not missed.
				PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				try
				{
					connection.sendPacket(packet);
					// Blocks for up to the library's reply timeout; null means no reply arrived.
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR)
					{
						packet = (RosterPacket) response;
						return packet;
					}
					else if (response != null && response.getType() == IQ.IqType.ERROR)
					{
						// Error replies are wrapped in a fresh RosterPacket of type ERROR that
						// carries the server error, so listeners can tell them apart from a
						// timeout, which yields null.
						packet = new RosterPacket();
						packet.setType(IQ.IqType.ERROR);
						packet.setError(response.getError());
						return packet;
					}
					else
					{
						return null;
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}finally
				{
					if (collector != null)
					{
						// Runs on every path, including the success returns, so the connection
						// stops collecting for this id.
						collector.cancel();
					}
				}
				return null;
			}
			else
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(RosterPacket result)
		{
			if (dialog != null)
				dialog.dismiss();
			if (onCreateDepartListener != null)
			{
				onCreateDepartListener.onLoadRosterComplete(result);
			}
		}

		@Override
		protected void onCancelled()
		{
			if (dialog != null)
				dialog.dismiss();
			super.onCancelled();
		}
	}

	public void cancleTask()
	{
		if (task != null)
		{
			// Interrupts the background wait; onCancelled then dismisses the dialog, and the
			// listener is not called.
			task.cancel(true);
		}
	}

	public interface OnLoadRosterListener
	{
		void onLoadRosterComplete(RosterPacket packet);
	}
}
