/*
 * Holds one page of consultation summaries: a result code and msg, two counts, and a list of
 * PageData rows. Values are only stored and returned; the counts are not computed from the list,
 * so recoedCount need not equal getPageData().size(). Both classes implement Serializable so the
 * rows serialize with the page, and a fresh instance has an empty list, zero counts and null
 * strings.
 */
package com.cms.activity.zixun.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; changing the
 * members breaks reading copies serialized earlier.
 */
public class ZiXunListBean implements Serializable {

    private int code;
    /**
     * Stored as given: a page of 10 rows with recoedCount 57 and messageCount 0 is kept unchanged.
     */
    private int recoedCount;
    private int messageCount;
    private String msg;
    /**
     * Starts as an empty ArrayList. The getter returns this live list, and the setter stores the
     * caller's reference, including null.
     */
    private List<PageData> PageData = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getRecoedCount() {
        return recoedCount;
    }

    public void setRecoedCount(int recoedCount) {
        this.recoedCount = recoedCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<PageData> getPageData() {
        return PageData;
    }

    public void setPageData(List<PageData> PageData) {
        this.PageData = PageData;
    }

    /**
     * Repeats many field names of ZiXunBean.ConsultInfo but is a separate class, and nothing
     * converts between them, so a field added to one does not appear in the other.
     */
    public static class PageData implements Serializable {
        private String ConsultIdStr;
        private int ConsultId;
        private int Badge;
        private int ConsultType;
        private int Client;

        private String Title;
        private String CreateTime;
        /**
         * SortTime is held apart from CreateTime and UpdateTime, and nothing here sorts the
         * PageData list by it, so rows stay in the order the list was given.
         */
        private String SortTime;
        private String UpdateTime;

        private int UserId;
        private String RealName;
        private String Avatar;
        private int Sex;

        private int ToUserId;
        private String ToRealName;
        private String ToAvatar;
        private int ToSex;

        /**
         * Exposed as isStop and setStop without the Is prefix; setStop assigns the field directly
         * because its parameter name differs from the field name.
         */
        private boolean IsStop;
        private int Status;
        private String MobileContents;

        public String getConsultIdStr() {
            return ConsultIdStr;
        }

        /**
         * The parameter differs from the field only in letter case, so the assignment needs no
         * this prefix.
         */
        public void setConsultIdStr(String consultIdStr) {
            ConsultIdStr = consultIdStr;
        }

        public int getBadge() {
            return Badge;
        }

        public void setBadge(int Badge) {
            this.Badge = Badge;
        }

        public int getConsultId() {
            return ConsultId;
        }

        public void setConsultId(int ConsultId) {
            this.ConsultId = ConsultId;
        }

        public int getConsultType() {
            return ConsultType;
        }

        public void setConsultType(int ConsultType) {
            this.ConsultType = ConsultType;
        }

        public int getClient() {
            return Client;
        }

        public void setClient(int Client) {
            this.Client = Client;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getSortTime() {
            return SortTime;
        }

        public void setSortTime(String SortTime) {
            this.SortTime = SortTime;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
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

        public int getToUserId() {
            return ToUserId;
        }

        public void setToUserId(int ToUserId) {
            this.ToUserId = ToUserId;
        }

        public String getToRealName() {
            return ToRealName;
        }

        public void setToRealName(String ToRealName) {
            this.ToRealName = ToRealName;
        }

        public String getToAvatar() {
            return ToAvatar;
        }

        public void setToAvatar(String ToAvatar) {
            this.ToAvatar = ToAvatar;
        }

        public int getToSex() {
            return ToSex;
        }

        public void setToSex(int ToSex) {
            this.ToSex = ToSex;
        }

        public boolean isStop() {
            return IsStop;
        }

        public void setStop(boolean stop) {
            IsStop = stop;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public String getMobileContents() {
            return MobileContents;
        }

        public void setMobileContents(String MobileContents) {
            this.MobileContents = MobileContents;
        }
    }
}
