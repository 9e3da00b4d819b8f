/*
 * Holds one exchange meeting's data as a mutable, serializable bean and renders it as a single XML
 * element through toXML. Each attribute-name constant pairs with a same-named field, and toXML
 * writes those fields as attributes in a fixed order. An integer field is written only when it is
 * positive, and a string field only when it is non-null. Nested lists of request users, tags,
 * lives and departments are each rendered by the item's own toXML inside the element body. A
 * separate role-keyed map, filled by addUsers, groups users by their role id and is not part of
 * the XML output.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Overrides toXML from BaseModel and uses its GenerateSimpleXmlAttribute and convertXMLKeyword
 * helpers to write attributes and string values; getters and setters only read or replace fields,
 * so every rule about what reaches the XML lives in toXML.
 */
public class ExchangeMeetingInfo extends BaseModel implements Serializable {
    /**
     * Java serialization compares this id when reading a stream back, so a stream written by a
     * class with a different id is rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * toXML uses this name for both the opening tag and the closing tag, so changing it changes
     * both ends of the element together.
     */
    public final static String ELEMENT_NAME = "exchangemeeting";
    /**
     * This name is written for the private id field, not for the public ExchangeMeetingId field.
     */
    public final static String ATTRIBUTE_ID = "exchangemeetingid";
    public final static String ATTRIBUTE_TITLE = "title";
    public final static String ATTRIBUTE_STATE = "state";
    public final static String ATTRIBUTE_CLIENT = "client";
    public final static String ATTRIBUTE_CREATEDATE = "createdate";
    public final static String ATTRIBUTE_ATT_IDS = "attachmentids";
    public final static String ATTRIBUTE_FINISH_DATE = "finishdate";
    /**
     * Unlike the ATTRIBUTE_ names, this is a child element name: content is written as a nested
     * element inside the body, not as an attribute.
     */
    public final static String FIELD_CONTENT = "contents";

    /**
     * Each constant in this block is the XML attribute name that toXML uses for the field of
     * matching name, so renaming a constant changes the wire format but not the Java field.
     */
    public final static String ATTRIBUTE_compereuserid = "compereuserid";
    public final static String ATTRIBUTE_joinuserid = "joinuserid";
    public final static String ATTRIBUTE_createusername = "createusername";
    public final static String ATTRIBUTE_formatidstr = "formatidstr";
    public final static String ATTRIBUTE_createuserid = "createuserid";
    public final static String ATTRIBUTE_UserState = "UserState";
    public final static String ATTRIBUTE_UserRoleId = "UserRoleId";
    public final static String ATTRIBUTE_STATENAME = "statename";
    public final static String ATTRIBUTE_launchdepartid = "launchdepartid";
    public final static String ATTRIBUTE_partakedepartid = "partakedepartid";
    public final static String ATTRIBUTE_isnew = "isnew";
    public final static String ATTRIBUTE_needconfirm = "needconfirm";
    public final static String ATTRIBUTE_allowspeakoutoftime = "allowspeakoutoftime";
    public final static String ATTRIBUTE_isdirect = "isdirect";
    public final static String ATTRIBUTE_launchenterpriseid = "launchenterpriseid";
    public final static String ATTRIBUTE_partakeenterpriseid = "partakeenterpriseid";
    public final static String ATTRBUTE_joindepartid = "joindepartid";
    public final static String ATTRIBUTE_badge = "badge";
    public final static String ATTRIBUTE_isopenredpacket = "isopenredpacket";
    public final static String ATTRIBUTE_redpacketmoney = "redpacketmoney";
    public final static String ATTRIBUTE_redpacketpercent = "redpacketpercent";
    public final static String ATTRIBUTE_grabstartday = "grabstartday";
    public final static String ATTRIBUTE_grabstaretime = "grabstaretime";
    public final static String ATTRIBUTE_redpacketid = "redpacketid";
    public final static String ATTRIBUTE_gratuitytotalmoney = "gratuitytotalmoney";
    public final static String ATTRIBUTE_gratuitytotalnumber = "gratuitytotalnumber";
    public final static String ATTRIBUTE_rootid = "rootid";
    public final static String ATTRIBUTE_redpoolpercent = "redpoolpercent";
    public final static String ATTRIBUTE_comapnypercent = "comapnypercent";
    public final static String ATTRIBUTE_replypercent = "replypercent";
    public final static String ATTRIBUTE_authorpercent = "authorpercent";
    public final static String ATTRIBUTE_gratuitymoney = "gratuitymoney";
    public final static String ATTRIBUTE_isextend = "isextend";
    public final static String ATTRIBUTE_expiryday = "expiryday";
    public final static String ATTRIBUTE_isspeak = "isspeak";
    public final static String ATTRIBUTE_smalltitle = "smalltitle";
    public final static String ATTRIBUTE_isspeaker = "isspeaker";
    public final static String ATTRIBUTE_ishavelive = "ishavelive";
    public final static String ATTRIBUTE_speakstate = "speakstate";
    public final static String ATTRIBUTE_gratuitynums = "gratuitynums";
    public final static String ATTRIBUTE_grabnumber = "grabnumber";
    public final static String ATTRIBUTE_grabmoney = "grabmoney";
    public final static String ATTRIBUTE_joinleaderuserids = "joinleaderuserids";
    public final static String ATTRIBUTE_joinleaderuserid = "joinleaderuserid";
    public final static String ATTRIBUTE_joinuserdepartids = "joinuserdepartids";
    public final static String ATTRIBUTE_type = "type";
    public final static String ATTRIBUTE_updatetime = "updatetime";
    public final static String ATTRIBUTE_summarizeattids = "summarizeattids";
    /**
     * Like FIELD_CONTENT, this names a child element inside the body that holds the summarize
     * text, not an attribute.
     */
    public final static String FIELD_summarize = "summarize";
    public final static String ATTRIBUTE_partakedepartname = "partakedepartname";
    public final static String ATTRIBUTE_launchdepartname = "launchdepartname";
    public final static String ATTRIBUTE_starttime = "starttime";
    public final static String ATTRIBUTE_endtime = "endtime";
    public final static String ATTRIBUTE_ishavetag = "ishavetag";
    public final static String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";
    public final static String ATTRIBUTE_smsreminduserids = "smsreminduserids";

