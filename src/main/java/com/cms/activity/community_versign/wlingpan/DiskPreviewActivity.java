/*
 * Shows a disk file passed in as DOWNLOAD_FILE and lets the user download it, pause the download,
 * open it directly or open it with another app. initView fills in the name, type icon and size,
 * decides through isSupportOpen whether preview is offered, and hides the download button if the
 * file is already in the local download folder. download and openOtherApp first check the final
 * path. If the file is not there, addDownloadFile checks that both the temp path and the final
 * path stay inside their base folders, then hands the file to DiskDownloadManager with a
 * DownloadTaskResult callback. The callback switches between the pre-download and downloading
 * layouts, updates the progress text, and on completion moves the ".temp" file into the download
 * folder and opens it. mIsDownloading blocks repeated starts, and pause and onDestroy clear it.
 */
package com.cms.activity.community_versign.wlingpan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.DiskUtil;
import com.cms.common.FileUtil;
import com.cms.db.model.DiskFilesInfoImpl;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;

public class DiskPreviewActivity extends BaseFragmentActivity implements View.OnClickListener{

	public static final String  DOWNLOAD_FILE = "DOWNLOAD_FILE";
	
	private UIHeaderBarView mHeader;
	private ImageView  img_type;
	private TextView txt_name;
	private TextView txt_support_preview;
	private TextView txt_preview;
	
