/*
 * Shows the reply thread of one subject in a pull-to-refresh sticky list and lets the user post,
 * delete, pin, re-post, quote, comment on, share, report and tip replies. A load starts in
 * loadReplyTask, goes to LoadHttReply for an HTTP GET, and ends in LoadHttpReplyTask, which writes
 * the server rows into the local reply, comment, user and attachment stores and then reads the
 * page back from local storage for the adapter. Reloads are also started by a broadcast receiver,
 * by pushed notifications and by the member filter buttons. The shared isLoading and pullType
 * fields keep these loads from overlapping and decide whether a load rebuilds from the top or
 * appends older rows. Reply operations run in SubmitOperator as XMPP IQ packets. A reply with
 * attachments appears first as a local placeholder with a negative id and is submitted once its
 * uploads finish.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.SubjectReplyRefAddActivity;
import com.cms.activity.community_versign.adapter.SubjectReplyAdapter;
import com.cms.activity.community_versign.main.SubmitSubjectReplyTask;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket.DaShangDialog;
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
import com.cms.bean.AttBean;
import com.cms.bean.SubjectCommentInfoBean;
import com.cms.bean.SubjectReplyInfoBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.db.provider.SubjectReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements the adapter's pop-menu callback, the reply bar's attachment-selected callback and the
 * root layout's panel callback. The host activity must be a SubjectDetailActivity because onAttach
 * casts it, and the arguments bundle must carry a serialized subjectInfoImpl because onCreate
 * reads it without a null check.
 */
