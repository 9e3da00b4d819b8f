/*
 * Shows one society thread as a pull-to-refresh list of posts, each with its comments, votes and
 * attachments, and lets the user post a reply made of attachments. Every load runs in
 * LoadSocietyPostsTask: it asks the server over XMPP for posts newer or older than the local ones,
 * then reads one page back from the local database and places the thread's opening post (globalno
 * 0) first. The isLoading and pullType fields are shared between the UI callbacks and that task,
 * and they decide whether the result replaces or extends the list. Broadcasts, server
 * notifications and the vote and end-vote callbacks all end by reloading the posts or the votes.
 * Each finished post load also fetches the votes.
 */
package com.cms.activity.fragment;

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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.societytask.SocietyVoteEndTask;
import com.cms.activity.utils.societytask.SocietyVoteGetAllTask;
import com.cms.activity.utils.societytask.SocietyrVoteTask;
import com.cms.adapter.SocietyPostAdapter;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseApplication;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.FileUtil;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISocietyCommentProvider;
import com.cms.db.ISocietyPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SocietyCommentInfoImpl;
import com.cms.db.model.SocietyPostInfoImpl;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.EnumClients;
import com.cms.db.provider.SocietyCommentProviderImpl;
import com.cms.db.provider.SocietyPostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPostPacket;
import com.cms.xmpp.packet.model.SocietyPostInfo;
import com.cms.xmpp.packet.model.SocietyPostsInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 显示论坛详细
 * 
 */
public class SocietyPostsFragment extends NotificationEventSocietyBaseFragment implements SocietyVoteGetAllTask.OnGetAllVoteCompleteListener, SocietyrVoteTask.OnVoteCompleteListener, SocietyVoteEndTask.OnVoteEndCompleteListener {

	private PullToRefreshStickyListView forum_posts_plv;

	/**
	 * Holds the task most recently started through LoadSocietyPostsTask.execute(), so the refresh
	 * broadcast and onDestroyView can cancel it.
	 */
	private LoadSocietyPostsTask loadForumPostsTask;

	/**
	 * Created in onCreateView; the null checks on it cover broadcasts or callbacks that arrive
	 * before the view exists.
	 */
	private SocietyPostAdapter postsAdapter;

	public static final int GLOBALNO_FRIST = 0;

	public static final String RECEIVER_GET_VOTE = "receive_get_vote";

	/**
	 * Either "down" (reload from the newest posts) or "up" (append older posts); it is set before
	 * each load and read by both doInBackground and onPostExecute of the running task.
	 */
	private String pullType = "down";

	/**
	 * The local query always asks for page 1 of pageSize rows and moves through the thread by a
	 * globalno cursor, so 10 is also the threshold below which an up-pull asks the server for
	 * older posts.
	 */
	private final int pageSize = 10;
	private final int page = 1;
	/**
	 * Set true before a load starts and false in onPostExecute; the pull listeners and
	 * notification handling start no new load while it is true.
	 */
	private boolean isLoading;

	private ProgressBar loading_progressbar;

	private ImageView comment_to_bottom_iv;
	private ImageView comment_to_top_iv;

	public static String ACTION_FORUM_POSTS_REFRESH = "ACTION_FORUM_POSTS_REFRESH";

	private FragmentActivity context;

	/**
	 * The thread shown, read from the "subjectImpl" argument; its thread id keys every server
	 * request and local query here.
	 */
	private SocietyThreadInfoImpl threadImpl;

	private BroadcastReceiver refreshReceiver;

	private int iUserId;

	/**
	 * Formats the creation time of the local placeholder post built by addAttSocietyPostInfoImpl.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SocietyVoteGetAllTask societyGetAllVoteTask;
	
	/**
	 * The current user's society profile; isnotreply == 1 disables replying in the adapter.
	 */
	private SocietyUserInfo myInfo;

