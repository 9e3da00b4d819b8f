/*
 * Defines a fixed set of request states as static constants, each pairing an integer code with a
 * Chinese display name. Static helpers look a state up by code and group states into running,
 * unfinished and finished sets. The constructor is private, so only the constants declared here
 * exist.
 */
package com.cms.xmpp.packet.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 请示状态
 */
public class RequestState implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 新请示
	 */
	public static final RequestState New=new RequestState(0,"新请示");
	/**
	 * 已接受
	 */
	public static final RequestState Accept=new RequestState(1,"已接受");
	/**
	 * 未接受
	 */
	public static final RequestState NotAccept=new RequestState(2,"不接受");
	/**
	 * 已撤销
	 */
	public static final RequestState Cancel=new RequestState(3,"已撤销");
	/**
	 * 归档
	 */
	public static final RequestState Close=new RequestState(20,"归档");
	/**
	 * 取消归档
	 */
	public static final RequestState unClose=new RequestState(21,"取消归档");
	/**
	 * 已完成职责
	 */
	public static final RequestState DutyCompleted=new RequestState(4,"已完成");
	/**
	 * 未完成
	 */
	public static final RequestState DutyNotCompleted=new RequestState(5,"未完成");
	/**
	 * 已完成 
	 */
	public static final RequestState Completed=new RequestState(6,"认定完成");
	/**
	 * 未完成
	 */
	public static final RequestState NotCompleted=new RequestState(7,"认定未完成");
	/**
	 * 已超时
	 */
	public static final RequestState Timeout=new RequestState(8,"已超时");
	/**
	 * 已暂停
	 */
	public static final RequestState Pause=new RequestState(9,"已暂停");

	/**
	 * 超时未接受
	 */
	public static final RequestState noAcceptTimeout=new RequestState(10,"超时未接受");

	/**
	 * 重启
	 */
	public static final RequestState restart=new RequestState(11,"重启");


	/**
	 * The lookups scan this list in order. It holds twelve of the fourteen constants and leaves
	 * out Close (20) and unClose (21), so getState and getStateName return null for those codes,
	 * as they do for any unknown code.
	 */
	public static final List<RequestState> StateList=Arrays.asList(New, Accept, NotAccept, Cancel,
			DutyCompleted, DutyNotCompleted, Completed,NotCompleted, Timeout, Pause, noAcceptTimeout, restart);
	private final int value;
    private final String name;  
    private RequestState(int value, String name){
            this.value=value;
            this.name=name;
    }
    public int getValue(){
    	return value;
    }
    public String getName(){
    	return name;
    }
    /**
     * Linear search by code: for 9 it returns the name of Pause, and for an unlisted code such as
     * 99 it returns null.
     */
    public static String getStateName(int state)
    {
    	for (RequestState s : RequestState.StateList) {
			if(s.getValue()==state){
				return s.getName();
			}
		}
    	return null;
    }
	
    public static RequestState getState(int state)
    {
    	for (RequestState s : RequestState.StateList) {
			if(s.getValue()==state){
				return s;
			}
		}
    	return null;
    }

    @Override  
    public String toString() {  
    	// Returns the bare code, so Accept prints as "1" rather than its name.
    	return Integer.toString(this.value);
    }

	/**
	 * 进行中的状态
	 * @return
	 */
	public static RequestState[] getRunningState(){
		// Builds a new array on each call, so callers may change it without affecting other
		// callers.
		return new RequestState[]{Accept,New,Pause};
	}

	/**
	 * 未完成的状态
	 * @return
	 */
	public static RequestState[] getUnFinishState(){
		return new RequestState[]{Cancel,DutyNotCompleted,NotAccept,NotCompleted,Timeout};
	}

	/**
	 * 已完成的状态
	 * @return
	 */
	public static RequestState[] getFinishState(){
		return new RequestState[]{Completed,DutyCompleted};
	}

	/**
	 * 不属于正在跟进中请示的状态
	 * @param state
	 * @return
	 */
	public static boolean notInRunningStateArray(int state){
		// Compares by code, so 0, 1 and 9 give false and every other int, including unknown codes,
		// gives true.
		for (RequestState rstate : RequestState.getRunningState()) {
			if(rstate.value == state)
				return false;
		}
		return true;
	}
 }
