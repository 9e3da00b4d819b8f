/*
 * Builds the query child of an IQ in the mos:iq:seaaddress namespace from public fields set by the
 * caller. The isadd, isdel and isupload ints appear as attributes only when above zero, and phone
 * only when non-null, after XML escaping. An attached SeaFriendAddressesInfo becomes the element
 * body; without it the element self-closes.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeaFriendAddressesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SeaFriendPhonePacket extends IQ {
    public SeaFriendPhonePacket() {
    }

    public static final String NAME_SPACE = "mos:iq:seaaddress";
    public static final String ELEMENT_NAME = "query";

    public static final String ATTRIBUTE_isdel = "isdel";
    public int isdel;
    public static final String ATTRIBUTE_isadd = "isadd";
    public int isadd;
    public static final String ATTRIBUTE_isupload = "isupload";
    public int isupload;
    public static final String ATTRIBUTE_phone = "phone";
    public String phone;

    public SeaFriendAddressesInfo seaFriendAddressesInfo;

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME,
                NAME_SPACE));
        // Attributes come out in the order isadd, isdel, isupload, phone; e.g. isdel = 1 and phone
        // = "123" give <query xmlns="mos:iq:seaaddress" isdel="1" phone="123"/>.
        if (isadd > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isadd,
                    isadd));
        if (isdel > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdel,
                    isdel));
        if (isupload > 0)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isupload,
                    isupload));
        if (phone != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_phone,
                    StringUtils.escapeForXML(phone)));

        if (seaFriendAddressesInfo != null) {
            buf.append(">");
            buf.append(seaFriendAddressesInfo.toXML());
            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}
