/*
 * Converts hot and newest forum subjects from packet models into database models and writes them
 * through providers obtained from DBHelper; each subject carries its posts and each post carries
 * its comments. saveSubjects reads the first packet item and runs parseSubjectPosts once on its
 * hot subjects and once on its newest subjects. Within a batch, comments are written per post as
 * soon as that post is converted, and posts are written per subject. Subjects are written together
 * only after every subject has been walked, so child rows are stored before their subject.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumSubjectPostProvider;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;
import com.cms.xmpp.packet.CorpNeedHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 激活企业品牌时所需要的热点最新帖子
 * 
 * 
 */
public class CorpNeedHotNewSubjectPacketListener implements PacketListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof CorpNeedHotNewSubjectPacket) {
        }
    }

    private void saveSubjects(CorpNeedHotNewSubjectPacket packet) {
        // Only the first item is read. The hot list and the newest list are handled independently,
        // so a subject that appears in both is written twice.
        if (packet.getItemCount() > 0) {
            ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
            List<ForumHotNewSubjectInfo> gs = subjectsInfo.getHotSubjectInfos();
            if (gs.size() > 0) {
                parseSubjectPosts(gs);
            }
            gs = subjectsInfo.getSubjectInfos();
            if (gs.size() > 0) {
                parseSubjectPosts(gs);
            }
        }
    }

    private void parseSubjectPosts(List<ForumHotNewSubjectInfo> gs) {

        List<ForumSubjectInfoImpl> subjectList = new ArrayList<ForumSubjectInfoImpl>();
        // The providers are looked up once per call and shared by every subject in the batch.
        IForumSubjectPostProvider subjectPostProvider = DBHelper.getInstance().getProvider(
                IForumSubjectPostProvider.class);
        IForumCommentProvider commProvider = DBHelper.getInstance().getProvider(IForumCommentProvider.class);
        // No isDel filtering happens here. Every subject, post and comment is written as received,
        // with its delete flag carried along in the data.
        for (ForumHotNewSubjectInfo entry : gs) {

            subjectList.add(convertTo(entry));

            List<ForumSubjectPostInfoImpl> postList = new ArrayList<ForumSubjectPostInfoImpl>();
            List<ForumPostInfo> postInfos = entry.getPostInfos();
            for (ForumPostInfo pi : postInfos) {
                postList.add(converPost(pi));

                // A fresh comment list per post keeps each update call limited to that post's
                // comments.
                List<ForumCommentInfoImpl> commList = new ArrayList<ForumCommentInfoImpl>();
                List<ForumCommentInfo> coms = pi.getCommentInfos();
                for (ForumCommentInfo c : coms) {
                    commList.add(convertComme(c));
                }

                if (commList.size() > 0) {
                    commProvider.updateForumComments(commList);
                }
            }

            if (postList.size() > 0) {
                subjectPostProvider.updateForumSubjectPosts(postList);
            }
        }
        // The subject provider is fetched only after all posts and comments are written. The
        // subject write is skipped when the list is empty.
        IForumSubjectProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
        if (subjectList.size() > 0) {
            sectionProvider.updateForumSubjects(subjectList);
        }
    }

    private ForumSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
        ForumSubjectInfoImpl to = new ForumSubjectInfoImpl();
        to.setAttachmentids(from.getAttachmentids());
        to.setContent(from.getContent());
        to.setCreateDate(from.getCreateDate());
        to.setForumId(from.getForumId());
        to.setIsDel(from.getIsDel());
        to.setIsTop(from.getIsTop());
        to.setLastPostMan(from.getLastPostMan());
        to.setLookNum(from.getLookNum());
        to.setMaxTime(from.getMaxTime());
        to.setMinTime(from.getMinTime());
        to.setPostNum(from.getPostNum());
        to.setTheradId(from.getTheradId());
        to.setTitle(from.getTitle());
        to.setUpdateTime(from.getUpdateTime());
        to.setUserId(from.getUserId());
        return to;
    }

    /**
     * Copies the post fields one to one. The post's comments are converted separately by the
     * caller.
     */
    private ForumSubjectPostInfoImpl converPost(ForumPostInfo from) {
        ForumSubjectPostInfoImpl to = new ForumSubjectPostInfoImpl();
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

    /**
     * Maps the packet's createtime to the model's create date. The other fields keep matching
     * names.
     */
    private ForumCommentInfoImpl convertComme(ForumCommentInfo from) {
        ForumCommentInfoImpl to = new ForumCommentInfoImpl();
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

    private int[] convertTo(List<Integer> from) {
        int[] to = new int[from.size()];
        for (int i = 0; i < from.size(); i++) {
            to[i] = from.get(i);
        }
        return to;
    }
}
