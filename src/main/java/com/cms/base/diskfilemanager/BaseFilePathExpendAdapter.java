/*
 * Base for expandable-list adapters that show FilePathDirectoryItem children under string group
 * headers. The constructor takes a fallback drawable and the shared FileManager from the owning
 * activity, and setData replaces both lists at once and asks the list to redraw.
 */
package com.cms.base.diskfilemanager;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.widget.BaseExpandableListAdapter;

import com.cms.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFilePathExpendAdapter extends BaseExpandableListAdapter {

	protected List<String> groupList = new ArrayList<String>();
	/**
	 * Both collections start empty, so an adapter used before setData shows no groups.
	 */
	protected Map<Integer, List<FilePathDirectoryItem>> dataList = new ArrayMap<Integer, List<FilePathDirectoryItem>>();
	protected FileSelectActivity fileManagerActivity;
	protected Drawable defaultDrawable;
	protected FileManager fileManager;

	protected BaseFilePathExpendAdapter(FileSelectActivity fileManagerActivity) {
		this.fileManagerActivity = fileManagerActivity;
		this.defaultDrawable = this.fileManagerActivity.getResources().getDrawable(R.drawable.attach_file_wenhao);
		this.fileManager = FileManager.getInstance(fileManagerActivity);
	}

	public void setData(List<String> groupList, Map<Integer, List<FilePathDirectoryItem>> dataList) {
		// The caller's own lists are kept, not copied, so later edits to them reach the adapter
		// without another setData.
		this.groupList = groupList;
		this.dataList = dataList;
		notifyDataSetChanged();
	}


}
