/*
 * Shows the full result list for one search category. It reads the category tag, the result items
 * and the keyword from the intent, using the public key constants. The title is set from the tag,
 * and the list and keyword go to a fragment made by its factory method. The back button closes
 * with a slide animation.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.activity.sea.fragment.SeaSearchResultMoreFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

import java.util.ArrayList;

public class SeaSearchResultMoreActivity extends BaseFragmentActivity {

	/**
	 * Public keys that callers must use for the intent extras read in onCreate.
	 */
	public static String SEARCH_TAG = "search_tag";
	public static String SEARCH_RESULT = "search_result";
	public static String SEARCH_KEY = "search_key";
	private SearchResultInfo.ChatSearchTag tag;
	private ArrayList<SearchResultInfo.SearchResultItemInfo> infoList;
	private String keyword;
	private SeaSearchResultMoreFragment fragment;
	private UIHeaderBarView header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_searchresult_more);
		tag = (SearchResultInfo.ChatSearchTag) getIntent().getSerializableExtra(SEARCH_TAG);
		// Unchecked cast: the extra must have been put as an ArrayList of SearchResultItemInfo, or
		// a ClassCastException follows here.
		infoList = (ArrayList<SearchResultInfo.SearchResultItemInfo>) getIntent().getSerializableExtra(SEARCH_RESULT);
		keyword = getIntent().getStringExtra(SEARCH_KEY);
		
		// initView must run before initEvents, because initEvents uses the header that initView
		// finds.
		initView();
		initEvents();
		initData();
	}
	
	private void initData() {
		// The fragment is built from the list and keyword, and replace swaps out whatever the
		// container held.
		fragment = SeaSearchResultMoreFragment.getInstance(infoList, keyword);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		// A tag matching none of the three categories, including a null one, leaves the header's
		// default title.
		if(tag == SearchResultInfo.ChatSearchTag.TAG_Contact){
			header.setTitle("联系人");
		}else if(tag == SearchResultInfo.ChatSearchTag.Tag_Group){
			header.setTitle("群聊");
		}else if(tag == SearchResultInfo.ChatSearchTag.Tag_History){
			header.setTitle("聊天记录");
		}
	}
	
	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);	
			}
		});
	}

}
