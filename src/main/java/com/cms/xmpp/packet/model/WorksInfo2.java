/*
 * Serializes a sendlist element carrying a user id, an item count and a nested list of WorkInfo2
 * entries. Only userId and itemcount become attributes; size, page and day are stored but not
 * written. userId and itemcount are protected so subclasses can emit them in their own toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;

/**
 * 工作数据实体
 */

public class WorksInfo2 extends BaseModel {

	/**
	 * 数据包元素名称
	 */
	public static final String ELEMENT_NAME = "sendlist";
	public static final String ATTRIBUTE_ispush = "ispush";
	/**
	 * 用户id
	 */
	public static final String ATTRIBUTE_USERID = "userid";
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
	protected int userId;
	/**
	 * 具体某一天
	 */
	private String day;
	/**
	 * 返回数据的总条数
	 */
	protected int itemcount;
	// 工作信息列表
	private ArrayList<WorkInfo2> remindWorkInfoList = new ArrayList<WorkInfo2>();

	@Override
	public String toXML() {
		StringBuilder sbBuilder = new StringBuilder();

		sbBuilder.append(String.format("<%s", (new Object[] { ELEMENT_NAME })));
		// Both attributes are left out when zero, so a count of 0 and a missing count look the
		// same in the output.
		if (userId != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_USERID, userId);
		if (itemcount != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_ITEMCOUNT,
					itemcount);

		// Children come from remindWorkInfoList. With no entries the tag closes itself; otherwise
		// each WorkInfo2 is serialized in insertion order between the start and end tags.
		if (remindWorkInfoList.size() > 0) {
			sbBuilder.append(">");
			for (WorkInfo2 item : remindWorkInfoList) {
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

	/**
	 * Returns the same list that setRemindWorkInfoList replaces and addItem appends to, so changes
	 * made through it show up in toXML.
	 */
	public ArrayList<WorkInfo2> getWorkInfoList() {
		return remindWorkInfoList;
	}

	public void setRemindWorkInfoList(ArrayList<WorkInfo2> workInfoList) {
		this.remindWorkInfoList = workInfoList;
	}

	public void addItem(WorkInfo2 item) {
		if (item != null) {
			remindWorkInfoList.add(item);
		}
	}

}
