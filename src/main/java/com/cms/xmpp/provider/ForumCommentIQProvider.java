/*
 * Turns a forum-comment IQ into a ForumCommentPacket. parseIQ looks for each <forumcomments>
 * element and stores its maxtime, mintime and threadid on a ForumCommentsInfo. It then calls
 * parseCommentsInfo with the same parser to collect every <forumcomment> child up to
 * </forumcomments>, and adds the filled group to the packet. Several groups can appear in one
 * query, each becoming its own item. Parsing stops at </query> or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumCommentIQProvider implements IQProvider {

    public ForumCommentIQProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ForumCommentPacket commentPacket = new ForumCommentPacket();
        while (true) {
            int eventType = parser.next();
            String nameString = parser.getName();
            // A new ForumCommentsInfo is created for every event, but only the one made at a
            // <forumcomments> start tag is filled and kept.
            ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
            if (eventType == XmlPullParser.START_TAG && nameString.equalsIgnoreCase("forumcomments")) {
                int attrsCount = parser.getAttributeCount();
                for (int i = 0; i < attrsCount; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("maxtime")) {
                        commentsInfo.setMaxTime(value);
                    }
                    if (name.equalsIgnoreCase("mintime")) {
                        commentsInfo.setMinTime(value);
                    }
                    // A non-numeric threadid throws NumberFormatException out of parseIQ, so no
                    // packet is returned.
                    if (name.equalsIgnoreCase("threadid")) {
                        commentsInfo.setThreadId(Integer.parseInt(value));
                    }
                }
                // Must precede addItem and runs on the shared parser. It reads past
                // </forumcomments>, so the outer loop continues after the group.
                parseCommentsInfo(commentsInfo, parser);
                commentPacket.addItem(commentsInfo);
            } else if ((eventType == XmlPullParser.END_TAG) && nameString.equalsIgnoreCase("query")) {
                break;
            } else if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
        return commentPacket;
    }

    /**
     * Collects <forumcomment> elements until </forumcomments>, which is its only exit. Each
     * comment is built entirely from attributes, including its text in contents, and is added as
     * soon as its start tag is read. Any child elements are passed over by the loop.
     */
    private void parseCommentsInfo(ForumCommentsInfo commentsInfo, XmlPullParser parser) throws Exception {
        while (true) {
            int eventType = parser.next();
            String nameString = parser.getName();
            if (eventType == XmlPullParser.START_TAG && nameString.equalsIgnoreCase("forumcomment")) {
                int count = parser.getAttributeCount();
                ForumCommentInfo commentInfo = new ForumCommentInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("postid")) {
                        commentInfo.setPostid(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("threadid")) {
                        commentInfo.setThreadid(Integer.parseInt(value));
                    }
                    // Independent if tests mean that a repeated attribute name simply overwrites
                    // the earlier value.
                    if (name.equalsIgnoreCase("contents")) {
                        commentInfo.setContents(value);
                    }
                    if (name.equalsIgnoreCase("attachmentids")) {
                        commentInfo.setAttachmentids(value);
                    }
                    if (name.equalsIgnoreCase("client")) {
                        commentInfo.setClient(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("mintime")) {
                        commentInfo.setMinTime(value);
                    }
                    if (name.equalsIgnoreCase("maxtime")) {
                        commentInfo.setMaxtime(value);
                    }
                    if (name.equalsIgnoreCase("isdel")) {
                        commentInfo.setIsdel(Integer.parseInt(value));
                    }
                    if (name.equalsIgnoreCase("userid")) {
                        commentInfo.setUserid(Integer.parseInt(value));
                    }
                    // The createdate attribute is stored through setCreatetime.
                    if (name.equalsIgnoreCase("createdate")) {
                        commentInfo.setCreatetime(value);
                    }
                    if (name.equalsIgnoreCase("updatetime")) {
                        commentInfo.setUpdatetime(value);
                    }
                    if (name.equalsIgnoreCase("commentid")) {
                        commentInfo.setCommentid(Integer.parseInt(value));
                    }
                }
                commentsInfo.add(commentInfo);

            } else if ((eventType == XmlPullParser.END_TAG) && nameString.equalsIgnoreCase("forumcomments")) {
                break;
            }
        }
    }

}
