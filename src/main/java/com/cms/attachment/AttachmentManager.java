/*
 * Entry point for attachment transfers. It prepares local folders and post URLs when created, then
 * schedules uploads and downloads on an AttachmentThreadPool and reports through the
 * AttachmentHandler it was given. Each upload first runs an AuthorityRunnable on
 * ThreadUtils.SERIAL_EXECUTOR, and only its success callback adds the token and other form fields
 * and queues the upload runnables. Each task is keyed as itemInfoId_position, and the cancel
 * methods pass an itemInfoId to the pool.
 */
package com.cms.attachment;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.cms.attachment.AttachmentHandler.BaseAttachmentHandlerResult;
import com.cms.attachment.AttachmentThreadPool.ThreadPoolHandlerResult;
import com.cms.attachment.AuthorityRunnable.OnAuthorityListener;
import com.cms.base.BaseApplication;
import com.cms.common.FileUtil;
import com.cms.common.SDCardUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;

import java.io.File;
import java.util.List;

/**
 * 类注解<br>
 * 附件处理Begin服务器端视频、图像、录音、文件<br>
 */
public class AttachmentManager {

	/** 实例上下文接口 */
	private final Context sContext;

	/** 用于主线程消息处理的handler */
	private final AttachmentHandler sHandler;

	/** 线程池 */
	private final AttachmentThreadPool threadPool = new AttachmentThreadPool();

	public AttachmentManager(Context context, AttachmentHandler handler) {
		sContext = context;
		sHandler = handler;
		// init runs in the constructor, so the attachment folders and PostUrls are set up before
		// any transfer is queued.
		init(context);
	}

	private void init(Context context) {
		AttLocalPath.init(context);
		PostUrls.init(context);
	}

