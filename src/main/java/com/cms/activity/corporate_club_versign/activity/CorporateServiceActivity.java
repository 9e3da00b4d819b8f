/*
 * Hosts the club service screen: a two-page ViewPager (category sections and hot subjects) kept in
 * step with a tab bar, plus a keyword search panel that slides in. A search goes to the page
 * currently shown. Page 0 queries the classify fragment and any other page queries the hot-subject
 * fragment. Results come back through the two listener callbacks this activity implements, and
 * each fills the one shared searchList with its own adapter. Opening the panel slides the whole
 * root up by the header's height, while closing it slides it back, clears both adapters and the
 * keyword, and forgets the list.
 */
package com.cms.activity.corporate_club_versign.activity;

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
import com.cms.activity.corporate_club_versign.adapter.CorporateServiceAdapter;
import com.cms.activity.corporate_club_versign.adapter.CorporateServiceHotSubjectAdapter;
import com.cms.activity.corporate_club_versign.fragment.CorporateServiceClassifyFragment;
import com.cms.activity.corporate_club_versign.fragment.CorporateServiceHotSubjectFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业俱乐部-服务
 *
 */
public class CorporateServiceActivity extends BaseFragmentActivity implements CorporateServiceClassifyFragment.OnForumSearchFinishListener, CorporateServiceHotSubjectFragment.OnHotSearchFinishListener{
    private UIHeaderBarView mHeader;
    private UITabBarView mTabBar;
    private ViewPager mViewPager;
    private CorporateServiceAdapter forumAdapter;
    private CorporateServiceHotSubjectAdapter subjectAdapter;

    private ArrayList<Fragment> fragmentList;
    private CorporateServiceClassifyFragment forumFragment;
    private CorporateServiceHotSubjectFragment subjectFragment;
    /**
     * Length in milliseconds of both the opening and the closing slide of the search panel.
     */
    private final int ANIM_DURATION = 300;
    /**
     * Height of the header, measured the first time the panel opens. The root slides up by this
     * much on open and back down by the same amount on close.
     */
    private int offY;

    private FrameLayout rootView;

    private FrameLayout searchBar;
    private EditText searchEt;
    private ImageView quickSearchBtn;
    private TextView forumTv,forumHotShotTV,searchTv;
    TextView highSearch_btn; 
    private LinearLayout searchView;

    /**
     * Looked up lazily by the first result callback and reset to null when the panel closes. Each
     * callback reassigns the adapter and the click handler every time it runs.
     */
    private PullToRefreshSwipeMenuListView searchList;
    private TextView noResult_tv;

