/*
 * Hosts an invite screen with two swipeable pages: a phone-book contact picker and another invite
 * page. The department name passed in the launching Intent becomes the header title, and the
 * department id is handed to both pages through their arguments. onCreate must call initView
 * before initEvents and initData, because both use the views that initView looks up. The tab bar
 * and the ViewPager keep each other in step: a tab tap moves the pager, and a page swipe selects
 * the matching tab.
 */
package com.cms.activity.activity_invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.fragment.ContactsPhoneBookWithSubmitFragment;
import com.cms.activity.fragment.InviteOtherFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;

import java.util.ArrayList;

public class InviteMemberInnerActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the department name that initData shows as the header title.
     */
    public static final String INTENT_INVITE_DEPARTNAME="intent_invite_departname";// Intent字符串
    private UIHeaderBarView mHeader;
    private UITabBarView tabRegist;
    private ViewPager vpRegist;
    private ContactsPhoneBookWithSubmitFragment phoneBookFragment;
    private InviteOtherFragment otherFragment;
    private String inviteDepartName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // getStringExtra returns null when the extra is absent, so the "" default is then replaced
        // by null.
        inviteDepartName=getIntent().getStringExtra(INTENT_INVITE_DEPARTNAME);
        initView();
        initEvents();
        initData();
    }

    private void initView() {
        tabRegist = (UITabBarView) findViewById(R.id.tabRegist);
        vpRegist = (ViewPager) findViewById(R.id.vpRegist);
        mHeader = ((UIHeaderBarView) findViewById(R.id.ui_navigation_header));
    }

    private void initEvents() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        // Tab index is used directly as the page index, so tab order must match the order the
        // fragments are added in initData.
        tabRegist.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

            @Override
            public void onTabItemSelectedChanged(int itemIndex, boolean selected) {
                vpRegist.setCurrentItem(itemIndex, true);
            }
        });

        // Reverse direction of the sync: a swipe selects the tab at the same position.
        vpRegist.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabRegist.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        mHeader.setTitle(inviteDepartName);
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        // One Bundle is shared by both fragments, so each sees the department id (0 when the extra
        // is missing) and ischecked = true.
        Bundle b=new Bundle();
        b.putInt("argument_departId", getIntent().getIntExtra("argument_departId", 0));
        phoneBookFragment = new ContactsPhoneBookWithSubmitFragment();
        b.putBoolean("ischecked", true);
        phoneBookFragment.setArguments(b);
        fragmentList.add(phoneBookFragment);
        otherFragment = new InviteOtherFragment();
        otherFragment.setArguments(b);
        fragmentList.add(otherFragment);
        // Pages appear in list order: phone book at index 0, the other invite page at index 1.
        vpRegist.setAdapter(new CustomFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentList));
    }
}
