/*
 * Serializable record for one attachment, shared by upload and download code. Its public fields
 * hold server ids, names, type, state, paths and display text. parseFileType sets the type from an
 * extension and fills in the local path and formatted size from the upload cache.
 */
package com.cms.attachment;

import com.cms.activity.FileListActivity;
import com.cms.base.BaseApplication;
import com.cms.common.Util;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 每一个附件基础属性定义 Begin服务器端
 */
public class Attachment implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 1360063961076476641L;

	/**
	 * 唯一标示
	 */
	public int id;

	/**
	 * 用户Id
	 */
	public int userId;

	/**
	 * 文件所属Id
	 */
	public String fileid;

	public String attaid;

	/**
	 * 文件后缀名<br>
	 */
	public String fileext;

	/**
	 * 文件名字<br>
	 */
	public String fileName;

	/**
	 * The server's bare Name, without fileext (name + fileext is the file name)
	 */
	public String name;

	/**
	 * 文件类型
	 *  1:音频， 2：视频 <br> 3:其它文件  <br>4:图像
	 */
	public int fileType;

	/**
	 * 文件状态
	 */
	public int fileState;

	/**
	 * 删除标记<br>
	 */
	public int isDel;

	/**
	 * 文件存放的路径
	 */
	public String path;

	/**
	 * 文件创建时间
	 */
	public String createtime;

	 /**
     * 文件大小
     */
    public long fileLength;

    /**上传或者下载状态*/
	public int state;

	/**下载路径*/
	public String downloadPath;

	/**本地路径*/
	public String localPath;

	/**提交标记**/
	public int submitFlag;

	public int origin;


	public String loaddingtip;

	/**时长(只有音频和视频才有)**/
	public long timeLength;

	/**文件大小**/
	public String fileSize;
	
	/**是否显示该附件的上拉查看更多提示图片*/
	public boolean showMoreTipPic;
	/**上拉查看更多提示图片的资源id */
	public int moreTipPicResid;
	
	/**时间提示字符串*/
	public String timeTip;

	public Attachment() {
		super();
	}

	public Attachment(String fileId, String fileExt,String fileName) {
		this.fileid = fileId;
		this.fileext = fileExt;
		this.fileName= fileName;
	}

	/**
	 * Returns a fresh record with id, extension and name set to null; no shared instance is kept.
	 */
	public static Attachment getInstance() {
		return new Attachment(null, null, null);
	}

	public int parseFileType(final String fileExtStr) {
		// Null or empty input returns TYPE_ATT and leaves fileType and every other field
		// unchanged.
		int type = AttState.TYPE_ATT;
		if (!Util.isNullOrEmpty(fileExtStr)) {
			// replaceFirst takes a regular expression, so "." removes the first character whatever
			// it is; ".jpg" becomes "jpg".
			if (FileListActivity.isImageFile(fileExtStr.replaceFirst(".", ""))) {
				fileType = AttState.TYPE_IMG;
			} else if (FileListActivity.isVideoFile(fileExtStr.replaceFirst(".", ""))) {
				fileType = AttState.TYPE_MEDIA_VEDIO;
			} else if (FileListActivity.isVoiceFile(fileExtStr.replaceFirst(".", ""))) {
				fileType = AttState.TYPE_MEDIA_VOICE;
			} else {
				fileType = AttState.TYPE_ATT;
			}

			CacheUploadFiles cache = CacheUploadFiles.getInstance(BaseApplication.getContext());
			HashMap<String, CacheUploadFiles.UploadFile> hm = cache.open();
			// The cache is keyed by fileid. A hit replaces localPath with the cached local file
			// path; a miss keeps the current localPath.
			CacheUploadFiles.UploadFile uf = hm.get(fileid);
			if (uf != null) {
				localPath = uf.localFilePath;
			}

			if (localPath != null) {
				File file = new File(localPath);
				if (file.exists()) {
					// Only an existing local file gets a fileSize. The two returned parts are
					// joined with no separator.
					String[] fileSize = FileListActivity.getFormatFilesLength(file.length());
					this.fileSize = fileSize[0] + fileSize[1];
				}
			}
			type = fileType;
		}
		return type;
	}
}
