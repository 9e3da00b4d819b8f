/*
 * Converts a request into a SeekHelpInfoImpl and sorts every person attached to it into reporter
 * and copier lists. get() composes a title from the requester, the first recipient and the
 * formatted id. It then walks the alert users, followed by every role list in getUsers(), and
 * classifies each id with AuthUsers: ids for which containParent holds become reporters, and ids
 * for which containChild holds become copiers. Two id sets keep each list free of repeats, and
 * because alert users are processed first, they stay ahead of role users in both lists. The id
 * read from XmppManager is kept out of the fallback copier branch.
 */
package com.cms.activity.utils.detailtask;

import com.cms.base.AuthUsers;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestToSeekHelpInfoWarpper extends
        ConverWarpper<RequestInfoImpl, SeekHelpInfoImpl> {

    RequestInfoImpl requestInfo;
    /**
     * Read once when the wrapper is built, not on each get() call.
     */
    int iUserId = XmppManager.getInstance().getUserId();

    public RequestToSeekHelpInfoWarpper(RequestInfoImpl requestInfo) {
        super(requestInfo);
        this.requestInfo = requestInfo;
    }

    @Override
    public SeekHelpInfoImpl get() {
        List<RequestUserInfoImpl> reportorUsers = t
                .getUsers(SeekHelpUserRole.REPORTOR.getValue());
        SeekHelpInfoImpl seekHelpInfo = new SeekHelpInfoImpl();
        seekHelpInfo.setAskHelpId((int) t.getId());

        StringBuffer sb = new StringBuffer();
        sb.append("来自");
        // Assumes the requester role list exists and has at least one entry, since get(0) is
        // called without a check.
        RequestUserInfoImpl author = t.getUsers(
                RequestUserRole.REQUESTUSER.getValue()).get(0);
        sb.append(author.getUsername());

        Iterator<RequestUserInfoImpl> iterator = t.getUsers(
                RequestUserRole.BEIREQUESTUSER.getValue()).iterator();
        if (iterator.hasNext()) {
            RequestUserInfoImpl u = iterator.next();
            sb.append("对").append(u.getUsername());
        }
        // Unlike the task conversion, the suffix and the bracketed id are appended even with no
        // recipient, and no colon separates them from the title. For example, requester A, no
        // recipient, id R7 and title T give 来自A的请示(R7)T.
        sb.append("的请示");
        sb.append("(").append(this.requestInfo.getFormatidstr()).append(")");
        sb.append(t.getTitle());
        seekHelpInfo.setTitle(sb.toString());

        List<SeekHelpUserInfoImpl> reportUserList = new ArrayList<SeekHelpUserInfoImpl>();
        List<SeekHelpUserInfoImpl> copiorUserList = new ArrayList<SeekHelpUserInfoImpl>();
        // has1 holds ids already in reportUserList and has2 holds ids already in copiorUserList.
        Set<Integer> has1 = new HashSet<Integer>();
        Set<Integer> has2 = new HashSet<Integer>();
        AuthUsers authUsers = AuthUsers.getInstance();


        List<RequestAlertUserInfoImpl> alertUserInfos = t.getAlertUsers();
        if(alertUserInfos != null){
            SeekHelpUserInfoImpl to;
            for(RequestAlertUserInfoImpl user : alertUserInfos){
                to = new SeekHelpUserInfoImpl();
                to.setAvator(user.getAvater());
                to.setUserName(user.getUserName());
                to.setUserid(user.getUserId());
                // An alert user that matches neither containParent nor containChild is dropped. A
                // role user in the same position below becomes a copier instead.
                if (authUsers.containParent(user.getUserId()) && !has1.contains(user.getUserId())) {
                    has1.add(user.getUserId());
                    reportUserList.add(to);
                } else if (authUsers.containChild(user.getUserId()) && !has2.contains(user.getUserId())) {
                    has2.add(user.getUserId());
                    copiorUserList.add(to);
                }
            }
        }


        // Every role in the map is scanned, including the requester and recipient roles. The
        // author therefore also lands in one of the two lists, unless they are the current user
        // with no parent or child match.
        for (Map.Entry<Integer, List<RequestUserInfoImpl>> entry : t.getUsers()
                .entrySet()) {
            List<SeekHelpUserInfoImpl> persons = converToTaskUsers(entry.getValue());

            for (SeekHelpUserInfoImpl info : persons) {
                if (authUsers.containParent(info.getUserid())) {
                    if(!has1.contains(info.getUserid())){
                        has1.add(info.getUserid());
                        reportUserList.add(info);
                    }
                } else if (authUsers.containChild(info.getUserid())) {
                    if(!has2.contains(info.getUserid())){
                        has2.add(info.getUserid());
                        copiorUserList.add(info);
                    }
                } else {
                    // the current user is never added as a copier
                    if (iUserId != info.getUserid()) {
                        if(!has2.contains(info.getUserid())){
                            has2.add(info.getUserid());
                            copiorUserList.add(info);
                        }
                    }
                }
            }
        }

        seekHelpInfo.addUsers(SeekHelpUserRole.REPORTOR.getValue(),
                reportUserList);
        seekHelpInfo
                .addUsers(SeekHelpUserRole.COPIER.getValue(), copiorUserList);

        seekHelpInfo.setAttachmentids(t.getMediaStr());
        seekHelpInfo.setContents(t.getContent());
        return seekHelpInfo;
    }

    private List<SeekHelpUserInfoImpl> converToTaskUsers(
            List<RequestUserInfoImpl> requestUsers) {
        List<SeekHelpUserInfoImpl> list = new ArrayList<SeekHelpUserInfoImpl>();
        if (requestUsers != null) {
            SeekHelpUserInfoImpl to;
            for (RequestUserInfoImpl from : requestUsers) {
                to = new SeekHelpUserInfoImpl();
                to.setAvator(from.getAvatar());
                to.setUserName(from.getUsername());
                to.setUserid(from.getUserId());
                list.add(to);
            }
        }
        return list;
    }
}
