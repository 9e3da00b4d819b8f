/*
 * Shows one discussion thread's posts in a pull-to-refresh list and tracks the votes attached to
 * that thread. LoadForumPostsTask syncs posts and attachments from the server over XMPP into the
 * local database, then reads a page of up to 10 posts with their comments. On a pull-down load it
 * puts a row built from the subject first. Each finished load starts a vote fetch, whose callback
 * fills the adapter and starts a one-second timer that broadcasts when a pending vote's start time
 * has passed. Broadcasts and server notifications trigger full reloads, single-row updates, or
 * closing the activity when the thread, forum or group is deleted. Replies with attachments are
 * inserted locally with a negative placeholder post id, uploaded, and then submitted by
 * ForumPostsATTTask, while isLoading and pullType coordinate which load runs and in which
 * direction.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.adapter.EveryDayJoinPostsAdapter;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteGetAllTask;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteTask;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.FileUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinCommentProvider;
import com.cms.db.IEveryDayJoinPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.db.model.EveryDayJoinPostInfoImpl;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.EveryDayJoinSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 帖子
 *
 */
public class EveryDayJoinPostsFragment extends NotificationEventForumBaseFragment implements EveryDayJoinVoteGetAllTask.OnGetAllVoteCompleteListener, EveryDayJoinVoteTask.OnVoteCompleteListener, EveryDayJoinVoteEndTask.OnVoteEndCompleteListener {

