/*
 * Maps one row of the society table to a Java object and builds its CREATE TABLE text, with
 * societyid as the primary key. getCreateTableSql formats each column-name constant with its SQL
 * type and joins them with commas. getUpgradeTableSql returns null for every version pair, so it
 * supplies no upgrade statements. Besides the stored columns, the object carries type, masterName
 * and applyingNum, which have no column and are filled only in memory.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SocietyInfoImpl implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME					= "society";

	public static final String COLUMN_SOCIETY_ID			= "societyid";
	public static final String COLUMN_TYPE_ID				= "typeid";
	public static final String COLUMN_SOCIETY_NAME			= "societyname";
	public static final String COLUMN_DESCRIPTION			= "societydescription";
	public static final String COLUMN_USERNUMS				= "usernums";
	public static final String COLUMN_CREATEUSER			= "createuser";
	public static final String COLUMN_CREATETIME			= "createtime";
	public static final String COLUMN_UPDATETIME			= "updatetime";
	public static final String COLUMN_DISABLED				= "disabled";
	public static final String COLUMN_ISDEL					= "isdel";
	/**
	 * The column is named isallow, while the field and its accessors use isAllow.
	 */
	public static final String COLUNM_ALLOW					= "isallow";
	/**
	 * master is an INTEGER column held as an int, while master2 is a TEXT column held as a String.
	 */
	public static final String COLUMN_MASTER				= "master";
	public static final String COLUMN_MASTER2               = "master2";
	
	
	private int societyid;
	private int typeid;
	private String societyname;
	private String societydescription;
	private int usernums;
	private int createuser;
	private String createtime;
	private String updatetime;
	private int disabled;
	private int isdel;
	private int isAllow;
	private int master;
	private String master2;
	/**
	 * type has no column in the CREATE TABLE text.
	 */
	private String type;
	
	public static String getCreateTableSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		// Each String.format call fills %s with a column-name constant, so the constants and the
		// table text stay in step.
		sqlBuilder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// societyid is the single-column primary key, so two rows with the same id cannot coexist.
		sqlBuilder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_SOCIETY_ID));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_TYPE_ID));
		sqlBuilder.append(String.format(",%s varchar(50)", COLUMN_SOCIETY_NAME));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_DESCRIPTION));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_USERNUMS));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_CREATEUSER));
		sqlBuilder.append(String.format(",%s varchar(30)", COLUMN_CREATETIME));
		sqlBuilder.append(String.format(",%s varchar(30)", COLUMN_UPDATETIME));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_DISABLED));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISDEL));
		sqlBuilder.append(String.format(",%s INTEGER", COLUNM_ALLOW));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_MASTER));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_MASTER2));
		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}
	
	
	/**
	 * Both arguments are ignored, and the result is null whatever versions are passed.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}


	public int getSocietyid() {
		return societyid;
	}


	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}


	public int getTypeid() {
		return typeid;
	}


	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}


	public String getSocietyname() {
		return societyname;
	}


	public void setSocietyname(String societyname) {
		this.societyname = societyname;
	}


	public String getSocietydescription() {
		return societydescription;
	}


	public void setSocietydescription(String societydescription) {
		this.societydescription = societydescription;
	}


	public int getUsernums() {
		return usernums;
	}


	public void setUsernums(int usernums) {
		this.usernums = usernums;
	}


	public int getCreateuser() {
		return createuser;
	}


	public void setCreateuser(int createuser) {
		this.createuser = createuser;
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


	public int getDisabled() {
		return disabled;
	}


	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}


	public int getIsdel() {
		return isdel;
	}


	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}


	public int getIsAllow() {
		return isAllow;
	}


	public void setIsAllow(int isAllow) {
		this.isAllow = isAllow;
	}


	public int getMaster() {
		return master;
	}


	public void setMaster(int master) {
		this.master = master;
	}


	public String getMaster2() {
		return master2;
	}


	public void setMaster2(String master2) {
		this.master2 = master2;
	}


	public String getType() {

		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getMasterName() {
		return masterName;
	}


	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	/**
	 * masterName and applyingNum are instance fields declared after their accessors, which Java
	 * allows. Neither has a column in the table.
	 */
	private String masterName;
	private int applyingNum;
	public int getApplyingNum() {
		return applyingNum;
	}

	public void setApplyingNum(int applyingNum) {
		this.applyingNum = applyingNum;
	}
	
}
