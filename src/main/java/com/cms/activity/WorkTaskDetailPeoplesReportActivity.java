/*
 * Lists the people who reported in one report of a task. The viewer's user id, the task and the
 * report model come from the intent. Each reporter in the report is turned into a
 * TaskUserInfoImpl, with reply and finish dates passed through Adapter00HourTo24Hour, and the list
 * is shown by a WorkTaskUserAdapter in reporter mode. For a directly assigned task opened by one
 * of its executors, only the viewer's own entry is listed.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.ReportModel;
import com.cms.adapter.WorkTaskUserAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.packet.model.TaskUserInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkTaskDetailPeoplesReportActivity extends
        BaseFragmentActivity {
    /**
     * Intent extra keys for the viewer's user id, the task and the report model this screen reads.
     */
    public static final String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";
    public static final String MOS_PARAMS_WORKTASK_TASKINFO = "MOS_PARAMS_WORKTASK_TASKINFO";
    public static final String MOS_PARAMS_WORKTASK_ReportModel = "MOS_PARAMS_WORKTASK_ReportModel";

    private int iUserId;
    private TaskInfoImpl mTaskInfoImpl;
    private ReportModel mReportModel;
    private TaskInfoImpl oldmTaskInfoImpl;
    private UIHeaderBarView mHeader;

    private WorkTaskUserAdapter mAdapter;
    private ListView mPeopleListView;

    /**
     * The hardware back key goes through the header's back handler, so it uses the same exit
     * animation.
     */
    @Override
    public void onBackPressed() {
        mHeader.getButtonPrev().performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which then matches no executor unless a user
        // has id 0.
        iUserId = intent.getIntExtra(MOS_PARAMS_SELF_USERID, 0);
        mTaskInfoImpl = (TaskInfoImpl) intent
                .getSerializableExtra(MOS_PARAMS_WORKTASK_TASKINFO);
        mReportModel = (ReportModel) intent
                .getSerializableExtra(MOS_PARAMS_WORKTASK_ReportModel);
        // If cloning throws, the stack trace is printed and oldmTaskInfoImpl stays null.
        try {
            oldmTaskInfoImpl = mTaskInfoImpl.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The layout must be set before initContexts looks up views, and the adapter must exist
        // before the list is filled.
        setContentView(R.layout.activity_worktask_show_users);
        initContexts();
        initEvents();
        List<TaskUserInfoImpl> list = getTaskRoleUsers();
        if (list != null) {
            mAdapter.setList(list);
            // Reporter mode is switched on with the list before the data-change notification.
            mAdapter.setIsReportor(true);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the displayed rows from the report's reporters, not from the task's own user list;
     * the task is used only for the executor check and the direct-assignment flag.
     */
    private List<TaskUserInfoImpl> getTaskRoleUsers() {
        TaskUserInfoImpl mTaskUserInfoImpl = null;
        boolean isexecutor = false;
        // Tells whether the viewer is one of the task's executors, which decides the filter below.
        List<TaskUserInfoImpl> executors = mTaskInfoImpl
                .getUsers(TaskUserRole.Executor);
        for (TaskUserInfoImpl u : executors) {
            if (u.getUserId() == iUserId) {
                isexecutor = true;
                break;
            }
        }
        final List<TaskUserInfoImpl> tusers = new ArrayList<TaskUserInfoImpl>();

        final List<TaskUserInfo> users = mReportModel.getReporter();
        final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        // A report with no reporter list yields an empty list rather than null.
        if (users != null) {
            for (final TaskUserInfo user : users) {
                mTaskUserInfoImpl = new TaskUserInfoImpl();
                mTaskUserInfoImpl.setAvator(user.avatar);
                mTaskUserInfoImpl.setSex(user.sex);
                mTaskUserInfoImpl.setUserName(user.userrealname);
                mTaskUserInfoImpl.setUserId(user.getUserId());
                String replyDate = user.getReplyDate();
                String finishDate = user.getFinishDate();
                mTaskUserInfoImpl.setReplyDate(hourAdapter.getDateTime(replyDate));
                mTaskUserInfoImpl.setFinishDate(hourAdapter.getDateTime(finishDate));
                mTaskUserInfoImpl.setIsRead(user.getIsRead());
                mTaskUserInfoImpl.setLookTime(user.getLooktime());
                // Example: in a direct task where viewer 7 is an executor and the reporters are 3,
                // 7 and 9, only 7 is returned; for a non-executor or a non-direct task, all three
                // are returned.
                if (mTaskInfoImpl.getIsDirect() == 1) {
                    // 指派任务
                    if (isexecutor) {
                        // 如果当前登录用户是任务执行者，则只显示自己
                        if (iUserId == user.getUserId()) {
                            tusers.add(mTaskUserInfoImpl);
                            // Stops scanning once the viewer's own entry is found, so any later
                            // entries are skipped.
                            break;//权限过滤
                        }
                    } else {
                        tusers.add(mTaskUserInfoImpl);
                    }
                } else {
                    tusers.add(mTaskUserInfoImpl);
                }
            }
        }
        return tusers;
    }

    private void initContexts() {
        // The header title is the report's start date followed by the suffix.
        String role = mReportModel.getStartDate() + "的汇报";
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(role);

        // The next button is hidden, and its click listener below does nothing.
        mHeader.getButtonNext().setVisibility(View.GONE);

        mAdapter = new WorkTaskUserAdapter(this);

        mPeopleListView = (ListView) findViewById(R.id.listview_worktask_peoples);
        mPeopleListView.setAdapter(mAdapter);

    }

    private void initEvents() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkTaskDetailPeoplesReportActivity.this.finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }
        });

        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
