/*
 * Query IQ under mos:iq:subjecttag for SubjectTagsInfo items, with an optional mod attribute.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SubjectTagsInfo;

public class SubjectTagPacket extends BaseIQ<SubjectTagsInfo> {
    public static final String NAME_SPACE = "mos:iq:subjecttag";
    public static final String ELEMENT_NAME = "query";

    public static final String ATTRIBUTE_MOD = "mod";
    //增值模块标识
    private int mod;

    public int getMod() {
        return mod;
    }

    public void setMod(int mod) {
        this.mod = mod;
    }

    /**
     * Stores the module id as mod without mapping, so 29 is sent as mod="29"; an id of 0 sends no
     * mod attribute.
     */
    public SubjectTagPacket(int moduleId) {
        super(ELEMENT_NAME, NAME_SPACE);
        mod = moduleId;
    }

    @Override
    public String getAttributesXML() {
        StringBuilder buf = new StringBuilder();
        if (mod != 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
        return buf.toString();
    }

}
