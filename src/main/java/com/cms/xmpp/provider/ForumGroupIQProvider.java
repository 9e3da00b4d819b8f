/*
 * Turns a forum-group IQ into a ForumGroupPacket. parseIQ finds each <forumgroups> element and
 * keeps its maxtime and mintime on a ForumGroupsInfo. It passes the shared parser to
 * parseGroupInfo, which adds one ForumGroupInfo per <forumgroup> child until </forumgroups>. The
 * group is then added to the packet, and the loop ends at </query> or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumGroupIQProvider implements IQProvider {

    public ForumGroupIQProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ForumGroupPacket groupPacket = new ForumGroupPacket();
        while (true) {
            int eventType = parser.next();
            String nameString = parser.getName();
            // Made fresh on each event; only the instance created at a <forumgroups> start tag is
            // filled and added.
            ForumGroupsInfo groupsInfo = new ForumGroupsInfo();
            if (eventType == XmlPullParser.START_TAG && nameString.equalsIgnoreCase("forumgroups")) {
                int attrsCount = parser.getAttributeCount();
                for (int i = 0; i < attrsCount; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("maxtime")) {
                        groupsInfo.setMaxTime(value);
                    }
                    if (name.equalsIgnoreCase("mintime")) {
                        groupsInfo.setMinTime(value);
                    }
                }
                // Reads up to and including </forumgroups>, so it must run before addItem and
                // before the outer loop takes its next event.
                parseGroupInfo(groupsInfo, parser);
                groupPacket.addItem(groupsInfo);
            } else if ((eventType == XmlPullParser.END_TAG) && nameString.equalsIgnoreCase("query")) {
                break;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return groupPacket;
    }

    /**
     * Its only exit is </forumgroups>. Every <forumgroup> start tag yields one ForumGroupInfo
     * built from its attributes. groupid, sort and isdel must be numeric, or NumberFormatException
     * ends the whole parse.
     */
    private void parseGroupInfo(ForumGroupsInfo groupsInfo, XmlPullParser parser) throws Exception {
        while (true) {
            int eventType = parser.next();
            String nameString = parser.getName();
            if (eventType == XmlPullParser.START_TAG && nameString.equalsIgnoreCase("forumgroup")) {
                int count = parser.getAttributeCount();
                ForumGroupInfo groupInfo = new ForumGroupInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("groupid")) {
                        groupInfo.setGroupId(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("groupname")) {
                        groupInfo.setGroupName(value);
                    }
                    if (name.equalsIgnoreCase("sort")) {
                        groupInfo.setSort(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("updatetime")) {
                        groupInfo.setUpdateTime(value);
                    }
                    if (name.equalsIgnoreCase("isdel")) {
                        groupInfo.setIsDel(Integer.parseInt(value));
                    }
                }
                // Each group is added at its start tag. Elements nested inside a <forumgroup> are
                // passed over by the loop.
                groupsInfo.addGroupInfo(groupInfo);
            } else if ((eventType == XmlPullParser.END_TAG) && nameString.equalsIgnoreCase("forumgroups")) {
                break;
            }
        }
    }

}
