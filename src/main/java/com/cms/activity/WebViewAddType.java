/*
 * Defines a serializable set of content categories and maps integer flags onto them through the
 * static getType lookup, which keeps no state of its own.
 */
package com.cms.activity;

import java.io.Serializable;

public class WebViewAddType {
	public enum Type implements Serializable{
		/**服务动态*/
		ServiceDynamic,
		/**发展动态*/
		DevelopmentDynamic,
		/**资讯*/
		Information,
		/**增加品质生活*/
		AddPinZhiShengHuo,
		/**项目信息*/
		XiangmuXinxi,
		/**展示空间产品与服务*/
		ZhanshiKongJianChanPinYuFuwu,
		/**主会场*/
		ZhuHuiChang,
		/**研讨分会场*/
		YanTaoFenHuiChang,
		/**培训分会场*/
		PeiXunFenHuiChang,
		
		
	}
	
	/**
	 * Flags outside 1 to 9, such as 0 or 10, fall to the default branch and return null, so
	 * callers must check the result. The numbering does not follow declaration order: 1 gives
	 * Information, 4 gives ServiceDynamic.
	 */
	public static Type getType(int flag)
	{
		Type type = null;
		switch (flag) {
		case 1:
			type = Type.Information;
			break;	
		case 2:
			type = Type.AddPinZhiShengHuo;
			break;	
		case 3:
			type = Type.XiangmuXinxi;
			break;	
		case 4:
			type = Type.ServiceDynamic;
			break;	
		case 5:
			type = Type.DevelopmentDynamic;
			break;		
		case 6:
			type = Type.ZhanshiKongJianChanPinYuFuwu;
			break;
		case 7:
			type = Type.ZhuHuiChang;
			break;
		case 8:
			type = Type.YanTaoFenHuiChang;
			break;
		case 9:
			type = Type.PeiXunFenHuiChang;
			break;
		default:
			break;
		}
		return type;
	}

}
