/*
 * Holds one conference's details and turns them into a single conference XML element. Callers fill
 * the fields through the setters and then call toXML. toXML writes a numeric field as an attribute
 * only when it is above zero, and a string field only when it is not null. The content text, the
 * minutes text and any attached MeetingUserInfo entries become child elements. When none of these
 * children is present, the element is written self-closing. MeetingListInfo nests these elements
 * inside its own output by calling toXML on each one.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/****
 * 会议信息载荷
 */
public class MeetingDetilInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String ATTRIBUTE_TITLE = "title";// 主题
	public static final String ATTRIBUTE_CONFERENCEID = "conferenceid";// 会议ID
	public static final String ATTRIBUTE_ROOTID = "rootid";// 根会议ID

	public static final String ATTRIBUTE_ATTACHMENTIDS = "attachmentids";// 附档ID，多个用”,”号分割
	public static final String ATTRIBUTE_STATE = "state";// 状态
	public static final String ATTRIBUTE_TYPE = "type";// 类型
	public static final String ATTRIBUTE_CLIENT = "client";// 客户端
	public static final String ATTRIBUTE_STARTDATE = "startdate";// 开始时间
	public static final String ATTRIBUTE_FINISHDATE = "finishdate";// 结束时间
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";// 最新操作时间
	public static final String ATTRIBUTE_MINUTESATTIDS = "minutesattids";// 纪要附档id
																			// ，多个用”,”号分割
	public static final String ATTRIBUTE_FORMATIDSTR = "formatidstr";// 会议信息更变
																		// ,多个用”,”号分割
	public static final String ATTRIBUTE_COMPEREUSERID = "compereuserid";// 主持人
	public static final String ATTRIBUTE_JOINUSERID = "joinuserid";// 参会人员（多个用”,”号分割）
	public static final String ATTRIBUTE_ISCHECKIN = "ischeckin";// 是否签到
	public static final String ATTRIBUTE_CURROLEID = "curroleid";// 当前用户角色

	/**
	 * Tag name that toXML writes at both the start and the end of its output; the two child names
	 * below wrap content and minutescontent.
	 */
	public static final String ELEMENT_NAME = "conference";
	public static final String CHILD_ELEMENT_CONTENTS = "contents";
	public static final String CHILD_ELEMENT_MINUTESCONTENTS = "minutescontents";

	/***
	 * 会议ID
	 */
	private int conferenceid;
	/***
	 * 根会议ID
	 */
	private int rootid;
	/***
	 * 会议主题
	 */
	private String title;

	/***
	 * 附档ID，多个用”,”号分割
	 */
	private String attachmentids;
	/***
	 * 状态
	 */
	private int state;
	/***
	 * 类型
	 */
	private int type;
	/****
	 * 客户端
	 */
	private int client;
	/***
	 * 会议开始时间
	 */
	private String startdate;
	/***
	 * 会议结束时间
	 */
	private String finishdate;
	/**
	 * *最新操作时间
	 */
	private String updatetime;
	/*****
	 * 纪要附档ID，多个用”,”号分割
	 */
	private String minutesattids;
	/**
	 * *会议信息更变 ,多个用”,”号分割
	 */
	private String formatidstr;

	/**
	 * 会议内容
	 */
	private String content;
	/**
	 * 会议纪要
	 */
	private String minutescontent;
	/**
	 * Starts as an empty list and only grows through setMeetingusers, so toXML can call size() on
	 * it without a null check.
	 */
	private List<MeetingUserInfo> meetingusers = new ArrayList<MeetingUserInfo>();
	/**
	 * 参会ID
	 */
	private String joinuserid;
	/**
	 * 主持人ID
	 */
	private int compereuserid;
	/**
	 *客户是否已经签到
	 */
	private int ischeckin;
	/**
	 * 当前用户角色ID
	 */
	private int curroleid;

	public int getConferenceid() {
		return conferenceid;
	}

	public void setConferenceid(int conferenceid) {
		this.conferenceid = conferenceid;
	}

	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmantids) {
		this.attachmentids = attachmantids;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getMinutesattids() {
		return minutesattids;
	}

	public void setMinutesattids(String minutesattids) {
		this.minutesattids = minutesattids;
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMinutescontent() {
		return minutescontent;
	}

	public void setMinutescontent(String minutescontent) {
		this.minutescontent = minutescontent;
	}

	/**
	 * Returns the list held by this object, not a copy, so entries added or removed through it
	 * appear in the next toXML result.
	 */
	public List<MeetingUserInfo> getMeetingusers() {
		return meetingusers;
	}

	/**
	 * Appends to the list rather than replacing it. Passing the same object twice adds it twice,
	 * and toXML writes both copies. Each entry must be non-null, because toXML calls toXML on
	 * every element.
	 */
	public void setMeetingusers(MeetingUserInfo meetinguser) {
		this.meetingusers.add(meetinguser);
	}

	public String getJoinuserid() {
		return joinuserid;
	}

	public void setJoinuserid(String joinuserid) {
		this.joinuserid = joinuserid;
	}

	public int getCompereuserid() {
		return compereuserid;
	}

	public void setCompereuserid(int compereuserid) {
		this.compereuserid = compereuserid;
	}

	public int getIscheckin() {
		return ischeckin;
	}

	public void setIscheckin(int ischeckin) {
		this.ischeckin = ischeckin;
	}

	public int getCurroleid() {
		return curroleid;
	}

	public void setCurroleid(int curroleid) {
		this.curroleid = curroleid;
	}

	@Override
	public String toXML() {
		// Builds the opening tag attribute by attribute and decides only at the end whether the
		// element gets children or closes itself.
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// Zero and negative IDs are treated as unset and left out. For example, conferenceid 0
		// writes no conferenceid attribute, while 12 writes it.
		if (conferenceid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONFERENCEID, conferenceid);
		}
		if (rootid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ROOTID, rootid);
		}
		// Strings are tested only for null, so an empty title still produces a title attribute.
		if (title != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TITLE, title);
		}
		if (attachmentids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATTACHMENTIDS, attachmentids);
		}
		if (state > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATE, state);
		}
		if (type > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPE, type);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
		}
		if (startdate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STARTDATE, startdate);
		}

		if (finishdate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FINISHDATE, finishdate);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATETIME, updatetime);
		}
		if (minutesattids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MINUTESATTIDS, minutesattids);
		}

		if (formatidstr != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FORMATIDSTR, formatidstr);
		}
		// Numeric flags follow the same rule: compereuserid, ischeckin and curroleid appear only
		// when above zero, so an ischeckin of 0 cannot be sent.
		if (compereuserid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_COMPEREUSERID, compereuserid);
		}
		if (joinuserid != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_JOINUSERID, joinuserid);
		}

		if (ischeckin > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISCHECKIN, ischeckin);
		}

		if (curroleid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CURROLEID, curroleid);
		}

		// The open/close form is needed only when at least one child will be written. For example,
		// a title of "Weekly" with no content, minutes or users ends as a self-closing tag. Adding
		// one MeetingUserInfo switches to the open form with that user's XML inside.
		if (minutescontent != null || content != null || meetingusers.size() > 0) {
			buf.append(">");
			if (content != null) {
				// The content text goes through convertXMLKeyword before it is placed between the
				// contents tags.
				buf.append(String.format("<%s>%s</%s>", CHILD_ELEMENT_CONTENTS, convertXMLKeyword(content),
						CHILD_ELEMENT_CONTENTS));
			}

			if (minutescontent != null) {
				buf.append(String.format("<%s>%s</%s>", CHILD_ELEMENT_MINUTESCONTENTS,
						convertXMLKeyword(minutescontent), CHILD_ELEMENT_MINUTESCONTENTS));
			}
			// Users are written in list order after contents and minutescontents; the order of
			// these branches fixes the order of the children.
			if (meetingusers.size() > 0) {
				for (MeetingUserInfo entry : meetingusers) {
					buf.append(entry.toXML());
				}
			}
			// Closing tag matching the ELEMENT_NAME opening tag; it is written only in this
			// branch, because the other branch closes with a slash instead.
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
