/*
 * Shows three record lists as swipeable tabs under a tab indicator, and lets the user pick a date
 * range that is sent to all three lists at once. The three fragments are built in a fixed order
 * into one list that is shared with the pager adapter. The adapter writes back into that list
 * whichever fragment instance the fragment manager actually attaches, so the date callback reaches
 * the live fragments by index 0, 1 and 2. The header's back button closes the screen with a slide
 * animation.
 */
package com.cms.activity.mingpian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.mingpian.fragment.MingPianBeiDaShangJiLuFragment;
import com.cms.activity.mingpian.fragment.MingPianChiHongBaoJiLuFragment;
import com.cms.activity.mingpian.fragment.MingPianDaShangJiLuFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTwoDate;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MingPianChiJiLuActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    TextView shiyongzhouqi_tv;

    private List<Fragment> fragmentList;

    MingPianDaShangJiLuFragment gouMaiJiLuFragment;
    MingPianChiHongBaoJiLuFragment hongBaoJiLuFragment;
    MingPianBeiDaShangJiLuFragment beiDaShangJiLuFragment;


    private TabPageIndicator indicator;
    private ChildrenViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_chi_jilu);
        initView();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // With only three pages, a limit of 3 keeps every page alive once the pager lays out, so
        // each fragment exists to receive a date query even when it is not on screen.
        mViewPager.setOffscreenPageLimit(3);
        shiyongzhouqi_tv = (TextView) findViewById(R.id.shiyongzhouqi_tv);
        fragmentList = new ArrayList<Fragment>();

        gouMaiJiLuFragment = new MingPianDaShangJiLuFragment();

        hongBaoJiLuFragment = new MingPianChiHongBaoJiLuFragment();

        beiDaShangJiLuFragment = new MingPianBeiDaShangJiLuFragment();

        // This order must match the TITLE order in the adapter and the index casts in the date
        // callback; swapping two entries would raise a ClassCastException when a range is
        // submitted.
        fragmentList.add(gouMaiJiLuFragment);
        fragmentList.add(hongBaoJiLuFragment);
        fragmentList.add(beiDaShangJiLuFragment);

        mViewPager.setAdapter(new TabPageAdapter(
                getSupportFragmentManager(), fragmentList));
        mViewPager.setEnableMotionEvent(false);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        // TabPageIndicator reads page titles and count from the pager's adapter, so the adapter
        // has to be set before this call.
        indicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
        shiyongzhouqi_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same Calendar object is passed as both start and end, so the picker opens
                // with the current date at both ends of the range.
                Calendar cal = Calendar.getInstance();
                DialogSelectTwoDate twoDate = DialogSelectTwoDate.getInstance("请选择周期", cal, cal, new DialogSelectTwoDate.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(Calendar sc, Calendar ec, String startstr, String selectStr) {
                        ((MingPianDaShangJiLuFragment) fragmentList.get(0)).query(startstr, selectStr);
                        ((MingPianChiHongBaoJiLuFragment) fragmentList.get(1)).query(startstr, selectStr);
                        ((MingPianBeiDaShangJiLuFragment) fragmentList.get(2)).query(startstr, selectStr);

                    }
                });
                twoDate.show(getSupportFragmentManager(), "Calendar");
            }
        });
    }

    /**
     * Pager adapter whose page count and titles come from its own title array, not from the size
     * of the fragment list it is given.
     */
    public class TabPageAdapter extends FragmentPagerAdapter {

        /**
         * getCount returns this array's length, so the fragment list must hold at least three
         * entries or getItem will go out of bounds.
         */
        private String[] TITLE = new String[]{"我赞赏谁", "我的抢红包记录", "谁赞赏我"};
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
            // After the activity is recreated, FragmentPagerAdapter can return an existing
            // fragment found by its tag instead of calling getItem. Storing that instance back
            // keeps the activity's list pointing at the attached fragments, so queries update the
            // pages the user actually sees.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            frgs.set(position, f);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; for example, position 4 maps to 4 % 3 =
            // 1, the second title.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }
}
