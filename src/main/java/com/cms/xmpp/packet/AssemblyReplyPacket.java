/*
 * Holds at most two reply records, info and otherInfo, instead of using BaseIQ's item list. Both
 * addItem and setInfo fill info, while otherInfo is set only through its setter. Serialization and
 * getItems both put info first.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AssemblyRepliesInfo;

import java.util.ArrayList;

public class AssemblyReplyPacket extends BaseIQ<AssemblyRepliesInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:procedurereply";

    private AssemblyRepliesInfo info;
    private AssemblyRepliesInfo otherInfo;

    public AssemblyReplyPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        // getAttributesXML is not overridden here, so BaseIQ's empty string leaves only the
        // namespace on the query.
        buf.append(String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace, getAttributesXML()));


        if (info != null) {
            buf.append(info.toXML());
        }
        if (otherInfo != null) {
            buf.append(otherInfo.toXML());
        }
        buf.append(String.format("</%s>", elementName));
        return buf.toString();
    }


    /**
     * Replaces info rather than appending, so a second call discards the first item. The base
     * items list is left untouched.
     */
    @Override
    public void addItem(AssemblyRepliesInfo item) {
        info = item;
    }

    /**
     * Builds a fresh list on each call, info then otherInfo, skipping nulls. Edits to the returned
     * list do not reach the packet.
     */
    @Override
    public ArrayList<AssemblyRepliesInfo> getItems() {
        ArrayList<AssemblyRepliesInfo> infos = new ArrayList<>();
        if (info != null) {
            infos.add(info);
        }
        if (otherInfo != null) {
            infos.add(otherInfo);
        }
        return infos;
    }

    public AssemblyRepliesInfo getInfo() {
        return info;
    }

    public void setInfo(AssemblyRepliesInfo info) {
        this.info = info;
    }

    public AssemblyRepliesInfo getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(AssemblyRepliesInfo otherInfo) {
        this.otherInfo = otherInfo;
    }
}
