/*
 * Describes one forum thread and serializes it as a thread element, with the thread's
 * ForumPostInfo entries nested inside. toXML writes the attributes in a fixed order: ids, title,
 * contents and attachments, deletion flag, author, creation date, the always-present istop,
 * counters, update time, paging times and forum details. Most ints are written only when positive
 * and strings only when non-null, so unset fields leave no attribute. username, avatar and sex are
 * kept for callers through accessors but are not part of the output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ForumHotNewSubjectInfo extends BaseModel {
	
	/**
	 * The element name thread is what ForumHotNewSubjectsInfo nests inside its threads and hots
	 * wrappers.
	 */
	public static final String ELEMENT_NAME = "thread";
	public static final String ATTRIBUTE_THREAD_ID = "threadid";
	public static final String ATTRIBUTE_FORUM_ID = "forumid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_USER_ID = "userid";
	/**
	 * The creation date attribute is named createdate, matching ATTRIBUTE_CREATETIME in the
	 * comment model.
	 */
	public static final String ATTRIBUTE_CREATE_DATE = "createdate";
	public static final String ATTRIBUTE_IS_TOP = "istop" ;
	public static final String ATTRIBUTE_LOOK_NUM = "looknum" ;            
	public static final String ATTRIBUTE_POST_NUM = "postnum" ;            
	public static final String ATTRIBUTE_LAST_POST_MAN = "lastpostman" ;   
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";            
	/**
	 * The attribute is named contents while the field holding it is content.
	 */
	public static final String ATTRIBUTE_CONTENTS = "contents";			
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_MAXTIME = "maxtime"; 
	public static final String ATTRIBUTE_ATTACHMENT_IDS = "attachmentids";
	public static final String ATTRIBUTE_FORUMNAME = "forumname";
	public static final String ATTRIBUTE_FORUMMODERATORS = "forummoderators";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_USERNAME = "username" ;          	
	public static final String ATTRIBUTE_AVATAR = "avatar" ;          	 
	public static final String ATTRIBUTE_SEX = "sex" ;
	
	/**
	 * Backs ATTRIBUTE_THREAD_ID. Its accessors, getTheradId and setTheradId, use the same
	 * spelling.
	 */
	private int theradId;
	private int forumId;
	private String title;
	private int userId;
	private String createDate;
	private int isTop;
	private int lookNum;
	private int postNum;
	/**
	 * Held as an int and written as a number, and only when positive.
	 */
	private int lastPostMan;
	private String updateTime;
	private int isDel;
	private String minTime;
	private String maxTime;
	private String content;
	private String attachmentids;
	private String forumName;
	private String forumModerators;
	/**
	 * Starts empty so addPostInfo works at once. setPostInfos replaces it with the caller's list,
	 * and a null list would make addPostInfo and toXML throw.
	 */
	private List<ForumPostInfo> postInfos = new ArrayList<ForumPostInfo>();
	private String username;
	private String avatar;
	private int sex;
	
	public List<ForumPostInfo> getPostInfos() {
		return postInfos;
	}
	public void setPostInfos(List<ForumPostInfo> postInfos) {
		this.postInfos = postInfos;
	}
	public void addPostInfo(ForumPostInfo info) {
		this.postInfos.add(info);
	}
	
	public int getTheradId() {
		return theradId;
	}
	public void setTheradId(int theradId) {
		this.theradId = theradId;
	}
	public int getForumId() {
		return forumId;
	}
	public void setForumId(int forumId) {
		this.forumId = forumId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getIsTop() {
		return isTop;
	}
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	public int getLookNum() {
		return lookNum;
	}
	public void setLookNum(int lookNum) {
		this.lookNum = lookNum;
	}
	public int getPostNum() {
		return postNum;
	}
	public void setPostNum(int postNum) {
		this.postNum = postNum;
	}
	public int getLastPostMan() {
		return lastPostMan;
	}
	public void setLastPostMan(int lastPostMan) {
		this.lastPostMan = lastPostMan;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public int getIsDel() {
		return isDel;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMinTime() {
		return minTime;
	}
	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}
	public String getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}
	public String getAttachmentids() {
		return attachmentids;
	}
	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}
	public String getForumName() {
		return forumName;
	}
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}
	public String getForumModerators() {
		return forumModerators;
	}
	public void setForumModerators(String forumModerators) {
		this.forumModerators = forumModerators;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(String.format("<%s", ELEMENT_NAME));
       
        // The thread id uses >= 0, so the default 0 is still written and only a negative id drops
        // the attribute.
        if(theradId>=0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_THREAD_ID, theradId);
        }
        if(forumId > 0) { 
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_FORUM_ID, forumId);
        }
        if (title != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_TITLE, title);
        }
        // Content and attachments are written whenever they are non-null, including empty strings.
        if (content!= null) { 
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_CONTENTS, content);
		}
		if (attachmentids != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_ATTACHMENT_IDS, attachmentids);
		}
		// The deletion flag appears only when positive, so 0 leaves the attribute out.
		if (isDel > 0) {
			GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_ISDEL, isDel);
		}
		if (userId > 0) {
			GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_USER_ID, userId);
		}
		if (createDate != null) {  
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_CREATE_DATE, createDate);
        }      
        
        // istop has no guard, so every thread carries it, with the value 0 when it was never set,
        // and readers can rely on its presence.
        GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_IS_TOP, isTop);           
        
        // Counters of 0 are omitted, so a thread with no views has no looknum attribute rather
        // than a looknum of 0.
        if (lookNum > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_LOOK_NUM, lookNum);
        }
        if (postNum > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_POST_NUM, postNum);
        }
        if (lastPostMan > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_LAST_POST_MAN, lastPostMan);
        }
        if (updateTime != null) {           	   
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_UPDATETIME, updateTime);
        }
        
        // Paging times come after updatetime in the output, and only null suppresses them. They
        // are not trimmed as in the list wrappers.
        if (minTime != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MINTIME, minTime);
        }
        if (maxTime != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MAXTIME, maxTime);
        }
        
        // Forum name and moderators are copied verbatim when non-null.
        if (forumName != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_FORUMNAME, forumName);
        }
        if (forumModerators != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_FORUMMODERATORS, forumModerators);
        }
        // With no posts the element self-closes. Otherwise each post's toXML is appended in list
        // order between the opening and closing thread tags.
        if (postInfos.size() > 0) {
        	strBuilder.append(">");
        	for (ForumPostInfo entry : postInfos) {
        		strBuilder.append(entry.toXML());
            }
        	strBuilder.append(String.format("</%s>", ELEMENT_NAME));
        } else {
            strBuilder.append("/>");
        }
        return strBuilder.toString();
        
	}
	
	
}
