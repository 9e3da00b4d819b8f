/*
 * Keeps the app's current main type, root id and a separate expert flag in shared preferences
 * through one eagerly created instance. Setters write to preferences, and every getter and
 * predicate reads the stored value, so results survive restarts. The predicates compare the stored
 * main type with the constants below.
 */
package com.cms.activity.community_versign;

import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;

public class MainType {
	private static final String KEY_TYPE_MAIN = "KEY_TYPE_MAIN";
	private static final String KEY_TYPE_MAIN_ROOTId = "KEY_TYPE_MAIN_ROOTId";
	/**
	 * set() also updates this field, but get() and the predicates read the stored preference
	 * instead.
	 */
	public int mainType = 0;
	BaseApplication app ;
	private SharedPreferencesUtils sharedPrefsUtils=null;
	/**
	 * Built when the class loads; the constructor needs BaseApplication's instance and context at
	 * that point.
	 */
	private static final MainType ctype=new MainType();
	private int rootid;
	//0是未加入，1是社群主
	public final static int communityType = 1;
	public final static int ClubType = 3;
	public final static int CorporateClub = 4;
	public final static int CorporateClub_Yisuo = 5;
	public final static int jinpu_xueYuan = 6;
	public final static int jinpu_qiyexinxiku = 7;
	
	/**
	 * Compared with the separate "zhuangjia" preference, not with the main type.
	 */
	public final static int isZhuanjia = 8;
	
	public static MainType getObj() {
		return ctype;
	}
	public MainType(){
		 app=BaseApplication.getInstance();
		 sharedPrefsUtils=SharedPreferencesUtils.getInstance(BaseApplication.getContext());
	}
	
	public void set(int type){
		mainType=type;
		sharedPrefsUtils.saveParam(KEY_TYPE_MAIN, type);
	}
	public void setZhuanJia(int isZhuanjia){
		sharedPrefsUtils.saveParam("zhuangjia", isZhuanjia);
	}
	public int  getZhuangJia(){
		return sharedPrefsUtils.getParam("zhuangjia", 0);
	}
	public boolean isZhuan_jia(){
		return getZhuangJia() == isZhuanjia ;
	}
	
	/**
	 * The default passed is 0, so with nothing saved isWeiLing is true.
	 */
	public int  get(){
		return sharedPrefsUtils.getParam(KEY_TYPE_MAIN, 0);
	}
	
	public void setMainTypeRootId(int rootId){ 
		rootid=rootId; 
		sharedPrefsUtils.saveParam(KEY_TYPE_MAIN_ROOTId, rootid);
		}
	
	public int  getMainTypeRootId(){
		return 	 sharedPrefsUtils.getParam(KEY_TYPE_MAIN_ROOTId, 0);
	}
	
	public boolean isWeiLing(){
		int currentType =  get();
		return currentType==0;
	}
	
	
	public boolean isCommunity(){
		int currentType =  get();
		return currentType == communityType ? true : false;
	}
	public boolean isCorporateClub(){
		int currentType=get();
		return currentType  == CorporateClub ? true : false;
	}
	public boolean isClub(){
		int currentType = get();
		return currentType==ClubType;
	}
	/**
	 * True if any of the six checks holds; because isZhuan_jia reads its own key, this can be true
	 * while the main type is 0.
	 */
	public boolean isZuzhiOrJulebu(){
		return isClub() || isZhuan_jia() || isCorporateClub() ||  isJinpu_xueYuan() || isCorporateClubYiSuo() 
				|| isJinpu_qiyexinxiku();
	}
	/**
	 * Always returns false whatever is stored.
	 */
	public boolean isPersonalCommmunity(){
		return false;
	}
	public boolean isCorporateClubYiSuo(){
		int currentType =  get();
		return currentType == CorporateClub_Yisuo;
	};
	
	public boolean isJinpu_xueYuan(){
		int currentType =  get();
		return currentType == jinpu_xueYuan;
	}
	public boolean isJinpu_qiyexinxiku(){
		int currentType =  get();
		return currentType == jinpu_qiyexinxiku;
	}
}
