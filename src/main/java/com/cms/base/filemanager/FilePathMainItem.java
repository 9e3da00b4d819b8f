/*
 * Immutable pair of a label and a path, set once in the constructor; neither value is checked, so
 * callers must handle a null path.
 */
package com.cms.base.filemanager;

/**
 * 文件浏览首页的一项：显示名称和对应的根路径（可为null）
 */
public class FilePathMainItem {
	private final String displayName;
	private final String filePath;

	public FilePathMainItem(String displayName, String filePath) {
		this.displayName = displayName;
		this.filePath = filePath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFilePath() {
		return filePath;
	}
}
