/*
 * Defines eight sign-in states for display. Each bundles a code from 1 to 8, a short name, a tip,
 * a list label, a hex text colour and a drawable resource. Lookups by code scan the states array,
 * and isSignInState groups the codes that count as signed in.
 */
package com.cms.db.model.enums;

import com.cms.activity.R;

public class SignNewState {
	public static final SignNewState yiQianDao = new SignNewState("已签到", 1, "正常", "已签到","#2DAA29",R.drawable.yiqiandao);
	public static final SignNewState shangWeiQianDao = new SignNewState("待签到", 2, "", "待签到","#36C971",R.drawable.shangweiqiandao);
	public static final SignNewState weiQianDao = new SignNewState("未签到 ", 3, "", "未签到","#EB3F36",R.drawable.weiqiandao);
	public static final SignNewState diDianYiChang = new SignNewState("错签到", 4, "", "错签到","#CD00FF",R.drawable.didianyichang);
	public static final SignNewState wuXiaoQianDao = new SignNewState("已报到", 5, "", "报到点","#888888",R.drawable.wuxiao);
	public static final SignNewState shiJianWeiDao = new SignNewState("待签到", 6, "", "待签到(时间未到)","#999999",R.drawable.shijianweidao);
	public static final SignNewState shiJianYiChang = new SignNewState("迟签到", 7, "", " 迟签到","#CD00FF",R.drawable.shijianyichang);
	public static final SignNewState shiJianDiDianYiChang = new SignNewState("错签到", 8, "", "错签到(时间+地点)","#CD00FF",R.drawable.shijiandidianyichang);

	/**
	 * states holds all eight in code order and is what getName and getSignNewState scan;
	 * tempStates is a six-element subset in a different order. These arrays and every instance
	 * field are public and non-final, so a change made through them is seen by every user.
	 */
	public static SignNewState [] states={yiQianDao,shangWeiQianDao,weiQianDao,diDianYiChang,wuXiaoQianDao,shiJianWeiDao,shiJianYiChang,shiJianDiDianYiChang};
	public static SignNewState [] tempStates={yiQianDao,wuXiaoQianDao,shangWeiQianDao,weiQianDao,diDianYiChang,shiJianYiChang};
	public String textColor;
	public String name;
	public int value;
	public String tip;
	public String fullName;
	public String listState;
	public int resid;

	public SignNewState(String name, int value, String tip, String listState,String textColor,int resid) {
		super();
		this.name = name;
		this.value = value;
		this.tip = tip;
		this.textColor = textColor;
		this.resid = resid;
		// fullName joins name and tip: yiQianDao gives "已签到正常", while the others have an empty
		// tip, so their fullName equals name.
		this.fullName = this.name +this.tip;
		this.listState = listState;
	}

	/**
	 * Returns fullName, not name, of the first state with that code, or null for a code outside 1
	 * to 8.
	 */
	public static String getName(int value){
		for(SignNewState st:SignNewState.states){
			if(st.value ==value)
				return st.fullName;
		}
		return null;
	}

	public static SignNewState getSignNewState(int value){
		for(SignNewState st:SignNewState.states){
			if(st.value ==value)
				return st;
		}
		return null;
	}
	/**
	 * 是否是已签到状态
	 */
	public static boolean isSignInState(int markstate) {
		// Codes 1, 4, 5, 7 and 8 count as signed in. Codes 2, 3 and 6 (waiting, not signed, time
		// not yet reached) and any other code do not.
		if (markstate == yiQianDao.value
				|| markstate == diDianYiChang.value
				|| markstate == wuXiaoQianDao.value
				|| markstate == shiJianYiChang.value
				|| markstate == shiJianDiDianYiChang.value)
			return true;
		return false;
	}
}
