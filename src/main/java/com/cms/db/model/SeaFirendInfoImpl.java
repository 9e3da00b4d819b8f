/*
 * Describes the local seafriends table and holds one friend record in memory. The static
 * getCreateTableSql builds the full schema for a fresh database, while getUpgradeTableSql returns
 * ALTER TABLE text for a database created at an older schema version. Both build their SQL from
 * the ATTRIBUTE_ name constants, so the two paths name the added columns the same way. Instances
 * mix fields that match those columns by name with fields used only for display, such as view
 * type, loading state, icon and pinyin sort keys. The display helpers choose between remark, real
 * name and user name, and hand the chosen text to HanziToPinyin to get pinyin.
 */
package com.cms.db.model;

import com.cms.common.HanziToPinyin;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class SeaFirendInfoImpl implements Serializable {
	private static final long serialVersionUID = -8315869013780639718L;
	
	/**
	 * getUpgradeTableSql writes the literal table name seafriends instead of using this constant,
	 * so renaming the table means changing both places.
	 */
	public static final String TABLE_NAME = "seafriends";
	
	public static final String COLUMN_friendid = "friendid";
	public static final String COLUMN_userid = "userid";
	public static final String COLUMN_frienduserid = "frienduserid";
	public static final String COLUMN_isYourFriends = "isYourFriends";
	public static final String COLUMN_friendusername = "friendusername";
	public static final String COLUMN_friendrealname = "friendrealname";
	public static final String COLUMN_friendremarks = "friendremarks";
	public static final String COLUMN_groupids = "groupids";
	public static final String COLUMN_isdisturbed = "isdisturbed";
	public static final String COLUMN_isseecircle = "isseecircle";
	public static final String COLUMN_isseemycircle = "isseemycircle";
	public static final String COLUMN_avatar = "avatar";
	public static final String COLUMN_sex = "sex";
	public static final String COLUMN_createtime = "createtime";
	public static final String COLUMN_updatetime = "updatetime";
	public static final String COLUMN_blacklistid = "blacklistid";
	public static final String COLUMN_isStar = "isStar";
	public static final String COLUMN_desc = "desc";// 个人描述
	
	/**
	 * Appends one column definition per constant after friendid INTEGER PRIMARY KEY, each prefixed
	 * by a comma, so a new column needs one more append before the closing parenthesis. The
	 * ATTRIBUTE_ constants are used here before their declarations; this compiles because they are
	 * static final compile-time constants. A table created by this method already contains every
	 * column that getUpgradeTableSql can add.
	 */
	public static String getCreateTableSql() {
		StringBuilder strB = new StringBuilder();
		strB.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		strB.append(" ").append(COLUMN_friendid).append(" INTEGER PRIMARY KEY");
		strB.append(",").append(COLUMN_userid).append(" INTEGER");
		strB.append(",").append(COLUMN_frienduserid).append(" INTEGER");
		strB.append(",").append(COLUMN_isYourFriends).append(" INTEGER");
		strB.append(",").append(COLUMN_friendusername).append(" VARCHAR(255) NULL");
		strB.append(",").append(COLUMN_friendrealname).append(" VARCHAR(255)");
		strB.append(",").append(COLUMN_friendremarks).append(" text");
		strB.append(",").append(COLUMN_groupids).append(" VARCHAR(255) NULL");
		strB.append(",").append(COLUMN_isdisturbed).append(" INTEGER");
		strB.append(",").append(COLUMN_isseecircle).append(" INTEGER");
		strB.append(",").append(COLUMN_isseemycircle).append(" INTEGER");
		strB.append(",").append(COLUMN_avatar).append(" text");
		strB.append(",").append(COLUMN_sex).append(" INTEGER");
		strB.append(",").append(COLUMN_createtime).append(" VARCHAR(25)");
		strB.append(",").append(COLUMN_updatetime).append(" VARCHAR(25)");
		strB.append(",").append(COLUMN_blacklistid).append(" INTEGER");
		strB.append(",").append(COLUMN_desc).append(" text");
		strB.append(",").append(COLUMN_isStar).append(" INTEGER");
		// These seven profile columns are the ones getUpgradeTableSql adds, with the same types as
		// there, so a freshly created table and an upgraded one end up with the same column types.
		strB.append(",").append(ATTRIBUTE_albumbg).append(" text");
		strB.append(",").append(ATTRIBUTE_birthday).append(" VARCHAR(25)");
		strB.append(",").append(ATTRIBUTE_constellation).append(" INTEGER");
		strB.append(",").append(ATTRIBUTE_profession).append(" text");
		strB.append(",").append(ATTRIBUTE_hobby).append(" text");
		strB.append(",").append(ATTRIBUTE_hometown).append(" text");
		strB.append(",").append(ATTRIBUTE_currentaddress).append(" text");
		strB.append(")");
		return strB.toString();
	}
	
	/**
	 * Column names shared by getCreateTableSql and getUpgradeTableSql, and matched one to one by
	 * the public fields albumbg through currentaddress.
	 */
	public static final String ATTRIBUTE_albumbg = "albumbg";
	public static final String ATTRIBUTE_birthday = "birthday";
	public static final String ATTRIBUTE_constellation = "constellation";
	public static final String ATTRIBUTE_profession = "profession";
	public static final String ATTRIBUTE_hobby = "hobby";
	public static final String ATTRIBUTE_hometown = "hometown";
	public static final String ATTRIBUTE_currentaddress = "currentaddress";
	
	/**
	 * The result depends on oldVersion alone, and only one branch of the else-if chain runs per
	 * call. For example, oldVersion 25 yields the single ALTER TABLE adding albumbg. 26 yields six
	 * ALTER TABLE statements, and 27 or above yields null.
	 */
	public static String getUpgradeTableSql(final int oldVersion, final int newVersion) {
		
		String sql = null;
		
		if (oldVersion < 26) {
			sql = "ALTER TABLE seafriends ADD " + ATTRIBUTE_albumbg + " text";
		} else if (oldVersion < 27) {
			// The six statements are joined into one string, each ended by a semicolon, so the
			// caller receives them as a single piece of SQL text rather than as separate
			// statements.
			sql = "ALTER TABLE seafriends ADD " + ATTRIBUTE_birthday + " VARCHAR(25);"
				+ "ALTER TABLE seafriends ADD " + ATTRIBUTE_constellation + " INTEGER;"
				+ "ALTER TABLE seafriends ADD " + ATTRIBUTE_profession + " text;"
				+ "ALTER TABLE seafriends ADD " + ATTRIBUTE_hobby + " text;"
				+ "ALTER TABLE seafriends ADD " + ATTRIBUTE_hometown + " text;"
				+ "ALTER TABLE seafriends ADD " + ATTRIBUTE_currentaddress + " text;";
		}
		
		return sql;
	}
	
	/**
	 * These fields are public, so they can be read and written directly as well as through the
	 * accessors below. Only some have a column in getCreateTableSql; isRefresh, tagsInfo, atts,
	 * seafriendSysmsgInfo and the other object fields exist only in memory.
	 */
	public int friendid;// 好友关系id
	public int userid;
	public int frienduserid;// 好友id
	public int isYourFriends;
	public String friendusername;// 好友用户名
	public String friendrealname;// 好友的真实姓名
	public String friendremarks;// 好友备注信息
	public String groupids;// 好友分组
	public int isdisturbed;// 好友的消息免打扰设置
	public int isseecircle;// 是否不看他的朋友圈
	public int isseemycircle;// 不让他看我的朋友圈
	public String avatar;// 好友的头像链接
	public int sex;// 好友性别
	public String createtime;// 添加好友的时间
	public String updatetime;// 好友信息修改的时间
	public int blacklistid;// 黑名单的id
	public boolean isRefresh;// 是否刷新
	/**
	 * Separate from desc: only desc has a column in getCreateTableSql, so this value is not part
	 * of the table layout.
	 */
	public String fdescribe;// 隐私描述
	public int isstar;// 星标好友
	public SeaFriendUserInfo seaFriendUserInfo;// sea好友userinfo
	public SeaFriendInfo friendInfo;// sea好友信息
	public int isEditTag;// 是否编辑过标签
	public String tagsString;// 标签字符串
	public List<SeaFriendTagInfo> tagsInfo;// 标签列表
	public List<SeaChatAttInfo> atts;
	public int isEditFdescribe;
	public int isPressAddBtn;// 在新的朋友列表页面是否按了添加按钮
	public SeaFriendSysmsgInfo seafriendSysmsgInfo;// 朋友消息对象
	/**
	 * Distinct from isYourFriends despite the similar name: it has its own accessors and no column
	 * in the table schema.
	 */
	public int isyYourFriendUser;
	
	public String albumbg;
	public String birthday;
	public int constellation;
	public String profession;
	public String hobby;
	public String hometown;
	public String currentaddress;
	
	/**
	 * name, phoneNum, phoneUserName and systemmessage have no column in getCreateTableSql and
	 * exist only in memory.
	 */
	public String name;
	public String phoneNum; // 通讯录朋友中的电话号码
	public String phoneUserName; // 通讯录中的姓名
	public String systemmessage;// 系统消息
	
	public String desc;// 个人描述
	
	public int iconType;
	public int iconResId;
	public String iconText;
	
	/**
	 * Source for getDisplayUserNamePinYin. This class has no setter for it, so it stays null until
	 * assigned directly, and that pinyin is then an empty string.
	 */
	public String pinYinName;// 转成拼音时使用
	public String p;// 拼音
	public String source;
	
	public boolean isCanFinishAlbumActivity;
	
	/**
	 * Returns the remark when Util.isNullOrEmpty rejects it as empty, otherwise the real name as
	 * stored, which may itself be null or empty. For example, remark "" and real name "abc" give
	 * "abc".
	 */
	public String getDisplayUserName() {
		String result = Util.isNullOrEmpty(getFriendremarks()) ? getFriendrealname() : getFriendremarks();
		return result;
	}
	
	/**
	 * Gives an empty string rather than null when Util.isNullOrEmpty accepts pinYinName, so
	 * callers get a String in both cases. Otherwise it returns the upper-cased value; for example
	 * "zhang" becomes "ZHANG". Upper-casing follows the case rules of the device default locale.
	 */
	public String getDisplayUserNamePinYin() {
		
		if (Util.isNullOrEmpty(pinYinName)) {
			return "";
		}
		String pinYin = pinYinName.toUpperCase(Locale.getDefault());
		
		return pinYin;
	}
	
	public int viewType = 2;
	
	public int loadingState;
	public String loadingText;
	public int itemType;
	public int itemPosition;
	
	public int rowId;
	
	public boolean isShowNewFriendRedDot;
	
	/**
	 * isTop has no setter, so it is changed only through the public field.
	 */
	public int getIsTop() {
		return isTop;
	}
	
	public int isTop;
	
	public int getIsYourFriends() {
		return isYourFriends;
	}
	
	public void setIsYourFriends(int isYourFriends) {
		this.isYourFriends = isYourFriends;
	}
	
	public int getFriendid() {
		return friendid;
	}
	
	public void setFriendid(int friendid) {
		this.friendid = friendid;
	}
	
	public int getUserid() {
		return userid;
	}
	
	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	public int getFrienduserid() {
		return frienduserid;
	}
	
	public void setFrienduserid(int frienduserid) {
		this.frienduserid = frienduserid;
	}
	
	public String getFriendusername() {
		return friendusername;
	}
	
	public void setFriendusername(String friendusername) {
		this.friendusername = friendusername;
	}
	
	/**
	 * Computed by HanziToPinyin on every call from the current user name, not cached, so it
	 * follows later setFriendusername calls.
	 */
	public String getFriendUserNamePinYin() {
		return HanziToPinyin.getPinYin(friendusername);
	}
	
	public String getFriendrealname() {
		return friendrealname;
	}
	
	/**
	 * 优先取显示名,再取真实名称,再取用户名,返回其拼音首字母
	 * 
	 * @return
	 */
	public String getDisplayNameFirstChar() {
		String noteName = getDisplayUserName();
		String realName = getFriendrealname();
		String userName = getFriendusername();
		// Because getDisplayUserName already falls back to the real name, noteName is null only
		// when the remark is empty and the real name is null, and then realName is null as well.
		// The effective order is therefore remark if it has text, else real name if non-null, else
		// user name. For example, remark "", real name null and user name "abc" give the first
		// pinyin letter of "abc". An empty, non-null real name is passed on as is.
		String showName = noteName != null ? noteName : (realName != null ? realName : userName);
		return HanziToPinyin.getFirstCharPinYin(showName);
	}
	
	public void setFriendrealname(String friendrealname) {
		this.friendrealname = friendrealname;
	}
	
	public String getFriendRemarksPinYin() {
		return HanziToPinyin.getPinYin(friendremarks);
	}
	
	public String getFriendremarks() {
		return friendremarks;
	}
	
	public void setFriendremarks(String friendremarks) {
		this.friendremarks = friendremarks;
	}
	
	public String getGroupids() {
		return groupids;
	}
	
	public void setGroupids(String groupids) {
		this.groupids = groupids;
	}
	
	public int getIsdisturbed() {
		return isdisturbed;
	}
	
	public void setIsdisturbed(int isdisturbed) {
		this.isdisturbed = isdisturbed;
	}
	
	public int getIsseecircle() {
		return isseecircle;
	}
	
	public void setIsseecircle(int isseecircle) {
		this.isseecircle = isseecircle;
	}
	
	public int getIsseemycircle() {
		return isseemycircle;
	}
	
	public void setIsseemycircle(int isseemycircle) {
		this.isseemycircle = isseemycircle;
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
	
	public String getFriendRealNamePinYin() {
		return HanziToPinyin.getPinYin(this.friendrealname);
	}
	
	public int getIsyYourFriendUser() {
		return isyYourFriendUser;
	}
	
	public void setIsyYourFriendUser(int isyYourFriendUser) {
		this.isyYourFriendUser = isyYourFriendUser;
	}
	
	public int getBlacklistid() {
		return blacklistid;
	}
	
	public void setBlacklistid(int blacklistid) {
		this.blacklistid = blacklistid;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public int getIsstar() {
		return isstar;
	}
	
	public void setIsstar(int isstar) {
		this.isstar = isstar;
	}
	
	public String getFdescribe() {
		return fdescribe;
	}
	
	public void setFdescribe(String fdescribe) {
		this.fdescribe = fdescribe;
	}
	
	public List<SeaFriendTagInfo> getTagsInfo() {
		return tagsInfo;
	}
	
	public void setTagsInfo(List<SeaFriendTagInfo> tagsInfo) {
		this.tagsInfo = tagsInfo;
	}
	
	public SeaFriendInfo getFriendInfo() {
		return friendInfo;
	}
	
	public void setFriendInfo(SeaFriendInfo friendInfo) {
		this.friendInfo = friendInfo;
	}
	
	public String getTagsString() {
		return tagsString;
	}
	
	public void setTagsString(String tagsString) {
		this.tagsString = tagsString;
	}
	
	public List<SeaChatAttInfo> getAtts() {
		return atts;
	}
	
	public void setAtts(List<SeaChatAttInfo> atts) {
		this.atts = atts;
	}
	
	public String getAlbumbg() {
		return albumbg;
	}
	
	public void setAlbumbg(String albumbg) {
		this.albumbg = albumbg;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public int getConstellation() {
		return constellation;
	}
	
	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}
	
	public String getProfession() {
		return profession;
	}
	
	public void setProfession(String profession) {
		this.profession = profession;
	}
	
	public String getHobby() {
		return hobby;
	}
	
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
	
	public String getHometown() {
		return hometown;
	}
	
	public void setHometown(String hometown) {
		this.hometown = hometown;
	}
	
	public String getCurrentaddress() {
		return currentaddress;
	}
	
	public void setCurrentaddress(String currentaddress) {
		this.currentaddress = currentaddress;
	}
}
