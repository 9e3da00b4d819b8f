/*
 * Shows the replies of one seek-help item and lets the current user post new ones. Replies are
 * fetched from a REST endpoint, written into local database providers, then read back from the
 * database with their comments, referenced replies and attachments, and handed to
 * SeekHelpReplyAdapter. Filter tabs for comments, at-me replies and attachment replies go over
 * XMPP IQ packets instead, and new replies are submitted the same way. The fields isLoading,
 * pullType, page and tabid are shared by every loader: isLoading stops overlapping loads, pullType
 * "down" clears cached rows and the adapter while "up" appends an older page, and tabid picks the
 * loader. onAttach must run before onCreate because the receiver is registered on the saved
 * activity, and onCreateView builds the adapter before the first load, which starts when the
 * fragment first becomes visible.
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
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.AtActivity;
import com.cms.activity.NotifyState;
import com.cms.activity.R;
import com.cms.activity.SeekHelpDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.seekhelptask.IsInSeekHelpUserTask;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SeekHelpReplyAdapter;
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
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.bean.AttBean;
import com.cms.bean.SeekHelpCommentInfoBean;
import com.cms.bean.SeekHelpReplyInfoBean;
import com.cms.bean.TaskReplyBean;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpCommentProvider;
import com.cms.db.ISeekHelpOtherReplyProvider;
import com.cms.db.ISeekHelpReplyProvider;
import com.cms.db.ISeekHelpTemporaryReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.SeekHelpOtherReplyProviderImpl;
import com.cms.db.provider.SeekHelpReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyCommentPacket;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.SeekHelpUserReadPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;
import com.cms.xmpp.packet.model.SeekHelpUserReadInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * The fragment is also the reply bar's attachment-result listener, the root view provider for the
 * custom root layout, and the callback target of IsInSeekHelpUserTask, whose answer can override
 * the reply bar state chosen in setSendReplyViewVisibile.
 */
