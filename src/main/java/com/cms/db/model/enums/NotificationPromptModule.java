/*
 * Names the modules for which timed push reminders can be set. Each constant pairs an int id with
 * a label and a resId, which is 0 for all eight. allModule lists them in id order for code that
 * walks every module, and the static getName(int) maps a stored id back to its label.
 */
package com.cms.db.model.enums;

/**
 * 各模块设置定时推送提示枚举
 * 
 */
public class NotificationPromptModule {
	/** 工作任务 */
	public final static NotificationPromptModule worktask = new NotificationPromptModule(
			1, "工作任务", 0);

	/** 工作请示 */
	public final static NotificationPromptModule request = new NotificationPromptModule(
			2, "工作请示", 0);

	/** 工作求助 */
	public final static NotificationPromptModule seekhelp = new NotificationPromptModule(
			3, "工作求助", 0);

	/** 工作日程 */
	public final static NotificationPromptModule workplan = new NotificationPromptModule(
			4, "工作日程", 0);

	/** 视频会议 */
	public final static NotificationPromptModule onlinevideo = new NotificationPromptModule(
			5, "视频会议", 0);

	/** 学海无涯 */
	public final static NotificationPromptModule learn = new NotificationPromptModule(
			6, "学海无涯", 0);

	/** 工作日志 */
	public final static NotificationPromptModule worklog = new NotificationPromptModule(
			7, "工作日志", 0);

	/** 系统公告 */
	public final static NotificationPromptModule announcement = new NotificationPromptModule(
			8, "系统公告", 0);

	/**
	 * The order follows the ids, so allModule[i] has value i + 1. A new module has to be added
	 * both here and to the switch in getName(int).
	 */
	public final static NotificationPromptModule[] allModule = { worktask,
			request, seekhelp, workplan, onlinevideo, learn, worklog,
			announcement };

	private final int value;
	private final String name;
	private final int resId;

	private NotificationPromptModule(int value, String name, int resId) {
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
	 * 根据主键取得枚举名
	 * 
	 * @param value
	 *            主键
	 * @return 枚举名
	 */
	public static String getName(int value) {
		String t = null;
		// This is a static overload of the instance getName(). Ids outside 1 to 8 leave t null, so
		// getName(9) returns null.
		switch (value) {
		case 1:
			t = worktask.getName();
			break;

		case 2:
			t = request.getName();
			break;
		case 3:
			t = seekhelp.getName();
			break;
		case 4:
			t = workplan.getName();
			break;
		case 5:
			t = onlinevideo.getName();
			break;
		case 6:
			t = learn.getName();
			break;
		case 7:
			t = worklog.getName();
			break;
		case 8:
			t = announcement.getName();
			break;

		}

		return t;
	}

}
