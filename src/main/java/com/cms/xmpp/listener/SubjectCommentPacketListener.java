/*
 * Applies a comment packet to local storage. Comments in the first item are split by their delete
 * flag: live ones are converted and batch-updated, and flagged ones are removed by id. Every
 * stored comment gets the container's reply id rather than a value from the comment itself. The
 * provider is constructed directly instead of being fetched from DBHelper.
 */
package com.cms.xmpp.listener;

import com.cms.db.ISubjectCommentProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.xmpp.packet.SubjectCommentsPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SubjectCommentPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {

        if (packet instanceof SubjectCommentsPacket) {
            saveRequestComment((SubjectCommentsPacket) packet);
        }
    }

    /**
     * 
     * 作用： 保存待办评论
     * 
     * @param commentPacket
     */
    protected void saveRequestComment(SubjectCommentsPacket commentPacket) {
        // An empty packet makes no provider calls at all.
        if (commentPacket.getItemCount() > 0) {
            SubjectCommentsInfo requestComments = commentPacket.getItems().get(0);
            List<Integer> delCommentIds = new ArrayList<Integer>();
            List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
            for (SubjectCommentInfo entry : requestComments.getComments()) {

                // Any positive isDel marks a deletion; zero or a negative value keeps the comment.
                // A deleted comment is never converted.
                if (entry.getIsDel() > 0) {
                    delCommentIds.add(entry.getId());
                    continue;
                }

                comments.add(convertTo(entry, requestComments.getReplyId()));
            }
            ISubjectCommentProvider dbProvider = new SubjectCommentProviderImpl();
            // This is called even when every entry was a deletion, so the update can receive an
            // empty list.
            dbProvider.updateRequestComments(comments);

            int[] commentIds = convertTo(delCommentIds);
            if (commentIds.length > 0) {
                dbProvider.deleteRequestComments(commentIds);
            }
        }
    }

    /**
     * 
     * 作用：数据转换
     * 
     * @param from
     * @param replyId
     * @return
     */
    private SubjectCommentInfoImpl convertTo(SubjectCommentInfo from, int replyId) {
        SubjectCommentInfoImpl to = new SubjectCommentInfoImpl();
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

    /**
     * 
     * 作用：List -》Int数组转换
     * 
     * @param from
     * @return
     */
    private int[] convertTo(List<Integer> from) {
        // Unboxes each Integer into the array in order, e.g. [5, 9] becomes {5, 9}. An empty list
        // gives a zero-length array, which the caller uses to skip the delete.
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }
}
