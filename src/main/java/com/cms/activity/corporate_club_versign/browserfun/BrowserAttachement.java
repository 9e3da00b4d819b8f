/*
 * Downloads one remote attachment to a local file, records it in the upload-file cache and opens
 * it. The constructor derives the cache key, the extension and the save path. open() shows a
 * progress dialog and starts the download through an AttachmentManager bound to the main looper.
 * The inner result handler dismisses the dialog, then either caches and opens the file or shows an
 * error toast.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.FileListActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.FileUtil;

import java.io.File;
import java.util.HashMap;

/***
 * 
 *附件
 */
public class BrowserAttachement {
	private final Context context;
	private final AttachmentManager attachManager;
	/**
	 * Set to 5 when the result handler is created, 2 on success and 6 on failure.
	 */
	private int downloadState;
	private String downloadUrl, fileName, fileId, fileExt;
	private String savePath;
	private CacheUploadFiles cachefiles;
	private  CProgressDialog pd;

	public BrowserAttachement(Context cxt,  String downloadUrl,
			String fileName)
	{
		context = cxt;
		this.downloadUrl = downloadUrl;
		attachManager = new AttachmentManager(context,
				new AttachmentHandler(context.getMainLooper()));
		this.fileName=fileName;
		fileId = FileListActivity.getPathFileName(downloadUrl);
		fileExt = FileListActivity.getSuffix(fileName);
		// If getPathFileName returns abc and getSuffix returns pdf, the file is saved as
		// localRecordPath followed by abc.pdf, so every download of the same URL writes the same
		// file.
		savePath = AttLocalPath.localRecordPath + fileId + "." + fileExt;
		cachefiles = CacheUploadFiles.getInstance(cxt);

	}

	public void open()
	{
		pd = new CProgressDialog(context);
		pd.setMsg("正在加载...");
		pd.show();
		downloadFiles();
	}

	private void downloadFiles() {

		DownloadTaskResult downloadResult = new DownloadTaskResult(0, "待下载...");
		DownloadParam param = new DownloadParam(0, 0,downloadUrl, savePath,
				downloadResult);
		attachManager.downloadFile(param);
	}

	
	private class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected DownloadTaskResult(int position, String tip,
				long... data) {
			super(position, tip, data);
			// Runs during construction, so downloadState changes as soon as downloadFiles builds
			// this handler, before the request is queued.
			onPreExecute();
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			updateItemProgress(position, tip);
			downloadState = 5;
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			return null;
		}

		@Override
		protected void onPostExecute() {
			if (pd != null)
				pd.dismiss();
			// Only a first data value of 1 takes the caching path; any other value takes the error
			// branch.
			if (data[0] == 1) {
				downloadState = 2;
				// The whole cache map is read, the entry under fileId is replaced and the map is
				// written back, so an older entry for the same id is overwritten.
				HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
				CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
				uf.fileId = fileId;
				uf.fileExt = fileExt;
				uf.localFilePath = savePath;
				hm.put(fileId, uf);
				cachefiles.cacheFile(hm);
				if (downloadState == 2)
					FileUtil.open(context, new File(savePath));
			} else {
				downloadState = 6;
				Toast.makeText(context, "下载出错！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
