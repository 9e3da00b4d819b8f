/*
 * Fetches one ticket by id over XMPP on a background thread and opens its detail screen.
 * doInBackground returns the reply's record list, with each record's newTipCount filled from the
 * local notification table. onPostExecute opens the first record, or shows a failure toast if the
 * list is null or empty. The collector field is shared so that onCancelled can stop a pending
 * wait.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.MyTicketNewDetailActivity;
import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.TicketnewInfo;
import com.cms.xmpp.packet.model.TicketsNewInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JumpTicketListTask extends AsyncTask<Void, Void, List<TicketnewInfo>> {
	private final int pageSize = 10;
	private int page = 1;
	/**
	 * Taken from XmppManager at construction and passed on to the detail screen as the userId
	 * extra.
	 */
	private int iUserId;
	private CProgressDialog dialog;
	private Context context;
	private PacketCollector collector;
	/**
	 * Ticket id sent in the request as ticketid.
	 */
	private int dataId;
	
	public JumpTicketListTask(Context context,int dataId)
	{
		this.context = context;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.dataId = dataId;
	}
	@Override
	protected void onCancelled() {
		if (collector != null)
			collector.cancel();
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context, collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(List<TicketnewInfo> result) {
		if (dialog != null)
			dialog.dismiss();
		// null comes from no authenticated connection, a timeout or error reply, or a reply with
		// no ticketsNewInfo.
		if ((result == null)||(result.size()<1)) {
			Toast.makeText(context, "加载数据失败，请重试。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first record is shown, even if the reply held up to 10.
		TicketnewInfo infoImpl = result.get(0);
		 Intent intent = new Intent();  
		 intent.putExtra("ticketnewInfo",infoImpl);
		 intent.putExtra("userId", iUserId);
		 intent.setClass(context, MyTicketNewDetailActivity.class);  
		 context.startActivity(intent);
		 ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		
	}

	@Override
	protected List<TicketnewInfo> doInBackground(Void... params) {
		
		List<TicketnewInfo> tickets = loadRemoteTicketInfo();
		return tickets;
		
	}

	/**
	 * 加载工单信息
	 */
	private List<TicketnewInfo> loadRemoteTicketInfo() {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (!xm.isConnected() || !xm.isAuthenticated())
			return null;
		XMPPConnection conn = xm.getConnection();
		{
			TicketNewPacket packet = new TicketNewPacket();
			// Asks for the user's ticket list, first page of 10, narrowed by this ticket id.
			packet.isgetmyticketlist = 1;
			TicketsNewInfo ticksInfo = new TicketsNewInfo();
			ticksInfo.page = page;
			ticksInfo.size = pageSize;
			ticksInfo.ticketid = dataId;
			packet.ticketsNewInfo = ticksInfo;
			collector = conn.createPacketCollector(new PacketIDFilter(
					packet.getPacketID()));
			IQ response = null;
			try {
				// The inner catch prints send or wait failures and leaves response null; the outer
				// finally cancels the collector in every case.
				try {
					conn.sendPacket(packet);
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				if (collector != null)
					collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				TicketNewPacket tpacket = (TicketNewPacket) response;
				if (tpacket.ticketsNewInfo != null) {
					INotificationProvider notifyProvider = DBHelper
							.getInstance().getProvider(INotificationProvider.class);
					List<TicketnewInfo> records = tpacket.ticketsNewInfo.records;
					for (TicketnewInfo t : records) {
						// Notification count for module 6, the id JumpModuleFactory maps to the
						// ticket list, keyed by each record's id.
						t.newTipCount = notifyProvider
								.getNotificationByDataId(6,t.recordid);
					}

					return records;
				}
			}
		}
		return null;

	}
}
