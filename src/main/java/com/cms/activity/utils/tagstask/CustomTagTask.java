package com.cms.activity.utils.tagstask;

import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CustomTagNewPacket;
import com.cms.xmpp.packet.model.CustomTagInfo;
import com.cms.xmpp.packet.model.CustomTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载自定义标签的任务
 */
public class CustomTagTask extends BaseCustomTagTask 
{ 
	private int module;
	
	public CustomTagTask(int module){
		this.module = module;
	}
	
	@Override
	protected String doInBackground(String... arg0) 
	{
		loadRemoteTags();
		return null;
	}
	
	private CustomTagInfoImpl convertTo(CustomTagInfo entry){
		CustomTagInfoImpl to = new CustomTagInfoImpl();
		to.setName(entry.getName());
		to.setId(entry.getId());
		return to;
	}
	
	@Override
	public  void loadRemoteTags() 
	{
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (!xm.isAuthenticated() || !xm.isConnected()) {
			return;
		}
		
		XMPPConnection conn = xm.getConnection();
		CustomTagNewPacket packet = new CustomTagNewPacket();
		packet.setType(IQ.IqType.GET);
		// At most 1000 tags are asked for, starting at row 0; anything beyond that is not fetched.
		packet.setNums(1000);
		packet.setRowid(0);
		
		// Module 0 sets isloadtags, any other value sets isloadmytags, and module is sent in both
		// cases.
		if(this.module == 0){
			packet.setIsloadtags(1);
		}else{
			packet.setIsloadmytags(1);
		}
		packet.setModule(module);
		
		IQ iqResponse = null;
		// Registered before sendPacket so the reply matching this packet id cannot be missed.
		collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			conn.sendPacket(packet);
			iqResponse = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// On timeout, an error reply or a thrown exception, tagInfos stays as it was.
			if (iqResponse != null && iqResponse.getType() != IQ.IqType.ERROR) 
			{
				// A reply of another class throws ClassCastException, which is only logged below.
				packet = (CustomTagNewPacket) iqResponse;
				int count = packet.getItemCount();
				if (count > 0)
				{
					List<CustomTagsInfo> travelTagsInfos = packet.getItems();
					if (travelTagsInfos != null)
					{
						for (CustomTagsInfo t : travelTagsInfos) 
						{
							// Tags from every group are flattened into one list in server order.
							for(CustomTagInfo entry:t.getCustomTags()){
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
