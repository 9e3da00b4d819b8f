/*
 * A closed set of course states, each pairing the int stored in the database with a display label.
 * The private constructor keeps the five constants as the only instances, so they compare with ==.
 * getState maps a stored int back to one.
 */
package com.cms.db.model.enums;

/**
 * 课程状态
 * 
 */
public class LearnCourseState {

	/** 状态：报名中 */
	public final static LearnCourseState signUp = new LearnCourseState(1,
			"报名中");

	/** 状态：报名结束 */
	public final static LearnCourseState endSignUp = new LearnCourseState(2,
			"报名结束");

	/** 状态：授课中 */
	public final static LearnCourseState teaching = new LearnCourseState(3,
			"授课中");

	/** 状态：授课结束 */
	public final static LearnCourseState endTeaching = new LearnCourseState(4,
			"授课结束");

	/** 状态：课程取消 */
	public final static LearnCourseState cancelCourse = new LearnCourseState(5,
			"课程已取消");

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
	private LearnCourseState(int value, String name) {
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
	public static LearnCourseState getState(int state) {
		LearnCourseState s = null;
		// Values outside 1 to 5 match no case, so getState(0) returns null and callers must handle
		// that.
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
		case 4:
			s = endTeaching;
			break;
		case 5:
			s = cancelCourse;
			break;
		}

		return s;
	}

}
