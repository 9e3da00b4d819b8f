/*
 * Parses a department list. The query element's maxtime attribute goes onto the DepartmentPacket,
 * and each depart start tag becomes a DepartmentInfo built from its attributes and appended with
 * addDepartment. The loop first handles the event the parser already sits on, then advances,
 * ending at the closing query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DepartmentPacket;
import com.cms.xmpp.packet.model.DepartmentInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 部门相关的iqprovider
 */
public class DepartmentIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {

        DepartmentPacket departmentPacket = new DepartmentPacket();
        // started is false only on the first pass of the loop.
        boolean started = false;

        while (true) {

            // On the first pass getEventType reads the current event without moving. A query start
            // tag the parser is already on therefore still gets its maxtime read; every later pass
            // calls next().
            int eventType = started ? parser.next() : parser.getEventType();
            started = true;
            String name = parser.getName();

            if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("query")) {
                int attrCount = parser.getAttributeCount();
                // maxtime is kept as the given string, and any other attribute of query is
                // ignored.
                for (int i = 0; i < attrCount; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);
                    if (attrName.equalsIgnoreCase("maxtime")) {
                        departmentPacket.setMaxTime(attrValue);
                    }
                }
            } else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("depart")) {

                int attrCount = parser.getAttributeCount();

                DepartmentInfo departmentInfo = new DepartmentInfo();

                for (int i = 0; i < attrCount; i++) {
                    String attrName = parser.getAttributeName(i);
                    String attrValue = parser.getAttributeValue(i);

                    // id, left, pid, right, sort, child, user and isdel must be integer strings,
                    // or NumberFormatException propagates. name and updatetime are kept as
                    // strings.
                    if (attrName.equalsIgnoreCase("id")) {
                        departmentInfo.setDepartId(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("name")) {
                        departmentInfo.setDepartName(attrValue);
                    } else if (attrName.equalsIgnoreCase("disabled")) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "1" or "yes" both give false.
                        departmentInfo.setDisabled(Boolean.parseBoolean(attrValue));
                    } else if (attrName.equalsIgnoreCase("left")) {
                        departmentInfo.setLeftValue(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("pid")) {
                        departmentInfo.setParentId(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("right")) {
                        departmentInfo.setRightValue(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("sort")) {
                        departmentInfo.setSort(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("child")) {
                        departmentInfo.setTotalChild(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("user")) {
                        departmentInfo.setTotalUser(Integer.parseInt(attrValue));
                    } else if (attrName.equalsIgnoreCase("updatetime")) {
                        departmentInfo.setUpdateTime(attrValue);
                    } else if (attrName.equalsIgnoreCase("isdel")) {
                        departmentInfo.setIsDel(Integer.parseInt(attrValue));
                    }
                }
                // Each depart start tag adds one entry, in document order. A depart nested inside
                // another depart is added as its own entry, with no link to its parent element.
                departmentPacket.addDepartment(departmentInfo);
            } else if (eventType == XmlPullParser.END_TAG) {
                if (name.equalsIgnoreCase("query"))
                    break;
            } else if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
        return departmentPacket;
    }
}
