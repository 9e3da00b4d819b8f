package com.cms.attachment;

/**
 * 功能：附件状态接口<br>
 */
public class AttState {

	/**
	 * These arrays refer to constants declared below. That works because static final int
	 * constants are inlined at compile time. The download set does not include
	 * STATE_DOWNLOAD_PAUSE, so isDownloadState(8) returns false.
	 */
	private static final int downloadState[] = {
			AttState.STATE_WAIT_DOWNLOAD, AttState.STATE_DOWNLOAD_OVER, AttState.STATE_DOWNLOADING, AttState.STATE_DOWNLOAD_FAIL};

	/**
	 * The upload set covers states 1, 3, 4 and 7. State values must stay distinct from the
	 * download states for both checks to hold.
	 */
	private static final int uploadState[] = {
			AttState.STATE_WAIT_UPLOAD, AttState.STATE_UPLOAD_OVER, AttState.STATE_UPLOADING, AttState.STATE_UPLOAD_FAIL };

	//附件状态
	/** 等待下载 */
	public static final int STATE_WAIT_DOWNLOAD = 0;

	/** 下载完成 */
	public static final int STATE_DOWNLOAD_OVER = 2;

	/** 下载中 */
	public static final int STATE_DOWNLOADING = 5;

	/** 下载失败 */
	public static final int STATE_DOWNLOAD_FAIL = 6;

	/** 下载暂停 */
	public static final int STATE_DOWNLOAD_PAUSE = 8;

	/** 等待上传 */
	public static final int STATE_WAIT_UPLOAD = 1;

	/** 上传完成 */
	public static final int STATE_UPLOAD_OVER = 3;

	/** 上传中 */
	public static final int STATE_UPLOADING = 4;

	/** 上传失败 */
	public static final int STATE_UPLOAD_FAIL = 7;


	//附件类型
	/** 音频 */
	public static final int TYPE_MEDIA_VOICE = 1;

	/** 视频 */
	public static final int TYPE_MEDIA_VEDIO = 2;

	/** 附件 */
	public static final int TYPE_ATT = 3;

	/** 图 */
	public static final int TYPE_IMG = 4;

	//附件提交标志
	/**无需提交**/
	public static final int FLAG_SUBMIT_NO = 0;

	/**需要提交**/
	public static final int FLAG_SUBMIT_YES = 1;

	/**
	 * 判断相应状态下载状态
	 * @param state 需要判断的状态
	 * @return 状态处于下载状态返回true,否则返回false
	 */
	public static boolean isDownloadState(int state) {
		// Linear scan over the four states. Any value outside the set returns false.
		boolean flag = false;
		for (int s : downloadState) {
			if(s == state) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 判断相应状态上传状态
	 * @param state 需要判断的状态
	 * @return 状态处于上传状态返回true,否则返回false
	 */
	public static boolean isUploadState(int state) {
		boolean flag = false;
		for (int s : uploadState) {
			if(s == state) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 是否是语音
	 * @param type 待判断类型
	 * @return true表示是语音类型，否则不是。
	 */
	public static boolean isVoice(int type) {
		return type == TYPE_MEDIA_VOICE;
	}

	/**
	 * 是否是视频
	 * @param type
	 * @return true表示是视频类型，否则不是。
	 */
	public static boolean isVideo(int type) {
		return type == TYPE_MEDIA_VEDIO;
	}

}
