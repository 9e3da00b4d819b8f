/*
 * Fetches the first page of efficiency cycle records, up to 20, over XMPP on a background thread
 * and hands the list to a listener on the UI thread. doInBackground sends a TicketNewPacket
 * flagged to request the cycle list and waits for the reply that carries the same packet ID. It
 * returns that reply's records, or null if there is no authenticated connection, a timeout, an
 * error reply or an exception. The collector field is shared with cancel(), which cancels the task
 * and also cancels that collector.
 */
package com.cms.activity.efficiency.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;
import com.cms.xmpp.packet.model.EfficiencyCyclesInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CheckcycleTask extends AsyncTask<Boolean, Void, List<EfficiencyCycleInfo>>
{
	Context context;
	OnLoadFinishListener onLoadFinishListener;
	private PacketCollector collector;
	
	public CheckcycleTask(Context context, OnLoadFinishListener onLoadFinishListener)
	{
		this.context = context;
		this.onLoadFinishListener = onLoadFinishListener;
	}
	
	@Override
	protected void onPostExecute(List<EfficiencyCycleInfo> efficiencyCycleInfos)
	{
		super.onPostExecute(efficiencyCycleInfos);
		// The list is null whenever the request failed, so listeners must handle null. AsyncTask
		// does not call onPostExecute for a cancelled task.
		if(onLoadFinishListener != null)
			onLoadFinishListener.onFinish(efficiencyCycleInfos);
	}

	public interface OnLoadFinishListener
	{
		void onFinish(List<EfficiencyCycleInfo> data);
	}

	public void cancel()
	{
		super.cancel(true);
		if (collector != null)
		{
			collector.cancel();
		}
	}
	
	
	@Override
	protected List<EfficiencyCycleInfo> doInBackground(Boolean... booleen)
	{
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());

		if (xm.isConnected() && xm.isAuthenticated())
		{
			XMPPConnection conn = xm.getConnection();
			TicketNewPacket packet = new TicketNewPacket();
			packet.isgetcyclelist = 1;
			EfficiencyCyclesInfo ticksInfo = new EfficiencyCyclesInfo();
			ticksInfo.page = 1;
			ticksInfo.size = 20;
			// The collector is created before the packet is sent, so a reply that arrives at once
			// is still caught. It filters on this packet's ID.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			packet.efficiencyCyclesInfo = ticksInfo;
			try
			{
				conn.sendPacket(packet);
				// Blocks for at most Smack's reply timeout and yields null if no reply arrives in
				// time.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					// If the reply is not a TicketNewPacket, the cast throws; the catch below
					// handles it and the method returns null.
					TicketNewPacket tpacket = (TicketNewPacket) response;
					if(tpacket.efficiencyCyclesInfo != null)	
						return tpacket.efficiencyCyclesInfo.records;
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}finally{
				// Runs on every path, success included, so the collector is always released.
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		return null;
	}
}
