/*
 * Shows the replies on one responsive item, lets the user add text, voice or attachment replies,
 * and keeps the list in step with server notifications. LoadResponsiveReplyTask first asks the
 * XMPP server for new or older replies, then reads a page of up to ten from the local database. It
 * fills in comments, attachments and each author's role name, and hands the page to
 * ResponsiveReplyAdapter. Reloads can come from the initial post, pulls, the unread badge, push
 * notifications or the MOS_ACTION_TASK_REPLY_REFLASH broadcast. All of them share the isLoading,
 * pullType and mMinReplyId fields, so each trigger sets pullType before starting a task. Picked
 * attachments show at once as rows with negative ids, kept in tempReplyList until their upload
 * finishes and the reply is submitted.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.NotifyState;
import com.cms.activity.R;
import com.cms.adapter.AtUsers;
import com.cms.adapter.ResponsiveReplyAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IResponsiveCommentProvider;
import com.cms.db.IResponsiveReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.db.provider.ResponsiveReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveReplyPacket;
import com.cms.xmpp.packet.model.ResRepliesInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Fragment for one responsive item, passed in as the "responsiveInfoImpl" argument. It listens for
 * reply-bar attachment results and supplies the root view for the custom panel layout.
 */
public class ResponsiveShowRepliesItemFragment extends NotificationEventBaseFragment implements UIReplyBarView.OnSelectedAttachmentResultListener, CustomRootLayout.OnCustomRootLayoutListener {

    /**
     * Broadcast action that submitReply sends after a successful post. The receiver registered in
     * onCreate handles it, reloading on "isNeedReloadReply" or else updating the single reply
     * carried in "replyInfoImpl".
     */
    public final static String MOS_ACTION_TASK_REPLY_REFLASH = "MOS_ACTION_TASK_REPLY_REFLASH";

