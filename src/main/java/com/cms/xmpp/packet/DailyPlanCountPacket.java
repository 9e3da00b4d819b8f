/*
 * Requests daily report and plan summary counts for a user over a day range in the
 * "mos:iq:dailyplan" namespace. The user id and the start and end days become attributes when set.
 * The DailyCountsInfo and PlanCountsInfo objects, when present, are written as children in that
 * order through their toXML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DailyCountsInfo;
import com.cms.xmpp.packet.model.PlanCountsInfo;

import org.jivesoftware.smack.packet.IQ;

public class DailyPlanCountPacket extends IQ {
    public static final String ELEMENT_NAME = "query";

    public static final String NAME_SPACE = "mos:iq:dailyplan";

    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_START_DAY = "sday";
    public static final String ATTRIBUTE_END_DAY = "eday";

    // 要查询的用户id
    private int  userid;
    // 汇总起始天
    private String sday;
    // 汇总结束天
    private String eday;

    /**
     * Null until set, and a null summary is left out of the XML rather than written empty.
     */
    private DailyCountsInfo dailycounts;

    private PlanCountsInfo plancounts;

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid){
        this.userid = userid;
    }

    public String getSDay() {
        return sday;
    }

    public void setSDay(String sday){
        this.sday = sday;
    }

    public String getEDay(){
        return eday;
    }

    public void setEDay(String eday) {
        this.eday = eday;
    }

    public DailyCountsInfo getDailyCounts(){
        return dailycounts;
    }

    public void setDailyCounts(DailyCountsInfo dailycounts) {
        this.dailycounts = dailycounts;
    }

    public PlanCountsInfo getPlanCounts(){
        return plancounts;
    }

    public void setPlanCounts(PlanCountsInfo plancounts) {
        this.plancounts = plancounts;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

        // A userid of 0 or below leaves out the attribute, while sday and eday are sent whenever
        // they are non-null. For example, userid 4 with neither day set gives <query
        // xmlns="mos:iq:dailyplan" userid="4"></query>.
        if (userid > 0) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_USER_ID, userid));
        }

        if (sday != null) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_START_DAY, sday));
        }
        if (eday != null) {
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_END_DAY, eday));
        }

        sb.append(">");
        if (dailycounts != null) {
            sb.append(dailycounts.toXML());
        }

        if (plancounts != null) {
            sb.append(plancounts.toXML());
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }

}
