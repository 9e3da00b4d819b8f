package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区主题
 */
public class SocietyThreadsInfo extends BaseModel {

	/**
	 * Wraps societythread elements under a societythreads element. The flag, paging and time
	 * fields go out as attributes.
	 */
	public static final String ELEMENT_NAME = "societythreads";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_TO_TOP = "totop";
	public static final String ATTRIBUTE_IS_NUMS = "isnums";
	public static final String ATTRIBUTE_SOCIETY_ID = "societyid";
	public static final String ATTRIBUTE_SIZE = "size";
	/**
	 * These two constants keep the field names' casing. The isDetail attribute is also mixed case
	 * on the wire, while every other attribute name here is lower case.
	 */
	public static final String ATTRIBUTE_threadid = "threadid";
	public static final String ATTRIBUTE_isDetail = "isDetail";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_MIN_TIME = "mintime";

	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private int totop;
	private int isnums;
	private int societyid;
	/**
	 * Sent as its own attribute. It is not derived from threads.size(), and toXML never compares
	 * the two.
	 */
	private int size;
	private String maxtime;
	private String mintime;
	/**
	 * Held as an int here, whereas SocietyThreadInfo and SocietyPostsInfo hold threadid as a long.
	 * Ids above Integer.MAX_VALUE cannot be carried by this class.
	 */
	private int threadid;
	private int isDetail;

	/**
	 * Must stay non-null, because toXML reads its size without a check. getThreads returns this
	 * same list, not a copy.
	 */
	private List<SocietyThreadInfo> threads = new ArrayList<SocietyThreadInfo>();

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
	 * @return the totop
	 */
	public int getTotop() {
		return totop;
	}

	/**
	 * @param totop
	 *            the totop to set
	 */
	public void setTotop(int totop) {
		this.totop = totop;
	}

	/**
	 * @return the isnums
	 */
	public int getIsnums() {
		return isnums;
	}

	/**
	 * @param isnums
	 *            the isnums to set
	 */
	public void setIsnums(int isnums) {
		this.isnums = isnums;
	}

	/**
	 * @return the societyid
	 */
	public int getSocietyid() {
		return societyid;
	}

	/**
	 * @param societyid
	 *            the societyid to set
	 */
	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.size = size;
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
	 * @return the threads
	 */
	public List<SocietyThreadInfo> getThreads() {
		return threads;
	}

	/**
	 * @param threads
	 *            the threads to set
	 */
	public void setThreads(List<SocietyThreadInfo> threads) {
		this.threads = threads;
	}

	/**
	 * @param thread
	 */
	public void addThread(SocietyThreadInfo thread) {
		this.threads.add(thread);
	}

	/**
	 * @return the threadid
	 */
	public int getThreadid() {
		return threadid;
	}

	/**
	 * @param threadid
	 *            the threadid to set
	 */
	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	/**
	 * @return the isDetail
	 */
	public int getIsDetail() {
		return isDetail;
	}

	/**
	 * @param isDetail
	 *            the isDetail to set
	 */
	public void setIsDetail(int isDetail) {
		this.isDetail = isDetail;
	}

	/**
	 * All numbers are written only when positive, so a threadid of 0 is dropped here even though
	 * SocietyThreadInfo writes it. Strings are written whenever non-null.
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
		if (totop > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TO_TOP, totop);
		}
		if (isnums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_NUMS, isnums);
		}
		if (societyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_ID, societyid);
		}
		if (size > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIZE, size);
		}
		if (threadid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_threadid, threadid);
		}
		if (isDetail > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isDetail, isDetail);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if (mintime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MIN_TIME, mintime);
		}
		// With no threads the element self-closes. Otherwise each thread is written in list order,
		// and each one is itself self-closing.
		if (threads.size() > 0) {
			buf.append(">");
			// 拼接子包
			for (SocietyThreadInfo entry : threads) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
