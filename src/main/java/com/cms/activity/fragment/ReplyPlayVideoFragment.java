/*
 * Plays a video attachment passed in the arguments under "attachment", downloading it first when
 * no local copy exists. onAttach stores the context, onCreate reads the attachment and sets up the
 * cache and media controller, and onViewCreated wires playback and chooses a source. A cached file
 * path is preferred when that file exists, then the default record path; if neither file is on
 * disk, a download to the default path starts 1500 ms later. DownloadTaskResult shows progress
 * text and, on success, records the file in the upload cache and starts playback.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cms.activity.R;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.common.Util;

import java.io.File;
import java.util.HashMap;

public class ReplyPlayVideoFragment extends Fragment{
	
	public static final String PARAM_LOCAL_PATH = "VEDIO_PATH";
	private VideoView videoView;
	private TextView download_percent_tv;
	private CacheUploadFiles cachefiles;
	private MediaController mediaco;
	private Attachment attachment;
	/**
	 * Set in onAttach, which runs before onCreate, so it is available to onCreate.
	 */
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachment = (Attachment) getArguments().getSerializable("attachment");
		// Without an attachment the fragment shows a toast and stops; onViewCreated checks again
		// and leaves the view idle.
		if (attachment == null) {
			Toast.makeText(context, "\u6587\u4ef6\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
			return;
		}
		cachefiles = CacheUploadFiles.getInstance(context);
		mediaco = new MediaController(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_playvideo, container, false);
		download_percent_tv =  (TextView) v.findViewById(R.id.download_percent_tv);
		videoView=(VideoView)v.findViewById(R.id.play_video_vv);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (attachment == null) {
			return;
		}
		
		videoView.setMediaController(mediaco);
	    mediaco.setMediaPlayer(videoView);
	    videoView.requestFocus();
	    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) { }
	    });
	    
	    CacheUploadFiles.UploadFile uf = cachefiles.getUploadFile(attachment.fileid);
	    if (uf != null) {
	    	// Default path is the record directory plus file id plus extension, the same path
	    	// downloadFiles saves to.
	    	String localpath = AttLocalPath.localRecordPath + attachment.fileid + attachment.fileext;
		    	if (!Util.isNullOrEmpty(uf.localFilePath)) {
		    		File f = new File(uf.localFilePath);
			    	if (f.exists()) {
			    		localpath = uf.localFilePath;
			    	}
		    	}
		    // When the cached path's file is missing, the default path is checked instead before
		    // falling back to a download.
		    File f =new File(localpath);
			if (f.exists()){
				videoView.setVideoPath(localpath);
			    videoView.start();
			}else {
				videoView.postDelayed(new Runnable() {
					@Override
					public void run() { downloadFiles(); }
				}, 1500);
			}
	    }else{
	    	// No cache entry for this file id: download after the same 1500 ms delay as a missing
	    	// file.
	    	videoView.postDelayed(new Runnable() {
				@Override
				public void run() { downloadFiles(); }
			}, 1500);
	    }
	}
	
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	
	private void downloadFiles() {
		// Built with a handler on the main looper.
		AttachmentManager attachManager = new AttachmentManager(context, new AttachmentHandler(context.getMainLooper()));
		// The constructor calls onPreExecute, which writes to download_percent_tv, so this must
		// run after onCreateView.
		DownloadTaskResult downloadResult = new DownloadTaskResult(0, "\u5f85\u4e0b\u8f7d");
		String downloadUrl = PostUrls.HTTP_BASE + "/Attachment/DownloadFile/" + attachment.fileid;
		String savePath = AttLocalPath.localRecordPath + attachment.fileid + attachment.fileext;
		DownloadParam param = new DownloadParam(0, 0, downloadUrl, savePath, downloadResult);
		attachManager.downloadFile(param);
	}
	
	@Override
	public void onPause() {
		videoView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		videoView.resume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		videoView = null;
		super.onDestroy();
	}
	
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult{
		
		protected DownloadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
			onPreExecute();
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			updateItemProgress(position, "\u5f85\u4e0b\u8f7d");
		}

		@Override
		protected void onPostExecute() {
			// A first data value of 1 is taken as success; any other value is treated as failure.
			if(data[0] == 1){
				attachment.localPath = AttLocalPath.localRecordPath + attachment.fileid + attachment.fileext;
				attachment.state = 2;
				// Reads the whole cache map, adds or replaces the entry for this file id and
				// writes it back, so the next open plays from disk.
				HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
				CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
				uf.fileId = attachment.fileid;
				uf.fileExt = attachment.fileext;
				uf.localFilePath = attachment.localPath;
				uf.att = attachment;
				hm.put(attachment.fileid, uf);
				cachefiles.cacheFile(hm);
				download_percent_tv.setVisibility(View.GONE);
				try {
					if (!Util.isNullOrEmpty(attachment.localPath)) {
						videoView.setVideoPath(attachment.localPath);
		    			videoView.start();
					} else {
						Toast.makeText(context, "\u64ad\u653e\u5730\u5740\u89e3\u6790\u9519\u8bef!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "\u64ad\u653e\u5730\u5740\u89e3\u6790\u9519\u8bef!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else {
				attachment.state = 6;
				Toast.makeText(context, "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// Only the status text changes; the position argument is ignored and null is returned.
			download_percent_tv.setText(tip);
			return null;
		}
	}
}
