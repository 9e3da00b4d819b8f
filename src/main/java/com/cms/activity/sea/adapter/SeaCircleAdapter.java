/*
 * Drives a list adapter for a social circle feed, in which each item is a post carrying text,
 * attachments, comments and likes. Unless search mode is on, row 0 is a header showing the current
 * user's avatar, name, signature and cover image, plus a badge for new notices. Every other row is
 * a post showing optional link-share cards, an image grid or a single inline video, a flattened
 * comment thread and a row of liker names. getView inflates a row and stores a fresh ItemHolder as
 * its tag, and fillView binds one SeaCircleInfoImpl into that holder. User actions start request
 * tasks for like, comment, collect and delete. Their success callbacks change the item's lists
 * through getItem or remove and then call notifyDataSetChanged, so the rows are rebuilt from the
 * changed data.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.sea.CircleAlbumSelectDialog;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaMyInfosActivity;
import com.cms.activity.sea.fragment.SeaCircleReplyBarDialog;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.CircleGenerateComment;
import com.cms.activity.sea.request.SubmitCircleArticleTask;
import com.cms.activity.sea.request.SubmitCircleCommentTask;
import com.cms.activity.sea.request.SubmitCirclePraisesTask;
import com.cms.activity.sea.request.SubmitCollectionsTask;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.FullScreenVideoView;
import com.cms.base.widget.GroupImageView2;
import com.cms.base.widget.PreventSpanClickTextView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.multiactiontextview.LocalLinkMovementMethod;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaCirclePraisenfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaCollectionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Binds SeaCircleInfoImpl items into ItemHolder views using two row types. The generic BaseAdapter
 * base class supplies mContext, imageLoader, options and the item-access methods used here.
 */
public class SeaCircleAdapter extends BaseAdapter<SeaCircleInfoImpl, SeaCircleAdapter.ItemHolder> {
    /**
     * A progress dialog shared by praiseItem and submit. Each of those calls replaces it, and each
     * success callback dismisses whatever dialog the field holds at that moment.
     * submitCircleComment uses its own local dialog and does not touch this field.
     */
    private CProgressDialog dialog;

    /**
     * TYPE_COUNT must equal the number of distinct values that getItemViewType can return, which
     * here are TYPE_ARTICLE (0) and TYPE_MYINFODETAIL (1).
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_ARTICLE = 0;
    private final int TYPE_MYINFODETAIL = 1;
    /**
     * An ARGB colour with full alpha (0xff), used for user names in comments and likes.
     */
    private final int TEXT_COLOR = 0xff2a74be;
    /**
     * Holds only the most recent popup. Each showPopupWindow call creates a new PopupWindow and
     * overwrites this reference, and the pop button toggle checks this field.
     */
    private PopupWindow mPopWindow;
    /**
     * When true, no header row exists and every position, including 0, is a post.
     */
    private boolean isSearch;
    /**
     * These public fields are reassigned on every showPopupWindow call, so they point at the
     * buttons of the latest popup only.
     */
    public ImageView phraise_btn_iv;
    public ImageView comment_btn_iv;
    public ImageView add_collection_btn_iv;
    private SubmitCircleCommentTask submitCircleCommentTask;
    private SubmitCirclePraisesTask submitCirclePraisesTask;
    private SubmitCircleArticleTask submitCircleArticleTask;
    /**
     * Set once in the constructor. It is compared with author, commenter and liker ids to decide
     * ownership (delete versus reply, plain colour versus clickable name) and to find the current
     * user's like.
     */
    private int iUserId;
    /**
     * Used only as the display name of the like entry that is added locally after a successful
     * like.
     */
    private String iUserName;
    /**
     * Tracks whether the popup was opened from a pop button. It is reset by every popup action and
     * checked together with mPopWindow.isShowing before dismissing.
     */
    private boolean isShowPop = false;
    /**
     * Converts raw post and comment text through replace before it is shown in the text views.
     */
    private TextForTextToImage textContentParser;
    /**
     * Records a post position when its inline video is started. The key and the value are the same
     * position, and the map is only written to here.
     */
    private HashMap<Integer, Integer> playvideos = new HashMap<Integer, Integer>();
    String circleavatar;
    /**
     * Badge data for the header row. refreshNoticeNumAvatar sets it, and clicking the badge clears
     * it.
     */
    String circlenewavatar;
    int circlenewnums;
    private CircleAlbumSelectDialog circleAlbumSelectDialog;
    /**
     * This must be an Activity. getView casts it to FragmentActivity and showDeleteArticleDialog
     * casts it to BaseFragmentActivity, so any other Context throws ClassCastException.
     */
    private Context context;

