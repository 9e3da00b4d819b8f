/*
 * Builds the child XML of an ad query IQ. When adsInfo is null it writes an empty, self-closing
 * query element; otherwise it writes a query element that wraps adsInfo's own XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AdsInfo;

import org.jivesoftware.smack.packet.IQ;

public class AdsPacket extends IQ {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:ad";

    public AdsInfo adsInfo;


    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        // If adsInfo is set but holds no ads, the result is an opening and closing query pair with
        // nothing between them.
        if (adsInfo != null) {
            buf.append(">");

            if (adsInfo != null && adsInfo.getAds().size() > 0) {
                buf.append(adsInfo.toXML());
            }

            buf.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}
