/*
 * Query IQ in the mos:iq:membernews namespace that writes its own child element, with an optional
 * isgetmembernews attribute followed by every MemberNewsInfo item.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MemberNewsInfo;

/**
 * 通知堂成员消息盒子
 */
public  class MemberNewsPacket extends BaseIQ<MemberNewsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:membernews";
    public static final String ATTRIBUTE_ISGETMEMBERNEWS = "isgetmembernews";
    /**
     * 0，清除角标，1代表获取角标信息
     */
    private int isgetmembernews = 1;
    public MemberNewsPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }


    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        // Only positive values are written, so a value of 0 produces no attribute at all; with the
        // default the opening tag reads query xmlns="mos:iq:membernews" isgetmembernews="1".
        if(isgetmembernews > 0){
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISGETMEMBERNEWS, isgetmembernews));
        }
        sb.append(">");
       for (MemberNewsInfo item : items) {
            sb.append(item.toXML());
        }
        sb.append(String.format("</%s>", ELEMENT_NAME));
        return sb.toString();
    }
}
