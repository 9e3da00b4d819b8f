/*
 * Handles friend packets in two steps. saveUsers runs first for every packet: unless the packet is
 * an apply or search reply, it upserts friends or deletes those with friendstate 3. Then, only for
 * SET-type IQs, processReceiveSysMessages sends app broadcasts. An agreed request triggers a
 * new-friend refresh. Otherwise circle-news counts from the first friend user are broadcast, or,
 * when there are no friend users, the system messages are cached in ChatPushMsgCache and their
 * count is broadcast.
 */
package com.cms.xmpp.listener;

import android.content.Intent;

import com.cms.activity.sea.request.ChatPushMsgCache;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;
import com.cms.xmpp.packet.model.SeaFriendSysmsgsInfo;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class SeaFriendPacketListener implements PacketListener {
	/**
	 * This field is reassigned with a new cache on each system-message packet and is read only
	 * inside processReceiveSysMessages.
	 */
	private ChatPushMsgCache chatPushMsgCache;

	public SeaFriendPacketListener() {

	}
	@Override
	public void processPacket(final Packet packet) {
		if (packet instanceof SeaFriedsPacket) {
			SeaFriedsPacket p=(SeaFriedsPacket) packet;
			saveUsers(p);

			// Only SET-type packets produce notices. Other types have their users stored but send
			// no broadcast.
			if(p.getType()==IQ.IqType.SET){
				processReceiveSysMessages(p);
			}

		}
	}

    /**
     * 记录并显示系统消息
     * @param packet
     */
	private void processReceiveSysMessages(SeaFriedsPacket packet) {
		// isagree 1 takes priority, so friend users and system messages in the same packet are not
		// broadcast.
		if(packet.getIsagree()==1){
			//如果已经同意
			Intent i=new Intent("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
			BaseApplication.getContext().sendBroadcast(i);
		}else{
			SeaFriendUsersInfo seaFriendUsersInfo=packet.seaFriendUsersInfo;
			if(seaFriendUsersInfo!=null){
				// Only the first user is read. Its circlenewnums is sent under num_type 4, while
				// system messages below use num_type 3.
				List<SeaFriendUserInfo> users=seaFriendUsersInfo.getFriendUsers();
				if(users.size()>0){
					SeaFriendUserInfo u=users.get(0);
					Intent i=new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
					i.putExtra("num_num", u.circlenewnums);
					i.putExtra("num_show", 1);
					i.putExtra("num_type", 4);
					BaseApplication.getContext().sendBroadcast(i);


					Intent circleNewsIntent=new Intent("com.cms.sea.ACTION_CIRCLE_NEWS_NOTICIE");
					circleNewsIntent.putExtra("circlenewavatar",u.circlenewavatar);
					circleNewsIntent.putExtra("circleavatar",u.circleavatar);
					circleNewsIntent.putExtra("circlenewnums",u.circlenewnums);
					BaseApplication.getContext().sendBroadcast(circleNewsIntent);


				}
			}else{
				// System messages are read only when the packet carries no friend users info.
				SeaFriendSysmsgsInfo finfos=packet.getSeaFriendSysmsgsInfo();
				if(finfos!=null){
					List<SeaFriendSysmsgInfo> infos=finfos.getFriendSysmsgs();
					if(infos!=null  ){
						chatPushMsgCache=new ChatPushMsgCache(BaseApplication.getContext());
						// An existing cached message is reused, so any fields other than type and
						// sysmsgInfos keep their cached values. The new list replaces any earlier
						// one and is not appended to it.
						ChatPushMsgCache.PushMsg pushMsg=chatPushMsgCache.get();
						if(pushMsg==null){
							pushMsg=new ChatPushMsgCache.PushMsg();
						}
						pushMsg.type=1;
						pushMsg.sysmsgInfos=(ArrayList<SeaFriendSysmsgInfo>) infos;
						chatPushMsgCache.put(pushMsg);//缓存
						Intent i=new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
						// The badge count is the size of the new list. For example, three system
						// messages give num_num 3 with num_type 3.
						i.putExtra("num_num", pushMsg.sysmsgInfos.size());
						i.putExtra("num_show", 1);
						i.putExtra("num_type", 3);
						BaseApplication.getContext().sendBroadcast(i);
					}
				}
			}
		}
	}

	//保存用户信息
	protected void saveUsers(SeaFriedsPacket packet){
		// Apply and search replies describe users who are not, or not yet, friends, so nothing is
		// stored for them.
		if(packet.getIsapply()==1 || packet.getIssearch()==1){
			//如果是申请或搜索返回，则什么都不干
		}else{
			SeaFriendsInfo finfos=packet.getSeaFriendsInfo();
			// An empty friend list writes nothing and deletes nothing.
			if(finfos!=null && finfos.getFriends().size()>0){
				ISeaFriendsProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
				List<SeaFirendInfoImpl> listUser=new ArrayList<SeaFirendInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for (SeaFriendInfo entry : finfos.getFriends()) {
					// friendstate 3 collects the friendid for deletion. Every other state is
					// upserted, and isyourfrienduser is first set to 1 on the packet model so the
					// copy below marks the row as a friend.
					if(entry.getFriendstate()==3){
						delIds.add(entry.getFriendid());
					}else{
						SeaFirendInfoImpl to = new SeaFirendInfoImpl();
						entry.setIsyourfrienduser(1);
						convertTo(entry, to);
						listUser.add(to);
					}

				}
				// This runs even when every entry was a deletion and the list is empty. Upserts
				// happen before deletes.
				seaFriendsProvider.updateFriendUsers(listUser);
				if(delIds.size()>0){
					int[] as = convertTo(delIds);
					seaFriendsProvider.deleteFriendUsers(as);
				}
			}

		}
	}


	/**
	 * Copies every profile field, and convertTo feeds isyourfrienduser into both setIsYourFriends
	 * and setIsyYourFriendUser. The row also keeps a reference to the packet model through
	 * setFriendInfo.
	 */
	public void convertTo(SeaFriendInfo from,SeaFirendInfoImpl to){
		to.setAvatar(from.getAvatar());
		to.setCreatetime(from.getCreatetime());
		to.setFriendid(from.getFriendid());
		to.setIsYourFriends(from.getIsyourfrienduser());
		to.setFriendrealname(from.getFriendrealname());
		to.setFriendremarks(from.getFriendremarks());
		to.setFrienduserid(from.getFrienduserid());
		to.setFriendusername(from.getFriendusername());
		to.setGroupids(from.getGroupids());
		to.setIsdisturbed(from.getIsdisturbed());
		to.setIsseecircle(from.getIsseecircle());
		to.setIsseemycircle(from.getIsseemycircle());
		to.setSex(from.getSex());
		to.setUpdatetime(from.getUpdatetime());
		to.setUserid(from.getUserid());
		to.setIsyYourFriendUser(from.getIsyourfrienduser());
		to.setDesc(from.getDesc());
		to.setIsstar(from.getIsstar());
		to.setFdescribe(from.getF_describe());
		to.setAlbumbg(from.getAlbumbg());

		to.setFriendInfo(from);
		to.name=from.getName();//用户名称
		to.setBirthday(from.birthday);
		to.setConstellation(from.constellation);
		to.setCurrentaddress(from.currentaddress);
		to.setHobby(from.hobby);
		to.setHometown(from.hometown);
		to.setProfession(from.profession);

		to.p=from.p;
		to.source=from.source;
	}

	/**
	 * Unboxes the ids in list order into the int array that deleteFriendUsers takes.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
