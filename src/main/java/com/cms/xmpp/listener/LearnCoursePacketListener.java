/*
 * Syncs learning courses and their attachments from an incoming packet into local storage. The
 * first item is applied only when its size is zero or less and its isread is positive. For each
 * kept course, the stored attachments of that course are deleted and rewritten from the packet.
 * Deleted courses are collected by id and removed through the course provider before the kept
 * courses are updated. While copying a course, the converter also marks whether the current XMPP
 * user's id appears in the course's comma-separated sign-up list.
 */
package com.cms.xmpp.listener;

import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ILearnAttachmentProvider;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.model.LearnAttachmentInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnAttachmentInfo;
import com.cms.xmpp.packet.model.LearnCourseInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class LearnCoursePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof LearnCoursePacket) {
			saveTask((LearnCoursePacket) packet);
		}
	}

	public void saveTask(LearnCoursePacket packet) {
		if (packet.getItemCount() > 0) {
			LearnCoursesInfo courses = packet.getItems()
					.get(0);
			// Both conditions must hold for anything to be written. A size of 1 with isread 1, for
			// example, is ignored entirely.
			if (courses.getSize() <= 0) {
				if (courses.getIsread() > 0) {
					List<LearnCourseInfoImpl> courseInfoImpls = new ArrayList<LearnCourseInfoImpl>();
					List<Integer> delIds = new ArrayList<Integer>();
					List<LearnAttachmentInfoImpl> courseAttInfoImpls = new ArrayList<LearnAttachmentInfoImpl>();
					ILearnAttachmentProvider attProvider = DBHelper.getInstance().getProvider(ILearnAttachmentProvider.class);
					for (LearnCourseInfo entry : courses.getCourses()) {
						// A course marked for deletion only adds its id here. Its attachments are
						// not touched in this loop.
						if (entry.getIsdel() == 1) {
							delIds.add(entry.getCourseid());							
						} else {
							courseInfoImpls.add(converTo(entry));
							//添加附件信息
							courseAttInfoImpls.clear();
							// The shared list was just cleared so that an earlier course's
							// attachments are not written under this id. The delete comes before
							// the update, so the stored set is replaced by the packet's set rather
							// than merged with it.
							attProvider.deleteAtt(entry.getCourseid());
							for(LearnAttachmentInfo att : entry.getAttachments()){
								courseAttInfoImpls.add(converTo(att));
							}
							attProvider.updateAtts(entry.getCourseid(), courseAttInfoImpls);
						}
					}
					int[] replyIds = convertTo(delIds);
					ILearnCourseProvider courseProvider = DBHelper.getInstance()
							.getProvider(ILearnCourseProvider.class);
					// Courses are deleted first and then updated. Both calls run even when their
					// list is empty.
					courseProvider.deleteLearnCourseInfos(replyIds);
					courseProvider.updateLearnCourseInfos(courseInfoImpls);
				}
			}
		}
	}

	public LearnCourseInfoImpl converTo(LearnCourseInfo from) {
		LearnCourseInfoImpl to = new LearnCourseInfoImpl();

		to.setAttids(from.getAttids());
		to.setCollectcount(from.getCollectcount());
		to.setCommentcount(from.getCommentcount());
		to.setCourseid(from.getCourseid());
		to.setCoursename(from.getCoursename());
		to.setCoursetype(from.getCoursetype());
		to.setCreatetime(from.getCreatetime());
		to.setDescription(from.getDescription());
		to.setEtime(from.getEtime());
		to.setIsdel(from.getIsdel());
		to.setLectuer(from.getLectuer());
		to.setNumber(from.getNumber());
		to.setPlace(from.getPlace());
		to.setPraisecount(from.getPraisecount());
		to.setPraiseusers(from.getPraiseusers());
		to.setReadcount(from.getReadcount());
		to.setSignupusers(from.getSignupusers());
		to.setState(from.getState());
		to.setStime(from.getStime());
		to.setTypeid(from.getTypeid());
		to.setUpdatetime(from.getUpdatetime());
		to.setUserid(from.getUserid());
		
		// Example: with signupusers "3,,7" and a current user id of 7, the split gives "3", "",
		// "7". The empty part is skipped and 7 matches, so the flag is true. When signupusers is
		// null or empty, setSignCourse is never called. A non-numeric part makes parseInt throw;
		// the catch then prints the trace and the flag stays unset, while all fields above are
		// already copied.
		try {
			int iUserId = XmppManager.getInstance().getUserId();
			String signUpusers = from.getSignupusers();
			if(!Util.isNullOrEmpty(signUpusers)){
				String[] uids = signUpusers.split(",");
				if(uids!=null){
					boolean isSign = false;
					for(int i=0;i<uids.length;i++){
						String userid = uids[i];
						if(!Util.isNullOrEmpty(userid)){
							if(Integer.parseInt(userid)==iUserId){
								isSign = true;
								break;
							}
						}
					}
					to.setSignCourse(isSign);
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return to;
	}

	/**
	 * The packet and storage models name some fields differently, for example attid becomes AttId
	 * and attname becomes Name.
	 */
	public LearnAttachmentInfoImpl converTo(LearnAttachmentInfo from) {
		LearnAttachmentInfoImpl to = new LearnAttachmentInfoImpl();

		to.setAttId(from.getAttid());
		to.setContentType(from.getContenttype());
		to.setCourseid(from.getCourseid());
		to.setFileExt(from.getFileext());
		to.setFileId(from.getFileid());
		to.setName(from.getAttname());
		to.setOrigin(from.getOrigin());
		to.setSize(from.getSize());

		return to;
	}
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0 ;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to ;
	}
}
