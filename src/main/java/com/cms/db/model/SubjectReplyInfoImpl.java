/*
 * Holds one reply row of the community_subjectreply table together with display data that has no
 * column here, such as avatar, user, role and department names, attachments, referenced replies
 * and comments. The static column-name constants are shared by getCreateTableSql, which builds the
 * CREATE TABLE statement, and getUpgradeTableSql, which builds the ALTER TABLE statements an older
 * schema version needs. Apart from equals and hashCode, the instance methods are plain accessors
 * with no checks. Identity rests on replyid alone: equals and hashCode both read it, so replies
 * with the same id collapse into one entry in hash-based collections.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @Description: 信息回复子表数据表
 */
public class SubjectReplyInfoImpl implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both this public field and its accessors reach the same reference, so a reply can point at
	 * another reply, and a chain of them is serialized together with this object.
	 */
	public SubjectReplyInfoImpl baseReplyInfoImpl;
	private List<SubjectReplyInfoImpl> refReplies;//引用回复对象列表
	private List<Attachment> attachments;
	private List<SubjectCommentInfoImpl> comments;
	public String avatar;
	/**
	 * Read through isEmpty() and written through setEmpty(), not the get/set pattern used by the
	 * other fields; false until set.
	 */
	private boolean isEmpty;//是否空数据
	private int isShowRedDot;//是否显示小红点
	
	/**
	 * This field, agreement and roleid match the columns of the same names that getCreateTableSql
	 * declares and getUpgradeTableSql adds to older tables.
	 */
	public int gratuitynumber;//赏金券数量

	public int gratuitymoney;//赏金金额
	
	public int agreement;//点赞
	
	public int headerId;
	
	public int commentCount;
	
	public int roleid;//角色
	
	/**
	 * Matches the isenshrined column, which getUpgradeTableSql adds when the stored schema is
	 * older than 66.
	 */
	public int isenshrined;//是否收藏话题
	
	private int isdel;//是否已删除
	

	// start构造处理时间、用户名、是否显示日期和时间、角色和部门、用户状态头
	private int shouldTopDisplay; 
	/**
	 * Like shouldTopDisplay above, this field and the ones down to toUserAvator have no matching
	 * column in getCreateTableSql; they live only on the object.
	 */
	private int shouldTopTitleDisplay;
	private int sex;
	private String roleName;
	private String departName;
	private String userStateName;
	private String username;
	public String toUserName;
	public String toUserAvator;
	// end
	
	public boolean equals(Object obj)
	{
		// Any SubjectReplyInfoImpl, including the temporary-table subclass, is compared by replyid
		// only, so two objects with replyid 7 but different content are equal; for any other type
		// or null the fallback is Object identity, which gives false.
		return obj instanceof SubjectReplyInfoImpl ? replyid == ((SubjectReplyInfoImpl) obj).replyid : super.equals(obj);
	}

	/**
	 * Returns replyid directly, which keeps it consistent with equals; changing replyid on an
	 * object already stored in a HashSet or used as a HashMap key leaves it in the wrong bucket.
	 */
	public int hashCode()
	{
		return replyid;
	}

	/* 获得基础回复对象 */

	public SubjectReplyInfoImpl getBaseReplyInfoImpl()
	{
		return baseReplyInfoImpl;
	}
	/* 设置基础回复对象 */
	public void setBaseReplyInfoImpl(SubjectReplyInfoImpl baseReplyInfoImpl)
	{
		this.baseReplyInfoImpl = baseReplyInfoImpl;
	}
	
	
	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * The temporary-table subclass declares its own TABLE_NAME; static members are hidden, not
	 * overridden, so the static methods in this class always use this value.
	 */
	public static final String TABLE_NAME = "community_subjectreply";
	public static final String COLUMN_ID = "replyid";
	public static final String COLUMN_subjectid = "subjectid";// 主题ID
	public static final String COLUMN_USER_ID = "userid";// 用户ID
	public static final String COLUMN_systemmsg = "systemmsg";// 系统信息
	public static final String COLUMN_createdate = "createdate";// 创建日期
	/**
	 * Holds the attachment ids as text, while the attachments list carries loaded objects; nothing
	 * in this class keeps the two in step.
	 */
	public static final String COLUMN_ATTIDS = "attids";
	public static final String COLUMN_TO_USER = "touser";
	public static final String COLUMN_BASE_ID = "baseid";
	public static final String COLUMN_topformid = "topformid";
	public static final String COLUMN_UPDATE_TIME = "updatetime";// 更新时间
	public static final String COLUMN_IS_TOP = "istop";
	public static final String COLUMN_isnew = "isnew";
	public static final String COLUMN_rootid = "rootid";
	public static final String COLUMN_IS_DEL = "isdel";
	public static final String COLUMN_FIELD_CONTENT = "content";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_REF_IDS = "refids";

	//是否收藏话题
	public static final String COLUMN_isenshrined = "isenshrined";

	/* 全局回复楼层号 */
	public static final String COLUMN_GLOBAL_NO = "globalno";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_DEPARTNAME = "departname";
	public static final String COLUMN_ROLENAME = "rolename";
	
	public static final String COLUMN_gratuitymoney="gratuitymoney";
	public static final String COLUMN_gratuitynumber="gratuitynumber";
	public static final String COLUMN_agreement="agreement";
	public static final String COLUMN_roleid="roleid";
	
	
	/**
	 * Builds a single statement with no trailing semicolon: replyid is the INTEGER PRIMARY KEY,
	 * most flag and id columns default to 0, and client is the only column explicitly marked NULL.
	 */
	public static String getCreateTableSql()
	{
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME) +
				String.format("%s INTEGER PRIMARY KEY", COLUMN_ID) + 
				String.format(",%s INTEGER", COLUMN_subjectid) +
				String.format(",%s INTEGER", COLUMN_USER_ID) +
				String.format(",%s VARCHAR(50)", COLUMN_systemmsg) +
				String.format(",%s VARCHAR(20)", COLUMN_createdate) +
				String.format(",%s TEXT", COLUMN_ATTIDS) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO) +
				String.format(",%s TEXT", COLUMN_REF_IDS) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_TO_USER) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID) + 
				String.format(",%s INTEGER", COLUMN_topformid) +
				String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME) + 
				String.format(",%s INTEGER NULL", COLUMN_CLIENT) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_isnew) + 
				String.format(",%s INTEGER", COLUMN_rootid) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_DEL) + 
				String.format(",%s TEXT", COLUMN_FIELD_CONTENT) + 
				String.format(",%s INTEGER", COLUMN_STATE) + 
				String.format(",%s TEXT", COLUMN_DEPARTNAME) + 	//部门
				String.format(",%s TEXT", COLUMN_ROLENAME) + 	//职位
				String.format(",%s INTEGER", COLUMN_gratuitymoney) +	//赏金金额
				String.format(",%s INTEGER", COLUMN_gratuitynumber) + 	//赏金券数量
				String.format(",%s INTEGER", COLUMN_agreement) + 	//点赞数
				String.format(",%s INTEGER", COLUMN_roleid) + 	//roleID
				String.format(",%s INTEGER", COLUMN_isenshrined) + 	
				")";
		return sql;
	}

	/**
	 * Every branch whose condition matches adds its SQL, so an older database gets all the
	 * columns it is missing. For 66 and above the result is
	 * null, meaning no change.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		// Starts empty and each branch below appends, so the branches are cumulative; for
		// oldVersion 50 the 66 and 59 checks match, giving the isenshrined statement followed by
		// the roleid one, while for 30 all five columns are added in the order isenshrined,
		// gratuitymoney, gratuitynumber, agreement, roleid. newVersion is not read.
		String sql = "";
		
		if (oldVersion < 66)//添加是否收藏的话题
		{
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;",
					TABLE_NAME, COLUMN_isenshrined);
		} 
		
		if (oldVersion < 36) 
		{
			// This branch adds two statements, each ending in ';'.
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_gratuitymoney)
					+ String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_gratuitynumber);
		}
		if (oldVersion < 43) 
		{
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_agreement);
		}
		if (oldVersion < 59) 
		{
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_roleid);
		}
		return sql.length() == 0 ? null : sql;
	}

	public List<Attachment> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments)
	{
		this.attachments = attachments;
	}

	/**
	 * Leaves every field at its default of 0, false or null, so lists such as attachments,
	 * comments and refReplies are null until set.
	 */
	public SubjectReplyInfoImpl()
	{
	}

	/**
	 * The only field read by equals and hashCode; it backs the table's primary key column.
	 */
	private int replyid;
	/**
	 * Stored as long even though the subjectid column is declared INTEGER and the other id fields
	 * are int.
	 */
	private long subjectid;
	private int userid;

	private String systemmsg;
	private String createdate;
	private String attids;
	private int globalno;
	private String refids;
	private int baseid;
	private int topformid;
	private String updatetime;
	private int client;
	private int istop;
	private int isnew;
	private int rootid;
	private String content;
	private int state;
	private String tousers;

	/* 获得回复ID */

	public int getReplyid()
	{
		return replyid;
	}

	/* 设置回复ID */
	public void setReplyid(int replyid)
	{
		this.replyid = replyid;
	}

	/* 获得主题ID */

	public long getSubjectid()
	{
		return subjectid;
	}

	/* 设置主题ID */
	public void setSubjectid(long subjectid)
	{
		this.subjectid = subjectid;
	}

	/* 获得用户ID */

	public int getUserid()
	{
		return userid;
	}

	/* 设置用户ID */
	public void setUserid(int userid)
	{
		this.userid = userid;
	}

	/* 获得系统信息 */

	public String getSystemmsg()
	{
		return systemmsg;
	}

	/* 设置系统信息 */
	public void setSystemmsg(String systemmsg)
	{
		this.systemmsg = systemmsg;
	}

	/* 获得创建日期 */

	public String getCreatedate()
	{
		return createdate;
	}

	/* 设置创建日期 */
	public void setCreatedate(String createdate)
	{
		this.createdate = createdate;
	}

	/* 获得关联附件id */

	public String getAttids()
	{
		return attids;
	}

	/* 设置关联附件id */
	public void setAttids(String attids)
	{
		this.attids = attids;
	}

	/* 全局回复楼层号 */

	public int getGlobalno()
	{
		return globalno;
	}

	/* 全局回复楼层号 */
	public void setGlobalno(int globalno)
	{
		this.globalno = globalno;
	}

	/* 获得引用回复id */

	public String getRefids()
	{
		return refids;
	}

	/* 设置引用回复id */
	public void setRefids(String refids)
	{
		this.refids = refids;
	}

	public int getBaseid()
	{
		return baseid;
	}

	public void setBaseid(int baseid)
	{
		this.baseid = baseid;
	}

	public int getTopformid()
	{
		return topformid;
	}

	public void setTopformid(int topformid)
	{
		this.topformid = topformid;
	}

	/* 获得更新日期 */

	public String getUpdatetime()
	{
		return updatetime;
	}

	/* 设置更新日期 */
	public void setUpdatetime(String updatetime)
	{
		this.updatetime = updatetime;
	}

	/* 获得来源 */

	public int getClient()
	{
		return client;
	}

	/* 设置来源 */
	public void setClient(int client)
	{
		this.client = client;
	}

	public int getIstop()
	{
		return istop;
	}

	public void setIstop(int istop)
	{
		this.istop = istop;
	}

	public int getIsnew()
	{
		return isnew;
	}

	public void setIsnew(int isnew)
	{
		this.isnew = isnew;
	}

	public int getRootid()
	{
		return rootid;
	}

	public void setRootid(int rootid)
	{
		this.rootid = rootid;
	}
	
	public int getIsdel()
	{
		return isdel;
	}


	public void setIsdel(int isdel)
	{
		this.isdel = isdel;
	}

	/* 回复内容 */

	public String getContent()
	{
		return content;
	}

	/* 回复内容 */
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public int getShouldTopDisplay()
	{
		return shouldTopDisplay;
	}

	public void setShouldTopDisplay(int shouldTopDisplay)
	{
		this.shouldTopDisplay = shouldTopDisplay;
	}

	public int getShouldTopTitleDisplay()
	{
		return shouldTopTitleDisplay;
	}

	public void setShouldTopTitleDisplay(int shouldTopTitleDisplay)
	{
		this.shouldTopTitleDisplay = shouldTopTitleDisplay;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public int getIsShowRedDot()
	{
		return isShowRedDot;
	}

	public void setIsShowRedDot(int isShowRedDot)
	{
		this.isShowRedDot = isShowRedDot;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public String getDepartName()
	{
		return departName;
	}

	public void setDepartName(String departName)
	{
		this.departName = departName;
	}

	public String getUserStateName()
	{
		return userStateName;
	}

	public void setUserStateName(String userStateName)
	{
		this.userStateName = userStateName;
	}

	public boolean isEmpty()
	{
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty)
	{
		this.isEmpty = isEmpty;
	}
	
	public int getHeaderId()
	{
		return headerId;
	}

	public void setHeaderId(int headerId)
	{
		this.headerId = headerId;
	}

	public List<SubjectCommentInfoImpl> getComments()
	{
		return comments;
	}

	public void setComments(List<SubjectCommentInfoImpl> comments)
	{
		this.comments = comments;
	}
	
	public List<SubjectReplyInfoImpl> getRefReplies()
	{
		return refReplies;
	}

	public void setRefReplies(List<SubjectReplyInfoImpl> refReplies)
	{
		this.refReplies = refReplies;
	}

	public String getToUsers()
	{
		return tousers;
	}

	public void setToUsers(String tousers)
	{
		this.tousers = tousers;
	}

}
