/*
 * Picks the menu set for a club type. YUNNAN gets YunNanMenus, both ZHUAN_JIA and ZHUAN_JIA_Other
 * get ZhuanJiaMenus, and COMMON, QUANGUO or a null type fall through to CommonMenus. Each call
 * builds a new instance around the given company info.
 */
package com.cms.activity.corporate_club_versign.fragment.menus;

import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant.MenuType;
import com.cms.xmpp.packet.model.GetCompanyInfo;

public class MenusFactory {

    private static MenusFactory instance = new MenusFactory();

    static public MenusFactory getInstance(){
        return instance;
    }

    public BaseCorpMenus getCorpMenus(MenuType type, GetCompanyInfo getCompanyInfo){
        BaseCorpMenus menus ;
        if(type == MenuType.YUNNAN){
            menus = new YunNanMenus(getCompanyInfo);
        }else if(type == MenuType.ZHUAN_JIA ){
            menus = new ZhuanJiaMenus(getCompanyInfo);
        }else if(type == MenuType.ZHUAN_JIA_Other){
            menus = new ZhuanJiaMenus(getCompanyInfo);
        }else{
            menus = new CommonMenus(getCompanyInfo);
        }

        return menus;
    }



}
