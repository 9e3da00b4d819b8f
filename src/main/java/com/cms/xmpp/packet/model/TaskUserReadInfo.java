/*
 * Records whether a task is new for a user, with an update time, and serializes it as a
 * self-closing userread element. Attributes appear in the order taskid, userid, updatetime, isnew,
 * each only when above zero or non-null. This model has no client field.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class TaskUserReadInfo extends BaseModel {

	public static final String ELEMENT_NAME = "userread";

	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_IS_NEW = "isnew";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";

	private long taskid;
	private int userid;
	private int isNew;
	private String updatetime;

	public TaskUserReadInfo() {

	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskId) {
		this.taskid = taskId;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public int getIsNew() {
		return isNew;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (taskid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		if (updatetime != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME,
					this.updatetime);
		}
		// An isNew of 0 is left out, so readers see no isnew attribute rather than isnew 0.
		if (isNew > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_NEW, isNew);
		}

		sb.append("/>");
		return sb.toString();
	}
}
