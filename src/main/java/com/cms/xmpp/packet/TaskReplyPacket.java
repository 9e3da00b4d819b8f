/*
 * Builds the query child of an IQ in the mos:iq:taskreply namespace, and is marked deprecated. It
 * holds at most two reply records in fixed slots rather than a list. addItem and setInfo fill the
 * first slot, and setOtherInfo fills the second. getChildElementXML and getItems both read the
 * slots in the order info then otherInfo, and skip null ones.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskRepliesInfo;

import java.util.ArrayList;

/**
 * @Description: 任务回复请求类（已无效）
 */
@Deprecated
public class TaskReplyPacket extends BaseIQ<TaskRepliesInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:taskreply";

	private TaskRepliesInfo info;
	private TaskRepliesInfo otherInfo;

	public TaskReplyPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getChildElementXML() {

		StringBuilder buf = new StringBuilder();
		buf.append(
				String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace, getAttributesXML()));
		if (info != null) {
			buf.append(info.toXML());
		}
		if (otherInfo != null) {
			buf.append(otherInfo.toXML());
		}
		buf.append(String.format("</%s>", elementName));

		return buf.toString();
	}

	@Override
	public void addItem(TaskRepliesInfo item) {
		// Replaces rather than appends, so a second addItem overwrites the first item; otherInfo
		// is left unchanged.
		info = item;
	}

	@Override
	public ArrayList<TaskRepliesInfo> getItems() {
		// Builds a new list on each call, which is empty when both slots are null.
		ArrayList<TaskRepliesInfo> result = new ArrayList<TaskRepliesInfo>();
		if (info != null) {
			result.add(info);
		}
		if (otherInfo != null) {
			result.add(otherInfo);
		}
		return result;
	}

	public TaskRepliesInfo getInfo() {
		return info;
	}

	public void setInfo(TaskRepliesInfo info) {
		this.info = info;
	}

	public TaskRepliesInfo getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(TaskRepliesInfo otherInfo) {
		this.otherInfo = otherInfo;
	}

}
