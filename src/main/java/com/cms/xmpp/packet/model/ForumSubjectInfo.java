/*
 * Turns one forum thread into a single "forumthread" XML element, with its replies nested inside.
 * Setters fill private fields, and toXML reads them in a fixed order, passing each attribute name
 * and value to GenerateSimpleXmlAttribute together with the shared StringBuilder. Most values are
 * written only when set: strings when non-null, numbers when positive. Two exceptions are noted on
 * their lines. Replies added through addPostInfo or setPostInfos are written by their own toXML
 * between the opening and closing tags, and with no replies the element closes itself.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子
 * 
 */
public class ForumSubjectInfo extends BaseModel {
	/**
	 * Used for both the opening and the closing tag in toXML, so the two tag names always match.
	 */
	public static final String ELEMENT_NAME = "forumthread";
	/**
	 * 帖子ID
	 */
	public final static String ATTRIBUTE_THREAD_ID = "threadid";
	/**
	 * 版块id
	 */
	public final static String ATTRIBUTE_FORUM_ID = "forumid";
	/**
	 * 主题
	 */
	public final static String ATTRIBUTE_TITLE = "title";
	
	public final static String ATTRIBUTE_ISDEL = "isdel";
	/**
	 * 帖子内容
	 */
	public final static String ATTRIBUTE_CONTENTS = "contents";
	/**
	 * 附件ID
	 */
	public final static String ATTRIBUTE_ATTACHMENT_IDS = "attachmentids";
	
	public final static String ATTRIBUTE_MINTIME = "mintime";
	
	
	public final static String ATTRIBUTE_MAXTIME = "maxtime";
	/**
	 * 用户
	 */
	public final static String ATTRIBUTE_USER_ID = "userid";
	public final static String ATTRIBUTE_isenshrined = "isenshrined";
	public final static String ATTRIBUTE_newmsg = "newmsg";
	/**
	 * 时间
	 */
	public final static String ATTRIBUTE_CREATE_DATE = "createdate";
	/**
	 * 是否置顶
	 */
	public final static String ATTRIBUTE_IS_TOP = "istop";

	/**
	 * 浏览量
	 */
	public final static String ATTRIBUTE_LOOK_NUM = "looknum";
	
	/**
	 * 回复量
	 */
	public final static String ATTRIBUTE_POST_NUM = "postnum";
	/**
	 * 最后回复人
	 */
	public final static String ATTRIBUTE_LAST_POST_MAN = "lastpostman";
	/**
	 * 最后更新时间
	 */
	public final static String ATTRIBUTE_UPDATETIME = "updatetime";
	
	public final static String ATTRIBUTE_FORUMNAME = "forumname";
	
	public final static String ATTRIBUTE_FORUMMODERATORS = "forummoderators";
	public final static String ATTRIBUTE_USERNAME = "username";
	public final static String ATTRIBUTE_AVATOR = "avatar";
	public final static String ATTRIBUTE_SEX = "sex";
	
	/**
	 * 帖子id
	 */
	private int theradId;
	/**
	 * 版块id
	 */
	private int forumId;
	/**
	 * 主题
	 */
	private String title;
	private String content;
	private String attachmentids;
	private int isDel;

	private String createDate;
 
	private int isTop;
	private int lookNum;
	private int postNum;

	/**
	 * Public, and written only when above 0, so the 0 case (remind) never appears in the XML and a
	 * reader must take a missing newmsg attribute as 0.
	 */
	public int newmsg;// 是否提醒（0提醒，1不提醒）
	/**
	 * Also skipped at 0, so only the liked state, 1, reaches the XML.
	 */
	public int isenshrined;// 0 不点赞 1点赞
   
	private String updateTime;

	/**
	 * Written as mintime whenever it is non-null, even when empty, unlike ForumSubjectsInfo, which
	 * drops blank times.
	 */
	private String minTime;
	private String maxTime;
	private String forumName;
	private String forumModerators;
	
	private String userName;
	private String avator;
	/**
	 * Only 1 is sent, since toXML leaves out values of 0 or below; a missing sex attribute
	 * therefore means 0.
	 */
	private int sex;//0,女；1男；
	/**
	 * 用户
	 */
	private int userId;
	/**
	 * 最后回复人
	 */
	private int lastPostMan;
	/**
	 * Starts as an empty list so addPostInfo and toXML work on a new object; toXML calls size() on
	 * it, so it must stay non-null.
	 */
	private List<ForumPostInfo> postInfos = new ArrayList<ForumPostInfo>();

	

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in the next toXML.
	 */
	public List<ForumPostInfo> getPostInfos() {
		return postInfos;
	}

	/**
	 * Replaces the list by reference; passing null makes a later toXML throw when it calls size().
	 */
	public void setPostInfos(List<ForumPostInfo> postInfos) {
		this.postInfos = postInfos;
	}

	/**
	 * Appends to the end, and toXML writes replies in list order, so the order of calls sets the
	 * order of the child elements.
	 */
	public void addPostInfo(ForumPostInfo postInfo) {
		this.postInfos.add(postInfo);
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Builds the element by hand: the tag name, then attributes in the order of the checks below,
	 * then either the children and a closing tag or a self-closing end. For example, with theradId
	 * 0, title "Hi", every other field unset and no replies, the result carries threadid 0, title
	 * and istop 0, then ends with "/>".
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// Uses >= 0 where the other ids use > 0, so a thread id of 0 is still written; only a
		// negative id leaves the attribute out.
		if (theradId >= 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_THREAD_ID, theradId);
		}
		if (forumId > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FORUM_ID, forumId);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TITLE, title);
		}
		if (content != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONTENTS, content);
		}
		if (attachmentids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATTACHMENT_IDS,
					attachmentids);
		}
        // isdel appears only for positive values, so a thread with isDel 0 sends no isdel
        // attribute at all.
        if (isDel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISDEL, isDel);
		}
		if (userId > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userId);
		}
		if (createDate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_DATE, createDate);
		}

		// The only attribute written with no check: istop is present even at 0, so every
		// forumthread element carries it.
		GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_TOP, isTop);

		if (lookNum > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LOOK_NUM, lookNum);
		}
		if (postNum > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_POST_NUM, postNum);
		}
		if (lastPostMan > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LAST_POST_MAN,
					lastPostMan);
		}
		if (updateTime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATETIME, updateTime);
		}

		if (minTime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MINTIME, minTime);
		}

		if (maxTime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAXTIME, maxTime);
		}

		if (forumName != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FORUMNAME, forumName);
		}

		if (forumModerators != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_FORUMMODERATORS,
					forumModerators);
		}
		if (newmsg > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_newmsg, newmsg);
		}
		
		
		if (isenshrined > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isenshrined, isenshrined);
		}
		if (userName != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, userName);
		}
		if (avator != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATOR, avator);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, sex);
		}
		
		
		

		// An empty reply list gives a self-closing element rather than an empty open and close
		// pair; otherwise each reply's own XML is appended inside the element.
		if (postInfos.size() > 0) {
			buf.append(">");
			for (ForumPostInfo postInfo : postInfos) {
				buf.append(postInfo.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}
