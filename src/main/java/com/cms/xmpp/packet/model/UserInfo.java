/*
 * Holds one user's profile and serializes it as a user element with optional attributes and nested
 * sector elements. Most data lives in private fields behind getters and setters, while userName,
 * department, role, res, level and rowid are public fields set directly; toXML reads both kinds.
 * Strings are emitted when non-null (some also require non-empty) and integers when above zero,
 * except disabled and level, which are always written. getPinYin derives an uppercase pinyin form
 * of name on each call through a shared converter.
 */
package com.cms.xmpp.packet.model;

import com.cms.common.HanziToPinyin;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserInfo  extends BaseModel implements Serializable{

	/**
	 * Java serialization compares this id when reading objects back, so changing it makes
	 * previously serialized UserInfo data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "user";

	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_USER_ID = "id";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_MOBILE = "mobile";
	public static final String ATTRIBUTE_NORMAL = "normal";
	public static final String ATTRIBUTE_TEL = "tel";
	public static final String ATTRIBUTE_EMAIL = "email";
	public static final String ATTRIBUTE_DESCRIPTION = "desc";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_RESIGNATION = "res";
	public static final String ATTRIBUTE_DISABLED = "dis";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_FOLLOW_UIDS = "followuids";
	public static final String ATTRIBUTE_EXTNUMBER = "extnumber";
	public static final String ATTRIBUTE_ISSHOWINORG = "isshowinorg";
	public static final String ATTRIBUTE_IDTYPE = "idtype";
	public static final String ATTRIBUTE_IDNAME = "idname";
	public static final String ATTRIBUTE_IDTIME = "idtime";
	public static final String ATTRIBUTE_IDNUMBER = "idnumber";
	public static final String ATTRIBUTE_IDSTATE = "idstate";
	public static final String ATTRIBUTE_IDIMAGEID = "idimageid";
	public static final String ATTRIBUTE_IDADDRESS = "address";
	//departname 部门名称 did 部门  rolename 角色名称
	public static final String ATTRIBUTE_departname = "departname";
	public static final String ATTRIBUTE_departid = "did";
	public static final String ATTRIBUTE_rolename = "rolename";
	public static final String ATTRIBUTE_mobilephoneispublic = "mobilephoneispublic";
	/**
	 * Same attribute text as ATTRIBUTE_RESIGNATION; toXML uses this constant together with the
	 * public res field.
	 */
	public static final String ATTRIBUTE_res = "res";
	public static final String ATTRIBUTE_level = "level";//用户在部门的级别
	public static final String ATTRIBUTE_rowid = "rowid";	//排序标识

	/**
	 * One converter instance is shared by all UserInfo objects and used by every getPinYin call.
	 */
	private static HanziToPinyin toPinYin = HanziToPinyin.getInstance();
	private int userId;
	private String name;
	private int sex;
	private int normal;
	private String avatar;
	private String mobile;
	private String telephone;
	private String email;
	private String address;
	private String description;
	private int sort;
	private int resignation;
	private String updatetime;
	private int isdel;
	private int isshowinorg;
	private int idtype;
	private String idname;
	private String idnumber;
	private int idstate;
	private String idimageid;
	private String idtime;
	private String followuids;
	private String extnumber;
	private int disabled;
	/**
	 * Starts as an empty list, so a fresh object serializes without sector children.
	 */
	private List<UserSectorInfo> sectors = new ArrayList<UserSectorInfo>();
	/**
	 * Separate from the private name field: toXML writes this as the username attribute, whereas
	 * name is written as the name attribute.
	 */
	public String userName;
	public int mobilephoneispublic;
	public String departname;
	public int departid;
	public String rolename;
	public int roleId;
	/**
	 * toXML emits the res attribute from this field; the private resignation field, exposed
	 * through get/setResignation, is not written by toXML.
	 */
	public int res;
	/**
	 * 用户在部门中的级别
	 */
	public int level;
	/**
	 * 排序字段
	 */
	public int rowid;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Reads the private name field, not the public userName field, so it matches the name
	 * attribute rather than username.
	 */
	public String getUserName() {
		return name;
	}

	/**
	 * Writes name; the public userName field stays unchanged.
	 */
	public void setUserName(String userName) {
		this.name = userName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public List<UserSectorInfo> getSectors() {
		// Returns the live list, so entries added by callers through it appear in the next toXML
		// output.
		return sectors;
	}

	/**
	 * Stores the list by reference; toXML calls size() on it, so passing null makes toXML throw
	 * NullPointerException.
	 */
	public void setSectors(List<UserSectorInfo> sectors) {
		this.sectors = sectors;
	}

	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public int getResignation() {
		return resignation;
	}

	public void setResignation(int resignation) {
		this.resignation = resignation;
	}

	public String getPinYin() {
		// Recomputed on every call from the current name, with no caching.
		return toPinYin(name);
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public String getFollowUids() {
		return followuids;
	}

	public void setFollowUids(String followUids) {
		this.followuids = followUids;
	}

	public String getExtnumber() {
		return extnumber;
	}

	public void setExtnumber(String extnumber) {
		this.extnumber = extnumber;
	}

	public int getNormal() {
		return normal;
	}

	public void setNormal(int normal) {
		this.normal = normal;
	}

	public int getIsshowinorg() {
		return isshowinorg;
	}

	public void setIsshowinorg(int isshowinorg) {
		this.isshowinorg = isshowinorg;
	}

	public int getIdstate() {
		return idstate;
	}

	public void setIdstate(int idstate) {
		this.idstate = idstate;
	}

	public int getIdtype() {
		return idtype;
	}

	public void setIdtype(int idtype) {
		this.idtype = idtype;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getIdimageid() {
		return idimageid;
	}

	public void setIdimageid(String idimageid) {
		this.idimageid = idimageid;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIdtime() {
		return idtime;
	}

	public void setIdtime(String idtime) {
		this.idtime = idtime;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("<%s", ELEMENT_NAME));

		if (userId > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userId);
		}
		// Name, avatar, mobile, telephone, email and description are skipped when null or empty.
		// The later strings, such as updatetime or idname, are skipped only when null, so an empty
		// string there still yields an attribute.
		if (name != null && !name.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, name);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}
		if (avatar != null && !avatar.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}
		if (mobile != null && !mobile.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MOBILE, mobile);
		}
		if (telephone != null && !telephone.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TEL, telephone);
		}
		if (email != null && !email.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EMAIL, email);
		}
		if (description != null && !description.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIPTION, description);
		}
		//排序
		if (sort > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		}
		//更新时间
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		//是否删除
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (followuids != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FOLLOW_UIDS, followuids);
		}
		if (extnumber != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EXTNUMBER, extnumber);
		}
		if (userName != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, userName);
		}
		//普通用户
		if (normal > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NORMAL, normal);
		}
		//是否在组织中显示
		if (isshowinorg > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISSHOWINORG, isshowinorg);
		}
		//证件类型
		if (idtype > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDTYPE, idtype);
		}
		if (idname != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDNAME, idname);
		}
		if (idtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDTIME, idtime);
		}
		//证件号
		if (idnumber != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDNUMBER, idnumber);
		}
		//证件状态
		if (idstate > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDSTATE, idstate);
		}
		if (idimageid != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDIMAGEID, idimageid);
		}
		//手机号是否公开
		if (mobilephoneispublic > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_mobilephoneispublic, mobilephoneispublic);
		}
		//角色
		if (rolename != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rolename, rolename);
		}
		if (address != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDADDRESS, address);
		}
		//是否禁用
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DISABLED, disabled);
		//排序标识
		if (rowid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rowid, rowid);
		}

		if (res > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_res, res);
		}
		// Also unconditional, so every user element carries a level attribute even when the value
		// is zero.
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_level, level);

		if (departid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departid, departid);
		}

		// With sectors present, each sector's own XML is nested in list order before the closing
		// user tag; otherwise the element closes itself.
		if (sectors.size() > 0) {
			sb.append(">");

			for (UserSectorInfo entry : sectors) {
				sb.append(entry.toXML());
			}

			// Complete element
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			// Complete element
			sb.append("/>");
		}
		return sb.toString();
	}

	private static String toPinYin(String data) {
		// Null or whitespace-only input is returned as is, so null stays null and "  " is neither
		// trimmed nor uppercased.
		if (data == null || data.trim().isEmpty()) {
			return data;
		}

		StringBuilder sb = new StringBuilder();
		List<HanziToPinyin.Token> arrPinYin = toPinYin.get(data);
		// When the converter yields no tokens, nothing is appended and the result is an empty
		// string, even for non-blank input.
		if (arrPinYin != null && arrPinYin.size() > 0) {
			// Tokens are joined with no separator, each contributing its converted target when
			// type is 2 and its original source text otherwise.
			for (HanziToPinyin.Token token : arrPinYin) {
				// type 2: token converted to pinyin
				if (token.type == 2) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}

		// Uppercasing uses the default locale, so the result can vary with locale settings; under
		// a Turkish locale, for example, "i" becomes a dotted capital I.
		return sb.toString().toUpperCase(Locale.getDefault());
	}
}
