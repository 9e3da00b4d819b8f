/*
 * Query IQ under mos:iq:subjectcomment for SubjectCommentsInfo items, with an optional mod
 * attribute derived from a module id.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SubjectCommentsInfo;

public class SubjectCommentsPacket extends BaseIQ<SubjectCommentsInfo> {
    public static final String NAME_SPACE = "mos:iq:subjectcomment";
    public static final String ELEMENT_NAME = "query";

    public static final String ATTRIBUTE_MOD = "mod";
    //增值模块标识 1 安全 2 门户
    private int mod;

    public int getMod() {
        return mod;
    }

    public void setMod(int mod) {
        this.mod = mod;
    }

    /**
     * Replaces the inherited attribute output, so mod is the only attribute sent; a mod of 0
     * yields an empty string.
     */
    @Override
    public String getAttributesXML() {
        StringBuilder buf = new StringBuilder();
        if (mod != 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
        return buf.toString();
    }

    /**
     * Module id 29 becomes mod 1 and 35 becomes mod 2; any other id leaves mod at 0 and no
     * attribute.
     */
    public SubjectCommentsPacket(int moduleId) {
        super(ELEMENT_NAME, NAME_SPACE);
        if (moduleId == 29)
            this.setMod(1);
        else if (moduleId == 35)
            this.setMod(2);
    }
}