	public void execTaskResultRunnable(final BaseAttachmentHandlerResult handleTaskResult) {
	
		// 发送消息到主界面线程
		final AttachmentHandler sHandler = this.sHandler;
		// obtainMessage binds the message to this handler, so sendToTarget delivers
		// MESSAGE_POST_RESULT on the handler's looper, where handleMessage calls onPostExecute.
		Message message = sHandler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT,handleTaskResult);
		message.sendToTarget();
	}

	public void uploadFile(final UploadParam uploadParam, final AuthorityRunnable.OnAuthorityListener authorityListener) {
		AuthorityRunnable authorityRunnable = new AuthorityRunnable(sContext, uploadParam.position, new OnAuthorityListener() {
			@Override
			public void authoritySuccess(String token, int position) {
				// The caller's listener hears of success before the upload is built and queued.
				if(authorityListener!=null) {
					authorityListener.authoritySuccess(token, position);
				}
				SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(BaseApplication.getContext());
				// rootid falls back to -1 when no value is stored, and client is always sent as 3.
				int rootid = sharedPrefsUtils.getParam("rootid", -1);
				uploadParam.formParams.put("token", String.valueOf(token));
				uploadParam.formParams.put("client", String.valueOf(3));
				uploadParam.formParams.put("rootid", rootid+"");
				ThreadPoolHandlerResult threadPoolHandlerResult = new ThreadPoolHandlerResult(uploadParam.position, "");
				// The result object gets the item id and the pool's collection of upload futures.
				threadPoolHandlerResult.setItemInfoId(uploadParam.itemInfoId);
				threadPoolHandlerResult.setFutures(threadPool.getUpFileFuture());
				FileUploaderRunnable uploaderRunnable = new FileUploaderRunnable(uploadParam.filePath,uploadParam.queryUrl, uploadParam.postUrl, uploadParam.formParams,
						sHandler, uploadParam.attachmentHandlerResult, threadPoolHandlerResult,true);
				// Key example: itemInfoId 42 with position 3 gives "42_3". Here position is the
				// callback argument, while the result object uses uploadParam.position.
				threadPool.upload(uploadParam.itemInfoId+"_"+position, uploaderRunnable);
			}
			@Override
			public void authorityFailure() {
				if(authorityListener!=null) {
					authorityListener.authorityFailure();
				}
			}
		});
		authorityRunnable.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
 
	}

	public void uploadFiles(final List<UploadParam> uploadParams, final AuthorityRunnable.OnAuthorityListener authorityListener) {

		// One authorization covers the whole list, with -1 as its position. If it fails, none of
		// the files is queued.
		AuthorityRunnable authorityRunnable = new AuthorityRunnable(sContext, -1, new OnAuthorityListener() {
			@Override
			public void authoritySuccess(String token, int position) {
				if(authorityListener!=null) {
					authorityListener.authoritySuccess(token, position);
				}
				SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(BaseApplication.getContext());
				int rootid = sharedPrefsUtils.getParam("rootid", -1);
				
				// The same token and rootid go into every parameter's form map; an empty list
				// queues nothing.
				for (UploadParam up : uploadParams) {
					up.formParams.put("token", String.valueOf(token));
					up.formParams.put("client", String.valueOf(3));
					up.formParams.put("rootid", rootid+"");
					ThreadPoolHandlerResult threadPoolHandlerResult = new ThreadPoolHandlerResult(up.position, "");
					threadPoolHandlerResult.setItemInfoId(up.itemInfoId);
					threadPoolHandlerResult.setFutures(threadPool.getUpFileFuture());
					FileUploaderRunnable uploaderRunnable = new FileUploaderRunnable(up.filePath, up.queryUrl,
							up.postUrl, up.formParams, sHandler, up.attachmentHandlerResult, threadPoolHandlerResult,true);
					threadPool.upload(up.itemInfoId+"_"+up.position, uploaderRunnable);

				}
			}

			@Override
			public void authorityFailure() {
				if(authorityListener!=null) {
					authorityListener.authorityFailure();
				}
			}
		});
		authorityRunnable.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * @param downloadParam
	 */
	public void downloadFile(final DownloadParam downloadParam) {
		// When storage is unavailable, only a short toast is shown and nothing is queued, so no
		// download callback fires from this call.
		if (!SDCardUtil.isStorageAvailable(sContext)) {
			Toast.makeText(sContext, "存储卡不可用", Toast.LENGTH_SHORT).show();
		}else{
			ThreadPoolHandlerResult threadPoolHandlerResult = new ThreadPoolHandlerResult(downloadParam.position, "");
			threadPoolHandlerResult.setItemInfoId(downloadParam.itemInfoId);
			threadPoolHandlerResult.setFutures(threadPool.getLoadFileFuture());
			FileDownloaderRunnable downloaderRunnable = new FileDownloaderRunnable(downloadParam.downloadUrl,
					downloadParam.savePath, downloadParam.isPauseDownload, sHandler, downloadParam.attachmentHandlerResult,
					threadPoolHandlerResult);
			threadPool.download(downloadParam.itemInfoId+"_"+downloadParam.position, downloaderRunnable);
		}
	}

	public void downloadFiles(final List<DownloadParam> downloadParams) {
		if (!SDCardUtil.isStorageAvailable(sContext)) {
			Toast.makeText(sContext, "存储卡不可用", Toast.LENGTH_SHORT).show();
		}else{
			// Storage is checked once for the whole list, and each entry then gets its own
			// runnable keyed itemInfoId_position.
			for (DownloadParam downloadParam : downloadParams) {
				ThreadPoolHandlerResult threadPoolHandlerResult = new ThreadPoolHandlerResult(downloadParam.position, "");
				threadPoolHandlerResult.setItemInfoId(downloadParam.itemInfoId);
				threadPoolHandlerResult.setFutures(threadPool.getLoadFileFuture());
				FileDownloaderRunnable downloaderRunnable = new FileDownloaderRunnable(downloadParam.downloadUrl,
						downloadParam.savePath, downloadParam.isPauseDownload, sHandler, downloadParam.attachmentHandlerResult,
						threadPoolHandlerResult);
				threadPool.download(downloadParam.itemInfoId+"_"+downloadParam.position, downloaderRunnable);
			}
		}
	}

	public void cancelDownload(String itemInfoId) {
		// Passes only itemInfoId, without the _position suffix used when queuing.
		threadPool.cancelDownload(itemInfoId);
	}

	public void cancelUpload(String itemInfoId) {
		threadPool.cancelUpload(itemInfoId);
	}

	public void cancelAll(){
		threadPool.cancelAllDownload();
		threadPool.cancelAllUpload();
	}

	public void deleteFile(String deletePath) {
		File f = new File(deletePath);
		// A missing path is ignored, and the boolean result of delete is not checked.
		if (f.exists()) {
			f.delete();
		}

	}

	public void copyFile(String scrFilePath, String desFilePath) {
		try {
			// Any copy failure is printed and swallowed, so the caller cannot tell whether the
			// copy succeeded.
			FileUtil.copyFile(scrFilePath, desFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
