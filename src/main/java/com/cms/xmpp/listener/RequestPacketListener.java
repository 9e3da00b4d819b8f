/*
 * Saves detailed request records from an XMPP packet, together with their participant and
 * alert-user lists, and tracks a load-time window. saveRequest reads the first item and proceeds
 * only when its detail flag is nonzero and its read flag is positive. For each request it deletes
 * that request's stored participants and alert users, then queues replacements and the user
 * profiles they carry. After the loop it writes requests, participants, alert users and profiles,
 * in that order. A load-time record of type 2 holds the newest and oldest last-modified times and
 * is written back when either one is set.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.RequestAlertUserInfo;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RequestPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof RequestPacket) {
            saveRequest((RequestPacket) packet);
        }
    }

    /**
     * The whole body sits inside the detail/read condition, so zero items or a failed condition
     * mean no deletes and no writes at all.
     */
    protected void saveRequest(RequestPacket requestPacket) {
        int count = requestPacket.getItemCount();
        if (count > 0) {
            RequestsInfo requests = requestPacket.getItems().get(0);
            if(requests.getIsdetail()!=0&&requests.getIsRead()>0)
            {
            IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
            IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);

            List<RequestInfoImpl> requestInfos = new ArrayList<RequestInfoImpl>();
            List<RequestUserInfoImpl> requestUsers = new ArrayList<RequestUserInfoImpl>();
            List<RequestAlertUserInfoImpl> alertUsers = new ArrayList<RequestAlertUserInfoImpl>();
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
            // Both the incoming lastTime values and the stored bounds are parsed with this
            // pattern. A value that fails to parse ends the rest of the window update for that
            // entry only, through the catch below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
            // The same type value, 2, is used to read the row and is set again on the record. A
            // missing row starts a fresh record whose bounds are null.
            LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
            if (loadTimeImpl == null)
            {
                loadTimeImpl = new LoadTimeImpl();
            }
            loadTimeImpl.setType(2);
            // These working copies start from the stored values, so the window can only widen
            // across packets, never shrink.
            String maxtime = loadTimeImpl.getMaxtime();
            String mintime = loadTimeImpl.getMintime();

            for(RequestInfo entry : requests.getRequests())
            {
                requestInfos.add(convertTo(entry));
                // Track the newest and oldest last-modified times of the loaded requests
                if(requests.getSize()<=0&&requests.getPage()<=0&&requests.getIsdetail()<=0)
                {
                    // Combined with the outer check that isdetail is nonzero, this block runs only
                    // when isdetail is negative and size and page are both zero or less. For
                    // example, with a stored max of T5 and min of T4 and entries at T3 and T7,
                    // maxtime becomes T7 and mintime becomes T3.
                    String lastTime=entry.getLastTime();
                    try {
                        Date d1 = sdf.parse(lastTime);
                        if (maxtime != null) {
                            Date d2 = sdf.parse(maxtime);
                            if (d1.after(d2)) {
                                maxtime = lastTime;
                            }
                        } else {
                            maxtime = lastTime;
                        }
                        loadTimeImpl.setMaxtime(maxtime);
                        if (mintime != null) {
                            Date d2 = sdf.parse(mintime);
                            if (d1.before(d2))
                                mintime = lastTime;
                        } else {
                            mintime = lastTime;
                        }
                        loadTimeImpl.setMintime(mintime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                //requestUsers
                requestUserProvider.deleteAllRequestUser(entry.getId());
                // Stored participants for this request are deleted immediately, while the
                // replacements are written only after the loop. A request that arrives with an
                // empty list therefore ends up with no participants.
                if(entry.getRequestUsers().size()>0) {
                    for (RequestUserInfo ru : entry.getRequestUsers()) {
                        requestUsers.add(convertTo(ru, entry.getId()));
                        // Each participant also yields a profile record, so a user who appears in
                        // several requests, or as both participant and alert user, is queued more
                        // than once.
                        UserInfoImpl uii = new UserInfoImpl();
                        uii.setAvatar(ru.avatar);
                        uii.setUserId(ru.getUserId());
                        uii.setSex(ru.sex);
                        uii.setUserName(ru.username);
                        listUser.add(uii);
                    }
                }

                //Alert user
                alertProvider.deleteRequestAlertUsers(entry.getId());
                // Alert users follow the same replace pattern: they are deleted now and the
                // replacements are written after the loop.
                if(entry.getRequestAlertUsers().size()>0) {
                    for (RequestAlertUserInfo ru : entry.getRequestAlertUsers()) {
                        alertUsers.add(convertTo(ru, entry.getId()));
                        UserInfoImpl uii = new UserInfoImpl();
                        uii.setAvatar(ru.avatar);
                        uii.setUserId(ru.getUserId());
                        uii.setSex(ru.sex);
                        uii.setUserName(ru.username);
                        listUser.add(uii);
                    }
                }
            }
            // These writes run after all entries are processed. updateRequestUsers and
            // updateRequestAlertUsers are called even when their lists are empty.
            IRequestProvider requestProvider=DBHelper.getInstance().getProvider(IRequestProvider.class);
            requestProvider.updateRequests(requestInfos);
            requestUserProvider.updateRequestUsers(requestUsers);
            alertProvider.updateRequestAlertUsers(alertUsers);
            if(listUser.size()>0) {
                IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                // Profiles go through updateUserNameAvatarSex here, whereas the comment and reply
                // listeners call updateUsers.
                dbUserProvider.updateUserNameAvatarSex(listUser);
            }
            System.out.println("maxtime: " +loadTimeImpl.getMaxtime());
            System.out.println("mintime: "+loadTimeImpl.getMintime());
            // The load-time row is written whenever either bound is non-null, including bounds
            // that were already stored and did not change.
            if(loadTimeImpl.getMaxtime()!=null||loadTimeImpl.getMintime()!=null)
            {
                loadTimeProvider.updateLoadTime(loadTimeImpl);
            }
        }
        }
    }

    /**
     * Copies the request fields. Attachment ids go into mediaStr, and workprojectcategoryid and
     * workprojectid map onto categoryid and projectid.
     */
    private RequestInfoImpl convertTo(RequestInfo from){
        RequestInfoImpl to=new RequestInfoImpl();
        to.setAddTime(from.getAddTime());
        to.setContent(from.getContent());
        to.setFinishDate(from.getFinishDate());
        to.setId(from.getId());
        to.setLastTime(from.getLastTime());
        to.setReplyDate(from.getReplyDate());
        to.setState(from.getState());
        to.setTitle(from.getTitle());
        to.setMediaStr(from.getAttachmentIds());
        to.setClient(from.getClient());
        to.setAlertflag(from.getAlertflag());
        to.setAlerttext(from.getAlerttext());
        to.setStatetext(from.getStatetext());
        to.setFormatidstr(from.getFormatidstr());
        to.ishavetag=from.ishavetag;
        to.badge=from.badge;
        to.categoryid=from.workprojectcategoryid;
        to.categoryname=from.categoryname;
        to.projectid=from.workprojectid;
        to.projecttitle=from.projecttitle;
        to.rank=from.rank;
        to.isclose=from.isclose;
        return to;
    }
    
    /**
     * requestId comes from the parent request entry rather than from the participant. The
     * alert-user converter below follows the same rule.
     */
    private RequestUserInfoImpl convertTo(RequestUserInfo from,long requestId){
        RequestUserInfoImpl to=new RequestUserInfoImpl();
        to.setIsMustReply(from.getIsMustReply());
        to.setIsRead(from.getIsRead());
        to.setRequestId(requestId);
        to.setSort(from.getSort());
        to.setUserId(from.getUserId());
        to.setUserStatus(from.getUserStatus());
        to.setClient(from.getClient());
        return to;
    }
    
    private RequestAlertUserInfoImpl convertTo(RequestAlertUserInfo from,long requestId){
        RequestAlertUserInfoImpl to=new RequestAlertUserInfoImpl();
        to.setClient(from.getClient());
        to.setIsRead(from.getIsRead());
        to.setRequestId(requestId);
        to.setSort(from.getSort());
        to.setUserId(from.getUserId());
        to.setReplyDate(from.getReplyDate());
        return to;
    }
}
