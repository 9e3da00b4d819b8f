package com.cms.adapter.mulittree;

/**
 * One work project category (/api/work/project/categories), as fastjson reads it.
 */
public class CategoryBean {
	private String categoryid;
	private String name;

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
