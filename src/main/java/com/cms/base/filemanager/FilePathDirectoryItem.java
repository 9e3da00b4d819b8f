/*
 * A File subclass that carries picker UI state: a selection flag, an optional bitmap or drawable
 * thumbnail, and an id. The overrides that return files (getAbsoluteFile, getCanonicalFile, the
 * listFiles variants, getParentFile) wrap their results as FilePathDirectoryItem objects. A listed
 * child is marked selected when the activity's selected-files list contains its path. listFiles()
 * and listFiles(FilenameFilter) sort directories first and then by path ignoring case;
 * listFiles(FileFilter) keeps the order File returns.
 */
package com.cms.base.filemanager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件管理，文件浏览列表项实体
 *
 */
public class FilePathDirectoryItem extends File {
	private static final long serialVersionUID = -2368872248419469288L;
	/**
	 * FileManagerActivity对象
	 */
	private final FileManagerActivity fileManagerActivity;
	/**
	 * 文件ID
	 */
	private long fileId;
	/**
	 * 是否选中
	 */
	private boolean isSelected;
	/**
	 * 缩略图
	 */
	private Bitmap thumbnailBitmap;
	/**
	 * 缩略图
	 */
	private Drawable thumbnailDrawable;

	public FilePathDirectoryItem(FileManagerActivity fileManagerActivity, String path, boolean isSelected) {
		super(path);
		this.isSelected = isSelected;
		this.fileManagerActivity = fileManagerActivity;
	}
	/**
	 * 用来获取文本的扩展名
	 *
	 * @return 文本的扩展名
	 */
	public String getFileExt() {
		if (this.isFile()) {
			// Examples: "photo.JPG" gives ".JPG"; ".bashrc" gives null because its only dot is at
			// index 0; "archive" gives null; directories always give null.
			int start = this.getName().lastIndexOf(".");
			if (start > 0) {
				return this.getName().substring(start);
			}
		}
		return null;
	}
	/**
	 * 获取文件id
	 *
	 * @return 文件id
	 */
	public long getFileId() {
		return this.fileId;
	}
	/**
	 * 设置文件ID
	 *
	 * @param fileId 文件ID
	 */
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	/**
	 * 获取文件是否选中
	 * 
	 * @return 是否选中
	 */
	public boolean isSelected() {
		return this.isSelected;
	}
	/**
	 * 设置是否选中
	 * 
	 * @param isSelected 是否选中
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	@Override
	public String toString() {
		return String.format("[%s, %s]", this.getPath(), this.isSelected);
	}
	@Override
	public FilePathDirectoryItem getAbsoluteFile() {
		// A new object that copies only the path and selection flag; the thumbnails and fileId are
		// not carried over.
		String path = super.getAbsolutePath();
		return new FilePathDirectoryItem(this.fileManagerActivity, path, this.isSelected);
	}
	public boolean renameTo(FilePathDirectoryItem newPath) {
		return super.renameTo(newPath);
	}
	public int compareTo(FilePathDirectoryItem another) {
		return super.compareTo(another);
	}
	@Override
	public FilePathDirectoryItem getCanonicalFile() throws IOException {
		String path = super.getCanonicalPath();
		return new FilePathDirectoryItem(this.fileManagerActivity, path, this.isSelected);
	}
	@Override
	public FilePathDirectoryItem[] listFiles() {
		File[] files = super.listFiles();
		FilePathDirectoryItem[] _files = null;
		if (files != null) {
			Arrays.sort(files, new FileSort());
			_files = new FilePathDirectoryItem[files.length];
			for (int i = 0; i < files.length; i++) {
				// The lookup compares getPath strings, so a child counts as selected only when the
				// stored path has exactly the same form.
				List<String> selectedFiles = this.fileManagerActivity.getSelectedFiles();
				String path = files[i].getPath();
				_files[i] = new FilePathDirectoryItem(this.fileManagerActivity, path, selectedFiles.contains(path));
			}
		}
		return _files;
	}
	@Override
	public FilePathDirectoryItem[] listFiles(FileFilter filter) {
		File[] files = super.listFiles(filter);
		FilePathDirectoryItem[] _files = (files == null) ? null : new FilePathDirectoryItem[files.length];
		for (int i = 0; files != null && i < files.length; i++) {
			_files[i] = new FilePathDirectoryItem(this.fileManagerActivity, files[i].getPath(), this.fileManagerActivity.getSelectedFiles().contains(files[i].getPath()));
		}
		return _files;
	}
	@Override
	public FilePathDirectoryItem[] listFiles(FilenameFilter filter) {
		File[] files = super.listFiles(filter);
		FilePathDirectoryItem[] _files = null;
		if (files != null) {
			Arrays.sort(files, new FileSort());
			_files = new FilePathDirectoryItem[files.length];
			for (int i = 0; i < files.length; i++) {
				List<String> selectedFiles = this.fileManagerActivity.getSelectedFiles();
				String path = files[i].getPath();
				_files[i] = new FilePathDirectoryItem(this.fileManagerActivity, path, selectedFiles.contains(path));
			}
		}
		return _files;
	}
	@Override
	public FilePathDirectoryItem getParentFile() {
		String parent = super.getParent();
		// A parent is always created unselected, whatever the selected-files list holds.
		return (parent == null) ? null : new FilePathDirectoryItem(this.fileManagerActivity, parent, false);
	}
	/**
	 * 获取缩略图
	 * 
	 * @return 缩略图
	 */
	public Bitmap getThumbnailBitmap() {
		return this.thumbnailBitmap;
	}
	/**
	 * 设置缩略图
	 * 
	 * @param bmp 缩略图
	 */
	public void setThumbnailBitmap(Bitmap bmp) {
		this.thumbnailBitmap = bmp;
	}
	public Drawable getThumbnailDrawable() {
		return thumbnailDrawable;
	}
	public void setThumbnailDrawable(Drawable thumbnailDrawable) {
		this.thumbnailDrawable = thumbnailDrawable;
	}
	/**
	 * 排序，目录在前，文件在后，同类按路径忽略大小写排序
	 */
	private class FileSort implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// For example, a directory "b" sorts before a file "A", and the files "a.txt" and
			// "B.txt" sort as a.txt then B.txt because case is ignored.
			if (lhs.isDirectory() != rhs.isDirectory())
				return lhs.isDirectory() ? -1 : 1;
			return lhs.getPath().compareToIgnoreCase(rhs.getPath());
		}
	}
}
