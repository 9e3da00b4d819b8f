/*
 * Adds storage details to the inherited meeting member: the community_meetinguser table name, its
 * columns and its CREATE statement. It also adds in-memory name, avatar and sex fields that the
 * table has no columns for.
 */
package com.cms.db.model;

import com.cms.xmpp.packet.model.MeetingUserInfo;

/**
 * 会议用户
 */
public class MeetingUserInfoImpl extends MeetingUserInfo {
	
	public static final String TABLE_NAME = "community_meetinguser";
	public static final String[] COLUMNS = { 
		"conferenceid" ,// 会议id  
		"userid",
		"userroleid",
		"ischeckin",
		"checktime", 
		"sort" 
        };
	
	public String userName;
	public String avatar;
	public int sex;
	
	public static String getCreateTableSql() {
	   StringBuilder sb = new StringBuilder();
       sb.append(String.format("CREATE TABLE %s(",TABLE_NAME));
       sb.append(String.format("%s INTEGER",COLUMNS[0]));
       sb.append(String.format(",%s INTEGER",COLUMNS[1]));                 // userId
       sb.append(String.format(",%s INTEGER",COLUMNS[2]));                 // 会议角色
       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMNS[3]));   // 是否签到
       sb.append(String.format(",%s VARCHAR(20)",COLUMNS[4]));      //签到时间
       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMNS[5]));      //排序
       // The key spans meeting, user and role, so a user may hold several roles in one meeting but
       // each role only once. Inserting the same triple twice violates the key.
       sb.append(String.format(",PRIMARY KEY (%s,%s,%s)",COLUMNS[0],COLUMNS[1],COLUMNS[2]));
       sb.append(")");
       return sb.toString();
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
}