    /**
     * Written as the exchangemeetingid attribute only when greater than zero, so 0 is treated as
     * "no id" and is left out of the output.
     */
    private long id;
    public int MeetingType;
    private int compereuserid;
    public int MeetingFormat;
    private int UserState;
    private int UserRoleId;
    public long ExchangeMeetingId;
    public int launchenterpriseid;
    public int partakeenterpriseid;
    private int createuserid;
    private String createusername;
    private String joinuserid;
    private int launchdepartid;
    private int partakedepartid;
    public int isnew;
    public int ishavetag;
    public int ChargeAmount;
    public int needconfirm;
    public int allowspeakoutoftime;
    public int isdirect;
    private int type;
    public int badge;
    public int isopenredpacket;
    public int redpacketmoney;
    public int redpacketpercent;
    public int grabstartday;
    public String grabstaretime;
    public int redpacketid;
    public int gratuitytotalmoney;
    public int gratuitytotalnumber;
    private int rootid;
    public int redpoolpercent;
    public int comapnypercent;
    public int replypercent;
    public int authorpercent;
    public int gratuitymoney;
    public int isextend;
    public int expiryday;
    public int isspeak;
    public String smalltitle;
    public int isspeaker;
    public int ishavelive;
    public int speakstate;
    public int gratuitynums;
    public int grabnumber;
    public int grabmoney;
    public String joinleaderuserids;
    public String joinleaderuserid;
    public String typename;
    public String joinuserdepartids;
    public int smsremindreplyer;
    public String smsreminduserids;
    private String joindepartid;
    public String starttime;
    public String endtime;
    /**
     * Left out of the XML when 0 or negative, so a receiver sees no state attribute at all rather
     * than a zero.
     */
    private int state;
    private String statename;
    private String formatidstr;
    private String updatetime;
    private String summarizeattids;
    private String summarize;
    private String finishdate;
    private String attachmentIds;
    private String createdate;
    private String title;
    private String content;
    public List<Attachment> attachmentAtts;
    public List<Attachment> summarizeAtts;
    /**
     * Starts as an empty list so toXML can call size() on it without a null check; setRequestusers
     * can replace it with another list.
     */
    private List<ExchangeMeetingUserInfo> requestusers = new ArrayList<ExchangeMeetingUserInfo>();
    /**
     * Public and pre-filled with an empty list; toXML wraps a non-empty list in a tags element and
     * emits nothing for it when empty.
     */
    public List<TagInfo> tagInfos = new ArrayList<TagInfo>();
    /**
     * Rendered like tagInfos, but inside a lives wrapper element, and only when the list is
     * non-empty.
     */
    public List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
    /**
     * Maps a user role id to the users with that role. The reference is final, but the map and its
     * lists are changed through addUsers and can be changed through getUsers() by any caller.
     */
    private final HashMap<Integer, List<ExchangeMeetingUserInfo>> users = new HashMap<>();
    /**
     * Unlike tags and lives, these items are appended straight into the body with no wrapper
     * element around them.
     */
    public List<ExchangemeetingdepartInfo> departInfos =new ArrayList<>();
    /**
     * Only whether this is positive affects the XML: toXML writes the client attribute with the
     * literal value 3 whatever positive number is held here.
     */
    private int client;

