/*
 * A closed set of states for a user's membership in a society, each pairing the int kept in the
 * database with a label. The private constructor keeps the four constants as the only instances,
 * and getState maps a stored int back to one.
 */
package com.cms.db.model.enums;

public class EnumSocietyUserState {
	/** 状态：申请加入 */
	public final static EnumSocietyUserState askFor = new EnumSocietyUserState(
			1, "申请加入");
	/**
	 * A plain int copy of askFor's value. Being a compile-time constant, it can serve as a case
	 * label where askFor.getValue() cannot, so the two must stay equal.
	 */
	public static final int STATE_ASKFOR = 1;
	/** 状态：拒绝加入 */
	public final static EnumSocietyUserState refuse = new EnumSocietyUserState(
			2, "拒绝加入");
	public static final int STATE_REFUSE = 2;
	/** 状态：已退出 */
	public final static EnumSocietyUserState dropOut = new EnumSocietyUserState(
			3, "已退出");
	public static final int STATE_DRIPOUT = 3;
	/** 状态：已加入 */
	public final static EnumSocietyUserState joined = new EnumSocietyUserState(
			4, "已加入");
	public static final int STATE_JOINED = 4;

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
	private EnumSocietyUserState(int value, String name) {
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
	public static EnumSocietyUserState getState(int state) {
		EnumSocietyUserState s = null;
		// Ints outside 1 to 4 match no case, so the method returns null.
		switch (state) {
		case 1:
			s = askFor;
			break;
		case 2:
			s = refuse;
			break;
		case 3:
			s = dropOut;
			break;
		case 4:
			s = joined;
			break;
		}

		return s;
	}

}
