/*
 * Shows a two-page screen, a section list and a hot-subject list, in a ViewPager kept in step with
 * a tab bar, with a search overlay on top. Tapping the search text slides the root layout up by
 * the header's height and reveals the search view. An IME search action or the quick button sends
 * the escaped keyword to the fragment of the current page. That fragment answers through
 * onSearchFinish or onHotSearchFinish, which bind the one shared result list to the matching
 * adapter and its click handler. Cancel or Back reverses the slide and clears both adapters and
 * the keyword.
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
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.adapter.CorpNeedAdapter;
import com.cms.activity.corporate_club_versign.adapter.CorpNeedHotSubjectAdapter;
import com.cms.activity.corporate_club_versign.fragment.CorpNeedClassifyFragment;
import com.cms.activity.corporate_club_versign.fragment.CorpNeedHotSubjectFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the search callback of both fragments, so each result arrives on the method
 * matching the page that started the query.
 */
public class CorpNeedActivity extends BaseFragmentActivity implements CorpNeedClassifyFragment.OnForumSearchFinishListener,
        CorpNeedHotSubjectFragment.OnHotSearchFinishListener {

    private UIHeaderBarView mHeader;
    private UITabBarView mTabBar;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentList;
    private CorpNeedClassifyFragment forumFragment;
    private CorpNeedHotSubjectFragment subjectFragment;
    private TextView forumTv, forumHotShotTV;
    private FrameLayout searchBar;
    private ImageView quickSearchBtn;
    private LinearLayout searchView;
    private TextView searchTv;
    private EditText searchEt;
    private PullToRefreshSwipeMenuListView searchList;
    private CorpNeedAdapter forumAdapter;
    private CorpNeedHotSubjectAdapter subjectAdapter;
    private FrameLayout rootView;
    private TextView noResult_tv; // 无结果
    /**
     * Distance in pixels the root layout slides up when search opens; set once, on the first open,
     * from the header's measured height, and reused by the closing animation.
     */
    private int offY;
    private final int ANIM_DURATION = 300;// ms。

    // 高级搜索按钮
    TextView highSearch_btn;

    /**
     * A freshly constructed section handed to the hot-subject fragment under the "sectionImpl"
     * argument key; this screen never fills it in.
     */
    private CorpNeedSectionImpl sectionImpl = new CorpNeedSectionImpl(); // 版块实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporateneed);
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("需要");
        MainType mainType = MainType.getObj();
        if (mainType.isCorporateClubYiSuo())
            mHeader.setTitle("需要");

        mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        // 高级搜索
        highSearch_btn = (TextView) findViewById(R.id.highSearch_btn);
        // The list order sets the page indexes: page 0 is the classify fragment and page 1 the
        // hot-subject fragment, and search() depends on that order.
        fragmentList = new ArrayList<>();
        forumFragment = new CorpNeedClassifyFragment();
        fragmentList.add(forumFragment);
        Bundle b = new Bundle();
        b.putSerializable("sectionImpl", sectionImpl);
        subjectFragment = new CorpNeedHotSubjectFragment();
        subjectFragment.setArguments(b);
        fragmentList.add(subjectFragment);
        // Uses the support fragment manager, so the pages live in this activity's fragment state.
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        if (mViewPager.getCurrentItem() < 0)
            mViewPager.setCurrentItem(0);
        searchBar = (FrameLayout) findViewById(R.id.top_search_bar_fl);
        searchEt = (EditText) findViewById(R.id.search_keyword);
        quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
        forumTv = (TextView) findViewById(R.id.forum_tv);
        forumHotShotTV = (TextView) findViewById(R.id.forum_hotshot_tv);
        searchTv = (TextView) findViewById(R.id.searchTv);
        searchTv.setHint("搜索名称、关键字");
        rootView = (FrameLayout) findViewById(R.id.rootView);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);

        // Both adapters are created up front and kept for the activity's life; search results are
        // swapped into them rather than new adapters being built.
        forumAdapter = new CorpNeedAdapter(this);
        subjectAdapter = new CorpNeedHotSubjectAdapter(this);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CorpNeedActivity.this.finish();
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });

        // Tab taps drive the pager, and the page-change listener below drives the tab bar back, so
        // either control keeps the other in sync.
        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(int index, boolean isLongClickChecked) {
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
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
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
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Closes the keyboard before the query runs; returning true consumes only the
                    // search action and leaves other editor actions to default handling.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    search();
                    handled = true;
                }
                return handled;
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
        highSearch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CorpNeedActivity.this, CorpNeedHighSearchActivity.class);
                // Passes the classify fragment's current group list to the advanced search screen,
                // so that screen sees whatever the fragment has loaded at click time.
                i.putExtra("groupList", forumFragment.getGroupList());
                startActivity(i);
            }
        });
    }

    /**
     * Routes one keyword to one page only: index 0 queries sections through the classify fragment,
     * any other index queries subjects through the hot-subject fragment. The adapter gets the same
     * keyword as the fragment, and the results come back asynchronously through the listener
     * methods below.
     */
    private void search() {
        // The text is escaped with Util.sqliteEscape before use, so quotes typed by the user reach
        // the fragment's query in escaped form.
        String keyword = searchEt.getEditableText().toString();
        if (keyword != null)
            keyword = Util.sqliteEscape(keyword);
        if (mViewPager.getCurrentItem() == 0) {
            forumAdapter.setKeyword(keyword);
            forumFragment.queryForumSectionTask(keyword);
        } else {
            subjectAdapter.setKeyword(keyword);
            subjectFragment.queryForumSubjects(keyword);
        }
    }

    /**
     * Looks up the search view and measures the header only once. The slide ends at -offY, and the
     * search view is shown and focused only when the animation ends, so the keyboard opens after
     * the layout has moved.
     */
    private void showSearchView() {
        if (searchView == null) {
            searchView = (LinearLayout) findViewById(R.id.searchView);
            offY = Util.getViewHeight(mHeader);
        }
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
                searchView.setVisibility(View.VISIBLE);
                searchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state rather than forcing it open, so it
                // relies on the keyboard being hidden when search opens.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rootView.startAnimation(animation);
    }

    /**
     * Must follow a showSearchView call, which sets searchView and offY. Hides the keyboard first,
     * then hides the search view and slides the root from -offY back to 0.
     */
    private void dimissSearchView() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Util.hideSoftInputWindow(this, focusView);
        }
        searchView.setVisibility(View.GONE);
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
        // Clears both adapters, not just the visible one, so a later search on either page starts
        // from an empty list.
        if (subjectAdapter != null) {
            subjectAdapter.clear();
            subjectAdapter.notifyDataSetChanged();
        }
        if (forumAdapter != null) {
            forumAdapter.clear();
            forumAdapter.notifyDataSetChanged();
        }
        // Dropping the list reference makes the next result callback look the view up again and
        // rebind its adapter and click handler.
        searchList = null;
        searchEt.setText("");
    }

    @Override
    public void onBackPressed() {
        // While the search overlay is open, Back only closes it; otherwise the activity closes
        // with the slide-out transition.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            dimissSearchView();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }

    @Override
    public void onHotSearchFinish(List<CorpNeedSubjectInfoImpl> result) {
        // The list is looked up lazily; the click handler is set on every result so it matches
        // the adapter shown.
        if (searchList == null) {
            searchList = (com.cms.base.widget.PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
        }
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is shifted down by one before the adapter lookup, so
                // position 1 maps to adapter item 0, the first result.
                CorpNeedSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(CorpNeedActivity.this, CorpNeedPostsActivity.class);
                intent.putExtra("subjectImpl", subjectImpl);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        // The adapter is cleared before the new list is set. A null or empty result therefore
        // leaves an empty list with the no-result label shown, instead of stale rows.
        subjectAdapter.clear();
        if (result != null && result.size() > 0) {
            subjectAdapter.setList(result);
        }
        searchList.setAdapter(subjectAdapter);
        // Pull-to-refresh is turned off on the result list, so it only ever shows the rows this
        // callback binds.
        searchList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (result != null && result.size() > 0) {
            noResult_tv.setVisibility(View.GONE);
        } else {
            noResult_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The section counterpart of onHotSearchFinish: the same shared list is rebound to the section
     * adapter, and a click opens the section's subject screen.
     */
    @Override
    public void onSearchFinish(List<Object> result) {
        if (searchList == null) {
            searchList = (com.cms.base.widget.PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
        }
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = forumAdapter.getItem(position - 1);
                // Section results are untyped objects, and only rows that are CorpNeedSectionImpl
                // open a screen; a click on any other row does nothing.
                if (object instanceof CorpNeedSectionImpl) {
                    Intent intent = new Intent();
                    intent.setClass(CorpNeedActivity.this, CorpNeedSectionSubjectActivity.class);
                    intent.putExtra("sectionImpl", (CorpNeedSectionImpl) object);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });
        forumAdapter.clear();
        if (result != null && result.size() > 0) {
            forumAdapter.setList(result);
        }
        searchList.setAdapter(forumAdapter);
        searchList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (result != null && result.size() > 0) {
            noResult_tv.setVisibility(View.GONE);
        } else {
            noResult_tv.setVisibility(View.VISIBLE);
        }
    }

}
