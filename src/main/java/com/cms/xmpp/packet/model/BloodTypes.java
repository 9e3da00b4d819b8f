/*
 * Defines the blood type choices as fixed instances that pair codes 0 to 6 with display labels,
 * and maps between code, label and instance by scanning TypeList. Lookups by code return null when
 * nothing matches, while the lookup by label returns -1.
 */
package com.cms.xmpp.packet.model;

import java.util.Arrays;
import java.util.List;

public class BloodTypes {
	public static final String BLOOD_TYPE_UNFILLED = "无";
	public static final String BLOOD_TYPE_A = "A型血";
	public static final String BLOOD_TYPE_B = "B型血";
	public static final String BLOOD_TYPE_AB = "AB型血";
	public static final String BLOOD_TYPE_O = "O型血";
	public static final String BLOOD_TYPE_Rh = "Rh型血";
	public static final String BLOOD_TYPE_UNKNOW = "不清楚";

	public static final BloodTypes TypeUnFilled = new BloodTypes(0,BLOOD_TYPE_UNFILLED);
	public static final BloodTypes TypeA = new BloodTypes(1,BLOOD_TYPE_A);
	public static final BloodTypes TypeB = new BloodTypes(2,BLOOD_TYPE_B);
	public static final BloodTypes TypeAb = new BloodTypes(3,BLOOD_TYPE_AB);
	public static final BloodTypes TypeO = new BloodTypes(4,BLOOD_TYPE_O);
	public static final BloodTypes TypeRh = new BloodTypes(5,BLOOD_TYPE_Rh);
	public static final BloodTypes TypeUnknow = new BloodTypes(6,BLOOD_TYPE_UNKNOW);
	/**
	 * Every lookup scans this list in order, so a constant left out of it could not be found by
	 * any of them.
	 */
	public static final List<BloodTypes> TypeList=Arrays.asList(
					BloodTypes.TypeUnFilled,
					BloodTypes.TypeA,
					BloodTypes.TypeB,
					BloodTypes.TypeAb,
					BloodTypes.TypeO,
					BloodTypes.TypeRh,
					BloodTypes.TypeUnknow
	);
	private final int value;
	private final String name;
	
	private BloodTypes(int value, String name) {
		this.value = value;
		this.name = name;
	}
	public int getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	
	public static String getBloodTypeName(int value){
		for(BloodTypes type: TypeList) {
			if(type.getValue() == value)
				return type.getName();
		}
		return null;
	}
	/**
	 * Returns the shared instance, so callers can compare the result with == against the
	 * constants.
	 */
	public static BloodTypes GetBloodType(int value){
		for(BloodTypes type : TypeList) {
			if(type.getValue() == value)
				return type;
		}
		return null;
	}
	
	/**
	 * Matches the label exactly with equals; e.g. the BLOOD_TYPE_AB text gives 3. An unknown label
	 * gives -1, and so does null, because equals on the non-null stored name returns false.
	 */
	public static int getValue(String str){
		int value = -1;
		for (BloodTypes m : TypeList) {
			if (m.getName().equals(str)) {
				value = m.getValue();
				break;
			}
		}
		return value;
	}
       
}
