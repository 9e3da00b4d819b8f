/*
 * Loads one page of chat history for a one-to-one or group conversation. When pullType is "down"
 * and the session is authenticated and connected, it sends a history query anchored at
 * minMessageId. On the first load of a group chat, it also refreshes the group details and records
 * the group's member count. Afterwards it normalises the paging cursor, reads up to msgCount
 * messages from the local database and passes them through ChatMessageBuilder. The setters must be
 * called before execution, and getGroupUsersCount is read after it.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.util.Log;

import com.cms.activity.sea.ChatMessageBuilder;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.ISeaChatMessageProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ChatLoadMessageTask extends BaseSeaAsyncTask<List<SeaChatMessageInfoImpl>> {
	
	/**
	 * Page size, passed as the row limit to getChatHistoies.
	 */
	private int msgCount = 10;
	/**
	 * Paging cursor; 0 means unset and is replaced by Integer.MAX_VALUE before the local query.
	 */
	private int minMessageId;
	private int receiveUserId;
	private int isgroupmsg;
	/**
	 * When greater than 0, this overrides minMessageId for the local query.
	 */
	private int queryMsgId;
	/**
	 * Only the value "down" is tested; any other value, including null, takes the non-down path in
	 * both the network and the local query.
	 */
	private String pullType;
	
	private boolean isFirstLoadData;
	private int groupId;
	/**
	 * Set only in the first-load group branch, otherwise it stays 0.
	 */
	private int groupUsersCount;
	private ArrayList<SeaChatMessageGroupUserInfoImpl> gusers;
	private Context context;

	
	
	private ChatMessageBuilder chatMessageBuilder; 
	public ChatLoadMessageTask(Context context,OnRequestEvent<List<SeaChatMessageInfoImpl>> onRequestListener) {
		super(onRequestListener);
		this.context = context;
		chatMessageBuilder = new ChatMessageBuilder(context);
	}
	
	public void setIsgroupmsg(int isgroupmsg) {
		this.isgroupmsg = isgroupmsg;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public void setQueryMsgId(int queryMsgId) {
		this.queryMsgId = queryMsgId;
	}
	
	/***
	 * 设置  minMessageId
	 * @param minMessageId
	 */
	public void setMinMessageId(int minMessageId) {
		this.minMessageId = minMessageId;
		Log.e("ChatLoadMessageAsyncTaskParamsMinMessageId", minMessageId+" ");
	}
	public void setReceiveUserId(int receiveUserId) {
		this.receiveUserId = receiveUserId;
		Log.e("ChatLoadMessageAsyncTaskParamsReceiveUserId", receiveUserId+" ");
	}
	public void setFirstLoadData(boolean isFirstLoadData) {
		this.isFirstLoadData = isFirstLoadData;
	}
	public void setPullType(String pullType) {
		this.pullType = pullType;
	}
	public int getGroupUsersCount() {
		return groupUsersCount;
	}
	public ArrayList<SeaChatMessageGroupUserInfoImpl> getGusers() {
		return gusers;
	}
	
	@Override
	protected List<SeaChatMessageInfoImpl> doInBackground(Void... params) {
		ISeaChatMessageProvider chatMessageProvider = DBHelper.getInstance().getProvider(ISeaChatMessageProvider.class);
		
		ISeaChatMessageGroupUserProvider provider = DBHelper.getInstance().getProvider(ISeaChatMessageGroupUserProvider.class);
		xmppManager.xmppPreExecute(xmppParams);
		if(xmppManager.isAuthenticated()&&xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			// Calling equals on the literal keeps a null pullType from throwing.
			if("down".equals(pullType)){
				// 取出最近的聊天记录
				SeaChatMessagePacket packet=new SeaChatMessagePacket();
				packet.setType(IQ.IqType.GET);
				SeaChatMessagesInfo msgInfos = new SeaChatMessagesInfo();
				msgInfos.ishistory = 1;
				msgInfos.isgroupmsg = isgroupmsg;
				msgInfos.messageid = minMessageId;
				// The sender is iUserId from the base task, not the connection's user ID.
				msgInfos.senduserid = iUserId;
				msgInfos.receiveuserid = receiveUserId;
				packet.seaChatMessagesInfo=msgInfos;
				mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				try {
					connection.sendPacket(packet);
					IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {					
					if(mCollector != null) {
						mCollector.cancel();
					}
				}
				
				// 读取群信息
				if(isFirstLoadData &&  isgroupmsg == 1) {
					LoadGroupDetailTask loadGroupDetail = new LoadGroupDetailTask(context, null);
					loadGroupDetail.setGroupId(groupId);
					loadGroupDetail.loadGroupDetail(connection);
					
					ISeaChatMessageGroupProvider chatMessageGroupProvider = DBHelper.getInstance().getProvider(ISeaChatMessageGroupProvider.class);
					SeaChatMessageGroupInfoImpl groupInfo = chatMessageGroupProvider.getChatMessageGroupInfoImpl(groupId);
					// The member count is taken from the locally stored group row read right after
					// the refresh.
					groupUsersCount = groupInfo.usernums;
				}
			}
		}
		// An unset cursor of 0 becomes Integer.MAX_VALUE, so no stored int ID lies above it.
		if(minMessageId == 0) {
			minMessageId = Integer.MAX_VALUE;
		}
		// Example: a queryMsgId of 50 gives a cursor of 51 for "down" and 50 otherwise, replacing
		// whatever minMessageId held.
		if(queryMsgId > 0) {
			if("down".equals(pullType)){
				minMessageId = queryMsgId + 1;
			}else{
				minMessageId = queryMsgId;
			}
		}
		// The direction and the group flag reach the provider as booleans derived from pullType
		// and isgroupmsg.
		DbResult<SeaChatMessageInfoImpl> result = chatMessageProvider.getChatHistoies(iUserId, receiveUserId, minMessageId, msgCount, "down".equals(pullType), isgroupmsg == 1);
		List<SeaChatMessageInfoImpl> msglists = result.getList();
		return chatMessageBuilder.buildMsgs(msglists,0);
	}
}
