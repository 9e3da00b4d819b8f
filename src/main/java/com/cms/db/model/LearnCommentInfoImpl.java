/*
 * Represents a comment on a course, with an optional reply target given by tocommentid and
 * touserid, and builds the learncomments table. Only the first nine instance fields have columns.
 * userName, avator, sex, toUserName, toAvator and relationComments have no column, so whatever
 * code loads a comment must fill them. relationComments lets one comment carry a list of other
 * comments and starts empty. No upgrade statement exists; every version pair yields null.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LearnCommentInfoImpl implements Serializable{
	public static final String TABLE_NAME="learncomments";
	public static final String COLUMN_COMMENTID="commentid";
	public static final String COLUMN_COURSEID="courseid";
	public static final String COLUMN_USERID="userid";
	/**
	 * The constant is named for replies, but the column is called contents, matching the contents
	 * field.
	 */
	public static final String COLUMN_REPLYCONTENT="contents";
	public static final String COLUMN_CREATETIME="createtime";
	public static final String COLUMN_UPDATETIME="updatetime";
	public static final String COLUMN_TOCOMMENTID="tocommentid";
	public static final String COLUMN_TOUSERID="touserid";
	public static final String COLUMN_ISDEL="isdel";
	
	/**
	 * 表创建语句
	 * @return
	 */
	public static String getCreateTableSql(){
		StringBuilder CREATE_TABLE = new StringBuilder();
		CREATE_TABLE.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// commentid is the primary key. The space before it, and the comma before every later
		// column, keep the list well formed when columns are added.
		CREATE_TABLE.append(" ").append(COLUMN_COMMENTID).append(" INTEGER PRIMARY KEY");
		CREATE_TABLE.append(",").append(COLUMN_COURSEID).append(" INTEGER");
		CREATE_TABLE.append(",").append(COLUMN_USERID).append(" INTEGER");
		// Comment text goes into an unbounded text column. Both timestamps are VARCHAR(20)
		// strings.
		CREATE_TABLE.append(",").append(COLUMN_REPLYCONTENT).append(" text");
		CREATE_TABLE.append(",").append(COLUMN_CREATETIME).append(" VARCHAR(20)");
		CREATE_TABLE.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(20)");
		CREATE_TABLE.append(",").append(COLUMN_TOCOMMENTID).append(" INTEGER");
		CREATE_TABLE.append(",").append(COLUMN_TOUSERID).append(" INTEGER");
		CREATE_TABLE.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		CREATE_TABLE.append(")");
		return CREATE_TABLE.toString();
	}
	
	/**
	 * 数据库升级，对表做的更改操作语句
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @return
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {

		return null;
	}
	
	/**
	 * serialVersionUID is declared after the static methods. Its position in the class has no
	 * effect on serialization.
	 */
	private static final long serialVersionUID = 1L;
	private int commentid;
	private int courseid;
	private int userid;
	private String contents;
	private String createtime;
	private String updatetime;
	/**
	 * tocommentid and touserid identify the comment and the user being replied to. Both default to
	 * 0 in a new object.
	 */
	private int tocommentid;
	private int touserid;
	private int isdel;
	/**
	 * userName through toAvator are display data with no column in this table.
	 */
	private String userName;
	private String avator;
	private int sex;
	private String toUserName;
	private String toAvator;
	/**
	 * The list starts empty, so getRelationComments returns a non-null list unless
	 * setRelationComments is given null. The setter stores the given list itself, so later changes
	 * to that list are seen here.
	 */
	private List<LearnCommentInfoImpl> relationComments = new ArrayList<LearnCommentInfoImpl>();
	public int getCommentid() {
		return commentid;
	}
	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getCourseid() {
		return courseid;
	}
	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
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
	public int getTocommentid() {
		return tocommentid;
	}
	public void setTocommentid(int tocommentid) {
		this.tocommentid = tocommentid;
	}
	public int getTouserid() {
		return touserid;
	}
	public void setTouserid(int touserid) {
		this.touserid = touserid;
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
	public String getAvator() {
		return avator;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public String getToUserName() {
		return toUserName;
	}
	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
	public String getToAvator() {
		return toAvator;
	}
	public void setToAvator(String toAvator) {
		this.toAvator = toAvator;
	}
	public List<LearnCommentInfoImpl> getRelationComments() {
		return relationComments;
	}
	public void setRelationComments(List<LearnCommentInfoImpl> relationComments) {
		this.relationComments = relationComments;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	

}
