/*
 * Query IQ in the mos:iq:conferencereply namespace that holds at most one MeetingRepliesInfo in
 * its own info field instead of the inherited item list. addItem, setInfo, getItems and
 * getChildElementXML all read or write that one field.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MeetingRepliesInfo;

import java.util.ArrayList;

public class MeetingReplyPacket extends BaseIQ<MeetingRepliesInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:conferencereply";

    public MeetingReplyPacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        // The opening tag still includes whatever getAttributesXML returns; only the body comes
        // from info, and a null info gives an empty query element.
        sb.append(String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace,getAttributesXML()));
        // reply
        if(info != null){
            sb.append(info.toXML());
        }
        sb.append(String.format("</%s>", elementName));
        return sb.toString();
    }

    /**
     * 只有一个info
     */
    @Override
    public void addItem(MeetingRepliesInfo item) {
        // Each call replaces the previous reply rather than appending, so after two calls only the
        // second item is serialized.
        info = item;
    }

    @Override
    public ArrayList<MeetingRepliesInfo> getItems() {
        // A new list is built on each call, so adding to or clearing the returned list leaves info
        // unchanged; it holds one element, or none when info is null.
        ArrayList<MeetingRepliesInfo> res = new ArrayList<>();
        if(info != null) {
            res.add(info);
        }
        return res;
    }

    private MeetingRepliesInfo info;

    public MeetingRepliesInfo getInfo() {
        return info;
    }

    public void setInfo(MeetingRepliesInfo info) {
        this.info = info;
    }


}