@SuppressWarnings("deprecation")
public class SubjectRepliesItemFragment extends CommunityNotificationBaseFragment implements SubjectReplyAdapter.OnPopMenuClickListener, UIReplyBarView.OnSelectedAttachmentResultListener,
        CustomRootLayout.OnCustomRootLayoutListener {


    /**
     * Its wrapped list is the view the adapter is bound to in onCreateView. Its mode stays
     * DISABLED until the first load result sets PULL_FROM_START or BOTH.
     */
    private ReplyPullToRefreshStickyListView replyListView;
    private SubjectReplyAdapter replyAdapter;

    private UIReplyBarView sendReplyView;

    /**
     * Action string for the receiver registered in onCreate. submitReply and SubmitOperator send
     * it with isNeedReloadReply true to force a reload. A broadcast without that flag but with a
     * replyInfoImpl extra instead updates that one row in the adapter.
     */
    public static final String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";

    private ImageView tvEmpty;
    private ProgressBar progress_bar_pb;
    private ViewGroup rootView;
    /**
     * Guards against overlapping loads. Each caller that checks it sets it to true before
     * loadReplyTask, and LoadHttpReplyTask.onPostExecute or the HTTP onError clears it.
     * JumpToRepliesTask also clears it when it finishes.
     */
    private boolean isLoading;
    /**
     * Becomes true on the first visible hint and stays true, so the first load from onViewVisiable
     * happens once per fragment instance.
     */
    private boolean isVisible;
    /**
     * Upper bound handed to the local page query. It is reset to MAX_VALUE for a "down" load,
     * which means no bound, and set from the last adapter row for an "up" load. It is written in
     * onPreExecute and read in doInBackground.
     */
    private int mMinReplyId = Integer.MAX_VALUE;
    private EditText send_et;
    private SubjectDetailActivity context;

    private CProgressDialog dialog;
    private boolean isJump;//是否跳楼层

    /**
     * Rows per page. It is sent to the server and also limits the local non-pinned query in
     * loadReplyFromLocal.
     */
    private final int pageSize = 10;
    /**
     * Page index sent to the server. LoadHttReply resets it to 0 for "down", and onPostExecute
     * increments it only after an "up" load returned rows.
     */
    private int page;
    /**
     * Must be set before loadReplyTask runs, because it is read later on other threads: in
     * LoadHttReply, in onPreExecute, in doInBackground and again in onPostExecute. If it changes
     * in between, one load can mix the two modes.
     */
    private String pullType = "down";// up上滑 down下拉

    /**
     * Incremented once for each row loaded in doInBackground, so every loaded row gets its own
     * header id for the sticky list across loads.
     */
    private int headerId = 1;
    /**
     * Filled by the first local query of a "down" load. onPostExecute then inserts a synthetic
     * title row at index 0, so its size counts that title row. onSelectedAttachmentResult depends
     * on this when it picks where to insert a placeholder.
     */
    private List<SubjectReplyInfoImpl> topReplyList;
    private long requestId;
    /**
     * Placeholder replies whose attachments are still uploading. A placeholder is added when the
     * user picks files and is removed by reply id when the upload handler finishes. A "down"
     * reload puts every entry back ahead of the server rows.
     */
    private ArrayList<SubjectReplyInfoImpl> tempReplyList;// 所有正在发送的临时回复列表

    private BroadcastReceiver mRefreshReplyReceiver;
    private int iUserId;


    /**
     * Sentinel row marked empty, with reply id Integer.MAX_VALUE. onPostExecute adds it when the
     * adapter has no rows and removes it otherwise, and onSelectedAttachmentResult strips empty
     * rows before adding a placeholder.
     */
    private SubjectReplyInfoImpl emptyInfoImpl;
    TextView faYan_tv;

    private boolean isGrabRedPacket;
    private IsInRequestUserTask isInRequestUserTask;

    private int agreement;
    private int moduleid;
    private TextView tvUnreadNotifyCount;
    /**
     * Counts notifications that arrive while the list is scrolled away from the top. It resets to
     * zero on pull-down or when the counter label is tapped.
     */
    private int unreadNotifiCount;

    private TextView tiao_tip;
    /**
     * When it is positive, loadReplyTask broadcasts ACTION_SHOW_DOT_VIEW with showTabDotView false
     * and zeroes it. Pull-down does the same.
     */
    private int tipCount;

    /**
     * Member filter. 0 shows all members; the "all" button's id Integer.MAX_VALUE is mapped to 0.
     * The value is sent as queryUserId, passed to the local queries and set on submitted replies
     * and on the reply bar's parameter model.
     */
    private int singleUserId;
    private HorizontalScrollView users_hsv;
    private RadioGroup users_rg;
    private View singleuser_line_vv, singleuser_line2_vv;
    private AtUsers atUsers;
    private SubjectInfoImpl subjectInfoImpl;

    private final int REPLY_TYPE_USER = 1;

    private final int REPLY_TYPE_RELATION = 2;

    private int userReplyType = REPLY_TYPE_RELATION;

    /**
     * Path used for the jump request. It is left as-is for moduleid 23 and rewritten for 35 and 29
     * in jumpAssignReplyNo, and the new value stays in the field for later jumps.
     */
    private String jumpUrl = "/api/subject/ReplyListByGlobalNo";
    private String sUrl = "/api/speakuser/SetSpeakState";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current user's id is read once here. Notification handling, ownership checks,
        // placeholders and reports all compare against it.
        iUserId = XmppManager.getInstance().getUserId();

        // The arguments must hold subjectInfoImpl; the code casts and dereferences it right away.
        Bundle bundle = getArguments();
        subjectInfoImpl = (SubjectInfoImpl) bundle
                .getSerializable("subjectInfoImpl");

        requestId = subjectInfoImpl.getId();
        moduleid = bundle.getInt("moduleid", 0);
        // The sentinel's MAX_VALUE reply id keeps it apart from any real or negative placeholder
        // id.
        emptyInfoImpl = new SubjectReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        emptyInfoImpl.setReplyid(Integer.MAX_VALUE);
        // Runs on the main thread for each MOS_ACTION_REQUEST_REPLY_REFLASH broadcast. A reload
        // request is dropped while another load is running, but the progress bar is shown only
        // when a load actually starts.
        mRefreshReplyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra(
                        "isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    if (!isLoading) {
                        progress_bar_pb.setVisibility(View.VISIBLE);
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else {
                    // The update path needs both the adapter and a serialized reply. Otherwise the
                    // broadcast is ignored.
                    SubjectReplyInfoImpl replyInfoImpl = (SubjectReplyInfoImpl) intent
                            .getSerializableExtra("replyInfoImpl");
                    if (replyAdapter != null && replyInfoImpl != null) {
                        replyAdapter.updateItem(replyInfoImpl);
                    }
                }
            }
        };
        // context is the host activity set in onAttach, which the fragment lifecycle runs before
        // onCreate, so registering here works. onDestroy unregisters the same receiver.
        context.registerReceiver(mRefreshReplyReceiver, new IntentFilter(
                MOS_ACTION_REQUEST_REPLY_REFLASH));
        // Notification listening is set up only when the subject's ASK_USERID_KEY argument equals
        // the current user. The three branches differ only in the module number passed (29, 35, or
        // 23 for any other value), which is chosen by the static SubjectListActivity.ModID and not
        // by this fragment's moduleid.
        if (bundle.getInt(SubjectListFragment.ASK_USERID_KEY) == XmppManager.getInstance()
                .getUserId()) {
            if (SubjectListActivity.ModID == 29) {
                setResponseNotification(new NewNotificationListener() {
                    @Override
                    public void onNewNotification(NotificationInfoImpl info) {
                        onNotificationReceive(info);
                    }
                }, true, 29, (int) requestId);
            } else if (SubjectListActivity.ModID == 35) {
                setResponseNotification(new NewNotificationListener() {
                    @Override
                    public void onNewNotification(NotificationInfoImpl info) {
                        onNotificationReceive(info);
                    }
                }, true, 35, (int) requestId);
            } else {
                setResponseNotification(new NewNotificationListener() {
                    @Override
                    public void onNewNotification(NotificationInfoImpl info) {
                        onNotificationReceive(info);
                    }
                }, true, 23, (int) requestId);
            }
        }

        // super.onCreate runs last, after the receiver and the notification listener are set up.
        super.onCreate(savedInstanceState);
    }


    /**
     * Dispatches one pushed notification by its operate string, ignoring case. DeleteReply marks
     * rows deleted. The thirteen listed operations are handled below, and any other operation is
     * ignored. AgreeSpeak, RejectSpeak and Gratuity update state and return early. DelTopReply
     * clears the pin on the local row first and then takes the same refresh path as the rest.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) {
            notificationDeleteReply(info.getJsonMessage().getReplayId());
        } else if (operation.equalsIgnoreCase("EditReply") || operation.equalsIgnoreCase("Reply") || operation.equalsIgnoreCase("ReplyRef") || operation.equalsIgnoreCase("ToTopReply") || operation.equalsIgnoreCase("DeleteComment") || operation.equalsIgnoreCase("EditComment") || operation.equalsIgnoreCase("ReplyComment") || operation.equalsIgnoreCase("AdminToTopReply") || operation.equalsIgnoreCase("DelTopReply") || operation.equalsIgnoreCase("AgreeSpeak") || operation.equalsIgnoreCase("RejectSpeak") || operation.equalsIgnoreCase("EditType") || operation.equalsIgnoreCase("Gratuity")) {
            // Only the local database row is changed here. The visible list picks up the cleared
            // pin on the reload that follows when the list is at the top.
            if (operation.equalsIgnoreCase("DelTopReply")) {
                SubjectReplyProviderImpl provider = new SubjectReplyProviderImpl();
                SubjectReplyInfoImpl rinfo = provider.getRequestReplyById(info.getJsonMessage().getReplayId());
                if (rinfo != null) {
                    rinfo.setIstop(0);
                    provider.updateRequestReply(rinfo);
                }
            } else if (operation.equalsIgnoreCase("AgreeSpeak")) {
                // Speaking was approved: the reply bar is shown, the apply label is hidden and the
                // adapter re-enables its operations.
                subjectInfoImpl.isspeak = 1;
                sendReplyView.setVisibility(View.VISIBLE);
                faYan_tv.setVisibility(View.GONE);
                replyAdapter.setCanOperate(true);
                replyAdapter.notifyDataSetChanged();
                return;
            } else if (operation.equalsIgnoreCase("RejectSpeak")) {
                // Speaking was rejected: speakstate 2 is the same value checkSpeakerAuth treats as
                // rejected, so both paths show the same apply label and hide the bar.
                subjectInfoImpl.speakstate = 2;
                sendReplyView.setVisibility(View.INVISIBLE);
                faYan_tv.setVisibility(View.VISIBLE);
                faYan_tv.setText("申请发言");
                replyAdapter.setCanOperate(false);
                return;
            } else if (operation.equalsIgnoreCase("Gratuity")) {
                // A tip arrived. The activity-wide ACTION_REFRESH_HONGBAO broadcast goes out, and
                // the list reloads from the top unless a load is already running.
                Intent i = new Intent("ACTION_REFRESH_HONGBAO");
                getActivity().sendBroadcast(i);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                }
                return;
            }
            // When the first visible row is at position 0, the list reloads at once. Otherwise
            // only the current user's own Reply reloads it, and other operations go to the unread
            // counter.
            if (replyListView != null && replyListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                String msg = info.getJsonMessage().getMessage();
                // When the message contains the marker text checked here, the sender is marked
                // state 1 in role list 3 and the reply bar is recomputed. For moduleid 29 the bar
                // depends on at least one such user being in state 1.
                if (msg != null && msg.indexOf("接受") != -1) {
                    int userid = info.getJsonMessage().getUserId();
                    List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(3);
                    if (users != null) {
                        for (SubjectUserInfoImpl g : users) {
                            if (g.getUserId() == userid) {
                                g.setUserState(1);
                                break;
                            }
                        }
                    }
                    setSendReplyViewVisibile(context.getRequestState());
                }
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                }
            } else {
                // The user has scrolled away: a Reply sent by the current user still reloads, so
                // their own post appears.
                int userid = info.getJsonMessage().getUserId();
                if (operation.equalsIgnoreCase("Reply") && iUserId == userid) {
                    String msg = info.getJsonMessage().getMessage();
                    if (msg != null && msg.indexOf("接受") != -1) {
                        List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(3);
                        if (users != null) {
                            for (SubjectUserInfoImpl g : users) {
                                if (g.getUserId() == userid) {
                                    g.setUserState(1);
                                    break;
                                }
                            }
                        }
                        setSendReplyViewVisibile(context.getRequestState());
                    }
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else if (!(operation.equalsIgnoreCase("EditReply") && iUserId == userid)
                        && !(operation.equalsIgnoreCase("ReplyComment") && iUserId == userid)
                        && !(operation.equalsIgnoreCase("EditComment") && iUserId == userid)
                        && !(operation.equalsIgnoreCase("DeleteComment") && iUserId == userid)
                        && tvUnreadNotifyCount != null) {
                    // Pre-increment, so the first notification shows 1 and the third shows 3.
                    tvUnreadNotifyCount.setText(String.format("%s条消息", ++unreadNotifiCount));
                    tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds a probe that carries only the reply id. The lookups in the pinned list and the main
     * list then depend on SubjectReplyInfoImpl equality matching that probe.
     */
    private void notificationDeleteReply(int deleteReplyId) {
        SubjectReplyInfoImpl info = new SubjectReplyInfoImpl();
        info.setReplyid(deleteReplyId);
        if (replyAdapter.getTopReplyList() != null) {
            int position = replyAdapter.getTopReplyList().indexOf(info);
            if (position != -1) {
                replyAdapter.topReplyListRemove(info);
            }
        }

        // The row is only marked deleted, not removed, so positions stay stable. Every row whose
        // baseid equals the deleted id, such as a re-post of it, is marked as well, but only if
        // the reply itself is in the list.
        int position = replyAdapter.getList().indexOf(info);
        if (position != -1) {
            replyAdapter.getList().get(position).setIsdel(1);
            List<SubjectReplyInfoImpl> list = replyAdapter.getList();
            Iterator<SubjectReplyInfoImpl> it = list.iterator();
            while (it.hasNext()) {
                SubjectReplyInfoImpl i = it.next();
                if (i.getBaseid() == deleteReplyId) {
                    i.setIsdel(1);
                }
            }
        }
        replyAdapter.notifyDataSetChanged();
        new SubjectReplyProviderImpl();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast fails for any host that is not a SubjectDetailActivity. The activity is kept to
        // register receivers, send broadcasts and read getRequestState.
        context = (SubjectDetailActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order of the steps below matters. The adapter must exist before initSendBarView,
        // because that method ends in setSendReplyViewVisibile, which for moduleid 29 calls the
        // adapter and the list view without a null check. faYan_tv must be looked up before
        // initEvent sets its click listener.
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_subject_detail_allreply, container, false);
        rootView = view;
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        tiao_tip.setVisibility(View.GONE);
        progress_bar_pb = (ProgressBar) view
                .findViewById(R.id.progress_bar_pb);
        replyListView = (ReplyPullToRefreshStickyListView) view
                .findViewById(R.id.replyListView);
        // Pulling is disabled until the first load result, so no pull can start a load before the
        // first one.
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        singleuser_line_vv = view.findViewById(R.id.singleuser_line_vv);
        singleuser_line2_vv = view.findViewById(R.id.singleuser_line2_vv);
        users_hsv = (HorizontalScrollView) view.findViewById(R.id.users_hsv);
        users_rg = (RadioGroup) view.findViewById(R.id.users_rg);
        // Builds the member filter buttons from subjectInfoImpl; this needs the radio group and
        // divider views looked up just above.
        initSingleTaskUserView();
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        replyAdapter = new SubjectReplyAdapter(context, replyListView
                .getRefreshableView().getWrappedList());
        replyAdapter.setModuleid(moduleid);
        initSendBarView(view);
        replyAdapter
                .setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {

                    @Override
                    public void onHeadLongClick(String userName) {
                        // A long press on an avatar appends "@name " to the reply text, so the
                        // reply bar's mention handling can use it.
                        sendReplyView.getEditText().append("@" + userName + " ");
                    }
                });
        // 设置任务信息
        replyAdapter.setRequestInfoImpl(subjectInfoImpl);
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(sendReplyView);
        faYan_tv = (TextView) view.findViewById(R.id.faYan_tv);
        initEvent();
        // Lets the owner know the views exist. Methods that touch views, such as checkSpeakerAuth
        // or setIsGrabRedPacket, are safe to call only after this point.
        if (onCreatedViewListener != null)
            onCreatedViewListener.onCreatedViewFinish();
        return view;
    }


    public WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener;


    public void setOnCreatedViewListener(WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener) {
        this.onCreatedViewListener = onCreatedViewListener;
    }

    /**
     * 发言人对回复的管理权限
     */
    public void checkSpeakerAuth() {
        // The bar starts invisible and the branches below decide. isspeak 1 shows it. Otherwise,
        // for a speaker-moderated subject (isspeaker 1), speakstate 1 shows it and enables adapter
        // operations, while -1, 0 and 2 keep it hidden and show the apply label with the matching
        // text. Any other speakstate leaves it hidden and faYan_tv unchanged. A subject that is
        // not moderated shows the bar.
        sendReplyView.setVisibility(View.INVISIBLE);
        if (subjectInfoImpl.isspeak == 1) {
            sendReplyView.setVisibility(View.VISIBLE);
            faYan_tv.setVisibility(View.GONE);
        } else if (subjectInfoImpl.isspeaker == 1) {
            if (subjectInfoImpl.speakstate == 1) {//发言人
                sendReplyView.setVisibility(View.VISIBLE);
                replyAdapter.setCanOperate(true);
                faYan_tv.setVisibility(View.GONE);
            } else if (subjectInfoImpl.speakstate == -1) {//未申请
                sendReplyView.setVisibility(View.INVISIBLE);
                faYan_tv.setVisibility(View.VISIBLE);
                faYan_tv.setText("申请发言");
                replyAdapter.setCanOperate(false);
            } else if (subjectInfoImpl.speakstate == 0) {//审核中
                sendReplyView.setVisibility(View.INVISIBLE);
                faYan_tv.setVisibility(View.VISIBLE);
                faYan_tv.setText("已申请发言等待审核中");
                replyAdapter.setCanOperate(false);
            } else if (subjectInfoImpl.speakstate == 2) {//被拒绝
                sendReplyView.setVisibility(View.INVISIBLE);
                faYan_tv.setVisibility(View.VISIBLE);
                faYan_tv.setText("申请发言");
                replyAdapter.setCanOperate(false);
            }
        } else {
            sendReplyView.setVisibility(View.VISIBLE);
            faYan_tv.setVisibility(View.GONE);
        }
    }


    /**
     * The isVisible flag makes the first visible hint start one load. Later hints, including the
     * return to visible after hiding, do nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }


    /**
     * The load is posted 450 ms later on the list view, so it runs on the main thread after
     * layout. It uses the current pullType, which is "down" at creation, and it does not set
     * isLoading.
     */
    private void onViewVisiable() {
        if (sendReplyView != null)
            sendReplyView.setAtEnable(true);
        if (replyListView != null) {
            replyListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadReplyTask();
                }
            }, 450);
        }
    }

    /**
     * Clears the tab dot indicator when tips are pending, then starts the HTTP request. The result
     * comes back asynchronously through LoadHttpReplyTask.
     */
    private void loadReplyTask() {
        if (tipCount > 0) {
            Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
            intent.putExtra("showTabDotView", false);
            context.sendBroadcast(intent);
            tipCount = 0;
        }
        LoadHttReply();
    }

    /**
     * Filter buttons appear only for a subject with isdirect 1 when the user is in role list 1 or
     * may speak. Otherwise the views keep their layout defaults. removeAllViews lets
     * refreshSubjectInfo rebuild the buttons without duplicates. The "all" button, with id
     * MAX_VALUE, is added first and starts checked, followed by one button per user in role list
     * 3.
     */
    private void initSingleTaskUserView() {
        if (subjectInfoImpl.isdirect == 1 && (isCreateUser() || subjectInfoImpl.isspeak == 1)) {
            users_hsv.setVisibility(View.VISIBLE);
            singleuser_line_vv.setVisibility(View.VISIBLE);
            singleuser_line2_vv.setVisibility(View.VISIBLE);
            SubjectUserInfoImpl allUser = new SubjectUserInfoImpl();
            allUser.setUsername("全部");
            allUser.setUserId(Integer.MAX_VALUE);
            users_rg.removeAllViews();
            RadioButton rb = getRadioButton(allUser.getUserId(), allUser.getUsername(), true, allUser);
            users_rg.addView(rb);
            List<SubjectUserInfoImpl> users = subjectInfoImpl
                    .getUsers(3);
            if (users != null) {
                for (SubjectUserInfoImpl g : users) {
                    RadioButton rb1 = getRadioButton(g.getUserId(), g.getUsername(), false, g);
                    users_rg.addView(rb1);
                }
            }
        }
    }

    /**
     * True when the current user's id is in role list 1 of the subject. A missing list gives
     * false.
     */
    public boolean isCreateUser() {
        List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(1);
        if (users != null) {
            for (SubjectUserInfoImpl g : users) {
                if (g.getUserId() == iUserId) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Each button's view id is the user id and its tag is the user object;
     * showSingleUserOperateDialog looks buttons up by id and reads the user from the tag. Padding
     * is 10 dp horizontally and 5 dp vertically, margins are 5 dp, and the radio circle is hidden,
     * so only the selector background shows state.
     */
    private <T> RadioButton getRadioButton(final int userId, String userName, boolean isFirst, T t) {
        final RadioButton rb = new RadioButton(context);
        rb.setText(userName);
        rb.setId(userId);
        rb.setButtonDrawable(android.R.color.transparent);
        rb.setBackgroundResource(R.drawable.selector_work_task_single_user_bg);
        rb.setTag(t);
        rb.setTextSize(14f);
        rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
        int pb = Util.dp2Pixel(context, 10);
        int rl = Util.dp2Pixel(context, 5);
        rb.setPadding(pb, rl, pb, rl);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dp2Pixel(context, 5);
        lp.rightMargin = Util.dp2Pixel(context, 5);
        rb.setLayoutParams(lp);
        if (isFirst) {
            rb.setChecked(true);
            rb.setTextColor(context.getResources().getColor(R.color.white));
        }
        rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A radio button is already checked by the time its click listener runs, so a tap
                // selects the member and reloads the list, even when the button was already
                // selected.
                if (rb.isChecked())
                    showSingleUserOperateDialog(v.getId());
            }
        });
        return rb;
    }

    /**
     * Walks the buttons and colors the tapped one white and the rest black. The tapped button's
     * user becomes singleUserId, with the "all" button's MAX_VALUE turned into 0. Example: tapping
     * the button of user 42 sets singleUserId 42, changes the hint to address that user and opens
     * the keyboard, while tapping "all" restores the default hint. The adapter is then cleared and
     * reloaded from the top.
     */
    private void showSingleUserOperateDialog(int checkedId) {
        String userName = "";
        int count = users_rg.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) users_rg.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setTextColor(context.getResources().getColor(R.color.white));
                rb.setChecked(true);
                Object o = rb.getTag();
                if (o instanceof SubjectUserInfoImpl) {
                    SubjectUserInfoImpl user = (SubjectUserInfoImpl) o;
                    singleUserId = user.getUserId();
                    userName = user.getUsername();
                }
                if (singleUserId == Integer.MAX_VALUE) {
                    singleUserId = 0;
                }
                if (sendReplyView.getReplyParamModel() != null) {
                    // The reply bar's parameter model carries the filter too, so replies sent
                    // through the bar's own flows target the same member.
                    sendReplyView.getReplyParamModel().userId = singleUserId;
                }
            } else {
                rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
            }
        }
        if (userName == null)
            userName = "";
        if (singleUserId == 0) {
            send_et.setHint(getResources().getString(R.string.et_hint_at2));
        } else {
            if (send_et != null) {
                send_et.setHint("对" + userName + "回复");
                Util.showSoftInputWindow(getActivity(), send_et);
            }
        }
        replyAdapter.setSingleUserId(singleUserId);
        // Clearing before the reload makes the old member's rows disappear at once, while the
        // progress bar covers the wait.
        replyAdapter.clear();
        replyListView.getRefreshableView().setRefreshAdapter(true);
        replyAdapter.notifyDataSetChanged();
        progress_bar_pb.setVisibility(View.VISIBLE);
        pullType = "down";
        loadReplyTask();
    }


    @Override
    public View getPanelLayoutRootView() {
        // Root view given to CustomRootLayout so it can lay out the reply bar's panels over this
        // fragment.
        return rootView;
    }

    private void initSendBarView(ViewGroup view) {
        // Sets up the reply bar. A hidden voice view is attached to the root for recording. The
        // parameter model carries intentFrom 10 and the subject id, and this fragment receives
        // attachment results.
        sendReplyView = (UIReplyBarView) view
                .findViewById(R.id.reply_content_ll);
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        replyParamModel.modelId = requestId;
        send_et = sendReplyView.getEditText();
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setReplyParamModel(replyParamModel);

        sendReplyView.getEditText().setHint(
                getResources().getString(R.string.et_hint_at2));
        sendReplyView
                .setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

                    @Override
                    public void onSendBtnClick(EditText v, String content) {
                        // For moduleid 23 with SMS sending on (canSendSms 1), a send with no
                        // selected recipients is stopped with a prompt.
                        if (moduleid == 23 &&
                                sendReplyView.canSendSms() == 1 &&
                                Util.isNullOrEmpty(sendReplyView.getSmsSelectedUserids())) {
                            Toast.makeText(context, "请选择短信接收人员", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Remembered so that replySuccess clears and hides the keyboard for the
                        // field the send came from.
                        send_et = v;
                        submitReply(content, null, null,
                                sendReplyView.canSendSms(), sendReplyView.getSmsSelectedUserids());
                    }
                });

        sendReplyView
                .setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

                    @Override
                    public void onTouchUp() {
                    }

                    @Override
                    public void onTouchMove() {
                    }

                    @Override
                    public void onTouchDown() {
                        // Recording starts, so any reply audio that is playing in the list is
                        // stopped first.
                        replyAdapter.stopMediaPlay();
                    }
                });

        // 初始化草稿
        sendReplyView.getEditText().setText(
                UnSendMsgUtils.getUnSendMsg(getActivity(), "1",
                        subjectInfoImpl.getId() + ""));

        // The draft text restored above uses the same "1" key and subject id that onDestroy saves
        // under, so an unsent reply survives leaving the screen. The mention helper gets the
        // subject's members.
        sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);
        atUsers = new AtUsers(sendReplyView);
        atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);
        // The SMS recipient controls exist only for moduleid 23, the same case the send check
        // above tests.
        if (moduleid == 23) {
            sendReplyView.initSmsView();
        }
        // Runs last, because the bar and the adapter must both be ready.
        setSendReplyViewVisibile(context.getRequestState());
    }

    /**
     * 0 blocks the tipping menu action and sends the user to the agreement screen.
     */
    public void setAgreement(int agreement) {

        this.agreement = agreement;
    }

    public void setSubjectInfoImplUserState(int state) {
        subjectInfoImpl.setUserState(state);
    }

    /**
     * Acts only when moduleid is 29. The bar and the adapter operations are first disabled and
     * then re-enabled when the subject state is not 3 and the user state is not 2. For user role 1
     * there is one more condition: some user in role list 3 must have state 1.
     */
    public void setSendReplyViewVisibile(int requestState) {
        if (moduleid == 29) {
            boolean isJoinUserAccept = false;
            List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(3);
            if (users != null) {
                Iterator<SubjectUserInfoImpl> iterator = users.iterator();

                // Stops at the first user with state 1; one accepted user is enough.
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    SubjectUserInfoImpl g = iterator.next();
                    if (g.getUserState() == 1) {
                        isJoinUserAccept = true;
                        break;
                    }
                }
            }
            sendReplyView.setReplyBarEnable(false);
            if (replyAdapter != null) {
                replyAdapter.setCanOperate(false);
            }
            if (subjectInfoImpl.getUserRoleId() == 1) {
                if (subjectInfoImpl.getState() != 3 &&
                        subjectInfoImpl.getUserState() != 2 && isJoinUserAccept) {
                    sendReplyView.setReplyBarEnable(true);
                    sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));
                    if (replyAdapter != null) {
                        replyAdapter.setCanOperate(true);
                    }
                }
            } else {
                if (subjectInfoImpl.getState() != 3 && subjectInfoImpl.getUserState() != 2) {
                    sendReplyView.setReplyBarEnable(true);
                    sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));
                    if (replyAdapter != null) {
                        replyAdapter.setCanOperate(true);
                    }
                }
            }
            replyAdapter.notifyDataSetChanged();
            replyListView.setRefreshing();
        }
    }


    /**
     * 提交回复
     *
     * @param content      内容
     * @param attIds       附件id
     * @param attLocalPahs 本地附件
     */
    public void submitReply(String content, String attIds,
                            String[] attLocalPahs, int canSendSms, String smsReceiveUserids) {
        // Posts a reply on ThreadUtils.SERIAL_EXECUTOR, so sends stay in order. Its arguments are
        // the subject id, the text, comma-separated attachment ids and comma-joined local paths,
        // and the task's userId is the current member filter. On success the input is cleared, the
        // keyboard is hidden, a reload broadcast goes out and the list scrolls to the top. A
        // failure does nothing.
        SubmitSubjectReplyTask replyTask = new SubmitSubjectReplyTask(
                getActivity(), 0, canSendSms, smsReceiveUserids);
        replyTask
                .setReplyListener(new SubmitSubjectReplyTask.OnReplyListener() {
                    @Override
                    public void replySuccess(String repliesId) {

                        if (send_et != null) {
                            send_et.setText(null);
                            Util.hideSoftInputWindow(context, send_et);
                        }
                        if (context != null) {
                            Intent intent = new Intent(
                                    MOS_ACTION_REQUEST_REPLY_REFLASH);
                            intent.putExtra("isNeedReloadReply", true);
                            context.sendBroadcast(intent);
                        }
                        if (replyListView != null)
                            replyListView.getRefreshableView().setSelection(0);
                    }

                    @Override
                    public void relyFailuer() {
                    }
                });
        // Joins the local paths with commas and drops the trailing one: {"a.jpg","b.png"} gives
        // "a.jpg,b.png". A null or empty array gives null.
        StringBuffer sb = new StringBuffer();
        if (attLocalPahs != null) {
            for (int i = 0; i < attLocalPahs.length; i++) {
                sb.append(attLocalPahs[i]).append(",");
            }
        }
        String pths = null;
        if (sb.length() > 0) {
            pths = sb.substring(0, sb.length() - 1);
        }
        replyTask.userId = singleUserId;
        replyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,
                Long.toString(requestId), content, attIds, pths);
    }

    /**
     * Sets up pull-to-refresh, the layout listener, the menu callback and the three label taps.
     * Pull-down reloads from the top and clears the tab dot. Pull-up loads the next older page.
     * Both are dropped while isLoading is set.
     */
    private void initEvent() {
        replyListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {

                        // The last-updated label shows the current date and time in abbreviated
                        // form.
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "down";
                            loadReplyTask();

                            // 更新主界面tips数据
                            Intent intent = new Intent(
                                    "ACTION_SHOW_DOT_VIEW");
                            intent.putExtra("showTabDotView", false);
                            context.sendBroadcast(intent);
                            tipCount = 0;
                        }
                        // The unread counter is cleared even when a load was already running and
                        // no new one started.
                        tvUnreadNotifyCount.setVisibility(View.GONE);
                        unreadNotifiCount = 0;
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        if (!isLoading) {
                            isLoading = true;
                            // An "up" load uses the last adapter row's id as its bound; see
                            // onPreExecute.
                            pullType = "up";// up上滑 down下拉
                            loadReplyTask();
                        }
                    }

                });
        // When the list's height shrinks, for example when the keyboard opens, its background is
        // removed.
        replyListView.getRefreshableView().addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        if ((bottom - top) < (oldBottom - oldTop)) {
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
        // Tapping the unread counter jumps to the top, reloads unless a load is running, and
        // resets the counter.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replyListView.getRefreshableView().setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });

        // Tapping the apply label sends the speaking request.
        faYan_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shenqingfayan();
            }
        });
    }

    /**
     * 弹出 跳楼 对话框
     */
    private void showJumpDialog() {
        // The dialog gives a floor number. Blank input does nothing, and the keyboard is hidden
        // after a valid jump is requested.
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(
                getActivity(),
                new DialogReplyNumJump.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveButtonClicked(EditText num_et,
                                                        String numValue) {
                        String num = num_et.getText().toString();
                        // Text that is not a decimal int is ignored. The list is cleared before
                        // the request returns.
                        if (num != null && !num.equals("")) {
                            int jumpNo;
                            try {
                                jumpNo = Integer.parseInt(num);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // isJump is set before the request; JumpToRepliesTask clears it when
                            // no rows come back.
                            isJump = true;
                            replyAdapter.clear();
                            jumpAssignReplyNo(jumpNo,
                                    subjectInfoImpl.getId(), false);

                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(num_et.getWindowToken(),
                                    0); // 强制隐藏键盘
                        }
                    }
                });
        replyNumjumpDialog.show();
    }

    /**
     * 跳到指定楼层
     *
     * @param jumpNo 楼层号
     */
    private void jumpAssignReplyNo(final int jumpNo, long Id, boolean isScollToTop) {
        // Requests the replies around a global floor number. The id key and path depend on
        // moduleid. Example: moduleid 29 with floor 15 sends discussId=<subject id> and
        // globalNo=15 to the Discuss path. Any moduleid other than 23, 29 and 35 sends only
        // globalNo. The progress dialog closes in onFinish, and the response is parsed off the
        // main thread in JumpToRepliesTask.
        dialog = new CProgressDialog(getActivity());
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        if (moduleid == 35) {
            params.put("consultationId", "" + Id);
            jumpUrl = "/api/Consultation/ReplyListByGlobalNo";
        } else if (moduleid == 23) {
            params.put("subjectId", "" + Id);
        } else if (moduleid == 29) {
            params.put("discussId", "" + Id);
            jumpUrl = "/api/Discuss/ReplyListByGlobalNo";
        }
        params.put("globalNo", "" + jumpNo);
        NetManager netManager = new NetManager(context);
        netManager.get("ReplyListByGlobalNo", jumpUrl, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Database writes and attachment loading in the task must stay off the
                        // main thread, so only the wrapping happens here.
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        new JumpToRepliesTask(res, jumpNo).executeOnExecutor(
                                ThreadUtils.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
    }


    /**
     * Also used as the request tag for the speaking request.
     */
    String TAG = "shenqingfayan";

    /**
     * 申请发言
     */
    private void shenqingfayan() {
        // Sends the speaking request with state "0". A positive result code switches the label to
        // the pending text, so a second tap sends the request again. The shared dialog field is
        // reused and closed in onFinish.
        dialog = new CProgressDialog(getActivity());
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataId", subjectInfoImpl.getId() + "");
        params.put("moduleId", moduleid + "");
        params.put("state", "0");
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, sUrl, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        int code = res.getResult();
                        // 请求成功
                        if (code > 0) {
                            faYan_tv.setText("已申请发言等待审核中");
                            Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(getActivity(), "服务器错误",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 接收发送回复过来的附件，用于上传
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 119 returns the text, attachment ids and SMS choices as extras, and they
        // are submitted directly. Every other request code goes to the reply bar, which handles
        // its own picker results.
        if (requestCode == 119) {
            if (resultCode == Activity.RESULT_OK) {
                String content = data.getStringExtra("content");
                String attIds = data.getStringExtra("attids");
                int canSendSms = data.getIntExtra("canSendSms", 0);
                String receiveSmsUserids = data.getStringExtra("receiveSmsUserids");
                submitReply(content, attIds, null, canSendSms, receiveSmsUserids);
            }
        } else {
            sendReplyView.onActivityResult(getActivity(), requestCode,
                    resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 是否有文件正在上传
     */
    public boolean hasFileIsUplading() {
        // Checks at most the first eleven rows for a negative reply id, the mark of a local
        // placeholder. The counter reaches 10 after ten rows, and the eleventh row is checked
        // before the loop breaks.
        List<SubjectReplyInfoImpl> list = replyAdapter.getList();
        if (list != null) {
            int i = 0;
            for (SubjectReplyInfoImpl info : list) {
                if (info.getReplyid() < 0) {
                    return true;
                }
                if (i < 10) {
                    i++;
                } else {
                    break;
                }
            }
        }
        return false;
    }


    /**
     * Adds a local placeholder reply for the selected files at once, then uploads them after one
     * second and submits the real reply when the uploads finish. The placeholder is built from the
     * local user record, so getUserById must find the current user.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onSelectedAttachmentResult(final List<Attachment> atts) {
        if (replyAdapter != null && atts != null && atts.size() > 0) {

            // 新建一个回复对象
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider
                    .getUserById(iUserId);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
            SubjectReplyInfoImpl info = new SubjectReplyInfoImpl();
            info.setCreatedate(sdf.format(new Date()));
            info.setUserid(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setUserStateName(getUserStateName(iUserId));
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);// 设置附件

            List<SubjectReplyInfoImpl> newList = new ArrayList<SubjectReplyInfoImpl>();
            // Gives placeholders unique negative ids. minPostId starts at 0. Ids 5, 3 and -1 give
            // a minimum of -1 and a placeholder id of -2, and a list with no negative ids gives
            // -1. Empty sentinel rows are removed while scanning.
            int tempPostId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<SubjectReplyInfoImpl> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    Iterator<SubjectReplyInfoImpl> replyIter = infos.iterator();
                    while (replyIter.hasNext()) {
                        SubjectReplyInfoImpl i = replyIter.next();
                        if (i.isEmpty()) {
                            replyIter.remove();
                        } else {
                            minPostId = Math.min(i.getReplyid(), minPostId);
                        }
                    }
                    if (minPostId < 0) {
                        tempPostId = minPostId - 1;
                    }
                }
                newList.addAll(replyAdapter.getList());
            }
            info.setReplyid(tempPostId);

            // Placeholders go below the pinned block. With an open block of a title row and two
            // pinned replies, topReplyList holds 3 and the new row goes to index 3. A closed block
            // shows only the title, so the index is 1. With no pinned rows it goes to index 0.
            if (topReplyList != null && topReplyList.size() > 0) {
                int size = topReplyList.size();
                if (!replyAdapter.isTopReplyOpen()) {
                    size = 1;
                }
                newList.add(size, info);
            } else {
                newList.add(0, info);
            }

            if (tempReplyList == null)
                tempReplyList = new ArrayList<SubjectReplyInfoImpl>();
            // Recorded so that a "down" reload during the upload puts the placeholder back.
            tempReplyList.add(info);
            tvEmpty.setVisibility(View.GONE);
            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();
            final ContentProcessers pros = replyAdapter.getContentProcessers();
            // The processor is cached under "replyInfo_" plus the placeholder id, for example
            // "replyInfo_-2", so the row's view and the upload share one processor.
            final String key = "replyInfo_" + tempPostId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0,
                    tempPostId, UIReplyItemContentView.ViewType.TYPE1, atts);
            final int finalPostId = tempPostId;

            // The one-second Handler delay is posted to the calling thread's looper, the main
            // thread here, and gives the list time to bind the new row before the upload starts.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros
                            .buildProcesser(key, pargs);
                    processer
                            .setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(
                                    0, "提交回复", new long[0]) {

                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected void onPostExecute() {
                                    // Removes the placeholder with the matching id. At most one
                                    // entry is removed.
                                    if (tempReplyList != null) {
                                        int size = tempReplyList.size();
                                        for (int i = 0; i < size; i++) {
                                            if (tempReplyList.get(i)
                                                    .getReplyid() == finalPostId) {
                                                tempReplyList.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    String attIds = processer
                                            .getUploadSuccessFileIds();
                                    String[] localPaths = processer
                                            .getUploadSuccessFileLocalPaths();
                                    // The reply is submitted only if at least one file uploaded.
                                    // It uses the text in the reply bar when the upload finishes,
                                    // not when the files were picked.
                                    if (attIds.length() > 0) {
                                        String content = sendReplyView.getEditText().getText().toString();
                                        submitReply(content, attIds, localPaths, sendReplyView.canSendSms(), sendReplyView.getSmsSelectedUserids());
                                    }
                                }
                            });
                    processer.uploadFiles();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Cached content processors belong to the views being destroyed.
        if (replyAdapter != null) {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        try {
            // Unregistering can throw, for example when registration never happened, and the error
            // is ignored.
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {
        }
        // Saves the unsent text under the same key the draft was restored from in initSendBarView.
        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1",
                subjectInfoImpl.getId() + "", sendReplyView.getEditText()
                        .getText().toString());
        super.onDestroy();
    }

    /**
     * Handles the adapter's long-press menu for one reply. Some actions finish here (copy, zoom,
     * report, share, favorite). Others open SubjectReplyRefAddActivity, and delete, pin, unpin,
     * re-post and cancel re-post first ask for confirmation and then run in SubmitOperator.
     */
    @Override
    public void onPopMenuClickListener(final SubjectReplyInfoImpl info,
                                       final int position, int btnId) {
        switch (btnId) {
            case R.id.textview_menu_dashang:
                // Tipping goes through three checks. The current user's agreement flag 0 offers
                // the agreement screen. The target's agreement 0 reports the failed attempt and
                // shows a notice. Otherwise the tip dialog opens and, when it finishes, adds one
                // to the tip count of the reply at the given position.
                if (agreement == 0) {
                    String tip2 = "您还未同意微令打赏及抢红包功能使用协议，暂时不能使用该功能。请先同意使用协议。";
                    MingPianChiNoAgreeDialog mMingPianChiEnterDialog2 = new MingPianChiNoAgreeDialog(context,
                            "我要参加\n(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {

                        @Override
                        public void onOk() {
                            Intent i = new Intent(context, MingPianChiXieYiActivity.class);
                            i.putExtra("intentFrom", "tongyixieyi");
                            startActivity(i);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    mMingPianChiEnterDialog2.show();
                } else if (info.agreement == 0) {

                    dashangShiBai(info.getUserid());

                    MingPianChiEnterDialog mMingPianChiEnterDialog = new MingPianChiEnterDialog(context, "知道了", null, "很抱歉！该用户目前还未签署《微令打赏及抢红包功能使用协议》，暂时不能接受打赏，您快去提醒他签署协议吧。", false,
                            true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
                        @Override
                        public void onOk() {

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    mMingPianChiEnterDialog.setTitleCenter(false);
                    mMingPianChiEnterDialog.show();
                } else {
                    DaShangDialog.getInstance(position, info, subjectInfoImpl, new DaShangDialog.OnDaShangDialogListener() {
                        @Override
                        public void onDaShangFinish(int replyPosition) {
                            SubjectReplyInfoImpl replyInfoImpl = replyAdapter.getItem(replyPosition);
                            replyInfoImpl.gratuitynumber += 1;
                            replyAdapter.notifyDataSetChanged();
                        }
                    }).show(getActivity().getSupportFragmentManager(), "tag2");
                }
                break;

            // The report address is a prefix, then the subject id, then the reply id, separated by
            // slashes. The reporter and the reported user ids are passed as strings.
            case R.id.textview_menu_report: {
                boolean isYantao = false;
                Intent intent = new Intent(context, ReportActivity.class);
                String address = "";
                if (isYantao) {
                    address = "研讨/";
                } else {
                    address = "商谈/";
                }
                address = address + info.getSubjectid() + "/"
                        + info.getReplyid();
                intent.putExtra("name", info.getUsername());
                intent.putExtra("address", address);
                intent.putExtra("informant", "" + iUserId);
                intent.putExtra("informer", "" + info.getUserid());
                context.startActivity(intent);
            }
            break;
            case R.id.textview_menu_zoom:
                Intent i = new Intent(context, ShowLargeTextActivity.class);
                i.putExtra("showText", info.getContent());
                context.startActivity(i);
                break;
            // Empty content is not copied; an error tip is shown instead.
            case R.id.textview_content_menu_copy:
                ClipboardManager cmb = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                if (info.getContent() == null || "".equals(info.getContent())) {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
                } else {
                    cmb.setPrimaryClip(ClipData.newPlainText("data",
                            info.getContent()));
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
                }
                break;
            case R.id.textview_content_menu_delete:
                showDeleteReplyConfirmDialog(info, position, btnId);
                break;
            // Re-posting is refused when the reply is already the first row. That is the case when
            // its id equals the first row's baseid, or when both share a nonzero baseid. Otherwise
            // control falls through to the shared confirmation dialog below.
            case R.id.textview_reply_content_menu_top:
                if (info.getReplyid() == replyAdapter.getItem(0).getBaseid()
                        || (info.getBaseid() == replyAdapter.getItem(0).getBaseid() && info.getBaseid() != 0)) {
                    Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 否则继续弹出确认框
            case R.id.textview_reply_content_menu_untop:
            case R.id.textview_reply_content_menu_holdup:
            case R.id.textview_reply_content_menu_unholdup:
                showOtherReplyConfirmDialog(info, position, btnId);
                break;
            // Quote, comment and edit all open SubjectReplyRefAddActivity with the reply and the
            // menu id as the "type" extra. That activity chooses the mode, and a result comes back
            // through the reload broadcast.
            case R.id.textview_reply_content_menu_reference:
                Intent i1 = new Intent();
                i1.setClass(context, SubjectReplyRefAddActivity.class);
                i1.putExtra("replyInfoImpl", info);
                i1.putExtra("type", R.id.textview_reply_content_menu_reference);
                context.startActivity(i1);
                break;
            case R.id.textview_reply_content_menu_comment:
                Intent i2 = new Intent();
                i2.setClass(context, SubjectReplyRefAddActivity.class);
                i2.putExtra("replyInfoImpl", info);
                i2.putExtra("type", R.id.textview_reply_content_menu_comment);
                context.startActivity(i2);
                break;
            case R.id.textview_content_menu_edit:
                Intent i3 = new Intent();
                i3.setClass(context, SubjectReplyRefAddActivity.class);
                i3.putExtra("replyInfoImpl", info);
                i3.putExtra("type", R.id.textview_content_menu_edit);
                context.startActivity(i3);

                break;
            // A re-post is shared by its baseid, so the original reply is shared. Any other reply
            // is shared by its own id.
            case R.id.textview_reply_content_menu_share:
                InnerShareInfo innerShareInfo = new InnerShareInfo();
                innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
                if (info.getBaseid() != 0) {
                    innerShareInfo.setSourceId(info.getBaseid());
                } else {
                    innerShareInfo.setSourceId(info.getReplyid());
                }
                DialogShare.getInstance("share_workrequest", innerShareInfo)
                        .show(context.getSupportFragmentManager(), "innershare");
                break;
            // The first favorite parameter is picked by the static SubjectListActivity.ModID: 23
            // gives 13, 29 gives 23 and 35 gives 32. Any other ModID runs the task with null
            // parameters.
            case R.id.textview_reply_content_menu_addenshrineinfo:
                AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(
                        getActivity());
                Integer[] params = null;
                if (SubjectListActivity.ModID == 23) {
                    params = new Integer[2];
                    params[0] = 13;
                    params[1] = info.getReplyid();
                } else if (SubjectListActivity.ModID == 29) {
                    params = new Integer[2];
                    params[0] = 23;
                    params[1] = info.getReplyid();
                } else if (SubjectListActivity.ModID == 35) {
                    params = new Integer[2];
                    params[0] = 32;
                    params[1] = info.getReplyid();
                }
                addEnshrineInfoTask.executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR, params);
                break;
            default:
                break;
        }
    }

    private String ssurl = "/Api/Card/RecordGratuityFailJson";

    private String ssTAG = "dashangShiBai";

    /**
     * Records the failed tip attempt for the target user on the server. The response is ignored.
     */
    private void dashangShiBai(int toUserId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("toUserId", "" + toUserId);
        NetManager netManager = new NetManager(context);
        netManager.get(ssTAG, ssurl, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 删除回复提示窗
     */
    public void showDeleteReplyConfirmDialog(final SubjectReplyInfoImpl info, final int position, final int btnId) {
        // The floor number shown is the original's when this row is a re-post with its base
        // loaded; a re-post of floor 7 asks about floor 7.
        int n = info.getGlobalno();
        if (info.getBaseid() != 0) {
            if (info.getBaseReplyInfoImpl() != null) {
                SubjectReplyInfoImpl reply = info.getBaseReplyInfoImpl();
                n = reply.getGlobalno();
            }
        }

        DialogTitleWithContent
                .getInstance(
                        "提示",
                        "是否删除第" + n + "条回复？",
                        new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                // 提交任务
                                new SubmitOperator(info, position, btnId)
                                        .executeOnExecutor(
                                                ThreadUtils.SERIAL_EXECUTOR);
                            }
                        }).show(getFragmentManager(), "DialogFragmentChat");
    }


    /**
     * 其它回复操作，如重发、取消重发
     */
    public void showOtherReplyConfirmDialog(final SubjectReplyInfoImpl info,
                                            final int position, final int btnId) {

        // Uses the same base-reply rule for the floor number and picks the dialog text from the
        // menu id. All four actions then run in one SubmitOperator on the serial executor.
        SubjectReplyInfoImpl reply = info;
        if (info.getBaseid() != 0) {
            if (info.getBaseReplyInfoImpl() != null)
                reply = info.getBaseReplyInfoImpl();
        }
        int n = reply.getGlobalno();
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
        DialogTitleWithContent.getInstance(title, content,
                new DialogTitleWithContent.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick() {
                        // 提交任务
                        new SubmitOperator(info, position, btnId)
                                .executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(),
                "DialogFragmentChat");
    }


    String repliesUrl = "/api/subject/GetSubjectReply";

    /**
     * Builds the list request. A "down" load sends pullType 1, minId 0, maxId 0 and page 0. An
     * "up" load sends pullType -1, the smallest reply id stored locally for the subject, and the
     * current page. maxTime is the newest local reply time. moduleid maps to mod 35→2, 23→0, 29→1.
     * A network error ends the refresh, enables pull-down only, clears isLoading and shows a
     * toast.
     */
    private void LoadHttReply() {


        HashMap<String, String> params = new HashMap<>();
        params.put("subjectId", "" + subjectInfoImpl.getId());
        params.put("userId", "" + singleUserId);

        ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
        int maxId = 0;
        if (pullType.equals("down")) {
            page = 0;
        }
        String maxUpdateTime = replyProvider.getMaxReplyTime(subjectInfoImpl.getId());
        // With a member filter, userId is sent as 0 and the member goes in queryUserId instead.
        if (singleUserId != 0) {
            params.put("userId", "0");
            params.put("queryUserId", "" + singleUserId);
        }
        int minId = replyProvider.getMinReplyId(subjectInfoImpl.getId());
        if (pullType.equals("down")) {
            params.put("pullType", "1");
            minId = 0;
            maxId = 0;
        } else {
            params.put("pullType", "-1");

        }
        params.put("maxTime", maxUpdateTime);
        params.put("maxId", "" + maxId);
        params.put("minId", "" + minId);
        params.put("pageSize", "" + pageSize);
        params.put("page", "" + page);

        if (moduleid == 35) {
            params.put("mod", "2");
        } else if (moduleid == 23) {
            params.put("mod", "0");
        } else if (moduleid == 29) {
            params.put("mod", "1");
        }
        NetManager netManager = new NetManager(context);
        netManager.get("taskReplies", repliesUrl, params,
                new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        new LoadHttpReplyTask(res).executeOnExecutor(
                                ThreadUtils.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(Response<String> response) {
                        replyListView.onRefreshComplete();
                        replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        progress_bar_pb.setVisibility(View.GONE);
                        isLoading = false;
                        Toast toast = Toast.makeText(getActivity(), "网络断开连接", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
    }

    /**
     * 收集回复、评论、引用的附件id并从服务器加载附件
     */
    private void loadRemoteAtts(List<SubjectReplyInfoImpl> lists) {
        // Collects attachment ids from each reply, its comments, its quoted replies, and its base
        // reply with that base's comments and quotes. It also attaches the base reply object to
        // each re-post as it goes. The trailing comma is trimmed. The download runs only when the
        // XMPP connection is connected and authenticated after xmppPreExecute. It is called only
        // from doInBackground, since it queries the database and the network.
        ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
        StringBuffer attIdsSb = new StringBuffer();
        for (SubjectReplyInfoImpl info : lists) {
            attIdsSb.append(info.getAttids()).append(",");
            setCommentAndRefernce(attIdsSb, info);
            if (info.getBaseid() != 0) {
                SubjectReplyInfoImpl topinfo = replyProvider
                        .getRequestReplyAndUserById(info.getBaseid());
                if (topinfo != null) {
                    attIdsSb.append(topinfo.getAttids()).append(",");
                    setCommentAndRefernce(attIdsSb, topinfo);
                }
                // The base is set even when the lookup returns null, so a missing original leaves
                // getBaseReplyInfoImpl null.
                info.setBaseReplyInfoImpl(topinfo);
            }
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
     * 读取回复的评论和引用回复，并收集它们的附件id
     */
    private void setCommentAndRefernce(StringBuffer attIdsSb, SubjectReplyInfoImpl info) {
        // Reads each reply's comments and quoted replies from local storage, attaches them to the
        // reply objects, and appends their attachment ids to the shared buffer. A null reply is
        // skipped.
        if (info != null) {
            ISubjectCommentProvider requestCommentProvider = new SubjectCommentProviderImpl();
            ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            DbResult<SubjectCommentInfoImpl> commentsDb = requestCommentProvider
                    .getCommentsAndUser(info.getReplyid());
            List<SubjectCommentInfoImpl> comms = commentsDb.getList();
            if (comms != null) {
                for (SubjectCommentInfoImpl com1 : comms) {
                    attIdsSb.append(com1.getAttids()).append(",");
                }
                info.setComments(comms);
            }
            if (!Util.isNullOrEmpty(info.getRefids())) {
                List<SubjectReplyInfoImpl> refList = replyProvider
                        .getRequestReplies(info.getRefids());
                for (SubjectReplyInfoImpl refr : refList) {
                    attIdsSb.append(refr.getAttids()).append(",");
                    List<SubjectCommentInfoImpl> tcomms = requestCommentProvider
                            .getCommentsAndUser(refr.getReplyid()).getList();
                    if (tcomms != null) {
                        for (SubjectCommentInfoImpl com1 : tcomms) {
                            attIdsSb.append(com1.getAttids()).append(",");
                        }
                    }
                    refr.setComments(tcomms);
                }
                info.setRefReplies(refList);
            }
        }
    }

    /**
     * 从本地读取回复及其评论的附件
     */
    private void setAtts(SubjectReplyInfoImpl info) {
        // Runs after loadRemoteAtts, so the attachment rows it downloaded can be read from local
        // storage for the reply and its comments.
        List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttids());
        info.setAttachments(fatts);
        if (info.getComments() != null) {
            for (SubjectCommentInfoImpl com1 : info.getComments()) {
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com1.getAttids());
                com1.setAttachments(catts);
            }
        }
    }


    /**
     * 跳楼层
     */
    class JumpToRepliesTask extends
            AsyncTask<Void, Void, List<SubjectReplyInfoImpl>> {

        /**
         * Parsed jump response, taken from the HTTP callback and read in doInBackground.
         */
        private NetManager.JSONResult jsonResult;
        private int jumpNo;

        public JumpToRepliesTask(NetManager.JSONResult res, int jumpNo) {
            jsonResult = res;
            this.jumpNo = jumpNo;
        }

        /**
         * Runs on the main thread. The list is replaced with the result and scrolled so that the
         * row whose global number equals jumpNo sits at the top. When no row matches, the list
         * stays at the top. An empty result leaves the list as it was and clears isJump.
         */
        @Override
        protected void onPostExecute(
                List<SubjectReplyInfoImpl> result) {
            isLoading=false;
            replyListView.onRefreshComplete();
            // 判断回复列表
            if (result != null && result.size() > 0) {
                replyAdapter.clear();
                replyAdapter.getList().addAll(result);
                replyAdapter.notifyDataSetChanged();

                for (int i = 0; i < result.size(); i++) {
                    if (jumpNo == result.get(i).getGlobalno()) {
                        replyListView.getRefreshableView().getWrappedList()
                                .setSelectionFromTop(i, 0);
                        break;
                    }
                }
            } else {
                isJump = false;
            }
            super.onPostExecute(result);
        }

        /**
         * Writes the server's replies, comments and users into local storage, fills in
         * attachments, quotes and base replies, and returns the parsed server rows rather than a
         * local page. Attachment rows in this response are not stored here, unlike
         * LoadHttpReplyTask.
         */
        @Override
        protected List<SubjectReplyInfoImpl> doInBackground(
                Void... params) {
            ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<SubjectReplyInfoImpl> replyList = new ArrayList<SubjectReplyInfoImpl>();
            List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
            JSONObject jsonObj = jsonResult.getJSONObject();
            JSONArray rreplies = jsonObj.getJSONArray("replys");
            if (rreplies != null && rreplies.size() > 0) {
                ArrayList<SubjectReplyInfoBean> rs = (ArrayList<SubjectReplyInfoBean>) JSON
                        .parseArray(JSON.toJSONString(rreplies),
                                SubjectReplyInfoBean.class);
                ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
                for (SubjectReplyInfoBean rb : rs) {
                    // Each reply's stored comments are deleted before the server's comments are
                    // written, so comments deleted on the server do not survive locally.
                    cProvider.deleteRequestComments(rb.getReplyid());
                    replyList.add(rb.convertTo(subjectInfoImpl.getId()));
                    List<SubjectCommentInfoBean> crs = rb
                            .getSubjectcomment();
                    if (crs != null && crs.size() > 0) {
                        for (SubjectCommentInfoBean cib : crs) {
                            comments.add(cib.convertTo(rb.getReplyid()));
                        }
                    }
                    UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserId());
                    user.setAvatar(rb.getAvatar());
                    user.setUserName(rb.getUserName());
                    user.setSex(rb.getSex());
                    users.add(user);
                }
                if (replyList.size() > 0) {
                    replyProvider.updateRequestReplies(replyList);
                }
                if (comments.size() > 0) {
                    cProvider.updateRequestComments(comments);
                }
                if (users.size() > 0) {
                    userProvider.updateUsers(users);
                }
            }

            // 读取附件
            loadRemoteAtts(replyList);
            // Attachments are filled in at three levels: the reply, its base reply with the base's
            // quotes, and the reply's own quotes. Each row also gets its author's role name.
            for (SubjectReplyInfoImpl info : replyList) {
                setAtts(info);
                if (info.getBaseReplyInfoImpl() != null) {
                    SubjectReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    if (binfo.getRefReplies() != null) {
                        List<SubjectReplyInfoImpl> refList = binfo
                                .getRefReplies();
                        for (SubjectReplyInfoImpl refr : refList) {
                            setAtts(refr);
                        }
                    }
                }
                if (info.getRefReplies() != null) {
                    List<SubjectReplyInfoImpl> refList = info.getRefReplies();
                    for (SubjectReplyInfoImpl refr : refList) {
                        setAtts(refr);
                    }
                }
                info.setUserStateName(getUserStateName(info.getUserid()));
            }
            return replyList;
        }
    }

    /**
     * 加载回复
     */
    class LoadHttpReplyTask extends
            AsyncTask<Void, Void, List<SubjectReplyInfoImpl>> {

        /**
         * Parsed list response. onPreExecute prepares mMinReplyId, doInBackground stores and
         * re-reads rows, and onPostExecute updates the adapter.
         */
        private NetManager.JSONResult jsonResult;

        public LoadHttpReplyTask(NetManager.JSONResult res) {
            jsonResult = res;
        }

        @Override
        protected void onPreExecute() {
            // An "up" load bounds the local query by the last row's reply id; a last row of 120
            // limits the next page with 120. An empty adapter leaves the previous value.
            if (pullType.equals("down")) {
                mMinReplyId = Integer.MAX_VALUE;
            } else {
                if (replyAdapter.getList().size() > 0) {
                    mMinReplyId = replyAdapter.getList()
                            .get(replyAdapter.getCount() - 1).getReplyid();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(
                List<SubjectReplyInfoImpl> result) {
            // The refresh state and the load flag are cleared before anything else, so the early
            // return for an empty "up" page still frees the next load.
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;
            // An empty older page shows a notice and leaves the list as it was, without moving
            // page forward.
            if (pullType.equals("up")) {
                if (result != null && result.size() > 0) {
                    page++;
                } else {
                    Toast toast = Toast.makeText(context, "已加载全部数据",
                            Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }
            // A "down" load rebuilds the list. With pinned rows, a synthetic title row is placed
            // first in both topReplyList and the result, and its text counts the pinned rows
            // before the insert: two pinned replies show 2, and topReplyList then holds 3.
            if (pullType.equals("down")) {
                replyAdapter.clear();
                replyListView.getRefreshableView().setRefreshAdapter(true);
                if (topReplyList != null && topReplyList.size() > 0) {
                    SubjectReplyInfoImpl replyInfoImpl = new SubjectReplyInfoImpl();
                    replyInfoImpl.setShouldTopTitleDisplay(1);
                    replyInfoImpl.setIstop(1);
                    replyInfoImpl.setShouldTopDisplay(1);
                    replyInfoImpl.setContent("置顶回复(" + topReplyList.size() + ")");
                    topReplyList.add(0, replyInfoImpl);
                    replyAdapter.setTopReplyList(topReplyList);
                    result.add(0, replyInfoImpl);
                }
            }
            // Local placeholders that are still uploading are put back in on every down reload, ahead
            // of the server rows. Without this, a refresh during an upload would hide them.
            if (tempReplyList != null && pullType.equals("down"))
                replyAdapter.addAll(tempReplyList);
            // An "up" result is appended after the existing rows.
            replyAdapter.addAll(result);
            replyAdapter.setDefaultReplyOpen();
            // Pulling up for older rows is enabled only once the list has rows.
            if (replyAdapter.getList().size() <= 0) {
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                replyListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // The jump-to-floor label appears at 10 or more rows; the title row and placeholders
            // count.
            if (replyAdapter.getList().size() < 10) {
                tiao_tip.setVisibility(View.GONE);
            } else {
                tiao_tip.setVisibility(View.VISIBLE);
            }

            // The empty sentinel is added only when nothing else is listed and is removed on any
            // later non-empty result.
            if (replyAdapter.getCount() == 0) {
                replyAdapter.add(emptyInfoImpl);
            } else {
                replyAdapter.remove(emptyInfoImpl);
            }
            replyAdapter.notifyDataSetChanged();
            if (pullType.equals("down")) {
                // Only a "down" load scrolls to the top; an "up" load keeps the user's position.
                replyListView.getRefreshableView().setSelection(0);
            }
            super.onPostExecute(result);
        }

        /**
         * Stores the server page (comments replaced per reply, replies, users, attachment rows)
         * and then reads the page back from local storage. The local copy, not the response, is
         * the source of what is shown.
         */
        @Override
        protected List<SubjectReplyInfoImpl> doInBackground(
                Void... params) {

            ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<SubjectReplyInfoImpl> replyList = new ArrayList<SubjectReplyInfoImpl>();
            List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
            JSONObject jsonObj = jsonResult.getJSONObject();
            JSONArray rreplies = jsonObj.getJSONArray("replys");

            if (rreplies != null && rreplies.size() > 0) {
                ArrayList<SubjectReplyInfoBean> rs = (ArrayList<SubjectReplyInfoBean>) JSON
                        .parseArray(JSON.toJSONString(rreplies), SubjectReplyInfoBean.class);
                ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
                List<AttachmentInfoImpl> attImpls = new ArrayList<AttachmentInfoImpl>();
                for (SubjectReplyInfoBean rb : rs) {
                    cProvider.deleteRequestComments(rb.getReplyid());
                    replyList.add(rb.convertTo(subjectInfoImpl.getId()));
                    List<SubjectCommentInfoBean> crs = rb.getSubjectcomment();
                    if (crs != null && crs.size() > 0) {
                        for (SubjectCommentInfoBean cib : crs) {
                            comments.add(cib.convertTo(rb.getReplyid()));
                            if (cib.getAtts() != null && cib.getAtts().size() > 0) {
                                for (AttBean ab : cib.getAtts()) {
                                    ab.setModule(moduleid);
                                    attImpls.add(ab.convertTo());
                                }
                            }
                        }
                    }
                    UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserId());
                    user.setAvatar(rb.getAvatar());
                    user.setUserName(rb.getUserName());
                    user.setSex(rb.getSex());
                    users.add(user);
                    if (rb.getAtts() != null
                            && rb.getAtts().size() > 0) {
                        for (AttBean ab : rb.getAtts()) {
                            ab.setModule(moduleid);
                            attImpls.add(ab.convertTo());
                        }
                    }
                }

                // All stored attachments of this module are deleted before the new ones are
                // written. This happens only when the response carries at least one attachment.
                if (attImpls.size() > 0) {
                    AttachmentProviderImpl dbProvider = new AttachmentProviderImpl();
                    dbProvider.deleteAttsBy(moduleid);
                    // 插入附件
                    dbProvider.updateAtts(attImpls);
                }

                if (replyList.size() > 0) {
                    replyProvider.updateRequestReplies(replyList);
                }
                if (comments.size() > 0) {
                    cProvider.updateRequestComments(comments);
                }
                if (users.size() > 0) {
                    userProvider.updateUsers(users);
                }

            }

            // Each returned row gets its author's role name and a new header id.
            List<SubjectReplyInfoImpl> tempRepliesList = loadReplyFromLocal(mMinReplyId);
            if (tempRepliesList != null) {
                for (SubjectReplyInfoImpl info : tempRepliesList) {
                    info.setUserStateName(getUserStateName(info.getUserid()));
                    info.headerId = headerId++;
                }
            }
            return tempRepliesList;
        }

        /**
         * A "down" load first refreshes topReplyList with the first local query and puts its
         * non-deleted rows at the head of the result. That is why the title row is inserted at
         * index 0 and the pinned rows follow it. The second query adds up to pageSize rows bounded
         * by replyId and filtered by singleUserId. Attachments are filled in as in
         * JumpToRepliesTask.
         */
        protected List<SubjectReplyInfoImpl> loadReplyFromLocal(
                int replyId) {

            ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            List<SubjectReplyInfoImpl> allReplyList = new ArrayList<SubjectReplyInfoImpl>();

            if (pullType.equals("down")) {
                if (topReplyList != null) {
                    topReplyList.clear();
                }
                DbResult<SubjectReplyInfoImpl> repliesdb = replyProvider
                        .getRequestReplies(requestId, replyId, 1,
                                0, 0, true, singleUserId);
                topReplyList = repliesdb.getList();
                if (topReplyList != null && topReplyList.size() > 0) {
                    for (SubjectReplyInfoImpl info : topReplyList) {
                        if (info.getIsdel() != 1)
                            allReplyList.add(info);
                    }
                }
            }
            DbResult<SubjectReplyInfoImpl> repliesdb = replyProvider
                    .getRequestReplies(requestId, replyId, 0,
                            1, pageSize, true, singleUserId);
            if (repliesdb.getList() != null)
                allReplyList.addAll(repliesdb.getList());

            // 读取附件
            loadRemoteAtts(allReplyList);
            for (SubjectReplyInfoImpl info : allReplyList) {
                setAtts(info);
                if (info.getBaseReplyInfoImpl() != null) {
                    SubjectReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    if (binfo.getRefReplies() != null) {
                        List<SubjectReplyInfoImpl> refList = binfo
                                .getRefReplies();
                        for (SubjectReplyInfoImpl refr : refList) {
                            setAtts(refr);
                        }
                    }
                }
                if (info.getRefReplies() != null) {
                    List<SubjectReplyInfoImpl> refList = info.getRefReplies();
                    for (SubjectReplyInfoImpl refr : refList) {
                        setAtts(refr);
                    }
                }
            }
            return allReplyList;
        }

    }

    /**
     * Runs one confirmed operation (delete, pin, unpin, re-post or cancel re-post) as an XMPP IQ
     * request in the background, then updates the list on the main thread. Success is recognized
     * by a marker substring that the success strings below contain and the default failure strings
     * do not.
     */
    class SubmitOperator extends AsyncTask<String, Void, String> {

        private CProgressDialog dialog;
        private final SubjectReplyInfoImpl info;
        private final int position;
        private final int btnId;
        /**
         * Target id of the operation. For a re-post whose base reply is loaded it is the
         * original's id, so re-post 50 of reply 12 operates on 12. Cancel re-post ignores it and
         * uses the row's own id.
         */
        private int replyId;
        private PacketCollector collector;

        public SubmitOperator(SubjectReplyInfoImpl info, int position,
                              int btnId) {
            this.info = info;
            this.position = position;
            this.btnId = btnId;
            replyId = info.getReplyid();
            if (info.getBaseid() != 0) {
                if (info.getBaseReplyInfoImpl() != null) {
                    SubjectReplyInfoImpl reply = info.getBaseReplyInfoImpl();
                    replyId = reply.getReplyid();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog stays up for the whole request.
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // On success, what happens depends on the action. Cancel re-post marks only this row
            // deleted. Delete marks or removes related rows and reloads. Pin and unpin update the
            // row's istop and broadcast a reload. Re-post only broadcasts. Any other result text
            // is shown as an error tip.
            dialog.dismiss();
            if (result.contains("成功")) {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
                        result);
                List<SubjectReplyInfoImpl> lists = replyAdapter.getList();
                if (btnId == R.id.textview_reply_content_menu_untop) {// 取消重发
                    info.setIsdel(1);
                    replyAdapter.notifyDataSetChanged();
                } else if (btnId == R.id.textview_content_menu_delete) {
                    Iterator<SubjectReplyInfoImpl> it = lists.iterator();
                    while (it.hasNext()) {
                        SubjectReplyInfoImpl ri = it.next();
                        if (info.getBaseReplyInfoImpl() != null) {
                            int bReplyId = info.getBaseReplyInfoImpl().getReplyid();
                            if (ri.getBaseReplyInfoImpl() != null) {
                                if (ri.getBaseReplyInfoImpl().getReplyid() == bReplyId) {
                                    ri.setIsdel(1);
                                }
                            } else {
                                if (ri.getReplyid() == bReplyId) {
                                    ri.setIsdel(1);
                                }
                            }
                        } else {
                            if (ri.getBaseReplyInfoImpl() != null) {
                                if (ri.getBaseReplyInfoImpl().getReplyid() == info.getReplyid()) {
                                    it.remove();
                                }
                            }
                        }
                        List<SubjectReplyInfoImpl> refReplies = ri.getRefReplies();
                        if (refReplies != null) {
                            SubjectReplyInfoImpl trs = null;
                            for (SubjectReplyInfoImpl rs : refReplies) {
                                if (rs.getReplyid() == replyId) {
                                    trs = rs;
                                    break;
                                }
                            }
                            if (trs != null)
                                refReplies.remove(trs);
                        }
                    }
                    info.setIsdel(1);
                    replyAdapter.notifyDataSetChanged();
                    // After deleting, the list reloads from the top unless a load is already
                    // running.
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else {
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    if (btnId == R.id.textview_reply_content_menu_top) {
                    } else if (btnId == R.id.textview_reply_content_menu_holdup) {
                        info.setIstop(1);
                    } else {
                        info.setIstop(0);
                    }
                    intent.putExtra("replyInfoImpl", info);
                    context.sendBroadcast(intent);
                }

            } else {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
                        result);
            }
        }


        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            // Each menu id maps to one request. An id not listed returns an empty string, which
            // onPostExecute shows as an error tip.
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
                    msg = submitDelete(info.getReplyid(), "deleteTop");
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
         * Sends a "del" IQ and waits up to Smack's reply timeout. The collector is cancelled in
         * finally whether sending succeeds or throws. After a non-error response, "deleteTop"
         * removes only that local row, while "deleteOrig" removes every local row sharing the base
         * id (the row's baseid, or replyId for an original) and then the row itself. No
         * connection, a timeout or an error response all give the failure text.
         */
        private String submitDelete(final int replyId, final String deleteType) {
            XmppManager xm = XmppManager.getInstance();

            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
                collector = conn.createPacketCollector(
                        new PacketIDFilter(packet.getPacketID())
                );

                SubjectRepliesInfo replies = new SubjectRepliesInfo();
                packet.setType(IQ.IqType.SET);
                // 设置action
                replies.setAction("del");
                SubjectReplyInfo reply = new SubjectReplyInfo();
                reply.setId(replyId);
                replies.setReply(reply);
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());
                    ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();

                    if (deleteType.equals("deleteTop")) {
                        replyProvider.deleteRequestReply(replyId);
                        return "取消重发成功";
                    } else {
                        if (info.getBaseid() != 0) {
                            replyProvider.deleteAllSameBaseIdReplies(info
                                    .getBaseid());
                        } else {
                            replyProvider.deleteAllSameBaseIdReplies(replyId);
                        }
                        replyProvider.deleteRequestReply(replyId);
                        return "删除回复成功";
                    }
                }
            }
            return "删除回复失败";
        }

        /**
         * Sends an "admintop" IQ with the pin flag, 1 to pin and 0 to unpin. The failure text is
         * the same for both directions.
         */
        private String submitHoldUp(final int isStop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
                collector = conn.createPacketCollector(
                        new PacketIDFilter(packet.getPacketID())
                );

                SubjectRepliesInfo replies = new SubjectRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setAction("admintop");// 管理员置顶
                SubjectReplyInfo reply = new SubjectReplyInfo();
                reply.setId(replyId);
                reply.setIsTop(isStop);
                replies.setReply(reply);
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());

                    return isStop == 1 ? "置顶成功" : "取消置顶成功";
                }
            }

            return "置顶失败";
        }


        /**
         * Sends a "top" IQ with the subject id and the target id. An error response that carries a
         * non-empty message returns that message, and onPostExecute shows it as the tip.
         */
        private String submitTotop(final int isTop) {
            XmppManager xm = XmppManager.getInstance();

            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
                collector = conn.createPacketCollector(
                        new PacketIDFilter(packet.getPacketID())
                );

                SubjectRepliesInfo replies = new SubjectRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setAction("top");
                SubjectReplyInfo reply = new SubjectReplyInfo();
                reply.setRequestId(info.getSubjectid());
                reply.setId(replyId);

                replies.setReply(reply);
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());

                    if (isTop == 1) {
                        return "重发成功";
                    } else {
                        return "取消重发成功";
                    }
                } else if (response != null
                        && response.getType() == IQ.IqType.ERROR) {
                    String message = null;
                    try {
                        message = response.getError().getMessage();
                    } catch (Exception e) {
                        // 获取错误信息出现问题
                        e.printStackTrace();
                    }
                    if (message != null && !"".equals(message))
                        return message;
                }
            }
            return isTop == 1 ? "重发失败" : "取消重发失败";
        }
    }

    /**
     * Returns the role name of the first role whose user list contains the id, following the map's
     * iteration order, or an empty string when the user is in no role.
     */
    public String getUserStateName(int userId) {
        String ret = "";
        Map<Integer, List<SubjectUserInfoImpl>> roles = subjectInfoImpl
                .getUsers();
        Set<Integer> keys = roles.keySet();
        Iterator<Integer> it = keys.iterator();
        while (it.hasNext()) {
            Integer r = it.next();
            List<SubjectUserInfoImpl> users = roles.get(r);
            if (users == null)
                continue;
            Iterator<SubjectUserInfoImpl> iterator = users.iterator();

            while (iterator.hasNext()) {
                SubjectUserInfoImpl t = iterator.next();
                if (t.getUserId() == userId) {
                    ret = SubjectInfoImpl.getUserRoleName(r);
                    return ret;
                }
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        // Audio playing in the list is stopped when the fragment pauses.
        if (replyAdapter != null) {
            replyAdapter.stopMediaPlay();
        }
        super.onPause();
    }


    /**
     * The new subject replaces the field first, because every call after it reads the field.
     * setSendReplyViewVisibile reads the user state, so it runs after the subject state has been
     * copied into the user state. A null argument changes nothing.
     */
    public void refreshSubjectInfo(SubjectInfoImpl subjectInfoImpl) {
        if (subjectInfoImpl != null) {
            this.subjectInfoImpl = subjectInfoImpl;
            checkSpeakerAuth();
            initSingleTaskUserView();
            replyAdapter.setRequestInfoImpl(subjectInfoImpl);
            atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);
            setSubjectInfoImplUserState(subjectInfoImpl.getState());
            setSendReplyViewVisibile(subjectInfoImpl.getState());
        }
    }


    /**
     * Must be called after onCreateView, because the adapter is dereferenced without a null check.
     */
    public void setIsGrabRedPacket(boolean isGrabRedPacket) {
        this.isGrabRedPacket = isGrabRedPacket;
        replyAdapter.setIsGrabRedPacket(isGrabRedPacket);
    }
}
