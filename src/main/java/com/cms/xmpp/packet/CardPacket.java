/*
 * Card packet built on BaseIQ<CardInfo> for the mos:iq:id namespace. The constructor hands the
 * element name and namespace to BaseIQ, and this class supplies the attribute text through
 * getAttributesXML. Callers set the id fields through setters, and each field that is set becomes
 * one escaped attribute.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CardInfo;

public class CardPacket extends BaseIQ<CardInfo> {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:id";

	public static final String ATTRIBUTE_IDNAME = "idname";
	public static final String ATTRIBUTE_IDIMAGEID = "idimageid";
	public static final String ATTRIBUTE_IDNUMBER = "idnumber";
	public static final String ATTRIBUTE_IDTYPE = "idtype";
	public static final String ATTRIBUTE_IDSTATE = "idstate";
	public static final String ISDESC = "isdesc";
	private int isdesc;

	private String idstate;

	private String idtype;

	private String idnumber;

	private String idimageid;

	private String idname;

	private String userid;

	/**
	 * Written as iscard only when positive; like userid, it has no ATTRIBUTE_ constant.
	 */
	private int iscard;




	public int getIscard() {
		return iscard;
	}

	public void setIscard(int iscard) {
		this.iscard = iscard;
	}

	public CardPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	public int getIsdesc() {
		return this.isdesc;
	}

	public void setIsdesc(int isdesc) {
		this.isdesc = isdesc;
	}

	/**
	 * Returns only attributes, each with a leading space, in the fixed order isdesc, idstate,
	 * idtype, idnumber, idimageid, idname, userid, iscard. For example, isdesc 1 and idname "A&B"
	 * give  isdesc="1" idname="A&amp;B".
	 */
	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();

		// isdesc is written for any non-zero value, so negatives are sent too, while iscard below
		// needs a positive value.
		if (this.isdesc != 0)
			this.GenerateSimpleXmlAttribute(sb, ISDESC, this.isdesc);
		if (this.idstate != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDSTATE, this.idstate);
		if (this.idtype != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDTYPE, this.idtype);
		if (this.idnumber != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDNUMBER, this.idnumber);
		if (this.idimageid != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDIMAGEID, this.idimageid);
		if (this.idname != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDNAME, this.idname);
		if (this.userid != null)
			this.GenerateSimpleXmlAttribute(sb, "userid", this.userid);
		if(this.iscard > 0){
			this.GenerateSimpleXmlAttribute(sb, "iscard", this.iscard);
		}
		return sb.toString();
	}

	/**
	 * Does not skip null values, and String.format would write a null as the text null, so each
	 * call above is guarded by a check first.
	 */
	public void GenerateSimpleXmlAttribute(StringBuilder sb, String name, Object value) {
		if (value instanceof String)
			sb.append(String.format(" %s=\"%s\"", name, convertXMLKeyword(value)));
		else
			sb.append(String.format(" %s=\"%s\"", name, value));
	}

	/**
	 * Escapes & first, then <, > and the double quote; non-String values come back unchanged.
	 */
	protected Object convertXMLKeyword(Object value) {
		if (value instanceof String) {
			String svalue = (String) value;
			String copy = svalue.replaceAll("&", "&amp;");
			copy = copy.replaceAll("<", "&lt;");
			copy = copy.replaceAll(">", "&gt;");
			copy = copy.replaceAll("\"", "&quot;");
			return copy;
		} else {
			return value;
		}
	}

	public String getIdstate() {
		return idstate;
	}

	public void setIdstate(String idstate) {
		this.idstate = idstate;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getIdimageid() {
		return idimageid;
	}

	public void setIdimageid(String idimageid) {
		this.idimageid = idimageid;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
