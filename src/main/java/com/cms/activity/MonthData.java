/*
 * Serializable value holding a day, title, display day and item type.
 */
package com.cms.activity;

import java.io.Serializable;

public class MonthData implements Serializable{
	private static final long serialVersionUID = 7705530779602337960L;
	int day;
	String title ;

	int dayDisply ;

	int itemType ;
}
