/*
 * Holds one live-session record in public fields and turns it into XML through toXML. The output
 * is a single self-closing element named by ELEMENT2_NAME, with no children. String fields are
 * written when non-null, and integer fields when greater than zero. The class implements
 * Serializable, so the Java serialized form of these objects depends on this field set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class LiveInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "lives";
	public static final String ELEMENT2_NAME = "live";

	public static final String ATTRIBUTE_webinarid = "webinarid";
	public static final String ATTRIBUTE_title = "title";
	public static final String ATTRIBUTE_startdate = "startdate";
	public static final String ATTRIBUTE_starttime = "starttime";
	public static final String ATTRIBUTE_type = "type";
	public static final String ATTRIBUTE_num = "num";
	public static final String ATTRIBUTE_anchoruserid = "anchoruserid";
	public static final String ATTRIBUTE_anchorusername = "anchorusername";
	public static final String ATTRIBUTE_imgurl = "imgurl";
	public static final String ATTRIBUTE_verify = "verify";
	public static final String ATTRIBUTE_isdemand = "isdemand";

	/**
	 * These fields are public and have no accessors, so callers assign them directly before
	 * calling toXML.
	 */
	public String webinarid;
	public String title;
	public String startdate;
	public String starttime;
	public int type;
	public int num;
	public int anchoruserid;
	public String anchorusername;
	public String imgurl;
	public int verify;
	/**
	 * Defaults to 3, but client is not among the attributes toXML writes, so its value never
	 * appears in the generated XML.
	 */
	public int client = 3;
	public int isdemand;

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// Uses ELEMENT2_NAME, not ELEMENT_NAME, so each record is written as a live element.
		sb.append(String.format("<%s", ELEMENT2_NAME));
		if (webinarid != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_webinarid, webinarid);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_title, title);
		}
		if (startdate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_startdate, startdate);
		}
		if (starttime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_starttime, starttime);
		}
		if (type > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_type, type);
		}
		if (num > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_num, num);
		}
		if (anchoruserid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_anchoruserid, anchoruserid);
		}
		if (anchorusername != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_anchorusername, anchorusername);
		}
		if (imgurl != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_imgurl, imgurl);
		}
		if (verify > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_verify, verify);
		}
		if(isdemand > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isdemand, isdemand);
		}
		sb.append("/>");
		return sb.toString();
	}
}
