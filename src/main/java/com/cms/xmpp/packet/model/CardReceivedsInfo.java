/*
 * Builds a "cards" element that carries date, keyword, state, count, id and reason fields as
 * attributes, with the collected CardReceivedInfo items as children. Callers set the public
 * fields, add items with addCard, then call toXML, which serializes each item with its own toXML
 * in insertion order. Only some of the fields are written: ints when positive, strings when not
 * null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CardReceivedsInfo extends BaseModel  {
	public static final String ELEMENT_NAME = "cards";
	
	public static final String ELEMENT_requestid = "requestid";//请求图片附件ID
	public static final String ELEMENT_requestids = "requestids";
	public static final String ELEMENT_edate = "edate";
	public static final String ELEMENT_keyword = "keyword";
	public static final String ELEMENT_nums = "nums";
	public static final String ELEMENT_operateduserids = "operateduserids";
	public static final String ELEMENT_rowid = "rowid";
	public static final String ELEMENT_sdate = "sdate";
	public static final String ELEMENT_sheng = "sheng";
	public static final String ELEMENT_shi = "shi";
	public static final String ELEMENT_state = "state";
	public static final String ELEMENT_title = "title";
	public static final String ELEMENT_userid = "userid";
	public static final String ELEMENT_tagids = "tagids";
	public static final String ELEMENT_type = "type";
	public static final String ELEMENT_requsttype = "requsttype";
	public static final String ELEMENT_industryid = "industryid";
	public static final String ELEMENT_reason = "reason";
	public static final String ELEMENT_isrejected = "isrejected";



	
	public String edate;
	public String keyword;
	public int nums;
	public String operateduserids;
	public int rowid;
	public String sdate;
	public String sheng;
	public String shi;
	public int state;
	public String title;
	public int userid;
	public String tagids;
	public int type;
	public int requsttype;
	public int industryid;
	public String reason;
	public int requestid;
	public int isrejected;

	
	public String issetrealname;
	public String requestids;
	
	/**
	 * Holds the cards despite its name; it starts empty and is reached only through getCards and
	 * addCard.
	 */
	private List<CardReceivedInfo> friends= new ArrayList<CardReceivedInfo>();

	/**
	 * Returns the list itself, so items added or removed through it are seen by the next toXML
	 * call.
	 */
	public List<CardReceivedInfo> getCards() {
		return friends;
	}
	
	/**
	 * No null check is made, so a null entry would make toXML fail when it calls toXML on that
	 * entry.
	 */
	public void addCard(CardReceivedInfo data) {
		friends.add(data);
	}
	@Override
	public String toXML() {
		StringBuilder result = new StringBuilder();

		result.append(String.format("<%s", ELEMENT_NAME));
		// Attributes follow this fixed order, and a zero int counts as unset; for example, type 2
		// with rowid 0 writes only the type attribute.
		if (requsttype> 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_requsttype, requsttype);
		}
		if (type> 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_type, type);
		}
		if (rowid > 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_rowid, rowid);
		}
		if (nums > 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_nums, nums); 
		}
		if (state > 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_state, state); 
		}
		if (keyword != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_keyword, keyword);
		}
		if (sdate != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_sdate, sdate);
		}
		if (edate != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_edate, edate);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_userid, userid);
		}
		if (requestid > 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_requestid, requestid);
		}
		
		if (operateduserids != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_operateduserids, operateduserids); 
		}
		if (requestids != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_requestids, requestids);	 
		}
		if (reason != null) {
			GenerateSimpleXmlAttribute(result, ELEMENT_reason, reason);	 
		}
		if (isrejected > 0) {
			GenerateSimpleXmlAttribute(result, ELEMENT_isrejected, isrejected);	 
		}
		
		// With no cards the element closes as "/>"; otherwise each card's XML is placed between
		// ">" and "</cards>".
		if(friends.size() > 0)
		{
			result.append(">");
			for (final CardReceivedInfo entry : friends) {
				result.append(entry.toXML());
			}
			result.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
		{
			result.append("/>");
		}

		return result.toString();
	}

}
