/*
 * Backs a sticky-header ListView of the posts in one society thread. Each row shows the author, a
 * floor label, an avatar, rich post content with attachments and an inline list of comments, and
 * the row at position 0 also holds the thread's vote panel. Rows are grouped under day headers
 * taken from each post's creation time. Upload progress, upload failure and voice playback arrive
 * through the UpdateView callbacks keyed by post or comment id, which find the visible row through
 * the parent ListView. Row taps open context menus that start edit or comment activities, or run
 * XMPP delete tasks that prune the list and refresh it.
 */
package com.cms.adapter;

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
import com.cms.activity.activity_society.SocietyPostCommmentActvity;
import com.cms.activity.activity_society.SocietyPostsEditActivity;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.societytask.SocietyVoteEndTask;
import com.cms.activity.utils.societytask.SocietyrVoteTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.TouchXYRelativeLayout.OnViewClickListener;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.UIVoteContentView;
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
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ISocietyCommentProvider;
import com.cms.db.model.SocietyCommentInfoImpl;
import com.cms.db.model.SocietyPostInfoImpl;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.provider.SocietyCommentProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.SocietyCommentPacket;
import com.cms.xmpp.packet.SocietyPostPacket;
import com.cms.xmpp.packet.model.SocietyCommentInfo;
import com.cms.xmpp.packet.model.SocietyCommentsInfo;
import com.cms.xmpp.packet.model.SocietyPostInfo;
import com.cms.xmpp.packet.model.SocietyPostsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Implements StickyListHeadersAdapter through getHeaderId and getHeaderView, and
 * UIReplyItemContentView.UpdateView through updatePercentView, playVoice and updateFailView, so
 * the content views can report attachment events back to this adapter.
 */
