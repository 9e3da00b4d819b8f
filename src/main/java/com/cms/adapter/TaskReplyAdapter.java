/*
 * Binds a task's reply list to a sticky-header ListView and handles the actions offered on each
 * row. Every row is one of four kinds: a pinned-section title, a deleted placeholder, a standalone
 * comment, or a normal reply. getView builds a row and its ItemHolder, and fillView binds a
 * ReplyData to it; a resent reply shows its baseReplyData's content, quoted replies go into a
 * FloorView, and comments are built by setCommentView or taken from the shared view cache. Tapping
 * a row opens a context menu, whose choices start activities, run favourite tasks or send an XMPP
 * IQ through TaskReplyOperationTask. Pinned replies are spliced in and out of the list head
 * through topReplyList and isTopReplyOpen, and voice attachments share one AsyncMediaPlayer.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cms.activity.WorkTaskReplyComment;
import com.cms.activity.WorkTaskReplyCommentAddActivity;
import com.cms.activity.WorkTaskReplyCommentEditActivity;
import com.cms.activity.WorkTaskReplyDetailActivity;
import com.cms.activity.WorkTaskReplyEditActivity;
import com.cms.activity.WorkTaskReplyRefAddActivity;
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
import com.cms.activity.utils.AddEnshrineInfoTask.OnFinishListener;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.base.UserUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.JumpImageView.OnHeadLongClickListener;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ReplyContent;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.FloorView.FloorReply;
import com.cms.base.widget.floorView.FloorView.IFloorView;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.bean.TaskReplyBean.Attachmant;
import com.cms.bean.TaskReplyBean.Comment;
import com.cms.bean.TaskReplyBean.ReplyData;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.Command;
import com.cms.common.AsyncMediaPlayer.OnPlayerListener;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.TimeTip.TimeTipEvent;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskOtherReplyProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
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
 * List adapter that also provides the date keys for the sticky headers and serves as the
 * comment-view builder that FloorView calls back into for quoted replies.
 */
