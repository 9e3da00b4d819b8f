/*
 * Groups ForumCommentInfo entries under one forumcomments element, optionally tagged with mintime,
 * maxtime and threadid. Entries are appended in call order through add, and toXML writes the
 * attributes first and then each entry's own toXML output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ForumCommentsInfo extends  BaseModel {

	public static final String ELEMENT_NAME = "forumcomments";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_MIN_TIME = "mintime";
	public static final String ATTRIBUTE_THREAD_ID = "threadid";

	private String maxTime;
	private String minTime;
	private int threadId;
	/**
	 * Starts as an empty list so add and toXML work without a setter. setPostInfos swaps in the
	 * caller's list, and a null list would make both throw NullPointerException.
	 */
	private List<ForumCommentInfo> commentInfos = new ArrayList<ForumCommentInfo>();
	
	public String getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}
	public String getMinTime() {
		return minTime;
	}
	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}
	
	public int getThreadId() {
		return threadId;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	public List<ForumCommentInfo> getCommentInfos() {
		return commentInfos;
	}
	public void setPostInfos(List<ForumCommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}
	
	public void add(ForumCommentInfo commentInfo) {
		this.commentInfos.add(commentInfo);
	}
	
	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(String.format("<%s", ELEMENT_NAME));
       
        // trim() makes whitespace-only times count as absent, so a minTime of " " is not written.
        if (minTime != null && !minTime.trim().equals("")) {
            GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MIN_TIME, minTime);
        }
        if (maxTime != null && !maxTime.trim().equals("")) {
            GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MAX_TIME, maxTime);
        }
        if (threadId > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_THREAD_ID, threadId);
        }
        
        // With no entries the element self-closes. Otherwise it is opened, filled with the
        // children in list order and closed with </forumcomments>.
        if (commentInfos.size() > 0) {
        	strBuilder.append(">");
        	for (ForumCommentInfo entry : commentInfos) {
        		strBuilder.append(entry.toXML());
            }
        	strBuilder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            strBuilder.append("/>");
        }
        return strBuilder.toString();
	}

}
