/*
 * Holds the fields of a procedure record and of a query about such records, as plain getter/setter
 * pairs over private fields, plus a list of nested instances of the same class. The request-user,
 * alert-user and nested-record lists start as empty ArrayLists, so their getters return a non-null
 * list unless a setter has replaced it. Only toXML turns state into text, and it reads just userid
 * and mintime, writing them as attributes of a self-closing procedures element. Every other field
 * is reachable only through its accessors, and toXML here reads none of the ELEMENT_NAME,
 * ATTRIBUTE_ or FIELD_ constants.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 会议主题Info
 *
 */

public class AssemblyListInfo extends BaseModel {
    /**
     * Holds the singular name procedure, while toXML writes the plural procedures as its element
     * name.
     */
    public static final String ELEMENT_NAME = "procedure";

    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_ADD_TIME = "addtime";
    public static final String ATTRIBUTE_LAST_TIME = "lasttime";
    public static final String ATTRIBUTE_STATE = "state";
    public static final String ATTRIBUTE_FINISH_DATE = "finishdate";
    public static final String ATTRIBUTE_REPLY_DATE = "replydate";
    public static final String ATTRIBUTE_FLAG = "flag";
    public static final String ATTRIBUTE_ALERT_TEXT = "alerttext";
    public static final String ATTRIBUTE_STATE_TEXT = "statetext";
    public static final String ATTRIBUTE_TBR = "tbr";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
    public static final String ATTRIBUTE_GTCDR = "gtcdr";
    public static final String ATTRIBUTE_CDR = "cdr";
    public static final String ATTRIBUTE_CBR = "cbr";
    public static final String ATTRIBUTE_formatidstr = "formatidstr";
    public static final String ATTRIBUTE_CSR = "csr";

    public static final String FIELD_TITLE = "title";
    public static final String FIELD_CONTENT = "content";
    /**
     * id is a long, unlike the int id fields elsewhere in this class, so it can hold values beyond
     * Integer.MAX_VALUE.
     */
    private long id;
    private int tagid;
    private String addtime;
    private String lasttime;
    /**
     * state is numeric and statetext is a separate string; nothing here keeps the two in step, so
     * setting one does not change the other.
     */
    private int state;
    private String statetext;
    private String finishdate;
    private String replydate;
    private String title;
    private String votetype;
    private String type;
    private String voteitems;
    private int acceptuser;
    private int senduser;
    private String attachmentids;
    private String joinuserid;
    private String compereuserid;
    private String contents;
    private int alertflag;
    private String alerttext;
    private String formatidstr;


    /**
     * fast is public, so it can be changed directly as well as through getFast and setFast; both
     * paths write the same field.
     */
    public int fast;

    public long getProceduretid() {
        return proceduretid;
    }

    public void setProceduretid(long proceduretid) {
        this.proceduretid = proceduretid;
    }

    /**
     * proceduretid is a long kept apart from id; each is set on its own, and no method here copies
     * one into the other.
     */
    private long proceduretid;

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getAttachmentids() {
        return attachmentids;
    }

