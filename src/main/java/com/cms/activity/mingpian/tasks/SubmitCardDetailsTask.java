/*
 * Sends one card's details as an XMPP SET request with isaddoreditcardinfo set to 1 and reports
 * the outcome to a listener on the UI thread. doInBackground wraps the given CardReceivedInfo in a
 * new CardReceivedsInfo and a new packet, then waits for the reply that shares the packet id. It
 * returns true unless the wait times out, the reply is an error or the connection is down.
 * errormsg carries the server's error text to onPostExecute.
 */
package com.cms.activity.mingpian.tasks;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitCardDetailsTask extends AsyncTask<Void, Void, Boolean> {
    private PacketCollector collector = null;
    private OnSubmitFinishListener loadFinishListener;
    CardReceivedInfo receivedInfo;
    String errormsg;
    public SubmitCardDetailsTask(CardReceivedInfo receivedInfo,
			OnSubmitFinishListener loadFinishListener) {
		this.receivedInfo = receivedInfo;
		this.loadFinishListener = loadFinishListener;
	}
	
    @Override
    protected void onPostExecute(Boolean adInfos) {
        super.onPostExecute(adInfos);
        loadFinishListener.onFinish(adInfos,errormsg);
    }
    
	@Override
	protected Boolean doInBackground(Void... arg0) {
		XmppManager xm = XmppManager.getInstance();
		// 检查链接
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if ((xm.isConnected()) && (xm.isAuthenticated())) {
			XMPPConnection connection = xm.getConnection();
			CardReceivedPacket packet = new CardReceivedPacket();
			packet.setType(IQ.IqType.SET);
			packet.isaddoreditcardinfo = 1;
			CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
			cardsInfo.addCard(receivedInfo);
			packet.cardsInfo = cardsInfo;
			IQ response = null;
			try {
				// Registering the id filter before the send means only the reply to this packet is
				// collected.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				if (collector != null) {
					collector.cancel();
					collector = null;
				}
			}
			// For example, a timeout gives a null response, so the result is false and errormsg
			// stays null. An ERROR reply gives false together with its message.
			if ((response != null) && (response.getType() != IQ.IqType.ERROR)) {
				return true;
			}else{
				if(response!=null){
					errormsg = response.getError().getMessage();
				}
			} 
		}
		return false;
	}
	
	

	public interface OnSubmitFinishListener{
		void onFinish(Boolean result,String errMsg);
	}
   

}
