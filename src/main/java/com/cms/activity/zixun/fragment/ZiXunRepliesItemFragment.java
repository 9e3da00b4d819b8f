/*
 * Shows and manages the reply thread of one consultation inside ZiXunDetailActivity. It loads
 * pages of replies over HTTP, enriches them on a background thread and feeds them to
 * ZiXunReplyAdapter. It also sends new replies, with or without attachments, and runs the
 * per-reply menu actions: quote, comment, edit, delete, resend, cancel resend, copy, zoom and
 * favourite. Loaded data goes from LoadHttReply to the network callback, which parses a
 * ZixunReplyBean, then to LoadHttpReplyTask, which links attachments, base replies, quoted replies
 * and user records, and finally into the adapter list on the UI thread. Pull gestures, broadcasts
 * and the unread banner set the shared isLoading flag before a load and skip loading while it is
 * set. A successful send or menu action broadcasts MOS_ACTION_REQUEST_REPLY_REFLASH, which this
 * fragment's own receiver turns into a reload.
 */
package com.cms.activity.zixun.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunReplyRefAddActivity;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.adapter.AtUsers;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogReplyNumJump;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;

/**
 * Receives menu clicks from the adapter (wired in initEvent) and attachment picks from the reply
 * bar (wired in initSendBarView), and hands its inflated root view out through
 * getPanelLayoutRootView.
 */
