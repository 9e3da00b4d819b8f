/*
 * Converts a forum-group IQ reply into a CorpBaoXiuGroupPacket. Each forumgroups element becomes a
 * ForumGroupsInfo with its maxtime and mintime. parseGroupInfo adds one ForumGroupInfo per
 * forumgroup child until the forumgroups end tag. The outer loop then continues until the query
 * end tag or document end.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuGroupIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpBaoXiuGroupPacket packet = new  CorpBaoXiuGroupPacket();
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// Created on every event but added only for a forumgroups start tag.
			ForumGroupsInfo info = new ForumGroupsInfo();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumgroups")) {
				String commentName = null;
				String commentsValue = null;
				for (int i = 0, size = parser.getAttributeCount(); i < size; i++) {
					commentName = parser.getAttributeName(i);
					commentsValue = parser.getAttributeValue(i);
					if (commentName.equalsIgnoreCase("maxtime"))
						info.setMaxTime(commentsValue);
					if (commentName.equalsIgnoreCase("mintime"))
						info.setMinTime(commentsValue);
				}
				this.parseGroupInfo(info, parser);
				packet.addItem(info);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

		}
		return packet;
	}

	/**
	 * Returns with the parser on the forumgroups end tag, so the caller's next call to next()
	 * moves past the container.
	 */
	private void parseGroupInfo(ForumGroupsInfo info,XmlPullParser parser) throws Exception{
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();

			// Tags other than forumgroup inside the container are skipped.
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumgroup")) {
				String commnetName = null;
				String commentValue = null;
				ForumGroupInfo group = new ForumGroupInfo();

				for (int i = 0, size = parser.getAttributeCount(); i < size; i++) {
					commnetName = parser.getAttributeName(i);
					commentValue = parser.getAttributeValue(i);
					if (commnetName.equalsIgnoreCase("groupid"))
						group.setGroupId(Integer.parseInt(commentValue));
					if (commnetName.equalsIgnoreCase("groupname"))
						group.setGroupName(commentValue);
					if (commnetName.equalsIgnoreCase("sort"))
						group.setSort(Integer.parseInt(commentValue));
					if (commnetName.equalsIgnoreCase("updatetime"))
						group.setUpdateTime(commentValue);
					if (commnetName.equalsIgnoreCase("isdel"))
						group.setIsDel(Integer.parseInt(commentValue));
				}
				info.addGroupInfo(group);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumgroups")) {
				break;
			}
		}
	}
	

}
