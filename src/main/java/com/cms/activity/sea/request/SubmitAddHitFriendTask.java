/*
 * Blocks or unblocks a friend on the server, then copies the result into the local friend record.
 * The IQ SET carries ishit and the friend's user id. Only after a non-error reply is the database
 * row, found by its own row id, updated. Both ids and isHit must be set before the task runs.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/***
 * 
 * 屏蔽好友
 *
 */
public class SubmitAddHitFriendTask extends BaseSeaAsyncTask<Boolean> {

	private Context context;

     private int frienduserid;//屏蔽的好友id

     private int friendId;//好友数据库id

     private int isHit;//0取消屏蔽 1屏蔽
	public SubmitAddHitFriendTask(Context context, OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}
	

     public int getFrienduserid() {
		return frienduserid;
	}

	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public int getIsHit() {
		return isHit;
	}

	public void setIsHit(int isHit) {
		this.isHit = isHit;
	}


	@Override
	protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        if(xmppManager.isAuthenticated() && xmppManager.isConnected()) {
	        connection = xmppManager.getConnection();
	        SeaFriedsPacket requsetPacket = new SeaFriedsPacket();
	        requsetPacket.setType(IQ.IqType.SET);
	        requsetPacket.setIshit(isHit);
	        requsetPacket.setFrienduserid(frienduserid);
	        // The collector matches the reply by packet ID and is cancelled in finally.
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
					ISeaFriendsProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
					// The row is looked up by friendId, the database id, not by frienduserid, so
					// the two setters are not interchangeable.
					SeaFirendInfoImpl firendinfo=seaFriendsProvider.getSeaFirendInfoImpl(friendId);
					// isHit 1 stores blacklistid 1; any other value, including 0, stores 0.
					firendinfo.setBlacklistid(isHit==1 ? 1 : 0);
					// The database is written only after the server accepts the change, so the
					// local flag follows the server.
					seaFriendsProvider.updateFriendUser(firendinfo);
					return true;
					
	            
			}
			else {
			  	if(response != null) {
					errorMsg = response.getError().getMessage();
				}
		    }
	    }
		// null, not false, signals failure, including an error reply that has set errorMsg.
		return null;
	}

}
