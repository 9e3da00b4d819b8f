/*
 * Lists the "more" menu entries for the current organization. getFuncs takes the company info from
 * the application, or falls back to the copy saved under "company". It then picks the YUNNAN or
 * COMMON menu set by the stored rootid and returns that set's more-menu list, which fills the
 * adapter. MenuEvent supplies the item click handling.
 */
package com.cms.activity.corporate_club_versign;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.menus.BaseCorpMenus;
import com.cms.activity.corporate_club_versign.fragment.menus.MenuEvent;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusFactory;
import com.cms.adapter.FuncAdapter;
import com.cms.adapter.ShouYeModuleMoreAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.List;

public class CorpModuleGengDuoActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private SharedPreferencesUtils sharedPrefsUtils;
    private ListView listView;
    ShouYeModuleMoreAdapter shouYeXiaoxiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouye_modulegengduo);
        // Must be set before initView, because getFuncs reads rootid through it.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        initView();

    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        listView = (ListView) findViewById(R.id.ask_detail_container);
        shouYeXiaoxiAdapter=new ShouYeModuleMoreAdapter(this);
        shouYeXiaoxiAdapter.setList(getFuncs());
        listView.setAdapter(shouYeXiaoxiAdapter);
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }

        });
        MenuEvent menuEvent=new MenuEvent(this);
        // Item clicks are handled by MenuEvent, built with this activity as its context.
        listView.setOnItemClickListener(menuEvent.getOnItemClickListener());
    }

    public List<FuncAdapter.FuncInfo> getFuncs() {
        BaseApplication ba = BaseApplication.getInstance();

        // 获取组织功能列表
        GetCompanyInfo companyInfo = ba.getGetCompanyInfo();
        // Falls back to the saved copy when the application holds none; if load also yields null,
        // null is passed to the factory as is.
        if (companyInfo == null) {
            companyInfo = (GetCompanyInfo) SerializableUtils
                    .load("company");
        }
        MenusFactory menusFactory = MenusFactory.getInstance();
        BaseCorpMenus menus = null;
        // Returns -1 when no rootid is stored.
        int rtid = sharedPrefsUtils.getParam(
                "rootid", -1);
        // Only rootid 8495 selects YUNNAN; every other value, including the missing-value -1,
        // selects COMMON.
        if (rtid == 8495) {
                menus = menusFactory.getCorpMenus(MenusContant.MenuType.YUNNAN, companyInfo);
        } else {
                menus = menusFactory.getCorpMenus(MenusContant.MenuType.COMMON, companyInfo);
        }

        return menus.getMoreMenu();
    }

}
