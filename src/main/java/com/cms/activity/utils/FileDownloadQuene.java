/*
 * Queues attachment downloads behind a process-wide singleton and mirrors their progress into list
 * rows, a download-info map held by the application object, and an upload-file cache. enqueue
 * builds the download URL and save path from the attachment's file id and extension, hands a
 * DownloadParam to AttachmentManager and records it by list position in a static map. setListView
 * later points every recorded result at a new ListView. Each DownloadTaskResult takes progress
 * callbacks and redraws the matching visible row. On success it stores the file in
 * CacheUploadFiles and, for fileType 1, plays it through the shared AsyncMediaPlayer, whose
 * playVoice entry is reset to 0 when playback ends or fails.
 */
package com.cms.activity.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseApplication;
import com.cms.base.widget.RoundProgressBar;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.WorkAttachmentInfo;

import java.util.HashMap;
import java.util.Set;

public class FileDownloadQuene {
	/**
	 * Created by the first getInstance call; the Context given then is kept, and contexts passed
	 * to later calls are ignored.
	 */
	private static FileDownloadQuene quene;
	private Context context;
	/**
	 * Static and keyed by list position, so enqueueing the same position again replaces the
	 * earlier entry; an entry is removed only when its download succeeds.
	 */
	private static final HashMap<Integer,DownloadParam> cacheDownloadInfo = new HashMap<Integer,DownloadParam>();
	private AttachmentManager attachManager;
	private CacheUploadFiles cachefiles;
	private ListView listView;
	/**
	 * Play state per list position; the playback listener puts 0 for a position when its audio
	 * finishes or fails.
	 */
	private final HashMap<Integer,Integer> playVoice = new HashMap<Integer,Integer>();
	private AsyncMediaPlayer mediaPlay;
	private FileDownloadQuene(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances.
	 */
	public static synchronized FileDownloadQuene getInstance(Context context) {
		if (quene == null) {
			quene = new FileDownloadQuene(context);
		}
		return quene;
	}

	private void init() {
		attachManager = new AttachmentManager(this.context, new AttachmentHandler(this.context.getMainLooper()));
		cachefiles = CacheUploadFiles.getInstance(context);
		mediaPlay = new AsyncMediaPlayer("FilesAdapter");
	}
	
	/**
	 * Each stored param's result is cast to DownloadTaskResult, which holds for params created by
	 * enqueue. The loop lets downloads started from an earlier list update rows of the new one.
	 * This method is not synchronized with enqueue.
	 */
	public void setListView(ListView listView){
		this.listView = listView;
		Set<Integer> keys =cacheDownloadInfo.keySet();
		for(Integer k :keys)
		{
			DownloadParam param = cacheDownloadInfo.get(k);
			if(param != null)
				((DownloadTaskResult)param.attachmentHandlerResult).setParentListView(listView);
		}
	}

	public synchronized  void enqueue(ListView listView, int pos, WorkAttachmentInfo att) {
		// The trailing 0L and 100L become the result's data values; onPostExecute later treats
		// data[0] == 1 as success.
		DownloadTaskResult downloadResult= new FileDownloadQuene.DownloadTaskResult(context, listView, pos, "正在等待...", att, 0L, 100L);
		// Example: file id "f1" with extension ".doc" downloads from HTTP_BASE +
		// "/Attachment/DownloadFile/f1" and is saved as localRecordPath + "f1.doc", the same path
		// onPostExecute records as localPath.
		String downloadUrl = PostUrls.HTTP_BASE + "/Attachment/DownloadFile/" + att.getAttachmentfileid();
		String savePath = AttLocalPath.localRecordPath + att.getAttachmentfileid() + att.getAttachmentext();

		DownloadParam param = new DownloadParam(pos, pos, downloadUrl, savePath, downloadResult);
		this.attachManager.downloadFile(param);
		cacheDownloadInfo.put(pos, param);
	}

	public void cancel(int pos) {
		// enqueue passes pos as both of DownloadParam's first two arguments, and this key joins
		// them with an underscore, e.g. 3 gives "3_3".
		this.attachManager.cancelDownload(pos + "_" + pos);
	}

	public HashMap<Integer,Integer> getPlayVoice()
	{
		return this.playVoice;
	}
	
	public AsyncMediaPlayer getMediaPlay()
	{
		return this.mediaPlay;
	}
	
	/**
	 * Per-download callback object that keeps the Attachment and its WorkAttachmentInfo wrapper in
	 * step and knows which ListView row to redraw.
	 */
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		private Attachment att;
		private Context mContext;
		private ListView parentListView;
		private WorkAttachmentInfo workAtt;
		protected DownloadTaskResult(Context context ,ListView parentListView, int pos, String tip, WorkAttachmentInfo att, long... data) {
			super(pos, tip, data);
			this.att = att.att;
			this.workAtt= att;
			this.mContext = context;
			this.parentListView = parentListView;
			// Running onPreExecute here sets state 5 on both objects and pushes the initial tip as
			// soon as the result is built in enqueue.
			onPreExecute();
		}
		
		public ListView getParentListView() {
			return parentListView;
		}

		
		public void setParentListView(ListView parentListView) {
			this.parentListView = parentListView;
		}

		@Override
		protected void onCancel() {
			updateItemProgress(this.position, this.tip);
		}

		@Override
		protected void onPreExecute() {
			this.att.state = 5;
			this.workAtt.downloadState = 5;
			updateItemProgress(this.position, this.tip);
		}

		@Override
		protected void onPostExecute() {
			Attachment attach = this.att;
			// data[0] equal to 1 is the only success case; any other value takes the failure
			// branch with state 6.
			if (this.data[0] == 1L) {
				attach.localPath = AttLocalPath.localRecordPath + attach.fileid + attach.fileext;
				attach.state = 2;
				this.workAtt.downloadState = 2;
				this.workAtt.setFileInLocalSaved(true);
				// Reads the whole cache map, adds or replaces this file's entry under its file id,
				// and writes the map back so the downloaded file can be found locally later.
				HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
				CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
				uf.fileId = attach.fileid;
				uf.fileExt = attach.fileext;
				uf.localFilePath = attach.localPath;
				uf.att = attach;
				hm.put(attach.fileid, uf);
				cachefiles.cacheFile(hm);
				// Only successful downloads leave cacheDownloadInfo; failed ones keep their param
				// and are still re-pointed by setListView.
				cacheDownloadInfo.remove(position);
			} else {
				attach.state = 6;
				this.workAtt.downloadState = 6;
			}
			updateItemProgress(this.position, this.tip);
			// Attachments of fileType 1 start playing right after a successful download.
			if (attach.state == 2 && attach.fileType == 1) {
				playVoiceFile(position, attach);
			}
		}
		
		@Override
		protected View updateItemProgress(int position, String tip) {
			// Attachments of fileType 1 skip all row and application-state updates, so their
			// progress is never shown here.
			if(this.att.fileType!=1)
			{
				
				if(this.parentListView!= null)
				{
					int firstVisiablePosition = this.parentListView.getFirstVisiblePosition();
			        int lastVisiablePosition = this.parentListView.getLastVisiblePosition();
			        ViewGroup view = null;
			        // The position is shifted by one to find the list row, and the list's adapter
			        // is cast to HeaderViewListAdapter in playVoiceFile. Example: position 4 with
			        // first visible 3 and last visible 9 uses child 4 - 3 + 1 = 2. Off-screen rows
			        // leave view null, so only the bookkeeping below runs.
			        if(position + 1 >= firstVisiablePosition && position + 1 <= lastVisiablePosition) {
			            view = (ViewGroup)this.parentListView.getChildAt(position-firstVisiablePosition +1);
			        }
			        
					if(  view != null)
					{
						RelativeLayout download_progress_rl =(RelativeLayout)view.findViewById(R.id.download_progress_rl);
						RoundProgressBar download_progressBar =(RoundProgressBar)view.findViewById(R.id.download_progressBar);
						TextView percent_tv =(TextView)view.findViewById(R.id.percent_tv);
						if(percent_tv != null && download_progressBar != null  && tip != null)
						{
							// Waiting, success, failure and paused tips are status words; any
							// other tip is treated as a percentage string such as "37%".
							if(tip.indexOf("正在等待") != -1 || tip.indexOf("成功") != -1 
								  || tip.indexOf("失败") != -1 || tip.indexOf("已暂停") != -1 )
							{
								if(!tip.equals("正在等待"))
									download_progress_rl.setVisibility(View.GONE);
								if(tip.equals("成功"))
								{
									
									percent_tv.setText("已下载");
								}else if(tip.equals("失败"))
								{
									ImageView download_start_iv =(ImageView)view.findViewById(R.id.download_start_iv);
									download_start_iv.setVisibility(View.VISIBLE);	
									percent_tv.setText("失败");
								}else if(tip.equals("已暂停"))
								{
									ImageView download_start_iv =(ImageView)view.findViewById(R.id.download_start_iv);
									download_start_iv.setVisibility(View.GONE);
									ImageView download_pause_iv =(ImageView)view.findViewById(R.id.download_pause_iv);
									download_pause_iv.setVisibility(View.VISIBLE);	
									percent_tv.setText("已暂停");
								}else
								{
									percent_tv.setText(tip);
								}
							}else
							{
								download_progress_rl.setVisibility(View.VISIBLE);
								percent_tv.setText("正在下载("+ tip + ")");
								// Stripping "%" leaves the number for the round bar; a tip that is
								// still not an integer is logged and the bar keeps its last value.
								String t = tip.replace("%", "");
								if (!Util.isNullOrEmpty(t)) {
									try {
										download_progressBar.setProgress(Integer.parseInt(t));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// The shown text is copied back so a rebuilt row can show the same
							// status.
							this.workAtt.downloadTip = percent_tv.getText().toString();
						}
					}
				}
				
				// This bookkeeping runs whether or not a row is visible, so the application's
				// download-info map keeps the latest state for every position.
				if(tip != null){
					String statetip = tip;
					int percent = 0;
					// State stays 5 for a waiting tip and for a status tip that only contains a
					// keyword without equalling it, such as the initial "正在等待...".
					int downloadState=5;
					if(tip.indexOf("正在等待") != -1 || tip.indexOf("成功") != -1 
						  || tip.indexOf("失败") != -1 || tip.indexOf("已暂停") != -1 )
					{
						if(tip.equals("正在等待"))
							downloadState=5;
						if(tip.equals("成功"))
						{
							downloadState=2;
							statetip="已下载";
						}else if(tip.equals("失败"))
						{
							downloadState=6;
							statetip="失败";
						}else if(tip.equals("已暂停"))
						{
							downloadState=8;
							statetip="已暂停";
						}
					}else
					{
						statetip="正在下载("+ tip + ")";
						String t = tip.replace("%", "");
						if (!Util.isNullOrEmpty(t)) {
							try {
								// An unparsable number leaves percent at 0.
								percent= Integer.parseInt(t);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					BaseApplication app = BaseApplication.getInstance();
					// Stored as position_percent_state_text; e.g. position 4 with tip "37%" stores
					// "4_37_5_正在下载(37%)", and a later tip for the same position overwrites it.
					String value = position + "_" + percent+"_"+downloadState+"_"+statetip;
					HashMap<Integer, String> params= app.getDownloadInfo();
					params.put(position, value);
				}
			}
			return null;
		}

		private void playVoiceFile(final int pos, Attachment att) {
			// The player is shared by all downloads, so this replaces any listener set for an
			// earlier file.
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
				public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
				}

				public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
					// Completion and error both reset play state and refresh the list; the cast
					// needs the adapter to be a HeaderViewListAdapter wrapping a BaseAdapter.
					playVoice.put(pos, 0);
					if (parentListView != null) {
						((BaseAdapter) ((HeaderViewListAdapter)parentListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					}
				}

				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					
					playVoice.put(pos, 0);
					if (parentListView != null) {
						((BaseAdapter) ((HeaderViewListAdapter)parentListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					}
				}
			});
			mediaPlay.play(mContext, att.localPath, false, 3, pos);
		}
		
	}
}
