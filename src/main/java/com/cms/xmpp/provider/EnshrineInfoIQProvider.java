/*
 * Parses an enshrine query into an EnshrineInfoPacket, or into an EnshrineInfoDeletePacket when an
 * enshrineinfo element appears outside any enshrineinfos group. parseIQ walks the parser step by
 * step. Attributes of the query start tag set the packet's modelid and prentid, and the text of
 * enshrineids is stored as one string. Each enshrineinfos group becomes an EnshrinesInfo that
 * holds its enshrineinfo children in document order. Reading stops at the query end tag or the end
 * of the document, unless a lone enshrineinfo makes the method return early.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.EnshrineInfoPacket;
import com.cms.xmpp.packet.model.EnshrineInfo;
import com.cms.xmpp.packet.model.EnshrinesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EnshrineInfoIQProvider implements IQProvider {

    public EnshrineInfoIQProvider() {
        super();
    }

    /**
     * The method returns one of two packet classes, so callers must check the runtime type. A
     * non-numeric integer attribute throws NumberFormatException out of the method, and no packet
     * is returned.
     */
    public IQ parseIQ(XmlPullParser parser) throws Exception {

        EnshrineInfoPacket packet = new EnshrineInfoPacket();

        boolean done = false;
        // The first pass reads the current event without advancing, so a query start tag the
        // parser is already on still has its attributes read. Every later pass calls next().
        boolean first = true;
        while (!done) {
            int eventType = first ? parser.getEventType() : parser.next();
            first = false;
            // getName() is null for text and end-of-document events, so each condition below tests
            // the event type first and never dereferences a null name.
            String name = parser.getName();

            // For enshrineids, nextText() consumes the element's text and leaves the parser on its
            // end tag, which the next pass steps past.
            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("query")) {
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("modelid")) {
                    	// modelid and prentid go through Integer.parseInt, so a value such as "a1"
                    	// throws. Other query attributes are ignored.
                    	packet.setModelid(Integer.parseInt(value));
                    } else if (name.equalsIgnoreCase("prentid")) {
                    	packet.setPrentid(Integer.parseInt(value));
                    }
                }
            } else if (eventType == XmlPullParser.START_TAG && name.equals("enshrineids")) {
                // Unlike every other name in this file, "enshrineids" is matched case-sensitively.
                packet.setEnshrineids(parser.nextText());
            } else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("enshrineinfos")) {
                
            	EnshrinesInfo item = new EnshrinesInfo();
                // Only updatedate is taken from the group start tag.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("updatedate")) {
                        item.setUpdatedate(value);
                    } 
                } 

                boolean enshrineidBol = false;
                // Consumes events up to the enshrineinfos end tag, so grouped children never reach
                // the lone-element branch below. For example, <enshrineinfos
                // updatedate="d"><enshrineinfo enshrineid="1"/><enshrineinfo
                // enshrineid="2"/></enshrineinfos> adds one group with entries 1 then 2. There is
                // no end-of-document check here, so the group must be closed.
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
                            	// parseBoolean gives true only for "true" in any letter case, and
                            	// the same holds for isenshrine. "yes" or "1" gives false.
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
                            } else if (attrName.equalsIgnoreCase("isenshrine")) {
                            	info.setIsenshrine(Boolean.parseBoolean(value));
                            } else if (attrName.equalsIgnoreCase("fromusername")) {
                            	info.setFromUsername(value);
                            } else if (attrName.equalsIgnoreCase("userid")) {
                            	info.setUserid(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("username")) {
                            	info.setUsername(value);
                            } else if (attrName.equalsIgnoreCase("avatar")) {
                            	info.setAvatar(value);
                            } else if (attrName.equalsIgnoreCase("sex")) {
                            	info.setSex(Integer.parseInt(value));
                            } else if (attrName.equalsIgnoreCase("fromusersex")) {
                            	info.fromusersex = Integer.parseInt(value);
                            } else if (attrName.equalsIgnoreCase("fromuseravatar")) {
                            	info.fromuseravatar = value;
                            } 
                        }
                        // An enshrineinfo with no listed attributes still adds an entry, with none
                        // of its fields set by this loop.
                        item.addEnshrineInfo(info);
                    } else if (nodeType == XmlPullParser.END_TAG && identName.equalsIgnoreCase("enshrineinfos")) {
                    	enshrineidBol = true;
                        // The group joins the packet only once its end tag is read, after all its
                        // children have been added.
                        packet.addItem(item);
                    }
                }
            } else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("enshrineinfo")) {
            	
            	// A single enshrineinfo element is returned as a delete packet.
            	EnshrineInfoDeletePacket packet1 = new EnshrineInfoDeletePacket();
            	// This branch is reached only for an enshrineinfo outside a group, because grouped
            	// children are consumed by the inner loop above.
            	EnshrineInfo info = new EnshrineInfo();
                // Unlike the grouped case, fromusersex and fromuseravatar are not read here, so
                // such attributes are ignored.
                int count = parser.getAttributeCount();
                for (int j = 0; j < count; j++) {
                    String attrName = parser.getAttributeName(j);
                    String value = parser.getAttributeValue(j);
                    if (attrName.equalsIgnoreCase("enshrineid")) {
                    	info.setEnshrineid(Integer.parseInt(value));
                    } else if (attrName.equalsIgnoreCase("active")) {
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
                    } else if (attrName.equalsIgnoreCase("isenshrine")) {
                    	info.setIsenshrine(Boolean.parseBoolean(value));
                    } else if (attrName.equalsIgnoreCase("fromusername")) {
                    	info.setFromUsername(value);
                    } else if (attrName.equalsIgnoreCase("userid")) {
                    	info.setUserid(Integer.parseInt(value));
                    } else if (attrName.equalsIgnoreCase("username")) {
                    	info.setUsername(value);
                    } else if (attrName.equalsIgnoreCase("avatar")) {
                    	info.setAvatar(value);
                    } else if (attrName.equalsIgnoreCase("sex")) {
                    	info.setSex(Integer.parseInt(value));
                    }
                }
                packet1.addItem(info);
                // Returning here discards the EnshrineInfoPacket built so far, including modelid,
                // prentid, enshrineids and any earlier groups. It also leaves the parser on this
                // start tag with the rest of the stream unread.
                return packet1;
            }else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
                // The query end tag is the normal exit, and the END_DOCUMENT branch below covers a
                // stream that ends first.
                done = true;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }
        // Reached only when no lone enshrineinfo appeared. The packet may hold no groups if the
        // stream had none.
        return packet;
    }

}
