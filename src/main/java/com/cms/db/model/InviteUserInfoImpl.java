/*
 * Represents a user waiting to be invited, with name, phone, email and department details and the
 * active and refuse states. The class also builds the inviteuser table. Every column, including
 * the userid key, is TEXT, and every field is a String, so all values are stored and compared as
 * text. Unlike most models in this package, it does not implement Serializable.
 */
package com.cms.db.model;

/**
 * 待邀请用户相关信息表
 * 
 */
public class InviteUserInfoImpl {
	public static final String TABLE_NAME = "inviteuser";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_CREATEDATE= "createdate";
	public static final String COLUMN_REALNAME= "realname";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_DEPARTNAME = "departname";
	public static final String COLUMN_ACTIVE = "active";
	public static final String COLUMN_REFUSE = "refuse";

	/**
	 * 表创建语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {

		String CREATE_INVITEUSER_TABLE = String.format("CREATE TABLE %s (",
				TABLE_NAME);
		// userid is a TEXT primary key, so ids compare as strings: "10" and "010" would be two
		// distinct rows.
		CREATE_INVITEUSER_TABLE += String.format("%s TEXT PRIMARY KEY",
				COLUMN_USER_ID);
		CREATE_INVITEUSER_TABLE += String.format(",%s TEXT",
				COLUMN_CREATEDATE);
		CREATE_INVITEUSER_TABLE += String
				.format(",%s TEXT", COLUMN_REALNAME);
		CREATE_INVITEUSER_TABLE += String
				.format(",%s TEXT", COLUMN_MOBILE);
		CREATE_INVITEUSER_TABLE += String
				.format(",%s TEXT", COLUMN_EMAIL);
		CREATE_INVITEUSER_TABLE += String.format(",%s TEXT",
				COLUMN_DEPARTNAME);
		CREATE_INVITEUSER_TABLE += String.format(",%s TEXT",
				COLUMN_ACTIVE);
		CREATE_INVITEUSER_TABLE += String.format(",%s TEXT",
				COLUMN_REFUSE);
		CREATE_INVITEUSER_TABLE += ")";
		return CREATE_INVITEUSER_TABLE;
	}

	
	/**
	 * 表升级语句
	 * @param oldversion 旧版号
	 * @param newVersion 新版号
	 * @return
	 */
	public static String getUpgradeTableSql(int oldversion, int newVersion) {
		// null is returned for every version pair, so the table keeps the shape that
		// getCreateTableSql builds.
		return null;
	}

	private String userid;
	private String createdate;
	private String realname;
	private String mobile;
	private String email;
	private String departname;
	/**
	 * isActive and isRefuse hold the active and refuse columns. They are strings rather than ints,
	 * matching the TEXT type of those columns.
	 */
	private String isActive;
	private String isRefuse;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDepartname() {
		return departname;
	}
	public void setDepartname(String departname) {
		this.departname = departname;
	}
	public String getIsActive() {
		return isActive;
	}
	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
	public String getIsRefuse() {
		return isRefuse;
	}
	public void setIsRefuse(String isRefuse) {
		this.isRefuse = isRefuse;
	}

}
