/*
 * Shows one repair request as a thread: the request itself as the first row, then its replies with
 * comments, attachments and votes, plus a way to post an attachment-only reply. LoadForumPostsTask
 * asks the server over XMPP for newer ("down") or older ("up") posts, then reads a page of ten
 * from the local database into the adapter, and every finished load starts a vote fetch. The
 * shared fields isLoading and pullType decide whether a load may start and which way it goes.
 * Notifications and the reload broadcast end in a "down" load, and deleting the thread, forum or
 * group closes the activity.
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
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuPostsAdapter;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteGetAllTask;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteTask;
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
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuCommentProviderImpl;
import com.cms.db.provider.CorpBaoXiuPostProviderImpl;
import com.cms.db.provider.CorpBaoXiuSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuPostPacket;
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
 * 报修的详情
 */
public class CorpBaoXiuPostsFragment extends NotificationEventForumBaseFragment implements CorpBaoXiuVoteGetAllTask.OnGetAllVoteCompleteListener, CorpBaoXiuVoteTask.OnVoteCompleteListener, CorpBaoXiuVoteEndTask.OnVoteEndCompleteListener {

    //获取投票信息的广播
    public static final String RECEIVER_GET_VOTE = "receive_get_vote";
    private CorpBaoXiuPostsAdapter postsAdapter;
    /**
     * Action of the broadcast handled by refreshReceiver; with extra isBaoXiuReloadReply true it
     * forces a full "down" reload, otherwise it carries postInfoImpl and position to replace a
     * single row.
     */
    public static String ACTION_FORUM_POSTS_REFRESH = "ACTION_FORUM_POSTS_REFRESH";
    /**
     * Kept so onDestroy can cancel an attachment submission still in flight.
     */
    private ForumPostsATTTask forumPostsATTTask;
    private FragmentActivity context;
    /**
     * The load that is actually running; LoadForumPostsTask.execute stores each started task here
     * so later reloads and teardown can cancel it.
     */
    private LoadForumPostsTask loadForumPostsTask;
    /**
     * Either "down" (read from the newest posts and replace the list) or "up" (page in older posts
     * and append); each LoadForumPostsTask copies it when constructed, so it must be set before
     * the task is created.
     */
    private String pullType = "down";
    private PullToRefreshStickyListView forum_posts_plv;
    private ImageView comment_to_bottom_iv;
    private ImageView comment_to_top_iv;
    /**
     * Set before a load starts and cleared in LoadForumPostsTask.onPostExecute; the pull, tap and
     * notification handlers check it so they don't start a second load while one is pending.
     */
    private boolean isLoading;
    private ProgressBar loading_progressbar;
    /**
     * Row count passed to the local query; an "up" load that finds fewer than ten rows locally
     * also asks the server for older posts.
     */
    private final int pageSize = 10;
    /**
     * The local query is always asked for its first page; paging moves the globalno cursor
     * instead.
     */
    private final int page = 1;
    private int iUserId;
    private BroadcastReceiver refreshReceiver;
    private TextView tvUnreadNotifyCount;
    private int unreadNotifiCount;
    /**
     * The thread being shown, read from the fragment arguments in onCreate; its thread id keys
     * every query, request and vote fetch.
     */
    private CorpBaoXiuSubjectInfoImpl subjectImpl;
    /**
     * Formats the creation time given to a reply added locally in addAttCorpBaoXiuPostInfoImpl.
     */
    private  final SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Vote fetch task, recreated after every load and reused by the vote broadcast and the vote
     * callbacks.
     */
    private CorpBaoXiuVoteGetAllTask forumGetAllVoteTask;


    //获取新增投票信息广播
    private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {
        // Fetches every vote of the thread again when RECEIVER_GET_VOTE arrives, creating the task
        // only if no load has created one yet.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (forumGetAllVoteTask == null)
                forumGetAllVoteTask = new CorpBaoXiuVoteGetAllTask(context, CorpBaoXiuPostsFragment.this);
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    };

