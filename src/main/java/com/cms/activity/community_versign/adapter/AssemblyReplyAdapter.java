/*
 * Drives a sticky-header list of replies in which each row shows one reply with its author, time,
 * content, attachments, comments and quoted replies. getView inflates one of two layouts: a
 * collapsible title row for the top replies, or an ordinary reply row. fillView binds the row from
 * an AssemblyReplyInfoImpl, and for a resent reply it takes content, comments and quotes from the
 * base reply. State that lives across rebinds is kept in maps: expanded quote panels by position,
 * upload progress text and the playing voice clip by attachment key. Expanding the top section
 * puts topReplyList into the shared list, and collapsing removes those entries again.
 */
package com.cms.activity.community_versign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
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
import com.cms.activity.RequestReplyCommentEditActivity;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.adapter.ReplyBaseAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.UserUtils;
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
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ProcedureInfo;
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

public class AssemblyReplyAdapter extends
		ReplyBaseAdapter<AssemblyReplyInfoImpl, AssemblyReplyAdapter.ItemHolder>
		implements StickyListHeadersAdapter,
		FloorView.IFloorView<AssemblyReplyInfoImpl> {
	private List<AssemblyReplyInfoImpl> topReplyList;
	/**
	 * Parses the stored reply and comment timestamps. Each parsed date is then reformatted with
	 * the base adapter's shorter formatters, and when parsing fails the raw string is shown
	 * unchanged.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * Maps an attachment key of the form itemId_viewIndex_viewType to the last elapsed-time text
	 * of the clip that is playing. A non-null entry for a key means that clip is playing, and the
	 * map is cleared before any new playback starts.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<String, String>();

	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<Integer, Boolean>();
	/**
	 * Keeps the last upload progress text per itemId_viewIndex_viewType key, so that fillView can
	 * restore it on a row that is built again after an update.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
	/**
	 * Only stored and returned by this adapter, never read while binding rows.
	 */
	private ProcedureInfo requestInfoImpl;
	/**
	 * Tells whether topReplyList is currently placed at the head of the list. It decides the arrow
	 * and label of the title row and the tint of the first rows.
	 */
	private boolean isTopReplyOpen = false;

	private static final int iAvatorSize = 64;
	/**
	 * There are two view types: 0 is the top-replies title row and 1 is an ordinary reply row.
	 * getItemViewType chooses between them.
	 */
	protected int viewTypeCount = 2;
	protected int viewType_top_view = 0;
	protected int viewType_bottom_view = 1;
	private TimeTip timeTipObj;
	private final Context context;
	private final Drawable mCommentExpendArrow;
	private final ImageFetcher mImageFetcher;
	private final AsyncMediaPlayer mediaPlay;
	private OnPopMenuClickListener onPopMenuClickListener;
	/**
	 * These two ids, together with the user-level comparison, decide whether the hold-up and
	 * release entries appear in the reply menu.
	 */
	private final int sendUserId, receiverUserId;
	/**
	 * Read once from XmppManager when the adapter is created. It is compared with reply and
	 * comment authors to offer edit, delete and pin actions.
	 */
	private final int iSelfUserId;
	private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
	/**
	 * When false, rows are disabled, avatar long-press is not attached and row taps open no menu.
	 * The flag is read at bind time and again at click time.
	 */
	private boolean canOperate = true;

	public AssemblyReplyAdapter(FragmentActivity context, ListView listView,
			int sendUserId, int receiverUserId) {
		super(context, listView);
		this.context = context;
		this.sendUserId = sendUserId;
		this.receiverUserId = receiverUserId;
		this.iSelfUserId = XmppManager.getInstance().getUserId();
		this.initHead();
		// Bounds are set to the intrinsic size because a drawable passed to setCompoundDrawables
		// is drawn only within bounds that have been set.
		mCommentExpendArrow = context.getResources().getDrawable(
				R.drawable.reply_yinyong_detail);
		mCommentExpendArrow.setBounds(0, 0,
				mCommentExpendArrow.getIntrinsicWidth(),
				mCommentExpendArrow.getIntrinsicHeight());
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
	}

	public List<AssemblyReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	public void setTopReplyList(List<AssemblyReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}

	/**
	 * Starts the list collapsed by removing the pinned copies of the top replies. setTopReplyList
	 * and the list data must already be set, and an empty or null topReplyList leaves the list
	 * unchanged.
	 */
	public void setDefaultReplyOpen() {
		if (!isTopReplyOpen && topReplyList != null && topReplyList.size() > 0)
			removeTopReplies();
	}

	public  ProcedureInfo getRequestInfoImpl() {
		return requestInfoImpl;
	}

	public void setRequestInfoImpl(ProcedureInfo requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	/**
	 * Returns null for pinned and empty-placeholder items, so they get no sticky header. Other
	 * rows get a header labelled with the formatted day of their reply time. The header TextView
	 * is stored as the view's tag so that a recycled header skips the lookup.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		AssemblyReplyInfoImpl replyInfo = getItem(position);
		View res = null;
		if ((replyInfo != null && replyInfo.getShouldTopDisplay() == 1)
				|| replyInfo.isEmpty()) {
			return res;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_sticky_header_reply, null);
			TextView holder = (TextView) convertView
					.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}

		String headerText = null;
		if (replyInfo != null) {
			String replyTime = replyInfo.getReplyTime();
			if (!Util.isNullOrEmpty(replyTime)) {
				Calendar c = parseDate(replyTime);
				headerText = formatDate(c);
				((TextView) convertView.getTag()).setText(headerText);
			}
		}
		res = convertView;
		return res;
	}

	public OnPopMenuClickListener getOnPopMenuClickListener() {
		return onPopMenuClickListener;
	}

	public void setOnPopMenuClickListener(OnPopMenuClickListener l) {
		this.onPopMenuClickListener = l;
	}

	/**
	 * Rows whose reply dates format to the same FORMAT_INTEGER string get the same id, so the
	 * sticky list groups them under one header. For example, two replies on the same day give
	 * equal strings, equal hash codes and therefore one header. Pinned and empty items get -1. A
	 * position out of range or a parse exception gives 0.
	 */
	@Override
	public long getHeaderId(int position) {
		if (position >= getCount()) {
			return 0;
		}

		try {
			AssemblyReplyInfoImpl replyInfo = getItem(position);
			long id = 0;
			if (replyInfo.isEmpty()) {
				id = -1;
			} else if (replyInfo == null) {
				id = 0;
			} else {
				if (replyInfo.getShouldTopDisplay() == 1) {
					id = -1;
				} else {
					String replyTime = replyInfo.getReplyTime();
					Calendar c = parseDate(replyTime);
					if (c != null) {
						id = Math
								.abs(FORMAT_INTEGER.format(c.getTime())
										.hashCode());
					}
				}
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * An item whose shouldTopTitleDisplay is 1 is the collapsible title row, and every other item
	 * uses the ordinary reply layout.
	 */
	@Override
	public int getItemViewType(int position) {
		AssemblyReplyInfoImpl info = getItem(position);
		return info.getShouldTopTitleDisplay() == 1 ? viewType_top_view
				: viewType_bottom_view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * Builds a new holder and view for the item's type and fills in only the fields of that
	 * layout, so the other type's fields stay null. fillView checks the type again before it
	 * touches any of them.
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
		} else {
			view = mInflater.inflate(R.layout.activity_ask_reply_item, null);
			itemHolder.textview_floor = (TextView) view
					.findViewById(R.id.textview_floor);
			itemHolder.textview_username = (TextView) view
					.findViewById(R.id.textview_username);
			itemHolder.reply_time_tv = (TextView) view
					.findViewById(R.id.reply_time_tv);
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
			itemHolder.comment_container = (LinearLayout) view
					.findViewById(R.id.comment_container);
			itemHolder.textview_content = (ReplyEmojiconTextView) view
					.findViewById(R.id.textview_content);
			itemHolder.red_dot_iv = (ImageView) view
					.findViewById(R.id.red_dot_iv);
			itemHolder.photo_rl = (RelativeLayout) view
					.findViewById(R.id.photo_rl);
			itemHolder.divider = view.findViewById(R.id.divider);
			itemHolder.container_ll = (LinearLayout) view
					.findViewById(R.id.container_ll);
			itemHolder.noResult_iv = (ImageView) view
					.findViewById(R.id.noResult_iv);
			itemHolder.textview_duty = (TextView) view
					.findViewById(R.id.textview_duty);
			itemHolder.userRole_tv = (TextView) view
					.findViewById(R.id.userRole_tv);
			// The cast requires the root of activity_ask_reply_item to be a TouchXYLinearLayout,
			// because row taps arrive through its click callback with the touch y used to place
			// the menu.
			itemHolder.rootView = (TouchXYLinearLayout) view;
			itemHolder.webUrlShareView = new WebUrlShareView(
					(FragmentActivity) context, (ViewGroup) view);
		}
		view.setTag(itemHolder);
		return view;
	}

	/**
	 * For each top reply, removes the first list element that has the same id, shouldTopDisplay 1,
	 * and is not the title row, and then stops scanning for that reply. Example: with top replies
	 * 7 and 9 and a list [title, pinned 7, pinned 9, 3, 7 with shouldTopDisplay 0], the result is
	 * [title, 3, 7].
	 */
	private void removeTopReplies() {
		if (topReplyList != null) {
			for (AssemblyReplyInfoImpl i : topReplyList) {
				List<AssemblyReplyInfoImpl> res = getList();
				for (Iterator<AssemblyReplyInfoImpl> it = res.iterator(); it
						.hasNext();) {
					AssemblyReplyInfoImpl r = it.next();
					if (r.getId() == i.getId()
							&& r.getShouldTopDisplay() == 1
							&& r.getShouldTopTitleDisplay() != 1) {
						it.remove();
						break;
					}
				}
			}
		}

	}

	/**
	 * The title-row branch draws the expand/collapse control. The reply branch resets the row and
	 * then binds either the base reply (resent case) or the item itself, followed by avatar,
	 * comments, quotes and cached upload progress.
	 */
	@Override
	public void fillView(ItemHolder holder, final AssemblyReplyInfoImpl info,
			final int position) {
		int viewType = getItemViewType(position);
		if (viewType == viewType_top_view) {
			holder.top_reply_title_tv.setText(info.getContent());
			
			Drawable arraw = null;
			String text;
			// Open shows an up arrow, the collapse label and the highlighted divider. Closed shows
			// a down arrow, the expand label and the normal border colour.
			if (isTopReplyOpen) {
				arraw = mContext.getResources().getDrawable(
						R.drawable.abc_button_top);
				text = "收起";
				holder.divider.setBackgroundColor(mContext.getResources()
						.getColor(R.color.reply_top_divider));
			} else {
				arraw = mContext.getResources().getDrawable(
						R.drawable.abc_button_down);
				text = "展开";
				holder.divider.setBackgroundColor(mContext.getResources()
						.getColor(R.color.border));
			}
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
					arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw,
					null);
			holder.top_right_reply_tv.setText(text);

			// The label set here comes from the state before the toggle. The notifyDataSetChanged
			// that follows rebinds the row, which then redraws it from the new state.
			holder.top_operator_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable arraw = null;
					String text;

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
					holder.top_right_reply_tv.setCompoundDrawables(null, null,
							arraw, null);
					holder.top_right_reply_tv.setText(text);

					// With no top replies the tap changes nothing, so the flag cannot drift away
					// from the list's contents.
					if (topReplyList != null && topReplyList.size() > 0) {

						if (isTopReplyOpen) {
							isTopReplyOpen = false;
							removeTopReplies();
						} else {
							isTopReplyOpen = true;

							// Opening replaces list element 0 with the whole topReplyList, so
							// positions 0 to topReplyList.size()-1 then hold the top replies. The
							// tinting in the reply branch depends on that layout.
							getList().remove(0);
							getList().addAll(0, topReplyList);
						}
						notifyDataSetChanged();
					}

				}
			});
		} else {
			// Every bind first hides the placeholder image, content and divider, so that a row
			// shows only the state chosen below.
			holder.noResult_iv.setVisibility(View.GONE);
			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			if (info.isEmpty()) {
				holder.noResult_iv.setVisibility(View.VISIBLE);
			} else {
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				// While the top section is open, positions below topReplyList.size() get the top
				// background and divider colours. For example, with 3 top entries, positions 0 to
				// 2 are tinted and position 3 is not.
				if (isTopReplyOpen) {
					if (position < topReplyList.size()) {
						holder.photo_rl
								.setBackgroundColor(mContext.getResources()
										.getColor(R.color.reply_top_bg));
						holder.divider.setBackgroundColor(mContext
								.getResources().getColor(
										R.color.reply_top_divider));
					} else {
						holder.photo_rl
								.setBackgroundColor(mContext.getResources()
										.getColor(R.color.reply_normal_bg));
						holder.divider.setBackgroundColor(mContext
								.getResources().getColor(R.color.border));
					}
				} else {
					holder.photo_rl.setBackgroundColor(mContext.getResources()
							.getColor(R.color.reply_normal_bg));
					holder.divider.setBackgroundColor(mContext.getResources()
							.getColor(R.color.border));
				}

				if (info.getIsShowRedDot() == 1) {
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the dot's space, so the layout does not
					// shift between rows with and without the dot.
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}

				// The quote, text, floor label and share view are cleared before binding because
				// the branches below set them only when data is present.
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setUiReplyBarView(getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);
				// Collects the attachments from the base reply or from this reply, and is handed
				// to content_uv once the branch is done.
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// Resent reply: the time and username come from this item, while content,
				// attachments, quote and share detection come from the base reply. The time is
				// shown without a year and with the resend suffix.
				if (info.getBaseReplyInfoImpl() != null) {
					String addtime = info
							.getReplyTime();
					try {
						Date d = SDF.parse(addtime);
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
					List<Attachment> attachemnts = info
							.getBaseReplyInfoImpl().getAttachments();
					if (attachemnts != null && attachemnts.size() > 0) {
						rc.setAtts(attachemnts);
					}

					String refContent = info.getBaseReplyInfoImpl()
							.getRefContent();
					if (!Util.isNullOrEmpty(refContent)) {
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(refContent);
					}

					// The floor label appears only for a positive globalNo, for example 12 gives
					// 第12条.
					if (info.getGlobalNo() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format(
								"第%s条", info.getGlobalNo()));
					}

					// URL-share content replaces both the plain text and the quote with the share
					// card.
					if (holder.webUrlShareView.isUrlShareContent(content)) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(content);
					}
				} else {
					holder.textview_username.setText(info.getUsername());
					String replyTime = info.getReplyTime();
					try {
						Date d = SDF.parse(replyTime);
						// Pinned rows have no sticky header, so they show the full date. Other
						// rows show only hour and minute because their header already gives the
						// day.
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
					if (info.getAttachments() != null
							&& info.getAttachments().size() > 0) {
						rc.setAtts(info.getAttachments());
					}

					String refContent = info.getRefContent();
					if (!Util.isNullOrEmpty(refContent)) {
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(refContent);
					}

					if (info.getGlobalNo() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						if (info.getIsTop() == 0) {
							holder.textview_floor.setText(String.format(
									"第%s条", info.getGlobalNo()));
						} else {
							holder.textview_floor.setText(String.format(
									"第%s条", info.getGlobalNo()));
						}
					}
					if (holder.webUrlShareView.isUrlShareContent(info
							.getContent())) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info.getContent());
					}
				}
				holder.imageview_avator.setUserId(info.getUserId());
				// The listener is cleared first so that a row bound while canOperate is false does
				// not keep an earlier long-press handler.
				holder.imageview_avator.setOnHeadLongClickListener(null);
				if (canOperate) {
					holder.imageview_avator
							.setOnHeadLongClickListener(onHeadLongClickListener);
				}
				Drawable head = getHead(info.getSex());
				// A blank or null avatar path falls back to the sex-based default image. Otherwise
				// the image is loaded from the path with the .90.png suffix.
				if (info.getAvatar() != null
						&& !info.getAvatar().trim().equals("")) {
					loadUserImageHeader(info.getAvatar() + ".90.png",
							holder.imageview_avator, info.getSex());
				} else {
					holder.imageview_avator.setImageDrawable(head);
				}

				holder.textview_username
						.setCompoundDrawables(
								getClientIcon(info.getClient()), null,
								null, null);

				holder.textview_username.setCompoundDrawablePadding(0);

				// Shows department and role joined by a dash, and shows nothing when the
				// department is empty.
				if (!Util.isNullOrEmpty(info.getDepartName())) {
					holder.textview_duty.setText(info.getDepartName() + "-"
							+ info.getRoleName());
				} else {
					holder.textview_duty.setText(null);
				}

				holder.userRole_tv.setText("");
				if (!Util.isNullOrEmpty(info.getUserStateName())) {
					holder.userRole_tv.setText("(" + info.getUserStateName()
							+ ")");
				}
				// Sets up the attachment view with its position, cache and item key, registers it
				// with the shared content processor, and then hands it the collected attachments.
				holder.content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getId());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);
				contentProcessers.setItemContentView(holder.content_uv);

				// The click handler checks canOperate again when the tap happens, because the flag
				// may change after the row was bound.
				holder.rootView.setEnabled(canOperate);
				holder.rootView
						.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {

							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								if (canOperate) {
									showReplyCommand(holder, info, position, v,
											y);
								}
							}
						});

				// Main comments use the cached comment_common path and the main comment layout.
				// Event handling is enabled, so the author gets an edit/delete menu.
				setMainCommentView(info, holder.comment_container, true,
						"comment_common", UIReplyItemContentView.ViewType.TYPE2,
						position);

				// The quote panel is reset and emptied on every bind, so views from an earlier
				// bind are never left inside it.
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();

				// A resent reply may carry its quotes only on the base reply, so both sources
				// enable the quote toggle.
				boolean isBaseHasRefRefplies = info.getBaseReplyInfoImpl() != null
						&& info.getBaseReplyInfoImpl().getRefReplies() != null
						&& info.getBaseReplyInfoImpl().getRefReplies().size() != 0;
				if ((info.getRefReplies() != null && info.getRefReplies()
						.size() > 0) || isBaseHasRefRefplies) {
					holder.reference_contaniner.setVisibility(View.VISIBLE);
					if (info.getRefReplies() != null
							&& info.getRefReplies().size() > 0) {
						// The label names the globalNo of the last quoted reply. For example,
						// quotes numbered 3 and 5 give 引用第5条.
						holder.openCloseReference_tv.setText("引用第"
								+ info.getRefReplies()
										.get(info.getRefReplies().size() - 1)
										.getGlobalNo() + "条");
					} else if (isBaseHasRefRefplies) {
						holder.openCloseReference_tv.setText("引用第"
								+ info.getBaseReplyInfoImpl().getRefReplies()
										.get(info.getBaseReplyInfoImpl().getRefReplies().size() - 1)
										.getGlobalNo() + "条");
					}
					// Restores the expanded state saved for this position, so an open quote panel
					// stays open after notifyDataSetChanged.
					Boolean obj = referenceOpenh.get(position);
					if (obj != null) {
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info, holder.frame_reference,
								position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv
								.setImageResource(R.drawable.reply_down);
					}
					// Toggles the panel. Expanding builds the floor views and records the
					// position, and collapsing removes them and drops the record.
					holder.reference_contaniner
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Boolean obj = referenceOpenh.get(position);
									if (obj == null) {
										holder.frame_reference
												.setVisibility(View.VISIBLE);
										setReplyRefrenceView(info,
												holder.frame_reference,
												position);
										referenceOpenh.put(position, true);
										holder.reference_iv
												.setImageResource(R.drawable.reply_up);
									} else {
										holder.frame_reference.removeAllViews();
										holder.frame_reference
												.setVisibility(View.GONE);
										referenceOpenh.remove(position);
										holder.reference_iv
												.setImageResource(R.drawable.reply_down);
									}
								}
							});
				}
				// Puts back the upload progress saved by updatePercentView, using the same key
				// form. For example, reply 57 with attachment 0 reads 57_0_ followed by TYPE1's
				// string form. A missing entry returns null, which clears the text.
				if (info.getAttachments() != null
						&& info.getAttachments().size() > 0) {
					for (int i = 0; i < info.getAttachments().size(); i++) {
						View v = holder.content_uv.getChildAt(i);
						if (v != null) {
							TextView upload_percent_tv = (TextView) v
									.findViewById(R.id.upload_percent_tv);
							String key = info.getId()
									+ "_"
									+ i
									+ "_"
									+ UIReplyItemContentView.ViewType.TYPE1;
							String percent = percentCache.get(key);
							if (upload_percent_tv != null) {
								upload_percent_tv.setText(percent);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 更新数据
	 */
	public void updateItem(AssemblyReplyInfoImpl replyInfoImpl) {
		// Searches three places for the edited reply id: top-level items, the base reply of resent
		// items, and each item's quoted replies. It updates every match in place before one
		// refresh.
		List<AssemblyReplyInfoImpl> replies = getList();

		if (replies != null) {
			for (AssemblyReplyInfoImpl ri : replies) { // 回复
				if (ri.getId() == replyInfoImpl.getId()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				AssemblyReplyInfoImpl baseReply = ri.getBaseReplyInfoImpl();
				if (baseReply != null && baseReply.getId() == replyInfoImpl.getId()) { // 重发回复
					updateReplyInfo(replyInfoImpl, baseReply);
				}

				List<AssemblyReplyInfoImpl> replyRefs = ri.getRefReplies();
				if (replyRefs != null) { // 被引用的回复
					for (AssemblyReplyInfoImpl reply : replyRefs) {
						if (reply.getId() == replyInfoImpl.getId()) {
							updateReplyInfo(replyInfoImpl, reply);
						}
					}
				}
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Copies only content, attachments, attachment ids, comments and the hold-up flag. All other
	 * fields of the old object keep their values.
	 */
	private void updateReplyInfo(AssemblyReplyInfoImpl newr,
			AssemblyReplyInfoImpl oldr) {
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttIds(newr.getAttIds());
		oldr.setComments(newr.getComments());
		oldr.setIsTop(newr.getIsTop());
	}

	/**
	 * Builds the reply menu from resource ids in display order, and the chosen id is passed to
	 * onPopMenuClickListener with the item and position. Copy appears only for non-empty content
	 * and share is always last. The remaining entries depend on authorship, position and the
	 * user's relation to the request.
	 */
	private void showReplyCommand(final ItemHolder holder,
			final AssemblyReplyInfoImpl info, final int position, View v, int y) {
		List<Integer> ids = new ArrayList<Integer>();
		if (info.getContent() != null && !info.getContent().equals("")) {
			ids.add(R.id.textview_content_menu_copy);
		}
		ids.add(R.id.textview_reply_content_menu_reference);
		ids.add(R.id.textview_reply_content_menu_comment);
		ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
		int replyUserId = info.getUserId();
		int baseReplyUserId = 0;
		if (info.getBaseReplyInfoImpl() != null) {
			baseReplyUserId = info.getBaseReplyInfoImpl().getUserId();
		}
		// For a resent reply, edit and delete follow the base reply's author instead of the item's
		// own author.
		if (baseReplyUserId == 0) {
			if (replyUserId == this.iSelfUserId) {
				ids.add(R.id.textview_content_menu_edit);
				ids.add(R.id.textview_content_menu_delete);
			}
		} else {
			if (baseReplyUserId == this.iSelfUserId) {
				ids.add(R.id.textview_content_menu_edit);
				ids.add(R.id.textview_content_menu_delete);
			}
		}

		int level = UserUtils.CompareUserLevel(iSelfUserId, sendUserId);
		// The pin entry is offered for the user's own replies except at position 0.
		if (replyUserId == this.iSelfUserId && position != 0) {
			ids.add(R.id.textview_reply_content_menu_top);
		}
		if (baseReplyUserId != 0 && replyUserId == this.iSelfUserId) {
			ids.add(R.id.textview_reply_content_menu_untop);
		}

		// The sender, the receiver, or a user for whom CompareUserLevel returns a negative value
		// can hold up or release a reply. A resent reply's state is read from its base reply.
		if (iSelfUserId == sendUserId || iSelfUserId == receiverUserId
				|| level < 0) {
			if (info.getBaseReplyInfoImpl() != null) {
				if (info.getBaseReplyInfoImpl().getIsTop() == 0) {
					ids.add(R.id.textview_reply_content_menu_holdup);
				} else {
					ids.add(R.id.textview_reply_content_menu_unholdup);
				}
			} else {
				if (info.getIsTop() == 0) {
					ids.add(R.id.textview_reply_content_menu_holdup);
				} else {
					ids.add(R.id.textview_reply_content_menu_unholdup);
				}
			}
		}
		ids.add(R.id.textview_reply_content_menu_share);
		BaseContextMenu dialog = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
		dialog.setOnContentMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int resid = v.getId();
				if (onPopMenuClickListener != null) {
					onPopMenuClickListener.onPopMenuClickListener(info,
							position, resid);
				}
			}
		});
		dialog.show(v, y);
	}

	/**
	 * Stores the progress first so that a later rebind can restore it, then updates the visible
	 * TextView when the row is currently on screen.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId,
			int viewIndex, String percent, UIReplyItemContentView.ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex,
				viewType, R.id.upload_percent_tv);
		if (v != null) {
			((TextView) v).setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, final List<Attachment> attachs, UIReplyItemContentView.ViewType viewType) {

	}

	/**
	 * Tapping the clip that is playing stops it. Tapping any other clip stops current playback and
	 * starts this one. The label's original text is kept in its tag the first time, so that
	 * completion can restore it.
	 */
	@Override
	public void playVoice(int itemInfoPosition, int itemInfoId, int viewIndex,
			final Attachment att, UIReplyItemContentView.ViewType viewType) {

		final TextView v = (TextView) getItemUpdateView(itemInfoPosition, itemInfoId,
				viewIndex, viewType, R.id.att_name_tv);
		String originalContent = (String) v.getTag();
		if (originalContent == null) {
			v.setTag(v.getText().toString());
		}

		final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		String time = playVoiceOpenh.get(key);

		// A stored time for this key means this clip is playing, so the tap acts as stop.
		if (time != null) {
			// 停止播放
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
			mediaPlay
					.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

						@Override
						public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
							// After the player is ready, a timer updates the label on each tick
							// and records the elapsed time under the key. This marks the clip as
							// playing for the next tap.
							if (v != null) {
								timeTipObj
										.setTimeTipEvent(new TimeTip.TimeTipEvent() {
											@Override
											public void rest() {
												v.setText("00:00:00");
											}
											@Override
											public void onTip(String time) {
												v.setText(time);
												playVoiceOpenh.put(key, time);
											}
										}).start();

							}
						}

						@Override
						public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
							// On completion the state is cleared, the timer is stopped and the
							// label text saved in the tag is put back.
							playVoiceOpenh.clear();
							timeTipObj.stop();
							v.setText((String) v.getTag());
						}

						@Override
						public void onPlayError(AsyncMediaPlayer.Command cmd) {
							// On error the label shows a file-error message and the playing state
							// is cleared.
							v.setText("文件错误");
							playVoiceOpenh.clear();
							timeTipObj.stop();
						}
					});
			// Plays the attachment's local file on the music stream and passes itemInfoId to the
			// player.
			mediaPlay.play(mContext, att.localPath, false,
					AudioManager.STREAM_MUSIC, itemInfoId);
		}
	}

	/**
	 * The layout used for comments under quoted replies, while main comments use
	 * reply_main_comment_item.
	 */
	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Binds an item's main comments with the main comment layout. All other behaviour comes from
	 * setCommentView.
	 */
	public void setMainCommentView(AssemblyReplyInfoImpl item,
			ViewGroup comment_container, boolean enableEvent, String tag,
			UIReplyItemContentView.ViewType viewType, int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType,
				position, R.layout.reply_main_comment_item);
	}

	/**
	 * Rebuilds a comment container from cache or from the item's comments. For a resent reply the
	 * base reply's comments are used. Only the comment_common tag is read from and written to the
	 * view cache, and a container with no comments stays hidden.
	 */
	@Override
	public void setCommentView(AssemblyReplyInfoImpl item,
			ViewGroup comment_container, final boolean enableEvent, String tag,
			UIReplyItemContentView.ViewType viewType, final int itemInfoPosition,
			int layoutResId) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		if (item.getBaseReplyInfoImpl() != null)
			item = item.getBaseReplyInfoImpl();// 重发将原回复的批注赋给重发回复的批注
		if (tag.equals("comment_common")) {
			// Cache key is tag + "_" + position + "_" + id. For example, position 3 and id 57 give
			// "comment_common_3_57".
			List<View> fcacheViews = viewCache.getArrayCacheView(tag + "_"
					+ itemInfoPosition + "_" + item.getId());
			if (fcacheViews != null) {
				int i = 0;
				for (View v : fcacheViews) {
					// A View can have only one parent, so a cached view still attached to an
					// earlier container is detached first. Otherwise addView would throw.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					comment_container.addView(v);
					i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: " + tag
							+ "_" + itemInfoPosition + item.getId()
							+ ",from cache..");
				}
				if (i > 0)
					comment_container.setVisibility(View.VISIBLE);
				return;
			}
		}
		List<AssemblyCommentInfoImpl> ttcomments = item.getComments();
		if (ttcomments != null) {
			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			final AssemblyReplyInfoImpl titem = item;
			for (final AssemblyCommentInfoImpl t : ttcomments) {
				TouchXYRelativeLayout view = (TouchXYRelativeLayout) View
						.inflate(mContext, layoutResId, null);
				TextView textview_username = (TextView) view
						.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view
						.findViewById(R.id.commment_time_tv);
				UIReplyItemContentView content_uv = (UIReplyItemContentView) view
						.findViewById(R.id.content_uv);
				JumpImageView photoView = (JumpImageView) view
						.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserId());
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
				view.setId(t.getId());
				// The author name is appended in the highlight colour, using a span that covers
				// the whole name.
				SpannableStringBuilder builder = new SpannableStringBuilder(
						t.getUserName());
				ForegroundColorSpan styleSpan = new ForegroundColorSpan(
						mContext.getResources()
								.getColor(R.color.text_highlight));
				builder.setSpan(styleSpan, 0, t.getUserName().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);

				textview_username
						.setCompoundDrawables(
								getClientIcon(t.getClient()), null, null,
								null);

				textview_username.setCompoundDrawablePadding(0);

				// Shows the comment's update time reformatted, or the raw string if it cannot be
				// parsed.
				String commentTime = t.getUpdateTime();
				try {
					Date d = SDF.parse(commentTime);
					commentTime = PARSE_DATE.format(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
				commment_time_tv.setText(commentTime);

				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				textview_content.parse(t.getCommentContent());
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

				// Only the comment's own author gets the menu, and only when enableEvent is true.
				// Edit opens RequestReplyCommentEditActivity with the comment and its reply.
				view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						if (enableEvent
								&& t.getUserId() == iSelfUserId) {
							List<Integer> ids = new ArrayList<Integer>();
							ids.add(R.id.textview_content_menu_edit);
							ids.add(R.id.textview_content_menu_delete);
							BaseContextMenu contextMenu = new ReplyContextMenu(
									mContext,
									R.layout.view_context_reply_menu,
									ids.toArray(new Integer[0]));

							contextMenu
									.setOnContentMenuItemClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int resid = v.getId();

											if (resid == R.id.textview_content_menu_edit) {
												Intent i = new Intent();
												i.setClass(
														mContext,
														RequestReplyCommentEditActivity.class);
												i.putExtra(
														"commentInfoImpl",
														t);
												// titem is captured after the base-reply swap, so
												// for a resent reply the editor receives the base
												// reply.
												i.putExtra("replyInfoImpl",
														titem);
												mContext.startActivity(i);

											} else if (resid == R.id.textview_content_menu_delete) {
												DialogTitleWithContent
														.getInstance(
																"提示",
																"确认要删除该条批注吗？",
																new DialogTitleWithContent.OnSubmitClickListener() {
																	@Override
																	public void onSubmitClick() {

																	}
																})
														.show(((FragmentActivity) mContext)
																.getSupportFragmentManager(),
																"DialogFragmentChat");
											}
										}
									});
							contextMenu.show(v, y);
						}
					}
				});

			}
			// Views are cached only when at least one comment was built, so an empty comment list
			// is rebuilt on the next bind.
			if (n > 0) {
				if (tag.equals("comment_common")) {
					viewCache.putArrayCacheView(tag + "_"
							+ itemInfoPosition + "_" + item.getId(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fills the quote panel with one floor per quoted reply, taken from the base reply when the
	 * item is resent. The cache id stays the item's own id. frame_reference must be a FloorView,
	 * and with no quotes the panel is left as it is.
	 */
	private void setReplyRefrenceView(AssemblyReplyInfoImpl item,
			ViewGroup frame_reference, int position) {
		int cacheId = item.getId();
		AssemblyReplyInfoImpl impl = item.getBaseReplyInfoImpl() != null ? item
				.getBaseReplyInfoImpl() : item;

		List<FloorView.FloorReply<AssemblyReplyInfoImpl>> floorReplys = new ArrayList<FloorView.FloorReply<AssemblyReplyInfoImpl>>();
		List<AssemblyReplyInfoImpl> refinfos = impl.getRefReplies();
		int n = 0;
		if (refinfos != null) // 被引用的回复
			for (AssemblyReplyInfoImpl info : refinfos) {
				// Floor numbers follow the order of the quote list, starting at 0.
				FloorView.FloorReply<AssemblyReplyInfoImpl> fr = converFloorReplyFrom(
						info, n);
				floorReplys.add(fr);
				n++;
			}
		if (n > 0) {
			FloorView<AssemblyReplyInfoImpl> floorView = (FloorView<AssemblyReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
			Drawable drawer = mContext.getResources().getDrawable(
					R.drawable.reply_comment_bound);
			floorView.setDrawer(drawer);
			floorView.init();
		}
	}

	/**
	 * Converts a quoted reply into a FloorReply of type 1 whose refId equals its own id. The reply
	 * time is reformatted when it parses, and the raw string is kept otherwise.
	 */
	private FloorView.FloorReply<AssemblyReplyInfoImpl> converFloorReplyFrom(
			AssemblyReplyInfoImpl f, int floorNum) {
		FloorView.FloorReply<AssemblyReplyInfoImpl> fr = new FloorView.FloorReply<AssemblyReplyInfoImpl>();
		fr.id = f.getId();
		fr.type = 1;
		fr.refId = f.getId();
		fr.userId = f.getUserId();
		fr.globalNo = f.getGlobalNo();
		fr.userName = f.getUsername();
		fr.replyTime = f.getReplyTime();
		try {
			Date d = SDF.parse(f.getReplyTime());
			fr.replyTime = PARSE_DATE.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fr.refContent = f.getRefContent();
		fr.commentCount = f.getCommentCount();
		fr.floorNum = floorNum;
		fr.content = f.getContent();
		fr.atts = f.getAttachments();
		fr.client = f.getClient();
		fr.reply = f;
		return fr;
	}

	/**
	 * Stops the timer and the player and clears the playing state. Hosts call it so that audio
	 * does not continue after the list is gone.
	 */
	public void stopMediaPlay() {
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
		if (playVoiceOpenh != null) {
			playVoiceOpenh.clear();
		}
		if (mediaPlay != null) {
			mediaPlay.stop();
		}
	}

	/**
	 * Receives the reply, its position and the resource id of the chosen menu entry.
	 */
	public interface OnPopMenuClickListener {
		public void onPopMenuClickListener(AssemblyReplyInfoImpl replyInfo,
				int position, int menuId);
	}

	public interface OnLoadingBtnClickListener {
		public void onLoadingBtnClick();
	}

	public void setOnHeadLongClickListener(
			JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}

	/**
	 * Removes the reply from both topReplyList and the shown list. When only one entry remains in
	 * topReplyList, list element 0 is removed and topReplyList is emptied. For example, with two
	 * entries, removing one leaves one, so the first list row goes too.
	 */
	public void topReplyListRemove(AssemblyReplyInfoImpl info) {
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

	 /**
	  * Holds the views of either layout. Only the fields of the inflated layout are set, and the
	  * top_ fields belong to the title row.
	  */
	 class ItemHolder {
		TextView reply_time_tv;
		JumpImageView imageview_avator;
		TextView textview_username;
		TextView textview_floor;
		TextView textview_ref_content;
		ReplyEmojiconTextView textview_content;
		UIReplyItemContentView content_uv;
		LinearLayout reference_contaniner;
		TextView openCloseReference_tv;
		ViewGroup frame_reference;
		LinearLayout comment_container;
		WebUrlShareView webUrlShareView;
		ImageView red_dot_iv;
		RelativeLayout photo_rl;
		View divider;
		LinearLayout container_ll;
		ImageView reference_iv;
		ImageView noResult_iv;
		TextView textview_duty;
		TextView userRole_tv;
		TouchXYLinearLayout rootView;

		TextView top_reply_title_tv;
		TextView top_right_reply_tv;
		LinearLayout top_operator_ll;
	}
}
