/*
 * Converts exchange-meeting data received from the server into the local SubjectInfoImpl model and
 * its per-user SubjectUserInfoImpl rows. The first convertTo copies the meeting fields and
 * recomputes the meeting state from its start and end times. It then converts each requested user
 * through the second convertTo, saves their profile fields to the user table, and joins the tag
 * names into one string. The class does not listen for packets itself; both methods are static
 * helpers, and the first one writes to the database as a side effect.
 */
package com.cms.xmpp.listener;

import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingUserInfo;
import com.cms.xmpp.packet.model.TagInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Packet监听 请求Packet监听
 *
 */
public class ExchangeMeetingPacketListener  {

    /**
     * Returns the filled subject, but the user table is written before the return, so calling this
     * changes stored user profiles even if the result is discarded.
     */
    public static SubjectInfoImpl convertTo(ExchangeMeetingInfo from) {
        SubjectInfoImpl to = new SubjectInfoImpl();
        to.setAttachmentIds(from.getAttachmentIds());
        to.setClient(from.getClient());
        to.setContent(from.getContent());
        to.setFinishdate(from.getFinishDate());
        to.setFormatidstr(from.getFormatidstr());
        to.setId(from.getId());
        to.setUpdatetime(from.getUpdatetime());
        to.setRootid(from.getRootid());
        to.setState(from.getState());
        to.setSummarize(from.getSummarize());
        to.setSummarizeattids(from.getSummarizeattids());
        to.setTitle(from.getTitle());
        to.setType(from.getType());
        to.setCreateuserid(from.getCreateuserid());
        to.setCreateusername(from.getCreateusername());
        to.setUserRoleId(from.getUserRoleId());
        to.setUserState(from.getUserState());
        to.setLaunchdepartid(from.getLaunchdepartid());
        to.setPartakedepartid(from.getPartakedepartid());
        to.setPartakedepartname(from.getPartakedepartname());
        to.setLaunchdepartname(from.getLaunchdepartname());
        to.setCreatedate(from.getCreatedate());
        to.isconfirm = from.needconfirm;
        to.isdirect = from.isdirect ;
        to.ishavetag = from.ishavetag;
        to.launchenterpriseid = from.launchenterpriseid;
        to.partakeenterpriseid = from.partakeenterpriseid;
        to.badge = from.badge;
        to.isopenredpacket = from.isopenredpacket ;
        to.redpacketmoney = from.redpacketmoney;
        to.redpacketpercent = from.redpacketpercent;
        to.grabstartday = from.grabstartday;
        to.grabstaretime = from.grabstaretime;
        to.redpacketid = from.redpacketid;
        to.gratuitytotalmoney = from.gratuitytotalmoney;
        to.gratuitytotalnumber = from.gratuitytotalnumber;
        to.redpoolpercent = from.redpoolpercent;
        to.comapnypercent = from.comapnypercent;
        to.replypercent = from.replypercent;
        to.authorpercent = from.authorpercent;
        to.gratuitymoney = from.gratuitymoney;
        to.tagInfos = from.tagInfos;
        to.isextend = from.isextend;
        to.expiryday = from.expiryday;

        to.isspeak = from.isspeak;

        to.smalltitle = from.smalltitle;
        to.isspeaker = from.isspeaker;
        to.speakstate = from.speakstate;

        to.setCreateuserid(from.getCreateuserid());
        to.setFormatidstr(from.getFormatidstr());
        to.liveInfos = from.liveInfos;

        to.MeetingFormat = from.MeetingFormat;
        to.MeetingType = from.MeetingType;
        to.typename = from.typename;
        to.joinleaderuserids = from.joinleaderuserids ;
        to.joinuserdepartids = from.joinuserdepartids ;
        to.starttime = from.starttime ;
        to.endtime = from.endtime  ;
        to.ChargeAmount = from.ChargeAmount;
        to.departInfos = from.departInfos;

        to.allowspeakoutoftime = from.allowspeakoutoftime;

        // The state is derived from the clock rather than taken from the packet: the state copied
        // above is overwritten whenever both times parse.
        Calendar cal = Calendar.getInstance();

        try {
            Date d = Util.DATE_FORMAT_DATE_TIME.parse(to.starttime);
            Date e = Util.DATE_FORMAT_DATE_TIME.parse(to.endtime);
            // Clears the seconds field of the current time before comparing, e.g. now 09:59:40
            // against a 10:00:00 start compares as 09:59 and yields the not-started state.
            cal.clear(Calendar.SECOND);

            // Before the start counts as not started, after the end counts as finished, and
            // anything from start to end inclusive counts as in progress.
            if (cal.getTimeInMillis() < d.getTime()){
                to.setState(SubjectInfoImpl.jiaoliuhui_weikaishi);
            }else if (cal.getTimeInMillis() > e.getTime()){
                to.setState(SubjectInfoImpl.jiaoliuhui_yijieshu);
            }else {
                to.setState(SubjectInfoImpl.jiaoliuhui_jinxinzhong);
            }
        }catch (Exception e)
        {
            // If either time is missing or cannot be parsed, the error is only printed and the
            // state copied from the packet is kept.
            e.printStackTrace();
        }


        IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
        List<SubjectUserInfoImpl> requestUsers = new ArrayList<SubjectUserInfoImpl>();
        List<ExchangeMeetingUserInfo> requestInfos = from.getRequestUsers();
        // Each requested user yields two things: a membership row tied to this subject's id, and a
        // minimal profile (avatar, id, sex, name) for the user table.
        for (ExchangeMeetingUserInfo entry : requestInfos) {
            requestUsers.add(convertTo(entry, from.getId()));

            UserInfoImpl uii = new UserInfoImpl();
            uii.setAvatar(entry.getAvatar());
            uii.setUserId(entry.getUserId());
            uii.setSex(entry.getSex());
            uii.setUserName(entry.getUsername());
            listUser.add(uii);
        }

        to.addUsers(requestUsers);

        // The user provider is called only when at least one user came in, so an empty request
        // list writes nothing.
        if (listUser.size() > 0) {
            dbUserProvider.updateUsers(listUser);
        }

        // Join tag names into tagsinfostr
        if (from.tagInfos != null && from.tagInfos.size() > 0 ) {
            StringBuffer sb = new StringBuffer();
            for (TagInfo t : from.tagInfos) {
                sb.append(t.name).append(",");
            }

            // Drops the trailing comma, e.g. tags "design" and "review" become "design,review";
            // tagsinfostr stays unset when there are no tags.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                to.tagsinfostr = sb.toString();
            }
        }

        return to;
    }

    /**
     * Builds one participant row; requestId becomes the row's subject id so the row links back to
     * the meeting converted above.
     */
    public static SubjectUserInfoImpl convertTo(ExchangeMeetingUserInfo from, long requestId) {
        SubjectUserInfoImpl to = new SubjectUserInfoImpl();
        to.setClient(from.getClient());
        to.setIsread(from.getIsread());
        to.setLooktime(from.getLooktime());
        to.setSort(from.getSort());
        to.setSubjectid(requestId);
        to.setUserid(from.getUserId());
        to.setUserroleid(from.getUserroleid());
        to.setUserState(from.getUserState());
        to.setUsername(from.getUsername());
        to.setSex(from.getSex());
        to.setAvatar(from.getAvatar());
        to.setNeedconfirm(from.getNeedconfirm());
        return to;
    }
}
