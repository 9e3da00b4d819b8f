/*
 * Binds a thread's posts to a list view: each normal row shows one post with author, floor label,
 * rich content, an optional vote panel on row 0 and its comments inline, while deleted posts get a
 * header-only row and tip rows a static layout. Content is rendered through a shared
 * ContentProcessers and ViewCache, both wiped on every notifyDataSetChanged, and the processors
 * report upload progress, failures and voice playback back through the UpdateView methods, which
 * find the visible attachment TextView by post or comment id. Tapping a post or one's own comment
 * opens a context menu whose items depend on authorship and moderator status. Delete actions send
 * an XMPP SET IQ on a background task, then remove the local database row and the list entry on a
 * non-error reply.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuPostsEditActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuPostsPostCommmentActvity;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteEndTask.OnVoteEndCompleteListener;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteTask.OnVoteCompleteListener;
import com.cms.activity.corporate_club_versign.widget.UICorpBaoXiuVoteContentView;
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
import com.cms.base.widget.UIReplyItemContentView.UpdateView;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.Command;
import com.cms.common.AsyncMediaPlayer.OnPlayerListener;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.TimeTip.TimeTipEvent;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.provider.CorpBaoXiuCommentProviderImpl;
import com.cms.db.provider.CorpBaoXiuPostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CorpBaoXiuCommentPacket;
import com.cms.xmpp.packet.CorpBaoXiuPostPacket;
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

public class CorpBaoXiuPostsAdapter extends BaseAdapter<CorpBaoXiuPostInfoImpl, CorpBaoXiuPostsAdapter.ItemHolder> implements StickyListHeadersAdapter,
		UpdateView {
	/**
	 * Parses the stored creation timestamps, which carry milliseconds; the parsed date is then
	 * reformatted with sdf for display, which drops the milliseconds.
	 */
	private static final SimpleDateFormat PARSE_DATE_SSS=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
	private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)",Locale.getDefault());
	private static final SimpleDateFormat FORMAT_INTEGER=new SimpleDateFormat("yyyyMMdd",Locale.getDefault());

	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private final Context context;
	private final ViewCache viewCache;
	private final CorpBaoXiuSubjectInfoImpl subjectImpl;
	private final ImageFetcher imageFetcher;
	private final ContentProcessers contentProcessers;
	/**
	 * Upload progress or failure text keyed by item id, attachment index and view type joined with
	 * underscores, the same key shape playVoice uses.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
	/**
	 * Holds only the key of the attachment now playing, mapped to its last elapsed-time tick; it
	 * is cleared on every stop, completion or error, so a non-null lookup in playVoice means that
	 * attachment is playing.
	 */
	private final HashMap<String, String> playVoiceCache = new HashMap<String, String>();
	private final int iUserId;
	private final ListView parentListView;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Elapsed-time ticker for the current voice playback; a new one replaces it on each new play.
	 */
	private TimeTip timeTipObj;
	/**
	 * Vote panel of the most recently bound row 0; its tag holds the thread id passed to
	 * setVoteData.
	 */
	private UICorpBaoXiuVoteContentView voteContentView;
	private boolean isManager;
	/**
	 * Last vote data given to setVoteInfo, reapplied each time row 0 is bound again.
	 */
	private ArrayList<CorpBaoXiuVoteInfoImpl> result;
	private OnVoteCompleteListener onVoteCompleteListener;
	private OnVoteEndCompleteListener onVoteEndCompleteListener;
	/**
	 * Whether the current user is among the subject's moderators; computed once in the
	 * constructor, so later changes to the moderator list are not seen.
	 */
	private boolean isModerator;

	
	/**
	 * The context must be a FragmentActivity, because the delete confirmations are shown through
	 * its support fragment manager.
	 */
	public CorpBaoXiuPostsAdapter(FragmentActivity context,
			ListView parentListView, CorpBaoXiuSubjectInfoImpl subjectImpl) {
		super(context);
		this.context = context;
		this.parentListView = parentListView;
		this.viewCache = new ViewCacheImpl();
		this.subjectImpl = subjectImpl;
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		// initHead runs before ContentProcessers is built; the processors receive this adapter as
		// their UpdateView, so progress and playback events come back to the overrides below.
		this.initHead();
		this.contentProcessers = new ContentProcessers(mContext, this, 13);
		XmppManager xmppManager = XmppManager.getInstance();
		this.iUserId = xmppManager.getUserId();
		this.mediaPlay = new AsyncMediaPlayer("ForumPostsAdapter");
		isModerator = isModerator();
	}

	/**
	 * Splits the comma-separated moderator ids and compares each non-empty entry with the current
	 * user id; for example "12,,34" with user 34 skips the empty entry and returns true. A null
	 * list gives false, and an entry that is not a decimal integer makes parseInt throw out of the
	 * constructor.
	 */
	private boolean isModerator() {
		boolean isMod = false;
		String moderators = subjectImpl.getForumModerators();
		if (moderators != null) {
			String[] ms = moderators.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int uid = Integer.parseInt(m);
					if (uid == iUserId) {
						return true;
					}
				}
			}
		}
		return isMod;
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

	@Override
	public void notifyDataSetChanged() {
		// Both caches are keyed by row position or item id, so they are wiped before redrawing;
		// otherwise cached comment rows and processed content from the old data would be reused.
		viewCache.clearAll();
		clearProcesserCache();
		super.notifyDataSetChanged();
	}

	public ViewCache getViewCache() {
		return this.viewCache;
	}

	/**
	 * Takes effect only once row 0 has been bound and voteContentView exists; called earlier,
	 * nothing is stored and row 0 shows no vote data until this is called again. Stored values are
	 * reapplied by fillView whenever row 0 is rebound.
	 */
	public void setVoteInfo(boolean isManager,
			ArrayList<CorpBaoXiuVoteInfoImpl> result,
			OnVoteCompleteListener onVoteCompleteListener,
			OnVoteEndCompleteListener onVoteEndCompleteListener) {
		if (voteContentView != null) {
			this.isManager = isManager;
			this.result = result;
			this.onVoteCompleteListener = onVoteCompleteListener;
			this.onVoteEndCompleteListener = onVoteEndCompleteListener;
			voteContentView.setVoteData(isManager, result,
					(Integer) voteContentView.getTag(), onVoteCompleteListener,
					onVoteEndCompleteListener);
		}
	}

	@Override
	protected View getView(int position) {
		View view = null;
		ItemHolder holder = new ItemHolder();
		if (getItemViewType(position) == 1) {
			view = mInflater.inflate(R.layout.listview_everdayjoin_posts_tip,
					null);
		} else if (getItemViewType(position) == 2) {
			view = mInflater.inflate(
					R.layout.fragment_corp_reply_page_item, null);
			holder.photo_iv = (JumpImageView) view
					.findViewById(R.id.imageview_avator);
			holder.user_tv = (TextView) view
					.findViewById(R.id.textview_username);
			holder.time_tv = (TextView) view.findViewById(R.id.userRole_tv);
			holder.textview_floor = (TextView) view
					.findViewById(R.id.textview_floor);
		} else {
			view = mInflater.inflate(
					R.layout.listview_corpbaoxiu_posts_item2, null);
			holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
			// 投票View
			holder.vote_container = (UICorpBaoXiuVoteContentView) view
					.findViewById(R.id.vote_container);
			holder.textview_floor = (TextView) view
					.findViewById(R.id.textview_floor);
			holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.notifies_count_tv = (TextView) view
					.findViewById(R.id.notifies_count_tv);
			holder.comment_container = (ViewGroup) view
					.findViewById(R.id.comment_container);
			holder.contentView = (UIReplyItemContentView) view
					.findViewById(R.id.content_uv);
			// A normal row's root is itself the touch-aware layout that reports tap coordinates,
			// used to place the context menu.
			holder.rootView = (TouchXYRelativeLayout) view;
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Tip rows get nothing bound. For other rows the header (time, name with client icon, floor
	 * label, avatar) is filled first; deleted rows stop there, while normal rows go on to content,
	 * tap menu, vote panel and comments.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void fillView(final ItemHolder holder,
			final CorpBaoXiuPostInfoImpl info, final int position) {
		if (getItemViewType(position) != 1) {
			try {
				// On a parse failure the stack trace is printed and the time text is left
				// unchanged.
				Date d = PARSE_DATE_SSS.parse(info.getCreatedate());
				String str = sdf.format(d);
				holder.time_tv.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()),
					null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);
			holder.textview_floor.setText(null);
			// Global number 0 marks the thread's opening post, labelled as the introduction with
			// its title shown; any other number n is shown as "第n条", so 5 becomes "第5条", and the
			// title view is hidden.
			if (info.getGlobalno() == 0) {
				holder.textview_floor.setText("简介");
				holder.textview_floor.setTextColor(mContext.getResources()
						.getColor(R.color.text_highlight));
				if (holder.tvTitle != null) {
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setTextSize(14.0f);
					holder.tvTitle.setText(info.getTitle());
				}
			} else {
				holder.textview_floor.setText("第" + info.getGlobalno() + "条");
				holder.textview_floor.setTextColor(mContext.getResources()
						.getColor(R.color.text_highlight));
				if (holder.tvTitle != null) {
					holder.tvTitle.setVisibility(View.GONE);
				}
			}
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				// The avatar is requested at 75x75 from the avatar path plus ".90.png", with the
				// sex-based default head as placeholder; an empty avatar shows that default
				// directly.
				ImageFetcherParam data = new ImageFetcherParam(75, 75,
						info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}
			// Deleted-post rows have no content, vote or comment views.
			if (getItemViewType(position) == 2) {
				return;
			}

			ReplyContent replyContent = new ReplyContent();
			if (info.getContents() != null) {
				replyContent.setTxtContent(info.getContents());
			}
			// getAttachments() must not be null here since size() is called on it; null contents
			// simply leave the text unset.
			if (info.getAttachments().size() > 0) {
				replyContent.setAtts(info.getAttachments());
			}
			// The "postInfo" key plus post id identifies this content in the shared cache and
			// processors; updatePercentView and playVoice later locate the row again by post id.
			holder.contentView.setItemKey("postInfo", info.getPostId());
			holder.contentView.setViewType(ViewType.TYPE1);
			holder.contentView.setViewCache(viewCache);
			holder.contentView.setContentProcesser(contentProcessers);
			holder.contentView.setShowVoiceSize(false);
			holder.contentView.setContent(replyContent);
			contentProcessers.setItemContentView(holder.contentView);

			holder.rootView
					.setOnViewClickListener(new OnViewClickListener() {
						@Override
						public void onViewClicked(ViewGroup v, int x, int y) {
							showReplyContentMenu(holder, position, info, v, y);
						}
					});

			// Hidden first because a row view may be bound to another position; only position 0
			// shows the vote panel.
			holder.vote_container.setVisibility(View.GONE);
			// 是否是投票
			if (position == 0) {
				holder.vote_container.setVisibility(View.VISIBLE);
				if (voteContentView == null) {
					voteContentView = holder.vote_container;
					voteContentView.setTag(info.getThreadId());
				} else {
					voteContentView = holder.vote_container;
					voteContentView.setTag(info.getThreadId());
					if (result != null) {
						voteContentView.setVoteData(isManager,
								result,
								(Integer) voteContentView.getTag(),
								onVoteCompleteListener,
								onVoteEndCompleteListener);
					}
				}
			}
			holder.comment_container.setVisibility(View.GONE);
			setForumCommentView(holder, position, info, holder.comment_container);
		}

	}

	/**
	 * 替换是对象
	 * 
	 * @param info
	 * @param position
	 */
	public void updateItem(CorpBaoXiuPostInfoImpl info, int position) {
		// A position of -1 means no match and is ignored. Only attachment ids, attachments,
		// contents and comments are copied into the existing item; title, floor and deletion flag
		// keep their old values, and notifyDataSetChanged clears the caches so the new content is
		// processed again.
		if (position != -1) {
			CorpBaoXiuPostInfoImpl oldInfo = getItem(position);
			if (oldInfo != null) {
				oldInfo.setAttachmentids(info.getAttachmentids());
				oldInfo.setAttachments(info.getAttachments());
				oldInfo.setContents(info.getContents());
				oldInfo.setComments(info.getComments());
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Synchronized so concurrent progress calls update the cache and views one at a time. TYPE1
	 * targets a post's own content view and TYPE2 a comment inside the post holding it; when the
	 * row is off screen only the cache changes.
	 */
	@Override
	public synchronized void updatePercentView(int itemInfoPosition,
			int itemInfoId, int viewIndex, String percent, ViewType viewType) {

		// For example post 42, attachment 0 gives "42_0_" followed by the view type's string.
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		if (viewType == ViewType.TYPE1) {
			int position = getInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(position, itemInfoId, viewIndex,
					R.id.content_uv, R.id.upload_percent_tv, viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		} else if (viewType == ViewType.TYPE2) {
			int position = getCommentInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(position, itemInfoId, viewIndex,
					R.id.textview_content, R.id.upload_percent_tv, viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		}
	}

	/**
	 * Treats the list row as one past the data index: data position 3 is row 4, and with first
	 * visible row 2 that is child 2. Positions outside the visible range, such as the not-found
	 * value from the position lookups, give null.
	 */
	public View getUpdateFileItemView(int position, int itemInfoId,
			int viewIndex, int viewResId, int innerTextViewResId,
			ViewType viewType) {
		position = position + 1;
		int firstVisiablePosition = parentListView.getFirstVisiblePosition();
		int lastVisiablePosition = parentListView.getLastVisiblePosition();
		if (position >= firstVisiablePosition
				&& position <= lastVisiablePosition) {
			ViewGroup view = (ViewGroup) parentListView
					.getChildAt(position - firstVisiablePosition);
			if (view != null) {
				UIReplyItemContentView replyContentView = null;
				// A comment's content view is matched through its Integer tag, which
				// setCommentReplyContent sets to the comment id only when the comment has
				// attachments.
				if (viewType == ViewType.TYPE2) {
					ViewGroup commentViewGroup = (ViewGroup) view
							.findViewById(R.id.comment_container);
					if (commentViewGroup != null) {
						int commCount = commentViewGroup.getChildCount();
						for (int c = 0; c < commCount; c++) {
							View commentView = commentViewGroup.getChildAt(c);
							if (commentView != null) {
								UIReplyItemContentView tView = (UIReplyItemContentView) commentView
										.findViewById(viewResId);
								if (tView != null) {
									Object o = tView.getTag();
									if (o != null && o instanceof Integer) {
										int commentId = (int) o;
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
				// viewIndex selects the attachment view by position; an index past the end, or an
				// attachment view without the inner TextView, returns null.
				if (replyContentView != null) {
					List<View> vs = replyContentView.getAttachmentViews();
					for (int j = 0; j < vs.size(); j++) {
						if (j == viewIndex) {
							View v = vs.get(j);
							TextView view1 = (TextView) v
									.findViewById(innerTextViewResId);
							if (view1 != null) {
								return view1;
							}
							break;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Linear search by post id; returns -2147483647 when the list is null or has no match, which
	 * getUpdateFileItemView treats as off screen.
	 */
	public int getInfoPosition(int itemInfoId) {
		if (getList() != null) {
			int i = 0;
			for (CorpBaoXiuPostInfoImpl info : getList()) {
				if (info.getPostId() == itemInfoId) {
					return i;
				}
				i++;
			}
		}
		return -2147483647;
	}

	/**
	 * Returns the index of the post whose comments contain the id, not the comment's own index; a
	 * comment under the third post gives 2. Every post's getComments() must be non-null.
	 */
	public int getCommentInfoPosition(int itemInfoId) {
		if (getList() != null) {
			int i = 0;
			for (CorpBaoXiuPostInfoImpl info : getList()) {
				List<CorpBaoXiuCommentInfoImpl> ttcomments = info.getComments();
				for (CorpBaoXiuCommentInfoImpl fi : ttcomments) {
					if (fi.getCommentId() == itemInfoId) {
						return i;
					}
				}
				i++;
			}
		}
		return -2147483647;
	}

	/**
	 * Works as a toggle: if this attachment's key has recorded a tick it is playing, so the player
	 * and ticker stop and nothing restarts. Otherwise any current playback is stopped, a new
	 * TimeTip is made, and the attachment's local file starts playing; the ticker starts once the
	 * player reports prepared.
	 */
	@Override
	public void playVoice(int itemInfoPosition, int itemInfoId, int viewIndex,
			final Attachment att, ViewType viewType) {
		final TextView tview;
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		String time = playVoiceCache.get(key);
		if (viewType == ViewType.TYPE1) {
			int position = getInfoPosition(itemInfoId);
			tview = (TextView) getUpdateFileItemView(position, itemInfoId,
					viewIndex, R.id.content_uv, R.id.att_name_tv, viewType);
		} else if (viewType == ViewType.TYPE2) {
			int position = getCommentInfoPosition(itemInfoId);
			tview = (TextView) getUpdateFileItemView(position, itemInfoId,
					viewIndex, R.id.textview_content, R.id.att_name_tv,
					viewType);
		} else {
			tview = null;
		}
		final TextView view = tview;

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
			mediaPlay.setOnPlayerListener(new OnPlayerListener() {
				@Override
				public void onPlayPrepared(Command cmd) {
					if (view != null) {
						// The ticker writes elapsed time into the located TextView and records
						// each tick under the key, which is what marks this attachment as playing;
						// if the view is off screen no ticker runs.
						timeTipObj.setTimeTipEvent(new TimeTipEvent() {
							@Override
							public void rest() {
								view.setText("00:00:00");
							}

							@Override
							public void onTip(String time) {
								view.setText(time);
								playVoiceCache.put(key, time);
							}
						}).start();
					}
				}

				@Override
				public void onPlayCompletion(Command cmd) {
					// Clearing the cache on completion or error means the next tap on the
					// attachment starts playback again instead of stopping it.
					playVoiceCache.clear();
					timeTipObj.stop();
				}

				@Override
				public void onPlayError(Command cmd) {
					if (view != null) {
						view.setText("文件错误");
					}
					playVoiceCache.clear();
					timeTipObj.stop();
				}
			});
			mediaPlay.play(context, att.localPath, false, 3, itemInfoId);
		}
	}

	/**
	 * Marks every attachment of the item, index 0 to attachs.size() - 1, with the failure label
	 * regardless of viewIndex, then redraws; a null list does nothing.
	 */
	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, List<Attachment> attachs, ViewType viewType) {
		if (attachs != null) {
			for (int i = 0; i < attachs.size(); i++) {
				String key = itemInfoId + "_" + i + "_" + viewType.toString();
				percentCache.put(key, "失败");
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Comment rows are cached per post position under "commInfo_" plus position. On a cache hit
	 * the views are detached from any old parent and re-added with only their content rebound;
	 * name, time, avatar, divider and tap handler keep what they got when built. With no comments
	 * the container is emptied and stays hidden as fillView set it.
	 */
	public void setForumCommentView(final ItemHolder holder, final int position,
			final CorpBaoXiuPostInfoImpl info, ViewGroup comment_container) {
		comment_container.removeAllViews();
		if (info.getComments().size() > 0) {
			comment_container.setVisibility(View.VISIBLE);
			final List<CorpBaoXiuCommentInfoImpl> ttcomments = info.getComments();
			List<View> fromCacheViews = viewCache
					.getArrayCacheView2("commInfo_" + position);
			if (fromCacheViews != null) {
				for (int i = 0; i < fromCacheViews.size(); i++) {
					View v = fromCacheViews.get(i);
					// A view may have only one parent, so it must leave its previous row before
					// addView.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					UIReplyItemContentView textview_content = (UIReplyItemContentView) v
							.findViewById(R.id.textview_content);
					// Cached views beyond the current comment count are re-added without
					// rebinding.
					if (i < ttcomments.size()) {
						setCommentReplyContent(textview_content,
								ttcomments.get(i), position);
					}
					comment_container.addView(v);
				}
			} else {
				if (ttcomments != null) {
					int n = 0;
					List<View> cacheViews = new ArrayList<View>();
					for (final CorpBaoXiuCommentInfoImpl t : ttcomments) {
						TouchXYRelativeLayout view = (TouchXYRelativeLayout) View
								.inflate(
										mContext,
										R.layout.fragment_corporateservice_reply_comment_item,
										null);
						TextView textview_username = (TextView) view
								.findViewById(R.id.textview_username);
						TextView commment_time_tv = (TextView) view
								.findViewById(R.id.commment_time_tv);
						UIReplyItemContentView textview_content = (UIReplyItemContentView) view
								.findViewById(R.id.textview_content);
						ImageView split_line_iv = (ImageView) view
								.findViewById(R.id.split_line_iv);
						ImageView photoView = (ImageView) view
								.findViewById(R.id.comment_user_photo);

						view.setNormalBgColor(context.getResources().getColor(
								R.color.comment_bg_color));
						// The row's view id is set to the comment id.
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
						// Hides the divider under the last comment only; with 3 comments n is 2 on
						// the last one and 2 >= 3 - 1.
						if (n >= ttcomments.size() - 1) {
							split_line_iv.setVisibility(View.GONE);
						}
						Drawable head = getHead(t.getSex());
						if (t.getAvator() != null
								&& !t.getAvator().trim().equals("")) {
							// Comment avatars append "?t=" plus the user id to the ".90.png" path
							// and load through loadUserImageHeader instead of the image fetcher.
							loadUserImageHeader(t.getAvator() + ".90.png?t="
									+ t.getUserId(), photoView, t.getSex());
						} else {
							photoView.setImageDrawable(head);
						}
						comment_container.addView(view);
						n++;
						view.setOnViewClickListener(new OnViewClickListener() {
							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								// Only the comment's author gets the edit/delete menu; taps by
								// anyone else do nothing.
								if (t.getUserId() == iUserId) {
									showReplyCommentContentMenu(holder,
											position, t, info, v, y);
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
	 * Builds the comment's content and registers it with the shared cache and processors under
	 * "commInfo" plus comment id; getAttachments() must be non-null. The Integer tag set here is
	 * how getUpdateFileItemView finds this view for progress and playback.
	 */
	private void setCommentReplyContent(
			UIReplyItemContentView textview_content,
			CorpBaoXiuCommentInfoImpl t, int position) {
		ReplyContent replyContent = new ReplyContent();
		if (t.getContents() != null) {
			replyContent.setTxtContent(t.getContents());
		}
		if (t.getAttachments().size() > 0) {
			replyContent.setAtts(t.getAttachments());
			textview_content.setTag(t.getCommentId());
		}
		textview_content.setItemKey("commInfo", t.getCommentId());
		textview_content.setViewCache(viewCache);
		textview_content.setViewType(ViewType.TYPE2);
		textview_content.setContentProcesser(contentProcessers);
		textview_content.setContent(replyContent);
		contentProcessers.setItemContentView(textview_content);
	}

	/**
	 * Always offers edit and delete. Edit opens the comment activity with the comment, its post
	 * and the post's row position; delete asks for confirmation, then runs
	 * ForumPostsDeleteCommentTask with that position so the comment is removed from the right
	 * post.
	 */
	private void showReplyCommentContentMenu(final ItemHolder holder,
			final int position, final CorpBaoXiuCommentInfoImpl info,
			final CorpBaoXiuPostInfoImpl postInfo, View v, int y) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.textview_content_menu_edit);
		ids.add(R.id.textview_content_menu_delete);
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu,
				(Integer[]) ids.toArray(new Integer[0]));
		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				if (resid == R.id.textview_content_menu_edit) {
					Intent i = new Intent(mContext,
							CorpBaoXiuPostsPostCommmentActvity.class);
					i.putExtra("commInfoImpl", info);
					i.putExtra("postInfoImpl", postInfo);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				} else if (resid == R.id.textview_content_menu_delete) {
					DialogTitleWithContent
							.getInstance(
									"提示",
									"确认要删除该条回复吗？",
									new DialogTitleWithContent.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											new ForumPostsDeleteCommentTask(
													info, position)
													.executeOnExecutor(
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
	 * The author of a post with a positive id gets edit and delete; anyone else gets report, plus
	 * delete when a moderator. Everyone gets the addenshrineinfo item, and reply needs a positive
	 * post id. A moderator tapping another user's post 7 sees report, delete, addenshrineinfo and
	 * reply; a post id of 0 or less offers only addenshrineinfo.
	 */
	private void showReplyContentMenu(final ItemHolder holder,
			final int position, final CorpBaoXiuPostInfoImpl info, View v, int y) {
		List<Integer> ids = new ArrayList<Integer>();
		if (info.getUserid() == iUserId && info.getPostId() > 0) {
			ids.add(R.id.textview_content_menu_edit);
			ids.add(R.id.textview_content_menu_delete);
		}
		if (info.getUserid() != iUserId && info.getPostId() > 0) {
			ids.add(R.id.textview_menu_report);
			if (isModerator) {
				ids.add(R.id.textview_content_menu_delete);
			}
		}
		ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
		if (info.getPostId() > 0) {
			ids.add(R.id.textview_content_menu_reply);
		}
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu,
				(Integer[]) ids.toArray(new Integer[0]));
		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				if (resid == R.id.textview_content_menu_edit) {
					Intent i = new Intent(mContext,
							CorpBaoXiuPostsEditActivity.class);
					i.putExtra("postInfoImpl", info);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				} else if (resid == R.id.textview_content_menu_delete) {
					DialogTitleWithContent
							.getInstance(
									"提示",
									"确认要删除该留言吗？",
									new DialogTitleWithContent.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											new DeleteForumPostsTask(info)
													.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
										}
									})
							.show(((FragmentActivity) context)
									.getSupportFragmentManager(),
									"DialogFragmentChat");
				} else if (resid == R.id.textview_reply_content_menu_addenshrineinfo) {
					AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(
							mContext);
					// Row 0 passes the thread id and other rows the post id to
					// AddEnshrineInfoTask, each with its own leading type code.
					if (position == 0) {
						Integer[] params = { 26, info.getThreadId() };
						addEnshrineInfoTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR, params);
					} else {
						Integer[] params = { 28, info.getPostId() };
						addEnshrineInfoTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR, params);
					}
				} else if (resid == R.id.textview_content_menu_reply) {
					Intent i = new Intent(mContext,
							CorpBaoXiuPostsPostCommmentActvity.class);
					i.putExtra("postInfoImpl", info);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				} else if (resid == R.id.textview_menu_report) {
					Intent intent = new Intent(context, ReportActivity.class);
					// The report address joins a fixed prefix, the thread id and the post id with
					// slashes; informant is the current user and informer the post's author, both
					// as strings.
					String address = "需要/" + info.getThreadId() + "/"
							+ info.getPostId();
					intent.putExtra("name", info.getUserName());
					intent.putExtra("address", address);
					intent.putExtra("informant", "" + iUserId);
					intent.putExtra("informer", "" + info.getUserid());
					context.startActivity(intent);
				}
			}
		});
		contextMenu.show(v, y);
	}

	/**
	 * 删除评论
	 * 
	 */
	class ForumPostsDeleteCommentTask extends
			AsyncTask<String, Void, String> {
		/**
		 * Created in doInBackground and cancelled there once the reply arrives, fails or times
		 * out.
		 */
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final CorpBaoXiuCommentInfoImpl info;
		private final int position;

		public ForumPostsDeleteCommentTask(CorpBaoXiuCommentInfoImpl info,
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
			if (result != null) {
				DialogUtils.showTips((((Activity) context).getWindow()
						.getDecorView()),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				CorpBaoXiuPostInfoImpl foruminfo = getList()
						.get(position);
				List<CorpBaoXiuCommentInfoImpl> comms = foruminfo
						.getComments();
				comms.remove(info);
				viewCache.clearAll();
				notifyDataSetChanged();
			} else {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuCommentPacket commentPacket = new CorpBaoXiuCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
				ForumCommentInfo commInfo = new ForumCommentInfo();
				commInfo.setCommentid(info.getCommentId());
				commInfo.setIsdel(1);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);

				// The collector is registered before sending so a reply matched by packet id
				// cannot be missed; nextResult waits up to Smack's reply timeout and gives null on
				// timeout.
				collector = conn.createPacketCollector(new PacketIDFilter(
						commentPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(commentPacket);
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling unregisters the collector from the connection whether the send
					// succeeded, threw or timed out.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					CorpBaoXiuCommentPacket packet = (CorpBaoXiuCommentPacket) response;
					CorpBaoXiuCommentProviderImpl commsProvider = new CorpBaoXiuCommentProviderImpl();
					int[] ids = { info.getCommentId() };
					commsProvider.deleteForumComments(ids);
					return "success";
				}
			}
			return null;
		}
	}

	/**
	 * 删除留言
	 */
	class DeleteForumPostsTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final CorpBaoXiuPostInfoImpl info;

		public DeleteForumPostsTask(CorpBaoXiuPostInfoImpl info) {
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
			if (result != null && result.equals("success")) {
				DialogUtils.showTips((((Activity) context).getWindow()
						.getDecorView()),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				getList().remove(info);
				notifyDataSetChanged();
			} else {
				DialogUtils.showTips(((Activity) context).getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuPostPacket postsPacket = new CorpBaoXiuPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(info.getThreadId());
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				String maxUpdateTime = format.format(cal.getTime());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo postInfo = new ForumPostInfo();
				postInfo.setPostId(info.getPostId());
				postInfo.setIsdel(1);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						postsPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					CorpBaoXiuPostProviderImpl postsProvider = new CorpBaoXiuPostProviderImpl();
					int[] ids = { info.getPostId() };
					postsProvider.deleteForumPosts(ids);
					return "success";
				}
			}
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		CorpBaoXiuPostInfoImpl info = getItem(position);
		if (info.getIsdel() == 1) {
			return 2;
		} else if (info.viewType == 0) {
			return 0;
		} else {
			return 1;
		}
	}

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
	 * Normal rows fill each field getView looks up; deleted rows fill only photo_iv, user_tv,
	 * time_tv and textview_floor; tip rows leave all fields null, which is why fillView skips type
	 * 1 entirely.
	 */
	class ItemHolder {
		public TextView time_tv;
		public TextView user_tv;
		public TextView textview_floor;
		public JumpImageView photo_iv;
		public TextView notifies_count_tv;
		public TextView reply_count_tv;
		public TextView name_tv;
		public ViewGroup comment_container;
		public UIReplyItemContentView contentView;
		public TouchXYRelativeLayout rootView;
		public UICorpBaoXiuVoteContentView vote_container;
		public TextView tvTitle;
	}
	
	/**
	 * Stops the player only; the ticker and playVoiceCache are left as they are.
	 */
	public void stopMediaPlay(){
		if(mediaPlay != null){
			mediaPlay.stop();
		}
	}

}
