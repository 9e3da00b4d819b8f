package com.cms.adapter.mulittree;

/**
 * One node of the work item tree: a category (a root, PARENTID "0") or a project under a category
 * or under another project. Nodes point at their parent by ID; TreeUtils walks them through a map
 * of all nodes by ID.
 */
public class TreePoint {
	private String ID;
	private String NNAME;
	private String PARENTID;
	private String ISLEAF;
	private int DISPLAY_ORDER;
	private String categoryId;
	private String projectId = "";
	private String rank = "0";
	private boolean isCategory;
	private boolean isExpand;
	private boolean isSelected;

	public TreePoint(String ID, String NNAME, String PARENTID, String ISLEAF, int DISPLAY_ORDER,
			String categoryId, boolean isCategory) {
		this.ID = ID;
		this.NNAME = NNAME;
		this.PARENTID = PARENTID;
		this.ISLEAF = ISLEAF;
		this.DISPLAY_ORDER = DISPLAY_ORDER;
		this.categoryId = categoryId;
		this.isCategory = isCategory;
	}

	public TreePoint(String ID, String NNAME, String PARENTID, String ISLEAF, int DISPLAY_ORDER,
			String categoryId, String projectId, String rank, boolean isCategory, boolean isSelected) {
		this(ID, NNAME, PARENTID, ISLEAF, DISPLAY_ORDER, categoryId, isCategory);
		this.projectId = projectId;
		this.rank = rank;
		this.isSelected = isSelected;
	}

	public String getID() {
		return ID;
	}

	public String getNNAME() {
		return NNAME;
	}

	public String getPARENTID() {
		return PARENTID;
	}

	public int getDISPLAY_ORDER() {
		return DISPLAY_ORDER;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getRank() {
		return rank;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
