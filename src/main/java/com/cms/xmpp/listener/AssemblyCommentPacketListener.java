/*
 * Saves comments pushed over XMPP. The first item of an AssemblyCommentPacket is split into
 * comments to store and comment ids to delete, then both lists go to the comment provider. Every
 * comment saved from that item takes the item's reply id.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.provider.AssemblyCommentProviderImpl;
import com.cms.xmpp.packet.AssemblyCommentPacket;
import com.cms.xmpp.packet.model.AssemblyCommentInfo;
import com.cms.xmpp.packet.model.AssemblyCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * <p>
 * Title:AssemblyCommentPacketListener
 * </p>
 * <p>
 * Description:
 * 请求回复评论包
 * </p>
 */
public class AssemblyCommentPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof AssemblyCommentPacket) {
            saveRequestComment((AssemblyCommentPacket) packet);
        }
    }

    /**
     * Only the first item is read, and a packet with no items changes nothing. Entries with isDel
     * above zero are deleted by id, and all others are converted and saved.
     */
    protected void saveRequestComment(AssemblyCommentPacket commentPacket) {
        if (commentPacket.getItemCount() > 0) {
            AssemblyCommentsInfo requestComments = commentPacket.getItems().get(0);

            List<Integer> delCommentIds = new ArrayList<Integer>();
            List<AssemblyCommentInfoImpl> comments = new ArrayList<AssemblyCommentInfoImpl>();

            for (AssemblyCommentInfo entry : requestComments.getComments()) {

                if (entry.getIsDel() > 0) {
                    delCommentIds.add(entry.getId());
                } else {
                    comments.add(convertTo(entry, requestComments.getReplyId()));
                }
            }

            AssemblyCommentProviderImpl dbProvider = new AssemblyCommentProviderImpl();
            // Saving runs before deleting. The update is called even with an empty list, while the
            // delete call is skipped when no entry was flagged.
            dbProvider.updateRequestComments(comments);

            int[] commentIds = convertTo(delCommentIds);
            if (commentIds.length > 0)
                dbProvider.deleteRequestComments(commentIds);
        }
    }

    /**
     * Comment fields are copied, but the reply id is taken from the enclosing item rather than
     * from the comment.
     */
    private AssemblyCommentInfoImpl convertTo(AssemblyCommentInfo from,
                                              int replyId) {
        AssemblyCommentInfoImpl to = new AssemblyCommentInfoImpl();
        to.setCommentContent(from.getCommentContent());
        to.setCommentTime(from.getCommentTime());
        to.setId(from.getId());
        to.setReplyId(replyId);
        to.setUserId(from.getUserId());
        to.setUpdateTime(from.getUpdateTime());
        to.setIsDel(from.getIsDel());
        to.setClient(from.getClient());
        to.setAttids(from.getAttIds());
        return to;
    }

    /**
     * The id list is unboxed into an int array for the provider's batch delete, and an empty list
     * gives an empty array.
     */
    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }

}
