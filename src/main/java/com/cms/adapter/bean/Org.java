/*
 * Carries an organisation's id, name and class name as strings, with a getter and setter for each
 * so a JSON mapper can fill them.
 */
package com.cms.adapter.bean;

/**
 * One organisation of the directory search, as fastjson reads it.
 */
public class Org {
	private String OrgId;
	private String Orgname;
	private String Classname;

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		this.OrgId = orgId;
	}

	public String getOrgname() {
		return Orgname;
	}

	public void setOrgname(String orgname) {
		this.Orgname = orgname;
	}

	public String getClassname() {
		return Classname;
	}

	public void setClassname(String classname) {
		this.Classname = classname;
	}

}
