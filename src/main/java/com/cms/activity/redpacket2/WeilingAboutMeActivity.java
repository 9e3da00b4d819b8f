/*
 * Shows three record fragments as tabs of a ViewPager, labelled by a TabPageIndicator from the
 * adapter's TITLE array. A date-range picker opened from shiyongzhouqi_tv sends the chosen start
 * and end strings to the query of all three fragments. The adapter writes each fragment it
 * actually instantiates back into fragmentList. After recreation the list therefore holds the
 * fragments the pager shows, not the fresh ones built in initView.
 */
package com.cms.activity.redpacket2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.redpacket2.fragment.WeilingBeiDaShangJiLuFragment;
import com.cms.activity.redpacket2.fragment.WeilingDaShangJiLuFragment;
import com.cms.activity.redpacket2.fragment.WeilingQiangHongBaoJiLuFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTwoDate;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeilingAboutMeActivity extends BaseFragmentActivity {
    private ChildrenViewPager mViewPager;
    private List<Fragment> fragmentList;
    WeilingDaShangJiLuFragment dashangJiLuFragment;
    WeilingQiangHongBaoJiLuFragment hongBaoJiLuFragment;
    WeilingBeiDaShangJiLuFragment beiDaShangJiLuFragment;
    private TabPageIndicator indicator;
    TextView shiyongzhouqi_tv;
    private UIHeaderBarView mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weilinghongbao_aboutme);
        initView();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // A limit of 3 reaches every page from any page, so all three fragments are instantiated
        // together on first layout and every slot of fragmentList is replaced.
        mViewPager.setOffscreenPageLimit(3);
        shiyongzhouqi_tv = (TextView) findViewById(R.id.shiyongzhouqi_tv);
        fragmentList = new ArrayList<>();
        dashangJiLuFragment = new WeilingDaShangJiLuFragment();
        hongBaoJiLuFragment = new WeilingQiangHongBaoJiLuFragment();
        beiDaShangJiLuFragment = new WeilingBeiDaShangJiLuFragment();
        fragmentList.add(dashangJiLuFragment);
        fragmentList.add(hongBaoJiLuFragment);
        fragmentList.add(beiDaShangJiLuFragment);


        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(),
                fragmentList));


        mViewPager.setEnableMotionEvent(false);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator takes its tab labels from getPageTitle, so this call has to come after
        // setAdapter.
        indicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                WeilingAboutMeActivity.this.finish();
                WeilingAboutMeActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }

        });

        shiyongzhouqi_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // The current date is given as both the initial start and the initial end.
                DialogSelectTwoDate twoDate = DialogSelectTwoDate.getInstance("请选择活动时间区间", cal,
                        cal, new DialogSelectTwoDate.OnSubmitClickListener() {

                            @Override
                            public void onSubmitClick(Calendar startCalendar, Calendar endCalendar,
                                                      String startDateString, String endDateString) {
                                ((WeilingDaShangJiLuFragment) fragmentList.get(0)).query(startDateString, endDateString);
                                ((WeilingQiangHongBaoJiLuFragment) fragmentList.get(1)).query(startDateString, endDateString);
                                ((WeilingBeiDaShangJiLuFragment) fragmentList.get(2)).query(startDateString, endDateString);
                            }
                        });

                twoDate.show(getSupportFragmentManager(), "Calendar");
            }
        });


    }

    public class TabPageAdapter extends FragmentPagerAdapter {
        private String[] TITLE = new String[]{"打赏记录", "抢红包记录", "被打赏记录"};
        private List<Fragment> frgs;

        public TabPageAdapter(FragmentManager fm, List<Fragment> frgs) {
            super(fm);
            this.frgs = frgs;
        }

        @Override
        public Fragment getItem(int position) {
            return frgs.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // On recreation, super.instantiateItem returns the fragment the FragmentManager
            // restored under its tag instead of frgs.get(position). Storing it keeps the query
            // calls aimed at the fragments on screen.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            frgs.set(position, f);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the three titles, and getCount bounds the pages to
            // three.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }


}
