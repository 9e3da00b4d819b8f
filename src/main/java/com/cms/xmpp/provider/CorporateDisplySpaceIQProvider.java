/*
 * Parses an IQ reply listing enterprises into a CorporateDisplySpacePacket. parseIQ finds the
 * enterprises element and passes the parser to parseDisplySpaceInfo. That method turns each
 * enterprise child's enterpriseid, departid and enterprisename attributes into a
 * CorporateDisplySpaceInfo and returns at </enterprises>.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateDisplySpacePacket;
import com.cms.xmpp.packet.model.CorporateDisplySpaceInfo;
import com.cms.xmpp.packet.model.CorporateDisplySpacesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorporateDisplySpaceIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CorporateDisplySpacePacket requestPacket = new CorporateDisplySpacePacket();
        while(true){
            int eventType = parser.next();
            String elementName = parser.getName();
            // The eventType test comes first because getName() is null for text events.
            if (eventType == XmlPullParser.START_TAG  && elementName.equalsIgnoreCase("enterprises")) {
                CorporateDisplySpacesInfo displySpaceInfo=new CorporateDisplySpacesInfo();
                parseDisplySpaceInfo(displySpaceInfo,parser);
                // The field is assigned, not appended to, so if a reply held several enterprises
                // elements only the last would remain on the packet.
                requestPacket.displySpacesInfo=displySpaceInfo;
            } else if (eventType == XmlPullParser.END_TAG  && elementName.equalsIgnoreCase("enterprises")|| (eventType == XmlPullParser.END_TAG  && elementName.equalsIgnoreCase("query"))
                     ||eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return requestPacket;
    }


    /**
     * Consumes events up to and including </enterprises>. Enterprise end tags are ignored, and a
     * non-numeric id throws NumberFormatException out through parseIQ.
     */
    private void parseDisplySpaceInfo(CorporateDisplySpacesInfo displySpaceInfo,XmlPullParser parser) throws Exception{
        while(true){
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("enterprise")) {
                CorporateDisplySpaceInfo displySpace=new CorporateDisplySpaceInfo();
                int attributeCount = parser.getAttributeCount();
                for (int i = 0; i < attributeCount; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("enterpriseid")) {
                        displySpace.enterpriseid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("departid")) {
                        displySpace.departid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("enterprisename")) {
                        displySpace.enterprisename = value;
                    }
                }
                // Entries are added in document order, one per enterprise start tag.
                displySpaceInfo.spaces.add(displySpace);
            } else if (eventType == XmlPullParser.END_TAG  && elementName.equalsIgnoreCase("enterprises")) {
                break;
            }
        }
    }

}