    /**
     * A freshly constructed section object that the hot-subject fragment receives as its
     * "sectionImpl" argument.
     */
    private CorporateServiceSectionImpl sectionImpl = new CorporateServiceSectionImpl();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporateservice);

        initView();
        initEvent();
    }

    /**
     * Builds the two pages in a fixed order, index 0 for the classify fragment and index 1 for hot
     * subjects; search() and the tab bar rely on these indexes. Both search adapters are created
     * here so that either result callback can fill them.
     */
    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("服务");
        mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        highSearch_btn=(TextView)findViewById(R.id.highSearch_btn);
        fragmentList = new ArrayList<>();
        forumFragment = new CorporateServiceClassifyFragment();
        fragmentList.add(forumFragment);

        Bundle bundle = new Bundle();
        bundle.putSerializable("sectionImpl", sectionImpl);
        subjectFragment = new CorporateServiceHotSubjectFragment();
        subjectFragment.setArguments(bundle);
        fragmentList.add(subjectFragment);
        // The pager adapter takes fragmentList in order, so each page position equals its index in
        // the list.
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        if (mViewPager.getCurrentItem() < 0) {
            mViewPager.setCurrentItem(0);
        }

        searchBar = (FrameLayout) findViewById(R.id.top_search_bar_fl);
        searchEt = (EditText) findViewById(R.id.search_keyword);
        quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);

        forumTv = (TextView) findViewById(R.id.forum_tv);
        forumHotShotTV = (TextView) findViewById(R.id.forum_hotshot_tv);

        searchTv = (TextView) findViewById(R.id.searchTv);
        searchTv.setHint("搜索名称、关键字");

        rootView = (FrameLayout) findViewById(R.id.rootView);

        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        // The no-result text stays hidden until a result callback reports an empty list.
        noResult_tv.setVisibility(View.GONE);

        forumAdapter = new CorporateServiceAdapter(this);
        subjectAdapter = new CorporateServiceHotSubjectAdapter(this);
    }

    private void initEvent(){
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });

        mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
            @Override
            public void onTabItemSelectedChanged(int index, boolean prevSelected) {
                // Tab taps move the pager with a smooth scroll, and onPageSelected below moves the
                // tab back, so both stay on the same index whichever one the user touches.
                CorporateServiceActivity.this.mViewPager.setCurrentItem(index, true);
            }
        });

        ViewPagerScroller.attachTo(mViewPager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabBar.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Tapping the hint text only opens the panel. Typing happens in the separate searchEt
        // field.
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView();
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                boolean result = false;
                // Only the keyboard's search action is consumed and returns true. Any other action
                // returns false and is left to default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    search();
                    result = true;
                }
                return result;
            }
        });

        // The icon runs the same search as the keyboard's search action but does not hide the
        // keyboard.
        quickSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissSearchView();
            }
        });
        highSearch_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CorporateServiceActivity.this, CorporateServiceHighSearchActivity.class);
				// The category groups already loaded by the classify fragment are handed to the
				// advanced search screen as the "groupList" extra.
				intent.putExtra("groupList", forumFragment.getGroupList());
				startActivity(intent);
			}
		});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the keyword, passes it through Util.sqliteEscape, and sends it to the page on screen.
     * The matching adapter receives the same keyword before its fragment starts the query, and the
     * fragment later reports results through onSearchFinish or onHotSearchFinish.
     */
    private void search(){
        String s = searchEt.getEditableText().toString();
        if (s != null) {
            s = Util.sqliteEscape(s);
        }

        if (mViewPager.getCurrentItem() == 0) {
            forumAdapter.setKeyword(s);
            forumFragment.queryForumSectionTask(s);
        } else {
            subjectAdapter.setKeyword(s);
            subjectFragment.queryForumSubjects(s);
        }
    }

    /**
     * The panel view and the header height are fetched only on the first call and reused
     * afterwards. The root moves from 0 to -offY over 300 ms. Only when that ends is the panel
     * made visible, focused and given the keyboard, so the keyboard never appears mid-slide.
     */
    private void showSearchView() {
        if (searchView == null) {
            searchView = (LinearLayout) findViewById(R.id.searchView);
            offY = Util.getViewHeight(mHeader);
        }
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -offY);
        ta.setDuration(ANIM_DURATION);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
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
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rootView.startAnimation(ta);
    }
    /**
     * Must run only after showSearchView has set searchView and offY. It hides the keyboard when
     * any view has focus, hides the panel at once, and then slides the root from -offY back to 0.
     */
    private void dimissSearchView() {
        View view = this.getCurrentFocus();
        if (view != null) {
            Util.hideSoftInputWindow(this, view);
        }
        searchView.setVisibility(View.GONE);
        TranslateAnimation ta = new TranslateAnimation(0, 0, -offY, 0);
        ta.setDuration(ANIM_DURATION);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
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
        rootView.startAnimation(ta);
        // Both adapters are emptied whichever page ran the search, so reopening the panel starts
        // from an empty list.
        if (subjectAdapter != null){
            subjectAdapter.clear();
            subjectAdapter.notifyDataSetChanged();
        }
        if (forumAdapter != null) {
            forumAdapter.clear();
            forumAdapter.notifyDataSetChanged();
        }
        // Dropping the reference makes the next result callback look the list up again and rebind
        // its own adapter and handler.
        searchList = null;
        searchEt.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel. Only when the panel was never created or is
        // hidden does it leave the screen, using a slide-out transition.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            dimissSearchView();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }

    @Override
    public void onSearchFinish(List<Object> list) {
        // The list is looked up once; the click handler is set on every result. This handler
        // reads from forumAdapter.
        if (searchList == null) {
            searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
        }
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List row n maps to adapter item n-1. Only CorporateServiceSectionImpl items open
                // that section's subject screen, and taps on any other item type do nothing.
                Object organizeImpl = forumAdapter.getItem(position - 1);
                if (organizeImpl instanceof CorporateServiceSectionImpl) {
                    Intent intent = new Intent();
                    intent.setClass(CorporateServiceActivity.this, CorporateServiceSectionSubjectActivity.class);
                    intent.putExtra("sectionImpl", (CorporateServiceSectionImpl) organizeImpl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });
        forumAdapter.clear();
        // A null or empty list leaves the adapter empty. For example, a keyword with no match
        // gives an empty list with the no-result text shown below it.
        if (list != null && list.size() > 0) {
            forumAdapter.setList(list);
        }
        searchList.setAdapter(forumAdapter);
        // Pull-to-refresh is switched off for search results, since they come from a single query.
        searchList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (list != null && list.size() > 0) {
            noResult_tv.setVisibility(View.GONE);
        } else {
            noResult_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHotSearchFinish(List<CorporateServiceSubjectInfoImpl> list) {
        // The same setup as onSearchFinish, but the handler opens the tapped hot subject's posts.
        if (searchList == null) {
            searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
        }
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one here as well, and the item is taken as a subject
                // without a type check.
                CorporateServiceSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(CorporateServiceActivity.this, CorporateServicePostsActivity.class);
                intent.putExtra("subjectImpl", subjectImpl);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        // Empty results are handled as in onSearchFinish: a null or empty list leaves the adapter
        // emptied and turns the no-result text on.
        subjectAdapter.clear();
        if (list != null && list.size() > 0) {
            subjectAdapter.setList(list);
        }
        searchList.setAdapter(subjectAdapter);
        searchList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (list != null && list.size() > 0) {
            noResult_tv.setVisibility(View.GONE);
        } else {
            noResult_tv.setVisibility(View.VISIBLE);
        }
    }
}
