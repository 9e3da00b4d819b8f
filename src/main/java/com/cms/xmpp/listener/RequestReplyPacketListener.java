/*
 * Stores reply threads and their nested comments from an XMPP packet, processing every item rather
 * than only the first. For each item, replies and comments are sorted into upsert and delete
 * lists, and their authors are collected as user records. A reply provider is then chosen from the
 * item's reply type and flags, and the request's stored replies may be cleared. The writes then
 * follow a fixed order: replies, comments, reply deletions, comment deletions, and finally users.
 * deleteRequestComments is called with each incoming reply's id before that reply is sorted.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IRequestOtherReplyProvider;
import com.cms.db.IRequestReplyProvider;
import com.cms.db.IRequestTemporaryReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RequestReplyPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof RequestReplyPacket) {
            saveRequestReply((RequestReplyPacket) packet);
        }
    }

    /**
     * There is no item-count check, so an empty item list simply makes the loop do nothing.
     */
    protected void saveRequestReply(RequestReplyPacket replyPacket) {
        IRequestCommentProvider cProvider = DBHelper.getInstance().getProvider(IRequestCommentProvider.class);
        IRequestReplyProvider otherReplyProvider = DBHelper.getInstance().getProvider(IRequestOtherReplyProvider.class);
        ArrayList<RequestRepliesInfo> list = replyPacket.getItems();
        for (RequestRepliesInfo requestReplies : list)
        {
            // The lists are created per item, so each item's writes finish before the next item is
            // read.
            List<RequestReplyInfoImpl> replies = new ArrayList<RequestReplyInfoImpl>();
            List<RequestCommentInfoImpl> comments = new ArrayList<RequestCommentInfoImpl>();
            List<Integer> delReplyIds = new ArrayList<Integer>();
            List<Integer> delCommentIds = new ArrayList<Integer>();
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
            for(RequestReplyInfo entry : requestReplies.getReplies())
            {
                //requestreply
                cProvider.deleteRequestComments(entry.getId());
                // A deleted reply queues its own id and every one of its comment ids for deletion,
                // whatever the comments' own flags say.
                if(entry.getIsDel()>0)
                {
                    delReplyIds.add(entry.getId());
                    if(entry.getComments().size()>0)
                    {
                        for(RequestCommentInfo comment : entry.getComments())
                        {
                            delCommentIds.add(comment.getId());
                        }
                    }
                }
                else
                {
                	// A kept reply with a user id of zero or less is dropped entirely: it is
                	// neither stored nor deleted, and its comments are ignored.
                	if(entry.getUserId()>0)
                	{
	                    replies.add(convertTo(entry, entry.getRequestId()));
		                UserInfoImpl uii = new UserInfoImpl();
		                uii.setAvatar(entry.avatar);
		                uii.setUserId(entry.getUserId());
		                uii.setSex(entry.sex);
		                uii.setUserName(entry.username);
		                listUser.add(uii);
		                //comments
		                if (entry.getComments().size() > 0)
		                {
		                    for (RequestCommentInfo comment : entry.getComments()) {
		                        if (comment.getIsDel() > 0) {
		                            delCommentIds.add(comment.getId());
		                        } else {
		                            // Each comment is linked to the parent reply's id, not to the
		                            // request.
		                            comments.add(convertTo(comment, entry.getId()));
		                            UserInfoImpl userInfoImpl = new UserInfoImpl();
		                            userInfoImpl.setUserId(comment.getUserId());
		                            userInfoImpl.setAvatar(comment.avatar);
		                            userInfoImpl.setSex(comment.sex);
		                            userInfoImpl.setUserName(comment.username);
		                            listUser.add(userInfoImpl);
		                        }
		                    }
		                }
                	}
                }
            }
            
            IRequestReplyProvider replyProvider;
            // Only the exact string "requestreplies" selects the main reply provider; any other
            // value selects the other-reply provider.
            if(requestReplies.getRepliesType().equals("requestreplies"))
                replyProvider = DBHelper.getInstance().getProvider(IRequestReplyProvider.class);
            else
                replyProvider = DBHelper.getInstance().getProvider(IRequestOtherReplyProvider.class);
            IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(IRequestCommentProvider.class);

            // Targeted pulls go to the temporary reply table; otherwise stored replies are cleared on request
            if(requestReplies.isat>0||requestReplies.isatt>0||(requestReplies.getMaxId()==requestReplies.getMinId()&&requestReplies.getMaxId()>0&&requestReplies.getPullType()==0))
            {
                // Example: maxId 42, minId 42 and pullType 0 is a single-id pull, so it goes to
                // the temporary provider, while the same ids with pullType 1 do not. This override
                // also skips the cleardata branch, so nothing is cleared on such a pull.
                replyProvider=DBHelper.getInstance().getProvider(IRequestTemporaryReplyProvider.class);
            }
            else if(requestReplies.getCleardata()==1)
            {
                // Clearing removes the request's replies from both the chosen provider and the
                // other-reply provider. It runs before this item's replies are written, so the
                // incoming replies survive the clear.
                replyProvider.deleteRequestReplies(requestReplies.getRequestId());
                otherReplyProvider.deleteRequestReplies(requestReplies.getRequestId());
            }
            if(replies.size()>0)
            {
                replyProvider.updateRequestReplies(replies);
            }
            if(comments.size()>0)
            {
                commentProvider.updateRequestComments(comments);
            }
            int[] replyIds=convertTo(delReplyIds);
            int[] commentIds=convertTo(delCommentIds);
            // Deleted reply ids go to whichever provider was chosen above, including the temporary
            // one.
            if(replyIds.length>0)
                replyProvider.deleteRequestReplies(replyIds);
            if(commentIds.length>0)
                commentProvider.deleteRequestComments(commentIds);
            // Users are written last, and duplicate user ids are not filtered out here.
            if(listUser.size()>0) {
                IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                dbUserProvider.updateUsers(listUser);
            }
        }
    }

    /**
     * requestId is stored exactly as given; the caller passes the entry's own request id. The
     * agreement, gratuity, role and department values are copied along with the standard fields.
     */
    public RequestReplyInfoImpl convertTo(RequestReplyInfo from, long requestId){
        RequestReplyInfoImpl to=new RequestReplyInfoImpl();
        to.setAttIds(from.getAttIds());
        to.setBaseId(from.getBaseId());
        to.setContent(from.getContent());
        to.setGlobalNo(from.getGlobalNo());
        to.setId(from.getId());
        to.setIsTop(from.getIsTop());
        to.setRefContent(from.getRefContent());
        to.setRefIds(from.getRefIds());
        to.setReplyTime(from.getReplyTime());
        to.setRequestId(requestId);
        to.setUserId(from.getUserId());
        to.setUpdateTime(from.getUpdateTime());
        to.setClient(from.getClient());
        to.setIsDel(from.getIsDel());
        to.agreement=from.agreement;
        to.gratuitymoney=from.gratuitymoney;
        to.gratuitynumber=from.gratuitynumber;

        to.setRoleName(from.roleName);
        to.setDepartName(from.departName);
        return to;
    }

    /**
     * replyId links the stored comment to its parent reply. The mapping matches the converter in
     * the comment listener.
     */
    public  RequestCommentInfoImpl convertTo(RequestCommentInfo from, int replyId){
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
     * Unboxes ids for the bulk delete calls. Empty input gives a zero-length array, which the
     * caller checks to skip the delete.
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
