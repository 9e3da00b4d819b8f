/*
 * Query IQ in the mos:iq:invitelink namespace whose attributes describe the department, role,
 * verification flag and addto target of an invite link.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.InviteLinkInfo;

public class InviteLinkPacket extends BaseIQ<InviteLinkInfo> {
    public static final String ADDTO = "addto";
        public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:invitelink";
    public static final String ROLEID_ID = "roleid";
    public static final String DEPARTID = "departid";
    public static final String VERIFY = "verify";  //是否需要验证 0否

    public InviteLinkPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public int addto;

    /**
    * 是否需要验证 0否
    */
    private int verify;
    /**
     * 部门id
     */
    private int departid;

    @Override
    public String getAttributesXML() {
        // With departid above zero all four values are written, for example departid 5, roleid 2,
        // verify 0, addto 1 gives departid="5" roleid="2" verify="0" addto="1". Otherwise only
        // addto is written when it is zero or more, and a negative addto gives an empty string.
        // The attribute names are typed as literals here, so the constants above do not affect
        // this output.
        String str="";
        if (departid>0)
            str=" departid=\""+departid+"\" roleid=\""+roleid+"\" verify=\""+verify+"\" addto=\""+addto+"\"";
        else if(addto>=0)
            str=" addto=\""+addto+"\"";
        return str;
    }

    public int getDepartid() {
        return departid;
    }

    public void setDepartid(int departid) {
        this.departid = departid;
    }

    /**
     * 角色 id
     */
    private int roleid;

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }
}
