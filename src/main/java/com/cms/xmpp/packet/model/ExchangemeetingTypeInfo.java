/*
 * Holds one exchange meeting type and turns it into a self-closing exchangemeetingtype element
 * through toXML. typeid and rootid are written only when greater than zero, typename and
 * updatetime only when not null, and the boolean isdelete only when it is true.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One exchange meeting type.
 */
public class ExchangemeetingTypeInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "exchangemeetingtype";
	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_TYPENAME = "typename";
	public static final String ATTRIBUTE_ROOTID = "rootid";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_ISDELETE = "isdelete";

	private int typeid;
	private String typename;
	private int rootid;
	private String updatetime;
	private boolean isdelete;

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public boolean isIsdelete() {
		return isdelete;
	}

	public void setIsdelete(boolean isdelete) {
		this.isdelete = isdelete;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (typeid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
		if (typename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPENAME, typename);
		if (rootid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ROOTID, rootid);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		// Only true is written. A false isdelete produces no isdelete attribute, so the XML never
		// carries an explicit false value, and a reader must take a missing attribute as not
		// deleted.
		if (isdelete)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDELETE, isdelete);
		sb.append("/>");
		return sb.toString();
	}
}
