/*
 * Holds a paged daily-report result as plain serializable data: a result code and message wrap a
 * list of PageData entries. Each PageData carries one person's profile fields, a date string,
 * several counters and a list of Daily records. Both nested types are static classes that
 * implement Serializable, so they serialize with no outer instance attached. The classes only
 * store and return values; nothing here checks, converts or links them.
 */
package com.cms.activity.activity_daily;

import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialyChildBean implements Serializable {

    /**
     * Result and Message hold whatever the sender supplied; nothing here interprets the code.
     */
    private int Result;
    private String Message;
    /**
     * Starts as an empty list, so getPageData returns a list until setPageData is given null.
     */
    private List<PageData> pageData = new ArrayList<PageData>();

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public List<PageData> getPageData() {
        return pageData;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list show through here.
     */
    public void setPageData(List<PageData> pageData) {
        this.pageData = pageData;
    }

    /**
     * Groups the profile fields UseName, Avatar, Sex, UserDepart and UserId with DateStr, the
     * counters and the Daily list.
     */
    public static class PageData implements Serializable {

        /**
         * The boolean fields use get-prefixed accessors, getAgreement and getIsView, rather than
         * is-prefixed ones.
         */
        private boolean Agreement;
        private int GratuityNumber;
        private int ViewNumber;
        private int CommandNumber;
        private int DailyNumber;
        private boolean IsView;

        private String UseName;
        private String Avatar;
        private int Sex;
        private String UserDepart;
        private int UserId;

        private String DateStr;

        /**
         * These four public fields have no accessors and are read and written directly;
         * gratuitynumber is a separate field from GratuityNumber, so setGratuityNumber leaves it
         * unchanged.
         */
        public int itemType;
        public int loadingState;
        public String loadingText;
        public int gratuitynumber;

        public String getUseName() {
            return UseName;
        }

        public void setUseName(String useName) {
            UseName = useName;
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

        public String getUserDepart() {
            return UserDepart;
        }

        public void setUserDepart(String userDepart) {
            UserDepart = userDepart;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public boolean getAgreement() {
            return Agreement;
        }

        public void setAgreement(boolean agreement) {
            Agreement = agreement;
        }

        public int getGratuityNumber() {
            return GratuityNumber;
        }

        public void setGratuityNumber(int gratuityNumber) {
            GratuityNumber = gratuityNumber;
        }


        public int getViewNumber() {
            return ViewNumber;
        }

        public void setViewNumber(int viewNumber) {
            ViewNumber = viewNumber;
        }

        public int getCommandNumber() {
            return CommandNumber;
        }

        public void setCommandNumber(int commandNumber) {
            CommandNumber = commandNumber;
        }

        public int getDailyNumber() {
            return DailyNumber;
        }

        public void setDailyNumber(int dailyNumber) {
            DailyNumber = dailyNumber;
        }

        public boolean getIsView() {
            return IsView;
        }

        public void setIsView(boolean view) {
            IsView = view;
        }

        /**
         * An ordinary field even though it is declared among the methods; it starts empty, so
         * getDailylList returns a list until a setter passes null.
         */
        private List<Daily> DailylList = new ArrayList<Daily>();

        public List<Daily> getDailylList() {
            return DailylList;
        }

        public void setDailylList(List<Daily> dailylList) {
            DailylList = dailylList;
        }

        public String getDateStr() {
            return DateStr;
        }

        public void setDateStr(String dateStr) {
            DateStr = dateStr;
        }
    }

    /**
     * One report record: its ids and type, content text, attachment data, author and commenter
     * details, and two date strings.
     */
    public static class Daily implements Serializable {

        private int DailyId;
        private int DailyTypeId;
        private String DailyContent;

        /**
         * Attachment data is kept in three independent forms: the AttachmentIds string,
         * AttachmentList of ZixunReplyBean.Attachmant with accessors, and the public attachmentt
         * list of Attachment with none. Setting one does not update the others.
         */
        private String AttachmentIds;
        private List<ZixunReplyBean.Attachmant> AttachmentList = new ArrayList<ZixunReplyBean.Attachmant>();
        public List<Attachment> attachmentt = new ArrayList<Attachment>();

        private int UserId;
        private int Client;
        /**
         * CommentUserId and CommentRealName sit beside the author's UserId and RealName, with
         * nothing here linking the two pairs.
         */
        private int CommentUserId;

        private String DailyTypeName;
        private String RealName;
        private String UserDepart;
        private String CommentRealName;
        /**
         * Read through getIspatch and set through setIspatch.
         */
        private boolean Ispatch;

        private String Avatar;
        private int Sex;
        /**
         * Both dates stay as strings; nothing here parses them, so their format is whatever the
         * sender used.
         */
        private String DailyDateStr;
        private String CreateTimeStr;

        public int getDailyId() {
            return DailyId;
        }

        public void setDailyId(int dailyId) {
            DailyId = dailyId;
        }

        public int getDailyTypeId() {
            return DailyTypeId;
        }

        public void setDailyTypeId(int dailyTypeId) {
            DailyTypeId = dailyTypeId;
        }


        public String getDailyContent() {
            return DailyContent;
        }

        public void setDailyContent(String dailyContent) {
            DailyContent = dailyContent;
        }


        public String getAttachmentIds() {
            return AttachmentIds;
        }

        public void setAttachmentIds(String attachmentIds) {
            AttachmentIds = attachmentIds;
        }


        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public int getClient() {
            return Client;
        }

        public void setClient(int client) {
            Client = client;
        }

        public int getCommentUserId() {
            return CommentUserId;
        }

        public void setCommentUserId(int commentUserId) {
            CommentUserId = commentUserId;
        }

        public String getDailyTypeName() {
            return DailyTypeName;
        }

        public void setDailyTypeName(String dailyTypeName) {
            DailyTypeName = dailyTypeName;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String realName) {
            RealName = realName;
        }

        public String getUserDepart() {
            return UserDepart;
        }

        public void setUserDepart(String userDepart) {
            UserDepart = userDepart;
        }

        public String getCommentRealName() {
            return CommentRealName;
        }

        public void setCommentRealName(String commentRealName) {
            CommentRealName = commentRealName;
        }

        public boolean getIspatch() {
            return Ispatch;
        }

        public void setIspatch(boolean ispatch) {
            Ispatch = ispatch;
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

        public List<ZixunReplyBean.Attachmant> getAttachmentList() {
            return AttachmentList;
        }

        /**
         * Stores the given reference directly, so passing null replaces the initial empty list.
         */
        public void setAttachmentList(List<ZixunReplyBean.Attachmant> attachmentList) {
            AttachmentList = attachmentList;
        }

        public String getDailyDateStr() {
            return DailyDateStr;
        }

        public void setDailyDateStr(String dailyDateStr) {
            DailyDateStr = dailyDateStr;
        }

        public String getCreateTimeStr() {
            return CreateTimeStr;
        }

        public void setCreateTimeStr(String createTimeStr) {
            CreateTimeStr = createTimeStr;
        }


    }
}
