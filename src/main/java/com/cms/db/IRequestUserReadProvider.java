package com.cms.db;

import com.cms.db.model.RequestUserReadInfoImpl;

/**
 * Read records are addressed only by the request id and user id pair. Every lookup and delete uses
 * that pair, so one record per pair is expected.
 */
public interface IRequestUserReadProvider {
    /**
     * 更新某个已读记录
     * @param rur 需求已读用户数据
     * @return 大于0表示更新成功
     */
    public int updateRequestUserRead(RequestUserReadInfoImpl rur);

    /**
     * 根据需求Id和用户Id删除某个已读记录
     * @param requestId 需求Id
     * @param userId 用户Id
     * @return 大于0表示删除成功
     */
    public int deleteRequestUserRead(long requestId, int userId);

    /**
     * 根据需求Id和用户Id数据判断
     * @param requestId 需求Id
     * @param userId 用户Id
     * @return true为存在
     */
    public boolean existsRequestUserRead(long requestId, int userId);

    /**
     * 根据需求Id和用户Id获取某个已读用户数据
     * @param requestId 需求Id
     * @param userId 用户Id
     * @return 已读用户数据
     */
    public RequestUserReadInfoImpl getRequestUserRead(long requestId, int userId);
}