	private View ly_downloading;
	private View ly_pre_download;
	private Button btn_file_download;
	private Button btn_other_applications;
	private Button btn_pause;
	private TextView txt_download_progress;
	
	
	private DiskFilesInfoImpl mDownloadFile = null; //需要下载的文件
	private boolean           mIsDownloading = false; //是否正在下载
	/**
	 * Set once in initView; only when it is true does tapping txt_preview start the download or
	 * open the file.
	 */
	private boolean           mIsSupportOpen = false; //是否支持直接打开
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disk_preview);
		
		//从参数中得到要下载的对象
		Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	mDownloadFile = (DiskFilesInfoImpl) bundle.getSerializable(DOWNLOAD_FILE);		
        }	
        
		initView();
		initEvents();
	}
	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		this.img_type = (ImageView)findViewById(R.id.img_type);
    	this.txt_name = (TextView)findViewById(R.id.txt_name);
    	this.txt_support_preview = (TextView)findViewById(R.id.txt_support_preview);
    	this.txt_preview = (TextView)findViewById(R.id.txt_preview);
    	
    	if(mDownloadFile!=null) {
    		String strName = mDownloadFile.getFileName();
    		this.txt_name.setText(strName);
    		
    		//标题去掉后缀
    		String name = strName;
    		int index = strName.lastIndexOf(".");
    		// The test is index > 0, so a name that starts with its only dot, such as ".config",
    		// keeps the whole name as the title.
    		if(index > 0) {
    			name = strName.substring(0, index);
    		}
    		
    		//设置标题和文件类型图标
    		mHeader.setTitle(name);
    		int fileType  = DiskUtil.getImageById(mDownloadFile.getFileType());
    		this.img_type.setImageResource(fileType);
    	}
    	
    	//文件是否支持直接打开
    	this.mIsSupportOpen = isSupportOpen(mDownloadFile);
    	if(!this.mIsSupportOpen) {
    		this.txt_support_preview.setText("此文件不支持预览");
    		this.txt_preview.setVisibility(View.INVISIBLE);
    	}
    	
    	ly_downloading = findViewById(R.id.ly_downloading);
		ly_pre_download = findViewById(R.id.ly_pre_download);
		ly_downloading.setVisibility(View.INVISIBLE);
		ly_pre_download.setVisibility(View.VISIBLE);
    	
		btn_file_download = (Button)findViewById(R.id.btn_file_download);
		btn_other_applications = (Button)findViewById(R.id.btn_other_applications);
		btn_pause = (Button)findViewById(R.id.btn_pause);
		txt_download_progress = (TextView)findViewById(R.id.txt_download_progress);
		
		btn_file_download.setOnClickListener(this);
		btn_other_applications.setOnClickListener(this);
		btn_pause.setOnClickListener(this);
		txt_preview.setOnClickListener(this);
		
		//如果文件已经下载就不显示下载按钮
		if(isDownloaded(mDownloadFile)) {
			btn_file_download.setVisibility(View.GONE);
		}
		
		long size = mDownloadFile.getFileSize();
		String strSize = DiskUtil.getPrintSize(size);
		btn_file_download.setText("下载("+strSize+")");
	}
	
	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		
		System.out.println("protected void onDestroy()");
		
		//暂停下载
		this.pause();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//下载按钮
		case R.id.btn_file_download:
			this.download();
			break;
		case R.id.btn_other_applications:
			this.openOtherApp();
			break;
		case R.id.btn_pause:
			this.pause();
			break;
		case R.id.txt_preview:
			if(mIsSupportOpen) {
				this.download();
			}
		default:
			break;
		}
	}
	
	/**
	 * 开始下载
	 */
	private void download() {
		//如果当前未在下载
		if(!mIsDownloading) {
			//检查文件是否已经存在
			String savePath = this.getDownloadFilePath(mDownloadFile);
			File file       = new File(savePath);
			// An existing file at the final path is opened instead of being downloaded again.
			if(file.exists()) {
				FileUtil.openfile(this, file.getAbsolutePath());
			} else {
				//开始下载文件
				this.addDownloadFile(mDownloadFile);
			}
		}
	}
	
	/**
	 * 暂停下载
	 */
	private void pause() {
		mIsDownloading = false;
		// Always resets the layout to the pre-download state, whether or not a download was
		// running.
		DiskDownloadManager.getInstance().pauseDownloadSingle(mDownloadFile);
		ly_downloading.setVisibility(View.INVISIBLE);
		ly_pre_download.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 使用其他应用程序打开预览
	 */
	private void openOtherApp() {
		String savePath = this.getDownloadFilePath(mDownloadFile);
		File file       = new File(savePath);
		if(file.exists()) {
			// An existing file goes to FileUtil.ofile. A missing file falls back to download(),
			// and its completion callback opens the file with openfile.
			FileUtil.ofile(this, file.getAbsolutePath());
		} else {
			this.download();
		}
	}
	
	/**
	 * 获取文件下载到的本地路径
	 */
	private String getDownloadFilePath(DiskFilesInfoImpl info) {
		String fileName  = info.getFileName();
		// The path is the download directory + file name, where a finished download is moved.
		String savePath = AttLocalPath.localDiskDownPath + fileName;
		return savePath;
	}	
	
	/**
	 * 路径是否位于指定目录之内
	 */
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			// Canonical paths resolve ".." and symbolic links. The base gets a trailing separator
			// so that "/a/disk2/x" is not counted as inside "/a/disk". An IOException counts as
			// outside.
			String basePath = new File(baseDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 文件格式是否能直接打开
	 */
	private boolean isSupportOpen(DiskFilesInfoImpl info) {
		boolean isSupportOpen = false;
		//是否可用腾讯浏览
		if(info != null && QbSdk.isTbsCoreInited() && QbSdk.canLoadX5(BaseApplication.getContext())){
			String fileType = info.getFileType();
			String strSupports = "图片,音频,视频,Word,PPT,Excel,PDF,压缩包,文档";
			// This is a substring test on the whole joined list, so a type matches if its text
			// appears anywhere in it.
			if(strSupports.contains(fileType)) {
				isSupportOpen = true;
			}
	    }
		return isSupportOpen;
	}
	
	/**
	 * 文件是否已下载
	 */
	private boolean isDownloaded(DiskFilesInfoImpl info ) {
		String savePath = this.getDownloadFilePath(info);
		File   file     = new File(savePath);
		return file.exists();
	}
	
	/**
	 * 下载文件
	 * @param info
	 */
	private void addDownloadFile(DiskFilesInfoImpl info) {
		
		// Without a file URL nothing starts and mIsDownloading stays false, so a later tap can try
		// again.
		if(info == null || info.getFileUrl() == null || info.getFileUrl().isEmpty()){
			return;
		}
		
		// The url and the file name are both joined into paths. If either resulting path resolves
		// outside its base folder, for example through "..", the download is not started.
		if(!isInsideFolder(AttLocalPath.localDiskTempPath, AttLocalPath.localDiskTempPath + info.getFileUrl()+"/"+info.getFileName())
				|| !isInsideFolder(AttLocalPath.localDiskDownPath, AttLocalPath.localDiskDownPath + info.getFileName())) {
			return;
		}
		
		mIsDownloading = true;
		//开始下载文件!!!
		this.startDownloadFile(info);
	}
	
	/**
	 * 执行下载
	 * @param info
	 */
	private void startDownloadFile(DiskFilesInfoImpl info) {
		// Uses position 0 and a waiting tip. onPreExecute is called directly so the downloading
		// layout appears before the manager takes over.
		DownloadTaskResult result = new DownloadTaskResult(0, "等待下载");
		result.recInfo = info;
        result.onPreExecute();
		DiskDownloadManager.getInstance().downloadFileSingle(info, result);
	}
	
    class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

        public DiskFilesInfoImpl recInfo;

		protected DownloadTaskResult(int position, String tip,
				long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// Cancelling only refreshes the progress label from the latest data.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			ly_downloading.setVisibility(View.VISIBLE);
			ly_pre_download.setVisibility(View.INVISIBLE);
			String strSize = DiskUtil.getPrintSize(mDownloadFile.getFileSize());
			txt_download_progress.setText("下载中...(0KB/"+strSize+")");
		}

		@Override
		protected void onPostExecute() {
			DiskFilesInfoImpl info = recInfo;
			// In this callback a data[0] of 1 marks a finished download, while updateItemProgress
			// reads the same slot as the downloaded size.
			if (data[0] == 1L) {
				String tempFileName = info.getFileName() +".temp";
				// The partial file lives in the temp folder under a fileUrl subfolder, with
				// ".temp" appended, e.g. temp + "abc/report.pdf.temp".
				File fileTemp = new File(AttLocalPath.localDiskTempPath + info.getFileUrl()+"/"+ tempFileName);
				if (fileTemp.exists() && !fileTemp.isDirectory()
						&& isInsideFolder(AttLocalPath.localDiskTempPath, fileTemp.getPath())
						&& isInsideFolder(AttLocalPath.localDiskDownPath, AttLocalPath.localDiskDownPath + info.getFileName())) {					
					// 将其移动到downLoadPath目录下
					File file = new File(AttLocalPath.localDiskDownPath + info.getFileName());
					// renameTo returns false if the move fails. The file is then neither reported
					// nor opened, but the layout below is still reset.
					boolean result = fileTemp.renameTo(file);
					if (result) {
						Toast.makeText(DiskPreviewActivity.this, "文件已保存在: " + file.getAbsolutePath(),Toast.LENGTH_LONG).show();
						
						//打开下载的文件
						FileUtil.openfile(DiskPreviewActivity.this, file.getAbsolutePath());
					}
				}
			}
			
			// Runs on every completion, whatever data[0] held, and returns the screen to its
			// pre-download state.
			btn_file_download.setVisibility(View.GONE);
			ly_downloading.setVisibility(View.INVISIBLE);
			ly_pre_download.setVisibility(View.VISIBLE);
			mIsDownloading = false;
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// Updates the label only when at least the downloaded size and the total size are
			// present. For example, values 512000 and 1024000 are shown through getPrintSize as
			// downloaded/total. Returns null because there is no list row to hand back.
			if (data != null && data.length > 1) {
				long downloadSize = data[0];
				long fileSize     = data[1];
				String strDownloadSize = DiskUtil.getPrintSize(downloadSize);
				String strSize         = DiskUtil.getPrintSize(fileSize);
				txt_download_progress.setText("下载中...("+strDownloadSize+"/"+strSize+")");
			}
			return null;
		}
    }
	
}
