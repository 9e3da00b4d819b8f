/*
 * Integer codes for the verification state of an identity check.
 */
package com.cms.activity.community_versign.enums;

public class EnumIDState {

	public static final int NONE = 0;// 未认证
	public static final int SUCCESS = 1;// 验证成功
	public static final int FAILED = 2;// 验证失败
	public static final int WAIT = 3;// 待认证
}
