/*
 * Query IQ under mos:iq:subject for SubjectsInfo items, extended with optional pulltype and mod
 * attributes that its getAttributesXML override supplies.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SubjectsInfo;

public class SubjectPacket extends BaseIQ<SubjectsInfo> {
    public static final String NAME_SPACE = "mos:iq:subject";
    public static final String ELEMENT_NAME = "query";

    public static final String ATTRIBUTE_pulltype = "pulltype";
    private String pulltype;
    public static final String ATTRIBUTE_MOD = "mod";
    //增值模块标识 1 安全 2 门户
    private int mod;

    public String getPulltype() {
        return pulltype;
    }

    public void setPulltype(String pulltype) {
        this.pulltype = pulltype;
    }

    public int getMod() {
        return mod;
    }

    public void setMod(int mod) {
        this.mod = mod;
    }

    /**
     * pulltype is written first when non-null, then mod when non-zero; pulltype "1" with module id
     * 35 gives pulltype="1" mod="2".
     */
    @Override
    public String getAttributesXML() {
        StringBuilder buf = new StringBuilder();
        if (pulltype != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_pulltype,
                    pulltype));
        if (mod != 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
        return buf.toString();
    }

    /**
     * Module id 29 maps to mod 1 and 35 to mod 2; other ids keep mod at 0, which suppresses the
     * attribute.
     */
    public SubjectPacket(int moduleId) {
        super(ELEMENT_NAME, NAME_SPACE);
        if (moduleId == 29) {
            this.setMod(1);
        } else if (moduleId == 35) {
            this.setMod(2);
        }
    }

}
