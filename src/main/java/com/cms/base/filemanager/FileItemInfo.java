/*
 * Holds one immutable record: a numeric file id and a path string, both fixed at construction and
 * never checked for null.
 */
package com.cms.base.filemanager;

/**
 * 最近访问文件表中的一条记录
 */
public class FileItemInfo {
	private final long fileId;
	private final String fileDir;

	public FileItemInfo(long fileId, String fileDir) {
		this.fileId = fileId;
		this.fileDir = fileDir;
	}

	public long getFileId() {
		return fileId;
	}

	/**
	 * 文件的完整路径
	 */
	public String getFileDir() {
		return fileDir;
	}
}
