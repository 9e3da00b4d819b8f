/*
 * Converts a request (users grouped by role, alert users, title, media and content) into a new
 * TaskInfoImpl for the task editor. Each get() call builds the task from scratch. It pulls five
 * role lists from getUsers() and composes a title. It then copies four of those lists into task
 * roles through converToTaskUsers and copies the alert users through converAltersToTaskUsers. The
 * requestInfo field is the same object passed to the superclass and is read only for its formatted
 * id string.
 */
package com.cms.activity.utils.detailtask;

import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.TaskUserRole;

import java.util.ArrayList;
import java.util.List;

public class RequestInfoWarpper extends ConverWarpper<RequestInfoImpl, TaskInfoImpl>{

    RequestInfoImpl requestInfo;
    public RequestInfoWarpper(RequestInfoImpl requestInfo){
        super(requestInfo);
        this.requestInfo = requestInfo;
    }

    @Override
    public TaskInfoImpl get() {
        // Any role lookup yields null when the map has no entry for that role. Each later use
        // either checks for null or goes through a converter that turns null into an empty list.
        List<RequestUserInfoImpl> requestUsers = t.getUsers().get(RequestUserRole.REQUESTUSER.getValue());
        List<RequestUserInfoImpl> beRequestUsers = t.getUsers().get(RequestUserRole.BEIREQUESTUSER.getValue());
        List<RequestUserInfoImpl> joinRequestUsers = t.getUsers().get(RequestUserRole.JOINEQUESTUSER.getValue());
        List<RequestUserInfoImpl> coperReportUsers = t.getUsers().get(RequestUserRole.REPORTEQUESTUSER.getValue());
        List<RequestUserInfoImpl> copierSendUsers = t.getUsers().get(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
        List<RequestAlertUserInfoImpl> alertUsers = t.getAlertUsers();

        TaskInfoImpl taskInfo = new TaskInfoImpl();
        taskInfo.setTaskId(t.getId());

        // Example: requester A, first recipient B, formatted id R7 and title T give
        // 来自A对B的请示(R7):T. With no recipient, the name, the id and the colon are all dropped,
        // giving 来自AT. Only the first user of each list is named.
        StringBuffer sb = new StringBuffer();
        sb.append("来自");
        if(requestUsers != null && requestUsers.size() > 0){
            sb.append(requestUsers.get(0).getUsername());
        }
        if(beRequestUsers != null && beRequestUsers.size() > 0){
            sb.append("对").append(beRequestUsers.get(0).getUsername()).append("的请示").append("(").append(requestInfo.getFormatidstr()).append("):");
        }
        sb.append(t.getTitle());
        taskInfo.setTitle(sb.toString());

        taskInfo.addUsers(TaskUserRole.Supervision, converToTaskUsers(joinRequestUsers));
        taskInfo.addUsers(TaskUserRole.Reportor, converToTaskUsers(coperReportUsers));
        taskInfo.addUsers(TaskUserRole.Copior, converToTaskUsers(beRequestUsers));
        taskInfo.addUsers(TaskUserRole.Executor, converToTaskUsers(copierSendUsers));
        taskInfo.setTaskAlertUserInfos(converAltersToTaskUsers(alertUsers));
        taskInfo.setMediaStr(t.getMediaStr());
        taskInfo.setContent(t.getContent());
        return taskInfo;
    }

    /**
     * Copies avatar, name and id into fresh task users, keeping their order. Null input gives an
     * empty list rather than null, so addUsers always receives a list.
     */
    private List<TaskUserInfoImpl> converToTaskUsers(List<RequestUserInfoImpl> requestUsers){
        List<TaskUserInfoImpl> list = new ArrayList<>();
        if(requestUsers != null){
            TaskUserInfoImpl to;
            for(RequestUserInfoImpl from : requestUsers){
                to = new TaskUserInfoImpl();
                to.setAvator(from.getAvatar());
                to.setUserName(from.getUsername());
                to.setUserId(from.getUserId());
                list.add(to);
            }
        }
        return list;
    }

    private List<TaskAlertUserInfoImpl> converAltersToTaskUsers(List<RequestAlertUserInfoImpl> requestUsers){
        List<TaskAlertUserInfoImpl> list = new ArrayList<>();
        if(requestUsers != null){
            TaskAlertUserInfoImpl to;
            for(RequestAlertUserInfoImpl from : requestUsers){
                to = new TaskAlertUserInfoImpl();
                to.setAvater(from.getAvater());
                to.setUserName(from.getUserName());
                to.setUserId(from.getUserId());
                list.add(to);
            }
        }
        return list;
    }
}
