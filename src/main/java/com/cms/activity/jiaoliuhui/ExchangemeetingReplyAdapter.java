/*
 * Turns a list of SubjectReplyInfoImpl replies into ListView rows, with sticky date headers, three
 * row layouts, and nested comment and reference views. ReplyBaseAdapter drives it through getView
 * and fillView: getView inflates a row for the item's view type and stores an ItemHolder in the
 * view tag, and fillView binds the reply into that holder. A collapsible block of pinned replies
 * is kept in topReplyList and spliced into or out of the adapter's list, and isTopReplyOpen
 * records which state the list is in. Per-row state that must outlive rebinding sits in maps keyed
 * by position, or by reply id, view index and view type: expanded references, upload percentages
 * and the voice clip now playing. Reply menu choices are forwarded to OnPopMenuClickListener,
 * while comment edit, delete and zoom are handled in setCommentView.
 */
package com.cms.activity.jiaoliuhui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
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
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.redpacket.DaShangQingkuangDialog;
import com.cms.adapter.ReplyBaseAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;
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

public class ExchangemeetingReplyAdapter extends
		ReplyBaseAdapter<SubjectReplyInfoImpl, ExchangemeetingReplyAdapter.ItemHolder> implements StickyListHeadersAdapter
		,FloorView.IFloorView<SubjectReplyInfoImpl> {
    /**
     * Sent as the second argument of the comment delete task, so setModuleid must be called before
     * a comment can be deleted.
     */
    private int moduleid;
    /**
     * Three layouts, one for each value getItemViewType can return: 0 for the top-block title row,
     * 1 for ordinary replies and 2 for deleted replies.
     */
    protected int viewTypeCount = 3;
    protected int viewType_top_view = 0;
    protected int viewType_bottom_view = 1;
    protected int viewType_del_view = 2;

	/**
	 * Child-view references for one row. Which fields are filled depends on the layout inflated in
	 * getView, so the fields of other row types stay null; fillView only touches the fields of the
	 * row's own type.
	 */
	class ItemHolder {
		JumpImageView imageview_avator;
		TextView textview_username;
		TextView userRole_tv;
		ReplyEmojiconTextView textview_content;
		TextView textview_ref_content;
		TextView textview_floor;
		UIReplyItemContentView content_uv;
		ViewGroup frame_reference;
		ImageView reference_iv;
		ImageView red_dot_iv;
        TextView reply_time_tv;
		LinearLayout reference_contaniner;
		TextView openCloseReference_tv;
		LinearLayout comment_container;
		RelativeLayout photo_rl;
		LinearLayout container_ll;
		ImageView noResult_iv;
		TextView textview_duty;
        RelativeLayout redpacket_rl;
        TextView redpacket_count_tv;
        TextView redpacketlookdetail_tv;
		TextView top_reply_title_tv;
		TextView top_right_reply_tv;
		LinearLayout top_operator_ll;
        ViewGroup bottom_blank_ll;
		WebUrlShareView webUrlShareView;
        TextView tousername_content;
		TouchXYLinearLayout rootView;
		View redpacket_split_line_iv;
		View divider;
	}

	/**
	 * Holds at most one entry: the key of the voice clip now playing, mapped to its last
	 * elapsed-time text. playVoice clears it before each new clip, and the player callbacks clear
	 * it on completion or error.
	 */
	private final HashMap<String,String> playVoiceOpenh = new HashMap<String,String>();
	/**
	 * List positions whose reference block is expanded. A key being present means open, so
	 * toggling removes the key rather than storing false. Because the map is keyed by position,
	 * the open state stays with the row slot when items are inserted or removed above it.
	 */
	@SuppressLint("UseSparseArrays")
    private final HashMap<Integer,Boolean> referenceOpenh = new HashMap<Integer,Boolean>();
	/**
	 * Last upload percentage for each attachment view, keyed "replyId_viewIndex_viewType".
	 * fillView uses it to restore the label text when a row's views are rebuilt.
	 */
	private final Hashtable<String,String> percentCache = new Hashtable<String,String>();
	private final Context context;
	/**
	 * User id taken from XmppManager once, at construction. It decides which replies and comments
	 * offer edit, delete, pin or report actions.
	 */
	private final int iSelfUserId;
	private TimeTip timeTipObj;
	private final AsyncMediaPlayer mediaPlay;
	private final Drawable mCommentExpendArrow;
	private SubjectInfoImpl requestInfoImpl;
    /**
     * Cached list from index 3 of the request's getUsers(), refreshed by setRequestInfoImpl.
     * fillView only checks whether it is non-empty, to pick the fallback role label.
     */
    List<SubjectUserInfoImpl> relationRequestUsers;
	private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
	private OnPopMenuClickListener  onPopMenuClickListener;
	/**
	 * While false, the avatar long-press listener is withheld and the reply menu keeps only copy,
	 * collect, reward and zoom entries.
	 */
	private boolean canOperate = true;
	private MainType mainType;
	/**
	 * The reward menu entry is offered only while this is false.
	 */
	private boolean isGrabRedPacket = true;

	/**
	 * The context must be a FragmentActivity, because rows build WebUrlShareView from it and
	 * dialogs are shown through its support fragment manager.
	 */
	public ExchangemeetingReplyAdapter(FragmentActivity context,
									   ListView parentListView) {
		super(context, parentListView);
		this.context = context;
		this.iSelfUserId = XmppManager.getInstance().getUserId();
		this.initHead();
		this.mCommentExpendArrow = context.getResources().getDrawable(
				R.drawable.reply_yinyong_detail);
		this.mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(), mCommentExpendArrow.getIntrinsicHeight());
		mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
		mainType = MainType.getObj();
	}

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}

	public void setIsGrabRedPacket(boolean isGrabRedPacket) {
		this.isGrabRedPacket = isGrabRedPacket;
	}

	public List<SubjectReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	public void setTopReplyList(List<SubjectReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}

	/**
	 * Puts the list into the collapsed state: if the block is marked closed but pinned replies
	 * exist, their rows are stripped from the list and title rows are left in place.
	 */
	public void setDefaultReplyOpen(){
		if(this.isTopReplyOpen==false){
			if(topReplyList!=null && topReplyList.size()>0){
				removeTopReplies();
			}
		}
	}

	public boolean isTopReplyOpen(){
		return this.isTopReplyOpen;
	}
	public SubjectInfoImpl getRequestInfoImpl() {
		return requestInfoImpl;
	}

	public void setSingleUserId(int singleUserId) {
		this.singleUserId = singleUserId;
	}

	/**
	 * Precondition: requestInfoImpl and its getUsers() must be non-null, and getUsers() must have
	 * an index 3, or this call throws.
	 */
	public void setRequestInfoImpl(SubjectInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
		relationRequestUsers = (List) requestInfoImpl.getUsers().get(3);
	}

	/**
	 * Pinned replies shown at the head of the list while the block is open. Opening inserts the
	 * whole list at index 0, so while open they occupy positions 0 to size-1; fillView relies on
	 * this for its colouring.
	 */
	private List<SubjectReplyInfoImpl> topReplyList;
	private boolean isTopReplyOpen = false;
	private int singleUserId;

	/**
	 * Parses every createdate and updatetime in the "yyyy-MM-dd HH:mm:ss" form. Each use here
	 * catches parse failures and falls back to showing the raw string.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Returns no header for missing, empty, pinned and title rows, which matches the -1 ids
	 * getHeaderId gives them. Other rows get a header view whose tag caches its TextView, so a
	 * reused header skips the lookup. The date text is written only when createdate is non-empty.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SubjectReplyInfoImpl info=getItem(position);
		if(info == null || info.isEmpty()){
			return null;
		}

		if(info.getShouldTopDisplay() == 1){
			return null;
		}

		if(info.getShouldTopTitleDisplay()==1){
			return null;
		}

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_sticky_header_reply, null);
				TextView holder = (TextView) convertView
						.findViewById(R.id.listview_sticky_header_textview);
				convertView.setTag(holder);
			}
			if(info != null){
				String replyTime = info.getCreatedate();
				if (!Util.isNullOrEmpty(replyTime)) {
					Calendar cal = parseDate(replyTime);
					String headerDate = formatDate(cal);
					((TextView) convertView.getTag()).setText(headerDate);
				}
			}
			return convertView;
	}

	public void setOnPopMenuClickListener(OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}

	/**
	 * Rows whose createdate formats to the same FORMAT_INTEGER string get the same id, so the
	 * sticky list groups them under one header. Rows without a header get -1. Positions past the
	 * end, unparseable dates and any exception give 0.
	 */
	@Override
	public long getHeaderId(int position) {
		if(position<getCount()){
			try {
				SubjectReplyInfoImpl info = getItem(position);
				if (info == null) {
					return -1;
				}
				if (info.isEmpty()) {
					return -1;
				}
				if (info.getShouldTopDisplay() == 1) {
					return -1;
				}
				if (info.getShouldTopTitleDisplay() == 1) {
					return -1;
				}
				String replyTime = info.getCreatedate();
				Calendar cal = parseDate(replyTime);
				if (cal != null) {
					return Math.abs(FORMAT_INTEGER.format(cal.getTime()).hashCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Checks run in order: a replyid of -1 or the title flag gives the top layout, the deleted
	 * flag gives the deleted layout, and anything else gives the normal layout. A title row marked
	 * deleted therefore still renders as a title. The item must be non-null.
	 */
	@Override
	public int getItemViewType(int position) {
		SubjectReplyInfoImpl item = getItem(position);
		return item.getReplyid() == -1 ? viewType_top_view : item
				.getShouldTopTitleDisplay() == 1 ? viewType_top_view : item
				.getIsdel() == 1 ? viewType_del_view : viewType_bottom_view;
	}

	@Override
	public int getViewTypeCount() {
		return this.viewTypeCount;
	}

	/**
	 * Builds a fresh row for the item's view type and looks up each child view once, into a new
	 * ItemHolder kept as the view tag. The normal layout's root must be a TouchXYLinearLayout,
	 * because it is cast to one to receive tap coordinates.
	 */
	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		int viewType = getItemViewType(position);
		View view;
		if (viewType == viewType_top_view) {
			view = mInflater.inflate(R.layout.fragment_reply_top_item, null);
			itemHolder.top_operator_ll = (LinearLayout) view
					.findViewById(R.id.top_operator_ll);
			itemHolder.top_reply_title_tv = (TextView) view
					.findViewById(R.id.top_reply_title_tv);
			itemHolder.top_right_reply_tv = (TextView) view
					.findViewById(R.id.top_right_reply_tv);
			itemHolder.divider = view.findViewById(R.id.divider);
		} else if (viewType == viewType_del_view) {
			view = mInflater.inflate(R.layout.fragment_del_reply_page_item,
					null);
			itemHolder.imageview_avator = (JumpImageView) view
					.findViewById(R.id.imageview_avator);
			itemHolder.textview_username = (TextView) view
					.findViewById(R.id.textview_username);
			itemHolder.userRole_tv=(TextView) view
					.findViewById(R.id.userRole_tv);
			itemHolder.textview_floor=(TextView)view.findViewById(R.id.textview_floor);
			itemHolder.textview_duty=(TextView)view.findViewById(R.id.textview_duty);
		} else {
			view = mInflater.inflate(R.layout.activity_subject_reply_item,
					null);
			itemHolder.textview_floor=(TextView)view.findViewById(R.id.textview_floor);
			itemHolder.textview_username = (TextView) view
					.findViewById(R.id.textview_username);
            itemHolder.reply_time_tv = (TextView) view.findViewById(R.id.reply_time_tv);
			itemHolder.imageview_avator = (JumpImageView) view
					.findViewById(R.id.imageview_avator);
			itemHolder.textview_ref_content = (TextView) view
					.findViewById(R.id.textview_ref_content);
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
			itemHolder.comment_container=(LinearLayout)view.findViewById(R.id.comment_container);
			itemHolder.textview_content=(ReplyEmojiconTextView)view.findViewById(R.id.textview_content);
			itemHolder.red_dot_iv=(ImageView)view.findViewById(R.id.red_dot_iv);
			itemHolder.photo_rl = (RelativeLayout) view.findViewById(R.id.photo_rl);
			itemHolder.divider = view.findViewById(R.id.divider);
			itemHolder.container_ll=(LinearLayout)view.findViewById(R.id.container_ll);
			itemHolder.noResult_iv=(ImageView)view.findViewById(R.id.noResult_iv);
			itemHolder.textview_duty=(TextView)view.findViewById(R.id.textview_duty);
			itemHolder.userRole_tv=(TextView)view.findViewById(R.id.userRole_tv);
			itemHolder.rootView = (TouchXYLinearLayout) view;
            // Each normal row gets its own WebUrlShareView attached to the row root. fillView uses
            // it to show link-share content in place of the text.
            itemHolder.webUrlShareView = new WebUrlShareView((FragmentActivity)context, (ViewGroup) view);
            itemHolder.redpacket_split_line_iv = view.findViewById(R.id.redpacket_split_line_iv);
            itemHolder.redpacket_split_line_iv.setVisibility(View.GONE);
            itemHolder.redpacket_rl = (RelativeLayout) view.findViewById(R.id.redpacket_rl);
            itemHolder.redpacket_count_tv = (TextView) view.findViewById(R.id.redpacket_count_tv);
            itemHolder.redpacketlookdetail_tv = (TextView) view.findViewById(R.id.redpacketlookdetail_tv);
			itemHolder.bottom_blank_ll = (ViewGroup) view.findViewById(R.id.bottom_blank_ll);
            itemHolder.tousername_content = (TextView)view.findViewById(R.id.tousername_content);
		}
		view.setTag(itemHolder);
		return view;
	}
	
	/**
	 * For each pinned reply, removes the first list row with the same replyid that is flagged for
	 * top display and is not a title row, then stops, so each pinned entry removes at most one
	 * row. Example: with pinned replies 7 and 9, one matching row for each is removed, and a title
	 * row carrying id 7 stays.
	 */
	private void removeTopReplies(){
		if(topReplyList!=null){
			for (SubjectReplyInfoImpl i : topReplyList) {
				final List<SubjectReplyInfoImpl> res = getList();
				for (Iterator<SubjectReplyInfoImpl> it = res.iterator(); it.hasNext(); ) {
					final SubjectReplyInfoImpl r = it.next();
					if (r.getReplyid() == i.getReplyid() && r.getShouldTopDisplay() == 1 && r.getShouldTopTitleDisplay() != 1) {
						it.remove();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Binds by view type. Each optional part is first hidden or cleared, then shown only when the
	 * item has data for it.
	 */
	@Override
	protected void fillView(final ItemHolder holder, SubjectReplyInfoImpl info,
			final int position) {
		int viewType = getItemViewType(position);
		if (viewType == viewType_top_view) {
			holder.top_reply_title_tv
					.setText(info.getContent());
			String text;
			Drawable arraw;
			// The arrow and label follow isTopReplyOpen. Open shows the up arrow, "收起" and the top
			// divider colour; closed shows the down arrow, "展开" and the normal border colour.
			if (isTopReplyOpen) {
				arraw = mContext.getResources().getDrawable(
						R.drawable.abc_button_top);
				text = "收起";
				holder.divider
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.reply_top_divider));
			}
			else {
				arraw = mContext.getResources().getDrawable(
						R.drawable.abc_button_down);
				text = "展开";
				holder.divider
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.border));
			}

			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
					arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null,
					null, arraw, null);
			holder.top_right_reply_tv.setText(text);
			// Opening removes list index 0 and inserts all of topReplyList there; closing calls
			// removeTopReplies. The label set at the start of the click is replaced once
			// notifyDataSetChanged rebinds the row from the new flag. Nothing changes when
			// topReplyList is null or empty.
			holder.top_operator_ll
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Drawable arraw = null;
							String text = null;
							if (isTopReplyOpen) {
								arraw = mContext.getResources().getDrawable(
										R.drawable.abc_button_top);
								text = "收起";
							} else {
								arraw = mContext.getResources().getDrawable(
										R.drawable.abc_button_down);
								text = "展开";

							}
							arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
									arraw.getIntrinsicHeight());
							holder.top_right_reply_tv.setCompoundDrawables(
									null, null, arraw, null);
							holder.top_right_reply_tv.setText(text);
							if (topReplyList != null && topReplyList.size() > 0) {
								if (isTopReplyOpen) {
									isTopReplyOpen = false;
									removeTopReplies();
								} else {
									isTopReplyOpen = true;
									getList().remove(0);
									getList().addAll(0, topReplyList);
								}
								notifyDataSetChanged();
							}

						}
					});
		} else if (viewType == viewType_del_view) {
			Drawable head = getHead(info.getSex());
			holder.imageview_avator.setUserId(info.getUserid());
			// The listener is cleared before the conditional set, so a listener from an earlier
			// bind is dropped when canOperate is false.
			holder.imageview_avator.setOnHeadLongClickListener(null);

			if(canOperate) {
				holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
			}

			// Avatars are loaded by appending ".90.png" to the stored avatar path. A null or blank
			// path falls back to the sex-based default drawable from getHead.
			if (info.getAvatar() != null && !info.getAvatar().trim().equals(""))
				loadUserImageHeader(info.getAvatar() + ".90.png",
						holder.imageview_avator, info.getSex());
			else
				holder.imageview_avator.setImageDrawable(head);

			holder.textview_floor.setVisibility(View.GONE);
			// The floor label appears only for a positive global number; for example, 12 gives
			// "第12条".
			if(info.getGlobalno()>0){
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format(
                        "第%s条", info.getGlobalno()));

			}
			holder.textview_username.setText(info
					.getUsername());
			holder.textview_username.setCompoundDrawables(
					getClientIcon(info.getClient()), null,
					null, null);
			holder.textview_username
					.setCompoundDrawablePadding(8);
			if(!Util.isNullOrEmpty(info.getUserStateName())){
				holder.userRole_tv.setText("(" + info.getUserStateName() + ")");
			}else {
				holder.userRole_tv.setText("");
			}
		} else {
			holder.noResult_iv.setVisibility(View.GONE);
			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.bottom_blank_ll.setVisibility(View.GONE);
			if(position == getCount() -1){//最后一个
				holder.bottom_blank_ll.setVisibility(View.VISIBLE);
			}
			if(info.isEmpty()){
				holder.noResult_iv.setVisibility(View.VISIBLE);
			}else{
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				// While the block is open, positions below topReplyList.size() are treated as
				// pinned replies and get the top background and divider. For example, with three
				// pinned replies, positions 0 to 2 are tinted.
				if(isTopReplyOpen){
					if(position < topReplyList.size()){
						holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_bg));
						holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
					}else{
						holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_normal_bg));
						holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
					}
				}else{
					holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_normal_bg));
					holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
				}
				if(info.getIsnew() == 1){
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				}
				else{
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}
				holder.tousername_content.setVisibility(View.GONE);
				// A reply addressed to other users, meaning toUsers is non-empty and not "0", gets
				// a prefix line in which the addressee names are coloured.
				if(!Util.isNullOrEmpty(info.getToUsers()) && !"0".equals(info.getToUsers())){
					holder.tousername_content.setVisibility(View.VISIBLE);
					String text = "对"+info.toUserName+"发表意见如下:";
					// The coloured span runs from just after the first "对" up to the first "发".
					// For toUserName "张三" the text is "对张三发表意见如下:", n1 is 0 and n2 is 3, so
					// characters 1 and 2, the name, are coloured.
					int n1 = text.indexOf("对");
					int n2 = text.indexOf("发");
					SpannableString spanText = new SpannableString(text);
					spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#0093D9")),n1+1,n2,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.tousername_content.setText(spanText);
				}

				
				// Resets the reference line, text, floor label and link card, since each is shown
				// again only when this item has that data.
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setUiReplyBarView(getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);

				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// A reply with a base reply is a resend. Its text, attachments, system message and
				// link card come from the base reply, while the name, floor number, time and
				// avatar come from this item.
				if (info.getBaseReplyInfoImpl() != null) {

					String addtime = info.getCreatedate();
					try {
						Date d = SDF.parse(addtime);
						// Shows the time without the year, followed by the base reply's global
						// number; base number 5 gives "<time> 重发第5条". If parsing fails, the raw
						// createdate is used.
						addtime = PARSE_DATE_NO_YEAR.format(d);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					int globalno = info.getBaseReplyInfoImpl().getGlobalno();
                    holder.reply_time_tv.setText(addtime + " 重发第" + globalno + "条");

					holder.textview_username.setText(info.getUsername());
					String content = info.getBaseReplyInfoImpl().getContent();
					if (!Util.isNullOrEmpty(content)) {
                        holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(content);
					}

					List<Attachment> attachemnts = info.getBaseReplyInfoImpl()
							.getAttachments();
					if (attachemnts != null && attachemnts.size() > 0) {
						rc.setAtts(attachemnts);
					}
					
					
					String systemmsg = info.getBaseReplyInfoImpl().getSystemmsg();
					if(!Util.isNullOrEmpty(systemmsg)){
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(systemmsg);
					}

					if(info.getGlobalno()>0){
						holder.textview_floor.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format(
								"第%s条", info.getGlobalno()));
					}

					// Link-share content replaces both the text and the system-message line with
					// the share card.
					if(holder.webUrlShareView.isUrlShareContent(content)){
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(content);
					}
				} 
				else {
					holder.textview_username.setText(info.getUsername());
                    String replyTime = info.getCreatedate();
                    try {
                        Date d = SDF.parse(replyTime);
                        // Pinned replies show their time in PARSE_DATE format, and all other
                        // replies in HOURMINIT_SDF format.
                        if(info.getShouldTopDisplay() == 1) {
                            replyTime = PARSE_DATE.format(d);
                        }else{
                            replyTime = HOURMINIT_SDF.format(d);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
					holder.reply_time_tv.setText(replyTime);
					if (!Util.isNullOrEmpty(info.getContent())) {
                        holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(info.getContent());
					}
					if (info.getAttachments() != null && info.getAttachments().size() > 0) {
						rc.setAtts(info.getAttachments());
					}
					
					String systemmsg = info.getSystemmsg();
					if(!Util.isNullOrEmpty(systemmsg)){
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(systemmsg);
					}
					
					if(info.getGlobalno()>0){
						holder.textview_floor.setVisibility(View.VISIBLE);
                        // Both branches produce the same "第N条" text, so istop does not change the
                        // label.
                        if(info.getIstop() == 0) {
                            holder.textview_floor.setText(String.format(
                                    "第%s条", info.getGlobalno()));
                        }else{
                            holder.textview_floor.setText(String.format(
                                    "第%s条", info.getGlobalno()));
                        }
					}

					if(holder.webUrlShareView.isUrlShareContent(info.getContent())){
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info.getContent());
					}
				}


				//  加载头像

				holder.imageview_avator.setUserId(info.getUserid());
				// Clearing first means that when canOperate is false, no long-press listener from
				// an earlier bind is left on the avatar.
				holder.imageview_avator.setOnHeadLongClickListener(null);
				if(canOperate) {
					holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
				}
				Drawable head = getHead(info.getSex());
				if (info.getAvatar() != null && !info.getAvatar().trim().equals(""))
					loadUserImageHeader(info.getAvatar() + ".90.png",
							holder.imageview_avator, info.getSex());
				else
					holder.imageview_avator.setImageDrawable(head);


				holder.textview_username.setCompoundDrawables(
						getClientIcon(info.getClient()), null, null,
						null);
				// The duty line shows the department alone when the role is "成员", otherwise
				// "department-role"; with no department it is empty.
				if(!Util.isNullOrEmpty(info.getDepartName())){
					if("成员".equals(info.getRoleName())){
						holder.textview_duty.setText(info.getDepartName());
					}else{
						holder.textview_duty.setText(info.getDepartName()+"-"+info.getRoleName());
					}
				}else{
					holder.textview_duty.setText(null);
				}
				
				// Users without a state name fall back to "(参会者)" when the cached index-3 user
				// list has any entries, otherwise to "(列席者)". The check does not look for this
				// reply's user in that list.
				if(!Util.isNullOrEmpty(info.getUserStateName())){
					holder.userRole_tv.setText("("+info.getUserStateName()+")");
				}else {
					if(relationRequestUsers!=null && relationRequestUsers.size()>0){
						holder.userRole_tv.setText("(参会者)");
					}else{
						holder.userRole_tv.setText("(列席者)");
					}
				}
				// content_uv is keyed by "replyInfo" plus the replyid, so the shared viewCache and
				// contentProcessers can address this view by item and position.
				holder.content_uv
						.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getReplyid());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);
				contentProcessers.setItemContentView(holder.content_uv);

				// A tap anywhere on the row opens the reply menu at the tap's y coordinate.
				holder.rootView
						.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								showReplyCommand(holder, info, position, v, y);
							}
						});

				setMainCommentView(info, holder.comment_container, true,
						"comment_common", UIReplyItemContentView.ViewType.TYPE2, position);
				// The reference block starts collapsed and emptied. It is shown only if this reply
				// or its base reply has referenced replies.
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();

				boolean isBaseHasRefRefplies = false;
				if (info.getBaseReplyInfoImpl() != null
						&& info.getBaseReplyInfoImpl().getRefReplies() != null
						&& info.getBaseReplyInfoImpl().getRefReplies().size() != 0) {
					isBaseHasRefRefplies = true;
				}

				if ((info.getRefReplies() != null && info.getRefReplies().size() > 0)
						|| isBaseHasRefRefplies) {
					holder.reference_contaniner.setVisibility(View.VISIBLE);

					// The label names the first reference's global number, taken from this reply
					// when it has references and otherwise from the base reply; a first reference
					// numbered 8 gives "引用第8条".
					if (info.getRefReplies() != null
							&& info.getRefReplies().size() > 0) {
						holder.openCloseReference_tv.setText("引用第" + info.getRefReplies().get(0).getGlobalno() + "条");
					} else if (isBaseHasRefRefplies) {
						holder.openCloseReference_tv.setText("引用第"
								+ info.getBaseReplyInfoImpl().getRefReplies().get(0)
								.getGlobalno() + "条");
					}

					// Rebuilding from referenceOpenh keeps an expanded block open across rebinds
					// of the same position.
					if (referenceOpenh.get(position) != null) {
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info, holder.frame_reference,
								position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv
								.setImageResource(R.drawable.reply_down);
					}
					holder.reference_contaniner.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An absent key means closed, so the floor view is built and
									// true is recorded. A present key means open, so the frame is
									// cleared and the key removed.
									Boolean obj = referenceOpenh.get(position);
									if (obj == null) {
										holder.frame_reference
												.setVisibility(View.VISIBLE);
										setReplyRefrenceView(info,
												holder.frame_reference,
												position);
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

				// Rows are rebuilt from scratch, so each attachment's percent label is refilled
				// from percentCache. The key matches the one updatePercentView writes; reply 42,
				// attachment 0 gives "42_0_TYPE1".
				if (info.getAttachments() != null && info.getAttachments().size() > 0) {
					for (int i = 0; i < info.getAttachments().size(); i++) {
						View v = holder.content_uv.getChildAt(i);
						if (v != null) {
							TextView upload_percent_tv = (TextView) v.findViewById(R.id.upload_percent_tv);
							String key = info.getReplyid() + "_" + i + "_"
									+ UIReplyItemContentView.ViewType.TYPE1;
							String percent = percentCache.get(key);
							if (upload_percent_tv != null) {
								upload_percent_tv.setText(percent);
							}
						}
					}
				}
                holder.redpacket_rl.setVisibility(View.GONE);
                holder.redpacket_split_line_iv.setVisibility(View.GONE);
                // The reward summary appears only when gratuitynumber is positive. Tapping it
                // opens the reward dialog for this reply with from-id 9.
                if (info.gratuitynumber > 0) {
                    holder.redpacket_split_line_iv.setVisibility(View.VISIBLE);
                    holder.redpacket_rl.setVisibility(View.VISIBLE);
                    holder.redpacket_count_tv.setText("" + info.gratuitynumber);
                    // 打赏情况
                    holder.redpacket_rl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DaShangQingkuangDialog dialog = DaShangQingkuangDialog.getInstance(info);
                            dialog.setFromId(9);
                            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "tag2");
                        }
                    });
                }
			}
		}
	}

	/**
	 * Copies content, attachments, attids, comments and istop from the given reply into every list
	 * item, base reply and referenced reply with the same replyid, so each place that shows it
	 * changes at once, then refreshes the list. Does nothing when the list is null.
	 */
	public void updateItem(SubjectReplyInfoImpl replyInfoImpl) {
		List<SubjectReplyInfoImpl> replies = getList();
		if (replies != null) {
			for (SubjectReplyInfoImpl ri : replies) {
				if (ri.getReplyid() == replyInfoImpl.getReplyid()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				SubjectReplyInfoImpl baseReply = ri.getBaseReplyInfoImpl();
				if (baseReply != null) {
					if (baseReply.getReplyid() == replyInfoImpl.getReplyid()) {
						updateReplyInfo(replyInfoImpl, baseReply);
					}
				}

				List<SubjectReplyInfoImpl> replyRefs = ri.getRefReplies();
				if (replyRefs != null) {
					for (SubjectReplyInfoImpl reply : replyRefs) {
						if (reply.getReplyid() == replyInfoImpl.getReplyid()) {
							updateReplyInfo(replyInfoImpl, reply);
						}
					}
				}
			}

			notifyDataSetChanged();

		}
	}

	private void updateReplyInfo(SubjectReplyInfoImpl newr,
			SubjectReplyInfoImpl oldr) {

		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttids(newr.getAttids());
		oldr.setComments(newr.getComments());
		oldr.setIstop(newr.getIstop());
	}

	
	
	/**
	 * Builds the menu ids, in display order, from the reply and the current user, then shows a
	 * ReplyContextMenu. Taps on its items are passed to onPopMenuClickListener together with the
	 * reply, its position and the item's view id.
	 */
	private void showReplyCommand(ItemHolder holder, final SubjectReplyInfoImpl info,
			final int position,View v, int y) {

		List<Integer> ids = new ArrayList<Integer>();
		if (info.getContent() != null && !info.getContent().equals("")) {
			ids.add(R.id.textview_content_menu_copy);
		}

		int replyUserId = info.getUserid();

		// When canOperate is false, only the copy, collect, reward and zoom entries can appear.
		if (canOperate) {

			ids.add(R.id.textview_reply_content_menu_reference);
			ids.add(R.id.textview_reply_content_menu_comment);

			// For a resend, edit and delete belong to the base reply's author; otherwise they
			// belong to the reply's author. baseReplyUserId stays 0 when there is no base reply.
			int baseReplyUserId = 0;
			if (info.getBaseReplyInfoImpl() != null) {
				baseReplyUserId = info.getBaseReplyInfoImpl().getUserid();
			}
			if (baseReplyUserId == 0) {
				if (replyUserId == iSelfUserId) {
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
				}
			} else {
				if (baseReplyUserId == iSelfUserId) {
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
				}
			}

			// On the current user's own resent reply the menu offers un-pin; on their own plain
			// reply it offers pin, except at position 0. Other users' replies offer report
			// instead.
			if (replyUserId == iSelfUserId) {
				if (baseReplyUserId != 0) {
					ids.add(R.id.textview_reply_content_menu_untop);
				} else {
					if (position != 0) {
						ids.add(R.id.textview_reply_content_menu_top);
					}
				}
			} else {
				ids.add(R.id.textview_menu_report);
			}

			// Requires requestInfoImpl to be set. Speakers and users in the index-3 user list see
			// no holdup entry. Everyone else gets holdup or unholdup based on the istop value of
			// the base reply for a resend, otherwise of the reply itself.
			int isspeaker = requestInfoImpl.isspeaker;
			boolean isRelationUser = false;
			List<SubjectUserInfoImpl> relationRequestUsers = (List) requestInfoImpl
					.getUsers().get(3);
			if (relationRequestUsers != null) {
				for (SubjectUserInfoImpl user : relationRequestUsers) {
					if (user.getUserId() == iSelfUserId) {
						isRelationUser = true;
						break;
					}
				}
			}
			if (isspeaker==1||isRelationUser) {
			}else{
				if (info.getBaseReplyInfoImpl() != null) {
					if (info.getBaseReplyInfoImpl().getIstop() == 0) {
						ids.add(R.id.textview_reply_content_menu_holdup);
					} else {
						ids.add(R.id.textview_reply_content_menu_unholdup);
					}
					
				} else {
					if (info.getIstop() == 0) {
						ids.add(R.id.textview_reply_content_menu_holdup);
					} else {
						ids.add(R.id.textview_reply_content_menu_unholdup);
					}
				}
			}
		}

		// Exactly one collect entry is always added: delete when isenshrined is 1, add otherwise.
		if(info.isenshrined == 1){
			ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);
		}else{
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
		}

		// The reward entry needs all three conditions: a main type other than WeiLing, another
		// user's reply, and isGrabRedPacket false.
		if (!mainType.isWeiLing()){
			if(replyUserId != iSelfUserId){
				if(!isGrabRedPacket){
					ids.add(R.id.textview_menu_dashang);
				}
			}
		}

		if (!Util.isNullOrEmpty(info.getContent())) {
			ids.add(R.id.textview_menu_zoom);
		}

		Intent ii = new Intent("com.cms.base.widget.CLOSE_FILESBAR");
		context.sendBroadcast(ii);

		BaseContextMenu dialog = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu, 
				ids.toArray(new Integer[0]));
		dialog.setOnContentMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();

				if(onPopMenuClickListener!=null){
					onPopMenuClickListener.onPopMenuClickListener(info,position,resid);
				}
			}
		});

		dialog.show(v, y);
	}

	/**
	 * Stores the percentage first, so a row rebuilt later can restore it in fillView, then updates
	 * the live label if the row's view can still be found.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex,
			String percent, UIReplyItemContentView.ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType,
				R.id.upload_percent_tv);
		if (v != null)
			((TextView) v).setText(percent);
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex,
			List<Attachment> attachs, UIReplyItemContentView.ViewType viewType) {

	}

	/**
	 * Tapping the clip that is playing stops it. Tapping any other clip stops whatever is playing
	 * and starts the new one, so only one clip plays at a time. The label's original text is saved
	 * in its tag on first use and restored on completion.
	 */
	@Override
	public void playVoice(int itemInfoPosition, final int itemInfoId, final int viewIndex,final Attachment att,
			final UIReplyItemContentView.ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex,
				viewType, R.id.att_name_tv);
		String t = (String)v.getTag();
		if(t == null){
			v.setTag(v.getText().toString());
		}
		// The key ties the map entry to one attachment view. Only the first timer tick adds it, so
		// until then a second tap on the same clip restarts playback instead of stopping it.
		final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		String time = playVoiceOpenh.get(key);
		if (time != null) {
			mediaPlay.stop();
			if (timeTipObj != null)
				timeTipObj.stop();
			playVoiceOpenh.clear();
		} else {
			mediaPlay.stop();
			if (timeTipObj != null)
				timeTipObj.stop();
			playVoiceOpenh.clear();
			// A fresh TimeTip is made per clip. It starts only when the player reports prepared,
			// so the elapsed time begins with the audio.
			timeTipObj =new TimeTip();
			// 防止同时发生多个语音被打开
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
				
				@Override
				public void onPlayPrepared(final AsyncMediaPlayer.Command cmd) {
					if (v != null) {
						timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
							@Override
							public void rest() {	
								v.setText("00:00:00");
							}

							@Override
							public void onTip(String time) {
								v.setText(time);
								// 防止倒计时滞后语音播放时间， 然后将时间提示记录下来
								// 语音播放完后，倒计时事件被清除。
								playVoiceOpenh.put(key, time);
							}
						}).start();
					}
				}
				
				@Override
				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					// On error the label shows "文件错误" and the key is cleared, so the next tap on
					// this clip retries playback.
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
				
				// On completion the label gets back the text saved in its tag, and the key is
				// cleared so the next tap plays again.
				@Override
				public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
					playVoiceOpenh.clear();
					timeTipObj.stop();
					v.setText((String) v.getTag());
				}
			});
			// Plays the attachment's local file on the music stream, passing the item id along
			// with the command.
			mediaPlay.play(mContext, att.localPath, false,
					AudioManager.STREAM_MUSIC,itemInfoId);
		}
	}

	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Shorthand for setCommentView with the main comment row layout.
	 */
	public void setMainCommentView(SubjectReplyInfoImpl item, ViewGroup comment_container,
			boolean enableEvent,String tag,UIReplyItemContentView.ViewType viewType,int position) {
		this.setCommentView(item,comment_container,enableEvent,tag,viewType,position,R.layout.reply_main_comment_item);
	}
	
	/**
	 * Fills comment_container with one row per comment of the reply, or of its base reply for a
	 * resend. The container starts cleared and hidden and is shown only if at least one row is
	 * added. Only the "comment_common" tag reads or writes viewCache.
	 */
	@Override
	public void setCommentView(SubjectReplyInfoImpl item, ViewGroup comment_container,
							   final boolean enableEvent, String tag, UIReplyItemContentView.ViewType viewType, int itemInfoPosition, int layoutResId) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		if (item.getBaseReplyInfoImpl() != null) {
			item = item.getBaseReplyInfoImpl();
		}
		final SubjectReplyInfoImpl titem = item;
		if(tag.equals("comment_common")){
			// The cache key joins position and reply id with "_". For example, position 5
			// and reply 42 give "comment_common_5_42". Only the "comment_common" tag is read from
			// or written to the cache.
			List<View> fcacheViews = viewCache.getArrayCacheView(tag + "_"
					+ itemInfoPosition + "_" + item.getReplyid());
			// 如果发现已有缓存， 那么久显示缓存内容
			// 否则重新求值
			if (fcacheViews != null) {
				// Cached views may still sit in an earlier container, so each is detached first,
				// because a view can have only one parent.
				int i = 0;
				for (View v : fcacheViews) {
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null)
						parentView.removeView(v);
					comment_container.addView(v);
					i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: " + tag + "_"
							+ itemInfoPosition + item.getReplyid() + ",from cache..");
				}
				if (i > 0)
					comment_container.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		// 开始求值
		List<SubjectCommentInfoImpl> ttcomments = item.getComments();
		// A null comment list leaves the container hidden. An empty list does the same and caches
		// nothing, so it is rebuilt on the next bind.
		if (ttcomments != null) {
			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			for (final SubjectCommentInfoImpl t : ttcomments) {
				final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId,
						null);
				TextView textview_username = (TextView) view
						.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);

				UIReplyItemContentView content_uv = (UIReplyItemContentView) view
						.findViewById(R.id.content_uv);

				JumpImageView photoView = (JumpImageView) view
						.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserid());
				
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
				view.setId(t.getId());


				// The commenter's name is highlighted over its whole length and appended to
				// whatever text the layout already holds.
				SpannableStringBuilder builder = new SpannableStringBuilder(
						t.getUserName());
				builder.setSpan(new ForegroundColorSpan(mContext.getResources()
                                .getColor(R.color.text_highlight)), 0, t.getUserName()
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);
				textview_username.setCompoundDrawables(
						getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);
				// The comment time uses updatetime and is prefixed with "于" when it parses;
				// otherwise the raw value is shown without the prefix.
				String commentTime = t.getUpdatetime();
				try {
					Date d = SDF.parse(commentTime);
					commentTime = "于" + PARSE_DATE.format(d);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				commment_time_tv.setText(commentTime);
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();

				textview_content.parse(t.getCommentcontent());
				rc.setAtts(t.getAttachments());

				content_uv.setViewType(viewType);
				content_uv.setItemInfoPosition(itemInfoPosition);
				content_uv.setViewCache(viewCache);
				content_uv.setContentProcesser(contentProcessers);
				// Comment content views are keyed by the tag and the comment id, while reply views
				// use "replyInfo" and the reply id.
				content_uv.setItemKey(tag, t.getId());
				content_uv.setUiReplyBarView(getUiReplyBarView());
				content_uv.setContent(rc);
				contentProcessers.setItemContentView(content_uv);

				comment_container.addView(view);

				cacheViews.add(view);
				
				n++;

				view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						// Only the comment's author gets a menu, and only when enableEvent is set.
						// The menu always has edit and delete, plus zoom when the comment has
						// text.
						if (enableEvent && t.getUserid() == iSelfUserId) {

							List<Integer> ids = new ArrayList<Integer>();
							ids.add(R.id.textview_content_menu_edit);
							ids.add(R.id.textview_content_menu_delete);
							if (!Util.isNullOrEmpty(t.getCommentcontent()))
								ids.add(R.id.textview_menu_zoom);

							BaseContextMenu contextMenu = new ReplyContextMenu(
									mContext, R.layout.view_context_reply_menu,
									ids.toArray(new Integer[0]));
							contextMenu
									.setOnContentMenuItemClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											int resid = v.getId();
											if (resid == R.id.textview_content_menu_edit) {
												Intent intent = new Intent();
												intent.setClass(
														mContext,
														JiaoLiuHuiReplyRefAddActivity.class);
												// The edit screen receives the comment, the reply it
												// belongs to (the base reply for a resend) and type
												// 100.
												intent.putExtra("commentInfoImpl",
														t);
												intent.putExtra("replyInfoImpl",
														titem);
												intent.putExtra("type", 100);
												mContext.startActivity(intent);

											} else if (resid == R.id.textview_content_menu_delete) {
												DialogTitleWithContent.getInstance("提示","确认要删除该条批注吗？",new DialogTitleWithContent.OnSubmitClickListener() {
															@Override
															public void onSubmitClick() {
																// After confirmation the delete runs on the serial
																// executor with the comment id, moduleid and owning
																// reply id as strings. The task also receives the
																// row view and this adapter.
																JiaoLiuHuiReplyComment commentTasks = new JiaoLiuHuiReplyComment(mContext);
																commentTasks.new DeleteRequestCommentsTask(view, ExchangemeetingReplyAdapter.this).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, "" + t.getId(), "" + moduleid, ""+ titem.getReplyid());
															}
														}).show(((FragmentActivity) mContext).getSupportFragmentManager(),
														"DialogFragmentChat");

											} else if (resid == R.id.textview_menu_zoom) {
												Intent ii = new Intent(
														mContext,
														ShowLargeTextActivity.class);
												ii.putExtra("showText",
														t.getCommentcontent());
												mContext.startActivity(ii);
											}
										}
									});

							contextMenu.show(v, y);
						}
					}
				});

				
				
			}
			// Views are cached only after a build that produced at least one row, under the same
			// key as the lookup above, so the next bind of this position and reply reuses them.
			if (n > 0) {
				if(tag.equals("comment_common")){
					// 求值完毕以后，存入缓存
					viewCache.putArrayCacheView(tag + "_" + itemInfoPosition
							+ "_" + item.getReplyid(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Converts the referenced replies of the reply, or of its base reply, into numbered floor
	 * entries and hands them to the frame, which must be a FloorView, then initialises it. The
	 * cache id is the row's own replyid even when the references come from the base reply. Nothing
	 * happens when there are no references.
	 */
	private void setReplyRefrenceView(SubjectReplyInfoImpl item,
			ViewGroup frame_reference, int position) {
		int cacheId = item.getReplyid();

		SubjectReplyInfoImpl impl = item.getBaseReplyInfoImpl() != null ? item
				.getBaseReplyInfoImpl() : item;
		List<FloorView.FloorReply<SubjectReplyInfoImpl>> floorReplys = new ArrayList<FloorView.FloorReply<SubjectReplyInfoImpl>>();
		List<SubjectReplyInfoImpl> refinfos = impl.getRefReplies();
		int n = 0;
		if (refinfos != null) {
			for (SubjectReplyInfoImpl info : refinfos) {
				FloorView.FloorReply<SubjectReplyInfoImpl> fr = converFloorReplyFrom(
						info, n);
				floorReplys.add(fr);
				n++;
			}
		}
		if (n > 0) {
			FloorView<SubjectReplyInfoImpl> floorView = (FloorView<SubjectReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			// Passing this adapter lets the floor view call back into its IFloorView methods to
			// build comment rows.
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
			floorView.setDrawer(mContext.getResources().getDrawable(
					R.drawable.reply_comment_bound));
			floorView.init();
		}
	}

	/**
	 * Copies one referenced reply into a FloorReply of type 1. Both id and refId are set to its
	 * replyid, and floorNum is its index in the reference list, starting at 0. replyTime keeps the
	 * raw createdate when parsing fails.
	 */
	private FloorView.FloorReply<SubjectReplyInfoImpl> converFloorReplyFrom(SubjectReplyInfoImpl f,
			int floorNum) {
		FloorView.FloorReply<SubjectReplyInfoImpl> fr = new FloorView.FloorReply<SubjectReplyInfoImpl>();
		fr.id = f.getReplyid();
		fr.type = 1;
		fr.refId = f.getReplyid();
		fr.userId = f.getUserid();
		 fr.globalNo = f.getGlobalno();
		fr.userName = f.getUsername();
		fr.replyTime = f.getCreatedate();
		try {
			Date d = SDF.parse(f.getCreatedate());
			fr.replyTime = PARSE_DATE.format(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		fr.refContent = f.getSystemmsg();
		fr.commentCount = f.getCommentCount();
		fr.floorNum = floorNum;
		fr.content = f.getContent();
		fr.atts = f.getAttachments();
		fr.client = f.getClient();
		fr.reply = f;
		return fr;
	}

	/**
	 * Stops the timer, forgets the playing key and stops the player, so the next tap on any clip
	 * starts fresh.
	 */
	public void stopMediaPlay(){
		if(timeTipObj != null)
			timeTipObj.stop();
		if(playVoiceOpenh != null)
			playVoiceOpenh.clear();
		if(mediaPlay != null)
			mediaPlay.stop();
	}

	public void setOnHeadLongClickListener(JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	public void setCanOperate(boolean canOperate){
		this.canOperate = canOperate;
	}

	/**
	 * Removes the reply from topReplyList and from the list. If exactly one entry is then left in
	 * topReplyList, the first list row is also removed and topReplyList is emptied; for example,
	 * with two entries, removing one triggers this. No refresh is issued here, so the caller must
	 * call notifyDataSetChanged.
	 */
	public void topReplyListRemove(SubjectReplyInfoImpl info){
		if(topReplyList !=null){
			topReplyList.remove(info);
			if(getList().indexOf(info) != -1){
				getList().remove(info);
			}

			if(topReplyList !=null) {
				if (topReplyList.size() == 1) {
					getList().remove(0);
					topReplyList.clear();
				}
			}
		}
	}

    /**
     * Receives the reply, its position and the view id of the chosen menu item from
     * showReplyCommand.
     */
    public interface OnPopMenuClickListener{
		void onPopMenuClickListener(SubjectReplyInfoImpl info,int position,int resid);
	}

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }
}
