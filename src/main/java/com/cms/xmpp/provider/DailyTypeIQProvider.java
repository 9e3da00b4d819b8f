/*
 * Builds a DailyTypePacket holding one DailyTypesInfo. The dailytypes start tag creates the
 * container and may set its maxtime. Each later dailytype start tag becomes a DailyTypeInfo, whose
 * attributes and dailytypename text are added to the container. The container is attached to the
 * packet once, after the closing query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DailyTypePacket;
import com.cms.xmpp.packet.model.DailyTypeInfo;
import com.cms.xmpp.packet.model.DailyTypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 日报类别的iqprovider
 */
public class DailyTypeIQProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        DailyTypePacket packet = new DailyTypePacket();
        DailyTypeInfo info = null;
        DailyTypesInfo types = null;
        while (true) {
            int eventType = parser.next();
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if (name.equalsIgnoreCase("dailytypes")) {
                    // Only the first attribute is examined, so maxtime is picked up only when it
                    // is listed first. With no attributes, the empty name matches nothing.
                    String attrName = parser.getAttributeCount() > 0 ? parser.getAttributeName(0) : "";
                    types = new DailyTypesInfo();
                    if (attrName.equalsIgnoreCase("maxtime")) {
                        types.setMaxTime(parser.getAttributeValue(0));
                    }
                } else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("dailytype")) {
                    // This relies on a dailytypes start tag having come earlier, since each info
                    // is added to the types object created there.
                    info = new DailyTypeInfo();
                    int attrCount = parser.getAttributeCount();
                    // disabled, dailytypeid, isneeded, client and ispublic must be integer
                    // strings, or NumberFormatException propagates out of parseIQ.
                    for (int i = 0; i < attrCount; i++) {
                        String attrName = parser.getAttributeName(i);
                        if (attrName.equalsIgnoreCase("disabled")) {
                            info.setDisabled(Integer.valueOf(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("dailytypeid")) {
                            info.setDailytypeid(Integer.valueOf(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("isneeded")) {
                            info.setIsneeded(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("client")) {
                            info.setClient(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("ispublic")) {
                            info.setIspublic(Integer.parseInt(parser.getAttributeValue(i)));
                        }
                    }
                    // Only the event directly after the dailytype start tag is checked. The name
                    // is set only when dailytypename follows with no text in between.
                    eventType = parser.next();
                    name = parser.getName();
                    if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("dailytypename")) {
                        info.setDailytypename(parser.nextText());
                    }
                    types.setDailies(info);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (name.equalsIgnoreCase("query"))
                    break;
            } else if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
        // When no dailytypes element appeared, types is still null when it is passed here.
        packet.setDailies(types);
        return packet;
    }
}
