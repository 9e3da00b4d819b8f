/*
 * Represents one punishment setting (type, base score, multiplier and rule text) and serializes it
 * as a self-closing punishset element. Each int is written only when positive, and details only
 * when non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 目标对象：EfficiencyPunishsetInfo
 */
public class EfficiencyPunishsetInfo extends BaseModel implements Serializable {
    public static final String ATTRIBUTE_punishsetid = "punishsetid";
    public static final String ATTRIBUTE_punishtypeid = "punishtypeid";
    public static final String ATTRIBUTE_score = "score";
    public static final String ATTRIBUTE_multiple = "multiple";
    public static final String ATTRIBUTE_details = "details";

    public static final String ELEMENT_NAME = "punishset";

    /**
     *标识
     */
    public int punishsetid;
    /**
     *处罚类型标识
     */
    public int punishtypeid;
    /**
     *基数
     */
    public int score;
    /**
     *乘数
     */
    public int multiple;
    /**
     *规则说明
     */
    public String details;

    /**
     * All five stored values are candidates for output, written in the order punishsetid,
     * punishtypeid, score, multiple, details. A fully default object yields "<punishset/>".
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s", ELEMENT_NAME));

        if (punishsetid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishsetid, punishsetid);
        }
        if (punishtypeid > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_punishtypeid, punishtypeid);
        }
        if (score > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_score, score);
        }
        // A multiple of 0 is omitted rather than written, so a reader cannot tell it apart from an
        // unset multiplier.
        if (multiple > 0) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_multiple, multiple);
        }
        if (details != null) {
            GenerateSimpleXmlAttribute(buf, ATTRIBUTE_details, details);
        }
        buf.append("/>");
        return buf.toString();
    }
}
