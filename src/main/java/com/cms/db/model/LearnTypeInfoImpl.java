/*
 * Represents a learning category with a name, a parent id, left and right values, an update time
 * and a deletion flag, and builds the learntype table. Each field matches one column, and the
 * field names equal the column names. getUpgradeTableSql always returns null, so no migration
 * statement exists for this table.
 */
package com.cms.db.model;

public class LearnTypeInfoImpl {
	public static final String TABLE_NAME = "learntype";
	public static final String COLUMN_TYPE_ID = "typeid";
	public static final String COLUMN_TYPE_NAME = "typename";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_PARENT_ID="parentid";
	public static final String COLUMN_LEFT_VALUE = "leftvalue";
	public static final String COLUMN_RIGHT_VALUE = "rightvalue";
	public static final String COLUMN_IS_DEL="isdel";
	
	/**
	 * 表创建语句
	 * @return
	 */
	public static String getCreateTableSql(){
		StringBuilder CREATE_TABLE = new StringBuilder();
		CREATE_TABLE.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// typeid is the primary key. parentid is a plain INTEGER, and no constraint ties it to
		// another row's typeid.
		CREATE_TABLE.append(" ").append(COLUMN_TYPE_ID).append(" INTEGER PRIMARY KEY");
		CREATE_TABLE.append(",").append(COLUMN_TYPE_NAME).append(" VARCHAR(200)");
		CREATE_TABLE.append(",").append(COLUMN_PARENT_ID).append(" INTEGER");
		// Only updatetime and isdel are declared NULL explicitly; the other columns carry no null
		// clause.
		CREATE_TABLE.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(20) NULL");
		CREATE_TABLE.append(",").append(COLUMN_LEFT_VALUE).append(" INTEGER");
		CREATE_TABLE.append(",").append(COLUMN_RIGHT_VALUE).append(" INTEGER");
		CREATE_TABLE.append(",").append(COLUMN_IS_DEL).append(" INTEGER NULL");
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
	
	//类别id
	private int typeid;
	//类别名称
	private String typename;
	//父id
	private int parentid;
	//最后更新时间
	private String updatetime;
	//左值
	private int leftvalue;
	//右值
	private int rightvalue;
	
	/**
	 * Deletion flag stored in the isdel column; it defaults to 0 in a new object.
	 */
	private int isdel;
	
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	/**
	 * leftvalue and rightvalue are stored exactly as set; nothing here checks how they relate to
	 * each other or to parentid.
	 */
	public int getLeftvalue() {
		return leftvalue;
	}
	public void setLeftvalue(int leftvalue) {
		this.leftvalue = leftvalue;
	}
	public int getRightvalue() {
		return rightvalue;
	}
	public void setRightvalue(int rightvalue) {
		this.rightvalue = rightvalue;
	}
	public int getIsdel() {
		return isdel;
	}
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}
	
}
