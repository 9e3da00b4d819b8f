/*
 * Downloads a chat message's attachment and then opens it according to the message type.
 * downloadFile builds the server URL and a local path from the attachment's file id and extension,
 * reports an initial tip, and hands a DownloadParam to AttachmentManager with a
 * ProcessDownLoadResult as its callback. On success that callback records the local path in the
 * attachment and in the CacheUploadFiles index, then notifies onFinish. It then plays audio, shows
 * the image or video screen, or opens any other file. One AsyncMediaPlayer is reused for every
 * audio playback.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cms.activity.ImageViewActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.FileUtil;
import com.cms.db.model.SeaChatMessageInfoImpl;

import java.util.HashMap;

public class ChatFileDownloadTask {
	private AttachmentManager attachmentManager;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private OnDownloadFinishListener onDownloadFinishListener;
	private AsyncMediaPlayer mediaPlay;
	private CacheUploadFiles cachefiles;// 文件缓存
	private Context context;

	public ChatFileDownloadTask(Context context) {
		this.context = context;
		this.cachefiles = CacheUploadFiles.getInstance(context);

		attachmentManager = new AttachmentManager(context, sHandler);
		mediaPlay = new AsyncMediaPlayer("ChatActivity");
	}

	public void downloadFile(int position, SeaChatMessageInfoImpl msgInfo) {

		String downloadUrl = PostUrls.HTTP_BASE + msgInfo.att.downloadPath;
		// This must match the path rebuilt in onPostExecute, since both are localMsgPath plus
		// fileid plus fileext.
		String savePath = AttLocalPath.localMsgPath + msgInfo.att.fileid
				+ msgInfo.att.fileext;
		ProcessDownLoadResult downloadResult = new ProcessDownLoadResult(
				position, "待下载");
		downloadResult.setMsgInfo(msgInfo);
		// Called directly so the listener sees the initial tip before the download is queued.
		downloadResult.onPreExecute();
		DownloadParam downloadParam = new DownloadParam(position, position,
				downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(downloadParam);
	}

	public AsyncMediaPlayer getMediaPlay() {
		return mediaPlay;
	}

	public void setOnDownloadFinishListener(
			OnDownloadFinishListener onDownloadFinishListener) {
		this.onDownloadFinishListener = onDownloadFinishListener;
	}

	public interface OnDownloadFinishListener {
		void onProgress(int position, String tip);

		void onFinish(SeaChatMessageInfoImpl msgInfo, String tip);
	}

	/**
	 * Callback for one download; msgInfo must be set before onPreExecute, because every callback
	 * reads it.
	 */
	class ProcessDownLoadResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		private SeaChatMessageInfoImpl msgInfo;

		public void setMsgInfo(SeaChatMessageInfoImpl msgInfo) {
			this.msgInfo = msgInfo;
		}

		public ProcessDownLoadResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onPreExecute() {
			updateItemProgress(position, tip);
		}

		@Override
		protected View updateItemProgress(int position, String percent) {
			if (onDownloadFinishListener != null) {
				// The listener receives msgInfo.messageid in its position parameter, not the
				// position this object was built with.
				onDownloadFinishListener.onProgress(msgInfo.messageid, percent);
			}
			return null;
		}

		@Override
		protected void onPostExecute() {
			// A data[0] of 1 is treated as success; any other value sets state 6, which skips both
			// the listener and the open step.
			if (data[0] == 1) {
				msgInfo.att.localPath = AttLocalPath.localMsgPath + msgInfo.att.fileid
						+ msgInfo.att.fileext;
				msgInfo.att.state = 2;

				// Adds the entry for this file id to the map from open(), or replaces an existing
				// one, then passes the map to cacheFile.
				HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
				CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
				uf.fileId = msgInfo.att.fileid;
				uf.fileExt = msgInfo.att.fileext;
				uf.localFilePath = msgInfo.att.localPath;
				hm.put(msgInfo.att.fileid, uf);
				cachefiles.cacheFile(hm);
			} else {
				msgInfo.att.state = 6;
			}
			if (msgInfo.att.state == 2) {
				if (onDownloadFinishListener != null) {
					onDownloadFinishListener.onFinish(msgInfo, tip);
				}

				if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO) {
					// Stops any clip already playing before starting this one.
					mediaPlay.stop();
					mediaPlay.play(context, msgInfo.att.localPath, false, 3,
							msgInfo.messageid);
				} else if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_IMAGE) {
					Intent i = new Intent(context, ImageViewActivity.class);
					i.putExtra(ImageViewActivity.PARAM_LOCAL_PATH,
							msgInfo.att.localPath);
					context.startActivity(i);
				} else if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_VEDIO) {
					Intent i = new Intent(context, PlayVideoActivity.class);
					i.putExtra("VEDIO_PATH",
							msgInfo.att.localPath);
					context.startActivity(i);
				} else {
					FileUtil.openFile(context, msgInfo.att.localPath,
							msgInfo.att.fileName);
				}
			}
		}

	}

}
