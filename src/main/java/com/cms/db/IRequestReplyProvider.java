package com.cms.db;

import com.cms.db.model.RequestReplyInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 提供需求回复的数据库接口
 *
 */
public interface IRequestReplyProvider {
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
    int updateRequestReply(RequestReplyInfoImpl reply);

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
    RequestReplyInfoImpl getRequestReplyById(int replyId);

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
    RequestReplyInfoImpl getRequestReplyAndUserById(int replyId);

    /**
     * 获取回复列表的数据表示
     * @param sql
     * @return
     */
    List<RequestReplyInfoImpl> getRequestReplies(String sql);

    /**
     * 获取回复列表的数据表示
     * @param requestId 需求id
     * @param count
     * @return 回复实例的数据表示列表
     */
    DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,int count);

    /**
     * 获取回复列表的数据表示
     * @param requestId 需求id
     * @param index
     * @param count
     * @return 回复实例的数据表示列表
     */
    DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,int index,int count);
    /**
     * 获取回复列表的数据表示
     * @param requestId 需求id
     * @param commentId 评论id(>0:根据评论id大于最进id的所有数据, ==0:主程id=0的所有数据)
     * @param userId
     * @param index
     * @param count
     * @param desc true:id递减, false: id递增
     * @return 回复实例的数据表示列表
     */
    DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,int commentId,int userId,int index, int count, boolean desc);
    
    /**
     * 根据需求id范围号，获取回复列表
     * @param requestId 需求id
     * @param rid 范围id
     * @param userId
     * @param index
     * @param count
     * @param desc true:id递减, false: id递增
     * @param isPublic
     * @return 回复实例的数据表示列表
     */
    DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,int rid,int userId,int index, int count, boolean desc,int isPublic);

    /**
     * 获取需求下所有置顶的回复
     * @param uid 需求Id
     * @return 回复列表
     */
    DbResult<RequestReplyInfoImpl> getTopRequestReplies(long uid);

    /**
     * 批量更新回复
     * @param replies
     * @return 大于0才是更新成功
     */
    int updateRequestReplies(Collection<RequestReplyInfoImpl> replies);

    /**
     * 删除匹配需求Id的所有回复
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
     * 删除匹配需求Id的所有回复
     * @param id
     * @return
     */
    int deleteRequestReplies(long id);

    /**
     * 获取最近的所有回复历史的id
     * @param uid 需求id
     * @param userId 用户id
     * @param count 获取数量 0-小于1000 最大1000 大于1000获取全部。
     * @return
     */
    List<Integer> getRequestReplyIdsBy(long uid, int userId, int count);
}
