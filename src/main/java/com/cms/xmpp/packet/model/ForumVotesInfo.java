/*
 * Wraps the polls tied to one thread, along with flags for what the current user may do, in a
 * "votes" XML element. toXML writes each flag or id only when it is above 0, and maxtime only when
 * it is non-null. It then nests each poll's vote element, which in turn nests its options, in list
 * order; with no polls the element closes itself.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票集合(关联帖子)
 * 
 *
 */
public class ForumVotesInfo extends BaseModel {
	public static final String ELEMENT_NAME = "votes";
	/**
	 * 是否投票
	 */
	public final static String ATTRIBUTE_IS_READ = "isread";
	/**
	 * 是否可以添加投票
	 */
	public final static String ATTRIBUTE_IS_ADD = "isadd";
	/**
	 * 是否可以修改投票
	 */
	public final static String ATTRIBUTE_IS_EDIT = "isedit";
	/**
	 * 是否可以删除投票(帖子)
	 */
	public final static String ATTRIBUTE_IS_DEL = "isdel";
	
	/**
	 * 帖子ID
	 */
	public final static String ATTRIBUTE_THREAD_ID = "threadid";
	/**
	 * 投票id
	 */
	public final static String ATTRIBUTE_VOTE_ID = "voteid";

	/**
	 * 投票是否结束
	 */
	public final static String ATTRIBUTE_IS_OVER = "isover";
	/**
	 * 截止时间
	 */
	public final static String ATTRIBUTE_MAX_TIME = "maxtime";
	/**
	 * The flags are ints rather than booleans, and only positive values reach the XML, so a
	 * missing attribute stands for 0.
	 */
	private int isread;
	private int isadd;
	private int isedit;
	/**
	 * Uses the same attribute name, "isdel", as ForumSubjectInfo, but here it sits on the votes
	 * element.
	 */
	private int isdel;
	private long threadid;
	private int voteid;
	private int isover;
	private String maxtime;
	/**
	 * Starts empty so addVote and toXML work on a new object; toXML calls size() on it, so it must
	 * stay non-null.
	 */
	private List<ForumVoteInfo> votes = new ArrayList<ForumVoteInfo>();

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

	public List<ForumVoteInfo> getVotes() {
		return votes;
	}

	public void setVotes(List<ForumVoteInfo> votes) {
		this.votes = votes;
	}

	/**
	 * Appends to the end; polls are written in this order.
	 */
	public void addVote(ForumVoteInfo vote) {
		this.votes.add(vote);
	}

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
		// Any non-null maxtime is written, even an empty string, unlike forumthreads, which skips
		// blank times.
		if (maxtime !=null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxtime);
		}
		// Each vote writes its own items, so the output nests votes, then vote, then voteitem.
		if (votes.size() > 0) {
			buf.append(">");
			for (ForumVoteInfo vote : votes) {
				buf.append(vote.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
