/*
 * Describes one entry of the pulled-down reminder list, with its module, data ids, text, sender,
 * latest reply and timing. Equality and hashing rest on DataId alone, so hash-based collections of
 * these beans treat two entries with the same DataId as one. The rest are accessors with no
 * checks.
 */
package com.cms.bean;

// 拉下列表返回
public class NewRemindBean {

    // 模块Id 任务，日志 等类型Id
    private int ModuleId;
    // 类型Id 对应详情接口Id
    private int DataId;
    //数据ID
    private String DataIdStr;
    // 标题
    private String Title;

    // 内容
    private String Contents;

    //是否是销毁消息
    private boolean IsDestroy;

    // 发送人Id
    private int SendUserId;
    // 发送人真实姓名
    private String SendUserName;
    // 发送人头像
    private String SendUserAvatar;
    //发送人性别
    private int SendSex;
    //最新回复用户ID
    private int ReceivedUserId;
    //最新回复用户姓名
    private String ReceivedUserName;
    //批阅人总数
    private int ReceivedUserNums;
    //最新回复时间
    private String ReplyDate;
    //截止时间
    private String FinishDate;
    //身份标签
    private String IdentityText;
    //本次操作，回复等一切消息时间（时间戳）
    private int Hour;

    /**
     * Compares only DataId: a reminder from module 1 and one from module 2 that both carry DataId
     * 42 are equal, and ModuleId, DataIdStr and the text are ignored. Any other type, and null,
     * goes to Object.equals, which gives false because o cannot be this object.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof NewRemindBean){
            return ((NewRemindBean) o).getDataId() == this.getDataId();
        }
        return super.equals(o);
    }

    /**
     * Returns DataId directly, which keeps it in step with equals: equal beans share a DataId and
     * so a hash code, and a HashSet given two beans with DataId 42 keeps only the first.
     */
    @Override
    public int hashCode() {
        return DataId;
    }

    public int getModuleId() {
        return ModuleId;
    }

    public void setModuleId(int moduleId) {
        ModuleId = moduleId;
    }

    public int getDataId() {
        return DataId;
    }

    public void setDataId(int dataId) {
        DataId = dataId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContents() {
        return Contents;
    }

    public void setContents(String contents) {
        Contents = contents;
    }

    public boolean isDestroy() {
        return IsDestroy;
    }

    public void setDestroy(boolean destroy) {
        IsDestroy = destroy;
    }

    public int getSendUserId() {
        return SendUserId;
    }

    public void setSendUserId(int sendUserId) {
        SendUserId = sendUserId;
    }

    public String getSendUserName() {
        return SendUserName;
    }

    public void setSendUserName(String sendUserName) {
        SendUserName = sendUserName;
    }

    public String getSendUserAvatar() {
        return SendUserAvatar;
    }

    public void setSendUserAvatar(String sendUserAvatar) {
        SendUserAvatar = sendUserAvatar;
    }

    public int getSendSex() {
        return SendSex;
    }

    public void setSendSex(int sendSex) {
        SendSex = sendSex;
    }

    public int getReceivedUserId() {
        return ReceivedUserId;
    }

    public void setReceivedUserId(int receivedUserId) {
        ReceivedUserId = receivedUserId;
    }

    public String getReceivedUserName() {
        return ReceivedUserName;
    }

    public void setReceivedUserName(String receivedUserName) {
        ReceivedUserName = receivedUserName;
    }

    public int getReceivedUserNums() {
        return ReceivedUserNums;
    }

    public void setReceivedUserNums(int receivedUserNums) {
        ReceivedUserNums = receivedUserNums;
    }

    public String getReplyDate() {
        return ReplyDate;
    }

    public void setReplyDate(String replyDate) {
        ReplyDate = replyDate;
    }

    public String getFinishDate() {
        return FinishDate;
    }

    public void setFinishDate(String finishDate) {
        FinishDate = finishDate;
    }

    public String getIdentityText() {
        return IdentityText;
    }

    public void setIdentityText(String identityText) {
        IdentityText = identityText;
    }

    public int getHour() {
        return Hour;
    }

    /**
     * Stores the int as given; nothing here turns it into a time.
     */
    public void setHour(int hour) {
        Hour = hour;
    }

    /**
     * DataIdStr is kept apart from DataId and has no part in equals or hashCode.
     */
    public String getDataIdStr() {
        return DataIdStr;
    }

    public void setDataIdStr(String dataIdStr) {
        DataIdStr = dataIdStr;
    }

}
