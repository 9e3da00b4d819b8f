/*
 * Turns a forum-groups IQ reply into a CorpNeedGroupPacket. parseIQ looks for forumgroups elements
 * and copies their maxtime and mintime onto a ForumGroupsInfo. It passes the shared parser to
 * parseGroupInfo, which collects every forumgroup child up to </forumgroups>, and then adds the
 * filled holder to the packet. Scanning stops at </query> or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 需要返回群信息的IQ协议
 */
public class CorpNeedGroupIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {

	CorpNeedGroupPacket needGroupPacket = new CorpNeedGroupPacket();

	for (;;) {
	    int eventType = parser.next();
	    String tag = parser.getName();
	    // A holder is created on every event, and it is kept only when the event is a forumgroups
	    // start tag.
	    ForumGroupsInfo forumGroupsInfo = new ForumGroupsInfo();
	    if (eventType == XmlPullParser.START_TAG
		    && tag.equalsIgnoreCase("forumgroups")) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
		    String attrName = parser.getAttributeName(i);
		    String attrVal = parser.getAttributeValue(i);
		    if (attrName.equalsIgnoreCase("maxtime")) {
			forumGroupsInfo.setMaxTime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("mintime")) {
			forumGroupsInfo.setMinTime(attrVal);
		    }
		}
		// parseGroupInfo advances the parser to </forumgroups>, so the outer loop never sees the
		// forumgroup children.
		parseGroupInfo(forumGroupsInfo, parser);
		needGroupPacket.addItem(forumGroupsInfo);
	    } else if (eventType == XmlPullParser.END_TAG
		    && tag.equalsIgnoreCase("query")
		    || eventType == XmlPullParser.END_DOCUMENT) {
		break;
	    }
	}
	return needGroupPacket;
    }

    private void parseGroupInfo(ForumGroupsInfo forumGroupsInfo,
	    XmlPullParser parser) throws Exception {
	for (;;) {
	    int eventType = parser.next();
	    String tag = parser.getName();
	    if (eventType == XmlPullParser.START_TAG
		    && tag.equalsIgnoreCase("forumgroup")) {

		int count = parser.getAttributeCount();
		ForumGroupInfo forumGroupInfo = new ForumGroupInfo();
		// groupid, sort and isdel go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException and aborts the parse. Other attribute names are ignored.
		for (int i = 0; i < count; i++) {
		    String attrName = parser.getAttributeName(i);
		    String attrVal = parser.getAttributeValue(i);

		    if (attrName.equalsIgnoreCase("groupid")) {
			forumGroupInfo.setGroupId(Integer.parseInt(attrVal));
		    }
		    if (attrName.equalsIgnoreCase("groupname")) {
			forumGroupInfo.setGroupName(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("sort")) {
			forumGroupInfo.setSort(Integer.parseInt(attrVal));
		    }
		    if (attrName.equalsIgnoreCase("updatetime")) {
			forumGroupInfo.setUpdateTime(attrVal);
		    }
		    if (attrName.equalsIgnoreCase("isdel")) {
			forumGroupInfo.setIsDel(Integer.parseInt(attrVal));
		    }

		}
		// Groups are added in document order, including any group with no recognised attributes.
		forumGroupsInfo.addGroupInfo(forumGroupInfo);
	    } else if (eventType == XmlPullParser.END_TAG
		    && tag.equalsIgnoreCase("forumgroups")) {
		break;
	    }
	}
    }
}
