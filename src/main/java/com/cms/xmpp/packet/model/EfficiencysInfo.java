/*
 * Carries paging, filter and count fields plus two child lists and serializes them as an
 * efficiencys element. toXML writes each attribute only when its field is positive or non-null. It
 * then nests all efficiencys entries followed by all records entries, or closes the tag at once
 * when both lists are empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EfficiencysInfo extends BaseModel {
	public static final String ELEMENT_NAME = "efficiencys";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";

	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_begintime = "begintime";
	public static final String ATTRIBUTE_endtime = "endtime";
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
	public static final String ATTRIBUTE_modelid = "modelid";
	public static final String ATTRIBUTE_isreward = "isreward";
	public static final String ATTRIBUTE_fromid = "fromid";
	public static final String ATTRIBUTE_recorddate = "recorddate";
	/**
	 * 页号
	 */
	public int page;
	/**
	 * 每页项目数
	 */
	public int size;
	
	
	/**
	 * 所统计用户
	 */
	public int userid;
	
	public String begintime;
	
	public String endtime;
	
	/**
	 * 总项目数
	 */
	public int itemcount;
	
	/**
	 * 模块类型
	 */
	public int modelid;
	
	/**
	 * 是否计算奖励
	 */
	public int isreward;
	
	/**
	 * 申请人标识号
	 */
	public int fromid;
	
	public String recorddate;

	/**
	 * 统计记录
	 */
	public List<EfficiencyInfo> efficiencys = new ArrayList<EfficiencyInfo>();
	
	/**
	 * addRecord fills only records; efficiencys has no adder and is filled by adding to the public
	 * list directly.
	 */
	public List<TicketnewInfo> records = new ArrayList<TicketnewInfo>();
	
	
	public void addRecord(TicketnewInfo entry) {
		records.add(entry);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (page > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, page);
		if (size > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		if (begintime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_begintime, begintime);
		if (endtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_endtime, endtime);
		if (itemcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ITEMCOUNT, itemcount);
		if (modelid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_modelid, modelid);
		if (isreward > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isreward, isreward);
		// userid is emitted after isreward rather than in declaration order, so attribute order
		// follows these calls, not the field list.
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userid, userid);
		if (fromid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_fromid, fromid);
		if (recorddate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_recorddate, recorddate);

		// Either list being non-empty opens the element, and EfficiencyInfo children come before
		// TicketnewInfo children. With one of each, the output is <efficiencys ...>, then the
		// efficiency XML, the record XML and </efficiencys>.
		if (efficiencys.size() > 0 || records.size() > 0) {
			sb.append(">");
			
			for (EfficiencyInfo entry : efficiencys) {
				sb.append(entry.toXML());
			}
			
			for (TicketnewInfo entry : records) {
				sb.append(entry.toXML());
			}

			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}
}
