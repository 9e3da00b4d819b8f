package com.cms.activity.utils.tagstask;

import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyTagPacket;
import com.cms.xmpp.packet.model.AssemblyTagInfo;
import com.cms.xmpp.packet.model.AssemblyTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载集会标签的任务
 */
public class AssemblyTagTask extends BaseCustomTagTask 
{ 
	private long requestId;
	
	public AssemblyTagTask(long requestId){
		this.requestId = requestId;
	}
	
	/**
	 * This replaces the base doInBackground entirely, so only the server is asked and the local
	 * database is not read.
	 */
	@Override
	protected String doInBackground(String... arg0) 
	{
		loadRemoteTags();
		return null;
	}
	
	private CustomTagInfoImpl convertTo(AssemblyTagInfo entry){
		CustomTagInfoImpl to = new CustomTagInfoImpl();
		to.setName(entry.getName());
		// The server's tagId becomes the id of the shared tag model.
		to.setId(entry.getTagId());
		return to;
	}
	
	@Override
	public void loadRemoteTags() {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// When offline, nothing is fetched and the listener receives an empty list.
		if (!xm.isAuthenticated() || !xm.isConnected()) {
			return;
		}

		XMPPConnection conn = xm.getConnection();
		AssemblyTagPacket packet = new AssemblyTagPacket();
		packet.setType(IQ.IqType.GET);
		AssemblyTagsInfo tagsInfo = new AssemblyTagsInfo();
		tagsInfo.setRequestId(requestId);
		tagsInfo.setIsRead(1);
		packet.addItem(tagsInfo);

		IQ iqResponse = null;
		// Registered before sendPacket so the reply matching this packet id cannot be missed.
		collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			conn.sendPacket(packet);
			iqResponse = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (iqResponse != null && iqResponse.getType() != IQ.IqType.ERROR) {
				// A reply of another packet class throws ClassCastException, which the catch below
				// only logs.
				packet = (AssemblyTagPacket) iqResponse;
				int count = packet.getItemCount();
				if (count > 0) {
					List<AssemblyTagsInfo> travelTagsInfos = packet.getItems();
					if (travelTagsInfos != null) {
						for (AssemblyTagsInfo t : travelTagsInfos) {
							// Tags from every group are appended in server order; duplicates are
							// kept.
							for (AssemblyTagInfo entry : t.getRequestTags()) {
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
