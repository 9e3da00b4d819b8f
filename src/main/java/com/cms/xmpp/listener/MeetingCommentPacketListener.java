/*
 * Syncs meeting comments from an incoming packet into local storage. Only the first item is read,
 * and there is no isread check. Entries with a positive delete flag are collected by id, and the
 * rest are copied with the item-level reply id. A new provider is created for each packet. It
 * updates the kept comments first and deletes by id afterwards, only when there are ids to delete.
 */
package com.cms.xmpp.listener;

import com.cms.db.IMeetingCommentProvider;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.provider.MeetingCommentProviderImpl;
import com.cms.xmpp.packet.MeetingCommentsPacket;
import com.cms.xmpp.packet.model.MeetingCommentInfo;
import com.cms.xmpp.packet.model.MeetingCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MeetingCommentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof MeetingCommentsPacket){
			saveRequestComment((MeetingCommentsPacket)packet);
		}
	}

	protected void saveRequestComment(MeetingCommentsPacket commentPacket)
	{
		if (commentPacket.getItemCount() > 0) {
			MeetingCommentsInfo requestComments = commentPacket.getItems().get(0);
			List<Integer> delCommentIds = new ArrayList<Integer>();
			List<MeetingCommentInfoImpl> comments = new ArrayList<MeetingCommentInfoImpl>();
			for(MeetingCommentInfo  entry : requestComments.getComments()){
				// Unlike the learning listeners, any positive value counts as deleted here, so 2
				// deletes just as 1 does.
				if(entry.getIsDel()>0){
					delCommentIds.add(entry.getId());
				}else{
					// Every saved comment takes its reply id from the enclosing comments item, not
					// from the entry itself.
					comments.add(convertTo(entry,requestComments.getReplyId()));
				}
			}
			IMeetingCommentProvider dbProvider = new MeetingCommentProviderImpl();
			// The update runs even with an empty list, and it runs before any delete.
			dbProvider.updateRequestComments(comments);
			int[] commentIds = convertTo(delCommentIds);
			// The delete call is skipped entirely when no entry was flagged.
			if(commentIds.length>0)
			{
				dbProvider.deleteRequestComments(commentIds);
			}
		}
	}
	
	private MeetingCommentInfoImpl convertTo(MeetingCommentInfo from,int replyId) {
		MeetingCommentInfoImpl to = new MeetingCommentInfoImpl();
		to.setCommentcontent(from.getCommentContent());
		to.setCreatedate(from.getCommentTime());
		to.setId(from.getId());
		to.setReplyid(replyId);
		to.setUserid(from.getUserId());
		to.setUpdatetime(from.getUpdateTime());
		to.setIsdel(from.getIsDel());
		to.setClient(from.getClient());
		to.setAttids(from.getAttIds());
		to.setIsnew(from.getIsnew());
		to.setRootid(from.getRootid());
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
