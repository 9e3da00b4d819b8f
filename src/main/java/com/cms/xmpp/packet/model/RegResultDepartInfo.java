/*
 * Holds one department's result record and writes it as a self-closing resultdpeart element. An
 * int field is written only when it is non-zero, and a string field only when it is non-null.
 * RegResultDepartsInfo gathers these records and wraps them in a list element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 同步数据 部门信息类
 */
public class RegResultDepartInfo extends BaseModel implements Serializable {
	
	public static final String ELEMENT_NAME = "resultdpeart";
	public static final String ATTRIBUTE_DEPARTID = "departid ";
	public static final String ATTRIBUTE_DEPARTNAME = "departname";
	public static final String ATTRIBUTE_DEPARTNUM = "departnum";
	public static final String ATTRIBUTE_TRUENUM = "truenum";
	public static final String ATTRIBUTE_FALSES = "falses";
	
	private int departId;
	private String departName;
	private int departnum;
	private int truenum;
	private String falses;
	
	public RegResultDepartInfo() {

	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", RegResultDepartInfo.ELEMENT_NAME));
        // Attributes are written in this order: departid, departname, departnum, truenum, falses.
        // Each int is tested with != 0, so a record with truenum 0 writes no truenum attribute,
        // while a negative value is still written.
        if (departId != 0) {
			GenerateSimpleXmlAttribute(sb, RegResultDepartInfo.ATTRIBUTE_DEPARTID, departId);
		}
		if (departName != null) {
			GenerateSimpleXmlAttribute(sb, RegResultDepartInfo.ATTRIBUTE_DEPARTNAME, departName);
		}
		if (departnum != 0) {
			GenerateSimpleXmlAttribute(sb, RegResultDepartInfo.ATTRIBUTE_DEPARTNUM, departnum);
		}
		if (truenum != 0) {
			GenerateSimpleXmlAttribute(sb, RegResultDepartInfo.ATTRIBUTE_TRUENUM, truenum);
		}
		if (falses != null) {
			GenerateSimpleXmlAttribute(sb, RegResultDepartInfo.ATTRIBUTE_FALSES, falses);
		}
		// The element is always self-closing. If nothing is set, the result is just
		// "<resultdpeart/>".
		sb.append("/>");
		return sb.toString();
	}


	public int getDepartId() {
		return departId;
	}


	public void setDepartId(int departId) {
		this.departId = departId;
	}


	public String getDepartName() {
		return departName;
	}


	public void setDepartName(String departName) {
		this.departName = departName;
	}


	public int getDepartnum() {
		return departnum;
	}


	public void setDepartnum(int departnum) {
		this.departnum = departnum;
	}


	public int getTruenum() {
		return truenum;
	}


	public void setTruenum(int truenum) {
		this.truenum = truenum;
	}


	public String getFalses() {
		return falses;
	}


	public void setFalses(String falses) {
		this.falses = falses;
	}



}
