/*
 * Defines a fixed set of marital-status constants, each pairing an int value with a Chinese
 * display name. Its static lookups scan MarriedList to map a value to a name, a name to a value,
 * or a value to its constant.
 */
package com.cms.xmpp.packet.model;

import java.util.Arrays;
import java.util.List;

public class Married {
	public static final String MARRIED_TYPE_UNFILLED="无";
	public static final String MARRIED_TYPE_Unmarried="未婚";
	public static final String MARRIED_TYPE_Married="已婚";
	public static final String MARRIED_TYPE_Confidential="保密";
	//静态
	//无
	public static final Married UnFilled=new Married(-1, MARRIED_TYPE_UNFILLED);
	//未婚
	public static final Married Unmarried=new Married(2, MARRIED_TYPE_Unmarried);
	//已婚
	public static final Married Married=new Married(1, MARRIED_TYPE_Married);
	//保密
	public static final Married Confidential=new Married(0, MARRIED_TYPE_Confidential);
	// 所有集合
	public static final List <Married> MarriedList = Arrays.asList(UnFilled, Confidential,Married,Unmarried);
	
	//值
	private final int value;
	private final String name;
	
	/**
	 * The constructor is private, so the four static constants are the only instances. Lookups
	 * compare by value or by name.
	 */
	private Married(int value, String name) {
		this.value = value;
		this.name = name;
	}

	
	public int getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	
	//根据值返回婚姻状况的名称
	 public static String getName(int value) {
			for (Married c : MarriedList) {
				if (c.getValue() == value) {
					return c.getName();
				}
			}
			// Returns null for a value that matches no constant, such as 3.
			return null;

	}
	 
	//根据婚姻状况的名称返回其值
	 public static int getValue(String name) {
			for (Married c : MarriedList) {
				if (c.getName().equals(name)) {
					return c.getValue();
				}
			}
			// UnFilled's value is also -1, so getValue on UnFilled's name and getValue on an
			// unknown or null name both return -1.
			return -1;

	}
	
	//根据值返回婚姻状况
	 public static Married getMarried(int value) {
			for (Married c : MarriedList) {
				if (c.getValue()==value) {
					return c;
				}
			}
			return null;
	}

}
