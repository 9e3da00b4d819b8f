/*
 * Defines the roles a user can hold on a task as shared constants, each pairing an integer code
 * with a display name, and keeps them Serializable. valueOf turns a stored code back into a
 * constant, equals and hashCode compare by code alone, and getAssitors groups the three supporting
 * roles.
 */
package com.cms.db.model.enums;

import java.io.Serializable;

public class TaskUserRole implements Serializable{
    /**
     * A fixed serial version lets serialized roles be read again after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 5902979566394613831L;
    public final static TaskUserRole Author = new TaskUserRole(1,"下达者");
    public final static TaskUserRole Executor = new TaskUserRole(2,"承担者");
    public final static TaskUserRole Supervision = new TaskUserRole(3,"督办人");
    public final static TaskUserRole Reportor = new TaskUserRole(4,"抄报人");
    public final static TaskUserRole Copior = new TaskUserRole(5,"抄送人");
    public final static TaskUserRole Reporter = new TaskUserRole(88,"小结汇报人");
    public final static TaskUserRole Alerter = new TaskUserRole(12,"提醒人");
    public final static TaskUserRole Leader = new TaskUserRole(89,"负责人");

    /**
     * Returns a new array on each call, holding Supervision, Reportor and Copior (codes 3, 4 and
     * 5).
     */
    public static TaskUserRole[] getAssitors()
    {
        return new TaskUserRole[]{
                TaskUserRole.Supervision,
                TaskUserRole.Reportor,
                TaskUserRole.Copior
        };
    }

    private int value;
    public String name;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    private TaskUserRole(int value,String name) {
        this.value = value;
        this.name = name;
    }
    public String toString(){
        return Integer.toString(value);
    }

    private int hash;
    public boolean equals(Object other){
        if(this == other) return true;

        // A boxed Integer matches by code, so Executor.equals(2) is true; name is ignored, which
        // also lets a deserialized copy equal the constant.
        if(other instanceof Integer)
            return value == (Integer)other;
        else if (other instanceof TaskUserRole)
            return value == ((TaskUserRole)other).value;
        return false;
    }
    public int hashCode(){
        // Hash of the decimal code text, e.g. Author yields "1".hashCode() = 49; it is cached
        // after the first call.
        if(hash == 0)
            hash = toString().hashCode();
        return hash;
    }

    public static TaskUserRole valueOf(int value){
        // Starts as null, so any code without a case returns null: only 1 to 5 and 89 map to a
        // constant, and any other code, e.g. 0 or 88, gives null. Callers must check for null.
        TaskUserRole s = null;
        switch (value){
            case 1:
                s = Author;
                break;
            case 2:
                s = Executor;
                break;
            case 3:
                s = Supervision;
                break;
            case 4:
                s = Reportor;
                break;
            case 5:
                s = Copior;
                break;
            case 89:
                s = Leader;
                break;
        }
        return s;
    }
    public int toInteger(){
        return value;
    }


}
