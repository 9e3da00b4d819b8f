/*
 * Sends a friend request for a user id as an IQ SET with isadd set to 1, the friend id, the
 * attached message and the source tag. The setters must run before the task does. It returns true
 * for any reply that is not an error and null in every other case, never false.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 
 * 发起添加好友任务
 *
 */
public class SubmitAddFriendTask extends BaseSeaAsyncTask<Boolean> {
	private Context context;

     private int friendUserId;//添加的好友id

     private String source;//标识符

     private String messagetext;//附加的消息

     public int getFriendUserId() {
		return friendUserId;
	}

	public void setFriendUserId(int friendUserId) {
		this.friendUserId = friendUserId;
	}

	public void setMessagetext(String messagetext) {
		this.messagetext = messagetext;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public SubmitAddFriendTask(Context context, OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        if(xmppManager.isAuthenticated() && xmppManager.isConnected()) {
	        connection = xmppManager.getConnection();
	        SeaFriedsPacket requsetPacket = new SeaFriedsPacket();
	        requsetPacket.setType(IQ.IqType.SET);
	        // isadd 1 with a frienduserid targets a known user; the phone task sends an account
	        // instead.
	        requsetPacket.setIsadd(1);
	        requsetPacket.setFrienduserid(friendUserId);
	        requsetPacket.messagetext = messagetext;
	        requsetPacket.source = source;
	        // The collector matches only replies carrying this packet's ID and is cancelled in
	        // finally whatever happens.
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
					// An error reply stores its message in errorMsg for the listener; a timeout
					// leaves errorMsg unchanged.
					errorMsg = response.getError().getMessage();
				}
		    }
	    }
		// Failure is reported as null, so callers must test for null; unboxing it into a boolean
		// would throw.
		return null;
	}

}
