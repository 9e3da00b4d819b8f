/*
 * Describes one forum sub-section and turns it into a single self-closing forum XML element with
 * no children. Ids, names, picture, description, moderators, times and counters are set through
 * setters. toXML writes each one as an attribute only when it passes its presence test, so an
 * object with nothing set produces a bare forum element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/***论坛子版块信息*/
public class ForumSectionInfo extends BaseModel {
   
	/**元素名字*/
	public static final String ELEMENT_NAME="forum";
	
	/**子版块ID*/
	public static final String ATTRIBUTE_FORUM_ID="forumid";
	/**子版块名称*/
	public static final String ATTRIBUTE_FORUM_NAME="forumname";
	/**子版块图片*/
	public static final String ATTRIBUTE_FORUM_PIC="forumpic";
	
	/**子版块描述*/
	public static final String ATTRIBUTE_DESCRIPTION="forumdescription";
	
	/**版主UID*/
	public static final String ATTRIBUTE_FORUM_MODERATORS="forummoderators";
	
	/**版主名字*/
	public static final String ATTRIBUTE_forummoderatornames="forummoderatornames";
	
	/**更新时间*/
	public static final String ATTRIBUTE_UPDATETIME="updatetime";
	
	/**排序*/
	public static final String ATTRIBUTE_SORT="sort";
	/**组ID*/
	public static final String ATTRIBUTE_GROUP_ID="groupid";
	/**今天新贴*/
	public static final String ATTRIBUTE_TODAYNUM="todaynum";
	/**回复数*/
	public static final String ATTRIBUTE_ALLPOSTNUM="allpostnum";
	/**主题总数*/
	public static final String ATTRIBUTE_ALLTHREADNUM="allthreadnum";
	/**是否删除*/
	public static final String ATTRIBUTE_ISDEL="isdel";
	
	/**子版块ID*/
	private int forumId;
	/**组ID*/
	private int groupId;
	/**子版块名称*/
	private String forumName;
	/**子版块图片*/
	private String forumPic;
	/**子版块描述*/
	private String forumDescription;
	/**版主UID*/
	private String forumModerators;
	/**版主名字*/
	private String forummoderatornames;
	
	/**
	 * Moderator names are kept apart from the moderator ids held in forumModerators. toXML writes
	 * them last, after isdel, not next to the ids.
	 */
	public String getForummoderatornames() {
		return forummoderatornames;
	}


	public void setForummoderatornames(String forummoderatornames) {
		this.forummoderatornames = forummoderatornames;
	}


	/**更新时间*/
	private String updateTime;
	/**排序*/
	private int sort;
	/**今天新贴*/
	private int todayNum;
	/**回复数*/
	private int allPostNum;
	/**主题总数*/
	private int allThreadNum;
	/**是否删除**/
	private int isDel;
	
	
	
	public int getForumId() {
		return forumId;
	}


	public void setForumId(int forumId) {
		this.forumId = forumId;
	}


	public int getGroupId() {
		return groupId;
	}


	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}


	public String getForumName() {
		return forumName;
	}


	public void setForumName(String forumName) {
		this.forumName = forumName;
	}


	public String getForumPic() {
		return forumPic;
	}


	public void setForumPic(String forumPic) {
		this.forumPic = forumPic;
	}


	public String getForumDescription() {
		return forumDescription;
	}


	public void setForumDescription(String forumDescription) {
		this.forumDescription = forumDescription;
	}


	public String getForumModerators() {
		return forumModerators;
	}


	public void setForumModerators(String forumModerators) {
		this.forumModerators = forumModerators;
	}


	public String getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}


	public int getSort() {
		return sort;
	}


	public void setSort(int sort) {
		this.sort = sort;
	}
	


	public int getTodayNum() {
		return todayNum;
	}


	public void setTodayNum(int todayNum) {
		this.todayNum = todayNum;
	}


	public int getAllPostNum() {
		return allPostNum;
	}


	public void setAllPostNum(int allPostNum) {
		this.allPostNum = allPostNum;
	}


	public int getAllThreadNum() {
		return allThreadNum;
	}


	public void setAllThreadNum(int allThreadNum) {
		this.allThreadNum = allThreadNum;
	}


	public int getIsDel() {
		return isDel;
	}


	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}


	/**
	 * Numbers are written only when greater than zero, so a zero or negative id, sort value or
	 * count looks the same as unset.
	 */
	@Override
	public String toXML() {
		
		StringBuilder builder=new StringBuilder();
		builder.append(String.format("<%s",ELEMENT_NAME));
		if(forumId>0)
			GenerateSimpleXmlAttribute(builder,ATTRIBUTE_FORUM_ID, forumId);
		if (groupId>0) 
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_GROUP_ID, groupId);
		
		// Strings are checked only for null, so an empty name, picture or description is still
		// written as an empty attribute. The time attributes of forumposts use a blank check
		// instead.
		if (forumName!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_FORUM_NAME, forumName);
		
		if (forumPic!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_FORUM_PIC, forumPic);
		
		if (forumDescription!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_DESCRIPTION, forumDescription);
		
		if (forumModerators!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_FORUM_MODERATORS, forumModerators);
		
		if (updateTime!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_UPDATETIME, updateTime);
		
		// Example: with sort 0, todayNum 2 and allPostNum 0, only todaynum is written among these
		// three.
		if (sort>0)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_SORT, sort);
		
		if (todayNum>0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_TODAYNUM, todayNum);
		}
		
		if (allPostNum>0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ALLPOSTNUM, allPostNum);
		}
		
		if (allThreadNum>0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ALLTHREADNUM, allThreadNum);
		}
		// isDel is written only when positive, so a section with isDel 0 carries no isdel
		// attribute at all.
		if (isDel>0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ISDEL, isDel);
		}
		if (forummoderatornames!=null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_forummoderatornames, forummoderatornames);
		}
		// Always closes the element inline, since a section never holds child elements.
		builder.append("/>");
		return builder.toString();
	
	}


}
