/*
 * A closed set of course kinds, each with a stored int, a label and a drawable id for its icon.
 * getType maps a stored int back to a kind and falls back to all for unknown values.
 */
package com.cms.db.model.enums;

import com.cms.activity.R;

public class LearnCourseType {

	/** 全部课程 */
	public final static LearnCourseType all = new LearnCourseType(0, "全部课程", 0);

	/** 在线课件 */
	public final static LearnCourseType onlineCourse = new LearnCourseType(1,
			"在线课件", R.drawable.learn_onling_course);

	/** 在线教学 */
	public final static LearnCourseType onlineTeaching = new LearnCourseType(2,
			"在线教学", R.drawable.learn_video_onling_course);

	/** 线下教学 */
	public final static LearnCourseType offlineTeaching = new LearnCourseType(3,
			"线下教学", R.drawable.learn_offline_course);

	private final int value;
	private final String name;
	/**
	 * Holds an R.drawable id. The all constant uses 0, which names no drawable.
	 */
	private final int resId;

	private LearnCourseType(int value, String name, int resId) {
		this.value = value;
		this.name = name;
		this.resId = resId;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}

	/**
	 * 根据主键取得枚举值
	 * 
	 * @param type
	 *            主键
	 * @return 枚举值
	 */
	public static LearnCourseType getType(int type) {
		LearnCourseType t = null;
		switch (type) {
		case 1:
			t = onlineCourse;
			break;

		case 2:
			t = onlineTeaching;
			break;
		case 3:
			t = offlineTeaching;
			break;
		// Any unmatched int, including 0 and negatives, yields all, so getType never returns null.
		default:
			t = all;
			break;

		}

		return t;
	}

}
