package com.cms.activity.zixun.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The "免费咨询" tab of the consultant's settings. Free consultations have no prices or service
 * times to set, so the tab only says so; ZiXunSheZhiActivity shows the paid settings page.
 */
public class ShezhiMianFeiFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tip = new TextView(getActivity());
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(32, 32, 32, 32);
		tip.setText("免费咨询无需设置收费标准");
		return tip;
	}
}
