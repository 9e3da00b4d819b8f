/*
 * Shows one tag's details as tabbed pages, with one CustomTagDetailFragment per module of the tag.
 * onCreate reads the TagBean passed by the list screen. TabPageAdapter then picks the page count,
 * titles and module ids from it according to the MainType flags, and gives each fragment the tag
 * and its module id as arguments. The indicator keeps the selected page in currentPosition.
 * showMoreOperate uses that index to put the visible fragment into selection mode and pass
 * select-all, delete and cancel actions to it.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.CustomTagDetailFragment;
import com.cms.adapter.CustomTagManagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 自定义标签详情页面
 */
public class CustomTagManageDetailActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private ChildrenViewPager mViewPager;
    private TabPageIndicator indicator;
    private CustomTagManagerAdapter.TagBean tagBean;
    FragmentPagerAdapter adapter;
    LinearLayout title_ll;
    TextView cancel_tv;
    LinearLayout boottem_btn_ll;
    CheckBox sel_all_cb;
    TextView delete_tv;
    private int selectedIndex;
    private int currentPosition;
    MainType mainType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customtag_detail);
        Intent intent = getIntent();
        // Reads back the TagBean that the list screen stored as a serializable extra under this
        // key.
        tagBean = (CustomTagManagerAdapter.TagBean) intent.getSerializableExtra("tagBean");
        // tagBean and mainType must both be set before initView, because TabPageAdapter's
        // constructor reads them to build its pages.
        mainType = MainType.getObj();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(tagBean.TagName);
        mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
        // A limit of 3 keeps up to 3 pages alive on each side. With at most 4 pages, every
        // fragment stays created, so adapter.getItem returns a live fragment for any tab.
        mViewPager.setOffscreenPageLimit(3);
        adapter = new TabPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setEnableMotionEvent(false);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator is bound to the pager here, and initEvent watches page changes through the
        // indicator's listener.
        indicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(selectedIndex);

        title_ll = (LinearLayout) findViewById(R.id.title_ll);
        // The selection title bar and the bottom action bar start hidden, and showMoreOperate
        // shows them.
        title_ll.setVisibility(View.GONE);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        boottem_btn_ll = (LinearLayout) findViewById(R.id.boottem_btn_ll);
        boottem_btn_ll.setVisibility(View.GONE);
        delete_tv = (TextView) findViewById(R.id.delete_tv);
        sel_all_cb = (CheckBox) findViewById(R.id.sel_all_cb);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CustomTagManageDetailActivity.this.finish();
                CustomTagManageDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        // currentPosition follows the selected tab and is read whenever an action is passed to the
        // visible fragment.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Enters selection mode for the visible tab: both bars appear, tab switching is disabled, and
     * the fragment at currentPosition shows its selection state. Each call sets the cancel,
     * select-all and delete listeners again, replacing the earlier ones, and each listener reads
     * currentPosition when clicked.
     */
    public void showMoreOperate() {
        title_ll.setVisibility(View.VISIBLE);
        boottem_btn_ll.setVisibility(View.VISIBLE);
        indicator.disabledTab();
        ((CustomTagDetailFragment)adapter.getItem(currentPosition)).showSelected(true);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel undoes each step of showMoreOperate: tabs are enabled again, both bars
                // are hidden, and selection is turned off in the fragment.
                indicator.enabledTab();
                title_ll.setVisibility(View.GONE);
                boottem_btn_ll.setVisibility(View.GONE);
                ((CustomTagDetailFragment)adapter.getItem(currentPosition)).showSelected(false);
            }
        });
        sel_all_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((CustomTagDetailFragment)adapter.getItem(currentPosition)).selAll(b);
            }
        });
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CustomTagDetailFragment)adapter.getItem(currentPosition)).deleteSel();
            }
        });
    }

    public class TabPageAdapter extends FragmentPagerAdapter {

        private Fragment[] frgs;
        private String[] TITLE;
        private int[] moduleIds;

        public TabPageAdapter(FragmentManager fm) {
            super(fm);

            // Corporate club variants get 3 modules, Jinpu_xueYuan gets 2, and every other type
            // gets 4. The TagBean arrays for the chosen branch must hold at least that many module
            // ids.
            if ( mainType.isCorporateClub() ||
                 mainType.isCorporateClubYiSuo() ||
                 mainType.isJinpu_qiyexinxiku()) {
                frgs = new Fragment[3];
                TITLE = tagBean.getCorpModulNames();
                moduleIds = tagBean.getCorpModuleIds();
            } else if (mainType.isJinpu_xueYuan()) {
                frgs = new Fragment[2];
                TITLE = tagBean.getJinPuXueYuanCorpModulNames();
                moduleIds = tagBean.getJinPuXueYuanCorpModuleIds();
            } else {
                frgs = new Fragment[4];
                TITLE = tagBean.getModuleNames();
                moduleIds = tagBean.getModuleIds();
            }

            // Each fragment receives the same tag plus one module id, so page i shows module
            // moduleIds[i].
            for (int i = 0; i < frgs.length; i++) {
                frgs[i] = new CustomTagDetailFragment();
                Bundle args = new Bundle();
                args.putSerializable("tagBean", tagBean);
                args.putInt("module", moduleIds[i]);
                frgs[i].setArguments(args);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return frgs[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentManager can return an existing fragment
            // instead of the one built in the constructor. Storing it keeps getItem, and so
            // showMoreOperate, pointing at the fragment that is actually attached.
            Object obj = super.instantiateItem(container, position);
            frgs[position] = (Fragment) obj;
            return obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount limits positions to 0 through TITLE.length minus 1, so the modulo leaves
            // them unchanged.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, so it must not exceed the length of frgs
            // set in the constructor, or getItem would index past its end.
            return TITLE.length;
        }
    }
}
