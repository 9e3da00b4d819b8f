/*
 * Plain holder for one entry in a recent-conversations list: a peer or group ID, display name,
 * icon, unread count, last message text and time, whether the entry is a group, and the peer's sex
 * code. Unlike the table models beside it, it defines no table or column constants. toString
 * prints every field.
 */
package com.cms.db.model;

//获取最近会话列表的辅助实体类
public class ChatLastHistoryInfo {
    /**
     * historyId can be either a user's ID or a group's ID. Only isGroup tells which, so the ID
     * alone does not identify the conversation.
     */
    private int historyId;
    private String historyName;
    private String historyIcon;
    private int unreadCount;
    private String lastMessage;
    private String lastTime;
    // 是否是群会话
    private boolean isGroup;
    // 好友性别
    private int himSex;

    public String getHistoryIcon() {
        return historyIcon;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getHistoryName() {
        return historyName;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * The boolean accessors follow the isGroup/setGroup naming rather than getIsGroup/setIsGroup.
     */
    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setHistoryIcon(String historyIcon) {
        this.historyIcon = historyIcon;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public int getHimSex() {
        return himSex;
    }

    public void setHimSex(int himSex) {
        this.himSex = himSex;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so their boundaries show, while numeric and
        // boolean fields are printed bare.
        return "ChatLastHistoryInfo{" +
                "historyId=" + historyId +
                ", historyName='" + historyName + '\'' +
                ", historyIcon='" + historyIcon + '\'' +
                ", unreadCount=" + unreadCount +
                ", lastMessage='" + lastMessage + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", isGroup=" + isGroup +
                ", himSex=" + himSex +
                '}';
    }
}
