/*
 * Shows the replies of one request inside its detail screen, with a reply bar for posting text,
 * voice or attachments. The main list (tab 0) is fetched over HTTP, written into the local
 * database, then read back a page at a time. Comments, @ mentions and attachments (tabs 1 to 3)
 * come from XMPP IQ requests, and a jump to a reply number uses a separate HTTP endpoint. The
 * loaders share the fields isLoading, pullType, page, tabid, globalNo and isJump. Each caller sets
 * pullType and isLoading before it starts a task, and the task's onPostExecute reads pullType to
 * choose between clearing and appending, then clears isLoading. onAttach must store the host
 * activity before onCreate registers the broadcast receiver, and onCreateView must create the
 * adapter before the reply bar is set up.
 */
package com.cms.activity.fragment;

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
import android.text.TextUtils;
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
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.RequestDetailActivity;
import com.cms.activity.RequestReplyCommentAddActivity;
import com.cms.activity.RequestReplyEditActivity;
import com.cms.activity.RequestReplyRefAddActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.activity.utils.requesttastk.IsInRequestUserTask;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.RequestReplyAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseApplication;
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
import com.cms.bean.RequestCommentInfoBean;
import com.cms.bean.RequestReplyInfoBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IRequestOtherReplyProvider;
import com.cms.db.IRequestReplyProvider;
import com.cms.db.IRequestTemporaryReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.RequestOtherReplyProviderImpl;
import com.cms.db.provider.RequestReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestCommentPacket;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.RequestUserReadPacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestCommentsInfo;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.RequestUserReadInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Besides being a fragment, it listens for pop-menu choices on reply rows, attachment selections
 * from the reply bar, root-layout panel callbacks and the result of the request-membership check.
 */
