/*
 * Holds one forum post in a thread and turns it into a forumpost XML element. Fields are filled
 * through setters and comments are gathered with addComment. toXML then writes each field as an
 * attribute only when it passes its own presence test, and either closes the element inline or
 * nests every comment's XML inside it. The constants are the attribute names that toXML emits, so
 * changing one changes the produced XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**帖子model*/
public class ForumPostInfo extends BaseModel {

	/**元素名称*/
	public static final String ELEMENT_NAME = "forumpost";

	/**帖子ID*/
	public static final String ATTRIBUTE_POST_ID="postid";
	/**主题id*/
	public static final String ATTRIBUTE_THREAD_ID="threadid";
	

	/**帖子内容*/
	public static final String ATTRIBUTE_CONTENT="contents";
	/**附件id*/
	public static final String ATTRIBUTE_ATTACHMENT_IDS="attachmentids";
	/**客户端类型*/
	public static final String ATTRIBUTE_CLIENT="client";
	
	/**最近回复时间*/
	public static final String ATTRIBUTE_MINTIME="mintime";
	/**最远回复时间*/
	public static final String ATTRIBUTE_MAXTIME="maxtime";
	
	/**是否删除*/
	public static final String ATTRIBUTE_ISDEL="isdel";
	/**发布人userid*/
	public static final String ATTRIBUTE_USERID="userid";
	/**发布人name*/
	public static final String ATTRIBUTE_USERNAME="username";
	/**发布人头像*/
	public static final String ATTRIBUTE_AVATAR="avatar";
	/**性别*/
	public static final String ATTRIBUTE_SEX="sex";
	/**创建时间*/
	public static final String ATTRIBUTE_CREATEDATE="createdate";
	/**更新时间*/
	public static final String ATTRIBUTE_UPDATETIME="updatetime";
	/**在主题消息中的位置排号*/
	public static final String ATTRIBUTE_GLOBALNO="globalno";
	/**是否收藏*/
	public static final String ATTRIBUTE_isenshrined="isenshrined";
	
	
	/**帖子ID*/
	private int postId;
	
	/**主题id*/
	private int threadId;
	
	/**帖子内容*/
	private String contents;
	
	/**附件id*/
	private String attachmentids;
	
	/**客户端类型*/
	private int client=3;
	
	/**最近回复时间*/
	private String mintime;
	
	/**最远回复时间*/
	private String maxtime;
	
	/**是否删除*/
	private int isdel;
	
	/**发布人userid*/
	private int userid;
	
	/**发布人name*/
	private String userName;
	
	/**发布人头像*/
	private String avatar;
	
	/**性别*/
	private int sex;
	
	/**创建时间*/
	private String createdate;
	
	/**更新时间*/
	private String updatetime;
	
	/**在主题消息中的位置排号*/
	private int globalno;
	
	/**是否收藏*/
	private int isenshrined;
	
	/**评论列表*/
	private List<ForumCommentInfo> commentInfos=new ArrayList<>();

	/**
	 * Leaves each field at its declared default, so a new post already has client 3 and an empty,
	 * non-null comment list.
	 */
	public ForumPostInfo() {
		super();
	}
	
	
	/**
	 * Each attribute is appended through the base class helper in a fixed order. Ints must be
	 * greater than zero to appear, so an unset zero is left out. Strings only need to be non-null,
	 * so an empty string is still written.
	 */
	@Override
	public String toXML() {
		
		StringBuilder builder=new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));
		// Unlike the other ints, postId passes at zero, so postid is written even when it was
		// never set; only a negative id drops it. Example: a new post with only threadId 5 set
		// gets postid 0, threadid 5 and client 3.
		if(postId>=0)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_POST_ID, postId);
		
		if(threadId>0){
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_THREAD_ID, threadId);
		}
		if(contents!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_CONTENT, contents);
		if(attachmentids!=null){
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ATTACHMENT_IDS, attachmentids);
		}
		// client starts at 3, so this attribute appears unless a caller sets it to zero or below.
		if(client>0)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_CLIENT, client);

		if(mintime!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MINTIME, mintime);
		if(maxtime!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MAXTIME, maxtime);
		if(isdel>0)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ISDEL, isdel);
		if(userid>0)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_USERID, userid);
		if(createdate!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_CREATEDATE, createdate);
		if(updatetime!=null)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_UPDATETIME, updatetime);
		if(globalno>0)
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_GLOBALNO, globalno);
		if (isenshrined>0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isenshrined, isenshrined);
		}
		
		// With at least one comment, the tag is opened, each comment's own XML is appended in list
		// order, and the closing tag follows. With none, the element is written self-closing.
		if (commentInfos.size()>0) {
			builder.append(">");
			for (ForumCommentInfo item : commentInfos) {
				builder.append(item.toXML());
			}
			builder.append(String.format("</%s>", ELEMENT_NAME));	
		}else{
			builder.append("/>");         	
		}
		return builder.toString();
	
	}


	public int getPostId() {
		return postId;
	}


	public void setPostId(int postId) {
		this.postId = postId;
	}


	public int getThreadId() {
		return threadId;
	}


	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}


	public String getContents() {
		return contents;
	}


	public void setContents(String contents) {
		this.contents = contents;
	}


	public String getAttachmentids() {
		return attachmentids;
	}


	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}


	public int getClient() {
		return client;
	}


	public void setClient(int client) {
		this.client = client;
	}


	public String getMintime() {
		return mintime;
	}


	public void setMintime(String mintime) {
		this.mintime = mintime;
	}


	public String getMaxtime() {
		return maxtime;
	}


	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}


	public int getIsdel() {
		return isdel;
	}


	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}


	public int getUserid() {
		return userid;
	}


	public void setUserid(int userid) {
		this.userid = userid;
	}


	public String getCreatedate() {
		return createdate;
	}


	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}


	public String getUpdatetime() {
		return updatetime;
	}


	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}


	public int getGlobalno() {
		return globalno;
	}


	public void setGlobalno(int globalno) {
		this.globalno = globalno;
	}
	


	public int getIsenshrined() {
		return isenshrined;
	}


	public void setIsenshrined(int isenshrined) {
		this.isenshrined = isenshrined;
	}


	/**
	 * Returns the live list, so anything a caller adds to it also shows up in toXML.
	 */
	public List<ForumCommentInfo> getCommentInfos() {
		return commentInfos;
	}


	/**
	 * Replaces the list that toXML and addComment use. Passing null makes later calls to either
	 * throw NullPointerException.
	 */
	public void setPostInfos(List<ForumCommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}
	
	
	/**
	 * Appends at the end, so comments are written in the order they were added, and duplicates are
	 * kept.
	 */
	public void addComment(ForumCommentInfo info){
		this.commentInfos.add(info);
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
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
	
	

}
