/*
 * Holds the fields of a roster query IQ in the mos:iq:roster namespace and turns them into its
 * child XML. Callers set the flag, id, paging and text fields and append department, role, user
 * and group entries. getChildElementXML then writes every set scalar as an attribute of one query
 * element, and each non-empty list as a wrapped block of its entries' toXML output. Most int
 * fields count as set only when above 0; userid uses -1 as unset, and the time and text fields use
 * null. The constructor makes the packet a GET request.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.GroupInfo;
import com.cms.xmpp.packet.model.RoleInfo;
import com.cms.xmpp.packet.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class RosterPacket extends IQ {

	// 命名空间
	public static final String NAME_SPACE = "mos:iq:roster";

	// ---------------------------------------------------
	//  标签
	public static final String ELEMENT_NAME = "query";

	/**
	 * 最近添加、修改时间（针对用户列表）
	 */
	public static final String ATTRIBUTE_USER_TIME = "usertime";

	/**
	 * 最近添加、修改时间（针对级别列表）
	 */
	public static final String ATTRIBUTE_ROLE_TIME = "roletime";

	/**
	 * 最近添加、修改时间（针对部门列表）
	 */
	public static final String ATTRIBUTE_DEPART_TIME = "departtime";

	// 是否获取用户列表
	public static final String ATTRIBUTE_isgetuservalue = "isgetuservalue";

	// 用户帐号ID
	public static final String ATTRIBUTE_USER_ID = "userid";

	// 是否请求获取加入公司之前的数据（1=获取）
	public static final String ATTRIBUTE_USER_addto = "addto";


	// 取公共部门 1=取 默认为不取
	public static final String ATTRIBUTE_isgetdepartvalue = "isgetdepartvalue";

	//---------------------------------------------------------------------

	/**是否获取企业空间（共享空间）*/
	public static final String ATTRIBUTE_isgetspaceanduser = "isgetspaceanduser";

	// 按部门递增获取(只能获取有权限的所以数据大小部门)
	public static final String ATTRIBUTE_isgetdepartvaluebydepartid = "isgetdepartvaluebydepartid";

	// 部门ID(通过ATTRIBUTE_isgetdepartvaluebydepartid取得)
	public static final String ATTRIBUTE_departid = "departid";

	// 记录最小的(上次收到的个数加本次再ATTRIBUTE_isgetdepartvaluebydepartid中排序)
	public static final String ATTRIBUTE_departminid = "departminid";

	// 记录个数
	public static final String ATTRIBUTE_departnums = "departnums";

	//---------------------------------------------------------------------------

	// 是否获取全部用户列表
	public static final String ATTRIBUTE_isgetalluserlist = "isgetalluserlist";

	// 是否不保存用户到本地数据库
	public static final String ELEMENT_isnotsaveusertolocaldb = "isnotsaveusertolocaldb";

	// ---------------------------------------------------------------------
	// 按部门树形获取

	/**按部门递增获取*/
	public static final String ATTRIBUTE_isgetdepartanduservaluebydepartid = "isgetdepartanduservaluebydepartid";

	/**按部门递增获取*/
	public static final String ATTRIBUTE_isgetgraduallydepartbydepartid = "isgetgraduallydepartbydepartid";

	/**按部门递增获取是否按拼音排序【不按拼音】*/
	public boolean isorderbypinyin = false;

	/**部门深度*/
	public static final String ATTRIBUTE_level = "level";

	/**按员工ids获取*/
	public static final String ATTRIBUTE_isgetuserlistbyuserids = "isgetuserlistbyuserids";

	/**员工IDS*/
	public static final String ATTRIBUTE_userids = "userids";

	//---------------------------------------------------------------------
	// 按人递增获取

	/**按员工递增获取*/
	public static final String ATTRIBUTE_isgetgraduallyuserlist = "isgetgraduallyuserlist";

	// 记录最小的ID
	public static final String ATTRIBUTE_userminid = "userminid";

	// 记录个数
	public static final String ATTRIBUTE_usernums = "usernums";

	//---------------------------------------------------------------------
	// 搜索员工
	public static final String ATTRIBUTE_keyword = "keyword";

	/**
	 * Holds the same text as ATTRIBUTE_keyword; getChildElementXML reads only ATTRIBUTE_keyword
	 * when it writes the keyword attribute.
	 */
	public static final String ELEMENT_keyword = "keyword";

	//---------------------------------------------------------------------
	// 按部门id获取 员工和部门
	public static final String ATTRIBUTE_departids = "departids";

	//---------------------------------------------------------------------
	// 获取群里的员工
	// 用户群组id
	public static final String ATTRIBUTE_groupid = "groupid";
	//是否群组内
	private boolean isMemberRepeat = false;

	//---------------------------------------------------------------------
	// 按部门递增获取
	public static final String ATTRIBUTE_isgetdepartlist = "isgetdepartlist";

	//---------------------------------------------------------------------

	/**
	 * 按部门递增获取【获取获取往上的所有部门】
	 */
	public static final String ATTRIBUTE_isgetgraduallydepartanduserbydepartid = "isgetgraduallydepartanduserbydepartid";

	//---------------------------------------------------------------------

	/**
	 * 获取省
	 */
	public static final String ELEMENT_sheng = "sheng";

	/**
	 * 获取市
	 */
	public static final String ELEMENT_shi = "shi";

	//---------------------------------------------------------------------
	/**获取公司列表*/
	public static final String ELEMENT_industryid = "industryid";

	//---------------------------------------------------------------------

	/**
	 * 校验插班生工号
	 */
	public static final String ELEMENT_ischeckleapfrog = "ischeckleapfrog";
	//---------------------------------------------------------------------

	/**
	 * 试用企业Roles
	 */
	public static final String ELEMENT_isgetexperiencecompanyroles = "isgetexperiencecompanyroles";
	//---------------------------------------------------------------------

	// 数据标签
	/**
	 * 部门
	 */
	public static final String ELEMENT_DEPARTMENTS_NAME = "departs";

	/**
	 * 管理角色
	 */
	public static final String ELEMENT_ROLES_NAME = "roles";

	/**
	 * 用户
	 */
	public static final String ELEMENT_USERS_NAME = "users";

	/**
	 * 群组
	 */
	public static final String ELEMENT_GROUPS_NAME = "groups";

	// ---------------------------------------------------
	private List<DepartmentInfo> departments = new ArrayList<DepartmentInfo>();
	/**
	 * Like departments above, these lists start empty and are only ever appended to;
	 * getChildElementXML writes a wrapper element for a list only when it holds at least one
	 * entry.
	 */
	private List<RoleInfo> roles = new ArrayList<RoleInfo>();
	private List<UserInfo> users = new ArrayList<UserInfo>();
	private List<GroupInfo> groups = new ArrayList<GroupInfo>();

	// ---------------------------------------------------
	private String usertime;
	private String roletime;
	private String departtime;
	/**
	 * The value 0 leaves the isgetuservalue attribute out, and any positive value is written as
	 * its decimal text.
	 */
	private int isgetuservalue = 0;
	/**
	 * Starts at -1 so that no userid attribute is sent until setUserid is called. Because the
	 * check is userid >= 0, an id of 0 is still sent, unlike the other int fields.
	 */
	private int userid = -1;
	public int addto;
	/**
	 * Public int fields without an initializer start at 0, which getChildElementXML treats as not
	 * set.
	 */
	public int isgetdepartvalue;

	/** 企业空间信息*/
	public CorpSpaceEnterrpisesInfo spaceEnterrpisesInfo;

	/** 是否获取企业信息*/
	public int isgetspaceanduser;


	/**
	 * These four drive the paged department fetch, and each is written only when above 0. A
	 * departminid of 0 is therefore never sent and reads the same as not set.
	 */
	public int isgetdepartvaluebydepartid;
	public int departid;
	public int departminid;
	public int departnums;

	public int isgetalluserlist;
	/**
	 * Written as an attribute of query, not as a child element, under the name held in
	 * ELEMENT_isnotsaveusertolocaldb.
	 */
	public int isnotsaveusertolocaldb;

	public int isgetdepartanduservaluebydepartid; // 按部门递增获取
	public int isgetgraduallydepartbydepartid; // 按部门递增获取
	public int level;
	public int isgetuserlistbyuserids;
	/**
	 * userids is sent whenever it is non-null, copied into the attribute as stored.
	 */
	public String userids;


	public int isgetgraduallyuserlist;
	public int userminid;
	public int usernums;
	public String keyword;
	public String departids;
	/**
	 * Sent only when above 0, so a group id of 0 cannot be requested.
	 */
	public int groupid;

	public int isgetdepartlist;
	public int isgetgraduallydepartanduserbydepartid;
	/**
	 * sheng and shi are written as attributes named by the ELEMENT_sheng and ELEMENT_shi
	 * constants, each only when above 0.
	 */
	public int sheng;
	public int shi;
	public int industryid;//获取公司按行业列表
	public int ischeckleapfrog;//校验插班生工号
	public int isgetexperiencecompanyroles;//试用企业Roles

	/**
	 * Sets the IQ type to GET so a new packet goes out as a query; a caller that needs another
	 * type must call setType afterwards.
	 */
	public RosterPacket() {
		super();
		this.setType(IQ.IqType.GET);
	}

	public List<DepartmentInfo> getDepartments() {
		// Returns a read-only view of the live list, so entries added later through addDepartment
		// still show through it.
		return Collections.unmodifiableList(departments);
	}

	public void addDepartment(DepartmentInfo department) {
		this.departments.add(department);
	}

	public void addDepartments(ArrayList<DepartmentInfo> departments) {
		// Appends in the argument's iteration order after any entries already present; a null list
		// makes ArrayList.addAll throw NullPointerException.
		this.departments.addAll(departments);

	}

	public List<RoleInfo> getRoles() {
		return Collections.unmodifiableList(roles);
	}

	public void addRole(RoleInfo role) {
		this.roles.add(role);
	}

	public List<UserInfo> getUsers() {
		return Collections.unmodifiableList(users);
	}

	public void addUser(UserInfo user) {
		this.users.add(user);
	}

	public void addUsers(ArrayList<UserInfo> roles) {
		this.users.addAll(roles);
	}

	public List<GroupInfo> getGroups() {
		// Returns the list itself rather than a read-only view, so entries a caller adds through
		// it are written in the groups element.
		return groups;
	}

	public void addGroup(GroupInfo group) {
		this.groups.add(group);
	}

	public String getUserTime() {
		return usertime;
	}

	public void setUserTime(String time) {
		this.usertime = time;
	}

	public String getRoleTime() {
		return roletime;
	}

	public void setRoleTime(String time) {
		this.roletime = time;
	}

	public String getDepartTime() {
		return departtime;
	}

	public void setDepartTime(String time) {
		this.departtime = time;
	}

	public void setIsGetUserValue(int status) {
		this.isgetuservalue = status;
	}

	/**
	 * Any id of 0 or more is serialized; a negative id keeps the attribute out.
	 */
	public void setUserid(int id) {
		this.userid = id;
	}

	/**
	 * 按人递增获取是否按拼音排序
	 */
	public boolean isIsorderbypinyin() {
		return isorderbypinyin;
	}

	/**
	 * 按人递增获取是否按拼音排序
	 */
	public void setIsorderbypinyin(boolean isorderbypinyin) {
		this.isorderbypinyin = isorderbypinyin;
	}

	// 转义XML属性值中的特殊字符
	private static String escapeAttribute(String value) {
		// Walks the string once, replacing each of the five XML-special characters with its entity
		// and copying every other char. For example, a<b'c becomes a&lt;b&apos;c. The builder
		// starts at the input length and grows as entities lengthen the text. A null value fails
		// at value.length(), which is why the caller checks keyword for null first.
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':
					out.append("&amp;");
					break;
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '"':
					out.append("&quot;");
					break;
				case '\'':
					out.append("&apos;");
					break;
				default:
					out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Builds the query element that Smack places inside the iq stanza. It writes the opening tag
	 * with its namespace, then each set attribute in the order of the checks below, then the data
	 * lists, then the closing tag. For example, usertime "t" plus isgetuservalue 1 with no list
	 * entries gives <query xmlns="mos:iq:roster" usertime="t" isgetuservalue="1"></query>.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		// Each of the three time strings is left out only when null.
		if (usertime != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_USER_TIME, usertime));
		}
		if (roletime != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ROLE_TIME, roletime));
		}
		if (departtime != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_DEPART_TIME, departtime));
		}
		if (isgetuservalue > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetuservalue, isgetuservalue));
		}
		// The only int check that uses >= 0, matching the -1 default of userid.
		if (userid >= 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_USER_ID, userid));
		}

		if (addto > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_USER_addto, addto));
		}
		if (isgetdepartvalue > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetdepartvalue, isgetdepartvalue));
		}
		if (isgetspaceanduser > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetspaceanduser, isgetspaceanduser));
		}

		if (isgetdepartvaluebydepartid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetdepartvaluebydepartid, isgetdepartvaluebydepartid));
		}
		if (departid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_departid, departid));
		}
		if (departminid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_departminid, departminid));
		}
		if (departnums > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_departnums, departnums));
		}

		if (isgetalluserlist > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetalluserlist, isgetalluserlist));
		}
		if (isnotsaveusertolocaldb > 0) {
			buf.append(String.format(" %s=\"%s\"", ELEMENT_isnotsaveusertolocaldb, isnotsaveusertolocaldb));
		}

		if (isgetdepartanduservaluebydepartid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetdepartanduservaluebydepartid,
					isgetdepartanduservaluebydepartid));
		}

		if (isgetgraduallydepartbydepartid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetgraduallydepartbydepartid,
					isgetgraduallydepartbydepartid));
		}

		// Written as the literal text true, and only when the flag is true; false is never sent.
		if (isorderbypinyin) {
			buf.append(" isorderbypinyin=\"true\"");
		}

		if (level > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_level, level));
		}

		if (isgetuserlistbyuserids > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetuserlistbyuserids, isgetuserlistbyuserids));
		}
		// Unlike keyword, userids and departids go into their attributes without escapeAttribute.
		if (userids != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_userids, userids));
		}

		if (isgetgraduallyuserlist > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetgraduallyuserlist, isgetgraduallyuserlist));
		}
		if (userminid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_userminid, userminid));
		}
		if (usernums > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_usernums, usernums));
		}
		if (keyword != null) {
			// keyword is free text, so it goes through escapeAttribute before it lands in a
			// double-quoted attribute. For example, a "b" & c becomes a &quot;b&quot; &amp; c.
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_keyword, escapeAttribute(keyword)));
		}
		if (departids != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_departids, departids));
		}
		if (groupid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_groupid, groupid));
		}

		if (isgetdepartlist > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetdepartlist, isgetdepartlist));
		}


		if (isgetgraduallydepartanduserbydepartid > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_isgetgraduallydepartanduserbydepartid,
					isgetgraduallydepartanduserbydepartid));
		}

		if (sheng > 0) {
			buf.append(String.format(" %s=\"%s\"", ELEMENT_sheng,
					sheng));
		}
		if (shi > 0) {
			buf.append(String.format(" %s=\"%s\"", ELEMENT_shi,
					shi));
		}

		if (industryid > 0) {
			buf.append(String.format(" %s=\"%s\"", ELEMENT_industryid,
					industryid));
		}

		// 校验插班生工号
		if (ischeckleapfrog > 0) {
			buf.append(String.format(" %s=\"%s\"", ELEMENT_ischeckleapfrog,
					ischeckleapfrog));
		}

		// 试用企业Roles
		if (isgetexperiencecompanyroles > 0) {
			buf.append(String.format(" %s=\"%s\"", ELEMENT_isgetexperiencecompanyroles,
					isgetexperiencecompanyroles));
		}

		// The start tag is always closed with '>' and matched by an explicit end tag, even when
		// every list is empty.
		buf.append(">");

		// Non-empty lists are written in the fixed order departs, roles, users, groups, and each
		// list's entries follow insertion order.
		if (departments.size() > 0) {
			buf.append(String.format("<%s>", ELEMENT_DEPARTMENTS_NAME));
			for (DepartmentInfo entry : departments) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_DEPARTMENTS_NAME));
		}

		if (roles.size() > 0) {
			buf.append(String.format("<%s>", ELEMENT_ROLES_NAME));
			for (RoleInfo entry : roles) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_ROLES_NAME));
		}

		if (users.size() > 0) {
			buf.append(String.format("<%s>", ELEMENT_USERS_NAME));
			for (UserInfo entry : users) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_USERS_NAME));
		}

		if (groups.size() > 0) {
			buf.append(String.format("<%s>", ELEMENT_GROUPS_NAME));
			for (GroupInfo entry : groups) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_GROUPS_NAME));
		}

		// The enterprise space info follows the lists with no wrapper element, and only when it is
		// set.
		if (spaceEnterrpisesInfo != null){
			buf.append(spaceEnterrpisesInfo.toXML());
		}

		buf.append(String.format("</%s>", ELEMENT_NAME));
		return buf.toString();
	}

	/**
	 * This flag is only stored and read back; getChildElementXML never writes it.
	 */
	public boolean isMemberRepeat() {
		return isMemberRepeat;
	}

	public void setMemberRepeat(boolean memberRepeat) {
		isMemberRepeat = memberRepeat;
	}
}
