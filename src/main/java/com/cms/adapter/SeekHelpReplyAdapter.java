/*
 * Backs a sticky-header list of replies to one help request: it picks one of four row layouts for
 * each item, fills it, and gives each row tap and context-menu actions. The actions either start
 * another activity with the reply as an extra, or run a background task that sends an XMPP IQ,
 * updates local provider data and then changes the in-memory list. Several pieces of state are
 * shared across calls. The inherited list, topReplyList and isTopReplyOpen drive the collapsible
 * pinned section at the top. referenceOpenh remembers which quote blocks are expanded,
 * percentCache keeps upload progress between binds, and playVoiceOpenh, mediaPlay and timeTipObj
 * track the one voice clip that may be playing. topReplyList, helpInfoImpl and the permission
 * flags are read while rows bind and menus open, so callers set them before the list renders.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.cms.activity.SeekHelpReplyCommentAddActivity;
import com.cms.activity.SeekHelpReplyCommentEditActivity;
import com.cms.activity.SeekHelpReplyDetailActivity;
import com.cms.activity.SeekHelpReplyEditActivity;
import com.cms.activity.SeekHelpReplyRefAddActivity;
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
import com.cms.activity.utils.DeleteEnshrineInfoTask;
import com.cms.attachment.Attachment;
import com.cms.base.UserUtils;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.JumpImageView.OnHeadLongClickListener;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ReplyContent;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.floorView.FloorView;
import com.cms.base.widget.FloorView.FloorReply;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.Command;
import com.cms.common.AsyncMediaPlayer.OnPlayerListener;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.TimeTip.TimeTipEvent;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpCommentProvider;
import com.cms.db.ISeekHelpOtherReplyProvider;
import com.cms.db.ISeekHelpReplyProvider;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.SeekHelpReplyCommentPacket;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;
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
 * The generic arguments bind the base adapter to reply models and ItemHolder. Implementing
 * FloorView.IFloorView lets the nested quote view call back into setCommentView for the comments
 * under each quoted floor.
 */
