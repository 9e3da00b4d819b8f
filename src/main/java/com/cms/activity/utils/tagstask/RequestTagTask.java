package com.cms.activity.utils.tagstask;

import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestTagInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载请求标签的任务
 */
public class RequestTagTask extends BaseCustomTagTask 
{ 
	private long requestId;
	
	public RequestTagTask(long requestId){
		this.requestId = requestId;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		loadRemoteTags();
		return null;
	}
	
	private CustomTagInfoImpl convertTo(RequestTagInfo entry){
		CustomTagInfoImpl to = new CustomTagInfoImpl();
		to.setName(entry.getName());
		// The server's tagId becomes the id of the shared tag model.
		to.setId(entry.getTagId());
		return to;
	}
	
	@Override
	public void loadRemoteTags() 
	{
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// When offline, the listener later receives an empty list.
		if (!xm.isAuthenticated() || !xm.isConnected()) {
			return;
		}

		XMPPConnection conn = xm.getConnection();
		RequestTagPacket packet = new RequestTagPacket();
		packet.setType(IQ.IqType.GET);
		RequestTagsInfo tagsInfo = new RequestTagsInfo();
		tagsInfo.setRequestId(requestId);
		// One item carrying the request id, with isRead set to 1.
		tagsInfo.setIsRead(1);
		packet.addItem(tagsInfo);

		IQ iqResponse = null;
		// Registered before sendPacket so the reply matching this packet id cannot be missed.
		collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			conn.sendPacket(packet);
			iqResponse = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (iqResponse != null && iqResponse.getType() != IQ.IqType.ERROR) {
				// A reply of another class throws ClassCastException, which is only logged below.
				packet = (RequestTagPacket) iqResponse;
				int count = packet.getItemCount();
				if (count > 0) {
					List<RequestTagsInfo> travelTagsInfos = packet.getItems();
					if (travelTagsInfos != null) {
						for (RequestTagsInfo t : travelTagsInfos) 
						{
							// Tags from every group are appended in server order.
							for(RequestTagInfo entry:t.getRequestTags()){
								tagInfos.add(convertTo(entry));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}
	}
}
