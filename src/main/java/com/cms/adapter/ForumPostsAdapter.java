/*
 * Adapts a forum thread's posts for a ListView, one row per post, with each post's comments
 * inflated beneath it and a vote widget on the first row. getView inflates either a reduced layout
 * for deleted posts or the full post layout, and fillView binds a post's text, attachments, floor
 * label, avatar and comments into it. Rows and comment views are cached in a ViewCache keyed by
 * position, so every data refresh clears those caches first. Attachment upload progress, failure
 * marks and voice playback come back through the UpdateView callbacks, which find the visible row
 * by post or comment id. Long-press style menus start edit, reply, report, favourite and delete
 * actions; deletes run as XMPP IQ requests on background executors and update the local database
 * before refreshing the list.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.ForumPostsEditActivity;
import com.cms.activity.ForumPostsPostCommmentActvity;
import com.cms.activity.ForumSectionSubjectActivity.ForumModuleTypes;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.activity.utils.forumtask.ForumVoteEndTask;
import com.cms.activity.utils.forumtask.ForumrVoteTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIForumVoteContentView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIReplyItemContentView.ReplyContent;
import com.cms.base.widget.UIReplyItemContentView.ViewType;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.AsyncMediaPlayer.Command;
import com.cms.common.ThreadUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumPostProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.ForumCommentPacket;
import com.cms.xmpp.packet.ForumPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Each item is a ForumPostInfoImpl bound through an ItemHolder; the base class supplies mInflater,
 * mContext, getItem, getList and getCount, and calls getView to build a row and fillView to bind
 * it.
 */
