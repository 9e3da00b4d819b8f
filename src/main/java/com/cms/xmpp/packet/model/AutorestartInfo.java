/*
 * Carries the settings of one autorestart entry as public fields and renders them as a
 * self-closing autorestart element. String fields are written when they are non-null and int
 * fields when they are above zero, so 0 means unset and cannot itself be sent. There are no
 * accessors; callers assign the fields directly, and toXML reads them when it is called.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class AutorestartInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "autorestart";
    public static final String ATTRIBUTE_sd1 = "sd1";
    public static final String ATTRIBUTE_ed1 = "ed1";
    public static final String ATTRIBUTE_rd = "rd";
    /**
     * The constant is named rf but holds "fd", and it is the attribute that carries the fd field.
     */
    public static final String ATTRIBUTE_rf = "fd";
    public static final String ATTRIBUTE_autodate1Val = "autodate1val";
    public static final String ATTRIBUTE_autodate2Val = "autodate2val";
    public static final String ATTRIBUTE_autoreplydays = "autoreplydays";
    public static final String ATTRIBUTE_autofinishidays = "autofinishidays";
    /**
     * Attribute names are emitted exactly as these constants spell them, e.g. atuodayval and
     * autofinishidays, so the receiving side must use the same spelling.
     */
    public static final String ATTRIBUTE_atuodayval = "atuodayval";
    public static final String ATTRIBUTE_weeks = "weeks";
    public static final String ATTRIBUTE_months = "months";
    public static final String ATTRIBUTE_txt = "txt";


    /**
     * sd1 and ed1 are copied into the output as given; no date format is checked here.
     */
    public String sd1;
    public String ed1;
    public int rd;
    public int fd;
    public String autodate1Val;
    public String autodate2Val;
    public int autoreplydays;
    public int autofinishidays;
    public int atuodayval;
    public String weeks;
    public String months;
    public String txt;
    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if (sd1 != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_sd1, sd1);
        }
        if (ed1 != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ed1, ed1);
        }
        if (rd > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rd, rd);
        }
        if (fd > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rf, fd);
        }
        if (autodate1Val != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_autodate1Val, autodate1Val);
        }
        if (autodate2Val != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_autodate2Val, autodate2Val);
        }
        if (autoreplydays > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_autoreplydays, autoreplydays);
        }
        if (autofinishidays > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_autofinishidays, autofinishidays);
        }
        if (atuodayval > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_atuodayval, atuodayval);
        }
        if (weeks != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_weeks, weeks);
        }
        if (months != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_months, months);
        }
        if (txt != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_txt, txt);
        }
        // The element has no children, so it is always closed with />.
        sb.append("/>");
        return sb.toString();
    }
}
