/*
 * Extends File with display state for one path: a selected flag, the Attachment it came from, an
 * id, an index and optional thumbnail images. getAbsoluteFile and getCanonicalFile return this
 * subtype carrying the same activity and selected flag, but they do not copy att, fileId, index or
 * the thumbnails. renameTo and compareTo add overloads that take this type and pass straight to
 * File.
 */
package com.cms.base.imgmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.cms.attachment.Attachment;

import java.io.File;
import java.io.IOException;

public class SelectFileViewItem extends File
{
	private static final long serialVersionUID = -2368872248419469288L;
	private long fileId;
	private boolean isSelected;
	private final Activity fileManagerActivity;
	private Drawable thumbnailDrawable;
	private Bitmap thumbnailBitmap;
	public Attachment att;
	public int index;
	
	public SelectFileViewItem(final Activity fileManagerActivity,final String path, final boolean isSelected)
	{
		super(path);
		this.isSelected = isSelected;
		this.fileManagerActivity = fileManagerActivity;
	}
	
	/**
	 * Returns the extension with its dot, for example "photo.jpg" gives ".jpg"; null when the path
	 * is not an existing file or when the name has no dot or only a leading one, as in ".nomedia"
	 * whose dot is at index 0.
	 */
	public String getFileExt()
	{
		String extName = null;
		if(this.isFile())
		{
			final int startIndex = this.getName().lastIndexOf(".");
			if(startIndex > 0)
			{
				extName = this.getName().substring(startIndex);
			}
		}
		return extName;
	}
	
	public long getFileId()
	{
		return fileId;
	}
	
	public void setFileId(long fid)
	{
		this.fileId = fid;
	}
	
	public boolean isSelected()
	{
		return isSelected;
	}
	
	public void setSelected(final boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	
	@Override
	public String toString()
	{
		// For example "[/sdcard/a.jpg, true]".
		return String.format("[%s, %s]", this.getPath(), this.isSelected);
	}
	
	@Override
	public SelectFileViewItem getAbsoluteFile()
	{
		final String path = super.getAbsolutePath();
		// A new item built from the absolute path; att is left null, so callers that read att must
		// set it again.
		return new SelectFileViewItem(this.fileManagerActivity, path, this.isSelected);
	}

	public boolean renameTo(SelectFileViewItem newPath) {
		return super.renameTo(newPath);
	}

	public int compareTo(SelectFileViewItem another) {
		return super.compareTo(another);
	}

	@Override
	public SelectFileViewItem getCanonicalFile() throws IOException
	{
		final String path = super.getCanonicalPath();
		return new SelectFileViewItem(this.fileManagerActivity, path, this.isSelected);
	}
	
	public Bitmap getThumbnailBitmap()
	{
		return thumbnailBitmap;
	}
	
	public void setThumbnailBitmap(final Bitmap bmp)
	{
		this.thumbnailBitmap = bmp;
	}
	
	public Drawable getThumbnailDrawable()
	{
		return thumbnailDrawable;
	}
	
	public void setThumbnailDrawable(final Drawable drawable)
	{
		this.thumbnailDrawable = drawable;
	}
}