	/**
	 * On a RECEIVER_GET_VOTE broadcast, re-fetches all votes of this thread, creating the vote
	 * task on first use and reusing it afterwards.
	 */
	private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (societyGetAllVoteTask == null) {
				societyGetAllVoteTask = new SocietyVoteGetAllTask(context, SocietyPostsFragment.this);
			}
			societyGetAllVoteTask.execute((int) threadImpl.getThreadid());
		};
	};

	/**
	 * Registers both receivers before super.onCreate, and onDestroy unregisters them, so they live
	 * as long as the fragment instance. getArguments() must hold a SocietyThreadInfoImpl under
	 * "subjectImpl", or the cast and later thread id reads fail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.iUserId = XmppManager.getInstance().getUserId();
		this.getActivity().registerReceiver(getNewVoteBroadcastReceiver, new IntentFilter(RECEIVER_GET_VOTE));
		threadImpl = (SocietyThreadInfoImpl) getArguments().getSerializable("subjectImpl");
		myInfo = BaseApplication.societyUserInfo;
		// The broadcast carries either isNeedReloadReply=true, which asks for a full reload, or a
		// serialized SocietyPostInfoImpl with its list position, which asks for a single row to be
		// replaced.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
				// A full reload is forced here without checking isLoading, cancelling any running
				// load first; otherwise one post is replaced at the sent position, -1 if none was sent.
				if (isNeedReloadReply) {
					if (loadForumPostsTask != null) {
						loadForumPostsTask.cancel(true);
					}
					SocietyPostsFragment.this.isLoading = true;
					SocietyPostsFragment.this.pullType = "down";
					loading_progressbar.setVisibility(View.VISIBLE);
					new LoadSocietyPostsTask().execute();
				} else {
					SocietyPostInfoImpl replyInfoImpl = (SocietyPostInfoImpl) intent.getSerializableExtra("postInfoImpl");
					int position = intent.getIntExtra("position", -1);

					if (postsAdapter != null && replyInfoImpl != null) {
						postsAdapter.updateItem(replyInfoImpl, position);
					}
				}
			}
		};
		this.getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_POSTS_REFRESH));

		// Server notifications are routed to handleNotification, which reloads the thread or
		// closes the screen.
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

		// The host activity must be a FragmentActivity, or this cast throws; the field is used as
		// the context for the adapter, toasts and the vote task.
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_forum_posts, container, false);

		forum_posts_plv = (PullToRefreshStickyListView) view.findViewById(R.id.forum_posts_plv);
		// Pulling stays disabled until the first load finishes; onPostExecute then enables both
		// directions, or only pull-down when the list is empty.
		forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		forum_posts_plv.getRefreshableView().setAreHeadersSticky(false);

		postsAdapter = new SocietyPostAdapter(context, forum_posts_plv.getRefreshableView().getWrappedList(), threadImpl);
		// A myInfo of null leaves replying enabled.
		if (myInfo != null && myInfo.getIsnotreply() == 1) {
			postsAdapter.setIsReply(false);
		}

		forum_posts_plv.setAdapter(postsAdapter);

		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

		comment_to_bottom_iv = (ImageView) view.findViewById(R.id.comment_to_bottom_iv);
		comment_to_top_iv = (ImageView) view.findViewById(R.id.comment_to_top_iv);

		initEvent();

		return view;
	}

	/**
	 * Cancels any running load so its onPostExecute does not touch views that are going away, then
	 * frees the adapter's view and content-processor caches.
	 */
	@Override
	public void onDestroyView() {

		if (loadForumPostsTask != null) {
			loadForumPostsTask.cancel(true);
		}
		if (postsAdapter != null) {
			postsAdapter.clearViewCache();
			postsAdapter.clearProcesserCache();
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receivers added in onCreate; unregistering one that was never registered
		// would throw, so the two methods must stay paired.
		this.getActivity().unregisterReceiver(getNewVoteBroadcastReceiver);
		this.getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The first load runs with the default pullType "down", so the list opens on the newest
		// posts with the thread's opening post on top.
		new LoadSocietyPostsTask().execute();

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onGetAllVoteComplete(ArrayList<SocietyVoteInfoImpl> result) {
		// The first flag tells the adapter whether the current user wrote the thread; this and
		// this serve as the vote and end-vote listeners.
		if (postsAdapter != null && result != null) {
			postsAdapter.setVoteInfo(threadImpl.getUserid() == XmppManager.getInstance().getUserId(), result, this, this);
		}
	}

	/**
	 * Any vote, thread, post or comment change reloads the list from the top, but only when the
	 * notification's data id equals this thread's id and no load is running. A deleted society or
	 * thread closes the screen when the id matches the thread's society or the thread itself.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		// 发贴的通知
		String operation = info.getJsonMessage().getOperate();
		if ("CreateVote".equalsIgnoreCase(operation) || "EditVote".equalsIgnoreCase(operation) || "CreateVoteItem".equalsIgnoreCase(operation)
				|| "EditVoteItem".equalsIgnoreCase(operation) || "AddVoteDetail".equalsIgnoreCase(operation) || "OverVote".equalsIgnoreCase(operation)

				|| "EditThread".equalsIgnoreCase(operation)

				|| "AddPost".equalsIgnoreCase(operation) || "EditPost".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation)

				|| "AddComment".equalsIgnoreCase(operation) || "EditComment".equalsIgnoreCase(operation) || "DelComment".equalsIgnoreCase(operation)) {

			// A notification that arrives during a load is dropped, not queued, so it is reflected
			// only if the running load picks up the change.
			if (threadImpl.getThreadid() == info.getDataId() && !isLoading) {

				isLoading = true;
				pullType = "down";
				new LoadSocietyPostsTask().execute();
			}

		} else if ("DelSociety".equalsIgnoreCase(operation)) {
			// 删除群组,退出贴子详细页
			if (threadImpl.getSocietyid() == info.getDataId()) {
				getActivity().finish();
			}

		} else if ("DelThread".equalsIgnoreCase(operation)) {
			// 删除贴子,退出贴子详细页
			if (threadImpl.getThreadid() == info.getDataId()) {
				getActivity().finish();
			}
		}
	}

	/**
	 * After a successful vote the thread's votes are fetched again through the shared vote task; a
	 * failed vote only shows the toast.
	 */
	@Override
	public void onVoteComplete(boolean isSuccess) {
		// 投票
		Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
		if (isSuccess) {
			societyGetAllVoteTask.execute((int) threadImpl.getThreadid());
		}
	}

	@Override
	public void onVoteEndComplete(boolean isSuccess) {
		// 结束投票
		Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
		if (isSuccess) {
			societyGetAllVoteTask.execute((int) threadImpl.getThreadid());
		}
	}

	/** 添加附件到回复照片 */
	public void addAttSocietyPostInfoImpl(List<Attachment> atts) {

		// Builds a local placeholder post for the current user at once, so the reply shows before
		// its attachments are uploaded. The user row must exist in the local database, or the name
		// lookup fails.
		IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		final UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);

		final SocietyPostInfoImpl info = new SocietyPostInfoImpl();
		info.setCreatetime(sdf.format(new Date()));
		info.setUserid(iUserId);
		info.setUserName(userInfoImpl.getUserName());
		info.setAvator(userInfoImpl.getAvatar());
		info.setAttachments(atts);

		ArrayList<SocietyPostInfoImpl> newPostInfos = new ArrayList<SocietyPostInfoImpl>();

		// Temporary ids are negative so they never clash with server ids. The new id is one below
		// the smallest id in the list, or -1 when nothing is negative: ids 5, 7 and -2 give -3;
		// ids 5 and 7 give -1.
		int postId = -1;
		int minPostId = 0;
		// Row 0 must exist here; it is the thread's opening post and stays first.
		SocietyPostInfoImpl tinfo = postsAdapter.getItem(0);
		newPostInfos.add(tinfo);
		// With a single row there are no earlier placeholders, so the scan is skipped and the id
		// stays -1.
		if (postsAdapter.getList().size() > 1) {

			List<SocietyPostInfoImpl> infos = postsAdapter.getList();
			if (infos != null) {

				for (SocietyPostInfoImpl i : infos) {

					minPostId = Math.min(i.getPostid(), minPostId);
				}
				if (minPostId < 0) {
					postId = minPostId - 1;
				}
			}
		}
		// A globalno of -1 marks the post as not yet known to the server; SocietyPostsATTTask
		// replaces it and the id with the server's values.
		info.setGlobalno(-1);
		info.setPostid(postId);
		
		// The new list is the opening post, then the placeholder, then every older row from index
		// 1 on, so the reply appears directly under the opening post.
		newPostInfos.add(info);
		if(postsAdapter.getList() != null){
		
			newPostInfos.addAll(postsAdapter.getList().subList(1, postsAdapter.getList().size()));
		}

		postsAdapter.setList(newPostInfos);
		postsAdapter.notifyDataSetChanged();

		final ContentProcessers pros = postsAdapter.getContentProcessers();
		// The processor key is built from the temporary post id, so each placeholder gets its own
		// upload processor.
		final String key = "postInfo_" + postId;
		final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);

		// Upload starts after one second, on the list's view thread, with the content processor
		// that the adapter holds for this post id.
		forum_posts_plv.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
				processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected void onPostExecute() {
						// Only ids of files that uploaded successfully are sent; if none uploaded,
						// no post is created on the server and the placeholder stays in the list.
						String attIds = processer.getUploadSuccessFileIds();
						if (attIds.length() > 0) {
							loading_progressbar.setVisibility(View.VISIBLE);
							new SocietyPostsATTTask(info, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}
				});
				processer.uploadFiles();
			}

		}, 1000);
	}

	/**
	 * Creates the reply post on the server from the uploaded attachment ids, then copies the
	 * server's post id and globalno onto the placeholder and files the attachments locally.
	 */
	class SocietyPostsATTTask extends AsyncTask<String, Void, String> {

		private final SocietyPostInfoImpl info;
		private final String attIds;
		private PacketCollector collector;

		public SocietyPostsATTTask(SocietyPostInfoImpl info, String attIds) {
			this.attIds = attIds;
			this.info = info;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result means the server accepted the post; the list is then marked
			// refreshing, otherwise an error tip is shown over the activity's window.
			loading_progressbar.setVisibility(View.GONE);
			if (result != null) {
				forum_posts_plv.setRefreshing();
			} else {
				Activity act = (Activity) context;
				DialogUtils.showTips(act.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// Sends the request only when XMPP is both authenticated and connected; otherwise it
			// returns null, which onPostExecute shows as a failure.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				
				SocietyPostPacket postsPacket = new SocietyPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				SocietyPostsInfo postsInfo = new SocietyPostsInfo();
				postsInfo.setThreadid((int) threadImpl.getThreadid());
				// postid 0 inside an isadd 1 item asks the server to create a new post rather than
				// edit one.
				postsInfo.setIsadd(1);// 1-新增，0-修改
				SocietyPostInfo postInfo = new SocietyPostInfo();
				postInfo.setPostid(0);// 0-新增，>0修改
				postInfo.setThreadid((int) threadImpl.getThreadid());// thread
																		// id
				postInfo.setClient(EnumClients.android.getValue());

				postInfo.setAttids(attIds);

				postsInfo.addPost(postInfo);
				postsPacket.addItem(postsInfo);
				/** 用PacketCollector来得到结果 */
				this.collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));

				// The reply is matched by packet id and waited for up to Smack's reply timeout;
				// the collector is cancelled in every case so it does not keep collecting packets.
				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// A missing or ERROR reply leaves the placeholder untouched and yields null. Any
				// other reply counts as success even when it carries no post, in which case the
				// ids stay temporary.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					SocietyPostPacket postReponse = ((SocietyPostPacket) response);
					if (postReponse.getItemCount() > 0) {
						SocietyPostsInfo postsInfo1 = postReponse.getItems().get(0);
						List<SocietyPostInfo> gs = postsInfo1.getPosts();
						if (gs.size() > 0) {
							SocietyPostInfo fp = gs.get(0);
							info.setPostid((int) fp.getPostid());
							info.setGlobalno(fp.getGlobalno());
						}
					}
					// 把tempidpath的文件拷贝到attpath中去
					List<Attachment> atts = info.getAttachments();
					// Each attachment with a local file is copied to localRecordPath plus file id
					// plus extension; a failed copy is printed and skipped, so the remaining files
					// are still copied.
					if (atts != null) {
						for (Attachment att : atts) {
							String destPath = AttLocalPath.localRecordPath + att.fileid + att.fileext;
							try {
								File f = new File(att.localPath);
								if (f.exists()) {
									FileUtil.copyFile(att.localPath, destPath);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					LoadAttachments.loadRemoteAtts(collector, conn, attIds, (int) threadImpl.getThreadid());

					return "success";
				}
			}
			return null;
		}
	}

	/** 获取论坛贴子列表任务 */
	class LoadSocietyPostsTask extends AsyncTask<String, Void, List<SocietyPostInfoImpl>> {

		/**
		 * The collector of the latest server request; loadRemoteAttachments passes it on to
		 * LoadAttachments.
		 */
		private PacketCollector collector;

		/**
		 * This no-argument execute hides AsyncTask's varargs execute: it starts a new task
		 * instance, keeps it in loadForumPostsTask for cancelling, and runs it on the shared
		 * dual-thread executor.
		 */
		public void execute() {

			loadForumPostsTask = new LoadSocietyPostsTask();
			loadForumPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}

		@Override
		protected void onPostExecute(List<SocietyPostInfoImpl> result) {

			// Runs on the UI thread; it clears isLoading first so a pull made after this point can
			// start a new load.
			isLoading = false;

			forum_posts_plv.onRefreshComplete();

			loading_progressbar.setVisibility(View.GONE);
			// A down-pull replaces the whole list, an up-pull appends. An empty result on an
			// up-pull means nothing older exists and shows a toast; an empty down result leaves
			// the list unchanged.
			if (result != null && result.size() > 0) {

				if (pullType.equals("down")) {

					postsAdapter.clear();
					postsAdapter.setList(result);

				} else {

					postsAdapter.addAll(result);

				}
				postsAdapter.notifyDataSetChanged();
			} else if (!pullType.equals("down")) {

				Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
			}

			if (postsAdapter.getCount() > 0) {

				forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);

			} else {

				forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			// The jump-to-top and jump-to-bottom buttons are only managed above 30 rows. Top shows
			// once more than 9 rows are scrolled past; bottom hides when the last visible position
			// reaches the last adapter row.
			if (postsAdapter.getCount() > 30) {// > 30

				if (((StickyListHeadersListView) forum_posts_plv.getRefreshableView()).getWrappedList().getFirstVisiblePosition() > 9) {// > page size

					comment_to_top_iv.setVisibility(View.VISIBLE);

				} else {

					comment_to_top_iv.setVisibility(View.GONE);
				}

				int lastVisiablePosition = ((StickyListHeadersListView) forum_posts_plv.getRefreshableView()).getWrappedList().getLastVisiblePosition();

				if (lastVisiablePosition >= postsAdapter.getCount() - 1) {

					comment_to_bottom_iv.setVisibility(View.GONE);

				} else {

					comment_to_bottom_iv.setVisibility(View.VISIBLE);
				}
			}
			// Every finished post load, successful or not, also refreshes the votes through the
			// one reused vote task.
			if (societyGetAllVoteTask == null) {
				societyGetAllVoteTask = new SocietyVoteGetAllTask(context, SocietyPostsFragment.this);
			}
			societyGetAllVoteTask.execute((int) threadImpl.getThreadid());
			super.onPostExecute(result);
		}

		@Override
		protected List<SocietyPostInfoImpl> doInBackground(String... params) {

			SocietyPostProviderImpl postsProvider = (SocietyPostProviderImpl) DBHelper.getInstance().getProvider(ISocietyPostProvider.class);

			List<SocietyPostInfoImpl> list = null;

			int globalNo = Integer.MIN_VALUE;

			// Down: pull posts newer than the newest local update time into the server request,
			// then read the newest page locally, including the row at the highest globalno.
			if (pullType.equals("down")) {// 下拉刷新:最后一层的globalNo

				String maxUpdateTime = postsProvider.getMaxTime((int) threadImpl.getThreadid());
				loadRemoteSocietyPosts(maxUpdateTime, null);

				globalNo = postsProvider.getMaxGlobalNo((int) threadImpl.getThreadid());

				list = getLocalSocietyPostImpls(threadImpl.getThreadid(), globalNo, true);

			} else {// 上拉加载更多

				// Up: the last row's globalno is the cursor for rows beyond it. With an empty
				// list, globalNo stays Integer.MIN_VALUE and no local read happens before the
				// server request.
				if (postsAdapter.getList().size() > 0) {

					globalNo = postsAdapter.getList().get(postsAdapter.getCount() - 1).getGlobalno();
					list = getLocalSocietyPostImpls(threadImpl.getThreadid(), globalNo, false);
				}

				// Fewer than pageSize local rows (10) triggers a server request for posts older
				// than the oldest local update time, then the same local query runs again.
				if (list == null || list.size() <= 0 || list.size() < 10) {

					String tminUpdateTime = postsProvider.getMinTime((int) threadImpl.getThreadid());
					loadRemoteSocietyPosts(null, tminUpdateTime);
					list = getLocalSocietyPostImpls(threadImpl.getThreadid(), globalNo, false);
				}
			}

			return list;
		}

		/**
		 * Reads one page of posts for the cursor and, when includeThisGlobalNo is set, adds the
		 * opening post (globalno 0) in front. It fetches remote attachments for the page, then
		 * gives each post its comments and the attachments that exist locally. Null rows are
		 * dropped, and the globalno-0 post is moved to the front with the thread title.
		 */
		private List<SocietyPostInfoImpl> getLocalSocietyPostImpls(long threadId, int globalNo, boolean includeThisGlobalNo) {

			SocietyPostProviderImpl postsProvider = (SocietyPostProviderImpl) DBHelper.getInstance().getProvider(ISocietyPostProvider.class);
			List<SocietyPostInfoImpl> list = postsProvider.getAllSocietyPosts((int) threadId, globalNo, includeThisGlobalNo, page, pageSize);

			if (includeThisGlobalNo) {

				list.add(0, postsProvider.getSocietyPostInfoByGlobalNo((int) threadId, 0));
			}
			loadRemoteAttachments((int) threadId, list);

			SocietyCommentProviderImpl commsProvider = (SocietyCommentProviderImpl) DBHelper.getInstance().getProvider(ISocietyCommentProvider.class);
			SocietyPostInfoImpl postInfo;
			List<SocietyCommentInfoImpl> comms;
			List<SocietyPostInfoImpl> newlist = new ArrayList<SocietyPostInfoImpl>();
			for (Iterator<SocietyPostInfoImpl> iter = list.iterator(); iter.hasNext();) {
				postInfo = iter.next();
				if (null != postInfo) {

					// 附件列表需要过滤没有本地路径的附件,并重新设进去
					List<Attachment> fatts = LoadAttachments.loadLocalAtts(postInfo.getAttachmentids());
					// The attachment list is replaced only when local files exist for it;
					// otherwise the post keeps whatever attachments it already held.
					if (fatts != null && fatts.size() > 0) {

						postInfo.setAttachments(fatts);
					}

					comms = commsProvider.getAllSocietyComments(postInfo.getPostid());
					for (SocietyCommentInfoImpl comm : comms) {

						// 评论列表的附件需要过滤没有本地路径的附件,并重新设进去
						List<Attachment> atts = LoadAttachments.loadLocalAtts(comm.getAttachmentids());
						if (atts != null && atts.size() > 0) {

							comm.setAttachments(atts);
						}
					}
					postInfo.setComments(comms);
					// The opening post takes the thread's title and goes to index 0, whatever its
					// position in the query result.
					if (postInfo.getGlobalno() == 0) {

						postInfo.setTitle(threadImpl.getTitle());
						newlist.add(0, postInfo);

					} else {

						newlist.add(postInfo);
					}
				}
			}
			return newlist;
		}

		/**
		 * Joins the attachment ids of every post and of each post's comments into one
		 * comma-separated string and asks the server for them in one call. Ids "a,b" and "c"
		 * become "a,b,c," and then "a,b,c".
		 */
		private void loadRemoteAttachments(int threadId, List<SocietyPostInfoImpl> list) {

			SocietyCommentProviderImpl commsProvider = (SocietyCommentProviderImpl) DBHelper.getInstance().getProvider(ISocietyCommentProvider.class);
			SocietyPostInfoImpl postInfo;

			StringBuffer attIdsSb = new StringBuffer();
			String attIds = null;
			List<SocietyCommentInfoImpl> comms;
			for (Iterator<SocietyPostInfoImpl> iter = list.iterator(); iter.hasNext();) {
				postInfo = iter.next();
				if (null != postInfo) {

					if (postInfo.getAttachmentids() != null) {
						attIdsSb.append(postInfo.getAttachmentids()).append(",");
					}

					comms = commsProvider.getAllSocietyComments(postInfo.getPostid());
					for (SocietyCommentInfoImpl comm : comms) {

						if (comm.getAttachmentids() != null) {

							attIdsSb.append(comm.getAttachmentids()).append(",");
						}
					}
				}
			}

			// With no ids at all, attIds stays null and is passed on as null.
			if (attIdsSb.length() > 0) {
				attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
			}

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LoadAttachments.loadRemoteAtts(this.collector, conn, attIds, (int) threadImpl.getThreadid());
			}
		}

		/**
		 * Sends one GET for this thread with isread 1, bounded by maxtime on a down-pull or by
		 * mintime on an up-pull; only one bound is set, chosen by pullType, not by which argument
		 * is non-null.
		 */
		private void loadRemoteSocietyPosts(String maxUpdateTime, String minUpdateTime) {

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				SocietyPostPacket postsPacket = new SocietyPostPacket();
				postsPacket.setType(IQ.IqType.GET);
				SocietyPostsInfo postsInfo = new SocietyPostsInfo();
				postsInfo.setThreadid((int) threadImpl.getThreadid());
				postsInfo.setIsread(1);
				if (pullType.equals("down")) {
					// 下拉更新
					postsInfo.setMaxtime(maxUpdateTime);

				} else {
					// 底部加载更多
					postsInfo.setMintime(minUpdateTime);
				}
				postsPacket.addItem(postsInfo);

				/** 用PacketCollector来得到结果 */
				this.collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// The reply's posts are not read here; callers read the local database afterwards.
				if (response != null && response.getType() != IQ.IqType.ERROR) {

					SocietyPostPacket packet = ((SocietyPostPacket) response);

				}

			}

		}
	}

	/**
	 * Binds the pull callbacks, which start a load in their direction unless one is running, the
	 * two jump buttons and the scroll listener that shows or hides those buttons.
	 */
	private void initEvent() {

		forum_posts_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {

				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull made during a load starts nothing.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					new LoadSocietyPostsTask().execute();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {

				if (!isLoading) {

					isLoading = true;
					pullType = "up";
					new LoadSocietyPostsTask().execute();
				}
			}

		});

		// Jumps to the last adapter row.
		this.comment_to_bottom_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((StickyListHeadersListView) forum_posts_plv.getRefreshableView()).getWrappedList().setSelection(postsAdapter.getCount() - 1);
			}
		});
		this.comment_to_top_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((StickyListHeadersListView) forum_posts_plv.getRefreshableView()).getWrappedList().setSelection(0);
			}
		});

		// Mirrors the button rules in onPostExecute, using scroll positions in place of the list's
		// visible positions.
		forum_posts_plv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (postsAdapter.getCount() > 30) {// > 30

					if (firstVisibleItem > 9) {// > page size

						comment_to_top_iv.setVisibility(View.VISIBLE);

					} else {

						comment_to_top_iv.setVisibility(View.GONE);
					}

					// Hide the to-bottom button once the last row is reached; the rows count the
					// pull header too: with 40 rows, first 32 and 9 visible gives 41 >= 41.
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {

						comment_to_bottom_iv.setVisibility(View.GONE);

					} else {

						comment_to_bottom_iv.setVisibility(View.VISIBLE);
					}
				}
			}

		});
	}

	@Override
	public void onPause() {
		// Stops any media the adapter is playing when the screen leaves the foreground.
		if (postsAdapter != null) {
			postsAdapter.stopMediaPlay();
		}
		super.onPause();
	}
	
	/**
	 * Enables or disables replying and redraws the rows; it must only be called after onCreateView
	 * has created the adapter.
	 */
	public void changeReplyState(boolean able) {
		postsAdapter.setIsReply(able);
		postsAdapter.notifyDataSetChanged();
	}
}
