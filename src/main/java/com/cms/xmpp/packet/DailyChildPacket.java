/*
 * Builds and reads subordinate daily report lists in the "mos:iq:dailysub" namespace. The search
 * date, user ids, paging and client fields are set through setters, and getChildElementXML writes
 * each one as an attribute only when it is set or positive. Any DailysInfo entries added are
 * written as children of the query element. getDailiesInfo returns a read-only view over the same
 * list that addDailiesInfo appends to.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DailysInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

// 下级日报列表
public class DailyChildPacket extends IQ {
    public static final String ELEMENT_NAME = "query";

    public static final String NAME_SPACE = "mos:iq:dailysub";

    public static final String ATTRIBUTE_CLIENT = "client";

    private List<DailysInfo> dailiesInfo = new ArrayList<DailysInfo>();
    public static final String ELEMENT_searchdate = "searchdate";

    public static final String ATTRIBUTE_userids = "userids";
    public static final String ATTRIBUTE_pagesize = "pagesize";
    public static final String ATTRIBUTE_pageindex = "pageindex";

    /**
     * Defaults to 3, so the client attribute is sent unless a caller sets 0 or less.
     */
    private int client = 3;

    private String searchdate,userids;
    private int pageindex,pagesize;

    public List<DailysInfo> getDailiesInfo() {
        return Collections.unmodifiableList(dailiesInfo);
    }

    public void addDailiesInfo(DailysInfo dailiesInfo) {
        this.dailiesInfo.add(dailiesInfo);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getSearchdate() {
        return searchdate;
    }

    public void setSearchdate(String searchdate) {
        this.searchdate = searchdate;
    }

    public String getUserids() {
        return userids;
    }

    public void setUserids(String userids) {
        this.userids = userids;
    }

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    /**
     * Replaces the list reference itself, so later addDailiesInfo calls append to the list passed
     * here.
     */
    public void setDailiesInfo(List<DailysInfo> dailiesInfo) {
        this.dailiesInfo = dailiesInfo;
    }



    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

        if (searchdate != null) {
            sb.append(String.format(" %s=\"%s\"", ELEMENT_searchdate, searchdate));
        }

        // userids must be null or a string that Integer.parseInt accepts. "5" is sent, "0" is
        // dropped, and text that does not parse makes this method throw NumberFormatException.
        if (userids != null&&Integer.parseInt(userids)>0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_userids, userids));
        }

        if (pageindex>0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_pageindex, pageindex));
        }
        if (pagesize>0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_pagesize, pagesize));
        }

        if (client > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_CLIENT, client));
        }

        sb.append(">");
        // Each child's own toXML output is appended in list order between the opening and closing
        // tags. An empty list leaves <query ...></query>.
        if (dailiesInfo.size() > 0) {
            for (DailysInfo contact : dailiesInfo) {
                sb.append(contact.toXML());
            }
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
