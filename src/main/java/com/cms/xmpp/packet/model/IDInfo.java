/*
 * Holds five text fields for an identity record (state, type, name, number and image id) and
 * writes them as attributes of one self-closing id element. Each is written only when not null, so
 * an empty string still yields an attribute with an empty value.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class IDInfo extends BaseModel {
	public static final String ELEMENT_NAME          = "id";
	public static final String ATTRIBUTE_IDSTATE     = "idstate";
	public static final String ATTRIBUTE_IDTYPE      = "idtype";
	public static final String ATTRIBUTE_IDNUMBER    = "idnumber";
	public static final String ATTRIBUTE_IDIMAGEID   = "idimageid";
	public static final String ATTRIBUTE_IDNAME   	 = "idname";
	private String  idstate;
	private String  idtype;
	private String  idname;
	private String  idnumber;
	private String  idimageid;
	/**
	 * @return the idstate
	 */
	public String getIdstate() {
		return idstate;
	}
	/**
	 * @param idstate the idstate to set
	 */
	public void setIdstate(String idstate) {
		this.idstate = idstate;
	}
	/**
	 * @return the idtype
	 */
	public String getIdtype() {
		return idtype;
	}
	/**
	 * @param idtype the idtype to set
	 */
	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}
	/**
	 * @return the idnumber
	 */
	public String getIdnumber() {
		return idnumber;
	}
	/**
	 * @param idnumber the idnumber to set
	 */
	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
	/**
	 * @return the idimageid
	 */
	public String getIdimageid() {
		return idimageid;
	}
	/**
	 * @param idimageid the idimageid to set
	 */
	public void setIdimageid(String idimageid) {
		this.idimageid = idimageid;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		// The element is always produced; with every field null the result is just "<id" followed
		// by " />".
		builder.append(String.format("<%s", ELEMENT_NAME));
		if(idstate != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IDSTATE, idstate);
		}
		if(idtype != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IDTYPE, idtype);
		}
		if(idnumber != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IDNUMBER,
					idnumber);
		}
		if(idimageid != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IDIMAGEID,
					idimageid);
		}
		// idname is written last although it is declared third, so attribute order follows this
		// method and not the field order.
		if(idname != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IDNAME, idname);
		}
		builder.append(" />");
		return builder.toString();
	}
	
	

}
