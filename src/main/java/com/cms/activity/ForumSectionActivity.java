/*
 * Shows forum groups next to a list of forum sections, with a search bar that the header's last
 * button shows or hides. Sections load for a group when ForumGroupFragment reports a click on it.
 * While the keyword field has text, the group list is hidden, a tip with the keyword is shown, and
 * the sections are queried by that keyword on every change. Clearing the field brings the group
 * list back.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.fragment.ForumGroupFragment;
import com.cms.activity.fragment.ForumSectionFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.ForumGroupImpl;

public class ForumSectionActivity extends BaseFragmentActivity implements
		ForumGroupFragment.OnGroupItemClickListener {

	private UIHeaderBarView mHeader;
	private FrameLayout top_search_bar_fl;
	private LinearLayout search_tip_ll;
	private LinearLayout group_ll;
	private EditText search_keyword_tv;
	private ImageView clear_keyword_iv;
	private TextView search_tip;

	private ForumGroupFragment groupFragment;
	private ForumSectionFragment sectionFragment;

	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_group_section);

		fm = getSupportFragmentManager();
		initView();
		initEvents();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		top_search_bar_fl = (FrameLayout) findViewById(R.id.top_search_bar_fl);
		search_tip_ll = (LinearLayout) findViewById(R.id.search_tip_ll);
		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_tv);
		clear_keyword_iv = (ImageView) findViewById(R.id.clear_keyword_iv);
		group_ll = (LinearLayout) findViewById(R.id.group_ll);
		search_tip = (TextView) findViewById(R.id.search_tip);

		// Both fragments are looked up first so copies restored after recreation are reused rather
		// than added twice.
		groupFragment = (ForumGroupFragment) fm.findFragmentById(R.id.group_ll);

		sectionFragment = (ForumSectionFragment) fm.findFragmentById(R.id.section_ll);
		FragmentTransaction trans = fm.beginTransaction();
		// Fragments not restored from saved state go into separate containers in one transaction.
		if (groupFragment == null) {
			groupFragment = new ForumGroupFragment();
			trans.add(R.id.group_ll, groupFragment);
		}
		if (sectionFragment == null) {
			sectionFragment = new ForumSectionFragment();
			trans.add(R.id.section_ll, sectionFragment);
		}
		trans.commit();

		// 调用获取板块分类
		groupFragment.loadForumGroup();
	}

	private void initEvents() {

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than `s`; the trimmed or empty state decides which
				// panel is visible.
				String disContent = search_keyword_tv.getText().toString();
				if (disContent.length() > 0) {
					search_tip_ll.setVisibility(View.VISIBLE);
					group_ll.setVisibility(View.GONE);
					clear_keyword_iv.setVisibility(View.VISIBLE);
					search_tip.setText("搜索关于\"" + disContent + "\"的板块");
				} else {
					search_tip_ll.setVisibility(View.GONE);
					clear_keyword_iv.setVisibility(View.GONE);
					group_ll.setVisibility(View.VISIBLE);
					search_tip.setText(null);
				}
				// The query runs on every change, including an empty string after the field is
				// cleared.
				sectionFragment.queryForumSectionTask(disContent);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		this.search_keyword_tv.addTextChangedListener(textWatcher);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				ForumSectionActivity.this.finish();
				ForumSectionActivity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				// Toggles the search bar: GONE becomes VISIBLE, and any other state becomes GONE.
				if (top_search_bar_fl.getVisibility() == View.GONE) {
					top_search_bar_fl.setVisibility(View.VISIBLE);
				} else {
					top_search_bar_fl.setVisibility(View.GONE);
				}
			}
		});

		clear_keyword_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text to null fires onTextChanged with an empty string, which
				// restores the group list and queries sections with "".
				search_keyword_tv.setText(null);
				clear_keyword_iv.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onGroupItemClick(ForumGroupImpl g) {
		// Loads the sections of the clicked group by its group id.
		sectionFragment.loadForumSectionTask(g.getGroupId());
	}
}
