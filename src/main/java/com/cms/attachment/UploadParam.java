/*
 * Carries what one upload needs, from list position and item id to file path, URLs, form fields
 * and result handler, in public fields set by the constructor.
 */
package com.cms.attachment;

import java.util.HashMap;

public class UploadParam {
	public int position;
	public int itemInfoId;
	public String filePath;
	public String queryUrl;
	public String postUrl;
	public HashMap<String, String> formParams;
	public AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult;
	
	/**
	 * The formParams map is stored by reference, so later changes to that map show here.
	 */
	public UploadParam(int position,int itemInfoId,String filePath,String queryUrl,String postUrl,HashMap<String, String> formParams,AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult){
		this.position = position;
		this.itemInfoId = itemInfoId;
		this.filePath = filePath;
		this.queryUrl = queryUrl;
		this.postUrl = postUrl;
		this.formParams = formParams;
		this.attachmentHandlerResult = attachmentHandlerResult;
	}
}
