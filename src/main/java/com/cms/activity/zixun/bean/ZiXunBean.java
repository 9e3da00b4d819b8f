/*
 * Holds the data for one consultation as plain mutable fields: an outer result with code and msg,
 * one nested ConsultInfo, a list of Status entries, a list of Tag entries, and ConsultInfo's own
 * list of Attachmant entries. Each getter and setter only reads or writes its field, with no
 * validation, conversion or copying, so a later caller reads exactly what an earlier caller set.
 * The outer class and all four nested classes implement Serializable, which Java serialization
 * needs for every object reachable through the ConsultInfo field and the lists. No call order is
 * needed: a new instance already has empty lists and an empty ConsultInfo, ints start at 0,
 * booleans at false and strings at null.
 */
package com.cms.activity.zixun.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested classes are static, so each can be created and serialized without an outer instance.
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming members makes copies serialized earlier unreadable.
 */
public class ZiXunBean implements Serializable{

    /**
     * Nothing in this class interprets code or checks it against msg; any int and any string,
     * including null, are stored as given.
     */
    private int code;
    private String msg;
    /**
     * The field has the same name as its nested type, and new ConsultInfo() still resolves to the
     * type because object creation expects a type name there. Because the object is created
     * eagerly, getConsultInfo returns a non-null object until setConsultInfo is passed null.
     */
    private ConsultInfo ConsultInfo = new ConsultInfo();
    /**
     * The accessors for IsFollow are isFollow and setFollow, which drop the Is prefix, while
     * IsCanSpeak below keeps it in getIsCanSpeak and setIsCanSpeak.
     */
    private boolean IsFollow;
    private String PunishStr;
    /**
     * Kept as a raw int with no constants or range check, so any value, including a negative one,
     * is stored.
     */
    private int RealtimeState;
    private boolean IsCanSpeak;
    /**
     * Kept as a String and never parsed here, so its format is whatever the setter was given.
     */
    private String ServerTime;
    /**
     * Both lists start empty rather than null, so a fresh instance can be iterated at once; once a
     * setter is passed null, that no longer holds.
     */
    private List<Status> StatusList = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isFollow() {
        return IsFollow;
    }

    public void setFollow(boolean IsFollow) {
        this.IsFollow = IsFollow;
    }

    public String getPunishStr() {
        return PunishStr;
    }

    public void setPunishStr(String PunishStr) {
        this.PunishStr = PunishStr;
    }

    public int getRealtimeState() {
        return RealtimeState;
    }

    public void setRealtimeState(int RealtimeState) {
        this.RealtimeState = RealtimeState;
    }

    /**
     * Returns the stored object itself, so setting fields on the result changes this bean and what
     * it serializes.
     */
    public ConsultInfo getConsultInfo() {
        return ConsultInfo;
    }

    public void setConsultInfo(ConsultInfo ConsultInfo) {
        this.ConsultInfo = ConsultInfo;
    }

