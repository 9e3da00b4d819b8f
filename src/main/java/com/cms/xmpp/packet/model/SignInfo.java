/*
 * Holds one sign-in record as strings and ints and turns it into a single self-closing pushcard
 * element through toXML. Setters fill the fields. toXML reads them in a fixed order and, for each
 * one that is set, calls the inherited GenerateSimpleXmlAttribute to add that attribute to the
 * open tag, then closes the tag with '/>'.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One sign-in (punch) of a user.
 */
public class SignInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * These are the element and attribute names that toXML uses; each attribute constant pairs
	 * with the field of the same name below.
	 */
	public static final String ELEMENT_NAME = "pushcard";
	public static final String ATTRIBUTE_REMARK = "remark";
	public static final String ATTRIBUTE_LONGITUDE = "longitude";
	public static final String ATTRIBUTE_LATITUDE = "latitude";
	public static final String ATTRIBUTE_SIGNDATE = "signdate";
	public static final String ATTRIBUTE_SIGNTIME = "signtime";
	public static final String ATTRIBUTE_SIGN = "sign";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ATTIDS = "attids";
	public static final String ATTRIBUTE_DEMO = "demo";
	public static final String ATTRIBUTE_STATE = "state";
	public static final String ATTRIBUTE_ISERROR = "iserror";

	private String remark;
	private String longitude;
	private String latitude;
	private String signdate;
	private String signtime;
	private String sign;
	/**
	 * client, state and iserror are written only when above zero, so 0 (their default) and any
	 * negative value leave the attribute out.
	 */
	private int client;
	private String attids;
	private String demo;
	private int state;
	private int iserror;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getSigndate() {
		return signdate;
	}

	public void setSigndate(String signdate) {
		this.signdate = signdate;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setIserror(int iserror) {
		this.iserror = iserror;
	}

	/**
	 * Builds the element in one pass: the opening tag, then one attribute for each set field in
	 * declaration order, then '/>'. A String field is written whenever it is not null, so an empty
	 * string still gives an attribute. For example, remark set and client 2, with every other
	 * field left at its default, gives a pushcard element with only remark and client attributes.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (remark != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REMARK, remark);
		if (longitude != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LONGITUDE, longitude);
		if (latitude != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LATITUDE, latitude);
		if (signdate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIGNDATE, signdate);
		if (signtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIGNTIME, signtime);
		if (sign != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIGN, sign);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (attids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTIDS, attids);
		if (demo != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DEMO, demo);
		if (state > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, state);
		if (iserror > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISERROR, iserror);
		sb.append("/>");
		return sb.toString();
	}
}
