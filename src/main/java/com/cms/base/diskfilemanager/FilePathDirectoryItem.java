/*
 * Wraps a local file-system path as a File that also carries a selected flag, a server file id and
 * a thumbnail for the file picker. Each method that yields other files, whether listings, the
 * parent or the absolute and canonical forms, wraps the plain File results as
 * FilePathDirectoryItem. Listed entries count as selected when their path appears in the
 * activity's getSelectedFiles list. The listFiles overloads taking no argument and a
 * FilenameFilter put folders first, then sort by path ignoring case; the FileFilter overload keeps
 * the order File returns.
 */
package com.cms.base.diskfilemanager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FilePathDirectoryItem extends File{
	private boolean isSelected;
	private static final long serialVersionUID = -2368872248419469288L;
    /**
     * Used by the listFiles overloads to look up the selected paths, so it must not be null when
     * listing.
     */
    private final FileSelectActivity        fileManagerActivity;
    
    /** 文件在服务器上的ID */
    private long                                    fileId;
    private Bitmap thumbnailBitmap;
    private Drawable thumbnailDrawable;

	public FilePathDirectoryItem(final FileSelectActivity fileManagerActivity , final String path,final boolean isSelected) {
		super(path);
		this.isSelected = isSelected;
		this.fileManagerActivity = fileManagerActivity;
	}

	/**
	 * Returns the extension with its dot, e.g. ".pdf" for "report.pdf" and ".gz" for "a.tar.gz";
	 * null for a directory, a name with no dot, or a name whose only dot is first, such as
	 * ".profile".
	 */
	public String getFileExt() {
		if (isFile()) {
			int pos = getName().lastIndexOf(".");
			if (pos > 0) {
				return getName().substring(pos);
			}
		}
		return null;
	}
	
	 public long getFileId()
	 {
	  return this.fileId;
	 }
	 public void setFileId(long fileId)
	 {
	  this.fileId = fileId;
	 }
	
	public boolean isSelected(){
		return isSelected;
	}
	
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
	}
	
	@Override
	public String toString() {
		return String.format("[%s, %s]", getPath(),isSelected);
	}
	
	/**
	 * The absolute form keeps this item's selected flag.
	 */
	@Override
	public FilePathDirectoryItem getAbsoluteFile() {
		final String path = super.getAbsolutePath();
		return new FilePathDirectoryItem(fileManagerActivity, path ,isSelected);
	}
	
	public boolean renameTo(FilePathDirectoryItem newPath) {
		return super.renameTo(newPath);
	}
	public int compareTo(FilePathDirectoryItem another) {
		return super.compareTo(another);
	}
	@Override
	public FilePathDirectoryItem getCanonicalFile() throws IOException {
		final String path = super.getCanonicalPath();
		return new FilePathDirectoryItem(fileManagerActivity, path , isSelected);
	}
	/**
	 * Returns null when File.listFiles does, for a path that is not a directory or cannot be read.
	 */
	@Override
	public FilePathDirectoryItem[] listFiles() 
	{
		FilePathDirectoryItem[] _files = null;
		final File[] files = super.listFiles();
		if(files!= null)
		{
			Arrays.sort(files, new FileSort());
			_files = new FilePathDirectoryItem[files.length];
			for(int i=0;i<files.length;i++)
			{
				// Selection is matched by exact path string, so the same file written with a
				// different path form counts as unselected.
				final List<String> selectedFiles = this.fileManagerActivity.getSelectedFiles();
				final String path = files[i].getPath();
				_files[i] = new FilePathDirectoryItem(fileManagerActivity, path,selectedFiles.contains(path));
			}
		}
		return _files;
	}
	@Override
	public FilePathDirectoryItem[] listFiles(FileFilter filter) 
	{
		// Unlike the other two overloads, this one does not sort the entries.
		final File[] files = super.listFiles(filter);
		if(files== null)
			return null;
		// plain File entries cannot be stored in a FilePathDirectoryItem array, so wrap each one
		final FilePathDirectoryItem[] _files = new FilePathDirectoryItem[files.length];
		for(int i=0;i<files.length;i++)
		{
			final List<String> selectedFiles = this.fileManagerActivity.getSelectedFiles();
			final String path = files[i].getPath();
			_files[i] = new FilePathDirectoryItem(fileManagerActivity, path,selectedFiles.contains(path));
		}
		return _files;
	}
	@Override
	public FilePathDirectoryItem[] listFiles(FilenameFilter filter) 
	{
		FilePathDirectoryItem[] _files = null;
		final File[] files = super.listFiles(filter);
		if(files!= null)
		{
			Arrays.sort(files, new FileSort());
			_files = new FilePathDirectoryItem[files.length];
			for(int i=0;i<files.length;i++)
			{
				final List<String> selectedFiles = this.fileManagerActivity.getSelectedFiles();
				final String path = files[i].getPath();
				_files[i] = new FilePathDirectoryItem(fileManagerActivity, path,selectedFiles.contains(path));
			}
		}
		return _files;
	}
	@Override
	public FilePathDirectoryItem getParentFile() {
		// The parent is always created unselected; null is returned when the path has no parent.
		final String parent = super.getParent();
		return parent == null?null:(new FilePathDirectoryItem(fileManagerActivity, parent,false));
	}
	
	public Bitmap getThumbnailBitmap(){
		return thumbnailBitmap;
	}
	
	public void setThumbnailBitmap(Bitmap bmp){
		thumbnailBitmap =  bmp;
	}
	
	public Drawable getThumbnailDrawable(){
		return thumbnailDrawable;
	}
	
	public void setThumbnailDrawable(Drawable drawable){
		thumbnailDrawable = drawable;
	}
	
    private class FileSort
    implements Comparator<File>
    {
    private FileSort()
    {
    }

    /**
     * Directories sort before files; within the same kind, paths compare ignoring case, so
     * "/sd/A.txt" comes before "/sd/b.txt".
     */
    public int compare(final File f1, final File f2)
    {
    if (f1.isDirectory() != f2.isDirectory())
    return f1.isDirectory() ? -1 : 1;
    return f1.getPath().compareToIgnoreCase(f2.getPath());
    }
    }

}
