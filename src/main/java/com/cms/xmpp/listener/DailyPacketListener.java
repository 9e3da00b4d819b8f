/*
 * Turns a received daily-report packet into database rows. Each report is copied into a daily
 * record, each of its comments into a comment record, and the people involved into user records.
 * processPacket collects these three lists in a single pass. It then hands each non-empty list to
 * its provider, in the order dailies, comments, users. The two ConvertTo overloads do the field
 * copying for dailies and comments.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.DailyCommentInfoImpl;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.DailyCommentInfo;
import com.cms.xmpp.packet.model.DailyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class DailyPacketListener implements PacketListener {

	/**
	 * 保存发过来的日报信息到数据库中
	 */
	@Override
	public void processPacket(Packet packet) {

		// Any other packet type falls through and nothing is written.
		if (packet instanceof DailyPacket) {
			DailyPacket dailyPacket = (DailyPacket) packet;
			List<DailyInfo> dailies = dailyPacket.getDailies();
			
			// Holds user rows gathered from every report and comment. Duplicates are not removed
			// here, so the same user id can appear several times.
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();

			DBHelper dbHelper = DBHelper.getInstance();
			IDailyProvider dailyProvider = dbHelper
					.getProvider(IDailyProvider.class);
			IDailyCommentProvider commentProvider = dbHelper
					.getProvider(IDailyCommentProvider.class);

			List<DailyInfoImpl> dailyList = new ArrayList<DailyInfoImpl>();
			List<DailyCommentInfoImpl> commentList = new ArrayList<DailyCommentInfoImpl>();

			// Each report adds two user rows, its author and its commenter, plus one row per
			// comment. For example, two reports carrying three comments in total yield seven user
			// rows.
			for (DailyInfo entry : dailies) {
				DailyInfoImpl daily = new DailyInfoImpl();
				ConvertTo(entry, daily);
				dailyList.add(daily);
				
				UserInfoImpl uii = new UserInfoImpl();
				uii.setAvatar(entry.getAvator());
				uii.setUserId(entry.getUserId());
				uii.setSex(entry.getSex());
				uii.setUserName(entry.getUserName());
				
				listUser.add(uii);

				// 评价人
				UserInfoImpl uii3 = new UserInfoImpl();
				// The commenter's details are read from public fields rather than getters, and
				// this row is added whether or not those fields are set.
				uii3.setAvatar(entry.commentavatar);
				uii3.setUserId(entry.getCommentUserId());
				uii3.setSex(entry.commentsex);
				uii3.setUserName(entry.commentrealname);
				
				listUser.add(uii3);

				for (DailyCommentInfo info : entry.getComments()) {
					DailyCommentInfoImpl comment = new DailyCommentInfoImpl();
					ConvertTo(info, comment);
					commentList.add(comment);
					
					UserInfoImpl uii2 = new UserInfoImpl();
					uii2.setAvatar(info.avatar);
					uii2.setUserId(info.getUserId());
					uii2.setSex(info.sex);
					uii2.setUserName(info.username);
					
					listUser.add(uii2);
				}
			}

			// Each provider is called only when its list has entries, so a packet with no reports
			// makes no write calls. The providers are still looked up above.
			if (dailyList.size() > 0) {
				dailyProvider.updateDailies(dailyList);
			}

			if (commentList.size() > 0) {
				commentProvider.updateDailyComments(commentList);
			}
			
			if (listUser.size() > 0) {
				// 保存最新的User信息到表中
				IUserProvider dbUserProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				dbUserProvider.updateUsers(listUser);
			}

		}
	}

	/**
	 * Copies nine fields and assigns the attachment ids field directly. The author's name, avatar
	 * and sex are not copied here; they go only into the user rows.
	 */
	protected void ConvertTo(DailyInfo entry, DailyInfoImpl daily) {
		daily.setContent(entry.getContent());
		daily.setCreateTime(entry.getCreateTime());
		daily.setDailyDate(entry.getDailyDate());
		daily.setDailyId(entry.getDailyId());
		daily.setType(entry.getType());
		daily.setUserId(entry.getUserId());
		daily.setClient(entry.getClient());
		daily.setCommentUserId(entry.getCommentUserId());
		daily.setIscollect(entry.getIscollect());
		daily.attids = entry.attids;
	}

	/**
	 * Copies the six comment fields. The commenter's name, avatar and sex are kept out of the
	 * comment record and go to the user rows instead.
	 */
	protected void ConvertTo(DailyCommentInfo entry, DailyCommentInfoImpl comment) {
		comment.setCreateTime(entry.getCreateTime());
		comment.setCommentId(entry.getCommentId());
		comment.setComment(entry.getComment());
		comment.setDailyId(entry.getDailyId());
		comment.setUserId(entry.getUserId());
		comment.setClient(entry.getClient());
	}
}
