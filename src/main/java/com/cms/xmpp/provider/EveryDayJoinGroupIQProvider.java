/*
 * Builds an EveryDayJoinGroupPacket from a pull stream with one ForumGroupsInfo per forumgroups
 * element. parseIQ takes maxtime and mintime from the group's start tag, then passes the shared
 * parser to parseGroupInfo. That method reads up to the matching end tag and adds a ForumGroupInfo
 * for each forumgroup child. parseIQ then resumes scanning for the query end tag or the end of the
 * document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EveryDayJoinGroupIQProvider implements IQProvider {
    public EveryDayJoinGroupIQProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {

        EveryDayJoinGroupPacket packet = new EveryDayJoinGroupPacket();

        boolean done = false;
        while (!done) {
            // Advances before the first test, so the event the parser is on at entry is skipped.
            // Each condition checks the event type first because getName() is null for non-tag
            // events.
            int eventType = parser.next();
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumgroups")) {
 
                ForumGroupsInfo item = new ForumGroupsInfo();
                // These attributes are read before parseGroupInfo advances the parser, since they
                // exist only at the start tag. Other attributes of forumgroups are ignored.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("maxtime")) {
                        item.setMaxTime(value);
                    }
                    if (name.equalsIgnoreCase("mintime")) {
                        item.setMinTime(value);
                    } 
                }
                parseGroupInfo(item,parser);
                packet.addItem(item);
 
            }
            else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
                done = true;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }
        return packet;
    }
    /**
     * Returns with the parser on the forumgroups end tag and has no end-of-document exit. groupid,
     * sort and isdel go through Integer.parseInt, so sort="a" throws NumberFormatException out of
     * parseIQ.
     */
    private void parseGroupInfo(ForumGroupsInfo info, XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumgroup")) {
                int count = parser.getAttributeCount();
                ForumGroupInfo forumGroupInfo = new ForumGroupInfo();
                for (int i = 0; i <count; i++) {
                    name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("groupid")) {
                        forumGroupInfo.setGroupId(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("groupname")) {
                        forumGroupInfo.setGroupName(value);
                    }
                    if (name.equalsIgnoreCase("sort")) {
                        forumGroupInfo.setSort(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("updatetime")) {
                        forumGroupInfo.setUpdateTime(value);
                    }
                    if (name.equalsIgnoreCase("isdel")) {
                        forumGroupInfo.setIsDel(Integer.parseInt(value));
                    }
                }
                // Groups are added in document order, one per forumgroup element, even when none
                // of the listed attributes is present.
                info.addGroupInfo(forumGroupInfo);

            } else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumgroups")) {
                done = true;
            }
        }
    }
}
