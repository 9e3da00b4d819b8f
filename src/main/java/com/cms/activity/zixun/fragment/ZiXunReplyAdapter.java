/*
 * Binds reply records (ReplyData) to a sticky-header ListView, grouping rows under date headers
 * and choosing per row between a compact layout for deleted replies and a full reply layout.
 * fillView fills a full row from the reply itself or, when it is a resend, from its baseReplyData,
 * then builds its comment list through setCommentView and, on demand, its quoted-reply floors
 * through setReplyRefrenceView. Comment views built under the "comment_common" tag are kept in the
 * inherited viewCache, and whether a row's quoted block is open is kept in referenceOpenh, keyed
 * by list position. Voice attachments share one AsyncMediaPlayer, so starting a clip stops
 * whatever was playing. Deleting a comment sends a request to the server and, on success, prunes
 * that comment id from every loaded reply before refreshing the list.
 */
package com.cms.activity.zixun.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.zixun.ZiXunReplyRefAddActivity;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.activity.zixun.bean.ZixunReplyBean.Comment;
import com.cms.activity.zixun.bean.ZixunReplyBean.ReplyData;
import com.cms.adapter.ReplyBaseAdapter;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.JumpImageView.OnHeadLongClickListener;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ReplyContent;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.FloorView.FloorReply;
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
 * Besides the sticky-header contract, implements FloorView.IFloorView so that a FloorView built
 * for quoted replies can call back into this adapter's setCommentView to draw each floor's
 * comments.
 */
public class ZiXunReplyAdapter extends ReplyBaseAdapter<ReplyData, ZiXunReplyAdapter.ItemHolder> implements StickyListHeadersAdapter, FloorView.IFloorView<ReplyData> {
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Elapsed-time ticker for the clip now playing; playVoice replaces it with a new instance for
	 * each clip it starts.
	 */
	private TimeTip timeTipObj;
	private OnHeadLongClickListener onHeadLongClickListener;
	/**
	 * When false, fillView attaches no avatar long-press listener and showReplyCommand leaves out
	 * the reference, comment, edit, delete and top/untop menu items; it only affects rows bound or
	 * tapped after the change.
	 */
	private boolean canOperate = true;

	private final Context context;
	/**
	 * Read once at construction and compared with reply, base-reply and comment authors to decide
	 * which menu items the current user gets.
	 */
	private final int iSelfUserId;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Holds the key "itemInfoId_viewIndex_viewType" of the clip now playing, mapped to its last
	 * elapsed-time text; the entry appears only on the first timer tick and is cleared on stop,
	 * completion and error, so playVoice reads its presence as "this clip is playing".
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<String, String>();
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<Integer, Boolean>();
	/**
	 * Last upload-percent text per attachment view, keyed the same way as playVoiceOpenh.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();

	private int singleUserId;
	/**
	 * Must be set before a comment's edit or delete action runs, because those handlers call
	 * getConsultInfo on it.
	 */
	private ZiXunBean requestInfoImpl;
	private int moduleid;
	private List<SubjectReplyInfoImpl> topReplyList;
	private OnPopMenuClickListener onPopMenuClickListener;
	/**
	 * Progress dialog shown while deleteComment waits for the server; replaced on each call.
	 */
	private ProgressDialog dialog;
	private boolean isTopReplyOpen = false;
	/**
	 * Bounds are set here because TextView.setCompoundDrawables draws nothing for a drawable
	 * without bounds.
	 */
	private final Drawable mCommentExpendArrow;

	/**
	 * ListView recycles views per type, so every value getItemViewType returns must lie in
	 * 0..viewTypeCount-1; the three constants below are 0, 1 and 2.
	 */
	protected int viewTypeCount = 3;
	protected int viewType_bottom_view = 0;
	protected int viewType_top_view = 1;
	protected int viewType_del_view = 2;

