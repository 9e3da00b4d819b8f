/*
 * Holds one item's data behind plain getters and setters: title and content text, user details,
 * counters, flags and a group of Trans* fields. It implements Serializable without declaring
 * serialVersionUID. The JVM therefore derives one from the class shape, and adding, removing or
 * retyping a field stops older serialized copies from reading back. Primitive fields start at 0 or
 * false and object fields at null until set.
 */
package com.cms.activity.zixun.bean;

import java.io.Serializable;

public class HuiyuanQuanItem implements Serializable{
    private String Title;
    private String CreateDate;
    /**
     * Boolean fields named Is* get accessors with the prefix dropped; for example IsNew has isNew
     * and setNew, and IsDel, IsPraise and IsCollect follow the same pattern.
     */
    private boolean IsNew;
    private int ArticleId;
    private int UserId;
    private String Contents;
    private String Experience;
    /**
     * CreateDateStr is kept separately from CreateDate and neither is derived from the other here,
     * so set both when both are read.
     */
    private String CreateDateStr;
    private String UpdateTime;
    /**
     * Counts are int, so an unset count reads as 0 and cannot be told apart from a real zero.
     */
    private int CollectCount;
    /**
     * The Trans* fields are set independently; TransUser is an int while TransUserName is text,
     * and nothing here checks that they agree.
     */
    private int TransId;
    private int TransCount;
    
    private boolean IsDel;
    /**
     * CommentCount and CommentNums are two separate ints with their own accessors; updating one
     * leaves the other unchanged.
     */
    private int CommentCount;
    
    private int PraiseCount;
    private String MobileContent;
    /**
     * Client, Sex and RoleId are ints with no range check, so their setters store any value as is.
     */
    private int Client;
    private String UserName;
    private String RealName;
    private int Sex;
    private int RoleId;
    private String RoleName;
    private String Avatar;
    private int TransUser;
    private String TransUserName;
    private String TransTitle;

    public String getTransTitle() {
        return TransTitle;
    }

    public void setTransTitle(String transTitle) {
        TransTitle = transTitle;
    }

    private boolean IsPraise;
    private int CommentNums;
    private boolean IsCollect;


    private String AttachmentHtml;
    /**
     * AttachmentHtml and AttachmentsList are both plain strings, and this class parses neither of
     * them.
     */
    private String AttachmentsList;


    public String getAttachmentHtml() {
        return AttachmentHtml;
    }

    public void setAttachmentHtml(String attachmentHtml) {
        AttachmentHtml = attachmentHtml;
    }

    public String getAttachmentsList() {
        return AttachmentsList;
    }

    public void setAttachmentsList(String attachmentsList) {
        AttachmentsList = attachmentsList;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int rootId) {
        RootId = rootId;
    }

    /**
     * RootId is declared after its accessors, which Java allows; it is an int, so an unset RootId
     * reads as 0.
     */
    private int RootId;
    public int getArticleId() {
        return ArticleId;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }



    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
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

    public String getExperience() {
        return Experience;
    }

    public void setExperience(String experience) {
        Experience = experience;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }


    public String getCreateDateStr() {
        return CreateDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        CreateDateStr = createDateStr;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public boolean isDel() {
        return IsDel;
    }

    public void setDel(boolean del) {
        IsDel = del;
    }
    
    public int getTransId() {
        return TransId;
    }

    public void setTransId(int transId) {
        TransId = transId;
    }

  
    public int getCollectCount() {
        return CollectCount;
    }

    public void setCollectCount(int collectCount) {
        CollectCount = collectCount;
    }

    public int getTransCount() {
        return TransCount;
    }

    public void setTransCount(int transCount) {
        TransCount = transCount;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        PraiseCount = praiseCount;
    }

    public String getMobileContent() {
        return MobileContent;
    }

    public void setMobileContent(String mobileContent) {
        MobileContent = mobileContent;
    }

    public int getClient() {
        return Client;
    }

    public void setClient(int client) {
        Client = client;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getRoleId() {
        return RoleId;
    }

    public void setRoleId(int roleId) {
        RoleId = roleId;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public int getTransUser() {
        return TransUser;
    }

    public void setTransUser(int transUser) {
        TransUser = transUser;
    }

    public String getTransUserName() {
        return TransUserName;
    }

    public void setTransUserName(String transUserName) {
        TransUserName = transUserName;
    }


    public boolean isPraise() {
        return IsPraise;
    }

    public void setPraise(boolean praise) {
        IsPraise = praise;
    }

    public int getCommentNums() {
        return CommentNums;
    }

    public void setCommentNums(int commentNums) {
        CommentNums = commentNums;
    }

    public boolean isCollect() {
        return IsCollect;
    }

    public void setCollect(boolean collect) {
        IsCollect = collect;
    }

    public boolean isNew() {
        return IsNew;
    }

    public void setNew(boolean aNew) {
        IsNew = aNew;
    }
}
