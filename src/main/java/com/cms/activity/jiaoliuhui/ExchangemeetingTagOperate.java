/*
 * Adds tags to a subject, or deletes one tag from it, over XMPP, with the network exchange on an
 * AsyncTask and a progress dialog on screen meanwhile. Each task builds an
 * ExchangemeetingTagPacket of type SET and registers a collector filtered on that packet's ID
 * before sending. It waits up to Smack's reply timeout, then cancels the collector in every case.
 * Back on the UI thread, the result is shown as a toast and handed to the owning fragment. Both
 * tasks read the outer context and fragment, but each sends the requestId given to its own
 * constructor.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingTagPacket;
import com.cms.xmpp.packet.model.ExchangemeetingTagInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ExchangemeetingTagOperate
{
	private Context context;
	/**
	 * The inner tasks shadow this with their own requestId field, so a packet carries the value
	 * passed to the task's constructor, not this one.
	 */
	private long requestId;
	private final int iUserId;
	private Fragment baseInfoFragment;
	
	public void setRequestId(long requestId)
	{
		this.requestId = requestId;
	}

	public ExchangemeetingTagOperate(Context context,long requestId,Fragment baseInfoFragment)
	{
		this.context = context;
		this.requestId = requestId;
		this.baseInfoFragment = baseInfoFragment;
		iUserId = XmppManager.getInstance().getUserId();
	}
	
	/**
	 * Sends the comma-free tagIds and tagNames strings as given; execute() params are ignored.
	 * Returns null on any failure and a list (possibly empty) of the subject's tags on success.
	 */
	public class AddTagsTask extends AsyncTask<String, Void, List<SubjectTagInfoImpl>>
	{
		private long requestId;
		private PacketCollector collector;
		private CProgressDialog dialog;
		private String tagNames;
		private String tagIds;
		public AddTagsTask(long requestId,String tagNames,String tagIds)
		{
			this.requestId = requestId;
			this.tagNames = tagNames;
			this.tagIds = tagIds;
		}
		
		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(baseInfoFragment.getActivity(), collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<SubjectTagInfoImpl> result)
		{
			dialog.dismiss();
			// Null covers an unauthenticated or disconnected session, a send exception, a timeout
			// and an ERROR reply; an empty list still counts as success.
			if (result != null)
			{
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				// Only these two fragment types refresh their tag views; any other fragment gets
				// just the toast.
				if(baseInfoFragment instanceof JiaoLiuHuiBaseInfoFragment)
				{
					((JiaoLiuHuiBaseInfoFragment)baseInfoFragment).updateTagViewlist(result);
				}
				else if(baseInfoFragment instanceof JiaoLiuHuiLivingBaseInfoFragment)
				{
					((JiaoLiuHuiLivingBaseInfoFragment) baseInfoFragment).updateTagViewlist((result));
				}
			}
			else
			{
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected List<SubjectTagInfoImpl> doInBackground(String... params)
		{
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				int moduleId = SubjectListActivity.ModID;
				if(moduleId==35)
					moduleId = 35;
				else if(moduleId==29)
					moduleId = 29;
				ExchangemeetingTagPacket packet = new ExchangemeetingTagPacket();
				packet.setType(IQ.IqType.SET);
				// The collector must exist before sendPacket, or a fast reply could arrive with
				// nothing listening for its ID.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				ExchangemeetingTagsInfo user = new ExchangemeetingTagsInfo();
				user.setAddids(tagIds);
				user.setAddnames(tagNames);
				user.setSubjectid(requestId);
				packet.addItem(user);
				IQ response = null;
				try
				{
					conn.sendPacket(packet);
					// nextResult returns null when no reply with this packet ID arrives within the
					// timeout.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs whether the send succeeded or threw, so the collector is always removed
					// from the connection.
					if(collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					// The reply is cast to the request's packet class and reused to read the
					// returned items.
					packet = (ExchangemeetingTagPacket)response;
					List<SubjectTagInfoImpl> list = new ArrayList<SubjectTagInfoImpl>();
					if(packet.getItemCount()>0)
					{
						// Only the first item is read; its subjecttags list is turned into
						// SubjectTagInfoImpl objects for the fragment.
						ExchangemeetingTagsInfo requestTags = packet.getItems().get(0);
						for (ExchangemeetingTagInfo entry : requestTags.getSubjecttags())
						{
							SubjectTagInfoImpl tagInfo = new SubjectTagInfoImpl();
							tagInfo.setId(entry.getId());
							tagInfo.setName(entry.getName());
							tagInfo.setUserId(entry.getUserId());
							// The entry's tagId goes into objectid, while id keeps the entry's own
							// id.
							tagInfo.setObjectid(entry.getTagId());
							list.add(tagInfo);
						}
					}
					return list;
				}
			}
			return null;
		}
		
	}
	
	
	/**
	 * Returns the deleted tag's id on success, so the fragment knows which row to remove, and null
	 * on any failure.
	 */
	public class DeleteTagTask extends AsyncTask<Integer, Void , Integer>
	{
		long requestId;
		private final int taskTagId;
		
		private PacketCollector collector;
		private CProgressDialog dialog;
		public DeleteTagTask(long requestId,int tagId)
		{
			this.taskTagId = tagId;
			this.requestId = requestId;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(context,collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			dialog.dismiss();
			// A tag id of 0 or below is reported as failure even when the server accepted the
			// request.
			if(result!=null&&result>0)
			{
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				if(baseInfoFragment instanceof JiaoLiuHuiBaseInfoFragment)
				{
					((JiaoLiuHuiBaseInfoFragment)baseInfoFragment).deleteTagFromlistView(result);
				}
			} 
			else
			{
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				ExchangemeetingTagPacket packet = new ExchangemeetingTagPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				ExchangemeetingTagsInfo user = new ExchangemeetingTagsInfo();
				user.setSubjectid(requestId);
				packet.setType(IQ.IqType.SET);
				// Only the id is set on this tag, and it is sent under the subject in place of the
				// addids/addnames used when adding.
				ExchangemeetingTagInfo tag = new ExchangemeetingTagInfo();
				tag.setId(taskTagId);
				user.addSubjecttags(tag);
				packet.addItem(user);
				IQ response = null;
				try
				{
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					return taskTagId;
				}
				
			}
			return null;
		}
		
	}

}
