package com.cms.db;

import com.cms.db.model.TaskAlertUserInfoImpl;

import java.util.Collection;
import java.util.List;

/**
 * 提醒人
 */
public interface ITaskAlertUserProvider {

    /**
     * 是否提醒人
     *
     * @param id      requestId
     * @param userId  userId
     * @param alertKey TaskAlertUserInfoImpl.UserTypeTask
     * @return
     */
    boolean existsTaskAlertUser(long id, int userId, String alertKey);

    /**
     * 获得提醒人
     *
     * @param id      id
     * @param userId  userId
     * @param alertKey UserType
     * @return
     */
    TaskAlertUserInfoImpl getTaskAlertUser(long id, int userId, String alertKey);

    /**
     * @param id id
     * @return
     */
    DbResult<TaskAlertUserInfoImpl> getTaskAlertUsers(long id);

    /**
     * getTaskAlertUsersAndUserName
     *
     * @param id id
     * @return
     */
    List<TaskAlertUserInfoImpl> getTaskAlertUsersAndUserName(long id);

    /**
     * 获取指定Task的指定用户（负责人或者参与人）
     *
     * @param id      指定Task的id
     * @param keyword 指定UserType为负责人或者参与人
     * @return
     */
    List<TaskAlertUserInfoImpl> getTaskAlertUsersAndUserName(long id, String keyword);

    /**
     * 更新提醒人
     *
     * @param info info
     * @return
     */
    int updateTaskAlertUser(TaskAlertUserInfoImpl info);

    /**
     * 更新提醒人Collection
     *
     * @param info info
     * @return
     */
    int updateTaskAlertUsers(Collection<TaskAlertUserInfoImpl> info);

    /**
     * 删除提醒人
     *
     * @param id      id
     * @param userId  userId
     * @param alertKey TaskAlertUserInfoImpl.UserTypeTask
     * @return
     */
    int deleteTaskAlertUser(long id, int userId, String alertKey);

    /**
     * 删除提醒人
     *
     * @param id id
     * @return
     */
    int deleteTaskAlertUsers(long id);
}
