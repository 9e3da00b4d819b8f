/*
 * Holds one responsive record as a serializable model and builds the SQL that creates and upgrades
 * its responsiveinfo table. The COLUMN_ constants name the table's columns, while newTipCount and
 * resTypeInfoList have no column in it. Participants are kept in a map from ResponsiveUserRole to
 * a list of ResponsiveUserInfoImpl. addUser and addUsers group each user by its userroleid, and
 * the removeUser and clearUser methods empty the map. The map is created once and getUsers()
 * returns it directly, so every caller shares and can change the same lists.
 */
package com.cms.db.model;

import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResponsiveInfoImpl implements Serializable {
	private static final long serialVersionUID = 7924531845760299860L;
	public static final String TABLE_NAME = "responsiveinfo";
	public static final String COLUMN_RESPONSIVEID = "responsiveid";
	public static final String COLUMN_RESPONSIVETYPEID = "responsivetypeid";
	public static final String COLUMN_RESPONSIVETITLE = "responsivetitle";
	public static final String COLUMN_RESPONSIVECONTENT = "responsivecontent";
	public static final String COLUMN_RESPONSIVESTATE = "responsivestate";
	public static final String COLUMN_ISDEL = "isdel";
	public static final String COLUMN_CREATETIME = "createtime";
	public static final String COLUMN_FINSHTIME = "finshtime";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_ATTACHMENTIDS = "attachmentids";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_INTIMITY = "intimity";
	public static final String COLUMN_EXECID= "execid";
	public static final String COLUMN_formatidstr= "formatidstr";
	public static final String COLUMN_power= "power";

	
	/**
	 * Concatenates one formatted clause per column, with responsiveid as INTEGER PRIMARY KEY.
	 * Every later clause starts with its own comma, so a new column is added by appending one more
	 * clause before the closing parenthesis.
	 */
	public static String getCreateTableSql()
	{
		String createTableSql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+String.format("%s INTEGER PRIMARY KEY", COLUMN_RESPONSIVEID)
				+String.format(",%s INTEGER", COLUMN_RESPONSIVETYPEID)
				+String.format(",%s Varchar(200)", COLUMN_RESPONSIVETITLE)
				+String.format(",%s Varchar(1000)", COLUMN_RESPONSIVECONTENT)
				+String.format(",%s INTEGER", COLUMN_RESPONSIVESTATE)
				+String.format(",%s BOOLEAN", COLUMN_ISDEL)
				+String.format(",%s Varchar(20)", COLUMN_CREATETIME)
				+String.format(",%s Varchar(20)", COLUMN_FINSHTIME)
				+String.format(",%s Varchar(20)", COLUMN_UPDATETIME)
				+String.format(",%s Varchar(1000)", COLUMN_ATTACHMENTIDS)
				+String.format(",%s INTEGER", COLUMN_CLIENT)
				+String.format(",%s BOOLEAN", COLUMN_INTIMITY)
				+String.format(",%s INTEGER", COLUMN_EXECID)
				+String.format(",%s VARCHAR(20)", COLUMN_formatidstr)
				+String.format(",%s INTEGER", COLUMN_power)
				+")";
		return createTableSql;
	}

	/**
	 * Returns one ALTER statement for each branch that matches, joined by ';', or null. An old
	 * version of 18 yields formatidstr and power, 20 to 24 yield only power, and 25 or higher
	 * yields null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = "";
		// The checks are separate ifs, so a table several versions behind runs each missing ALTER
		// in the order the columns were introduced.
		if (oldVersion < 19) {// 将数据库升级为19版本
			sql += "ALTER TABLE " + TABLE_NAME
					+ " ADD " + COLUMN_formatidstr+" VARCHAR(20);";
		}
		if(oldVersion < 25){// 将数据库升级为25版本
			sql += "ALTER TABLE " + TABLE_NAME
					+ " ADD " + COLUMN_power+" INTEGER;";
		}
		return sql.length() == 0 ? null : sql;
	}
	    
	    
	private long responsiveid;
	private int responsivetypeid;
	private String responsivetitle;
	private String responsivecontent;
	private int responsivestate;
	private int isdel;
	private String createtime;
	private String finshtime;
	private String updatetime;
	private String attachmentids;
	private int client;
	private int intimity;
	/**
	 * newTipCount and resTypeInfoList have no column in the CREATE statement, so their values are
	 * not kept in responsiveinfo.
	 */
	private int newTipCount;
	private List<RestypeInfo> resTypeInfoList;
	private int execid;
	private String formatidstr;
	

	 
	/**
	 * 协同参与者员工列表
	 */
	private final Map<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> users=new HashMap<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>>();
	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public int getResponsivetypeid() {
		return responsivetypeid;
	}

	public void setResponsivetypeid(int responsivetypeid) {
		this.responsivetypeid = responsivetypeid;
	}

	public String getResponsivetitle() {
		return responsivetitle;
	}

	public void setResponsivetitle(String responsivetitle) {
		this.responsivetitle = responsivetitle;
	}

	public String getResponsivecontent() {
		return responsivecontent;
	}

	public void setResponsivecontent(String responsivecontent) {
		this.responsivecontent = responsivecontent;
	}

	public int getResponsivestate() {
		return responsivestate;
	}

	public void setResponsivestate(int responsivestate) {
		this.responsivestate = responsivestate;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFinshtime() {
		return finshtime;
	}

	public void setFinshtime(String finshtime) {
		this.finshtime = finshtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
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

	public int getIntimity() {
		return intimity;
	}

	public void setIntimity(int intimity) {
		this.intimity = intimity;
	}

	public int getNewTipCount() {
		return newTipCount;
	}


	public int getExecid() {
		return execid;
	}


	public void setExecid(int execid) {
		this.execid = execid;
	}


	public void setNewTipCount(int newTipCount) {
		this.newTipCount = newTipCount;
	}


	public List<RestypeInfo> getResTypeInfoList() {
		return resTypeInfoList;
	}


	public void setResTypeInfoList(List<RestypeInfo> resTypeInfoList) {
		this.resTypeInfoList = resTypeInfoList;
	}


	public String getFormatidstr() {
		return formatidstr;
	}


	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}


	/**
	 * Returns the live map, so changes made by the caller change this record's participant lists
	 * directly.
	 */
	public Map<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> getUsers() {
		return users;
	}

	private int power;


	public int getPower() {
		return power;
	}


	public void setPower(int power) {
		this.power = power;
	}


	/**
	 * Scans the entries and returns the first list whose role key has the same getValue() as the
	 * given role, rather than doing a keyed lookup. The list returned is the one stored in the
	 * map. It returns null when no user of that role was added, or when the last one was removed,
	 * because emptied roles are dropped from the map.
	 */
	public List<ResponsiveUserInfoImpl> getUsers(ResponsiveUserRole role){
		List<ResponsiveUserInfoImpl> list=null;
		Iterator<Map.Entry<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>>> it = this.users.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> entry = it.next();
			if(role.getValue()==entry.getKey().getValue()){
				list=entry.getValue();
				break;
			}
		}
		return list;
	}


	public void addUsers(List<ResponsiveUserInfoImpl> users) {
		for (ResponsiveUserInfoImpl responsiveUserInfoImpl : users) {
			this.addUser(responsiveUserInfoImpl);
		}
	}
	
	public void addUser(ResponsiveUserInfoImpl user){
		ResponsiveUserRole role = ResponsiveUserRole.valueOf(user.getUserroleid());
		// The list for a role is created on first use. No duplicate check is made, so adding the
		// same user twice stores it twice.
		if(!users.containsKey(role)){
			users.put(role, new ArrayList<ResponsiveUserInfoImpl>());
		}
		users.get(role).add(user);
	}
	
	/**
	 * Searches only the bucket for the user's role, removes every entry with the same userid, and
	 * drops the role from the map once its list is empty. A user stored under another role is left
	 * untouched.
	 */
	public void removeUser(ResponsiveUserInfoImpl user) {
		ResponsiveUserRole role = ResponsiveUserRole.valueOf(user.getUserroleid());
		if(users.containsKey(role)){
			List<ResponsiveUserInfoImpl> list = users.get(role);
			// Holds the list's monitor for the scan and the empty check. The map itself is not
			// locked.
			synchronized (list) {
				for (int i = 0,len=list.size(); i < len; i++) {
					if(list.get(i).getUserid()==user.getUserid()){
						// Removing an element shifts the later ones left, so i and len are both
						// decremented to re-test the same index. For userids [5,7,5], removing 5
						// deletes index 0, checks 7 at index 0, then deletes index 1, leaving [7].
						list.remove(i);
						i--;
						len--;
					}
				}
				// Dropping the emptied bucket makes getUsers(role) return null rather than an
				// empty list for that role.
				if(list.size()==0){
					users.remove(role);
				}
			}
		}
	}

	/**
	 * Removes every entry with this userid under every role, so a user listed in several roles
	 * leaves all of them.
	 */
	public void removeUser(int userId) {
		Iterator<Map.Entry<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>>> it = this.users.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> entry = it.next();
			List<ResponsiveUserInfoImpl> list = entry.getValue();
			synchronized (list) {
				for (int i = 0,len=list.size(); i < len; i++) {
					if(list.get(i).getUserid()==userId){
						list.remove(i);
						i--;
						len--;
					}
				}
				if(list.size()==0){
					// Empty buckets are dropped through the iterator, because removing from the
					// HashMap directly during the loop would make the iterator fail with
					// ConcurrentModificationException.
					it.remove();
				}
			}
		}
	}


	public void clearUser() {
		this.users.clear();
	}


	/**
	 * Removes the bucket through a direct map lookup on the key, unlike the getValue() comparison
	 * used by getUsers(role).
	 */
	public void clearUser(ResponsiveUserRole role) {
		this.users.remove(role);
	}

	
	
}
