/*
 * Builds the action buttons for a meeting or a subject, keyed by the ids that
 * JiaoLiuHuiButtonClick dispatches on, in a LinkedHashMap so iteration follows insertion order.
 * For a meeting, only its state decides. For a subject, the current XMPP user id is matched
 * against the subject's user groups to grant edit and archive, attendance confirmation and, when
 * MainType reports isWeiLing, three conversion buttons.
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
 * <p>
 * Des: 交流会的按钮组
 */
public class JiaoLiuHuiButtonFactory extends ButtonFactory{

    private MeetingInfoImpl meetingInfo;
    private SubjectInfoImpl requestInfo;
    private int type;
    static final int VIEW_SUBJECT = 1;
    static final int VIEW_MEETING = 2;
    private int moduleid;
    private int mUserId;
    private MainType mainType;
    private AskCommon.RequestIntentParam paramIntent;

    public JiaoLiuHuiButtonFactory(Context context, SubjectInfoImpl requestInfo, int moduleid,int mUserId) {
        super(context);
        this.requestInfo = requestInfo;
        this.type = VIEW_SUBJECT;
        this.moduleid = moduleid;
        this.mUserId =mUserId;
        mainType = MainType.getObj();
    }

    public JiaoLiuHuiButtonFactory(Context context, MeetingInfoImpl requestInfo) {
        super(context);
        this.meetingInfo = requestInfo;
        this.type = VIEW_MEETING;
        mainType = MainType.getObj();
    }

    @Override
    protected HashMap<Integer, ButtonItem> createButtons() {

        HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();
        // A meeting offers edit and cancel in state 0, and minutes in state 2.
        if (type == VIEW_MEETING) {
            if (meetingInfo.getState() == 0) {
                buttonItems.put(3, new ButtonItem(3, "修改"));
                buttonItems.put(1, new ButtonItem(1, "撤销"));
            }
            if (meetingInfo.getState() == 2) {
                buttonItems.put(4, new ButtonItem(4, "提交纪要"));
            }
            return buttonItems;
        }
        boolean canconfirm = false;
        // 判断当前用户是否为领导 . 如果是领导不可以确认
        int iUserId = XmppManager.getInstance().getUserId();
        boolean tag = false;
        boolean leadership = false;
        // Groups are looked up by key: 1 and 2 grant edit and archive, while 3 and 4 decide
        // confirmation. A group the map lacks comes back null and is skipped.
        HashMap<Integer, List<SubjectUserInfoImpl>> mUsers = requestInfo.getUsers();
        List<SubjectUserInfoImpl> users = mUsers.get(1);
        List<SubjectUserInfoImpl> joinUser = mUsers.get(3);// 参会人员.

        List<SubjectUserInfoImpl> leaders = mUsers.get(4);//确认人

        if (users != null) {
            for (SubjectUserInfoImpl user : users) {
                if (user.getUserId() == iUserId) {
                    tag = true;
                    break;
                }
            }
        }
        if (leaders != null && leaders.size() > 0) {
            for (SubjectUserInfoImpl user : leaders) {
                if (iUserId == user.getUserId()) {
                    leadership = true;
                }

            }
        }
        // Group 2 is scanned only when group 1 had no match, since one match already grants the
        // rights.
        if (!tag) {
            List<SubjectUserInfoImpl> users1 = mUsers.get(2);
            if (users1 != null) {
                for (SubjectUserInfoImpl user : users1) {
                    if (user.getUserId() == iUserId) {
                        tag = true;
                        break;
                    }
                }
            }
        }

        // Editors get archive (108) while isClose is false and unarchive (109) otherwise, so
        // exactly one of the two appears.
        if (tag) {
            ButtonItem requestItem = new ButtonItem(3, "修改");
            buttonItems.put(3, requestItem);
            //归档
            if (requestInfo.isClose==false){
                //表示正常状态
                ButtonItem  requestItem1 = new ButtonItem(108, "归档");
                buttonItems.put(108, requestItem1);
            }else{
                //已经归档
                ButtonItem  requestItem1 = new ButtonItem(109, "取消归档");
                buttonItems.put(109, requestItem1);
            }
        }
        // The user can confirm only when listed in group 3 with needconfirm 0 while the subject's
        // state is not 3.
        if (joinUser != null&&joinUser.size()>0) {
            for (SubjectUserInfoImpl user : joinUser) {
                if (user.getUserId() == iUserId && user.getNeedconfirm() == 0 && requestInfo.getState() != 3) {
                    canconfirm = true;
                    break;
                }
            }
        }
        // The two confirm buttons also need isconfirm to be 1 and the user to be absent from group
        // 4. For example, an attendee who is also in group 4 sees neither button.
        if (canconfirm && requestInfo.isconfirm == 1 && !leadership) {
            ButtonItem confirmble = new ButtonItem(106, "我确认参会");
            buttonItems.put(106, confirmble);
            ButtonItem NoConfirmble = new ButtonItem(107, "我不参会");
            buttonItems.put(107, NoConfirmble);
        }

        // All three conversion buttons appear for any user whenever isWeiLing holds, whatever the
        // group membership.
        if (mainType.isWeiLing()) {
            ButtonItem task = new ButtonItem(103, "会议转任务");
            buttonItems.put(103, task);
            ButtonItem request = new ButtonItem(104, "会议转请示");
            buttonItems.put(104, request);
            ButtonItem seekhelp = new ButtonItem(105, "会议转求助");
            buttonItems.put(105, seekhelp);
        }
        return buttonItems;
    }


}
