/*
 * Describes one event announcement: poster and image addresses, title, time, the linked item and
 * its type, plus sort order, on/off state and audit fields. Every field is private and reached
 * only through plain getters and setters that perform no validation.
 */
package com.cms.adapter.bean;

import java.io.Serializable;

/**
 * 活动预告
 */
public class HuodongYugaoItem implements Serializable {

    /**
     * Fixed version id; changing it makes previously serialized announcements fail to deserialize.
     */
    private static final long serialVersionUID = 5479225173704100002L;

    /**预告id*/
    private int ForenoticeId;
    /**海报地址*/
    private String PosterUrl;
    /**图片地址*/
    private String ImgUrl;
    /**活动标题*/
    private String Title;
    /**活动时间*/
    private String Time;

    /**活动id*/
    private int DataId;
    /**动态或活动类型 参见"数据类型" enum DataType {//20-活动；24-成长记录 25-课程 27=动态}*/
    private int DataType;

    private int RootId;
    private int UserId;
    /**
     * CreateTime and UpdateTime are plain strings with no parsing, so their format is whatever was
     * set and no order between them is enforced.
     */
    private String CreateTime;
   // 创建、更新者ID
    private int UpdateUserId;
    /**排序[倒序排列]*/
    private int Sort;
    /**状态 1已启用 2已停用*/
    private int State;
    private String UpdateTime;
    public String getCreateTime() {
        return CreateTime;
    }
    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
    public int getDataId() {
        return DataId;
    }
    public void setDataId(int dataId) {
        DataId = dataId;
    }
    /**
     * Returns the raw type code; no enum is used, so unknown codes pass through unchanged.
     */
    public int getDataType() {
        return DataType;
    }
    public void setDataType(int dataType) {
        DataType = dataType;
    }
    public int getForenoticeId() {
        return ForenoticeId;
    }
    public void setForenoticeId(int forenoticeId) {
        ForenoticeId = forenoticeId;
    }
    public String getImgUrl() {
        return ImgUrl;
    }
    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
    public String getPosterUrl() {
        return PosterUrl;
    }
    public void setPosterUrl(String posterUrl) {
        PosterUrl = posterUrl;
    }
    public int getRootId() {
        return RootId;
    }
    public void setRootId(int rootId) {
        RootId = rootId;
    }
    /**
     * Returns the stored value only; the descending order noted on the field must be applied by
     * whoever sorts a list.
     */
    public int getSort() {
        return Sort;
    }
    public void setSort(int sort) {
        Sort = sort;
    }
    /**
     * Any int is accepted and returned; values other than the two listed states are not rejected.
     */
    public int getState() {
        return State;
    }
    public void setState(int state) {
        State = state;
    }
    public String getTime() {
        return Time;
    }
    public void setTime(String time) {
        Time = time;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getUpdateTime() {
        return UpdateTime;
    }
    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
    public int getUpdateUserId() {
        return UpdateUserId;
    }
    public void setUpdateUserId(int updateUserId) {
        UpdateUserId = updateUserId;
    }
    public int getUserId() {
        return UserId;
    }
    public void setUserId(int userId) {
        UserId = userId;
    }
    
}
