/*
 * Binds work attachment rows into a sticky-header list, grouping them by the calendar day of their
 * creation time, and draws rows whose itemType is 1 as a loading footer instead. On every bind, an
 * attachment row first hides all its download controls. It then shows the ones that match the
 * status read from the application's download info map, which is keyed by row position.
 * Downloading, cancelling, the media player and the voice play-state map all come from the
 * FileDownloadQuene obtained in the constructor. Voice rows mark the playing position in that map,
 * and the player callbacks redraw the list through notifyDataSetChanged when playback ends or
 * fails.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.FileDownloadQuene;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.RoundProgressBar;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.Command;
import com.cms.common.AsyncMediaPlayer.OnPlayerListener;
import com.cms.common.FileUtil;
import com.cms.common.Util;
import com.cms.db.model.enums.FunctionModule;
import com.cms.player.GsyPlayerActivity;
import com.cms.xmpp.packet.model.WorkAttachmentInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FilesAdapter extends BaseAdapter<WorkAttachmentInfo, FilesAdapter.FuncHolder> implements StickyListHeadersAdapter{

	/**
	 * Day key for getHeaderId: the yyyyMMdd text of a creation time is hashed, so items from the
	 * same day get the same header id.
	 */
	protected final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * Header caption, with the weekday name in the device locale.
	 */
	protected final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)", Locale.getDefault());
	/**
	 * Shape expected from getCreatetime(). A string in another shape makes parseDate print the
	 * error and return a Calendar that still holds the current time.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private OnDownloadButtonClickListener onDownloadButtonClickListener;
	private OnLoadingBtnClickListener loadingBtnClickListener;
	protected ListView parentListView;
	private FileDownloadQuene fileDownloadQuene;
	/**
	 * Map from row position to a play flag. 1 marks the row whose voice clip is playing and 0
	 * marks a row that played earlier. Voice rows without a key keep their file-type icon.
	 */
	private final HashMap<Integer, Integer> playVoice;
	private final AsyncMediaPlayer mediaPlay;
	MainType mainType;
	
	/**
	 * The player and play map are taken from the download queue rather than created here, so the
	 * adapter reads and writes the same objects the queue holds.
	 */
	public FilesAdapter(Context context) {
		super(context);
		fileDownloadQuene = FileDownloadQuene.getInstance(context);
		mediaPlay = fileDownloadQuene.getMediaPlay();
		playVoice = fileDownloadQuene.getPlayVoice();		
		mainType = MainType.getObj();
	}	
	
	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}
	public OnDownloadButtonClickListener getOnDownloadButtonClickListener() {
		return onDownloadButtonClickListener;
	}

	public void setOnDownloadButtonClickListener(
			OnDownloadButtonClickListener onDownloadButtonClickListener) {
		this.onDownloadButtonClickListener = onDownloadButtonClickListener;
	}

	/**
	 * downloadFiles passes this field to enqueue, so downloads started before this call pass null.
	 */
	public void setParentListView(ListView parentListView) {
		this.parentListView = parentListView;
		fileDownloadQuene.setListView(parentListView);
	}	

	@Override
	protected View getView(int position) {
		View contentView = mInflater.inflate(R.layout.activity_files_item, null);
		FuncHolder funcHolder = new FuncHolder();
		
		funcHolder.att_iv = (ImageView) contentView.findViewById(R.id.att_iv);
		funcHolder.download_start_iv = (ImageView) contentView.findViewById(R.id.download_start_iv);
		funcHolder.download_finish_iv = (ImageView) contentView.findViewById(R.id.download_finish_iv);
		funcHolder.download_pause_iv = (ImageView) contentView.findViewById(R.id.download_pause_iv);
		funcHolder.download_progress_rl = (RelativeLayout) contentView.findViewById(R.id.download_progress_rl);
		funcHolder.download_progressBar = (RoundProgressBar) contentView.findViewById(R.id.download_progressBar);
		
		funcHolder.att_name = (TextView) contentView.findViewById(R.id.att_name);
		funcHolder.att_time = (TextView) contentView.findViewById(R.id.att_time);
		funcHolder.content_tv = (TextView) contentView.findViewById(R.id.content_tv);
		funcHolder.percent_tv = (TextView) contentView.findViewById(R.id.percent_tv);
		funcHolder.att_size = (TextView) contentView.findViewById(R.id.att_size);
		
		funcHolder.content_container = (ViewGroup) contentView.findViewById(R.id.content_container);
		funcHolder.loading_container = (ViewGroup) contentView.findViewById(R.id.loading_container);
		funcHolder.loading_progressbar = (ProgressBar) contentView.findViewById(R.id.loading_progressbar);
		funcHolder.loading_text = (TextView) contentView.findViewById(R.id.loading_text);
		
		funcHolder.loading_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener != null)
					loadingBtnClickListener.onLoadingBtnClick();
			}
		});
		contentView.setTag(funcHolder);
		return contentView;
	}

	/**
	 * Only clears the list view held by the download queue; no queued download is cancelled here.
	 */
	public void cancelAllDownload(){
		fileDownloadQuene.setListView(null);
	}
	
	@Override
	protected void fillView(final FuncHolder holder, final WorkAttachmentInfo info, final int position) {
		holder.content_container.setVisibility(View.GONE);
		holder.loading_container.setVisibility(View.GONE);
		
		if(info.itemType != 1){	
			
			// The title prefix comes from the first module whose funcId equals the item's module
			// id, followed by a full-width colon; when no module matches, the prefix stays empty.
			// In a personal community, module 15 instead gets a fixed label with no colon.
			FunctionModule modules = new FunctionModule();
			List<FuncAdapter.FuncInfo> fis = modules.getFuncInfos();
			String title = "";
			for(FuncAdapter.FuncInfo f : fis){
				if(f.funcId == info.getModuleid()){
					title = f.funcName + "：";
					if(mainType.isPersonalCommmunity() && f.funcId == 15){
						title = "工作交流";
					}

					break;
				}
			}
			
			// Example: prefix "X：" with format id "A1" becomes "X：(A1)", and the item title is
			// appended after that when the content text is set.
			if(!Util.isNullOrEmpty(info.getFormatidstr())){
				title += "(" + info.getFormatidstr() + ")";
			}
			
			holder.content_container.setVisibility(View.VISIBLE);
			
			// Icon chosen by attachment extension; voice rows may replace it below.
			int image_small_bg = FileListActivity.getBigImageId(info.getAttachmentext());
			holder.att_iv.setImageResource(image_small_bg);		
	
			holder.att_name.setText(info.getAttachmentname());
			holder.content_tv.setText(title + info.getTitle());
			holder.att_time.setText(info.getCreatetime());
			holder.att_size.setText(info.att.fileSize);
			
			// Icon taps go only to the external listener, with the row position.
			holder.att_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    if(onDownloadButtonClickListener != null)
					    onDownloadButtonClickListener.onClickListener(info, position);
				}
			});
			
				// Each download control is hidden, and the percent text is cleared, before the
				// status checks below show the right one again. Listeners are attached on every
				// bind so they capture this row's info and position.
				holder.download_start_iv.setVisibility(View.GONE);
				// The start button hides itself and shows the progress ring before queueing the
				// download.
				holder.download_start_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.download_start_iv.setVisibility(View.GONE);
						holder.download_progress_rl.setVisibility(View.VISIBLE);
						
						notifyDataSetChanged();
						//下载文件
						downloadFiles(position, info);
					}
				});
				
				holder.download_progress_rl.setVisibility(View.GONE);
				// Tapping the progress ring hides it and cancels the queued download for this
				// position.
				holder.download_progress_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.download_progress_rl.setVisibility(View.GONE);
						notifyDataSetChanged();
						cancelDownlod(position);
					}
				});
				
				holder.download_pause_iv.setVisibility(View.GONE);
				// Resuming a paused download uses the same enqueue path as a fresh start.
				holder.download_pause_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.download_pause_iv.setVisibility(View.GONE);
						holder.download_progress_rl.setVisibility(View.VISIBLE);
						
						notifyDataSetChanged();
						//下载文件
						downloadFiles(position, info);
					}
				});
				
				
				holder.percent_tv.setText(null);
			
			// One handler for the row and the finished icon. Video opens the player with the
			// attachment, images open the detail viewer, and voice toggles playback. Any other
			// type opens the local file only when its state is download-over; otherwise the tap
			// does nothing.
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(info.att.fileType == AttState.TYPE_MEDIA_VEDIO){
						Intent videoIntent = new Intent(mContext, GsyPlayerActivity.class);
						videoIntent.putExtra("attachment", info.att);
						mContext.startActivity(videoIntent);
						return;
					}else if(info.att.fileType == AttState.TYPE_IMG){
	                    ArrayList<String> picUrlList = new ArrayList<String>();
	                    // The viewer gets a one-item list holding a server-relative download path
	                    // built from the file id and extension, shown at index 0.
	                    picUrlList.add("/Attachment/DownloadFile/" + info.att.fileid + "?type=" + info.att.fileext);
	                    Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
	                    intent.putExtra("pic_position", 0);
	                    intent.putExtra("pic_list", picUrlList);
	                    mContext.startActivity(intent);
					}else if(info.att.fileType == AttState.TYPE_MEDIA_VOICE){
						// Stops the current clip and sets every known position to 0 before
						// flagging this one, so at most one row holds 1. The refresh makes other
						// rows draw their stopped icon.
						mediaPlay.stop();
						Set<Integer> keys = playVoice.keySet();
						for(Iterator<Integer> it = keys.iterator();it.hasNext();){
							Integer key = it.next();
							playVoice.put(key, 0);
						}
						notifyDataSetChanged();
						
						playVoice.put(position, 1);
						holder.att_iv.setImageResource(R.drawable.files_voice_big_bg);
						
						// Stopping first means start() is never called on an animation that is
						// already running.
						AnimationDrawable animDrawable = (AnimationDrawable) holder.att_iv.getDrawable();
						if (animDrawable != null) {
							if(animDrawable.isRunning()){
								animDrawable.stop();
							}
							animDrawable.start();
						}
						
						// Plays straight from localPath when the file is on disk; otherwise it
						// queues the download.
						if(!Util.isNullOrEmpty(info.att.localPath)){
							//播放录音文件
							playVoiceFile(position, info.att);
						}else{
							//下载录音文件
							downloadFiles(position, info);
						}
						return;
					}else
						if(info.att.state == AttState.STATE_DOWNLOAD_OVER){
							FileUtil.openFile(mContext, info.att.localPath, info.att.fileName);
							return;
						}
					}
			};
			
			holder.download_finish_iv.setVisibility(View.GONE);
			holder.download_finish_iv.setOnClickListener(click);
			holder.content_container.setOnClickListener(click);
			
			// Binding ends here for voice rows. The play map decides whether the icon animates (1)
			// or goes back to the static voice icon (0), and the download status below is never
			// shown for them.
			if(info.att.fileType == AttState.TYPE_MEDIA_VOICE){
				if(playVoice.containsKey(position)){
					holder.att_iv.setImageResource(R.drawable.files_voice_big_bg);					
					
					AnimationDrawable animDrawable = (AnimationDrawable) holder.att_iv.getDrawable();
					if(playVoice.get(position) == 1){						
						if (animDrawable != null) {
							if(animDrawable.isRunning()){
								animDrawable.stop();
							}
							animDrawable.start();
						}
						return;
					}else{
						if (animDrawable != null) {
							if(animDrawable.isRunning()){
								animDrawable.stop();
							}
						}
						holder.att_iv.setImageResource(R.drawable.attach_yuyin_big);
					}
				}
				return;
			}else{			
				// For other types, a locally saved file shows a fixed status text and no buttons.
				if (info.isFileInLocalSaved()) {
					holder.percent_tv.setText("已下载");
				}else{
					//获取下载信息
					BaseApplication app = BaseApplication.getInstance();
					String[] vs = null;
					// Values are keyed by row position and hold cancelFlag_percent_status_speed.
					// For example, "0_42_5_120KB/s" gives status 5 and progress 42, and shows
					// "120KB/s". When an entry exists, the parsed status overwrites
					// info.downloadState.
					HashMap<Integer, String> params = app.getDownloadInfo();
					if(params!=null){
						String value = params.get(position);
						if(!Util.isNullOrEmpty(value)){
							vs = value.split("_");
							if(vs.length > 0){
								//cancalFlag_percent_status_speed
								info.downloadState = Integer.parseInt(vs[2]);
							}
						}
					}
					// Status 5 shows the progress ring with downloadTip, which is replaced by the
					// speed field and percent when an entry was parsed. A non-numeric percent is
					// printed, and the ring keeps its previous value.
					if(info.downloadState == 5){
						holder.download_progress_rl.setVisibility(View.VISIBLE);
						holder.percent_tv.setText(info.downloadTip);
						
						if(vs != null && vs.length > 0){
							holder.percent_tv.setText(vs[3]);
							
							if(!Util.isNullOrEmpty(vs[1])){
								try{
									int percent = Integer.parseInt(vs[1]);
									holder.download_progressBar.setProgress(percent);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						}
						
					}else
						//文件已暂停
						if(info.downloadState == 8){
							holder.download_start_iv.setVisibility(View.GONE);
							holder.download_pause_iv.setVisibility(View.VISIBLE);
							holder.percent_tv.setText("已暂停");
						}else{
							//没有下载,点击点击下载按钮可以下载文件
							if(info.att.fileType == AttState.TYPE_MEDIA_VEDIO || info.att.fileType == AttState.TYPE_IMG || info.att.fileType == AttState.TYPE_MEDIA_VOICE){
								holder.download_start_iv.setVisibility(View.GONE);
							}else{
								holder.download_start_iv.setVisibility(View.VISIBLE);
							}
						}
					}
			}
		}else{
			// Footer row: loadingState 1 hides it, -1 shows only the text, and any other value
			// shows both the spinner and the text.
			holder.loading_container.setVisibility(View.VISIBLE);
			
			if(info.loadingState == 1){
				holder.loading_container.setVisibility(View.GONE);
			}else 
				if(info.loadingState == -1){
					holder.loading_progressbar.setVisibility(View.GONE);
					holder.loading_text.setVisibility(View.VISIBLE);
					holder.loading_text.setText(info.loadingText);
				}else{
					holder.loading_progressbar.setVisibility(View.VISIBLE);
					holder.loading_text.setVisibility(View.VISIBLE);
					holder.loading_text.setText(info.loadingText);
				}
		}
	}	

	@Override  
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

	    View res = null;
        WorkAttachmentInfo info = this.getItem(position);
        if(info.itemType != 1){
    		if (convertView == null) {
    			res = convertView = mInflater.inflate(
    					R.layout.listview_sticky_header_file, null);
    			TextView itemHolder = (TextView) convertView
    					.findViewById(R.id.listview_sticky_header_textview);
    			convertView.setTag(itemHolder);
    		}else{
    		    res = convertView;
    		}
    
    		if (info != null) {
    			String replyTime = info.getCreatetime();
    			if (!Util.isNullOrEmpty(replyTime)) {
    				final Calendar cal = parseDate(replyTime);
    				final String headerDate = FORMAT_DATE.format(cal.getTime());
    				TextView itemHolder = (TextView) convertView.getTag();
    				itemHolder.setText(headerDate);
    			}
    		}
        }
		return res;
	} 

	@Override
	public long getHeaderId(int position) {
		long hashCode = 0;
		if (position < this.getCount()) {
			WorkAttachmentInfo info = this.getItem(position);
			if(info.itemType != 1){
				if (info != null) {
					try {
						String replyTime = info.getCreatetime();
						final Calendar cal = parseDate(replyTime);
						if (cal != null) {
							hashCode = Math.abs(FORMAT_INTEGER.format(cal.getTime()).hashCode());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}else{
				hashCode = -1;
			}
		}
		return hashCode;
	}

	/**
	 * Returns null only for null input; a parse failure is printed and yields the current date and
	 * time.
	 */
	protected Calendar parseDate(String date) {
		if (date == null)
			return null;

		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			cal.setTime(PARSE_DATE.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cal;
	}
	
	/**
	 * Views of one row, looked up once in getView and rebound in fillView.
	 */
	public class FuncHolder {
		
		ImageView att_iv;
		TextView att_name;
		TextView att_time;
		TextView content_tv;
		TextView att_size;
		TextView percent_tv;
		RelativeLayout download_progress_rl;
		RoundProgressBar download_progressBar;
		ImageView download_start_iv;
		ImageView download_finish_iv;
		ImageView download_pause_iv;
		ViewGroup content_container;
		
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}
	
	/**
	 * Receives icon taps with the item and its row position.
	 */
	public interface OnDownloadButtonClickListener{
		void onClickListener(WorkAttachmentInfo info, int position);
	}
	
	/**
	 * Cancels by row position, the same key used by enqueue and by the download info map.
	 */
	private void cancelDownlod(int position){
		fileDownloadQuene.cancel(position);
	}	
	
	/**
	 * Installs a new listener on the shared player before each play, so completion or error resets
	 * the flag of the latest row only.
	 */
	private void playVoiceFile(final int position, Attachment att){
		mediaPlay.setOnPlayerListener(createVoiceListener(this, position));
		mediaPlay.play(mContext, att.localPath, false, AudioManager.STREAM_MUSIC, position);
	}

	/**
	 * Static, so the listener holds no implicit adapter reference. The weak reference lets the
	 * adapter be collected while the player keeps the listener, and the map is captured directly
	 * so the flag is still reset to 0.
	 */
	private static OnPlayerListener createVoiceListener(FilesAdapter adapter, final int position){
		final WeakReference<FilesAdapter> adapterRef = new WeakReference<FilesAdapter>(adapter);
		final HashMap<Integer, Integer> voiceMap = adapter.playVoice;
		return new OnPlayerListener() {
			@Override
			public void onPlayPrepared(Command cmd) {
				
			}			
			@Override
			public void onPlayCompletion(Command cmd) {
				voiceMap.put(position, 0);
				FilesAdapter a = adapterRef.get();
				if(a != null) a.notifyDataSetChanged();
			}			
			@Override
			public void onPlayError(Command cmd) {
				voiceMap.put(position, 0);
				FilesAdapter a = adapterRef.get();
				if(a != null) a.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Queues by position, together with the list view set through setParentListView.
	 */
	private void downloadFiles(int position, WorkAttachmentInfo att){
		fileDownloadQuene.enqueue(parentListView, position, att);
	}	

	/**
	 * Callback for taps on the footer's loading text.
	 */
	public static interface OnLoadingBtnClickListener {

		public void onLoadingBtnClick();

	}
}
