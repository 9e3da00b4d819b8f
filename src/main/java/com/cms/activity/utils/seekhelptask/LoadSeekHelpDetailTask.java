/*
 * Loads the full detail of one seek-help item for a user and reports whether that user still takes
 * part in it. In the background the task asks the XMPP server for the item's detail and takes the
 * local database record as the returned object. It copies project info from the reply onto that
 * record, loads the item's attachments, clears and re-requests its tags, and reads the tags back
 * from the database. judgeSelfInTask then decides whether the user takes part, and onPostExecute
 * passes the object and the finish flag to the listener. startTask runs the task on the shared
 * pool.
 */
package com.cms.activity.utils.seekhelptask;

import android.os.AsyncTask;

import com.cms.attachment.LoadAttachments;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.ISeekHelpTagProvider;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpTagInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.SeekHelpTagPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpTagsInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 请求帮助详情Task
 */
public class LoadSeekHelpDetailTask extends AsyncTask<Void, Void, SeekHelpInfoImpl>
{
	/**
	 * Holds whichever request collector is current; it is replaced for each request, so
	 * onCancelled cancels only the latest one.
	 */
	private PacketCollector collector;
	private SeekHelpInfoImpl helpInfoImpl;
	private int iUserId;
	private LoadSeekHelpDetailListener loadSeekHelpDetailListener;
	// 防止自己被删除后，还显示详情
	private boolean isFinishActivity = false;

	public interface LoadSeekHelpDetailListener
	{
		void onLoadSeekHelpDetailFinish(SeekHelpInfoImpl helpInfoImpl, boolean isFinish);
	}

	public LoadSeekHelpDetailTask(SeekHelpInfoImpl seekHelpInfoImpl, int userId,
			LoadSeekHelpDetailListener loadSeekHelpDetailListener)
	{
		super();
		helpInfoImpl = seekHelpInfoImpl;
		this.iUserId = userId;
		this.loadSeekHelpDetailListener = loadSeekHelpDetailListener;
	}

	public void startTask()
	{
		executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onCancelled()
	{

		if (collector != null)
		{
			collector.cancel();

		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(SeekHelpInfoImpl result)
	{
		if (loadSeekHelpDetailListener != null)
		{
			loadSeekHelpDetailListener.onLoadSeekHelpDetailFinish(result, isFinishActivity);
		}
		super.onPostExecute(result);
	}

	@Override
	protected SeekHelpInfoImpl doInBackground(Void... params)
	{
		// The finish flag set below is true when the user is not among the participants, which
		// includes the case where this call returns null.
		SeekHelpInfoImpl helpInfo = getRemoteSeekHelpInfo();
		// 是否属于自己任务
		boolean isInUserTask = judgeSelfInTask(helpInfo, iUserId);
		// 不属于自己任务
		isFinishActivity = isInUserTask ? false : true;
		return helpInfo;
	}

	public SeekHelpInfoImpl getRemoteSeekHelpInfo()
	{
		SeekHelpInfoImpl helpInfo = null;
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// Without an authenticated, connected session nothing is requested and null is returned.
		if (xm.isAuthenticated() && xm.isConnected())
		{
			XMPPConnection conn = xm.getConnection();
			SeekHelpPacket seekPacket = new SeekHelpPacket();
			seekPacket.setType(IQ.IqType.GET);
			SeekHelpsInfo helpsInfo = new SeekHelpsInfo();
			helpsInfo.setId(helpInfoImpl.getAskHelpId());
			helpsInfo.setIsdetail(1);
			seekPacket.addItem(helpsInfo);
			// The collector is built before sending, so a reply matching this packet id is caught
			// even if it arrives at once.
			collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));
			SeekHelpPacket response = null;
			try
			{
				conn.sendPacket(seekPacket);
				response = (SeekHelpPacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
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
			ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
			// The returned object is the local record, not one built from the reply; if no local
			// record exists the result is null whatever the server sends.
			helpInfo = seekProvider.getSeekHelpInfoImplById(helpInfoImpl.getAskHelpId());
			if (response != null && response.getType() != IQ.IqType.ERROR)
			{
				if (response.getItemCount() > 0)
				{
					SeekHelpsInfo helpsInfo1 = response.getItems().get(0);
					Iterator<SeekHelpInfo> iterator = helpsInfo1.getSeekHelpInfos().iterator();
					// Only the first entry is used; the loop breaks after one step.
					while (iterator.hasNext())
					{
						SeekHelpInfo entry = iterator.next();
						if (helpInfo != null)
						{
							helpInfo.setProjectInfos(entry.getProjectInfos());
						}
						break;
					}
				}

			}
			LoadAttachments.loadRemoteAtts(collector, conn, helpInfoImpl.getAttachmentids(), 6);

			ISeekHelpTagProvider dbProvider = DBHelper.getInstance().getProvider(ISeekHelpTagProvider.class);
			// Local tags for this item and user are cleared before the new request. The reply
			// packet itself is not read; the tags are re-read from the database after the wait
			// ends.
			dbProvider.deleteSeekHelpTags(helpInfoImpl.getAskHelpId(), conn.getUserId());
			SeekHelpTagPacket tagPacket = new SeekHelpTagPacket();
			tagPacket.setType(IQ.IqType.GET);
			collector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
			SeekHelpTagsInfo tags = new SeekHelpTagsInfo();
			tags.setAskHelpId(helpInfoImpl.getAskHelpId());
			tagPacket.addItem(tags);
			try
			{
				conn.sendPacket(tagPacket);
				SeekHelpPacket packet = (SeekHelpPacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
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
			DbResult<SeekHelpTagInfoImpl> tgs = dbProvider.getSeekHelpTags(helpInfoImpl.getAskHelpId(), conn.getUserId());
			List<SeekHelpTagInfoImpl> ttags = tgs.getList();
			if (helpInfo != null)
			{
				helpInfo.setTags(ttags);
			}
		}
		return helpInfo;
	}

	/**
	 * Returns true as soon as any user in any role list has the given id; a null item, a null map
	 * or null lists all give false. Example: roles {1: [ids 5, 7], 2: [ids 9]} with id 9 returns
	 * true, and with id 3 returns false.
	 */
	public static boolean judgeSelfInTask(SeekHelpInfoImpl result, int iUserId)
	{
		if (result != null)
		{
			HashMap<Integer, List<SeekHelpUserInfoImpl>> userRoleListMap = (HashMap<Integer, List<SeekHelpUserInfoImpl>>) result
					.getHelpUsers();
			if (userRoleListMap != null)
			{
				Iterator<List<SeekHelpUserInfoImpl>> iterator = userRoleListMap.values().iterator();
				while (iterator.hasNext())
				{
					List<SeekHelpUserInfoImpl> tempList = iterator.next();
					if (tempList != null)
					{
						int size = tempList.size();
						SeekHelpUserInfoImpl userInfo = null;
						for (int i = 0; i < size; i++)
						{
							userInfo = tempList.get(i);
							// 判断是否属于自己的任务
							if (userInfo.getUserid() == iUserId)
							{
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

}
