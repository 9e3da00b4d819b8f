/*
 * Records one received reward: recipient, amount, red packet, wallet, and the post, comment or
 * reply it is tied to. Private fields sit behind getters and setters that copy values straight in
 * and out, so any mix of ids is accepted.
 */
package com.cms.adapter.bean;

import java.io.Serializable;

public class Gratuity implements Serializable {

    /**
     * Fixed so serialized copies stay readable after edits; changing it makes older copies fail to
     * load with InvalidClassException.
     */
    private static final long serialVersionUID = 5479225173704100005L;

    /**打赏记录id*/
    private int GratuityRecordId;

    /**钱包id*/
    private int WalletId;

    /**领取人是否为公司*/
    private boolean IsCompany;

    /**领取时间*/
    private String CreateTime;

    /**领取金额*/
    private int Money;

    /**红包id*/
    private int RedPacketId;

    /**领取人*/
    private int FromId;

    /**DataId = 27时为点赞id   DataId = 38 时为评论id*/
    private int DataId;

    /**DataId = 38 时为评论id  DataId = 39 时为回复id    */
    private int ReplyId;

    /**DataId = 39 时为回复人id*/
    private int ToUserId;

    /**
     * ToRealName and ToAvatar, with ToUserId and ToSex, are the To-side counterparts of RealName,
     * Avatar and Sex.
     */
    private String ToRealName;
    private String ToAvatar;

    /**DataId = 38 时为被评论人id*/
    private int GlobalNo;

    /**动态id*/
    private int RootId;

    /**领取人id*/
    private int UserId;
    /**领取人真实姓名*/
    private String RealName;

    /**领取人头像*/
    private String Avatar;

    /**领取人性别*/
    private int Sex;
    /**被回复人性别*/
    private int ToSex;


    public int getGratuityRecordId() {
        return GratuityRecordId;
    }

    public void setGratuityRecordId(int gratuityRecordId) {
        GratuityRecordId = gratuityRecordId;
    }

    public int getWalletId() {
        return WalletId;
    }

    public void setWalletId(int walletId) {
        WalletId = walletId;
    }

    /**
     * The accessor pair is isCompany/setCompany, so by JavaBean naming the property is called
     * company, not IsCompany; tools that map by property name see that name.
     */
    public boolean isCompany() {
        return IsCompany;
    }

    public void setCompany(boolean company) {
        IsCompany = company;
    }

    /**
     * Kept as the raw string given; no date parsing or format check happens here.
     */
    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * An int with no unit or range check; negative values are stored as given.
     */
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

    /**
     * No getter checks DataId, so reading ReplyId or GlobalNo alone never tells which meaning
     * applies; callers must consult DataId themselves.
     */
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

}
