package com.cms.common;

import com.cms.activity.R;

import java.util.Locale;

/**
 * File kinds, icons and sizes of the net disk. The kinds are the server's names: 图片, 音频, 视频,
 * Word, PPT, Excel, PDF, 压缩包, 文档, 文件夹 and 其他.
 */
public class DiskUtil {

	/** A size in B, KB (whole), MB or GB (two decimals): 1536 gives "1KB", 1572864 gives "1.50MB". */
	public static String getPrintSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024d * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024d * 1024 * 1024));
	}

	/** The kind of a file by the extension of its name. */
	public static String getFileType(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return "图片";
		} else if (ext.matches("mp3|amr|wav|aac|m4a|ogg|wma")) {
			return "音频";
		} else if (ext.matches("mp4|3gp|avi|mov|rmvb|rm|mkv|wmv|flv")) {
			return "视频";
		} else if (ext.matches("doc|docx")) {
			return "Word";
		} else if (ext.matches("ppt|pptx")) {
			return "PPT";
		} else if (ext.matches("xls|xlsx")) {
			return "Excel";
		} else if (ext.equals("pdf")) {
			return "PDF";
		} else if (ext.matches("zip|rar|7z|tar|gz")) {
			return "压缩包";
		} else if (ext.matches("txt|log|xml|html|htm")) {
			return "文档";
		}
		return "其他";
	}

	/** The icon of a kind. */
	public static int getImageById(String fileType) {
		if ("文件夹".equals(fileType)) {
			return R.drawable.file_folder;
		} else if ("图片".equals(fileType)) {
			return R.drawable.attach_image;
		} else if ("音频".equals(fileType)) {
			return R.drawable.attach_yuyin;
		} else if ("视频".equals(fileType)) {
			return R.drawable.attach_shipin;
		} else if ("Word".equals(fileType)) {
			return R.drawable.attach_word;
		} else if ("PPT".equals(fileType)) {
			return R.drawable.attach_ppt;
		} else if ("Excel".equals(fileType)) {
			return R.drawable.attach_xls;
		} else if ("PDF".equals(fileType)) {
			return R.drawable.attach_pdf;
		} else if ("压缩包".equals(fileType)) {
			return R.drawable.attach_rar;
		} else if ("文档".equals(fileType)) {
			return R.drawable.attach_txt;
		}
		return R.drawable.attach_file_wenhao;
	}
}
