/*
 * Reads daily configuration. For each dailyconfig start tag a new DailyConfigInfo is filled from
 * that element's attributes and passed to the packet through setDailies. Everything else is
 * skipped until the closing query tag or the end of the document ends the loop.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DailyConfigPacket;
import com.cms.xmpp.packet.model.DailyConfigInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 日报配置
 */
public class DailyConfigIQProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        DailyConfigPacket packet = new DailyConfigPacket();
        DailyConfigInfo info = null;
        while (true) {
            int eventType = parser.next();
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if (name.equalsIgnoreCase("dailyconfig")) {
                    // A fresh object is made for each dailyconfig element, so attributes never
                    // carry over from an earlier element.
                    info = new DailyConfigInfo();
                    int attrCount = parser.getAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        String attrName = parser.getAttributeName(i);
                        // Names match case-insensitively and calendarview is kept as the given
                        // string. allowbeforenow, calendarsutoload, calendartheme, viewalluser and
                        // hassubuser must be integer strings such as "1"; a value like "yes"
                        // throws NumberFormatException out of parseIQ.
                        if (attrName.equalsIgnoreCase("calendarview")) {
                            info.setCalendarview(parser.getAttributeValue(i));
                        } else if (attrName.equalsIgnoreCase("allowbeforenow")) {
                            info.setAllowbeforenow(Integer.valueOf(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("calendarsutoload")) {
                            info.setCalendarsutoload(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("calendartheme")) {
                            info.setCalendartheme(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if (attrName.equalsIgnoreCase("viewalluser")) {
                            info.viewalluser = Integer.parseInt(parser.getAttributeValue(i));
                        } else if (attrName.equalsIgnoreCase("hassubuser")) {
                            info.hassubuser = Integer.parseInt(parser.getAttributeValue(i));
                        }
                    }
                    // With several dailyconfig elements, setDailies is called once per element, in
                    // document order.
                    packet.setDailies(info);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the query end tag stops the loop; the end tags of dailyconfig elements are
                // passed over.
                if (name.equalsIgnoreCase("query")) {
                    break;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return packet;
    }
}
