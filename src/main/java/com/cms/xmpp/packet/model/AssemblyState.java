/*
 * Defines a fixed set of assembly states as shared instances, each pairing an integer code from 0
 * to 9 with a display label. Lookups by code scan StateList in order, and three array helpers
 * group the states into running, unfinished and finished sets. The constructor is private, so the
 * ten constants are the only instances that can exist.
 */
package com.cms.xmpp.packet.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AssemblyState implements Serializable{

	private static final long serialVersionUID = 1L;    
    /**
     * New and Accept carry the same label, so getStateName(0) and getStateName(1) return identical
     * text.
     */
    public static final AssemblyState New=new AssemblyState(0,"进行中");    
	public static final AssemblyState Accept=new AssemblyState(1,"进行中");
	public static final AssemblyState NotAccept=new AssemblyState(2,"已结束");
	public static final AssemblyState Cancel = new AssemblyState(3,"已撤销");
	public static final AssemblyState DutyCompleted = new AssemblyState(4, "完成");
	public static final AssemblyState DutyNotCompleted = new AssemblyState(5, "没完成");
	public static final AssemblyState Completed=new AssemblyState(6,"已完成");
	public static final AssemblyState NotCompleted=new AssemblyState(7,"未完成");
	public static final AssemblyState Timeout = new AssemblyState(8,"已超时");
	public static final AssemblyState Pause = new AssemblyState(9,"已暂停");
	
	/**
	 * Both lookups walk this list and return the first match, so a constant left out of it could
	 * not be found by code.
	 */
	public static final List<AssemblyState> StateList=Arrays.asList(
									AssemblyState.New,
									AssemblyState.Accept,
									AssemblyState.NotAccept,
									AssemblyState.Cancel,
									AssemblyState.DutyCompleted,
									AssemblyState.DutyNotCompleted,
									AssemblyState.Completed,
									AssemblyState.NotCompleted,
									AssemblyState.Timeout,
									AssemblyState.Pause
			); 
    private final int value; 
	private final String name;
	
	private AssemblyState(int value, String name) {
		this.value = value;
		this.name = name; 
	}
	
	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
	
	public static String getStateName(int value){
		for(AssemblyState state : StateList) {
			if(state.getValue() == value)
				return state.getName();
		}
		// Codes outside 0 to 9 give null rather than throwing, so callers must check before using
		// the label; getState behaves the same way.
		return null;
	}
	
	public static AssemblyState getState(int value){
		for(AssemblyState state : StateList) {
			if(state.getValue() == value)
				return state;
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Prints the numeric code, not the label; e.g. Pause becomes "9".
		return Integer.toString(value);
	}
	public static AssemblyState[] getRunningState(){
		// A new array is built on each call, so a caller that changes its copy does not affect
		// later calls.
		AssemblyState[] states = {Accept,New,Pause};
		return states;
	}
	
	public static AssemblyState[] getUnFinishState(){
		AssemblyState[] states = {Cancel,DutyNotCompleted,NotAccept,NotCompleted,Timeout};
		return states;
	}
	
	public static AssemblyState[] getFinishState(){
		AssemblyState[] states = {Completed,DutyCompleted};
		return states;
	}
	
	/**
	 * Returns true for every code except 1, 0 and 9; e.g. 6 (Completed) gives true, 9 gives false,
	 * and an undefined code such as 42 also gives true.
	 */
	public static boolean notInRunningStateArray(int state){
		AssemblyState[] rstates = getRunningState();
        for(AssemblyState rstate:rstates){
        	if(rstate.value == state){
        		return false;
        	}
        }
        return true;
	}

}
