/*
 * Declares storage for society post comments (SocietyCommentInfoImpl): a global time range,
 * listing by threadId, lookup by id, saves and deletes.
 */
package com.cms.db;

import com.cms.db.model.SocietyCommentInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * Description:帖子评论的接口
 */
public interface ISocietyCommentProvider {

    /**
     * Takes no thread filter and returns the time as a String.
     */
    String getMinTime();

    String getMaxTime();

    List<SocietyCommentInfoImpl> getAllSocietyComments(int threadId);

    SocietyCommentInfoImpl getSocietyCommentInfoById(int id);

    int updateSocietyComment(SocietyCommentInfoImpl societyComment);

    int updateSocietyComments(Collection<SocietyCommentInfoImpl> societyComments);

    int deleteForumComments(int... comentIds);

}
