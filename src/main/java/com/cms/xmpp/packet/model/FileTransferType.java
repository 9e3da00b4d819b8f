/*
 * Names the kinds of file transfer as four shared constants, each wrapping a lowercase string.
 * fromString lowercases its input with the default locale and compares it with each constant's
 * toString, so "Task" returns TASK, while null or unknown text returns null.
 */
package com.cms.xmpp.packet.model;

import java.util.Locale;

public class FileTransferType {
	
	public static final FileTransferType AVATOR = new FileTransferType("avator");
	public static final FileTransferType TASK = new FileTransferType("task");
	public static final FileTransferType REQUEST = new FileTransferType("request");
	public static final FileTransferType ANNOUMCEMENT = new FileTransferType("annoumcement");
	private String value;
	
	public static FileTransferType fromString(String type){
		if (type != null) {
			type = type.toLowerCase(Locale.getDefault());
			if (AVATOR.toString().equals(type)) {
				return AVATOR;
			} else if (TASK.toString().equals(type)) {
				return TASK;
			} else if (REQUEST.toString().equals(type)) {
				return REQUEST;
			} else if (ANNOUMCEMENT.toString().equals(type)) {
				return ANNOUMCEMENT;
			}
		}
		return null;
	}
	
	public FileTransferType(String type){
		this.value = type;
	}
	
	@Override
	public String toString() {
		return value;
	}
}
