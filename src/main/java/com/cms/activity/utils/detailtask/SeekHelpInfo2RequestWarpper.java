/*
 * Converts a SeekHelpInfoImpl into a RequestInfoImpl. get() reads the help's user lists by role
 * through getHelpUser and builds one title line from them. It then adds the converted users and
 * copies the attachments and contents. Whether the requesting users are included depends on the
 * signed-in XMPP user, so different viewers get different results.
 */
package com.cms.activity.utils.detailtask;

import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpInfo2RequestWarpper extends ConverWarpper<SeekHelpInfoImpl, RequestInfoImpl>{

	SeekHelpInfoImpl request;
	public SeekHelpInfo2RequestWarpper(	SeekHelpInfoImpl requestInfo) {
		super(requestInfo);
		request=requestInfo;
	}
	
	@Override
	public RequestInfoImpl get() {
		List<SeekHelpUserInfoImpl> reportorUsers=t.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
		RequestInfoImpl requestInfo=new RequestInfoImpl();
		requestInfo.setId(t.getAskHelpId());
		StringBuffer sb=new StringBuffer();
		sb.append("来自");
		List<SeekHelpUserInfoImpl> reqUsers=t.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
		// The first REQUEST user supplies the sender name, so that role list is expected to hold
		// at least one entry.
		sb.append(reqUsers.get(0).getUserName());
		
		List<SeekHelpUserInfoImpl> freqUsers=t.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
		// Only the first FOR_REQUEST user is named, because the break ends the loop after one
		// pass; an empty list leaves out the 对 part. Requester A, target B, formatidstr X and
		// title T give 来自A对B的求助(X):T.
		for(SeekHelpUserInfoImpl u:freqUsers){
			sb.append("对").append(u.getUserName());
			break;
		}
		List<SeekHelpUserInfoImpl> copierUsers=t.getHelpUser(SeekHelpUserRole.COPIER.getValue());
		// Users are appended in role order: copiers, then reporters, then FOR_REQUEST users, and
		// requesters last if at all.
		requestInfo.addUsers(converToRequestUsers(copierUsers));
		requestInfo.addUsers(converToRequestUsers(reportorUsers));
		sb.append("的求助").append("(").append(request.getFormatidstr()).append("):");
		sb.append(t.getTitle());
		requestInfo.setTitle(sb.toString());
		requestInfo.addUsers(converToRequestUsers(freqUsers));
		// The requesting users are added only when the current XMPP user id matches some REPORTOR
		// entry.
		boolean isFreqUser=false;
		if(reportorUsers!=null&&reportorUsers.size()>0){
			for(int i=0;i<reportorUsers.size();i++){
				if(reportorUsers.get(i).getUserid()==(XmppManager.getInstance().getUserId())){
					isFreqUser=true;
				}
			}
		}
		if(isFreqUser)
		requestInfo.addUsers(converToRequestUsers(reqUsers));
		requestInfo.setMediaStr(t.getAttachmentids());
		requestInfo.setContent(t.getContents());
		return requestInfo;
	}
	
	/**
	 * Returns an empty list for null input. Each entry copies the avatar, name and id, and the
	 * helper role goes into userStatus.
	 */
	private List<RequestUserInfoImpl> converToRequestUsers(List<SeekHelpUserInfoImpl> requestUsers){
		List<RequestUserInfoImpl> list=new ArrayList<RequestUserInfoImpl>();
		if(requestUsers!=null){
			for(SeekHelpUserInfoImpl from:requestUsers){
				RequestUserInfoImpl to=new RequestUserInfoImpl();
				to.avatar=from.getAvator();
				to.setUsername(from.getUserName());
				to.setUserId(from.getUserid());
				to.setUserStatus(from.getUserrole());
				list.add(to);
			}
		}
		return list;
	}
	
}
