/*
 * Groups shutup entries into a shutups XML element. It has read, update, forum id and latest-time
 * attributes, and nests each entry's XML in the order the entries were added.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ForumShutupsInfo extends BaseModel {
	
	/**元素名称*/
	public static final String ELEMENT_NAME="shutups";
	
	/**禁言是否已读*/
	public static final String ATTRIBUTE_IS_READ="isread";
	/**是否已经更新*/
	public static final String ATTRIBUTE_IS_UPDATE="isupdate";
	/**禁言所属版块*/
	public static final String ATTRIBUTE_FORUM_ID="forumid";
	
	/**最远更新的一条禁言时间*/
	public static final String ATTRIBUTE_MAX_TIME="maxtime";
	
	
	/**
	 * isread, isupdate and forumid are ints that toXML writes only when positive, so leaving them
	 * at 0 omits them.
	 */
	private int isread;
	private int isupdate;
	private int forumid;
	private String maxtime;
	
	private List<ForumShutupInfo> shutups=new ArrayList<>();

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}

	public int getForumid() {
		return forumid;
	}

	public void setForumid(int forumid) {
		this.forumid = forumid;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<ForumShutupInfo> getShutups() {
		return shutups;
	}

	public void setShutups(List<ForumShutupInfo> shutups) {
		this.shutups = shutups;
	}
	
	public void addShutup(ForumShutupInfo shutup){
		this.shutups.add(shutup);
	}
	
	

	@Override
	public String toXML() {
		 StringBuilder builder=new StringBuilder();
	        
	        builder.append(String.format("<%s", ELEMENT_NAME));
	        
	        // A value of zero or below leaves the attribute out, so unset flags and an unset forum
	        // id do not appear.
	        if (isread>0)
	        	 GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IS_READ, isread);
	        
	        if (isupdate>0) 
	        	GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IS_UPDATE, isupdate);
	        
	        if (forumid>0) {
				GenerateSimpleXmlAttribute(builder, ATTRIBUTE_FORUM_ID, forumid);
			}
	        // maxtime is checked only for null, so an empty string is still written. This differs
	        // from the blank check on the times in forumposts and forums.
	        if(maxtime!=null)
	        	GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MAX_TIME, maxtime);
	        
	        // With no entries, the element is self-closing. Otherwise each ForumShutupInfo's own
	        // XML is appended before the closing tag. A null list set through setShutups throws
	        // NullPointerException here.
	        if (shutups.size()>0) {
	        	builder.append(">");
				for (ForumShutupInfo shutup : shutups) {
					builder.append(shutup.toXML());
				}
				builder.append(String.format("</%s>", ELEMENT_NAME));
			}else {
				 builder.append("/>");
			}
	        
			return builder.toString();
	}

}
