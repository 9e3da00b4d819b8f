/*
 * Carries one record of a user claiming a red packet: who, when, how much and from which source,
 * plus three public display flags. The fields with accessors keep their capitalised names as they
 * stand, while best, notGrab and numTimes have no accessors and are read and written directly.
 */
package com.cms.bean;

/**
 * 红包领取记录
 */
public class GrabRedPacketRecordBean {
    // Id
    private int GrabRedPacketRecordId;

    // 领取时间
    private String CreateTime;

    // 金额
    private int Money;

    // 红包ID
    private int RedPacketId;

    // 模块ID
    private int FromId;

    // 附属数据Id
    private int DataId;

    // 领取人Id
    private int UserId;

    // 领取人真实姓名
    private String RealName;

    // 领取人头像
    private String Avatar;

    // 领取人性别
    private int Sex;
    // 所属公司Id
    private int RootId;

    /**
     * Public with no accessor and false by default, so a record is not marked best until a caller
     * sets it.
     */
    public boolean best = false;//是否是手气最佳

    public boolean notGrab = false;//是否已经领取过,若领取过提示

    /**
     * Starts at 0 until a caller assigns a count; nothing in this class increments it.
     */
    public int numTimes = 0;//第几次的红包

    public int getGrabRedPacketRecordId() {
        return GrabRedPacketRecordId;
    }

    public void setGrabRedPacketRecordId(int GrabRedPacketRecordId) {
        this.GrabRedPacketRecordId = GrabRedPacketRecordId;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    /**
     * Money is an int, so the amount is held in whole units of whatever is set; no conversion
     * happens here.
     */
    public int getMoney() {
        return Money;
    }

    public void setMoney(int Money) {
        this.Money = Money;
    }

    public int getRedPacketId() {
        return RedPacketId;
    }

    public void setRedPacketId(int RedPacketId) {
        this.RedPacketId = RedPacketId;
    }

    public int getFromId() {
        return FromId;
    }

    public void setFromId(int FromId) {
        this.FromId = FromId;
    }

    public int getDataId() {
        return DataId;
    }

    public void setDataId(int DataId) {
        this.DataId = DataId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String RealName) {
        this.RealName = RealName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String Avatar) {
        this.Avatar = Avatar;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int Sex) {
        this.Sex = Sex;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int RootId) {
        this.RootId = RootId;
    }
}
