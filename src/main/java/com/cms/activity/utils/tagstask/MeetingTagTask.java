package com.cms.activity.utils.tagstask;

import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingTagPacket;
import com.cms.xmpp.packet.model.MeetingTagInfo;
import com.cms.xmpp.packet.model.MeetingTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载会议标签的任务
 */
public class MeetingTagTask extends BaseCustomTagTask {
	private long id;
	
	public MeetingTagTask(long id){
		this.id = id;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		loadRemoteTags();
		return null;
	}
	
	private CustomTagInfoImpl convertTo(MeetingTagInfo entry){
		CustomTagInfoImpl to = new CustomTagInfoImpl();
		to.setName(entry.getName());
		to.setId(entry.getTagId());
		return to;
	}
	
	@Override
	public void loadRemoteTags() {
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// When offline, the listener later receives an empty list.
		if (!xm.isAuthenticated() || !xm.isConnected()) {
			return;
		}

		XMPPConnection conn = xm.getConnection();
		MeetingTagPacket packet = new MeetingTagPacket();
		packet.setType(IQ.IqType.GET);
		MeetingTagsInfo meetingTagsInfo = new MeetingTagsInfo();
		// The request names one conference by id and sets isRead to 1.
		meetingTagsInfo.setConferenceid(id);
		meetingTagsInfo.setIsRead(1);
		packet.addItem(meetingTagsInfo);

		IQ iqResponse = null;
		// Registered before sendPacket so the matching reply cannot be missed.
		collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			conn.sendPacket(packet);
			iqResponse = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// On timeout, an error reply or an exception, no tags are added.
			if (iqResponse != null && iqResponse.getType() != IQ.IqType.ERROR) {
				// A reply of another class throws ClassCastException, which is only logged.
				packet = (MeetingTagPacket) iqResponse;
				int count = packet.getItemCount();
				if (count > 0) {
					List<MeetingTagsInfo>  meetingTagsInfos = packet.getItems();
					if (meetingTagsInfos != null) {
						for (MeetingTagsInfo t : meetingTagsInfos) {
							// Every tag from every group is appended; duplicates are kept.
							for (MeetingTagInfo entry : t.getMeetingtags()) {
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
