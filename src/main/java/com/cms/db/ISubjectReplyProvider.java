/*
 * Declares reply operations for subjects, following the seek-help reply contract but adding
 * replyType to the full paged read and adding a reply-and-user lookup.
 */
package com.cms.db;

import com.cms.db.model.SubjectReplyInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 基类接口
 * * 不要使用这个接口，采用子类接口对于所有的接口你都要实现
 * * 采用子类接口获得子接口对于指定表的操作
 */
public interface ISubjectReplyProvider {
    boolean existsRequestReply(int id);

    SubjectReplyInfoImpl getRequestReplyById(int id);

    SubjectReplyInfoImpl getRequestReplyAndUserById(int id);

    /**
     * Takes the window, the id bounds, the ASC flag and a replyType in one call.
     */
    DbResult<SubjectReplyInfoImpl> getRequestReplies(long id, int start, int count, int minId, int maxId, boolean ASC,
                                                     int replyType);

    DbResult<SubjectReplyInfoImpl> getRequestReplies(long id, int start, int count);

    List<SubjectReplyInfoImpl> getRequestReplies(String time);

    List<Integer> getRequestReplyIdsBy(long id, int start, int count);

    DbResult<SubjectReplyInfoImpl> getTopRequestReplies(long id);

    int getMaxReplyId(long subjectId);

    int getMinReplyId(long subjectId);

    String getMaxReplyTime(long subjectId);

    String getMinReplyTime(long subjectId);

    /**
     * Returns an int array that callers read by position.
     */
    int[] getMaxReplyAndCommentId(long subjectId);

    int updateRequestReply(SubjectReplyInfoImpl info);

    int updateRequestReplies(Collection<SubjectReplyInfoImpl> info);

    /**
     * A single int argument widens to long and resolves here before the varargs delete is tried,
     * so deleting one reply id needs deleteRequestReply instead.
     */
    int deleteRequestReplies(long subjectId);

    int deleteRequestReply(int id);

    int deleteRequestReplies(int... ids);

    /**
     * 逻辑删除同一级别的数据 二级回复无效
     *
     * @param replyOrRewardId 同一级别的标志，请审慎使用这里标志只能是replyId 以rewardId以replyOrRewardId
     * @return 删除的条数
     */
    int deleteAllSameBaseIdReplies(int replyOrRewardId);
}
