/*
 * Reads the first <subjecttags> group from an IQ payload into a SubjectTagPacket tagged with
 * SubjectListActivity.ModID. It skips ahead to that group, copies its attributes onto a
 * SubjectTagsInfo, collects each <subjecttag> child as a SubjectTagInfo, and adds the group to the
 * packet at </subjecttags>. It returns right after that end tag, so any later group and the
 * remaining events are left unread.
 */
package com.cms.xmpp.provider;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.model.SubjectTagInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubjectTagIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SubjectTagPacket packet = new SubjectTagPacket(SubjectListActivity.ModID);
		// Events before <subjecttags>, such as whitespace text or other nodes, are skipped until
		// <subjecttags>, </query> or the end of the document is reached.
		int eventType = parser.next();
		String tag = parser.getName();
		// Each test checks eventType before calling equalsIgnoreCase, so the null name of a text
		// event is never dereferenced.
		while (!(eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("subjecttags"))
				&& !(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("query"))
				&& eventType != XmlPullParser.END_DOCUMENT) {
			eventType = parser.next();
			tag = parser.getName();
		}
		if (eventType == XmlPullParser.START_TAG
				&& tag.equalsIgnoreCase("subjecttags")) {
			SubjectTagsInfo tags = new SubjectTagsInfo();
			int cnt = parser.getAttributeCount();
			String name, value;
			for (int i = 0; i < cnt; i++) {
				name = parser.getAttributeName(i);
				value = parser.getAttributeValue(i);
				if (name.equalsIgnoreCase("isread"))
					tags.setIsRead((Integer.parseInt(value)));
				else if (name.equalsIgnoreCase("subjectid"))
					tags.setSubjectid(Long.parseLong(value));
				else if (name.equalsIgnoreCase("client"))
					tags.setClient(Integer.parseInt(value));
				else if (name.equalsIgnoreCase("addids"))
					tags.setAddids(parser.getAttributeValue(i));
				else if (name.equalsIgnoreCase("addnames"))
					tags.setAddnames(parser.getAttributeValue(i));
			}
			// Only <subjecttag> start tags and </subjecttags> are acted on; </subjecttag> and
			// whitespace events fall through and the loop reads on.
			while (true) {
				eventType = parser.next();
				tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG
						&& tag.equalsIgnoreCase("subjecttag")) {
					SubjectTagInfo tag2 = new SubjectTagInfo();
					cnt = parser.getAttributeCount();
					for (int i = 0; i < cnt; i++) {
						name = parser.getAttributeName(i);
						value = parser.getAttributeValue(i);
						if (name.equalsIgnoreCase("id"))
							tag2.setId(Integer.parseInt(value));
						else if (name.equalsIgnoreCase("subjectid"))
							tag2.setSubjectid(Long.parseLong(value));
						else if (name.equalsIgnoreCase("tagid"))
							tag2.setTagId(Integer.parseInt(value));
						else if (name.equalsIgnoreCase("userid"))
							tag2.setUserId(Integer.parseInt(value));
						else if (name.equalsIgnoreCase("name"))
							tag2.setName(value);
						else if (name.equalsIgnoreCase("client"))
							tag2.setClient(Integer.parseInt(value));
					}
					tags.addSubjecttags(tag2);
				} else if (eventType == XmlPullParser.END_TAG
						&& tag.equalsIgnoreCase("subjecttags")) {
					// The group is added only here, after all of its tags have been collected.
					packet.addItem(tags);
					break;
				}
			}
		} else if (eventType == XmlPullParser.END_TAG
				&& tag.equalsIgnoreCase("query")
				|| eventType == XmlPullParser.END_DOCUMENT) {
		}
		// When </query> or the end of the document came before any <subjecttags>, the packet is
		// returned with no items.
		return packet;
	}

}
