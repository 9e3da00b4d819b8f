/*
 * Represents a penalty kind as one of two shared constants, MONEY and POINT, each holding a
 * lower-case name. fromString maps text to a constant, getValue maps a constant to a number, and
 * equals compares names without regard to case.
 */
package com.cms.xmpp.packet.model;

import java.util.Locale;

public class PenaltyType {

	private String value;

	public PenaltyType(String value){
		this.value = value;
		
	}
	
	public String toString(){
		return value;
	}
	
	public boolean equals(Object object){
		if(object == null){
			return false;
		}
		
		if(object instanceof PenaltyType){
			PenaltyType type = (PenaltyType)object;
			return type.value.equalsIgnoreCase(this.value);
		}
		
		return false;
	}
	
	public static final PenaltyType MONEY = new PenaltyType("money");
	
	public static final PenaltyType POINT = new PenaltyType("point");
	
	
	
	/**
	 * Lower-cases the input with the default locale and then matches exactly, so "Money" and
	 * "MONEY" both return the shared MONEY instance; null or any other text returns null.
	 */
	public static PenaltyType fromString(String str){
		if(str != null){
			String typed = str.toLowerCase(Locale.getDefault());
			if(MONEY.toString().equals(typed)){
				return MONEY;
			}else if(POINT.toString().equals(typed)){
				return POINT;
			}
			
		}
		return null;
	}
	
	/**
	 * Maps MONEY to 1 and POINT to 2 by case-insensitive name; null or any other name gives 0.
	 */
	public static int getValue(PenaltyType type){
		if(type != null){
			if(type.toString().equalsIgnoreCase(MONEY.value)){
				return 1;
			}else if(type.toString().equalsIgnoreCase(POINT.value)){
				return 2;
			}
		}
		
		
		return 0;
	}
	
	
}
