/*
 * Holds one record plus display data for a list and writes the record as a "record" XML element.
 * Only the ids, dates, message and scores are serialized. replyCount, itemType, newTipCount,
 * loadingState and loadingText stay in memory and never reach toXML. When an execution or replies
 * object is attached, toXML nests its XML inside the record element instead of self-closing it.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class TicketnewInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "record";
	public static final String ATTRIBUTE_recordid = "recordid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_isreward = "isreward";
	public static final String ATTRIBUTE_fromid = "fromid";
	public static final String ATTRIBUTE_recorddate = "recorddate";
	public static final String ATTRIBUTE_recordmsg = "recordmsg";
	public static final String ATTRIBUTE_setid = "setid";
	public static final String ATTRIBUTE_typeid = "typeid";
	public static final String ATTRIBUTE_modelid = "modelid";
	public static final String ATTRIBUTE_score = "score";
	public static final String ATTRIBUTE_calcscore = "calcscore";
	public static final String ATTRIBUTE_createtime = "createtime";
	/**
	 * Holds the same text as ATTRIBUTE_userid, which is the constant toXML uses.
	 */
	public static final String ATTRIBUTE_USER_ID = "userid";

	public int recordid;
	public int userid;
	public int isreward;
	public int fromid;
	public String recorddate;
	public String recordmsg;
	public int setid;
	public int typeid;
	public int modelid;
	public int score;
	/**
	 * Written only when strictly above 0, so 0.0 and negative scores are left out.
	 */
	public float calcscore;
	public String createtime;
	//--------------评论数
	public int replyCount = 0;
	
	/**
	 * These two child objects are the only fields that change the shape of the XML from
	 * self-closing to open and closed.
	 */
	public TicketnewExecsInfo ticketnewExecsInfo;
	public TicketsNewRepliesInfo ticketsNewRepliesInfo;
	public int itemType;
	//-----------加载更多参数
	public int newTipCount;
	public int loadingState;
	public String loadingText;
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.recordid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_recordid, this.recordid);
		}
		if (this.userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_userid, this.userid);
		}
		if (this.isreward > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isreward, this.isreward);
		}
		if (this.fromid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_fromid, this.fromid);
		}
		if (this.recorddate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_recorddate, this.recorddate);
		}
		if (this.recordmsg != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_recordmsg, this.recordmsg);
		}
		if (this.setid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_setid, this.setid);
		}
		if (this.typeid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_typeid, this.typeid);
		}
		if (this.modelid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_modelid, this.modelid);
		}
		if (this.score > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_score, this.score);
		}
		if(this.calcscore > 0){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_calcscore, this.calcscore);
		}
		if (this.createtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_createtime, this.createtime);
		}
		// Either child alone switches to the open form. With only replies set, the output is
		// "<record" plus attributes, ">", the replies XML and "</record>". When both are set,
		// executions always come before replies.
		if(this.ticketnewExecsInfo != null || this.ticketsNewRepliesInfo != null){
			buf.append(">");
			if(this.ticketnewExecsInfo != null){
				buf.append(this.ticketnewExecsInfo.toXML());
			}
			if(this.ticketsNewRepliesInfo != null){
				buf.append(this.ticketsNewRepliesInfo.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		
		return buf.toString();
	}
}
