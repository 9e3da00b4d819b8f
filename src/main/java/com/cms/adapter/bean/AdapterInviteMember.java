/*
 * Carries one invite candidate's identity, role and checked state as public fields that callers
 * read and write directly, with no accessors or checks.
 */
package com.cms.adapter.bean;

import com.cms.xmpp.packet.model.UserInfo;

import java.io.Serializable;

public class AdapterInviteMember implements Serializable{
    private static final long serialVersionUID = 1L;
    /**本地ROWID */
    public int rowid;

    public long userId;

    /**username（登陆账号） */
    public String loginName;

    /**nickname（姓名） */
    public String userName;

    /**0：普通用户 1：客服*/
    public int userType;
    /**客户端不需要赋值*/
    public int type = 0;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    public int roleId = -1;

    /**客户端不需要赋值*/
    public String roleName;

    /**选上就是：true */
    public boolean isChecked = false;

    public String email = "";
    public int realNameInvite = 0;
    public boolean isChangeDuty;

    public UserInfo data;

}
