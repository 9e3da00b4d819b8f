/*
 * Turns an XML pull stream into an EnshrineInfoDeletePacket that holds one EnshrineInfo per
 * enshrineinfo entry. parseIQ advances the parser until it reaches the query end tag or the end of
 * the document. Each enshrineinfo start tag opens an inner loop that builds the entry and adds it
 * to the packet at the first enshrineinfo end tag. Names are matched ignoring case, and attributes
 * not listed are skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.EnshrineInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EnshrineInfoDeleteIQProvider implements IQProvider {

    public EnshrineInfoDeleteIQProvider() {
        super();
    }

    /**
     * The first call is next(), so the event the parser is on at entry is never examined. A
     * non-numeric value in an integer attribute throws NumberFormatException out of this method.
     */
    public IQ parseIQ(XmlPullParser parser) throws Exception {

        EnshrineInfoDeletePacket packet = new EnshrineInfoDeletePacket();

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String name = parser.getName();

            // getName() is null for text and end-of-document events, so each condition tests the
            // event type first and short-circuits before the name is used.
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("enshrineinfo")) {
                
            	EnshrineInfo item = new EnshrineInfo();
                // For example, <enshrineinfo updatedate="d1"><enshrineinfo enshrineid="5"
                // active="TRUE"/></enshrineinfo> yields one entry with enshrineid 5 and active
                // true, and d1 is dropped.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("updatedate")) {
                        item.setUpdatedate(value);
                    } 
                } 

                // A nested enshrineinfo element replaces the outer entry.
                boolean enshrineidBol = false;
                // The loop ends at the first enshrineinfo end tag after the start, which is the
                // inner one when elements are nested. The outer end tag then reaches the outer
                // loop and matches none of its branches. This loop has no end-of-document check,
                // so it relies on that end tag arriving.
                while (!enshrineidBol) {
                    int nodeType = parser.next();
                    String identName = parser.getName();
                    if (nodeType == XmlPullParser.START_TAG && identName.equalsIgnoreCase("enshrineinfo")) {
                    
                    	EnshrineInfo info = new EnshrineInfo();
                        count = parser.getAttributeCount();
                        for (int j = 0; j < count; j++) {
                            String attrName = parser.getAttributeName(j);
                            String value = parser.getAttributeValue(j);
                            if (attrName.equalsIgnoreCase("enshrineid")) {
                            	info.setEnshrineid(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("active")) {
                            	// parseBoolean gives true only for "true" in any letter case, so
                            	// "1" gives false.
                            	info.setActive(Boolean.parseBoolean(value));
                            } else if (attrName.equalsIgnoreCase("module")) {
                            	info.setModule(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("moduleid")) {
                            	info.setModuleid(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("fromuserId")) {
                            	info.setFromuserId(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("updatedate")) {
                            	info.setUpdatedate(value);
                            } else if (attrName.equalsIgnoreCase("contents")) {
                            	info.setContents(value);
                            } else if (attrName.equalsIgnoreCase("title")) {
                            	info.setTitle(value);
                            } else if (attrName.equalsIgnoreCase("parentid")) {
                            	info.setParentid(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("attachments")) {
                            	info.setAttachments(value);
                            } else if (attrName.equalsIgnoreCase("fromusername")) {
                            	info.setFromUsername(value);
                            } else if (attrName.equalsIgnoreCase("fromusersex")) {
                            	info.fromusersex = Integer.parseInt(value);
                            } else if (attrName.equalsIgnoreCase("fromuseravatar")) {
                            	info.fromuseravatar = value;
                            } 
                        }
                        item = info;
                    } else if (nodeType == XmlPullParser.END_TAG && identName.equalsIgnoreCase("enshrineinfo")) {
                    	enshrineidBol = true;
                        // Entries are added only when their end tag is read, one per run of the
                        // inner loop.
                        packet.addItem(item);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
                done = true;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }
        return packet;
    }

}
