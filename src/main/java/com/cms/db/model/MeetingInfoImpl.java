/*
 * Models a meeting as a row of the community_meeting table plus in-memory extras. Static helpers
 * build the table's CREATE statement from COLUMNS and turn integer role, type and state codes into
 * labelled objects. Each instance adds to the inherited meeting details a member map keyed by role
 * and filled through addUsers, plus tags, a last-read time and a tip count that the table has no
 * columns for.
 */
package com.cms.db.model;

import com.cms.xmpp.packet.model.MeetingDetilInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会议
 */
public class MeetingInfoImpl extends MeetingDetilInfo {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "community_meeting";

	/**
	 * Meeting members grouped by role id. The final reference means the map itself is never
	 * replaced, and each list is created on first use in addUsers.
	 */
	private final HashMap<Integer,List<MeetingUserInfoImpl>> users = new HashMap<Integer, List<MeetingUserInfoImpl>>();
	
	/**
	 * Starts as an empty list, so getTags is non-null until setTags replaces it, which may also
	 * store null.
	 */
	private  List<SubjectTagInfoImpl> tags = new ArrayList<SubjectTagInfoImpl>();

	private String readUpdateTime; // 上次阅读时间
	
	private int newTipCount;
	
	/**
	 * Column names in index order. getCreateTableSql refers to them by index, so inserting or
	 * reordering an entry here shifts which name each type definition is paired with.
	 */
	public static final String[] COLUMNS = { 
		"conferenceid" ,// 会议id 
		"rootid",
		"title",  // 会议主题
		"attachmentids", // 会议主体附件
		"state",   // 会议状态
		"type",   // 会议类型
		"client",   // 会议端类型
		"startdate", // 会议开始时间
		"finishdate", // 会议结束时间
		"updatetime", // 会议更新时间
		"minutesattids", // 会议纪要附件
		"formatidstr", // 根据formatID获取会议纪要模板
		"compereuserid", //主持人用户id
		"joinuserid",//参与人id
		"ischeckin",
		"curroleid",
		"contents",
		"minutescontents"
        };
	
	
	public static final int CreateUser = 1; // 创建人
	public static final int CompereUser = 2;   // 主持人
	public static final int JoinUser = 3;   // 参与人
	
	public static final int State_soon = 0;  // 即将开始
	public static final int State_ongoing = 1;  // 进行中
	public static final int State_finish = 2;  // 已结束
	public static final int State_cancel = 3;  // 已撤销

