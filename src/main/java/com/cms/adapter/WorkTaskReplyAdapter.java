/*
 * Binds the reply list on a task's detail screen. Each row is one of four kinds, drawn by fillView
 * from a TaskReplyInfoImpl: the title of a collapsible block of pinned and re-sent replies, a
 * standalone comment, a deleted reply, or a normal reply. Normal rows sit under sticky date
 * headers; pinned, title and empty rows get no header. Clicking a reply opens a context menu built
 * from ownership and rights, and each entry either starts another activity or runs
 * TaskReplyOperationTask. That task sends an XMPP IQ, updates the local database, then edits the
 * adapter list or broadcasts a reload. Shared state includes the top-block list and its open flag,
 * per-position reference panels, cached upload percentages, and one voice player with its timer.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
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
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.WorkTaskReplyCommentAddActivity;
import com.cms.activity.WorkTaskReplyCommentEditActivity;
import com.cms.activity.WorkTaskReplyEditActivity;
import com.cms.activity.WorkTaskReplyRefAddActivity;
import com.cms.activity.WorkTaskReplyShare;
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
import com.cms.base.UserUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskOtherReplyProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.model.TaskCommentInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskReplyInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;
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
 * Adapter for TaskReplyInfoImpl rows held in TaskReplyHolder. It also serves as the FloorView
 * callback, so nested reference floors draw their comments through setCommentView and
 * getRefrenceCommentView.
 */
