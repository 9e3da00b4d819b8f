/*
 * Holds one person's directory record and lets it pass between Android components as a Parcelable
 * or as a Java Serializable. The record covers ids, names, department, role, contact details,
 * online state, avatar, sex and list flags. Name pinyin comes in from outside through setPinYin.
 * Role-name pinyin is derived on first request by a shared Hanzi-to-pinyin converter and then
 * cached in the object. writeToParcel and CREATOR must handle the same fields in the same order,
 * and only that subset survives a parcel round trip. equals keeps plain Object identity.
 */
package com.cms.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.cms.common.HanziToPinyin;
import com.cms.common.Util;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 人员对象
 */
public class PersonInfo implements Parcelable, Serializable {
	
	/**
	 * Fixed so that Java-serialized instances stay readable while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 8545419632043839123L;
	
	/**
	 * Codes compared against sex; the selection adapter treats any other value, including the
	 * default 0, as unknown.
	 */
	public static final int MAN = 1;
	public static final int WOMAN = 2;

	/**
	 * 用户Id
	 */
	private int userId;
	
	/**
	 * 用户姓名
	 */
	private String	username;

	/**
	 * 真实姓名
	 */
	private String realName;

	/**
	 * 用户汉字转换拼音
	 */
	private String pinYin;
	
	/**
	 * 所属组
	 */
	private int departId;

	/**
	 * 所属组名称
	 */
	private String departName;
	
	/**
	 * 当前角色的Id
	 */
	private int roleId;
	
	/**
	 * 当前角色的名称
	 */
	private String	roleName;
	
	/**
	 * 当前角色名称拼音
	 */
	private String roleNamePinYin;
	
	/**
	 * 角色级别
	 */
	private int roleLevel;
	
	/**
	 * 在组中的排序号
	 */
	private int sort;
	
	/**
	 * 电话
	 */
	private String telephone;
	
	/**
	 * 手机
	 */
	private String mobile;
	/**
	 * 手机号码是否公开
	 */
	public String mobilePhoneIsPublic;
	
	/**
	 * 终端在线类型
	 */
	private int client;
	
	/**
	 * 用户在线状态
	 */
	private int online;
	
	/**
	 * 图像
	 */
	private String avator;
	
	/**
	 * 性别
	 */
	private int sex;
	
	/**
	 * Defaults to true and is not parcelled, so an object rebuilt from a Parcel reads as main
	 * again.
	 */
	private boolean isMain = true; //是否是主要组织人员

	/**
	 * 是否子结点
	 */
	public boolean isChild;

	/**
	 * 是否为管理人员
	 */
	public boolean isLeader;

	/**
	 * 是否显示部门名称
	 */
	public boolean isShowDepartName;

	/**
	 * 是否是教师
	 */
	public boolean isTeacher;

	/**
	 * 行号
	 */
	public int rowid;

	/**
	 * 最大ID值
	 */
	public int maxid;

	/**
	 * 是否选中
	 */
	public boolean isChecked;

	/**
	 * 邮箱
	 */
	private String email;


	/**
	 * One converter instance shared by every PersonInfo for role-name conversion.
	 */
	private static HanziToPinyin toPinYin = HanziToPinyin.getInstance();

	/**
	 * Tokens of type 2 contribute their converted target and any other token contributes its
	 * source text; the joined result is upper-cased with the default locale. Null or blank input
	 * is returned unchanged. Non-blank input for which the converter yields no tokens becomes an
	 * empty string.
	 */
	private static String toPinYin(String v) {
		if (v != null && !v.trim().equals("")) {
			StringBuilder sb = new StringBuilder();
			List<HanziToPinyin.Token> arrPinYin = toPinYin.get(v);
			if (arrPinYin != null && arrPinYin.size() > 0) {
				for (HanziToPinyin.Token token : arrPinYin) {
					// 类型2为已转换的拼音，其余保留原文
					if(token.type == 2) {
						sb.append(token.target);
					} else {
						sb.append(token.source);
					} 
				}
			}
			v = sb.toString().toUpperCase(Locale.getDefault());
		}
		return v;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String userName) {
		this.username = userName;
	}

	/**
	 * 获取角色拼音名
     */
	public String getRoleNamePinYin() {
		// Computed on demand and cached. It is recomputed only while the cache is null or empty,
		// so with a null roleName it stays null and is retried on each call.
		if(Util.isNullOrEmpty(roleNamePinYin)) roleNamePinYin = toPinYin(roleName);
		return roleNamePinYin;
	}

	/**
	 * 姓名拼音
	 */
	public String getPinYin() {
		// Never returns null: a missing value becomes a single space. Callers taking charAt(0)
		// therefore get ' ', and such people are grouped under a blank header.
		return pinYin == null ? " " : pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	//当前角色的Id

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel.
		return 0;
	}
	
	/**
	 * Rebuilds a person by reading values in exactly the order writeToParcel writes them;
	 * reordering either side shifts every later value into the wrong field. Fields outside that
	 * sequence, such as realName, departName, email, roleNamePinYin and the public flags, come
	 * back at their defaults.
	 */
	public static final Parcelable.Creator<PersonInfo> CREATOR = new Parcelable.Creator<PersonInfo>(){
		@Override
		public PersonInfo createFromParcel(Parcel source) {
			PersonInfo person = new PersonInfo();
			person.setUserId(source.readInt());
			person.setUserName(source.readString());
			person.setPinYin(source.readString());
			person.setDepartId(source.readInt());
			person.setRoleId(source.readInt());
			person.setRoleName(source.readString());
			person.setRoleLevel(source.readInt());
			person.setSort(source.readInt());
			person.setTelephone(source.readString());
			person.setMobile(source.readString());
			person.setClient(source.readInt());
			person.setOnline(source.readInt());
			person.setAvator(source.readString());
			person.setSex(source.readInt());
			return person;
		}
		
		@Override
		public PersonInfo[] newArray(int size) {
			return new PersonInfo[size];
		}
	};

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isMain(){
		return isMain;
	}

	public void setIsMain(boolean ismain){
		isMain = ismain;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean equals(Object o) {
		// Plain reference equality, so list lookups such as contains match only the same instance.
		return super.equals(o);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format shared with CREATOR.
		dest.writeInt(this.userId);
		dest.writeString(this.username);
		dest.writeString(this.pinYin);
		dest.writeInt(this.departId);
		dest.writeInt(this.roleId);
		dest.writeString(this.roleName);
		dest.writeInt(this.roleLevel);
		dest.writeInt(this.sort);
		dest.writeString(this.telephone);
		dest.writeString(this.mobile);
		dest.writeInt(this.client);
		dest.writeInt(this.online);
		dest.writeString(this.avator);
		dest.writeInt(this.sex);
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}
}
