/*
 * One category page of local files. When its view is created it shows a loading text and starts a
 * ResetLastDataTask for the category in localItem. When the task calls back, the page builds a
 * fresh adapter, fills it with the group titles and child items, and expands the first group.
 * LOCAL_IMG gets the grid image adapter; every other category gets the path adapter. Clicking a
 * file toggles its selection and reports it to the listener, clearing other selections in
 * single-select mode. A pending task is cancelled in onDestroy. The constructor is private, so
 * getInstance is the only way to create the page, and it fills the fields directly.
 */
package com.cms.base.filemanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.filetask.ResetLastDataTask;

import java.util.List;
import java.util.Map;

/**
 * 本地文件视图版面
 * 
 */

public class FileManagerLocalItemFragment extends Fragment implements
		ResetLastDataTask.OnResetCompleteListener {

	public static final String TAG = "files_local";
	/**
	 * These values match the page order in the local pager and are passed unchanged to the loading
	 * task.
	 */
	public static final int LOCAL_DOC = 0;
	public static final int LOCAL_IMG = 1;
	public static final int LOCAL_MEDIA = 2;
	public static final int LOCAL_APP = 3;
	public static final int LOCAL_OTHER = 4;
	private OnFileFragmentListListener onFileFragmentListListener;
	/**
	 * A direct reference to the list, set in onCreateView and used by the task callback and the
	 * click listeners.
	 */
	private ExpandableListView weakReferenceListView;
	private FilePathExpandImageAdapter filePathExpandImageAdapter;
	private ExpandableListView.OnChildClickListener onExpandImageChildClickListener;
	private FilePathExpandAdapter filePathExpandAdapter;
	private ExpandableListView.OnChildClickListener onExpandChildClickListener;
	private View.OnClickListener onExpendImageChildImageClickListener;
	public FileManagerActivity fileManagerActivity;
	private Drawable imageChildDivider;
	private boolean canSelectMutilFiles = false;
	private ResetLastDataTask resetLastDataTask;
	private TextView tvLoading;
	private FileFilterManager fileFilter;
	private int localItem;

	private FileManagerLocalItemFragment() {

	}

	public static FileManagerLocalItemFragment getInstance(
			FileManagerActivity fileManagerActivity,
			OnFileFragmentListListener onFileFragmentListListener,
			boolean canSelectMutilFiles, int localItem, FileFilterManager ff) {
		FileManagerLocalItemFragment fragment = new FileManagerLocalItemFragment();
		fragment.fileManagerActivity = fileManagerActivity;
		fragment.setOnFileFragmentListListener(onFileFragmentListListener);
		fragment.canSelectMutilFiles = canSelectMutilFiles;
		fragment.localItem = localItem;
		fragment.fileFilter = ff;
		// The divider is loaded here, so the activity given to getInstance must be non-null.
		fragment.imageChildDivider = fragment.fileManagerActivity
				.getResources().getDrawable(
						R.drawable.abc_filemanager_expandable_listview_child_divider);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filemanager_local_item,
				container, false);

		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.lv_filemanager_filelocal);
		weakReferenceListView = listView;
		tvLoading = (TextView) view.findViewById(R.id.tvLoading);
		// Data is reloaded every time the view is created, so returning to a page fetches its
		// files again.
		getData();
		return view;
	}

	private void getData() {
		tvLoading.setVisibility(View.VISIBLE);
		// A new task is built on each load and kept in a field so onDestroy can cancel it;
		// localItem, passed to execute, selects the category to load.
		resetLastDataTask = new ResetLastDataTask(this,
				fileManagerActivity, fileFilter);
		// 0：文档；1：图片；2：媒体；3：应用；4：其它
		resetLastDataTask.execute(localItem);
	}

	/**
	 * Task callback; it touches tvLoading and the list, so it relies on onCreateView having
	 * already run.
	 */
	@Override
	public void onResetCompleteListener(List<String> groupTilte,
			Map<Integer, List<FilePathDirectoryItem>> childItems) {
		// 获取数据完成，隐藏加载文字
		tvLoading.setVisibility(View.GONE);
		ExpandableListView listView = weakReferenceListView;
		// 如果是图片
		if (localItem == LOCAL_IMG) {
			// 处理图片
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileListViewChanged(0);
			}
			// 处理图片子项的点击事件
			this.onExpendImageChildImageClickListener = new OnExpendImageChildImageClickListener();
			this.onExpandImageChildClickListener = new OnExpendImageChildClickListener();
			// 构建适配器
			this.filePathExpandImageAdapter = new FilePathExpandImageAdapter(
					this.fileManagerActivity,
					this.onExpendImageChildImageClickListener);
			// The adapter is attached first and then given its data through setData.
			listView.setAdapter(filePathExpandImageAdapter);
			listView.setChildDivider(imageChildDivider);
			listView.setOnChildClickListener(this.onExpandImageChildClickListener);
			filePathExpandImageAdapter.setData(groupTilte, childItems);
			// 展开第一组
			if (filePathExpandImageAdapter.getGroupCount() > 0) {
				// Expanded directly, as this runs after the data has been loaded.
				listView.expandGroup(0);
			}
		}
		// 其它（包括：文档、媒体、应用、其它）
		else {
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileListViewChanged(1);
			}
			// 构建适配器
			this.onExpandChildClickListener = new OnExpendChildClickListener();
			this.filePathExpandAdapter = new FilePathExpandAdapter(
					this.fileManagerActivity, fileFilter);
			// 设置适配器
			listView.setOnChildClickListener(this.onExpandChildClickListener);

			listView.setAdapter(filePathExpandAdapter);
			filePathExpandAdapter.setData(groupTilte, childItems);
			// 展开第一组
			if (filePathExpandAdapter.getGroupCount() > 0) {
				listView.expandGroup(0);
			}
		}
	}

	/**
	 * 获取事件监听
	 * 
	 * @return
	 */
	public OnFileFragmentListListener getOnFileFragmentListListener() {
		return onFileFragmentListListener;
	}

	/**
	 * 设置文件选择监听
	 * 
	 * @param onFileFragmentListListener
	 */
	public void setOnFileFragmentListListener(
			OnFileFragmentListListener onFileFragmentListListener) {
		this.onFileFragmentListListener = onFileFragmentListListener;
	}

	/**
	 * 处理图片子项中单个图片的点击事件
	 * 
	 */
	private class OnExpendImageChildImageClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			ExpandableListView listView = weakReferenceListView;
			FilePathExpandImageAdapter.ChildImageHolder childImageHolder = (FilePathExpandImageAdapter.ChildImageHolder) v
					.getTag();

			// The column index is passed in the id argument; the image child handler reads it back
			// as the column within the row.
			onExpandImageChildClickListener.onChildClick(listView, v,
					childImageHolder.getGroupPostion(),
					childImageHolder.getChildPosition(),
					childImageHolder.getColumnIndex());
		}

	}

	/**
	 * 处理图片子项的点击事件
	 * 
	 */
	private class OnExpendImageChildClickListener implements
			ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// The id argument identifies the column, which selects one picture in the row; the
			// clicked item is toggled without checking the file on disk.
			FilePathDirectoryItem item = filePathExpandImageAdapter.getChild(
					groupPosition, childPosition, (int) id);
			// 改变选择
			item.setSelected(!item.isSelected());
			// 回调事件
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileSelectedChanged(item.getPath(),
						item.length(), item.isSelected());
			}
			// 如果不可以选择多个文件，取消对其它文件的选择
			if (canSelectMutilFiles == false) {
				// 取消其它文件的选择
				for (int groupIndex = 0; groupIndex < filePathExpandImageAdapter
						.getGroupCount(); groupIndex++) {
					int _childPathCount = filePathExpandImageAdapter
							.getChildrenCount(groupIndex);
					for (int childIndex = 0; childIndex < _childPathCount; childIndex++) {
						// Rows are limited both by the column count and by the group's item total.
						// Example: 5 items and 4 columns give row 1 only column 0, since 1*4+1 is
						// not below 5.
						for (int columnIndex = 0; columnIndex < filePathExpandImageAdapter
								.getMaxColumnCount()
								&& childIndex * filePathExpandImageAdapter.getMaxColumnCount()
										+ columnIndex < filePathExpandImageAdapter
										.getChildrenListCount(groupIndex); columnIndex++) {
							FilePathDirectoryItem _item = filePathExpandImageAdapter
									.getChild(groupIndex, childIndex,
											columnIndex);
							// Compared by identity so the clicked item keeps its new state.
							if (_item == item) {
								continue;
							}
							if (_item.isSelected()) {
								_item.setSelected(false);
							}
						}
					}
				}
			}
			filePathExpandImageAdapter.notifyDataSetChanged();
			return true;
		}

	}

	/**
	 * 处理子项的点击事件
	 * 
	 */
	private class OnExpendChildClickListener implements
			ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			FilePathDirectoryItem item = filePathExpandAdapter.getChild(
					groupPosition, childPosition);
			// 改变选择
			item.setSelected(!item.isSelected());
			// 回调事件
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileSelectedChanged(item.getPath(),
						item.length(), item.isSelected());
			}
			// 如果不可以选择多个文件，取消对其它文件的选择
			if (canSelectMutilFiles == false) {
				// 取消其它文件的选择
				for (int groupIndex = 0; groupIndex < filePathExpandAdapter
						.getGroupCount(); groupIndex++) {
					int _childPathCount = filePathExpandAdapter
							.getChildrenCount(groupIndex);
					for (int childIndex = 0; childIndex < _childPathCount; childIndex++) {
						FilePathDirectoryItem _item = filePathExpandAdapter
								.getChild(groupIndex, childIndex);
						if (_item == item) {
							continue;
						}
						if (_item.isSelected()) {
							_item.setSelected(false);
						}
					}
				}
			}
			filePathExpandAdapter.notifyDataSetChanged();
			return true;
		}

	}

	@Override
	public void onDestroy() {
		if (resetLastDataTask != null) {
			// Cancels any load still pending before the fragment goes away.
			resetLastDataTask.cancleTask();
		}
		super.onDestroy();
	}
}
