/*
 * A closed set of member types in a society, each pairing a stored int with a label. getState
 * returns the constant for an int, while getType returns only its label. NORMAL, COLONEL and
 * COLONELVICE repeat the values 1 to 3 for places that need a constant expression.
 */
package com.cms.db.model.enums;

public class EnumSocietyUserType {
	/** 类型 普通团员 */
	public final static EnumSocietyUserType signUp = new EnumSocietyUserType(1,
			"普通团员");
	public static final int NORMAL = 1;
	/** 类型：团长 */
	public final static EnumSocietyUserType endSignUp = new EnumSocietyUserType(
			2, "团长");
	public static final int COLONEL = 2;
	/** 类型：副团长 */
	public final static EnumSocietyUserType teaching = new EnumSocietyUserType(
			3, "副团长");
	public static final int COLONELVICE = 3;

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
	private EnumSocietyUserType(int value, String name) {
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
	public static EnumSocietyUserType getState(int state) {
		EnumSocietyUserType s = null;
		// Ints outside 1 to 3 give null here.
		switch (state) {
		case 1:
			s = signUp;
			break;
		case 2:
			s = endSignUp;
			break;
		case 3:
			s = teaching;
			break;
		}

		return s;
	}

	/**
	 * Reads the name field directly instead of going through getState. For example, getType(2)
	 * returns endSignUp's label and getType(0) returns null.
	 */
	public static String getType(int id) {
		String name = null;
		switch (id) {
		case 1:
			name = signUp.name;
			break;
		case 2:
			name = endSignUp.name;
			break;

		case 3:
			name = teaching.name;
			break;
		}
		return name;
	}

}
