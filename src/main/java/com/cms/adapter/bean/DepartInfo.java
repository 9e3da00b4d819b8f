/*
 * Describes a department node with its members; all fields are public and set directly.
 */
package com.cms.adapter.bean;

import com.cms.xmpp.packet.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**群组部门Json实体*/
public class DepartInfo implements Serializable {
    private static final long serialVersionUID = 5479225173704109940L;
	public int rowid;
	public int departId;
	public String departName;
	public int parentid ;
	public int enterpriseid;
	public int status = 1;
	public int sort;
	public String industrytext;
	public String logo;
	/**
	 * Stays null until assigned, unlike originMember, which starts empty so callers can add to it
	 * at once.
	 */
	public ArrayList<AdapterInviteMember> inviteMember;
	public ArrayList<UserInfo> originMember = new ArrayList<>();
    public int childNodeTotalCount;
}
