/*
 * Builds the feature entries for one corporate club screen layout from the company info handed to
 * the base class, creating a new list on every call. Each entry pairs a numeric function id with a
 * caption and a drawable. Many grid and more-menu captions are read from fields of the inherited
 * getCompanyInfo object. They fall back to a built-in label when that object or the field is null
 * or empty. The main menu always uses fixed captions, and the extra menu is always empty.
 */
package com.cms.activity.corporate_club_versign.fragment.menus;

import com.cms.activity.R;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

public class YunNanMenus extends BaseCorpMenus{

	public YunNanMenus(GetCompanyInfo companyInfo) {
		super(companyInfo);
	}

	@Override
	public ArrayList<FuncInfo> getMainMenu() {
		// The five main entries are added in display order. Because the list is new on each call,
		// a caller may change it without affecting later calls.
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncInfo.newInstance(23, "讨论", R.drawable.my_ico_discuss));
		mMainFuncList.add(FuncInfo.newInstance(132, "会议", R.drawable.my_ico_meeting));
		mMainFuncList.add(FuncInfo.newInstance(35, "咨询", R.drawable.my_ico_consulting));
		mMainFuncList.add(FuncInfo.newInstance(140, "话题", R.drawable.my_ico_topic));
		mMainFuncList.add(FuncInfo.newInstance(143, "培训", R.drawable.my_ico_training));
		return mMainFuncList;
	}

	@Override
	public ArrayList<FuncInfo> getGridMenu() {
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		// Every custom caption follows the same pattern. The null check on getCompanyInfo runs
		// before the field is read, so a missing company info gives the default label instead of a
		// NullPointerException. For example, a clubinfoname of null or "" yields "平台介绍".
		mMainFuncList.add(FuncInfo.newInstance(118, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.clubinfoname : null) ? getCompanyInfo.clubinfoname : "平台介绍", 
				R.drawable.ic_pingtai));
		mMainFuncList.add(FuncInfo.newInstance(123, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.card : null) ? getCompanyInfo.card : "名片", 
				R.drawable.ic_mingpian));
		
		
		mMainFuncList.add(FuncInfo.newInstance(142, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.zhuanjia : null) ? getCompanyInfo.zhuanjia : "专家库",
				R.drawable.ic_experts));
		// This caption is fixed and ignores the company info.
		mMainFuncList.add(FuncInfo.newInstance(130, 
				"挂钩联系卡", 
				R.drawable.guagouka));
		mMainFuncList.add(FuncInfo.newInstance(120, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.membernews : null) ? getCompanyInfo.membernews : "会员动态",
				R.drawable.ic_dongtai));
		// The trailing comma placement is only layout; the caption falls back to "会员圈" like the
		// others.
		mMainFuncList.add(FuncInfo.newInstance(7, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.huiyuan : null) ? getCompanyInfo.huiyuan : "会员圈"
		, R.drawable.ic_huiyuan));
		mMainFuncList.add(FuncInfo.newInstance(134,
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.date : null) ? getCompanyInfo.date: "公益讲座",
				R.drawable.ic_jiangzuo));
		// The id 888 entry is always added last, after the seven feature entries.
		mMainFuncList.add(FuncInfo.newInstance(888, "更多", R.drawable.corp_gengduo)); 
		return mMainFuncList;
	}

	@Override
	public ArrayList<FuncInfo> getMoreMenu() {
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		// The more menu mixes three captions read from the company info (announcementlist,
		// welfare, disk) with three fixed ones.
		mMainFuncList.add(FuncInfo.newInstance(8, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.announcementlist : null) ? getCompanyInfo.announcementlist : "公告",
				R.drawable.icon_gonggao));
		
		mMainFuncList.add(FuncInfo.newInstance(125, "签到有奖", 
				R.drawable.corp_qiandao_icon));
		
		mMainFuncList.add(FuncInfo.newInstance(122, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.welfare : null) ? getCompanyInfo.welfare : "抢福利",
				R.drawable.qiangfuli_icon));
		
		mMainFuncList.add(FuncInfo.newInstance(113, 
				"收藏", 
				R.drawable.icon_shoucang));
		mMainFuncList.add(FuncInfo.newInstance(124, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.disk : null) ? getCompanyInfo.disk : "令盘", 
				R.drawable.icon_lingpan));
		mMainFuncList.add(FuncInfo.newInstance(131, 
				"微令钱包",
				R.drawable.weiling_qiaobao));
		
		return mMainFuncList;
	}

	@Override
	public ArrayList<FuncInfo> getMenuOther() {
		// Returns an empty but non-null list, so callers can iterate it without a null check.
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		
		return mMainFuncList;
		
	}

}
