/*
 * Converts a SeekHelpInfoImpl into a TaskInfoImpl so that a help request can be shown as a task.
 * Roles map as follows: FOR_REQUEST becomes Executor, REPORTOR becomes Reportor and COPIER becomes
 * Copior, and REQUEST becomes Author only for some viewers. The title is built as in the request
 * conversion, with the marker text 的求助. converToTaskUsers does the per-user copying for each role
 * list.
 */
package com.cms.activity.utils.detailtask;

import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpInfoWarpper extends ConverWarpper<SeekHelpInfoImpl, TaskInfoImpl>{

	SeekHelpInfoImpl requestInfo;
	public SeekHelpInfoWarpper(	SeekHelpInfoImpl requestInfo) {
		super(requestInfo);
		this.requestInfo=requestInfo;
	}
	
	@Override
	public TaskInfoImpl get() {
		List<SeekHelpUserInfoImpl> reportorUsers=t.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
		List<SeekHelpUserInfoImpl> copierUsers=t.getHelpUser(SeekHelpUserRole.COPIER.getValue());
		
		TaskInfoImpl taskInfo=new TaskInfoImpl();;
		taskInfo.setTaskId(t.getAskHelpId());
		StringBuffer sb=new StringBuffer();
		sb.append("来自");
		List<SeekHelpUserInfoImpl> reqUsers=t.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
		// The first REQUEST user gives the sender name, so that list must not be empty.
		sb.append(reqUsers.get(0).getUserName());
		
		List<SeekHelpUserInfoImpl> freqUsers=t.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
		// The break limits the title to the first FOR_REQUEST user. Requester A, target B,
		// formatidstr X and title T give 来自A对B的求助(X):T.
		for(SeekHelpUserInfoImpl u:freqUsers){
			sb.append("对").append(u.getUserName());
			break;
		}
		sb.append("的求助").append("(").append(this.requestInfo.getFormatidstr()).append("):");
		sb.append(t.getTitle());
		taskInfo.setTitle(sb.toString());
		// The signed-in user's id decides below whether the requesters appear as authors.
		int myid=XmppManager.getInstance().getUserId();
		
		
		
		
		// Requesters are added as Author once for each FOR_REQUEST entry whose id equals myid. A
		// viewer who is not a target sees no Author users.
		if(freqUsers!=null&&freqUsers.size()>0){
			for(int i=0;i<freqUsers.size();i++){
				if(freqUsers.get(i).getUserid()==myid){
					taskInfo.addUsers(TaskUserRole.Author, converToTaskUsers(reqUsers));
				}
			}
		}
		taskInfo.addUsers(TaskUserRole.Executor, converToTaskUsers(freqUsers));
		
		taskInfo.addUsers(TaskUserRole.Reportor, converToTaskUsers(reportorUsers));
		taskInfo.addUsers(TaskUserRole.Copior, converToTaskUsers(copierUsers));
		taskInfo.setMediaStr(t.getAttachmentids());
		taskInfo.setContent(t.getContents());
		return taskInfo;
	}
	
	/**
	 * Null input yields an empty list. Only the avatar, name and id are copied; the helper role is
	 * not carried over.
	 */
	private List<TaskUserInfoImpl> converToTaskUsers(List<SeekHelpUserInfoImpl> requestUsers){
		List<TaskUserInfoImpl> list=new ArrayList<TaskUserInfoImpl>();
		if(requestUsers!=null){
			for(SeekHelpUserInfoImpl from:requestUsers){
				TaskUserInfoImpl to=new TaskUserInfoImpl();
				to.setAvator(from.getAvator());
				to.setUserName(from.getUserName());
				to.setUserId(from.getUserid());
				list.add(to);
			}
		}
		return list;
	}
	
}
