/*
 * Shows two record fragments for one item in a ViewPager paired with a tab bar. The DataBean from
 * the intent's "dataBean" extra goes into one Bundle that both fragments receive. A tab selection
 * moves the pager, and a page change selects the tab, so the two stay in step.
 */
package com.cms.activity.redpacket2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.redpacket2.adapter.WeilingSeeMoreDetailAdapter;
import com.cms.activity.redpacket2.fragment.SeeMoreQuanBuDaShangFragment;
import com.cms.activity.redpacket2.fragment.SeemoreQubuhongbaoFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarThreeView;
import com.cms.base.widget.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

public class SeeMoreDetailXQActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private ViewPager mViewPager;
    private UITabBarThreeView mTabBar;

    private List<Fragment> fragmentList;
    SeeMoreQuanBuDaShangFragment gratuityRecordFragment;
    SeemoreQubuhongbaoFragment grabRedPacketRecordFragment;
    private WeilingSeeMoreDetailAdapter.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(this, R.layout.activity_qianghongbao, null);
        setContentView(v);
        // getSerializableExtra gives null when the extra is absent, and that null is still passed
        // on to both fragments.
        dataBean = (WeilingSeeMoreDetailAdapter.DataBean) getIntent().getSerializableExtra("dataBean");
        // initView must run first because it creates mHeader, which initEvent then uses.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("查看详情");
        getMenuContentView();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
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
            public void onTabItemSelectedChanged(int id, boolean isRight) {
                // The tab id is used directly as the page index, so tab 0 maps to
                // gratuityRecordFragment and tab 1 to grabRedPacketRecordFragment, in fragmentList
                // order.
                mViewPager.setCurrentItem(id, true);
            }
        });
        ViewPagerScroller.attachTo(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int mID) {
                // Fires for swipes and for the setCurrentItem call above, keeping the highlighted
                // tab matched to the page.
                mTabBar.setSelectedItem(mID);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        /**
         * 初始化各模块Fragment
         */
        Bundle bundle = new Bundle();
        // Both fragments get this same Bundle instance, so each reads the same dataBean.
        bundle.putSerializable("dataBean", dataBean);
        fragmentList = new ArrayList<>();
        gratuityRecordFragment = new SeeMoreQuanBuDaShangFragment();
        gratuityRecordFragment.setArguments(bundle);
        grabRedPacketRecordFragment = new SeemoreQubuhongbaoFragment();
        grabRedPacketRecordFragment.setArguments(bundle);
        fragmentList.add(gratuityRecordFragment);
        fragmentList.add(grabRedPacketRecordFragment);
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentList));
        if (mViewPager.getCurrentItem() < 0) {
            mViewPager.setCurrentItem(0);
        }
    }


}
