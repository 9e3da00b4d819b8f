/*
 * Binds the rows of a post thread into a ListView. The first row shows the opening post with its
 * vote panel, the second is a fixed tip, and later rows show replies with nested comments; any
 * post flagged as deleted collapses into a short placeholder row. getItemViewType picks the row
 * kind, getView inflates the matching layout into an ItemHolder, and fillView binds it from the
 * post model. Upload progress and voice playback reach rows through updatePercentView and
 * playVoice, which locate the visible child view and key their state by item id so a later rebind
 * can restore it. Menu actions open edit, comment or report screens, or run delete tasks that send
 * an XMPP IQ set, update the local database and refresh the list.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.community_versign.CmtPersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinPostsEditActivity;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinPostsPostCommmentActvity;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteTask;
import com.cms.activity.corporate_club_versign.widget.UIEveryDayJoinVoteContentView;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.adapter.BaseAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinCommentProvider;
import com.cms.db.IEveryDayJoinPostProvider;
import com.cms.db.IEveryDayJoinSubjectProvider;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.db.model.EveryDayJoinPostInfoImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinCommentPacket;
import com.cms.xmpp.packet.EveryDayJoinPostPacket;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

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

/**
 * Keeps per-item state keyed by post or comment id rather than by row, because every
 * notifyDataSetChanged throws away the cached row content and rebuilds it.
 */