	/**
	 * The context must be a FragmentActivity: getView casts it for WebUrlShareView and the comment
	 * delete dialog uses its support fragment manager.
	 */
	public ZiXunReplyAdapter(FragmentActivity context, ListView parentListView) {
		super(context, parentListView);
		this.context = context;
		iSelfUserId = XmppManager.getInstance().getUserId();
		initHead();
		mCommentExpendArrow = context.getResources().getDrawable(R.drawable.reply_yinyong_detail);
		mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(), mCommentExpendArrow.getIntrinsicHeight());
		mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
	}

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}

	public boolean isTopReplyOpen() {
		return isTopReplyOpen;
	}

	public void setSingleUserId(int userId) {
		this.singleUserId = userId;
	}

	public void setRequestInfoImpl(ZiXunBean requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	/**
	 * Returns null for null or empty placeholder rows, so they get no header. The header's
	 * TextView is stored as the view's tag so a recycled header is refilled without another
	 * findViewById; when the reply time is null or empty, a recycled header keeps its old text.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View result = null;
		ReplyData info = getItem(position);
		if (info != null && !info.isEmpty) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_sticky_header_reply, null);
				TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
				convertView.setTag(holder);
			}
			if (info != null) {
				String replyTime = info.getReplyTime();
				if (!Util.isNullOrEmpty(replyTime)) {
					// parseDate yields the current time when the string does not parse, so such a
					// row gets today's header text.
					String headerDate = formatDate(parseDate(replyTime));
					((TextView) convertView.getTag()).setText(headerDate);
				}
			}
			result = convertView;
		}
		return result;
	}

	public void setOnPopMenuClickListener(OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}

	public interface OnPopMenuClickListener {
		void onPopMenuClickListener(ReplyData info, int position, int resId);
	}

	public interface OnLoadingBtnClickListener {
		void onLoadingBtnClick();
	}

	/**
	 * Rows whose reply times format to the same FORMAT_INTEGER string get the same id, which is
	 * how the sticky list groups them under one header. Null and empty placeholder rows get -1; a
	 * position at or past getCount(), a null reply time or an exception leaves 0.
	 */
	@Override
	public long getHeaderId(int position) {
		long headerId = 0;
		if (position < getCount()) {
			try {
				ReplyData info = getItem(position);
				if (info == null) {
					headerId = -1;
				} else if (info.isEmpty) {
					headerId = -1;
				} else {
					String replyTime = info.getReplyTime();
					Calendar cal = parseDate(replyTime);
					if (cal != null) {
						String time = FORMAT_INTEGER.format(cal.getTime());
						// The id is the absolute value of the string hash, so equal day strings
						// always give equal ids.
						headerId = Math.abs(time.hashCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return headerId;
	}

	/**
	 * Returns null only for a null string. The Calendar is created before parsing, so when
	 * FORMAT_DATE2 fails to parse the string the method still returns a Calendar holding the
	 * current time.
	 */
	@Override
	protected Calendar parseDate(String date) {
		Calendar cal = null;
		if (date == null) {
			return null;
		}
		try {
			cal = Calendar.getInstance();
			cal.setTime(FORMAT_DATE2.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * A reply flagged deleted gets the compact layout and every other row, empty placeholders
	 * included, gets the full layout. getItem must return non-null for every position asked for
	 * here.
	 */
	@Override
	public int getItemViewType(int position) {
		// 注意 参数 position 代表第几个item (第0个 ， 第1个 ， ...)
		ReplyData item = getItem(position);
		return item.getIsDelete() ? viewType_del_view : viewType_bottom_view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * Inflates the layout for the row's type and stores the found child views in an ItemHolder set
	 * as the view's tag; which holder fields are filled depends on that type.
	 */
	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View view = null;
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
			itemHolder.content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			itemHolder.frame_reference = (ViewGroup) view.findViewById(R.id.frame_reference);
			itemHolder.reference_contaniner = (LinearLayout) view.findViewById(R.id.reference_contaniner);
			itemHolder.reference_iv = (ImageView) view.findViewById(R.id.reference_iv);
			itemHolder.openCloseReference_tv = (TextView) view.findViewById(R.id.openCloseReference_tv);
			itemHolder.comment_container = (LinearLayout) view.findViewById(R.id.comment_container);
			itemHolder.textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
			itemHolder.redpacket_rl = (RelativeLayout) view.findViewById(R.id.redpacket_rl);
			// The red-packet area, its split line and the bottom blank are hidden once at
			// creation; fillView never shows them again.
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
			// The root of activity_subject_reply_item has to be a TouchXYLinearLayout, since
			// fillView relies on its click callback to get the touch y for the reply menu.
			itemHolder.rootView = (TouchXYLinearLayout) view;
			itemHolder.webUrlShareView = new WebUrlShareView((FragmentActivity) context, (ViewGroup) view);
			itemHolder.tousername_content = (TextView) view.findViewById(R.id.tousername_content);
		}
		view.setTag(itemHolder);
		return view;
	}

	/**
	 * Deleted rows show only avatar, floor number, name, client icon and role. Full rows first
	 * reset every optional part, then fill from either the base reply (resends) or the reply
	 * itself, then set up the avatar, the attachment area, the tap menu, the comment list and the
	 * quoted-reply toggle.
	 */
	@Override
	protected void fillView(final ItemHolder holder, final ReplyData info, final int position) {
		final int viewType = getItemViewType(position);
		if (viewType == viewType_del_view) {
			Drawable head = getHead(info.getSex());
			String avator = info.getAvatar();
			Log.e("ffgsddd", "" + info.getSex());
			holder.imageview_avator.setUserId(info.getUserId());
			holder.imageview_avator.setOnHeadLongClickListener(null);
			if (canOperate) {
				holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
			}
			if (avator != null && !avator.trim().equals("")) {
				// The small avatar URL is the stored avatar path with ".90.png" appended, e.g.
				// "u/42" becomes "u/42.90.png"; a null or blank path uses the default head for the
				// user's sex.
				String strurl = info.getAvatar() + ".90.png";
				loadUserImageHeader(strurl, holder.imageview_avator, info.getSex());
			} else {
				holder.imageview_avator.setImageDrawable(head);
			}
			// The floor label is set only for a positive global number; zero or negative leaves
			// the label as the layout or a previous bind left it.
			if (info.getGlobalNo() > 0) {
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
			}
			holder.textview_username.setText(info.getUserName());
			holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.textview_username.setCompoundDrawablePadding(8);
			holder.userRole_tv.setText("(" + info.getRoleName() + ")");
		} else {
			// Holder views are reused across positions, so visibility is reset before each bind;
			// an empty placeholder ends up showing only the no-result image.
			holder.noResult_iv.setVisibility(View.GONE);
			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			if (info.isEmpty) {
				holder.noResult_iv.setVisibility(View.VISIBLE);
			} else {
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				if (info.getIsNew()) {
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				} else {
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}
				// Every optional piece of the row is hidden or blanked here so that nothing from
				// the previously bound reply survives into this one.
				holder.tousername_content.setVisibility(View.GONE);
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setUiReplyBarView(getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);
				// Collects the attachments to show; it is handed to content_uv only after the
				// content_uv keys and cache are set further down.
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// A non-null baseReplyData marks a resend: text, attachments and system message
				// come from the base reply, while the name and floor come from this row.
				if (info.baseReplyData != null) {
					String addtime = info.getReplyTime();
					try {
						// If the time fails to parse, addtime keeps the raw string.
						Date d = FORMAT_DATE2.parse(addtime);
						addtime = PARSE_DATE_NO_YEAR.format(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					int globalno = info.baseReplyData.getGlobalNo();
					// When the base reply and this row have the same global number, the time line
					// is left blank; otherwise it shows the yearless time plus a label with the
					// base number, e.g. base 5 on row 9 shows the time and "5".
					if (info.baseReplyData.getGlobalNo() == info.getGlobalNo()) {
						holder.reply_time_tv.setText("");
					} else {
						holder.reply_time_tv.setText(addtime + " 重发第" + globalno + "条");
					}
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
					if (info.getGlobalNo() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
					}
					// Share-link content replaces the plain text and system message with the share
					// card view.
					if (holder.webUrlShareView.isUrlShareContent(content)) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(content);
					}
				} else {
					// The reply time is shown in HOURMINIT_SDF format, or as the raw string if it
					// does not parse.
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
					if (holder.webUrlShareView.isUrlShareContent(info.getMobileContents())) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info.getMobileContents());
					}
				}
				// The long-press listener is cleared first so that a recycled row does not keep a
				// listener when canOperate is false.
				holder.imageview_avator.setUserId(info.getUserId());
				holder.imageview_avator.setOnHeadLongClickListener(null);
				if (canOperate) {
					holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
				}

				Drawable head = getHead(info.getSex());
				String avator = info.getAvatar();
				if (avator != null && !avator.trim().equals("")) {
					String strurl = info.getAvatar() + ".90.png";
					loadUserImageHeader(strurl, holder.imageview_avator, info.getSex());
				} else {
					holder.imageview_avator.setImageDrawable(head);
				}
				holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
				// The duty line joins department and role with a hyphen, e.g. "Sales" and
				// "Manager" give "Sales-Manager"; with no department it is cleared even when a
				// role exists.
				if (!Util.isNullOrEmpty(info.getDepartName())) {
					holder.textview_duty.setText(info.getDepartName() + "-" + info.getRoleName());
				} else {
					holder.textview_duty.setText(null);
				}
				if (!Util.isNullOrEmpty(info.getRoleName())) {
					holder.userRole_tv.setText("(" + info.getRoleName() + ")");
				} else {
					holder.userRole_tv.setText(null);
				}

				// The content view is keyed by "replyInfo" and the reply id and given the shared
				// cache and processors before setContent, then registered with contentProcessers.
				holder.content_uv.setViewType(ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getReplyId());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);

				contentProcessers.setItemContentView(holder.content_uv);

				// A tap anywhere on the row opens the reply menu at the touch's y position.
				holder.rootView.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						showReplyCommand(holder, info, position, v, y);
					}
				});
				// Main comments use the "comment_common" tag, so they go through the view cache in
				// setCommentView.
				setMainCommentView(info, holder.comment_container, true, "comment_common", ViewType.TYPE2, position);
				// The quoted block is hidden and emptied on every bind and rebuilt below only if
				// this row's references are open.
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();
				// The block appears when this reply or its base reply has references; the toggle
				// label uses the first reference's global number, taking this reply's own
				// references before the base's.
				boolean isBaseHasRefRefplies = false;
				if (info.baseReplyData != null && info.baseReplyData.refReplyDatas != null && info.baseReplyData.refReplyDatas.size() != 0) {
					isBaseHasRefRefplies = true;
				}
				if ((info.refReplyDatas != null && info.refReplyDatas.size() > 0) || isBaseHasRefRefplies) {
					holder.reference_contaniner.setVisibility(View.VISIBLE);
					if (info.refReplyDatas != null && info.refReplyDatas.size() > 0) {
						holder.openCloseReference_tv.setText("引用第" + info.refReplyDatas.get(0).getGlobalNo() + "条");
					} else if (isBaseHasRefRefplies) {
						holder.openCloseReference_tv.setText("引用第" + info.baseReplyData.refReplyDatas.get(0).getGlobalNo() + "条");
					}
					// An open state recorded for this position rebuilds the floors right away so
					// the block survives scrolling.
					Boolean obj = referenceOpenh.get(position);
					if (obj != null) {
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info, holder.frame_reference, position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv.setImageResource(R.drawable.reply_down);
					}
					// Each tap flips the state: opening builds the floors and records the
					// position, closing removes the floor views and the record.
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
	 * Looks for the given reply id at three levels of each row (the row itself, its base reply and
	 * each of its references) and copies content, attachments and comments into every match. The
	 * list is notified once after the scan, even when nothing matched; a null list does nothing.
	 */
	public void updateItem(ReplyData replyInfoImpl) {
		List<ReplyData> replies = getList();
		if (replies != null) {
			for (ReplyData ri : replies) {
				if (ri.getReplyId() == replyInfoImpl.getReplyId()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				ReplyData baseReply = ri.baseReplyData;
				if (baseReply != null && baseReply.getReplyId() == replyInfoImpl.getReplyId()) {
					updateReplyInfo(replyInfoImpl, baseReply);
				}
				List<ReplyData> replyRefs = ri.refReplyDatas;
				if (replyRefs != null) {
					for (ReplyData reply : replyRefs) {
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
	 * Copies only content, attachment list and comments; all other fields of the old reply stay as
	 * they were, and the attachment list is shared with newr, not copied.
	 */
	private void updateReplyInfo(ReplyData newr, ReplyData oldr) {
		oldr.setReplyContent(newr.getMobileContents());
		oldr.localAttachments = newr.localAttachments;
		oldr.setComments(newr.getComments());
	}

	/**
	 * Builds the menu's item ids in display order. Copy and zoom need non-empty content; the
	 * favourite item is always present. Edit and delete go to the base reply's author for a
	 * resend, otherwise to the reply's author. Top and untop go only to the reply's own author:
	 * untop for a resend, top for a non-resend not at position 0. E.g. with self id 7, a row by 7
	 * resending a reply by 3 gets untop but no edit or delete.
	 */
	private void showReplyCommand(final ItemHolder holder, final ReplyData info, final int position, View v, final int y) {
		List<Integer> ids = new ArrayList<Integer>();
		if (info.getMobileContents() != null && !info.getMobileContents().equals("")) {
			ids.add(R.id.textview_content_menu_copy);
		}
		ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
		if (canOperate) {
			ids.add(R.id.textview_reply_content_menu_reference);
			ids.add(R.id.textview_reply_content_menu_comment);
			// 回复人的用户id
			int replyUserId = info.getUserId();
			// 原回复的用户id
			int baseReplyUserId = 0;
			if (info.baseReplyData != null) {
				baseReplyUserId = info.baseReplyData.getUserId();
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

		// A broadcast with the CLOSE_FILESBAR action goes out before the menu opens.
		Intent ii = new Intent("com.cms.base.widget.CLOSE_FILESBAR");
		context.sendBroadcast(ii);
		// The chosen view id is passed with the reply and its position to onPopMenuClickListener;
		// with no listener set, picking an item does nothing.
		BaseContextMenu dialog = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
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
	 * The percent is stored under "itemInfoId_viewIndex_" plus the view type's string, e.g. item
	 * 12, view 0 gives "12_0_" followed by that string, and is written into the upload-percent
	 * TextView only if that view is currently found.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex, String percent, ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.upload_percent_tv);
		if (v != null) {
			((TextView) v).setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex, List<Attachment> attachs, ViewType viewType) {

	}

	/**
	 * Toggles playback: if this clip's key is recorded it stops everything; otherwise it stops any
	 * other clip and starts this one. The name label's first text is saved in its tag so
	 * completion can restore it.
	 */
	@Override
	public void playVoice(int itemInfoPosition, int itemInfoId, int viewIndex, Attachment att, ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.att_name_tv);
		String t = (String) v.getTag();
		if (t == null) {
			v.setTag(v.getText().toString());
		}
		final String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		String time = playVoiceOpenh.get(key);
		if (time != null) {
			mediaPlay.stop();
			if (timeTipObj != null) {
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
		} else {
			mediaPlay.stop();
			if (timeTipObj != null) {
				timeTipObj.stop();
			}

			playVoiceOpenh.clear();
			// A new timer and a new player listener are installed for each clip, so callbacks
			// always write to this clip's label and key.
			timeTipObj = new TimeTip();
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
				// The elapsed-time ticker starts only once the player reports the clip prepared; a
				// reset shows zero time and each tick updates the label and the playing key.
				@Override
				public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
					if (v != null) {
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
						}).start();
					}
				}

				// On completion the playing key is cleared, the timer stopped and the label's
				// saved original text put back.
				@Override
				public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
					playVoiceOpenh.clear();
					timeTipObj.stop();
					v.setText((String) v.getTag());
				}

				// On error the label keeps the error text rather than the original name until the
				// row is bound again.
				@Override
				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
			});

			mediaPlay.play(mContext, att.localPath, false, 3, itemInfoId);
		}
	}

	/**
	 * Layout used for comments drawn inside quoted-reply floors, as opposed to
	 * reply_main_comment_item for a row's own comments.
	 */
	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Draws a row's own comments with the main comment layout; the remaining arguments are passed
	 * through to setCommentView unchanged.
	 */
	public void setMainCommentView(ZixunReplyBean.ReplyData item, ViewGroup comment_container, boolean enableEvent,
			String tag, ViewType viewType, int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType, position, R.layout.reply_main_comment_item);
	}

	/**
	 * For a resend, the comments shown are the base reply's. Under "comment_common" a cache hit
	 * moves the stored views into the container and returns without reading the comment list;
	 * otherwise one view is inflated per comment and, for that tag, the built list is cached. The
	 * container stays hidden when no comment view is added.
	 */
	@Override
	public void setCommentView(ZixunReplyBean.ReplyData item, ViewGroup comment_container, final boolean enableEvent,
			String tag, ViewType viewType, int itemInfoPosition, int layoutResId) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		if (item.baseReplyData != null) {
			item = item.baseReplyData;
		}
		final ZixunReplyBean.ReplyData titem = item;
		if (tag.equals("comment_common")) {
			// Only the "comment_common" tag uses the view cache. The key is the tag, the
			// position and the reply id, joined by underscores: position 3 and
			// reply id 17 give "comment_common_3_17".
			List<View> fcacheViews = viewCache.getArrayCacheView(tag + "_" + itemInfoPosition + "_" + item.getReplyId());
			if (fcacheViews != null) {
				int i = 0;
				for (View v : fcacheViews) {
					// A View can have only one parent, so a cached view is detached from its old
					// container before being added here.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					comment_container.addView(v);
					i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: " + tag + "_" + itemInfoPosition + item.getReplyId()
							+ ",from cache..");
				}
				if (i > 0) {
					comment_container.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		// A null comment list leaves the container empty and hidden; the layout's root must be a
		// TouchXYRelativeLayout for the cast below.
		List<Comment> ttcomments = item.getComments();
		if (ttcomments != null) {
			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			for (final Comment t : ttcomments) {
				TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
				TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
				UIReplyItemContentView content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
				JumpImageView photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserId());
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
				// Each comment view gets its comment id as its view id.
				view.setId(t.getCommentId());
				// The commenter's name is appended in the highlight colour, the span covering the
				// whole name.
				SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
				builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)), 0, t
						.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);
				textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);
				// The time shows as "于" plus PARSE_DATE format, or as the raw string if it does
				// not parse.
				String commentTime = t.getCreateTime();
				try {
					Date d = FORMAT_DATE2.parse(commentTime);
					commentTime = "于" + PARSE_DATE.format(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
				commment_time_tv.setText(commentTime);

				// Comment attachments go through the same content view machinery as the reply's,
				// keyed by the tag and the comment id.
				ReplyContent rc = new ReplyContent();
				textview_content.parse(t.getMobileContents());
				rc.setAtts(t.localAttachments);
				content_uv.setViewType(viewType);
				content_uv.setItemInfoPosition(itemInfoPosition);
				content_uv.setViewCache(viewCache);
				content_uv.setContentProcesser(contentProcessers);
				content_uv.setItemKey(tag, t.getCommentId());
				content_uv.setUiReplyBarView(getUiReplyBarView());
				content_uv.setContent(rc);
				contentProcessers.setItemContentView(content_uv);
				comment_container.addView(view);
				cacheViews.add(view);
				n++;
				// The comment menu opens only when events are enabled and the commenter is the
				// current user; it offers edit and delete, plus zoom when the comment has text.
				view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						if (enableEvent) {
							if (t.getUserId() == iSelfUserId) {
								List<Integer> ids = new ArrayList<Integer>();
								ids.add(R.id.textview_content_menu_edit);
								ids.add(R.id.textview_content_menu_delete);
								if (!Util.isNullOrEmpty(t.getCommentContent())) {
									ids.add(R.id.textview_menu_zoom);
								}

								BaseContextMenu contextMenu = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
										ids.toArray(new Integer[0]));
								contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int resid = v.getId();
										// Edit opens ZiXunReplyRefAddActivity with the comment,
										// the owning reply (the base reply for a resend), the
										// consult id when consult info exists, and type 100.
										if (resid == R.id.textview_content_menu_edit) {
											Intent i = new Intent();
											i.setClass(mContext, ZiXunReplyRefAddActivity.class);
											i.putExtra("commentInfoImpl", t);
											i.putExtra("replyInfoImpl", titem);
											if (requestInfoImpl.getConsultInfo() != null) {
												i.putExtra("consultId",requestInfoImpl.getConsultInfo().getConsultId());
											}
											i.putExtra("type", 100);
											mContext.startActivity(i);
										} else if (resid == R.id.textview_content_menu_delete) {
											// Delete asks for confirmation first and sends the
											// request only when consult info exists.
											DialogTitleWithContent.getInstance("提示", "确认要删除该条批注吗？",
													new DialogTitleWithContent.OnSubmitClickListener() {
														@Override
														public void onSubmitClick() {
															if (requestInfoImpl.getConsultInfo() != null) {
																deleteComment(requestInfoImpl.getConsultInfo().getConsultId(),
																		titem.getReplyId(), t.getCommentId());
															}
														}
													}).show(((FragmentActivity) mContext).getSupportFragmentManager(),
													"DialogFragmentChat");
										} else if (resid == R.id.textview_menu_zoom) {
											// Zoom shows the comment's full text in
											// ShowLargeTextActivity.
											Intent i = new Intent(mContext, ShowLargeTextActivity.class);
											i.putExtra("showText", t.getCommentContent());
											mContext.startActivity(i);
										}
									}
								});
								contextMenu.show(v, y);
							}
						}
					}
				});
			}
			// Only "comment_common" lists with at least one comment are cached, so later binds of
			// that position and reply id reuse these views.
			if (n > 0) {
				if (tag.equals("comment_common")) {
					viewCache.putArrayCacheView(tag + "_" + itemInfoPosition + "_" + item.getReplyId(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows a non-cancellable progress dialog and sends consultId, replyId, commentId and client
	 * to the delete endpoint. A positive result code counts as success; anything else, or a
	 * network error, shows a failure tip. The dialog is dismissed again in onFinish.
	 */
	private void deleteComment(int consultId, final int replyId, final int commentId) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
		dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
		dialog.setMessage("正在提交...");
		dialog.show();
		String submiturl = "/Api/Consult/CommentDelete";
		String submitTAG = "ReplyRef";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("consultId", consultId + "");
		params.put("replyId", replyId + "");
		params.put("commentId", commentId + "");
		params.put("client", 3 + "");
		NetManager netManager = new NetManager(context);
		netManager.get(submitTAG, submiturl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				dialog.dismiss();
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0) {
					DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
					// Removal matches only the comment id, so a comment with that id is dropped
					// from each row's effective reply (the base for a resend) and from each of its
					// references, wherever it appears.
					List<ZixunReplyBean.ReplyData> replies = getList();
					if (replies != null) {
						for (ZixunReplyBean.ReplyData ri : replies) {
							ZixunReplyBean.ReplyData reply = ri;
							if (ri.baseReplyData != null) {
								reply = ri.baseReplyData;
							}
							removeComments(reply, commentId);
							List<ZixunReplyBean.ReplyData> refReplies = ri.refReplyDatas;
							if (refReplies != null) {
								for (ZixunReplyBean.ReplyData r : refReplies) {
									removeComments(r, commentId);
								}
							}
						}
					}
					notifyDataSetChanged();
				}else{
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
	 * Removes every comment with the given id via the iterator, which avoids the
	 * ConcurrentModificationException a for-each removal would throw; a null comment list is left
	 * alone.
	 */
	private void removeComments(ReplyData reply, int commentId) {
		List<Comment> comments = reply.getComments();
		if (comments != null) {
			Iterator<Comment> it = comments.iterator();
			while (it.hasNext()) {
				Comment t = it.next();
				if (t.getCommentId() == commentId) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Builds floors from the base reply's references for a resend, otherwise from the reply's own,
	 * numbering them from 0 in list order, while the cache id is always the row's own reply id.
	 * With no references nothing is set up; frame_reference must be a FloorView.
	 */
	private void setReplyRefrenceView(ZixunReplyBean.ReplyData item, ViewGroup frame_reference, int position) {
		int cacheId = item.getReplyId();
		ZixunReplyBean.ReplyData data;
		if (item.baseReplyData != null) {
			data = item.baseReplyData;
		} else {
			data = item;
		}
		List<FloorReply<ZixunReplyBean.ReplyData>> floorReplys = new ArrayList<FloorReply<ZixunReplyBean.ReplyData>>();
		List<ZixunReplyBean.ReplyData> refinfos = data.refReplyDatas;
		int n = 0;
		if (refinfos != null) {
			for (ZixunReplyBean.ReplyData info : refinfos) {
				FloorReply<ZixunReplyBean.ReplyData> fr = converFloorReplyFrom(info, n);
				floorReplys.add(fr);
				n++;
			}
		}
		if (n > 0) {
			FloorView<ZixunReplyBean.ReplyData> floorView = (FloorView<ZixunReplyBean.ReplyData>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			// The floor view calls back into this adapter to draw comments for each floor.
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
			floorView.setDrawer(mContext.getResources().getDrawable(R.drawable.reply_comment_bound));
			floorView.init();
		}
	}

	/**
	 * Both id and refId hold the referenced reply's id. The reply time falls back to the raw
	 * string if it fails to parse. A null comment list counts as zero comments.
	 */
	private FloorReply<ZixunReplyBean.ReplyData> converFloorReplyFrom(ZixunReplyBean.ReplyData f, int floorNum) {
		FloorReply<ZixunReplyBean.ReplyData> fr = new FloorReply<ZixunReplyBean.ReplyData>();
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
		fr.commentCount = f.getComments() == null ? 0 : f.getComments().size();
		fr.floorNum = floorNum;
		fr.content = f.getMobileContents();
		fr.atts = f.localAttachments;
		fr.client = f.getClient();
		fr.reply = f;
		return fr;
	}

	/**
	 * Stops the ticker, forgets the playing clip and stops the player, so the next playVoice call
	 * starts a clip instead of toggling one off.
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
	 * Installed on avatars only while canOperate is true, when a row is bound.
	 */
	public void setOnHeadLongClickListener(OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}

	/**
	 * Removes the reply from the top list and from the adapter list. When that leaves exactly one
	 * entry in the top list, the adapter list's first row is removed and the top list emptied;
	 * e.g. a top list of two entries loses one, so position 0 goes too. Does nothing when
	 * topReplyList is null and does not notify the list.
	 */
	public void topReplyListRemove(ReplyData info) {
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
	 * Views found once per inflated row. Fields a layout lacks stay null, which is why fillView's
	 * deleted branch touches only the avatar, floor, name and role views.
	 */
	class ItemHolder {
		TouchXYLinearLayout rootView;
		TextView top_reply_title_tv;
		TextView top_right_reply_tv;
		TextView textview_floor;
		JumpImageView imageview_avator;
		TextView textview_username;
		TextView reply_time_tv;
		TextView textview_ref_content;
		UIReplyItemContentView content_uv;
		ViewGroup frame_reference;
		LinearLayout reference_contaniner;
		TextView openCloseReference_tv;
		LinearLayout comment_container;
		ReplyEmojiconTextView textview_content;
		RelativeLayout redpacket_rl;
		View redpacket_split_line_iv;
		LinearLayout bottom_blank_ll;
		ImageView red_dot_iv;
		RelativeLayout photo_rl;
		View divider;
		LinearLayout container_ll;
		ImageView noResult_iv;
		ImageView reference_iv;
		LinearLayout top_operator_ll;
		WebUrlShareView webUrlShareView;
		TextView tousername_content;
		TextView textview_duty;
		TextView userRole_tv;
	}
}
