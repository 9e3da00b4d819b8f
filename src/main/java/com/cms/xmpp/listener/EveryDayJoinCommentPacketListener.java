/*
 * Syncs comments from an everyday-join comment packet. saveComments reads only the first comment
 * group and splits its entries by the deletion flag. It updates the kept comments and then deletes
 * the flagged ones through one provider. Two convertTo overloads build a comment record and turn
 * the deletion id list into an int array.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinCommentProvider;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.xmpp.packet.EveryDayJoinCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class EveryDayJoinCommentPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof EveryDayJoinCommentPacket){
			saveComments((EveryDayJoinCommentPacket)packet);
		}
	}
	
	/**
	 * 保存评论信息到数据库中
	 * @param packet
	 */
	private void saveComments(EveryDayJoinCommentPacket packet){
		// With no items, or with an empty first group, the provider is never fetched.
		if(packet.getItemCount() > 0){
			ForumCommentsInfo subjectsInfo = packet.getItems()
					.get(0);
			List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
			if(gs.size()>0){
				List<EveryDayJoinCommentInfoImpl> commList = new ArrayList<EveryDayJoinCommentInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for(ForumCommentInfo entry:gs){
					// Only a flag of exactly 1 counts as deleted. For comments 5 (flag 0), 6 (flag
					// 1) and 7 (flag 2), comments 5 and 7 are updated and id 6 goes to
					// deleteForumComments.
					if(entry.getIsdel()==1){
						delIds.add(entry.getCommentid());
						continue;
					}
					commList.add(convertTo(entry));
				}
				IEveryDayJoinCommentProvider sectionProvider = DBHelper.getInstance().getProvider(IEveryDayJoinCommentProvider.class);
				// Updates run before deletes, and each call is skipped when its list is empty.
				if(commList.size()>0){
					sectionProvider.updateForumComments(commList);
				}
				if(delIds.size()>0){
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumComments(delGroupIds);
				}
			}
		}
	}
	
	/**
	 * Copies nine fields. The stored deletion flag is never 1 here, because flagged entries are
	 * diverted before this call.
	 */
	private EveryDayJoinCommentInfoImpl convertTo(ForumCommentInfo from){
		EveryDayJoinCommentInfoImpl to = new EveryDayJoinCommentInfoImpl();
        to.setAttachmentIds(from.getAttachmentids());
        to.setClient(from.getClient());
        to.setCommentId(from.getCommentid());
        to.setContents(from.getContents());
        to.setCreateDate(from.getCreatetime());
        to.setIsDel(from.getIsdel());
        to.setPostId(from.getPostid());
        to.setUpdateTime(from.getUpdatetime());
        to.setUserId(from.getUserid());
		return to;
	}
	
    /**
     * Unboxes each id, in list order, into a new array of the same length.
     */
    private int[] convertTo(List<Integer> from){
    	int[] to = new int[from.size()];
    	for(int i=0;i<from.size();i++){
    		to[i] = from.get(i);
    	}
        return to;
    }

}
