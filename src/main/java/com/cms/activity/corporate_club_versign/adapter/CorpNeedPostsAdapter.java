/*
 * Binds a thread's posts into a ListView as three row kinds: a full post with content,
 * attachments, a vote block on the first row and its comments; a compact row for posts flagged
 * deleted; and a tip row. Attachment upload progress and voice playback come back through the
 * UpdateView callbacks. These callbacks cache progress text by item id, attachment index and view
 * type, and write it straight into the visible row. notifyDataSetChanged wipes the view and
 * processor caches, so rows rebuild and reapply the cached progress. Row clicks open context
 * menus: edit, reply and report start other activities, while delete runs AsyncTasks that send an
 * XMPP IQ, wait for the matching reply, then update the local store and the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedPostsEditActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedPostsPostCommmentActvity;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteTask;
import com.cms.activity.corporate_club_versign.widget.UICorpNeedVoteContentView;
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
import com.cms.base.widget.UIReplyItemContentView.UpdateView;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.OnPlayerListener;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.TimeTip.TimeTipEvent;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.model.CorpNeedPostInfoImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.provider.CorpNeedCommentProviderImpl;
import com.cms.db.provider.CorpNeedPostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CorpNeedCommentPacket;
import com.cms.xmpp.packet.CorpNeedPostPacket;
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

public class CorpNeedPostsAdapter extends BaseAdapter<CorpNeedPostInfoImpl, CorpNeedPostsAdapter.ItemHolder>
		implements StickyListHeadersAdapter, UpdateView {

	/**
	 * Parses stored creation times that carry milliseconds; fillView and setForumCommentView pass
	 * the parsed date to sdf, so the displayed time drops the millisecond part.
	 */
	private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
			Locale.getDefault());
	private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)", Locale.getDefault());
	private static final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private final Context context;

	/**
	 * Upload progress or failure text keyed as itemId_attachmentIndex_viewType. It outlives view
	 * rebuilds, so applyCachedPercent can restore the text after notifyDataSetChanged recreates
	 * the rows.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();

	private final CorpNeedSubjectInfoImpl subjectImpl;

	/**
	 * Holds at most the entry of the current voice playback: its key and last elapsed-time string.
	 * Every new playback clears it, and playVoice treats a present key as a request to stop.
	 */
	private final HashMap<String, String> playVoiceCache = new HashMap<String, String>();

	private final ViewCache viewCache;

	private final ImageFetcher imageFetcher;

	private final ListView parentListView;

	private final ContentProcessers contentProcessers;

	private final int iUserId;

	/**
	 * The vote container of the most recently bound first row; setVoteInfo pushes data into it,
	 * and its tag holds the thread id as an Integer.
	 */
	private UICorpNeedVoteContentView voteContentView;

	private final AsyncMediaPlayer mediaPlay;

	/**
	 * Computed once in the constructor from the subject's moderator list; it adds the delete
	 * option to other users' posts in showReplyContentMenu.
	 */
	private boolean isModerator;

	private TimeTip timeTipObj;

	private boolean isManager;

	/**
	 * Vote data, role flag and listeners remembered from setVoteInfo, so fillView can reapply them
	 * when the first row is rebound to a new container.
	 */
	private ArrayList<CorpNeedVoteInfoImpl> result;

	private CorpNeedVoteTask.OnVoteCompleteListener onVoteCompleteListener;

	private CorpNeedVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;

	/**
	 * The context must be a FragmentActivity because the delete confirmations show DialogFragments
	 * on its support fragment manager and the result tips read its window. isModerator runs last
	 * because it compares against iUserId, which is assigned just before.
	 */
	public CorpNeedPostsAdapter(FragmentActivity context, ListView parentListView, CorpNeedSubjectInfoImpl subject) {
		super(context);
		this.context = context;
		this.parentListView = parentListView;
		this.viewCache = new ViewCacheImpl();
		this.subjectImpl = subject;
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		initHead();

		contentProcessers = new ContentProcessers(mContext, this, 13);
		iUserId = XmppManager.getInstance().getUserId();
		mediaPlay = new AsyncMediaPlayer("ForumPostsAdapter");

		isModerator = isModerator();
	}

	/**
	 * Scans the comma-separated moderator ids for the current user id. Empty entries are skipped,
	 * so "12,,34" with user 34 gives true, and a null list gives false. Each non-empty entry must
	 * be a decimal integer, since parseInt throws on anything else.
	 */
	private boolean isModerator() {
		boolean outVal = false;
		String mods = subjectImpl.getForumModerators();
		if (mods != null) {
			String[] ms = mods.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int uid = Integer.parseInt(m);
					if (uid == iUserId) {
						outVal = true;
						break;
					}
				}
			}
		}
		return outVal;
	}

	public void clearViewCache() {
		viewCache.clearAll();
	}

	public void clearProcesserCache() {
		contentProcessers.clear();
	}

	public ContentProcessers getContentProcessers() {
		return this.contentProcessers;
	}

	/**
	 * Clears cached row views and processed content before the base refresh so every row is
	 * rebuilt from the current data. Otherwise, comment views cached by row position would stay
	 * bound to the old content.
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
	 * Does nothing until fillView has bound the first row and recorded voteContentView. Only then
	 * are the arguments stored and applied, using the thread id kept in the container's tag.
	 */
	public void setVoteInfo(boolean isManager, ArrayList<CorpNeedVoteInfoImpl> result,
			CorpNeedVoteTask.OnVoteCompleteListener onVoteCompleteListener,
			CorpNeedVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
		if (voteContentView != null) {
			this.isManager = isManager;
			this.result = result;
			this.onVoteCompleteListener = onVoteCompleteListener;
			this.onVoteEndCompleteListener = onVoteEndCompleteListener;
			voteContentView.setVoteData(isManager, result, (Integer) voteContentView.getTag(), onVoteCompleteListener,
					onVoteEndCompleteListener);
		}

	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = null;

		if (this.getItemViewType(position) == 1) {
			view = mInflater.inflate(R.layout.listview_everdayjoin_posts_tip, null);
		} else if (this.getItemViewType(position) == 2) {
			view = mInflater.inflate(R.layout.fragment_corp_reply_page_item, null);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.imageview_avator);
			holder.user_tv = (TextView) view.findViewById(R.id.textview_username);
			holder.time_tv = (TextView) view.findViewById(R.id.userRole_tv);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
		} else {
			view = mInflater.inflate(R.layout.listview_corpneed_posts_item2, null);
			holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
			holder.vote_container = (UICorpNeedVoteContentView) view.findViewById(R.id.vote_container);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
			holder.comment_container = (ViewGroup) view.findViewById(R.id.comment_container);
			holder.contentView = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			holder.rootView = (TouchXYRelativeLayout) view;
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder, final CorpNeedPostInfoImpl info, final int position) {
		if (this.getItemViewType(position) == 1) {

		} else if (this.getItemViewType(position) == 2) {
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(this.getClientIcon(info.getClient()), null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);
			String str;
			try {
				// On a parse failure the stack trace is printed and the time text is left as it
				// was.
				Date d = PARSE_DATE_SSS.parse(info.getCreatedate());
				str = sdf.format(d);
				holder.time_tv.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.textview_floor.setText("第" + info.getGlobalno() + "条");
			holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));

			// 头像
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				// Requests a 75 by 75 image from the avatar path plus a size suffix, with the
				// sex-based default head as the placeholder; without an avatar path the default
				// head is shown directly.
				ImageFetcherParam data = new ImageFetcherParam(75, 75, info.getAvator() + ".90.png",
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}
		} else {
			String str;
			try {
				Date d = PARSE_DATE_SSS.parse(info.getCreatedate());
				str = sdf.format(d);
				holder.time_tv.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(this.getClientIcon(info.getClient()), null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);

			// Global number 0 marks the introductory post, which gets a special label and shows
			// its title at size 14. Every other post is labelled with its number and hides the
			// title.
			holder.textview_floor.setText(null);
			if (info.getGlobalno() == 0) {
				holder.textview_floor.setText("简介");
				holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setTextSize(14);
				holder.tvTitle.setText(info.getTitle());
			} else {
				holder.textview_floor.setText("第" + info.getGlobalno() + "条");
				holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
				holder.tvTitle.setVisibility(View.GONE);
			}
			// 头像
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				ImageFetcherParam data = new ImageFetcherParam(75, 75, info.getAvator() + ".90.png" + "?v=0012003",
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}

			// Text and attachments are set only when present, so a post without either yields an
			// empty ReplyContent.
			UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();
			if (info.getContents() != null) {
				replyContent.setTxtContent(info.getContents());
			}

			if (info.getAttachments().size() > 0) {
				replyContent.setAtts(info.getAttachments());
			}

			// The item key, TYPE1 and the shared caches tie this content view to the post;
			// updatePercentView and playVoice locate the row by this post id when called with
			// TYPE1.
			holder.contentView.setItemKey("postInfo", info.getPostId());
			holder.contentView.setViewType(ViewType.TYPE1);
			holder.contentView.setViewCache(viewCache);
			holder.contentView.setContentProcesser(contentProcessers);
			holder.contentView.setShowVoiceSize(false);
			holder.contentView.setContent(replyContent);
			// Runs after setContent so it sees this content's attachment views. It restores
			// progress or failure text that updatePercentView or updateFailView cached before the
			// row was rebuilt.
			applyCachedPercent(holder.contentView, info.getPostId(), ViewType.TYPE1);

			contentProcessers.setItemContentView(holder.contentView);

			// The click reports its y coordinate so the context menu can be placed at the touch
			// point.
			holder.rootView.setOnViewClickListener(new OnViewClickListener() {

				@Override
				public void onViewClicked(ViewGroup v, int x, int y) {

					showReplyContentMenu(holder, position, info, v, y);
				}
			});

			// Hidden first so that only the row at position 0 shows the vote block.
			holder.vote_container.setVisibility(View.GONE);

			// The first bind only records the container and thread id; vote data arrives later
			// through setVoteInfo. Later binds move voteContentView to the new container and
			// reapply any stored result, since the new container has not received it yet.
			if (position == 0) {

				holder.vote_container.setVisibility(View.VISIBLE);
				// vote

				if (voteContentView == null) {

					voteContentView = holder.vote_container;
					voteContentView.setTag(new Integer(info.getThreadId()));
				} else {

					voteContentView = holder.vote_container;
					voteContentView.setTag(new Integer(info.getThreadId()));
					if (result != null) {

						voteContentView.setVoteData(isManager, result, (Integer) voteContentView.getTag(),
								onVoteCompleteListener, onVoteEndCompleteListener);
					}
				}
			}

			// comment
			holder.comment_container.setVisibility(View.GONE);
			// The container was hidden just above; setForumCommentView makes it visible again only
			// when the post has comments.
			setForumCommentView(holder, position, info, holder.comment_container);
		}
	}

	/**
	 * Copies attachment ids, attachments, contents and comments from an edited copy into the
	 * existing item at position, keeping the original object in the list, then rebuilds all rows.
	 * Position -1 or a missing item changes nothing.
	 */
	public void updateItem(CorpNeedPostInfoImpl info, int position) {
		if (position != -1) {
			CorpNeedPostInfoImpl oldInfo = getItem(position);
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
	 * Caches the text first, so a later rebuild can restore it, then writes it directly into the
	 * visible progress TextView without a full refresh. TYPE1 ids are post ids and locate the post
	 * row. TYPE2 ids are comment ids and locate the row of the post holding the comment. Example:
	 * comment 57's second attachment is cached under "57_1_" plus the type string.
	 */
	@Override
	public synchronized void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex, String percent,
			ViewType viewType) {
		String key = (itemInfoId + "_" + viewIndex + "_" + viewType.toString());
		percentCache.put(key, percent);
		if (viewType == ViewType.TYPE1) {
			int position = getInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv, R.id.upload_percent_tv,
					viewType);
			if (view != null) {

				((TextView) view).setText(percent);
			}
		} else if (viewType == ViewType.TYPE2) {
			int position = getCommentInfoPosition(itemInfoId);
			View view = getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
					R.id.upload_percent_tv, viewType);
			if (view != null) {
				((TextView) view).setText(percent);
			}
		}
	}

	/**
	 * Returns the TextView with innerTextViewResId inside the viewIndex-th attachment view of a
	 * row. It returns null when the row is off screen, the content view is absent or the index is
	 * out of range. For TYPE2 it walks the comment views and picks the content view whose tag
	 * equals the comment id; setCommentReplyContent sets that tag only for comments with
	 * attachments.
	 */
	public View getUpdateFileItemView(int position, int itemInfoId, int viewIndex, int viewResId, int innerTextViewResId,
			ViewType viewType) {
		// The data index is shifted by one before comparing with the ListView's positions.
		// Example: data index 4 becomes 5; with first visible 3 and last 8, the row is child 2.
		// The not-found value from the position lookups stays far below any visible position, so
		// null is returned.
		++position;
		int firstVisiablePosition = parentListView.getFirstVisiblePosition();
		int lastVisiablePosition = parentListView.getLastVisiblePosition();
		if (position >= firstVisiablePosition && position <= lastVisiablePosition) {
			ViewGroup view = ((ViewGroup) parentListView.getChildAt(position - firstVisiablePosition));
			if (view == null)
				return null;
			UIReplyItemContentView replyContentView = null;

			if (viewType == ViewType.TYPE2) {
				ViewGroup commentViewGroup = (ViewGroup) view.findViewById(R.id.comment_container);
				if (commentViewGroup != null) {

					int commCount = commentViewGroup.getChildCount();
					for (int i = 0; i < commCount; i++) {
						View commentView = commentViewGroup.getChildAt(i);
						if (commentView == null)
							continue;
						UIReplyItemContentView tView = (UIReplyItemContentView) commentView.findViewById(viewResId);
						if (tView != null) {
							Object o = tView.getTag();
							if (o == null || !(o instanceof Integer))
								continue;
							int commentId = (Integer) o;
							if (commentId == itemInfoId) {
								replyContentView = tView;
								break;
							}
						}
					}
				}
			} else {
				replyContentView = (UIReplyItemContentView) view.findViewById(viewResId);
			}
			if (replyContentView != null) {
				List<View> vs = replyContentView.getAttachmentViews();
				for (int i = 0; i < vs.size(); i++) {
					if (i == viewIndex) {
						View v = vs.get(i);
						TextView view1 = (TextView) v.findViewById(innerTextViewResId);
						if (view1 != null) {
							return view1;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan returning the index of the first post with this id. It returns a large negative
	 * sentinel when the list is null or nothing matches.
	 */
	public int getInfoPosition(int itemInfoId) {
		if (this.getList() != null) {
			int i = 0;
			for (CorpNeedPostInfoImpl info : this.getList()) {
				if (info.getPostId() == itemInfoId) {
					return i;
				}
				++i;
			}
		}
		return -2147483647;
	}

	/**
	 * Returns the index of the post whose comment list holds the comment id, so the row found is
	 * that post's row. Each post must have a non-null comment list for the inner loop.
	 */
	public int getCommentInfoPosition(int itemInfoId) {
		if (this.getList() != null) {
			int i = 0;
			for (CorpNeedPostInfoImpl info : this.getList()) {
				List<CorpNeedCommentInfoImpl> ttcomments = info.getComments();
				for (CorpNeedCommentInfoImpl fi : ttcomments) {
					if (fi.getCommentId() == itemInfoId) {
						return i;
					}
				}
				++i;
			}
		}
		return -2147483647;
	}

	/**
	 * Acts as a toggle. A key already in playVoiceCache means this attachment is playing and has
	 * ticked, so playback and the timer stop. Otherwise any current playback stops, the cache is
	 * cleared, and a new TimeTip and player listener are set up before the attachment's local file
	 * plays. The on-screen TextView, which may be null, shows elapsed time, a reset or an error
	 * text.
	 */
	@Override
	public void playVoice(int itemInfoPosition, final int itemInfoId, int viewIndex, final Attachment att,
			ViewType viewType) {
		int position;
		TextView tview = null;
		if (viewType == ViewType.TYPE1) {
			position = getInfoPosition(itemInfoId);
			tview = (TextView) getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv, R.id.att_name_tv,
					viewType);
		} else if (viewType == ViewType.TYPE2) {
			position = getCommentInfoPosition(itemInfoId);
			tview = (TextView) getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
					R.id.att_name_tv, viewType);
		}
		// Copied into a final local so the anonymous listeners below can use it.
		final TextView view = tview;
		final String key = (itemInfoId + "_" + viewIndex + "_" + viewType.toString());
		final String time = playVoiceCache.get(key);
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
			// The listener is replaced for each new playback. Its callbacks read the timeTipObj
			// field when they run, which at that point is normally the TimeTip created just above.
			mediaPlay.setOnPlayerListener(new OnPlayerListener() {
				@Override
				public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
					playVoiceCache.clear();
					timeTipObj.stop();
				}

				@Override
				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					if (view != null) {
						view.setText("文件错误");
					}
					playVoiceCache.clear();
					timeTipObj.stop();
				}

				@Override
				public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
					// The timer starts only once the player is prepared and only when the row is
					// on screen. Each tick writes the time to the view and records it under the
					// key, which is what makes the next tap stop playback.
					if (view != null) {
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
			});
			mediaPlay.play(context, att.localPath, false, AudioManager.STREAM_MUSIC, itemInfoId);
		}
	}

	/**
	 * Marks every attachment index of the item as failed in the progress cache, then rebuilds all
	 * rows so applyCachedPercent writes the failure text into them. A null list changes nothing.
	 */
	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex,
                               List<Attachment> attachs, ViewType viewType) {
		if (attachs != null) {
			for (int i = 0; i < attachs.size(); i++) {
				String key = (itemInfoId + "_" + i + "_" + viewType.toString());
				percentCache.put(key, "失败");
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Fills the container with one view per comment, caching the views per row position under
	 * "commInfo_" + position. On a cache hit each view is detached from its previous parent, as
	 * Android requires before adding it elsewhere, then refreshed with the current comment content
	 * and re-added. On a miss the views are inflated, bound and cached. notifyDataSetChanged
	 * clears this cache, so hits occur only between refreshes.
	 */
	public void setForumCommentView(final ItemHolder holder, final int position, final CorpNeedPostInfoImpl info,
			ViewGroup comment_container) {
		// Emptied first so rebinding never stacks comment views from an earlier bind.
		comment_container.removeAllViews();
		if (info.getComments().size() > 0) {
			comment_container.setVisibility(View.VISIBLE);
			final List<CorpNeedCommentInfoImpl> ttcomments = info.getComments();

			List<View> fromCacheViews = viewCache.getArrayCacheView2("commInfo_" + position);
			if (fromCacheViews != null) {
				for (int i = 0; i < fromCacheViews.size(); i++) {
					View v = fromCacheViews.get(i);
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					UIReplyItemContentView textview_content = (UIReplyItemContentView) v
							.findViewById(R.id.textview_content);
					if (i < ttcomments.size()) {
						setCommentReplyContent(textview_content, ttcomments.get(i), position);
					}
					comment_container.addView(v);
				}
			} else {
				if (ttcomments != null) {
					int n = 0;
					List<View> cacheViews = new ArrayList<View>();
					for (final CorpNeedCommentInfoImpl t : ttcomments) {
						TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext,
								R.layout.fragment_corporateservice_reply_comment_item, null);
						TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
						TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
						UIReplyItemContentView textview_content = (UIReplyItemContentView) view
								.findViewById(R.id.textview_content);
						ImageView split_line_iv = (ImageView) view.findViewById(R.id.split_line_iv);
						ImageView photoView = (ImageView) view.findViewById(R.id.comment_user_photo);
						view.setNormalBgColor(context.getResources().getColor(R.color.comment_bg_color));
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
						// n counts the views already added, so only the last comment hides its
						// divider line.
						if (n >= ttcomments.size() - 1) {
							split_line_iv.setVisibility(View.GONE);
						}

						Drawable head = getHead(t.getSex());
						if (t.getAvator() == null || t.getAvator().trim().equals("")) {
							photoView.setImageDrawable(head);
						} else {
							// The avatar URL gets a size suffix and the commenter's user id as a
							// query parameter; a blank avatar path uses the sex-based default head
							// instead.
							loadUserImageHeader(t.getAvator() + ".90.png" + "?t=" + t.getUserId(), photoView,
									t.getSex());
						}
						comment_container.addView(view);

						n++;

						// Only the commenter gets the edit and delete menu; clicks by other users
						// on a comment do nothing.
						view.setOnViewClickListener(new OnViewClickListener() {

							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								if (t.getUserId() == iUserId) {
									showReplyCommentContentMenu(holder, position, t, info, v, y);
								}
							}
						});
						cacheViews.add(view);
					}
					viewCache.putArrayCacheView2("commInfo_" + position, cacheViews);
				}
			}

		}
	}

	/**
	 * Binds one comment into its content view as TYPE2, keyed by comment id. The Integer tag with
	 * the comment id is set only when the comment has attachments. getUpdateFileItemView matches
	 * that tag when updating progress or playback text.
	 */
	private void setCommentReplyContent(UIReplyItemContentView textview_content, CorpNeedCommentInfoImpl t,
			int position) {
		UIReplyItemContentView.ReplyContent content = new UIReplyItemContentView.ReplyContent();
		if (t.getContents() != null) {
			content.setTxtContent(t.getContents());
		}

		if (t.getAttachments().size() > 0) {
			content.setAtts(t.getAttachments());
			textview_content.setTag(new Integer(t.getCommentId()));
		}

		textview_content.setItemKey("commInfo", t.getCommentId());
		textview_content.setViewCache(viewCache);
		textview_content.setViewType(ViewType.TYPE2);
		textview_content.setContentProcesser(contentProcessers);
		textview_content.setContent(content);
		applyCachedPercent(textview_content, t.getCommentId(), ViewType.TYPE2);
		contentProcessers.setItemContentView(textview_content);
	}

	/**
	 * For each attachment view, looks up the key itemId_index_type and copies any cached text into
	 * that view's progress TextView. Attachments without a cached entry are left alone, and a null
	 * view list does nothing.
	 */
	private void applyCachedPercent(UIReplyItemContentView contentView, int itemInfoId, ViewType viewType) {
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
	 * Deletes one comment by sending an XMPP IQ of type SET with the delete flag 1. On a non-error
	 * reply it removes the comment's local row in the background. Then, on the UI thread, it
	 * removes the comment from the post at position and rebuilds the rows, so position must still
	 * index that post when the task finishes.
	 */
	class ForumPostsDeleteCommentTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final CorpNeedCommentInfoImpl info;
		private final int position;

		public ForumPostsDeleteCommentTask(CorpNeedCommentInfoImpl info, int position) {
			super();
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
				// context is cast to Activity here; the constructor's FragmentActivity parameter
				// guarantees that cast holds.
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");

				CorpNeedPostInfoImpl foruminfo = CorpNeedPostsAdapter.this.getList()
						.get(position);
				List<CorpNeedCommentInfoImpl> comms = foruminfo.getComments();
				// Removes the same comment object the menu was opened for from the post's
				// in-memory list before the rows are rebuilt.
				comms.remove(info);
				viewCache.clearAll();
				CorpNeedPostsAdapter.this.notifyDataSetChanged();
			} else {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();
			// Lets XmppManager prepare the connection before the state check. Without
			// authentication and a connection the task returns null, and onPostExecute shows the
			// failure tip.
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				final XMPPConnection conn = xm.getConnection();
				CorpNeedCommentPacket commentPacket = new CorpNeedCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
				ForumCommentInfo commInfo = new ForumCommentInfo();
				commInfo.setCommentid(info.getCommentId());
				commInfo.setIsdel(1);
				commentsInfo.add(commInfo);

				commentPacket.addItem(commentsInfo);
				IQ response = null;
				// The collector, filtered on this packet's id, is created before sending so the
				// reply is captured. It is cancelled in finally whether the wait succeeded, timed
				// out or threw.
				collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
				try {
					conn.sendPacket(commentPacket);
					// nextResult returns null once the configured reply timeout passes, which
					// leads to the failure path.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					CorpNeedCommentPacket packet = (CorpNeedCommentPacket) response;
					CorpNeedCommentProviderImpl commsProvider = new CorpNeedCommentProviderImpl();
					int[] ids = { info.getCommentId() };
					commsProvider.deleteForumComments(ids);

					return "success";
				}

			}
			return null;
		}
	}

	/**
	 * Deletes a post by sending its thread id, post id, delete flag 1 and the current time as max
	 * time. On success the UI thread marks the post deleted, saves it through the post provider
	 * and refreshes. getItemViewType then returns 2, and the row is redrawn in the compact deleted
	 * layout.
	 */
	class DeleteForumPostsTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final CorpNeedPostInfoImpl info;

		public DeleteForumPostsTask(CorpNeedPostInfoImpl info) {
			super();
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
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				CorpNeedPostProviderImpl postsProvider = new CorpNeedPostProviderImpl();
				info.setIsdel(1);
				postsProvider.updateForumPost(info);
				CorpNeedPostsAdapter.this.notifyDataSetChanged();
			} else {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				final XMPPConnection conn = xm.getConnection();
				CorpNeedPostPacket postsPacket = new CorpNeedPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(info.getThreadId());
				// The max time is the current local time in the same second-precision pattern used
				// for displayed times.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				String maxUpdateTime = format.format(cal.getTime());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo postInfo = new ForumPostInfo();
				postInfo.setPostId(info.getPostId());
				postInfo.setIsdel(1);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);
				IQ response = null;
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				try {
					conn.sendPacket(postsPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					int[] ids = { info.getPostId() };
					return "success";
				}

			}
			return null;
		}
	}

	/**
	 * Menu for the user's own comment, always offering edit and delete. Edit opens the comment
	 * activity with the comment, its post and the row position as extras. Delete asks for
	 * confirmation, then runs ForumPostsDeleteCommentTask on the dual-thread executor.
	 */
	private void showReplyCommentContentMenu(ItemHolder holder, final int position, final CorpNeedCommentInfoImpl info,
                                             final CorpNeedPostInfoImpl postInfo,
                                             View v, int y) {
		final List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.textview_content_menu_edit);
		ids.add(R.id.textview_content_menu_delete);

		BaseContextMenu contextMenu = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));

		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int resid = v.getId();
				if (resid == R.id.textview_content_menu_edit) {
					Intent i = new Intent(mContext, CorpNeedPostsPostCommmentActvity.class);
					i.putExtra("commInfoImpl", info);
					i.putExtra("postInfoImpl", postInfo);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				} else if (resid == R.id.textview_content_menu_delete) {

					DialogTitleWithContent.getInstance("提示", "确认要删除该条回复吗？", new OnSubmitClickListener() {
						
						@Override
						public void onSubmitClick() {
							new ForumPostsDeleteCommentTask(info, position)
								.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							
						}
					}).show(((FragmentActivity) context).getSupportFragmentManager(), "DialogFragmentChat");
					
				}
			}
		});
		contextMenu.show(v, y);
	}

	/**
	 * Menu items depend on ownership and post id. A moderator clicking another user's post with id
	 * 8 gets report, delete, add-to-favourites and reply. The author of that post gets edit,
	 * delete, add-to-favourites and reply. A post with id 0 or less offers only add-to-favourites.
	 */
	private void showReplyContentMenu(ItemHolder holder, final int position, final CorpNeedPostInfoImpl info, View v,
			int y) {
		final List<Integer> ids = new ArrayList<Integer>();
		if (info.getUserid() == iUserId) {
			if (info.getPostId() > 0) {
				ids.add(R.id.textview_content_menu_edit);
				ids.add(R.id.textview_content_menu_delete);
			}
		}
		if (info.getUserid() != iUserId) {
			if (info.getPostId() > 0) {
				ids.add(R.id.textview_menu_report);
				if (isModerator) {
					ids.add(R.id.textview_content_menu_delete);
				}
			}
		}
		ids.add(R.id.textview_reply_content_menu_addenshrineinfo);

		if (info.getPostId() > 0) {
			ids.add(R.id.textview_content_menu_reply);
		}

		BaseContextMenu contextMenu = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));

		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int resid = v.getId();
				if (resid == R.id.textview_content_menu_edit) {
					Intent i = new Intent(mContext, CorpNeedPostsEditActivity.class);
					i.putExtra("postInfoImpl", info);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				} else if (resid == R.id.textview_content_menu_reply) {
					Intent i = new Intent(mContext, CorpNeedPostsPostCommmentActvity.class);
					i.putExtra("postInfoImpl", info);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				} else if (resid == R.id.textview_content_menu_delete) {

					DialogTitleWithContent.getInstance("提示", "确认要删除该留言吗？", new OnSubmitClickListener() {
						
						@Override
						public void onSubmitClick() {
							new DeleteForumPostsTask(info).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							
						}
					}).show(((FragmentActivity) context).getSupportFragmentManager(), "DialogFragmentChat");
					
					
				} else if (resid == R.id.textview_reply_content_menu_addenshrineinfo) {
					AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(mContext);
					// The first row is favourited by its thread id with code 26, and every other
					// row by its post id with code 28.
					if (position == 0) {
						addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 26,
								info.getThreadId());
					} else
						addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 28,
								info.getPostId());
				} else if (resid == R.id.textview_menu_report) {
					// The report carries a path built from the thread and post ids, the post
					// author's name, the current user id as informant and the author's id as
					// informer, both as strings.
					Intent intent = new Intent(context,ReportActivity.class);
					String address = "需要/" + info.getThreadId() + "/" + info.getPostId();
					intent.putExtra("name",info.getUserName());
					intent.putExtra("address",address);
					intent.putExtra("informant",iUserId + "");
					intent.putExtra("informer",info.getUserid() + "");
					context.startActivity(intent);
				}
			}
		});
		contextMenu.show(v, y);
	}

	/**
	 * The deleted flag takes priority over the post's own viewType: isdel 1 gives 2. Otherwise
	 * viewType 0 gives 0 and any other value gives 1, matching the three types of
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		CorpNeedPostInfoImpl post = getItem(position);
		if (post.getIsdel() == 1) {
			return 2;
		}
		return post.viewType == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * No sticky headers: no header view is returned, and every row shares header id -1.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public long getHeaderId(int position) {
		return -1;
	}

	/**
	 * getView fills only the fields present in the row's layout. Tip rows get none, and deleted
	 * rows get avatar, name, time and floor. Full rows get the rest, except name_tv and
	 * reply_count_tv, which getView never assigns.
	 */
	class ItemHolder {
		public TextView name_tv;
		public TextView time_tv;
		public TextView reply_count_tv;
		public TextView notifies_count_tv;
		public TextView user_tv;
		public JumpImageView photo_iv;
		public ViewGroup comment_container;
		public UIReplyItemContentView contentView;
		public UICorpNeedVoteContentView vote_container;
		public TouchXYRelativeLayout rootView;
		public TextView textview_floor;
		public TextView tvTitle;

	}

	/**
	 * Stops any playback and timer and clears the playing key, so the next playVoice call starts
	 * playback rather than stopping it.
	 */
	public void stopMediaPlay() {
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
		playVoiceCache.clear();
	}
}
