/*
 * Feeds a sticky-header ListView with the replies to one request and handles the actions a user
 * can take on each reply. Each item gets one of four row layouts: the pinned-replies toggle row, a
 * standalone comment row, a deleted or reposted row, or a full reply with its content, quoted
 * replies, comments, attachments and red-packet count. Tapping a reply opens a context menu whose
 * entries depend on the current user's roles in the request. A menu choice either starts another
 * activity or runs SubmitOperator, which sends an XMPP IQ on a background thread, updates the
 * local database, and then patches the in-memory list or broadcasts a reload. The fields
 * topReplyList and isTopReplyOpen decide whether pinned replies sit at the head of the list. The
 * maps referenceOpenh, percentCache and playVoiceOpenh keep per-row UI state across rebinds.
 * requestInfoImpl must be set before any row is tapped, because menu building dereferences it.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.RequestReplyComment;
import com.cms.activity.RequestReplyCommentAddActivity;
import com.cms.activity.RequestReplyCommentEditActivity;
import com.cms.activity.RequestReplyDetailActivity;
import com.cms.activity.RequestReplyEditActivity;
import com.cms.activity.RequestReplyRefAddActivity;
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.WorkTaskReplyShare;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.activity_myspace.MySpaceAriticleDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.DashangQingkuangActivity;
import com.cms.activity.redpacket2.PayActivity;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IRequestOtherReplyProvider;
import com.cms.db.IRequestReplyProvider;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;
import com.cms.xmpp.packet.model.RequestState;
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

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Also acts as the sticky-header source, grouping rows by reply day. It is also the FloorView
 * callback that builds the comment lists inside expanded quoted replies.
 */
