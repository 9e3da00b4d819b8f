/*
 * Holds one forum comment and serializes it as a single self-closing forumcomment element. toXML
 * walks the fields in a fixed order and passes each one that is set to the inherited
 * GenerateSimpleXmlAttribute with its ATTRIBUTE_ name. A string counts as set when it is non-null,
 * and an int mostly when it is positive. The user name, avatar and sex fields travel through their
 * accessors only and are not written by toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class ForumCommentInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "forumcomment";
	public static final String ATTRIBUTE_ISDEL = "isdel";

	public static final String ATTRIBUTE_COMMENT_ID = "commentid" ;    	   
	public static final String ATTRIBUTE_POST_ID  = "postid" ;          	         
	public static final String ATTRIBUTE_THREADID  = "threadid" ;          	       
	public static final String ATTRIBUTE_CONTENTS = "contents";    	
	public static final String ATTRIBUTE_ATTACHMENT_IDS = "attachmentids"; 
	public static final String ATTRIBUTE_CLIENT = "client";    
	/**
	 * On the wire the attribute for createtime is spelled createdate, the same name the thread
	 * model uses for its creation date.
	 */
	public static final String ATTRIBUTE_CREATETIME = "createdate" ;    
	public static final String ATTRIBUTE_MINTIME = "mintime";            	   //上拉获取数据的最小时间
	public static final String ATTRIBUTE_MAXTIME = "maxtime";           	   //下拉获取数据的最大时间
	/**
	 * userid is skipped when 0, so an unset author does not appear in the output.
	 */
	public static final String ATTRIBUTE_USERID = "userid";            	   //发表者id
	public static final String ATTRIBUTE_UPDATETIME = "updatetime"; 
	public static final String ATTRIBUTE_AVATAR = "avatar" ;          	  
	public static final String ATTRIBUTE_USERNAME = "username" ;          	
	public static final String ATTRIBUTE_SEX = "sex" ;          	 
	
	private int postid;                                                  //帖子标识
	private int commentid;                        		   			//修改评论的标识
	private String contents;                                                    //评论内容
	private String attachmentids;                               //评论时上传的附件
	/**
	 * Defaults to 3, so a fresh instance still emits a client attribute with that value unless it
	 * is set to zero or below.
	 */
	private int client=3;   
	private int threadid;
	private String minTime;  
	private String maxtime;
	
    private int userid;  
    private String createtime;    
    private String updatetime; 
    private int isdel;
    private String userName;   
    private String avatar;
    private int sex; 
    
    @Override
    public String toXML() {
    	StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(String.format("<%s", ELEMENT_NAME));
        // Unlike the other ids, commentid is written when zero because the test is >= 0, so a new,
        // untouched instance produces only the commentid and client attributes.
        if (commentid >= 0) {
            GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_COMMENT_ID, commentid);
        }
        // postid and threadid are omitted at their default 0, so a reader sees no attribute rather
        // than a zero id.
        if (postid > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_POST_ID, postid);
        }
        if (threadid > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_THREADID, threadid);
        }
        if (contents != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_CONTENTS, contents);
        }
        if (attachmentids != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_ATTACHMENT_IDS, attachmentids);
        }
        if(client > 0) { 
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_CLIENT, client);
        }
        // Time values are passed through as the given strings, and only null suppresses them. An
        // empty or blank string is still written, unlike the trimmed checks in the list wrappers.
        if (minTime != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MINTIME, minTime);
        }
        if (maxtime != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_MAXTIME, maxtime);
        }
        // isdel is written only when positive, so a comment that is not marked deleted carries no
        // isdel attribute at all.
        if (isdel > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_ISDEL, isdel);
        }
        if (userid > 0) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_USERID, userid);
        }
        if (createtime != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_CREATETIME, createtime);
        }
        if (updatetime != null) {
        	GenerateSimpleXmlAttribute(strBuilder, ATTRIBUTE_UPDATETIME, updatetime);
        }
        // The element never has children, so it is always closed with />.
        strBuilder.append("/>");
        return strBuilder.toString();
    }

	public int getPostid() {
		return postid;
	}

	public void setPostid(int postid) {
		this.postid = postid;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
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

	public int getThreadid() {
		return threadid;
	}

	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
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
