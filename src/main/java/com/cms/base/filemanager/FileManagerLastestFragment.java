/*
 * Shows the most recently added files in an expandable list, with five tabs chosen by index. Tab 2
 * uses a grid-style image adapter, and tabs 0, 1, 3 and 4 share one path adapter whose data is
 * reloaded by a tab-specific reset call. onCreateView reselects the last shown tab, or tab 0, and
 * posts the tab handler. That handler lazily creates the adapters and click listeners on first use
 * and reuses them afterwards. currentTabItemIndex ties the calls together: the handler uses it to
 * decide whether to swap the list's adapter or only refresh it, and the child click listener uses
 * it to reload the tab on screen. Tapping a non-empty existing file toggles its selection and
 * reports it to the OnFileFragmentListListener; tapping any other entry deletes its database
 * record and reloads the tab.
 */
package com.cms.base.filemanager;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.UITabBarView;

import java.lang.ref.WeakReference;

/**
 * 最新文件视图版面
 * 
 */

public class FileManagerLastestFragment extends Fragment implements
		UITabBarView.OnTabItemSelectedChangedListener {

	public static final String TAG = "files_lastest";

	private OnFileFragmentListListener onFileFragmentListListener;
	/**
	 * The list is held weakly, so every use must null-check get(); when it is null, the tab
	 * handler still resets adapter data and records the tab but skips all list setup.
	 */
	private WeakReference<ExpandableListView> weakReferenceListView;
	private FilePathExpandImageAdapter filePathExpandImageAdapter;
	private ExpandableListView.OnChildClickListener onExpandImageChildClickListener;
	private FilePathExpandAdapter filePathExpandAdapter;
	private ExpandableListView.OnChildClickListener onExpandChildClickListener;
	/**
	 * Passed to the image adapter for each picture in a row; it forwards to
	 * onExpandImageChildClickListener, and both are created together on the first selection of tab
	 * 2.
	 */
	private View.OnClickListener onExpendImageChildImageClickListener;
	private final FileManagerActivity fileManagerActivity;
	/**
	 * Child divider used only while the image adapter is attached; other tabs switch back to the
	 * list's own divider.
	 */
	private final Drawable imageChildDivider;
	/**
	 * When false, every successful selection clears the selected flag on all other items of the
	 * adapter in use.
	 */
	private boolean canSelectMutilFiles = false;
	/**
	 * -1 means no tab has been handled yet; otherwise the last tab, which is kept across view
	 * recreation so onCreateView can restore it.
	 */
	private int currentTabItemIndex = -1;
	/**
	 * Made visible whenever the adapter just set up for the current tab has no groups.
	 */
	private TextView noResult_tv;
	private FileFilterManager fileFilter;

	/**
	 * 构造方法
	 * 
	 * @param onFileFragmentListListener
	 * @param canSelectMutilFiles
	 * @param fileFilter
	 *            文件过滤器
	 */

	@SuppressLint("ValidFragment")
	public FileManagerLastestFragment(FileManagerActivity activity,
			OnFileFragmentListListener onFileFragmentListListener,
			boolean canSelectMutilFiles, FileFilterManager fileFilter) {
		this.fileFilter = fileFilter;
		this.fileManagerActivity = activity;
		setOnFileFragmentListListener(onFileFragmentListListener);
		this.canSelectMutilFiles = canSelectMutilFiles;
		// The divider is loaded once here, so the activity passed in must already be non-null.
		this.imageChildDivider = fileManagerActivity.getResources().getDrawable(
				R.drawable.abc_filemanager_expandable_listview_child_divider);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filemanager_lastest,
				container, false);
		UITabBarView bar = (UITabBarView) view
				.findViewById(R.id.tbv_filemanager_filelastest);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.lv_filemanager_filelastest);
		weakReferenceListView = new WeakReference<ExpandableListView>(listView);
		// Recreating the view, for example after returning to this fragment, reselects the tab
		// shown before rather than tab 0.
		if (this.currentTabItemIndex != -1) {
			final int index = this.currentTabItemIndex;
			bar.setSelectedItem(index);
			// The handler is posted so it runs after onCreateView returns and the inflated
			// hierarchy is in place, since it touches the list and noResult_tv.
			view.post(new Runnable() {

				@Override
				public void run() {
					onTabItemSelectedChanged(index, false);
				}
			});
		} else {
			bar.setSelectedItem(0);
			view.post(new Runnable() {

				@Override
				public void run() {
					onTabItemSelectedChanged(0, false);
				}
			});
		}
		// The listener is registered after the initial selection; the initial tab is handled by
		// the posted runnable instead.
		bar.setOnTabItemSelectedChangedListener(this);
		return view;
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
	 * Index 2 selects the image adapter; any other index selects the path adapter, and only 0, 1,
	 * 3 and 4 trigger a data reset.
	 */
	@Override
	public void onTabItemSelectedChanged(int index, boolean right) {
		ExpandableListView listView = weakReferenceListView.get();
		// 如果是图片
		if (index == 2) {
			// 处理图片
			if (onFileFragmentListListener != null) {
				// The listener gets 0 when the image layout is shown and 1 for the plain file
				// list.
				onFileFragmentListListener.onFileListViewChanged(0);
			}
			// 处理图片子项的点击事件
			if (this.onExpendImageChildImageClickListener == null) {
				this.onExpendImageChildImageClickListener = new OnExpendImageChildImageClickListener();
			}
			// 构建适配器
			if (this.filePathExpandImageAdapter == null) {
				this.filePathExpandImageAdapter = new FilePathExpandImageAdapter(
						this.fileManagerActivity,
						this.onExpendImageChildImageClickListener);
			}
			// 重置最新数据
			this.filePathExpandImageAdapter.resetLastImage();
			// 设置点击事件监听
			if (listView != null) {
				// 处理图片子项的点击事件
				if (this.onExpandImageChildClickListener == null) {
					this.onExpandImageChildClickListener = new OnExpendImageChildClickListener();
				}
				listView.setOnChildClickListener(this.onExpandImageChildClickListener);
				// 设置适配器
				if ((this.currentTabItemIndex != 2)
						|| (listView.getAdapter() == null)) {
					// The adapter is swapped only when arriving from another tab or when the list
					// has none. Example: going from tab 0 to 2 sets the image divider and adapter,
					// while pressing tab 2 again only notifies the existing adapter.
					listView.setChildDivider(imageChildDivider);
					listView.setAdapter(this.filePathExpandImageAdapter);
				}
				else {
					this.filePathExpandImageAdapter.notifyDataSetChanged();
				}
				// 展开第一组
				if (this.filePathExpandImageAdapter.getGroupCount() > 0) {
					// Expanding is posted so it happens after the list has processed the new or
					// refreshed adapter.
					listView.post(new Runnable() {

						@Override
						public void run() {
							listView.expandGroup(0);
						}
					});
					noResult_tv.setVisibility(View.GONE);
				}
				else {
					noResult_tv.setVisibility(View.VISIBLE);
				}
			}

		}
		// 其它（包括：全部、文档、媒体、应用）
		else {
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileListViewChanged(1);
			}
			// 构建适配器

			if (this.filePathExpandAdapter == null) {
				// Created once with the file filter and then reused for tabs 0, 1, 3 and 4; only
				// its data is reset per tab.
				this.filePathExpandAdapter = new FilePathExpandAdapter(
						this.fileManagerActivity, this.fileFilter);
			}
			// 重置最新数据
			if (index == 0) {
				filePathExpandAdapter.resetLastAll();
			}
			else if (index == 1) {
				filePathExpandAdapter.resetLastDoc();
			}
			else if (index == 3) {
				filePathExpandAdapter.resetLastMedia();
			}
			else if (index == 4) {
				filePathExpandAdapter.resetLastApp();
			}
			// 设置点击事件监听
			if (listView != null) {
				// 处理子项的点击事件
				if (this.onExpandChildClickListener == null) {
					this.onExpandChildClickListener = new OnExpendChildClickListener();
				}
				listView.setOnChildClickListener(this.onExpandChildClickListener);
				// 设置适配器（从图片页切换过来时需要更换适配器）
				if ((this.currentTabItemIndex == 2)
						|| (listView.getAdapter() == null)) {
					// Gives children the list's normal divider, replacing the image divider set on
					// tab 2.
					listView.setChildDivider(listView.getDivider());
					listView.setAdapter(this.filePathExpandAdapter);
				}
				else {
					this.filePathExpandAdapter.notifyDataSetChanged();
				}
				// 展开第一组
				if (filePathExpandAdapter.getGroupCount() > 0) {
					listView.post(new Runnable() {

						@Override
						public void run() {
							listView.expandGroup(0);
						}
					});
					// The empty text is updated here for these tabs; the image tab updates it too.
					noResult_tv.setVisibility(View.GONE);
				}
				else {
					noResult_tv.setVisibility(View.VISIBLE);
				}
			}
		}
		// Stored last, so the comparisons above still see the previous tab.
		this.currentTabItemIndex = index;
	}

	/**
	 * 处理图片子项中单个图片的点击事件
	 * 
	 */
	private class OnExpendImageChildImageClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			ExpandableListView listView = weakReferenceListView.get();
			// The clicked view's tag must be the ChildImageHolder set by the image adapter, which
			// records the group, row and column of the picture.
			FilePathExpandImageAdapter.ChildImageHolder childImageHolder = (FilePathExpandImageAdapter.ChildImageHolder) v
					.getTag();

			// Reuses the child click handler; the column index travels in the id argument, because
			// one image row holds several items.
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
			// The id argument carries the column within the row, so (int) id selects one picture
			// among the row's items.
			FilePathDirectoryItem item = filePathExpandImageAdapter.getChild(groupPosition, childPosition, (int) id);
			// Only an existing, non-empty file can be selected; any other entry is treated as
			// stale, and the else branch removes it from the database.
			if (item.isFile() && item.exists() && item.length() > 0) {
				// 改变选择
				item.setSelected(!item.isSelected());
				// 回调事件
				if (onFileFragmentListListener != null) {
					onFileFragmentListListener.onFileSelectedChanged(
							item.getPath(), item.length(), item.isSelected());
				}
				// 如果不可以选择多个文件，取消对其它文件的选择
				if (canSelectMutilFiles == false) {
					// 取消其它文件的选择
					for (int groupIndex = 0; groupIndex < filePathExpandImageAdapter.getGroupCount(); groupIndex++) {
						int _childPathCount = filePathExpandImageAdapter.getChildrenCount(groupIndex);
						for (int childIndex = 0; childIndex < _childPathCount; childIndex++) {
							// Each row holds up to getMaxColumnCount() items, and the last row may
							// be partial. Example: 7 items with 3 columns gives rows 0 to 2, and
							// row 2 stops after column 0 because 2*3+1 is not below 7.
							for (int columnIndex = 0; columnIndex < filePathExpandImageAdapter.getMaxColumnCount()
									&& childIndex * filePathExpandImageAdapter.getMaxColumnCount() + columnIndex < filePathExpandImageAdapter.getChildrenListCount(groupIndex); columnIndex++) {
								FilePathDirectoryItem _item = filePathExpandImageAdapter.getChild(groupIndex, childIndex, columnIndex);
								// Compared by identity so the clicked item keeps the state it was
								// just given.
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
			}
			else {
				FileManager fileManager = FileManager
						.getInstance(fileManagerActivity);
				IFileDataBaseHelper fileDatabaseHelper = fileManager
						.getFileDatabaseHelper();
				// The delete runs between beginTransaction and endTransaction on the helper, keyed
				// by the item's file id.
				SQLiteDatabase database = fileDatabaseHelper.beginTransaction(
						false);
				fileDatabaseHelper.deleteFileItem(database, item.getFileId());
				fileDatabaseHelper.endTransaction(database);
				// 重置最新数据
				filePathExpandImageAdapter.resetLastImage();
				filePathExpandImageAdapter.notifyDataSetChanged();
			}
			// Returning true marks the click as consumed.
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
			// 如果文件存在
			if (item.isFile() && item.exists() && item.length() > 0) {
				// 改变选择
				item.setSelected(!item.isSelected());
				// 回调事件
				if (onFileFragmentListListener != null) {
					onFileFragmentListListener.onFileSelectedChanged(
							item.getPath(), item.length(), item.isSelected());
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
			}
			else {
				FileManager fileManager = FileManager
						.getInstance(fileManagerActivity);
				IFileDataBaseHelper fileDatabaseHelper = fileManager
						.getFileDatabaseHelper();
				SQLiteDatabase database = fileDatabaseHelper.beginTransaction(
						false);
				fileDatabaseHelper.deleteFileItem(database, item.getFileId());
				fileDatabaseHelper.endTransaction(database);
				// 重置最新数据
				if (currentTabItemIndex == 1) {
					filePathExpandAdapter.resetLastDoc();
				}
				else if (currentTabItemIndex == 3) {
					filePathExpandAdapter.resetLastMedia();
				}
				else if (currentTabItemIndex == 4) {
					filePathExpandAdapter.resetLastApp();
				}
				else {
					filePathExpandAdapter.resetLastAll();
				}
				filePathExpandAdapter.notifyDataSetChanged();
			}
			return true;
		}

	}

}