public class RequestReplyAdapter extends ReplyBaseAdapter<RequestReplyInfoImpl, RequestReplyAdapter.ItemHolder>
		implements StickyListHeadersAdapter, FloorView.IFloorView<RequestReplyInfoImpl> {
	private static final int iAvatorSize = 64;
	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" timestamps of replies and comments before they are
	 * reformatted for display. It is static, so every adapter instance shares it.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final FragmentActivity context;
	/**
	 * Not used for display. It is only forwarded with receiverUserId to RequestReplyDetailActivity
	 * when a comment row is tapped.
	 */
	private final int sendUserId;
	private final int receiverUserId;
	/**
	 * Read once at construction. It is compared with reply and comment authors to decide whether
	 * edit, delete and repost entries appear in menus.
	 */
	private final int iSelfUserId;

	private final Drawable mCommentExpendArrow;
	private final ImageFetcher mImageFetcher;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Maps "itemId_viewIndex_viewType" to the last elapsed-time text of the voice clip being
	 * played. It is cleared before every new playback and whenever playback stops, so it holds at
	 * most one key; a present key means that clip is playing.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<>();
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<>();
	/**
	 * Holds the last upload-progress text per attachment, keyed the same way as playVoiceOpenh.
	 * fillView re-applies it, so a rebuilt row shows current progress instead of blank text.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<>();

	private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
	/**
	 * Pinned replies. While isTopReplyOpen is true, these occupy the first topReplyList.size()
	 * positions of the list.
	 */
	private List<RequestReplyInfoImpl> topReplyList;
	/**
	 * Must be true before the tipping entry proceeds; otherwise showNoAgree explains why tipping
	 * is refused.
	 */
	public boolean agreement;
	/**
	 * When false, the tipping entry only shows a toast and stops.
	 */
	public boolean isHaveCmsGratuity;
	private RequestInfoImpl requestInfoImpl;
	/**
	 * The ticking timer for the current voice playback. It is replaced on every new playVoice call
	 * and stopped by stopMediaPlay.
	 */
	private TimeTip timeTipObj;

	public List<RequestReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	public void setTopReplyList(List<RequestReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}

	/**
	 * The current user id is taken from the XMPP session here, so the adapter must be created
	 * after login for menu ownership checks to be right.
	 */
	public RequestReplyAdapter(FragmentActivity context, ListView parentListView, int sendUserId, int receiverUserId) {
		super(context, parentListView);
		this.context = context;
		this.sendUserId = sendUserId;
		this.receiverUserId = receiverUserId;
		this.iSelfUserId = XmppManager.getInstance().getUserId();
		this.initHead();
		mCommentExpendArrow = context.getResources().getDrawable(R.drawable.reply_yinyong_detail);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic size
		// is applied once here.
		mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(),
				mCommentExpendArrow.getIntrinsicHeight());
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
	}

	/**
	 * Read by fillView to choose toggle text, arrow and colours, and flipped by the toggle row's
	 * click handler.
	 */
	private boolean isTopReplyOpen = false;

	/**
	 * While collapsed, this strips any pinned replies already present in the list. It does not
	 * call notifyDataSetChanged, so the caller must refresh.
	 */
	public void setDefaultReplyOpen() {
		if (isTopReplyOpen == false) {
			if (topReplyList != null && topReplyList.size() > 0) {
				removeTopReplies();
			}
		}
	}

	public void setIsTopReplyOpen(boolean isTopReplyOpen) {
		this.isTopReplyOpen = isTopReplyOpen;
	}

	public RequestInfoImpl getRequestInfoImpl() {
		return requestInfoImpl;
	}

	public void setRequestInfoImpl(RequestInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = null;
		RequestReplyInfoImpl info = getItem(position);
		if (info != null
				&& ((info != null && info.getShouldTopDisplay() != 1) && info.isEmpty() == false
						&& info.getShouldTopTitleDisplay() != 1)) {
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.listview_sticky_header_reply, null);
				TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
				convertView.setTag(holder);
			}
			if (info != null) {
				String replyTime = info.getReplyTime();
				if (!Util.isNullOrEmpty(replyTime)) {
					Calendar cal = parseDate(replyTime);
					String headerDate = formatDate(cal);// 该条目对应的头标题日期
					((TextView) convertView.getTag()).setText(headerDate);
				}
			}
			view = convertView;
		}
		return view;
	}

	private OnPopMenuClickListener onPopMenuClickListener;

	public OnPopMenuClickListener getOnPopMenuClickListener() {
		return onPopMenuClickListener;
	}

	public void setOnPopMenuClickListener(OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}

	@Override
	public long getHeaderId(int position) {
		long l = 0;
		if (position < this.getCount()) {
			try {
				RequestReplyInfoImpl info = this.getItem(position);
				if (info == null) {
					l = -1;
				} else if (info.isEmpty()) {
					l = -1;
				} else if (info != null && info.getShouldTopTitleDisplay() == 1) {
					l = -1;
				} else if (info != null && info.getShouldTopDisplay() == 1) {
					l = -1;
				} else {
					String replyTime = info.getReplyTime();

					Calendar cal = parseDate(replyTime);
					// 转换为保留到日
					if (cal != null) {
						l = Math.abs(FORMAT_INTEGER.format(cal.getTime()).hashCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return l;
	}

	/**
	 * getViewTypeCount returns 4, so ListView keeps a separate recycle pool for each of the type
	 * values 0 to 3 below.
	 */
	protected int viewTypeCount = 4;
	protected int viewType_top_view = 0;
	protected int viewType_bottom_view = 1;
	protected int viewType_comment_view = 2;
	protected int viewType_del_view = 3;

	@Override
	public int getItemViewType(int position) {
		RequestReplyInfoImpl item = this.getItem(position);
		return item.getShouldTopTitleDisplay() == 1 ? viewType_top_view
				: item.isComment == 1 ? viewType_comment_view
						: item.getIsDel() == 1 ? viewType_del_view : viewType_bottom_view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	protected View getView(int position) {
		final ItemHolder itemHolder = new ItemHolder();
		View view = null;
		int viewType = this.getItemViewType(position);
		if (viewType == viewType_top_view) {
			view = mInflater.inflate(R.layout.fragment_reply_top_item, null);
			itemHolder.top_operator_ll = (LinearLayout) view.findViewById(R.id.top_operator_ll);
			itemHolder.top_reply_title_tv = (TextView) view.findViewById(R.id.top_reply_title_tv);
			itemHolder.top_right_reply_tv = (TextView) view.findViewById(R.id.top_right_reply_tv);
			itemHolder.divider = view.findViewById(R.id.divider);
		} else if (viewType == viewType_comment_view) {
			view = mInflater.inflate(R.layout.reply_comment_listitem, null);
			itemHolder.commentRootview = (TouchXYRelativeLayout) view;
			itemHolder.comment_textview_username = (TextView) view.findViewById(R.id.textview_username);
			itemHolder.commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
			itemHolder.comment_content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			itemHolder.comment_photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
			itemHolder.comment_textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
			itemHolder.comment_textview_username.setSingleLine(true);
			itemHolder.comment_textview_username.setEllipsize(TextUtils.TruncateAt.END);
		} else if (viewType == viewType_del_view) {
			view = mInflater.inflate(R.layout.fragment_del_reply_page_item, null);
			itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
			itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
			itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			itemHolder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
			itemHolder.reply_time_tv = (TextView) view.findViewById(R.id.reply_time_tv);
		} else {
			view = mInflater.inflate(R.layout.activity_ask_reply_item, null);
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
			// Wraps the row's root so a reply whose content is a shared web link can show a link
			// card in place of the text.
			itemHolder.webUrlShareView = new WebUrlShareView(context, (ViewGroup) view);
			itemHolder.redpacket_split_line_iv = view.findViewById(R.id.redpacket_split_line_iv);
			// Hidden at creation. fillView shows it only when the reply has a positive gratuity
			// count.
			itemHolder.redpacket_split_line_iv.setVisibility(View.GONE);
			itemHolder.redpacket_rl = (RelativeLayout) view.findViewById(R.id.redpacket_rl);
			itemHolder.redpacket_count_tv = (TextView) view.findViewById(R.id.redpacket_count_tv);
			itemHolder.redpacketlookdetail_tv = (TextView) view.findViewById(R.id.redpacketlookdetail_tv);
		}
		view.setTag(itemHolder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, final RequestReplyInfoImpl info, final int position) {
		int viewType = this.getItemViewType(position);
		if (viewType == viewType_top_view) {
			holder.top_reply_title_tv.setText(info.getContent());
			Drawable arraw;
			String text;
			// The arrow and text describe the action the tap will take: an up arrow with "收起"
			// while expanded, and a down arrow with "展开" while collapsed. The divider colour
			// follows the same state.
			if (isTopReplyOpen) {
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
				text = "收起";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
			} else {
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
				text = "展开";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
			}

			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
			holder.top_right_reply_tv.setText(text);
			holder.top_operator_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drawable arraw;
					String text;
					// The label here is computed from the state before the flip below. The
					// notifyDataSetChanged that follows rebinds the rows.
					if (isTopReplyOpen) {
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
						text = "收起";
					} else {
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
						text = "展开";
					}

					arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
					holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
					holder.top_right_reply_tv.setText(text);

					// Expanding replaces the first list item with the whole pinned list. For
					// example, with three pinned replies, [X, B, C] becomes [p1, p2, p3, B, C].
					// Collapsing removes the pinned rows by id through removeTopReplies. With no
					// pinned replies, the tap only changes the label.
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
		} else if (viewType == viewType_comment_view) {
			holder.comment_photoView.setUserId(info.commentInfoImpl.getUserId());
			holder.comment_textview_content.setUiReplyBarView(uiReplyBarView);
			// The whole author name gets the highlight colour; the span runs from 0 to the name's
			// length.
			SpannableStringBuilder builder = new SpannableStringBuilder(info.commentInfoImpl.getUserName());
			ForegroundColorSpan storespan = new ForegroundColorSpan(
					mContext.getResources().getColor(R.color.text_highlight));
			builder.setSpan(storespan, 0, info.commentInfoImpl.getUserName().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comment_textview_username.setText(builder);
			holder.comment_textview_username
					.setCompoundDrawables(getClientIcon(info.commentInfoImpl.getClient()), null, null, null);
			holder.comment_textview_username.setCompoundDrawablePadding(0);
			String commentTime = info.commentInfoImpl.getCommentTime();
			// Server time is reformatted for display. If parsing fails, the raw string is shown
			// after the "于" prefix.
			try {
				Date d = SDF.parse(commentTime);
				commentTime = PARSE_DATE.format(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.commment_time_tv.setText("于" + commentTime);
			holder.comment_textview_content.parse(info.commentInfoImpl.getCommentContent());
			UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
			rc.setAtts(info.commentInfoImpl.getAttachments());
			holder.comment_content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE2);
			holder.comment_content_uv.setItemInfoPosition(position);
			holder.comment_content_uv.setViewCache(viewCache);
			holder.comment_content_uv.setContentProcesser(contentProcessers);
			// The "comment_common" key plus the comment id lets the content view find its cached
			// children in viewCache when the row is rebound.
			holder.comment_content_uv.setItemKey("comment_common", info.commentInfoImpl.getId());
			holder.comment_content_uv.setUiReplyBarView(getUiReplyBarView());
			holder.comment_content_uv.setContent(rc);
			contentProcessers.setItemContentView(holder.comment_content_uv);
			// Tapping a standalone comment opens the detail screen of the reply it belongs to,
			// passing the request and both user ids along.
			holder.commentRootview.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
				@Override
				public void onViewClicked(ViewGroup v, final int x, final int y) {
					Intent intent = new Intent();
					intent.setClass(mContext, RequestReplyDetailActivity.class);
					intent.putExtra("replyid", info.commentInfoImpl.getReplyId());
					intent.putExtra("requestInfoImpl", requestInfoImpl);
					intent.putExtra("sendUserId", sendUserId);
					intent.putExtra("receiverUserId", receiverUserId);
					mContext.startActivity(intent);
				}
			});
		} else if (viewType == viewType_del_view) {
			Drawable head = getHead(info.getSex());
			holder.imageview_avator.setUserId(info.getUserId());
			// The listener is cleared before it is conditionally re-attached, so a recycled avatar
			// never keeps a long-press handler while canOperate is false.
			holder.imageview_avator.setOnHeadLongClickListener(null);
			if (canOperate) {
				holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
			}
			// A blank or null avatar path falls back to the default head drawable chosen by sex.
			// Otherwise the image is fetched from the path with a fixed suffix appended.
			if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
				loadUserImageHeader(info.getAvatar() + ".90.png", holder.imageview_avator, info.getSex());
			} else {
				holder.imageview_avator.setImageDrawable(head);
			}
			// The "第N条" floor label is shown only for a positive global number.
			if (info.getGlobalNo() > 0) {
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
			}
			holder.textview_username.setText(info.getUsername());
			holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.textview_username.setCompoundDrawablePadding(8);
			if (!Util.isNullOrEmpty(info.getUserStateName())) {
				holder.userRole_tv.setText("(" + info.getUserStateName() + ")");
			} else {
				holder.userRole_tv.setText("");
			}

			holder.reply_time_tv.setVisibility(View.VISIBLE);
			// A repost carries its original as the base reply. Its time is parsed with SDF and
			// shown in hour-minute form, prefixed with "重发于" when isDel is non-zero. Plain replies
			// use Util.DATE_FORMAT and show the full date only when pinned.
			if (info.getBaseReplyInfoImpl() != null) {
				String addtime = info.getReplyTime();
				try {
					Date d = SDF.parse(addtime);
					addtime = HOURMINIT_SDF.format(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (info.getIsDel() == 0) {
					holder.reply_time_tv.setText(addtime);
				} else {
					holder.reply_time_tv.setText("重发于" + addtime);
				}
			} else {
				String replyTime = info.getReplyTime();
				try {
					Date d = Util.DATE_FORMAT.parse(replyTime);
					if (info.getShouldTopDisplay() == 1) {
						replyTime = PARSE_DATE.format(d);
					} else {
						replyTime = HOURMINIT_SDF.format(d);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.reply_time_tv.setText(replyTime);
			}
		} else {
			// ===========默认的view
			holder.noResult_iv.setVisibility(View.GONE);
			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			if (info.isEmpty()) {
				holder.rootView.setOnViewClickListener(null);
				holder.noResult_iv.setVisibility(View.VISIBLE);
			} else {
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				// While pinned replies are expanded, positions below topReplyList.size() are the
				// pinned ones and get the pinned background and divider colours.
				if (isTopReplyOpen) {
					if (position < topReplyList.size()) {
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

				if (info.getIsShowRedDot() == 1) {
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE, so the unread dot keeps its space and the layout
					// does not shift between read and unread rows.
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				// The default reference click passes the tag text to WorkTaskReplyShare.jump. Only
				// branches that set a tag make it do anything; a plain quote has no tag and does
				// nothing.
				holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = (String) v.getTag();
						if (content != null) {
							WorkTaskReplyShare share = new WorkTaskReplyShare(mContext);
							share.jump(content);
						}
					}
				});
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setUiReplyBarView(getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// For a repost, the text, attachments, quote and floor label all come from the
				// base reply. The row's own fields supply only the user and the time.
				if (info.getBaseReplyInfoImpl() != null) {
					String addtime = info.getReplyTime();
					try {
						if (addtime.contains("星期")) {
							// 形如 yyyy-MM-dd HH:mm 星期x，用一个空格替换掉星期x
							String xingqi = addtime.substring(addtime.indexOf(" "), addtime.lastIndexOf(" "));
							addtime = addtime.replace(xingqi, " ");
						}
						Date d = SDF.parse(addtime);
						addtime = HOURMINIT_SDF.format(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info.getIsDel() == 0) {
						holder.reply_time_tv.setText(addtime);
					} else {
						holder.reply_time_tv.setText("重发于" + addtime);
					}
					holder.textview_username.setText(info.getUsername());
					String content = info.getBaseReplyInfoImpl().getContent();
					// Content passes through converXmlSymbal before emoji parsing. When it ends up
					// empty, the system message is shown instead, in deep red.
					content = converXmlSymbal(content);
					if (!Util.isNullOrEmpty(content)) {
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(content);
					} else if (!TextUtils.isEmpty(info.getSystemContents())) {
						content = info.getSystemContents();
						content = converXmlSymbal(content);
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(content);
						holder.textview_content
								.setTextColor(context.getResources().getColor(R.color.common_deep_red_color));
					}
					List<Attachment> attachemnts = info.getBaseReplyInfoImpl().getAttachments();
					if (attachemnts != null && attachemnts.size() > 0) {
						rc.setAtts(attachemnts);
					}
					String refContent = info.getBaseReplyInfoImpl().getRefContent();
					if (!Util.isNullOrEmpty(refContent)) {
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(refContent);
					}
					if (info.getGlobalNo() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
					}
					// A shared web link replaces both the text and the quote with the link card.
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
						Date d = Util.DATE_FORMAT.parse(replyTime);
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
						holder.textview_content.parse(converXmlSymbal(info.getContent()));
					}
					if (info.getAttachments() != null && info.getAttachments().size() > 0) {
						rc.setAtts(info.getAttachments());
					}
					String refContent = info.getRefContent();
					// A quote in the form "label(id)" points to a shared article. For
					// "来自同事圈的分享(42)", index is 8 and index2 is 11, so circleId becomes "42" and
					// the text reads "来自同事圈的分享(点击查看原始信息)".
					if (!Util.isNullOrEmpty(refContent) || !TextUtils.isEmpty(info.getSystemContents())) {
						if (!Util.isNullOrEmpty(refContent)) {
							int index = refContent.indexOf("(");
							int index2 = refContent.indexOf(")");
							// No parenthesis and no share marker: the quote is shown as plain text
							// and keeps the default click listener set above.
							if (index < 0 && !refContent.contains("来自同事圈的分享") && !refContent.contains("来自个人空间的分享")) {
								holder.textview_ref_content.setText(refContent);
							} else {
								if (refContent.contains("来自同事圈的分享")) {
									String circleId = null;
									// Both indexes must be positive, so a quote starting with "("
									// yields no id, and the click handler below then does nothing.
									if (index > 0 && index2 > 0) {
										// The parsed id is kept for this row and read by the
										// click handler below.
										circleId = refContent.substring(index + 1, index2);
									}
									final String finalCircleId = circleId;
									// The full original quote goes into the tag; the handler only
									// checks that it is non-null before opening the article.
									holder.textview_ref_content.setTag(refContent);// 这个是点击同事圈分享时跳转用的
									if (index > 0) {
										refContent = refContent.substring(0, index);
										holder.textview_ref_content.setText(refContent + "(点击查看原始信息)");
									}
									holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String content = (String) v.getTag();
											if (content != null && !TextUtils.isEmpty(finalCircleId)) {
												Intent intent = new Intent();
												intent.setClass(context, ColleagueCircleAriticleDetailActivity.class);
												ColleagueCircleArticleInfoImpl article = new ColleagueCircleArticleInfoImpl();
												// parseInt expects only digits between the
												// parentheses; other text throws at click time.
												article.setArticleid(Integer.parseInt(finalCircleId));
												intent.putExtra("articleDetail", article);
												context.startActivity(intent);
											}
										}
									});
								} else if (refContent.contains("来自个人空间的分享")) {
									String kongjianId = null;
									if (index > 0 && index2 > 0) {
										kongjianId = refContent.substring(index + 1, index2);
									}
									holder.textview_ref_content.setTag(refContent);
									if (index > 0) {
										refContent = refContent.substring(0, index);
									}
									holder.textview_ref_content.setText(refContent + "(点击查看原始信息)");
									final String finalKongjianId = kongjianId;
									holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!TextUtils.isEmpty(finalKongjianId)) {
												Intent intent = new Intent(context,
														MySpaceAriticleDetailActivity.class);
												MyArticleInfoImpl articleInfo = new MyArticleInfoImpl();
												articleInfo.setArticleid(Integer.parseInt(finalKongjianId));
												intent.putExtra("articleDetail", articleInfo);
												intent.putExtra("userid",
														XmppManager.getInstance().getUserId());
												intent.putExtra("position", position - 1);
												context.startActivity(intent);
											}
										}
									});
								} else {
									// Reached only when a "(" exists, because neither share marker
									// matched, so substring(0, index) is in range. The untrimmed
									// quote stays in the tag for WorkTaskReplyShare.jump.
									String content = refContent.substring(0, index);
									holder.textview_ref_content.setTag(refContent);
									holder.textview_ref_content.setText(content + "(点击查看原始信息)");
									holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String content = (String) v.getTag();
											if (content != null) {
												WorkTaskReplyShare share = new WorkTaskReplyShare(mContext);
												share.jump(content);
											}
										}
									});
								}
							}
						} else if (!TextUtils.isEmpty(info.getSystemContents())) {
							holder.textview_ref_content.setText(info.getSystemContents());
							holder.textview_ref_content.setTag(info.getSystemContents());
						}
						holder.textview_ref_content.setVisibility(View.VISIBLE);
					}
					if (info.getGlobalNo() > 0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						if (info.getIsTop() == 0) {
							holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
						} else {
							holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
						}
					}
					if (holder.webUrlShareView.isUrlShareContent(info.getContent())) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info.getContent());
					}
				}
				// Same avatar and long-press rule as the deleted-row branch, applied to normal
				// replies.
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
				holder.textview_username.setCompoundDrawablePadding(0);
				// The duty line reads "department-role" only when a department name exists;
				// otherwise it is cleared so a recycled row shows nothing.
				if (!Util.isNullOrEmpty(info.getDepartName()))
					holder.textview_duty.setText(info.getDepartName() + "-" + info.getRoleName());
				else
					holder.textview_duty.setText(null);
				if (!Util.isNullOrEmpty(info.getUserStateName())) {
					holder.userRole_tv.setText("(" + info.getUserStateName() + ")");
				} else {
					holder.userRole_tv.setText("");
				}
				// TYPE1 plus the "replyInfo" key identifies the reply's own attachments. The
				// comment views use TYPE2 and "comment_common", so their cache entries and
				// progress keys never collide.
				holder.content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getId());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);
				contentProcessers.setItemContentView(holder.content_uv);
				// A tap anywhere on the row opens the reply menu at the tap's y coordinate.
				holder.rootView.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
					@Override
					public void onViewClicked(ViewGroup v, final int x, final int y) {
						showReplyCommand(holder, info, position, v, y);
					}
				});
				setMainCommentView(info, holder.comment_container, true, "comment_common",
						UIReplyItemContentView.ViewType.TYPE2, position);
				// The quote panel is hidden and emptied first. It reappears only if this reply, or
				// its base reply for a repost, quotes others; the label then uses the first quoted
				// reply's global number.
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();

				boolean isBaseHasRefRefplies = false;
				if (info.getBaseReplyInfoImpl() != null && info.getBaseReplyInfoImpl().getRefReplies() != null
						&& info.getBaseReplyInfoImpl().getRefReplies().size() != 0) {
					isBaseHasRefRefplies = true;
				}
				if ((info.getRefReplies() != null && info.getRefReplies().size() > 0) || isBaseHasRefRefplies) {
					holder.reference_contaniner.setVisibility(View.VISIBLE);
					if (info.getRefReplies() != null && info.getRefReplies().size() > 0) {
						holder.openCloseReference_tv
								.setText("引用第" + info.getRefReplies().get(0).getGlobalNo() + "条");
					} else if (isBaseHasRefRefplies) {
						holder.openCloseReference_tv.setText("引用第"
								+ info.getBaseReplyInfoImpl().getRefReplies().get(0).getGlobalNo() + "条");
					}
					// Restores the expanded state recorded for this position, so a rebound row
					// reopens its FloorView.
					Boolean obj = referenceOpenh.get(position);
					if (obj != null && obj == true) {
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info, holder.frame_reference, position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv.setImageResource(R.drawable.reply_down);
					}
					holder.reference_contaniner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles the panel. An absent entry means collapsed: build the floor
							// view and store true. Otherwise clear the views and drop the entry.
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
				// Re-applies cached upload percentages to the attachment children by index. The
				// key is built the same way as in updatePercentView, so reply 7's first attachment
				// reads the entry stored for "7_0_" plus the TYPE1 view type.
				if (info.getAttachments() != null && info.getAttachments().size() > 0) {
					for (int i = 0; i < info.getAttachments().size(); i++) {
						View v = holder.content_uv.getChildAt(i);
						if (null != v) {
							TextView upload_percent_tv = (TextView) v.findViewById(R.id.upload_percent_tv);
							String key = info.getId() + "_" + i + "_" + UIReplyItemContentView.ViewType.TYPE1;
							String percent = percentCache.get(key);
							if (upload_percent_tv != null) {
								upload_percent_tv.setText(percent);
							}
						}
					}
				}
				holder.redpacket_rl.setVisibility(View.GONE);
				// A positive gratuity count shows the red-packet strip. Tapping it opens the
				// tipping detail screen for this reply.
				if (info.gratuitynumber > 0) {
					holder.redpacket_split_line_iv.setVisibility(View.VISIBLE);
					holder.redpacket_rl.setVisibility(View.VISIBLE);
					holder.redpacket_count_tv.setText("" + info.gratuitynumber);
					holder.redpacket_rl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(mContext, DashangQingkuangActivity.class);
							i.putExtra("replyInfoImpl", info);
							mContext.startActivity(i);
						}
					});
				}
			}
		}
	}

	/**
	 * Patches every in-memory copy of the edited reply: the top-level row, the base reply of any
	 * repost, and each quoted copy. updateReplyInfo copies only content, attachments, attachment
	 * ids, comments and the pin flag. A null list means no refresh.
	 */
	public void updateItem(RequestReplyInfoImpl replyInfoImpl) {
		List<RequestReplyInfoImpl> replies = getList();
		if (replies != null) {
			for (RequestReplyInfoImpl ri : replies) {
				if (ri.getId() == replyInfoImpl.getId()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				RequestReplyInfoImpl baseReply = ri.getBaseReplyInfoImpl();
				if (baseReply != null && baseReply.getId() == replyInfoImpl.getId()) {
					updateReplyInfo(replyInfoImpl, baseReply);
				}
				List<RequestReplyInfoImpl> replyRefs = ri.getRefReplies();
				if (replyRefs != null) {
					for (RequestReplyInfoImpl reply : replyRefs) {
						if (reply.getId() == replyInfoImpl.getId()) {
							updateReplyInfo(replyInfoImpl, reply);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	private void updateReplyInfo(RequestReplyInfoImpl newr, RequestReplyInfoImpl oldr) {
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttIds(newr.getAttIds());
		oldr.setComments(newr.getComments());
		oldr.setIsTop(newr.getIsTop());
	}

	/**
	 * Runs one confirmed menu action on a background thread and then updates the UI. When the item
	 * is a repost (baseId non-zero), the request targets the base reply's id. Delete-top instead
	 * uses the row's own id.
	 */
	class SubmitOperator extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private final RequestReplyInfoImpl info;
		private final int position;
		private final int btnId;
		private CProgressDialog dialog;
		private int replyId;

		public SubmitOperator(RequestReplyInfoImpl info, int position, int btnId) {
			super();
			this.info = info;
			this.position = position;
			this.btnId = btnId;
			this.replyId = info.getId();
			if (info.getBaseId() != 0) {
				RequestReplyInfoImpl reply = info.getBaseReplyInfoImpl();
				this.replyId = reply.getId();
			}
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
			// Success is recognised by "成功" in the result. Every success message returned below
			// contains it, and the empty string from an unknown button id does not.
			if (result.contains("成功")) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						result);
				List<RequestReplyInfoImpl> lists = getList();
				// Cancelling a repost only marks the row as deleted, so it re-renders with the
				// deleted layout.
				if (btnId == R.id.textview_reply_content_menu_untop) {
					this.info.setIsDel(1);
					notifyDataSetChanged();
				} else if (btnId == R.id.textview_content_menu_delete) {
					Iterator<RequestReplyInfoImpl> it = lists.iterator();
					while (it.hasNext()) {
						RequestReplyInfoImpl ri = it.next();
						if (this.info.getBaseReplyInfoImpl() != null) {
							int bReplyId = this.info.getBaseReplyInfoImpl().getId();
							if (ri.getBaseReplyInfoImpl() != null) {
								if (ri.getBaseReplyInfoImpl().getId() == bReplyId) {
									ri.setIsDel(1);
								}
							} else {
								if (ri.getId() == bReplyId) {
									ri.setIsDel(1);
								}
							}

						} else {
							if (ri.getBaseReplyInfoImpl() != null
									&& ri.getBaseReplyInfoImpl().getId() == this.info.getId()) {
								it.remove();
							}
						}
						List<RequestReplyInfoImpl> refReplies = ri.getRefReplies();
						if (refReplies != null) {
							RequestReplyInfoImpl trs = null;
							for (RequestReplyInfoImpl rs : refReplies) {
								if (rs.getId() == info.getId()) {
									trs = rs;
									break;
								}
							}
							if (trs != null) {
								refReplies.remove(trs);
							}
						}
					}
					this.info.setIsDel(1);
					notifyDataSetChanged();
				} else {
					// Pin, unpin and repost refresh through a broadcast, not a local patch. The
					// pin flag is set to 1 for pin and 0 for unpin before sending, and repost
					// leaves it unchanged.
					Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
					intent.putExtra("isNeedReloadReply", true);
					if (btnId != R.id.textview_reply_content_menu_top) {
						if (btnId == R.id.textview_reply_content_menu_holdup) {
							info.setIsTop(1);
						} else {
							info.setIsTop(0);
						}
					}
					intent.putExtra("replyInfoImpl", info);
					context.sendBroadcast(intent);
				}
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			switch (btnId) {
			case R.id.textview_content_menu_delete: {
				msg = submitDelete(replyId, "deleteOrig");
			}
				break;
			case R.id.textview_reply_content_menu_untop: {
				msg = submitDelete(this.info.getId(), "deleteTop");
			}
				break;
			case R.id.textview_reply_content_menu_holdup: {
				msg = submitHoldUp(1);
			}
				break;
			case R.id.textview_reply_content_menu_unholdup:
				msg = submitHoldUp(0);
				break;
			case R.id.textview_reply_content_menu_top: {
				msg = submitTotop(1);
			}
				break;
			}
			return msg;
		}

		/**
		 * Sends a SET IQ flagged as a deletion and waits up to Smack's reply timeout for a packet
		 * with the same id. The collector is cancelled in finally so it stops buffering. A
		 * timeout, which gives null, and an error reply both fail. On success, "deleteTop" removes
		 * only that row from both local tables; otherwise every row sharing the base id goes, then
		 * the reply itself.
		 */
		private String submitDelete(int replyId, String deleteType) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			// Without an authenticated, connected session, nothing is sent and the failure text is
			// returned.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				RequestReplyPacket packet = new RequestReplyPacket();
				// Create a packet collector to listen for a response.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				RequestRepliesInfo replies = new RequestRepliesInfo();
				packet.setType(IQ.IqType.SET);

				replies.setIsDel(1); // 删除回复
				RequestReplyInfo reply = new RequestReplyInfo();
				{
					reply.setId(replyId);

				}
				replies.setReply(reply);

				packet.addItem(replies);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || (response.getType() == IQ.IqType.ERROR)) {
					return "删除回复失败";
				} else {
					Log.d("RequestReplyPacket", response.toXML());
					IRequestReplyProvider replyProvider = DBHelper.getInstance()
							.getProvider(IRequestReplyProvider.class);
					IRequestOtherReplyProvider otherReplyProvider = DBHelper.getInstance()
							.getProvider(IRequestOtherReplyProvider.class);
					if (deleteType.equals("deleteTop")) {
						replyProvider.deleteRequestReply(replyId);
						otherReplyProvider.deleteRequestReply(replyId);
					} else {
						if (info.getBaseId() != 0) {
							replyProvider.deleteAllSameBaseIdReplies(info.getBaseId());
							otherReplyProvider.deleteAllSameBaseIdReplies(info.getBaseId());
						} else {
							replyProvider.deleteAllSameBaseIdReplies(replyId);
							otherReplyProvider.deleteAllSameBaseIdReplies(replyId);
						}
						replyProvider.deleteRequestReply(replyId);
						otherReplyProvider.deleteRequestReply(replyId);
					}
					return "删除回复成功";
				}
			} else {
				return "删除回复失败";
			}
		}

		/**
		 * Same request and response cycle as submitDelete. The hang flag marks a pin operation,
		 * and the reply's isTop carries 1 to pin or 0 to unpin. No local rows change here.
		 */
		private String submitHoldUp(int isStop) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				RequestReplyPacket packet = new RequestReplyPacket();
				// Create a packet collector to listen for a response.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				RequestRepliesInfo replies = new RequestRepliesInfo();
				packet.setType(IQ.IqType.SET);

				replies.setIsHang(1); // 置顶回复
				RequestReplyInfo reply = new RequestReplyInfo();
				{
					reply.setId(replyId);
					reply.setIsTop(isStop);
				}
				replies.setReply(reply);

				packet.addItem(replies);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || (response.getType() == IQ.IqType.ERROR)) {
					return "置顶失败";
				} else {
					Log.d("RequestReplyPacket", response.toXML());
					return isStop == 1 ? "置顶成功" : "取消置顶成功";
				}
			} else {
				return "置顶失败";
			}

		}

		/**
		 * Requests a repost of the target reply. On an IQ error, a non-empty server message is
		 * returned as-is; an exception while reading it falls back to the generic failure text.
		 */
		private String submitTotop(int isTop) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				RequestReplyPacket packet = new RequestReplyPacket();
				// Create a packet collector to listen for a response.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				RequestRepliesInfo replies = new RequestRepliesInfo();
				packet.setType(IQ.IqType.SET);

				replies.setIsTop(isTop); // 重发回复
				RequestReplyInfo reply = new RequestReplyInfo();
				{
					reply.setId(replyId);
				}
				replies.setReply(reply);

				packet.addItem(replies);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || (response.getType() == IQ.IqType.ERROR)) {
					if (response != null && response.getType() == IQ.IqType.ERROR) {
						try {
							String message = response.getError().getMessage();
							if (message != null && !"".equals(message)) {
								return message;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return isTop == 1 ? "重发失败" : "取消重发失败";
				} else {
					Log.d("RequestReplyPacket", response.toXML());
					return isTop == 1 ? "重发成功" : "取消重发成功";
				}
			} else {
				return isTop == 1 ? "重发失败" : "取消重发失败";
			}
		}

	}

	/**
	 * 点击回复弹出的菜单
	 */
	private void showReplyCommand(final ItemHolder holder, final RequestReplyInfoImpl info, final int position,
			View v, final int y) {
		final int replyUserId = info.getUserId(); // 回复UserId
		List<Integer> ids = new ArrayList<Integer>();
		List<RequestUserInfoImpl> beiRequestUsers = requestInfoImpl.getUsers(RequestUserRole.BEIREQUESTUSER.getValue());
		List<RequestUserInfoImpl> requestUsers = requestInfoImpl.getUsers(RequestUserRole.REQUESTUSER.getValue());
		List<RequestUserInfoImpl> reporteUsers = requestInfoImpl.getUsers(RequestUserRole.REPORTEQUESTUSER.getValue());
		List<RequestUserInfoImpl> copyrequestUsers = requestInfoImpl.getUsers(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
		List<RequestAlertUserInfoImpl> alerts = requestInfoImpl.getAlertUsers();
		RequestUserInfoImpl bei = null;
		RequestUserInfoImpl request = null;
		RequestUserInfoImpl report = null;
		RequestUserInfoImpl copyRequest = null;
		RequestAlertUserInfoImpl alert = null;
		if (requestInfoImpl.isclose == 1) {
			// 已关闭的请求只显示部分菜单项
			ids.add(R.id.textview_menu_zoom);
			ids.add(R.id.textview_content_menu_copy);
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			ids.add(R.id.textview_reply_content_menu_share);
		} else {
			if (beiRequestUsers != null && beiRequestUsers.size() > 0) {
				for (RequestUserInfoImpl user : beiRequestUsers) {
					if (user.getUserId() == iSelfUserId) {
						bei = user;
					}
				}
			}
			if (requestUsers != null && requestUsers.size() > 0) {
				for (RequestUserInfoImpl user : requestUsers) {
					if (user.getUserId() == iSelfUserId) {
						request = user;
					}
				}
			}
			if (alerts != null && alerts.size() > 0) {
				for (RequestAlertUserInfoImpl user : alerts) {
					if (user.getUserId() == iSelfUserId) {
						alert = user;
					}
				}
			}
			if (reporteUsers != null && reporteUsers.size() > 0) {
				for (RequestUserInfoImpl user : reporteUsers) {
					if (user.getUserId() == iSelfUserId) {
						report = user;
					}
				}
			}
			if (copyrequestUsers != null && copyrequestUsers.size() > 0) {
				for (RequestUserInfoImpl user : copyrequestUsers) {
					if (user.getUserId() == iSelfUserId) {
						copyRequest = user;
					}
				}
			}
			if (canOperate == true) {
				// 发起者 request
				// 接受者 bei
				// 参与者 report 和 copyRequest
				// 提醒人 alert
				ids.add(R.id.textview_menu_zoom);
				ids.add(R.id.textview_content_menu_copy);

				// Requester role: on their own reply they get edit, delete, the pin toggle, share
				// and repost. On others' replies, edit, delete and repost are replaced by report
				// and tip.
				if (request != null) { // 当前请求发起者
					if (replyUserId == iSelfUserId) {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						ids.add(R.id.textview_content_menu_edit); // 编辑
						ids.add(R.id.textview_content_menu_delete); // 删除
						if (info.getIsTop() == 0) {
							ids.add(R.id.textview_reply_content_menu_holdup); // 置顶
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);// 取消置顶
						}
						ids.add(R.id.textview_reply_content_menu_share);// 分享
						ids.add(R.id.textview_reply_content_menu_top);// 重发
					} else {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						if (info.getIsTop() == 0) {
							ids.add(R.id.textview_reply_content_menu_holdup);
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);
						}
						ids.add(R.id.textview_reply_content_menu_share);
						ids.add(R.id.textview_menu_report);
						ids.add(R.id.textview_menu_dashang);
					}
				}
				if (bei != null) { // 当前请求接收者
					// A receiver who has not yet accepted the request gets only read, share, tip
					// and report entries.
					if (requestInfoImpl.getState() == RequestState.New.getValue()) { // 未接受的请求
						ids.add(R.id.textview_menu_zoom); // 放大
						ids.add(R.id.textview_content_menu_copy);// 复制
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);// 收藏
						ids.add(R.id.textview_reply_content_menu_share);// 分享
						ids.add(R.id.textview_menu_dashang);// 打赏
						ids.add(R.id.textview_menu_report);// 举报
					} else {
						if (replyUserId == iSelfUserId) {
							ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
							ids.add(R.id.textview_reply_content_menu_reference);
							ids.add(R.id.textview_reply_content_menu_comment);
							ids.add(R.id.textview_content_menu_edit); // 编辑
							ids.add(R.id.textview_content_menu_delete); // 删除
							if (info.getIsTop() == 0) {
								ids.add(R.id.textview_reply_content_menu_holdup); // 置顶
							} else {
								ids.add(R.id.textview_reply_content_menu_unholdup);// 取消置顶
							}
							ids.add(R.id.textview_reply_content_menu_top);// 重发
							ids.add(R.id.textview_reply_content_menu_share);// 分享
						} else {
							ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
							ids.add(R.id.textview_reply_content_menu_reference);
							ids.add(R.id.textview_reply_content_menu_comment);
							if (info.getIsTop() == 0) {
								ids.add(R.id.textview_reply_content_menu_holdup);
							} else {
								ids.add(R.id.textview_reply_content_menu_unholdup);
							}
							ids.add(R.id.textview_reply_content_menu_share);
							ids.add(R.id.textview_menu_report);
							ids.add(R.id.textview_menu_dashang);
						}
					}
				}
				// Reminded users never get the pin toggle, whoever wrote the reply.
				if (alert != null) { // 当前提醒人
					if (replyUserId == iSelfUserId) {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						ids.add(R.id.textview_content_menu_edit); // 编辑
						ids.add(R.id.textview_content_menu_delete); // 删除
						ids.add(R.id.textview_reply_content_menu_top);// 重发
						ids.add(R.id.textview_reply_content_menu_share);// 分享
					} else {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						ids.add(R.id.textview_reply_content_menu_share);
						ids.add(R.id.textview_menu_dashang);
						ids.add(R.id.textview_menu_report);
					}
				}
				if (report != null) { // 当前参与者
					if (replyUserId == iSelfUserId) {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						ids.add(R.id.textview_content_menu_edit); // 编辑
						ids.add(R.id.textview_content_menu_delete); // 删除
						if (info.getIsTop() == 0) {
							ids.add(R.id.textview_reply_content_menu_holdup); // 置顶
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);// 取消置顶
						}
						ids.add(R.id.textview_reply_content_menu_top);// 重发
						ids.add(R.id.textview_reply_content_menu_share);// 分享
					} else {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						if (info.getIsTop() == 0) {
							ids.add(R.id.textview_reply_content_menu_holdup); // 置顶
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);// 取消置顶
						}
						ids.add(R.id.textview_reply_content_menu_share);// 分享
						ids.add(R.id.textview_menu_report);
						ids.add(R.id.textview_menu_dashang);
					}
				}
				if (copyRequest != null) { // 当前抄送人
					if (replyUserId == iSelfUserId) {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						ids.add(R.id.textview_content_menu_edit); // 编辑
						ids.add(R.id.textview_content_menu_delete); // 删除
						if (info.getIsTop() == 0) {
							ids.add(R.id.textview_reply_content_menu_holdup); // 置顶
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);// 取消置顶
						}
						ids.add(R.id.textview_reply_content_menu_top);// 重发
						ids.add(R.id.textview_reply_content_menu_share);// 分享
					} else {
						ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
						ids.add(R.id.textview_reply_content_menu_reference);
						ids.add(R.id.textview_reply_content_menu_comment);
						if (info.getIsTop() == 0) {
							ids.add(R.id.textview_reply_content_menu_holdup); // 置顶
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);// 取消置顶
						}
						ids.add(R.id.textview_reply_content_menu_share);// 分享
						ids.add(R.id.textview_menu_report);
						ids.add(R.id.textview_menu_dashang);
					}
				}
			} else {
				// Read-only mode: copy appears only when there is text, and report and tip appear
				// only on other users' replies.
				ids.add(R.id.textview_menu_zoom);
				if (info.getContent() != null && !info.getContent().equals("")) {
					ids.add(R.id.textview_content_menu_copy);
				}
				ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
				ids.add(R.id.textview_reply_content_menu_share);
				if (replyUserId != iSelfUserId) {
					ids.add(R.id.textview_menu_report);
				}
				if (replyUserId != iSelfUserId) {
					ids.add(R.id.textview_menu_dashang);
				}
			}
		}
		// The menu opens at the tap's y coordinate. The clicked view id is passed to
		// onContentMenuItemClick together with this row's item and position.
		BaseContextMenu dialog = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));
		dialog.setOnContentMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				onContentMenuItemClick(info, position, resid);
			}
		});
		dialog.show(v, y);
	}

	/**
	 * 点击回复项出来的菜单项的点击响应事件.
	 *
	 * @param info 回复信息.
	 * @param position 该条回复在listview中的位置.
	 * @param btnId 菜单项的Id.
	 */
	private void onContentMenuItemClick(final RequestReplyInfoImpl info, final int position, int btnId) {
		// Copy puts the text on the clipboard under the label "data". Empty or null content shows
		// the "内容为空" tip instead.
		switch (btnId) {
		case R.id.textview_content_menu_copy: // 复制
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (info.getContent() != null && !"".equals(info.getContent())) {

				cmb.setPrimaryClip(ClipData.newPlainText("data", info.getContent()));
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
			}
			break;
		case R.id.textview_content_menu_delete: // 删除
			showDeleteReplyConfirmDialog(info, position, btnId);
			break;
		case R.id.textview_content_menu_edit: { // 修改
			Intent i = new Intent();
			i.setClass(context, RequestReplyEditActivity.class);
			i.putExtra("replyInfoImpl", info);
			context.startActivity(i);
		}
			break;
		// Tipping checks three gates in order: an active period, the current user's agreement,
		// then the target's agreement. A target who has not agreed triggers a failure record on
		// the server and a notice. Otherwise, payment opens with the request creator set.
		case R.id.textview_menu_dashang:
			if (!isHaveCmsGratuity) {
				Toast.makeText(mContext, "目前没有活动周期，不能打赏！", Toast.LENGTH_SHORT).show();
				return;
			}
			{ // 打赏:
				if (!agreement) {
					showNoAgree();
					return;
				}
				if (info.agreement == 0) {
					dashangShiBai(info.getUserId());
					MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(mContext, "知道了", null,
							"很抱歉！该用户目前还未参与本活动，暂时无法接受打赏。我们将再第一时间通知他尽快参与。", false, true,
							new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
								@Override
								public void onOk() {
								}

								@Override
								public void onCancel() {
								}
							});
					enterDialog.setTitleCenter(false);
					enterDialog.show();
				} else {
					int authoruserid = 0;
					// The creator is the first user in the requester role, or 0 when that role
					// list is null or empty.
					List<RequestUserInfoImpl> users = requestInfoImpl.getUsers().get(RequestUserRole.REQUESTUSER.getValue());
					if (users != null && users.size() > 0) {
						authoruserid = users.get(0).getUserId();
					}
					info.requestCreateUserId = authoruserid;
					Intent intent1 = new Intent();
					intent1.setClass(mContext, PayActivity.class);
					intent1.putExtra("replyInfoImpl", info);
					intent1.putExtra("replyPosition", position);
					mContext.startActivity(intent1);
				}
			}
			break;
		case R.id.textview_menu_report: { // 举报
			int iUserId = XmppManager.getInstance().getUserId();// 当前举报人id
			Intent intent1 = new Intent(context, ReportActivity.class);
			// The report address joins "请示", the reply id and the request id with slashes.
			String address = "请示/" + info.getId() + "/" + info.getRequestId();
			intent1.putExtra("name", info.getUsername());
			intent1.putExtra("address", address);
			intent1.putExtra("informant", iUserId + "");
			intent1.putExtra("informer", info.getUserId() + "");
			context.startActivity(intent1);
		}
			break;
		case R.id.textview_menu_zoom: { // 放大
			Intent i = new Intent(mContext, ShowLargeTextActivity.class);
			i.putExtra("showText", info.getContent());
			mContext.startActivity(i);
		}
			break;
		case R.id.textview_reply_content_menu_addenshrineinfo: { // 收藏
			AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(context);
			addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 1, info.getId());
		}
			break;
		case R.id.textview_reply_content_menu_comment: { // 评论
			Intent i = new Intent();
			i.setClass(context, RequestReplyCommentAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("position", position);
			// Started for a result with request code 0, so the hosting activity receives the
			// outcome of adding a comment.
			context.startActivityForResult(i, 0);
		}
			break;
		// These three actions all go through a confirmation dialog before SubmitOperator runs.
		case R.id.textview_reply_content_menu_holdup: // 置顶
		case R.id.textview_reply_content_menu_untop: // 取消重发
		case R.id.textview_reply_content_menu_unholdup: // 取消置顶
			showOtherReplyConfirmDialog(info, position, btnId);
			break;
		case R.id.textview_reply_content_menu_reference: { // 引用
			Intent i = new Intent();
			i.setClass(context, RequestReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			context.startActivity(i);
		}
			break;
		case R.id.textview_reply_content_menu_top: // 重发
			// A repost is refused when the first list row already is this reply's repost. That
			// holds when the first row's baseId equals this id, or when both share the same
			// non-zero baseId. For example, reply 5 with the first row's baseId 5 shows the toast
			// and sends nothing.
			if (info.getId() == getItem(0).getBaseId()
					|| (info.getBaseId() == getItem(0).getBaseId() && info.getBaseId() != 0)) {
				Toast.makeText(context, "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
				break;
			}
			showOtherReplyConfirmDialog(info, position, btnId);
			break;
		case R.id.textview_reply_content_menu_share: { // 分享
			InnerShareInfo innerShareInfo = new InnerShareInfo();
			innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
			// A repost is shared under its base reply's id, so the share points at the original.
			if (info.getBaseId() != 0) {
				innerShareInfo.setSourceId(info.getBaseId());
			} else {
				innerShareInfo.setSourceId(info.getId());
			}
			DialogShare dialogShare = DialogShare.getInstance("share_workrequest", innerShareInfo);
			dialogShare.show((context).getSupportFragmentManager(), "innershare");
		}
			break;
		}
	}

	/**
	 * Accepting opens the activity protocol screen with intentFrom set to "tongyixieyi";
	 * cancelling does nothing.
	 */
	private void showNoAgree() {
		String tip2 = "您还未同意微令打赏及抢红包功能使用协议，暂时不能使用该功能。请先同意使用协议。";
		MingPianChiNoAgreeDialog noAgreeDialog = new MingPianChiNoAgreeDialog(mContext, "我要参加\n(查看活动协议)", "知道了", tip2,
				new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
					@Override
					public void onOk() {
						Intent i = new Intent(mContext, MingPianChiXieYiActivity.class);
						i.putExtra("intentFrom", "tongyixieyi");
						mContext.startActivity(i);
					}

					@Override
					public void onCancel() {
					}
				});
		noAgreeDialog.setTitleCenter(false);
		noAgreeDialog.show();
	}

	private String ssurl = "/Api/Card/RecordGratuityFailJson";
	private String ssTAG = "dashangShiBai";

	/**
	 * Sends a GET with toUserId to record a failed tip. Both callbacks are empty, so the result is
	 * ignored.
	 */
	private void dashangShiBai(int toUserId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("toUserId", toUserId + "");
		NetManager netManager = new NetManager(mContext);
		netManager.get(ssTAG, ssurl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * The number in the prompt is the base reply's global number for a repost. Confirming queues
	 * SubmitOperator on the serial executor, so confirmed actions run one at a time.
	 */
	public void showDeleteReplyConfirmDialog(final RequestReplyInfoImpl info, final int position, final int btnId) {
		int n = info.getGlobalNo(); // 条数
		if (info.getBaseId() != 0) {
			RequestReplyInfoImpl reply = info.getBaseReplyInfoImpl();
			n = reply.getGlobalNo();
		}
		// 然后是弹出确认对话框
		DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？", new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		}).show(context.getSupportFragmentManager(), "DialogFragmentChat");

	}

	/**
	 * Title and prompt come from the menu id. An id not listed leaves both empty, but the dialog
	 * still shows and submits.
	 */
	public void showOtherReplyConfirmDialog(final RequestReplyInfoImpl info, final int position, final int btnId) {
		RequestReplyInfoImpl reply = info;
		if (info.getBaseId() != 0) {
			reply = info.getBaseReplyInfoImpl();
		}
		int n = reply.getGlobalNo(); // 条数
		String title = "";
		String content = "";
		if (btnId == R.id.textview_reply_content_menu_holdup) {
			title = "置顶回复";
			content = String.format("是否置顶第%s条回复", n);
		} else if (btnId == R.id.textview_reply_content_menu_unholdup) {
			title = "取消置顶";
			content = String.format("是否取消置顶第%s条回复", n);
		} else if (btnId == R.id.textview_reply_content_menu_top) {
			title = "重发";
			content = String.format("是否重发第%s条回复", n);
		} else if (btnId == R.id.textview_reply_content_menu_untop) {
			title = "取消重发";
			content = String.format("是否取消重发的第%s条回复", n);
		}
		// 然后是弹出确认对话框
		DialogTitleWithContent.getInstance(title, content, new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		}).show(context.getSupportFragmentManager(), "DialogFragmentChat");

	}

	public interface OnLoadingBtnClickListener {
		void onLoadingBtnClick();
	}

	public interface OnPopMenuClickListener {
		void onPopMenuClickListener(RequestReplyInfoImpl replyInfo, int position, int id);
	}

	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex, String percent,
			UIReplyItemContentView.ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.upload_percent_tv);
		if (null != v) {
			TextView tv = (TextView) v;
			tv.setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId, int viewIndex, List<Attachment> attachs,
			UIReplyItemContentView.ViewType viewType) {

	}

	@Override
	public void playVoice(int itemInfoPosition, final int itemInfoId, int viewIndex, final Attachment att,
			final UIReplyItemContentView.ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType,
				R.id.att_name_tv);
		String t = (String) v.getTag();
		if (null == t) {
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
			return;
		}
		mediaPlay.stop();
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
		playVoiceOpenh.clear();
		timeTipObj = new TimeTip();
		mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
			@Override
			public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
				if (null != v) {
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
		mediaPlay.play(mContext, att.localPath, false, 3, itemInfoId);
	}

	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Builds a reply's own comment list with the main comment layout, where the reference panels
	 * use getRefrenceCommentView.
	 */
	public void setMainCommentView(RequestReplyInfoImpl item, ViewGroup comment_container, boolean enableEvent,
			String tag, UIReplyItemContentView.ViewType viewType, int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType, position, R.layout.reply_main_comment_item);
	}

	@Override
	public void setCommentView(RequestReplyInfoImpl item, ViewGroup comment_container, final boolean enableEvent,
			String tag, UIReplyItemContentView.ViewType viewType, int itemInfoPosition, int layoutResId) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		if (item.getBaseReplyInfoImpl() != null) {
			List<RequestCommentInfoImpl> comments = item.getComments();
			item = item.getBaseReplyInfoImpl();
			if (comments != null && comments.size() > 0) {
				item.setComments(comments);
			}
		}
		final RequestReplyInfoImpl titem = item;
		if (tag.equals("comment_common")) {
			List<View> fcacheViews = viewCache.getArrayCacheView(tag + "_" + itemInfoPosition + "_" + item.getId());
			if (fcacheViews != null) {
				int i = 0;
				for (View v : fcacheViews) {
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					comment_container.addView(v);
					i++;
					Log.i("WorkTaskReplyAdapter",
							"setCommentView: " + tag + "_" + itemInfoPosition + item.getId() + ",from cache..");
				}
				if (i > 0) {
					comment_container.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		List<RequestCommentInfoImpl> ttcomments = item.getComments();
		if (ttcomments != null) {
			int n = 0;
			List<View> cacheViews = new ArrayList<>();
			for (final RequestCommentInfoImpl t : ttcomments) {
				final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
				TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
				final UIReplyItemContentView content_uv = (UIReplyItemContentView) view
						.findViewById(R.id.content_uv);
				JumpImageView photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserId());
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
				view.setId(t.getId());
				SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
				ForegroundColorSpan storespan = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.text_highlight));
				// The highlight span covers the whole user name, from 0 to its length.
				builder.setSpan(storespan, 0, t.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);
				textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);
				String commentTime = t.getCommentTime();
				try {
					Date d = SDF.parse(commentTime);
					commentTime = PARSE_DATE.format(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
				commment_time_tv.setText(commentTime);
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				textview_content.parse(converXmlSymbal(t.getCommentContent()));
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
					public void onViewClicked(ViewGroup v, final int x, final int y) {
						// Views built with enableEvent false ignore taps, so no comment menu
						// opens.
						if (enableEvent == false) {
							return;
						}
						List<Integer> ids = new ArrayList<Integer>();
						// Edit and delete appear only on the current user's own comments. Copy and
						// zoom need non-empty text.
						if (t.getUserId() == iSelfUserId) {
							ids.add(R.id.textview_content_menu_edit); // 编辑
							ids.add(R.id.textview_content_menu_delete); // 删除
						}
						if (t.getCommentContent() != null && !t.getCommentContent().equals("")) {
							ids.add(R.id.textview_content_menu_copy);
						}
						if (!Util.isNullOrEmpty(t.getCommentContent())) {
							ids.add(R.id.textview_menu_zoom);
						}
						BaseContextMenu contextMenu = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
								ids.toArray(new Integer[0]));
						contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int resid = v.getId();
								if (resid == R.id.textview_content_menu_edit) { // 批注编辑
									Intent i = new Intent();
									i.setClass(mContext, RequestReplyCommentEditActivity.class);
									i.putExtra("commentInfoImpl", t);
									i.putExtra("replyInfoImpl", titem);
									mContext.startActivity(i);
								} else if (resid == R.id.textview_content_menu_delete) { // 批注删除
									DialogTitleWithContent.getInstance("提示", "确认要删除该条批注吗？",
											new DialogTitleWithContent.OnSubmitClickListener() {
												@Override
												public void onSubmitClick() {
													RequestReplyComment commentTasks = new RequestReplyComment(
															mContext);
													// The inflated comment view and this adapter are
													// handed to the delete task, which runs on the
													// serial executor with the comment id as its
													// argument.
													commentTasks.new DeleteRequestCommentsTask(view, RequestReplyAdapter.this)
															.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, t.getId() + "");
												}
											}).show(((FragmentActivity) mContext).getSupportFragmentManager(),
													"DialogFragmentChat");
								} else if (resid == R.id.textview_content_menu_copy) { // 批注复制
									ClipboardManager cmb = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									if (t.getCommentContent() != null && !"".equals(t.getCommentContent())) {
										cmb.setPrimaryClip(
												ClipData.newPlainText("data", t.getCommentContent()));
										DialogUtils.showTips(context.getWindow().getDecorView(),
												R.drawable.abc_popupwindow_icon_success, "复制成功");
									} else {
										DialogUtils.showTips(context.getWindow().getDecorView(),
												R.drawable.abc_popupwindow_icon_error, "内容为空");
									}

								} else if (resid == R.id.textview_reply_content_menu_share) { // 批注分享
									InnerShareInfo innerShareInfo = new InnerShareInfo();
									innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
									innerShareInfo.setSourceId(t.getId());
									DialogShare dialogShare = DialogShare.getInstance("share_workrequest",
											innerShareInfo);
									dialogShare.show(context.getSupportFragmentManager(),
											"innershare");
								} else if (resid == R.id.textview_menu_zoom) { // 批注放大
									Intent i = new Intent(mContext, ShowLargeTextActivity.class);
									i.putExtra("showText", t.getCommentContent());
									mContext.startActivity(i);
								}
							}
						});
						contextMenu.show(v, y);
					}
				});
			}
			// Views are cached only for the "comment_common" tag and only when at least one
			// comment was built. An empty comment list leaves the container hidden.
			if (n > 0) {
				if (tag.equals("comment_common")) {
					viewCache.putArrayCacheView(tag + "_" + itemInfoPosition + "_" + item.getId(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Quoted replies come from the base reply for a repost, but the cache id is always the row's
	 * own id. The container must be a FloorView. With no quoted replies, it is left untouched.
	 */
	private void setReplyRefrenceView(RequestReplyInfoImpl item, ViewGroup frame_reference, int position) {
		int cacheId = item.getId();
		RequestReplyInfoImpl impl = item.getBaseReplyInfoImpl() != null ? item.getBaseReplyInfoImpl() : item;
		List<FloorView.FloorReply<RequestReplyInfoImpl>> floorReplys = new ArrayList<FloorView.FloorReply<RequestReplyInfoImpl>>();
		List<RequestReplyInfoImpl> refinfos = impl.getRefReplies();
		int n = 0;
		if (refinfos != null) {
			for (RequestReplyInfoImpl info : refinfos) {
				FloorView.FloorReply<RequestReplyInfoImpl> fr = converFloorReplyFrom(info, n);
				floorReplys.add(fr);
				n++;
			}
		}
		if (n > 0) {
			@SuppressWarnings("unchecked")
			FloorView<RequestReplyInfoImpl> floorView = (FloorView<RequestReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
			floorView.setDrawer(mContext.getResources().getDrawable(R.drawable.reply_comment_bound));
			floorView.init();
		}
	}

	/**
	 * Copies the fields FloorView needs from a reply. The time is reformatted, and the raw string
	 * is kept when parsing fails. floorNum is the reply's index within the quoted list.
	 */
	private FloorView.FloorReply<RequestReplyInfoImpl> converFloorReplyFrom(RequestReplyInfoImpl f, int floorNum) {
		FloorView.FloorReply<RequestReplyInfoImpl> fr = new FloorView.FloorReply<RequestReplyInfoImpl>();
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
	 * Stops the timer, forgets the playing key and halts the player. Call it when the screen
	 * stops, so no playback or timer keeps running against detached views.
	 */
	public void stopMediaPlay() {
		if (timeTipObj != null) {
			timeTipObj.stop();
		}
		if (null != playVoiceOpenh) {
			playVoiceOpenh.clear();
		}
		if (null != mediaPlay) {
			mediaPlay.stop();
		}
	}

	public void setOnHeadLongClickListener(JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	/**
	 * One holder class serves all four layouts. Only the fields set in getView for the row's type
	 * are non-null.
	 */
	class ItemHolder {
		TouchXYLinearLayout rootView;
		LinearLayout top_operator_ll;
		TextView top_reply_title_tv;
		TextView top_right_reply_tv;
		TextView userRole_tv;
		public TouchXYRelativeLayout commentRootview;
		public ReplyEmojiconTextView comment_textview_content;
		UIReplyItemContentView content_uv;
		public UIReplyItemContentView comment_content_uv;
		ViewGroup frame_reference;
		LinearLayout reference_contaniner;
		ImageView reference_iv;
		TextView openCloseReference_tv;
		LinearLayout container_ll;

		JumpImageView imageview_avator;
		TextView textview_floor;
		TextView textview_username;
		TextView textview_duty, textview_ref_content;
		TextView reply_time_tv;
		LinearLayout comment_container;
		ReplyEmojiconTextView textview_content;
		public JumpImageView comment_photoView;
		public TextView comment_textview_username;
		ImageView red_dot_iv;
		ImageView noResult_iv;
		RelativeLayout photo_rl;
		public TextView commment_time_tv;
		View divider;
		WebUrlShareView webUrlShareView;
		View redpacket_split_line_iv;
		RelativeLayout redpacket_rl;
		TextView redpacket_count_tv;
		TextView redpacketlookdetail_tv;
	}

	/**
	 * When false, the reply menu is reduced to read-only entries and avatars get no long-press
	 * handler.
	 */
	private boolean canOperate = true;

	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}

	private boolean isGrabRedPacket = true;

	/**
	 * Removes a reply from the pinned list and, if present, from the visible list. When a single
	 * pinned entry remains, the first visible row is also dropped and the pinned list cleared. The
	 * list is not refreshed here.
	 */
	public void topReplyListRemove(RequestReplyInfoImpl info) {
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
	 * For each pinned reply, removes the first list row with the same id that is flagged as pinned
	 * and is not the toggle title row. Unpinned copies of the same reply and the title row stay in
	 * the list.
	 */
	private void removeTopReplies() {
		if (topReplyList != null) {
			for (RequestReplyInfoImpl i : topReplyList) {
				List<RequestReplyInfoImpl> res = getList();
				Iterator<RequestReplyInfoImpl> it = res.iterator();
				while (it.hasNext()) {
					RequestReplyInfoImpl r = it.next();
					if (r.getId() == i.getId() && r.getShouldTopDisplay() == 1 && r.getShouldTopTitleDisplay() != 1) {
						it.remove();
						break;
					}
				}
			}
		}
	}
}
