/*
 * Parses the payload of an incoming IQ into a CorporateServiceCommentPacket holding groups of
 * comments. parseIQ walks the XML pull parser forward from the IQ's child element. At each
 * forumcomments start tag it reads that element's time and thread attributes into a
 * ForumCommentsInfo, then hands the same parser to parseCommentsInfo to collect the nested
 * forumcomment entries, and finally adds the group to the packet. Both methods advance one shared
 * parser, so the helper returns positioned on the end of its forumcomments element and the outer
 * loop carries on from there. Parsing ends at the end of query or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateServiceCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Comment的解析
 * @ClassName: CorporateServiceCommentIQProvider
 */
public class CorporateServiceCommentIQProvider implements IQProvider {
    public CorporateServiceCommentIQProvider() {
        super();
    }

    /**
     * Tag and attribute names are matched ignoring case, and every other element or event is
     * skipped. A non-numeric or empty threadid makes Integer.parseInt throw, and that exception
     * leaves this method, so no packet is returned.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CorporateServiceCommentPacket corporateServicePacket = new CorporateServiceCommentPacket();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            // A new group object is made on every event, but it is kept only when the event is a
            // forumcomments start tag; on any other event it is dropped.
            ForumCommentsInfo forumCmmentInfo = new ForumCommentsInfo();
            // The event type is tested before the name, so equalsIgnoreCase is only reached on tag
            // events, where getName is not null; on text events getName returns null.
            if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumcomments")) {
                {
                    // Attributes can only be read while the parser sits on this start tag, so they
                    // are taken before parseCommentsInfo moves the parser on.
                    int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if (name.equalsIgnoreCase("maxtime")) {
                            forumCmmentInfo.setMaxTime(value);
                        }

                        if (name.equalsIgnoreCase("mintime")) {
                            forumCmmentInfo.setMinTime(value);
                        }

                        if (name.equalsIgnoreCase("threadid")) {
                            forumCmmentInfo.setThreadId(Integer.parseInt(value));
                        }
                    }

                    // After this call the parser is on the forumcomments end tag. A second
                    // forumcomments element inside the same query therefore becomes a second item,
                    // so two groups yield two addItem calls.
                    parseCommentsInfo(forumCmmentInfo, parser);
                    corporateServicePacket.addItem(forumCmmentInfo);
                }
            }  else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")){
                done = true;
                break;
            }else if (eventType == XmlPullParser.END_DOCUMENT){
                done = true;
                break;
            }
        }
        return corporateServicePacket;
    }
    
    /**
     * Collects each forumcomment element into the given group until the forumcomments end tag.
     * Elements with other names, and forumcomment end tags, fall through and are passed over.
     */
    private void parseCommentsInfo(ForumCommentsInfo forumCommentsInfo,XmlPullParser parser) throws Exception{
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumcomment")){
                int count = parser.getAttributeCount();
                ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
                for(int i=0;i<count;i++){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if(name.equalsIgnoreCase("postid")){
                        forumCommentInfo.setPostid(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("threadid")){
                        forumCommentInfo.setThreadid(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("contents")){
                        forumCommentInfo.setContents(value);
                    }
                    
                    if(name.equalsIgnoreCase("attachmentids")){
                        forumCommentInfo.setAttachmentids(value);
                    }
                    
                    if(name.equalsIgnoreCase("client")){
                        forumCommentInfo.setClient(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("mintime")){
                        forumCommentInfo.setMinTime(value);
                    }
                    
                    if(name.equalsIgnoreCase("maxtime")){
                        forumCommentInfo.setMaxtime(value);
                    }
                    
                    if(name.equalsIgnoreCase("isdel")){
                        forumCommentInfo.setIsdel(Integer.parseInt(value));
                    }
                    
                    if(name.equalsIgnoreCase("userid")){
                        forumCommentInfo.setUserid(Integer.parseInt(value));
                    }
                    
                    // The createdate attribute is stored through setCreatetime. The mintime and
                    // maxtime attributes go to differently cased setters, setMinTime and
                    // setMaxtime.
                    if(name.equalsIgnoreCase("createdate")){
                        forumCommentInfo.setCreatetime(value);
                    }
                    
                    if(name.equalsIgnoreCase("updatetime")){
                        forumCommentInfo.setUpdatetime(value);
                    }
                    
                    if(name.equalsIgnoreCase("commentid")){
                        forumCommentInfo.setCommentid(Integer.parseInt(value));
                    }
                }
                // One ForumCommentInfo is added per forumcomment start tag, in document order,
                // even when the tag carries no attributes.
                forumCommentsInfo.add(forumCommentInfo);
            }
            else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("forumcomments")){
                done = true;
                break;
            }
        }
    }
}
