/*
 * A fixed set of six category key/label pairs, each held in a KeyValue with keys 1 to 6.
 * getItemValues lists the labels, and keyToValue maps a key back to its label.
 */
package com.cms.activity.community_versign.enums;

import java.util.ArrayList;

public class EnumProceduretType {

	
	public static final KeyValue sport = new KeyValue(1, "体育");
	public static final KeyValue furniture = new KeyValue(2, "家具");
	public static final KeyValue movie = new KeyValue(3, "电影");
	public static final KeyValue automobile = new KeyValue(4, "汽车");
	public static final KeyValue internet = new KeyValue(5, "互联网");
	public static final KeyValue other = new KeyValue(6, "其他");
	
	/**
	 * Builds a new list on each call, so callers may change it freely. The labels appear in the
	 * same order as the constants are declared.
	 */
	public static ArrayList<String> getItemValues() {
		ArrayList<String> itemValues = new ArrayList<String>();
		itemValues.add(sport.getValue());
		itemValues.add(furniture.getValue());
		itemValues.add(movie.getValue());
		itemValues.add(automobile.getValue());
		itemValues.add(internet.getValue());
		itemValues.add(other.getValue());

		return itemValues;
	}

	/**
	 * Compares the key against each constant in turn. An unknown key such as 0 or 7 falls through
	 * every branch and yields the empty string, not null.
	 */
	public static String keyToValue(int key) {
		String value = "";
		if (key == sport.getKey()) {
			value = sport.getValue();
		} else if (key == furniture.getKey()) {
			value = furniture.getValue();
		} else if (key == movie.getKey()) {
			value = movie.getValue();
		} else if (key == automobile.getKey()) {
			value = automobile.getValue();
		} else if (key == internet.getKey()) {
			value = internet.getValue();
		} else if (key == other.getKey()) {
			value = other.getValue();
		}
		return value;
	}
}
