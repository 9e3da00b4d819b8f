/*
 * Produces a display copy of a TaskInfoImpl from clone. Its title reads 来自<author>对<first
 * executor>, adding 等人 when there are several executors, followed by the task label, the formatted
 * id and the title. Project infos and report models are reset to empty lists. The current XMPP
 * user is removed from the copy's users when listed as an executor.
 */
package com.cms.activity.utils.detailtask;

import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class TaskInfoWarpper extends ConverWarpper<TaskInfoImpl, TaskInfoImpl>{

    private int iUserId;

    public TaskInfoWarpper(TaskInfoImpl requestInfo) {
        super(requestInfo);
        iUserId=XmppManager.getInstance().getUserId();
    }

    @Override
    public TaskInfoImpl get() {
        TaskInfoImpl taskInfo= null;
        try {
            taskInfo = t.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer sb=new StringBuffer();
        sb.append("来自");

        // The first Author entry gives the sender name, so the task needs at least one author.
        TaskUserInfoImpl author = t.getUsers(TaskUserRole.Author).get(0);
        sb.append(author.getUserName());
        List<TaskUserInfoImpl> executors = t.getUsers(TaskUserRole.Executor);
        for(TaskUserInfoImpl u:executors){
            sb.append("对").append(u.getUserName());
            break;
        }
        // With author A, executors B and C, formatidstr X and title T, the title becomes
        // 来自A对B等人的任务(X):T. With a single executor, 等人 is left out.
        if(executors!=null&&executors.size()>1){
            sb.append("等人");
        }
        sb.append("的任务").append("(").append(taskInfo.getFormatidstr()).append("):");
        sb.append(t.getTitle());
        if (taskInfo!=null){
            taskInfo.setTitle(sb.toString());
            taskInfo.setProjectInfos(new ArrayList<>());
            if(executors!=null&&executors.size()>0){
                for(int i=0;i<executors.size();i++){
                    // removeUser is called on the cloned task, once for each executor entry whose
                    // id matches the signed-in user.
                    if(executors.get(i).getUserId()==XmppManager.getInstance().getUserId()){
                        taskInfo.removeUser(executors.get(i));
                    }
                }
            }
            taskInfo.reportModels=new ArrayList<>();
        }else{
            taskInfo=new TaskInfoImpl();
        }

        return taskInfo;
    }


}