    /**
     * Returns the live list, not a copy: adding or removing entries through it changes what this
     * bean holds.
     */
    public List<Status> getStatusList() {
        return StatusList;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here; null is accepted and replaces the empty default.
     */
    public void setStatusList(List<Status> StatusList) {
        this.StatusList = StatusList;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public boolean getIsCanSpeak() {
        return IsCanSpeak;
    }

    public void setIsCanSpeak(boolean IsCanSpeak) {
        this.IsCanSpeak = IsCanSpeak;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String ServerTime) {
        this.ServerTime = ServerTime;
    }

    /**
     * The fields without the To prefix and those with it form two parallel sets of id, name,
     * avatar and sex; nothing here relates or compares the two sets.
     */
    public static class ConsultInfo   implements Serializable{

        private int ConsultId;
        /**
         * ConsultId and ConsultIdStr are set independently, and nothing derives one from the
         * other, so they can disagree, for example 12 and a null string.
         */
        private String ConsultIdStr;
        private String Title;
        private String Contents;
        /**
         * AttachmentIds and AttachmentJson are raw strings that are never parsed into the
         * Attachmant list. That list changes only through setAttachmant or through the list that
         * getAttachmant returns.
         */
        private String AttachmentIds;
        private String AttachmentJson;
        /**
         * MobileContents and MobileAttIds sit next to Contents and AttachmentIds, with no copying
         * between the two pairs.
         */
        private String MobileContents;
        private String MobileAttIds;
        private int UserId;
        private String RealName;
        private String Avatar;
        private int Sex;
        private int ToUserId;
        private String ToRealName;
        private String ToAvatar;
        private int ToSex;
        private int ConsultType;
        private int Client;
        /**
         * This int field is separate from the nested Status class, whose instances live in the
         * outer StatusList.
         */
        private int Status;
        private String CreateTime;
        /**
         * CreateTime and UpdateTime are unparsed strings; no order between them is enforced.
         */
        private String UpdateTime;
        private boolean IsStop;
        /**
         * Read and written through getIsCanEditConsult and setIsCanEditConsult, whose names carry
         * an Is prefix the field lacks; renaming one side leaves the other unchanged.
         */
        private boolean CanEditConsult;
        /**
         * Starts as an empty ArrayList, so a fresh ConsultInfo can be iterated for attachments
         * without a null check.
         */
        private List<Attachmant> Attachmant = new ArrayList<>();

        public int getConsultId() {
            return ConsultId;
        }

        public void setConsultId(int ConsultId) {
            this.ConsultId = ConsultId;
        }

        public String getConsultIdStr() {
            return ConsultIdStr;
        }

        public void setConsultIdStr(String ConsultIdStr) {
            this.ConsultIdStr = ConsultIdStr;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getContents() {
            return Contents;
        }

        public void setContents(String Contents) {
            this.Contents = Contents;
        }

        public String getAttachmentIds() {
            return AttachmentIds;
        }

        public void setAttachmentIds(String AttachmentIds) {
            this.AttachmentIds = AttachmentIds;
        }

        public String getAttachmentJson() {
            return AttachmentJson;
        }

        public void setAttachmentJson(String AttachmentJson) {
            this.AttachmentJson = AttachmentJson;
        }

        public String getMobileContents() {
            return MobileContents;
        }

        public void setMobileContents(String MobileContents) {
            this.MobileContents = MobileContents;
        }

        public String getMobileAttIds() {
            return MobileAttIds;
        }

        public void setMobileAttIds(String MobileAttIds) {
            this.MobileAttIds = MobileAttIds;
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

        public int getConsultType() {
            return ConsultType;
        }

        public void setConsultType(int ConsultType) {
            this.ConsultType = ConsultType;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public int getClient() {
            return Client;
        }

        public void setClient(int Client) {
            this.Client = Client;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public boolean getIsStop() {
            return IsStop;
        }

        public void setIsStop(boolean IsStop) {
            this.IsStop = IsStop;
        }

        public boolean getIsCanEditConsult() {
            return CanEditConsult;
        }

        public void setIsCanEditConsult(boolean CanEditConsult) {
            this.CanEditConsult = CanEditConsult;
        }

        /**
         * Returns the live list and does not copy it; the setter below also stores the caller's
         * reference as it is.
         */
        public List<Attachmant> getAttachmant() {
            return Attachmant;
        }

        public void setAttachmant(List<Attachmant> Attachmant) {
            this.Attachmant = Attachmant;
        }
    }

    /**
     * Each entry carries its own ConsultId and ConsultType, and nothing checks them against the
     * values in ConsultInfo. StatusList keeps whatever order it was given.
     */
    public static class Status  implements Serializable{

        private int StatusId;
        private int ConsultId;
        private int ConsultType;
        private int Status;
        private String Deadline;
        private int Unit;
        /**
         * Price, Number and Money are independent ints, and nothing here multiplies or sums them,
         * so Price 5, Number 3 and Money 0 are stored unchanged.
         */
        private int Price;
        private int Number;
        private int Money;
        private int Words;
        private boolean IsCheckin;
        private int BespeakId;
        private String BespeakDay;
        /**
         * StartTime and EndTime are ints, unlike the string times, and nothing checks that
         * StartTime is at most EndTime.
         */
        private int StartTime;
        private int EndTime;
        private String CreateTime;
        private String UpdateTime;
        /**
         * Stored as a plain int; nothing here links it to ConsultId or to any other entry in
         * StatusList.
         */
        private int RootId;
        /**
         * These flags default to false on a new instance and change only through their setters.
         */
        private boolean IsScroe;
        private boolean IsAppraise;
        private boolean IsCanCheckin;

        public int getStatusId() {
            return StatusId;
        }

        public void setStatusId(int StatusId) {
            this.StatusId = StatusId;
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

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public String getDeadline() {
            return Deadline;
        }

        public void setDeadline(String Deadline) {
            this.Deadline = Deadline;
        }

        public int getUnit() {
            return Unit;
        }

        public void setUnit(int Unit) {
            this.Unit = Unit;
        }

        public int getPrice() {
            return Price;
        }

        public void setPrice(int Price) {
            this.Price = Price;
        }

        public int getNumber() {
            return Number;
        }

        public void setNumber(int Number) {
            this.Number = Number;
        }

        public int getMoney() {
            return Money;
        }

        public void setMoney(int Money) {
            this.Money = Money;
        }

        public int getWords() {
            return Words;
        }

        public void setWords(int Words) {
            this.Words = Words;
        }

        public boolean getIsCheckin() {
            return IsCheckin;
        }

        public void setIsCheckin(boolean IsCheckin) {
            this.IsCheckin = IsCheckin;
        }

        public int getBespeakId() {
            return BespeakId;
        }

        public void setBespeakId(int BespeakId) {
            this.BespeakId = BespeakId;
        }

        public String getBespeakDay() {
            return BespeakDay;
        }

        public void setBespeakDay(String BespeakDay) {
            this.BespeakDay = BespeakDay;
        }

        public int getStartTime() {
            return StartTime;
        }

        public void setStartTime(int StartTime) {
            this.StartTime = StartTime;
        }

        public int getEndTime() {
            return EndTime;
        }

        public void setEndTime(int EndTime) {
            this.EndTime = EndTime;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public int getRootId() {
            return RootId;
        }

        public void setRootId(int RootId) {
            this.RootId = RootId;
        }

        public boolean getIsScroe() {
            return IsScroe;
        }

        public void setIsScroe(boolean IsScroe) {
            this.IsScroe = IsScroe;
        }

        public boolean getIsAppraise() {
            return IsAppraise;
        }

        public void setIsAppraise(boolean IsAppraise) {
            this.IsAppraise = IsAppraise;
        }

        public boolean getIsCanCheckin() {
            return IsCanCheckin;
        }

        public void setIsCanCheckin(boolean IsCanCheckin) {
            this.IsCanCheckin = IsCanCheckin;
        }
    }

    /**
     * A plain id and name pair; the tags list accepts duplicate ids or names because nothing
     * checks for them.
     */
    public static class Tag  implements Serializable{

        private int TagId;
        private String TagName;

        public int getTagId() {
            return TagId;
        }

        public void setTagId(int TagId) {
            this.TagId = TagId;
        }

        public String getTagName() {
            return TagName;
        }

        public void setTagName(String TagName) {
            this.TagName = TagName;
        }
    }

    /**
     * The first setters assign with this.X = X, and the later ones assign the field directly from
     * a parameter whose name differs only in case. Both forms write the same field, because Java
     * names are case-sensitive.
     */
    public static class Attachmant implements Serializable{
        private boolean IsDeleted;
        private int Client;
        private int UserId;
        private int RootId;
        /**
         * An int, so sizes above Integer.MAX_VALUE (2147483647) cannot be held.
         */
        private int AttachmentSize;
        private int AttachmentOrigin;
        private int Module;
        private int AttachmentId;
        private int Sex;
        private String Avatar;
        private String UserName;
        private String CreateTime;
        private String AttachmentName;
        private String AttachmentFile;
        private String AttachmentFileId;
        private String AttachmentFileExt;
        private String AttachmentPath;
        private String AttachmentContentType;
        private boolean HasSmallImg;

        public int getAttachmentId() {
            return AttachmentId;
        }

        public void setAttachmentId(int AttachmentId) {
            this.AttachmentId = AttachmentId;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public int getModule() {
            return Module;
        }

        public void setModule(int Module) {
            this.Module = Module;
        }

        public String getAttachmentName() {
            return AttachmentName;
        }

        public void setAttachmentName(String AttachmentName) {
            this.AttachmentName = AttachmentName;
        }

        public String getAttachmentFile() {
            return AttachmentFile;
        }

        public void setAttachmentFile(String AttachmentFile) {
            this.AttachmentFile = AttachmentFile;
        }

        public String getAttachmentFileId() {
            return AttachmentFileId;
        }

        public void setAttachmentFileId(String AttachmentFileId) {
            this.AttachmentFileId = AttachmentFileId;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }


        /**
         * The field IsDeleted is exposed as isDeleted and setDeleted, and HasSmallImg as
         * isHasSmallImg and setHasSmallImg, so the accessor names do not match the field names one
         * to one.
         */
        public boolean isDeleted() {
            return IsDeleted;
        }

        public void setDeleted(boolean isDeleted) {
            IsDeleted = isDeleted;
        }

        public String getAttachmentFileExt() {
            return AttachmentFileExt;
        }

        public void setAttachmentFileExt(String attachmentFileExt) {
            AttachmentFileExt = attachmentFileExt;
        }

        public String getAttachmentPath() {
            return AttachmentPath;
        }

        public void setAttachmentPath(String attachmentPath) {
            AttachmentPath = attachmentPath;
        }

        public String getAttachmentContentType() {
            return AttachmentContentType;
        }

        public void setAttachmentContentType(String attachmentContentType) {
            AttachmentContentType = attachmentContentType;
        }

        public int getClient() {
            return Client;
        }

        public void setClient(int client) {
            Client = client;
        }

        public int getAttachmentSize() {
            return AttachmentSize;
        }

        public void setAttachmentSize(int attachmentSize) {
            AttachmentSize = attachmentSize;
        }

        public int getAttachmentOrigin() {
            return AttachmentOrigin;
        }

        public void setAttachmentOrigin(int attachmentOrigin) {
            AttachmentOrigin = attachmentOrigin;
        }

        public int getRootId() {
            return RootId;
        }

        public void setRootId(int rootId) {
            RootId = rootId;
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

        public boolean isHasSmallImg() {
            return HasSmallImg;
        }

        public void setHasSmallImg(boolean hasSmallImg) {
            HasSmallImg = hasSmallImg;
        }
    }
}
