package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区帖子
 */
public class SocietyPostsInfo extends BaseModel {

	/**
	 * Wraps societypost elements under a societyposts element. The flag, threadid and time fields
	 * go out as attributes.
	 */
	public static final String ELEMENT_NAME = "societyposts";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_THREAD_ID = "threadid";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_MIN_TIME = "mintime";

	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private long threadid;
	private String maxtime;
	private String mintime;

	/**
	 * Must stay non-null, because toXML reads its size without a check. getPosts returns this same
	 * list, not a copy.
	 */
	private List<SocietyPostInfo> posts = new ArrayList<SocietyPostInfo>();

	/**
	 * @return the isread
	 */
	public int getIsread() {
		return isread;
	}

	/**
	 * @param isread
	 *            the isread to set
	 */
	public void setIsread(int isread) {
		this.isread = isread;
	}

	/**
	 * @return the isadd
	 */
	public int getIsadd() {
		return isadd;
	}

	/**
	 * @param isadd
	 *            the isadd to set
	 */
	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	/**
	 * @return the isedit
	 */
	public int getIsedit() {
		return isedit;
	}

	/**
	 * @param isedit
	 *            the isedit to set
	 */
	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	/**
	 * @return the isdel
	 */
	public int getIsdel() {
		return isdel;
	}

	/**
	 * @param isdel
	 *            the isdel to set
	 */
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	/**
	 * @return the threadid
	 */
	public long getThreadid() {
		return threadid;
	}

	/**
	 * @param threadid
	 *            the threadid to set
	 */
	public void setThreadid(long threadid) {
		this.threadid = threadid;
	}

	/**
	 * @return the maxtime
	 */
	public String getMaxtime() {
		return maxtime;
	}

	/**
	 * @param maxtime
	 *            the maxtime to set
	 */
	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	/**
	 * @return the mintime
	 */
	public String getMintime() {
		return mintime;
	}

	/**
	 * @param mintime
	 *            the mintime to set
	 */
	public void setMintime(String mintime) {
		this.mintime = mintime;
	}

	/**
	 * @return the posts
	 */
	public List<SocietyPostInfo> getPosts() {
		return posts;
	}

	/**
	 * @param posts
	 *            the posts to set
	 */
	public void setPosts(List<SocietyPostInfo> posts) {
		this.posts = posts;
	}

	/**
	 * @param post
	 */
	public void addPost(SocietyPostInfo post) {
		this.posts.add(post);
	}

	/**
	 * Flags and threadid are written only when positive. maxtime and mintime are written whenever
	 * non-null, even when empty.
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
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if (mintime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MIN_TIME, mintime);
		}
		// With no posts the element self-closes. Otherwise each post is written in list order,
		// together with its own attachments and comments.
		if (posts.size() > 0) {
			buf.append(">");
			// 拼接子包
			for (SocietyPostInfo entry : posts) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