    public String getJoindepartid() {
        return joindepartid;
    }

    public void setJoindepartid(String joindepartid) {
        this.joindepartid = joindepartid;
    }

    public String getJoinuserdepartids() {
        return joinuserdepartids;
    }

    public void setJoinuserdepartids(String joinuserdepartids) {
        this.joinuserdepartids = joinuserdepartids;
    }

    /**
     * Declared between methods but used like the other fields; it is read and written only through
     * its getter and setter here.
     */
    private String partakedepartname;

    public String getPartakedepartname() {
        return partakedepartname;
    }

    public void setPartakedepartname(String partakedepartname) {
        this.partakedepartname = partakedepartname;
    }

    public String getLaunchdepartname() {
        return launchdepartname;
    }

    public void setLaunchdepartname(String launchdepartname) {
        this.launchdepartname = launchdepartname;
    }

    private String launchdepartname;

    /**
     * Returns the live map rather than a copy, so a caller that adds or removes entries changes
     * this object's grouping directly.
     */
    public HashMap<Integer, List<ExchangeMeetingUserInfo>> getUsers(){
        return users;
    }
    /**
     * Returns null, not an empty list, for a role that addUsers never saw. A non-null result is
     * the stored list itself, so adding to it changes the group.
     */
    public List<ExchangeMeetingUserInfo> getUsers(int role) {
        return users.get(role);
    }

