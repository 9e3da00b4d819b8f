/*
 * Binds the replies of one responsive thread to a list with sticky day headers. Each row shows the
 * author, role, time, floor number, reference text, rich content with attachments, avatar and
 * nested comments. Tapping a row or a comment opens a context menu whose entries depend on who
 * wrote what. The entries launch the edit, comment or report screens, copy text, or run
 * TaskReplyOperationTask, which sends an XMPP IQ SET and then updates the in-memory list. Upload
 * percentages and voice-playback state are kept in maps keyed by item id, view index and view
 * type, so they survive rebinding. One shared AsyncMediaPlayer and TimeTip mean that starting one
 * voice attachment stops any other.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.ResponsiveReplyComment;
import com.cms.activity.ResponsiveReplyCommentAddActivity;
import com.cms.activity.ResponsiveReplyCommentEditActivity;
import com.cms.activity.ResponsiveReplyEditActivity;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FloorView;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.JumpImageView.OnHeadLongClickListener;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.TouchXYRelativeLayout.OnViewClickListener;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ReplyContent;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.Command;
import com.cms.common.AsyncMediaPlayer.OnPlayerListener;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.TimeTip.TimeTipEvent;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IResponsiveReplyProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.ResponsiveReplyPacket;
import com.cms.xmpp.packet.model.ResRepliesInfo;
import com.cms.xmpp.packet.model.ResReplyInfo;
import com.rockerhieu.emojicon.ReplyEmojiconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Relies on inherited members such as getList, getItem, mInflater, viewCache, contentProcessers
 * and the date formatters. FloorView.IFloorView supplies the comment-view and progress callbacks,
 * and StickyListHeadersAdapter supplies the day headers.
 */
