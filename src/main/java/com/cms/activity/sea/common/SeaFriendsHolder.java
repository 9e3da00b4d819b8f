/*
 * Lazily created, process-wide single instance that keeps one list of SeaFriendSysmsgInfo, so one
 * part of the code can store it and another can read it back later. It keeps the caller's list
 * reference, so changes made through either side are visible to both.
 */
package com.cms.activity.sea.common;

import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

import java.util.ArrayList;

public class SeaFriendsHolder {
    
    private static SeaFriendsHolder mSeaFriendsHolder = null;
    /**
     * Null until setAlreadyInfos is called.
     */
    ArrayList<SeaFriendSysmsgInfo> alreadyInfos;
 
    
    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static SeaFriendsHolder getInstance() {
        if (mSeaFriendsHolder == null) {
        	mSeaFriendsHolder = new SeaFriendsHolder();
            
        }
        return mSeaFriendsHolder;
    }
    
  
    private SeaFriendsHolder() {
       
    }

    public void setAlreadyInfos(ArrayList<SeaFriendSysmsgInfo> alreadyInfos) {
		this.alreadyInfos = alreadyInfos;
	}
    public ArrayList<SeaFriendSysmsgInfo> getAlreadyInfos() {
		return alreadyInfos;
	}
}