	// 会议相关的表
	public static String getCreateTableSql() {
		   // Each step appends one column definition. The first yields "CREATE TABLE
		   // community_meeting (conferenceid INTEGER PRIMARY KEY", and every later one starts with
		   // a comma.
		   StringBuilder sb = new StringBuilder();
	       sb.append(String.format("CREATE TABLE %s (",TABLE_NAME));
	       sb.append(String.format("%s INTEGER PRIMARY KEY",COLUMNS[0]));   // 会议id
	       sb.append(String.format(",%s INTEGER",COLUMNS[1])); // 根id
	       sb.append(String.format(",%s VARCHAR(300)",COLUMNS[2])); // 主题
	       sb.append(String.format(",%s VARCHAR(300)",COLUMNS[3])); // 主体附件
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMNS[4])); //状态
	       sb.append(String.format(",%s INTEGER",COLUMNS[5])); //会议类型
	       sb.append(String.format(",%s INTEGER",COLUMNS[6]));// 客户端类型
	       sb.append(String.format(",%s VARCHAR(20)",COLUMNS[7]));// 开始时间
	       sb.append(String.format(",%s VARCHAR(20)",COLUMNS[8]));// finishdate
	       sb.append(String.format(",%s VARCHAR(20)",COLUMNS[9]));// updatetime
	       sb.append(String.format(",%s VARCHAR(300)",COLUMNS[10]));// minutesattids
	       sb.append(String.format(",%s VARCHAR(30)",COLUMNS[11]));// formatidstr
	       // Index 13 (joinuserid) is appended before index 12 (compereuserid), so the table's
	       // column order differs from the COLUMNS array at these two positions.
	       sb.append(String.format(",%s VARCHAR(300)",COLUMNS[13]));// joinuserid
	       sb.append(String.format(",%s INTEGER",COLUMNS[12]));// compereuserid
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMNS[14]));// ischeckin
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMNS[15]));// curroleid
	       sb.append(String.format(",%s TEXT",COLUMNS[16]));// contents
	       sb.append(String.format(",%s TEXT",COLUMNS[17]));// minutescontents
	       sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for every version pair, so no upgrade statement is produced for this table.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
	
	/**
	 * Buckets each member under its role id and creates a list the first time a role appears.
	 * Members a (role 2) and b, c (role 3) give {2=[a], 3=[b, c]}. Nothing is deduplicated, so
	 * passing the same list twice doubles each bucket.
	 */
	public void addUsers(List<MeetingUserInfoImpl> requestUsers){
		for (MeetingUserInfoImpl meetingUserInfoImpl : requestUsers) {
			int roleId = meetingUserInfoImpl.getUserroleid();
			if(!users.containsKey(roleId)){
				users.put(roleId, new ArrayList<MeetingUserInfoImpl>());
			}
			users.get(roleId).add(meetingUserInfoImpl);
			
		}
	}
	
	/**
	 * Returns the live map, so changes made by the caller affect this meeting's grouping.
	 */
	public HashMap<Integer, List<MeetingUserInfoImpl>> getUsers() {
		return users;
	}
	
	/**
	 * Maps a role id to its label. Any id other than 1, 2 or 3 gets an empty string.
	 */
	public static String getUserRoleName(int role) {
		if (role == MeetingInfoImpl.CreateUser) {
			return "发起人";
		} else if (role == MeetingInfoImpl.CompereUser) {
			return "主持人";
		} else if (role == MeetingInfoImpl.JoinUser) {
			return "参与人";
		}
		return "";
	}
	
	public static List<MeetingState> getUserRoleNames() {
		List<MeetingState> states = new ArrayList<MeetingInfoImpl.MeetingState>();
		states.add(new MeetingState(MeetingInfoImpl.CreateUser, getUserRoleName(MeetingInfoImpl.CreateUser)));
		states.add(new MeetingState(MeetingInfoImpl.CompereUser, getUserRoleName(MeetingInfoImpl.CompereUser)));
		states.add(new MeetingState(MeetingInfoImpl.JoinUser, getUserRoleName(MeetingInfoImpl.JoinUser)));
		return states;
	}
	
	public static class MeetingType {
		public MeetingType(int value,String name,String description){
			this.value = value;
			this.name = name;
			this.description = description;
		}
		public int value;
		public String name;
		public String description;
	}
	
	/**
	 * Builds a fresh MeetingType on each call. Codes 1 to 6 map to fixed labels, and any other
	 * code, including 0 and negatives, yields value 0 labelled 无, so the result is never null.
	 */
	public static MeetingType getMeetingType(int type) {
		MeetingType meetingType = null;
		switch (type) {
		case 1:
			meetingType = new MeetingType(1,"体育","体育");
			break;
		case 2:
			meetingType = new MeetingType(2,"家具","家具");
			break;
		case 3:
			meetingType = new MeetingType(3,"电影","电影");
			break;
		case 4:
			meetingType = new MeetingType(4,"汽车","汽车");
			break;
		case 5:
			meetingType = new MeetingType(5,"互联网","互联网");
			break;
		case 6:
			meetingType = new MeetingType(6,"其他","其他");
			break;
		default:
			meetingType = new MeetingType(0,"无","无");
			break;
		}
		return meetingType;
	}
	

	public static List<MeetingType> getMeetingTypes() {
		List<MeetingType> meetingTypes = new ArrayList<MeetingType>();
		meetingTypes.add(getMeetingType(1));
		meetingTypes.add(getMeetingType(2));
		meetingTypes.add(getMeetingType(3));
		meetingTypes.add(getMeetingType(4));
		meetingTypes.add(getMeetingType(5));
		meetingTypes.add(getMeetingType(6));
		return meetingTypes;
	}
	
	public static class MeetingState {
		public MeetingState(int value,String name){
			this.value = value;
			this.name = name;
		}
		public int value;
		public String name;
	}
	public static List<MeetingState> getMeetingStates(){
		List<MeetingState> states = new ArrayList<MeetingState>();
		states.add(getMeetingState(State_soon));
		states.add(getMeetingState(State_ongoing));
		states.add(getMeetingState(State_finish));
		states.add(getMeetingState(State_cancel));
		return states;
	}
	
	/**
	 * Unlike getMeetingType, this returns null for any code outside 0 to 3, so callers must check
	 * the result before reading value or name.
	 */
	public static MeetingState getMeetingState(int state){
		MeetingState meetingState = null;
		switch (state) {
		case State_soon:
			meetingState = new MeetingState(State_soon,"即将开始");
			break;
		case State_ongoing:
			meetingState = new MeetingState(State_ongoing,"进行中");
			break;
		case State_finish:
			meetingState = new MeetingState(State_finish,"已结束");
			break;
		case State_cancel:
			meetingState = new MeetingState(State_cancel,"已撤销");
			break;
		default:
			break;
		}
		return meetingState;
	}

	public List<SubjectTagInfoImpl> getTags() {
		return tags;
	}

	public void setTags(List<SubjectTagInfoImpl> tags) {
		this.tags = tags;
	}

	public String getReadUpdateTime() {
		return readUpdateTime;
	}

	public void setReadUpdateTime(String readUpdateTime) {
		this.readUpdateTime = readUpdateTime;
	}

	public int getNewTipCount() {
		return newTipCount;
	}

	public void setNewTipCount(int newTipCount) {
		this.newTipCount = newTipCount;
	}
	
	
}
