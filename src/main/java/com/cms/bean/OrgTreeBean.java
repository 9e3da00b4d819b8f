/*
 * Holds one department record in eight fields, each with a plain getter and setter; no method
 * checks, converts or links values, so whatever is set is returned unchanged.
 */
package com.cms.bean;

/**
 * One department of the organisation tree, as fastjson reads it.
 */
public class OrgTreeBean {
	/**
	 * id, pid, enterpriseid, sort and child are primitive ints, so a record that never sets one
	 * reads it as 0, which cannot be told apart from a real 0.
	 */
	private int id;
	private int pid;
	private String name;
	private int enterpriseid;
	private String industrytext;
	private String logo;
	private int sort;
	private int child;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getIndustrytext() {
		return industrytext;
	}

	public void setIndustrytext(String industrytext) {
		this.industrytext = industrytext;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

}
