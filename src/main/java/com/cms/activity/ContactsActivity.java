/*
 * Contacts screen with colleague and phone-book pages in a pager that changes page only through
 * the tab bar. The third tab is not a page: it slides a dial pad fragment into a separate
 * container, and every other tab, the close button and back remove it again. The dial pad is
 * created on first use and reused. The "from" extra selects the header layout: a back arrow when
 * it is "main", otherwise a next button that closes the screen.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.cms.activity.fragment.ContactsColleagueFragment;
import com.cms.activity.fragment.ContactsPhoneBookFragment;
import com.cms.activity.fragment.DialPadFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;

import java.util.ArrayList;

public class ContactsActivity extends BaseFragmentActivity {
    /**
     * Read from the "from" intent extra; only "main" switches the header to back-arrow mode.
     */
    private String from;
    private UITabBarView tabBar;
    private ChildrenViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList;
    /**
     * Pager position of the last selected page tab (0 or 1); it is written here but not read.
     */
    private int currentSelectedTab = 0;
    /**
     * Created lazily by showDialPad and kept afterwards, so later shows reuse the same instance.
     */
    private DialPadFragment dialPadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        from = getIntent().getStringExtra("from");

        UIHeaderBarView headerBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header_contact);
        // Calling equals on the literal also works when the extra is absent: null takes the else
        // branch.
        if("main".equals(from)){
            // 来自主界面
            headerBarView.setButtonNextVisible(false);
            headerBarView.setButtonPrevDrawable(R.drawable.arrow_left_selector);
            headerBarView.setButtonPrevVisible(true);
            headerBarView.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
                @Override
                public void onButtonPrevClick(View button) {
                    finish();
                    overridePendingTransition(R.anim.none,R.anim.out_of_right);
                }

                @Override
                public void onButtonNextClick(View button) {

                }

                @Override
                public void onButtonLastClick(View button) {

                }
            });
        }else{
            headerBarView.setOnButtonNextClicklistener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dial pad is removed before finish so its fragment does not remain in the
                    // container while the screen closes.
                    dismissDialPad();
                    finish();
                    overridePendingTransition(R.anim.none,R.anim.out_of_top);
                }
            });
        }


        mFragmentList = new ArrayList<Fragment>(); // 创建fragmentList
        mFragmentList.add(new ContactsColleagueFragment());
        mFragmentList.add(new ContactsPhoneBookFragment());

        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
        // rebuilds them.
        mViewPager.setOffscreenPageLimit(2); // 超出这个范围的页面会被回收
        mViewPager.setEnableMotionEvent(false);
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(this
                .getSupportFragmentManager(), mFragmentList));
        mViewPager.setCurrentItem(0);
        ViewPagerScroller.attachTo(mViewPager);

        tabBar = (UITabBarView) findViewById(R.id.ui_navigation_tabbar_contact);
        RadioButton rb = (RadioButton) tabBar.findViewById(R.id.rb_button_1);
        rb.setText("同事"); // 自定义第一个tab按钮名称

        tabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(int position, boolean isChecked) {
                // Index 2 is the third tab and has no page (the list holds indices 0 and 1). It
                // opens the dial pad and leaves the pager and currentSelectedTab unchanged.
                if (position == 2) {
                    showDialPad();
                }else{
                    dismissDialPad();
                    // false jumps to the page without the scrolling animation.
                    mViewPager.setCurrentItem(position,false);
                    currentSelectedTab = position;
                }
            }
        });
        // A click listener on the third button runs on every tap, so the dial pad can be reopened
        // even when that tab is already checked.
        rb = (RadioButton) tabBar.findViewById(R.id.rb_button_3);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialPad();
            }
        });
        tabBar.setSelectedItem(0);

    }

    private void queryByKeyword(String text){
    }


    private void showDialPad() {
        if (dialPadFragment == null) {
            dialPadFragment = DialPadFragment.getInstance();
        }
        // A transaction is only committed when the fragment is neither visible nor added, so
        // repeated taps do not add the dial pad twice.
        if (!dialPadFragment.isVisible()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.in_from_bottom,
                    R.anim.out_of_bottom);
            if (!dialPadFragment.isAdded()) {
                // Slides the dial pad up from the bottom into fragmentContainer and slides it down
                // when it leaves.
                ft.replace(R.id.fragmentContainer, dialPadFragment).commit();
            }
        }
    }

    private void dismissDialPad() {
        // The null and isAdded checks make this a no-op before the first show and after an earlier
        // removal.
        if(dialPadFragment != null && dialPadFragment.isAdded()){
            FragmentManager fm = this.getSupportFragmentManager();
            fm.beginTransaction().remove(dialPadFragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Removes the dial pad before the default back handling so it does not stay in the
        // container as the screen closes.
        dismissDialPad();
        super.onBackPressed();
        overridePendingTransition(R.anim.none,R.anim.out_of_top);
    }
}
