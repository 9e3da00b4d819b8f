/*
 * Defines fixed folders under BaseApplication's temp root for recordings, received message files,
 * downloaded images, shared files and disk files. init creates the folders at startup.
 * getTakePictureOutPath builds a time-stamped camera output file name inside the temporary
 * recording folder.
 */
package com.cms.attachment;

import android.content.Context;

import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 该工作区存放附件所用到的一些相关的本地路径
 * 
 * @category 该工作区存放附件所用到的一些相关的本地路径
 */
public class AttLocalPath {

	/** 附件录音本地路径 */
	public static final String localRecordPath = BaseApplication.getTempRootDir() + "/record/";

	/** 临时附件录音本地路径 */
	public static final String tempLocalRecordPath = BaseApplication.getTempRootDir() + "/record/temp/";

	/** 下载到本地消息路径 */
	public static final String localMsgPath = BaseApplication.getTempRootDir() + "/msgfile_recv/";

	/** 下载到聊天图片下载到本地路径 */
	public static final String localImgDownPath = BaseApplication.getTempRootDir() + "/downloadimg/";

	/** 文件分享到本地路径 */
	public static final String localSharePath = BaseApplication.getTempRootDir() + "/sharefiles/";

	/** 网盘下载路径 */
	public static final String localDiskDownPath = BaseApplication.getTempRootDir() + "/disk/download/";

	/** 网盘临时路径 */
	public static final String localDiskTempPath = BaseApplication.getTempRootDir() + "/disk/temp/";

	/** 进行初始化操作 */
	public static void init(Context context) {
		// Each folder is made with mkdirs, so missing parent folders are created too. An exception
		// stops the remaining folders from being made and is only printed.
		try {
			File dir = new File(localRecordPath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			dir = new File(tempLocalRecordPath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			dir = new File(localMsgPath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			dir = new File(localImgDownPath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			dir = new File(localSharePath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			dir = new File(localDiskDownPath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得调用照相的输出路径
	 * 
	 * @category getTakePictureOutPath 获得调用照相的输出路径
	 * @return
	 */
	public static String getTakePictureOutPath() {
		// Stays 0 when no XmppManager instance exists, so the file name then ends with 0.
		int iUserId = 0;
		if(XmppManager.getInstance() != null){
			iUserId = XmppManager.getInstance().getUserId();
		}
		// The folder is ensured here as well, so the returned path is usable even if init has not
		// run.
		File dir = new File(AttLocalPath.tempLocalRecordPath);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		userProvider.getUserNameById(iUserId);
		String sDateNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		// Timestamp to the second plus the user id, then .jpg; e.g. for user 25 this is a 14-digit
		// yyyyMMddHHmmss string followed by 25.jpg. Two calls by the same user within one second
		// give the same name.
		String sFileName = sDateNow + iUserId + ".jpg";
		String takePhotoOutPath = tempLocalRecordPath + sFileName;
		return takePhotoOutPath;
	}

}
