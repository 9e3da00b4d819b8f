/*
 * Applies the comment changes carried by a comment packet to the local comment store. saveComments
 * splits the comments of the first packet item into those flagged deleted (isdel equal to 1) and
 * the rest. It upserts the rest as database models through one provider, then deletes the flagged
 * ids, passed as an int array.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.provider.CorpNeedCommentProviderImpl;
import com.cms.xmpp.packet.CorpNeedCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 激活企业品牌所需要的评论信息
 * 
 */
public class CorpNeedCommentPacketListener implements PacketListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof CorpNeedCommentPacket) {
            saveComments((CorpNeedCommentPacket) packet);
        }
    }

    private void saveComments(CorpNeedCommentPacket packet) {

        // Nothing is done when the packet has no items or its first item holds no comments. Only
        // the first item is read.
        if (packet.getItemCount() > 0) {
            ForumCommentsInfo subjectsInfo = packet.getItems().get(0);
            List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
            if (gs.size() > 0) {
            	List<CorpNeedCommentInfoImpl> commList = new ArrayList<CorpNeedCommentInfoImpl>();
                List<Integer> delIds = new ArrayList<Integer>();
                for (ForumCommentInfo entry : gs) {
                    // A deleted comment contributes only its id and is never converted, so it is
                    // not written before the delete.
                    if (entry.getIsdel() == 1) {
                        delIds.add(entry.getCommentid());
                        continue;
                    }
                    commList.add(convertTo(entry));
                }
                CorpNeedCommentProviderImpl sectionProvider = new CorpNeedCommentProviderImpl();
                // Updates run before deletes. An id that appears in one packet both as live and as
                // deleted therefore ends up removed.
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

    private CorpNeedCommentInfoImpl convertTo(ForumCommentInfo from) {
    	CorpNeedCommentInfoImpl to = new CorpNeedCommentInfoImpl();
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
     * Unboxes the id list into the int array that the provider's delete takes. For example, [4, 9]
     * becomes {4, 9}.
     */
    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }
}
