/*
 * Default club menu set. Each method builds a fresh list of FuncInfo entries, each pairing a
 * module id from MenusContant with a label and a drawable. The grid and more lists take some
 * labels from the stored GetCompanyInfo, so a club can rename those items while their ids and
 * icons stay fixed. A new list is created on every call, so callers may modify what they get. The
 * ids are what MenuEvent's item listener switches on to decide where a tap goes.
 */
package com.cms.activity.corporate_club_versign.fragment.menus;

import com.cms.activity.R;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

/**
 * 默认菜单
 */
public class CommonMenus extends BaseCorpMenus {

    public CommonMenus(GetCompanyInfo getCompanyInfo)
    {
        super(getCompanyInfo);
    }
    /**
     * Five fixed entries. The literal 140 equals MODULE_HUATI, so the topic item routes exactly
     * like one built with that constant.
     */
    @Override
    public ArrayList<FuncInfo> getMainMenu() {
        ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();

        mMainFuncList.add(FuncInfo.newInstance(MODULE_YANTAO, "讨论", R.drawable.my_ico_discuss));
        mMainFuncList.add(FuncInfo.newInstance(MODULE_zhibojiangtang, "会议", R.drawable.my_ico_meeting));
        mMainFuncList.add(FuncInfo.newInstance(MODULE_ZXUN, "咨询", R.drawable.my_ico_consulting));
        mMainFuncList.add(FuncInfo.newInstance(140, "话题", R.drawable.my_ico_topic));
        mMainFuncList.add(FuncInfo.newInstance(132, "培训", R.drawable.my_ico_training));

        return mMainFuncList;
    }

    @Override
    public ArrayList<FuncInfo> getGridMenu() {
        ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();

            // Each label uses the company field when Util.isNullOrEmpty reports it non-empty, and
            // the default otherwise; with no company info the check receives null. For example, a
            // clubinfoname of "Club A" labels this cell "Club A", with icon ic_pingtai and id 118.
            mMainFuncList.add(FuncInfo.newInstance(MODULE_JULEBUYUANDI, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.clubinfoname:null) ? "平台介绍" : getCompanyInfo.clubinfoname, R.drawable.ic_pingtai));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_MINGPIAN, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.card:null) ? "名片" : getCompanyInfo.card, R.drawable.ic_mingpian));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_ZHUANJIA, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.zhuanjia:null) ? "专家库" : getCompanyInfo.zhuanjia, R.drawable.ic_experts));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_qianbao, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.qianbao:null) ? "我的钱包" : getCompanyInfo.qianbao, R.drawable.ic_qianbao));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_huiyuandongtai, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.membernews:null) ? "会员动态" : getCompanyInfo.membernews, R.drawable.ic_dongtai));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_HYQ, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.huiyuan:null) ? "会员圈" : getCompanyInfo.huiyuan, R.drawable.ic_huiyuan));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_GONGYIJIANGUO, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.date:null) ? "公益讲座" : getCompanyInfo.date, R.drawable.ic_jiangzuo));

        // Appended after the seven configurable cells so 更多 is always last. 888 is the id
        // MenuEvent maps to CorpModuleGengDuoActivity.
        mMainFuncList.add(FuncInfo.newInstance(888, "更多", R.drawable.corp_gengduo));

        return mMainFuncList;
    }

    @Override
    public ArrayList<FuncInfo> getMoreMenu() {
        // Five entries. Only the announcement, welfare and disk labels can be overridden by
        // company info; 签到有奖 and 收藏 keep fixed labels.
        ArrayList<FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
            mMainFuncList.add(FuncInfo.newInstance(MODULE_GONGGAO, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.announcementlist:null)?"公告":getCompanyInfo.announcementlist, R.drawable.icon_gonggao));

            mMainFuncList.add(FuncInfo.newInstance(MODULE_QIANDAOYOUJIANG, "签到有奖", R.drawable.corp_qiandao_icon));

            mMainFuncList.add(FuncInfo.newInstance(MODULE_qiangfuli, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.welfare:null)?"抢福利":getCompanyInfo.welfare, R.drawable.qiangfuli_icon));
            mMainFuncList.add(FuncInfo.newInstance(MODULE_SHOUCANG, "收藏", R.drawable.icon_shoucang));

            mMainFuncList.add(FuncInfo.newInstance(MODULE_lingpan, Util.isNullOrEmpty(getCompanyInfo!=null?getCompanyInfo.disk:null) ? "令盘": getCompanyInfo.disk, R.drawable.icon_lingpan));
        return mMainFuncList;
    }

    /**
     * MenuEvent's item listener opens ZhiboJianTangActivity for id 132 and a topic list through
     * ToWx for id 140, while id 23 has no case there.
     */
    @Override
    public ArrayList<FuncInfo> getMenuOther() {
        ArrayList<FuncAdapter.FuncInfo> mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_YANTAO, "讨论", R.drawable.my_ico_discuss));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_zhibojiangtang, "会议", R.drawable.my_ico_meeting));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_HUATI, "话题", R.drawable.my_ico_topic));
        return mMainFuncList;
    }

}
