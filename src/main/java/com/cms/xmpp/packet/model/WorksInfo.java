/*
 * Models a paged works result and serializes it as a works element whose attributes describe the
 * page and whose children are the serialized WorkInfo items. Items are collected with addItem or
 * replaced through setWorkInfoList. toXML then writes the non-zero or non-null header values and
 * either nests every item or closes the tag empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;

/**
 * 工作数据实体
 */

public class WorksInfo extends BaseModel {

	/**
	 * 数据包元素名称
	 */
	public static final String ELEMENT_NAME = "works";

	/**
	 * 返回数据的当前条数
	 */
	public static final String ATTRIBUTE_SIZE = "size";

	/**
	 * 当前页
	 */
	public static final String ATTRIBUTE_PAGE = "page";

	/**
	 * 用户id
	 */
	public static final String ATTRIBUTE_USERID = "userid";

	/**
	 * 具体某一天
	 */
	public static final String ATTRIBUTE_DAY = "day";

	/**
	 * 返回数据的总条数
	 */
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";

	/**
	 * 返回数据的当前条数
	 */
	private int size;
	/**
	 * 当前页
	 */
	private int page;
	/**
	 * 用户id
	 */
	private int userId;
	/**
	 * 具体某一天
	 */
	private String day;
	/**
	 * 返回数据的总条数
	 */
	private int itemcount;
	/**
	 * 工作信息列表
	 */
	private ArrayList<WorkInfo> workInfoList = new ArrayList<WorkInfo>();

	@Override
	public String toXML() {
		StringBuilder sbBuilder = new StringBuilder();

		sbBuilder.append(String.format("<%s", (new Object[] { ELEMENT_NAME })));
		// Numeric attributes are dropped only when exactly zero, so a negative value is still
		// written. With page 2 and size 0, only page follows the tag name.
		if (size != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_SIZE, size);
		if (page != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_PAGE, page);
		if (userId != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_USERID, userId);
		if (day != null)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_DAY, day);
		if (itemcount != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_ITEMCOUNT,
					itemcount);

		// An empty list yields a self-closing tag. Otherwise the start tag is closed, and each
		// child's own toXML output is concatenated in list order before the end tag.
		if (workInfoList.size() > 0) {
			sbBuilder.append(">");
			for (WorkInfo item : workInfoList) {
				sbBuilder.append(item.toXML());
			}
			sbBuilder.append(String.format("</%s>",
					(new Object[] { ELEMENT_NAME })));
		} else {
			sbBuilder.append("/>");
		}

		return sbBuilder.toString();
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}

	public ArrayList<WorkInfo> getWorkInfoList() {
		return workInfoList;
	}

	/**
	 * toXML calls size on this list, so the list must be non-null by the time the object is
	 * serialized.
	 */
	public void setWorkInfoList(ArrayList<WorkInfo> workInfoList) {
		this.workInfoList = workInfoList;
	}

	public void addItem(WorkInfo item) {
		// Null items are ignored, so the serialization loop never meets one added through this
		// path.
		if (item != null) {
			workInfoList.add(item);
		}
	}

}
