/*
 * Serializes a timeoutworks element that wraps WorkInfo children and carries no attributes. It
 * declares its own workInfoList, which hides the one in WorksInfo, and overrides the getter,
 * setter and addItem so they all use that list. Size, page and the other inherited values are not
 * written.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;

/**
 * 超时工作数据实体
 */

public class WorksTimeOutInfo extends WorksInfo {

	/**
	 * 数据包元素名称
	 */
	public static final String ELEMENT_NAME = "timeoutworks";

	/**
	 * 工作信息列表
	 */
	private ArrayList<WorkInfo> workInfoList = new ArrayList<WorkInfo>();

	@Override
	public String toXML() {
		StringBuilder sbBuilder = new StringBuilder();

		sbBuilder.append(String.format("<%s", (new Object[] { ELEMENT_NAME })));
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

	@Override
	public ArrayList<WorkInfo> getWorkInfoList() {
		return workInfoList;
	}

	@Override
	public void setWorkInfoList(ArrayList<WorkInfo> workInfoList) {
		this.workInfoList = workInfoList;
	}

	@Override
	public void addItem(WorkInfo item) {
		if (item != null) {
			workInfoList.add(item);
		}
	}

}
