/*
 * Abstract menu configuration for a member club. Each subclass returns four FuncInfo lists: main,
 * grid, more and other. Subclasses read the protected GetCompanyInfo passed at construction, for
 * example to fill in labels.
 */
package com.cms.activity.corporate_club_versign.fragment.menus;

import com.cms.adapter.FuncAdapter;
import com.cms.adapter.FuncAdapter.FuncInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

/**
 * 会员俱乐部（企业、行会）菜单配置
 */
abstract public class BaseCorpMenus implements MenusContant {

    protected GetCompanyInfo getCompanyInfo;

    protected BaseCorpMenus(GetCompanyInfo getCompanyInfo)
    {
        this.getCompanyInfo = getCompanyInfo;
    }

    abstract public ArrayList<FuncInfo> getMainMenu();

    /**
     * 获取功能宫格
     * @return
     */
    abstract public ArrayList<FuncInfo> getGridMenu();


    abstract public ArrayList<FuncInfo> getMoreMenu();


    abstract public ArrayList<FuncAdapter.FuncInfo> getMenuOther();

}
