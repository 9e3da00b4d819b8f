/*
 * Serializes a task state report as a "resstate" element. The task id, client, state, executor id,
 * attachment ids and finish time go into attributes, and the receipt text becomes a content child.
 * Any ResReplyInfo records added through addReply follow as nested elements. Unlike
 * ResRepliesInfo, the element is always written with a separate closing tag, even when it has no
 * children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResStateInfo extends BaseModel {

	public final static String ELEMENT_NAME = "resstate";

	public static final String ATTRIBUTE_RESPONSIVEID = "responsiveid";

	public static final String ATTRIBUTE_STATE = "state";

	public static final String ATTRIBUTE_EXECID = "execid";

	public static final String ATTRIBUTE_CONTENT = "content";

	public static final String ATTRIBUTE_ATTS = "attids";

	public static final String ATTRIBUTE_FINISHTIME = "finshtime";

	public static final String ATTRIBUTE_CLIENT = "client";

	// 任务编码
	private long responsiveid;

	// 任务状态
	private int state;

	// 执行人编码
	private String execid;

	// 回执内容
	private String content;

	// 反馈回复列表
	private List<ResReplyInfo> resreply = new ArrayList<ResReplyInfo>();

	// 附件编码串
	private String attids;

	// 完成时间
	private String finshtime;

	// 来源客户端
	private int client;

	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getExecid() {
		return execid;
	}

	public void setExecid(String execid) {
		this.execid = execid;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	/**
	 * Returns the live list, so adding to it directly has the same effect as addReply. This class
	 * has no setter for it, so the list is never replaced.
	 */
	public List<ResReplyInfo> getResreply() {
		return resreply;
	}

	public void addReply(ResReplyInfo reply) {
		this.resreply.add(reply);
	}

	public String getFinshtime() {
		return finshtime;
	}

	public void setFinshtime(String finshtime) {
		this.finshtime = finshtime;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if ((getResponsiveid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RESPONSIVEID, responsiveid);
		}
		// client has no default here, so a state report omits the client attribute unless a caller
		// sets a positive value.
		if ((getClient() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		// A state of 0 is treated as unset and left out; only positive states reach the output.
		if ((getState() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, state);
		}
		if ((getExecid() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EXECID, execid);
		}
		if ((getAttids() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTS, attids);
		}
		if ((getFinshtime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FINISHTIME, finshtime);
		}
		// Every attribute has to be appended before this ">", because the content child and the
		// replies follow it.
		sb.append(">");
		if (getContent() != null) {
			GenerateSimpleXmlChild(sb, ATTRIBUTE_CONTENT, content);
		}

		if (resreply.size() > 0) {
			for (ResReplyInfo entry : resreply) {
				sb.append(entry.toXML());
			}
		}

		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}

}
