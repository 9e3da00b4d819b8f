/*
 * Hosts one SeeMoreDetailFragment in a ViewPager and filters it by a date range. Tapping
 * shiyongzhouqi_tv opens a two-date picker, and the chosen start and end strings go to the
 * fragment's query. onAttachFragment picks up a fragment the fragment manager restores, so
 * initView reuses it instead of making a new one.
 */
package com.cms.activity.redpacket2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.redpacket2.fragment.SeeMoreDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTwoDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeeMoreDetailctivity extends BaseFragmentActivity {


    private ChildrenViewPager mViewPager;
    private List<Fragment> fragmentList;
    SeeMoreDetailFragment dashangJiLuFragment;
    TextView shiyongzhouqi_tv;
    private UIHeaderBarView mHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weilinghongbao_moredetail);
        initView();

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // During recreation, super.onCreate reattaches saved fragments before initView runs. This
        // field then already holds the restored instance, and the date callback queries the page
        // that is actually shown.
        if (fragment instanceof SeeMoreDetailFragment) {
            dashangJiLuFragment = (SeeMoreDetailFragment) fragment;
        }
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        mViewPager.setOffscreenPageLimit(3);
        shiyongzhouqi_tv = (TextView) findViewById(R.id.shiyongzhouqi_tv);
        fragmentList = new ArrayList<>();
        if (dashangJiLuFragment == null) {
            // A new fragment is created only on a fresh start, when onAttachFragment has not run.
            dashangJiLuFragment = new SeeMoreDetailFragment();
        }
        fragmentList.add(dashangJiLuFragment);
        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(),
                fragmentList));
        mViewPager.setEnableMotionEvent(false);
        mViewPager.setCurrentItem(0);
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                SeeMoreDetailctivity.this.finish();
                // finish is called first; overridePendingTransition then replaces the default exit
                // animation with the slide pair.
                SeeMoreDetailctivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
                // The same Calendar, the current date, is passed as both the initial start and the
                // initial end.
                DialogSelectTwoDate twoDate = DialogSelectTwoDate.getInstance("请选择活动时间区间", cal,
                        cal, new DialogSelectTwoDate.OnSubmitClickListener() {

                            @Override
                            public void onSubmitClick(Calendar startCalendar, Calendar endCalendar,
                                                      String startDateString, String endDateString) {
                                // Goes through the field, not the adapter, and relies on
                                // onAttachFragment or initView having set it.
                                dashangJiLuFragment.query(startDateString, endDateString);

                            }
                        });

                twoDate.show(getSupportFragmentManager(), "Calendar");
            }
        });

    }

    /**
     * The page count comes from TITLE, not from frgs. With one title, only frgs.get(0) is ever
     * requested, and the modulo in getPageTitle keeps any position inside TITLE.
     */
    public class TabPageAdapter extends FragmentPagerAdapter {
        private String[] TITLE = new String[]{"查看更多"};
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
        public CharSequence getPageTitle(int position) {
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }


}
