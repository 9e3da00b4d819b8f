/*
 * Applies a packet of comments to local storage, splitting the comments into upserts and
 * deletions. saveRequestComment reads only the first item. A comment with a positive delete flag
 * contributes only its id to a deletion list. Every other comment is converted using the item's
 * reply id and also yields a user record built from its author fields. Stored comments are updated
 * first, then the authors' user rows, and finally the deletions by id run through the same comment
 * provider.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.RequestCommentPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RequestCommentPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof RequestCommentPacket) {
            saveRequestComment((RequestCommentPacket) packet);
        }
    }
    /**
     * Nothing happens when the packet has no items.
     */
    protected void saveRequestComment(RequestCommentPacket commentPacket) {
    	int count = commentPacket.getItemCount();
        if (count > 0) {
            RequestCommentsInfo requestComments = commentPacket.getItems().get(0);
            List<Integer> delCommentIds = new ArrayList<Integer>();
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
            List<RequestCommentInfoImpl> comments = new ArrayList<RequestCommentInfoImpl>();
            // Unlike the attachment and media listeners, there is no read-flag check here, so the
            // comments are processed whenever an item exists.
            for(RequestCommentInfo entry : requestComments.getComments())
            {
                if(entry.getIsDel()>0)
                    delCommentIds.add(entry.getId());
                else
                {
                    comments.add(convertTo(entry, requestComments.getReplyId()));
                    // One user record is built per kept comment, so an author with several
                    // comments appears several times in the list passed to updateUsers.
                    UserInfoImpl uii = new UserInfoImpl();
                    uii.setAvatar(entry.avatar);
                    uii.setUserId(entry.getUserId());
                    uii.setSex(entry.sex);
                    uii.setUserName(entry.username);
                    listUser.add(uii);
                }
            }

            IRequestCommentProvider dbProvider = DBHelper.getInstance().getProvider(IRequestCommentProvider.class);
            // updateRequestComments is called even when the list is empty, for example when every
            // comment in the item is flagged as deleted.
            dbProvider.updateRequestComments(comments);

            if(listUser.size()>0) {
                IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                dbUserProvider.updateUsers(listUser);
            }

            // Deletions run last, after both the comment updates and the user writes.
            int[] commentIds = convertTo(delCommentIds);
            if(commentIds.length>0)
                dbProvider.deleteRequestComments(commentIds);
        }
    }

    /**
     * isDel is copied, but it is always zero or less here, because flagged entries go to the
     * deletion list and never reach this method.
     */
    private RequestCommentInfoImpl convertTo(RequestCommentInfo from,int replyId){
        RequestCommentInfoImpl to=new RequestCommentInfoImpl();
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
     * Unboxes the id list into the int[] form that deleteRequestComments takes. An empty list
     * gives a zero-length array, which the caller checks to skip the delete.
     */
    private int[] convertTo(List<Integer> from){
        int[] to=new int[from.size()];
        for(int i=0;i<from.size();i++)
        {
            to[i]=from.get(i);
        }
        return to;
    }
}
