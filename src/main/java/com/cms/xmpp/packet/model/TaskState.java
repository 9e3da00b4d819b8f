/*
 * Defines the only task states that exist, as shared constants that each pair an integer code with
 * a description, and maps codes back to them. The constructor is private, so these sixteen
 * instances are the only ones and can be compared with ==. Both lookups scan StateList in order
 * and return null for any code not in it.
 */
package com.cms.xmpp.packet.model;

import java.util.Arrays;
import java.util.List;

public class TaskState{
	private final int value;
    private final String name;

    private TaskState(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Codes run from 0 to 15 with no gaps, in StateList order, so code n sits at index n. A new
     * state needs an entry in StateList too, or neither lookup will find it.
     */
    public final static TaskState New = new TaskState(0, "任务下达后尚未回复");
    public final static TaskState Restart = new TaskState(1, "重新启动的任务");
    public final static TaskState NotAccept = new TaskState(2, "任务承担者不接受任务");
    public final static TaskState Fixed = new TaskState(3, "因承担者不接受，下达者进行了修正");
    public final static TaskState Accept = new TaskState(4, "任务承担者已接受任务");
    public final static TaskState AskForDefer = new TaskState(5, "任务承担者申请延期完成任务");
    public final static TaskState AcceptForDefer = new TaskState(6, "任务下达者同意延期完成");
    public final static TaskState NotDefer = new TaskState(7, "下达者不同意延期完成，继续执行");
    public final static TaskState AskForCancel = new TaskState(8, "任务承担者申请撤销任务");
    public final static TaskState NotCancel = new TaskState(9, "任务下达者不同意撤销任务，继续执行");
    public final static TaskState DutyCompleted = new TaskState(10, "任务承担者自认已完成任务");
    public final static TaskState DutyNotCompleted = new TaskState(11, "任务承担者自认未完成任务");
    public final static TaskState Completed = new TaskState(12, "任务下达者认定已完成任务");
    public final static TaskState NotCompleted = new TaskState(13, "任务下达者认定未完成任务");
    public final static TaskState Timeout = new TaskState(14, "超时未完成");

    public final static TaskState Cancel = new TaskState(15, "任务下达者已撤销此任务");
    
    /**
     * Static fields are set up from top to bottom, so this list must stay below the constants;
     * placed above them it would hold nulls. Arrays.asList gives a fixed-size list, so add or
     * remove on it throws.
     */
    public static final List<TaskState> StateList = Arrays.asList(New, Restart, NotAccept, Fixed, Accept, AskForDefer, AcceptForDefer, NotDefer, AskForCancel, NotCancel, DutyCompleted, DutyNotCompleted, Completed, NotCompleted, Timeout, Cancel);
    
    
    /**
     * For example, 4 returns the Accept description, while -1 or 16 return null.
     */
    public static String getStateName(int state)
    {
        for (TaskState status : StateList)
        {
            if (status.getValue() == state)
                return status.getName();
        }
        return null;
    }
    
    public static TaskState getState(int state)
    {
        for (TaskState status : StateList)
        {
            if (status.getValue() == state)
                return status;
        }
        return null;
    }
}
