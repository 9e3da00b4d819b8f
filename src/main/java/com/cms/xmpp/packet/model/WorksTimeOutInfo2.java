/*
 * Serializes a receivedlist element with the inherited userId and itemcount attributes and a
 * nested list of WorkInfo2 children. Its own timeoutWorkInfoList hides the parent's list, and
 * getWorkInfoList, addItem and setTimeoutWorkInfoList all target it.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;

/**
 * 超时工作数据实体
 */

public class WorksTimeOutInfo2 extends WorksInfo2 {

	/**
	 * 数据包元素名称
	 */
	public static final String ELEMENT_NAME = "receivedlist";
	// 工作信息列表
	private ArrayList<WorkInfo2> timeoutWorkInfoList = new ArrayList<WorkInfo2>();

	@Override
	public String toXML() {
		StringBuilder sbBuilder = new StringBuilder();

		sbBuilder.append(String.format("<%s", (new Object[] { ELEMENT_NAME })));
		if (userId != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_USERID, userId);
		if (itemcount != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_ITEMCOUNT,
					itemcount);

		// Only timeoutWorkInfoList is read here, so items must go in through addItem or
		// setTimeoutWorkInfoList. An empty list gives a self-closing tag.
		if (timeoutWorkInfoList.size() > 0) {
			sbBuilder.append(">");
			for (WorkInfo2 item : timeoutWorkInfoList) {
				sbBuilder.append(item.toXML());
			}
			sbBuilder.append(String.format("</%s>",
					(new Object[] { ELEMENT_NAME })));
		} else {
			sbBuilder.append("/>");
		}
		return sbBuilder.toString();
	}

	@Override
	public ArrayList<WorkInfo2> getWorkInfoList() {
		return timeoutWorkInfoList;
	}

	public void setTimeoutWorkInfoList(ArrayList<WorkInfo2> workInfoList) {
		this.timeoutWorkInfoList = workInfoList;
	}

	@Override
	public void addItem(WorkInfo2 item) {
		if (item != null) {
			timeoutWorkInfoList.add(item);
		}
	}

}
