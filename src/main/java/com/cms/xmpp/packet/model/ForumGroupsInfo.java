/*
 * Collects ForumGroupInfo entries under a forumgroups element with optional mintime and maxtime
 * attributes. toXML emits the attributes, then nests each group's own toXML output in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ForumGroupsInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "forumgroups";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_MIN_TIME = "mintime"; 
	
	private String maxTime;
	private String minTime;
	/**
	 * Initialised empty so addGroupInfo works at once. setGroupInfos replaces it with the caller's
	 * list object itself, and a null list would make addGroupInfo and toXML throw.
	 */
	private List<ForumGroupInfo> groupInfos = new ArrayList<ForumGroupInfo>();
	
	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}
	
	public List<ForumGroupInfo> getGroupInfos() {
		return groupInfos;
	}

	public void setGroupInfos(List<ForumGroupInfo> groupInfos) {
		this.groupInfos = groupInfos;
	}
	public void addGroupInfo(ForumGroupInfo info) {
		this.groupInfos.add(info);
	}
	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}
	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(String.format("<%s", ELEMENT_NAME));
       
        // Null, empty and whitespace-only times are all skipped, since the string is trimmed
        // before it is compared with "".
        if (minTime != null && !minTime.trim().equals("")) {
            GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MIN_TIME, minTime);
        }
        if (maxTime != null && !maxTime.trim().equals("")) {
            GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MAX_TIME, maxTime);
        }
        
        // An empty list yields a self-closing forumgroups element. Otherwise the children sit
        // between an opening and a closing tag.
        if (groupInfos.size() > 0) {
        	strBuilder.append(">");
        	for (ForumGroupInfo entry : groupInfos) {
        		strBuilder.append(entry.toXML());
            }
        	strBuilder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            strBuilder.append("/>");
        }
        return strBuilder.toString();
	}

}
