/*
 * Holds one department-and-role pairing of a user and writes it as a self-closing sector element.
 * The three-argument constructor fills roleId, departId and ismain; enterpriseid and departname
 * are public and set by direct assignment.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One department and role of a user.
 */
public class UserSectorInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "sector";
	public static final String ATTRIBUTE_RID = "rid";
	public static final String ATTRIBUTE_DID = "did";
	public static final String ATTRIBUTE_ISMAIN = "ismain";
	public static final String ATTRIBUTE_ENTERPRISEID = "enterpriseid";
	public static final String ATTRIBUTE_DEPARTNAME = "departname";

	/**
	 * roleId and departId are written under the short names rid and did.
	 */
	private int roleId;
	private int departId;
	private boolean ismain;
	private String roleName;
	public int enterpriseid;
	public String departname;

	public UserSectorInfo() {
	}

	public UserSectorInfo(int roleId, int departId, boolean ismain) {
		this.roleId = roleId;
		this.departId = departId;
		this.ismain = ismain;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public boolean isIsmain() {
		return ismain;
	}

	public void setIsmain(boolean ismain) {
		this.ismain = ismain;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * The order is rid, did, ismain, enterpriseid, departname. Ints need a value above zero,
	 * departname needs a non-null value, and ismain is written only when true. new
	 * UserSectorInfo(3, 10, false) therefore gives a sector element with rid and did only.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (roleId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RID, roleId);
		if (departId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DID, departId);
		if (ismain)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISMAIN, ismain);
		if (enterpriseid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ENTERPRISEID, enterpriseid);
		if (departname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DEPARTNAME, departname);
		sb.append("/>");
		return sb.toString();
	}
}
