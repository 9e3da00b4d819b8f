/*
 * Shows image files as an expandable list whose rows each hold up to four thumbnails.
 * resetLastImage clears the shared groupList and dataList and runs five extension-filtered queries
 * on the file database in one transaction. resetLastData turns each result into a labelled group,
 * keeping only readable, non-empty plain files, and skips the group when none survive. A group's
 * files sit in dataList under the group's index; because the list view counts rows rather than
 * files, getChildrenCount and getChild(group, row, column) map each flat file list onto a
 * four-column grid. getChildView binds a row, starts thumbnail loads, and tags each cell so the
 * shared click listener can find its file.
 */
package com.cms.base.filemanager;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FilePathExpandImageAdapter extends BaseFilePathExpendAdapter {
	/**
	 * Number of thumbnails per row. It must match the four image and selection view pairs that
	 * getChildView looks up; a larger value would leave holders without views and fail when their
	 * listeners are set.
	 */
	private static final int column = 4;// 图片的列数
	/**
	 * One listener serves every image view and selection mark; it tells cells apart by the
	 * ChildImageHolder stored in each view's tag.
	 */
	private final View.OnClickListener onChildImageClickListener;
	/**
	 * 图片加载器
	 */
	protected ImageLoader imageLoader;
	/**
	 * 选项
	 */
	protected DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	public FilePathExpandImageAdapter(FileManagerActivity fileManagerActivity,
			View.OnClickListener onChildImageClickListener) {
		super(fileManagerActivity);
		this.onChildImageClickListener = onChildImageClickListener;
		defaultDrawable = this.fileManagerActivity.getResources().getDrawable(
				R.drawable.defaultimagedrawable);
		defaultDrawable = this.fileManagerActivity.getResources().getDrawable(
				R.drawable.msg_item_image);
		// The shared loader uses options that cache in memory and on disk, decode with ARGB_4444,
		// and scale down by an integer sample factor. The same placeholder drawable is shown while
		// loading, for an empty URI and on failure.
		imageLoader = ImageLoader.getInstance();
		// 选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.msg_item_image)
				.showImageForEmptyUri(R.drawable.msg_item_image)
				.showImageOnFail(R.drawable.msg_item_image).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_4444)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).build();
	}

	/**
	 * After this, group indices restart at zero, which keeps the next keys put into dataList in
	 * step with groupList.
	 */
	public void clear() {
		this.groupList.clear();
		this.dataList.clear();
	}

	/**
	 * The five queries run in this fixed order, and each group is appended in turn. An empty
	 * result adds no group, so a label's group index is not fixed. The selected paths are read
	 * once, so each new item starts with its current selection mark.
	 */
	public void resetLastImage() {
		clear();
		FileManager fm = FileManager.getInstance(fileManagerActivity);
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();

		String[] filearr;
		// All five reads share this database handle and transaction, which endTransaction closes
		// after the last one.
		SQLiteDatabase db = dbHelper.beginTransaction(true);
		List<FileItemInfo> fileList;
		// The image extensions as an array, the form each range query takes.
		filearr = fileManager.FILE_EXT_IMAGE.toArray(new String[0]);
		fileList = dbHelper.getFilesByTodayExt(db, filearr);
		// The third argument is a fixed label that becomes the group header.
		resetLastData(selectedFiles, fileList, "\u4eca\u5929");

		fileList = dbHelper.getFilesByYestodayExt(db, filearr);
		resetLastData(selectedFiles, fileList, "\u6628\u5929");

		fileList = dbHelper.getFilesByLastWeekExt(db, filearr);
		resetLastData(selectedFiles, fileList, "\u6700\u8fd1\u4e00\u5468");

		fileList = dbHelper.getFilesByLastMonthExt(db, filearr);
		resetLastData(selectedFiles, fileList, "\u6700\u8fd1\u4e00\u6708");

		fileList = dbHelper.getFilesByMonthAgoExt(db, filearr);
		resetLastData(selectedFiles, fileList, "\u4e00\u4e2a\u6708\u524d");

		dbHelper.endTransaction(db);
	}

	/**
	 * Turns one query result into a group. Each row's stored path becomes an item, marked selected
	 * when that path is in selectedFiles. Rows whose file is missing, unreadable, not a plain file
	 * or zero bytes long are dropped, and if none remain no header is added.
	 */
	private void resetLastData(List<String> selectedFiles,
			List<FileItemInfo> files, String group) {
		if (files.size() > 0) {
			List<FilePathDirectoryItem> childs = new ArrayList<FilePathDirectoryItem>();
			String path;
			FilePathDirectoryItem dirItem;
			for (FileItemInfo file : files) {
				path = file.getFileDir();
				dirItem = new FilePathDirectoryItem(fileManagerActivity, path,
						selectedFiles.contains(path));
				if (dirItem.isFile() && dirItem.exists() && dirItem.canRead()
						&& dirItem.length() > 0) {
					dirItem.setFileId(file.getFileId());
					childs.add(dirItem);
				}
			}
			if (childs.size() > 0) {
				groupList.add(group);
				// The key is the index the label has just taken in groupList; for example, the
				// third group added gets key 2, which is what getGroup and getChildrenCount look
				// up.
				dataList.put(groupList.size() - 1, childs);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	/**
	 * Returns rows, not files. With 4 per row, 10 files give 10 / 4 = 2 full rows, plus 1 for the
	 * 2 left over, so 3. An empty dataList gives 0; otherwise groupPosition must have a list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (dataList.size() == 0) {
			return 0;
		}
		int size = dataList.get(groupPosition).size();
		return size / column + (size % column > 0 ? 1 : 0);
	}

	/**
	 * Number of files in the group, as opposed to the row count from getChildrenCount.
	 */
	public int getChildrenListCount(int groupPosition) {
		if (dataList.size() == 0) {
			return 0;
		}
		return dataList.get(groupPosition).size();
	}

	public int getMaxColumnCount() {
		return column;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * Indexes the flat file list directly by childPosition, so it does not match the row positions
	 * the list view passes; the three-argument form does.
	 */
	@Deprecated
	@Override
	public FilePathDirectoryItem getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).get(childPosition);
	}

	/**
	 * Maps a grid cell onto the flat list: row 2, column 1 gives 2 * 4 + 1 = 9. The caller must
	 * keep the cell within the group's size, since the last row can be short.
	 */
	public FilePathDirectoryItem getChild(int groupPosition,
			int childPosition, int columnIndex) {
		return dataList.get(groupPosition).get(childPosition * column+columnIndex);
	}

	@Deprecated
	@Override
	public long getGroupId(int groupPosition) {
		return getCombinedGroupId(groupPosition);
	}

	@Deprecated
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getCombinedChildId(groupPosition, childPosition);
	}

	/**
	 * Ids come from positions, and positions shift whenever the groups are rebuilt.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	private class GroupHolder {
		public TextView tv_filemanager_group_name;
	}

	/**
	 * Recycles the header view and its holder. A down arrow is shown when the group is expanded
	 * and a right arrow when it is collapsed.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = View.inflate(fileManagerActivity,
					R.layout.fragment_filemanager_group_item, null);
			holder = new GroupHolder();
			holder.tv_filemanager_group_name = (TextView) convertView
					.findViewById(R.id.tv_filemanager_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		if (isExpanded) {
			holder.tv_filemanager_group_name
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.abc_button_background_arrow_down, 0);
		} else {
			holder.tv_filemanager_group_name
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.abc_button_background_arrow_right, 0);
		}
		String group = getGroup(groupPosition);
		holder.tv_filemanager_group_name.setText(group);

		return convertView;
	}

	/**
	 * Tagged onto each image and selection view so a click can find its file, which is
	 * getChild(groupPosition, childPosition, columnIndex). getChildView sets these fields only for
	 * cells that currently show a file.
	 */
	public class ChildImageHolder {
		private ImageView iv_filemanager_listview_child_image;
		private ImageView iv_filemanager_listview_child_select;
		/**
		 * 组索引
		 */
		private int groupPosition;
		/**
		 * 列表索引
		 */
		private int childPosition;
		/**
		 * 列索引
		 */
		private int columnIndex;

		public int getGroupPostion() {
			return groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		public int getColumnIndex() {
			return columnIndex;
		}
	}

	/**
	 * Binds one row of up to four thumbnails. On first use the row is inflated, and its cells are
	 * found and wired once; later calls reuse them from the row's tag. Each cell's file index is
	 * row * 4 + column. Cells past the end of the group are emptied and hidden, so a short last
	 * row shows only its own files.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildImageHolder[] holder;
		if (convertView == null) {
			convertView = View.inflate(fileManagerActivity,
					R.layout.fragment_filemanager_file_image_item, null);
			holder = new ChildImageHolder[FilePathExpandImageAdapter.column];
			for (int i = 0; i < column; i++) {
				holder[i] = new ChildImageHolder();
				// Each column index maps to its own numbered pair of views in the row layout.
				switch (i) {
				case 0:
					holder[i].iv_filemanager_listview_child_image = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_image_1);
					holder[i].iv_filemanager_listview_child_select = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_select_1);
					break;
				case 1:
					holder[i].iv_filemanager_listview_child_image = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_image_2);
					holder[i].iv_filemanager_listview_child_select = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_select_2);
					break;
				case 2:
					holder[i].iv_filemanager_listview_child_image = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_image_3);
					holder[i].iv_filemanager_listview_child_select = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_select_3);
					break;
				case 3:
					holder[i].iv_filemanager_listview_child_image = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_image_4);
					holder[i].iv_filemanager_listview_child_select = (ImageView) convertView
							.findViewById(R.id.iv_filemanager_listview_child_select_4);
					break;
				}
				holder[i].iv_filemanager_listview_child_image
						.setOnClickListener(onChildImageClickListener);
				holder[i].iv_filemanager_listview_child_image.setTag(holder[i]);
				holder[i].iv_filemanager_listview_child_select
						.setOnClickListener(onChildImageClickListener);
				holder[i].iv_filemanager_listview_child_select.setTag(holder[i]);
			}
			// The whole holder array is the row's tag; the recycled branch below casts it back to
			// this type.
			convertView.setTag(holder);
		} else {
			holder = (ChildImageHolder[]) convertView.getTag();
		}

		List<FilePathDirectoryItem> childs = dataList.get(groupPosition);
		int index;
		int cid = childPosition * column;
		FilePathDirectoryItem child;
		for (int i = 0; i < column; i++) {
			index = cid + i;
			if (index < childs.size()) {
				child = childs.get(index);
				holder[i].iv_filemanager_listview_child_image
						.setVisibility(View.VISIBLE);
				// The mark is removed for unselected files because a recycled cell may still show
				// an earlier file's mark.
				holder[i].iv_filemanager_listview_child_select
						.setVisibility(child.isSelected() ? View.VISIBLE
								: View.GONE);
				// 加载图片
				holder[i].iv_filemanager_listview_child_image
						.setImageDrawable(defaultDrawable);
				// The current path is kept on the view under a separate tag key, next to the
				// holder tag set when the row was built. A recycled view can still receive a slow
				// load for an earlier file; the listener compares this stored path with the loaded
				// URI and drops the bitmap when they differ.
				holder[i].iv_filemanager_listview_child_image.setTag(
						R.id.iv_filemanager_listview_child_select_1,
						"file:///" + child.getPath());
				final int holderIndex = i;
				final ChildImageHolder[] holdersCopy = holder;
				// The requested size is a square of fileManager's image size, which bounds the
				// decoded bitmap.
				ImageSize size = new ImageSize(fileManager.getImageSize(),
						fileManager.getImageSize());
				// loadImage is not bound to the view, so only onLoadingComplete sets the bitmap.
				// On failure or cancel, the default drawable set above stays.
				imageLoader.loadImage("file:///" + child.getPath(), size,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								String path = (String) holdersCopy[holderIndex].iv_filemanager_listview_child_image
										.getTag(R.id.iv_filemanager_listview_child_select_1);
								if (path.equals(arg0)) {
									holdersCopy[holderIndex].iv_filemanager_listview_child_image
											.setImageBitmap(arg2);
								}
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}
						});

				// Positions are refreshed on every bind, so a recycled cell reports the file it
				// shows now.
				holder[i].groupPosition = groupPosition;
				holder[i].childPosition = childPosition;
				holder[i].columnIndex = i;
			} else {
				// Clearing the bitmap and hiding both views keeps a recycled row from showing a
				// file past the group's end, or taking a click for one.
				holder[i].iv_filemanager_listview_child_image
						.setImageBitmap(null);
				holder[i].iv_filemanager_listview_child_image
						.setVisibility(View.GONE);
				holder[i].iv_filemanager_listview_child_select
						.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Rows themselves are not selectable; taps reach the image and mark views through
	 * onChildImageClickListener instead.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