public class EveryDayJoinPostsAdapter extends BaseAdapter<EveryDayJoinPostInfoImpl, EveryDayJoinPostsAdapter.ItemHolder> implements
		UIReplyItemContentView.UpdateView {
	/**
	 * Output pattern for every time shown in rows; the incoming createdate strings are parsed with
	 * PARSE_DATE_SSS and then reformatted here, which drops the milliseconds.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Upload status per attachment, keyed "<item id>_<attachment index>_<view type>". For example,
	 * post 57's second attachment in a TYPE1 view is "57_1_TYPE1". Values are percent texts or the
	 * failure text. Nothing in this class clears it, so the status survives row rebinds.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
	/**
	 * Maps the key of the clip being played to its last elapsed-time text; the entry only appears
	 * after the first time tick, and it is cleared on stop, completion, error and before each new
	 * play.
	 */
	private final HashMap<String, String> playVoiceCache = new HashMap<String, String>();
	private final Context context;
	private final ViewCache viewCache;
	private final int iUserId;
	private final EveryDayJoinSubjectInfoImpl subjectImpl;
	private final ImageFetcher imageFetcher;
	private final ContentProcessers contentProcessers;
	/**
	 * Computed once in the constructor from the subject's moderator list; it widens the delete
	 * option in showReplyContentMenu.
	 */
	private boolean isModerator;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Replaced with a fresh timer for each playback started in playVoice.
	 */
	private TimeTip timeTipObj;
	private final ListView parentListView;
	/**
	 * Vote panel of the most recently bound top row; setVoiceInfo-style updates go only to this
	 * view, so a rebind must refresh it.
	 */
	private UIEveryDayJoinVoteContentView voteContentView;
	private boolean isManager;
	private ArrayList<EveryDayJoinVoteInfoImpl> result;
	private EveryDayJoinVoteTask.OnVoteCompleteListener onVoteCompleteListener;
	private EveryDayJoinVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
	/**
	 * Parses the stored creation times, which must include milliseconds; any string that fails to
	 * parse leaves the time text unset.
	 */
	private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());  
	private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd(EEEE)", Locale.getDefault());
	private static final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat(
			"yyyyMMdd", Locale.getDefault());
	/**
	 * iUserId must be assigned before isModerator() runs, because that method compares each
	 * moderator id with it; with the order reversed, the field would still be 0.
	 */
	public EveryDayJoinPostsAdapter(FragmentActivity context, ListView listView, EveryDayJoinSubjectInfoImpl subjectImpl) {
		super(context);
		this.context = context;
		this.parentListView = listView;
		this.viewCache = new ViewCacheImpl();
		this.subjectImpl = subjectImpl;
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		initHead();
		this.contentProcessers = new ContentProcessers(mContext, this, 13);
		this.iUserId = XmppManager.getInstance().getUserId();
		this.mediaPlay = new AsyncMediaPlayer("ForumPostsAdapter");
		this.isModerator = isModerator();
	}

	/**
	 * Splits the comma-separated moderator ids and looks for the current user. For example,
	 * "12,,34" with user 34 skips the empty entry and returns true. A null list returns false, and
	 * each non-empty entry must be numeric for parseInt.
	 */
	private boolean isModerator() {
		boolean isModerator = false;
		String moderators = subjectImpl.getForumModerators();
		if(moderators != null){
			String[] ms = moderators.split(",");
			for (String m : ms) {
				if(!Util.isNullOrEmpty(m)){
					int uid = Integer.parseInt(m);
					if(uid == iUserId){
						isModerator = true;
						break;
					}
				}
			}
		}		
		return isModerator;
	}

	public void clearViewCache() {
		viewCache.clearAll();
	}

	public void clearProcesserCache() {
		contentProcessers.clear();
	}

	public ContentProcessers getContentProcessers() {
		return contentProcessers;
	}

	/**
	 * Clearing both caches before the base refresh makes every row rebuild its comment views and
	 * content processors from the current data, so no view built for old data is reused.
	 */
	@Override
	public void notifyDataSetChanged() {
		viewCache.clearAll();
		clearProcesserCache();
		super.notifyDataSetChanged();
	}

	public ViewCache getViewCache() {
		return viewCache;
	}

	/**
	 * Applies vote data to the current top-row vote panel. If no top row has been bound yet, the
	 * call does nothing and stores nothing, so the data is not replayed later.
	 */
	public void setVoteInfo(boolean isManager,
			ArrayList<EveryDayJoinVoteInfoImpl> result,
			EveryDayJoinVoteTask.OnVoteCompleteListener onVoteCompleteListener,
			EveryDayJoinVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
		if(voteContentView != null){
			this.isManager = isManager;
			this.result = result;
			this.onVoteCompleteListener = onVoteCompleteListener;
			this.onVoteEndCompleteListener = onVoteEndCompleteListener;
			// The tag carries the thread id that fillView stored on the panel when binding the top
			// row.
			voteContentView.setVoteData(isManager, result, (Integer)voteContentView.getTag(), onVoteCompleteListener, onVoteEndCompleteListener);
		}
	}

	/**
	 * Builds a new view and holder on each call; which fields get looked up depends on the row
	 * type, so fillView must only touch the fields its branch expects.
	 */
	protected View getView(int position) {
		final ItemHolder holder = new ItemHolder();
		View view = null;
		if (getItemViewType(position) == 0) {
			view = mInflater.inflate(R.layout.listview_everdayjoin_posts_topitem, null);
		}else if (getItemViewType(position) == 1) {
			view = mInflater.inflate(R.layout.listview_everdayjoin_posts_tip, null);
		}else if (getItemViewType(position) == 3) {
			 // Placeholder rows for deleted posts use their own layout and return early with only
			 // the avatar, name, time and floor views set.
			 view= mInflater.inflate(R.layout.fragment_everday_reply_page_item, null);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.imageview_avator);
			holder.user_tv = (TextView) view.findViewById(R.id.textview_username);
			holder.time_tv = (TextView) view.findViewById(R.id.userRole_tv);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			view.setTag(holder);
			return view;
		}else {
			 view = mInflater.inflate(R.layout.listview_everdayjoin_posts_item2, null);
		}
		// Types 0 and 2 share the same view ids, so one lookup block serves both; the tip row
		// (type 1) gets an empty holder.
		if (getItemViewType(position) != 1) {
			holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
			holder.vote_container  = (UIEveryDayJoinVoteContentView) view.findViewById(R.id.vote_container);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
			holder.comment_container = (ViewGroup) view.findViewById(R.id.comment_container);
			holder.contentView = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			// The layout's root must be a TouchXYRelativeLayout, because fillView hangs the
			// tap-position menu on it.
			holder.rootView = (TouchXYRelativeLayout) view;
			holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Binds one row by its view type: 0 is the opening post with its vote panel, 1 has nothing to
	 * bind, 3 is a deleted-post placeholder, and anything else is a reply with comments.
	 */
	protected void fillView(final ItemHolder holder, final EveryDayJoinPostInfoImpl info, final int position) {
		int p = getItemViewType(position) ;
		if (p == 0) {
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				// Avatars are fetched as the ".90.png" variant at 75x75; the sex-based default is
				// passed in as the placeholder and is used directly when the post has no avatar.
				String url = info.getAvator() + ".90.png";
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, url,
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}
			holder.textview_floor.setText(info.getUserName());
			String md = info.getCreatedate();
			Date d;
			try {
				// If parsing fails, the exception is only printed and the time text is left as it
				// was.
				d = PARSE_DATE_SSS.parse(md);
				String str = sdf.format(d);
				holder.time_tv
				.setText("发起时间:" + str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both branches rebind the field to this row's panel and tag it with the thread id;
			// only a rebind (field already set) replays stored vote data, and only after
			// setVoteInfo has supplied a result.
			if(voteContentView == null){
				voteContentView = holder.vote_container;
				voteContentView.setTag(info.getThreadId());
			}else{
				voteContentView = holder.vote_container;
				voteContentView.setTag(info.getThreadId());
				if(null != result){
					voteContentView.setVoteData(isManager, result, (Integer)voteContentView.getTag(), onVoteCompleteListener, onVoteEndCompleteListener);
				}
			}
			final UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();
			if (info.getContents() != null) {
				replyContent.setTxtContent(info.getContents());
			}
			// getAttachments() must return a list, even an empty one, because size() is called on
			// it without a null check.
			if (info.getAttachments().size() > 0) {
				replyContent.setAtts(info.getAttachments());
			}
			replyContent.setContextTextColor(R.color.white);
			holder.contentView.setItemKey("postInfo", info.getPostId());
			holder.contentView.setViewType(UIReplyItemContentView.ViewType.TYPE1);
			holder.contentView.setViewCache(viewCache);
			holder.contentView.setContentProcesser(contentProcessers);
			holder.contentView.setShowVoiceSize(false);
			holder.contentView.setContent(replyContent);
			// Runs after setContent so it labels the attachment views of the content just set with
			// any cached upload status.
			applyCachedPercents(holder.contentView, info.getPostId(), UIReplyItemContentView.ViewType.TYPE1);
			contentProcessers.setItemContentView(holder.contentView);
			// A tap on the row opens the post menu at the touch's y coordinate.
			holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
				public void onViewClicked(ViewGroup v, final int x, final int y) {
					showReplyContentMenu(holder, position, info, v, y);
				}
			});
		}else if (p == 1) {
			// the tip row has nothing to bind
		}else if (p == 3) {
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()),
					null, null, null);
			holder.user_tv.setCompoundDrawablePadding(10);
			String md = info.getCreatedate();
			Date d;
			try {
				d = PARSE_DATE_SSS.parse(md);
				String str = sdf.format(d);
				holder.time_tv
				.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Floor label built from the global number; for example, globalno 7 gives "第7条".
			holder.textview_floor.setText("第"+ info.getGlobalno() + "条");
			
			holder.textview_floor.setTextColor(mContext.getResources().getColor(
					R.color.abc_text_gray_color));
			
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				String url = info.getAvator() + ".90.png";
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, url,
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}
			

		}else {
			String md = info.getCreatedate();
			Date d;
			try {
				d = PARSE_DATE_SSS.parse(md);
				String str = sdf.format(d);
				holder.time_tv
				.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()),
					null, null, null);
			holder.user_tv.setCompoundDrawablePadding(10);
			holder.user_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Posts with user id 0 have no profile to open, so the tap is ignored.
					if(info.getUserid() == 0){
						return ;
					}
					// The profile screen depends on the app's current main type: community,
					// corporate club (either variant), or the default personal detail screen.
					MainType mainType = MainType.getObj();
					Intent intent = new Intent();
					if(mainType.isCommunity()){
						intent.setClass(context, CmtPersonalDetailActivity.class);
					}else if(mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()){
						intent.setClass(context, CorpPersonalDetailActivity.class);
					}else{
						intent.setClass(context, PersonalDetailActivity.class);
					}
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", info.getUserid());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});
			holder.textview_floor.setText("第"+ info.getGlobalno() + "条");
			
			holder.textview_floor.setTextColor(mContext.getResources().getColor(
					R.color.abc_text_gray_color));
			
			holder.tvTitle.setVisibility(View.GONE);
			
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				String url = info.getAvator() + ".90.png";
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, url,
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}
			
			final UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();
			if (info.getContents() != null) {
				replyContent.setTxtContent(info.getContents());
			}
			if (info.getAttachments().size() > 0) {
				replyContent.setAtts(info.getAttachments());
			}
			holder.contentView.setItemKey("postInfo", info.getPostId());
			holder.contentView.setViewType(UIReplyItemContentView.ViewType.TYPE1);
			holder.contentView.setViewCache(viewCache);
			holder.contentView.setContentProcesser(contentProcessers);
			holder.contentView.setShowVoiceSize(false);
			holder.contentView.setContent(replyContent);
			applyCachedPercents(holder.contentView, info.getPostId(), UIReplyItemContentView.ViewType.TYPE1);
			contentProcessers.setItemContentView(holder.contentView);
			holder.rootView 
			.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
				public void onViewClicked(ViewGroup v, final int x, final int y) {
					showReplyContentMenu(holder, position, info, v, y);
				}
			});
			
			// 设置评论控件
			holder.comment_container.setVisibility(View.GONE);
			setForumCommentView(holder, position, info,
					holder.comment_container);
		}
	}

	/**
	 * Copies the edited attachments, contents and comments into the existing list item rather than
	 * replacing it. A position of -1 or an empty slot is ignored.
	 */
	public void updateItem(EveryDayJoinPostInfoImpl info, int position) {
		if (position != -1) {
			EveryDayJoinPostInfoImpl oldInfo = getItem(position);
			if (oldInfo != null) {
				oldInfo.setAttachmentids(info.getAttachmentids());
				oldInfo.setAttachments(info.getAttachments());
				oldInfo.setContents(info.getContents());
				oldInfo.setComments(info.getComments());
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * The status is cached first, so a row that is off screen still shows it on its next bind.
	 * TYPE1 keys refer to posts and TYPE2 keys to comments; the comment case resolves the row of
	 * the post that holds the comment.
	 */
	public synchronized void updatePercentView(int itemInfoPosition,
			int itemInfoId, int viewIndex, String percent,
			UIReplyItemContentView.ViewType viewType) {
		String key = itemInfoId + "_" + viewIndex + "_"
				+ viewType.toString();
		percentCache.put(key, percent);
		if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
			int position = getInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(position, itemInfoId,
					viewIndex, R.id.content_uv, R.id.upload_percent_tv,
					viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		} else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
			int position = getCommentInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(position, itemInfoId,
					viewIndex, R.id.textview_content, R.id.upload_percent_tv,
					viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		}
	}

	/**
	 * Returns the TextView inside the given attachment of a visible row, or null. The row is found
	 * by comparing position+1 with the visible range. For example, adapter item 4 becomes list
	 * position 5, and with first visible 3 it is child index 2.
	 */
	public View getUpdateFileItemView(int position, int itemInfoId,
			int viewIndex, int viewResId, int innerTextViewResId,
			UIReplyItemContentView.ViewType viewType) {
		// A not-found sentinel of MIN_VALUE+1 becomes -2147483646 here, below any visible
		// position, so the method returns null.
		position++;
		int firstVisiablePosition = parentListView.getFirstVisiblePosition();
		int lastVisiablePosition = parentListView.getLastVisiblePosition();
		if (position >= firstVisiablePosition
				&& position <= lastVisiablePosition) {
			ViewGroup view = (ViewGroup) parentListView
					.getChildAt(position - firstVisiablePosition);
			if (view != null) {
				UIReplyItemContentView replyContentView = null;
				if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
					ViewGroup commentViewGroup = (ViewGroup) view
							.findViewById(R.id.comment_container);
					// For comments, the matching comment view is found by the comment id stored as
					// the content view's tag.
					if (commentViewGroup != null) {
						int commCount = commentViewGroup.getChildCount();
						for (int j = 0; j < commCount; j++) {
							View commentView = commentViewGroup.getChildAt(j);
							if (commentView != null) {
								UIReplyItemContentView tView = (UIReplyItemContentView) commentView
										.findViewById(viewResId);
								if (tView != null) {
									Object tag = tView.getTag();
									// setCommentReplyContent only sets this tag for comments that
									// have attachments, which are the only ones with progress or
									// voice views to update.
									if (tag != null && tag instanceof Integer) {
										int commentId = (Integer) tag;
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
					replyContentView = (UIReplyItemContentView) view
							.findViewById(viewResId);
				}
				if (replyContentView != null) {
					List<View> vs = replyContentView.getAttachmentViews();
					// Only the attachment at viewIndex is inspected; an index past the end of the
					// list yields null.
					for (int j = 0; j < vs.size(); j++) {
						if (j == viewIndex) {
							View v = vs.get(j);
							TextView view1 = (TextView) v
									.findViewById(innerTextViewResId);
							if (view1 != null) {
								return view1;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Linear search over the posts by id; when no post matches, it returns the same out-of-range
	 * sentinel as getCommentInfoPosition.
	 */
	public int getInfoPosition(int itemInfoId) {
		if (getList() != null) {
			int i = 0;
			for (EveryDayJoinPostInfoImpl info : getList()) {
				if (info.getPostId() == itemInfoId) {
					return i;
				}
				i++;
			}
		}
		return Integer.MIN_VALUE + 1;
	}

	/**
	 * Returns the row index of the post whose comment list holds the given comment id. Each post's
	 * getComments() must be non-null for the inner loop.
	 */
	public int getCommentInfoPosition(int itemInfoId) {
		if (getList() != null) {
			int i = 0;
			for (EveryDayJoinPostInfoImpl info : getList()) {
				List<EveryDayJoinCommentInfoImpl> ttcomments = info.getComments();
				for (EveryDayJoinCommentInfoImpl fi : ttcomments) {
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
	 * Toggles voice playback for one attachment. A second tap on the clip that is playing stops
	 * it, and a tap on any other clip stops the current one and starts the new one. Before the
	 * first time tick arrives, the key is not yet recorded, so a repeated tap restarts the clip
	 * instead of stopping it.
	 */
	public void playVoice(int itemInfoPosition, final int itemInfoId, final int viewIndex, Attachment att, UIReplyItemContentView.ViewType viewType) {
		TextView tview = null;
		final TextView view;
		if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
			int position = getInfoPosition(itemInfoId);
			tview = (TextView) getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv, R.id.att_name_tv,
					viewType);
		} else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
			int position = getCommentInfoPosition(itemInfoId);
			tview = (TextView) getUpdateFileItemView(position, itemInfoId,
					viewIndex, R.id.textview_content, R.id.att_name_tv,
					viewType);
		}
		// Copied into a final local so the player listener can update the label; it stays null
		// when the row is not visible, and then playback runs without a timer display.
		view = tview;
		final String key = itemInfoId + "_" + viewIndex + "_"
				+ viewType.toString();
		String time = playVoiceCache.get(key);
		// The key is present only while this exact clip is ticking, so finding it means the tap is
		// a stop request.
		if (time != null) {
			mediaPlay.stop();
			if (timeTipObj != null) {
				timeTipObj.stop();
			}
			playVoiceCache.clear();
		} else {
			mediaPlay.stop();
			if (timeTipObj != null) {
				timeTipObj.stop();
			}
			playVoiceCache.clear();
			timeTipObj = new TimeTip();
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
				public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
					if (view != null) {
						timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
							public void rest() {
								// The reset callback puts the label back to zero elapsed time.
								view.setText("00:00:00");
							}

							public void onTip(String time) {
								view.setText(time);
								// Recording the key on each tick is what lets the next tap on the
								// same clip be treated as a stop.
								playVoiceCache.put(key, time);
							}
						}).start();
					}
				}

				public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
					playVoiceCache.clear();
					timeTipObj.stop();
				}

				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					if (view != null) {
						view.setText("文件错误");
					}
					playVoiceCache.clear();
					timeTipObj.stop();
				}
			});
			// The clip plays from the attachment's local path, with the item id passed along to
			// the player.
			mediaPlay.play(context, att.localPath, false, 3, itemInfoId);
		}
	}

	/**
	 * Marks every attachment index 0..size-1 of the item as failed, not just viewIndex. For
	 * example, three attachments on comment 9 give keys 9_0_TYPE2 to 9_2_TYPE2. The refresh then
	 * shows the failure text through applyCachedPercents.
	 */
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, List<Attachment> attachs,
			UIReplyItemContentView.ViewType viewType) {
		if (attachs == null) {
			return;
		}
		for (int i = 0; i < attachs.size(); i++) {
			String key = itemInfoId + "_" + i + "_" + viewType.toString();
			percentCache.put(key, "失败");
		}
		notifyDataSetChanged();
	}

	/**
	 * Fills a reply row's comment area, reusing the comment views cached for this row position
	 * when they exist and otherwise inflating one view per comment and caching the set.
	 */
	public void setForumCommentView(final ItemHolder holder, final int position, final EveryDayJoinPostInfoImpl info,
			ViewGroup comment_container) {
		comment_container.removeAllViews();
		if (info.getComments().size() > 0) {
			comment_container.setVisibility(View.VISIBLE);
			final List<EveryDayJoinCommentInfoImpl> ttcomments = info.getComments();
			// The cache is keyed by row position, so it only matches while the list keeps its
			// order; notifyDataSetChanged clears it.
			List<View> fromCacheViews = viewCache.getArrayCacheView2("commInfo_"
					+ position);
			if (fromCacheViews != null) {
				for (int i = 0; i < fromCacheViews.size(); i++) {
					View v = fromCacheViews.get(i);
					// A cached view may still be attached to the container of an earlier row view,
					// so it is detached before it is added here.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					UIReplyItemContentView textview_content = (UIReplyItemContentView) v
							.findViewById(R.id.textview_content);
					// Reused views get the current comment content for the indexes the comment
					// list still covers.
					if (i < ttcomments.size()) {
						EveryDayJoinCommentInfoImpl commentInfo = ttcomments.get(i);
						setCommentReplyContent(textview_content, commentInfo, position);
					}
					comment_container.addView(v);
				}
			} else {
				if (ttcomments != null) {
					int n = 0;
					List<View> cacheViews = new ArrayList<View>();
					for (final EveryDayJoinCommentInfoImpl t : ttcomments) {

						TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(
								mContext,
								R.layout.fragment_corporateservice_reply_comment_item,
								null);
						TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
						TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
						UIReplyItemContentView textview_content = (UIReplyItemContentView) view.findViewById(R.id.textview_content);
						ImageView split_line_iv = (ImageView) view.findViewById(R.id.split_line_iv);
						ImageView photoView = (ImageView) view.findViewById(R.id.comment_user_photo);
						view.setNormalBgColor(context.getResources()
								.getColor(R.color.comment_bg_color));
						// The view id is set to the comment id, tying each inflated view to its
						// comment.
						view.setId(t.getCommentId());
						textview_username.setText(t.getUserName() + "回复");
						String commentTime = t.getCreateDate();
						try {
							Date d = PARSE_DATE_SSS.parse(commentTime);
							commentTime = sdf.format(d);
						} catch (Exception e) {
							e.printStackTrace();
						}
						commment_time_tv.setText(commentTime);
						setCommentReplyContent(textview_content, t, position);
						// Hides the divider under the last comment; with 3 comments, n reaches 2
						// on the last one and 2 >= 3-1.
						if (n >= ttcomments.size() - 1) {
							split_line_iv.setVisibility(View.GONE);
						}
						Drawable head = getHead(t.getSex());
						if (t.getAvator() != null
								&& !t.getAvator().trim().equals("")) {
							// The comment avatar URL adds the commenter's user id as a query
							// parameter.
							String url = t.getAvator() + ".90.png" + "?t="
									+ t.getUserId();
							loadUserImageHeader(url, photoView, t.getSex());
						} else {
							photoView.setImageDrawable(head);
						}
						comment_container.addView(view);
						n++;
						view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
							public void onViewClicked(ViewGroup v, final int x,
									final int y) {
								// Only the commenter gets the edit/delete menu; taps on other
								// users' comments do nothing.
								if (t.getUserId() == iUserId) {
									showReplyCommentContentMenu(holder,
											position, t,info, v, y);
								}
							}
						});
						cacheViews.add(view);
					}
					viewCache.putArrayCacheView2("commInfo_" + position,
							cacheViews);
				}
			}
		}
	}

	/**
	 * Binds a comment's text and attachments as a TYPE2 content view and restores any cached
	 * upload status for it.
	 */
	private void setCommentReplyContent(UIReplyItemContentView textview_content, final EveryDayJoinCommentInfoImpl t, int position) {
		final UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();
		if (t.getContents() != null) {
			replyContent.setTxtContent(t.getContents());
		}
		if (t.getAttachments().size() > 0) {
			replyContent.setAtts(t.getAttachments());
			// The comment id tag is what getUpdateFileItemView matches when routing progress or
			// voice updates to a comment.
			textview_content.setTag(t.getCommentId());
		}
		textview_content.setItemKey("commInfo", t.getCommentId());
		textview_content.setViewCache(viewCache);
		textview_content.setViewType(UIReplyItemContentView.ViewType.TYPE2);
		textview_content.setContentProcesser(contentProcessers);
		textview_content.setContent(replyContent);
		applyCachedPercents(textview_content, t.getCommentId(), UIReplyItemContentView.ViewType.TYPE2);
		contentProcessers.setItemContentView(textview_content);
	}

	/**
	 * Writes cached status texts into the attachment views' percent labels. For example, with
	 * "57_0_TYPE1" cached as a percent text and no entry for "57_1_TYPE1", only the first
	 * attachment's label is set.
	 */
	private void applyCachedPercents(UIReplyItemContentView contentView, int itemInfoId,
			UIReplyItemContentView.ViewType viewType) {
		List<View> vs = contentView.getAttachmentViews();
		for (int i = 0; vs != null && i < vs.size(); i++) {
			String percent = percentCache.get(itemInfoId + "_" + i + "_" + viewType.toString());
			TextView tv = percent == null ? null : (TextView) vs.get(i).findViewById(R.id.upload_percent_tv);
			if (tv != null) {
				tv.setText(percent);
			}
		}
	}

	/**
	 * Always offers edit and delete; the caller decides who sees it, since it is only opened for
	 * the commenter's own comments.
	 */
	private void showReplyCommentContentMenu(final ItemHolder holder,
			final int position, final EveryDayJoinCommentInfoImpl info, final EveryDayJoinPostInfoImpl postInfo, View v, final int y) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.textview_content_menu_edit);
		ids.add(R.id.textview_content_menu_delete);
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu,
				(Integer[]) ids.toArray(new Integer[0]));
		contextMenu
				.setOnContentMenuItemClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int resid = v.getId();
						if (resid == R.id.textview_content_menu_edit) {
							Intent i = new Intent(mContext,
									EveryDayJoinPostsPostCommmentActvity.class);
							i.putExtra("commInfoImpl", info);
							i.putExtra("postInfoImpl", postInfo);
							i.putExtra("position", position);
							mContext.startActivity(i);
							((Activity) mContext).overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						} else if (resid == R.id.textview_content_menu_delete) {
							DialogTitleWithContent.getInstance("提示",
									"确认要删除该条回复吗？",
									new DialogTitleWithContent.OnSubmitClickListener() {
										public void onSubmitClick() {
											// On confirmation, deletes the comment on the server
											// and then removes it from the post at this row
											// position.
											new ForumPostsDeleteCommentTask(
													info, position).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
										}
									}).show(((FragmentActivity) context)
									.getSupportFragmentManager(),
									"DialogFragmentChat");
						}
					}
				});
		contextMenu.show(v, y);
	}

	/**
	 * Builds the post menu from ownership and post id. For example, a moderator tapping another
	 * user's post 5 gets delete, report, favorite and reply; the author of post 5 gets edit,
	 * delete, favorite and reply. Posts with id 0 or lower offer at most delete and favorite.
	 */
	private void showReplyContentMenu(final ItemHolder holder,
			final int position, final EveryDayJoinPostInfoImpl info, View v, final int y) {
		List<Integer> ids = new ArrayList<Integer>();
		if (info.getUserid() == iUserId && info.getPostId() > 0) {
			ids.add(R.id.textview_content_menu_edit);
			ids.add(R.id.textview_content_menu_delete);
		} else if (this.isModerator || info.getUserid() == iUserId) {
			ids.add(R.id.textview_content_menu_delete);
		}
		if (info.getUserid() != iUserId && info.getPostId() > 0) {
			ids.add(R.id.textview_menu_report);
		}
		ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
		if (info.getPostId() > 0) {
			ids.add(R.id.textview_content_menu_reply);
		}
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu,
				(Integer[]) ids.toArray(new Integer[0]));
		contextMenu
				.setOnContentMenuItemClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int resid = v.getId();
						if (resid == R.id.textview_content_menu_edit) {
							Intent i = new Intent(mContext,
									EveryDayJoinPostsEditActivity.class);
							i.putExtra("postInfoImpl", info);
							i.putExtra("position", position);
							mContext.startActivity(i);
							((Activity) mContext).overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						} else if (resid == R.id.textview_content_menu_delete) {
							// A positive post id deletes only the post; otherwise the delete is
							// sent for the whole subject, and only for a moderator or the author.
							if (info.getPostId() > 0) {
								DialogTitleWithContent.getInstance("提示",
										"确认要删除该留言吗？",
										new DialogTitleWithContent.OnSubmitClickListener() {
											public void onSubmitClick() {
												new DeleteForumPostsTask(info)
														.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
											}
										}).show(((FragmentActivity) context)
										.getSupportFragmentManager(),
										"DialogFragmentChat22");
							} else {
								if (isModerator
										|| info.getUserid() == iUserId) {
									DialogTitleWithContent.getInstance("提示",
											"确定要删除吗？",
											new DialogTitleWithContent.OnSubmitClickListener() {
												public void onSubmitClick() {
													new DeleteForumSubjectTask(
															position,
															subjectImpl)
															.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
												}
											}).show(((FragmentActivity) context)
											.getSupportFragmentManager(),
											"DialogFragmentChat");
								}
							}
						} else if (resid == R.id.textview_reply_content_menu_addenshrineinfo) {
							AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(
									mContext);
							// The opening row favorites the thread by thread id, and any other row
							// favorites the post by post id.
							if (position == 0) {
								Integer[] params = {25, info.getThreadId()};// 话题
								addEnshrineInfoTask.executeOnExecutor(
										ThreadUtils.THREAD_POOL_EXECUTOR, params);
							} else {
								Integer[] params = {27, info.getPostId()};// 留言回复
								addEnshrineInfoTask.executeOnExecutor(
										ThreadUtils.THREAD_POOL_EXECUTOR, params);
							}
						} else if (resid == R.id.textview_content_menu_reply) {
							Intent i = new Intent(mContext,
									EveryDayJoinPostsPostCommmentActvity.class);
							i.putExtra("postInfoImpl", info);
							i.putExtra("position", position);
							mContext.startActivity(i);
							((Activity) mContext).overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						} else if (resid == R.id.textview_menu_report) {
							Intent intent = new Intent(context,
									ReportActivity.class);
							// The report location is built as the section label, thread id and
							// post id, joined with slashes.
							String address = "每日一聚" + "/" + info.getThreadId()  + "/" + info.getPostId();// 举报地址
							intent.putExtra("name", info.getUserName());// 被举报人姓名
							intent.putExtra("address", address);
							intent.putExtra("informant",
									iUserId + "");// 举报人ID
							intent.putExtra("informer", info.getUserid() + "");// 被举报人ID
							context.startActivity(intent);
						}
					}
				});
		contextMenu.show(v, y);
	}

	/**
	 * The deleted flag takes priority over position. For example, a deleted post at position 0
	 * returns 3, and an undeleted post at position 5 returns 2. getItem(position) must not be
	 * null.
	 */
	public int getItemViewType(int position) {
		EveryDayJoinPostInfoImpl info = getItem(position);
		if (info.getIsdel() == 1) {
			return 3;
		} else { 
			if (position == 0) {
				return 0;
			} else if(position == 1){
				return 1;
			}else{
				return 2;	
			}
		} 
	}

	/**
	 * Four types (0 to 3), matching the values getItemViewType can return.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * View references for one row; which fields are set depends on the row type chosen in getView.
	 */
	class ItemHolder {
		public TextView user_tv;
		public TextView reply_count_tv;
		public TextView tvTitle;
		public TextView name_tv;
		public TextView time_tv;
		public TextView notifies_count_tv;
		public TextView textview_floor;
		public UIReplyItemContentView contentView;
		public JumpImageView photo_iv;
		public ViewGroup comment_container;
		public TouchXYRelativeLayout rootView;
		public UIEveryDayJoinVoteContentView vote_container;
	}

	/**
	 * Marks a post as deleted on the server. On success, it sets the same flag locally and in the
	 * database, so the refreshed row turns into the deleted placeholder (type 3).
	 */
	class DeleteForumPostsTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final EveryDayJoinPostInfoImpl info;

		public DeleteForumPostsTask(EveryDayJoinPostInfoImpl info) {
			this.info = info;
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
			// doInBackground returns null on any failure, so only an explicit "success" counts.
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				IEveryDayJoinPostProvider postsProvider = DBHelper
						.getInstance().getProvider(
								IEveryDayJoinPostProvider.class);
				info.setIsdel(1);
				postsProvider.updateForumPost(info);
				notifyDataSetChanged();
			} else {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				EveryDayJoinPostPacket postsPacket = new EveryDayJoinPostPacket();
				postsPacket.setType(IQ.IqType.SET);

				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(info.getThreadId());
				// The packet carries the current local time as the maximum update time for the
				// thread.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				String maxUpdateTime = format.format(cal.getTime());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo postInfo = new ForumPostInfo();
				postInfo.setPostId(info.getPostId());
				postInfo.setIsdel(1);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);

				// The collector only accepts the reply whose packet id matches the request, and
				// the finally block always cancels it.
				collector = conn.createPacketCollector(new PacketIDFilter(
						postsPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					// nextResult returns null when no reply arrives within Smack's reply timeout,
					// which is then treated as failure.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					int[] ids = new int[] { info.getPostId() };
					return "success";
				}
			}
			return null;
		}
	}

	/**
	 * Deletes the whole subject on the server and its local row. On success, it broadcasts the
	 * subject-list refresh and closes the hosting activity.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int position;
		private final EveryDayJoinSubjectInfoImpl subjectImpl;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public DeleteForumSubjectTask(int position,
				EveryDayJoinSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns either "success" or "fail", never null, so equals can be
			// called directly.
			if (result.equals("success")) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
				context.sendBroadcast(intent);
				((FragmentActivity) context).finish();
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);

				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();

				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());
				subjectInfo.setIsDel(1);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance()
							.getProvider(IEveryDayJoinSubjectProvider.class);
					// Only after the server accepts the delete is the subject removed from the
					// local database.
					int[] id = new int[] { subjectImpl.getTheradId() };
					subjectProvider.deleteForumSubjects(id);
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Deletes one comment on the server and in the database, then removes it from the in-memory
	 * comment list of the post at the given row.
	 */
	class ForumPostsDeleteCommentTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final EveryDayJoinCommentInfoImpl info;
		private final int position;

		public ForumPostsDeleteCommentTask(EveryDayJoinCommentInfoImpl info,
				int position) {
			this.info = info;
			this.position = position;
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
			// Any non-null result means success, since doInBackground returns only "success" or
			// null.
			if (result != null) {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// position must still index the same post it had when the menu was opened, or the
				// comment is removed from the wrong list.
				EveryDayJoinPostInfoImpl foruminfo = getList().get(position);
				List<EveryDayJoinCommentInfoImpl> comms = foruminfo.getComments();
				comms.remove(info);
				viewCache.clearAll();
				notifyDataSetChanged();
			} else {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinCommentPacket commentPacket = new EveryDayJoinCommentPacket();
				commentPacket.setType(IQ.IqType.SET);

				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();

				ForumCommentInfo commInfo = new ForumCommentInfo();
				commInfo.setCommentid(info.getCommentId());
				commInfo.setIsdel(1);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						commentPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(commentPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					EveryDayJoinCommentPacket packet = (EveryDayJoinCommentPacket) response;
					IEveryDayJoinCommentProvider commsProvider = DBHelper.getInstance()
							.getProvider(IEveryDayJoinCommentProvider.class);
					int[] ids = new int[] { info.getCommentId() };
					commsProvider.deleteForumComments(ids);
					return "success";
				}
			}
			return null;
		}
	}
	
	/**
	 * Stops any playing clip and its timer and forgets the playing key, so the next playVoice
	 * starts fresh.
	 */
	public void stopMediaPlay(){
		if(mediaPlay != null){
			mediaPlay.stop();
		}
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
		playVoiceCache.clear();
	}
}
