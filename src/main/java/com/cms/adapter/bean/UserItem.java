/*
 * Holds a user's public profile: avatar, real name, sex, phone and who may see it, teacher flags,
 * and the organizations the user belongs to. All fields are private and exposed through bean
 * getters and setters that store and return values unchanged, with no range checks on the coded
 * ints.
 */
package com.cms.adapter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户基本实体
 */
public class UserItem implements Serializable {

    /**
     * Fixed version id; changing it breaks loading of earlier serialized users.
     */
    private static final long serialVersionUID = 5479225173704100006L;
    /** 头像地址*/
    private String avatar;

    /** 是否被查名片*/
    private boolean cancheckmobilephone;
    /** 专业*/
    private String field;
    /** 是否有名片*/
    private boolean ishavecard;
    /** 搜索，我是否认识 为true认识,为false不认识 没用*/
    private boolean isknow;
    /** 是否为老师*/
    private boolean isteacher;
    /** 距离 没用*/
    private double location;
    /** 数据更新时间 没用*/
    private String locationtime;
    /** 手机号*/
    private String mobilephone;
    /** 1公开，2不公开 , 3和您共享 ,4和您共好友 , 5其他人*/
    private int mobilephoneispublic;
    /** 真实姓名*/
    private String realname;
    /** 性别,1,是男性2是女性3其他*/
    private int sex;
    /** 教师等级 没用*/
    private int teachergrade;
    /** 用户ID*/
    private int userid;
    /** 所在公司*/
    private List<Org> OrgList;
    
    
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public boolean isCancheckmobilephone() {
        return cancheckmobilephone;
    }
    public void setCancheckmobilephone(boolean cancheckmobilephone) {
        this.cancheckmobilephone = cancheckmobilephone;
    }
    public String getField() {
        return field;
    }
    public void setField(String field) {
        this.field = field;
    }
    /**
     * Boolean accessors put an is prefix on is-prefixed fields, so the bean property names come
     * out as ishavecard, isknow and isteacher, the same as the fields.
     */
    public boolean isIshavecard() {
        return ishavecard;
    }
    public void setIshavecard(boolean ishavecard) {
        this.ishavecard = ishavecard;
    }
    public boolean isIsknow() {
        return isknow;
    }
    public void setIsknow(boolean isknow) {
        this.isknow = isknow;
    }
    public boolean isIsteacher() {
        return isteacher;
    }
    public void setIsteacher(boolean isteacher) {
        this.isteacher = isteacher;
    }
    /**
     * A double that defaults to 0.0 when never set, which cannot be told apart from a real zero.
     */
    public double getLocation() {
        return location;
    }
    public void setLocation(double location) {
        this.location = location;
    }
    public String getLocationtime() {
        return locationtime;
    }
    public void setLocationtime(String locationtime) {
        this.locationtime = locationtime;
    }
    public String getMobilephone() {
        return mobilephone;
    }
    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }
    /**
     * Returns the raw visibility code; no check limits it to the listed values, and mobilephone is
     * returned by its own getter regardless of this code.
     */
    public int getMobilephoneispublic() {
        return mobilephoneispublic;
    }
    public void setMobilephoneispublic(int mobilephoneispublic) {
        this.mobilephoneispublic = mobilephoneispublic;
    }
    public String getRealname() {
        return realname;
    }
    public void setRealname(String realname) {
        this.realname = realname;
    }
    public int getSex() {
        return sex;
    }
    public void setSex(int sex) {
        this.sex = sex;
    }
    public int getTeachergrade() {
        return teachergrade;
    }
    public void setTeachergrade(int teachergrade) {
        this.teachergrade = teachergrade;
    }
    public int getUserid() {
        return userid;
    }
    public void setUserid(int userid) {
        this.userid = userid;
    }
    /**
     * Returns the stored list itself, null when never set; changes through it alter this object,
     * and a non-null list must hold serializable Org items for this object to serialize.
     */
    public List<Org> getOrgList() {
        return OrgList;
    }
    public void setOrgList(List<Org> orgList) {
        OrgList = orgList;
    }

}
