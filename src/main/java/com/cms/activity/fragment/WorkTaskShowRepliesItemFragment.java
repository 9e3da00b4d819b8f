/*
 * Shows the reply thread of one work task inside a detail screen. It pages reply data from the
 * server, prepares that data on a background thread, and feeds it to a TaskReplyAdapter behind a
 * pull-to-refresh sticky list. A set of shared fields (tabid, pullType, isJump, singleTaskUserId,
 * userReplyType) is turned into request parameters by loadWorkTaskReplyTask, and isLoading keeps
 * list loads from overlapping. Broadcasts and push notifications either patch rows in place or
 * trigger reloads. The bottom reply bar handles text, attachment and SMS submission, and its
 * enabled state comes from the current user's role and the task's status.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.WorkTaskDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.worktask.IsInWorkUserTask;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.TaskReplyAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogReplyNumJump;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.bean.TaskReplyBean;
import com.cms.bean.TaskReplyBean.Attachmant;
import com.cms.bean.TaskReplyBean.Comment;
import com.cms.bean.TaskReplyBean.ReplyData;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskOtherReplyProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskReplyInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.provider.TaskReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WorkTaskShowRepliesItemFragment extends NotificationEventBaseFragment implements 
UIReplyBarView.OnSelectedAttachmentResultListener,CustomRootLayout.OnCustomRootLayoutListener,IsInWorkUserTask.OnInWorkUserCompleteListener {

    /**
     * Handled by this fragment's own receiver. With a "position" extra it swaps that row's
     * comments; without one it can trigger a full reload. submitReply sends it after a successful
     * post.
     */
    public static final String MOS_ACTION_TASK_REPLY_REFLASH = "MOS_ACTION_TASK_REPLY_REFLASH";
    /**
     * Handled like the position branch of the first action only, so an intent without a valid
     * position changes nothing.
     */
    public static final String MOS_ACTION_TASK_REPLY_REFLASH2 = "MOS_ACTION_TASK_REPLY_REFLASH2";
    /**
     * Raises the gratuity count of the row named by the "replyPosition" extra by one.
     */
    public static final String MOS_ACTION_REPLY_DA_SHANG_REFLASH = "MOS_ACTION_REPLY_DA_SHANG_REFLASH";
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so receiver registration
     * in onCreate can already use it.
     */
    private Context context;
    private ReplyPullToRefreshStickyListView listView;
    /**
     * Holds either "down" (refresh or load newer rows) or "up" (load older rows). loadCommonReply
     * sends it as pullType 1 or -1, and onPostExecute uses it to choose between replacing,
     * prepending and appending rows.
     */
    private String pullType = "down";
    /**
     * Used only to stamp the local placeholder reply built in onSelectedAttachmentResult.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private TaskReplyAdapter mAdapter;
    private TaskInfoImpl mTaskInfoImpl;
    private TextView tvUnreadNotifyCount;
    private TextView tiao_tip;
    private ImageView tvEmpty;
    /**
     * Entries whose reply id matches a finished placeholder upload are dropped in
     * onSelectedAttachmentResult.
     */
    private ArrayList<TaskReplyInfoImpl> tempReplyList;
    /**
     * Counts notifications that arrived while the list was scrolled away from its top. It feeds
     * tvUnreadNotifyCount and goes back to 0 when the banner is tapped or the user pulls down.
     */
    private int unreadNotifiCount;
    /**
     * Guard shared by every load path. It is set to true before a request starts and reset in
     * three places: onPostExecute of a non-pinned load, replyComments, and loadCommonReply's
     * onError. While it is set, a second pull is ignored.
     */
    private boolean isLoading;
    public UIReplyBarView sendReplyView;
    public EditText send_et;
    /**
     * Holds the pinned replies with a synthetic title row at index 0, so its size is one more than
     * the number of pinned replies.
     */
    private List<TaskReplyBean.ReplyData> topReplyList = new ArrayList<TaskReplyBean.ReplyData>();
    /**
     * True after the user jumps to a floor number. In that mode a down load fetches rows newer
     * than the first shown row and prepends them instead of replacing the list.
     */
    private boolean isJump;
    /**
     * User id sent as lookId to filter replies to one participant, with 0 meaning no filter. It is
     * also passed to SubmitTaskReplyTask and picks the default SMS recipient.
     */
    private int singleTaskUserId;
    private boolean  isHaveCmsGratuity;
    private boolean  agreement;

    /**
     * The values are kept in fields and copied into the adapter when one exists. onCreateView
     * copies the fields into the new adapter, so this can be called before or after the view is
     * built.
     */
    public void setAgreement(boolean agreement,boolean isHaveCmsGratuity) {
        this.agreement = agreement;
        this.isHaveCmsGratuity = isHaveCmsGratuity;
        if (mAdapter != null) {
            mAdapter.agreement = agreement;
            mAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
        }
    }

    /**
     * Menu ids of the per-user dialog. userReplyType takes one of these, or 0 when no user filter
     * is active; the value 2 switches the request type to 5.
     */
    private final int REPLY_TYPE_USER = 1;
    private final int REPLY_TYPE_RELATION = 2;
    /**
     * Sentinel row shown when the list is empty. It carries reply id Integer.MAX_VALUE and is
     * added or removed after each load depending on the adapter count.
     */
    private TaskReplyBean.ReplyData emptyInfoImpl;
    private int userReplyType = 0;

    public static WorkTaskShowRepliesItemFragment newInstance() {
        WorkTaskShowRepliesItemFragment fragment = new WorkTaskShowRepliesItemFragment();
        return fragment;
    }

    public WorkTaskShowRepliesItemFragment() {
    }

    /**
     * Incremented once per reply in doInBackground and never reset, so every row across successive
     * loads gets a distinct sticky-header id.
     */
    private int headerId = 1;
    private ProgressBar progress_bar_pb;
    private View singleuser_line_vv;
    /**
     * Set the first time the page becomes visible, so the initial load in onViewVisiable runs at
     * most once.
     */
    private boolean isVisible;
    private int iUserId;
    private ViewGroup rootView;
    /**
     * True while the "all" button is the active filter in the single-user strip.
     */
    private boolean isAllUser;
    /**
     * Result of isSingleTask: -1 for a task that is not direct, 1 for a direct task where the user
     * is a plain executor, 2 otherwise.
     */
    private int userRoleType;
    private RadioGroup users_rg;
    TextView noreuslt_tv2;
    private ImageView ivOperationGuide2;
    private LinearLayout guideContainer2;
    private View singleuser_line2_vv;
    private HorizontalScrollView users_hsv;
    private BroadcastReceiver mRefreshReplyReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must hold a serialized "mTaskInfoImpl", because later code reads the task
        // without null checks.
        Bundle b = getArguments();
        iUserId = XmppManager.getInstance().getUserId();
        mTaskInfoImpl = (TaskInfoImpl) b.getSerializable("mTaskInfoImpl");
        // Marking the sentinel with both the flag and the MAX_VALUE id lets the adapter add and
        // remove the same instance across loads.
        emptyInfoImpl = new TaskReplyBean.ReplyData();
        emptyInfoImpl.isEmpty = true;
        emptyInfoImpl.setReplyId(Integer.MAX_VALUE);
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(MOS_ACTION_TASK_REPLY_REFLASH)) {
                	
                    boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply", false);
                    int position = intent.getIntExtra("position",-1);
                    // A valid position replaces only that row's comment list with the one carried
                    // by the intent, and the scroll position is kept. The position indexes the
                    // adapter's current rows, so it must come from the same list state.
                    if(position!=-1){//只修改数据源
                    	ReplyData replyInfoImpl = (ReplyData) intent.getSerializableExtra("replyInfoImpl");
                    	mAdapter.getItem(position).getTaskComments().clear();
                    	mAdapter.getItem(position).getTaskComments().addAll(replyInfoImpl.getTaskComments());
                    	mAdapter.notifyDataSetChanged();
                    	
                    } else {//重新加载数据
                    	
	                    // A reload request is dropped while another load runs; otherwise the list
	                    // is put into its refreshing state.
	                    if (isNeedReloadReply) {
	                        if(isLoading){
	                            return;
	                        }
	                        listView.setRefreshing();
	                    } else {
	                    	ReplyData replyInfoImpl = (ReplyData) intent.getSerializableExtra("replyInfoImpl");
	                        if (mAdapter != null && replyInfoImpl != null) {
	                        }
	
	                    }
                    }
                    // Checked after both branches above, so any sender can also ask for the reply
                    // bar to be opened as after accepting the task.
                    if(intent.getBooleanExtra("isSetSendLayoutVisiable", false)){
                    	onWorkTaskAccept();
                    }
                } else  if (action.equals(MOS_ACTION_REPLY_DA_SHANG_REFLASH)) {//打赏回复成功
                	int position = intent.getIntExtra("replyPosition", -1);
                	// A negative or missing position leaves the list untouched. Otherwise the
                	// count is read, incremented and written back, for example 4 becomes 5.
                	if(position>=0){
                		int p =mAdapter.getItem(position).getGratuityNumber();
                		mAdapter.getItem(position) .setGratuityNumber(++p);
                		
                		mAdapter.notifyDataSetChanged(); 
                	
                	}
                
                } else if (action.equals(MOS_ACTION_TASK_REPLY_REFLASH2)) {
                	
                	
                	int position = intent.getIntExtra("position",-1);
                	if(position!=-1){//只修改数据源
                		ReplyData replyInfoImpl = (ReplyData) intent.getSerializableExtra("replyInfoImpl");
                		mAdapter.getItem(position).getTaskComments().clear();
                		mAdapter.getItem(position).getTaskComments().addAll(replyInfoImpl.getTaskComments());
                		mAdapter.notifyDataSetChanged();
                	}
                	
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(MOS_ACTION_TASK_REPLY_REFLASH);
        filter.addAction(MOS_ACTION_TASK_REPLY_REFLASH2);
        filter.addAction(MOS_ACTION_REPLY_DA_SHANG_REFLASH);
        // Both receivers are unregistered in onDestroy through the same context.
        registerAppReceiver(mRefreshReplyReceiver, filter);
         IntentFilter filter2 = new IntentFilter();
        filter2.addAction("TASK_LIST_REFRESH_WORKTASK_TASKINFO");
        filter2.addAction("ACTION_REFRESH_TASK_TITLE");
        registerAppReceiver(changeTaskReceiver, filter2);
        // Push notifications for this task are subscribed only when the screen was opened for the
        // current user; in every other case the list reacts only to broadcasts.
        if (b.getInt("mUserId") == iUserId) {
            setResponseNotification(new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    onNotificationReceive(info);
                }
            }, true, 2,
                    (int) mTaskInfoImpl.getTaskId());
        }

        super.onCreate(savedInstanceState);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a dynamically registered receiver must state whether other apps can
        // reach it. These actions are registered as not exported, and older versions use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Routes a push notification for this task. A delete patches rows locally and a gratuity
     * reloads. The other listed updates either reload, when the list is at its top or the user
     * posted the reply, or raise the unread banner count.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if (operation.equalsIgnoreCase("DeleteReply")) {
            notificationDeleteReply(info.getJsonMessage().getReplayId());
        
        
        } else if (operation.equalsIgnoreCase("TaskReply")
                || operation.equalsIgnoreCase("Restart")
                || operation.equalsIgnoreCase("UserNotAccept")
                || operation.equalsIgnoreCase("UserAccept")
                || operation.equalsIgnoreCase("AdminFinsh")
                || operation.equalsIgnoreCase("Answer")
                || operation.equalsIgnoreCase("UserDelay")
                || operation.equalsIgnoreCase("UserCancel")
                || operation.equalsIgnoreCase("UserFinsh")
                //数据更新
                || operation.equalsIgnoreCase("EditUser")
                || operation.equalsIgnoreCase("AddAlertUser")
                || operation.equalsIgnoreCase("DelAlertUser")
                || operation.equalsIgnoreCase("UpdateAlertUser")
                || operation.equalsIgnoreCase("TaskDate")
                || operation.equalsIgnoreCase("ToTopReply")
                || operation.equalsIgnoreCase("TaskReplyRef")
                || operation.equalsIgnoreCase("AdminToTopReply")
                || operation.equalsIgnoreCase("DelTopReply")
                || operation.equalsIgnoreCase("ReplyComment")
                || operation.equalsIgnoreCase("EditComment")
                || operation.equalsIgnoreCase("DeleteComment")
                || operation.equalsIgnoreCase("EditReply")
                || operation.equalsIgnoreCase("EditTitle")
                || operation.equalsIgnoreCase("EditContent")
                || operation.equalsIgnoreCase("Gratuity")) {
        	// Unpinning removes the reply from the pinned-reply table and clears the top flag on
        	// its stored copy. It then falls through to the shared refresh logic below.
        	if(operation.equalsIgnoreCase("DelTopReply")){
            	//从置顶删除
                ITaskOtherReplyProvider taskOtherReplyProvider = DBHelper.getInstance().getProvider(ITaskOtherReplyProvider.class);
                taskOtherReplyProvider.deleteTaskReply(info.getJsonMessage().getReplayId());
              //更新TaskReply表
                TaskReplyProviderImpl provider = (TaskReplyProviderImpl)DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
                //从数据库中获取replydata
                TaskReplyInfoImpl trinfo = provider.getTaskReplyById(info.getJsonMessage().getReplayId());
                if(trinfo != null){
                	trinfo.setIsTop(0);
                	provider.updateTaskReply(trinfo);
                }
            } else if (operation.equalsIgnoreCase("Gratuity")) {
                // A gratuity reloads from the top wherever the user has scrolled, and skips the
                // banner logic.
                if(!isLoading){
                    isLoading = true;
                    pullType = "down";
                    loadWorkTaskReplyTask();
                }
                return ;
            }
        	
        	
            // At the top of the list a reload does not move rows the user is reading, so it runs
            // directly. Further down, a banner count is raised instead.
            if (listView != null && listView.getRefreshableView().getFirstVisiblePosition() == 0) {//在首页，重新刷新
                if(isLoading){
                    return;
                }
                isLoading = true;
                pullType = "down";
                loadWorkTaskReplyTask();
            } else {
                int userid = info.getJsonMessage().getUserId();
                // The user's own new reply triggers a reload so that it appears. The user's own
                // edits and comments leave both the list and the banner unchanged here.
                if (operation.equalsIgnoreCase("TaskReply") && iUserId == userid) {
                    if(isLoading){
                        return;
                    }
                    isLoading = true;
                    pullType = "down";
                    loadWorkTaskReplyTask();
                } else if (operation.equalsIgnoreCase("EditReply") && iUserId == userid) {//互动修改
                                        
                } else if (operation.equalsIgnoreCase("ReplyComment") && iUserId == userid) {//我的点评

                } else if (operation.equalsIgnoreCase("EditComment") && iUserId == userid) {//点评修改

                } else if (operation.equalsIgnoreCase("DeleteComment") && iUserId == userid) {//点评删除
                                       
                } else if (tvUnreadNotifyCount != null) {
                    // Each qualifying notification raises the count by one; after three, the
                    // banner shows 3 followed by the fixed suffix.
                    tvUnreadNotifyCount.setText(String.format("%s条消息", ++unreadNotifiCount));
                    tvUnreadNotifyCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The probe object carries only the reply id, so finding it with indexOf in either list
     * depends on how ReplyData defines equality. The pinned copy is removed outright. The
     * main-list row is kept and flagged deleted, along with every row whose base id is the deleted
     * id; that scan runs only when the deleted reply is itself in the list.
     */
    private void notificationDeleteReply(int deleteReplyId) {
        ReplyData info = new ReplyData();
        info.setReplyId(deleteReplyId);

        if (mAdapter.getTopReplyList() != null) {
            int position = mAdapter.getTopReplyList().indexOf(info);
            if (position != -1) {
                mAdapter.topReplyListRemove(info);
            }
        }

        int position = mAdapter.getList().indexOf(info);
        if (position != -1) {
            mAdapter.getList().get(position).setIsDelete(true);
            List<ReplyData> list = mAdapter.getList();
            for (ReplyData i : list) {
                if(i.getBaseId() == deleteReplyId){
                    i.setIsDelete(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for receivers, toasts and network calls that run after this callback returns.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The returned group also becomes the panel root reported by
        // getPanelLayoutRootView.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_worktask_reply_page, null);
        rootView = view;

        listView = (ReplyPullToRefreshStickyListView) view.findViewById(R.id.pulllistview_worktask_reply);
        // Pulling stays disabled until the first load finishes and onPostExecute picks
        // PULL_FROM_START or BOTH.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);//设置下拉模式

        tvEmpty = (ImageView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);

        tvUnreadNotifyCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        tiao_tip = (TextView) view.findViewById(R.id.tiao_tip);
        this.progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        this.singleuser_line_vv = view.findViewById(R.id.singleuser_line_vv);
        this.singleuser_line2_vv = view.findViewById(R.id.singleuser_line2_vv);
        this.users_hsv = (HorizontalScrollView) view.findViewById(R.id.users_hsv);
        users_rg = (RadioGroup) view.findViewById(R.id.users_rg);
        this.guideContainer2 = (LinearLayout) view.findViewById(R.id.guideContainer2);
        this.ivOperationGuide2 = (ImageView) view.findViewById(R.id.ivOperationGuide2);
        this.noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
        this.noreuslt_tv2.setVisibility(View.GONE);
        // Must run before initSendBarView, which reads userRoleType when configuring @ users.
        initSingleTaskUserView();
        // The task's first author is passed to the adapter, so the task needs at least one Author
        // entry or get(0) fails.
        mAdapter = new TaskReplyAdapter(getActivity(),
                listView.getRefreshableView().getWrappedList(), mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0).getUserId());
        mAdapter.agreement = agreement;
        mAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
        
        // Runs after the adapter exists, because setSendReplyViewVisiable calls
        // mAdapter.setCanOperate without a null check for closed tasks.
        initSendBarView(view);
        mAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {
            @Override
            public void onHeadLongClick(String name) {
                // Long-pressing an avatar appends an @mention followed by a space, so the next
                // typed word stays separate.
                sendReplyView.getEditText().append("@" + name + " ");
            }
        });
        mAdapter.setTaskInfoImpl(mTaskInfoImpl);
        mAdapter.setUiReplyBarView(sendReplyView);
        listView.setAdapter(mAdapter);//设置Listview适配器

        initEvent();//初始化监听事件

        // The listener fires only if it was set before the view was created.
        if (onCreatedViewListener != null) {
            onCreatedViewListener.onCreatedViewFinish();
        }

        this.showOperationGuide2();
        return view;
    }

    @Override
    public View getPanelLayoutRootView() {
        return this.rootView;
    }

    /**
     * Restores the reply bar to its content height and re-enables row actions once the user has
     * accepted the task.
     */
    public void onWorkTaskAccept() {
        ViewGroup.LayoutParams params = sendReplyView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sendReplyView.setLayoutParams(params);
        mAdapter.setCanOperate(true);
    }
    
    
  //初始化回复输入框及其他
    private void initSendBarView(ViewGroup view){
    	sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);
        
        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        // Identifies this screen and task to the reply bar; the value 11 is passed through
        // unchanged.
        replyParamModel.intentFrom = 11;
        replyParamModel.modelId = mTaskInfoImpl.getTaskId();
        
        send_et = sendReplyView.getEditText();
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setReplyParamModel(replyParamModel);
        send_et.setHint(getResources().getString(R.string.et_hint_at2));
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {
    			send_et = v;
    			submitReply(content, null, null,sendReplyView.canSendSms(),sendReplyView.getSmsSelectedUserids());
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
				mAdapter.stopMediaPlay();
			}
		});
        sendReplyView.setAllowAtModule(AtUsers.Modules.WORKTASK);
        // Restores the draft that onDestroy saves under the same "0" and task id key.
        sendReplyView.getEditText().setText(UnSendMsgUtils.getUnSendMsg(
                getActivity(), "0", mTaskInfoImpl.getTaskId() + ""));
        
        AtUsers au = new AtUsers();
        ArrayList<AtActivity.AtUser> atusers = au.processWorkTaskInfoImpl(mTaskInfoImpl);
        
        sendReplyView.setAtUsers(atusers);
        AtUsers atUsers = new AtUsers(sendReplyView);
        // userRoleType was computed by initSingleTaskUserView earlier in onCreateView.
        atUsers.setTaskSingleUser(userRoleType);
        atUsers.set(AtUsers.Modules.WORKTASK, mTaskInfoImpl);
        sendReplyView.initSmsView();
        sendReplyView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
			
			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// When SMS is switched on, the default recipients depend on the filter. With a
				// single user chosen, only that user is added. Otherwise the @-selected users are
				// taken, plus all executors when the current user is the task author, or the
				// author alone when not.
				if(isChecked){
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					if(singleTaskUserId>0){
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserName(singleTaskUserName);
						personInfo.setUserId(singleTaskUserId);
						personInfo.setRoleName("承担者");
						list.add(personInfo);
						sendReplyView.setDefaultSmsUsers(list);
					}else{
						List<AtActivity.AtUser> atusers = sendReplyView.getAllSelectUsers();
						for(int i=0;i<atusers.size();i++){
							PersonInfo personInfo = new PersonInfo();
							AtActivity.AtUser user = atusers.get(i);
							personInfo.setUserName(user.userName);
							personInfo.setUserId(user.userId);
							personInfo.setRoleName("承担者");
							list.add(personInfo);
						}
						// get(0) takes the first author; the null check covers only a null entry,
						// not an empty list.
						TaskUserInfoImpl author = mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0);
						if(author!=null){
							if(author.getUserId()==iUserId){
								List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
								if(executors!=null){
									for(TaskUserInfoImpl p :executors){
										PersonInfo personInfo = new PersonInfo();
										personInfo.setUserName(p.getUserName());
										personInfo.setUserId(p.getUserId());
										personInfo.setRoleName("承担者");
										list.add(personInfo);
									}
								}
							}else{
								PersonInfo personInfo = new PersonInfo();
								personInfo.setUserName(author.getUserName());
								personInfo.setUserId(author.getUserId());
								personInfo.setRoleName("下达者");
								list.add(personInfo);
							}
						}
						sendReplyView.setDefaultSmsUsers(list);
					}
				}else{
					// Switching SMS off clears the default recipients.
					sendReplyView.setDefaultSmsUsers(new ArrayList<PersonInfo>());
		        }
		    }
		});
        setSendReplyViewVisiable(mTaskInfoImpl);
    }

    /**
     * Sets the reply bar and row actions from the current user's executor entry and the task's
     * close flag, then asks IsInWorkUserTask about users outside the executor list. Each call
     * re-applies every rule, so it can run again after the task changes.
     */
    public void setSendReplyViewVisiable(TaskInfoImpl mTaskInfoImpl) {
        int count = 0, len;
        len = mTaskInfoImpl.getUsers(TaskUserRole.Executor).size();
        boolean isInTaskUser = false;
        // Stops at the first executor entry for the current user. A status in the
        // waiting-to-accept set locks the bar and shows the accept prompt; any other status
        // unlocks it unless the task is closed.
        for (TaskUserInfoImpl user : mTaskInfoImpl.getUsers(TaskUserRole.Executor)) {
            if (user.getUserId() == iUserId) {
                isInTaskUser = true;
                count++;
                TaskStatus curStatus = TaskStatus.valueOf(user.getTaskState());
                if (Util.inArray(curStatus, TaskStatus.getWaitAcceptStatus())) {

                    sendReplyView.setReplyBarEnable(false);
                    sendReplyView.getEditText().setHint("请先接受任务，再进行回复");

                    if (mAdapter != null) {
                        mAdapter.setCanOperate(false);
                    }
                } else {
                    sendReplyView.setReplyBarEnable(true);
                    if (mTaskInfoImpl.getIsClose() == 1) {
                        sendReplyView.setReplyBarEnable(false);
                    }
                    sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));

                    if (mAdapter != null) {
                        mAdapter.setCanOperate(true);
                    }
                }
                break;
            }
        }

        // Covers a user who is not an executor (count 0) while the task has executors: the bar
        // follows the close flag, with 1 disabling it and 0 enabling it.
        if (len > 0 && 1 != count) {
            if (mTaskInfoImpl.getIsClose() == 1) {
                sendReplyView.setReplyBarEnable(false);
            } else if (mTaskInfoImpl.getIsClose() == 0) {
                sendReplyView.setReplyBarEnable(true);
            }
        }

        // A closed task blocks row actions for everyone, overriding the executor branch above.
        if (mTaskInfoImpl.getIsClose() == 1) {
            mAdapter.setCanOperate(false);
        }


        // Users who neither own this view nor execute the task get their access decided
        // asynchronously, with the result arriving in onInWorkUserComplete. The task object is
        // created once and reused on later calls.
        if (getArguments().getInt("mUserId", 0) != iUserId && !isInTaskUser) {
        	if(isInWorkUserTask == null){
        		isInWorkUserTask = new IsInWorkUserTask(this);
        	}
    		isInWorkUserTask.execute(mTaskInfoImpl,iUserId);
        
        }
    }


    private IsInWorkUserTask isInWorkUserTask;

	@Override
	public void onInWorkUserComplete(boolean isIn) {
		
		if (!isIn) {
        	 sendReplyView.setReplyBarEnable(false);
        	 sendReplyView.getEditText().setHint("请先接受任务，再进行回复");
        	
        	 if(mAdapter!=null){
        		 mAdapter.setCanOperate(false);
        	 }
         }else{
         	 sendReplyView.setReplyBarEnable(true);
         	 sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at));
         	 if(mAdapter!=null){
        		 mAdapter.setCanOperate(true);
        	 }
        }
	}


    /**
     * Posts one reply through SubmitTaskReplyTask on the shared thread pool, passing the task id,
     * text, attachment ids and joined local file paths.
     */
    public void submitReply(String content, String attIds,
                            String[] attLocalPaths, int canSendSms,String smsReceiveUserids) {
    	SubmitTaskReplyTask submitTask = new SubmitTaskReplyTask(getActivity(),singleTaskUserId,canSendSms,smsReceiveUserids);
		submitTask.setReplyListener(new SubmitTaskReplyTask.OnReplyListener() {
			@Override
			public void replySuccess(String result) {
				// On success the input is cleared, the keyboard hidden, the view returned to the
				// reply tab and scrolled to the top, and a reload broadcast is sent to this
				// fragment's own receiver.
				if(send_et!=null){
					send_et.setText(null);
					Util.hideSoftInputWindow(context, send_et);
				}
				// Resetting the tab makes the reload triggered below fetch the reply list rather
				// than whichever tab was open.
				tabid = 0;//回复是第一个TAB
                if (getActivity() instanceof WorkTaskDetailActivity) {
                    ((WorkTaskDetailActivity) getActivity()).setTopTabBarText("回复意见");
                }
                ((StickyListHeadersListView)listView.getRefreshableView()).setSelection(0);
				if (getActivity() != null) {
					// 刷新
					Intent intent = new Intent(
							WorkTaskShowRepliesItemFragment.MOS_ACTION_TASK_REPLY_REFLASH);
					intent.putExtra("isNeedReloadReply", true);
					getActivity().sendBroadcast(intent);
					// 修改底部状态
					Intent intent2 = new Intent("ACTION_REFRESH_TASK_STATE");
					// Also tells listeners of the task-state action to refresh, passing index 1.
					intent2.putExtra("index", 1);
					getActivity().sendBroadcast(intent2);
				}
				if (listView != null) {
					((StickyListHeadersListView)listView.getRefreshableView()).setSelection(0);
				}
			}
			
			@Override
			public void relyFailuer() {

			}
		});
        // Joins local paths with commas and drops the trailing one; {"a.jpg","b.png"} gives
        // "a.jpg,b.png". A null or empty array leaves pths null.
        StringBuffer sb = new StringBuffer();
		if(attLocalPaths!=null){
			for(int i=0;i<attLocalPaths.length;i++){
				sb.append(attLocalPaths[i]).append(",");
			}
		}
		String pths = null;
		if(sb.length()>0){
			pths = sb.substring(0, sb.length()-1);
		}
		submitTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,Long.toString(mTaskInfoImpl.getTaskId()), content, attIds, pths);
    }


    /**
     * Orders replies by descending reply id, so ids 5, 9, 7 become 9, 7, 5. Jump-mode rows
     * prepended above the current list therefore keep newest-first order.
     */
    class TopListComparator implements Comparator<TaskReplyBean.ReplyData> {
        @Override
        public int compare(TaskReplyBean.ReplyData lhs, TaskReplyBean.ReplyData rhs) {
            int id1 = lhs.getReplyId();
            int id2 = rhs.getReplyId();
            return id1 > id2 ? -1 : (id1 < id2 ? 1 : 0);
        }
    }

    /**
     * Callback fired at the end of onCreateView, so the host can act once the list and reply bar
     * exist.
     */
    public interface OnCreatedViewListener{
        public void onCreatedViewFinish();
    }

    public OnCreatedViewListener onCreatedViewListener;

    /**
     * Turns one parsed server page into adapter rows. doInBackground prepares every reply off the
     * main thread, and onPostExecute merges the rows into the adapter in a way chosen by isTop,
     * pullType and isJump. isTop marks the pinned-reply page, jumpNo is the floor number to scroll
     * to after a jump, and newMsgCount counts replies the server flagged as new.
     */
    class LoadHttpWorktaskReplyTask extends AsyncTask<Void, Void, List<TaskReplyBean.ReplyData>> {
        private TaskReplyBean replyBean;
        int jumpNo;
        boolean isTop;
        private int newMsgCount;


        public LoadHttpWorktaskReplyTask(TaskReplyBean replyBean,int jumpNo,boolean isTop) {
            this.replyBean = replyBean;
            this.jumpNo = jumpNo;
            this.isTop = isTop;
        }

        @Override
        protected void onPostExecute(List<ReplyData> result) {
        	// The pinned page only rebuilds topReplyList and hands it to the adapter. It does not
        	// reset isLoading; the main list load that follows it does.
        	if(isTop){
        		topReplyList.clear();
        		// Each pinned reply is flagged for top display, and a title row showing the pinned
        		// count goes first. Three pinned replies give a four-entry list whose title shows
        		// 3.
        		if(result!=null&&result.size()>0){
        			for(ReplyData rd :result){
        				rd.shouldTopDisplay=1;//点击下拉来显示
        			}
        			topReplyList.add(0,getTopTitleButton(result.size()));
        			topReplyList.addAll(result);
        			mAdapter.setTopReplyList(topReplyList);
        		}
        	}else{
        		isLoading = false;
        		progress_bar_pb.setVisibility(View.GONE);
        		listView.onRefreshComplete();

        		// An empty older page means paging has reached the end, so only a toast is shown
        		// and the adapter is left as it is.
        		if (pullType.equals("up") && (result == null || result.size() <= 0)) {
        			Toast.makeText(context, "已加载全部数据", Toast.LENGTH_LONG).show();
        		} else {
        			if (pullType.equals("down")) {
        				// After a jump, newer rows are sorted newest first and inserted above the
        				// existing ones; otherwise a down load replaces the whole list.
        				if (isJump) {
        					Collections.sort(result,new TopListComparator());
        					mAdapter.getList().addAll(0,result);                         
        				} else {
        					mAdapter.clear();
        					// The pinned block goes first. When expanded, all pinned rows appear
        					// with their title. When collapsed, only a title row appears, and its
        					// count is size minus one because topReplyList already holds its own
        					// title entry.
        					if(mAdapter.isTopReplyOpen()){//展开态
        						mAdapter.addAll(topReplyList);
        					}else if(topReplyList.size()>0){//加一个可展开项
						    	mAdapter.add(getTopTitleButton(topReplyList.size()-1));
						    }
        					mAdapter.addAll(result);
        				}

        			} else {                    	
        				mAdapter.addAll(result);
        			}

        			// An empty list allows pulling only from the start, since there is nothing
        			// older to page; once rows exist, both directions are enabled.
        			if(mAdapter.getList().size() <= 0){
        				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        			} else {
        				listView.setMode(PullToRefreshBase.Mode.BOTH);
        			}

        			// The jump tip appears from 10 rows upward. For role type 2 it is left as the
        			// user strip set it.
        			userRoleType = isSingleTask();
        			if(userRoleType != 2){
        				if (mAdapter.getList().size() < 10) {
        					tiao_tip.setVisibility(View.GONE);
        				} else {
        					tiao_tip.setVisibility(View.VISIBLE);
        				}
        			}

        			// A count of 0 shows the sentinel. Otherwise the sentinel is removed, so one
        			// left by an earlier empty load does not stay below real rows.
        			if ((mAdapter.getCount()) == 0 ) {
        				mAdapter.add(emptyInfoImpl);
        			} else {
        				mAdapter.remove(emptyInfoImpl);
        				noreuslt_tv2.setVisibility(View.GONE);
        			}

        			mAdapter.notifyDataSetChanged();

        			// After a floor-number jump, the row whose global number matches is scrolled
        			// to the top, using its index within this page. For prepended jump rows,
        			// selecting result.size() keeps the row that was first before the load in
        			// view; 20 new rows select index 20.
        			if (jumpNo > 0) {
        				for (int i1 = 0; i1 < result.size(); i1++) {
        					if (jumpNo == result.get(i1).getGlobalNo()) {
        						((StickyListHeadersListView)listView.getRefreshableView()).getWrappedList().setSelectionFromTop(i1, 0);
        						break;
        					}
        				}

        			} else if (isJump) {
        				((StickyListHeadersListView)listView.getRefreshableView()).getWrappedList().setSelectionFromTop(result.size(), 0);
        			}
        			// The tab dot is shown when this page holds at least one reply flagged new and
        			// hidden otherwise.
        			if (newMsgCount > 0) {
        				Intent i1 = new Intent("ACTION_SHOW_DOT_VIEW");
        				i1.putExtra("showTabDotView", true);
        				context.sendBroadcast(i1);
        			} else {
        				Intent i1 = new Intent("ACTION_SHOW_DOT_VIEW");
        				i1.putExtra("showTabDotView", false);
        				context.sendBroadcast(i1);
        			}
        			super.onPostExecute(result);
        		}
        	}
        }

        /**
         * Builds the synthetic pinned-title row. It carries both display flags and the top flag,
         * and its text ends with the given count in parentheses.
         */
        private ReplyData getTopTitleButton(int size){
        	ReplyData replyInfoImpl =new ReplyData();
			replyInfoImpl.shouldTopTitleDisplay=1;//置顶按钮
			replyInfoImpl.shouldTopDisplay=1;//置顶按钮
			
			replyInfoImpl.setIsTop(true);
			replyInfoImpl.setMobileContent("置顶回复("+size+")");
			return replyInfoImpl;
        	
        }
		/**
		 * For each reply this records the poster and every commenter, converts attachments, and
		 * sets the role label and task id. It then links the base reply and the referenced replies
		 * from the page's other-reply list and assigns a header id. All collected users are saved
		 * to the user table in one call. It runs on a pool thread and reads the fragment's
		 * mTaskInfoImpl and headerId.
		 */
		@Override
        protected List<ReplyData> doInBackground(Void... params) {
        	
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Needs a non-null reply list and non-null comment lists, since the loops do not check
            // for null.
            List<ReplyData> rs = replyBean.getReplyData();
            ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
            for(ReplyData rd: rs){
                // 用户
                UserInfoImpl user = new UserInfoImpl();
                user.setUserId(rd.getUserId());
                user.setAvatar(rd.getAvatar());
                user.setUserName(rd.getUserName());
                user.setSex(rd.getSex());
                users.add(user);

                List<Attachment> attachments = new ArrayList<Attachment>();
                if (rd.getAttachments() != null) {
                    for (Attachmant att : rd.getAttachments()) {
                        attachments.add(att.conver());
                    }
                }
                rd.localAttachments = attachments;

                rd.userStateName = getUserStateName(rd.getUserId());
                rd.taskId = mTaskInfoImpl.getTaskId();

                if (rd.getIsNew()) {
                    newMsgCount++;
                }

                List<Comment> cls = rd.getTaskComments();
                for (Comment c : cls) {
                    // Comments get their parent reply id so that row actions can refer back to the
                    // reply.
                    c.replyId = rd.getReplyId();

                    // 添加用户
                    UserInfoImpl user1 = new UserInfoImpl();
                    user1.setUserId(c.getUserId());
                    user1.setAvatar(c.getAvatar());
                    user1.setUserName(c.getUserName());
                    user1.setSex(c.getSex());
                    users.add(user1);

                    List<Attachment> cattachments = new ArrayList<Attachment>();
                    if (c.getAttachments() != null) {
                        for (Attachmant att : c.getAttachments()) {
                            cattachments.add(att.conver());
                        }
                    }
                    c.localAttachments = cattachments;

                }
                // A reply whose base id differs from its own id points to another reply. The base
                // is looked up in the other-reply list and left null when it was deleted or not
                // included.
                if(rd.getBaseId() != rd.getReplyId()){
                	ReplyData baseReplyData = getOtherReplyData(rd.getBaseId());
                	if(baseReplyData != null){
                		if(baseReplyData.getIsDelete()){
                			baseReplyData = null;
                		}
                		rd.baseReplyData = baseReplyData;
                	}
                }
                
                // refContent holds reply ids separated by commas. "12,,15" resolves 12 and 15 and
                // skips the empty piece; ids missing from the other-reply list are dropped, and a
                // non-numeric piece makes Integer.parseInt throw.
                String refids = rd.getRefContent();
                if(!Util.isNullOrEmpty(refids)){
                	List<ReplyData> refdatas = new ArrayList<ReplyData>();
                	String [] ids = refids.split(",");
                	for(int i=0; i<ids.length;i++){
                		String id = ids[i];
                		if(!Util.isNullOrEmpty(id)){
                			ReplyData rData = getOtherReplyData(Integer.parseInt(id));
                			if (rData == null) {
                				continue;
                			}
                			UserInfoImpl user2 = new UserInfoImpl();
                            user2.setUserId(rData.getUserId());
                            user2.setAvatar(rData.getAvatar());
                            user2.setUserName(rData.getUserName());
                            user2.setSex(rData.getSex());
                            users.add(user2);
                            List<Comment> rcls = rData.getTaskComments();
                            for (Comment c : rcls) {
                            	 // 添加用户
                                UserInfoImpl user1 = new UserInfoImpl();
                                user1.setUserId(c.getUserId());
                                user1.setAvatar(c.getAvatar());
                                user1.setUserName(c.getUserName());
                                user1.setSex(c.getSex());
                                users.add(user1);

                                List<Attachment> cattachments = new ArrayList<Attachment>();
                                if (c.getAttachments() != null) {
                                    for (Attachmant att : c.getAttachments()) {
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
                // Header ids keep rising across loads because the counter lives on the fragment.
                rd.headerId = headerId++;
            }

            // The list can name the same user several times, for example a poster who also
            // comments, and it is passed to updateUsers as built.
            if (users.size() > 0) {
                userProvider.updateUsers(users);
            }
            return rs;
        }
        
        
        /**
         * Scans the page's other-reply list linearly by reply id. The match is prepared like a
         * main reply (comment parents, attachments, role label, task id) on every lookup, and null
         * is returned when nothing matches.
         */
        private ReplyData getOtherReplyData(int rid){
        	List<ReplyData> rs = replyBean.getOtherReply();
        	ReplyData data;
        	for(Iterator<ReplyData> iterator = rs.iterator();iterator.hasNext();) {
        		data = iterator.next();
        		if(rid == data.getReplyId()){
        			List<Comment> cls = data.getTaskComments();
                    for (Comment c : cls) {
                        c.replyId = data.getReplyId();
                    }                             

                    List<Attachment> attachments = new ArrayList<Attachment>();
                    if (data.getAttachments() != null) {
                        for (Attachmant att : data.getAttachments()) {
                            attachments.add(att.conver());
                        }
                    }
                    data.localAttachments = attachments;

                    data.userStateName = getUserStateName(data.getUserId());
                    data.taskId = mTaskInfoImpl.getTaskId();
                    return data;
        		}
        	}
        	return null;
        }

    }

    /**
     * Builds the horizontal user strip only for role type 2. An "all" button with id
     * Integer.MAX_VALUE is added first and checked, then one button per executor; each button's id
     * is the user id and its tag is the user object. Other role types hide the strip and both
     * divider lines.
     */
    private void initSingleTaskUserView(){
        userRoleType = isSingleTask();
        if(userRoleType == 2){
            this.users_hsv.setVisibility(View.VISIBLE);
            this.singleuser_line_vv.setVisibility(View.VISIBLE);
            this.singleuser_line2_vv.setVisibility(View.VISIBLE);
            this.users_rg.removeAllViews();

            isAllUser = true;
            TaskUserInfoImpl allUser = new TaskUserInfoImpl();
            allUser.setUserName("全部");
            allUser.setUserId(Integer.MAX_VALUE);
            checkedId = allUser.getUserId();
            RadioButton rb = getRadioButton(allUser.getUserId(), allUser.getUserName(), true,allUser);
            this.users_rg.addView(rb);

            List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
            for(TaskUserInfoImpl g : users){
                RadioButton rb1 = getRadioButton(g.getUserId(), g.getUserName(), false,g);
                this.users_rg.addView(rb1);
            }

        } else {
            this.users_hsv.setVisibility(View.GONE);
            this.singleuser_line_vv.setVisibility(View.GONE);
            this.singleuser_line2_vv.setVisibility(View.GONE);
        }
    }

    /**
     * The button id doubles as the lookup key in showSingleUserOperateDialog and changeSingleView.
     * The click listener runs after the click has checked the button, so tapping any button,
     * including the one already checked, starts the filter flow.
     */
    private <T> RadioButton getRadioButton(int userId, String userName, boolean isFirst, T t){
        final RadioButton rb = new RadioButton(context);
        rb.setText(userName);
        rb.setId(userId);
        rb.setButtonDrawable(android.R.color.transparent);
        rb.setBackgroundResource(R.drawable.selector_work_task_single_user_bg);
        rb.setTag(t);
        rb.setTextSize(14);
        rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
        // Uses 10 dp horizontal and 5 dp vertical padding with 5 dp side margins, each converted
        // to pixels for the device density.
        int pb = Util.dp2Pixel(context, 10f);
        int rl = Util.dp2Pixel(context, 5f);
        rb.setPadding(pb, rl, pb, rl);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dp2Pixel(context, 5f);
        lp.rightMargin = Util.dp2Pixel(context, 5f);
        rb.setLayoutParams(lp);

        if(isFirst){
            rb.setChecked(true);
            rb.setTextColor(context.getResources().getColor(R.color.white));
        }

        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rb.isChecked()){
                    showSingleUserOperateDialog(v.getId());
                }
            }
        });
        return rb;
    }

    /**
     * Rechecks the "all" button, found by its tag's Integer.MAX_VALUE id, and recolors the others
     * as unselected without loading anything. tabQuery calls it before its own reload.
     */
    public void resetSingleTaskUserView(){
        if(users_rg != null){
            int count = users_rg.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = users_rg.getChildAt(i);
                if (v != null) {
                    RadioButton rb = (RadioButton) v;
                    TaskUserInfoImpl info = (TaskUserInfoImpl) v.getTag();
                    if (info != null && info.getUserId() == Integer.MAX_VALUE){
                        checkedId = info.getUserId();
                        rb.setTextColor(context.getResources().getColor(R.color.white));
                        ((RadioButton) v).setChecked(true);
                    } else {
                        rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    private void onViewVisiable() {
        // Enables @ mentions in the reply bar once the page is shown.
        if (sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }

        if (listView != null) {
            singleTaskUserId = getSingleTaskUserId();
            // The load starts 450 ms later and is skipped if another load has begun in the
            // meantime.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                    	isLoading = true;
                        loadWorkTaskReplyTask();
                    }
                }
            }, 450);
        }
    }

    /**
     * Local placeholder replies carry negative ids until their upload is submitted. A negative id
     * among the first 11 rows (indices 0 to 10) therefore means an attachment upload is still
     * pending; rows further down are not checked.
     */
    public boolean hasFileIsUplading() {
        boolean f = false;
        List<ReplyData> list = mAdapter.getList();
        int i = 0;
        if (list != null) {
            for (ReplyData info : list) {
                if (info.getReplyId() < 0) {
                    return true;
                }

                if (i++ >= 10)
                    break;
            }
        }
        return f;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
         // 119 is the request answered with the reply content and attachment ids.
         // Every other request goes to the reply bar.
         if (requestCode == 119) {
            // Only a successful result submits; any other result code for this request does
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
               String content = intent.getStringExtra("content");
               String attIds = intent.getStringExtra("attids");
               int canSendSms = intent.getIntExtra("canSendSms", 0);
		       String receiveSmsUserids = intent.getStringExtra("receiveSmsUserids");
               submitReply(content,attIds,null,canSendSms,receiveSmsUserids);
            }
        }else {
                sendReplyView.onActivityResult(getActivity(),requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }



    @Override
    @Deprecated
    public void onSelectedAttachmentResult(final List<Attachment> atts) {
        if (mAdapter != null && atts != null && atts.size() > 0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // The current user must be in the local user table, since its name and avatar fill the
            // placeholder.
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            ReplyData info = new ReplyData();
            info.setReplyTime(sdf.format(new Date()));
            info.setUserId(iUserId);
            info.setUserName(userInfoImpl.getUserName());
            info.setAvatar(userInfoImpl.getAvatar());


            List<ReplyData> newList = new ArrayList<ReplyData>();
            newList.add(info);

            // Placeholder ids count down from -1 so they stay apart from the ids of rows loaded
            // from the server and from each other. Existing ids 40, 39, -1, -2 give -3, while a
            // list with no negative ids gives -1.
            int postId = -1;
            if (mAdapter.getList().size() > 0) {

                List<ReplyData> infos = mAdapter.getList();
                if (infos != null) {
                    int minPostId = 0;
                    for (ReplyData i : infos) {
                        minPostId = Math.min(i.getReplyId(), minPostId);

                    }
                    if (minPostId < 0) {
                        postId = minPostId - 1;
                    }
                }

                // The placeholder goes before all current rows by building a new list and swapping
                // it into the adapter.
                newList.addAll(mAdapter.getList());
            }

            info.setReplyId(postId);
            final int tempPostId = postId;
            mAdapter.setList(newList);
            mAdapter.notifyDataSetChanged();
            final ContentProcessers pros = mAdapter.getContentProcessers();
            // The processer is built under a key tied to the placeholder id, linking the upload to
            // that row.
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0,
                    postId, UIReplyItemContentView.ViewType.TYPE1, atts);
            // The text is read now, before the delay, so edits made in the input afterwards do not
            // change what is submitted.
            final String content = send_et.getText().toString();

            //实际提交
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

                            //如果有临时记录，删除
                            if (tempReplyList != null) {
                                // Removes at most one temporary record matching this placeholder's
                                // id.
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

                            // The reply is posted only when the processer reports at least one
                            // uploaded file id.
                            if (attIds.length() > 0) {
                                submitReply(content,attIds,localPaths,sendReplyView.canSendSms(),sendReplyView.getSmsSelectedUserids());
                            }
                        }
                    });
                    processer.uploadFiles();
                }
            }, 1000);
        }

    }

    private int tabid;
    private void initEvent() {
    	

        // A down pull in jump mode fetches rows newer than the first one shown. Outside jump mode
        // it reloads from scratch, hides the unread banner and resets its count. An up pull loads
        // older rows. Every path respects isLoading.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if(isLoading==false && isJump){//只允许其中一个刷新函数执行,在用户跳楼时，必须在滑到顶端刷新数据
                    isLoading = true;
                    loadWorkTaskReplyTask();
                } else {
                    //设置已经不在未读tip
                    if(isLoading==false){
                        isLoading = true;
                        pullType = "down";
                        loadWorkTaskReplyTask();
                    }

                    tvUnreadNotifyCount.setVisibility(View.GONE);
                    unreadNotifiCount = 0;
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if(isLoading==false){
                    isLoading = true;
                    pullType = "up";
                    loadWorkTaskReplyTask();

                }
            }
        });


        listView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                // A first row with id 0 or below stops the load here, which covers local
                // placeholders with negative ids. Only in jump mode does reaching the first row
                // fetch newer replies.
                if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
                    ReplyData replyInfo = mAdapter.getItem(0);
                    if(replyInfo.getReplyId() <= 0){
                        return ;
                    }
                }
                if(isLoading==false && isJump){//只允许其中一个刷新函数执行,在用户跳楼时，必须在滑到顶端刷新数据
                    isLoading = true;
                    loadWorkTaskReplyTask();
                }
            }
        });

        listView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrinking list height is taken as the keyboard opening, and the list
                // background is then cleared.
                if ((bottom - top) < (oldBottom - oldTop)) {//键盘显示，输入框获取焦点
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

        // Tapping the unread banner scrolls to the top and clears the count. With the user strip
        // showing it reselects "all", which reloads everything; otherwise it reloads the reply tab
        // if no load is running.
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickyListHeadersListView)listView.getRefreshableView()).setSelection(0);
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
                if(users_hsv.getVisibility() == View.VISIBLE){
                	showSingleUserOperateDialog(Integer.MAX_VALUE);
                } else if(!isLoading){
                	isLoading = true;
                    pullType = "down";
                    ((WorkTaskDetailActivity) getActivity()).setTopTabBarText("回复意见");
                    loadWorkTaskReplyTask();
                }

            }
        });
    }


    @Override
    public void onDestroyView() {
        // Clears the adapter's processer cache when the view goes away.
        if (mAdapter != null) {
            mAdapter.clearProcesserCache();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
    	// Cancels a pending membership check, saves the unsent text as a draft for this task, and
    	// unregisters both receivers registered in onCreate.
    	if(isInWorkUserTask != null){
    		isInWorkUserTask.cancleTask();
    	}
        UnSendMsgUtils.saveUnSendMsg(getActivity(),"0", mTaskInfoImpl.getTaskId()+"", sendReplyView.getEditText().getText().toString());
        context.unregisterReceiver(mRefreshReplyReceiver);
        context.unregisterReceiver(changeTaskReceiver);

        super.onDestroy();
    }

    private String singleTaskUserName;

    /**
     * Called before the first load and whenever "all" is chosen, and its result becomes the lookId
     * filter.
     */
    private int getSingleTaskUserId(){
        int iUserId = XmppManager.getInstance().getUserId();
        int userId = 0;
        if(!isAllUser && mTaskInfoImpl.getIsDirect() == 1){
            if(isExecutorUser(iUserId) && !userIdInAssitorRoles(iUserId)){//执行人
               
            } else { //协助人， 中断任务，关注，提醒
            	
            }
        }
		return userId;
    }

    /**
     * Classifies the current user for direct tasks. It returns 1 for an executor who holds no
     * assistant or alert role, 2 for anyone else on a direct task, and -1 for a task that is not
     * direct; an executor who is also an alert user gets 2.
     */
    public int isSingleTask() {
        int type = -1;
        int iUserId = XmppManager.getInstance().getUserId();
        if(mTaskInfoImpl.getIsDirect() == 1) { //是单条直达
            if(isExecutorUser(iUserId) && !userIdInAssitorRoles(iUserId)){//执行人
                type = 1;
            } else { //协助人， 中断任务，关注，提醒
                type = 2;

            }
        }

        return type;
    }

    /**
     * Returns true when the user appears in the executor list; a null list counts as not found.
     */
    private boolean isExecutorUser(int iUserId){
        boolean found =false;
        List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
        if(users != null){
            for(TaskUserInfoImpl user : users){
                if(user.getUserId() == iUserId){
                    found = true;
                    break;

                }
            }
        }
        return found;
    }

    /**
     * Alert users are checked first, then every role listed by TaskUserRole.getAssitors. A match
     * in either makes the user count as an assistant.
     */
    private boolean userIdInAssitorRoles(int iUserId) {
        List<TaskAlertUserInfoImpl> talertUsers = mTaskInfoImpl.getTaskAlertUserInfos();
        if(talertUsers != null){
            for(TaskAlertUserInfoImpl ti : talertUsers){
                if(ti.getUserId() == iUserId){
                    return true;
                }
            }
        }

        for(TaskUserRole r : TaskUserRole.getAssitors()){
            List<TaskUserInfoImpl> list = mTaskInfoImpl.getUsers(r);
            for(int i=0; list != null && i < list.size(); i++){
                if(list.get(i).getUserId() == iUserId){
                    return true;
                }
            }
        }
        return false;
    }

    int checkedId;
    int indexRadioButton = 0;
    /**
     * RadioButton点击的动作，重新装载数据
     *
     * @param checkedId
     */
    private void showSingleUserOperateDialog(int checkedId){
        isAllUser = false;
        String userName = "";
        this.checkedId = checkedId;
        indexRadioButton = checkedId;
        int count = users_rg.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) users_rg.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setTextColor(context.getResources().getColor(R.color.white));
                rb.setChecked(true);
                Object o = rb.getTag();
                if(o instanceof TaskUserInfoImpl){
                    TaskUserInfoImpl user = (TaskUserInfoImpl)o;
                    singleTaskUserId = user.getUserId();
                    userName = user.getUserName();
                } else if(o instanceof TaskAlertUserInfoImpl){
                    TaskAlertUserInfoImpl user = (TaskAlertUserInfoImpl)o;
                    singleTaskUserId = user.getUserId();
                    userName = user.getUserName();
                }

                // Integer.MAX_VALUE marks the "all" button, which clears the per-user filter and
                // brings back the jump tip.
                if (singleTaskUserId == Integer.MAX_VALUE) {
                    isAllUser = true;
                    singleTaskUserId = getSingleTaskUserId();
                    tiao_tip.setVisibility(View.VISIBLE);
                } else {
                    tiao_tip.setVisibility(View.GONE);
                }
                if(sendReplyView.getReplyParamModel()!=null){
                    sendReplyView.getReplyParamModel().userId = singleTaskUserId;
                }
            } else {
                rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
            }
        }

        if (userName == null) {
            userName = "";
        }

        // Choosing "all" resets the reply type and the tab, clears the rows and shows the progress
        // bar before loading.
        if (isAllUser) {
            send_et.setHint(getResources().getString(R.string.et_hint_at));
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            progress_bar_pb.setVisibility(View.VISIBLE);
            pullType = "down";
            userReplyType = 0;
            tabid = 0;
            if(context instanceof WorkTaskDetailActivity){
                ((WorkTaskDetailActivity) context).setTopTabBarText("回复意见");
            }
            loadWorkTaskReplyTask();
        } else {
            singleTaskUserName = userName;
            final String fuserName = userName;
            List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
            menus.add(new DialogUtils.Menu(REPLY_TYPE_USER, fuserName + "的回复"));
            menus.add(new DialogUtils.Menu(REPLY_TYPE_RELATION, fuserName + "相关的回复"));
            // The dialog receives the two menus and the current userReplyType.
            DialogSingleChoice.getInstance(fuserName, menus, userReplyType, new DialogSingleChoice.OnSubmitClickListener() {
                @Override
                public void onSubmitClick(DialogUtils.Menu obj) {
                    if(send_et!=null){
            			send_et.setHint("在此输入文字");
            		}

                    // Choice 1 loads the user's own replies and choice 2 switches the request type
                    // to 5; any other id falls back to 1.
                    if (obj.id == REPLY_TYPE_USER) {
                        userReplyType = REPLY_TYPE_USER;//该用户的回复
                    } else if (obj.id == REPLY_TYPE_RELATION) {
                        userReplyType = REPLY_TYPE_RELATION;//与该用户相关的回复
                    } else {
                        userReplyType = REPLY_TYPE_USER;//该用户的回复
                        if (send_et != null) {
                            send_et.setHint("对" + fuserName + "回复");
                            Util.showSoftInputWindow(getActivity(), send_et);
                        }
                    }
                    tabid = 0;//回复是第一个TAB
                    if(context instanceof WorkTaskDetailActivity){
                        ((WorkTaskDetailActivity) context).setTopTabBarText("回复意见");
                    }

                    if (send_et != null) {
                        send_et.setHint("对" + fuserName + "回复");
                        Util.showSoftInputWindow(getActivity(), send_et);
                    }

                    // Clears the rows and shows the progress bar before loading with the new
                    // filter.
                    mAdapter.clear();
                    listView.getRefreshableView().setRefreshAdapter(true);
                    mAdapter.notifyDataSetChanged();
                    progress_bar_pb.setVisibility(View.VISIBLE);
                    pullType = "down";
                    loadWorkTaskReplyTask();
                }
            }).show(getChildFragmentManager(), "DialogSingleChoice");
        }

    }

    /**
     * 选择导航改变页面
     *
     * @param mid
     */
    public void tabQuery(int mid) {
        // Switches the content tab. It drops jump mode and any user filter, resets the strip to
        // "all", clears the rows and pinned replies, and reloads for tab mid, which
        // loadWorkTaskReplyTask maps to a request type.
        tabid = mid;
        pullType = "down";
        progress_bar_pb.setVisibility(View.VISIBLE);
        noreuslt_tv2.setVisibility(View.GONE);
        isJump = false;
        singleTaskUserId = 0;
        userReplyType = 0;
        resetSingleTaskUserView();
        listView.getRefreshableView().setRefreshAdapter(true);
        mAdapter.clear();
        topReplyList.clear();
        mAdapter.notifyDataSetChanged();
        loadWorkTaskReplyTask();
    }


    /**
     * Turns the view state into a request. Tabs 0, 1, 2 and 3 map to types 0, 4, 3 and 2, and a
     * "related replies" filter overrides the type with 5. For older pages the cursor is the last
     * row's reply id (its comment id on tab 1); in jump mode a down load uses the first row's id.
     * Tab 2 pulled up with a last row id of 88 sends type 3, replyId 88 and pullType -1.
     */
    private void loadWorkTaskReplyTask() {
        int type = 0;
        if(tabid==0){//回复意见
            type = 0;
        } else if(tabid==1){//综合评论
            type = 4;
        } else if(tabid==2){//任务内容
            type = 3;
        } else if(tabid==3){//执行意见
            type = 2;
        }
        if(userReplyType==2){
        	type = 5;
        }
        int replyId =0;
        if(pullType.equals("up")){
        	replyId = getMinReplyid();
        	if(tabid==1){
        		replyId = getMinCommentid();
        	}
        } else {
        	if(isJump){
        		replyId =getMaxReplyid();
        	}
        }
        // Pinned replies are also fetched only for a fresh down load on the reply tab outside jump
        // mode; every other case uses the plain list request.
        if(isJump){
        	loadCommonReply(replyId,type,singleTaskUserId);
        } else {
	        if(pullType.equals("down")&&tabid==0){//全部回复时，加载置顶回复
	        	loadAllReplyIncludeTops(replyId,type,singleTaskUserId);
	        }else{
	        	loadCommonReply(replyId,type,singleTaskUserId);
	        }
        }
        
        
    }
    /**
     * Server paths passed to NetManager.get for the pinned list, the paged reply list and the
     * lookup by floor number.
     */
    private String topUrl ="/api/task/TaskTopList";	//置顶
    String repliesUrl ="/api/task/GetReplyList";	//获取回复
    private String jumpUrl="/api/task/GetReplyListByGlobalNo";	//跳楼动作
    /**
     * Fetches pinned replies first, then requests the main list from onFinish with the same
     * cursor, type and filter. The main list is therefore requested whether the pinned request
     * succeeded or failed.
     */
    private void loadAllReplyIncludeTops(final long replyId,final int type,final int lookId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taskId", ""+mTaskInfoImpl.getTaskId());
        params.put("userId", ""+iUserId);

        NetManager netManager = new NetManager(context);
        netManager.get("taskReplies", topUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            	// The pinned page is processed with isTop set to true, which fills topReplyList
            	// without touching the main rows.
            	NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                TaskReplyBean replyBean =res.toObject(TaskReplyBean.class);
                new LoadHttpWorktaskReplyTask(replyBean,0,true).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFinish() {
                loadCommonReply(replyId, type, lookId);
            }
        });
    }
    
    /**
     * Requests one page of the reply list. pullType "down" is sent as 1 and anything else as -1,
     * and lookId filters by user, with 0 meaning no filter. The response goes to replyComments on
     * tab 1 and to LoadHttpWorktaskReplyTask otherwise.
     */
    private void loadCommonReply(final long replyId,final int type,final int lookId){
    	 HashMap<String, String> params = new HashMap<String, String>();
         params.put("taskId", ""+mTaskInfoImpl.getTaskId());
         params.put("replyId", ""+replyId);
         if(pullType.equals("down")){
             params.put("pullType", "1");
         } else {
             params.put("pullType", "-1");
         }
         params.put("type", ""+type);
         params.put("lookId", ""+lookId);
         params.put("userId", ""+iUserId);

         NetManager netManager = new NetManager(context);
         netManager.get("taskReplies", repliesUrl, params, new StringCallback() {
             @Override
             public void onSuccess(Response<String> response) {
            	 NetManager.JSONResult res = new NetManager.JSONResult(response.body());
            	 if(tabid==1){//综合评论列表，目前只有两层结构 
                	replyComments(res);
                }else{
	                TaskReplyBean replyBean =res.toObject(TaskReplyBean.class);
	               
	                new LoadHttpWorktaskReplyTask(replyBean,0,false).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
             }

             @Override
             public void onError(Response<String> response) {
                 // Ends the loading state on failure so that later pulls can start again.
                 isLoading = false;
                 progress_bar_pb.setVisibility(View.GONE);
                 listView.onRefreshComplete();
             }
         });
    }
    


  //综合评论列表，目前只有两层结构 
    private void replyComments(NetManager.JSONResult res ){
    	// Tab 1 returns flat comments under "CommentData". Each comment that is not deleted is
    	// wrapped in a ReplyData flagged as a comment, taking the comment's update time and
    	// converted attachments. The wrappers are merged into the adapter like replies: a down
    	// load replaces the rows and an up load appends them.
    	JSONObject jsonObj = res.getJSONObject();

		List<TaskReplyBean.ReplyData> replyInfos = new ArrayList<TaskReplyBean.ReplyData>();
		JSONArray comments = jsonObj.getJSONArray("CommentData");
		// 加载回帖数据
		if (comments != null && comments.size() > 0) {
			ArrayList<TaskReplyBean.Comment> ts = (ArrayList<TaskReplyBean.Comment>) JSON.parseArray(JSON.toJSONString(comments), TaskReplyBean.Comment.class);
			for (TaskReplyBean.Comment info : ts) {
				if(info.isDelete()==false)
					{
						TaskReplyBean.ReplyData r = new TaskReplyBean.ReplyData();
						r.setReplyTime(info.getUpdateTime());
						r.isComment=1;
						r.commentInfoImpl = info;
						
				        r.taskId = mTaskInfoImpl.getTaskId();
				        List<Attachment> cattachments = new ArrayList<Attachment>();
	                    if (info.getAttachments() != null) {
	                        for (Attachmant att : info.getAttachments()) {
	                            cattachments.add(att.conver());
	                        }
	                    }
	                    info.localAttachments = cattachments;
	                    
						replyInfos.add(r);
					}
				}
		}
		
        isLoading=false;
        // The jump tip stays hidden on the comment tab.
        tiao_tip.setVisibility(View.GONE);
        progress_bar_pb.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // replyInfos is built above and never null here, so an empty older page alone triggers the
        // end-of-data toast.
        if(pullType.equals("up") && (replyInfos == null || replyInfos.size() <= 0)){
            Toast.makeText(context, "已加载全部数据", Toast.LENGTH_LONG).show();
        } else {
            if(pullType.equals("down")){
                mAdapter.clear();
            }

            if(replyInfos != null){
                mAdapter.addAll(replyInfos);
            }
            if(mAdapter.getList().size() <= 0){
            	listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
            	listView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            if((mAdapter.getCount()) == 0){
                mAdapter.add(emptyInfoImpl);
            } else {
                mAdapter.remove(emptyInfoImpl);
                noreuslt_tv2.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Asks for a floor number; empty or non-numeric input is ignored. A valid number enters jump
     * mode, clears the rows and requests the page for that number.
     */
    private void showJumpDialog(){
        DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(), new DialogReplyNumJump.OnDialogButtonClickListener(){

            @Override
            public void onPositiveButtonClicked(EditText num_et, String numValue) {

                String num = num_et.getText().toString();
                if (num != null && ((!num.equals("")))) {
                    int jumpNo;
                    try {
                        jumpNo = Integer.parseInt(num);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    isJump = true;
                    pullType = "down";
                    mAdapter.clear();
                    jumpAssignReplyNo(jumpNo,mTaskInfoImpl.getTaskId(),false,singleTaskUserId);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0);
                }

            }
        });
        replyNumjumpDialog.show();
    }

    /**
     * Requests replies by global floor number and processes them with jumpNo set, so onPostExecute
     * scrolls to the matching row.
     */
    private void jumpAssignReplyNo(final int jumpNo,long taskId,final boolean isScollTop,int toUserId) {
    	
    	HashMap<String, String> params = new HashMap<String, String>();
        params.put("taskId", ""+taskId);
        params.put("globalNo", ""+jumpNo);
        
        NetManager netManager = new NetManager(context);
        netManager.get("taskReplies", jumpUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            	NetManager.JSONResult res = new NetManager.JSONResult(response.body());
            	TaskReplyBean replyBean =res.toObject(TaskReplyBean.class);
                
                new LoadHttpWorktaskReplyTask(replyBean,jumpNo,false).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }

        });
    }
    /**
     * Cursor for newer rows: the first row's reply id, or 0 for an empty list.
     */
    private int getMaxReplyid() {
		return mAdapter.getList().size() > 0 ? mAdapter.getItem(0).getReplyId() : 0;
    }
    /**
     * Cursor for older rows: the last row's reply id, or 0 for an empty list.
     */
    private int getMinReplyid() {
		return mAdapter.getList().size() > 0 ? mAdapter.getItem(mAdapter.getList().size() - 1).getReplyId() : 0;
    }

    /**
     * On tab 1 the rows are comment wrappers, so the cursor is the last row's comment id; on other
     * tabs commentInfoImpl is not set by the loaders.
     */
    private int getMinCommentid() {
		return mAdapter.getList().size() > 0 ? mAdapter.getItem(mAdapter.getList().size() - 1).commentInfoImpl.getCommentId() : 0;
    }

    /**
     * Finds a display role for a user by checking roles in a fixed order: Executor, Supervision,
     * Copior, alert users (given a fixed label), Author, Leader, Reportor. The first role
     * containing the user wins, and a user in no role gets an empty string; a user listed as both
     * Copior and Author is labelled Copior.
     */
    public String getUserStateName(int userId) {
        String ret = "";
        Map<TaskUserRole, List<TaskUserInfoImpl>> roles = mTaskInfoImpl.getUsers();
        boolean isGetRole = false;
        List<TaskUserInfoImpl> infos = roles.get(TaskUserRole.Executor);
        if (infos != null) {
            for (TaskUserInfoImpl info : infos) {
                if (info.getUserId() == userId) {
                    ret = TaskUserRole.Executor.name;
                    isGetRole = true;
                }
            }
        }

        if(!isGetRole){
            infos = roles.get(TaskUserRole.Supervision);
            if (infos != null) {
                for (TaskUserInfoImpl info : infos) {
                    if (info.getUserId() == userId) {
                        ret = TaskUserRole.Supervision.name;
                        isGetRole = true;
                    }
                }
            }
        }

        if(!isGetRole){
            infos = roles.get(TaskUserRole.Copior);
            if (infos != null) {
                for (TaskUserInfoImpl info : infos) {
                    if (info.getUserId() == userId) {
                        ret = TaskUserRole.Copior.name;
                        isGetRole = true;
                    }
                }
            }
        }

        if(!isGetRole && Util.isNullOrEmpty(ret)){
            List<TaskAlertUserInfoImpl> alertUsers = mTaskInfoImpl.getTaskAlertUserInfos();
            if(alertUsers != null){
                for(TaskAlertUserInfoImpl u : alertUsers){
                    if(u.getUserId() == userId){
                        ret = "提醒对象";
                        isGetRole = true;
                        break;
                    }
                }
            }
        }


        if (!isGetRole) {
            infos = roles.get(TaskUserRole.Author);
            if (infos != null) {
                for (TaskUserInfoImpl info : infos) {
                    if (info.getUserId() == userId) {
                        ret = TaskUserRole.Author.name;
                        isGetRole = true;
                    }
                }
            }
        }

        if (!isGetRole) {
            infos = roles.get(TaskUserRole.Leader);
            if (infos != null) {
                for (TaskUserInfoImpl info : infos) {
                    if (info.getUserId() == userId) {
                        ret = TaskUserRole.Leader.name;
                        isGetRole = true;
                    }
                }
            }
        }

        if (!isGetRole) {
            infos = roles.get(TaskUserRole.Reportor);
            if (infos != null) {
                for (TaskUserInfoImpl info : infos) {
                    if (info.getUserId() == userId) {
                        ret = TaskUserRole.Reportor.name;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void onPause() {
        // Stops any reply audio when the page goes to the background.
        if (mAdapter != null) {
            mAdapter.stopMediaPlay();
        }
        super.onPause();
    }
    
	public void setOnCreatedViewListener(
			OnCreatedViewListener onCreatedViewListener) {
		this.onCreatedViewListener = onCreatedViewListener;
	}


	/**
	 * Reloads the list when the task list asks for it. On a title change it replaces the task
	 * object with the one in the intent and re-applies the current user selection.
	 */
	private BroadcastReceiver changeTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("TASK_LIST_REFRESH_WORKTASK_TASKINFO")) {
                loadWorkTaskReplyTask();
            }
            if (action.equals("ACTION_REFRESH_TASK_TITLE")) {
                mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
                changeSingleView();
            }
        }
    };
    /**
     * Repeats the selection logic of showSingleUserOperateDialog for the stored checkedId without
     * opening the dialog or reloading. It only restores the filter id, the tip visibility and the
     * button colors.
     */
    private void changeSingleView() {
        isAllUser = false;
       
        indexRadioButton = checkedId;
        
        int count = users_rg.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) users_rg.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setTextColor(context.getResources().getColor(R.color.white));
                rb.setChecked(true);
                Object o = rb.getTag();
                if(o instanceof TaskUserInfoImpl){
                    TaskUserInfoImpl user = (TaskUserInfoImpl)o;
                    singleTaskUserId = user.getUserId();
                    user.getUserName();
                } else if(o instanceof TaskAlertUserInfoImpl){
                    TaskAlertUserInfoImpl user = (TaskAlertUserInfoImpl)o;
                    singleTaskUserId = user.getUserId();
                    user.getUserName();
                }

                if (singleTaskUserId == Integer.MAX_VALUE) {
                    isAllUser = true;
                    singleTaskUserId = getSingleTaskUserId();
                    tiao_tip.setVisibility(View.VISIBLE);
                } else {
                    tiao_tip.setVisibility(View.GONE);
                }
                if(sendReplyView.getReplyParamModel()!=null){
                    sendReplyView.getReplyParamModel().userId = singleTaskUserId;
                }
            } else {
                rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
            }
        }
    }
    /**
     * 初始化时显示第一次操作提示
     *
     */
    private void showOperationGuide2()
    {
    	// The guide is shown only while the "FIRST_RUNNING_task_repy" flag is true, which is its
    	// default. The flag is saved as false at once, so the guide appears a single time, and
    	// tapping the image or its container hides both.
    	SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getActivity());
    	
    	boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_task_repy",true);
       if (toShow)
       {
           guideContainer2.setVisibility(View.VISIBLE);
           ivOperationGuide2.setVisibility(View.VISIBLE);
           ivOperationGuide2.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   ivOperationGuide2.setVisibility(View.GONE);
                   guideContainer2.setVisibility(View.GONE);
               }
           });
           guideContainer2.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	   ivOperationGuide2.setVisibility(View.GONE);
                   guideContainer2.setVisibility(View.GONE);
               }
           });
               
           sharedPreferencesUtils.saveParam("FIRST_RUNNING_task_repy", false);
       } else {
    	  ivOperationGuide2.setVisibility(View.GONE);
          guideContainer2.setVisibility(View.GONE);
       }
    }
}
