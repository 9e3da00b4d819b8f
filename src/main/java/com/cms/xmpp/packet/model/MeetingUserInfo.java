/*
 * Describes one user's membership in a conference and writes it as a self-closing conferenceuser
 * element. toXML emits each integer attribute only when above zero and checktime only when
 * non-null. The order is fixed: conferenceid, userid, userroleid, ischeckin, checktime, sort,
 * needconfirm. The class is Serializable and holds only primitives and a String, so instances can
 * be serialized as whole objects.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class MeetingUserInfo extends BaseModel implements Serializable {

    public static final String ELEMENT_NAME = "conferenceuser";

    public static final String ATTRIBUTE_CONFERENCEID = "conferenceid";
    public static final String ATTRIBUTE_USERID = "userid";
    public static final String ATTRIBUTE_USERROLEID = "userroleid";
    public static final String ATTRIBUTE_ISCHECKIN = "ischeckin";
    public static final String ATTRIBUTE_CHECKTIME = "checktime";
    public static final String ATTRIBUTE_SORT = "sort";
    public static final String ATTRIBUTE_needconfirm = "needconfirm";

    /**
     * Kept fixed so that serialized instances stay readable across field changes that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    private long conferenceid;
    private int userid;
    private int userroleid;
    private int ischeckin;
    private int sort;
    private int needconfirm;
    private String checktime;

    /**
     * No children are ever written, so the element always ends with />; a user with only userid=12
     * set yields the conferenceuser tag carrying just the userid attribute.
     */
    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if (conferenceid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONFERENCEID, conferenceid);
        }
        if (userid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
        }
        if (userroleid > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERROLEID, userroleid);
        }
        // An ischeckin of 0 leaves the attribute out, so the output cannot tell 0 apart from never
        // set; the same holds for every integer field here.
        if (ischeckin > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISCHECKIN, ischeckin);
        }
        if (checktime != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CHECKTIME, checktime);
        }
        if (sort > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
        }
        if (needconfirm > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_needconfirm, needconfirm);
        }
        sb.append("/>");
        return sb.toString();
    }

    public int getNeedconfirm() {
        return needconfirm;
    }

    public void setNeedconfirm(int needconfirm) {
        this.needconfirm = needconfirm;
    }

    public long getConferenceid() {
        return conferenceid;
    }

    public void setConferenceid(long conferenceid) {
        this.conferenceid = conferenceid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserroleid() {
        return userroleid;
    }

    public void setUserroleid(int userroleid) {
        this.userroleid = userroleid;
    }

    public int getIscheckin() {
        return ischeckin;
    }

    public void setIscheckin(int ischeckin) {
        this.ischeckin = ischeckin;
    }

    public String getChecktime() {
        return checktime;
    }

    public void setChecktime(String checktime) {
        this.checktime = checktime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