@Deprecated
//一个log详情的回复适配器
public class WorkTaskReplyAdapter extends ReplyBaseAdapter<TaskReplyInfoImpl, WorkTaskReplyAdapter.TaskReplyHolder> 
							      implements StickyListHeadersAdapter, FloorView.IFloorView<TaskReplyInfoImpl> {

	/**
	 * Parses the timestamps of comments, re-sent replies and reference floors. It is shared by
	 * every instance and only reached from view binding here.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final AsyncMediaPlayer mediaPlay;
	private final FragmentActivity mContext;
	/**
	 * Id of the task's owner. It decides pin and unpin rights in showReplyContentMenu, both
	 * directly and through UserUtils.CompareUserLevel.
	 */
	private final int mTaskUserId;
	/**
	 * Read once at construction from XmppManager and compared with reply and comment authors to
	 * grant edit, delete and re-send.
	 */
	private final int iSelfUserId;
	/**
	 * Maps a voice key (reply id, attachment index and view type joined by "_") to the last
	 * elapsed-time text. It holds at most one entry, only while a clip is playing, because every
	 * stop or new play clears it.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<String, String>();
	/**
	 * Open state of reference panels, keyed by adapter position rather than reply id. A present
	 * key means open and absence means closed, so the state follows whichever row occupies that
	 * position.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<Integer, Boolean>();
	/**
	 * Last upload percentage per attachment, keyed the same way as voice keys. It lets fillView
	 * restore progress text when a row is rebound after the progress callback has fired.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
    private JumpImageView.OnHeadLongClickListener onHeadLongClickListener;
    private final Drawable mCommentExpendArrow;
	private TimeTip timeTipObj;
	/**
	 * These four type values must stay within 0..viewTypeCount-1, as ListView requires of
	 * getItemViewType. Adding a row kind means raising the count too.
	 */
	protected int viewTypeCount = 4;
	protected int viewType_top_view = 0;
	protected int viewType_bottom_view = 1;
	protected int viewType_comment_view = 2;
	protected int viewType_del_view = 3;
	private boolean canOperate = true;/*用来标识是否可以对当前列表回复进行操作，长按头像 显示菜单弹出层*/
    private boolean isGrabRedPacket = true;//是否抢过红包
	private List<TaskReplyInfoImpl> topReplyList;//置顶回复和重发回复列表
	private boolean isTopReplyOpen = false;//默认不展开置顶回复列表
	/**
	 * Flags set from outside before the tip flow runs. isHaveCmsGratuity says tipping is open at
	 * all; agreement says the current user has accepted the tipping terms.
	 */
	public boolean isHaveCmsGratuity;
    public boolean agreement;
    private TaskInfoImpl taskInfoImpl;//任务详情，回复一个回复的时候传给回复详情页

	/**
	 * Relative endpoint and request tag that dashangShiBai uses to report a tip blocked because
	 * the recipient has not agreed.
	 */
	private String ssurl = "/Api/Card/RecordGratuityFailJson";
    private String ssTAG = "dashangShiBai";

	/**
	 * Needs a FragmentActivity because the menu dialogs are shown through its support fragment
	 * manager.
	 */
	public WorkTaskReplyAdapter(FragmentActivity context, ListView parentListView, int taskUserId) {
		super(context, parentListView);
		mContext = context;
		mTaskUserId = taskUserId;
		iSelfUserId = XmppManager.getInstance().getUserId();
		Resources resources = context.getResources();
		initHead();
		mCommentExpendArrow = resources.getDrawable(R.drawable.reply_yinyong_detail);
		// TextView.setCompoundDrawables draws with the drawable's own bounds, so bounds are fixed
		// here once from the intrinsic size.
		mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(),
				mCommentExpendArrow.getIntrinsicHeight());
		// One player shared by all rows, so starting a clip in any row stops the one playing
		// before.
		mediaPlay = new AsyncMediaPlayer("WorkTaskReplyAdapter");
	}

	public TaskInfoImpl getTaskInfoImpl() {
		return taskInfoImpl;
	}

	public void setTaskInfoImpl(TaskInfoImpl taskInfoImpl) {
		this.taskInfoImpl = taskInfoImpl;
	}

	public List<TaskReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	public void setTopReplyList(List<TaskReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}

	/**
	 * Collapses the top block when it is not open. It removes the pinned and re-sent entries from
	 * the list and leaves the title row, so only the title shows until the user expands it.
	 */
	public void setDefaultReplyOpen() {
		//如果默认是收起状态 清除置顶回复和重发回复
		if(!isTopReplyOpen && topReplyList != null && topReplyList.size() > 0) {
			removeTopReplies();
		}
	}


	/**
	 * Inflates the layout for the row's type and fills only the holder fields that layout has,
	 * leaving the others null. fillView must branch on the same type so it never touches a field
	 * that was not set.
	 */
	@Override
	protected View getView(int position) {
		final TaskReplyHolder holder = new TaskReplyHolder();
		int viewType = getItemViewType(position);

		View view;
		// Title row of the top block: the title text, the expand/collapse label with its arrow,
		// and the divider.
		if(viewType == viewType_top_view){
			view = mInflater.inflate(R.layout.fragment_reply_top_item, null);
			holder.top_operator_ll = (LinearLayout) view.findViewById(R.id.top_operator_ll);
			holder.top_reply_title_tv = (TextView) view.findViewById(R.id.top_reply_title_tv);
			holder.top_right_reply_tv = (TextView) view.findViewById(R.id.top_right_reply_tv);
			holder.divider = view.findViewById(R.id.divider);
		}else if(viewType == viewType_comment_view){
			view = mInflater.inflate(R.layout.reply_comment_listitem, null);
            holder.commentRootview = (TouchXYRelativeLayout) view;
            holder.comment_textview_username = (TextView) view.findViewById(R.id.textview_username);
		    holder.commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
		    holder.comment_content_uv =  (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			holder.comment_photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
			holder.comment_textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
			holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
			holder.comment_container = (LinearLayout)view.findViewById(R.id.comment_container);
		}else if(viewType == viewType_del_view){
			view = mInflater.inflate(R.layout.fragment_del_reply_page_item, null);
			holder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
			holder.textview_username = (TextView)view.findViewById(R.id.textview_username);
			holder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			holder.textview_floor = (TextView)view.findViewById(R.id.textview_floor);
			holder.textview_duty = (TextView)view.findViewById(R.id.textview_duty);
			holder.reply_time_tv = (TextView) view.findViewById(R.id.reply_time_tv);
		}else {
			// Full reply row. The root is a TouchXYLinearLayout so fillView can hook a click that
			// reports the touch position for the context menu.
			view = mInflater.inflate(R.layout.fragment_worktask_reply_page_item, null);
			holder.textview_ref_content = (TextView) view.findViewById(R.id.textview_ref_content);
			holder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			holder.textview_username = (TextView)view.findViewById(R.id.textview_username);
			holder.reply_time_tv = (TextView) view.findViewById(R.id.reply_time_tv);
			holder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
			holder.content_uv= (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			holder.frame_reference = (ViewGroup) view.findViewById(R.id.frame_reference);
			holder.reference_contaniner = (LinearLayout)view.findViewById(R.id.reference_contaniner);
			holder.reference_iv = (ImageView) view.findViewById(R.id.reference_iv);
			holder.openCloseReference_tv = (TextView)view.findViewById(R.id.openCloseReference_tv);
			holder.comment_container = (LinearLayout)view.findViewById(R.id.comment_container);
			holder.textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
			holder.red_dot_iv = (ImageView) view.findViewById(R.id.red_dot_iv);
			holder.photo_rl =(RelativeLayout) view.findViewById(R.id.photo_rl);
			holder.divider = view.findViewById(R.id.divider);
			holder.textview_duty = (TextView)view.findViewById(R.id.textview_duty);
			holder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			holder.noResult_iv = (ImageView)view.findViewById(R.id.noResult_iv);
			holder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
		    holder.rootView = (TouchXYLinearLayout) view;
			holder.webUrlShareView = new WebUrlShareView(mContext, (ViewGroup) view);
            holder.redpacket_split_line_iv = view.findViewById(R.id.redpacket_split_line_iv);
            holder.redpacket_split_line_iv.setVisibility(View.GONE);//默认隐藏
            holder.redpacket_rl = (RelativeLayout) view.findViewById(R.id.redpacket_rl);
            holder.redpacket_count_tv = (TextView) view.findViewById(R.id.redpacket_count_tv);
            holder.redpacketlookdetail_tv = (TextView) view.findViewById(R.id.redpacketlookdetail_tv);
		}
		// The holder travels as the view's tag, which is how fillView gets it back for binding.
		view.setTag(holder);
		return view;
	}

	/**
	 * The checks run in a fixed order: title first, then comment, then deleted, else normal. For
	 * example, an item with isComment 1 and isDelete 1 shows as a comment row.
	 */
	@Override
	public int getItemViewType(int position) {
		TaskReplyInfoImpl item = getItem(position);
		return item.getShouldTopTitleDisplay() == 1 ? viewType_top_view :
			   item.isComment == 1 ? viewType_comment_view :
				item.getIsDelete() == 1 ? viewType_del_view : viewType_bottom_view;
	}

	/**
	 * Must match the number of distinct values getItemViewType can return (four).
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/*清除置顶回复和重发回复*/
	private void removeTopReplies() {
		// For each top entry, removes at most one matching list row, the first with the same reply
		// id that is pinned and not the title. The title row therefore survives a collapse.
		if(topReplyList != null) {
			for (TaskReplyInfoImpl i : topReplyList) {
				List<TaskReplyInfoImpl> res = getList();
				Iterator<TaskReplyInfoImpl> it = res.iterator();
				while (it.hasNext()){
					TaskReplyInfoImpl r = it.next();
					// The title flag is checked too, because the title row also carries
					// shouldTopDisplay and must stay in the list.
					if(r.getReplyId() == i.getReplyId() && r.getShouldTopDisplay() == 1 && r.getShouldTopTitleDisplay() != 1){
						it.remove();
						// Stopping after the first match keeps a second row with the same reply id
						// in place.
						break;
					}
				}
			}
		}
	}

	/**
	 * Binds one row by type. Many subviews are hidden or reset first because the same view is
	 * rebound on every notifyDataSetChanged, and leftover state from an earlier item would
	 * otherwise show.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void fillView(final TaskReplyHolder holder, final TaskReplyInfoImpl item, final int position) {
		int viewType = getItemViewType(position);
		if(viewType == viewType_top_view){
			holder.top_reply_title_tv.setText(item.getContent());
			String text;
			Drawable arraw;
			// The label reflects the current state: "收起" (collapse) with an up arrow when open,
			// "展开" (expand) with a down arrow when closed. The divider colour switches to match.
			if(isTopReplyOpen) {
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
				text = "收起";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
			}
			else {
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
				text = "展开";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
			}
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
			holder.top_right_reply_tv.setText(text);
			// Toggles the top block. The list change plus notifyDataSetChanged rebinds this row,
			// so fillView then draws the label for the new state.
			holder.top_operator_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drawable arraw;
					String text;
					if(isTopReplyOpen) {
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
						text = "收起";
					}
					else {
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
						text = "展开";
					}
					arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
					holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
					holder.top_right_reply_tv.setText(text);
					// With no top entries the flag never flips, so clicking the title does nothing
					// beyond relabelling.
					if(topReplyList != null && topReplyList.size() > 0) {
						if(isTopReplyOpen){
                            isTopReplyOpen = false;
							removeTopReplies();
						}
						else {
                            isTopReplyOpen = true;
							// Expanding drops list entry 0 and inserts every topReplyList entry at
							// the front. Collapsing strips only the non-title entries through
							// removeTopReplies.
							getList().remove(0);
                            getList().addAll(0, topReplyList);
						}
						// Refreshes the list for the changed contents and rebinds every visible
						// row, including this title.
						notifyDataSetChanged();
					}
				}
			});
		}else if(viewType == viewType_comment_view){
			// A comment row draws from item.commentInfoImpl and not from the reply fields of the
			// item itself.
			holder.comment_photoView.setUserId(item.commentInfoImpl.getUserId());
			holder.comment_textview_content.setUiReplyBarView(uiReplyBarView);
			SpannableStringBuilder builder = new SpannableStringBuilder(item.commentInfoImpl.getUserName());
			ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight));
			// Colours the whole user name; the span covers from 0 to the name's length.
			builder.setSpan(span2, 0, item.commentInfoImpl.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comment_textview_username.setText(builder);
            holder.comment_textview_username.setCompoundDrawables(getClientIcon(item.commentInfoImpl.getClient()), null, null, null);
            holder.comment_textview_username.setCompoundDrawablePadding(0);
			String commentTime = item.commentInfoImpl.getCommentTime();
			// On a parse failure the raw string is kept, so the row still shows the server's text
			// after "于" (at).
			try {
				Date d = SDF.parse(commentTime);
				commentTime = PARSE_DATE.format(d);
			}catch (Exception ex){
                ex.printStackTrace();
			}
			holder.commment_time_tv.setText("于" + commentTime);
			holder.comment_textview_content.parse(item.commentInfoImpl.getCommentContent());
			UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
			rc.setAtts(item.commentInfoImpl.getAttachments());
            // Attachments were already set on rc just above, so this block only adds making the
            // content view visible when there are some.
            if(item.commentInfoImpl.getAttachments() != null && item.commentInfoImpl.getAttachments().size() > 0){
                holder.comment_content_uv.setVisibility(View.VISIBLE);
                rc.setAtts(item.commentInfoImpl.getAttachments());
            }
			holder.comment_container.setVisibility(View.VISIBLE);

			holder.comment_content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE2);
			holder.comment_content_uv.setItemInfoPosition(position);
			holder.comment_content_uv.setViewCache(viewCache);
			holder.comment_content_uv.setContentProcesser(contentProcessers);        	
			holder.comment_content_uv.setItemKey("comment_common",item.commentInfoImpl.getId());
			holder.comment_content_uv.setUiReplyBarView(getUiReplyBarView());
			holder.comment_content_uv.setContent(rc);

			holder.attListView.setVisibility(View.GONE);
			List<Attachment> attachs = item.commentInfoImpl.getAttachments();
			holder.attListView.setVisibility(View.VISIBLE);
			holder.attListView.setColums(3);
			// Also draws the comments of this item's reply into the same container, with menus
			// enabled.
			setMainCommentView(item, holder.comment_container, true, "comment_common", UIReplyItemContentView.ViewType.TYPE2, position);
			
		}else if(viewType == viewType_del_view){
			// The sex-specific default head shows when no avatar path is set; otherwise the
			// "<avator>.90.png" image is loaded.
			final Drawable head = getHead(item.getSex());
            holder.imageview_avator.setUserId(item.getUserId());
            // Cleared first so a rebound row never keeps a listener when canOperate is false.
            holder.imageview_avator.setOnHeadLongClickListener(null);
            if (canOperate) {
                holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
            }
            if (item.getAvator() != null && !item.getAvator().trim().equals("")) {
                loadUserImageHeader("" + item.getAvator() + ".90.png",
                        holder.imageview_avator, item.getSex());
			} else {
				holder.imageview_avator.setImageDrawable(head);
			}
			// The floor label "第%s条" ("item N") appears only for a positive global number; for
			// example, 12 gives "第12条".
			if(item.getGlobalNo() > 0){
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", item.getGlobalNo()));
			}else {
				holder.textview_floor.setVisibility(View.GONE);
			}
			holder.textview_username.setText(item.getUserName());
            holder.textview_username.setCompoundDrawables(getClientIcon(item.getClient()), null, null, null);
            holder.textview_username.setCompoundDrawablePadding(8);
			if(!Util.isNullOrEmpty(item.getUserStateName())) {
				holder.userRole_tv.setText("(" + item.getUserStateName() + ")");
			}
			else {
				holder.userRole_tv.setText("");
			}

			holder.reply_time_tv.setVisibility(View.VISIBLE);
			// A base reply means this row is a re-sent copy; its time is in SDF form and is
			// shortened to HOURMINIT_SDF.
			if(item.getBaseReply() != null){
				String addtime = item.getReplyTime();
				try {
					Date d = SDF.parse(addtime);
					addtime = HOURMINIT_SDF.format(d);
				} catch (Exception ex) {
                    ex.printStackTrace();
                }
				// Rows reach this branch only with isDelete 1, by the rule in getItemViewType, so
				// the plain time is what shows here.
				if(item.getIsDelete() == 1)
					holder.reply_time_tv.setText(addtime);
				else
					holder.reply_time_tv.setText("重发于"+addtime);
			}else {
				// Pinned rows get no sticky date header (getHeaderId returns -1), so they show the
				// full PARSE_DATE form. Other rows show only HOURMINIT_SDF under their dated
				// header.
				String replyTime = item.getReplyTime();
				try {
					Date d = Util.DATE_FORMAT.parse(replyTime);
					if (item.getShouldTopDisplay() == 1)
						replyTime = PARSE_DATE.format(d);
					else
						replyTime = HOURMINIT_SDF.format(d);
				} catch (Exception ex) {
                    ex.printStackTrace();
                }
				holder.reply_time_tv.setText(replyTime);
			}
		}else {
			// Starts from a blank row: content, divider and no-result image are hidden, then
			// enabled below as the item requires.
			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.noResult_iv.setVisibility(View.GONE);
			// An empty item stands for "no replies". Only the placeholder image shows, and the
			// click listener is removed so no menu opens on it.
			if(item.isEmpty()){
				holder.rootView.setOnViewClickListener(null);
				holder.noResult_iv.setVisibility(View.VISIBLE);
			}else {
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				// While the block is open, the first topReplyList.size() positions hold the top
				// entries, so position alone decides the highlighted background and divider.
				if(isTopReplyOpen){
					if(position < topReplyList.size()){
						holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_bg));
						holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
					}else {
						holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_normal_bg));
						holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
					}
				}else {
					holder.photo_rl.setBackgroundColor(mContext.getResources().getColor(R.color.reply_normal_bg));
					holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
				}
				if (item.getIsShowRedDot() == 1) {
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the dot's space, so names line up whether or not the dot
					// shows.
					holder.red_dot_iv.setVisibility(View.INVISIBLE);
				}
				// Reset per bind: reference text, attachment view, text content, floor and
				// web-share view all start hidden, and each source branch below re-enables what it
				// has.
				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.content_uv.setVisibility(View.GONE);
				holder.textview_content.setText(null);
				holder.textview_content.setVisibility(View.GONE);
                holder.textview_content.setUiReplyBarView(getUiReplyBarView());

				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);

				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
				// Re-sent copy: the text, quoted text, attachments and web share come from the
				// base reply, while the name and time come from this row.
				if(item.getBaseReply() != null){
					String addtime = item.getReplyTime();
					try {
						Date d = SDF.parse(addtime);
						addtime = HOURMINIT_SDF.format(d);
					} catch (Exception ex) {
                        ex.printStackTrace();
                    }
					if(item.getIsDelete() == 1)
						holder.reply_time_tv.setText(addtime);
					else
						holder.reply_time_tv.setText("重发于"+addtime);
					holder.textview_username.setText(item.getUserName());

					String refContent = item.getBaseReply().getRefContent();
					if(!Util.isNullOrEmpty(refContent)){
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						holder.textview_ref_content.setText(refContent);
					}
					// Content is passed through converXmlSymbal before both the empty check and
					// the URL-share test.
					String content = item.getBaseReply().getContent();
					content = converXmlSymbal(content);

					if(!Util.isNullOrEmpty(item.getToUsers()) && !"0".equals(item.getToUsers()) && !(""+item.getUserId()).equals(item.getToUsers()) && !Util.isNullOrEmpty(content))
					{
					}

					if(!Util.isNullOrEmpty(content))
					{
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(content);
					}
					if(item.getBaseReply().getAttachments() != null && item.getBaseReply().getAttachments().size() > 0){
						holder.content_uv.setVisibility(View.VISIBLE);
						rc.setAtts(item.getBaseReply().getAttachments());
					}
					if(item.getGlobalNo() > 0){
						holder.textview_floor.setVisibility(View.VISIBLE);
						holder.textview_floor.setText(String.format("第%s条", item.getGlobalNo()));
					}
					// A web-share reply replaces both the text and the quoted text with the share
					// card.
					if(holder.webUrlShareView.isUrlShareContent(content)){
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE); 
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(content);
					}
				}else {

					holder.textview_username.setText(item.getUserName());
					String replyTime = item.getReplyTime();
					try {
						Date d = Util.DATE_FORMAT.parse(replyTime);
						if (item.getShouldTopDisplay() == 1)
							replyTime = PARSE_DATE.format(d);
						else
							replyTime = HOURMINIT_SDF.format(d);
					} catch (Exception ex) {
                        ex.printStackTrace();
                    }
					holder.reply_time_tv.setText(replyTime);
					String refContent = item.getRefContent();
					// The literal string "null" is treated like an absent value, so no quote line
					// shows for it.
					if(refContent != null && !"".equals(refContent) && !"null".equals(refContent)){
						String content = null;
						// With a "(" present, only the part before it is shown and the full string
						// is kept in the tag for the click. For example, "Title(123)" shows
						// "Title", and a click hands "Title(123)" to WorkTaskReplyShare.jump.
						int index = refContent.indexOf("(");
						if (index >= 0) {
							content = refContent.substring(0,index);
							holder.textview_ref_content.setTag(refContent);
							holder.textview_ref_content.setText(content);
							holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String content = (String)v.getTag();
									if(content != null){
										WorkTaskReplyShare share = new WorkTaskReplyShare(mContext);
										share.jump(content);
									}
								}
							});
						} else {
							holder.textview_ref_content.setText(refContent);
						}
						holder.textview_ref_content.setVisibility(View.VISIBLE);
					}

					// Shown only when non-empty, and converted through converXmlSymbal for
					// display.
					String content =  item.getContent();
					if(!Util.isNullOrEmpty(item.getToUsers()) && !"0".equals(item.getToUsers()) && !(""+item.getUserId()).equals(item.getToUsers()) && !Util.isNullOrEmpty(content))
					{
					}
					if(!Util.isNullOrEmpty(content))
					{
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(converXmlSymbal(content));
					}
					// The web-share test gets the raw content here, before any converXmlSymbal
					// conversion.
					if(holder.webUrlShareView.isUrlShareContent(content)){
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE); 
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(content);
					}

					if(item.getAttachments() != null && item.getAttachments().size() > 0){
						holder.content_uv.setVisibility(View.VISIBLE);
						rc.setAtts(item.getAttachments());
					}
					if(item.getGlobalNo() > 0){
						holder.textview_floor.setVisibility(View.VISIBLE);
						if(item.getIsTop() == 0){
							holder.textview_floor.setText(String.format("第%s条", item.getGlobalNo()));
						}else{
							holder.textview_floor.setText(String.format("第%s条", item.getGlobalNo()));
						}
					}
				}

				// Runs for both copies and originals, using this row's own user, avatar and
				// client.
				final Drawable head = getHead(item.getSex());
                holder.imageview_avator.setUserId(item.getUserId());
                holder.imageview_avator.setOnHeadLongClickListener(null);
                if (canOperate) {
                    holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
                }
                if (item.getAvator() != null && !item.getAvator().trim().equals("")) {
                    loadUserImageHeader("" + item.getAvator() + ".90.png",
                            holder.imageview_avator, item.getSex());
				} else {
					holder.imageview_avator.setImageDrawable(head);
				}
                holder.textview_username.setCompoundDrawables(getClientIcon(item.getClient()), null, null, null);
                holder.textview_username.setCompoundDrawablePadding(8);
				// Department and role are joined with "-", for example "Sales-Manager". The line
				// is blank when there is no department, even if a role is set.
				if(!Util.isNullOrEmpty(item.getDepartName())) {
					holder.textview_duty.setText(item.getDepartName() + "-" + item.getRoleName());
				}
				else {
					holder.textview_duty.setText("");
				}
				if(!Util.isNullOrEmpty(item.getUserStateName())) {
					holder.userRole_tv.setText("(" + item.getUserStateName() + ")");
				}
				else {
					holder.userRole_tv.setText("");
				}

				// TYPE1 together with the "replyInfo" key and reply id names this reply's
				// attachment views in viewCache, separate from comment views that use TYPE2.
				holder.content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey(
						"replyInfo",item.getReplyId());
				holder.content_uv.setContentProcesser(contentProcessers);
                holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(rc);
                contentProcessers.setItemContentView(holder.content_uv);

                // x and y come from the touch; y positions the context menu vertically next to the
                // tapped point.
                holder.rootView.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
                    @Override
                    public void onViewClicked(ViewGroup v, int x, int y) {
                        showReplyContentMenu(holder, item, v, y, position);
                    }
                });

				// Comments are drawn with menus enabled and cached under "comment_common", keyed
				// by position and reply id.
				setMainCommentView(item, holder.comment_container, true, "comment_common", UIReplyItemContentView.ViewType.TYPE2, position);

				// The reference panel starts closed and empty on every bind. It is refilled only
				// when the stored state for this position says it is open.
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();

				// A re-sent copy takes its references from the base reply, so either source turns
				// the toggle on.
				boolean isBaseHasRefReplies = item.getBaseReply() != null && item.getBaseReply().getRefReplies() != null
						&& item.getBaseReply().getRefReplies().size() != 0;
				if((item.getRefReplies() != null && item.getRefReplies().size() > 0)||isBaseHasRefReplies){
					// The label names the first referenced reply's number, for example "引用第5条"
					// ("quoting item 5"). The row's own references take priority over the base
					// reply's.
					if(item.getRefReplies() != null && item.getRefReplies().size() > 0)
						holder.openCloseReference_tv.setText("引用第"+item.getRefReplies().get(0).getGlobalNo()+"条");
					else if(isBaseHasRefReplies)
						holder.openCloseReference_tv.setText("引用第"+item.getBaseReply().getRefReplies().get(0).getGlobalNo()+"条");
					holder.reference_contaniner.setVisibility(View.VISIBLE);
					// Open state survives rebinds through referenceOpenh, so a panel the user
					// expanded is rebuilt when the row is drawn again.
					Boolean obj = referenceOpenh.get(position);
					if(obj != null){
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(item, holder.frame_reference, position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					}else {
						holder.reference_iv.setImageResource(R.drawable.reply_down);
					}
					// First click builds the floors and records the position; second click empties
					// the panel and forgets it.
					holder.reference_contaniner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean obj = referenceOpenh.get(position);
							if(obj == null){
								holder.frame_reference.setVisibility(View.VISIBLE);
								setReplyRefrenceView(item, holder.frame_reference, position);
								referenceOpenh.put(position, true);
								holder.reference_iv.setImageResource(R.drawable.reply_up);
							}else {
								holder.frame_reference.removeAllViews();
								holder.frame_reference.setVisibility(View.GONE);
								referenceOpenh.remove(position);
								holder.reference_iv.setImageResource(R.drawable.reply_down);
							}
						}
					});
				}

				// Restores upload progress for attachment child views already present. The key
				// matches updatePercentView, for example reply 42 and attachment 0 give "42_0_"
				// followed by TYPE1's string form.
				if(item.getAttachments() != null && item.getAttachments().size() > 0){
					for(int i=0;i<item.getAttachments().size();i++){
						View v = holder.content_uv.getChildAt(i);
						if(v == null) continue;
						TextView upload_percent_tv = (TextView)v.findViewById(R.id.upload_percent_tv);
						String key = item.getReplyId() + "_" + i +"_" + UIReplyItemContentView.ViewType.TYPE1;
						String s = percentCache.get(key);
						if(s != null && upload_percent_tv != null) upload_percent_tv.setText(s);
					}
				}

                // A row's own positive tip count wins; otherwise a copy shows its base reply's
                // count. With zero nothing appears.
                int gratuitynumber = 0;
                holder.redpacket_rl.setVisibility(View.GONE);
                holder.redpacket_split_line_iv.setVisibility(View.GONE);
                if (item.gratuitynumber > 0) {
                    gratuitynumber = item.gratuitynumber;
                } else if (item.getBaseReply() != null) {
                    gratuitynumber = item.getBaseReply().gratuitynumber;
                }
                if (gratuitynumber > 0) {
                    holder.redpacket_split_line_iv.setVisibility(View.VISIBLE);
                    holder.redpacket_rl.setVisibility(View.VISIBLE);
                    holder.redpacket_count_tv.setText("" + gratuitynumber);
                    holder.redpacket_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到打赏情况页面
                            Intent i = new Intent(mContext, DashangQingkuangActivity.class);
                            // The detail screen gets the original reply for copies, so all copies
                            // of one reply show the same tips.
                            i.putExtra("replyInfoImpl", item.getBaseReply() != null ? item.getBaseReply() : item);
                            mContext.startActivity(i);
                        }
                    });
                }
            }
		}
	}

	
 
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) { 
		TaskReplyInfoImpl item = getItem(position);
		if (item == null || item.isEmpty() || item.getShouldTopDisplay() == 1 || item.getShouldTopTitleDisplay() == 1){
			return null;
		}
		// Only a fresh view needs the TextView lookup; reused headers carry it in their tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listview_sticky_header_reply, null);
			TextView tv = (TextView)convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(tv);
		}
		
		String replyTime = item.getReplyTime();
		if(!Util.isNullOrEmpty(replyTime)){
			Calendar cal = parseDate(replyTime);
			String dateStr = formatDate(cal);				 
			TextView tv = (TextView)convertView.getTag();
			if(tv != null){
				tv.setText(dateStr);
			}
		}
		return convertView;
	}
	
	
	/**
	 * Rows share a header when their reply dates format to the same FORMAT_INTEGER string, since
	 * the id is that string's hash. Pinned, title, empty and unparseable rows return -1.
	 */
	@Override
	public long getHeaderId(int position) {
		// Positions past the end return 0; this guards callers that ask beyond the list, for
		// example while it shrinks.
		if(position >= getCount()) return 0;
		TaskReplyInfoImpl item = getItem(position);
		
		if (item == null || item.isEmpty() || item.getShouldTopDisplay() == 1 || item.getShouldTopTitleDisplay() == 1){
			return -1;
		}
		Date cal = null;
		String replyTime = item.getReplyTime();		
		try {			
			cal = Util.DATE_FORMAT.parse(replyTime);
		} catch (Exception ex) {
            ex.printStackTrace();
        }
		return cal == null?-1:this.FORMAT_INTEGER.format(cal.getTime()).hashCode();
	}
	
	

	
	/**
	 * Synchronized because progress may be reported from off the main thread. The percent is
	 * cached first, so a row not on screen still gets it when fillView rebinds.
	 */
	@Override
	public synchronized void updatePercentView(final int itemInfoPosition, final int itemInfoId, final int viewIndex,final String percent, UIReplyItemContentView.ViewType viewType) {
		Log.i("updatePercentView", percent+"............");
		String key = itemInfoId + "_" + viewIndex + "_"+ viewType.toString();
		percentCache.put(key, percent);
		// Null when the row or attachment view is not currently visible; the cache then covers the
		// next bind.
		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex, viewType, R.id.upload_percent_tv);
		if(v != null){
			TextView upload_percent_tv = (TextView)v;
			upload_percent_tv.setText(percent);
		}
	}

	@Override
	public void updateFailView(final int itemInfoPosition, final int itemInfoId, final int viewIndex, List<Attachment> attachs, UIReplyItemContentView.ViewType viewType) {
	 
	}

	/**
	 * Tap-to-toggle voice playback on one attachment. A tap on the clip that is playing stops it,
	 * and a tap on any other clip stops the current one and starts the new one. The timer shows
	 * elapsed time in the attachment's time label.
	 */
	@Override
	public void playVoice(final int position ,final int itemInfoId, final int viewIndex, final Attachment att, UIReplyItemContentView.ViewType viewType) {
		final TextView v = (TextView)getItemUpdateView(position, itemInfoId, viewIndex, viewType, R.id.attTime);
		
		// The label's original text (the clip length) is saved once in its tag so completion can
		// put it back.
		String t = (String)v.getTag();
		if(t == null) v.setTag(v.getText().toString());
		
		// The key is only recorded once the timer first ticks, so this check sees the clip as
		// playing from then on.
		final String key = itemInfoId + "_" + viewIndex + "_"+ viewType.toString();		
		String time = playVoiceOpenh.get(key);
		if (time != null){
			mediaPlay.stop();
			if(timeTipObj != null){
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
		}else {
			
			// Stops any other clip and its timer and clears the map before starting, so at most
			// one clip plays at a time.
			mediaPlay.stop();
			if(timeTipObj != null){
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
			timeTipObj = new TimeTip();
			
			// The listener replaces any earlier one on the shared player; only the newest row's
			// label receives updates.
			mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {		
				@Override
				public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
					if(v != null){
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
					// Ends the toggle state and restores the saved clip length from the tag.
					playVoiceOpenh.clear();
					timeTipObj.stop();
					v.setText((String)v.getTag());
				}		
				@Override
				public void onPlayError(AsyncMediaPlayer.Command cmd) {
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}});
			
			// Plays the attachment's local file on the music stream, tagged with the reply id.
			mediaPlay.play(mContext, att.localPath, false, AudioManager.STREAM_MUSIC, itemInfoId);
		}
	}



	/**
	 * 任务详情中重新设置回复数据
	 * @param replyInfoImpl
	 */
	public void updateItem(TaskReplyInfoImpl replyInfoImpl){
		// Every place a reply can appear is refreshed: as a list row, as the base of a re-sent
		// copy, and inside any row's references. Nothing refreshes when the list is null.
		List<TaskReplyInfoImpl> replies = this.getList();
		if(replies != null){
			for(TaskReplyInfoImpl ri : replies){
				//顶级回复 
				if(ri.getReplyId() == replyInfoImpl.getReplyId()){
					updateReplyInfo(replyInfoImpl, ri);
				}

				//基于顶级回复的回复
				TaskReplyInfoImpl baseReply = ri.getBaseReply();
				if(baseReply != null && baseReply.getReplyId() == replyInfoImpl.getReplyId()){
					updateReplyInfo(replyInfoImpl, baseReply);
				}

				//顶级回复对应的引用回复
				List<TaskReplyInfoImpl> replyRefs = ri.getRefReplies();
				if(replyRefs != null){
					for(TaskReplyInfoImpl reply : replyRefs){
						if(reply.getReplyId() == replyInfoImpl.getReplyId()){
							updateReplyInfo(replyInfoImpl, reply);
						}
					}
				}
				
			}
			// Refreshes once after all matches are patched.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only content, attachments, attachment ids, comments and the pin flag move across; identity,
	 * time, numbering and author stay as they were.
	 */
	private void updateReplyInfo(TaskReplyInfoImpl newr, TaskReplyInfoImpl oldr){
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttIds(newr.getAttIds());
		oldr.setComments(newr.getComments());
		oldr.setIsTop(newr.getIsTop());		
	}
	


	/**
	 * Builds the menu entries from state and rights, then shows ReplyContextMenu at the touch's y.
	 * Ownership is judged against the original's author when the row is a re-sent copy.
	 */
	private void showReplyContentMenu(final TaskReplyHolder holder, final TaskReplyInfoImpl item, final View v,final int y, final int position) {
		List<Integer> ids = new ArrayList<Integer>();				  
		int replyUserId = item.getUserId();
		// Full menu only when operations are allowed and the row is a real reply. Otherwise a
		// reduced menu with copy, favourite, tip and zoom is shown.
		if(canOperate && !item.isEmpty()) {
			if(!(item.getContent() == null || item.getContent().equals("")))
				ids.add(R.id.textview_content_menu_copy);
			// Stays 0 for originals, which makes the edit/delete and untop checks below use the
			// row's own author instead.
			int baseReplyUserId = 0;
			if(item.getBaseReply() != null){
				baseReplyUserId = item.getBaseReply().getUserId(); 
			}
			// An isenshrined value other than 0 or 1 adds neither favourite entry.
			if(item.getIsenshrined() ==1){
				ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);
			}else if(item.getIsenshrined() ==0){
				ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			}
			ids.add(R.id.textview_reply_content_menu_reference);
			ids.add(R.id.textview_reply_content_menu_comment);
			// Edit and delete belong to the original's author, so for a copy the base reply's
			// author decides.
			if(baseReplyUserId == 0){
				if(replyUserId == iSelfUserId) {
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
				}

			}else {
				if(baseReplyUserId == iSelfUserId){
					ids.add(R.id.textview_content_menu_edit);
					ids.add(R.id.textview_content_menu_delete);
				}
			}
			// A negative result from UserUtils.CompareUserLevel also grants pin rights, alongside
			// being the task owner.
			int level = UserUtils.CompareUserLevel(iSelfUserId, mTaskUserId);
			// Re-sending is offered for one's own replies except at position 0, the row already at
			// the top.
			if(replyUserId == iSelfUserId && position != 0){
				ids.add(R.id.textview_reply_content_menu_top);
			}

			// Undoing a re-send applies only to copies, and only for the user who re-sent them.
			if(baseReplyUserId != 0 && replyUserId == iSelfUserId){
				ids.add(R.id.textview_reply_content_menu_untop);
			}

			// Pin state is read from the original for copies, so a copy shows "unpin" when its
			// original is pinned.
			if(mTaskUserId == iSelfUserId || level < 0){
				if(item.getBaseReply() != null){
					TaskReplyInfoImpl Reply = item.getBaseReply();
					if(Reply.getIsTop() == 0) 
						ids.add(R.id.textview_reply_content_menu_holdup);
					else
						ids.add(R.id.textview_reply_content_menu_unholdup);
				}else{
					if(item.getIsTop() == 0) 
						ids.add(R.id.textview_reply_content_menu_holdup);
					else
						ids.add(R.id.textview_reply_content_menu_unholdup);					
				}
			}
			ids.add(R.id.textview_reply_content_menu_share);
            if(replyUserId != iSelfUserId){
                ids.add(R.id.textview_menu_dashang);
            }
			if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_report);
			}

			if(!Util.isNullOrEmpty(item.getContent()))
				ids.add(R.id.textview_menu_zoom);
		}
		else{
			if(item.getContent() != null && !item.getContent().equals("")) {
				ids.add(R.id.textview_content_menu_copy);
			}
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
            if(replyUserId != iSelfUserId){
                ids.add(R.id.textview_menu_dashang);
            }
			if(!Util.isNullOrEmpty(item.getContent())){
				ids.add(R.id.textview_menu_zoom);
			}
		}
		// Entries appear in the order added; the click handler maps each clicked view id back to
		// its action.
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext, R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				onContentMenuItemClick(resid, item, position);
			}
		});
		contextMenu.show(v, y);
	}

	/**
	 * Performs the chosen menu action. Server-side changes (delete, re-send, undo re-send, pin,
	 * unpin) are confirmed in a dialog first and then run as TaskReplyOperationTask; the other
	 * entries act at once or open another screen.
	 */
	private void onContentMenuItemClick(final int menuId, final TaskReplyInfoImpl item, final int position) {
		// The number shown in confirmations is the original's, so a copy asks about the original's
		// item number.
		int n = item.getGlobalNo();
		if(item.getBaseReply() != null){
			n = item.getBaseReply().getGlobalNo();
		}
		switch (menuId) {
		case R.id.textview_content_menu_copy:
		{
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			if(item.getContent() == null || "".equals(item.getContent())){
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
			}else{
			    cmb.setPrimaryClip(ClipData.newPlainText("data", item.getContent()));
			    DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
			}  
		}
			break;
		case R.id.textview_content_menu_delete:
		{
		    DialogTitleWithContent
			.getInstance(
					"删除回复",
					String.format("是否删除第%s条回复?", n),
					 new DialogTitleWithContent.OnSubmitClickListener() {									
						 @Override
						 public void onSubmitClick() {						 
						 	// Runs on a separate executor so the blocking XMPP wait in
						 	// doInBackground stays off the main thread.
						 	new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						 }
					})
			.show(mContext.getSupportFragmentManager(), "DialogFragmentChat");
				
		}	
			break;
		case R.id.textview_content_menu_edit:
		{
			Intent i = new Intent();
			i.setClass(mContext, WorkTaskReplyEditActivity.class);
			i.putExtra("replyInfoImpl", item);
			mContext.startActivity(i);
		}
			break;
		case R.id.textview_menu_report:
        {
            int iUserId = XmppManager.getInstance().getUserId();
            Intent intent = new Intent(mContext, ReportActivity.class); 
            // The reported location joins "任务" (task), the task id and the reply id with "/", for
            // example "任务/7/42".
            String address = "任务/"+item.getTaskId()+"/"+item.getReplyId();
            intent.putExtra("name", item.getUserName());
            intent.putExtra("address", address);
            intent.putExtra("informant", ""+iUserId);//举报人
            intent.putExtra("informer", ""+item.getUserId());//被举报人
            mContext.startActivity(intent);             
        }
			break;   
		case R.id.textview_menu_zoom:
		{
			Intent i = new Intent(mContext, ShowLargeTextActivity.class);
			i.putExtra("showText", item.getContent());
			mContext.startActivity(i);
		}
		break;
		case R.id.textview_menu_dashang:
		{
            // Tipping requires three conditions in turn: an open tipping period, the current
            // user's agreement, and the recipient's agreement.
            if (!isHaveCmsGratuity) {//目前没有活动周期，不能打赏
                Toast.makeText(mContext, "目前没有活动周期，不能打赏！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!agreement) {
                showNoAgree();
                return;
            } else {
                // When the recipient has not agreed, the server is told through dashangShiBai and
                // the user is told to remind them. No payment screen opens.
                if (item.agreement == 0) {//对方没有同意  不能打赏
                    dashangShiBai(item.getUserId());
                    //同意为0时  提示需要提醒对方签署协议
                    MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(mContext, "知道了", null, "很抱歉！该用户目前还未签署《微令打赏及抢红包功能使用协议》，暂时不能接受打赏，您快去提醒他签署协议吧!", false, true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                        @Override
                        public void onOk() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    enterDialog.setTitleCenter(false);
                    enterDialog.show();
                    return;
                }
                //获取任务创建者id传给下一个界面
                int authoruserid = 0;  //任务创建者的id
                // Needs taskInfoImpl to have been set with setTaskInfoImpl. The first Author user
                // becomes taskCreateUserId on the item passed to PayActivity, or 0 when there is
                // none.
                List<TaskUserInfoImpl> users = taskInfoImpl.getUsers(TaskUserRole.Author);
                if (users != null && users.size() > 0) {
                    authoruserid = users.get(0).getUserId();
                }
                item.taskCreateUserId = authoruserid;
                Intent intent = new Intent();
                intent.setClass(mContext, PayActivity.class);
                intent.putExtra("replyInfoImpl", item);
                intent.putExtra("replyPosition", position);
                mContext.startActivity(intent);
            }
        }
			break;
		case R.id.textview_reply_content_menu_share:
		{
			//把当前log发送给指定同事
			InnerShareInfo innerShareInfo = new InnerShareInfo();
			innerShareInfo.setSource(DialogShare.MODULEID_WORKTASK);
			// Copies share their original through a non-zero base id, so the share points at the
			// original reply.
			if(item.getBaseId() != 0){
				innerShareInfo.setSourceId(item.getBaseId());
			}else {
				innerShareInfo.setSourceId(item.getReplyId());
			} 
			DialogShare.getInstance("share_worktask", innerShareInfo).show(mContext.getSupportFragmentManager(), "innershare");
		}
			break;
		case R.id.textview_reply_content_menu_top:
		{//重发回复
			// Refuses to re-send when this reply, or a copy of the same original, is already the
			// first row. For example, if row 0 has base id 42, tapping reply 42 or any copy with
			// base id 42 shows the toast.
			if(item.getReplyId() == mList.get(0).getBaseId()  ||  //判断当前log是不是置顶回复的id
					(item.getBaseId() == mList.get(0).getBaseId() &&  item.getBaseId() != 0))//判断当前log是不是置顶回复的 重发id
			{ 
				Toast.makeText(mContext, "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
				// This break leaves the switch, so no confirmation dialog is shown.
				break;
			}

			DialogTitleWithContent.getInstance(
							"重发",
							String.format("是否重发第%s条回复", n),
							new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {									 
							new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							}
							}).show(mContext.getSupportFragmentManager(), "DialogFragmentChat");
				
			break;
		}
		case R.id.textview_reply_content_menu_unholdup:
		{//取消置顶	 
		
				DialogTitleWithContent
				.getInstance(
						"取消置顶",
						String.format("是否取消置顶第%s条回复", n),
						new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {						 
						new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
						}).show(mContext.getSupportFragmentManager(), "DialogFragmentChat");
				
				break;
		}
		case R.id.textview_reply_content_menu_untop:
		{//取消重发
			DialogTitleWithContent
			.getInstance(
					"取消重发",
					String.format("是否取消重发的第%s条回复", n),
					new DialogTitleWithContent.OnSubmitClickListener() {									
						@Override
						public void onSubmitClick() {							 
						new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					})
			.show(mContext.getSupportFragmentManager(), "DialogFragmentChat");			
			
			break;
		}
		case R.id.textview_reply_content_menu_holdup:
		{//置顶回复
			 DialogTitleWithContent
				.getInstance(
						"置顶回复",
						 String.format("是否置顶第%s条回复", n),
						 new DialogTitleWithContent.OnSubmitClickListener() {									
							 @Override
							 public void onSubmitClick() {							 
							 new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							}})
				
			.show(mContext.getSupportFragmentManager(), "DialogFragmentChat");	
			
			break;
		}
		case R.id.textview_reply_content_menu_reference:
		{//引用回复
			Intent i = new Intent();
			i.setClass(mContext, WorkTaskReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", item); 
			mContext.startActivity(i);
		}
			break;
		case R.id.textview_reply_content_menu_comment:
		{//批注回复
			Intent i = new Intent();
			i.setClass(mContext, WorkTaskReplyCommentAddActivity.class);
			i.putExtra("taskInfoImpl", taskInfoImpl);
			i.putExtra("replyInfoImpl", item);
			mContext.startActivity(i);
		}
			break;
		// Favourite and unfavourite share one path. The target is the original's id when there is
		// a base id, and the last parameter is 1 to add or 0 to remove, taken from the current
		// flag.
		case R.id.textview_reply_content_menu_addenshrineinfo://收藏回复
		case R.id.textview_reply_content_menu_deleteenshrineinfo://删除收藏回复
		{
			AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(mContext);
			int tttReplyId = item.getReplyId();
			if(item.getBaseId() != 0) tttReplyId = item.getBaseId();
			Integer[] params = null;
			if(item.getIsenshrined() ==1){
				params = new Integer[]{0, tttReplyId, 0};
			}else if(item.getIsenshrined() ==0){
				params = new Integer[]{0, tttReplyId, 1};
			}
			addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);

			// Updates the flag from the returned text: "取消收藏" (unfavourited) sets 0 and "收藏成功"
			// (favourited) sets 1. Any non-empty result rebinds the list so the menu reflects the
			// flag.
			addEnshrineInfoTask.setFinishListener(new AddEnshrineInfoTask.OnFinishListener() {
				@Override
				public boolean finish(String result) {
					if(!TextUtils.isEmpty(result)){
						if(result.equals("取消收藏")){
							item.setIsenshrined(0);
						}else if(result.equals("收藏成功")){
							item.setIsenshrined(1);
						}else if(result.equals("收藏失败")){

						}
						notifyDataSetChanged();
					}
					return false;
				}
			});
		}
		default:
			break;
		}
	}

	/**
	 * Shown when the current user has not accepted the tipping terms; the confirm button opens the
	 * agreement screen.
	 */
	private void showNoAgree() {
		String tip2 = "您还未同意微令打赏及抢红包功能使用协议，暂时不能使用该功能。请先同意使用协议。";
		MingPianChiNoAgreeDialog noAgreeDialog = new MingPianChiNoAgreeDialog(mContext, "我要参加\n(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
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

	/**
	 * Fire-and-forget GET to ssurl with the recipient's id; the callbacks ignore the response.
	 */
	private void dashangShiBai(int toUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", "" + toUserId);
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
	 * Fills the reference panel with one floor per referenced reply, taking references from the
	 * original for copies. Nothing is drawn when there are none.
	 */
	private void setReplyRefrenceView(final TaskReplyInfoImpl item, final ViewGroup frame_reference, int position) {
		// The floor view caches under this row's own reply id, even when the references come from
		// the base reply.
		int cacheId = item.getReplyId();
		TaskReplyInfoImpl impl = item.getBaseReply() != null
				? item.getBaseReply() : item;
		List<FloorView.FloorReply<TaskReplyInfoImpl>> floorReplys = new ArrayList<FloorView.FloorReply<TaskReplyInfoImpl>>();
		List<TaskReplyInfoImpl> refinfos = impl.getRefReplies();
		int n = 0;
		if(refinfos != null){
			for(TaskReplyInfoImpl info : refinfos){
				FloorView.FloorReply<TaskReplyInfoImpl> fr = converFloorReplyFrom(info, n);
				floorReplys.add(fr);
				n++;
			}
		}
		
		if(n > 0){
			// The layout's frame_reference must be a FloorView; the cast fails otherwise.
			FloorView<TaskReplyInfoImpl> floorView = (FloorView<TaskReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			// The floors call back into this adapter to draw their comments with
			// getRefrenceCommentView's layout.
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
            floorView.setUiReplyBarView(uiReplyBarView);
			floorView.setDrawer(mContext.getResources().getDrawable(R.drawable.reply_comment_bound));
			floorView.init();
		}
	}

	/**
	 * Maps a reply onto a floor entry whose floorNum is its index among the references, starting
	 * at 0. The time is reformatted from SDF to PARSE_DATE and kept raw if parsing fails.
	 */
	private FloorView.FloorReply<TaskReplyInfoImpl> converFloorReplyFrom(TaskReplyInfoImpl f, int floorNum){
		FloorView.FloorReply<TaskReplyInfoImpl> fr = new FloorView.FloorReply<TaskReplyInfoImpl>();
		fr.id = f.getReplyId();
		fr.type = 2;
		fr.refId = f.getReplyId();
		fr.userId = f.getUserId();
        fr.globalNo = f.getGlobalNo();
		fr.userName = f.getUserName();
        fr.replyTime = f.getReplyTime();
		try {
            Date d = SDF.parse(f.getReplyTime());
            fr.replyTime = PARSE_DATE.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
		fr.commentCount = f.getCommentCount();
		fr.floorNum = floorNum;
		fr.content = f.getContent();
		fr.atts = f.getAttachments();
		fr.reply = f;
		fr.refContent = f.getRefContent();
		fr.client = f.getClient();
		return fr;
	}

	/**
	 * Runs one server-side reply operation (delete, undo re-send, re-send, pin or unpin) chosen by
	 * menuId. A modal dialog shows while it runs, and on a success message the adapter list is
	 * patched or a reload broadcast is sent.
	 */
	private class TaskReplyOperationTask extends AsyncTask<CharSequence, Void, String> {
		private final TaskReplyInfoImpl item;
		private final int menuId;
		private PacketCollector collector;
		private ProgressDialog dialog;
		
		public TaskReplyOperationTask(TaskReplyInfoImpl item, int menuId){
			this.item = item;
			this.menuId = menuId;			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(collector != null) collector.cancel(); 
			dialog.dismiss();
			// Menu ids not handled in doInBackground return null and end here silently.
			if(result == null || result.equals("")) return;
			// Success is recognised by "成功" in the text; all local success messages contain it,
			// and failure messages contain "失败".
			if(result.contains("成功")){
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, result);
				List<TaskReplyInfoImpl> lists = getList();
				// After undoing a re-send, the copy is only marked deleted, so it rebinds as a
				// deleted row.
				if(menuId == R.id.textview_reply_content_menu_untop){
					item.setIsDelete(1);
					notifyDataSetChanged();
				}else if(menuId == R.id.textview_content_menu_delete){

					for(Iterator<TaskReplyInfoImpl> it = lists.iterator(); it.hasNext();){
						TaskReplyInfoImpl ri = it.next();
						if(item.getBaseReply() != null){
							int bReplyId = item.getBaseReply().getReplyId();
							if(ri.getBaseReply() != null){
								if(ri.getBaseReply().getReplyId() == bReplyId){
									ri.setIsDelete(1);
								}
							}else if(ri.getReplyId() == bReplyId){
								ri.setIsDelete(1);
							}
						}else {
							if(ri.getBaseReply() != null && ri.getBaseReply().getReplyId() == item.getReplyId()){
								it.remove();
							}
						}
						try{
							// The title row of the top block is recognised by client 0, reply id 0
							// and a "置顶回复(N)" content. Its count drops by one on each delete, so
							// "置顶回复(3)" becomes "置顶回复(2)". When the count would reach 0, the title
							// row is removed instead of being rewritten.
							if(ri.getClient() == 0 && ri.getReplyId() == 0 && ri.getContent().contains("置顶回复") && ri.getContent().contains("(") && ri.getContent().contains(")")){
								String content = ri.getContent();
								String pre = content.substring(0, content.indexOf("("));
								String num = content.substring(pre.length() + 1, content.indexOf(")"));
								int inum = Integer.parseInt(num) ;
								inum--;
								if(inum <= 0) {
									it.remove();
									continue;
								}
								String str = pre + "(" + inum + ")";
								ri.setContent(str);
							}
						}catch (Exception ex){
                            ex.printStackTrace();
                        }
					}
					item.setIsDelete(1);
					notifyDataSetChanged();
				}
				else{
					// Re-send and pin changes reorder the list on the server, so a reload
					// broadcast carries the updated item instead of patching rows locally.
					Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
					intent.putExtra("isNeedReloadReply", true);

					// Re-sending leaves the pin flag as it is; pin sets it to 1 and any other menu
					// id reaching here (unpin) sets 0.
					if (menuId == R.id.textview_reply_content_menu_top) {
					} else if (menuId == R.id.textview_reply_content_menu_holdup) {//置顶
						item.setIsTop(1);
					} else {
						item.setIsTop(0);
					}
					intent.putExtra("replyInfoImpl", item);
					mContext.sendBroadcast(intent);
				}
			}else{
				DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams p = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(p);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				String result = null;			
				if(menuId == R.id.textview_content_menu_delete){
					result = submitDelete(xmpp, "deleteOrig");
				} else if(menuId == R.id.textview_reply_content_menu_holdup){
					result = submitHoldup(xmpp, 1);
				}else if(menuId == R.id.textview_reply_content_menu_unholdup){
					result = submitHoldup(xmpp, -1);
				}else if(menuId == R.id.textview_reply_content_menu_top){
					result = submitSetTop(xmpp, 1);
				}else if(menuId == R.id.textview_reply_content_menu_untop){
					result = submitDelete(xmpp, "deleteTop");
				}			
				return result;
			}
			return "尚未登录";
		}
		
	    /**
	     * Re-sending always targets the base reply id, so re-sending a copy re-sends the original.
	     * The server's own error text takes precedence over the local failure message. A null
	     * response, which is what a timeout gives, falls into the failure branch here.
	     */
	    private String submitSetTop(XmppManager xmpp, int isTop){
	    	
	    	TaskReplyInfoImpl reply = item;
	    	if(item.getBaseReply() != null) reply = reply.getBaseReply();
	    	
	    	ITaskReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(ITaskReplyProvider.class); 
	    	// The latest reply time stored locally for the task goes along with every request.
	    	String maxTime = taskReplyProvider.getReplyMaxTime(item.getTaskId());
	    	TaskReplyInfo replyInfo = new TaskReplyInfo();
	    	TaskRepliesInfo repliesInfo =new TaskRepliesInfo();
	    	repliesInfo.setTaskId(item.getTaskId());
	    	repliesInfo.setMaxTime(maxTime);
	    	repliesInfo.setReply(replyInfo);
	    	repliesInfo.setIsTop(isTop);	    	
    		replyInfo.setReplyId(reply.getReplyId());	    		
    		
	    	TaskReplyPacket packet = new TaskReplyPacket();
	    	packet.setType(IQ.IqType.SET);
	    	packet.addItem(repliesInfo);
			
			XMPPConnection connection = xmpp.getConnection();
			// The collector is registered before sending so a fast response with the same packet
			// id cannot arrive unseen.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			// Waits at most Smack's reply timeout.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			String message;
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				try {
					message = response != null ? response.getError().getMessage() : null;
					if(message != null && !"".equals(message))
						return message;
				} catch (Exception ex) {
                    ex.printStackTrace();
                }
				if(isTop == 1)
					message = "重发失败";
				else 
					message =  "取消重发失败";
			}else {
				if(isTop == 1)
					message =  "重发成功";
				else 
					message =  "取消重发成功";
			}
			return message;			
	    }

	    /**
	     * Pins (holdup 1) or unpins (holdup -1) the original reply, sent as the hang flag. Any
	     * error or missing reply gives a local failure text.
	     */
	    private String submitHoldup(XmppManager xmpp, int holdup){
	    	
	    	TaskReplyInfoImpl reply = item;
	    	if(item.getBaseReply() != null) reply = reply.getBaseReply();
	    	
	    	ITaskReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(ITaskReplyProvider.class); 
	    	String maxTime = taskReplyProvider.getReplyMaxTime(item.getTaskId());
	    	TaskReplyInfo replyInfo = new TaskReplyInfo();
	    	TaskRepliesInfo repliesInfo =new TaskRepliesInfo();
	    	repliesInfo.setTaskId(item.getTaskId());
	    	repliesInfo.setMaxTime(maxTime);
	    	repliesInfo.setReply(replyInfo);
	    	repliesInfo.setIsHang(holdup);	    	
    		replyInfo.setReplyId(reply.getReplyId());	    		
    		
	    	TaskReplyPacket packet = new TaskReplyPacket();
	    	packet.setType(IQ.IqType.SET);
	    	packet.addItem(repliesInfo);
			
			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// As in submitSetTop, a null response from a timeout counts as failure here. Only a
			// non-error reply reports success.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				if(holdup > 0)
					return "置顶成功";
				else 
					return "取消置顶成功";
			}
			if(holdup > 0)
				return "置顶失败";
			else 
				return "取消置顶失败";
	    }
	    
	    /**
	     * "deleteTop" removes only this re-sent copy by its own id. "deleteOrig" removes the
	     * original, using the base reply's id and task id when this row is a copy.
	     */
	    private String submitDelete(XmppManager xmpp, String deleteType){
	    	
	    	TaskReplyInfoImpl reply = null;
	    	if(item.getBaseReply() != null){
	    		reply = item.getBaseReply();
	    	}else {
	    		reply = item;
	    	}
	    	ITaskReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(ITaskReplyProvider.class); 
			ITaskOtherReplyProvider taskOtherReplyProvider = DBHelper.getInstance().getProvider(ITaskOtherReplyProvider.class);
	    	String maxTime = taskReplyProvider.getReplyMaxTime(item.getTaskId());
	    	TaskReplyInfo replyInfo = new TaskReplyInfo();
	    	TaskRepliesInfo repliesInfo =new TaskRepliesInfo();
	    	long taskId = item.getTaskId();
	    	if(item.getBaseReply() != null) taskId = item.getBaseReply().getTaskId();
	    	repliesInfo.setTaskId(taskId);
	    	repliesInfo.setMaxTime(maxTime);
	    	repliesInfo.setReply(replyInfo);
	    	repliesInfo.setIsDel(1);	    	
	    	// For a copy, the two delete types target different ids: the copy's own id or its
	    	// original's.
	    	int replyId = deleteType.equals("deleteTop")? item.getReplyId() : reply.getReplyId();
    		replyInfo.setReplyId(replyId);	    		
    		
	    	TaskReplyPacket packet = new TaskReplyPacket();
	    	packet.setType(IQ.IqType.SET);
	    	packet.addItem(repliesInfo);
			
			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				// Local rows change only after the server confirms. An undone re-send drops just
				// that row from both providers, and an original's deletion also drops every reply
				// sharing its base id.
				if(deleteType.equals("deleteTop")){
					taskReplyProvider.deleteTaskReply(replyId);
					taskOtherReplyProvider.deleteTaskReply(replyId);
				}
				else{
					if(item.getBaseReply() != null){
						taskReplyProvider.deleteAllSameBaseIdReplies(item.getBaseReply().getReplyId());
						taskOtherReplyProvider.deleteAllSameBaseIdReplies(item.getBaseReply().getReplyId());
					}else {
						taskReplyProvider.deleteAllSameBaseIdReplies(replyId);
						taskOtherReplyProvider.deleteAllSameBaseIdReplies(replyId);
					}
					taskReplyProvider.deleteTaskReply(replyId);
					taskOtherReplyProvider.deleteTaskReply(replyId);
				}
				    return "删除成功";
				}
			return "删除失败";
	    }		
	}
	
	/**
	 * View lookups for every row kind in one class. Only the group for the row's type is filled by
	 * getView; the rest stay null.
	 */
	public static class TaskReplyHolder{
		public ImageView red_dot_iv;	
		public TextView textview_ref_content;
		public View divider;		
		public TextView textview_floor;		
		public TextView textview_duty;	
		public TextView userRole_tv;

		public ViewGroup frame_reference;
		public LinearLayout comment_container; 
		public ReplyEmojiconTextView textview_content; 
		public TextView openCloseReference_tv;
		public LinearLayout reference_contaniner; 
		public ImageView reference_iv;
		public ImageView noResult_iv;
	    public RelativeLayout photo_rl;

		public WebUrlShareView webUrlShareView;
		
		public JumpImageView imageview_avator;
		public TextView textview_username ;
		public TextView reply_time_tv;
		public UIReplyItemContentView content_uv;

		public TouchXYLinearLayout rootView;
		public LinearLayout container_ll;
		public TouchXYRelativeLayout commentRootview;
		public UIGroupViews attListView;
		public JumpImageView comment_photoView;
		public TextView comment_textview_username;
		public TextView commment_time_tv;
        public ReplyEmojiconTextView comment_textview_content;
		public UIReplyItemContentView comment_content_uv;
		public LinearLayout top_operator_ll;
		public TextView top_reply_title_tv;
		public TextView top_right_reply_tv;

        /**
         * Red-packet views, set only for normal rows.
         */
        View redpacket_split_line_iv;
        RelativeLayout redpacket_rl;
        TextView redpacket_count_tv;
        TextView redpacketlookdetail_tv;
	}
	
	
	/**
	 * Main reply rows draw comments with the reply_main_comment_item layout.
	 */
	public void setMainCommentView(TaskReplyInfoImpl item, ViewGroup comment_container, boolean enableEvent, String tag,
			UIReplyItemContentView.ViewType viewType, int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType, position, R.layout.reply_main_comment_item);
	}

	/**
	 * Draws an item's comments into the container, for the original when the row is a copy. With
	 * the "comment_common" tag, the built views are cached per position and reply and reused on
	 * later binds. The container stays hidden when there are no comments.
	 */
	@Override
	public void setCommentView(TaskReplyInfoImpl item,
			ViewGroup comment_container, final boolean enableEvent, String tag, UIReplyItemContentView.ViewType viewType, final int position, int layoutResId){
		
	  	comment_container.removeAllViews();
    	comment_container.setVisibility(View.GONE);
    	if(item.getBaseReply() != null) item = item.getBaseReply();
    	final TaskReplyInfoImpl titem = item;

		if (tag.equals("comment_common")){
			// The cache key joins tag, position and reply id with "_" between each. For
			// example, position 1 with reply id 23 gives "comment_common_1_23".
			List<View> fcacheViews = viewCache.getArrayCacheView(tag+"_"+position+"_"+item.getReplyId());
			if(fcacheViews != null){
				int i = 0;
				for(View v : fcacheViews){
					// A cached view may still be attached to the container from an earlier bind,
					// and Android refuses a view that already has a parent, so it is detached
					// first.
					ViewGroup parentView =(ViewGroup) v.getParent();
					if(parentView != null) parentView.removeView(v);
					comment_container.addView(v);					 
					i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: "+tag +"_"+position+item.getReplyId()+",from cache.." );
				}
				if(i > 0)
				comment_container.setVisibility(View.VISIBLE);
				// A cache hit skips rebuilding, so comment changes show only once the cache entry
				// is replaced.
				return;
			}
		}
		final List<TaskCommentInfoImpl> ttcomments = item.getComments();
		if(ttcomments != null){
			int n = 0;
			List<View> cacheViews = new ArrayList<View>();
			for(final TaskCommentInfoImpl t : ttcomments) {
				
				// Each comment gets a fresh view; the layout root must be a TouchXYRelativeLayout
				// for the tap coordinates.
				final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
				
                TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
				TextView commment_time_tv= (TextView) view.findViewById(R.id.commment_time_tv);
				UIReplyItemContentView content_uv =  (UIReplyItemContentView) view.findViewById(R.id.content_uv);
				JumpImageView photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserId());
				ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
                // The comment id becomes the view id.
                view.setId(t.getId());
				SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
				ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight));
				builder.setSpan(span2, 0, t.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview_username.append(builder);
                textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
                textview_username.setCompoundDrawablePadding(0);
				String commentTime = t.getCommentTime();
				try {
					Date d = SDF.parse(commentTime);
					commentTime = PARSE_DATE.format(d);
				}catch (Exception ex){
                    ex.printStackTrace();
                }
				commment_time_tv.setText("于"+commentTime);

				UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();

				textview_content.parse(t.getCommentContent());
				rc.setAtts(t.getAttachments());

				content_uv.setViewType(viewType);
				content_uv.setItemInfoPosition(position);
				content_uv.setViewCache(viewCache);
				content_uv.setContentProcesser(contentProcessers);							
				// Attachment views are keyed by the tag and the comment id, so comments under
				// different tags do not share cache entries.
				content_uv.setItemKey(tag,t.getId());
				content_uv.setUiReplyBarView(getUiReplyBarView());
				content_uv.setContent(rc);
                contentProcessers.setItemContentView(content_uv);
				comment_container.addView(view);
				cacheViews.add(view);
				n++;
				view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
					
					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						// With enableEvent false, taps on comments do nothing.
						if(enableEvent) {
							List<Integer> ids = new ArrayList<Integer>();
							// Only the comment's author gets edit and delete; copy and zoom need
							// non-empty text.
							if(t.getUserId() == iSelfUserId){
								ids.add(R.id.textview_content_menu_edit);
								ids.add(R.id.textview_content_menu_delete);
							}
							if(!(t.getCommentContent() == null || t.getCommentContent().equals("")))
								ids.add(R.id.textview_content_menu_copy);
							if(!Util.isNullOrEmpty(t.getCommentContent()))
								ids.add(R.id.textview_menu_zoom);
							BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
									R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
							contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int resid = v.getId();
									if(resid == R.id.textview_content_menu_edit){
										Intent i = new Intent();
										i.setClass(mContext, WorkTaskReplyCommentEditActivity.class);
										i.putExtra("commentInfoImpl", t);										
										i.putExtra("replyInfoImpl", titem);
										mContext.startActivity(i);
	                                }
									else if(resid == R.id.textview_content_menu_delete){
										DialogTitleWithContent
										.getInstance(
												"提示",
												"确认要删除该条批注吗？",
												 new DialogTitleWithContent.OnSubmitClickListener() {									
												 @Override
												 public void onSubmitClick() {						 
												 	
												 }
								        })
								       .show(mContext.getSupportFragmentManager(), "DialogFragmentChat");
									}
									else if(resid == R.id.textview_content_menu_copy){
										ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
										if(t.getCommentContent() == null || "".equals(t.getCommentContent())){
											DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
										}else{
											cmb.setPrimaryClip(ClipData.newPlainText("data", t.getCommentContent()));
										    DialogUtils.showTips(mContext.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
										}  
									 }
									else if(resid == R.id.textview_reply_content_menu_share){
										//把当前批注发送给指定同事
										InnerShareInfo innerShareInfo = new InnerShareInfo();
										innerShareInfo.setSource(DialogShare.MODULEID_WORKTASK);
										innerShareInfo.setSourceId(t.getReplyId());
										DialogShare.getInstance("share_worktask", innerShareInfo).show(mContext.getSupportFragmentManager(), "innershare");
									}else if(resid == R.id.textview_menu_zoom){
										Intent i = new Intent(mContext, ShowLargeTextActivity.class);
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
			// Only "comment_common" lists are cached, under the tag, position and reply id key
			// used by the lookup above.
			if(n > 0){
				if (tag.equals("comment_common")) {
					viewCache.putArrayCacheView(tag+"_"+position+"_"+item.getReplyId(), cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Stops the timer, the toggle state and the player together, so no label keeps ticking after
	 * playback ends.
	 */
	public void stopMediaPlay(){
		if(timeTipObj != null) timeTipObj.stop();
		if(playVoiceOpenh != null) playVoiceOpenh.clear();
		if(mediaPlay != null) mediaPlay.stop();
	}

    public void setOnHeadLongClickListener(JumpImageView.OnHeadLongClickListener onHeadLongClickListener) {
        this.onHeadLongClickListener = onHeadLongClickListener;
    }
    
	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}

	/**
	 * Removes one entry from both the top block and the adapter list. When a single entry is left
	 * afterwards, for example after removing one of two, the whole block goes: adapter entry 0 is
	 * removed and the top list cleared.
	 */
	public void topReplyListRemove(TaskReplyInfoImpl info) {
		if(topReplyList != null) {
			topReplyList.remove(info);
			if(getList().indexOf(info) != -1){
				getList().remove(info);
			}
			if(topReplyList.size() == 1)
			{
				getList().remove(0);
				topReplyList.clear();
			}
		}
	}

	/**
	 * Layout the reference floors use for their comments, distinct from the main reply comment
	 * layout.
	 */
	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}


}
