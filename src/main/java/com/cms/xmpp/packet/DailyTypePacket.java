/*
 * Holds daily report tag entries in the "mos:iq:dailytype" namespace and writes each one, through
 * its own toXML, as a child of an attribute-free query element.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DailyTypesInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 日报标签
 */
public class DailyTypePacket extends IQ {
    public static final String ELEMENT_NAME = "query";
    public static final String ELEMENT_COMMENTS_NAME = "dailytypes";
    public static final String NAME_SPACE = "mos:iq:dailytype";

    public static final String ATTRIBUTE_CLIENT = "client";

    private List<DailyTypesInfo> dailies = new ArrayList<DailyTypesInfo>();
    private int client = 3;

    /**
     * Replaces the list reference, and the single-item overload below then appends to whatever
     * list was last set here.
     */
    public void setDailies(List<DailyTypesInfo> dailies){
        this.dailies = dailies;
    }

    /**
     * Gives a read-only view over the current list, so outside code can change it only through the
     * setters.
     */
    public List<DailyTypesInfo> getDailies() {
        return Collections.unmodifiableList(dailies);
    }

    public void setDailies(DailyTypesInfo daily) {
        this.dailies.add(daily);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

        sb.append(">");
        // An empty list gives <query xmlns="mos:iq:dailytype"></query>.
        if (dailies.size() > 0) {
            for (DailyTypesInfo daily : dailies) {
                sb.append(daily.toXML());
            }
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
