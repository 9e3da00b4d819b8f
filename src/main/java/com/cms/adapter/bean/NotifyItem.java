/*
 * Holds one push notification as listed to a user: title, time window, sender and recipient,
 * delivery type and range, client, read counts and display texts. Fields are package-private and
 * exposed through getters and setters that copy values unchanged, so classes in the same package
 * can also set fields directly. RT, TS and NotifyStateText are display strings kept beside the
 * numeric counts and state they describe, and nothing here keeps the two in step.
 */
package com.cms.adapter.bean;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the JVM derives one from the class shape;
 * adding or removing members changes it and older serialized copies then fail to load.
 */
public class NotifyItem implements Serializable{

    int NotifyId;
    /** 推送标题*/
    String Title;
    String UpdateTime;
    String StartTime;
    String EndTime;
    /**添加人ID*/
    int AddUerId;
    String AddUserName;
    
    String ToUserName;
    int ToUserId;
    
    /**接收人数*/
    int ToUserCount;
    
    /**新的推送内容*/
    int NewMsg;
    /**已读*/
    int NotifyFlg;

    /**推送类型 1为呈现 2为弹出*/
    int NotifyType;
    
    /**推送范围 1为群组 2为人员  Notifytoid为群组或用户id列表*/
    int NotifyRange;
    /**客户端类型 0安卓,1iphone ,10会议web，11pad*/
    int Client;
    /**描述：左侧标题（包含标注）*/
    String RT;
    /**已读 数量*/
    int RS;
    /**未读 数量*/
    int UR;
    /**右侧时间*/
    String TS;
    /**
     * An int flag rather than a boolean; any value is stored, and getIsHaveTag returns it
     * unchanged.
     */
    int IsHaveTag;
    /**显示 已读未读文动+字描*/
    String NotifyStateText;
    /** 推送状态 NotifyState 1未下载 2已下载未查看 3已查看*/
    int NotifyState;
    
    int Sex;
    String Avatar;
    public int getNotifyId() {
        return NotifyId;
    }
    public void setNotifyId(int notifyId) {
        NotifyId = notifyId;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getUpdateTime() {
        return UpdateTime;
    }
    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
    public String getStartTime() {
        return StartTime;
    }
    public void setStartTime(String startTime) {
        StartTime = startTime;
    }
    public String getEndTime() {
        return EndTime;
    }
    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
    public int getAddUerId() {
        return AddUerId;
    }
    public void setAddUerId(int addUerId) {
        AddUerId = addUerId;
    }
    public String getAddUserName() {
        return AddUserName;
    }
    public void setAddUserName(String addUserName) {
        AddUserName = addUserName;
    }
    /**
     * Nothing links ToUserId and ToUserName to ToUserCount; each is set on its own.
     */
    public int getToUserId() {
        return ToUserId;
    }
    public void setToUserId(int toUserId) {
        ToUserId = toUserId;
    }
    public String getToUserName() {
        return ToUserName;
    }
    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }
    public int getToUserCount() {
        return ToUserCount;
    }
    public void setToUserCount(int toUserCount) {
        ToUserCount = toUserCount;
    }
    public int getNewMsg() {
        return NewMsg;
    }
    public void setNewMsg(int newMsg) {
        NewMsg = newMsg;
    }
    public int getNotifyFlg() {
        return NotifyFlg;
    }
    public void setNotifyFlg(int notifyFlg) {
        NotifyFlg = notifyFlg;
    }
    public int getNotifyType() {
        return NotifyType;
    }
    public void setNotifyType(int notifyType) {
        NotifyType = notifyType;
    }
    public int getNotifyRange() {
        return NotifyRange;
    }
    public void setNotifyRange(int notifyRange) {
        NotifyRange = notifyRange;
    }
    /**
     * Client codes are kept as raw ints; no mapping to platform names happens here.
     */
    public int getClient() {
        return Client;
    }
    public void setClient(int client) {
        Client = client;
    }
    public String getRT() {
        return RT;
    }
    public void setRT(String rT) {
        RT = rT;
    }
    /**
     * RS and UR are independent ints; their sum is not checked against ToUserCount, so a display
     * built from them must not assume it matches.
     */
    public int getRS() {
        return RS;
    }
    public void setRS(int rS) {
        RS = rS;
    }
    public int getUR() {
        return UR;
    }
    public void setUR(int uR) {
        UR = uR;
    }
    public String getTS() {
        return TS;
    }
    public void setTS(String tS) {
        TS = tS;
    }
    public int getIsHaveTag() {
        return IsHaveTag;
    }
    public void setIsHaveTag(int isHaveTag) {
        IsHaveTag = isHaveTag;
    }
    public String getNotifyStateText() {
        return NotifyStateText;
    }
    public void setNotifyStateText(String notifyStateText) {
        NotifyStateText = notifyStateText;
    }
    /**
     * Returns the stored code as is; codes outside the listed three are neither mapped nor
     * rejected, and NotifyStateText is not updated when this changes.
     */
    public int getNotifyState() {
        return NotifyState;
    }
    public void setNotifyState(int notifyState) {
        NotifyState = notifyState;
    }
    public int getSex() {
        return Sex;
    }
    public void setSex(int sex) {
        Sex = sex;
    }
    public String getAvatar() {
        return Avatar;
    }
    public void setAvatar(String avatar) {
        Avatar = avatar;
    }
    
}
