/*
 * Lists votes under one votes XML element. Its attributes are int flags, a thread id, a vote id,
 * an isover value and a maxtime string. Callers add SocietyVoteInfo entries through addVote or
 * setVotes, then call toXML. It emits positive numbers and a non-null maxtime as attributes, then
 * appends each vote's full XML, including that vote's items, in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SocietyVotesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "votes";

	public static final String ATTRIBUTE_IS_READ = "isread";

	public static final String ATTRIBUTE_IS_ADD = "isadd";

	public static final String ATTRIBUTE_IS_EDIT = "isedit";

	public static final String ATTRIBUTE_THREAD_ID = "threadid";

	public static final String ATTRIBUTE_IS_DEL = "isdel";

	public static final String ATTRIBUTE_IS_OVER = "isover";

	public static final String ATTRIBUTE_MAX_TIME = "maxtime";

	public static final String ATTRIBUTE_VOTE_ID = "voteid";

	private int isread;

	private int isadd;

	private int isdel;

	private int isedit;

	/**
	 * Held as a long to match SocietyVoteInfo's threadid. Like the other numbers, it is omitted
	 * when zero or below.
	 */
	private long threadid;

	private int voteid;

	private int isover;

	private String maxtime;

	/**
	 * getVotes returns this live list, so additions made through it are rendered. toXML reads its
	 * size, so setVotes must not pass null.
	 */
	private List<SocietyVoteInfo> votes = new ArrayList<SocietyVoteInfo>();

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsedit() {
		return isedit;
	}

	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public long getThreadid() {
		return threadid;
	}

	public void setThreadid(long threadid) {
		this.threadid = threadid;
	}

	public int getVoteid() {
		return voteid;
	}

	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}

	public int getIsover() {
		return isover;
	}

	public void setIsover(int isover) {
		this.isover = isover;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<SocietyVoteInfo> getVotes() {
		return votes;
	}

	public void setVotes(List<SocietyVoteInfo> votes) {
		this.votes = votes;
	}

	public void addVote(SocietyVoteInfo vote) {
		this.votes.add(vote);
	}

	/**
	 * Attributes follow the order isread, isadd, isedit, isdel, threadid, voteid, isover, maxtime,
	 * so isedit is written before isdel even though the fields are declared the other way round.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();

		buf.append(String.format("<%s", ELEMENT_NAME));

		if (isread > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, isread);
		}

		if (isadd > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ADD, isadd);
		}

		if (isedit > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT, isedit);
		}

		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}

		if (threadid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, threadid);
		}

		if (voteid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_VOTE_ID, voteid);
		}

		if (isover > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_OVER, isover);
		}

		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxtime);
		}

		// An empty list yields a self-closing votes element. Otherwise the output nests up to
		// three levels: votes contains vote elements, and each vote may contain voteitem elements.
		if (votes.size() > 0) {
			buf.append(">");

			for (SocietyVoteInfo entry : votes) {
				buf.append(entry.toXML());
			}

			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}

		return buf.toString();
	}

}