    /**
     * Captures the logged-in user's id and display name once, so later account changes are not
     * reflected in this adapter. It also sets the inherited image options so that an empty URI or
     * a failed load falls back to the cover drawable, with memory and disk caching enabled.
     */
    public SeaCircleAdapter(Context context) {
        super(context);
        this.context = context;
        textContentParser = new TextForTextToImage(context);
        iUserId = XmppManager.getInstance().getUserId();
        String userName = BaseApplication.getInstance().getSeaUserDetailInfoImpl().getUserName();
        String realname = BaseApplication.getInstance().getSeaUserDetailInfoImpl().getRealname();
        // The real name is preferred, and the user name is used only when the real name is null or
        // empty. For example, realname "" and userName "bob" give "bob".
        iUserName = Util.isNullOrEmpty(realname) ? userName : realname;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.myspace_top_bg)
                                                   .showImageOnFail(R.drawable.myspace_top_bg)
                                                   .cacheInMemory(true).cacheOnDisk(true)
                                                   .considerExifParams(true).build();
    }

    /**
     * This changes which position is treated as the header. The caller must refresh the list
     * afterwards for the new layout to apply.
     */
    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position. Ids therefore shift when an item is removed, for example
        // after submit deletes a post.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when not in search mode. For example, with isSearch false,
        // position 0 gives TYPE_MYINFODETAIL and position 1 gives TYPE_ARTICLE; with isSearch
        // true, both give TYPE_ARTICLE.
        return isSearch ? TYPE_ARTICLE : position == 0 ? TYPE_MYINFODETAIL : TYPE_ARTICLE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // This must return false because the header row below reports itself as disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header row does not respond to list item clicks; its child views handle their own
        // clicks.
        return getItemViewType(position) != TYPE_MYINFODETAIL;
    }

    /**
     * Stores the new-notice count and the sender avatar for the header badge, then redraws. A
     * count of 0 or less hides the badge on the next bind.
     */
    public void refreshNoticeNumAvatar(int circlenewnums, String circlenewavatar) {
        this.circlenewnums = circlenewnums;
        this.circlenewavatar = circlenewavatar;
        this.notifyDataSetChanged();
    }

    /**
     * Creates a new view and a new holder for each call. Only the fields for the chosen row type
     * are filled, so the header-only holder fields are null in post rows and the post-only fields
     * are null in the header.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View getView(int position) {
        View view;
        ItemHolder holder = new ItemHolder();
        if (getItemViewType(position) == TYPE_MYINFODETAIL) {
            // Inflates the header layout with no parent. Its holder gets avatar, name, signature,
            // cover and badge views.
            view = View.inflate(mContext, R.layout.sea_circle_myinfo_item, null);
            holder.ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
            holder.nick_name = (TextView) view.findViewById(R.id.nick_name);
            holder.personalized_signature = (TextView) view.findViewById(R.id.personalized_signature);
            holder.top_bg_iv = (ImageView) view.findViewById(R.id.top_bg_iv);
            holder.sender_usernum_tip_fl = (RelativeLayout) view.findViewById(R.id.sender_usernum_tip_fl);
            holder.senduserphoto_iv = (CircularImage) view.findViewById(R.id.senduserphoto_iv);
            holder.circlenum_tv = (TextView) view.findViewById(R.id.circlenum_tv);
        } else {
            // Inflates the post layout with no parent. Its holder gets the author, content, media,
            // comment and like views.
            view = View.inflate(mContext, R.layout.fragment_sea_circle_item, null);
            holder.user_photo_iv = (ImageView) view.findViewById(R.id.user_photo_iv);
            holder.user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
            holder.content_tv = (EmojiconTextView) view.findViewById(R.id.content_tv);
            holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
            holder.pop_btn = (ImageView) view.findViewById(R.id.pop_btn);
            holder.image_giv = (GroupImageView2) view.findViewById(R.id.image_giv);
            holder.comment_ll = (LinearLayout) view.findViewById(R.id.comment_ll);
            holder.phraise_rl = (FlowLayout) view.findViewById(R.id.phraise_rl);
            holder.phraise_line = view.findViewById(R.id.phraise_line);
            holder.phraise_comment_ll = (LinearLayout) view.findViewById(R.id.phraise_comment_ll);
            holder.delete_tv = (TextView) view.findViewById(R.id.delete_tv);
            holder.outer_video_image_rl = (FrameLayout) view.findViewById(R.id.outer_video_image_rl);
            holder.video_image_rl = (RelativeLayout) view.findViewById(R.id.video_image_rl);
            holder.video_image_iv = (ImageView) view.findViewById(R.id.video_image_iv);
            holder.videoview_fl = (FrameLayout) view.findViewById(R.id.videoview_fl);

            // The layout's menu_trl is typed as TouchXYRelativeLayout. fillView disables its touch
            // coordinates and gives it an empty long-click listener.
            holder.rootView = (TouchXYRelativeLayout) view.findViewById(R.id.menu_trl);

            // The share-card view is attached to the row root, which is cast to ViewGroup, using
            // the Activity context. It starts hidden, and fillView shows it only for URL-share
            // content.
            holder.webUrlShareView = new WebUrlShareView((FragmentActivity) context,
                                                         (ViewGroup) view);
            holder.webUrlShareView.setVisibility(View.GONE);

        }
        view.setTag(holder);
        return view;
    }

    /**
     * Builds a like, comment and collect popup for one post and shows it just below the tapped pop
     * button, shifted by the dimension offsets. Each action dismisses the popup and resets
     * isShowPop. The row position is captured so that the callbacks can update the same item
     * later.
     */
    private void showPopupWindow(View v, final SeaCircleInfoImpl info, final int position) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        View contentView = LayoutInflater.from(context).inflate(R.layout.friend_circle_popup, null);
        phraise_btn_iv = (ImageView) contentView.findViewById(R.id.phraise_btn_iv);
        comment_btn_iv = (ImageView) contentView.findViewById(R.id.comment_btn_iv);
        // The field and the local add_collection_btn_iv both reference the same view in the new
        // popup.
        this.add_collection_btn_iv = (ImageView) contentView.findViewById(R.id.add_collection_btn_iv);
        LinearLayout collection_rl = (LinearLayout) contentView.findViewById(R.id.collection_rl);
        ImageView add_collection_btn_iv = (ImageView) contentView.findViewById(R.id.add_collection_btn_iv);
        TextView collection_tip_tv = (TextView) contentView.findViewById(R.id.collection_tip_tv);
        // An iscollection value of 1 shows the collected label and the pressed icon, and 0 shows
        // the collect label. Any other value keeps the layout's defaults.
        if (info.iscollection == 1) {
            collection_tip_tv.setText("已收藏");
            add_collection_btn_iv.setImageResource(R.drawable.collection_pressed);
        } else if (info.iscollection == 0) {
            collection_tip_tv.setText("收藏");
            add_collection_btn_iv.setImageResource(R.drawable.toolbar_like2);
        }


        LinearLayout phraise_rl = (LinearLayout) contentView.findViewById(R.id.phraise_rl);
        LinearLayout comment_rl = (LinearLayout) contentView.findViewById(R.id.comment_rl);
        TextView phraise_tip_tv = (TextView) contentView.findViewById(R.id.phraise_tip_tv);
        phraise_tip_tv.setText("赞");
        // The like label becomes "cancel" when any like entry has the current user's id.
        // praiseItem repeats this same test to pick the request type.
        boolean isCancelPraise = false;
        if (info.praises != null) {
            for (SeaCirclePraisenfoImpl p : info.praises) {
                if (p.userid == iUserId) {
                    isCancelPraise = true;
                }
            }
        }
        if (isCancelPraise) {
            phraise_tip_tv.setText("取消");
        }
        // The like action toggles the current user's like through praiseItem.
        phraise_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                praiseItem(info, position);
                mPopWindow.dismiss();
                isShowPop = false;
            }
        });
        // Opens the reply bar to comment on the post itself, passing no target comment and a
        // comment id of 0.
        comment_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replyComment(info, null, 0, position);
                mPopWindow.dismiss();
                isShowPop = false;
            }
        });

        collection_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The success callback reads the server's message text. Only the exact
                // collected-success and collection-cancelled strings flip iscollection; any other
                // non-empty message is only shown as a toast. An empty or null message does
                // nothing.
                SubmitCollectionsTask.DoCollection doCollection = new SubmitCollectionsTask.DoCollection(mContext,
                                                                                                         new BaseSeaAsyncTask.OnRequestEvent<String>() {
                                                                                                             @Override
                                                                                                             public void onSuccess(String s) {
                                                                                                                 super.onSuccess(s);
                                                                                                                 if (!TextUtils.isEmpty(s)) {
                                                                                                                     if (s.equals("收藏成功")) {
                                                                                                                         info.iscollection = 1;
                                                                                                                     } else if (s.equals("取消收藏")) {
                                                                                                                         info.iscollection = 0;
                                                                                                                     }
                                                                                                                     Toast.makeText(context, s,
                                                                                                                                    Toast.LENGTH_SHORT).show();
                                                                                                                     notifyDataSetChanged();
                                                                                                                 }
                                                                                                             }
                                                                                                         });
                // The add and delete flags are set as opposites based on the current state. If
                // iscollection is neither 0 nor 1, both flags keep whatever values DoCollection
                // starts with.
                doCollection.collectionid = info.collectionid;
                if (info.iscollection == 1) {
                    doCollection.isaddcollection = 0;
                    doCollection.isdelcollection = 1;
                } else if (info.iscollection == 0) {
                    doCollection.isaddcollection = 1;
                    doCollection.isdelcollection = 0;
                }

                // The collection payload copies the post text, author and circle id, and fixed
                // module and type codes are passed as they are.
                SeaCollectionInfo cinfo = new SeaCollectionInfo();
                cinfo.collectiontxt = info.seacontent;
                cinfo.module = 3;
                cinfo.type = 3;
                cinfo.frienduserid = info.userid;
                cinfo.serianuml = info.circleId;
                String ret = null;
                // Joins the attachment ids with commas and trims the trailing comma. For example,
                // ids 5 and 9 give "5,9". The result stays null when there are no attachments.
                if (info.atts != null && info.atts.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (Attachment att : info.atts) {
                        sb.append(att.id).append(",");
                    }
                    if (sb.length() > 0) {
                        ret = sb.substring(0, sb.length() - 1);
                    }
                }

                cinfo.attachids = ret;

                doCollection.seaCollectionInfo = cinfo;
                doCollection.execute();
                mPopWindow.dismiss();
                isShowPop = false;
            }
        });
        // Sets the popup to wrap-content size. Setting a non-null background drawable lets an
        // outside touch dismiss it.
        mPopWindow = new PopupWindow(contentView);
        mPopWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        // The negative dimension offsets shift the popup left and up from the anchor's bottom-left
        // corner.
        mPopWindow.showAsDropDown(v, -((int) context.getResources().getDimension(R.dimen.pop_location_x)),
                                  -((int) context.getResources().getDimension(R.dimen.pop_location_y)));
    }

    /**
     * Binds one item into a holder created by getView, choosing the branch with the same view-type
     * test. Every post-row part is first reset to hidden or emptied and then rebuilt from the
     * data, so a holder reused for another item keeps no stale comments, likes, media or
     * listeners.
     */
    @Override
    protected void fillView(final ItemHolder holder, final SeaCircleInfoImpl info, final int position) {
        if (getItemViewType(position) == TYPE_MYINFODETAIL) {
            // Shows the sex-based default avatar first. A remote avatar load runs only when a URL
            // is present.
            holder.ivUserHead.setImageResource(getHeadResId(info.sex));
            if (!Util.isNullOrEmpty(info.avatar)) {
                loadUserImageHeader(info.avatar, holder.ivUserHead, info.sex);
            }
            holder.ivUserHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SeaAlbumActivity.class);
                    intent.putExtra("userId", info.userid);
                    mContext.startActivity(intent);
                }
            });
            // The header requires info.userInfo to be non-null for the name and signature.
            holder.nick_name.setText(info.userInfo.getRealname());
            holder.personalized_signature.setText(info.userInfo.getDescription());
            // Tapping the cover opens a new dialog for changing the cover image, and its reference
            // is kept in circleAlbumSelectDialog.
            holder.top_bg_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    circleAlbumSelectDialog = new CircleAlbumSelectDialog(mContext);
                    circleAlbumSelectDialog.showChangeCoverDialog();
                }
            });

            // The default cover stays visible until the async load completes. The failure, cancel
            // and null-bitmap paths all restore it, so the cover never stays blank.
            holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
            imageLoader.loadImage(ImageFetcherFectory.HTTP_BASE + info.albumBg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        Drawable drawable = new BitmapDrawable(loadedImage);
                        holder.top_bg_iv.setBackgroundDrawable(drawable);
                    } else {
                        holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
                }
            });

            // The badge is hidden first and shown only for a positive count. For example, a count
            // of 3 shows "3" followed by the new-messages suffix, with the default avatar for sex
            // 0 replaced by circlenewavatar when one is set.
            holder.sender_usernum_tip_fl.setVisibility(View.GONE);

            if (circlenewnums > 0) {
                holder.sender_usernum_tip_fl.setVisibility(View.VISIBLE);
                holder.circlenum_tv.setText(circlenewnums + "条新消息");
                holder.senduserphoto_iv.setImageResource(getHeadResId(0));
                if (!Util.isNullOrEmpty(circlenewavatar)) {
                    loadUserImageHeader(circlenewavatar, holder.senduserphoto_iv, 0);
                }

                // Clicking the badge zeroes the counters and hides the badge before opening the
                // notices screen. notifyDataSetChanged is not called, so the cleared values apply
                // on the next bind.
                holder.sender_usernum_tip_fl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        circlenewnums = 0;
                        circlenewavatar = null;
                        holder.sender_usernum_tip_fl.setVisibility(View.GONE);
                        Intent i = new Intent(context, SeaMyInfosActivity.class);
                        context.startActivity(i);
                    }
                });
            }

        } else {
            // A friend remark, if set, overrides the friend's real name as the shown author name.
            String username;
            if (Util.isNullOrEmpty(info.friendremarks)) {
                username = info.friendrealname;
            } else {
                username = info.friendremarks;
            }
            holder.user_name_tv.setText(username);
            holder.content_tv.setVisibility(View.VISIBLE);
            // Plain parsed text is set first. For URL-share posts, the card shows the share, and
            // the text view either shows the card's extracted text or is hidden when that text is
            // empty.
            holder.content_tv.setText(textContentParser.replace(info.seacontent));
            holder.webUrlShareView.setVisibility(View.GONE);
            if (holder.webUrlShareView.isUrlShareContent(info.seacontent)) {
                holder.webUrlShareView.setVisibility(View.VISIBLE);
                holder.webUrlShareView.setContent2(info.seacontent);
                if (!Util.isNullOrEmpty(holder.webUrlShareView.getTextContent())) {
                    holder.content_tv.setText(holder.webUrlShareView.getTextContent());
                } else {
                    holder.content_tv.setVisibility(View.GONE);
                }
            }


            // Util.showTime formats the creation date into the displayed time text.
            String updatetime = Util.showTime(info.createdate);
            holder.time_tv.setText(updatetime);
            // The delete link is cleared and hidden first, and is re-enabled only when the current
            // user wrote the post. Without this reset, a rebound holder could offer deletion of
            // another user's post.
            holder.delete_tv.setVisibility(View.GONE);
            holder.delete_tv.setOnClickListener(null);
            if (iUserId == info.userid) {
                holder.delete_tv.setVisibility(View.VISIBLE);
                holder.delete_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteArticleDialog(info.circleId, position);
                    }
                });
            }
            // Same avatar pattern as the header: sex-based placeholder, then a remote load only
            // when the URL is present.
            holder.user_photo_iv.setImageResource(getHeadResId(info.sex));

            if (!Util.isNullOrEmpty(info.avatar)) {
                String s1 = info.avatar + ".90.png";
                String avatar = info.avatar;
                loadUserImageHeader(info.avatar, holder.user_photo_iv, info.sex);
            }

            // Tapping the author avatar opens that author's album, keyed by the post's userid.
            holder.user_photo_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SeaAlbumActivity.class);
                    intent.putExtra("userId", info.userid);
                    mContext.startActivity(intent);

                }
            });
            // Touch coordinates are disabled and the long-click listener is empty, so long presses
            // on the row have no effect.
            holder.rootView.setEnableTouchXY(false);
            holder.rootView.setOnViewLongClickListener(new TouchXYRelativeLayout.OnViewLongClickListener() {
                @Override
                public void onViewLongClick(ViewGroup v, int x, int y) {

                }
            });
            // The comment and like container starts hidden and the old comment views are removed.
            // It is shown again if there are any comments here or any likes below.
            holder.phraise_comment_ll.setVisibility(View.GONE);
            holder.comment_ll.removeAllViews();
            if (info.comments != null && info.comments.size() > 0) {
                holder.phraise_comment_ll.setVisibility(View.VISIBLE);
                for (final SeaCircleCommentInfoImpl i : info.comments) {
                    View commentView = View.inflate(mContext, R.layout.sea_circle_comment_item, null);
                    final PreventSpanClickTextView tvCommentName = (PreventSpanClickTextView) commentView.findViewById(R.id.tvCommentName);
                    LinearLayout llCommentMore = (LinearLayout) commentView.findViewById(R.id.llCommentMore);
                    tvCommentName.setText("");
                    // Each comment line starts with "name:". The current user's name only gets the
                    // colour. Any other name becomes a clickable span that opens that user's
                    // album; it acts only when ignoreSpannableClick returns false, and then it
                    // calls preventNextClick on the same view.
                    String tusername = i.userName + ":";
                    SpannableStringBuilder style = new SpannableStringBuilder(tusername);
                    if (iUserId == i.userid) {
                        style.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, tusername.length(),
                                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        style.setSpan(new ClickableSpan() {
                                          public void onClick(View view) {
                                              if (!((PreventSpanClickTextView) view).ignoreSpannableClick()) {
                                                  Intent intent = new Intent(context, SeaAlbumActivity.class);
                                                  intent.putExtra("userId", i.userid);
                                                  intent.putExtra("isCanFinishAlbumActivity", true);
                                                  context.startActivity(intent);

                                                  ((PreventSpanClickTextView) view).preventNextClick();
                                              }
                                          }

                                          public void updateDrawState(TextPaint ds) {
                                              ds.setColor(TEXT_COLOR);
                                              ds.setUnderlineText(false);
                                          }
                                      },
                                      0, tusername.length(),
                                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The movement method is set only when a clickable span was added, because
                        // ClickableSpan receives taps only through a link movement method.
                        tvCommentName.setMovementMethod(LocalLinkMovementMethod.getInstance());
                    }

                    tvCommentName.append(style);

                    // The comment text is appended after a space and run through the same parser
                    // as post text. A null comment leaves only the name.
                    if (i.commentcontent != null) {
                        CharSequence content = textContentParser.replace(i.commentcontent);
                        tvCommentName.append(" ");
                        tvCommentName.append(content);
                    }
                    holder.comment_ll.addView(commentView);
                    // Tapping a comment line opens the delete menu for the user's own comment, or
                    // a reply bar aimed at that comment for anyone else's.
                    tvCommentName.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (iUserId == i.userid) {
                                showDeleteDialog(info, i.commentid, position);
                            } else {
                                replyComment(info, i, 0, position);
                            }
                        }
                    });

                    // Appends this comment's nested replies under it, flattened into its
                    // llCommentMore container.
                    loopAddCommentToMe(info, position, i, llCommentMore);
                }

            }
            // The likes row starts with a 25dp like icon, followed by one tappable name per like.
            // The first name has no prefix and each later one is prefixed with a comma; for
            // example, A, B and C become "A", ",B" and ",C".
            holder.phraise_line.setVisibility(View.GONE);
            holder.phraise_rl.removeAllViews();
            if (info.praises != null && info.praises.size() > 0) {
                holder.phraise_comment_ll.setVisibility(View.VISIBLE);
                ImageView iv = new ImageView(mContext);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(Util.dp2px(mContext, 25),
                                                                         FlowLayout.LayoutParams.WRAP_CONTENT);
                iv.setLayoutParams(lp);
                iv.setImageResource(R.drawable.album_like);
                holder.phraise_rl.addView(iv);
                int j = 0;
                for (final SeaCirclePraisenfoImpl i : info.praises) {
                    FlowLayout.LayoutParams lp2 = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                                                                              FlowLayout.LayoutParams.WRAP_CONTENT);
                    lp2.gravity = Gravity.CENTER_VERTICAL;

                    TextView tv = new TextView(mContext);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setSingleLine();
                    tv.setTextSize(13);
                    tv.setTextColor(TEXT_COLOR);
                    if (j == 0) {
                        tv.setText(i.userName);
                    } else if (j < info.praises.size()) {
                        tv.setText("," + i.userName);
                    }
                    tv.setLayoutParams(lp2);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SeaAlbumActivity.class);
                            intent.putExtra("userId", i.userid);
                            intent.putExtra("isCanFinishAlbumActivity", true);
                            context.startActivity(intent);
                        }
                    });
                    holder.phraise_rl.addView(tv);
                    j++;
                }
            }
            // The divider between likes and comments appears only when both lists are non-empty.
            if (info.praises != null && info.praises.size() > 0 &&
                    info.comments != null && info.comments.size() > 0) {
                holder.phraise_line.setVisibility(View.VISIBLE);
            }

            // All media views are hidden and any old video player is removed before the current
            // item's attachments decide what to show.
            holder.outer_video_image_rl.setVisibility(View.GONE);
            holder.image_giv.setVisibility(View.GONE);
            holder.video_image_rl.setVisibility(View.GONE);
            holder.videoview_fl.setVisibility(View.GONE);
            holder.videoview_fl.removeAllViews();
            holder.video_image_iv.setOnClickListener(null);

            // f stays true unless the post is a single .mp4 video. While true, the attachments go
            // to the image grid instead.
            boolean f = true;
            // Only exactly one attachment with the extension ".mp4" (exact, case-sensitive match
            // including the dot) gets the inline video treatment. Several attachments always go to
            // the grid.
            if (info.atts != null && info.atts.size() == 1) {
                final Attachment att = info.atts.get(0);
                final String fileext = att.fileext;
                if (".mp4".equals(fileext)) {
                    f = false;
                    holder.outer_video_image_rl.setVisibility(View.VISIBLE);
                    holder.video_image_rl.setVisibility(View.VISIBLE);
                    // The thumbnail comes from the DownloadPic path for the file id, with
                    // msg_item_image as the fallback drawable.
                    final String imageUrl = "/Attachment/DownloadPic/" + att.fileid;
                    loadImage(imageUrl, holder.video_image_iv, R.drawable.msg_item_image);
                    // Tapping the thumbnail creates a new full-size video view each time and
                    // replaces any old one. The prepared callback hides the thumbnail, and the
                    // completion callback restores it and hides the player. The stream URL is the
                    // HTTP base plus DownloadFile plus the file id.
                    holder.video_image_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playvideos.put(position, position);
                            holder.videoview_fl.setVisibility(View.VISIBLE);
                            final FullScreenVideoView videoView = new FullScreenVideoView(context);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            videoView.setLayoutParams(lp);
                            holder.videoview_fl.removeAllViews();
                            holder.videoview_fl.addView(videoView);
                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    holder.video_image_rl.setVisibility(View.VISIBLE);
                                    holder.videoview_fl.setVisibility(View.GONE);
                                }
                            });
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    holder.video_image_rl.setVisibility(View.GONE);
                                    holder.videoview_fl.setVisibility(View.VISIBLE);
                                }
                            });
                            String httpBase = ImageFetcherFectory.getHttpBase(mContext);
                            final String downloadUrl = httpBase + "/Attachment/DownloadFile/" + att.fileid;
                            videoView.setVideoURI(Uri.parse(downloadUrl));
                            videoView.start();
                            // Tapping the inline player opens full-screen playback with the same
                            // URL under the "VEDIO_PATH" extra. After 500 ms the inline player is
                            // removed and the thumbnail returns, so the video does not keep
                            // playing in the list.
                            holder.videoview_fl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PlayVideoActivity.class);
                                    intent.putExtra("VEDIO_PATH", downloadUrl);
                                    context.startActivity(intent);
                                    videoView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.video_image_rl.setVisibility(View.VISIBLE);
                                            holder.videoview_fl.setVisibility(View.GONE);
                                            holder.videoview_fl.removeAllViews();
                                        }
                                    }, 500);
                                }
                            });
                        }
                    });
                }
            }

            // The grid receives rows and columns: up to 4 attachments use (1, 3), and more use
            // (999, 3). For example, 3 images give (1, 3) and 6 images give (999, 3).
            if (f && info.atts != null && info.atts.size() > 0) {
                holder.image_giv.setVisibility(View.VISIBLE);
                if (info.atts.size() <= 4) {
                    holder.image_giv.setChildViewRowColumn(1, 3);
                } else {
                    holder.image_giv.setChildViewRowColumn(999, 3);
                }
                holder.image_giv.setImageAtts(info.atts);
                holder.image_giv.setIntentfrom("SeaCircleAdapter");
            }

            // The pop button toggles the popup. If this adapter's popup is showing it is
            // dismissed; otherwise a new popup is built for this row's item and position.
            holder.pop_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowPop && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                        isShowPop = false;
                    } else {
                        showPopupWindow(v, info, position);
                        isShowPop = true;
                    }
                }
            });
        }

    }

    /**
     * Builds the download path for each attachment with its extension as a query. For example,
     * fileid 12 with ".jpg" gives "/Attachment/DownloadFile/12?type=.jpg". The list is presized to
     * the input size.
     */
    private ArrayList<String> getAllPicUrl(List<Attachment> attachPicList) {
        ArrayList<String> picUrlList = new ArrayList<>(attachPicList.size());
        for (Attachment attachmentInfoImpl : attachPicList) {
            picUrlList.add("/Attachment/DownloadFile/" + attachmentInfoImpl.fileid + "?type=" + attachmentInfoImpl.fileext);
        }
        return picUrlList;
    }

    /**
     * Depth-first recursion: each reply in commentToMe is added as a "from reply to: content"
     * line, and then its own replies are added into the same container. For example, reply B with
     * a sub-reply C gives the lines B, then C. The container becomes visible whenever the list is
     * non-null, even if it is empty.
     */
    private void loopAddCommentToMe(final SeaCircleInfoImpl info, final int position, final SeaCircleCommentInfoImpl commentInfo, final LinearLayout commentMore) {
        final ArrayList<SeaCircleCommentInfoImpl> temp = commentInfo.commentToMe;
        if (temp != null) {
            commentMore.setVisibility(View.VISIBLE);
            for (final SeaCircleCommentInfoImpl comment : temp) {
                String name = comment.userName;
                String name2 = comment.touserName;
                String content = comment.commentcontent;
                PreventSpanClickTextView child = (PreventSpanClickTextView) View.inflate(mContext, R.layout.sea_listview_comment_item, null);
                commentMore.addView(child);
                child.setText("");
                // Both the sender name (style1) and the target name (style2) follow the same rule:
                // the current user's name gets only the colour, and any other name is a clickable
                // span opening that user's album. name and name2 must be non-null, since their
                // lengths bound the spans.
                SpannableStringBuilder style1 = new SpannableStringBuilder(name);
                if (iUserId == comment.userid) {
                    style1.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    style1.setSpan(new ClickableSpan() {
                                       public void onClick(View view) {
                                           if (!((PreventSpanClickTextView) view).ignoreSpannableClick()) {
                                               Intent intent = new Intent(context, SeaAlbumActivity.class);
                                               intent.putExtra("userId", comment.userid);
                                               intent.putExtra("isCanFinishAlbumActivity", true);
                                               context.startActivity(intent);
                                               ((PreventSpanClickTextView) view).preventNextClick();
                                           }
                                       }

                                       public void updateDrawState(TextPaint ds) {
                                           ds.setColor(TEXT_COLOR);
                                           ds.setUnderlineText(false);
                                       }
                                   },
                                   0, name.length(),
                                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                SpannableStringBuilder style2 = new SpannableStringBuilder(name2);
                if (iUserId == comment.touserid) {
                    style2.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    style2.setSpan(new ClickableSpan() {
                                       public void onClick(View view) {
                                           if (!((PreventSpanClickTextView) view).ignoreSpannableClick()) {
                                               Intent intent = new Intent(context, SeaAlbumActivity.class);
                                               intent.putExtra("userId", comment.touserid);
                                               intent.putExtra("isCanFinishAlbumActivity", true);
                                               context.startActivity(intent);
                                               ((PreventSpanClickTextView) view).preventNextClick();
                                           }
                                       }

                                       public void updateDrawState(TextPaint ds) {
                                           ds.setColor(TEXT_COLOR);
                                           ds.setUnderlineText(false);
                                       }
                                   },
                                   0, name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The movement method is set on every reply line, even when neither name is
                // clickable.
                child.setMovementMethod(LocalLinkMovementMethod.getInstance());
                child.append(style1);
                child.append(" 回复 ");
                child.append(style2);
                child.append(":");
                if (content != null) {
                    CharSequence tcontent = textContentParser.replace(content);
                    child.append(tcontent);
                }

                // The reply model is stored as the view's tag. The click listener below uses the
                // captured comment instead.
                child.setTag(comment);
                // The same ownership rule as top-level comments: the user's own reply offers
                // delete, and anyone else's offers a reply to it.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iUserId == comment.userid) {
                            showDeleteDialog(info, comment.commentid, position);
                        } else {
                            replyComment(info, comment, 0, position);
                        }
                    }
                });

                loopAddCommentToMe(info, position, comment, commentMore);
            }
        }
    }

    /**
     * Toggles the current user's like. The request flag is 1 when an entry with the user's id
     * already exists (cancel) and 0 otherwise (add). On success, the item at the captured position
     * is updated locally instead of being reloaded. On failure, a toast names the failed action.
     */
    private void praiseItem(final SeaCircleInfoImpl info, final int position) {
        dialog = new CProgressDialog(mContext);
        dialog.setMsg("正在提交...");
        dialog.show();
        boolean isCancelPraise = false;
        if (info.praises != null) {
            for (SeaCirclePraisenfoImpl p : info.praises) {
                if (p.userid == iUserId) {
                    isCancelPraise = true;
                }
            }
        }
        final boolean icp = isCancelPraise;
        submitCirclePraisesTask = new SubmitCirclePraisesTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result) {
                    if (!icp) {
                        // Adds a local entry with the user's id and cached display name so the row
                        // shows the new like without a fetch.
                        SeaCirclePraisenfoImpl pinfo = new SeaCirclePraisenfoImpl();
                        pinfo.userid = iUserId;
                        pinfo.userName = iUserName;
                        pinfo.articleid = info.circleId;
                        getItem(position).praises.add(pinfo);

                    } else {
                        // Removing through the iterator is needed to delete while looping; a list
                        // remove inside a for-each loop would throw
                        // ConcurrentModificationException. Every entry with the user's id is
                        // removed, not just the first.
                        List<SeaCirclePraisenfoImpl> praises = getItem(position).praises;
                        Iterator<SeaCirclePraisenfoImpl> it = praises.iterator();
                        while (it.hasNext()) {
                            SeaCirclePraisenfoImpl i = it.next();
                            if (i.userid == iUserId) {
                                it.remove();
                            }
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, !icp ? "点赞失败" : "取消点赞失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitCirclePraisesTask.setIsCancelPraise(isCancelPraise ? 1 : 0);
        submitCirclePraisesTask.setArticleid(info.circleId);
        submitCirclePraisesTask.request();
    }

    /**
     * Shows a bottom menu with delete (index 0) and cancel. Delete asks for confirmation, then
     * removes the comment through submitCircleComment with the comment id set and no content or
     * target. mContext must be a BaseFragmentActivity for the confirm dialog.
     */
    private void showDeleteDialog(final SeaCircleInfoImpl info, final int commentid, final int position) {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "删除", R.color.title1, 3, 3, 20, 20,
                R.drawable.abc_button_custom_white));
        menus.add(new DialogUtils.Menu(2, "取消", R.color.white, 15, 10, 20, 20,
                R.drawable.button_selector));
        DialogUtils.showPopupMenuFromBottom((Activity) mContext, menus,
                                            new DialogUtils.BottomPopupMenuEvent() {
                                                @Override
                                                public void onMenuClicked(int mposition, DialogUtils.Menu menu) {
                                                    if (mposition == 0) {
                                                        DialogTitleWithContent.getInstance("提示", "确认删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                                                            @Override
                                                            public void onSubmitClick() {
                                                                submitCircleComment(info, null, null, commentid, null, null, position);
                                                            }
                                                        }).show(((BaseFragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");
                                                    } else if (position == 2) {
                                                    }
                                                }
                                            });
    }

    /**
     * Opens a reply input dialog. The hint names the target comment's real user name, or shows the
     * default prompt when commenting on the post itself. Sending passes the text, the dialog and
     * its bar to submitCircleComment.
     */
    private void replyComment(final SeaCircleInfoImpl info, final SeaCircleCommentInfoImpl comment, final int commentid, final int position) {
        SeaCircleReplyBarDialog dialog = new SeaCircleReplyBarDialog(mContext);
        dialog.setHitStr(comment != null ? "回复:" + comment.realUserName : "在此输入文字");
        dialog.setOnReplySendButtonClickListener(new SeaCircleReplyBarDialog.OnReplySendButtonClickListener() {
            @Override
            public void onSendButtonClickListener(String content, SeaCircleReplyBarDialog replyBarDialog, UIReplyBarView replyBarView) {
                submitCircleComment(info, comment, content, commentid, replyBarDialog, replyBarView, position);
            }
        });
        dialog.show();
    }

    /**
     * Sends one comment request: commentid is non-zero for the delete path, and the target comment
     * and user ids are 0 for a top-level comment. On success, the reply dialog closes and the
     * item's comments are replaced with those loaded locally for this post, then the list redraws.
     * On failure, a comment-failed toast is shown.
     */
    private void submitCircleComment(final SeaCircleInfoImpl info, final SeaCircleCommentInfoImpl comment, String content, int commentid, final SeaCircleReplyBarDialog replyBarDialog, final UIReplyBarView replyBarView, final int position) {
        final CProgressDialog dialog = new CProgressDialog(mContext);
        dialog.setMsg("正在提交...");
        dialog.show();
        submitCircleCommentTask = new SubmitCircleCommentTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result) {
                    if (replyBarDialog != null) {
                        replyBarDialog.dismiss();
                    }
                    CircleGenerateComment circleGenerateComment = new CircleGenerateComment();
                    ArrayList<SeaCircleCommentInfoImpl> cms = circleGenerateComment.loadLocalArticlComment(info.circleId);
                    // The existing list is cleared and refilled in place instead of being
                    // replaced, so the item keeps the same list object. It must already be
                    // non-null.
                    getItem(position).comments.clear();
                    getItem(position).comments.addAll(cms);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitCircleCommentTask.setCommentid(commentid);
        submitCircleCommentTask.setArticleid(info.circleId);
        submitCircleCommentTask.setContent(content);
        submitCircleCommentTask.setTocommentid(comment != null ? comment.commentid : 0);
        submitCircleCommentTask.setTouserid(comment != null ? comment.userid : 0);
        submitCircleCommentTask.request();
    }

    /**
     * Asks for confirmation before deleting a whole post. Only the submit button triggers the
     * request, through submit.
     */
    public void showDeleteArticleDialog(final int articleId, final int position) {
        DialogTitleWithContent.getInstance("提示", "确认要删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                submit(articleId, position);
            }
        }).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "DialogFragmentChat");
    }


    /**
     * Deletes a post on the shared two-thread executor. On success, the item at the captured
     * position is removed and the list redraws. On failure, only a toast is shown and the list is
     * left as it was.
     */
    private void submit(final int articleId, final int position) {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在提交申请...");
        dialog.show();
        submitCircleArticleTask = new SubmitCircleArticleTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (dialog != null) dialog.dismiss();
                if (result) {
                    remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitCircleArticleTask.setArticleid(articleId);
        submitCircleArticleTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    /**
     * One holder class serves both row types. Only the views inflated for the row's type are set,
     * and the rest stay null, so fillView must keep its own view-type check in step with getView.
     */
    class ItemHolder {
        public ImageView user_photo_iv, pop_btn,
                top_bg_iv;
        ImageView video_image_iv;
        public TextView user_name_tv, time_tv, delete_tv, nick_name, personalized_signature;
        public EmojiconTextView content_tv;
        public GroupImageView2 image_giv;
        public LinearLayout comment_ll, phraise_comment_ll;
        public View phraise_line;
        public TouchXYRelativeLayout rootView;
        public FlowLayout phraise_rl;
        RelativeLayout sender_usernum_tip_fl, video_image_rl;
        CircularImage senduserphoto_iv;
        TextView circlenum_tv;
        public ImageView ivUserHead;
        FrameLayout outer_video_image_rl;
        FrameLayout videoview_fl;
        WebUrlShareView webUrlShareView;
    }


}
