/*
 * Builds the grouped, expandable list of recent files for the file picker from file records stored
 * in a database. Each reset method clears the current groups, opens one transaction, and runs a
 * series of queries split either by date bucket or by sets of file-type extensions. It passes each
 * result to resetLastData, which keeps only files still usable on disk and deletes stale records.
 * Groups are appended in query order and only when non-empty, so a group's position equals its
 * index in groupList and its key in dataList. The view methods then draw headers with an expand
 * arrow and rows with check state, size, date and a type icon.
 */
package com.cms.base.diskfilemanager;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.FileItemInfo;
import com.cms.base.filemanager.IFileDataBaseHelper;
import com.cms.common.ImageScale;
import com.cms.common.io.ImageFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilePathExpandAdapter extends BaseFilePathExpendAdapter {
	/**
	 * Final acceptance test in resetLastData; a file it rejects is treated like a missing file and
	 * its record is deleted from the database.
	 */
	private FileFilterManager fileFilter;

	public FilePathExpandAdapter(FileSelectActivity fileManagerActivity,
			FileFilterManager fileFilter) {
		super(fileManagerActivity);
		this.fileFilter = fileFilter;
	}

	/**
	 * Both collections are cleared together because dataList is keyed by positions in groupList;
	 * clearing only one would leave keys pointing at the wrong groups.
	 */
	public void clear() {
		groupList.clear();
		dataList.clear();
	}

	/**
	 * Groups files of any type into today, yesterday, last week, last month and older buckets.
	 */
	public void resetLastAll() {
		clear();
		final FileManager fm = FileManager.getInstance(fileManagerActivity);
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		// One transaction covers all five queries and any deletions made by resetLastData, so
		// endTransaction must run after the last bucket.
		SQLiteDatabase db = dbHelper.beginTransaction(true);
		List<FileItemInfo> list = dbHelper.getFilesByTodayExt(db);
		resetLastData(dbHelper, db, selectedFiles, list, "今天");
		list = dbHelper.getFilesByYestodayExt(db);
		resetLastData(dbHelper, db, selectedFiles, list, "昨天");
		list = dbHelper.getFilesByLastWeekExt(db);
		resetLastData(dbHelper, db, selectedFiles, list, "最近一周");
		list = dbHelper.getFilesByLastMonthExt(db);
		resetLastData(dbHelper, db, selectedFiles, list, "最近一月");
		list = dbHelper.getFilesByMonthAgoExt(db);
		resetLastData(dbHelper, db, selectedFiles, list, "一个月前");
		dbHelper.endTransaction(db);
	}

	/**
	 * Groups recent files by document type: Word, Excel, PDF, plain text and web pages, each
	 * queried with its own extension set.
	 */
	public void resetLastDoc() {
		clear();
		final FileManager fm = FileManager.getInstance(fileManagerActivity);
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		SQLiteDatabase db = dbHelper.beginTransaction(true);
		List<FileItemInfo> list;
		// Passing a zero-length array lets toArray allocate an array of the right size for the
		// extension set.
		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_WORD.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "WORD");

		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_EXCEL.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "EXCEL");

		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_PDF.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "PDF");
		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_TXT.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "文本");
		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_HTML.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "网页");
		dbHelper.endTransaction(db);
	}

	/**
	 * 获取最近的音乐和视频文件列表
	 */
	public void resetLastMedia() {
		// Same flow as the other reset methods, with one music group and one video group.
		clear();
		final FileManager fm = FileManager.getInstance(fileManagerActivity);
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		SQLiteDatabase db = dbHelper.beginTransaction(true);
		List<FileItemInfo> list;

		// 音乐
		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_MUSIC.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "音乐");
		// 视频
		list = dbHelper.getFilesByLastExt(db,
				FileManager.FILE_EXT_VIDEO.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "视频");

		dbHelper.endTransaction(db);
	}

	/**
	 * Uses the same date buckets as resetLastAll but restricts every query to the APK extension
	 * set.
	 */
	public void resetLastApp() {
		clear();

		final FileManager fm = FileManager.getInstance(fileManagerActivity);
		IFileDataBaseHelper dbHelper = fm.getFileDatabaseHelper();
		List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
		SQLiteDatabase db = dbHelper.beginTransaction(true);
		List<FileItemInfo> list = dbHelper.getFilesByTodayExt(db, FileManager.FILE_EXT_APK
				.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "今天");
		list = dbHelper.getFilesByYestodayExt(db, FileManager.FILE_EXT_APK
				.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "昨天");
		list = dbHelper.getFilesByLastWeekExt(db, FileManager.FILE_EXT_APK
				.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "最近一周");
		list = dbHelper.getFilesByLastMonthExt(db, FileManager.FILE_EXT_APK
				.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "最近一月");
		list = dbHelper.getFilesByMonthAgoExt(db, FileManager.FILE_EXT_APK
				.toArray(new String[] {}));
		resetLastData(dbHelper, db, selectedFiles, list, "一个月前");
		dbHelper.endTransaction(db);
	}

	/**
	 * Turns one query result into one group: each record is checked against the file system, valid
	 * files become rows, and invalid records are deleted through the caller's open transaction.
	 */
	private void resetLastData(IFileDataBaseHelper dbHelper,
			SQLiteDatabase db, List<String> selectedFiles,
			List<FileItemInfo> files, String group) {
		if (files.size() > 0) {
			List<FilePathDirectoryItem> childs = new ArrayList<FilePathDirectoryItem>();
			// Stale rows are pruned while the list is built, so a file deleted or emptied on disk
			// is removed from the database the first time it is seen.
			for (FileItemInfo fi : files) {
				String path = fi.getFileDir();
				// The selected flag comes from the activity's current selection, so rebuilding the
				// list keeps the user's checked files checked.
				FilePathDirectoryItem fpdi = new FilePathDirectoryItem(
						fileManagerActivity, path, selectedFiles
								.contains(path));
				// 判断文件是否存在、可读、非空且符合过滤条件。
				if (fpdi.isFile() && fpdi.exists() && fpdi.canRead()
						&& fpdi.length() > 0 && fileFilter.getFile(fpdi)) {
					// The database id is kept on the row item so the displayed file can be linked
					// back to its record.
					fpdi.setFileId(fi.getFileId());
					childs.add(fpdi);
				} else {
					// 从数据库中删除
					dbHelper.deleteFileItem(db, fi.getFileId());
				}
			}
			// An all-invalid or empty result adds no group; for example, if today is empty and
			// yesterday has three valid files, yesterday becomes group 0 with key 0.
			if (childs.size() > 0) {
				groupList.add(group);
				dataList.put(groupList.size() - 1, childs);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 before any lookup when there is no data; otherwise every group index has a
		// list, because groups and lists are added together.
		return dataList.size() == 0 ? 0 : dataList.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public FilePathDirectoryItem getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is computed from the position, which is why hasStableIds reports false.
		return getCombinedGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Ids change whenever a reset reorders or drops groups, so the list view must not rely on
		// them across data changes.
		return false;
	}

	/**
	 * Caches the header's text view in the view tag so recycled header views skip findViewById.
	 */
	private class GroupHolder {
		public TextView tv_filemanager_group_name;
	}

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
		// The arrow goes in the right-hand slot; both branches set it so a recycled header never
		// keeps the arrow from its previous state.
		if (isExpanded) {
			holder.tv_filemanager_group_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.abc_button_background_arrow_down, 0);
		}else{
			holder.tv_filemanager_group_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.abc_button_background_arrow_right, 0);
		}
		String group = getGroup(groupPosition);
		holder.tv_filemanager_group_name.setText(group);
		return convertView;
	}

	/**
	 * Caches the row's subviews so a recycled row is rebound without repeated lookups.
	 */
	private class ChildHolder {
		ImageView iv_filemanager_child_icon;
		TextView tv_filemanager_child_name;
		TextView tv_filemanager_child_size;
		TextView tv_filemanager_child_time;
		CheckBox cb_filemanager_child_check;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = View.inflate(fileManagerActivity,
					R.layout.fragment_filemanager_child_item, null);
			holder = new ChildHolder();
			holder.iv_filemanager_child_icon = (ImageView) convertView
					.findViewById(R.id.iv_filemanager_child_icon);
			holder.cb_filemanager_child_check = (CheckBox) convertView
					.findViewById(R.id.cb_filemanager_child_select);
			holder.tv_filemanager_child_name = (TextView) convertView
					.findViewById(R.id.tv_filemanager_child_name);
			holder.tv_filemanager_child_size = (TextView) convertView
					.findViewById(R.id.tv_filemanager_child_size);
			holder.tv_filemanager_child_time = (TextView) convertView
					.findViewById(R.id.tv_filemanager_child_time);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		FilePathDirectoryItem file = getChild(groupPosition, childPosition);

		// Every field is set on each bind because a recycled row still holds the previous file's
		// check state and text.
		holder.cb_filemanager_child_check.setChecked(file.isSelected());
		holder.tv_filemanager_child_name.setText(file.getName());
		holder.tv_filemanager_child_size.setText(fileManagerActivity
				.formatFileSize(file.length()));

		// lastModified is in epoch milliseconds, which is what the Date constructor expects.
		holder.tv_filemanager_child_time.setText(fileManager.DATE_FORMAT
				.format(new Date(file.lastModified())));

		// A file without an extension gets the generic fallback icon.
		String ext = file.getFileExt();
		if (ext == null) {
			holder.iv_filemanager_child_icon
					.setImageResource(R.drawable.attach_file_wenhao);
		} else {
			// Lowercasing lets case variants of one extension compare as the same string.
			ext = ext.toLowerCase(Locale.getDefault());
			ImageView iv = holder.iv_filemanager_child_icon;
			// Branches are tested in order and the first matching set wins; the literal checks
			// further down compare extensions that include the leading dot, such as ".zip".
			if (FileManager.FILE_EXT_IMAGE.contains(ext)) {
				// The placeholder is shown at once so a recycled row does not show the previous
				// image while the asynchronous fetch runs; the request is square, using
				// getImageSize for both sides, and cropped to fit.
				iv.setImageDrawable(defaultDrawable);
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(fileManager
						.getImageSize(), fileManager.getImageSize(),
						file.getPath(), null);
				data.setScalingType(ImageScale.ScalingLogic.CROP);
				fileManager.getLocalImageFetcher().loadImage(data, iv,
						defaultDrawable);
			} else if (FileManager.FILE_EXT_EXCEL.contains(ext)) {
				iv.setImageResource(R.drawable.attach_xls);
			} else if (FileManager.FILE_EXT_HTML.contains(ext)) {
				iv.setImageResource(R.drawable.html);
			} else if (FileManager.FILE_EXT_MUSIC.contains(ext)) {
				iv.setImageResource(R.drawable.attach_yuyin);
			} else if (FileManager.FILE_EXT_TXT.contains(ext)) {
				iv.setImageResource(R.drawable.attach_txt);
			} else if (FileManager.FILE_EXT_VIDEO.contains(ext)) {
				// Prefers a thumbnail already cached on the item, bitmap before drawable; only
				// when neither exists is the placeholder shown and a load started.
				if (file.getThumbnailBitmap() != null) {
					iv.setImageBitmap(file.getThumbnailBitmap());
				} else if (file.getThumbnailDrawable() != null) {
					iv.setImageDrawable(file.getThumbnailDrawable());
				} else {
					iv.setImageResource(R.drawable.attach_shipin);
					// 加载视频缩略图
					fileManager.loadVideoThumbnail(iv, file);
				}
			} else if (FileManager.FILE_EXT_WORD.contains(ext)) {
				iv.setImageResource(R.drawable.attach_word);
			} else if (FileManager.FILE_EXT_PDF.contains(ext)) {
				iv.setImageResource(R.drawable.attach_pdf);
			} else if (FileManager.FILE_EXT_APK.contains(ext)) {
				// Same cache-then-load order as videos, using the package icon as the thumbnail.
				if (file.getThumbnailBitmap() != null) {
					iv.setImageBitmap(file.getThumbnailBitmap());
				} else if (file.getThumbnailDrawable() != null) {
					iv.setImageDrawable(file.getThumbnailDrawable());
				} else {
					iv.setImageResource(R.drawable.mos_attach_apk);
					// 加载apk程序icon
					fileManager.loadApplicationPackageIcon(iv, file);
				}
			} else if (ext.equalsIgnoreCase(".ppt")) {
				iv.setImageResource(R.drawable.attach_ppt);
			} else if (ext.equalsIgnoreCase(".rar")
					|| ext.equalsIgnoreCase(".zip")) {
				iv.setImageResource(R.drawable.attach_rar);
			} else {
				iv.setImageResource(R.drawable.attach_file_wenhao);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events so files can be picked.
		return true;
	}

}
