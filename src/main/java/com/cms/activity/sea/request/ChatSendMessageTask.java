/*
 * Sends one chat message as an IQ SET and waits for the server's reply with the same packet ID.
 * The ID is generated at construction, so a caller can read it through getChatPacketId before the
 * task runs. On success the task returns a new, empty SeaChatMessageInfoImpl. It returns null when
 * the session is not authenticated or connected, on a timeout, on an exception, or on an ERROR
 * reply, which also sets errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 发送聊天消息
 */
public class ChatSendMessageTask extends BaseSeaAsyncTask<SeaChatMessageInfoImpl> {

	private String msgText;
	private int receiverUserId;
	private int originId;
	/**
	 * Fixed for this task instance; each new task gets a fresh ID from Packet.nextID.
	 */
	private String chatPacketId;
	
	private SeaChatMessageInfoImpl.MSGTYPE msgType;
	private Context context;
	private int isgroupmsg;
	public ChatSendMessageTask(Context context,SeaChatMessageInfoImpl.MSGTYPE msgType,OnRequestEvent<SeaChatMessageInfoImpl> onRequestListener) {
		super(onRequestListener);
		this.msgType = msgType;
		chatPacketId = Packet.nextID();
	}
	
	public void setMessage(String msgText){
		this.msgText = msgText;
	}
	
	public void setReceiverUserId(int receiverUserId) {
		this.receiverUserId = receiverUserId;
	}
	
	public void setIsgroupmsg(int isgroupmsg) {
		this.isgroupmsg = isgroupmsg;
	}
	public void setOriginId(int originId) {
		this.originId = originId;
	}
	
	public String getChatPacketId() {
		return chatPacketId;
	}



	@Override
	protected SeaChatMessageInfoImpl doInBackground(Void... params) {
		SeaChatMessageInfoImpl chatMessageInfoImpl =null;
		xmppManager.xmppPreExecute(xmppParams);
		if(xmppManager.isAuthenticated()&&xmppManager.isConnected()) {
			connection=xmppManager.getConnection();
			SeaChatMessagePacket packet=new SeaChatMessagePacket();
			// Reusing the pre-generated ID ties the outgoing packet, the collector filter and
			// getChatPacketId to one value.
			packet.setPacketID(chatPacketId);
			packet.setType(IQ.IqType.SET);
	
			SeaChatMessagesInfo msgInfos = new SeaChatMessagesInfo();
			SeaChatMessageInfo msgInfo = new SeaChatMessageInfo();
			// TYPE_TEXT maps to message type 0; every other MSGTYPE maps to 3 and also carries
			// originId.
			if(msgType==SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT){
				msgInfo.messagetype = 0;
			}else{
				msgInfo.messagetype = 3;
				msgInfo.originid = originId;
			}
			msgInfo.messagetext = msgText;
			// The sender is taken from the live connection, not from a field.
			msgInfo.senduserid =  connection.getUserId();
			msgInfo.receiveuserid = receiverUserId;
			msgInfo.isgroupmsg = isgroupmsg; 
			msgInfo.identifyingid = 1;
			msgInfos.addChatMsg(msgInfo);
			packet.seaChatMessagesInfo=msgInfos;
			
			// The collector is registered before sending, so the matching reply cannot be missed.
			mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// An ERROR reply returns null and sets errorMsg. A timeout or exception also
				// returns null.
				if(response == null) {
					return null;
				}
				if(response.getType() == IQ.IqType.ERROR) {
					errorMsg = response.getError().getMessage();
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally{
				// Cancelling in finally still runs after the early returns inside the try.
				if(mCollector!=null){
					mCollector.cancel();
				}
			}
			// The returned object carries nothing from the reply; only its non-null value tells
			// the caller the send succeeded.
			chatMessageInfoImpl = new SeaChatMessageInfoImpl();
		}
		return chatMessageInfoImpl;
	}
}
