/*
 * Runs the screen for one operation on a task, chosen by the TaskStatus extra. onCreate reads the
 * task, user, status and texts from the Intent. initView then builds the UI for that status: an
 * optional date row, a tip line, a ContentFragment for text and attachments, and a 60–100
 * completion bar. The header's next button calls submitTask, which checks the input and starts one
 * of the nested AsyncTasks. Each task sends a TaskStatePacket IQ of type SET over XmppManager's
 * connection and waits for the reply with the same packet ID. On success it updates local
 * task-user rows, broadcasts refresh intents and finishes the activity after a short delay. Two
 * pieces of state are shared: percent, written by the bar and the text field, and tvTime's tag,
 * which holds the picked Calendar.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.AtUsers;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.bubbleseekbar.BubbleSeekBar;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.observablescrollview.ObservableScrollListener;
import com.cms.base.widget.observablescrollview.ObservableScrollView;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskStatePacket;
import com.cms.xmpp.packet.model.TaskStateInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 任务操作时弹出的界面
 */
public class WorkTaskDetailMenuActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener, ContentFragment.OnAttrChangeListener {

    /**
     * Header bar whose title comes from the "title" extra; its prev button closes the screen and
     * its next button submits.
     */
    private UIHeaderBarView mHeader;
    private String title;
    /**
     * When true, submitTask refuses to send unless the content fragment has text or at least one
     * successfully uploaded attachment.
     */
    private boolean isMustVerfiy;
    /**
     * Tip shown when the isMustVerfiy check fails, and also when a RequestDelay submission has
     * empty text.
     */
    private String verfiyErrorTip;
    /**
     * Task passed in through the Intent; every async task receives it, and a successful reply
     * changes its state and user entries in memory.
     */
    private TaskInfoImpl mTaskInfoImpl;
    /**
     * The current user's entry for the task; it supplies the reply date for Accept and receives
     * the new state and finish date after Accept or Report.
     */
    private TaskUserInfoImpl userInfoImpl;
    private LinearLayout llTime,complete_container_ll;
    /**
     * Assigned only when dialogTitle is non-null; its tag carries the Calendar chosen in the date
     * picker, which submitTask reads back.
     */
    private TextView tvTime;
    EditText et_complite;
    /**
     * Label text for the date row, taken from the "timeContent" extra.
     */
    private String tvTimeContent;
    private TextView tvTimeTitle,input_tip_tv;
    /**
     * Completion percentage sent as schedulepercent. The bar and the text field keep it within
     * 60–100; on screens without the bar it keeps the int default 0.
     */
    private int percent;
    /**
     * dialogTitle decides whether the date row is shown and titles the picker; content starts as
     * the "content" extra and is replaced by the fragment's text in submitTask.
     */
    private String dialogTitle, content;
    /**
     * Selected operation; it drives which views appear in initView and which async task submitTask
     * starts.
     */
    private TaskStatus taskStatus;
    private FragmentManager fmanger;
    /**
     * Stays null only for Restart, where no fragment is added; submitTask relies on that null to
     * take its short path.
     */
    private ContentFragment contentFrg;
    /**
     * Found only for ConsiderCompleted, so every other use checks it for null first.
     */
    private BubbleSeekBar  complite_seek_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktask_show_menu_operate);
        // All extras are read before initView because the view setup branches on taskStatus,
        // dialogTitle and mTaskInfoImpl.
        Intent b = getIntent();
        title = b.getStringExtra("title");
        content = b.getStringExtra("content");
        isMustVerfiy = b.getBooleanExtra("isMustVerfiy", false);
        verfiyErrorTip = b.getStringExtra("verfiyErrorTip");
        // Task and user arrive as Serializable extras and the status as a Parcelable, so each
        // needs a cast to its model type.
        mTaskInfoImpl = (TaskInfoImpl) b
                .getSerializableExtra("mTaskInfoImpl");
        taskStatus = (TaskStatus) b.getParcelableExtra("taskStatus");
        userInfoImpl = (TaskUserInfoImpl) b.getSerializableExtra("userInfoImpl");
        dialogTitle = b.getStringExtra("dialogTitle");
        tvTimeContent = b.getStringExtra("timeContent");
        // The fragment manager must be ready before initView, which commits the ContentFragment
        // transaction.
        fmanger = getSupportFragmentManager();
        // initView runs first because initEvent attaches the date listener only when initView has
        // assigned tvTime.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(title);

        llTime = (LinearLayout) findViewById(R.id.llTime);
        // With a dialog title the date row shows tvTimeContent as its label; without one the whole
        // row is hidden and tvTime stays null.
        if (dialogTitle != null) {
            tvTimeTitle = (TextView) findViewById(R.id.tvTime);
            tvTime = (TextView) findViewById(R.id.etTime);
            tvTimeTitle.setText(tvTimeContent);
            if (taskStatus.equals(TaskStatus.AllowDelay)) {//允许延期 没有符号，不能选择时间
                // Passing null for all four compound drawables removes the label's icon.
                tvTimeTitle.setCompoundDrawables(null, null, null, null);
            }
        } else {
            llTime.setVisibility(View.GONE);
        }
        et_complite = (EditText) findViewById(R.id.et_complite);
        input_tip_tv=(TextView)findViewById(R.id.input_tip_tv);
        // Hidden by default; the two not-completed statuses show a fixed warning, and
        // showCompliteSeekbar later sets its own text for ConsiderCompleted.
        input_tip_tv.setVisibility(View.GONE);
        if (taskStatus.equals(TaskStatus.NotCompleted) || taskStatus.equals(TaskStatus.ConsiderNotCompleted)) {
            input_tip_tv.setVisibility(View.VISIBLE);
            input_tip_tv.setText("我完不成此任务，甘愿收到惩罚");
        }
        // Every status except Restart gets a content fragment for text and attachments, seeded
        // with the incoming content and a list of users to mention.
        if(!taskStatus.equals(TaskStatus.Restart)){
            Bundle b = new Bundle();
            b.putString("content", content);
            ArrayList<AtActivity.AtUser> atusers = null;
            // The task is reloaded from the local database by id; if no row is found, atUsers
            // stays null and the fragment receives a null "atUsers" argument.
            ITaskProvider taskProvider = DBHelper.getInstance().getProvider(
                    ITaskProvider.class);
            TaskInfoImpl task = taskProvider.getTaskById(mTaskInfoImpl.getTaskId());
            if(task!=null){
                AtUsers au=new AtUsers();
                // The direct-task flag is set on AtUsers before processWorkTaskInfoImpl builds the
                // list from the stored task.
                au.setTaskSingleUser(task.getIsDirect());
                atusers=au.processWorkTaskInfoImpl(task);
            }
            contentFrg = new ContentFragment();
            b.putSerializable("atUsers", atusers);
            contentFrg.setArguments(b);
            FragmentTransaction ft = fmanger.beginTransaction();
            // replace swaps out anything already in content_fl, so only one fragment occupies that
            // container.
            ft.replace(R.id.content_fl, contentFrg);
            ft.commit();
        }
        // Called after input_tip_tv and et_complite are found, because it writes to both.
        showCompliteSeekbar();
        list_plv = (ObservableScrollView) findViewById(R.id.list_plv);
        list_plv.setScrollListener(new ObservableScrollListener() {
            @Override
            public void onScroll(ViewGroup view,int l, int t, int oldl, int oldt) {
            }
            @Override
            public void onTop(int t) {
            }
            @Override
            public void outTop(int t) {
            }
            @Override
            public void onBottom(int t) {
            }
            @Override
            public void outBottom(int t) {
            }
            //当view停止滚动时调用
            @Override
            public void onStop(int position) {
                // The bar only exists for ConsiderCompleted; once the scroll view stops moving,
                // the bar is asked to correct its offset for the scrolled container.
                if(complite_seek_bar!=null){
                    complite_seek_bar.correctOffsetWhenContainerOnScrolling();
                }
            }
        });
    }
    /**
     * Scroll container of the page; its stop callback keeps the completion bar aligned.
     */
    ObservableScrollView list_plv;
    private void showCompliteSeekbar() {
        // Only ConsiderCompleted shows the completion block; the comparison uses the integer codes
        // of the two statuses.
        if (taskStatus.toInteger() == TaskStatus.ConsiderCompleted.toInteger()) {
            // The tip states the minimum text length from taskfinishwordnumber, and submitTask
            // enforces the same number.
            input_tip_tv.setText("你要标记已完成此任务？请同时总结（不得少于" + mTaskInfoImpl.taskfinishwordnumber + "字）！");
            // When taskfinishhaveatt is 1 the tip also asks for an attachment, matching the
            // attachment check in submitTask.
            if (mTaskInfoImpl.taskfinishhaveatt == 1) {
                input_tip_tv.setText("你要标记已完成此任务？请同时总结（不得少于" + mTaskInfoImpl.taskfinishwordnumber +
                        "字）！请上传附件！");
            }
            input_tip_tv.setVisibility(View.VISIBLE);
            complete_container_ll=(LinearLayout)findViewById(R.id.complete_container_ll);
            complete_container_ll.setVisibility(View.VISIBLE);

            complite_seek_bar = (BubbleSeekBar) findViewById(R.id.complite_seek_bar);
            // Section labels are rebuilt from an emptied array: index 0 is "60%", index 1 is blank
            // and index 2 is "100%", so only the two ends are labelled.
            complite_seek_bar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
                @NonNull
                @Override
                public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {
                    array.clear();
                    array.put(0, "60%");
                    array.put(1, "");
                    array.put(2, "100%");
                    return array;
                }

                @NonNull
                @Override
                public SparseArray<String> onCustomizeColor(int sectionCount, @NonNull SparseArray<String> array) {
                    // Clearing the color array leaves no per-section color overrides.
                    array.clear();
                    return array;
                }
            });
            // When the user confirms the typed number it is clamped to 60–100 before moving the
            // bar. For example, "45" becomes 60 and "150" becomes 100. Text that does not parse
            // throws inside the try, is printed, and leaves the bar where it was. The method
            // returns false on every path, so the event is never consumed.
            et_complite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    try {
                        String per = et_complite.getText().toString();
                        int p = Integer.parseInt(per);
                        if (p <60) {
                            p = 60;
                        }
                        if (p > 100) {
                            p = 100;
                        }
                        // The platform passes a null KeyEvent when the action comes from the soft
                        // keyboard's action button rather than the Enter key, so that case moves
                        // the bar directly.
                        if (keyEvent == null) {
                            complite_seek_bar.setProgress(p);
                            return false;
                        }
                        if (((keyEvent.getAction() == EditorInfo.IME_ACTION_DONE) || (keyEvent.getAction() ==
                                EditorInfo.IME_ACTION_GO) || (keyEvent.getAction() == KeyEvent.ACTION_DOWN))) {
                            // setProgress fires the progress listener below, which writes percent
                            // and puts the value back into the field.
                            complite_seek_bar.setProgress(p);
                            return false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            });
            // Keeps percent in step with the field on every edit, so a typed value is what gets
            // submitted even if the bar was not moved.
            et_complite.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(et_complite.getText().toString())) {
                        percent=60;
                    } else {
                        // The watcher clamps the typed number into the bar's 60–100 range, and
                        // text that does not parse falls back to 60. Empty text falls back to
                        // 60, the bar's lower label.
                        try {
                            percent = Math.max(60, Math.min(100, Integer.parseInt(et_complite.getText().toString())));
                        } catch (NumberFormatException e) {
                            percent = 60;
                        }
                    }
                }
            });
            // Dragging the bar sets percent to the bar's value and mirrors it into the field. That
            // setText runs the text watcher again with the same in-range number, so percent does
            // not change.
            complite_seek_bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                @Override
                public void onProgressChanged(final BubbleSeekBar bubbleSeekBar, final int progress, final float
                        progressFloat, final boolean fromUser) {
                    percent = progress;
                    if (et_complite != null) {
                        et_complite.setText("" + percent);
                    }
                    Log.i("DemoFragment4", "progress： " + progress + ",progressFloat: " + progressFloat);
                }
            });
            int currentProgress;
            currentProgress = 60;
            // The bar starts at its lower end, 60, which is also the value that makes submitTask
            // ask for confirmation.
            complite_seek_bar.setProgress(currentProgress);
        }
    }
    private void initEvent() {
        // Back hides the soft keyboard of the focused view's window, if any, before finishing,
        // then sets a slide-out transition for the exit.
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        // Every validation and network step starts from submitTask.
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTask();
            }
        });
        // Without a date row tvTime is null, so no picker is wired up.
        if (tvTime != null) {
            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For Accept the earliest choice is the reply date when it is later than the
                    // current hour. Otherwise it is the next full hour. For example, at 14:37 with
                    // a reply time of 16:00 the minimum is 16:00; with a reply time of 13:00 it is
                    // 15:00. If there is no reply date, or it fails to parse, the minimum stays at
                    // the current hour, 14:00.
                    if (taskStatus.equals(TaskStatus.Accept)) {
                        //回复日期
                        String replyDate = userInfoImpl.getReplyDate();
                        Calendar c = Calendar.getInstance();
                        // Clearing minute, second and millisecond leaves those fields at zero when
                        // the time is next computed, which truncates the time to the hour.
                        c.clear(Calendar.MINUTE);
                        c.clear(Calendar.SECOND);
                        c.clear(Calendar.MILLISECOND);
                        if (!Util.isNullOrEmpty(replyDate)) {
                            try {
                                SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                                Date date = sdf.parse(replyDate);
                                if (date.after(c.getTime())) {
                                    c.setTime(date);
                                } else c.add(Calendar.HOUR_OF_DAY, 1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // The picker's preselected value comes from the adapter's default
                        // dtt.calTime; the computed Calendar is passed as the minimum and null as
                        // the maximum.
                        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
                        Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
                        showDatePicker(v, dialogTitle, null, dtt.calTime, c);
                    } else if (taskStatus.equals(TaskStatus.RequestDelay) || taskStatus.equals(TaskStatus.AllowDelay)) {
                        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
                        Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
                        String latestFinishDate = mTaskInfoImpl.getFinishdate();
                        if (latestFinishDate != null) {
                            // The finish date is split by hand: whitespace separates date from
                            // time, '-' splits the date into year, month and day, and ':' splits
                            // the time into hour and minute.
                            String[] finishDate = latestFinishDate.trim().split("\\s+");
                            String date = finishDate[0];
                            String[] dateArr = date.trim().split("-");

                            int year = Integer.parseInt(dateArr[0]);
                            int month = Integer.parseInt(dateArr[1]);
                            int day = Integer.parseInt(dateArr[2]);

                            String time = finishDate[1];
                            String[] timeArr = time.trim().split(":");
                            int hour = Integer.parseInt(timeArr[0]);
                            int minute = Integer.parseInt(timeArr[1]);
                            int second = 0;
                            Calendar latestFinishDateCalendar = Calendar.getInstance();
                            // The month is reduced by 1 because Calendar months count from 0;
                            // seconds are set to 0, while milliseconds keep the current instant's
                            // value.
                            latestFinishDateCalendar.set(year, month - 1, day, hour, minute, second);
                            showDatePicker(v, dialogTitle, null, dtt.calTime, latestFinishDateCalendar);
                        } else {
                            // Without a finish date the minimum is the current time with minutes
                            // zeroed plus one hour, so 14:37 becomes 15:00.
                            Calendar c = Calendar.getInstance();
                            c.clear(Calendar.MINUTE);
                            c.add(Calendar.HOUR_OF_DAY, 1);
                            showDatePicker(v, dialogTitle, null, dtt.calTime, c);
                        }
                    }
                }
            });
        }
    }


    private void submitTask() {
        // Restart has no fragment: it sends the status with empty attachment ids, no paths and no
        // content argument, so the packet carries no content.
        if (contentFrg == null) {
            new WorkTaskCustomOptionTask(this, taskStatus, mTaskInfoImpl, "", new String[0],
                    percent).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            return;
        }
        // With verification on, an empty text is accepted only if at least one attachment has
        // uploaded successfully.
        if (isMustVerfiy) {
            String content = contentFrg.getTextContent();
            List<Attachment> atts = contentFrg.getAllSuccessAttachments();

            if (Util.isNullOrEmpty(content) && atts.size() <= 0) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, verfiyErrorTip);
                return;
            }
        }
        // Submission waits until no attachment is still uploading, so the id list sent below is
        // complete.
        if (contentFrg.hasAttUploading()) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有附件正在上传");
            return;
        }

        // Overwrites the content field; the branches below, and the confirm dialogs that run
        // later, send this text.
        content = contentFrg.getTextContent();

        // Ids of every successfully uploaded attachment; the ConsiderCompleted branch treats an
        // empty string as "no attachment".
        String attIds = contentFrg.getAllSuccessAttachmentIds();
        List<Attachment> uploadAtts = contentFrg
                .getUploadSuccessAttachments();
        // Local paths of the attachments uploaded on this screen; the async tasks hand them to
        // copyFileToDownloadPathBy together with attIds.
        ArrayList<String> upFilepath = new ArrayList<String>();
        for (Attachment rec : uploadAtts) {
            upFilepath.add(rec.localPath);
        }
        String[] paths = upFilepath.toArray(new String[upFilepath.size()]);

        // Refuse uses the eight-argument constructor: the text travels as refuseMessage, the date
        // is null and the upload paths are included.
        if (taskStatus.equals(TaskStatus.Refuse)) {
            new WorkTaskAcceptTask(this, mTaskInfoImpl, userInfoImpl, TaskStatus.Refuse,
                    null, content.toString(), attIds, paths).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        } else if (taskStatus.equals(TaskStatus.Accept)) {

            // With a date row, Accept needs a picked Calendar and checks it against the reply date
            // in whole seconds. For example, picking 15:00 against a reply time of 16:00 shows the
            // "earlier than reply" tip and nothing is sent. A reply date that fails to parse
            // leaves isEarly false and the request goes out. Without a date row the six-argument
            // constructor is used, so no finish date is sent.
            if (dialogTitle != null) {
                Calendar cal = (Calendar) tvTime.getTag();
                if (cal == null) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择任务完成日期");
                    return;
                } else {
                    DateFormat df = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                    boolean isEarly = false;
                    try {
                        if (!Util.isNullOrEmpty(userInfoImpl.getReplyDate())
                                && cal.getTimeInMillis() / 1000 < (df.parse(userInfoImpl.getReplyDate())).getTime() / 1000) {
                            isEarly = true;
                        } else isEarly = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (isEarly) {
                        DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "完成时间早于回复时间!");
                    } else {
                        new WorkTaskAcceptTask(this, mTaskInfoImpl, userInfoImpl, TaskStatus.Accept,
                                cal, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                    }
                }
            } else
                new WorkTaskAcceptTask(this, mTaskInfoImpl, userInfoImpl, TaskStatus.Accept,
                        content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        } else if (taskStatus.equals(TaskStatus.Report)) {
            // Report sends the content and attachment ids with the Report state and no date.
            new WorkTaskReportTask(this, mTaskInfoImpl, userInfoImpl, TaskStatus.Report,
                    content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        } else if (taskStatus.equals(TaskStatus.RequestDelay)) {
            // RequestDelay always needs a picked date and non-empty text, whatever isMustVerfiy
            // says; this local content shadows the field.
            Calendar cal = (Calendar) tvTime.getTag();
            if (cal == null) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择最晚完成日期");
            } else {
                String content = contentFrg.getTextContent();
                if (Util.isNullOrEmpty(content)) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, verfiyErrorTip);
                } else {
                    new WorkTaskDelayTask(this, cal, content, mTaskInfoImpl, attIds)
                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        } else if (taskStatus.equals(TaskStatus.AllowDelay)) {
            // AllowDelay sends whatever the tag holds; if nothing was picked the Calendar is null
            // and the task sends no date.
            Calendar cal = (Calendar) tvTime.getTag();
            new WorkTaskDelayOptionTask(this, TaskStatus.AllowDelay,
                    mTaskInfoImpl, cal).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        } else if (taskStatus.equals(TaskStatus.NotCompleted) || taskStatus.equals(TaskStatus.ConsiderNotCompleted)) {
            // Both not-completed statuses ask for confirmation first, and the text of the prompt
            // depends on which one it is; the content goes in as the execute argument.
            String tip = "";
            if (taskStatus.equals(TaskStatus.NotCompleted)) {
                tip = "确定要执行此操作吗？";
            } else if (taskStatus.equals(TaskStatus.ConsiderNotCompleted)) {
                tip = "认定未完成将会产生罚单，确定要继续吗?";
            }
            DialogTitleWithContent.getInstance("提示信息", tip, new DialogTitleWithContent.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    new WorkTaskCustomOptionTask(WorkTaskDetailMenuActivity.this,
                            taskStatus, mTaskInfoImpl, attIds, paths, percent).executeOnExecutor(ThreadUtils
                            .DUAL_THREAD_EXECUTOR, content);
                }
            }).show(getSupportFragmentManager(), "DialogFragmentChat");
        } else if (taskStatus.equals(TaskStatus.ConsiderCompleted)) {

            // String.length counts UTF-16 units. If taskfinishwordnumber is 20 and 15 characters
            // were typed, a toast stops the submission.
            int length = content.length();
            if (length < mTaskInfoImpl.taskfinishwordnumber) {
                Toast.makeText(this, "字数长度不够！", Toast.LENGTH_SHORT).show();
            } else {
                // When an attachment is required, an empty attIds string blocks submission.
                if (mTaskInfoImpl.taskfinishhaveatt == 1 && attIds.length() <= 0) {
                    Toast.makeText(this, "上传附件才能完成任务！", Toast.LENGTH_SHORT).show();
                } else {
                    // A rate of exactly 60, the bar's starting value, is confirmed in a dialog;
                    // any other rate, for example 85, is sent immediately.
                    if (percent == 60) {
                        DialogTitleWithContent.getInstance("提示信息", "您确认您的完成率是" + percent + "%吗？", new
                                DialogTitleWithContent.OnSubmitClickListener() {
                                    @Override
                                    public void onSubmitClick() {
                                        new WorkTaskCustomOptionTask(WorkTaskDetailMenuActivity.this,
                                                taskStatus, mTaskInfoImpl, attIds, paths, percent)
                                                .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, content);
                                    }
                                }).show(getSupportFragmentManager(), "DialogFragmentChat");
                    } else {
                        new WorkTaskCustomOptionTask(WorkTaskDetailMenuActivity.this,
                                taskStatus, mTaskInfoImpl, attIds, paths, percent).executeOnExecutor(ThreadUtils
                                .DUAL_THREAD_EXECUTOR, content);
                    }
                }
            }
        } else {
            // Every other status is sent directly with the content, attachment ids and percent.
            new WorkTaskCustomOptionTask(this, taskStatus, mTaskInfoImpl, attIds, paths,
                    percent).executeOnExecutor(ThreadUtils
                    .DUAL_THREAD_EXECUTOR, content);
        }
    }

    @Override
    public void onContentChange() {
    }

    @Override
    public void onAttrChange(int result) {
        // The delay gives the fragment's layout change time to settle before the bar corrects its
        // offset; without a bar nothing is posted.
        if (complite_seek_bar != null) {
            complite_seek_bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    complite_seek_bar.correctOffsetWhenContainerOnScrolling();
                }
            }, 500);
        }
    }
    /**
     * Static so that the static WorkTaskCustomOptionTask can call it; it uses the application
     * context and asks receivers to reload replies.
     */
    private static void sendBroadCast() {
        Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
        intent.putExtra("isNeedReloadReply", true);
        BaseApplication.getContext().sendBroadcast(intent);
    }

    /**
     * The dialog's factory takes (title, default, max, min), a different order from this method's
     * parameters. On submit, the chosen Calendar is stored as the clicked view's tag and the
     * formatted text is shown in it. The clicked view is tvTime, so submitTask reads the date back
     * from tvTime.getTag().
     */
    private void showDatePicker(final View v, String dialogTitle, Calendar max, Calendar def, Calendar min) {
        DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance(dialogTitle, def, max, min, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(Calendar cal, String dateTime) {
                v.setTag(cal);
                ((TextView) v).setText(dateTime);
            }
        });
        dialog.show(getSupportFragmentManager(), "UISearchTimeView");
    }
    /**
     * 向服务器提交任务“拒绝、同意”状态
     *
     */
    public class WorkTaskAcceptTask extends BaseAsyncTask<Integer, Void, String> {

        /**
         * Being an inner class, this task can use the activity's mHeader to schedule finish.
         */
        private final TaskStatus taskStatus;
        private String refuseMessage;
        private final String attIds;
        private final Context context;
        private ProgressDialog progressDialog;
        private final TaskInfoImpl mTaskInfoImpl;
        private final TaskUserInfoImpl mUser;
        private Calendar mFinishDate;
        private final SimpleDateFormat mFormat = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        private String content;
        /**
         * Set only by the eight-argument constructor; the other constructors leave it null and
         * leave refuseMessage null.
         */
        private String[] uploadFilePaths;

        public WorkTaskAcceptTask(Context context, TaskInfoImpl mTaskInfoImpl,
                                  TaskUserInfoImpl user, TaskStatus taskStatus,
                                  String content, String attIds) {
            // Accept without a date: content and attachment ids only.
            super(context, mTaskInfoImpl);
            this.mUser = user;
            this.taskStatus = taskStatus;
            this.attIds = attIds;
            this.context = context;
            this.content = content;
            this.mTaskInfoImpl = mTaskInfoImpl;
        }

        public WorkTaskAcceptTask(Context context, TaskInfoImpl mTaskInfoImpl,
                                  TaskUserInfoImpl user, TaskStatus taskStatus, Calendar cal,
                                  String content, String attIds) {
            // Accept with a finish date, which doInBackground formats into dateTime1 and also
            // stores on the user entry.
            super(context, mTaskInfoImpl);
            this.mUser = user;
            this.taskStatus = taskStatus;
            this.attIds = attIds;
            this.mFinishDate = cal;
            this.context = context;
            this.mTaskInfoImpl = mTaskInfoImpl;
            this.content = content;
        }

        public WorkTaskAcceptTask(Context context, TaskInfoImpl mTaskInfoImpl,
                                  TaskUserInfoImpl user, TaskStatus taskStatus, Calendar cal,
                                  String refuseMessage, String attIds, String[] uploadFilePaths) {
            // Used for Refuse: the message goes to refuseMessage, and content is not set.
            super(context, mTaskInfoImpl);
            this.mUser = user;
            this.taskStatus = taskStatus;
            this.mFinishDate = cal;
            this.refuseMessage = refuseMessage;
            this.attIds = attIds;
            this.uploadFilePaths = uploadFilePaths;
            this.context = context;
            this.mTaskInfoImpl = mTaskInfoImpl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // super.onPreExecute already shows BaseAsyncTask's dialog; this adds a second dialog
            // with R.string.doing. onPostExecute dismisses both, the base one first through super.
            progressDialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.doing));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Success is detected by the substring "成功", which only the success string returned by
            // doInBackground contains.
            if (result.contains("成功")) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);
                // Two broadcasts follow success: one asks the reply list to reload and show the
                // send layout, the other refreshes the task's base info at page 1.
                Intent broadcastIntent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
                broadcastIntent.putExtra("isNeedReloadReply", true);
                broadcastIntent.putExtra("isSetSendLayoutVisiable", true);
                context.sendBroadcast(broadcastIntent);

                Intent i = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
                i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
                i.putExtra("page", 1);
                context.sendBroadcast(i);
                // After a refusal the activity is finished from a new thread after a 1 s sleep;
                // other states post the finish on mHeader with the same 1 s delay.
                if (taskStatus == TaskStatus.Refuse) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    mHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) context).finish();
                        }
                    }, 1000);
                }


            } else {
                // On failure the tip shows the failure string and the activity stays open.
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            final long id = mTaskInfoImpl.getTaskId();
            // The state code sent to the server and written into the local user rows.
            final int accept = taskStatus.toInteger();
            XmppManager xmpp = XmppManager.getInstance();
            // Connection preparation runs before the connected and authenticated check; if either
            // is false, no packet is sent and the method returns the failure string.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(id);
                item.setState(accept);
                if (TaskStatus.Accept.equals(accept)) {
                    if (mFinishDate != null)
                        item.setDateTime1(mFormat.format(mFinishDate.getTime()));
                    item.setContent(content);
                } else {
                    item.setContent(refuseMessage);
                }
                item.setAttachmentids(attIds);

                XMPPConnection connection = xmpp.getConnection();

                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);

                taskStatePacket.addItem(item);
                PacketCollector collector = null;
                try {
                    // The collector is created before sending, filtered on the packet's ID, so the
                    // reply cannot arrive unobserved.
                    collector = connection.createPacketCollector(new PacketIDFilter(
                            taskStatePacket.getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    // Waits up to Smack's configured reply timeout; a timeout gives null, and that
                    // skips all local updates.
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null
                            && response.getType() == IQ.IqType.RESULT) {
                        // Local changes happen only after a RESULT reply: the task state first,
                        // then the attachment helpers, then the user rows.
                        updateTaskStatus(taskStatus);
                        LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
                        LoadAttachments.copyFileToDownloadPathBy(uploadFilePaths, attIds);
                        if (mFinishDate != null)
                            mUser.setFinishDate(mFormat.format(mFinishDate.getTime()));
                        mUser.setTaskState(accept);
                        ITaskUserProvider taskUserProvider = DBHelper.getInstance()
                                .getProvider(ITaskUserProvider.class);
                        // Among roles other than Author and Executor, the current user's entries
                        // that must reply and are unread are marked read and queued for saving.
                        List<TaskUserInfoImpl> allRoles = new ArrayList<TaskUserInfoImpl>();
                        for (Map.Entry<TaskUserRole, List<TaskUserInfoImpl>> entry : mTaskInfoImpl
                                .getUsers().entrySet()) {
                            if (!TaskUserRole.Author.equals(entry.getKey())
                                    && !TaskUserRole.Executor.equals(entry.getKey())) {
                                for (TaskUserInfoImpl user : entry.getValue()) {
                                    if (user.getUserId() == mUser.getUserId()
                                            && user.getIsMustReply() == 1 && user.getIsRead() == 0) {
                                        user.setIsRead(1);
                                        allRoles.add(user);
                                    }
                                }
                            }
                        }
                        // The current user's Executor entries inside the task get the same state
                        // and finish date in memory; they are not added to the saved list.
                        List<TaskUserInfoImpl> executors = mTaskInfoImpl
                                .getUsers(TaskUserRole.Executor);
                        for (TaskUserInfoImpl info : executors) {
                            if (info.getUserId() == mUser.getUserId()) {
                                info.setTaskState(accept);
                                info.setFinishDate(mUser.getFinishDate());
                            }
                        }
                        allRoles.add(mUser);
                        // The collected role entries and mUser are saved in one call.
                        taskUserProvider.updateTaskUsers(allRoles);
                        return "提交成功";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "提交失败";
                } finally {
                    // The collector is cancelled on every path out of the try, including failures.
                    if (collector != null)
                        collector.cancel();
                }
            }
            return "提交失败";
        }
    }

    /**
     * 向服务器提交任务“汇报”状态
     *
     */
    public class WorkTaskReportTask extends BaseAsyncTask<Integer, Void, String> {

        /**
         * Same fields and constructors as the accept task; the difference is in the messages, the
         * broadcast sent on success and the keyboard handling.
         */
        private final TaskStatus taskStatus;
        private String refuseMessage;
        private final String attIds;
        private final Context context;
        private ProgressDialog progressDialog;
        private final TaskInfoImpl mTaskInfoImpl;
        private final TaskUserInfoImpl mUser;
        private Calendar mFinishDate;
        private final SimpleDateFormat mFormat = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        private String content;
        private String[] uploadFilePaths;
        /**
         * Chooses the success message: 0 shows the normal success text and flips to 1, and any
         * later value shows the "all nodes reported" text.
         */
        private int hasReport = 0;

        public WorkTaskReportTask(Context context, TaskInfoImpl mTaskInfoImpl,
                                  TaskUserInfoImpl user, TaskStatus taskStatus,
                                  String content, String attIds) {
            super(context, mTaskInfoImpl);
            this.mUser = user;
            this.taskStatus = taskStatus;
            this.attIds = attIds;
            this.context = context;
            this.content = content;
            this.mTaskInfoImpl = mTaskInfoImpl;
        }

        public WorkTaskReportTask(Context context, TaskInfoImpl mTaskInfoImpl,
                                  TaskUserInfoImpl user, TaskStatus taskStatus, Calendar cal,
                                  String content, String attIds) {
            super(context, mTaskInfoImpl);
            this.mUser = user;
            this.taskStatus = taskStatus;
            this.attIds = attIds;
            this.mFinishDate = cal;
            this.context = context;
            this.mTaskInfoImpl = mTaskInfoImpl;
            this.content = content;
        }

        public WorkTaskReportTask(Context context, TaskInfoImpl mTaskInfoImpl,
                                  TaskUserInfoImpl user, TaskStatus taskStatus, Calendar cal,
                                  String refuseMessage, String attIds, String[] uploadFilePaths) {
            super(context, mTaskInfoImpl);
            this.mUser = user;
            this.taskStatus = taskStatus;
            this.mFinishDate = cal;
            this.refuseMessage = refuseMessage;
            this.attIds = attIds;
            this.uploadFilePaths = uploadFilePaths;
            this.context = context;
            this.mTaskInfoImpl = mTaskInfoImpl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.doing));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result.contains("成功")) {
                String msg = "";
                if (hasReport == 0) {
                    msg = "提交成功";
                    hasReport = 1;
                } else if (hasReport > 0) {
                    msg = "所有小结点您已汇报完成";
                }
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, msg);
                Intent broadcastIntent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
                broadcastIntent.putExtra("isNeedReloadReply", true);
                broadcastIntent.putExtra("isSetSendLayoutVisiable", true);
                context.sendBroadcast(broadcastIntent);

                // Refreshes task state at index 1 with checkReport set, instead of the base-info
                // refresh used by the accept task.
                Intent i = new Intent("ACTION_REFRESH_TASK_STATE");
                i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
                i.putExtra("index", 1);
                i.putExtra("checkReport", true);
                context.sendBroadcast(i);
                if (taskStatus == TaskStatus.Refuse) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    return;
                }
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
            // Runs after both success and failure, so the keyboard is hidden whatever the outcome.
            View focusView = getCurrentFocus();
            if (focusView != null) {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            final long id = mTaskInfoImpl.getTaskId();
            final int accept = taskStatus.toInteger();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(id);
                item.setState(accept);
                // Content and an optional date are sent for Accept or Report codes, and
                // refuseMessage for any other code.
                if (!TaskStatus.Accept.equals(accept) && !TaskStatus.Report.equals(accept)) {
                    item.setContent(refuseMessage);
                } else {
                    if (mFinishDate != null)
                        item.setDateTime1(mFormat.format(mFinishDate.getTime()));
                    item.setContent(content);
                }
                item.setAttachmentids(attIds);

                XMPPConnection connection = xmpp.getConnection();

                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);

                taskStatePacket.addItem(item);
                PacketCollector collector = null;
                try {
                    collector = connection.createPacketCollector(new PacketIDFilter(
                            taskStatePacket.getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null
                            && response.getType() == IQ.IqType.RESULT) {
                        updateTaskStatus(taskStatus);
                        LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
                        LoadAttachments.copyFileToDownloadPathBy(uploadFilePaths, attIds);
                        if (mFinishDate != null)
                            mUser.setFinishDate(mFormat.format(mFinishDate.getTime()));
                        mUser.setTaskState(accept);
                        ITaskUserProvider taskUserProvider = DBHelper.getInstance()
                                .getProvider(ITaskUserProvider.class);
                        // The role loop matches the accept task; there is no executor pass here,
                        // so only these entries and mUser are saved.
                        List<TaskUserInfoImpl> allRoles = new ArrayList<TaskUserInfoImpl>();
                        for (Map.Entry<TaskUserRole, List<TaskUserInfoImpl>> entry : mTaskInfoImpl
                                .getUsers().entrySet()) {
                            if (!TaskUserRole.Author.equals(entry.getKey())
                                    && !TaskUserRole.Executor.equals(entry.getKey())) {
                                for (TaskUserInfoImpl user : entry.getValue()) {
                                    if (user.getUserId() == mUser.getUserId()
                                            && user.getIsMustReply() == 1 && user.getIsRead() == 0) {
                                        user.setIsRead(1);
                                        allRoles.add(user);
                                    }
                                }
                            }
                        }
                        allRoles.add(mUser);
                        taskUserProvider.updateTaskUsers(allRoles);
                        return "提交成功";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "提交失败";
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
            }
            return "提交失败";
        }
    }

    /**
     * Sends a delay request, carrying the new date, the message and the attachment ids, and
     * reports the outcome as an integer code.
     */
    public class WorkTaskDelayTask extends BaseAsyncTask<Void, Void, Integer> {

        private final TaskInfoImpl mTaskInfoImpl;
        private final Calendar mDelayTime;
        private final String mMessage;
        private Context context;
        private final SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
        private final String attIds;

        public WorkTaskDelayTask(Context context, Calendar delayTime,
                                 String message, TaskInfoImpl mTaskInfoImpl, String attIds) {
            super(context, mTaskInfoImpl);
            this.context = context;
            this.mDelayTime = delayTime;
            this.mMessage = message;
            this.mTaskInfoImpl = mTaskInfoImpl;
            this.attIds = attIds;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Codes: -1 means an exception, 7 means a timeout or non-RESULT reply, 0 means not
            // connected, and 1 means success. Only 1 broadcasts and finishes after 1 s.
            if (result == -1 || result == 7) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "提交失败");
            } else if (result == 0) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");

            } else if (result == 1) {
                DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "提交成功");
                Intent i = new Intent(
                        "ACTION_REFRESH_TASK_BASE_INFO");
                i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
                context.sendBroadcast(i);
                // Besides the base-info refresh, the static helper asks reply lists to reload.
                sendBroadCast();
                tvTime.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            final long id = mTaskInfoImpl.getTaskId();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            Integer result;
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(id);
                // The state is always RequestDelay, and dateTime1 is the picked date in the format
                // from TaskTimeUtil.
                item.setState(TaskStatus.RequestDelay.toInteger());
                item.setContent(mMessage);
                item.setAttachmentids(attIds);
                item.setDateTime1(format.format(mDelayTime.getTime()));

                XMPPConnection connection = xmpp.getConnection();

                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);
                taskStatePacket.addItem(item);

                PacketCollector collector = null;
                try {
                    collector = connection.createPacketCollector(new PacketIDFilter(
                            taskStatePacket.getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null
                            && response.getType() == IQ.IqType.RESULT) {
                        boolean f = false;
                        // If the connected user is an Executor, only that entry gets the delay
                        // date and state, and it is saved directly. Otherwise updateTaskStatus
                        // applies RequestDelay through the author or executor rules.
                        for (TaskUserInfoImpl user : mTaskInfoImpl
                                .getUsers(TaskUserRole.Executor)) {
                            if (connection.getUserId() == user.getUserId()) {
                                f = true;
                                user.setDelayDate(item.getDateTime1());
                                user.setTaskState(TaskStatus.RequestDelay.toInteger());
                                ITaskUserProvider taskUserProvider = DBHelper.getInstance()
                                        .getProvider(ITaskUserProvider.class);
                                taskUserProvider.updateTaskUser(user);
                                break;
                            }
                        }
                        if (!f) {
                            updateTaskStatus(TaskStatus.RequestDelay);
                        }
                        result = 1;
                    } else {
                        result = 7;
                    }
                } catch (Exception ex) {
                    result = -1;
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
            } else {
                result = 0;
            }
            return result;

        }

    }

    /**
     * Sends an approval or decision on a delay with an optional date, reporting the outcome as an
     * integer code like the delay task.
     */
    public class WorkTaskDelayOptionTask extends BaseAsyncTask<Void, Void, Integer> {

        private final TaskInfoImpl mTaskInfoImpl;
        private final TaskStatus mStatus;
        private Context context;
        private final Calendar mCalendar;

        public WorkTaskDelayOptionTask(Context context, TaskStatus taskStatus,
                                       TaskInfoImpl mTaskInfoImpl, Calendar cal) {
            super(context, mTaskInfoImpl);
            this.context = context;
            this.mStatus = taskStatus;
            this.mTaskInfoImpl = mTaskInfoImpl;
            this.mCalendar = cal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Codes: -3 means a timeout or non-RESULT reply, -1 an exception, 0 not connected, and
            // 1 success.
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
                try {
                    // The success tip is skipped when the activity is already finishing, and any
                    // exception from showing it is swallowed.
                    if (!((Activity) context).isFinishing()) {
                        DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                                R.drawable.abc_popupwindow_icon_success, "提交成功");
                    }
                } catch (Exception ex) {
                }
                Intent i = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
                i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
                context.sendBroadcast(i);
                sendBroadCast();
                // onPostExecute runs on the main thread, so this Handler posts the 1 s delayed
                // finish to the main looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            final long id = mTaskInfoImpl.getTaskId();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            Integer result;
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(id);
                item.setState(mStatus.toInteger());
                String dateStr = null;
                // Without a Calendar no date is sent, and dateStr stays null, so null is stored as
                // the executors' delay date.
                if (mCalendar != null) {
                    SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
                    dateStr = sdf.format(mCalendar.getTime());
                    item.setDateTime1(dateStr);
                }

                XMPPConnection connection = xmpp.getConnection();

                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);
                taskStatePacket.addItem(item);

                PacketCollector collector = null;
                try {
                    collector = connection.createPacketCollector(new PacketIDFilter(
                            taskStatePacket.getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null
                            && response.getType() == IQ.IqType.RESULT) {
                        mTaskInfoImpl.setState(mStatus.toInteger());
                        // The first Author entry counts as the author only if it matches the
                        // connected user. That author updates every Executor entry; otherwise only
                        // the user's own Executor entry changes. An empty Author list throws here
                        // and the catch turns it into -1.
                        TaskUserInfoImpl author = mTaskInfoImpl
                                .getUsers(TaskUserRole.Author).get(0);
                        if (author.getUserId() != connection.getUserId()) {
                            author = null;
                        }
                        TaskUserInfoImpl executor = null;
                        List<TaskUserInfoImpl> us = mTaskInfoImpl
                                .getUsers(TaskUserRole.Executor);
                        for (TaskUserInfoImpl u : us) {
                            if (u.getUserId() == connection.getUserId()) {
                                executor = u;
                                break;
                            }
                        }
                        if (author != null) {
                            for (TaskUserInfoImpl user : mTaskInfoImpl
                                    .getUsers(TaskUserRole.Executor)) {
                                user.setTaskState(mStatus.toInteger());
                                user.setDelayDate(dateStr);
                                ITaskUserProvider taskUserProvider = DBHelper
                                        .getInstance().getProvider(ITaskUserProvider.class);
                                taskUserProvider.updateTaskUser(user);
                            }
                        } else if (executor != null && executor.getUserId() == connection.getUserId()) {
                            executor.setTaskState(mStatus.toInteger());
                            executor.setDelayDate(dateStr);
                            ITaskUserProvider taskUserProvider = DBHelper.getInstance()
                                    .getProvider(ITaskUserProvider.class);
                            taskUserProvider.updateTaskUser(executor);
                        }
                        result = 1;
                    } else {
                        result = -3;
                    }

                } catch (Exception ex) {
                    result = -1;
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
            } else {
                result = 0;
            }
            return result;

        }
    }

    /**
     * Static, so it holds only the Context it is given and reaches the activity through that; it
     * sends state changes with a content argument and a completion percentage.
     */
    public static class WorkTaskCustomOptionTask extends BaseAsyncTask<CharSequence, Void, Integer> {

        private final TaskInfoImpl mTaskInfoImpl;
        private final TaskStatus mStatus;
        private Context context;
        private String attIds;
        private String[] attPaths;
        private int percent;

        public WorkTaskCustomOptionTask(Context context, TaskStatus taskStatus,
                                        TaskInfoImpl mTaskInfoImpl, String attIds, String[] attPaths, int percent) {
            super(context, mTaskInfoImpl);
            this.context = context;
            this.mStatus = taskStatus;
            this.mTaskInfoImpl = mTaskInfoImpl;
            this.attIds = attIds;
            this.attPaths = attPaths;
            this.percent = percent;
        }

        @Override
        protected void onPostExecute(Integer result) {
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
                try {
                    if (!((Activity) context).isFinishing()) {
                        DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
                                R.drawable.abc_popupwindow_icon_success, "提交成功");

                    }
                } catch (Exception ex) {

                }
                Intent i = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
                i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
                context.sendBroadcast(i);
                // The activity finishes 1.2 s after success, except for NotAllowCancel, which
                // leaves it open; reply lists are asked to reload in both cases.
                if (mStatus != TaskStatus.NotAllowCancel) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1200);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                sendBroadCast();

            }
        }

        @Override
        protected Integer doInBackground(final CharSequence... params) {
            final long id = mTaskInfoImpl.getTaskId();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            Integer result;
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                TaskStateInfo item = new TaskStateInfo();
                item.setTaskId(id);
                item.setState(mStatus.toInteger());
                // Only NotAllowCancel also sends the connected user's id.
                if (mStatus.toInteger() == TaskStatus.NotAllowCancel.toInteger()) {
                    item.setUserId(connection.getUserId());
                }
                // Content is sent only when an execute argument was given; the Restart path passes
                // none.
                if (params.length > 0) {
                    item.setContent(params[0].toString());
                }
                item.schedulepercent = percent;
                item.setAttachmentids(attIds);

                TaskStatePacket taskStatePacket = new TaskStatePacket();
                taskStatePacket.setType(IQ.IqType.SET);
                taskStatePacket.addItem(item);

                PacketCollector collector = null;
                try {
                    collector = connection.createPacketCollector(new PacketIDFilter(
                            taskStatePacket.getPacketID()));
                    connection.sendPacket(taskStatePacket);
                    final int timeOut = SmackConfiguration.getPacketReplyTimeout();
                    // Waits twenty times the configured reply timeout; with a 5000 ms setting that
                    // is 100 s.
                    IQ response = (IQ) collector.nextResult(timeOut * 20);
                    if (response != null
                            && response.getType() == IQ.IqType.RESULT) {
                        // Attachments are processed before the local task state is updated, and
                        // both happen only after a RESULT reply.
                        LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
                        LoadAttachments.copyFileToDownloadPathBy(attPaths, attIds);
                        updateTaskStatus(mStatus);
                        result = 1;
                    } else {
                        result = -3;
                    }

                } catch (Exception ex) {
                    result = -1;
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
            } else {
                result = 0;
            }
            return result;

        }

    }

    /**
     * Base for all the submit tasks: it shows a blocking "submitting" dialog for the whole run,
     * and it captures the current user's id when the task is constructed.
     */
    public static abstract class BaseAsyncTask<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {

        private Context context;
        private TaskInfoImpl mTaskInfoImpl;
        private ProgressDialog mProgress;
        private int iSelfUserId;

        public BaseAsyncTask(Context context, TaskInfoImpl mTaskInfoImpl) {
            this.context = context;
            this.mTaskInfoImpl = mTaskInfoImpl;
            // Read from XmppManager when the task is created, and used later by updateTaskStatus
            // on the background thread.
            iSelfUserId = XmppManager.getInstance().getUserId();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(context);
            // Neither outside touches nor back can dismiss the dialog, so the user waits for the
            // reply.
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);
            mProgress.setMessage("正在提交...");
            mProgress.show();
        }

        /**
         * Sets the task's state, then updates local user rows. If the first Author entry is the
         * current user, every Executor row gets the new state. Otherwise only the current user's
         * own Executor row, if present, changes. The task must have at least one Author entry,
         * because get(0) throws on an empty list.
         */
        protected void updateTaskStatus(TaskStatus mStatus) {
            mTaskInfoImpl.setState(mStatus.toInteger());
            TaskUserInfoImpl author = mTaskInfoImpl
                    .getUsers(TaskUserRole.Author).get(0);
            if (author.getUserId() != iSelfUserId) {
                author = null;
            }
            TaskUserInfoImpl executor = null;
            List<TaskUserInfoImpl> us = mTaskInfoImpl
                    .getUsers(TaskUserRole.Executor);
            for (TaskUserInfoImpl u : us) {
                if (u.getUserId() == iSelfUserId) {
                    executor = u;
                    break;
                }
            }
            if (author != null) {
                for (TaskUserInfoImpl user : mTaskInfoImpl
                        .getUsers(TaskUserRole.Executor)) {
                    user.setTaskState(mStatus.toInteger());
                    ITaskUserProvider taskUserProvider = DBHelper
                            .getInstance().getProvider(ITaskUserProvider.class);
                    taskUserProvider.updateTaskUser(user);
                }
            } else if (executor != null && executor.getUserId() == iSelfUserId) {
                executor.setTaskState(mStatus.toInteger());
                ITaskUserProvider taskUserProvider = DBHelper
                        .getInstance().getProvider(ITaskUserProvider.class);
                taskUserProvider.updateTaskUser(executor);
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Subclasses call super first, so this dialog is gone before they show their tips.
            mProgress.dismiss();
        }

    }

}
