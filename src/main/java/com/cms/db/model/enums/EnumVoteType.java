package com.cms.db.model.enums;

/**
 * Fixed set of vote types with a private constructor, so instances can be compared by reference.
 */
public class EnumVoteType {

	/** 投票类型：单选 */
	public final static EnumVoteType single = new EnumVoteType(1, "单选");

	/** 投票类型：多选 */
	public final static EnumVoteType multiple = new EnumVoteType(2, "多选");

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
	private EnumVoteType(int value, String name) {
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
	public static EnumVoteType getState(int state) {
		// Only 1 and 2 map to an instance; any other code gives null.
		EnumVoteType s = null;
		switch (state) {
		case 1:
			s = single;
			break;
		case 2:
			s = multiple;
			break;

		}

		return s;
	}

}
