/*
 * Binds the posts of one service subject to a ListView: each row shows author, time, a floor label
 * and rich content with attachments, plus nested comment views, and the row at position 0 also
 * carries a vote panel. fillView picks a layout from getItemViewType, reuses comment view lists
 * through ViewCache and restores upload or download progress from percentCache. The UpdateView
 * callbacks (updatePercentView, playVoice, updateFailView) find the on-screen attachment TextView
 * through getUpdateFileItemView. Row clicks open context menus: edit, reply and report start
 * activities, while the delete entries run AsyncTasks that send an XMPP IQ and, on a non-error
 * reply, update local storage and refresh the list.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServicePostsEditActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServicePostsPostCommmentActvity;
import com.cms.activity.corporate_club_versign.tasks.ForumVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.ForumrVoteTask;
import com.cms.activity.corporate_club_versign.widget.UICorporateServiceVoteContentView;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.adapter.BaseAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.TouchXYRelativeLayout.OnViewClickListener;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ReplyContent;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.model.CorporateServicePostInfoImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.provider.CorporateServiceCommentProviderImpl;
import com.cms.db.provider.CorporateServicePostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CorporateServiceCommentPacket;
import com.cms.xmpp.packet.CorporateServicePostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorporateServicePostsAdapter extends BaseAdapter<CorporateServicePostInfoImpl, CorporateServicePostsAdapter.ItemHolder>
		implements StickyListHeadersAdapter,
		UIReplyItemContentView.UpdateView {
	// 用于将数据库中的字符串转化为时间
	private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());

	// 用于格式化为日期显示
	@SuppressWarnings("unused")
	private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)",Locale.getDefault());
	
	private static final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	
    /**
     * Computed once in the constructor from the subject's moderator list; it lets this user delete
     * other people's posts from the post menu.
     */
    private boolean isModerator;

	/**
	 * Display format for post and comment times, without milliseconds; instance-level, unlike the
	 * static parse format.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Maps a key built as itemInfoId + "_" + viewIndex + "_" + viewType to the last progress or
	 * failure text. It is not cleared by notifyDataSetChanged, so rows rebuilt after a refresh get
	 * their text back through applyCachedPercents.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();

	/**
	 * Holds the elapsed-time text of the clip now playing, under the same key shape as
	 * percentCache; a non-null entry is how playVoice tells that a second tap should stop
	 * playback.
	 */
	private final HashMap<String, String> playVoiceCache = new HashMap<String, String>();
	
	private final Context context;
	private final ListView parentListView;
	private final ViewCache viewCache;
	private final CorporateServiceSubjectInfoImpl  subjectImpl;
	/**
	 * 图片加载类(加载图像的数据源是http)
	 */
	private final ImageFetcher imageFetcher;
	private final ContentProcessers contentProcessers;
	private final int iUserId;
	private final AsyncMediaPlayer mediaPlay;

	/**
	 * Order matters: initHead runs before ContentProcessers is built, and iUserId must be set
	 * before isModerator() runs, because that method compares against it.
	 */
	public CorporateServicePostsAdapter(FragmentActivity context,
			ListView parentListView, CorporateServiceSubjectInfoImpl  subjectImpl) {
		super(context);
		this.context = context;
		this.parentListView = parentListView;
		this.viewCache = new ViewCacheImpl();
		this.subjectImpl=subjectImpl;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.initHead();

		this.contentProcessers = new ContentProcessers(mContext, this, 13);
		iUserId = XmppManager.getInstance().getUserId();
		mediaPlay = new AsyncMediaPlayer("ForumPostsAdapter");
		this.isModerator=isModerator();
	}
	
	/**
	 * Splits the comma-separated moderator ids and reports whether one equals the current user.
	 * For example, "12,,57" with user 57 skips the empty middle entry and returns true; a null
	 * list returns false.
	 */
	private boolean isModerator(){
		boolean flag=false;
		String moderators=this.subjectImpl.getForumModerators();
		if(moderators!=null){
			String[] ms = moderators.split(",");
			for(String m :ms){
				if(!Util.isNullOrEmpty(m)){
					int uid=Integer.parseInt(m);
					if(uid==this.iUserId){
						return true;
					}
				}
			}
		}
		
		return flag;
	}

	public void clearViewCache() {
		this.viewCache.clearAll();
	}

	public void clearProcesserCache() {
		this.contentProcessers.clear();
	}

	public ContentProcessers getContentProcessers() {
		return this.contentProcessers;
	}

	/**
	 * Every data change drops cached item views and processor state before the list redraws, so
	 * getView and fillView rebuild each visible row from the current data.
	 */
	@Override
	public void notifyDataSetChanged() {
		this.viewCache.clearAll();
		this.clearProcesserCache();
		super.notifyDataSetChanged();
	}
	
	public ViewCache getViewCache(){
		return this.viewCache;
	}
	/**
	 * The vote panel of the row at position 0, captured in fillView. setVoteInfo can only push
	 * data to it after that row has been filled once.
	 */
	private UICorporateServiceVoteContentView voteContentView;
	private boolean isManager;
	private ArrayList<CorporateServiceVoteInfoImpl> result;
	private ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    private ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
	/**
	 * Stores the vote data and listeners so fillView can reapply them when position 0 is rebound.
	 * If no vote view has been captured yet, nothing is stored and the call has no effect.
	 */
	public void setVoteInfo(boolean isManager, ArrayList<CorporateServiceVoteInfoImpl> result, ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener, ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener){
		 if(this.voteContentView!=null){
			 this.isManager=isManager;
			 this.result=result;
			 this.onVoteCompleteListener=onVoteCompleteListener;
			 this.onVoteEndCompleteListener=onVoteEndCompleteListener;
			 // The panel's tag holds the thread id set in fillView, read back here as an Integer.
			 this.voteContentView.setVoteData(isManager, result,(Integer)this.voteContentView.getTag(), onVoteCompleteListener, onVoteEndCompleteListener);
		 }
		 
	}
	

	@Override
	protected View getView(int position) {
		View view;
		ItemHolder holder = new ItemHolder();
		if (this.getItemViewType(position) == 2) {
			view = mInflater.inflate(R.layout.fragment_corp_reply_page_item,null);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.imageview_avator);
			holder.user_tv = (TextView) view.findViewById(R.id.textview_username);
			holder.time_tv = (TextView) view.findViewById(R.id.userRole_tv);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
		} else {
			view = mInflater.inflate(R.layout.listview_corporateservice_posts_item2, null);
			holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
			holder.vote_container =(UICorporateServiceVoteContentView) view.findViewById(R.id.vote_container);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
			holder.comment_container = (ViewGroup) view.findViewById(R.id.comment_container);
			holder.contentView = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			holder.rootView = (TouchXYRelativeLayout) view;
			holder.tvTitle=(TextView) view.findViewById(R.id.tvTitle);
			holder.layout_liuyan=(LinearLayout) view.findViewById(R.id.layout_liuyan);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder, final CorporateServicePostInfoImpl info,final int position) {
		Drawable head;
		// type为2说明该条已删除,使用简化布局显示
		if (this.getItemViewType(position) == 2) {
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);
			// 时间
			Date d;

			// A creation time that cannot be parsed is logged and the time field keeps whatever
			// text it already had.
			try {
				d = PARSE_DATE_SSS.parse(info.getCreatedate());
				String str = sdf.format(d);
				holder.time_tv.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 楼号
			holder.textview_floor.setText("第" + info.getGlobalno() + "条");
			holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
			// 头像
			holder.photo_iv.setUserId(info.getUserid());
			head = this.getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				// Avatars are requested at 75x75 from the ".90.png" variant of the stored avatar
				// path, with the sex-based default head as placeholder; an empty avatar uses the
				// default directly.
				ImageFetcherParam data = new ImageFetcherParam(75, 75,info.getAvator() + ".90.png",ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}
		} else {
			Date d;

			try {
				d = PARSE_DATE_SSS.parse(info.getCreatedate());
				String str = sdf.format(d);
				holder.time_tv.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);
			holder.textview_floor.setText(null);
			// 楼号
			if (info.getGlobalno() == 0) {
				holder.textview_floor.setText("简介");
				holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setTextSize(14);
				holder.tvTitle.setText(info.getTitle());
				holder.layout_liuyan.setVisibility(View.VISIBLE);
			} else {
				holder.textview_floor.setText("第" + info.getGlobalno()	+ "条");
				
				holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
				holder.tvTitle.setVisibility(View.GONE);
				holder.layout_liuyan.setVisibility(View.GONE);
			}
			
			// 头像
			holder.photo_iv.setUserId(info.getUserid());
			head = this.getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				ImageFetcherParam data = new ImageFetcherParam(75, 75,
						info.getAvator() + ".90.png",
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}

			ReplyContent replyContent = new ReplyContent();
			if (info.getContents() != null) {
				replyContent.setTxtContent(info.getContents());
			}

			// getAttachments() is dereferenced directly, so post info must return a non-null list.
			if (info.getAttachments().size() > 0) {
				replyContent.setAtts(info.getAttachments());
			}

			// The "postInfo" key plus post id identify this content view to the shared ViewCache
			// and ContentProcessers.
			holder.contentView.setItemKey("postInfo", info.getPostId());
			holder.contentView.setViewType(ViewType.TYPE1);
			holder.contentView.setViewCache(viewCache);
			holder.contentView.setContentProcesser(contentProcessers);
			holder.contentView.setShowVoiceSize(false);
			holder.contentView.setContent(replyContent);
			// Writes any progress text stored in percentCache for this post onto the freshly bound
			// attachment views, so an upload still running shows its percent after a refresh.
			applyCachedPercents(holder.contentView, info.getPostId(), ViewType.TYPE1);

			this.contentProcessers.setItemContentView(holder.contentView);

			holder.rootView
					.setOnViewClickListener(new OnViewClickListener() {

						@Override
						public void onViewClicked(ViewGroup v, int x, int y) {
							showReplyContentMenu(holder, position, info,subjectImpl, v, y);
						}

					});
           
			// Hidden first so that only position 0 ends up showing the vote panel. Both branches
			// below capture this row's panel and tag it with the thread id; only a rebind after
			// the first also reapplies stored vote data.
			holder.vote_container.setVisibility(View.GONE);
			
			if(position==0){
				holder.vote_container.setVisibility(View.VISIBLE);
				if(voteContentView==null){
					voteContentView=holder.vote_container;
					voteContentView.setTag(info.getThreadId());
				}else{
					voteContentView=holder.vote_container;
					voteContentView.setTag(info.getThreadId());
					if(this.result!=null)
					 voteContentView.setVoteData(isManager,result,(Integer)voteContentView.getTag(),this.onVoteCompleteListener,this.onVoteEndCompleteListener);
				}
			}
		
			// Kept hidden here; setForumCommentView makes it visible only when the post has at
			// least one comment.
			holder.comment_container.setVisibility(View.GONE);
			setForumCommentView(holder, position, info,holder.comment_container);
		}
	}

	/**
	 * Copies attachments, contents and comments from an edited copy onto the list item at the same
	 * position, then redraws. A position of -1 means no row to update and is ignored.
	 */
	public void updateItem(CorporateServicePostInfoImpl info, int position) {
		if (position == -1) {
			return;
		}
		CorporateServicePostInfoImpl oldInfo = this.getItem(position);
		if (oldInfo != null) {
			oldInfo.setAttachmentids(info.getAttachmentids());
			oldInfo.setAttachments(info.getAttachments());
			oldInfo.setContents(info.getContents());
			oldInfo.setComments(info.getComments());
			notifyDataSetChanged();
		}
	}

	/**
	 * 更新上传，下载视图的进度
	 * */
	@Override
	public synchronized void updatePercentView(int itemInfoPosition,
			int itemInfoId, int viewIndex, String percent, ViewType viewType) {

		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);

		if (viewType == ViewType.TYPE1) {
			// 从主贴中获得带Attachment的视图
			itemInfoPosition = getInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(itemInfoPosition, itemInfoId,
					viewIndex, R.id.content_uv, R.id.upload_percent_tv,
					viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		} else if (viewType == ViewType.TYPE2) {
			itemInfoPosition = getCommentInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(itemInfoPosition, itemInfoId,
					viewIndex, R.id.textview_content,
					R.id.upload_percent_tv, viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		}

	}

	/**
	 * 获得列表中需要更新的文件Item视图
	 * 
	 * @param position
	 * @param itemInfoId
	 * @param viewIndex
	 * @param viewResId
	 * @param innerTextViewResId
	 * @param viewType
	 * @return
	 */
	public View getUpdateFileItemView(int position, int itemInfoId,
			int viewIndex, int viewResId, int innerTextViewResId,
			ViewType viewType) {
		View view = null;
		// Adds one to the data index before comparing it with ListView positions. For example, a
		// post at data index 3 becomes list position 4; with rows 2 through 8 visible, child 2 is
		// used. A not-found index of Integer.MIN_VALUE + 1 stays below any visible position, so
		// null is returned.
		position += 1;
		int firstVisiablePosition = this.parentListView
				.getFirstVisiblePosition();
		int lastVisiablePosition = this.parentListView.getLastVisiblePosition();

		if (position >= firstVisiablePosition
				&& position <= lastVisiablePosition) {

			ViewGroup cview = (ViewGroup) this.parentListView
					.getChildAt(position - firstVisiablePosition);

			if (cview != null) {
				UIReplyItemContentView replyContentView = null;
				// For comments, the matching content view is found by scanning the comment
				// container for one whose tag is the comment id. setCommentReplyContent sets that
				// tag only when the comment has attachments.
				if (viewType == ViewType.TYPE2) {
					ViewGroup commentViewGroup = (ViewGroup) cview
							.findViewById(R.id.comment_container);
					if (commentViewGroup != null) {
						int commCount = commentViewGroup.getChildCount();
						for (int j = 0; j < commCount; j++) {
							View commentView = commentViewGroup.getChildAt(j);
							if (commentView != null) {
								UIReplyItemContentView tView = (UIReplyItemContentView) commentView
										.findViewById(viewResId);
								if (tView != null) {
									Object o = tView.getTag();
									if (o != null && o instanceof Integer) {
										int commentId = (Integer) o;
										if (commentId == itemInfoId) {
											replyContentView = tView;
											break;
										}
									}
								}
							}
						}
					}

				} else {
					replyContentView = (UIReplyItemContentView) cview
							.findViewById(viewResId);
				}
				if (replyContentView != null) {
					List<View> vs = replyContentView.getAttachmentViews();

					// Returns the inner TextView of the attachment at viewIndex. An out-of-range
					// index, or an attachment view without that TextView, gives null.
					for (int j = 0; j < vs.size(); j++) {
						if (j == viewIndex) {
							View v = vs.get(j);

							TextView view1 = (TextView) v
									.findViewById(innerTextViewResId);
							if (view1 != null) {
								view = view1;
								return view;
							}
						}
					}
				}

			}
		}

		return view;
	}

	/**
	 * 获得数据项位置 根据itemid
	 * 
	 * @param itemInfoId
	 * @return
	 */
	public int getInfoPosition(int itemInfoId) {
		if (this.getList() != null) {
			int i = 0;
			for (CorporateServicePostInfoImpl info : this.getList()) {
				if (info.getPostId() == itemInfoId) {
					return i;
				}
				i++;
			}
		}
		return Integer.MIN_VALUE + 1;
	}

	/**
	 * 获得数据项位置 根据commentItemid
	 * 
	 * @param itemInfoId
	 * @return
	 */
	public int getCommentInfoPosition(int itemInfoId) {
		if (this.getList() != null) {
			int i = 0;
			for (CorporateServicePostInfoImpl info : this.getList()) {

				List<CorporateServiceCommentInfoImpl> ttcomments = info
						.getComments();

				for (CorporateServiceCommentInfoImpl fi : ttcomments) {
					if (fi.getCommentId() == itemInfoId) {
						return i;
					}
				}
				i++;
			}
		}
		return Integer.MIN_VALUE + 1;
	}

	/**
	 * Elapsed-time ticker for the current clip; it is replaced on each new play so the old one can
	 * be stopped first.
	 */
	private TimeTip timeTipObj;

	/**
	 * 播放语音
	 * 
	 * @param itemInfoPosition
	 * @param itemInfoId
	 * @param viewIndex
	 * @param viewType
	 */
	@Override
	public void playVoice(int itemInfoPosition, final int itemInfoId,
			int viewIndex, final Attachment att, ViewType viewType) {
		// Finds the attachment's name TextView, which doubles as the elapsed-time display while
		// playing; it may be null when the row is off screen. Playback still runs in that case,
		// but no time is shown or cached.
		TextView view = null;

		if (viewType == ViewType.TYPE1) {
			itemInfoPosition = getInfoPosition(itemInfoId);
			view = (TextView) getUpdateFileItemView(itemInfoPosition,
					itemInfoId, viewIndex, R.id.content_uv,
					R.id.att_name_tv, viewType);
		} else if (viewType == ViewType.TYPE2) {
			itemInfoPosition = getCommentInfoPosition(itemInfoId);
			view = (TextView) getUpdateFileItemView(itemInfoPosition,
					itemInfoId, viewIndex, R.id.textview_content,
					R.id.att_name_tv, viewType);
		}
		final TextView view1 = view;

		final String key = itemInfoId + "_" + viewIndex + "_"
				+ viewType.toString();
		String time = this.playVoiceCache.get(key);
		
		// 说明正在播放
		if (time != null) {
			mediaPlay.stop();
			if(timeTipObj!=null){
				timeTipObj.stop();
			}
			
			// Clears the whole map rather than one key, since only one clip plays at a time.
			playVoiceCache.clear();
		} else {
			mediaPlay.stop();
			if(timeTipObj!=null){
				timeTipObj.stop();
			}
			
		   // A new TimeTip per clip, so callbacks of a stopped clip's ticker are not mixed with
		   // the new one.
		   timeTipObj=new TimeTip();
			mediaPlay
					.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

						@Override
						public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
							if (view1 != null) {

								// The ticker starts only once the player reports it is prepared,
								// so the shown time counts actual playback. Each tick writes the
								// text and records the key as playing.
								timeTipObj
										.setTimeTipEvent(
												new TimeTip.TimeTipEvent() {

													@Override
													public void rest() {
														view1.setText("00:00:00");
													}

													@Override
													public void onTip(
															String time) {
														view1.setText(time);
														playVoiceCache.put(key,time);
													}

												}).start();

							}
						}

						@Override
						public void onPlayCompletion(
								AsyncMediaPlayer.Command cmd) {
							playVoiceCache.clear();
							timeTipObj.stop();
						}

						@Override
						public void onPlayError(AsyncMediaPlayer.Command cmd) {
							if (view1 != null) {
								view1.setText("文件错误");
							}
							playVoiceCache.clear();
							timeTipObj.stop();
						}

					});
			// Plays from the attachment's local path on the music stream; the item id is passed
			// along with the command.
			mediaPlay.play(this.context, att.localPath, false,
					AudioManager.STREAM_MUSIC, itemInfoId);
		}
	}

	/**
	 * 更新失败(比如网络错误)，下载的view
	 * **/
	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, List<Attachment> attachs, ViewType viewType) {
		// Marks every attachment of the item as failed (not just viewIndex) under keys built with
		// indices 0 through size-1. It then redraws so applyCachedPercents shows the failure text;
		// a null list does nothing.
		if (attachs != null) {
			for (int i = 0; i < attachs.size(); i++) {
				String key = itemInfoId + "_" + i + "_" + viewType.toString();
				percentCache.put(key, "失败");
			}

			this.notifyDataSetChanged();
		}
	}

	/**
	 * 设置回复评论
	 * 
	 * @param holder
	 * @param position
	 * @param info
	 * @param comment_container
	 */
	public void setForumCommentView(final ItemHolder holder,
			final int position, final CorporateServicePostInfoImpl info,
			final ViewGroup comment_container) {
		// Removes views left from a previous bind before adding any, because comment views are
		// cached per position and re-added below.
		comment_container.removeAllViews();
		if (info.getComments().size() > 0) {

			comment_container.setVisibility(View.VISIBLE);
			final List<CorporateServiceCommentInfoImpl> ttcomments = info.getComments();
			// Comment views are cached per row position under "commInfo_" plus the position; a hit
			// reuses them and refreshes only their content, while a miss inflates one view per
			// comment.
			final List<View> fromCacheViews = this.viewCache.getArrayCacheView2("commInfo_" + position);
			if (fromCacheViews != null) {

				for (int i = 0; i < fromCacheViews.size(); i++) {
					View v = fromCacheViews.get(i);
					// A cached view may still be attached to an old container, and Android throws
					// if a view with a parent is added again, so it is detached first.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}

					UIReplyItemContentView textview_content = (UIReplyItemContentView) v.findViewById(R.id.textview_content);
					// Only cached views with a matching comment index get their content rebound;
					// header fields such as name and time are kept from when the view was built.
					if (i < ttcomments.size()) {
						final CorporateServiceCommentInfoImpl t = ttcomments.get(i);
						setCommentReplyContent(textview_content,t,position);
					}
					comment_container.addView(v);
				}

			} else {

				if (ttcomments != null) {

					int n = 0;

					final List<View> cacheViews = new ArrayList<View>();
					for (final CorporateServiceCommentInfoImpl t : ttcomments) {
						final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(
								mContext,
								R.layout.fragment_corporateservice_reply_comment_item,
								null);

						final TextView textview_username = (TextView) view
								.findViewById(R.id.textview_username);
						final TextView commment_time_tv = (TextView) view
								.findViewById(R.id.commment_time_tv);
						final UIReplyItemContentView textview_content = (UIReplyItemContentView) view
								.findViewById(R.id.textview_content);
						final ImageView split_line_iv = (ImageView) view.findViewById(R.id.split_line_iv);
						final ImageView photoView = (ImageView) view.findViewById(R.id.comment_user_photo);

						view.setNormalBgColor(context.getResources().getColor(R.color.comment_bg_color));
						// The comment id becomes the view id.
						view.setId(t.getCommentId());

						textview_username.setText(t.getUserName() + "回复");
						String commentTime = t.getCreateDate();
						Date d;
						try {
							d = PARSE_DATE_SSS.parse(commentTime);
							commentTime = sdf.format(d);
						} catch (Exception e) {
							e.printStackTrace();
						}

						commment_time_tv.setText(commentTime);

						setCommentReplyContent(textview_content,t,position);
						
						// Hides the divider under the last comment: with three comments n runs 0,
						// 1, 2 and only n = 2 meets size - 1.
						if (n >= (ttcomments.size() - 1)) {
							split_line_iv.setVisibility(View.GONE);
						}

						Drawable head = this.getHead(t.getSex());

						if (t.getAvator() != null && !t.getAvator().trim().equals("")) {
					
							// The query part appends the commenter's user id to the avatar URL.
							this.loadUserImageHeader(t.getAvator() + ".90.png" + "?t=" + t.getUserId(), photoView,t.getSex());
						} else {
							photoView.setImageDrawable(head);
						}

						comment_container.addView(view);
						n++;
						view.setOnViewClickListener(new OnViewClickListener() {

							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								// Only the comment's own author gets the edit/delete menu; clicks
								// by anyone else do nothing.
								if (t.getUserId() == iUserId) {
									// 修改/删除回复贴菜单
									showReplyCommentContentMenu(holder,
											position, t, info, v, y);
								}
							}

						});

						cacheViews.add(view);
					}

					// Cached only after every comment view is built, so the next bind of this
					// position takes the reuse branch.
					this.viewCache.putArrayCacheView2("commInfo_" + position, cacheViews);
				}
			}
		}
	}
	
	/**
	 * Binds one comment's text and attachments into its content view under the "commInfo" key with
	 * TYPE2, then restores cached progress. The tag is set only when attachments exist, and
	 * getUpdateFileItemView relies on that tag to find the view.
	 */
	private void setCommentReplyContent(UIReplyItemContentView textview_content,final CorporateServiceCommentInfoImpl t,final int position){
		final ReplyContent replyContent = new ReplyContent();

		if (t.getContents() != null) {
			replyContent.setTxtContent(t.getContents());
		}
		
		if (t.getAttachments().size() > 0) {
			replyContent.setAtts(t.getAttachments());
			// 这里设置tag,在更新进度条时会用到
			textview_content.setTag(t.getCommentId());
		}
		
		textview_content.setItemKey("commInfo", t.getCommentId());
		textview_content.setViewCache(viewCache);
		textview_content.setViewType(ViewType.TYPE2);
		textview_content.setContentProcesser(contentProcessers);
		textview_content.setContent(replyContent);
		applyCachedPercents(textview_content, t.getCommentId(), ViewType.TYPE2);
		this.contentProcessers.setItemContentView(textview_content);
	}

	/**
	 * For each attachment view j, looks up itemInfoId_j_viewType in percentCache and writes the
	 * stored text into that view's progress TextView. Views with no stored entry are left as they
	 * are.
	 */
	private void applyCachedPercents(UIReplyItemContentView contentView, int itemInfoId, ViewType viewType) {
		List<View> vs = contentView.getAttachmentViews();
		if (vs == null) {
			return;
		}
		for (int j = 0; j < vs.size(); j++) {
			String p = percentCache.get(itemInfoId + "_" + j + "_" + viewType.toString());
			if (p != null) {
				TextView tv = (TextView) vs.get(j).findViewById(R.id.upload_percent_tv);
				if (tv != null) {
					tv.setText(p);
				}
			}
		}
	}

	

	/**
	 * 修改/删除回复贴菜单
	 * 
	 * @param holder
	 * @param position
	 * @param info
	 * @param v
	 * @param y
	 */
	private void showReplyCommentContentMenu(final ItemHolder holder,
			final int position, final CorporateServiceCommentInfoImpl info,
			final CorporateServicePostInfoImpl postInfo, View v, int y) {
		// Both entries are always offered, because the caller opens this menu only for the current
		// user's own comments.
		List<Integer> ids = new ArrayList<Integer>();
		
		ids.add(R.id.textview_content_menu_edit);
		ids.add(R.id.textview_content_menu_delete);
		
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));

		contextMenu
				.setOnContentMenuItemClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int resid = v.getId();
						if (resid == R.id.textview_content_menu_edit) {
							//修改当前回复
							Intent i = new Intent(mContext,
									CorporateServicePostsPostCommmentActvity.class);
							i.putExtra("commInfoImpl", info);
							i.putExtra("postInfoImpl", postInfo);
							i.putExtra("position", position);
							mContext.startActivity(i);
							((Activity) mContext).overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						} else if (resid == R.id.textview_content_menu_delete) {
							DialogTitleWithContent
									.getInstance(
											"提示",
											"确认要删除该条回复吗？",
											new OnSubmitClickListener() {

												@Override
												public void onSubmitClick() {
													// Runs on the dual-thread executor; the position
													// passed in is used after the reply to find the post
													// whose comment list is trimmed.
													new ForumPostsDeleteCommentTask(
															info, position).executeOnExecutor(
															ThreadUtils.DUAL_THREAD_EXECUTOR);
												}
											})
									.show(((FragmentActivity) context)
											.getSupportFragmentManager(),
											"DialogFragmentChat");
						}
					}

				});

		contextMenu.show(v, y);
	}

	/**
	 * 修改/删除 贴子菜单列表
	 * 
	 * @param holder
	 * @param position
	 * @param info
	 * @param v
	 * @param y
	 */
	private void showReplyContentMenu(final ItemHolder holder,
			final int position, final CorporateServicePostInfoImpl info,
			final CorporateServiceSubjectInfoImpl subjectImpl,
			View v, int y) {

		// Builds the menu from ownership. Post authors get edit and delete; other users get
		// report, plus delete when they moderate this subject. Everyone gets collect. Reply is
		// only added for posts with a positive id, and so are edit, delete and report.
		List<Integer> ids = new ArrayList<Integer>();
		// 是帖子的所有者可以编辑/删除自己的帖子
		if (info.getUserid() == iUserId && info.getPostId() > 0 ) {
			ids.add(R.id.textview_content_menu_edit);
		    ids.add(R.id.textview_content_menu_delete);
		}
		
		if (info.getUserid() != iUserId && info.getPostId() > 0 ) {
			ids.add(R.id.textview_menu_report);
			if(isModerator){
				ids.add(R.id.textview_content_menu_delete);
			}
			
		}
		ids.add(R.id.textview_reply_content_menu_addenshrineinfo);

		// 是更数据项，则可以回复(保持一层回复就行了)
		if (info.getPostId() > 0) {
			ids.add(R.id.textview_content_menu_reply);
		}

		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));

		contextMenu
				.setOnContentMenuItemClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int resid = v.getId();
						if (resid == R.id.textview_content_menu_edit) {
							Intent i = new Intent(mContext,CorporateServicePostsEditActivity.class);
							i.putExtra("postInfoImpl", info);
							i.putExtra("position", position);
							mContext.startActivity(i);
							((Activity) mContext)
									.overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_of_left_half);
						} else if (resid == R.id.textview_content_menu_delete) {
							DialogTitleWithContent
									.getInstance(
											"提示",
											"确认要删除该留言吗？",
											new OnSubmitClickListener() {

												@Override
												public void onSubmitClick() {
													new DeleteForumPostsTask(info,subjectImpl)
															.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
												}
											}).show(((FragmentActivity) context).getSupportFragmentManager(),
											"DialogFragmentChat");
						} else if (resid == R.id.textview_reply_content_menu_addenshrineinfo) {
							// 做是否加入收藏操作(首条按主题收藏,其余按留言收藏)
							AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(
									mContext);
							// The first row is collected as its thread, any other row as its own
							// post; the numeric code passed first tells the task which kind is
							// meant.
							if (position == 0) {
								Integer[] params = { 24,info.getThreadId() };
								addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,params);

							} else {
								Integer[] params = { 16,info.getPostId() };
								addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,params);

							}

						} else if (resid == R.id.textview_content_menu_reply) {
							Intent i = new Intent(mContext,CorporateServicePostsPostCommmentActvity.class);
							i.putExtra("postInfoImpl", info);
							i.putExtra("position", position);

							mContext.startActivity(i);
							((Activity) mContext)
									.overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_of_left_half);
						}else if(resid == R.id.textview_menu_report){
							Intent intent = new Intent(context,ReportActivity.class);
						    // The report names the reported author as "informer" and the current
						    // user as "informant", and locates the post by a thread/post path.
						    String address="服务/"+info.getThreadId()+"/"+info.getPostId();
							intent.putExtra("name", info.getUserName());
							intent.putExtra("address",address);
							intent.putExtra("informant", iUserId + "");
							intent.putExtra("informer", info.getUserid() + "");
							context.startActivity(intent);
						}
					}

				});

		contextMenu.show(v, y);
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		CorporateServicePostInfoImpl info = this.getItem(position);
		if(info.getIsdel()==1){
			type=2;
		}else if(info.getGlobalno()==1){
			type=0;
		}
		return type;
	}

	/**
	 * 返回ViewType的个数(getItemViewType()的返回值不能大于这个值,否则报异常)
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public long getHeaderId(int position) {
		return -1;
	}

	/**
	 * Stops any clip started by playVoice and its elapsed-time timer.
	 */
	public void stopMediaPlay() {
		if (this.mediaPlay != null) {
			this.mediaPlay.stop();
		}
		if (this.timeTipObj != null) {
			this.timeTipObj.stop();
		}
		this.playVoiceCache.clear();
	}

	/**
	 * 删除回复内容
	 */
	class ForumPostsDeleteCommentTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Deletes one comment on the server, then removes it locally. The comment row is deleted
		 * from the provider in the background and the in-memory list entry is removed on the UI
		 * thread.
		 */
		private final CorporateServiceCommentInfoImpl info;
		private final int position;
		private CProgressDialog dialog;
		private PacketCollector collector;

		public ForumPostsDeleteCommentTask(
				CorporateServiceCommentInfoImpl info, int position) {
			this.info = info;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is built with the task's collector field as it stands when the
			// dialog is created.
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,"操作成功");
				// 更新当前item
				CorporateServicePostInfoImpl foruminfo = getList().get(
						position);
				List<CorporateServiceCommentInfoImpl> comms = foruminfo
						.getComments();// 获得该帖的回复列表
				
				comms.remove(info);

				CorporateServicePostsAdapter.this.viewCache.clearAll();
				CorporateServicePostsAdapter.this.notifyDataSetChanged();
			}else{
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request is only sent when the XMPP connection is both authenticated and
			// connected after xmppPreExecute; otherwise the task returns null and the failure tip
			// is shown.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				CorporateServiceCommentPacket commentPacket = new CorporateServiceCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();

				ForumCommentInfo commInfo = new ForumCommentInfo();
				commInfo.setCommentid(info.getCommentId());
				// A SET IQ with isdel 1 on the comment id asks the server to delete it.
				commInfo.setIsdel(1);
				commentsInfo.add(commInfo);

				commentPacket.addItem(commentsInfo);

				// The collector is filtered by this packet's id, so only the reply to this request
				// is taken. nextResult waits up to Smack's reply timeout and returns null on
				// timeout.
				this.collector = conn
						.createPacketCollector(new PacketIDFilter(commentPacket
								.getPacketID()));
				IQ response = null;
				try {
					try {
						conn.sendPacket(commentPacket);
						response = (IQ) this.collector
								.nextResult(SmackConfiguration
										.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					// Stop queuing results
					if (this.collector != null) {
						// Cancelling stops the connection from queuing further packets into this
						// collector, whether the send succeeded or threw.
						this.collector.cancel();
					}

				}

				// Null (timeout or send error) and ERROR replies both count as failure; the local
				// database is only changed after a non-error reply.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					CorporateServiceCommentPacket packet = (CorporateServiceCommentPacket) response;
					CorporateServiceCommentProviderImpl commsProvider = new CorporateServiceCommentProviderImpl();
					int[] ids = { info.getCommentId() };
					commsProvider.deleteForumComments(ids);
					return "success";
				}
			}

			return null;
		}

	}

	/**
	 * 删除任务类
	 * 
	 */
	class DeleteForumPostsTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private final CorporateServicePostInfoImpl postInfo;
		private CProgressDialog dialog;
		private final CorporateServiceSubjectInfoImpl subjectInfo;

		public DeleteForumPostsTask(CorporateServicePostInfoImpl info,CorporateServiceSubjectInfoImpl subjectInfo) {
			this.postInfo = info;
			this.subjectInfo = subjectInfo;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success,"操作成功");
				Toast.makeText(context.getApplicationContext(), "操作成功",Toast.LENGTH_SHORT).show();
				CorporateServicePostProviderImpl postsProvider = new CorporateServicePostProviderImpl();
				// Marks the shared list item itself as deleted, so the notifyDataSetChanged below
				// redraws it with the compact deleted-row layout without reloading the list.
				postInfo.setIsdel(1);
				postsProvider.updateForumPost(postInfo);
				CorporateServicePostsAdapter.this.notifyDataSetChanged();
			}else{
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				CorporateServicePostPacket packet = new CorporateServicePostPacket();
				packet.setType(IQ.IqType.SET);
				ForumPostsInfo postsInfo = new ForumPostsInfo();

				// The delete request names the thread, carries the current time formatted
				// "yyyy-MM-dd HH:mm:ss" as maxTime, and holds one post entry, this post's id with
				// isdel 1.
				postsInfo.setThreadId(postInfo.getThreadId());
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar cal = java.util.Calendar.getInstance();
				String maxUpdateTime = format.format(cal.getTime());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo info = new ForumPostInfo();
				info.setPostId(postInfo.getPostId());
				info.setIsdel(1);// 删除
				postsInfo.add(info);

				packet.addItem(postsInfo);

				this.collector = conn
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));
				IQ response = null;
				try {
					try {
						conn.sendPacket(packet);
						// The wait is bounded by Smack's reply timeout; a timeout leaves response
						// null and the task reports failure.
						response = (IQ) this.collector
								.nextResult(SmackConfiguration
										.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					// Stop queuing results
					if (this.collector != null) {
						this.collector.cancel();
					}

				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					int[] ids = new int[1];
					ids[0] = postInfo.getPostId();

					return "success";
				}

			}
			return null;
		}
	}



	/**
	 * View references for one row. Rows of type 2 set only photo_iv, user_tv, time_tv and
	 * textview_floor, so code touching the other fields must first rule out deleted rows.
	 */
	class ItemHolder {
		public TextView time_tv;
		public ViewGroup comment_container;
		public JumpImageView photo_iv;
		public TextView name_tv;
		public TextView user_tv;
		public TextView notifies_count_tv;
		public TextView reply_count_tv;
		public TextView textview_floor;
		public TouchXYRelativeLayout rootView;
		public UIReplyItemContentView contentView;
		public TextView tvTitle;
		public LinearLayout layout_liuyan;
        public UICorporateServiceVoteContentView vote_container;
	}

}
