/*
 * Assigns an int id to each feature module and builds the list of menu entries for them.
 * getFuncInfos fills this instance's funcInfos list with one FuncInfo for each module id from 1 to
 * 20, each with a label and an icon. getFuncInfo then searches that list by id. getFuncInfo only
 * reads what getFuncInfos last stored, so getFuncInfos must run first on the same instance.
 */
package com.cms.db.model.enums;

import com.cms.activity.R;
import com.cms.adapter.FuncAdapter.FuncInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids 1 to 20 get list entries. The ids from 100 up get none, so getFuncInfo returns null for
 * them.
 */
public class FunctionModule {
	/** 公文 */
	public static final int MODULE_DOCUMENT = 1;
	/** 任务 */
	public static final int MODULE_TASK = 2;
	/** 工作流 */
	public static final int MODULE_WORKFLOW = 3;
	/** 请示信息 */
	public static final int MODULE_REQUEST = 4;
	/** 考勤 */
	public static final int MODULE_ATTENDANCE = 5;
	/** 罚单 */
	public static final int MODULE_TICKET = 6;
	/** 档案 */
	public static final int MODULE_ARCHIVES = 7;
	/** 公告 */
	public static final int MODULE_ANNOUNCEMENT = 8;
	/** 日志日程 */
	public static final int MODULE_DAILYANDCALENDAR = 9;
	/** 聊天 */
	public static final int MODULE_CHAT = 10;
	/** 个人信息 */
	public static final int MODULE_USERINFO = 11;
	/** 会议 */
	public static final int MODULE_MEETING = 12;
	/** 收藏 */
	public static final int MODULE_ENSHRINE = 13;
	/** 论坛 */
	public static final int MODULE_FORUM = 14;
	/** 求助 */
	public static final int MODULE_ASKHELP = 15;
	/** 有求必应 */
	public static final int MODULE_RESPONSIVE = 16;
	/** 志同道合 */
	public static final int MODULE_SOCIETY = 17;
	/** 学海无涯 */
	public static final int MODULE_LEAN = 18;
	/** 同事圈 */
	public static final int MODULE_CIRCLE_SOCITY = 19;
	/** 邀请人员 */
	public static final int MODULE_INVITEUSER = 20;
	/** 生活 */
	public final static int MODULE_LIVING = 100;
	/** 签收 */
	public final static int MODULE_SIGN = 101;
	/** 设置 */
	public final static int MODULE_SETTING = 103;
	/** 底部栏 */
	public final static int MODULE_FOOTER = 104;
	/** 文件夹 */
	public final static int MODULE_FILES = 105;

	/**
	 * Every call refills funcInfos with all twenty entries and returns that same list rather than a
	 * copy, so changes made by the caller are also seen by getFuncInfo.
	 */
	public List<FuncInfo> getFuncInfos() {
		// Clearing first keeps the list at twenty entries. Without it, a second call would append
		// another twenty, and getFuncInfo would still return only the first match.
		funcInfos.clear();
		// Each id is paired with its own label, but every entry reuses R.drawable.edit_empty as
		// its icon.
		funcInfos.add(FuncInfo.newInstance(MODULE_DOCUMENT, "公文",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_TASK, "任务",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_WORKFLOW, "工作流",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_REQUEST, "请示",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_ATTENDANCE, "考勤",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_TICKET, "罚单",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_ARCHIVES, "档案",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_ANNOUNCEMENT, "公告",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_DAILYANDCALENDAR, "日志日程",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_CHAT, "聊天",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_USERINFO, "个人信息",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_MEETING, "会议",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_ENSHRINE, "收藏",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_FORUM, "论坛",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_ASKHELP, "求助",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_RESPONSIVE, "有求必应",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_SOCIETY, "志同道合",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_LEAN, "学海无涯",
				R.drawable.edit_empty));
		funcInfos.add(FuncInfo.newInstance(MODULE_CIRCLE_SOCITY, "同事圈",
				R.drawable.edit_empty));
		// 添加邀请人员模块
		funcInfos.add(FuncInfo.newInstance(MODULE_INVITEUSER, "邀请人员",
				R.drawable.edit_empty));
		return funcInfos;
	}

	/**
	 * Starts empty for each new FunctionModule. Field initializers run at construction even though
	 * this one is written after getFuncInfos.
	 */
	private List<FuncInfo> funcInfos = new ArrayList<FuncInfo>();

	/**
	 * A linear scan that returns the first entry whose funcId equals moduleId. On a fresh instance
	 * the list is empty, so getFuncInfo(MODULE_TASK) returns null until getFuncInfos has run.
	 */
	public FuncInfo getFuncInfo(int moduleId) {
		for (FuncInfo fi : funcInfos) {
			if (fi.funcId == moduleId) {
				return fi;
			}
		}
		// Reached for ids not in the list, such as MODULE_SETTING (103).
		return null;
	}
}
