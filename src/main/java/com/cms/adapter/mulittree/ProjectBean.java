/*
 * Holds one project's numeric id, title, owning category id and rank, each with a getter and
 * setter; unlike CategoryBean, whose categoryid is a string, the category id here is an int.
 */
package com.cms.adapter.mulittree;

/**
 * One work project of a category (/api/work/project/...), as fastjson reads it.
 */
public class ProjectBean {
	private int projectid;
	private String title;
	private int categoryid;
	private int rank;

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