public class ResponsiveReplyAdapter extends
		ReplyBaseAdapter<ResponsiveReplyInfoImpl, ResponsiveReplyAdapter.TaskReplyHolder> implements FloorView.IFloorView<ResponsiveReplyInfoImpl>,StickyListHeadersAdapter {
	/**
	 * Logged-in user id, read once in the constructor. It decides whether the report entry and the
	 * comment menu appear; showReplyContentMenu re-reads the id for the edit and delete checks.
	 */
	private final int iSelfUserId;
	private final Context mContext;
	private final int mTaskUserId;
	private final ImageFetcher mImageFetcher;
	private final Drawable mCommentExpendArrow;

	/**
	 * Single player for the whole adapter, so only one voice attachment plays at a time.
	 */
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Drives the elapsed-time text of the voice that is playing; playVoice replaces it for each
	 * new playback after stopping the old one.
	 */
	private TimeTip timeTipObj ;
	/**
	 * Holds at most the entry of the attachment that is playing, keyed "itemId_viewIndex_viewType"
	 * with its last elapsed time. A present key makes the next tap on that attachment stop
	 * playback. The key is only written on the first timer tick, so a second tap before that tick
	 * restarts the voice.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<String, String>();
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<Integer, Boolean>();
	/**
	 * Last upload percent per attachment view, in the same key format as playVoiceOpenh. It is a
	 * synchronized table; fillView reads it to restore the text after a row is rebuilt.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
	private OnHeadLongClickListener onHeadLongClickListener;
	/**
	 * The context must be a FragmentActivity, because the menu and task code later cast it to
	 * Activity and FragmentActivity to show tips and dialog fragments.
	 */
	public ResponsiveReplyAdapter(FragmentActivity context,
			ListView parentListView,int taskUserId) {
		super(context, parentListView);
		this.mContext = context;
		this.mTaskUserId = taskUserId;
		iSelfUserId = XmppManager.getInstance().getUserId();
		Resources resourse = context.getResources();
		initHead();
		mCommentExpendArrow = resourse
				.getDrawable(R.drawable.reply_yinyong_detail);
		// setCompoundDrawables draws nothing without bounds, so the arrow gets bounds equal to its
		// intrinsic size here.
		mCommentExpendArrow
				.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(),
						mCommentExpendArrow.getIntrinsicHeight());
		this.mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mediaPlay = new AsyncMediaPlayer("ResponsiveReplyAdapter");
	}

	/**
	 * Inflates a fresh row and caches its child views in a TaskReplyHolder stored as the tag. The
	 * layout root must be a TouchXYRelativeLayout, because it is cast to one for rootView.
	 */
	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.fragment_responsive_reply_page_item, null);
		final TaskReplyHolder holder = new TaskReplyHolder();
		holder.textview_ref_content = (TextView) view
				.findViewById(R.id.textview_ref_content);
		holder.textview_floor = (TextView) view
				.findViewById(R.id.textview_floor);

		holder.textview_username = (TextView) view
				.findViewById(R.id.textview_username);
		holder.reply_time_tv = (TextView) view
				.findViewById(R.id.reply_time_tv);
		holder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
		holder.content_uv = (UIReplyItemContentView) view
				.findViewById(R.id.content_uv);

		holder.comment_container = (LinearLayout) view
				.findViewById(R.id.comment_container);
		holder.container_ll=(RelativeLayout) view.findViewById(R.id.container_ll);
		holder.noResult_iv=(ImageView) view.findViewById(R.id.noResult_iv);
		holder.textview_duty=(TextView) view.findViewById(R.id.textview_duty);
		holder.userRole_tv=(TextView) view.findViewById(R.id.userRole_tv);
		holder.rootView=(TouchXYRelativeLayout) view;
		view.setTag(holder);

		return view;
	}
	
	/**
	 * Hides both the content container and the empty image first, so nothing from an earlier bind
	 * of this holder stays visible. A placeholder item, where isEmpty is true, shows only the
	 * no-result image.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void fillView(final TaskReplyHolder holder, final ResponsiveReplyInfoImpl item,
			int position) {
		holder.noResult_iv.setVisibility(View.GONE);
		holder.container_ll.setVisibility(View.GONE);
		 if(item.isEmpty()){
			holder.noResult_iv.setVisibility(View.VISIBLE);
		}else{
			holder.container_ll.setVisibility(View.VISIBLE);
			// Reference text and floor label start hidden and empty; each one is shown again only
			// when the item has data for it.
			holder.textview_ref_content.setText(null);
			holder.textview_ref_content.setVisibility(View.GONE);
			holder.textview_floor.setVisibility(View.GONE);
			final ReplyContent rc = new ReplyContent();
			// Duty text is shown as department and role joined by a dash only when the department
			// name is non-empty, for example department "Sales" and role "Lead" give "Sales-Lead".
			if(!Util.isNullOrEmpty(item.getDepartName())){
				holder.textview_duty.setText(item.getDepartName()+"-"+item.getRoleName());
			}else{
				holder.textview_duty.setText("");
			}
			if (!Util.isNullOrEmpty(item.getUserStateName())) {
				holder.userRole_tv.setText("("+item.getUserStateName()+")");
			}else{
				holder.userRole_tv.setText("");
			}
			
			holder.textview_username.setText(item.getUserName());
			// The creation time is parsed with PARSE_DATE and shown in HOURMINIT_SDF form. If
			// parsing throws, the raw string is shown unchanged.
			String replyTime=item.getCreatetime();
			try {
				Date d=PARSE_DATE.parse(replyTime);
				replyTime = HOURMINIT_SDF.format(d);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			holder.reply_time_tv.setText(replyTime);
			// 回复内容
			rc.setTxtContent(item.getContent());
			if(item.getAttachments() != null && item.getAttachments().size() > 0){
				rc.setAtts(item.getAttachments());
			}
			// The floor label appears only for global numbers above zero, formatted into the floor
			// text pattern.
			if (item.getGlobalNo() > 0) {
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", item.getGlobalNo()));
			}
			
			String refContent = item.getSystemcontents();
			if (!Util.isNullOrEmpty(refContent)) {
				holder.textview_ref_content.setVisibility(View.VISIBLE);
				holder.textview_ref_content.setText(refContent);
			}
			holder.textview_username.setCompoundDrawables(getClientIcon(item.getClient()), null, null, null);
			//处理回复内容
			holder.content_uv.setViewType(ViewType.TYPE1);
			holder.content_uv.setItemInfoPosition(position);
			holder.content_uv.setViewCache(viewCache);
			holder.content_uv.setItemKey("replyInfo", item.getReplyId());
			holder.content_uv.setContentProcesser(contentProcessers);
			holder.content_uv.setUiReplyBarView(getUiReplyBarView());
			holder.content_uv.setContent(rc);
			contentProcessers.setItemContentView(holder.content_uv);
			
			// Any tap on the row opens the reply menu at the touch y coordinate.
			holder.rootView.setOnViewClickListener(new OnViewClickListener() {
				@Override
				public void onViewClicked(ViewGroup v, int x, int y) {
					showReplyContentMenu(holder, item, v, y);
				}
			});
			// 处理回复人头像
			Drawable head = getHead(item.getSex());
			holder.imageview_avator.setUserId(item.getUserId());
			holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
			// A non-blank avatar name is loaded with the ".90.png" suffix appended. A blank or
			// null name falls back to the default drawable for the user's sex.
			if (item.getAvator() != null && !item.getAvator().trim().equals("")) {
				loadUserImageHeader(item.getAvator()+".90.png", holder.imageview_avator, item.getSex());
			} else {
				holder.imageview_avator.setImageDrawable(head);
			}
			
			//绑定批注内容
			setCommentView(item, holder.comment_container, true, "comment_common", ViewType.TYPE2,
					position);
			
			
			//处理附件百分比显示
			if(item.getAttachments() != null && item.getAttachments().size() > 0){
				for (int i = 0; i < item.getAttachments().size(); i++) {
					View v = holder.content_uv.getChildAt(i);
					if(v != null){
						TextView upload_percent_tv = (TextView) v.findViewById(R.id.upload_percent_tv);
						String key = item.getReplyId()  + "_" + i  + "_" + ViewType.TYPE1;
						String percent = this.percentCache.get(key);
						if(upload_percent_tv != null){
							upload_percent_tv.setText(percent);
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the percent before touching any view, so the value survives even when the row is off
	 * screen and getItemUpdateView returns null. The method is synchronized, so concurrent updates
	 * are applied one at a time.
	 */
	@Override
	public synchronized void updatePercentView(final int itemInfoPosition, final int itemInfoId, final int viewIndex,
			final String percent,final ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		
		final String key = itemInfoId + "_" + viewIndex  + "_" + viewType.toString();
		this.percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition,itemInfoId,viewIndex, viewType, R.id.upload_percent_tv);
		if(v != null){
			((TextView)v).setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition,int itemInfoId,int viewIndex,List<Attachment> attachs,ViewType viewType) {
	}

	/**
	 * Toggles playback. If the tapped attachment's key is present, playback stops and nothing new
	 * starts. Otherwise any current playback and timer are stopped, the state is cleared, a new
	 * TimeTip and listener are installed, and this file plays. For example, tapping B while A
	 * plays stops A and starts B.
	 */
	@Override
	public void playVoice(final int itemInfoPosition,final int itemInfoId, final int viewIndex,
			final Attachment att, final ViewType viewType) {
		// The attachment-name TextView doubles as the elapsed-time display. It may be null when
		// the row is not on screen, and then only the audio plays.
		final TextView v = (TextView)getItemUpdateView(itemInfoPosition,itemInfoId, viewIndex, viewType, R.id.att_name_tv);
		final String key = itemInfoId + "_" + viewIndex  + "_" + viewType.toString();
		String time = playVoiceOpenh.get(key);
		if (time != null) {
			mediaPlay.stop();
			if(timeTipObj != null){
				timeTipObj.stop();
			}
			// Clears the whole map rather than just this key, which keeps at most one playing
			// entry.
			playVoiceOpenh.clear();
		} else {
			mediaPlay.stop();
			if(timeTipObj != null){
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
			timeTipObj = new TimeTip();
			
			mediaPlay.setOnPlayerListener(new OnPlayerListener() {
				
				@Override
				public void onPlayPrepared(Command cmd) {
					if(v != null){
						// The timer starts only once the player reports that it is prepared, so
						// the displayed time matches the audio. rest resets the label to zero
						// time.
						timeTipObj.setTimeTipEvent(new TimeTipEvent() {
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
				
				// On an error or on completion the state is cleared and the timer stopped, so the
				// next tap on the same attachment starts playback again.
				@Override
				public void onPlayError(Command cmd) {
					if(v != null){
						v.setText("文件错误");
					}
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
				
				@Override
				public void onPlayCompletion(Command cmd) {
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
			});
			// Plays the attachment's local file on the music stream and passes the item id along
			// to the player.
			mediaPlay.play(mContext, att.localPath, false, AudioManager.STREAM_MUSIC, itemInfoId);
		}
	}
	
	/**
	 * Copies new data into every list entry with the same reply id instead of replacing the
	 * object, so list order and identity are kept. The list is refreshed once after the loop; a
	 * null list does nothing.
	 */
	public void updateItem(ResponsiveReplyInfoImpl replyInfoImpl){
		List<ResponsiveReplyInfoImpl> replies = getList();
		if (replies != null) {
			for (ResponsiveReplyInfoImpl ri : replies) {
				if (ri.getReplyId() == replyInfoImpl.getReplyId()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only content, attachments, attachment ids, comments and the top flag are copied; every other
	 * field of the old entry stays as it was.
	 */
	private void updateReplyInfo(ResponsiveReplyInfoImpl newr,ResponsiveReplyInfoImpl oldr){
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttIds(newr.getAttIds());
		oldr.setComments(newr.getComments());
		oldr.setIsTop(newr.getIsTop());
	}
	
	/**
	 * Builds the menu entries from the reply's content and ownership. Copy appears only for
	 * non-empty content, and the comment entry always appears. For example, user 7 tapping a reply
	 * by user 9 whose base reply is by user 7 gets comment, edit, delete and report, plus copy
	 * when there is text.
	 */
	private void showReplyContentMenu(final TaskReplyHolder holder,final ResponsiveReplyInfoImpl item,View v,int y ){
		List<Integer> ids = new ArrayList<Integer>();
		if (item.getContent() != null && !item.getContent().equals("")) {
			ids.add(R.id.textview_content_menu_copy);
		}
		
		int selfUserId = XmppManager.getInstance().getUserId();
		int replyUserId = item.getUserId();
		// Zero stands for "no base reply". A base reply whose user id is 0 is therefore treated as
		// an original reply too.
		int baseReplyUserId = 0;
		if(item.getBaseReply() != null){
			baseReplyUserId = item.getBaseReply().getUserId();
		} 
		//回复评论
		ids.add(R.id.textview_reply_content_menu_comment);
		// An original reply can be edited or deleted by its own author. A comment reply can be
		// edited or deleted only by the author of its base reply, whatever its own author.
		if(baseReplyUserId == 0){//原始回复
			if(replyUserId == selfUserId){
				//编辑
				ids.add(R.id.textview_content_menu_edit);
				//删除
				ids.add(R.id.textview_content_menu_delete);
			}
		} else {//原始回复的评论回复
			if(baseReplyUserId == selfUserId){
				ids.add(R.id.textview_content_menu_edit);
				ids.add(R.id.textview_content_menu_delete);
			}
		}
		//举报
		if(replyUserId != iSelfUserId){
			ids.add(R.id.textview_menu_report);
		}
		
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				onContentMenuItemClick(resid, item);
			}
		});
		contextMenu.show(v,y);
		
	}
	
	/**
	 * n is the floor number shown in the delete confirmation; for a comment reply it is the base
	 * reply's number.
	 */
	private void onContentMenuItemClick(final int menuId,final ResponsiveReplyInfoImpl item){
		int n=item.getGlobalNo();
		if(item.getBaseReply()!= null){
			n=item.getBaseReply().getGlobalNo();
		}
		Intent i=new Intent();
		switch (menuId) {
		case R.id.textview_menu_report:
			int iUserId = XmppManager.getInstance().getUserId();
			Intent intent = new Intent(mContext, ReportActivity.class);
			// The report address joins a fixed label, the base id and the reply id with slashes.
			String address = "有求必应" + "/" + item.getBaseId()
					+ "/" + item.getReplyId();

			intent.putExtra("name", item.getUserName());
			intent.putExtra("address", address);
			// The informant is the current user and the informer is the reply's author; both are
			// sent as strings.
			intent.putExtra("informant", iUserId + "");
			intent.putExtra("informer", item.getUserId() + "");
			mContext.startActivity(intent);
			break;
		case R.id.textview_reply_content_menu_comment:
			i.setClass(mContext, ResponsiveReplyCommentAddActivity.class);
			i.putExtra("replyInfoImpl", item);
			mContext.startActivity(i);
			break;
		case R.id.textview_content_menu_copy:
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Repeats the empty check made when the menu was built, and shows an error tip instead
			// of copying.
			if (item.getContent() == null || "".equals(item.getContent())) {
				DialogUtils.showTips(((Activity) mContext).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"内容为空");
			} else {
				cmb.setPrimaryClip(ClipData.newPlainText("data", item.getContent()));
				DialogUtils.showTips(((Activity) mContext).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"复制成功");
			}
			break;
		case R.id.textview_content_menu_edit:
			Intent i1=new Intent();
			i1.setClass(mContext, ResponsiveReplyEditActivity.class);
			i1.putExtra("replyInfoImpl", item);
			mContext.startActivity(i1);
			break;
		// The delete request is sent only after the user confirms; the task then runs on
		// DUAL_THREAD_EXECUTOR.
		case R.id.textview_content_menu_delete:
			DialogTitleWithContent.getInstance("删除回复", String.format("是否删除第%s条回复", n),
					new OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							new TaskReplyOperationTask(item, menuId)
								.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}).show(((FragmentActivity) mContext).getSupportFragmentManager(),
					"DialogFragmentChat");
			break;
			case R.id.textview_reply_content_menu_addenshrineinfo:
					AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(mContext);
					Integer[] params = {20, item.getReplyId()};
					addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
				break;
		default:
			break;
		}
	}
	
	/**
	 * For the "comment_common" tag, comment views cached under the reply id are reused instead of
	 * being inflated again. A cached list, even an empty one, makes the method return early; an
	 * empty list leaves the container hidden.
	 */
	@Override
	public void setCommentView(
			final ResponsiveReplyInfoImpl item,ViewGroup comment_container, 
			final boolean enableEvent, String tag,final ViewType viewType,final int position) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		final ResponsiveReplyInfoImpl titem=item;
		if(tag.equals("comment_common")){
			List<View> fcacheViews = viewCache.getArrayCacheView(tag + "_" + item.getReplyId());
			if(fcacheViews != null){
				int i = 0;
				for (View v : fcacheViews) {
					// A view can only have one parent, so each cached view is detached from the
					// row that held it before being added here; addView would throw otherwise.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if(parentView != null){
						parentView.removeView(v);
					}
					comment_container.addView(v);
					i ++ ;
					Log.i("ResponsiveReplyAdapter", "setCommentView: " + tag + "_" + item.getReplyId() + ",from cache..");
				}

				if(i > 0){
					comment_container.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		// Null comments leave the container cleared and hidden. Otherwise one comment layout is
		// inflated per comment and collected for the cache.
		List<ResponsiveCommentInfoImpl> ttcomments = item.getComments();
		if (ttcomments != null) {
			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			for (final ResponsiveCommentInfoImpl t : ttcomments) {
				View v = View.inflate(mContext,R.layout.reply_comment_item, null);
				
				TouchXYRelativeLayout view = (TouchXYRelativeLayout) v;
				TextView textview_username = (TextView) view
						.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
				UIReplyItemContentView content_uv = (UIReplyItemContentView) 
						view.findViewById(R.id.content_uv);
				//头像
				JumpImageView photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserId());
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(this.uiReplyBarView);
				// The comment id becomes the view id, so a comment view can be told apart inside
				// the container.
				view.setId(t.getId());
				SpannableStringBuilder builder = new SpannableStringBuilder(
						t.getUserName());
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						mContext.getResources().getColor(
								R.color.text_highlight));
				// The author name is drawn in the highlight color, followed by a one-character
				// connector in dark gray (0xFF333333); the time goes in its own view.
				builder.setSpan(colorSpan, 0, t.getUserName().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);
				SpannableStringBuilder builder1 = new SpannableStringBuilder(
						"于");
				ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
						0xFF333333);
				builder1.setSpan(colorSpan2, 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder1);
				textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);
				String createTime = t.getCreateTime();
				// Cuts everything from the last colon, for example "12:30:45" becomes "12:30",
				// which drops the seconds.
				createTime = createTime.substring(0, createTime.lastIndexOf(":"));
				commment_time_tv.setText(createTime);
				ReplyContent rc = new ReplyContent();
				// The comment text is parsed into the emoji text view, so the ReplyContent here
				// carries only the attachments.
				textview_content.parse(t.getCommentContent());
				rc.setAtts(t.getAttachments());
				
				content_uv.setViewType(viewType);
				content_uv.setItemInfoPosition(position);
				content_uv.setViewCache(viewCache);
				content_uv.setContentProcesser(contentProcessers);
				
				content_uv.setItemKey(tag, t.getId());
				content_uv.setUiReplyBarView(getUiReplyBarView());
				content_uv.setContent(rc);
				contentProcessers.setItemContentView(content_uv);
				comment_container.addView(view);
				cacheViews.add(view);
				n++;
				
				view.setOnViewClickListener(new OnViewClickListener() {
					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						// The comment menu opens only when events are enabled and the comment was
						// written by the current user. It then offers just edit and delete.
						if (enableEvent) {
							 if (t.getUserId() != iSelfUserId) {
								 return;
							  }
							List<Integer> ids = new ArrayList<Integer>();
							ids.add(R.id.textview_content_menu_edit);
							ids.add(R.id.textview_content_menu_delete);
							BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
									R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));

							contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int resid = v.getId();
									if (resid == R.id.textview_content_menu_edit) {
										Intent i = new Intent();
										i.setClass(mContext, ResponsiveReplyCommentEditActivity.class);
										// The edit screen receives both the comment and its parent
										// reply.
										i.putExtra("commentInfoImpl", t);
										i.putExtra("replyInfoImpl", titem);
										mContext.startActivity(i);
									} else if (resid == R.id.textview_content_menu_delete) {
										DialogTitleWithContent.getInstance("提示",
												"确认要删除该条批注吗？", 
												new OnSubmitClickListener() {

													@Override
													public void onSubmitClick() {
														// After confirmation, deletion runs
														// SubmitTaskCommentTask with the argument 2 and this
														// adapter, on SERIAL_EXECUTOR, passing the comment
														// id as a string.
														ResponsiveReplyComment commentTasks=new ResponsiveReplyComment(mContext);
														commentTasks.new SubmitTaskCommentTask(2,ResponsiveReplyAdapter.this).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,
																t.getId()+"");
													}
												}).show(
												((FragmentActivity) mContext).getSupportFragmentManager(), 
												"DialogFragmentChat");
									}
								}
							});
							contextMenu.show(v,y);
						}
					}
				});
			}

			// The views are cached only when at least one comment was built, and only under the
			// common tag.
			if (n > 0) {
				if(tag.equals("comment_common")){
					viewCache.putArrayCacheView(tag + "_" + item.getReplyId(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	private static final int AVATOR_SIZE = 64;

	//===============================StickHeadsListView=========================================
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		//复用转换类型的内容
		 if (convertView == null) {
             convertView = mInflater.inflate(R.layout.listview_sticky_header_withdevider, null);
             // set up the ViewHolder
             TextView holder = (TextView) (convertView.findViewById(R.id.listview_sticky_header_textview));
             // store the holder with the view.
             convertView.setTag(holder);
         }
         try {
			if(getItem(position)!=null){
				if (getItem(position).isEmpty()) {
					convertView=null;
				}else{
					String dateStr =formatDate(parseDate(getItem(position).getCreatetime()));
					((TextView) convertView.getTag()).setText(dateStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
		 
	}
	
	@Override
	public long getHeaderId(int position) {
		if(position>=getCount()){
			return 0;
		}
		try {
			if(getItem(position)!=null){
				if (getItem(position).isEmpty()) {
					return -1;
				}else{
					Calendar cal = parseDate(getItem(position).getCreatetime());
			         return FORMAT_INTEGER.format(cal.getTime()).hashCode();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Caches a row's child views; getView sets it as the row's tag.
	 */
	class TaskReplyHolder {
		TextView textview_ref_content, textview_floor, textview_username,userRole_tv;
		UIReplyItemContentView content_uv;
		TextView reply_time_tv;
		JumpImageView imageview_avator;
		LinearLayout comment_container;
		RelativeLayout container_ll;//容器
		ImageView noResult_iv;
		TextView textview_duty;
		TouchXYRelativeLayout rootView;
		
	}
	
	/**
	 * Runs one reply operation over XMPP off the UI thread. The collector is kept as a field so
	 * onPostExecute and onCancelled can cancel it. The progress dialog cannot be dismissed by the
	 * user and stays up until onPostExecute.
	 */
	private class TaskReplyOperationTask extends AsyncTask<CharSequence, Void, String>{
		private final int menuId;
		private final ResponsiveReplyInfoImpl item;
		private PacketCollector collector;
		private ProgressDialog dialog;
		
		public TaskReplyOperationTask(ResponsiveReplyInfoImpl item,int menuId) {
			this.item=item;
			this.menuId=menuId;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog= new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			// Every success message returned by the submit methods contains the marker checked
			// here, and none of the failure messages do. A null result, when no branch matched,
			// shows nothing.
			if (result != null && !result.equals("")) {
				if (result.contains("成功")) {
					DialogUtils.showTips(((Activity)mContext).getWindow()
							.getDecorView(), R.drawable.abc_popupwindow_icon_success,
							result);
					List<ResponsiveReplyInfoImpl> lists=getList();
					if(menuId==R.id.textview_reply_content_menu_untop){
						lists.remove(item);
						notifyDataSetChanged();
					}else if(menuId==R.id.textview_content_menu_delete){
						Iterator<ResponsiveReplyInfoImpl> it = lists.iterator();
						while(it.hasNext()){
							ResponsiveReplyInfoImpl ri = it.next();
							//删除原始回复下的所有评论回复
							if(item.getBaseReply() != null){
								int bReplyId = item.getBaseReply().getReplyId();
								if (ri.getBaseReply() != null) {
									if(ri.getBaseReply().getReplyId() == bReplyId){
										it.remove();
									}
								} else {
									if(ri.getReplyId() == bReplyId){
										it.remove();
									}
								}
							} else {
								if (ri.getBaseReply() != null && ri.getBaseReply().getReplyId() == item.getReplyId()) {
									it.remove();
								}
							}
						}
						lists.remove(item);
						notifyDataSetChanged();
					}else {
						// Other operations broadcast a refresh action carrying the item. A top
						// request asks for a reload, and a hold-up request sets the top flag to 1
						// while the remaining cases set it to 0.
						Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
						if (menuId == R.id.textview_reply_content_menu_top ) {
							intent.putExtra("isNeedReloadReply", true);
						}else if(menuId==R.id.textview_reply_content_menu_holdup){
							item.setIsTop(1);
						}else{
							item.setIsTop(0);
						}
						intent.putExtra("replyInfoImpl", item);
						mContext.sendBroadcast(intent);
					}
				}else {
					DialogUtils.showTips(((Activity)mContext).getWindow()
							.getDecorView(), R.drawable.abc_popupwindow_icon_error,
							result);
				}
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			String result = null;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				if(menuId==R.id.textview_content_menu_delete){
					result=submitDelete(xmpp,"deleteOrig");
				}else if(menuId==R.id.textview_reply_content_menu_holdup){
					result=submitHoldup(xmpp,1);
				}else if(menuId==R.id.textview_reply_content_menu_unholdup){
					result=submitHoldup(xmpp,-1);
				}else if(menuId==R.id.textview_reply_content_menu_top){
					result=submitSetTop(xmpp,1);
				}else if(menuId==R.id.textview_reply_content_menu_untop){
					result=submitDelete(xmpp,"deleteTop");
				}
			} else {
				return "尚未登录";
			}
			return result;
		}
		
		/**
		 * Acts on the base reply when there is one. It sends the thread id, the latest local reply
		 * time and the top flag, then waits for the response with the same packet id.
		 */
		private String submitSetTop(XmppManager xmpp,int isTop){
			ResponsiveReplyInfoImpl reply=item;
			if (item.getBaseReply() != null) {
				reply = item.getBaseReply();
			}
			IResponsiveReplyProvider responsiveReplyProvider=DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
			String maxTime=responsiveReplyProvider.getReplyMaxTime(item.getResponsiveid());
			ResReplyInfo replyInfo=new ResReplyInfo();
			ResRepliesInfo repliesInfo=new ResRepliesInfo();
			repliesInfo.setResponsiveid(item.getResponsiveid());
			repliesInfo.setMaxTime(maxTime);
			repliesInfo.addReply(replyInfo);
			repliesInfo.setIsTop(isTop);
			replyInfo.setReplyid(reply.getReplyId());
			ResponsiveReplyPacket packet=new ResponsiveReplyPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(repliesInfo);
			XMPPConnection connection = xmpp.getConnection();
			// The collector is created before the packet is sent, so a fast response cannot arrive
			// before anything is listening for it.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// A timeout gives a null response; that, or an ERROR type, yields the failure text for
			// the requested flag.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				if (isTop == 1) {
					return "临时置顶成功";
				}else {
					return "取消临时置顶成功";
				}
			}else {
				if (isTop == 1) {
					return "临时置顶失败";
				}else {
					return "取消临时置顶失败";
				}
			} 
		}
		
		/**
		 * Same exchange as submitSetTop but sets the hang flag; a positive holdup chooses the
		 * hold-up texts and anything else the cancel texts.
		 */
		private String submitHoldup(XmppManager xmpp,int holdup){
			ResponsiveReplyInfoImpl reply=item;
			if (item.getBaseReply() != null) {
				reply = item.getBaseReply();
			}
			IResponsiveReplyProvider responsiveReplyProvider=DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
			String maxTime=responsiveReplyProvider.getReplyMaxTime(item.getResponsiveid());
			ResReplyInfo replyInfo=new ResReplyInfo();
			ResRepliesInfo repliesInfo=new ResRepliesInfo();
			repliesInfo.setResponsiveid(item.getResponsiveid());
			repliesInfo.setMaxTime(maxTime);
			repliesInfo.addReply(replyInfo);
			repliesInfo.setIsHang(holdup);
			replyInfo.setReplyid(reply.getReplyId());
			ResponsiveReplyPacket packet=new ResponsiveReplyPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(repliesInfo);
			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				if (holdup > 0) {
					return "悬挂成功";
				}else {
					return "取消悬挂成功";
				}
			}else {
				if (holdup > 0) {
					return "悬挂失败";
				}else {
					return "取消悬挂失败";
				}
			} 
		}
		
		/**
		 * Sends a deletion with client 3 and the delete flag set. "deleteTop" targets the item's
		 * own id; any other type targets the base reply when present. Local rows are removed only
		 * after a non-error response, with deleteResponsiveReplies for the top case and
		 * deleteResponsiveReply otherwise.
		 */
		private String submitDelete(XmppManager xmpp,String deleteType){
			ResponsiveReplyInfoImpl reply=item;
			if (item.getBaseReply() != null) {
				reply = item.getBaseReply();
			}
			IResponsiveReplyProvider responsiveReplyProvider=DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
			responsiveReplyProvider.getReplyMaxTime(item.getResponsiveid());
			ResReplyInfo replyInfo=new ResReplyInfo();
			ResRepliesInfo repliesInfo=new ResRepliesInfo();
			repliesInfo.setClient(3);
			repliesInfo.setIsDel(1);
			int replyId;
			if(deleteType.equals("deleteTop")){
				replyId=item.getReplyId();
			}else {
				replyId=reply.getReplyId();
			} 
			replyInfo.setReplyid(replyId);
			ResponsiveReplyPacket packet=new ResponsiveReplyPacket();
			packet.setType(IQ.IqType.SET);
			repliesInfo.addReply(replyInfo);
			packet.addItem(repliesInfo);
			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				if(deleteType.equals("deleteTop")){
					responsiveReplyProvider.deleteResponsiveReplies(replyId);
				}else {
					responsiveReplyProvider.deleteResponsiveReply(replyId);
				}
				return "删除成功";
			}else {
				return "删除失败";
			} 
		}
		
	}
	/**
	 * 停止音频播放
	 */
	public void stopMediaPlay(){
		// Stops the timer, clears the playing state and stops the player, so the next playVoice
		// call starts from idle.
		if(timeTipObj != null){
			timeTipObj.stop();
		}
		if(playVoiceOpenh != null){
			playVoiceOpenh.clear();
		}
		if(mediaPlay != null){
			mediaPlay.stop();
		}
	}
	/**
	 * 设置头像长按回调接口
	 * @param onHeadLongClickListener
	 */
	public void setOnHeadLongClickListener(OnHeadLongClickListener onHeadLongClickListener) {
		// The listener is handed to avatars as rows are bound, so it reaches rows bound after this
		// call.
		this.onHeadLongClickListener = onHeadLongClickListener;
	}
}
