/*
 * Accepts a pending friend request with an IQ SET that has isagree set to 1, the request's system
 * message id and the friend's user id. Both ids must be set before the task runs. It returns true
 * for a reply that is not an error and null otherwise.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 
 * 同意好友请求
 */
public class SubmitAgreeFriendTask extends BaseSeaAsyncTask<Boolean> {
	
	private Context context;

    /**
     * Id of the friend-request system message being answered; it is sent as is with the friend's
     * user id.
     */
    private int systemmessageid;
    
    public int getSystemmessageid() {
		return systemmessageid;
	}

	public void setSystemmessageid(int systemmessageid) {
		this.systemmessageid = systemmessageid;
	}

	public int getFrienduserid() {
		return frienduserid;
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	private int frienduserid;

	public SubmitAgreeFriendTask(Context context, OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
        if(xmppManager.isAuthenticated() && xmppManager.isConnected()) {
	        connection = xmppManager.getConnection();
	        SeaFriedsPacket requsetPacket = new SeaFriedsPacket();
	        requsetPacket.setType(IQ.IqType.SET);
	        requsetPacket.setIsagree(1);
	        requsetPacket.setSystemmessageid(systemmessageid);
	        requsetPacket.setFrienduserid(frienduserid);
	        // The collector matches the reply by packet ID and is cancelled in finally even if
	        // sending fails.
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
			
			if (response != null && response.getType()!= IQ.IqType.ERROR) {
				return true;
			}
			else {
			  	if(response != null) {
					// An error reply puts its message in errorMsg; a timeout leaves errorMsg as it
					// was.
					errorMsg = response.getError().getMessage();
				}
		    }
	    }
		// Failure returns null rather than false, so a caller must check for null before unboxing
		// the result.
		return null;
	}

}
