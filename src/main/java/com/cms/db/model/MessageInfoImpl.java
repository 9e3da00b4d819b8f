/*
 * Represents a chat message stored in the chatdata table. getCreateTableSql builds the current
 * schema, and getUpgradeTableSql adds the isdel column to databases older than version 12. Only
 * fields named by COLUMN_ constants have columns. Names, avatars, sexes, group name, display date
 * and the share fields are filled in memory.
 */
package com.cms.db.model;

/**
 * 聊天消息
 */
public class MessageInfoImpl{
	
	/**
	 * TABLE_NAME and COLUMN_IS_DEL feed both the CREATE and the ALTER statement, so the two stay
	 * consistent only through these shared constants.
	 */
	public static final String TABLE_NAME = "chatdata";

	public static final String COLUMN_CHAT_ID = "chatid";

	public static final String COLUMN_MY_ID = "myid";

	public static final String COLUMN_HIM_ID = "himid";

	public static final String COLUMN_CONTENT = "content";

	public static final String COLUMN_DATE = "date";

	public static final String COLUMN_IS_COME = "iscome";

	public static final String COLUMN_SHOW = "show";
	
	public static final String COLUMN_IS_READ = "isread";
	
	public static final String COLUMN_GROUP_ID = "groupid";
	
	public static final String COLUMN_IS_DEL = "isdel";  // 是否撤回 0/1
	
	private String myAvator;
	
	private String myName;
	
	private String himAvator;
	
	private String himName;
	private String groupName;
	
	private String displayDate;

	private String date;

	private int myId;

	private int himId;

	private String content;
	
	/**
	 * Held as long, while the chatid column is declared INTEGER.
	 */
	private long chatId;
	
	private int groupId;
	
	private int himSex;
	
	private int mySex;
	
	private int isCome;
	
	private int show;
	
	private int isRead;
	
	/**
	 * shareType is public and has neither accessor nor column. articleId and shareContent below
	 * have accessors but no column.
	 */
	public int shareType ;
	
	private int articleId;
	private String shareContent ;
	private int isdel; // 是否撤回讨论中的消息
	
	/**
	 * chatid is the primary key, content is VARCHAR(1000) and date is a VARCHAR(20) string. isdel
	 * comes last with default 0.
	 */
	public static String getCreateTableSql() {
	       StringBuilder sb = new StringBuilder();
	       sb.append(String.format("CREATE TABLE %s (",TABLE_NAME));
	       sb.append(String.format("%s INTEGER PRIMARY KEY",COLUMN_CHAT_ID));
	       sb.append(String.format(",%s INTEGER",COLUMN_MY_ID));
	       sb.append(String.format(",%s INTEGER",COLUMN_HIM_ID));
	       sb.append(String.format(",%s VARCHAR(1000)",COLUMN_CONTENT));
	       sb.append(String.format(",%s VARCHAR(20)",COLUMN_DATE));
	       sb.append(String.format(",%s INTEGER",COLUMN_IS_COME));
	       sb.append(String.format(",%s INTEGER",COLUMN_SHOW));
	       sb.append(String.format(",%s INTEGER",COLUMN_IS_READ));
	       sb.append(String.format(",%s INTEGER",COLUMN_GROUP_ID));
	       sb.append(String.format(",%s INTEGER default 0",COLUMN_IS_DEL));
	       sb.append(")");
	        
		return sb.toString();
	}
	
	
	
	/**
	 * Decides by oldVersion alone and ignores newVersion. For 11 or any lower value it returns
	 * "ALTER TABLE chatdata ADD isdel INTEGER default 0". For 12 and up it returns null, meaning
	 * nothing to run. The added column uses the same definition that getCreateTableSql declares.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if(oldVersion < 12){
			return "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_IS_DEL + " INTEGER default 0";
		}

		return null;
	}
	
	public MessageInfoImpl() {
		super();
	}

	/**
	 * Sets date, content, isCome, show and isRead. chatId, both user ids, groupId and every
	 * display field keep their defaults (0 or null) until set.
	 */
	public MessageInfoImpl(long time, String date, String text, int iscome,
			int show, int isRead) {
		super();
		this.date = date;
		this.content = text;
		this.isCome = iscome;
		this.show = show;
		this.isRead = isRead;
		
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatid) {
		this.chatId = chatid;
	}

	public int getHimId() {
		return himId;
	}

	public void setHimId(int himId) {
		this.himId = himId;
	}

	public int getMyId() {
		return myId;
	}

	public void setMyId(int myId) {
		this.myId = myId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsCome() {
		return isCome;
	}

	public void setIsCome(int iscome) {
		this.isCome = iscome;
	}

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isread) {
		this.isRead = isread;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getHimName() {
		return himName;
	}

	public void setHimName(String sendUserName) {
		this.himName = sendUserName;
	}

	public String getHimAvator() {
		return himAvator;
	}

	public void setHimAvator(String sendAvator) {
		this.himAvator = sendAvator;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getMyAvator() {
		return myAvator;
	}

	public void setMyAvator(String myAvator) {
		this.myAvator = myAvator;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getHimSex() {
		return himSex;
	}

	public void setHimSex(int himSex) {
		this.himSex = himSex;
	}

	public int getMySex() {
		return mySex;
	}

	public void setMySex(int mySex) {
		this.mySex = mySex;
	}
 
	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	
	
	
}
