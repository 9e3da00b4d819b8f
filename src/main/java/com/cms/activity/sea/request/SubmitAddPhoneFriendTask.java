/*
 * Sends a friend request that names the friend by an account string instead of a user id, as an IQ
 * SET with isadd set to 1, the attached message and the source tag. Set the account, message and
 * source before the task runs. It returns true for a reply that is not an error and null
 * otherwise.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 
 * 通过电话添加好友
 *
 */
public class SubmitAddPhoneFriendTask extends BaseSeaAsyncTask<Boolean> {
	
	private Context context;

    private String account;//电话号码或邮箱地址

    private String source;//标识符

    private String messagetext;//附加的消息

    public void setAccount(String account) {
		this.account = account;
	}

	

	public void setMessagetext(String messagetext) {
		this.messagetext = messagetext;
	}



	public void setSource(String source) {
		this.source = source;
	}



	public SubmitAddPhoneFriendTask(Context context, OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
        if(xmppManager.isAuthenticated() && xmppManager.isConnected()) {
	        connection = xmppManager.getConnection();
	        SeaFriedsPacket requsetPacket = new SeaFriedsPacket();
	        requsetPacket.setType(IQ.IqType.SET);
	        requsetPacket.setIsadd(1);
	        // The account replaces the frienduserid used by the id-based add task; no user id is
	        // set here.
	        requsetPacket.setAccount(account);
	        requsetPacket.messagetext = messagetext;
	        requsetPacket.source = source;
	        // Registering the collector before sending means a quick reply is still caught;
	        // cancelling it in finally removes it.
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
					// Only error replies fill errorMsg; a timeout or send exception just returns
					// null.
					errorMsg = response.getError().getMessage();
				}
		    }
	    }
		// Callers must treat null as failure, because this task never returns false.
		return null;
	}

}
