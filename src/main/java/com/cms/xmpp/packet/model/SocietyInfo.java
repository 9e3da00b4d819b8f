package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one society with its settings, counters and member list, and serializes it as a
 * society XML element that nests each member's own XML. Fields are set through setters, and
 * members are added with addUser to a list the constructor creates empty. toXML writes only the
 * attributes that carry a value. SocietiesInfo places instances of this type inside its own
 * element.
 */
public class SocietyInfo extends BaseModel implements Serializable{
	public static final String ELEMENT_NAME = "society";
	public static final String ATTRIBUTE_SOCIETY_ID="societyid";
	public static final String ATTRIBUTE_TYPE_ID="typeid";
	public static final String ATTRIBUTE_SOCIETY_NAME="societyname";
	public static final String ATTRIBUTE_DESCRIPTION="description";
	public static final String ATTRIBUTE_USER_NUMS="usernums";
	public static final String ATTRIBUTE_CREATE_USER="createuser";
	public static final String ATTRIBUTE_CREATE_TIME="createtime";
	public static final String ATTRIBUTE_UPDATE_TIME="updatetime";
	public static final String ATTRIBUTE_DISABLED="disabled";
	public static final String ATTRIBUTE_IS_DEL="isdel";
	public static final String ATTRIBUTE_IS_ALLOW_REGISTER="isallow";
	public static final String ATTRIBUTE_MASTER="master";
	public static final String ATTRIBUTE_MASTER2="master2";
	public static final String ATTRIBUTE_IS_HAVE_NEW="ishavenew";
	public static final String ATTRIBUTE_REGISTER_NUMS="regnums";
	/**
	 * Values for the disabled field. Because toXML writes disabled only when positive, ABLED
	 * leaves the attribute out and DISABLED writes it as 1.
	 */
	public static final int ABLED = 0;//可用状态
	public static final int DISABLED = 1;//不可用状态
	private static final long serialVersionUID = 1L;
	private int societyid;
	private int typeid;
	private String societyname;
	private String description;
	private int usernums;
	private int createuser;
	private String createtime;
	private String updatetime;
	private int disabled;
	private int isdel;
	private int isallow;
	private int master;
	/**
	 * master is an int but master2 is a string, so master2 is checked for null rather than for a
	 * positive value.
	 */
	private String master2;
	private int ishavenew;
	private int regnums;
	/**
	 * These three public fields have no attribute constant and toXML never writes them, so they
	 * exist only on the Java object.
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;
	/**
	 * Holds members in insertion order; toXML calls size() on it, so setUsers must not install
	 * null.
	 */
	private List<SocietyUserInfo> users;
	public SocietyInfo() {
		this.users=new ArrayList<SocietyUserInfo>();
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public int getIsallow() {
		return isallow;
	}

	public void setIsallow(int isallow) {
		this.isallow = isallow;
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

	public int getIshavenew() {
		return ishavenew;
	}

	public void setIshavenew(int ishavenew) {
		this.ishavenew = ishavenew;
	}

	public int getRegnums() {
		return regnums;
	}

	public void setRegnums(int regnums) {
		this.regnums = regnums;
	}

	/**
	 * Returns the live list, so adding through it has the same effect as addUser.
	 */
	public List<SocietyUserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<SocietyUserInfo> users) {
		this.users = users;
	}
	
	public void addUser(SocietyUserInfo user) {
		this.users.add(user);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (societyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_ID, societyid);
		}
		if (typeid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPE_ID, typeid);
		}
		if (societyname != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_NAME, societyname);
		}	
		if (description != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DESCRIPTION, description);
		}
		if (usernums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_NUMS, usernums);
		}
		if (createuser > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_USER, createuser);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATE_TIME, createtime);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (disabled > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DISABLED, disabled);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}
		if (isallow > 0) {
			// The isallow field is written under the name held by ATTRIBUTE_IS_ALLOW_REGISTER,
			// whose value is also isallow.
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ALLOW_REGISTER, isallow);
		}
		if (master > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MASTER, master);
		}	
		if (master2 != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MASTER2, master2);
		}
		if (ishavenew > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_HAVE_NEW, ishavenew);
		}
		if (regnums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REGISTER_NUMS, regnums);
		}
		// Members make the element open, hold each member element in list order and close with
		// </society>; with no members, the tag self-closes.
		if (users.size()>0) {
			buf.append(">");
			for (SocietyUserInfo entry : users) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}
