/*
 * Carries one tip record: the amount, the red packet, data and reply it is tied to, the giver and
 * receiver with their display names, avatars and sex, and a wallet id. It has no behaviour beyond
 * getters and setters. The fields start with capitals, but the accessors follow JavaBean naming,
 * so tools that read the getters see lower-camel property names such as money and toUserId.
 */
package com.cms.bean;

public class RedPacketGratuityRecordBean {
    /**
     * CreateTime and DailyDate are plain strings, and no date format is parsed or checked here.
     */
    private String CreateTime;
    /**
     * Money is a bare int with no sign or range check.
     */
    private int Money;
    private int RedPacketId;
    /**
     * FromId is stored separately from UserId, and no code here ties the two together.
     */
    private int FromId;
    private int DataId;
    private int ReplyId;
    private int ToUserId;
    private int RootId;
    private String FullDataId;
    private String DailyDate;
    private String ToRealName;
    private int GlobalNo;
    /**
     * UserId, RealName, Avatar and Sex describe one party, while the To-prefixed fields describe
     * the other; each of these fields is set on its own.
     */
    private int UserId;
    private String RealName;
    private String Avatar;
    private int Sex;
    private int ToSex;
    private String ToAvatar;
    private int WalletId;//收款人ID
    /**
     * Package-private rather than private, so classes in com.cms.bean can change it without
     * calling setCompany.
     */
    boolean isCompany;
    /**
     * This is the only field named in lower camel case, and its accessors still map to the
     * property gratuityRecordId.
     */
    private int gratuityRecordId;

    public int getGratuityRecordId() {
        return gratuityRecordId;
    }

    public void setGratuityRecordId(int gratuityRecordId) {
        this.gratuityRecordId = gratuityRecordId;
    }

    public int getWalletId() {
        return WalletId;
    }

    public void setWalletId(int walletId) {
        WalletId = walletId;
    }

    /**
     * Together with setCompany, this is-prefixed getter exposes a boolean property named company,
     * not isCompany.
     */
    public boolean isCompany() {
        return isCompany;
    }

    public void setCompany(boolean company) {
        isCompany = company;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getMoney() {
        return Money;
    }

    public void setMoney(int money) {
        Money = money;
    }

    public int getRedPacketId() {
        return RedPacketId;
    }

    public void setRedPacketId(int redPacketId) {
        RedPacketId = redPacketId;
    }

    public int getFromId() {
        return FromId;
    }

    public void setFromId(int fromId) {
        FromId = fromId;
    }

    public int getDataId() {
        return DataId;
    }

    public void setDataId(int dataId) {
        DataId = dataId;
    }

    public int getReplyId() {
        return ReplyId;
    }

    public void setReplyId(int replyId) {
        ReplyId = replyId;
    }

    public int getToUserId() {
        return ToUserId;
    }

    public void setToUserId(int toUserId) {
        ToUserId = toUserId;
    }

    public String getToRealName() {
        return ToRealName;
    }

    public void setToRealName(String toRealName) {
        ToRealName = toRealName;
    }

    public int getGlobalNo() {
        return GlobalNo;
    }

    public void setGlobalNo(int globalNo) {
        GlobalNo = globalNo;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int rootId) {
        RootId = rootId;
    }

    public String getFullDataId() {
        return FullDataId;
    }

    public void setFullDataId(String fullDataId) {
        FullDataId = fullDataId;
    }

    public String getDailyDate() {
        return DailyDate;
    }

    public void setDailyDate(String dailyDate) {
        DailyDate = dailyDate;
    }

    public String getToAvatar() {
        return ToAvatar;
    }

    public void setToAvatar(String toAvatar) {
        ToAvatar = toAvatar;
    }

    public int getToSex() {
        return ToSex;
    }

    public void setToSex(int toSex) {
        ToSex = toSex;
    }
}
