/*
 * Shows a teacher's star ratings in four tabs: all, yearly, quarterly and monthly. Each tab is a
 * separate XingjiFragment that receives the teacher id and a gradeType code. The header reads "my
 * stars" when the logged-in user, taken from XmppManager, is that teacher, and otherwise uses the
 * title extra. A TabPageIndicator drives the pager, and pagePosition records the last selected
 * tab.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.fragment.XingjiFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class XingjiActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private ChildrenViewPager mViewPager;
    private List<Fragment> fragmentList;
    private XingjiFragment quanbuFragment;
    TextView shiyongzhouqi_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xingji);
        // Fetched before initView, because initView compares it with teacherUserId to choose the
        // header title.
        iUserId = XmppManager.getInstance().getUserId();
        Intent intent = getIntent();
        teacherUserId = intent.getIntExtra("teacherUserId", 0);
        title = intent.getStringExtra("title");
        initView();
    }

    private String title;
    private int teacherUserId;
    private int pagePosition;

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // Both ids are ints. A missing teacherUserId extra becomes 0, which matches only a user id
        // of 0.
        if (iUserId == teacherUserId) {
            mHeader.setTitle("我的星级");
        } else {
            mHeader.setTitle(title);
        }
        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // With four pages, a limit of 4 keeps every fragment alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(4);
        shiyongzhouqi_tv = (TextView) findViewById(R.id.shiyongzhouqi_tv);

        fragmentList = new ArrayList<Fragment>();

        quanbuFragment = new XingjiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gradeType", 0);
        bundle.putInt("teacherUserId", teacherUserId);
        quanbuFragment.setArguments(bundle);

        nianduFragment = new XingjiFragment();
        Bundle bundle2 = new Bundle();
        // gradeType codes do not follow tab order. Tab 0 gets 0, tab 1 (yearly) gets 3, tab 2
        // (quarterly) gets 2 and tab 3 (monthly) gets 1.
        bundle2.putInt("gradeType", 3);
        bundle2.putInt("teacherUserId", teacherUserId);
        nianduFragment.setArguments(bundle2);

        jiduFragment = new XingjiFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("gradeType", 2);
        bundle3.putInt("teacherUserId", teacherUserId);
        jiduFragment.setArguments(bundle3);

        yueduFragment = new XingjiFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("gradeType", 1);
        bundle4.putInt("teacherUserId", teacherUserId);
        yueduFragment.setArguments(bundle4);

        // The insertion order must match TabPageAdapter's TITLE array, because the adapter pairs
        // fragment index i with title i.
        fragmentList.add(quanbuFragment);
        fragmentList.add(nianduFragment);
        fragmentList.add(jiduFragment);
        fragmentList.add(yueduFragment);

        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setEnableMotionEvent(false);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The listener goes on the indicator rather than the pager, because setViewPager makes the
        // indicator the pager's listener and it passes page events on to this one.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The value is only stored here; pagePosition starts at 0, matching the first tab
                // shown.
                pagePosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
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
    }

    XingjiFragment nianduFragment;
    XingjiFragment jiduFragment;
    XingjiFragment yueduFragment;
    private int iUserId;


    /**
     * Serves a fixed list of fragments by position.
     */
    public class TabPageAdapter extends FragmentPagerAdapter {
        private String[] TITLE = {"全部", " 年度星级 ", "季度星级", "月度星级"};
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
            // The modulo keeps any position inside the four titles; for example, position 5 would
            // give index 1.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // The count comes from the titles, not from frgs, so the list passed in must hold at
            // least four fragments, or getItem fails.
            return TITLE.length;
        }
    }
}
