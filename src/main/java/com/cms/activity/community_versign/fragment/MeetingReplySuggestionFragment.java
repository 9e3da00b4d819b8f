/*
 * Shows a meeting's replies in a pull-to-refresh sticky list, posts new text or attachment
 * replies, and runs per-reply menu actions such as copy, edit, delete, pin and repost. Every load
 * goes through LoadReplyTask. It asks the server over XMPP for replies around what the local
 * database already holds, then reads a page of pinned and normal replies from the database, adds
 * comments, references and attachments, and on the UI thread rebuilds the adapter and sets red-dot
 * flags by update time. The isLoading and pullType fields are shared by all load triggers;
 * pullType tells the task whether to replace the list ("down") or append an older page ("up").
 * Posting and most menu actions end by broadcasting MOS_ACTION_REQUEST_REPLY_REFLASH, which this
 * fragment's own receiver turns into a reload or a single-item update.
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

import com.cms.activity.NotifyState;
import com.cms.activity.R;
import com.cms.activity.community_versign.MeetingInfoDetilActivity;
import com.cms.activity.community_versign.MeetingReplyRefAddActivity;
import com.cms.activity.community_versign.adapter.MeetingReplyAdapter;
import com.cms.activity.community_versign.main.SubmitMeetingReplyTask;
import com.cms.activity.fragment.NotificationEventBaseFragment;
import com.cms.activity.utils.AddEnshrineInfoTask;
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
import com.cms.db.IMeetingCommentProvider;
import com.cms.db.IMeetingReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.MeetingCommentProviderImpl;
import com.cms.db.provider.MeetingReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingReplyPacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.MeetingRepliesInfo;
import com.cms.xmpp.packet.model.MeetingReplyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

@SuppressWarnings({"deprecation", "unused"})
public class MeetingReplySuggestionFragment extends NotificationEventBaseFragment
        implements MeetingReplyAdapter.OnPopMenuClickListener, UIReplyBarView.OnSelectedAttachmentResultListener, CustomRootLayout.OnCustomRootLayoutListener {

    private ProgressBar progress_bar_pb;
    private ViewGroup rootView;
    private EditText send_et;
    private TextView tiao_tip;
    private MeetingInfoDetilActivity context;
    private ReplyPullToRefreshStickyListView replyListView;
    private MeetingReplyAdapter replyAdapter;
    // Set before the pull, badge and broadcast triggers start a LoadReplyTask, and cleared in
    // onPostExecute, so those triggers never start a second load while one is still running.
    private boolean isLoading;
    // Either "down" or "up". doInBackground, loadReplyFromRemote, loadReplyFromLocal and
    // onPostExecute all read it when they run, so whatever value it holds at that moment decides
    // between the replace and append paths.
    private String pullType = "down";
    // Number of normal replies read from the database per page. An "up" pull that finds fewer
    // local replies than this asks the server for more.
    private final int pageSize = 10;
    // Incremented for every reply loaded and never reset, so each list item gets its own
    // sticky-header id across all loads.
    private int headerId = 1;
    private BroadcastReceiver mRefreshReplyReceiver;
    // Local placeholder replies whose attachments are still uploading. A "down" reload clears the
    // adapter, so these are added back in front of the loaded replies to keep them visible until
    // their upload ends.
    private ArrayList<MeetingReplyInfoImpl> tempReplyList;
    private LoadReplyTask loadReplyTask;
    private ImageView tvEmpty;// 空显示图片
    private int iUserId;

    // Conference id of the shown meeting. It is the key for every reply query in the database, for
    // the server packets, and for the reply bar.
    private long requestId;// 请求id

    // Placeholder row shown when the adapter would otherwise be empty. onPostExecute adds or
    // removes this same instance, so removal works by identity.
    private MeetingReplyInfoImpl emptyInfoImpl;
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    // Parses and formats update times with millisecond precision. Only onPostExecute uses it, and
    // that always runs on the UI thread.
    private final SimpleDateFormat sssdf = new SimpleDateFormat(DATETIME_FORMAT, Locale.getDefault());
    // Action both broadcast and received by this fragment. With "isNeedReloadReply" true it forces
    // a full reload; otherwise a "replyInfoImpl" extra replaces one row.
    public static final String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";
    private MeetingInfoImpl meetingInfoImpl;
    private TextView tvUnreadNotifyCount;
    private int unreadNotifiCount;
    private UIReplyBarView sendReplyView;
    // Makes onViewVisiable run only the first time the fragment becomes visible to the user.
    private boolean isVisible;
    // 置顶回复
    private List<MeetingReplyInfoImpl> topReplyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Current user's id. It keeps the user's own replies and comments from getting a red dot
        // and fills in the author of local attachment replies.
        iUserId = XmppManager.getInstance().getUserId();
        // The fragment needs a serialized MeetingInfoImpl under "meetingInfoImpl" in its
        // arguments; without it the next line throws.
        meetingInfoImpl = (MeetingInfoImpl) getArguments().getSerializable("meetingInfoImpl");
        requestId = meetingInfoImpl.getConferenceid();
        emptyInfoImpl = new MeetingReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        // The id Integer.MAX_VALUE sets the placeholder apart from real reply ids, which are
        // positive, and from local upload ids, which are negative.
        emptyInfoImpl.setReplyid(Integer.MAX_VALUE);
        // Handles two kinds of broadcast. A reload request starts a "down" load with the progress
        // bar shown, unless a load is already running. Any other broadcast carries one changed
        // reply, which the adapter swaps in place.
        mRefreshReplyReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                if (isNeedReloadReply) {
                    if (!isLoading) {
                        progress_bar_pb.setVisibility(View.VISIBLE);
                        isLoading = true;
                        pullType = "down";
                        loadReplyTask = new LoadReplyTask();
                        // Broadcast-driven reloads use the serial executor, while pull and badge
                        // reloads use the thread pool.
                        loadReplyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new Integer[]{});
                    }

                } else {
                    MeetingReplyInfoImpl replyInfoImpl = (MeetingReplyInfoImpl) intent
                            .getSerializableExtra("replyInfoImpl");
                    if (replyAdapter != null && replyInfoImpl != null) {
                        replyAdapter.updateItem(replyInfoImpl);
                    }
                }
            }

        };
        // The framework calls onAttach before onCreate, so context is already the host activity
        // here. onDestroy unregisters this receiver.
        context.registerReceiver(mRefreshReplyReceiver, new IntentFilter(MOS_ACTION_REQUEST_REPLY_REFLASH));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MeetingInfoDetilActivity, or this cast throws. The typed reference is
        // needed for getSupportFragmentManager and for the broadcasts.
        this.context = (MeetingInfoDetilActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_subject_detail_allreply, container, false);
        rootView = view;
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        tiao_tip.setVisibility(View.GONE);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        replyListView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.replyListView);
        // Pulling stays off until the first load finishes. onPostExecute then enables start-only
        // or both directions, depending on whether any rows exist.
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        // The adapter is built on the wrapped inner list of the sticky list view.
        replyAdapter = new MeetingReplyAdapter(context, replyListView.getRefreshableView().getWrappedList());
        // Must run before the adapter is given sendReplyView below, because this call is what
        // assigns that field.
        initSendBarView(view);
        replyAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {

            @Override
            public void onHeadLongClick(String name) {
                // Long-pressing an avatar adds an "@name " mention to the reply input.
                sendReplyView.getEditText().append("@" + name + " ");
            }
        });
        replyAdapter.setRequestInfoImpl(meetingInfoImpl);
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(sendReplyView);
        // 初始化事件
        initEvent();
        // Public hook, called once the view and all its listeners are wired.
        if (onCreatedViewListener != null) {
            onCreatedViewListener.onCreatedViewFinish();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initEvent() {
        replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // 刷新操作
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down replaces the whole list. The unread badge is hidden and its count
                // cleared even when a load is already running.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask = new LoadReplyTask();
                    loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Integer[]{});
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // A pull-up appends the next older page after the last row currently in the
                // adapter.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadReplyTask = new LoadReplyTask();
                    loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Integer[]{});
                }
            }
        });
        replyListView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Clears the list's background whenever its height shrinks compared with its
                // previous layout.
                if (bottom - top < oldBottom - oldTop) {
                    v.setBackgroundResource(0);
                }
            }
        });
        replyAdapter.setOnPopMenuClickListener(this);
        // Tapping the unread badge jumps to the top and starts a "down" reload, just like a
        // pull-down.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask = new LoadReplyTask();
                    loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Integer[]{});
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }
        });
    }

    private void initSendBarView(ViewGroup view) {
        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        final UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        // The voice panel starts hidden in the root layout, and the reply bar gets a reference to
        // show it.
        view.addView(voiceView);
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        // The reply bar is tied to this meeting through requestId.
        replyParamModel.modelId = requestId;
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setReplyParamModel(replyParamModel);
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

            @Override
            public void onSendBtnClick(EditText v, String content) {
                // Kept so replySuccess can clear this input and hide the keyboard. Attachment-only
                // submissions do not touch it.
                send_et = v;
                submitReply(content, null, null);
            }
        });
        sendReplyView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

            @Override
            public void onTouchDown() {
                // Stops any voice reply that is playing as soon as recording starts.
                replyAdapter.stopMediaPlay();
            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onTouchMove() {

            }
        });
        // Restores a draft saved by onDestroy under the same "1" and conference-id key.
        sendReplyView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(getActivity(), "1", "" + meetingInfoImpl.getConferenceid()));
        sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);
        AtUsers atUsers = new AtUsers(sendReplyView);
        atUsers.set(AtUsers.Modules.MEETING,meetingInfoImpl);
    }

    // Posts a reply with text, attachment ids, or both. Local paths are joined with commas:
    // {"/a.jpg","/b.png"} becomes "/a.jpg,/b.png", and a null or empty array passes null. The task
    // gets the request id as a string, then content, ids and paths, in that order.
    public void submitReply(String content, String attIds, String[] attLocalPaths) {
        SubmitMeetingReplyTask replyTask = new SubmitMeetingReplyTask(getActivity(),0);
        replyTask.setReplyListener(new SubmitMeetingReplyTask.OnReplyListener() {
            @Override
            public void replySuccess(String result) {
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(context, send_et);
                }
                if (MeetingReplySuggestionFragment.this.context != null) {
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    MeetingReplySuggestionFragment.this.context.sendBroadcast(intent);
                }
                if (replyListView != null) {
                    ((StickyListHeadersListView) replyListView.getRefreshableView()).setSelection(0);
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
            // Drops the trailing comma left by the loop above.
            pths = sb.substring(0, sb.length() - 1);
        }
        replyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,Long.toString(requestId),content, attIds, pths);
    }

    // Starts a load with the current pullType without setting isLoading, so the load triggers that
    // check isLoading cannot see it.
    public void loadRemoteDatas() {
        loadReplyTask = new LoadReplyTask();
        loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Integer[]{});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes picker results to the reply bar, which handles attachment selection and calls
        // onSelectedAttachmentResult.
        sendReplyView.onActivityResult(getActivity(), requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Reports whether a local upload placeholder (negative reply id) is near the top of the list.
    // Placeholders are put at the front, so only the first items are checked: i reaches 10 after
    // ten items, and the eleventh item is checked before the break, so at most 11 rows are looked
    // at.
    public boolean hasFileIsUplading() {
        List<MeetingReplyInfoImpl> list = replyAdapter.getList();
        if (list != null) {
            int i = 0;
            for (MeetingReplyInfoImpl info : list) {

                if (info.getReplyid() < 0) {
                    return true;
                }
                if (i < 10)
                    i++;
                else
                    break;
            }
        }
        return false;
    }

    public OnCreatedViewListener onCreatedViewListener;

    public interface OnCreatedViewListener {
        public void onCreatedViewFinish();
    }

    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {
        if (replyAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
            MeetingReplyInfoImpl info = new MeetingReplyInfoImpl();
            info.setCreatedate(sdf.format(new Date()));
            info.setUserid(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);
            List<MeetingReplyInfoImpl> newList = new ArrayList<MeetingReplyInfoImpl>();
            newList.add(info);
            // Local replies get ids counting down from -1. With ids [5,3] the minimum stays 0 and
            // the id is -1. With [-1,7] it is -2. With [-3,-1] it is -4. An empty list gives -1.
            int postId = -1;
            if (replyAdapter.getList().size() > 0) {
                List<MeetingReplyInfoImpl> infos = replyAdapter.getList();
                if (infos != null) {
                    // 本地临时回复使用依次递减的负数id
                    int minPostId = 0;
                    for (MeetingReplyInfoImpl i : infos) {
                        minPostId = Math.min(i.getReplyid(), minPostId);
                    }
                    if (minPostId < 0)
                        postId = minPostId - 1;
                }
                // The rest of the list follows the new placeholder, so the newest local reply is
                // always first.
                newList.addAll(replyAdapter.getList());
            }
            final int tempPostId = postId;
            info.setReplyid(postId);
            if (tempReplyList == null)
                tempReplyList = new ArrayList<MeetingReplyInfoImpl>();
            tempReplyList.add(info);
            // Replaces the adapter's list with the new one, placeholder first.
            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();
            final ContentProcessers pros = replyAdapter.getContentProcessers();
            // Key for this placeholder's processor in the adapter's cache, for example
            // "replyInfo_-2". onDestroyView clears that cache.
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(
                    0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);
            // Built on the UI thread's Handler; the processor is created and the upload starts
            // 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0,
                            "提交回复",new long[]{}) {

                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected void onPostExecute() {
                            // Removes the placeholder by its id so later "down" reloads stop
                            // adding it back. The row already in the adapter goes away on the next
                            // reload.
                            if (tempReplyList != null) {
                                int size = tempReplyList.size();
                                for (int i = 0; i < size; i++) {
                                    if (tempReplyList.get(i).getReplyid() == tempPostId) {
                                        tempReplyList.remove(i);
                                        break;
                                    }
                                }
                            }
                            String attIds = processer.getUploadSuccessFileIds();
                            String[] localPaths = processer.getUploadSuccessFileLocalPaths();
                            // Posts a reply only if at least one file uploaded, using the ids and
                            // local paths of the successful uploads.
                            if (attIds.length() > 0) {
                                submitReply(null,attIds,localPaths);
                            }
                        }
                    });
                    processer.uploadFiles();
                }
            },1000);
        }
    }

    @Override
    public void onDestroyView() {
        // The running load task is cancelled from a separate thread, and the adapter drops its
        // upload processors.
        new Thread() {
            @Override
            public void run() {
                if (loadReplyTask != null) {
                    loadReplyTask.onCancelled();
                }
            }
        }.start();
        if (replyAdapter != null) {
            replyAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (loadReplyTask != null) {
            // cancel(true) interrupts the background work. The direct onCancelled call also
            // cancels the packet collector, so a pending server wait ends at once.
            loadReplyTask.cancel(true);
            loadReplyTask.onCancelled();
        }
        // Unregistering a receiver that is not registered throws, so the exception is ignored
        // here.
        try {
            context.unregisterReceiver(mRefreshReplyReceiver);
        } catch (Exception e) {

        }
        //保存未发送的草稿
        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", "" + meetingInfoImpl.getConferenceid(), sendReplyView.getEditText().getText().toString());
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only on the first change to visible; later visibility changes do nothing, because
        // isVisible stays true.
        if (getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    private void onViewVisiable() {
        if (sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }
        // The first load is posted 450 ms after becoming visible, and only if the list view exists
        // yet.
        if (replyListView != null)
            replyListView.postDelayed(new Runnable() {
                public void run() {
                    loadReplyTask = new LoadReplyTask();
                    loadReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Integer[]{});
                }
            }, 450);

    }

    @Override
    public void onPopMenuClickListener(final MeetingReplyInfoImpl info, int position, int btnId) {
        switch (btnId) {
            case R.id.textview_content_menu_copy:
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Empty or null content is not copied; an error tip is shown instead.
                if (info.getContent() != null && !"".equals(info.getContent())) {
                    cmb.setPrimaryClip(ClipData.newPlainText("data", info.getContent()));
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_success, "复制成功");
                } else {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "内容为空");
                }
                break;
            case R.id.textview_content_menu_edit:
                Intent i = new Intent();
                // Edit, comment and reference all open MeetingReplyRefAddActivity with the reply,
                // and the button id passed as "type" tells that screen which mode to use.
                i.setClass(context, MeetingReplyRefAddActivity.class);
                i.putExtra("replyInfoImpl", info);
                i.putExtra("type", R.id.textview_content_menu_edit);
                context.startActivity(i);
                break;
            case R.id.textview_reply_content_menu_addenshrineinfo:
                AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(getActivity());
                Integer[] params = new Integer[]{1, info.getReplyid()};
                addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, params);
                break;
            case R.id.textview_reply_content_menu_comment:
                Intent i2 = new Intent();
                i2.setClass(context, MeetingReplyRefAddActivity.class);
                i2.putExtra("replyInfoImpl", info);
                i2.putExtra("type", R.id.textview_reply_content_menu_comment);
                context.startActivity(i2);
                break;
            case R.id.textview_reply_content_menu_reference:
                Intent i1 = new Intent();
                i1.setClass(context, MeetingReplyRefAddActivity.class);
                i1.putExtra("replyInfoImpl", info);
                i1.putExtra("type", R.id.textview_reply_content_menu_reference);
                context.startActivity(i1);
                break;
            case R.id.textview_reply_content_menu_share:
                InnerShareInfo innerShareInfo = new InnerShareInfo();
                // Shares the reply inside the app, using its reply id as the source id.
                innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
                innerShareInfo.setSourceId(info.getReplyid());
                DialogShare.getInstance("share_workrequest", innerShareInfo).show(
                        context.getSupportFragmentManager(), "innershare");
                break;
            case R.id.textview_content_menu_delete:// 删除回复
                showDeleteReplyConfirmDialog(info, position, btnId);
                break;
            case R.id.textview_reply_content_menu_top:
                // Because && binds tighter than ||, this reads as: the reply id equals the first
                // row's base id, or the two base ids match and are non-zero. In either case the
                // reply is already at the top, so a toast is shown and the switch exits.
                if (info.getReplyid() == replyAdapter.getItem(0).getBaseid()
                        || info.getBaseid() == replyAdapter.getItem(0).getBaseid() && info.getBaseid() != 0) {
                    Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
                    break;
                }
            // The repost case falls through to here when its check above does not break, so all
            // four actions share the confirmation dialog.
            case R.id.textview_reply_content_menu_untop:
            case R.id.textview_reply_content_menu_holdup:
            case R.id.textview_reply_content_menu_unholdup:
                showOtherReplyConfirmDialog(info, position, btnId);
                break;
            default:
                break;
        }
    }

    // For a repost (non-zero base id with its base loaded), the dialog shows the original reply's
    // global number instead of the repost's.
    public void showDeleteReplyConfirmDialog(final MeetingReplyInfoImpl info, final int position, final int btnId) {
        int n = info.getGlobalno();
        if (info.getBaseid() != 0 && info.getBaseReplyInfoImpl() != null) {
            MeetingReplyInfoImpl reply = info.getBaseReplyInfoImpl();
            n = reply.getGlobalno();
        }
        DialogTitleWithContent.getInstance("提示",
                "是否删除第" + n + "条回复？",
                new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

    // Picks the dialog title and message by button; the number shown is the original's global
    // number when the item is a repost. The chosen action runs on the serial executor only after
    // confirmation.
    public void showOtherReplyConfirmDialog(final MeetingReplyInfoImpl info, final int position, final int btnId) {
        MeetingReplyInfoImpl reply = info;
        if (info.getBaseid() != 0 && info.getBaseReplyInfoImpl() != null) {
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
                        new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
    }

    // Loads one page of replies. doInBackground syncs with the server and reads the database;
    // onPostExecute rebuilds or extends the adapter and works out red dots. The task reads the
    // fragment's pullType and topReplyList as it runs.
    public class LoadReplyTask extends AsyncTask<Integer, Void, List<MeetingReplyInfoImpl>> {
        /**
         * Set while a server query is waiting, so onCancelled can stop that wait.
         */
        private PacketCollector collector;
        /**
         * Latest reply update time in the database before the sync, captured on "down" loads. It
         * is the fallback read time when the meeting has none.
         */
        private String dbMaxUpdateTime;
        private final int DEFAULT_SIZE = 10;

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<MeetingReplyInfoImpl> result) {

            // Refresh and loading state are always reset first, even when there is nothing new to
            // show.
            replyListView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            isLoading = false;
            // A pull-up that got nothing back only shows the "all loaded" toast and leaves the
            // adapter unchanged.
            if (pullType.equals("up") && (result == null || result.size() <= 0)) {
                Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
            } else {
                if (pullType.equals("down")) {
                    NotifyState.update(4, meetingInfoImpl.getConferenceid());
                    // A "down" load starts from an empty adapter. If there are pinned replies, a
                    // header row with their count is put first in both topReplyList and result.
                    // The pinned replies themselves are already in result from loadReplyFromLocal,
                    // so they follow the header.
                    replyAdapter.clear();
                    if (topReplyList != null && topReplyList.size() > 0) {
                        MeetingReplyInfoImpl replyInfoImpl = new MeetingReplyInfoImpl();
                        replyInfoImpl.setShouldTopTitleDisplay(1);
                        replyInfoImpl.setIstop(1);
                        replyInfoImpl.setShouldTopDisplay(1);
                        replyInfoImpl.setContent("置顶回复(" + topReplyList.size() + ")");
                        topReplyList.add(0, replyInfoImpl);
                        replyAdapter.setTopReplyList(topReplyList);
                        result.add(0, replyInfoImpl);
                    }
                }
                // Local upload placeholders go in before the loaded replies, so they stay at the
                // top.
                if (pullType.equals("down") && tempReplyList != null) {
                    replyAdapter.addAll(tempReplyList);
                }
                replyAdapter.addAll(result);
                replyAdapter.setDefaultReplyOpen();
                // With no rows, only pull-down is allowed, since there is nothing older to page
                // through.
                if (replyAdapter.getList().size() <= 0) {
                    replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    replyListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The empty placeholder is added only when nothing else is shown, and removed
                // again once real rows exist.
                if (replyAdapter.getCount() == 0) {
                    replyAdapter.add(emptyInfoImpl);
                } else {
                    replyAdapter.remove(emptyInfoImpl);
                }
                replyAdapter.notifyDataSetChanged();
                // Red dots: the read time is the meeting's stored read time, or the database time
                // from before the sync. Each reply (except the pinned header) and each of its
                // comments newer than it is flagged, unless the current user wrote it. With no
                // read time, all are flagged. Example: read 10:00:00.000, replies at 09:59 and
                // 10:05 by others and 10:07 by the user give one dot (10:05), and the new read
                // time is 10:07.
                if (result != null) {
                    boolean hasMaxreply = false;
                    String maxUpdateTime = meetingInfoImpl.getReadUpdateTime();
                    if (Util.isNullOrEmpty(maxUpdateTime) && !Util.isNullOrEmpty(dbMaxUpdateTime)) {
                        // 取数据库的值
                        maxUpdateTime = dbMaxUpdateTime;
                        // Using the database fallback counts as a change, so the read time gets
                        // saved below even if nothing is newer.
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
                    for (MeetingReplyInfoImpl info : result) {
                        // Skips the pinned-count header built above, since it has no update time.
                        if (info.getShouldTopTitleDisplay() == 1)
                            continue;
                        boolean replyf = false;
                        Calendar tmpCal = Calendar.getInstance();
                        try {
                            // If this time fails to parse, tmpCal keeps the current time, so the
                            // reply counts as newer than any past read time.
                            Date t = sssdf.parse(info.getUpdatetime());
                            tmpCal.setTime(t);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (maxCal != null) {
                            if (tmpCal.after(maxCal)) {
                                // tmpMaxCal tracks the newest time seen, including the user's own
                                // replies, and becomes the new read time.
                                if (tmpCal.after(tmpMaxCal)) {
                                    tmpMaxCal.setTime(tmpCal.getTime());
                                }
                                replyf = true;
                                hasMaxreply = true;
                            }
                        } else {
                            replyf = true;
                        }
                        // 自己本身不显示小红点
                        if (replyf && iUserId == info.getUserid()) {
                            replyf = false;
                        }
                        if (replyf) {
                            info.setIsShowRedDot(1);
                        }
                        rc.add(replyf);
                        List<MeetingCommentInfoImpl> ttcomments = info.getComments();
                        if (ttcomments != null) {
                            for (MeetingCommentInfoImpl tii : ttcomments) {
                                boolean commentf = false;
                                Calendar ctmpCal = Calendar.getInstance();
                                try {
                                    Date ct = sssdf.parse(tii.getUpdatetime());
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
                                if (commentf && iUserId == tii.getUserid()) {
                                    commentf = false;
                                }
                                if (commentf) {
                                    info.setIsShowRedDot(1);
                                }
                                rc.add(commentf);
                            }
                        }
                    }
                    // Tells the host tab whether any dot is showing, so it can show or hide its
                    // own dot.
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
                    // Saved only if a read time existed and parsed (tmpMaxCal is set), and the
                    // fallback was used or something newer was found.
                    if ((hasMaxreply || maxCal == null) && tmpMaxCal != null) {
                        String tempUpdateTime = sssdf.format(tmpMaxCal.getTime());
                        meetingInfoImpl.setReadUpdateTime(tempUpdateTime);
                    }
                }
                super.onPostExecute(result);
            }
        }

        @Override
        protected List<MeetingReplyInfoImpl> doInBackground(Integer... params) {
            IMeetingReplyProvider replyProvider = new MeetingReplyProviderImpl();
            int replyId = Integer.MAX_VALUE;
            List<MeetingReplyInfoImpl> tempRepliesList = new ArrayList<MeetingReplyInfoImpl>();
            if (pullType.equals("down")) {
                String maxUpdateTime = replyProvider.getMaxReplyTime(requestId);
                dbMaxUpdateTime = maxUpdateTime;
                int maxId = replyProvider.getMaxReplyId(requestId);
                int minId = replyProvider.getMinReplyId(requestId);
                loadReplyFromRemote(maxUpdateTime, maxId, minId);
                replyId = Integer.MAX_VALUE;
                tempRepliesList = loadReplyFromLocal(replyId);
            } else {
                if (replyAdapter.getList().size() > 0) {
                    replyId = replyAdapter.getList().get(replyAdapter.getCount() - 1).getReplyid();
                    tempRepliesList = loadReplyFromLocal(replyId);
                }
                if (tempRepliesList == null || tempRepliesList.size() <= 0 || tempRepliesList.size() < pageSize) {
                    String maxUpdateTime = replyProvider.getMaxReplyTime(requestId);
                    int maxId = replyProvider.getMaxReplyId(requestId);
                    int minId = replyProvider.getMinReplyId(requestId);
                    loadReplyFromRemote(maxUpdateTime, maxId, minId);
                    tempRepliesList = loadReplyFromLocal(replyId);
                }
            }
            // Each reply gets its author's meeting role name and a new sticky-header id.
            if (tempRepliesList != null) {
                for (MeetingReplyInfoImpl info : tempRepliesList) {
                    info.setUserStateName(getUserStateName(info.getUserid()));
                    info.headerId = headerId++;
                }
            }
            return tempRepliesList;
        }

        /**
         * Sends a single reply query for this meeting with the local latest time and id range,
         * then blocks until the answer arrives or Smack's reply timeout passes. Nothing is sent
         * unless the connection is authenticated and connected. The caller reads the results from
         * the database afterwards.
         */
        protected void loadReplyFromRemote(String maxUpdateTime, int maxId, int minId) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                MeetingReplyPacket packet = new MeetingReplyPacket();
                // The collector is made before sending and filtered by this packet's id, so the
                // answer cannot arrive before anyone listens and no other packets are caught.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                MeetingRepliesInfo replies = new MeetingRepliesInfo();
                replies.setClient(3);
                replies.setRequestId(requestId);
                // A null time is sent as an empty string.
                replies.setMaxTime(maxUpdateTime == null ? "" : maxUpdateTime);
                replies.setMaxId(maxId);
                replies.setMinId(minId);
                // 1下拉更新，-1上拉加载
                if (pullType.equals("down")) {
                    replies.setPullType(1);
                } else {
                    replies.setPullType(-1);
                }
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is always cancelled, on success, timeout or error, so it never
                    // stays registered on the connection.
                    if (collector != null)
                        collector.cancel();
                }
            }

        }

        /**
         * Builds one page from the database. On "down", pinned replies come first and also replace
         * topReplyList. Then up to pageSize normal replies follow from the replyId cursor.
         * loadRemoteAtts then links base replies, comments and references and fetches their
         * attachments, and the loop fills in local attachments for each reply, its base, and every
         * reference.
         */
        protected List<MeetingReplyInfoImpl> loadReplyFromLocal(int replyId) {
            IMeetingReplyProvider replyProvider = new MeetingReplyProviderImpl();
            List<MeetingReplyInfoImpl> allReplyList = new ArrayList<MeetingReplyInfoImpl>();
            // 下拉加载置顶回复
            int isTop = 1;// 是否是置顶回复
            if (pullType.equals("down")) {
                if (topReplyList != null) {
                    // The old pinned list is cleared and then replaced by the list from the query
                    // below.
                    topReplyList.clear();
                }
                DbResult<MeetingReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, replyId, isTop,
                        0, 0, true);
                topReplyList = repliesdb.getList();
                if (topReplyList != null && topReplyList.size() > 0) {
                    allReplyList.addAll(topReplyList);
                }
            }
            isTop = 0;// 显示普通回复
            DbResult<MeetingReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, replyId, isTop,
                    1, pageSize, true);
            if (repliesdb.getList() != null) {
                allReplyList.addAll(repliesdb.getList());
            }
            // Must run before setAtts below, since it sets the base replies, comments and
            // references the loop walks, and it requests their attachments from the server.
            loadRemoteAtts(allReplyList);
            for (MeetingReplyInfoImpl info : allReplyList) {
                setAtts(info);
                if (info.getBaseReplyInfoImpl() != null) {
                    MeetingReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    if (binfo.getRefReplies() != null) {
                        List<MeetingReplyInfoImpl> refList = binfo.getRefReplies();
                        for (MeetingReplyInfoImpl refr : refList) {
                            setAtts(refr);
                        }
                    }
                }
                if (info.getRefReplies() != null) {
                    List<MeetingReplyInfoImpl> refList = info.getRefReplies();
                    for (MeetingReplyInfoImpl refr : refList) {
                        setAtts(refr);
                    }
                }
            }
            return allReplyList;
        }
    }

    // 获取参加会议人员角色名称
    public String getUserStateName(int userId) {
        String ret = "";
        Map<Integer, List<MeetingUserInfoImpl>> roles = meetingInfoImpl.getUsers();
        Set<Integer> keys = roles.keySet();
        Iterator<Integer> it = keys.iterator();
        Integer r;
        while (it.hasNext()) {
            r = it.next();
            List<MeetingUserInfoImpl> users = roles.get(r);
            if (null != users) {
                for (MeetingUserInfoImpl t : users) {
                    if (t.getUserid() == userId) {
                        ret = SubjectInfoImpl.getUserRoleName(r);
                    }
                }
            }
        }
        return ret;
    }

    // Sends one confirmed reply action (delete, pin, unpin, repost or cancel repost) to the server
    // with a progress dialog, then updates the list or asks for a reload.
    class SubmitOperator extends AsyncTask<String, Void, String> {
        private final MeetingReplyInfoImpl info;
        private final int position;
        private final int btnId;
        private CProgressDialog dialog;
        private int replyId;
        private PacketCollector collector;

        public SubmitOperator(MeetingReplyInfoImpl info, int position, int btnId) {
            super();
            this.info = info;
            this.position = position;
            this.btnId = btnId;
            // Actions aim at the original reply when this item is a repost whose base reply is
            // loaded.
            replyId = info.getReplyid();
            if (info.getBaseid() != 0 && info.getBaseReplyInfoImpl() != null) {
                MeetingReplyInfoImpl reply = info.getBaseReplyInfoImpl();
                replyId = reply.getReplyid();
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
            // Every success message returned by the submit methods contains the success marker
            // checked here. Any other text is shown as an error tip.
            if (result.contains("成功")) {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);
                List<MeetingReplyInfoImpl> lists = replyAdapter.getList();
                // Cancelling a repost just removes this row.
                if (btnId == R.id.textview_reply_content_menu_untop) {
                    lists.remove(info);
                    replyAdapter.notifyDataSetChanged();
                } else if (btnId == R.id.textview_content_menu_delete) {
                    // On delete, every row tied to the deleted original goes. If the item is a
                    // repost, rows that repost the same original, and the original itself, are
                    // removed. Otherwise rows reposting this item are removed. Any reference to
                    // the deleted id is also taken out of each row's reference list. Then the item
                    // itself is removed.
                    for (Iterator<MeetingReplyInfoImpl> it = lists.iterator(); it.hasNext(); ) {
                        MeetingReplyInfoImpl ri = it.next();
                        if (info.getBaseReplyInfoImpl() != null) {
                            int bReplyId = info.getBaseReplyInfoImpl().getReplyid();
                            if (ri.getBaseReplyInfoImpl() != null) {
                                // 一人回复有多条(显示到界面的处理)
                                if (ri.getBaseReplyInfoImpl().getReplyid() == bReplyId) {
                                    it.remove();
                                }
                            } else if (ri.getReplyid() == bReplyId) {
                                it.remove();
                            }
                        } else if (ri.getBaseReplyInfoImpl() != null
                                && ri.getBaseReplyInfoImpl().getReplyid() == info.getReplyid()) {
                            it.remove();
                        }
                        List<MeetingReplyInfoImpl> refReplies = ri.getRefReplies();
                        if (refReplies != null) {
                            MeetingReplyInfoImpl trs = null;
                            for (MeetingReplyInfoImpl rs : refReplies) {
                                if (rs.getReplyid() == replyId) {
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
                    // Pin, unpin and repost update istop and broadcast. The reload flag is true,
                    // so the receiver does a full reload rather than a single-row update.
                    Intent intent = new Intent(MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply", true);
                    if (btnId == R.id.textview_reply_content_menu_top) {// 重发回复
                    } else if (btnId == R.id.textview_reply_content_menu_holdup) {// 设置置顶
                        info.setIstop(1);
                    } else {// 取消置顶
                        info.setIstop(0);
                    }
                    intent.putExtra("replyInfoImpl", info);
                    context.sendBroadcast(intent);
                }
            } else {
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the message shown to the user. Button ids not listed here return an empty
            // string.
            String msg = "";
            switch (btnId) {
                case R.id.textview_content_menu_delete:// 删除回复
                    msg = submitDelete(replyId, "deleteOrig");
                    break;
                case R.id.textview_reply_content_menu_untop:// 删除置顶回复(重发回复)
                    msg = submitDelete(info.getReplyid(), "deleteTop");
                    break;
                case R.id.textview_reply_content_menu_holdup:// 设置置顶
                    msg = submitHoldUp(1);
                    break;
                case R.id.textview_reply_content_menu_unholdup: // 取消置顶
                    msg = submitHoldUp(0);
                    break;
                case R.id.textview_reply_content_menu_top:// 设置重发
                    msg = submitTotop(1);
                    break;
                default:
                    break;
            }
            return msg;
        }

        /**
         * Sends a SET packet with the delete flag and the reply id. On a non-error answer the
         * local database is updated. "deleteTop" removes only that row. Otherwise every row
         * sharing the base id (the item's base, or the reply itself if it has none) is removed,
         * then the reply itself. A timeout, an error, or no connection all return the failure
         * text.
         */
        private String submitDelete(int replyId, String deleteType) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                MeetingReplyPacket packet = new MeetingReplyPacket();
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                MeetingRepliesInfo replies = new MeetingRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setIsDel(1);
                MeetingReplyInfo reply = new MeetingReplyInfo();
                reply.setId(replyId);
                replies.setReply(reply);
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());
                    IMeetingReplyProvider replyProvider = new MeetingReplyProviderImpl();
                    if (deleteType.equals("deleteTop")) {// 重发回复
                        replyProvider.deleteRequestReply(replyId);
                    } else { // 删除原回复
                        if (info.getBaseid() != 0) {
                            replyProvider.deleteAllSameBaseIdReplies(info.getBaseid());
                        } else {
                            replyProvider.deleteAllSameBaseIdReplies(replyId);
                        }
                        replyProvider.deleteRequestReply(replyId);
                    }
                    return "删除回复成功";
                }
            }
            return "删除回复失败";
        }

        /**
         * Sends a SET packet with the hang flag and isTop 1 to pin or 0 to unpin. Success text
         * depends on the flag; the failure text is the same for both.
         */
        private String submitHoldUp(int isStop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                MeetingReplyPacket packet = new MeetingReplyPacket();
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                MeetingRepliesInfo replies = new MeetingRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setIsHang(1);
                MeetingReplyInfo reply = new MeetingReplyInfo();
                reply.setId(replyId);
                reply.setIsTop(isStop);
                replies.setReply(reply);
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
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
         * Sends a SET packet with the top flag, the meeting id and the reply id. On an error
         * answer, the server's message is returned if it is not empty; otherwise a generic failure
         * text is returned. A separate message is used when there is no connection.
         */
        private String submitTotop(int isTop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            String s;
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                MeetingReplyPacket packet = new MeetingReplyPacket();
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                MeetingRepliesInfo replies = new MeetingRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setIsTop(isTop);
                MeetingReplyInfo reply = new MeetingReplyInfo();
                reply.setRequestId(info.getConferenceid());
                reply.setId(replyId);
                replies.setReply(reply);
                packet.addItem(replies);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());
                    if (isTop == 1) {
                        s = "重发成功";
                    } else {
                        s = "取消重发成功";
                    }
                } else {
                    if (response != null && response.getType() == IQ.IqType.ERROR) {
                        try {
                            // getError may be null on an error IQ; the catch returns the generic
                            // failure text in that case.
                            s = response.getError().getMessage();
                            if (s != null && !"".equals(s)) {
                                return s;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    s = "重发失败";
                }
            } else {
                s = "网络连接失败";
            }
            return s;
        }

    }

    // Gathers the attachment ids of each reply, its comments, its referenced replies and their
    // comments, and of its base reply when it is a repost, and sets that base reply on the item.
    // The ids are joined with commas and asked from the server in one call. For example, "3,4" and
    // "7" give "3,4,7," and then "3,4,7" once the trailing comma is cut.
    private void loadRemoteAtts(List<MeetingReplyInfoImpl> lists) {
        IMeetingReplyProvider replyProvider = new MeetingReplyProviderImpl();
        StringBuffer attIdsSb = new StringBuffer();
        for (MeetingReplyInfoImpl info : lists) {
            attIdsSb.append(info.getAttids()).append(",");
            setCommentAndRefernce(attIdsSb, info);
            if (info.getBaseid() != 0) {// 显示回复引用
                // Base reply with its author; it may be null, and null is then stored on the item.
                MeetingReplyInfoImpl topinfo = replyProvider.getRequestReplyAndUserById(info.getBaseid());
                if (topinfo != null) {
                    attIdsSb.append(topinfo.getAttids()).append(",");
                    setCommentAndRefernce(attIdsSb, topinfo);
                }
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
        // The attachment request is skipped when not connected; setAtts then works only from what
        // is stored locally.
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
        }
    }

    // Loads the comments of one reply and of each reply in its refids from the database, appends
    // all their attachment ids to attIdsSb, and stores the comments and the reference list on the
    // reply objects.
    private void setCommentAndRefernce(StringBuffer attIdsSb, MeetingReplyInfoImpl info) {
        if (info != null) {
            IMeetingCommentProvider requestCommentProvider = new MeetingCommentProviderImpl();
            IMeetingReplyProvider replyProvider = new MeetingReplyProviderImpl();
            DbResult<MeetingCommentInfoImpl> commentsDb = requestCommentProvider.getCommentsAndUser(info.getReplyid());
            List<MeetingCommentInfoImpl> comms = commentsDb.getList();
            if (comms != null) {
                for (MeetingCommentInfoImpl com : comms) {
                    attIdsSb.append(com.getAttids()).append(",");
                }
                info.setComments(comms);
            }
            if (!Util.isNullOrEmpty(info.getRefids())) {
                List<MeetingReplyInfoImpl> refList = replyProvider.getRequestReplies(info.getRefids());
                for (MeetingReplyInfoImpl refr : refList) {
                    attIdsSb.append(refr.getAttids()).append(",");
                    List<MeetingCommentInfoImpl> tcomms = requestCommentProvider.getCommentsAndUser(refr.getReplyid())
                            .getList();
                    if (tcomms != null) {
                        for (MeetingCommentInfoImpl com : tcomms) {
                            attIdsSb.append(com.getAttids()).append(",");
                        }
                    }
                    refr.setComments(tcomms);
                }
                info.setRefReplies(refList);
            }
        }

    }

    // Loads each reply's and each of its comments' attachments from local storage by their id
    // strings. It runs after loadRemoteAtts, so attachments fetched from the server are included.
    private void setAtts(MeetingReplyInfoImpl info) {
        List<com.cms.attachment.Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttids());
        info.setAttachments(fatts);
        if (info.getComments() != null) {
            for (MeetingCommentInfoImpl com : info.getComments()) {
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com.getAttids());
                com.setAttachments(catts);
            }
        }
    }
}
