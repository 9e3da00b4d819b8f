/*
 * Defines four participant roles for requests, coded 1 to 4 with display names. A code maps to a
 * role or a name either by scanning StateList or, in valueOf, through a switch; both return null
 * for an unknown code. equals is not overridden, so two roles compare equal only when they are the
 * same object.
 */
package com.cms.db.model.enums;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ResponsiveUserRole implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public final static ResponsiveUserRole RESPONSIVEUSER = new ResponsiveUserRole(1, "诉求人");
	public final static ResponsiveUserRole AUDITUSER = new ResponsiveUserRole(2, "审核人");
	public final static ResponsiveUserRole INFOCOPYEQUESTUSER = new ResponsiveUserRole(3, "抄送人");
	public final static ResponsiveUserRole EXECUTORUSER = new ResponsiveUserRole(4, "执行人");
	
	/** 状态列表 */
	public static final List<ResponsiveUserRole> StateList = Arrays.asList(RESPONSIVEUSER, AUDITUSER, INFOCOPYEQUESTUSER, EXECUTORUSER);
	
	/**通用 流程中参与者 但没有审核权限 可被其他成员被添加*/
	public static ResponsiveUserRole[] getAssistorUserRoles() {
		// Every role except the requester (code 1), in a new array per call.
		ResponsiveUserRole[] rur = {AUDITUSER,
				INFOCOPYEQUESTUSER,
				EXECUTORUSER};
		
		return rur;
	}
	
	
	private final int value;
	/** 显示名称 */
	private final String name;
	
	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
	
	public static String getStateName(int value) {
        // A linear scan that returns the first listed role's name; a code such as 0 or 5 gives
        // null.
        for (ResponsiveUserRole state : StateList) {
            if (state.getValue() == value) {
                return state.getName();
            }
        }
        return null;
    }
	
	public static ResponsiveUserRole getState(int value) {
		for (ResponsiveUserRole state : StateList) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return null;
	}
	
    public ResponsiveUserRole(int value, String name) {
		this.value = value;
		this.name = name;
	}
    
	public int toInteger() {
		return value;
	}
	@Override
	public String toString() {
		return Integer.toString(value);
	}
	public static ResponsiveUserRole valueOf(int i){
		ResponsiveUserRole t = null;
		// The same mapping as getState, but through a switch; codes other than 1 to 4 give null.
		switch (i) {
		case 1:
			t = RESPONSIVEUSER;
			break;
		case 2:t = AUDITUSER;
			break;
		case 3:t = INFOCOPYEQUESTUSER;
			break;
		case 4:t = EXECUTORUSER;
			break;
		}		
		return t;
	}
}