    public void setAttachmentids(String attachmentids) {
        this.attachmentids = attachmentids;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFinishdate() {
        return finishdate;
    }

    public void setFinishdate(String finishdate) {
        this.finishdate = finishdate;
    }

    public String getCompereuserid() {
        return compereuserid;
    }

    public void setCompereuserid(String compereuserid) {
        this.compereuserid = compereuserid;
    }

    public String getJoinuserid() {
        return joinuserid;
    }

    public void setJoinuserid(String joinuserid) {
        this.joinuserid = joinuserid;
    }


    public String getVoteitems() {
        return voteitems;
    }

    public void setVoteitems(String voteitems) {
        this.voteitems = voteitems;
    }


    public String getVotetype() {
        return votetype;
    }

    public void setVotetype(String votetype) {
        this.votetype = votetype;
    }

    public String getVoteFinishDate() {
        return VoteFinishDate;
    }

    public void setVoteFinishDate(String voteFinishDate) {
        VoteFinishDate = voteFinishDate;
    }

    private String VoteFinishDate;

    public String getConclusioncontents() {
        return conclusioncontents;
    }

    public void setConclusioncontents(String conclusioncontents) {
        this.conclusioncontents = conclusioncontents;
    }

    public String getConclusionattids() {
        return conclusionattids;
    }

    public void setConclusionattids(String conclusionattids) {
        this.conclusionattids = conclusionattids;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    private String conclusioncontents;
    private String conclusionattids;
    /**
     * The initializer and the constructor both put 3 into client, so every new instance starts at
     * 3 until setClient is called; toXML here never writes client.
     */
    private int client = 3;
    private String createuserid;

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    private String RootId;

    public String getRootId() {
        return RootId;
    }

    public void setRootId(String rootId) {
        RootId = rootId;
    }

    /**
     * Starts as an empty list, so getRequestusers returns null only if setRequestusers was given
     * null; the getter hands out this same list object, so a caller that adds to it changes this
     * instance.
     */
    private List<RequestUserInfo> requestusers = new ArrayList<>();

    public List<RequestUserInfo> getRequestusers() {
        return requestusers;
    }

    public void setRequestusers(
            List<RequestUserInfo> requestusers) {
        this.requestusers = requestusers;
    }

    /*提醒用户列表结构对象*/
    private List<RequestAlertUserInfo> requestalertusers = new ArrayList<>();

    public RequestReplyInfo getReply() {
        return reply;
    }

    public void setReply(RequestReplyInfo reply) {
        this.reply = reply;
    }

    /**
     * reply has no initializer, so getReply returns null until setReply is called, unlike the list
     * fields.
     */
    private RequestReplyInfo reply;

    public List<RequestAlertUserInfo> getRequestalertusers() {
        return requestalertusers;
    }


    /**
     * Replaces the list reference outright rather than copying its items, so later changes to the
     * passed list show through getRequestalertusers.
     */
    public void setRequestalertusers(
            List<RequestAlertUserInfo> requestalertusers) {
        this.requestalertusers = requestalertusers;
    }

    public String getAlerttext() {
        return alerttext;
    }

    public void setAlerttext(String alerttext) {
        this.alerttext = alerttext;
    }

    public String getStatetext() {
        return statetext;
    }

    public void setStatetext(String statetext) {
        this.statetext = statetext;
    }

    public int getAlertflag() {
        return alertflag;
    }

    public void setAlertflag(int alertflag) {
        this.alertflag = alertflag;
    }

    public String getFormatidstr() {
        return formatidstr;
    }

    public void setFormatidstr(String formatidstr) {
        this.formatidstr = formatidstr;
    }

    /**
     * userid is a primitive int, so it defaults to 0, and toXML writes it even when it was never
     * set.
     */
    private int userid;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getMintime() {
        return mintime;
    }

    public void setMintime(String mintime) {
        this.mintime = mintime;
    }

    public String getMaxtime() {
        return maxtime;
    }

    public void setMaxtime(String maxtime) {
        this.maxtime = maxtime;
    }

    /**
     * mintime is one of the two fields toXML serializes; maxtime sits beside it but toXML does not
     * write it.
     */
    private String mintime;
    private String maxtime;

    public int getMyRole() {
        return myRole;
    }

    public void setMyRole(int myRole) {
        this.myRole = myRole;
    }

    private int myRole;


    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    public int getSenduser() {
        return senduser;
    }

    public void setSenduser(int senduser) {
        this.senduser = senduser;
    }

    public int getAcceptuser() {
        return acceptuser;
    }

    public void setAcceptuser(int acceptuser) {
        this.acceptuser = acceptuser;
    }

    private String keyword;

    /**
     * addtimes, addtimee, finishdates and finishdatee are plain strings with no format check, and
     * their getters return whatever text was set.
     */
    private String addtimes;

    public String getAddtimes() {
        return addtimes;
    }

    public void setAddtimes(String addtimes) {
        this.addtimes = addtimes;
    }

    public String getAddtimee() {
        return addtimee;
    }

    public void setAddtimee(String addtimee) {
        this.addtimee = addtimee;
    }

    public String getFinishdates() {
        return finishdates;
    }

    public void setFinishdates(String finishdates) {
        this.finishdates = finishdates;
    }

    public String getFinishdatee() {
        return finishdatee;
    }

    public void setFinishdatee(String finishdatee) {
        this.finishdatee = finishdatee;
    }

    public String getRequeststate() {
        return requeststate;
    }

    public void setRequeststate(String requeststate) {
        this.requeststate = requeststate;
    }

    private String addtimee;
    private String finishdates;
    private String finishdatee;
    private String requeststate;

    /**
     * Returns the live nested list, so items added through it become part of this object.
     */
    public List<AssemblyListInfo> getRequests() {
        return requests;
    }

    public void setRequests(List<AssemblyListInfo> requests) {
        this.requests = requests;
    }

    /**
     * Holds nested AssemblyListInfo instances, each with its own requests list, so the structure
     * can nest to any depth; toXML does not walk it.
     */
    private List<AssemblyListInfo> requests = new ArrayList<>();


    public int getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(int isSearch) {
        this.isSearch = isSearch;
    }

    private int isSearch;

    /**
     * The constructor only sets client to 3; every other primitive field starts at 0 and every
     * String at null.
     */
    public AssemblyListInfo() {
        client = 3;
    }

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * page and size default to 0 and are not checked, so zero or negative values pass through
     * unchanged.
     */
    private int page;
    private int size;

    public int getFast() {
        return fast;
    }

    public void setFast(int fast) {
        this.fast = fast;
    }

    /**
     * The accessors are spelled getIsRead and setIsRead, while the field they use is isread.
     */
    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int isread) {
        this.isread = isread;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getReplydate() {
        return replydate;
    }

    public void setReplydate(String replydate) {
        this.replydate = replydate;
    }

    private int isread;

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // The format call always yields "<procedures"; no field value changes the element name.
        sb.append(String.format("<%s", "procedures"));
        // userid is written with no condition, so a default of 0 still appears; mintime is passed
        // with no null check, so any null handling is left to GenerateSimpleXmlAttribute.
        GenerateSimpleXmlAttribute(sb, "userid", userid);
        GenerateSimpleXmlAttribute(sb, "mintime", mintime);
        sb.append("/>");

        return sb.toString();
    }

}
