/*
 * Lets a task participant submit a state change for a work task, such as accept, request or allow
 * a delay, or not completed, with remark text, attachments and an optional date. onCreate reads
 * the operation and task objects from the launching intent. initView builds the optional time row
 * and a ContentFragment for text and attachments, and initEvent wires the header, bottom buttons
 * and date picker. submitTask checks and collects the input, then runs WorkTaskCustomOptionTask,
 * which sends a TaskStatePacket IQ over XMPP and waits for the matching reply. On success it
 * updates the shared taskUserInfo and mTaskInfoImpl objects and the local database, then
 * broadcasts refresh intents. WorkTaskRestartTask follows the same request and reply pattern for a
 * Restart state carrying reply and completion dates.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.AtUsers;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.provider.AssemblyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskStatePacket;
import com.cms.xmpp.packet.model.TaskStateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * The nested task classes are inner classes, so they read and change this activity's mTaskInfoImpl
 * directly.
 */
public class WorkTaskDetailPeoplesMenuActivity extends BaseFragmentActivity implements
        ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
    private FragmentManager fmanger;
    private String title;
    private String content;
    private Button cancelBtn;
    private Button okBtn;
    private LinearLayout llTime;
    private ContentFragment contentFrg;
    /**
     * When true, submitTask refuses to send unless there is remark text or at least one uploaded
     * attachment.
     */
    private boolean isMustVerfiy;
    /**
     * A non-null value turns on the time row, and the same string is used as the date picker's
     * title.
     */
    private String dialogTitle;
    /**
     * Tip shown when the isMustVerfiy check fails.
     */
    private String verfiyErrorTip;
    /**
     * The operation being submitted. It chooses the time row's look, the picker's bounds, whether
     * a confirmation is shown and which fields go into the packet.
     */
    private TaskStatus taskStatus;
    /**
     * Shared with the async task, which sends its task id and delay date and writes the new state
     * back into it.
     */
    private TaskUserInfoImpl taskUserInfo;
    /**
     * May be null. When present, its state and its matching executor entry are updated after
     * success and it is broadcast for refresh.
     */
    private TaskInfoImpl mTaskInfoImpl;
    private String tvTimeContent;
    private TextView tvTimeTitle;
    /**
     * Shows the chosen date. Its view tag holds the matching Calendar, which submitTask reads for
     * AllowDelay.
     */
    private TextView tvTime;
    private AtUsers atUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktask_show_menu_operate);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        isMustVerfiy = intent.getBooleanExtra("isMustVerfiy", false);
        verfiyErrorTip = intent.getStringExtra("verfiyErrorTip");
        // taskStatus must be present, because initView and the click handlers call equals on it
        // and would throw a NullPointerException if it were null.
        mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
        taskUserInfo = (TaskUserInfoImpl) intent.getSerializableExtra("taskUserInfo");
        taskStatus = intent.getParcelableExtra("taskStatus");
        dialogTitle = intent.getStringExtra("dialogTitle");
        tvTimeContent = intent.getStringExtra("timeContent");
        // Captured before initView, which uses it to place the content fragment.
        fmanger = getSupportFragmentManager();
        // initView must run first, since initEvent only attaches the picker listener when initView
        // has found tvTime.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(title);
        mHeader.getButtonNext().setVisibility(View.VISIBLE);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        llTime = (LinearLayout) findViewById(R.id.llTime);
        // 是否显示延期时间
        if (dialogTitle != null) {
            tvTime = (TextView) findViewById(R.id.etTime);
            // Shows the stored delay date string as it is, before any parsing.
            tvTime.setText(taskUserInfo.getDelayDate());
            Calendar c = Calendar.getInstance();
            // A parsed delay date is kept as a Calendar in the tag so that submitting without
            // opening the picker still sends a formatted date.
            if (!Util.isNullOrEmpty(taskUserInfo.getDelayDate())) {
                try {
                    SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                    Date date = sdf.parse(taskUserInfo.getDelayDate());
                    c.setTime(date);
                    tvTime.setTag(c);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            tvTimeTitle = (TextView) findViewById(R.id.tvTime);
            tvTimeTitle.setText(tvTimeContent);
            // For AllowDelay the icon drawables are removed from the time title.
            if (taskStatus.equals(TaskStatus.AllowDelay)) {
                tvTimeTitle.setCompoundDrawables(null, null, null, null);
            }
        } else {
            llTime.setVisibility(View.GONE);
        }
        // For Restart no content fragment is attached, so contentFrg stays null and no text or
        // attachment input is shown.
        if (!taskStatus.equals(TaskStatus.Restart)) {
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            ArrayList<AtActivity.AtUser> atusers = null;
            new AssemblyProviderImpl();
            // Builds the @-mention candidates from the task. Without task info the fragment
            // receives a null list.
            if (mTaskInfoImpl != null) {
                AtUsers au = new AtUsers();
                atusers = au.processWorkTaskInfoImpl(mTaskInfoImpl);
            }

            bundle.putSerializable("atUsers", atusers);
            contentFrg = new ContentFragment();
            bundle.putString("PARAM_ET_HINT",
                    getResources().getString(R.string.et_hint_at));
            contentFrg = new ContentFragment();
            // The fragment reads its initial text, mention list and hint from these arguments.
            contentFrg.setArguments(bundle);
            // 开启Fragment事务
            FragmentTransaction ft = fmanger.beginTransaction();
            // Replaces whatever is in content_fl, so only one content fragment lives in the
            // container.
            ft.replace(R.id.content_fl, contentFrg);
            ft.commit();
        }

    }

    private void initEvent() {
        // Back hides the soft keyboard first, if any view has focus, then closes with a slide-out
        // animation.
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = WorkTaskDetailPeoplesMenuActivity.this.getCurrentFocus();
                // getCurrentFocus can be null when nothing has focus, and getWindowToken would
                // then throw.
                if (focusView != null) {
                    // 隐藏输入法
                    InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(WorkTaskDetailPeoplesMenuActivity.this.getCurrentFocus()
                            .getWindowToken(), 2);
                    im.hideSoftInputFromWindow(WorkTaskDetailPeoplesMenuActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submitTask();
            }
        });

        // Cancel reuses the header's back action, so it gets the same keyboard hiding and exit
        // animation.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mHeader.getButtonPrev().performClick();

                }
            });
        }
        // The bottom OK button and the header's next button both lead to the same submitTask path.
        if (okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submitTask();
                }
            });
        }

        // 设置时间
        if (tvTime != null) {
            tvTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Accept starts the picker's lower bound at the stored reply date. Without one
                    // it uses the next full hour: at 14:37 it adds one hour to get 15:37, then
                    // clears the minutes to get 15:00.
                    if (taskStatus.equals(TaskStatus.Accept)) {
                        String replyDate = taskUserInfo.getReplyDate();
                        Calendar c = Calendar.getInstance();
                        if (!Util.isNullOrEmpty(replyDate)) {
                            try {
                                SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                                Date date = sdf.parse(replyDate);
                                c.setTime(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            c.add(Calendar.HOUR_OF_DAY, 1);
                            c.clear(Calendar.MINUTE);
                        }
                        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
                                .getInstance();
                        Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
                                .getDefaultDateTime();

                        // Argument order is (view, title, max, def, min), so there is no upper
                        // bound, the default comes from the hour adapter and c is the earliest
                        // selectable time.
                        showDatePicker(v, dialogTitle, null, dtt.calTime, c);
                    } else if (taskStatus.equals(TaskStatus.RequestDelay) || taskStatus.equals(TaskStatus.AllowDelay)) {
                        String replyDate = taskUserInfo.getReplyDate();
                        Calendar c = Calendar.getInstance();
                        if (!Util.isNullOrEmpty(replyDate)) {
                            try {
                                SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                                Date date = sdf.parse(replyDate);
                                c.setTime(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            c.add(Calendar.HOUR_OF_DAY, 1);
                            c.clear(Calendar.MINUTE);
                        }
                        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour
                                .getInstance();
                        Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter
                                .getDefaultDateTime();
                        showDatePicker(v, dialogTitle, null, dtt.calTime, c);
                    }
                }
            });
        }

    }

    /**
     * The parameters arrive as max, def, min but getInstance takes them as def, max, min. Changing
     * either order swaps the bounds.
     */
    private void showDatePicker(final View v, String dialogTitle, final Calendar max,
                                final Calendar def, final Calendar min) {
        final DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance(
                dialogTitle, def, max, min, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(Calendar cal, String dateTime) {
                        // The chosen Calendar goes into the tag and the formatted text into the
                        // view. submitTask relies on the tag, not the text.
                        v.setTag(cal);
                        ((TextView) v).setText(dateTime);
                    }
                });
        // Shown through the support fragment manager under the tag "UISearchTimeView".
        dialog.show(getSupportFragmentManager(), "UISearchTimeView");
    }

    // 提交操作
    private void submitTask() {

        //判断必须验证的
        if(isMustVerfiy) {
            // Reads contentFrg, so this path expects the fragment that initView adds for every
            // status except Restart.
            String content = contentFrg.getTextContent();
            List<Attachment> atts = contentFrg.getAllSuccessAttachments();
            // Submission is blocked only when both are missing. Text alone or a single uploaded
            // attachment is enough.
            if(Util.isNullOrEmpty(content) && atts.size() <= 0){
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, verfiyErrorTip);
                return;
            }
        }

        // Stores the text in the field. The confirm callback below reads this field, because the
        // local of the same name above is scoped to the if block.
        this.content = contentFrg.getTextContent();
        // attIds goes into the packet, and the local paths of uploaded files are later copied to
        // the download location under those ids.
        String attIds = contentFrg.getAllSuccessAttachmentIds();
        List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
        ArrayList<String> upFilepath = new ArrayList<String>();
        for (Attachment rec : uploadAtts) {
            upFilepath.add(rec.localPath);
        }
        String[] paths = upFilepath.toArray(new String[upFilepath.size()]);

        // Needs tvTime, which exists only when dialogTitle was supplied. The formatted tag value
        // becomes the delay date that doInBackground sends as dateTime1.
        if (taskStatus == TaskStatus.AllowDelay) {
            Calendar cal = (Calendar) tvTime.getTag();
            // With no date set the row's own delay date (none) is sent, as the task's allow-delay
            // sends no date when none is picked.
            if (cal != null) {
                SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                taskUserInfo.setDelayDate(sdf.format(cal.getTime()));
            }
        }

        // Only NotCompleted asks for confirmation first. Every other status submits at once. Both
        // paths run on the dual-thread executor with the content as params[0].
        if (taskStatus.equals(TaskStatus.NotCompleted)) {
            DialogTitleWithContent.getInstance("提示信息", "确定要执行此操作吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    new WorkTaskCustomOptionTask(WorkTaskDetailPeoplesMenuActivity.this, taskStatus, taskUserInfo, attIds, paths).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, content);
                }
            }).show(getSupportFragmentManager(), "DialogFragmentChat");
        } else {
            new WorkTaskCustomOptionTask(WorkTaskDetailPeoplesMenuActivity.this, taskStatus, taskUserInfo, attIds, paths).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, content);
        }

    }

    /**
     * Result codes from doInBackground: 1 means accepted, 0 means not connected or not
     * authenticated, -1 means an exception was thrown and -3 means no RESULT reply or a timeout.
     */
    public class WorkTaskCustomOptionTask extends BaseAsyncTask<String, Void, Integer> {
        private final Context context;
        private final TaskUserInfoImpl mExecutor;
        private final TaskStatus mStatus;
        private final String attIds;
        private final String[] attPaths;

        /**
         * finish is the status being submitted. executor is the shared taskUserInfo, which is
         * changed in place on success.
         */
        public WorkTaskCustomOptionTask(Context context, TaskStatus finish,
                                        TaskUserInfoImpl executor, String attIds, String[] paths) {
            super(context);
            this.context = context;
            mStatus = finish;
            mExecutor = executor;
            this.attIds = attIds;
            this.attPaths = paths;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The base class dismisses the progress dialog before any tip is shown.
            super.onPostExecute(result);
            if (result == -3) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "服务器内部错误");
            } else if (result == -2) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "任务操作错误");
            } else if (result == -1) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "提交失败");
            } else if (result == 0) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
            } else if (result == 1) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "提交成功");
                // Sends the updated executor so listeners can refresh. It already carries the new
                // state set in doInBackground.
                Intent intent = new Intent("MOS_REFRESH_WORKTASK_TASKINFO");
                intent.putExtra("taskUserInfo", mExecutor);
                context.sendBroadcast(intent);
                if (mTaskInfoImpl != null) {
                    Intent i = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
                    i.putExtra("mTaskInfoImpl",mTaskInfoImpl);
                    context.sendBroadcast(i);
                }
                // Except for AllowDelay, the activity closes about one second after success, and
                // the success tip stays on screen during that time.
                if (mStatus != TaskStatus.AllowDelay) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // xmppPreExecute runs before the connection check, so the check sees whatever state
            // that call leaves.
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(mExecutor.getTaskId());
                // Every status except Cancel sends user id 0. Cancel leaves the item's user id at
                // its default.
                if (mStatus != TaskStatus.Cancel) {
                    item.setUserId(0);
                }
                item.setState(mStatus.toInteger());
                // The remark text passed to executeOnExecutor by submitTask.
                item.setContent(params[0].toString());
                item.setAttachmentids(attIds);
                // Only AllowDelay sends a date, taken from the delay date that submitTask wrote
                // into the executor.
                if (mStatus == TaskStatus.AllowDelay) {
                    item.setDateTime1(mExecutor.getDelayDate());
                }

                XMPPConnection connection = xmpp.getConnection();
                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);
                taskStatePacket.addItem(item);
                PacketCollector collector = null;
                try {
                    // The collector is registered before sending, so a fast reply with the same
                    // packet id can't arrive unseen.
                    collector = connection.createPacketCollector(new PacketIDFilter(taskStatePacket
                            .getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    // Blocks this worker thread for up to Smack's reply timeout. A timeout returns
                    // null, which leads to -3.
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null && response.getType() == IQ.IqType.RESULT) {

                        ITaskUserProvider provider = DBHelper.getInstance()
                                .getProvider(ITaskUserProvider.class);
                        // Local changes happen only after the server returns RESULT, so a failed
                        // or timed-out request leaves the local state as it was.
                        mExecutor.setTaskState(mStatus.toInteger());
                        if (mTaskInfoImpl != null) {
                            //刷新当前任务详细信息中的任务执行人的状态
                            mTaskInfoImpl.setState(mStatus.toInteger());
                            // Also updates the matching executor inside the task's user list, so
                            // the broadcast task info agrees with the executor record.
                            List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
                            for(TaskUserInfoImpl u : executors){
                                if(u.getUserId()==mExecutor.getUserId()){
                                    u.setTaskState(mStatus.toInteger());
                                }
                            }
                        }
                        // Persists the executor, then loads the remote attachment records and
                        // copies the uploaded local files.
                        provider.updateTaskUser(mExecutor);
                        LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
                        LoadAttachments.copyFileToDownloadPathBy(attPaths, attIds);

                        result = 1;
                    } else {
                        result = -3;
                    }
                } catch (Exception e) {
                    result = -1;
                } finally {
                    // The collector is cancelled on every path so it stops collecting on the
                    // connection.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            } else {
                // No packet is sent when the connection is not both connected and authenticated.
                result = 0;
            }
            return result;
        }

    }

    /**
     * Sends a Restart state for the executor's own user id, with the reply time as dateTime1, an
     * optional completion time as dateTime2 and fixed remark text. Codes: 1 means success, 0 means
     * not connected, -1 means an exception and -2 means no RESULT reply. On success it broadcasts
     * refreshes but does not close the activity.
     */
    public class WorkTaskRestartTask extends BaseAsyncTask<Void, Void, Integer> {
        private final Context context;
        private final TaskUserInfoImpl mExecutor;
        private final Calendar mReplyTime;
        private final Calendar mCompleteTime;
        /**
         * Each task creates its own formatter, so the same pattern is used for the packet and for
         * the stored record.
         */
        private final SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

        public WorkTaskRestartTask(Context context, Calendar calendar, Calendar completeTime,
                                   TaskUserInfoImpl executor) {
            super(context);
            this.context = context;
            mCompleteTime = completeTime;
            mReplyTime = calendar;
            mExecutor = executor;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Same tips and broadcasts as the custom option task, but with -2 here standing for a
            // missing or non-RESULT reply.
            if (result == -2) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "服务器内部错误");
            } else if (result == -1) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "提交失败");
            } else if (result == 0) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
            } else if (result == 1) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "提交成功");
                Intent intent = new Intent("MOS_REFRESH_WORKTASK_TASKINFO");
                intent.putExtra("taskUserInfo", mExecutor);
                context.sendBroadcast(intent);
                if (mTaskInfoImpl != null) {
                    Intent i = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
                    i.putExtra("mTaskInfoImpl",mTaskInfoImpl);
                    context.sendBroadcast(i);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(mExecutor.getTaskId());
                item.setUserId(mExecutor.getUserId());
                item.setState(TaskStatus.Restart.toInteger());
                // mReplyTime must be non-null. mCompleteTime is optional and is only sent when
                // present.
                item.setDateTime1(format.format(mReplyTime.getTime()));
                item.setContent("已重新启动任务。");
                if (mCompleteTime != null) {
                    item.setDateTime2(format.format(mCompleteTime.getTime()));
                }

                XMPPConnection connection = xmpp.getConnection();
                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);
                taskStatePacket.addItem(item);
                PacketCollector collector = null;
                try {
                    collector = connection.createPacketCollector(new PacketIDFilter(taskStatePacket
                            .getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null && response.getType() == IQ.IqType.RESULT) {

                        ITaskUserProvider provider = DBHelper.getInstance()
                                .getProvider(ITaskUserProvider.class);
                        // The local record copies its dates from the packet item, so it stores
                        // exactly what the server accepted.
                        mExecutor.setReplyDate(item.getDateTime1());
                        mExecutor.setFinishDate(item.getDateTime2());
                        mExecutor.setTaskState(TaskStatus.Restart.toInteger());
                        provider.updateTaskUser(mExecutor);
                        if (mTaskInfoImpl != null) {
                            mTaskInfoImpl.setState(TaskStatus.Restart.toInteger());
                        }

                        result = 1;
                    } else {
                        result = -2;
                    }
                } catch (Exception e) {
                    result = -1;
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            } else {
                result = 0;
            }
            return result;
        }

    }

    /**
     * Shows a modal progress dialog for the whole request, which can't be dismissed by back or by
     * an outside touch. Subclasses call super.onPostExecute so the dialog closes before their tips
     * appear.
     */
    private abstract class BaseAsyncTask<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {
        private final Context context;
        private ProgressDialog mProgress;

        public BaseAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute on the UI thread, using the context passed to the
            // constructor.
            mProgress = new ProgressDialog(context);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);
            mProgress.setMessage("正在提交...");
            mProgress.show();
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            mProgress.dismiss();
        }

    }

    /**
     * Content changes need no handling here. The text and attachments are read only when
     * submitTask runs.
     */
    @Override
    public void onContentChange() {

    }
}