    /**
     * Reads the user id and thread, registers the vote receiver, builds the reload receiver and
     * notification listener, and calls super only at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //获取用户信息
        iUserId = XmppManager.getInstance().getUserId();

        // Registered here and unregistered in onDestroy, so vote updates reach the fragment for
        // its whole life, even while it has no view.
        getActivity().registerReceiver(getNewVoteBroadcastReceiver, new IntentFilter(RECEIVER_GET_VOTE));
        // The thread must be passed under the key "subjectImpl"; both receivers, the notification
        // handler and the tasks read it.
        this.subjectImpl = (CorpBaoXiuSubjectInfoImpl) getArguments().getSerializable("subjectImpl");
        //如果是reload   则需要刷新
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // True means a reply was just submitted and the whole thread must be read again;
                // false means one edited post is pushed in.
                boolean isBaoXiuReloadReply = intent.getBooleanExtra("isBaoXiuReloadReply", false);
                if (isBaoXiuReloadReply) {
                    // A running load is cancelled first, so only the reload shows its result.
                    if (loadForumPostsTask != null) {
                        loadForumPostsTask.cancel(true);
                        // The direct onCancelled call cancels the old task's packet collector at
                        // once rather than after its background work returns.
                        loadForumPostsTask.onCancelled();
                    }
                    // Unlike the pull handlers this path ignores isLoading and always starts the
                    // reload, showing the progress bar until onPostExecute hides it.
                    isLoading = true;
                    pullType = "down";
                    loading_progressbar.setVisibility(View.VISIBLE);
                    new LoadForumPostsTask().execute();
                } else {
                    CorpBaoXiuPostInfoImpl replyInfoImpl = (CorpBaoXiuPostInfoImpl) intent.getSerializableExtra("postInfoImpl");
                    // -1 when the extra is absent; the row is replaced only when the adapter
                    // exists and a post was sent.
                    int position = intent.getIntExtra("position", -1);
                    if (postsAdapter != null && replyInfoImpl != null)
                        postsAdapter.updateItem(replyInfoImpl, position);
                }
            }
        };
        // Pushed notifications are routed to handleNotification, which reloads or closes the
        // screen.
        setResponseNotification(new NewNotificationListener() {

            @Override
            public void onNewNotification(NotificationInfoImpl receivedNotifi) {
                handleNotification(receivedNotifi);
            }
        }, true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept as a FragmentActivity for the adapter, toasts, date labels and broadcasts.
        this.context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forum_posts, container,
                false);

        //加载list_view
        forum_posts_plv = ((PullToRefreshStickyListView) v.findViewById(R.id.forum_posts_plv));
        // Pulling stays off until the first load finishes; LoadForumPostsTask.onPostExecute then
        // enables it.
        forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);
        forum_posts_plv.getRefreshableView().setAreHeadersSticky(false);
        // The adapter gets the wrapped list view and the thread, and holds the displayed list that
        // the tasks replace or extend.
        postsAdapter = new CorpBaoXiuPostsAdapter(context, forum_posts_plv.getRefreshableView().getWrappedList(), subjectImpl);
        forum_posts_plv.setAdapter(postsAdapter);
        loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        comment_to_bottom_iv = (ImageView) v.findViewById(R.id.comment_to_bottom_iv);
        comment_to_top_iv = (ImageView) v.findViewById(R.id.comment_to_top_iv);
        tvUnreadNotifyCount = (TextView) v.findViewById(R.id.tvUnreadCount);
        tvUnreadNotifyCount.setVisibility(View.GONE);
        // Listeners are attached only after all views above are looked up, since they use them.
        initEvent();

        // Registered with the view and unregistered in onDestroyView, because its handler touches
        // loading_progressbar and the adapter.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_POSTS_REFRESH));

        return v;
    }

    /**
     * Reacts to a notification by its operation name, compared case-insensitively. Vote, comment
     * and post changes whose dataId equals this thread id start a "down" reload unless one is
     * running; deletion of this thread, of its forum, or of the group that forum belongs to
     * finishes the activity. Any other operation is ignored.
     */
    private void handleNotification(NotificationInfoImpl receivedNotifi) {
        final String operation = receivedNotifi.getJsonMessage().getOperate();
        if ("OverVote".equalsIgnoreCase(operation)
                || "AddVoteDetail".equalsIgnoreCase(operation)
				|| "EditVote".equalsIgnoreCase(operation)
				|| "CreateVote".equalsIgnoreCase(operation)
                || "DeleteComment".equalsIgnoreCase(operation)
                || "EditComment".equalsIgnoreCase(operation)
                || "AddComment".equalsIgnoreCase(operation)
                || "DelPost".equalsIgnoreCase(operation)
                || "EditPost".equalsIgnoreCase(operation)
                || "Reply".equalsIgnoreCase(operation)
                || "EditComment".equalsIgnoreCase(operation)) {
            // A notification for another thread is ignored.
            if (subjectImpl != null && receivedNotifi.getDataId() == subjectImpl.getTheradId()) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    new LoadForumPostsTask().execute();
                }
            }
        } else if ("DeleteThread".equalsIgnoreCase(operation)) { //DeleteThread
            if (subjectImpl == null)
                return;
            if (subjectImpl.getTheradId() == receivedNotifi.getDataId()) {
                getActivity().finish();
            }
        } else if ("DelForum".equalsIgnoreCase(operation)) { //科目删除
            if (subjectImpl == null)
                return;
            if (subjectImpl.getForumId() == receivedNotifi.getDataId()) {
                getActivity().finish();
            }
        } else if ("DelGroup".equalsIgnoreCase(operation)) {//栏目不存在
            if (subjectImpl == null)
                return;
            // The group is not kept on the subject, so it is looked up in the local section table
            // by forum id; only the first row's group id is compared, and with no row nothing
            // happens.
            CorpBaoXiuSectionProviderImpl postsProvider = DBHelper
                    .getInstance().getProvider(
                            CorpBaoXiuSectionProviderImpl.class);
            List<CorpBaoXiuSectionImpl> result = postsProvider.queryGroupId(subjectImpl.getForumId());
            if (result == null || result.size() <= 0)
                return;
            if (receivedNotifi.getDataId() == result.get(0).getGroupId()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the load because its onPostExecute writes to views being destroyed.
        if (loadForumPostsTask != null) {
            loadForumPostsTask.cancel(true);
        }
        if (postsAdapter != null) {
            // Drops cached row views and content processors bound to the old view.
            postsAdapter.clearViewCache();
            postsAdapter.clearProcesserCache();
        }
        if (forumGetAllVoteTask != null) {
            forumGetAllVoteTask.cancleTask();
        }
        // Wrapped in try because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        try {
            getActivity().unregisterReceiver(refreshReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load runs with pullType at its initial "down", so it brings the newest posts
        // and the subject row.
        isLoading = true;
        new LoadForumPostsTask().execute();
        super.onViewCreated(view, savedInstanceState);
    }


    //// 获取投票的所有信息
    @Override
    public void onGetAllVoteComplete(ArrayList<CorpBaoXiuVoteInfoImpl> result) {
        // The first argument tells the adapter whether the current user wrote the thread; this
        // fragment is passed as both vote listener and vote-end listener, so results come back to
        // the two callbacks below.
        if (postsAdapter != null && result != null) {
            //设置投票 不需要刷新
            postsAdapter.setVoteInfo(
                    subjectImpl.getUserId() == XmppManager.getInstance().getUserId(),
                    result, this, this);
        }
    }

    //投票之后回掉
    @Override
    public void onVoteComplete(boolean isSuccess) {
        Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
        // After a successful vote the thread's votes are fetched again with the existing task.
        if (isSuccess)//成功之后刷新列表
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
    }

    //结束之后回掉
    @Override
    public void onVoteEndComplete(boolean isSuccess) {
        Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
        // Same refetch as onVoteComplete, after a vote has been ended.
        if (isSuccess)//成功之后刷新列表
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());

    }

    /**
     * Tells whether a locally added reply still waits for a server id, which such replies mark
     * with a negative post id. Only the first eleven rows are scanned: the counter reaches 10
     * after ten non-negative ids, and the eleventh row, once checked, returns false. New replies
     * are inserted at index 1, so they fall inside that window.
     */
    public boolean hasFileIsUplading() {
        List<CorpBaoXiuPostInfoImpl> list = postsAdapter.getList();
        int i = 0;
        if (list != null)
            for (CorpBaoXiuPostInfoImpl info : list) {
                if (info.getPostId() < 0)
                    return true;
                else if (i < 10)
                    i++;
                else
                    return false;
            }
        return false;
    }

    /**
     * Puts a reply made of the given attachments into the list at once and uploads them. The list
     * becomes row 0, the new reply, then every other row. One second later a content processor
     * uploads the files, and when at least one succeeded ForumPostsATTTask registers the reply on
     * the server, whose success broadcast reloads the thread.
     */
    public void addAttCorpBaoXiuPostInfoImpl(List<Attachment> atts) {
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
        final CorpBaoXiuPostInfoImpl info = new CorpBaoXiuPostInfoImpl();

        // Creation time is the device's current local time in the sdf pattern.
        info.setCreatedate(sdf.format(new Date()));
        info.setUserid(iUserId);
        info.setUserName(userInfoImpl.getUserName());
        info.setAvator(userInfoImpl.getAvatar());
        info.setAttachments(atts);

        List<CorpBaoXiuPostInfoImpl> newPostInfos = new ArrayList<>();
        // Temporary id: one below the smallest id already listed, or -1 if none is negative. For
        // ids 5 and 12 the minimum with 0 is 0, giving -1; for ids 5, -1, -2 it is -2, giving -3.
        // A list of one row or fewer always gives -1.
        int postId = -1;
        // Row 0 is the subject row built by a "down" load and stays first.
        CorpBaoXiuPostInfoImpl tinfo = postsAdapter.getItem(0);
        newPostInfos.add(tinfo);
        //获取当前所有列表数据的最小值    再-1 就是当前需要的临时id
        if (postsAdapter.getList().size() > 1) {
            List<CorpBaoXiuPostInfoImpl> infos = postsAdapter.getList();
            if (infos != null) {
                int i = 0;
                for (CorpBaoXiuPostInfoImpl intInfo : infos) {
                    i = Math.min(intInfo.getPostId(), i);
                }
                if (i < 0)
                    postId = i - 1;
            }
        }

        info.setPostId(postId);
        newPostInfos.add(info);
        if (postsAdapter.getList() != null) {
            // Everything after row 0 follows the new reply, including the tip row a "down" load
            // put at index 1.
            newPostInfos.addAll(postsAdapter.getList().subList(1, postsAdapter.getList().size()));
        }

        postsAdapter.setList(newPostInfos);
        postsAdapter.notifyDataSetChanged();

        final ContentProcessers pros = postsAdapter.getContentProcessers();
        // Key and argument both carry the temporary post id, tying the upload to the inserted row.
        final String key = "postInfo_" + postId;
        final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId,
                UIReplyItemContentView.ViewType.TYPE1, atts);
        // The upload runs on the list view's message queue one second later.
        forum_posts_plv.postDelayed(new Runnable() {

            @Override
            public void run() {
                final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);

                // Only onPostExecute does work; it reads the ids of the files that uploaded.
                processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {
                    @Override
                    protected void onPreExecute() {
                    }
                    @Override
                    protected void onPostExecute() {
                        String attIds = processer.getUploadSuccessFileIds();
                        // If no file uploaded the ids are empty, the reply is never sent and keeps
                        // its negative id.
                        if (attIds.length() > 0) {
                            forumPostsATTTask = new ForumPostsATTTask(info, attIds);
                            // Runs on the dual-thread executor, apart from the pool that loads
                            // use.
                            forumPostsATTTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[] {});
                        }
                    }
                });

                processer.uploadFiles();
            }
        }, 1000);
    }

    /**
     * Wires the pull gestures, the jump-to-top and jump-to-bottom buttons and their scroll-based
     * visibility, and the unread-notification tap. Every load trigger sets isLoading and pullType
     * before creating a LoadForumPostsTask, because the task copies pullType when built.
     */
    private void initEvent() {
        //下拉刷新、上拉加载更多事件
        forum_posts_plv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        // When a load is already running only the label changes; the refresh
                        // completes when that load's onPostExecute calls onRefreshComplete.
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        if (!isLoading) {
                            tvUnreadNotifyCount.setVisibility(View.GONE);
                            unreadNotifiCount = 0;
                            isLoading = true;
                            pullType = "down";
                            new LoadForumPostsTask().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        // Pulling up pages in older posts; ignored while a load runs.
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
                        // Jumps to the adapter's last row.
                        forum_posts_plv.getRefreshableView().getWrappedList().setSelection(postsAdapter.getCount() - 1);
                    }
                });

                comment_to_top_iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        forum_posts_plv.getRefreshableView().getWrappedList().setSelection(0);
                    }
                });

                forum_posts_plv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Both buttons change only with more than 30 rows; with fewer they keep
                        // their state. Top shows once the first visible index exceeds 9; bottom
                        // hides when the last row is on screen, e.g. first 25 plus 8 visible of 33
                        // total.
                        if (postsAdapter.getCount() > 30) {
                            if (firstVisibleItem > 9)
                                comment_to_top_iv.setVisibility(View.VISIBLE);
                            else
                                comment_to_top_iv.setVisibility(View.GONE);
                            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                comment_to_bottom_iv.setVisibility(View.GONE);
                            } else {
                                comment_to_bottom_iv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        //通知提示
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap reloads only when idle but always hides the badge and resets the count.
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
        // Direct onCancelled calls dismiss the dialog and cancel packet collectors right away
        // instead of after background work returns.
        if (forumPostsATTTask != null) {
            forumPostsATTTask.cancel(true);
            forumPostsATTTask.onCancelled();
        }
        if (loadForumPostsTask != null) {
            loadForumPostsTask.cancel(true);
            loadForumPostsTask.onCancelled();
        }
        try {
            // Paired with the registration in onCreate; wrapped in try for the same reason as in
            // onDestroyView.
            getActivity().unregisterReceiver(getNewVoteBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops media the rows are playing when the screen leaves the foreground.
        if (postsAdapter != null)
            postsAdapter.stopMediaPlay();
        super.onPause();
    }

    /**
     * Registers an attachment-only reply on the server. It shows a progress dialog and sends a SET
     * packet naming the thread and uploaded attachment ids; on a non-error reply it copies the
     * server's post id and globalno into the local reply, copies the files into the local record
     * folder and fetches attachment records. onPostExecute then broadcasts a reload or shows a
     * failure tip.
     */
    class ForumPostsATTTask extends AsyncTask<String, Void, String> {
        /**
         * Created in doInBackground; also cancelled from onCancelled so a cancelled task stops
         * waiting for the reply.
         */
        private PacketCollector collector;
        private CProgressDialog dialog;
        private final String attIds;
        private final CorpBaoXiuPostInfoImpl info;

        public ForumPostsATTTask(CorpBaoXiuPostInfoImpl info, String attIds) {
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
            if (dialog != null)
                dialog.dismiss();
            // The collector stays null until doInBackground has built the packet.
            if (collector != null)
                collector.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // A non-null result means the server accepted the reply; the broadcast reaches
            // refreshReceiver, which reloads the thread "down".
            if (result != null) {
                Intent intent = new Intent(ACTION_FORUM_POSTS_REFRESH);
                intent.putExtra("isBaoXiuReloadReply", true);
                context.sendBroadcast(intent);
            } else {
                Activity act = CorpBaoXiuPostsFragment.this.context;
                DialogUtils.showTips(act.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Without an authenticated, connected session the task returns null, which shows the
            // failure tip.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                CorpBaoXiuPostPacket postsPacket = new CorpBaoXiuPostPacket();
                postsPacket.setType(IQ.IqType.SET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                postsInfo.setThreadId(subjectImpl.getTheradId());

                CorpBaoXiuPostProviderImpl postsProvider = new CorpBaoXiuPostProviderImpl();
                // The request carries the newest local update time of the thread.
                String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
                postsInfo.setMaxTime(maxUpdateTime);
                ForumPostInfo postInfo = new ForumPostInfo();
                // Post id 0 marks a new post; the reply carries the real id.
                postInfo.setPostId(0);
                postInfo.setThreadId(subjectImpl.getTheradId());
                postInfo.setAttachmentids(attIds);

                postsInfo.add(postInfo);
                postsPacket.addItem(postsInfo);

                // Filtering by packet id collects only the reply to this request; nextResult
                // returns null if none arrives within Smack's reply timeout.
                collector = conn
                        .createPacketCollector(new PacketIDFilter(postsPacket
                                .getPacketID()));

                IQ response = null;
                try {
                    conn.sendPacket(postsPacket);

                    response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelled in every case so it stops queuing packets.
                    if (collector != null)
                        collector.cancel();
                }

                // A null response from a timeout or send failure, or an error type, leaves the
                // result null.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    CorpBaoXiuPostPacket postReponse = (CorpBaoXiuPostPacket) response;
                    if (postReponse.getItemCount() > 0) {
                        ForumPostsInfo postsInfo1 = postReponse.getItems().get(0);
                        List<ForumPostInfo> gs = postsInfo1.getPostInfos();
                        if (gs.size() > 0) {
                            ForumPostInfo fp = gs.get(0);
                            // The local reply takes the id and global number of the first post in
                            // the first item; an empty reply leaves them unchanged.
                            info.setPostId(fp.getPostId());
                            info.setGlobalno(fp.getGlobalno());
                        }
                    }

                    List<Attachment> atts = info.getAttachments();
                    if (atts != null)
                        for (Attachment att : atts) {
                            // The copy is named by file id plus extension, e.g. id "f7" with
                            // ".jpg" gives localRecordPath + "f7.jpg"; a missing source or copy
                            // error only skips that file.
                            String destPath = AttLocalPath.localRecordPath
                                    + att.fileid + att.fileext;
                            try {
                                File f = new File(att.localPath);
                                if (f.exists())
                                    FileUtil.copyFile(att.localPath, destPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    // Uses the same attachment ids and thread id as the request.
                    LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());

                    return "success";
                }
            }
            return null;
        }
    }

    /**
     * Loads one page of the thread on a pool thread and shows it. A "down" load clears this
     * thread's cached posts when online, asks the server for posts newer than the newest local
     * time, then reads from the highest local globalno; an "up" load reads below the last shown
     * globalno and asks the server for older posts only when fewer than ten rows are found. Each
     * load ends by fetching votes.
     */
    class LoadForumPostsTask extends
            AsyncTask<String, Void, List<CorpBaoXiuPostInfoImpl>> {
        private PacketCollector collector;
        /**
         * Copied at construction, so a later change to the fragment field does not affect a
         * running task.
         */
        private final String pullType = CorpBaoXiuPostsFragment.this.pullType;

        /**
         * Not AsyncTask.execute: the instance this is called on never runs. It creates a second
         * task, which copies pullType again, stores it in loadForumPostsTask for cancelling, and
         * starts it on the thread pool.
         */
        public void execute() {
            loadForumPostsTask = new LoadForumPostsTask();
            loadForumPostsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                    new String[]{});
        }

        @Override
        protected void onCancelled() {
            // Stops a wait for a server reply the cancelled task may be in.
            if (collector != null)
                collector.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<CorpBaoXiuPostInfoImpl> result) {
            // Cleared first so new loads may start even after an empty result.
            isLoading = false;
            forum_posts_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            if (result != null && result.size() > 0) {
                if (pullType.equals("down")) {
                    postsAdapter.clear();
                    CorpBaoXiuPostInfoImpl tipinfo = new CorpBaoXiuPostInfoImpl();
                    tipinfo.viewType = 1;
                    // The tip row with viewType 1 goes at index 1, right after the subject row; a
                    // non-empty result makes index 1 valid.
                    result.add(1, tipinfo);// 插入提示View
                    postsAdapter.setList(result);

                } else
                    postsAdapter.addAll(result);

                postsAdapter.notifyDataSetChanged();
            } else {
                // An empty "up" result means no older posts; an empty "down" result leaves the
                // list unchanged.
                if (!pullType.equals("down")) {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // Pulling both ways is allowed once rows exist; an empty list only allows pull-down.
            if (postsAdapter.getCount() > 0) {
                forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Same visibility rule as the scroll listener, applied here to the new row count
            // without waiting for a scroll.
            if (postsAdapter.getCount() > 30) {
                if (forum_posts_plv.getRefreshableView().getWrappedList().getFirstVisiblePosition() > 9)
                    comment_to_top_iv.setVisibility(View.VISIBLE);
                else
                    comment_to_top_iv.setVisibility(View.GONE);
                int lastVisiablePosition = forum_posts_plv.getRefreshableView().getWrappedList().getLastVisiblePosition();
                if (lastVisiablePosition >= postsAdapter.getCount() - 1) {
                    comment_to_bottom_iv.setVisibility(View.GONE);
                } else
                    comment_to_bottom_iv.setVisibility(View.VISIBLE);
            }
            //设置投票
            forumGetAllVoteTask = new CorpBaoXiuVoteGetAllTask(context, CorpBaoXiuPostsFragment.this);
            // A new vote task is created on every load, replacing the one the receiver and
            // callbacks reuse.
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
            super.onPostExecute(result);
        }

        @Override
        protected List<CorpBaoXiuPostInfoImpl> doInBackground(String... params) {

            CorpBaoXiuPostProviderImpl postsProvider = new CorpBaoXiuPostProviderImpl();
            List<CorpBaoXiuPostInfoImpl> list = null;
            // MIN_VALUE stays the cursor only when an "up" load starts with an empty list.
            int globalNo = Integer.MIN_VALUE;
            if (pullType.equals("down")) {
                //删除所有没有提交的内容 (only while online, so an offline refresh keeps the cached posts)
                XmppManager xm = XmppManager.getInstance();
                xm.xmppPreExecute(new XmppManager.XmppParams());
                if (xm.isAuthenticated() && xm.isConnected())
                    postsProvider.deleteForumPostsBy(subjectImpl.getTheradId());
                //1 先去加载远程数据  根据 此时本地的最大时间
                String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
                // Runs before the local read, with the maximum time as it stood before this
                // request.
                loadRemoteForumPosts(maxUpdateTime, null);
                //2 加载本地数据
                globalNo = postsProvider.getMaxGlobalNo(subjectImpl.getTheradId());
                list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, true);
            } else {
                if (postsAdapter.getList().size() > 0) {
                    // Cursor is the globalno of the last shown row; the read excludes it, so that
                    // row is not repeated.
                    globalNo = postsAdapter.getList().get(postsAdapter.getCount() - 1).getGlobalno();
                    list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
                }
                //3.当前数据不够 则去加载远程数据  然后再加载本地数据
                if (list == null || list.size() <= 0 || list.size() < 10) {
                    // Older posts are requested from before the oldest local time, then the same
                    // local read is repeated.
                    String tminUpdateTime = postsProvider.getMinTime(subjectImpl.getTheradId());
                    loadRemoteForumPosts(null, tminUpdateTime);
                    list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
                }
            }
            return list;
        }

        // 从数据库中加载帖子及回复
        private List<CorpBaoXiuPostInfoImpl> getLocalForumPostImpls(int threadId,
                                                                    int globalNo, boolean includeThisGlobalNo) {
            // Always page 1 of size 10; the globalno cursor and the include flag choose the
            // window.
            CorpBaoXiuPostProviderImpl postsProvider = new CorpBaoXiuPostProviderImpl();
            List<CorpBaoXiuPostInfoImpl> list = postsProvider.getAllForumPosts(threadId, globalNo, includeThisGlobalNo,
                            CorpBaoXiuPostsFragment.this.page, CorpBaoXiuPostsFragment.this.pageSize);
            loadRemoteAttachments(threadId, list);

            CorpBaoXiuCommentProviderImpl commsProvider = new CorpBaoXiuCommentProviderImpl();
            List<CorpBaoXiuPostInfoImpl> newlist = new ArrayList<CorpBaoXiuPostInfoImpl>();
            // A "down" page begins with a pseudo post built from the subject, with globalno 0 and
            // its local attachments, which becomes row 0.
            if (pullType.equals("down") && subjectImpl != null) {
                CorpBaoXiuPostInfoImpl pinfo = new CorpBaoXiuPostInfoImpl();
                List<Attachment> atts = LoadAttachments.loadLocalAtts(subjectImpl
                        .getAttachmentids());
                if (atts != null && atts.size() > 0)
                    pinfo.setAttachments(atts);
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
            // Each post gets its local attachments and all its comments, each comment with its own
            // local attachments; empty attachment lists are left unset.
            for (CorpBaoXiuPostInfoImpl postInfo : list) {
                List<Attachment> fatts = LoadAttachments.loadLocalAtts(postInfo
                        .getAttachmentids());
                if (fatts != null && fatts.size() > 0)
                    postInfo.setAttachments(fatts);
                List<CorpBaoXiuCommentInfoImpl> comms = commsProvider
                        .getAllForumComments(postInfo.getPostId());
                for (CorpBaoXiuCommentInfoImpl comm : comms) {
                    List<Attachment> atts = LoadAttachments.loadLocalAtts(comm.getAttachmentIds());
                    if (atts != null && atts.size() > 0)
                        comm.setAttachments(atts);
                }
                postInfo.setComments(comms);
                newlist.add(postInfo);
            }

            return newlist;
        }

        // 加载附件（包括回复的回复附件）
        private void loadRemoteAttachments(int threadId, List<CorpBaoXiuPostInfoImpl> list) {
            // Joins the attachment ids of the subject (on "down"), every post and every comment
            // into one comma list and asks the server for their records when online. E.g. subject
            // "a1" and post "p1,p2" give "a1,p1,p2," and the trailing comma is cut; with no ids
            // attIds stays null.
            CorpBaoXiuCommentProviderImpl commsProvider = new CorpBaoXiuCommentProviderImpl();
            String attIds = null;
            StringBuffer attIdsSb = new StringBuffer();
            if (pullType.equals("down") && subjectImpl != null
                    && !Util.isNullOrEmpty(subjectImpl.getAttachmentids()))
                attIdsSb.append(subjectImpl.getAttachmentids()).append(",");
            for (CorpBaoXiuPostInfoImpl postInfo : list) {
                if (postInfo.getAttachmentids() != null)
                    attIdsSb.append(postInfo.getAttachmentids())
                            .append(",");
                List<CorpBaoXiuCommentInfoImpl> comms = commsProvider
                        .getAllForumComments(postInfo.getPostId());
                for (CorpBaoXiuCommentInfoImpl comm : comms) {
                    if (comm.getAttachmentIds() != null)
                        attIdsSb.append(comm.getAttachmentIds()).append(
                                ",");
                }
            }
            if (attIdsSb.length() > 0)
                attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());
            }
        }

        /**
         * Sends a GET packet for the thread and waits for the reply; offline it does nothing, and
         * it returns nothing, so callers read posts from the local database afterwards.
         */
        private void loadRemoteForumPosts(String maxUpdateTime, String minUpdateTime) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                CorpBaoXiuPostPacket postsPacket = new CorpBaoXiuPostPacket();
                postsPacket.setType(IQ.IqType.GET);
                ForumPostsInfo postsInfo = new ForumPostsInfo();
                postsInfo.setThreadId(subjectImpl.getTheradId());
                if (pullType.equals("down")) {
                    //本地没有最大时间 则以十天后的时间作为最小时间
                    if (Util.isNullOrEmpty(maxUpdateTime)) {
                        // With no local max time the request carries as minimum time the current
                        // time plus ten days, e.g. a request on the 1st at 09:00 sends the 11th at
                        // 09:00.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, 10);
                        postsInfo.setMinTime(f.format(c.getTime()));
                    } else {
                        postsInfo.setMaxTime(maxUpdateTime);
                    }
                } else {
                    // "up" requests carry only a minimum time, the oldest local update time.
                    postsInfo.setMinTime(minUpdateTime);
                }
                postsPacket.addItem(postsInfo);

                // Stored in the field so onCancelled can cancel it while nextResult waits.
                collector = conn
                        .createPacketCollector(new PacketIDFilter(postsPacket
                                .getPacketID()));

                IQ response = null;
                try {
                    conn.sendPacket(postsPacket);
                    response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    CorpBaoXiuPostPacket packet = (CorpBaoXiuPostPacket) response;
                }
            }
        }
    }
}
