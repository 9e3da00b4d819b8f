/*
 * Serializes a remindnums element that holds counts for tasks, leave requests and help requests,
 * plus a root id, all as attributes. It extends WorksInfo2 but replaces toXML entirely. As a
 * result the inherited list and item count are never written, and the element always closes
 * itself.
 */
package com.cms.xmpp.packet.model;

/**
 * 工作提醒数量实体
 */

public class WorksRemindNumsInfo extends WorksInfo2 {

	/**
	 * 数据包元素名称
	 */
	public static final String ELEMENT_NAME = "remindnums";

	/**
	 * 用户id
	 */
	public static final String ATTRIBUTE_USERID = "userid";

	/**
	 * 未读任务数量
	 */
	public static final String ATTRIBUTE_tasknums = "tasknums";

	/**
	 * 未读请假数量
	 */
	public static final String ATTRIBUTE_askfornums = "askfornums";

	/**
	 * 未读帮助数量
	 */
	public static final String ATTRIBUTE_askhelpnums = "askhelpnums";

	/**
	 * 主版块id
	 */
	public static final String ATTRIBUTE_rootid = "rootid";

	private int userid;// 用户id
	private int tasknums;// 未读任务数量
	private int askfornums;// 未读请假数量
	private int askhelpnums;// 未读帮助数量
	private int rootid;// 主版块id

	@Override
	public String toXML() {
		StringBuilder sbBuilder = new StringBuilder();

		sbBuilder.append(String.format("<%s", (new Object[] { ELEMENT_NAME })));
		// Reads the inherited userId field, so the value written is the one passed to setUserId.
		if (userId != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_USERID, userId);
		// Each count is omitted when zero; tasknums 3 with askfornums 0 writes only tasknums.
		if (tasknums != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_tasknums, tasknums);
		if (askfornums != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_askfornums,
					askfornums);
		if (askhelpnums != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_askhelpnums,
					askhelpnums);
		if (rootid != 0)
			GenerateSimpleXmlAttribute(sbBuilder, ATTRIBUTE_rootid, rootid);

		// No children are written, even if addItem was called on this object.
		sbBuilder.append("/>");

		return sbBuilder.toString();
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getTasknums() {
		return tasknums;
	}

	public void setTasknums(int tasknums) {
		this.tasknums = tasknums;
	}

	public int getAskfornums() {
		return askfornums;
	}

	public void setAskfornums(int askfornums) {
		this.askfornums = askfornums;
	}

	public int getAskhelpnums() {
		return askhelpnums;
	}

	public void setAskhelpnums(int askhelpnums) {
		this.askhelpnums = askhelpnums;
	}

	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
	}

}
