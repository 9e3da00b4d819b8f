/*
 * Shows and maintains the reply thread of one assembly request inside its detail activity, using a
 * local database that is refreshed over XMPP. Every reload goes through LoadReplyTask. It pulls
 * replies from the server, re-reads a page from the database, and fills in attachments, comments,
 * base replies and referenced replies. It then rebuilds the adapter and the unread-dot state on
 * the UI thread. The isLoading flag and the pullType field are shared by every trigger: pull
 * gestures, notifications, the reload broadcast and first visibility. Pop-menu actions pass
 * through confirmation dialogs to SubmitOperator, which updates the server, the database and the
 * list, and for pin and resend actions broadcasts a reload that this fragment's own receiver
 * handles.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.AssemblyReplyEditActivity;
import com.cms.activity.AssemblyReplyRefAddActivity;
import com.cms.activity.NotifyState;
import com.cms.activity.R;
import com.cms.activity.community_versign.AssemblyReplyCommentAddActivity;
import com.cms.activity.community_versign.CmtAssemblyDetailActivity;
import com.cms.activity.community_versign.adapter.AssemblyReplyAdapter;
import com.cms.activity.fragment.AssemblyFragment;
import com.cms.activity.fragment.NotificationEventBaseFragment;
import com.cms.activity.fragment.SubmitAssemblyReplyTask;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.activity.utils.requesttastk.IsInRequestUserTask;
import com.cms.adapter.AtUsers;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogReplyNumJump;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyOtherReplyProvider;
import com.cms.db.IAssemblyReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AssemblyCommentProviderImpl;
import com.cms.db.provider.AssemblyOtherReplyProviderImpl;
import com.cms.db.provider.AssemblyReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyReplyPacket;
import com.cms.xmpp.packet.AssemblyUserReadPacket;
import com.cms.xmpp.packet.model.AssemblyRepliesInfo;
import com.cms.xmpp.packet.model.AssemblyReplyInfo;
import com.cms.xmpp.packet.model.AssemblyState;
import com.cms.xmpp.packet.model.AssemblyUserReadInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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
 * Hosted only by CmtAssemblyDetailActivity. It implements the pop-menu, attachment-result,
 * root-layout and membership callbacks so that the adapter, the reply bar and IsInRequestUserTask
 * report back here.
 */
public class AssemblyRepliesItemFragment extends NotificationEventBaseFragment implements AssemblyReplyAdapter.OnPopMenuClickListener, UIReplyBarView.OnSelectedAttachmentResultListener, CustomRootLayout.OnCustomRootLayoutListener, IsInRequestUserTask.OnInRequestUserCompleteListener {

    /**
     * Broadcast action this fragment both sends and receives. When the isNeedReloadReply extra is
     * true, the receiver reloads the whole list; otherwise it patches the single row carried in
     * the replyInfoImpl extra.
     */
    public static final String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";
    /**
     * Set in onAttach, which runs before onCreate, so registering the receiver and every later use
     * depend on it. The cast in onAttach fails for any host other than CmtAssemblyDetailActivity.
     */
    private CmtAssemblyDetailActivity context;

    private ReplyPullToRefreshStickyListView replyListView;
    private AssemblyReplyAdapter replyAdapter;

    private ProcedureInfo info;
    private ViewGroup rootView;

    /**
     * Placeholder rows for attachment replies whose upload is still running. A "down" reload
     * re-adds them ahead of the loaded page, and each one leaves this list once its upload
     * completes.
     */
    private ArrayList<AssemblyReplyInfoImpl> tempReplyList;

    private UIReplyBarView mUIReplyBarView;
    private TextView tiao_tip;
    private ProgressBar progress_bar_pb;
    /**
     * Set when the user jumps to a reply number. While it is true, reaching the top of the list
     * loads newer replies above; it is cleared when such a load returns nothing.
     */
    private boolean isJump;

    /**
     * Numeric form of the procedure id, parsed once in onCreate. It keys the server queries, the
     * database reads and the reply bar's parameter model.
     */
    private long requestId;

    /**
     * Current user's id, captured in onCreate. It is compared with reply, comment and notification
     * authors so the user's own activity gets no red dot and no unread count.
     */
    private int iUserId = 0;

    /**
     * Lets the owner learn that the views exist; it is fired at the end of onCreateView.
     */
    public interface OnCreatedViewListener {
        void onCreatedViewFinish();
    }

    private LoadReplyTask loadReplyTask;

    /**
     * Guard shared by every reload path. It is set before a LoadReplyTask starts and cleared only
     * in that task's onPostExecute, so triggers that arrive while a load is running are dropped.
     */
    private boolean isLoading;

    /**
     * Threshold for pull-up: when the database yields fewer rows than this, the server is queried
     * and the database is read again.
     */
    private final int pageSize = 10;
    /**
     * Read by the background task and by onPostExecute, so it must be assigned before a task
     * starts. Paths that don't assign it reuse whatever value the previous trigger left.
     */
    private String pullType = "down";
    List<AssemblyReplyInfo> replyInfoList;
    /**
     * Pinned replies from the latest "down" load. LoadReplyTask puts a synthetic title row at
     * index 0 of this list before handing it to the adapter.
     */
    private List<AssemblyReplyInfoImpl> topReplyList;
    /**
     * Millisecond-precision pattern used to parse update times for unread detection and to format
     * the read marker. Strings that don't fit the pattern fall into the catch blocks around each
     * parse.
     */
    private final SimpleDateFormat sssdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private EditText send_et;

    /**
     * Sentinel row shown when the adapter holds nothing. Its id is Integer.MAX_VALUE, and it is
     * removed again as soon as real rows arrive.
     */
    private AssemblyReplyInfoImpl emptyInfoImpl;
    private ImageView tvEmpty;
    private TextView tvUnreadNotifyCount;

    /**
     * Number of notifications received while the list is scrolled away from the top. It is reset
     * to zero by a pull-down or by tapping the badge.
     */
    private int unreadNotifiCount;

    /**
     * Becomes true on the first visible hint and is never reset, so the deferred first load in
     * onViewVisiable runs once per fragment instance.
     */
    private boolean isVisible;
    private BroadcastReceiver mRefreshReplyReceiver;

    /**
     * Running header id handed to every loaded row. It keeps rising across loads, so pages never
     * share a header: a first load of three rows gets 1, 2 and 3, and the next load starts at 4.
     */
    private int headerId = 1;

    private IsInRequestUserTask isInRequestUserTask;

    public OnCreatedViewListener onCreatedViewListener;

