/*
 * Holds one execution entry in public fields and writes it as a self-closing "execs" element. It
 * is Serializable, and TicketnewInfo.toXML places this element inside its record element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class TicketnewExecsInfo extends BaseModel  implements Serializable{

	public static final String ELEMENT_NAME = "execs";
	public static final String ATTRIBUTE_execid = "execid";
	public static final String ATTRIBUTE_recordid = "recordid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_state = "state";
	public static final String ATTRIBUTE_percents = "percents";
	public static final String ATTRIBUTE_feedback = "feedback";
	public static final String ATTRIBUTE_createtime = "createtime";
	
	public int execid;
	public int recordid;
	public int userid;
	/**
	 * state and percents are written only when positive, so a state or percentage of 0 is left out
	 * of the XML rather than sent as 0.
	 */
	public int state;
	public int percents;
	public String feedback;
	public String createtime;
	
	/**
	 * With every field at its default the result is "<execs/>". Empty strings are still written,
	 * because only null is skipped.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.execid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_execid, this.execid);
		}
		if (this.recordid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_recordid, this.recordid);
		}
		if (this.userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, this.userid);
		}
		if (this.state > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_state, this.state);
		}
		if (this.percents > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_percents, this.percents);
		}
		if(this.feedback!=null){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_feedback, this.feedback);
		}
		if(this.createtime!=null){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createtime, this.createtime);
		}
		
		buf.append("/>");
		return buf.toString();
	}
}
