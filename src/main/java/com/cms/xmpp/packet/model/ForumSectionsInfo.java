/*
 * Collects forum sections into one forums XML element. It has optional mintime and maxtime
 * attributes, and each section's forum element is nested in the order added.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/***用于客户端获取所有论坛信息*/
public class ForumSectionsInfo extends BaseModel {
	/**元素名字*/
	public static final String ELEMENT_NAME="forums";
	/**最小更新时间*/
	public static final String ATTRIBUTE_MIN_TIME="mintime";
	/**最大更新时间*/
	public static final String ATTRIBUTE_MAX_TIME="maxtime";
	/**最小更新时间*/
	private String minTime;
	/**最大更新时间*/
	private String maxTime;
	
	private List<ForumSectionInfo> forumSectionInfos=new ArrayList<>();
	
	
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
	/**
	 * Returns the live list, so a caller's edits change what toXML writes.
	 */
	public List<ForumSectionInfo> getForumSectionInfos() {
		return forumSectionInfos;
	}
	public void setForumSectionInfos(List<ForumSectionInfo> forumSectionInfos) {
		this.forumSectionInfos = forumSectionInfos;
	}
	
	public void addSectionInfo(ForumSectionInfo forumSectionInfo){
		this.forumSectionInfos.add(forumSectionInfo);
	}
	@Override
	public String toXML() {
		
		
		StringBuilder builder=new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));
		// The time attributes are skipped when null or only whitespace.
		if (minTime!=null&&!minTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MIN_TIME, minTime);	
		}
		if (maxTime!=null&&!maxTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MAX_TIME, maxTime);	
		}
		// An empty list gives a self-closing forums element. A null list set through
		// setForumSectionInfos throws NullPointerException here.
		if (forumSectionInfos.size()>0) {
			builder.append(">");
			for (ForumSectionInfo item : forumSectionInfos) {
				builder.append(item.toXML());
			}
			builder.append(String.format("</%s>", ELEMENT_NAME));	
		}else{
			builder.append("/>");         	
		}
		return builder.toString();
	
	

	}

}
