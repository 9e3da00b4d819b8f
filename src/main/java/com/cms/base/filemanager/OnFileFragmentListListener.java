/*
 * Callback contract through which file lists report directory moves, a list view type (one of the
 * two int constants), selection changes and requests for the local list.
 */
package com.cms.base.filemanager;

/**
 * OnFileFragmentListListener.
 */
public interface OnFileFragmentListListener {
	static final int ListViewImage = 0;
	static final int ListViewOther = 1;

	void onFilePathIntoDirectory(String directoryName, String directoryPath);

	void onFilePathGobackDirectory(String directoryName, String directoryPath);

	void onFileListViewChanged(int listViewType);

	void onFileSelectedChanged(String filePath, long fileSize, boolean isAdd);

	void onFilePathShowLocalFragment();
}
