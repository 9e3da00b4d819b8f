package com.cms.db;

import com.cms.db.model.MessageInfoImpl;

import java.util.List;

/**
 * 消息数据库接口
 *
 */
public interface IMessageProvider {

    /**
     * 查看一对用户之间的消息是否存在
     * @param compare 要对比的用户
     * @param ext ext
     */
    List<MessageInfoImpl> find(int compare, int ext);

    /**
     * 显示消息聊天记录的列表数据 负数为自己发的 正数为收到的
     * @param from 自己发出聊天人
     * @param to 收到的聊天人
     * @param page 当前页
     * @param count 每页数据总数
     * @return 消息数据
     */
    List<MessageInfoImpl> getScrollData(int from,int to,int page,int count);

    /**
     * 显示消息聊天记录的列表数据 负数为自己发的 正数为收到的
     * @param original 自己发出聊天人
     * @param gid 组id
     * @param page 当前页
     * @param count 每页数据总数
     * @return 消息数据
     */
    List<MessageInfoImpl> getGroupScrollData(int original,int gid,int page,int count);
    /**
     * 显示消息聊天记录的列表数据
     * @param from 自己发出聊天人
     * @param to 收到的聊天人
     * @return 消息数据
     */
    List<MessageInfoImpl> getUnReadData(int from,int to);

    /**
     * 本地删除
     * @param from 当前登录用户
     * @param to 选定用户
     * @return 消息数据
     */
    int deleteUser(int from,int to);

    /**
     * 删除所有
     */
    int deleteAll();

    /**
     * 本地删除群管
     * @param from 选定群组
     * @return 消息数据
     */
    int deleteGroupChats(int from);

    /**
     * 标记未读信息为已读
     * @param from 当前登录用户
     * @param to 选定用户
     * @return 消息数据
     */
    int signRead(int from,int to);

    /**
     * 获取最大的时间
     * @param from 当前登录用户
     * @param to 选定用户
     * @return 实际上获得最大的时间
     */
    String getMaxTime(int from,int to);

    /**
     * 消息统计
     * @param from 当前登录用户
     * @param to 选定用户
     * @return 实际上获得虚拟单位消息总数
     */
    int getCounts(int from,int to);

    /**
     * 群组消息统计
     * @param original 当前登录用户
     * @param gid 选定群组
     * @return 实际上获得群组消息总数
     */
    int getGroupCounts(int original,int gid);

    /**
     * 聊天消息统计
     * @return 消息总数
     */
    int getAllCounts();

    /**
     * 保存
     */
    long save(MessageInfoImpl impl);

    /**
     * 保存
     */
    int saveMsgs(List<MessageInfoImpl> impls);

    /**
     * 更新聊天记录表状态
     */
    int updateMsg(MessageInfoImpl impl);

    /**
     * 更新聊天记录表状态
     */
    int updateMsgs(List<MessageInfoImpl> impls);
}
