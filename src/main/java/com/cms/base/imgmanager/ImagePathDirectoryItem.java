/*
 * Extends java.io.File for entries in the image manager, adding a selection flag, an id, a public
 * index and cached thumbnail bitmap and drawable. getAbsoluteFile, getCanonicalFile, getParentFile
 * and the listFiles overloads rewrap their results in this type with the same activity. When a
 * directory is listed, each child is marked selected if its path is in the activity's
 * selected-files list. The no-argument and FilenameFilter overloads of listFiles sort directories
 * first, then by path ignoring case.
 */
package com.cms.base.imgmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImagePathDirectoryItem extends File {
	private static final long serialVersionUID = -2368872248419469288L;
	/**
	 * Read only by the listFiles overloads to look up selections, and handed on to every item
	 * derived from this one.
	 */
	private final ImageManagerActivity fileManagerActivity;
	private Bitmap thumbnailBitmap;
	private Drawable thumbnailDrawable;

	private boolean isSelected;
	private long fileId;
	public int index;

	public ImagePathDirectoryItem(ImageManagerActivity fileManagerActivity,
			String path, boolean isSelected) {
		super(path);
		this.isSelected = isSelected;
		this.fileManagerActivity = fileManagerActivity;
	}

	public String getFileExt() {
		if (isFile()) {
			// The check start > 0 makes a name that begins with a dot, such as ".nomedia", return
			// null; "photo.JPG" returns ".JPG" with its dot. Directories and missing paths also
			// return null.
			int start = getName().lastIndexOf(".");
			if (start > 0) {
				return getName().substring(start);
			}
		}
		return null;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		// Example output: "[/sdcard/a.jpg, true]".
		return String.format("[%s, %s]", getPath(), isSelected);
	}

	@Override
	public ImagePathDirectoryItem getAbsoluteFile() {
		String path = super.getAbsolutePath();
		// The selection flag is copied, but the id and thumbnails are not.
		return new ImagePathDirectoryItem(fileManagerActivity, path, isSelected);
	}

	/**
	 * 重命名文件，返回是否成功
	 * 
	 * @param newPath
	 * @return
	 */
	public boolean renameTo(ImagePathDirectoryItem newPath) {
		// This is an overload, not an override; it only narrows the parameter type before calling
		// File.renameTo.
		return super.renameTo(newPath);
	}

	public int compareTo(ImagePathDirectoryItem another) {
		return super.compareTo(another);
	}

	@Override
	public ImagePathDirectoryItem getCanonicalFile() throws IOException {
		String path = super.getCanonicalPath();
		return new ImagePathDirectoryItem(fileManagerActivity, path, isSelected);
	}

	/**
	 * 文件列表排序，目录排在前面，并根据文件名称排序
	 * 
	 * @return
	 */
	@Override
	public ImagePathDirectoryItem[] listFiles() {
		ImagePathDirectoryItem[] _files = null;
		// Null is returned when super.listFiles returns null, for example when this path is not a
		// directory.
		File[] files = super.listFiles();
		if (files != null) {
			Arrays.sort(files, new FileSort());
			_files = new ImagePathDirectoryItem[files.length];
			// 根据已选文件设置选中状态
			for (int i = 0; i < files.length; i++) {
				// Selection is an exact string match on getPath, so a selected path stored in
				// another form, such as relative against absolute, is not marked.
				List<String> selectedFiles = fileManagerActivity
						.getSelectedFiles();
				String path = files[i].getPath();
				_files[i] = new ImagePathDirectoryItem(fileManagerActivity,
						path, selectedFiles.contains(path));
			}
		}
		return _files;
	}

	@Override
	public ImagePathDirectoryItem[] listFiles(FileFilter filter) {
		// Unlike the other two overloads, this one does not sort, so entries stay in the order the
		// file system returns them.
		File[] files = super.listFiles(filter);
		if (files == null) {
			return null;
		} else {
			ImagePathDirectoryItem[] _files = new ImagePathDirectoryItem[files.length];
			for (int i = 0; i < files.length; i++) {
				List<String> selectedFiles = fileManagerActivity
						.getSelectedFiles();
				String path = files[i].getPath();
				_files[i] = new ImagePathDirectoryItem(fileManagerActivity,
						path, selectedFiles.contains(path));
			}
			return _files;
		}
	}

	@Override
	public ImagePathDirectoryItem[] listFiles(FilenameFilter filter) {
		ImagePathDirectoryItem[] _files = null;
		File[] files = super.listFiles(filter);
		if (files != null) {
			Arrays.sort(files, new FileSort());
			_files = new ImagePathDirectoryItem[files.length];
			// 根据已选文件设置选中状态
			for (int i = 0; i < files.length; i++) {
				List<String> selectedFiles = fileManagerActivity
						.getSelectedFiles();
				String path = files[i].getPath();
				_files[i] = new ImagePathDirectoryItem(fileManagerActivity,
						path, selectedFiles.contains(path));
			}
		}
		return _files;
	}

	/**
	 * 文件列表排序
	 * 
	 */
	private class FileSort implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// Example: directory "b" against file "a.jpg" gives -1, so directories come first;
			// files "B.jpg" and "a.jpg" compare case-insensitively, so "a.jpg" comes first.
			return (lhs.isDirectory() != rhs.isDirectory()) ? (lhs
					.isDirectory() ? -1 : 1) : lhs.getPath().compareToIgnoreCase(
					rhs.getPath());
		}
	}

	@Override
	public ImagePathDirectoryItem getParentFile() {
		String parent = super.getParent();
		// A parent item is always unselected, whatever the activity's selected-files list holds.
		return parent == null ? null : new ImagePathDirectoryItem(
				fileManagerActivity, parent, false);
	}

	/**
	 * 获取缩略图片
	 * 
	 * @return
	 */
	public Bitmap getThumbnailBitmap() {
		// Nothing in this class loads a thumbnail, so this stays null until setThumbnailBitmap is
		// called.
		return thumbnailBitmap;
	}

	/**
	 * 设置缩略图片
	 * 
	 * @param bmp
	 */
	public void setThumbnailBitmap(Bitmap bmp) {
		this.thumbnailBitmap = bmp;
	}

	/**
	 * 获取文件Icon
	 * 
	 * @return
	 */
	public Drawable getThumbnailDrawable() {
		return thumbnailDrawable;
	}

	/**
	 * 设置文件Icon
	 * 
	 */
	public void setThumbnailDrawable(Drawable drawable) {
		this.thumbnailDrawable = drawable;
	}
}
