/*
 * Holds one reply in public fields and writes it as a self-closing "reply" element that carries
 * only the values that are set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class TicketnewReplyInfo extends BaseModel  implements Serializable{

	public static final String ELEMENT_NAME = "reply";
	public static final String ATTRIBUTE_replyid = "replyid";
	public static final String ATTRIBUTE_recordid = "recordid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_percents = "percents";
	public static final String ATTRIBUTE_reason = "reason";
	public static final String ATTRIBUTE_createtime = "createtime";
	
	public int replyid;
	public int recordid;
	public int userid;
	/**
	 * Like the ids, percents is written only when above 0, so a missing percents attribute and a
	 * value of 0 mean the same here.
	 */
	public int percents;
	public String reason;
	public String createtime;
	
	/**
	 * Attribute order is fixed: replyid, recordid, userid, percents, reason, createtime. Null
	 * strings are skipped and empty ones are written.
	 */
	@Override
	public String toXML() {
		
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.replyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_replyid, this.replyid);
		}
		if (this.recordid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_recordid, this.recordid);
		}
		if (this.userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, this.userid);
		}
		if (this.percents > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_percents, this.percents);
		}
		if (this.reason != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_reason, this.reason);
		}
		if (this.createtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createtime, this.createtime);
		}
		
		buf.append("/>");
		return buf.toString();
	}
}