    /**
     * Groups each user under getUserroleid(), creating the list for a role the first time it
     * appears. For example, users a(role 1), b(role 2), c(role 1) give {1:[a,c], 2:[b]}. A second
     * call with the same users appends them again, giving duplicates. A null argument throws
     * NullPointerException from the for-each loop. The requestusers list is not touched, so users
     * added here do not appear in toXML output.
     */
    public void addUsers(List<ExchangeMeetingUserInfo> requestusers) {
        for (ExchangeMeetingUserInfo user:requestusers) {
            int n = user.getUserroleid();
            // Creates the list only when the role is absent, so users already grouped under that
            // role are kept and the new user is added after them.
            if (!users.containsKey(n)) {
                users.put(n, new ArrayList<ExchangeMeetingUserInfo>());
            }
            users.get(n).add(user);
        }
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserState() {
        return UserState;
    }

    public void setUserState(int userState) {
        UserState = userState;
    }

    public int getUserRoleId() {
        return UserRoleId;
    }

    public void setUserRoleId(int userRoleId) {
        UserRoleId = userRoleId;
    }

    public int getRootid() {
        return rootid;
    }

    public void setRootid(int rootid) {
        this.rootid = rootid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFinishdate() {
        return finishdate;
    }

    public void setFinishdate(String finishdate) {
        this.finishdate = finishdate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getSummarizeattids() {
        return summarizeattids;
    }

    public void setSummarizeattids(String summarizeattids) {
        this.summarizeattids = summarizeattids;
    }

    public String getSummarize() {
        return summarize;
    }

    public void setSummarize(String summarize) {
        this.summarize = summarize;
    }

    /**
     * Returns the same live list as getRequestUsers; changes a caller makes to it appear in the
     * next toXML call.
     */
    public List<ExchangeMeetingUserInfo> getRequestusers() {
        return requestusers;
    }

    /**
     * toXML calls size() on this list, so passing null makes any later toXML call throw
     * NullPointerException. Pass an empty list to clear the users instead.
     */
    public void setRequestusers(List<ExchangeMeetingUserInfo> requestusers) {
        this.requestusers = requestusers;
    }

    /**
     * Reads and writes the same finishdate field as getFinishdate and setFinishdate, so either
     * pair can be used and the last setter called wins.
     */
    public String getFinishDate(){
        return finishdate;
    }
    public void setFinishDate(String finishdate){
        this.finishdate = finishdate;
    }
    public String getCreateusername() {
        return createusername;
    }
    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    public int getCreateuserid() {
        return createuserid;
    }
    public void setCreateuserid(int createuserid) {
        this.createuserid = createuserid;
    }
    public int getCompereuserid() {
        return compereuserid;
    }
    public void setCompereuserid(int compereuserid) {
        this.compereuserid = compereuserid;
    }

    public String getJoinuserid() {
        return joinuserid;
    }
    public void setJoinuserid(String joinuserid) {
        this.joinuserid = joinuserid;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ExchangeMeetingUserInfo> getRequestUsers() {
        return requestusers;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Appends to whatever list requestusers currently holds; after setRequestusers the user goes
     * into the list the caller passed in.
     */
    public void addRequestUser(ExchangeMeetingUserInfo requestuser) {
        this.requestusers.add(requestuser);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getFormatidstr() {
        return formatidstr;
    }

    public void setFormatidstr(String formatidstr) {
        this.formatidstr = formatidstr;
    }

    public int getLaunchdepartid() {
        return launchdepartid;
    }

    public void setLaunchdepartid(int launchdepartid) {
        this.launchdepartid = launchdepartid;
    }

    public int getPartakedepartid() {
        return partakedepartid;
    }
    public void setPartakedepartid(int partakedepartid) {
        this.partakedepartid = partakedepartid;
    }

    /**
     * Builds the element in one StringBuilder pass. First the opening tag name, then attributes in
     * the fixed order of the checks below, each gated by a positive or non-null test, then either
     * a body with closing tag or a self-closing "/>". For example, an object with only id=5 and
     * title set, all else at defaults, yields the opening tag, the exchangemeetingid, title and
     * speakstate (value 0) attributes, then "/>".
     */
    @Override
    public String toXML() {
        StringBuilder outer = new StringBuilder();
        // The tag is left open, without ">", so the attribute calls that follow can append to it;
        // the choice between ">" and "/>" is made only after all attributes are written.
        outer.append(String.format("<%s", ExchangeMeetingInfo.ELEMENT_NAME));
        if (this.id > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_ID, this.id);
        }

        if (this.rootid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_rootid, this.rootid);
        }
        // The title passes through convertXMLKeyword before it is written, as content and
        // summarize do in the body; the other string attributes in this method are passed as held.
        if (this.title != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_TITLE,
                    convertXMLKeyword(this.title));
        }

        // A non-null string is written even when it holds no characters; only null leaves the
        // attribute out.
        if (this.attachmentIds != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_ATT_IDS, this.attachmentIds);
        }

        if (this.state > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_STATE, this.state);
        }
        if (this.type > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_type, this.type);
        }

        // Any set client is sent as client type 3
        if (this.client > 0) {
            // For example, client = 1 or client = 7 both produce client with value 3, while client
            // = 0 or a negative value writes no client attribute.
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_CLIENT, 3);
        }
        if (this.finishdate != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_FINISH_DATE, this.finishdate);
        }
        if (this.updatetime != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_updatetime, this.updatetime);
        }
        if (this.createdate != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_CREATEDATE, this.createdate);
        }

        if (this.summarizeattids != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_summarizeattids,
                    this.summarizeattids);
        }
        if (this.formatidstr != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_formatidstr, this.formatidstr);
        }
        if (this.compereuserid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_compereuserid,
                    this.compereuserid);
        }
        if (this.joinuserid != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_joinuserid, this.joinuserid);
        }
        if (this.createusername != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_createusername,
                    this.createusername);
        }
        // The same positive-only rule applies to every id below, so an id of 0 or a negative id is
        // silently left out of the output.
        if (this.createuserid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_createuserid,
                    this.createuserid);
        }
        if (this.UserRoleId > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_UserRoleId, this.UserRoleId);
        }
        if (this.UserState > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_UserState, this.UserState);
        }
        if (this.launchdepartid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_launchdepartid,
                    this.launchdepartid);
        }
        if (this.partakedepartid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_partakedepartid,
                    this.partakedepartid);
        }
        if (this.isnew > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_isnew, this.isnew);
        }
        if (this.needconfirm > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_needconfirm, this.needconfirm);
        }
        if (this.allowspeakoutoftime > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_allowspeakoutoftime,
                    this.allowspeakoutoftime);
        }
        if (this.isdirect > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_isdirect, this.isdirect);
        }
        if (this.launchenterpriseid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_launchenterpriseid,
                    this.launchenterpriseid);
        }
        if (this.partakeenterpriseid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_partakeenterpriseid,
                    this.partakeenterpriseid);
        }
        if (this.badge > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_badge, this.badge);
        }
        if (this.isopenredpacket > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_isopenredpacket,
                    this.isopenredpacket);
        }
        // Money and percent values are plain ints written as held, with no scaling, and only when
        // positive; a value of 0 cannot be sent through this method.
        if (this.redpacketmoney > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_redpacketmoney,
                    this.redpacketmoney);
        }
        if (this.redpacketpercent > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_redpacketpercent,
                    this.redpacketpercent);
        }

        if (this.grabstartday > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_grabstartday,
                    this.grabstartday);
        }
        // String-typed, so it is gated on non-null rather than on a positive value like
        // grabstartday just above.
        if (this.grabstaretime != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_grabstaretime,
                    this.grabstaretime);
        }
        if (this.redpacketid > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_redpacketid, this.redpacketid);
        }

        if (this.gratuitytotalmoney > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_gratuitytotalmoney,
                    this.gratuitytotalmoney);
        }

        if (this.gratuitytotalnumber > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_gratuitytotalnumber,
                    this.gratuitytotalnumber);
        }

        if (this.redpoolpercent > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_redpoolpercent,
                    this.redpoolpercent);
        }

        if (this.comapnypercent > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_comapnypercent,
                    this.comapnypercent);
        }

        if (this.replypercent > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_replypercent,
                    this.replypercent);
        }

        if (this.authorpercent > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_authorpercent,
                    this.authorpercent);
        }

        if (this.gratuitymoney > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_gratuitymoney,
                    this.gratuitymoney);
        }

        if (this.isextend > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_isextend,
                    this.isextend);
        }

        if (this.expiryday > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_expiryday,
                    this.expiryday);
        }

        if (this.isspeak > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_isspeak,
                    this.isspeak);
        }

        if (this.smalltitle != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_smalltitle,
                    this.smalltitle);
        }

        if (this.isspeaker > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_isspeaker,
                    this.isspeaker);
        }

        if (this.ishavelive > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_ishavelive,
                    this.ishavelive);
        }

        // speakstate is always sent, including 0
        GenerateSimpleXmlAttribute(outer,
                ExchangeMeetingInfo.ATTRIBUTE_speakstate,
                this.speakstate);
        // These counters follow the positive-only rule, unlike speakstate just above, which is
        // written even when it is 0.
        if (this.gratuitynums > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_gratuitynums,
                    this.gratuitynums);
        }
        if (this.grabnumber > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_grabnumber,
                    this.grabnumber);
        }
        if (this.grabmoney > 0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_grabmoney,
                    this.grabmoney);
        }
        if (this.joinleaderuserids != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_joinleaderuserids,
                    this.joinleaderuserids);
        }
        // Both joinleaderuserids and joinleaderuserid are written independently when non-null, so
        // both attributes can appear in the same element.
        if (this.joinleaderuserid != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_joinleaderuserid,
                    this.joinleaderuserid);
        }

        if (this.joinuserdepartids != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_joinuserdepartids,
                    this.joinuserdepartids);
        }

        // The attribute name comes from the ATTRBUTE_joindepartid constant, whose value is
        // joindepartid.
        if (this.joindepartid != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRBUTE_joindepartid,
                    this.joindepartid);
        }
        if (this.starttime != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_starttime,
                    this.starttime);
        }

        if (this.endtime != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_endtime,
                    this.endtime);
        }

        // An int gate like the flags above: 0 or a negative value leaves out smsremindreplyer,
        // while smsreminduserids below is gated on non-null.
        if (this.smsremindreplyer >0) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_smsremindreplyer,
                    this.smsremindreplyer);
        }

        if (this.smsreminduserids != null) {
            GenerateSimpleXmlAttribute(outer,
                    ExchangeMeetingInfo.ATTRIBUTE_smsreminduserids,
                    this.smsreminduserids);
        }
        // A body is opened only when content or summarize is non-null, or when requestusers,
        // tagInfos, liveInfos or departInfos is non-empty. Empty lists count the same as absent.
        // Otherwise the element is closed at once with "/>".
        if (this.summarize != null || this.content != null
                || (this.requestusers.size() > 0)
                || (this.tagInfos.size() > 0)
                || (this.liveInfos.size() > 0)
                || (this.departInfos.size() > 0)) {
            // Closes the opening tag; from here the closing tag appended at the end of this branch
            // is required to balance the element.
            outer.append(">");
            // Child order is fixed: content, summarize, request users, tags, lives, then
            // departments. A receiver that depends on order sees it in this sequence.
            if (this.content != null) {
                outer.append(String.format("<%s>%s</%s>",
                        ExchangeMeetingInfo.FIELD_CONTENT,
                        convertXMLKeyword(this.content),
                        ExchangeMeetingInfo.FIELD_CONTENT));
            }

            if (this.summarize != null) {
                outer.append(String.format("<%s>%s</%s>",
                        ExchangeMeetingInfo.FIELD_summarize,
                        convertXMLKeyword(this.summarize),
                        ExchangeMeetingInfo.FIELD_summarize));
            }

            // Each request user's own XML is appended directly into the body, with no wrapper
            // element grouping the users.
            if (this.requestusers.size() > 0) {
                for (ExchangeMeetingUserInfo requestuser : this.requestusers) {
                    outer.append(requestuser.toXML());
                }
            }
            // The size check keeps an empty list from producing an empty tags pair; the wrapper
            // appears only around at least one tag.
            if (this.tagInfos.size() > 0) {
                outer.append("<tags>");
                for (TagInfo tagInfo : this.tagInfos) {
                    outer.append(tagInfo.toXML());
                }
                outer.append("</tags>");
            }

            // Mirrors the tags block, with a lives wrapper, so an empty liveInfos leaves no lives
            // element at all.
            if (this.liveInfos.size() > 0) {
                outer.append("<lives>");
                for (LiveInfo liveInfo : this.liveInfos) {
                    outer.append(liveInfo.toXML());
                }
                outer.append("</lives>");
            }

            // Appended last and without a wrapper, so each department element sits directly beside
            // the request user elements in the body.
            if(this.departInfos.size() > 0) {
                for (ExchangemeetingdepartInfo exchangemeetingdepartInfos : this.departInfos) {
                    outer.append(exchangemeetingdepartInfos.toXML());
                }
            }

            // Uses ELEMENT_NAME again so the closing tag always matches the opening one.
            outer.append(String.format("</%s>", ExchangeMeetingInfo.ELEMENT_NAME));
        } else {
            // Self-closes the already-open tag, leaving an element that carries attributes only.
            outer.append("/>");
        }
        return outer.toString();
    }

    /**
     * Held alongside state for callers; toXML writes only the numeric state.
     */
    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    /**
     * Written by toXML as the createdate attribute whenever it is non-null, as given, with no date
     * parsing or formatting here.
     */
    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
