/*
 * A closed set of client device kinds, each a shared constant that pairs the int stored in the
 * database with a display label. The constructor is private, so the six constants are the only
 * instances and can be compared with ==. getState maps a stored int back to its constant.
 */
package com.cms.db.model.enums;

public class EnumClients {

	/** 客户端类型：电脑 */
	public final static EnumClients computer = new EnumClients(1, "电脑");

	/** 客户端类型：苹果电脑 */
	public final static EnumClients mac = new EnumClients(2, "苹果电脑");

	/** 客户端类型：安卓手机 */
	public final static EnumClients android = new EnumClients(3, "安卓手机");

	/** 客户端类型：苹果手机 */
	public final static EnumClients iphone = new EnumClients(4, "苹果手机");

	/** 客户端类型：安卓平板 */
	public final static EnumClients androidPad = new EnumClients(5, "安卓平板");

	/** 客户端类型：苹果平板 */
	public final static EnumClients ipad = new EnumClients(6, "苹果平板");

	/**
	 * 程序中访问的枚举值，数据库中存的也是这个值
	 */
	private final int value;

	/**
	 * 描述
	 */
	private final String name;

	/**
	 * 构造函数
	 * 
	 * @param value
	 *            主键
	 * @param name
	 *            值
	 */
	private EnumClients(int value, String name) {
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
	 * 根据主键取得枚举值
	 * 
	 * @param state
	 *            主键
	 * @return 枚举值
	 */
	public static EnumClients getState(int state) {
		EnumClients s = null;
		// Any value other than 1 through 6, such as 0 or 7, matches no case and leaves s null, so
		// callers must check the result.
		switch (state) {
		case 1:
			s = computer;
			break;
		case 2:
			s = mac;
			break;
		case 3:
			s = android;
			break;
		case 4:
			s = iphone;
			break;
		case 5:
			s = androidPad;
			break;
		case 6:
			s = ipad;
			break;
		}

		return s;
	}

}