public class TaskReplyAdapter extends ReplyBaseAdapter<ReplyData, TaskReplyAdapter.ItemHolder>  implements StickyListHeadersAdapter,
IFloorView<ReplyData>
{

	/**
	 * Parses the update time of a standalone comment row before it is reformatted with PARSE_DATE;
	 * if parsing fails, the raw text is shown.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private int moduleid;
	private final FragmentActivity context;
	/**
	 * Holds the voice attachment that is playing, keyed "itemInfoId_viewIndex_viewType" and mapped
	 * to the last elapsed-time text. playVoice clears the map before starting anything, so it
	 * holds at most one entry, and an entry exists only once the timer has ticked.
	 */
	private final HashMap<String, String> playVoiceOpenh = new HashMap<String, String>();
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Boolean> referenceOpenh = new HashMap<Integer, Boolean>();
	/**
	 * Upload percentages keyed like playVoiceOpenh ("itemInfoId_viewIndex_viewType"), written each
	 * time updatePercentView reports progress.
	 */
	private final Hashtable<String, String> percentCache = new Hashtable<String, String>();
	private TimeTip timeTipObj;
	private ZiXunBean requestInfoImpl;
	/**
	 * User id passed in by the creator; the menu compares it with the current user and hands it to
	 * CompareUserLevel to decide who may pin replies.
	 */
	private int mTaskUserId;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Its bounds are set in the constructor, so it can be used as a compound drawable without
	 * further measuring.
	 */
	private final Drawable mCommentExpendArrow;
	private TaskInfoImpl taskInfoImpl;
	private int singleUserId;
	/**
	 * Entries spliced into the head of the list while the pinned section is expanded;
	 * removeTopReplies and topReplyListRemove take them out again.
	 */
	private List<ReplyData> topReplyList;
	/**
	 * Whether the pinned section is expanded; it decides the title row's label and arrow and the
	 * tint of the first topReplyList.size() rows.
	 */
	private boolean isTopReplyOpen=false;
	private OnHeadLongClickListener onHeadLongClickListener;
	
	/**
	 * Current user's id, read once at construction; edit, delete, resend, tip and report rules all
	 * compare reply and comment authors against it.
	 */
	private final int iSelfUserId;
	
	/**
	 * Both flags gate tipping in onContentMenuItemClick, checked in this order: first whether a
	 * tipping period is active, then whether the current user has accepted the agreement.
	 */
	public boolean isHaveCmsGratuity;
	public boolean agreement;
	
    /**
     * Row-type codes returned by getItemViewType. The ListView requires them to lie in
     * 0..viewTypeCount-1, so adding a type means raising viewTypeCount as well.
     */
    protected int viewTypeCount=4;
    protected int viewType_bottom_view=0;
    protected int viewType_top_view=1;
    protected int viewType_del_view=2;
    protected int viewType_comment_view=3;
    
    /**
     * When false, the full reply menu is replaced by copy, favourite and zoom only, and avatar
     * long-press listeners are not attached.
     */
    private boolean canOperate = true;
	/**
	 * The adapter needs a FragmentActivity, not just a Context, because copy tips use its window
	 * decor view and dialogs use its support fragment manager.
	 */
	public TaskReplyAdapter(FragmentActivity context,ListView parentListView,int taskUserId) 
	{
		super(context, parentListView);
		this.context=context;
		mTaskUserId=taskUserId;
		// Read once, so a later change of login inside XmppManager is not seen by this adapter.
		iSelfUserId = XmppManager.getInstance().getUserId();
		initHead();
		// Bounds must be set explicitly, because setCompoundDrawables draws nothing for a drawable
		// whose bounds are empty.
		mCommentExpendArrow = context.getResources().getDrawable(R.drawable.reply_yinyong_detail);
		mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(), mCommentExpendArrow.getIntrinsicHeight());
		// One player for the whole adapter, so starting any voice attachment stops the one already
		// playing.
		mediaPlay=new AsyncMediaPlayer("AskReplyAdapter");

	}
	
	public void setTaskInfoImpl(TaskInfoImpl taskInfoImpl) {
		this.taskInfoImpl = taskInfoImpl;
	}
	
	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}
	
	
	public List<ReplyData> getTopReplyList() {
		return topReplyList;
	}
	
	public void setTopReplyList(List<ReplyData> topReplyList) {
		this.topReplyList = topReplyList;
	}
	
	/**
	 * Called while the section is collapsed, so any pinned copies already in the list are stripped
	 * and only the title row stays at the head.
	 */
	public void setDefaultReplyOpen() {
		if(!isTopReplyOpen){
			if(topReplyList!=null&&topReplyList.size()>0){
				removeTopReplies();
			}
		}
	}
	
	/**
	 * For each pinned reply, scans the list and removes the first row with the same reply id that
	 * is flagged shouldTopDisplay and is not the title row. The break limits this to one removal
	 * per pinned reply: with pinned ids 7 and 9, at most two rows go, and the ordinary occurrences
	 * of 7 and 9 further down stay because they lack the flag.
	 */
	private void removeTopReplies() {
		if (topReplyList != null) {
			for (ReplyData i : topReplyList) {
				List<ReplyData> res = getList();
				Iterator<ReplyData> it = res.iterator();
				while (it.hasNext()) {
					ReplyData r = it.next();
					// The title row is excluded so that collapsing keeps the clickable "expand"
					// header at the list head.
					if (r.getReplyId() == i.getReplyId()&&r.shouldTopDisplay==1&&r.shouldTopTitleDisplay!=1) {
						it.remove();
						break;
					}
				}
			}
		}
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
	 * Returns the date header only for real reply rows. Empty, pinned and title rows get null,
	 * which matches getHeaderId returning -1 for them. The header's TextView is stored as the
	 * view's tag. A blank reply time returns the view without setting its text.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ReplyData info=getItem(position);
		if(info!=null&&!info.isEmpty&&info.shouldTopDisplay!=1&&info.shouldTopTitleDisplay!=1){
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_sticky_header_reply, null);
				TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
				convertView.setTag(holder);
			}
			
			if(info!=null){
				String replyTime=info.getReplyTime();
				if(Util.isNullOrEmpty(replyTime)){
					return convertView;
				}
				// The date goes through parseDate (FORMAT_DATE2) and is then formatted with the
				// base class's formatDate.
				String headerDate=formatDate(parseDate(replyTime));
				((TextView) convertView.getTag()).setText(headerDate);
			}
		
			return convertView;
		}
		
		return null;
	}
	
	public interface OnPopMenuClickListener {
		void onPopMenuClickListener(ReplyData item, int id, int position);
	}
	
	public interface OnLoadingBtnClickListener {
		void onLoadingBtnClick();
	}
	
	private OnPopMenuClickListener onPopMenuClickListener;
	
	public void setOnPopMenuClickListener(
			OnPopMenuClickListener onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}
	
	/**
	 * Rows whose dates format identically under FORMAT_INTEGER get the same id, so they share one
	 * sticky header. Empty, pinned and title rows return -1. A position past getCount(), an
	 * unparsable time or an exception leaves the result at 0.
	 */
	@Override
	public long getHeaderId(int position) {
		long l = 0;
		if (position < getCount()) {
			try {
				ReplyData info = getItem(position);
				if (info == null){
					return -1;
				}else{
				if(info.isEmpty)
					return -1;
				if(info.shouldTopDisplay==1)//置顶
					return -1;
				if(info.shouldTopTitleDisplay==1)//置顶
					return -1;
				
				String replyTime=info.getReplyTime();
				
				Calendar cal=parseDate(replyTime);
				
				if(cal!=null){
					// Equal day strings give equal hash codes, so the id depends only on the
					// formatted date and not on the exact time.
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
	 * Uses FORMAT_DATE2 instead of the base format; returns null for null input or text that does
	 * not parse, and callers check for null.
	 */
	@Override
	protected Calendar parseDate(String date) {
		if (date == null)
			return null;
		Calendar cal = null;

		try {
			cal = Calendar.getInstance();
			cal.setTime(FORMAT_DATE2.parse(date));
		} catch (Exception e) {
			cal = null;
			e.printStackTrace();
		}
		
		return cal;
	}
	
	/**
	 * Checks in order title, deleted, comment, normal, so the first match wins. For example, a row
	 * that is both deleted and a comment (isComment == 1) is drawn as the deleted placeholder.
	 */
	@Override
	public int getItemViewType(int position) {
		ReplyData item=getItem(position);
		return item.shouldTopTitleDisplay==1?viewType_top_view:(item.getIsDelete()?viewType_del_view:(item.isComment==1?viewType_comment_view:viewType_bottom_view));
	}

	/**
	 * Four kinds of row: normal, pinned title, deleted placeholder and standalone comment.
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * Inflates a new view for the row's type and looks up only that layout's children, so the
	 * ItemHolder fields of the other types stay null. fillView must branch on the same
	 * getItemViewType result, or it would touch views that were never found.
	 */
	@Override
	protected View getView(final int position) {
		ItemHolder itemHolder=new ItemHolder();
		View view;
		int viewType=getItemViewType(position);
		if(viewType==viewType_top_view){
			view=mInflater.inflate(R.layout.fragment_reply_top_item, null);
			itemHolder.top_operator_ll=(LinearLayout) view.findViewById(R.id.top_operator_ll);
			itemHolder.top_reply_title_tv=(TextView) view.findViewById(R.id.top_reply_title_tv);
			itemHolder.top_right_reply_tv=(TextView) view.findViewById(R.id.top_right_reply_tv);
			itemHolder.divider=view.findViewById(R.id.divider);
		}else if(viewType==viewType_del_view){
			view=mInflater.inflate(R.layout.fragment_del_reply_page_item, null);
			itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
			itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
			itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			itemHolder.textview_floor = (TextView) view.findViewById(R.id.textview_floor);
			itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
		}else if(viewType==viewType_comment_view){
				view=mInflater.inflate(R.layout.reply_comment_listitem, null);
				itemHolder.commentRootview = (TouchXYRelativeLayout) view;
				itemHolder.comment_textview_username = (TextView) view.findViewById(R.id.textview_username);
				itemHolder.commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
				itemHolder.comment_content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
				itemHolder.comment_photoView = (JumpImageView) view.findViewById(R.id.comment_user_photo);
				itemHolder.comment_textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
				itemHolder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
		}else{

		view = mInflater.inflate(R.layout.activity_worktask_reply_item, null);
		itemHolder.textview_floor=(TextView)view.findViewById(R.id.textview_floor);
		itemHolder.textview_username=(TextView)view.findViewById(R.id.textview_username);
		itemHolder.reply_time_tv=(TextView)view.findViewById(R.id.reply_time_tv);
		itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
		itemHolder.textview_ref_content=(TextView)view.findViewById(R.id.textview_ref_content);
		itemHolder.content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
		itemHolder.frame_reference = (ViewGroup) view.findViewById(R.id.frame_reference);
		itemHolder.reference_contaniner = (LinearLayout) view.findViewById(R.id.reference_contaniner);
		itemHolder.reference_iv = (ImageView) view.findViewById(R.id.reference_iv);
		itemHolder.openCloseReference_tv = (TextView) view.findViewById(R.id.openCloseReference_tv);
		itemHolder.comment_container = (LinearLayout) view.findViewById(R.id.comment_container);
		itemHolder.textview_content = (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
		
		itemHolder.redpacket_split_line_iv=view.findViewById(R.id.redpacket_split_line_iv);
		// Starts hidden; fillView shows it again only when a gratuity count is positive.
		itemHolder.redpacket_split_line_iv.setVisibility(View.GONE);
		
		itemHolder.redpacket_rl=(RelativeLayout)view.findViewById(R.id.redpacket_rl);
		itemHolder.redpacket_count_tv=(TextView)view.findViewById(R.id.redpacket_count_tv);
		itemHolder.redpacketlookdetail_tv=(TextView)view.findViewById(R.id.redpacketlookdetail_tv);

		itemHolder.bottom_blank_ll=(LinearLayout)view.findViewById(R.id.bottom_blank_ll);
		// Starts hidden, and nothing in fillView shows it again.
		itemHolder.bottom_blank_ll.setVisibility(View.GONE);
		itemHolder.red_dot_iv=(ImageView)view.findViewById(R.id.red_dot_iv);
		itemHolder.photo_rl=(RelativeLayout)view.findViewById(R.id.photo_rl);
		itemHolder.divider=view.findViewById(R.id.divider);
		itemHolder.container_ll=(LinearLayout) view.findViewById(R.id.container_ll);
		itemHolder.noResult_iv=(ImageView)view.findViewById(R.id.noResult_iv);
		
		itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
		itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);

		itemHolder.rootView=(TouchXYLinearLayout)view;
		// Wraps the row so that a reply whose content is a shared web URL can be shown as a link
		// card instead of text.
		itemHolder.webUrlShareView = new WebUrlShareView(context,(ViewGroup) view);
		
		itemHolder.tousername_content=(TextView) view.findViewById(R.id.tousername_content);
		}
		view.setTag(itemHolder);
		return view;

	}
	/**
	 * One field shared by every row: each share-type system message that is bound or clicked
	 * overwrites it with the id found between its first "(" and first ")".
	 */
	private String id = "";
	/**
	 * Branches on the same row type as getView. The title, deleted and comment branches each end
	 * early, and normal rows fall through to the long bind. Every normal row first resets the
	 * visibility of its optional parts, so settings left by an earlier reply cannot carry over.
	 */
	@Override
	protected void fillView(final ItemHolder holder, final ReplyData info,final int position) {
		int viewType=getItemViewType(position);
		if(viewType==viewType_top_view){
			holder.top_reply_title_tv.setText(info.getMobileContent());
			Drawable arraw;
			String text;
			// The label and arrow show the action a tap will perform: the collapse text with the
			// up arrow while open, and the expand text with the down arrow while closed.
			if(isTopReplyOpen){
				arraw=mContext.getResources().getDrawable(R.drawable.abc_button_top);
				text="收起";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
			}else{
				arraw=mContext.getResources().getDrawable(R.drawable.abc_button_down);
				text="展开";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
			}
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null, null,arraw , null);
			holder.top_right_reply_tv.setText(text);
			
			// The tap flips isTopReplyOpen and changes the list only when topReplyList has
			// entries; notifyDataSetChanged then rebinds this row, so fillView writes the final
			// label and the label set in this handler is replaced straight away.
			holder.top_operator_ll.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Drawable arraw;
					String text;
					if(isTopReplyOpen){
						arraw=mContext.getResources().getDrawable(R.drawable.abc_button_top);
						text="收起";
					}else{
						arraw=mContext.getResources().getDrawable(R.drawable.abc_button_down);
						text="展开";
					}
					arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
					holder.top_right_reply_tv.setCompoundDrawables(null, null,arraw , null);
					holder.top_right_reply_tv.setText(text);
					
					if(topReplyList!=null&&topReplyList.size()>0){
						if(isTopReplyOpen){//隐藏
							isTopReplyOpen=false;
							removeTopReplies();
						}else{//显示
							isTopReplyOpen=true;
							
							// Expanding drops the entry at index 0 and inserts every topReplyList
							// entry in its place, so the head row must be one that topReplyList
							// also supplies. Collapsing, by contrast, removes only entries flagged
							// as pinned and leaves the title entry in place.
							getList().remove(0);
							getList().addAll(0, topReplyList);
						}
						notifyDataSetChanged();
					}
					
				}
			});
			
		}else if(viewType==viewType_del_view){
			// The sex-based default head is computed before the avatar check, so it is ready when
			// the reply has no avatar path.
			Drawable head = getHead(info.getSex());
			Log.e("ffgsddd",info.getSex()+"");
			holder.imageview_avator.setUserId(info.getUserId());
			holder.imageview_avator.setOnHeadLongClickListener(null);
			if(canOperate) {
				holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
			}
			// A non-blank avatar path gets the ".90.png" suffix before loading, so path "u/12"
			// loads "u/12.90.png"; a blank path falls back to the default head.
			if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
				loadUserImageHeader(info.getAvatar() + ".90.png",
						holder.imageview_avator,info.getSex());
			
			} else {
				// 使用默认头像
				holder.imageview_avator.setImageDrawable(head);
			}
			
			//显示楼层
			holder.textview_floor.setVisibility(View.GONE);
			// The floor label "第N条" appears only when globalNo is positive; otherwise it stays
			// hidden.
			if(info.getGlobalNo()>0){
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
			}
			holder.textview_username.setText(info.getUserName());
			holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.textview_username.setCompoundDrawablePadding(8);
			// The role suffix needs both a non-empty state name and a non-zero role id; state
			// "Leave" with role 3 shows "(Leave)", and otherwise the view is hidden.
			if (!TextUtils.isEmpty(info.userStateName) && info.getUserRoleId() != 0) {
				holder.userRole_tv.setText("(" +info.userStateName + ")");
			}
			else{
				holder.userRole_tv.setVisibility(View.GONE);
			}
			return;
		}else if(viewType==viewType_comment_view){
			// Standalone comment rows read everything from commentInfoImpl, so that object must be
			// present for any row whose isComment is 1.
			holder.comment_photoView.setUserId(info.commentInfoImpl.getUserId());
			holder.comment_textview_content.setUiReplyBarView(uiReplyBarView);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(info.commentInfoImpl.getUserName());
			// The highlight colour covers the whole user name, from index 0 to its length.
			builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)),0, info.commentInfoImpl.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comment_textview_username.setText(builder);
			holder.comment_textview_username.setCompoundDrawables(getClientIcon(info.commentInfoImpl.getClient()), null, null, null);
			holder.comment_textview_username.setCompoundDrawablePadding(0);
			String commentTime = info.commentInfoImpl
					.getUpdateTime();
			try {
				// On a parse failure the raw time text is kept and still gets the "于" prefix.
				Date d =SDF.parse(commentTime);
				commentTime = PARSE_DATE.format(d);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			holder.commment_time_tv.setText("于" + commentTime);
			holder.comment_textview_content.parse(info.commentInfoImpl.getMobileContents());
			
			UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
			holder.comment_content_uv.setViewType(ViewType.TYPE2);
			holder.comment_content_uv.setItemInfoPosition(position);
			holder.comment_content_uv.setViewCache(viewCache);
			holder.comment_content_uv.setContentProcesser(contentProcessers);
			// The key "comment_common" plus the comment id lets the content view find its cached
			// children and receive upload or playback updates.
			holder.comment_content_uv.setItemKey("comment_common", info.commentInfoImpl.getCommentId());
			holder.comment_content_uv.setUiReplyBarView(getUiReplyBarView());
			
			rc.setAtts(info.commentInfoImpl.localAttachments);
			holder.comment_content_uv.setContent(rc);
			
			// 图片附件处理
			List<Attachment> attachmentPicList = info.commentInfoImpl.localAttachments;
			// The grid shows at most three attachments in three columns; any further ones are not
			// displayed.
			holder.attListView.setVisibility(View.VISIBLE);
			int maxGrids=3;
			holder.attListView.setColums(3);
			int i=0;
			List<Attachment> atts = new ArrayList<Attachment>();
			for (Attachment attInfo : attachmentPicList) {
				if(i>=maxGrids){
					break;
				}
				// Each copy builds its local path from AttLocalPath.localRecordPath, the
				// attachment's attaid and its extension; attaid "a1" with ".jpg" gives
				// localRecordPath + "a1.jpg". The file name is the name plus the extension.
				Attachment att = Attachment.getInstance();
				att.id = attInfo.id;
				att.fileext = attInfo.fileext;
				att.fileName = attInfo.name + attInfo.fileext;
				att.fileid = attInfo.attaid;
				att.fileType = attInfo.fileType;
				att.localPath = AttLocalPath.localRecordPath
						+ att.fileid + att.fileext;

				atts.add(att);
				i++;
			}
			
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext,
					holder.attListView);
			displayView.setOnImageItemClickedListener(new UIAttDisplayNewView.OnImageItemClickedListener() {
				
				@Override
				public void onImageItemClicked() {
					
				}
			});
			displayView.setFileNameVisible(false);
			displayView.setShowAtts(atts);
			// Registering lets the content processor report progress and playback back to this
			// content view.
			contentProcessers.setItemContentView(holder.comment_content_uv);
			
			// Tapping a standalone comment opens the reply detail screen for the comment's reply,
			// passing the current taskInfoImpl along.
			holder.commentRootview.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
				
				@Override
				public void onViewClicked(ViewGroup v, int x, int y) {
					Intent intent = new Intent();
					intent.setClass(mContext, WorkTaskReplyDetailActivity.class);
					intent.putExtra("replyid", info.commentInfoImpl.getReplyId());
					intent.putExtra("taskInfoImpl", taskInfoImpl);
					mContext.startActivity(intent);
				}
			});
			
			
			return;
		}else{
			
        // These three are reset on every bind; an empty placeholder then shows only the no-result
        // image, and a real reply shows the container and divider.
        holder.noResult_iv.setVisibility(View.GONE);
		holder.container_ll.setVisibility(View.GONE);
		holder.divider.setVisibility(View.GONE);
		
		// The placeholder used when the list has no replies binds only the image; the rest of the
		// row (menu, comments, quotes, gratuity) is never set up for it.
		if(info.isEmpty){
			
			holder.noResult_iv.setVisibility(View.VISIBLE);
			
		}else{
			
			holder.container_ll.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			// While the pinned section is open, the first topReplyList.size() positions get the
			// pinned background and divider. With three pinned entries, positions 0 to 2 are
			// tinted and position 3 onward use the normal colours.
			if(isTopReplyOpen){
				if(position<topReplyList.size()){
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
		
		// INVISIBLE instead of GONE keeps the dot's space, so the layout of the row does not shift
		// when the new-reply flag changes.
		if (info.getIsNew()) {
			holder.red_dot_iv.setVisibility(View.VISIBLE);
		} else {
			holder.red_dot_iv.setVisibility(View.INVISIBLE);
		}
		
		// Every optional text view starts hidden and empty; the branches below turn on only what
		// the current reply has.
		holder.tousername_content.setVisibility(View.GONE);
		holder.textview_ref_content.setText(null);
		holder.textview_ref_content.setVisibility(View.GONE);
		holder.textview_content.setVisibility(View.GONE);
		
		holder.textview_content.setText(null);
		holder.textview_content.setUiReplyBarView(getUiReplyBarView());
		
		holder.textview_floor.setVisibility(View.GONE);
		holder.webUrlShareView.setVisibility(View.GONE);
		
		 // Collects the attachments to show, from either the base reply or this reply, and is
		 // handed to content_uv further down.
		 ReplyContent rc = new ReplyContent();
		// A resent reply shows the base reply's content, attachments and system message, while the
		// time and floor come from the resend row itself.
		if (info.baseReplyData != null) {// 重发回复有基本回复
			
			// The resend time is reformatted without the year; if parsing fails, the raw text is
			// used.
			String addtime = info.getReplyTime();
			try {
			    Date d = FORMAT_DATE2.parse(addtime);
			    addtime = PARSE_DATE_NO_YEAR.format(d);
			    
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// When the base and the resend carry the same floor number, the time line is left
			// empty so the floor is not shown twice; otherwise it reads "<time> 重发第<base floor>条",
			// for example floor 5 resent as floor 12.
			int globalno =info.baseReplyData.getGlobalNo();
			
//			重发和原先的楼层相同的情况下楼层条数只显示一次
			if(info.baseReplyData.getGlobalNo()==info.getGlobalNo()){
				holder.reply_time_tv.setText("");
			}else{
				holder.reply_time_tv.setText(addtime+ " 重发第"+globalno+"条");
			}
			holder.textview_username.setText(info.getUserName());

			String mobileContent = info.baseReplyData.getMobileContent();
			// The "to users" line appears only when there is at least one recipient and non-empty
			// content, and it names only the first recipient.
			if(info.getToUsers()!=null&&info.getToUsers().size()>0&&!Util.isNullOrEmpty(mobileContent)){
				
				String text="对"+info.getToUsers().get(0).getUserName()+"发表意见如下:";
				int n1 = text.indexOf("对");  
				int n2 = text.indexOf("发"); 
				// The colour span runs from just after "对" to just before the first "发", which is
				// the recipient's name.
				SpannableString spanText = new SpannableString(text);
				spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#0093D9")),n1+1, n2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
				
				if(!Util.isNullOrEmpty(mobileContent)){
					holder.tousername_content.setVisibility(View.VISIBLE);
					holder.tousername_content.setText(spanText);
				}
			}
			
			if(!Util.isNullOrEmpty(mobileContent)){
				holder.textview_content.setVisibility(View.VISIBLE);
				holder.textview_content.parse(mobileContent);
			}
		
			
			List<Attachment> attachemnts = info.baseReplyData.localAttachments;
			if (attachemnts != null && attachemnts.size() > 0) {
				rc.setAtts(attachemnts);
			}

			// Both a blank message and the literal text "null" count as having no system message.
			String systemmsg = info.baseReplyData.getSysContent();
			if (systemmsg != null && !"".equals(systemmsg)
					&& !"null".equals(systemmsg)) {
				holder.textview_ref_content.setVisibility(View.VISIBLE);
				// When the message contains "(", only the part before it is shown, so "abc(12)"
				// displays "abc"; the full message is kept as the tag and handed to
				// WorkTaskReplyShare.jump when tapped.
				int index = systemmsg.indexOf("(");
				if (index >= 0) {
					String cotntent = systemmsg.substring(0, index);
					holder.textview_ref_content.setTag(systemmsg);
					holder.textview_ref_content.setText(cotntent);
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
				} else {
					holder.textview_ref_content.setText(systemmsg);
				}

			} 
			// The floor label uses the resend row's own globalNo, not the base's.
			if(info.getGlobalNo()>0){
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
			}
			
			// Content recognised as a shared URL replaces both the text and the system-message
			// views with the link card.
			if(holder.webUrlShareView.isUrlShareContent(info.baseReplyData.getMobileContent())){
				
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.VISIBLE);
				holder.webUrlShareView.setContent(info.baseReplyData.getMobileContent());
				
			}

		} else {
			// An ordinary reply shows only a time of day, reformatted with HOURMINITSECONDS_SDF;
			// if parsing fails, the raw text is shown.
			holder.textview_username.setText(info.getUserName());
			String replyTime=info.getReplyTime();
			try {
				Date d =FORMAT_DATE2.parse(replyTime);
				replyTime = HOURMINITSECONDS_SDF.format(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.reply_time_tv.setText(replyTime);
			String mobileContent = info.getMobileContent();
			if(info.getToUsers()!=null&&info.getToUsers().size()>0&&!Util.isNullOrEmpty(mobileContent)){
				
				String text="对"+info.getToUsers().get(0).getUserName()+"发表意见如下:";
				int n1 = text.indexOf("对");  
				int n2 = text.indexOf("发"); 
				SpannableString spanText = new SpannableString(text);
				spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#0093D9")),n1+1, n2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
				
				if(!Util.isNullOrEmpty(mobileContent)){
					holder.tousername_content.setVisibility(View.VISIBLE);
					holder.tousername_content.setText(spanText);
				}
			}
			if(!Util.isNullOrEmpty(mobileContent)){
				holder.textview_content.setVisibility(View.VISIBLE);
				holder.textview_content.parse(mobileContent);
			}

			
			if (info.localAttachments != null && info.localAttachments.size() > 0) {
				rc.setAtts(info.localAttachments);
			}

			// A system message is handled in one of three ways. Plain text with no "(" and no
			// share marker is only XML-decoded. A share from the colleague circle or from the
			// personal space links to that article. Any other message containing "(" is decoded
			// and handed to WorkTaskReplyShare when tapped.
			String systemmsg = info.getSysContent();
			if (systemmsg != null && !"".equals(systemmsg)
					&& !"null".equals(systemmsg)) {
				holder.textview_ref_content.setVisibility(View.VISIBLE);
				int index = systemmsg.indexOf("(");
				int index2=systemmsg.indexOf(")");
				// The text is decoded through converXmlSymbal, so escaped angle brackets and <br/>
				// show as characters and line breaks.
				if (index < 0 &&!systemmsg.contains("来自同事圈的分享")&&!systemmsg.contains("来自个人空间的分享")) {
				

					holder.textview_ref_content.setText(converXmlSymbal(systemmsg));
				} else {
					// The article id lies between the first "(" and the first ")", so
					// "来自同事圈的分享(345)" gives id 345. The "(" must not be at index 0, or no id or
					// label is taken.
					if(systemmsg.contains("来自同事圈的分享")){//点击
						if(index>0&&index2>0){
							id = systemmsg.substring(index + 1, index2);
						}
						holder.textview_ref_content.setTag(systemmsg);
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						
						if(index>0){
							holder.textview_ref_content.setText(systemmsg.substring(0, index)+"(点击查看原始信息)");
						}
						
						holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String content = (String) v.getTag();
								int index = content.indexOf("(");
								int index2=content.indexOf(")");
								// The id is parsed again from this row's tag at tap time, so the
								// shared id field holds this row's value when the article opens.
								// parseInt requires the text between the brackets to be numeric.
								id = (index > 0 && index2 > 0) ? content.substring(index + 1, index2) : "";
								if (content != null&&!TextUtils.isEmpty(id)) {
									Intent intent = new Intent();
									intent.setClass(context, ColleagueCircleAriticleDetailActivity.class);
									ColleagueCircleArticleInfoImpl article = new ColleagueCircleArticleInfoImpl();
									article.setArticleid(Integer.parseInt(id));
									intent.putExtra("articleDetail", article);
									context.startActivity(intent);
								}
							}
						});
					}else if(systemmsg.contains("来自个人空间的分享")){//点击
						
						// Unlike the colleague-circle case, the id is captured in a final local
						// for each row, so every row's tap opens its own article.
						String kongjianId = null;
						if(index>0&&index2>0){
							kongjianId = systemmsg.substring(index + 1, index2);
						}
						holder.textview_ref_content.setTag(systemmsg);
						holder.textview_ref_content.setVisibility(View.VISIBLE);
						
						if(index>0){
							holder.textview_ref_content.setText(systemmsg.substring(0, index)+"(点击查看原始信息)");
						}
						
						final String finalKongjianId = kongjianId;
						holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(finalKongjianId)) {
									Intent intent=new Intent(context, MySpaceAriticleDetailActivity.class);
									MyArticleInfoImpl articleInfo = new MyArticleInfoImpl();
									articleInfo.setArticleid(Integer.parseInt(finalKongjianId));
									intent.putExtra("articleDetail",articleInfo);
									intent.putExtra("userid", XmppManager.getInstance().getUserId());
									// The position passed on is one less than the row's adapter
									// position.
									intent.putExtra("position", position - 1);
									context.startActivity(intent);
								}
							}
						});
					
					}
					else{
						// The whole decoded message is shown with the "(点击查看原始信息)" suffix added. A
						// tap calls WorkTaskReplyShare only when the shared id field is non-empty
						// at that moment.
						holder.textview_ref_content.setText(converXmlSymbal(systemmsg)+ "(点击查看原始信息)");
						if (index > 0&&index2>0) {
							id = systemmsg.substring(index + 1,index2);
						}
						
						holder.textview_ref_content.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String content = (String) v.getTag();
								if (content != null&&!TextUtils.isEmpty(id)) {
									WorkTaskReplyShare share = new WorkTaskReplyShare(mContext);
									share.jump(content);
								}
							}
						});
						// The tag is set after the listener is attached, which is fine because the
						// listener reads it only when the row is tapped.
						holder.textview_ref_content.setTag(systemmsg);
						
					}
					
				}

			} 
			
			// The floor label is shown only when globalNo is positive.
			if(info.getGlobalNo()>0){
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", info.getGlobalNo()));
			}
			
			// The URL check uses this reply's own content, because this branch handles replies
			// without a base.
			if(holder.webUrlShareView.isUrlShareContent(info.getMobileContent())){
				
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_ref_content.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.VISIBLE);
				holder.webUrlShareView.setContent(info.getMobileContent());
				
			}
		}
		// Avatar binding is shared by both branches; the long-press listener is cleared first and
		// attached again only when canOperate is true.
		holder.imageview_avator.setUserId(info.getUserId());
		holder.imageview_avator.setOnHeadLongClickListener(null);
		if(canOperate) {
			holder.imageview_avator.setOnHeadLongClickListener(onHeadLongClickListener);
		}
		Drawable head = getHead(info.getSex());
		if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
			loadUserImageHeader(info.getAvatar() + ".90.png",
					holder.imageview_avator,info.getSex());
		} else {
			// 使用默认头像
			holder.imageview_avator.setImageDrawable(head);
		}
		
		holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
		
		
		// The duty line reads "department-role" and is written only when the department name is
		// non-empty.
		if(!Util.isNullOrEmpty(info.getDeptName())){
			
			holder.textview_duty.setText(info.getDeptName()+"-"+info.getRoleName());
			
		}
		if (!TextUtils.isEmpty(info.userStateName) && info.getUserRoleId() != 0) {
			holder.userRole_tv.setText("(" +info.userStateName + ")");
		}
		else{
			holder.userRole_tv.setVisibility(View.GONE);
		}
		// The key "replyInfo" plus the reply id lets updatePercentView and playVoice find this
		// row's attachment views later through getItemUpdateView.
		holder.content_uv.setViewType(ViewType.TYPE1);
		holder.content_uv.setItemInfoPosition(position);
		holder.content_uv.setViewCache(viewCache);
		holder.content_uv.setItemKey("replyInfo", info.getReplyId());
		holder.content_uv.setContentProcesser(contentProcessers);
		holder.content_uv.setUiReplyBarView(getUiReplyBarView());
		holder.content_uv.setContent(rc);
		
		//注册
		contentProcessers.setItemContentView(holder.content_uv);
		
		// A tap at (x, y) opens the reply menu at that y, unless the list holds only the empty
		// placeholder.
		holder.rootView
		.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
			@Override
			public void onViewClicked(ViewGroup v, int x,
					int y) {
			
				if(mList.size() == 1 && mList.get(0).isEmpty){
				}else {
					showReplyContentMenu(holder,info, v, y, position);
				}
				
			}
		});

		// 设置点评视图
		setMainCommentView(info, holder.comment_container, true, "comment_common", ViewType.TYPE2, position);
		// The quote area starts collapsed and empty on every bind; the code below reopens it only
		// when there are quoted replies and referenceOpenh has an entry for this position.
		holder.reference_contaniner.setVisibility(View.GONE);
		holder.frame_reference.setVisibility(View.GONE);
		holder.frame_reference.removeAllViews();
		
		// A resent reply counts as quoting something when either it or its base reply has quoted
		// replies.
		boolean isBaseHasRefRefplies=false;
		if(info.baseReplyData!=null&&info.baseReplyData.refReplyDatas!=null&&info.baseReplyData.refReplyDatas.size()!=0){
			isBaseHasRefRefplies=true;
		}
		
		if ((info.refReplyDatas != null && info.refReplyDatas.size() > 0)||isBaseHasRefRefplies) {
			holder.reference_contaniner.setVisibility(View.VISIBLE);
			
			if(info.refReplyDatas != null && info.refReplyDatas.size() > 0){
				// The header names only the first quoted reply's floor, for example "引用第3条", even
				// when several replies are quoted.
				holder.openCloseReference_tv.setText("引用第"+info.refReplyDatas.get(0).getGlobalNo()+"条");
	}else if(isBaseHasRefRefplies){
				holder.openCloseReference_tv.setText("引用第"+info.baseReplyData.refReplyDatas.get(0).getGlobalNo()+"条");
			}
			
			
			// An expanded state saved for this position is restored by rebuilding the floor view
			// at once and showing the up arrow.
			if (referenceOpenh.get(position) != null) {
				holder.frame_reference.setVisibility(View.VISIBLE);
				setReplyRefrenceView(info,holder.frame_reference, position);
				holder.reference_iv.setImageResource(R.drawable.reply_up);
			}else {
				holder.reference_iv.setImageResource(R.drawable.reply_down);
			}
			holder.reference_contaniner
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap toggles the state: opening builds the floor view and records
							// the position, and closing empties the frame and removes the entry,
							// so the next bind shows it closed.
							Boolean obj=referenceOpenh.get(position);
							if (obj==null) {
								holder.frame_reference.setVisibility(View.VISIBLE);
								
								setReplyRefrenceView(info,holder.frame_reference,
										position);
								referenceOpenh.put(position, true);
								holder.reference_iv
										.setImageResource(R.drawable.reply_up);
							} else {
									holder.frame_reference.removeAllViews();
									holder.frame_reference.setVisibility(View.GONE);
									referenceOpenh.remove(position);
								holder.reference_iv
										.setImageResource(R.drawable.reply_down);
							}

						}
					});
		}
		
		//显示有几个红包
		int gratuitynumber=0;
		// The gratuity bar is hidden by default; the row's own count is used when it is positive,
		// otherwise the base reply's count for resends.
		holder.redpacket_rl.setVisibility(View.GONE);
		holder.redpacket_split_line_iv.setVisibility(View.GONE);
		if(info.getGratuityNumber()>0){
			
			gratuitynumber=info.getGratuityNumber();
		
		}else if(info.baseReplyData!=null){
			gratuitynumber=info.baseReplyData.getGratuityNumber();
		}
		if(gratuitynumber>0){
			holder.redpacket_split_line_iv.setVisibility(View.VISIBLE);
			holder.redpacket_rl.setVisibility(View.VISIBLE);
			holder.redpacket_count_tv.setText(""+gratuitynumber);
			holder.redpacket_rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent i=new Intent(mContext,DashangQingkuangActivity.class);
					// The same choice is made at tap time: the base reply is sent when the row's
					// own count is zero or less and a base exists, so the details screen shows the
					// reply that actually received the tips.
					i.putExtra("replyInfoImpl", info.getGratuityNumber()<=0&&info.baseReplyData!=null? info.baseReplyData : info);
					mContext.startActivity(i);
				}
			});
		}
		}
	
	
	}
	}
	
 
	/**
	 * Copies an edited reply into every object with the same id: list rows, their base replies and
	 * their quoted replies. For example, editing reply 40 also refreshes a resend whose base is 40
	 * and any row that quotes 40. It redraws only when the list exists.
	 */
	public void updateItem(ReplyData replyInfoImpl) {
		List<ReplyData> replies = getList();
		if (replies != null) {
			for (ReplyData ri : replies) {
				if (ri.getReplyId() == replyInfoImpl.getReplyId()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				
				ReplyData baseReply = ri.baseReplyData;
				if (baseReply != null) {
					if (baseReply.getReplyId() == replyInfoImpl.getReplyId()) {
						updateReplyInfo(replyInfoImpl, baseReply);
					}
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
	 * Only the content, the attachments and the comments are copied; the floor, time, flags and
	 * author stay as they were.
	 */
	private void updateReplyInfo(ReplyData newr, ReplyData oldr) {
		oldr.setReplyContent(newr.getMobileContent());
		oldr.localAttachments = newr.localAttachments;
		oldr.setTaskComments(newr.getTaskComments());
	}
	
	/**
	 * Builds the list of menu ids for a tapped reply and shows the menu at the tap's y. Which
	 * entries appear depends on canOperate, on whether the row is a resend, on who wrote it, on
	 * who owns the task and on the current user's level.
	 */
	private void showReplyContentMenu(final ItemHolder holder,final ReplyData item,
			View v, int y,final int position) {
		List<Integer> ids = new ArrayList<Integer>();
		final int replyUserId=item.getUserId();
		// A full menu needs canOperate and a real reply row; otherwise only copy (when there is
		// content), add-favourite and zoom are offered.
		if(canOperate && !item.isEmpty) {
						
				if (item.getMobileContent() != null
						&& !item.getMobileContent().equals("")) {
					ids.add(R.id.textview_content_menu_copy);
				}
				// A zero here means the row is not a resend; for resends it holds the original
				// author's id.
				int baseReplyUserId = 0;
				
				if(item.baseReplyData!=null){
					baseReplyUserId=item.baseReplyData.getUserId();
				}
				
				if(item.getIsEnshrined()){
					ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);	
					
				}else{
					ids.add(R.id.textview_reply_content_menu_addenshrineinfo);	
				}
				
				ids.add(R.id.textview_reply_content_menu_reference);
				
				//共通批注
				ids.add(R.id.textview_reply_content_menu_comment);
				
				// Edit and delete belong to the original author. On a resend, the base author
				// decides, not whoever made the resend.
				if (baseReplyUserId == 0) { // 重发前显示
					if (replyUserId == iSelfUserId) {
						ids.add(R.id.textview_content_menu_edit);
						ids.add(R.id.textview_content_menu_delete);
					}
				} else { // 重发后显示
					if (baseReplyUserId == iSelfUserId) {
						ids.add(R.id.textview_content_menu_edit);
						ids.add(R.id.textview_content_menu_delete);
					}
				}
				
				// A negative level from CompareUserLevel gives the same pin rights as owning the
				// task.
				int level = UserUtils.CompareUserLevel(iSelfUserId, mTaskUserId);

			// The current user may resend their own replies, except the one at position 0.
			if (!(replyUserId == iSelfUserId && position == 0)) { // 自己发布的第一条不能重发
				if (replyUserId == iSelfUserId) { // 自己可以重发
					ids.add(R.id.textview_reply_content_menu_top);
				}
			}
			
			// Only resend rows made by the current user offer "cancel resend".
			if (baseReplyUserId != 0) {
				// 自己能取消重发
			if (replyUserId == iSelfUserId) {
				ids.add(R.id.textview_reply_content_menu_untop);
				}
			}

			// For a resend, the pin or unpin choice follows the base reply's isTop, because
			// pinning acts on the base reply.
			if (mTaskUserId == iSelfUserId || level < 0) {
				if (item.baseReplyData==null) {
					if (!item.getIsTop()) {
						ids.add(R.id.textview_reply_content_menu_holdup);
					} else {
						ids.add(R.id.textview_reply_content_menu_unholdup);
					}
					} else {
					com.cms.bean.TaskReplyBean.ReplyData reply = item.baseReplyData;
					if (!reply.getIsTop()) {
						ids.add(R.id.textview_reply_content_menu_holdup);
					} else {
						ids.add(R.id.textview_reply_content_menu_unholdup);
						}
					}
				}
			
			// Share is offered for every real reply in the full menu.
			ids.add(R.id.textview_reply_content_menu_share);
			
			//打赏
				if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_dashang);
				}
			//举报
				if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_report);
				}
			
			// Zoom needs non-empty text to show.
			if(!Util.isNullOrEmpty(item.getMobileContent())){
				ids.add(R.id.textview_menu_zoom);
			}
			
		}else {
			if (item.getMobileContent() != null && !item.getMobileContent().equals("")) {
				ids.add(R.id.textview_content_menu_copy);
			}
			
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			
			if(!Util.isNullOrEmpty(item.getMobileContent())){
				ids.add(R.id.textview_menu_zoom);
			}
			
		}

		// The menu receives the ids in the order they were added.
		BaseContextMenu contextMenu = new ReplyContextMenu(mContext,
				R.layout.view_context_reply_menu,
				ids.toArray(new Integer[] {}));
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
	 * Runs the chosen menu action. For a resend, n is the base reply's floor, so the confirmation
	 * dialogs name the floor the user originally saw. Destructive or server-side actions confirm
	 * first and then run TaskReplyOperationTask with the same menu id.
	 */
	private void onContentMenuItemClick(final int menuId, final ReplyData item,final int position) {
		
		int n=item.getGlobalNo();
		if(item.baseReplyData!=null){
			n=item.baseReplyData.getGlobalNo();
		}
		switch (menuId) {
		case R.id.textview_menu_report: {
			int iUserId = XmppManager.getInstance().getUserId();
			Intent intent = new Intent(mContext, ReportActivity.class);
			// The report address joins the task id and reply id, so task 8 and reply 21 give
			// "任务/8/21".
			String address = "任务/"+item.taskId+"/"+ item.getReplyId();
			intent.putExtra("name", item.getUserName());
			intent.putExtra("address", address);
			intent.putExtra("informant", iUserId + "");
			intent.putExtra("informer", item.getUserId() + "");
			mContext.startActivity(intent);
		}
			break;
		
		case R.id.textview_menu_dashang:
			
			// Tipping passes three checks in turn: an active tipping period, the current user's
			// agreement, and the receiver's agreement. A failed receiver check is also reported to
			// the server through dashangShiBai before the dialog appears.
			if(!isHaveCmsGratuity){
				Toast.makeText(mContext,"目前没有活动周期，不能打赏！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!agreement){
				showNoAgree();
				return;
			}

			if(!item.isAgreement()){
				dashangShiBai(item.getUserId());
				
				final MingPianChiEnterDialog enterDialog=new MingPianChiEnterDialog(mContext,"知道了", null, "很抱歉！该用户目前还未签署《微令打赏及抢红包功能使用协议》，暂时不能接受打赏，您快去提醒他签署协议吧!", false, true,new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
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
			// The payment screen needs the task's first Author user as taskCreateUserId, which
			// stays 0 when there is none; taskInfoImpl must be set before tipping is offered.
			int authoruserid=0;
			List<TaskUserInfoImpl> users=taskInfoImpl.getUsers(TaskUserRole.Author);
			if(users!=null&&users.size()>0){
				authoruserid=users.get(0).getUserId();
			}
			item.taskCreateUserId=authoruserid;
			Intent intent1=new Intent();
			intent1.setClass(mContext, PayActivity.class);
			intent1.putExtra("replyInfoImpl", item);
			intent1.putExtra("replyPosition", position);
			mContext.startActivity(intent1);
			break;

		case R.id.textview_menu_zoom:{
			Intent i=new Intent(mContext,ShowLargeTextActivity.class);
			i.putExtra("showText", item.getMobileContent());
			mContext.startActivity(i);
			break;
		}



		case R.id.textview_content_menu_copy: {
			@SuppressWarnings("deprecation")
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Empty content shows an error tip instead of touching the clipboard.
			if (item.getMobileContent() != null&&!"".equals(item.getMobileContent())) {
				ClipData clip = ClipData.newPlainText("data", item.getMobileContent());
				cmb.setPrimaryClip(clip);
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "复制成功");
			}else{
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "内容为空");
			}
			
		}
			break;
			
		case R.id.textview_reply_content_menu_addenshrineinfo:
		case R.id.textview_reply_content_menu_deleteenshrineinfo:{
				AddEnshrineInfoTask addEnshrineInfoTask=new AddEnshrineInfoTask(mContext);
				int sourceid;
				int id=item.getReplyId();
			if(item.getBaseId()!=0){
				sourceid=item.getBaseId();
			}
				Integer[] params;
			// The parameters are {0, replyId, flag}, with flag 0 to remove the favourite and 1 to
			// add it, chosen from the reply's current favourite state.
			if(item.getIsEnshrined()){
					 params=new Integer[3];
						params[0]=0;
						params[1]=item.getReplyId();
						params[2]=0;
				}else{
					 params=new Integer[3];
						params[0]=0;
						params[1]=item.getReplyId();
						params[2]=1;
				}
				addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
				addEnshrineInfoTask.setFinishListener(new OnFinishListener() {
					
					@Override
					public boolean finish(String result) {
						if(TextUtils.isEmpty(result)){
							return false;
						}else{
							// The result text decides the new flag: the cancelled text clears it,
							// the saved text sets it, and the failure text leaves it as it was.
							// Any non-empty result redraws the list.
							if(result.equals("取消收藏")){
								item.setIsEnshrined(false);
							}else if(result.equals("收藏成功")){
								item.setIsEnshrined(true);
							}else if(result.equals("收藏失败")){
							}
							
							notifyDataSetChanged();
						}
						return false;
					}
				});
				break;
		}
		case R.id.textview_reply_content_menu_reference:{
				Intent i=new  Intent();
			    i.setClass(mContext, WorkTaskReplyRefAddActivity.class);
				i.putExtra("replyInfoImpl", item);
				mContext.startActivity(i);
				
				break;
		}
			
		
		// 共通批注跳转
		case R.id.textview_reply_content_menu_comment: {
			Intent i = new Intent();
			i.setClass(mContext, WorkTaskReplyCommentAddActivity.class);
			i.putExtra("taskInfoImpl", taskInfoImpl);
			i.putExtra("position", position);
			i.putExtra("replyInfoImpl", item);
			mContext.startActivity(i);
			break;
		}
		
		// Sharing a resend points at its base reply id, so the shared link refers to the original
		// reply.
		case R.id.textview_reply_content_menu_share: {
			InnerShareInfo innerShareInfo = new InnerShareInfo();
			innerShareInfo.setSource(DialogShare.MODULEID_WORKTASK);
			if (item.getBaseId() != 0) {
				innerShareInfo.setSourceId(item.getBaseId());
			} else {
				innerShareInfo.setSourceId(item.getReplyId());
			}
			DialogShare.getInstance("share_worktask", innerShareInfo).show(
					context.getSupportFragmentManager(), "innershare");
		}
			break;
		case R.id.textview_content_menu_edit: {
			Intent i = new Intent();
			i.setClass(mContext, WorkTaskReplyEditActivity.class);
			i.putExtra("replyInfoImpl", item);
			mContext.startActivity(i);
		}
			break;
		// Deletion asks for confirmation and then runs the server call on DUAL_THREAD_EXECUTOR;
		// the list changes only when the reply reports success.
		case R.id.textview_content_menu_delete: {
			
			DialogTitleWithContent.getInstance("删除回复", String.format("是否删除第%s条回复?",n),
			new DialogTitleWithContent.OnSubmitClickListener() {

				@Override
				public void onSubmitClick() {
					new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}).show(context.getSupportFragmentManager(), "DialogFragmentChat");
			
		}
			break;
		case R.id.textview_reply_content_menu_holdup: {
			
			DialogTitleWithContent.getInstance("置顶回复", String.format("是否置顶第%s条回复",n),
					new DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}).show(context.getSupportFragmentManager(), "DialogFragmentChat");
			
		}
			break;
		case R.id.textview_reply_content_menu_untop: {
			
			DialogTitleWithContent.getInstance("取消重发", String.format("是否取消重发的第%s条回复",n),
					new DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}).show(context.getSupportFragmentManager(), "DialogFragmentChat");
			
		}
			break;
		case R.id.textview_reply_content_menu_unholdup: {
			
			DialogTitleWithContent.getInstance("取消置顶", String.format("是否取消置顶第%s条回复",n),
					new DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}).show(context.getSupportFragmentManager(), "DialogFragmentChat");
			
		}
			break;
		case R.id.textview_reply_content_menu_top:{//如果已经处在重发状态则不能上重发
			// Resending is refused when the list head already is this reply's resend (head baseId
			// equals this replyId) or shares this reply's non-zero base. For example, a head row
			// with baseId 55 blocks resending reply 55 and any other resend of 55.
			if(item.getReplyId() == mList.get(0).getBaseId()||(item.getBaseId() == mList.get(0).getBaseId()&&item.getBaseId() != 0)){
				Toast.makeText(mContext, "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
			}else {
				DialogTitleWithContent.getInstance("重发", String.format("是否重发第%s条回复",n),
						new DialogTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
								new TaskReplyOperationTask(item, menuId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							}
						}).show(context.getSupportFragmentManager(), "DialogFragmentChat");
			}
			
		}
			break;
		}
	}
	
	/**
	 * Tells the user they must accept the tipping agreement first; OK opens the agreement screen
	 * with intentFrom "tongyixieyi", and cancel does nothing.
	 */
	private void showNoAgree() {
		String tip2="您还未同意微令打赏及抢红包功能使用协议，暂时不能使用该功能。请先同意使用协议。";
		final MingPianChiNoAgreeDialog noAgreeDialog=new MingPianChiNoAgreeDialog(mContext, "我要参加\n(查看活动协议)", "知道了",tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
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


	private String ssurl="/Api/Card/RecordGratuityFailJson";
	private String ssTAG="dashangShiBai";
	/**
	 * Reports a failed tip to the server with only the receiver's id; the callbacks are empty, so
	 * the response and any error are ignored.
	 */
	private void dashangShiBai(int toUserId) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", toUserId+"");
		NetManager netManager=new NetManager(mContext);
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
	 * Caches the percentage under "itemInfoId_viewIndex_viewType" (for example "301_0_TYPE1") and
	 * updates the percent label only if that row's view is currently found.
	 */
	@Override
	public void updatePercentView(int itemInfoPosition,int itemInfoId, int viewIndex,
			String percent, ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = itemInfoId + "_" + viewIndex+"_"+viewType.toString();
		percentCache.put(key, percent);
		View v = getItemUpdateView(itemInfoPosition,itemInfoId, viewIndex, viewType,
				R.id.upload_percent_tv);
		if (v != null) {
			((TextView) v).setText(percent);
		}
	}

	/**
	 * Upload failures leave the row unchanged.
	 */
	@Override
	public void updateFailView(int itemInfoPosition,int itemInfoId, int viewIndex,
			List<Attachment> attachs, ViewType viewType) {

	}

	/**
	 * Toggles playback of one voice attachment. A second tap on the one playing stops it; a tap on
	 * another stops the current one and starts the new one. Both paths stop the player and timer
	 * and clear the playing map first.
	 */
	@Override
	public void playVoice(int itemInfoPosition,final int itemInfoId, final int viewIndex,
			Attachment att, final ViewType viewType) {
		
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition,itemInfoId,
				viewIndex, viewType, R.id.att_name_tv);
		
		// The first call saves the label's original text as its tag, so it can be restored when
		// playback completes.
		String t=(String) v.getTag();
		if(t==null){
			v.setTag(v.getText().toString());
		}
		
		final String key = itemInfoId + "_" + viewIndex+"_"+viewType.toString();
		String time = playVoiceOpenh.get(key);
		// The key appears only after the first timer tick, so a second tap while the file is still
		// preparing starts playback again rather than stopping it.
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
			timeTipObj = new TimeTip();

			// Once the file is prepared, the timer writes the elapsed time into the label and
			// records it in playVoiceOpenh. Completion restores the saved label, and an error
			// shows "文件错误"; both clear the map and stop the timer.
			mediaPlay.setOnPlayerListener(new OnPlayerListener() {

				@Override
				public void onPlayPrepared(Command cmd) {
					
					if (v != null) {
						timeTipObj.setTimeTipEvent(new TimeTipEvent() {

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
				public void onPlayCompletion(Command cmd) {
					playVoiceOpenh.clear();
					timeTipObj.stop();
					v.setText((String)v.getTag());
				}

				@Override
				public void onPlayError(Command cmd) {
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
			});
			// Plays on the music stream and passes itemInfoId along with the request.
			mediaPlay.play(mContext, att.localPath, false, AudioManager.STREAM_MUSIC,itemInfoId);

		}

	}
	/**
	 * Layout used for comments inside quoted replies; comments on top-level rows use
	 * reply_main_comment_item through setMainCommentView.
	 */
	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Main-row comments use the larger layout and the "comment_common" cache key when fillView
	 * passes that tag.
	 */
	public void setMainCommentView(ReplyData item, ViewGroup comment_container,boolean enableEvent,String tag,ViewType viewType,int position) {
		setCommentView(item, comment_container, enableEvent, tag, viewType, position,R.layout.reply_main_comment_item);
	}

	/**
	 * Fills comment_container with one view per comment of the reply, or of its base reply for
	 * resends. For the "comment_common" tag, cached views are reused when present. Otherwise the
	 * views are built, given tap menus, cached and shown; with no comments, the container stays
	 * empty and hidden.
	 */
	@Override
	public void setCommentView(final ReplyData item,ViewGroup comment_container,final boolean enableEvent,final String tag,final ViewType viewType,final int itemInfoPosition,final int layoutResId) {
		comment_container.removeAllViews();
		comment_container.setVisibility(View.GONE);
		ReplyData titem = item;
		if(item.baseReplyData!=null){
			titem=item.baseReplyData;
		}
		final ReplyData ftitem=titem;
		if(tag.equals("comment_common")){
			// Cached comment views are keyed as tag + "_" + position + "_" + reply id. For example,
			// position 5 and reply 301 give "comment_common_5_301". Each cached view is detached
			// from its old parent before being added, because an Android view can have only one
			// parent.
			List<View> fcacheViews=viewCache.getArrayCacheView(tag+"_"+itemInfoPosition+"_"+titem.getReplyId());
			if(fcacheViews!=null){
				int i=0;
				for(View v:fcacheViews){
					ViewGroup parentView=	(ViewGroup) v.getParent();
					if(parentView!=null){
						parentView.removeView(v);
					}
				    comment_container.addView(v);
				    i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: "+tag+"_"+itemInfoPosition+titem.getReplyId()+",from cache..");
				}
				if(i>0){
				comment_container.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		// A null comment list leaves the container hidden; an empty list behaves the same because
		// n stays 0.
		List<Comment> ttcomments = titem.getTaskComments();
		if (ttcomments != null) {
			
			int n=0;
			List<View> cacheViews=new ArrayList<View>();
			for (final Comment t : ttcomments) {
			
				final TouchXYRelativeLayout view = (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
				
				TextView textview_username = (TextView) view
						.findViewById(R.id.textview_username);
				TextView commment_time_tv = (TextView) view
						.findViewById(R.id.commment_time_tv);
				UIReplyItemContentView content_uv = (UIReplyItemContentView) view
						.findViewById(R.id.content_uv);
				JumpImageView photoView=(JumpImageView) view.findViewById(R.id.comment_user_photo);
				photoView.setUserId(t.getUserId());
				final ReplyEmojiconTextView textview_content = (ReplyEmojiconTextView) view
						.findViewById(R.id.textview_content);
				textview_content.setUiReplyBarView(uiReplyBarView);
				view.setId(t.getCommentId());
				
				SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
				builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)),0, t.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// append adds to the freshly inflated view's text, which begins empty, so the
				// result is just the highlighted name.
				textview_username.append(builder);
				textview_username.setCompoundDrawables(getClientIcon(t.getClient()), null, null, null);
				textview_username.setCompoundDrawablePadding(0);
				String commentTime = t.getCreateTime();
				try {
					Date d = FORMAT_DATE2.parse(commentTime);
					// The "于" prefix is added only when parsing succeeds; an unparsable time is
					// shown raw without it.
					commentTime = "于"+PARSE_DATE.format(d);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				commment_time_tv.setText(commentTime);
				
				ReplyContent rc = new ReplyContent();
				textview_content.parse(t.getMobileContents());
				List<Attachmant> atts=t.getAttachments();
				
				List<Attachment> attList=new ArrayList<Attachment>();
				// Each server attachment becomes an Attachment with its size stored as text. Only
				// the exact extension ".jpg" is marked as an image; ".JPG" or ".png" keep the
				// default type.
				if(atts!=null&&atts.size()>0){
					for(int i=0;i<atts.size();i++){
						Attachmant att=atts.get(i);
						Attachment a=new Attachment();
						a.path=att.getPath();
						a.fileid=att.getFileId();
						a.origin=att.getOrigin();
						a.fileSize=""+att.getSize();
						a.fileext=att.getFileExt();
						a.fileName=att.getFileName();
						a.id=att.getId();
						
					    if(att.getFileExt()!=null&& att.getFileExt().equals(".jpg")){
					    	a.fileType=AttState.TYPE_IMG;	
					    }
						attList.add(a);
					}
				}
				
				rc.setAtts(attList);
				
				content_uv.setViewType(viewType);
				content_uv.setItemInfoPosition(itemInfoPosition);
				content_uv.setViewCache(viewCache);
				content_uv.setContentProcesser(contentProcessers);
				content_uv.setItemKey(tag, t.getCommentId());
				content_uv.setUiReplyBarView(getUiReplyBarView());
				content_uv.setContent(rc);
				
				//注册
				contentProcessers.setItemContentView(content_uv);
				
				comment_container.addView(view);
				cacheViews.add(view);
				n++;
				view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {

					@Override
					public void onViewClicked(ViewGroup v, int x, int y) {
						// With enableEvent false, tapping a comment does nothing, so callers can
						// show comments read-only.
						if (enableEvent) {
							List<Integer> ids = new ArrayList<Integer>();
							// Edit and delete appear only for the current user's own comments;
							// copy and zoom need non-empty comment text.
							if (t.getUserId() == iSelfUserId) {
								ids.add(R.id.textview_content_menu_edit);
								ids.add(R.id.textview_content_menu_delete);
							}
							if (t.getCommentContent() != null
									&& !t.getCommentContent().equals("")) {
								ids.add(R.id.textview_content_menu_copy);
							}
							
							if(!Util.isNullOrEmpty(t.getCommentContent())){
								ids.add(R.id.textview_menu_zoom);
							}
							
							BaseContextMenu contextMenu = new ReplyContextMenu(
									mContext, R.layout.view_context_reply_menu,
									ids.toArray(new Integer[] {}));
							contextMenu
									.setOnContentMenuItemClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											int resid = v.getId();
											if (resid == R.id.textview_content_menu_edit) {
												Intent i = new Intent();
												i.setClass(
														mContext,
														WorkTaskReplyCommentEditActivity.class);
												i.putExtra("position", itemInfoPosition);
												i.putExtra("commentInfoImpl", t);
												i.putExtra("replyInfoImpl", ftitem);
												mContext.startActivity(i);
											} else if (resid == R.id.textview_content_menu_delete) {

												DialogTitleWithContent
														.getInstance("提示",
																"确认要删除该条批注吗？",
																new DialogTitleWithContent.OnSubmitClickListener() {

																	@Override
																	public void onSubmitClick() {
																		WorkTaskReplyComment commentTasks = new WorkTaskReplyComment(
																				mContext);
																		// Deletion runs on SERIAL_EXECUTOR with the comment
																		// id as text, and this adapter is passed to the
																		// comment task.
																		commentTasks.new SubmitTaskCommentTask(2,TaskReplyAdapter.this)
																				.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,"" + t.getCommentId());
																	}
																})
														.show(context.getSupportFragmentManager(),
																"DialogFragmentChat");
											} else if (resid == R.id.textview_content_menu_copy) {
												@SuppressWarnings("deprecation")
												ClipboardManager cmb = (ClipboardManager) mContext
														.getSystemService(Context.CLIPBOARD_SERVICE);
												if (t.getCommentContent() != null&&!"".equals(t.getCommentContent())) {
													ClipData clip = ClipData.newPlainText("data", t.getCommentContent());
													cmb.setPrimaryClip(clip);
													DialogUtils
															.showTips(((FragmentActivity) mContext).getWindow()
																	.getDecorView(),
																	R.drawable.abc_popupwindow_icon_success, "复制成功");
												}else{
													DialogUtils
												.showTips(((FragmentActivity) mContext).getWindow()
														.getDecorView(),
														R.drawable.abc_popupwindow_icon_error, "内容为空");
												}
												
											}else if (resid == R.id.textview_reply_content_menu_share) {
												InnerShareInfo innerShareInfo = new InnerShareInfo();
												innerShareInfo.setSource(DialogShare.MODULEID_WORKTASK);
												innerShareInfo.setSourceId(t.replyId);
												DialogShare.getInstance("share_worktask", innerShareInfo).show(
														context.getSupportFragmentManager(), "innershare");
											}else if(resid==R.id.textview_menu_zoom){
												Intent i=new Intent(mContext,ShowLargeTextActivity.class);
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
			
			if(n>0){
				if(tag.equals("comment_common")){
			     // Only "comment_common" views are cached, keyed by the position and the reply id
			     // (of the base reply for resends), so the next bind of that row reattaches them
			     // instead of inflating again.
			     viewCache.putArrayCacheView(tag+"_"+itemInfoPosition+"_"+titem.getReplyId(),cacheViews);
				}
				comment_container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The frame must actually be a FloorView. Quotes come from the base reply for resends, while
	 * the cache id is always the row's own reply id. Nothing is set up when there are no quoted
	 * replies.
	 */
	private void setReplyRefrenceView(ReplyData item,
			ViewGroup frame_reference,int position) {
		final int cacheId = item.getReplyId();
		ReplyData data = item.baseReplyData != null ? item.baseReplyData
				: item;
		
		
		int n=0;
		List<FloorReply<ReplyData>> floorReplys = new ArrayList<FloorReply<ReplyData>>();
	    List<ReplyData> refinfos=data.refReplyDatas;
	 
			if (refinfos != null) {
				for (ReplyData info : refinfos) {
					
					// Floor numbers are given in list order, starting at 0.
					FloorReply<ReplyData> fr = converFloorReplyFrom(info,n);
					floorReplys.add(fr);
					n++;
				}
				
			}
			
			if (n > 0) {
				FloorView<ReplyData> floorView = (FloorView<ReplyData>) frame_reference;
				floorView.set(viewCache, cacheId, contentProcessers, position);
				floorView.setSetCommentView(this);
				floorView.setFloorReplies(floorReplys);
				floorView
						.setDrawer(mContext.getResources().getDrawable(
								R.drawable.reply_comment_bound));
				floorView.init();
			}
		
	}


	/**
	 * Builds a floor entry of type 1 whose id and refId are both the reply id. The reply time is
	 * reformatted with PARSE_DATE, or kept raw if parsing fails. The comment count requires
	 * getTaskComments to be non-null.
	 */
	private FloorReply<ReplyData> converFloorReplyFrom(ReplyData f,int floorNum) {
		FloorReply<ReplyData> fr = new FloorReply<ReplyData>();
		fr.id = f.getReplyId();
		fr.type = 1;
		fr.refId = f.getReplyId();
		fr.userId = f.getUserId();
		fr.globalNo = f.getGlobalNo();
		fr.userName = f.getUserName();
		fr.replyTime = f.getReplyTime();
		
		try {
			Date d = FORMAT_DATE2.parse(f.getReplyTime());
			fr.replyTime =PARSE_DATE.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fr.refContent = f.getSysContent();
		fr.commentCount = f.getTaskComments().size();
		fr.floorNum = floorNum;
		fr.content=f.getMobileContent();
		fr.atts = f.localAttachments;
		fr.client = f.getClient();
		fr.reply = f;
		return fr;
	}
	
	
	/**
	 * Stops the timer, clears the playing state and stops the player; each step is skipped if its
	 * object is null.
	 */
	public void stopMediaPlay(){
		if(timeTipObj!=null)
		timeTipObj.stop();
		if(playVoiceOpenh!=null)
		playVoiceOpenh.clear();
		if(mediaPlay!=null)
			mediaPlay.stop();
	}

	/**
	 * Holds the child views of all four row kinds; getView fills only the fields its layout has,
	 * so the rest stay null for that row.
	 */
	class ItemHolder {
		JumpImageView imageview_avator;
		TextView textview_username;
		TextView textview_floor;
		UIReplyItemContentView content_uv;
		public UIReplyItemContentView comment_content_uv;
		ReplyEmojiconTextView textview_content;
		public ReplyEmojiconTextView comment_textview_content;
		public TextView commment_time_tv;
		View divider;
		public TextView comment_textview_username;
		TextView textview_ref_content;
		TextView reply_time_tv;
		LinearLayout comment_container;
		ViewGroup frame_reference;
		LinearLayout reference_contaniner;
		ImageView reference_iv;
		
		RelativeLayout photo_rl;
		LinearLayout top_operator_ll;
		RelativeLayout redpacket_rl;
		TextView redpacketlookdetail_tv;
		TextView redpacket_count_tv;
		View redpacket_split_line_iv;
		TextView top_reply_title_tv;
		
		
		LinearLayout bottom_blank_ll;
		LinearLayout container_ll;
		
		ImageView noResult_iv;
		ImageView red_dot_iv;
		TextView openCloseReference_tv;
		
		TextView top_right_reply_tv;
		public JumpImageView comment_photoView;
		
		public UIGroupViews attListView;
		WebUrlShareView webUrlShareView;
		public TouchXYRelativeLayout commentRootview;
		TouchXYLinearLayout rootView;
		
		TextView textview_duty;
		TextView userRole_tv;
		
		TextView tousername_content;
	}


	public void setOnHeadLongClickListener(
			OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}

	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}
	
	 /**
	  * Removes a pinned reply from topReplyList and from the visible list. When only one entry is
	  * left in topReplyList (the title), the list head is removed and topReplyList is cleared. For
	  * example, [title, r1] minus r1 leaves one entry, so the title row goes as well.
	  */
	 public void topReplyListRemove(ReplyData info) {
		 if (topReplyList != null) {
			 topReplyList.remove(info);
			 if(getList().indexOf(info)!=-1){
				getList().remove(info);
			 }
			 
			 if(topReplyList.size()==1){
				 getList().remove(0);
				 topReplyList.clear();
			 }
		}
	}
	 
	 /**
	  * Runs in order on the given text; if content is null, the caught NullPointerException makes
	  * the method return null.
	  */
	 @Override
	protected String converXmlSymbal(String content) {
		
		try {
			// &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as the literal text "&lt;"
			// rather than "<". <br/> is replaced last, so an escaped "&lt;br/&gt;" also becomes a
			// line break.
			content= content.replaceAll("&lt;","<").replaceAll("&gt;",">").replaceAll("&amp;","&").replaceAll("<br/>","\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return content;
	}


	 /**
	  * Runs one server-side reply action (delete, pin, unpin, resend or cancel resend) as an XMPP
	  * IQ. A modal dialog shows while the request runs, and the list is updated when it ends. Each
	  * instance handles the single item and menu id given to its constructor.
	  */
	 private class TaskReplyOperationTask extends AsyncTask<CharSequence, Void, String> {

		/**
		 * Created in doInBackground for the packet id of the request, and cancelled in
		 * onPostExecute or onCancelled so it stops collecting.
		 */
		private PacketCollector collector;
		private final ReplyData item;
		private ProgressDialog dialog;
		private final int menuId;

		public TaskReplyOperationTask(ReplyData item, int menuId) {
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
			// The dialog can't be dismissed by the user, so the list can't be changed while the
			// request is still running.
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			// Success is detected by the result text containing "成功", which every success message
			// returned by the submit methods includes; a null or empty result only dismisses the
			// dialog.
			if (result != null && !result.equals("")) {
				if (result.contains("成功")) {
					DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,result);

					List<ReplyData> lists = getList();
					// A cancelled resend is only marked deleted, so getItemViewType draws it as
					// the deleted placeholder.
					if (menuId == R.id.textview_reply_content_menu_untop) {
						item.setIsDelete(true);
						notifyDataSetChanged();
					} else if (menuId == R.id.textview_content_menu_delete) {
						// Deleting a resend marks every row that shares its base, and the original
						// row, as deleted. Deleting an original removes the resend rows built on
						// it. Each row is also checked for the pinned-section counter.
						boolean removeFirstRow = false;
						Iterator<ReplyData>  it = lists.iterator();
						while (it.hasNext()) {
							ReplyData ri = it.next();
							if (item.baseReplyData != null) {
								int bReplyId = item.baseReplyData.getReplyId();
								if (ri.baseReplyData != null) {
									if (ri.baseReplyData.getReplyId() == bReplyId) {
										ri.setIsDelete(true);
									}
								} else {
									if (ri.getReplyId() == bReplyId) {
										ri.setIsDelete(true);
									}
								}
							} else {
								if (ri.baseReplyData != null) {
									if (ri.baseReplyData.getReplyId() == item.getReplyId()) {
										it.remove();
									}
								}
							}
							
							try {
								// The pinned title row has client 0, reply id 0, and text with the
								// pinned marker and "(n)". The count is lowered by one: "置顶回复(3)"
								// becomes "置顶回复(2)", and "(1)" flags the list head for removal.
								if(ri.getClient() == 0 && ri.getReplyId() == 0 &&ri.getMobileContent().contains("置顶回复") && ri.getMobileContent().contains("(") && ri.getMobileContent().contains(")")) {
				                   	String content = ri.getMobileContent();
				                    String pre =content.substring(0, content.indexOf("("));
				                    String num=content.substring(pre.length()+1, content.indexOf(")"));
				                    int inum = Integer.parseInt(num);
				                   	if (--inum<=0) {
				                   		removeFirstRow = true;
									}else {
										String str=pre+"("+inum+")";
										ri.setMobileContent(str);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// The head is removed after the loop ends, so it does not conflict with
						// the iterator, which itself only removes the current row.
						if (removeFirstRow) {
							lists.remove(0);
						}
					
						item.setIsDelete(true);
						notifyDataSetChanged();
					}
					else {
						// For pin, unpin and resend, the list is not edited here; a broadcast asks
						// for a reload and carries the item. isTop is set to true for pin and
						// false for unpin, and left unchanged for resend.
						Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
						intent.putExtra("isNeedReloadReply", true);
						if (menuId == R.id.textview_reply_content_menu_top) {
							
							
						}else if (menuId == R.id.textview_reply_content_menu_holdup) {
							item.setIsTop(true);
							
						}else{
							item.setIsTop(false);
						}
						intent.putExtra("replyInfoImpl", item);
						mContext.sendBroadcast(intent);
					}
				} else {
					DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, result);
				}
			}
		}

		/**
		 * Prepares XMPP and needs a connected, authenticated session; otherwise it returns the
		 * not-logged-in text. A menu id that none of the branches match returns null.
		 */
		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				if (menuId == R.id.textview_content_menu_delete) {
					return submitDelete(xmpp,"deleteOrig");
				}else if(menuId == R.id.textview_reply_content_menu_holdup){
					return submitHoldup(xmpp,1);
				}else if (menuId == R.id.textview_reply_content_menu_unholdup) {
					return submitHoldup(xmpp, -1);
				}else if (menuId == R.id.textview_reply_content_menu_top) {
					return submitSetTop(xmpp,1);
				} else if (menuId == R.id.textview_reply_content_menu_untop) {
					return submitDelete(xmpp,"deleteTop");
				}
			} else {
				return "尚未登录";
			}
			
			return null;
		}

		/**
		 * Sends a resend (isTop 1) for the base reply when there is one, along with the task id
		 * and the latest reply time from the local database. If the server returns an error or
		 * nothing arrives in time, its error message is returned when present, otherwise the
		 * generic failure text.
		 */
		private String submitSetTop(XmppManager xmpp,int isTop) {
			ReplyData reply = item;
			if(item.baseReplyData!=null){
				reply=reply.baseReplyData;
			}
			
			  ITaskReplyProvider  taskReplyProvider =DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
			String maxTime = taskReplyProvider.getReplyMaxTime(item.taskId);
			TaskReplyInfo replyInfo = new TaskReplyInfo();
			TaskRepliesInfo repliesInfo = new TaskRepliesInfo();
			repliesInfo.setTaskId(item.taskId);
			repliesInfo.setMaxTime(maxTime);
			repliesInfo.setReply(replyInfo);
			repliesInfo.setIsTop(isTop);
			replyInfo.setReplyId(reply.getReplyId());

			TaskReplyPacket packet = new TaskReplyPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(repliesInfo);

			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			connection.sendPacket(packet);
			// nextResult returns null when the reply timeout passes without an answer.
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			String message = null;
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				try {
				// When the response is null, this line throws, the catch handles it, and the
				// generic failure text is used.
				String error = response.getError().getMessage();
				if (error != null && !"".equals(error)) {
					return error;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isTop == 1) {
					message = "重发失败";
				} else {
					message = "取消重发失败";
				}
			} else {
				if (isTop == 1) {
					message = "重发成功";
				} else {
					message = "取消重发成功";
				}
			}
			return message;
		}

		/**
		 * Pins (1) or unpins (-1) the base reply, or the row itself, through the isHang field. Any
		 * error or timeout returns the generic failure text without the server's message.
		 */
		private String submitHoldup(XmppManager xmpp,int holdup) {
			ReplyData reply = item;
			if(item.baseReplyData!=null){
				reply=reply.baseReplyData;
			}
			
			  ITaskReplyProvider  taskReplyProvider =DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
			String maxTime = taskReplyProvider.getReplyMaxTime(item.taskId);
			TaskReplyInfo replyInfo = new TaskReplyInfo();
			TaskRepliesInfo repliesInfo = new TaskRepliesInfo();
			repliesInfo.setTaskId(item.taskId);
			repliesInfo.setMaxTime(maxTime);
			repliesInfo.setReply(replyInfo);
			repliesInfo.setIsHang(holdup);// 1置顶，-1取消置顶
			replyInfo.setReplyId(reply.getReplyId());

			TaskReplyPacket packet = new TaskReplyPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(repliesInfo);

			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			return response != null && response.getType() != IQ.IqType.ERROR ? (holdup > 0 ? "置顶成功":"取消置顶成功")
					: (holdup > 0 ? "置顶失败":"取消置顶失败");
		}

		/**
		 * Marks a reply deleted on the server. "deleteTop" removes only this resend row's id. Any
		 * other type removes the base reply (or the row itself) and afterwards clears it and every
		 * reply with that base from both local reply tables. For resends, the task id comes from
		 * the base reply.
		 */
		private String submitDelete(XmppManager xmpp,	String deleteType) {
			ReplyData reply;
			if(item.baseReplyData!=null){
			   reply =	item.baseReplyData;
			}else{
			   reply =	item;
			}
			ITaskReplyProvider  taskReplyProvider =DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
			ITaskOtherReplyProvider  taskOtherReplyProvider =DBHelper.getInstance().getProvider(ITaskOtherReplyProvider.class);
			
			String maxTime = taskReplyProvider.getReplyMaxTime(item.taskId);
			TaskReplyInfo replyInfo = new TaskReplyInfo();
			TaskRepliesInfo repliesInfo = new TaskRepliesInfo();
			long taskId=item.taskId;
			if(item.baseReplyData!=null){
				taskId=item.baseReplyData.taskId;
			}
			repliesInfo.setTaskId(taskId);
			repliesInfo.setMaxTime(maxTime);
			repliesInfo.setReply(replyInfo);
			repliesInfo.setIsDel(1);
			int replyId;
			if(deleteType.equals("deleteTop")){
				replyId= item.getReplyId();
			}else{
				replyId=reply.getReplyId();
			}    
			
			
			replyInfo.setReplyId(replyId);

			TaskReplyPacket packet = new TaskReplyPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(repliesInfo);

			XMPPConnection connection = xmpp.getConnection();
			collector = connection.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			connection.sendPacket(packet);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// Local rows are deleted only after the server confirms, so a failure leaves the local
			// database as it was.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
			 if (deleteType.equals("deleteTop")) {
					
					taskReplyProvider.deleteTaskReply(replyId);
					taskOtherReplyProvider.deleteTaskReply(replyId);
				}else{
					
					if(item.baseReplyData!=null){
						taskReplyProvider.deleteAllSameBaseIdReplies(item.baseReplyData.getReplyId());
						taskOtherReplyProvider.deleteAllSameBaseIdReplies(item.baseReplyData.getReplyId());
					}else{
						//删除所有此id也当前item的baseid的回复(即本条和重发回复)
						taskReplyProvider.deleteAllSameBaseIdReplies(replyId);
						taskOtherReplyProvider.deleteAllSameBaseIdReplies(replyId);
					}
					
					taskReplyProvider.deleteTaskReply(replyId);
					taskOtherReplyProvider.deleteTaskReply(replyId);
				}
				
				return "删除成功";
			} else {
				return "删除失败";
			}
		}
	}


}
