/*
 * Carries everything one download task needs: list position, item id, source URL, target path,
 * pause flag and the result object to report through.
 */
package com.cms.attachment;

public class DownloadParam {
	public DownloadParam(int position, int itemInfoId, String downloadUrl, String savePath,
			AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult) {
		super();
		this.position = position;
		this.itemInfoId = itemInfoId;
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.attachmentHandlerResult = attachmentHandlerResult;
	}

	public int position;
	public int itemInfoId;
	public String downloadUrl;
	public String savePath;
	/**
	 * Defaults to false until a caller sets it.
	 */
	public boolean isPauseDownload;
	public AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult;
}
