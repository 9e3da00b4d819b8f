/*
 * Parses a tag-list IQ reply into a CustomTagNewPacket. The packet gets one CustomTagsInfo per
 * tags element, each holding a CustomTagInfo for every tag child. Only the tagid and tagname
 * attributes are read; attributes on the tags element are ignored. Parsing stops at the query end
 * tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CustomTagNewPacket;
import com.cms.xmpp.packet.model.CustomTagInfo;
import com.cms.xmpp.packet.model.CustomTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CustomTagNewIQProvider implements IQProvider {

    public CustomTagNewIQProvider() {
        super();
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {

    	CustomTagNewPacket customTagPacket = new CustomTagNewPacket();

        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tags")) {
            	CustomTagsInfo customTags = new CustomTagsInfo();


                // parseCustomTag runs until the tags end tag, so the outer loop resumes after that
                // element.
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

    private void parseCustomTag(CustomTagsInfo customTags, XmlPullParser parser)
            throws Exception {
        while (true) {
            int eventType = parser.next();
            String tagName = parser.getName();

            // Each tag is stored as soon as its start tag is read; its end tag and any children
            // fall through this loop unmatched.
            if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tag")) {
                CustomTagInfo customTag = new CustomTagInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    tagName = parser.getAttributeName(i);

                    if (tagName.equalsIgnoreCase("tagid")) {
                    	// tagid goes through Integer.parseInt and throws NumberFormatException on
                    	// non-numeric text.
                    	customTag.setId(Integer.parseInt(parser.getAttributeValue(i)));
                    } else if (tagName.equalsIgnoreCase("tagname")){
                    	customTag.setName(parser.getAttributeValue(i));
                    }
                }
                customTags.addCustomTag(customTag);
                continue;
            } else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("tags")) {
                break;
            }

        }

    }
}
