/*
 * Lists the selectable scopes for choosing users, as constants pairing a code from 0 to 10 with a
 * description, with valueOf mapping a code back to its constant. Unlike the other code classes,
 * its constructor is public and clone builds a copy, so several objects can carry one code. equals
 * and hashCode therefore compare by code only, never by identity.
 */
package com.cms.db.model.enums;

import java.io.Serializable;

/**
 * 可选范围
 */
public class UserLevel implements Serializable {
    //所有
    public final static UserLevel All = new UserLevel(0,"所有");

    //上级，找上级
    public final static UserLevel Parent = new UserLevel(1,"上级");

    //同级同事及上级领导
    public final static UserLevel SameAndParent = new UserLevel(2,"同级同事及上级领导");

    //下级，找下级
    public final static UserLevel Child = new UserLevel(3,"下级");

    //同级同事及下级员工
    public final static UserLevel SameAndChild = new UserLevel(4,"同级同事及下级员工");

    //同级，同事
    public final static UserLevel Same = new UserLevel(5,"同级");

    //各部门上级领导
    public final static UserLevel DepartParent = new UserLevel(6,"各部门上级领导");

    //可以发起求助对象
    public final static UserLevel SeekHelp = new UserLevel(7,"可以发起求助对象");

    //求助抄送人（没有地方用）
    public final static UserLevel SeekHelpCoiper = new UserLevel(8,"求助抄送人（没有地方用）");

    //咨询接收人
    public final static UserLevel ZiXunReceiver = new UserLevel(9,"咨询接收人");

    //指定企业
    public final static UserLevel Appoint = new UserLevel(10,"指定企业");


    private int value;
    private String description;

    /**
     * Public, so new levels with any code can be made; such an object equals the constant with the
     * same code.
     */
    public UserLevel(int level,String des){
        value = level;
        description = des;
    }

    public int toInteger(){
        return value;
    }
    public String toString(){
        return Integer.toString(value);
    }
    public String toDescription(){
        return description;
    }

    @Override
    protected Object clone() {
        // Builds a new object from the fields instead of calling Object.clone, so the class does
        // not need to implement Cloneable; the copy equals the original.
        return new UserLevel(value,description);
    }

    private int hash;
    public boolean equals(Object other){
        if(this == other) return true;

        // An Integer matches by code, so Same.equals(5) is true; the description is not compared.
        if(other instanceof Integer)
            return value == (Integer)other;
        else if (other instanceof UserLevel)
            return value == ((UserLevel)other).value;
        return false;
    }
    public int hashCode(){
        // Caches the hash of the decimal code text, e.g. All gives "0".hashCode() = 48.
        if(hash == 0)
            hash = toString().hashCode();
        return hash;
    }

    public static UserLevel valueOf(int value){
        // Codes outside 0 to 10 return null, so a caller must check before use; for instance
        // valueOf(11) is null while valueOf(10) is Appoint.
        UserLevel s = null;
        switch (value){
            case 0:
                s = All;
                break;
            case 1:
                s = Parent;
                break;
            case 2:
                s = SameAndParent;
                break;
            case 3:
                s = Child;
                break;
            case 4:
                s = SameAndChild;
                break;
            case 5:
                s = Same;
                break;
            case 6:
                s = DepartParent;
                break;
            case 7:
                s = SeekHelp;
                break;
            case 8:
                s = SeekHelpCoiper;
                break;
            case 9:
                s = ZiXunReceiver;
                break;
            case 10:
                s = Appoint;
                break;
        }
        return s;
    }
}
