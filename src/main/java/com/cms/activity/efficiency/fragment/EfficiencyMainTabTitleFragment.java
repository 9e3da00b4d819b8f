/*
 * Draws the performance title bar with two tab labels and a back label, and hides the plain title.
 * Index 1 is the "my" tab and 2 the team tab; selectTab colours the chosen label white and the
 * other a dimmed white, and onClick then passes the index to the host. onAttach casts the
 * activity, so a host that does not implement OnTabClickListener fails with ClassCastException as
 * soon as the fragment attaches. The first tab is marked in onCreateView without telling the host.
 */
package com.cms.activity.efficiency.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * The title bar of the performance screen with its two tabs: "我的" (index 1) and "团队"
 * (index 2). A tap marks the tab and tells the host activity, which must implement
 * OnTabClickListener.
 */
public class EfficiencyMainTabTitleFragment extends Fragment implements View.OnClickListener {
	private OnTabClickListener onTabClickListener;
	private TextView tab_my_tv;
	private TextView tab_group_tv;

	public interface OnTabClickListener {
		void onTabClick(int index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onTabClickListener = (OnTabClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_efficiency_main_title, container, false);
		view.findViewById(R.id.efficiency_title_tv).setVisibility(View.GONE);
		tab_my_tv = (TextView) view.findViewById(R.id.efficiency_tab_my_tv);
		tab_group_tv = (TextView) view.findViewById(R.id.efficiency_tab_group_tv);
		tab_my_tv.setOnClickListener(this);
		tab_group_tv.setOnClickListener(this);
		view.findViewById(R.id.efficiency_back_tv).setOnClickListener(this);
		selectTab(1);
		return view;
	}

	private void selectTab(int index) {
		// 0x99FFFFFF is white with alpha 0x99, so the unchosen tab appears translucent.
		tab_my_tv.setTextColor(index == 1 ? Color.WHITE : 0x99FFFFFF);
		tab_group_tv.setTextColor(index == 2 ? Color.WHITE : 0x99FFFFFF);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back label closes the host and returns before any tab handling, so the listener
		// never hears of it.
		if (id == R.id.efficiency_back_tv) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			return;
		}
		// Only three views have this listener, so past the back check the id is one of the two tab
		// labels: the team label gives 2 and the other gives 1.
		int index = id == R.id.efficiency_tab_group_tv ? 2 : 1;
		selectTab(index);
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(index);
		}
	}
}
