/*
 * Carries daily report configuration entries in the "mos:iq:dailyconfig" namespace.
 * getChildElementXML writes a bare query element with no attributes and appends each
 * DailyConfigInfo's toXML inside it, in the order the entries were added.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DailyConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 日报配置
 */
public class DailyConfigPacket extends IQ {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:dailyconfig";
    public static final String ATTRIBUTE_CLIENT = "client";

    private List<DailyConfigInfo> dailies = new ArrayList<DailyConfigInfo>();
    private int client = 3;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    /**
     * Appends one entry on each call rather than replacing the list.
     */
    public void setDailies(DailyConfigInfo configInfo) {
        this.dailies.add(configInfo);
    }

    /**
     * Returns the backing list itself, so changes made through it alter what gets serialized.
     */
    public List<DailyConfigInfo> getConfigs() {
        return dailies;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

        sb.append(">");
        if (dailies.size() > 0) {
            for (DailyConfigInfo daily : dailies) {
                sb.append(daily.toXML());
            }
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
