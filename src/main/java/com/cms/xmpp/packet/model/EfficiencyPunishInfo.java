/*
 * Carries one punishment record for a user within a cycle, with role and department names and the
 * scoring inputs, and serializes it as a self-closing punish element in toXML. Numeric fields,
 * including the float calcscore, are written only when greater than zero. String fields are
 * written only when non-null. Attributes always follow the fixed order of the if-chain.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 目标对象：EfficiencyPunishInfo
 */
public class EfficiencyPunishInfo extends BaseModel implements Serializable {
    public static final String ATTRIBUTE_punishid = "punishid";
    public static final String ATTRIBUTE_userid = "userid";
    public static final String ATTRIBUTE_realname = "realname";
    public static final String ATTRIBUTE_cycleid = "cycleid";
    public static final String ATTRIBUTE_cyclename = "cyclename";
    public static final String ATTRIBUTE_roleid = "roleid";
    public static final String ATTRIBUTE_rolename = "rolename";
    public static final String ATTRIBUTE_departid = "departid";
    public static final String ATTRIBUTE_departname = "departname";
    public static final String ATTRIBUTE_punishsetid = "punishsetid";
    public static final String ATTRIBUTE_punishtypeid = "punishtypeid";
    public static final String ATTRIBUTE_score = "score";
    public static final String ATTRIBUTE_multiple = "multiple";
    public static final String ATTRIBUTE_details = "details";
    public static final String ATTRIBUTE_calcscore = "calcscore";
    public static final String ATTRIBUTE_punishresult = "punishresult";
    public static final String ATTRIBUTE_createtime = "createtime";
    public static final String ATTRIBUTE_sex = "sex";
    public static final String ATTRIBUTE_avatar = "avatar";

    public int itemType;
    public int loadingState;
    public String loadingText;
    public static final String ELEMENT_NAME = "punish";

    public int punishid;
    public int userid;
    public String realname;
    public int cycleid;
    public String cyclename;
    public int roleid;
    public String rolename;
    public int departid;
    public String departname;
    public int punishsetid;
    public int punishtypeid;
    /**
     * score, multiple and calcscore are separate fields, and nothing in this class derives
     * calcscore from the other two. Callers must set each value they want written.
     */
    public int score;
    public int multiple;
    public String details;
    /**
     * calcscore is a float, unlike the other numeric fields. A value of 0.0, any negative value or
     * NaN fails the > 0 test in toXML and is left out.
     */
    public float calcscore;
    public int punishresult;
    public String createtime;

    public int sex;

    public String avatar;

    @Override
    public String toXML() {
        // Starts the element as "<punish" with no closing bracket, so the attributes can follow on
        // the same tag.
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));

        // Ids use > 0 as the presence test, so an id of 0 is treated as unset. For example,
        // punishid 12 with userid 0 writes only punishid.
        if (punishid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishid, punishid);
        }
        if (userid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, userid);
        }
        if (realname != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_realname, realname);
        }
        if (cycleid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_cycleid, cycleid);
        }
        if (cyclename != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_cyclename, cyclename);
        }
        if (roleid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_roleid, roleid);
        }
        if (rolename != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_rolename, rolename);
        }
        if (departid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_departid, departid);
        }
        if (departname != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_departname, departname);
        }
        if (punishsetid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishsetid, punishsetid);
        }
        if (punishtypeid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishtypeid, punishtypeid);
        }
        if (score > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_score, score);
        }
        if (multiple > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_multiple, multiple);
        }
        if (details != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_details, details);
        }
        // Uses a float comparison: calcscore 0.5 is written, while 0.0 or -1.5 is skipped.
        if (calcscore > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_calcscore, calcscore);
        }
        if (punishresult > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishresult, punishresult);
        }
        if (createtime != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createtime, createtime);
        }
        // sex is written only when positive, so 0 cannot be told apart from an unset value in the
        // output.
        if (sex > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_sex, sex);
        }
        if (avatar != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_avatar, avatar);
        }
        // The punish element never has children and always ends with "/>".
        buf.append("/>");
        return buf.toString();
    }
}
