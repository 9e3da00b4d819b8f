/*
 * Carries one report a user files about another user and writes it as a self-closing element named
 * reports. Ints are written only above zero and strings only when non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One report of a user.
 */
public class ReportInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "reports";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_REPORTEDUSERID = "reporteduserid";
	public static final String ATTRIBUTE_ADDRESS = "address";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	/**
	 * toXML writes the type field under this reporttype attribute.
	 */
	public static final String ATTRIBUTE_REPORTTYPE = "reporttype";

	private int userid;
	/**
	 * This value is read only by toXML; the class offers just a setter for it.
	 */
	private int reporteduserid;
	private String address;
	private String contents;
	private int type;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setReporteduserid(int reporteduserid) {
		this.reporteduserid = reporteduserid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Attributes appear in the order userid, reporteduserid, address, contents, reporttype. For
	 * example, userid 4, reporteduserid 0 and type 2 give userid and reporttype, with no
	 * reporteduserid attribute.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		if (reporteduserid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPORTEDUSERID, reporteduserid);
		if (address != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDRESS, address);
		if (contents != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENTS, contents);
		if (type > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPORTTYPE, type);
		sb.append("/>");
		return sb.toString();
	}
}
