/*
 * Saves replies and their nested comments pushed over XMPP. Unlike the comment listener, every
 * item of the packet is processed, and each item picks its reply provider from its replies type.
 * Each reply is stamped with the packet's request id, then replies and comments are split into
 * rows to save and ids to delete. For each item the code clears the request's replies when asked,
 * saves replies, saves comments, and deletes flagged replies and comments, in that order. Clearing
 * and reply deletion are also applied through the other-reply provider.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IAssemblyOtherReplyProvider;
import com.cms.db.IAssemblyReplyProvider;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;
import com.cms.db.provider.AssemblyCommentProviderImpl;
import com.cms.xmpp.packet.AssemblyReplyPacket;
import com.cms.xmpp.packet.model.AssemblyCommentInfo;
import com.cms.xmpp.packet.model.AssemblyRepliesInfo;
import com.cms.xmpp.packet.model.AssemblyReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * <p>
 * Title:AssemblyReplyPacketListener
 * </p>
 * <p>
 * Description:
 * 请求回复包
 * </p>
 */
public class AssemblyReplyPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof AssemblyReplyPacket) {
            saveRequestReply((AssemblyReplyPacket) packet);
        }
    }

    protected void saveRequestReply(AssemblyReplyPacket replyPacket) {
        AssemblyCommentProviderImpl cProvider = new AssemblyCommentProviderImpl();
        // This provider is fetched once and used for clearing and reply deletion in every item,
        // whatever that item's replies type.
        IAssemblyReplyProvider otherReplyProvider = DBHelper.getInstance().getProvider(IAssemblyOtherReplyProvider.class);
        ArrayList<AssemblyRepliesInfo> list = replyPacket.getItems();
        for (AssemblyRepliesInfo requestReplies : list) {

            List<AssemblyReplyInfoImpl> replies = new ArrayList<AssemblyReplyInfoImpl>();
            List<AssemblyCommentInfoImpl> comments = new ArrayList<AssemblyCommentInfoImpl>();

            List<Integer> delReplyIds = new ArrayList<Integer>();
            List<Integer> delCommentIds = new ArrayList<Integer>();

            for (AssemblyReplyInfo entry : requestReplies.getReplies()) {
                //更新回复 将回复关联到requestId
                entry.setRequestId(replyPacket.getInfo().getRequestId());
                // For every reply, deleted or not, the single-id comment delete is called with the
                // reply's id before its nested comments are sorted.
                cProvider.deleteRequestComments(entry.getId());
                // A deleted reply sends all of its nested comment ids to deletion, whatever each
                // comment's own isDel flag.
                if (entry.getIsDel() > 0) {
                    delReplyIds.add(entry.getId());

                    if (entry.getComments().size() > 0) {
                        for (AssemblyCommentInfo comment : entry.getComments()) {
                            delCommentIds.add(comment.getId());
                        }
                    }
                } else {
                    // A live reply with a user id of zero or less is dropped entirely: it is
                    // neither saved nor deleted, and its comments are ignored.
                    if (entry.getUserId() > 0) {
                        replies.add(convertTo(entry, entry.getRequestId()));

                        if (entry.getComments().size() > 0) {
                            for (AssemblyCommentInfo comment : entry
                                    .getComments()) {

                                if (comment.getIsDel() > 0) {
                                    delCommentIds.add(comment.getId());
                                } else {
                                    // Each saved comment is tied to the id of the reply that
                                    // contains it.
                                    comments.add(convertTo(comment,
                                            entry.getId()));
                                }
                            }
                        }
                    }
                }
            }
            IAssemblyReplyProvider replyProvider;
            // Only the exact text "replys" selects the main reply provider, and any other type
            // string selects the other-reply provider.
            if(requestReplies.getRepliesType().equals("replys")){
                replyProvider = DBHelper.getInstance().getProvider(IAssemblyReplyProvider.class);
            }else{
                replyProvider = DBHelper.getInstance().getProvider(IAssemblyOtherReplyProvider.class);
            }
            AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();

            // A cleardata value of exactly 1 removes the request's existing replies through both
            // providers before new replies are written.
            if (requestReplies.getCleardata() == 1) {
                replyProvider.deleteRequestReplies(requestReplies.getRequestId());
                otherReplyProvider.deleteRequestReplies(requestReplies.getRequestId());
            }

            if (replies.size() > 0)
                replyProvider.updateRequestReplies(replies);

            if (comments.size() > 0)
                commentProvider.updateRequestComments(comments);

            // Deletions come last, so rows saved above and then listed for deletion in the same
            // item end up removed by these calls.
            int[] replyIds = convertTo(delReplyIds);
            int[] commentIds = convertTo(delCommentIds);
            if (replyIds.length > 0){
                replyProvider.deleteRequestReplies(replyIds);
                otherReplyProvider.deleteRequestReplies(replyIds);
            }

            if (commentIds.length > 0)
                commentProvider.deleteRequestComments(commentIds);
        }
    }

    /**
     * Reply fields are copied and the request id is stored as the procedure id. isDel is not
     * copied here, because only non-deleted replies reach this method.
     */
    private AssemblyReplyInfoImpl convertTo(AssemblyReplyInfo from,
                                            long requestId) {
        AssemblyReplyInfoImpl to = new AssemblyReplyInfoImpl();
        to.setAttIds(from.getAttIds());
        to.setBaseId(from.getBaseId());
        to.setContent(from.getContent());
        to.setGlobalNo(from.getGlobalNo());
        to.setId(from.getId());
        to.setIsTop(from.getIsTop());
        to.setRefContent(from.getRefContent());
        to.setRefIds(from.getRefIds());
        to.setReplyTime(from.getReplyTime());
        to.setProcedureid(requestId);
        to.setUserId(from.getUserId());
        to.setUpdateTime(from.getUpdateTime());
        to.setClient(from.getClient());
        return to;
    }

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

    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }
}
