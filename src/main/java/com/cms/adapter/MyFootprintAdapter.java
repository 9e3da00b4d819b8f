/*
 * Shows footprint records (WorkMyFooterInfo) as list rows, plus a loading footer row, and handles
 * attachment upload progress and voice playback for those rows. fillView builds a heading from the
 * function module name, an optional format id and the title, then shows text, system text,
 * attachments or a web link share, and opens the record on tap when the module allows it.
 * updatePercentView and fillView share percentCache so upload progress survives row reuse.
 * playVoice uses playVoiceOpenh and one AsyncMediaPlayer so that only one voice plays at a time
 * and a second tap stops it.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.model.enums.FunctionModule;
import com.cms.xmpp.packet.model.WorkMyFooterInfo;
import com.rockerhieu.emojicon.ReplyEmojiconTextView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class MyFootprintAdapter extends ReplyBaseAdapter<WorkMyFooterInfo, MyFootprintAdapter.FuncHolder> {
	private OnLoadingBtnClickListener loadingBtnClickListener;
	private OnDownloadButtonClickListener onDownloadButtonClickListener;
	// 当前播放的语音
	private final HashMap<String, String> playVoiceOpenh = new HashMap<String, String>();
	// upload progress text per attachment view
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}
	public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}
	
	public OnDownloadButtonClickListener getOnDownloadButtonClickListener() {
		return onDownloadButtonClickListener;
	}
	public void setOnDownloadButtonClickListener(OnDownloadButtonClickListener onDownloadButtonClickListener) {
		this.onDownloadButtonClickListener = onDownloadButtonClickListener;
	}
	FragmentActivity mContext;
	MainType mainType;
	private TimeTip timeTipObj;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * The context must be a FragmentActivity because it is cast here and later passed to the jump
	 * task and the media player; any other Context throws ClassCastException.
	 */
	public MyFootprintAdapter(Context context, ListView parentListView) {
		super(context, parentListView);
		mContext = (FragmentActivity)context;
		this.mainType = MainType.getObj();
		mediaPlay = new AsyncMediaPlayer("MyFootprintAdapter");
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_footprint_item, null);
		FuncHolder holder = new FuncHolder();
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
		holder.content_tv = (ReplyEmojiconTextView) view.findViewById(R.id.content_tv);
		holder.content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
		holder.systemContents_tv = (TextView) view.findViewById(R.id.systemContents_tv);
		
		holder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
		
		holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		// The item root is cast to ViewGroup here, so the layout's root view must be one.
		holder.webUrlShareView = new WebUrlShareView(mContext, (ViewGroup) view);
		view.setTag(holder);
		return view;
	}
	@Override
	protected void fillView(FuncHolder holder, final WorkMyFooterInfo info, int position) {
		// Both containers start hidden and only the one this row needs is shown again, so a
		// recycled view never shows content and loading parts together.
		holder.content_container.setVisibility(View.GONE);
		holder.loading_container.setVisibility(View.GONE);
		// itemType 1 marks the loading row
		if (info.itemType == 1) {
			holder.loading_container.setVisibility(View.VISIBLE);
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		} else {
			holder.content_container.setVisibility(View.VISIBLE);
			// The label comes from a linear scan of the function list. The first entry whose
			// funcId equals the record's moduleid gives funcName plus a full-width colon, except
			// module 15 in a personal community, which gets a fixed label with no colon. With no
			// match the label stays empty. E.g. funcName A, formatidstr 7 and title B produce
			// A：(7)B.
			FunctionModule modules = new FunctionModule();
			List<FuncAdapter.FuncInfo> fis = modules.getFuncInfos();
			String name="";
			for (FuncAdapter.FuncInfo f : fis) {
				if(f.funcId != info.getModuleid()){
					continue;
				}
				name=f.funcName+"：";
				// 个人中添加工作交流 的模块时，显示工作交流字样
				if(mainType.isPersonalCommmunity() && f.funcId == 15)
					name = "工作交流";
				break;
			}
			if(!Util.isNullOrEmpty(info.getFormatidstr())){
				name = name+"("+info.getFormatidstr()+")";
			}
			holder.name_tv.setText(name+ info.getTitle());
			//显示创建时间
			holder.time_tv.setText(info.getCreatetime());
			// Each text view is cleared and hidden, then shown only when there is something to put
			// in it, because the holder may still carry a previous row's values.
			holder.content_tv.setText(null);
			holder.content_tv.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(info.getContents())) {
				holder.content_tv.setVisibility(View.VISIBLE);
				holder.content_tv.parse(info.getContents());
			}
			holder.systemContents_tv.setVisibility(View.GONE);
			holder.systemContents_tv.setText(null);
			if (!Util.isNullOrEmpty(info.getSystemContents())) {
				holder.systemContents_tv.setVisibility(View.VISIBLE);
				holder.systemContents_tv.setText(info.getSystemContents());
			}
			
			// Taps open the record only when hasJumpAuth accepts its module id; the jump task runs
			// on ThreadUtils.THREAD_POOL_EXECUTOR.
			holder.content_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int moduleId= info.getModuleid();
					
					if(JumpWorkRequestDailyHelpTask.hasJumpAuth(moduleId)){
						JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(mContext,info.getModuleid(),info.getDateid());
						jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}
			});
			
			holder.content_uv.setVisibility(View.GONE);
			if (info.getAttachments() != null && info.getAttachments().size() > 0) {
				holder.content_uv.setVisibility(View.VISIBLE);
				// Before setContent, the attachment view is given the list position, the record id
				// under the key replyInfo, and this adapter's shared cache and processors; the
				// processors are then pointed at this view.
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				rc.setAtts(info.getAttachments());
				holder.content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getId());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);
				contentProcessers.setItemContentView(holder.content_uv);
			}
			
			//快捷链接的处理
			holder.webUrlShareView.setVisibility(View.GONE);
			// This check runs after text and attachments are set up so that a link share overrides
			// them: the other three content views are hidden and only the share view shows the
			// contents.
			if(holder.webUrlShareView.isUrlShareContent(info.getContents())){//是快捷链接
				holder.content_tv.setVisibility(View.GONE);
				holder.content_uv.setVisibility(View.GONE);
				holder.systemContents_tv.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.VISIBLE);
				holder.webUrlShareView.setContent(info.getContents());
			}
			
			// Re-applies cached upload progress to each attachment child after binding. The key
			// repeats the format used in updatePercentView, e.g. record 42 and its second
			// attachment give 42_1_ followed by TYPE1's string form. A missing entry sets null,
			// which clears any text left by a previous row.
			if (info.getAttachments() != null && info.getAttachments().size() > 0) {
				for (int i = 0; i < info.getAttachments().size(); i++) {
					View v = holder.content_uv.getChildAt(i);
					if (v != null) {
						TextView upload_percent_tv = (TextView) v.findViewById(R.id.upload_percent_tv);
						String key = info.getId() + "_" + i + "_" + UIReplyItemContentView.ViewType.TYPE1;
						String percent = percentCache.get(key);
						
						if (upload_percent_tv != null) {
							upload_percent_tv.setText(percent);
						}
					}
				}
			}
			
		}
	}
	
	public class FuncHolder {
		TextView name_tv;
		TextView time_tv;
		ReplyEmojiconTextView content_tv; // 内容文本
		UIReplyItemContentView content_uv; //内容附件
		TextView systemContents_tv; //系统内容
		ViewGroup content_container;

		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;


		public WebUrlShareView webUrlShareView;
		
	}
	
	/**
	 * Stores the progress text first so fillView can restore it when the row is bound again, then
	 * writes it to the percent view straight away when getItemUpdateView returns one.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex, String percent, UIReplyItemContentView.ViewType viewType) {
		
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.upload_percent_tv);
		if (v != null) {
			((TextView) v).setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex, List<Attachment> attachs, UIReplyItemContentView.ViewType viewType) {
	}
	
	
	
	public interface OnLoadingBtnClickListener {
		void onLoadingBtnClick();
	}
	
	public interface OnDownloadButtonClickListener {
		void onClickListener(WorkMyFooterInfo workinfo, int position);
	}
	/**
	 * Toggles voice playback for one attachment. The first time, the name view's original text is
	 * saved in its tag so completion can put it back. If the key already has an elapsed time
	 * recorded, the tap only stops the player and timer; otherwise any current playback is
	 * stopped, a new TimeTip is made and the attachment's local file is played. The map is cleared
	 * on every tap, so it holds at most one entry. A key is recorded only at the first timer tick,
	 * so a tap before then restarts playback instead of stopping it.
	 */
	@Override
	public void playVoice(final int itemInfoPosition, final int itemInfoId, final int viewIndex, Attachment att, final UIReplyItemContentView.ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.att_name_tv);
		String t =  (String)v.getTag();
		if(t==null){
			v.setTag(v.getText().toString());
		}
		final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		String time = playVoiceOpenh.get(key);
		if (time != null) {
			mediaPlay.stop();
			if (null != timeTipObj)
				timeTipObj.stop();
			playVoiceOpenh.clear();
		} else {
			mediaPlay.stop();
			if (null != timeTipObj)
				timeTipObj.stop();
			playVoiceOpenh.clear();
			timeTipObj = new TimeTip();
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
				@Override
				public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
					if (null != v) {
						// The timer starts only once the player is prepared; each tick writes the
						// elapsed time into the name view and marks this key as playing.
						timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
							@Override
							public void rest() {
								v.setText("00:00:00");
							}

							@Override
							public void onTip(String time) {
								v.setText(time);
								playVoiceOpenh.put(key, time);
							}
						}).start();
					}
				}
				
				@Override
				public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
					// Completion clears the playing mark and restores the original name from the
					// tag; on error the view keeps the error text instead.
					playVoiceOpenh.clear();
					timeTipObj.stop();
					v.setText((String)v.getTag());
				}
				
				@Override
				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
			});
			mediaPlay.play(mContext, att.localPath, false, 3, itemInfoId);
		}
	}
}
