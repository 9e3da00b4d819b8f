/*
 * Red packet record screen that pairs a header, a tab bar and a two-page ViewPager of fragments.
 * onCreate reads moduleid and subjectInfoImpl from the launching intent before initView, because
 * initView builds the fragments' arguments from those fields. The tab bar and the pager each
 * update the other on selection, so both stay on the same page. Both fragments receive one shared
 * Bundle that holds the subject, the module id and the asking user id.
 */
package com.cms.activity.redpacket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarThreeView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.db.model.SubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包中心
 */
public class QingHongBaoActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private ViewPager mViewPager;
    private UITabBarThreeView mTabBar;

    private SubjectInfoImpl subjectInfoImpl;//主题对象
    private int moduleid;

    GrabRedPacketRecordFragment grabRedPacketRecordFragment;//抢红包明细
    GratuityRecordFragment gratuityRecordFragment;//发放明细

    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View customRootLayout = View.inflate(this, R.layout.activity_qianghongbao, null);
        setContentView(customRootLayout);

        // Defaults to 0 when the caller passes no module id; subjectInfoImpl is null when its
        // extra is absent.
        moduleid = getIntent().getIntExtra("moduleid", 0);
        subjectInfoImpl = (SubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");

        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("查看更多");
        // Looks up the tab bar and pager and builds the pages, so it needs the content view
        // already set in onCreate.
        getMenuContentView();

    }

    /**
     * Must run after initView, because mHeader is assigned there.
     */
    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                QingHongBaoActivity.this.finish();
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });
    }

    private void getMenuContentView() {
        mTabBar = (UITabBarThreeView) findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);

        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarThreeView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(int position, boolean selected) {
                // Selecting a tab scrolls the pager with animation, and the page listener below
                // sets the tab back, which keeps the two in step.
                mViewPager.setCurrentItem(position, true);
            }
        });

        ViewPagerScroller.attachTo(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabBar.setSelectedItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // One Bundle instance is given to both fragments, so both receive the same subject, module
        // and user values.
        Bundle bundle = new Bundle();
        bundle.putSerializable("subjectInfoImpl", subjectInfoImpl);
        bundle.putInt("moduleid", moduleid);
        // Passes -1 when the launching intent carries no asking user id.
        bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent().getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));

        fragmentList = new ArrayList<Fragment>();
        gratuityRecordFragment = new GratuityRecordFragment();
        gratuityRecordFragment.setArguments(bundle);
        grabRedPacketRecordFragment = new GrabRedPacketRecordFragment();
        grabRedPacketRecordFragment.setArguments(bundle);


        // List order fixes the page indices: position 0 is the gratuity record page and position 1
        // is the grab record page, and these match the tab positions used in the listeners above.
        fragmentList.add(gratuityRecordFragment);//发放明细
        fragmentList.add(grabRedPacketRecordFragment);//抢红包明细

        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

        if (mViewPager.getCurrentItem() < 0) {
            mViewPager.setCurrentItem(0);
        }

    }
}
