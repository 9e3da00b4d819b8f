/*
 * Shows the replies of one harvest item inside ChengGuoDetailActivity and lets the user post, jump
 * to, delete, re-send, copy, bookmark and open replies. Each list request parses its response into
 * a ZixunReplyBean and passes it to LoadHttpReplyTask, or to its jump subclass. The task's
 * background step resolves attachments, base replies and referenced replies and caches their
 * users; its main-thread step fills the adapter. The fields isLoading, pullType and requestId are
 * shared by every load path, and most triggers start a load only after checking and setting
 * isLoading. After a successful post or operation this fragment broadcasts
 * MOS_ACTION_REQUEST_REPLY_REFLASH, and its own receiver then reloads the first page or updates
 * one item.
 */
package com.cms.activity.chengguozhanshi;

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
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.activity.zixun.fragment.ChenguoReplyAdapter;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;

public class ChengGuoRepliesItemFragment extends CommunityNotificationBaseFragment
        implements ChenguoReplyAdapter.OnPopMenuClickListener, UIReplyBarView.OnSelectedAttachmentResultListener,
        CustomRootLayout.OnCustomRootLayoutListener {
    /**
     * The receiver is registered with this action, and submit and SubmitOperator broadcast it. The
     * extra "isNeedReloadReply" chooses a full first-page reload; otherwise the receiver reads the
     * extra "replyInfoImpl".
     */
    public static final String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";
    /**
     * Set in onAttach, which runs before onCreate, so registerReceiver in onCreate can already use
     * it. It is also the target of every toast, dialog and startActivity call.
     */
    private ChengGuoDetailActivity context;
    private ReplyPullToRefreshStickyListView replyListView;
    private ChenguoReplyAdapter replyAdapter;
    private ChengGuoListBean subjectInfoImpl;
    /**
     * One shared placeholder instance marked isEmpty. LoadHttpReplyTask adds it when the adapter
     * is empty and removes it otherwise, and the remove only works because the same object is
     * reused.
     */
    private ZixunReplyBean.ReplyData emptyInfoImpl;

    private boolean isLoading;
    private boolean isJump;//只有在跳转的时候才isJump=true

    /**
     * Number of notifications counted while the list is scrolled away from the top. Pulling down
     * or tapping tvUnreadNotifyCount resets it to 0.
     */
    private int unreadNotifiCount;
    private int iUserId;

    private UIReplyBarView sendReplyView;
    private EditText send_et;

    private TextView tvUnreadNotifyCount;
    private ImageView tvEmpty;
    private ProgressBar progress_bar_pb;
    private ViewGroup rootView;

    /**
     * Latches after the first visible hint, so onViewVisiable, and with it the initial load, runs
     * at most once per fragment instance.
     */
    private boolean isVisible;
    private AtUsers atUsers;
    private int moduleid;
    private CProgressDialog dialog;
    /**
     * Harvest id sent as "harvestId" in every request and used as the draft key. It stays 0 when
     * the arguments carry no harvest info.
     */
    private int requestId;
    /**
     * When above zero, the next loadReplyTask broadcasts ACTION_SHOW_DOT_VIEW with showTabDotView
     * false and resets the count to 0.
     */
    private int tipCount;
    private TextView tiao_tip;
    private BroadcastReceiver mRefreshReplyReceiver;
    private List<ZixunReplyBean.ReplyData> topReplyList;// 已有的置顶回复
    /**
     * Local replies whose attachments are still uploading. The upload callback removes an entry by
     * matching its negative reply id.
     */
    private ArrayList<ZixunReplyBean.ReplyData> tempReplyList;

    /**
     * Reads the harvest item and module id from the arguments, registers the refresh receiver on
     * the host activity and, for the asking user only, subscribes to push notifications.
     * super.onCreate runs last, after all of this setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        subjectInfoImpl = (ChengGuoListBean) bundle.getSerializable("subjectInfoImpl");
        if (subjectInfoImpl != null) {
            if (subjectInfoImpl != null && subjectInfoImpl.getHarvestInfo() != null) {
                requestId = subjectInfoImpl.getHarvestInfo().getHarvestId();
            }
        }
        moduleid = bundle.getInt("moduleid", 0);
        emptyInfoImpl = new ZixunReplyBean.ReplyData();
        emptyInfoImpl.isEmpty = true;

        // A reload request is dropped while another load is running; the flag and pullType are set
        // before loading so the result replaces the list. Without the reload flag, the sent reply
        // replaces the matching adapter item through updateItem.
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    if (!ChengGuoRepliesItemFragment.this.isLoading) {
                        progress_bar_pb.setVisibility(View.VISIBLE);
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else {
                    ZixunReplyBean.ReplyData replyInfoImpl = (ZixunReplyBean.ReplyData) intent.getSerializableExtra("replyInfoImpl");
                    if ((replyAdapter != null) && (replyInfoImpl != null)) {
                        replyAdapter.updateItem(replyInfoImpl);
                    }
                }
            }
        };
        context.registerReceiver(mRefreshReplyReceiver,
                new IntentFilter(MOS_ACTION_REQUEST_REPLY_REFLASH));
        // Notifications for this requestId are routed to onNotificationReceive only when the user
        // id passed under ASK_USERID_KEY equals the logged-in user. getInt returns 0 when that key
        // is absent.
        if (bundle.getInt(SubjectListFragment.ASK_USERID_KEY) == XmppManager.getInstance().getUserId()) {
            setResponseNotification(new CommunityNotificationBaseFragment.NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    onNotificationReceive(info);
                }
            }, true, 35, requestId);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * DeleteReply marks the reply as deleted in place. For the reply and comment operations, a
     * list scrolled to the top reloads at once. Otherwise the user's own ConsultReply still
     * reloads, the user's own comment operations are ignored, and anything else raises the unread
     * counter.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) {
            notificationDeleteReply(info.getJsonMessage().getReplayId());
        } else if (operation.equalsIgnoreCase("ConsultReply") || operation.equalsIgnoreCase("ReplyRef")
                || operation.equalsIgnoreCase("DeleteComment") || operation.equalsIgnoreCase("EditComment")
                || operation.equalsIgnoreCase("ReplyComment")) {// 回复通知/引用通知/删除评论/编辑评论/回复评论
            // A first visible position of 0 means the user is looking at the newest replies, so
            // reloading does not move their view.
            if (replyListView != null && replyListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                }
            } else {
                int userid = info.getJsonMessage().getUserId();
                if (operation.equalsIgnoreCase("ConsultReply") && iUserId == userid) {
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask();
                    }
                } else if ((operation.equalsIgnoreCase("ReplyComment") && iUserId == userid)
                        || (operation.equalsIgnoreCase("EditComment") && iUserId == userid)
                        || (operation.equalsIgnoreCase("DeleteComment") && iUserId == userid)) {
                    // 自己的评论操作不计入未读数
                } else if (tvUnreadNotifyCount != null) {
                    // Pre-increment, so the first counted notification shows 1: a count of 0
                    // becomes "1条消息".
                    tvUnreadNotifyCount.setText(String.format("%s条消息", ++unreadNotifiCount));
                    tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * indexOf looks for a probe object that carries only the deleted id. Only when it is found
     * does every entry whose baseId equals that id get marked as well. notifyDataSetChanged runs
     * whether or not anything matched.
     */
    private void notificationDeleteReply(int deleteReplyId) {
        ZixunReplyBean.ReplyData info = new ZixunReplyBean.ReplyData();
        info.setReplyId(deleteReplyId);
        int position = replyAdapter.getList().indexOf(info);
        if (position != -1) {
            replyAdapter.getList().get(position).setIsDelete(true);

            List<ZixunReplyBean.ReplyData> list = replyAdapter.getList();
            for (ZixunReplyBean.ReplyData i : list) {
                if (i.getBaseId() == deleteReplyId)
                    i.setIsDelete(true);
            }
        }
        replyAdapter.notifyDataSetChanged();
    }

    /**
     * Public field set by the host. It fires at the end of onCreateView, once replyAdapter and
     * sendReplyView exist, so setReplyBarEnable can be called from it.
     */
    public OnCreatedViewListener onCreatedViewListener;

    public interface OnCreatedViewListener {
        void onCreatedViewFinish();
    }

    @Override
    public void onAttach(Activity activity) {
        // Any host other than ChengGuoDetailActivity makes this cast throw ClassCastException.
        context = (ChengGuoDetailActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Inflates the list, tip, progress and counter views and builds the adapter over the wrapped
     * ListView. Pull-to-refresh starts out DISABLED, and LoadHttpReplyTask switches it on once the
     * first result arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_zixun_detail_allreply, container, false);


        rootView = view;
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        tiao_tip.setVisibility(View.GONE);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        replyListView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.replyListView);
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);

        replyAdapter = new ChenguoReplyAdapter(context,
                replyListView.getRefreshableView().getWrappedList());
        replyAdapter.setModuleid(moduleid);
        // Must run before setUiReplyBarView below, because it is what assigns sendReplyView.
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
     * The first time the fragment becomes visible to the user it triggers a single delayed load;
     * later hint changes do nothing because isVisible is never cleared.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    private void onViewVisiable() {
        if (sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }
        // If the view does not exist yet, no load is posted here. The load runs 450 ms later
        // through the list view's queue, and this path neither checks nor sets isLoading.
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
     * Clears the tab dot first when tipCount is pending, then sends the list request using the
     * current pullType.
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

    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    /**
     * Wires the reply bar: a hidden voice view is added to the root layout, and the reply param
     * model carries requestId. The saved draft for key "1" plus requestId is restored into the
     * input; onDestroy saves it again under the same key. Because requestId is set in onCreate,
     * this must run after onCreate.
     */
    private void initSendBarView(ViewGroup view) {
        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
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
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));
        // Keeps the edit text that fired the click so that a successful submit can clear it.
        // Text-only sends pass null attachment ids.
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
                send_et = v;
                submitReply(content, null, null);
            }
        });
        // Voice touch events are received but trigger nothing in this fragment.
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

        sendReplyView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(getActivity(), "1", "" + requestId));
        sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);
        atUsers = new AtUsers(sendReplyView);
        // The at-mention module id is passed on only when moduleid is 35; in every case the
        // subject item is attached when present.
        if (moduleid == 35){
            atUsers.setModule(moduleid);
        }
        if (subjectInfoImpl != null)
            atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);
    }

    /**
     * Needs onCreateView to have run, because both sendReplyView and replyAdapter are created
     * there.
     */
    public void setReplyBarEnable(boolean isenable) {
        sendReplyView.setReplyBarEnable(isenable);
        replyAdapter.setCanOperate(isenable);
    }

    private String submiturl = "/Api/Harvest/Reply";

    private String submitTAG = "submitReply";

    /**
     * Posts a new reply and shows a progress dialog, which onFinish dismisses on every outcome.
     * attIds is null for plain text. A server alert is shown whenever IsShowAlert is set,
     * independent of the result code.
     */
    private void submit(String content, String attIds) {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在操作...");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("harvestId", requestId + "");
        params.put("contents", content);
        params.put("attachmentIds", attIds);
        params.put("client", "3");

        NetManager netManager = new NetManager(context);
        netManager.post(submitTAG, submiturl, params, new StringCallback() {
            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                boolean IsShowAlert = res.getBooleanValue("IsShowAlert");
                if (IsShowAlert) {
                    String msg = res.getStringValue("AlertMessage");
                    DialogUtils.showTips(context.getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, msg);
                }

                // Success is a code above 0. It clears and hides the input, asks the receiver to
                // reload the first page and scrolls back to the top.
                if (code > 0) {
                    if (send_et != null) {
                        send_et.setText(null);
                        Util.hideSoftInputWindow(context, send_et);
                    }

                    if (context != null) {
                        // A broadcast is used rather than calling loadReplyTask, so the reload
                        // goes through the receiver's isLoading guard.
                        Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                        intent.putExtra("isNeedReloadReply", true);
                        context.sendBroadcast(intent);
                    }

                    if (replyListView != null) {
                        replyListView.getRefreshableView().setSelection(0);
                    }
                } else {
                    String msg = res.getMessage2();
                    DialogUtils.showTips(context.getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, msg);
                }
            }
        });
    }

    /**
     * Shared entry point for the send button, the request-code-119 activity result and finished
     * attachment uploads. attLocalPaths is accepted but not forwarded to submit.
     */
    public void submitReply(String content, String attIds, String[] attLocalPaths) {
        submit(content, attIds);
    }

    /**
     * Pull down reloads the first page, pull up appends older replies, and tapping the jump tip or
     * the unread counter triggers its own action. Every load is started only when no load is
     * running.
     */
    private void initEvent() {
        replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask();
                    Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
                    intent.putExtra("showTabDotView", false);
                    context.sendBroadcast(intent);
                    tipCount = 0;
                }
                // The unread counter is hidden and reset even if the reload was skipped because a
                // load was already running.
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

        // Clears the list background whenever the list gets shorter, for example when its height
        // drops from 800 to 500 pixels; growing layouts leave it unchanged.
        replyListView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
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
        // Scrolls to the newest reply and reloads; the counter is cleared even when a load is
        // already running.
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
    }

    /**
     * Empty or non-numeric input is ignored. A valid number clears the current list before the
     * request is sent, so the list stays empty while the jump loads, and the soft keyboard is then
     * hidden.
     */
    private void showJumpDialog() {
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(),
                new DialogReplyNumJump.OnDialogButtonClickListener() {

                    @Override
                    public void onPositiveButtonClicked(EditText num_et, String numValue) {
                        String num = num_et.getText().toString();
                        if (num == null || num.equals("")) {
                            return;
                        }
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
                        imm.hideSoftInputFromWindow(num_et.getWindowToken(),
                                0);
                    }
                });
        replyNumjumpDialog.show();
    }

    private String jumpUrl = "/Api/Harvest/ReplyListByGlobalNo";

    /**
     * Fetches the page of replies around the given global number, using type "0". The parsed bean
     * goes to JumpToRepliesTask on the shared thread pool, and the shared dialog field is replaced
     * by this request's dialog.
     */
    private void jumpAssignReplyNo(final int jumpNo, long Id, boolean isScollTop) {
        dialog = new CProgressDialog(getActivity());
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("harvestId", requestId + "");
        params.put("globalNo", jumpNo + "");
        params.put("type", "0");

        NetManager netManager = new NetManager(context);
        netManager.get("ReplyListByGlobalNo", jumpUrl, params, new StringCallback() {
            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ZixunReplyBean replyBean = res.toObject(ZixunReplyBean.class);
                new JumpToRepliesTask(replyBean, jumpNo).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Runs the same background enrichment as a normal load, then scrolls to the reply whose global
     * number was requested. An empty or null result resets isJump.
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
            if (null != result && result.size() > 0) {
                replyAdapter.clear();
                replyAdapter.getList().addAll(result);
                replyAdapter.notifyDataSetChanged();
                // Always-scroll transcript mode is set for the jump and restored in a second post.
                // Both runnables go through replyListView.post, so the selection runs before the
                // mode is restored.
                final ListView listView = replyListView.getRefreshableView().getWrappedList();
                final int oldTranscriptMode = listView.getTranscriptMode();
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // Selects the first entry whose global number matches. For example, jumpNo 57 with
                // global numbers 50 to 69 selects index 7; with no match, no selection is made.
                for (int i = 0; i < result.size(); i++) {
                    if (jumpNo == result.get(i).getGlobalNo()) {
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
            // The base handling then runs on the same result as a first-page load: clearing, the
            // pull mode, the jump tip and the empty placeholder.
            pullType = "down";
            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 119) {
            // Request codes other than 119 are passed to the reply bar
            // for attachment handling.
            if (resultCode == Activity.RESULT_OK) {
                String content = intent.getStringExtra("content");
                String attIds = intent.getStringExtra("attids");
                // Plain text and attachment ids both come from the started activity, and the
                // request proceeds only when that activity returned RESULT_OK.
                submitReply(content, attIds, null);
            }
        } else {
            sendReplyView.onActivityResult(getActivity(), requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reports whether a local, still-uploading reply is near the head of the list, using negative
     * reply ids to find them. Entries 0 through 10 are checked: the 11th entry is tested before i
     * reaches 10 and the loop breaks.
     */
    public boolean hasFileIsUplading() {
        List<ZixunReplyBean.ReplyData> list = replyAdapter.getList();
        if (list != null) {
            int i = 0;
            for (ZixunReplyBean.ReplyData info : list) {
                if (info.getReplyId() < 0) {
                    return true;
                }
                if (i < 10) {
                    i++;
                    continue;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Timestamp format for local placeholder replies, using the device locale and including the
     * weekday name.
     */
    SimpleDateFormat FORMAT_DATE2 = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm:ss", Locale
            .getDefault());

    /**
     * Inserts a local placeholder reply for the chosen attachments, then uploads them after 1000
     * ms. When at least one upload succeeds, it submits the reply with the ids and the current
     * input text. Nothing happens for a null or empty attachment list or before the adapter
     * exists.
     */
    @Override
    public void onSelectedAttachmentResult(final List<Attachment> atts) {
        if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);

            TaskTimeUtil.getYYYYMMDDHHMMFormat();
            final ZixunReplyBean.ReplyData info = new ZixunReplyBean.ReplyData();
            info.setReplyTime(FORMAT_DATE2.format(new Date()));
            info.setUserId(iUserId);
            // The author's name and avatar come from the local user table for the logged-in user
            // id.
            info.setUserName(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());
            info.localAttachments = atts;
            List<ZixunReplyBean.ReplyData> newList = new ArrayList<>();
            // The new id is one below the smallest negative id in the list, or -1 if there is
            // none. For example, ids 120, -1 and -2 give a minimum of -2, so the new id is -3.
            int postId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<ZixunReplyBean.ReplyData> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    Iterator<ZixunReplyBean.ReplyData> replyIter = infos.iterator();
                    while (replyIter.hasNext()) {
                        ZixunReplyBean.ReplyData data1 = replyIter.next();
                        if (data1.getReplyId() < minPostId) minPostId = data1.getReplyId();
                    }
                    if (minPostId < 0)
                        postId = minPostId - 1;
                }
            }
            // Pending local replies get a negative id (-1 or lower) so they cannot clash with server
            // ids. The upload callback finds the entry again by this id.
            info.setReplyId(postId);
            // With pinned replies, the placeholder goes after all of them when the pinned section
            // is open, or at index 1 when it is collapsed; without pinned replies it goes at index
            // 0.
            if (topReplyList != null && topReplyList.size() > 0) {
                int size = topReplyList.size();
                if (!replyAdapter.isTopReplyOpen()) {
                    size = 1;
                }
                replyAdapter.getList().add(size, info);
            } else {
                replyAdapter.getList().add(0, info);
            }

            final int tempPostId = postId;
            if (tempReplyList == null) {
                tempReplyList = new ArrayList<>();
            }
            tempReplyList.add(info);

            tvEmpty.setVisibility(View.GONE);
            replyAdapter.notifyDataSetChanged();

            final ContentProcessers pros = replyAdapter.getContentProcessers();
            // The processor cache key and ProcesserArgument both embed the negative id, which ties
            // the upload to this placeholder.
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId,
                    UIReplyItemContentView.ViewType.TYPE1, atts);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[]{}) {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected void onPostExecute() {
                            // Removes only the first temp entry with this id; the break is
                            // required because removing while iterating over the cached size would
                            // go out of bounds.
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
                            // With no successful upload ids nothing is submitted, and the
                            // placeholder stays in the list.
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
     * Clears the adapter's cached content processers together with the view.
     */
    @Override
    public void onDestroyView() {
        if (replyAdapter != null) {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and that exception is swallowed here. The current input is then saved as a draft under the
     * same key that initSendBarView restores.
     */
    @Override
    public void onDestroy() {
        try {
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {
        }
        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", "" + requestId, sendReplyView.getEditText().getText()
                .toString());
        super.onDestroy();
    }

    /**
     * Endpoint and tag for bookmarking a reply, used by shoucang.
     */
    private String eeurl = "/Enshrine/AddEnshrine";
    private String eeTAG = "AddEnshrine";


    /**
     * Edit, reference and comment all open ChengguozhanshiReplyRefAddActivity with the reply,
     * requestId as "consultId" and the menu id as "type", which tells them apart. Copy refuses
     * empty content. Delete, re-send and cancel-re-send go through confirmation dialogs.
     */
    @Override
    public void onPopMenuClickListener(final ZixunReplyBean.ReplyData info, final int position, final int btnId) {
        switch (btnId) {
            case R.id.textview_content_menu_edit:
                Intent i = new Intent();
                i.setClass(context, ChengguozhanshiReplyRefAddActivity.class);
                i.putExtra("replyInfoImpl", info);
                i.putExtra("consultId", requestId);
                i.putExtra("type", R.id.textview_content_menu_edit);
                context.startActivity(i);
                break;
            case R.id.textview_content_menu_copy:
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                if (info.getReplyContent() == null || "".equals(info.getReplyContent())) {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "内容为空");
                    return;
                }
                ClipData clip1 = ClipData.newPlainText("data", info.getReplyContent());
                cmb.setPrimaryClip(clip1);
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "复制成功");
                break;
            case R.id.textview_content_menu_delete:
                showDeleteReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_reply_content_menu_reference:
                Intent i2 = new Intent();
                i2.setClass(context, ChengguozhanshiReplyRefAddActivity.class);
                i2.putExtra("replyInfoImpl", info);
                i2.putExtra("consultId", requestId);
                i2.putExtra("type", R.id.textview_reply_content_menu_reference);
                context.startActivity(i2);
                break;
            case R.id.textview_reply_content_menu_comment:
                Intent i3 = new Intent();
                i3.setClass(context, ChengguozhanshiReplyRefAddActivity.class);
                i3.putExtra("replyInfoImpl", info);
                i3.putExtra("consultId", requestId);
                i3.putExtra("type", R.id.textview_reply_content_menu_comment);
                context.startActivity(i3);
                break;
            case R.id.textview_reply_content_menu_top:
                // A reply counts as already first when its id equals the first item's baseId, or
                // when both share the same nonzero baseId. In that case a toast is shown and the
                // method returns.
                if ((info.getReplyId() == replyAdapter.getItem(0).getBaseId())
                        || (info.getBaseId() == replyAdapter.getItem(0).getBaseId() && info.getBaseId() != 0)) {
                    Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
                    return;
                }
            // A re-send that is not already first falls through to here, so the confirm dialog
            // still receives the re-send btnId.
            case R.id.textview_reply_content_menu_untop:
                showOtherReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_menu_zoom:
                Intent i4 = new Intent(context, ShowLargeTextActivity.class);
                i4.putExtra("showText", info.getReplyContent());
                context.startActivity(i4);
                break;
            case R.id.textview_reply_content_menu_addenshrineinfo:
                shoucang(info.getReplyId());
                break;
            default:
                break;
        }

    }

    /**
     * Bookmarks the reply by sending its id as "ModuleId" together with the fixed "Model" value.
     * Here success is a code equal to 0, unlike the reply endpoints, which test for a code above
     * 0.
     */
    private void shoucang(int replyid) {
        dialog = new CProgressDialog(context);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Model", "41");
        params.put("ModuleId", replyid + "");
        NetManager netManager = new NetManager(context);
        netManager.post(eeTAG, eeurl, params, new StringCallback() {
            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getCode();
                if (code == 0) {
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The prompt shows the base reply's global number when this entry has a base. Confirming runs
     * SubmitOperator.doInBackground, which sends the delete with the base reply's id.
     */
    public void showDeleteReplyConfirmDialog(ZixunReplyBean.ReplyData info, int position, final int btnId) {
        int n = info.getGlobalNo();
        if (info.getBaseId() != 0 && info.baseReplyData != null) {
            ZixunReplyBean.ReplyData reply = info.baseReplyData;
            n = reply.getGlobalNo();
        }
        final ZixunReplyBean.ReplyData finalInfo = info;
        final int finalPosition = position;
        DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？",
                new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        new SubmitOperator(finalInfo, finalPosition, btnId).doInBackground();
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Builds the title and text from btnId, numbered by the base reply when one exists. An
     * unmatched btnId leaves both strings empty. SubmitOperator still receives the original entry
     * and resolves the base id itself.
     */
    public void showOtherReplyConfirmDialog(ZixunReplyBean.ReplyData info1, int position, final int btnId) {
        ZixunReplyBean.ReplyData info = info1;
        if (info1.getBaseId() != 0 && info1.baseReplyData != null) {
            info = info1.baseReplyData;
        }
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
        final ZixunReplyBean.ReplyData finalInfo = info1;
        final int finalPosition = position;
        DialogTitleWithContent.getInstance(title, content,
                new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        new SubmitOperator(finalInfo, finalPosition, btnId).doInBackground();
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Runs one menu operation against the server. doInBackground shows a progress dialog and sends
     * the request, and the response callbacks pass a message to onPostExecute. replyId is the base
     * reply's id for entries that carry base data, and the entry's own id otherwise.
     */
    class SubmitOperator {
        private final ZixunReplyBean.ReplyData info;
        private final int position;
        private final int btnId;
        private int replyId;
        private PacketCollector collector;
        private CProgressDialog dialog;

        public SubmitOperator(ZixunReplyBean.ReplyData info, int position, int btnId) {
            super();
            this.info = info;
            this.position = position;
            this.btnId = btnId;
            replyId = info.getReplyId();
            if (!(info.getBaseId() == 0) && info.baseReplyData != null) {
                ZixunReplyBean.ReplyData reply = info.baseReplyData;
                replyId = reply.getReplyId();
            }
        }

        /**
         * Success is recognised by the word "成功", which only the success messages of submitDelete
         * and submitTotop contain. Cancel-re-send hides just this entry, and delete marks every
         * related entry locally. Any other operation asks the receiver to reload.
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
                    for (ZixunReplyBean.ReplyData ri : lists) {
                        if (info.baseReplyData != null) {
                            int bReplyId = info.baseReplyData.getReplyId();
                            if (ri.baseReplyData != null) {
                                if (ri.baseReplyData.getReplyId() == bReplyId)
                                    ri.setIsDelete(true);
                            } else {
                                if (ri.getReplyId() == bReplyId)
                                    ri.setIsDelete(true);
                            }
                        } else if (ri.baseReplyData != null && ri.baseReplyData.getReplyId() == info.getReplyId())
                            ri.setIsDelete(true);
                        List<ZixunReplyBean.ReplyData> refReplies = ri.refReplyDatas;
                        if (refReplies != null) {
                            ZixunReplyBean.ReplyData trs = null;
                            for (ZixunReplyBean.ReplyData rs : refReplies) {
                                if (rs.getReplyId() == info.getReplyId()) {
                                    trs = rs;
                                    break;
                                }
                            }
                            if (trs != null)
                                refReplies.remove(trs);
                        }
                    }

                    info.setIsDelete(true);
                    replyAdapter.notifyDataSetChanged();
                } else {
                    // Because isNeedReloadReply is true, the receiver reloads the first page and
                    // ignores the replyInfoImpl extra.
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    if(btnId == R.id.textview_reply_content_menu_top){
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
         * Re-send uses the resolved base id. Cancel-re-send deletes this entry's own id as
         * "deleteTop", and delete removes the resolved id as "deleteOrig".
         */
        protected void doInBackground(String... params) {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            switch (btnId) {
                case R.id.textview_reply_content_menu_top:
                    submitTotop(1);
                    break;
                case R.id.textview_reply_content_menu_untop:
                    submitDelete(info.getReplyId(), "deleteTop");
                    break;
                case R.id.textview_content_menu_delete:
                    submitDelete(replyId, "deleteOrig");
                    break;
                default:
                    break;
            }
        }

        /**
         * Both delete kinds call the same endpoint; deleteType only chooses the message. A code
         * above 0 is success, and onError also reaches onPostExecute, so the dialog is dismissed
         * on failure too.
         */
        private void submitDelete(int replyId, final String deleteType) {
            String submiturl = "/Api/Harvest/ReplyDelete";

            String submitTAG = "ReplyDelete";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("harvestId", requestId + "");
            params.put("replyId", replyId + "");
            params.put("client", "3");

            NetManager netManager = new NetManager(context);
            netManager.get(submitTAG, submiturl, params, new StringCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(Response<String> response) {
                    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                    int code = res.getCode();
                    if (code > 0) {

                        if (deleteType.equals("deleteTop")) {
                            onPostExecute("取消置顶成功");
                        } else {
                            onPostExecute("删除回复成功");
                        }

                    } else {
                        if (deleteType.equals("deleteTop")) {
                            onPostExecute("取消置顶失败");
                        } else {
                            onPostExecute("删除回复失败");
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (deleteType.equals("deleteTop")) {
                        onPostExecute("取消置顶失败");
                    } else {
                        onPostExecute("删除回复失败");
                    }
                }
            });
        }

        /**
         * Sends the resolved replyId to the re-send endpoint; the isTop argument is not part of
         * the request. Success is a code above 0, and onError reports failure.
         */
        private void submitTotop(int isTop) {
            String submiturl = "/Api/Harvest/ReplyToTop";

            String submitTAG = "ReplyToTop";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("harvestId", requestId + "");
            params.put("replyId", replyId + "");
            params.put("client", "3");

            NetManager netManager = new NetManager(context);
            netManager.get(submitTAG, submiturl, params, new StringCallback() {
                @Override
                public void onFinish() {
                }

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
            });
        }
    }

    /**
     * "down" requests the newest page and replaces the list; "up" requests older replies and
     * appends them. The value is read again when the task finishes, so a change made between
     * request and result affects how the result is applied.
     */
    private String pullType = "down";

    /**
     * doInBackground runs on the executor that started the task and enriches the parsed replies;
     * onPostExecute then runs on the main thread and applies them to the adapter.
     */
    class LoadHttpReplyTask extends AsyncTask<Void, Void, List<ZixunReplyBean.ReplyData>> {
        private ZixunReplyBean replyBean;

        public LoadHttpReplyTask(ZixunReplyBean replyBean) {
            this.replyBean = replyBean;
        }

        /**
         * An empty "up" result only shows a toast. Otherwise the result replaces or extends the
         * list, and the pull mode, the jump tip and the empty placeholder follow the new size. For
         * example, an empty "down" result gives PULL_FROM_START, a hidden tip and the placeholder
         * as the only row.
         */
        @Override
        protected void onPostExecute(List<ZixunReplyBean.ReplyData> result) {
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
            } else {
                if (pullType.equals("down")) {
                    replyAdapter.clear();
                }
                replyAdapter.addAll(result);
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                // The jump tip appears only once the list holds at least 10 entries.
                if (replyAdapter.getList().size() < 10) {
                    tiao_tip.setVisibility(View.GONE);
                } else {
                    tiao_tip.setVisibility(View.VISIBLE);
                }
                if(replyAdapter.getCount() == 0){
                    replyAdapter.add(emptyInfoImpl);
                }else {
                    replyAdapter.remove(emptyInfoImpl);
                }

                replyAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }

        /**
         * Converts attachment JSON to Attachment objects for each reply and its comments. It links
         * the base reply and the referenced replies from otherReply, and collects every author it
         * meets into one batch written by updateUsers. It returns the same list it was given.
         */
        @Override
        protected List<ZixunReplyBean.ReplyData> doInBackground(Void... params) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);

            List<ZixunReplyBean.ReplyData> rs = replyBean.getReplyData();
            ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
            for (ZixunReplyBean.ReplyData rd : rs) {
                UserInfoImpl user = new UserInfoImpl();
                user.setUserId(rd.getUserId());
                user.setAvatar(rd.getAvatar());
                user.setUserName(rd.getUserName());
                user.setSex(rd.getSex());
                users.add(user);

                List<com.cms.attachment.Attachment> attachments = new ArrayList<com.cms.attachment.Attachment>();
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

                    List<com.cms.attachment.Attachment> cattachments = new ArrayList<>();
                    if (c.getAttachmentJson() != null) {
                        for (ZixunReplyBean.Attachmant att : c.getAttachmentJson()) {
                            cattachments.add(att.conver());
                        }
                    }

                    c.localAttachments = cattachments;
                }
                // Stays null when otherReply has no reply with this id.
                ZixunReplyBean.ReplyData baseReplyData = getOtherReplyData(rd.getBaseId());
                rd.baseReplyData = baseReplyData;

                // RefContent is a comma-separated id list. For example, "12,,15" looks up 12 and
                // 15, skipping the blank piece, and ids missing from otherReply are skipped too.
                String refids = rd.getRefContent();
                if (!Util.isNullOrEmpty(refids)) {
                    List<ZixunReplyBean.ReplyData> refdatas = new ArrayList<>();
                    String[] ids = refids.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        String id = ids[i];
                        if (Util.isNullOrEmpty(id))
                            continue;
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

                            List<com.cms.attachment.Attachment> cattachments = new ArrayList<>();
                            if (c.getAttachmentJson() != null) {
                                for (ZixunReplyBean.Attachmant att : c.getAttachmentJson()) {
                                    cattachments.add(att.conver());
                                }
                            }

                            c.localAttachments = cattachments;
                        }
                        refdatas.add(rData);
                    }
                    rd.refReplyDatas = refdatas;
                }

                // headerId is a fragment field that starts at 1 and only ever increases, across
                // all loads, so every reply gets a distinct sticky header id.
                rd.headerId = headerId++;
            }
            if (users.size() > 0) {
                userProvider.updateUsers(users);
            }
            return rs;
        }

        /**
         * Returns the first otherReply entry with the id, or null. It rebuilds that entry's
         * localAttachments on every lookup.
         */
        private ZixunReplyBean.ReplyData getOtherReplyData(int rid) {
            List<ZixunReplyBean.ReplyData> rs = replyBean.getOtherReply();
            for (ZixunReplyBean.ReplyData data : rs) {
                if (rid != data.getReplyId())
                    continue;

                List<com.cms.attachment.Attachment> attachments = new ArrayList<com.cms.attachment.Attachment>();
                if (data.getAttachmentJson() != null) {
                    for (ZixunReplyBean.Attachmant att : data.getAttachmentJson()) {
                        attachments.add(att.conver());
                    }
                }
                data.localAttachments = attachments;
                return data;
            }
            return null;
        }
    }

    /**
     * Stops any media the adapter is playing when the fragment pauses.
     */
    @Override
    public void onPause() {
        if (replyAdapter != null) {
            replyAdapter.stopMediaPlay();
        }
        super.onPause();
    }


    /**
     * A null item is ignored, and requestId changes only when harvest info is present. The reply
     * bar's model id and the at-users subject set in initSendBarView keep their earlier values.
     * replyAdapter must already exist.
     */
    public void refreshZixunInfo(ChengGuoListBean subjectInfoImpl) {
        if (subjectInfoImpl != null) {
            this.subjectInfoImpl = subjectInfoImpl;
            if (subjectInfoImpl != null) {

                if (subjectInfoImpl != null && subjectInfoImpl.getHarvestInfo() != null) {
                    requestId = subjectInfoImpl.getHarvestInfo().getHarvestId();
                }
            }
            replyAdapter.setRequestInfoImpl(subjectInfoImpl);
        }
    }

    private int headerId = 1;
    /**
     * Cursor for older pages. It stays Integer.MAX_VALUE until an "up" load runs with a non-empty
     * list, then holds the last entry's reply id. For example, a last id of 340 requests replies
     * older than 340.
     */
    private int mMinReplyId = Integer.MAX_VALUE;
    String repliesUrl = "/Api/Harvest/ReplyListNew";//获取回复列表信息

    /**
     * A "down" request sends pullType 1 and replyId 0; an "up" request sends pullType -1 with the
     * cursor. On success the parsed bean goes to LoadHttpReplyTask; on error the loading state is
     * reset here.
     */
    private void LoadHttReply() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("harvestId", requestId + "");
        if (pullType.equals("down")) {
            params.put("pullType", 1 + "");
            params.put("replyId", 0 + "");
        } else {
            params.put("pullType", -1 + "");
            if (replyAdapter.getList().size() > 0) {
                mMinReplyId = replyAdapter.getList().get(replyAdapter.getCount() - 1).getReplyId();
            }
            params.put("replyId", mMinReplyId + "");
        }
        params.put("lookId", 0 + "");
        params.put("only", "0");
        NetManager netManager = new NetManager(context);
        netManager.get("taskReplies", repliesUrl, params, new StringCallback() {
            @Override
            public void onFinish() {
            }
            @Override
            public void onError(Response<String> response) {
                replyListView.onRefreshComplete();
                // After a failure, only pulling from the start stays enabled, so the user can
                // retry with a pull-down.
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                progress_bar_pb.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(getActivity(), "网络断开连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                ZixunReplyBean replyBean = res.toObject(ZixunReplyBean.class);

                new LoadHttpReplyTask(replyBean).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        });
    }
}
