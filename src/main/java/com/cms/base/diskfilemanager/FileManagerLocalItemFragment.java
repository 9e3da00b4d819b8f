/*
 * Shows one category of local files, chosen by localItem, in an expandable list. getInstance fills
 * the fields, onCreateView finds the views and starts a ResetLastDataTask, and
 * onResetCompleteListener receives the loaded groups. It then binds either a multi-column image
 * adapter or a plain file adapter and wires the matching click listener. A click toggles an item's
 * selection, reports its path, length and new state to the OnFileFragmentListListener, and in
 * single-select mode clears every other selected item. cancelAllSelected clears selections in
 * whichever adapters exist, and onDestroy cancels the pending task.
 */
package com.cms.base.diskfilemanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.OnFileFragmentListListener;

import java.util.List;
import java.util.Map;

public class FileManagerLocalItemFragment extends Fragment implements ResetLastDataTask.OnResetCompleteListener {

	public static final String TAG = "files_local";
	/**
	 * Values for localItem: LOCAL_IMG gets the image adapter, and every other value gets the plain
	 * file adapter.
	 */
	public static final int LOCAL_DOC = 0;
	public static final int LOCAL_IMG = 1;
	public static final int LOCAL_MEDIA = 2;
	public static final int LOCAL_APP = 3;
	public static final int LOCAL_OTHER = 4;

	private ResetLastDataTask resetLastDataTask;

	/**
	 * When false, each click deselects every other item, so at most one item stays selected.
	 */
	private boolean canSelectMutilFiles = false;

	private ExpandableListView.OnChildClickListener onExpandChildClickListener;
	private ExpandableListView.OnChildClickListener onExpandImageChildClickListener;
	private View.OnClickListener onExpendImageChildImageClickListener;

	private Drawable imageChildDivider;

	private FilePathExpandAdapter expandFileAdapter;
	private FilePathExpandImageAdapter expandImageAdapter;
	public FileSelectActivity fileManagerActivity;
	private TextView tvLoading;
	/**
	 * Passed to the task's execute call, and compared with LOCAL_IMG to choose the adapter.
	 */
	private int localItem;// file_show_type
	private FileFilterManager fileFilter;
	/** 本地文件显示控件 */
	private ExpandableListView weakReferenceListView;
	/**
	 * May be null; every call on it is guarded.
	 */
	private OnFileFragmentListListener onFileFragmentListListener;

	/**
	 * Private, so getInstance is the only way to create the fragment and fill its fields.
	 */
	private FileManagerLocalItemFragment() {
	}

