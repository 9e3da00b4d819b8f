/*
 * Lists the members of one society who are in the askFor state, so that they can be reviewed.
 * onCreate looks up the views and attaches the adapter, then asks SocietyMemberTask for those
 * members; the task's callback replaces the adapter's contents. Image loading pauses while the
 * list scrolls. On destroy it stops the adapter's work and broadcasts "society_change" with the
 * examine flag, so the detail screen refetches from the server.
 */
package com.cms.activity.activity_society;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cms.activity.R;
import com.cms.activity.utils.societytask.SocietyMemberTask;
import com.cms.adapter.SocietyExamineMemberListViewAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.model.enums.EnumSocietyUserState;

import java.util.List;

/**
 * 审核加入社团成员
 * 
 * 
 */
public class SocietyExamineMemberActivity extends BaseFragmentActivity
		implements SocietyMemberTask.OnGetMemberCompleteListener {

	/**
	 * Intent extra holding the society id; a missing value defaults to -1.
	 */
	public static final String SOCIETY_ID = "society_id";
	
	/**
	 * Boolean extra on the "society_change" broadcast; true makes the detail screen reload from
	 * the server.
	 */
	public static final String SOCIETY_EXAMINE = "examine";

	
	private UIHeaderBarView header;

	private ListView lvMember;
	private int societyId;
	private SocietyMemberTask societyMemberTask;

	private SocietyExamineMemberListViewAdapter adapter;
	
	private ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_examine_member);
		// initView must run before initData, because initData uses the lvMember and imageFetcher
		// created there.
		initView();
		initData();
		this.societyId = this.getIntent().getIntExtra(SOCIETY_ID, -1);
		this.societyMemberTask = new SocietyMemberTask(this, this);
		this.societyMemberTask.loadMember(societyId, EnumSocietyUserState.askFor.getValue());
	}

	private void initData() {
		this.adapter = new SocietyExamineMemberListViewAdapter(this,imageFetcher);
		this.lvMember.setAdapter(this.adapter);
	}

	private void initView() {
		this.header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		this.header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		
		this.lvMember = (ListView) findViewById(R.id.lvMember);
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
		
		this.lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses image fetching during scrolls and flings and resumes it when the list
				// settles.
				if (scrollState == SCROLL_STATE_IDLE) {
					imageFetcher.setPauseWork(false);
				} else {
					imageFetcher.setPauseWork(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		if(adapter!=null){
			adapter.stopTask();
		}
		
		// Sent on every exit, whether or not anything was reviewed.
		Intent intent = new Intent("society_change");
        intent.putExtra(SOCIETY_EXAMINE, true);
        sendBroadcast(intent);
        
		super.onDestroy();
	}

	@Override
	public void onGetMemberComplete(List<SocietyUserInfoImpl> result) {
		adapter.clear();
		adapter.addAll(result);
		adapter.notifyDataSetChanged();
	}

}
