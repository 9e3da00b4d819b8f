package com.cms.activity.efficiency.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;

/**
 * The plain title bar of the performance screen, "我的绩效考核" with a back button, for a user
 * who sees only their own results.
 */
public class EfficiencyMainTitleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_efficiency_main_title, container, false);
		view.findViewById(R.id.efficiency_tab_my_tv).setVisibility(View.GONE);
		view.findViewById(R.id.efficiency_tab_group_tv).setVisibility(View.GONE);
		view.findViewById(R.id.efficiency_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		return view;
	}
}
