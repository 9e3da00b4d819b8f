/*
 * Turns one poll into a "vote" XML element whose children are its options. Setters fill the
 * fields, and toXML writes each one as an attribute only when it is set: numbers above 0 and
 * strings when non-null. It then appends each option's voteitem element in list order, or closes
 * the element itself when there are no options.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票
 * 
 *
 */
public class ForumVoteInfo extends BaseModel {
	/**
	 * Used for both the opening and the closing tag, so the two always match.
	 */
	public static final String ELEMENT_NAME = "vote";
	/**
	 * 投票ID
	 */
	public final static String ATTRIBUTE_VOTE_ID = "voteid";
	/**
	 * 主贴ID
	 */
	public final static String ATTRIBUTE_THREAD_ID = "threadid";

	/**
	 * 投票标题
	 */
	public final static String ATTRIBUTE_VOTE_TITLE = "votetitle";
	/**
	 * 投票类型
	 */
	public final static String ATTRIBUTE_VOTE_TYPE = "votetype";
	/**
	 * 创建人
	 */
	public final static String ATTRIBUTE_CREATE_USER = "createuser";
	/**
	 * 创建时间
	 */
	public final static String ATTRIBUTE_CREATE_TIME = "createtime";

	/**
	 * 更新时间
	 */
	public final static String ATTRIBUTE_UPDATE_TIME = "updatetime";
	/**
	 * 开始日期
	 */
	public final static String ATTRIBUTE_START_DATE = "startdate";
	/**
	 * 结束日期
	 */
	public final static String ATTRIBUTE_END_DATE = "enddate";

	/**
	 * 投票次数
	 */
	public final static String ATTRIBUTE_VOTE_NUMS = "votenums";
	/**
	 * 投票是否结束
	 */
	public final static String ATTRIBUTE_IS_OVER = "isover";
	/**
	 * 是否投票(当前用户)
	 */
	public final static String ATTRIBUTE_IS_VOTED = "isvoted";
	/**
	 * 投票结束后是否显示重新开启按钮
	 */
	public final static String ATTRIBUTE_isshowrestart = "isshowrestart";
	private int voteid;
	/**
	 * A long here, while the item ids are int; written only when above 0.
	 */
	private long threadid;
	private String votetitle;
	private int votetype;
	private int createuser;
	private String createtime;
	private String updatetime;
	private String startdate;
	private String enddate;
	/**
	 * Skipped at 0, so a poll with no votes carries no votenums attribute.
	 */
	private int votenums;
	/**
	 * Like isvoted, an int flag sent only when positive; a missing attribute means 0.
	 */
	private int isover;
	private int isvoted;
	/**
	 * Public with no accessors, and sent only when above 0.
	 */
	public int isshowrestart;//投票结束后是否显示开启按钮

	/**
	 * Starts empty so addItem and toXML work on a new object; toXML calls size() on it, so it must
	 * stay non-null.
	 */
	private List<ForumVoteItemInfo> items = new ArrayList<ForumVoteItemInfo>();

	public int getVoteid() {
		return voteid;
	}

	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}

	public long getThreadid() {
		return threadid;
	}

	public void setThreadid(long threadid) {
		this.threadid = threadid;
	}

	public String getVotetitle() {
		return votetitle;
	}

	public void setVotetitle(String votetitle) {
		this.votetitle = votetitle;
	}

	public int getVotetype() {
		return votetype;
	}

	public void setVotetype(int votetype) {
		this.votetype = votetype;
	}

	public int getCreateuser() {
		return createuser;
	}

	public void setCreateuser(int createuser) {
		this.createuser = createuser;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public int getVotenums() {
		return votenums;
	}

	public void setVotenums(int votenums) {
		this.votenums = votenums;
	}

	public int getIsover() {
		return isover;
	}

	public void setIsover(int isover) {
		this.isover = isover;
	}

	public int getIsvoted() {
		return isvoted;
	}

	public void setIsvoted(int isvoted) {
		this.isvoted = isvoted;
	}

	/**
	 * Returns the stored list itself, so outside changes to it appear in the next toXML.
	 */
	public List<ForumVoteItemInfo> getItems() {
		return items;
	}

	public void setItems(List<ForumVoteItemInfo> items) {
		this.items = items;
	}

	/**
	 * Appends to the end; toXML keeps this order for the voteitem children.
	 */
	public void addItem(ForumVoteItemInfo item) {
		this.items.add(item);
	}

	/**
	 * Example: voteid 5, votetitle "Q", isover 0 and one option give a vote element with voteid
	 * and votetitle but no isover, then that option's voteitem, then the closing vote tag.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (voteid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_ID, voteid);
		}
		if (threadid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, threadid);
		}

		if (votetitle != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_TITLE, votetitle);
		}
		if (votetype > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_TYPE, votetype);
		}
		if (createuser > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_USER, createuser);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_TIME, createtime);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (startdate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_START_DATE, startdate);
		}
		if (enddate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_END_DATE, enddate);
		}
		if (votenums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_NUMS, votenums);
		}
		if (isover > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_OVER, isover);
		}
		if (isvoted > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_VOTED, isvoted);
		}
		if (isshowrestart>0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isshowrestart, isshowrestart);
		}
		// With no options the element is self-closing rather than an empty open and close pair.
		if (items.size() > 0) {
			buf.append(">");
			for (ForumVoteItemInfo item : items) {
				buf.append(item.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
