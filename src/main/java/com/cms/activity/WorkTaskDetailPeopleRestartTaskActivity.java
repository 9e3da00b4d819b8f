/*
 * Screen where a task executor restarts a task. It reads the title, content, task and task-user
 * objects from the launching intent and shows a content fragment with reply-time and finish-time
 * pickers. Each picker stores its chosen Calendar in the tag of the view that opened it, and
 * submitTask reads the tags back. On confirm, a restart state packet goes over XMPP from a
 * background task. When the reply is RESULT, the task-user row is updated in the database, the
 * in-memory task and its matching executors are set to Restart, refresh broadcasts are sent and
 * the screen closes one second later.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskStatePacket;
import com.cms.xmpp.packet.model.TaskStateInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 重启任务（任务执行者）
 */
public class WorkTaskDetailPeopleRestartTaskActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private String title, content;
    private TaskInfoImpl mTaskInfoImpl;
    /**
     * Executor record whose task and user ids go into the restart packet; the same object is
     * updated after success and broadcast.
     */
    private TaskUserInfoImpl taskUserInfo;
    private UIHeaderBarView mHeader;
    private Button cancelBtn, okBtn;
    private TextView et_reply_Time, et_finish_Time;
    private TaskStatus taskStatus;
    private ContentFragment contentFrg;
    private FragmentManager fmanger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktask_show_restart_menu_operate);
        final Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
        taskUserInfo = (TaskUserInfoImpl) intent.getSerializableExtra("taskUserInfo");
        taskStatus = intent.getParcelableExtra("taskStatus");
        // Assigned before initView, which uses it to commit the content fragment.
        fmanger = this.getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(title);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        et_reply_Time = (TextView) findViewById(R.id.et_reply_Time);
        et_finish_Time = (TextView) findViewById(R.id.et_finish_Time);

        final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        final Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
        // Prefilling the reply-time tag with the adapter's default Calendar lets submitTask's
        // non-null check pass even if the user never opens the reply picker.
        et_reply_Time.setTag(dtt.calTime);
        et_reply_Time.setText(dtt.strTime);

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        contentFrg = new ContentFragment();
        contentFrg.setArguments(bundle);
        // The fragment placed in content_fl holds the text and attachments that submitTask reads
        // back.
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.content_fl, contentFrg);
        ft.commit();
    }

    private void initEvent() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = getCurrentFocus();
                // Hides the soft keyboard only when a view has focus, then finishes with a
                // left-to-right slide animation.
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reuses the back button's handler, so the keyboard hiding and exit
                // animation stay in one place.
                mHeader.getButtonPrev().performClick();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTask();
            }
        });

        //重启任务提交开始时间完成时间时  完成时间应大于开始时间
        et_reply_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earliest selectable reply time is one hour ahead with the minute field
                // cleared; at 14:37 the minimum is hour 15, minute 0 (seconds are not cleared).
                Calendar c = Calendar.getInstance();
                c.add(Calendar.HOUR_OF_DAY, 1);
                c.clear(Calendar.MINUTE);
                final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
                final Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();//默认显示当前时间

                // No maximum is passed, and the dialog opens on the adapter's default time.
                showDatePicker(v, "回复时间", null, dtt.calTime, c);
            }
        });
        //重启任务提交开始时间完成时间时  完成时间应大于开始时间
        et_finish_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish picker's minimum is the chosen reply time from the tag, or one hour
                // ahead with minutes cleared if no reply time has been stored.
                Calendar c = (Calendar) et_reply_Time.getTag();
                if (c == null) {
                    c = Calendar.getInstance();
                    c.add(Calendar.HOUR_OF_DAY, 1);
                    c.clear(Calendar.MINUTE);
                }
                final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
                final Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();//默认显示当前时间

                showDatePicker(v, "完成时间", null, dtt.calTime, c);
            }
        });
    }

    private void submitTask() {
        // With no reply time in the tag, the click does nothing and shows no message.
        if (et_reply_Time.getTag() != null) {
            // Submission is refused while any attachment is still uploading, so only finished
            // attachment ids are sent.
            if (contentFrg.hasAttUploading()) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
            } else {
                content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();
                contentFrg.getUploadSuccessAttachments();

                Calendar scal = (Calendar) et_reply_Time.getTag();
                Calendar ecal = (Calendar) et_finish_Time.getTag();
                // The finish time is optional and is checked only when set; before() is strict, so
                // a finish time equal to the reply time is accepted.
                if (ecal != null && ecal.before(scal)) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "完成时间应大于回复时间");
                    return;
                }
                // Runs on ThreadUtils.DUAL_THREAD_EXECUTOR rather than the default serial
                // executor.
                new WorkTaskRestartTask(this
                        , scal
                        , ecal
                        , taskUserInfo
                        , content
                        , attIds
                ).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Content changes need no handling here; submitTask pulls the text and attachments from the
     * fragment when needed.
     */
    @Override
    public void onContentChange() {
    }

    /**
     * Non-static inner class, so after a successful reply it can change the activity's
     * mTaskInfoImpl directly.
     */
    public class WorkTaskRestartTask extends BaseAsyncTask<Void, Void, Integer> {
        private Context context;
        private final Calendar mCompleteTime;
        private final TaskUserInfoImpl mExecutor;
        private final Calendar mReplyTime;
        private String content, attids;
        /**
         * One pattern formats both the reply time and the finish time sent in the packet.
         */
        private final SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

        public WorkTaskRestartTask(Context context, Calendar replyTime, Calendar completeTime, TaskUserInfoImpl executor, String content, String attids) {
            super(context);
            this.context = context;
            mCompleteTime = completeTime;
            mReplyTime = replyTime;
            mExecutor = executor;
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes read by onPostExecute: 0 means not connected or authenticated, 1
            // success, -1 an exception, -2 a missing or non-RESULT reply.
            int result = 0;
            XmppManager xmpp = XmppManager.getInstance();
            // The XMPP manager is prepared first, and the packet is sent only if it is both
            // connected and authenticated.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(mExecutor.getTaskId());
                item.setUserId(mExecutor.getUserId());
                item.setState(TaskStatus.Restart.toInteger());
                // mReplyTime is never null here because submitTask checks the tag before starting
                // the task.
                item.setDateTime1(format.format(mReplyTime.getTime()));//回复时间
                item.setContent(content);
                item.setAttachmentids(attids);
                // When no finish time was chosen, dateTime2 is left unset and a null finish date
                // is later written to the executor.
                if (mCompleteTime != null) {
                    item.setDateTime2(format.format(mCompleteTime.getTime()));//完成时间
                }

                XMPPConnection connection = xmpp.getConnection();
                //创建Packet
                final TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);
                taskStatePacket.addItem(item);

                PacketCollector collector = null;
                try {
                    // The collector is registered before sending and filters on this packet's ID,
                    // so the matching reply cannot arrive before anyone is listening.
                    collector = connection
                            .createPacketCollector(new PacketIDFilter(taskStatePacket.getPacketID()));
                    //发包
                    connection.sendPacket(taskStatePacket);
                    //获取返回包
                    final IQ response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                    // A null response means nothing came back within Smack's reply timeout, which
                    // is reported as -2 like a server error.
                    if (response != null && response.getType() == IQ.IqType.RESULT) {
                        final ITaskUserProvider provider = DBHelper.getInstance().getProvider(ITaskUserProvider.class);
                        // The local record copies the times exactly as they were sent, so the
                        // database matches what the server accepted.
                        mExecutor.setReplyDate(item.getDateTime1());
                        mExecutor.setFinishDate(item.getDateTime2());
                        mExecutor.setTaskState(TaskStatus.Restart.toInteger());
                        provider.updateTaskUser(mExecutor);
                        if (mTaskInfoImpl != null) {
                            mTaskInfoImpl.setState(TaskStatus.Restart.toInteger());
                            final List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
                            // Marks each executor entry of the task with the same user id as
                            // Restart, so the broadcast task shows the new state.
                            for (final TaskUserInfoImpl u : executors) {
                                if (u.getUserId() == mExecutor.getUserId()) {
                                    u.setTaskState(TaskStatus.Restart.toInteger());
                                }
                            }
                        }
                        //返回处理结果
                        result = 1;
                    } else {
                        result = -2;
                    }
                } catch (Exception e) {
                    // Any failure, including the cast of the reply to IQ, is reported as -1.
                    result = -1;
                } finally {
                    // The collector is cancelled on every path so it stops collecting packets from
                    // the connection.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The superclass call dismisses the progress dialog before any tip is shown.
            super.onPostExecute(result);
            if (result == -2) {
                // 服务器内部错误
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "服务器内部错误");
            } else if (result == -1) {
                // 操作失败
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "提交失败");
            } else if (result == 0) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
            } else if (result == 1) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
                // Listeners receive the updated executor object; the task itself is broadcast only
                // when one was passed in.
                final Intent intent = new Intent("MOS_REFRESH_WORKTASK_TASKINFO");
                intent.putExtra("taskUserInfo", mExecutor);
                context.sendBroadcast(intent);
                if (mTaskInfoImpl != null) {
                    Intent i = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
                    i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
                    context.sendBroadcast(i);
                }
                sendBroadCast();

                // 关闭详细页面
                new Handler().postDelayed(new Runnable() {
                    // Runs 1000 ms after the success tip; the Handler is created in onPostExecute
                    // on the main thread, so finish() runs there too.
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 1000);
            }

        }
    }

    /**
     * Sends two broadcasts through the application context: one asks the reply list to reload, the
     * other asks for a task-state refresh with index 1.
     */
    private static void sendBroadCast() {
        Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
        intent.putExtra("isNeedReloadReply", true);
        BaseApplication.getContext().sendBroadcast(intent);
        Intent intent2 = new Intent("ACTION_REFRESH_TASK_STATE");
        intent2.putExtra("index", 1);
        BaseApplication.getContext().sendBroadcast(intent2);
    }

    /**
     * Shows a modal progress dialog from onPreExecute until onPostExecute; touching outside or
     * pressing back cannot close it, so subclasses must call super.onPostExecute to dismiss it.
     */
    private abstract class BaseAsyncTask<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {
        private ProgressDialog mProgress;
        private Context context;

        public BaseAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
     * Opens a minute-zero date-time dialog with the given bounds and default. On submit, the
     * chosen Calendar becomes the clicked view's tag and the formatted text its label, so v must
     * be a TextView.
     */
    private void showDatePicker(View v, String dialogTitle, Calendar max, Calendar def, final Calendar min) {

        TaskTimeUtil.getYYYYMMDDHHMMFormat();

        DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance(dialogTitle,
                def,//默认值
                max,
                min,
                new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar cal, String dateTime) {
                        // 记录所选时间并显示
                        v.setTag(cal);
                        ((TextView) v).setText(dateTime);
                    }
                });
        // The dialog is shown through the support fragment manager under the tag UISearchTimeView.
        dialog.show(this.getSupportFragmentManager(), "UISearchTimeView");

    }
}
