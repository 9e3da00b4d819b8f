/*
 * Holds one company's profile, the current user's standing in it and many app display settings,
 * and turns part of that state into a single self-closing companyuser XML element through toXML.
 * Callers fill the public fields directly or through the getters and setters. toXML then reads a
 * subset of them in a fixed order and hands each chosen name and value to
 * GenerateSimpleXmlAttribute from BaseModel. Text fields are written only when not null. Int
 * fields use one of three tests (greater than zero, nonzero, or zero and up), so even a freshly
 * built object carries some attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class GetCompanyInfo extends BaseModel implements Serializable {
	/**
	 * Fixed at 1L, so Java serialization keeps accepting stored forms after fields are added;
	 * added fields then come back with their default values.
	 */
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "companyuser";
	public static final String ATTRIBUTE_COMPANYNAME = "companyname";
	public static final String ATTRIBUTE_SMALLNAME = "smallname";
	public static final String ATTRIBUTE_BANNERIMG = "bannerimg";
	public static final String ATTRIBUTE_SLOGANIMAGE = "sloganimage";
	public static final String ATTRIBUTE_COMPANY_NO = "companyno";
	public static final String ATTRIBUTE_WEBSITE = "website";
	public static final String ATTRIBUTE_ROOT_ID = "rootid";
	public static final String ATTRIBUTE_IS_LEAVE = "isleave";
	public static final String ATTRIBUTE_DISABLED = "disabled";
	public static final String ATTRIBUTE_NORMAL = "normal";
	public static final String ATTRIBUTE_ROLE_ID = "roleid";
	public static final String ATTRIBUTE_EXPIREDTIME = "expiredtime";
	public static final String ATTRIBUTE_ADMIN = "admin";
	public static final String ATTRIBUTE_ACTIVE = "active";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	/**
	 * Paired with the msgCount field (capital C), which toXML writes under this lowercase name.
	 */
	public static final String ATTRIBUTE_MSGCOUNT = "msgcount";

	/**
	 * These three element names, and the isbranchtree and isparentcompany flags, play no part in
	 * toXML, which only ever produces the one companyuser element.
	 */
	public static final String ELEMENT_PARENTCOMPANYNAME = "parentcompany";
	public static final String ELEMENT_BRANCHCOMPANYNAME = "branchcompany";
	public static final String ELEMENT_BRANCHTREE = "branchtree";
	/** 是否显示邀请按钮 */
	public static final String ATTRIBUTE_isinvite = "isinvite";

	/** 省份 */
	public static final String ATTRIBUTE_provincename = "provincename";
	/** 城市 */
	public static final String ATTRIBUTE_cityname = "cityname";

	/** 机构类型 */
	public static final String ATTRIBUTE_organizationtype = "organizationtype";
	/** 行业 */
	public static final String ATTRIBUTE_industryname = "industry";
	/** 标语 */
	public static final String ATTRIBUTE_slogan = "slogan";
	/** 成员数目 */
	public static final String ATTRIBUTE_usercount = "usercount";
	/** 到期日期 */
	public static final String ATTRIBUTE_expireddatetime = "expireddatetime";
	/** 入住类型 */
	public static final String ATTRIBUTE_seaapplytype = "seaapplytype";
	/** 创建日期 */
	public static final String ATTRIBUTE_createtime = "createtime";
	/** 创建人 */
	public static final String ATTRIBUTE_createusername = "createusername";
	/** 列表说明 */
	public static final String ATTRIBUTE_description = "description";
	// 是否从微海中进入 0-否 1-是
	public static final String ATTRIBUTE_USEFOR = "usefor";
	// 是否支持企业的移动端页面可见 0-否 1-是
	public static final String ATTRIBUTE_isshowinorg = "isshowinorg";
	// 是否可用 0-否 1-是
	public static final String ATTRIBUTE_IsCanEnter = "iscanenter";
	public static final String ATTRIBUTE_isexperience = "isexperience";
	public static final String ATTRIBUTE_consultationaccept = "consultationaccept";

	/**
	 * Names matching the companyuserscount and onlinesuserscount fields declared after the
	 * methods; toXML writes neither of them.
	 */
	public static final String ATTRIBUTE_onlinesuserscount = "onlinesuserscount";
	public static final String ATTRIBUTE_companyuserscount = "companyuserscount";

	/**
	 * intentFrom, guestroleid and isguest are carried with the object but never written by toXML;
	 * of the three, only isguest has a getter and setter.
	 */
	public String intentFrom;
	public int       guestroleid;
	public int       isguest;
	/**
	 * 是否可用 0-否 1-是
	 */
	public int iscanenter = 0;
	// 用户在此公司的角色id
	public int userroleid;
	/**
	 * Both default to false and stay out of the XML.
	 */
	public boolean isbranchtree = false;
	public boolean isparentcompany = false;
	/**
	 * Any non-null value, even the empty string, becomes an attribute; the same holds for every
	 * String field that toXML writes.
	 */
	public String  companyname;
	// 简称
	public String smallname;
	public String bannerimg;
	public String sloganimage;
	// 公司号
	public String  companyno;
	public String  website;
	/**
	 * rootid, isleave, disabled, normal, roleid and admin are written only when greater than zero,
	 * so 0 and negative values are both dropped.
	 */
	public int     rootid;
	public int     isleave;
	public int     disabled;
	public int     normal;
	public int     roleid;
	public int     admin;
	/**
	 * active and expiredtime are written for any nonzero value, so -1 is sent while 0 is not.
	 */
	public int     active;
	public int     expiredtime;
	public int     msgCount;
	public String  updatetime;
	/**
	 * isinvite, organizationtype, usercount and seaapplytype follow the same nonzero rule; the
	 * Strings in this block follow the not-null rule.
	 */
	public int     isinvite;
	public String  provincename;
	public String  cityname;
	public int     organizationtype;
	public String  industryname;
	public String  slogan;
	public int     usercount;
	public String  expireddatetime;
	public int     seaapplytype;
	public String  createtime;
	public String  createusername;
	public String  description;
	/** 是否从微海中进入 0-否 1-是 **/
	public int     usefor;
	// 是否支持企业的移动端页面可见 0-否 1-是
	public int isshowinorg;

	public int isexperience;
	public int consultationaccept;
	/**
	 * From here down to rightuser the fields hold configured names, list position and loading
	 * state; toXML reads none of them.
	 */
	public String  articleName; //后台配置文章名称
	public String  newsname; //后台配置新闻名称

	// 后台配置 1: 显示，0：不显示
	public int config;
	public String  course;//课程
	public String  together;//微活动
	public String  consultation;//微资讯
	public String  huiyuan;//会员专享，福利
	public String  discuss;//美容经验 = 生活经验
	public String  zhuanjia;//专家
	public String  ganji;
	public String  organizer;//活动主办方
	public String  liveother;//其他
	public String  card;//会员卡
	public String  date ;
	public String  qualitylife;//品质生活
	public String  subject;//话题
	public String  welfare;//福利专卖
	public String  service;//服务
	public String  collagename;//学院后台配置名称
	public String  membernews;//会员新闻
	public String  clubcenter;//会员中心
	public String  clubinfoname;//后台配置的会员活动名称
	public String  announcementlist;
	public String  qianbao;//我的钱包
	public String  live;//在线直播
	public String  gathering;//生活聚集
	public String  disk;//网络硬盘
	public int     welfarenumber;//会员福利专卖
	public String  collegename;

	public String  space;

	public int     itemPosition;
	public int     loadingState;
	public String  loadingText;
	public int     viewType;
	public int     responsivemange;
	public int     rightdepartment;
	public int     rightinvite;
	public int     rightrole;
	public int     rightuser;

	@Override
	public String toXML() {
		// Starts with the bare "<companyuser" so that attributes can be appended before the tag is
		// closed.
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));
		if(companyname != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_COMPANYNAME,
					companyname);
		}
		if (smallname != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_SMALLNAME, smallname);
		}
		if (bannerimg != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_BANNERIMG, bannerimg);
		}
		if (sloganimage != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_SLOGANIMAGE,
					sloganimage);
		}
		if(companyno != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_COMPANY_NO, companyno);
		}
		if(website != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_WEBSITE, website);
		}
		if(rootid > 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ROOT_ID, rootid);
		}
		if (isleave > 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IS_LEAVE, isleave);
		}
		if(disabled > 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_DISABLED, disabled);
		}
		if(normal > 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_NORMAL, normal);
		}
		if (roleid > 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ROLE_ID, roleid);
		}
		if(admin > 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ADMIN, admin);
		}
		if (active != 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_ACTIVE, active);
		}
		if(expiredtime != 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_EXPIREDTIME, expiredtime);
		}
		if (msgCount != 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_MSGCOUNT, msgCount);
		}
		if (isinvite != 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isinvite, isinvite);
		}
		if (null != provincename) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_provincename,
					provincename);
		}
		if (null != cityname) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_cityname, cityname);
		}
		if (organizationtype != 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_organizationtype,
					organizationtype);
		}
		if (null != industryname) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_industryname,
					industryname);
		}
		if (null != slogan) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_slogan, slogan);
		}
		if (0 != usercount) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_usercount, usercount);
		}
		if (null != expireddatetime) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_expireddatetime,
					expireddatetime);
		}
		if (0 != seaapplytype) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_seaapplytype,
					seaapplytype);
		}
		if (null != createtime) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_createtime,
					createtime);
		}
		if (null != createusername) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_createusername,
					createusername);
		}
		if (null != description) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_description,
					description);
		}
		
		// updatetime comes after description, so attribute order in the output follows this method
		// and not the order of the constant declarations.
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_UPDATETIME, updatetime);
		}

		// usefor, isshowinorg and iscanenter use >= 0 and default to 0, so they appear unless set
		// negative; a freshly built object yields exactly these three attributes, because every
		// other test fails on null or 0.
		if (usefor >= 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_USEFOR, usefor);
		}

		if (isshowinorg >= 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isshowinorg, isshowinorg);
		}

		if (iscanenter >= 0) {
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_IsCanEnter, iscanenter);
		}

		//体验
		if(isexperience > 0){
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_isexperience, isexperience);
		}

		if(consultationaccept > 0){
			GenerateSimpleXmlAttribute(builder, ATTRIBUTE_consultationaccept, consultationaccept);
		}

		// Closed with no leading space, so the last attribute runs straight into "/>".
		builder.append("/>");
		return builder.toString();
	}
	/**
	 * Plain accessors over the public fields; they add no checks, and toXML reads the fields
	 * directly.
	 */
	public int getExpiredtime() {
		return expiredtime;
	}
	public void setExpiredtime(int expiredtime) {
		this.expiredtime = expiredtime;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getSmallname() {
		return smallname;
	}

	public void setSmallname(String smallname) {
		this.smallname = smallname;
	}

	public int getRootid() {
		return rootid;
	}
	public void setRootid(int rootid) {
		this.rootid = rootid;
	}
	public int getIsleave() {
		return isleave;
	}
	public void setIsleave(int isleave) {
		this.isleave = isleave;
	}
	public int getDisabled() {
		return disabled;
	}
	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}
	public int getNormal() {
		return normal;
	}
	public void setNormal(int normal) {
		this.normal = normal;
	}
	public int getRoleid() {
		return roleid;
	}
	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}
	public String getBannerimg() {
		return bannerimg;
	}
	public void setBannerimg(String bannerimg) {
		this.bannerimg = bannerimg;
	}
	public String getSloganimage() {
		return sloganimage;
	}
	public void setSloganimage(String sloganimage) {
		this.sloganimage = sloganimage;
	}
	public int getAdmin() {
		return admin;
	}
	public void setAdmin(int admin) {
		this.admin = admin;
	}
	public String getCompanyno() {
		return companyno;
	}
	public void setCompanyno(String companyno) {
		this.companyno = companyno;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getUsefor() {
		return this.usefor;
	}

	public void setUsefor(int usefor) {
		this.usefor = usefor;
	}

	public int getIsguest() {
		return isguest;
	}

	public void setIsguest(int isguest) {
		this.isguest = isguest;
	}
	/**
	 * Set through setCompanyUsersCount and setOnlinesUsersCount or directly; toXML never reads
	 * them.
	 */
	public int companyuserscount;
	public int onlinesuserscount;

	public int getCompanyUsersCount() {
		return companyuserscount;
	}

	public void setCompanyUsersCount(int companyuserscount) {
		this.companyuserscount = companyuserscount;
	}

	public int getOnlinesUsersCount() {
		return onlinesuserscount;
	}

	public void setOnlinesUsersCount(int onlinesuserscount) {
		this.onlinesuserscount = onlinesuserscount;
	}

}
