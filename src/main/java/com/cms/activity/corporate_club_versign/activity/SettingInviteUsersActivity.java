/*
 * An invite screen with two pages, SettingInviteUsersPhoneEmailFragment and
 * SettingInviteUsersTwoCodeLinkFragment, held in a ViewPager. The pager and a tab bar are kept in
 * step in both directions: picking a tab scrolls the pager, and a page change selects the matching
 * tab. The header's back button finishes the screen with a slide animation. A search fragment and
 * a SeaTopSearch over the container view are also created at startup.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.SettingApplyAddSearchCompanyFragment;
import com.cms.activity.corporate_club_versign.fragment.SettingInviteUsersPhoneEmailFragment;
import com.cms.activity.corporate_club_versign.fragment.SettingInviteUsersTwoCodeLinkFragment;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-企业认证-企业版-邀请用户的面板
 */
public class SettingInviteUsersActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private ViewGroup rootView;
    private SettingApplyAddSearchCompanyFragment searchCompanyFragment;
    private SeaTopSearch seaTopSearch;
    private UITabBarView uiTab;
    private ViewPager viewPager;
    /**
     * List order fixes the page positions: 0 for phone/email and 1 for two-code/link. Tab indexes
     * are passed straight to setCurrentItem, so the tabs must follow the same order.
     */
    private final List<Fragment> pagerViewList = new ArrayList<Fragment>();
    private SettingInviteUsersPhoneEmailFragment usersPhoneEmailFragment;
    private SettingInviteUsersTwoCodeLinkFragment usersTwoCodeLinkFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_corporateservice_inviteusers);
        mHeader= (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setOnButtonPrevClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is applied right after finish() so that the closing screen uses
                // these animations instead of the default ones.
                overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
            }
        });
        rootView= (ViewGroup) findViewById(R.id.container);
        searchCompanyFragment = new SettingApplyAddSearchCompanyFragment();
        seaTopSearch = new SeaTopSearch(this, rootView);
        uiTab= (UITabBarView) findViewById(R.id.tbv_navigation);
        viewPager= (ViewPager) findViewById(R.id.vp_container);
        usersPhoneEmailFragment=new SettingInviteUsersPhoneEmailFragment();
        usersTwoCodeLinkFragment=new SettingInviteUsersTwoCodeLinkFragment();
        pagerViewList.add(usersPhoneEmailFragment);
        pagerViewList.add(usersTwoCodeLinkFragment);
        viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), pagerViewList));
        viewPager.setCurrentItem(0);
        uiTab.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(int index, boolean selected) {
                // The pager scrolls smoothly to the tapped tab. The page change then reaches
                // onPageSelected, which sets the same tab again.
                viewPager.setCurrentItem(index, true);
            }
        });
        ViewPagerScroller.attachTo(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar matching a page reached by swiping.
                uiTab.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public void onBackPressed() {
        // The system back key takes the default path, without the custom animation used by the
        // header button.
        super.onBackPressed();
    }
}
