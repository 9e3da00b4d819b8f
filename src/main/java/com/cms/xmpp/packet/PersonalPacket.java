/*
 * Query IQ in the mos:iq:personal namespace for profile data, whose only attribute is an optional
 * isdesc flag.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.PersonalInfo;

/**
 * 个人资料 IQ packet
 */
public class PersonalPacket extends BaseIQ<PersonalInfo> {

    public static final String NAME_SPACE = "mos:iq:personal";
    public static final String ELEMENT_NAME = "query";
    public static final String ISDESC = "isdesc";

    public PersonalPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    private int isdesc;

    public int getIsdesc() {
        return isdesc;
    }

    public void setIsdesc(int isdesc) {
        this.isdesc = isdesc;
    }
    @Override
    public String getAttributesXML() {
        // Any nonzero isdesc, negatives included, is written, for example isdesc 1 gives
        // isdesc="1"; zero gives an empty string.
        String attributesXML = isdesc != 0 ?String.format(" %s=\"%s\"", ISDESC, isdesc):"";
        return attributesXML;
    }
}
