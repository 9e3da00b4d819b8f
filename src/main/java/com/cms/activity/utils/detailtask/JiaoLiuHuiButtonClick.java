/*
 * Handles taps on the button row of a detail screen for either a meeting or a subject. It
 * dispatches on the clicked view's id to cancel, edit, open minutes, reply, convert, archive,
 * delete or confirm attendance. The constructor used fixes type, and only the matching one of
 * meetingInfo or requestInfo is filled, so each branch reads the object for its mode. Cancels run
 * as background tasks on ThreadUtils' executor. Archive, delete and attendance confirmation go
 * through NetManager and report to an optional listener set beforehand, while other branches start
 * activities with extras.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.RequestEditActivity;
import com.cms.activity.SeekHelpEditActivity;
import com.cms.activity.WorkTaskEditActivity;
import com.cms.activity.community_versign.MeetingInfoAddActivity;
import com.cms.activity.community_versign.MeetingMinutescontentsActivity;
import com.cms.activity.community_versign.YesOrNoActivity;
import com.cms.activity.community_versign.main.CancelMeetingTask;
import com.cms.activity.community_versign.main.CancelSubjectTask;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiNewActivity;
import com.cms.adapter.AtUsers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Des: 交流会的按钮组
 */

public class JiaoLiuHuiButtonClick extends ButtonClick{

    /**
     * Hosting activity, used to start screens, to finish itself after a successful cancel, and
     * cast to FragmentActivity wherever a dialog is shown, so those branches throw
     * ClassCastException for any other activity type.
     */
    public Activity context;
    /**
     * Holds VIEW_MEETING or VIEW_SUBJECT, set once by the constructor and checked by the branches
     * that serve both modes.
     */
    private int type;
    /**
     * Same numbers as the mode constants in JiaoLiuHuiButtonFactory: 1 for a subject, 2 for a
     * meeting.
     */
    public static final int VIEW_SUBJECT = 1;
    public static final int VIEW_MEETING = 2;
    /**
     * Set only by the meeting constructor and null in subject mode.
     */
    private MeetingInfoImpl meetingInfo;
    /**
     * Set only by the subject constructor and null in meeting mode; every network call and reply
     * screen reads its id.
     */
    private SubjectInfoImpl requestInfo;
    Toast toast = null;
    /**
     * Passed on to the edit, minutes and reply screens; the value 29 switches the cancel dialog's
     * wording. It stays 0 in meeting mode.
     */
    private int moduleid;
    /**
     * Optional callbacks, each null-checked before use, so leaving one unset just skips that
     * notification.
     */
    ConfirmListener listener;
    DeleteListener deleteListener;
    CloseListener closeListener;
    /**
     * Built from the subject in subject mode; it produces the prefilled task, request and
     * seek-help objects for ids 103 to 105.
     */
    private JiaoLiuHuiInfoWarpper taskInfoWarpper;
    /**
     * 处理At消息
     */
    private ArrayList<AtActivity.AtUser> atUsers = null;

    /**
     * Meeting mode: only meetingInfo is set, so branches that read requestInfo, atUsers or the
     * wrapper are for subject mode.
     */
    public JiaoLiuHuiButtonClick(Activity context, MeetingInfoImpl meetingInfo) {
        super(context);
        this.context = context;
        this.type = VIEW_MEETING;
        this.meetingInfo = meetingInfo;
    }

    /**
     * Subject mode: besides storing the subject, it builds the at-user list once through AtUsers
     * for this module, so the minutes and reply screens can receive it. It also wraps the subject
     * for the conversion buttons.
     */
    public JiaoLiuHuiButtonClick(Activity context, SubjectInfoImpl requestInfo, int moduleid) {
        super(context);
        this.context = context;
        this.type = VIEW_SUBJECT;
        this.requestInfo = requestInfo;
        this.moduleid = moduleid;
        AtUsers au = new AtUsers();
        au.setModule(moduleid);
        atUsers = au.processRequestInfoImpl(requestInfo, 1);
        this.taskInfoWarpper = new JiaoLiuHuiInfoWarpper(requestInfo);
    }

