/*
 * Holds one page of list results: an int result code, two int counts and a list of PageData rows.
 * Each row keeps every attribute as a String, including ids, counts, flags and times, so any
 * arithmetic, comparison or truth test needs parsing by the caller. The row list starts as an
 * empty ArrayList, so a fresh instance returns an empty list rather than null. setPageData swaps
 * in the caller's list by reference, so later changes to that list show here too.
 */
package com.cms.activity.zixun.bean;

import java.util.ArrayList;
import java.util.List;

public class ExchangeMeetingListBean {

    /**
     * Result is an int with default 0, so an instance that was never filled reads the same as one
     * whose result was set to 0.
     */
    private int Result;
    private int messageCount;
    /**
     * recoedCount is stored separately from messageCount and from the size of PageData, and
     * nothing here keeps them consistent, so read each from its own getter.
     */
    private int recoedCount;
    /**
     * Initialised eagerly so that getPageData is non-null until setPageData is called with null.
     */
    private List<PageData> PageData = new ArrayList<>();

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getRecoedCount() {
        return recoedCount;
    }

    public void setRecoedCount(int recoedCount) {
        this.recoedCount = recoedCount;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this bean.
     */
    public List<PageData> getPageData() {
        return PageData;
    }

    /**
     * Replaces the reference outright; passing null drops the empty-list default, and iterating
     * getPageData would then throw a NullPointerException.
     */
    public void setPageData(List<PageData> pageData) {
        PageData = pageData;
    }

    /**
     * One row of the list; being static, it can be created without an outer
     * ExchangeMeetingListBean instance, and all its fields start as null.
     */
    public static class PageData {

        private String JoinDepartId;
        private String JoinUserId;
        private String CreateUserName;
        /**
         * The Is* fields here are text, not booleans; each getter returns whatever string was
         * stored, so checks must compare text and also handle null.
         */
        private String IsExtend;
        private String IsOpenRedPacket;
        private String TagList;
        private String NewMsg;
        private String CreateSex;
        /**
         * StartTime, EndTime and UpdateTime are kept as raw strings; this class neither enforces
         * nor parses any format.
         */
        private String StartTime;
        private String IsHaveLive;
        private String IsAudit;
        private String Client;
        /**
         * Counts such as JoinDepartCount and JoinUserCount are strings too; converting them with
         * Integer.parseInt throws NumberFormatException on null or non-numeric text.
         */
        private String JoinDepartCount;
        private String AuditRealName;
        private String JoinUserCount;
        private String CreateAvatar;
        private String IsDirect;
        private String ExchangeMeetingId;
        /**
         * ChargeAmount is a String, so no rounding or amount arithmetic happens here, and any
         * numeric use needs the caller to parse it.
         */
        private String ChargeAmount;
        private String Title;
        private String EndTime;
        private String StateName;
        private String UpdateTime;
        private String TypeName;
        private String IsHaveTag;
        private String CreateUserId;
        private String TypeId;

        /**
         * These accessors read JoinDepartName, which is declared further down; Java fields are
         * visible throughout the class, so the order has no effect.
         */
        public String getJoinDepartName() {
            return JoinDepartName;
        }

        public void setJoinDepartName(String joinDepartName) {
            JoinDepartName = joinDepartName;
        }

        private String JoinDepartName;
        public String getJoinDepartId() {
            return JoinDepartId;
        }

        public void setJoinDepartId(String joinDepartId) {
            JoinDepartId = joinDepartId;
        }

        public String getJoinUserId() {
            return JoinUserId;
        }

        public void setJoinUserId(String joinUserId) {
            JoinUserId = joinUserId;
        }

        public String getCreateUserName() {
            return CreateUserName;
        }

        public void setCreateUserName(String createUserName) {
            CreateUserName = createUserName;
        }

        public String getIsExtend() {
            return IsExtend;
        }

        public void setIsExtend(String isExtend) {
            IsExtend = isExtend;
        }

        public String getIsOpenRedPacket() {
            return IsOpenRedPacket;
        }

        public void setIsOpenRedPacket(String isOpenRedPacket) {
            IsOpenRedPacket = isOpenRedPacket;
        }

        public String getTagList() {
            return TagList;
        }

        public void setTagList(String tagList) {
            TagList = tagList;
        }

        public String getNewMsg() {
            return NewMsg;
        }

        public void setNewMsg(String newMsg) {
            NewMsg = newMsg;
        }

        public String getCreateSex() {
            return CreateSex;
        }

        public void setCreateSex(String createSex) {
            CreateSex = createSex;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public String getIsHaveLive() {
            return IsHaveLive;
        }

        public void setIsHaveLive(String isHaveLive) {
            IsHaveLive = isHaveLive;
        }

        public String getIsAudit() {
            return IsAudit;
        }

        public void setIsAudit(String isAudit) {
            IsAudit = isAudit;
        }

        public String getClient() {
            return Client;
        }

        public void setClient(String client) {
            Client = client;
        }

        public String getJoinDepartCount() {
            return JoinDepartCount;
        }

        public void setJoinDepartCount(String joinDepartCount) {
            JoinDepartCount = joinDepartCount;
        }

        public String getAuditRealName() {
            return AuditRealName;
        }

        public void setAuditRealName(String auditRealName) {
            AuditRealName = auditRealName;
        }

        public String getJoinUserCount() {
            return JoinUserCount;
        }

        public void setJoinUserCount(String joinUserCount) {
            JoinUserCount = joinUserCount;
        }

        public String getCreateAvatar() {
            return CreateAvatar;
        }

        public void setCreateAvatar(String createAvatar) {
            CreateAvatar = createAvatar;
        }

        public String getIsDirect() {
            return IsDirect;
        }

        public void setIsDirect(String isDirect) {
            IsDirect = isDirect;
        }

        public String getExchangeMeetingId() {
            return ExchangeMeetingId;
        }

        public void setExchangeMeetingId(String exchangeMeetingId) {
            ExchangeMeetingId = exchangeMeetingId;
        }

        public String getChargeAmount() {
            return ChargeAmount;
        }

        public void setChargeAmount(String chargeAmount) {
            ChargeAmount = chargeAmount;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public String getStateName() {
            return StateName;
        }

        public void setStateName(String stateName) {
            StateName = stateName;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            UpdateTime = updateTime;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String typeName) {
            TypeName = typeName;
        }

        public String getIsHaveTag() {
            return IsHaveTag;
        }

        public void setIsHaveTag(String isHaveTag) {
            IsHaveTag = isHaveTag;
        }

        public String getCreateUserId() {
            return CreateUserId;
        }

        public void setCreateUserId(String createUserId) {
            CreateUserId = createUserId;
        }

        public String getTypeId() {
            return TypeId;
        }

        public void setTypeId(String typeId) {
            TypeId = typeId;
        }
    }
}