    /**
     * Host activity, assigned in onAttach before super runs; the cast means the host must be a
     * FragmentActivity.
     */
    private FragmentActivity context;
    private PullToRefreshListView forum_posts_plv;
    /**
     * "down" reloads from the newest posts and "up" appends an older page; doInBackground,
     * getLocalForumPostImpls, loadRemoteAttachments, loadRemoteForumPosts and onPostExecute all
     * read it during a load.
     */
    private String pullType = "down";
    /**
     * Set to true before a triggered load and cleared only in LoadForumPostsTask.onPostExecute;
     * pulls, notifications and the unread badge check it so that a second load is not started.
     */
    private boolean isLoading = false;
    private EveryDayJoinPostsAdapter postsAdapter;
    /**
     * Holds the task that is actually running, because the execute() helper creates and stores a
     * fresh instance instead of running the one it is called on.
     */
    private LoadForumPostsTask loadForumPostsTask;
    private ForumPostsATTTask forumPostsATTTask;
    private ProgressBar loading_progressbar;
    private int iUserId;
    private ImageView comment_to_bottom_iv;
    private ImageView comment_to_top_iv;
    private EveryDayJoinSubjectInfoImpl subjectImpl;
    /**
     * Replaced with a new task after every completed post load; the vote callbacks and
     * getNewVoteBroadcastReceiver re-execute whatever instance is stored here.
     */
    private EveryDayJoinVoteGetAllTask forumGetAllVoteTask;
    /**
     * Broadcast action handled by refreshReceiver; extras are "isNeedReloadReply" for a full
     * reload, or "postInfoImpl" with "position" for a one-row update.
     */
    public static String ACTION_FORUM_POSTS_REFRESH = "ACTION_FORUM_POSTS_REFRESH";
    private BroadcastReceiver refreshReceiver;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps listening while the view
     * is torn down and recreated; MyTimerTask sends its broadcasts.
     */
    private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (forumGetAllVoteTask == null) {
                forumGetAllVoteTask = new EveryDayJoinVoteGetAllTask(context, EveryDayJoinPostsFragment.this);
            }
            // Reuses the stored task if there is one; whether an already-run
            // EveryDayJoinVoteGetAllTask can execute again is decided inside that class.
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    };
    private TextView tvUnreadNotifyCount;
    /**
     * Reset to 0 together with hiding tvUnreadNotifyCount on pull-down and on a badge tap.
     */
    private int unreadNotifiCount = 0;
    /**
     * Action broadcast once for each pending vote whose start time has passed, which makes the
     * fragment fetch all votes again.
     */
    public static final String RECEIVER_GET_VOTE = "receive_get_vote";

    /**
     * Reads the user id and the subject before super.onCreate; the arguments must hold an
     * EveryDayJoinSubjectInfoImpl under "subjectImpl", because later code dereferences it without
     * checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        // Registered on the activity rather than the view, so votes can still be refreshed while
        // the view is being recreated.
        this.getActivity().registerReceiver(
                getNewVoteBroadcastReceiver,
                new IntentFilter(RECEIVER_GET_VOTE));
        subjectImpl = (EveryDayJoinSubjectInfoImpl) getArguments().getSerializable(
                "subjectImpl");
        // Created here but registered in onViewCreated and unregistered in onDestroyView, so it
        // follows the view's lifetime.
        refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra(
                        "isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    // Besides cancel(true), onCancelled is called directly so the running task's
                    // packet collector stops waiting at once instead of after the framework
                    // callback.
                    if (loadForumPostsTask != null) {
                        loadForumPostsTask.cancel(true);
                        loadForumPostsTask.onCancelled();
                    }
                    // Set unconditionally, because any previous load was just cancelled and will
                    // never reach onPostExecute to clear the flag.
                    isLoading = true;
                    pullType = "down";
                    loading_progressbar.setVisibility(View.VISIBLE);
                    new LoadForumPostsTask().execute();
                } else {
                    // Otherwise only one row is replaced; position defaults to -1 when the extra
                    // is missing, and how that is handled is up to the adapter's updateItem.
                    EveryDayJoinPostInfoImpl replyInfoImpl = (EveryDayJoinPostInfoImpl) intent
                            .getSerializableExtra("postInfoImpl");
                    int position = intent.getIntExtra("position", -1);
                    if (postsAdapter != null && replyInfoImpl != null) {
                        postsAdapter.updateItem(replyInfoImpl, position);
                    }
                }
            }
        };
        // Routes every server notification the base fragment delivers to handleNotification.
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
        // Stored before super.onAttach so the field is ready for any callback that runs during
        // attachment.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_everydayjoin_posts, container, false);
        forum_posts_plv = (PullToRefreshListView) view
                .findViewById(R.id.forum_posts_plv);
        // Pulling stays disabled until the first load finishes; onPostExecute then switches to
        // BOTH or PULL_FROM_START.
        forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);
        postsAdapter = new EveryDayJoinPostsAdapter(context, forum_posts_plv.getRefreshableView(), subjectImpl);
        forum_posts_plv.setAdapter(postsAdapter);
        loading_progressbar = (ProgressBar) view
                .findViewById(R.id.loading_progressbar);
        comment_to_bottom_iv = (ImageView) view
                .findViewById(R.id.comment_to_bottom_iv);
        comment_to_top_iv = (ImageView) view
                .findViewById(R.id.comment_to_top_iv);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        // The unread badge starts hidden; pull-down and badge taps hide it again.
        tvUnreadNotifyCount.setVisibility(View.GONE);
        // Must run after every view above is looked up, because the listeners it installs
        // dereference them.
        initEvent();
        return view;
    }

    /**
     * Vote, comment and post operations on this thread reload the list, while deleting this
     * thread, its forum or its group finishes the activity. Operations not listed are ignored.
     */
    private void handleNotification(NotificationInfoImpl info) {
        // 主题变更
        String operation = info.getJsonMessage().getOperate();
        if ("OverVote".equalsIgnoreCase(operation) // 结束投票
                || "AddVoteDetail".equalsIgnoreCase(operation) //投票
                || "EditVote".equalsIgnoreCase(operation) // 编辑投票
                || "CreateVote".equalsIgnoreCase(operation) // 创建投票
                || "DeleteComment".equalsIgnoreCase(operation) // 删除评论
                || "EditComment".equalsIgnoreCase(operation) // 修改评论
                || "AddComment".equalsIgnoreCase(operation) // 添加评论
                || "DelPost".equalsIgnoreCase(operation) // 删除回复
                || "EditPost".equalsIgnoreCase(operation) // 编辑回复
                || "Reply".equalsIgnoreCase(operation) // 发表回复
                || "EditComment".equalsIgnoreCase(operation)) { // 编辑评论
            // A notification counts only when its data id equals this thread's id; changes in
            // other threads are dropped.
            if (subjectImpl == null || info.getDataId() != subjectImpl.getTheradId()) {
                return;
            }
            // A change arriving during a load is dropped rather than queued, because the running
            // load may already include it.
            if (isLoading) {
                return;
            }
            isLoading = true;
            pullType = "down";
            // Unlike the refreshReceiver path, no progress bar is shown; the list content simply
            // changes when the load finishes.
            new LoadForumPostsTask().execute();
        } else if ("DeleteThread".equalsIgnoreCase(operation)) {
            if (subjectImpl == null || subjectImpl.getTheradId() != info.getDataId()) {
                return;
            }
            getActivity().finish();
        } else if ("DelForum".equalsIgnoreCase(operation)) {
            if (subjectImpl == null || subjectImpl.getForumId() != info.getDataId()) {
                return;
            }
            getActivity().finish();
        } else if ("DelGroup".equalsIgnoreCase(operation)) {
            if (subjectImpl == null) {
                return;
            }
            // The group is resolved from the local section table by forum id, so a null or empty
            // result means the notification is ignored.
            EveryDayJoinSectionProviderImpl postsProvider = DBHelper.getInstance().getProvider(EveryDayJoinSectionProviderImpl.class);
            List<EveryDayJoinSectionImpl> result = postsProvider.queryGroupId(subjectImpl.getForumId());
            if (result != null) {
                if (result.size() > 0) {
                    // Only the first matching section row is compared with the deleted group's id.
                    if (info.getDataId() != result.get(0).getGroupId()) {
                        return;
                    }
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (loadForumPostsTask != null)
            loadForumPostsTask.cancel(true);
        if (postsAdapter != null) {
            postsAdapter.clearViewCache();
            postsAdapter.clearProcesserCache();
        }
        if (forumGetAllVoteTask != null) {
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
        this.getActivity().registerReceiver(refreshReceiver,
                new IntentFilter(ACTION_FORUM_POSTS_REFRESH));
        new LoadForumPostsTask().execute();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Votes whose start time is still in the future; MyTimerTask polls them every second and
     * removes each one once it has started.
     */
    ArrayList<EveryDayJoinVoteInfoImpl> list = new ArrayList<EveryDayJoinVoteInfoImpl>();
    /**
     * Parses vote start dates that carry milliseconds; a string in another format throws, and the
     * callers catch that.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public void onGetAllVoteComplete(ArrayList<EveryDayJoinVoteInfoImpl> result) {
        // The pending list is cleared only when both the adapter and the result are non-null; a
        // null result keeps the previously pending votes.
        if (postsAdapter != null) {
            if (result != null) {
                list.clear();
            }
        }
        if (result != null && result.size() > 0) {
            // One try wraps the whole loop, so a start date that fails to parse stops the scan;
            // votes added before it stay pending and later ones are skipped.
            try {
                for (EveryDayJoinVoteInfoImpl info : result) {
                    Date starttime = sdf2.parse(info.getStartdate());
                    Calendar calendar = Calendar.getInstance();
                    if (starttime.getTime() > calendar.getTimeInMillis()) {
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The timer is created only when none exists; onPause nulls it, so after a resume it
        // restarts with the next vote result. The first run comes after 1000 ms, then one every
        // 1000 ms.
        if (timer == null) {
            timer = new Timer();
            timerTask = new MyTimerTask();
            timer.schedule(timerTask, 1000, 1000);
        }
        // The unfiltered result, which may be null, goes to the adapter; only the pending-vote
        // list is filtered.
        postsAdapter.setVoteInfo(subjectImpl.getUserId() == XmppManager.getInstance().getUserId(), result, this, this);
    }

    @Override
    public void onVoteComplete(boolean isSuccess) {
        Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
        if (isSuccess) {
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    }

    @Override
    public void onVoteEndComplete(boolean isSuccess) {
        Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
        if (isSuccess) {
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    }

    /**
     * Syncs posts from the server into the local database, then reads the display page locally;
     * pullType decides whether it reloads from the newest posts or appends older ones.
     */
    class LoadForumPostsTask extends AsyncTask<String, Void, List<EveryDayJoinPostInfoImpl>> {
        /**
         * Shared by loadRemoteForumPosts and loadRemoteAttachments so that onCancelled can stop
         * whichever server reply is being awaited.
         */
        private PacketCollector collector;

        /**
         * Creates a new task, stores it in loadForumPostsTask and runs it on the shared pool; the
         * instance this is called on never runs, which is why callers write new
         * LoadForumPostsTask().execute().
         */
        public void execute() {
            loadForumPostsTask = new LoadForumPostsTask();
            loadForumPostsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                    new String[0]);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<EveryDayJoinPostInfoImpl> result) {
            isLoading = false;
            forum_posts_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            if (result != null && result.size() > 0) {
                if (pullType.equals("down")) {
                    // Row 0 is the subject row that getLocalForumPostImpls adds first, and an
                    // empty item is inserted at index 1. Subject plus 3 posts thus becomes 5 rows:
                    // subject, empty item, and the three posts.
                    postsAdapter.clear();
                    EveryDayJoinPostInfoImpl tipinfo = new EveryDayJoinPostInfoImpl();
                    result.add(1, tipinfo);
                    postsAdapter.setList(result);
                } else {
                    // A pull-up page is appended after the rows already shown.
                    postsAdapter.addAll(result);
                }
                postsAdapter.notifyDataSetChanged();
            } else {
                // An empty pull-up result means nothing older exists, so the user is told all data
                // is loaded.
                if (!pullType.equals("down")) {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                }
            }
            // After any load, both pull directions are enabled once there are rows; an empty list
            // allows pull-down only.
            if (postsAdapter.getCount() > 0) {
                forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // The jump buttons are managed only above 30 rows. The top button shows once the first
            // visible position is past 9. The bottom button hides when the last visible position
            // reaches count-1, for example 39 with 40 rows.
            if (postsAdapter.getCount() > 30) {
                if (((ListView) forum_posts_plv.getRefreshableView()).getFirstVisiblePosition() > 9) {
                    comment_to_top_iv.setVisibility(View.VISIBLE);
                } else {
                    comment_to_top_iv.setVisibility(View.GONE);
                }
                int lastVisiablePosition = ((ListView) forum_posts_plv.getRefreshableView()).getLastVisiblePosition();
                if (lastVisiablePosition >= postsAdapter.getCount() - 1) {
                    comment_to_bottom_iv.setVisibility(View.GONE);
                } else {
                    comment_to_bottom_iv.setVisibility(View.VISIBLE);
                }
            }
            // A new vote task is created each time because a finished AsyncTask cannot be executed
            // again.
            forumGetAllVoteTask = new EveryDayJoinVoteGetAllTask(context, EveryDayJoinPostsFragment.this);
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
            super.onPostExecute(result);
        }

        @Override
        protected List<EveryDayJoinPostInfoImpl> doInBackground(String... params) {
            List<EveryDayJoinPostInfoImpl> list = null;
            IEveryDayJoinPostProvider postsProvider = DBHelper.getInstance().getProvider(IEveryDayJoinPostProvider.class);
            // Stays Integer.MIN_VALUE when a pull-up starts with an empty adapter, and is then
            // passed to the provider unchanged.
            int globalNo = Integer.MIN_VALUE;
            if (pullType.equals("down")) {
                // A pull-down while online clears this thread's cached posts before reading the max
                // time, then refetches from the server. After that it reads the first page,
                // including the max globalno itself.
                XmppManager xm = XmppManager.getInstance();
                // xmppPreExecute runs before the connection checks, and the same order is kept
                // before every network step in this file.
                xm.xmppPreExecute(new XmppManager.XmppParams());
                if (xm.isAuthenticated() && xm.isConnected())
                    postsProvider.deleteForumPostsBy(subjectImpl.getTheradId());
                String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
                loadRemoteForumPosts(maxUpdateTime, null);
                globalNo = postsProvider.getMaxGlobalNo(subjectImpl.getTheradId());
                list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, true);
            } else {
                // The cursor is the globalno of the last row shown, so the local query continues
                // from there and excludes that row.
                if (postsAdapter.getList().size() > 0) {
                    globalNo = postsAdapter.getList()
                            .get(postsAdapter.getCount() - 1).getGlobalno();
                    list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
                }
                // Fewer than 10 local rows, or none, triggers a remote fetch of posts older than
                // the oldest cached time, followed by a second local read from the same cursor.
                // For example, 4 cached rows lead to one server request and a fresh query.
                if (list == null || list.size() <= 0 || list.size() < 10) {
                    String tminUpdateTime = postsProvider.getMinTime(subjectImpl.getTheradId());
                    loadRemoteForumPosts(null, tminUpdateTime);
                    list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
                }
            }
            return list;
        }

        /**
         * Reads page 1 of size 10 from the provider and fetches remote attachment data for those
         * posts. It then builds a new list: the subject row first on pull-downs, then each post
         * with its local attachments and its comments, each comment with its own attachments.
         */
        private List<EveryDayJoinPostInfoImpl> getLocalForumPostImpls(int threadId,
                                                                      int globalNo, boolean includeThisGlobalNo) {
            IEveryDayJoinPostProvider postsProvider = DBHelper.getInstance().getProvider(IEveryDayJoinPostProvider.class);
            List<EveryDayJoinPostInfoImpl> list;
            // How globalNo bounds the query belongs to the provider; pull-down passes the maximum
            // and includes it, while pull-up passes the last shown row and excludes it.
            list = postsProvider.getAllForumPosts(threadId, globalNo,
                    includeThisGlobalNo, 1, 10);
            // The remote attachment request runs before loadLocalAtts is called for any row in
            // this list.
            loadRemoteAttachments(threadId, list);
            IEveryDayJoinCommentProvider commsProvider = DBHelper.getInstance().getProvider(IEveryDayJoinCommentProvider.class);
            List<EveryDayJoinPostInfoImpl> newlist = new ArrayList<EveryDayJoinPostInfoImpl>();
            // The subject is shown as a post-like row only on pull-down, so a pull-up page never
            // repeats it.
            if (pullType.equals("down") && subjectImpl != null) {
                EveryDayJoinPostInfoImpl pinfo = new EveryDayJoinPostInfoImpl();
                List<Attachment> atts = LoadAttachments.loadLocalAtts(subjectImpl.getAttachmentids());
                if (atts != null && atts.size() > 0) {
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
                // Globalno 0 marks the subject row; its post id is left at the model's default.
                pinfo.setGlobalno(0);
                newlist.add(pinfo);
            }
            for (EveryDayJoinPostInfoImpl postInfo : list) {
                List<Attachment> fatts = LoadAttachments
                        .loadLocalAtts(postInfo.getAttachmentids());
                if (fatts != null && fatts.size() > 0) {
                    postInfo.setAttachments(fatts);
                }
                // Comments are queried once per post here, and once more per post in
                // loadRemoteAttachments.
                List<EveryDayJoinCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
                for (EveryDayJoinCommentInfoImpl comm : comms) {
                    List<Attachment> atts = LoadAttachments.loadLocalAtts(comm.getAttachmentIds());
                    if (atts != null && atts.size() > 0) {
                        comm.setAttachments(atts);
                    }
                }
                postInfo.setComments(comms);
                newlist.add(postInfo);
            }
            return newlist;
        }

        private void loadRemoteAttachments(int threadId,
                                           List<EveryDayJoinPostInfoImpl> list) {
            // tid = subJect threadid
            IEveryDayJoinCommentProvider commsProvider = DBHelper.getInstance().getProvider(IEveryDayJoinCommentProvider.class);
            StringBuffer attIdsSb = new StringBuffer();
            if (pullType.equals("down") && subjectImpl != null) {
                if (!Util.isNullOrEmpty(subjectImpl.getAttachmentids())) {
                    attIdsSb.append(subjectImpl.getAttachmentids()).append(",");
                }
            }
            for (EveryDayJoinPostInfoImpl postInfo : list) {
                if (postInfo.getAttachmentids() != null) {
                    attIdsSb.append(postInfo.getAttachmentids()).append(",");
                }
                List<EveryDayJoinCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
                for (EveryDayJoinCommentInfoImpl comm : comms) {
                    if (comm.getAttachmentIds() != null) {
                        attIdsSb.append(comm.getAttachmentIds()).append(",");
                    }
                }
            }
            // Stays null when no ids were collected, and is passed to loadRemoteAtts as null.
            String attIds = null;
            if (attIdsSb.length() > 0) {
                attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
            }
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Offline, the step is skipped and the caller continues with local data only.
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return;
            }
            XMPPConnection conn = xm.getConnection();
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());
        }

        /**
         * Sends an IQ GET for this thread with the subject's creation date and one time bound,
         * then waits up to Smack's reply timeout for the matching answer. It returns early when
         * offline, when there is no reply, or when the reply is an error.
         */
        private void loadRemoteForumPosts(String maxUpdateTime, String minUpdateTime) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return;
            }
            XMPPConnection conn = xm.getConnection();
            EveryDayJoinPostPacket postsPacket = new EveryDayJoinPostPacket();
            postsPacket.setType(IQ.IqType.GET);
            ForumPostsInfo postsInfo = new ForumPostsInfo();
            postsInfo.setThreadId(subjectImpl.getTheradId());
            postsInfo.subjectCreatedate = subjectImpl.getCreateDate();
            if (pullType.equals("down")) {
                // Without a cached maximum time, minTime is set ten days ahead of the device
                // clock, a bound later than any existing post time.
                if (Util.isNullOrEmpty(maxUpdateTime)) {

                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    postsInfo.setMinTime(format.format(cal.getTime()));
                } else {
                    // Otherwise the newest cached time is sent as maxTime.
                    postsInfo.setMaxTime(maxUpdateTime);
                }
            } else {
                // Pull-up asks for posts bounded by the oldest cached time.
                postsInfo.setMinTime(minUpdateTime);
            }
            postsPacket.addItem(postsInfo);
            // The filter uses the request's packet id, so only the reply to this request is
            // collected.
            collector = conn.createPacketCollector(new PacketIDFilter(postsPacket
                    .getPacketID()));
            IQ response = null;
            try {
                conn.sendPacket(postsPacket);
                // nextResult returns null on timeout, which leads to the early return below; the
                // collector is cancelled in every case by the finally block.
                response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return;
            }
            EveryDayJoinPostPacket packet = (EveryDayJoinPostPacket) response;
        }
    }

    /**
     * Reports whether a locally added post still carries a negative placeholder id. It checks at
     * most the first 11 rows (indices 0 to 10), which is enough because new posts are inserted at
     * index 1.
     */
    public boolean hasFileIsUplading() {
        List<EveryDayJoinPostInfoImpl> list = postsAdapter.getList();
        if (list != null) {
            int i = 0;
            for (EveryDayJoinPostInfoImpl info : list) {
                if (info.getPostId() < 0) {
                    return true;
                }
                if (i >= 10) {
                    return false;
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Adds a reply for the current user at index 1 with a placeholder id and shows it at once.
     * After one second it uploads the attachments through a content processor; once at least one
     * file succeeds, ForumPostsATTTask submits the post.
     */
    public void addAttEveryDayJoinPostInfoImpl(List<Attachment> atts) {
        IUserProvider userProvider = DBHelper.getInstance().getProvider(
                IUserProvider.class);
        // The author's name and avatar come from the local user table; a missing user row would
        // fail on the calls below.
        UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
        final EveryDayJoinPostInfoImpl info = new EveryDayJoinPostInfoImpl();
        // Uses sdf, the second-precision format, unlike the millisecond format used for vote
        // dates.
        info.setCreatedate(sdf.format(new Date()));
        info.setUserid(iUserId);
        info.setUserName(userInfoImpl.getUserName());
        info.setAvator(userInfoImpl.getAvatar());
        info.setAttachments(atts);
        ArrayList<EveryDayJoinPostInfoImpl> newPostInfos = new ArrayList<EveryDayJoinPostInfoImpl>();
        // Row 0 is kept first, so the adapter must already hold at least one row.
        EveryDayJoinPostInfoImpl tinfo = postsAdapter.getItem(0);
        newPostInfos.add(tinfo);
        // Placeholder ids count down from -1: with no negative ids the new post gets -1, and with
        // existing -1 and -2 the minimum is -2, so it gets -3. minPostId starts at 0, so positive
        // server ids never count.
        int postId = -1;
        if (postsAdapter.getList().size() > 1) {
            List<EveryDayJoinPostInfoImpl> infos = postsAdapter.getList();
            if (infos != null) {
                int minPostId = 0;
                for (EveryDayJoinPostInfoImpl i : infos) {
                    minPostId = Math.min(i.getPostId(), minPostId);
                }
                if (minPostId < 0) {
                    postId = minPostId - 1;
                }
            }
        }
        info.setPostId(postId);
        newPostInfos.add(info);
        // The result is row 0, the new post, then the old rows from index 1 on, so every earlier
        // row moves down by one.
        if (postsAdapter.getList() != null) {
            newPostInfos.addAll(postsAdapter.getList().subList(1,
                    postsAdapter.getList().size()));
        }
        postsAdapter.setList(newPostInfos);
        postsAdapter.notifyDataSetChanged();
        final ContentProcessers pros = postsAdapter.getContentProcessers();
        // The processor key and argument are built from the placeholder id, which ties the upload
        // to the row just inserted.
        final String key = "postInfo_" + postId;
        final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId,
                UIReplyItemContentView.ViewType.TYPE1, atts);

        // postDelayed runs the upload on the UI thread 1000 ms after the list was refreshed.
        forum_posts_plv.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key,
                        pargs);
                processer
                        .setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0,
                                "提交回复", new long[0]) {
                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected void onPostExecute() {
                                // Only the ids of files that uploaded successfully are submitted;
                                // an empty string means nothing is sent to the server.
                                String attIds = processer.getUploadSuccessFileIds();
                                if (attIds.length() > 0) {
                                    // The submit task is kept in forumPostsATTTask so onDestroy
                                    // can cancel it and dismiss its dialog.
                                    forumPostsATTTask = new ForumPostsATTTask(info, attIds);
                                    forumPostsATTTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,
                                            new String[0]);
                                }
                            }
                        });
                processer.uploadFiles();
            }
        }, 1000);
    }

    /**
     * Wires the pull listeners, the jump-to-top and jump-to-bottom buttons, the scroll-based
     * button visibility, and the unread badge that triggers a reload.
     */
    private void initEvent() {
        forum_posts_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull header shows the current date and time as its last-updated label.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Ignored while a load runs; otherwise it clears the badge and reloads from the
                // newest posts.
                if (!isLoading) {
                    tvUnreadNotifyCount.setVisibility(View.GONE);
                    unreadNotifiCount = 0;
                    isLoading = true;
                    pullType = "down";
                    new LoadForumPostsTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next older page, unless a load is already running.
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
                ((ListView) forum_posts_plv.getRefreshableView())
                        .setSelection(postsAdapter.getCount() - 1);
            }
        });
        comment_to_top_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) forum_posts_plv.getRefreshableView()).setSelection(0);
            }
        });
        forum_posts_plv.getRefreshableView().setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Uses the same 30-row and first-position-over-9 thresholds as
                        // onPostExecute; at 30 rows or fewer, the buttons keep their current
                        // visibility.
                        if (postsAdapter.getCount() > 30) {
                            if (firstVisibleItem > 9) {
                                comment_to_top_iv.setVisibility(View.VISIBLE);
                            } else {
                                comment_to_top_iv.setVisibility(View.GONE);
                            }
                            // The rows count the pull header too. For example, with 40 rows,
                            // first 32 and 9 visible gives 41 ≥ 41, so the bottom button hides.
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
                // Reloads only when idle, but the badge is hidden and the count reset either way.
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

    /**
     * Submits an uploaded-attachment reply with an IQ SET. It copies the server's post id and
     * globalno into the local row and copies each attachment's cached file into the record path.
     * It then requests attachment data and returns "success"; a null result means failure.
     */
    class ForumPostsATTTask extends AsyncTask<String, Void, String> {
        private final String attIds;
        private final EveryDayJoinPostInfoImpl info;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public ForumPostsATTTask(final EveryDayJoinPostInfoImpl info, String attIds) {
            this.attIds = attIds;
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog stays up for the whole request and is dismissed in onPostExecute
            // or onCancelled.
            dialog = new CProgressDialog(EveryDayJoinPostsFragment.this.context, collector);
            dialog.setMsg("正在操作...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before branching, so it closes on both success and failure.
            dialog.dismiss();
            if (result != null) {
                final Intent intent = new Intent(ACTION_FORUM_POSTS_REFRESH);
                intent.putExtra("isNeedReloadReply", true);
                // This broadcast reaches refreshReceiver's full-reload branch, which replaces the
                // placeholder row with server data.
                context.sendBroadcast(intent);
            } else {
                Activity act = context;
                DialogUtils.showTips(
                        act.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return null;
            }
            XMPPConnection conn = xm.getConnection();
            EveryDayJoinPostPacket postsPacket = new EveryDayJoinPostPacket();
            // SET is used here, while LoadForumPostsTask uses GET to read posts.
            postsPacket.setType(IQ.IqType.SET);
            ForumPostsInfo postsInfo = new ForumPostsInfo();
            postsInfo.setThreadId(subjectImpl.getTheradId());
            IEveryDayJoinPostProvider postsProvider = DBHelper.getInstance().getProvider(
                    IEveryDayJoinPostProvider.class);
            // The thread's newest cached post time is sent with the request as its max time.
            String maxUpdateTime = postsProvider.getMaxTime(subjectImpl
                    .getTheradId());
            postsInfo.setMaxTime(maxUpdateTime);
            ForumPostInfo postInfo = new ForumPostInfo();
            // The post is sent with id 0 rather than the local negative placeholder.
            postInfo.setPostId(0);
            postInfo.setThreadId(subjectImpl.getTheradId());
            postInfo.setAttachmentids(attIds);
            postsInfo.add(postInfo);
            postsPacket.addItem(postsInfo);
            collector = conn.createPacketCollector(new PacketIDFilter(postsPacket
                    .getPacketID()));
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
            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return null;
            }
            EveryDayJoinPostPacket postReponse = (EveryDayJoinPostPacket) response;
            // Only the first post of the first item is read; an empty reply leaves the placeholder
            // id and still ends in "success".
            if (postReponse.getItemCount() > 0) {
                ForumPostsInfo postsInfo2 = postReponse.getItems()
                        .get(0);
                List<ForumPostInfo> itemInfos = postsInfo2.getPostInfos();
                if (itemInfos.size() > 0) {
                    ForumPostInfo fp = itemInfos.get(0);
                    info.setPostId(fp.getPostId());
                    info.setGlobalno(fp.getGlobalno());
                }
            }

            // 拷贝缓存文件
            List<Attachment> atts = info.getAttachments();
            if (atts != null) {
                for (Attachment att : atts) {
                    // The destination is localRecordPath + fileid + fileext; only existing source
                    // files are copied, and a failed copy is logged and skipped without stopping
                    // the others.
                    String destPath = AttLocalPath.localRecordPath + att.fileid
                            + att.fileext;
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
            // Attachment data for the submitted ids is requested before success is reported.
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());
            return "success";
        }
    }

    @Override
    public void onDestroy() {
        if (forumPostsATTTask != null) {
            forumPostsATTTask.cancel(true);
            forumPostsATTTask.onCancelled();
        }
        if (loadForumPostsTask != null) {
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

    /**
     * Created in onGetAllVoteComplete and cancelled and nulled in onPause.
     */
    Timer timer;
    MyTimerTask timerTask;

    /**
     * Runs every second on the Timer thread and walks the pending votes backwards, so removing one
     * does not skip the next. Each vote whose start time has passed sends one RECEIVER_GET_VOTE
     * broadcast and is removed. With [A started, B pending], B is checked first and kept, then A
     * is broadcast and removed.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (list != null && list.size() > 0) {
                try {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        EveryDayJoinVoteInfoImpl info = list.get(i);
                        Date starttime = sdf2.parse(info.getStartdate());
                        Calendar calendar = Calendar.getInstance();
                        if (starttime.getTime() < calendar.getTimeInMillis()) {
                            Intent intent = new Intent(RECEIVER_GET_VOTE);
                            context.sendBroadcast(intent);
                            list.remove(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (postsAdapter != null) {
            postsAdapter.stopMediaPlay();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onPause();
    }

    private final int pageSize = 10;
    private final int page = 1;
    /**
     * The second-precision, default-locale format used for the creation date of locally added
     * posts.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
