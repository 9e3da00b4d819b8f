/*
 * Shows the full list of one category of chat search results. onCreate reads the category tag, the
 * result list and the keyword from the launching intent, titles the header from the tag, and hands
 * the list and keyword to a fragment that fills the container.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cms.activity.fragment.ChatSearchResultMoreFragment;
import com.cms.adapter.ChatSearchResultInfo;
import com.cms.adapter.ChatSearchResultInfo.ChatSearchTag;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

import java.util.ArrayList;

/**
 * 搜索结果更多页面
 */
public class ChatSearchResultMoreActivity extends BaseFragmentActivity{
	
	private UIHeaderBarView header;
	
	private ChatSearchResultInfo.ChatSearchTag tag;
	private ArrayList<ChatSearchResultInfo.ChatResultItemInfo> infoList;
	private String keyword;
	
	private ChatSearchResultMoreFragment fragment;
	/**
	 * Intent extra keys: SEARCH_TAG must carry a ChatSearchTag and SEARCH_RESULT an ArrayList of
	 * ChatResultItemInfo, both as Serializable, because onCreate casts them to those types.
	 */
	public static String SEARCH_TAG = "search_tag";
	public static String SEARCH_RESULT = "search_result";
	public static String SEARCH_KEY = "search_key";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_searchresult_more);
		// The extras are read before initView because the header title depends on tag.
		tag = (ChatSearchTag)getIntent().getSerializableExtra(SEARCH_TAG);
		infoList = (ArrayList<ChatSearchResultInfo.ChatResultItemInfo>)getIntent().getSerializableExtra(SEARCH_RESULT);
		keyword = getIntent().getStringExtra(SEARCH_KEY);
		initView();
		initEvents();
		initData();
	}
	
	private void initData(){
		fragment = ChatSearchResultMoreFragment.getInstance(infoList, keyword);
		FragmentManager manager = this.getSupportFragmentManager();
		// replace swaps out any fragment already in fragmentContainer instead of stacking a second
		// one.
		manager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}
	
	private void initView(){
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// A tag that matches none of the three branches, including null, leaves the title set by
		// the layout.
		if(tag == ChatSearchTag.TAG_Contact){
			header.setTitle("联系人");
		}else if(tag == ChatSearchTag.Tag_Group){
			header.setTitle("群聊");
		}else if(tag == ChatSearchTag.Tag_History){
			header.setTitle("聊天记录");
		}
	}
	
	private void initEvents(){
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, so the closing slide-out replaces the default exit
				// animation.
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});
	}
}