public class SeekHelpReplyAdapter extends
		ReplyBaseAdapter<SeekHelpReplyInfoImpl, SeekHelpReplyAdapter.ItemHolder>
		implements StickyListHeadersAdapter,
		FloorView.IFloorView<SeekHelpReplyInfoImpl> {

	private static final int iAvatorSize = 64;
	
	/**
	 * Both ids are only forwarded as extras when a comment row opens the reply detail screen.
	 */
	private final int sendUserId;
	private final int receiverUserId;
	/**
	 * Read once from XmppManager at construction; every own-content check in the menus compares
	 * against this value.
	 */
	private final int iSelfUserId;
	
	private final Drawable mCommentExpendArrow ;
	private final FragmentActivity context;
	private final ImageFetcher mImageFetcher;
	private final AsyncMediaPlayer mediaPlay;
	/**
	 * Parses comment times and the times of reposted rows; other rows are parsed with
	 * Util.DATE_FORMAT instead.
	 */
	public  static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Both flags are public and written from outside. The tipping action checks isHaveCmsGratuity
	 * first and agreement second.
	 */
	public boolean agreement;
	public boolean isHaveCmsGratuity;

	/**
	 * Keyed "itemId_viewIndex_viewType" and holding the last elapsed time shown for that clip; a
	 * non-null entry means that clip is playing. The map is cleared before each start and after
	 * each stop or finish, and only the playing clip's key is ever put, so it holds at most one
	 * entry.
	 */
	private final HashMap<String,String> playVoiceOpenh = new HashMap<String,String>();
	/**
	 * Same key shape as playVoiceOpenh. updatePercentView writes the last upload percent here and
	 * fillView reads it back, so a rebound row shows the progress it had before.
	 */
	private final Hashtable<String, String>   percentCache = new Hashtable<String, String>(); 
	/**
	 * Keyed by list position; a present key (value always true) means the quote block of that row
	 * is expanded.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer,Boolean> referenceOpenh = new HashMap<Integer, Boolean>();
	
	/**
	 * Replaced by a new TimeTip each time a clip starts; stopped on toggle-off, completion, error
	 * and stopMediaPlay.
	 */
	private TimeTip  timeTipObj  ;
	private SeekHelpInfoImpl helpInfoImpl;
	/**
	 * Pinned replies that the title row expands into. fillView compares positions against its size
	 * while the section is open, so it must be set whenever isTopReplyOpen can be true.
	 */
	private List<SeekHelpReplyInfoImpl> topReplyList;	

	public List<SeekHelpReplyInfoImpl> getTopReplyList() {
		return topReplyList;
	}

	public void setTopReplyList(List<SeekHelpReplyInfoImpl> topReplyList) {
		this.topReplyList = topReplyList;
	}

	
	/**
	 * Strips the pinned copies from the list when the section is closed and has entries. It does
	 * not call notifyDataSetChanged itself.
	 */
	public void setDefaultReplyOpen(){
		if (isTopReplyOpen == false && topReplyList != null && topReplyList.size() > 0) {
			removeTopReplies();
		}
	}
	
	public SeekHelpInfoImpl getHelpInfoImpl() {
		return helpInfoImpl;
	}

	public void setHelpInfoImpl(SeekHelpInfoImpl helpInfoImpl) {
		this.helpInfoImpl = helpInfoImpl;
	}

	/**
	 * Toggled only by the title row's click handler; also read by fillView to tint pinned rows.
	 */
	private boolean isTopReplyOpen= false;
	/**
	 * getItemViewType returns only the four values below, and ListView requires each type to be in
	 * the range 0 to count minus 1, so viewTypeCount has to stay at the number of types.
	 */
	protected int viewTypeCount = 4;
	protected int viewType_top_view = 0;
	protected int viewType_bottom_view = 1;
	protected int viewType_comment_view = 2;
	protected int viewType_del_view = 3;
	private boolean canOperate = true;//是否可以对回复进行操作，创建者和系统管理员有删除置顶权限。
	/**
	 * Not read anywhere in this class.
	 */
	private boolean isGrabRedPacket = true;

	/**
	 * parentListView goes to the base adapter only. The drawables and the image fetcher come from
	 * the activity's resources and context.
	 */
	public SeekHelpReplyAdapter(FragmentActivity context, ListView parentListView,int sendUserId,int receiverUserId) {
		super(context,parentListView);
		this.context = context;
		this.sendUserId = sendUserId;
		this.receiverUserId = receiverUserId;
		this.iSelfUserId = XmppManager.getInstance().getUserId();
		Resources resources = context.getResources();
		initHead();
		mCommentExpendArrow = resources.getDrawable(R.drawable.reply_yinyong_detail);
		// A drawable passed to setCompoundDrawables draws nothing without bounds, so bounds are
		// set to its intrinsic size here.
		mCommentExpendArrow.setBounds(0, 0, mCommentExpendArrow.getIntrinsicWidth(), mCommentExpendArrow.getIntrinsicHeight());
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		// One player is created for the adapter's lifetime and reused by every playVoice call.
		mediaPlay= new AsyncMediaPlayer("AskReplyAdapter");
	}
	
	/**
	 * Returns null for the same rows that getHeaderId maps to -1: null or empty placeholders,
	 * pinned copies, and section title rows. Other rows get a header whose TextView is kept as the
	 * view tag and shows the reply time, parsed and reformatted by the base class helpers.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		SeekHelpReplyInfoImpl info = getItem(position);
		
		if(info==null||info.isEmpty()||(info!=null&&info.getShouldTopDisplay()==1))
		{
		return null;
		}
		if(info!=null&&info.getShouldTopTitleDisplay()== 1)
		{
			return null;
		}
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_sticky_header_reply,
					null);
			TextView holder = (TextView) convertView
					.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		
		if (info != null) {
			String name = info.getReplytime();
			String headerDate = formatDate(parseDate(name));
			((TextView) convertView.getTag()).setText(headerDate);
		}
		
		return convertView;
	}
	
	/**
	 * Rows share a header when their reply times format to the same FORMAT_INTEGER string, because
	 * the id is the absolute hash of that string. For example, two replies on the same day both
	 * produce one string and so one sticky header. It returns -1 for rows that get no header, and
	 * 0 when the position is out of range, the time is empty or unparseable, or anything throws.
	 */
	@Override
	public long getHeaderId(int position) {

		if (position < getCount()) {
			try {
				SeekHelpReplyInfoImpl info = getItem(position);

				if (info == null)
					return -1;
				
				if(info.isEmpty()) return -1;

				if (info != null && info.getShouldTopDisplay() == 1)
					return -1;
				
				if(info.getShouldTopTitleDisplay() == 1)
					return -1;
					
				if (info != null) {
					String name = info.getReplytime();
					if (!Util.isNullOrEmpty(name)) {
						Calendar cal = this.parseDate(name);
						if (cal != null)
							return Math
									.abs(FORMAT_INTEGER.format(cal.getTime())
											.hashCode());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0l;
	}

	/**
	 * Checks run in a fixed order: title row (0), then comment (2), then deleted (3), else a
	 * normal reply (1). For example, an item with isComment 1 and isdelete 1 becomes a comment
	 * row, because the comment test comes first.
	 */
	@Override
	public int getItemViewType(int position) {
		SeekHelpReplyInfoImpl item = getItem(position);
		
		return item.getShouldTopTitleDisplay()==1? viewType_top_view: (item.isComment==1? viewType_comment_view: (item.getIsdelete() == 1?viewType_del_view:viewType_bottom_view));
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * One holder type serves all four layouts. getView sets only the fields that the chosen layout
	 * has and leaves the rest null, so fillView must touch only the fields that match the row's
	 * view type.
	 */
	class ItemHolder {
		public TouchXYRelativeLayout commentRootview;
		public TextView comment_textview_username;
		public TextView  commment_time_tv;  
		public UIReplyItemContentView comment_content_uv;
		public JumpImageView comment_photoView;
		public ReplyEmojiconTextView comment_textview_content;
		TextView top_reply_title_tv;
		TextView top_right_reply_tv;
		LinearLayout top_operator_ll;
		UIReplyItemContentView content_uv;
		ImageView noResult_iv;
		TextView textview_duty;
		TextView textview_username;
		ReplyEmojiconTextView textview_content;
		ImageView red_dot_iv;
		TextView reply_time_tv;
		RelativeLayout photo_rl;
		TextView textview_ref_content;
		TextView userRole_tv;
		LinearLayout container_ll;
		ViewGroup frame_reference;
		LinearLayout reference_contaniner;
		ImageView reference_iv;
		TextView openCloseReference_tv;
		JumpImageView imageview_avator;
		LinearLayout comment_container;
		TextView textview_floor;
		TouchXYLinearLayout rootView;
		WebUrlShareView webUrlShareView;
		View divider; 
		View redpacket_split_line_iv;
		RelativeLayout redpacket_rl;
		TextView redpacket_count_tv;
		TextView redpacketlookdetail_tv;
	}

	/**
	 * Inflates a new row for the position's view type, looks up its children once into a fresh
	 * ItemHolder, and stores the holder as the view's tag for fillView.
	 */
	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		int viewType = getItemViewType(position);
		View view ;
		if(viewType == viewType_top_view){
			view = mInflater.inflate(R.layout.fragment_reply_top_item,null);
			itemHolder.top_operator_ll =  (LinearLayout) view.findViewById(R.id.top_operator_ll);
			itemHolder.top_reply_title_tv = (TextView) view.findViewById(R.id.top_reply_title_tv);
			itemHolder.top_right_reply_tv = (TextView) view.findViewById(R.id.top_right_reply_tv);
			itemHolder.divider =  view.findViewById(R.id.divider); 
 		}else if(viewType == viewType_comment_view){	 
			 view = mInflater.inflate(R.layout.reply_comment_listitem,null);
			 itemHolder.commentRootview = (TouchXYRelativeLayout) view;
			 itemHolder.comment_textview_username = (TextView) view.findViewById(R.id.textview_username);
			 itemHolder.commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
			 itemHolder.comment_content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			 itemHolder.comment_photoView =  (JumpImageView) view.findViewById(R.id.comment_user_photo);
			 itemHolder.comment_textview_content =  (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
		}else if(viewType == viewType_del_view){	 
			 view = mInflater.inflate(R.layout.fragment_del_reply_page_item,null);
			 itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
				itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
				itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			    itemHolder.textview_floor=(TextView) view.findViewById(R.id.textview_floor);
			    itemHolder.textview_duty=(TextView) view.findViewById(R.id.textview_duty);
				itemHolder.reply_time_tv=(TextView) view.findViewById(R.id.reply_time_tv);
		}else {
			 view = mInflater.inflate(R.layout.activity_seekhelp_reply_item,null);
			 itemHolder.textview_floor=(TextView) view.findViewById(R.id.textview_floor);
			 itemHolder.textview_username = (TextView) view.findViewById(R.id.textview_username);
			 itemHolder.reply_time_tv=(TextView) view.findViewById(R.id.reply_time_tv);
			 itemHolder.imageview_avator = (JumpImageView) view.findViewById(R.id.imageview_avator);
			 itemHolder.content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			 itemHolder.frame_reference = (ViewGroup) view.findViewById(R.id.frame_reference);
			 itemHolder.reference_contaniner = (LinearLayout) view.findViewById(R.id.reference_contaniner);
			 itemHolder.reference_iv = (ImageView) view.findViewById(R.id.reference_iv);
			 itemHolder.openCloseReference_tv = (TextView) view.findViewById(R.id.openCloseReference_tv);
			 itemHolder.comment_container = (LinearLayout) view.findViewById(R.id.comment_container);
			 itemHolder.textview_ref_content = (TextView)view.findViewById(R.id.textview_ref_content);
			 itemHolder.red_dot_iv=(ImageView)view.findViewById(R.id.red_dot_iv);
			 itemHolder.textview_content = (ReplyEmojiconTextView)view.findViewById(R.id.textview_content);
			 itemHolder.photo_rl = (RelativeLayout)view.findViewById(R.id.photo_rl);
			 itemHolder.divider =  view.findViewById(R.id.divider); 
			 itemHolder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
			 itemHolder.noResult_iv = (ImageView) view.findViewById(R.id.noResult_iv);
			 itemHolder.textview_duty = (TextView) view.findViewById(R.id.textview_duty);
			 itemHolder.userRole_tv = (TextView) view.findViewById(R.id.userRole_tv);
			 itemHolder.rootView = (TouchXYLinearLayout) view;
			 // The share preview is built inside the row view itself; fillView shows it in place
			 // of the text when the content is a shared link.
			 itemHolder.webUrlShareView = new WebUrlShareView(context, (ViewGroup) view);
			 
			 itemHolder.redpacket_split_line_iv =  view.findViewById(R.id.redpacket_split_line_iv);
			 // Hidden once at creation; fillView makes it visible only for replies with a tip
			 // count above zero.
			 itemHolder.redpacket_split_line_iv.setVisibility(View.GONE);
			 itemHolder.redpacket_rl = (RelativeLayout) view.findViewById(R.id.redpacket_rl);
			 itemHolder.redpacket_count_tv = (TextView) view.findViewById(R.id.redpacket_count_tv);
			 itemHolder.redpacketlookdetail_tv = (TextView) view.findViewById(R.id.redpacketlookdetail_tv);
		}
		view.setTag(itemHolder);
		return view;
	}
	
	/**
	 * For each pinned reply, removes the first list entry with the same id that is flagged as a
	 * pinned copy and is not a title row; the break stops after one match per pinned reply. Title
	 * rows are kept, and the caller handles notifyDataSetChanged.
	 */
	private void removeTopReplies(){
		if (topReplyList != null) {
			for(SeekHelpReplyInfoImpl i:topReplyList){
				List<SeekHelpReplyInfoImpl> res = getList();
				Iterator<SeekHelpReplyInfoImpl> it = res.iterator();
				while(it.hasNext()){
					SeekHelpReplyInfoImpl r = it.next();
					if(r.getId() == i.getId() && r.getShouldTopDisplay() == 1 && (r.getShouldTopTitleDisplay() != 1)){
						it.remove();
						break;
					}
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void fillView(final ItemHolder holder,final SeekHelpReplyInfoImpl info, final int position) {
		int viewType = getItemViewType(position);
		
		if (viewType == viewType_top_view) {
			
			holder.top_reply_title_tv.setText(info.getContent());
			
			Drawable arraw;String text;
			// The arrow, label and divider colour reflect the open state the row was bound with.
			if (isTopReplyOpen) {
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
				text = "收起";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.reply_top_divider));
			} else {
				arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
				text = "展开";
				holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.border));
			}
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
					arraw.getIntrinsicHeight());
			holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
			holder.top_right_reply_tv.setText(text);
			
			// The label here is picked from the state before the toggle below. The
			// notifyDataSetChanged at the end then rebinds the title row with the new state.
			// Nothing toggles when topReplyList is null or empty.
			holder.top_operator_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drawable arraw;String text;
					if (isTopReplyOpen) {
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_top);
						text = "收起";
					} else {
						arraw = mContext.getResources().getDrawable(R.drawable.abc_button_down);
						text = "展开";
					}
					arraw.setBounds(0, 0, arraw.getIntrinsicWidth(),
							arraw.getIntrinsicHeight());
					holder.top_right_reply_tv.setCompoundDrawables(null, null, arraw, null);
					holder.top_right_reply_tv.setText(text);
					if (topReplyList != null && topReplyList.size() > 0) {
						if (isTopReplyOpen) {
							isTopReplyOpen = false;
							removeTopReplies();
						}else{
							isTopReplyOpen = true;
							// Opening replaces the row at index 0 with the whole topReplyList.
							// Closing removes only the pinned copies that are not title rows, so a
							// title row inserted from topReplyList stays at the top.
							getList().remove(0);
							getList().addAll(0,topReplyList);
						}
						notifyDataSetChanged();
					}
				}
			});
		}else if(viewType == viewType_comment_view){
			// Comment rows take everything from info.commentInfoImpl rather than from the reply
			// fields.
			holder.comment_photoView.setUserId(info.commentInfoImpl.getUserId());
			holder.comment_textview_content.setUiReplyBarView(uiReplyBarView);
			SpannableStringBuilder builder = new SpannableStringBuilder(info.commentInfoImpl.getUserName());
			builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)), 0, info.commentInfoImpl.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comment_textview_username.setText(builder);
    		holder.comment_textview_username.setCompoundDrawables(getClientIcon(info.commentInfoImpl.getClient()), null, null, null);
    		holder.comment_textview_username.setCompoundDrawablePadding(0);
    		String commentTime = info.commentInfoImpl.getCommentTime();
			try{
			// Converts the SDF form to PARSE_DATE. If parsing fails, the raw string is kept and
			// still gets the prefix.
			Date d = SDF.parse(commentTime);
			commentTime = PARSE_DATE.format(d);
			}catch(Exception ee){
				ee.printStackTrace();
			}
			holder.commment_time_tv.setText("于" + commentTime);
			holder.comment_textview_content.parse( info.commentInfoImpl.getCommentContent());
			ReplyContent rc = new ReplyContent();
			rc.setAtts(info.commentInfoImpl.getAttachments());
			holder.comment_content_uv.setViewType(ViewType.TYPE2);
			holder.comment_content_uv.setItemInfoPosition(position);
			holder.comment_content_uv.setViewCache(viewCache);
			holder.comment_content_uv.setContentProcesser(contentProcessers);
			// Registers the attachments with the shared viewCache and contentProcessers under the
			// key ("comment_common", comment id) and view type TYPE2.
			holder.comment_content_uv.setItemKey("comment_common", info.commentInfoImpl.getId());
			holder.comment_content_uv.setUiReplyBarView(getUiReplyBarView());
			holder.comment_content_uv.setContent(rc);
			contentProcessers.setItemContentView(holder.comment_content_uv);
			// Tapping a comment row opens the detail screen of the reply the comment belongs to,
			// with the help request and both user ids.
			holder.commentRootview.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener(){
				@Override
				public void onViewClicked(ViewGroup v, int x, int y) {
					Intent intent = new Intent();
					intent.setClass(mContext, SeekHelpReplyDetailActivity.class);
					intent.putExtra("replyid", info.commentInfoImpl.getReplyId());
					intent.putExtra("helpInfoImpl", helpInfoImpl);
					intent.putExtra("sendUserId", sendUserId);
					intent.putExtra("receiverUserId", receiverUserId);
					mContext.startActivity(intent);
					}});
		}else if(viewType == viewType_del_view){
			
			Drawable head = getHead(info.getSex());
			holder.imageview_avator.setUserId(info.getUserid());
			// The listener is cleared first so that a row bound while canOperate is false does not
			// keep a listener from an earlier bind.
			holder.imageview_avator.setOnHeadLongClickListener(null);
			if(canOperate) holder.imageview_avator.setOnHeadLongClickListener(this.onHeadLongClickListener);
			// A non-blank avatar name gets the ".90.png" suffix and is loaded; otherwise the
			// default head for the user's sex is shown.
			if(info.getAvatar()!=null&&!info.getAvatar().trim().equals(""))
			loadUserImageHeader(info.getAvatar()+".90.png",holder.imageview_avator,info.getSex());
			else
			holder.imageview_avator.setImageDrawable(head);

			// Only positive global numbers get a floor label.
			if (info.getGlobalno() >0 )
			{
				holder.textview_floor.setVisibility(View.VISIBLE);
				holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
			}
			
			holder.textview_username.setText(info.getUsername());
			holder.textview_username.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.textview_username.setCompoundDrawablePadding(8);
			if(!Util.isNullOrEmpty(info.getUserStateName())){
				holder.userRole_tv.setText("("+ info.getUserStateName() + ")");
			}else{
				holder.userRole_tv.setText("");
			}
			holder.reply_time_tv.setVisibility(View.VISIBLE);
			// Reposted rows parse their time with SDF. For a live repost the time is prefixed to
			// mark it as reposted; a deleted one shows the bare time.
			if(info.getTopFromReplyInfoImpl() != null){
				String replyTime = info.getReplytime();
				try{
				Date d = SDF.parse(replyTime);
				replyTime = HOURMINIT_SDF.format(d);
				}catch(Exception ee){
					ee.printStackTrace();
				}
				if(info.getIsdelete() == 1){
					holder.reply_time_tv.setText(replyTime);
				}else{
					holder.reply_time_tv.setText("重发于" + replyTime);
				}
			}else{
				// Other rows parse with Util.DATE_FORMAT; pinned copies use PARSE_DATE2 and the
				// rest HOURMINIT_SDF. If parsing fails, the raw string is shown.
				String replyTime = info.getReplytime();
				try{
					Date d = Util.DATE_FORMAT.parse(replyTime);
					if(info.getShouldTopDisplay() == 1){
						replyTime = PARSE_DATE2.format(d);
					}else{
						replyTime = HOURMINIT_SDF.format(d);
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}
				holder.reply_time_tv.setText(replyTime);
			}
		}else {
			
			// Each piece that this branch may show starts hidden, and only the branch that needs
			// it turns it back on.
			holder.noResult_iv.setVisibility(View.GONE);
			holder.container_ll.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);

			// An empty item is a placeholder that shows just the no-result image.
			if (info.isEmpty()) {
				holder.noResult_iv.setVisibility(View.VISIBLE);
			} else {
				
				holder.container_ll.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				if (isTopReplyOpen) {
					// While the section is open, the pinned copies sit at the top of the list, so
					// positions below its size get pinned colours. For example, with three pinned
					// entries, positions 0 to 2 are tinted.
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

				// INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift
				// between read and unread rows.
				if(info.getIsShowRedDot()==1)
				{
					holder.red_dot_iv.setVisibility(View.VISIBLE);
				}
				else 
				holder.red_dot_iv.setVisibility(View.INVISIBLE);

				holder.textview_ref_content.setText(null);
				holder.textview_ref_content.setVisibility(View.GONE);
				// Default handler: the quote text stored in the tag is handed to
				// WorkTaskReplyShare.jump. The branches below may replace this listener or the
				// tag.
				holder.textview_ref_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = (String)v.getTag();
						if (content != null) {
							WorkTaskReplyShare share = new WorkTaskReplyShare(
									mContext);
							share.jump(content);
						}
					}
				});
				holder.textview_content.setText(null);
				holder.textview_content.setVisibility(View.GONE);
				holder.textview_content.setUiReplyBarView(this.getUiReplyBarView());
				holder.textview_floor.setVisibility(View.GONE);
				holder.webUrlShareView.setVisibility(View.GONE);
				ReplyContent replyContent = new ReplyContent();
				// For a reposted row, the name, floor and time come from the row itself, while the
				// content, attachments, system text and share preview come from the original
				// reply.
				if (info.getTopFromReplyInfoImpl() != null) {
					
						holder.textview_username.setText(info.getUsername());
						
						if (info.getGlobalno() >0 ) {
							holder.textview_floor.setVisibility(View.VISIBLE);
							holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
						}
						
						String replyTime = info.getReplytime();
						try{
							Date d = SDF.parse(replyTime);
							replyTime = HOURMINIT_SDF.format(d);
							}catch(Exception ee){
								ee.printStackTrace();
						}
						if(info.getIsdelete() == 1){
							holder.reply_time_tv.setText(replyTime);
						}else{
							holder.reply_time_tv.setText("重发于" + replyTime);
						}
					
						String content = info.getTopFromReplyInfoImpl().getContent();
						content = converXmlSymbal(content);
						if(!Util.isNullOrEmpty(content)){
							holder.textview_content.setVisibility(View.VISIBLE);
							holder.textview_content.parse(converXmlSymbal(content));
					    }
						// 附件
						List<Attachment> attachemnts = info.getTopFromReplyInfoImpl()
								.getAttachments();
						if (attachemnts != null && attachemnts.size() > 0) {
							replyContent.setAtts(attachemnts);
						}
						@SuppressWarnings("deprecation")
						String refContent = info.getTopFromReplyInfoImpl().getSystemcontents();
						if (!Util.isNullOrEmpty(refContent) ){
							holder.textview_ref_content.setVisibility(View.VISIBLE);
							holder.textview_ref_content.setText(refContent);
						}
						//更新网址页面
						if(holder.webUrlShareView.isUrlShareContent(content)){
							holder.textview_content.setVisibility(View.GONE);
							holder.textview_ref_content.setVisibility(View.GONE);
							holder.webUrlShareView.setVisibility(View.VISIBLE);
							holder.webUrlShareView.setContent(content);
						}
				} else {
					
					// Non-reposted rows use their own fields throughout.
					holder.textview_username.setText(info.getUsername());
					
					if (info.getGlobalno() >0) {
						holder.textview_floor.setVisibility(View.VISIBLE);
						if(info.getIstop()==0)
						{
						holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
						}
						else 
						holder.textview_floor.setText(String.format("第%s条", info.getGlobalno()));
					}

                    // The system text may carry an id in its first pair of parentheses. For
                    // example, a colleague-circle share ending "(123)" gives articleId "123" and
                    // is shown as the text before "(" plus a view-original suffix. index > 0
                    // requires a "(" that is not the first character.
                    String refContent = info.getSystemcontents();
					if (!Util.isNullOrEmpty(refContent) || !TextUtils.isEmpty(info.getSystemcontents())) {

                        if (!Util.isNullOrEmpty(refContent)){
                            int index = refContent.indexOf("(");
                            int index2 = refContent.indexOf(")");
                            if (index > 0 || refContent.contains("来自同事圈的分享")) {
									if (refContent.contains("来自同事圈的分享")) {
										String articleId = null;
										if (index > 0 && index2 > 0) {
											articleId = refContent.substring(index + 1, index2);
											id = articleId;
										}
										// The full, unsliced text is kept in the tag before the
										// shown text is shortened.
										holder.textview_ref_content.setTag(refContent);
										if (index > 0) {
											refContent = refContent.substring(0, index);
											holder.textview_ref_content.setText(refContent + "(点击查看原始信息)");
										}
										final String finalArticleId = articleId;
										holder.textview_ref_content.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												String content = (String)v.getTag();
												// Nothing opens unless the tag is set and an id was
												// extracted.
												if (content != null && !TextUtils.isEmpty(finalArticleId)) {
													Intent intent = new Intent();
													intent.setClass(context, ColleagueCircleAriticleDetailActivity.class);
													ColleagueCircleArticleInfoImpl article = new ColleagueCircleArticleInfoImpl();
													intent.putExtra("articleDetail", article);
													article.setArticleid(Integer.parseInt(finalArticleId));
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
										holder.textview_ref_content.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												if (!TextUtils.isEmpty(finalKongjianId)) {
													Intent intent = new Intent(context, MySpaceAriticleDetailActivity.class);
													MyArticleInfoImpl articleInfo = new MyArticleInfoImpl();
													articleInfo.setArticleid(Integer.parseInt(finalKongjianId));
													intent.putExtra("articleDetail", articleInfo);
													intent.putExtra("userid",XmppManager.getInstance().getUserId());
													intent.putExtra("position", position-1);
													context.startActivity(intent);
												}
											}
										});
									} else {
										holder.textview_ref_content.setTag(refContent);
										holder.textview_ref_content.setText(refContent + "(点击查看原始信息)");
										holder.textview_ref_content.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												String content = (String)v.getTag();
												if (content != null ) {
													WorkTaskReplyShare share = new WorkTaskReplyShare(mContext);
													share.jump(content);
												}
											}
										});
									}
									
                            }else{
                                // Plain text without a bracket or share marker is shown as is, and
                                // the default listener set earlier stays attached.
                                holder.textview_ref_content.setText(refContent);
                            }
                        }
                        holder.textview_ref_content.setVisibility(View.VISIBLE);
					}
					
					String replyTime = info.getReplytime();
					try{
						Date d = Util.DATE_FORMAT.parse(replyTime);
						if(info.getShouldTopDisplay() == 1){
							replyTime = PARSE_DATE2.format(d);
						}else{
							replyTime = HOURMINIT_SDF.format(d);
						}
					}catch(Exception ee){
						ee.printStackTrace();
					}
					holder.reply_time_tv.setText(replyTime);
					String content = info.getContent();
					if(!Util.isNullOrEmpty(content)){
						holder.textview_content.setVisibility(View.VISIBLE);
						holder.textview_content.parse(converXmlSymbal(content));
					}
					//更新网址页面
					if(holder.webUrlShareView.isUrlShareContent(info.getContent())){
						holder.textview_content.setVisibility(View.GONE);
						holder.textview_ref_content.setVisibility(View.GONE);
						holder.webUrlShareView.setVisibility(View.VISIBLE);
						holder.webUrlShareView.setContent(info.getContent());
					}
					// 附件
					if (info.getAttachments() != null && info.getAttachments().size() > 0)
						replyContent.setAtts(info.getAttachments());
				}

				// Same avatar handling as the deleted-row branch.
				holder.imageview_avator.setUserId(info.getUserid());
				holder.imageview_avator.setOnHeadLongClickListener(null);
				if(canOperate) holder.imageview_avator.setOnHeadLongClickListener(this.onHeadLongClickListener);
				Drawable head = getHead(info.getSex());
				if(info.getAvatar() != null && !info.getAvatar().trim().equals(""))
					loadUserImageHeader(info.getAvatar()+".90.png",holder.imageview_avator,info.getSex());
				else
					holder.imageview_avator.setImageDrawable(head);

				holder.textview_username.setCompoundDrawables(this.getClientIcon(info.getClient()), null, null,
                        null);
				
				// Shows "department-role" only when a department name exists.
				if(!Util.isNullOrEmpty(info.getDepartName())){
					holder.textview_duty.setText(info.getDepartName() + "-" + info.getRoleName());
				}else{
					holder.textview_duty.setText(null);
				}
				
				if(!Util.isNullOrEmpty(info.getUserStateName())){
					holder.userRole_tv.setText("("+ info.getUserStateName() + ")");
				}else{
					holder.userRole_tv.setText("");
				}
				// 显示附件
				holder.content_uv.setViewType(ViewType.TYPE1);
				holder.content_uv.setItemInfoPosition(position);
				holder.content_uv.setViewCache(viewCache);
				holder.content_uv.setItemKey("replyInfo", info.getId());
				holder.content_uv.setContentProcesser(contentProcessers);
				holder.content_uv.setUiReplyBarView(getUiReplyBarView());
				holder.content_uv.setContent(replyContent);
				contentProcessers.setItemContentView(holder.content_uv);

				// 评论
				setMainCommentView(info, holder.comment_container, true,
						"comment_common", ViewType.TYPE2, position);

				// A tap anywhere on the row opens the context menu at the touch's y offset.
				holder.rootView
						.setOnViewClickListener(new TouchXYLinearLayout.OnViewClickListener() {
							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								showReplyCommand(holder, info, position, v, y);
							}
						});

				// 引用回复
				holder.reference_contaniner.setVisibility(View.GONE);
				holder.frame_reference.setVisibility(View.GONE);
				holder.frame_reference.removeAllViews();

				if (info.getRefReplyInfos() != null
						&& info.getRefReplyInfos().size() > 0) {
					holder.reference_contaniner.setVisibility(View.VISIBLE);
					
					// The label names only the first quoted reply's global number, even when there
					// are several.
					holder.openCloseReference_tv.setText("引用第"
							+ info.getRefReplyInfos().get(0).getGlobalno() + "条");
					Boolean obj = referenceOpenh.get(position);
					if (obj != null) {
						holder.frame_reference.setVisibility(View.VISIBLE);
						setReplyRefrenceView(info, holder.frame_reference,
								position);
						holder.reference_iv.setImageResource(R.drawable.reply_up);
					} else {
						holder.reference_iv.setImageResource(R.drawable.reply_down);
					}

					holder.reference_contaniner
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// First tap builds and shows the quote floors and records the
									// position; the next tap clears them and forgets it.
									Boolean obj = referenceOpenh.get(position);
									if (obj == null) {
										holder.frame_reference
												.setVisibility(View.VISIBLE);
										setReplyRefrenceView(info,
												holder.frame_reference,
												position);
										referenceOpenh.put(position,true);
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

				// 发送重发百分比
				if (info.getAttachments() != null
						&& info.getAttachments().size() > 0) {
					// The i-th child of content_uv is assumed to be the i-th attachment's view.
					// Its key matches updatePercentView's key: for reply id 45 and index 0 it is
					// "45_0_" plus ViewType.TYPE1.toString(). A missing entry sets null, which
					// clears the text.
					for (int i = 0; i < info.getAttachments().size(); i++) {
						View v = holder.content_uv.getChildAt(i);
						if (v != null) {
							TextView upload_percent_tv = (TextView) v.findViewById(R.id.upload_percent_tv);
							String key = info.getId()+ "_" + i+ "_"+ ViewType.TYPE1.toString();
							String percent = percentCache.get(key);
							if (upload_percent_tv != null) {
								upload_percent_tv.setText(percent);
							}
						}
					}
				}
				
				/**
				 * 处理打赏红包的显示
				 */
				
				holder.redpacket_rl.setVisibility(View.GONE);
				// The tip count comes from the row when it is positive, otherwise from the
				// original reply. For example, a repost with 0 whose original has 5 shows 5.
				int gratuitynumber = 0;
				if (info.gratuitynumber > 0) {
					gratuitynumber = info.gratuitynumber;
				}else{
					if (info.getTopFromReplyInfoImpl() != null) {
						gratuitynumber = info.getTopFromReplyInfoImpl().gratuitynumber;
					}
				}
				if (gratuitynumber > 0) {
					holder.redpacket_split_line_iv.setVisibility(View.VISIBLE);
					holder.redpacket_rl.setVisibility(View.VISIBLE);
					holder.redpacket_count_tv.setText(""+gratuitynumber);
					holder.redpacket_rl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(mContext, DashangQingkuangActivity.class);
							// The tip detail screen always gets the original reply when there is
							// one.
							i.putExtra("replyInfoImpl", info.getTopFromReplyInfoImpl()!=null ? info.getTopFromReplyInfoImpl() : info);
							mContext.startActivity(i);
						}
					});
				}
			}
		}
	}

	/**
	 * Matches by id in three places on every list entry: the entry itself, its original, and its
	 * quoted replies. Each match gets the new content, attachments, attachment ids, comments and
	 * pinned flag, and the adapter is notified once after the loop. A null list does nothing.
	 */
	public void updateItem(SeekHelpReplyInfoImpl replyInfoImpl) {
		List<SeekHelpReplyInfoImpl> replies = getList();
		if (replies != null) {
			for (SeekHelpReplyInfoImpl ri : replies) {
				if (ri.getId() == replyInfoImpl.getId()) {
					updateReplyInfo(replyInfoImpl, ri);
				}
				SeekHelpReplyInfoImpl baseReply = ri.getTopFromReplyInfoImpl();
				if (baseReply != null) {
					if (baseReply.getId() == replyInfoImpl.getId()) {
						updateReplyInfo(replyInfoImpl, baseReply);
					}
				}
				List<SeekHelpReplyInfoImpl> replyRefs = ri.getRefReplyInfos();
				if (replyRefs != null) {
					for (SeekHelpReplyInfoImpl reply : replyRefs) {
						if (reply.getId() == replyInfoImpl.getId()) {
							updateReplyInfo(replyInfoImpl, reply);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	

	private void updateReplyInfo(SeekHelpReplyInfoImpl newr, SeekHelpReplyInfoImpl oldr) {
		oldr.setContent(newr.getContent());
		oldr.setAttachments(newr.getAttachments());
		oldr.setAttids(newr.getAttids());
		oldr.setComments(newr.getComments());
		oldr.setIstop(newr.getIstop());
	}

	/**
	 * Builds the menu entries from permissions. With canOperate true, edit and delete are offered
	 * only to the author of the original (or of the row, when it is not a repost). Repost needs
	 * own authorship and a position other than 0. Cancel-repost needs a non-zero baseid and own
	 * authorship. Pin or unpin needs own authorship or a negative level. For example, an own
	 * unpinned reply whose user state name is null gets no pin entry, because that check also
	 * requires a non-null name.
	 */
	private void showReplyCommand(ItemHolder holder, final SeekHelpReplyInfoImpl info,
			final int position, View v, int y) {
		final int btnLayId = R.layout.view_context_reply_menu;
		int replyUserId = info.getUserid();
		final List<Integer> ids = new ArrayList<Integer>();
		if(canOperate){
			if (info.getContent() != null && !info.getContent().equals("")) {
				ids.add(R.id.textview_content_menu_copy);// 复制
			}

			if (info.getIsenshrined() == 0) {
				ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			} else {
				ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);
			}

			ids.add(R.id.textview_reply_content_menu_reference);// 引用回复
			ids.add(R.id.textview_reply_content_menu_comment);

			int baseReplyUserId = 0;
			if (info.getTopFromReplyInfoImpl() != null) {
				baseReplyUserId = info.getTopFromReplyInfoImpl().getUserid();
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
            
            // A negative result from CompareUserLevel grants pin and unpin on other users'
            // replies.
            int level = UserUtils.CompareUserLevel(iSelfUserId, replyUserId);
			if (replyUserId == iSelfUserId && position != 0) {
				ids.add(R.id.textview_reply_content_menu_top);// 重发
			}

			if (info.getBaseid() != 0 && replyUserId == iSelfUserId) {// 删除重发
				ids.add(R.id.textview_reply_content_menu_untop);
			}
			if (replyUserId == iSelfUserId || level < 0) {
				if (info.getTopFromReplyInfoImpl() != null) {
					if (info.getTopFromReplyInfoImpl().getIstop() == 0) {
						ids.add(R.id.textview_reply_content_menu_holdup);
					} else {
						ids.add(R.id.textview_reply_content_menu_unholdup);
					}
				} else {
					if (info.getIstop() == 0) {
						if(info.getUserStateName() != null && !info.getUserStateName().equals("被求助人"))
							ids.add(R.id.textview_reply_content_menu_holdup);
					} else {
						ids.add(R.id.textview_reply_content_menu_unholdup);
					}
				}
                
			}
			ids.add(R.id.textview_reply_content_menu_share);
			
			if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_dashang);
			}
			
			if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_report);
			}
			
			if (!Util.isNullOrEmpty(info.getContent())) {
				ids.add(R.id.textview_menu_zoom);// 全屏显示
			}
			
		}else{
			if (info.getContent() != null && !info.getContent().equals("")) {
				ids.add(R.id.textview_content_menu_copy);// 复制
			}

			if (info.getIsenshrined() == 0) {
				ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
			} else {
				ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);
			}
			
			if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_report);
			}
			
			if (!Util.isNullOrEmpty(info.getContent())) {
				ids.add(R.id.textview_menu_zoom);// 全屏显示
			}
			
			if(replyUserId != iSelfUserId){
				ids.add(R.id.textview_menu_dashang);
			}
		}

		// Every entry routes through onMenuItemClick with the reply and position captured here.
		BaseContextMenu dialog = new ReplyContextMenu(mContext, btnLayId,ids.toArray(new Integer[] {}));
		
		dialog.setOnContentMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				onMenuItemClick(resid, info, position);
			}
		});

		dialog.show(v, y);
	}

	private void onMenuItemClick(final int btnId, final SeekHelpReplyInfoImpl info,
			final int position) {
		if (btnId == R.id.textview_content_menu_copy) {
			// An empty or null content is reported instead of being copied.
			ClipboardManager cmb = (ClipboardManager) mContext .getSystemService(Context.CLIPBOARD_SERVICE);
			if (info.getContent() != null && !"".equals(info.getContent())) {
				cmb.setPrimaryClip(ClipData.newPlainText("data",info.getContent()));
				DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,"复制成功");
			}else{
				DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"内容为空");
			}
		} else if (btnId == R.id.textview_content_menu_delete) {
			// After confirmation, deletion runs in SubmitDeleteTopHangReplyTask with operate 1 on
			// the dual-thread executor.
			int n = info.getGlobalno();
			DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							SubmitDeleteTopHangReplyTask submit = new SubmitDeleteTopHangReplyTask(btnId, info, 1, position);
							submit.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}).show(((FragmentActivity) mContext).getSupportFragmentManager(),
					"DialogFragmentChat");
		} else if (btnId == R.id.textview_content_menu_edit) {
			Intent i = new Intent(mContext, SeekHelpReplyEditActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("position", position);
			mContext.startActivity(i);
		
		} else if (btnId == R.id.textview_menu_dashang) {// 打赏
			// The checks run in order: an active tipping period, the current user's agreement,
			// then the recipient's agreement. If the recipient has not agreed, the failure is
			// reported through dashangShiBai and a dialog explains it.
			if (!isHaveCmsGratuity) {
				Toast.makeText(mContext, "目前没有活动周期，不能打赏！", Toast.LENGTH_SHORT).show();
				return;
			}
		    if (!agreement) {
				showNoAgree();
				return;
			}
			if (info.agreement == 0) {
				dashangShiBai(info.getUserid());
				MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(mContext, "知道了", null, "很抱歉！该用户目前还未参与本活动，暂时无法接受打赏。我们将再第一时间通知他尽快参与。", false, true,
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
				return;
			}

			// Uses the first user with the REQUEST role as the help request's creator, or 0 when
			// there is none. helpInfoImpl must be set through setHelpInfoImpl before this path
			// runs.
			int authoruserid = 0;
			List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
			if(users != null && users.size() > 0){
				authoruserid = users.get(0).getUserid();
			}
			info.seekHelpCreateUserId = authoruserid;
			Intent intent = new Intent();
			intent.setClass(mContext, PayActivity.class);
			intent.putExtra("replyInfoImpl", info);
			intent.putExtra("replyPosition",position);
			mContext.startActivity(intent);
		} else if (btnId == R.id.textview_menu_report) {
			int iUserId = XmppManager.getInstance().getUserId();
			Intent intent = new Intent(mContext, ReportActivity.class);
			// For example, reply id 45 on help request 7 gives the address "求助/45/7".
			String address = "求助/"+info.getId() + "/" + info.getAskhelpid();
			intent.putExtra("name", info.getUsername());
			intent.putExtra("address", address);
			intent.putExtra("informant", iUserId + "");//举报人ID
			intent.putExtra("informer", info.getUserid() + "");//被举报人ID
			mContext.startActivity(intent);
		
		} else if (btnId == R.id.textview_menu_zoom) {// 放大
			Intent i = new Intent(mContext, ShowLargeTextActivity.class);
			i.putExtra("showText", info.getContent());
			mContext.startActivity(i);
		} else if (btnId == R.id.textview_reply_content_menu_addenshrineinfo) {
			AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(mContext);
			
			// A repost saves its base reply's id instead of its own. The flag is set locally right
			// away, without waiting for the task's result.
			int replyid = info.getId();
			if(info.getBaseid() != 0){
				replyid = info.getBaseid();
			}
			
			Integer params[] = {6,replyid};
			
			addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
			info.setIsenshrined(1);
		} else if (btnId == R.id.textview_reply_content_menu_comment) {// 评论
			// Comments always attach to the original reply when the row is a repost.
			SeekHelpReplyInfoImpl reply = info;
			if (info.getTopFromReplyInfoImpl() != null) {
				reply = info.getTopFromReplyInfoImpl();
			}
			Intent i = new Intent(mContext, SeekHelpReplyCommentAddActivity.class);
			i.putExtra("replyInfoImpl", reply);
			i.putExtra("position", position);
			mContext.startActivity(i);
		} else if (btnId == R.id.textview_reply_content_menu_deleteenshrineinfo) {
			DeleteEnshrineInfoTask deleteEnshrineInfoTask = new DeleteEnshrineInfoTask(mContext);
			// Removing a favourite sends the row's own id and clears the flag locally right away.
			Integer params[] = {6,info.getId()};
			deleteEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
			info.setIsenshrined(0);
		} else if (btnId == R.id.textview_reply_content_menu_untop || btnId == R.id.textview_reply_content_menu_holdup 
				|| btnId == R.id.textview_reply_content_menu_unholdup) {
			showOtherReplyConfirmDialog(info, position, btnId);
		} else if (btnId == R.id.textview_reply_content_menu_reference) {// 引用回复
			Intent i = new Intent(mContext, SeekHelpReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("position", position);
			mContext.startActivity(i);
		} else if (btnId == R.id.textview_reply_content_menu_top) {
			// Refuses to repost when row 0 is already a live repost of this reply. That holds when
			// row 0's topfromid equals this id, or both share the same non-zero topfromid. For
			// example, after reply 45 has been reposted, row 0 has topfromid 45, so reposting 45
			// again shows the toast unless row 0 is deleted.
			if(info.getId() == this.mList.get(0).getTopfromid() || (info.getTopfromid() == this.mList.get(0).getTopfromid() && info.getTopfromid() != 0)){
				if(this.mList.get(0).getIsdelete() != 1){
					Toast.makeText(mContext, "回复已经在最上方，无需再次重发.",Toast.LENGTH_SHORT).show();
					return;
				}
			}
			showOtherReplyConfirmDialog(info, position, btnId);
		} else if (btnId == R.id.textview_reply_content_menu_share) {
			InnerShareInfo innerShareInfo = new InnerShareInfo();
			innerShareInfo.setSource(DialogShare.MODULEID_HELP);
			// A repost is shared as its base reply.
			if(info.getBaseid() != 0){
				innerShareInfo.setSourceId(info.getBaseid());
			}else{
				innerShareInfo.setSourceId(info.getId());
			}
		
			DialogShare.getInstance("share_workhelp", innerShareInfo).show(context.getSupportFragmentManager(),"innershare");        
		}
	}
	
	/**
	 * Confirming opens the agreement screen with intentFrom "tongyixieyi"; cancelling does
	 * nothing.
	 */
	private void showNoAgree(){
		String title = "我要参加\n(查看活动协议)";
		String tip1 = "知道了";
		String tip2 = "您还未同意微令打赏及抢红包功能使用协议，暂时不能使用该功能。请先同意使用协议。";
		MingPianChiNoAgreeDialog noAgreeDialog = new MingPianChiNoAgreeDialog(
				mContext, title,tip1,tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {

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
	 * Reports a failed tip to the recipient with a GET request tagged ssTAG; both callbacks are
	 * empty, so the response is not used.
	 */
	private void dashangShiBai(int toUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", "" + toUserId);
		NetManager netManager = new NetManager(mContext);
		netManager.get(ssTAG, ssurl, params, new StringCallback() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(Response<String> response) {
			}
		});
	}

	/**
	 * The floor number shown comes from the original when the row is a repost, but the task still
	 * gets the row itself and resolves the id on its own. Pin and repost send operate 1; unpin and
	 * cancel-repost send 0. Any other button leaves an empty title and operate 0.
	 */
	public void showOtherReplyConfirmDialog(SeekHelpReplyInfoImpl info, int position, int btnId){
		SeekHelpReplyInfoImpl reply = info;
		if (info.getTopFromReplyInfoImpl() != null) {
			reply = info.getTopFromReplyInfoImpl();
		}
		int n = reply.getGlobalno();
		String title = "", content = "";
		int operate = 0;
		if (btnId == R.id.textview_reply_content_menu_holdup) {
			title = "置顶回复";
			content = String.format("是否置顶第%s条回复", n);
			operate = 1;
		}else if(btnId == R.id.textview_reply_content_menu_unholdup){
			title = "取消置顶";
			content = String.format("是否取消置顶第%s条回复", n);
			operate = 0;
		} else if (btnId == R.id.textview_reply_content_menu_top) {
			title = "重发";
			content = String.format("是否重发第%s条回复", n);
			operate = 1;
		} else if (btnId == R.id.textview_reply_content_menu_untop) {
			title = "取消重发";
			content = String.format("是否取消重发的第%s条回复", n);
			operate = 0;
		}
		final int operate2 = operate;
		DialogTitleWithContent.getInstance(title, content,
				new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						SubmitDeleteTopHangReplyTask submit = new SubmitDeleteTopHangReplyTask(btnId, info, operate2, position);
						// The serial executor runs confirmed actions one at a time, in the order
						// they were confirmed.
						submit.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					}
				}).show(((FragmentActivity) mContext). getSupportFragmentManager(),
				"DialogFragmentChat");	
	}
	
	private String id ;

	/**
	 * Layout used for comments shown under quoted floors.
	 */
	@Override
	public int getRefrenceCommentView() {
		return R.layout.reply_comment_item;
	}

	/**
	 * Main reply rows use their own comment layout but otherwise follow the shared setCommentView
	 * path.
	 */
	public void setMainCommentView(final SeekHelpReplyInfoImpl item, ViewGroup comment_container, boolean enableEvent, String tag, ViewType viewType,int position){
		setCommentView(item, comment_container, enableEvent, tag, viewType, position, R.layout.reply_main_comment_item);
	}
	
	/**
	 * The container is cleared and hidden first. When the row has no comments and is a repost, the
	 * original reply's comments are shown instead. A cache hit returns early; otherwise one view
	 * is inflated per comment.
	 */
	@Override
	public void setCommentView(final SeekHelpReplyInfoImpl tt,final ViewGroup comment_container, final boolean enableEvent,String tag,final ViewType viewType,final int itemInfoPosition,final int layoutResId) {
		comment_container.setVisibility(View.GONE);
		comment_container.removeAllViews();

		SeekHelpReplyInfoImpl tinfo = tt;
		if ((tinfo.getComments() == null || tinfo.getComments().size() <= 0)
				&& tt.getTopFromReplyInfoImpl() != null) {
			tinfo = tt.getTopFromReplyInfoImpl();
		}
		final SeekHelpReplyInfoImpl info = tinfo;

		if(tag.equals("comment_common")){
			// Only the "comment_common" tag uses the view cache. The key is the tag, the
			// position and the id, with "_" between each: position 3 and id 45
			// give "comment_common_3_45".
			List<View> fcacheViews = viewCache.getArrayCacheView(tag+"_" + itemInfoPosition + "_" + info.getId());
			if(fcacheViews != null){
				int i=0;
				for(View v:fcacheViews){
					// A cached view may still be attached to an earlier container, and a view can
					// have only one parent, so it is detached before being added here.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if(parentView != null){
						parentView.removeView(v);
					}
					comment_container.addView(v);
					i++;
					Log.i("WorkTaskReplyAdapter", "setCommentView: " +  tag+"_" + itemInfoPosition + info.getId() + ",from cache..");
				}
				// A cached empty list leaves the container hidden.
				if(i > 0)comment_container.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		 List<SeekHelpCommentInfoImpl> comments = info.getComments();
		 if(comments != null){
			 int n=0;
			 List<View> cacheViews = new ArrayList<View>();
			 for (final SeekHelpCommentInfoImpl t : comments) {
				 final TouchXYRelativeLayout view =  (TouchXYRelativeLayout) View.inflate(mContext, layoutResId, null);
				 TextView textview_username = (TextView) view.findViewById(R.id.textview_username);
				 TextView commment_time_tv = (TextView) view.findViewById(R.id.commment_time_tv);
				 UIReplyItemContentView content_uv = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
				 JumpImageView photoView =  (JumpImageView) view.findViewById(R.id.comment_user_photo);
				 photoView.setUserId(t.getUserId());
				 ReplyEmojiconTextView textview_content =  (ReplyEmojiconTextView) view.findViewById(R.id.textview_content);
				 textview_content.setUiReplyBarView(uiReplyBarView);
				 SpannableStringBuilder builder = new SpannableStringBuilder(t.getUserName());
				 //字体颜色设置：
	    		 builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_highlight)), 0, t.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		 // append is used on a freshly inflated view, so the name is the only text.
	    		 textview_username.append(builder);

	    		 textview_username.setCompoundDrawables(this.getClientIcon(t.getClient()), null, null,null);
	    		 textview_username.setCompoundDrawablePadding(0);
	    		 String commentTime = t.getCommentTime();
	    		 // Comment times here are shown as stored, without the reformatting used on
	    		 // comment rows.
	    		 commment_time_tv.setText(commentTime);
		   
	    		 ReplyContent rc = new ReplyContent();
	    		 textview_content.parse(converXmlSymbal(t.getCommentContent()));
	    		 rc.setAtts(t.getAttachments());
	    		 content_uv.setViewType(viewType);
	    		 content_uv.setItemInfoPosition(itemInfoPosition);
	    		 content_uv.setViewCache(viewCache);
	    		 content_uv.setContentProcesser(contentProcessers);
	    		 content_uv.setItemKey(tag,t.getId());
	    		 content_uv.setUiReplyBarView(getUiReplyBarView());
	    		 content_uv.setContent(rc);
	    		 contentProcessers.setItemContentView(content_uv);
	    		 comment_container.addView(view);
	    		 cacheViews.add(view);
	    		 n++;
	    			 
	    		view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener(){
					@Override
					public void onViewClicked(ViewGroup v, int x,
							int y) {
							// Quoted floors can pass enableEvent false so their comments stay
							// non-interactive.
							if(enableEvent){
				     			showReplyCommentMenu(info, t, itemInfoPosition, v, x, y);
				     		}}});
	    		
			 }
			 
			 // Only non-empty sets of "comment_common" views are cached, under the same key the
			 // lookup above uses.
			 if(n > 0){
				 if(tag.equals("comment_common")){
					 viewCache.putArrayCacheView(tag+"_" + itemInfoPosition + "_" + info.getId(), cacheViews);
				 }
				 comment_container.setVisibility(View.VISIBLE);
			 }
		 }
	}
	

	/**
	 * Own comments get edit and delete; any comment with text gets zoom.
	 */
	private void showReplyCommentMenu(final SeekHelpReplyInfoImpl info,
			final SeekHelpCommentInfoImpl comm, final int position, View v, int x, int y) {
		final List<Integer> ids = new ArrayList<Integer>();

		if (comm.getUserId() == iSelfUserId) {
			ids.add(R.id.textview_content_menu_edit);
			ids.add(R.id.textview_content_menu_delete);
		}

		if (!Util.isNullOrEmpty(comm.getCommentContent())) {
			ids.add(R.id.textview_menu_zoom);// 全屏显示
		}

		BaseContextMenu contextMenu = new ReplyContextMenu(
				mContext, R.layout.view_context_reply_menu,ids.toArray(new Integer[] {}));

		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int resid = v.getId();
				if (resid == R.id.textview_content_menu_edit) {
					Intent i = new Intent(mContext, SeekHelpReplyCommentEditActivity.class);
					i.putExtra("replyInfoImpl", info);
					i.putExtra("comment", comm);
					i.putExtra("position", position);
					mContext.startActivity(i);
				} else if (resid == R.id.textview_content_menu_delete) {
					DialogTitleWithContent
							.getInstance(
									"提示",
									"确认要删除该条批注吗？",
									new DialogTitleWithContent.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											// After confirmation, the comment is deleted on the
											// dual-thread executor.
											DeleteReplyCommentAddTask task = new DeleteReplyCommentAddTask( info, comm);
											task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

										}
									})
							.show(((FragmentActivity) mContext).getSupportFragmentManager(),
									"DialogFragmentChat");
				} else if (resid == R.id.textview_content_menu_copy) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						if (comm.getCommentContent() != null && !"".equals(comm.getCommentContent())) {
							cmb.setPrimaryClip(ClipData.newPlainText("data",comm.getCommentContent()));
							DialogUtils.showTips(((FragmentActivity) mContext).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,"复制成功");
						}else{
							DialogUtils.showTips(((FragmentActivity) mContext).getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"内容为空");
						}
				} else if (resid == R.id.textview_reply_content_menu_share) {
					InnerShareInfo innerShareInfo = new InnerShareInfo();
					innerShareInfo.setSource(DialogShare.MODULEID_HELP);
					innerShareInfo.setSourceId(info.getId());
					DialogShare.getInstance("share_workhelp", innerShareInfo).show(context.getSupportFragmentManager(),"innershare");        
				} else if (resid == R.id.textview_menu_zoom) {
					Intent i = new Intent(mContext, ShowLargeTextActivity.class);
					i.putExtra("showText", comm.getCommentContent());
					mContext.startActivity(i);
				}
			}
		});

		contextMenu.show(v, y);
	}

	/**
	 * The percent is cached before the visible view is looked up. That way, when the row is off
	 * screen and the lookup returns null, fillView still restores the value on the next bind.
	 */
	@Override
	public synchronized  void updatePercentView(int itemInfoPosition, int itemInfoId, int viewIndex, String percent,ViewType viewType) {
		Log.i("updatePercentView", percent + "............");
		String key = "" + itemInfoId + "_" + viewIndex+ "_" + viewType.toString();
		percentCache.put(key, percent);

		View v = getItemUpdateView(itemInfoPosition, itemInfoId, viewIndex,viewType, R.id.upload_percent_tv);
		if (v != null) {
			TextView upload_percent_tv = (TextView) v;
			upload_percent_tv.setText(percent);
		}
	}

	@Override
	public void updateFailView(int itemInfoPosition, int itemInfoId,
			int viewIndex, List<Attachment> attachs, ViewType viewType) {
	}

	/**
	 * Tapping a playing clip stops it; tapping any other clip stops the current one and starts the
	 * new one. The name label's original text is saved once in its tag and restored on completion.
	 * The playing entry is written by onTip, so the stop path applies once the timer has ticked at
	 * least once.
	 */
	@Override
	public void playVoice(final int itemInfoPosition,final int itemInfoId,
			final int viewIndex, final Attachment att,final ViewType viewType) {
		final TextView v = (TextView) getItemUpdateView(itemInfoPosition,itemInfoId, viewIndex, viewType, R.id.att_name_tv);
		String t = (String) v.getTag();
		if(t == null){
			v.setTag(v.getText().toString());
		}
		final String key = "" + itemInfoId + "_" + viewIndex+ "_" + viewType.toString();
		String time  = playVoiceOpenh.get(key);
		if(time != null){
			mediaPlay.stop();
			if(timeTipObj != null){
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
		}	
		else
		{
			mediaPlay.stop();
			if(timeTipObj != null){
				timeTipObj.stop();
			}
			playVoiceOpenh.clear();
			timeTipObj = new TimeTip();
			mediaPlay.setOnPlayerListener(new OnPlayerListener() {
				@Override
				public void onPlayPrepared(Command cmd) {
					
					if (v != null) {
						timeTipObj.setTimeTipEvent(new TimeTipEvent() {
							@Override
							public void rest() {
								// rest resets the label to a zero time display.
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
					v.setText((String) v.getTag());
				}

				@Override
				public void onPlayError(Command cmd) {
					v.setText("文件错误");
					playVoiceOpenh.clear();
					timeTipObj.stop();
				}
			});
			// Plays the attachment's local file on the music stream, tagged with the reply id.
			mediaPlay.play(mContext,att.localPath, false,AudioManager.STREAM_MUSIC,itemInfoId);
		}
		
	}
	
	/**
	 * Stops the timer, forgets the playing clip and stops the player, checking each for null
	 * first.
	 */
	public  void stopMediaPlay(){
		if(timeTipObj != null){
			timeTipObj.stop();
		}
		if(playVoiceOpenh != null){
			playVoiceOpenh.clear();
		}
	 if(mediaPlay != null){
		 mediaPlay.stop();
	    }
	}
	
	/**
	 * Quotes come from the original when the row is a repost, while the cache id stays the row's
	 * own id. Each quoted reply becomes a floor numbered by its index in the list, from 0.
	 */
	private void setReplyRefrenceView(SeekHelpReplyInfoImpl item,
			ViewGroup frame_reference, int position) {
		
		int cacheId = item.getId();
		SeekHelpReplyInfoImpl impl = item;
		if (item.getTopFromReplyInfoImpl() != null) {
			impl = item.getTopFromReplyInfoImpl();
		}
		
		List<FloorReply<SeekHelpReplyInfoImpl>> floorReplys = new ArrayList<FloorReply<SeekHelpReplyInfoImpl>>();
		List<SeekHelpReplyInfoImpl> refinfos = impl.getRefReplyInfos();
		int n = 0;
		if(refinfos != null){
			for(SeekHelpReplyInfoImpl info:refinfos){
				FloorReply<SeekHelpReplyInfoImpl> fr = converFloorReplyFrom(info, n);
				floorReplys.add(fr);
				n++;
			}
		}
		
		if(n > 0){
			// frame_reference must be a FloorView in the row layout. It is configured first, and
			// init is called last once all its inputs are set.
			FloorView<SeekHelpReplyInfoImpl> floorView = (FloorView<SeekHelpReplyInfoImpl>) frame_reference;
			floorView.set(viewCache, cacheId, contentProcessers, position);
			floorView.setSetCommentView(this);
			floorView.setFloorReplies(floorReplys);
			floorView.setDrawer(mContext.getResources().getDrawable(R.drawable.reply_comment_bound));
			floorView.setUiReplyBarView(uiReplyBarView);
			floorView.init();
		}
	}

	/**
	 * Copies the reply into a floor entry of type 1, with refId equal to its own id and floorNum
	 * as the index given by the caller.
	 */
	private FloorReply<SeekHelpReplyInfoImpl> converFloorReplyFrom(SeekHelpReplyInfoImpl f, int floorNum) {
		FloorReply<SeekHelpReplyInfoImpl> fr = new FloorReply<SeekHelpReplyInfoImpl>();
		fr.id = f.getId();
		fr.type = 1;
		fr.refId = f.getId();
		fr.userId = f.getUserid();
		fr.globalNo = f.getGlobalno();
		fr.userName = f.getUsername();
		fr.replyTime = f.getReplytime();
		fr.commentCount =f.getCommentCount();
		fr.floorNum = floorNum;
		fr.content = f.getContent();
		fr.atts = f.getAttachments();
		fr.client = f.getClient();
		fr.reply = f;
		fr.refContent = f.getSystemcontents();
		return fr;
	}

	private OnHeadLongClickListener onHeadLongClickListener;

	public void setOnHeadLongClickListener(
			OnHeadLongClickListener onHeadLongClickListener) {
		this.onHeadLongClickListener = onHeadLongClickListener;
	}
	
	/**
	 * Takes effect on the next bind and the next menu that opens.
	 */
	public void setCanOperate(boolean canOperate){
		this.canOperate = canOperate;
	}
	
	/**
	 * Removes the reply from topReplyList and from the list. When only one entry is left, list
	 * index 0 is dropped and topReplyList is cleared. For example, with [title, A], removing A
	 * leaves one entry, so row 0 is removed too. The caller handles notifyDataSetChanged.
	 */
	public void topReplyListRemove(SeekHelpReplyInfoImpl info){
		if (topReplyList != null) {
			 topReplyList.remove(info);
			 if(getList().indexOf(info) != -1){
				 getList().remove(info);
			 }
			if(topReplyList.size() == 1){
				getList().remove(0);
				topReplyList.clear();
			}
			 
		}
	}
	
	@Override
	protected String converXmlSymbal(String content) {
		try {
			// The order matters: &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
			// A null content throws inside the try and is returned as null.
			content = content.replaceAll("&nbsp;", " ")
					.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
					.replaceAll("&amp;", "&").replaceAll("<br/>", "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	 
	/**
	 * Deletes one comment on the server, then from the local comment provider, and on success
	 * drops it from the reply's comment list.
	 */
	class DeleteReplyCommentAddTask extends AsyncTask<String, Void, String>{
		private final SeekHelpReplyInfoImpl info;
		private final SeekHelpCommentInfoImpl commentImpl;
		private CProgressDialog dialog;
		private PacketCollector collector;
		public DeleteReplyCommentAddTask(SeekHelpReplyInfoImpl info,SeekHelpCommentInfoImpl comment) {
			this.info = info;
			this.commentImpl = comment;
		}

		@Override
		protected void onPreExecute() {
			
			this.dialog = new CProgressDialog(context,collector);
			this.dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			  // A result of "success" removes the comment object from info's list and refreshes
			  // the rows; anything else shows a failure tip.
			  dialog.dismiss();
			    if(result!=null&&result.equals("success"))
			    {
			    	DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,"操作成功");
			    	info.getComments().remove(commentImpl);
			    	notifyDataSetChanged();
			    }
			    else 
			    DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"操作失败");
			super.onPostExecute(result);
		}		
		@Override
		protected String doInBackground(String... params) {
			// Sends a SET IQ marked isDel 1 that carries only the comment id. It waits up to the
			// Smack reply timeout for the reply with the same packet id. Disconnection, a timeout,
			// an exception or an ERROR reply all return null.
			XmppManager xm = XmppManager.getInstance();
			XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			if(xm.isAuthenticated() && xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				SeekHelpReplyCommentPacket packet = new SeekHelpReplyCommentPacket();
				packet.setType(IQ.IqType.SET);
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				SeekHelpReplyCommentsInfo comms = new SeekHelpReplyCommentsInfo();
				comms.setIsDel(1);
				SeekHelpReplyCommentInfo comment = new SeekHelpReplyCommentInfo();
				comment.setId(commentImpl.getId());
				comms.addComment(comment);
				packet.addItem(comms);
				IQ response = null;
				try{
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					// Cancelling in finally unregisters the collector whether the send succeeded
					// or threw.
					if(collector != null)
						collector.cancel();
				}
				if(response != null&&response.getType() != IQ.IqType.ERROR){
					ISeekHelpCommentProvider commProvider = DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
					commProvider.deleteSeekHelpComment(commentImpl.getId());
					return "success";
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Sends delete, repost, cancel-repost, pin or unpin for one reply, chosen by btnId, then
	 * updates local providers and the list.
	 */
	class SubmitDeleteTopHangReplyTask extends AsyncTask<String, Void, String> {
		private final SeekHelpReplyInfoImpl reply;
		private CProgressDialog dialog;
		private final int btnId;
		private final int position;
		private final int operate;
		private PacketCollector collector;
		private int replyId;

		public SubmitDeleteTopHangReplyTask(int btnId,
				SeekHelpReplyInfoImpl reply,int operate, int position) {
			this.btnId = btnId;
			this.reply = reply;
			this.position = position;
			this.operate = operate;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog gets the collector field, which doInBackground assigns later.
			this.dialog = new CProgressDialog(context, collector);
			this.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				List<SeekHelpReplyInfoImpl> lists = getList();
				// Cancel-repost only marks the repost row deleted.
				if (btnId == R.id.textview_reply_content_menu_untop) {// 删除重发
					reply.setIsdelete(1);
					notifyDataSetChanged();
				} else if (btnId == R.id.textview_content_menu_delete) {// 删除
					Iterator<SeekHelpReplyInfoImpl> it = lists.iterator();
					try {
						while(it != null && it.hasNext()){
							SeekHelpReplyInfoImpl ri = it.next();
							// Deleting a repost marks its original and every repost of that
							// original as deleted. Deleting an original removes all of its reposts
							// from the list.
							if (reply.getTopFromReplyInfoImpl() != null) {
								int bReplyId = reply.getTopFromReplyInfoImpl().getId();
								if(ri.getTopFromReplyInfoImpl() != null){
									if (ri.getTopFromReplyInfoImpl().getId() == bReplyId) {// 修改所有该重发的回复标志位
										ri.setIsdelete(1);
									}
								}else if(ri.getId() == bReplyId){
									ri.setIsdelete(1);
								}
							} else {
								if (ri.getTopFromReplyInfoImpl() != null && ri.getTopFromReplyInfoImpl().getId() == reply.getId()) {
									it.remove();// 原回复即将删除，删除所有该重发的数据
								}
							}
							try{
								// This matches a row with client 0 and id 0 whose content holds a
								// count in parentheses. For example, "置顶回复(3)" becomes "置顶回复(2)".
								// When the count would reach 0, that row is dropped instead.
								if(ri.getClient() == 0 && ri.getId() == 0 && ri.getContent().contains("置顶回复") && ri.getContent().contains("(") && ri.getContent().contains(")")){
									String content = ri.getContent();
									String pre = content.substring(0, content.indexOf("("));
									String num = content.substring(pre.length() + 1, content.indexOf(")"));
									int inum = Integer.parseInt(num);
									if(--inum > 0){
										String str = pre + "(" + inum + ")";
										ri.setContent(str);
									}else{
										it.remove();
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}catch(Exception e){
						
					}
					reply.setIsdelete(1);
					notifyDataSetChanged();
				} else {
					// Pin, unpin and repost do not change the list here; the updated reply is
					// broadcast with a reload flag for the screen to refresh.
					Intent intent = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
					intent.putExtra("isNeedReloadReply", true);
					intent.putExtra("isNeedReloadReply", true);
					if (btnId != R.id.textview_reply_content_menu_top) {// 重发时不改变置顶状态
						if (btnId == R.id.textview_reply_content_menu_holdup) {// 置顶
							reply.setIstop(1);
						} else {
							reply.setIstop(0);
						}
					}
					intent.putExtra("replyInfoImpl", reply);
					mContext.sendBroadcast(intent);
				}
			}else if(result != null && !"".equals(result)){
				DialogUtils.showTips(
						context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}else{
				DialogUtils.showTips(
						context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error,
						result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
				packet.setType(IQ.IqType.SET);
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				SeekHelpRepliesInfo replies = new SeekHelpRepliesInfo();
				SeekHelpReplyInfo replyInfo = new SeekHelpReplyInfo();
				// Flags per action: delete and cancel-repost set isDel 1; repost sets isTop to
				// operate and isHang 0; pin and unpin set isHang 1 and hangIsTop to operate.
				if (btnId == R.id.textview_content_menu_delete) {
					
					replies.setIsDel(1);
				} else if (btnId == R.id.textview_reply_content_menu_top){
					replies.setIsTop(operate);
					replies.setIsHang(0);
				}else if(btnId == R.id.textview_reply_content_menu_untop){
					replies.setIsDel(1);
				}else if (btnId == R.id.textview_reply_content_menu_holdup) {
					replies.setIsHang(1);
					replyInfo.setHangIsTop(operate);
				}else if (btnId == R.id.textview_reply_content_menu_unholdup) {
					replies.setIsHang(1);
					replyInfo.setHangIsTop(operate);
				}
				// Cancel-repost targets the repost row's own id; every other action targets the
				// original when there is one. For example, repost row 90 of original 45 sends 90
				// to cancel the repost but 45 to delete.
				if(btnId == R.id.textview_reply_content_menu_untop){
					replyId = reply.getId();
				}else{
					replyId = reply.getId();
					if (reply.getTopFromReplyInfoImpl() != null){
						replyId = reply.getTopFromReplyInfoImpl().getId();
					}
				}
				replyInfo.setId(replyId);
				replies.addReply(replyInfo);
				packet.addItem(replies);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				// On success, a delete also removes every reply sharing the base id, plus the
				// comments, from both providers. Both delete and cancel-repost then remove the
				// target row itself.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					ISeekHelpReplyProvider replyProvider = DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
					ISeekHelpOtherReplyProvider otherProvider = DBHelper.getInstance().getProvider(ISeekHelpOtherReplyProvider.class);
					if (btnId == R.id.textview_content_menu_delete) {
						if (reply.getTopFromReplyInfoImpl() != null) {
							replyProvider.deleteAllSameBaseIdReplies(reply.getTopfromid());
							otherProvider.deleteAllSameBaseIdReplies(reply.getTopfromid());
						} else {
							replyProvider.deleteAllSameBaseIdReplies(replyId);
							otherProvider.deleteAllSameBaseIdReplies(replyId);
						}
						ISeekHelpCommentProvider commentProvider = DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
						commentProvider.deleteSeekHelpComments(replyId);
					}
					if(btnId == R.id.textview_reply_content_menu_untop || btnId == R.id.textview_content_menu_delete){
						replyProvider.deleteSeekHelpReply(replyId);
						otherProvider.deleteSeekHelpReply(replyId);
					}
					return "success";
				}else if(response != null && response.getType() == IQ.IqType.ERROR 
						){
					// An ERROR reply returns its message; if reading it throws, the method falls
					// through to null.
					try {
						String errorMessage = response.getError().getMessage();
						return errorMessage;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	
   
}
