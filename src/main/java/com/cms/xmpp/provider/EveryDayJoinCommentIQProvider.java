/*
 * Builds an EveryDayJoinCommentPacket from a pull stream, adding one ForumCommentsInfo per
 * forumcomments element. parseIQ reads the group's attributes from its start tag, then passes the
 * same parser to parseCommentsInfo. That method consumes every event up to the forumcomments end
 * tag and adds a ForumCommentInfo for each forumcomment child. Control then returns to parseIQ,
 * which continues after that end tag until query closes or the document ends.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EveryDayJoinCommentIQProvider implements IQProvider {
    public EveryDayJoinCommentIQProvider() {
        super();
    }

    /**
     * Starts with next(), so the event the parser is on at entry is never tested. getName() is
     * null for non-tag events, which is why every condition tests the event type first.
     */
    public IQ parseIQ(XmlPullParser parser) throws Exception {

        EveryDayJoinCommentPacket packet = new EveryDayJoinCommentPacket();

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumcomments")) {
 
                ForumCommentsInfo item = new ForumCommentsInfo();
                // Attributes must be read before parseCommentsInfo runs, because it advances the
                // parser and attributes exist only on a start tag. Each attribute is tested
                // against every name in separate ifs, and since the names differ, at most one
                // setter fires per attribute.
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
                    if (name.equalsIgnoreCase("threadid")) {
                        item.setThreadId(Integer.parseInt(value));
                    } 
                }
                parseCommentsInfo(item,parser);
                // The group is added only after its comments are parsed, so the packet receives it
                // complete.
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
     * Fills info in place, and on return the parser sits on the forumcomments end tag. There is no
     * end-of-document exit, so that end tag must arrive. A non-numeric value in any integer
     * attribute throws NumberFormatException out through parseIQ.
     */
    private void parseCommentsInfo(ForumCommentsInfo info, XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumcomment")) {
                int count = parser.getAttributeCount();
                ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
                for (int i = 0; i <count; i++) {
                    name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("postid")) {
                        forumCommentInfo.setPostid(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("threadid")) {
                        forumCommentInfo.setThreadid(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("contents")) {
                        forumCommentInfo.setContents(value);
                    }
                    if (name.equalsIgnoreCase("attachmentids")) {
                        forumCommentInfo.setAttachmentids(value);
                    }
                    if (name.equalsIgnoreCase("client")) {
                        forumCommentInfo.setClient(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("mintime")) {
                        forumCommentInfo.setMinTime(value);
                    }
                    if (name.equalsIgnoreCase("maxtime")) {
                        forumCommentInfo.setMaxtime(value);
                    }
                    if (name.equalsIgnoreCase("isdel")) {
                        forumCommentInfo.setIsdel(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("userid")) {
                        forumCommentInfo.setUserid(Integer.parseInt(value));
                    }
                    // The attribute createdate is stored through setCreatetime.
                    if (name.equalsIgnoreCase("createdate")) {
                        forumCommentInfo.setCreatetime(value);

                    }
                    if (name.equalsIgnoreCase("updatetime")) {
                        forumCommentInfo.setUpdatetime(value);

                    }
                    if (name.equalsIgnoreCase("commentid")) {
                        forumCommentInfo.setCommentid(Integer.parseInt(value));

                    }
                }
                info.add(forumCommentInfo);

            } else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumcomments")) {
                done = true;
            }
        }
    }
}
