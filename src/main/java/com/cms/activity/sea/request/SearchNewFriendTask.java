/*
 * Finds candidate new friends and returns them as a list, either by filtering friend-request
 * system messages held in memory or by asking the XMPP server. The caller sets the keyword, the
 * search flag, the local switch and, for local searches, the message list before the task runs,
 * and doInBackground reads those fields. On the remote path it sends an IQ GET, waits for the
 * reply with the same packet ID, and converts each returned friend. The result is null when the
 * server is not connected, does not answer in time, returns an error or returns no friends.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.sea.common.PhoneBook;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.listener.SeaFriendPacketListener;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;
import com.cms.xmpp.packet.model.SeaFriendsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SearchNewFriendTask extends BaseSeaAsyncTask<List<SeaFirendInfoImpl>>{
	private Context context;
	private ArrayList<SeaFriendSysmsgInfo> newFriendsSysmsgs;
	
	private PhoneBook phoneBook;
	
	private int issearch;
    private String keyword;
    private boolean isLocal;
    
    public SearchNewFriendTask(Context context,OnRequestEvent<List<SeaFirendInfoImpl>> onRequestListener) {
		super(onRequestListener);
		phoneBook = new PhoneBook(context);
	}
    public void setIssearch(int issearch) {
		this.issearch = issearch;
	}
    
    public void setLocal(boolean islocal){
    	this.isLocal=islocal;
    }
    
    public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
    
    public void setNewFriendsSysmsgs(ArrayList<SeaFriendSysmsgInfo> newFriendsSysmsgs){
    	this.newFriendsSysmsgs=newFriendsSysmsgs;
    }
	protected List<SeaFirendInfoImpl> doInBackground(Void... params) {
		List<SeaFirendInfoImpl> seafriendinfoimplList=null;
		// isLocal picks the path: the local branch never touches the connection and always returns
		// a list, which may be empty.
		if (isLocal) {
			seafriendinfoimplList=new ArrayList<SeaFirendInfoImpl>();
   			if(newFriendsSysmsgs!=null)
   			{
   				for(SeaFriendSysmsgInfo newfriendinfo:newFriendsSysmsgs)
       			{
   					String realname=newfriendinfo.getFriendrealusername();
   					String username=newfriendinfo.getFriendusername();
   					// Either name may match; a null or empty name is skipped instead of being
   					// searched. indexOf is case-sensitive, so keyword "li" does not match a real
   					// name of "Li Lei".
   					if(!Util.isNullOrEmpty(realname)&&realname.indexOf(keyword)!=-1
   							||(!Util.isNullOrEmpty(username)&&username.indexOf(keyword)!=-1))
   					{
   						SeaFirendInfoImpl temp=new SeaFirendInfoImpl();
   						// Local items keep the whole system message, and viewType is set to 3
   						// here, while remote items get only the fields that convertTo copies.
   						temp.seafriendSysmsgInfo=newfriendinfo;
   						temp.viewType = 3;
   						seafriendinfoimplList.add(temp);
   					}
       			}
   			}
		}else {
			// Pre-execution runs before the authentication and connection check, so that check
			// sees the state left by xmppPreExecute.
			xmppManager.xmppPreExecute(xmppParams);
	        if(xmppManager.isAuthenticated() && xmppManager.isConnected()) {
		        connection = xmppManager.getConnection();
		
		        SeaFriedsPacket searchPacket = new SeaFriedsPacket();
		        searchPacket.setType(IQ.IqType.GET);
		        searchPacket.setIssearch(issearch);
		        // The keyword travels in the account field of the search packet.
		        searchPacket.setAccount(keyword);
		        
		        // The collector filters on this packet's ID and is created before sending, so a
		        // fast reply cannot arrive unseen.
		        mCollector = connection.createPacketCollector(new PacketIDFilter(searchPacket.getPacketID()));
		        IQ response=null;
		        try{
		            try {
		                connection.sendPacket(searchPacket);
		                // nextResult returns null if no reply comes within the reply timeout, and
		                // that null leads to a null result.
		                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());		            
			        }catch(Exception e){
			            e.printStackTrace();
		        	}
		        }finally{
					// Cancelling in finally removes the collector from the connection even when
					// sending throws.
					if(mCollector != null) {
			          mCollector.cancel();
					}
				}
			
		        if (response != null && response.getType() != IQ.IqType.ERROR)
		        {
			        SeaFriendsInfo finfos=((SeaFriedsPacket)response).getSeaFriendsInfo();
			        // A reply with no friends leaves the result null rather than an empty list.
			        if(finfos!=null && finfos.getFriends().size()>0)
			        {
			        	SeaFriendPacketListener seafriendpacketlistener=new SeaFriendPacketListener();
			        	seafriendinfoimplList=new ArrayList<SeaFirendInfoImpl>();
			        	for(SeaFriendInfo finfo : finfos.getFriends())
			            {
			        		SeaFirendInfoImpl seafriendinfo=new SeaFirendInfoImpl();
			        		seafriendpacketlistener.convertTo(finfo,seafriendinfo);
			        		seafriendinfoimplList.add(seafriendinfo);
			            }
			        }
		        }
		        else
		        {
		        	if(response != null) {
				        // errorMsg is set only for an error reply; a timeout or exception leaves
				        // it unchanged.
				        errorMsg = response.getError().getMessage();
			        }		
		        }
	        }
		}
		return seafriendinfoimplList;
	}

}
