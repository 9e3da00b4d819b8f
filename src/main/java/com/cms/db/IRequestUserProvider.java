package com.cms.db;

import com.cms.db.model.RequestUserInfoImpl;

import java.util.Collection;

/**
 * 协助需求的用户的数据库接口
 *
 */
public interface IRequestUserProvider {
    /**
     * 更新协助需求某个用户
     * @param ru 需求用户数据
     * @return 大于0才是更新成功
     */
    int updateRequestUser(RequestUserInfoImpl ru);

    /**
     * 批量更新协助需求用户
     * @param ru 需求用户数据列表
     * @return 大于0才是更新成功
     */
    int updateRequestUsers(Collection<RequestUserInfoImpl> ru);

    /**
     * 根据需求，用户和角色是否存在协助需求用户
     * @param requestId 需求Id
     * @param userId 用户Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return true为存在
     */
    boolean existsRequestUser(long requestId, int userId, int roleId);

    /**
     * 根据需求Id，用户Id和角色Id获取唯一的协助需求用户
     * @param requestId 需求Id
     * @param userId 用户Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return 唯一的协助需求用户数据
     */
    RequestUserInfoImpl getSingleRequestUser(long requestId, int userId, int roleId);

    /**
     * 根据需求Id获取所有的协助需求用户数据
     * @param requestId 需求Id
     * @return 协助需求用户数据
     */
    DbResult<RequestUserInfoImpl> getRequestUsers(long requestId);

    /**
     * 根据需求Id获取所有的协助需求用户及用户名
     * @param requestId 需求Id
     * @return 协助需求用户数据
     */
    DbResult<RequestUserInfoImpl> getRequestUsersAndUserNames(long requestId);

    /**
     * 根据需求Id和角色Id获取需求用户
     * @param requestId 需求Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return 协助需求用户
     */
    DbResult<RequestUserInfoImpl> getRequestUsers(long requestId, int roleId);

    /**
     * 删除所有需求的该角色的用户
     * @param requestId 需求Id(传-1忽略条件)
     * @param roleId 角色Id(传-1忽略条件)
     * @return 小于0才删除失败
     */
    int deleteRequestUsers(long requestId, int roleId);

    /**
     * 根据需求id删除所有的需求用户
     * @param rid 需求id
     * @return 小于0才删除失败
     */
    int deleteAllRequestUser(long rid);

    /**
     * 根据需求id 用户id 角色id删除需求用户
     * @param rid 需求id
     * @param uid 用户id
     * @param rid2 角色id
     * @return 小于0才删除失败
     */
    int deleteRequestUser(long rid,int uid,int rid2);
}
