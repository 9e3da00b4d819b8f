/*
 * Defines sign-in and sign-out outcomes for form and live sign-ins as constants with codes and
 * names, resolved from a code by scanning StateList.
 */
package com.cms.db.model.enums;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 签到状态（表单签到与实时签到）
 *
 */
public class SignState implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * SIGN_IN_BTN and SIGN_OUT_BTN share codes 2 and 5 with SIGN_OUT and SIGN_REPORT and are not
	 * in StateList, so getState(2) returns SIGN_OUT and getState(5) returns SIGN_REPORT.
	 */
	public static final SignState SIGN_IN_BTN = new SignState(2, "上班打卡时间未签到");
	public static final SignState SIGN_OUT_BTN = new SignState(5, "签退时间开始前未签到");
	public static final SignState SIGN_IN = new SignState(1, "签到");
	public static final SignState SIGN_OUT = new SignState(2, "签退");
	public static final SignState SIGN_IN_DELAY = new SignState(3, "签到(迟到)");
	public static final SignState SIGN_OUT_EARLIER = new SignState(4, "签退(早退)");
	public static final SignState SIGN_REPORT = new SignState(5, "报到");
	
	
	public static final List<SignState> StateList = Arrays.asList(SIGN_IN, SIGN_OUT,SIGN_IN_DELAY,SIGN_OUT_EARLIER,SIGN_REPORT);
	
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
		// A linear scan of the five listed states; any code outside 1 to 5 yields null.
		for (SignState state : StateList) {
            if (state.getValue() == value) {
                return state.getName();
            }
        }
		return null;
    }
	
	/**
	 * Returns the first listed state with the code, or null for codes outside 1 to 5.
	 */
	public static SignState getState(int value) {
		for (SignState state : StateList) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return null;
	}
	
	private SignState(int value, String name) {
		this.value = value;
		this.name = name;
	}
    
	@Override
	public String toString() {
		return Integer.toString(value);
	}
	
}
