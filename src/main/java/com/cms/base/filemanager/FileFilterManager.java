/*
 * Decides which entries a directory browser lists, optionally limited to audio or video files.
 * accept is the FileFilter entry point: it rejects unreadable entries, lets directories through,
 * and hands non-empty files to getFile. getFile lowercases the extension and checks it against
 * FileManager's music and video lists for each selected type.
 */
package com.cms.base.filemanager;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件选择的过滤条件：未设置类型时接受所有文件，否则只接受所设类型的文件
 */
public class FileFilterManager implements FileFilter, Serializable {
	private static final long serialVersionUID = 1L;

	public enum FileType {
		AUDIO, VIDEO
	}

	private final List<FileType> types = new ArrayList<FileType>();

	/**
	 * Replaces the selection rather than adding to it; calling it with no arguments lets every
	 * file through again.
	 */
	public void setTypes(FileType... fileTypes) {
		types.clear();
		types.addAll(Arrays.asList(fileTypes));
	}

	/**
	 * 文件是否属于所设的类型
	 */
	public boolean getFile(File file) {
		if (types.isEmpty()) {
			return true;
		}
		String name = file.getName();
		int index = name.lastIndexOf(".");
		if (index < 0) {
			return false;
		}
		// The extension keeps its dot, so "Song.MP3" yields ".mp3".
		String ext = name.substring(index).toLowerCase(Locale.getDefault());
		for (FileType type : types) {
			if (type == FileType.AUDIO && FileManager.FILE_EXT_MUSIC.contains(ext)) {
				return true;
			}
			if (type == FileType.VIDEO && FileManager.FILE_EXT_VIDEO.contains(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 浏览目录时：可读的文件夹，或可读、大于0字节且属于所设类型的文件
	 */
	@Override
	public boolean accept(File file) {
		if (!file.canRead()) {
			return false;
		}
		return file.isDirectory() || file.isFile() && file.length() > 0 && getFile(file);
	}
}
