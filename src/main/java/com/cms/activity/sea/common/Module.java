package com.cms.activity.sea.common;

/**
 * @Description: 模块类型
 */
public class Module {
	
	/** 单聊 */
	public static final int MODULE_SINGLE_CHAT = 1;
	/** 群聊 */
	public static final int MODULE_MUTILE_CHAT = 2;
	/** 朋友圈 */
	public static final int MODULE_FRIEND_CIRCLE = 3;
	/** 工作分享 */
	public static final int MODULE_SHARE = 4;
	/** 其他 */
	public static final int MODULE_OTHER = 5;
	/** 记录 */
	public static final int MODULE_RECORD = 6;

}
