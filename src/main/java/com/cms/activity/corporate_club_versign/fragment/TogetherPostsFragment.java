/*
 * Shows one thread's posts, headed by an item built from the thread itself, in a pull-to-refresh
 * list kept in step with the server over XMPP and the local database. LoadForumPostsTask does
 * every load: "down" rebuilds from the newest end, "up" appends older posts, and results are
 * always read back from local providers. Broadcasts, notifications, pulls and the unread badge all
 * start that task, guarded by the shared isLoading flag and the pullType field its background
 * thread reads. Posts with attachments appear first under a negative temporary id, then
 * ForumPostsATTTask submits them and triggers a full reload. Each finished load refetches votes.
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
import com.cms.activity.corporate_club_versign.adapter.TogetherPostsAdapter;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteGetAllTask;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteTask;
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
import com.cms.db.ITogetherCommentProvider;
import com.cms.db.ITogetherPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.db.model.TogetherPostInfoImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.TogetherSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherPostPacket;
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

public class TogetherPostsFragment extends NotificationEventForumBaseFragment implements TogetherVoteGetAllTask.OnGetAllVoteCompleteListener,TogetherVoteTask.OnVoteCompleteListener,TogetherVoteEndTask.OnVoteEndCompleteListener {
	/**
	 * Action the vote receiver listens on; any broadcast with it makes the fragment refetch all
	 * votes of the thread.
	 */
	public static final String RECEIVER_GET_VOTE = "receive_get_vote";
    /**
     * Action of the refresh broadcast; its "isNeedReloadReply" extra picks between a full reload
     * and replacing a single item.
     */
    public static String ACTION_FORUM_POSTS_REFRESH = "ACTION_FORUM_POSTS_REFRESH";
	private FragmentActivity context;
	private TogetherPostsAdapter postsAdapter;
	private PullToRefreshStickyListView forum_posts_plv;
	private LoadForumPostsTask loadForumPostsTask;
	/**
	 * Either "down" (reload from newest) or "up" (append older); set only together with isLoading
	 * or after cancelling the running task, because the running task reads it from its background
	 * thread.
	 */
	private String pullType = "down";
	private ProgressBar loading_progressbar;
	/**
	 * True from the start of a triggered load until onPostExecute; triggers that find it true are
	 * dropped rather than queued, so a notification arriving mid-load does not start a second
	 * load.
	 */
	private boolean isLoading;
	private final int pageSize = 10;
	private final int page = 1;
	private TogetherSubjectInfoImpl subjectImpl;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Timestamp format for the creation date of posts added locally before the server assigns them
	 * an id.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Current user's id, read once in onCreate; fills in the author of locally added posts.
	 */
	private int iUserId;
	private ImageView comment_to_bottom_iv;
	private ImageView comment_to_top_iv;
	private ForumPostsATTTask forumPostsATTTask;
	/**
	 * Shared between the vote receiver, the vote callbacks and every finished load, which replaces
	 * it with a new instance each time.
	 */
	private TogetherVoteGetAllTask forumGetAllVoteTask;
	private TextView tvUnreadNotifyCount;
	private int unreadNotifiCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The vote receiver is registered for the whole fragment lifetime and only released in
        // onDestroy, while refreshReceiver is only built here and registered later in
        // onViewCreated.
        iUserId = XmppManager.getInstance().getUserId();
        getActivity().registerReceiver(getNewVoteBroadcastReceiver, new IntentFilter(RECEIVER_GET_VOTE));
        subjectImpl = (TogetherSubjectInfoImpl) getArguments().getSerializable("subjectImpl");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    // The running load is cancelled and its onCancelled called directly so its
                    // packet collector is cancelled at once; the new load then replaces it in
                    // loadForumPostsTask.
                    if (loadForumPostsTask != null) {
                        loadForumPostsTask.cancel(true);
                        loadForumPostsTask.onCancelled();
                    }
                    isLoading = true;
                    pullType = "down";
                    loading_progressbar.setVisibility(View.VISIBLE);
                    new LoadForumPostsTask().execute();
                } else {
                    // Single-item update: position defaults to -1 when the extra is missing, and
                    // nothing changes unless both the adapter and the post are present.
                    TogetherPostInfoImpl replyInfoImpl = (TogetherPostInfoImpl) intent.getSerializableExtra("postInfoImpl");
                    int position = intent.getIntExtra("position", -1);
                    if (postsAdapter != null && replyInfoImpl != null) {
                        postsAdapter.updateItem(replyInfoImpl, position);
                    }
                }
            }
        };

        // Registers the listener with the base class; handleNotification then filters by operation
        // and by this thread's ids.
        setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener() {
            @Override
            public void onNewNotification(NotificationInfoImpl notificationInfo) {
               handleNotification(notificationInfo);
            }
        }, true);
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onAttach(Activity activity) {
		// The adapter, toasts, dialogs and the refresh broadcast all use this activity, so the
		// host must be a FragmentActivity or this cast throws.
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_posts, container,
				false);
		forum_posts_plv = (PullToRefreshStickyListView) view
				.findViewById(R.id.forum_posts_plv);
		// Pulling stays disabled until the first load finishes; onPostExecute then enables it
		// according to whether there are items.
		forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		forum_posts_plv.getRefreshableView().setAreHeadersSticky(false);
		// The adapter is bound to the inner list wrapped by the sticky list, which is also the
		// list the jump buttons scroll.
		postsAdapter = new TogetherPostsAdapter(context, forum_posts_plv.getRefreshableView()
				.getWrappedList(), subjectImpl);
		forum_posts_plv.setAdapter(postsAdapter);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		comment_to_bottom_iv = (ImageView) view
				.findViewById(R.id.comment_to_bottom_iv);
		comment_to_top_iv = (ImageView) view
				.findViewById(R.id.comment_to_top_iv);
		tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
		tvUnreadNotifyCount.setVisibility(View.GONE);
		initEvent();
		return view;
	}

	private void handleNotification(NotificationInfoImpl notificationInfo) {
		// Content, vote and comment changes on this thread trigger a "down" reload only if no load
		// is running; delete operations close the host activity when they hit this thread, its
		// forum, or the group the forum belongs to.
		final String operation = notificationInfo.getJsonMessage().getOperate();
		if ("OverVote".equalsIgnoreCase(operation)||
			"AddVoteDetail".equalsIgnoreCase(operation) ||
			"EditVote".equalsIgnoreCase(operation) ||
			"CreateVote".equalsIgnoreCase(operation) ||
			"DeleteComment".equalsIgnoreCase(operation) ||
			"EditComment".equalsIgnoreCase(operation) 
			||"AddComment".equalsIgnoreCase(operation) 
			||"DelPost".equalsIgnoreCase(operation) 
			||"EditPost".equalsIgnoreCase(operation)
			||"Reply".equalsIgnoreCase(operation)
			||"EditComment".equalsIgnoreCase(operation)
			) {
			// The data id is compared with the thread id: an "AddComment" whose data id equals the
			// thread id reloads, any other id is ignored.
			if (subjectImpl != null && notificationInfo.getDataId() == subjectImpl.getTheradId()) {
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					new LoadForumPostsTask().execute();
				}
			}
		} else if ("DeleteThread".equalsIgnoreCase(operation)) {
			if (subjectImpl != null && subjectImpl.getTheradId() == notificationInfo.getDataId()) {
				getActivity().finish();
			}
		} else if ("DelForum".equalsIgnoreCase(operation)) {
			if (subjectImpl != null && subjectImpl.getForumId() == notificationInfo.getDataId()) {
				getActivity().finish();
			}
		} else if ("DelGroup".equalsIgnoreCase(operation)) {
			// The group id is not held on the subject, so it is looked up from the section table
			// by forum id and only the first matching row is compared.
			if (subjectImpl != null) {
				TogetherSectionProviderImpl postsProvider = DBHelper
						.getInstance().getProvider(
								TogetherSectionProviderImpl.class);
				List<TogetherSectionImpl> result = postsProvider
						.queryGroupId(subjectImpl.getForumId());
				if (result != null && result.size() > 0
						&& notificationInfo.getDataId() == result.get(0).getGroupId()) {
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// View teardown stops the load, clears adapter caches, cancels the vote fetch and releases
		// refreshReceiver; an exception from unregistering is only logged.
		if (loadForumPostsTask != null) {
			loadForumPostsTask.cancel(true);
		}

		if (postsAdapter != null) {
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
		// refreshReceiver lives per view and is released in onDestroyView; the first load starts
		// here with pullType at its last value, "down" on first creation.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_POSTS_REFRESH));
		new LoadForumPostsTask().execute();
		super.onViewCreated(view, savedInstanceState);
	}

	private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The task is created lazily on the first broadcast and reused afterwards, until a
			// finished load replaces it.
			if(forumGetAllVoteTask==null){
				forumGetAllVoteTask=new TogetherVoteGetAllTask(context, TogetherPostsFragment.this);
			}
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	};

	@Override
	public void onGetAllVoteComplete(ArrayList<TogetherVoteInfoImpl> result) {//主题投票
		if (postsAdapter != null) {
			if(result!=null) {
				// The first argument tells the adapter whether the current user started the
				// thread; this fragment is passed as both the vote and vote-end listener, so their
				// results return to the two callbacks below. A null result leaves the adapter's
				// votes unchanged.
				postsAdapter.setVoteInfo(subjectImpl.getUserId()== XmppManager.getInstance().getUserId(), result, this,this);
			}
		}
	}
	@Override
	public void onVoteComplete(boolean isSuccess) {
		// After a successful vote the votes are fetched again through the shared task, and the
		// adapter receives them in onGetAllVoteComplete.
		Toast.makeText(getActivity(), isSuccess?"操作成功":"操作失败", Toast.LENGTH_SHORT).show();
		if(isSuccess){//更新投票
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	}
	@Override
	public void onVoteEndComplete(boolean isSuccess) {
		// Ending a vote reports the same way and, on success, refetches votes just like
		// onVoteComplete.
		Toast.makeText(getActivity(), isSuccess?"操作成功":"操作失败", Toast.LENGTH_SHORT).show();
		if(isSuccess){//更新投票
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
		}
	}
	/**
	 * Reports whether a locally added post still waiting for its server id (negative post id) is
	 * near the top; the loop examines at most the first 11 items, since i counts 0 to 10 before
	 * the break. A negative id at index 10 is found, one at index 11 is not.
	 */
	public boolean hasFileIsUplading(){
		List<TogetherPostInfoImpl> list = postsAdapter.getList();
		if(list!=null){
			int i = 0;
			for (TogetherPostInfoImpl info : list) {
				if(info.getPostId()<0){
					return true;
				}
				if(i<10){
					i++;
					continue;
				}
				break;
			}
		}
		return false;
	}
	/**
	 * 添加一条含有附件的数据
	 * @param atts
	 */
	public void addAttTogetherPostInfoImpl(List<Attachment> atts){
		// The author's name and avatar come from the user table, so the current user's row must
		// exist there or the calls below throw.
		IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl userInfoImpl=userProvider.getUserById(iUserId);
		final TogetherPostInfoImpl info = new TogetherPostInfoImpl();
		info.setCreatedate(sdf.format(new Date()));
		info.setUserid(iUserId);
		info.setUserName(userInfoImpl.getUserName());
		info.setAvator(userInfoImpl.getAvatar());
		info.setAttachments(atts);
		final List<TogetherPostInfoImpl> newPostInfos = new ArrayList<TogetherPostInfoImpl>();
		// The list is rebuilt as first item, new post, then the rest, so the new post appears
		// directly under the thread header item.
		TogetherPostInfoImpl tinfo = postsAdapter.getItem(0);
		newPostInfos.add(tinfo);
		// Temporary ids are negative and distinct: with existing ids 0, -2 and 15 the minimum is
		// -2, so the new post gets -3; with no negative id, or at most one item, it gets -1.
		int postId = -1;
		if(postsAdapter.getList().size()>1){
			List<TogetherPostInfoImpl> infos = postsAdapter.getList();
			int minPostId = 0; 
			if(infos!=null){
				for (TogetherPostInfoImpl i : infos) {
					minPostId = Math.min(i.getPostId(), minPostId);
				}
				if(minPostId<0){//存在postId<0的项，取比此更小的
					postId = minPostId - 1;
				}
			}
		}
		info.setPostId(postId);
		newPostInfos.add(info);
		if(postsAdapter.getList()!=null){
			// subList(1, size) skips the first item, which was already added; like getItem(0)
			// above, this expects the adapter to hold at least one item.
			newPostInfos.addAll(postsAdapter.getList().subList(1, postsAdapter.getList().size()));
		}
		postsAdapter.setList(newPostInfos);
		postsAdapter.notifyDataSetChanged();
		
		final ContentProcessers pros = postsAdapter.getContentProcessers();
		// The processor key embeds the temporary id, e.g. "postInfo_-3" for the post above.
		final String key = "postInfo_" + postId;
		final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);
		// The upload starts one second later on the list view's message queue rather than inside
		// this call.
		forum_posts_plv.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ContentProcessers.ReplyContentProcesser processer = 
						pros.buildProcesser(key, pargs);
				
				// When the uploads finish, only ids that uploaded successfully are submitted; if
				// none did, no submit task starts and the post keeps its negative id.
				processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {
					@Override
					protected void onPreExecute() {}
					
					@Override
					protected void onPostExecute() {
						String attIds = processer.getUploadSuccessFileIds();
						if(attIds.length()>0){
							forumPostsATTTask = new ForumPostsATTTask(info,attIds);
							forumPostsATTTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[]{});
						}
					}
				});
				
				processer.uploadFiles();
			}
		}, 1000);
	}

	private void initEvent() {
		forum_posts_plv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StickyListHeadersListView> refreshView) {
						// The label shows the current date and time in abbreviated form as the
						// last-update time.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_TIME);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down also clears the unread badge and counter, just as tapping
						// the badge does.
						if (!isLoading) {
							tvUnreadNotifyCount.setVisibility(View.GONE);
							unreadNotifiCount = 0;
							isLoading = true;
							pullType = "down";
							new LoadForumPostsTask().execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StickyListHeadersListView> refreshView) {
						if (!isLoading) {
							isLoading = true;
							pullType = "up";
							new LoadForumPostsTask().execute();
						}
					}
				});

		comment_to_bottom_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forum_posts_plv.getRefreshableView().getWrappedList()
						.setSelection(postsAdapter.getCount() - 1);
			}
		});

		comment_to_top_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forum_posts_plv.getRefreshableView().getWrappedList()
						.setSelection(0);
			}
		});

		forum_posts_plv.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Jump buttons change only for lists above 30 items. The rows count the
						// pull header too: with 40 items, first 37 and 4 visible, 41 >= 41 hides
						// the bottom button.
						if (postsAdapter.getCount() > 30) {
							// Same thresholds as the check after each load: the top button shows
							// once the first visible row is past index 9, the bottom button hides
							// when the last row is in view.
							if (firstVisibleItem > 9) {
								comment_to_top_iv.setVisibility(View.VISIBLE);
							} else {
								comment_to_top_iv.setVisibility(View.GONE);
							}
							if (firstVisibleItem + visibleItemCount >= totalItemCount) {
								comment_to_bottom_iv.setVisibility(View.GONE);
							} else {
								comment_to_bottom_iv.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap clears the badge even when a load is already running, in which case no
				// new load starts.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					new LoadForumPostsTask().execute();
				}
				tvUnreadNotifyCount.setVisibility(View.GONE);
				unreadNotifiCount = 0;
			}
		});
	}

	@Override
	public void onDestroy() {
		// Both tasks also get onCancelled called directly, so the progress dialog is dismissed and
		// packet collectors cancelled at once; the vote receiver from onCreate is released here.
		if(forumPostsATTTask!=null){
			forumPostsATTTask.cancel(true);
			forumPostsATTTask.onCancelled();
		}
		if (loadForumPostsTask != null) {
			loadForumPostsTask.cancel(true);
			loadForumPostsTask.onCancelled();
		}
		getActivity().unregisterReceiver(getNewVoteBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (postsAdapter != null) {
			// Media playback in the list stops whenever the fragment pauses.
			postsAdapter.stopMediaPlay();
		}
		super.onPause();
	}
	/**
	 * Submits a locally added post whose attachments were uploaded: a SET packet carries post id 0
	 * and the comma-joined attachment ids, and a non-ERROR reply counts as success, after which
	 * the local post takes the server's id and global number, its files are copied locally, and a
	 * reload broadcast is sent.
	 */
	class ForumPostsATTTask extends AsyncTask<String, Void, String> {
		private final TogetherPostInfoImpl info;
		private final String attIds;
		private PacketCollector collector;
		private CProgressDialog dialog;
		
		public ForumPostsATTTask(TogetherPostInfoImpl info, String attIds) {
			this.attIds = attIds;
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
			if(dialog != null) {dialog.dismiss();}
			if(collector != null) {collector.cancel();}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			// Success broadcasts ACTION_FORUM_POSTS_REFRESH with isNeedReloadReply, which
			// refreshReceiver turns into a cancelled-and-restarted "down" load; null shows an
			// error tip over the activity's window.
			dialog.dismiss();
			if (result!=null) {
				Intent intent = new Intent(ACTION_FORUM_POSTS_REFRESH);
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
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Nothing is sent unless the connection is both authenticated and connected after
			// xmppPreExecute; otherwise the task returns null and reports failure.
			if(xm.isAuthenticated() && xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				TogetherPostPacket postsPacket = new TogetherPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(subjectImpl.getTheradId());
				ITogetherPostProvider postsProvider = DBHelper.getInstance().getProvider(ITogetherPostProvider.class);
				// The thread's newest stored time is sent along with the new post.
				String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
				postsInfo.setMaxTime(maxUpdateTime);
				
				ForumPostInfo postInfo = new ForumPostInfo();	
				postInfo.setPostId(0); 
				postInfo.setThreadId(subjectImpl.getTheradId());
				// 设置当前回复的附件ids
				postInfo.setAttachmentids(attIds);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);
				
				// The collector matches only the reply with this packet's id, and the wait is
				// bounded by Smack's reply timeout; a timeout or send error leaves response null
				// and the task fails.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(collector != null) {collector.cancel();}
				};
				// Only the first post of the first item in the reply is read for the server id and
				// global number; an empty reply still counts as success.
				if(response != null && response.getType() != IQ.IqType.ERROR){  
					TogetherPostPacket postReponse = (TogetherPostPacket)response;
					if(postReponse.getItemCount() > 0){
						ForumPostsInfo postsInfo1 = postReponse.getItems().get(0);
						List<ForumPostInfo> gs = postsInfo1.getPostInfos();
						if(gs.size() > 0){
							ForumPostInfo fp = gs.get(0);
							info.setPostId(fp.getPostId());
							info.setGlobalno(fp.getGlobalno());
						}
					}
					List<Attachment> atts = info.getAttachments();
					//复制文件
					if(atts!=null){
						for (Attachment att : atts) {
							// A file id "a1" with extension ".jpg" is copied to localRecordPath +
							// "a1.jpg"; missing source files are skipped and copy errors only
							// logged.
							String destPath = AttLocalPath.localRecordPath + att.fileid + att.fileext;
							try {
								File f = new File(att.localPath);
								if(f.exists()){
									FileUtil.copyFile(att.localPath, destPath);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());
					return "success";
				}
			}
			return null;
		}
	}
	/**
	 * Loads one page of posts for the current pullType, reading the fragment's pullType,
	 * postsAdapter and subjectImpl directly from its background thread.
	 */
	class LoadForumPostsTask extends
			AsyncTask<String, Void, List<TogetherPostInfoImpl>> {
		private PacketCollector collector;

		/**
		 * Calling execute() does not run this instance: it creates a fresh task, stores it in
		 * loadForumPostsTask so it can be cancelled, and runs that one on the shared thread pool.
		 */
		public void execute() {
			loadForumPostsTask = new LoadForumPostsTask();
			loadForumPostsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[]{});
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<TogetherPostInfoImpl> result){
			// isLoading is cleared first, so any later trigger can start a new load even if this
			// result is empty.
			isLoading = false;
			forum_posts_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			if (result != null && result.size() > 0) {
				// On "down" the result starts with the thread header item, and a placeholder with
				// viewType 1 goes in at index 1: [header, p1, p2] becomes [header, tip, p1, p2].
				if (pullType.equals("down")) {
					postsAdapter.clear();
					TogetherPostInfoImpl tipinfo = new TogetherPostInfoImpl();
					tipinfo.viewType = 1;
					result.add(1,tipinfo);
					postsAdapter.setList(result);
				} else {
					postsAdapter.addAll(result);
				}
				postsAdapter.notifyDataSetChanged();
			} else {
				// An empty "up" result means nothing older came back and is reported by toast; an
				// empty "down" result leaves the list as it was.
				if (!pullType.equals("down")) {
					Toast.makeText(context, "已加载全部数据",
							Toast.LENGTH_SHORT).show();
				}
			}
			// With items both pull directions are enabled; with none, only pull-down is.
			if (postsAdapter.getCount() > 0) {
				forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// Applies the scroll listener's thresholds to the new list right after the data
			// change.
			if (postsAdapter.getCount() > 30) {
				if (forum_posts_plv.getRefreshableView().getWrappedList()
						.getFirstVisiblePosition() > 9) {
					comment_to_top_iv.setVisibility(View.VISIBLE);
				} else {
					comment_to_top_iv.setVisibility(View.GONE);
				}
				int lastVisiablePosition = forum_posts_plv.getRefreshableView()
						.getWrappedList().getLastVisiblePosition();
				if (lastVisiablePosition >= postsAdapter.getCount() - 1) {
					comment_to_bottom_iv.setVisibility(View.GONE);
				} else {
					comment_to_bottom_iv.setVisibility(View.VISIBLE);
				}
			}
			
			// After every completed load, including an empty one, a new vote task replaces the
			// shared one and fetches the thread's votes.
			forumGetAllVoteTask = new TogetherVoteGetAllTask(context, TogetherPostsFragment.this);
			forumGetAllVoteTask.execute(subjectImpl.getTheradId());
			super.onPostExecute(result);
		}

		@Override
		protected List<TogetherPostInfoImpl> doInBackground(String... params) {
			ITogetherPostProvider postsProvider = DBHelper.getInstance()
					.getProvider(ITogetherPostProvider.class);
			List<TogetherPostInfoImpl> list = null;
			// MIN_VALUE stays as the bound only on "up" when the adapter is empty.
			int globalNo = Integer.MIN_VALUE;
			if (pullType.equals("down")) {
				// A full reload while online drops this thread's local posts first, so the max time
				// read next reflects the empty table. The server fetch then repopulates the table
				// before the local query.
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isAuthenticated() && xm.isConnected())
					postsProvider.deleteForumPostsBy(subjectImpl.getTheradId());
				String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
				loadRemoteForumPosts(maxUpdateTime, null);
				globalNo = postsProvider.getMaxGlobalNo(subjectImpl.getTheradId());
				list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, true);
			} else {
				// "Up" pages from the global number of the last adapter row, excluding it; if
				// fewer than 10 posts come back, say 4, older posts are requested from the server
				// with the thread's oldest stored time and the local query is repeated.
				if(postsAdapter.getList().size()>0) {
					globalNo = postsAdapter.getList()
							.get(postsAdapter.getCount() - 1).getGlobalno();
					list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
				}
				if (list == null || list.size() <= 0 || list.size() < 10) {
					String tminUpdateTime = postsProvider.getMinTime(subjectImpl.getTheradId());
					loadRemoteForumPosts(null, tminUpdateTime);
					list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
				}
			}
			return list;
		}

		/**
		 * Reads page 1 of 10 posts relative to globalNo (inclusive on "down"), first passing them
		 * to loadRemoteAttachments, then returns them with local attachments and comments filled
		 * in, preceded by the thread header item on "down".
		 */
		private List<TogetherPostInfoImpl> getLocalForumPostImpls(int threadId, int globalNo, boolean includeThisGlobalNo) {
			ITogetherPostProvider postsProvider = DBHelper.getInstance().getProvider(ITogetherPostProvider.class);
			List<TogetherPostInfoImpl> list = postsProvider.getAllForumPosts(
							threadId, globalNo, includeThisGlobalNo, 1, 10);

			loadRemoteAttachments(threadId, list);

			ITogetherCommentProvider commsProvider = DBHelper.getInstance().getProvider(ITogetherCommentProvider.class);
			List<TogetherPostInfoImpl> newlist = new ArrayList<TogetherPostInfoImpl>();
			//fill forum attachments
			if (pullType.equals("down") && subjectImpl!=null) {
				TogetherPostInfoImpl pinfo = new TogetherPostInfoImpl();
				List<Attachment> atts =LoadAttachments.loadLocalAtts(subjectImpl.getAttachmentids());
				if(atts!=null && atts.size()>0){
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
			
			for (TogetherPostInfoImpl postInfo : list) {
				// fill post attachments
				List<Attachment> fatts = LoadAttachments.loadLocalAtts(postInfo.getAttachmentids());
				if(fatts!=null && fatts.size()>0){
					postInfo.setAttachments(fatts);
				}
				// fill post comments
				List<TogetherCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
				// fill comment attachments
				for (TogetherCommentInfoImpl comm : comms) {
					List<Attachment> atts = LoadAttachments.loadLocalAtts(comm.getAttachmentIds());
					if(atts!=null && atts.size()>0){
						comm.setAttachments(atts);
					}
				}
				postInfo.setComments(comms);
				newlist.add(postInfo);
			}
			return newlist;
		}
		/**
		 * 下载附件
		 * @param list
		 */
		private void loadRemoteAttachments(int threadId, List<TogetherPostInfoImpl> list){
			ITogetherCommentProvider commsProvider = DBHelper.getInstance().getProvider(ITogetherCommentProvider.class);
			StringBuffer attIdsSb = new StringBuffer();
			if(pullType.equals("down") && subjectImpl != null) {
				if(!Util.isNullOrEmpty(subjectImpl.getAttachmentids())){
					attIdsSb.append(subjectImpl.getAttachmentids()).append(",");
				}
			}
			for (TogetherPostInfoImpl postInfo : list) {				
				if(postInfo.getAttachmentids() !=null){
					attIdsSb.append(postInfo.getAttachmentids()).append(",");
				}
				List<TogetherCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
				// fill comment attachments
				for (TogetherCommentInfoImpl comm : comms) {					
					if(comm.getAttachmentIds() !=null){
						attIdsSb.append(comm.getAttachmentIds()).append(",");
					}
				}
			}
			String attIds = null;
			if(attIdsSb.length()>0){
				// Every id group is followed by a comma, so the last one is dropped: subject "3,4"
				// and a post "7" give "3,4,7," then "3,4,7". If nothing was appended, null is
				// passed on.
				attIds = attIdsSb.substring(0,attIdsSb.length()-1);
			}
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if(xm.isAuthenticated() && xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());
			}
		}

		/**
		 * Sends a GET for this thread's posts bounded by one time value and waits for the matching
		 * reply.
		 */
		private void loadRemoteForumPosts(String maxUpdateTime,
				String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherPostPacket postsPacket = new TogetherPostPacket();
				postsPacket.setType(IQ.IqType.GET);
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(subjectImpl.getTheradId());
				if (pullType.equals("down")) {
					// Without a stored newest time, as right after the online delete in
					// doInBackground, the bound is a min time ten days from now: requested on the
					// 1st, it becomes the 11th at the same clock time.
					if (Util.isNullOrEmpty(maxUpdateTime)) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, 10);
						postsInfo.setMinTime(format.format(cal.getTime()));
					} else {
						postsInfo.setMaxTime(maxUpdateTime);
					}
				} else {
					// "Up" sends the thread's oldest stored time as the min time.
					postsInfo.setMinTime(minUpdateTime);
				}
				postsPacket.addItem(postsInfo);

				// Held in the task's field so onCancelled can cancel it; the finally block below
				// cancels it whatever the outcome.
				collector = conn.createPacketCollector(new PacketIDFilter(
						postsPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TogetherPostPacket packet = (TogetherPostPacket) response;
					
				}
			}
		}

	}
}
