/*
 * Builds daily report requests and holds their results in the "mos:iq:dailies" namespace. Lookup
 * fields set by the caller become attributes of the query element, each written only when positive
 * or non-null. DailyInfo entries added through setDailies are written as children. keyword and
 * issearch are public fields with no setters, so callers assign them directly.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DailyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

// 日报
public class DailyPacket extends IQ {
    public static final String ELEMENT_NAME = "query";

    public static final String ELEMENT_DAILIES_NAME = "daily";

    public static final String NAME_SPACE = "mos:iq:dailies";

    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_U_ID = "uid";
    public static final String ATTRIBUTE_D_DATE = "ddate";
    public static final String ATTRIBUTE_ISDEL = "isdel";
    public static final String ATTRIBUTE_issearch = "issearch";
    public static final String ATTRIBUTE_keyword = "keyword";

    /**
     * Free-text search term, and the only attribute value this class escapes for XML.
     */
    public String keyword;
    public int issearch;

    private List<DailyInfo> dailies = new ArrayList<DailyInfo>();
    private long dailyId;
    private int userId;
    private String dailyDate;
    private int isDel;

    /**
     * Defaults to 3, which puts client="3" in every request unless it is changed to zero or less.
     */
    private int client = 3;

    public List<DailyInfo> getDailies() {
        return Collections.unmodifiableList(dailies);
    }

    /**
     * Despite the name, each call appends one DailyInfo to the list that getDailies exposes
     * read-only.
     */
    public void setDailies(DailyInfo dailyInfo) {
        this.dailies.add(dailyInfo);
    }

    public long getDailyId() {
        return dailyId;
    }

    public void setDailyId(long dailyId) {
        this.dailyId = dailyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDailyDate() {
        return dailyDate;
    }

    public void setDailyDate(String dailyDate) {
        this.dailyDate = dailyDate;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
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

        // Attributes follow a fixed order: id, uid, ddate, isdel, client, issearch, keyword. For
        // example, userId 7 and keyword "a<b" give <query xmlns="mos:iq:dailies" uid="7"
        // client="3" keyword="a&lt;b"></query>.
        if (dailyId > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ID, dailyId));
        }

        if (userId > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_U_ID, userId));
        }

        // Any non-null string is written, the empty string included, whereas the numeric fields
        // must be above zero.
        if (dailyDate != null) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_D_DATE, dailyDate));
        }

        if (isDel > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISDEL, isDel));
        }

        if (client > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_CLIENT, client));
        }

        if (issearch > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_issearch, issearch));
        }
        if (keyword != null) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_keyword, StringUtils.escapeForXML(keyword)));
        }

        sb.append(">");
        if (dailies.size() > 0) {
            for (DailyInfo daily : dailies) {
                sb.append(daily.toXML());
            }
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