public class ZiXunRepliesItemFragment extends CommunityNotificationBaseFragment implements
        ZiXunReplyAdapter.OnPopMenuClickListener, UIReplyBarView.OnSelectedAttachmentResultListener, CustomRootLayout.OnCustomRootLayoutListener {

    /**
     * This action is both sent and received by this fragment. The extra isNeedReloadReply=true
     * asks for a full reload from the top, while false with a replyInfoImpl extra replaces one row
     * in place.
     */
    public final static String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";
    private ProgressBar progress_bar_pb;
    /**
     * Pull-to-refresh starts DISABLED in onCreateView and is switched to PULL_FROM_START or BOTH
     * only after a load finishes or fails.
     */
    private ReplyPullToRefreshStickyListView replyListView;
    private TextView tvUnreadNotifyCount;
    /**
     * Set in onAttach by casting the host activity. It is used as the Context for receivers,
     * network calls, dialogs and broadcasts, so it must be set before onCreate runs.
     */
    private ZiXunDetailActivity context;
    private ImageView tvEmpty;
    private ZiXunReplyAdapter replyAdapter;
    /**
     * Placeholder row flagged isEmpty. LoadHttpReplyTask adds it when the adapter ends up with no
     * rows and removes it as soon as there are rows.
     */
    private ZixunReplyBean.ReplyData emptyInfoImpl;
    /**
     * Guards against overlapping list loads. It is set by the caller before loadReplyTask and
     * cleared by LoadHttpReplyTask.onPostExecute, JumpToRepliesTask.onPostExecute or the load's
     * onError.
     */
    private boolean isLoading;
    /**
     * "down" reloads from the newest reply (server pullType 1, replyId 0); "up" fetches the page
     * after the last row. LoadHttReply and LoadHttpReplyTask.onPostExecute both read it, so it
     * must not change between the request and its result.
     */
    private String pullType = "down";
    private UIReplyBarView sendReplyView;
    private ZiXunBean subjectInfoImpl;
    /**
     * Current user id from XmppManager. Notifications compare it against the acting user to tell
     * the user's own actions apart from other people's.
     */
    private int iUserId;
    /**
     * Consultation id sent with every request and used as the draft key. It stays 0 if the
     * arguments carry no consult info.
     */
    private int requestId;
    private String submiturl = "/Api/Consult/Reply";
    private String submitTAG = "submitReply";
    private EditText send_et;
    private int moduleid;
    private TextView tiao_tip;
    /**
     * Set to true when a jump by reply number starts, and back to false when the jump returns no
     * replies.
     */
    private boolean isJump;
    private List<ZixunReplyBean.ReplyData> topReplyList;
    /**
     * Local placeholder replies whose attachments are still uploading. Each entry is removed by
     * its virtual id when the upload finishes.
     */
    private ArrayList<ZixunReplyBean.ReplyData> tempReplyList;
    private BroadcastReceiver mRefreshReplyReceiver;
    private BroadcastReceiver mNotificationReceiver;
    /**
     * When nonzero, the next loadReplyTask broadcasts ACTION_SHOW_DOT_VIEW with false to hide the
     * tab dot, then resets this count.
     */
    private int tipCount;
    /**
     * Number shown in the unread banner. Tapping the banner or pulling down resets it to 0.
     */
    private int unreadNotifiCount;
    /**
     * One-shot flag, so the first time the page becomes user-visible triggers exactly one load via
     * onViewVisiable.
     */
    private boolean isVisible;
    private ViewGroup rootView;
    public WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener;
    private AtUsers atUsers;
    /**
     * Grows by one for every reply processed by LoadHttpReplyTask across all loads, so every row
     * gets a distinct sticky header id.
     */
    private int headerId = 1;
    private CProgressDialog dialog;
    private String jumpUrl = "/Api/Consult/ReplyListByGlobalNo";
    /**
     * Timestamp format for the local placeholder reply, in the default locale. It gives date,
     * weekday name and time, for example a reply time with the day name between date and clock.
     */
    SimpleDateFormat FORMAT_DATE2 = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm:ss",
            Locale.getDefault());

    /**
     * Reads the consultation bean and module id from the arguments, builds the empty placeholder
     * and registers both receivers. It needs a non-null arguments bundle and relies on onAttach
     * having set context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();

        // Only the bean's consult info provides requestId; without it, requestId stays 0 for every
        // later request.
        subjectInfoImpl = (ZiXunBean) bundle.getSerializable("subjectInfoImpl");
        if (subjectInfoImpl != null && subjectInfoImpl.getConsultInfo() != null) {
            requestId = subjectInfoImpl.getConsultInfo().getConsultId();
        }

        moduleid = bundle.getInt("moduleid",0);
        emptyInfoImpl = new ZixunReplyBean.ReplyData();
        emptyInfoImpl.isEmpty = true;
        // With isNeedReloadReply set, it shows the progress bar and reloads from the top unless a
        // load is already running. Otherwise it swaps the matching row through
        // replyAdapter.updateItem, and nothing happens if the adapter does not exist yet.
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    // 重新加载回复列表
                    if (!isLoading) {
                        progress_bar_pb.setVisibility(View.VISIBLE);
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else {// 不需要重新加载列表时,只更新单条回复
                    ZixunReplyBean.ReplyData replyInfoImpl = (ZixunReplyBean.ReplyData) intent.getSerializableExtra("replyInfoImpl");
                    if (replyAdapter != null && replyInfoImpl != null) {
                        replyAdapter.updateItem(replyInfoImpl);
                    }
                }

            }
        };
        // Both receivers are registered on the activity, which onAttach set before onCreate runs.
        // Both are unregistered in onDestroy.
        context.registerReceiver(mRefreshReplyReceiver, new IntentFilter(MOS_ACTION_REQUEST_REPLY_REFLASH));

        // Server push events for consultations arrive here. Each is forwarded to
        // onNotificationReceive when its NotificationInfoImpl extra is present.
        context.registerReceiver(mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationInfoImpl mNotificationInfo = (NotificationInfoImpl) intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
                int requestId = (int) mNotificationInfo.getDataId();
                if (mNotificationInfo != null) {
                    onNotificationReceive(mNotificationInfo);
                }
            }
        }, new IntentFilter("ACTION_NOTIFICATION_EVENT_CONSULT"));
        super.onCreate(savedInstanceState);
    }

    /**
     * @Description: 消息接收到事件
     */
    private void onNotificationReceive(NotificationInfoImpl mNotificationInfo) {
        String operation = mNotificationInfo.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) {
            notificationDeleteReply(mNotificationInfo.getJsonMessage().getReplayId());
            return;
        }

        // Trace: if the list shows its first row, it reloads and refreshes base info. If scrolled
        // away, the user's own ConsultReply reloads, and the user's own ReplyComment, EditComment
        // or DeleteComment do nothing. Everything else increments the banner, e.g. two replies
        // from others while scrolled show "2条消息".
        if (operation.equalsIgnoreCase("ConsultReply") || operation.equalsIgnoreCase("ReplyRef") ||
                operation.equalsIgnoreCase("DeleteComment") || operation.equalsIgnoreCase("EditComment") ||
                operation.equalsIgnoreCase("ReplyComment") ||
                operation.equalsIgnoreCase("EditTitle") ||
                operation.equalsIgnoreCase("EditContent") ||
                operation.equalsIgnoreCase("EditUser") ||
                operation.equalsIgnoreCase("AcceptConsult")) {

            // AcceptConsult always broadcasts a base-info refresh here. When the list is at its
            // first row, the refresh branch below broadcasts a second one.
            if (operation.equalsIgnoreCase("AcceptConsult")) {// 接受咨询单时刷新基本信息
                Intent intent = new Intent("ACTION_REFRESH_REQUEST_BASEINFO");
                context.sendBroadcast(intent);
            }

            // 刷新列表
            if (replyListView != null
                    && replyListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                }
                // 刷新基本信息
                Intent intent = new Intent("ACTION_REFRESH_REQUEST_BASEINFO");
                context.sendBroadcast(intent);
            } else {
                int userid = mNotificationInfo.getJsonMessage().getUserId();// 操作用户id
                if (operation.equalsIgnoreCase("ConsultReply") && iUserId == userid) {
                    // 如果是自己新增回复，重新加载列表
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else {
                    if (operation.equalsIgnoreCase("ReplyComment") && iUserId == userid) {

                    } else if (operation.equalsIgnoreCase("EditComment") && iUserId == userid) {

                    } else if (operation.equalsIgnoreCase("DeleteComment") && iUserId == userid) {

                    } else {// 显示未读消息提示
                        // Before onCreateView the banner view is null, and since the increment
                        // sits inside this check, the count does not grow then either.
                        if (tvUnreadNotifyCount != null) {
                            tvUnreadNotifyCount.setText(String.format("%s条消息", ++unreadNotifiCount));
                            tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a probe ReplyData carrying only the deleted id. indexOf finds the row only if
     * ReplyData.equals treats the same reply id as equal. The row and every row whose base id
     * equals the deleted id (its resent copies) are marked deleted rather than removed. The
     * adapter is refreshed even when nothing matched, and replyAdapter must already exist.
     */
    private void notificationDeleteReply(int deleteReplyId) {
        ZixunReplyBean.ReplyData mReplyData = new ZixunReplyBean.ReplyData();
        mReplyData.setReplyId(deleteReplyId);
        int index = replyAdapter.getList().indexOf(mReplyData);
        if (index != -1) {
            // 在主列表标记回复已删除
            ZixunReplyBean.ReplyData replyInfoImpl = replyAdapter.getList().get(index);
            replyInfoImpl.setIsDelete(true);
            List<ZixunReplyBean.ReplyData> list = replyAdapter.getList();
            for (ZixunReplyBean.ReplyData i:list){
                if (i.getBaseId()==deleteReplyId){
                    i.setIsDelete(true);
                }
            }
        }

        replyAdapter.notifyDataSetChanged();
    }

    /**
     * The listener fires at the end of onCreateView, so it must be set before the view is created
     * to be called.
     */
    public void setOnCreatedViewListener(WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener) {
        this.onCreatedViewListener = onCreatedViewListener;
    }

    /**
     * The cast means this fragment can only be attached to ZiXunDetailActivity; any other host
     * throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        context = (ZiXunDetailActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Inflates the layout, creates the adapter over the sticky list's wrapped list, and sets up
     * the reply bar and event listeners. setUiReplyBarView must follow initSendBarView because
     * that call assigns sendReplyView. initEvent must follow adapter creation because it registers
     * the adapter's menu listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_zixun_detail_allreply, container, false);
        rootView = view;

        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        tiao_tip.setVisibility(View.GONE);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);

        replyListView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.replyListView);
        // Pulling is blocked until the first load result or error sets a real mode.
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);

        replyAdapter = new ZiXunReplyAdapter(context, replyListView.getRefreshableView().getWrappedList());
        replyAdapter.setModuleid(moduleid);
        initSendBarView(view);

        replyAdapter.setRequestInfoImpl(subjectInfoImpl);
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(sendReplyView);

        initEvent();


        if (onCreatedViewListener != null) {
            onCreatedViewListener.onCreatedViewFinish();
        }

        return view;
    }

    /**
     * Only the first transition to visible triggers a load. isVisible is never cleared, so later
     * visibility changes do not reload.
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
     * Enables @-mentions and posts the first load 450 ms later. isLoading is not set on this path.
     * If replyListView is still null because the view does not exist yet, no delayed load is
     * posted.
     */
    private void onViewVisiable() {
        if (sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }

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
     * Callers set isLoading and pullType before calling this. It hides the tab dot if tips were
     * pending, then starts the HTTP load.
     */
    private void loadReplyTask() {
        if (tipCount > 0) {
            Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
            intent.putExtra("showTabDotView",
                    false);
            context.sendBroadcast(intent);
            tipCount = 0;
        }
        LoadHttReply();
    }

    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    /**
     * Adds a hidden voice-recording view to the root and passes intentFrom 10 and the consultation
     * id to the reply bar. It also hooks the send button and attachment callbacks, restores the
     * unsent draft, and sets up @-mention sources. requestId must already be set by onCreate,
     * because both the param model and the draft key read it here.
     */
    private void initSendBarView(ViewGroup view) {
        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(
                getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        replyParamModel.modelId =requestId;

        send_et = sendReplyView.getEditText();
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setReplyParamModel(replyParamModel);
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));
        // The send button submits text only, so attachment ids and local paths are null.
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
                send_et = v;
                submitReply(content, null,null);
            }
        });
        sendReplyView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchMove() {

            }

            @Override
            public void onTouchDown() {

            }
        });
        // The draft is keyed by "1" and the consultation id. onDestroy saves the current text
        // under the same key.
        sendReplyView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(getActivity(), "1", "" + requestId));

        sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);
        atUsers = new AtUsers(sendReplyView);
         // Only module id 35 is passed on to AtUsers; any other value keeps its default module.
         if(moduleid==35){
            atUsers.setModule(moduleid);
         }
        if(subjectInfoImpl != null) {
            atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);
        }
    }

    /**
     * Toggles the reply bar and the adapter's row operations together. It needs onCreateView to
     * have run, since both objects are created there.
     */
    public void setReplyBarEnable(boolean isenable) {
        sendReplyView.setReplyBarEnable(isenable);
        replyAdapter.setCanOperate(isenable);
    }

    /**
     * POSTs consultId, contents, attachmentIds and client=3 behind a progress dialog that onFinish
     * dismisses on every outcome. On code > 0 it clears the input, hides the keyboard, broadcasts
     * a reload that this fragment's own receiver acts on, and scrolls to the first row. Otherwise
     * it shows the server's error text.
     */
    private void submit(String content, String attIds) {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在操作...");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId", ""+requestId);
        params.put("contents", content);
        params.put("attachmentIds", attIds);
        params.put("client", "3");
        NetManager netManager = new NetManager(context);
        netManager.post(submitTAG, submiturl,params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                // The server alert is shown independently of the result code, so it can appear on
                // success as well as on failure.
                boolean IsShowAlert = res.getBooleanValue("IsShowAlert");
                if (IsShowAlert){
                    // 提示信息
                    String msg = res.getStringValue("AlertMessage");
                    DialogUtils.showTips(context.getWindow().getDecorView(), 0, msg);
                }
                if (code>0){
                    if (send_et != null) {
                        send_et.setText(null);
                        Util.hideSoftInputWindow(context, send_et);
                    }

                    if (context != null) {
                        Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                        intent.putExtra("isNeedReloadReply", true);
                        context.sendBroadcast(intent);
                    }

                    if (replyListView != null) {
                        ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
                    }
                }else{
                    String msg = res.getMessage2();
                    DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);

                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared entry point for the send button, request code 119 results and finished attachment
     * uploads. It forwards content and attachment ids to submit.
     */
    public void submitReply(String content, String attIds,String[] attLocalPaths) {
        submit(content, attIds);
    }

    private void initEvent() {
        replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Stamps the pull header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The banner is hidden and its count reset even when a load is already running and
                // no new load starts.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";

                    loadReplyTask();

                    Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
                    intent.putExtra("showTabDotView",
                            false);
                    context.sendBroadcast(intent);
                    tipCount = 0;
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadReplyTask();
                }
            }
        });

        replyListView
                .getRefreshableView()
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Fires when the list gets shorter than before, e.g. a height of 800 after
                        // 1200, and then clears the list's background resource.
                        if (bottom - top < oldBottom - oldTop) {
                            v.setBackgroundResource(0);
                        }
                    }
                });

        replyAdapter.setOnPopMenuClickListener(this);

        // The jump link is made visible only when 10 or more rows are loaded.
        tiao_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showJumpDialog();
            }
        });
        // Scrolls to the first row, reloads from the top unless already loading, then hides and
        // resets the unread banner.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                }

                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });
    }

    /**
     * Reads the typed reply number. Empty or non-numeric input closes silently with no request. A
     * valid number clears the list before the jump request, so the list stays empty until
     * JumpToRepliesTask fills it.
     */
    private void showJumpDialog() {
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(), new DialogReplyNumJump.OnDialogButtonClickListener() {

            @Override
            public void onPositiveButtonClicked(EditText num_et, String numValue) {
                String num = num_et.getText().toString();
                if (num != null && !num.equals("")) {
                    int jumpNo;
                    try {
                        jumpNo = Integer.parseInt(num);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    isJump = true;
                    replyAdapter.clear();

                    jumpAssignReplyNo(jumpNo, requestId, false);

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0); //强制隐藏键盘
                }
            }
        });
        replyNumjumpDialog.show();
    }

    /**
     * GETs the page around a global reply number with consultId, globalNo and type=0, behind the
     * shared progress dialog field. The parsed bean goes to JumpToRepliesTask on the shared thread
     * pool, which runs the same enrichment as a normal load.
     */
    private void jumpAssignReplyNo(final int jumpNo, long Id, boolean isScollTop) {
        dialog = new CProgressDialog(getActivity());
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId",""+requestId);
        params.put("globalNo",""+jumpNo);
        params.put("type","0");
        NetManager  netManager = new NetManager(context);
        netManager.get("ReplyListByGlobalNo",jumpUrl,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ZixunReplyBean replyBean =res.toObject(ZixunReplyBean.class);
                new JumpToRepliesTask(replyBean,jumpNo).executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFinish()
            {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Request code 119 brings back content and attids from another screen and submits them; a
     * cancelled 119 result does nothing. Every other code is forwarded to the reply bar, which
     * handles its own pickers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 119) {
            if (resultCode == Activity.RESULT_OK) {
                String content = intent.getStringExtra("content");
                String attIds = intent.getStringExtra("attids");
                submitReply(content, attIds,null);
            }
        } else {
            sendReplyView.onActivityResult(getActivity(), requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A negative reply id marks a local placeholder whose attachments are still uploading.
     * Placeholders are inserted near the top, so only the first 11 rows are checked: the break
     * fires after index 10 is examined and i reaches 11.
     */
    public boolean hasFileIsUplading() {
        List<ZixunReplyBean.ReplyData> list = replyAdapter.getList();
        if (list != null) {
            int i = 0;
            for (ZixunReplyBean.ReplyData info : list) {
                if (info.getReplyId() < 0) {
                    return true;
                }
                i++;
                if (i > 10) {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            TaskTimeUtil.getYYYYMMDDHHMMFormat();
            ZixunReplyBean.ReplyData info = new ZixunReplyBean.ReplyData();
            info.setReplyTime(FORMAT_DATE2.format(new Date()));
            info.setUserId(iUserId);
            info.setUserName(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());
            info.localAttachments = atts;
            List<ZixunReplyBean.ReplyData> newList = new ArrayList<ZixunReplyBean.ReplyData>();

            // 构建一个虚拟回复Id
            int virtualReplyId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<ZixunReplyBean.ReplyData> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (ZixunReplyBean.ReplyData data1 : infos) {
                        if (data1.getReplyId() < minPostId) minPostId = data1.getReplyId();
                    }
                    if (minPostId < 0) {
                        virtualReplyId = minPostId - 1;
                    }
                }
            }
            info.setReplyId(virtualReplyId);

            // 判断列表是否有置顶的重发
            if (topReplyList != null && topReplyList.size() > 0) {
                int size = topReplyList.size();
                if (!replyAdapter.isTopReplyOpen()) {
                    size = 1;
                }
                replyAdapter.getList().add(size, info);
            } else {
                replyAdapter.getList().add(0, info);
            }
            final int tempPostId = virtualReplyId;
            if (tempReplyList == null) {
                tempReplyList = new ArrayList<ZixunReplyBean.ReplyData>();
            }
            tempReplyList.add(info);
            tvEmpty.setVisibility(View.GONE);
            replyAdapter.notifyDataSetChanged();
            final ContentProcessers pros = replyAdapter.getContentProcessers();
            // The processor cache key follows the virtual id, e.g. "replyInfo_-3", and matches the
            // ProcesserArgument built with the same id.
            final String key = "replyInfo_" + virtualReplyId;

            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, virtualReplyId,
                    UIReplyItemContentView.ViewType.TYPE1, atts);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0,
                            "提交回复", new long[]{}) {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected void onPostExecute() {
                            // Drops the finished placeholder from the pending list by its virtual
                            // id; only the first match is removed.
                            if (tempReplyList != null) {
                                int size = tempReplyList.size();
                                for (int i = 0; i < size; i++) {
                                    if (tempReplyList.get(i).getReplyId()
                                            == tempPostId) {
                                        tempReplyList.remove(i);
                                        break;
                                    }
                                }
                            }// 发送回复
                            String attIds = processer.getUploadSuccessFileIds();
                            String[] localPaths = processer.getUploadSuccessFileLocalPaths();
                            // An empty id string means nothing uploaded successfully, so no reply
                            // is submitted.
                            if (attIds.length() > 0) {
                                String content = sendReplyView.getEditText().getText().toString();
                                submitReply(content, attIds, localPaths);
                            }
                        }
                    });
                    processer.uploadFiles();
                }
            }, 1000);
        }
    }

    /**
     * Clears the adapter's cached content processors together with the view that used them.
     */
    @Override
    public void onDestroyView() {
        if (replyAdapter != null) {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    /**
     * Each unregister sits in its own try block, so a failure on the first does not stop the
     * second or the draft save. The draft save needs sendReplyView, which onCreateView creates.
     */
    @Override
    public void onDestroy() {
        try {
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {

        }
        try {
            context.unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {

        }

        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", "" + requestId, sendReplyView.getEditText().getText().toString());
        super.onDestroy();
    }

    /**
     * Dispatches a row's popup menu action by the clicked view id. Delete and the two resend
     * actions go through a confirmation dialog; the other actions run directly.
     */
    @Override
    public void onPopMenuClickListener(final ZixunReplyBean.ReplyData info, final int position, final int btnId) {
        switch (btnId) {
            case R.id.textview_reply_content_menu_reference:
            case R.id.textview_reply_content_menu_comment:
            // Quote, comment and edit all open ZiXunReplyRefAddActivity with the reply, the
            // consultation id and the button id as type, so that screen can tell the three apart.
            case R.id.textview_content_menu_edit: {
                Intent i = new Intent();
                i.setClass(context, ZiXunReplyRefAddActivity.class);
                i.putExtra("replyInfoImpl", info);
                i.putExtra("consultId", requestId);
                i.putExtra("type", btnId);
                context.startActivity(i);
            }
            break;
            case R.id.textview_content_menu_delete:
                showDeleteReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_reply_content_menu_untop:
            case R.id.textview_reply_content_menu_top:{
                // Resending is refused when the first row is already a live copy of this reply.
                // For example, if row 0 has base id 42, picking reply 42, or another reply with
                // base id 42, shows the toast. A deleted row 0 lets the resend proceed. Cancelling
                // a resend skips this check.
                ZixunReplyBean.ReplyData treplyData = replyAdapter.getItem(0);
                // 判断是否是回复置顶
                if (btnId == R.id.textview_reply_content_menu_top) {
                    if (info.getReplyId() == treplyData.getBaseId() || (info.getBaseId() == treplyData.getBaseId() && info.getBaseId() != 0)) {
                        if (!treplyData.getIsDelete()) {
                            Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                showOtherReplyConfirmDialog(info, position, btnId);
            }
            break;
            case R.id.textview_content_menu_copy: {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String content = info.getReplyContent();
                // Null or empty content shows an error tip and leaves the clipboard untouched.
                if (content == null || "".equals(content)) {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
                    return;
                }
                ClipData clipData = ClipData.newPlainText("data", content);
                cmb.setPrimaryClip(clipData);
                DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
            }
            break;
            case R.id.textview_menu_zoom: {//放大查看
                Intent i = new Intent(context, ShowLargeTextActivity.class);
                i.putExtra("showText", info.getReplyContent());
                context.startActivity(i);
            }
            break;
            case R.id.textview_reply_content_menu_addenshrineinfo: {
                int  replyId = info.getReplyId();
                shoucang(replyId);
            }
            break;
            default:
        }
    }

    private String eeurl = "/Enshrine/AddEnshrine";
    private String eeTAG = "AddEnshrine";

    /**
     * POSTs Model=39 with the reply id as ModuleId. Here code == 0 means success, unlike the other
     * calls in this class, which treat code > 0 as success.
     */
    private void shoucang(int replyid) {
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Model", "39");
        params.put("ModuleId", "" + replyid);
        NetManager netManager = new NetManager(context);
        netManager.post(eeTAG,eeurl,params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                 if (code == 0){
                     Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show();
                 }else{
                     Toast.makeText(context,"收藏失败",Toast.LENGTH_SHORT).show();
                 }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * The prompt shows the reply's global number. Confirming calls SubmitOperator.doInBackground
     * directly on the click thread; the only asynchronous part is the network request inside.
     */
    public void showDeleteReplyConfirmDialog(final ZixunReplyBean.ReplyData info, final int position, final int btnId) {
        int n = info.getGlobalNo();
        DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？",
                new DialogTitleWithContent.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick() {
                        new SubmitOperator(info, position, btnId).doInBackground();
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Picks the dialog title and text by button id. An id outside these four leaves both strings
     * empty. Confirming again calls SubmitOperator.doInBackground directly.
     */
    public void showOtherReplyConfirmDialog(final ZixunReplyBean.ReplyData info, final int position, final int btnId) {
        int n = info.getGlobalNo();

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
                        new SubmitOperator(info, position, btnId).doInBackground();

                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

    String repliesUrl = "/Api/Consult/ReplyListNew";

    /**
     * A down load sends pullType=1 and replyId=0. An up load sends pullType=-1 with the last row's
     * reply id as the cursor, e.g. 120 if the last row is reply 120. If the list is empty, it
     * sends the previous mMinReplyId instead. lookId and only are always 0.
     */
    private void LoadHttReply() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId","" +requestId);
        if (pullType.equals("down")) {
            params.put("pullType", "1");
            params.put("replyId", "0");
        } else {
            params.put("pullType", "-1");
            // 加载更多,取列表最后一条回复的id
            if (replyAdapter.getList().size() > 0) {
                mMinReplyId = replyAdapter.getList().get(replyAdapter.getCount() - 1).getReplyId();
            }
            params.put("replyId", "" + mMinReplyId);
        }
        params.put("lookId", "0");
        params.put("only", "0");
        NetManager netManager = new NetManager(context);
        // Parsing happens in the callback, and the heavier enrichment is handed to
        // LoadHttpReplyTask. On error it ends the refresh, allows pull-from-start, hides the
        // progress bar and clears isLoading. onFinish does nothing, so on success isLoading is
        // cleared only by the task.
        netManager.get("taskReplies", repliesUrl, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ZixunReplyBean replyBean =res.toObject(ZixunReplyBean.class);
                // 获取到网络请求数据,在后台处理数据
                new LoadHttpReplyTask(replyBean).executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR);

            }

            @Override
            public void onError(Response<String> response) {
                replyListView.onRefreshComplete();
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                progress_bar_pb.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(getActivity(), "网络断开连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Paging cursor for up loads. It starts at Integer.MAX_VALUE and is updated only when the list
     * has rows.
     */
    private int mMinReplyId  = Integer.MAX_VALUE;

    /**
     * Its background step links every reply to its attachments, base reply, quoted replies and
     * user records. Its UI step merges the result into the adapter according to pullType.
     */
    class LoadHttpReplyTask extends AsyncTask<Void, Void, List<ZixunReplyBean.ReplyData>> {
        private ZixunReplyBean replyBean;

        public LoadHttpReplyTask(ZixunReplyBean replyBean) {
            this.replyBean = replyBean;
        }

        @Override
        protected void onPostExecute(List<ZixunReplyBean.ReplyData> result) {
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
            } else {
                if (pullType.equals("down")) {
                    replyAdapter.getList().clear();
                }

                replyAdapter.getList().addAll(result);
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // For example, 9 rows hide the jump link and 10 rows show it.
                if (replyAdapter.getList().size() < 10) {
                    tiao_tip.setVisibility(View.GONE);
                } else {
                    tiao_tip.setVisibility(View.VISIBLE);
                }
                // A down load has already cleared any earlier placeholder with the list. On an up
                // load, remove takes it out once real rows exist.
                if (replyAdapter.getCount() == 0) {
                    replyAdapter.add(emptyInfoImpl);
                } else {
                    replyAdapter.remove(emptyInfoImpl);
                }

                replyAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }

        @Override
        protected List<ZixunReplyBean.ReplyData> doInBackground(Void... params) {
            IUserProvider  userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<ZixunReplyBean.ReplyData> rs = replyBean.getReplyData();

            ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
            for (ZixunReplyBean.ReplyData rd : rs) {
                UserInfoImpl user = new UserInfoImpl();
                user.setUserId(rd.getUserId());
                user.setAvatar(rd.getAvatar());
                user.setUserName(rd.getUserName());
                user.setSex(rd.getSex());
                users.add(user);

                List<Attachment> attachments = new ArrayList<Attachment>();
                if (rd.getAttachmentJson() != null) {
                    for (ZixunReplyBean.Attachmant att : rd.getAttachmentJson()) {
                        attachments.add(att.conver());
                    }
                }
                rd.localAttachments = attachments;

                List<ZixunReplyBean.Comment> cls = rd.getComments();
                for (ZixunReplyBean.Comment c : cls) {
                    UserInfoImpl user1 = new UserInfoImpl();
                    user1.setUserId(c.getUserId());
                    user1.setAvatar(c.getAvatar());
                    user1.setUserName(c.getUserName());
                    user1.setSex(c.getSex());
                    users.add(user1);

                    List<Attachment> cattachments = new ArrayList<Attachment>();
                    if (c.getAttachmentJson() != null) {
                        for (ZixunReplyBean.Attachmant att : c.getAttachmentJson()) {
                            cattachments.add(att.conver());
                        }
                    }
                    c.localAttachments = cattachments;
                }

                // A base id that differs from the reply id marks a resent copy. For example, reply
                // 130 with base id 42 looks up 42 in otherReply. A deleted original is stored as
                // null so no base is shown, and an id not found leaves the field unchanged.
                if (rd.getBaseId() != rd.getReplyId()) {
                    ZixunReplyBean.ReplyData baseReplyData = getOtherReplyData(rd.getBaseId());
                    if (baseReplyData != null) {
                        if (baseReplyData.getIsDelete()) {
                            baseReplyData = null;
                        }
                        rd.baseReplyData = baseReplyData;
                    }
                }

                // The quote field is a comma-separated id list. For example, "42,,57" looks up 42
                // and 57, skips the empty segment, and skips any id missing from otherReply.
                String refids = rd.getRefContent();
                if (!Util.isNullOrEmpty(refids)) {
                    List<ZixunReplyBean.ReplyData> refdatas = new ArrayList<ZixunReplyBean.ReplyData>();
                    String[] ids = refids.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        String id = ids[i];
                        if (!Util.isNullOrEmpty(id)) {
                            ZixunReplyBean.ReplyData rData = getOtherReplyData(Integer.parseInt(id));
                            if (rData == null)
                                continue;
                            UserInfoImpl user2 = new UserInfoImpl();
                            user2.setUserId(rData.getUserId());
                            user2.setAvatar(rData.getAvatar());
                            user2.setUserName(rData.getUserName());
                            user2.setSex(rData.getSex());
                            users.add(user2);

                            List<ZixunReplyBean.Comment> rcls = rData.getComments();
                            for (ZixunReplyBean.Comment c : rcls) {
                                UserInfoImpl user1 = new UserInfoImpl();
                                user1.setUserId(c.getUserId());
                                user1.setAvatar(c.getAvatar());
                                user1.setUserName(c.getUserName());
                                user1.setSex(c.getSex());
                                users.add(user1);

                                List<Attachment> cattachments = new ArrayList<Attachment>();
                                if (c.getAttachmentJson() != null) {
                                    for (ZixunReplyBean.Attachmant att : c.getAttachmentJson()) {
                                        cattachments.add(att.conver());
                                    }
                                }
                                c.localAttachments = cattachments;
                            }

                            refdatas.add(rData);
                        }
                    }

                    rd.refReplyDatas = refdatas;
                }


                // Header ids continue from the previous load, so rows never share a sticky header.
                rd.headerId = headerId++;
            }


            // The user database is written only when at least one user was collected.
            if (users.size() > 0) {
                userProvider.updateUsers(users);
            }
            return rs;
        }

        /**
         * Linear search of otherReply by reply id that returns the first match or null. The
         * match's attachments are converted again on every call, so a reply quoted twice gets a
         * fresh list each time.
         */
        private ZixunReplyBean.ReplyData getOtherReplyData(int rid) {
            List<ZixunReplyBean.ReplyData> rs = replyBean.getOtherReply();
            for (ZixunReplyBean.ReplyData data : rs) {
                if (rid == data.getReplyId()) {
                    List<Attachment> attachments = new ArrayList<Attachment>();
                    if (data.getAttachmentJson() != null) {
                        for (ZixunReplyBean.Attachmant att : data.getAttachmentJson()) {
                            attachments.add(att.conver());
                        }
                    }
                    data.localAttachments = attachments;
                    return data;
                }
            }
            return null;
        }
    }

    /**
     * Reuses the parent's enrichment but replaces the whole list and scrolls to the requested
     * global number. It does not touch the pull mode, the progress bar or the empty placeholder.
     * With an empty result, the list cleared by showJumpDialog stays empty.
     */
    class JumpToRepliesTask extends LoadHttpReplyTask {
        private ZixunReplyBean replyBean;
        private int jumpNo;

        public JumpToRepliesTask(ZixunReplyBean replyBean, int jumpNo) {
            super(replyBean);
            this.replyBean = replyBean;
            this.jumpNo = jumpNo;
        }


        @Override
        protected void onPostExecute(List<ZixunReplyBean.ReplyData> result) {
            isLoading = false;
            replyListView.onRefreshComplete();
            if (result != null && result.size() > 0) {
                replyAdapter.getList().clear();
                replyAdapter.getList().addAll(result);
                replyAdapter.notifyDataSetChanged();
                final ListView listView = (ListView) replyListView.getRefreshableView().getWrappedList();
                final int oldTranscriptMode = listView.getTranscriptMode();
                // Always-scroll transcript mode applies only while the selection runs. Both posts
                // go to the same view queue in order, so the selection happens before the old mode
                // is restored.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                for (int i = 0; i < result.size(); i++) {
                    // For example, jumpNo 57 with rows numbered 55, 56, 57 selects position 2.
                    // With no match, no selection is posted.
                    if (jumpNo == result.get(i)
                            .getGlobalNo()) {
                        final int p = i;
                        replyListView.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(p);
                            }
                        });
                        break;
                    }
                }
                replyListView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.setTranscriptMode(oldTranscriptMode);
                    }
                });
            } else {
                isJump = false;
            }
        }
    }

    /**
     * Carries one confirmed delete, resend or cancel-resend action. Despite the AsyncTask-like
     * names, doInBackground is called directly. The network callbacks call onPostExecute with a
     * result message, and that message's text decides the outcome.
     */
    class SubmitOperator {
        private final ZixunReplyBean.ReplyData info;
        private final int position;
        private final int btnId;
        private int replyId;
        public SubmitOperator(ZixunReplyBean.ReplyData info, int position, int btnId) {
            this.info = info;
            this.position = position;
            this.btnId = btnId;
            // The reply id is fixed when the operator is created and sent by both delete and
            // resend.
            replyId = info.getReplyId();
        }
        private CProgressDialog dialog;
        private PacketCollector collector;

        /**
         * A message containing "成功" counts as success. Cancelling a resend marks the resent row
         * deleted in place. Delete marks the reply deleted and removes it from other rows' quoted
         * lists. Resend broadcasts a full reload. Any failure shows the message as an error tip.
         */
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result.contains("成功")) {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);

                List<ZixunReplyBean.ReplyData> lists = replyAdapter.getList();
                if (btnId == R.id.textview_reply_content_menu_untop) {
                    info.setIsDelete(true);
                    replyAdapter.notifyDataSetChanged();
                } else if (btnId == R.id.textview_content_menu_delete) {
                    // Every branch of these checks marks info itself, which is marked again after
                    // the loop. What changes other rows is the removal of info from their quoted
                    // lists below.
                    for (ZixunReplyBean.ReplyData ri : lists) {
                        if (info.baseReplyData != null) {
                            int bReplyId = info.baseReplyData.getReplyId();
                            if (ri.baseReplyData != null) {
                                if (ri.baseReplyData.getReplyId() == bReplyId) {
                                    info.setIsDelete(true);
                                }
                            } else if (ri.getReplyId() == bReplyId) {
                                info.setIsDelete(true);
                            }
                        } else {
                            if (ri.baseReplyData != null
                                    && ri.baseReplyData.getReplyId() == info.getReplyId()) {
                                info.setIsDelete(true);
                            }
                        }

                        // For example, row 130 quoting replies 42 and 57 is left quoting only 42
                        // after reply 57 is deleted. Only the first matching entry per row is
                        // removed.
                        List<ZixunReplyBean.ReplyData> refReplies = ri.refReplyDatas;
                        if (refReplies != null) {
                            ZixunReplyBean.ReplyData trs = null;
                            for (ZixunReplyBean.ReplyData rs : refReplies) {
                                if (rs.getReplyId() == info.getReplyId()) {
                                    trs = rs;
                                    break;
                                }
                            }

                            if (trs != null) {
                                refReplies.remove(trs);
                            }
                        }
                    }
                    info.setIsDelete(true);
                    replyAdapter.notifyDataSetChanged();
                } else {
                    // 刷新列表
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    if (btnId == R.id.textview_reply_content_menu_top) {
                    }

                    intent.putExtra("replyInfoImpl", info);
                    context.sendBroadcast(intent);
                }
            } else {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        /**
         * Shows the operator's own progress dialog, which onPostExecute dismisses, then sends the
         * request matching the button. Delete and cancel-resend call the same endpoint and differ
         * only in the result messages.
         */
        protected void doInBackground(String... params) {
                dialog = new CProgressDialog(context,
                        collector);
                dialog.show();

                switch (btnId) {
                    case R.id.textview_content_menu_delete: {// 删除回复

                        submitDelete(replyId,"deleteOrig");
                    }
                    break;
                    case R.id.textview_reply_content_menu_top: {// 重发
                        submitTotop(1);
                    }
                    break;
                    case R.id.textview_reply_content_menu_untop: {// 取消重发
                        submitDelete(info.getReplyId(),"deleteTop");
                    }
                    break;
                    default:
                }
        }
        /**
         * GETs ReplyDelete with consultId, replyId and client=3. deleteType only chooses the
         * message text: for example, code > 0 with "deleteTop" reports "取消置顶成功". Network errors
         * report the failure text of the same type.
         */
        private void submitDelete(int replyId ,final String deleteType){
            String submiturl = "/Api/Consult/ReplyDelete";
            String submitTAG = "ReplyDelete";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("consultId", ""+requestId);
            params.put("replyId", "" + replyId);
            params.put("client", "3");
            NetManager  netManager = new NetManager(context);
            netManager.get(submitTAG, submiturl, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    if (code>0){
                        if (deleteType.equals("deleteTop")){
                            onPostExecute("取消置顶成功");
                        }else{
                            onPostExecute("删除回复成功");
                        }

                    }else{
                        if (deleteType.equals("deleteTop")){
                            onPostExecute("取消置顶失败");
                        }else{
                            onPostExecute("删除回复失败");
                        }

                    }
                }
                @Override
                public void onError(Response<String> response) {
                    if (deleteType.equals("deleteTop")){
                        onPostExecute("取消置顶失败");
                    }else{
                        onPostExecute("删除回复失败");
                    }
                }
                @Override
                public void onFinish() {

                }
            });

        }
        /**
         * GETs ReplyToTop with consultId, the operator's replyId and client=3. Code > 0 reports
         * "重发成功"; anything else, including a network error, reports "重发失败".
         */
        private void submitTotop(int isTop) {
            // 重发回复
                String submiturl = "/Api/Consult/ReplyToTop";
                String submitTAG = "ReplyToTop";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("consultId", ""+requestId);
                params.put("replyId", "" + replyId);
                params.put("client", "3");
                NetManager  netManager = new NetManager(context);
                netManager.get(submitTAG, submiturl, params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        int code = res.getCode();
                        if (code > 0) {
                            onPostExecute("重发成功");
                        } else {

                            onPostExecute("重发失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        onPostExecute("重发失败");
                    }

                    @Override
                    public void onFinish() {

                    }
                });

                    }
    }

    /**
     * Stops any playing reply audio when the fragment leaves the foreground.
     */
    @Override
    public void onPause()
    {
        if (replyAdapter != null) {
            replyAdapter.stopMediaPlay();
        }
        super.onPause();
    }

    /**
     * Replaces the consultation bean and id and passes the bean to the adapter, ignoring null. The
     * reply bar's param model and @-mention source keep the values set in initSendBarView. The
     * adapter must already exist, so this needs onCreateView to have run.
     */
    public void refreshZixunInfo(ZiXunBean subjectInfoImpl){

        if(subjectInfoImpl != null){
            this.subjectInfoImpl = subjectInfoImpl;
            if (subjectInfoImpl != null && subjectInfoImpl.getConsultInfo() != null) {
                requestId = subjectInfoImpl.getConsultInfo().getConsultId();
            }

            replyAdapter.setRequestInfoImpl(subjectInfoImpl);
        }
    }

}
