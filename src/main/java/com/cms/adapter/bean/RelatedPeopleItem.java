/*
 * Holds a related-person record: a ToUserId, surrounding ids and timestamps, and an attached
 * PeopleItem, all reached through plain getters and setters.
 */
package com.cms.adapter.bean;

import java.io.Serializable;

public class RelatedPeopleItem implements Serializable {

    /**
     * Fixed version id so earlier serialized copies keep loading.
     */
    private static final long serialVersionUID = 5479225173704100003L;
    /**
     * Serialized with this object, so a non-null PeopleItem must itself be serializable or writing
     * fails with NotSerializableException.
     */
    private PeopleItem peopleItem;
    /**孩子或老师id*/
    private int ToUserId;

    private int RootId;
    private int ViewId;
    private int UserId;
    /**
     * Both timestamps are kept as unparsed strings, with no order enforced between them.
     */
    private String CreateTime;
    private String UpdateTime;
    public PeopleItem getPeopleItem() {
        return peopleItem;
    }
    public void setPeopleItem(PeopleItem peopleItem) {
        this.peopleItem = peopleItem;
    }
    public String getCreateTime() {
        return CreateTime;
    }
    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
    public int getRootId() {
        return RootId;
    }
    public void setRootId(int rootId) {
        RootId = rootId;
    }
    public int getToUserId() {
        return ToUserId;
    }
    public void setToUserId(int toUserId) {
        ToUserId = toUserId;
    }
    public String getUpdateTime() {
        return UpdateTime;
    }
    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
    public int getUserId() {
        return UserId;
    }
    public void setUserId(int userId) {
        UserId = userId;
    }
    public int getViewId() {
        return ViewId;
    }
    public void setViewId(int viewId) {
        ViewId = viewId;
    }

}
