/*
 * Query IQ in the mos:iq:learncorse namespace carrying LearnCoursesInfo items, with no overrides
 * of BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.LearnCoursesInfo;

public class LearnCoursePacket extends BaseIQ<LearnCoursesInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:learncorse";

    public LearnCoursePacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
