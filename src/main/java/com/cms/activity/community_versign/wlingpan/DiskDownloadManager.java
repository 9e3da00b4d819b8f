/*
 * Builds local save paths for cloud-disk downloads and hands download and cancel requests to one
 * shared AttachmentManager. A download is written to "<name>.temp" under localDiskDownPath, or
 * under a per-URL folder in localDiskTempPath for single downloads. getFileIndex picks a free
 * "(n)" name and stores n as the download position. Pausing cancels by the string
 * "fileId_position", built from the same id and position that are passed to DownloadParam. Each
 * path is checked with isInsideFolder before a file is written or deleted.
 */
package com.cms.activity.community_versign.wlingpan;

import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseApplication;
import com.cms.db.model.DiskFilesInfoImpl;

import java.io.File;
import java.io.IOException;

public class DiskDownloadManager {
	private static DiskDownloadManager mDiskDownloadManager;

	private AttachmentManager attachmentManager;
	private final AttachmentHandler handler;

	public static final String TEMP_SUFFIX = ".temp";

	private DiskDownloadManager() {
		handler = new AttachmentHandler();
		attachmentManager = new AttachmentManager(BaseApplication.getContext(),
				handler);
	}

	/**
	 * Creates the instance on the first call; later calls return the same manager and
	 * AttachmentManager.
	 */
	public static DiskDownloadManager getInstance() {
		if (mDiskDownloadManager == null) {
			mDiskDownloadManager = new DiskDownloadManager();
		}
		return mDiskDownloadManager;
	}

	// 获取下载文件的临时缓存文件大小，文件不存在时为0
	public static long getTempFileSize(DiskFilesInfoImpl info) {
		String fileName = info.getFileName();
		// Same temp path that downloadFiles writes to, so the length is the number of bytes
		// fetched so far.
		String saveTempPath = AttLocalPath.localDiskDownPath + fileName
				+ TEMP_SUFFIX;
		long tempSize = 0;
		File fileTemp = new File(saveTempPath);
		if (fileTemp.exists()) {
			tempSize = fileTemp.length();
		}
		return tempSize;
	}

	/**
	 * 获取下载保存时的文件序号，避免重名
	 * 
	 * @param info
	 * @return
	 */
	public static int getFileIndex(DiskFilesInfoImpl info) {
		String fileName = info.getFileName();
		String saveTempPath = AttLocalPath.localDiskDownPath + fileName
				+ TEMP_SUFFIX;
		String savePath = AttLocalPath.localDiskDownPath + fileName;
		int index = 0;
		// Splits at the last dot, so "a.b.txt" becomes "a.b" and ".txt"; a name without a dot
		// keeps an empty extension.
		int lastIndex = fileName.lastIndexOf(".");
		String f0 = fileName;
		String f1 = "";
		if (lastIndex != -1) {
			f0 = fileName.substring(0, lastIndex);
			f1 = fileName.substring(lastIndex);
		}
		File file = new File(savePath);
		File fileTemp = new File(saveTempPath);
		// Either a finished file or a pending temp file blocks a name: if "report.pdf" exists,
		// "report(1).pdf" and "report(1).pdf.temp" are tried next, then "(2)", and so on.
		while (file.exists() || fileTemp.exists()) {
			index++;
			savePath = AttLocalPath.localDiskDownPath + f0 + "(" + index + ")"
					+ f1;
			file = new File(savePath);
			saveTempPath = AttLocalPath.localDiskDownPath + f0 + "(" + index
					+ ")" + f1 + TEMP_SUFFIX;
			fileTemp = new File(saveTempPath);
		}

		// The stored name changes only when a suffix was needed; the index is always saved as the
		// download position, 0 for a free name.
		if (index > 0) {
			fileName = f0 + "(" + index + ")" + f1;
			info.setFileName(fileName);
		}
		info.setDownloadPosition(index);
		return index;
	}

	/**
	 * 取消下载(删除临时缓存文件)
	 */
	public void cancelDownload(DiskFilesInfoImpl info) {
		// Stops the transfer before its temp file is deleted.
		pauseDownload(info);
		String fileName = info.getFileName();
		String savePath = AttLocalPath.localDiskDownPath + fileName
				+ TEMP_SUFFIX;
		// Skips deletion when the name resolves outside the download folder, for example through
		// "..".
		if (!isInsideFolder(AttLocalPath.localDiskDownPath, savePath, false)) {
			return;
		}
		attachmentManager.deleteFile(savePath);
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
	 * "/down2/x" does not count as inside "/down". With allowBase, a path equal to the base also
	 * passes. Any IOException yields false.
	 */
	private static boolean isInsideFolder(String base, String path,
			boolean allowBase) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (allowBase && target.equals(basePath)) {
				return true;
			}
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/***
	 * 暂停下载网盘文件(根据唯一主键位置，终止下载指定文件)
	 * 
	 */
	public void pauseDownload(DiskFilesInfoImpl info) {
		int position = info.getDownloadPosition();
		// File id 42 at position 1 gives the key "42_1".
		String strPosition = info.getFileId() + "_" + position;
		attachmentManager.cancelDownload(strPosition);
	}

	/**
	 * 下载指定的网盘文件(与进度的ui联动)
	 * 
	 * @param info
	 * @param downloadResult
	 */
	public void downloadFiles(DiskFilesInfoImpl info,
			AttachmentHandler.BaseAttachmentHandlerResult downloadResult) {
		String uri = info.getFileUrl();
		String fileName = info.getFileName();
		int position = info.getDownloadPosition();

		AttLocalPath.init(null);

		// Download URL is HTTP_BASE + "/Attachment/DownloadFile/" + the file's URL field.
		String downloadUrl = PostUrls.HTTP_BASE
				+ "/Attachment/DownloadFile/" + uri;
		String savePath = AttLocalPath.localDiskDownPath + fileName
				+ TEMP_SUFFIX;
		if (!isInsideFolder(AttLocalPath.localDiskDownPath, savePath, false)) {
			return;
		}
		DownloadParam param = new DownloadParam(position, info.getFileId(),
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(param);
	}

	/**
	 * 下载文件(不做进度ui联动)
	 * 
	 * @param info
	 * @param downloadResult
	 */
	public void downloadFileSingle(DiskFilesInfoImpl info,
			AttachmentHandler.BaseAttachmentHandlerResult downloadResult) {
		String uri = info.getFileUrl();
		String fileName = info.getFileName();
		int position = -1;// 单文件下载没有position,所以也无法联动进度的ui.所以赋值为-1
		// Each file URL gets its own folder. The first check lets that folder equal the temp root;
		// the second keeps the save path inside the folder.
		String folderPath = AttLocalPath.localDiskTempPath + uri;
		String savePath = folderPath + "/" + fileName + TEMP_SUFFIX;
		if (!isInsideFolder(AttLocalPath.localDiskTempPath, folderPath, true)
				|| !isInsideFolder(folderPath, savePath, false)) {
			return;
		}
		File file = new File(folderPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		AttLocalPath.init(null);

		String downloadUrl = PostUrls.HTTP_BASE
				+ "/Attachment/DownloadFile/" + uri;
		DownloadParam param = new DownloadParam(position, info.getFileId(),
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(param);
	}

	/**
	 * 暂停下载指定的单个文件
	 * 
	 * @param info
	 */
	public void pauseDownloadSingle(DiskFilesInfoImpl info) {
		// Uses -1 to match the position passed by downloadFileSingle.
		int position = -1;
		String strPosition = info.getFileId() + "_" + position;
		attachmentManager.cancelDownload(strPosition);
	}
}
