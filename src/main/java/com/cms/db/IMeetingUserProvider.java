package com.cms.db;

import com.cms.db.model.MeetingUserInfoImpl;

import java.util.Collection;

/**
 * 日程用户的数据库接口
 *
 */
public interface IMeetingUserProvider {
    /**
     * 更新日程对应的用户
     * @param mu 日程用户实例
     * @return 大于0则是更新成功
     */
    int updateMeetingUser(MeetingUserInfoImpl mu);

    /**
     * 批量更新日程对应的用户
     * @param mus 日程用户实例列表
     * @return 大于0则是更新成功
     */
    int updateMeetingUsers(Collection<MeetingUserInfoImpl> mus);

    /**
     * 是否存在唯一的数据表示
     * @param meetingId 日程Id
     * @param userId 用户Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return true为存在
     */
    boolean existsMeetingUser(long meetingId, int userId, int roleId);

    /**
     * 获取唯一的数据表示
     * @param meetingId 日程Id
     * @param userId 用户Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return 唯一的数据表示(为获取到为null)
     */
    MeetingUserInfoImpl getSingleMeetingUser(long meetingId, int userId, int roleId);

    /**
     * 根据日程Id获取所有的日程用户数据
     * @param meetingId 日程Id
     * @return 日程用户数据
     */
    DbResult<MeetingUserInfoImpl> getMeetingUsers(long meetingId);

    /**
     * 根据日程Id获取所有的日程用户及用户名
     * @param meetingId 日程Id
     * @return 日程用户数据
     */
    DbResult<MeetingUserInfoImpl> getMeetingUsersAndUserNames(long meetingId);

    /**
     * 根据日程Id和角色Id获取日程用户
     * @param meetingId 日程Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return 日程用户数据
     */
    DbResult<MeetingUserInfoImpl> getMeetingUsers(long meetingId, int roleId);

    /**
     * 删除所有日程的该角色的用户
     * @param meetingId 日程Id
     * @param roleId 角色Id(传-1忽略条件)
     * @return 小于0才删除失败
     */
    int deleteMeetingUsers(long meetingId,int roleId);

    /**
     * 根据日程id删除所有的日程用户
     * @param mid 日程id
     * @return 小于0才删除失败
     */
    int deleteAllMeetingUser(long mid);

    /**
     * 根据日程id 用户id 角色id删除日程用户
     * @param mid 日程id
     * @param uid 用户id
     * @param rid 角色id
     * @return 小于0才删除失败
     */
    int deleteMeetingUser(long mid,int uid,int rid);
}
