/*
 * Syncs learning comments from an incoming packet into local storage. Only the first item of the
 * packet is read, and only when its isread value is positive. Each comment is sorted by its delete
 * flag: flagged ids go to a delete list and the rest are copied into storage models. The provider
 * then deletes by id first and updates with the copied models second.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ILearnCommentProvider;
import com.cms.db.model.LearnCommentInfoImpl;
import com.cms.xmpp.packet.LearnCommentPacket;
import com.cms.xmpp.packet.model.LearnCommentInfo;
import com.cms.xmpp.packet.model.LearnCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class LearnCommentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof LearnCommentPacket) {
			saveTask((LearnCommentPacket) packet);
		}
	}
	
	/**
	 * A packet with no items, or whose first item has isread of zero or less, ends here and no
	 * provider call is made.
	 */
	private void saveTask(LearnCommentPacket packet){
		if (packet.getItemCount() > 0) {
			LearnCommentsInfo courses = packet.getItems().get(0);
			if(courses.getIsread()>0){
				List<LearnCommentInfoImpl> commentInfoImpls = new ArrayList<LearnCommentInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for(LearnCommentInfo entry : courses.getComments()){
					// Only the exact value 1 marks a deletion. Any other value, such as 0 or 2, is
					// copied and saved.
					if(entry.getIsdel()==1){
						delIds.add(entry.getCommentid());
					}else{
						commentInfoImpls.add(converTo(entry));
					}
				}
				int[] replyIds = convertTo(delIds);
				ILearnCommentProvider courseProvider = DBHelper.getInstance().getProvider(ILearnCommentProvider.class);
				// Both provider calls run even when their list is empty, for example when every
				// entry is a deletion.
				courseProvider.deleteLearnComments(replyIds);
				courseProvider.updateLearnComments(commentInfoImpls);
			}
		}
	}
	private LearnCommentInfoImpl converTo(LearnCommentInfo from){
		LearnCommentInfoImpl to = new LearnCommentInfoImpl();
		to.setCommentid(from.getCommentid());
		to.setContents(from.getContents());
		to.setCourseid(from.getCourseid());
		to.setCreatetime(from.getCreatetime());
		to.setIsdel(from.getIsdel());
		to.setTouserid(from.getTouserid());
		to.setUpdatetime(from.getUpdatetime());
		to.setUserid(from.getUserid());
		to.setTocommentid(from.getTocommentid());
		return to ;
	}
	/**
	 * Unboxes the ids into an int array of the same length and order. An empty list gives an empty
	 * array, and a null element would throw on unboxing.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0 ;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to ;
	}
}
