/*
 * Builds the feature entries for another corporate club screen layout from a company info object,
 * creating each list on demand. The main menu is null rather than a list. The grid holds five
 * fixed entries ending with id 888. The extra menu repeats the discussion, meeting and topic
 * captions. In the more menu only three captions (space, membernews, service) come from the
 * company info, each falling back to a fixed label when the object or field is null or empty.
 */
package com.cms.activity.corporate_club_versign.fragment.menus;

import com.cms.activity.R;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

public class ZhuanJiaMenus extends BaseCorpMenus{

	public ZhuanJiaMenus(GetCompanyInfo companyInfo) {
		super(companyInfo);
	}

	@Override
	public ArrayList<FuncInfo> getMainMenu() {
		// No main list is built for this layout, so any caller must handle a null return.
		return null;
	}

	@Override
	public ArrayList<FuncInfo> getGridMenu() {
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncInfo.newInstance(23, "讨论", R.drawable.my_ico_discuss));
		// The meeting and topic ids used here (48, 65) differ from those in getMenuOther (132,
		// 133), so the same caption carries a different function id depending on the menu.
		mMainFuncList.add(FuncInfo.newInstance(48, "会议", R.drawable.my_ico_meeting));
		mMainFuncList.add(FuncInfo.newInstance(65, "话题", R.drawable.my_ico_topic));
		mMainFuncList.add(FuncInfo.newInstance(123, "名片", R.drawable.my_ico_card));
		mMainFuncList.add(FuncInfo.newInstance(888, "更多", R.drawable.ico_more));
		return mMainFuncList;
	}

	@Override
	public ArrayList<FuncInfo> getMoreMenu() {
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		mMainFuncList.add(FuncInfo.newInstance(142, "专家库", R.drawable.ic_experts));
		// Same null-safe fallback as elsewhere: an absent company info or an empty space field
		// gives "展示".
		mMainFuncList.add(FuncInfo.newInstance(110, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.space : null) ? getCompanyInfo.space : "展示",
						R.drawable.corp_zhanshi));
		
		mMainFuncList.add(FuncInfo.newInstance(120, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.membernews : null) ? getCompanyInfo.membernews : "会员动态",
						R.drawable.corp_huiyuandongtai));
		
		mMainFuncList.add(FuncInfo.newInstance(24, 
				!Util.isNullOrEmpty(getCompanyInfo != null ? getCompanyInfo.service : null) ? getCompanyInfo.service : "服务",
						R.drawable.corp_fuwu));
		
		mMainFuncList.add(FuncInfo.newInstance(143, 
				"培训",
						R.drawable.corp_peixun));
		
		
		// From here on every caption is fixed, even for ids 8, 122 and 124, whose captions
		// YunNanMenus reads from company fields.
		mMainFuncList.add(FuncInfo.newInstance(8, "公告", R.drawable.icon_gonggao));
		
		mMainFuncList.add(FuncInfo.newInstance(125, "签到有奖", R.drawable.corp_qiandao_icon));
		mMainFuncList.add(FuncInfo.newInstance(122, "抢福利", R.drawable.qiangfuli_icon));
		mMainFuncList.add(FuncInfo.newInstance(113, "收藏", R.drawable.icon_shoucang));
		mMainFuncList.add(FuncInfo.newInstance(124, "令盘", R.drawable.icon_lingpan));
		mMainFuncList.add(FuncInfo.newInstance(131, "微令钱包", R.drawable.weiling_qiaobao));
		
		return mMainFuncList;
	}

	@Override
	public ArrayList<FuncInfo> getMenuOther() {
		ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
		// Only id 23 matches its grid counterpart; the other two ids are specific to this list.
		mMainFuncList.add(FuncInfo.newInstance(23, "讨论", R.drawable.my_ico_discuss));
		mMainFuncList.add(FuncInfo.newInstance(132, "会议", R.drawable.my_ico_meeting));
		mMainFuncList.add(FuncInfo.newInstance(133, "话题", R.drawable.my_ico_topic));
		return mMainFuncList;
		
	}

}
