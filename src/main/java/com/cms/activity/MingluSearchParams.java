/*
 * Carries the search conditions as plain strings with get and set pairs and no logic; every
 * condition starts as null and keeps whatever a setter was given, untrimmed and unchecked.
 */
package com.cms.activity;

import java.io.Serializable;

/**
 * The conditions of a member-directory search, handed from the search screens to
 * MingluSearchResultActivity and ShouyeUsersTask. An empty condition is left out of the request.
 */
public class MingluSearchParams implements Serializable {
	/**
	 * A fixed id keeps instances written by one build of this class readable by another, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A condition never set reads back as null, so readers must treat null like an empty string.
	 */
	private String keyword;
	private String currentaddress;
	private String duties;
	private String education;
	/**
	 * The age bounds are kept as strings: nothing here parses them as numbers or checks that the
	 * start is not above the end.
	 */
	private String endage;
	private String startage;
	/**
	 * Like the age bounds, this pair is stored as two free strings with no ordering check.
	 */
	private String startlocation;
	private String endlocation;
	/**
	 * The three enterprise id fields and orgid hold ids in string form, not numbers.
	 */
	private String enterpriseindustryid;
	private String enterprisename;
	private String enterprisenatureid;
	private String enterprisetypeid;
	private String hobby;
	private String orgid;
	/**
	 * A free string; no set of allowed values is enforced here.
	 */
	private String sex;
	private String username;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCurrentaddress() {
		return currentaddress;
	}

	public void setCurrentaddress(String currentaddress) {
		this.currentaddress = currentaddress;
	}

	public String getDuties() {
		return duties;
	}

	public void setDuties(String duties) {
		this.duties = duties;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getEndage() {
		return endage;
	}

	public void setEndage(String endage) {
		this.endage = endage;
	}

	public String getStartage() {
		return startage;
	}

	public void setStartage(String startage) {
		this.startage = startage;
	}

	public String getStartlocation() {
		return startlocation;
	}

	public void setStartlocation(String startlocation) {
		this.startlocation = startlocation;
	}

	public String getEndlocation() {
		return endlocation;
	}

	public void setEndlocation(String endlocation) {
		this.endlocation = endlocation;
	}

	public String getEnterpriseindustryid() {
		return enterpriseindustryid;
	}

	public void setEnterpriseindustryid(String enterpriseindustryid) {
		this.enterpriseindustryid = enterpriseindustryid;
	}

	public String getEnterprisename() {
		return enterprisename;
	}

	public void setEnterprisename(String enterprisename) {
		this.enterprisename = enterprisename;
	}

	public String getEnterprisenatureid() {
		return enterprisenatureid;
	}

	public void setEnterprisenatureid(String enterprisenatureid) {
		this.enterprisenatureid = enterprisenatureid;
	}

	public String getEnterprisetypeid() {
		return enterprisetypeid;
	}

	public void setEnterprisetypeid(String enterprisetypeid) {
		this.enterprisetypeid = enterprisetypeid;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