    /**
     * The cases match the ids that JiaoLiuHuiButtonFactory gives its ButtonItems, for example 3
     * for edit and 106 for confirm. An id with no case does nothing.
     */
    @Override
    protected void onClicked(View view, ButtonItem buttonItem) {

        final int id = view.getId();
        Intent i;
        switch (id) {
            // 106 and 107 both send the attendance answer, with isConfirm 1 for 106 and 2 for 107;
            // the server's reply reaches ConfirmListener.
            case 106 :
                needconfirm(1);
                break;
            case 107 :
                needconfirm(2);
                break;

            /**
             * 撤销会议硏询
             */
            case 1:
                // A meeting can be cancelled only in state 0, the same state in which the factory
                // offers this button; any other state just shows an error tip.
                if (this.type == VIEW_MEETING) {
                    if (meetingInfo.getState() == 0) {
                        CancelMeetingTask cancelMeeting = new CancelMeetingTask(meetingInfo,
                                new CancelMeetingTask.cancelMeetingListener() {

                                    @Override
                                    public void onLoadFinish(String result) {
                                        // Anything other than the exact string "success",
                                        // including null, counts as failure and leaves the screen
                                        // open.
                                        if (result == null || !result.equals("success")) {
                                            Toast.makeText(JiaoLiuHuiButtonClick.this.context.getApplicationContext(),
                                                    "撤销失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        Toast to = Toast.makeText(
                                                JiaoLiuHuiButtonClick.this.context.getApplicationContext(),
                                                "会议已被撤销",
                                                Toast.LENGTH_SHORT);
                                        to.show();

                                        // On success the hosting activity closes, leaving the
                                        // cancelled meeting's screen.
                                        JiaoLiuHuiButtonClick.this.context.finish();
                                    }
                                });

                        cancelMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                                new Void[0]);
                    } else {
                        DialogUtils.showTips(context.getWindow().getDecorView(),
                                R.drawable.abc_popupwindow_icon_error,"会议已不能被撤销");
                    }

                } else if (this.type == VIEW_SUBJECT) {
                    // A subject is cancelled only after the user confirms in a dialog; module 29
                    // changes just the dialog's title and text.
                    String title = "撤销咨询";
                    String tip = "请确认，您是否要撤销此咨询？";

                    if(moduleid == 29){
                         title = "撤销商谈";
                        tip = "请确认，您是否要撤销此商谈？";
                    }

                    // The cancel task is created and run only inside onSubmitClick, so dismissing
                    // the dialog sends nothing.
                    DialogTitleWithContent.getInstance(title, tip, new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            CancelSubjectTask cancelMeeting = new CancelSubjectTask(requestInfo,
                                    new CancelSubjectTask.cancelSubjectListener() {

                                        @Override
                                        public void onLoadFinish(String result) {

                                            // On success it broadcasts ACTION_ASK_LIST_REFRESH, so
                                            // any receiver registered for that action can reload,
                                            // and then finishes. On failure it only shows a toast
                                            // and stays.
                                            if (result != null && result.equals("success")) {
                                                Toast to = Toast.makeText(
                                                        JiaoLiuHuiButtonClick.this.context.getApplicationContext(),
                                                        "撤销成功", Toast.LENGTH_SHORT);
                                                to.show();
                                                Intent intent = new Intent("ACTION_ASK_LIST_REFRESH");
                                                context.sendBroadcast(intent);
                                                JiaoLiuHuiButtonClick.this.context.finish();
                                            } else {
                                                Toast to = Toast.makeText(
                                                        JiaoLiuHuiButtonClick.this.context.getApplicationContext(),
                                                        "撤销失败", Toast.LENGTH_SHORT);
                                                to.show();
                                            }
                                        }
                                    });

                            cancelMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        }
                    }).show(((FragmentActivity)context).getSupportFragmentManager(), "DialogFragmentChat");
                }
                break;
            case 4: // 获取纪要

