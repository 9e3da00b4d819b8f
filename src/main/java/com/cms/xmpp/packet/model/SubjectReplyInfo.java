/*
 * Serializes one reply into a "reply" XML element: scalar fields become attributes, the body text
 * becomes a content child element, and attached comments follow as their own XML. Attributes are
 * written only when set, ints when positive and strings when non-null, so zero and null both mean
 * absent. client starts at 3 and is the only attribute a fresh object emits. The reward fields and
 * SMS reminder fields are public and assigned directly rather than through setters. toXML reads
 * the state and returns a new string, which SubjectRepliesInfo embeds among its children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SubjectReplyInfo extends BaseModel {
    public static final String ELEMENT_NAME="reply";

    public static final String FIELD_CONTENT="content";

    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_createdate = "createdate";
    public static final String ATTRIBUTE_IS_TOP = "istop";
    public static final String ATTRIBUTE_isnew = "isnew";
    public static final String ATTRIBUTE_rootid = "rootid";

    public static final String ATTRIBUTE_subjectid = "subjectid";
    public static final String ATTRIBUTE_systemmsg = "systemmsg";
    public static final String ATTRIBUTE_topformid = "topformid";
    public static final String ATTRIBUTE_IS_DEL = "isdel";
    public static final String ATTRIBUTE_STATE = "state";
    public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_TO_USER = "touser";
    public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";

    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_SEX = "sex";
    public static final String ATTRIBUTE_ROLENAME = "rolename";
    public static final String ATTRIBUTE_DEPARTNAME = "departname";

    public static final String ATTRIBUTE_ID = "replyid";
    public static final String ATTRIBUTE_REF_IDS = "refids";
    public static final String ATTRIBUTE_BASE_ID = "baseid";
    public static final String ATTRIBUTE_ATTIDS = "attids";
    public static final String ATTRIBUTE_GLOBAL_NO = "globalno";

    public static final String ATTRIBUTE_gratuitymoney = "gratuitymoney"; //打赏金额
    public static final String ATTRIBUTE_gratuitynumber = "gratuitynumber"; //打赏数量
    public static final String ATTRIBUTE_touserid = "touserid"; //被打赏人ID
    public static final String ATTRIBUTE_agreement = "agreement"; //是否赞成

    public static final String ATTRIBUTE_exchangemeetingid = "exchangemeetingid"; //群组id
    public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids"; //短信通知结果人
    public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";

    private int state;
    /**
     * Written under the attribute name replyid, not id.
     */
    private int id;
    /**
     * Set through setRequestId; toXML writes it as both subjectid and exchangemeetingid.
     */
    private long subjectid;
    private int userid;
    private String systemmsg;
    private String content;
    /**
     * Set by setToUser and written under the singular attribute name touser. It is one string
     * stored as given, and each call replaces the previous value.
     */
    private String tousers; //接收人
    private String createdate;
    private int istop;
    private int isnew;
    private int rootid;
    private String attids;
    private int globalno;
    private int baseid;
    private String refids;
    private String updatetime;
    private int isdel;
    /**
     * Each of these four public reward fields is serialized only when positive, so a value of 0
     * cannot be told apart from an unset one in the output.
     */
    public int touserid; //被打赏人
    public int gratuitynumber; //打赏数量
    public int gratuitymoney; //打赏金额
    public int agreement; //是否赞成

    /**
     * getComments returns this live list and addComment appends to it, so insertion order is
     * output order.
     */
    private List<SubjectCommentInfo> comments = new ArrayList<>();
    private int client = 3;
    private int topformid;
    private String userName;
    private String avatar;
    private int sex;
    private String roleName;
    private String departName;

    /**
     * Written only when non-null, while smsremindreplyer below is written only when positive.
     */
    public String smsreminduserids; //短信通知结果人
    public int smsremindreplyer;


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public SubjectReplyInfo() {
        client = 3;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRequestId() {
        return subjectid;
    }

    public void setRequestId(long requestid) {
        this.subjectid = requestid;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getSystemmsg() {
        return systemmsg;
    }

    /**
     * Despite the parameter name, this stores into systemmsg, which is serialized under the
     * systemmsg attribute.
     */
    public void setSystemmsg(String refcontent) {
        this.systemmsg = refcontent;
    }

    public int getIsTop() {
        return istop;
    }

    public void setIsTop(int istop) {
        this.istop = istop;
    }

    public String getAttIds() {
        return attids;
    }

    public void setAttIds(String attids) {
        this.attids = attids;
    }

    public int getGlobalNo() {
        return globalno;
    }

    public void setGlobalNo(int globalno) {
        this.globalno = globalno;
    }

    public String getRefIds() {
        return refids;
    }

    public void setRefIds(String refids) {
        this.refids = refids;
    }

    public int getBaseId() {
        return baseid;
    }

    public void setBaseId(int baseid) {
        this.baseid = baseid;
    }

    public String getUpdateTime(){
        return updatetime;
    }

    public void setUpdateTime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getIsDel(){
        return isdel;
    }

    public void setIsDel(int isdel) { this.isdel = isdel;  }


    public List<SubjectCommentInfo> getComments() {
        return comments;
    }

    public void addComment(SubjectCommentInfo comment) {
        this.comments.add(comment);
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public int getTopformid() {
        return topformid;
    }

    public void setTopformid(int topformid) {
        this.topformid = topformid;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public int getRootid() {
        return rootid;
    }

    public void setRootid(int rootid) {
        this.rootid = rootid;
    }

    public String getToUsers() {
        return tousers;
    }

    public void setToUser(String tousers) {
        this.tousers = tousers;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    /**
     * 基本字段和评论信息
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // 固定数据
        buf.append(String.format("<%s", ELEMENT_NAME));
        // Every attribute is guarded the same way, so negative ints are dropped just like zero.
        if (id > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ID, id);
        if (subjectid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_subjectid, subjectid);
        if (userid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userid);
        if (systemmsg != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_systemmsg, systemmsg);
        if (tousers != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TO_USER, tousers);
        if (createdate != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createdate, createdate);
        if (istop > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_TOP, istop);
        if (isnew > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isnew, isnew);
        if (rootid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_rootid, rootid);
        if (attids != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATTIDS, attids);
        if (globalno > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_GLOBAL_NO, globalno);
        if (refids != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REF_IDS, refids);
        if (baseid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_BASE_ID, baseid);
        if (topformid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_topformid, topformid);
        if (updatetime != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
        if (isdel > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);

        if (client > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
        if (state > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATE, state);
        //reward
        if (touserid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_touserid, touserid);
        if (gratuitymoney > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_gratuitymoney, gratuitymoney);
        if (gratuitynumber > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_gratuitynumber, gratuitynumber);
        if (agreement > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_agreement, agreement);
        //短信通知
        if (subjectid > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_exchangemeetingid, subjectid);
        if (smsreminduserids != null)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_smsreminduserids, smsreminduserids);
        if (smsremindreplyer > 0)
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_smsremindreplyer, smsremindreplyer);

        // Content or any comment forces the open-and-close form. An empty but non-null content
        // string still does, which gives an empty content element. Otherwise the element closes
        // itself; for example, a fresh object yields reply with only the client attribute and then
        // "/>".
        if (content != null || comments.size() > 0) {
            // 结束第一个标签
            buf.append(">");
            // 封装数据

            //1、Content内容
            if (content != null)
                buf.append(String.format("<%s>%s</%s>", FIELD_CONTENT,
                        convertXMLKeyword(content), FIELD_CONTENT));
            //2、评论内容
            if (comments.size() > 0) {
                for (SubjectCommentInfo entry : comments) {
                    // Comments are appended after content, so the content element, when present,
                    // always comes first inside reply.
                    buf.append(entry.toXML());
                }
            }

            // 关闭tag
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();

    }

}
