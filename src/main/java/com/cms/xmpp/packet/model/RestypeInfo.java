/*
 * Describes one response type, with its name, creator, verifiers, timestamps, description and
 * deletion flag, and writes it as a single self-closing restype XML element. Values arrive through
 * setters. toXML emits the attributes in a fixed order and leaves out ids at zero or below and
 * null strings, so only fields that were set appear. The class is also Serializable, with
 * serialVersionUID fixed at 1.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 反应类型。
 */
public class RestypeInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "restype";
	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_TYPENAME = "typename";
	public static final String ATTRIBUTE_CREATEUSERID = "createuserid";
	public static final String ATTRIBUTE_VERIFIERS = "verifiers";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_DESCRIPTION = "description";
	public static final String ATTRIBUTE_ISDEL = "isdel";

	/**
	 * A fixed version id lets serialized forms stay readable across builds as long as the field
	 * layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int typeid;
	private String typename;
	private int createuserid;
	/**
	 * verifiers and the time fields are plain strings, and toXML passes them on exactly as stored,
	 * with no format check.
	 */
	private String verifiers;
	private String createtime;
	private String updatetime;
	private String description;
	private boolean isdel;
	
	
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

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}

	public String getVerifiers() {
		return verifiers;
	}

	public void setVerifiers(String verifiers) {
		this.verifiers = verifiers;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (typeid > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
		}
		// These are null checks only, so an empty typename or description is still passed to the
		// attribute helper.
		if (typename != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPENAME, typename);
		}
		if (createuserid > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATEUSERID,
					createuserid);
		}
		if (verifiers != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_VERIFIERS, verifiers);
		}
		if (createtime != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME,
					createtime);
		}
		if (updatetime != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME,
					updatetime);
		}
		if (description != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIPTION,
					description);
		}
		// isdel is written unconditionally, so every element states its deletion flag, including
		// when it is false.
		this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
		sb.append("/>");
		return sb.toString();
	}

}