    private Context context;
    private LoadResponsiveReplyTask loadResponsiveReplyTask;
    private BroadcastReceiver mRefreshReplyReceiver;
    private ReplyPullToRefreshStickyListView listView;
    private ProgressBar progress_bar_pb;
    private ImageView tvEmpty;
    private ResponsiveInfoImpl mResponsiveInfoImpl;
    private ResponsiveReplyAdapter mAdapter;
    /**
     * Paging cursor passed to getResponsiveReplies. It is Integer.MAX_VALUE for a fresh first
     * page, and the id of the last row shown when paging up.
     */
    private int mMinReplyId = Integer.MAX_VALUE;
    /**
     * "down" rebuilds the list from the first page; "up" appends the next page after the rows
     * already shown.
     */
    private String pullType = "down";
    /**
     * Stops a second load from starting through the receiver, notifications, pulls or the badge
     * while one is running. onPostExecute clears it.
     */
    private boolean isLoading;
    /**
     * Placeholder row flagged as empty. It is added when a load leaves the adapter with no rows
     * and removed otherwise, and it is dropped before pending attachment rows are inserted.
     */
    private ResponsiveReplyInfoImpl emptyInfoImpl;
    private UIReplyBarView sendReplyView;
    private EditText send_et;
    private ViewGroup rootView;
    private TextView tvUnreadNotifyCount;
    /**
     * Counts reply-changing notifications that arrive while the list is scrolled away from the
     * top. It is reset to zero on pull-down or badge tap.
     */
    private int unreadNotifiCount;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Id of the logged-in user, read from XmppManager once, used to stamp the author on pending
     * attachment rows.
     */
    private int singleResponsiveUserId;
    /**
     * Pending attachment replies that are not yet submitted. A "down" reload clears the adapter,
     * so onPostExecute puts these back at the top to keep them visible.
     */
    private ArrayList<ResponsiveReplyInfoImpl> tempReplyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user id and arguments are read before super.onCreate, because the receiver and
        // notification listener below rely on mResponsiveInfoImpl.
        singleResponsiveUserId = XmppManager.getInstance().getUserId();
        this.mResponsiveInfoImpl = (ResponsiveInfoImpl) getArguments().getSerializable("responsiveInfoImpl");
        emptyInfoImpl = new ResponsiveReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        mRefreshReplyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A reload request runs a full "down" load. Any other broadcast only swaps in the
                // changed reply, and is ignored when the adapter is not built yet or no reply is
                // attached.
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadResponsiveReplyTask = new LoadResponsiveReplyTask();
                        loadResponsiveReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                    }
                } else {
                    ResponsiveReplyInfoImpl replyInfoImpl = (ResponsiveReplyInfoImpl) intent.getSerializableExtra("replyInfoImpl");
                    if (mAdapter != null && replyInfoImpl != null) {
                        mAdapter.updateItem(replyInfoImpl);
                    }
                }
            }
        };
        // Registered on the activity, so onDestroy must unregister it from the same activity.
        getActivity().registerReceiver(mRefreshReplyReceiver, new IntentFilter(MOS_ACTION_TASK_REPLY_REFLASH));

        // Subscribes to notifications for this item's id under type code 16, the same code
        // doInBackground passes to NotifyState.update when it marks the item as read.
        setResponseNotification(new NewNotificationListener() {
            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                onNotificationReceive(info);
            }
        }, true, 16, (int) mResponsiveInfoImpl.getResponsiveid());

        super.onCreate(savedInstanceState);
    }

    /**
     * DeleteReply is handled in place. The listed edit, reply, comment and state operations reload
     * only when the first row is visible, so the user is not pulled away from what they are
     * reading. Otherwise the badge shows a running count; for example, two notifications while
     * scrolled down make it read "2条消息". Any other operation is ignored.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) {
            notificationDeleteReply(info.getJsonMessage().getReplayId());
        } else if (operation.equalsIgnoreCase("Reply")
                || operation.equalsIgnoreCase("EditUser")
                || operation.equalsIgnoreCase("AcceptState")
                || operation.equalsIgnoreCase("ChangetState")
                || operation.equalsIgnoreCase("ReplyComment")
                || operation.equalsIgnoreCase("EditComment")
                || operation.equalsIgnoreCase("DeleteComment")
                || operation.equalsIgnoreCase("EditReply")
                || operation.equalsIgnoreCase("EditTitle")
                || operation.equalsIgnoreCase("EditContent")) {
            if (listView != null && listView.getRefreshableView().getFirstVisiblePosition() == 0) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadResponsiveReplyTask = new LoadResponsiveReplyTask();
                    loadResponsiveReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            } else {
                if (tvUnreadNotifyCount != null) {
                    tvUnreadNotifyCount.setText(String.format("%s条消息",++unreadNotifiCount));
                    tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Removes a reply that the server deleted, both from the list on screen and from the local
     * database. The lookup uses a probe object that carries only the id, so finding the row
     * depends on how ResponsiveReplyInfoImpl defines equality. The database row is deleted even
     * when the reply is not on screen.
     */
    private void notificationDeleteReply(final int deleteReplyId) {
        ResponsiveReplyInfoImpl info = new ResponsiveReplyInfoImpl();
        info.setReplyId(deleteReplyId);
        int position = mAdapter.getList().indexOf(info);
        if (position != -1) {
            mAdapter.getList().remove(position);
            mAdapter.notifyDataSetChanged();
        }

        ResponsiveReplyProviderImpl provider =  (ResponsiveReplyProviderImpl) DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
        provider.deleteResponsiveReply(deleteReplyId);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so the task's Toast and the pull label's DateUtils call have a Context.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Frees the content processors the adapter built for reply rows, since their views are
            // going away.
            mAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pulling stays disabled until the first load finishes and onPostExecute picks a mode from
        // the row count.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_responsive_reply_page, null);
        rootView = view;
        this.listView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.pulllistview_worktask_reply);
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        // The adapter gets the id of the first RESPONSIVEUSER on the item, so the item must carry
        // at least one user in that role. A long press on an avatar appends "@name " to the reply
        // box to mention that user.
        mAdapter = new ResponsiveReplyAdapter(getActivity(), listView.getRefreshableView().getWrappedList(), mResponsiveInfoImpl.getUsers(ResponsiveUserRole.RESPONSIVEUSER).get(0).getUserid());
        mAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {
            @Override
            public void onHeadLongClick(String name) {
                sendReplyView.getEditText().append("@" + name + " ");
            }
        });
        listView.setAdapter(mAdapter);
        // The reply bar is set up before initEvent, and after the adapter exists, because the bar
        // is handed to the adapter.
        initSendBarView(view);
        initEvent();
        return view;
    }

    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    private void initSendBarView(final ViewGroup view) {
        // The voice recording view is attached to the root hidden, and the reply bar shows it when
        // needed.
        final UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        view.addView(voiceView);
        voiceView.setVisibility(View.GONE);

        // Tells the reply bar which module and item a reply belongs to. intentFrom 11 and the item
        // id travel with its requests.
        final UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 11;
        replyParamModel.modelId = mResponsiveInfoImpl.getResponsiveid();

        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        mAdapter.setUiReplyBarView(sendReplyView);
        send_et = sendReplyView.getEditText();
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setReplyParamModel(replyParamModel);
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));

        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
                send_et = v;
                submitReply(content, null, null);
            }
        });
        sendReplyView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

            @Override
            public void onTouchDown() {
                // Pressing the voice button stops any reply audio the adapter is playing, so
                // playback does not overlap recording.
                mAdapter.stopMediaPlay();
            }

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchMove() {
            }
        });
        // Turns on @-mentions for the responsive module, with AtUsers given this item so it can
        // offer its users.
        sendReplyView.setAtEnable(true);
        sendReplyView.setAllowAtModule(AtUsers.Modules.REPONSIVE);
        AtUsers atUsers = new AtUsers(sendReplyView);
        atUsers.set(AtUsers.Modules.REPONSIVE, mResponsiveInfoImpl);
        setSendReplyViewVisiable();
    }

    /**
     * 当前登录人是负责人时：已执行则隐藏回复框，否则显示
     */
    public void setSendReplyViewVisiable() {
        // Does nothing unless connected and authenticated, or if the logged-in user is not a
        // RESPONSIVEUSER, so the bar keeps its layout height in those cases. The bar is hidden by
        // setting its height to 0 rather than by changing visibility. ResponsiveStatus.valueOf
        // throws IllegalArgumentException if the stored state string matches no constant.
        XmppManager xmpp = XmppManager.getInstance();
        if (xmpp.isConnected() && xmpp.isAuthenticated()) {
            ViewGroup.LayoutParams params = sendReplyView.getLayoutParams();
            for (ResponsiveUserInfoImpl user : mResponsiveInfoImpl.getUsers(ResponsiveUserRole.RESPONSIVEUSER)) {
                if (user.getUserid() == xmpp.getUserId()) {
                    ResponsiveStatus curStatus = ResponsiveStatus.valueOf(mResponsiveInfoImpl.getResponsivestate());
                    if (curStatus.equals(ResponsiveStatus.Executed)) {
                        params.height = 0;
                        sendReplyView.setLayoutParams(params);
                        return;
                    } else {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        sendReplyView.setLayoutParams(params);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Posts a reply on ThreadUtils.SERIAL_EXECUTOR; the loads use DUAL_THREAD_EXECUTOR. Local
     * paths are joined with commas and the trailing comma is cut. For example, {"a.jpg","b.png"}
     * becomes "a.jpg,b.png", while a null or empty array gives null. On success it clears and
     * hides the keyboard for the last input used, then broadcasts a reload that this fragment's
     * own receiver handles. The getActivity check skips all of this once the fragment is detached.
     */
    public void submitReply(final String content, String attIds, String[] attLocalPaths) {
        SubmitResponsiveReplyTask submitTask = new SubmitResponsiveReplyTask(getActivity());
        submitTask.setReplyListener(new SubmitResponsiveReplyTask.OnReplyListener() {
            @Override
            public void replySuccess(String result) {
                if (getActivity() == null) {
                    return;
                }
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(getActivity(), send_et);
                }
                Intent intent = new Intent(MOS_ACTION_TASK_REPLY_REFLASH);
                intent.putExtra("isNeedReloadReply", true);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void relyFailuer() {

            }
        });
        StringBuffer sb = new StringBuffer();
        if (attLocalPaths != null) {
            for (int i = 0; i < attLocalPaths.length; i++) {
                sb.append(attLocalPaths[i]).append(",");
            }
        }
        String pths = null;
        if (sb.length() > 0)
            pths = sb.substring(0, sb.length() - 1);
        submitTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, Long.toString(mResponsiveInfoImpl.getResponsiveid()), content, attIds, pths);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 119 with RESULT_OK carries finished content and attachment ids to post
        // directly. Every other result goes to the reply bar, which started those requests.
        if (requestCode == 119) {
            if (resultCode == Activity.RESULT_OK) {
                String content = intent.getStringExtra("content");
                String attIds = intent.getStringExtra("attids");
                submitReply(content, attIds, null);
            }
        } else {
            sendReplyView.onActivityResult(getActivity(), requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean hasFileIsUplading() {
        // Pending attachment rows have negative ids and are inserted at the top, so only the first
        // rows are checked. The counter stops after index 10, so at most 11 rows are inspected: at
        // index 10, i is already 10 and the loop breaks.
        List<ResponsiveReplyInfoImpl> list = mAdapter.getList();
        if (list != null) {
            int i = 0;
            for (ResponsiveReplyInfoImpl info : list) {
                if (info.getReplyId() < 0)
                    return true;
                if (i < 10) {
                    i++;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        // Shows picked attachments at once as a pending row, then uploads them and posts the
        // reply. Null or empty lists are ignored.
        if (mAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(singleResponsiveUserId);
            ResponsiveReplyInfoImpl info = new ResponsiveReplyInfoImpl();
            info.setCreatetime(sdf.format(new Date()));
            info.setUserId(singleResponsiveUserId);
            info.setUserName(userInfoImpl.getUserName());
            info.setAvator(userInfoImpl.getAvatar());
            info.setAttachments(atts);
            List<ResponsiveReplyInfoImpl> newList = new ArrayList<>();
            newList.add(info);
            // A pending row gets an id one below the smallest id on screen, or -1 when none is
            // negative. For example, ids 5, -1 and -2 give -3. Negative ids keep pending rows
            // apart from one another and from server replies.
            int postId = -1;
            if (mAdapter.getList().size() > 0) {
                List<ResponsiveReplyInfoImpl> infos = mAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (ResponsiveReplyInfoImpl i : infos) {
                        minPostId = Math.min(i.getReplyId(), minPostId);
                    }
                    if (minPostId < 0) {
                        postId = minPostId - 1;
                    }
                }
                // The new row goes first and the current rows follow; the empty placeholder is
                // dropped so it does not sit beside real content.
                newList.addAll(mAdapter.getList());
                newList.remove(emptyInfoImpl);
            }
            info.setReplyId(postId);
            final int tempPostId = postId;
            if (tempReplyList == null) {
                tempReplyList = new ArrayList<>();
            }
            tempReplyList.add(info);
            mAdapter.setList(newList);
            mAdapter.notifyDataSetChanged();
            //回复内容图片处理
            final ContentProcessers pros = mAdapter.getContentProcessers();
            // Each pending row gets its own processor key, such as "replyInfo_-3", so rows
            // uploading at the same time do not share state.
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);
            // The text is captured now, so whatever is in the box at pick time goes with the
            // attachments when the delayed upload submits.
            final String content = send_et.getText().toString();

            // Waits one second on the calling thread's Looper before building the processor and
            // starting the upload.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected void onPostExecute() {
                            // The row is taken out of tempReplyList before submitting. This stops
                            // the reload that follows a successful post from re-adding the pending
                            // copy next to the server's reply.
                            if (tempReplyList != null) {
                                int size = tempReplyList.size();
                                for (int i = 0; i < size; i++) {
                                    if (tempReplyList.get(i).getReplyId() == tempPostId) {
                                        tempReplyList.remove(i);
                                        break;
                                    }
                                }
                            }

                            String attIds = processer.getUploadSuccessFileIds();
                            String[] localPaths = processer.getUploadSuccessFileLocalPaths();
                            // If at least one file uploaded, the reply is posted with those ids
                            // and paths. If none did, the pending row is simply removed from the
                            // list.
                            if (attIds.length() > 0) {
                                submitReply(content, attIds, localPaths);
                            } else {
                                List<ResponsiveReplyInfoImpl> rows = mAdapter.getList();
                                for (int i = 0; i < rows.size(); i++) {
                                    if (rows.get(i).getReplyId() == tempPostId) {
                                        rows.remove(i);
                                        break;
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    processer.uploadFiles();
                }
            }, 1000);
        }
    }

    private void initEvent() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Stamps the pull header with the current date and time, abbreviated.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadResponsiveReplyTask = new LoadResponsiveReplyTask();
                    loadResponsiveReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
                // A pull-down counts as reading the new messages, so the badge is hidden and its
                // count reset even if a load was already running.
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Loads the next page after the last row shown. doInBackground reads the cursor
                // from the snapshot taken in onPreExecute.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadResponsiveReplyTask = new LoadResponsiveReplyTask();
                    loadResponsiveReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });

        listView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
        this.tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((StickyListHeadersListView)listView.getRefreshableView()).setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadResponsiveReplyTask = new LoadResponsiveReplyTask();
                    loadResponsiveReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (listView != null) {
            // The first load is posted 320 ms after the view exists. It runs with the default
            // "down" pullType and does not check or set isLoading.
            listView.postDelayed(new Runnable() {
                public void run() {
                    loadResponsiveReplyTask = new LoadResponsiveReplyTask();
                    loadResponsiveReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }, 320);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (loadResponsiveReplyTask != null) {
            // Cancels the running load and its pending server request, so no result is delivered
            // to a destroyed fragment.
            loadResponsiveReplyTask.cancel(true);
            loadResponsiveReplyTask.onCancelled();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so that case is swallowed.
            getActivity().unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void loadRemoteAtts(List<ResponsiveReplyInfoImpl> lists) {
        // Builds one comma list of attachment ids from every reply and all of its comments. For
        // example, reply ids "1,2" with a comment "3" give "1,2,3", once the trailing comma is
        // cut. setComments also attaches each reply's comments as a side effect, and setAtts later
        // depends on that. The list is fetched only when the XMPP session is authenticated and
        // connected, with 8 passed to LoadAttachments.
        StringBuffer attIdsSb = new StringBuffer();
        for (ResponsiveReplyInfoImpl info : lists) {
            attIdsSb.append(info.getAttIds()).append(",");
            setComments(attIdsSb, info);
        }
        String attIds = null;
        if (attIdsSb.length() > 0) {
            attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
        }
        PacketCollector collector = null;
        XmppManager xm = XmppManager.getInstance();
        xm.xmppPreExecute(new XmppManager.XmppParams());
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
        }
    }

    /**
     * Reads a reply's comments, with their users, from the database. It appends their attachment
     * ids to the shared buffer and stores them on the reply. When the provider returns no list,
     * the reply keeps whatever comments it had.
     */
    private void setComments(StringBuffer attIdsSb, ResponsiveReplyInfoImpl info) {
        if (info != null) {
            IResponsiveCommentProvider taskCommentProvider = DBHelper.getInstance().getProvider(IResponsiveCommentProvider.class);
            DbResult<ResponsiveCommentInfoImpl> commentsDb = taskCommentProvider.getCommentsAndUser(info.getReplyId());
            List<ResponsiveCommentInfoImpl> comms = commentsDb.getList();
            if (comms != null) {
                for (ResponsiveCommentInfoImpl com : comms) {
                    attIdsSb.append(com.getAttids()).append(",");
                }
                info.setComments(comms);
            }
        }
    }

    private void setAtts(ResponsiveReplyInfoImpl info) {
        // Resolves attachment ids to local Attachment objects for the reply and for each comment.
        // It must run after setComments so that the comments are present.
        List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttIds());
        info.setAttachments(fatts);
        if (info.getComments() != null) {
            for (ResponsiveCommentInfoImpl com : info.getComments()) {
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com.getAttids());
                com.setAttachments(catts);
            }
        }
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            // Stops audio playback when the fragment leaves the foreground.
            mAdapter.stopMediaPlay();
        }
        super.onPause();
    }

    /**
     * Runs one load, in the direction set by the fragment's pullType, and then updates the adapter
     * on the UI thread.
     */
    private class LoadResponsiveReplyTask extends AsyncTask<Void, Void, List<ResponsiveReplyInfoImpl>> {
        /**
         * Page size for local reads. A page below this size also triggers a server sync when
         * paging up.
         */
        private static final int DEFAULT_SIZE = 10;
        private PacketCollector collector = null;
        private boolean hasRows;
        /**
         * hasRows and lastReplyId are taken on the UI thread before the background work, so
         * doInBackground does not touch the adapter's list.
         */
        private int lastReplyId = Integer.MAX_VALUE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasRows = mAdapter.getList().size() > 0;
            if (hasRows) {
                lastReplyId = mAdapter.getList().get(mAdapter.getCount() - 1).getReplyId();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancels the server collector, if one is waiting, so its registration on the
            // connection is released.
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ResponsiveReplyInfoImpl> result) {
            super.onPostExecute(result);
            // The loading flag, spinner and pull header are reset first, whatever the result.
            isLoading = false;
            progress_bar_pb.setVisibility(View.GONE);
            listView.onRefreshComplete();
            // An empty "up" page means nothing more is available; the toast says all data is
            // loaded and the list is left as it is.
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
            } else {
                // A "down" load replaces the list, with pending attachment rows first and fetched
                // replies after them.
                if (pullType.equals("down"))
                    mAdapter.clear();
                if (pullType.equals("down") && tempReplyList != null) {
                    mAdapter.addAll(tempReplyList);
                }
                mAdapter.addAll(result);
                // With no rows only pull-down is allowed, since there is nothing to page past;
                // once rows exist, both directions are enabled.
                if (mAdapter.getList().size() <= 0) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (listView != null) {
                    if (mAdapter.getCount() == 0) {
                        mAdapter.add(emptyInfoImpl);
                    } else {
                        mAdapter.remove(emptyInfoImpl);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected List<ResponsiveReplyInfoImpl> doInBackground(Void... params) {
            IResponsiveReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
            List<ResponsiveReplyInfoImpl> list = null;
            // "down" marks the item's notifications as read and asks the server for anything newer
            // than the local max time and id, with minId 0. It then resets the cursor and reads
            // the first local page. "up" first reads locally past the last row shown. Only if that
            // gives fewer than ten rows does it sync with the server, sending the local min id,
            // and read again. For example, a local read of 4 rows leads to a sync and a second
            // read from the same cursor.
            if (pullType.equals("down")) {
                NotifyState.update(16, mResponsiveInfoImpl.getResponsiveid());
                String maxUpdateTime = taskReplyProvider.getReplyMaxTime(mResponsiveInfoImpl.getResponsiveid());
                int maxId = taskReplyProvider.getMaxReplyId(mResponsiveInfoImpl.getResponsiveid());
                int minId = 0;
                loadResponsiveReplyFromRemote(maxUpdateTime, maxId, minId);
                mMinReplyId = Integer.MAX_VALUE;
                list = loadResponsiveReplyFromLocal();
            } else {
                if (hasRows) {
                    mMinReplyId = lastReplyId;
                    list = loadResponsiveReplyFromLocal();
                }
                if (list == null || list.size() <= 0 || list.size() < DEFAULT_SIZE) {
                    String maxUpdateTime = taskReplyProvider.getReplyMaxTime(mResponsiveInfoImpl.getResponsiveid());
                    int maxId = taskReplyProvider.getMaxReplyId(mResponsiveInfoImpl.getResponsiveid());
                    int minId = taskReplyProvider.getMinReplyId(mResponsiveInfoImpl.getResponsiveid());
                    loadResponsiveReplyFromRemote(maxUpdateTime, maxId, minId);
                    list = loadResponsiveReplyFromLocal();
                }
            }
            if (list != null) {
                // Each reply is tagged with its author's role name on this item, or "" if the
                // author holds no role.
                for (ResponsiveReplyInfoImpl info : list)
                    info.setUserStateName(getUserStateName(info.getUserId()));
            }
            return list;
        }

        public String getUserStateName(int userid) {
            // Scans every role's user list. If the user appears under more than one role, the role
            // iterated last wins, so the result follows the map's key order.
            String ret = "";
            Map<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> roles = mResponsiveInfoImpl.getUsers();
            Set<ResponsiveUserRole> keys = roles.keySet();
            Iterator<ResponsiveUserRole> it = keys.iterator();
            while (it.hasNext()) {
                ResponsiveUserRole r = it.next();
                List<ResponsiveUserInfoImpl> users = roles.get(r);
                if (users != null) {
                    for (ResponsiveUserInfoImpl t : users) {
                        if (t.getUserid() == userid) {
                            ret = r.getName();
                        }
                    }
                }
            }
            return ret;
        }

        private List<ResponsiveReplyInfoImpl> loadResponsiveReplyFromLocal() {
            IResponsiveReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
            // Reads up to ten replies from mMinReplyId on. It then fetches the remote attachments
            // for the page, which also loads comments, and only after that resolves the local
            // attachments for each row.
            List<ResponsiveReplyInfoImpl> replyList = taskReplyProvider.getResponsiveReplies(mResponsiveInfoImpl.getResponsiveid(), mMinReplyId, DEFAULT_SIZE, 0, true).getList();
            loadRemoteAtts(replyList);
            for (ResponsiveReplyInfoImpl info : replyList) {
                setAtts(info);
            }
            return replyList;
        }

        private Boolean loadResponsiveReplyFromRemote(String maxUpdateTime, int maxId, int minId) {
            // The result is true only when the request is sent and the wait ends without an
            // exception. With no authenticated connection it stays false and nothing is sent.
            Boolean isSuccess = false;
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                ResRepliesInfo repliesInfo = new ResRepliesInfo();
                repliesInfo.setResponsiveid(mResponsiveInfoImpl.getResponsiveid());
                // A missing max time is sent as "", and the pull direction is encoded as 1 for
                // "down" and -1 for "up".
                repliesInfo.setMaxTime(maxUpdateTime == null ? "" : maxUpdateTime);
                repliesInfo.setMaxId(maxId);
                repliesInfo.setMinId(minId);
                if (pullType.equals("down")) {
                    repliesInfo.setPullType(1);
                } else {
                    repliesInfo.setPullType(-1);
                }
                ResponsiveReplyPacket packet = new ResponsiveReplyPacket();
                packet.setType(IQ.IqType.GET);
                packet.addItem(repliesInfo);
                XMPPConnection connection = xmpp.getConnection();
                try {
                    // The collector is kept in the task's field so onCancelled can stop this wait.
                    // It filters on the packet id, so it only catches this request's reply, and it
                    // is registered before sending so a fast reply is not missed.
                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    // Blocks up to Smack's reply timeout; the returned packet is not read here.
                    collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    isSuccess = true;
                } catch (Exception e) {
                    isSuccess = false;
                } finally {
                    // The collector is always cancelled so it does not stay registered on the
                    // connection after the request.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
            return isSuccess;
        }
    }
}
