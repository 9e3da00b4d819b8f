/*
 * Binds reply rows for a list with sticky date headers: each reply shows avatar, name, time, text
 * or a shared link, attachments, a collapsible block of quoted replies and its comment rows.
 * getHeaderId and getHeaderView group rows by reply date, getView inflates one of three layouts
 * picked by getItemViewType, and fillView fills it, calling setMainCommentView and
 * setReplyRefrenceView for the nested parts. Row taps open a context menu whose choice is passed
 * to OnPopMenuClickListener, while comment edit and delete are handled here, delete through a
 * network call that then prunes the comment from the held list. viewCache and referenceOpenh keep
 * built comment views and expanded quote blocks across fills, and one shared player plays voice
 * attachments, tracked in playVoiceOpenh.
 */
package com.cms.activity.zixun.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.chengguozhanshi.ChengGuoListBean;
import com.cms.activity.chengguozhanshi.ChengguozhanshiReplyRefAddActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.adapter.ReplyBaseAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.rockerhieu.emojicon.ReplyEmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Besides being the list adapter, it serves as the FloorView comment builder: setReplyRefrenceView
 * passes this object to each FloorView, so quoted replies render their comments through the same
 * setCommentView used for the main list.
 */
public class ChenguoReplyAdapter extends ReplyBaseAdapter<ZixunReplyBean.ReplyData, ChenguoReplyAdapter.ItemHolder>
        implements StickyListHeadersAdapter, FloorView.IFloorView<ZixunReplyBean.ReplyData> {
    private final Context context;
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final AsyncMediaPlayer mediaPlay;
    /**
     * Maps a voice key (item id, view index and view type joined by "_") to the last elapsed time
     * written to its label; the presence of a key is what playVoice reads as "this voice is
     * playing".
     */
    private final HashMap<String, String> playVoiceOpenh = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<>();
    private final Drawable mCommentExpendArrow;
    /**
     * Timer of the voice now playing; it is stopped before a new one replaces it and by
     * stopMediaPlay.
     */
    private TimeTip timeTipObj;

    /**
     * Last upload percent per key itemInfoId_viewIndex_viewType, written by updatePercentView.
     */
    private final Hashtable<String, String> percentCache = new Hashtable<>();
    private boolean isTopReplyOpen = false;

    /**
     * Android requires getItemViewType to return values from 0 up to getViewTypeCount() - 1, so a
     * count of 3 covers the three type constants 0, 1 and 2 below.
     */
    protected int viewTypeCount = 3;
    protected int viewType_bottom_view = 0;
    protected int viewType_top_view = 1;
    protected int viewType_del_view = 2;
    /**
     * Supplies the harvest id for comment edit and delete; it must be set through
     * setRequestInfoImpl before those menu items are used, since their handlers call
     * getHarvestInfo on it without a null check.
     */
    private ChengGuoListBean requestInfoImpl;
    private List<SubjectReplyInfoImpl> topReplyList;
    private int singleUserId;
    /**
     * When false, the head long-click listener is not attached, row taps are disabled and the
     * reply menu drops every action except copy and zoom; it takes effect on the next fill.
     */
    private boolean canOperate = true;
    private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
    /**
     * Progress dialog shown while a comment delete request runs.
     */
    private ProgressDialog dialog;
    private OnPopMenuClickListener onPopMenuClickListener;
    private int moduleid;

    /**
     * Current user's id, compared with reply, base reply and comment user ids to decide who may
     * edit, delete, pin or unpin.
     */
    private final int iSelfUserId;

    public ChenguoReplyAdapter(FragmentActivity context, ListView mListView) {
        super(context, mListView);
        this.context = context;
        // Read once here, so later changes of the user id in XmppManager are not seen by this
        // adapter.
        this.iSelfUserId = XmppManager.getInstance().getUserId();
        // initHead runs before any fill, since fillView asks getHead for the default avatar
        // drawables.
        initHead();

        mCommentExpendArrow = context.getResources().getDrawable(R.drawable.reply_yinyong_detail);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's intrinsic size.
        mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(), mCommentExpendArrow.getIntrinsicHeight());
        mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
    }

    public void setModuleid(int moduleid) {
        this.moduleid = moduleid;
    }

    public boolean isTopReplyOpen() {
        return isTopReplyOpen;
    }

    public void setSingleUserId(int singleUserId) {
        this.singleUserId = singleUserId;
    }

    public void setRequestInfoImpl(ChengGuoListBean requestInfoImpl) {
        this.requestInfoImpl = requestInfoImpl;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ZixunReplyBean.ReplyData info = getItem(position);
        if (info == null || info.isEmpty) return null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_sticky_header_reply, null);
            TextView headerTextView = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
            convertView.setTag(headerTextView);

        }
        if (info != null) {
            String replyTime = info.getReplyTime();
            if (!Util.isNullOrEmpty(replyTime)) {
                String headerDate = formatDate(parseDate(replyTime));
                ((TextView) convertView.getTag()).setText(headerDate);
            }
        }

        return convertView;
    }

    public void setOnPopMenuClickListener(OnPopMenuClickListener onPopMenuClickListener) {
        this.onPopMenuClickListener = onPopMenuClickListener;
    }

    @Override
    public long getHeaderId(int position) {
        long id = 0;
        if (position < getCount())
            try {
                ZixunReplyBean.ReplyData info = getItem(position);
                if (info == null) {
                    id = -1;
                } else if (info.isEmpty) {
                    id = -1;
                } else {
                    String replyTime = info.getReplyTime();
                    Calendar cal = parseDate(replyTime);
                    if (cal != null) {
                        id = Math.abs(FORMAT_INTEGER.format(cal.getTime()).hashCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        ZixunReplyBean.ReplyData item = getItem(position);
        return item.getIsDelete() ? viewType_del_view : viewType_bottom_view;
    }


    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    protected View getView(int position) {
        ItemHolder itemHolder = new ItemHolder();
        View view;
        int viewType = getItemViewType(position);
        if (viewType == viewType_top_view) {
            view = mInflater.inflate(R.layout.fragment_reply_top_item, null);
            itemHolder.top_operator_ll = (LinearLayout) view.findViewById(R.id.top_operator_ll);
            itemHolder.top_reply_title_tv = (TextView) view.findViewById(R.id.top_reply_title_tv);
            itemHolder.top_right_reply_tv = (TextView) view.findViewById(R.id.top_right_reply_tv);
            itemHolder.divider = view.findViewById(R.id.divider);
        } else if (viewType == viewType_del_view) {
            view = mInflater.inflate(R.layout.fragment_del_reply_page_item, null);
            itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
            itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
            itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
            itemHolder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
            itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
        } else {
            view = mInflater.inflate(R.layout.activity_subject_reply_item, null);
            itemHolder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
            itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
            itemHolder.reply_time_tv = (TextView) view.findViewById(R.id.reply_time_tv);
            itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
            itemHolder.textview_ref_content = (TextView) view.findViewById(R.id.textview_ref_content);
            itemHolder.content_uv = (UIReplyItemContentView) view
                    .findViewById(R.id.content_uv);
            itemHolder.frame_reference = (ViewGroup) view
                    .findViewById(R.id.frame_reference);
            itemHolder.reference_contaniner = (LinearLayout) view
                    .findViewById(R.id.reference_contaniner);
            itemHolder.reference_iv = (ImageView) view
                    .findViewById(R.id.reference_iv);
            itemHolder.openCloseReference_tv = (TextView) view
                    .findViewById(R.id.openCloseReference_tv);
            itemHolder.comment_container = (LinearLayout) view
                    .findViewById(R.id.comment_container);
            itemHolder.textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
            itemHolder.redpacket_rl = (RelativeLayout) view.findViewById(R.id.redpacket_rl);
            // The red packet area, its split line and the bottom blank are hidden once at
            // creation; fillView never shows them.
            itemHolder.redpacket_rl.setVisibility(View.GONE);
            itemHolder.redpacket_split_line_iv = view.findViewById(R.id.redpacket_split_line_iv);
            itemHolder.redpacket_split_line_iv.setVisibility(View.GONE);
            itemHolder.bottom_blank_ll = (LinearLayout) view.findViewById(R.id.bottom_blank_ll);
            itemHolder.bottom_blank_ll.setVisibility(View.GONE);
            itemHolder.red_dot_iv = (ImageView) view.findViewById(R.id.red_dot_iv);

            itemHolder.photo_rl = (RelativeLayout) view.findViewById(R.id.photo_rl);
            itemHolder.divider = view.findViewById(R.id.divider);
            itemHolder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
            itemHolder.noResult_iv = (ImageView) view.findViewById(R.id.noResult_iv);
            itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
            itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
            // The root of activity_subject_reply_item must be a TouchXYLinearLayout; fillView uses
            // it to get the touch y for the reply menu.
            itemHolder.rootView =  (TouchXYLinearLayout) view;
            // The cast requires the adapter's context to be a FragmentActivity; the share view is
            // built against this row and shown by fillView only when the content is a shared link.
            itemHolder.webUrlShareView = new WebUrlShareView((FragmentActivity) context,(ViewGroup)view);
            itemHolder.tousername_content = (TextView) view.findViewById(R.id.tousername_content);
        }
        view.setTag(itemHolder);
        return view;
    }

    @Override
    protected void fillView(final ItemHolder holder, final ZixunReplyBean.ReplyData info, final int position) {
        final int viewType = getItemViewType(position);
        holder.userRole_tv.setVisibility(View.GONE);
        if (viewType == viewType_del_view) {
            // A deleted reply shows only avatar, floor number, name with client icon and identity
            // text. The avatar loads from the avatar value plus ".90.png" and falls back to a
            // sex-based default head when the avatar is null or blank.
            Drawable head = getHead(info.getSex());
            holder.imageview_avator.setUserId(info.getUserId());
            // The listener is cleared before it is set again, so a row filled while canOperate is
            // false does not keep a listener from an earlier fill.
            holder.imageview_avator.setOnHeadLongClickListener(null);
            if (canOperate) {
                holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
            }
            if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
                loadUserImageHeader(info.getAvatar() + ".90.png", holder.imageview_avator, info.getSex());
            } else {
                holder.imageview_avator.setImageDrawable(head);
            }
            // The floor label is shown only for positive global numbers, e.g. 12 gives "第12条";
            // zero or negative hides it.
            if (info.getGlobalNo() > 0) {
                holder.textview_floor.setVisibility(View.VISIBLE);
                holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
            } else {
                holder.textview_floor.setVisibility(View.GONE);
            }
            holder.textview_username.setText(info.getUserName());
            holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
            holder.textview_username.setCompoundDrawablePadding(8);
            holder.userRole_tv.setText("(" + info.getIdentity() + ")");
        } else {
            // Every optional part is hidden and its text cleared before filling, so each part
            // reappears only if this reply has data for it. A placeholder item (isEmpty) shows
            // just the no-result image and skips the rest.
            holder.noResult_iv.setVisibility(View.GONE);
            holder.container_ll.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            if (info.isEmpty) {
                holder.noResult_iv.setVisibility(View.VISIBLE);
            } else {
                holder.container_ll.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);

                if(info.getIsNew()){
                    holder.red_dot_iv.setVisibility(View.VISIBLE);
                }else{
                    holder.red_dot_iv.setVisibility(View.INVISIBLE);
                }

                holder.tousername_content.setVisibility(View.GONE);
                holder.textview_ref_content.setText(null);
                holder.textview_ref_content.setVisibility(View.GONE);
                holder.textview_content.setVisibility(View.GONE);
                holder.textview_content.setText(null);
                holder.textview_content.setUiReplyBarView(getUiReplyBarView());
                holder.textview_floor.setVisibility(View.GONE);
                holder.webUrlShareView.setVisibility(View.GONE);
                UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
                // A reply whose base id differs from its own id and that carries baseReplyData is
                // a resend: body, attachments, system text and shared link come from the base
                // reply, and the time line is the reply time in PARSE_DATE_NO_YEAR form followed
                // by " 重发第5条" when the base reply has global number 5. If FORMAT_DATE2 cannot
                // parse the time, the raw string is kept.
                if (info.getBaseId() != info.getReplyId() && info.baseReplyData != null) {
                    String addtime = info.getReplyTime();
                    try {
                        Date d = FORMAT_DATE2.parse(addtime);
                        addtime = PARSE_DATE_NO_YEAR.format(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int globalno = info.baseReplyData.getGlobalNo();
                    holder.reply_time_tv.setText(addtime + " 重发第" + globalno + "条");
                    holder.textview_username.setText(info.getUserName());
                    String content = info.baseReplyData.getMobileContents();
                    if (!Util.isNullOrEmpty(content)) {
                        holder.textview_content.setVisibility(View.VISIBLE);
                        holder.textview_content.parse(content);
                    }
                    List<Attachment> attachemnts = info.baseReplyData.localAttachments;
                    if (attachemnts != null && attachemnts.size() > 0) {
                        rc.setAtts(attachemnts);
                    }
                    String systemmsg = info.baseReplyData.getSysContent();
                    if (!Util.isNullOrEmpty(systemmsg)) {
                        holder.textview_ref_content.setVisibility(View.VISIBLE);
                        holder.textview_ref_content.setText(systemmsg);
                    }
                    // The floor label here uses the resend's own global number, not the base
                    // reply's.
                    if (info.getGlobalNo() > 0) {
                        holder.textview_floor.setVisibility(View.VISIBLE);
                        holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
                    }
                    // A shared link replaces both the plain text and the system text; the check
                    // runs on the base reply's content.
                    if (holder.webUrlShareView.isUrlShareContent(content)) {
                        holder.textview_content.setVisibility(View.GONE);
                        holder.textview_ref_content.setVisibility(View.GONE);
                        holder.webUrlShareView.setVisibility(View.VISIBLE);
                        holder.webUrlShareView.setContent(content);
                    }
                } else {
                    // Ordinary reply: the time is shown in HOURMINIT_SDF form, and the raw string
                    // is kept if parsing fails.
                    holder.textview_username.setText(info.getUserName());
                    String replyTime = info.getReplyTime();
                    try {
                        Date d = FORMAT_DATE2.parse(replyTime);
                        replyTime = HOURMINIT_SDF.format(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.reply_time_tv.setText(replyTime);
                    if (!Util.isNullOrEmpty(info.getMobileContents())) {
                        holder.textview_content.setVisibility(View.VISIBLE);
                        holder.textview_content.parse(info.getMobileContents());
                    }
                    if (info.localAttachments != null && info.localAttachments.size() > 0) {
                        rc.setAtts(info.localAttachments);
                    }
                    String systemmsg = info.getSysContent();
                    if (!Util.isNullOrEmpty(systemmsg)) {
                        holder.textview_ref_content.setVisibility(View.VISIBLE);
                        holder.textview_ref_content.setText(systemmsg);
                    }
                    if (info.getGlobalNo() > 0) {
                        holder.textview_floor.setVisibility(View.VISIBLE);
                        holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
                    }
                    // Same rule as for a resend: a shared link hides plain and system text and
                    // fills the share view instead.
                    if (holder.webUrlShareView.isUrlShareContent(info.getMobileContents())) {
                        holder.textview_content.setVisibility(View.GONE);
                        holder.textview_ref_content.setVisibility(View.GONE);
                        holder.webUrlShareView.setVisibility(View.VISIBLE);
                        holder.webUrlShareView.setContent(info.getMobileContents());
                    }
                }

                holder.imageview_avator.setUserId(info.getUserId());
                holder.imageview_avator.setOnHeadLongClickListener(null);
                if (canOperate) {
                    holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
                }
                Drawable head = getHead(info.getSex());
                if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
                    loadUserImageHeader(info.getAvatar() + ".90.png", holder.imageview_avator, info.getSex());
                } else {
                    holder.imageview_avator.setImageDrawable(head);
                }
                holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
                // The duty line joins department and role with "-", e.g. "A" and "B" give "A-B";
                // without a department the line is cleared even if a role exists.
                if (!Util.isNullOrEmpty(info.getDepartName())) {
                    holder.textview_duty.setText(info.getDepartName() + "-" + info.getRoleName());
                } else {
                    holder.textview_duty.setText(null);
                }
                if (!Util.isNullOrEmpty(info.getIdentity())) {
                    holder.userRole_tv.setText("(" + info.getIdentity() + ")");
                } else {
                    holder.userRole_tv.setText(null);
                }

                // The content view gets its type, position, shared cache and processor and the key
                // "replyInfo" plus reply id before setContent receives the attachments gathered
                // above.
                holder.content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE1);
                holder.content_uv.setItemInfoPosition(position);
                holder.content_uv.setViewCache(viewCache);
                holder.content_uv.setItemKey("replyInfo", info.getReplyId());
                holder.content_uv.setContentProcesser(contentProcessers);
                holder.content_uv.setUiReplyBarView(getUiReplyBarView());
                holder.content_uv.setContent(rc);
                contentProcessers.setItemContentView(holder.content_uv);

                // Disabled rows get no taps when canOperate is false; an enabled row passes the
                // touch y to showReplyCommand, where the menu is shown at that y.
                holder.rootView.setEnabled(canOperate);
                holder.rootView.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
                    @Override
                    public void onViewClicked(ViewGroup v, int x, int y) {
                        showReplyCommand(holder, info, position, v, y);

                    }
                });

                //设置评论
                setMainCommentView(info, holder.comment_container, true, "comment_common", UIReplyItemContentView.ViewType.TYPE2, position);

                // The quote block is collapsed and emptied first; it is rebuilt only when the
                // reply or its base reply quotes others.
                holder.reference_contaniner.setVisibility(View.GONE);
                holder.frame_reference.setVisibility(View.GONE);
                holder.frame_reference.removeAllViews();

                // A resend shows its base reply's quotes when it has none of its own.
                boolean isBaseHasRefRefplies = info.baseReplyData != null && info.baseReplyData.refReplyDatas != null && info.baseReplyData.refReplyDatas.size() != 0;

                if ((info.refReplyDatas != null && info.refReplyDatas.size() > 0) || isBaseHasRefRefplies) {
                    holder.reference_contaniner.setVisibility(View.VISIBLE);
                    if (info.refReplyDatas != null && info.refReplyDatas.size() > 0) {
                        // The header names the first quoted reply, preferring the reply's own list
                        // over the base reply's, e.g. a first quote with global number 3 gives
                        // "引用第3条".
                        holder.openCloseReference_tv.setText("引用第" + info.refReplyDatas.get(0).getGlobalNo() + "条");
                    } else if (isBaseHasRefRefplies) {
                        holder.openCloseReference_tv.setText("引用第" + info.baseReplyData.refReplyDatas.get(0).getGlobalNo() + "条");
                    }

                    // Expanded state is restored from referenceOpenh by position, so a row filled
                    // again keeps its block open and rebuilt.
                    Boolean obj = referenceOpenh.get(position);
                    if (obj != null) {
                        holder.frame_reference.setVisibility(View.VISIBLE);
                        setReplyRefrenceView(info, holder.frame_reference, position);
                        holder.reference_iv.setImageResource(R.drawable.reply_up);
                    } else {
                        holder.reference_iv.setImageResource(R.drawable.reply_down);

                    }

                    // Tapping the header toggles the block: when closed it builds the floor views
                    // and records the position; when open it empties the frame and removes the
                    // position. The arrow icon flips to match.
                    holder.reference_contaniner.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Boolean obj = referenceOpenh.get(position);
                            if (obj == null) {
                                holder.frame_reference.setVisibility(View.VISIBLE);
                                setReplyRefrenceView(info, holder.frame_reference, position);

                                referenceOpenh.put(position, true);

                                holder.reference_iv.setImageResource(R.drawable.reply_up);
                            } else {
                                holder.frame_reference.removeAllViews();
                                holder.frame_reference.setVisibility(View.GONE);
                                referenceOpenh.remove(position);
                                holder.reference_iv.setImageResource(R.drawable.reply_down);

                            }
                        }
                    });
                }
            }
        }

    }


    /**
     * Finds every copy of the edited reply by reply id, whether a top-level reply, a resend's base
     * reply or a quoted reply inside a row, and copies the new content, attachments and comments
     * into each. notifyDataSetChanged runs once after the scan, even if nothing matched; nothing
     * happens when the list is null.
     */
    public void updateItem(ZixunReplyBean.ReplyData replyInfoImpl) {

        List<ZixunReplyBean.ReplyData> replies = getList();
        if (replies != null) {
            for (ZixunReplyBean.ReplyData ri : replies) {
                if (ri.getReplyId() == replyInfoImpl.getReplyId()) {
                    updateReplyInfo(replyInfoImpl, ri);
                }

                ZixunReplyBean.ReplyData baseReply = ri.baseReplyData;
                if (baseReply != null && baseReply.getReplyId() == replyInfoImpl.getReplyId()) {
                    updateReplyInfo(replyInfoImpl, baseReply);
                }
                List<ZixunReplyBean.ReplyData> replyRefs = ri.refReplyDatas;
                if (replyRefs != null) {
                    for (ZixunReplyBean.ReplyData reply : replyRefs) {
                        if (reply.getReplyId() == replyInfoImpl.getReplyId()) {
                            updateReplyInfo(replyInfoImpl, reply);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The mobile content becomes the old object's reply content. The attachment list reference is
     * assigned directly, so both objects then hold the same list.
     */
    private void updateReplyInfo(ZixunReplyBean.ReplyData newr, ZixunReplyBean.ReplyData oldr) {
        oldr.setReplyContent(newr.getMobileContents());
        oldr.localAttachments = newr.localAttachments;
        oldr.setComments(newr.getComments());
    }


    /**
     * Builds the menu ids from the reply, the current user and canOperate, then shows the menu at
     * the tapped y. For example, the current user tapping an own non-empty ordinary reply at
     * position 2 with canOperate true gets copy, reference, comment, addenshrineinfo, edit,
     * delete, top and zoom; at position 0 top is left out.
     */
    private void showReplyCommand(ItemHolder holder,
                                  final ZixunReplyBean.ReplyData info, final int position,
                                  View v, int y) {
        List<Integer> ids = new ArrayList<>();

        if (info.getMobileContents() != null && !info.getMobileContents().equals("")) {
            ids.add(R.id.textview_content_menu_copy);
        }
        if (canOperate) {
            ids.add(R.id.textview_reply_content_menu_reference);
            ids.add(R.id.textview_reply_content_menu_comment);
            ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
            int replyUserId = info.getUserId();
            // A base user id of 0 stands for "no base reply": then the reply's own author may edit
            // and delete, while for a resend only the base reply's author may.
            int baseReplyUserId = 0;
            if (info.baseReplyData != null) {
                baseReplyUserId = info.baseReplyData.getUserId();
            }
            if (baseReplyUserId == 0) {
                if (replyUserId == iSelfUserId) {
                    ids.add(R.id.textview_content_menu_edit);
                    ids.add(R.id.textview_content_menu_delete);
                }
            } else if (baseReplyUserId == iSelfUserId) {
                ids.add(R.id.textview_content_menu_edit);
                ids.add(R.id.textview_content_menu_delete);
            }
            // Pin actions are offered only to the replier: a resend (base user id set) offers
            // untop, an ordinary reply offers top unless it is at position 0.
            if (replyUserId == iSelfUserId) {
                if (baseReplyUserId != 0) {
                    ids.add(R.id.textview_reply_content_menu_untop);
                } else {
                    if (position != 0) {
                        ids.add(R.id.textview_reply_content_menu_top);
                    }
                }
            }
        }
        if (!Util.isNullOrEmpty(info.getMobileContents())) {
            ids.add(R.id.textview_menu_zoom);
        }

        // A broadcast with action com.cms.base.widget.CLOSE_FILESBAR is sent before the menu
        // opens.
        Intent ii = new Intent("com.cms.base.widget.CLOSE_FILESBAR");
        context.sendBroadcast(ii);

        BaseContextMenu dialog = new ReplyContextMenu(mContext,
                R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
        // The adapter does not act on the chosen item itself; it forwards the reply, position and
        // item view id, and does nothing when no listener is set.
        dialog.setOnContentMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resid = v.getId();

                if (onPopMenuClickListener != null) {
                    onPopMenuClickListener.onPopMenuClickListener(info, position, resid);
                }
            }
        });

        dialog.show(v, y);
    }

    /**
     * Stores the percent under a key such as "42_1_TYPE1" for item 42, view index 1 and TYPE1,
     * then writes it into the upload_percent_tv of that attachment view when getItemUpdateView
     * finds one; without such a view only the cache changes.
     */
    @Override
    public void updatePercentView(
            int itemInfoPosition, int itemInfoId,
            int viewIndex, String percent,
            UIReplyItemContentView.ViewType viewType) {
        Log.i("updatePercentView", percent + "............");
        String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
        percentCache.put(key, percent);
        View v = getItemUpdateView(itemInfoPosition, itemInfoId,
                viewIndex, viewType, R.id.upload_percent_tv);
        if (v != null) {
            ((TextView) v).setText(percent);
        }
    }

    @Override
    public void updateFailView(
            int itemInfoPosition, int itemInfoId,
            int viewIndex, List<Attachment> attachs, UIReplyItemContentView.ViewType viewType) {
    }

    /**
     * Toggles playback of one voice attachment. The label's original text is saved in its tag the
     * first time, so completion can restore it after the timer overwrote it. A key in
     * playVoiceOpenh means this voice is playing and the tap stops it; otherwise any playing voice
     * is stopped and this one starts from att.localPath on the music stream. The key is written
     * only on the first timer tick, so a tap before that tick starts playback again.
     */
    @Override
    public void playVoice(int itemInfoPosition, final int itemInfoId,
                          int viewIndex, final Attachment att, UIReplyItemContentView.ViewType viewType) {
        final TextView v = (TextView) getItemUpdateView(itemInfoPosition,
                itemInfoId, viewIndex, viewType, R.id.att_name_tv);
        final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();

        String t = (String) v.getTag();
        if (t == null)
            v.setTag(v.getText().toString());

        String time = playVoiceOpenh.get(key);
        if(time!=null) {
            //正在播放，需要停止
            mediaPlay.stop();
            if (timeTipObj != null)
                timeTipObj.stop();
            playVoiceOpenh.clear();
        }
        else {
            //停止其他正在播放的音频
            mediaPlay.stop();
            if (timeTipObj != null)
                timeTipObj.stop();

            // The player and the old timer are stopped above and the old key is dropped before a
            // new timer is made. At most one voice plays, and playVoiceOpenh holds at most one key.
            playVoiceOpenh.clear();
            timeTipObj = new TimeTip();
            // The player listener is replaced on each start, so its callbacks update only the
            // label of the newest voice.
            mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

                @Override
                public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {

                    if (v != null)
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
                                                   }
                        ).start();
                }

                @Override
                public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                    playVoiceOpenh.clear();
                    timeTipObj.stop();
                    v.setText((String) v.getTag());
                }

                @Override
                public void onPlayError(AsyncMediaPlayer.Command cmd) {
                    v.setText("文件错误");
                    playVoiceOpenh.clear();
                    timeTipObj.stop();
                }
            });
            mediaPlay.play(mContext, att.localPath, false, AudioManager.STREAM_MUSIC, itemInfoId);
        }

    }


    @Override
    public int getRefrenceCommentView() {

        return R.layout.reply_comment_item;
    }

    /**
     * 为回复评论填充数据
     */

    public void setMainCommentView(ZixunReplyBean.ReplyData item, ViewGroup comment_container, boolean enableEvent,
                                   final String tag, UIReplyItemContentView.ViewType viewType, int position) {
        // The main list always uses the tag "comment_common", which is the only tag setCommentView
        // caches.
        setCommentView(item, comment_container, enableEvent, tag, viewType, position, R.layout.reply_main_comment_item);
    }


    @Override
    public void setCommentView(
            ZixunReplyBean.ReplyData item, ViewGroup comment_container, final boolean enableEvent,
            final String tag, UIReplyItemContentView.ViewType viewType, final int itemInfoPosition, int layoutResId) {
        comment_container.removeAllViews();
        comment_container.setVisibility(View.GONE);

        // A resend shows the comments of the reply it resends; titem keeps that reply for the edit
        // and delete handlers below.
        if (item.baseReplyData != null)
            item = item.baseReplyData;

        final ZixunReplyBean.ReplyData titem = item;

        // Only the main comment list ("comment_common") is served from the view cache; other tags
        // always inflate fresh views. The key joins tag, position and reply id with "_"
        // between each, e.g. position 3 and reply 42 give "comment_common_3_42".
        if (tag.equals("comment_common")) {
            List<View> fcacheViews = viewCache.getArrayCacheView(tag
                    + "_" + itemInfoPosition + "_" + item.getReplyId());
            if (fcacheViews != null) {
                int i = 0;
                for (View v : fcacheViews) {
                    // A View can have only one parent, so a cached row still attached to an
                    // earlier container is detached first; addView would otherwise throw
                    // IllegalStateException.
                    ViewGroup parentView = (ViewGroup) v.getParent();
                    if (parentView != null)
                        parentView.removeView(v);
                    comment_container.addView(v);
                    ++i;
                    Log.i("WorkTaskReplyAdapter", "setCommentView: " + tag
                            + "_" + itemInfoPosition + "_" + item.getReplyId() + ",from cache..");
                }
                if (i > 0)
                    comment_container.setVisibility(View.VISIBLE);
                // Returns on any cache hit; an empty cached list leaves the container hidden.
                return;
            }
        }

        final List<ZixunReplyBean.Comment> ttcomments = item.getComments();
        if (ttcomments != null) {
            int n = 0;
            List<View> cacheViews = new ArrayList<>();
            for (final ZixunReplyBean.Comment t : ttcomments) {
                // Each comment row is inflated from layoutResId, whose root must be a
                // TouchXYRelativeLayout for the cast and the click listener below.
                TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
                TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
                TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
                UIReplyItemContentView content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
                JumpImageView photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
                photoView.setUserId(t.getUserId());
                ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
                textview_content.setUiReplyBarView(uiReplyBarView);

                // The row's view id is set to the comment id.
                view.setId(t.getCommentId());
                // The whole user name is appended in the highlight color, which needs a non-null
                // name for length().
                SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
                builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)), 0, t.getUserName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textview_username.append(builder);
                textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
                textview_username.setCompoundDrawablePadding(0);
                String commentTime = t.getCreateTime();

                // The time reads "于" plus the PARSE_DATE form; if FORMAT_DATE2 cannot parse it,
                // the raw string is shown without the prefix.
                try {
                    Date d = FORMAT_DATE2.parse(commentTime);
                    commentTime = "于" + PARSE_DATE.format(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                commment_time_tv.setText(commentTime);

                UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();

                // The shown text comes from getMobileContents, while zoom below shows
                // getCommentContent.
                textview_content.parse(t.getMobileContents());
                rc.setAtts(t.localAttachments);

                content_uv.setViewType(viewType);
                content_uv.setItemInfoPosition(itemInfoPosition);
                content_uv.setViewCache(viewCache);
                content_uv.setContentProcesser(contentProcessers);
                // Comment content views are keyed by the tag and the comment id rather than by a
                // reply id.
                content_uv.setItemKey(tag, t.getCommentId());
                content_uv.setUiReplyBarView(getUiReplyBarView());
                content_uv.setContent(rc);
                contentProcessers.setItemContentView(content_uv);

                comment_container.addView(view);
                cacheViews.add(view);

                ++n;//有评论信息

                view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
                    @Override
                    public void onViewClicked(ViewGroup v, int x, int y) {

                        // Only rows built with enableEvent true and written by the current user
                        // open a menu: edit, delete and, when the comment has content, zoom.
                        if (enableEvent && t.getUserId() == iSelfUserId) {

                            List<Integer> ids = new ArrayList<>();
                            ids.add(R.id.textview_content_menu_edit);
                            ids.add(R.id.textview_content_menu_delete);

                            if (!Util.isNullOrEmpty(t.getCommentContent()))
                                ids.add(R.id.textview_menu_zoom);

                            BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
                                    R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
                            contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int resid = v.getId();

                                    // Edit opens ChengguozhanshiReplyRefAddActivity with the
                                    // comment, the reply that owns it (the base reply for a
                                    // resend), the harvest id when available and type 100.
                                    if (resid == R.id.textview_content_menu_edit) {//编辑

                                        Intent i = new Intent();
                                        i.setClass(mContext,
                                                ChengguozhanshiReplyRefAddActivity.class);
                                        i.putExtra("commentInfoImpl", t);//评论
                                        i.putExtra("replyInfoImpl", titem);//回复
                                        if(requestInfoImpl.getHarvestInfo()!=null)
                                            i.putExtra("consultId", requestInfoImpl.getHarvestInfo().getHarvestId());
                                        i.putExtra("type", 100);
                                        mContext.startActivity(i);

                                    } else if (resid == R.id.textview_content_menu_delete) {//删除

                                        // Delete asks for confirmation in a dialog fragment, so
                                        // mContext must be a FragmentActivity for the cast.
                                        DialogTitleWithContent.getInstance("提示", "确认要删除该条批注吗？",
                                                new DialogTitleWithContent.OnSubmitClickListener() {
                                                    @Override
                                                    public void onSubmitClick() {
                                                        // Like the edit branch above, nothing is sent
                                                        // without harvest info.
                                                        if (requestInfoImpl.getHarvestInfo() != null) {
                                                            deleteComment(requestInfoImpl.getHarvestInfo().getHarvestId(), titem.getReplyId(), t.getCommentId());
                                                        }
                                                    }
                                                }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");
                                    } else if (resid == R.id.textview_menu_zoom) {
                                        // Zoom shows the full comment text in
                                        // ShowLargeTextActivity.
                                        Intent i = new Intent(mContext,
                                                ShowLargeTextActivity.class);
                                        i.putExtra("showText", t.getCommentContent());
                                        mContext.startActivity(i);
                                    }
                                }
                            });

                            contextMenu.show(v, y);
                        }
                    }
                });

            }
            // Only main-list rows are cached, under the same key used for the lookup above; a
            // reply without comments is not cached and is rebuilt on each fill.
            if (n > 0) {
                if (tag.equals("comment_common"))
                    viewCache.putArrayCacheView(tag
                            + "_" + itemInfoPosition + "_" + item.getReplyId(), cacheViews);
                comment_container.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 删除批注
     *
     * @param consultId
     * @param replyId
     * @param commentId
     */

    private void deleteComment(int consultId, int replyId, final int commentId) {

        // The progress dialog cannot be cancelled and is dismissed when the request finishes.
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在提交...");
        dialog.show();

        // harvestId, replyId, commentId and client "3" go to /Api/Harvest/CommentDelete as GET
        // parameters.
        String submiturl = "/Api/Harvest/CommentDelete";
        final String submitTAG = "ReplyRef";
        HashMap<String, String> params = new HashMap<>();
        params.put("harvestId", "" + consultId);
        params.put("replyId", "" + replyId);
        params.put("commentId", "" + commentId);
        params.put("client", "3");
        NetManager netManager = new NetManager(context);
        netManager.get(submitTAG, submiturl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dialog.dismiss();

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                // A positive code counts as success. The list is then updated locally instead of
                // being reloaded: the comment id is removed from each row's reply (the base reply
                // for a resend) and from each quoted reply, and the list is redrawn.
                if (code > 0) {
                    DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                    List<ZixunReplyBean.ReplyData> replies = getList();
                    if (replies != null) {
                        for (ZixunReplyBean.ReplyData ri : replies) {
                            ZixunReplyBean.ReplyData reply = ri;
                            if (ri.baseReplyData != null)
                                reply = ri.baseReplyData;
                            removeComments(reply, commentId);

                            List<ZixunReplyBean.ReplyData> refReplies = ri.refReplyDatas;

                            if (refReplies != null) {
                                for (ZixunReplyBean.ReplyData r : refReplies)
                                    removeComments(r, commentId);
                            }
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    // A zero or negative code, like a network error, only shows a failure tip and
                    // leaves the list unchanged.
                    DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }

    /**
     * Removes every comment with the given id through the iterator, which avoids the
     * ConcurrentModificationException that removing inside a for-each would raise. A null list is
     * skipped.
     */
    private void removeComments(ZixunReplyBean.ReplyData reply, final int commentId) {
        List<ZixunReplyBean.Comment> comments = reply.getComments();
        if (comments != null) {
            for (Iterator<ZixunReplyBean.Comment> it = comments.iterator(); it.hasNext(); ) {
                ZixunReplyBean.Comment t = it.next();
                if (t.getCommentId() == commentId)
                    it.remove();
            }
        }
    }

    //指引
    private void setReplyRefrenceView(ZixunReplyBean.ReplyData item, ViewGroup frame_reference, int position) {
        // The cache id is the row's own reply id, even when the quotes come from the base reply of
        // a resend.
        final int cacheId = item.getReplyId();

        ZixunReplyBean.ReplyData data = item;
        if (item.baseReplyData != null)
            data = item.baseReplyData;

        List<FloorView.FloorReply<ZixunReplyBean.ReplyData>> floorReplys = new ArrayList<>();
        int n = 0;

        // Each quoted reply becomes one floor, numbered from 0 in list order.
        List<ZixunReplyBean.ReplyData> refinfos = data.refReplyDatas;
        if (refinfos != null) {
            for (ZixunReplyBean.ReplyData info : refinfos) {
                FloorView.FloorReply<ZixunReplyBean.ReplyData> fr = converFloorReplyFrom(info, n);
                floorReplys.add(fr);

                ++n;
            }
        }
        //有指引信息
        if (n > 0) {
            // frame_reference must be a FloorView in the layout; the cast runs only when there is
            // at least one quote, so with none the frame stays as fillView left it.
            final FloorView<ZixunReplyBean.ReplyData> floorView = (FloorView<ZixunReplyBean.ReplyData>) frame_reference;
            floorView.set(viewCache, cacheId, contentProcessers, position);
            // The adapter is passed as the comment builder, so comments under quoted floors go
            // through setCommentView.
            floorView.setSetCommentView(this);
            floorView.setFloorReplies(floorReplys);
            floorView.setDrawer(mContext.getResources().getDrawable(R.drawable.reply_comment_bound));

            floorView.init();
        }
    }

    /**
     * Copies one quoted reply into a floor record: id and refId both take the reply id, type is 1,
     * the time is reformatted with PARSE_DATE when FORMAT_DATE2 parses it and stays raw otherwise,
     * and the reply object itself is kept in reply.
     */
    private FloorView.FloorReply<ZixunReplyBean.ReplyData> converFloorReplyFrom(final ZixunReplyBean.ReplyData f, int floorNum) {
        FloorView.FloorReply<ZixunReplyBean.ReplyData> fr = new FloorView.FloorReply<>();
        fr.id = f.getReplyId();
        fr.type = 1;
        fr.refId = f.getReplyId();
        fr.userId = f.getUserId();
        fr.globalNo = f.getGlobalNo();
        fr.userName = f.getUserName();
        fr.replyTime = f.getReplyTime();
        try {
            Date d = FORMAT_DATE2.parse(f.getReplyTime());
            fr.replyTime = PARSE_DATE.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fr.refContent = f.getSysContent();
        // A referenced reply with a null comment list counts as having no comments.
        fr.commentCount = f.getComments() == null ? 0 : f.getComments().size();
        fr.floorNum = floorNum;
        fr.content = f.getMobileContents();
        fr.atts = f.localAttachments;
        fr.client = f.getClient();
        fr.reply = f;
        return fr;
    }


    /**
     * Stops the timer, drops the playing mark and stops the player, so the next playVoice tap
     * starts fresh; the label is not restored to its saved text here.
     */
    public void stopMediaPlay() {
        if (timeTipObj != null)
            timeTipObj.stop();
        if (playVoiceOpenh != null)
            playVoiceOpenh.clear();
        if (mediaPlay != null)
            mediaPlay.stop();
    }

    public void setOnHeadLongClickListener(JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
        this.onHeadLongClickListener = onHeadLongClickListener;
    }

    //设置控件不可用
    public void setCanOperate(boolean canOperate) {
        // Read during each fill and menu build, so rows already shown change only after the list
        // is redrawn.
        this.canOperate = canOperate;
    }

    /**
     * Removes the reply from topReplyList and from the adapter list if present; when one entry is
     * left in topReplyList afterwards, the adapter list's first item is removed too and
     * topReplyList is emptied. Nothing happens while topReplyList is null, and the list is not
     * redrawn here.
     */
    public void topReplyListRemove(ZixunReplyBean.ReplyData info) {
        if (topReplyList != null) {
            topReplyList.remove(info);
            if (getList().indexOf(info) != -1)
                getList().remove(info);
            if (topReplyList.size() == 1) {
                getList().remove(0);
                topReplyList.clear();
            }
        }
    }


    /**
     * Receives the reply, its list position and the id of the menu item chosen in
     * showReplyCommand, such as R.id.textview_content_menu_edit.
     */
    public interface OnPopMenuClickListener {

        void onPopMenuClickListener(ZixunReplyBean.ReplyData info, int position, int resId);

    }

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

    /**
     * Holds the looked-up views of one row. Which fields are set depends on the view type chosen
     * in getView: the del layout sets only avatar, name, role, floor and duty, and the top layout
     * only its own four fields.
     */
    class ItemHolder {
        JumpImageView imageview_avator;
        TextView textview_username;
        TextView textview_floor;
        TextView reply_time_tv;
        TextView textview_ref_content;
        UIReplyItemContentView content_uv;
        View divider;
        ViewGroup frame_reference;
        LinearLayout reference_contaniner;
        LinearLayout comment_container;
        ImageView reference_iv;
        TextView openCloseReference_tv;
        ReplyEmojiconTextView textview_content;
        RelativeLayout redpacket_rl;
        View redpacket_split_line_iv;
        LinearLayout bottom_blank_ll;
        WebUrlShareView webUrlShareView;
        //置顶回复控件
        LinearLayout top_operator_ll;
        TextView top_reply_title_tv;
        TextView top_right_reply_tv;
        ImageView red_dot_iv;//小红点
        RelativeLayout photo_rl;
        LinearLayout container_ll;
        ImageView noResult_iv;
        TextView textview_duty;
        TextView userRole_tv;
        TouchXYLinearLayout rootView;
        TextView tousername_content;

    }


}
