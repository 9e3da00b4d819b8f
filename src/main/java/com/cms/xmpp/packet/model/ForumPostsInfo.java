/*
 * Wraps the posts of one thread into a forumposts XML element. It carries the time range, thread
 * id and thread creation date as attributes and nests each post's forumpost XML in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**主题下的所有消息*/
public class ForumPostsInfo extends BaseModel {
	
    /**元素名称*/
	public static final String ELEMENT_NAME="forumposts";
	/**最近回复时间*/
	public static final String ATTRIBUTE_MIN_TIME="mintime";
	/**最远回复时间*/
	public static final String ATTRIBUTE_MAX_TIME="maxtime";
	
	/**主题id*/
	public static final String ATTRIBUTE_THREAD_ID="threadid";
	
	/**主题创建时间*/
	public static final String ATTRIBUTE_createdate="createdate";
	
	/**最近回复时间*/
	private String minTime;
	
	/**最远回复时间*/
	private String maxTime;
	
	/**主题id*/
	private int threadId;
	
	/**
	 * Public, with no accessors; toXML writes it under the createdate attribute.
	 */
	public String subjectCreatedate;
	
	
	/**消息列表*/
	private List<ForumPostInfo> postInfos=new ArrayList<>();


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


	/**
	 * Live list, so changes made through it appear in the toXML output.
	 */
	public List<ForumPostInfo> getPostInfos() {
		return postInfos;
	}


	public void setPostInfos(List<ForumPostInfo> postInfos) {
		this.postInfos = postInfos;
	}
	
	public void add(ForumPostInfo info){
		this.postInfos.add(info);
	}

	@Override
	public String toXML() {
		StringBuilder builder=new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));
		// The string attributes are dropped when null or only whitespace, so blank times never
		// reach the output. threadId appears only when positive.
		if (minTime!=null&&!minTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MIN_TIME, minTime);	
		}
		if (maxTime!=null&&!maxTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MAX_TIME, maxTime);	
		}
		if (threadId>0) {

			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_THREAD_ID, threadId);
		}
		if (subjectCreatedate!=null&&!subjectCreatedate.trim().equals("")) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_createdate, subjectCreatedate);	
		}
		
		
		// An empty post list gives a self-closing element. A null list set through setPostInfos
		// throws NullPointerException here.
		if (postInfos.size()>0) {
			builder.append(">");
			for (ForumPostInfo item : postInfos) {
				builder.append(item.toXML());
			}
			builder.append(String.format("</%s>", ELEMENT_NAME));	
		}else{
			builder.append("/>");         	
		}
		return builder.toString();
	}

}
