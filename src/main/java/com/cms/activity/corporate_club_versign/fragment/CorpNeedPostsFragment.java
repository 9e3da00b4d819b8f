/*
 * Shows one thread's subject, then its posts with their comments and votes, in a pull-to-refresh
 * list, and lets the user post attachments as a new post. LoadForumPostsTask asks the server over
 * XMPP for posts and then reads pages of ten from the local providers: a pull down replaces the
 * list and a pull up appends older posts. The fields isLoading, pullType and loadForumPostsTask
 * are shared between the UI callbacks and that task, so only one load runs at a time. Each
 * finished load starts a vote fetch. Notifications and broadcasts about this thread start reloads,
 * and a posted attachment shows at once as a provisional row until its upload and server save
 * finish.
 */
package com.cms.activity.corporate_club_versign.fragment;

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
import com.cms.activity.corporate_club_versign.adapter.CorpNeedPostsAdapter;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteGetAllTask;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteTask;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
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
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.model.CorpNeedPostInfoImpl;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpNeedCommentProviderImpl;
import com.cms.db.provider.CorpNeedPostProviderImpl;
import com.cms.db.provider.CorpNeedSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedPostPacket;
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

/**
 * 发帖査看页面
 */
@SuppressWarnings("deprecation")
public class CorpNeedPostsFragment extends NotificationEventForumBaseFragment 
									implements CorpNeedVoteGetAllTask.OnGetAllVoteCompleteListener,CorpNeedVoteTask.OnVoteCompleteListener, CorpNeedVoteEndTask.OnVoteEndCompleteListener
						  {
	/**
	 * 帖子首页刷新广播
	 */
	public static String ACTION_FORUM_POSTS_REFRESH="ACTION_FORUM_POSTS_REFRESH";
	/** 投票数据全部获取(receive) */
	public static final String RECEIVER_GET_VOTE = "receive_get_vote";
	
	/**
	 * Vote fetch task, created after each load or on the vote broadcast; the vote callbacks run it
	 * again.
	 */
	private CorpNeedVoteGetAllTask forumGetAllVoteTask;
	
	private PullToRefreshStickyListView forum_posts_plv;
	private LoadForumPostsTask loadForumPostsTask;
	private CorpNeedPostsAdapter postsAdapter;
	private ProgressBar loading_progressbar;
	private ImageView comment_to_bottom_iv;
	private ImageView comment_to_top_iv;
	/**
	 * Direction of the current load: "down" refreshes from the newest post and "up" appends older
	 * posts. It is read on the background thread, so it is set before a task starts.
	 */
	private String pullType = "down";
	private BroadcastReceiver refreshReceiver;
	
	private CorpNeedSubjectInfoImpl subjectImpl;
	
	/**
	 * Set before each load starts and cleared in onPostExecute; pulls, notifications and the
	 * unread badge only start a load while it is false.
	 */
	private boolean isLoading;
	/**
	 * The host activity, stored in onAttach and used for the adapter, toasts, broadcasts and
	 * dialogs.
	 */
	private FragmentActivity context;
	private final int pageSize = 10;
	private int unreadNotifiCount;
	private TextView tvUnreadNotifyCount;
	private final int page = 1;
	/**
	 * Id of the current user, read once in onCreate and used as the author of provisional
	 * attachment posts.
	 */
	private int iUserId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId=XmppManager.getInstance().getUserId();
		// The vote receiver is registered before super.onCreate and unregistered in onDestroy; the
		// refresh receiver is registered in onViewCreated and unregistered in onDestroyView.
		getActivity().registerReceiver(getNewVoteBroadcastReceiver,new IntentFilter(RECEIVER_GET_VOTE));
		// The fragment needs a serializable "subjectImpl" argument; the loads, vote fetches and
		// notification checks all read its thread id.
		subjectImpl = (CorpNeedSubjectInfoImpl) getArguments().getSerializable("subjectImpl");
		refreshReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				// True means reload the whole list; ForumPostsATTTask sends this after a
				// successful attachment post.
				boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
				if(isNeedReloadReply)
				{
					// The running load is cancelled and its onCancelled is also called directly,
					// so its packet collector is released before the new load starts.
					if(loadForumPostsTask!=null)
					{
						loadForumPostsTask.cancel(true);
						loadForumPostsTask.onCancelled();
					}
					isLoading = true;
					pullType = "down";
					loading_progressbar.setVisibility(View.VISIBLE);
					new LoadForumPostsTask().execute();
				}else
				{
					// Otherwise a single edited post is swapped in at the position given in the
					// intent, which is -1 when the sender gave none.
					CorpNeedPostInfoImpl replyInfoImpl = (CorpNeedPostInfoImpl) intent.getSerializableExtra("postInfoImpl");
					int position=intent.getIntExtra("position",-1);
					if(postsAdapter!=null&&replyInfoImpl!=null)
					{
						postsAdapter.updateItem(replyInfoImpl,position);
					}
				}
			}
		};
		// Notifications go through handleNotification, which either reloads the list or closes the
		// activity.
		setResponseNotification(new NewNotificationListener() {
			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach, so the context is set before onCreateView builds the
		// adapter.
		context = (FragmentActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_posts, container, false);
		forum_posts_plv = (PullToRefreshStickyListView)view.findViewById(R.id.forum_posts_plv);
		// Pulling stays off until the first load completes; onPostExecute then turns on one or
		// both pull directions.
		forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		forum_posts_plv.getRefreshableView().setAreHeadersSticky(false);
		// The adapter is given the wrapped ListView and the subject, so it can lay out the subject
		// row and the vote views.
		postsAdapter = new CorpNeedPostsAdapter(context,forum_posts_plv.getRefreshableView().getWrappedList(),subjectImpl);
		
		forum_posts_plv.setAdapter(postsAdapter);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		comment_to_bottom_iv = (ImageView)view.findViewById(R.id.comment_to_bottom_iv);
		comment_to_top_iv = (ImageView)view.findViewById(R.id.comment_to_top_iv);
		tvUnreadNotifyCount = (TextView)view.findViewById(R.id.tvUnreadCount);
		tvUnreadNotifyCount.setVisibility(View.GONE);
		initEvent();
		return view;
	}
	
	/**
	 * Comment, post, reply and vote changes on this thread reload the list from the top, unless a
	 * load is already running. Deleting this thread, its forum or its group finishes the activity.
	 */
	private void handleNotification(NotificationInfoImpl info)
	{
		String operation = info.getJsonMessage().getOperate();
		if("OverVote".equalsIgnoreCase(operation) || 
				"AddVoteDetail".equalsIgnoreCase(operation) || 
				"EditVote".equalsIgnoreCase(operation) ||
				"CreateVote".equalsIgnoreCase(operation)
				
				|| "DeleteComment".equalsIgnoreCase(operation) //删除评论
				|| "EditComment".equalsIgnoreCase(operation) //編輯評論
				|| "AddComment".equalsIgnoreCase(operation) //評論
				|| "DelPost".equalsIgnoreCase(operation) || "EditPost".equalsIgnoreCase(operation)
				|| "Reply".equalsIgnoreCase(operation) || "EditComment".equalsIgnoreCase(operation))
		{
			// Only notifications whose data id is this thread's id matter here; other threads are
			// ignored.
			if(subjectImpl != null&&info.getDataId()==subjectImpl.getTheradId())
			{
				if(isLoading==false)
				{
					isLoading = true;
					pullType = "down";
					new LoadForumPostsTask().execute();
				}
			}
		}else if("DeleteThread".equalsIgnoreCase(operation))
		{
			if(subjectImpl!=null&&subjectImpl.getTheradId()==info.getDataId())
				getActivity().finish();
		}else if("DelForum".equalsIgnoreCase(operation))
		{
			if(subjectImpl!=null&&subjectImpl.getForumId()==info.getDataId())
				getActivity().finish();
		}else if("DelGroup".equalsIgnoreCase(operation))
		{
			// The group id comes from the first section row stored for this forum. If no row is
			// found, a group deletion does not close the page.
			if(subjectImpl==null)return;
			CorpNeedSectionProviderImpl postsProvider = DBHelper.getInstance().getProvider(CorpNeedSectionProviderImpl.class);
			List<CorpNeedSectionImpl> result = postsProvider.queryGroupId(subjectImpl.getForumId());
			if(result!=null&&result.size()>0)
			{
				if(info.getDataId()==result.get(0).getGroupId())
					getActivity().finish();
			}
		}

	}
	

	@Override
	public void onDestroyView() {
		// The view is going away, so the load, the adapter caches and the vote task are stopped
		// here. The refresh receiver is unregistered too, and any error from that is logged and
		// ignored.
		if(loadForumPostsTask!=null)loadForumPostsTask.cancel(true);
		
		if(postsAdapter!=null){
			postsAdapter.clearViewCache();
			postsAdapter.clearProcesserCache();
		}
		if(forumGetAllVoteTask!=null){
			forumGetAllVoteTask.cancleTask();
		}
		
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The refresh receiver is registered with the view, so broadcasts only reach the list
		// while it exists.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_POSTS_REFRESH));
		// The first load runs with the default pullType "down", so it builds the list from the
		// top.
		new LoadForumPostsTask().execute();
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Background load of one page of posts. It first asks the server for posts through an IQ and
	 * then builds the rows from the local post, comment and attachment providers.
	 */
	class LoadForumPostsTask extends AsyncTask<String, Void, List<CorpNeedPostInfoImpl>>
	{
		private PacketCollector collector;
		
		/**
		 * The instance this is called on is not run. A fresh task is stored in loadForumPostsTask,
		 * so the cancel paths can reach it, and then run on the shared pool.
		 */
		public void execute()
		{
			loadForumPostsTask = new LoadForumPostsTask();
			loadForumPostsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
		
		/**
		 * Cancelling the collector ends a pending wait for an IQ reply, so the background thread
		 * does not sit until the reply timeout.
		 */
		@Override
		protected void onCancelled() {
			if(collector!=null)
				collector.cancel();
			super.onCancelled();
		}
		
		/**
		 * Runs on the UI thread: clears the loading state, merges the rows by direction, sets the
		 * pull modes and jump buttons, then fetches votes.
		 */
		@Override
		protected void onPostExecute(List<CorpNeedPostInfoImpl> result) {
			isLoading = false;
			forum_posts_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			
			// An empty result leaves the current list as it is.
			if(result!=null&&result.size()>0)
			{
				 if(pullType.equals("down"))
				 {
					 postsAdapter.clear();
					 CorpNeedPostInfoImpl tipinfo=new CorpNeedPostInfoImpl();
					 tipinfo.viewType=1;
					 // In a downward load, index 0 holds the subject row, so a tip row of viewType
					 // 1 goes right after it. For example, the subject plus 3 posts becomes 5
					 // rows.
					 result.add(1, tipinfo);
					 postsAdapter.setList(result);
				 }else
					 postsAdapter.addAll(result);
				 
				 postsAdapter.notifyDataSetChanged();
			}
			else
			{
				// Only an upward load reports that everything is loaded; an empty downward load
				// stays silent.
				if(!pullType.equals("down"))
					Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
			}
			// With at least one row both directions are allowed; an empty list can only be pulled
			// down to retry.
			if(postsAdapter.getCount() > 0)//只要有评论出现就允许下拉加载
				forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);
			else
				forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			
			// The jump buttons appear only when the list has more than 30 rows. The top button
			// shows once the first visible row is past 9, and the bottom button hides when the
			// last row is on screen.
			if(postsAdapter.getCount()>30)
			{
				//listview滑动到底与顶部
				StickyListHeadersListView list = forum_posts_plv.getRefreshableView();
				int firstVisible = list.getWrappedList().getFirstVisiblePosition();
				if(firstVisible>9)
					comment_to_top_iv.setVisibility(View.VISIBLE);
				else
					comment_to_top_iv.setVisibility(View.GONE);
				
				int lastVisible = list.getWrappedList().getLastVisiblePosition();
				if(lastVisible>=postsAdapter.getCount()-1)
					comment_to_bottom_iv.setVisibility(View.GONE);
				else
					comment_to_bottom_iv.setVisibility(View.VISIBLE);
			}
			
			//获取投票
					forumGetAllVoteTask = new CorpNeedVoteGetAllTask(context,CorpNeedPostsFragment.this);
					// Votes are fetched again after every load, whether or not rows came back.
					forumGetAllVoteTask.execute(subjectImpl.getTheradId());
			
			super.onPostExecute(result);
		}
		
		/**
		 * Runs off the UI thread and returns the rows to show, or null when an upward load has
		 * nothing to page from and the server gives nothing.
		 */
		@Override
		protected List<CorpNeedPostInfoImpl> doInBackground(String... params) {
			List<CorpNeedPostInfoImpl> list = null;
			CorpNeedPostProviderImpl postsProvider = new CorpNeedPostProviderImpl();
			// Stays Integer.MIN_VALUE for an upward load when the adapter is empty.
			int globalNo=Integer.MIN_VALUE;
			if(pullType.equals("down"))
			{
				// A downward refresh clears this thread's local posts first while online. The max time is read
				// after that clear, and the page is then taken from the highest global number,
				// including that number itself.
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if(xm.isAuthenticated()&&xm.isConnected())
					postsProvider.deleteForumPostsBy(subjectImpl.getTheradId());
				String maxUpdateTime =  postsProvider.getMaxTime(subjectImpl.getTheradId());
				loadRemoteForumPosts(maxUpdateTime,null);
				globalNo=postsProvider.getMaxGlobalNo(subjectImpl.getTheradId());
				list = getLocalForumPostImpls(subjectImpl.getTheradId(),globalNo, true);
			}else
			{
				// An upward load pages from the global number of the last row shown, and leaves
				// that row out of the result.
				if(postsAdapter.getList().size()>0)
				{
					globalNo=postsAdapter.getList().get(postsAdapter.getCount()-1).getGlobalno();
					list = getLocalForumPostImpls(subjectImpl.getTheradId(),globalNo, false);
				}
				// Fewer than 10 local rows, including none, means the local store has run short,
				// so older posts are asked for by the oldest local time and the page is read
				// again.
				if(list==null||list.size()<=0||list.size()<10)
				{
					String tminUpdateTime =  postsProvider.getMinTime(subjectImpl.getTheradId());
					loadRemoteForumPosts(null,tminUpdateTime);
					list = getLocalForumPostImpls(subjectImpl.getTheradId(),globalNo, false);
				}
			}
			return list;
		}
		
		/**
		 * Reads page 1 of 10 posts around globalNo, loads any missing attachments, and attaches
		 * local comment and attachment lists to each post. A downward load puts a row built from
		 * the subject in front.
		 */
		private List<CorpNeedPostInfoImpl> getLocalForumPostImpls(int threadId ,
				                                              int globalNo,boolean includeThisGlobalNo)
		{
			CorpNeedPostProviderImpl postsProvider = new CorpNeedPostProviderImpl();
			// The remote attachment fetch runs before the local reads below, so attachments it
			// brings can be found locally.
			List<CorpNeedPostInfoImpl> list = postsProvider.getAllForumPosts(threadId ,globalNo,includeThisGlobalNo,1,10);
			loadRemoteAttachments(threadId,list);
			
			CorpNeedCommentProviderImpl commsProvider = new CorpNeedCommentProviderImpl();
			List<CorpNeedPostInfoImpl> newlist=new ArrayList<CorpNeedPostInfoImpl>();
			// The subject row copies the author, content, date, thread and title from subjectImpl
			// and uses global number 0.
			if(pullType.equals("down")&&subjectImpl!=null)
			{
				CorpNeedPostInfoImpl pinfo= new CorpNeedPostInfoImpl();
				
				List<Attachment> atts = LoadAttachments.loadLocalAtts(subjectImpl.getAttachmentids());
				if(atts!=null&&atts.size()>0)
				{
					pinfo.setAttachments(atts);
				}
				pinfo.setAvator(subjectImpl.getAvator());
				pinfo.setUserName(subjectImpl.getUserName());
				pinfo.setUserid(subjectImpl.getUserId());
				pinfo.setSex(subjectImpl.getSex());
				pinfo.setContents(subjectImpl.getContent());
				pinfo.setCreatedate(subjectImpl.getCreateDate());
				pinfo.setThreadId(subjectImpl.getTheradId());
				pinfo.setTitle(subjectImpl.getTitle());
				pinfo.setGlobalno(0);
				newlist.add(pinfo);
			}
			
			// Each post gets its own comment list from the comment provider. Attachments are set
			// only when some exist locally.
			for(CorpNeedPostInfoImpl postIn : list)
			{
				List<Attachment> fatts = LoadAttachments.loadLocalAtts(postIn.getAttachmentids());
				if(fatts!=null&&fatts.size()>0)
				{
					postIn.setAttachments(fatts);
				}
				List<CorpNeedCommentInfoImpl> comms = commsProvider.getAllForumComments(postIn.getPostId());
				for(CorpNeedCommentInfoImpl comm : comms)
				{
					List<Attachment> atts = LoadAttachments.loadLocalAtts(comm.getAttachmentIds());
					if(atts!=null&&atts.size()>0)
					{
						comm.setAttachments(atts);
					}
				}
				postIn.setComments(comms);
				newlist.add(postIn);
			}
			
			return newlist;
		}
		
		/**
		 * Joins the attachment ids of the subject (on a downward load), the posts and their
		 * comments into one comma list. It then asks the server for them while connected.
		 */
		private void loadRemoteAttachments(int threadId , List<CorpNeedPostInfoImpl> list)
		{
			CorpNeedCommentProviderImpl commsProvider = new CorpNeedCommentProviderImpl();
			StringBuffer attIdsSb = new StringBuffer();
			// For example, subject "3,4" and one post "7" build "3,4,7,", and the trailing comma
			// is removed below.
			if(pullType.equals("down")&&subjectImpl!=null&&!Util.isNullOrEmpty(subjectImpl.getAttachmentids()))
			{
				attIdsSb.append(subjectImpl.getAttachmentids()).append(",");
			}
			for(CorpNeedPostInfoImpl postIn : list)
			{
				if(postIn.getAttachmentids()!=null){
					attIdsSb.append(postIn.getAttachmentids()).append(",");
				}
				List<CorpNeedCommentInfoImpl> comms = commsProvider.getAllForumComments(postIn.getPostId());
				for(CorpNeedCommentInfoImpl comm : comms )
				{
					if(comm.getAttachmentIds()!=null){
						attIdsSb.append(comm.getAttachmentIds()).append(",");
					}
				}
			}
			
			// Stays null when no row carries attachment ids.
			String attIds =null;
			if(attIdsSb.length()>0){
				attIds=attIdsSb.substring(0, attIdsSb.length()-1);
			}
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Offline or unauthenticated, nothing is fetched and the local data is used as it is.
			if(!xm.isAuthenticated()||!xm.isConnected())return ;
			XMPPConnection conn = xm.getConnection();
			LoadAttachments.loadRemoteAtts(collector,conn,attIds,subjectImpl.getTheradId());
		}
		
		/**
		 * Sends a GET IQ for this thread's posts and waits up to Smack's reply timeout. It returns
		 * early when offline, and on an error reply or no reply.
		 */
		private void loadRemoteForumPosts(String maxUpdateTime ,String minUpdateTime)
		{
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if(!xm.isAuthenticated()||!xm.isConnected())return ;
			XMPPConnection conn = xm.getConnection();
			CorpNeedPostPacket postsPacket = new CorpNeedPostPacket();
			postsPacket.setType(IQ.IqType.GET);
			
			ForumPostsInfo postsInfo = new ForumPostsInfo();
			postsInfo.setThreadId(subjectImpl.getTheradId());
			
			if(pullType.equals("down"))
			{
				// With no local max time, the request sends a min time 10 days past now instead.
				// Otherwise it sends the newest local time as the max time.
				if(Util.isNullOrEmpty(maxUpdateTime))
				{
					 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
					 Calendar cal = Calendar.getInstance();
					 cal.add(Calendar.DAY_OF_MONTH, 10);
					 postsInfo.setMinTime(sdf.format(cal.getTime()));
				}else
				{
					postsInfo.setMaxTime(maxUpdateTime);
				}
			}else
			{
				// An upward load sends the oldest local time so the server can answer with older
				// posts.
				postsInfo.setMinTime(minUpdateTime);
			}
			
			postsPacket.addItem(postsInfo);
			// The collector is filtered by this packet's id, so only the matching reply is taken;
			// it is cancelled in finally whether or not a reply came.
			collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
			IQ response = null;
			try {
				conn.sendPacket(postsPacket);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(collector!=null)
					collector.cancel();
			}
			if(response==null||response.getType() == IQ.IqType.ERROR) 
				return;
			CorpNeedPostPacket packet=(CorpNeedPostPacket)response;
		}
	}
	
	/**
	 * 获得投票成功
	 */
	@Override
	public void onGetAllVoteComplete(ArrayList<CorpNeedVoteInfoImpl> result) {
		// The adapter is told whether the current user wrote the subject, and gets this fragment
		// as both the vote and the end-vote listener.
		if(postsAdapter!=null&&result!=null){
			postsAdapter.setVoteInfo(subjectImpl.getUserId() == XmppManager.getInstance().getUserId(),result, CorpNeedPostsFragment.this, CorpNeedPostsFragment.this);
		}
	}
	/**
	 * 投票完成
	 */
	@Override
	public void onVoteComplete(boolean isSuccess) {
		// After a vote, a success toast is followed by a fresh vote fetch; a failure only shows
		// the toast.
		Toast.makeText(getActivity(), isSuccess?"操作成功":"操作失败", Toast.LENGTH_SHORT).show();
		if(isSuccess){
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	}

	/**
	 * 结束投票完成
	 */
	@Override
	public void onVoteEndComplete(boolean isSuccess) {
		Toast.makeText(getActivity(), isSuccess?"操作成功":"操作失败", Toast.LENGTH_SHORT).show();
		if(isSuccess){
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	}
	
	/**
	 * Wires the pull listeners, the jump buttons, the scroll listener that shows or hides them,
	 * and the unread badge. Every load trigger here checks isLoading first.
	 */
	private void initEvent()
	{
		forum_posts_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StickyListHeadersListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(context,
		                System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(isLoading==false)
				{
					// A pull down also clears the unread badge and its count.
					tvUnreadNotifyCount.setVisibility(View.GONE);
					unreadNotifiCount=0;
					isLoading=true;
					pullType="down";
					new LoadForumPostsTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StickyListHeadersListView> refreshView) {
				// A pull up sets pullType "up", so the task appends older posts instead of
				// replacing the list.
				if(isLoading==false)
				{
					isLoading=true;
					pullType="up";
					new LoadForumPostsTask().execute();
				}
			}
		});
		
		// Jumps to the last adapter row.
		comment_to_bottom_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StickyListHeadersListView list = forum_posts_plv.getRefreshableView();
				list.getWrappedList().setSelection(postsAdapter.getCount()-1);
			}
		});
		
		comment_to_top_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StickyListHeadersListView list = forum_posts_plv.getRefreshableView();
				list.getWrappedList().setSelection(0);
			}
		});
		
		forum_posts_plv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			  @Override          
	          public void onScrollStateChanged(AbsListView view, int scrollState) {  
	        	  
	          }          
	          @Override          
	          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	        	  // Uses the same 30-row and 9-row thresholds as onPostExecute, so the buttons
	        	  // agree whether set by a load or by scrolling.
	        	  if(postsAdapter.getCount()>30)
	        	  {
	        		  if(firstVisibleItem>9)
	        			  comment_to_top_iv.setVisibility(View.VISIBLE);
	        		  else
	        			  comment_to_top_iv.setVisibility(View.GONE);
	        		  // Hides "bottom" at the real end; the rows count the pull header too. For
	        		  // example, with 40 rows, first 32 and 9 visible, 41 >= 41 hides it.
	        		  if(firstVisibleItem+visibleItemCount>=totalItemCount)
	        			  comment_to_bottom_iv.setVisibility(View.GONE);
	        		  else
	        			  comment_to_bottom_iv.setVisibility(View.VISIBLE);
	        	  }
	          }
		});
		
		// Tapping the badge reloads from the top when idle, and always hides the badge and resets
		// its count.
		tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isLoading==false)
				{
					isLoading=true;
					pullType="down";
					new LoadForumPostsTask().execute();
				}
				tvUnreadNotifyCount.setVisibility(View.GONE);
				unreadNotifiCount=0;
			}
		});
	}
	

	
	/**
	 * Saves uploaded attachment ids to the server as a new post under a progress dialog. On
	 * success it broadcasts a full reload; otherwise it shows an error tip.
	 */
	class ForumPostsATTTask extends AsyncTask<String, Void, String>
	{
		private PacketCollector collector;
		
		private final String attIds;

		private CProgressDialog dialog;

		private final CorpNeedPostInfoImpl info;
		
		/**
		 * info is the provisional row from addAttCorpNeedPostInfoImpl; attIds is the comma list of
		 * ids whose upload succeeded.
		 */
		public ForumPostsATTTask(CorpNeedPostInfoImpl info,String attIds)
		{
			this.attIds = attIds;
			this.info=info;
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
			if(dialog!=null)
				dialog.dismiss();
			if(collector!=null)
				collector.cancel();
			super.onCancelled();
		}
		
		/**
		 * A non-null result means the SET reply arrived without error, and the broadcast makes the
		 * refresh receiver reload everything.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result!=null)
			{
				Intent intent = new Intent(ACTION_FORUM_POSTS_REFRESH);
				intent.putExtra("isNeedReloadReply", true);
				context.sendBroadcast(intent);
			}else
			{
				Activity act = context;
				DialogUtils.showTips(act.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}
		/**
		 * Returns null when offline or on no reply or an error reply, and "success" otherwise.
		 */
		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if(!xm.isAuthenticated()||!xm.isConnected())return null;
			XMPPConnection conn = xm.getConnection();
			
			CorpNeedPostPacket postsPacket = new CorpNeedPostPacket();
			// A SET IQ with post id 0 carries the new post's thread and attachment ids, along with
			// the newest local post time.
			postsPacket.setType(IQ.IqType.SET);
			ForumPostsInfo postsInfo = new ForumPostsInfo();
			
			postsInfo.setThreadId(subjectImpl.getTheradId());
			CorpNeedPostProviderImpl postsProvider = new CorpNeedPostProviderImpl();
			String maxUpdateTime =  postsProvider.getMaxTime(subjectImpl.getTheradId());
			postsInfo.setMaxTime(maxUpdateTime);

			ForumPostInfo postInfo = new ForumPostInfo();
			postInfo.setPostId(0);
			postInfo.setThreadId(subjectImpl.getTheradId());
			postInfo.setAttachmentids(attIds);
			postsInfo.add(postInfo);
			
			postsPacket.addItem(postsInfo);
			
			collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
			IQ response = null;
			try {
				conn.sendPacket(postsPacket);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(collector!=null)
					collector.cancel();
			}
			if(response==null||response.getType() == IQ.IqType.ERROR) 
				return null;
			CorpNeedPostPacket postReponse=(CorpNeedPostPacket)response;
			// The first returned post gives the real post id and global number, which replace the
			// provisional values in info.
			if(postReponse.getItemCount() > 0)
			{
				ForumPostsInfo postsInfo1=postReponse.getItems().get(0);
				List<ForumPostInfo> gs = postsInfo1.getPostInfos();
				if (gs.size() > 0)
				{
					ForumPostInfo fp  = gs.get(0);
					info.setPostId(fp.getPostId());
					info.setGlobalno(fp.getGlobalno());
				}			
			}
			// Local attachment files are copied to the record path, named by file id plus
			// extension. A missing source is skipped and a copy error is logged.
			List<Attachment> atts = info.getAttachments();
			if(atts!=null)
			{
				for(Attachment att : atts)
				{
					String destPath = AttLocalPath.localRecordPath+att.fileid+att.fileext;
					try{
						File f = new File(att.localPath);
						if(f.exists())
							FileUtil.copyFile(att.localPath,destPath);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			
			// Runs after the copies above, with the same collector field and connection used for
			// the post.
			LoadAttachments.loadRemoteAtts(collector,conn,attIds,subjectImpl.getTheradId());
			
			return "success";
		}
	}

	@Override
	public void onDestroy() {
		if(forumPostsATTTask!=null)
		{
			forumPostsATTTask.cancel(true);
			// onCancelled is called directly, as well as cancel, so the dialog is dismissed and
			// the collector released at once.
			forumPostsATTTask.onCancelled();
		}
		if(loadForumPostsTask!=null)
		{
			loadForumPostsTask.cancel(true);
			loadForumPostsTask.onCancelled();
		}
		try {
			getActivity().unregisterReceiver(getNewVoteBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private ForumPostsATTTask forumPostsATTTask;

	/**
	 * Reports whether any of the first 11 rows still has a negative post id, meaning a provisional
	 * upload has not been saved. It is false when the list is null.
	 */
	public boolean hasFileIsUplading() {
		List<CorpNeedPostInfoImpl> list = postsAdapter.getList();
		if(list == null)return false;
		int i = 0;
		// The counter stops at 10 and the next row breaks the loop after it is checked, so rows 0
		// to 10 are examined.
		for(CorpNeedPostInfoImpl info : list){
			if(info.getPostId()<0) {
				return true;
			}
			if(i<10) i++;
			else{
				break;
			}
		}
		return false;
	}

	
	private final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	/**
	 * Shows a provisional post at once, right after the subject row, with a negative post id.
	 * After one second it uploads the files and, when any succeed, saves them with
	 * ForumPostsATTTask.
	 */
	public void addAttCorpNeedPostInfoImpl(List<Attachment> atts) {

		IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl userInfoImpl=userProvider.getUserById(iUserId);
		final CorpNeedPostInfoImpl info = new CorpNeedPostInfoImpl();
		info.setCreatedate(sdf.format(new Date()));
		info.setUserid(iUserId);
		info.setUserName(userInfoImpl.getUserName());
		info.setAvator(userInfoImpl.getAvatar());
		info.setAttachments(atts);
		List<CorpNeedPostInfoImpl> newPostInfos = new ArrayList<CorpNeedPostInfoImpl>();
		int postId = -1;
		// The adapter must already hold at least the subject row, since item 0 is read and kept
		// first.
		CorpNeedPostInfoImpl tinfo = postsAdapter.getItem(0);
		newPostInfos.add(tinfo);
		// Provisional ids count down from -1: with existing ids 5, -1 and -2, the minimum -2 gives
		// -3. With no negative id, or only the subject row, it is -1.
		if(postsAdapter.getList().size()>1){
			List<CorpNeedPostInfoImpl> infos = postsAdapter.getList();
			if(infos!=null){
				int minPostId = 0;
				for(CorpNeedPostInfoImpl i : infos){
					minPostId  = Math.min(i.getPostId(), minPostId);
				}
				if(minPostId<0){
					postId = minPostId-1;
				}
			}
		}
		info.setPostId(postId);
		newPostInfos.add(info);
		// The rest of the old list, minus its first row, follows the new post.
		if(postsAdapter.getList()!=null)
			newPostInfos.addAll(postsAdapter.getList().subList(1, postsAdapter.getList().size()));
		postsAdapter.setList(newPostInfos);
		postsAdapter.notifyDataSetChanged();
		final ContentProcessers pros = postsAdapter.getContentProcessers();
		final String key = "postInfo_"+postId;
		final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(
				0, postId,  UIReplyItemContentView.ViewType.TYPE1,atts);
		// The processor key uses the provisional post id, so it matches the row the adapter draws
		// for this post.
		forum_posts_plv.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ContentProcessers.ReplyContentProcesser processer = pros
				.buildProcesser(key,pargs);
				processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0,
					"提交回复", new long[0]) {
					@Override
					protected void onPreExecute() {
						
					}
	
					@Override
					protected void onPostExecute() {
						// Only ids of files that uploaded successfully are saved; if none
						// succeeded, no server post is made.
						String attIds = processer.getUploadSuccessFileIds();
						if(attIds.length()>0)
		         		{
							forumPostsATTTask = new ForumPostsATTTask(info,attIds);
							forumPostsATTTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		         		}
					}
				});
		processer.uploadFiles();
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		// Media playing in the list is stopped when the page leaves the foreground.
		if(postsAdapter!=null)postsAdapter.stopMediaPlay();
		super.onPause();
	}
	
	/**
	 * Created with the fragment, so it exists before onCreate registers it. It creates the vote
	 * task if none exists yet, then runs it for this thread.
	 */
	private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(forumGetAllVoteTask==null){
				forumGetAllVoteTask = new CorpNeedVoteGetAllTask(context,CorpNeedPostsFragment.this);
			}
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	};
}
