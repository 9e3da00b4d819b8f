/*
 * Binds the posts of one subject thread to a ListView. Each post is drawn as a tip row, a
 * deleted-post row, or a full row with rich content, a vote panel on the first row and its inline
 * comments. getItemViewType picks the row type, getView inflates the matching layout into an
 * ItemHolder, and fillView fills it. Comment rows and content processors are cached, and both
 * caches are emptied on every notifyDataSetChanged. Upload progress and voice playback arrive
 * through the UIReplyItemContentView.UpdateView callbacks, which key their state by item id,
 * attachment index and view type and patch visible rows directly. Context menus lead to edit,
 * reply, report, favourite or delete; each delete sends an XMPP IQ from an AsyncTask, updates the
 * local database and refreshes the list.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherPostsEditActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherPostsPostCommmentActvity;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteTask;
import com.cms.activity.corporate_club_versign.widget.UITogetherVoteContentView;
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
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ITogetherCommentProvider;
import com.cms.db.ITogetherPostProvider;
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.db.model.TogetherPostInfoImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherCommentPacket;
import com.cms.xmpp.packet.TogetherPostPacket;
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

/**
 * Overrides the base adapter's getView(int) and fillView hooks for a two-step create-then-bind
 * flow. It also serves as the sticky-header adapter and as the UpdateView callback that its
 * ContentProcessers instance reports to.
 */
