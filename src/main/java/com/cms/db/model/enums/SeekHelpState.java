/*
 * Defines the states of a help request as shared constants with integer codes and display names,
 * with lookups from a code to a state or to its name. The lookups scan only StateList, so a
 * constant that is not listed there is never returned by them.
 */
package com.cms.db.model.enums;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 求助状态
 * 
 * 
 */
public class SeekHelpState implements Serializable {

	private static final long serialVersionUID = 1L;
	/**新求助*/
	public static final SeekHelpState New = new SeekHelpState(0, "新求助");
	/**已接受*/
	public static final SeekHelpState Accept = new SeekHelpState(1, "已接受");
	/**不接受*/
	public static final SeekHelpState NotAccept = new SeekHelpState(2, "不接受");
	/**任务完成*/
	public static final SeekHelpState DutyCompleted = new SeekHelpState(3, "已完成");
	/**任务未完成*/
	public static final SeekHelpState DutyNotCompleted = new SeekHelpState(4, "没完成");
	/**任务结束*/
	public static final SeekHelpState Completed = new SeekHelpState(5, "求助人认定已完成");
	/**未完成*/
	public static final SeekHelpState NotCompleted = new SeekHelpState(6, "未完成");
	/**已超时*/
	public static final SeekHelpState Timeout = new SeekHelpState(7, "已超时");
	/**撤销*/
	public static final SeekHelpState Cancel = new SeekHelpState(8, "撤销");
	/**重启*/
	public static final SeekHelpState Restart = new SeekHelpState(9, "重启求助");
	/**延期*/
	public static final SeekHelpState Delay = new SeekHelpState(10, "延期求助");
	
	/**同意延期*/
	public static final SeekHelpState acceptDelay = new SeekHelpState(12, "同意延期");
	
	/**申请撤销*/
	public static final SeekHelpState AskForCancel = new SeekHelpState(13, "申请撤销");
	
	/**不同意延期*/
	public static final SeekHelpState notAcceptDelay = new SeekHelpState(15, "不同意延期");
	
	/**
	 * Close and unClose both carry code 26 and neither is in StateList, so getState(26) and
	 * getStateName(26) both return null.
	 */
	public static final SeekHelpState Close = new SeekHelpState(26, "归档");
	
	public static final SeekHelpState unClose = new SeekHelpState(26, "取消归档");
	
	/**未响应超时*/
	public static final SeekHelpState unAcceptTimeOut = new SeekHelpState(16, "超时未接受");
	
    /** 状态列表 */
    public static final List<SeekHelpState> StateList = Arrays.asList(New, Accept,NotAccept, DutyCompleted,DutyNotCompleted, Completed,NotCompleted,
    		Timeout,Restart,Delay,Cancel,unAcceptTimeOut,acceptDelay,AskForCancel,notAcceptDelay);
	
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
        // Scans StateList in listed order and returns the first match's name. Codes with no listed
        // state, such as 11 or 14, give null.
        for (SeekHelpState state : StateList) {
            if (state.getValue() == value) {
                return state.getName();
            }
        }
        return null;
    }
	
	public static SeekHelpState getState(int value) {
		// The same scan, returning the constant itself, or null when nothing matches.
		for (SeekHelpState state : StateList) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return null;
	}
	
    private SeekHelpState(int value, String name) {
		this.value = value;
		this.name = name;
	}
    
	/**
	 * Renders only the code, so Delay prints "10", not its name.
	 */
	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
