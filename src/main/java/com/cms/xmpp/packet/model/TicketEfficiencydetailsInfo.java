/*
 * Models a self-closing `efficiencydetails` XML element holding one cycle's efficiency figures:
 * cycle and time range, level, personal and department scores and rankings, and warning details.
 * Values are assigned directly to public fields. `toXML` writes each one as an attribute when it
 * is set, meaning above zero for numbers and non-null for strings.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class TicketEfficiencydetailsInfo extends BaseModel implements Serializable{
	/**
	 * Fixed id for Java serialization, so serialized instances stay readable only while the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "efficiencydetails";
	public static final String ATTRIBUTE_cycleid="cycleid";
	public static final String ATTRIBUTE_cyclename="cyclename";
	public static final String ATTRIBUTE_begintime="begintime";
	public static final String ATTRIBUTE_endtime="endtime";
	public static final String ATTRIBUTE_levelindex="levelindex";
	public static final String ATTRIBUTE_levelname="levelname";
	public static final String ATTRIBUTE_efficiencyscore="efficiencyscore";
	public static final String ATTRIBUTE_personalranking="personalranking";
	public static final String ATTRIBUTE_departid="departid";
	public static final String ATTRIBUTE_departname="departname";
	public static final String ATTRIBUTE_departranking="departranking";
	public static final String ATTRIBUTE_departefficencyscore="departefficencyscore";
	public static final String ATTRIBUTE_departpersonalranking="departpersonalranking"; 
	public static final String ATTRIBUTE_warningname="warningname";
	public static final String ATTRIBUTE_warningimg="warningimg";
	public static final String ATTRIBUTE_warningscore="warningscore";
	
	/**
	 * Public fields with no accessors; callers write them directly, and an int left at 0 is
	 * treated by `toXML` as absent.
	 */
	public int cycleid;
	public String cyclename;
	public String begintime;
	public String endtime;
	public int levelindex;
	public String levelname;
	/**
	 * Float scores are written only when above zero, so a score of 0, a negative score or NaN
	 * (where `> 0` is false) produces no attribute.
	 */
	public float efficiencyscore;
	public int personalranking;
	public int departid;
	public String departname;
	public int departranking;
	public float departefficencyscore;
	public int departpersonalranking;
	public String warningname;
	public String warningimg;
	public String warningscore;
	/**
	 * Appends attributes in the order of the checks below and never writes children, so the output
	 * always has the form of a start tag closed with `/>`.
	 */
	@Override
	public String toXML() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (cycleid > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_cycleid, cycleid);
		}
		// String fields are checked only for null, so an empty string still yields an attribute
		// with an empty value.
		if (cyclename != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_cyclename, cyclename);
		}
		if (begintime != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_begintime, begintime);
		}
		if (endtime != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_endtime, endtime);
		}
		
		if (levelindex > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_levelindex, levelindex);
		}
		if (levelname != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_levelname, levelname);
		}
		if (efficiencyscore > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_efficiencyscore, efficiencyscore);
		}
		if (personalranking > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_personalranking, personalranking);
		}
		if (departid> 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_departid, departid);
		}
		if (departname != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_departname, departname);
		}
		if (departranking > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_departranking, departranking);
		}
		// Compares the department float score like the personal one, so a department score of
		// exactly 0 is omitted along with unset values.
		if (departefficencyscore > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_departefficencyscore, departefficencyscore);
		}
		if (departpersonalranking > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_departpersonalranking, departpersonalranking);
		}
		if (warningname != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_warningname, warningname);
		}
		if (warningimg != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_warningimg, warningimg);
		}
		if (warningscore != null) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_warningscore, warningscore);
		}
			// Closes the element unconditionally; nothing in this model ever produces nested
			// content.
			stringBuilder.append("/>");
		return stringBuilder.toString();
	}
	
	
}
