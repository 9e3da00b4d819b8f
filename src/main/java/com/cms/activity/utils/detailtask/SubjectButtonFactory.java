/*
 * Decides which action buttons a subject or meeting detail screen shows. createButtons returns a
 * LinkedHashMap keyed by button id, which keeps insertion order. Ids match those
 * SubjectButtonClick handles: 1 cancel, 3 edit, 4 submit, 5 accept, 6 reject. Subject rules depend
 * on the module id, the item's state and the viewer's role. Meeting rules depend only on state.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.AskCommon;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 评论系统的按钮
 */
public class SubjectButtonFactory extends ButtonFactory {
	static final int VIEW_SUBJECT=1;
	static final int VIEW_MEETING=2;
	private SubjectInfoImpl requestInfo;
	private MeetingInfoImpl meetingInfo;
	private int type;
	private int moduleid;
	private int mUserId;
	private MainType mainType;
	private AskCommon.RequestIntentParam paramIntent;
	public SubjectButtonFactory(Context context,SubjectInfoImpl requestInfo, int moduleid,int mUserId) {
		super(context);
		this.requestInfo=requestInfo;
		this.type=VIEW_SUBJECT;
		this.moduleid=moduleid;
		this.mUserId=mUserId;
	}
	public SubjectButtonFactory(Context context,  MeetingInfoImpl requestInfo) {
		super(context);
		this.meetingInfo=requestInfo;
		this.type=VIEW_MEETING;
	}
	@Override
	protected HashMap<Integer, ButtonItem> createButtons() {
		
		HashMap<Integer,ButtonItem> buttonItems=new LinkedHashMap<Integer, ButtonItem>();
		if(type==VIEW_SUBJECT){
			// Module 29: when the state is not 3, a user with role id 1 gets edit, cancel and
			// submit. Role 3 with a userState of 0 or less gets accept and reject.
			if(moduleid==29){//商谈
				if(requestInfo.getState()!=3&&requestInfo.getUserRoleId()==1){
					buttonItems.put(3,new ButtonItem(3,"修改"));
					buttonItems.put(1,new ButtonItem(1,"撤销"));
					buttonItems.put(4,new ButtonItem(4,"提交意向书"));
				}
				if (requestInfo.getState() != 3 && requestInfo.getUserRoleId() == 3 && requestInfo.getUserState() <= 0) {
					buttonItems.put(5, new ButtonItem(5, "接受"));
					buttonItems.put(6, new ButtonItem(6, "拒绝"));
				}
			}else if(moduleid==35){//咨询
				// Module 35 follows module 29, except that cancel appears only in states 0 and 1.
				// For example, state 2 with role 1 yields edit and submit only.
				if(requestInfo.getState()!=3&&requestInfo.getUserRoleId()==1){
					buttonItems.put(3,new ButtonItem(3,"修改"));
					if(requestInfo.getState()==0||requestInfo.getState()==1)
						buttonItems.put(1,new ButtonItem(1,"撤销"));
					buttonItems.put(4,new ButtonItem(4,"提交意向书"));
				}
				if (requestInfo.getState() != 3 && requestInfo.getUserRoleId() == 3 && requestInfo.getUserState() <= 0) {
					buttonItems.put(5, new ButtonItem(5, "接受"));
					buttonItems.put(6, new ButtonItem(6, "拒绝"));
				}
			}else{
			// For other modules the flag f is true when the current XMPP user appears in users
			// group 1 or group 2. The second group is checked only if the first has no match.
			boolean f=false;
			int iUserId=XmppManager.getInstance().getUserId();
			HashMap<Integer, List<SubjectUserInfoImpl>> mUsers=requestInfo.getUsers();
			//当前用户是否在用户类型1或2的列表中
			List<SubjectUserInfoImpl> users=mUsers.get(1);
			if(users!=null)
			for(SubjectUserInfoImpl u:users){
				if(u.getUserId()==iUserId){
					f=true;
					break;
				}
			}
			if(!f){
				List<SubjectUserInfoImpl> users1 = mUsers.get(2);
				if (users1 != null)
					for (SubjectUserInfoImpl u : users1) {
						if (u.getUserId() == iUserId) {
							f = true;
							break;
						}
					}
			}
			// A listed user can always edit in module 23, and elsewhere only in state 1. The
			// summary button needs state 2 and is left out when MainType reports a corporate club.
			if(f){
				if(moduleid==23){
					buttonItems.put(3,new ButtonItem(3,"修改"));
				}else if(requestInfo.getState()==1){
					buttonItems.put(3,new ButtonItem(3,"修改"));
				}

				if(requestInfo.getState()==2) {
					mainType = MainType.getObj();
					if (!mainType.isCorporateClub()){
						buttonItems.put(4, new ButtonItem(4, "提交总结"));
					}
				}
				}
			}
			} else if(type==VIEW_MEETING){
			// State 0 meetings offer edit and cancel, and state 2 meetings offer minutes
			// submission. Other states get no buttons.
			if(meetingInfo.getState()==0){
				buttonItems.put(3,new ButtonItem(3,"修改"));
				buttonItems.put(1,new ButtonItem(1,"撤销"));//撤销会议
			}
			if(meetingInfo.getState()==2){
				buttonItems.put(4,new ButtonItem(4,"提交纪要"));//提交会议纪要
			}
			
		}
		return buttonItems;
	}

}