	public static FileManagerLocalItemFragment getInstance(FileSelectActivity activity,
			OnFileFragmentListListener onFileFragmentListListener, boolean canSelectMutilFiles, int item, FileFilterManager filter) {
		FileManagerLocalItemFragment fragment = new FileManagerLocalItemFragment();
		fragment.fileManagerActivity = activity;
		fragment.setOnFileFragmentListListener(onFileFragmentListListener);
		fragment.canSelectMutilFiles = canSelectMutilFiles;
		fragment.localItem = item;
		fragment.fileFilter = filter;
		// Needs a non-null activity; this divider is applied only to the image list.
		fragment.imageChildDivider = fragment.fileManagerActivity.getResources().getDrawable(
				R.drawable.abc_filemanager_expandable_listview_child_divider);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filemanager_local_item, container, false);
		weakReferenceListView = (ExpandableListView) view
				.findViewById(R.id.lv_filemanager_filelocal);
		tvLoading = (TextView) view.findViewById(R.id.tvLoading);
		// Runs after tvLoading is assigned, because getData makes it visible at once.
		getData();
		return view;
	}

	private void getData() {
		tvLoading.setVisibility(View.VISIBLE);
		// The fragment passes itself as the completion listener; the category is supplied through
		// execute.
		resetLastDataTask = new ResetLastDataTask(this,fileManagerActivity,fileFilter);
		resetLastDataTask.execute(localItem);
	}

	@Override
	public void onResetCompleteListener(List<String> groupList,
			Map<Integer, List<FilePathDirectoryItem>> dataList) {
		tvLoading.setVisibility(View.GONE);
		if (localItem == LOCAL_IMG) {
			if (onFileFragmentListListener != null) {
				// Reports 0 for the image layout here and 1 for the file layout below.
				onFileFragmentListListener.onFileListViewChanged(0);
			}

			onExpendImageChildImageClickListener = new OnExpendImageChildImageClickListener();
			onExpandImageChildClickListener = new OnExpendImageChildClickListener();
			expandImageAdapter = new FilePathExpandImageAdapter(fileManagerActivity,
					onExpendImageChildImageClickListener);
			weakReferenceListView.setAdapter(expandImageAdapter);
			weakReferenceListView.setChildDivider(imageChildDivider);
			weakReferenceListView.setOnChildClickListener(onExpandImageChildClickListener);
			expandImageAdapter.setData(groupList, dataList);
			// Expanding group 0 only when a group exists avoids an invalid index on an empty
			// result.
			if(expandImageAdapter.getGroupCount()>0){
				weakReferenceListView.expandGroup(0);
			}
		
		} else {
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileListViewChanged(1);
			}

			onExpandChildClickListener = new OnExpendChildClickListener();
			expandFileAdapter = new FilePathExpandAdapter(fileManagerActivity, fileFilter);
			weakReferenceListView.setOnChildClickListener(onExpandChildClickListener);
			weakReferenceListView.setAdapter(expandFileAdapter);
			expandFileAdapter.setData(groupList, dataList);
			if(expandFileAdapter.getGroupCount()>0){
				weakReferenceListView.expandGroup(0);
			}
		}

	}


	// 自定义类
	private class OnExpendImageChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// The id is the column index within an image row, cast back to int;
			// OnExpendImageChildImageClickListener supplies it as the holder's column index.
			FilePathDirectoryItem dirItem = expandImageAdapter.getChild(groupPosition, childPosition, (int) id);
			dirItem.setSelected(!dirItem.isSelected());
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileSelectedChanged(dirItem.getPath(),
						dirItem.length(), dirItem.isSelected());
			}
			if (!canSelectMutilFiles) {
				FilePathDirectoryItem itemTemp = null;
				for (int i = 0; i < expandImageAdapter.getGroupCount(); i++) {
					for (int j = 0; j < expandImageAdapter.getChildrenCount(i); j++) {
						// Walks each column of row j but stops past the group's last image. For
						// example, with 7 images and 3 columns, row 2 gives k=0 (index 6 < 7),
						// then k=1 gives 7, which is not below 7, so the loop ends.
						for(int k = 0;k < expandImageAdapter.getMaxColumnCount()
								&& j * expandImageAdapter.getMaxColumnCount() + k < expandImageAdapter.getChildrenListCount(i); k++){
							itemTemp = expandImageAdapter.getChild(i, j, k);
							// Compared by reference, so the clicked item keeps the state it was
							// just toggled to.
							if (itemTemp == dirItem) {
								continue;
							}
							if (itemTemp.isSelected()) {
								itemTemp.setSelected(false);
							}
						}
					}
				}
			}
			// Redraws the selection marks; returning true marks the click as handled.
			expandImageAdapter.notifyDataSetChanged();
			return true;
		}

	}

	// 自定义类
	private class OnExpendChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// In the file list, each child is one item, so group and child position are enough to
			// find it.
			FilePathDirectoryItem dirItem = expandFileAdapter.getChild(groupPosition, childPosition);
			dirItem.setSelected(!dirItem.isSelected());
			if (onFileFragmentListListener != null) {
				onFileFragmentListListener.onFileSelectedChanged(dirItem.getPath(),
						dirItem.length(), dirItem.isSelected());
			}
			if (!canSelectMutilFiles) {
				FilePathDirectoryItem itemTemp = null;
				for (int i = 0; i < expandFileAdapter.getGroupCount(); i++) {
					for (int j = 0; j < expandFileAdapter.getChildrenCount(i); j++) {
						// Same single-select sweep as the image listener, but without columns,
						// since each child row holds one item.
						itemTemp = expandFileAdapter.getChild(i, j);
						if (itemTemp == dirItem) {
							continue;
						}
						if (itemTemp.isSelected()) {
							itemTemp.setSelected(false);
						}
					}
				}
			}
			expandFileAdapter.notifyDataSetChanged();
			return true;
		}

	}

	// 自定义类
	private class OnExpendImageChildImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Handles a tap on a single image inside a row. The view's tag holder gives the group,
			// row and column, and the call is forwarded so image taps share the toggle and
			// single-select logic above.
			ExpandableListView parent = weakReferenceListView;
			FilePathExpandImageAdapter.ChildImageHolder holder = (FilePathExpandImageAdapter.ChildImageHolder) v.getTag();
			int groupPosition = holder.getGroupPostion();
			int childPosition = holder.getChildPosition();
			long id = holder.getColumnIndex();
			onExpandImageChildClickListener.onChildClick(parent, v, groupPosition, childPosition,
					id);
		}
	}

	public OnFileFragmentListListener getOnFileFragmentListListener() {
		return onFileFragmentListListener;
	}

	public void setOnFileFragmentListListener(
			OnFileFragmentListListener onFileFragmentListListener) {
		this.onFileFragmentListListener = onFileFragmentListListener;
	}

	
	/**
	 * Either adapter may still be null if loading has not finished; each loop clears flags and
	 * then refreshes its list.
	 */
	public void cancelAllSelected() {
		if(expandFileAdapter!=null){
			for (int i = 0; i < expandFileAdapter.getGroupCount(); i++) {
				int totalCount = expandFileAdapter.getChildrenCount(i);
				for (int j = 0; j < totalCount; j++) {
					FilePathDirectoryItem dirItem = expandFileAdapter.getChild(i, j);
					if (dirItem.isSelected()) {
						dirItem.setSelected(false);
					}
				}
			}
			expandFileAdapter.notifyDataSetChanged();
		}
		if(expandImageAdapter!=null){
			for (int i = 0; i < expandImageAdapter.getGroupCount(); i++) {
				// For images, j runs to the group's item count from getChildrenListCount, and the
				// two-argument getChild is used instead of row and column.
				int columnCuont = expandImageAdapter.getChildrenListCount(i);

				for (int j = 0; j < columnCuont; j++) {
					FilePathDirectoryItem dirItem = expandImageAdapter.getChild(i, j);
					if (dirItem.isSelected()) {
						dirItem.setSelected(false);
					}
				}
			}
			expandImageAdapter.notifyDataSetChanged();
		}
	
	}
	
	@Override
	public void onDestroy() {
		// Null when onCreateView never ran; otherwise the load is cancelled before the fragment
		// goes away.
		if(resetLastDataTask!=null){
			resetLastDataTask.cancleTask();
		}
		super.onDestroy();
	}
}
