package com.cms.db;

import com.cms.db.model.MeetingInfoImpl;

import java.util.Collection;

/**
 * 提供会议的数据库接口
 *
 */
public interface IMeetingProvider {
    /**
     * 添加或更新会议
     * @param info 会议实例
     * @return 大于0才是更新成功
     */
    int updateMeeting(MeetingInfoImpl info);

    /**
     * 批量添加或更新会议
     * @param infos 会议实例
     * @return 大于0才是更新成功
     */
    int updateMeetings(Collection<MeetingInfoImpl> infos);
    /**
     * 获取会议
     * @param uid 会议id
     * @return 会议
     */
    MeetingInfoImpl getMeetingById(long uid);

    /**
     * 会议是否存在
     * @param id 会议Id
     * @return true为存在
     */
    boolean existsMeeting(long id);

    /**
     * 获取最近的会议时间
     * @return 会议时间
     */
    String getMeetingMaxtime();

    /**
     * 获取最远的会议时间
     * @return 会议时间
     */
    String getMeetingMinTime();

    /**
     * 获取会议数量
     * @return 会议数量
     */
    int getMeetingCount();
    /**
     * 获取我的会议
     * @param userId 用户Id
     * @param keyword 搜索关键字
     * @param index 当前页码（从1开始）
     * @param count 每页的记录数
     * @return 会议列表
     */
    DbResult<MeetingInfoImpl> getMyMeetings(int userId, String keyword, int index, int count);

    /**
     * 删除所有会议
     */
    void deleteAll();
}
