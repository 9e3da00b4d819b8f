/*
 * Query IQ in the mos:iq:indicator namespace whose only attribute is the module id selecting which
 * unread system notices to read.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.IndicatorInfo;

/**
 * 系统通知，读取系统未读信息 IQ packet
 */
public class IndicatorPacket extends BaseIQ<IndicatorInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:indicator";
    public static final String MODULE_ID = "moduleid";
    /**
     * 1:会议， 2：工作流审批，3:公告,4:网盘，5:新招聘，6:共享日程,7:部门通知,9:业务申请审批
     */
    private int moduleId;

    public IndicatorPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    @Override
    public String getAttributesXML() {

        // The moduleid attribute is always written, even for the default 0; with moduleId 3 the
        // text is a space followed by moduleid="3".
        String attributesXML = String.format(" %s=\"%s\"", MODULE_ID, this.moduleId);
		return attributesXML;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }
}
