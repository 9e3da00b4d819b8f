/*
 * Sends a batch of member invitations to the XMPP server as one SET IQ and reports an int status
 * code to the listener. The three execute methods each build an inner AsyncTask. It takes either
 * adapter rows, optionally with a department id, or ready InviteMemberInfo items. In the
 * background, adapter rows are first converted to InviteMemberInfo. A progress dialog covers the
 * work, which runs on ThreadUtils.THREAD_POOL_EXECUTOR, and onPostExecute passes
 * INVITE_RESULT_SUCCESS or INVITE_RESULT_FALT to the listener.
 */
package com.cms.activity.utils.invitetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.adapter.InviteMemberEmailAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.InviteMemberPacket;
import com.cms.xmpp.packet.model.InviteMemberInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InviteMemberTask
{
	/**
	 * 邀请成员操作返回成功
	 */
	public static final int					INVITE_RESULT_SUCCESS			= 0;

	/**
	 * 邀请成员操作返回失败
	 */
	public static final int					INVITE_RESULT_FALT				= 1;

	public static final int INVITE_RESULT_DATA_LEGAL = 2;

	private InviteTask						inviteTask;

	private Context							context;
	private OnInviteMemberCompleteListener	onInviteMemberCompleteListener;

	public InviteMemberTask(Context context, OnInviteMemberCompleteListener onInviteMemberCompleteListener)
	{
		this.context = context;
		this.onInviteMemberCompleteListener = onInviteMemberCompleteListener;
	}

	public interface OnInviteMemberCompleteListener
	{
		/**
		 * AsyncTask返回结果回调函数
		 * @param result
		 */
		void onInviteMemberComplete(int result);
	}

	/**
	 * This variant sets no department id, so each converted item gets departId 0, the int field's
	 * default.
	 */
	public void execute(ArrayList< InviteMemberEmailAdapter.AdapterInviteMember > list)
	{
		inviteTask = new InviteTask(list);
		inviteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The items are sent as given, with no conversion step.
	 */
	public void execute(ArrayList<InviteMemberInfo> list, boolean isMember)
	{
		inviteTask = new InviteTask(list, isMember);
		inviteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The departId given here is copied onto every item built from these rows.
	 */
	public void executeWithDepartId(ArrayList<InviteMemberEmailAdapter.AdapterInviteMember> list, int departId)
	{
		inviteTask = new InviteTask(list, departId);
		inviteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 取消任务
	 */
	public void cancleTask()
	{
		if (inviteTask != null)
		{
			inviteTask.cancel(true);
		}
	}

	/**
	 * Holds either adapterMembers or memberList, depending on the constructor; doInBackground
	 * decides which one is sent.
	 */
	class InviteTask extends AsyncTask<Void, Void, Integer>
	{
		private ArrayList<InviteMemberEmailAdapter.AdapterInviteMember> adapterMembers;

		private PacketCollector		collector		= null;
		private CProgressDialog		dialog;
		private ArrayList<InviteMemberInfo> memberList;
		private ArrayList<String> memberStringList;

		private int departId;
		
		public InviteTask(ArrayList<InviteMemberEmailAdapter.AdapterInviteMember> list)
		{
		    adapterMembers = list;
		}
		
		public InviteTask(ArrayList<InviteMemberEmailAdapter.AdapterInviteMember> list, int departId)
		{
			this.adapterMembers = list;
			this.departId = departId;
		}

		public InviteTask(ArrayList<InviteMemberInfo> list, boolean isMember)
		{
			memberList = list;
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
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
		    // Adapter rows take priority: when present, their converted form overwrites memberList
		    // before the checks below.
		    if( adapterMembers != null )
		    {
		        memberList = changeAdapterMember();
		    }
			if (memberList != null && memberList.size() != 0)
			{
				return loadRemoteData(memberList);
			}
			else if (memberStringList != null)
			{
				return loadRemoteData(getMemberInfo(memberStringList));
			}

			// Reached when there is nothing to send, so the listener sees the failure code without
			// any server reply.
			return INVITE_RESULT_FALT;
		}

		/**
		 * 传入 ArrayList<InviteMemberInfo>
		 * 
		 * @param list
		 * @return
		 */
		private int loadRemoteData(ArrayList<InviteMemberInfo> list)
		{
			XmppManager xmppManager = XmppManager.getInstance();

			XmppManager.XmppParams params = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(params);

			if (xmppManager.isConnected() && xmppManager.isAuthenticated())
			{

				XMPPConnection connection = xmppManager.getConnection();

				InviteMemberPacket inviteMemberPacket = new InviteMemberPacket();

				inviteMemberPacket.setType(IQ.IqType.SET);

				// All items go into a single packet, so one reply decides the result for the whole
				// batch; there is no per-member status.
				for (InviteMemberInfo inviteMemberInfo : list)
				{
					inviteMemberPacket.addItem(inviteMemberInfo);
				}

				IQ iq = null;

				try
				{
					// Registering the collector before sending makes sure the reply carrying this
					// packet id is captured.
					collector = connection.createPacketCollector(new PacketIDFilter(inviteMemberPacket.getPacketID()));

					connection.sendPacket(inviteMemberPacket);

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

				// A timeout (null iq), a caught exception and an ERROR reply all fall through to
				// INVITE_RESULT_FALT.
				if (iq != null && iq.getType() != IQ.IqType.ERROR)
				{
					return INVITE_RESULT_SUCCESS;
				}
			}

			return INVITE_RESULT_FALT;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			dialog.dismiss();
			if (onInviteMemberCompleteListener != null)
			{
				onInviteMemberCompleteListener.onInviteMemberComplete(result);
			}
		}

		/**
		 * 把String ArrayList转化成 InviteMemberInfo ArrayList
		 * 
		 * @param list
		 * @return
		 */
		private ArrayList<InviteMemberInfo> getMemberInfo(ArrayList<String> list)
		{
			// The result has one item per input string, in the same order.
			ArrayList<InviteMemberInfo> memberInfoList = new ArrayList<InviteMemberInfo>(list.size());

			for (String address : list)
			{
				InviteMemberInfo memberInfo = new InviteMemberInfo();
				// String.replace removes every space, so "a b c" becomes "abc". Other whitespace,
				// such as tabs, is kept.
				address = address.replace(" ", "");

				memberInfo.setAddress(address);
				// Every address gets the same departId held by the task.
				memberInfo.setDepartId(departId);
				memberInfoList.add(memberInfo);

			}

			return memberInfoList;
		}
		
		/**
		 * 将adapterMember 转化为inviteMemberInfo
		 * @return
		 */
        private ArrayList<InviteMemberInfo> changeAdapterMember()
        {
           // Stays null only when adapterMembers is null; an empty row list gives an empty list,
           // which doInBackground then treats as nothing to send.
           ArrayList<InviteMemberInfo> memberInfoList = null;
           
           if( adapterMembers != null )
           {
               int size = adapterMembers.size();
               memberInfoList = new ArrayList<InviteMemberInfo>(size);
               for( int index = 0 ; index < size ; index ++ )
               {
                   InviteMemberInfo temp = new InviteMemberInfo();
                   // loginName becomes the invite address and userName the name, while roleId is
                   // copied directly onto the field for each row.
                   temp.setAddress(adapterMembers.get(index).loginName);
                   temp.setName(adapterMembers.get(index).userName);
                   temp.setDepartId(departId);
                   temp.roleId = adapterMembers.get(index).roleId;
                   memberInfoList.add(temp);
               }
           }

           return memberInfoList;
        }

	}
}
