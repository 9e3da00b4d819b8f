/*
 * Builds an IQ query in the namespace mos:iq:subjecttype, typed to SubjectTypesInfo, and adds a
 * mod attribute to the query tag only when mod is positive.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseIQ;

/**
 * 获取群组类型
 */
public class SubjectTypePacket extends BaseIQ<SubjectTypesInfo> {
    public static final String NAME_SPACE = "mos:iq:subjecttype";
    public static final String ELEMENT_NAME = "query";
    public static final String ATT_mod = "mod";
    public int mod;

    public SubjectTypePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    /**
     * 获得IQ stanza query标签的属性串，用于发送XML时使用的
     */
    @Override
    public String getAttributesXML() {

        StringBuilder buf = new StringBuilder();
        // For example, mod = 2 gives ` mod="2"`, while 0 or a negative value gives an empty string
        // and a query tag with no attributes.
        if (mod > 0)
            buf.append(String.format(" %s=\"%s\"", ATT_mod, mod));
        return buf.toString();
    }
}
