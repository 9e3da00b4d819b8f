package com.cms.db;

import com.cms.db.model.MeetingReplyInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 提供日程回复的数据库接口
 *
 */
public interface IMeetingReplyProvider {
    /**
     * 获取最近的的ReplyId
     * @return replayId
     */
    int getMaxReplyId(long uid);

    /**
     * 获取最近的ReplyId和最近的的CommentId
     * @return replayId&commentId
     */
    int[] getMaxReplyAndCommentId(long uid);

    /**
     * 获取最远的的replayId
     * @return replayId
     */
    int getMinReplyId(long uid);
    /**
     * 获取最近的回复时间
     * @return 回复时间
     */
    String getMaxReplyTime(long uid);

    /**
     * 获取最远的回复时间
     * @return 回复时间
     */
    String getMinReplyTime(long uid);
    /**
     * 更新回复,置顶以及详情内容
     * @param reply
     * @return
     */
    int updateRequestReply(MeetingReplyInfoImpl reply);

    /**
     * 删除以及实例
     * @param replyId
     * @return
     */
    int deleteRequestReply(int replyId);

    /**
     * 获取唯一回复实例的数据表示
     * @param replyId
     * @return
     */
    MeetingReplyInfoImpl getRequestReplyById(int replyId);

    /**
     * 是否已经存在某个回复
     * @param replyId
     * @return
     */
    boolean existsRequestReply(int replyId);

    /**
     * 获取回复实例以及对应的用户实例的数据表示
     * @param replyId
     * @return
     */
    MeetingReplyInfoImpl getRequestReplyAndUserById(int replyId);

    /**
     * 获取回复列表的数据表示
     * @param sql
     * @return
     */
    List<MeetingReplyInfoImpl> getRequestReplies(String sql);

    /**
     * 获取回复列表的数据表示
     * @param meetingId 日程id
     * @param index
     * @param count
     * @return 回复实例的数据表示列表
     */
    DbResult<MeetingReplyInfoImpl> getRequestReplies(long meetingId, int index, int count);

    /**
     * 获取最新的回复列表的数据表示
     * @param meetingId 日程Id
     * @param replyId 回复Id
     * @param userId
     * @param index 总是传1
     * @param count 每次获取的最大数
     * @param desc 总是传true
     * @return 回复列表的数据表示
     */
    DbResult<MeetingReplyInfoImpl> getRequestReplies(long meetingId, int replyId, int userId, int index, int count, boolean desc);

    /**
     * 获取日程下所有置顶的回复
     * @param uid 日程Id
     * @return 回复列表
     */
    DbResult<MeetingReplyInfoImpl> getTopRequestReplies(long uid);

    /**
     * 批量更新回复
     * @param replies
     * @return 大于0才是更新成功
     */
    int updateRequestReplies(Collection<MeetingReplyInfoImpl> replies);

    /**
     * 删除匹配日程Id的所有回复
     * @param uids
     * @return
     */
    int deleteRequestReplies(int...uids);

    /**
     * 删除所有的相关回复
     * @param id
     * @return
     */
    int deleteAllSameBaseIdReplies(int id);
    /**
     * 删除匹配日程Id的所有回复
     * @param id
     * @return
     */
    int deleteRequestReplies(long id);

    /**
     * 获取最近的所有回复历史的id
     * @param uid 日程id
     * @param userId 用户id
     * @param count 获取数量 0-小于1000 最大1000 大于1000获取全部。
     * @return
     */
    List<Integer> getRequestReplyIdsBy(long uid, int userId, int count);
}
