/*
 * Defines help-request participant roles with codes and display names, and resolves a code to a
 * role or its name through StateList.
 */
package com.cms.db.model.enums;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 求助人员角色
 */
public class SeekHelpUserRole implements Serializable {

	private static final long serialVersionUID = 1L;

	/**请求人*/
	public final static SeekHelpUserRole REQUEST = new SeekHelpUserRole(1, "求助人");
	/**被请求人*/
	public final static SeekHelpUserRole FOR_REQUEST = new SeekHelpUserRole(2, "被求助人");
	/**抄送人*/
	public final static SeekHelpUserRole COPIER = new SeekHelpUserRole(3, "抄送人");
	/**抄报人*/
	public final static SeekHelpUserRole REPORTOR = new SeekHelpUserRole(4, "抄报人");
	/**负责人*/
	public final static SeekHelpUserRole Leader = new SeekHelpUserRole(89, "负责人");
	
	
	/**默认*/
	public final static SeekHelpUserRole NoRole = new SeekHelpUserRole(0, "");

	
	/** 状态列表 */
	public static final List<SeekHelpUserRole> StateList = Arrays.asList(REQUEST, FOR_REQUEST,
			COPIER, REPORTOR,Leader);
	
	private final int value;
	/** 显示名称 */
	private final String name;
	
	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Leader's code 89 is found like any other; an unlisted code, including 0, yields null.
	 */
	public static String getStateName(int value) {
        for (SeekHelpUserRole state : StateList) {
            if (state.getValue() == value) {
                return state.getName();
            }
        }
        return null;
    }

	/**
	 * Unlike getStateName, which returns null, a miss here returns NoRole (code 0, empty name), so
	 * callers always get a non-null role. NoRole is not in StateList, so getState(0) reaches it
	 * only through this fallback.
	 */
	public static SeekHelpUserRole getState(int value) {
		for (SeekHelpUserRole state : StateList) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return NoRole;
	}

	
    private SeekHelpUserRole(int value, String name) {
		this.value = value;
		this.name = name;
	}
}
