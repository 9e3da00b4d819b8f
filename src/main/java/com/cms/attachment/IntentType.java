/*
 * Integer codes that mark which screen or feature an intent came from. Every value is distinct,
 * but the codes are neither contiguous nor grouped by feature; for example, task is 2, task reply
 * 11 and task modify 13. Callers compare these values only for equality, so a new code must not
 * reuse an existing number.
 */
package com.cms.attachment;

/**
 * 常量定义，包括来源
 */
public class IntentType {
	public final static int INTENT_FROM_TASK_REPLY = 11;//任务回复
	public final static int INTENT_FROM_TASK = 2;//任务
	public final static int INTENT_FROM_TASK_MODIFY = 13;//更改任务
	
	public static final int INTENT_FROM_CHAT_SINGLE=16;//一对一聊天来源
    public static final int INTENT_FROM_CHAT_MUTILE=17;//多人聊天来源
	
	public final static int INTENT_FROM_REQUEST = 4;//请求
	public final static int INTENT_FROM_REQUEST_MODIFY = 12;//修改请求
	public final static int INTENT_FROM_ACCOUMENT = 8;
	public final static int INTENT_FROM_SEEK_HELP = 15;
	public final static int INTENT_FROM_FORUM = 14;
	public final static int INTENT_FROM_REQUEST_REPLY = 10;//请求回复
	public final static int INTENT_FROM_LEARN = 18;//学习资料
	public final static int INTENT_FROM_ASSOCIATION=19;//协会跳转
	public final static int INTENT_FROM_RESPONSEVE=20;//响应问卷
	public final static int INTENT_FROM_ANNOUNCEMENT=21;//公告
	public final static int INTENT_FROM_SEA_COLLECTION=22;//收藏
	public final static int INTENT_FROM_SUBJECT=23;//主题
	public final static int INTENT_FROM_MEETING=24;
}