public class RequestRepliesItemFragment extends NotificationEventBaseFragment implements RequestReplyAdapter.OnPopMenuClickListener,
        UIReplyBarView.OnSelectedAttachmentResultListener, CustomRootLayout.OnCustomRootLayoutListener, IsInRequestUserTask.OnInRequestUserCompleteListener
{


    public ReplyPullToRefreshStickyListView replyListView;
    private RequestReplyAdapter replyAdapter;
    private BroadcastReceiver mRefreshReplyReceiver;
    /**
     * Broadcast action for reloading replies. If the extra "isNeedReloadReply" is true, the list
     * is put into its refreshing state. Otherwise, a RequestReplyInfoImpl extra reloads page 1 of
     * the current tab.
     */
    public final static  String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";
    /**
     * Broadcast action that replaces the comment list of the adapter row at the "position" extra
     * with the comments of the "replyInfoImpl" extra.
     */
    public final static  String MOS_ACTION_REQUEST_REPLY_REFLASH2 = "MOS_ACTION_REQUEST_REPLY_REFLASH2";
    /**
     * Tap target that opens the jump-to-number dialog. LoadHttpReplyTask shows it only when the
     * list holds 10 or more rows.
     */
    private TextView tiao_tip;
    private ImageView tvEmpty;
    /**
     * Badge counting pushed changes that came in while the list was scrolled away from the top.
     * Tapping it or pulling down hides it and resets the count.
     */
    private TextView tvUnreadNotifyCount;

    private ProgressBar progress_bar_pb;
    /**
     * Guards against overlapping loads: it is set before a task starts and cleared when that load
     * ends.
     */
    private boolean isLoading;
    /**
     * Page number for the next paged request. Tab loads reset it to 1 on a fresh load and
     * increment it after each non-null result. The HTTP tab-0 loader increments it only after an
     * upward pull that returned rows.
     */
    private int page;
    /**
     * 0 selects the HTTP-backed full list. Tab 1 uses LoadReplyCommentsTask, and tabs 2 and 3 use
     * LoadTabRepliesTask with the @ or attachment filter flag.
     */
    private int  tabid;// 1评论，2@，3附件
    /**
     * Rows per page for local database queries and the tab request sent over XMPP.
     */
    private final int pageSize = 10;
    private UIReplyBarView sendReplyView;
    public boolean agreement;

    public boolean isHaveCmsGratuity;

    private boolean isVisible;


    /**
     * Stores both flags and forwards them to the adapter if it exists. onCreateView copies the
     * stored values into a newly created adapter, so this can be called before or after the view
     * is built.
     */
    public void setAgreement(boolean agreement,boolean isHaveCmsGratuity) {
        this.agreement = agreement;
        this.isHaveCmsGratuity = isHaveCmsGratuity;
        if(replyAdapter!=null)
        {
            replyAdapter.agreement = agreement;
            replyAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
        }

    }

    /**
     * Id of the signed-in user, read once in onCreate. It is used to skip badge counts for the
     * user's own edits, to clear red dots on the user's own rows, and to work out the default SMS
     * recipients.
     */
    private int iUserId;
    /**
     * Either "down" (reload from the top and clear the adapter) or "up" (append the next page). It
     * is read later by background and post-execute code, so it must be set before a task starts.
     */
    private String pullType = "down";
    private int unreadNotifiCount;
    /**
     * Running counter stamped onto every row loaded by LoadHttpReplyTask. It is never reset, so
     * each loaded row gets a higher value than the one before.
     */
    private int headerId = 1;

    /**
     * Created lazily by setSendReplyViewVisibile. It reports through onInRequestUserComplete.
     */
    private IsInRequestUserTask isInRequestUserTask;

    /**
     * Pinned replies from the reply and other-reply tables, filled on downward loads in
     * loadReplyFromLocal. On a downward load, LoadHttpReplyTask inserts a synthetic section-header
     * row at its index 0.
     */
    private List<RequestReplyInfoImpl> topReplyList;

    /**
     * Host activity, set in onAttach. The cast there means this fragment can only be attached to a
     * RequestDetailActivity.
     */
    private RequestDetailActivity context;


    /**
     * The arguments must contain a RequestIntentParam and the RequestInfoImpl, because later code
     * reads requestId, senderUserId, receiverUserId and the request's users and id from them
     * without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        paramIntent = (AskCommon.RequestIntentParam) bundle.getSerializable(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME);
        requestId = paramIntent.requestId;
        requestInfoImpl = (RequestInfoImpl) bundle.getSerializable("requestInfoImpl");

        // Placeholder row added when a load leaves the adapter empty and removed once real rows
        // exist. Its id is Integer.MAX_VALUE, so the first-item-visible check never treats it as a
        // pending upload.
        emptyInfoImpl = new RequestReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        emptyInfoImpl.setId(Integer.MAX_VALUE);

        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Explicit reload requests and request notification events are handled the same
                // way.
                if(action.equals(MOS_ACTION_REQUEST_REPLY_REFLASH) || action.equals("ACTION_NOTIFICATION_EVENT_REQUEST"))
                {
                    boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply",false);
                    // A caller that wants a full reload, such as a successful submit or a
                    // SubmitOperator action, sets this extra. The list then enters its refreshing
                    // state instead of starting a loader directly.
                    if (isNeedReloadReply) {
                        replyListView.setRefreshing();
                    } else {
                        Object replyExtra = intent.getSerializableExtra("replyInfoImpl");
                        // Without a reply object in the extra nothing is reloaded, so a broadcast
                        // must carry one of the two extras to have any effect.
                        if (replyAdapter == null || !(replyExtra instanceof RequestReplyInfoImpl)) {
                            return;
                        } else {
                            // Tabs restart at page 1 using the loader that matches the tab. Tab 0
                            // goes through LoadHttReply with whatever pullType was last set. None
                            // of these paths sets isLoading first.
                            if (tabid > 0) {
                                page = 1;
                                if(tabid == 1)
                                {
                                    loadReplyCommentsTask = new LoadReplyCommentsTask();
                                    loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                                }else
                                {
                                    tabQuery(tabid);
                                }
                            } else {
                                LoadHttReply();
                            }

                        }
                    }
                }else if(action.equals("MOS_ACTION_REPLY_DA_SHANG_REFLASH")){
                    // Increments the gratuity count on the row at "replyPosition" without
                    // reloading. An index of -1 or one outside the adapter is ignored.
                    int position = intent.getIntExtra("replyPosition",-1);
                    if(replyAdapter != null && position >= 0 && position < replyAdapter.getCount()){
                        RequestReplyInfoImpl replyInfoImpl = replyAdapter.getItem(position);
                        replyInfoImpl.gratuitynumber ++;
                        replyAdapter.notifyDataSetChanged();
                    }


                }
                else if(action.equals(MOS_ACTION_REQUEST_REPLY_REFLASH2))
                {
                    int position = intent.getIntExtra("position",-1);
                    Object replyExtra = intent.getSerializableExtra("replyInfoImpl");
                    // The position must be in range, and both the incoming and the existing
                    // comment lists must be non-null, before the existing list is cleared and
                    // refilled in place.
                    if(replyAdapter != null && position >= 0 && position < replyAdapter.getCount()
                            && replyExtra instanceof RequestReplyInfoImpl
                            && ((RequestReplyInfoImpl) replyExtra).getComments() != null
                            && replyAdapter.getItem(position).getComments() != null)
                    {
                        RequestReplyInfoImpl replyInfoImpl = (RequestReplyInfoImpl) replyExtra;
                        replyAdapter.getItem(position).getComments().clear();
                        replyAdapter.getItem(position).getComments().addAll(replyInfoImpl.getComments());
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(MOS_ACTION_REQUEST_REPLY_REFLASH);
        filter.addAction(MOS_ACTION_REQUEST_REPLY_REFLASH2);
        filter.addAction("ACTION_NOTIFICATION_EVENT_REQUEST");
        filter.addAction("MOS_ACTION_REPLY_DA_SHANG_REFLASH");

        // Registered on the activity stored by onAttach, which runs before onCreate. onDestroy
        // unregisters it.
        context.registerReceiver(mRefreshReplyReceiver, filter);
        // Routes notification pushes for this request's id into onNotificationReceive.
        setResponseNotification(new NewNotificationListener() {
            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                onNotificationReceive(info);
            }
        }, true, 4, (int) requestInfoImpl.getId());
        super.onCreate(savedInstanceState);
    }
    /**
     * Operation names are compared case-insensitively. DeleteReply is handled on its own. The
     * other listed operations either trigger a reload or increment the unread badge, and any other
     * operation is ignored.
     */
    private void onNotificationReceive(NotificationInfoImpl info)
    {
        String operation = info.getJsonMessage().getOperate();
        if(operation.equalsIgnoreCase("DeleteReply"))
        {
            notificationDeleteReply(info.getJsonMessage().getReplayId());
        }
        else if (operation.equalsIgnoreCase("Reply")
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
                || operation.equalsIgnoreCase("EditRequest")
                || operation.equalsIgnoreCase("Gratuity")
                || operation.equalsIgnoreCase("CloseRequest")
               ) {

            // Removing a pin deletes the other-reply copy and clears the top flag on the local
            // reply. It then falls through to the shared reload-or-badge logic below.
            if (operation.equalsIgnoreCase("DelTopReply")) {
                IRequestOtherReplyProvider otherReplyProvider = DBHelper.getInstance().getProvider(IRequestOtherReplyProvider.class);
                otherReplyProvider.deleteRequestReply(info.getJsonMessage().getReplayId());
                RequestReplyProviderImpl provider = (RequestReplyProviderImpl) DBHelper.getInstance().getProvider(IRequestReplyProvider.class);
                RequestReplyInfoImpl rinfo = provider.getRequestReplyById(info.getJsonMessage().getReplayId());
                if (rinfo != null) {
                    rinfo.setIsTop(0);
                    provider.updateRequestReply(rinfo);
                }
            }
            else
            {
                // A gratuity push reloads on tab 0 unless a load is running, and never raises the badge.
                if(operation.equalsIgnoreCase("Gratuity"))
                {
                    if (!isLoading && tabid <= 0)
                    {
                        isLoading = true;
                        pullType = "down";
                        LoadHttReply();
                    }
                    return;
                }
                else if(operation.equalsIgnoreCase("CloseRequest"))
                {
                    // Toggles the archived flag between 1 and 0 and enables or disables the reply
                    // bar to match. Any other isclose value is left unchanged.
                    if(requestInfoImpl.isclose ==1)
                    {
                        requestInfoImpl.isclose = 0;
                        sendReplyView.setReplyBarEnable(true);
                        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                    }
                    else if(requestInfoImpl.isclose == 0)
                    {
                        requestInfoImpl.isclose =1;
                        sendReplyView.setReplyBarEnable(false);
                        sendReplyView.getEditText().setHint("已归档，不能回复");
                    }
                }

            }

            // When the list is at its first row, the push is applied by reloading tab 0 from the
            // top. If a load is running or another tab is shown, the push is dropped and no badge
            // is counted.
            if (replyListView != null && replyListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                if (!isLoading && tabid <= 0) {

                    isLoading = true;
                    pullType = "down";
                    LoadHttReply();

                }
            } else {
                // When scrolled down, the user's own new reply reloads the list whatever the tab.
                // The user's own edits and comments are ignored. Anything else increments the
                // badge, so two pushes from other users read "2条消息".
                int userid = info.getJsonMessage().getUserId();
                if (operation.equalsIgnoreCase("Reply") && iUserId == userid) {
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";
                        LoadHttReply();
                    }
                } else if ((operation.equalsIgnoreCase("EditReply") && iUserId == userid)
                        || (operation.equalsIgnoreCase("ReplyComment") && iUserId == userid)
                        || (operation.equalsIgnoreCase("EditComment") && iUserId == userid)
                        || (operation.equalsIgnoreCase("DeleteComment") && iUserId == userid)) {

                } else {
                    if (tvUnreadNotifyCount != null) {
                        tvUnreadNotifyCount.setText(String.format("%s条消息", ++unreadNotifiCount));
                        tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Looks up the deleted reply with a probe object that carries only its id. It removes the
     * reply from the pinned list and marks the row deleted. Rows whose base id equals the deleted
     * id are marked too, but only when the deleted row itself is in the list.
     */
    private void notificationDeleteReply(int deleteReplyId) {

        RequestReplyInfoImpl info = new RequestReplyInfoImpl();
        info.setId(deleteReplyId);

        if(replyAdapter.getTopReplyList()!=null)
        {
            int position = replyAdapter.getTopReplyList().indexOf(info);
            if(position!=-1)
            {
                replyAdapter.topReplyListRemove(info);
            }
        }
        int position = replyAdapter.getList().indexOf(info);
        if (position != -1) {
            replyAdapter.getList().get(position).setIsDel(1);



            List<RequestReplyInfoImpl> list = replyAdapter.getList();
            Iterator<RequestReplyInfoImpl> it = list.iterator();
            while (it.hasNext()) {
                RequestReplyInfoImpl i = it.next();
                if(i.getBaseId()==deleteReplyId)
                {
                    i.setIsDel(1);
                }
            }
        }

        replyAdapter.notifyDataSetChanged();

        // Reloads with the current pullType. isLoading is not set here.
        LoadHttReply();
    }

    /**
     * Stores the host before calling super. A host that is not a RequestDetailActivity fails at
     * this cast.
     */
    @Override
    public void onAttach(Activity activity) {
        this.context = (RequestDetailActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Callback fired at the end of onCreateView, once the adapter and reply bar are ready.
     */
    public interface OnCreatedViewListener{
        public void onCreatedViewFinish();
    }
    public OnCreatedViewListener onCreatedViewListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list starts with pull-to-refresh disabled. Each loader's onPostExecute later
        // switches it to PULL_FROM_START when empty or BOTH when rows exist.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_ask_detail_allreply, container, false);
        rootView = view;
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        replyListView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.replyListView);
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        // The adapter must exist before initSendBarView runs, because setSendReplyViewVisibile
        // calls replyAdapter.setCanOperate without a null check.
        replyAdapter = new RequestReplyAdapter(context, replyListView.getRefreshableView()
                .getWrappedList(), paramIntent.senderUserId, paramIntent.receiverUserId);
        replyAdapter.agreement = agreement;
        replyAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
        initSendBarView(view);



        // Long-pressing an avatar appends "@name " to the reply input, so the user can mention
        // that person.
        replyAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {
            @Override
            public void onHeadLongClick(String name) {
                sendReplyView.getEditText().append("@" + name + " ");
            }
        });

        replyAdapter.setRequestInfoImpl(requestInfoImpl);
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(sendReplyView);
        initEvent();
        if(onCreatedViewListener!=null){
            onCreatedViewListener.onCreatedViewFinish();
        }

        return view;
    }

    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    /**
     * Wires the reply bar: voice view, attachment listener, send handling, the saved draft, @
     * candidates and SMS recipients. Its last step applies the enable/disable rules for the
     * current request.
     */
    private void initSendBarView(ViewGroup view) {


        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        send_et = sendReplyView.getEditText();

        // The voice recording view is added hidden to the root and handed to the bar, which
        // decides when to show it.
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        replyParamModel.modelId = requestId;
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setOnSelectedAttachmentResultListener(this);

        sendReplyView.setReplyParamModel(replyParamModel);
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));

        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {

                // When SMS sending is on (canSendSms returns 1) but no recipients are chosen, the
                // send is blocked with a toast.
                if(sendReplyView.canSendSms() ==1 &&
                        Util.isNullOrEmpty(sendReplyView.getSmsSelectedUserids())){

                    Toast.makeText(context, "请选择短信接收人员", Toast.LENGTH_SHORT).show();
                    return;
                }

                send_et = v;
                submitReply(content,null,null,sendReplyView.canSendSms(),sendReplyView.getSmsSelectedUserids());
            }
        });

        sendReplyView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {
            @Override
            public void onTouchDown() {
                replyAdapter.stopMediaPlay();
            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onTouchMove() {
            }
        });

        // Restores the unsent draft saved under module key "1" and this request's id. onDestroy
        // writes it back.
        sendReplyView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(getActivity(), "1", requestInfoImpl.getId() + ""));

        sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);

        AtUsers au = new AtUsers();
        ArrayList<AtActivity.AtUser> atusers = au.processRequestInfoImpl(requestInfoImpl);
        sendReplyView.setAtUsers(atusers);
        sendReplyView.initSmsView();

        sendReplyView.setRequestInfoImpl(requestInfoImpl);

        // Checking the SMS box builds the default recipient list. It starts with every selected @
        // user, labelled with a fixed role string. If the current user is one of the
        // BEIREQUESTUSER members, the REQUESTUSER members are added; otherwise the BEIREQUESTUSER
        // members are added. Unchecking clears the list.
        sendReplyView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
            @Override
            public void onSmsCheckboxChecked(boolean isChecked) {
                if(isChecked){

                    List<AtActivity.AtUser> atusers = sendReplyView.getAllSelectUsers();

                    List<PersonInfo> personInfos = new ArrayList<>();
                    for (int i=0;i< atusers.size();i++ ) {
                        PersonInfo personInfo = new PersonInfo();
                        AtActivity.AtUser user = atusers.get(i);
                        personInfo.setUserName(user.userName);
                        personInfo.setUserId(user.userId);
                        personInfo.setRoleName("承担者");
                        personInfos.add(personInfo);
                    }


                    List<RequestUserInfoImpl> beRequestUsers = requestInfoImpl.getUsers()
                            .get(RequestUserRole.BEIREQUESTUSER.getValue());
                    List<RequestUserInfoImpl> requestUsers = requestInfoImpl.getUsers()
                            .get(RequestUserRole.REQUESTUSER.getValue());

                    boolean isRequest = false;
                    // isRequest becomes true only if the current user's id appears in the
                    // BEIREQUESTUSER list. It decides which side of the request receives the SMS.
                    if(beRequestUsers!=null && beRequestUsers.size()>0){
                        for (RequestUserInfoImpl berequestUserInfo:beRequestUsers) {
                            if(berequestUserInfo.getUserId() == iUserId){
                                isRequest = true;
                                break;
                            }
                        }
                    }

                    if(isRequest){

                        if(requestUsers!=null && requestUsers.size()>0){

                            for (int i=0;i<requestUsers.size();i++) {
                                RequestUserInfoImpl user = requestUsers.get(i);
                                PersonInfo person = new PersonInfo();
                                person.setUserId(user.getUserId());
                                person.setUserName(user.getUsername());
                                personInfos.add(person);
                            }
                            // setDefaultSmsUsers is called only when the chosen role list is
                            // non-empty. If that list is null or empty, not even the selected @
                            // users are applied.
                            sendReplyView.setDefaultSmsUsers(personInfos);
                        }


                    }else{
                        if(beRequestUsers!=null && beRequestUsers.size()>0){

                            for (int i=0;i<beRequestUsers.size();i++) {
                                RequestUserInfoImpl user = beRequestUsers.get(i);
                                PersonInfo person = new PersonInfo();
                                person.setUserId(user.getUserId());
                                person.setUserName(user.getUsername());
                                personInfos.add(person);
                            }
                            sendReplyView.setDefaultSmsUsers(personInfos);
                        }

                    }
                }else{
                    sendReplyView.setDefaultSmsUsers(new ArrayList<PersonInfo>());
                }
            }
        });
        // Uses the activity's copy of the request to decide the initial bar state.
        setSendReplyViewVisibile(context.getRequestInfo());
    }



    /**
     * For the receiver: a request still in state New disables the bar until it is accepted;
     * otherwise the bar is enabled unless archived. For everyone else, the archived flag alone
     * decides, and only the values 1 and 0 change the bar.
     */
    public void setSendReplyViewVisibile( RequestInfoImpl info){
        if(iUserId == paramIntent.receiverUserId){
            if(info.getState() == RequestState.New.getValue()){
                sendReplyView.setReplyBarEnable(false);
                sendReplyView.getEditText().setHint("请先接受请示，再进行回复");
                if(replyAdapter!=null)
                replyAdapter.setCanOperate(false);
            }else{
                sendReplyView.setReplyBarEnable(true);
                if(requestInfoImpl.isclose == 1)
                    sendReplyView.setReplyBarEnable(false);
                sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                if(replyAdapter!=null)
                replyAdapter.setCanOperate(true);
            }
        }else{

            if(info.isclose == 1)
            {
                sendReplyView.setReplyBarEnable(false);
                sendReplyView.getEditText().setHint("已归档，不能回复");
            }else if(info.isclose ==0)
            {
                sendReplyView.setReplyBarEnable(true);
                sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
            }
        }
        // Whatever the branches above chose, the adapter's operate flag ends up set from this
        // fragment's own requestInfoImpl.isclose, not from the info argument.
        if(requestInfoImpl.isclose == 1)
        {
            replyAdapter.setCanOperate(false);
        }
        else
        {
            replyAdapter.setCanOperate(true);
        }


        Bundle b = getArguments();
        // When the asker id in the arguments is not the current user, membership is checked in the
        // background. onInRequestUserComplete may then override the bar state chosen above.
        if(b.getInt(RequestFragment.ASK_USERID_KEY) != XmppManager.getInstance().getUserId())
        {
            if(isInRequestUserTask == null){
                isInRequestUserTask = new IsInRequestUserTask(this);
            }
            isInRequestUserTask.execute(requestInfoImpl,XmppManager.getInstance().getUserId());
        }
    }

    /**
     * A user who is not part of the request gets a disabled bar. A member who is the receiver is
     * enabled only once the activity's request state is past New. Other members are enabled. This
     * path does not look at the archived flag.
     */
    @Override
    public void onInRequestUserComplete(boolean isIn) {

        if(!isIn){
            sendReplyView.setReplyBarEnable(false);
            sendReplyView.getEditText().setHint("请先接受请示，再进行回复");
            if(replyAdapter!=null)
            replyAdapter.setCanOperate(false);
            return;
        }


        if(iUserId == paramIntent.receiverUserId){

            int requestState = context.getRequestState();
            if(requestState == RequestState.New.getValue()){
                sendReplyView.setReplyBarEnable(false);
                sendReplyView.getEditText().setHint("请先接受请示，再进行回复");
                if(replyAdapter!=null)
                replyAdapter.setCanOperate(false);

            }else{
                sendReplyView.setReplyBarEnable(true);
                sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
                if(replyAdapter!=null)
                replyAdapter.setCanOperate(true);
            }
        }
        else
        {
            sendReplyView.setReplyBarEnable(true);
            sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
            if(replyAdapter!=null)
                replyAdapter.setCanOperate(true);
        }
    }

    /**
     * Submits a reply on the serial executor, so submissions run one after another in the order
     * made. attLocalPaths is joined with commas: {"a.jpg","b.png"} becomes "a.jpg,b.png", and a
     * null or empty array sends null.
     */
    public void submitReply(final String content,String attIds,String[] attLocalPaths,int canSendSms,String smsReceiveUserids) {


        SubmitRequestReplyTask replyTask = new SubmitRequestReplyTask(getActivity(), 0,canSendSms,smsReceiveUserids);
        replyTask.setReplyListener(new SubmitRequestReplyTask.OnReplyListener() {


            @Override
            public void replySuccess(String result) {
                // The callback can arrive after the fragment has left its activity. In that case
                // it returns before touching any views.
                if (getActivity() == null) {
                    return;
                }
                if (null != send_et) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(getActivity(), send_et);
                }

                if (null != sendReplyView) {

                    sendReplyView.setSmsCheckDisable();
                }

                // After a successful post the fragment switches back to the full-list tab and
                // updates the activity's tab title to match.
                tabid = 0;

                context.setTopTabBarText("回复意见");

                if (context != null) {

                    // This reload broadcast comes back to this fragment's own receiver, which puts
                    // the list into its refreshing state. The second broadcast asks listeners to
                    // refresh the request's base info.
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply",true);
                    context.sendBroadcast(intent);
                    Intent intent2 = new Intent("ACTION_REFRESH_BASEINFO");
                    context.sendBroadcast(intent2);

                }
                if (replyListView != null) {
                    replyListView.getRefreshableView().setSelection(0);

                }

            }

            @Override
            public void relyFailuer() {

            }
        });

        StringBuffer sb = new StringBuffer();
        if (attLocalPaths != null)
            for (int i = 0; i < attLocalPaths.length; i++) {
                sb.append(attLocalPaths[i]).append(",");
            }
        String pths = null;
        if (sb.length() > 0)
            pths = sb.substring(0, sb.length() - 1);

        replyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, Long.toString(requestId), content, attIds, pths);


    }

    private RequestReplyInfoImpl emptyInfoImpl;
    private EditText send_et;

    /**
     * Sets up pull handlers, the first-item listener, the layout listener that clears the list
     * background, and the taps on the jump tip and unread badge.
     */
    private void initEvent() {

        replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {


                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // In jump mode a pull-down loads the replies above the current first row from the
                // local database and prepends them. The badge is left as it is.
                if (!isLoading && isJump) {
                    isLoading = true;
                    new LoadRepliesWhenScollTop(-1, paramIntent.requestId, true).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                } else {
                    if (!isLoading) {
                        isLoading = true;
                        pullType = "down";

                        // Outside jump mode a pull-down reloads page 1 of the current tab. The
                        // badge is cleared even when a load was already running and nothing new
                        // started.
                        if (tabid > 0) {
                            page = 1;

                            if (tabid == 1) {
                                loadReplyCommentsTask = new LoadReplyCommentsTask();
                                loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                            } else {
                                loadTabRepliesTask = new LoadTabRepliesTask();
                                loadTabRepliesTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                            }

                        } else
                            LoadHttReply();

                    }
                    tvUnreadNotifyCount.setVisibility(View.GONE);
                    unreadNotifiCount = 0;
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {


                // A pull-up appends the next page. Tabs 1 to 3 keep their current page number, and
                // tab 0 asks HTTP for replies below the smallest local id.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";

                    if (tabid > 0) {


                        if (tabid == 1) {
                            loadReplyCommentsTask = new LoadReplyCommentsTask();
                            loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        } else {
                            loadTabRepliesTask = new LoadTabRepliesTask();
                            loadTabRepliesTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }

                    } else {

                        // In jump mode a pull-up moves the reply-number window back by 10, never
                        // below 1. Example: globalNo 15 becomes 5, and 8 becomes 1 after clamping
                        // from -2.
                        if(globalNo == 0 || !isJump){
                            LoadHttReply();
                        }else {
                            globalNo = globalNo - 10;
                            if (globalNo <= 1) {
                                globalNo = 1;
                            }

                            loadGoReplyFromRemoteByHttp(paramIntent.requestId + "", tabid + "", globalNo, false);
                        }
                    }
                }
            }
        });
        // When the first row becomes visible in jump mode, the window moves forward by 10 and that
        // range is fetched. A first row with an id of 0 or below, which is a pending upload
        // placeholder, stops this.
        replyListView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                Log.i("AskAllReplyFragment", "setOnFirstItemVisibleListener setOnFirstItemVisibleListener");
                if (replyAdapter.getList() != null && replyAdapter.getList().size() > 0) {
                    RequestReplyInfoImpl replyInfo = replyAdapter.getItem(0);
                    if (replyInfo.getId() <= 0) {
                        return;
                    }
                }

                if (isJump) {
                    globalNo = globalNo + 10;
                    loadGoReplyFromRemoteByHttp(paramIntent.requestId + "", tabid + "", globalNo, false);
                }
            }
        });


        replyListView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 列表高度变小（如键盘弹出）时清除背景
               if(bottom - top< oldBottom - oldTop)
               {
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
        // Tapping the badge scrolls to the top and reloads the tab-0 HTTP list, whichever tab is
        // selected.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListView.getRefreshableView().setSelection(0);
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


    /**
     * Request code 119 returns a finished reply (content, attachment ids and SMS settings) that is
     * submitted with no local file paths. Every other result goes to the reply bar's own handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 119){
            if(resultCode == android.app.Activity.RESULT_OK){
                String content = intent.getStringExtra("content");
                String attIds = intent.getStringExtra("attids");
                int canSendSms = intent.getIntExtra("canSendSms",0);
                String receiveSmsUserids = intent.getStringExtra("receiveSmsUserids");
                submitReply(content,attIds,null,canSendSms,receiveSmsUserids);
            }
        }else{
            sendReplyView.onActivityResult(getActivity(),requestCode,resultCode,intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Pending uploads carry negative ids. The loop checks at most the first 11 rows: it examines a
     * row, then stops once its counter has reached 10. Example: 12 rows whose 12th is -3 returns
     * false.
     */
    public boolean hasFileIsUplading() {
        List<RequestReplyInfoImpl> list = replyAdapter.getList();
        if(list!=null) {
            int i = 0;
            for (RequestReplyInfoImpl info : list) {
                if (info.getId() < 0)
                    return true;
                if (i < 10) {
                    i++;
                    continue;
                }
                break;
            }
        }
        return false;
    }


    @Deprecated
    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

            RequestReplyInfoImpl info = new RequestReplyInfoImpl();
            info.setReplyTime(sdf.format(new Date()));
            info.setUserId(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);

            List<RequestReplyInfoImpl> newList = new ArrayList<RequestReplyInfoImpl>();
            newList.add(info);
            // The placeholder id is one below the lowest id in the list, or -1 when no id is
            // negative. Example: ids {5, -1, -2} give a minimum of -2 and a new id of -3. An empty
            // list or ids {5, 7} give -1.
            int postId = -1;
            if (replyAdapter.getList().size() > 0) {

                List<RequestReplyInfoImpl> infos = replyAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (RequestReplyInfoImpl i : infos) {
                        minPostId = Math.min(i.getId(), minPostId);
                    }
                    if (minPostId < 0) {
                        postId = minPostId - 1;
                    }
                }
                newList.addAll(replyAdapter.getList());
                // The empty placeholder row is dropped so it does not sit next to real content.
                newList.remove(emptyInfoImpl);
            }
            info.setId(postId);
            final int tempPostId = postId;
            if (tempReplyList == null)
                tempReplyList = new ArrayList<RequestReplyInfoImpl>();
            // Placeholders are also kept in tempReplyList, so a downward HTTP reload adds them
            // back above the fetched rows until their upload finishes.
            tempReplyList.add(info);

            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();

            final ContentProcessers pros = replyAdapter.getContentProcessers();
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1,atts);
            // The reply text is captured now, so text typed during the one-second delay and the
            // upload is not included.
            final String content = send_et.getText().toString();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[0]) {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected void onPostExecute() {
                            // Once the upload ends, this placeholder is removed from tempReplyList
                            // whatever the outcome.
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
                            // The reply is submitted only when at least one file uploaded;
                            // otherwise nothing is sent and the placeholder row is removed.
                            if (attIds.length() > 0)
                                submitReply(content, attIds, localPaths,sendReplyView.canSendSms(),sendReplyView.getSmsSelectedUserids());
                            else {
                                List<RequestReplyInfoImpl> rows = replyAdapter.getList();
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
                    processer.uploadFiles();
                }
            }, 1000);
        }
    }

    /**
     * Local-database loader for jump mode. With isScollTop it prepends replies beyond the current
     * first row. Otherwise it replaces the list with a page starting at the reply at position
     * jumpNo and scrolls to that reply.
     */
    public class LoadRepliesWhenScollTop extends AsyncTask<Integer, Void, List<RequestReplyInfoImpl>> {
        private final int moreLoadCount = 10;
        private final long requestId;
        private int jumpReplyId;
        private CProgressDialog waitingDialog;
        private final boolean isScollTop;
        private final int jumpNo;

        public LoadRepliesWhenScollTop(int jumpNo, long requestId, boolean isScollTop) {
            this.jumpNo = jumpNo;
            this.requestId = requestId;
            this.isScollTop = isScollTop;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancellable progress dialog is built only for jumps. onPostExecute dismisses
            // it when it exists.
            if (!isScollTop) {
                waitingDialog = new CProgressDialog(context);
                waitingDialog.setMsg("正在跳转中...");
                waitingDialog.setCancelable(false);
            }
        }

        @Override
        protected void onPostExecute(List<RequestReplyInfoImpl> result) {
            isLoading = false;
            if (waitingDialog != null)
                waitingDialog.dismiss();

            replyListView.onRefreshComplete();
            if (result != null && result.size() > 0) {

                // A prepend keeps the old first row in view by selecting index result.size().
                // Example: 4 rows added means position 4 is the previous top.
                if (isScollTop) {
                    replyAdapter.getList().addAll(0, result);
                } else {
                    replyAdapter.clear();
                    replyAdapter.getList().addAll(result);
                }
                replyAdapter.notifyDataSetChanged();

                if (isScollTop) {
                    replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(result.size(), 0);
                } else {
                    for (int i = 0; i < result.size(); i++) {
                        RequestReplyInfoImpl ri = result.get(i);
                        if (ri.getId() == jumpReplyId) {
                            replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(i, 0);
                            break;
                        }
                    }
                }
            } else {
                // An empty result ends jump mode, so later pulls fall back to the normal loaders.
                isJump = false;
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<RequestReplyInfoImpl> doInBackground(Integer... params) {

            IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(IRequestReplyProvider.class);

            boolean isLessReplyId = true;

            int maxId = Integer.MAX_VALUE;

            // For a scroll-to-top load, the first row's id becomes the bound, with isLessReplyId
            // false, when the list has rows. Otherwise maxId stays Integer.MAX_VALUE with
            // isLessReplyId true.
            if (isScollTop) {
                if (replyAdapter.getList().size() > 0) {
                    isLessReplyId = false;
                    maxId = replyAdapter.getList().get(0).getId();
                }
            } else {

                // If the local database has no ids at the jump position, the loop keeps syncing
                // from the server with the local newest time and the id range, then queries again
                // until ids appear.
                List<Integer> ids = replyProvider.getRequestReplyIdsBy(requestId, jumpNo, moreLoadCount);


                if (ids.size() > 0) {
                    jumpReplyId = ids.get(0);
                    // The bound is set one above the target id so the target itself falls under
                    // it. Example: jumpReplyId 120 gives maxId 121.
                    maxId = jumpReplyId + 1;
                } else {
                    while (ids.size() == 0) {
                        String maxUpdateTime = replyProvider.getMaxReplyTime(requestId);

                        int maxTaskId = replyProvider.getMaxReplyId(requestId);

                        int minTaskId = replyProvider.getMinReplyId(requestId);

                        loadReplyFromRemote(maxUpdateTime, maxTaskId, minTaskId);
                        ids = replyProvider.getRequestReplyIdsBy(requestId, jumpNo, moreLoadCount);
                    }
                    jumpReplyId = ids.get(0);
                    maxId = jumpReplyId + 1;
                }
            }

            DbResult<RequestReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, maxId, 0, 1, moreLoadCount, isLessReplyId);

            List<RequestReplyInfoImpl> replieInfoImpls = repliesdb.getList();
            if (!isLessReplyId && replieInfoImpls != null) {
                // Rows from a scroll-to-top query are sorted by descending id before being
                // prepended.
                Collections.sort(replieInfoImpls, new TopListComparator());
            }
            // Remote attachment metadata is fetched before setAtts loads each row's attachments,
            // and those of its base reply and referenced replies, from local storage.
            loadRemoteAtts(replieInfoImpls);

            for (RequestReplyInfoImpl info : replieInfoImpls) {
                info.setUserStateName(getUserStateName(info.getUserId()));
                setAtts(info);
                if (info.getBaseReplyInfoImpl() != null) {
                    RequestReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);

                    if(binfo.getRefReplies()!=null)
                    {
                        List<RequestReplyInfoImpl> refList = binfo.getRefReplies();
                        for(RequestReplyInfoImpl refr:refList)
                        {
                            setAtts(refr);
                        }
                    }
                }
                if(info.getRefReplies()!=null)
                {
                    List<RequestReplyInfoImpl> refList = info.getRefReplies();
                    for(RequestReplyInfoImpl refr:refList)
                    {
                        setAtts(refr);
                    }
                }

            }
            return replieInfoImpls;
        }

        /**
         * Sends a reply-list IQ with pull type -1 and the given time and id bounds, and waits up
         * to Smack's reply timeout. The response is not read. It returns false only when the
         * connection is not authenticated or not connected.
         */
        protected Boolean loadReplyFromRemote(String maxUpdateTime, int maxId, int minId) {

            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());

            if (!xm.isAuthenticated() || !xm.isConnected())
                return false;
            XMPPConnection conn = xm.getConnection();
            RequestReplyPacket packet = new RequestReplyPacket();
            PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            RequestRepliesInfo replies = new RequestRepliesInfo();
            replies.setRequestId(requestId);
            replies.setMaxTime(maxUpdateTime == null ? "" : maxUpdateTime);
            replies.setMaxId(maxId);
            replies.setMinId(minId);
            replies.setPullType(-1);
            packet.addItem(replies);
            try {
                conn.sendPacket(packet);
                IQ iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null)
                    collector.cancel();
            }
            return true;
        }

    }
    private LoadReplyCommentsTask loadReplyCommentsTask;

    /**
     * Loads one page of comments for tab 1 over XMPP. Each comment that is not deleted is wrapped
     * in a reply row with isComment set to 1.
     */
    private class LoadReplyCommentsTask extends AsyncTask<Void, Void, List<RequestReplyInfoImpl>> {
        private static final int DEFAULT_SIZE = 10;
        private PacketCollector collector;

        public LoadReplyCommentsTask() {
        }

        @Override
        protected void onPostExecute(List<RequestReplyInfoImpl> result) {
            isLoading = false;
            tiao_tip.setVisibility(View.GONE);
            progress_bar_pb.setVisibility(View.GONE);
            replyListView.onRefreshComplete();
            // An upward pull that gets nothing shows the "all loaded" toast and leaves the list as
            // it is. A downward pull clears the adapter even when the result is null, so a failed
            // reload shows the empty placeholder.
            if ((pullType.equals("up")) && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_LONG).show();
            } else {
                if (pullType.equals("down"))
                    replyAdapter.clear();
                if (result != null) {
                    page++;
                    replyAdapter.addAll(result);
                }
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (replyAdapter.getCount() == 0) {
                    replyAdapter.add(emptyInfoImpl);
                } else {
                    replyAdapter.remove(emptyInfoImpl);
                }
                replyAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<RequestReplyInfoImpl> doInBackground(Void... params) {

            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            List<RequestReplyInfoImpl> replyInfos = new ArrayList<RequestReplyInfoImpl>();
            // Returns null when offline or when the request throws. onPostExecute then adds no
            // rows and does not advance the page.
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {

                RequestCommentsInfo repliesInfo = new RequestCommentsInfo();
                repliesInfo.setId((int) requestId);
                repliesInfo.setPagesize(DEFAULT_SIZE);
                repliesInfo.setPage(page);

                RequestCommentPacket packet = new RequestCommentPacket();
                packet.setType(IQ.IqType.GET);
                packet.addItem(repliesInfo);

                XMPPConnection connection = xmpp.getConnection();
                try {
                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        packet = (RequestCommentPacket) response;
                        if (packet.getItemCount() > 0) {
                            RequestCommentsInfo taskComments = packet.getItems()
                                    .get(0);
                            for (RequestCommentInfo entry : taskComments.getComments()) {
                                if (entry.getIsDel() > 0)
                                    continue;
                                RequestReplyInfoImpl r = new RequestReplyInfoImpl();
                                r.setReplyTime(entry.getCommentTime());
                                r.isComment = 1;
                                r.commentInfoImpl = convertTo(entry, entry.getReplyId());
                                r.setRequestId(requestId);
                                replyInfos.add(r);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                loadRemoteAtts(replyInfos);


                for(RequestReplyInfoImpl info:replyInfos){

                    if(info.commentInfoImpl!=null)
                    {
                        List<Attachment> catts = LoadAttachments.loadLocalAtts(info.commentInfoImpl.getAttids());
                        info.commentInfoImpl.setAttachments(catts);

                    }
                }
            } else {
                replyInfos = null;
            }

            return replyInfos;
        }

        /**
         * Copies the comment fields and records replyId as its parent. The author name is filled
         * from the local user table only when that user is known locally.
         */
        private RequestCommentInfoImpl convertTo(RequestCommentInfo from, int replyId) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            RequestCommentInfoImpl to = new RequestCommentInfoImpl();
            to.setCommentContent(from.getCommentContent());
            to.setCommentTime(from.getCommentTime());
            to.setId(from.getId());
            to.setReplyId(replyId);
            to.setUserId(from.getUserId());

            to.setUpdateTime(from.getUpdateTime());
            to.setIsDel(from.getIsDel());
            to.setClient(from.getClient());
            to.setAttids(from.getAttIds());
            UserInfoImpl userInfo = userProvider.getUserById(from.getUserId());
            if (userInfo != null)
                to.setUserName(userInfo.getUserName());

            return to;
        }
    }

    private LoadTabRepliesTask loadTabRepliesTask;

    /**
     * Loads tab 2 (@ mentions, isat 1) or tab 3 (attachments, isatt 1). The server is asked over
     * XMPP, and rows are then read from the temporary-reply table, not from the IQ response.
     */
    private class LoadTabRepliesTask extends AsyncTask<Void, Void, List<RequestReplyInfoImpl>> {
        private static final int DEFAULT_SIZE = 10;
        private PacketCollector collector;

        @Override
        protected void onPostExecute(List<RequestReplyInfoImpl> result) {
            isLoading = false;
            tiao_tip.setVisibility(View.GONE);
            progress_bar_pb.setVisibility(View.GONE);
            replyListView.onRefreshComplete();
            if ((pullType.equals("up")) && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_LONG).show();
            } else {
                // A downward load clears the adapter and flags the wrapped list to refresh its
                // adapter.
                if (pullType.equals("down")) {
                    replyAdapter.clear();
                    replyListView.getRefreshableView().setRefreshAdapter(true);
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
                if (replyAdapter.getCount() == 0) {
                    replyAdapter.add(emptyInfoImpl);
                } else {
                    replyAdapter.remove(emptyInfoImpl);
                }
                replyAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<RequestReplyInfoImpl> doInBackground(Void... params) {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            List<RequestReplyInfoImpl> allReplyList = new ArrayList<RequestReplyInfoImpl>();
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                IRequestTemporaryReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(IRequestTemporaryReplyProvider.class);
                // A downward load empties this request's temporary rows before asking the server,
                // so earlier pages do not mix with the new first page.
                if (pullType.equals("down")) {
                    taskReplyProvider.deleteRequestReplies(requestId);
                }
                RequestReplyPacket packet = new RequestReplyPacket();
                RequestRepliesInfo repliesInfo = new RequestRepliesInfo();
                repliesInfo.setRequestId(requestId);
                repliesInfo.pagesize = DEFAULT_SIZE;
                repliesInfo.page = page;
                repliesInfo.isat = tabid == 2 ? 1 : 0;
                repliesInfo.isatt = tabid == 3 ? 1 : 0;
                packet.setType(IQ.IqType.GET);
                packet.addItem(repliesInfo);
                XMPPConnection connection = xmpp.getConnection();
                try {

                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    // A timeout or error response returns null, and no local rows are read.
                    if (response == null || response.getType() == IQ.IqType.ERROR)
                        return null;
                    IRequestTemporaryReplyProvider replyProvider = DBHelper.getInstance().getProvider(IRequestTemporaryReplyProvider.class);
                    DbResult<RequestReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, page, pageSize);
                    if (repliesdb.getList() != null) {
                        allReplyList.addAll(repliesdb.getList());
                    }
                    loadRemoteAtts(allReplyList);

                    for (RequestReplyInfoImpl info : allReplyList) {


                        setAtts(info);
                        info.setUserStateName(getUserStateName(info.getUserId()));
                        if (info.getBaseReplyInfoImpl() != null) {
                            RequestReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                            setAtts(binfo);
                            if(binfo.getRefReplies()!=null)
                            {
                                List<RequestReplyInfoImpl> refList = binfo.getRefReplies();
                                for(RequestReplyInfoImpl refr:refList)
                                {
                                    setAtts(refr);
                                }
                            }
                        }

                        if(info.getRefReplies()!=null)
                        {
                            List<RequestReplyInfoImpl> refList = info.getRefReplies();
                            for(RequestReplyInfoImpl refr:refList)
                            {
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
            } else {
                allReplyList = null;
            }
            return allReplyList;
        }
    }


    /**
     * Endpoint for fetching replies around a reply number, used by jump mode.
     */
    String furl = "/Request/ReplyListByGlobalNo";
    private String fTAG = "ReplyListByGlobalNo";
    /**
     * Endpoint for the paged tab-0 reply list.
     */
    String repliesUrl = "/api/request/GetRequestReplies";
    /**
     * Requests a page of replies over HTTP and parses the response in LoadHttpReplyTask on the
     * thread pool. Callers set isLoading and pullType themselves. The HTTP error callback clears
     * isLoading.
     */
    private void LoadHttReply() {

        HashMap<String,String> params = new HashMap<>();
        params.put("requestId",""+requestInfoImpl.getId());


        IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(
                IRequestReplyProvider.class);
        // The newest local reply time is sent as maxTime and kept in dbMaxUpdateTime, the fallback
        // baseline for red dots.
        String maxUpdateTime = replyProvider.getMaxReplyTime(requestInfoImpl.getId());
        dbMaxUpdateTime = maxUpdateTime;
        int maxId = 0;
        int minId = replyProvider.getMinReplyId(requestInfoImpl.getId());

        // A downward pull sends pullType 1 with minId 0. An upward pull sends -1 with the smallest
        // local id. maxId is always 0.
        if(pullType.equals("down"))
        {
            params.put("pullType","1");
            minId=0;
        }else
        {
            params.put("pullType","-1");
        }
        params.put("maxTime",maxUpdateTime);
        params.put("maxId",""+maxId);
        params.put("minId",""+minId);
        params.put("pageSize","10");
        params.put("page",""+page);

        NetManager netManager = new NetManager(context);
        netManager.get("taskReplies", repliesUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                new LoadHttpReplyTask(res).executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR);
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                isLoading = false;
                replyListView.onRefreshComplete();
                progress_bar_pb.setVisibility(View.GONE);
            }
        });
    }

    String dbMaxUpdateTime;
    /**
     * Writes the HTTP result into the local reply tables in the background, reads a page back from
     * the database, and on the main thread merges it into the adapter. It also marks unread rows
     * with red dots and advances the read time.
     */
    class LoadHttpReplyTask extends AsyncTask<Void,Void,List<RequestReplyInfoImpl>>{

        private NetManager.JSONResult jsonResult;
        public LoadHttpReplyTask(NetManager.JSONResult res){
            jsonResult = res;
        }



        @Override
        protected void onPostExecute(List<RequestReplyInfoImpl> result) {
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;
            // An upward pull that returned nothing shows the "all loaded" toast and returns before
            // any list change. Only a non-empty upward result advances page.
            if (pullType.equals("up")) {
                if(result==null||result.size()<=0)
                {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    return;
                }else
                {
                    page++;
                }
            }
            // A downward load clears the adapter and leaves jump mode's number at 0. If pins
            // exist, it inserts a header row labelled with the pin count taken before insertion.
            // Example: 3 pins give "置顶回复(3)".
            if(pullType.equals("down"))
            {
                replyAdapter.clear();
                globalNo = 0;
                if(topReplyList!=null && topReplyList.size()>0)
                {
                    RequestReplyInfoImpl replyInfoImpl = new RequestReplyInfoImpl();
                    replyInfoImpl.setShouldTopTitleDisplay(1);
                    replyInfoImpl.setIsTop(1);
                    replyInfoImpl.setShouldTopDisplay(1);
                    replyInfoImpl.setContent("置顶回复("+topReplyList.size()+")");
                    topReplyList.add(0,replyInfoImpl);
                    replyAdapter.setTopReplyList(topReplyList);
                    result.add(0,replyInfoImpl);
                }

            }
            // Pending upload placeholders go back in above the freshly loaded rows, but only on
            // downward loads.
            if(tempReplyList!=null && pullType.equals("down"))
            {
                replyAdapter.addAll(tempReplyList);
            }

            replyAdapter.addAll(result);

            replyAdapter.setDefaultReplyOpen();


            if (replyAdapter.getList().size() <= 0) {
                replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                replyListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // The jump tip appears only when the list holds at least 10 rows. A list of 9 hides
            // it.
            if(replyAdapter.getList().size()<10){
                tiao_tip.setVisibility(View.GONE);
            }else{
                tiao_tip.setVisibility(View.VISIBLE);
            }

            if (replyAdapter.getCount() == 0) {
                replyAdapter.add(emptyInfoImpl);

            } else {
                replyAdapter.remove(emptyInfoImpl);

            }
            replyAdapter.notifyDataSetChanged();
            if(pullType.equals("down"))
                replyListView.getRefreshableView().setSelection(0);


            // Red-dot pass. The baseline is the request's read time, or dbMaxUpdateTime when that
            // is empty. A row or comment updated after the baseline gets a dot and may advance
            // tmpMaxCal. The user's own items advance the time but get no dot.
            if(result!=null){

                boolean hasMaxreply = false;
                String maxUpdateTime = requestInfoImpl.getReadUpdateTime();
                if(Util.isNullOrEmpty(maxUpdateTime)&&!Util.isNullOrEmpty(dbMaxUpdateTime))
                {
                    maxUpdateTime = dbMaxUpdateTime;
                    hasMaxreply = true;
                }
                Calendar maxCal = null;
                Calendar tmpMaxCal = null;
                if(!Util.isNullOrEmpty(maxUpdateTime))
                {
                    try {
                        maxCal = Calendar.getInstance();
                        Date t = sssdf.parse(maxUpdateTime);
                        maxCal.setTime(t);
                        tmpMaxCal = (Calendar) maxCal.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                ArrayList<Boolean> rc = new ArrayList<>();

                for(RequestReplyInfoImpl info:result)
                {
                    // The synthetic pin header row has no update time and is skipped.
                    if(info.getShouldTopTitleDisplay() == 1){
                        continue;
                    }
                    boolean replyf = false;
                    Calendar tmpCal = Calendar.getInstance();
                    try {
                        // A time that fails to parse leaves tmpCal at the current time, so it
                        // counts as newer than any earlier baseline.
                        Date t = sssdf.parse(info.getUpdateTime());
                        tmpCal.setTime(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(maxCal!=null)
                    {
                        if(tmpCal.after(maxCal))
                        {
                            if(tmpCal.after(tmpMaxCal))
                            {
                                tmpMaxCal.setTime(tmpCal.getTime());
                            }
                            replyf = true;
                            hasMaxreply = true;
                        }
                    }else
                    {
                        replyf = true;
                    }

                    // Example: baseline 10:00:00. Another user's reply at 10:05:00 gets a dot and
                    // sets tmpMaxCal to 10:05:00. The user's own reply at 10:07:00 gets no dot but
                    // still moves tmpMaxCal to 10:07:00.
                    if(replyf&&iUserId == info.getUserId())
                    {
                        replyf = false;
                    }
                    if(replyf)
                    {
                        info.setIsShowRedDot(1);
                    }
                    rc.add(replyf);

                    List<RequestCommentInfoImpl> ttcomments = info.getComments();
                    if(ttcomments!=null)
                    {
                        for(RequestCommentInfoImpl tii:ttcomments)
                        {
                            boolean commentf = false;
                            Calendar ctmpCal = Calendar.getInstance();
                            try {
                                Date ct = sssdf.parse(tii.getUpdateTime());
                                ctmpCal.setTime(ct);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(maxCal!=null)
                            {
                                if(ctmpCal.after(maxCal))
                                {
                                    if(ctmpCal.after(tmpMaxCal))
                                    {
                                        tmpMaxCal.setTime(ctmpCal.getTime());
                                    }
                                    commentf = true;
                                    hasMaxreply = true;
                                }
                            }else
                            {
                                commentf = true;
                            }
                            if(commentf&&iUserId == tii.getUserId())
                            {
                                commentf = false;
                            }
                            if(commentf)
                            {
                                info.setIsShowRedDot(1);
                            }
                            rc.add(commentf);
                        }
                    }

                }

                // One flagged item is enough to ask the activity to show the tab dot. Otherwise it
                // is told to hide it.
                boolean mf = false;
                for(Boolean r:rc)
                {
                    if(r)
                    {
                        mf = true;
                        break;
                    }
                }
                if(mf)
                {
                    Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                    i.putExtra("showTabDotView",true);
                    context.sendBroadcast(i);
                }else
                {
                    Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
                    i.putExtra("showTabDotView",false);
                    context.sendBroadcast(i);
                }
                // tmpMaxCal is non-null only when a baseline parsed. The newest time seen is
                // stored on the request and sent to the server as the read time.
                if((hasMaxreply||maxCal==null)&&tmpMaxCal!=null){
                    String tempUpdateTime = sssdf.format(tmpMaxCal.getTime());
                    requestInfoImpl.setReadUpdateTime(tempUpdateTime);
                    new UpdateReadReplyCount(tempUpdateTime).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<RequestReplyInfoImpl> doInBackground(Void... params) {


            IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(
                    IRequestReplyProvider.class);
            if(pullType.equals("down"))
            {
                // A downward load wipes this request's local replies before saving the server's
                // copy, so the database mirrors the first page fresh.
                replyProvider.deleteRequestReplies(requestInfoImpl.getId());
            }
            JSONObject jsonObj = jsonResult.getJSONObject();



            // The main replies go to the reply table, and "otherreplies", when present, go to the
            // other-reply table through the same save routine.
            JSONArray rreplies = jsonObj.getJSONArray("requestreplies");
            saveRequestReplies(replyProvider,rreplies);


            JSONArray otherreplies = jsonObj.getJSONArray("otherreplies");

            if(otherreplies!=null&&otherreplies.size()>0)
            {
                replyProvider = DBHelper.getInstance().getProvider(
                        IRequestOtherReplyProvider.class);
                saveRequestReplies(replyProvider,otherreplies);
            }



            // Local paging bound. A downward load uses Integer.MAX_VALUE to start from the top. An
            // upward load uses the id of the adapter's last row. Example: last row 230 means rows
            // below 230 are read next.
            if(pullType.equals("down"))
            {
                mMinReplyId = Integer.MAX_VALUE;
            }else
            {
                if(replyAdapter.getList().size() >0)
                {
                    mMinReplyId = replyAdapter.getList().get(replyAdapter.getCount() - 1).getId();
                }
            }


            List<RequestReplyInfoImpl> tempRepliesList = loadReplyFromLocal(mMinReplyId);
            if(tempRepliesList!=null) {
                for (RequestReplyInfoImpl info : tempRepliesList) {
                    info.setUserStateName(getUserStateName(info.getUserId()));
                    info.headerId = headerId++;
                }
            }
            return  tempRepliesList;
        }
        /**
         * Converts the JSON array to beans and, for each reply, deletes its stored comments before
         * collecting new ones. It gathers the reply, its comments, user records for each reply and
         * comment author, and module-4 attachments, then writes them in batches.
         */
        private void saveRequestReplies(IRequestReplyProvider replyProvider,JSONArray rreplies){

            List<RequestReplyInfoImpl> replyList = new ArrayList<RequestReplyInfoImpl>();
            List<RequestCommentInfoImpl> comments = new ArrayList<>();
            IRequestCommentProvider cProvider = DBHelper.getInstance().getProvider(IRequestCommentProvider.class);
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            if(rreplies!=null&&rreplies.size()>0) {

                ArrayList<RequestReplyInfoBean> rs = (ArrayList<RequestReplyInfoBean>) JSON.parseArray(JSON.toJSONString(rreplies), RequestReplyInfoBean.class);
                ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
                List<AttachmentInfoImpl> attImpls = new ArrayList<AttachmentInfoImpl>();
                for (RequestReplyInfoBean rb : rs) {
                    cProvider.deleteRequestComments(rb.getId());
                    replyList.add(rb.convertTo(requestInfoImpl.getId()));

                    List<RequestCommentInfoBean> crs = rb.getRequestcomment();
                    if (crs != null && crs.size() > 0) {
                        for (RequestCommentInfoBean cib : crs) {
                            int replyid = rb.getId();
                            // Comments of a reply that has a base reply are stored under the base
                            // id. Example: reply 50 with baseId 12 files its comments under 12.
                            if(rb.getBaseId()>0){
                                replyid = rb.getBaseId();
                            }
                            comments.add(cib.convertTo(replyid));
                            UserInfoImpl user = new UserInfoImpl();
                            user.setUserId(cib.getUserId());
                            user.setAvatar(cib.avatar);
                            user.setUserName(cib.username);
                            user.setSex(cib.sex);
                            users.add(user);


                            if (cib.getAtts() != null && cib.getAtts().size() > 0) {
                                for (AttBean ab : cib.getAtts()) {
                                    ab.setModule(4);
                                    attImpls.add(ab.convertTo());
                                }
                            }
                        }
                    }
                    UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserId());
                    user.setAvatar(rb.avatar);
                    user.setUserName(rb.username);
                    user.setSex(rb.sex);
                    users.add(user);
                    if (rb.getAtts() != null && rb.getAtts().size() > 0) {

                        for (AttBean ab : rb.getAtts()) {
                            ab.setModule(4);
                            attImpls.add(ab.convertTo());
                        }
                    }
                }
                if(attImpls.size()>0) {
                    AttachmentProviderImpl dbProvider = new AttachmentProviderImpl();
                    // All stored module-4 attachments are deleted before this batch is written.
                    // This happens only when the batch has at least one attachment.
                    dbProvider.deleteAttsBy(4);
                    dbProvider.updateAtts(attImpls);
                }

                if (replyList.size() > 0) {
                    replyProvider.updateRequestReplies(replyList);
                }
                if(comments.size()>0)
                {
                    cProvider.updateRequestComments(comments);
                }
                if (users.size() > 0)
                    userProvider.updateUsers(users);
            }
        }

        /**
         * Reads replies from the local database below replyId. On a downward load, pinned rows
         * from both reply tables are merged first, and the ones not deleted are placed at the top.
         * A page of unpinned rows follows, and the rows are enriched with comments, references and
         * attachments.
         */
        protected List<RequestReplyInfoImpl> loadReplyFromLocal(int replyId) {
            IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(IRequestReplyProvider.class);
            List<RequestReplyInfoImpl> allReplyList = new ArrayList<RequestReplyInfoImpl>();
            int isTop = 1;
            if(pullType.equals("down"))
            {
                // The shared pin list is cleared before being replaced, so an earlier result's
                // pins cannot linger.
                if(topReplyList!=null){
                    topReplyList.clear();
                }
                DbResult<RequestReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, replyId,  isTop, 0, 0, true,0);
                RequestOtherReplyProviderImpl requestOtherReplyProvider = (RequestOtherReplyProviderImpl) DBHelper.getInstance().getProvider(IRequestOtherReplyProvider.class);
                DbResult<RequestReplyInfoImpl> topOtherReplyList = requestOtherReplyProvider.getRequestReplies(requestId, replyId,  isTop, 0, 0, true);
                topReplyList = repliesdb.getList();
                if(topOtherReplyList!=null&&topOtherReplyList.getList().size()>0)
                {
                   mergeList(topReplyList,topOtherReplyList.getList());
                }
                if(topReplyList!=null&&topReplyList.size()>0)
                {
                    for(int i=0;i<topReplyList.size();i++){
                        if(topReplyList.get(i).getIsDel()==1)
                        {

                        }else
                        {
                            allReplyList.add(topReplyList.get(i));
                        }
                    }
                }
            }

            isTop = 0;
            DbResult<RequestReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, replyId,  isTop, 1, pageSize, true);
            if(repliesdb.getList()!=null)
            {
                allReplyList.addAll(repliesdb.getList());
            }


            loadRemoteAtts(allReplyList);


            for(RequestReplyInfoImpl info:allReplyList){
                setAtts(info);
                if(info.getBaseReplyInfoImpl() != null)
                {
                    RequestReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    if(binfo.getRefReplies()!=null)
                    {
                        List<RequestReplyInfoImpl> refList = binfo.getRefReplies();
                        for(RequestReplyInfoImpl refr:refList)
                        {
                            setAtts(refr);
                        }
                    }
                }
                if(info.getRefReplies()!=null)
                {
                    List<RequestReplyInfoImpl> refList = info.getRefReplies();
                    for(RequestReplyInfoImpl refr:refList)
                    {
                        setAtts(refr);
                    }
                }

            }
            return allReplyList;
        }

    }

    // 将已读的最新时间同步到服务器
    private class UpdateReadReplyCount extends AsyncTask<Void, Void, Boolean> {
        /**
         * Latest read time to report. An empty value skips the request.
         */
        private String updatetime;

        public UpdateReadReplyCount(String updatetime) {
            this.updatetime = updatetime;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        /**
         * Sends a SET read packet with the request id and time, and waits up to Smack's reply
         * timeout. It returns true whenever the time is non-empty, even when offline or the
         * request fails.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (Util.isNullOrEmpty(updatetime)) {
                Log.i("UpdateReadReplyCount", "mAdapter.getMaxReplyId() <= 0 && mAdapter.getMaxCommentId() <= 0---------");
                return false;
            }
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                RequestUserReadPacket readPacket = new RequestUserReadPacket();
                readPacket.setType(IQ.IqType.SET);
                RequestUserReadInfo read = new RequestUserReadInfo();
                read.setRequestId(requestId);
                read.setUpdatetime(updatetime);
                readPacket.addItem(read);
                PacketCollector mCollector = connection.createPacketCollector(new PacketIDFilter(readPacket.getPacketID()));
                try {
                    connection.sendPacket(readPacket);
                    mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCollector != null)
                        mCollector.cancel();
                }
            }
            return true;
        }
    }

    /**
     * Builds one comma-separated list of attachment ids from each row, its comments and referenced
     * replies, and its base reply, then fetches their metadata over XMPP. The base reply is looked
     * up in the reply table, then in the other-reply table, and stored on the row.
     */
    private void loadRemoteAtts(List<RequestReplyInfoImpl> lists){
        IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(IRequestReplyProvider.class);
        StringBuffer attIdsSb = new StringBuffer();
        for(RequestReplyInfoImpl info:lists){
            attIdsSb.append(info.getAttIds()).append(",");
            setCommentAndRefernce(attIdsSb,info);
            if(info.getBaseId()!=0){
                RequestReplyInfoImpl topinfo = replyProvider.getRequestReplyAndUserById(info.getBaseId());
                if(topinfo==null)
                {
                    RequestOtherReplyProviderImpl taskOtherReplyProvider = (RequestOtherReplyProviderImpl) DBHelper.getInstance().getProvider(IRequestOtherReplyProvider.class);
                    topinfo = taskOtherReplyProvider.getRequestReplyAndUserById(info.getBaseId());
                }
                if(topinfo!=null)
                {
                    attIdsSb.append(topinfo.getAttIds()).append(",");
                    setCommentAndRefernce(attIdsSb,topinfo);
                }
                info.setBaseReplyInfoImpl(topinfo);
            }
        }
        String attIds = null;
        // The trailing comma is trimmed. Example: ids "3,4" and "7" become "3,4,7". With no rows,
        // attIds stays null.
        if(attIdsSb.length() > 0){
            attIds = attIdsSb.substring(0,attIdsSb.length()-1);
        }
        PacketCollector collector = null;
        XmppManager xm = XmppManager.getInstance();
        xm.xmppPreExecute(new XmppManager.XmppParams());
        if(xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
        }
    }

    /**
     * Fills the row's comments from the database only when it has none. It then resolves refIds
     * against both reply tables, loads each referenced reply's comments, and appends all their
     * attachment ids to the buffer.
     */
    private void setCommentAndRefernce(StringBuffer attIdsSb,RequestReplyInfoImpl info){
        if(info != null) {
            IRequestCommentProvider requestCommentProvider = DBHelper.getInstance().getProvider(IRequestCommentProvider.class);
            IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(IRequestReplyProvider.class);
            DbResult<RequestCommentInfoImpl> commentsDb = requestCommentProvider.getCommentsAndUser(info.getId());
            List<RequestCommentInfoImpl> comms = commentsDb.getList();
            if(info.getComments() == null || info.getComments().size()<=0 )
            {
                if(comms!=null){
                    for (RequestCommentInfoImpl com : comms) {
                        attIdsSb.append(com.getAttids()).append(",");
                    }
                    info.setComments(comms);
                }
            }


            if(!Util.isNullOrEmpty(info.getRefIds())){
                List<RequestReplyInfoImpl> refList = replyProvider.getRequestReplies(info.getRefIds());
                RequestOtherReplyProviderImpl taskOtherReplyProvider = (RequestOtherReplyProviderImpl) DBHelper.getInstance().getProvider(IRequestOtherReplyProvider.class);
                List<RequestReplyInfoImpl> refOtherList = taskOtherReplyProvider.getRequestReplies(info.getRefIds());
                mergeList(refList, refOtherList);

                for(RequestReplyInfoImpl refr:refList)
                {
                    attIdsSb.append(refr.getAttIds()).append(",");
                    List<RequestCommentInfoImpl> tcomms = requestCommentProvider.getCommentsAndUser(refr.getId()).getList();
                    if (tcomms != null) {
                        for (RequestCommentInfoImpl com : tcomms) {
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
     * Loads attachments for the row and each of its comments from local storage. Every loader
     * calls it after loadRemoteAtts.
     */
    private void setAtts(RequestReplyInfoImpl info){
        List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttIds());
        info.setAttachments(fatts);
        if(info.getComments()!=null)
        {
            for(RequestCommentInfoImpl com:info.getComments())
            {
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com.getAttids());
                com.setAttachments(catts);
            }
        }
    }

    /**
     * Appends each entry of otherList that topList does not already contain, changing topList in
     * place. Example: [1,2] merged with [2,3] gives [1,2,3]. A null list on either side leaves
     * topList unchanged.
     */
    private void mergeList(List<RequestReplyInfoImpl> topList,List<RequestReplyInfoImpl> otherList){

        if (topList != null && otherList != null) {
            for (RequestReplyInfoImpl taskReplyInfoImpl : otherList) {
                if (!topList.contains(taskReplyInfoImpl)) {
                    topList.add(taskReplyInfoImpl);
                }
            }
        }
    }


    /**
     * Handles the jump endpoint's response. It saves the replies to the local table, enriches
     * them, and either replaces the list and scrolls to the reply whose number matches, or
     * prepends them.
     */
    class LoadHttpReplyGoTask extends AsyncTask<Void, Void, List<RequestReplyInfoImpl>> {


        private NetManager.JSONResult jsonResult;
        /**
         * The task's own copy of the requested reply number, separate from the fragment's globalNo
         * field.
         */
        int globalNo;
        boolean isScollTop = false;

        public LoadHttpReplyGoTask(NetManager.JSONResult res, int globalNo, boolean isScollTop) {
            jsonResult = res;
            this.globalNo = globalNo;
            this.isScollTop = isScollTop;
        }


        @Override
        protected void onPostExecute(List<RequestReplyInfoImpl> result) {
            RequestRepliesItemFragment.this.isLoading = false;
            replyListView.onRefreshComplete();
            if (result != null && result.size() > 0) {
                if (isScollTop) {
                    replyAdapter.getList().addAll(0, result);
                } else {
                    replyAdapter.clear();
                    replyAdapter.getList().addAll(result);
                }
                replyAdapter.notifyDataSetChanged();

                if (isScollTop) {
                    replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(result.size(), 0);
                } else if (globalNo > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        if (globalNo == result.get(i).getGlobalNo()) {
                            replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(i, 0);
                            break;
                        }
                    }
                } else if (isJump) {
                    replyListView.getRefreshableView().getWrappedList().setSelectionFromTop(result.size(), 0);
                }
            } else {
                isJump = false;
            }

        }

        @Override
        protected List<RequestReplyInfoImpl> doInBackground(Void... params) {
            List<RequestReplyInfoImpl> list = null;


            jsonResult.getJSONObject();
            String result = jsonResult.getStringValue("Result");
            // Only a response whose "Result" is "0" is parsed. Anything else returns null, which
            // ends jump mode in onPostExecute.
            if (!TextUtils.isEmpty(result) && result.equals("0")) {

                JSONArray replies = jsonResult.getJSONArrayData("ReplyData");
                list = json2List(replies);

                Log.i("", "" + list.size());
                if (list != null) {
                    IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(
                            IRequestReplyProvider.class);
                    replyProvider.updateRequestReplies(list);
                    loadRemoteAtts(list);
                    for (RequestReplyInfoImpl info : list) {
                        info.setUserStateName(getUserStateName(info.getUserId()));
                        setAtts(info);
                        if (info.getBaseReplyInfoImpl() != null) {
                            RequestReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                            setAtts(binfo);
                            if (binfo.getRefReplies() != null) {
                                List<RequestReplyInfoImpl> refList = binfo.getRefReplies();
                                for (RequestReplyInfoImpl refr : refList) {
                                    setAtts(refr);
                                }
                            }
                        }
                        if (info.getRefReplies() != null) {
                            List<RequestReplyInfoImpl> refList = info.getRefReplies();
                            for (RequestReplyInfoImpl refr : refList) {
                                setAtts(refr);
                            }
                        }
                    }
                }
            }
            return list;
        }

        /**
         * Maps each JSON reply, with its comments and attachments, to model objects. GlobalNo is
         * applied after BaseNo, so GlobalNo is the value kept. Attachment ids are joined in order.
         * Example: AttachmentId 11 and 12 give "11,12".
         */
        private List<RequestReplyInfoImpl> json2List(JSONArray replies) {
            List<RequestReplyInfoImpl> list = new ArrayList<RequestReplyInfoImpl>();
            for (int i = 0; i < replies.size(); i++) {

                JSONObject reply = replies.getJSONObject(i);
                RequestReplyInfoImpl info = new RequestReplyInfoImpl();
                info.setId(reply.getInteger("ReplyId"));
                info.setUsername(reply.getString("UserName"));
                info.setUserId(reply.getInteger("UserId"));
                info.setSex(reply.getInteger("Sex"));
                info.setReplyTime(reply.getString("ReplyTime"));
                info.setContent(reply.getString("ReplyContent"));
                info.setSystemContents(reply.getString("SysContent"));
                info.setRefContent(reply.getString("RefContent"));
                info.setIsTop(reply.getBoolean("IsTop") ? 1 : 0);
                info.setBaseId(reply.getInteger("BaseId"));
                info.setGlobalNo(reply.getInteger("BaseNo"));
                info.setGlobalNo(reply.getInteger("GlobalNo"));
                info.setAvatar(reply.getString("Avatar"));
                info.setUpdateTime(reply.getString("UpdateTime"));
                info.setIsDel(reply.getBoolean("IsDelete") ? 1 : 0);
                JSONArray commentsArray = reply.getJSONArray("RequestComments");
                if (commentsArray != null && commentsArray.size() > 0) {
                    List<RequestCommentInfoImpl> comments = new ArrayList<RequestCommentInfoImpl>();
                    for (int j = 0; j < commentsArray.size(); j++) {

                        RequestCommentInfoImpl comment = new RequestCommentInfoImpl();
                        JSONObject object = commentsArray.getJSONObject(j);
                        comment.setId(object.getInteger("CommentId"));
                        comment.setUserId(object.getInteger("UserId"));
                        comment.setUserName(object.getString("UserName"));
                        comment.setAvatar(object.getString("Avatar"));
                        comment.setCommentContent(object.getString("CommentContent"));
                        comment.setCommentTime(object.getString("CreateTime"));
                        comment.setIsDel(object.getInteger("IsDelete"));
                        comment.setUpdateTime(object.getString("UpdateTime"));
                        comments.add(comment);
                    }
                    info.setComments(comments);
                }

                JSONArray attArray = reply.getJSONArray("Attachments");
                if (attArray != null && attArray.size() > 0) {
                    List<Attachment> atts = new ArrayList<>();
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < attArray.size(); j++) {

                        Attachment attachment = new Attachment();
                        JSONObject attObject = attArray.getJSONObject(j);

                        attachment.attaid = attObject.getString("id");
                        attachment.id = attObject.getInteger("AttachmentId");
                        attachment.name = attObject.getString("Name");
                        attachment.fileSize = attObject.getString("Size");
                        attachment.path = attObject.getString("Path");
                        attachment.origin = attObject.getInteger("Origin");
                        attachment.fileext = attObject.getString("Ext");
                        attachment.createtime = attObject.getString("Time");

                        atts.add(attachment);

                        if (j == 0)
                            sb.append(attachment.id);
                        else
                            sb.append(",").append(attachment.id);
                    }
                    info.setAttIds(sb.toString());
                    info.setAttachments(atts);
                }
                list.add(info);

            }
            return list;
        }
    }


    /**
     * Sets the tab, forces a downward load and shows the progress bar.
     */
    public void tabQuery(int mid) {
        tabid = mid;
        pullType = "down";
        progress_bar_pb.setVisibility(View.VISIBLE);
        // Tab 0 reloads over HTTP at once. Tabs 1 to 3 cancel an unfinished tab task, which
        // releases the loading flag, and start page 1 only when no other load is running.
        if (mid == 0) {
            LoadHttReply();
        } else if (mid == 1) {
            cancelTabTask(loadReplyCommentsTask);
            cancelTabTask(loadTabRepliesTask);
            if (!isLoading) {
                page = 1;
                isLoading = true;
                loadReplyCommentsTask = new LoadReplyCommentsTask();
                loadReplyCommentsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        } else {
            cancelTabTask(loadReplyCommentsTask);
            cancelTabTask(loadTabRepliesTask);
            if (!isLoading) {
                page = 1;
                isLoading = true;
                loadTabRepliesTask = new LoadTabRepliesTask();
                loadTabRepliesTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A cancelled AsyncTask does not reach onPostExecute, so the loading flag is released here.
     * Otherwise it would stay set and block later loads.
     */
    private void cancelTabTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            isLoading = false;
        }
    }

    /**
     * Handles the row menu. Edit, reference and comment open their screens with the row. Copy puts
     * the text on the clipboard, or shows a tip when it is empty. Favourite, report and share run
     * their own actions. Delete, hold-up, un-hold-up, top and un-top ask for confirmation first.
     */
    @Override
    public void onPopMenuClickListener(RequestReplyInfoImpl info, int position, int btnId) {

        switch (btnId) {
            case R.id.textview_content_menu_edit:
                Intent i = new Intent();
                i.setClass(context, RequestReplyEditActivity.class);
                i.putExtra("replyInfoImpl", info);
                context.startActivity(i);
                break;
            case R.id.textview_content_menu_delete:
                showDeleteReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_content_menu_copy:

                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (info.getContent() == null || "".equals(info.getContent())) {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容为空");
                } else {
                    cmb.setPrimaryClip(ClipData.newPlainText("data", info.getContent()));
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "复制成功");
                }
                break;
            case R.id.textview_reply_content_menu_reference:
                Intent i2 = new Intent();
                i2.setClass(context, RequestReplyRefAddActivity.class);
                i2.putExtra("replyInfoImpl", info);
                context.startActivity(i2);
                break;

            case R.id.textview_reply_content_menu_comment:
                Intent iComment = new Intent();
                iComment.setClass(context, RequestReplyCommentAddActivity.class);
                iComment.putExtra("replyInfoImpl", info);
                context.startActivity(iComment);
                break;
            case R.id.textview_reply_content_menu_addenshrineinfo:
                AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(getActivity());
                Integer[] params = new Integer[]{1, info.getId()};
                addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);


                break;
            case R.id.textview_menu_report:
                int iUserId = XmppManager.getInstance().getUserId();
                Intent intent = new Intent(context, ReportActivity.class);
                // The report location has the form "请示/" + reply id + "/" + request id. The
                // reporter and reported user ids are passed as strings.
                String address = "请示" + "/" + info.getId() + "/" + info.getRequestId();
                intent.putExtra("name",info.getUsername());
                intent.putExtra("address",address);
                intent.putExtra("informant",iUserId+"");
                intent.putExtra("informer",info.getUserId()+"");
                context.startActivity(intent);

                break;
            case R.id.textview_reply_content_menu_share:
                InnerShareInfo innerShareInfo = new InnerShareInfo();
                innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
                innerShareInfo.setSourceId(info.getId());
                DialogShare ds = DialogShare.getInstance("share_workrequest", innerShareInfo);
                ds.show(context.getSupportFragmentManager(), "innershare");
                break;
            case R.id.textview_reply_content_menu_holdup:
            case R.id.textview_reply_content_menu_unholdup:
            case R.id.textview_reply_content_menu_untop:
                showOtherReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_reply_content_menu_top:
                // Re-sending is refused when the row is already first. That is when its id equals
                // the first row's base id, or when both share the same non-zero base id. Example:
                // the first row has baseId 40, so tapping reply 40 only shows the toast.
                if(info.getId() != replyAdapter.getItem(0).getBaseId() && !(info.getBaseId() == replyAdapter.getItem(0).getBaseId() && info.getBaseId() != 0 )) {
                    showOtherReplyConfirmDialog(info, position, btnId);
                    break;
                }else{
                    Toast.makeText(getActivity(),"回复已经在最上方，无需再次重发.",Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }

    public void showDeleteReplyConfirmDialog(final RequestReplyInfoImpl info, final int position, final int btnId) {
        // For a row with a known base reply, the dialog shows the base reply's number, and
        // SubmitOperator acts on the base reply.
        int n = info.getGlobalNo();
        // Uses the base reply's number in the confirmation text when the row has a known base
        // reply.
        if (info.getBaseId() != 0 && info.getBaseReplyInfoImpl() != null) {
            RequestReplyInfoImpl reply = info.getBaseReplyInfoImpl();
            n = reply.getGlobalNo();
        }
        DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？", new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            }
        }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Picks the title and message for the button, using the base reply's number when known. An
     * unmatched button id leaves both strings empty.
     */
    public void showOtherReplyConfirmDialog(final RequestReplyInfoImpl info, final int position, final int btnId) {
        RequestReplyInfoImpl reply = info;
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

        DialogTitleWithContent.getInstance(title, content, new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            }
        }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Runs one menu action over XMPP on the serial executor, then updates the list locally or
     * broadcasts a reload.
     */
    class SubmitOperator extends AsyncTask<String, Void, String> {

        private final int btnId;
        private final RequestReplyInfoImpl info;
        private final int position;

        public SubmitOperator(RequestReplyInfoImpl info,
                              int position, int btnId) {

            this.info = info;
            this.position = position;
            this.btnId = btnId;
            // replyId is the base reply's id for rows with a known base reply. Delete and hold-up
            // use it, while un-top uses the row's own id.
            replyId = info.getId();
            // Rows whose base reply was not resolved keep their own id here even when getBaseId is
            // non-zero.
            if (info.getBaseId() != 0 && info.getBaseReplyInfoImpl() != null) {
                RequestReplyInfoImpl reply = info.getBaseReplyInfoImpl();
                replyId = reply.getId();
            }
        }

        private PacketCollector collector;
        private CProgressDialog dialog;
        private int replyId;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Success is detected by the message containing "成功". Example: "删除回复成功" passes,
            // "删除回复失败" does not.
            if (result.contains("成功")) {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, result);
                List<RequestReplyInfoImpl> lists = replyAdapter.getList();
                if (btnId == R.id.textview_reply_content_menu_untop) {
                    lists.remove(info);
                    replyAdapter.notifyDataSetChanged();
                } else if (btnId == R.id.textview_content_menu_delete) {

                    Iterator<RequestReplyInfoImpl> it = lists.iterator();
                    while (it.hasNext()) {
                        RequestReplyInfoImpl ri = it.next();
                        if (info.getBaseReplyInfoImpl() != null) {
                            int bReplyId = info.getBaseReplyInfoImpl().getId();

                            if (ri.getBaseReplyInfoImpl() != null) {
                                if (ri.getBaseReplyInfoImpl().getId() == bReplyId) {

                                    ri.setIsDel(1);
                                }
                            } else {
                                if (ri.getId() == bReplyId) {


                                    ri.setIsDel(1);
                                }
                            }

                        } else {
                            if (ri.getBaseReplyInfoImpl() != null) {
                                if (ri.getBaseReplyInfoImpl().getId() == info.getId()) {

                                    it.remove();
                                }
                            }
                        }

                        List<RequestReplyInfoImpl> refReplies = ri.getRefReplies();
                        if (refReplies != null) {
                            RequestReplyInfoImpl trs = null;
                            for (RequestReplyInfoImpl rs : refReplies) {
                                if (rs.getId() == info.getId()) {
                                    trs = rs;
                                    break;
                                }
                            }
                            if (trs != null)
                                refReplies.remove(trs);
                        }
                    }
                    info.setIsDel(1);
                    replyAdapter.notifyDataSetChanged();
                } else {


                    // Top, hold-up and un-hold-up broadcast a full reload. Hold-up and un-hold-up
                    // first set the row's top flag to 1 or 0.
                    Intent intent = new Intent(RequestRepliesItemFragment.MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    if (btnId == R.id.textview_reply_content_menu_top) {

                    }else if(btnId == R.id.textview_reply_content_menu_holdup) {
                        info.setIsTop(1);
                    } else {
                        info.setIsTop(0);
                    }

                    intent.putExtra("replyInfoImpl", info);
                    context.sendBroadcast(intent);
                }
            } else {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            switch (btnId) {
                // Un-top deletes the row's own id. Delete uses replyId, which is the base reply's
                // id for rows with a known base reply.
                case R.id.textview_reply_content_menu_untop:
                    msg = submitDelete(info.getId(), "deleteTop");
                    break;
                case R.id.textview_content_menu_delete:
                    msg = submitDelete(replyId, "deleteOrig");
                    break;
                case R.id.textview_reply_content_menu_holdup:
                    msg = submitHoldUp(1);
                    break;
                case R.id.textview_reply_content_menu_top:
                    msg = submitTotop(1);
                    break;
                case R.id.textview_reply_content_menu_unholdup:
                    msg = submitHoldUp(0);
                    break;

            }
            return msg;
        }

        /**
         * Sends a SET packet with the delete flag. On success, "deleteTop" removes only that id
         * from both reply tables. Any other type also removes every reply sharing the base id (the
         * row's baseId, or replyId when that is 0) before removing replyId.
         */
        private String submitDelete(int replyId, String deleteType) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                RequestReplyPacket packet = new RequestReplyPacket();

                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                RequestRepliesInfo replies = new RequestRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setIsDel(1);
                RequestReplyInfo reply = new RequestReplyInfo();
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

                    IRequestReplyProvider replyProvider = DBHelper.getInstance().getProvider(
                            IRequestReplyProvider.class);
                    IRequestOtherReplyProvider otherReplyProvider = DBHelper.getInstance().getProvider(
                            IRequestOtherReplyProvider.class);
                    if(deleteType.equals("deleteTop"))
                    {
                        replyProvider.deleteRequestReply(replyId);
                        otherReplyProvider.deleteRequestReply(replyId);
                    }else
                    {
                        if(info.getBaseId()!=0)
                        {
                            replyProvider.deleteAllSameBaseIdReplies(info.getBaseId());
                            otherReplyProvider.deleteAllSameBaseIdReplies(info.getBaseId());
                        }else
                        {

                            replyProvider.deleteAllSameBaseIdReplies(replyId);
                            otherReplyProvider.deleteAllSameBaseIdReplies(replyId);
                        }
                        replyProvider.deleteRequestReply(replyId);
                        otherReplyProvider.deleteRequestReply(replyId);
                    }
                    return "删除回复成功";
                }
            }
            return "删除回复失败";
        }

        /**
         * Sends a SET packet with the hang flag and the desired top value for replyId. Both
         * directions share the same failure message.
         */
        private String submitHoldUp(int isStop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                RequestReplyPacket packet = new RequestReplyPacket();

                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                RequestRepliesInfo replies = new RequestRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setIsHang(1);
                RequestReplyInfo reply = new RequestReplyInfo();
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
         * Sends a SET packet with the top flag on the wrapper. When the server answers with an
         * error carrying a non-empty message, that message is shown instead of the generic failure
         * text.
         */
        private String submitTotop(int isTop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            RequestReplyInfo reply = null;
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                RequestReplyPacket packet = new RequestReplyPacket();

                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                RequestRepliesInfo replies = new RequestRepliesInfo();
                packet.setType(IQ.IqType.SET);


                replies.setIsTop(isTop);



                reply = new RequestReplyInfo();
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
                    return isTop == 1 ? "重发成功" : "取消重发成功";
                }else if(response!=null&&response.getType() == IQ.IqType.ERROR)
                {
                    try
                    {
                        String message = response.getError().getMessage();
                        if(message!=null&&!"".equals(message))
                        {
                            return message;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            return isTop == 1 ? "重发失败" : "取消重发失败";
        }
    }

    /**
     * POSTs the jump request for a reply number and tab type, then parses the response in
     * LoadHttpReplyGoTask. The error and finish callbacks do not change the loading flag.
     */
    private void loadGoReplyFromRemoteByHttp(String requestId, String type, final int globalNo, final boolean isScollTop){
        HashMap<String,String> params = new HashMap<>();
        params.put("id",requestId);
        params.put("globalNo",globalNo+"");
        params.put("type",type);
        params.put("lookId","0");
        params.put("only","1");
        params.put("pullType","-1");

        netManager = new NetManager(getActivity());
        netManager.post(fTAG,furl,params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                new LoadHttpReplyGoTask(res, globalNo, isScollTop).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
            @Override
            public void onFinish() {
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    /**
     * Returns the display name of the user's first matching role. It checks, in order:
     * BEIREQUESTUSER, JOINEQUESTUSER, INFOCOPYEQUESTUSER, alert users, REQUESTUSER, Leader_USER,
     * then REPORTEQUESTUSER. Example: a user in both JOINEQUESTUSER and REQUESTUSER gets the
     * JOINEQUESTUSER name. It returns "" when nothing matches.
     */
    public String getUserStateName(int userId) {
        String ret = "";
        Map<Integer, List<RequestUserInfoImpl>> roles = requestInfoImpl.getUsers();
        boolean isGetRole = false;
        List<RequestUserInfoImpl> infos = roles.get(RequestUserRole.BEIREQUESTUSER.getValue());
        if (infos != null) {
            for (RequestUserInfoImpl info : infos) {
                if (info.getUserId() == userId) {
                    ret = RequestUserRole.BEIREQUESTUSER.getName();
                    isGetRole = true;
                }
            }
        }

        if (!isGetRole) {
            List<RequestUserInfoImpl> infos1 = roles.get(RequestUserRole.JOINEQUESTUSER.getValue());
            if (infos1 != null) {
                for (RequestUserInfoImpl info : infos1) {
                    if (info.getUserId() == userId) {
                        ret = RequestUserRole.JOINEQUESTUSER.getName();
                        isGetRole = true;
                    }
                }
            }
        }
        if (!isGetRole) {
            List<RequestUserInfoImpl> infos1 = roles.get(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
            if (infos1 != null) {
                for (RequestUserInfoImpl info : infos1) {
                    if (info.getUserId() == userId) {
                        ret = RequestUserRole.INFOCOPYEQUESTUSER.getName();
                        isGetRole = true;
                    }
                }
            }
        }

        // Alert users are checked only when no earlier role matched, and they get the fixed label
        // "提醒对象".
        if(!isGetRole&&Util.isNullOrEmpty(ret))
        {
            List<RequestAlertUserInfoImpl> alertUsers =  requestInfoImpl.getAlertUsers();
            if(alertUsers!=null)
            {
                for(RequestAlertUserInfoImpl u:alertUsers)
                {
                    if(u.getUserId() == userId)
                    {
                        ret = "提醒对象";
                        isGetRole = true;
                        break;
                    }
                }
            }
        }

        if(!isGetRole)
        {
            List<RequestUserInfoImpl> infos1 = roles.get(RequestUserRole.REQUESTUSER.getValue());
            if (infos1 != null) {
                for (RequestUserInfoImpl info : infos1) {
                    if (info.getUserId() == userId) {
                        ret = RequestUserRole.REQUESTUSER.getName();
                        isGetRole = true;
                    }
                }
            }
        }


        if (!isGetRole) {
            List<RequestUserInfoImpl> infos1 = roles.get(RequestUserRole.Leader_USER.getValue());
            if (infos1 != null) {
                for (RequestUserInfoImpl info : infos1) {
                    if (info.getUserId() == userId) {
                        ret = RequestUserRole.Leader_USER.getName();
                        isGetRole = true;
                    }
                }
            }
        }
        if (!isGetRole) {
            List<RequestUserInfoImpl> infos1 = roles.get(RequestUserRole.REPORTEQUESTUSER.getValue());
            if (infos1 != null) {
                for (RequestUserInfoImpl info : infos1) {
                    if (info.getUserId() == userId) {
                        ret = RequestUserRole.REPORTEQUESTUSER.getName();
                    }
                }
            }
        }

        return ret;
    }


    /**
     * A null request is ignored. Otherwise the request is replaced and both the reply bar's @
     * candidates and the adapter are refreshed from it.
     */
    public void refreshBaseInfoUi(RequestInfoImpl requestInfoImpl) {
        if (requestInfoImpl != null) {
            this.requestInfoImpl = requestInfoImpl;

            AtUsers atUsers = new AtUsers(sendReplyView);



            atUsers.set(AtUsers.Modules.REQUEST, requestInfoImpl);

            replyAdapter.setRequestInfoImpl(requestInfoImpl);
        }
    }



    /**
     * Stops any voice playback in the list when the fragment pauses.
     */
    @Override
    public void onPause(){
        if(replyAdapter!=null)
                replyAdapter.stopMediaPlay();
        super.onPause();
    }

    public void setOnCreatedViewListener(
            OnCreatedViewListener onCreatedViewListener) {
        this.onCreatedViewListener = onCreatedViewListener;
    }

    /**
     * Orders replies by descending id. Example: ids 9, 3, 7 sort to 9, 7, 3.
     */
    class TopListComparator implements Comparator<RequestReplyInfoImpl> {
        @Override
        public int compare(RequestReplyInfoImpl lhs, RequestReplyInfoImpl rhs) {
            int id1 = lhs.getId();
            int id2 = rhs.getId();
            return id1 > id2 ? -1 : (id1 < id2 ? 1 : 0);
        }
    }
    /**
     * Clears the application-wide visibility flag and the adapter's cached content processors
     * before the view goes away.
     */
    @Override
    public void onDestroyView(){
        BaseApplication.getInstance().isReplyFragmentVisible = false;
        if(replyAdapter!=null)
        {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }



    /**
     * Unregistering is wrapped in a try because it throws if the receiver was never registered.
     * The current draft is then saved under the same key initSendBarView reads.
     */
    @Override
    public void onDestroy() {
        try {
            context.unregisterReceiver(mRefreshReplyReceiver);
        }catch (Exception e){}

        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", requestInfoImpl.getId() + "",
                sendReplyView.getEditText().getText().toString());
        super.onDestroy();
    }

    /**
     * The first time the fragment becomes visible, onViewVisiable runs once. The application flag
     * follows every visibility change.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint() && !isVisible){
            isVisible = true;
            onViewVisiable();
        }
        BaseApplication app = BaseApplication.getInstance();
        app.isReplyFragmentVisible = isVisibleToUser;
    }

    /**
     * Enables @ in the reply bar and, after 450 ms, loads the tab-0 list with the current
     * pullType. isLoading is not set first.
     */
    private void onViewVisiable(){
        if(sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }
        if (replyListView != null) {
            replyListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                        LoadHttReply();
                }
            }, 450);
        }
    }

    /**
     * Reply number targeted by jump mode. 0 means no jump, and a downward tab-0 load resets it to
     * 0. Pulls move it in steps of 10.
     */
    int globalNo;


    /**
     * A number of 0 is ignored. Any other number enters jump mode, clears the list, closes the
     * pinned section and fetches the replies around that number.
     */
    private void showJumpDialog() {
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(), new DialogReplyNumJump.OnDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClicked(EditText num_et, String numValue) {

                globalNo = Integer.parseInt(num_et.getText().toString());
                if (globalNo == 0) {
                    return;
                }
                isJump = true;
                replyAdapter.clear();
                replyAdapter.setIsTopReplyOpen(false);
                loadGoReplyFromRemoteByHttp(paramIntent.requestId+"",tabid+"",globalNo,false);

                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0);
            }
        });
        replyNumjumpDialog.show();
    }

    /**
     * Intent parameters from the arguments. They supply requestId and the sender and receiver ids
     * used for the adapter and the receiver checks.
     */
    private AskCommon.RequestIntentParam paramIntent;

    private long requestId;

    private RequestInfoImpl requestInfoImpl;

    private ViewGroup rootView;

    /**
     * Parses and formats update times for the red-dot pass. It is used only from onPostExecute on
     * the main thread.
     */
    private final SimpleDateFormat sssdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * True while the list shows a jump window. It changes how pulls and the first-item listener
     * load rows, and an empty jump result clears it.
     */
    private boolean isJump;

    /**
     * Upload placeholders not yet finished. They are added back on downward reloads and removed
     * when their upload ends.
     */
    private ArrayList<RequestReplyInfoImpl> tempReplyList;

    /**
     * Local paging bound for tab 0, written by LoadHttpReplyTask's background step.
     */
    private int mMinReplyId = Integer.MAX_VALUE;

    private NetManager netManager;
}
