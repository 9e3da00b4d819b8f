/*
 * Binds meeting replies into a sticky-header list, where each reply row shows author, time, floor
 * number, content or a shared-link card, attachments, collapsible quoted replies and the comments
 * under it, with date headers between groups. Pinned replies sit at the front behind a title row
 * that has its own view type. topReplyList holds them, and tapping the title inserts them into or
 * strips them from the adapter's list, while isTopReplyOpen drives row colouring. Row taps open
 * context menus whose chosen id goes to OnPopMenuClickListener, while comment edit and delete are
 * handled here. Upload percentages are cached under reply id, attachment index and view type so
 * rebound rows show them again, and a map with the same key form tracks the voice clip now
 * playing.
 */
package com.cms.activity.community_versign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.cms.activity.community_versign.MeetingReplyComment;
import com.cms.activity.community_versign.MeetingReplyRefAddActivity;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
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
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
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

/**
 * Implements both the sticky-header callbacks and FloorView.IFloorView, so it is handed to each
 * FloorView as the builder of comment views inside quoted replies.
 */
public class MeetingReplyAdapter extends ReplyBaseAdapter<MeetingReplyInfoImpl, MeetingReplyAdapter.ItemHolder>
		implements StickyListHeadersAdapter, FloorView.IFloorView<MeetingReplyInfoImpl> {
	private static final int iAvatorSize = 64;
	/**
	 * Parses the createdate strings of replies and comments before they are reformatted for
	 * display; wherever parsing throws, the raw string is shown unchanged.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * Maps the key "replyId_viewIndex_viewType" of the voice attachment now playing to its latest
	 * elapsed-time text; every start, stop, completion and error clears it, so it holds at most
	 * one entry and an entry means that clip is playing.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<>();
	/**
	 * Row positions whose quoted-reply panel is expanded; only true is ever stored, so presence
	 * means open and removal means closed.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<>();
	private final Context context;
	/**
	 * Current user id, read once at construction and compared with reply, base reply and comment
	 * authors to decide which menu entries appear.
	 */
	private final int iSelfUserId;
	/**
	 * Last upload percentage per key "replyId_attachmentIndex_viewType", written by
	 * updatePercentView and read back at the end of fillView when a row is bound again.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<>();
	private final AsyncMediaPlayer mediaPlay;
	// 置顶回复列表
	private List<MeetingReplyInfoImpl> topReplyList;
	// 置顶回复列表是否展开
	private boolean isTopReplyOpen = false;
	/**
	 * Two row layouts: the pinned-section title row (0) and every other row (1), chosen by
	 * getItemViewType.
	 */
	protected int viewTypeCount = 2;
	protected int viewType_top_view = 0;
	protected int viewType_bottom_view = 1;
	private final Drawable mCommentExpendArrow;
	private final ImageFetcher mImageFetcher;
	private TimeTip timeTipObj;
	private MeetingInfoImpl requestInfoImpl;
	private OnPopMenuClickListener onPopMenuClickListener;
	private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
	/**
	 * When false, rows are disabled, row taps open no menu and the avatar long-click listener is
	 * not attached; fillView reads it at bind time.
	 */
	private boolean canOperate = true;

	public MeetingReplyAdapter(FragmentActivity context, ListView parentListView) {
		super(context, parentListView);
		this.context = context;
		this.iSelfUserId = XmppManager.getInstance().getUserId();
		initHead();
		mCommentExpendArrow = context.getResources().getDrawable(R.drawable.reply_yinyong_detail);
		mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(), mCommentExpendArrow.getIntrinsicHeight());
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
	}

	public List<MeetingReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	public void setTopReplyList(List<MeetingReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}

	/**
	 * Brings the list into the collapsed state: when the section is closed and pinned replies
	 * exist, their copies are taken out of the list while any title row stays. Does nothing while
	 * the section is open.
	 */
	public void setDefaultReplyOpen() {
		if (!isTopReplyOpen && topReplyList != null && topReplyList.size() > 0) {
			removeTopReplies();
		}
	}

	public MeetingInfoImpl getRequestInfoImpl() {
		return requestInfoImpl;
	}

	public void setRequestInfoImpl(MeetingInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	/**
	 * Returns null for pinned and empty placeholder items so they get no date header; otherwise
	 * the header layout is inflated once, its TextView kept as the view's tag, and the reply's
	 * date is shown via parseDate and formatDate. An empty createdate leaves the reused text as it
	 * was.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MeetingReplyInfoImpl info = getItem(position);
		if (info != null && info.getShouldTopDisplay() == 1) {
			return view;
		}
		if (info.isEmpty()) {
			return view;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_sticky_header_reply, null);
			TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		if (info != null) {
			String replyTime = info.getCreatedate();
			if (!Util.isNullOrEmpty(replyTime)) {
				String headerDate = formatDate(parseDate(replyTime));
				((TextView) convertView.getTag()).setText(headerDate);
			}
		}
		view = convertView;
		return view;
	}

	public OnPopMenuClickListener getOnPopMenuClickListener() {
		return onPopMenuClickListener;
	}

	public void setOnPopMenuClickListener(OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}

	/**
	 * Items whose dates render the same through FORMAT_INTEGER share an id and therefore one
	 * header. Empty and pinned items get -1; a position past getCount(), an unparsable date or any
	 * exception leaves 0.
	 */
	@Override
	public long getHeaderId(int position) {
		long id = 0;
		if (position < getCount()) {
			try {
				MeetingReplyInfoImpl info = getItem(position);
				if (info.isEmpty()) {
					id = -1;
				} else if (info != null) {
					if (info.getShouldTopDisplay() == 1) {
						id = -1;
					} else {
						String replyTime = info.getCreatedate();
						Calendar cal = parseDate(replyTime);
						if (cal != null)
							id = Math.abs(FORMAT_INTEGER.format(cal.getTime()).hashCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * Only the title entry of the pinned section (getShouldTopTitleDisplay() == 1) gets type 0;
	 * pinned replies themselves use the normal reply layout.
	 */
	@Override
	public int getItemViewType(int position) {
		// 0表示置顶view,1表示普通回复view
		MeetingReplyInfoImpl item = getItem(position);
		return item.getShouldTopTitleDisplay() == 1 ? viewType_top_view : viewType_bottom_view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * Inflates a fresh layout for the row type and stores its sub-views in a new ItemHolder set as
	 * the tag. A title row fills only the operator, title, toggle and divider fields, so the other
	 * fields stay null and must not be touched for type 0.
	 */
	@Override
	protected View getView(int position) {
		View view = null;
		ItemHolder itemHolder = new ItemHolder();
		int viewType = getItemViewType(position);
		if (viewType == viewType_top_view) {// 置顶view
			view = mInflater.inflate(R.layout.fragment_reply_top_item, null);
			itemHolder.top_operator_ll = (LinearLayout) view.findViewById(R.id.top_operator_ll);
			itemHolder.top_reply_title_tv = (TextView) view.findViewById(R.id.top_reply_title_tv);
			itemHolder.top_right_reply_tv = (TextView) view.findViewById(R.id.top_right_reply_tv);
			itemHolder.divider = view.findViewById(R.id.divider);
		} else {// 回复view
			view = mInflater.inflate(R.layout.activity_subject_reply_item, null);
			itemHolder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
			itemHolder.reply_time_tv = (TextView) view.findViewById(R.id.reply_time_tv);
			itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
			itemHolder.textview_ref_content = (TextView) view.findViewById(R.id.textview_ref_content);
			itemHolder.content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			itemHolder.frame_reference = (ViewGroup) view.findViewById(R.id.frame_reference);
			itemHolder.reference_contaniner = (LinearLayout) view.findViewById(R.id.reference_contaniner);
			itemHolder.reference_iv = (ImageView) view.findViewById(R.id.reference_iv);
			itemHolder.openCloseReference_tv = (TextView) view.findViewById(R.id.openCloseReference_tv);
			itemHolder.comment_container = (LinearLayout) view.findViewById(R.id.comment_container);
			itemHolder.textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
			itemHolder.red_dot_iv = (ImageView) view.findViewById(R.id.red_dot_iv);
			itemHolder.photo_rl = (RelativeLayout) view.findViewById(R.id.photo_rl);

			itemHolder.divider = view.findViewById(R.id.divider);
			itemHolder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
			itemHolder.noResult_iv = (ImageView) view.findViewById(R.id.noResult_iv);
			itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
			itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			itemHolder.rootView = (TouchXYLinearLayout) view;

			itemHolder.webUrlShareView = new WebUrlShareView(((FragmentActivity) context), (ViewGroup) view);
		}
		view.setTag(itemHolder);
		return view;
	}

	/**
	 * For each pinned reply, removes the first list entry with the same reply id that is marked
	 * pinned but is not the title row, then stops scanning for that id. The list's own iterator
	 * does the removal so the loop stays valid; ids not found are ignored.
	 */
	private void removeTopReplies() {
		if (topReplyList != null)
			for (MeetingReplyInfoImpl i : topReplyList) {
				List<MeetingReplyInfoImpl> res = getList();
				for (Iterator<MeetingReplyInfoImpl> it = res.iterator(); it.hasNext();) {
					MeetingReplyInfoImpl r = it.next();
					if (r.getReplyid() == i.getReplyid()) {
						if (r.getShouldTopDisplay() == 1 && r.getShouldTopTitleDisplay() != 1) {
							it.remove();
							break;
						}
					}
				}
			}
	}

	/**
	 * Binds one row. Title rows get the pinned title text, an arrow with a collapse or expand
	 * label, and a toggle listener; reply rows go through the else branch.
	 */
	@Override
	protected void fillView(ItemHolder holder, MeetingReplyInfoImpl info, int position) {
		int viewType = getItemViewType(position);
		if (viewType == viewType_top_view) {// 置顶处理
			holder.top_reply_title_tv.setText(info.getContent());
			String text;
			Drawable arraw;
			// The arrow and label show the action a tap would take: open shows "收起" with the up
			// arrow, closed shows "展开" with the down arrow; the divider colour follows the same
			// state.
			if (isTopReplyOpen) {// 展开状态
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
				text = "收起";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
			} else {// 收起状态
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
				text = "展开";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
			}
			// setCompoundDrawables draws a drawable only within its bounds, so the intrinsic size
			// is set first.
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
			holder.top_right_reply_tv.setText(text);
			holder.top_operator_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drawable arraw;
					String text;
					if (isTopReplyOpen) {// 展开状态
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
						text = "收起";
					} else {// 收起状态
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
						text = "展开";
					}
					arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
					holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
					holder.top_right_reply_tv.setText(text);

					// Opening drops entry 0, the title row this listener sits on, and inserts all
					// of topReplyList at the front, so a title stays only if topReplyList starts
					// with one; closing strips the pinned copies again. notifyDataSetChanged
					// rebinds the rows, and this row's arrow and label are then set from the new
					// state. A null or empty topReplyList changes only the arrow.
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
		} else {// 普通回复view
			// 隐藏无回复视图
			holder.noResult_iv.setVisibility(View.GONE);
			holder.container_ll.setVisibility(View.GONE);
			// 分隔线
			holder.divider.setVisibility(View.GONE);
			// An empty item is the no-reply placeholder: only the placeholder image is shown and
			// the rest of the row stays hidden.
			if (info.isEmpty()) {// 无回复显示
				holder.noResult_iv.setVisibility(View.VISIBLE);
			} else {
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				// While open, positions below topReplyList.size() are the pinned block at the
				// front, so they get the pinned background and divider; every other row, and all
				// rows while closed, get the normal colours. Example: with 3 entries in
				// topReplyList, rows 0 to 2 are tinted.
				if (isTopReplyOpen) {// 是否展开置顶状态
					if (position < topReplyList.size()) {// 是否属于置顶回复范围
						holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_bg));
						holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
					} else {
						holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_normal_bg));
						holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
					}
				} else {
					holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_normal_bg));
					holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
				}
				if (info.getIsShowRedDot() == 1) {// 右上角是否显示红点
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				} else {
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}
				// Every optional part is reset to hidden and empty first, so each branch below
				// only turns on what this item has.
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setUiReplyBarView(getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);// 默认隐藏url内容
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// A resent reply shows its own author and its own time with "重发" appended, the
				// year dropped and the raw string kept if parsing fails. Its content, attachments,
				// system message and link card come from the base reply.
				if (info.getBaseReplyInfoImpl() != null) {
					// 重发的回复
					String addtime = info.getCreatedate();
					try {
						Date d;
						d = SDF.parse(addtime);
						addtime = PARSE_DATE_NO_YEAR.format(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.reply_time_tv.setText(addtime + "重发");
					holder.textview_username.setText(info.getUsername());
					String content = info.getBaseReplyInfoImpl().getContent();
					if (!Util.isNullOrEmpty(content)) {
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(content);
					}
					List<Attachment> attachemnts = info.getBaseReplyInfoImpl().getAttachments();
					if (attachemnts != null && attachemnts.size() > 0) {
						rc.setAtts(attachemnts);
					}
					String refContent = info.getBaseReplyInfoImpl().getSystemmsg();
					if (!Util.isNullOrEmpty(refContent)) {
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(refContent);
					}

					// The floor label appears only for a positive global number, e.g. 12 gives
					// "第12条".
					if (info.getGlobalno() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
					}
					// Content recognised as a shared link replaces both the text and the system
					// message with the link card.
					if (holder.webUrlShareView.isUrlShareContent(content)) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(content);
					}
				} else {
					holder.textview_username.setText(info.getUsername());
					String replyTime = info.getCreatedate();
					try {
						Date d = SDF.parse(replyTime);
						// Pinned replies have no sticky date header (see getHeaderId), so they
						// show the full date; other rows show only the hour and minute under their
						// day header.
						if (info.getShouldTopDisplay() == 1) {
							replyTime = PARSE_DATE.format(d);
						} else {
							replyTime = HOURMINIT_SDF.format(d);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.reply_time_tv.setText(replyTime);
					if (!Util.isNullOrEmpty(info.getContent())) {
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(info.getContent());
					}
					if (info.getAttachments() != null && info.getAttachments().size() > 0) {
						rc.setAtts(info.getAttachments());
					}
					String refContent = info.getSystemmsg();
					if (!Util.isNullOrEmpty(refContent)) {
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(refContent);
					}
					if (info.getGlobalno() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						if (info.getIstop() == 0)
							holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
						else
							holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
					}

					if (holder.webUrlShareView.isUrlShareContent(info.getContent())) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info.getContent());
					}
				}
				holder.imageview_avator.setUserId(info.getUserid());

				// The listener is cleared first and attached again only when operating is allowed.
				holder.imageview_avator.setOnHeadLongClickListener(null);
				if (canOperate)
					holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
				// An empty or blank avatar uses the default head for the user's sex; otherwise the
				// ".90.png" variant of the avatar path is loaded.
				Drawable head = getHead(info.getSex());

				if (info.getAvatar() == null || info.getAvatar().trim().equals(""))
					holder.imageview_avator.setImageDrawable(head);
				else {
					loadUserImageHeader(info.getAvatar() + ".90.png", holder.imageview_avator, info.getSex());
				}
				holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
				holder.textview_username.setCompoundDrawablePadding(0);
				if (!Util.isNullOrEmpty(info.getDepartName())) {
					holder.textview_duty.setText(info.getDepartName() + "-" + info.getRoleName());
				} else {
					holder.textview_duty.setText(null);
				}
				if (!Util.isNullOrEmpty(info.getUserStateName())) {
					holder.userRole_tv.setText("(" + info.getUserStateName() + ")");
				} else {
					holder.userRole_tv.setText(null);
				}
				// TYPE1 marks main-reply attachments; the same value is part of the percentCache
				// key read at the end of this method.
				holder.content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getReplyid());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);
				contentProcessers.setItemContentView(holder.content_uv);
				holder.rootView.setEnabled(canOperate);
				holder.rootView.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {

					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						if (canOperate)
							showReplyCommand(holder, info, position, v, y);
					}
				});
				// Main comments go through the "comment_common" path, which reuses cached comment
				// views for this row position and reply.
				this.setMainCommentView(info, holder.comment_container, true, "comment_common",
						UIReplyItemContentView.ViewType.TYPE2, position);
				// The reference panel is hidden and emptied before deciding, since its content
				// depends on this item.
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();
				// Quotes are shown when the reply itself or, for a resent reply, its base reply
				// quotes others. The label names the global number of the last quoted reply, taken
				// from the reply's own list first. Example: quotes numbered 4 and 9 give "引用第9条".
				boolean isBaseHasRefRefplies = ((info.getBaseReplyInfoImpl() != null)
						&& (info.getBaseReplyInfoImpl().getRefReplies() != null)
						&& (info.getBaseReplyInfoImpl().getRefReplies().size() != 0));
				if ((info.getRefReplies() != null && info.getRefReplies().size() > 0) || isBaseHasRefRefplies) {
					holder.reference_contaniner.setVisibility(View.VISIBLE);
					if ((info.getRefReplies() != null && info.getRefReplies().size() > 0)) {
						holder.openCloseReference_tv.setText("引用第"
								+ info.getRefReplies().get(info.getRefReplies().size() - 1).getGlobalno() + "条");
					} else if (isBaseHasRefRefplies) {
						holder.openCloseReference_tv.setText("引用第"
								+ info.getBaseReplyInfoImpl().getRefReplies()
										.get(info.getBaseReplyInfoImpl().getRefReplies().size() - 1).getGlobalno()
								+ "条");
					}
					// Expansion is remembered per row position, so a rebound row reopens its panel
					// and rebuilds the floor view.
					Boolean obj = referenceOpenh.get(position);
					if (obj != null) {
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info, holder.frame_reference, position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv.setImageResource(R.drawable.reply_down);
					}
					holder.reference_contaniner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap toggles the panel: opening builds the floor view and records
							// the position, closing empties it and forgets the position.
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
				// Restores cached upload percentages after a rebind. Child i of the content view
				// is paired with attachment i, and the key matches the one written by
				// updatePercentView, e.g. reply 45 and attachment 2 give "45_2_TYPE1". Missing
				// children are skipped, and a missing entry sets null text.
				if (info.getAttachments() != null && info.getAttachments().size() > 0) {
					for (int i = 0; i < info.getAttachments().size(); i++) {
						View v = holder.content_uv.getChildAt(i);
						if (v == null)
							continue;
						TextView upload_percent_tv = (TextView) v.findViewById(R.id.upload_percent_tv);
						String key = info.getReplyid() + "_" + i + "_" + UIReplyItemContentView.ViewType.TYPE1;
						String percent = percentCache.get(key);
						if (upload_percent_tv != null) {
							upload_percent_tv.setText(percent);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies a changed reply into every place it appears: as a list entry, as the base of a resent
	 * reply, and inside any reply's quoted list. Matching is by reply id and does not stop at the
	 * first hit. The list is redrawn once at the end, and nothing happens when the list is null.
	 */
	public void updateItem(MeetingReplyInfoImpl replyInfoImpl) {
		List<MeetingReplyInfoImpl> replies = getList();
		if (replies != null) {
			for (MeetingReplyInfoImpl ri : replies) {
				if (ri.getReplyid() == replyInfoImpl.getReplyid()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				MeetingReplyInfoImpl baseReply = ri.getBaseReplyInfoImpl();
				if (baseReply != null) {
					if (baseReply.getReplyid() == replyInfoImpl.getReplyid()) {
						updateReplyInfo(replyInfoImpl, baseReply);
					}
				}
				List<MeetingReplyInfoImpl> replyRefs = ri.getRefReplies();
				if (replyRefs != null) {
					for (MeetingReplyInfoImpl reply : replyRefs) {
						if (reply.getReplyid() == replyInfoImpl.getReplyid()) {
							updateReplyInfo(replyInfoImpl, reply);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Only content, attachments, attachment ids, comments and istop are copied; author, time and
	 * numbering stay as they were.
	 */
	private void updateReplyInfo(MeetingReplyInfoImpl newr, MeetingReplyInfoImpl oldr) {
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttids(newr.getAttids());
		oldr.setComments(newr.getComments());
		oldr.setIstop(newr.getIstop());
	}

	/**
	 * Builds the menu ids for a tapped reply in display order: copy only when there is text, then
	 * reference and comment always. Edit and delete go to the author of a main reply, or to the
	 * author of the base when the reply is a resend; a base user id of 0 counts as no base. The
	 * replier gets untop on a resent reply, or top on a main reply unless it is row 0. Holdup or
	 * unholdup follows istop of the base reply when present, else of the reply.
	 */
	private void showReplyCommand(final ItemHolder holder, final MeetingReplyInfoImpl info, final int position, View v,
			final int y) {
		List<Integer> ids = new ArrayList<Integer>();
		if (info.getContent() != null && !info.getContent().equals("")) {
			ids.add(R.id.textview_content_menu_copy);
		}
		ids.add(R.id.textview_reply_content_menu_reference);
		ids.add(R.id.textview_reply_content_menu_comment);

		int replyUserId = info.getUserid();
		int baseReplyUserId = 0;
		if (info.getBaseReplyInfoImpl() != null)
			baseReplyUserId = info.getBaseReplyInfoImpl().getUserid();
		// 自己的主回复可编辑可删除
		if (baseReplyUserId == 0) {
			if (replyUserId == iSelfUserId) {
				ids.add(R.id.textview_content_menu_edit);
				ids.add(R.id.textview_content_menu_delete);
			}
		} else {// 自己的重发回复可编辑可删除
			if (baseReplyUserId == iSelfUserId) {
				ids.add(R.id.textview_content_menu_edit);
				ids.add(R.id.textview_content_menu_delete);
			}
		}
		if (replyUserId == iSelfUserId) {
			if (baseReplyUserId != 0) {// 重发回复可以取消置顶
				ids.add(R.id.textview_reply_content_menu_untop);
			} else {
				if (position != 0)
					ids.add(R.id.textview_reply_content_menu_top);
			}
		}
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
		BaseContextMenu dialog = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));
		// The chosen entry's view id is passed with the item and row position to
		// OnPopMenuClickListener; nothing happens if none is set.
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
	 * Stores the percentage before touching the view, so a row that is off screen or bound later
	 * still gets it from fillView; the visible label is updated only when getItemUpdateView finds
	 * it.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex, String percent,
			UIReplyItemContentView.ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.upload_percent_tv);
		if (v != null) {
			((TextView) v).setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex, List<Attachment> attachs,
			UIReplyItemContentView.ViewType viewType) {

	}

	/**
	 * Toggles playback of a voice attachment. The name label's text is saved in its tag on first
	 * use so completion can restore it. If the map holds this clip's key, the clip is playing and
	 * is stopped. Otherwise any playback and timer are stopped, the map is cleared, and a new
	 * TimeTip and listener are set before the local file plays. The key is written only on the
	 * first timer tick, so a tap before then starts playback again instead of stopping it.
	 */
	@Override
	public void playVoice(final int itemInfoPosition, final int itemInfoId, final int viewIndex,
			final Attachment att, final UIReplyItemContentView.ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType,
				R.id.att_name_tv);
		final String t = (String) v.getTag();
		if (t == null)
			v.setTag(v.getText().toString());
		final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		final String time = playVoiceOpenh.get(key);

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
			timeTipObj = new TimeTip();
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

				@Override
				public void onPlayPrepared(AsyncMediaPlayer.Command c) {

					// The timer starts once the player is prepared; each tick shows the elapsed
					// text and marks this key as playing.
					if (v != null) {
						timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
							@Override
							public void rest() {
								v.setText("00:00:00");
							}

							@Override
							public void onTip(String str) {
								v.setText(str);
								playVoiceOpenh.put(key, str);
							}
						}).start();
					}
				}

				// Completion clears the playing mark, stops the timer and puts back the name saved
				// in the tag.
				@Override
				public void onPlayCompletion(AsyncMediaPlayer.Command c) {
					playVoiceOpenh.clear();
					timeTipObj.stop();
					v.setText((String) v.getTag());
				}

				// On error the label keeps "文件错误" instead of the name, so the failure stays
				// visible.
				@Override
				public void onPlayError(AsyncMediaPlayer.Command c) {
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
			});
			mediaPlay.play(mContext, att.localPath, false, 3, itemInfoId);
		}
	}

	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Shows main comments with the reply_main_comment_item layout; the tag a caller passes decides
	 * whether the view cache is used.
	 */
	public void setMainCommentView(MeetingReplyInfoImpl item, ViewGroup comment_container, boolean enableEvent,
			String tag, UIReplyItemContentView.ViewType viewType, int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType, position, R.layout.reply_main_comment_item);
	}

	/**
	 * Fills a container with one view per comment of the reply, or of its base reply when resent,
	 * and leaves it hidden when there are none. For the "comment_common" tag, views built earlier
	 * for this row and reply come from the cache and the method returns, even when the cached list
	 * is empty.
	 */
	@Override
	public void setCommentView(MeetingReplyInfoImpl item, ViewGroup comment_container, final boolean enableEvent,
			String tag, UIReplyItemContentView.ViewType viewType, int itemInfoPosition, int layoutResId) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		if (item.getBaseReplyInfoImpl() != null) {
			item = item.getBaseReplyInfoImpl();
		}
		// titem is a final copy for the edit listener below, since item is reassigned above and so
		// cannot be captured.
		MeetingReplyInfoImpl titem = item;
		if (tag.equals("comment_common")) {
			// The cache key is the tag, the row position and the reply id joined by "_", e.g.
			// position 3 and reply 45 give "comment_common_3_45". Only main comments use this
			// cache.
			List<View> fcacheViews = viewCache.getArrayCacheView(tag + "_" + itemInfoPosition + "_" + item.getReplyid());
			if (fcacheViews != null) {
				int i = 0;
				for (View v : fcacheViews) {

					// A cached view may still belong to a container from an earlier bind, and an
					// Android view allows only one parent, so it is detached before being added.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null)
						parentView.removeView(v);
					comment_container.addView(v);
					i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: " + tag + "_" + itemInfoPosition + "_" + item.getReplyid()
							+ ",from cache..");
				}
				if (i > 0) {
					comment_container.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		// Each comment gets its own inflated layout, a highlighted author name appended to the
		// label, the PARSE_DATE time (raw if parsing fails), parsed text, and its attachments in a
		// content view keyed by tag and comment id.
		final List<MeetingCommentInfoImpl> ttcomments = item.getComments();
		if (ttcomments != null) {
			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			for (final MeetingCommentInfoImpl t : ttcomments) {
				TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
				TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
				UIReplyItemContentView content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
				JumpImageView photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserid());
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);

				textview_content.setUiReplyBarView(uiReplyBarView);
				// The comment id becomes the view id.
				view.setId(t.getId());
				SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
				builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)), 0,
						t.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);
				textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);
				String commentTime = t.getCreatedate();
				try {
					Date d = SDF.parse(commentTime);
					commentTime = PARSE_DATE.format(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
				commment_time_tv.setText(commentTime);
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				textview_content.parse(t.getCommentcontent());
				rc.setAtts(t.getAttachments());
				content_uv.setViewType(viewType);
				content_uv.setItemInfoPosition(itemInfoPosition);
				content_uv.setViewCache(viewCache);
				content_uv.setContentProcesser(contentProcessers);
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
						// 仅自己的批注可编辑、删除
						if (enableEvent && t.getUserid() == iSelfUserId) {
							List<Integer> ids = new ArrayList<Integer>();
							ids.add(R.id.textview_content_menu_edit);
							ids.add(R.id.textview_content_menu_delete);
							BaseContextMenu contextMenu = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
									ids.toArray(new Integer[0]));
							contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int resid = v.getId();
									// Edit opens MeetingReplyRefAddActivity with the comment, the
									// reply that owns it and type 100. Delete asks for
									// confirmation, then runs DeleteRequestCommentsTask on the
									// serial executor with the comment id as text, handing it the
									// comment view and this adapter.
									if (resid == R.id.textview_content_menu_edit) {
										Intent i = new Intent();
										i.setClass(mContext, MeetingReplyRefAddActivity.class);
										i.putExtra("commentInfoImpl", t);
										i.putExtra("replyInfoImpl", titem);
										i.putExtra("type", 100);
										mContext.startActivity(i);
									} else if (resid == R.id.textview_content_menu_delete) {
										DialogTitleWithContent
												.getInstance("提示", "确认要删除该条批注吗？", new DialogTitleWithContent.OnSubmitClickListener() {
													@Override
													public void onSubmitClick() {
														MeetingReplyComment commentTasks = new MeetingReplyComment(mContext);
														commentTasks.new DeleteRequestCommentsTask(view, MeetingReplyAdapter.this)
														.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, t.getId() + "");
													}
												})
										.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");
									}
								}
							});
							contextMenu.show(v, y);
						}

					}
				});
			}
			// Freshly built views are cached only for "comment_common" and only when at least one
			// comment exists, so the next bind of this row reuses them.
			if (n > 0) {
				if (tag.equals("comment_common")) {
					viewCache.putArrayCacheView(tag + "_" + itemInfoPosition + "_" + item.getReplyid(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns the quoted replies of the reply, or of its base when resent, into FloorReply entries
	 * numbered from 0 and hands them to the FloorView. frame_reference must be a FloorView for the
	 * cast to hold, and with no quotes it is left untouched. The cache id is the row's own reply
	 * id even when the quotes come from the base reply.
	 */
	private void setReplyRefrenceView(MeetingReplyInfoImpl item, ViewGroup frame_reference, int position) {
		int cacheId = item.getReplyid();
		MeetingReplyInfoImpl impl = item.getBaseReplyInfoImpl() != null ? item.getBaseReplyInfoImpl() : item;
		List<FloorView.FloorReply<MeetingReplyInfoImpl>> floorReplys = new ArrayList<FloorView.FloorReply<MeetingReplyInfoImpl>>();
		List<MeetingReplyInfoImpl> refinfos = impl.getRefReplies();
		int n = 0;
		if (refinfos != null) {
			for (MeetingReplyInfoImpl info : refinfos) {
				FloorView.FloorReply<MeetingReplyInfoImpl> fr = converFloorReplyFrom(info, n);
				floorReplys.add(fr);
				n++;
			}
		}
		if (n > 0) {
			FloorView<MeetingReplyInfoImpl> floorView = (FloorView<MeetingReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
			floorView.setDrawer(mContext.getResources().getDrawable(R.drawable.reply_comment_bound));
			floorView.init();
		}
	}

	/**
	 * Copies the fields the floor view displays. id and refId are both the quoted reply id, the
	 * time is reformatted with PARSE_DATE and left raw when parsing fails, and the source reply is
	 * kept in reply.
	 */
	private FloorView.FloorReply<MeetingReplyInfoImpl> converFloorReplyFrom(MeetingReplyInfoImpl f, int floorNum) {
		FloorView.FloorReply<MeetingReplyInfoImpl> fr = new FloorView.FloorReply<MeetingReplyInfoImpl>();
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
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Stops the timer, clears the playing mark and stops the player, so no voice keeps playing and
	 * no label keeps ticking.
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

	/**
	 * Read in fillView; rows already bound keep their state until they are bound again.
	 */
	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}

	public interface OnLoadingBtnClickListener {
		void onLoadingBtnClick();
	}

	/**
	 * Receives the tapped reply, its row position and the view id of the chosen menu entry.
	 */
	public interface OnPopMenuClickListener {
		void onPopMenuClickListener(MeetingReplyInfoImpl info, int position, int id);
	}

	/**
	 * Holds sub-views for both row layouts; title rows set only top_operator_ll, the two title
	 * texts and divider.
	 */
	class ItemHolder {
		TextView textview_floor;
		TextView textview_username;
		TextView reply_time_tv;
		TextView textview_ref_content;
		UIReplyItemContentView content_uv;
		ViewGroup frame_reference;
		LinearLayout reference_contaniner;
		LinearLayout comment_container;
		ImageView reference_iv;
		TextView openCloseReference_tv;
		JumpImageView imageview_avator;
		ReplyEmojiconTextView textview_content;
		RelativeLayout photo_rl;
		ImageView red_dot_iv;
		LinearLayout top_operator_ll;// 置顶回复LinearLayout
		TextView top_reply_title_tv, top_right_reply_tv;// top_reply_title_tv:置顶回复的标题;top_right_reply_tv:展开或收起
		View divider;// 分隔线
		LinearLayout container_ll;
		ImageView noResult_iv;
		TextView textview_duty;
		TextView userRole_tv;
		WebUrlShareView webUrlShareView;
		TouchXYLinearLayout rootView;

	}

	/**
	 * Removes a pinned reply from topReplyList and from the list. When one entry is left in
	 * topReplyList afterwards, the list's entry 0 is removed and topReplyList is cleared, which
	 * ends the pinned section; e.g. two entries minus one leaves one, so row 0 goes.
	 */
	public void topReplyListRemove(MeetingReplyInfoImpl info) {
		if (topReplyList != null) {
			topReplyList.remove(info);
			if (getList().indexOf(info) != -1) {
				getList().remove(info);
			}
			if (topReplyList.size() == 1) {
				getList().remove(0);
				topReplyList.clear();
			}
		}
	}
}
