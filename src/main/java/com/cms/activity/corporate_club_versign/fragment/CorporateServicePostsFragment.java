/*
 * Shows the posts of one corporate-service thread in a pull-to-refresh sticky list, with the
 * thread's own subject as the first row, and keeps the list current from local storage, XMPP
 * requests, broadcasts and server notifications. LoadForumPostsTask does the loading: a "down"
 * load rebuilds the subject row plus the newest page, an "up" load appends the following page, and
 * the shared isLoading flag keeps the handlers from starting a second load while one runs. Posting
 * attachments inserts a pending row with a negative id and uploads its files. It then sends a
 * ForumPostsATTTask, whose success broadcast triggers a fresh "down" load. After each completed
 * load the thread's votes are fetched again and handed to the adapter.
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
import com.cms.activity.corporate_club_versign.adapter.CorporateServicePostsAdapter;
import com.cms.activity.corporate_club_versign.tasks.ForumVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.ForumVoteGetAllTask;
import com.cms.activity.corporate_club_versign.tasks.ForumrVoteTask;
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
import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.model.CorporateServicePostInfoImpl;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorporateServiceCommentProviderImpl;
import com.cms.db.provider.CorporateServicePostProviderImpl;
import com.cms.db.provider.CorporateServiceSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServicePostPacket;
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

public class CorporateServicePostsFragment extends NotificationEventForumBaseFragment implements ForumVoteGetAllTask.OnGetAllVoteCompleteListener, ForumrVoteTask.OnVoteCompleteListener, ForumVoteEndTask.OnVoteEndCompleteListener {
    /**
     * Broadcast action that makes the fragment refetch all votes of the thread; its receiver is
     * registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the fragment, not only while the view exists.
     */
    public static final String RECEIVER_GET_VOTE = "receive_get_vote";

    /**
     * Broadcast action for reloading the list; an intent whose boolean extra isNeedReloadReply is
     * true cancels any running load and starts a "down" load, which is what ForumPostsATTTask
     * sends after a successful post.
     */
    public static String ACTION_FORUM_POSTS_REFRESH = "ACTION_FORUM_POSTS_REFRESH";
    private FragmentActivity context;

    /**
     * Id of the signed-in user, read once in onCreate and used as the author of new attachment
     * posts.
     */
    private int iUserId;
    /**
     * Set to true before a load is started and back to false in LoadForumPostsTask.onPostExecute;
     * the pull, notification and unread-badge handlers start nothing while it is true.
     */
    private boolean isLoading;
    /**
     * Direction of the next load, "down" or "up"; each LoadForumPostsTask copies it when
     * constructed.
     */
    private String pullType = "down";

    /**
     * Vote loader whose results reach onGetAllVoteComplete; it is created lazily by the vote
     * receiver and replaced after every completed post load.
     */
    private ForumVoteGetAllTask forumGetAllVoteTask;

    /**
     * The thread being shown, passed in the arguments under "subjectImpl"; its thread id keys
     * every local query and server request below.
     */
    private CorporateServiceSubjectInfoImpl subjectImpl;

    /**
     * Posts per local page; an "up" load that finds fewer than this many posts locally asks the
     * server for more.
     */
    private final int pageSize = 10;
    /**
     * Always page 1, because paging is done through the global-number cursor passed to
     * getAllForumPosts instead.
     */
    private final int page = 1;

    private CorporateServicePostsAdapter postsAdapter;
    private PullToRefreshStickyListView forum_posts_plv;
    private ProgressBar loading_progressbar;
    private ImageView comment_to_bottom_iv;
    private ImageView comment_to_top_iv;
    /**
     * Most recently started load, kept so it can be cancelled when the view is destroyed or a
     * forced reload arrives.
     */
    private LoadForumPostsTask loadForumPostsTask;
    private TextView tvUnreadNotifyCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();

        // Registered before the view exists, so vote refresh broadcasts are handled from creation
        // until onDestroy.
        getActivity().registerReceiver(getNewVoteBroadcastReceiver, new IntentFilter(RECEIVER_GET_VOTE));
        subjectImpl = (CorporateServiceSubjectInfoImpl) getArguments().getSerializable("subjectImpl");
        // Built here but registered in onViewCreated and unregistered in onDestroyView; its
        // handler uses loading_progressbar, which exists only between onCreateView and
        // onDestroyView.
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                // A forced reload ignores isLoading: the running load is cancelled and a new
                // "down" load replaces it, with the progress bar shown until onPostExecute hides
                // it.
                if (isNeedReloadReply) {
                    if (loadForumPostsTask != null) {
                        loadForumPostsTask.cancel(true);
                    }
                    isLoading = true;
                    pullType = "down";
                    loading_progressbar.setVisibility(View.VISIBLE);
                    new LoadForumPostsTask().execute();
                } else {
                    CorporateServicePostInfoImpl serializableExtra = (CorporateServicePostInfoImpl) intent.getSerializableExtra("postInfoImpl");
                    intent.getIntExtra("position", -1);
                }
            }
        };

        // Server notifications are routed to handleNotification, which decides by operation name
        // whether they concern this thread.
        setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener() {

            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                handleNotification(info);
            }
        }, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept as a FragmentActivity for the adapter, dialogs, toasts and broadcasts used later,
        // including from task callbacks.
        this.context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_posts, container, false);
        forum_posts_plv = (PullToRefreshStickyListView) view.findViewById(R.id.forum_posts_plv);
        // Pulling stays disabled until the first load finishes; LoadForumPostsTask.onPostExecute
        // then enables it according to how many rows there are.
        forum_posts_plv.setMode(PullToRefreshBase.Mode.DISABLED);

        forum_posts_plv.getRefreshableView().setAreHeadersSticky(false);

        postsAdapter = new CorporateServicePostsAdapter(context, forum_posts_plv.getRefreshableView().getWrappedList(), subjectImpl);
        forum_posts_plv.setAdapter(postsAdapter);

        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        comment_to_bottom_iv = (ImageView) view.findViewById(R.id.comment_to_bottom_iv);
        comment_to_top_iv = (ImageView) view.findViewById(R.id.comment_to_top_iv);

        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        // The unread badge starts hidden; tapping it starts a "down" load and hides it again.
        tvUnreadNotifyCount.setVisibility(View.GONE);

        initEvent();
        return view;
    }

    /**
     * Post, comment and vote changes on this thread start a "down" reload unless a load is
     * running; deleting this thread, its forum or the group its forum belongs to closes the
     * hosting activity. Other operations are ignored.
     */
    private void handleNotification(NotificationInfoImpl info) {
        final String operation = info.getJsonMessage().getOperate();

        if ("OverVote".equalsIgnoreCase(operation) || //
                "AddVoteDetail".equalsIgnoreCase(operation) || //
                "EditVote".equalsIgnoreCase(operation) || //
                "CreateVote".equalsIgnoreCase(operation) || //
                "DeleteComment".equalsIgnoreCase(operation) || //
                "EditComment".equalsIgnoreCase(operation) || //
                "AddComment".equalsIgnoreCase(operation) || //
                "DelPost".equalsIgnoreCase(operation) || //
                "EditPost".equalsIgnoreCase(operation) || //
                "Reply".equalsIgnoreCase(operation) || //
                "EditComment".equalsIgnoreCase(operation)) {
            // Only notifications whose data id equals this thread's id count, and a load already
            // in progress is not interrupted, unlike the forced reload of refreshReceiver.
            if (subjectImpl != null && info.getDataId() == subjectImpl.getTheradId() && !isLoading) {
                isLoading = true;
                pullType = "down";
                new LoadForumPostsTask().execute();
            }
        } else if ("DeleteThread".equalsIgnoreCase(operation)) {
            if (subjectImpl != null && subjectImpl.getTheradId() == info.getDataId()) {
                getActivity().finish();
            }
        } else if ("DelForum".equalsIgnoreCase(operation)) {
            if (subjectImpl != null && subjectImpl.getForumId() == info.getDataId()) {
                getActivity().finish();
            }
        } else if ("DelGroup".equalsIgnoreCase(operation)) {
            // The group id is not held by the subject, so it is looked up from the local section
            // table by forum id and only the first match is compared; a null or empty result
            // leaves the activity open.
            if (subjectImpl != null) {
                CorporateServiceSectionProviderImpl postsProvider = DBHelper.getInstance().getProvider(CorporateServiceSectionProviderImpl.class);
                List<CorporateServiceSectionImpl> result = postsProvider.queryGroupId(subjectImpl.getForumId());
                if (result != null && result.size() > 0) {
                    if (info.getDataId() == result.get(0).getGroupId()) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases what is tied to the view: the running load, the adapter's view and processor
        // caches, the vote task and the refresh receiver registered in onViewCreated.
        if (loadForumPostsTask != null) {
            loadForumPostsTask.cancel(true);
        }
        if (postsAdapter != null) {
            postsAdapter.clearViewCache();
            postsAdapter.clearProcesserCache();
        }
        if (forumGetAllVoteTask != null) {
            forumGetAllVoteTask.cancleTask();
        }

        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered; catching it keeps teardown going.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load runs with pullType still at its initial "down", so it builds the subject
        // row and the newest page.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_POSTS_REFRESH));
        new LoadForumPostsTask().execute();
        super.onViewCreated(view, savedInstanceState);
    }

    private BroadcastReceiver refreshReceiver;

    private final BroadcastReceiver getNewVoteBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The vote task is created on the first broadcast and the same object is used for
            // later broadcasts until a post load replaces it.
            if (forumGetAllVoteTask == null) {
                forumGetAllVoteTask = new ForumVoteGetAllTask(context, CorporateServicePostsFragment.this);
            }
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    };

    @Override
    public void onGetAllVoteComplete(ArrayList<CorporateServiceVoteInfoImpl> result) {
        // A null result or a missing adapter leaves the shown votes unchanged. The adapter also
        // learns whether the signed-in user wrote the subject, and gets this fragment as both vote
        // and vote-end listener so each vote action reports back here.
        if (postsAdapter != null && result != null) {
            postsAdapter.setVoteInfo((subjectImpl.getUserId() == XmppManager.getInstance().getUserId()), result, this, this);
        }
    }

    @Override
    public void onVoteComplete(boolean isSuccess) {
        // One of two fixed messages is chosen by isSuccess; on success the votes are fetched again
        // so the adapter receives the updated vote list.
        Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();

        if (isSuccess) {
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    }

    @Override
    public void onVoteEndComplete(boolean isSuccess) {
        // Same handling as onVoteComplete, for the end of a vote.
        Toast.makeText(getActivity(), isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();

        if (isSuccess) {
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
        }
    }

    /**
     * Reports whether a pending post is among the first rows. The counter breaks only after the
     * row at index 10 is checked, so up to 11 rows are examined, subject row included; pending
     * posts are inserted at index 1, so they fall inside that window.
     */
    public boolean hasFileIsUplading() {
        List<CorporateServicePostInfoImpl> list = postsAdapter.getList();
        if (list != null) {
            int i = 0;
            for (CorporateServicePostInfoImpl info : list) {
                // Posts still uploading carry a temporary negative id
                if (info.getPostId() < 0) {
                    return true;
                }

                if (i >= 10) {
                    break;
                }
                i++;
            }
        }
        return false;
    }

    private ForumPostsATTTask forumPostsATTTask;
    /**
     * Formats the creation time shown on a pending post in the default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Adds a post made of the given attachments: a pending row for the signed-in user is shown at
     * once, its files are uploaded after a delay, and the post is sent once uploads end. The
     * adapter must already hold at least the subject row, because item 0 is read and the list from
     * index 1 is copied.
     */
    public void addAttCorporateServicePostInfoImpl(List<Attachment> atts) {
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        // The signed-in user must be found in the local user table; its name and avatar label the
        // pending row.
        UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);

        final CorporateServicePostInfoImpl info = new CorporateServicePostInfoImpl();
        info.setCreatedate(sdf.format(new Date()));
        info.setUserid(iUserId);
        info.setUserName(userInfoImpl.getUserName());
        info.setAvator(userInfoImpl.getAvatar());
        info.setAttachments(atts);

        ArrayList<CorporateServicePostInfoImpl> newPostInfos = new ArrayList<CorporateServicePostInfoImpl>();
        // Temporary negative id, one below the smallest pending id
        int postId = -1;
        // The subject row stays first and the pending post goes directly below it, ahead of all
        // existing posts.
        CorporateServicePostInfoImpl firstInfo = postsAdapter.getItem(0);
        newPostInfos.add(firstInfo);
        // The scan starts at 0, so with no pending rows the id stays -1; with pending rows -1 and
        // -2 the smallest is -2 and the new id is -3. With only the subject row present the scan
        // is skipped and the id is -1.
        if (postsAdapter.getList().size() > 1) {
            List<CorporateServicePostInfoImpl> infos = postsAdapter.getList();
            if (infos != null) {
                int minPostId = 0;
                for (CorporateServicePostInfoImpl i : infos) {
                    minPostId = Math.min(i.getPostId(), minPostId);
                }
                if (minPostId < 0) {
                    postId = minPostId - 1;
                }
            }
        }

        info.setPostId(postId);
        newPostInfos.add(info);
        if (postsAdapter.getList() != null) {
            // The rows after the subject follow in their old order, so the list grows by exactly
            // one.
            newPostInfos.addAll(postsAdapter.getList().subList(1, postsAdapter.getList().size()));
        }
        postsAdapter.setList(newPostInfos);
        postsAdapter.notifyDataSetChanged();

        final ContentProcessers processers = postsAdapter.getContentProcessers();
        // Keyed by the pending id, so each pending post gets its own processor.
        final String key = "postInfo_" + postId;
        final ContentProcessers.ProcesserArgument processerArgs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);

        // The upload starts 1000 ms later through a runnable posted to the list view, so it runs
        // on the UI thread.
        forum_posts_plv.postDelayed(new Runnable() {

            @Override
            public void run() {
                final ContentProcessers.ReplyContentProcesser processer = processers.buildProcesser(key, processerArgs);
                processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[] { }) {

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected void onPostExecute() {
                        // An empty id string means nothing is sent to the server, and the pending
                        // row stays in the list.
                        String attIds = processer.getUploadSuccessFileIds();
                        if (attIds.length() > 0) {
                            forumPostsATTTask = new ForumPostsATTTask(info, attIds);
                            // Runs on the dual-thread executor, while LoadForumPostsTask uses the
                            // thread pool executor.
                            forumPostsATTTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }

                    }
                });
                processer.uploadFiles();
            }
        }, 1000);
    }

    /**
     * Wires the pull handlers, the two jump buttons, scroll tracking and the unread badge; each
     * handler that starts a load first checks and sets isLoading.
     */
    private void initEvent() {
        forum_posts_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // The refresh header shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    new LoadForumPostsTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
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
                // The adapter count minus one is the index of the last row.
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
                // The jump buttons are managed only above 30 rows; with fewer, their visibility is
                // left unchanged. The top button appears once more than nine rows are scrolled
                // past, and the bottom one hides when the last row is visible: first row 28 with 8
                // visible out of 36 gives 28 + 8 >= 36, so it hides.
                if (postsAdapter.getCount() > 30) {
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
                // The badge is hidden even when a load is already running and no new one starts.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    new LoadForumPostsTask().execute();
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled and their onCancelled is also called directly, so collectors
        // are cancelled and the post dialog dismissed now instead of when the framework delivers
        // the cancellation. The vote receiver registered in onCreate is unregistered last.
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

    @Override
    public void onPause() {
        if (postsAdapter != null) {
            // Playback started from the adapter is stopped whenever the fragment leaves the
            // foreground.
            postsAdapter.stopMediaPlay();
        }
        super.onPause();
    }

    /**
     * Sends a new post carrying uploaded attachment ids as an XMPP IQ SET while a progress dialog
     * is shown. On success it copies the local attachment files into the record folder and
     * triggers a reload. doInBackground returns "success" or null, and onPostExecute uses that to
     * choose between the reload broadcast and an error tip.
     */
    class ForumPostsATTTask extends AsyncTask<String, Void, String> {
        private final String attIds;
        private final CorporateServicePostInfoImpl info;
        /**
         * Collector for the reply to the request; it is created in doInBackground and cancelled
         * when the exchange ends or the task is cancelled.
         */
        private PacketCollector collector;

        public ForumPostsATTTask(CorporateServicePostInfoImpl info, String attIds) {
            this.attIds = attIds;
            this.info = info;
        }

        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            this.dialog = new CProgressDialog(context, collector);
            this.dialog.setMsg("正在操作...");
            this.dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // The collector may still be null if cancellation comes before the request is sent,
            // hence the check.
            if (collector != null) {
                collector.cancel();
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            this.dialog.dismiss();
            // The refresh broadcast reaches refreshReceiver, which cancels any running load and
            // rebuilds the list with a "down" load.
            if (result != null) {
                Intent intent = new Intent(ACTION_FORUM_POSTS_REFRESH);
                intent.putExtra("isNeedReloadReply", true);
                context.sendBroadcast(intent);
            } else {
                // On failure a tip with an error icon is shown on the activity's decor view and
                // the list is left as it is.
                Activity act = context;
                DialogUtils.showTips(act.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xmppManager = XmppManager.getInstance();
            // The manager is prepared before its state is checked; when not signed in or not
            // connected, null is returned and the error tip follows.
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmppManager.isAuthenticated() || !xmppManager.isConnected()) {
                return null;
            }

            XMPPConnection conn = xmppManager.getConnection();

            CorporateServicePostPacket postsPacket = new CorporateServicePostPacket();
            postsPacket.setType(IQ.IqType.SET);
            ForumPostsInfo postsInfo = new ForumPostsInfo();
            postsInfo.setThreadId(subjectImpl.getTheradId());

            CorporateServicePostProviderImpl postsProvider = new CorporateServicePostProviderImpl();
            // The newest local update time of the thread goes with the request as its max time.
            String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());

            postsInfo.setMaxTime(maxUpdateTime);

            ForumPostInfo postInfo = new ForumPostInfo();
            // The post is sent with id 0 and only the attachment ids; the id the server returns is
            // copied onto the pending post below.
            postInfo.setPostId(0);
            postInfo.setThreadId(subjectImpl.getTheradId());
            postInfo.setAttachmentids(attIds);

            postsInfo.add(postInfo);

            postsPacket.addItem(postsInfo);

            // Filtering by packet id collects only the reply to this request; the collector is
            // cancelled in finally whether or not a reply came, and a timeout leaves response
            // null.
            collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));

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

            // Any non-error reply counts as success; the post fields are updated only if the reply
            // carries at least one post.
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                CorporateServicePostPacket postReponse = (CorporateServicePostPacket) response;
                if (postReponse.getItemCount() > 0) {
                    ForumPostsInfo replyPostsInfo = postReponse.getItems().get(0);
                    List<ForumPostInfo> postInfos = replyPostsInfo.getPostInfos();
                    if (postInfos.size() > 0) {
                        ForumPostInfo forumPost = postInfos.get(0);
                        // The pending post object is updated in place with the server's post id
                        // and global number.
                        info.setPostId(forumPost.getPostId());
                        info.setGlobalno(forumPost.getGlobalno());
                    }
                }

                // Each attachment whose local file still exists is copied under localRecordPath as
                // fileid plus fileext; a failed copy is logged and the remaining ones are still
                // copied.
                List<Attachment> atts = info.getAttachments();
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
                // The remote attachment records for the sent ids are loaded before success is
                // reported.
                LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());

                return "success";
            }
            return null;
        }

    }

    /**
     * Loads one page of posts in the background, merging server data into the local tables first
     * when online, and applies it to the adapter on the UI thread. A "down" load returns the
     * subject row plus the newest page. An "up" load returns the page that follows the last shown
     * row's global number, and fetches from the server when fewer than pageSize rows remain
     * locally.
     */
    class LoadForumPostsTask extends AsyncTask<String, Void, List<CorporateServicePostInfoImpl>> {
        private PacketCollector collector;
        /**
         * Copied at construction so a later change of the fragment's pullType does not affect a
         * load already running.
         */
        private final String pullType = CorporateServicePostsFragment.this.pullType;

        /**
         * Takes no arguments, so new LoadForumPostsTask().execute() calls this overload rather
         * than AsyncTask.execute. The instance it is called on only launches a fresh task on the
         * shared thread pool, stored in loadForumPostsTask so it can be cancelled.
         */
        public void execute() {
            loadForumPostsTask = new LoadForumPostsTask();
            loadForumPostsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<CorporateServicePostInfoImpl> result) {
            // isLoading is cleared for every load that finishes, whatever its result.
            isLoading = false;
            forum_posts_plv.onRefreshComplete();

            loading_progressbar.setVisibility(View.GONE);
            if (result != null && result.size() > 0) {
                // A non-empty "down" result replaces the whole list, subject row first, and an
                // "up" result is appended. An empty "up" result shows a fixed toast instead, and
                // an empty "down" result keeps the rows already shown.
                if (pullType.equals("down")) {
                    postsAdapter.clear();
                    postsAdapter.setList(result);
                } else {
                    postsAdapter.addAll(result);
                }
                postsAdapter.notifyDataSetChanged();
            } else {

                if (!pullType.equals("down")) {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                }

            }

            // With rows present both pull directions are allowed; with none, only pulling from the
            // start is.
            if (postsAdapter.getCount() > 0) {
                forum_posts_plv.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                forum_posts_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Same jump-button rules as the scroll listener, applied here because new rows can
            // change them without a scroll event.
            if (postsAdapter.getCount() > 30) {
                if (forum_posts_plv.getRefreshableView().getWrappedList().getFirstVisiblePosition() > 9) {
                    comment_to_top_iv.setVisibility(View.VISIBLE);
                } else {
                    comment_to_top_iv.setVisibility(View.GONE);
                }
                int lastVisiablePosition = forum_posts_plv.getRefreshableView().getWrappedList().getLastVisiblePosition();
                if (lastVisiablePosition >= postsAdapter.getCount() - 1) {
                    comment_to_bottom_iv.setVisibility(View.GONE);
                } else {
                    comment_to_bottom_iv.setVisibility(View.VISIBLE);
                }
            }
            // A new vote task replaces the previous one after each load.
            forumGetAllVoteTask = new ForumVoteGetAllTask(context, CorporateServicePostsFragment.this);
            forumGetAllVoteTask.execute(subjectImpl.getTheradId());
            super.onPostExecute(result);
        }

        @Override
        protected List<CorporateServicePostInfoImpl> doInBackground(String... params) {
            CorporateServicePostProviderImpl postsProvider = new CorporateServicePostProviderImpl();

            List<CorporateServicePostInfoImpl> list = null;
            // It stays Integer.MIN_VALUE only for an "up" load with no rows shown: the local read
            // is then skipped, and after the server fetch this value is the cursor for the reread.
            int globalNo = Integer.MIN_VALUE;
            // A "down" load while online first clears this thread's local posts, so an offline
            // refresh keeps them. The max time and max global number read next therefore reflect
            // only what is left locally plus what the server has just sent.
            if (pullType.equals("down")) {
                XmppManager xm = XmppManager.getInstance();
                xm.xmppPreExecute(new XmppManager.XmppParams());
                if (xm.isAuthenticated() && xm.isConnected())
                    postsProvider.deleteForumPostsBy(subjectImpl.getTheradId());

                String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
                loadRemoteForumPosts(maxUpdateTime, null);

                // After the merge, the newest global number is the cursor, and the row holding it
                // is included in the page.
                globalNo = postsProvider.getMaxGlobalNo(subjectImpl.getTheradId());

                list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, true);

            } else {
                if (postsAdapter.getList().size() > 0) {
                    // The last row's global number is the cursor, excluded so that row is not read
                    // again.
                    globalNo = postsAdapter.getList().get(postsAdapter.getCount() - 1).getGlobalno();
                    list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
                }

                // A null, empty or short page, e.g. 4 rows when pageSize is 10, leads to a server
                // fetch bounded by the oldest local update time, then a second local read with the
                // same cursor.
                if (list == null || list.size() <= 0 || list.size() < pageSize) {

                    String minUpdateTime = postsProvider.getMinTime(subjectImpl.getTheradId());
                    loadRemoteForumPosts(null, minUpdateTime);

                    list = getLocalForumPostImpls(subjectImpl.getTheradId(), globalNo, false);
                }
            }
            return list;
        }

        /**
         * Reads one page of local posts from the cursor, requests their attachment records from
         * the server, then attaches local attachments and comments to each post. For a "down"
         * load, a row built from the subject goes first.
         */
        private List<CorporateServicePostInfoImpl> getLocalForumPostImpls(int threadId, int globalNo, boolean includeThisGlobalNo) {
            CorporateServicePostProviderImpl postsProvider = new CorporateServicePostProviderImpl();
            List<CorporateServicePostInfoImpl> list = postsProvider.getAllForumPosts(threadId, globalNo, includeThisGlobalNo, page, pageSize);
            // Remote attachment records are requested before the local attachment lookups below.
            loadRemoteAttachments(threadId, list);

            CorporateServiceCommentProviderImpl commsProvider = new CorporateServiceCommentProviderImpl();

            List<CorporateServicePostInfoImpl> newlist = new ArrayList<CorporateServicePostInfoImpl>();

            if (pullType.equals("down") && subjectImpl != null) {
                CorporateServicePostInfoImpl subjectPostInfo = new CorporateServicePostInfoImpl();

                List<Attachment> atts = LoadAttachments.loadLocalAtts(subjectImpl.getAttachmentids());
                if (atts != null && atts.size() > 0) {
                    subjectPostInfo.setAttachments(atts);
                }

                subjectPostInfo.setAvator(subjectImpl.getAvator());
                subjectPostInfo.setUserName(subjectImpl.getUserName());
                subjectPostInfo.setUserid(subjectImpl.getUserId());
                subjectPostInfo.setSex(subjectImpl.getSex());
                subjectPostInfo.setContents(subjectImpl.getContent());
                subjectPostInfo.setCreatedate(subjectImpl.getCreateDate());
                subjectPostInfo.setThreadId(subjectImpl.getTheradId());
                subjectPostInfo.setTitle(subjectImpl.getTitle());
                // Global number 0 is given to the subject row; if it is the only row shown, a
                // later "up" load uses 0 as its cursor.
                subjectPostInfo.setGlobalno(0);

                newlist.add(subjectPostInfo);
            }

            for (CorporateServicePostInfoImpl postInfo : list) {
                List<Attachment> fatts = LoadAttachments.loadLocalAtts(postInfo.getAttachmentids());
                if (fatts != null && fatts.size() > 0) {
                    postInfo.setAttachments(fatts);
                }
                // Comments are read per post, and each comment also gets its local attachments
                // when it has any.
                List<CorporateServiceCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
                for (CorporateServiceCommentInfoImpl comm : comms) {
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

        /**
         * Joins the attachment ids of the subject ("down" loads only), of each post and of each of
         * its comments into one comma-separated string. When online, it requests them through
         * LoadAttachments. Post ids "3,4" and comment ids "7" give "3,4,7"; with no ids at all,
         * null is passed.
         */
        private void loadRemoteAttachments(int threadId, List<CorporateServicePostInfoImpl> list) {
            CorporateServiceCommentProviderImpl commsProvider = new CorporateServiceCommentProviderImpl();

            String attIds;
            StringBuffer attIdsSb = new StringBuffer();

            // Subject ids are included only for "down" loads, matching the subject row that only
            // those loads build.
            if (pullType.equals("down") && subjectImpl != null && !Util.isNullOrEmpty(subjectImpl.getAttachmentids())) {
                attIdsSb.append(subjectImpl.getAttachmentids()).append(",");
            }

            for (CorporateServicePostInfoImpl postInfo : list) {
                if (postInfo.getAttachmentids() != null) {
                    attIdsSb.append(postInfo.getAttachmentids()).append(",");
                }
                List<CorporateServiceCommentInfoImpl> comms = commsProvider.getAllForumComments(postInfo.getPostId());
                for (CorporateServiceCommentInfoImpl comm : comms) {
                    if (comm.getAttachmentIds() != null) {
                        attIdsSb.append(comm.getAttachmentIds()).append(",");
                    }
                }
            }

            attIds = null;

            if (attIdsSb.length() > 0) {
                // Drops the trailing comma left by the last append.
                attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
            }

            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            // Offline, nothing is requested and only the local attachment lookups in the caller
            // take effect.
            if (!xmppManager.isAuthenticated() || !xmppManager.isConnected()) {
                return;
            }

            XMPPConnection conn = xmppManager.getConnection();

            LoadAttachments.loadRemoteAtts(collector, conn, attIds, subjectImpl.getTheradId());
        }

        /**
         * Asks the server for posts of the thread with an IQ GET, bounded by a max time for "down"
         * loads or a min time for "up" loads, and waits up to the Smack reply timeout. Being
         * offline, a timeout or an error reply make it return early, and the caller goes on with
         * its local read.
         */
        private void loadRemoteForumPosts(String maxUpdateTime, String minUpdateTime) {
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmppManager.isAuthenticated() || !xmppManager.isConnected()) {
                return;
            }

            XMPPConnection conn = xmppManager.getConnection();

            CorporateServicePostPacket postsPacket = new CorporateServicePostPacket();
            postsPacket.setType(IQ.IqType.GET);
            ForumPostsInfo postsInfo = new ForumPostsInfo();
            postsInfo.setThreadId(subjectImpl.getTheradId());

            if (pullType.equals("down")) {
                if (Util.isNullOrEmpty(maxUpdateTime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar cal = Calendar.getInstance();
                    // With no max time to bound the request, the min time is set to ten days after
                    // now, formatted like the stored times.
                    cal.add(Calendar.DAY_OF_MONTH, 10);
                    postsInfo.setMinTime(format.format(cal.getTime()));
                } else {
                    postsInfo.setMaxTime(maxUpdateTime);
                }

            } else {
                postsInfo.setMinTime(minUpdateTime);
            }

            postsPacket.addItem(postsInfo);

            // Stored in the task field so onCancelled can cancel a request that is still waiting
            // for its reply.
            collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));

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

            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return;
            }

            CorporateServicePostPacket packet = (CorporateServicePostPacket) response;
        }
    }
}
