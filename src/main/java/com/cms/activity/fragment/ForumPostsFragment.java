/*
 * Shows the posts of one forum thread in a pull-to-refresh list, with the thread's own text as the
 * first row, and keeps a local database cache of those posts in step with the server over XMPP.
 * LoadForumPostsTask does all the loading: a pull down (pullType "down") reloads the newest page
 * and replaces the list, and a pull up loads the page older than the last shown globalno and
 * appends it. Each load ends by fetching the thread's votes. Server notifications and the
 * ACTION_FORUM_POSTS_REFRESH broadcast trigger reloads, or close the activity when the thread, its
 * forum or its group is deleted. A newly sent post is shown at once under a negative temporary
 * post id, its files are uploaded, and ForumPostsATTTask then registers it with the server and
 * requests a full reload.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.forumtask.ForumVoteEndTask;
import com.cms.activity.utils.forumtask.ForumVoteGetAllTask;
import com.cms.activity.utils.forumtask.ForumrVoteTask;
import com.cms.adapter.ForumPostsAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.FileUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumPostProvider;
import com.cms.db.IForumSectionProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ForumSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

//帖子
public class ForumPostsFragment extends NotificationEventForumBaseFragment implements ForumVoteGetAllTask.OnGetAllVoteCompleteListener,ForumrVoteTask.OnVoteCompleteListener,ForumVoteEndTask.OnVoteEndCompleteListener{

	/**
	 * The thread being shown, read from the "subjectImpl" argument in onCreate; its thread id keys
	 * every query, request and notification check here.
	 */
	private ForumSubjectInfoImpl subjectImpl;
	private PullToRefreshStickyListView forum_posts_plv;
	private ProgressBar loading_progressbar;
	private ForumPostsAdapter postsAdapter;
	/**
	 * Either "down" (newest page, replaces the list) or "up" (older page, appended); it is set on
	 * the UI thread before a load starts and read by the background work and by onPostExecute.
	 */
	private String pullType = "down";
	/**
	 * Set before a load starts and cleared in onPostExecute, so pulls, notifications and the
	 * unread badge do not start a second load while one runs; the refresh broadcast ignores it and
	 * cancels the running load instead.
	 */
	private boolean isLoading;
	/**
	 * Host activity stored in onAttach; the cast there needs the host to be a FragmentActivity.
	 */
	private FragmentActivity context;
	
	private ImageView comment_to_bottom_iv,comment_to_top_iv;
	private BroadcastReceiver refreshReceiver ;
	public static String ACTION_FORUM_POSTS_REFRESH = "ACTION_FORUM_POSTS_REFRESH";
	private ForumVoteGetAllTask forumGetAllVoteTask;
	/**
	 * Most recent post-registration task, kept so onDestroy can cancel it and dismiss its dialog.
	 */
	private ForumPostsATTTask forumPostsATTTask;
	/**
	 * The logged-in user's id, read in onCreate and used as the author of locally added posts.
	 */
	private int iUserId;
	/**
	 * Rows per local page; paging is done by the globalno cursor, so the page number below stays
	 * 1.
	 */
	private final int pageSize =10;
	private final int page =1;
	
	public static final String RECEIVER_GET_VOTE = "receive_get_vote";
	
	/**
	 * Formats the creation time of a post added locally before the server has assigned it one.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The vote receiver is registered here and unregistered in onDestroy, so it lives for the
		// whole fragment, while refreshReceiver follows the view lifecycle.
		iUserId = XmppManager.getInstance().getUserId();
		//投票更新广播
		getActivity().registerReceiver(getNewVoteBroadcastReceiver, new IntentFilter(RECEIVER_GET_VOTE));
		subjectImpl = (ForumSubjectInfoImpl) getArguments().getSerializable("subjectImpl");
		// Handles ACTION_FORUM_POSTS_REFRESH: a full reload when "isNeedReloadReply" is true,
		// otherwise an in-place replacement of the single row at "position".
		refreshReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isNeedReloadReply=intent.getBooleanExtra("isNeedReloadReply", false);
				if(isNeedReloadReply)
				{
					// A forced reload cancels any running load and starts regardless of isLoading,
					// so the newest data always wins.
					if(loadForumPostsTask!=null) loadForumPostsTask.cancel(true);
					isLoading = true;
					pullType = "down";
					loading_progressbar.setVisibility(View.VISIBLE);
					new LoadForumPostsTask().execute();
				}else{
					// A position of -1 means the sender gave none; the adapter decides what
					// updateItem does with it.
					ForumPostInfoImpl replyInfoImpl = (ForumPostInfoImpl) intent.getSerializableExtra("postInfoImpl");
					int position = intent.getIntExtra("position",-1);
					if(postsAdapter!=null&&replyInfoImpl!=null){
						postsAdapter.updateItem(replyInfoImpl,position);					
					}
				}
			}
			
		};
		// Every server notification goes through handleNotification.
		setResponseNotification(new NewNotificationListener() {
			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		},true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so that context is set before onCreate and onCreateView use
		// it.
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_posts, container, false);
		forum_posts_plv = (PullToRefreshStickyListView) view.findViewById(R.id.forum_posts_plv);
		// Pulling stays disabled until the first load completes; onPostExecute then enables both
		// directions or only pull-down.
		forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		forum_posts_plv.getRefreshableView().setAreHeadersSticky(false);
		postsAdapter = new ForumPostsAdapter(context, forum_posts_plv.getRefreshableView().getWrappedList(),subjectImpl);
		forum_posts_plv.setAdapter(postsAdapter);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		comment_to_bottom_iv = (ImageView) view.findViewById(R.id.comment_to_bottom_iv);
		comment_to_top_iv = (ImageView) view.findViewById(R.id.comment_to_top_iv);
		tvUnreadNotifyCount = (TextView)view.findViewById(R.id.tvUnreadCount);
		tvUnreadNotifyCount.setVisibility(View.GONE);
		initEvent();
		// Registered here and unregistered in onDestroyView, pairing the receiver with the views
		// it updates.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_POSTS_REFRESH));
		return view;
	}
	
	/**
	 * Vote, comment and post changes for this thread start a "down" reload unless one is already
	 * running; deletion of this thread, its forum or the forum's group closes the host activity.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if("OverVote".equalsIgnoreCase(operation) || "AddVoteDetail".equalsIgnoreCase(operation)
				 ||"EditVote".equalsIgnoreCase(operation)|| "CreateVote".equalsIgnoreCase(operation)
				 || "DeleteComment".equalsIgnoreCase(operation)
				 || "EditComment".equalsIgnoreCase(operation)
				 || "AddComment".equalsIgnoreCase(operation)
				 || "DelPost".equalsIgnoreCase(operation)
				 || "EditPost".equalsIgnoreCase(operation)
				 || "Reply".equalsIgnoreCase(operation)
				 || "EditComment".equalsIgnoreCase(operation)){
			// getDataId carries the thread id for these operations and is compared with this
			// thread's id.
			if(subjectImpl!=null && info.getDataId() == subjectImpl.getTheradId()){
				if(!isLoading){
					isLoading = true;
					pullType = "down";
					new LoadForumPostsTask().execute();
				}
			}
		}
		else if("DeleteThread".equalsIgnoreCase(operation)){
			if(subjectImpl!=null && subjectImpl.getTheradId() == info.getDataId()){
				getActivity().finish();
			}
		}
		else if("DelForum".equalsIgnoreCase(operation)){
			// For DelForum the data id is a forum id, so it is compared with the thread's forum
			// id.
			if(subjectImpl!=null && subjectImpl.getForumId() == info.getDataId()){
				getActivity().finish();
			}
		}else if ("DelGroup".equalsIgnoreCase(operation)) {
			if(subjectImpl!=null ){
				// The group is not stored on the thread, so it is looked up through the forum's
				// section rows; only the first matching row is checked.
				ForumSectionProviderImpl postsProvider = (ForumSectionProviderImpl) DBHelper.getInstance().getProvider(IForumSectionProvider.class);
				List<ForumSectionImpl> result = postsProvider.queryGroupId(subjectImpl.getForumId());
				if(result!=null&&result.size()>0&&info.getDataId() == result.get(0).getGroupId()){
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling the load and the vote task stops them from touching views that are being
		// destroyed.
		if(loadForumPostsTask!=null) loadForumPostsTask.cancel(true);
		if(postsAdapter!=null){
			postsAdapter.clearViewCache();
			postsAdapter.clearProcesserCache();
		}
		if(forumGetAllVoteTask!=null) forumGetAllVoteTask.cancleTask();
		// unregisterReceiver throws if the receiver is not registered, so a failure is only
		// logged.
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Starts the first "down" load, which also adds the thread row at the top.
		new LoadForumPostsTask().execute();
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * The most recently started load, kept so it can be cancelled; it is reassigned inside
	 * LoadForumPostsTask.execute.
	 */
	private LoadForumPostsTask loadForumPostsTask;
	/**
	 * Loads one page of posts off the UI thread: it syncs with the server when online, reads the
	 * page from the local database with comments and attachments, then fills the adapter on the UI
	 * thread.
	 */
	class LoadForumPostsTask extends AsyncTask<String, Void, List<ForumPostInfoImpl>>{
		private PacketCollector collector;
		/**
		 * This no-argument overload is chosen over AsyncTask's varargs execute; it runs a fresh
		 * instance, not the receiver, stores it in loadForumPostsTask so cancel and onCancelled
		 * reach the running task, and uses ThreadUtils' pool.
		 */
		public void execute(){
			loadForumPostsTask = new LoadForumPostsTask();
			loadForumPostsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
		
		@Override
		protected void onCancelled() {
			// Cancelling the collector stops a reply wait still running in the background.
			if(collector!=null)collector.cancel();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<ForumPostInfoImpl> result) {
			isLoading = false;
			forum_posts_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			if(result != null && result.size()>0){
				// A "down" result replaces the list; an "up" result is appended below the existing
				// rows.
				if(pullType.equals("down")){
					postsAdapter.clear();
					postsAdapter.setList(result);
				}else{
					postsAdapter.addAll(result);
				}
				postsAdapter.notifyDataSetChanged();
			}else{
				// An empty "up" result means no older posts exist; an empty "down" result shows
				// nothing.
				if(!pullType.equals("down")){
					Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
				}
			}
			
			// Once rows exist, both pull directions are allowed; with none, only pull-down, since
			// there is no globalno to page from.
			if(postsAdapter.getCount()>0){
				forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			// The jump buttons are managed only for lists of more than 30 rows; the top button
			// shows once the first visible row is past index 9.
			if(postsAdapter.getCount() > 30){
				int fisiablePosition = ((StickyListHeadersListView)forum_posts_plv.getRefreshableView()).getWrappedList().getFirstVisiblePosition();
				if(fisiablePosition > 9){
					((View) comment_to_top_iv.getParent()).setVisibility(View.VISIBLE);
				}else{
					((View) comment_to_top_iv.getParent()).setVisibility(View.GONE);
				}
				
				// The bottom button hides when the last row of the list is on screen.
				int lisiablePosition = ((StickyListHeadersListView)forum_posts_plv.getRefreshableView()).getWrappedList().getLastVisiblePosition();
				if(lisiablePosition >= postsAdapter.getCount() - 1){
					((View) comment_to_bottom_iv.getParent()).setVisibility(View.GONE);
				}else{
					((View) comment_to_bottom_iv.getParent()).setVisibility(View.VISIBLE);
				}
			}
			
			// Every load is followed by a vote fetch for the thread; onGetAllVoteComplete receives
			// its result.
			forumGetAllVoteTask = new ForumVoteGetAllTask(context, ForumPostsFragment.this);
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
			super.onPostExecute(result);
		}
		
		@Override
		protected List<ForumPostInfoImpl> doInBackground(String... params) {
			IForumPostProvider postsProvider = DBHelper.getInstance().getProvider(IForumPostProvider.class);
			List<ForumPostInfoImpl> list = null;
			
			// Integer.MIN_VALUE stays as the cursor when an "up" load starts with an empty
			// adapter.
			int globalNo = Integer.MIN_VALUE;
			if(pullType.equals("down")){
				//先删除，然后最新的时间查，再最新的globalno查 (only while online, so an offline refresh keeps the cached posts)
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if(xm.isAuthenticated() && xm.isConnected())
					postsProvider.deleteForumPostsBy(subjectImpl.getTheradId());
				// The newest cached update time bounds the server request to newer posts.
				String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
				loadRemoteForumPosts(maxUpdateTime,null);
				// After the sync, the newest cached globalno is the start point, and it is
				// included so the newest post is in the page.
				globalNo = postsProvider.getMaxGlobalNo(subjectImpl.getTheradId());
				list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo,true);
			}else{
				//先最新的globalno查，不够把最旧的时间查，再旧的globalno
				if(postsAdapter.getList().size() > 0){
					// The last shown row's globalno is the cursor, and it is excluded so the row
					// is not repeated; for example, if the last row has globalno 40, the page
					// holds posts older than 40.
					globalNo = postsAdapter.getList().get(postsAdapter.getCount()-1).getGlobalno();
					list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo,false);
				}
				// A short local page (under 10 rows, or none) triggers a server request for posts
				// older than the oldest cached time, then the same local query is run again.
				if(list==null || list.size()<= 0 || list.size() < pageSize){
					String tminUpdateTime = postsProvider.getMinTime(subjectImpl.getTheradId());
					loadRemoteForumPosts(null,tminUpdateTime);
					list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo,false);
				}
			}
			return list;
		}

		
		/**
		 * Returns up to pageSize posts from the database, each with its comments and local
		 * attachments; in "down" mode a synthetic row built from the thread itself is put first.
		 */
		private List<ForumPostInfoImpl> getLocalForumPostImpls(int threadId,
				int globalNo,boolean includeThisGlobalNo) {
			IForumPostProvider postsProvider = DBHelper.getInstance().getProvider(IForumPostProvider.class);
			List<ForumPostInfoImpl> list = postsProvider.getAllForumPosts(threadId,globalNo,includeThisGlobalNo,page,pageSize);
			
			// Remote attachments are fetched first so the local attachment loads below can find
			// them.
			loadRemoteAttachments(threadId, list);
			
			IForumCommentProvider commsProvider = DBHelper.getInstance().getProvider(IForumCommentProvider.class);
			List<ForumPostInfoImpl> newlist = new ArrayList<ForumPostInfoImpl>();
			ForumPostInfoImpl pinfo;
			if(pullType.equals("down")&&subjectImpl!=null){
				pinfo = new ForumPostInfoImpl();
				List<Attachment> atts =LoadAttachments.loadLocalAtts(subjectImpl.getAttachmentids());
				if(atts!=null&&atts.size()>0) pinfo.setAttachments(atts);
				pinfo.setAvator(subjectImpl.getAvator());
				pinfo.setUserName(subjectImpl.getUserName());
				pinfo.setUserid(subjectImpl.getUserId());
				pinfo.setSex(subjectImpl.getSex());
				pinfo.setContents(subjectImpl.getContent());
				pinfo.setCreatedate(subjectImpl.getCreateDate());
				pinfo.setThreadId(subjectImpl.getTheradId());
				pinfo.setTitle(subjectImpl.getTitle());
				// The thread row uses globalno 0 and no post id; addAttForumPostInfoImpl relies on
				// it being item 0 of the list.
				pinfo.setGlobalno(0);
				newlist.add(pinfo);
			}
			
			for(ForumPostInfoImpl postInfo:list){
				List<Attachment> fatts =LoadAttachments.loadLocalAtts(postInfo.getAttachmentids());
				if(fatts!=null&&fatts.size()>0) postInfo.setAttachments(fatts);
				List<ForumCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
				for(ForumCommentInfoImpl comm:comms){
					List<Attachment> atts =LoadAttachments.loadLocalAtts(comm.getAttachmentIds());
					if(atts!=null&&atts.size()>0) comm.setAttachments(atts);
				}
				postInfo.setComments(comms);
				
				newlist.add(postInfo);
			}
			// The enshrined flag goes on item 0 only, which is the thread row in "down" mode.
			if(newlist.size()>0) newlist.get(0).setIsenshrined(subjectImpl.isenshrined);
			return newlist;
		}

		/**
		 * Collects the attachment ids of the thread (in "down" mode only), of every post in the
		 * page and of their comments, and asks the server for them when online.
		 */
		private void loadRemoteAttachments(int threadId,
				List<ForumPostInfoImpl> list) {
			IForumCommentProvider commsProvider = DBHelper.getInstance().getProvider(IForumCommentProvider.class);
			
			// Each id group is followed by a comma and the final comma is cut off; for example,
			// thread "3,4" and one post "7" give "3,4,7", and no ids gives null.
			StringBuffer attIdsSb = new StringBuffer();
			if(pullType.equals("down") && subjectImpl!=null &&!Util.isNullOrEmpty(subjectImpl.getAttachmentids())){
				attIdsSb.append(subjectImpl.getAttachmentids()).append(',');
			}
			for(ForumPostInfoImpl postInfo:list){
				if(postInfo.getAttachmentids()!=null)attIdsSb.append(postInfo.getAttachmentids()).append(',');
				List<ForumCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
				for(ForumCommentInfoImpl comm:comms){
					if(comm.getAttachmentIds()!=null)attIdsSb.append(comm.getAttachmentIds()).append(',');
				}
			}
			String attIds = null;
			if(attIdsSb.length()>0){
				attIds = attIdsSb.substring(0,attIdsSb.length()-1);
			}
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmpp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xmpp);
			if(xm.isAuthenticated() && xm.isConnected()){
				 XMPPConnection conn = xm.getConnection();
				 LoadAttachments.loadRemoteAtts(collector, conn,attIds,subjectImpl.getTheradId());
			}
		}

		/**
		 * Sends a GET request for this thread's posts, bounded by maxUpdateTime on a pull down or
		 * by minUpdateTime on a pull up, and waits for the reply.
		 */
		private void loadRemoteForumPosts(String maxUpdateTime,String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmpp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xmpp);
			if(xm.isAuthenticated() && xm.isConnected()){
				 XMPPConnection conn = xm.getConnection();
				 ForumPostPacket postsPacket = new ForumPostPacket();
				 postsPacket.setType(IQ.IqType.GET);
				 ForumPostsInfo postsInfo = new ForumPostsInfo();
				 postsInfo.setThreadId(subjectImpl.getTheradId());
				 if(pullType.equals("down")){
					// With no cached update time, the request instead carries a min time ten days
					// after now.
					if(Util.isNullOrEmpty(maxUpdateTime)){
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, 10);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
						postsInfo.setMinTime(sdf.format(cal.getTime()));
					}else{
						postsInfo.setMaxTime(maxUpdateTime);
					}
				 }else{
					 postsInfo.setMinTime(minUpdateTime);
				 }
				 postsPacket.addItem(postsInfo);
				 
				 // The collector matches only replies with this packet's id.
				 collector =	 conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				 IQ response = null;
				 try {
					 conn.sendPacket(postsPacket);
					 // Waits for at most Smack's configured reply timeout; a timeout or an
					 // exception leaves response null.
					 response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				 } catch (Exception e) {
					 e.printStackTrace();
				 }finally{
					 // Cancelled in finally so the collector stops buffering packets on every
					 // path.
					 if(collector!=null) collector.cancel();
				 }
				 if(!(response == null || response.getType() == IQ.IqType.ERROR)) {
					 ForumPostPacket packet = (ForumPostPacket)response;
				 }
			}
		}
	}
		
	/**
	 * Wires the pull listeners, the two jump buttons, the scroll listener that shows or hides
	 * them, and the unread-notification badge.
	 */
	private void initEvent() {
		forum_posts_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				// The last-updated label is set on every pull down, even when a load is already
				// running and no new load starts.
				String label = DateUtils.formatDateTime(context,System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					tvUnreadNotifyCount.setVisibility(View.GONE);
					unreadNotifiCount = 0;
					// A pull down also clears the unread notification badge and its count.
					new LoadForumPostsTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					// A pull up loads the page older than the last shown row.
					pullType = "up";
					new LoadForumPostsTask().execute();
				}
				
			}

		});
		
		// Jumps to the last row of the adapter.
		comment_to_bottom_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((StickyListHeadersListView) forum_posts_plv.getRefreshableView()).getWrappedList().setSelection(postsAdapter.getCount()-1);
			}
		});
		
		comment_to_top_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((StickyListHeadersListView) forum_posts_plv.getRefreshableView()).getWrappedList().setSelection(0);
			}
		});
		
		forum_posts_plv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same thresholds as onPostExecute: more than 30 rows, and the top button shows
				// past row 9.
				if(postsAdapter.getCount() > 30){
					if(firstVisibleItem > 9){
						((View) comment_to_top_iv.getParent()).setVisibility(View.VISIBLE);
					}else{
						((View) comment_to_top_iv.getParent()).setVisibility(View.GONE);
					}
					// The rows count the pull header too: with 40 items, first visible 32 and 9
					// visible, 41 >= 41, so the bottom button hides.
					if(firstVisibleItem + visibleItemCount >= totalItemCount){
						((View) comment_to_bottom_iv.getParent()).setVisibility(View.GONE);
					}else{
						((View) comment_to_bottom_iv.getParent()).setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		//有实时更新
		tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					new LoadForumPostsTask().execute();
				}
				// The badge is hidden and its count cleared even when a load is already running.
				tvUnreadNotifyCount.setVisibility(View.GONE);
				unreadNotifiCount = 0;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		if(forumPostsATTTask!=null) {
			forumPostsATTTask.cancel(true);
			// onCancelled is called directly so the collector and dialog are released now rather
			// than after the background work returns.
			forumPostsATTTask.onCancelled();
		}
		if(loadForumPostsTask!=null){
			loadForumPostsTask.cancel(true);
			loadForumPostsTask.onCancelled();
		}
		// A receiver that was never registered makes unregisterReceiver throw, so this is only
		// logged.
		try {
			getActivity().unregisterReceiver(getNewVoteBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Stops any media the adapter is playing when the fragment leaves the screen.
		if(postsAdapter!=null) postsAdapter.stopMediaPlay();
		super.onPause();
	}
	

	/**
	 * Registers a locally added post with the server after its files are uploaded, showing a
	 * progress dialog; on success it broadcasts a full reload, otherwise it shows an error tip.
	 */
	class ForumPostsATTTask extends AsyncTask<String, Void, String>{
		private final String attIds;
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final ForumPostInfoImpl info;
		
		public ForumPostsATTTask(ForumPostInfoImpl info,String attIds) {
			this.attIds  = attIds;
			this.info = info;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.setMsg("正在操作...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			if(collector!=null) collector.cancel();
			if(dialog!=null) dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result!=null){
				// A non-null result is "success"; the broadcast reaches refreshReceiver, which
				// cancels any running load and reloads from the top.
				Intent intent = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
				intent.putExtra("isNeedReloadReply", true);
				context.sendBroadcast(intent);
			}else{
				Activity act = context;
				DialogUtils.showTips(act.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(String... params) {
			 // Sends a SET request for a new post with post id 0 in this thread, carrying the
			 // uploaded attachment ids and the thread's newest cached update time.
			 XmppManager xm = XmppManager.getInstance();
			 XmppManager.XmppParams xmpp = new XmppManager.XmppParams();
			 xm.xmppPreExecute(xmpp);
			 if(xm.isAuthenticated() && xm.isConnected()){
				 XMPPConnection conn =  xm.getConnection();
				 ForumPostPacket postsPacket = new ForumPostPacket();
				 postsPacket.setType(IQ.IqType.SET);
				 
				 ForumPostsInfo postsInfo = new ForumPostsInfo();
				 postsInfo.setThreadId(subjectImpl.getTheradId());

				 IForumPostProvider postsProvider = DBHelper.getInstance().getProvider(IForumPostProvider.class);
				 String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
				 
				 postsInfo.setMaxTime(maxUpdateTime);

				 
				 ForumPostInfo postInfo = new ForumPostInfo();
				 postInfo.setPostId(0);
				 postInfo.setThreadId(subjectImpl.getTheradId());
				 postInfo.setAttachmentids(attIds);
				 
				 postsInfo.add(postInfo);
				 postsPacket.addItem(postsInfo);
				 
				 collector =	 conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				 
				 IQ response = null;
				 try {
					 conn.sendPacket(postsPacket);
					 response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				 } catch (Exception e) {
					 e.printStackTrace();
				 }finally{
					 if(collector!=null) collector.cancel();
				 }
				 // Only a non-error reply counts as success; the first post in the reply gives the
				 // new post id and globalno, replacing the negative temporary id.
				 if(!(response == null || response.getType() == IQ.IqType.ERROR)) {
					 ForumPostPacket postReponse = (ForumPostPacket) response;
					 if(postReponse.getItemCount()>0)
					 {
						 ForumPostsInfo postsInfo1 = postReponse.getItems().get(0);
						 List<ForumPostInfo> gs = postsInfo1.getPostInfos();
						 if(gs.size() > 0){
							 ForumPostInfo fp = gs.get(0);
							 info.setPostId(fp.getPostId());
							 info.setGlobalno(fp.getGlobalno());
						 }	
					 }
					 List<Attachment> atts = info.getAttachments();
					 if(atts!=null){
						 String destPath = "";
						 for(Attachment att:atts){
							 // Each local attachment file that exists is copied to the local
							 // record path named by file id and extension; a failed copy is logged
							 // and the others still run.
							 destPath = AttLocalPath.localRecordPath + att.fileid + att.fileext;
							 try {
								File f =  new File(att.localPath);
								if(f.exists()) FileUtil.copyFile(att.localPath, destPath);
							 }catch (Exception e) {
								 e.printStackTrace();
							}
						 }
					 }
					 // Remote attachment data is then fetched for the same ids.
					 LoadAttachments.loadRemoteAtts(collector, conn,attIds,subjectImpl.getTheradId());
					 return "success";
				 }
			 }
			return null;
		}
	}
	
	
	//投票更新的广播接收
	private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent){           //实现onReceive()方法
        	// The vote task is created on first use and reused after that.
        	if(forumGetAllVoteTask == null){
        		forumGetAllVoteTask = new ForumVoteGetAllTask(context, ForumPostsFragment.this);
        	}
			
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());				
        }
    };
	
	@Override
	public void onGetAllVoteComplete(ArrayList<ForumVoteInfoImpl> result) {
		// The first argument tells the adapter whether the current user created the thread; this
		// fragment listens for both votes and vote endings.
		if(postsAdapter!=null && result!=null)
		{
			//是否是创建者				
			postsAdapter.setVoteInfo(subjectImpl.getUserId() == XmppManager.getInstance().getUserId(), result,this,this);
		}
	}
	
	@Override
	public void onVoteComplete(boolean isSuccess) {
		// Success refetches all votes so the adapter shows the new counts or state.
		Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
		if(isSuccess){
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	}
	
	@Override
	public void onVoteEndComplete(boolean isSuccess) {
		Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
		if(isSuccess){
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	}
	
	/**
	 * Count of unread notifications behind the tvUnreadNotifyCount badge; pull-down and the badge
	 * click reset it to 0.
	 */
	private int unreadNotifiCount; // 未读新消息数量
	private TextView tvUnreadNotifyCount;
	
	/**
	 * Reports whether any of the first 11 rows has a negative post id, which marks a locally added
	 * post not yet registered with the server; f is never set to true.
	 */
	public boolean hasFileIsUplading() {
		List<ForumPostInfoImpl> list = postsAdapter.getList();
		int i = 0;
		boolean f = false;
		
		if(list!=null)
			for(ForumPostInfoImpl info:list){
				if(info.getPostId()<0) return true;
				// i counts rows already checked: after row index 10 is checked, i is 10 and the
				// loop stops.
				if(i<10){
					i++;
				}else{
					break;
				}
			}
		return f;
	}
	
	/**
	 * 添加刚发送的帖子
	 * @param atts
	 */
	@SuppressLint("SimpleDateFormat")
	public void addAttForumPostInfoImpl(final List<Attachment> atts){
		// Builds a placeholder post by the current user with the given attachments and shows it
		// right after the thread row, then uploads the files after a one-second delay.
		IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl userInfoImpl=userProvider.getUserById(iUserId);
		final ForumPostInfoImpl info = new ForumPostInfoImpl();
		info.setCreatedate(sdf.format(new Date()));
		info.setUserid(iUserId);
		info.setUserName(userInfoImpl.getUserName());
		info.setAvator(userInfoImpl.getAvatar());
		info.setAttachments(atts);
		List<ForumPostInfoImpl> newPostInfos = new ArrayList<ForumPostInfoImpl>();
		// Temporary ids are negative and unique: -1 when no negative id exists, otherwise one
		// below the smallest; with -1 and -2 already shown, the new post gets -3.
		int postId = -1;
		// Assumes the adapter already holds at least the thread row, which stays first.
		ForumPostInfoImpl tinfo = postsAdapter.getItem(0);
		newPostInfos.add(tinfo);
		if(postsAdapter.getList().size() > 1){
			List<ForumPostInfoImpl> infos = postsAdapter.getList();
			if(infos!=null){
				int minPostId = 0;
				for(ForumPostInfoImpl i:infos){
					minPostId = Math.min(i.getPostId(), minPostId);
				}
				if(minPostId < 0){
					postId = minPostId - 1;
				}
			}
		}
		info.setPostId(postId);
		newPostInfos.add(info);
		// Rows after the thread row follow the new post, so it sits second in the list.
		if(postsAdapter.getList()!=null) newPostInfos.addAll(postsAdapter.getList().subList(1, postsAdapter.getList().size()));
		postsAdapter.setList(newPostInfos);
		postsAdapter.notifyDataSetChanged();
		final ContentProcessers pros = postsAdapter.getContentProcessers();
		// The processer key and arguments include the temporary post id, tying the upload to this
		// placeholder row.
		final String key = "postInfo_" + postId;
		final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1,atts);
		// The one-second delay gives the list time to lay out the new row before the processer is
		// built and the upload starts.
		forum_posts_plv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
				processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[]{}){

					@Override
					protected void onPreExecute() {
						
					}

					@Override
					protected void onPostExecute() {
						// Only when at least one file uploaded is the post registered with the
						// server.
						String attIds = processer.getUploadSuccessFileIds();
						if(attIds.length()>0){
							forumPostsATTTask = new ForumPostsATTTask(info ,attIds);
							forumPostsATTTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}
					
				});
				// Starts the upload; the handler's onPostExecute above runs once it completes.
				processer.uploadFiles();
			}
		}, 1000);
		
	}
	
	

}
