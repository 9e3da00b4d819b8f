package com.cms.activity.community_versign.enums;

/**
 * One entry of an enumeration sent by the server: its numeric key and its label.
 */
public class KeyValue {
	private int key;
	private String value;

	public KeyValue(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