                // In both modes MeetingMinutescontentsActivity receives a type string, the id, the
                // attachment ids and the current text. The meeting branch breaks early, so the
                // subject check below is skipped.
                if (this.type == VIEW_MEETING) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", "meeting");
                    intent1.putExtra("id", meetingInfo.getConferenceid());
                    intent1.putExtra("attids", meetingInfo.getMinutesattids());
                    intent1.putExtra("content", meetingInfo.getMinutescontent());
                    intent1.setClass(context, MeetingMinutescontentsActivity.class);
                    context.startActivity(intent1);

                    break;
                }

                if (this.type == VIEW_SUBJECT) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", "subject");
                    intent1.putExtra("id", requestInfo.getId());
                    intent1.putExtra("attids", requestInfo.getSummarizeattids());
                    intent1.putExtra("content", requestInfo.getSummarize());
                    // Subject mode also passes the precomputed at-users and the module id.
                    intent1.putExtra("atUsers", atUsers);
                    intent1.putExtra("moduleid", moduleid);
                    intent1.setClass(context, MeetingMinutescontentsActivity.class);
                    context.startActivity(intent1);

                }

                break;

            // 5 and 6 differ only in the type extra, 1 or 2. Both start YesOrNoActivity for
            // request code 100, so the hosting activity's onActivityResult receives the outcome.
            case 5:
                Intent intent1 = new Intent();
                intent1.putExtra("type", 1);
                intent1.putExtra("id", requestInfo.getId());
                intent1.putExtra("module", moduleid);
                intent1.putExtra("atUsers", atUsers);
                intent1.setClass(context, YesOrNoActivity.class);
                context.startActivityForResult(intent1, 100);
                break;

            case 6:
                Intent intent2 = new Intent();
                intent2.putExtra("type", 2);
                intent2.putExtra("id", requestInfo.getId());
                intent2.putExtra("module", moduleid);
                intent2.putExtra("atUsers", atUsers);
                intent2.setClass(context, YesOrNoActivity.class);
                context.startActivityForResult(intent2, 100);
                break;

            // 103 to 105 open a prefilled edit screen for a task, a request or a seek-help built
            // from the subject. Each one carries ARGUMENTS_FROM 48 and a title extra.
            case 103:

                TaskInfoImpl taskInfo = taskInfoWarpper.getTaskInfoImpl();
                i = new Intent(context, WorkTaskEditActivity.class);
                i.putExtra("ARGUMENTS_WORKTASK_INFO", taskInfo);
                i.putExtra("ARGUMENTS_FROM", 48);
                i.putExtra("ztitle", "会议转任务");
                context.startActivity(i);
                break;

            case 104:

                // This local requestInfo is a RequestInfoImpl. It shadows the SubjectInfoImpl
                // field for the rest of the switch, which is why the later cases write
                // this.requestInfo.
                RequestInfoImpl requestInfo = taskInfoWarpper.getRequestInfoImpl();
                AskCommon.RequestIntentParam paramIntent = new AskCommon.RequestIntentParam();
                // The edit screen gets the request id twice: once inside paramIntent and once
                // inside the request object.
                paramIntent.requestId = requestInfo.getId();

                i = new Intent(context, RequestEditActivity.class);
                i.putExtra("paramIntent", paramIntent);
                i.putExtra("ARGUMENTS_WORKTASK_INFO", requestInfo);
                i.putExtra("ARGUMENTS_FROM", 48);
                i.putExtra("ztitle", "会议转请示");
                context.startActivity(i);

                break;
            case 105:

                SeekHelpInfoImpl sInfo = taskInfoWarpper.getSeekHelpInfoImpl();
                i = new Intent(context, SeekHelpEditActivity.class);
                i.putExtra("helpInfoImpl", sInfo);
                i.putExtra("ARGUMENTS_FROM", 48);
                i.putExtra("ztitle", "会议转求助");
                context.startActivity(i);
                break;
            // Edit opens MeetingInfoAddActivity for a meeting, or JiaoLiuHuiNewActivity with the
            // module id and a title for a subject, and then applies the slide-in transition.
            case 3:
                /**
                 * 编辑操作
                 */
                if (type == VIEW_MEETING) {
                    i = new Intent(context, MeetingInfoAddActivity.class);
                    i.putExtra("meetingInfoImpl", meetingInfo);

                } else if (type == VIEW_SUBJECT) {
                    i = new Intent(context, JiaoLiuHuiNewActivity.class);
                    i.putExtra("moduleid", moduleid);
                    i.putExtra("subjectInfoImpl", this.requestInfo);
                    i.putExtra("title", "修改会议");
                } else {
                    i = null;
                }

                context.startActivity(i);
                /* 界面切换动画效果 */
                context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

                break;

            // 108 and 109 confirm with the subject's title in the message and then call setClose
            // with true to archive or false to unarchive.
            case 108:
                ///归档
                DialogTitleWithContent.getInstance("提示", "您是否要将“" + this.requestInfo.getTitle() + "”会议归档", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        setClose(true);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), "");
                break;
            case 109:
                //取消归档
                DialogTitleWithContent.getInstance("提示", "您是否要取消“" + this.requestInfo.getTitle() + "”会议归档", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        setClose(false);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), "");
                break;
            // 110 and 111 work the same way through setDelete: true deletes and false restores.
            case 110:

                ///删除
                DialogTitleWithContent.getInstance("提示", "您是否要将“" + this.requestInfo.getTitle() + "”会议删除", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        setDelete(true);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), "");
                break;
            case 111:
                //恢复
                DialogTitleWithContent.getInstance("提示", "您是否要将“" + this.requestInfo.getTitle() + "”会议恢复", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        setDelete(false);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), "");
                break;
        }
    }

    public CloseListener getCloseListener() {
        return closeListener;
    }

    public DeleteListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public ConfirmListener getListener() {
        return listener;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * type echoes the isConfirm value sent (1 or 2), code is the server's non-negative result, and
     * message is the server's text.
     */
    public interface ConfirmListener {
        void confirmListener(int type, int code, String message);
    }

    /**
     * code is 1 when the server's Result was positive and 0 otherwise.
     */
    public interface CloseListener {
        void closeListener(int code);
    }
    public interface DeleteListener {
        void deleteListener(int code);
    }




    /**
     * 删除交流会
     */
    private void setDelete(final boolean state) {
        // Posts isDel as the text "true" or "false" to the delete endpoint with the subject id
        // appended to the path. The server's Message is shown either way. Result is reduced to 1
        // or 0 for DeleteListener, so Result 3 gives 1 and Result 0 or -1 gives 0.
        NetManager netManager = new NetManager(context);
        String url = "/ExchangeMeeting/MeetingDeleteJson/" + requestInfo.getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("isDel", "" + state);
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                int result;
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (jsonObject.getInteger("Result") > 0) {
                    result = 1;
                } else {
                    result = 0;
                }
                Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                if (deleteListener != null) {
                    deleteListener.deleteListener(result);
                }
            }
        });
    }


    /**
     * 归档交流会
     */
    private void setClose(final boolean isClose) {
        // Works like setDelete but posts isClose to the archive endpoint and reports to
        // CloseListener; isClose true archives and false unarchives.
        NetManager netManager = new NetManager(context);
        String url = "/ExchangeMeeting/MeetingCloseJson/" + requestInfo.getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("isClose", "" + isClose);
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                int result;
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (jsonObject.getInteger("Result") > 0) {
                    result = 1;
                } else {
                    result = 0;
                }
                Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                if (closeListener != null) {
                    closeListener.closeListener(result);
                }
            }
        });


    }


    /**
     * 确认参会
     */
    private void needconfirm(final int type) {
        // Inside this method the parameter type is the attendance choice, not the mode field it
        // shadows. The request is a GET tagged ConfirmMeeting, with isConfirm and the subject id.
        NetManager netManager = new NetManager(context);
        String url = "/api/exchangemeeting/ConfirmMeeting";
        HashMap<String, String> params = new HashMap<>();
        params.put("isConfirm", "" + type);
        params.put("exchangemeetingId", "" + requestInfo.getId());
        netManager.get("ConfirmMeeting", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Negative codes are dropped with no toast or callback; 0 and above go to the
                // listener, so code 0 still arrives.
                if (code < 0) {
                    return;
                }
                if (listener != null) {
                    listener.confirmListener(type, code, res.getMessage());
                }
            }
        });
    }


}
