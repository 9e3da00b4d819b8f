/*
 * Plays a video attachment that arrives as the "attachment" extra. It looks up a cached record for
 * the file id and plays a local copy when one exists. It prefers the recorded localFilePath,
 * otherwise a default path under localRecordPath. If there is no record or no file, it schedules a
 * download 1.5 seconds later through AttachmentManager. DownloadTaskResult shows the progress
 * text, and on success it stores a cache record and starts playback; on failure it marks the
 * attachment and shows a toast. The activity closes when playback ends.
 */
package com.cms.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.Util;

import java.io.File;
import java.util.HashMap;

public class ReplyPlayVideoActivity extends BaseFragmentActivity {
	private VideoView videoView;
	private MediaController mediaco;
	private Attachment attachment;
	private CacheUploadFiles cachefiles;
	public static final String PARAM_LOCAL_PATH="VEDIO_PATH";
	private TextView download_percent_tv;
	/**
	 * Kept so that onDestroy can cancel a download that is still pending.
	 */
	private Runnable downloadRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		attachment = (Attachment)getIntent().getSerializableExtra("attachment");
		// Returning here keeps the code below from using a missing attachment.
		if(attachment==null){
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cachefiles =CacheUploadFiles.getInstance(this);
		mediaco = new MediaController(this);
		download_percent_tv= (TextView) findViewById(R.id.download_percent_tv);
		
		videoView = (VideoView) findViewById(R.id.play_video_vv);
		// Links the controller and the view both ways so the on-screen controls drive this view.
		videoView.setMediaController(mediaco);
		mediaco.setMediaPlayer(videoView);
		videoView.requestFocus();
		//播放完成回调  
		videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
		@Override  
		public void onCompletion(MediaPlayer mp) {
			finish();
		}    });
		
		CacheUploadFiles.UploadFile uf = cachefiles.getUploadFile(attachment.fileid);
		if(uf!=null){
			// This is the same path that downloadFiles saves to. For example, file id "abc" with
			// ext ".mp4" gives localRecordPath + "abc.mp4".
			String localpath = AttLocalPath.localRecordPath+attachment.fileid+attachment.fileext;
			if(!Util.isNullOrEmpty(uf.localFilePath)){
				File f = new File(uf.localFilePath);
				if(f.exists()){
					localpath = uf.localFilePath;
				}
			}
			File f = new File(localpath);
			if(f.exists()){
				// 设置路径      
				videoView.setVideoPath(localpath);  
				// 开始播放视频       
				videoView.start();       
			}
			else{
				//缓存没被清理,有一次找到记录,文件却已被删除的情况
				videoView.postDelayed(downloadRunnable = new Runnable() {
					@Override
					public void run() {
						downloadFiles();
					}
				}, 1500);
			}
		}
		else{
			videoView.postDelayed(downloadRunnable = new Runnable() {
				@Override
				public void run() {
					downloadFiles();
				}
			}, 1500);
		}
		
	}
	
	/**
	 * 下载附件
	 */
	private void downloadFiles() {
		AttachmentManager attachManager = new AttachmentManager(this, new AttachmentHandler(getMainLooper()));
		//开始下载
		int position = 0;
		DownloadTaskResult downloadResult = new DownloadTaskResult(position, "待下载");
		String downloadUrl= PostUrls.HTTP_BASE+"/Attachment/DownloadFile/"+attachment.fileid;
		String savePath = AttLocalPath.localRecordPath+attachment.fileid+attachment.fileext;
		DownloadParam param = new DownloadParam(position, 0, downloadUrl, savePath, downloadResult);
		attachManager.downloadFile(param);
	}
	
	
	@Override
	protected void onPause() {
		videoView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (videoView != null && downloadRunnable != null) {
			videoView.removeCallbacks(downloadRunnable);
		}
		// The view is released only when the activity is really finishing.
		if (isFinishing()) {
			videoView = null;
		}
		super.onDestroy();
	}
	
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		protected DownloadTaskResult(int position, String tip, long...data) {
			super(position, tip, data);
			// Calling onPreExecute here shows "待下载" as soon as the object is built, so
			// download_percent_tv must already be set.
			this.onPreExecute();
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			updateItemProgress(position, "待下载");
		}

		@Override
		protected void onPostExecute() {
			// A value of 1 in data[0] takes the success branch; any other value is treated as a
			// failure.
			if (data[0] == 1) {
				attachment.localPath = AttLocalPath.localRecordPath+attachment.fileid+attachment.fileext;
				attachment.state = AttState.STATE_DOWNLOAD_OVER;
				
				// Adds a record keyed by file id and writes the whole map back, so the next open
				// of this attachment finds the local file.
				HashMap<String,CacheUploadFiles.UploadFile> uploadFilesMap = cachefiles.open();
				CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
				uf.fileId = attachment.fileid;
				uf.fileExt =attachment.fileext;
				uf.localFilePath = attachment.localPath;
				uf.att = attachment;
				uploadFilesMap.put(attachment.fileid, uf);
				cachefiles.cacheFile(uploadFilesMap);
				
				
				// Hides the progress text before playback starts.
				download_percent_tv.setVisibility(View.GONE);
				try {
					if (!Util.isNullOrEmpty(attachment.localPath)) {
						videoView.setVideoPath(attachment.localPath);
						videoView.start();
					}
					else{
						Toast.makeText(ReplyPlayVideoActivity.this, "播放地址解析错误!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ReplyPlayVideoActivity.this, "播放地址解析错误!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				attachment.state = AttState.STATE_DOWNLOAD_FAIL;
				Toast.makeText(ReplyPlayVideoActivity.this, "文件下载失败!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			download_percent_tv.setText(tip);
			return null;
		}
	}
}