public class TogetherPostsAdapter extends
        BaseAdapter<TogetherPostInfoImpl, TogetherPostsAdapter.ItemHolder>
        implements StickyListHeadersAdapter, UIReplyItemContentView.UpdateView {

    /**
     * Which fields are set depends on the row type. Tip rows leave every field null. Deleted-post
     * rows set only avatar, user name, time and floor. Full rows set the rest, but reply_count_tv,
     * reply_time_tv and name_tv are not assigned by getView for any type.
     */
    class ItemHolder {
        public TextView time_tv;
        public TextView textview_floor;
        public TextView user_tv;
        public JumpImageView photo_iv;
        public UITogetherVoteContentView vote_container;
        public TextView reply_count_tv, tvTitle;
        public TextView notifies_count_tv;
        public TextView reply_time_tv;
        public ViewGroup comment_container;
        public TextView name_tv;
        public UIReplyItemContentView contentView;
        public TouchXYRelativeLayout rootView;
    }

    /**
     * The order of assignments matters. subjectImpl and iUserId must be set before isModerator()
     * runs, because it reads both. The adapter passes itself to ContentProcessers, so
     * upload-progress and voice callbacks come back to updatePercentView, playVoice and
     * updateFailView.
     */
    public TogetherPostsAdapter(FragmentActivity context,
                               ListView parentListView, TogetherSubjectInfoImpl subjectImpl) {
        super(context);
        this.context = context;
        this.parentListView = parentListView;
        this.viewCache = new ViewCacheImpl();
        this.subjectImpl = subjectImpl;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        initHead();
        contentProcessers = new ContentProcessers(mContext, this, 13);
        iUserId = XmppManager.getInstance().getUserId();
        mediaPlay = new AsyncMediaPlayer("ForumPostsAdapter");
        isModerator = isModerator();
    }

    /**
     * Scans the subject's comma-separated moderator list for the current user id. For example,
     * "12,,34" splits into "12", "" and "34"; the empty entry is skipped, and a user id of 34
     * returns true. A null list gives false. An entry that is not a number makes parseInt throw
     * NumberFormatException out of the constructor.
     */
    private boolean isModerator() {
        boolean isModerator = false;
        String moderators = subjectImpl.getForumModerators();
        if (moderators != null) {
            String[] ms = moderators.split(",");
            for (String m : ms) {
                if (!Util.isNullOrEmpty(m)) {
                    int uid = Integer.parseInt(m);
                    if (uid == iUserId) {
                        isModerator = true;
                        break;
                    }
                }
            }
        }

        return isModerator;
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
     * Both caches are cleared before the base refresh, so rebinding builds comment rows and
     * content processors from the current data. percentCache and playVoiceCache are not touched,
     * which is how upload marks and the playing key survive a refresh.
     */
    public void notifyDataSetChanged() {
        this.viewCache.clearAll();
        this.clearProcesserCache();
        super.notifyDataSetChanged();
    }

    public ViewCache getViewCache() {
        return this.viewCache;
    }

    /**
     * Stores the vote data so fillView can reapply it whenever row 0 is rebound, and pushes it
     * straight into the vote view. If no row 0 has been bound yet, voteContentView is null and the
     * call changes nothing, not even the stored fields. The tag read here is the thread id that
     * fillView put on the view.
     */
    public void setVoteInfo(boolean isManager,
                            ArrayList<TogetherVoteInfoImpl> result,
                            TogetherVoteTask.OnVoteCompleteListener onVoteCompleteListener,
                            TogetherVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {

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

    /**
     * Inflates a fresh layout for the row's type and records its child views in a new ItemHolder,
     * which becomes the view's tag.
     */
    @Override
    protected View getView(int position) {
        View view = null;
        ItemHolder holder = new ItemHolder();
        // Type 1 gets the tip layout with no child lookups. Type 2 gets the compact layout for
        // deleted posts.
        if (getItemViewType(position) == 1) {
            view = mInflater
                    .inflate(R.layout.listview_everdayjoin_posts_tip, null);
        } else if (getItemViewType(position) == 2) {
            view = mInflater.inflate(R.layout.fragment_corp_reply_page_item,
                    null);
            holder.photo_iv = (JumpImageView) view
                    .findViewById(R.id.imageview_avator);
            holder.user_tv = (TextView) view
                    .findViewById(R.id.textview_username);
            holder.time_tv = (TextView) view
                    .findViewById(R.id.reply_time_tv);
            holder.textview_floor = (TextView) view
                    .findViewById(R.id.textview_floor);
        }
        // Every type other than tip and deleted falls through here, so type 0 gets the full post
        // layout with content, vote and comment containers.
        if (getItemViewType(position) != 1 &&
               getItemViewType(position) != 2) {
            view = mInflater.inflate(R.layout.listview_together_posts_item, null);
            holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
            holder.vote_container = (UITogetherVoteContentView) view.findViewById(R.id.vote_container);
            holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
            holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
            holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
            holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
            holder.comment_container = (ViewGroup) view.findViewById(R.id.comment_container);
            holder.contentView = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
            // The full layout's root is the touch-tracking layout. Its click listener reports the
            // tap coordinates that place the context menu.
            holder.rootView = (TouchXYRelativeLayout) view;
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }

        // The holder is stored even for tip rows, whose fields all stay null; fillView never
        // touches them for type 1.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final ItemHolder holder, final TogetherPostInfoImpl info,
                            final int position) {
        if (getItemViewType(position) == 1) {
            // tip rows have nothing to fill
        } else if (getItemViewType(position) == 2) {
            // Deleted-post rows show only author, client icon, time, floor number and avatar. No
            // content, vote panel, comments or menu are bound for them.
            holder.user_tv.setText(info.getUserName());
            holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
            holder.user_tv.setCompoundDrawablePadding(0);
            holder.time_tv.setVisibility(View.VISIBLE);
            try {
                // createdate carries milliseconds and is reformatted with sdf to whole seconds. If
                // parsing fails, the exception is logged and time_tv keeps whatever text it
                // already had.
                Date d = PARSE_DATE_SSS.parse(info.getCreatedate());
                String str = sdf.format(d);
                holder.time_tv.setText(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The floor label wraps the post's global number, so globalno 5 gives a label
            // containing 5.
            holder.textview_floor.setText("第" + info.getGlobalno() + "条");
            holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
            holder.photo_iv.setUserId(info.getUserid());
            Drawable head = getHead(info.getSex());
            // With an avatar path, the image is requested over HTTP at 75 by 75 from the path plus
            // a fixed suffix, with the sex-based head drawable passed along. Without a path, the
            // head drawable is shown directly.
            if (!Util.isNullOrEmpty(info.getAvator())) {

                ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
                        info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
                imageFetcher.loadImage(data, holder.photo_iv, head);
            } else {
                holder.photo_iv.setImageDrawable(head);
            }
        } else {
            try {
                Date d = PARSE_DATE_SSS.parse(info.getCreatedate());
                String str = sdf.format(d);
                holder.time_tv.setText(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            holder.user_tv.setText(info.getUserName());
            holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
            holder.user_tv.setCompoundDrawablePadding(0);
            // Cleared first so a label never carries over from an earlier binding of this view.
            holder.textview_floor.setText(null);
            // Global number 0 marks the introduction entry: it gets the intro label and shows its
            // title at 14sp. Every other number gets the numbered floor label and hides the title.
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
            holder.photo_iv.setUserId(info.getUserid());
            Drawable head = getHead(info.getSex());

            if (!Util.isNullOrEmpty(info.getAvator())) {
                ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
                        info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
                imageFetcher.loadImage(data, holder.photo_iv, head);
            } else {
                holder.photo_iv.setImageDrawable(head);
            }

            // Text and attachments are set only when present. An empty attachment list leaves the
            // content without attachment views, so no progress can show for it.
            UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();

            if (info.getContents() != null) {
                replyContent.setTxtContent(info.getContents());
            }
            if (info.getAttachments().size() > 0) {
                replyContent.setAtts(info.getAttachments());
            }

            // The item key and view type TYPE1 identify this post to the content view and
            // processors. Later callbacks come back with TYPE1 and the post id, which
            // updatePercentView and playVoice use to find the row.
            holder.contentView.setItemKey("postInfo", info.getPostId());
            holder.contentView.setViewType(UIReplyItemContentView.ViewType.TYPE1);
            holder.contentView.setViewCache(viewCache);
            holder.contentView.setContentProcesser(contentProcessers);
            holder.contentView.setShowVoiceSize(false);
            holder.contentView.setContent(replyContent);
            contentProcessers.setItemContentView(holder.contentView);
            // The content view was just rebuilt and shows no progress by itself. This restores any
            // percent or failure mark recorded in percentCache for this post's attachments.
            applyCachedPercents(holder.contentView, info.getPostId(),
                    UIReplyItemContentView.ViewType.TYPE1);

            // The tap's y coordinate is passed on so the post menu opens at the touched height.
            holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

                @Override
                public void onViewClicked(ViewGroup v, int x, int y) {
                    showReplyContentMenu(holder, position, info, v, y);

                }
            });

            //隐藏
            holder.vote_container.setVisibility(View.GONE);

            //投票
            if (position == 0) {

                // Only row 0 shows the vote panel. Its view is remembered in voteContentView with
                // the thread id as tag, so setVoteInfo can fill it later. On a later rebind, the
                // latest stored vote result is applied again at once.
                holder.vote_container.setVisibility(View.VISIBLE);
                if( voteContentView == null ) {
                    voteContentView = holder.vote_container;
                    voteContentView.setTag(info.getThreadId());
                } else {
                    voteContentView = holder.vote_container;
                    voteContentView.setTag(info.getThreadId());
                    // result stays null until setVoteInfo has been called while a row 0 view
                    // existed.
                    if( result != null ) {
                        voteContentView.setVoteData(isManager, result,
                                (Integer) voteContentView.getTag(),
                                onVoteCompleteListener,
                                onVoteEndCompleteListener);
                    }
                }
            }

            // The comment container is hidden here; setForumCommentView makes it visible again
            // only when the post has comments.
            holder.comment_container.setVisibility(View.GONE);
            setForumCommentView(holder, position, info, holder.comment_container);
        }
    }

    /**
     * Copies the edited attachment ids, attachments, contents and comments into the existing list
     * object rather than replacing it, so other fields such as title and floor number stay as they
     * were. Position -1 or a null item makes the call do nothing; otherwise the whole list
     * refreshes.
     */
    public void updateItem(TogetherPostInfoImpl info, int position) {
        if (position != -1) {
            TogetherPostInfoImpl oldInfo = getItem(position);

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
     * Records the percent in percentCache so applyCachedPercents can restore it on rebind. Then,
     * if the row is on screen, it writes the percent straight into the attachment's percent text
     * view. TYPE1 ids are posts located with getInfoPosition; TYPE2 ids are comments located
     * through their parent post with getCommentInfoPosition.
     */
    @Override
    public synchronized void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex,
                                               String percent, UIReplyItemContentView.ViewType viewType) {
        // Keys join item id, attachment index and the view type's string with underscores. For
        // example, post 57, attachment 0 and TYPE1 give "57_0_" followed by that type's string.
        String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();

        percentCache.put(key, percent);

        if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
            int position = this.getInfoPosition(itemInfoId);
            View view = getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv,
                    R.id.upload_percent_tv, viewType);
            if (view != null) {
                ((TextView) view).setText(percent);
            }
        } else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
            int position = this.getCommentInfoPosition(itemInfoId);

            View view = getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
                    R.id.upload_percent_tv, viewType);

            if (view != null) {
                ((TextView) view).setText(percent);
            }
        }

    }

    /**
     * Returns the inner text view of attachment number viewIndex in the row at an adapter
     * position. It returns null when the row is off screen or the view cannot be found. For TYPE2
     * it searches the row's comment container for the content view tagged with the comment id; for
     * other types it takes the view with viewResId from the row itself.
     */
    public View getUpdateFileItemView(int position, int itemInfoId, int viewIndex, int viewResId,
                                      int innerTextViewResId, UIReplyItemContentView.ViewType viewType) {
        // The position is shifted by one before being compared with the ListView's range. With
        // adapter position 3 and first visible position 2, child index 4 - 2 = 2 is used. The
        // lookup methods' not-found sentinel stays far below any visible position after this
        // increment, so it ends in null.
        position += 1;

        final int firstVisiablePosition = parentListView.getFirstVisiblePosition();
        final int lastVisiablePosition = parentListView.getLastVisiblePosition();
        if (position >= firstVisiablePosition && position <= lastVisiablePosition) {
            ViewGroup view = (ViewGroup) parentListView.getChildAt(position
                    - firstVisiablePosition);
            if (view != null) {
                UIReplyItemContentView replyContentView = null;
                if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
                    final ViewGroup commentViewGroup = (ViewGroup) view
                            .findViewById(R.id.comment_container);
                    if (commentViewGroup != null) {
                        int commCount = commentViewGroup.getChildCount();
                        for (int i = 0; i < commCount; i++) {
                            final View commentView = commentViewGroup.getChildAt(i);
                            if (commentView != null) {
                                UIReplyItemContentView tView = (UIReplyItemContentView) commentView
                                        .findViewById(viewResId);

                                if (tView != null) {
                                    Object o = tView.getTag();
                                    // Comment content views carry their comment id as tag only
                                    // when the comment has attachments. Comments without
                                    // attachments are never matched here.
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
                    replyContentView = (UIReplyItemContentView) view
                            .findViewById(viewResId);
                }

                if (replyContentView != null) {
                    List<View> vs = replyContentView
                            .getAttachmentViews();
                    // Only index viewIndex is examined; an index beyond the attachment list yields
                    // null.
                    for (int i = 0; i < vs.size(); i++) {
                        if (i == viewIndex) {
                            View v = vs.get(i);
                            final TextView view2 = (TextView) v
                                    .findViewById(innerTextViewResId);
                            if (view2 != null) {
                                return view2;
                            }


                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Linear search by post id that returns the list index. It returns the sentinel -2147483647
     * when the list is null or holds no such post.
     */
    public int getInfoPosition(int itemInfoId) {
        if (this.getList() != null) {
            int i = 0;
            for (TogetherPostInfoImpl info : this.getList()) {
                if (info.getPostId() == itemInfoId) {
                    return i;
                }
                i++;
            }
        }
        return -2147483647;
    }

    /**
     * Returns the index of the first post, in list order, whose comments include this comment id.
     * It returns the same sentinel when nothing matches.
     */
    public int getCommentInfoPosition(int itemInfoId) {
        if (this.getList() != null) {
            int i = 0;
            for (TogetherPostInfoImpl info : this.getList()) {
                List<TogetherCommentInfoImpl> ttcomments = info
                        .getComments();
                for (TogetherCommentInfoImpl fi : ttcomments) {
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
     * Acts as a play/stop toggle per attachment.
     */
    @Override
    public void playVoice(int itemInfoPosition, int itemInfoId, int viewIndex,
                          Attachment att, UIReplyItemContentView.ViewType viewType) {
        // view stays null when the row is off screen. Playback still starts, but no elapsed time
        // is shown for it.
        TextView view = null;
        if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
            int position = this.getInfoPosition(itemInfoId);
            view = (TextView) this.getUpdateFileItemView(position, itemInfoId,
                    viewIndex, R.id.content_uv, R.id.att_name_tv, viewType);
        } else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
            int position = this.getCommentInfoPosition(itemInfoId);
            view = (TextView) this.getUpdateFileItemView(position, itemInfoId,
                    viewIndex, R.id.textview_content, R.id.att_name_tv, viewType);
        }


        final TextView tview = view;

        final String key = itemInfoId + "_" + viewIndex + "_"
                + viewType.toString();

        // The key is present only after this clip's timer has ticked at least once, because onTip
        // is what stores it. In that case the tap stops playback and the timer. Any other tap
        // stops whatever is playing, clears the cache and starts this attachment.
        String time = playVoiceCache.get(key);
        if (time != null) {
            mediaPlay.stop();
            if (timeTipObj != null) {
                timeTipObj.stop();
            }

            // Cleared so the next tap on the same attachment starts it again rather than stopping
            // it.
            playVoiceCache.clear();
        } else {
            mediaPlay.stop();
            if (timeTipObj != null) {
                timeTipObj.stop();
            }
            playVoiceCache.clear();

            timeTipObj = new TimeTip();
            // The listener captures this attachment's text view and key, so ticks and errors are
            // shown only on the row that was tapped.
            mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

                @Override
                public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                    if (tview != null) {
                        // The timer starts only once playback is prepared. Each tick writes the
                        // elapsed time into the row and stores it under the key, which marks this
                        // attachment as playing for the next tap.
                        timeTipObj
                                .setTimeTipEvent(new TimeTip.TimeTipEvent() {
                                    @Override
                                    public void rest() {
                                        tview.setText("00:00:00");
                                    }

                                    @Override
                                    public void onTip(String time) {
                                        tview.setText(time);
                                        playVoiceCache.put(key, time);
                                    }
                                }).start();
                    }
                }

                @Override
                public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                    // Clearing the cache on completion or error means the next tap plays the clip
                    // again instead of stopping it.
                    playVoiceCache.clear();
                    timeTipObj.stop();
                }

                @Override
                public void onPlayError(AsyncMediaPlayer.Command cmd) {
                    if (tview != null) {
                        // The row shows the error text in place of the elapsed time.
                        tview.setText("文件错误");
                    }
                    playVoiceCache.clear();
                    timeTipObj.stop();
                }
            });
            // Plays from the attachment's local path on the music stream, with the item id passed
            // to the player.
            mediaPlay.play(context, att.localPath, false,
                    AudioManager.STREAM_MUSIC,
                    itemInfoId);
        }

    }

    /**
     * Marks every attachment of the item as failed and ignores viewIndex: with three attachments
     * it writes keys for indexes 0, 1 and 2. The full refresh then rebinds the rows, and
     * applyCachedPercents shows the failure text. A null list changes nothing.
     */
    @Override
    public void updateFailView(int itemInfoPosition, int itemInfoId,
                               int viewIndex, List<Attachment> attachs, UIReplyItemContentView.ViewType viewType) {

        if (attachs != null) {
            for (int i = 0; i < attachs.size(); i++) {
                String key = itemInfoId + "_" + i + "_" + viewType.toString();
                percentCache.put(key, "失败");
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Fills a post's comment container with one row per comment. Rows built earlier for the same
     * adapter position are taken from viewCache, detached and re-added with fresh content.
     * Otherwise rows are inflated, wired and cached. The cache key is the position, not the post
     * id, so the cache is only valid while positions keep their posts; notifyDataSetChanged clears
     * it.
     */
    public void setForumCommentView(final ItemHolder holder, final int position,
                                    final TogetherPostInfoImpl info, ViewGroup comment_container) {
        // Removing the old children first keeps comments from piling up when the same container is
        // bound again.
        comment_container.removeAllViews();
        if (info.getComments().size() > 0) {
            comment_container.setVisibility(View.VISIBLE);
            final List<TogetherCommentInfoImpl> ttcomments = info.getComments();
            // The key is "commInfo_" plus the adapter position, for example "commInfo_4" for the
            // fifth row.
            List<View> fromCacheViews = viewCache.getArrayCacheView2("commInfo_" + position);
            if (fromCacheViews != null) {
                for (int i = 0; i < fromCacheViews.size(); i++) {
                    View v = fromCacheViews.get(i);
                    // A view can have only one parent, so a cached row still attached to an
                    // earlier container must be removed before addView or Android throws.
                    ViewGroup parentView = (ViewGroup) v.getParent();
                    if (parentView != null) {
                        parentView.removeView(v);
                    }
                    UIReplyItemContentView textview_content = (UIReplyItemContentView) v
                            .findViewById(R.id.textview_content);
                    // Only cached rows that have a matching comment get new content. Their click
                    // listeners and avatars are the ones set when the rows were first built.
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
                    for (final TogetherCommentInfoImpl t : ttcomments) {

                        TouchXYRelativeLayout view = (TouchXYRelativeLayout) View
                                .inflate(mContext,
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

                        // The row's id becomes the comment id.
                        view.setId(t.getCommentId());
                        textview_username.setText(t.getUserName() + "回复");
                        String commentTime = t.getCreateDate();
                        // On a parse failure the raw date string is shown as it came.
                        try {
                            Date d = PARSE_DATE_SSS.parse(commentTime);
                            commentTime = sdf.format(d);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        commment_time_tv.setText(commentTime);

                        setCommentReplyContent(textview_content, t, position);
                        // The divider is hidden under the last comment. With three comments, n is
                        // 2 on the last one, which equals size minus one.
                        if (n >= ttcomments.size() - 1) {
                            split_line_iv.setVisibility(View.GONE);
                        }

                        Drawable head = getHead(t.getSex());
                        // A null, blank or whitespace-only avatar falls back to the sex-based
                        // head. Otherwise the avatar is loaded through loadUserImageHeader with
                        // the user id appended as a query value.
                        if (t.getAvator() != null
                                && !t.getAvator().trim().equals("")) {
                            loadUserImageHeader(t.getAvator() + ".90.png?t="
                                            + t.getUserId(), photoView,
                                    t.getSex());
                        } else {
                            photoView.setImageDrawable(head);
                        }

                        comment_container.addView(view);

                        n++;

                        view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

                            @Override
                            public void onViewClicked(ViewGroup v, int x, int y) {
                                // Only the comment's own author gets the edit and delete menu;
                                // taps by anyone else do nothing.
                                if (t.getUserId() == iUserId) {
                                    showReplyCommentContentMenu(holder, position, t, info, v, y);
                                }

                            }
                        });
                        cacheViews.add(view);
                    }
                    // The new rows are cached so later binds at this position reuse them until the
                    // next notifyDataSetChanged.
                    viewCache.putArrayCacheView2("commInfo_" + position, cacheViews);
                }

            }
        }
    }

    /**
     * Binds one comment's text and attachments to its content view as a TYPE2 item keyed by
     * comment id. It also registers the view with the content processors and restores cached
     * upload percents for the comment.
     */
    private void setCommentReplyContent(UIReplyItemContentView textview_content,
                                        final TogetherCommentInfoImpl t, int position) {
        UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();
        if (t.getContents() != null) {
            replyContent.setTxtContent(t.getContents());
        }
        if (t.getAttachments().size() > 0) {
            replyContent.setAtts(t.getAttachments());
            textview_content.setTag(t.getCommentId());
        }

        textview_content.setItemKey("commInfo", t.getCommentId());
        textview_content.setViewCache(viewCache);
        textview_content.setViewType(UIReplyItemContentView.ViewType.TYPE2);
        textview_content.setContentProcesser(contentProcessers);
        textview_content.setContent(replyContent);
        contentProcessers.setItemContentView(textview_content);
        applyCachedPercents(textview_content, t.getCommentId(),
                UIReplyItemContentView.ViewType.TYPE2);
    }

    /**
     * Writes any cached upload percent or failure mark back onto the attachment views of a
     * freshly bound content view, using the same key format as percentCache.
     */
    private void applyCachedPercents(UIReplyItemContentView contentView, int itemInfoId,
                                     UIReplyItemContentView.ViewType viewType) {
        List<View> vs = contentView.getAttachmentViews();
        if (vs == null) {
            return;
        }
        for (int i = 0; i < vs.size(); i++) {
            String percent = percentCache.get(itemInfoId + "_" + i + "_" + viewType.toString());
            if (percent != null) {
                TextView tv = (TextView) vs.get(i).findViewById(R.id.upload_percent_tv);
                if (tv != null) {
                    tv.setText(percent);
                }
            }
        }
    }

    /**
     * Offers edit and delete for one comment. Edit opens the comment activity with the comment,
     * its post and the position. Delete asks for confirmation and then runs
     * ForumPostsDeleteCommentTask. That task's onPostExecute uses the same position to find the
     * post whose comment list to shrink.
     */
    private void showReplyCommentContentMenu(ItemHolder holder, final int position,
                                             final TogetherCommentInfoImpl info, final TogetherPostInfoImpl postInfo, View v, int y) {

        List<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.textview_content_menu_edit);
        ids.add(R.id.textview_content_menu_delete);

        BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
                R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));

        contextMenu
                .setOnContentMenuItemClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int resid = v.getId();
                        if (resid == R.id.textview_content_menu_edit) {
                            Intent i = new Intent(mContext,
                                    TogetherPostsPostCommmentActvity.class);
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
                                                    new ForumPostsDeleteCommentTask(info, position)
                                                            .executeOnExecutor(
                                                                    ThreadUtils.DUAL_THREAD_EXECUTOR);

                                                }
                                            })
                                    .show(((FragmentActivity) context).getSupportFragmentManager(),
                                            "DialogFragmentChat");
                        }

                    }
                });
        contextMenu.show(v, y);
    }

    /**
     * Builds the menu items from ownership and post id. The author of a post with a positive id
     * gets edit and delete; anyone else gets report, plus delete when they moderate the subject.
     * Every post gets favourite, and reply appears only for a positive id. For example, a
     * moderator tapping someone else's post 42 sees report, delete, favourite and reply; a post
     * with id 0 offers only favourite.
     */
    private void showReplyContentMenu(ItemHolder holder,
                                      final int position, final TogetherPostInfoImpl info, View v, int y) {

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
                R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
        contextMenu
                .setOnContentMenuItemClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int resid = v.getId();
                        if (resid == R.id.textview_content_menu_edit) {
                            Intent i = new Intent(mContext,
                                    TogetherPostsEditActivity.class);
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
                                                    // Confirmed post deletion runs on the dual-thread
                                                    // executor; the row is updated in the task's
                                                    // onPostExecute.
                                                    new DeleteForumPostsTask(info)
                                                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                                                }
                                            })
                                    .show(((FragmentActivity) context).getSupportFragmentManager(),
                                            "DialogFragmentChat");
                        } else if (resid == R.id.textview_reply_content_menu_addenshrineinfo) {
                            AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(mContext);
                            // Row 0 is favourited by thread id and other rows by post id, each
                            // with its own type code as the first parameter.
                            if (position == 0) {
                                Integer[] params = {29, info.getThreadId()};
                                addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
                            } else {
                                Integer[] params = {30, info.getPostId()};
                                addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
                            }

                        } else if (resid == R.id.textview_content_menu_reply) {
                            Intent i = new Intent(mContext,
                                    TogetherPostsPostCommmentActvity.class);
                            i.putExtra("postInfoImpl", info);
                            i.putExtra("position", position);
                            mContext.startActivity(i);
                            ((Activity) mContext).overridePendingTransition(
                                    R.anim.in_from_right, R.anim.out_of_left_half);
                        } else if (resid == R.id.textview_menu_report) {
                            Intent intent = new Intent(context,
                                    ReportActivity.class);
                            // The report carries a fixed prefix, thread id and post id joined by
                            // slashes, with the current user as informant and the post author as
                            // informer.
                            String address = "一起吧/" + info.getThreadId() + "/"
                                    + info.getPostId();
                            intent.putExtra("name", info.getUserName());
                            intent.putExtra("address", address);
                            intent.putExtra("informant", iUserId + "");
                            intent.putExtra("informer", info.getUserid() + "");
                            context.startActivity(intent);
                        }
                    }
                });
        contextMenu.show(v, y);
    }

    /**
     * The activity passed in, cast to FragmentActivity for dialog fragments and to Activity for
     * tips and transitions.
     */
    private final Context context;
    private final ListView parentListView;
    private final ViewCache viewCache;
    private final ImageFetcher imageFetcher;
    private final ContentProcessers contentProcessers;
    private final TogetherSubjectInfoImpl subjectImpl;
    /**
     * The current user's id, read once at construction. It is compared with post and comment
     * authors to choose menu items and with the moderator list.
     */
    private final int iUserId;
    private final AsyncMediaPlayer mediaPlay;
    /**
     * Timer for the clip now playing. It is replaced on each new playback and stopped when
     * playback ends, fails, is toggled off or stopMediaPlay runs.
     */
    private TimeTip timeTipObj;
    /**
     * Computed once at construction; later changes to the subject's moderator list are not seen.
     */
    private boolean isModerator;

    /**
     * Upload percent or failure text keyed by item id, attachment index and view type. Nothing in
     * this adapter clears it, so entries outlive every rebind.
     */
    private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
    /**
     * Maps the key of the attachment whose timer is ticking to its last elapsed time. Every path
     * that stops playback clears it.
     */
    private final HashMap<String, String> playVoiceCache = new HashMap<String, String>();
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Vote panel of the view most recently bound at position 0, or null before that.
     */
    private UITogetherVoteContentView voteContentView;
    private TogetherVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    private TogetherVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
    /**
     * Vote data from the last effective setVoteInfo call, reapplied whenever row 0 is rebound.
     */
    private ArrayList<TogetherVoteInfoImpl> result;
    private boolean isManager;

    /**
     * Deletes one comment on the server and then locally. doInBackground sends a SET IQ marking
     * the comment deleted and waits for the reply with the same packet id. On a non-error reply it
     * deletes the comment's database row and returns "success". No connection, a timeout or an
     * error reply returns null, which onPostExecute reports with a failure tip.
     */
    class ForumPostsDeleteCommentTask extends
            AsyncTask<String, Void, String> {

        private final TogetherCommentInfoImpl info;
        private final int position;
        private PacketCollector collector;

        public ForumPostsDeleteCommentTask(TogetherCommentInfoImpl info,
                                           int position) {
            this.info = info;
            this.position = position;
        }

        private CProgressDialog dialog;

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
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // position is the adapter position captured when the menu opened. It picks the
                // post whose in-memory comment list loses this comment before the refresh.
                TogetherPostInfoImpl foruminfo = getList()
                        .get(position);
                List<TogetherCommentInfoImpl> comms = foruminfo
                        .getComments();
                comms.remove(info);
                viewCache.clearAll();
                notifyDataSetChanged();
            } else {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Unless the client is both authenticated and connected, nothing is sent and the task
            // returns null.
            if( xm.isAuthenticated() && xm.isConnected() ) {
                XMPPConnection conn = xm.getConnection();
                TogetherCommentPacket commentPacket = new TogetherCommentPacket();
                commentPacket.setType(IQ.IqType.SET);

                ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
                ForumCommentInfo commInfo = new ForumCommentInfo();
                commInfo.setCommentid(info.getCommentId());
                commInfo.setIsdel(1);

                commentsInfo.add(commInfo);
                commentPacket.addItem(commentsInfo);

                // The collector accepts only packets with this request's id. It is cancelled in
                // finally, whether the reply came, timed out or sending threw.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        commentPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(commentPacket);
                    // nextResult waits up to Smack's reply timeout and yields null if nothing
                    // arrives, which counts as failure.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null) {
                    if (response.getType() != IQ.IqType.ERROR) {
                        TogetherCommentPacket packet = (TogetherCommentPacket) response;

                        ITogetherCommentProvider commsProvider = DBHelper
                                .getInstance().getProvider(
                                        ITogetherCommentProvider.class);
                        int[] ids = {info.getCommentId()};
                        commsProvider.deleteForumComments(ids);

                        return "success";
                    }
                }
            }


            return null;
        }

    }

    /**
     * Marks a post deleted on the server. Unlike the comment task, it writes the database in
     * onPostExecute, and only on success.
     */
    class DeleteForumPostsTask extends
            AsyncTask<String, Void, String> {

        private final TogetherPostInfoImpl info;
        private PacketCollector collector;

        public DeleteForumPostsTask(TogetherPostInfoImpl info) {
            this.info = info;
        }

        private CProgressDialog dialog;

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
                ITogetherPostProvider postsProvider = DBHelper.getInstance()
                        .getProvider(ITogetherPostProvider.class);
                // Setting isdel to 1 makes getItemViewType return 2 for this row. The refresh
                // therefore redraws the post with the deleted-post layout instead of removing it.
                info.setIsdel(1);
                postsProvider.updateForumPost(info);
                notifyDataSetChanged();
            } else {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());

            if( xm.isAuthenticated() && xm.isConnected() ) {
                XMPPConnection conn = xm.getConnection();
                TogetherPostPacket postsPacket = new TogetherPostPacket();
                postsPacket.setType(IQ.IqType.SET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                // The request carries the thread id and the current time, formatted to the second,
                // as maxTime, plus one post entry flagged as deleted.
                postsInfo.setThreadId(info.getThreadId());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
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
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null) {
                    if (response.getType() != IQ.IqType.ERROR) {

                        int[] ids = {info.getPostId()};
                        return "success";
                    }
                }
            }

            return null;
        }
    }

    /**
     * Parses server timestamps that include milliseconds; a single instance is shared by all
     * adapters.
     */
    private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd(EEEE)", Locale.getDefault());

    private static final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat(
            "yyyyMMdd", Locale.getDefault());

    /**
     * The delete flag takes priority: a deleted post is type 2 whatever its viewType. Otherwise,
     * viewType 0 gives the full row (type 0) and any other value gives the tip row (type 1).
     */
    @Override
    public int getItemViewType(final int position) {
        TogetherPostInfoImpl info = getItem(position);
        if (info.getIsdel() == 1) {
            return 2;
        } else {
            if (info.viewType == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Matches the three values getItemViewType can return: 0, 1 and 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // ----------Header View------------//

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // No header views are supplied, and getHeaderId returns -1 for every row, so all rows
        // share one header id.
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        return -1;
    }

    /**
     * Stops the player and the timer and clears the playing key. A later playVoice tap on the same
     * attachment therefore starts playback again instead of toggling it off.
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