public class ForumPostsAdapter extends BaseAdapter<ForumPostInfoImpl, ForumPostsAdapter.ItemHolder> implements
		StickyListHeadersAdapter, UIReplyItemContentView.UpdateView
{
	/**
	 * Output format for every shown time; parsed values lose their milliseconds when written back
	 * with this pattern.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Input pattern for post and comment creation dates; it is static, so all adapter instances
	 * share the same formatter object.
	 */
	private static final SimpleDateFormat PARSE_DATE_SSS=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)", Locale.getDefault());
	private static final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * Upload progress text per attachment, keyed "itemId_viewIndex_viewType", e.g. "42_0_TYPE1";
	 * failures store the failure text under the same key.
	 */
	private final Hashtable<String,String> percentCache=new Hashtable<String, String>();
	/**
	 * Holds the key of the voice attachment currently playing, mapped to its last elapsed-time
	 * text; a key is present only after the timer has ticked at least once.
	 */
	private final HashMap<String,String> playVoiceCache=new HashMap<String, String>();
	private final Context context;
	private final ListView parentListView;
	private final ViewCache viewCache;
	private final ForumSubjectInfoImpl subjectImpl;
	private final ImageFetcher imageFetcher;
	private final ContentProcessers contentProcessers;
	/**
	 * The vote widget of the most recently bound row 0; setVoteInfo has no effect until this has
	 * been set by fillView.
	 */
	private UIForumVoteContentView voteContentView;
	private final int iUserId;//登陆用户id
	private final AsyncMediaPlayer mediaPlay;
	private TimeTip timeTipObj;
	/**
	 * Computed once in the constructor from the subject's moderator list, so later changes to that
	 * list are not seen by this adapter.
	 */
	private boolean isModerator;//是否是版主
	private boolean isManager;
	/**
	 * Last vote data passed to setVoteInfo, kept together with isManager and both listeners so
	 * that rebinding row 0 can apply them again to a fresh widget.
	 */
	private ArrayList<ForumVoteInfoImpl> result;
	private ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener;
	private ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
	/**
	 * iUserId is read before isModerator() runs, because the moderator check compares each listed
	 * id with it.
	 */
	public ForumPostsAdapter(FragmentActivity context, ListView parentListView, ForumSubjectInfoImpl subjectImpl)
	{
		super(context);
		this.context=context;
		this.parentListView=parentListView;
		this.viewCache=new ViewCacheImpl();
		this.subjectImpl=subjectImpl;
		this.imageFetcher= ImageFetcherFectory.getHttpImageFetcher(context);
		initHead();
		this.contentProcessers=new ContentProcessers(mContext,this,13);
		this.iUserId=XmppManager.getInstance().getUserId();
		this.mediaPlay=new AsyncMediaPlayer("ForumPostsAdapter");
		this.isModerator=isModerator();
	}
	/**
	 * Splits the comma-separated moderator ids and returns true on the first match with the
	 * logged-in user; blank pieces are skipped, so "12,,34" with user 34 gives true, while a null
	 * list gives false and a non-numeric piece makes Integer.parseInt throw.
	 */
	private boolean isModerator()
	{
		boolean b=false;
		String moderators=subjectImpl.getForumModerators();
		if(moderators!=null){
			String[] ms=moderators.split(",");
			for(String m:ms){
				if(Util.isNullOrEmpty(m)){
					continue;
				}
				int uid=Integer.parseInt(m);
				if(uid==iUserId){
					b=true;
					break;
				}
			}
		}
		return b;
	}
	public void clearViewCache()
	{
		viewCache.clearAll();
	}
	
	public void clearProcesserCache()
	{
		contentProcessers.clear();
	}
	
	public ContentProcessers getContentProcessers()
	{
		return contentProcessers;
	}
	/**
	 * Both caches are emptied before the base refresh, because cached comment views and processed
	 * content are keyed by position and would otherwise be reused for rows whose data changed.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		viewCache.clearAll();	
		clearProcesserCache();
		super.notifyDataSetChanged();
	}
	
	public ViewCache getViewCache()
	{
		return viewCache;
	}
	
	/**
	 * Vote data is stored only when row 0 has already been bound; the tag read here is the thread
	 * id set in fillView, and the cast needs it to be an Integer.
	 */
	public void setVoteInfo(boolean isManager, ArrayList<ForumVoteInfoImpl> result, ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener, ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener)
	{
		if(voteContentView!=null){
			this.isManager = isManager;
			this.result = result;
			this.onVoteCompleteListener = onVoteCompleteListener;
			this.onVoteEndCompleteListener=onVoteEndCompleteListener;
			voteContentView.setVoteData(isManager, result, (Integer)voteContentView.getTag(), onVoteCompleteListener, onVoteEndCompleteListener);
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position)
	{
		// A new holder and view are built on every call; type 2 rows fill only the photo, user,
		// time and floor fields, so the other holder fields stay null for deleted posts.
		ItemHolder holder=new ItemHolder();
		View view;
		// Types 0 and 1 from getItemViewType share the full post layout; only type 2, a deleted
		// post, gets the reduced reply-page layout.
		if(this.getItemViewType(position)==2){
			view=mInflater.inflate(R.layout.fragment_corp_reply_page_item, null);
			holder.photo_iv=(JumpImageView)view.findViewById(R.id.imageview_avator);
			holder.user_tv=(TextView)view.findViewById(R.id.textview_username);
			holder.time_tv=(TextView)view.findViewById(R.id.userRole_tv);
			holder.textview_floor=(TextView)view.findViewById(R.id.textview_floor);
		}else{
			view=mInflater.inflate(R.layout.listview_forum_posts_item2, null);
			holder.time_tv=(TextView) view.findViewById(R.id.time_tv);
			holder.vote_container=(UIForumVoteContentView)view.findViewById(R.id.vote_container);
			holder.textview_floor=(TextView)view.findViewById(R.id.textview_floor);
			holder.user_tv=(TextView) view.findViewById(R.id.user_tv);
			holder.photo_iv=(JumpImageView) view.findViewById(R.id.photo_iv);
			holder.notifies_count_tv=(TextView) view.findViewById(R.id.notifies_count_tv);
			holder.comment_container=(ViewGroup)view.findViewById(R.id.comment_container);
			holder.contentView=(UIReplyItemContentView) view.findViewById(R.id.content_uv);
			holder.rootView=(TouchXYRelativeLayout) view;
			holder.tvTitle=(TextView) view.findViewById(R.id.tvTitle);
			holder.layout_liuyan=(LinearLayout) view.findViewById(R.id.layout_liuyan);
			holder.time_tv2=(TextView) view.findViewById(R.id.time_tv2);
		}
		
		view.setTag(holder);
		return view;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void fillView(final ItemHolder holder,final ForumPostInfoImpl info, final int position)
	{
		// Deleted posts show only author, time, floor number and avatar; they get no content,
		// comments, menu or vote widget.
		if(this.getItemViewType(position)==2)
		{
			holder.user_tv.setText(info.getUserName());
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);
			try{
				// If the date cannot be parsed the exception is printed and the time text is left
				// unset.
				Date d=PARSE_DATE_SSS.parse(info.getCreatedate());
				String str=sdf.format(d);
				holder.time_tv.setText(str);
			}catch(Exception e){
				e.printStackTrace();
			}
			holder.textview_floor.setText(info.getGlobalno()+"楼");
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head=getHead(info.getSex());
			// Avatars load as the stored avatar path plus ".90.png" at 75x75, with the sex-based
			// default head shown meanwhile; an empty avatar uses the default head directly.
			if(!Util.isNullOrEmpty(info.getAvator())){
				ImageFetcherParam data=new ImageFetcherParam(75, 75,info.getAvator()+".90.png",
						ImageFetcherFectory.HTTP_BASE,false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			}else{
				holder.photo_iv.setImageDrawable(head);
			}
		}else{
			// The same formatted time is written to both time views of the full layout.
			try{
				Date d=PARSE_DATE_SSS.parse(info.getCreatedate());
				String str = sdf.format(d);
				holder.time_tv.setText(str);
				holder.time_tv2.setText(str);
			}catch(Exception e){
				e.printStackTrace();
			}
			holder.user_tv.setText(info.getUserName());
			// Tapping the user name forwards the click to the avatar, so both open the same
			// target.
			holder.user_tv.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					holder.photo_iv.performClick();
				}
			});
			holder.user_tv.setCompoundDrawables(getClientIcon(info.getClient()), null, null, null);
			holder.user_tv.setCompoundDrawablePadding(0);
			holder.textview_floor.setText(null);
			// Floor 0 is the opening post: it is labelled "楼主", or "简介" in FancyIdeas and Need
			// modules, highlighted, and shows the thread title.
			if(info.getGlobalno()==0){
				holder.textview_floor.setText("楼主");
				if(subjectImpl.getForumModuleTypes()==ForumModuleTypes.FancyIdeas)
					holder.textview_floor.setText("简介");
				else if(subjectImpl.getForumModuleTypes()==ForumModuleTypes.Need)
					holder.textview_floor.setText("简介");
				holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.text_highlight));
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setTextSize(14);
				holder.tvTitle.setText(info.getTitle());
				if(getCount()>1)//论坛信息没有回复时不显示留言，有回复时就显示
					holder.layout_liuyan.setVisibility(View.VISIBLE);
				else
					holder.layout_liuyan.setVisibility(View.GONE);
			}else{
				// Replies show their floor number, e.g. globalno 5 gives "5楼", or "第5条" in
				// FancyIdeas and Need modules, in gray without a title.
				holder.textview_floor.setText(info.getGlobalno()+"楼");
				if(subjectImpl.getForumModuleTypes()==ForumModuleTypes.FancyIdeas)
					holder.textview_floor.setText("第"+info.getGlobalno()+"条");
				else if(subjectImpl.getForumModuleTypes()==ForumModuleTypes.Need)
					holder.textview_floor.setText("第"+info.getGlobalno()+"条");
				holder.textview_floor.setTextColor(mContext.getResources().getColor(R.color.abc_text_gray_color));
				holder.tvTitle.setVisibility(View.GONE);
				holder.layout_liuyan.setVisibility(View.GONE);
			}
			holder.photo_iv.setUserId(info.getUserid());
			Drawable head=getHead(info.getSex());
			if(!Util.isNullOrEmpty(info.getAvator())){
				ImageFetcherParam data=new ImageFetcherParam(75, 75,info.getAvator()+".90.png",
						ImageFetcherFectory.HTTP_BASE,false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			}else{
				holder.photo_iv.setImageDrawable(head);
			}
			// Text and attachments are set only when present, so a post with neither gives an
			// empty ReplyContent.
			ReplyContent replyContent=new ReplyContent();
			
			if(info.getContents()!=null){
				replyContent.setTxtContent(info.getContents());
			}
			if(info.getAttachments().size()>0)//当论坛信息下面有附件时
				replyContent.setAtts(info.getAttachments());
			
			// The item key "postInfo" plus post id and TYPE1 tie this content view to the cache
			// and to updatePercentView/playVoice lookups by post id.
			holder.contentView.setItemKey("postInfo", info.getPostId());
			holder.contentView.setViewType(ViewType.TYPE1);
			holder.contentView.setViewCache(viewCache);
			holder.contentView.setContentProcesser(contentProcessers);
			holder.contentView.setShowVoiceSize(false);//设置为是否显示语音的时间
			holder.contentView.setContent(replyContent);
			contentProcessers.setItemContentView(holder.contentView);
			
			// The tap's y coordinate is passed on so the context menu can be placed at the touch
			// point.
			holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
				@Override
				public void onViewClicked(ViewGroup v, final int x, final int y) {
					showReplyContentMenu(holder, position, info,v,y );
				}
			});
			
			// The vote widget is hidden on every row and made visible again only on position 0.
			holder.vote_container.setVisibility(View.GONE);
			if(position==0){
				holder.vote_container.setVisibility(View.VISIBLE);
				// Both branches point voteContentView at this row's widget and tag it with the
				// thread id; only when the widget was already known are stored vote results
				// reapplied, because on the first bind setVoteInfo has not yet been able to store
				// any.
				if(voteContentView == null){
					voteContentView = holder.vote_container;
					voteContentView.setTag(info.getThreadId());
				}else {
					voteContentView = holder.vote_container;
					voteContentView.setTag(info.getThreadId());
					if(result != null){
						voteContentView.setVoteData(isManager, result, (Integer)voteContentView.getTag(), onVoteCompleteListener, onVoteEndCompleteListener);
					}
				}
			}
			// The container starts hidden; setForumCommentView shows it again only when the post
			// has comments.
			holder.comment_container.setVisibility(View.GONE);
			this.setForumCommentView(holder, position, info, holder.comment_container);
		}
	}
	/**
	 * Position -1 means no matching item and is ignored; otherwise attachments, contents and
	 * comments are copied onto the existing item so its other fields and list position stay as
	 * they were.
	 */
	public void updateItem(ForumPostInfoImpl info,int position)
	{
		if(position==-1){
			return;
		}
		ForumPostInfoImpl oldInfo=this.getItem(position);
		if(oldInfo!=null){
			oldInfo.setAttachmentids(info.getAttachmentids());
			oldInfo.setAttachments(info.getAttachments());
			oldInfo.setContents(info.getContents());
			oldInfo.setComments(info.getComments());
			this.notifyDataSetChanged();
		}
	}
	/**
	 * The percent is cached before any view lookup, so the value is kept even when the row is off
	 * screen and no TextView is updated.
	 */
	@Override
	public synchronized void updatePercentView(int itemInfoPosition,int itemInfoId, int viewIndex,String percent, ViewType viewType)
	{
		// The key format must match the one used by updateFailView and playVoice, e.g. post 42,
		// first attachment, TYPE1 gives "42_0_TYPE1".
		String key=itemInfoId+"_"+viewIndex+"_"+viewType.toString();
		this.percentCache.put(key, percent);
		TextView tView=null;
		// TYPE1 ids are post ids and the view lives in the post's content_uv; TYPE2 ids are
		// comment ids and the view lives in one of the comment rows.
		if(viewType==ViewType.TYPE1){
			int position=this.getInfoPosition(itemInfoId);
			View view=this.getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv,
					R.id.upload_percent_tv,viewType);
			if(view!=null){
				tView=(TextView)view;
				tView.setText(percent);
			}
		}else if(viewType==ViewType.TYPE2){
			// A comment id resolves to the index of the post that owns the comment.
			int position=this.getCommentInfoPosition(itemInfoId);
			View view=this.getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
					R.id.upload_percent_tv,viewType);
			if(view!=null){
				tView=(TextView)view;
				tView.setText(percent);
			}
		}
	}
	
	/**
	 * Returns the TextView with innerTextViewResId inside the viewIndex-th attachment view of a
	 * visible row, or null if the row is off screen, missing, has no matching comment view, or has
	 * fewer attachments.
	 */
	public View getUpdateFileItemView(int position,int itemInfoId,int viewIndex,int viewResId,int innerTextViewResId,ViewType viewType)
	{
		// The adapter position is shifted by one before comparing with the ListView's range, so
		// adapter item N is looked up as list position N+1; the not-found value -2147483647
		// becomes -2147483646 and always falls outside the range.
		position=position+1;
		int firstVisiablePosition=parentListView.getFirstVisiblePosition();
		int lastVisiablePosition=parentListView.getLastVisiblePosition();
		// Only on-screen rows exist as children, and getChildAt is indexed from the first visible
		// position, e.g. list position 7 with first visible 5 is child 2.
		if(position<firstVisiablePosition||position>lastVisiablePosition){
			return null;
		}
		ViewGroup view=(ViewGroup)parentListView.getChildAt(position-firstVisiablePosition);
		if(view==null){
			return null;
		}
		UIReplyItemContentView replyContentView=null;
		// Comment content views are matched by their Integer tag, which setCommentReplyContent
		// sets to the comment id only for comments with attachments.
		if(viewType==ViewType.TYPE2){
			ViewGroup commentViewGroup=(ViewGroup)view.findViewById(R.id.comment_container);
			if(commentViewGroup!=null){
				int commCount=commentViewGroup.getChildCount();
				for(int i=0;i<commCount;i++){
					View vv=commentViewGroup.getChildAt(i);
					if(vv==null){
						continue;
					}
					UIReplyItemContentView tView=(UIReplyItemContentView)vv.findViewById(viewResId);
					if(tView==null){
						continue;
					}
					Object o=tView.getTag();
					if(o!=null&&o instanceof Integer){
						int tagId=(Integer)o;
						if(tagId==itemInfoId){
							replyContentView=tView;
							break;
						}
					}
				}
			}
		}else{
			replyContentView=(UIReplyItemContentView)view.findViewById(viewResId);
		}
		// The loop returns the attachment at viewIndex only when that index is within the list of
		// attachment views.
		if(replyContentView!=null){
			List<View> vs=replyContentView.getAttachmentViews();
			for(int i=0;i<vs.size();i++){
				if(i==viewIndex){
					View v=vs.get(i);
					TextView view2=(TextView)v.findViewById(innerTextViewResId);
					if(view2!=null){
						return view2;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Linear search by post id returning the list index, or -2147483647 when the list is null or
	 * no post matches.
	 */
	public int getInfoPosition(int itemInfoId)
	{
		if(this.getList()!=null){
			int i=0;
			for(ForumPostInfoImpl info:this.getList()){
				if(info.getPostId()==itemInfoId){
					return i;
				}
				i++;
			}
		}
		// This sentinel becomes out of range after the +1 in getUpdateFileItemView, which then
		// returns null.
		return -2147483647;
	}
	
	/**
	 * Scans every post's comments and returns the index of the first post holding the comment id,
	 * or the same -2147483647 sentinel; each post's comment list must be non-null for the scan.
	 */
	public int getCommentInfoPosition(int itemInfoId)
	{
		if(this.getList()!=null){
			int i=0;
			for(ForumPostInfoImpl info:this.getList()){
				List<ForumCommentInfoImpl> ttcomments=info.getComments();
				for(ForumCommentInfoImpl fi:ttcomments){
					if(fi.getCommentId()==itemInfoId){
						return i;
					}
				}
				i++;
			}
		}
		return -2147483647;
	}
	
	/**
	 * Acts as a play/stop toggle per attachment: a tap on the attachment whose key is in
	 * playVoiceCache stops it, any other tap stops current playback and starts this one.
	 */
	@Override
	public void playVoice(int itemInfoPosition,final int itemInfoId, final int viewIndex, Attachment att, ViewType viewType)
	{
		TextView tview=null;
		int position;
		if(viewType==ViewType.TYPE1){
			position=getInfoPosition(itemInfoId);
			tview=(TextView)getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.content_uv,
					R.id.att_name_tv, viewType);
		}else if(viewType==ViewType.TYPE2){
			position=getCommentInfoPosition(itemInfoId);
			tview=(TextView)getUpdateFileItemView(position, itemInfoId, viewIndex, R.id.textview_content,
					R.id.att_name_tv, viewType);
		}
		final TextView view=tview;
		// Same "id_index_type" key as the percent cache, e.g. comment 9, second attachment gives
		// "9_1_TYPE2".
		final String key=itemInfoId+"_"+viewIndex+"_"+viewType.toString();
		String time=playVoiceCache.get(key);
		// Because the key is added only on the first timer tick, a second tap before that tick
		// restarts playback instead of stopping it.
		if(time!=null){
			mediaPlay.stop();
			if(timeTipObj!=null){
				timeTipObj.stop();
			}
			playVoiceCache.clear();
		}else{
			// Any earlier playback and its timer are stopped first, so only one voice clip plays
			// and counts at a time.
			this.mediaPlay.stop();
			if(timeTipObj!=null){
				timeTipObj.stop();
			}
			// A fresh TimeTip is made per playback; the listener callbacks read the field, so they
			// act on whichever TimeTip is current when they fire.
			this.timeTipObj=new TimeTip();
			this.mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener()
			{
				@Override
				public void onPlayPrepared(Command cmd)
				{
					// When the row was off screen the lookup gave null, and the clip plays without
					// an elapsed-time display.
					if(view!=null){
						timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent()
						{
							@Override
							public void rest()
							{
								view.setText("00:00:00");
							}

							@Override
							public void onTip(String time)
							{
								view.setText(time);
								playVoiceCache.put(key, time);
							}
						}).start();
					}
				}

				// Completion and error both clear the whole play cache, so the next tap on any
				// attachment starts playback again.
				@Override
				public void onPlayCompletion(Command cmd)
				{
					playVoiceCache.clear();
					timeTipObj.stop();
				}

				@Override
				public void onPlayError(Command cmd)
				{
					if(view!=null){
						view.setText("文件错误");
					}
					playVoiceCache.clear();
					timeTipObj.stop();
				}
			});
			// Plays the attachment's local file on the music stream, passing the item id as the
			// last argument.
			this.mediaPlay.play(context, att.localPath, false, AudioManager.STREAM_MUSIC,itemInfoId);
		}
	}
	/**
	 * Marks every attachment index 0..size-1 of the item as failed, then refreshes so the rows are
	 * rebuilt; a null list changes nothing.
	 */
	@Override
	public void updateFailView(int itemInfoPosition,int itemInfoId, int viewIndex, List<Attachment> attachs,
			ViewType viewType)
	{
		if(attachs!=null)
		{
			for(int i=0;i<attachs.size();i++){
				String key=itemInfoId+"_"+i+"_"+viewType.toString();
				percentCache.put(key, "失败");
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Deletes a post on the server by sending it with isdel set to 1, and on success marks the
	 * local copy and database row as deleted instead of removing them.
	 */
	class DeleteForumPostsTask extends AsyncTask<String, Void, String>
	{
		private CProgressDialog dialog;
		private PacketCollector collector;
		private final ForumPostInfoImpl info;
		public DeleteForumPostsTask(ForumPostInfoImpl info){
			this.info=info;
		}
		
		@Override
		protected void onPreExecute()
		{
			this.dialog=new CProgressDialog(context, collector);
			this.dialog.show();
			super.onPreExecute();
		}

		/**
		 * On success the refresh rebinds the row; since info now has isdel 1, getItemViewType
		 * returns 2 and the row switches to the deleted layout.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			dialog.dismiss();
			// Only the exact string "success" counts; null from doInBackground shows the failure
			// tip.
			if(result!=null&&result.equals("success")){
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				ForumPostsAdapter.this.notifyDataSetChanged();
			}else{
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		/**
		 * Returns null when the XMPP session is not authenticated and connected, when no reply
		 * arrives in time, or when the reply is an error.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			XmppManager xm= XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if(xm.isAuthenticated()&&xm.isConnected()){
				XMPPConnection conn=xm.getConnection();
				//更新主贴
				ForumPostPacket postsPacket=new ForumPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				// The request names the thread, the current time as max update time, and one post
				// entry with its post id and isdel 1.
				ForumPostsInfo postsInfo=new ForumPostsInfo();
				 //设置更新类型相对应的id
				postsInfo.setThreadId(info.getThreadId());//主贴id
				//设置最大更新时间 
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
																Locale.getDefault());
				Calendar cal=Calendar.getInstance();
				String maxUpdateTime = format.format(cal.getTime());
				postsInfo.setMaxTime(maxUpdateTime);
				//添加需更新的主贴项目
				ForumPostInfo postInfo=new ForumPostInfo();
				postInfo.setPostId(info.getPostId());//帖子id
				postInfo.setIsdel(1);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);
				// The collector filters on this packet's id so only the reply to this request is
				// returned.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				IQ response = null;
				try
				{
					conn.sendPacket(postsPacket);
					// Waits up to Smack's configured reply timeout; a timeout yields null, and the
					// finally block cancels the collector in every case.
					response =(IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}
				
				if (response == null || response.getType() == IQ.IqType.ERROR)
				{
					
				}
				else
				{
					// The local copy is changed in place, so the adapter's list item and the
					// database both carry isdel 1 after a confirmed delete.
					IForumPostProvider postsProvider =DBHelper.getInstance().getProvider(IForumPostProvider.class);
					int[] ids = { info.getPostId() };
					info.setIsdel(1);//标识逻辑删除
					postsProvider.updateForumPost(info);//更新主贴，将isdel字段标记为1
					return "success";
				}
			}
			return null;
		}
	}
	
	/**
	 * Deletes one comment on the server and, on success, removes it from the local database and
	 * from its post's comment list at the captured adapter position.
	 */
	class ForumPostsDeleteCommentTask extends AsyncTask<String, Void, String>
	{
		private CProgressDialog dialog;
		private PacketCollector collector;
		private final ForumCommentInfoImpl info;
		private final int position;
		public ForumPostsDeleteCommentTask(ForumCommentInfoImpl info,int position){
			this.info=info;
			this.position=position;
		}
		
		@Override
		protected void onPreExecute()
		{
			this.dialog=new CProgressDialog(context, collector);
			this.dialog.show();
			super.onPreExecute();
		}

		/**
		 * Any non-null result counts as success here, and doInBackground only ever returns
		 * "success" or null.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			dialog.dismiss();
			if(result!=null){
				
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The post is read at the position captured when the menu opened, and the comment
				// is removed by equals from that post's list.
				ForumPostInfoImpl foruminfo=ForumPostsAdapter.this.getList().get(position);
				//从adapter中移除该条回复数据
				List<ForumCommentInfoImpl> comms=foruminfo.getComments();
				// The comment views cached under "commInfo_" plus position still include the
				// removed comment, so the cache is cleared before the rows are rebuilt.
				comms.remove(info);
				viewCache.clearAll();
				ForumPostsAdapter.this.notifyDataSetChanged();
				
			}else{
				
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		/**
		 * Sends an IQ SET with one comment entry carrying the comment id and isdel 1; null is
		 * returned on no session, timeout or error reply.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			XmppManager xm=XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if(xm.isAuthenticated()&&xm.isConnected()){
				XMPPConnection conn=xm.getConnection();
				//将主贴下的该条回复评论标记为删除
				ForumCommentPacket commentPacket = new ForumCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				ForumCommentsInfo commentsInfo=new ForumCommentsInfo();
				//添加需更新的回复评论项目
				ForumCommentInfo commInfo = new ForumCommentInfo();
				commInfo.setCommentid(info.getCommentId());
				commInfo.setIsdel(1);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);
				collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
				IQ response = null;
				try
				{
					conn.sendPacket(commentPacket);
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null){
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR){
					
				}
				else
				{
					ForumCommentPacket packet=(ForumCommentPacket)response;
					//从数据库删除评论
					IForumCommentProvider commsProvider = DBHelper.getInstance().getProvider(IForumCommentProvider.class);
					int[] ids = { info.getCommentId() };
					commsProvider.deleteForumComments(ids);
					return "success";
				}
			}
			return null;
		}
	}
	
	/**
	 * Fills the container with one row per comment, reusing views cached under "commInfo_" plus
	 * position when present, otherwise inflating new ones and caching them.
	 */
	public void setForumCommentView(final ItemHolder holder,final int position,final ForumPostInfoImpl info,ViewGroup comment_container)
	{
		// Old children are removed first so rebinding the same container never stacks duplicates.
		comment_container.removeAllViews();
		if(info.getComments().size()>0){
			comment_container.setVisibility(View.VISIBLE);//如果评论大于0条，就显示它
			List<ForumCommentInfoImpl> ttcomments = info.getComments();
			// Cached views keep the name, time, divider and click listener set when they were
			// built; only their content is rebound here, which is why data changes must clear the
			// cache.
			List<View> fromCacheViews= viewCache.getArrayCacheView2("commInfo_"+position);
			
			if(fromCacheViews!=null){
				
				for(int i=0;i<fromCacheViews.size();i++){
					
					View v=fromCacheViews.get(i);
					// A view still attached to the container of an earlier row must be detached,
					// because Android refuses to add a child that already has a parent.
					ViewGroup parentView=(ViewGroup)v.getParent();
					if(parentView!=null){
						parentView.removeView(v);
					}
					final UIReplyItemContentView textview_content=(UIReplyItemContentView)v.findViewById(R.id.textview_content);
					// Cached views beyond the current comment count are re-added without new
					// content.
					if(i<ttcomments.size()){
						setCommentReplyContent(textview_content, ttcomments.get(i), position);
					}
					comment_container.addView(v);
				}
				
			}else{
				
				// n counts comments built so far and drives the divider check; each inflated view
				// is also collected for the cache.
				if(ttcomments!=null){
					int n=0;
					List<View> cacheViews=new ArrayList<View>();
					for(final ForumCommentInfoImpl t:ttcomments){
						
						final TouchXYRelativeLayout view=(TouchXYRelativeLayout) View.inflate(mContext, 
								R.layout.fragment_froum_reply_comment_item, null);
						TextView textview_username=(TextView) view.findViewById(R.id.textview_username);
						TextView commment_time_tv=(TextView) view.findViewById(R.id.commment_time_tv);
						final UIReplyItemContentView textview_content=(UIReplyItemContentView) view.findViewById(R.id.textview_content);
						ImageView split_line_iv=(ImageView) view.findViewById(R.id.split_line_iv);
						ImageView photoView=(ImageView)view.findViewById(R.id.comment_user_photo);
						view.setNormalBgColor(context.getResources().getColor(R.color.comment_bg_color));
						// The comment row's view id is set to the comment id.
						view.setId(t.getCommentId());
						textview_username.setText(t.getUserName()+"回复");
						 
						String commentTime=t.getCreateDate();
						try{
							Date d=PARSE_DATE_SSS.parse(commentTime);
							commentTime=sdf.format(d);
						}catch(Exception e){
							e.printStackTrace();
						}
						commment_time_tv.setText(commentTime);
						setCommentReplyContent(textview_content, t, position);
						// The divider is hidden on the last comment only, e.g. with 3 comments
						// when n is 2.
						if(n>=ttcomments.size()-1){
							split_line_iv.setVisibility(View.GONE);
						}
						Drawable head=getHead(t.getSex());
						// Comment avatars go through loadUserImageHeader with the user id appended
						// as a query; blank or null avatars use the sex-based default head.
						if(t.getAvator()!=null&&!t.getAvator().trim().equals("")){
							this.loadUserImageHeader(t.getAvator()+".90.png"+"?t="+t.getUserId(), photoView, t.getSex());
						}else{
							photoView.setImageDrawable(head);
						}
						comment_container.addView(view);//添加单条回复评论到容器中去
						
						
						n++;
						// The click listener captures this comment, its post and the post's
						// position for the comment menu.
						view.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
							
							@Override
							public void onViewClicked(ViewGroup v, int x, int y) {
								showReplyCommentContentMenu(holder, position, t, info, v, y);
							}
						});
							
						cacheViews.add(view);
					}
					
					// Cached per post position, so a list refresh that moves posts must clear the
					// cache, as notifyDataSetChanged does.
					viewCache.putArrayCacheView2("commInfo_"+position, cacheViews);//缓存该楼层的评论视图
				}
			}
		}
	}
	
	/**
	 * Binds a comment's text and attachments as TYPE2 content under item key "commInfo" and the
	 * comment id.
	 */
	private void setCommentReplyContent(UIReplyItemContentView textview_content,ForumCommentInfoImpl t,int position)
	{
		ReplyContent replyContent=new ReplyContent();
		if(t.getContents()!=null){
			replyContent.setTxtContent(t.getContents());
		}
		// The Integer tag is set only for comments with attachments, which is what
		// getUpdateFileItemView matches when routing progress or playback to a comment.
		if(t.getAttachments().size()>0){
			replyContent.setAtts(t.getAttachments());
			textview_content.setTag(t.getCommentId());
		}
		textview_content.setItemKey("commInfo", t.getCommentId());
		textview_content.setViewCache(viewCache);
		textview_content.setViewType(ViewType.TYPE2);
		textview_content.setContentProcesser(contentProcessers);
		textview_content.setContent(replyContent);
		contentProcessers.setItemContentView(textview_content);
	}
	
	/**
	 * Builds a menu for a comment: its author gets edit and delete, anyone else gets report.
	 */
	private void showReplyCommentContentMenu(final ItemHolder holder,final int position,final ForumCommentInfoImpl info,
			final ForumPostInfoImpl postInfo,View v,int y)
	{
		// Only the listed ids are handed to ReplyContextMenu, so the menu shows just the actions
		// allowed for this user.
		List<Integer> ids=new ArrayList<Integer>();
		if(info.getUserId()==iUserId){
			ids.add(R.id.textview_content_menu_edit);
			ids.add(R.id.textview_content_menu_delete);
		}else {
			ids.add(R.id.textview_menu_report);
		}
		// Edit opens the comment screen with the comment, its post and the post position; delete
		// asks for confirmation before running the delete task.
		BaseContextMenu contextMenu=new ReplyContextMenu(mContext,R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int resid=v.getId();
				if(resid==R.id.textview_content_menu_edit){
					Intent i=new Intent(mContext,ForumPostsPostCommmentActvity.class);
					i.putExtra("commInfoImpl", info);
					i.putExtra("postInfoImpl", postInfo);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}else if(resid==R.id.textview_content_menu_delete){
					//删除逻辑
					DialogTitleWithContent.getInstance("提示", "确认要删除该条回复吗？", new OnSubmitClickListener()
					{
						@Override
						public void onSubmitClick()
						{
							ForumPostsDeleteCommentTask task=new ForumPostsDeleteCommentTask(info,position);
							task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}).show(((FragmentActivity)context).getSupportFragmentManager(), 
							"DialogFragmentChat");
				}else if(resid==R.id.textview_menu_report){
					// The report address is "论坛/postId/commentId"; the current user is the
					// informant and the comment's author the informer.
					int iUserId= XmppManager.getInstance().getUserId();
					Intent intent = new Intent(mContext, ReportActivity.class);
					String address = "论坛" + "/" + info.getPostId() + "/" + info.getCommentId();
					intent.putExtra("name", info.getUserName());
					intent.putExtra("address", address);
					intent.putExtra("informant", ""+iUserId);
					intent.putExtra("informer", ""+info.getUserId());
					mContext.startActivity(intent);
				}
			}
		});
		contextMenu.show(v, y);
	}
	
	
	/**
	 * Builds the menu for a post from the current user, moderator status and favourite state, then
	 * routes each choice to an activity or a background task.
	 */
	private void showReplyContentMenu(final ItemHolder holder,final int position,final ForumPostInfoImpl info,
			View v,int y)
	{
		// Edit, delete and reply need a positive post id; e.g. the user's own post with id 7, not
		// favourited, gets edit, delete, reply and add-favourite.
		List<Integer> ids=new ArrayList<Integer>();
		if(info.getUserid()==iUserId&&info.getPostId()>0){
			ids.add(R.id.textview_content_menu_edit);
			ids.add(R.id.textview_content_menu_delete);
		}
		// A moderator viewing another user's post gets delete as well, so the menu there is
		// delete, reply, report and a favourite action.
		if(info.getUserid()!=iUserId&&isModerator&&info.getPostId()>0){//版主可能将跟帖删除
			ids.add(R.id.textview_content_menu_delete);
		}
		if(info.getPostId()>0){
			ids.add(R.id.textview_content_menu_reply);
		}
		if(info.getUserid()!=iUserId){
			ids.add(R.id.textview_menu_report);
		}
		// Exactly one favourite entry is shown: add when isenshrined is 0, remove for any other
		// value.
		if(info.getIsenshrined()==0){
			ids.add(R.id.textview_reply_content_menu_addenshrineinfo);
		}else {
			ids.add(R.id.textview_reply_content_menu_deleteenshrineinfo);
		}
		
		BaseContextMenu contextMenu=new ReplyContextMenu(mContext,R.layout.view_context_reply_menu,
				ids.toArray(new Integer[0]));
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int resid=v.getId();
				// The subject's module type is copied onto the post before it is passed to the
				// edit screen.
				if(resid==R.id.textview_content_menu_edit){
					info.setForumModuleTypes(subjectImpl.getForumModuleTypes());
					Intent i=new Intent(mContext, ForumPostsEditActivity.class);
					i.putExtra("postInfoImpl", info);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}else if(resid==R.id.textview_content_menu_delete){
					DialogTitleWithContent.getInstance("提示", "确认要删除吗？", new OnSubmitClickListener()
					{
						@Override
						public void onSubmitClick()
						{
							DeleteForumPostsTask task=new DeleteForumPostsTask(info);
							task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							
						}
					}).show(((FragmentActivity)context).getSupportFragmentManager(), 
							"DialogFragmentChat");
				}else if(resid==R.id.textview_reply_content_menu_addenshrineinfo||resid==R.id.textview_reply_content_menu_deleteenshrineinfo){
					//收藏或删除收藏
					AddEnshrineInfoTask addEnshrineInfoTask=new AddEnshrineInfoTask(mContext);
					// The first param selects the favourite kind and the second the thread or post
					// id; position 0 is treated as the opening post.
					Integer[] params=null;
					// In Need modules the task runs without a finish listener, so the row's
					// favourite state is not changed locally.
					if(subjectImpl.getForumModuleTypes()!=null&&subjectImpl.getForumModuleTypes()==ForumModuleTypes.Need){//如果是需求
						if(position==0){//需求主贴
							params=new Integer[] { 26,info.getThreadId()};	
							addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,params);
						}else{//需求回复
							params=new Integer[] { 28,info.getPostId()};	
							addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,params);
						}
					}else{//如果不是需求
						if(position==0){//主贴
							// The third param is the new state: 0 when already favourited, 1 when
							// not, so the same menu choice adds or removes.
							if(info.getIsenshrined()==1){//根据收藏状态来决定是收藏还是取消收藏
								params=new Integer[] { 3,info.getThreadId(),0};
							}else if(info.getIsenshrined()==0){
								params=new Integer[] { 3,info.getThreadId(),1};
							}
							// The result text sets the local flag, "取消收藏" to 0 and "收藏成功" to 1;
							// any non-empty result refreshes the list so the menu reflects it.
							addEnshrineInfoTask.setFinishListener(new AddEnshrineInfoTask.OnFinishListener()
							{
								@Override
								public boolean finish(String result)
								{
									if (!TextUtils.isEmpty(result))
									{
										if (result.equals("取消收藏"))
										{
											info.setIsenshrined(0);
										}
										else if (result.equals("收藏成功"))
										{
											info.setIsenshrined(1);
										}
										else if (result.equals("收藏失败"))
										{
										}
										ForumPostsAdapter.this.notifyDataSetChanged();
									}
									return false;
								}
							});
							addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,params);
						}else{//跟帖
							if(info.getIsenshrined()==1){//根据收藏状态来决定是收藏还是取消收藏
								params=new Integer[] { 10,info.getPostId(),0};
							}else if(info.getIsenshrined()==0){
								params=new Integer[] { 10,info.getPostId(),1};
							}
							addEnshrineInfoTask.setFinishListener(new AddEnshrineInfoTask.OnFinishListener()
							{
								@Override
								public boolean finish(String result)
								{
									if (!TextUtils.isEmpty(result))
									{
										if (result.equals("取消收藏"))
										{
											info.setIsenshrined(0);
										}
										else if (result.equals("收藏成功"))
										{
											info.setIsenshrined(1);
										}
										else if (result.equals("收藏失败"))
										{
										}
										ForumPostsAdapter.this.notifyDataSetChanged();
									}
									return false;
								}
							});
							addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,params);
						}
					}
				}else if(resid==R.id.textview_content_menu_reply){
					Intent i=new Intent(mContext, ForumPostsPostCommmentActvity.class);
					i.putExtra("postInfoImpl", info);
					i.putExtra("position", position);
					mContext.startActivity(i);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}else if(resid==R.id.textview_menu_report){
					int iUserId= XmppManager.getInstance().getUserId();
					Intent intent = new Intent(mContext, ReportActivity.class);
					// The report address for a post is "论坛/threadId/postId", with the post's
					// author as the informer.
					String address = "论坛" + "/" + info.getThreadId() + "/" + info.getPostId();
					intent.putExtra("name", info.getUserName());
					intent.putExtra("address",address);
					intent.putExtra("informant", ""+iUserId);
					intent.putExtra("informer", ""+info.getUserid());
					mContext.startActivity(intent);
				}
			}
		});
		contextMenu.show(v, y);
	}
	
	/**
	 * Returns 2 for deleted posts, 0 for floor 1 and 1 for all others; the deleted check comes
	 * first, so a deleted floor-1 post is type 2.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int i=1;
		ForumPostInfoImpl info=getItem(position);
		if(info.getIsdel()==1){
			i=2;//已删除的帖子
		}else if(info.getGlobalno()==1){
			i=0;
		}else{
			i=1;
		}
		return i;
	}
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}
	
	/**
	 * No sticky headers are supplied: every position has header id -1 and a null header view.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}

	@Override
	public long getHeaderId(int position)
	{
		return -1;
	}
	
	
	/**
	 * Only the player is stopped; the time tip and playVoiceCache keep their current state.
	 */
	public void stopMediaPlay()
	{
		if(this.mediaPlay!=null){
			mediaPlay.stop();
		}
	}
	
	/**
	 * Holds the views found once in getView so fillView binds them without repeated lookups; which
	 * fields are filled depends on the row's layout.
	 */
	class ItemHolder
	{
		public TextView name_tv;
		public TextView reply_count_tv;
		public TextView notifies_count_tv;
		public UIReplyItemContentView contentView;
		public JumpImageView photo_iv;
		public TextView time_tv;
		public TextView user_tv;
		public TextView textview_floor;
		public ViewGroup comment_container;
		public TouchXYRelativeLayout rootView;
		public TextView tvTitle;
		public UIForumVoteContentView vote_container;
		public LinearLayout layout_liuyan;
		private TextView time_tv2;
	
	}
}
