/*
 * Turns a ProcedureInfo into a TaskInfoImpl. convert sets only the title, prefixed with "来自", and
 * leaves every other field as a new TaskInfoImpl has it. converToTaskUsers maps request users to
 * task users by copying avatar, name and id.
 */
package com.cms.activity.utils.detailtask;

import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.xmpp.packet.model.ProcedureInfo;

import java.util.ArrayList;
import java.util.List;

public class AssemblyTaskInfoImplWarpper {
    /**
     * 事务工作流信息
     */
    private ProcedureInfo requestInfo;

    public AssemblyTaskInfoImplWarpper(ProcedureInfo requestInfo) {
        this.requestInfo = requestInfo;
    }
    public TaskInfoImpl convert(){
        TaskInfoImpl taskInfo = new TaskInfoImpl();
        StringBuffer sb = new StringBuffer();
        sb.append("来自");
        // A null title is appended as the text "null", so the result would read "来自null".
        sb.append(requestInfo.getTitle());
        taskInfo.setTitle(sb.toString());
        return taskInfo;
    }

    private List<TaskUserInfoImpl> converToTaskUsers(List<RequestUserInfoImpl> requestUsers){
        List<TaskUserInfoImpl> list = new ArrayList<TaskUserInfoImpl>();
        // A null input list gives an empty list rather than null.
        if (requestUsers != null) {
            TaskUserInfoImpl t = null;
            for (RequestUserInfoImpl r : requestUsers) {
                t = new TaskUserInfoImpl();
                t.setAvator(r.getAvatar());
                t.setUserName(r.getUsername());
                t.setUserId(r.getUserId());
                list.add(t);
            }
        }
        return list;
    }
}
