/*
 * Lists the subjects of one corporate-service section, received as the "sectionImpl" extra, inside
 * a CorporateServiceSubjectFragment, and forwards every change in the search box to it as a query.
 * The header's last button starts hidden and is shown through setHeaderAddButtonVisiable. When
 * pressed, it opens CorporateServiceAddSubjectActivity for the same section.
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
import com.cms.activity.corporate_club_versign.fragment.CorporateServiceSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.CorporateServiceSectionImpl;

public class CorporateServiceSectionSubjectActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	private CorporateServiceSectionImpl sectionImpl;
	private CorporateServiceSubjectFragment subjectFragment;
	// 搜索框
	private EditText search_keyword_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_subject);
		fm = getSupportFragmentManager();
		sectionImpl = (CorporateServiceSectionImpl)this.getIntent().getSerializableExtra("sectionImpl");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Requires the "sectionImpl" extra; without it this line throws a NullPointerException.
		mHeader.setTitle(sectionImpl.getForumName());
		mHeader.setButtonLastVisible(false);
		
		search_keyword_tv = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_tv.setHint("请输入要查找的关键字");
		// 隐藏搜索按钮
		findViewById(R.id.quickSearchBtn).setVisibility(View.GONE);
		// The existing fragment is looked up first, so after recreation the restored one is reused
		// rather than a second copy being added to the container.
		subjectFragment = (CorporateServiceSubjectFragment) fm.findFragmentById(R.id.subject_ll);
		if (subjectFragment == null) {
			Bundle b = new Bundle();
			b.putSerializable("sectionImpl", sectionImpl);
			subjectFragment = new CorporateServiceSubjectFragment();
			subjectFragment.setArguments(b);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.subject_ll, subjectFragment);
			trans.commit();
		}
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			public void onButtonPrevClick(View view) {
				CorporateServiceSectionSubjectActivity.this.finish();
				CorporateServiceSectionSubjectActivity.this.overridePendingTransition(R.anim.none,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent =new Intent();
				intent.setClass(CorporateServiceSectionSubjectActivity.this, CorporateServiceAddSubjectActivity.class);
				intent.putExtra("sectionImpl", sectionImpl);
				CorporateServiceSectionSubjectActivity.this.startActivity(intent);
				CorporateServiceSectionSubjectActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change sends the whole current text, so clearing the box queries with an
				// empty string.
				String disContent = search_keyword_tv.getText().toString();
				int length = disContent.length();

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
	 * Lets other code show or hide the add button after the section view is built, since initView
	 * hides it at start.
	 */
	public void setHeaderAddButtonVisiable(boolean visiable){
		mHeader.setButtonLastVisible(visiable);
	}

}
