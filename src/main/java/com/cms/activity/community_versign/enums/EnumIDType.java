/*
 * Plain int constants, so callers compare codes with == rather than through an enum type.
 */
package com.cms.activity.community_versign.enums;

/**
 * 身份证明类型
 */
public class EnumIDType {

	public final static int ID = 1;// 身份证
	public final static int PROPERTY_OWNERSHIP_CERTIFICATE = 2;// 房产证
	public final static int PURCHASE_CONTRACT = 3;// 购房合同
}
