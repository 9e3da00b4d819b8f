/*
 * Asks the server to set the default company by sending an IQ SET with the issetdefaultroot flag.
 * It returns true for any reply that is not an error. Call setIssetdefaultroot before the task
 * runs; otherwise the field keeps its default of 0.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 
 * 设置默认公司
 *
 */
public class SetDefaultCompanyTask extends BaseSeaAsyncTask<Boolean> {
	private Context context;
    private int issetdefaultroot;  //是否为设置默认公司的请求
    
	public SetDefaultCompanyTask(Context context,OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
		

	}

	public void setIssetdefaultroot(int issetdefaultroot) {
		this.issetdefaultroot = issetdefaultroot;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
        if(xmppManager.isAuthenticated() && xmppManager.isConnected()) {
	        connection = xmppManager.getConnection();
	        SeaFriedsPacket requsetPacket = new SeaFriedsPacket();
	        requsetPacket.setType(IQ.IqType.SET);
	        requsetPacket.setIssetdefaultroot(issetdefaultroot);
	        // The collector is registered by packet ID before sending, so the reply cannot be
	        // missed.
	        mCollector = connection.createPacketCollector(new PacketIDFilter(requsetPacket.getPacketID()));
			
	        IQ response = null;
			try{
				try {
					connection.sendPacket(requsetPacket);
					response = (IQ)mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}catch(Exception e){
		        	e.printStackTrace();
				}
			}finally{
			  if(mCollector != null) {
		          mCollector.cancel();
			  }
			}
			
			// Only the reply type is checked; no content of the reply affects the result.
			if (response != null && response.getType()!= IQ.IqType.ERROR) {
				SeaFriedsPacket packet = (SeaFriedsPacket)response;
	            return true;
			}
			else {
			  	if(response != null) {
					errorMsg = response.getError().getMessage();
				}
		    }
	    }
		// false covers no connection, a timeout, a send exception and an error reply; errorMsg is
		// filled only for the error reply.
		return false;
    }
}
