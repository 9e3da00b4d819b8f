/*
 * Requests a card over XMPP on a background thread and hands it to a listener on the UI thread.
 * doInBackground calls xmppPreExecute, then goes on only when the connection is up and
 * authenticated. It sends a CardReceivedPacket with isgetcardDetail set to 1 and carrying the four
 * constructor values, then waits for the reply that has the same packet id. The first card in that
 * reply, or null, goes through onPostExecute to the listener.
 */
package com.cms.activity.mingpian.tasks;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadCardDetailsTask extends AsyncTask<Void, Void, CardReceivedInfo> {

	/**
	 * Held only for the span of one request; the finally block cancels and clears it whether the
	 * wait returns or throws.
	 */
	private PacketCollector collector = null;
	
	private OnLoadFinishListener loadFinishListener;
	
	private int requsttype;
	
	private int type;
	
	private int userid;
	
	private int requestid;
	
	
	public LoadCardDetailsTask(int requsttype, int type, int userid,
			int requestid, OnLoadFinishListener loadFinishListener) {
		this.requsttype = requsttype;
		this.type = type;
		this.userid = userid;
		this.requestid = requestid;
		this.loadFinishListener = loadFinishListener;
	}

	@Override
	protected void onPostExecute(CardReceivedInfo adInfos) {
		super.onPostExecute(adInfos);
		// Called with null as well, so the listener must handle the case where no card arrived.
		loadFinishListener.onFinish(adInfos);
	}

	@Override
	protected CardReceivedInfo doInBackground(Void... arg0) {
		CardReceivedInfo info = null;
		XmppManager xm = XmppManager.getInstance();
		// 检查链接
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if ((xm.isConnected()) && (xm.isAuthenticated())) {
			XMPPConnection connection = xm.getConnection();
			CardReceivedPacket packet = new CardReceivedPacket();
			packet.isgetcardDetail = 1;
			CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
			cardsInfo.requsttype = requsttype;
			cardsInfo.type = type;
			cardsInfo.userid = userid;
			cardsInfo.requestid = requestid;
			packet.cardsInfo = cardsInfo;
			IQ response = null;
			try {
				// The collector is registered before the send, so a fast reply with this packet id
				// cannot arrive unseen.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				if (collector != null) {
					collector.cancel();
					collector = null;
				}
			}
			// A timeout gives a null response, and an ERROR-type reply is skipped; both leave info
			// null.
			if ((response != null) && (response.getType() != IQ.IqType.ERROR)) {
				CardReceivedPacket _packet = (CardReceivedPacket) response;
				if(_packet.cardsInfo != null){
					List<CardReceivedInfo> lists = _packet.cardsInfo.getCards();
					// Only the first card is used; an empty list also leaves info null.
					if(lists.size() > 0){
						info = lists.get(0);
					}
				}
			}
		}
		return info;
		
	}

	public interface OnLoadFinishListener{
		// info 为 null 表示未取到名片
		void onFinish(CardReceivedInfo info);
	}
}
