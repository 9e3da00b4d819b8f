/*
 * Reads file listings from the platform media store and groups them by the name of each file's
 * parent directory. Each method queries one category sorted by path and keeps rows that are
 * readable plain files the filter accepts. It marks each one selected when its path is in the
 * activity's selected list, then appends it to the caller's groupList and dataList. Nothing is
 * cleared here, and a group's index in groupList doubles as its key in dataList, so callers must
 * pass the two in step. A failed query or a read error is printed, and whatever was added so far
 * is kept.
 */
package com.cms.base.filemanager;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 文件处理工况类
 */
public class FileUtils {
	/**
	 * 获取本地其他文件
	 * 
	 * @param fileManagerActivity
	 * @param groupList
	 * @param dataList
	 * @param filter
	 */
	public static void getLocalOther(FileManagerActivity fileManagerActivity,
			List<String> groupList,
			Map<Integer, List<FilePathDirectoryItem>> dataList,
			FileFilterManager filter) {
		// Rows must be non-empty and have no MIME type; paths ending in .apk are left out, since
		// getLocalApp covers them.
		String selection = "_size>0 AND (mime_type='' OR mime_type IS NULL) "
				+ " AND _data NOT LIKE '%.apk'";
		// Sorting by path makes rows from one directory arrive together. The grouping below
		// looks up each row's group by its parent directory name.
		String order = MediaStore.Files.FileColumns.DATA;
		Cursor cursor = null;
		try {
			// "external" selects the Files table of shared storage, which lists every file type,
			// not only media.
			Uri uri=MediaStore.Files.getContentUri("external");
			cursor = fileManagerActivity.getContentResolver().query(
					uri, null,
					selection, null, order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null cursor, whether from a caught failure or a provider that returns none, adds
		// nothing.
		if (cursor != null) {
			String path;
			List<FilePathDirectoryItem> child = null;
			FilePathDirectoryItem file;
			List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
			try {
				while (cursor.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					file = new FilePathDirectoryItem(fileManagerActivity, path,
							false);
					if (file.isFile() && file.exists() && file.canRead()
							&& filter.getFile(file)) {
						file.setSelected(selectedFiles.contains(path));
						// 按组号添加数据
						FilePathDirectoryItem parent = file.getParentFile();
						// Groups are keyed by directory name alone, so same-named directories on
						// different paths share one group. A new name gets the next key,
						// dataList.size(), which equals its groupList index when the two start in
						// step. With groups [A, B], a file in C adds C at index 2 under key 2, and
						// a later file in A goes to key indexOf(A) = 0.
						if (!groupList.contains(parent.getName())) {
							groupList.add(file.getParentFile().getName());
							child = new ArrayList<FilePathDirectoryItem>();
							dataList.put(dataList.size(), child);
						} else {
							child = dataList.get(groupList.indexOf(parent.getName()));
						}
						child.add(file);
					}
				}
			} catch (Exception e) {
				// Any exception while reading stops the loop but keeps the rows already added;
				// finally closes the cursor either way.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 获取本地安装程序
	 * 
	 * @param fileManagerActivity
	 * @param groupList
	 * @param dataList
	 * @param filter
	 */
	public static void getLocalApp(FileManagerActivity fileManagerActivity,
			List<String> groupList,
			Map<Integer, List<FilePathDirectoryItem>> dataList,
			FileFilterManager filter) {
		// Only non-empty files whose path ends in .apk, the suffix that getLocalOther excludes.
		String selection = "_size>0 AND _data LIKE '%.apk'";
		String order = MediaStore.Files.FileColumns.DATA;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Files.getContentUri("external");
			cursor = fileManagerActivity.getContentResolver().query(uri, null,
					selection, null, order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			String path;
			List<FilePathDirectoryItem> child = null;
			FilePathDirectoryItem file;
			List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
			try {
				while (cursor.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					file = new FilePathDirectoryItem(fileManagerActivity, path,
							false);
					if (file.isFile() && file.exists() && file.canRead()
							&& filter.getFile(file)) {
						file.setSelected(selectedFiles.contains(path));
						// 按组号添加数据
						FilePathDirectoryItem parent = file.getParentFile();
						// Same grouping as getLocalOther: by parent directory name, with each new
						// group taking key dataList.size().
						if (!groupList.contains(parent.getName())) {
							groupList.add(file.getParentFile().getName());
							child = new ArrayList<FilePathDirectoryItem>();
							dataList.put(dataList.size(), child);
						} else {
							child = dataList.get(groupList.indexOf(parent.getName()));
						}
						child.add(file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 获取本地多媒体文件
	 * 
	 * @param groupList
	 * @param dataList
	 */
	public static void getLocalMedia(FileManagerActivity fileManagerActivity,
			List<String> groupList,
			Map<Integer, List<FilePathDirectoryItem>> dataList,
			FileFilterManager fileFilter) {
		// Videos come from the media store's video table with no selection, so every video row is
		// read and no size check applies. Ordering still uses the shared path column.
		String order = MediaStore.Files.FileColumns.DATA;

		Cursor cursor = null;
		try {
			cursor=cursor=fileManagerActivity.getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
							order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			String path;
			List<FilePathDirectoryItem> child = null;
			FilePathDirectoryItem file;
			List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
			try {
				while (cursor.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					file = new FilePathDirectoryItem(fileManagerActivity, path,
							false);
					if (file.isFile() && file.exists() && file.canRead()
							&& fileFilter.getFile(file)) {
						file.setSelected(selectedFiles.contains(path));
						// 按组号添加数据
						FilePathDirectoryItem parent = file.getParentFile();
						if (!groupList.contains(parent.getName())) {
							groupList.add(file.getParentFile().getName());
							child = new ArrayList<FilePathDirectoryItem>();
							dataList.put(dataList.size(), child);
						} else {
							child = dataList.get(groupList.indexOf(parent.getName()));
						}
						child.add(file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 获取本地文档文件
	 * 
	 * @param fileManagerActivity
	 * @param groupList
	 * @param dataList
	 * @param fileFilter
	 */
	public static void getLocalDoc(FileManagerActivity fileManagerActivity,
			List<String> groupList,
			Map<Integer, List<FilePathDirectoryItem>> dataList,
			FileFilterManager fileFilter) {
		// Builds the selection from the MIME list. With these four types it becomes "_size>0 AND
		// (mime_type='text/plain' OR mime_type='application/pdf' OR mime_type='application/msword'
		// OR mime_type='application/vnd.ms-excel')".
		String mime;
		mime = "_size>0 AND (";
List<String> mimes=Arrays.asList(    
new String[]{"text/plain","application/pdf",        
"application/msword","application/vnd.ms-excel"
});
		for(int i=0;i<mimes.size();i++){
			mime += "mime_type='" + mimes.get(i) + "'";
			// " OR " goes only between terms, so the closing ")" appended after the loop follows
			// the last type directly.
			if (i != (mimes.size() - 1)) {
				mime += " OR ";
			}
		}
		mime+=")";
		String selection = mime;
		String order = MediaStore.Files.FileColumns.DATA;
		Cursor cursor = null;
		try {
			// Documents come from the Files table, where a MIME type is recorded for files of
			// every kind.
			cursor = fileManagerActivity.getContentResolver().query(
					MediaStore.Files.getContentUri("external"), null,
					selection, null, order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			String path;
			List<FilePathDirectoryItem> child = null;
			FilePathDirectoryItem file;
			List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
			try {
				while (cursor.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					file = new FilePathDirectoryItem(fileManagerActivity, path,
							false);
					if (file.isFile() && file.exists() && file.canRead()
							&& fileFilter.getFile(file)) {
						file.setSelected(selectedFiles.contains(path));
						// 按组号添加数据
						FilePathDirectoryItem parent = file.getParentFile();
						if (!groupList.contains(parent.getName())) {
							groupList.add(file.getParentFile().getName());
							child = new ArrayList<FilePathDirectoryItem>();
							dataList.put(dataList.size(), child);
						} else {
							child = dataList.get(groupList.indexOf(parent.getName()));
						}
						child.add(file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * 获取本地图片
	 * 
	 * @param groupList
	 * @param dataList
	 */
	public static void getLocalImage(FileManagerActivity fileManagerActivity,
			List<String> groupList,
			Map<Integer, List<FilePathDirectoryItem>> dataList,
			FileFilterManager filter) {
		String order = MediaStore.Files.FileColumns.DATA;
		Cursor cursor = null;
		try {
			// Images come from the image table with no selection, unlike the Files-table queries,
			// so zero-byte files are dropped only if the filter rejects them.
			cursor=cursor=fileManagerActivity.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
							order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			String path;
			List<FilePathDirectoryItem> child = null;
			FilePathDirectoryItem file;
			List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
			try {
				while (cursor.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					file = new FilePathDirectoryItem(fileManagerActivity, path,
							false);
					// Rows whose file is absent or unreadable on disk are skipped, as is anything
					// filter.getFile rejects.
					if (file.isFile() && file.exists() && file.canRead()
							&& filter.getFile(file)) {
						file.setSelected(selectedFiles.contains(path));
						// 按组号添加数据
						FilePathDirectoryItem parent = file.getParentFile();
						if (!groupList.contains(parent.getName())) {
							groupList.add(file.getParentFile().getName());
							child = new ArrayList<FilePathDirectoryItem>();
							dataList.put(dataList.size(), child);
						} else {
							child = dataList.get(groupList.indexOf(parent.getName()));
						}
						child.add(file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

}
