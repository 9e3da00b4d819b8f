package com.cms.db;

import com.cms.db.model.RequestTagInfoImpl;

import java.util.Collection;

/**
 * 需求的自定义标签的数据库接口
 *
 */
public interface IRequestTagProvider {
    /**
     * 更新某个标签
     * @param tag 需求标签数据
     * @return 大于0更新成功
     */
    int updateRequestTag(RequestTagInfoImpl tag);

    /**
     * 批量更新标签
     * @param tags 需求标签
     * @return 大于0标识更新成功
     */
    int updateRequestTags(Collection<RequestTagInfoImpl> tags);

    /**
     * 根据需求Id和用户Id删除所有的本地标签
     * @param requestId 需求Id
     * @param userId 用户Id
     * @return 大于0标识删除成功
     */
    int deleteRequestTags(long requestId, int userId);

    /**
     * 批量根据标签Id删除标签
     * @param tagIds 自定义标签Id数组
     * @return 大于0标识删除成功
     */
    int deleteRequestTags(int... tagIds);

    /**
     * 根据标签Id删除某个标签
     * @param tagId 自定义标签Id
     * @return 大于0标识删除成功
     */
    int deleteRequestTag(int tagId);

    /**
     * 是否存在该标签
     * @param tagId
     * @return True标识存在
     */
    boolean existsRequestTag(int tagId);

    /**
     * 批量获取需求标签
     * @param requestId
     * @param userId
     * @return 标签数据
     */
    DbResult<RequestTagInfoImpl> getRequestTags(long requestId, int userId);

    /**
     * 根据标签Id获取某个自定义标签
     * @param tagId 标签
     * @return 标签数据
     */
    RequestTagInfoImpl getRequestTagById(int tagId);
}