    /**
     * Reads the request from the "json" argument, prepares the empty sentinel and registers the
     * reload receiver. It subscribes to request notifications only when the viewer is the
     * request's asker. A non-numeric procedure id makes the parse calls throw
     * NumberFormatException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        String json = bundle.getString("json");
        info = JSON.parseObject(json, ProcedureInfo.class);
        requestId = Long.parseLong(info.getProcedureid());

        emptyInfoImpl = new AssemblyReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        emptyInfoImpl.setId(Integer.MAX_VALUE);

        // A reload request shows the progress bar and runs on the serial executor, and it is
        // dropped while another load is running. Without the reload flag, only the carried reply
        // is updated in the adapter, and only if both the adapter and the reply exist.
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply",
                        false);
                if (isNeedReloadReply) {
                    if (!isLoading) {
                        progress_bar_pb.setVisibility(View.VISIBLE);
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask = new LoadReplyTask();
                        loadReplyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                } else {
                    AssemblyReplyInfoImpl replyInfoImpl = (AssemblyReplyInfoImpl) intent
                            .getSerializableExtra("replyInfoImpl");
                    if (replyAdapter != null && replyInfoImpl != null) {
                        replyAdapter.updateItem(replyInfoImpl);
                    }
                }
            }
        };
        context.registerReceiver(mRefreshReplyReceiver,
                new IntentFilter(MOS_ACTION_REQUEST_REPLY_REFLASH));


        // Notifications are subscribed only for the asker. The module code 4 passed here is the
        // same one given to NotifyState.update after each "down" load.
        if (bundle.getInt(AssemblyFragment.ASK_USERID_KEY) == XmppManager.getInstance().getUserId())
            setResponseNotification(new NotificationEventBaseFragment.NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    onNotificationReceive(info);
                }
            }, true, 4, Integer.parseInt(info.getProcedureid()));

        super.onCreate(savedInstanceState);
    }

    /**
     * Dispatches a request notification. DeleteReply removes the row locally. For the listed
     * update operations, the list reloads when it sits at the top, and also reloads for the user's
     * own new reply even when scrolled away. The user's own edits and comment changes are ignored;
     * anything else from the list bumps the unread badge. Operations not in the list are ignored.
     */
    private void onNotificationReceive(NotificationInfoImpl INFO) {
        String operation = INFO.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) { // 删除回复
            notificationDeleteReply(INFO.getJsonMessage().getReplayId());
        } else if (operation.equalsIgnoreCase("Reply")
                || operation.equalsIgnoreCase("State")
                || operation.equalsIgnoreCase("EditUser")
                || operation.equalsIgnoreCase("AddAlertUser")
                || operation.equalsIgnoreCase("DelAlertUsers")
                || operation.equalsIgnoreCase("EditRequestTime")
                || operation.equalsIgnoreCase("ToTopReply")
                || operation.equalsIgnoreCase("DelTopReply")
                || operation.equalsIgnoreCase("AdminToTopReply")
                || operation.equalsIgnoreCase("ReplyComment")
                || operation.equalsIgnoreCase("EditComment")
                || operation.equalsIgnoreCase("DeleteComment")
                || operation.equalsIgnoreCase("ReplyRef")
                || operation.equalsIgnoreCase("EditReply")
                || operation.equalsIgnoreCase("EditRequestTitle")
                || operation.equalsIgnoreCase("EditRequest")) {

            // The unpin is written to both tables before any reload, so the next local read no
            // longer returns the reply as pinned.
            if (operation.equalsIgnoreCase("DelTopReply")) { // 删除置顶回复
                IAssemblyOtherReplyProvider otherReplyProvider = DBHelper
                        .getInstance().getProvider(IAssemblyOtherReplyProvider.class);
                otherReplyProvider.deleteRequestReply(INFO.getJsonMessage()
                        .getReplayId());
                AssemblyReplyProviderImpl provider = (AssemblyReplyProviderImpl) DBHelper
                        .getInstance().getProvider(IAssemblyReplyProvider.class);
                AssemblyReplyInfoImpl rinfo = provider
                        .getRequestReplyById(INFO.getJsonMessage().getReplayId());
                if (rinfo != null) {
                    rinfo.setIsTop(0);
                    provider.updateRequestReply(rinfo);
                }
            }

            // Only a list scrolled to the top reloads automatically, because a "down" reload
            // clears the adapter and rebuilds it from the newest rows.
            if (replyListView != null
                    && replyListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask = new LoadReplyTask();
                    loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            } else {
                int userid = INFO.getJsonMessage().getUserId();
                if (operation.equalsIgnoreCase("Reply")
                        && iUserId == userid) {
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask = new LoadReplyTask();
                        loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }

                } else {
                    if ((operation.equalsIgnoreCase("EditReply") && iUserId == userid)
                            || (operation.equalsIgnoreCase("ReplyComment")
                            && iUserId == userid)
                            || (operation.equalsIgnoreCase("EditComment")
                            && iUserId == userid)
                            || (operation.equalsIgnoreCase("DeleteComment")
                            && iUserId == userid))

                    {

                    } else {
                        // The count is pre-incremented, so the first unseen notification shows
                        // "1条消息" and the second shows "2条消息".
                        if (tvUnreadNotifyCount != null) {
                            tvUnreadNotifyCount.setText(String.format("%s条消息",
                                    ++unreadNotifiCount));
                            tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes a reply that was deleted elsewhere. It drops the reply from the pinned list and the
     * main list, sweeps rows whose base id points to it, then deletes it and its same-base rows
     * from both database tables. Lookups use a probe carrying only the id, so they depend on the
     * model's equals. The same-base sweep runs only when the reply itself was found in the list.
     */
    private void notificationDeleteReply(int deleteReplyId) {
        AssemblyReplyInfoImpl info = new AssemblyReplyInfoImpl();
        info.setId(deleteReplyId);
        if (replyAdapter.getTopReplyList() != null) {
            int position = replyAdapter.getTopReplyList().indexOf(info);
            if (position != -1) {
                replyAdapter.topReplyListRemove(info);
            }
        }
        int position = replyAdapter.getList().indexOf(info);
        if (position != -1) {
            replyAdapter.getList().remove(position);
            List<AssemblyReplyInfoImpl> list = replyAdapter.getList();
            for (Iterator<AssemblyReplyInfoImpl> it = list.iterator(); it
                    .hasNext(); ) {
                AssemblyReplyInfoImpl i = it.next();
                if (i.getBaseId() == deleteReplyId) {
                    it.remove();
                }
            }
        }

        // The database deletions run even when the reply wasn't on screen, so a later local read
        // can't bring it back.
        replyAdapter.notifyDataSetChanged();
        AssemblyReplyProviderImpl provider = (AssemblyReplyProviderImpl) DBHelper
                .getInstance().getProvider(IAssemblyReplyProvider.class);
        provider.deleteRequestReply(deleteReplyId);
        provider.deleteAllSameBaseIdReplies(deleteReplyId);
        IAssemblyOtherReplyProvider otherReplyProvider = DBHelper
                .getInstance().getProvider(IAssemblyOtherReplyProvider.class);
        otherReplyProvider.deleteRequestReply(deleteReplyId);
        otherReplyProvider.deleteAllSameBaseIdReplies(deleteReplyId);
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = (CmtAssemblyDetailActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Inflates the list, the reply bar and the badge, builds the adapter around the list view's
     * wrapped list with the creator's numeric id, wires the listeners, and finally notifies
     * onCreatedViewListener. Pulling stays disabled until the first load result chooses a mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_assembly_detail_allreply, container, false);
        rootView = view;
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        replyListView = (ReplyPullToRefreshStickyListView) view
                .findViewById(R.id.replyListView);
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);

        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);

        replyAdapter = new AssemblyReplyAdapter(context, replyListView.getRefreshableView().getWrappedList(),
                Integer.parseInt(info.getCreateuserid()), 0);

        initSendBarView(view);
        // Long-pressing an avatar appends a mention such as "@name " (with a trailing space) to
        // the reply text.
        replyAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {

            @Override
            public void onHeadLongClick(String name) {
                mUIReplyBarView.getEditText().append("@" + name + " ");
            }
        });

        replyAdapter.setRequestInfoImpl(info);

        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(mUIReplyBarView);


        initEvent();

        // Called only after the adapter, the reply bar and the listeners are set up, so the
        // listener can already use them.
        if (onCreatedViewListener != null)
            onCreatedViewListener.onCreatedViewFinish();

        return view;
    }

    /**
     * Returns the inflated root, which is null before onCreateView runs.
     */
    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    /**
     * Sets up the reply bar with a hidden voice view, a parameter model tagged with intentFrom 10
     * and this request's id, send and voice handlers, and @-mention support. The draft stored
     * under "1" and the procedure id is restored here, and onDestroy saves it under the same keys.
     */
    private void initSendBarView(ViewGroup view) {
        mUIReplyBarView = (UIReplyBarView) view
                .findViewById(R.id.reply_content_ll);
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);

        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        replyParamModel.modelId = requestId;

        mUIReplyBarView.setVoiceView(voiceView);
        mUIReplyBarView.setOnSelectedAttachmentResultListener(this);
        mUIReplyBarView.setReplyParamModel(replyParamModel);
        mUIReplyBarView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
        mUIReplyBarView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
                send_et = v;
                submitReply(content, null, null);
            }
        });
        mUIReplyBarView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchMove() {

            }

            @Override
            public void onTouchDown() {
                // Pressing the voice button stops any reply audio that is playing.
                replyAdapter.stopMediaPlay();
            }
        });
        mUIReplyBarView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(getActivity(), "1", info.getProcedureid()));

        mUIReplyBarView.setAllowAtModule(AtUsers.Modules.REQUEST);
        new AtUsers(mUIReplyBarView);

        setSendReplyViewVisibile(context.getRequestState());
    }

    /**
     * Re-enables replying and row operations. Then, for any viewer other than the asker, it
     * creates one IsInRequestUserTask per fragment; its result arrives in onInRequestUserComplete
     * and can disable the bar again.
     */
    public void setSendReplyViewVisibile(int requestState) {
        mUIReplyBarView.setReplyBarEnable(true);
        mUIReplyBarView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
        if (replyAdapter != null) {
            replyAdapter.setCanOperate(true);
        }

        // 如果不接受请示不能回复
        Bundle b = getArguments();
        if (b.getInt(AssemblyFragment.ASK_USERID_KEY) != XmppManager.getInstance().getUserId()
                && isInRequestUserTask == null) {
            isInRequestUserTask = new IsInRequestUserTask(this);
        }
    }

    /**
     * Applies the membership result. Non-members can neither reply nor operate on rows. Members
     * can, except when iUserId is 0 and the request is still in state New, in which case the bar
     * stays locked with the same accept-first hint.
     */
    @Override
    public void onInRequestUserComplete(boolean isIn) {
        if (!isIn) {
            mUIReplyBarView.setReplyBarEnable(false);
            mUIReplyBarView.getEditText().setHint("请先接受请示，再进行回复");
            if (replyAdapter != null) {
                replyAdapter.setCanOperate(false);
            }
        } else if (iUserId == 0) {
            int requestState = context.getRequestState();
            if (requestState == AssemblyState.New.getValue()) {
                mUIReplyBarView.setReplyBarEnable(false);
                mUIReplyBarView.getEditText().setHint("请先接受请示，再进行回复");
                if (replyAdapter != null) {
                    replyAdapter.setCanOperate(false);
                }
            } else {
                mUIReplyBarView.setReplyBarEnable(true);
                mUIReplyBarView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                if (replyAdapter != null) {
                    replyAdapter.setCanOperate(true);
                }
            }
        } else {
            mUIReplyBarView.setReplyBarEnable(true);
            mUIReplyBarView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
            if (replyAdapter != null) {
                replyAdapter.setCanOperate(true);
            }
        }
    }

    /**
     * Sends a text or attachment reply on the serial executor. Local paths are joined with commas,
     * so {"a.jpg","b.jpg"} becomes "a.jpg,b.jpg"; with no paths the value stays null. On success
     * the input is cleared, the keyboard hidden, a reload broadcast sent and the list scrolled to
     * the top. Failure leaves everything as it was.
     */
    public void submitReply(String content, String attIds, String[] attLocalPaths) {
        SubmitAssemblyReplyTask replyTask = new SubmitAssemblyReplyTask(getActivity(), 0);
        replyTask.setReplyListener(new SubmitAssemblyReplyTask.OnReplyListener() {
            @Override
            public void replySuccess(String result) {
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(context, send_et);
                }

                if (context != null) {
                    // The reload goes through the broadcast, so this fragment's own receiver
                    // performs it using its isLoading guard.
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    context.sendBroadcast(intent);
                }

                if (replyListView != null) {
                    replyListView.getRefreshableView()
                            .setSelection(0);
                }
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
        if (sb.length() > 0) {
            pths = sb.substring(0, sb.length() - 1);
        }
        replyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, Long.toString(requestId), content, attIds, pths);
    }

    /**
     * Wires the pull gestures, top-of-list paging in jump mode, the jump tip, the unread badge and
     * the pop menu. Each reload trigger checks isLoading and sets pullType before starting
     * LoadReplyTask.
     */
    private void initEvent() {
        replyListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);

                        if (!isLoading) {
                            isLoading = true;
                            pullType = "down";
                            loadReplyTask = new LoadReplyTask();
                            loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }

                        // A pull-down counts as seeing pending notifications, so the badge and its
                        // count are cleared even when a load is already running.
                        tvUnreadNotifyCount.setVisibility(View.GONE);
                        unreadNotifiCount = 0;
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        if (!isLoading) {
                            isLoading = true;
                            // "up" makes the task page below the last row and append, instead of
                            // rebuilding the list.
                            pullType = "up";
                            loadReplyTask = new LoadReplyTask();
                            loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                });

        replyListView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                Log.i("AskAllReplyFragment",
                        "setOnFirstItemVisibleListener setOnFirstItemVisibleListener");

                // A first row with a non-positive id, such as a negative-id upload placeholder,
                // stops top paging.
                if (replyAdapter.getList() != null && replyAdapter.getList().size() > 0) {
                    AssemblyReplyInfoImpl replyInfo = replyAdapter.getItem(0);
                    if (replyInfo.getId() <= 0) {
                        return;
                    }
                }

                // Rows are loaded above the current first row only in jump mode.
                if (isJump) {
                    new LoadRepliesWhenScollTop(-1, Integer.parseInt(info.getProcedureid()), true).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                }
            }
        });
        replyListView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's height shrinks compared with its previous layout, its background
                // is removed.
                if (bottom - top < oldBottom - oldTop) {
                    v.setBackgroundResource(0);
                }
            }
        });


        replyAdapter.setOnPopMenuClickListener(this);

        tiao_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpDialog();
            }
        });

        // Tapping the badge scrolls to the top and reloads the same way a pull-down does.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListView.getRefreshableView().setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask = new LoadReplyTask();
                    loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });
    }

    /**
     * Attachment picks made from the reply bar come back here and are forwarded to the bar before
     * the base class sees them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mUIReplyBarView.onActivityResult(getActivity(), requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reports whether an upload placeholder (a row with a negative id) is among the first rows.
     * The counter caps the scan at eleven rows: the loop breaks after checking the row seen when i
     * has already reached 10. Otherwise it returns false.
     */
    public boolean hasFileIsUplading() {
        boolean f = false;
        List<AssemblyReplyInfoImpl> list = replyAdapter.getList();
        if (list != null) {
            int i = 0;
            for (AssemblyReplyInfoImpl info : list) {
                if (info.getId() < 0) {
                    return true;
                }
                if (i < 10) {
                    i++;
                } else {
                    break;
                }
            }
        }
        return f;
    }

    /**
     * Shows an optimistic row for picked attachments, uploads them after a delay, then posts a
     * reply with the uploaded ids. The row gets the next free negative id because the minimum
     * starts at 0: ids 12, -1 and -2 give -3, while no negative ids or an empty list give -1. The
     * row is placed at the head of the adapter and recorded in tempReplyList so reloads keep it.
     */
    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // The optimistic row shows the current user's name and avatar from the local user
            // table.
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
            AssemblyReplyInfoImpl info = new AssemblyReplyInfoImpl();
            info.setReplyTime(sdf.format(new Date()));
            info.setUserId(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);
            List<AssemblyReplyInfoImpl> newList = new ArrayList<AssemblyReplyInfoImpl>();
            newList.add(info);
            int postId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<AssemblyReplyInfoImpl> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (AssemblyReplyInfoImpl i : infos) {
                        minPostId = Math.min(i.getId(), minPostId);
                    }
                    if (minPostId < 0) {
                        postId = minPostId - 1;
                    }
                }
                newList.addAll(replyAdapter.getList());
            }
            info.setId(postId);
            final int tempPostId = postId;
            if (tempReplyList == null) {
                tempReplyList = new ArrayList<AssemblyReplyInfoImpl>();
            }
            tempReplyList.add(info);
            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();

            final ContentProcessers pros = replyAdapter.getContentProcessers();
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);
            // The processor is built and the upload started one second later, on a Handler bound
            // to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {

                        @Override
                        protected void onPreExecute() {
                        }

                        // On completion the placeholder leaves tempReplyList, so the next "down"
                        // reload no longer re-adds it. A reply without text is submitted only if
                        // at least one file uploaded.
                        @Override
                        protected void onPostExecute() {
                            if (tempReplyList != null) {
                                int size = tempReplyList.size();
                                for (int i = 0; i < size; i++) {
                                    if (tempReplyList.get(i).getId() == tempPostId) {
                                        tempReplyList.remove(i);
                                        break;
                                    }
                                }
                            }
                            String attIds = processer.getUploadSuccessFileIds();
                            String[] localPaths = processer.getUploadSuccessFileLocalPaths();
                            if (attIds.length() > 0) {
                                submitReply(null, attIds, localPaths);
                            }
                        }
                    });
                    processer.uploadFiles();
                }
            }, 1000);
        }
    }

    /**
     * Asks for a reply number. A non-empty entry turns on jump mode, empties the adapter and loads
     * the page that starts at that number; the text goes to Integer.parseInt as entered.
     */
    private void showJumpDialog() {
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(),
                new DialogReplyNumJump.OnDialogButtonClickListener() {

                    @Override
                    public void onPositiveButtonClicked(EditText num_et, String numValue) {
                        String num = num_et.getText().toString();
                        if (num != null && !num.equals("")) {
                            isJump = true;
                            replyAdapter.clear();
                            new LoadRepliesWhenScollTop(Integer.parseInt(num), Integer.parseInt(info.getProcedureid()), false).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                        }
                    }
                });
        replyNumjumpDialog.show();
    }

    /**
     * Cancels the current load's packet wait on a separate thread, then releases the adapter's
     * cached content processors before the views are torn down.
     */
    @Override
    public void onDestroyView() {
        new Thread() {
            @Override
            public void run() {
                if (loadReplyTask != null)
                    loadReplyTask.onCancelled();
            }
        }.start();

        if (replyAdapter != null) {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    /**
     * Cancels the load task, unregisters the receiver while swallowing any exception, and saves
     * the unsent text under the keys used to restore it.
     */
    @Override
    public void onDestroy() {

        if (loadReplyTask != null) {
            loadReplyTask.cancel(true);
            loadReplyTask.onCancelled();
        }

        try {
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {
        }

        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", info.getProcedureid(), mUIReplyBarView.getEditText().getText().toString());

        super.onDestroy();
    }

    /**
     * The first load waits until the fragment is first visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (!isVisible) {
                isVisible = true;
                onViewVisiable();
            }
        }
    }

    /**
     * Enables @-mentions and starts a load 450 ms later. pullType isn't assigned here, so the load
     * uses its initial "down" unless an earlier trigger changed it.
     */
    private void onViewVisiable() {
        if (mUIReplyBarView != null) {
            mUIReplyBarView.setAtEnable(true);
        }
        if (replyListView != null) {
            replyListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                        isLoading = true;
                        loadReplyTask = new LoadReplyTask();
                        loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                }
            }, 450);
        }
    }

    /**
     * Public trigger for a reload. Like onViewVisiable, it keeps the current pullType.
     */
    public void loadRemoteDatas() {
        if (!isLoading) {
            isLoading = true;
            loadReplyTask = new LoadReplyTask();
            loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Routes pop-menu buttons. Delete and the pin and resend toggles go through confirmation
     * dialogs. Copy writes non-empty content to the clipboard. Edit, reference and comment open
     * their editors with the reply. Collect and share run right away.
     */
    @Override
    public void onPopMenuClickListener(AssemblyReplyInfoImpl info, int position, int btnId) {
        switch (btnId) {
            case R.id.textview_content_menu_delete:
                showDeleteReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_content_menu_copy:
                ClipboardManager cmb = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (info.getContent() != null
                        && !"".equals(info.getContent())) {
                    cmb.setPrimaryClip(ClipData.newPlainText(
                            "data", info.getContent()));
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
                            "复制成功");
                } else {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
                            "内容为空");
                }

                break;
            case R.id.textview_reply_content_menu_holdup:
            case R.id.textview_reply_content_menu_unholdup:
                showOtherReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_content_menu_edit: {
                Intent i = new Intent();
                i.setClass(context, AssemblyReplyEditActivity.class);
                i.putExtra("replyInfoImpl", info);
                context.startActivity(i);
            }
            break;
            case R.id.textview_reply_content_menu_addenshrineinfo: {
                AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(getActivity());
                Integer[] params = new Integer[]{1, info.getId()};
                addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
            }
            break;
            case R.id.textview_reply_content_menu_reference: {
                Intent i = new Intent();
                i.setClass(context, AssemblyReplyRefAddActivity.class);
                i.putExtra("replyInfoImpl", info);
                context.startActivity(i);
            }
            break;
            case R.id.textview_reply_content_menu_comment: {
                Intent i = new Intent();
                i.setClass(context,
                        AssemblyReplyCommentAddActivity.class);
                i.putExtra("replyInfoImpl", info);
                context.startActivity(i);
            }
            break;
            case R.id.textview_reply_content_menu_share: {
                InnerShareInfo innerShareInfo = new InnerShareInfo();
                innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
                innerShareInfo.setSourceId(info.getId());
                DialogShare dialogShare = DialogShare
                        .getInstance("share_workrequest", innerShareInfo);

                dialogShare.show(context.getSupportFragmentManager(),
                        "innershare");
            }
            break;
            // Resend is refused when the chosen reply, or a copy sharing its non-zero base id, is
            // already the first row: a first row with base id 40 and a chosen reply with id 40
            // gives the toast. Otherwise the case falls through to the unresend branch, which
            // shows the dialog still carrying the resend button id.
            case R.id.textview_reply_content_menu_top:
                if (info.getId() == replyAdapter.getItem(0).getBaseId()
                        || (info.getBaseId() == replyAdapter.getItem(0).getBaseId() && info.getBaseId() != 0)) {
                    Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.textview_reply_content_menu_untop:
                showOtherReplyConfirmDialog(info, position, btnId);
                break;
        }
    }

    /**
     * For a copy, the prompt shows the base reply's global number, falling back to the copy's own
     * number when the base wasn't loaded. Confirming runs SubmitOperator on the serial executor.
     */
    public void showDeleteReplyConfirmDialog(final AssemblyReplyInfoImpl info, final int position,
                                             final int btnId) {

        int n = info.getGlobalNo();
        if (info.getBaseId() != 0) {
            AssemblyReplyInfoImpl reply = info.getBaseReplyInfoImpl();
            n = reply != null ? reply.getGlobalNo() : n;
        }

        DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？", new DialogTitleWithContent.OnSubmitClickListener() {

            @Override
            public void onSubmitClick() {
                new SubmitOperator(info, position, btnId).executeOnExecutor(
                        ThreadUtils.SERIAL_EXECUTOR);
            }
        });
        dialog.show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Builds the title and question for the four pin and resend actions from btnId; any other id
     * gives a dialog with empty texts. The shown number follows the base reply when one is loaded.
     */
    public void showOtherReplyConfirmDialog(final AssemblyReplyInfoImpl info, final int position,
                                            final int btnId) {

        AssemblyReplyInfoImpl reply = info;
        if (info.getBaseId() != 0 && info.getBaseReplyInfoImpl() != null) {
            reply = info.getBaseReplyInfoImpl();
        }
        int n = reply.getGlobalNo();

        String title = "";
        String content = "";
        if (btnId == R.id.textview_reply_content_menu_holdup) {
            title = "置顶回复";
            content = String.format("是否置顶第%s条回复", n);
        } else if (btnId == R.id.textview_reply_content_menu_unholdup) {
            title = "取消置顶";
            content = String.format("是否取消置顶第%s条回复", n);
        } else if (btnId == R.id.textview_reply_content_menu_top) {
            title = "重发";
            content = String.format("是否重发第%s条回复", n);
        } else if (btnId == R.id.textview_reply_content_menu_untop) {
            title = "取消重发";
            content = String.format("是否取消重发的第%s条回复", n);
        }

        DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(title, content, new DialogTitleWithContent.OnSubmitClickListener() {

            @Override
            public void onSubmitClick() {
                new SubmitOperator(info, position, btnId).executeOnExecutor(
                        ThreadUtils.SERIAL_EXECUTOR);
            }
        });
        dialog.show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Orders replies by id, highest first, so 3, 7, 5 becomes 7, 5, 3. Top paging uses it when it
     * queries ids above the first row.
     */
    class TopListComparator implements Comparator<AssemblyReplyInfoImpl> {
        @Override
        public int compare(AssemblyReplyInfoImpl lhs, AssemblyReplyInfoImpl rhs) {
            int id1 = lhs.getId();
            int id2 = rhs.getId();
            return id1 > id2 ? -1 : (id1 < id2 ? 1 : 0);
        }
    }

    /**
     * Loads one page in the background. "down" fetches from the server, re-reads the pinned and
     * newest rows locally and rebuilds the adapter. "up" pages below the last row and falls back
     * to the server when the database runs short. The result also drives the tab red dot and the
     * read marker sent to the server.
     */
    public class LoadReplyTask extends
            AsyncTask<Integer, Void, List<AssemblyReplyInfoImpl>> {
        /**
         * Row count from which the jump-to-number tip is shown.
         */
        private final int DEFAULT_SIZE = 10;
        /**
         * Kept on the task so onCancelled can abort a server wait that is in progress.
         */
        private PacketCollector collector;
        /**
         * Database's latest reply time, recorded only on "down" loads. It serves as the unread
         * baseline when the request itself has no update time.
         */
        private String dbMaxUpdateTime;

        /**
         * Cancels the pending packet wait. The fragment also calls this directly when its views or
         * the fragment itself are destroyed.
         */
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<AssemblyReplyInfoImpl> result) {
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;

            // An empty pull-up means nothing older exists, and the adapter is left untouched.
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
            } else {
                // A "down" result replaces the list: the notification state for this request is
                // updated, the adapter cleared, and the pinned title row built when pins exist.
                if (pullType.equals("down")) {
                    NotifyState.update(4, Long.parseLong(info.getProcedureid()));
                    replyAdapter.clear();
                    // The title row carries the pinned count taken before it is inserted, so three
                    // pinned replies give "置顶回复(3)". The row is placed first in both the pinned
                    // list and the result.
                    if (topReplyList != null && topReplyList.size() > 0) {
                        AssemblyReplyInfoImpl replyInfoImpl = new AssemblyReplyInfoImpl();
                        replyInfoImpl.setShouldTopTitleDisplay(1);
                        replyInfoImpl.setIsTop(1);
                        replyInfoImpl.setShouldTopDisplay(1);
                        replyInfoImpl.setContent("置顶回复(" + topReplyList.size() + ")");
                        topReplyList.add(0, replyInfoImpl);
                        replyAdapter.setTopReplyList(topReplyList);
                        result.add(0, replyInfoImpl);
                    }
                }

                // On a reload, pending uploads are added before the loaded page so they stay at the
                // head of the list.
                if (pullType.equals("down") && tempReplyList != null) {
                    replyAdapter.addAll(tempReplyList);
                }
                replyAdapter.addAll(result);
                replyAdapter.setDefaultReplyOpen();
                // Pulling up is offered only once the list has rows.
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                if (replyAdapter.getList().size() < DEFAULT_SIZE) {
                    tiao_tip.setVisibility(View.GONE);
                } else {
                    tiao_tip.setVisibility(View.VISIBLE);
                }

                // getCount is checked after all rows are added, so the sentinel appears only when
                // the page, the placeholders and the pins are all empty.
                if (replyAdapter.getCount() == 0) {
                    replyAdapter.add(emptyInfoImpl);
                } else {
                    replyAdapter.remove(emptyInfoImpl);
                }

                replyAdapter.notifyDataSetChanged();
                if (null != result) {

                    //取当前reply的最大更新时间
                    boolean hasMaxreply = false;
                    // Unread detection. The baseline is the request's update time, or else the
                    // database's latest reply time. A reply or comment by someone else that is
                    // newer than the baseline gets a red dot. tmpMaxCal starts as a copy of the
                    // baseline and only moves forward, including for the user's own items.
                    // Example: with a 10:00 baseline, another user's reply at 10:05 and an own
                    // comment at 10:07 mark only the reply, and the read marker is sent with
                    // 10:07.
                    String maxUpdateTime = info.getUpdateTime();
                    if (Util.isNullOrEmpty(maxUpdateTime) && !Util.isNullOrEmpty(dbMaxUpdateTime)) {
                        maxUpdateTime = dbMaxUpdateTime;
                        hasMaxreply = true;
                    }
                    Calendar maxCal = null;
                    Calendar tmpMaxCal = null;
                    if (!Util.isNullOrEmpty(maxUpdateTime)) {
                        try {
                            maxCal = Calendar.getInstance();
                            Date t = sssdf.parse(maxUpdateTime);
                            maxCal.setTime(t);
                            tmpMaxCal = (Calendar) maxCal.clone();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ArrayList<Boolean> rc = new ArrayList<Boolean>();

                    for (AssemblyReplyInfoImpl info : result) {
                        if (info.getShouldTopTitleDisplay() == 1) {
                            continue;
                        }
                        boolean replyf = false;
                        // When a time fails to parse, tmpCal keeps the current time and is
                        // compared as such.
                        Calendar tmpCal = Calendar.getInstance();
                        try {
                            Date t = sssdf.parse(info.getUpdateTime());
                            tmpCal.setTime(t);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        //当前reply更新时间
                        if (maxCal != null) {
                            if (tmpCal.after(maxCal)) {
                                if (tmpCal.after(tmpMaxCal)) {
                                    tmpMaxCal.setTime(tmpCal.getTime());
                                }
                                replyf = true;
                                hasMaxreply = true;
                            }
                        } else {
                            // With no baseline, every item from someone else counts as new.
                            replyf = true;
                        }

                        if (replyf && iUserId == info.getUserId()) {
                            replyf = false;
                        }

                        if (replyf) info.setIsShowRedDot(1);
                        rc.add(replyf);

                        List<AssemblyCommentInfoImpl> ttcomments = info.getComments();
                        if (ttcomments != null) {
                            for (AssemblyCommentInfoImpl tii : ttcomments) {
                                boolean commentf = false;
                                Calendar ctmpCal = Calendar.getInstance();
                                try {
                                    Date ct = sssdf.parse(tii.getUpdateTime());
                                    ctmpCal.setTime(ct);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (maxCal != null) {
                                    if (ctmpCal.after(maxCal)) {
                                        if (ctmpCal.after(tmpMaxCal)) {
                                            tmpMaxCal.setTime(ctmpCal.getTime());
                                        }
                                        commentf = true;
                                        hasMaxreply = true;
                                    }
                                } else {
                                    commentf = true;
                                }
                                if (commentf && iUserId == tii.getUserId()) {
                                    commentf = false;
                                }
                                if (commentf) info.setIsShowRedDot(1);
                                rc.add(commentf);
                            }
                        }

                    }
                    boolean mf = false;
                    for (Boolean r : rc) {
                        if (r) {
                            mf = true;
                            break;
                        }
                    }
                    // The tab-dot state is broadcast after every load that has a result, and it is
                    // switched off when nothing is new.
                    if (mf) {
                        Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                        i.putExtra("showTabDotView", true);
                        context.sendBroadcast(i);
                    } else {
                        Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                        i.putExtra("showTabDotView", false);
                        context.sendBroadcast(i);
                    }
                    // The read marker is sent only when a newer item was found or no baseline
                    // existed. It also needs tmpMaxCal, which is set only after a baseline parsed
                    // successfully.
                    if (hasMaxreply || maxCal == null) {
                        if (tmpMaxCal != null) {
                            String tempUpdateTime = sssdf.format(tmpMaxCal.getTime());
                            new UpdateReadReplyCount(tempUpdateTime).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
                if (replyAdapter != null)
                    replyAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }

        /**
         * "down" records the database's latest time, fetches from the server and reads from the
         * newest id, Integer.MAX_VALUE. "up" reads below the last adapter row, and fewer than
         * pageSize rows triggers a server fetch and a second read. With an empty adapter, "up"
         * skips the first read and reads from Integer.MAX_VALUE after the fetch.
         */
        @Override
        protected List<AssemblyReplyInfoImpl> doInBackground(
                Integer... params) {
            IAssemblyReplyProvider replyProvider = DBHelper
                    .getInstance().getProvider(IAssemblyReplyProvider.class);
            List<AssemblyReplyInfoImpl> tempRepliesList = new ArrayList<AssemblyReplyInfoImpl>();
            int mMinReplyId = Integer.MAX_VALUE;

            if (pullType.equals("down")) {
                String maxUpdateTime = replyProvider
                        .getMaxReplyTime(requestId);
                dbMaxUpdateTime = maxUpdateTime;
                int maxId = replyProvider.getMaxReplyId(requestId);
                int minId = replyProvider.getMinReplyId(requestId);
                replyInfoList = loadReplyFromRemote(maxUpdateTime, maxId, minId);

                mMinReplyId = Integer.MAX_VALUE;
                tempRepliesList = loadReplyFromLocal(mMinReplyId);
            } else {
                if (replyAdapter.getList().size() > 0) {
                    mMinReplyId = replyAdapter.getList().get(replyAdapter.getCount() - 1).getId();
                    tempRepliesList = loadReplyFromLocal(mMinReplyId);
                }

                if (tempRepliesList == null || tempRepliesList.size() <= 0 || tempRepliesList.size() < pageSize) {
                    String maxUpdateTime = replyProvider.getMaxReplyTime(requestId);
                    int maxId = replyProvider.getMaxReplyId(requestId);
                    int minId = replyProvider.getMinReplyId(requestId);
                    replyInfoList = loadReplyFromRemote(maxUpdateTime, maxId, minId);
                    tempRepliesList = loadReplyFromLocal(mMinReplyId);
                }
            }
            if (tempRepliesList != null) {
                // Each row gets its user state name and a fresh header id before it reaches the UI
                // thread.
                for (AssemblyReplyInfoImpl info : tempRepliesList) {
                    info.setUserStateName(getUserStateName(info.getUserId()));
                    info.headerId = headerId++;
                }
            }

            return tempRepliesList;
        }

        /**
         * Sends a reply query with pull type 1 for "down" and -1 for "up", then waits up to five
         * times the Smack reply timeout. It returns null when not authenticated or not connected,
         * or on any exception. Once a packet is prepared, the collector is cancelled in every
         * case.
         */
        protected List<AssemblyReplyInfo> loadReplyFromRemote(String maxUpdateTime, int maxId, int minId) {
            List<AssemblyReplyInfo> replyList = null;

            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);

            if (xm.isAuthenticated()) {
                if (xm.isConnected()) {
                    XMPPConnection conn = xm.getConnection();
                    AssemblyReplyPacket packet = new AssemblyReplyPacket();
                    collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    AssemblyRepliesInfo replies = new AssemblyRepliesInfo();
                    replies.setRequestId(requestId);
                    if (pullType.equals("down")) {
                        replies.setPullType(1);
                    } else {
                        replies.setPullType(-1);
                    }
                    packet.addItem(replies);
                    try {
                        conn.sendPacket(packet);
                        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 5);
                        replyList = ((AssemblyReplyPacket) response).getInfo().getReplies();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (collector != null) {
                            collector.cancel();
                        }
                    }
                }
            }

            return replyList;
        }

        /**
         * For "down", reads the pinned rows from the reply and other-reply tables, merges them
         * without duplicates and keeps them as topReplyList, then appends a page of up to 10 rows
         * relative to replyId. The "up" path uses only the page query, so pinned rows are not
         * repeated while paging.
         */
        protected List<AssemblyReplyInfoImpl> loadReplyFromLocal(int replyId) {

            IAssemblyReplyProvider replyProvider = DBHelper
                    .getInstance().getProvider(IAssemblyReplyProvider.class);

            List<AssemblyReplyInfoImpl> allReplyList = new ArrayList<AssemblyReplyInfoImpl>();

            if (pullType.equals("down")) {
                if (topReplyList != null) {
                    topReplyList.clear();
                }

                DbResult<AssemblyReplyInfoImpl> repliesdb = replyProvider.getRequestReplies
                        (requestId, replyId, 1, 0, 0, true);

                AssemblyOtherReplyProviderImpl requestOtherReplyProvider = (AssemblyOtherReplyProviderImpl) DBHelper
                        .getInstance().getProvider(IAssemblyOtherReplyProvider.class);

                DbResult<AssemblyReplyInfoImpl> topOtherReplyList = requestOtherReplyProvider.getRequestReplies
                        (requestId, replyId, 1, 0, 0, true);
                topReplyList = repliesdb.getList();
                mergeList(topReplyList, topOtherReplyList.getList());

                if (topReplyList != null && topReplyList.size() > 0) {
                    List<AssemblyReplyInfoImpl> replyInfoList = topReplyList;
                    allReplyList.addAll(replyInfoList);
                }
            }

            DbResult<AssemblyReplyInfoImpl> repliesdb = replyProvider.getRequestReplies
                    (requestId, replyId, 0, 1, 10, true);
            if (repliesdb.getList() != null) {
                allReplyList.addAll(repliesdb.getList());
            }

            // Must run before the loop: it links the base replies, comments and references that
            // setAtts then walks.
            loadRemoteAtts(allReplyList);
            for (AssemblyReplyInfoImpl info : allReplyList) {
                setAtts(info);
                // 添加引用相关回复逻辑
                if (info.getBaseReplyInfoImpl() != null) {
                    AssemblyReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    if (binfo.getRefReplies() != null) {
                        List<AssemblyReplyInfoImpl> refList = binfo.getRefReplies();
                        for (AssemblyReplyInfoImpl refr : refList) {
                            setAtts(refr);
                        }
                    }
                }

                // 添加引用回复逻辑
                if (info.getRefReplies() != null) {
                    List<AssemblyReplyInfoImpl> refList = info.getRefReplies();
                    for (AssemblyReplyInfoImpl refr : refList) {
                        setAtts(refr);
                    }
                }

            }

            return allReplyList;
        }
    }

    /**
     * Gathers the attachment ids of each reply, its comments and references, and its base reply
     * into one comma list, attaching those objects along the way, then asks the server for the
     * attachments through LoadAttachments. Replies carrying "3" and "5,6" give "3,5,6" once the
     * trailing comma is cut. The base reply is looked up in the reply table and then in the
     * other-reply table, and it is set even when neither finds it.
     */
    private void loadRemoteAtts(
            List<AssemblyReplyInfoImpl> lists) {
        IAssemblyReplyProvider replyProvider =
                DBHelper.getInstance().getProvider(IAssemblyReplyProvider.class);

        StringBuffer attIdsSb = new StringBuffer();
        PacketCollector collector = null;
        for (AssemblyReplyInfoImpl info : lists) {
            attIdsSb.append(info.getAttIds()).append(",");

            // 添加引用相关回复逻辑
            setCommentAndRefernce(attIdsSb, info);

            // 设置引用相关回复逻辑
            if (info.getBaseId() != 0) {
                AssemblyReplyInfoImpl topinfo = replyProvider
                        .getRequestReplyAndUserById(info.getBaseId());
                if (topinfo == null) {
                    AssemblyOtherReplyProviderImpl taskOtherReplyProvider = (AssemblyOtherReplyProviderImpl) DBHelper
                            .getInstance().getProvider(IAssemblyOtherReplyProvider.class);
                    topinfo = taskOtherReplyProvider
                            .getRequestReplyAndUserById(info.getBaseId());
                }
                if (topinfo != null) {
                    attIdsSb.append(topinfo.getAttIds()).append(",");
                    setCommentAndRefernce(attIdsSb, topinfo);
                }
                info.setBaseReplyInfoImpl(topinfo);
            }
        }

        String attIds = null;
        if (attIdsSb.length() > 0) {
            attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
        }

        XmppManager xm = XmppManager.getInstance();
        XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
        xm.xmppPreExecute(xmppParams);

        // Nothing is requested from the server unless the client is both authenticated and
        // connected.
        if (xm.isAuthenticated()) {
            if (xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
            }
        }

    }

    // 加载评论与引用回复，并收集它们的附件id
    private void setCommentAndRefernce(StringBuffer attIdsSb, AssemblyReplyInfoImpl info) {
        if (info != null) {
            AssemblyCommentProviderImpl requestCommentProvider = new AssemblyCommentProviderImpl();
            IAssemblyReplyProvider replyProvider =
                    DBHelper.getInstance().getProvider(IAssemblyReplyProvider.class);
            DbResult<AssemblyCommentInfoImpl> commentsDb = requestCommentProvider
                    .getCommentsAndUser(info.getId());
            List<AssemblyCommentInfoImpl> comms = commentsDb.getList();
            if (comms != null) {
                for (AssemblyCommentInfoImpl com : comms) {
                    attIdsSb.append(com.getAttids()).append(",");
                }

                info.setComments(comms);
            }

            // Replies named by refIds are read from both tables and merged by equality. Each
            // referenced reply then gets its own comments, whose attachment ids are collected too.
            if (!Util.isNullOrEmpty(info.getRefIds())) {
                List<AssemblyReplyInfoImpl> refList = replyProvider
                        .getRequestReplies(info.getRefIds());

                AssemblyOtherReplyProviderImpl taskOtherReplyProvider = (AssemblyOtherReplyProviderImpl) DBHelper
                        .getInstance().getProvider(IAssemblyOtherReplyProvider.class);

                List<AssemblyReplyInfoImpl> refOtherList = taskOtherReplyProvider
                        .getRequestReplies(info.getRefIds());
                mergeList(refList, refOtherList);
                for (AssemblyReplyInfoImpl refr : refList) {
                    attIdsSb.append(refr.getAttIds()).append(",");

                    List<AssemblyCommentInfoImpl> tcomms = requestCommentProvider
                            .getCommentsAndUser(refr.getId()).getList();
                    if (tcomms != null) {
                        for (AssemblyCommentInfoImpl com : tcomms) {
                            attIdsSb.append(com.getAttids()).append(",");
                        }
                    }

                    refr.setComments(tcomms);
                }

                info.setRefReplies(refList);
            }
        }
    }

    /**
     * Attaches locally stored attachments to a reply and to each of its comments. It runs after
     * loadRemoteAtts, so the comments are already linked.
     */
    private void setAtts(AssemblyReplyInfoImpl info) {
        List<Attachment> fatts = LoadAttachments.loadLocalAtts(info
                .getAttIds());
        info.setAttachments(fatts);

        if (info.getComments() != null) {
            for (AssemblyCommentInfoImpl com : info.getComments()) {
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com
                        .getAttids());
                com.setAttachments(catts);
            }
        }

    }

    /**
     * Returns an empty string for every user.
     */
    public String getUserStateName(int userId) {
        return "";
    }

    /**
     * Stops reply audio when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        if (replyAdapter != null) {
            replyAdapter.stopMediaPlay();
        }
        super.onPause();
    }

    public void setOnCreatedViewListener(OnCreatedViewListener onCreatedViewListener) {
        this.onCreatedViewListener = onCreatedViewListener;
    }

    /**
     * Loads up to ten replies either starting at a reply number (jump mode) or above the current
     * first row (top paging), and prepends them. Its requestId field shadows the fragment's and is
     * filled from the procedure id.
     */
    public class LoadRepliesWhenScollTop extends
            AsyncTask<Integer, Void, List<AssemblyReplyInfoImpl>> {
        private final int moreLoadCount = 10;
        private final int jumpNo;
        private final long requestId;
        private final boolean isScollTop;
        /**
         * Id of the reply that matches the requested number. It is found in doInBackground and
         * selected in onPostExecute.
         */
        private int jumpReplyId;

        public LoadRepliesWhenScollTop(int jumpNo, long requestId, boolean isScollTop) {
            this.jumpNo = jumpNo;
            this.requestId = requestId;
            this.isScollTop = isScollTop;
        }

        @Override
        protected void onPostExecute(List<AssemblyReplyInfoImpl> result) {
            // Rows are prepended. Jump mode selects the row whose id matches jumpReplyId. Top
            // paging selects index result.size(), the row that was first before, so ten prepended
            // rows select index 10 and the view stays in place.
            if (result != null && result.size() > 0) {
                replyAdapter.getList().addAll(0, result);
                replyAdapter.notifyDataSetChanged();

                if (!isScollTop) {
                    for (int i = 0; i < result.size(); i++) {
                        AssemblyReplyInfoImpl ri = result.get(i);
                        if (ri.getId() == jumpReplyId) {
                            replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(i, 0);
                            break;
                        }
                    }
                } else {
                    replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(result.size(), 0);
                }
            } else {
                // An empty result ends jump mode, which also stops top paging.
                isJump = false;
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<AssemblyReplyInfoImpl> doInBackground(Integer... params) {
            boolean isLessReplyId = true;
            int maxId = Integer.MAX_VALUE;

            IAssemblyReplyProvider replyProvider = DBHelper.getInstance()
                    .getProvider(IAssemblyReplyProvider.class);
            // Top paging needs more than one row. Otherwise it reads below Integer.MAX_VALUE, as
            // jump mode does when no ids are found.
            if (isScollTop) {
                if (replyAdapter.getList().size() > 1) {
                    isLessReplyId = false;
                    maxId = replyAdapter.getList().get(0).getId();
                }
            } else {
                // Up to 10 ids starting at the requested number: the first is the target, and the
                // last bounds the page query.
                List<Integer> ids = replyProvider.getRequestReplyIdsBy(requestId, jumpNo, 10);
                if (ids.size() > 0) {
                    jumpReplyId = ids.get(0);
                    maxId = ids.get(ids.size() - 1);
                }
            }

            DbResult<AssemblyReplyInfoImpl> repliesdb = replyProvider.getRequestReplies
                    (requestId, maxId, 0, 1, 10, isLessReplyId);
            List<AssemblyReplyInfoImpl> replieInfoImpls = repliesdb.getList();

            // Rows queried above the first row are sorted by id, highest first, before being
            // prepended.
            if (!isLessReplyId && replieInfoImpls != null) {
                Collections.sort(replieInfoImpls, new TopListComparator());
            }
            loadRemoteAtts(replieInfoImpls);
            for (AssemblyReplyInfoImpl info : replieInfoImpls) {
                info.setUserStateName(getUserStateName(info.getUserId()));
                setAtts(info);

                // 添加引用相关回复逻辑
                if (info.getBaseReplyInfoImpl() != null) {
                    AssemblyReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    if (binfo.getRefReplies() != null) {
                        List<AssemblyReplyInfoImpl> refList = binfo.getRefReplies();
                        for (AssemblyReplyInfoImpl refr : refList) {
                            setAtts(refr);
                        }
                    }
                }

                if (info.getRefReplies() != null) {
                    List<AssemblyReplyInfoImpl> refList = info.getRefReplies();
                    for (AssemblyReplyInfoImpl refr : refList) {
                        setAtts(refr);
                    }
                }
            }

            return replieInfoImpls;
        }
    }

    /**
     * Runs one confirmed pop-menu action against the server and applies the result. replyId points
     * at the base reply when the chosen row is a copy, falling back to the raw base id if the base
     * wasn't loaded. The unresend action uses the copy's own id instead.
     */
    class SubmitOperator extends AsyncTask<String, Void, String> {
        private CProgressDialog dialog;
        private final AssemblyReplyInfoImpl info;
        private final int position;
        private final int btnId;
        private PacketCollector collector;
        private int replyId;

        public SubmitOperator(AssemblyReplyInfoImpl info, int position, int btnId) {
            this.info = info;
            this.position = position;
            this.btnId = btnId;
            replyId = info.getId();
            if (info.getBaseId() != 0) {
                AssemblyReplyInfoImpl reply = info.getBaseReplyInfoImpl();
                replyId = reply != null ? reply.getId() : info.getBaseId();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Success is recognised by the "成功" marker that every success message contains. A
            // button id that no case handles yields an empty string, which is shown as a failure
            // tip.
            if (result.contains("成功")) {
                DialogUtils.showTips(AssemblyRepliesItemFragment.this.getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);

                List<AssemblyReplyInfoImpl> lists = replyAdapter.getList();
                // Unresend removes only the copy row.
                if (btnId == R.id.textview_reply_content_menu_untop) {
                    lists.remove(info);
                    replyAdapter.notifyDataSetChanged();
                } else if (btnId == R.id.textview_content_menu_delete) {
                    // Delete sweep. For a copy, it drops the other copies of the same base and the
                    // original row. For an original, it drops its copies. Every remaining row also
                    // loses the reference entry whose id is replyId.
                    for (Iterator<AssemblyReplyInfoImpl> it = lists.iterator(); it.hasNext(); ) {
                        AssemblyReplyInfoImpl ri = it.next();
                        if (info.getBaseReplyInfoImpl() != null) {
                            int bReplyId = info.getBaseReplyInfoImpl().getId();
                            if (ri.getBaseReplyInfoImpl() != null) {
                                if (ri.getBaseReplyInfoImpl().getId() == bReplyId) {
                                    it.remove();
                                }
                            } else {
                                if (ri.getId() == bReplyId) {
                                    it.remove();
                                }
                            }
                        } else {
                            if (ri.getBaseReplyInfoImpl() != null) {
                                if (ri.getBaseReplyInfoImpl().getId() == info.getId()) {
                                    it.remove();
                                }
                            }
                        }

                        // 删除引用子列表
                        List<AssemblyReplyInfoImpl> refReplies = ri.getRefReplies();
                        if (refReplies != null) {
                            AssemblyReplyInfoImpl trs = null;
                            for (AssemblyReplyInfoImpl rs : refReplies) {
                                if (rs.getId() == replyId) {
                                    trs = rs;
                                    break;
                                }
                            }

                            if (trs != null) {
                                refReplies.remove(trs);
                            }
                        }

                    }

                    lists.remove(info);
                    replyAdapter.notifyDataSetChanged();
                } else {
                    // Pin toggles set isTop locally before broadcasting. Because the reload flag
                    // is set, the receiver reloads the whole list rather than patching the
                    // attached item.
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    if (btnId != R.id.textview_reply_content_menu_top) {
                        if (btnId == R.id.textview_reply_content_menu_holdup) {
                            info.setIsTop(1);
                        } else {
                            info.setIsTop(0);
                        }
                    }
                    intent.putExtra("replyInfoImpl", info);
                    context.sendBroadcast(intent);
                }
            } else {
                DialogUtils.showTips(AssemblyRepliesItemFragment.this.getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            switch (btnId) {
                case R.id.textview_content_menu_delete:
                    msg = submitDelete(replyId, "deleteOrig");
                    break;
                case R.id.textview_reply_content_menu_holdup:
                    msg = submitHoldUp(1);
                    break;
                case R.id.textview_reply_content_menu_unholdup:
                    msg = submitHoldUp(0);
                    break;
                case R.id.textview_reply_content_menu_untop:
                    msg = submitDelete(info.getId(), "deleteTop");
                    break;
                case R.id.textview_reply_content_menu_top:
                    msg = submitTotop(1);
                    break;
                default:
                    break;
            }
            return msg;
        }

        /**
         * Sends a del request and waits the default Smack timeout. On a non-error response,
         * "deleteTop" removes only that row from both tables; otherwise every row sharing the base
         * (the copy's base id, or the reply itself) and the reply row are removed. A missing or
         * error response returns the failure text. The parameter shadows the replyId field.
         */
        private String submitDelete(int replyId, String deleteType) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated()) {
                if (xm.isConnected()) {
                    XMPPConnection conn = xm.getConnection();
                    AssemblyReplyPacket packet = new AssemblyReplyPacket();
                    collector = conn.createPacketCollector(new PacketIDFilter(
                            packet.getPacketID()));
                    AssemblyRepliesInfo replies = new AssemblyRepliesInfo();
                    packet.setType(IQ.IqType.SET);
                    replies.setIsDel(1);
                    replies.setAction("del");
                    AssemblyReplyInfo reply = new AssemblyReplyInfo();
                    reply.setId(replyId);
                    replies.setReply(reply);
                    packet.addItem(replies);
                    IQ response = null;
                    try {
                        conn.sendPacket(packet);
                        response = (IQ) collector
                                .nextResult(SmackConfiguration
                                        .getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (collector != null) {
                            collector.cancel();
                        }
                    }
                    if (response != null
                            && response.getType() != IQ.IqType.ERROR) {
                        Log.d("AssemblyReplyPacket", response.toXML());

                        IAssemblyReplyProvider replyProvider = DBHelper.getInstance()
                                .getProvider(IAssemblyReplyProvider.class);
                        IAssemblyOtherReplyProvider otherReplyProvider = DBHelper
                                .getInstance().getProvider(IAssemblyOtherReplyProvider.class);
                        if (deleteType.equals("deleteTop")) {
                            replyProvider.deleteRequestReply(replyId);
                            otherReplyProvider.deleteRequestReply(replyId);
                        } else {
                            if (info.getBaseId() != 0) {
                                replyProvider.deleteAllSameBaseIdReplies(info
                                        .getBaseId());
                                otherReplyProvider.deleteAllSameBaseIdReplies(info.getBaseId());
                            } else {
                                replyProvider.deleteAllSameBaseIdReplies(replyId);
                                otherReplyProvider.deleteAllSameBaseIdReplies(replyId);
                            }
                            replyProvider.deleteRequestReply(replyId);
                            otherReplyProvider.deleteRequestReply(replyId);
                        }

                        return "删除回复成功";
                    }
                }
            }

            return "删除回复失败";
        }

        /**
         * Sends admintop with the hang flag and the reply's isTop set to isStop. Any failure
         * returns "置顶失败", for pinning and unpinning alike.
         */
        private String submitHoldUp(int isStop) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated()) {
                if (xm.isConnected()) {
                    XMPPConnection conn = xm.getConnection();
                    AssemblyReplyPacket packet = new AssemblyReplyPacket();
                    collector = conn.createPacketCollector(new PacketIDFilter(
                            packet.getPacketID()));
                    AssemblyRepliesInfo replies = new AssemblyRepliesInfo();
                    packet.setType(IQ.IqType.SET);
                    replies.setIsHang(1);
                    replies.setAction("admintop");
                    AssemblyReplyInfo reply = new AssemblyReplyInfo();
                    reply.setId(replyId);
                    reply.setIsTop(isStop);
                    replies.setReply(reply);
                    packet.addItem(replies);
                    IQ response = null;
                    try {
                        conn.sendPacket(packet);
                        response = (IQ) collector
                                .nextResult(SmackConfiguration
                                        .getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (collector != null) {
                            collector.cancel();
                        }
                    }
                    if (response != null
                            && response.getType() != IQ.IqType.ERROR) {
                        Log.d("AssemblyReplyPacket", response.toXML());
                        return isStop == 1 ? "置顶成功" : "取消置顶成功";
                    }
                }
            }

            return "置顶失败";
        }

        /**
         * Sends admintop with isTop on the request container. An error response with a non-empty
         * message returns that server message, which onPostExecute shows as a failure unless it
         * contains the success marker.
         */
        private String submitTotop(int isTop) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated()) {
                if (xm.isConnected()) {
                    XMPPConnection conn = xm.getConnection();
                    AssemblyReplyPacket packet = new AssemblyReplyPacket();
                    collector = conn.createPacketCollector(new PacketIDFilter(
                            packet.getPacketID()));
                    AssemblyRepliesInfo replies = new AssemblyRepliesInfo();
                    packet.setType(IQ.IqType.SET);
                    replies.setIsTop(isTop);
                    replies.setAction("admintop");
                    AssemblyReplyInfo reply = new AssemblyReplyInfo();
                    reply.setId(replyId);
                    replies.setReply(reply);
                    packet.addItem(replies);
                    IQ response = null;
                    try {
                        conn.sendPacket(packet);
                        response = (IQ) collector
                                .nextResult(SmackConfiguration
                                        .getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (collector != null) {
                            collector.cancel();
                        }
                    }
                    if (response != null
                            && response.getType() != IQ.IqType.ERROR) {
                        Log.d("AssemblyReplyPacket", response.toXML());
                        return isTop == 1 ? "重发成功" : "取消重发成功";
                    } else if (response != null && response.getType() == IQ.IqType.ERROR) {
                        try {
                            String message = response.getError().getMessage();
                            if (message != null && !"".equals(message)) {
                                return message;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return isTop == 1 ? "重发失败" : "取消重发失败";
        }
    }


    /**
     * Reports the latest seen update time for this request to the server. The response is awaited
     * but not read, and the task returns false only when the time is empty.
     */
    private class UpdateReadReplyCount extends AsyncTask<Void, Void, Boolean> {
        private String updatetime;

        public UpdateReadReplyCount(String updatetime) {
            this.updatetime = updatetime;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (Util.isNullOrEmpty(updatetime)) {
                Log.i("UpdateReadReplyCount",
                        "mAdapter.getMaxReplyId() <= 0 && mAdapter.getMaxCommentId() <= 0---------");
                return false;
            }
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();

                AssemblyUserReadPacket readPacket = new AssemblyUserReadPacket();
                readPacket.setType(IQ.IqType.SET);
                AssemblyUserReadInfo read = new AssemblyUserReadInfo();
                read.setRequestId(requestId);
                read.setUpdatetime(updatetime);
                readPacket.addItem(read);

                PacketCollector mCollector = connection
                        .createPacketCollector(new PacketIDFilter(readPacket
                                .getPacketID()));

                try {

                    connection.sendPacket(readPacket);
                    mCollector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCollector != null) {
                        mCollector.cancel();
                    }
                }

            }
            return true;
        }
    }

    /**
     * Appends the rows of otherList that topList doesn't already contain by equals, keeping
     * topList's order, so ids [1,2] and [2,3] give [1,2,3]. If either list is null, topList is
     * left unchanged.
     */
    private void mergeList(List<AssemblyReplyInfoImpl> topList,
                           List<AssemblyReplyInfoImpl> otherList) {
        if (topList != null && otherList != null) {
            for (AssemblyReplyInfoImpl taskReplyInfoImpl : otherList) {
                if (!topList.contains(taskReplyInfoImpl)) {
                    topList.add(taskReplyInfoImpl);
                }
            }
        }
    }

    /**
     * 评论修改接口
     */
    public interface OnCommentModifiedListener {
        public void OnCommentModified(Object traget, int commentCount);
    }
}
