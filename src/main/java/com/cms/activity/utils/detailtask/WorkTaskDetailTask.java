/*
 * Sends one edit of a task to the server as an XMPP IQ SET packet on a background thread, then
 * shows a success or failure tip. The constructor picks which part changes through modifyFlag.
 * doInBackground copies only that part of the TaskInfoImpl into a TaskInfo, raises the matching
 * flag on the TasksInfo wrapper, sends the packet and waits for the reply with the same packet ID.
 * onPreExecute shows a progress dialog first, onPostExecute dismisses it and shows the result, and
 * onCancelled cancels any pending reply collector.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.R;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskDetailTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    /**
     * Set only inside doInBackground, just before sending, and cancelled once the wait ends or the
     * task is cancelled.
     */
    private PacketCollector collector;
    private CProgressDialog progressDialog;
    // 1表示修改标题
    // 2表示修改内容
    // 3表示修改期限
    // 4表示修改角色人员
    private int modifyFlag;
    /**
     * Source of the values sent: title, content and media, dates, or the users of one role,
     * depending on modifyFlag.
     */
    private TaskInfoImpl mTaskInfoImpl;
    /**
     * Read only when modifyFlag is 4, to choose which role's user list is sent.
     */
    private TaskUserRole mTaskUserRole;

    public WorkTaskDetailTask(Context context, TaskInfoImpl taskInfoImpl,
                              TaskUserRole taskUserRole, int modifyFlag) {
        this.context = context;
        this.mTaskInfoImpl = taskInfoImpl;
        this.mTaskUserRole = taskUserRole;
        this.modifyFlag = modifyFlag;
    }

    @Override
    public void onCancelled() {
        if (collector != null) {
            collector.cancel();
        }

        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CProgressDialog(context, collector);
        progressDialog
                .setMsg(context.getResources().getString(R.string.doing));
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        if (result) {
            // The context must be an Activity, because its window's decor view anchors the tip;
            // any other Context fails this cast.
            DialogUtils.showTips(((Activity) context).getWindow()
                            .getDecorView(), R.drawable.abc_popupwindow_icon_success,
                    "修改成功");
        } else {
            DialogUtils.showTips(((Activity) context).getWindow()
                            .getDecorView(), R.drawable.abc_popupwindow_icon_error,
                    "修改失败");
        }
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        XmppManager xmppManager = XmppManager.getInstance();
        // Runs before the connection is read, so the check below sees whatever state the manager
        // sets up here.
        xmppManager.xmppPreExecute(new XmppManager.XmppParams());

        XMPPConnection con = xmppManager.getConnection();
        // With no connection, or one that is not authenticated, nothing is sent and the task
        // reports failure.
        if (con != null && con.isAuthenticated()) {
            TaskPacket taskPacket = new TaskPacket();
            taskPacket.setType(IQ.IqType.SET);

            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setTaskId(mTaskInfoImpl.getTaskId());
            ITaskProvider taskProvider = DBHelper.getInstance().getProvider(
                    ITaskProvider.class);
            // The maxTime read from the local task store is attached to the wrapper whatever field
            // is being changed.
            String maxTime = taskProvider.getTaskMaxTime();

            TasksInfo tasksInfo = new TasksInfo();
            // Exactly one branch runs. A flag outside 1 to 4 still sends the task ID, but with no
            // field flag set; a role outside the four listed sets neither a flag nor a user list.
            if (modifyFlag == 4) {
                if (mTaskUserRole.toInteger() == TaskUserRole.Executor
                        .toInteger()) {
                    tasksInfo.setIscdr(1);
                    taskInfo.setExecutor(getUserIds(mTaskInfoImpl
                            .getUsers(TaskUserRole.Executor)));
                } else if (mTaskUserRole.toInteger() == TaskUserRole.Supervision
                        .toInteger()) {
                    tasksInfo.setIsdbr(1);
                    taskInfo.setSupersivion(getUserIds(mTaskInfoImpl
                            .getUsers(TaskUserRole.Supervision)));
                } else if (mTaskUserRole.toInteger() == TaskUserRole.Reportor
                        .toInteger()) {
                    tasksInfo.setIscbr(1);
                    taskInfo.setReportor(getUserIds(mTaskInfoImpl
                            .getUsers(TaskUserRole.Reportor)));
                } else if (mTaskUserRole.toInteger() == TaskUserRole.Copior
                        .toInteger()) {
                    tasksInfo.setIscsr(1);
                    taskInfo.setCopior(getUserIds(mTaskInfoImpl
                            .getUsers(TaskUserRole.Copior)));
                }
            } else if (modifyFlag == 1) {
                tasksInfo.setIstitle(1);
                taskInfo.setTitle(mTaskInfoImpl.getTitle());
            } else if (modifyFlag == 2) {
                tasksInfo.setIscontent(1);
                taskInfo.setContent(mTaskInfoImpl.getContent());
                // Content edits also carry the task's media string as attachment IDs, so the
                // attachments are sent along with the text.
                taskInfo.setAttachmentids(mTaskInfoImpl.getMediaStr());
            } else if (modifyFlag == 3) {
                tasksInfo.setIsdate(1);
                taskInfo.setReplyDate(mTaskInfoImpl.getReplydate());
                taskInfo.setFinishDate(mTaskInfoImpl.getFinishdate());
            }

            tasksInfo.addTask(taskInfo);

            tasksInfo.setMaxTime(maxTime);
            taskPacket.addItem(tasksInfo);
            try {
                // The collector filters on this packet's ID and is created before sending, so a
                // reply that arrives quickly is not missed.
                collector = con.createPacketCollector(new PacketIDFilter(
                        taskPacket.getPacketID()));
                con.sendPacket(taskPacket);
                // nextResult waits up to Smack's reply timeout and returns null if nothing
                // arrives; a null or non-RESULT reply such as an error IQ falls through to false.
                IQ iq = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
                if (iq != null && iq.getType() == IQ.IqType.RESULT) {
                    return true;
                }
            } catch (Exception e) {

                // Any exception while sending or waiting is only printed, and the method then
                // returns false.
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return true, so the collector stops
                // receiving packets once the wait is over.
                if (collector != null) {
                    collector.cancel();
                }
            }
        }
        return false;
    }

    /**
     * Joins the user IDs with commas in list order: users 3 and 7 give "3,7". A null list returns
     * null, and an empty list returns an empty string.
     */
    private String getUserIds(List<TaskUserInfoImpl> attachmenImpls) {
        if (attachmenImpls == null) {
            return null;
        }

        StringBuilder userIds = new StringBuilder();
        for (TaskUserInfoImpl attachmenImpl : attachmenImpls) {
            userIds.append(attachmenImpl.getUserId()).append(",");
        }

        // Removes the trailing comma from the last append; the check skips this for an empty list,
        // where the length would go negative.
        if (userIds.length() > 0) {
            userIds.setLength(userIds.length() - 1);
        }

        return userIds.toString();
    }
}