public class SocietyPostAdapter extends BaseAdapter<SocietyPostInfoImpl, SocietyPostAdapter.ItemHolder>
        implements StickyListHeadersAdapter, UIReplyItemContentView.UpdateView {
    /**
     * Parses post creation times in "yyyy-MM-dd HH:mm:ss" form; parseDate turns any other form
     * into null.
     */
    private static final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Header label text: the date followed by the full weekday name in the default locale.
     */
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)", Locale.getDefault());
    /**
     * Day key for getHeaderId: two times on the same calendar day format to the same eight-digit
     * string and so share a header id.
     */
    private static final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Same pattern as PARSE_DATE but held per instance; getHeaderView parses with this one.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final Context context;
    private final ViewCache viewCache;
    private final ListView parentListView;
    private final SocietyThreadInfoImpl threadImpl;
    private final ImageFetcher imageFetcher;
    /**
     * Upload status text per attachment, keyed "<itemId>_<attachmentIndex>_<viewType>";
     * updatePercentView stores progress here and updateFailView stores the failure text for every
     * attachment of an item.
     */
    private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
    /**
     * Elapsed-time text of the voice attachment now playing, keyed like percentCache; it is
     * cleared on every start, stop, completion and error, so playVoice reads a present key as
     * "this attachment is playing".
     */
    private final HashMap<String, String> playVoiceCache = new HashMap<String, String>();
    private final ContentProcessers contentProcessers;
    /**
     * Vote panel of the row last bound at position 0, tagged with that post's thread id;
     * setVoteInfo can only push data once this is set.
     */
    private UIVoteContentView voteContentView;
    /**
     * Last vote data and listeners given to setVoteInfo, kept so fillView can reapply them when
     * row 0 is bound to a different view.
     */
    private ArrayList<SocietyVoteInfoImpl> result;
    private boolean isManager;
    private SocietyrVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    private SocietyVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
    private final AsyncMediaPlayer mediaPlay;
    /**
     * Ticker that writes playback time for the current voice attachment; playVoice creates a new
     * one for each play.
     */
    private TimeTip timeTipObj;
    /**
     * Id of the logged-in user, compared with post and comment author ids to decide which menu
     * actions are offered.
     */
    private final int iUserId;
    /**
     * When false, taps on post rows open no menu at all.
     */
    private boolean canReply = true;

    public SocietyPostAdapter(final FragmentActivity context, ListView parentListView,
                              final SocietyThreadInfoImpl threadImpl) {
        super(context);
        this.context = context;
        this.parentListView = parentListView;
        // Comment rows built in setForumCommentView are stored here under "commInfo_<position>"
        // and reused on later binds of that position; the content views also receive it through
        // setViewCache.
        this.viewCache = new ViewCacheImpl();
        this.threadImpl = threadImpl;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.contentProcessers = new ContentProcessers(mContext, this, 13);
        initHead();
        this.iUserId = XmppManager.getInstance().getUserId();
        // A single player serves the whole adapter, and playVoice stops it before each play, so
        // starting a voice in one row stops whatever another row was playing.
        mediaPlay = new AsyncMediaPlayer("ForumPostsAdapter");
    }

    /*
     * @param result 要显示的数据
     *
     * @param onVoteCompleteListener 投票完成回调
     *
     * @param onVoteEndCompleteListener 结束投票回调
     */
    public void setVoteInfo(final boolean isManager, final ArrayList<SocietyVoteInfoImpl> result,
                            final SocietyrVoteTask.OnVoteCompleteListener OnVoteCompleteListener,
                            final SocietyVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
        // Without a bound row 0 the call is dropped: nothing is stored, so the data only shows if
        // it is set again after row 0 has been bound.
        if (this.voteContentView != null) {
            this.isManager = isManager;
            this.result = result;
            this.onVoteCompleteListener = OnVoteCompleteListener;
            this.onVoteEndCompleteListener = onVoteEndCompleteListener;
            // The thread id passed along is the one fillView put in the panel's tag.
            this.voteContentView
                    .setVoteData(isManager, result, (Integer) this.voteContentView.getTag(), OnVoteCompleteListener,
                            onVoteEndCompleteListener);
        }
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
     * The caches are keyed by position or item id, so they are dropped before the refresh;
     * otherwise rebound rows could pick up comment views or processed content built for the old
     * data.
     */
    @Override
    public void notifyDataSetChanged() {
        this.viewCache.clearAll();
        this.clearProcesserCache();
        super.notifyDataSetChanged();
    }

    public ViewCache getViewCache() {
        return this.viewCache;
    }

    @Override
    protected View getView(final int position) {
        final ItemHolder holder = new ItemHolder();
        // A fresh row is inflated every time; the layout's root must be a TouchXYRelativeLayout,
        // since it is cast to one for the tap listener.
        final View view = this.mInflater.inflate(R.layout.listview_society_posts_item2, null);
        holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
        holder.vote_container = (UIVoteContentView) view.findViewById(R.id.vote_container);
        holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
        holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
        holder.comment_container = (ViewGroup) view.findViewById(R.id.comment_container);
        holder.contentView = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
        holder.rootView = (TouchXYRelativeLayout) view;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // The holder is stored as the row's tag, where later binds can find its views.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final ItemHolder holder, final SocietyPostInfoImpl info, final int position) {
        holder.time_tv.setText(info.getCreatetime());
        holder.user_tv.setText(info.getUserName());
        holder.textview_floor.setText(null);
        // Floor 0 is the thread's opening post: it gets the fixed highlighted label and shows the
        // title. Floor -1 shows no label, and any other n shows n followed by the floor suffix, so
        // 5 gives "5楼".
        if (info.getGlobalno() == 0) {
            holder.textview_floor.setText("楼主");
            holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextSize(14.0f);
            holder.tvTitle.setText(info.getTitle());
        } else {
            if (info.getGlobalno() == -1) {
                holder.textview_floor.setText(null);
            } else {
                holder.textview_floor.setText(info.getGlobalno() + "楼");
            }
            holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.abc_text_gray_color));
            holder.tvTitle.setVisibility(View.GONE);
        }
        holder.photo_iv.setUserId(info.getUserid());
        // The default head for the author's sex is both the placeholder while the avatar loads and
        // the image when the post has no avatar.
        final Drawable head = getHead(info.getSex());
        if (!Util.isNullOrEmpty(info.getAvator())) {
            // Requests a 75 by 75 image from the avatar path with ".90.png" appended, relative to
            // the HTTP base address.
            final ImageFetcher.ImageFetcherParam data =
                    new ImageFetcher.ImageFetcherParam(75, 75, info.getAvator() + ".90.png",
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
        // TYPE1 marks post content: updatePercentView and playVoice route TYPE1 callbacks through
        // getInfoPosition and look under content_uv, while TYPE2 goes through
        // getCommentInfoPosition.
        holder.contentView.setItemKey("postInfo", info.getPostid());
        holder.contentView.setViewType(ViewType.TYPE1);
        holder.contentView.setViewCache(this.viewCache);
        holder.contentView.setContentProcesser(this.contentProcessers);
        holder.contentView.setContent(replyContent);
        this.contentProcessers.setItemContentView(holder.contentView);
        // The listener closes over this bind's holder, position and info; posts whose id is 0 or
        // below never get a menu.
        holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
            @Override
            public void onViewClicked(final ViewGroup v, final int x, final int y) {
                if (SocietyPostAdapter.this.canReply && info.getPostid() > 0) {
                    showReplyContentMenu(holder, position, info, v, y);
                }
            }
        });
        // Only row 0 shows the vote panel. Each bind of row 0 takes over its panel, and when a
        // panel was already known the stored vote data is pushed into the new one, so rebuilding
        // or recycling row 0 keeps the vote visible.
        if (position == 0) {
            holder.vote_container.setVisibility(View.VISIBLE);
            if (this.voteContentView == null) {
                this.voteContentView = holder.vote_container;
                this.voteContentView.setTag(info.getThreadid());
            } else {
                this.voteContentView = holder.vote_container;
                this.voteContentView.setTag(info.getThreadid());
                if (result != null) {
                    this.voteContentView.setVoteData(isManager, result, (Integer) voteContentView.getTag(),
                            onVoteCompleteListener, onVoteEndCompleteListener);
                }
            }
        } else {
            holder.vote_container.setVisibility(View.GONE);
        }
        // Hidden here; setForumCommentView shows it again only when the post has comments.
        holder.comment_container.setVisibility(View.GONE);
        setForumCommentView(holder, position, info, holder.comment_container);
    }

    /**
     * Merges an edited post into the item at position, copying only attachment ids, attachments,
     * contents and comments, so fields such as floor and author stay as they were. Position -1, or
     * an item that getItem gives as null, leaves everything unchanged. The refresh clears the
     * caches, so the comment rows are rebuilt.
     */
    public void updateItem(final SocietyPostInfoImpl info, final int position) {
        if (position != -1) {
            final SocietyPostInfoImpl oldInfo = getItem(position);
            if (oldInfo != null) {
                oldInfo.setAttachmentids(info.getAttachmentids());
                oldInfo.setAttachments(info.getAttachments());
                oldInfo.setContents(info.getContents());
                oldInfo.setComments(info.getComments());
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public synchronized void updatePercentView(final int itemInfoPosition, final int itemInfoId, final int viewIndex,
                                               final String percent, final ViewType viewType) {
        final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
        this.percentCache.put(key, percent);
        if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
            final int position = getInfoPosition(itemInfoId);
            final View view = this.getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv,
                    R.id.upload_percent_tv, viewType);
            if (view != null) {
                ((TextView) view).setText(percent);
            }
        } else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
            final int position = getCommentInfoPosition(itemInfoId);
            final View view = this.getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
                    R.id.upload_percent_tv, viewType);
            if (view != null) {
                ((TextView) view).setText(percent);
            }
        }
    }

    /**
     * Returns the innerTextViewResId TextView inside the viewIndex-th attachment view of the
     * matching content view, or null when the row is off screen or nothing matches. The adapter
     * position is shifted by one before it is checked against the ListView's visible range: with
     * first visible 4, adapter position 5 becomes list row 6 and child 2. The not-found value
     * -2147483647 becomes -2147483646, below any visible position, so null comes back.
     */
    public View getUpdateFileItemView(final int position, final int itemInfoId, final int viewIndex,
                                      final int viewResId, final int innerTextViewResId, final ViewType viewType) {
        int i = position + 1;
        final int firstVisiablePosition = this.parentListView.getFirstVisiblePosition();
        final int lastVisiablePosition = this.parentListView.getLastVisiblePosition();
        if (i >= firstVisiablePosition && i <= lastVisiablePosition) {
            final View vv = this.parentListView.getChildAt(i - firstVisiablePosition);
            if (vv != null) {
                final ViewGroup view = (ViewGroup) vv;
                UIReplyItemContentView replyContentView = null;
                // Comment content views are matched by the comment id that setCommentReplyContent
                // stores in their tag, which it only does for comments with attachments.
                if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
                    ViewGroup commentViewGroup = (ViewGroup) view.findViewById(R.id.comment_container);
                    if (commentViewGroup != null) {
                        int commCount = commentViewGroup.getChildCount();
                        for (int i1 = 0; i1 < commCount; i1++) {
                            final View vv1 = commentViewGroup.getChildAt(i1);
                            if (vv1 != null) {
                                final UIReplyItemContentView tView =
                                        (UIReplyItemContentView) vv1.findViewById(viewResId);
                                if (tView != null) {
                                    Object o = tView.getTag();
                                    if (o != null && o instanceof Integer) {
                                        int tagId = (Integer) o;
                                        if (tagId == itemInfoId) {
                                            replyContentView = tView;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A post row has a single post content view, so a plain lookup is enough.
                    replyContentView = (UIReplyItemContentView) view.findViewById(viewResId);
                }
                if (replyContentView != null) {
                    List<View> vs = replyContentView.getAttachmentViews();
                    // Only the entry at viewIndex is checked; an index past the end of the list
                    // gives null.
                    for (int i1 = 0; i1 < vs.size(); i1++) {
                        if (i1 == viewIndex) {
                            View v = vs.get(i1);
                            TextView view1 = (TextView) v.findViewById(innerTextViewResId);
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
     * Linear scan for the index of the post with this id. -2147483647 means not found; callers
     * pass it on to getUpdateFileItemView, which then finds no visible row.
     */
    public int getInfoPosition(final int itemInfoId) {
        if (getList() != null) {
            int i = 0;
            for (SocietyPostInfoImpl info : getList()) {
                if (info.getPostid() == itemInfoId) {
                    return i;
                }
                i++;
            }
        }
        return -2147483647;
    }

    /**
     * Returns the index of the post whose comment list holds this comment id, so comment callbacks
     * can reach the row that displays it; not found gives the same value as getInfoPosition.
     */
    public int getCommentInfoPosition(final int itemInfoId) {
        if (getList() != null) {
            int i = 0;
            for (SocietyPostInfoImpl info : getList()) {
                List<SocietyCommentInfoImpl> ttcomments = info.getComments();
                for (SocietyCommentInfoImpl fi : ttcomments) {
                    if (fi.getCommentid() == itemInfoId) {
                        return i;
                    }
                }
                i++;
            }
        }
        return -2147483647;
    }

    @Override
    public void playVoice(final int itemInfoPosition, final int itemInfoId, final int viewIndex,
                          final Attachment att, final ViewType viewType) {
        // The view stays null when the row is off screen; playback still runs and only the time
        // display is skipped.
        TextView tview = null;
        if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
            final int position = getInfoPosition(itemInfoId);
            tview = (TextView) this.getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv,
                    R.id.att_name_tv, viewType);
        } else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
            final int position = getCommentInfoPosition(itemInfoId);
            tview = (TextView) this.getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
                    R.id.att_name_tv, viewType);
        }
        final TextView view = tview;
        final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
        String time = this.playVoiceCache.get(key);
        if (time != null) {
            mediaPlay.stop();
            if (timeTipObj != null)
                timeTipObj.stop();
            this.playVoiceCache.clear();
        } else {
            mediaPlay.stop();
            if (timeTipObj != null)
                timeTipObj.stop();
            this.playVoiceCache.clear();
            timeTipObj = new TimeTip();
            mediaPlay.setOnPlayerListener(new OnPlayerListener() {
                @Override
                public void onPlayPrepared(Command cmd) {
                    if (view != null) {
                        timeTipObj.setTimeTipEvent(new TimeTipEvent() {

                            @Override
                            public void rest() {
                                // Reset shows zero elapsed time.
                                view.setText("00:00:00");
                            }

                            @Override
                            public void onTip(String time) {
                                view.setText(time);
                                // Recording the tick is what lets the next tap on this attachment
                                // stop playback.
                                playVoiceCache.put(key, time);
                            }
                        }).start();
                    }

                }

                @Override
                public void onPlayCompletion(Command cmd) {
                    // Clearing the key makes the next tap on any attachment start playback again.
                    playVoiceCache.clear();
                    timeTipObj.stop();
                }

                @Override
                public void onPlayError(Command cmd) {
                    if (view != null) {
                        // The name view is overwritten with the error text; it changes back only
                        // when the row is rebound.
                        view.setText("文件错误");
                    }
                    playVoiceCache.clear();
                    timeTipObj.stop();
                }
            });
            mediaPlay.play(this.context, att.localPath, false, AudioManager.STREAM_MUSIC, itemInfoId);
        }
    }

    @Override
    public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex, List<Attachment> attachs,
                               ViewType viewType) {
        if (attachs != null) {
            for (int i = 0; i < attachs.size(); i++) {
                final String key = itemInfoId + "_" + i + "_" + viewType.toString();
                this.percentCache.put(key, "失败");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Fills the row's comment container. When comment rows are cached under "commInfo_<position>"
     * they are reused; otherwise one row is inflated per comment and the new list is cached. The
     * cache is keyed by position, so notifyDataSetChanged must clear it whenever posts move.
     */
    public void setForumCommentView(final ItemHolder holder, final int position, SocietyPostInfoImpl info,
                                    final ViewGroup comment_container) {
        // Emptied first so a recycled row never keeps another post's comments.
        comment_container.removeAllViews();
        if (info.getComments() != null && info.getComments().size() > 0) {
            comment_container.setVisibility(View.VISIBLE);
            final List<SocietyCommentInfoImpl> ttcomments = info.getComments();
            List<View> fromCacheViews = this.viewCache.getArrayCacheView2("commInfo_" + position);
            if (fromCacheViews != null) {
                for (int i = 0; i < fromCacheViews.size(); i++) {
                    final View v = fromCacheViews.get(i);
                    // A cached view may still sit in the container of an earlier row view, and an
                    // Android view can have only one parent, so it is detached before addView.
                    ViewGroup parentView = (ViewGroup) v.getParent();
                    if (parentView != null)
                        parentView.removeView(v);
                    final UIReplyItemContentView textview_content =
                            (UIReplyItemContentView) v.findViewById(R.id.textview_content);
                    // Content is rebound from the current comment list wherever a comment exists
                    // at that index.
                    if (i < ttcomments.size()) {
                        setCommentReplyContent(textview_content, ttcomments.get(i), position);
                    }
                    comment_container.addView(v);
                }
            } else if (ttcomments != null) {
                int n = 0;
                List<View> cacheViews = new ArrayList<View>();
                for (final SocietyCommentInfoImpl t : ttcomments) {
                    final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View
                            .inflate(mContext, R.layout.fragment_froum_reply_comment_item, null);
                    TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
                    final TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
                    final UIReplyItemContentView textview_content =
                            (UIReplyItemContentView) view.findViewById(R.id.textview_content);
                    ImageView split_line_iv = (ImageView) view.findViewById(R.id.split_line_iv);
                    ImageView comment_user_photo = (ImageView) view.findViewById(R.id.comment_user_photo);
                    // The row's view id is the comment id.
                    view.setId(t.getCommentid());
                    textview_username.setText(t.getUserName() + "回复");
                    String commentTime = t.getCreatetime();
                    commment_time_tv.setText(commentTime);
                    setCommentReplyContent(textview_content, t, position);
                    // Hides the divider only under the last comment: with 3 comments, n is 2 on
                    // the last one and 2 >= 3 - 1.
                    if (n >= ttcomments.size() - 1)
                        split_line_iv.setVisibility(View.GONE);
                    // Comment avatars fall back to the head for sex value 0.
                    final Drawable head = getHead(0);
                    if (t.getAvator() != null && !t.getAvator().trim().equals("")) {
                        loadUserImageHeader(t.getAvator() + ".90.png?t=" + t.getUserid(), comment_user_photo, 0);
                    } else {
                        comment_user_photo.setImageDrawable(head);
                    }
                    comment_container.addView(view);
                    n++;
                    // Only the comment's own author gets the edit and delete menu; taps on other
                    // users' comments do nothing.
                    view.setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClicked(final ViewGroup v, final int x, final int y) {
                            if (t.getUserid() == iUserId) {
                                showReplyCommentContentMenu(holder, position, t, info, v, y);
                            }
                        }
                    });
                    cacheViews.add(view);
                }
                this.viewCache.putArrayCacheView2("commInfo_" + position, cacheViews);
            }
        }
    }

    /**
     * Binds one comment's text and attachments into its content view as a TYPE2 item keyed by
     * comment id. The tag is set only for comments with attachments, and getUpdateFileItemView
     * reads it to find the view for attachment updates.
     */
    private void setCommentReplyContent(final UIReplyItemContentView textview_content, final SocietyCommentInfoImpl t,
                                        final int position) {
        final UIReplyItemContentView.ReplyContent replyContent = new UIReplyItemContentView.ReplyContent();
        if (t.getContents() != null) {
            replyContent.setTxtContent(t.getContents());
        }
        if (t.getAttachments() != null && t.getAttachments().size() > 0) {
            replyContent.setAtts(t.getAttachments());
            textview_content.setTag(t.getCommentid());
        }
        textview_content.setItemKey("commInfo", t.getCommentid());
        textview_content.setViewCache(this.viewCache);
        textview_content.setViewType(ViewType.TYPE2);
        textview_content.setContentProcesser(this.contentProcessers);
        textview_content.setContent(replyContent);
        this.contentProcessers.setItemContentView(textview_content);
    }

    /**
     * Edit opens the comment activity with the comment, its post and the row position as extras.
     * Delete asks for confirmation first and then runs SocietyPostsDeleteCommentTask on the
     * dual-thread executor.
     */
    private void showReplyCommentContentMenu(final ItemHolder holder, final int position,
                                             final SocietyCommentInfoImpl info, final SocietyPostInfoImpl postInfo,
                                             final View v, final int y) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.textview_content_menu_edit);
        ids.add(R.id.textview_content_menu_delete);
        BaseContextMenu contextMenu =
                new ReplyContextMenu(mContext, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
        contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int resid = v.getId();
                if (resid == R.id.textview_content_menu_edit) {
                    Intent i = new Intent(mContext, SocietyPostCommmentActvity.class);
                    i.putExtra("commInfoImpl", info);
                    i.putExtra("postInfoImpl", postInfo);
                    i.putExtra("position", position);
                    mContext.startActivity(i);
                } else if (resid == R.id.textview_content_menu_delete) {
                    DialogTitleWithContent.getInstance("提示", "确认要删除该条回复吗？",
                            new DialogTitleWithContent.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    new SocietyPostsDeleteCommentTask(info, position)
                                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                                }
                            }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");
                }
            }
        });
        contextMenu.show(v, y);
    }

    /**
     * Reply is always offered. Edit and delete appear only on the user's own posts that are not
     * floor 0, so the opening post cannot be edited or deleted from here. Reply and edit open
     * different activities with the post and position as extras, and delete confirms before
     * running DeleteSocietyPostsTask.
     */
    private void showReplyContentMenu(final ItemHolder holder, final int position, final SocietyPostInfoImpl info,
                                      final View v, final int y) {
        List<Integer> ids = new ArrayList<Integer>();
        if (info.getUserid() == this.iUserId && info.getGlobalno() != 0) {
            ids.add(R.id.textview_content_menu_edit);
            ids.add(R.id.textview_content_menu_delete);
        }
        ids.add(R.id.textview_content_menu_reply);
        BaseContextMenu contextMenu =
                new ReplyContextMenu(mContext, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
        contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int resid = v.getId();
                if (resid == R.id.textview_content_menu_edit) {
                    Intent i = new Intent(mContext, SocietyPostsEditActivity.class);
                    i.putExtra("postInfoImpl", info);
                    i.putExtra("position", position);
                    mContext.startActivity(i);
                } else if (resid == R.id.textview_content_menu_delete) {
                    DialogTitleWithContent.getInstance("提示", "确认要删除该帖子吗？",
                            new DialogTitleWithContent.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    new DeleteSocietyPostsTask(info)
                                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                                }
                            }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");
                } else if (resid == R.id.textview_content_menu_reply) {
                    Intent i = new Intent(mContext, SocietyPostCommmentActvity.class);
                    i.putExtra("postInfoImpl", info);
                    i.putExtra("position", position);
                    mContext.startActivity(i);
                }
            }
        });
        contextMenu.show(v, y);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_sticky_header_withdevider, null);
            TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
            convertView.setTag(holder);
        }
        if (position != 0) {
            convertView.findViewById(R.id.topDivider).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.topDivider).setVisibility(View.VISIBLE);
        }
        final SocietyPostInfoImpl info = getItem(position);
        if (info != null) {
            try {
                final String headerDate = FORMAT_DATE.format(sdf.parse(info.getCreatetime()));
                ((TextView) convertView.getTag()).setText(headerDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            convertView = null;
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long l;
        if (position >= getCount()) {
            l = 0;
        } else {
            final Calendar cal = parseDate(getItem(position).getCreatetime());
            l = cal == null ? 0 : FORMAT_INTEGER.format(cal.getTime()).hashCode();
        }
        return l;
    }

    /**
     * Returns null for a null or unparsable string instead of throwing, which getHeaderId turns
     * into header id 0.
     */
    private Calendar parseDate(final String date) {
        Calendar calendar = null;
        if (date == null) {
            calendar = null;
        } else {
            try {
                calendar = Calendar.getInstance();
                calendar.setTime(PARSE_DATE.parse(date));
            } catch (ParseException e) {
                calendar = null;
            }
        }
        return calendar;
    }

    /**
     * Stops only the player; the timer and playVoiceCache are left as they are.
     */
    public void stopMediaPlay() {
        if (mediaPlay != null)
            mediaPlay.stop();
    }

    /**
     * False suppresses the post menu in the tap listener set up by fillView.
     */
    public void setIsReply(boolean canReply) {
        this.canReply = canReply;
    }

    /**
     * Views of one post row, looked up once in getView and kept as the row's tag.
     */
    class ItemHolder {
        public TextView time_tv;
        public UIVoteContentView vote_container;
        public TextView user_tv;
        public TextView textview_floor;
        public TextView name_tv;
        public TextView reply_count_tv;
        public JumpImageView photo_iv;
        public TextView notifies_count_tv;
        public ViewGroup comment_container;
        public TouchXYRelativeLayout rootView;
        public UIReplyItemContentView contentView;
        public TextView tvTitle;
    }

    /**
     * Deletes one post on the server by sending an IQ SET that carries the post id with the delete
     * flag, then waiting for the reply with the same packet id. It returns "success" only for a
     * non-error reply; an unauthenticated or disconnected session, a timeout or any send error
     * gives null, and the post stays in the list.
     */
    class DeleteSocietyPostsTask extends AsyncTask<String, Void, String> {
        private final SocietyPostInfoImpl info;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public DeleteSocietyPostsTask(final SocietyPostInfoImpl info) {
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String result) {
            dialog.dismiss();
            if (result != null && result.equals("success")) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Removes the same object from the adapter's list and refreshes, which also clears
                // the caches keyed by position.
                getList().remove(info);
                notifyDataSetChanged();
            } else {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(final String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                SocietyPostPacket postsPacket = new SocietyPostPacket();
                postsPacket.setType(IQ.IqType.SET);
                SocietyPostsInfo postsInfo = new SocietyPostsInfo();
                postsInfo.setIsdel(1);
                SocietyPostInfo postInfo = new SocietyPostInfo();
                postInfo.setPostid(info.getPostid());
                postsInfo.addPost(postInfo);
                postsPacket.addItem(postsInfo);
                // The collector is registered before sending so the reply cannot arrive unseen,
                // and it is cancelled in finally whether or not a reply came.
                collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(postsPacket);
                    // Waits at most the Smack packet reply timeout; on timeout the result is null
                    // and the delete counts as failed.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return "success";
                }
            }
            return null;
        }
    }

    /**
     * Deletes one comment on the server in the same way as DeleteSocietyPostsTask and, on success,
     * also removes it from the local comment table before returning. onPostExecute then drops the
     * comment from the post at the stored position, so that position must still point at the same
     * post when the task finishes.
     */
    class SocietyPostsDeleteCommentTask extends AsyncTask<String, Void, String> {
        private final SocietyCommentInfoImpl info;
        private final int position;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public SocietyPostsDeleteCommentTask(final SocietyCommentInfoImpl info, final int position) {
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
        protected void onPostExecute(final String result) {
            dialog.dismiss();
            // Any non-null result counts as success; doInBackground only ever returns "success" or
            // null.
            if (result != null) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                SocietyPostInfoImpl foruminfo = getList().get(position);
                final List<SocietyCommentInfoImpl> comms = foruminfo.getComments();
                // remove finds the comment by equality, so the post's list must hold this object
                // or one equal to it.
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
        protected String doInBackground(final String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                SocietyCommentPacket commentPacket = new SocietyCommentPacket();
                commentPacket.setType(IQ.IqType.SET);
                SocietyCommentsInfo commentsInfo = new SocietyCommentsInfo();
                commentsInfo.setIsdel(1);
                SocietyCommentInfo commInfo = new SocietyCommentInfo();
                commInfo.setCommentid(info.getCommentid());
                commentsInfo.addComment(commInfo);
                commentPacket.addItem(commentsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(commentPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    SocietyCommentPacket packet = (SocietyCommentPacket) response;
                    SocietyCommentProviderImpl commsProvider =
                            ((SocietyCommentProviderImpl) DBHelper.getInstance()
                                    .getProvider(ISocietyCommentProvider.class));
                    // The local row is deleted only after the server confirms, so a failed delete
                    // leaves both the server and the local copies in place.
                    int[] ids = new int[]{
                            info.getCommentid()
                    };
                    commsProvider.deleteForumComments(ids);
                    return "success";
                }
            }
            return null;
        }
    }
}
