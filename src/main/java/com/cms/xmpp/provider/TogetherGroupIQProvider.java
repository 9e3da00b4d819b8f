/*
 * Builds a TogetherGroupPacket from a query IQ. Each forumgroups element gives maxtime and
 * mintime, and parseGroupInfo turns its forumgroup children into ForumGroupInfo entries. The
 * filled ForumGroupsInfo is then added to the packet. Parsing stops at the closing query tag or at
 * the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TogetherGroupIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TogetherGroupPacket togetherGroupPacket = new TogetherGroupPacket();
		while(true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			// Allocated on every event but kept only for a forumgroups start tag, so each group
			// element gets its own object.
			ForumGroupsInfo forumGroupsInfo = new ForumGroupsInfo();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumgroups")) {				
				int count = parser.getAttributeCount();
				String name = null;
				String text = null;
				// Only maxtime and mintime are read here, both as plain strings; other attributes
				// of forumgroups are ignored.
				for(int i=0;i<count;i++){
					name = parser.getAttributeName(i);
					text = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("maxtime")){
						forumGroupsInfo.setMaxTime(text);
					}
					if(name.equalsIgnoreCase("mintime")){
						forumGroupsInfo.setMinTime(text);
					}
				}
				// Reads up to and including the forumgroups end tag before the add below, so the
				// group's entries are all present when it joins the packet.
				parseGroupInfo(forumGroupsInfo, parser);
				togetherGroupPacket.addItem(forumGroupsInfo);
			} else if((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) || 
					eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return togetherGroupPacket;
	}
	
	/**
	 * Appends one ForumGroupInfo per forumgroup start tag and returns with the parser on the
	 * forumgroups end tag.
	 */
	private void parseGroupInfo(ForumGroupsInfo forumGroupsInfo,XmlPullParser parser) throws Exception{
		while(true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumgroup")) {
				int count = parser.getAttributeCount();
				String name = null;
				String text = null;
				ForumGroupInfo groupInfo = new ForumGroupInfo();
				// groupid, sort and isdel are integer attributes and throw on other text.
				// groupname and updatetime stay strings, and unknown names are ignored.
				for(int i = 0;i < count;i ++) {
					name = parser.getAttributeName(i);
					text = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("groupid")) {
						groupInfo.setGroupId(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("groupname")) {
						groupInfo.setGroupName(text);
					}
					if(name.equalsIgnoreCase("sort")) {
						groupInfo.setSort(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("updatetime")) {
						groupInfo.setUpdateTime(text);
					}
					if(name.equalsIgnoreCase("isdel")){
						groupInfo.setIsDel(Integer.parseInt(text));
					}	
				}
				forumGroupsInfo.addGroupInfo(groupInfo);
			} else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumgroups")) {
				break;
			}
		}
	}
}
