/*
 * Describes one vote, its metadata and its items, serialized as a vote element. Identifiers, type
 * and times are strings written only when non-null; isover, isvoted, voteusercount and numbers are
 * written only when above zero. Items are held in an ArrayList that starts as null. toXML uses
 * that null, not emptiness, to choose between a self-closing tag and a body holding each item's
 * own XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;

public class VoteInfo extends BaseModel {
    public static final String ELEMENT_NAME = "vote"; //元素名称
    public static final String VOTE_ID = "voteid";
    public static final String PROCEDURE_ID = "procedureid";
    public static final String ROOT_ID = "rootid";
    public static final String CREATE_USER_ID = "createuserid";
    public static final String TYPE = "type";
    /**
     * XML attribute names are case-sensitive, so this mixed-case name is sent exactly as written,
     * unlike the all-lowercase names around it.
     */
    public static final String UPDATE_TIME = "updateTime";
    public static final String FINISH_DATE = "finishdate";
    public static final String IS_OVER = "isover";
    public static final String IS_VOTED = "isvoted";
    public static final String NUMBERS = "numbers";
    public static final String VOTE_USER_COUNT = "voteusercount";//已经投票人数
    private String voteid;

    private String procedureid;
    private String rootid;
    private String createuserid;
    private String type;

    private int voteusercount;//已经投票人数
    private String updateTime;
    private String finishdate; //投票结束时间
    private int isover;
    private int isvoted;
    private int numbers;//投票的票数
    /**
     * No initializer, so it stays null until setVoteItems is called; there is no add method.
     */
    private ArrayList<VoteItemInfo> voteItems;

    public String getVoteid() {
        return this.voteid;
    }

    public void setVoteid(String voteid) {
        this.voteid = voteid;
    }

    public String getProcedureid() {
        return procedureid;
    }

    public void setProcedureid(String procedureid) {
        this.procedureid = procedureid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFinishdate() {
        return finishdate;
    }

    public void setFinishdate(String finishdate) {
        this.finishdate = finishdate;
    }

    public String getRootid() {
        return rootid;
    }

    public void setRootid(String rootid) {
        this.rootid = rootid;
    }

    public ArrayList<VoteItemInfo> getVoteItems() {
        // Returns the stored list itself or null, so callers must check for null before iterating.
        return voteItems;
    }

    public void setVoteItems(ArrayList<VoteItemInfo> voteItems) {
        // Stores the reference; later changes to the caller's list show in toXML, and passing null
        // restores the self-closing form.
        this.voteItems = voteItems;
    }

    public int getIsover() {
        return isover;
    }

    public void setIsover(int isover) {
        this.isover = isover;
    }

    public int getIsvoted() {
        return isvoted;
    }

    public void setIsvoted(int isvoted) {
        this.isvoted = isvoted;
    }

    public int getVoteusercount() {
        return voteusercount;
    }

    public void setVoteusercount(int voteusercount) {
        this.voteusercount = voteusercount;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("<%s", ELEMENT_NAME));

        // Attributes are written in this fixed order regardless of how the constants are declared,
        // so rootid comes after finishdate even though it is declared third.
        if (voteid != null)
            GenerateSimpleXmlAttribute(sb, VOTE_ID, voteid);

        if (procedureid != null)
            GenerateSimpleXmlAttribute(sb, PROCEDURE_ID, procedureid);

        if (type != null)
            GenerateSimpleXmlAttribute(sb, TYPE, type);

        if (createuserid != null)
            GenerateSimpleXmlAttribute(sb, CREATE_USER_ID, createuserid);

        if (updateTime != null)
            GenerateSimpleXmlAttribute(sb, UPDATE_TIME, updateTime);

        if (finishdate != null)
            GenerateSimpleXmlAttribute(sb, FINISH_DATE, finishdate);

        if (rootid != null)
            GenerateSimpleXmlAttribute(sb, ROOT_ID, rootid);

        // Flags and counts at zero are left out, so a vote with no voters yet has no voteusercount
        // attribute at all.
        if (isover > 0)
            GenerateSimpleXmlAttribute(sb, IS_OVER, isover);
        if (isvoted > 0)
            GenerateSimpleXmlAttribute(sb, IS_VOTED, isvoted);
        if (voteusercount > 0)
            GenerateSimpleXmlAttribute(sb, VOTE_USER_COUNT, voteusercount);
        if (numbers > 0)
            GenerateSimpleXmlAttribute(sb, NUMBERS, numbers);

        // A non-null but empty list still opens a body, giving an opening tag followed directly by
        // the closing vote tag; only null gives "/>".
        if (voteItems != null) {
            sb.append(">");

            for (VoteItemInfo voteItemInfo : voteItems) {
                sb.append(voteItemInfo.toXML());
            }

            // Complete element
            sb.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            // Complete element
            sb.append("/>");
        }
        return sb.toString();
    }
}
