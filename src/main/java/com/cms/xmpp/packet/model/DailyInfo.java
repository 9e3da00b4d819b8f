/*
 * Models one daily entry with its author, an optional reacting user, attachment ids and attached
 * comments, and serialises it as a daily element. Setters and public fields are filled first.
 * toXML then writes the scalar values as attributes, the text as a content child, and each
 * DailyCommentInfo's own XML after it in list order. Numeric fields count as absent at zero or
 * below and string fields at null, while type and iscollect follow their own rules, so the
 * defaults decide which attributes appear.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "daily";
	
	public static final String ATTRIBUTE_ID = "id";
	
	public static final String ATTRIBUTE_U_ID = "uid";
	
	public static final String ATTRIBUTE_D_DATE = "ddate";
	
	public static final String ATTRIBUTE_C_TIME = "ctime";
	
	public static final String ATTRIBUTE_DAILY_TYPE = "dailytypeid";
	
	public static final String ATTRIBUTE_CLIENT = "client";
	
	public static final String ATTRIBUTE_COMMENT_USERID = "cid";
	
	public static final String ATTRIBUTE_USERNAME = "username";
	
	public static final String ATTRIBUTE_AVATAR = "avatar";
	
	public static final String ATTRIBUTE_SEX = "sex";
	
	public static final String ATTRIBUTE_attids = "attachmentids";
	
	public static final String ATTRIBUTE_commentusername = "commentusername";
	
	public static final String ATTRIBUTE_commentrealname = "commentrealname";
	
	public static final String ATTRIBUTE_commentavatar = "commentavatar";
	
	public static final String ATTRIBUTE_commentsex = "commentsex";
	
	public static final String ATTRIBUTE_iscollect = "iscollect";//是否收藏
	
	public String commentusername;//点赞等用户名称
	
	public String commentrealname;//点赞等用户名称
	
	public String attids;//附件ID
	
	public String commentavatar;//点赞等用户头像
	
	public int commentsex;//点赞等用户性别
	
	private String content;
	
	private long dailyId;
	
	/**
	 * Holds the author's avatar; toXML writes it under the avatar attribute name.
	 */
	private String avator;
	
	private int userId;
	
	private String dailyDate;
	
	private String createTime;
	
	/**
	 * Written as the cid attribute, only when above zero.
	 */
	private int commentUserId;
	
	private String userName;
	
	private int sex;
	
	public static final String FIELD_CONTENT = "content";
	
	public static final String FIELD_COMMENT = "comment";
	private static final long serialVersionUID = 1L;
	public String UserDepart;
	
	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

	/**
	 * Any non-zero value, negatives included, is written as iscollect.
	 */
	private int iscollect;

	public long getDailyId() {
		return dailyId;
	}
	
	public void setDailyId(long dailyId) {
		this.dailyId = dailyId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDailyDate() {
		return dailyDate;
	}

	public void setDailyDate(String dailyDate) {
		this.dailyDate = dailyDate;
	}

	/**
	 * The default of -2 marks the type as unset. toXML writes dailytypeid only for -1 or higher,
	 * so -1 and 0 are sent but the default is not.
	 */
	private int type = -2;
	
	public int getType() {
		return type;
	}

	public void setType(int title) {
		this.type = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * setComments appends one comment rather than replacing the list; calling it twice with the
	 * same object adds that object twice.
	 */
	private List<DailyCommentInfo> comments = new ArrayList<DailyCommentInfo>();
	
	public List<DailyCommentInfo> getComments() {
		return comments;
	}

	public void setComments(DailyCommentInfo comment) {
		this.comments.add(comment);
	}
	/**
	 * Defaults to 3, so the client attribute is written unless it is set to zero or less.
	 */
	private int client = 3;
	
	

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// 0 means no id has been assigned, so such an entry goes out without an id attribute.
		if(dailyId>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID,
					dailyId);
		}
		if(userId>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_U_ID,
					userId);
		}
		if(dailyDate!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_D_DATE,
					dailyDate);
		}
		if(createTime!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_C_TIME,
					createTime);
		}
		if(type>=-1){
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DAILY_TYPE,
				type);
		}
		
		if(client>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT,
					client);
		}
		if(commentUserId>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENT_USERID,
					commentUserId);
		}
		if(userName!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME,
					userName);
		}
		if(avator!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR,
					avator);
		}
		if(sex>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX,
					sex);
		}
		if(commentusername!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_commentusername,
					commentusername);
		}
		if(commentrealname!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_commentrealname,
					commentrealname);
		}
		
		if(commentavatar!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_commentavatar,
					commentavatar);
		}
		if(commentsex>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_commentsex,
					commentsex);
		}
		if(attids!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_attids,
					attids);
		}
		if(iscollect!=0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_iscollect,iscollect );
		}

		
		// Every attribute must be appended before this bracket closes the start tag, because
		// anything added after it becomes element content.
		sb.append(">");
		// The text goes in a child element rather than an attribute. A null text gives a daily
		// element holding only its comments.
		if (content != null) {
			GenerateSimpleXmlChild(sb, FIELD_CONTENT, content);
		}
		
		if(comments!=null&&comments.size()>0)
		{
			
			for (DailyCommentInfo entry : comments) {
			sb.append(entry.toXML());
			}
		}
		// The element always gets an explicit end tag, even with no content or comments, unlike
		// DailysInfo and DailyCountsInfo, which self-close when their lists are empty.
		sb.append(String.format("</%s>", ELEMENT_NAME));
		
		return sb.toString();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(int commentUserId) {
		this.commentUserId = commentUserId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
