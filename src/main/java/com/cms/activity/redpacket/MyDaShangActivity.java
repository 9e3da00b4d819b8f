/*
 * Hosts three pager tabs about the user's red packet rewards and keeps the tab bar, the pager and
 * a shared status line in step. onCreate reads the module id and subject from the launching
 * intent. initView then builds the header and calls getMenuContentView, which creates the three
 * fragments with one shared argument bundle and attaches them to the pager. initEvent then wires
 * the back button. Fragments report text through setStateText, and tab changes swap the status
 * line between the stored strings.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarThreeView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的打赏Activity
 */
public class MyDaShangActivity extends BaseFragmentActivity {

    private Context context;
    private UIHeaderBarView mHeader;
    private UITabBarThreeView mTabBar;
    private ViewPager mViewPager;
    private List<Fragment> fragmentList;
    private MyDaShangFragment daShangFragment;
    private MyZhongJiangFragment zhongJiangFragment;
    private MyBeDaShangFragment beDaShangFragment;
    private SubjectInfoImpl subjectInfoImpl;
    /**
     * currentItem mirrors the tab last chosen; index 2 is the third fragment added to the list.
     */
    private int moduleid, currentItem = 0;
    private ProgressBar loading_progressbar;
    private TextView status_tv;
    private String strBeDashang, strDashang;

    public SubjectInfoImpl getSubjectInfoImpl() {
        return subjectInfoImpl;
    }

    public void setSubjectInfoImpl(SubjectInfoImpl subjectInfoImpl) {
        this.subjectInfoImpl = subjectInfoImpl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dashang);
        context = this;
        moduleid = getIntent().getIntExtra("moduleid", 0);
        subjectInfoImpl = (SubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("关于我的");

        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        status_tv = (TextView) findViewById(R.id.txt_collection_status);
        getMenuContentView();
    }

    /**
     * Stores the text for the tabs other than the third and shows it at once, unless the third tab
     * is current. A late report therefore does not overwrite that tab's line.
     */
    public void setStateText(String txt) {
        strDashang = txt;
        if (currentItem != 2)
            status_tv.setText(txt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNeedLockApp(true);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                // Hides the soft keyboard first if a view has focus, then closes with a slide
                // animation.
                View view = getCurrentFocus();
                if (view != null)
                    Util.hideSoftInputWindow(MyDaShangActivity.this, view);
                finish();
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
    }

    @Override
    public void onBackPressed() {
        // Back goes through the header button so it gets the same keyboard hiding and exit
        // animation.
        mHeader.getButtonPrev().performClick();
    }

    private void getMenuContentView() {
        mTabBar = (UITabBarThreeView) findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarThreeView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(final int index, boolean currentClicked) {
                // Choosing a tab moves the pager with smooth scrolling and swaps the status line:
                // index 2 shows strBeDashang, and any other index shows strDashang.
                mViewPager.setCurrentItem(index, true);
                currentItem = index;
                if (currentItem == 2)
                    status_tv.setText(strBeDashang);
                else
                    status_tv.setText(strDashang);
            }
        });
        ViewPagerScroller.attachTo(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the tab bar in sync with the visible page.
                mTabBar.setSelectedItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // One Bundle is shared by all three fragments. The ask user id falls back to -1 when the
        // intent lacks it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("subjectInfoImpl", subjectInfoImpl);
        bundle.putInt("moduleid", moduleid);
        bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent().getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));
        fragmentList = new ArrayList<Fragment>();
        daShangFragment = new MyDaShangFragment();
        daShangFragment.setArguments(bundle);
        zhongJiangFragment = new MyZhongJiangFragment();
        zhongJiangFragment.setArguments(bundle);
        beDaShangFragment = new MyBeDaShangFragment();
        beDaShangFragment.setArguments(bundle);
        // The add order fixes the page indexes 0, 1 and 2 that the tab listener and setStateText
        // compare against.
        fragmentList.add(daShangFragment);
        fragmentList.add(zhongJiangFragment);
        fragmentList.add(beDaShangFragment);
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

        if (mViewPager.getCurrentItem() < 0) {
            mViewPager.setCurrentItem(0);
            currentItem = 0;
        }
    }

}
