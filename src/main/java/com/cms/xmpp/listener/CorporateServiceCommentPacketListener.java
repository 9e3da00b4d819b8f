/*
 * Applies enterprise-service comment packets to the local comment table. saveComments reads only
 * the first item and splits its comments by the isdel flag into rows to save and ids to delete.
 * Both batches go to one comment provider, saves first and deletes second.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.provider.CorporateServiceCommentProviderImpl;
import com.cms.xmpp.packet.CorporateServiceCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorporateServiceCommentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorporateServiceCommentPacket) {
			saveComments((CorporateServiceCommentPacket) packet);
		}
	}
	
	/**
	 * 构建企业服务板块帖子评论
	 * @param packet
	 */
	private void saveComments(CorporateServiceCommentPacket packet) {
		// An empty packet or an empty comment list writes nothing.
		if (packet.getItemCount() > 0) {
			ForumCommentsInfo subjectsInfo = packet.getItems().get(0);
			List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
			if (gs.size() > 0) {
				List<CorporateServiceCommentInfoImpl> commList = new ArrayList<CorporateServiceCommentInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for (ForumCommentInfo entry : gs) {
					// Example: comments 11 (isdel 1) and 12 (isdel 0) give delIds [11] and one
					// saved row for 12.
					if (entry.getIsdel() == 1) {
						delIds.add(entry.getCommentid());
						continue;
					}
					commList.add(convertTo(entry));
				}
				CorporateServiceCommentProviderImpl sectionProvider = new CorporateServiceCommentProviderImpl();
				if (commList.size() > 0) {
					sectionProvider.updateForumComments(commList);
				}
				if (delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumComments(delGroupIds);
				}
			}
		}
	}
	
	/**
	 * 将数据数据实体转化CorporateServiceCommentInfoImpl
	 * @param from
	 * @return
	 */
	private CorporateServiceCommentInfoImpl convertTo(ForumCommentInfo from) {
		// Plain field copy; createtime maps to the model's create date and getAttachmentids to
		// setAttachmentIds.
		CorporateServiceCommentInfoImpl to = new CorporateServiceCommentInfoImpl();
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
	 * 将List<Integer>int型数组
	 * @param from
	 * @return
	 */
	private int[] convertTo(List<Integer> from) {
		// Unboxes ids in list order; a null element throws NullPointerException.
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
