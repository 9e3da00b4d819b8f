package com.cms.activity.zixun;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the extra menu entries for the ZHUAN_JIA menu type in a ListView. The header's back button
 * closes the screen, and item taps go to a MenuEvent listener. getFuncs needs sharedPrefsUtils, so
 * onCreate sets it before initView runs.
 */
public class ZhuanjiaModuleGengDuoActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private ListView listView;
	ShouYeModuleMoreAdapter shouYeXiaoxiAdapter;
	private SharedPreferencesUtils sharedPrefsUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouye_modulegengduo);
		// Must be set before initView, because initView calls getFuncs, which reads the rootid
		// preference.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		initView();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView = (ListView) findViewById(R.id.ask_detail_container);
		shouYeXiaoxiAdapter = new ShouYeModuleMoreAdapter(this);
		shouYeXiaoxiAdapter.setList(getFuncs());
		listView.setAdapter(shouYeXiaoxiAdapter);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				// Plays the left-in, right-out animation in place of the default transition for
				// the closing screen.
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		// Item taps are handled by the MenuEvent built here, not by this activity.
		MenuEvent menuEvent=new MenuEvent(this);
		listView.setOnItemClickListener(menuEvent.getOnItemClickListener());


	}
	/**
	 * Builds the menu list from company info. It uses the copy held by the application and falls
	 * back to the one saved under the key "company" when the application copy is null.
	 */
	public List<FuncAdapter.FuncInfo> getFuncs() {

		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils
					.load("company");
		}
		MenusFactory factory=MenusFactory.getInstance();
		// The factory picks the menu set from the menu type and the company info; getMoreMenu
		// supplies the entries that are returned.
		BaseCorpMenus menus = factory.getCorpMenus(MenusContant.MenuType.ZHUAN_JIA, getCompanyInfo);
		ArrayList<FuncAdapter.FuncInfo> mes = menus.getMoreMenu();
		// The stored rootid defaults to -1 when absent, so the entry with id 130 is added only
		// when rootid is exactly 8495.
		if (sharedPrefsUtils.getParam("rootid", Integer.valueOf(-1)).intValue() == 8495) {
			mes.add(FuncAdapter.FuncInfo.newInstance(130, "挂钩联系卡",
					R.drawable.corp_guagoulianxika));
		}
		return mes;
	}
}
