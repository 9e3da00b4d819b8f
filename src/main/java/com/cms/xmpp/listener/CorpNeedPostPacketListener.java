/*
 * Stores the post list carried by a post packet, together with the comments under each post and
 * the users who wrote them. saveSubjects walks the posts of the first packet item. For each post
 * it upserts that post's live comments at once, collects the ids of comments flagged deleted, and
 * records author details from both the comments and the post. After the loop it deletes the
 * collected comment ids, then upserts all posts in one call. Last, it upserts the gathered user
 * records through an IUserProvider obtained from DBHelper.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.model.CorpNeedPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpNeedCommentProviderImpl;
import com.cms.db.provider.CorpNeedPostProviderImpl;
import com.cms.xmpp.packet.CorpNeedPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 激活企业品牌所需要的帖子列表
 * 
 * 
 */
public class CorpNeedPostPacketListener implements PacketListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof CorpNeedPostPacket) {
            saveSubjects((CorpNeedPostPacket) packet);
        }
    }

    private void saveSubjects(CorpNeedPostPacket packet) {

        if (packet.getItemCount() > 0) {
            ForumPostsInfo postsInfo = packet.getItems().get(0);
            List<ForumPostInfo> gs = postsInfo.getPostInfos();
            // The user provider and user list are set up before the emptiness check. Users are
            // collected only inside the loop, so an empty post list writes no users.
            IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
            if (gs.size() > 0) {
                List<CorpNeedPostInfoImpl> postList = new ArrayList<CorpNeedPostInfoImpl>();
                List<Integer> delIds = new ArrayList<Integer>();
                List<Integer> comDelIds = new ArrayList<Integer>();
                // One comment provider serves both the per-post updates and the batch delete after
                // the loop.
                CorpNeedCommentProviderImpl commProvider = new CorpNeedCommentProviderImpl();
                for (ForumPostInfo entry : gs) {

                    List<CorpNeedCommentInfoImpl> commList = new ArrayList<CorpNeedCommentInfoImpl>();
                    List<ForumCommentInfo> coms = entry.getCommentInfos();

                    for (ForumCommentInfo c : coms) {
                        // A comment with isdel 1 contributes only its id. It is neither stored nor
                        // recorded as a user.
                        if (c.getIsdel() == 1) {
                            comDelIds.add(c.getCommentid());
                            continue;
                        }
                        commList.add(convertTo(c));
                        // Each live comment also yields a user record built from the author fields
                        // in the comment. The same user can appear several times in listUser, with
                        // one entry per comment or post.
                        UserInfoImpl uii = new UserInfoImpl();
                        uii.setAvatar(c.getAvatar());
                        uii.setUserId(c.getUserid());
                        uii.setSex(c.getSex());
                        uii.setUserName(c.getUserName());
                        listUser.add(uii);
                    }

                    if (commList.size() > 0) {
                        commProvider.updateForumComments(commList);
                    }
                    // Posts are added regardless of their isdel flag, so posts are upserted
                    // whatever that flag holds.
                    postList.add(convertTo(entry));
                    UserInfoImpl uii = new UserInfoImpl();
                    uii.setAvatar(entry.getAvatar());
                    uii.setUserId(entry.getUserid());
                    uii.setSex(entry.getSex());
                    uii.setUserName(entry.getUserName());
                    listUser.add(uii);
                }
                CorpNeedPostProviderImpl postProvider = new CorpNeedPostProviderImpl();
                // The order after the loop is comment deletes, then post upserts. Comment upserts
                // already happened per post, so a comment id that is both live and deleted in one
                // packet is removed.
                if (comDelIds.size() > 0) {
                    int[] delGroupIds = convertTo(comDelIds);
                    commProvider.deleteForumComments(delGroupIds);
                }
                if (postList.size() > 0) {
                    postProvider.updateForumPosts(postList);
                }
                if (delIds.size() > 0) {
                    convertTo(delIds);
                }
            }
            if (listUser.size() > 0) {
                dbUserProvider.updateUsers(listUser);
            }

        }
    }

    private CorpNeedPostInfoImpl convertTo(ForumPostInfo from) {
    	CorpNeedPostInfoImpl to = new CorpNeedPostInfoImpl();
        to.setAttachmentids(from.getAttachmentids());
        to.setClient(from.getClient());
        to.setContents(from.getContents());
        to.setCreatedate(from.getCreatedate());
        to.setGlobalno(from.getGlobalno());
        to.setIsdel(from.getIsdel());
        to.setPostId(from.getPostId());
        to.setThreadId(from.getThreadId());
        to.setUpdatetime(from.getUpdatetime());
        to.setUserid(from.getUserid());
        return to;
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
     * Unboxes the ids, in the same order, into the int array that the provider's delete call
     * takes.
     */
    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;

    }
}
