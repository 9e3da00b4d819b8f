/*
 * Inflates each listed screen layout in a plain activity and walks its view tree depth-first for
 * the first UITabBarView or UITabBarThreeView. That bar must hold the tab item container. The test
 * then starts the real download screen and clicks the second button of its tab bar. It expects the
 * screen's ViewPager to move from page 0 to page 1.
 */
package com.cms.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cms.activity.R;
import com.cms.activity.community_versign.wlingpan.DiskDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screen layouts with a tab bar name the tab layout it inflates, and a tab tap turns the screen's page. */
@RunWith(RobolectricTestRunner.class)
public class TabBarLayoutsTest {

	/**
	 * Every layout in this array must contain one of the two bar classes. A layout without one
	 * fails the first loop, and the message names that layout.
	 */
	private static final int[] LAYOUTS = { R.layout.activity_disk_download, R.layout.fragment_worktask_show,
			R.layout.fragment_request_detail, R.layout.fragment_corporateservice_inviteusers,
			R.layout.fragment_seekhelp_detail, R.layout.fragment_filemanager_mydisk,
			R.layout.fragment_zixun_detail_tabbar, R.layout.fragment_filemanager_lastest,
			R.layout.activity_responsive_detail, R.layout.activity_workforum, R.layout.activity_contacts,
			R.layout.activity_corporateservice, R.layout.fragment_filemanager_local,
			R.layout.fragment_zixun_shezhi_tabbar, R.layout.activity_my_dashang, R.layout.activity_qianghongbao,
			R.layout.activity_work, R.layout.activity_corporateneed, R.layout.activity_invite,
			R.layout.activity_corporatetogether, R.layout.fragment_living_request_detail };

	@Test
	public void everyTabBarInflatesItsTabsAndATabTapTurnsTheDownloadScreensPage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		for (int layout : LAYOUTS) {
			// With a null parent, inflate returns the layout's root unattached, so each layout is
			// checked on its own.
			View page = View.inflate(activity, layout, null);
			FrameLayout bar = findTabBar(page);
			// The assertion message is the layout's resource entry name rather than its number, so
			// a failure names the file that lost its bar.
			assertNotNull(activity.getResources().getResourceEntryName(layout), bar);
			assertNotNull(bar.findViewById(R.id.rl_tab_item_container));
		}

		DiskDownloadActivity screen = Robolectric.buildActivity(DiskDownloadActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_container);
		assertEquals(0, pager.getCurrentItem());
		// The button is looked up inside the download tab bar rather than the whole screen, so a
		// view with the same id elsewhere on the screen cannot be the one clicked.
		screen.findViewById(R.id.tbv_filedownload).findViewById(R.id.rb_button_2).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Depth-first search in child order that returns the first bar found, or null when the subtree
	 * has none. Because it returns at the first match, a layout with two bars is judged by the
	 * earlier one.
	 */
	private static FrameLayout findTabBar(View v) {
		if (v instanceof UITabBarView || v instanceof UITabBarThreeView) return (FrameLayout) v;
		// Any view that is neither a bar nor a ViewGroup ends its branch with null.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				FrameLayout f = findTabBar(g.getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}
}
