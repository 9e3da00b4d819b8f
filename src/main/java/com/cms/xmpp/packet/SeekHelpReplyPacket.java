/*
 * Carries up to two SeekHelpRepliesInfo models in a query IQ under mos:iq:askhelpreply, overriding
 * the base class's serialization and item handling. getChildElementXML puts the inherited
 * getAttributesXML output in the opening tag and then appends info followed by otherInfo. addItem
 * fills only info, so otherInfo has to be set through its setter.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;

import java.util.ArrayList;

public class SeekHelpReplyPacket extends BaseIQ<SeekHelpRepliesInfo> {
    public static final String NAME_SPACE = "mos:iq:askhelpreply";
    public static final String ELEMENT_NAME = "query";

    public SeekHelpReplyPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    private SeekHelpRepliesInfo info;
    /**
     * Assigned only by setOtherInfo; addItem never touches it.
     */
    private SeekHelpRepliesInfo otherInfo;

    /**
     * Always writes an explicit end tag, even when both models are null, giving <query
     * xmlns="mos:iq:askhelpreply"></query> plus any inherited attributes.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"%s>", ELEMENT_NAME,
                NAME_SPACE, this.getAttributesXML()));
        if (info != null) {
            buf.append(this.info.toXML());
        }
        if (otherInfo != null) {
            buf.append(this.otherInfo.toXML());
        }
        buf.append(String.format("</%s>", ELEMENT_NAME));

        return buf.toString();
    }

    /**
     * Replaces rather than accumulates: a second call discards the first item.
     */
    @Override
    public void addItem(SeekHelpRepliesInfo item) {
        this.info = item;
    }

    /**
     * Builds a fresh list with zero, one or two entries, info before otherInfo, so changing the
     * list does not change the packet.
     */
    @Override
    public ArrayList<SeekHelpRepliesInfo> getItems() {
        ArrayList<SeekHelpRepliesInfo> list = new ArrayList<SeekHelpRepliesInfo>();
        if (info != null) {
            list.add(this.info);
        }
        if (otherInfo != null) {
            list.add(this.otherInfo);
        }
        return list;
    }


    public SeekHelpRepliesInfo getInfo() {
        return info;
    }

    public void setInfo(SeekHelpRepliesInfo info) {
        this.info = info;
    }

    public SeekHelpRepliesInfo getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(SeekHelpRepliesInfo otherInfo) {
        this.otherInfo = otherInfo;
    }
}
