/*
 * Declares storage for members of chat groups (SeaChatMessageGroupUserInfoImpl). A single member
 * is addressed by the pair of groupId and id, while the remark-name update and the max-update-time
 * query take one id.
 */
package com.cms.db;

import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * 用户缓存基础service
 */
public interface ISeaChatMessageGroupUserProvider {


    /**
     * 获取群聊天用户
     */
    DbResult<SeaChatMessageGroupUserInfoImpl> getChatMessageGroupUserInfoImpls();

    /**
     * 查询指定群聊天用户
     */
    SeaChatMessageGroupUserInfoImpl getChatMessageGroupUserInfoImpl(int groupId, int id);

    /**
     * 更新群聊天用户
     */
    int updateSeaChatMessageGroupUserInfoImpl(
            SeaChatMessageGroupUserInfoImpl chatMessageGroupUserInfoImpl);


    /**
     * 删除群聊天用户
     */
    int deleteChatMessageGroupUserInfoImpl(int groupId, int id);

    /**
     * 删除所有群成员
     */
    int deleteAllChatMessageGroupUserInfoImpls();

    /**
     * 删除所有群成员
     */
    int deleteChatMessageGroupUserInfoImpls(int groupId);

    int updateGroupUserRemarkName(int id, String remarkname);

    int updateChatMessageGroupUserInfos(
            Collection<SeaChatMessageGroupUserInfoImpl> chatMessageGroupUserInfoImpls);

    String getMaxGroupUserUpdateTime(int id);

    /**
     * Results come in a LinkedHashMap keyed by Integer, so iteration follows insertion order
     * rather than key order.
     */
    LinkedHashMap<Integer, SearchResultInfo.SearchResultItemInfo> getGroupUsersByKeyword(String keyword);

    int getChatMessageGroupUserInfoCount(int groupId);

    /**
     * Same return type as the no-argument listing, narrowed to one groupId.
     */
    DbResult<SeaChatMessageGroupUserInfoImpl> getChatMessageGroupUserInfoImpls(int groupId);
}
