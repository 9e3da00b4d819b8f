/*
 * Parses a custom-tag IQ reply into a CustomTagPacket that holds one CustomTagsInfo per tags
 * element. parseIQ reads each tags element's ids and flags, then calls parseCustomTag.
 * parseCustomTag builds a CustomTagInfo for each tag child and attaches any tasktag, requesttag or
 * askhelptag elements nested inside it. Each nested loop consumes events from the same parser and
 * returns on its own end tag, so the enclosing loop resumes right after the element the inner one
 * finished. Parsing ends at the query end tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CustomTagPacket;
import com.cms.xmpp.packet.model.CustomTagInfo;
import com.cms.xmpp.packet.model.CustomTagsInfo;
import com.cms.xmpp.packet.model.RequestTagInfo;
import com.cms.xmpp.packet.model.SeekHelpTagInfo;
import com.cms.xmpp.packet.model.TaskTagInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CustomTagIQProvider implements IQProvider {

    public CustomTagIQProvider() {
        super();
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
    	CustomTagPacket customTagPacket = new CustomTagPacket();

        // The loop calls next() before looking at anything, so attributes on the element parseIQ
        // is entered on are not read; only tags elements below it count.
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            // getName() is null for text events; the START_TAG check before equalsIgnoreCase keeps
            // the call away from a null name.
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tags")) {
            	CustomTagsInfo customTags = new CustomTagsInfo();

                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    tagName = parser.getAttributeName(i);
                    if (tagName.equalsIgnoreCase("isread")) {
                    	customTags.setIsread(Integer.parseInt(parser.getAttributeValue(i)));
                    } else if(tagName.equalsIgnoreCase("taskid")){
                    	// taskid and requestid are parsed as long, while isread, askhelpid and
                    	// client are parsed as int. Any non-numeric value throws
                    	// NumberFormatException out of parseIQ.
                    	customTags.setTaskId(Long.parseLong(parser.getAttributeValue(i)));  
                    }
                    else if(tagName.equalsIgnoreCase("requestid")){
                    	customTags.setRequestId(Long.parseLong(parser.getAttributeValue(i)));  
                    }
                    else if(tagName.equalsIgnoreCase("askhelpid")){
                    	customTags.setAskhelpid(Integer.parseInt(parser.getAttributeValue(i)));
                    }
                    else if(tagName.equalsIgnoreCase("client")){
                    	customTags.setClient(Integer.parseInt(parser.getAttributeValue(i)));
                    }
                }

                // parseCustomTag consumes every event up to the matching tags end tag, so the tags
                // object is complete before it is added and this loop resumes after that element.
                parseCustomTag(customTags, parser);

                customTagPacket.addItem(customTags);

                continue;
            } else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query") ||
                    eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

        }

        return customTagPacket;
    }

    /**
     * Entered with the parser on a tags start tag; returns on the tags end tag. Events other than
     * tag start tags are skipped at this level.
     */
    private void parseCustomTag(CustomTagsInfo customTags, XmlPullParser parser)
            throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();

            // id and name come from the tag's own attributes; its link children are read by the
            // inner loop before the tag is stored.
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tag")) {
                CustomTagInfo customTag = new CustomTagInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    tagName = parser.getAttributeName(i);

                    if (tagName.equalsIgnoreCase("id")) {
                    	customTag.setId(Integer.parseInt(parser.getAttributeValue(i)));
                    } else if (tagName.equalsIgnoreCase("name")){
                    	customTag.setName(parser.getAttributeValue(i));
                    }
                }

                // The inner loop owns the parser until the tag end tag. A tag is added to
                // customTags only when that end tag is reached, so a tag element must close to be
                // recorded.
                while(true)
                {
                    eventType = parser.next();
                    tagName = parser.getName();

                    if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tasktag"))
                    {
                        TaskTagInfo tasktag = new TaskTagInfo();
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            tagName = parser.getAttributeName(i);
                            if (tagName.equalsIgnoreCase("id")) {
                                // For tasktag, id, userid and tagid are int while taskid is long,
                                // which matches the long taskid on the tags element.
                                tasktag.setId(Integer.parseInt(parser.getAttributeValue(i)));
                            } else if(tagName.equalsIgnoreCase("userid")){
                                tasktag.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
                            } else if(tagName.equalsIgnoreCase("taskid")){
                                tasktag.setTaskId(Long.parseLong(parser.getAttributeValue(i)));
                            }
                            else if(tagName.equalsIgnoreCase("tagid")){
                                tasktag.setTagId(Integer.parseInt(parser.getAttributeValue(i)));
                            }
                        }

                        // Each tasktag child is passed to setTaskTag as soon as its attributes are
                        // read; with several, the setter sees them in document order.
                        customTag.setTaskTag(tasktag);

                        continue;
                    }
                    else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requesttag"))
                    {
                        RequestTagInfo requesttag = new RequestTagInfo();
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            tagName = parser.getAttributeName(i);
                            if (tagName.equalsIgnoreCase("id")) {
                                requesttag.setId(Integer.parseInt(parser.getAttributeValue(i)));
                            } else if(tagName.equalsIgnoreCase("userid")){
                                requesttag.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
                            } else if(tagName.equalsIgnoreCase("requestid")){
                                // requestid is a long here, as on the tags element, while the
                                // other three link fields are int.
                                requesttag.setRequestId(Long.parseLong(parser.getAttributeValue(i)));
                            }
                            else if(tagName.equalsIgnoreCase("tagid")){
                                requesttag.setTagId(Integer.parseInt(parser.getAttributeValue(i)));
                            }
                        }

                        customTag.setRequestTag(requesttag);

                        continue;
                    } else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("askhelptag"))
                    {
                        // askhelptag uses the same id, userid and tagid layout as the other two
                        // links, but its askhelpid is an int rather than a long.
                        SeekHelpTagInfo requesttag = new SeekHelpTagInfo();
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            tagName = parser.getAttributeName(i);
                            if (tagName.equalsIgnoreCase("id")) {
                                requesttag.setId(Integer.parseInt(parser.getAttributeValue(i)));
                            } else if(tagName.equalsIgnoreCase("userid")){
                                requesttag.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
                            } else if(tagName.equalsIgnoreCase("askhelpid")){
                                requesttag.setAskHelpId(Integer.parseInt(parser.getAttributeValue(i)));
                            }
                            else if(tagName.equalsIgnoreCase("tagid")){
                                requesttag.setTagId(Integer.parseInt(parser.getAttributeValue(i)));
                            }
                        }

                        customTag.setSeekHelpTagInfo(requesttag);

                        continue;
                    }
                    else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("tag"))
                    {
                    	// Adding the tag here, not at its start tag, keeps it together with every
                    	// link read above it.
                    	customTags.addCustomTag(customTag);
                        break;
                    }
                }

                // Control returns to the outer loop, whose next() moves to the event after the tag
                // end tag the inner loop just consumed.
                continue;
            } else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("tags")) {
                break;
            }

        }

    }
}
