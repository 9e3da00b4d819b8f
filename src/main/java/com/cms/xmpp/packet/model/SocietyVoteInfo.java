/*
 * Describes one vote with its title, type, creator, time strings, count and status flags, and
 * renders it as a vote XML element that holds its options. Options are SocietyVoteItemInfo objects
 * kept in items, added one at a time with addItem or replaced with setItems. toXML writes each int
 * or long field only when positive and each String only when non-null, then nests each option's
 * voteitem element in list order. SocietyVotesInfo nests instances of this class, and its toXML
 * calls this one for each entry.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SocietyVoteInfo extends BaseModel {

	public static final String ATTRIBUTE_VOTE_TITLE = "votetitle";

	public static final String ATTRIBUTE_VOTE_TYPE = "votetype";

	public static final String ATTRIBUTE_CREATE_USER = "createuser";

	public static final String ATTRIBUTE_CREATE_TIME = "createtime";

	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";

	public static final String ATTRIBUTE_START_DATE = "startdate";

	public static final String ATTRIBUTE_END_DATE = "enddate";

	public static final String ATTRIBUTE_VOTE_NUMS = "votenums";

	public static final String ATTRIBUTE_IS_OVER = "isover";

	public static final String ATTRIBUTE_IS_VOTED = "isvoted";

	public static final String ATTRIBUTE_THREAD_ID = "threadid";

	public static final String ATTRIBUTE_VOTE_ID = "voteid";

	public static final String ELEMENT_NAME = "vote";

	private int voteid;

	/**
	 * A long rather than an int, unlike the other ids here. toXML still omits it when it is zero
	 * or below.
	 */
	private long threadid;

	private String votetitle;

	private int votetype;

	private int createuser;

	private String createtime;

	private String updatetime;

	private String startdate;

	private String enddate;

	private int votenums;

	private int isover;

	private int isvoted;

	/**
	 * getItems returns this same list instance, so items appended through it are rendered too.
	 */
	private List<SocietyVoteItemInfo> items = new ArrayList<SocietyVoteItemInfo>();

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

	public List<SocietyVoteItemInfo> getItems() {
		return items;
	}

	/**
	 * The list is stored as given. If it is null, toXML throws NullPointerException when it calls
	 * size().
	 */
	public void setItems(List<SocietyVoteItemInfo> items) {
		this.items = items;
	}

	public void addItem(SocietyVoteItemInfo item) {
		this.items.add(item);
	}

	/**
	 * Attribute order is fixed: voteid, threadid, votetitle, votetype, createuser, createtime,
	 * updatetime, startdate, enddate, votenums, isover, isvoted. The time and date fields are
	 * plain strings handed to GenerateSimpleXmlAttribute as set, with no parsing in this class, so
	 * their format is whatever the caller supplied.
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

		// A count of 0 is dropped just like an unset value, so the output alone cannot tell an
		// unset count from zero votes.
		if (votenums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_NUMS, votenums);
		}

		if (isover > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_OVER, isover);
		}

		if (isvoted > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_VOTED, isvoted);
		}

		// The items decide the tag shape. With none, the vote element self-closes. For example,
		// three items give an open vote tag, three voteitem elements and a closing vote tag.
		if (items.size() > 0) {
			buf.append(">");

			for (SocietyVoteItemInfo entry : items) {
				buf.append(entry.toXML());
			}

			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}

		return buf.toString();
	}

}
