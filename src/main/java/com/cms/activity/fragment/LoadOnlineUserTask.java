/*
 * Fetches online user lists from the XMPP server in the background and stores them in the
 * AuthUsers singleton. doInBackground ignores its Boolean arguments, prepares the XmppManager
 * connection, and queries only when it is connected and authenticated.
 */
package com.cms.activity.fragment;

import android.os.AsyncTask;

import com.cms.base.AuthUsers;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载在线用户
 */
public class LoadOnlineUserTask  extends AsyncTask<Boolean, Void, Void>{
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected Void doInBackground(Boolean... params) {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if ((xm.isConnected() && (xm.isAuthenticated()))){
			loadOnlineFromRemote(xm.getConnection());//加载远程在线用户
		}
		return null;
	}
	/**
	 * 加载远程xmpp服务器在線用戶
	 */
	public void loadOnlineFromRemote(XMPPConnection connection) {
		OnlinePacket packet = new OnlinePacket();
		packet.getleveusers = 1;
		
		// The collector is keyed on this packet's id and created before sending, so the reply
		// can't slip past. It waits at most Smack's reply timeout, and a null or error response
		// leaves AuthUsers untouched.
		PacketCollector pkc = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try{
			connection.sendPacket(packet);
			
			IQ response = (IQ) pkc.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if((response != null) && (response.getType() != IQ.IqType.ERROR)){
				packet = (OnlinePacket)response;

				// A successful reply fills the shared AuthUsers instance; init() runs only after
				// all four lists are set.
				AuthUsers u = AuthUsers.getInstance();
				u.isloaded = true;//加載好在線人員列表
				u.parentusers = packet.parentusers;
				u.lowerusers = packet.lowerusers;
				u.askhelpusers = packet.askhelpusers;
				u.copierUsers = packet.copyusers;
				
				u.init();//處理加載好的數據
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The collector is cancelled in every case, including timeouts and exceptions, so it
			// stops queuing packets.
			if(pkc != null)
				pkc.cancel();
		}
	}
}
