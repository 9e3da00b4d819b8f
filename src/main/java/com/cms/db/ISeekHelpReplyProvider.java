/*
 * Declares the reply operations shared by the seek-help reply stores: lookups, paged reads keyed
 * by a long request id, id and time bounds, top-reply removal, saves and deletes.
 */
package com.cms.db;

import com.cms.db.model.SeekHelpReplyInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 基类接口
 * * 不要使用这个接口，采用子类接口对于所有的接口你都要实现
 * * 采用子类接口获得子接口对于指定表的操作
 */
public interface ISeekHelpReplyProvider {
    boolean existsSeekHelpReply(int id);

    SeekHelpReplyInfoImpl getSeekHelpReplyById(int id);

    /**
     * Unlike its overloads, this returns one record and takes an int; a single long argument has
     * no matching overload.
     */
    SeekHelpReplyInfoImpl getSeekHelpReplies(int commentid);

    /**
     * Takes the window (start, count), the id bounds (minId, maxId) and the ASC ordering flag in
     * one call; the shorter overloads below drop some of these.
     */
    DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long id, int start, int count, int minId, int maxId, boolean ASC);

    /**
     * @param id
     * @param start
     * @param count
     * @param minId
     * @param maxId
     * @param ASC
     * @return 该接口和getSeekHelpReplies的区别是增加了判断IsDelete,false的不查询
     */
    DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies_NotIncludeDel(long id, int start, int count, int minId, int maxId, boolean ASC);

    DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long id, int count);

    DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long id, int start, int count);

    List<SeekHelpReplyInfoImpl> getSeekHelpReplies(String time);

    List<Integer> getSeekHelpReplyIdsBy(long id, int start, int count);

    DbResult<SeekHelpReplyInfoImpl> getTopSeekHelpReplies(long id);

    int getMaxReplyId(long helprequestId);

    int getMinReplyId(long helprequestId);

    String getMaxReplyTime(long helprequestId);

    String getMinReplyTime(long helprequestId);

    int[] getMaxReplyAndCommentId(long helprequestId);

    /**
     * 去掉置顶
     *
     * @param helprequestId
     * @return
     */
    int deleteSeekHelpTopFromReply(int helprequestId);

    int updateSeekHelpReply(SeekHelpReplyInfoImpl info);

    int updateSeekHelpReplies(Collection<SeekHelpReplyInfoImpl> info);

    /**
     * A single int argument widens to long and resolves here before the varargs delete is
     * considered, so deleting one reply by id needs deleteSeekHelpReply.
     */
    int deleteSeekHelpReplies(long helprequestId);

    int deleteSeekHelpReply(int id);

    int deleteSeekHelpReplies(int... ids);

    /**
     * 逻辑删除同一级别的数据 二级回复无效
     *
     * @param replyOrRewardId 同一级别的标志，请审慎使用这里标志只能是replyId 以rewardId以replyOrRewardId
     * @return 删除的条数
     */
    int deleteAllSameBaseIdReplies(int replyOrRewardId);
}
