/*
 * Stores seek-help items from a packet. Items with isdel 1 are deleted by askHelpId. Every other
 * item is upserted, and its help users replace the stored ones. Each help user's name, avatar and
 * sex also update the user table. For plain list replies, meaning not a search and not a detail
 * request, the newest and oldest updatetime seen are merged into the load-time row of type 5, and
 * that row is saved after the item writes.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.ISeekHelpUsersProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpUserInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SeekHelpPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        // Other packet types are ignored.
        if (packet instanceof SeekHelpPacket) {
            saveSubjects((SeekHelpPacket) packet);

        }
    }

    private void saveSubjects(SeekHelpPacket packet) {
        // A packet with no items writes nothing, not even the load-time row.
        if (packet.getItemCount() > 0) {
            // Only the first item is read, and it must be a SeekHelpsInfo or reading it throws.
            SeekHelpsInfo seekHelpsInfos = packet.getItems().get(0);
            // Items are stored for every isdetail value.
            if (seekHelpsInfos != null) {
                String isSearch=seekHelpsInfos.getIssearch();
                List<UserInfoImpl> listUser=new ArrayList<UserInfoImpl>();
                List<SeekHelpInfo> gs = seekHelpsInfos.getSeekHelpInfos();
                // An empty item list leaves every table, including the load-time row, unchanged.
                if (gs.size() > 0) {
                    ISeekHelpProvider seekHelpProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
                    ISeekHelpUsersProvider seekHelpUserProvider = DBHelper.getInstance().getProvider(ISeekHelpUsersProvider.class);
                    //获取最大、最小时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
                    // Type 5 marks the seek-help row among the load-time rows. A missing row is
                    // created, and setType makes sure the new one carries type 5 when it is saved.
                    LoadTimeImpl loadTimeImpl= loadTimeProvider.getLoadTimeImpl(5);
                    if(loadTimeImpl==null){
                        loadTimeImpl=new LoadTimeImpl();
                    }
                    loadTimeImpl.setType(5);
                    // Both bounds start from the stored values and only widen. For example, with
                    // stored min A and max B, an entry updated after B becomes the new max, and
                    // one between A and B changes neither bound.
                    String maxtime= loadTimeImpl.getMaxtime();
                    String mintime= loadTimeImpl.getMintime();
                    List<SeekHelpInfoImpl> helpList = new ArrayList<SeekHelpInfoImpl>();
                    List<Integer> delIds = new ArrayList<Integer>();
                    List<SeekHelpUserInfoImpl> helpUsersList = new ArrayList<SeekHelpUserInfoImpl>();
                    List<Integer> askHelpId = new ArrayList<Integer>();
                    for (SeekHelpInfo entry : gs) {
                        if (entry.getIsdel() == 1) {
                            delIds.add(entry.getAskHelpId());
                        } else {
                            // The range is tracked only when isdetail is zero or below and
                            // issearch is null or at most zero. A non-numeric issearch throws
                            // here, outside the try.
                            if((isSearch==null || (Integer.valueOf(isSearch)<=0)) && seekHelpsInfos.getIsdetail()<=0){  //不为检索到个人的，则修改时间
                                //检索时间
                                String updateTime=entry.getUpdatetime();
                                Date updateDate;
                                // If parsing the entry's time or a stored bound fails, the error
                                // is logged and the entry is still stored. Because setMaxtime runs
                                // before the min is parsed, a failing min parse can leave the max
                                // updated alone.
                                try {
                                    updateDate = sdf.parse(updateTime);
                                    if(maxtime!=null){
                                        Date maxDate=sdf.parse(maxtime);
                                        if(updateDate.after(maxDate)){
                                            maxtime=updateTime;
                                        }
                                    }else{
                                        maxtime=updateTime;
                                    }
                                    // When no max is stored yet, the first parsed entry sets both
                                    // bounds to its own updatetime.
                                    loadTimeImpl.setMaxtime(maxtime);
                                    if(mintime!=null){
                                        Date minDate=sdf.parse(mintime);
                                        if(updateDate.before(minDate)){
                                            mintime=updateTime;
                                        }
                                    }else{
                                        mintime=updateTime;
                                    }
                                    loadTimeImpl.setMintime(mintime);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // The item is stored whether or not it took part in range tracking.
                            helpList.add(converTo(entry));
                            // Each help user gives one help-user row and one user row holding only
                            // avatar, id, sex and username.
                            for (SeekHelpUserInfo u : entry.getHelpUsers()) {
                                helpUsersList.add(converTo(u));
                                UserInfoImpl uii=new UserInfoImpl();
                                uii.setAvatar(u.avatar);
                                uii.setUserId(u.getUserid());
                                uii.setSex(u.sex);
                                uii.setUserName(u.username);
                                listUser.add(uii);

                            }
                            askHelpId.add(entry.getAskHelpId());
                        }
                    }
                    // The stored help users of each kept item are cleared before the fresh ones
                    // are inserted, so this delete must come before insertSeekHelpUsers.
                    if (askHelpId.size() > 0) {
                        seekHelpUserProvider.deleteSeekHelpUserInfoImpls(askHelpId);
                    }
                    if (helpUsersList.size() > 0) {
                        seekHelpUserProvider.insertSeekHelpUsers(helpUsersList);
                    }
                    if (helpList.size() > 0) {
                        seekHelpProvider.updateSeekHelpInfoImpls(helpList);
                    }
                    // Deleted items are removed from the seek-help table here. Their help-user
                    // rows are not passed to the help-user delete above.
                    if (delIds.size() > 0) {
                        int[] delGroupIds = convertTo(delIds);
                        seekHelpProvider.deleteSeekHelpInfoImpls(delGroupIds);
                    }
                    //保存用户名与头像
                    if(listUser.size()>0){
                        IUserProvider userProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
                        userProvider.updateUserNameAvatarSex(listUser);
                    }
                    // The row is saved when either bound is set. That includes a loaded row whose
                    // bounds were already set and did not change.
                    if(loadTimeImpl.getMaxtime()!=null || loadTimeImpl.getMintime()!=null){
                        loadTimeProvider.updateLoadTime(loadTimeImpl);
                    }
                }
            }
        }
    }

	/**
	 * Copies a packet item into a seek-help row. workprojectcategoryid is stored as categoryid and
	 * workprojectid as projectid.
	 */
	private SeekHelpInfoImpl converTo(SeekHelpInfo from) {
		SeekHelpInfoImpl to = new SeekHelpInfoImpl();
		to.setAskHelpId(from.getAskHelpId());
		to.setAttachmentids(from.getAttachmentids());
		to.setClient(from.getClient());
		to.setContents(from.getContents());
		to.setCreatedate(from.getCreatedate());
        to.setFinishdate(from.getFinishdate());
		to.setIsClose(from.getIsClose());
		to.setIsdel(from.getIsdel());
		to.setReplydate(from.getReplydate());
		to.setState(from.getState());
		to.setTitle(from.getTitle());
		to.setUpdatetime(from.getUpdatetime());
		to.setAlertflag(from.getAlertflag());//是否提醒，1表示提醒
		to.setAlerttext(from.getAlerttext());//提醒消息
		to.setStatetext(from.getStatetext());//状态中文名称
		to.setFormatidstr(from.getFormatidstr());//格式化的askHelpId字符
		to.ishavetag=from.ishavetag;
		to.badge=from.badge;
		to.categoryid = from.workprojectcategoryid;
		to.categoryname = from.categoryname;
		to.projectid = from.workprojectid;
		to.projecttitle = from.projecttitle;
		to.rank=from.rank;
		return to;
	}

	/**
	 * Copies a help user's per-item state: role, read flag, sort, must-reply flag, and the look,
	 * reply, finish and defer times.
	 */
	private SeekHelpUserInfoImpl converTo(SeekHelpUserInfo from) {
		SeekHelpUserInfoImpl to = new SeekHelpUserInfoImpl();
		to.setAskHelpId(from.getAskHelpId());
		to.setIsmustreply(from.getIsmustreply());
		to.setIsread(from.getIsread());
		to.setSort(from.getSort());
		to.setUpdatetime(from.getUpdatetime());
		to.setUserid(from.getUserid());
		to.setUserrole(from.getUserrole());
        to.askhelpstate=from.askhelpstate;
        to.looktime=from.looktime;
        to.replydate=from.replydate;
        to.finishdate=from.finishdate;
        to.deferdate=from.deferdate;
		return to;
	}

	/**
	 * Unboxes the ids in list order into the int array that deleteSeekHelpInfoImpls takes.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
