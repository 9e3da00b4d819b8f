/*
 * Holds one notice being composed or shown: its id, range, type, title, text and time window, the
 * people it goes to, attachment ids and uploaded paths, and the receipt, reply and visibility
 * switches. Defaults differ: the recipient and receipt-user lists start empty, the attachment list
 * starts null, and receipts are on while the user list and replies are off. Every member besides
 * serialVersionUID is a plain accessor that stores or returns the given reference.
 */
package com.cms.bean;

import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 信息，公告
public class NoticeInfo implements Serializable {

    /**
     * Fixed so serialized instances keep matching this class after edits; change it only when old
     * serialized data should stop loading.
     */
    private static final long serialVersionUID = 1851170471534389559L;
    // 信息Id
    private long NotifyId;
    // 信息范围
    private int NotifyRange;
    // 信息类别
    private int NotifyType;

    // 信息标题
    private String NotifyTitle;

    // 信息内容
    private String NotifyContents;

    // 起始时间
    private String StartTime;

    // 结束时间
    private String EndTime;


    // 发送给哪些人
    private List<PersonInfo> notifiors = new ArrayList<PersonInfo>();
    // 责任人员Id
    private String riskTakerIds;

    // 附件id集合
    private String AttachmentIds;

    // 经过上传返回后的文件路径集合
    private String[] uploadFilePaths;

    /**
     * Has no initialiser, unlike notifiors and UndertakeUsers, so getAttachments returns null
     * until setAttachments is called.
     */
    private List<Attachment> attachments;

    //是否需要回执
    private boolean IsReceipt = true;
    //允许查看回执列表
    private boolean IsOpenUserList;
    //是否允许评论
    private boolean IsReply;

    //参与人关键字及人员
    private String MykeywordsName;
    //回执填写的数据
    private String receiptData;
    //回执用户及内容
    private List<UndertakeUsersBean> UndertakeUsers = new ArrayList<>();

    public long getNotifyId() {
        return NotifyId;
    }

    public void setNotifyId(long notifyId) {
        NotifyId = notifyId;
    }

    public int getNotifyRange() {
        return NotifyRange;
    }

    public void setNotifyRange(int notifyRange) {
        NotifyRange = notifyRange;
    }

    public int getNotifyType() {
        return NotifyType;
    }

    public void setNotifyType(int notifyType) {
        NotifyType = notifyType;
    }

    public String getNotifyTitle() {
        return NotifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        NotifyTitle = notifyTitle;
    }

    public String getNotifyContents() {
        return NotifyContents;
    }

    public void setNotifyContents(String notifyContents) {
        NotifyContents = notifyContents;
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

    /**
     * Returns the list itself, so callers adding people change this notice directly.
     */
    public List<PersonInfo> getNotifiors() {
        return notifiors;
    }

    public void setNotifiors(List<PersonInfo> notifiors) {
        this.notifiors = notifiors;
    }

    public String getRiskTakerIds() {
        return riskTakerIds;
    }

    public void setRiskTakerIds(String riskTakerIds) {
        this.riskTakerIds = riskTakerIds;
    }

    public String getAttachmentIds() {
        return AttachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        AttachmentIds = attachmentIds;
    }

    /**
     * Returns the array itself; writing into it changes the stored paths.
     */
    public String[] getUploadFilePaths() {
        return uploadFilePaths;
    }

    public void setUploadFilePaths(String[] uploadFilePaths) {
        this.uploadFilePaths = uploadFilePaths;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * The getter drops the Is prefix while the setter is setIsReceipt; both act on IsReceipt,
     * which is true until set.
     */
    public boolean isReceipt() {
        return IsReceipt;
    }

    public void setIsReceipt(boolean isReceipt) {
        IsReceipt = isReceipt;
    }

    public boolean isOpenUserList() {
        return IsOpenUserList;
    }

    public void setIsOpenUserList(boolean isOpenUserList) {
        IsOpenUserList = isOpenUserList;
    }

    public boolean isReply() {
        return IsReply;
    }

    public void setIsReply(boolean isReply) {
        IsReply = isReply;
    }

    public String getMykeywordsName() {
        return MykeywordsName;
    }

    public void setMykeywordsName(String mykeywordsName) {
        MykeywordsName = mykeywordsName;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    /**
     * Serializing the notice also writes this list, so every element, like every PersonInfo and
     * Attachment above, must be serializable or writing fails with NotSerializableException.
     */
    public List<UndertakeUsersBean> getUndertakeUsers() {
        return UndertakeUsers;
    }

    public void setUndertakeUsers(List<UndertakeUsersBean> undertakeUsers) {
        UndertakeUsers = undertakeUsers;
    }
}
