/*
 * Holds a leader's public user fields and converts them into a new PersonInfo whose isLeader flag
 * is always set to true.
 */
package com.cms.bean;

import com.cms.adapter.PersonInfo;

public class LeaderBean {

    public int userid;
    public String username;
    public String realname;
    public String avatar;
    public int sex;

    public PersonInfo convertTo() {
        PersonInfo info = new PersonInfo();
        info.setAvator(this.avatar);
        info.setRealName(this.realname);
        info.setUserName(this.username);
        info.setSex(this.sex);
        info.setUserId(this.userid);
        info.isLeader = true;
        return info;
    }
}
