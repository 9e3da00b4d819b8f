/*
 * Shows the subjects of one section, passed in the Intent as "sectionImpl", with a keyword box
 * that filters the list held by CorpNeedSubjectFragment. The fragment is added to subject_ll only
 * if the FragmentManager does not already hold it there. Each text change is forwarded to the
 * fragment's queryForumSubjects. The header's last button starts hidden, can be shown through
 * setHeaderAddButtonVisiable, and opens CorpNeedAddSubjectActivity for the same section.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpNeedSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.CorpNeedSectionImpl;

public class CorpNeedSectionSubjectActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private EditText search_keyword_tv; 
	private FragmentManager fm;
	private CorpNeedSubjectFragment subjectFragment;
	private CorpNeedSectionImpl sectionImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_subject);
		fm = getSupportFragmentManager();
		sectionImpl=(CorpNeedSectionImpl)getIntent().getSerializableExtra("sectionImpl");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// sectionImpl must be present in the Intent, because its forum name is read here for the
		// title.
		mHeader.setTitle(sectionImpl.getForumName());
		mHeader.setButtonLastVisible(false);

		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_et); 
		search_keyword_tv.setHint("请输入要查找的关键字");
		findViewById(R.id.quickSearchBtn).setVisibility(View.GONE);
		
		// After recreation the fragment manager restores the earlier fragment, so a new one is
		// created and added only when none is found. This keeps two lists from being stacked in
		// subject_ll.
		subjectFragment = (CorpNeedSubjectFragment) fm.findFragmentById(R.id.subject_ll);
		if (subjectFragment == null) {
		Bundle b = new Bundle();
		b.putSerializable("sectionImpl", sectionImpl);
		subjectFragment = new CorpNeedSubjectFragment();
		subjectFragment.setArguments(b);
		
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, subjectFragment);
		trans.commit();
		}
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				CorpNeedSectionSubjectActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();
				// The add screen receives the same section, so a new subject is created under it.
				intent.setClass(CorpNeedSectionSubjectActivity.this, CorpNeedAddSubjectActivity.class);
				intent.putExtra("sectionImpl", sectionImpl);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

			}
		});
		
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String disContent = search_keyword_tv.getText().toString();
				if (disContent.length() > 0) {
				} else {
				}
				// Every edit runs a new query, including when the box becomes empty, which passes
				// an empty keyword.
				subjectFragment.queryForumSubjects(disContent);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		search_keyword_tv.addTextChangedListener(textWatcher); 
	}

	/**
	 * Lets other code show or hide the header's add button, which initView hides at start.
	 */
	public void setHeaderAddButtonVisiable(boolean visiable) {
		mHeader.setButtonLastVisible(visiable);
	}
}
