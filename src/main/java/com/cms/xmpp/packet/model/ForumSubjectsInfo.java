/*
 * Wraps a list of threads, together with the filter and permission values that came with them,
 * into one "forumthreads" XML element. Values are set through setters or public fields, and toXML
 * writes each as an attribute only when present. It then nests each thread's forumthread element
 * in list order, or closes the element itself when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子集合
 * 
 *
 */
public class ForumSubjectsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "forumthreads";
	/**
	 * 版块id
	 */
	public final static String ATTRIBUTE_FORUM_ID = "forumid";

	public final static String ATTRIBUTE_THREAD_ID = "threadid";

	public final static String ATTRIBUTE_MIN_TIME = "mintime";

	public final static String ATTRIBUTE_MAX_TIME = "maxtime";

	public final static String ATTRIBUTE_IS_DETAIL = "isDetail";
	public final static String ATTRIBUTE_IS_ISADMIN = "isadmin";
	public final static String ATTRIBUTE_forummoderators = "forummoderators";
	public final static String ATTRIBUTE_forumname = "forumname";
	public final static String ATTRIBUTE_Istodayadd = "istodayadd";
	
	/**
	 * Starts empty so addSubjectInfo and toXML work at once; toXML calls size() on it, so it must
	 * stay non-null.
	 */
	private List<ForumSubjectInfo> subjectInfos = new ArrayList<ForumSubjectInfo>();
	/**
	 * Public with no accessors; written whenever it is non-null, even if empty.
	 */
	public String forummoderators;
	public String forumname;
	private int forumId;
	private int threadid;
	private int isDetail;
	private int isadmin;
	private String minTime;
	private String maxTime;
	/**
	 * Written only when positive, so 0 is sent as no attribute.
	 */
	public int istodayadd;

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * Returns the stored list, so changes made through it reach the next toXML.
	 */
	public List<ForumSubjectInfo> getSubjectInfos() {
		return subjectInfos;
	}

	public void setSubjectInfos(List<ForumSubjectInfo> subjectInfos) {
		this.subjectInfos = subjectInfos;
	}

	public void addSubjectInfo(ForumSubjectInfo subjectInfo) {
		this.subjectInfos.add(subjectInfo);
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public int getThreadid() {
		return threadid;
	}

	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	public int getIsDetail() {
		return isDetail;
	}

	public void setIsDetail(int isDetail) {
		this.isDetail = isDetail;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));

		// Blank times are dropped here: null, "" and "   " all give no mintime attribute, while a
		// padded value is written with its spaces kept, since the trim only serves the test.
		if (minTime != null && !minTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MIN_TIME, minTime);
		}

		if (maxTime != null && !maxTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxTime);
		}

		// The ids and flags below follow one rule: 0 or a negative value is left out.
		if (forumId > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FORUM_ID, forumId);
		}
		if (threadid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, threadid);
		}
		if (isDetail > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DETAIL, isDetail);
		}
	
		if (isadmin > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ISADMIN, isadmin);
		}
	if (forummoderators != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_forummoderators, forummoderators);
		}
		if (forumname != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_forumname, forumname);
		}
		
		
        if (istodayadd>0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_Istodayadd, istodayadd);
		}
		
		
		// Each child thread writes its own replies, so the output nests forumthreads, then
		// forumthread, then the reply elements.
		if (subjectInfos.size() > 0) {
			buf.append(">");
			for (ForumSubjectInfo subjectInfo : subjectInfos) {
				buf.append(subjectInfo.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}
