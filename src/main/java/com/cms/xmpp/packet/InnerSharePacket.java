/*
 * Query IQ in the mos:iq:share namespace that overrides the child element so that it serializes
 * only its first InnerShareInfo item.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.InnerShareInfo;

public class InnerSharePacket extends BaseIQ<InnerShareInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:share";
    public InnerSharePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        // The first item's toXML output is placed inside the opening tag, before the " >", where
        // attributes go; later items are not written, and an empty list gives just the namespace.
        sb.append(String.format("<%s xmlns=\"%s\"%s >", elementName, nameSpace,items.size()!=0?items.get(0).toXML(): ""));
        sb.append(String.format("</%s>", elementName));
        return sb.toString();
    }
}
