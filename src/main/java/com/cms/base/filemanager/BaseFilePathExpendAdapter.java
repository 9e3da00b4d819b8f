/*
 * Base for expandable-list adapters that show grouped FilePathDirectoryItem entries: groupList
 * holds the group headers and dataList maps each group key to its children. Subclasses build their
 * views from these protected fields. The constructor loads a fallback drawable and the FileManager
 * instance once, for all subclasses.
 */
package com.cms.base.filemanager;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.widget.BaseExpandableListAdapter;

import com.cms.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFilePathExpendAdapter extends BaseExpandableListAdapter{
	protected List<String> groupList=new ArrayList<String>();
	protected Map<Integer, List<FilePathDirectoryItem>> dataList=new ArrayMap<Integer, List<FilePathDirectoryItem>>();
	protected FileManagerActivity fileManagerActivity;
	protected Drawable defaultDrawable;
	protected FileManager fileManager;
	protected BaseFilePathExpendAdapter(FileManagerActivity fileManagerActivity) {
		super();
		this.fileManagerActivity = fileManagerActivity;
		defaultDrawable=this.fileManagerActivity.getResources().getDrawable(R.drawable.attach_file_wenhao);
		fileManager=FileManager.getInstance(fileManagerActivity);
	}

	/**
	 * Keeps the given collections by reference rather than copying them, then notifies the list so
	 * it redraws from the new data.
	 */
	public void setData(List<String>groupList,Map<Integer, List<FilePathDirectoryItem>> dataList){
		this.groupList=groupList;
		this.dataList=dataList;
		this.notifyDataSetChanged();
	}
	
}
