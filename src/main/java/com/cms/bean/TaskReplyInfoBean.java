/*
 * Holds one reply in a flat shape, with integer flags for states such as top, deleted and
 * enshrined, and converts it into a TaskReplyInfoImpl. Apart from accessors, convertTo is the only
 * method: it copies each scalar field across one by one and takes the task id from its argument.
 */
package com.cms.bean;

import com.cms.db.model.TaskReplyInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Any use of this class draws a deprecation warning from the compiler.
 */
@Deprecated
public class TaskReplyInfoBean implements Serializable{

    private int id;
    private int isenshrined;
    private int userid;
    private String username;           //用户姓名
    private String avatar;                   //用户头像地址
    /**
     * convertTo never reads this field; it takes the task id as a parameter instead.
     */
    private long taskid;
    private String content;
    private String refcontent;
    private String replytime;
    private int istop;
    /**
     * Attachment ids kept as one string, which convertTo copies unchanged; the atts list below is
     * a separate copy of attachment data and does not travel into the model.
     */
    private String attids;
    private List<AttBean> atts=new ArrayList<AttBean>();                    //回复信息附带的附件
    private String touser;
    private int globalno;
    /**
     * Passed to the model through setRefIds as a single string.
     */
    private String refid;
    private String departname;
    private String rolename;
    private int baseid;
    private String updatetime;
    private int isdel;
    private String systemcontents;
    private int client;
    private List<TaskCommentInfoBean> taskcomment=new ArrayList<TaskCommentInfoBean>();  //评论内容
    /**
     * These two fields are public and also have accessors, so direct writes and setter calls reach
     * the same value.
     */
    public int gratuitymoney;     //已打赏钱数
    public int gratuitynumber;   //已打赏次数
    private int agreement;    //是否已赞
    private int sex;          //用户性别

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsenshrined() {
        return isenshrined;
    }

    public void setIsenshrined(int isenshrined) {
        this.isenshrined = isenshrined;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * getUserName and getUsername return the same field, and setUserName and setUsername both
     * write it.
     */
    public String getUserName() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefcontent() {
        return refcontent;
    }

    public void setRefcontent(String refcontent) {
        this.refcontent = refcontent;
    }

    public String getReplytime() {
        return replytime;
    }

    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public String getAttids() {
        return attids;
    }

    public void setAttids(String attids) {
        this.attids = attids;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public int getGlobalno() {
        return globalno;
    }

    public void setGlobalno(int globalno) {
        this.globalno = globalno;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public String getDepartname() {
        return departname;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public int getBaseid() {
        return baseid;
    }

    public void setBaseid(int baseid) {
        this.baseid = baseid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public String getSystemcontents() {
        return systemcontents;
    }

    public void setSystemcontents(String systemcontents) {
        this.systemcontents = systemcontents;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public List<TaskCommentInfoBean> getTaskcomment() {
        return taskcomment;
    }

    public void setTaskcomment(List<TaskCommentInfoBean> taskcomment) {
        this.taskcomment = taskcomment;
    }

    public List<AttBean> getAtts() {
        return atts;
    }

    public void setAtts(List<AttBean> atts) {
        this.atts = atts;
    }

    public int getGratuitymoney() {
        return gratuitymoney;
    }

    public void setGratuitymoney(int gratuitymoney) {
        this.gratuitymoney = gratuitymoney;
    }

    public int getGratuitynumber() {
        return gratuitynumber;
    }

    public void setGratuitynumber(int gratuitynumber) {
        this.gratuitynumber = gratuitynumber;
    }

    /**
     * Kept as an int, unlike the boolean flags in the other reply bean; convertTo copies the raw
     * number.
     */
    public int getAgreement() {
        return agreement;
    }

    public void setAgreement(int agreement) {
        this.agreement = agreement;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public TaskReplyInfoImpl convertTo(long taskId){                          //转化成数据库模型的回复信息
        // Creates a new model on each call and copies scalar fields only. The atts and taskcomment
        // lists are not carried over, and this bean's own taskid is replaced by the argument.
        TaskReplyInfoImpl to = new TaskReplyInfoImpl();
        to.setAttIds(this.getAttids());
        to.setBaseId(this.getBaseid());
        to.setContent(this.getContent());
        to.setGlobalNo(this.getGlobalno());
        // The bean's id becomes the model's reply id.
        to.setReplyId(this.getId());
        to.setIsTop(this.getIstop());
        to.setRefContent(this.getRefcontent());
        to.setRefIds(this.getRefid());
        to.setReplyTime(this.getReplytime());
        to.setTaskId(taskId);
        to.setToUsers(this.getTouser());
        to.setUserId(this.getUserid());
        to.setUpdateTime(this.getUpdatetime());
        to.setIsDelete(this.getIsdel());
        to.setClient(this.getClient());
        to.setDepartName(this.getDepartname());
        to.setRoleName(this.getRolename());
        to.setUserName(this.getUserName());
        to.setAvator(this.getAvatar());
        to.setSex(this.getSex());
        to.setIsenshrined(this.getIsenshrined());
        // The gratuity and agreement values go into public fields on the model rather than through
        // setters, and agreement is read straight from this bean's field.
        to.gratuitymoney = this.getGratuitymoney();
        to.gratuitynumber = this.getGratuitynumber();
        to.agreement = this.agreement;
        return to;
    }
}
