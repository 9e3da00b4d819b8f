/*
 * Holds one company's record and copies it into the GetCompanyInfo model. convertTo builds a new
 * GetCompanyInfo and fills it from all twelve fields, so afterwards the two objects share nothing
 * but String references. The other members are unchecked accessors.
 */
package com.cms.bean;

import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.io.Serializable;

/**
 * Serializable, and every field is a primitive or a String, so the object can be written as it
 * stands.
 */
public class CompanyInfoBean implements Serializable {

    //ID
    private int rootid;

    //公司名称
    private String companyname;

    //简称
    private String smallname;

    //头像
    private String bannerimg;

    //公司号
    private String companyno;

    //申请加入类型 0:邀请码 1:邀请码 验证管理员
    private int seaapplytype;

    //用途
    private int usefor;

    //管理员
    private int admin;

    //普通职员
    private int normal;

    //离职
    private int active;

    //过期时间
    private int expiredtime;

    //消息数量
    private int msgcount;

    public int getRootid() {
        return rootid;
    }

    public void setRootid(int rootid) {
        this.rootid = rootid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getSmallname() {
        return smallname;
    }

    public void setSmallname(String smallname) {
        this.smallname = smallname;
    }

    public String getBannerimg() {
        return bannerimg;
    }

    public void setBannerimg(String bannerimg) {
        this.bannerimg = bannerimg;
    }

    public String getCompanyno() {
        return companyno;
    }

    public void setCompanyno(String companyno) {
        this.companyno = companyno;
    }

    /**
     * The value is passed through as is; nothing here checks that it is one of the values listed
     * in the field comment.
     */
    public int getSeaapplytype() {
        return seaapplytype;
    }

    public void setSeaapplytype(int seaapplytype) {
        this.seaapplytype = seaapplytype;
    }

    public int getUsefor() {
        return usefor;
    }

    public void setUsefor(int usefor) {
        this.usefor = usefor;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getExpiredtime() {
        return expiredtime;
    }

    public void setExpiredtime(int expiredtime) {
        this.expiredtime = expiredtime;
    }

    public int getMsgcount() {
        return msgcount;
    }

    public void setMsgcount(int msgcount) {
        this.msgcount = msgcount;
    }

    /**
     * Mixes setters with direct writes to public fields of GetCompanyInfo, so renaming or hiding a
     * field in either class means updating this method. The last field is renamed on the way:
     * msgcount lands in msgCount.
     */
    public GetCompanyInfo convertTo() {
        GetCompanyInfo info = new GetCompanyInfo();
        info.setRootid(rootid);
        info.companyname = this.companyname;
        info.setSmallname(smallname);
        info.setBannerimg(bannerimg);
        info.setCompanyno(companyno);
        info.setUsefor(usefor);
        info.setAdmin(admin);
        info.seaapplytype = this.seaapplytype;
        info.normal = this.normal;
        info.active = this.active;
        info.expiredtime = this.expiredtime;
        info.msgCount = msgcount;
        return info;
    }

}
