/*
 * Hosts a two-page pager, with section categories on page 0 and hot subjects on page 1, kept in
 * step with a tab bar, plus a search overlay. Tapping the search label slides the whole root
 * layout up by the header's height, then reveals the search panel. search() sends the escaped
 * keyword to whichever page is showing, and results arrive through the fragments' listener
 * callbacks onSearchFinish and onHotSearchFinish, which bind one shared result list to the
 * matching adapter. Cancel or Back slides the layout down again and empties both adapters and the
 * field, so each search session starts empty.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.adapter.TogetherAdapter;
import com.cms.activity.corporate_club_versign.adapter.TogetherHotSubjectAdapter;
import com.cms.activity.corporate_club_versign.fragment.TogetherClassifyFragment;
import com.cms.activity.corporate_club_versign.fragment.TogetherHotSubjectFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class TogetherActivity extends BaseFragmentActivity implements TogetherClassifyFragment.OnForumSearchFinishListener , TogetherHotSubjectFragment.OnHotSearchFinishListener {
    private UIHeaderBarView mHeader;
    private UITabBarView mTabBar;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentList;
    private TogetherClassifyFragment forumFragment;
    private TogetherHotSubjectFragment subjectFragment;
    TextView highSearch_btn;
    private EditText searchEt;
    private LinearLayout searchView;
    /**
     * Length in milliseconds of both slide animations, so opening and closing the search panel
     * take equally long.
     */
    private final int ANIM_DURATION = 300;
    private FrameLayout searchBar;
    private TextView forumTv;
    private TextView forumHotShotTV;
    private FrameLayout rootView;
    /**
     * Header height in pixels, measured on the first showSearchView call; the root slides up by
     * this amount and back down from it, so dimissSearchView relies on it having been set.
     */
    private int offY;
    /**
     * Result list view, looked up lazily by whichever result callback runs first and reset to null
     * each time the search panel closes.
     */
    private PullToRefreshSwipeMenuListView searchList;
    private ImageView quickSearchBtn;
    /**
     * Adapters for section and subject results; search() hands the matching one the keyword, and
     * the result callbacks fill them.
     */
    private TogetherAdapter forumAdapter;
    private TogetherHotSubjectAdapter subjectAdapter;
    private TextView searchTv;
    private TextView noResult_tv;
    /**
     * Empty section object handed to the hot-subject fragment as its "sectionImpl" argument in
     * initView.
     */
    private TogetherSectionImpl sectionImpl = new TogetherSectionImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporatetogether);
        // Views must be bound before listeners are attached to them, so initView runs before
        // initEvent.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("一起吧");
        mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        highSearch_btn = (TextView) findViewById(R.id.highSearch_btn);
        fragmentList = new ArrayList<Fragment>();
        // 主题分类
        forumFragment = new TogetherClassifyFragment();
        // The order in fragmentList is the page index: 0 is categories and 1 is hot subjects,
        // which search() relies on when routing the keyword.
        fragmentList.add(forumFragment);

        Bundle bundle = new Bundle();
        bundle.putSerializable("sectionImpl" , sectionImpl);
        subjectFragment = new TogetherHotSubjectFragment();
        subjectFragment.setArguments(bundle);
        fragmentList.add(subjectFragment);
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        if (mViewPager.getCurrentItem() < 0)
            mViewPager.setCurrentItem(0);
        searchBar = (FrameLayout) findViewById(R.id.top_search_bar_fl);
        searchEt = (EditText) findViewById(R.id.search_keyword);
        quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
        forumTv = (TextView) findViewById(R.id.forum_tv);
        forumHotShotTV = (TextView) findViewById(R.id.forum_hotshot_tv);
        searchTv = (TextView) findViewById(R.id.searchTv);
        rootView = (FrameLayout) findViewById(R.id.rootView);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        // Stays hidden until a result callback receives a null or empty list.
        noResult_tv.setVisibility(View.GONE);
        forumAdapter = new TogetherAdapter(this);
        subjectAdapter = new TogetherHotSubjectAdapter(this);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View btn_prev) {
                finish();
            }

            @Override
            public void onButtonNextClick(View btn_next) {

            }

            @Override
            public void onButtonLastClick(View lastBtn) {
            }
        });
        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

            @Override
            public void onTabItemSelectedChanged(int index, boolean reselected) {
                // The tab index maps straight to the page index; the page listener below sets the
                // tab back, keeping the two in step in both directions.
                mViewPager.setCurrentItem(index, true);
             }
        });
        ViewPagerScroller.attachTo(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabBar.setSelectedItem(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
                boolean ret = false;
                // Only the keyboard's search action is consumed (returns true), after hiding the
                // keyboard if it is active; any other action returns false so the field handles it
                // normally.
                if (paramInt == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) paramTextView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(paramTextView.getApplicationWindowToken(), 0);
                    }
                    search();
                    ret = true;
                }
                return ret;
            }

        });
        quickSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissSearchView();
            }
        });

        highSearch_btn.setOnClickListener(new View.OnClickListener() {  //一起吧主界面的高级搜索设置点击事件监听器
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TogetherActivity.this,TogetherHighSearchActivity.class);
                // The category fragment's group list travels as the "groupList" extra to the
                // advanced search screen.
                intent.putExtra("groupList",forumFragment.getGroupList());
                startActivity(intent);
            }
        });
    }

    private void search() {
        // Util.sqliteEscape escapes the keyword, and the adapter and the fragment query both
        // receive that same escaped string.
        String keyword = searchEt.getEditableText().toString();
        if (keyword != null) {
            keyword = Util.sqliteEscape(keyword);
        }
        // Page 0 searches sections through the category fragment; any other page searches subjects
        // through the hot-subject fragment, so the visible page decides which callback later
        // delivers results.
        if (mViewPager.getCurrentItem() == 0) {
            forumAdapter.setKeyword(keyword);
            forumFragment.queryForumSectionTask(keyword);
        } else {
            subjectAdapter.setKeyword(keyword);
            subjectFragment.queryForumSubjects(keyword);
        }
    }

    private void showSearchView() {
        // searchView and offY are resolved on the first call and reused on every later one.
        if (searchView == null) {
            searchView = (LinearLayout) findViewById(R.id.searchView);
            offY = Util.getViewHeight(mHeader);
        }
        // Moves the root from 0 to -offY; for example, a 48-pixel header slides everything up by
        // 48 pixels.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offY);
        animation.setDuration(ANIM_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel appears and the field takes focus only after the slide finishes; the
                // soft keyboard is then toggled for the focused field.
                searchView.setVisibility(View.VISIBLE);
                searchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rootView.startAnimation(animation);

    }

    private void dimissSearchView() {
        // The keyboard is hidden from whichever view holds focus, if any, before the panel goes
        // away.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Util.hideSoftInputWindow(this, focusView);
        }
        // searchView must already be set, which happens in showSearchView.
        searchView.setVisibility(View.GONE);
        // Reverse slide from -offY back to 0, so the closing motion mirrors the opening one.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -offY, 0);
        animation.setDuration(ANIM_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });
        rootView.startAnimation(animation);

        // Both adapters are emptied whichever page was searched, so reopening the panel shows no
        // stale rows.
        if (subjectAdapter != null) {
            subjectAdapter.clear();
            subjectAdapter.notifyDataSetChanged();
        }
        if (forumAdapter != null) {
            forumAdapter.clear();
            forumAdapter.notifyDataSetChanged();
        }
        // Resetting searchList makes the next result callback rebind the list. Each callback
        // installs its own click listener whenever it shows results.
        searchList = null;
        searchEt.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search panel first; only when the panel is hidden does it leave the
        // screen with the slide-out transition.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            dimissSearchView();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }


    @Override
    public void onSearchFinish(List<Object> dataList) {
        // The list view is looked up again on the first result after each close, because
        // dimissSearchView sets it to null.
        if (searchList == null) {
            searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
        }
        // The click listener is replaced on every result, so taps read from the section adapter
        // even if the list last showed subjects.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position runs one ahead of the adapter index, so row 1 reads adapter
                // item 0; only section items open the section-subject screen.
                Object object = forumAdapter.getItem(position - 1);
                if (object instanceof TogetherSectionImpl) {
                    Intent intent = new Intent();
                    intent.setClass(TogetherActivity.this, TogetherSectionSubjectActivity.class);
                    intent.putExtra("sectionImpl", (TogetherSectionImpl) object);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });
        // Clearing first means a null or empty list leaves the adapter empty instead of still
        // showing the previous results.
        forumAdapter.clear();
        if (dataList != null && dataList.size() > 0) {
            forumAdapter.setList(dataList);
        }
        // Rebinding switches the shared list to section results, and pull-to-refresh stays off for
        // search results.
        searchList.setAdapter(forumAdapter);
        searchList.setMode(PullToRefreshBase.Mode.DISABLED);

        // The no-result label shows exactly when the list is null or empty.
        if (dataList != null && dataList.size() > 0) {
            noResult_tv.setVisibility(View.GONE);
        } else {
            noResult_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHotSearchFinish(List<TogetherSubjectInfoImpl> dataList) {
        // Same binding steps as onSearchFinish, but using the subject adapter, with a click that
        // opens the posts screen for the tapped subject.
        if (searchList == null) {
            searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
        }
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in onSearchFinish, the row position minus one gives the adapter index.
                TogetherSubjectInfoImpl info = subjectAdapter.getItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(TogetherActivity.this, TogetherPostsActivity.class);
                intent.putExtra("subjectImpl", info);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        // Clearing before the size check keeps old subjects from lingering when the new list is
        // null or empty.
        subjectAdapter.clear();
        if (dataList != null && dataList.size() > 0) {
            subjectAdapter.setList(dataList);
        }
        searchList.setAdapter(subjectAdapter);
        searchList.setMode(PullToRefreshBase.Mode.DISABLED);

        if (dataList != null && dataList.size() > 0) {
            noResult_tv.setVisibility(View.GONE);
        } else {
            noResult_tv.setVisibility(View.VISIBLE);
        }
    }
}