public class SeekHelpRepliesItemFragment extends NotificationEventBaseFragment
        implements UIReplyBarView.OnSelectedAttachmentResultListener,
        CustomRootLayout.OnCustomRootLayoutListener, IsInSeekHelpUserTask.OnInSeekHelpCompleteListener {
    /**
     * Action this fragment both listens for and sends after a successful submit. The extra
     * isNeedReloadReply=true asks for a full reload, and datafrom="bottom" forces it even when the
     * list is scrolled. Without the reload flag, the serialized replyInfoImpl extra replaces one
     * adapter row in place.
     */
    public final static String MOS_ACTION_SEEKHELP_REPLY_REFLASH = "MOS_ACTION_SEEKHELP_REPLY_REFLASH";
    private ViewGroup rootView;
    private ReplyPullToRefreshStickyListView replyListView;
    private SeekHelpReplyAdapter replyAdapter;
    private ProgressBar progress_bar_pb;
    /**
     * Page size for the local database query in loadReplyFromLocal; the REST request and the tab
     * tasks use their own literal 10.
     */
    private final int pageSize = 10;
    private TextView tiao_tip;
    private SubmitTextReplyTask submitTextReplyTask;
    /**
     * Pinned replies read from the database on a "down" load. LoadHttpReplyTask.onPostExecute
     * inserts a synthetic title row at index 0 before handing the list to the adapter.
     */
    private List<SeekHelpReplyInfoImpl> topReplyList;

    private FragmentActivity context;
    private EditText send_et;
    private UIReplyBarView sendReplyView;
    /**
     * Current page number. It is sent as-is with REST requests and grows by one after each
     * successful "up" load. The tab tasks reset it to 1 before a fresh query and increment it
     * after every non-null result.
     */
    private int page;
    /**
     * Either "down" (refresh from the newest reply, clearing cached rows and the adapter) or "up"
     * (append the next older page). The background tasks read it when they run, so it must be set
     * before a task is started.
     */
    private String pullType = "down";
    /**
     * Guard against concurrent loads. Each trigger checks it and sets it before starting work. The
     * onPostExecute of every loader and LoadHttReply's onError clear it, and cancelTabTask clears
     * it for a task that will never reach onPostExecute.
     */
    private boolean isLoading;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat sssdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private LoadReplyCommentsTask loadReplyCommentsTask;
    private LoadTabRepliesTask loadTabRepliesTask;
    /**
     * Selected filter tab: 0 loads all replies through LoadHttReply, 1 loads comments, 2 sends
     * isat=1 and 3 sends isatt=1 in LoadTabRepliesTask.
     */
    private int tabid;
    /**
     * Set when the user confirms the jump dialog. It makes the first-item-visible listener reload
     * once, and it tells LoadHttpReplyTask to scroll past the loaded block when no jump number was
     * given.
     */
    private boolean isJump;
    private IsInSeekHelpUserTask isInSeekHelpUserTask;
    private BroadcastReceiver mRefreshReplyReceiver;
    private boolean isVisible;
    private SeekHelpInfoImpl helpInfoImpl;
    private int iUserId;
    private boolean isHaveCmsGratuity;
    private boolean agreement;
    /**
     * Placeholder row, flagged empty and given id Integer.MAX_VALUE, that is added when the
     * adapter has no rows and removed otherwise. onSelectedAttachmentResult strips it before
     * prepending a pending reply.
     */
    private SeekHelpReplyInfoImpl emptyInfoImpl;
    /**
     * Replies with attachments that are still uploading, held under negative ids. Every "down"
     * load re-adds them ahead of the fetched rows so a refresh does not hide them. The upload
     * completion callback removes each entry.
     */
    private ArrayList<SeekHelpReplyInfoImpl> tempReplyList;
    /**
     * Running counter stamped onto each loaded reply as its sticky header id, so consecutive loads
     * never reuse a header value.
     */
    private int headerId = 1;
    public OnCreatedViewListener onCreatedViewListener;
    /**
     * The list instance given to the adapter in onCreateView. The jump dialog clears it, and
     * LoadRepliesWhenScollTop prepends into it and passes it back to the adapter.
     */
    private List<SeekHelpReplyInfoImpl> repliesList;
    /**
     * Upper id bound for the next local page. A "down" load resets it to Integer.MAX_VALUE so the
     * query starts at the newest reply. An "up" load sets it to the id of the last adapter row, so
     * the page continues below that row.
     */
    private int mMinReplyId = Integer.MAX_VALUE;
    private TextView tvUnreadNotifyCount;
    /**
     * Number of notifications that arrived while the list was not at the top. It is shown on
     * tvUnreadNotifyCount and reset to zero when the user pulls down or taps the badge.
     */
    private int unreadNotifiCount;
    private ImageView tvEmpty;
    ViewGroup noresultll;//没有数据
    String repliesUrl = "/api/askhelp/GetAskHelpReplies";
    /**
     * Newest reply time stored in the database, captured just before each REST request. It becomes
     * the red-dot baseline when helpInfoImpl carries no read update time.
     */
    String dbMaxUpdateTime;
    private String jumpUrl = "/api/askhelp/ReplyListByGlobalNo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current user's id is read once. Every later "is this me" test compares against it:
        // role checks, notification filtering, red dots and pending replies.
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        // The arguments must carry the item under "helpInfoImpl". Nearly every method dereferences
        // it, including getUserStateName and LoadHttReply.
        helpInfoImpl = (SeekHelpInfoImpl) bundle.getSerializable("helpInfoImpl");
        emptyInfoImpl = new SeekHelpReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        emptyInfoImpl.setId(Integer.MAX_VALUE);
        // The receiver runs on the main thread. It handles the reload/update action and the
        // gratuity action that bumps one row's counter.
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(MOS_ACTION_SEEKHELP_REPLY_REFLASH)) {
                    boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                    String datafrom = intent.getStringExtra("datafrom");
                    if (isNeedReloadReply) {
                        // A reload happens only when no load is running and either the list is
                        // scrolled to its first item or the broadcast came from this fragment's
                        // own submit ("bottom"). A user reading older replies is therefore not
                        // pulled back to the top by someone else's activity.
                        if (!isLoading && ((replyListView != null
                                && ((StickyListHeadersListView) replyListView.getRefreshableView()).getFirstVisiblePosition() == 0) || (datafrom != null && datafrom.equals("bottom")))) {
                            progress_bar_pb.setVisibility(View.VISIBLE);
                            isLoading = true;
                            pullType = "down";
                            LoadHttReply();
                        }
                    } else {
                        // No reload requested: swap the changed reply into the adapter without
                        // touching the rest of the list.
                        SeekHelpReplyInfoImpl replyInfoImpl = (SeekHelpReplyInfoImpl) intent.getSerializableExtra("replyInfoImpl");
                        if (replyAdapter != null && replyInfoImpl != null) {
                            replyAdapter.updateItem(replyInfoImpl);
                        }
                    }
                } else if (action.equals("MOS_ACTION_REPLY_DA_SHANG_REFLASH")) {
                    // The position comes from the sender. A missing extra yields -1 and is
                    // ignored, and a valid position increments that row's gratuity count by one.
                    int position = intent.getIntExtra("replyPosition", -1);
                    if (position >= 0) {
                        replyAdapter.getItem(position).gratuitynumber++;
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MOS_ACTION_SEEKHELP_REPLY_REFLASH);
        filter.addAction("MOS_ACTION_REPLY_DA_SHANG_REFLASH");
        // Registered on the host activity saved by onAttach, which runs before onCreate; onDestroy
        // unregisters it.
        context.registerReceiver(mRefreshReplyReceiver, filter);

        // The push notification listener is installed only when the current user equals the
        // "userId" argument. Other viewers get their membership checked by IsInSeekHelpUserTask
        // instead.
        if (iUserId == bundle.getInt("userId")) {
            setResponseNotification(new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    onNotificationReceive(info);
                }
            }, true, 15, helpInfoImpl.getAskHelpId());
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Routes pushed notifications for this item. A deleted reply is marked in place without a
     * reload, a gratuity always reloads, and any other listed operation reloads when the list is
     * at the top or otherwise raises the unread badge.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) {
            notificationDeleteReply(info.getJsonMessage().getReplayId());
        } else if (operation.equalsIgnoreCase("Reply")
                || operation.equalsIgnoreCase("ToTopReply")
                || operation.equalsIgnoreCase("AdminToTopReply")
                || operation.equalsIgnoreCase("DelTopReply")
                || operation.equalsIgnoreCase("ReplyRef")
                || operation.equalsIgnoreCase("EditUser")
                || operation.equalsIgnoreCase("ChangeState")
                || operation.equalsIgnoreCase("ReplyComment")
                || operation.equalsIgnoreCase("EditComment")
                || operation.equalsIgnoreCase("DeleteComment")
                || operation.equalsIgnoreCase("EditReply")
                || operation.equalsIgnoreCase("EditTitle")
                || operation.equalsIgnoreCase("EditContent")
                || operation.equalsIgnoreCase("EditReply")
                || operation.equalsIgnoreCase("DeleteReply")
                || operation.equalsIgnoreCase("EditDate")
                || operation.equalsIgnoreCase("UserNotAccept")
                || operation.equalsIgnoreCase("UserAccept")
                || operation.equalsIgnoreCase("AdminFinsh")
                || operation.equalsIgnoreCase("UserDelay")
                || operation.equalsIgnoreCase("UserFinsh")
                || operation.equalsIgnoreCase("Restart")
                || operation.equalsIgnoreCase("Gratuity")) {
            // Before the reload, the unpinned reply is removed from the other-reply store and its
            // istop flag is cleared in the reply store. The pinned list rebuilt by
            // loadReplyFromLocal then no longer contains it.
            if (operation.equalsIgnoreCase("DelTopReply")) {
                ISeekHelpOtherReplyProvider otherProvider = DBHelper.getInstance()
                        .getProvider(ISeekHelpOtherReplyProvider.class);
                otherProvider.deleteSeekHelpReply(info.getJsonMessage().getReplayId());
                SeekHelpReplyProviderImpl provider = (SeekHelpReplyProviderImpl) DBHelper.getInstance()
                        .getProvider(ISeekHelpReplyProvider.class);
                SeekHelpReplyInfoImpl rinfo = provider.getSeekHelpReplyById(info.getJsonMessage().getReplayId());
                if (rinfo != null) {
                    rinfo.setIstop(0);
                    provider.updateSeekHelpReply(rinfo);
                }
            } else if (operation.equalsIgnoreCase("Gratuity")) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    LoadHttReply();
                }
                return;
            }

            // At the top of the list the change is shown at once. ACTION_REFRESH_HELP_STATE asks
            // listeners to refresh the item's state as well.
            if (replyListView != null && replyListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    LoadHttReply();
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_HELP_STATE");
                    getActivity().sendBroadcast(intent);
                }
            } else {
                // Scrolled down: the user's own new reply still reloads so it appears. Their own
                // edits and comment changes are ignored, and every other operation adds one to the
                // unread badge.
                int userid = info.getJsonMessage().getUserId();
                if (operation.equalsIgnoreCase("Reply") && iUserId == userid) {
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        LoadHttReply();
                    }
                } else if ((!operation.equalsIgnoreCase("EditReply") || iUserId != userid)
                        && (!operation.equalsIgnoreCase("ReplyComment") || iUserId != userid)
                        && (!operation.equalsIgnoreCase("EditComment") || iUserId != userid)
                        && (!operation.equalsIgnoreCase("DeleteComment") || iUserId != userid)
                        && tvUnreadNotifyCount != null) {
                    // The pre-increment shows the new total. For example, two notifications from
                    // other users while scrolled down turn the badge count from 0 to 1, then 2.
                    tvUnreadNotifyCount.setText(String.format("%s条消息",
                            ++unreadNotifiCount));
                    tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * The reply is matched by a new instance holding only its id, so both lookups depend on
     * SeekHelpReplyInfoImpl.equals matching on id. The row is marked deleted rather than removed,
     * which keeps positions stable.
     */
    private void notificationDeleteReply(int deleteReplyId) {
        SeekHelpReplyInfoImpl info = new SeekHelpReplyInfoImpl();
        info.setId(deleteReplyId);
        int position;
        if (replyAdapter.getTopReplyList() != null) {
            position = replyAdapter.getTopReplyList().indexOf(info);
            if (position != -1) {
                replyAdapter.topReplyListRemove(info);
            }
        }
        position = replyAdapter.getList().indexOf(info);
        if (position != -1) {
            replyAdapter.getList()
                    .get(position)
                    .setIsdelete(1);
            List<SeekHelpReplyInfoImpl> list = replyAdapter.getList();
            if (list.size() > 0) {
                for (SeekHelpReplyInfoImpl info2 : list) {
                    // Rows whose topfromid points to the deleted reply are marked deleted too.
                    // This pass only runs when the deleted reply itself is present in the adapter
                    // list.
                    if (info2.getTopfromid() == deleteReplyId) {
                        info2.setIsdelete(1);
                    }
                }
            }
        }
        replyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity. Later code also casts it to SeekHelpDetailActivity
        // to read the item state and change the tab title.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_seekhelp_detail_allreply, container, false);
        rootView = view;
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        replyListView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.replyListView);
        // Pull-to-refresh stays disabled until a loader finishes and switches the mode to
        // PULL_FROM_START (empty list) or BOTH.
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        TextView tv = (TextView) view.findViewById(R.id.noResult_tv);
        tv.setText("暂无内容");
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        // The adapter receives the first requester's and the first executor's user ids, with 0
        // when a role list is null or empty.
        List<SeekHelpUserInfoImpl> reqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
        int senderUserId = 0;
        if (reqUsers != null && reqUsers.size() > 0) {
            senderUserId = reqUsers.get(0).getUserid();
        }
        List<SeekHelpUserInfoImpl> beUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
        int beUserId = 0;
        if (beUsers != null && beUsers.size() > 0) {
            beUserId = beUsers.get(0).getUserid();
        }
        replyAdapter = new SeekHelpReplyAdapter(context,
                replyListView.getRefreshableView().getWrappedList(), senderUserId, beUserId);
        // Flags passed to setAgreement before the view existed are copied onto the new adapter
        // here.
        replyAdapter.agreement = agreement;
        replyAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
        // The adapter is created before initSendBarView because that method ends in
        // setSendReplyViewVisibile, which calls replyAdapter.setCanOperate for users who hold
        // neither the executor nor the reporter role.
        initSendBarView(view);
        replyAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {

            @Override
            public void onHeadLongClick(String userName) {
                // A long press on an avatar appends "@name " to the draft, so several mentions can
                // be chained.
                sendReplyView.getEditText().append("@" + userName + " ");
            }
        });
        replyAdapter.setHelpInfoImpl(helpInfoImpl);
        repliesList=new ArrayList<SeekHelpReplyInfoImpl>();
        replyAdapter.setList(repliesList);
        replyAdapter.setUiReplyBarView(sendReplyView);
        replyListView.setAdapter(replyAdapter);
        initEvent();
        if (onCreatedViewListener != null) {
            onCreatedViewListener.onCreatedViewFinish();
        }
        return view;
    }

    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    private void initSendBarView(ViewGroup view) {
        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        send_et = sendReplyView.getEditText();
        // A hidden voice-recording view is added to the root layout and handed to the reply bar,
        // which shows it when voice input is used.
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        replyParamModel.modelId = helpInfoImpl.getAskHelpId();
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setReplyParamModel(replyParamModel);
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

            @Override
            public void onSendBtnClick(EditText v, String content) {
                // When SMS reminding is on (canSendSms() == 1), at least one recipient must be
                // chosen. Otherwise a toast is shown and nothing is sent.
                if (sendReplyView.canSendSms() == 1 && Util.isNullOrEmpty(sendReplyView.getSmsSelectedUserids())) {
                    Toast.makeText(context, "请选择短信接收人员", Toast.LENGTH_SHORT).show();
                } else {
                    send_et = v;
                    submitTextReplyTask = new SubmitTextReplyTask(content, null, null,
                            sendReplyView.canSendSms(), sendReplyView.getSmsSelectedUserids());
                    // Sent on the two-thread executor, so a text submit is not queued behind the
                    // pool-executor loaders.
                    submitTextReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        });
        // @-mention candidates come from the item's participants. The draft restored below was
        // saved under the same "2" key and item id in onDestroy.
        AtUsers au = new AtUsers();
        ArrayList<AtActivity.AtUser> atusers = au.processSeekHelpInfoImpl(helpInfoImpl);
        sendReplyView.setAtUsers(atusers);
        sendReplyView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {
            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchMove() {
            }

            @Override
            public void onTouchDown() {
                // Starting a voice recording stops any reply audio the adapter is playing.
                replyAdapter.stopMediaPlay();
            }
        });
        //set default content
        sendReplyView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(getActivity(), "2", helpInfoImpl.getAskHelpId() + ""));
        sendReplyView.setAllowAtModule(AtUsers.Modules.SEEKHELP);
        //allow to @
        AtUsers atUsers = new AtUsers(sendReplyView);
        atUsers.set(AtUsers.Modules.SEEKHELP, helpInfoImpl);
        sendReplyView.initSmsView();
        // When SMS is ticked, the default recipients are the @-selected users, plus every executor
        // when the current user is the author, or else the author. Unticking resets the list to
        // empty.
        sendReplyView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
            @Override
            public void onSmsCheckboxChecked(boolean isChecked) {
                if (isChecked) {
                    List<PersonInfo> list = new ArrayList<PersonInfo>();
                    List<AtActivity.AtUser> atusers = sendReplyView.getAllSelectUsers();
                    for (int i = 0; i < atusers.size(); i++) {
                        PersonInfo personInfo = new PersonInfo();
                        AtActivity.AtUser user = atusers.get(i);
                        personInfo.setUserName(user.userName);
                        personInfo.setUserId(user.userId);
                        personInfo.setRoleName("承担者");
                        list.add(personInfo);
                    }
                    // The author is taken as the first REQUEST user, so this list must be
                    // non-empty whenever the checkbox is used.
                    SeekHelpUserInfoImpl author = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue()).get(0);
                    if (author != null) {
                        if (author.getUserid() == iUserId) {
                            List<SeekHelpUserInfoImpl> executors = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
                            if (executors != null) {
                                for (SeekHelpUserInfoImpl p : executors) {
                                    PersonInfo personInfo = new PersonInfo();
                                    personInfo.setUserName(p.getUserName());
                                    personInfo.setUserId(p.getUserid());
                                    personInfo.setRoleName("承担者");
                                    list.add(personInfo);
                                }
                            }
                        } else {
                            PersonInfo personInfo = new PersonInfo();
                            personInfo.setUserName(author.getUserName());
                            personInfo.setUserId(author.getUserid());
                            personInfo.setRoleName("下达者");
                            list.add(personInfo);
                        }
                    }
                    sendReplyView.setDefaultSmsUsers(list);
                } else {
                    sendReplyView.setDefaultSmsUsers(new ArrayList<PersonInfo>());
                }
            }
        });

        // The initial reply bar state uses the state held by the host SeekHelpDetailActivity.
        setSendReplyViewVisibile(((SeekHelpDetailActivity) context).getSeekHelpState());
    }

    public void setHelpInfoImpl(SeekHelpInfoImpl helpInfoImpl) {
        this.helpInfoImpl = helpInfoImpl;
    }

    /**
     * Enables or disables the reply bar and adapter actions from the current user's role. An
     * executor whose own state is New or Restart must accept first. Other executors and reporters
     * may reply, users with neither role may reply, and a closed item (getIsClose() == 1) disables
     * replying for everyone.
     */
    public void setSendReplyViewVisibile(int requestState) {
        SeekHelpUserInfoImpl uinfo = null, reporter = null;
        List<SeekHelpUserInfoImpl> freqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
        if (freqUsers != null && freqUsers.size() > 0) {
            for (SeekHelpUserInfoImpl info : freqUsers) {
                if (info.getUserid() == iUserId) {
                    uinfo = info;
                    break;
                }
            }
        }
        List<SeekHelpUserInfoImpl> reporterUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
        if (reporterUsers != null && reporterUsers.size() > 0) {
            for (SeekHelpUserInfoImpl info : reporterUsers) {
                if (info.getUserid() == iUserId) {
                    reporter = info;
                    break;
                }
            }
        }
        // The first branch that sets visibile depends on the adapter existing, because the adapter
        // is created before this method is reached from initSendBarView.
        boolean visibile = false;
        if (uinfo != null) {
            if (uinfo.askhelpstate == SeekHelpState.New.getValue() ||
                    uinfo.askhelpstate == SeekHelpState.Restart.getValue()) {
                visibile = false;
                sendReplyView.getEditText().setHint("请先接受求助，再进行回复");
                if (replyAdapter != null) {
                    visibile = false;
                }
            } else {
                visibile = false;
                sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                if (replyAdapter != null) {
                    visibile = true;
                }
            }
        } else if (reporter != null) {
            visibile = true;
            sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
            if (replyAdapter != null) {
                visibile = true;
            }
        }
        // The closed check comes after the role checks and overrides them, so an archived item
        // stays locked even for executors who have accepted.
        if (helpInfoImpl.getIsClose() == 1) {
            if (replyAdapter != null) {
                replyAdapter.setCanOperate(false);
                sendReplyView.setReplyBarEnable(false);
                sendReplyView.getEditText().setHint("归档后，不能进行回复");
            }
        } else if (uinfo == null && reporter == null) {
            // Users with neither role keep full access here. For viewers other than the argument
            // user, the asynchronous membership check below can still lock the bar.
            replyAdapter.setCanOperate(true);
            sendReplyView.setReplyBarEnable(true);
            sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
        } else {
            replyAdapter.setCanOperate(visibile);
            sendReplyView.setReplyBarEnable(visibile);
        }
        // users other than the one in the arguments are checked asynchronously
        Bundle b = getArguments();
        // The check runs only for a viewer who is not the user named in the arguments. Its result
        // arrives in onInSeekHelpComplete, which can overwrite the state set above.
        if (iUserId != b.getInt("userId")) {
            if (isInSeekHelpUserTask == null) {
                isInSeekHelpUserTask = new IsInSeekHelpUserTask(SeekHelpRepliesItemFragment.this);
            }
            isInSeekHelpUserTask.execute(helpInfoImpl, iUserId);
        }
    }

    /**
     * Result of the asynchronous membership check. Non-members are locked out. Members who are
     * executors still in state New are locked. Other members are unlocked unless the whole item is
     * in Delay or Restart, in which case the current bar state is left as it was.
     */
    @Override
    public void onInSeekHelpComplete(boolean isIn) {
        if (!isIn) {
            sendReplyView.setReplyBarEnable(false);
            sendReplyView.getEditText().setHint("请先接受求助，再进行回复");
            if (replyAdapter != null) {
                replyAdapter.setCanOperate(false);
            }
        } else {
            // Both values stay -1 when the user is not an executor, which sends control to the
            // plain-member branch below.
            int receiverUserId = -1, userState = -1;
            List<SeekHelpUserInfoImpl> freqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
            if (freqUsers != null && freqUsers.size() > 0) {
                for (SeekHelpUserInfoImpl info : freqUsers) {
                    if (iUserId == info.getUserid()) {
                        receiverUserId = info.getUserid();
                        userState = info.askhelpstate;
                    }
                }
            }
            int requestState = ((SeekHelpDetailActivity) context).getSeekHelpState();
            if (iUserId == receiverUserId) {
                if (userState == SeekHelpState.New.getValue()) {
                    sendReplyView.setReplyBarEnable(false);
                    sendReplyView.getEditText().setHint("请先接受求助，再进行回复");
                    if (replyAdapter != null) {
                        replyAdapter.setCanOperate(false);
                    }
                } else {
                    // In Delay or Restart of the whole item, the executor branch deliberately
                    // changes nothing and keeps whatever setSendReplyViewVisibile decided.
                    if (requestState == SeekHelpState.Delay.getValue()
                            || requestState == SeekHelpState.Restart.getValue()) {//重新开始

                    } else {
                        sendReplyView.setReplyBarEnable(true);
                        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                        if (replyAdapter != null) {
                            replyAdapter.setCanOperate(true);
                        }
                    }
                }
            } else {
                sendReplyView.setReplyBarEnable(true);
                sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                if (replyAdapter != null) {
                    replyAdapter.setCanOperate(true);
                }
            }
        }
    }

    private void initEvent() {
        // Pull-down restarts the current tab from its first page. Pull-up continues from the
        // current page. Both are skipped while another load is running.
        replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    pullType = "down";
                    isLoading = true;
                    // Tab loads reset page to 1 on pull-down. The all-replies tab keeps page and
                    // relies on pullType and minId instead.
                    if (tabid > 0) {
                        page = 1;
                        if (tabid == 1) {//comments
                            loadReplyCommentsTask = new LoadReplyCommentsTask();
                            loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            loadTabRepliesTask = new LoadTabRepliesTask();
                            loadTabRepliesTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    } else {
                        LoadHttReply();
                    }
                }
                // The unread badge is cleared even when the reload was skipped because a load was
                // already running.
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Pull-up does not reset page. The tab tasks send the page they incremented after
                // their last result.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    if (tabid > 0) {
                        if (tabid == 1) {//comments
                            loadReplyCommentsTask = new LoadReplyCommentsTask();
                            loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            loadTabRepliesTask = new LoadTabRepliesTask();
                            loadTabRepliesTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    } else {
                        LoadHttReply();
                    }
                }
            }
        });
        replyListView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                Log.i("AskAllReplyFragment", "setOnFirstItemVisibleListener setOnFirstItemVisibleListener");
                if (replyAdapter.getList() != null && replyAdapter.getList().size() > 0) {
                    SeekHelpReplyInfoImpl replyInfo = replyAdapter.getItem(0);
                    // A first row with id <= 0 is a pending upload or the synthetic pinned title
                    // row; reaching it triggers nothing.
                    if (replyInfo.getId() <= 0) {
                        return;
                    }
                }
                // After a jump, the first time the top becomes visible triggers one REST reload
                // with the current pullType, and isJump is cleared so it happens only once.
                if (isJump) {
                    isJump = false;
                    LoadHttReply();
                }
            }
        });

        replyListView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // When the list's height shrinks, its background resource is removed.
                if (bottom - top < oldBottom - oldTop) {
                    v.setBackgroundResource(0);
                }
            }
        });

        tiao_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpDialog();
            }
        });
        // Tapping the unread badge scrolls to the top, reloads the newest replies and resets the
        // counter.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    LoadHttReply();
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 119 returns a composed reply (content, attachment ids and SMS settings)
        // that is submitted directly. All other results go to the reply bar, for example
        // attachment pickers.
        if (requestCode == 119) {
            if (resultCode == Activity.RESULT_OK) {
                String content = intent.getStringExtra("content");
                String attIds = intent.getStringExtra("attids");
                int canSendSms = intent.getIntExtra("canSendSms", 0);
                String receiveSmsUserids = intent.getStringExtra("receiveSmsUserids");
                submitTextReplyTask = new SubmitTextReplyTask(content, attIds, null,
                        canSendSms, receiveSmsUserids);
                submitTextReplyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
            }
        } else {
            sendReplyView.onActivityResult(getActivity(), requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //判断是否有回复正在上传附件，只检查列表开头的若干条。
    public boolean hasFileIsUplading() {
        // Rows with negative ids are pending attachment uploads, which onSelectedAttachmentResult
        // prepends. Only the leading rows are checked: rows one to eleven are inspected, and the
        // twelfth iteration returns false before looking at its row.
        List<SeekHelpReplyInfoImpl> list = replyAdapter.getList();
        if (list != null) {
            int i = 0;
            for (SeekHelpReplyInfoImpl info : list) {
                if (info.getId() < 0) {
                    return true;
                }
                if (i < 10) {
                    i++;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public SeekHelpReplyAdapter getReplyAdapter() {
        return replyAdapter;
    }

    /**
     * Submits one new reply as an XMPP SET IQ and waits for the response with the same packet id.
     * On success the input is cleared, the "all" tab is selected and a reload broadcast is sent.
     * Failures and timeouts show an error tip.
     */
    class SubmitTextReplyTask extends AsyncTask<String, Void, String> {
        private CProgressDialog dialog;
        private PacketCollector collector;
        private String attIds, content, receiveSmsUserids;
        private String[] localPaths;
        int canSendSms;

        public SubmitTextReplyTask(String content, String attIds, String[] localPaths,
                                   int canSendSms, String receiveSmsUserids) {
            this.content = content;
            this.attIds = attIds;
            this.localPaths = localPaths;
            this.canSendSms = canSendSms;
            this.receiveSmsUserids = receiveSmsUserids;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the main thread before doInBackground builds the
            // collector.
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // If the fragment has been detached by the time the reply arrives, only the dialog is
            // dismissed.
            if (getActivity() == null) {
                return;
            }
            if (result != null && result.equals("success")) {
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(getActivity(), send_et);
                }
                //处理返回
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Resetting tabid to 0 makes the broadcast-triggered reload go through
                // LoadHttReply, so the new reply appears in the full list.
                tabid = 0;
                ((SeekHelpDetailActivity) getActivity()).setTopTabBarText("回复意见");
                // datafrom="bottom" makes the receiver reload even if the list is scrolled away
                // from the top.
                Intent i1 = new Intent(MOS_ACTION_SEEKHELP_REPLY_REFLASH);
                i1.putExtra("isNeedReloadReply", true);
                i1.putExtra("datafrom", "bottom");
                context.sendBroadcast(i1);
                if (replyListView != null)
                    ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            // xmppPreExecute prepares the connection. The send happens only if it ends
            // authenticated and connected, otherwise the method returns null and the failure tip
            // is shown.
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
                packet.setType(IQ.IqType.SET);
                // The collector is created before sending, so a fast response with this packet id
                // cannot be missed.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

                SeekHelpRepliesInfo replies = new SeekHelpRepliesInfo();
                // isAdd=1 marks the packet as a new reply, carrying the item id, text, attachment
                // ids and SMS reminder settings.
                replies.setIsAdd(1);
                SeekHelpReplyInfo replyInfo = new SeekHelpReplyInfo();
                replyInfo.setAskhelpid(helpInfoImpl.getAskHelpId());
                replyInfo.setContent(content);
                replyInfo.setAttids(attIds);
                replyInfo.smsremindreplyer = canSendSms;
                replyInfo.smsreminduserids = receiveSmsUserids;
                replies.addReply(replyInfo);
                packet.addItem(replies);

                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is cancelled in all cases, including timeout and exceptions,
                    // so it stops receiving packets from the connection.
                    if (collector != null) collector.cancel();
                }

                // A null response (timeout) or an ERROR IQ yields null. Only a non-error reply
                // fetches attachment metadata and copies the local files of the uploaded
                // attachments.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    //加载回复的附件信息
                    LoadAttachments.loadRemoteAtts(collector, conn, attIds, 6);
                    LoadAttachments.copyFileToDownloadPathBy(localPaths, attIds);
                    return "success";
                }
            }
            return null;
        }

    }


    /**
     * May be called before or after onCreateView. The values are kept in fields for a later
     * adapter and pushed to an existing one at once.
     */
    public void setAgreement(boolean agreement, boolean isHaveCmsGratuity) {
        this.agreement = agreement;
        this.isHaveCmsGratuity = isHaveCmsGratuity;
        if (replyAdapter != null) {
            replyAdapter.agreement = agreement;
            replyAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
        }
    }

    /**
     * Switches the filter tab. The progress bar shows and the empty view hides immediately. Tabs 1
     * and up cancel any unfinished tab task before starting the new one from page 1.
     */
    public void tabQuery(int mid) {
        tabid = mid;
        pullType = "down";
        progress_bar_pb.setVisibility(View.VISIBLE);
        noresultll.setVisibility(View.GONE);
        // Tab 0 calls LoadHttReply directly with pullType "down" and does not look at isLoading.
        if (mid == 0) {//query all
            LoadHttReply();
        } else if (mid == 1) {//comments
            // An unfinished tab task is cancelled and releases the loading flag; the new one then
            // starts unless another load is running.
            cancelTabTask(loadReplyCommentsTask);
            cancelTabTask(loadTabRepliesTask);
            if (!isLoading) {
                page = 1;
                isLoading = true;
                loadReplyCommentsTask = new LoadReplyCommentsTask();
                loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            cancelTabTask(loadReplyCommentsTask);
            cancelTabTask(loadTabRepliesTask);
            if (!isLoading) {
                page = 1;
                isLoading = true;
                loadTabRepliesTask = new LoadTabRepliesTask();
                loadTabRepliesTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the loader's own reset
     * of isLoading would never run. It is released here so the next task can start.
     */
    private void cancelTabTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            isLoading = false;
        }
    }

    /**
     * Loads one page of filtered replies (at-me or with attachments) over XMPP. The response body
     * is not parsed here. After a non-error response the page is read from
     * ISeekHelpTemporaryReplyProvider and enriched with attachments, comments and referenced
     * replies.
     */
    private class LoadTabRepliesTask extends AsyncTask<Void, Void, List<SeekHelpReplyInfoImpl>> {
        private static final int DEFAULT_SIZE = 10;
        private PacketCollector collector;

        public LoadTabRepliesTask() {
        }

        @Override
        protected void onPostExecute(List<SeekHelpReplyInfoImpl> result) {
            isLoading = false;
            tiao_tip.setVisibility(View.GONE);
            progress_bar_pb.setVisibility(View.GONE);

            replyListView.onRefreshComplete();
            // An "up" load that yields nothing shows the all-loaded toast and leaves the adapter
            // unchanged.
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_LONG).show();
            } else {
                // A "down" result replaces the list. Any non-null result, even an empty one,
                // advances page by one.
                if (pullType.equals("down")) {
                    replyAdapter.clear();
                }
                if (result != null) {
                    page++;
                    replyAdapter.addAll(result);
                }

                // An empty list allows only pull-from-start. A non-empty one also allows loading
                // older pages.
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                replyAdapter.notifyDataSetChanged();
                if (replyAdapter.getCount() <= 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected List<SeekHelpReplyInfoImpl> doInBackground(Void... params) {
            XmppManager xmpp = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmpp.xmppPreExecute(xmppParams);
            List<SeekHelpReplyInfoImpl> allReplyList = new ArrayList<SeekHelpReplyInfoImpl>();
            // A disconnected or unauthenticated client returns null, which onPostExecute treats as
            // no data.
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return null;
            }

            ISeekHelpTemporaryReplyProvider replyProvider = DBHelper.getInstance()
                    .getProvider(ISeekHelpTemporaryReplyProvider.class);

            // A "down" load empties the temporary table for this item first, so the page read
            // afterwards holds no rows from an earlier filter.
            if (pullType.equals("down")) {
                replyProvider.deleteSeekHelpReplies(helpInfoImpl.getAskHelpId());//删除旧回复
            }
            SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
            SeekHelpRepliesInfo repliesInfo = new SeekHelpRepliesInfo();
            repliesInfo.setAskHelpId(helpInfoImpl.getAskHelpId());
            repliesInfo.pagesize = DEFAULT_SIZE;
            repliesInfo.page = page;
            // At most one flag is set: tab 2 sends isat=1, tab 3 sends isatt=1, and other tab ids
            // send both as 0.
            repliesInfo.isat = (tabid == 2 ? 1 : 0);
            repliesInfo.isatt = (tabid == 3 ? 1 : 0);
            packet.setType(IQ.IqType.GET);
            packet.addItem(repliesInfo);
            XMPPConnection connection = xmpp.getConnection();
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                // Waits up to Smack's packet reply timeout. A timeout gives null and ends the task
                // with a null result.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return null;
                }

                //query local data
                DbResult<SeekHelpReplyInfoImpl> repliesdb = replyProvider
                        .getSeekHelpReplies(helpInfoImpl.getAskHelpId(), page, DEFAULT_SIZE);
                // The local query reads page page with size DEFAULT_SIZE for this item.
                if (repliesdb.getList() != null) {
                    allReplyList.addAll(repliesdb.getList());
                }
                //加载所有附件和讨论信息
                loadRemoteAtts(allReplyList);
                // The attachments of each reply, its pinned source and its referenced replies are
                // read after loadRemoteAtts has run for the whole list.
                for(SeekHelpReplyInfoImpl info : allReplyList){
                    setAtts(info);
                    if(info.getTopFromReplyInfoImpl()!=null){
                        setAtts(info.getTopFromReplyInfoImpl());
                    }
                    if(info.getRefReplyInfos()!=null){
                        List<SeekHelpReplyInfoImpl> refList = info.getRefReplyInfos();
                        for(SeekHelpReplyInfoImpl refr : refList){
                            setAtts(refr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                allReplyList = null;
            } finally {
                if (collector != null)
                    collector.cancel();
            }
            return allReplyList;
        }
    }

    /**
     * 讨论
     */
    private class LoadReplyCommentsTask extends AsyncTask<Void, Void, List<SeekHelpReplyInfoImpl>> {
        /**
         * Comment-tab loader: each non-deleted comment from the XMPP response is wrapped in a
         * reply row flagged isComment=1, so the reply adapter can show comments in the same list.
         */
        private static final int DEFAULT_SIZE = 10;
        private PacketCollector collector;

        public LoadReplyCommentsTask() {
        }

        /**
         * Same paging and empty handling as LoadTabRepliesTask.onPostExecute. An error response
         * returns an empty list, so a "down" load clears the adapter and shows the empty view.
         */
        @Override
        protected void onPostExecute(List<SeekHelpReplyInfoImpl> result) {
            isLoading = false;
            tiao_tip.setVisibility(View.GONE);
            progress_bar_pb.setVisibility(View.GONE);
            replyListView.onRefreshComplete();
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_LONG).show();
            } else {
                if (pullType.equals("down")) {
                    replyAdapter.clear();
                }
                if (result != null) {
                    page++;
                    replyAdapter.addAll(result);
                }
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                replyAdapter.notifyDataSetChanged();
                if (replyAdapter.getCount() <= 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected List<SeekHelpReplyInfoImpl> doInBackground(Void... params) {
            XmppManager xmpp = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmpp.xmppPreExecute(xmppParams);
            List<SeekHelpReplyInfoImpl> replyInfos = new ArrayList<SeekHelpReplyInfoImpl>();
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return null;
            }

            SeekHelpReplyCommentsInfo repliesInfo = new SeekHelpReplyCommentsInfo();
            repliesInfo.setId(helpInfoImpl.getAskHelpId());
            repliesInfo.setPagesize(DEFAULT_SIZE);
            repliesInfo.setPage(page);
            SeekHelpReplyCommentPacket packet = new SeekHelpReplyCommentPacket();
            packet.setType(IQ.IqType.GET);
            packet.addItem(repliesInfo);

            XMPPConnection connection = xmpp.getConnection();
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // A timeout or ERROR response returns the empty list, not null. Only an exception
                // during the exchange yields null.
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return replyInfos;
                }
                packet = (SeekHelpReplyCommentPacket) response;
                // Only the first item of the response packet is read, and its comment list is
                // walked in order.
                if (packet.getItemCount() > 0) {
                    SeekHelpReplyCommentsInfo taskComments = packet.getItems().get(0);
                    SeekHelpReplyInfoImpl r;
                    for (SeekHelpReplyCommentInfo entry : taskComments.getComments()) {
                        // Comments with isDel > 0 are skipped. For example, three comments with
                        // isDel 0, 1, 0 give two rows.
                        if (entry.getIsDel() <= 0) {
                            r = new SeekHelpReplyInfoImpl();
                            r.setReplytime(entry.getCommentTime());
                            r.isComment = 1;
                            // The row's reply time is the comment time, and the comment keeps its
                            // parent reply id. Attachments are looked up locally by the comment's
                            // attachment ids.
                            r.commentInfoImpl = convertTo(entry, entry.getReplyId());
                            List<Attachment> catts = LoadAttachments.loadLocalAtts(r.commentInfoImpl.getAttachmentIds());
                            r.commentInfoImpl.setAttachments(catts);
                            replyInfos.add(r);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                replyInfos = null;
            } finally {
                if (collector != null)
                    collector.cancel();
            }
            return replyInfos;
        }

        /**
         * Copies the packet fields into a comment model. The user name is filled only when the
         * local user table knows the author, otherwise it stays unset.
         */
        private SeekHelpCommentInfoImpl convertTo(SeekHelpReplyCommentInfo from, int replyId) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            SeekHelpCommentInfoImpl to = new SeekHelpCommentInfoImpl();
            to.setCommentContent(from.getCommentContent());
            to.setCommentTime(from.getCommentTime());
            to.setId(from.getId());
            to.setReplyId(replyId);
            to.setUserId(from.getUserId());
            to.setUpdateTime(from.getUpdateTime());
            to.setIsDel(from.getIsDel());
            to.setClient(from.getClient());
            to.setAttachmentIds(from.getAttachmentids());
            UserInfoImpl userInfo = userProvider.getUserById(from.getUserId());
            if (userInfo != null) {
                to.setUserName(userInfo.getUserName());
            }
            return to;
        }
    }

    /**
     * Jump-to-number dialog. A non-empty entry sets isJump and clears repliesList before the
     * request. A positive number fetches replies by global number; zero or less shows a toast.
     */
    private void showJumpDialog() {
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(),
                new DialogReplyNumJump.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveButtonClicked(EditText num_et, String numValue) {
                        String num = num_et.getText().toString();
                        if (!Util.isNullOrEmpty(num)) {
                            isJump = true;
                            repliesList.clear();
                            int jumpNo = Integer.parseInt(num);
                            // For example, entering 25 calls jumpAssignReplyNo(25, itemId, false,
                            // 0), and LoadHttpReplyTask later scrolls to the row whose globalno is
                            // 25.
                            if (jumpNo > 0) {
                                jumpAssignReplyNo(jumpNo, helpInfoImpl.getAskHelpId(), false, 0);
                            } else {
                                Toast.makeText(context, "跳转条数必须是大于零的数字！", Toast.LENGTH_LONG).show();
                            }
                        }
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0);
                    }
                });
        replyNumjumpDialog.show();
    }

    @Override
    public void onDestroyView() {
        // The membership task is cancelled so its callback cannot touch the reply bar of a
        // destroyed view, and the adapter's processer cache is dropped.
        if (isInSeekHelpUserTask != null) {
            isInSeekHelpUserTask.cancleTask();
        }
        if (replyAdapter != null) {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws if the receiver is not registered; that exception is ignored.
            // The reply bar text is then saved as a draft under the key that initSendBarView
            // restores from.
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {
        }
        //保存未发送的内容
        UnSendMsgUtils.saveUnSendMsg(getActivity(), "2", helpInfoImpl.getAskHelpId() + "",
                sendReplyView.getEditText().getText().toString());
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the fragment becomes visible triggers the initial load. isVisible is
        // never reset, so later visibility changes load nothing.
        if (getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    private void onViewVisiable() {
        if (sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }
        if (replyListView != null) {
            // The first load is posted 450 ms after becoming visible and runs LoadHttReply with
            // the current pullType, initially "down".
            replyListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadHttReply();
                }
            }, 450);
        }
    }

    /*
     * 加载回复
	 * 本地 xmpp rest
	 */
    private void LoadHttReply() {
        // Requests a page of replies over REST. The result is stored and read back from the
        // database by LoadHttpReplyTask on the pool executor. The request carries the newest
        // stored reply time, a min id bound, pageSize 10 and the current page.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("askhelpId", helpInfoImpl.getAskHelpId() + "");
        ISeekHelpReplyProvider replyProvider = DBHelper.getInstance()
                .getProvider(ISeekHelpReplyProvider.class);
        // Only a refresh ("down") updates NotifyState for this item.
        if (pullType.equals("down")) {
            NotifyState.update(2, helpInfoImpl.getAskHelpId());
        }
        // The stored maximum reply time is read before the "down" task deletes local rows, and it
        // is kept in dbMaxUpdateTime for the red-dot baseline.
        String maxUpdateTime = replyProvider
                .getMaxReplyTime(helpInfoImpl.getAskHelpId());
        dbMaxUpdateTime = maxUpdateTime;
        int maxId = 0;
        int minId = replyProvider.getMinReplyId(helpInfoImpl.getAskHelpId());
        // "down" sends pullType 1 with minId 0. "up" sends pullType -1 with the smallest stored
        // reply id, so the server returns older replies. maxId is always 0.
        if (pullType.equals("down")) {
            minId = 0;
            params.put("pullType", "1");
        } else {
            params.put("pullType", "-1");
        }
        params.put("maxTime", maxUpdateTime);
        params.put("maxId", maxId + "");
        params.put("minId", minId + "");
        params.put("pageSize", 10 + "");
        params.put("page", page + "");
        NetManager netManager = new NetManager(context);
        // Success hands the raw JSON to LoadHttpReplyTask, which clears isLoading when it
        // finishes.
        netManager.get("askhelpReplies", repliesUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                LoadHttpReplyTask lhrt = new LoadHttpReplyTask(res);
                lhrt.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On network failure the loading flag, progress bar and pull-to-refresh state are
                // reset. The adapter keeps its rows.
                isLoading = false;
                progress_bar_pb.setVisibility(View.GONE);
                replyListView.onRefreshComplete();
            }
        });
    }

    /**
     * Id of the first adapter row, or 0 when the adapter is empty.
     */
    private int getMaxReplyid() {
        return replyAdapter.getList().size() > 0 ? replyAdapter.getItem(0).getId() : 0;
    }

    /**
     * Stores REST replies in the local database, reads a page back with attachments, comments and
     * references, then updates the adapter, the red dots, the server read time and the scroll
     * position. jumpNo and isTop are set only by the three-argument constructor.
     */
    class LoadHttpReplyTask extends AsyncTask<Void, Void, List<SeekHelpReplyInfoImpl>> {
        private NetManager.JSONResult jsonResult;
        int jumpNo;
        boolean isTop;

        public LoadHttpReplyTask(NetManager.JSONResult res) {
            jsonResult = res;
        }

        /**
         * Used by the jump flow: after the load, the list scrolls to the row whose globalno equals
         * jumpNo.
         */
        public LoadHttpReplyTask(NetManager.JSONResult res, int jumpNo, boolean isTop) {
            jsonResult = res;
            this.jumpNo = jumpNo;
            this.isTop = isTop;
        }

        @Override
        protected void onPostExecute(List<SeekHelpReplyInfoImpl> result) {
            progress_bar_pb.setVisibility(View.GONE);
            replyListView.onRefreshComplete();
            isLoading = false;
            // An empty "up" result ends with a toast and changes nothing. A non-empty one advances
            // page.
            if (pullType.equals("up")) {
                if (result == null || result.size() <= 0) {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    page++;
                }
            }
            // On refresh a title row is built. Its content count is taken before the row is
            // inserted: for example, 3 pinned replies give the count 3, and topReplyList then
            // holds 4 entries with the title first. The same title row is also put at the head of
            // result.
            if (pullType.equals("down")) {
                replyAdapter.clear();
                if (topReplyList != null && topReplyList.size() > 0) {
                    SeekHelpReplyInfoImpl replyInfoImpl = new SeekHelpReplyInfoImpl();
                    replyInfoImpl.setShouldTopTitleDisplay(1);
                    replyInfoImpl.setIstop(1);
                    replyInfoImpl.setShouldTopDisplay(1);
                    replyInfoImpl.setContent("置顶回复(" + topReplyList.size() + ")");
                    topReplyList.add(0, replyInfoImpl);
                    replyAdapter.setTopReplyList(topReplyList);
                    result.add(0, replyInfoImpl);
                }
            }
            // Pending uploads are re-added on refresh before the fetched rows, so they stay at the
            // top.
            if (tempReplyList != null && pullType.equals("down")) {
                replyAdapter.addAll(tempReplyList);
            }
            replyAdapter.addAll(result);
            replyAdapter.setDefaultReplyOpen();
            if (replyAdapter.getList().size() <= 0) {
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                replyListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // The jump-to-number tip appears only once the list holds 10 or more rows.
            if (replyAdapter.getList().size() < 10) {
                tiao_tip.setVisibility(View.GONE);
            } else {
                tiao_tip.setVisibility(View.VISIBLE);
            }

            // The placeholder keeps the list non-empty for the adapter; remove drops it again once
            // real rows exist.
            if (replyAdapter.getCount() == 0) {
                replyAdapter.add(emptyInfoImpl);
            } else {
                replyAdapter.remove(emptyInfoImpl);
            }

            replyAdapter.notifyDataSetChanged();

            if (pullType.equals("down")) {
                ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
            }
            if (replyAdapter.getCount() <= 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }

            // Red dots compare each reply and comment time against a baseline: the item's read
            // update time, or the stored database maximum when that is empty. Rows newer than the
            // baseline and written by someone else get a dot, and tmpMaxCal tracks the newest time
            // seen.
            if (result != null) {
                String maxUpdateTime = helpInfoImpl.getReadUpdateTime();
                boolean hasMaxreply = false;
                // Falling back to the database time sets hasMaxreply, so the read time is sent to
                // the server even when no newer row turns up.
                if (Util.isNullOrEmpty(maxUpdateTime) && !Util.isNullOrEmpty(dbMaxUpdateTime)) {
                    maxUpdateTime = dbMaxUpdateTime;
                    hasMaxreply = true;
                }
                Calendar maxCal = null, tmpMaxCal = null;
                if (!Util.isNullOrEmpty(maxUpdateTime)) {
                    try {
                        maxCal = Calendar.getInstance();
                        Date t = sdf.parse(maxUpdateTime);
                        maxCal.setTime(t);
                        tmpMaxCal = (Calendar) maxCal.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //是否红点显示
                ArrayList<Boolean> rc = new ArrayList<Boolean>();
                // The synthetic pinned title row has no real time and is skipped.
                for (SeekHelpReplyInfoImpl info : result) {
                    if (info.getShouldTopTitleDisplay() == 1) {
                        continue;
                    }
                    boolean replyf = false;
                    Calendar tmpCal = Calendar.getInstance();
                    try {
                        // If parsing fails, tmpCal keeps the current time, which normally counts
                        // as newer than the baseline.
                        Date t = sdf.parse(info.getUpdatetime());
                        tmpCal.setTime(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (maxCal != null) {
                        if (tmpCal.after(maxCal)) {
                            if (tmpCal.after(tmpMaxCal)) {
                                tmpMaxCal.setTime(tmpCal.getTime());
                            }
                            replyf = true;
                            hasMaxreply = true;
                        }
                    } else {
                        replyf = true;
                    }
                    // One's own reply never gets a dot but still moves tmpMaxCal. For example,
                    // with baseline 10:00, another user's reply at 10:05 gets a dot, and one's own
                    // comment at 10:07 moves the read time to 10:07 without a dot.
                    if (replyf && iUserId == info.getUserid()) {
                        replyf = false;
                    }
                    if (replyf) {
                        info.setIsShowRedDot(1);
                    }
                    rc.add(replyf);
                    // Comments set the parent reply's dot and are judged with the same rules,
                    // including the same-user exemption.
                    List<SeekHelpCommentInfoImpl> ttcomments = info.getComments();
                    if (ttcomments != null) {
                        for (SeekHelpCommentInfoImpl tii : ttcomments) {
                            boolean commentf = false;
                            Calendar ctmpCal = Calendar.getInstance();
                            try {
                                Date ct = sdf.parse(tii.getUpdateTime());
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
                            if (commentf) {
                                info.setIsShowRedDot(1);
                            }
                            rc.add(commentf);
                        }
                    }
                }

                // ACTION_SHOW_DOT_VIEW is sent on every non-null result, with true when any reply
                // or comment is flagged and false otherwise, so the tab dot is also cleared.
                boolean mf = false;
                for (Boolean r : rc) {
                    if (r) {
                        mf = true;
                        break;
                    }
                }
                if (mf) {
                    Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                    i.putExtra("showTabDotView", true);
                    context.sendBroadcast(i);
                } else {
                    Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                    i.putExtra("showTabDotView", false);
                    context.sendBroadcast(i);
                }
                // Without a parsed baseline, tmpMaxCal stays null and nothing is sent. Otherwise
                // the newest time becomes the item's read time locally and on the server through
                // UpdateReadReplyCount.
                if ((hasMaxreply || maxCal == null) && tmpMaxCal != null) {
                    String tempUpdateTime = sdf.format(tmpMaxCal.getTime());
                    helpInfoImpl.setReadUpdateTime(tempUpdateTime);
                    UpdateReadReplyCount urrc = new UpdateReadReplyCount(tempUpdateTime);
                    urrc.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }

            // The jump target is searched by globalno among the loaded rows, and its index within
            // result is used as the scroll position.
            if (jumpNo > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (jumpNo == result.get(i).getGlobalno()) {
                        ((StickyListHeadersListView) replyListView.getRefreshableView()).getWrappedList()
                                .setSelectionFromTop(i, 0);
                        break;
                    }
                }
            } else {
                // Without a jump number but in jump mode, the list scrolls to the position just
                // after the loaded block.
                if (isJump) {
                    ((StickyListHeadersListView) replyListView.getRefreshableView()).getWrappedList()
                            .setSelectionFromTop(result.size(), 0);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<SeekHelpReplyInfoImpl> doInBackground(Void... params) {
            // Runs off the main thread: parses the REST JSON, refreshes the reply, comment,
            // attachment and user tables, then reads back one local page starting below
            // mMinReplyId.
            ISeekHelpReplyProvider replyProvider = DBHelper.getInstance()
                    .getProvider(ISeekHelpReplyProvider.class);
            ISeekHelpCommentProvider cProvider = DBHelper.getInstance()
                    .getProvider(ISeekHelpCommentProvider.class);

            List<SeekHelpReplyInfoImpl> replyList = new ArrayList<SeekHelpReplyInfoImpl>();
            List<SeekHelpCommentInfoImpl> comments = new ArrayList<SeekHelpCommentInfoImpl>();

            // A refresh deletes this item's stored replies first, so replies removed on the server
            // do not survive locally.
            if (pullType.equals("down")) {
                replyProvider.deleteSeekHelpReplies(helpInfoImpl.getAskHelpId());//删除旧回复
            }

            IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();

            // The payload is expected under "askhelpreplies". An absent or empty array skips all
            // database writes, and the local read below still runs.
            JSONObject jsonObj = jsonResult.getJSONObject();
            JSONArray rreplies = jsonObj.getJSONArray("askhelpreplies");
            if (rreplies != null && rreplies.size() > 0) {
                ArrayList<SeekHelpReplyInfoBean> rs = (ArrayList<SeekHelpReplyInfoBean>)
                        JSON.parseArray(rreplies.toJSONString(), SeekHelpReplyInfoBean.class);
                List<AttachmentInfoImpl> attImpls = new ArrayList<AttachmentInfoImpl>();
                for (SeekHelpReplyInfoBean rb : rs) {
                    // Each reply's stored comments are deleted before the fresh ones are
                    // collected, so edited or deleted comments do not linger.
                    cProvider.deleteSeekHelpComments(rb.getId());//删除旧讨论
                    replyList.add(rb.convertTo(helpInfoImpl.getAskHelpId()));
                    List<SeekHelpCommentInfoBean> crs = rb.getAskhelpcomment();
                    if (crs != null && crs.size() > 0) {
                        for (SeekHelpCommentInfoBean cib : crs) {
                            comments.add(cib.convertTo(rb.getId()));
                            if (cib.getAtts() != null && cib.getAtts().size() > 0) {
                                for (AttBean ab : cib.getAtts()) {
                                    // Attachments of both comments and replies are tagged with
                                    // module 15 before conversion.
                                    ab.setModule(15);
                                    attImpls.add(ab.convertTo());
                                }
                            }
                        }
                    }
                    UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserid());
                    user.setAvatar(rb.avatar);
                    user.setSex(rb.sex);
                    user.setUserName(rb.username);
                    listUser.add(user);
                    if (rb.getAtts() != null && rb.getAtts().size() > 0) {
                        for (AttBean ab : rb.getAtts()) {
                            ab.setModule(15);
                            attImpls.add(ab.convertTo());
                        }
                    }
                }
                // When any attachments arrived, all module-15 attachment records are deleted and
                // replaced by this batch.
                if (attImpls.size() > 0) {
                    AttachmentProviderImpl dbProvider = new AttachmentProviderImpl();
                    dbProvider.deleteAttsBy(15);
                    dbProvider.updateAtts(attImpls);
                }
                if (replyList.size() > 0) {
                    replyProvider.updateSeekHelpReplies(replyList);
                }
                if (comments.size() > 0) {
                    cProvider.updateSeekHelpComments(comments);
                }
                dbUserProvider.updateUsers(listUser);
            }

            // For example, on "up" with 20 adapter rows whose last id is 340, the next local page
            // holds replies ranked below 340.
            if (pullType.equals("down")) {
                mMinReplyId = Integer.MAX_VALUE;
            } else {
                if (replyAdapter.getList().size() > 0) {
                    mMinReplyId = replyAdapter.getList().get(replyAdapter.getCount() - 1).getId();
                }
            }
            // Each returned reply gets its author's role name and the next sticky header id.
            List<SeekHelpReplyInfoImpl> tempRepliesList = loadReplyFromLocal(mMinReplyId);
            if (tempRepliesList != null) {
                for (SeekHelpReplyInfoImpl info : tempRepliesList) {
                    info.setUserStateName(getUserStateName(info.getUserid()));
                    info.headerId = headerId++;
                }
            }
            return tempRepliesList;
        }

        /**
         * Reads the next local page. On refresh, pinned replies from the reply store and the
         * other-reply store come first, with duplicates merged out. Then up to pageSize ordinary
         * replies bounded by replyId follow, each enriched with comments, references, pinned
         * source and attachments.
         */
        protected List<SeekHelpReplyInfoImpl> loadReplyFromLocal(int replyId) {
            ISeekHelpReplyProvider replyProvider = DBHelper.getInstance()
                    .getProvider(ISeekHelpReplyProvider.class);
            List<SeekHelpReplyInfoImpl> allReplyList = new ArrayList<SeekHelpReplyInfoImpl>();
            if (pullType.equals("down")) {
                if (topReplyList != null)
                    topReplyList.clear();
                DbResult<SeekHelpReplyInfoImpl> repliesdb = replyProvider
                        .getSeekHelpReplies_NotIncludeDel(helpInfoImpl.getAskHelpId(), replyId, 1, 0, 0, true);
                topReplyList = repliesdb.getList();

                SeekHelpOtherReplyProviderImpl taskOtherReplyProvider = (SeekHelpOtherReplyProviderImpl) DBHelper.getInstance()
                        .getProvider(ISeekHelpOtherReplyProvider.class);
                DbResult<SeekHelpReplyInfoImpl> repliesOtherdb = taskOtherReplyProvider
                        .getSeekHelpReplies(helpInfoImpl.getAskHelpId(), replyId, 1, 0, 0, true);
                // mergeList appends rows from the other store that the pinned list does not
                // already contain. If either list is null it does nothing.
                mergeList(topReplyList, repliesOtherdb.getList());

                if (topReplyList != null && topReplyList.size() > 0) {
                    allReplyList.addAll(topReplyList);
                }
            }
            // The trailing true is the same parameter LoadRepliesWhenScollTop passes as
            // isLessReplyId.
            DbResult<SeekHelpReplyInfoImpl> repliesdb = replyProvider.getSeekHelpReplies(
                    helpInfoImpl.getAskHelpId(), replyId, 0, 1, pageSize, true);
            if (repliesdb.getList() != null) {
                allReplyList.addAll(repliesdb.getList());
            }
            // Must run before setAtts below: it fills comments, referenced replies and the pinned
            // source reply that the loop then walks.
            loadRemoteAtts(allReplyList);
            for(SeekHelpReplyInfoImpl info : allReplyList){
                setAtts(info);
                if(info.getTopFromReplyInfoImpl()!=null){
                    setAtts(info.getTopFromReplyInfoImpl());
                }
                if(info.getRefReplyInfos()!=null){
                    List<SeekHelpReplyInfoImpl> refList = info.getRefReplyInfos();
                    for(SeekHelpReplyInfoImpl refr : refList){
                        setAtts(refr);
                    }
                }
            }
            return allReplyList;
        }
    }

    /**
     * Fills each reply's comments, referenced replies and pinned source reply from the database,
     * and gathers every attachment id they use into one comma-separated string. Those attachments
     * are then fetched over XMPP if the client is connected. Callers run it on background threads
     * because it does database and network work.
     */
    private void loadRemoteAtts(List<SeekHelpReplyInfoImpl> lists) {
        ISeekHelpReplyProvider replyProvider = DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
        StringBuffer attIdsSb = new StringBuffer();
        for (SeekHelpReplyInfoImpl f : lists) {
            attIdsSb.append(f.getAttids()).append(",");
            setCommentAndRefernce(attIdsSb, f);
            // A reply pinned from another one keeps that source in TopFromReplyInfoImpl. The reply
            // store is searched first, then the other-reply store, and the field becomes null when
            // neither has it.
            if (f.getTopfromid() != 0) {
                SeekHelpReplyInfoImpl topInfo = replyProvider.getSeekHelpReplies(f.getTopfromid());
                if (topInfo == null) {
                    SeekHelpOtherReplyProviderImpl taskOtherReplyProvider = (SeekHelpOtherReplyProviderImpl) DBHelper.getInstance()
                            .getProvider(ISeekHelpOtherReplyProvider.class);
                    topInfo = taskOtherReplyProvider.getSeekHelpReplies(f.getTopfromid());
                }
                if (topInfo != null) {
                    attIdsSb.append(topInfo.getAttids()).append(",");
                    setCommentAndRefernce(attIdsSb, topInfo);
                }
                f.setTopFromReplyInfoImpl(topInfo);
            }
        }
        // Ids are appended with a trailing comma and the last character is cut off. For example,
        // "a,b," becomes "a,b". An empty list leaves attIds null.
        String attIds = null;
        if (attIdsSb.length() > 0) {
            attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
        }
        PacketCollector collector = null;
        XmppManager xm = XmppManager.getInstance();
        xm.xmppPreExecute(new XmppManager.XmppParams());
        // With no authenticated connection the remote fetch is skipped, and setAtts finds only
        // what is already stored.
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
        }
    }

    /**
     * Attaches this reply's comments (with user data) and its referenced replies, each with their
     * own comments, and adds all their attachment ids to the buffer. A null reply is ignored.
     */
    private void setCommentAndRefernce(StringBuffer attIdsSb, SeekHelpReplyInfoImpl f) {
        if (f != null) {
            ISeekHelpReplyProvider replyProvider = DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
            ISeekHelpCommentProvider commProvider = DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
            DbResult<SeekHelpCommentInfoImpl> dbc = commProvider.getCommentsAndUser(f.getId());
            List<SeekHelpCommentInfoImpl> comments = dbc.getList();
            if (comments != null) {
                for (SeekHelpCommentInfoImpl com1 : comments) {
                    attIdsSb.append(com1.getAttachmentIds()).append(",");
                }
            }
            f.setComments(comments);
            // Referenced ids are looked up in both stores and merged without duplicates.
            // setRefReplyInfos is called only when the reply store returned a list.
            if (!Util.isNullOrEmpty(f.getRefids())) {
                List<SeekHelpReplyInfoImpl> refInfos = replyProvider.getSeekHelpReplies(f.getRefids());
                SeekHelpOtherReplyProviderImpl taskOtherReplyProvider = (SeekHelpOtherReplyProviderImpl) DBHelper.getInstance()
                        .getProvider(ISeekHelpOtherReplyProvider.class);
                List<SeekHelpReplyInfoImpl> refOtherList = taskOtherReplyProvider.getSeekHelpReplies(f.getRefids());
                mergeList(refInfos, refOtherList);
                if (refInfos != null) {
                    for (SeekHelpReplyInfoImpl ref : refInfos) {
                        attIdsSb.append(ref.getAttids()).append(",");
                        DbResult<SeekHelpCommentInfoImpl> tdbc = commProvider.getCommentsAndUser(ref.getId());
                        List<SeekHelpCommentInfoImpl> tcomments = tdbc.getList();
                        if (tcomments != null) {
                            for (SeekHelpCommentInfoImpl com1 : tcomments) {
                                attIdsSb.append(com1.getAttachmentIds()).append(",");
                            }
                        }
                        ref.setComments(tcomments);
                    }
                    f.setRefReplyInfos(refInfos);
                }
            }
        }
    }

    /**
     * Sets the reply's attachment list and each comment's from local records. Callers run it after
     * loadRemoteAtts for the same rows.
     */
    private void setAtts(SeekHelpReplyInfoImpl info) {
        List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttids());
        info.setAttachments(fatts);
        if (info.getComments() != null) {
            for (SeekHelpCommentInfoImpl com1 : info.getComments()) {
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com1.getAttachmentIds());
                com1.setAttachments(catts);
            }
        }
    }

    /**
     * The listener is invoked at the end of onCreateView, once the adapter and reply bar exist.
     */
    public void setOnCreatedViewListener(OnCreatedViewListener onCreatedViewListener) {
        this.onCreatedViewListener = onCreatedViewListener;
    }

    public interface OnCreatedViewListener {
        void onCreatedViewFinish();
    }

    public interface OnCommentModifiedListener {
        void OnCommentModified(Object data, int position);
    }

    /**
     * Appends into topList, in place, each entry of otherList that topList does not already
     * contain according to equals. For example, [5, 7] merged with [7, 9] becomes [5, 7, 9].
     */
    private void mergeList(List<SeekHelpReplyInfoImpl> topList, List<SeekHelpReplyInfoImpl> otherList) {
        if (topList == null || otherList == null) {
            return;
        }
        for (SeekHelpReplyInfoImpl taskReplyInfoImpl : otherList) {
            if (!topList.contains(taskReplyInfoImpl)) {
                topList.add(taskReplyInfoImpl);
            }
        }
    }

    /**
     * Prepends replies from the database either above the current first row (isScollTop) or around
     * the reply with a given global number (jump). It shows a blocking dialog for jumps and
     * scrolls to the target afterwards.
     */
    public class LoadRepliesWhenScollTop extends AsyncTask<Integer, Void, List<SeekHelpReplyInfoImpl>> {

        private final int moreLoadCount = 10;
        private final int jumpNo;
        private final long requestId;
        private final boolean isScollTop;
        private int jumpReplyId;
        private CProgressDialog waitingDialog;

        public LoadRepliesWhenScollTop(int jumpNo, long requestId, boolean isScollTop) {
            this.jumpNo = jumpNo;
            this.requestId = requestId;
            this.isScollTop = isScollTop;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a jump shows the non-cancelable waiting dialog; scroll-top loads run silently.
            if (!isScollTop) {
                waitingDialog = new CProgressDialog(context);
                waitingDialog.setMsg("正在跳转中...");
                waitingDialog.setCancelable(false);
                waitingDialog.show();
            }
        }

        @Override
        protected void onPostExecute(List<SeekHelpReplyInfoImpl> result) {
            isLoading = false;
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            replyListView.onRefreshComplete();
            // New rows are inserted before the existing ones. A jump scrolls to the target row's
            // index, and a scroll-top load scrolls past the inserted block so the visible row
            // stays in place.
            if (result != null && result.size() > 0) {
                repliesList.addAll(0, result);
                replyAdapter.setList(repliesList);
                replyAdapter.notifyDataSetChanged();
                if (!isScollTop) {
                    for (int i = 0; i < result.size(); i++) {
                        SeekHelpReplyInfoImpl ri = result.get(i);
                        if (ri.getId() == jumpReplyId) {
                            ((StickyListHeadersListView) replyListView.getRefreshableView()).getWrappedList()
                                    .setSelectionFromTop(i, 0);
                            break;
                        }
                    }
                } else {
                    ((StickyListHeadersListView) replyListView.getRefreshableView()).getWrappedList()
                            .setSelectionFromTop(result.size(), 0);
                }
            } else {
                // A jump that finds nothing clears isJump and tells the user the number was not
                // found.
                if (!isScollTop) {
                    isJump = false;
                    Toast.makeText(context, "未找到第" + jumpNo + "条数据，可能数据已被删除！",
                            Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<SeekHelpReplyInfoImpl> doInBackground(Integer... params) {
            ISeekHelpReplyProvider replyProvider = DBHelper.getInstance()
                    .getProvider(ISeekHelpReplyProvider.class);
            int maxId = Integer.MAX_VALUE;
            boolean isLessReplyId = true;
            // Scroll-top queries in the direction opposite to isLessReplyId, from the id of the
            // current first row, and the rows are then sorted newest first. With an empty list it
            // keeps Integer.MAX_VALUE and the default direction.
            if (isScollTop) {
                if (repliesList.size() > 0) {
                    isLessReplyId = false;
                    maxId = repliesList.get(0).getId();
                }
            } else {
                // The id list comes from the global number. Only its first entry is used, as the
                // jump target, and no match returns null before any query.
                List<Integer> ids = replyProvider.getSeekHelpReplyIdsBy(requestId, jumpNo, moreLoadCount);
                if (ids.size() > 0) {
                    jumpReplyId = ids.get(0);
                    // One is added so the target reply itself falls inside the bound. For example,
                    // target id 500 queries from 501 and includes 500.
                    maxId = jumpReplyId + 1;
                } else {
                    return null;
                }
            }
            DbResult<SeekHelpReplyInfoImpl> repliesdb = replyProvider
                    .getSeekHelpReplies(requestId, maxId, 0, 1, 10, isLessReplyId);
            List<SeekHelpReplyInfoImpl> list = repliesdb.getList();
            if (!isLessReplyId && list != null) {
                Collections.sort(list, new TopListComparator());
            }
            //加载所有附件和讨论信息
            loadRemoteAtts(list);
            for(SeekHelpReplyInfoImpl info : list){
                info.setUserStateName(getUserStateName(info.getUserid()));
                setAtts(info);
                if(info.getTopFromReplyInfoImpl()!=null){
                    setAtts(info.getTopFromReplyInfoImpl());
                }
                if(info.getRefReplyInfos()!=null){
                    List<SeekHelpReplyInfoImpl> refList = info.getRefReplyInfos();
                    for(SeekHelpReplyInfoImpl refr : refList){
                        setAtts(refr);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Returns the role name of the first role list containing the user, checked in the order
     * FOR_REQUEST, REQUEST, COPIER, Leader, REPORTOR. If none matches the result is an empty
     * string. helpInfoImpl.getHelpUsers() must not be null.
     */
    public String getUserStateName(int userId) {
        Map<Integer, List<SeekHelpUserInfoImpl>> roles = helpInfoImpl.getHelpUsers();
        String ret = "";
        boolean isGetRole = false;
        List<SeekHelpUserInfoImpl> infos = roles.get(SeekHelpUserRole.FOR_REQUEST.getValue());
        if (infos != null) {
            for (SeekHelpUserInfoImpl info : infos) {
                if (info.getUserid() == userId) {
                    ret = SeekHelpUserRole.FOR_REQUEST.getName();
                    isGetRole = true;
                }
            }
        }
        if (!isGetRole) {
            List<SeekHelpUserInfoImpl> infos1 = roles.get(SeekHelpUserRole.REQUEST.getValue());
            if (infos1 != null) {
                for (SeekHelpUserInfoImpl info : infos1) {
                    if (info.getUserid() == userId) {
                        ret = SeekHelpUserRole.REQUEST.getName();
                        isGetRole = true;
                    }
                }
            }
        }
        if (!isGetRole) {
            List<SeekHelpUserInfoImpl> infos1 = roles.get(SeekHelpUserRole.COPIER.getValue());
            if (infos1 != null) {
                for (SeekHelpUserInfoImpl info : infos1) {
                    if (info.getUserid() == userId) {
                        ret = SeekHelpUserRole.COPIER.getName();
                        isGetRole = true;
                    }
                }
            }
        }
        if (!isGetRole) {
            List<SeekHelpUserInfoImpl> infos1 = roles.get(SeekHelpUserRole.Leader.getValue());
            if (infos1 != null) {
                for (SeekHelpUserInfoImpl info : infos1) {
                    if (info.getUserid() == userId) {
                        ret = SeekHelpUserRole.Leader.getName();
                        isGetRole = true;
                    }
                }
            }
        }
        if (!isGetRole) {
            List<SeekHelpUserInfoImpl> infos1 = roles.get(SeekHelpUserRole.REPORTOR.getValue());
            if (infos1 != null) {
                for (SeekHelpUserInfoImpl info : infos1) {
                    if (info.getUserid() == userId) {
                        ret = SeekHelpUserRole.REPORTOR.getName();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Fetches replies around a global reply number from the jump endpoint and processes them with
     * LoadHttpReplyTask, which then scrolls to the row carrying that number.
     */
    private void jumpAssignReplyNo(int jumpNo, long taskId, boolean isScollTop, int toUserId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("askhelpId", taskId + "");
        params.put("globalNo", jumpNo + "");
        NetManager netManager = new NetManager(context);
        netManager.get("taskReplies", jumpUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                TaskReplyBean bean = res.toObject(TaskReplyBean.class);
                LoadHttpReplyTask lhrt = new LoadHttpReplyTask(res, jumpNo, false);
                lhrt.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Sends the newest read time for this item to the server as a SET IQ. It returns false only
     * when the time is empty, and true once the send was attempted or skipped for lack of a
     * connection.
     */
    private class UpdateReadReplyCount extends AsyncTask<Void, Void, Boolean> {
        private String updateTime;

        public UpdateReadReplyCount(String updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (Util.isNullOrEmpty(updateTime)) {
                Log.i("UpdateReadReplyCount", "mAdapter.getMaxReplyId() <= 0 && mAdapter.getMaxCommentId() <= 0---------");
                return false;
            }
            XmppManager xmpp = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmpp.xmppPreExecute(xmppParams);
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                // The packet carries the item id and the read update time that LoadHttpReplyTask
                // just stored in helpInfoImpl.
                SeekHelpUserReadPacket readPacket = new SeekHelpUserReadPacket();
                readPacket.setType(IQ.IqType.SET);
                SeekHelpUserReadInfo read = new SeekHelpUserReadInfo();
                read.setAskhelpid(helpInfoImpl.getAskHelpId());
                read.setUpdatetime(updateTime);
                readPacket.addItem(read);

                PacketCollector mCollector = connection
                        .createPacketCollector(new PacketIDFilter(readPacket.getPacketID()));
                try {
                    connection.sendPacket(readPacket);
                    // Waits up to Smack's reply timeout for the acknowledgement. The collector is
                    // cancelled afterwards in every case.
                    IQ iq = (IQ) mCollector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCollector != null) {
                        mCollector.cancel();
                        mCollector = null;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Reply audio stops whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        if (replyAdapter != null) {
            replyAdapter.stopMediaPlay();
        }
        super.onPause();
    }

    /**
     * Orders replies by descending id. For example, ids 3, 7, 5 sort to 7, 5, 3, which matches the
     * newest-first order of the list.
     */
    class TopListComparator implements Comparator<SeekHelpReplyInfoImpl> {
        @Override
        public int compare(SeekHelpReplyInfoImpl lhs, SeekHelpReplyInfoImpl rhs) {
            int id1 = lhs.getId(), id2 = rhs.getId();
            return id1 > id2 ? -1 : id1 < id2 ? 1 : 0;
        }
    }

    @Override
    @Deprecated
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        // Shows a reply with selected attachments at once as a pending row, then uploads the files
        // after one second. The text reply is submitted with the uploaded ids when the upload
        // finishes. The row is kept in tempReplyList meanwhile so a refresh does not drop it.
        if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            final SeekHelpReplyInfoImpl info = new SeekHelpReplyInfoImpl();
            info.setReplytime(sdf.format(new Date()));
            info.setUserid(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);
            List<SeekHelpReplyInfoImpl> newList = new ArrayList<SeekHelpReplyInfoImpl>();
            newList.add(info);
            // Pending rows get unique negative ids: -1 when no negative id exists yet, otherwise
            // one below the smallest. For example, existing -1 and -2 give -3.
            int postId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<SeekHelpReplyInfoImpl> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (SeekHelpReplyInfoImpl i : infos) {
                        minPostId = Math.min(i.getId(), minPostId);
                    }
                    if (minPostId < 0) {
                        postId = minPostId - 1;
                    }
                }
                newList.addAll(replyAdapter.getList());
                newList.remove(emptyInfoImpl);
            }
            info.setId(postId);
            final int tempPostId = postId;
            // The pending row is placed first, followed by the old rows without the empty
            // placeholder.
            if (tempReplyList == null) tempReplyList = new ArrayList<SeekHelpReplyInfoImpl>();
            tempReplyList.add(info);
            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();
            final ContentProcessers pros = replyAdapter.getContentProcessers();
            // The processer is keyed by the pending id, so each upload has its own processer in
            // the adapter's cache.
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId,
                    UIReplyItemContentView.ViewType.TYPE1, atts);
            // The text is captured now; whatever is typed during the upload does not go into this
            // reply.
            final String content = send_et.getText().toString();
            // The one-second delay gives the adapter time to render the new row before the
            // processer starts.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros
                            .buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(
                            new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {
                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected void onPostExecute() {
                                    //删除本地标记
                                    if (tempReplyList != null) {
                                        // The finished upload's entry is removed from
                                        // tempReplyList before the outcome is checked, so later
                                        // refreshes no longer re-add it.
                                        int size = tempReplyList.size();
                                        for (int i = 0; i < size; i++) {
                                            if (tempReplyList.get(i).getId() == tempPostId) {
                                                tempReplyList.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    //提交带已上传附件的回复
                                    String attIds = processer.getUploadSuccessFileIds();
                                    // The local paths go with the ids so SubmitTextReplyTask can
                                    // copy the uploaded files into the download folder after a
                                    // successful submit.
                                    String localPaths[] = processer.getUploadSuccessFileLocalPaths();
                                    // A text reply is submitted only if at least one file
                                    // uploaded. If none did, nothing is sent and the pending row
                                    // is taken off the list.
                                    if (attIds.length() > 0) {
                                        submitTextReplyTask = new SubmitTextReplyTask(content, attIds, localPaths,
                                                sendReplyView.canSendSms(), sendReplyView.getSmsSelectedUserids());
                                        submitTextReplyTask
                                                .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                                    } else {
                                        // Without any uploaded file, the pending row is removed
                                        // from the adapter by its negative id.
                                        List<SeekHelpReplyInfoImpl> rows = replyAdapter.getList();
                                        for (int i = 0; i < rows.size(); i++) {
                                            if (rows.get(i).getId() == tempPostId) {
                                                rows.remove(i);
                                                break;
                                            }
                                        }
                                        replyAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    // Starts uploading the selected attachments. The callback above runs when the
                    // upload finishes.
                    processer.uploadFiles();
                }
            }, 1000);
        }
    }
}
