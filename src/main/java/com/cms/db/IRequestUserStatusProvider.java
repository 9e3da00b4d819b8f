/*
 * Declares storage operations for user status records keyed by an int user id: add, update, look
 * up, count, list and delete.
 */
package com.cms.db;

import com.cms.db.model.RequestUserStatusInfoImpl;

/**
 * 处理当前登录用户的数据库接口
 *
 */
public interface IRequestUserStatusProvider {

    /**
     * 添加当前用户并更改登录状态
     * @param rus
     * @return
     */
    public int addUserStatus(RequestUserStatusInfoImpl rus);

    public int updateUserStatus(RequestUserStatusInfoImpl rus);

    /**
     * 获取所有用户
     * @return
     */
    public DbResult<RequestUserStatusInfoImpl> getUserStatus();

    /**
     * 获取记录总数
     * @return
     */
    public int getRecordCount();

    /**
     * Looks up by user id alone, the same key used by getUserStatusById and deleteUserStatus(int).
     */
    public boolean existsUserStatus(int userId);

    /**
     * 根据用户id获取用户实例
     * @param userId
     * @return
     */
    public RequestUserStatusInfoImpl getUserStatusById(int userId);

    public int deleteUserStatus(int userId);

    /**
     * Takes no user id, unlike the overload above.
     */
    public int deleteUserStatus();
}
