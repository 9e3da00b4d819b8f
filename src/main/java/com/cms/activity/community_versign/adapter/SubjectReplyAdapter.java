/*
 * Adapter for a sticky-header ListView of replies to one subject, with three row layouts: the
 * pinned-reply title bar, a short row for deleted replies, and the full reply row. Pinned replies
 * are added to or removed from the shared list under the title row when the title bar is toggled.
 * Each full row shows its reply, its comments (views cached per position and reply id), and a
 * foldable FloorView of referenced replies. Upload percentages and voice playback are tracked by
 * keys of the form "itemId_viewIndex_viewType" so progress survives rebinding. Tapping a row or
 * comment builds a context menu whose clicks go to the host's listeners.
 */
package com.cms.activity.community_versign.adapter;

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
import com.cms.activity.community_versign.SubjectReplyComment;
import com.cms.activity.community_versign.SubjectReplyRefAddActivity;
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

/**
 * 主题帖子回贴列表
 * 
 */
public class SubjectReplyAdapter extends
		ReplyBaseAdapter<SubjectReplyInfoImpl, SubjectReplyAdapter.ItemHolder>
		implements StickyListHeadersAdapter,
		FloorView.IFloorView<SubjectReplyInfoImpl> {
	/**
	 * Kept from the FragmentActivity constructor argument, so the later casts back to
	 * FragmentActivity for WebUrlShareView and the dialog fragment managers hold.
	 */
	private final Context context;

	/**
	 * Per-row view cache stored as the row's tag. Each view type fills only its own fields and
	 * leaves the rest null. The title row has the operator bar, title, toggle text and divider;
	 * the deleted row has avatar, name, role, floor and duty. fillView must touch only the fields
	 * of the row's type.
	 */
	class ItemHolder {

		JumpImageView imageview_avator;
		UIReplyItemContentView content_uv;
		ViewGroup frame_reference;
		TextView top_reply_title_tv;
		TextView top_right_reply_tv;
		View divider;

		TextView textview_floor;
		TextView textview_username;
		TextView textview_ref_content;
		ReplyEmojiconTextView textview_content;
		TextView reply_time_tv;
		RelativeLayout photo_rl;
		LinearLayout reference_contaniner;
		ImageView reference_iv;
		TextView openCloseReference_tv;
		ViewGroup bottom_blank_ll;
		LinearLayout comment_container;
		LinearLayout container_ll;
		LinearLayout top_operator_ll;
		ImageView noResult_iv;
		TextView textview_duty;
		TextView userRole_tv;
		ImageView red_dot_iv;
		TouchXYLinearLayout rootView;
		WebUrlShareView webUrlShareView;

		View redpacket_split_line_iv;
		RelativeLayout redpacket_rl;
		TextView redpacket_count_tv;
		TextView redpacketlookdetail_tv;
		TextView tousername_content;
	}

	/**
	 * Upload progress text keyed "replyId_attachmentIndex_viewType". It outlives row views, so
	 * fillView can put the last percent back on a rebuilt row.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<>();

	/**
	 * Key of the voice clip now playing, mapped to its last elapsed-time text. It is cleared
	 * before every new play, so it holds at most one entry.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<>();
	/**
	 * Positions whose reference panel is expanded. Only the presence of a key matters; the value
	 * is always true. Because it is keyed by list position, inserting or removing rows moves the
	 * open state to whatever row lands on that position.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<>();

	/**
	 * The subject being shown. showReplyCommand dereferences it when moduleid is 29 or 23, so it
	 * must be set before a row is tapped in those modules.
	 */
	private SubjectInfoImpl requestInfoImpl;

	private int singleUserId;

	private final Drawable mCommentExpendArrow;

	/**
	 * Current user id, read once in the constructor. It is compared with reply and comment authors
	 * to decide the edit, delete, pin and reward menu items.
	 */
	private int iSelfUserId = 0;

	/**
	 * One player shared by every row, so only one voice attachment plays at a time.
	 */
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Elapsed-time ticker for the current clip. playVoice replaces it on each new play after
	 * stopping the old one.
	 */
	private TimeTip timeTipObj;
	/**
	 * Module 23 turns on reward (red packet) display, the speaker checks and the reward menu item.
	 * Module 29 with subject role id 3 drops the hold-up items from the menu.
	 */
	private int moduleid;

	/**
	 * canOperate false cuts the reply menu down to copy, collect, reward and zoom, and stops the
	 * avatar long-press listener from being attached. isGrabRedPacket true hides the reward menu
	 * item.
	 */
	private boolean canOperate = true, isGrabRedPacket = true;

	/**
	 * 置顶回复列表
	 */
	private List<SubjectReplyInfoImpl> topReplyList;
	/**
	 * True while the pinned replies from topReplyList are spliced into the list just after the
	 * title row. It decides the toggle label, the row backgrounds and what the toggle click does.
	 */
	private boolean isTopReplyOpen = false;

	/**
	 * ListView requires every value returned by getItemViewType to fall in 0 to viewTypeCount-1;
	 * the three constants below are 0, 1 and 2.
	 */
	protected int viewTypeCount = 3;
	protected int viewType_top_view = 0;
	protected int viewType_bottom_view = 1;
	protected int viewType_del_view = 2;

	/**
	 * Requires a FragmentActivity because rows build WebUrlShareView and dialog fragments from it.
	 */
	public SubjectReplyAdapter(FragmentActivity context, ListView listview) {
		super(context, listview);
		this.context = context;
		// Read once; a change of logged-in user after construction is not seen by this adapter.
		iSelfUserId = XmppManager.getInstance().getUserId();
		initHead();
		mCommentExpendArrow = context.getResources().getDrawable(
				R.drawable.reply_yinyong_detail);
		mCommentExpendArrow.setBounds(0, 0,
				mCommentExpendArrow.getIntrinsicWidth(),
				mCommentExpendArrow.getIntrinsicHeight());
		mediaPlay = new AsyncMediaPlayer("AskReplyAdapter");
		mainType = MainType.getObj();
	}

	private MainType mainType;

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}
	
	public void setIsGrabRedPacket(boolean isGrabRedPacket) {
		this.isGrabRedPacket = isGrabRedPacket;
	}
	
	public List<SubjectReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	/**
	 * Stores the caller's list itself, not a copy, so topReplyListRemove and the toggle change the
	 * caller's list too.
	 */
	public void setTopReplyList(List<SubjectReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}
	
	//收起状态下移除置顶回复
	public void setDefaultReplyOpen() {
		if (!isTopReplyOpen) {
			if(topReplyList!=null && topReplyList.size()>0){
				removeTopReplies();
			}
		}
	}
	
	public boolean isTopReplyOpen() {
		return isTopReplyOpen;
	}

	public SubjectInfoImpl getRequestInfoImpl() {
		return requestInfoImpl;
	}

	public void setSingleUserId(int singleUserId) {
		this.singleUserId = singleUserId;
	}

	public void setRequestInfoImpl(SubjectInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	/**
	 * Parses server date strings such as createdate and updatetime. Every use catches the parse
	 * exception and keeps the raw string, so a bad date shows unformatted instead of failing the
	 * row.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Returns null for exactly the rows getHeaderId gives -1 (placeholder, pinned copy, title
	 * row), so those rows get no sticky date. Other rows show their createdate reformatted by
	 * formatDate.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SubjectReplyInfoImpl info = getItem(position);

		if (info == null || info.isEmpty()
				|| info.getShouldTopDisplay() == 1
				|| info.getShouldTopTitleDisplay() == 1) {
			return null;
		}

		// The header TextView is stored as the view's tag so recycled headers skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_sticky_header_reply, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(tv);
		}

		if (info != null) {
			String replyTime = info.getCreatedate();
			// With no createdate the recycled header is returned unchanged and keeps whatever date
			// text it showed before.
			if (Util.isNullOrEmpty(replyTime)) {
				return convertView;
			}
			String headerDate = formatDate(parseDate(replyTime));
			((TextView) convertView.getTag()).setText(headerDate);
		}

		return convertView;
	}

	public void setOnPopMenuClickListener(
			OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}

	public interface OnPopMenuClickListener {
		void onPopMenuClickListener(SubjectReplyInfoImpl info, int position,
				int viewId);
	}

	private OnPopMenuClickListener onPopMenuClickListener;

	public interface OnLoadingBtnClickListener {

		void onLoadingBtnClick();
	}

	/**
	 * Rows whose createdate formats to the same FORMAT_INTEGER string share a header id, and so
	 * one sticky header. Pinned, title, placeholder and null rows return -1. Positions past the
	 * end, unparsable dates and exceptions return 0.
	 */
	@Override
	public long getHeaderId(int position) {

		if (position < getCount()) {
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
					return Math.abs(FORMAT_INTEGER.format(cal.getTime())
							.hashCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		return 0;
	}

	/**
	 * 此方法返回ListView Item不同布局类型的个数，共三种布局。
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * 此方法返回需要加载布局的标识。 在getView方法之前调用。该方法使得ListView就可以决定需要什么布局的对象。
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {
		// The title flag is checked first, so a title row that is also marked deleted still uses
		// the title layout. The item is dereferenced without a null check, so every position must
		// hold a reply.
		SubjectReplyInfoImpl item = getItem(position);
		return item.getShouldTopTitleDisplay() == 1 ? viewType_top_view : item
				.getIsdel() == 1 ? viewType_del_view : viewType_bottom_view;
	}
	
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
			itemHolder.divider = view
					.findViewById(R.id.divider);
		} else if (viewType == viewType_del_view) {
			view = mInflater.inflate(R.layout.fragment_del_reply_page_item,
					null);
			itemHolder.imageview_avator = (JumpImageView) view
					.findViewById(R.id.imageview_avator);
			itemHolder.textview_username = (TextView) view
					.findViewById(R.id.textview_username);
			itemHolder.userRole_tv = (TextView) view
					.findViewById(R.id.userRole_tv);
			itemHolder.textview_floor = (TextView) view
					.findViewById(R.id.textview_floor);
			itemHolder.textview_duty = (TextView) view
					.findViewById(R.id.textview_duty);
		} else {
			view = mInflater.inflate(R.layout.activity_subject_reply_item,
					null);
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
			itemHolder.divider = view
					.findViewById(R.id.divider);
			itemHolder.container_ll = (LinearLayout) view
					.findViewById(R.id.container_ll);
			itemHolder.noResult_iv = (ImageView) view
					.findViewById(R.id.noResult_iv);
			itemHolder.textview_duty = (TextView) view
					.findViewById(R.id.textview_duty);
			itemHolder.userRole_tv = (TextView) view
					.findViewById(R.id.userRole_tv);
			// The root of activity_subject_reply_item must be a TouchXYLinearLayout; otherwise
			// this cast throws.
			itemHolder.rootView = (TouchXYLinearLayout) view;
			// Built on the row itself; the context cast holds because the constructor only accepts
			// a FragmentActivity.
			itemHolder.webUrlShareView = new WebUrlShareView(
					(FragmentActivity) context,
					(ViewGroup) view);
			itemHolder.redpacket_split_line_iv = view
					.findViewById(R.id.redpacket_split_line_iv);
			// Hidden from the start; fillView shows it again only for module 23 replies that have
			// rewards.
			itemHolder.redpacket_split_line_iv.setVisibility(View.GONE);
			itemHolder.redpacket_rl = (RelativeLayout) view
					.findViewById(R.id.redpacket_rl);
			itemHolder.redpacket_count_tv = (TextView) view
					.findViewById(R.id.redpacket_count_tv);
			itemHolder.redpacketlookdetail_tv = (TextView) view
					.findViewById(R.id.redpacketlookdetail_tv);
			
			itemHolder.bottom_blank_ll = (ViewGroup) view
					.findViewById(R.id.bottom_blank_ll);
			itemHolder.tousername_content = (TextView) view
					.findViewById(R.id.tousername_content);
		}
		view.setTag(itemHolder);
		return view;
	}

	/**
	 * For each pinned reply, takes the first row with the same reply id that is flagged
	 * shouldTopDisplay and is not the title row. The break removes only one row per pinned reply,
	 * and the reply's normal copy (shouldTopDisplay not 1) stays. Example: three pinned entries
	 * remove at most three rows.
	 */
	private void removeTopReplies(){
		if(topReplyList!=null){
			for (SubjectReplyInfoImpl i : topReplyList) {
				List<SubjectReplyInfoImpl> res = getList();
				Iterator<SubjectReplyInfoImpl> it = res.iterator();
				while(it.hasNext()){
					SubjectReplyInfoImpl r = it.next();
					//移除置顶项
					if (r.getReplyid() == i.getReplyid()
							&& r.getShouldTopDisplay() == 1
							&& r.getShouldTopTitleDisplay() != 1) {
						it.remove();
						break;
					}
				}
			}
		}
	}
	@Override
	protected void fillView(final ItemHolder holder,
			final SubjectReplyInfoImpl info, final int position) {
		// Dispatches on the same view type getView used, so the holder has the fields this branch
		// touches.
		int viewType = getItemViewType(position);
		if (viewType == viewType_top_view) {
			holder.top_reply_title_tv
					.setText(info.getContent());
			Drawable arraw;
			String text;
			// The label and arrow show what a tap will do: "收起" with the up arrow while expanded,
			// "展开" with the down arrow while collapsed. The divider colour follows the same state.
			if (isTopReplyOpen) {
				arraw = mContext.getResources()
						.getDrawable(R.drawable.abc_button_top);
				text = "收起";
				holder.divider.setBackgroundColor(mContext
						.getResources().getColor(R.color.reply_top_divider));
			} else {
				 arraw = mContext.getResources()
						.getDrawable(R.drawable.abc_button_down);
				 text = "展开";
				 holder.divider.setBackgroundColor(mContext
							.getResources().getColor(R.color.border));
			}
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
					arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null,
					null, arraw, null);
			holder.top_right_reply_tv.setText(text);
			holder.top_operator_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// This relabel uses the state before the flip below. notifyDataSetChanged then
					// rebinds the row through fillView, which shows the new state. With no pinned
					// replies nothing toggles and the label stays as it was.
					Drawable arraw;
					String text;
					if (isTopReplyOpen) {
						arraw = mContext.getResources()
								.getDrawable(R.drawable.abc_button_top);
						text = "收起";
					} else {
						 arraw = mContext.getResources()
								.getDrawable(R.drawable.abc_button_down);
						 text = "展开";
					}
					arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
							arraw.getIntrinsicHeight());
					holder.top_right_reply_tv.setCompoundDrawables(null,
							null, arraw, null);
					holder.top_right_reply_tv.setText(text);
					
					if (topReplyList != null && topReplyList.size() > 0) {
						if (isTopReplyOpen) {
							isTopReplyOpen = false;
							removeTopReplies();
						} else {
							isTopReplyOpen = true;
							// Expanding replaces row 0 with the whole topReplyList. topReplyList
							// must therefore begin with the title row for the title to survive;
							// the pinned replies then sit at positions 1 to size-1.
							getList().remove(0);
							getList().addAll(0, topReplyList);
						}
						notifyDataSetChanged();
					}
				}

			});

		} else if (viewType == viewType_del_view) {

			// Deleted-reply row: avatar, name, client icon, floor and role only, with no content
			// or menu.
			Drawable head = getHead(info.getSex());
			holder.imageview_avator.setUserId(info.getUserid());
			// Cleared first so a listener from an earlier bind cannot remain when canOperate is
			// false.
			holder.imageview_avator.setOnHeadLongClickListener(null);
			if (canOperate) {
				holder.imageview_avator
						.setOnHeadLongClickListener(onHeadLongClickListener);
			}
			// A null or blank avatar shows the default head for the user's sex; otherwise the
			// image name gets the ".90.png" suffix before loading.
			if (info.getAvatar() == null
					|| info.getAvatar().trim()
							.equals("")) {
				holder.imageview_avator
						.setImageDrawable(head);
			} else {
				loadUserImageHeader(info.getAvatar()
						+ ".90.png",
						holder.imageview_avator,
						info.getSex());
			}
			// The floor label appears only for globalno above 0; for example 7 gives "第7条".
			if (info.getGlobalno() > 0) {
				holder.textview_floor
						.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format(
						"第%s条", info.getGlobalno()));
			} else {
				holder.textview_floor.setVisibility(View.GONE);
			}
			holder.textview_username.setText(info.getUsername());
			holder.textview_username
			.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.textview_username.setCompoundDrawablePadding(8);
			if (!Util.isNullOrEmpty(info.getUserStateName())) {
				holder.userRole_tv.setText("("
						+ info.getUserStateName() + ")");
			} else {
				holder.userRole_tv.setText("");
			}
		} else {

			// Every optional part is hidden first so a rebound holder keeps nothing from its
			// previous reply; later steps show only what this reply needs.
			holder.noResult_iv.setVisibility(View.GONE);

			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.bottom_blank_ll.setVisibility(View.GONE);
			
			// Only the last row gets the bottom spacer.
			if(position == getCount()-1){
				holder.bottom_blank_ll.setVisibility(View.VISIBLE);
			}
			
			// A placeholder reply shows the no-result image and nothing else, and its row tap is
			// disabled.
			if (info.isEmpty()) {
				holder.noResult_iv.setVisibility(View.VISIBLE);
				holder.rootView.setOnViewClickListener(null);
			} else {
				
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				if (isTopReplyOpen) {
					// While expanded, positions below topReplyList.size() are the pinned block and
					// get the pinned background and divider. topReplyList is non-null here because
					// the panel only opens when that list has entries.
					if (position < topReplyList.size()) {
						holder.photo_rl.setBackgroundColor(mContext
								.getResources().getColor(R.color.reply_top_bg));
						holder.divider.setBackgroundColor(mContext
								.getResources().getColor(R.color.reply_top_divider));
					} else {
						holder.photo_rl.setBackgroundColor(mContext
								.getResources().getColor(R.color.reply_normal_bg));
						holder.divider.setBackgroundColor(mContext
								.getResources().getColor(R.color.border));
					}
				} else {
					holder.photo_rl.setBackgroundColor(mContext
							.getResources().getColor(R.color.reply_normal_bg));
					holder.divider.setBackgroundColor(mContext
							.getResources().getColor(R.color.border));
				}

				// INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift
				// between new and read replies.
				if (info.getIsnew() == 1)
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				else {
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}

				holder.tousername_content.setVisibility(View.GONE);
				// The addressee line shows only when toUsers is set and not "0". The colour span
				// runs from just after "对" to the first "发". Example: toUserName "张三" gives
				// "对张三发表意见如下:" with n1 = 0, n2 = 3, colouring characters 1 to 2, the name.
				if (!Util.isNullOrEmpty(info.getToUsers())
						&& !"0".equals(info.getToUsers())) {
						holder.tousername_content.setVisibility(View.VISIBLE);
					String text = "对" + info.toUserName + "发表意见如下:";
					int n1 = text.indexOf("对");
					int n2 = text.indexOf("发");
					SpannableString spanText = new SpannableString(text);
					spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#0093D9")), n1 + 1, n2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.tousername_content.setText(spanText);
				}

				// Cleared before filling so a reply without system text or content shows nothing
				// from the previous binding.
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setUiReplyBarView(getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);

				holder.webUrlShareView.setVisibility(View.GONE);

				// Collects the attachments that content_uv renders below the text.
				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// A reposted reply takes its content, attachments and system message from the base
				// reply. Its time line names the base floor, so base globalno 12 gives "<time>
				// 重发第12条". The floor label still uses this row's own globalno.
				if (info.getBaseReplyInfoImpl() != null) {
					String addtime = info.getCreatedate();
					try {
						Date d = SDF.parse(addtime);
						addtime = PARSE_DATE_NO_YEAR.format(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					int globalno = info.getBaseReplyInfoImpl().getGlobalno();
					holder.reply_time_tv.setText(addtime + " 重发第"
							+ globalno + "条");
					holder.textview_username.setText(info.getUsername());

					String content = info.getBaseReplyInfoImpl()
							.getContent();
					
					if(!Util.isNullOrEmpty(content)){
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(content);
					}

					List<Attachment> attachemnts = info
							.getBaseReplyInfoImpl().getAttachments();
					if (attachemnts != null && attachemnts.size() > 0) {
						rc.setAtts(attachemnts);
					}
					String systemmsg = info
							.getBaseReplyInfoImpl().getSystemmsg();
					if (!Util.isNullOrEmpty(systemmsg)) {
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(systemmsg);
					}
					if (info.getGlobalno() > 0) {
						holder.textview_floor
								.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format(
								"第%s条", info.getGlobalno()));
					}

					// Content recognised as a shared web link replaces the text and system message
					// with the link card.
					if (holder.webUrlShareView.isUrlShareContent(content)) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView
								.setVisibility(View.VISIBLE);
						holder.webUrlShareView
								.setContent(content);
					}
				} else {
					holder.textview_username.setText(info.getUsername());
					String replyTime = info.getCreatedate();
					try {
						Date d = SDF.parse(replyTime);
						// Pinned copies get no sticky header (getHeaderId gives -1), so they use
						// PARSE_DATE; normal rows use the shorter HOURMINIT_SDF format under their
						// date header.
						if (info.getShouldTopDisplay() == 1) {
							replyTime = PARSE_DATE.format(d);
						} else {
							replyTime = HOURMINIT_SDF.format(d);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.reply_time_tv.setText(replyTime);
					if(!Util.isNullOrEmpty(info.getContent())){
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(info.getContent());
					}
					if (info.getAttachments() != null
							&& info.getAttachments().size() > 0) {
						rc.setAtts(info.getAttachments());
					}
					String systemmsg = info.getSystemmsg();
					
					if(!Util.isNullOrEmpty(systemmsg)){
					holder.textview_ref_content.setVisibility(View.VISIBLE);
					holder.textview_ref_content.setText(systemmsg);
					}
					if (info.getGlobalno() > 0) {
						holder.textview_floor
								.setVisibility(View.VISIBLE);

						if (info.getIstop() == 0) {
							holder.textview_floor.setText(String.format(
									"第%s条", info.getGlobalno()));
						} else {
							holder.textview_floor.setText(String.format(
									"第%s条", info.getGlobalno()));
						}
					}

					if (holder.webUrlShareView.isUrlShareContent(info
							.getContent())) {
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView
								.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info
								.getContent());
					}

				}
				// Avatar binding matches the deleted-row branch: the listener is cleared first and
				// set again only when canOperate is true.
				holder.imageview_avator.setUserId(info.getUserid());
				holder.imageview_avator.setOnHeadLongClickListener(null);
				
				if (canOperate) {
					holder.imageview_avator .setOnHeadLongClickListener(onHeadLongClickListener);
				}
				Drawable head = getHead(info.getSex());
				if (info.getAvatar() == null
						|| info.getAvatar().trim()
								.equals("")) {
					holder.imageview_avator
							.setImageDrawable(head);
				} else {
					loadUserImageHeader(info.getAvatar()
							+ ".90.png",
							holder.imageview_avator,
							info.getSex());
				}

				holder.textview_username
				.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);

				// An empty department clears textview_duty. The role 成员 shows the
				// department alone; any other role is appended after a dash.
				if (!Util
						.isNullOrEmpty(info.getDepartName())) {
					if ("成员".equals(info.getRoleName())) {
						holder.textview_duty.setText(info
								.getDepartName());
					} else {
						holder.textview_duty.setText(info
								.getDepartName()
								+ "-"
								+ info.getRoleName());
					}
				} else {
					holder.textview_duty.setText("");
				}
				// A reply with no user state name is labelled "(列席者)"; the deleted-row branch
				// shows an empty label instead.
				if (!Util
						.isNullOrEmpty(info.getUserStateName())) {
					holder.userRole_tv
							.setText("("
									+ info.getUserStateName()
									+ ")");
				} else {
					holder.userRole_tv.setText("(列席者)");
				}

				// The item key ("replyInfo", reply id) together with the position lets the upload
				// and voice callbacks find this view again through getItemUpdateView.
				holder.content_uv
						.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv
						.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo",
						info.getReplyid());
				holder.content_uv
						.setContentProcesser(contentProcessers);
				holder.content_uv
						.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);

				contentProcessers.setItemContentView(holder.content_uv);
				
				// A tap anywhere on the row opens the reply menu at the touch's y coordinate.
				holder.rootView
						.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {

							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								showReplyCommand(holder, info, position, v, y);
							}
						});

				// Uses the "comment_common" tag, so this row's comment views are cached per
				// position and reply id in setCommentView.
				setMainCommentView(info, holder.comment_container, true,
						"comment_common", UIReplyItemContentView.ViewType.TYPE2,
						position);

				// Hidden and emptied first so a previous reply's FloorView content never shows
				// under this one.
				holder.reference_contaniner
						.setVisibility(View.GONE);
				holder.frame_reference
						.setVisibility(View.GONE);

				holder.frame_reference.removeAllViews();
				
				// A reply has references either directly or through its base reply when it is a
				// repost. Its own references take priority for the "引用第N条" label, which uses the
				// first reference's floor number.
				boolean isBaseHasRefRefplies = false;
				if (info.getBaseReplyInfoImpl() != null
						&& info.getBaseReplyInfoImpl().getRefReplies() != null
						&& info.getBaseReplyInfoImpl().getRefReplies().size() != 0) {
					isBaseHasRefRefplies = true;
				}

				if ((info.getRefReplies() != null && info.getRefReplies()
						.size() > 0) || isBaseHasRefRefplies) {
					holder.reference_contaniner
							.setVisibility(View.VISIBLE);

					if ((info.getRefReplies() != null && info.getRefReplies()
							.size() > 0)) {
						holder.openCloseReference_tv
								.setText("引用第"
										+ info.getRefReplies().get(0)
												.getGlobalno() + "条");
					} else if(isBaseHasRefRefplies) {
						holder.openCloseReference_tv
								.setText("引用第"
										+ info.getBaseReplyInfoImpl()
										.getRefReplies().get(0).getGlobalno()
										+ "条");
					}
					
					// An expanded panel is rebuilt on every bind, because the emptying above ran
					// first.
					Boolean obj = referenceOpenh
							.get(position);
					if (obj != null) {
						holder.frame_reference
								.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info,
								holder.frame_reference, position);
						holder.reference_iv
								.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv
								.setImageResource(R.drawable.reply_down);
					}

					// Toggle: the first tap builds the floor view and records the position; the
					// next tap empties it and removes the record, and the arrow follows.
					holder.reference_contaniner
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Boolean obj = referenceOpenh
											.get(position);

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

				// Puts cached upload percents back on this row's attachment views. The key has the
				// same form as updatePercentView's, because concatenating ViewType.TYPE1 uses its
				// toString.
				if (info.getAttachments() != null
						&& info.getAttachments().size() > 0) {
					for (int i = 0; i < info.getAttachments().size(); i++) {
						View v = holder.content_uv.getChildAt(i);
						if (v != null) {
							TextView upload_percent_tv = (TextView) v
									.findViewById(R.id.upload_percent_tv);
							String key = info.getReplyid() + "_" + i + "_"
									+ UIReplyItemContentView.ViewType.TYPE1;
							String percent = percentCache.get(key);
							if (upload_percent_tv != null)
								upload_percent_tv.setText(percent);
						}
					}
				}
				// Reward info is hidden by default and shown only in module 23 for replies with a
				// reward count above 0. Tapping it opens the reward details dialog for this reply.
				holder.redpacket_rl.setVisibility(View.GONE);
				holder.redpacket_split_line_iv.setVisibility(View.GONE);
				
				if (moduleid == 23) {
					if (info.gratuitynumber > 0) {
						holder.redpacket_split_line_iv.setVisibility(View.VISIBLE);
						holder.redpacket_rl.setVisibility(View.VISIBLE);
						holder.redpacket_count_tv.setText(info.gratuitynumber + "");
						holder.redpacket_rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DaShangQingkuangDialog.getInstance(info).show(((FragmentActivity)context).getSupportFragmentManager(), "tag2");
							}
						});
					}
				}
			}

		}
	}

	/**
	 * Copies an edited reply's fields into every copy that has its reply id: top-level rows (a
	 * reply can appear as both its pinned and its normal copy), base replies of reposts, and
	 * referenced replies. It then refreshes once. Nothing happens if the list is null.
	 */
	public void updateItem(SubjectReplyInfoImpl replyInfoImpl) {
		List<SubjectReplyInfoImpl> replies = getList();
		if (replies != null) {
			for (SubjectReplyInfoImpl ri : replies) {
				if (ri.getReplyid() == replyInfoImpl.getReplyid()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				SubjectReplyInfoImpl baseReply = ri.getBaseReplyInfoImpl();
				if (baseReply != null
						&& baseReply.getReplyid() == replyInfoImpl.getReplyid()) {
					updateReplyInfo(replyInfoImpl, baseReply);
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

	/**
	 * Only content, attachments, attachment ids, comments and the hold-up flag are copied; floor
	 * number, author and dates keep their old values.
	 */
	private void updateReplyInfo(SubjectReplyInfoImpl newr,
			SubjectReplyInfoImpl oldr) {
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttids(newr.getAttids());
		oldr.setComments(newr.getComments());
		oldr.setIstop(newr.getIstop());
	}

	/**
	 * Builds the reply's menu as an ordered list of item ids and opens it at y. Each chosen id is
	 * forwarded to OnPopMenuClickListener with the reply and position.
	 */
	private void showReplyCommand(final ItemHolder holder,
			final SubjectReplyInfoImpl info, final int position, View v,
			int y) {
		int replyUserId = info.getUserid();

		List<Integer> ids = new ArrayList<Integer>();

		// Full menu only for a real reply when operations are allowed; otherwise the else branch
		// offers copy, collect, reward and zoom.
		if (canOperate && !info.isEmpty()) {
			if(info.getContent()!=null&&!info.getContent().equals("")){
				ids.add(R.id.textview_content_menu_copy);
			}
			ids.add(R.id.textview_reply_content_menu_reference);

			ids.add(R.id.textview_reply_content_menu_comment);
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			// 0 means no base reply. A repost is judged by its base author for edit and delete; a
			// base reply whose user id is 0 is treated like a normal reply.
			int baseReplyUserId = 0;
			if(info.getBaseReplyInfoImpl()!=null){
				baseReplyUserId = info.getBaseReplyInfoImpl().getUserid();
			}
			if (baseReplyUserId == 0) {
				if (replyUserId == iSelfUserId) {
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
				}
			}else{
				if (baseReplyUserId == iSelfUserId) {
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
				}
			}
			// Only the reply's own author gets pin items. A repost offers unpin; a normal reply
			// offers pin except at position 0.
			if (replyUserId == iSelfUserId) {
				
				if(baseReplyUserId!=0){
					ids.add(R.id.textview_reply_content_menu_untop);
				}else{
					if(position != 0){
						ids.add(R.id.textview_reply_content_menu_top);
					}
				}
			}
	
			ids.add(R.id.textview_menu_report);
			// The empty branches leave the hold-up items out: module 29 for subject role 3, and
			// module 23 when the user is the speaker or among the related users.
			if (moduleid == 29
					&& requestInfoImpl.getUserRoleId() == 3) {
			} else {
				if (moduleid == 23) {
					int isspeaker = requestInfoImpl.isspeaker;
					//判断关联汇报人中是否有本人
					boolean isRelationUser = false;
					// Entry 3 of the subject's user collection is scanned for the current user id;
					// a null entry means no related users.
					List<SubjectUserInfoImpl> relationRequestUsers = requestInfoImpl
							.getUsers().get(3);
					if (relationRequestUsers != null) {
						for (SubjectUserInfoImpl user : relationRequestUsers) {
							if (user.getUserId() == iSelfUserId) {
								isRelationUser = true;
								break;
							}
						}
					}
					
					if (isspeaker == 1 || isRelationUser) {
					}else{
						// Hold-up and release are chosen from the base reply's istop for reposts
						// and the reply's own otherwise: 0 offers hold-up, any other value offers
						// release.
						if (info.getBaseReplyInfoImpl() != null) {
							if (info.getBaseReplyInfoImpl().getIstop()==0) {
								ids.add(R.id.textview_reply_content_menu_holdup);
							} else {
								ids.add(R.id.textview_reply_content_menu_unholdup);
							}
						} else {
							if (info.getIstop()==0) {
								ids.add(R.id.textview_reply_content_menu_holdup);
							} else {
								ids.add(R.id.textview_reply_content_menu_unholdup);
							}
						}
					}
				} else {
					if (info.getBaseReplyInfoImpl() != null) {
						if (info.getBaseReplyInfoImpl().getIstop()==0) {
							ids.add(R.id.textview_reply_content_menu_holdup);
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);
						}
					} else {
						if (info.getIstop()==0) {
							ids.add(R.id.textview_reply_content_menu_holdup);
						} else {
							ids.add(R.id.textview_reply_content_menu_unholdup);
						}
					}
				}
			}
			// Reward is offered only in module 23, not in the WeiLing main type, not on one's own
			// reply, and only when isGrabRedPacket is false.
			if (!mainType.isWeiLing()
					&& replyUserId != iSelfUserId
					&& moduleid == 23) {
				if (!isGrabRedPacket) {
					ids.add(R.id.textview_menu_dashang);
				}
			}
			if (!Util.isNullOrEmpty(info.getContent())) {
				ids.add(R.id.textview_menu_zoom);
			}
		} else {
			
			if(info.getContent()!=null&&!info.getContent().equals("")){
				ids.add(R.id.textview_content_menu_copy);
			}
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			
			if (!mainType.isWeiLing()
					&& replyUserId != iSelfUserId
					&& moduleid == 23) {
				if (!isGrabRedPacket) {
					ids.add(R.id.textview_menu_dashang);
				}
			}
			
			if (!Util.isNullOrEmpty(info.getContent())) {
				ids.add(R.id.textview_menu_zoom);
			}
		}

		// Broadcasts the CLOSE_FILESBAR action before the menu opens.
		Intent ii = new Intent("com.cms.base.widget.CLOSE_FILESBAR");
		context.sendBroadcast(ii);

		BaseContextMenu dialog = new ReplyContextMenu(
				mContext,
				R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));

		dialog.setOnContentMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int viewId = v.getId();

				// With no listener set, choosing a menu item does nothing.
				if (onPopMenuClickListener != null) {
					onPopMenuClickListener.onPopMenuClickListener(info,
							position, viewId);
				}
			}
		});

		dialog.show(v, y);

	}

	/**
	 * Caches the percent under the attachment's key so fillView can put it back. The text is
	 * updated now only when getItemUpdateView returns a view for that item.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition, int itemInfoId,
			int viewIndex, String percent,
			UIReplyItemContentView.ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex + "_" + viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex,
				viewType, R.id.upload_percent_tv);
		if (v != null)
			((TextView) v).setText(percent);
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, List<Attachment> attachs,
			UIReplyItemContentView.ViewType viewType) {

	}

	/**
	 * Toggles playback of a voice attachment and shows the elapsed time in the attachment's name
	 * view. The original name is saved in the view's tag on first use so completion can restore
	 * it.
	 */
	@Override
	public void playVoice(int itemInfoPosition, int itemInfoId, int viewIndex,
			final Attachment att, UIReplyItemContentView.ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition,
				itemInfoId, viewIndex, viewType, R.id.att_name_tv);
		String t = (String) v.getTag();
		if (t == null) {
			v.setTag(v.getText().toString());
		}
		final String key = itemInfoId + "_" + viewIndex + "_"
				+ viewType.toString();

		// A key exists only after the ticker's first tick, so tapping the playing clip stops it,
		// while a tap before the first tick starts it again.
		String time = playVoiceOpenh.get(key);
		if (time != null) {
			mediaPlay.stop();
			if (timeTipObj != null) {
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
		} else {
			// Any other clip is stopped and all state cleared before the new clip starts, so only
			// one clip plays.
			mediaPlay.stop();
			if (timeTipObj != null) {
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
			timeTipObj = new TimeTip();
			// Replaces the shared player's listener. The callbacks write to the view and key of
			// this call, so a clip's ticks never land on another attachment.
			mediaPlay
					.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

						@Override
						public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
							if (v != null) {
								timeTipObj
										.setTimeTipEvent(
												new TimeTip.TimeTipEvent() {
													@Override
													public void rest() {
														v.setText("00:00:00");
													}

													@Override
													public void onTip(
															String time) {
														v.setText(time);
														playVoiceOpenh.put(key,
																time);
													}
												}).start();
							}
						}

						@Override
						public void onPlayCompletion(
								AsyncMediaPlayer.Command cmd) {
							playVoiceOpenh.clear();
							timeTipObj.stop();
							v.setText((String) v.getTag());
						}

						// On error the name view keeps "文件错误" and is not set back to the saved
						// name.
						@Override
						public void onPlayError(AsyncMediaPlayer.Command cmd) {
							v.setText("文件错误");
							playVoiceOpenh.clear();
							timeTipObj.stop();
						}
					});
			mediaPlay.play(mContext, att.localPath, false,
					AudioManager.STREAM_MUSIC, itemInfoId);
		}
	}

	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * The reply row's own comment block uses reply_main_comment_item, while referenced replies use
	 * getRefrenceCommentView's layout.
	 */
	public void setMainCommentView(SubjectReplyInfoImpl item,
			ViewGroup comment_container, boolean enableEvent, String tag,
			UIReplyItemContentView.ViewType viewType, int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType,
				position, R.layout.reply_main_comment_item);
	}

	/**
	 * Fills a container with comment views for a reply, or for its base reply when it is a repost,
	 * so a repost shows the original's comments. Only the "comment_common" tag uses the view
	 * cache.
	 */
	@Override
	public void setCommentView(SubjectReplyInfoImpl item,
			ViewGroup comment_container, final boolean enableEvent, String tag,
			UIReplyItemContentView.ViewType viewType, int itemInfoPosition,
			int layoutResId) {
		// Cleared and hidden first; the container becomes visible again only if at least one
		// comment view is added.
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);

		if (item.getBaseReplyInfoImpl() != null) {
			item = item.getBaseReplyInfoImpl();
		}
		final SubjectReplyInfoImpl titem = item;
		if (tag.equals("comment_common")) {
			// Only comment_common uses the cache. Its key joins tag, position and reply id with
			// underscores: position 5 and reply 120 give "comment_common_5_120".
			List<View> fcacheViews = viewCache
					.getArrayCacheView(tag + "_" + itemInfoPosition
							+ "_" + item.getReplyid());
			// A View can have only one parent, so cached views are detached from their old row
			// before being added here; addView would throw otherwise. A cache hit returns without
			// reading the reply's comments again.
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
							"setCommentView: " + tag + "_" + itemInfoPosition
									+ item.getReplyid() + ",from cache..");
				}
				if (i > 0) {
					comment_container.setVisibility(View.VISIBLE);
				}
				return;
			}
		}

		// A null comment list leaves the container empty and hidden.
		List<SubjectCommentInfoImpl> ttcomments = item.getComments();
		if (ttcomments != null) {

			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			for (final SubjectCommentInfoImpl t : ttcomments) {
				// The comment layout's root must be a TouchXYRelativeLayout for the click listener
				// below.
				final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View
						.inflate(mContext, layoutResId, null);

				TextView textview_username = (TextView) view
						.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view
						.findViewById(R.id.commment_time_tv);
				final UIReplyItemContentView content_uv = (UIReplyItemContentView) view
						.findViewById(R.id.content_uv);
				final JumpImageView photoView = (JumpImageView)view
						.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserid());

				final ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
				// The comment view carries the comment id as its view id.
				view.setId(t.getId());

				SpannableStringBuilder builder = new SpannableStringBuilder(
						t.getUserName());

				ForegroundColorSpan span = new ForegroundColorSpan(
						mContext.getResources().getColor(
								R.color.text_highlight));
				builder.setSpan(span, 0, t.getUserName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				textview_username.append(builder);
				textview_username
						.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);

				// Comment time shows as "于" followed by PARSE_DATE, or the raw updatetime if
				// parsing fails.
				String commentTime = t.getUpdatetime();
				try {
					Date d = SDF.parse(commentTime);
					commentTime = "于" + PARSE_DATE.format(d);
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
				// Keyed by tag and comment id, so attachment callbacks for comment content find it
				// separately from the reply's own content.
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
						// Only the comment's author, and only where events are enabled, gets a
						// menu: edit, delete, and zoom when there is text. Taps by others do
						// nothing.
						if (enableEvent && t.getUserid() == iSelfUserId) {
							
							List<Integer> ids = new ArrayList<>();
							ids.add(R.id.textview_content_menu_edit);
							ids.add(R.id.textview_content_menu_delete);
							if (!Util.isNullOrEmpty(t.getCommentcontent())) {
								ids.add(R.id.textview_menu_zoom);
							}

						    BaseContextMenu contextMenu =  new ReplyContextMenu(
										mContext,
										R.layout.view_context_reply_menu,
										ids.toArray(new Integer[0]));
							contextMenu
									.setOnContentMenuItemClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											int resid = v.getId();

											// Edit opens the reference/comment editor with the
											// comment, the reply owning it (the base reply for
											// reposts) and type 100.
											if (resid == R.id.textview_content_menu_edit) {
												Intent i = new Intent();
												i.setClass(
														mContext,
														SubjectReplyRefAddActivity.class);
												i.putExtra("commentInfoImpl", t);
												i.putExtra("replyInfoImpl", titem);
												i.putExtra("type", 100);
												mContext.startActivity(i);
											} else if (resid == R.id.textview_content_menu_delete) {

													DialogTitleWithContent
													.getInstance(
															"提示",
															"确认要删除该条批注吗？",
															new DialogTitleWithContent.OnSubmitClickListener() {

																@Override
																public void onSubmitClick() {
																	// After confirmation the delete task runs on the
																	// serial executor with comment id, module id and
																	// reply id as strings, and gets the comment view and
																	// this adapter.
																	SubjectReplyComment commentTasks = new SubjectReplyComment(
																			mContext);
																	commentTasks.new DeleteRequestCommentsTask(
																			view,
																			SubjectReplyAdapter.this)
																			.executeOnExecutor(
																					ThreadUtils.SERIAL_EXECUTOR,
																					"" + t.getId(),
																					"" + moduleid,
																					"" + titem.getReplyid());
																}

															}).show(
													((FragmentActivity) mContext)
															.getSupportFragmentManager(),
													"DialogFragmentChat");
											} else if (resid == R.id.textview_menu_zoom) {
												Intent i = new Intent(mContext,
														ShowLargeTextActivity.class);
												i.putExtra("showText",
														t.getCommentcontent());
												mContext.startActivity(i);
											}
										}
									});
							contextMenu.show(v, y);
						}
					}
				});
			}
			// Only non-empty comment lists are cached, so an empty one is rebuilt each time and
			// never hits the cache.
			if (n > 0) {
				if (tag.equals("comment_common")) {
					viewCache.putArrayCacheView(tag + "_" + itemInfoPosition
							+ "_" + item.getReplyid(), cacheViews);
				}
			 comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the FloorView of a reply's references; for a repost they come from the base reply.
	 * The cache id stays the outer reply's id even then. frame_reference must be a FloorView, and
	 * nothing is built when there are no references.
	 */
	private void setReplyRefrenceView(SubjectReplyInfoImpl item,
			ViewGroup frame_reference, int position) {
		int cacheId = item.getReplyid();

		SubjectReplyInfoImpl impl = item;
		if (item.getBaseReplyInfoImpl() != null) {
			impl = item.getBaseReplyInfoImpl();
		}

		List<FloorView.FloorReply<SubjectReplyInfoImpl>> floorReplys = new ArrayList<>();

		List<SubjectReplyInfoImpl> refinfos = impl.getRefReplies();
		int n = 0;
		if (refinfos != null) {
			for (SubjectReplyInfoImpl info : refinfos) {
				// Floors are numbered by their order in the reference list, starting at 0.
				FloorView.FloorReply<SubjectReplyInfoImpl> fr = converFloorReplyFrom(
						info, n);
				floorReplys.add(fr);
				n++;
			}
		}

		if (n > 0) {
			FloorView<SubjectReplyInfoImpl> floorView = (FloorView<SubjectReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);

			// The FloorView renders each floor's comments through this adapter's setCommentView.
			floorView.setSetCommentView(this);

			floorView.setFloorReplies(floorReplys);
			floorView.setDrawer(mContext.getResources().getDrawable(
					R.drawable.reply_comment_bound));
			floorView.init();
		}
	}

	/**
	 * Copies a referenced reply into a FloorReply; id and refId both take the reply id and type is
	 * always 1. The time starts as the raw createdate and is replaced by its PARSE_DATE form when
	 * it parses.
	 */
	private FloorView.FloorReply<SubjectReplyInfoImpl> converFloorReplyFrom(
			SubjectReplyInfoImpl f, int floorNum) {
		FloorView.FloorReply<SubjectReplyInfoImpl> fr = new FloorView.FloorReply<>();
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
	 * Stops the ticker and the player and clears the playing key, so the next playVoice starts
	 * fresh.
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
	 * Attached to avatars only while canOperate is true, and cleared on every bind.
	 */
	private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;

	public void setOnHeadLongClickListener(
			JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	/**
	 * Takes effect on the next row bind and the next opened menu.
	 */
	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}
	
	/**
	 * 将置顶贴从top list中移除
	 * 
	 * @param info
	 */
	public void topReplyListRemove(SubjectReplyInfoImpl info) {
		// Removes the reply from topReplyList and its first equal entry from the adapter list.
		// When only one entry is left, the title row, row 0 is also dropped and the list emptied.
		// Example: [title, A] minus A leaves size 1, so row 0 goes and topReplyList ends empty. It
		// does not refresh the view; the caller has to call notifyDataSetChanged.
		if (topReplyList != null) {
			topReplyList.remove(info);
			if (getList().indexOf(info) != -1){
				getList().remove(info);
			}
			if (topReplyList.size() == 1) {
				getList().remove(0);
				topReplyList.clear();
			}
		}
	}
}
