/*
 * Submits a packet built by the caller as an XMPP SET request and reports success, plus any server
 * error text, to a listener on the UI thread. doInBackground calls xmppPreExecute and goes on only
 * when connected and authenticated. It attaches the given CardReceivedsInfo to the given packet,
 * sends it and waits for the reply with the matching id. onPostExecute then passes the result and
 * errormsg to the listener.
 */
package com.cms.activity.mingpian.tasks;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class OperCardTask extends AsyncTask<Void, Void, Boolean> {
    private PacketCollector collector = null;
    private OnSubmitFinishListener loadFinishListener;
    CardReceivedPacket packet;
    CardReceivedsInfo cardsInfo;
    /**
     * Set only when the server answers with an error; stays null on success, on timeout and when
     * there is no connection.
     */
    String errormsg;
    public OperCardTask(CardReceivedPacket packet, CardReceivedsInfo cardsInfo,
			OnSubmitFinishListener loadFinishListener) {
		this.cardsInfo = cardsInfo;
		this.packet = packet;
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
			// The caller's packet is changed in place: its type becomes SET and its cardsInfo is
			// replaced.
			packet.setType(IQ.IqType.SET);
			packet.cardsInfo = cardsInfo;
			IQ response = null;
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				if (collector != null) {
					collector.cancel();
					collector = null;
				}
			}
			// A null response means the reply timeout passed, so the result is false with no
			// message.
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
